/*
 * Tests LihatData's map editing, driven by simulated touches, together with the two property
 * editors, against the survey server. LibPropertiesEditor edits an existing feature and
 * LibPropertiEditor2 fills in a new one. Each flow opens a form, selects or adds vertices, saves
 * (which starts an editor for request 1111), fills the fields, sends, and hands the result back to
 * LihatData. Sent features are read from the server's style JSON. A feature kept while offline is
 * read from the datageojson table. setUp makes capture intents resolve to a camera activity,
 * clears FileProvider's static root cache, and collects uncaught exceptions in crashes so tests
 * can assert that none occurred.
 */
package id.go.pelreria.aplikasi.bpn.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import id.dralanor.preferences.geovectoreditorlibrary.LibPropertiEditor2;
import id.dralanor.preferences.geovectoreditorlibrary.LibPropertiesEditor;
import id.dralanor.preferences.geovectoreditorlibrary.database.DatabaseApp;
import id.go.pelreria.aplikasi.bpn.Jobs;
import id.go.pelreria.aplikasi.bpn.R;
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

/** Editing a feature and adding one, from LihatData through the property editors. */
@RunWith(RobolectricTestRunner.class)
public class EditFeatureTest extends Jobs.WithServer {

    /** What would end the app on a phone: an exception no code caught, on any thread. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    /**
     * The handler that was in place before the test, put back by tearDown.
     */
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE so that a lookup for a camera finds one.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // FileProvider caches its roots statically; each test has other folders
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from every thread instead of letting them end the run, so assertions
        // on crashes can see them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void tearDown() {
        // Some tests end offline, and this turns the network back on.
        setOnline(true);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** A form's map as a tap in the form list opens it (the list also keeps the title), fitted to the form. */
    private static LihatData open(String id, String title, String typevector) throws Exception {
        // The form title that the form list keeps in preferences when it opens a form.
        new SharedPreferences(app()).setShared("nama_formulir_main", "nama_formulir_main", title);
        Intent intent = new Intent(app(), LihatData.class).putExtra("id", id).putExtra("title", title).putExtra("typevector", typevector);
        LihatData lihatData = Robolectric.buildActivity(LihatData.class, intent).setup().get();
        // Waits until the map has layers and the layer list has a row. Then btn_focus fits the
        // camera to the form, so the screen points that touch computes land on the features.
        waitFor(() -> map(lihatData).getLayers().size() > 0 && ((LinearLayout) lihatData.findViewById(R.id.liner_daftar_layer)).getChildCount() > 0);
        lihatData.findViewById(R.id.btn_focus).performClick();
        return lihatData;
    }

    private static MapboxMap map(Activity activity) {
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        shadowOf(getMainLooper()).idle();
        return map[0];
    }

    /** waitFor for work the app posts with a delay: the clock moves on too. */
    private static void later(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            // Each poll also moves the looper clock on by 50 ms, so work posted with a delay comes
            // due. waitFor's up to 500 polls allow about 25 s of simulated time.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static void touch(Activity activity, int action, double lat, double lng) {
        // Projects the position to screen pixels through the map's current camera, so the touch
        // hits that spot on the map.
        PointF p = map(activity).getProjection().toScreenLocation(new LatLng(lat, lng));
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with meta state 0. The coordinates are
        // relative to the map view.
        activity.findViewById(R.id.mapView).dispatchTouchEvent(MotionEvent.obtain(t, t, action, p.x, p.y, 0));
    }

    private static void tap(Activity activity, double lat, double lng) {
        touch(activity, MotionEvent.ACTION_DOWN, lat, lng);
        touch(activity, MotionEvent.ACTION_UP, lat, lng);
    }

    private static int markers(Activity activity) {
        GeoJsonSource source = map(activity).getSourceAs("kumpulan-marker");
        // No "kumpulan-marker" source means that no markers are shown.
        return source == null ? 0 : source.getFeatureCollection().getFeatures().size();
    }

