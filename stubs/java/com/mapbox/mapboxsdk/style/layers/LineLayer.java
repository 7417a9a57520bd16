package com.mapbox.mapboxsdk.style.layers;

/**
 * Stand-in for the Mapbox Android SDK's LineLayer: a line layer on one source.
 */
public class LineLayer extends Layer {

    public LineLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }
}
