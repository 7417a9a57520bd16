package com.mapbox.mapboxsdk.maps;

/**
 * Stand-in for the Mapbox Android SDK's UiSettings: the gesture switches (scrolling pans the
 * stand-in map).
 */
public final class UiSettings {

    private boolean scrollGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    /**
     * Switches only scroll and rotate here; the SDK also switches zoom and tilt gestures.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
        rotateGesturesEnabled = enabled;
    }
}
