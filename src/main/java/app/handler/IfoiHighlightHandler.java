/*
 * Serves a map page for a POI, with optional highlighting, tooltips and centring on the user. It
 * follows the same locked and suspended sequence as the display handler. Here, though, the
 * TileSelector builds the view from the id, the flags and two zoom values, and the view is
 * registered under TILE_KEY. A failed page load gets a fixed error text.
 */
package app.handler;

import app.core.server.Responder;
import app.core.ServiceKeys;
import app.core.Session;
import app.resources.ItemFactory;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.core.render.map.zoom.ZoomLevel;
import app.core.request.RequestException;
import app.core.server.sync.SuspendGuard;
import c.a.text.TextConstants;
import app.ui.map.TileView;

import com.briravio.android.APlayer;

import java.io.IOException;
import java.util.Map;

import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

public class IfoiHighlightHandler extends BaseRequestHandler
{
  @Override
  public void processRequest(Request req, Response resp)
    throws IOException
  {
    Context ctx = getContext();
    Map times = (Map) ctx.get(ServiceKeys.REQUEST_TIMES);

    // Locks the same request-times map as the display handler, whose selector and view registry
    // are also shared through the context.
    synchronized (times)
    {
      Responder writer = (Responder) ctx.get(ServiceKeys.RESPONDER_KEY);
      SuspendGuard suspender = (SuspendGuard) ctx.get(ServiceKeys.SUSPENDABLE);
      TileSelector selector = (TileSelector) ctx.get(RequestKeys.SESSION_CONTEXT_KEY);
      Session session = (Session) ctx.get(ServiceKeys.SESSION);
      Map registry = (Map) ctx.get(ServiceKeys.VIEW_REGISTRY);
      ItemFactory loader = (ItemFactory) session.get(ServiceKeys.ITEM_FACTORY);
      ResourceProvider provider = (ResourceProvider) session.get(ServiceKeys.RESOURCES);
      Map params = parseParams(req);
      APlayer.Controller player = (APlayer.Controller) ctx.get(TextConstants.PLAYER);
      if ((player != null) && (player.getPlayer().getMode() != 1)) {
        player.getPlayer().setMode(1);
      }

      ObjectList renderCtx = buildRequestContext(ctx, session, provider, params);
      try
      {
        suspender.suspend();
        String id = req.getParameter("id");
        boolean centerOnUser = false;
        String centerStr = req.getParameter("centerOnUser");
        String zoomStr = req.getParameter("zoomType");
        String highlightStr = req.getParameter("highlight");
        String centerZoomStr = req.getParameter("centerType");
        String tipStr = req.getParameter("tooltip");

        // Each flag is true when its parameter is present and non-empty. The value itself is not
        // read, so highlight=0 still turns highlighting on.
        boolean highlight = (highlightStr != null) && (highlightStr.length() != 0);
        boolean tooltips = (tipStr != null) && (tipStr.length() != 0);

        // An unset or empty zoomType uses the selector's minimum zoom, and an unset centerType
        // uses its maximum; zoomType=3 gives 3. Non-numeric values throw NumberFormatException out
        // of this method.
        int zoom = selector.getZoomMin();
        if ((zoomStr != null) && (zoomStr.length() != 0)) {
          zoom = new Integer(zoomStr).intValue();
        }

        centerOnUser = (centerStr != null) && (centerStr.length() > 0);
        int centerZoom = selector.getZoomMax();
        if ((centerZoomStr != null) && (centerZoomStr.length() != 0)) {
          centerZoom = new Integer(centerZoomStr).intValue();
        }

        // The id is passed through as read, so a missing id reaches buildView as null.
        TileView view = selector.buildView(id, centerOnUser, zoom, highlight, tooltips, centerZoom, session);

        // Stored before loadMapPage, which finds the view only through this key.
        registry.put(RequestKeys.TILE_KEY, view);

        String layerLabel = req.getParameter("layer");

        String zoomLevelStr = req.getParameter("zoomLevel");
        // zoomLevel maps finest to the first ZoomLevel's scale and coarsest to the last one's;
        // absent or other values leave -1.
        float zoomTarget = -1.0F;
        if (zoomLevelStr != null) {
          ZoomLevel[] levels = (ZoomLevel[]) ctx.get(ServiceKeys.ZOOM_LEVELS);
          ZoomLevel targetLevel;
          if (zoomLevelStr.equals("finest")) {
            targetLevel = levels[0];
            zoomTarget = (float) targetLevel.getScale();
          } else if (zoomLevelStr.equals("coarsest")) {
            targetLevel = levels[(levels.length - 1)];
            zoomTarget = (float) targetLevel.getScale();
          }
        }
        try
        {
          NamedItem result = selector.loadMapPage(RequestKeys.TILE_KEY, layerLabel, zoomTarget, loader, renderCtx);

          writer.send(resp, result);
        } catch (RequestException e) {
          writer.writeError(resp, "cannot display ifoi location");
          // Returning here skips the timestamp update, so a failed page load does not set
          // LAST_REQUEST_TIME, while the finally block still resumes the guard.
          return;
        }
      }
      finally
      {
        suspender.resume();
      }
    }

    times.put(ServiceKeys.LAST_REQUEST_TIME, new Long(System.currentTimeMillis()));
  }

  public ObjectList buildRequestContext(Context ctx, Session session, ResourceProvider provider, Map params)
  {
    throw new NullPointerException();
  }
}
