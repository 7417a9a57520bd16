package com.mapbox.mapboxsdk.geometry;

/**
 * Stand-in for the Mapbox Android SDK's VisibleRegion: the bounds of what the map view shows.
 */
public class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
