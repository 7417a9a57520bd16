// Stand-in for the Mapbox Android SDK (its native renderer can't run on the JVM): see the class comment below.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mapbox Android SDK's Polygon annotation: its points and fill.
 */
public final class Polygon {

    private List<LatLng> points = new ArrayList<>();
    private int fillColor;
    private float alpha = 1f;

    Polygon() {
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getFillColor() {
        return fillColor;
    }

    void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public float getAlpha() {
        return alpha;
    }

    void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
