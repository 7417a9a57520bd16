// Stand-in for the Mapbox Android SDK (its native renderer can't run on the JVM): see the class comment below.
package com.mapbox.mapboxsdk.style.sources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;

import java.util.Collections;

/**
 * Stand-in for the Mapbox Android SDK's GeoJsonSource: keeps its features as a FeatureCollection
 * (GeoJSON text may be a FeatureCollection, a Feature or a bare geometry).
 */
public class GeoJsonSource extends Source {

    private volatile FeatureCollection featureCollection;

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        setGeoJson(features);
    }

    public GeoJsonSource(String id, String geoJson) {
        super(id);
        setGeoJson(geoJson);
    }

    public void setGeoJson(FeatureCollection features) {
        featureCollection = features;
    }

    public void setGeoJson(String json) {
        JsonObject objek = JsonParser.parseString(json).getAsJsonObject();
        String type = objek.has("type") ? objek.get("type").getAsString() : "";
        if (type.equals("FeatureCollection")) {
            setGeoJson(FeatureCollection.fromJson(json));
            return;
        }
        if (!type.equals("Feature")) {
            JsonObject feature = new JsonObject();
            feature.addProperty("type", "Feature");
            feature.add("geometry", objek);
            feature.add("properties", new JsonObject());
            objek = feature;
        }
        setGeoJson(FeatureCollection.fromFeatures(Collections.singletonList(Feature.fromJson(objek.toString()))));
    }

    /** The kept features (stand-in only: the map queries them). */
    public FeatureCollection getFeatureCollection() {
        return featureCollection;
    }
}
