package com.mapbox.mapboxsdk.geometry;

import java.util.List;

/**
 * Stand-in for the Mapbox Android SDK's LatLngBounds: the box around some points; the centre is
 * the middle of its latitudes and of its longitudes.
 */
public class LatLngBounds {

    private final double latNorth;
    private final double lonEast;
    private final double latSouth;
    private final double lonWest;

    LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    public double getLatNorth() {
        return latNorth;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public double getLonWest() {
        return lonWest;
    }

    public LatLng getCenter() {
        return new LatLng((latNorth + latSouth) / 2, (lonEast + lonWest) / 2);
    }

    public static final class Builder {

        private double north = -90;
        private double east = -180;
        private double south = 90;
        private double west = 180;

        public Builder include(LatLng latLng) {
            north = Math.max(north, latLng.getLatitude());
            south = Math.min(south, latLng.getLatitude());
            east = Math.max(east, latLng.getLongitude());
            west = Math.min(west, latLng.getLongitude());
            return this;
        }

        public Builder includes(List<LatLng> latLngs) {
            for (LatLng latLng : latLngs) {
                include(latLng);
            }
            return this;
        }

        /**
         * The SDK's builder throws when fewer than two points were included; this one builds
         * anyway, and with none it gives an inverted box, north -90 and south 90.
         */
        public LatLngBounds build() {
            return new LatLngBounds(north, east, south, west);
        }
    }
}
