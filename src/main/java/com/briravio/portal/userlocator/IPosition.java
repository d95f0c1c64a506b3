/*
 * A position given as an x, a y and a height.
 */
package com.briravio.portal.userlocator;

/**
 * The user's position in map coordinates.
 */
public interface IPosition {

    float getCenterX();

    float getCenterY();

    float getZ();
}
