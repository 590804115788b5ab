/*
 * Callback that receives a location as an array of doubles.
 */
package com.norvobex.Interface;

public interface GpsCallback {
    void gps(double[] latlng);
}
