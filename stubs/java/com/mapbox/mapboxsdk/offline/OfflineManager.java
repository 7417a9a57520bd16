// Stand-in for the Mapbox Android SDK (its native renderer can't run on the JVM): see the class comment below.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mapbox Android SDK's OfflineManager: keeps the offline regions in memory for
 * the whole process; answers on the main looper.
 */
public class OfflineManager {

    private static OfflineManager instance;

    static final List<OfflineRegion> REGIONS = new ArrayList<>();
    private static long nextId = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OfflineManager() {
    }

    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }

    public void listOfflineRegions(final ListOfflineRegionsCallback callback) {
        mainHandler.post(() -> {
            OfflineRegion[] regions;
            synchronized (REGIONS) {
                regions = REGIONS.toArray(new OfflineRegion[0]);
            }
            callback.onList(regions);
        });
    }

    public void createOfflineRegion(OfflineRegionDefinition definition, byte[] metadata,
                                    final CreateOfflineRegionCallback callback) {
        final OfflineRegion region;
        synchronized (REGIONS) {
            region = new OfflineRegion(nextId++, definition, metadata);
            REGIONS.add(region);
        }
        mainHandler.post(() -> callback.onCreate(region));
    }
}
