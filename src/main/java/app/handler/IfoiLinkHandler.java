/*
 * Answers a link request for a tour POI with a rendered component. resolveRenderable finds the
 * POI, derives the zoom when none is given and checks the display mode against the session's
 * Restrictions. If the mode is allowed, buildRenderable takes the first layer type of that zoom's
 * map layer and has its ItemFactory create the component. A refused mode gets an empty message
 * reply, and an exception while resolving or sending gets a localized error.
 */
package app.handler;

import app.core.server.Responder;
import app.core.Restrictions;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.server.item.poi.PoiItem;
import app.core.server.item.layer.ItemLookup;
import app.core.server.item.layer.MapLayers;
import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.core.history.Metrics;
import app.resources.BaseHolder;
import app.resources.Component;
import app.resources.ItemFactory;
import app.resources.ObjectArray;
import app.resources.ObjectList;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.core.render.map.display.Modes;
import app.core.request.RequestException;
import app.core.server.sync.SuspendGuard;
import app.core.server.url.UrlBuilder;
import app.text.Messages;

import java.util.Locale;
import java.util.Map;

import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

public class IfoiLinkHandler extends BaseRequestHandler
{
  @Override
  public void processRequest(Request req, Response resp)
  {
    Context ctx = getContext();
    Responder writer = (Responder) ctx.get(ServiceKeys.RESPONDER_KEY);
    SuspendGuard suspender = (SuspendGuard) ctx.get(ServiceKeys.SUSPENDABLE);
    TourContext tour = (TourContext) ctx.get(ServiceKeys.TOUR_CONTEXT);
    Session session = (Session) ctx.get(ServiceKeys.SESSION);
    try {
      suspender.suspend();
      String locId = req.getParameter("id");
      // When no parameter carries the id, it can also come from a request attribute.
      if (locId == null) {
        locId = (String)req.getAttribute("id");
      }
      String categoryStr = req.getParameter("category");
      // -1 means no category. A missing or non-numeric category leaves it at -1, and
      // resolveRenderable then takes the zoom from the POI's code.
      int zoom = -1;
      if (categoryStr != null) {
        try {
          zoom = new Integer(categoryStr).intValue();
        } catch (NumberFormatException e) {
          zoom = -1;
        }
      }
      Map params = parseParams(req);
      try
      {
        BaseHolder renderable = resolveRenderable(ctx, session, locId, tour, zoom, params);

        if (renderable != null)
          writer.send(resp, renderable);
        else
          writer.writeMessage(resp, "");
      }
      catch (Exception e) {
        e.printStackTrace();
        writer.writeError(resp, Messages.get("error.link.to.ifoi.not.available"));
      }
    }
    finally
    {
      suspender.resume();
    }
  }

  public Component createRenderer(PoiItem location, ItemFactory layer, ObjectList context, Context ctx) throws ResourceException
  {
    return layer.createComponent(location, context);
  }

  /**
   * Uses the code of the POI already found when there is one. Otherwise it looks the id up again,
   * so a lookup failure surfaces as RequestException code 2 wrapping the TourException.
   */
  public int getZoomLevel(Context ctx, String id, TourContext tour, PoiItem location)
    throws RequestException
  {
    if (location != null) {
      return location.getCode();
    }
    try {
      return tour.getPoi(id).getCode();
    } catch (TourException e) {
      throw new RequestException(2, e);
    }
  }

  public ObjectList newRenderContext(ResourceProvider resources, MapLayers layer, UrlBuilder urlBuilder, TourContext tour, ItemLookup lookup, Session session, Map parameters, Context ctx)
  {
    // Order of entries: resources, map layer, URL builder, tour, layer lookup, session,
    // parameters. The Context argument is not stored.
    return new ObjectArray(new Object[] { resources, layer, urlBuilder, tour, lookup, session, parameters });
  }

  public PoiItem findLocation(Context ctx, String locationId, TourContext tour)
  {
    try
    {
      // Null ids, empty ids and ids the tour cannot resolve all give null.
      return (locationId == null) || (locationId.length() <= 0) ? null : tour.getPoi(locationId);
    } catch (TourException e) {
    }
    return null;
  }

  public BaseHolder resolveRenderable(Context ctx, Session session, String locationId, TourContext tour, int zoom, Map params)
    throws RequestException
  {
    PoiItem location = findLocation(ctx, locationId, tour);
    if (zoom == -1) {
      zoom = getZoomLevel(ctx, locationId, tour, location);
    }
    String mode = (String)params.get(Modes.DISPLAY_MODE_KEY);
    // The check applies only when a non-empty display mode is given. A refused mode records 1 on
    // the current metric and returns null, which processRequest sends as an empty message.
    if ((mode != null) && (mode.length() != 0) && (!checkVisibility(mode, location, zoom, session, ctx))) {
      Metrics.get(ctx).record(Metrics.current(ctx), 1);

      return null;
    }
    return (BaseHolder)buildRenderable(ctx, session, tour, zoom, params, location);
  }

  public ItemFactory getLayerById(ResourceProvider resources, int[] layerIds, ObjectList context)
  {
    // Only the first layer id is used; buildRenderable has already rejected null or empty arrays.
    return resources.getItem(layerIds[0]);
  }

  public Component buildRenderable(Context ctx, Session session, TourContext tour, int zoom, Map params, PoiItem location)
    throws RequestException
  {
    MapLayers mapLayer = tour.getLayers().getLayer(zoom);
    int[] layerIds = mapLayer.getTypes();
    // A map layer without types fails with RequestException code 5.
    if ((layerIds == null) || (layerIds.length < 1)) {
      throw new RequestException(5);
    }
    try
    {
      ResourceProvider resources = (ResourceProvider)session.get(ServiceKeys.RESOURCES);

      // Adds lang to the request's parameter map when it is absent; an English locale gives EN.
      // Upper-casing with Locale.US keeps the result independent of the default locale.
      if (params.get("lang") == null) {
        Locale locale = Messages.currentLocale();
        params.put("lang", locale.getLanguage().toUpperCase(Locale.US));
      }
      ObjectList context = newRenderContext(resources, mapLayer, (UrlBuilder)session.get(ServiceKeys.URL_BUILDER_KEY), tour, tour.getLayers(), session, params, ctx);

      ItemFactory layer = getLayerById(resources, layerIds, context);

      return createRenderer(location, layer, context, ctx);
    }
    catch (ResourceException e) {
      // A ResourceException from the resources or the factory becomes RequestException code 10.
      throw new RequestException(10, e);
    }
  }

  public boolean checkVisibility(String mode, PoiItem location, int zoom, Session session, Context ctx)
  {
    // With no Restrictions in the session, or for a mode other than zoom or layer, everything is
    // visible. Zoom mode asks isAllowed, and layer mode asks isBlocked and inverts the answer.
    Restrictions restrictions = (Restrictions)session.get(ServiceKeys.RESTRICTIONS);
    if (restrictions != null) {
      if (Modes.MODE_ZOOM.equals(mode))
        return restrictions.isAllowed(zoom);
      if (Modes.MODE_LAYER.equals(mode)) {
        return !restrictions.isBlocked(zoom);
      }
    }
    return true;
  }
}
