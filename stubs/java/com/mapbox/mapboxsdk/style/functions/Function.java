package com.mapbox.mapboxsdk.style.functions;

import com.mapbox.mapboxsdk.style.functions.stops.Stops;

/**
 * Stand-in for the Mapbox Android SDK's Function: a property value taken from stops.
 */
public class Function<I, O> {

    private final Stops<I, O> stops;

    Function(Stops<I, O> stops) {
        this.stops = stops;
    }

    public Stops<I, O> getStops() {
        return stops;
    }

    public static <I, O> SourceFunction<I, O> property(String property, Stops<I, O> stops) {
        return new SourceFunction<>(property, stops);
    }
}
