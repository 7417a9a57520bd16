package com.mapbox.mapboxsdk.style.functions;

import com.mapbox.mapboxsdk.style.functions.stops.Stops;

/**
 * Stand-in for the Mapbox Android SDK's SourceFunction: a function of one feature property.
 */
public class SourceFunction<I, O> extends Function<I, O> {

    private final String property;

    SourceFunction(String property, Stops<I, O> stops) {
        super(stops);
        this.property = property;
    }

    public String getProperty() {
        return property;
    }
}
