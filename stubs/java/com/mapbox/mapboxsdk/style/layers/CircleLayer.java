package com.mapbox.mapboxsdk.style.layers;

/**
 * Stand-in for the Mapbox Android SDK's CircleLayer: a circle layer on one source.
 */
public class CircleLayer extends Layer {

    public CircleLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public CircleLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
