/*
 * Robolectric tests for offline maps. OfflineMapsList has a switch that turns offline mode on and
 * lists forms with a downloaded or not-downloaded icon, and DownloadMap shows a form's map,
 * downloads the visible area as an offline region and deletes it. Helpers open DownloadMap and
 * wait for its download button, list stored offline regions through OfflineManager's callback, and
 * read which drawable a row's icon was made from. The tests share the prefs wrapper and the server
 * field, check shared preferences, toasts and the region list, and turn the network off to show
 * each screen working from what was saved.
 */
package id.go.pelreria.aplikasi.bpn.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.atomic.AtomicReference;

import id.go.pelreria.aplikasi.bpn.Jobs;
import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.utilities.MbtilesSourceKt;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;

import static android.os.Looper.getMainLooper;
import static id.go.pelreria.aplikasi.bpn.Jobs.app;
import static id.go.pelreria.aplikasi.bpn.Jobs.setOnline;
import static id.go.pelreria.aplikasi.bpn.Jobs.settle;
import static id.go.pelreria.aplikasi.bpn.Jobs.startServer;
import static id.go.pelreria.aplikasi.bpn.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapsTest extends Jobs.WithServer {

    /**
     * Built once per test instance; it seeds the "data_cheklist" entries before activities open
     * and reads what they write.
     */
    private final SharedPreferences prefs = new SharedPreferences(app());

    @After
    public void tearDown() {
        // Stops whichever server the field holds last, including one restarted inside a test.
        server.stop();
    }

    private static DownloadMap openForm() throws Exception {
        Intent intent = new Intent(app(), DownloadMap.class).putExtra("id", "1").putExtra("title", "Bidang Tanah");
        DownloadMap downloadMap = Robolectric.buildActivity(DownloadMap.class, intent).setup().get();
        // Returns only after the download button frame is visible, so callers can press its
        // buttons without waiting themselves.
        waitFor(() -> downloadMap.findViewById(R.id.frame_btn_download).getVisibility() == View.VISIBLE);
        return downloadMap;
    }

    private static OfflineRegion[] regions() throws Exception {
        AtomicReference<OfflineRegion[]> list = new AtomicReference<>();
        // listOfflineRegions answers through a callback, so the result is passed back in an
        // AtomicReference and polled; onError leaves it null, so only a successful listing
        // satisfies the wait.
        OfflineManager.getInstance(app()).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                list.set(offlineRegions);
            }

            @Override
            public void onError(String error) {
            }
        });
        waitFor(() -> list.get() != null);
        return list.get();
    }

    private static int icon(ListView listView, int row) {
        ImageView cheklist = listView.getChildAt(row).findViewById(R.id.cheklist);
        // Robolectric's drawable shadow gives the resource id the icon was created from, so rows
        // can be compared against R.drawable ids.
        return shadowOf(cheklist.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchShowsTheFormsWithCheckOrCrossAndATapOpensDownloadMap() throws Exception {
        // Only two forms get a cheklist entry, one true and one false; the third form listed has
        // none, which the recycled-row check below relies on.
        prefs.setShared("data_cheklist", "Bidang Tanah", "true");
        prefs.setShared("data_cheklist", "Patok Batas", "false");
        OfflineMapsList list = Robolectric.buildActivity(OfflineMapsList.class).setup().get();
        View container = list.findViewById(R.id.containerformulir);
        // The form list stays hidden until the switch is turned on; checking it writes
        // mode_offline status "true", changes the label and shows the container.
        assertEquals(View.GONE, container.getVisibility());
        ((Switch) list.findViewById(R.id.switch3)).setChecked(true);
        assertEquals("true", prefs.getShared("mode_offline", "status"));
        assertEquals("Mode Offline Aktif", ((TextView) list.findViewById(R.id.textView9)).getText().toString());
        assertEquals(View.VISIBLE, container.getVisibility());

        ListView listView = list.findViewById(R.id.listview);
        waitFor(() -> listView.getAdapter().getCount() == 3 && prefs.getShared("daftar_list_formulir", "data") != null);
        // ListView creates its row views only on layout, so it is measured and laid out before
        // rows are read.
        listView.measure(0, 0);
        listView.layout(0, 0, 1080, 1920);
        assertEquals("Bidang Tanah", ((TextView) listView.getChildAt(0).findViewById(R.id.judul)).getText().toString());
        assertEquals(R.drawable.ic_check_black_24dp, icon(listView, 0));
        assertEquals(R.drawable.ic_clear_black_24dp, icon(listView, 1));
        // Asking for row 2 with row 0's view as convertView checks that the adapter clears the
        // icon for a form with no cheklist entry instead of keeping the reused check mark.
        View recycled = listView.getAdapter().getView(2, listView.getAdapter().getView(0, null, listView), listView);
        assertNull(((ImageView) recycled.findViewById(R.id.cheklist)).getDrawable());
        listView.getChildAt(0).findViewById(R.id.container).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(DownloadMap.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("id"));
        assertEquals("Bidang Tanah", started.getStringExtra("title"));

        // Offline, a fresh list must restore the switch from mode_offline and the three forms from
        // the daftar_list_formulir cache; unchecking then writes "false" and hides the forms
        // again.
        setOnline(false);
        OfflineMapsList offline = Robolectric.buildActivity(OfflineMapsList.class).setup().get();
        assertTrue(((Switch) offline.findViewById(R.id.switch3)).isChecked());
        assertEquals(3, ((ListView) offline.findViewById(R.id.listview)).getAdapter().getCount());
        ((Switch) offline.findViewById(R.id.switch3)).setChecked(false);
        assertEquals("false", prefs.getShared("mode_offline", "status"));
        assertEquals("Mode Offline Non-Aktif", ((TextView) offline.findViewById(R.id.textView9)).getText().toString());
        assertEquals(View.GONE, offline.findViewById(R.id.containerformulir).getVisibility());
    }

    @Test
    public void downloadKeepsTheVisibleAreaStartsOfflineFromItAndHapusDeletesIt() throws Exception {
        DownloadMap downloadMap = openForm();
        // DownloadMap keeps its MapboxMap in a private field, read by reflection to check the
        // style and camera.
        MapboxMap map = ReflectionHelpers.getField(downloadMap, "map");
        String style = server.baseUrl() + "style/1.json";
        assertEquals(style, map.getStyleUrl());
        // Opening the form must already have stored its style URL, vector type and metadata under
        // the form title.
        assertEquals(style, prefs.getShared("peta_offline", "Bidang Tanah"));
        assertEquals("Polygon", prefs.getShared("type_data_vector", "Bidang Tanah"));
        assertTrue(prefs.getShared("Bidang Tanah_metadata", "metadata").contains("nama_pemilik"));
        // The camera must have been fitted so that the whole box asserted below is visible; these
        // bounds are later compared with the saved region.
        LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
        assertTrue(visible.getLonWest() <= 106.799 && visible.getLonEast() >= 106.8025
                && visible.getLatSouth() <= -6.2012 && visible.getLatNorth() >= -6.1995);

        downloadMap.findViewById(R.id.button9).performClick();
        // Runs the work the click posted to the main looper so the download container is shown
        // before it is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, downloadMap.findViewById(R.id.containerdownload).getVisibility());
        waitFor(downloadMap::isFinishing);
        assertEquals(downloadMap.getString(R.string.simple_offline_end_progress_success), ShadowToast.getTextOfLatestToast());
        assertEquals("true", prefs.getShared("data_cheklist", "Bidang Tanah"));
        String persen = ((TextView) downloadMap.findViewById(R.id.textView21)).getText().toString();
        // The progress label must hold one or two digits with no leading zero and a % sign, so 1%
        // to 99%.
        assertTrue(persen, persen.matches("[1-9][0-9]?%"));
        OfflineRegion[] regions = regions();
        // The new region is taken to be the last one listed; its definition must carry the form's
        // style and the visible bounds to within 1e-9 degrees.
        OfflineTilePyramidRegionDefinition definition = (OfflineTilePyramidRegionDefinition) regions[regions.length - 1].getDefinition();
        assertEquals(style, definition.getStyleURL());
        assertEquals(visible.getLonWest(), definition.getBounds().getLonWest(), 1e-9);
        assertEquals(visible.getLatNorth(), definition.getBounds().getLatNorth(), 1e-9);

        // With the server stopped and the network off, the reopened form is expected to still load
        // the style URL and the bidang-fill layer.
        server.stop();
        setOnline(false);
        DownloadMap offline = Robolectric.buildActivity(DownloadMap.class,
                new Intent(app(), DownloadMap.class).putExtra("id", "1").putExtra("title", "Bidang Tanah")).setup().get();
        waitFor(() -> ReflectionHelpers.<MapboxMap>getField(offline, "map").getLayer("bidang-fill") != null);
        assertEquals(style, ReflectionHelpers.<MapboxMap>getField(offline, "map").getStyleUrl());

        server = startServer();
        setOnline(true);
        DownloadMap again = openForm();
        // button10 deletes the form's region: the cheklist entry turns "false" and the count drops
        // by one against the list taken after the download.
        again.findViewById(R.id.button10).performClick();
        waitFor(() -> "false".equals(prefs.getShared("data_cheklist", "Bidang Tanah")));
        assertEquals("Berhasil menghapus", ShadowToast.getTextOfLatestToast());
        assertEquals(regions.length - 1, regions().length);
    }

    @Test
    public void backDuringADownloadAsksAndYaDeletesTheRegion() throws Exception {
        // Counted before opening so the checks below compare against whatever regions already
        // exist.
        int before = regions().length;
        DownloadMap downloadMap = openForm();
        // The survey server answers one request at a time: holding it keeps the download waiting for its style.
        synchronized (server) {
            downloadMap.findViewById(R.id.button9).performClick();
            shadowOf(getMainLooper()).idle();
            // The region is created as soon as the download starts, before any tiles arrive, so it
            // already adds one.
            assertEquals(before + 1, regions().length);

            downloadMap.onBackPressed();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Apakah anda ingin membatalkan download peta ? ", shadowOf(dialog).getMessage().toString());
            // Pressing the positive button must delete the half-downloaded region and finish the
            // activity.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(downloadMap::isFinishing);
            assertEquals(before, regions().length);
        }
        // Once the server is released, settle lets any late download callbacks run; they must not
        // mark the form as downloaded.
        settle();
        assertFalse("true".equals(prefs.getShared("data_cheklist", "Bidang Tanah")));
    }

    @Test
    public void aTileDatabaseMissingFromTheAssetsIsReportedAndLeavesNoFile() throws Exception {
        // getDBFromAsset must throw FileNotFoundException when the asset is absent and leave
        // nothing at the path built from the files directory and the asset name.
        assertThrows(FileNotFoundException.class, () -> MbtilesSourceKt.getDBFromAsset(app(), "peta.mbtiles"));
        assertFalse(new File(app().getFilesDir().getPath() + "peta.mbtiles").exists());
    }
}