    /** A tap on feature 101 of the editable layer, until its detail is shown; then btn_edite, until its markers show. */
    private static void editFeature101(LihatData lihatData, int vertices) throws Exception {
        // This position falls inside the square of feature 101.
        tap(lihatData, -6.20025, 106.8003);
        waitFor(() -> lihatData.findViewById(R.id.frame_bottomsheetpanel).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, lihatData.findViewById(R.id.btn_edite).getVisibility());
        lihatData.findViewById(R.id.btn_edite).performClick();
        // Waits for twice as many markers as vertices, for example 8 markers for a four-vertex
        // polygon.
        later(() -> markers(lihatData) == vertices * 2);
    }

    /** btn_add, then a tap for each vertex. */
    private static IntentForResult add(LihatData lihatData, double[]... vertices) throws Exception {
        assertEquals(View.VISIBLE, lihatData.findViewById(R.id.btn_add).getVisibility());
        lihatData.findViewById(R.id.btn_add).performClick();
        for (double[] vertex : vertices) {
            tap(lihatData, vertex[0], vertex[1]);
        }
        // Each vertex is given as {lat, lng}.
        return save(lihatData);
    }

    /** btn_savedata: the editor LihatData starts for request 1111. */
    private static IntentForResult save(LihatData lihatData) throws Exception {
        lihatData.findViewById(R.id.btn_savedata).performClick();
        // Uses later because the editor may be started from work posted with a delay.
        later(() -> shadowOf(lihatData).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(lihatData).getNextStartedActivityForResult();
        assertEquals(1111, started.requestCode);
        return started;
    }

    private static <T extends Activity> T editor(Class<T> type, IntentForResult started) throws Exception {
        T editor = Robolectric.buildActivity(type, started.intent).setup().get();
        // The fields are built asynchronously, so the test waits until the form container has
        // children.
        waitFor(() -> ((LinearLayout) editor.findViewById(R.id.containerLinear)).getChildCount() > 0);
        return editor;
    }

    /** The input under the label a field's title_alias gives. */
    private static View field(Activity editor, String label) {
        LinearLayout form = editor.findViewById(R.id.containerLinear);
        // The loop stops one short of the end so that i + 1 is always a child. Matching the exact
        // class TextView skips EditText and CheckBox, which are also TextViews, so only a label
        // can match.
        for (int i = 0; i < form.getChildCount() - 1; i++) {
            View view = form.getChildAt(i);
            if (view.getClass() == TextView.class && ((TextView) view).getText().toString().equals(label)) {
                return form.getChildAt(i + 1);
            }
        }
        throw new AssertionError("no field " + label);
    }

    private static CheckBox option(Activity editor, String text) {
        LinearLayout form = editor.findViewById(R.id.containerLinear);
        for (int i = 0; i < form.getChildCount(); i++) {
            // Returns the first CheckBox in the form whose text matches.
            if (form.getChildAt(i) instanceof CheckBox && ((CheckBox) form.getChildAt(i)).getText().toString().equals(text)) {
                return (CheckBox) form.getChildAt(i);
            }
        }
        throw new AssertionError("no option " + text);
    }

    private static void pickDate(Activity editor, String label, int year, int month, int day) {
        field(editor, label).performClick();
        shadowOf(getMainLooper()).idle();
        // The date dialog is found through the framework FragmentManager under the tag
        // "datePicker". Its month is zero-based.
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) editor.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        dialog.updateDate(year, month, day);
        // The positive button sends the chosen date to the field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pickTime(Activity editor, String label, int hour, int minute) {
        field(editor, label).performClick();
        shadowOf(getMainLooper()).idle();
        TimePickerDialog dialog = (TimePickerDialog) ((DialogFragment) editor.getFragmentManager().findFragmentByTag("timePicker")).getDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the image field; the camera writes a JPEG to EXTRA_OUTPUT and returns; the editor compresses it. */
    private static void photo(Activity editor, String label) throws Exception {
        ((LinearLayout) field(editor, label)).getChildAt(0).performClick();
        // Child 0 of an image field starts the camera, and child 1 deletes the photo.
        shoot(editor, shadowOf(editor).getNextStartedActivityForResult());
    }

    /** The camera started for capture writes its JPEG and returns to the editor, which compresses it. */
    private static void shoot(Activity editor, IntentForResult capture) throws Exception {
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must come from the app's FileProvider authority.
        assertEquals("id.go.pelreria.aplikasi.bpn.fileprovider", output.getAuthority());
        // Finds the file behind the Uri in the external Pictures folder, by the Uri's last path
        // segment.
        File file = new File(editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertTrue(ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", file));
        // No result data is passed, because the camera writes its image to EXTRA_OUTPUT.
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Done when the camera's file is gone and folder_foto holds exactly one file, the
        // compressed copy.
        waitFor(() -> !file.exists() && editor.getDir("folder_foto", 0).list().length == 1);
    }

    /** The phone ends the editor (say while the camera is open) and makes it anew from its saved state. */
    private static <T extends Activity> T recreate(T editor, IntentForResult started) throws Exception {
        Bundle state = new Bundle();
        // onSaveInstanceState is protected, so it is called through reflection to fill the bundle
        // as the system would.
        ReflectionHelpers.callInstanceMethod(Activity.class, editor, "onSaveInstanceState", ClassParameter.from(Bundle.class, state));
        @SuppressWarnings("unchecked")
        T again = (T) Robolectric.buildActivity(editor.getClass(), started.intent).setup(state).get();
        waitFor(() -> ((LinearLayout) again.findViewById(R.id.containerLinear)).getChildCount() > 0);
        return again;
    }

    /** btnkirim, until the editor finishes with RESULT_OK and the given status. */
    private static void send(Activity editor, String status) throws Exception {
        editor.findViewById(R.id.btnkirim).performClick();
        // Offline, a confirmation AlertDialog appears, and its positive button keeps the feature
        // on the phone.
        if (status.equals("offline")) {
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(status, shadowOf(editor).getResultIntent().getStringExtra("status"));
    }

    /** The editor's result back to LihatData, which leaves editing and clears the shape. */
    private static void handBack(LihatData lihatData, IntentForResult started, Activity editor) throws Exception {
        shadowOf(lihatData).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Editing has ended once no markers, polygons or polylines are left.
        later(() -> markers(lihatData) == 0 && map(lihatData).getPolygons().isEmpty() && map(lihatData).getPolylines().isEmpty());
    }

    /** The form's features as the server now holds them (its style's sources). */
    private static JsonObject feature(String formulirId, String key, String value) throws Exception {
        // Each source in the style holds a GeoJSON feature collection under "data". The search
        // returns the first feature in any source whose property matches as a string, skipping
        // null values.
        JsonObject sources = JsonParser.parseString(serverGet("style/" + formulirId + ".json")).getAsJsonObject().getAsJsonObject("sources");
        for (String source : sources.keySet()) {
            for (JsonElement f : sources.getAsJsonObject(source).getAsJsonObject("data").getAsJsonArray("features")) {
                JsonElement v = f.getAsJsonObject().getAsJsonObject("properties").get(key);
                if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                    return f.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no feature " + key + "=" + value);
    }

    private static String prop(JsonObject feature, String key) {
        // A missing key makes get return null, so the call fails with a NullPointerException.
        return feature.getAsJsonObject("properties").get(key).getAsString();
    }

    /** The rows kept on the phone: nama, status_vector, type_vector, geojson, formulir, foto. */
    private static String[] saved() {
        // Asserts that exactly one row exists, so callers must have kept exactly one feature.
        Cursor cursor = new DatabaseApp(app()).getReadableDatabase()
                .rawQuery("select nama, status_vector, type_vector, geojson, formulir, foto from datageojson", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String[] row = {cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5)};
        cursor.close();
        return row;
    }

    @Test
    public void editsAFeaturesVerticesAndFieldsAndSendsItOrKeepsItOffline() throws Exception {
        LihatData lihatData = open("1", "Bidang Tanah", "Polygon");
        editFeature101(lihatData, 4);
        // drag the first vertex away, then tap a fifth one
        touch(lihatData, MotionEvent.ACTION_DOWN, -6.2000, 106.8000);
        // Two move events carry the vertex to -6.1998, 106.7998 before it is released there.
        touch(lihatData, MotionEvent.ACTION_MOVE, -6.1999, 106.7999);
        touch(lihatData, MotionEvent.ACTION_MOVE, -6.1998, 106.7998);
        touch(lihatData, MotionEvent.ACTION_UP, -6.1998, 106.7998);
        // A tap away from the markers adds a fifth vertex.
        tap(lihatData, -6.2008, 106.8003);
        // Waits for the ten markers that five vertices give before saving.
        later(() -> markers(lihatData) == 5 + 4 + 1);
        IntentForResult started = save(lihatData);

        LibPropertiesEditor editor = editor(LibPropertiesEditor.class, started);
        EditText nama = (EditText) field(editor, "Nama Pemilik");
        // The editor opens with the feature's current values, including its checked option.
        assertEquals("Budi Santoso", nama.getText().toString());
        assertTrue(option(editor, "Permukiman").isChecked());
        // A single space counts as empty for the required field. The send is refused with a toast,
        // the editor stays open, and the server keeps luas 360.
        nama.setText(" ");
        editor.findViewById(R.id.btnkirim).performClick();
        settle();
        assertEquals("belum diisi Nama Pemilik", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals("360", prop(feature("1", "nama_pemilik", "Budi Santoso"), "luas"));

        nama.setText("Budi Raharjo");
        ((EditText) field(editor, "Luas (m2)")).setText("375");
        // Month index 4 comes back one higher in the sent value, because DatePicker months start
        // at 0.
        pickDate(editor, "Tanggal Survei", 2024, 4, 21);
        pickTime(editor, "Jam Survei", 10, 45);
        ((Spinner) field(editor, "Status Tanah")).setSelection(3);
        // Checking Kebun adds it after Permukiman. Options are joined in order, each followed by a
        // comma.
        option(editor, "Kebun").performClick();
        photo(editor, "Foto Bidang");
        ((EditText) editor.findViewById(R.id.catatan)).setText("patok digeser");
        send(editor, "online");
        JsonObject sent = feature("1", "nama_pemilik", "Budi Raharjo");
        assertEquals("101", prop(sent, "id"));
        // Worked example: "375", the date with its month one higher, "10:45", spinner index 3
        // giving "Hak Pakai", and "Permukiman,Kebun,".
        assertEquals("375 2024-5-21 10:45 Hak Pakai Permukiman,Kebun,", prop(sent, "luas") + " " + prop(sent, "tanggal_survei")
                + " " + prop(sent, "jam_survei") + " " + prop(sent, "status_tanah") + " " + prop(sent, "penggunaan"));
        // The server must hold the uploaded photo under uploads/entity with the name the feature
        // records.
        assertTrue(prop(sent, "foto_bidang").endsWith(".jpg") && !serverGet("uploads/entity/" + prop(sent, "foto_bidang")).isEmpty());
        JsonArray ring = sent.getAsJsonObject("geometry").getAsJsonArray("coordinates").get(0).getAsJsonArray();
        // Five vertices plus the closing repeat make six positions.
        assertEquals(6, ring.size());
        assertEquals(ring.get(0), ring.get(5));
        // Positions are [lng, lat], so index 1 is the latitude. The dragged vertex comes first,
        // and the tapped one is fifth.
        assertEquals(-6.1998, ring.get(0).getAsJsonArray().get(1).getAsDouble(), 1e-6);
        assertEquals(-6.2008, ring.get(4).getAsJsonArray().get(1).getAsDouble(), 1e-6);
        handBack(lihatData, started, editor);

        // the same feature again, sent with no network: "ya" keeps it on the phone
        editFeature101(lihatData, 5);
        started = save(lihatData);
        // a stored form whose layers no longer bear this name opens with no fields
        Intent renamed = new Intent(started.intent).putExtra("namaformulir", "Bidang Lama");
        LibPropertiesEditor stale = Robolectric.buildActivity(LibPropertiesEditor.class, renamed).setup().get();
        settle();
        // The stale form name gives an empty form, and the crashes check shows no exception was
        // thrown on any thread.
        assertEquals(0, ((LinearLayout) stale.findViewById(R.id.containerLinear)).getChildCount());
        assertEquals("[]", crashes.toString());
        editor = editor(LibPropertiesEditor.class, started);
        // Kebun, sent checked in the first round, is read back as checked.
        assertTrue(option(editor, "Kebun").isChecked());
        ((LinearLayout) field(editor, "Foto Bidang")).getChildAt(0).performClick();
        // The camera is started and the editor is recreated before the camera returns. shoot then
        // delivers the picture to the new instance.
        IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        editor = recreate(editor, started);
        shoot(editor, capture);
        ((EditText) field(editor, "Luas (m2)")).setText("380");
        // Unchecking Permukiman leaves "Kebun,".
        option(editor, "Permukiman").performClick();
        setOnline(false);
        send(editor, "offline");
        String[] row = saved();
        // nama is expected as "101.0", with status "lama", type Polygon and the form title.
        assertEquals("101.0 lama Polygon Bidang Tanah", row[0] + " " + row[1] + " " + row[2] + " " + row[4]);
        JsonObject kept = JsonParser.parseString(row[3]).getAsJsonObject();
        assertEquals("380 Kebun,", prop(kept, "luas") + " " + prop(kept, "penggunaan"));
        // The foto column holds exactly one key, foto_bidang.
        assertEquals("[foto_bidang]", JsonParser.parseString(row[5]).getAsJsonObject().keySet().toString());
        handBack(lihatData, started, editor);
    }

    @Test
    public void editMarkersTapsAndDragsRedrawTheShapeOnTheMap() throws Exception {
        LihatData bidang = open("1", "Bidang Tanah", "Polygon");
        editFeature101(bidang, 4);
        // Four vertices draw one polygon of four points, and a tap outside adds a fifth point.
        assertEquals(4, map(bidang).getPolygons().get(0).getPoints().size());
        tap(bidang, -6.2008, 106.8003);
        later(() -> markers(bidang) == 5 * 2);
        assertEquals(5, map(bidang).getPolygons().get(0).getPoints().size());
        touch(bidang, MotionEvent.ACTION_DOWN, -6.2000, 106.8000);
        touch(bidang, MotionEvent.ACTION_MOVE, -6.1998, 106.7998);
        touch(bidang, MotionEvent.ACTION_UP, -6.1998, 106.7998);
        // The first point must follow the drag to latitude -6.1998, within 1e-6.
        later(() -> Math.abs(map(bidang).getPolygons().get(0).getPoints().get(0).getLatitude() + 6.1998) < 1e-6);

        LihatData line = open("3", "Saluran Air", "Linestring");
        line.findViewById(R.id.btn_add).performClick();
        tap(line, -6.2016, 106.7995);
        tap(line, -6.2018, 106.8012);
        // Two taps on a Linestring form give three markers and one polyline of two points.
        later(() -> markers(line) == 3 && map(line).getPolylines().size() == 1);
        assertEquals(2, map(line).getPolylines().get(0).getPoints().size());
    }

    @Test
    public void addsAPolygonALineAndAPointAndSendsThemOrKeepsThemOffline() throws Exception {
        LihatData lihatData = open("1", "Bidang Tanah", "Polygon");
        // Three taps make a triangle, which is sent as a ring of four positions including the
        // closing repeat.
        IntentForResult started = add(lihatData, new double[]{-6.1999, 106.8019}, new double[]{-6.1999, 106.8024}, new double[]{-6.2004, 106.8024});
        LibPropertiEditor2 editor = editor(LibPropertiEditor2.class, started);
        ((EditText) field(editor, "Nama Pemilik")).setText("Bidang Baru");
        pickDate(editor, "Tanggal Survei", 2024, 5, 2);
        ((Spinner) field(editor, "Status Tanah")).setSelection(1);
        // Sawah is checked, and Kebun is checked and then unchecked, leaving "Sawah,".
        option(editor, "Sawah").performClick();
        option(editor, "Kebun").performClick();
        option(editor, "Kebun").performClick();
        photo(editor, "Foto Bidang");
        send(editor, "online");
        JsonObject added = feature("1", "nama_pemilik", "Bidang Baru");
        assertEquals("2024-6-2 Hak Milik Sawah,", prop(added, "tanggal_survei") + " " + prop(added, "status_tanah") + " " + prop(added, "penggunaan"));
        // The new feature gets an id above 102 from the server.
        assertTrue(prop(added, "foto_bidang").endsWith(".jpg") && Long.parseLong(prop(added, "id")) > 102);
        JsonArray ring = added.getAsJsonObject("geometry").getAsJsonArray("coordinates").get(0).getAsJsonArray();
        assertEquals(4, ring.size());
        assertEquals(ring.get(0), ring.get(3));
        // Position 1 is the second tap, so its longitude is 106.8024.
        assertEquals(106.8024, ring.get(1).getAsJsonArray().get(0).getAsDouble(), 1e-6);
        handBack(lihatData, started, editor);

        lihatData = open("3", "Saluran Air", "Linestring");
        started = add(lihatData, new double[]{-6.2016, 106.7995}, new double[]{-6.2018, 106.8012});
        editor = editor(LibPropertiEditor2.class, started);
        ((EditText) field(editor, "Nama Saluran")).setText("Saluran Baru");
        pickTime(editor, "Jam Periksa", 7, 30);
        send(editor, "online");
        added = feature("3", "nama_saluran", "Saluran Baru");
        // The time is sent without zero-padding the hour: 7 and 30 give "7:30".
        assertEquals("7:30", prop(added, "jam_periksa"));
        assertEquals("LineString", added.getAsJsonObject("geometry").get("type").getAsString());
        // A LineString's coordinates are its two tapped positions.
        assertEquals(2, added.getAsJsonObject("geometry").getAsJsonArray("coordinates").size());
        handBack(lihatData, started, editor);

        // a Point takes the last tap; with no network "ya" keeps it on the phone
        lihatData = open("2", "Patok Batas", "Point");
        // With two taps on a Point form, only the second, -6.2001, 106.8016, is kept.
        started = add(lihatData, new double[]{-6.2000, 106.8008}, new double[]{-6.2001, 106.8016});
        editor = editor(LibPropertiEditor2.class, started);
        ((EditText) field(editor, "Kode Patok")).setText("PT-003");
        // a deleted photo no longer fills its required field; delete on a field with none does nothing
        photo(editor, "Foto Lokasi");
        ((LinearLayout) field(editor, "Foto Patok")).getChildAt(1).performClick();
        ((LinearLayout) field(editor, "Foto Lokasi")).getChildAt(1).performClick();
        editor.findViewById(R.id.btnkirim).performClick();
        settle();
        // After the delete, the required Foto Lokasi field counts as empty again, and sending is
        // refused.
        assertEquals("belum diisi Foto Lokasi", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", crashes.toString());
        photo(editor, "Foto Lokasi");
        setOnline(false);
        send(editor, "offline");
        String[] row = saved();
        // A new point is kept with nama "Point baru" and status "baru".
        assertEquals("Point baru baru Point Patok Batas", row[0] + " " + row[1] + " " + row[2] + " " + row[4]);
        assertEquals("[foto_lokasi]", JsonParser.parseString(row[5]).getAsJsonObject().keySet().toString());
        JsonObject kept = JsonParser.parseString(row[3]).getAsJsonObject();
        assertEquals("PT-003", prop(kept, "kode_patok"));
        JsonArray point = kept.getAsJsonObject("geometry").getAsJsonArray("coordinates");
        // Point coordinates are [lng, lat].
        assertEquals(106.8016, point.get(0).getAsDouble(), 1e-6);
        assertEquals(-6.2001, point.get(1).getAsDouble(), 1e-6);
        handBack(lihatData, started, editor);
    }
}
