// Stand-in for the Mapbox Android SDK (its native renderer can't run on the JVM): see the class comment below.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

/**
 * Stand-in for the Mapbox Android SDK's Projection: Web Mercator with 512 px tiles, the camera
 * target at the centre of the map view (no tilt, no rotation). Before layout the view is taken
 * as big as the display.
 */
public class Projection {

    public static final int TILE_SIZE = 512;
    public static final double MAX_ZOOM = 22;

    private final MapboxMap map;
    private final View view;

    Projection(MapboxMap map, View view) {
        this.map = map;
        this.view = view;
    }

    public float getWidth() {
        DisplayMetrics layar = view.getResources().getDisplayMetrics();
        return view.getWidth() > 0 ? view.getWidth() : layar.widthPixels;
    }

    public float getHeight() {
        DisplayMetrics layar = view.getResources().getDisplayMetrics();
        return view.getHeight() > 0 ? view.getHeight() : layar.heightPixels;
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition kamera = map.getCameraPosition();
        double skala = TILE_SIZE * Math.pow(2, kamera.zoom);
        double x = (mercatorX(latLng.getLongitude()) - mercatorX(kamera.target.getLongitude())) * skala;
        double y = (mercatorY(latLng.getLatitude()) - mercatorY(kamera.target.getLatitude())) * skala;
        return new PointF((float) (x + getWidth() / 2), (float) (y + getHeight() / 2));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition kamera = map.getCameraPosition();
        double skala = TILE_SIZE * Math.pow(2, kamera.zoom);
        double x = mercatorX(kamera.target.getLongitude()) + (point.x - getWidth() / 2) / skala;
        double y = mercatorY(kamera.target.getLatitude()) + (point.y - getHeight() / 2) / skala;
        return new LatLng(latitude(y), longitude(x));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds.Builder()
                .include(fromScreenLocation(new PointF(0, 0)))
                .include(fromScreenLocation(new PointF(getWidth(), getHeight())))
                .build());
    }

    /** Longitude to Mercator x in 0..1 (west to east). */
    public static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to Mercator y in 0..1 (north to south). */
    public static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public static double longitude(double mercatorX) {
        return mercatorX * 360 - 180;
    }

    public static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }
}
