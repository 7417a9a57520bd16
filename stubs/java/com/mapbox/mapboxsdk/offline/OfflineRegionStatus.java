package com.mapbox.mapboxsdk.offline;

/**
 * Stand-in for the Mapbox Android SDK's OfflineRegionStatus: download progress in resources.
 */
public class OfflineRegionStatus {

    private final int downloadState;
    private final long completedResourceCount;
    private final long requiredResourceCount;
    private final boolean requiredResourceCountIsPrecise;

    /**
     * The SDK builds this status natively with resource sizes and tile counts too; this stub takes
     * counts only.
     */
    public OfflineRegionStatus(int downloadState, long completedResourceCount, long requiredResourceCount,
                               boolean requiredResourceCountIsPrecise) {
        this.downloadState = downloadState;
        this.completedResourceCount = completedResourceCount;
        this.requiredResourceCount = requiredResourceCount;
        this.requiredResourceCountIsPrecise = requiredResourceCountIsPrecise;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public long getCompletedResourceCount() {
        return completedResourceCount;
    }

    public long getRequiredResourceCount() {
        return requiredResourceCount;
    }

    public boolean isRequiredResourceCountPrecise() {
        return requiredResourceCountIsPrecise;
    }

    public boolean isComplete() {
        return completedResourceCount >= requiredResourceCount;
    }
}
