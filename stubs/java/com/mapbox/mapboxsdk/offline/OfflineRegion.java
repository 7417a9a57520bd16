// Stand-in for the Mapbox Android SDK (its native renderer can't run on the JVM): see the class comment below.
package com.mapbox.mapboxsdk.offline;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.storage.ResourceCache;

import java.util.function.Consumer;

/**
 * Stand-in for the Mapbox Android SDK's OfflineRegion. Setting it active "downloads" it off the
 * main thread: fetches the style and its GeoJSON URLs (kept for offline use by ResourceCache),
 * counts one resource for the style, one per source and one per tile of the bounds at each zoom
 * (zooms above 16 are not counted), then reports the progress in a few steps on the main looper.
 * A failed fetch is reported to the observer's onError.
 */
public class OfflineRegion {

    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    private static final int MAX_COUNTED_ZOOM = 16;
    private static final int STEPS = 4;

    private final long id;
    private final OfflineRegionDefinition definition;
    private final byte[] metadata;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OfflineRegionObserver observer;
    private volatile int state = STATE_INACTIVE;
    private volatile boolean deleted;
    private Thread download;

    OfflineRegion(long id, OfflineRegionDefinition definition, byte[] metadata) {
        this.id = id;
        this.definition = definition;
        this.metadata = metadata;
    }

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }

    public long getID() {
        return id;
    }

    public byte[] getMetadata() {
        return metadata;
    }

    public OfflineRegionDefinition getDefinition() {
        return definition;
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
    }

    public synchronized void setDownloadState(int state) {
        this.state = state;
        if (state == STATE_ACTIVE && (download == null || !download.isAlive())) {
            download = new Thread(this::download);
            download.start();
        }
    }

    public void delete(final OfflineRegionDeleteCallback callback) {
        deleted = true;
        synchronized (OfflineManager.REGIONS) {
            OfflineManager.REGIONS.remove(this);
        }
        mainHandler.post(callback::onDelete);
    }

    private void download() {
        OfflineTilePyramidRegionDefinition pyramid = (OfflineTilePyramidRegionDefinition) definition;
        // Tiles are only counted, never fetched, and zooms above 16 are left out; the SDK
        // downloads every tile and, past its tile limit, calls mapboxTileCountLimitExceeded, which
        // this never calls.
        long required = 1 + countTiles(pyramid);
        try {
            JsonObject style = JsonParser.parseString(ResourceCache.get(pyramid.getStyleURL())).getAsJsonObject();
            JsonObject sources = style.has("sources") ? style.getAsJsonObject("sources") : new JsonObject();
            for (String sourceId : sources.keySet()) {
                JsonElement data = sources.getAsJsonObject(sourceId).get("data");
                if (data != null && data.isJsonPrimitive()) {
                    ResourceCache.get(data.getAsString());
                }
                required++;
            }
        } catch (Exception e) {
            state = STATE_INACTIVE;
            report(o -> o.onError(new OfflineRegionError(OfflineRegionError.REASON_CONNECTION, String.valueOf(e.getMessage()))));
            return;
        }
        // Progress is faked in four steps 50 ms apart, the last giving completed equal to
        // required; setting the state inactive or deleting the region stops it before the next
        // step.
        for (int step = 1; step <= STEPS && state == STATE_ACTIVE && !deleted; step++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            OfflineRegionStatus status = new OfflineRegionStatus(state, required * step / STEPS, required, true);
            report(o -> o.onStatusChanged(status));
        }
    }

    private static long countTiles(OfflineTilePyramidRegionDefinition pyramid) {
        LatLngBounds bounds = pyramid.getBounds();
        long tiles = 0;
        for (int zoom = (int) Math.floor(pyramid.getMinZoom()); zoom <= Math.min(pyramid.getMaxZoom(), MAX_COUNTED_ZOOM); zoom++) {
            int n = 1 << zoom;
            long x = tile(Projection.mercatorX(bounds.getLonEast()), n) - tile(Projection.mercatorX(bounds.getLonWest()), n) + 1;
            long y = tile(Projection.mercatorY(bounds.getLatSouth()), n) - tile(Projection.mercatorY(bounds.getLatNorth()), n) + 1;
            tiles += x * y;
        }
        return tiles;
    }

    private static long tile(double mercator, int n) {
        return Math.max(0, Math.min(n - 1, (long) Math.floor(mercator * n)));
    }

    private void report(final Consumer<OfflineRegionObserver> event) {
        mainHandler.post(() -> {
            OfflineRegionObserver current = observer;
            if (current != null && !deleted) {
                event.accept(current);
            }
        });
    }
}
