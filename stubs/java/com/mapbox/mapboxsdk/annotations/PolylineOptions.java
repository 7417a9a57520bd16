// Stand-in for the Mapbox Android SDK (its native renderer can't run on the JVM): see the class comment below.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

/**
 * Stand-in for the Mapbox Android SDK's PolylineOptions: builds the Polyline that
 * MapboxMap.addPolyline keeps.
 */
public final class PolylineOptions {

    private final Polyline polyline = new Polyline();

    public PolylineOptions addAll(Iterable<LatLng> points) {
        List<LatLng> semua = polyline.getPoints();
        for (LatLng point : points) {
            semua.add(point);
        }
        polyline.setPoints(semua);
        return this;
    }

    public PolylineOptions color(int color) {
        polyline.setColor(color);
        return this;
    }

    public PolylineOptions width(float width) {
        polyline.setWidth(width);
        return this;
    }

    public Polyline getPolyline() {
        return polyline;
    }
}
