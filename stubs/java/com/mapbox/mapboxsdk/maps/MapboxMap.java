// Stand-in for the Mapbox Android SDK (its native renderer can't run on the JVM): see the class comment below.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.storage.ResourceCache;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.Geometry;
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.geojson.MultiLineString;
import com.mapbox.services.commons.geojson.MultiPoint;
import com.mapbox.services.commons.geojson.MultiPolygon;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Mapbox Android SDK's MapboxMap. It keeps the sources and layers of its style
 * and those the code adds, projects with its camera (Web Mercator), answers
 * queryRenderedFeatures with the GeoJSON features of the named visible layers under a point
 * (12 px) or in a box, and keeps polygon and polyline annotations. A style (URL or JSON text) is
 * read off the main thread and applied on the main looper; it replaces the previous style's
 * sources and layers and keeps the ones the code added. Style JSON read: "sources" of type
 * "geojson" whose "data" is GeoJSON or a URL, and "layers" with id, type, source and
 * layout.visibility.
 */
public final class MapboxMap {

    /**
     * Any point or line within 12 px of the query point counts as hit, whatever the layer's radius
     * or width; the SDK hits only what it has drawn under that pixel.
     */
    private static final double TOLERANCE = 12;

    private final Projection projection;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Layer> layers = new LinkedHashMap<>();
    private final Set<String> styleSources = new HashSet<>();
    private final Set<String> styleLayers = new HashSet<>();
    private final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<OnMapClickListener> mapClickListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraMoveListener> cameraMoveListeners = new CopyOnWriteArrayList<>();
    private volatile CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private String styleUrl;
    private int styleLoads;
    private boolean styleFailed;

