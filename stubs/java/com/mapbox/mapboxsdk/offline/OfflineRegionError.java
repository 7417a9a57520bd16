package com.mapbox.mapboxsdk.offline;

/**
 * Stand-in for the Mapbox Android SDK's OfflineRegionError: why a download failed.
 */
public class OfflineRegionError {

    public static final String REASON_CONNECTION = "REASON_CONNECTION";

    private final String reason;
    private final String message;

    public OfflineRegionError(String reason, String message) {
        this.reason = reason;
        this.message = message;
    }

    public String getReason() {
        return reason;
    }

    public String getMessage() {
        return message;
    }
}
