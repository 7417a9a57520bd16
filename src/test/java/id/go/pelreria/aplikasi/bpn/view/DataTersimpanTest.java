/*
 * Tests the saved data of form "Bidang Tanah" (form id 1) against the survey server of
 * Jobs.WithServer, with user 7 logged in. MenuDataTersimpan opens DataTersimpanv2. Its "Tersimpan"
 * tab lists rows of the datageojson_offline table and opens DetailTersimpan, which fetches the
 * fields from the server. Its "Belum Terkirim" tab lists unsent entries from DatabaseHelper, sends
 * them to the server in a batch, and opens DetailDataTersimpan to show or delete one. Helpers
 * write unsent rows as the property editors save them, lay out the activity so its fragments
 * exist, and read features back from the server to check what was sent.
 */
package id.go.pelreria.aplikasi.bpn.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import id.dralanor.preferences.geovectoreditorlibrary.database.DatabaseApp;
import id.dralanor.preferences.geovectoreditorlibrary.database.DatabaseHelper;
import id.go.pelreria.aplikasi.bpn.Jobs;
import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.fragment_main.Fragment_belumterkirim;
import id.go.pelreria.aplikasi.bpn.fragment_main.Fragment_datatersimpan;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;

import static android.os.Looper.getMainLooper;
import static id.go.pelreria.aplikasi.bpn.Jobs.app;
import static id.go.pelreria.aplikasi.bpn.Jobs.serverGet;
import static id.go.pelreria.aplikasi.bpn.Jobs.setOnline;
import static id.go.pelreria.aplikasi.bpn.Jobs.settle;
import static id.go.pelreria.aplikasi.bpn.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataTersimpanTest extends Jobs.WithServer {

    /**
     * The form title, used both as the "formulir" column value and as the key of the form's
     * preferences.
     */
    static final String BIDANG = "Bidang Tanah";
    /**
     * A closed ring of four [lng, lat] positions, whose last position repeats the first, giving
     * three distinct vertices.
     */
    private static final String PERSEGI = "{\"type\":\"Polygon\",\"coordinates\":[[[106.8,-6.2],[106.8006,-6.2],[106.8006,-6.2005],[106.8,-6.2]]]}";
    /**
     * Three field definitions. "title" is the property key and "title_alias" the label shown. Only
     * nama_pemilik is not_null, luas has jenis integer, and foto_bidang is an image field.
     */
    private static final String METADATA = "[{\"id\":\"m13\",\"title\":\"nama_pemilik\",\"title_alias\":\"Nama Pemilik\",\"bentuk\":\"text\","
            + "\"not_null\":true,\"jenis\":\"character varying\"},{\"id\":\"m14\",\"title\":\"luas\",\"title_alias\":\"Luas (m2)\","
            + "\"bentuk\":\"text\",\"not_null\":false,\"jenis\":\"integer\"},{\"id\":\"m19\",\"title\":\"foto_bidang\","
            + "\"title_alias\":\"Foto Bidang\",\"bentuk\":\"image\",\"not_null\":false,\"jenis\":\"character varying\"}]";

    /** An unsent entry of form "Bidang Tanah" as the property editors save it: dataid "0" is a new ("baru") feature. */
    static File simpanBelumTerkirim(String dataid, String pemilik, boolean foto) throws Exception {
        // A new entry gets nama "Polygon baru", an empty id in its properties and status "baru".
        // Any other dataid is used as nama and id, with status "lama".
        boolean baru = dataid.equals("0");
        // The photo lives in the app-private folder_foto as foto_<dataid>.jpg, and its path goes
        // into the foto column. The send tests check that this file is deleted afterwards.
        File file = new File(app().getDir("folder_foto", Context.MODE_PRIVATE), "foto_" + dataid + ".jpg");
        if (foto) {
            // An 8 by 8 black JPEG is enough to give a readable image file.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        }
        ContentValues cv = new ContentValues();
        cv.put("nama", baru ? "Polygon baru" : dataid);
        // luas is written as the string "400", even though the metadata gives it jenis integer.
        cv.put("geojson", "{\"type\":\"Feature\",\"geometry\":" + PERSEGI + ",\"properties\":{\"id\":\"" + (baru ? "" : dataid)
                + "\",\"nama_pemilik\":\"" + pemilik + "\",\"luas\":\"400\"}}");
        cv.put("formulir", BIDANG);
        cv.put("formulirid", "1");
        cv.put("dataid", dataid);
        cv.put("catatan", "dicek " + pemilik);
        cv.put("metadata", METADATA);
        cv.put("geojson_awal", "{}");
        cv.put("type_vector", "Polygon");
        cv.put("status_vector", baru ? "baru" : "lama");
        // The foto column maps a field title to a file path, for example {"foto_bidang":"<path>"},
        // or is "{}" when there is no photo.
        cv.put("foto", foto ? new JSONObject().put("foto_bidang", file.getPath()).toString() : "{}");
        cv.put("tanggal", "2024-03-14 10:00:00");
        // Later tests change these rows through table datageojson, so addData is where unsent
        // entries are stored.
        new DatabaseHelper(app()).addData(cv);
        return file;
    }

    /** DataTersimpanv2 as MenuDataTersimpan opens it for "Bidang Tanah", laid out so its tabs exist. */
    static DataTersimpanv2 buka() {
        // The extras id "1" and title "Bidang Tanah" are the ones the first test asserts
        // MenuDataTersimpan sends.
        Intent intent = new Intent(app(), DataTersimpanv2.class).putExtra("id", "1").putExtra("title", BIDANG);
        return tampil(Robolectric.buildActivity(DataTersimpanv2.class, intent).setup().get());
    }

    static <T extends Activity> T tampil(T activity) {
        View decor = activity.getWindow().getDecorView();
        // Exact 1080 by 1920 specs give the window a fixed phone-sized frame.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // Idling after layout runs the work the views posted while being measured and laid out.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static ListView tab(DataTersimpanv2 activity, Class<? extends Fragment> kind) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) {
                // Returns the first fragment of the given class. It relies on that fragment
                // already having a view, which is why buka lays the activity out first.
                return fragment.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no tab " + kind.getSimpleName());
    }

    private static View baris(ListView list, int posisi) {
        // Builds the row view anew from the adapter with no view to reuse. A click on it fires
        // whatever listener the adapter set on the row.
        return list.getAdapter().getView(posisi, null, list);
    }

    private static String teks(ViewGroup group) {
        // Joins the text of the direct TextView children (EditText included), each followed by
        // '|'. For example, a label and a value give "Nama Pemilik|value|". Nested layouts add
        // nothing.
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                all.append(((TextView) group.getChildAt(i)).getText()).append('|');
            }
        }
        return all.toString();
    }

    private static MapboxMap peta(Activity activity) {
        // A one-element array lets the callback store the map. Idling the main looper delivers the
        // callback, and null is returned if it never came.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        shadowOf(getMainLooper()).idle();
        return map[0];
    }

    static JSONObject fiturServer(String dataId) throws Exception {
        // Reads one feature's properties from the server's read-detail answer for user 7 and form
        // 1.
        return new JSONObject(serverGet("mobile-survey/api/read-detail?userId=7&formulirId=1&dataId=" + dataId))
                .getJSONObject("geojson").getJSONObject("properties");
    }

    @Test
    public void menuOpensTheFormsTabsAndAKeptFeatureShowsOnItsMapWithItsFields() throws Exception {
        SharedPreferences prefs = new SharedPreferences(app());
        prefs.setShared("daftar_list_formulir", "data", "[{\"id\":\"1\",\"name\":\"Bidang Tanah\","
                + "\"create_date\":\"2024-01-15 08:30:00.0\",\"geometry_type\":\"Polygon\"}]");
        // What LihatData keeps when it shows the first detail on the form's editable layer.
        prefs.setShared("data_formulir", BIDANG, serverGet("mobile-survey/api/formulir?userId=7&dataId=1"));
        // Corner pairs [lng, lat], from the south-west corner to the north-east corner.
        prefs.setShared("data_bbox", BIDANG, "[[106.799,-6.2012],[106.8025,-6.1995]]");
        prefs.setShared("type_data_vector", BIDANG, "Polygon");
        prefs.setShared("formulirid_" + BIDANG, "id", "1");
        prefs.setShared("namalayerid_offline", "namalayerid_offline", "11");
        prefs.setShared("namasubformulir", "namasubformulir", "Bidang");
        ContentValues kept = new ContentValues();
        kept.put("nama", "101");
        kept.put("geojson", "{\"type\":\"Feature\",\"geometry\":" + PERSEGI + ",\"properties\":{\"id\":101}}");
        kept.put("formulir", BIDANG);
        // Inserts the kept feature straight into datageojson_offline, with only nama, geojson and
        // formulir set.
        new DatabaseApp(app()).getWritableDatabase().insert("datageojson_offline", null, kept);

        MenuDataTersimpan menu = Robolectric.buildActivity(MenuDataTersimpan.class).setup().get();
        RecyclerView forms = menu.findViewById(R.id.recycler_view);
        // MeasureSpec 0 is UNSPECIFIED. The layout call that follows creates the first child so it
        // can be clicked.
        forms.measure(0, 0);
        forms.layout(0, 0, 1080, 1920);
        forms.getChildAt(0).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(DataTersimpanv2.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("id"));
        assertEquals(BIDANG, started.getStringExtra("title"));

        DataTersimpanv2 tersimpan = tampil(Robolectric.buildActivity(DataTersimpanv2.class, started).setup().get());
        TabLayout tabs = tersimpan.findViewById(R.id.tabs);
        assertEquals("Tersimpan", tabs.getTabAt(0).getText().toString());
        assertEquals("Belum Terkirim", tabs.getTabAt(1).getText().toString());
        ListView keptList = tab(tersimpan, Fragment_datatersimpan.class);
        // Exactly the one row inserted above must be listed.
        assertEquals(1, keptList.getAdapter().getCount());
        baris(keptList, 0).performClick();
        Intent detailIntent = shadowOf(tersimpan).getNextStartedActivity();
        assertEquals(DetailTersimpan.class.getName(), detailIntent.getComponent().getClassName());

        DetailTersimpan detail = Robolectric.buildActivity(DetailTersimpan.class, detailIntent).setup().get();
        MapboxMap map = peta(detail);
        LinearLayout fields = detail.findViewById(R.id.linerdetail);
        // The fields arrive from the server asynchronously, so the test waits until the owner's
        // name shows before reading them.
        waitFor(() -> teks(fields).contains("Budi Santoso"));
        // The detail map must draw its fill layer from the source "urban-areas".
        assertEquals("urban-areas", map.getLayer("urban-areas-fill").getSourceId());
        // Labels come from title_alias, and each is followed by its value. Luas reads 360 from the
        // server, not anything stored on the phone.
        assertTrue(teks(fields).startsWith("Nama Pemilik|Budi Santoso|Luas (m2)|360|"));
        assertFalse(teks(fields).contains("Geometri"));
    }

    @Test
    public void aKeptFeatureWhoseFieldsCannotBeFetchedSaysSo() throws Exception {
        new SharedPreferences(app()).setShared("type_data_vector", BIDANG, "Polygon");
        new SharedPreferences(app()).setShared("data_bbox", BIDANG, "[[106.799,-6.2012],[106.8025,-6.1995]]");
        ContentValues kept = new ContentValues();
        kept.put("nama", "101");
        kept.put("geojson", "{\"type\":\"Feature\",\"geometry\":" + PERSEGI + ",\"properties\":{\"id\":101}}");
        kept.put("formulir", BIDANG);
        long id = new DatabaseApp(app()).getWritableDatabase().insert("datageojson_offline", null, kept);
        // The server is stopped before the detail opens, so the field request has nothing to
        // answer it.
        server.stop();
        // The "id" extra is the row id returned by the insert, passed as a string.
        Intent intent = new Intent(app(), DetailTersimpan.class).putExtra("id", String.valueOf(id)).putExtra("nama", "101").putExtra("formulir", BIDANG);
        DetailTersimpan detail = Robolectric.buildActivity(DetailTersimpan.class, intent).setup().get();
        peta(detail);
        waitFor(() -> "Gagal Mengambil data".equals(ShadowToast.getTextOfLatestToast()));
        // Once the request fails, the latest dialog (the loading one) must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unsentTabSendsEntriesOneByOneUntilTheServerRefusesOne() throws Exception {
        // Four entries are sent in the order they were saved: 101 with a photo, a new one, 999 and
        // 102.
        File foto = simpanBelumTerkirim("101", "Budi Santoso Jr", true);
        simpanBelumTerkirim("0", "Ani Wijaya", false);
        simpanBelumTerkirim("999", "Tidak Ada", false);
        simpanBelumTerkirim("102", "Siti Aminah Baru", false);
        DataTersimpanv2 tersimpan = buka();
        ListView unsent = tab(tersimpan, Fragment_belumterkirim.class);
        assertEquals(4, unsent.getAdapter().getCount());
        View kirim = ((View) unsent.getParent()).findViewById(R.id.btn_kirimbelumterkirim);

        // While offline, the send only shows a toast, and all four rows stay in the database even
        // after settle.
        setOnline(false);
        kirim.performClick();
        assertEquals("Internet tidak tersambung", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(4, new DatabaseHelper(app()).dataTersimpans(BIDANG).size());

        setOnline(true);
        kirim.performClick();
        // The batch is over when the progress dialog closes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The first two entries were sent and removed. 999 was refused, which ends the batch, so
        // 999 and 102 remain in that order.
        assertEquals(2, unsent.getAdapter().getCount());
        assertEquals("999", new DatabaseHelper(app()).dataTersimpans(BIDANG).get(0).getNama());
        assertEquals("102", new DatabaseHelper(app()).dataTersimpans(BIDANG).get(1).getNama());
        // The photo file of a sent entry is deleted.
        assertFalse(foto.exists());
        JSONObject budi = fiturServer("101");
        assertEquals("Budi Santoso Jr", budi.getString("nama_pemilik"));
        // The server stores the uploaded photo under a name that starts with the data id and the
        // field title.
        assertTrue(budi.getString("foto_bidang").startsWith("101_foto_bidang_"));
        // The new entry is read back under the data id 602 that the server holds for it.
        assertEquals("Ani Wijaya", fiturServer("602").getString("nama_pemilik"));
        // The server still has 102's earlier owner name, which shows that 102 was never sent.
        assertEquals("Siti Aminah", fiturServer("102").getString("nama_pemilik"));
    }

    @Test
    public void anEntryTheServerRefusesEndsTheBatchAndStaysEvenAfterACancel() throws Exception {
        simpanBelumTerkirim("0", "Titik Baru", false);
        ContentValues titik = new ContentValues();
        titik.put("geojson", "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[106.8003,-6.2003]},"
                + "\"properties\":{\"id\":\"\",\"nama_pemilik\":\"Titik Baru\"}}");
        // Turns the only row into a Point with an empty id, inside a Polygon form. The test
        // expects the server to refuse this entry.
        new DatabaseApp(app()).getWritableDatabase().update("datageojson", titik, null, null);
        ListView unsent = tab(buka(), Fragment_belumterkirim.class);
        View kirim = ((View) unsent.getParent()).findViewById(R.id.btn_kirimbelumterkirim);
        kirim.performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A second send is started and its dialog cancelled, and the refused entry must still be
        // listed afterwards.
        kirim.performClick();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(getMainLooper()).idle();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, unsent.getAdapter().getCount());

        // Deletes the refused row by its database id, so the next batch holds only entry 201.
        new DatabaseHelper(app()).DeleteOneData(String.valueOf(new DatabaseHelper(app()).dataTersimpans(BIDANG).get(0).getId()));
        simpanBelumTerkirim("201", "Jalan Desa", false);
        ListView unsent2 = tab(buka(), Fragment_belumterkirim.class);
        ((View) unsent2.getParent()).findViewById(R.id.btn_kirimbelumterkirim).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Entry 201 is refused as well and stays as the only row.
        assertEquals(1, unsent2.getAdapter().getCount());
        assertEquals("201", new DatabaseHelper(app()).dataTersimpans(BIDANG).get(0).getNama());
    }

    @Test
    public void anEntryWithAnEmptyFotoIsSentWithoutPhotos() throws Exception {
        simpanBelumTerkirim("101", "Budi Santoso Jr", false);
        ContentValues tanpaFoto = new ContentValues();
        // An empty foto column, rather than "{}", must still let the entry be sent without photos.
        tanpaFoto.put("foto", "");
        new DatabaseApp(app()).getWritableDatabase().update("datageojson", tanpaFoto, null, null);
        ListView unsent = tab(buka(), Fragment_belumterkirim.class);
        ((View) unsent.getParent()).findViewById(R.id.btn_kirimbelumterkirim).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, unsent.getAdapter().getCount());
        assertEquals("Budi Santoso Jr", fiturServer("101").getString("nama_pemilik"));
    }

    @Test
    public void aTapOpensTheUnsentEntryAndHapusTakesItOffTheList() throws Exception {
        simpanBelumTerkirim("102", "Siti Aminah Baru", false);
        File foto = simpanBelumTerkirim("101", "Budi Santoso Jr", true);
        DataTersimpanv2 tersimpan = buka();
        ListView unsent = tab(tersimpan, Fragment_belumterkirim.class);
        // Row 1 is the second saved entry, 101 with a photo. The intent passes its position as the
        // string "1".
        baris(unsent, 1).performClick();
        Intent detailIntent = shadowOf(tersimpan).getNextStartedActivityForResult().intent;
        assertEquals(DetailDataTersimpan.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals("1", detailIntent.getStringExtra("posisi_data"));

        DetailDataTersimpan detail = Robolectric.buildActivity(DetailDataTersimpan.class, detailIntent).setup().get();
        // The unsent entry is drawn from the source "data_tersimpan" through the layer
        // "data_tersimpan_fill".
        assertEquals("data_tersimpan", peta(detail).getLayer("data_tersimpan_fill").getSourceId());
        // The image field shows only its label, and the note comes last, after "Catatan".
        assertEquals("Nama Pemilik|Budi Santoso Jr|Luas (m2)|400|Foto Bidang|Catatan|dicek Budi Santoso Jr|",
                teks(detail.findViewById(R.id.linerdetail)));
        LinearLayout liner2 = detail.findViewById(R.id.liner2);
        // The last child of liner2 is the delete (hapus) button.
        liner2.getChildAt(liner2.getChildCount() - 1).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertFalse(foto.exists());
        // Deleting removes the row and its photo, leaving only entry 102 in the database.
        assertEquals(1, new DatabaseHelper(app()).dataTersimpans(BIDANG).size());

        // Passing the result back must make the tab reload its list, leaving 102 as the only row.
        shadowOf(tersimpan).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(1, unsent.getAdapter().getCount());
        assertEquals("102", ((TextView) baris(unsent, 0).findViewById(R.id.nama)).getText().toString());
    }
}
