package app.handler;

import app.core.Restrictions;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.render.map.tiles.cache.Cache;
import app.core.render.map.zoom.ZoomLevel;
import app.core.sync.Suspender;
import app.ui.map.TileView;
import app.ui.map.lookup.Store;

import java.util.Map;

import web.server.Context;
import web.server.ContextEvent;
import web.server.ContextListener;

/**
 * Registers itself on the application session when the context starts. When the session is
 * created, it stores a new TileSelector that the map handlers read under SESSION_CONTEXT_KEY.
 */
public class SessionSetupListener
  implements ContextListener, Session.Listener
{
  @Override
  public void onSessionCreated(Session session)
  {
    System.currentTimeMillis();

    Context ctx = (Context) session.getService(ServiceKeys.APP_CONTEXT);
    Cache tileCache = (Cache) ctx.getAttribute(ServiceKeys.TILE_CACHE);
    Cache labelCache = (Cache) ctx.getAttribute(ServiceKeys.LABEL_CACHE);
    Cache iconCache = (Cache) ctx.getAttribute(ServiceKeys.ICON_CACHE);
    Map registry = (Map) ctx.getAttribute(ServiceKeys.VIEW_REGISTRY);
    // The default view is looked up in the view registry under DEFAULT_MAP_ID.
    TileView view = (TileView) registry.get(ServiceKeys.DEFAULT_MAP_ID);
    String sessionId = session.getSessionId();
    Suspender suspender = (Suspender) ctx.getAttribute(ServiceKeys.SUSPENDER);
    ZoomLevel[] zoomLevels = (ZoomLevel[]) ctx.getAttribute(ServiceKeys.ZOOM_LEVELS);
    TileSelector selector = new TileSelector(tileCache, labelCache, iconCache, registry, view, sessionId, zoomLevels);

    ctx.setAttribute(RequestKeys.SESSION_CONTEXT_KEY, selector);

    // Activated last, after the selector is stored in the context.
    suspender.activate();
  }

  @Override
  public void contextInitialized(ContextEvent event)
  {
    System.currentTimeMillis();

    Context ctx = event.getContext();
    Session session = (Session)ctx.getAttribute(ServiceKeys.SESSION);
    session.addListener(this);
    session.put(ServiceKeys.LOOKUP_STORE, new Store());
    // IfoiLinkHandler.checkVisibility reads this service. Without it, every display mode passes.
    session.put(ServiceKeys.RESTRICTIONS, new Restrictions(session));
  }
}
