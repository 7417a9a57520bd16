package id.dralanor.preferences.geovectoreditorlibrary.database;

import android.content.ContentValues;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import id.dralanor.preferences.geovectoreditorlibrary.model_lib.DetailDataTersimpanModel;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.ModelDataTersimpan;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.ModelReadDataSpatialite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private static ContentValues entry(String nama, String formulir, String status) {
        ContentValues cv = new ContentValues();
        cv.put("nama", nama);
        cv.put("geojson", "{\"id\":\"" + nama + "\"}");
        cv.put("formulir", formulir);
        cv.put("formulirid", "1");
        cv.put("dataid", nama);
        cv.put("catatan", "catatan " + nama);
        cv.put("metadata", "[]");
        cv.put("geojson_awal", "{}");
        cv.put("type_vector", "Polygon");
        cv.put("status_vector", status);
        cv.put("foto", "{}");
        cv.put("tanggal", "2024-03-12 09:30:00");
        return cv;
    }

    private static ContentValues offline(String formulir, String layer, String dataid, String layerid, String geojson) {
        ContentValues cv = new ContentValues();
        cv.put("geojson", geojson);
        cv.put("formulir", formulir);
        cv.put("layer", layer);
        cv.put("dataid", dataid);
        cv.put("layerid", layerid);
        cv.put("type_vector", "Polygon");
        return cv;
    }

    private static String geojson(ModelReadDataSpatialite model) {
        return ReflectionHelpers.getField(model, "datageojson");
    }

    @Test
    public void queriesMatchTheirColumnsAndDeletesRemoveOnlyTheirRows() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper db = new DatabaseHelper(context);

        // datageojson: unsent entries listed per formulir, read whole by id, deleted by id.
        db.addData(entry("101", "Bidang Tanah", "lama"));
        db.addData(entry("Polygon baru", "Bidang Tanah", "baru"));
        db.addData(entry("301", "Patok Batas", "lama"));
        ContentValues incomplete = entry("102", "Bidang Tanah", "lama");
        incomplete.remove("catatan");
        db.addData(incomplete);
        List<ModelDataTersimpan> bidang = db.dataTersimpans("Bidang Tanah");
        assertEquals(2, bidang.size());
        assertEquals("101", bidang.get(0).getNama());
        assertEquals("Bidang Tanah", bidang.get(0).getNamaFormulir());
        assertEquals("101", db.getOneData("Bidang Tanah").getNama());
        assertNull(db.getOneData("Saluran Air").getNama());
        assertEquals(2, db.ReadDataSpatialite(context, "Bidang Tanah").size());
        assertEquals("{\"id\":\"101\"}", geojson(db.ReadDataSpatialite(context, "Bidang Tanah").get(0)));

        DetailDataTersimpanModel baru = db.readOneData(String.valueOf(bidang.get(1).getId()));
        assertEquals("Polygon baru", baru.getNama());
        assertEquals("{\"id\":\"Polygon baru\"}", baru.getGeojson());
        assertEquals("1", baru.getFormulirid());
        assertEquals("Polygon baru", baru.getDataid());
        assertEquals("catatan Polygon baru", baru.getCatatan());
        assertEquals("[]", baru.getMetadata());
        assertEquals("{}", baru.getGeojsonAwal());
        assertEquals("Polygon", baru.getType_vector());
        assertEquals("baru", baru.getStatus_vector());
        assertEquals("{}", baru.getFoto());
        assertEquals("2024-03-12 09:30:00", baru.getTanggal());

        db.DeleteOneData(String.valueOf(bidang.get(0).getId()));
        assertEquals("Polygon baru", db.dataTersimpans("Bidang Tanah").get(0).getNama());
        assertEquals(1, db.dataTersimpans("Bidang Tanah").size());
        assertEquals(1, db.dataTersimpans("Patok Batas").size());

        // offlinedata: addressed by the formulir, layer and dataid triple.
        db.addDataoffline(offline("1", "Bidang", "101", "11", "a"));
        db.addDataoffline(offline("1", "Bidang", "102", "11", "b"));
        db.addDataoffline(offline("2", "Bidang", "101", "21", "c"));
        assertTrue(db.checkIdDataoffline("101", "Bidang", "1"));
        assertFalse(db.checkIdDataoffline("101", "Jalan", "1"));
        assertFalse(db.checkIdDataoffline("103", "Bidang", "1"));
        assertFalse(db.checkIdDataoffline("101", "Bidang", "3"));
        ContentValues changed = new ContentValues();
        changed.put("geojson", "a2");
        db.updateOflineData("101", "Bidang", "1", changed);
        assertEquals("a2", geojson(db.ReadOneOfflineData("101", "Bidang", "1")));
        assertEquals("c", geojson(db.ReadOneOfflineData("101", "Bidang", "2")));
        assertNull(geojson(db.ReadOneOfflineData("101", "Jalan", "1")));
        assertEquals(2, db.ReadOfflineData(context, "1", "11").size());
        assertEquals(0, db.ReadOfflineData(context, "1", "Bidang").size());
        assertEquals(2, db.ReadOfflineDataDownload(context, "1").size());

        // Deleting by layer and dataid reaches that pair under every formulir, and nothing else.
        db.hapusOfflineData("Bidang", "101");
        assertFalse(db.checkIdDataoffline("101", "Bidang", "1"));
        assertFalse(db.checkIdDataoffline("101", "Bidang", "2"));
        assertTrue(db.checkIdDataoffline("102", "Bidang", "1"));
    }

    @Test
    public void aNameOrIdWithNoRowIsReportedAbsent() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper db = new DatabaseHelper(context);
        ContentValues kept = new ContentValues();
        kept.put("nama", "101");
        kept.put("geojson", "{\"id\":\"101\"}");
        kept.put("formulir", "Bidang Tanah");
        long id = new DatabaseApp(context).getWritableDatabase().insert("datageojson_offline", null, kept);

        assertTrue(db.checkId("101"));
        assertFalse(db.checkId("102"));
        assertEquals("{\"id\":\"101\"}", db.readOneTersimpan(String.valueOf(id)).getGeojson());
        assertNull(db.readOneTersimpan(String.valueOf(id + 1)));
        db.addData(entry("101", "Bidang Tanah", "lama"));
        String deleted = String.valueOf(db.dataTersimpans("Bidang Tanah").get(0).getId());
        db.DeleteOneData(deleted);
        assertNull(db.readOneData(deleted));
    }
}
