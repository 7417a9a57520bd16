package com.mapbox.mapboxsdk.style.functions.stops;

import com.mapbox.mapboxsdk.style.layers.PropertyValue;

/**
 * Stand-in for the Mapbox Android SDK's Stop: an input value and the property values it gives.
 */
public class Stop<I, O> {

    public final I in;
    public final PropertyValue<O>[] out;

    private Stop(I in, PropertyValue<O>[] out) {
        this.in = in;
        this.out = out;
    }

    @SafeVarargs
    public static <I, O> Stop<I, O> stop(I in, PropertyValue<O>... output) {
        return new Stop<>(in, output);
    }
}
