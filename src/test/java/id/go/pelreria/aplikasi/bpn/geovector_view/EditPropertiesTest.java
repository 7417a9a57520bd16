/*
 * Tests EditProperties, which reads a GeoJSON feature from the data_geojson preference and shows
 * one EditText per property in R.id.liner, tagged with the property key. Its floating button
 * writes the edits back and finishes the activity. The tests expect string and integer properties
 * to get fields and the double "skala" to get none. Integers must be written back as numbers and
 * the geometry kept. A cleared number must be saved as an empty string. Stored text that cannot be
 * parsed must be left byte for byte as it was.
 */
package id.go.pelreria.aplikasi.bpn.geovector_view;

import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;

import static id.go.pelreria.aplikasi.bpn.Jobs.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditPropertiesTest {

    @Test
    public void showsAFieldPerStringOrIntegerPropertyAndSavesTheEditsBack() throws Exception {
        new SharedPreferences(app()).setDataGeojson("{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\","
                + "\"coordinates\":[106.8003,-6.2003]},\"properties\":{\"kode_patok\":\"PT-001\",\"luas\":360,\"skala\":1.5}}");
        EditProperties edit = Robolectric.buildActivity(EditProperties.class).setup().get();
        LinearLayout liner = edit.findViewById(R.id.liner);
        // Pins the layout's total of five children, with fields for the two readable properties.
        // "skala" (1.5) must add none.
        assertEquals(5, liner.getChildCount());
        assertNull(liner.findViewWithTag("skala"));
        EditText kode = liner.findViewWithTag("kode_patok");
        EditText luas = liner.findViewWithTag("luas");
        assertEquals("PT-001", kode.getText().toString());
        // The integer 360 is shown as the text "360".
        assertEquals("360", luas.getText().toString());

        kode.setText("PT-009");
        luas.setText("400");
        edit.findViewById(R.id.floatingActionButton).performClick();

        assertTrue(edit.isFinishing());
        JSONObject saved = new JSONObject(new SharedPreferences(app()).getDataGeojson());
        assertEquals("Point", saved.getJSONObject("geometry").getString("type"));
        assertEquals("PT-009", saved.getJSONObject("properties").get("kode_patok"));
        // assertEquals compares with the Integer 400, so "luas" must go back into the JSON as a
        // number, not as the string "400".
        assertEquals(400, saved.getJSONObject("properties").get("luas"));
    }

    @Test
    public void aClearedNumberIsSavedAsTextAndUnreadableGeoJsonIsKept() throws Exception {
        new SharedPreferences(app()).setDataGeojson("{\"type\":\"Feature\",\"properties\":{\"kode_patok\":\"PT-001\",\"luas\":360}}");
        EditProperties edit = Robolectric.buildActivity(EditProperties.class).setup().get();
        ((EditText) edit.findViewById(R.id.liner).findViewWithTag("luas")).setText("");
        edit.findViewById(R.id.floatingActionButton).performClick();
        assertTrue(edit.isFinishing());
        JSONObject saved = new JSONObject(new SharedPreferences(app()).getDataGeojson()).getJSONObject("properties");
        assertEquals("PT-001", saved.get("kode_patok"));
        // An empty field cannot be read as a number, and the test expects it to be stored as ""
        // instead.
        assertEquals("", saved.get("luas"));

        // The stored JSON breaks off after "properties":. After the button is clicked, the
        // preference must still hold exactly this text.
        new SharedPreferences(app()).setDataGeojson("{\"type\":\"Feature\",\"properties\":");
        EditProperties unreadable = Robolectric.buildActivity(EditProperties.class).setup().get();
        unreadable.findViewById(R.id.floatingActionButton).performClick();
        assertEquals("{\"type\":\"Feature\",\"properties\":", new SharedPreferences(app()).getDataGeojson());
    }
}
