/*
 * Answers a position request for a POI with one text line. The line holds the POI's description,
 * stripped of tags and &nbsp; and optionally followed by the distance from the user's tracked
 * position, plus the x and y used for that distance. The coordinates come from the POI's geometry,
 * or from the interfaceCoords parameter for geometry types 1 and 7. The fields showDistance,
 * maxDistance and distanceFormat control the distance part, and the SuspendGuard stays suspended
 * while the reply is written.
 */
package app.handler;

import app.core.ServiceKeys;
import app.core.Session;
import app.core.server.item.poi.PoiItem;
import app.core.data.item.geometry.MultiPoint;
import app.core.data.model.geometry.Point;
import app.core.data.model.geometry.Geometry;
import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.geometry.distance.ThresholdDistance;
import app.geometry.geotransform.GeoDistance;
import app.core.history.Metrics;
import app.core.server.sync.SuspendGuard;
import app.core.platform.location.PositionFix;
import app.core.platform.location.tracking.LocationTracker;

import com.briravio.portal.userlocator.IPosition;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

public class PositionInfoHandler extends BaseRequestHandler
{
  public boolean showDistance = false;
  /**
   * Created lazily by formatDistance and then reused, with its fraction digits reset on every
   * call.
   */
  public NumberFormat distanceFormat;
  /**
   * By default no distance is too large to show.
   */
  public float maxDistance = Float.MAX_VALUE;

  @Override
  public void processRequest(Request req, Response resp) throws IOException
  {
    Metrics.start(getContext(), getConfig());

    Context ctx = getContext();
    SuspendGuard suspender = (SuspendGuard) ctx.get(ServiceKeys.SUSPENDABLE);
    TourContext tour = (TourContext) ctx.get(ServiceKeys.TOUR_CONTEXT);
    Session session = (Session) ctx.get(ServiceKeys.SESSION);
    PrintWriter writer = resp.getWriter();
    try {
      suspender.suspend();
      String id = req.getParameter("id");
      String nbStr = req.getParameter("nb");
      // nb selects one point of a multi-point geometry. A missing, empty or non-numeric value
      // stays -1 and selects none.
      int nb = -1;
      if (nbStr != null) {
        try {
          if (nbStr.length() != 0)
            nb = Integer.parseInt(nbStr);
        }
        catch (NumberFormatException e) {
        }
      }
      String interfaceCoordinates = req.getParameter("interfaceCoords");
      PoiItem base = null;
      if (id != null) {
        try {
          base = tour.getPoi(id);
        }
        catch (TourException e) {
        }
      }
      // Unknown or missing ids keep this placeholder text and the coordinates 0, 0.
      String info = "...";
      float tx = 0.0F;
      float ty = 0.0F;
      if (base != null) {
        String name = stripTags(getPlainText(base, session));

        boolean distance = false;

        if (base.hasGeometry()) {
          Geometry shape = base.getGeometry();
          if (shape.getType() == 6) {
            MultiPoint mpt = (MultiPoint)shape;
            // An out-of-range nb leaves the coordinates at 0, and no distance is added.
            if ((nb >= 0) && (nb < mpt.size())) {
              Point c = mpt.getPoint(nb);
              tx = c.getX();
              ty = c.getY();
              distance = true;
            }
          }
          else if (shape.getType() == 0) {
            Point pt = (Point)shape;
            tx = pt.getX();
            ty = pt.getY();
            distance = true;
          } else if (((shape.getType() == 1) || (shape.getType() == 7)) && (interfaceCoordinates != null) && (interfaceCoordinates.length() != 0)) {
            // interfaceCoords is read as x::y, so 12.5::40.25 gives tx 12.5 and ty 40.25. A value
            // without :: or with a non-number throws, and the request ends through service's error
            // handling.
            String[] infos = interfaceCoordinates.split("::");
            tx = Float.parseFloat(infos[0]);
            ty = Float.parseFloat(infos[1]);
            distance = true;
          }
        }

        info = appendDistance(name, distance, tx, ty, session);
      }

      // reply fields are separated by the currency sign: text, x, y
      writer.println(new StringBuffer(2048).append("¤").append(info).append("¤").append(tx).append("¤").append(ty).toString());

      writer.close();
    }
    finally {
      suspender.resume();
    }
  }

  public String stripTags(String text) {
    // Removes every <...> span, so <b>Tower</b> gives Tower; a lone < without a closing > is kept.
    String pattern = "<[^>]*>";

    return text.replaceAll(pattern, "");
  }

  public String appendDistance(String text, boolean withDistance, float tx, float ty, Session session)
  {
    // The text is returned unchanged unless distances are enabled, coordinates were found, the
    // session has a transformer, the tracker is active and the fix holds at least one position.
    if ((this.showDistance) && (withDistance) && (session.getTransformer() != null)) {
      LocationTracker tracker = session.getTracker();
      if ((tracker != null) && (tracker.isActive())) {
        PositionFix fix = tracker.getFix(1);
        if (fix.count() > 0) {
          IPosition position = fix.getPosition();
          ThresholdDistance facade = new ThresholdDistance(new GeoDistance(session.getTransformer()));

          facade.configure(position.getCenterX(), position.getCenterY(), Float.MAX_VALUE);

          float distance = facade.distance(tx, ty);
          // A result of -1 is dropped, as is any result at or above maxDistance; Museum at 1500
          // becomes Museum (1.5 km).
          if ((distance != -1.0F) && (distance < this.maxDistance)) {
            text = new StringBuffer(text).append(" (").append(formatDistance(distance)).append(")").toString();
          }
        }
      }
    }

    return text;
  }

  public final String formatDistance(float distance)
  {
    // Zero or negative distances give an empty string. Distances up to 1000 are shown in whole
    // metres (250.4 gives 250 m), and larger ones in kilometres with one decimal (1500 gives 1.5
    // km). The separators follow the default locale.
    if (distance <= 0.0F) {
      return "";
    }
    if (this.distanceFormat == null) {
      this.distanceFormat = new DecimalFormat();
    }
    float value;
    if (distance > 1000.0F) {
      value = distance / 1000.0F;
      this.distanceFormat.setMaximumFractionDigits(1);
    } else {
      this.distanceFormat.setMaximumFractionDigits(0);
      value = distance;
    }
    String suffix;
    if (distance > 1000.0F) {
      suffix = " km";
    }
    else {
      suffix = " m";
    }

    return new StringBuffer(this.distanceFormat.format(value)).append(suffix).toString();
  }

  public String getPlainText(PoiItem base, Session session)
  {
    String text = base.getDescription();
    text = text.replace("&nbsp;", " ");

    return text;
  }
}
