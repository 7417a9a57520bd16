package com.mapbox.mapboxsdk.style.sources;

/**
 * Stand-in for the Mapbox Android SDK's Source: a map data source with an id.
 */
public abstract class Source {

    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
