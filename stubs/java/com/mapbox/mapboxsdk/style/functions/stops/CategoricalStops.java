package com.mapbox.mapboxsdk.style.functions.stops;

/**
 * Stand-in for the Mapbox Android SDK's CategoricalStops: one output per input category.
 */
public class CategoricalStops<I, O> extends Stops<I, O> {

    private final Stop<I, O>[] stops;

    @SafeVarargs
    public CategoricalStops(Stop<I, O>... stops) {
        this.stops = stops;
    }

    public Stop<I, O>[] getStops() {
        return stops;
    }
}
