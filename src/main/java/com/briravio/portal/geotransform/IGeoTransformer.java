/*
 * Converts map coordinates back to longitude, latitude and height, in a three-value array.
 */
package com.briravio.portal.geotransform;

/**
 * Turns map coordinates into {longitude, latitude, z}.
 */
public interface IGeoTransformer {

    double[] transform(double x, double y, double z);
}
