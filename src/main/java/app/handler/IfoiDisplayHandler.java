/*
 * Serves a map page centred on one tour POI. Under a lock on the shared request-times map, it
 * switches the context's player to mode 1 if it is in another mode and suspends the SuspendGuard.
 * It then reads the POI id and zoom parameters and has the session's TileSelector build a view,
 * which it registers under RENDER_KEY before asking the selector for the page that the Responder
 * sends. The guard is resumed in finally, and the last-request time is recorded after the lock is
 * released.
 */
package app.handler;

import app.core.server.Responder;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.server.item.poi.PoiItem;
import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.resources.ItemFactory;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.core.render.map.zoom.ZoomLevel;
import app.core.request.RequestException;
import app.core.server.sync.SuspendGuard;
import c.a.text.TextConstants;
import app.ui.map.TileView;
import app.util.log.Log;

import com.briravio.android.APlayer;

import java.io.IOException;
import java.util.Map;

import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

public class IfoiDisplayHandler extends BaseRequestHandler
{
  @Override
  public void processRequest(Request req, Response resp) throws IOException
  {
    Context ctx = getContext();
    Map times = (Map) ctx.get(ServiceKeys.REQUEST_TIMES);
    Map params = parseParams(req);
    // Both Ifoi handlers lock the map stored under REQUEST_TIMES, so requests that share that map
    // run this block one at a time.
    synchronized (times)
    {
      Responder writer = (Responder) ctx.get(ServiceKeys.RESPONDER_KEY);
      SuspendGuard suspender = (SuspendGuard) ctx.get(ServiceKeys.SUSPENDABLE);
      TileSelector selector = (TileSelector) ctx.get(RequestKeys.SESSION_CONTEXT_KEY);
      Map registry = (Map) ctx.get(ServiceKeys.VIEW_REGISTRY);
      Session session = (Session) ctx.get(ServiceKeys.SESSION);
      ResourceProvider provider = (ResourceProvider) session.get(ServiceKeys.RESOURCES);

      APlayer.Controller player = (APlayer.Controller) ctx.get(TextConstants.PLAYER);
      if ((player != null) && (player.getPlayer().getMode() != 1)) {
        player.getPlayer().setMode(1);
      }

      ObjectList renderCtx = buildRequestContext(ctx, session, provider, params);

      try
      {
        suspender.suspend();
        String id = req.getParameter("IFOI_ID");
        String zoomStr = req.getParameter("zoomType");
        // zoomType defaults to the selector's minimum zoom. A non-numeric value throws
        // NumberFormatException, which is not caught here and reaches the error handling in
        // service.
        int zoom = selector.getZoomMin();
        if ((zoomStr != null) && (zoomStr.length() != 0)) {
          zoom = new Integer(zoomStr).intValue();
        }
        ItemFactory loader = (ItemFactory) session.get(ServiceKeys.ITEM_FACTORY);
        String zoomLevelStr = req.getParameter("zoomLevel");
        // The value stays -1 unless zoomLevel is finest, which takes the scale of the first
        // ZoomLevel, or coarsest, which takes the scale of the last. Any other value also leaves
        // -1.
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
        String layerLabel = req.getParameter("layer");
        TourContext tour = (TourContext) ctx.get(ServiceKeys.TOUR_CONTEXT);
        // TourException and RequestException are turned into error replies inside this block, so
        // the timestamp at the end is still written for them.
        try
        {
          // Without IFOI_ID no POI is looked up, and buildViewAt receives null.
          PoiItem loc = id == null ? null : tour.getPoi(id);

          TileView view = selector.buildViewAt(zoom, loc);
          // The view has to be in the registry before loadMapPage runs, because loadMapPage
          // receives only its key.
          registry.put(RequestKeys.RENDER_KEY, view);

          NamedItem result = selector.loadMapPage(RequestKeys.RENDER_KEY, layerLabel, zoomTarget, loader, renderCtx);

          writer.send(resp, result);
        }
        catch (TourException e) {
          if (Log.getInstance().isEnabled()) {
            Log.getInstance().error(e);
          }
          writer.writeError(resp, e.getMessage());
        } catch (RequestException e) {
          writer.writeError(resp, e.getMessage());
        }
      }
      finally {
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
