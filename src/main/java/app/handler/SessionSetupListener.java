/*
 * Plugin that prepares each session for the map handlers. When initialized, it subscribes to
 * session starts and puts a PoiFilters store and a Restrictions object into the session. On each
 * start it builds a TileSelector from the context's tile, label and icon renderers, the view
 * registry, the default view, the session id and the zoom levels. It stores the selector under
 * SESSION_CONTEXT_KEY, where the Ifoi handlers read it, and then activates the SuspendGuard.
 */
package app.handler;

import app.core.Restrictions;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.platform.resources.map.layer.render.LayerRenderer;
import app.core.render.map.zoom.ZoomLevel;
import app.core.server.sync.SuspendGuard;
import app.ui.map.TileView;
import app.core.filter.PoiFilters;

import java.util.Map;

import web.server.Context;
import d.a.PluginContext;
import d.a.Plugin;

public class SessionSetupListener
  implements Plugin, Session.Listener
{
  @Override
  public void onStart(Session session)
  {
    Context ctx = (Context) session.get(ServiceKeys.SERVICE_REGISTRY);
    LayerRenderer tileCache = (LayerRenderer) ctx.get(ServiceKeys.TILE_CACHE);
    LayerRenderer labelCache = (LayerRenderer) ctx.get(ServiceKeys.LABEL_CACHE);
    LayerRenderer iconCache = (LayerRenderer) ctx.get(ServiceKeys.ICON_CACHE);
    Map registry = (Map) ctx.get(ServiceKeys.VIEW_REGISTRY);
    TileView view = (TileView) registry.get(ServiceKeys.DEFAULT_MAP_ID);
    String sessionId = session.getSessionId();
    SuspendGuard suspender = (SuspendGuard) ctx.get(ServiceKeys.SUSPENDABLE);
    ZoomLevel[] zoomLevels = (ZoomLevel[]) ctx.get(ServiceKeys.ZOOM_LEVELS);
    TileSelector selector = new TileSelector(tileCache, labelCache, iconCache, registry, view, sessionId, zoomLevels);

    ctx.put(RequestKeys.SESSION_CONTEXT_KEY, selector);

    suspender.activate();
  }

  @Override
  public void onInit(PluginContext event)
  {
    Context ctx = event.getRegistry();
    Session session = (Session)ctx.get(ServiceKeys.SESSION);
    session.addListener(this);
    session.put(ServiceKeys.LOOKUP_STORE, new PoiFilters());
    // IfoiLinkHandler's visibility check reads these Restrictions; without them every mode is
    // allowed.
    session.put(ServiceKeys.RESTRICTIONS, new Restrictions(session));
  }
}
