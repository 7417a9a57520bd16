// Stand-in for the Mapbox Android SDK (its native renderer can't run on the JVM): see the class comment below.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mapbox Android SDK's Polyline annotation: its points, colour and width.
 */
public final class Polyline {

    private List<LatLng> points = new ArrayList<>();
    private int color;
    private float width;

    Polyline() {
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    void setWidth(float width) {
        this.width = width;
    }
}
