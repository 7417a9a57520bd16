// Stand-in for the Mapbox Android SDK (its native renderer can't run on the JVM): see the class comment below.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

/**
 * Stand-in for the Mapbox Android SDK's PolygonOptions: builds the Polygon that
 * MapboxMap.addPolygon keeps.
 */
public final class PolygonOptions {

    private final Polygon polygon = new Polygon();

    public PolygonOptions addAll(Iterable<LatLng> points) {
        List<LatLng> semua = polygon.getPoints();
        for (LatLng point : points) {
            semua.add(point);
        }
        polygon.setPoints(semua);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        polygon.setFillColor(color);
        return this;
    }

    public PolygonOptions alpha(float alpha) {
        polygon.setAlpha(alpha);
        return this;
    }

    public Polygon getPolygon() {
        return polygon;
    }
}
