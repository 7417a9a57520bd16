// Stand-in for the Mapbox Android SDK (its native renderer can't run on the JVM): see the class comment below.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the Mapbox Android SDK's MapView: draws a plain light background, hands out one
 * MapboxMap, pans it on a drag (when scroll gestures are on) and reports a tap to its click
 * listeners. The lifecycle calls do nothing.
 */
public class MapView extends FrameLayout {

    private final MapboxMap map;
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new MapboxMap(this);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public void setStyleUrl(String url) {
        map.setStyleUrl(url);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging |= Math.hypot(x - downX, y - downY) > touchSlop;
                if (dragging && map.getUiSettings().isScrollGesturesEnabled()) {
                    map.scrollBy(lastX - x, lastY - y);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging && Math.hypot(x - downX, y - downY) <= touchSlop) {
                    map.click(new PointF(x, y));
                }
                break;
            default:
                break;
        }
        return true;
    }
}
