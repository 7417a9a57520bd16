package com.mapbox.mapboxsdk.style.layers;

/**
 * Stand-in for the Mapbox Android SDK's FillLayer: a fill layer on one source.
 */
public class FillLayer extends Layer {

    public FillLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }
}
