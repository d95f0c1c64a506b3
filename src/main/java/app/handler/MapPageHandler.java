/*
 * Serves a whole map page. processRequest builds a context array from the session and the handler
 * context, then suspends the SuspendGuard. loadMapPage wraps the map id and layer parameter in a
 * MapSpec for the session's ItemFactory to render, and the result or a fixed error text is sent.
 * The guard is resumed in finally.
 */
package app.handler;

import app.core.server.Responder;
import app.eldenor.PageConstants;
import c.a.font.FontConstants;
import app.core.ServiceKeys;
import app.core.Session;
import app.resources.BaseHolder;
import app.resources.ItemFactory;
import app.resources.ObjectArray;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.core.request.RequestException;
import app.core.server.sync.SuspendGuard;
import app.ui.map.MapSpec;

import java.io.IOException;
import java.util.Map;

import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

public class MapPageHandler extends BaseRequestHandler
{
  @Override
  public void processRequest(Request req, Response resp) throws IOException
  {
    Context ctx = getContext();

    Responder writer = (Responder) ctx.get(ServiceKeys.RESPONDER_KEY);
    SuspendGuard suspender = (SuspendGuard) ctx.get(ServiceKeys.SUSPENDABLE);
    Session session = (Session) ctx.get(ServiceKeys.SESSION);
    ItemFactory loader = (ItemFactory) session.get(ServiceKeys.ITEM_FACTORY);
    Map params = parseParams(req);
    // The context is built before the guard is suspended, so a failure here skips both suspend and
    // resume.
    ObjectArray context = newMapContext(ctx, session, params);
    try
    {
      suspender.suspend();
      String mapId = req.getParameter("MVD_ID");
      // Without MVD_ID the default map id is used, the same key under which the session setup
      // reads its default view.
      if (mapId == null)
        mapId = ServiceKeys.DEFAULT_MAP_ID;
      String layers = req.getParameter("layer");
      try {
        BaseHolder result = loadMapPage(mapId, layers, loader, context);

        writer.send(resp, result);
      } catch (RequestException e) {
        writer.writeError(resp, "cannot show map page");
      }
    } finally {
      suspender.resume(); }
  }

  public BaseHolder loadMapPage(String mapId, String layers, ItemFactory factory, ItemFactory.Tag context)
    throws RequestException
  {
    MapSpec spec = new MapSpec(mapId, layers);
    try {
      return (BaseHolder) factory.createComponent(spec, context);
    } catch (ResourceException e) {
      // A ResourceException becomes RequestException code 0, which processRequest answers with its
      // fixed error text.
      throw new RequestException(0, e);
    }
  }

  public ObjectArray newMapContext(Context ctx, Session session, Map parameters)
  {
    ResourceProvider resources = (ResourceProvider)session.get(ServiceKeys.RESOURCES);

    // Unlike the link handler's render context, this array holds the resources, the session, the
    // parameters, and the page manager and display settings the map page reads, in that order.
    return new ObjectArray(new Object[] { resources, session, parameters, ctx.get(PageConstants.name), ctx.get(FontConstants.FONT_SERVICE_KEY) });
  }
}
