package com.mapbox.mapboxsdk.style.layers;

/**
 * Stand-in for the Mapbox Android SDK's Property constants (layer visibility).
 */
public final class Property {

    public static final String VISIBLE = "visible";
    public static final String NONE = "none";

    private Property() {
    }
}
