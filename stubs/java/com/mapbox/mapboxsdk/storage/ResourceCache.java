// Stand-in for the Mapbox Android SDK (its native renderer can't run on the JVM): see the class comment below.
package com.mapbox.mapboxsdk.storage;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Part of the Mapbox Android SDK stand-in (no real SDK class): fetches styles and GeoJSON over
 * HTTP and keeps the last copy of each URL in memory, so maps load them when the network fails
 * (as the real SDK's offline database would). Call it off the main thread.
 */
public final class ResourceCache {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    private ResourceCache() {
    }

    public static String get(String url) throws IOException {
        try {
            Request request = new Request.Builder().url(url).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                String body = response.body().string();
                CACHE.put(url, body);
                return body;
            }
        } catch (IOException | RuntimeException e) {
            String copy = url != null ? CACHE.get(url) : null;
            if (copy != null) {
                return copy;
            }
            throw e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
        }
    }
}
