package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.functions.Function;

/**
 * Stand-in for the Mapbox Android SDK's PropertyFactory: named layer properties (colours as
 * "#RRGGBB" strings, as in the real SDK).
 */
public final class PropertyFactory {

    private PropertyFactory() {
    }

    public static PropertyValue<String> visibility(String value) {
        return new PropertyValue<>("visibility", value);
    }

    public static PropertyValue<String> fillColor(int value) {
        return new PropertyValue<>("fill-color", warna(value));
    }

    public static PropertyValue<Float> fillOpacity(Float value) {
        return new PropertyValue<>("fill-opacity", value);
    }

    public static PropertyValue<String> lineColor(int value) {
        return new PropertyValue<>("line-color", warna(value));
    }

    public static PropertyValue<Float> lineWidth(Float value) {
        return new PropertyValue<>("line-width", value);
    }

    public static PropertyValue<String> circleColor(int value) {
        return new PropertyValue<>("circle-color", warna(value));
    }

    public static <T> PropertyValue<Function<T, String>> circleColor(Function<T, String> function) {
        return new PropertyValue<>("circle-color", function);
    }

    public static PropertyValue<Float> circleRadius(Float value) {
        return new PropertyValue<>("circle-radius", value);
    }

    /**
     * Drops alpha: 0x80FF0000 gives "#FF0000", whereas the real SDK turns colour ints into
     * rgba(...) strings that keep alpha.
     */
    private static String warna(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
