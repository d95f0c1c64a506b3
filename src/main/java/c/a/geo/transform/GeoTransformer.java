/*
 * Converts spherical Mercator x and y back to degrees of longitude and latitude, keeping z
 * unchanged.
 */
package c.a.geo.transform;

import com.briravio.portal.geotransform.IGeoTransformer;

public class GeoTransformer implements IGeoTransformer
{
	public final double sinh(double x){
		return (Math.exp(x)-Math.exp(-x))*0.5;
	}

	@Override
	public double[] transform(double x, double y, double z) {
		double[] newCoords=new double[3];
		final double factor = 20037508.0;
		double longitude = (x / factor)*180.;
		// Inverse Mercator latitude: y equal to factor gives atan(sinh(pi)), about 85.05 degrees,
		// and y of zero gives zero.
		double latitude = Math.atan(sinh(Math.PI * y / factor));
		latitude=Math.toDegrees(latitude);
		newCoords[0]=longitude;
		newCoords[1]=latitude;
		newCoords[2]=z;
		return newCoords;
	}
}
