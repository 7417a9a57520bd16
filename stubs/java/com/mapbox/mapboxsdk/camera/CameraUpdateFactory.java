// Stand-in for the Mapbox Android SDK (its native renderer can't run on the JVM): see the class comment below.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.Projection;

/**
 * Stand-in for the Mapbox Android SDK's CameraUpdateFactory: a centre and zoom, or bounds fitted
 * into the map view (Web Mercator, 512 px tiles).
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final double zoom) {
        return map -> new CameraPosition(latLng, zoom);
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return map -> {
            Projection projection = map.getProjection();
            double x1 = Projection.mercatorX(bounds.getLonWest());
            double x2 = Projection.mercatorX(bounds.getLonEast());
            double y1 = Projection.mercatorY(bounds.getLatNorth());
            double y2 = Projection.mercatorY(bounds.getLatSouth());
            double skalaX = (projection.getWidth() - 2 * padding) / ((x2 - x1) * Projection.TILE_SIZE);
            double skalaY = (projection.getHeight() - 2 * padding) / ((y2 - y1) * Projection.TILE_SIZE);
            double zoom = Math.log(Math.min(skalaX, skalaY)) / Math.log(2);
            zoom = Math.max(0, Math.min(Projection.MAX_ZOOM, Double.isNaN(zoom) ? 0 : zoom));
            LatLng tengah = new LatLng(Projection.latitude((y1 + y2) / 2), Projection.longitude((x1 + x2) / 2));
            return new CameraPosition(tengah, zoom);
        };
    }
}
