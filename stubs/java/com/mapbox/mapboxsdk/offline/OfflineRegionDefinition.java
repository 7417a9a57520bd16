package com.mapbox.mapboxsdk.offline;

/**
 * Stand-in for the Mapbox Android SDK's OfflineRegionDefinition: what an offline region covers.
 */
public interface OfflineRegionDefinition {
}