    MapboxMap(MapView mapView) {
        projection = new Projection(this, mapView);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    // ---- style

    public String getStyleUrl() {
        return styleUrl;
    }

    /** The same URL again loads only if the last load failed. */
    public void setStyleUrl(String url) {
        if (url == null || (url.equals(styleUrl) && !styleFailed)) {
            return;
        }
        styleUrl = url;
        loadStyle(url, null);
    }

    /** A style URL, or the style JSON itself. */
    public void setStyle(String style) {
        if (style != null && style.trim().startsWith("{")) {
            styleUrl = null;
            loadStyle(null, style);
        } else {
            setStyleUrl(style);
        }
    }

    private void loadStyle(final String url, final String json) {
        final int load = ++styleLoads;
        styleFailed = false;
        new Thread(() -> {
            final List<Source> newSources = new ArrayList<>();
            final List<Layer> newLayers = new ArrayList<>();
            try {
                JsonObject style = JsonParser.parseString(json != null ? json : ResourceCache.get(url)).getAsJsonObject();
                JsonObject styleSourceMap = style.has("sources") ? style.getAsJsonObject("sources") : new JsonObject();
                for (Map.Entry<String, JsonElement> entry : styleSourceMap.entrySet()) {
                    JsonObject source = entry.getValue().getAsJsonObject();
                    JsonElement data = source.get("data");
                    if ("geojson".equals(text(source, "type")) && data != null) {
                        String geojson = data.isJsonPrimitive() ? ResourceCache.get(data.getAsString()) : data.toString();
                        newSources.add(new GeoJsonSource(entry.getKey(), geojson));
                    } else {
                        newSources.add(new Source(entry.getKey()) { });
                    }
                }
                JsonArray styleLayerList = style.has("layers") ? style.getAsJsonArray("layers") : new JsonArray();
                for (JsonElement element : styleLayerList) {
                    JsonObject object = element.getAsJsonObject();
                    Layer layer = newLayer(text(object, "type"), text(object, "id"), text(object, "source"));
                    JsonObject layout = object.getAsJsonObject("layout");
                    if (layout != null && layout.has("visibility")) {
                        layer.setProperties(PropertyFactory.visibility(layout.get("visibility").getAsString()));
                    }
                    newLayers.add(layer);
                }
            } catch (Exception e) {
                Log.e("MapboxMap", "Style not loaded: " + e);
                mainHandler.post(() -> styleFailed |= load == styleLoads);
                return;
            }
            mainHandler.post(() -> {
                if (load == styleLoads) {
                    applyStyle(newSources, newLayers);
                }
            });
        }).start();
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && !value.isJsonNull() ? value.getAsString() : null;
    }

    private static Layer newLayer(String type, String id, String sourceId) {
        switch (String.valueOf(type)) {
            case "fill":
                return new FillLayer(id, sourceId);
            case "line":
                return new LineLayer(id, sourceId);
            case "circle":
                return new CircleLayer(id, sourceId);
            default:
                return new Layer(id, sourceId) { };
        }
    }

    private synchronized void applyStyle(List<Source> newSources, List<Layer> newLayers) {
        sources.keySet().removeAll(styleSources);
        layers.keySet().removeAll(styleLayers);
        styleSources.clear();
        styleLayers.clear();
        for (Source source : newSources) {
            sources.put(source.getId(), source);
            styleSources.add(source.getId());
        }
        for (Layer layer : newLayers) {
            layers.put(layer.getId(), layer);
            styleLayers.add(layer.getId());
        }
    }

    // ---- sources and layers

    public synchronized void addSource(Source source) {
        // An id already in use is replaced here, and a style source with that id becomes the
        // code's own; the SDK instead throws when the source id already exists.
        sources.put(source.getId(), source);
        styleSources.remove(source.getId());
    }

    public synchronized void addLayer(Layer layer) {
        // Likewise a layer id already present is replaced, not refused, unlike the SDK, which
        // throws when a layer with that id exists.
        layers.put(layer.getId(), layer);
        styleLayers.remove(layer.getId());
    }

    public synchronized Layer getLayer(String layerId) {
        return layers.get(layerId);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Source> T getSourceAs(String sourceId) {
        return (T) sources.get(sourceId);
    }

    public synchronized List<Layer> getLayers() {
        return new ArrayList<>(layers.values());
    }

    public synchronized List<Source> getSources() {
        return new ArrayList<>(sources.values());
    }

    // ---- queries

    public List<Feature> queryRenderedFeatures(PointF coordinates, String... layerIds) {
        List<Feature> found = new ArrayList<>();
        for (Feature feature : features(layerIds)) {
            Geometry<?> geometry = feature.getGeometry();
            boolean area = geometry instanceof com.mapbox.services.commons.geojson.Polygon || geometry instanceof MultiPolygon;
            if (hits(parts(geometry), area, coordinates)) {
                found.add(feature);
            }
        }
        return found;
    }

    public List<Feature> queryRenderedFeatures(RectF coordinates, String... layerIds) {
        List<Feature> found = new ArrayList<>();
        for (Feature feature : features(layerIds)) {
            // A feature counts only if one of its vertices falls in the box, so a polygon that
            // covers the whole box, or a line that crosses it between vertices, is missed; the
            // SDK, testing the drawn shape, would return it.
            boolean inside = false;
            for (List<Position> part : parts(feature.getGeometry())) {
                for (PointF point : toScreen(part)) {
                    inside |= coordinates.contains(point.x, point.y);
                }
            }
            if (inside) {
                found.add(feature);
            }
        }
        return found;
    }

    /** The features of the named visible layers, topmost (last) first in each layer. */
    private synchronized List<Feature> features(String... layerIds) {
        List<Feature> features = new ArrayList<>();
        for (String layerId : layerIds) {
            Layer layer = layers.get(layerId);
            if (layer == null || Property.NONE.equals(layer.getVisibility().value)) {
                continue;
            }
            Source source = sources.get(layer.getSourceId());
            FeatureCollection collection = source instanceof GeoJsonSource
                    ? ((GeoJsonSource) source).getFeatureCollection() : null;
            if (collection == null || collection.getFeatures() == null) {
                continue;
            }
            List<Feature> layerFeatures = new ArrayList<>(collection.getFeatures());
            Collections.reverse(layerFeatures);
            for (Feature feature : layerFeatures) {
                if (feature.getGeometry() != null) {
                    // The SDK returns fresh feature objects; here the source's own features are
                    // returned, and an empty properties object is written into them.
                    if (feature.getProperties() == null) {
                        feature.setProperties(new JsonObject());
                    }
                    features.add(feature);
                }
            }
        }
        return features;
    }

    /** Points (one position each), lines and polygon rings of a geometry. */
    @SuppressWarnings("unchecked")
    private static List<List<Position>> parts(Geometry<?> geometry) {
        List<List<Position>> parts = new ArrayList<>();
        if (geometry instanceof Point) {
            parts.add(Collections.singletonList(((Point) geometry).getCoordinates()));
        } else if (geometry instanceof MultiPoint) {
            for (Position position : ((MultiPoint) geometry).getCoordinates()) {
                parts.add(Collections.singletonList(position));
            }
        } else if (geometry instanceof LineString) {
            parts.add(((LineString) geometry).getCoordinates());
        } else if (geometry instanceof MultiLineString) {
            parts.addAll(((MultiLineString) geometry).getCoordinates());
        } else if (geometry instanceof com.mapbox.services.commons.geojson.Polygon) {
            parts.addAll(((com.mapbox.services.commons.geojson.Polygon) geometry).getCoordinates());
        } else if (geometry instanceof MultiPolygon) {
            for (List<List<Position>> polygon : ((MultiPolygon) geometry).getCoordinates()) {
                parts.addAll(polygon);
            }
        }
        return parts;
    }

    private List<PointF> toScreen(List<Position> positions) {
        List<PointF> points = new ArrayList<>();
        for (Position position : positions) {
            points.add(projection.toScreenLocation(new LatLng(position.getLatitude(), position.getLongitude())));
        }
        return points;
    }

    /** Near a point, near a line, or inside (even-odd over the rings) or near the edge of an area. */
    private boolean hits(List<List<Position>> parts, boolean area, PointF p) {
        boolean inside = false;
        for (List<Position> part : parts) {
            List<PointF> s = toScreen(part);
            if (s.size() == 1 && distance(p, s.get(0), s.get(0)) <= TOLERANCE) {
                return true;
            }
            for (int i = 1; i < s.size(); i++) {
                if (distance(p, s.get(i - 1), s.get(i)) <= TOLERANCE) {
                    return true;
                }
            }
            for (int i = 0, j = s.size() - 1; area && i < s.size(); j = i++) {
                PointF a = s.get(i);
                PointF b = s.get(j);
                if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    /** Distance from p to the segment a-b. */
    private static double distance(PointF p, PointF a, PointF b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double length = dx * dx + dy * dy;
        double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / length));
        return Math.hypot(p.x - a.x - t * dx, p.y - a.y - t * dy);
    }

    // ---- camera, projection, gestures

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        // The position is taken as given, with no clamping of zoom to the SDK's minimum and
        // maximum.
        cameraPosition = update.getCameraPosition(this);
        for (OnCameraMoveListener listener : cameraMoveListeners) {
            listener.onCameraMove();
        }
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.add(listener);
    }

    /** A drag by (dx, dy) px moves the centre the other way. */
    void scrollBy(float dx, float dy) {
        PointF centre = new PointF(projection.getWidth() / 2 + dx, projection.getHeight() / 2 + dy);
        final LatLng target = projection.fromScreenLocation(centre);
        final double zoom = cameraPosition.zoom;
        moveCamera(map -> new CameraPosition(target, zoom));
    }

    void click(PointF point) {
        LatLng latLng = projection.fromScreenLocation(point);
        for (OnMapClickListener listener : mapClickListeners) {
            listener.onMapClick(latLng);
        }
    }

    // ---- annotations

    public Polygon addPolygon(PolygonOptions options) {
        checkThread();
        Polygon polygon = options.getPolygon();
        // The annotation is only kept in this list; unlike in the SDK, nothing draws it on the map
        // view.
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        checkThread();
        Polyline polyline = options.getPolyline();
        polylines.add(polyline);
        return polyline;
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Like the real map, annotations may be added only on the UI thread. */
    private static void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Map interactions should happen on the UI thread.");
        }
    }

    public void removeAnnotations() {
        polygons.clear();
        polylines.clear();
    }
}
