package com.mapbox.mapboxsdk.style.functions.stops;

/**
 * Stand-in for the Mapbox Android SDK's Stops: the stops of a function.
 */
public abstract class Stops<I, O> {

    @SafeVarargs
    public static <I, O> CategoricalStops<I, O> categorical(Stop<I, O>... stops) {
        return new CategoricalStops<>(stops);
    }
}
