/*
 * Robolectric tests for the map screen `LihatData` on the form "Bidang Tanah", run against the
 * test server. The helpers open the screen and wait for its style and layer list. They also fetch
 * the `MapboxMap` at once by idling the main looper, turn coordinates into screen points, tap
 * feature 101 and switch the "Jalan" layer. The first test walks through layer visibility, the
 * feature detail, the photo opening in `DetailImage`, rows cached for offline use, a location fix
 * moving the camera, and finally reopening with the server stopped. The second test deletes the
 * tapped feature and checks the map and the server style.
 */
package id.go.pelreria.aplikasi.bpn.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Property;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import id.dralanor.preferences.geovectoreditorlibrary.DetailImage;
import id.dralanor.preferences.geovectoreditorlibrary.database.DatabaseApp;
import id.go.pelreria.aplikasi.bpn.Jobs;
import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.services.FusedLocationLihatData;

import static android.os.Looper.getMainLooper;
import static id.go.pelreria.aplikasi.bpn.Jobs.app;
import static id.go.pelreria.aplikasi.bpn.Jobs.serverGet;
import static id.go.pelreria.aplikasi.bpn.Jobs.setOnline;
import static id.go.pelreria.aplikasi.bpn.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LihatDataTest extends Jobs.WithServer {

    /** Form "Bidang Tanah" as ListData opens it, once its layers are listed and its style is on the map. */
    private static LihatData open() throws Exception {
        Intent intent = new Intent(app(), LihatData.class).putExtra("id", "1")
                .putExtra("title", "Bidang Tanah").putExtra("typevector", "Polygon");
        LihatData lihatData = Robolectric.buildActivity(LihatData.class, intent).setup().get();
        // Both must be ready: the "jalan-line" layer in the loaded style, and the two checkboxes
        // in the layer list, the second being "Jalan".
        waitFor(() -> map(lihatData).getLayer("jalan-line") != null
                && ((LinearLayout) lihatData.findViewById(R.id.liner_daftar_layer)).getChildCount() == 2);
        return lihatData;
    }

    private static MapboxMap map(LihatData lihatData) {
        // A one-slot array lets the lambda store the map, and idling the main looper runs the
        // callback, so the slot is filled before the return.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) lihatData.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        shadowOf(getMainLooper()).idle();
        return map[0];
    }

    private static PointF onScreen(LihatData lihatData, double lat, double lng) {
        return map(lihatData).getProjection().toScreenLocation(new LatLng(lat, lng));
    }

    /** btn_focus fits the form's bbox into the map with 50 px to spare. */
    private static void focus(LihatData lihatData) {
        lihatData.findViewById(R.id.btn_focus).performClick();
        PointF sw = onScreen(lihatData, -6.2012, 106.7990);
        PointF ne = onScreen(lihatData, -6.1995, 106.8025);
        float w = map(lihatData).getProjection().getWidth(), h = map(lihatData).getProjection().getHeight();
        // With 50 px of padding each bbox edge must sit at least 49 px inside the view, allowing 1
        // px for rounding. Either the west or the north edge must be under 51 px, showing the fit
        // is tight and not just zoomed out.
        assertTrue("bbox fitted", sw.x >= 49 && ne.y >= 49 && sw.y <= h - 49 && ne.x <= w - 49 && Math.min(sw.x, ne.y) < 51);
    }

    /** A tap inside feature 101 ("Budi Santoso") of the editable layer, until its detail is listed. */
    private static LinearLayout showFeature101(LihatData lihatData) throws Exception {
        focus(lihatData);
        PointF p = onScreen(lihatData, -6.20025, 106.8003);
        View mapView = lihatData.findViewById(R.id.mapView);
        // Down and up at the same point 50 ms apart make a single tap rather than a drag.
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        LinearLayout detail = lihatData.findViewById(R.id.linerdetail);
        waitFor(() -> texts(detail).contains("Budi Santoso"));
        return detail;
    }

    /**
     * Only direct `TextView` children are collected; text nested deeper in the layout is skipped.
     */
    private static List<String> texts(LinearLayout layout) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) layout.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    private static void pilihLayer(LihatData lihatData, boolean jalan) throws Exception {
        lihatData.findViewById(R.id.btnlayer).performClick();
        CheckBox checkBox = (CheckBox) ((LinearLayout) lihatData.findViewById(R.id.liner_daftar_layer)).getChildAt(1);
        assertEquals("Jalan", checkBox.getText().toString());
        // The checkbox starts checked, so the first call with false unchecks it and the next call
        // with true checks it again.
        checkBox.performClick();
        assertEquals(jalan, checkBox.isChecked());
        lihatData.findViewById(R.id.btn_daftar_layer_ok).performClick();
        // Visibility changes only after OK is pressed and may apply later, so the test waits for
        // it. The "bidang-fill" layer must stay visible either way.
        waitFor(() -> map(lihatData).getLayer("jalan-line").getVisibility().getValue().equals(jalan ? Property.VISIBLE : Property.NONE));
        assertEquals(Property.VISIBLE, map(lihatData).getLayer("bidang-fill").getVisibility().getValue());
    }

    private static int offlineRows() {
        // Counts the rows stored for this form in the offline table that the last step reads when
        // the server is gone.
        Cursor cursor = new DatabaseApp(app()).getReadableDatabase()
                .rawQuery("select nama from datageojson_offline where formulir=?", new String[]{"Bidang Tanah"});
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void readsTheFormItsLayersAFeatureWithItsImageLocationAndFocusThenOffline() throws Exception {
        LihatData lihatData = open();
        MapboxMap map = map(lihatData);
        pilihLayer(lihatData, false);
        pilihLayer(lihatData, true);

        LinearLayout detail = showFeature101(lihatData);
        List<String> texts = texts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("Nama Pemilik", "Luas (m2)", "360", "Foto Bidang")));
        // The "ID" and "Geometri" fields are left out of the detail list.
        assertFalse(texts.contains("ID") || texts.contains("Geometri"));
        ImageView foto = null;
        for (int i = 0; i < detail.getChildCount(); i++) {
            // If there are several image children, the last one is kept.
            foto = detail.getChildAt(i) instanceof ImageView ? (ImageView) detail.getChildAt(i) : foto;
        }
        ImageView fotoBidang = foto;
        waitFor(() -> fotoBidang.getDrawable() != null);
        fotoBidang.performClick();
        Intent gambar = shadowOf(lihatData).getNextStartedActivity();
        // The photo URL is the server base URL plus "uploads/entity/" and the file name.
        assertEquals(server.baseUrl() + "uploads/entity/bidang-101.png", gambar.getStringExtra("gambar"));
        DetailImage detailImage = Robolectric.buildActivity(DetailImage.class, gambar).setup().get();
        waitFor(() -> ((ImageView) detailImage.findViewById(R.id.touchimg)).getDrawable() != null);
        waitFor(() -> offlineRows() == 2);

        // Robolectric records started services without running them, so the test builds
        // `FusedLocationLihatData` itself after enabling GPS.
        assertEquals(FusedLocationLihatData.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(FusedLocationLihatData.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.2003);
        fix.setLongitude(106.8010);
        // The fix lies inside the form's bbox and should make the map add the "layerlokasiku"
        // layer.
        shadowOf(locationManager).simulateLocation(fix);
        waitFor(() -> map.getLayer("layerlokasiku") != null);
        // Focusing first moves the camera away, so the my-location button is seen to move it to
        // the fix at zoom 17.
        lihatData.findViewById(R.id.btn_focus).performClick();
        lihatData.findViewById(R.id.btn_mylokasi).performClick();
        assertEquals(17, map.getCameraPosition().zoom, 0);
        assertEquals(-6.2003, map.getCameraPosition().target.getLatitude(), 1e-9);

        // With the server stopped and the device offline, reopening must draw the form from the
        // cached rows and still fit its bbox.
        server.stop();
        setOnline(false);
        focus(open());
    }

    @Test
    public void hapusDeletesTheTappedFeatureOnTheServerAndClearsTheMap() throws Exception {
        LihatData lihatData = open();
        showFeature101(lihatData);
        // After the tap, exactly one polygon is drawn on the map, and deleting must remove it.
        assertEquals(1, map(lihatData).getPolygons().size());
        View hapus = lihatData.findViewById(R.id.btn_hapus);
        assertTrue(hapus.isShown() && hapus.isEnabled());

        hapus.performClick();
        waitFor(() -> "Data terhapus".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map(lihatData).getPolygons().isEmpty());
        // Once deleted, the served style still holds the other owner but no longer holds feature
        // 101.
        String style = serverGet("style/1.json");
        assertTrue(style.contains("Siti Aminah") && !style.contains("Budi Santoso"));
    }
}
