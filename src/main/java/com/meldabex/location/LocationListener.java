/*
 * Receives new coordinates or failures from a location source.
 */
package com.meldabex.location;

public interface LocationListener {
    void onLocationChange(LocationInfo locationInfo);

    void onLocationException(Exception e);
}
