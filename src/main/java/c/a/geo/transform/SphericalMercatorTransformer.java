/*
 * Projects a GPS position in place from degrees to spherical Mercator coordinates, narrowing both
 * results to float.
 */
package c.a.geo.transform;

import com.briravio.portal.userlocator.gps.GPSPosition;
import com.briravio.portal.userlocator.gps.IGPSPositionGeoTransformer;

public class SphericalMercatorTransformer implements IGPSPositionGeoTransformer {
	
	@Override
	public String to() {
		return "SphericalMercator";
	}
	
	
	@Override
	public void transform(GPSPosition position) {
		double x = position.x;
		double y = position.y;
		y = Math.toRadians(y);
        // Latitude 0 maps to ln(0 + 1) = 0, and values near 90 degrees grow without bound.
        y = Math.log(Math.tan(y) + 1/Math.cos(y)) * 6378137.000000001;
        // 180 degrees of longitude becomes about 20037508.34.
        x *= 111319.49079327358;

        position.x = (float)x;
        position.y = (float)y;
	}
}
