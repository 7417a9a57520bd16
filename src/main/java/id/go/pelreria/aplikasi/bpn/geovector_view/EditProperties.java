/*
 * Builds an editable form from the "properties" object of a GeoJSON feature kept in shared
 * preferences, then writes the edits back when the floating button is pressed. onCreate loads the
 * stored text into datajson and adds one label and one EditText per String or Integer property to
 * the liner layout. The click handler walks that same layout, collects each EditText under its tag
 * into a new properties object, puts that object into a fresh parse of datajson, saves the result
 * and closes the screen. Properties of any other type get a label but no field, so saving drops
 * them.
 */
package id.go.pelreria.aplikasi.bpn.geovector_view;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProperties extends AppCompatActivity {
    private LinearLayout liner;
    /**
     * datajson is the GeoJSON text as loaded in onCreate; dataJsonAkhir is the text written back
     * on save.
     */
    private String datajson, dataJsonAkhir;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_properties);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Properti");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        liner = (LinearLayout) findViewById(R.id.liner);
        FloatingActionButton floatingActionButton = (FloatingActionButton)findViewById(R.id.floatingActionButton);
        // The listener only runs after onCreate has returned, so datajson is already set here even
        // though it is assigned further down.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject obj = new JSONObject();
                int jumlasView = liner.getChildCount();
                for (int i = 0; i < jumlasView; i++){
                    View viewT = liner.getChildAt(i);
                    // Only EditText children are read; the TextView labels between them are
                    // skipped. Each field's tag holds its property key, set when the form was
                    // built.
                    if(viewT instanceof EditText){
                        String judulIsian = viewT.getTag().toString();
                        String isiIsisn = ((EditText)viewT).getText().toString();
                        // This is an exact match, so only fields built for Integer values go back
                        // as numbers; an empty one or one beyond int range goes back as its text.
                        if (((EditText)viewT).getInputType() == InputType.TYPE_CLASS_NUMBER){
                            try {
                                // Example: "42" goes back as the number 42, while "4.5" fails to
                                // parse and goes back as the string "4.5".
                                obj.put(judulIsian,Integer.parseInt(isiIsisn));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NumberFormatException e) {
                                try {
                                    obj.put(judulIsian,isiIsisn);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }else {
                            try {
                                obj.put(judulIsian,isiIsisn);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                try {
                    // Rebuilding from the stored text keeps every other member of the feature,
                    // such as its geometry, as it was; only properties is swapped.
                    JSONObject objGeojson = new JSONObject(datajson);
                    objGeojson.remove("properties");
                    objGeojson.put("properties",obj);
                    dataJsonAkhir = objGeojson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The stored text is not a JSON object: it is kept as it was.
                    dataJsonAkhir = datajson;
                }
                // Both paths set dataJsonAkhir, so a value is always stored before the screen
                // closes.
                new SharedPreferences(EditProperties.this).setDataGeojson(dataJsonAkhir);
                finish();
            }
        });
        datajson = new SharedPreferences(EditProperties.this).getDataGeojson();
        // With an empty stored value no fields are built, and saving then writes the same empty
        // text back because it fails to parse as an object.
        if (datajson.length() > 0) {
            try {
                // getJSONObject throws when "properties" is missing or not an object; the outer
                // catch then leaves the form empty.
                JSONObject jobj = new JSONObject(datajson).getJSONObject("properties");
                Iterator <String> iter = jobj.keys();
                while (iter.hasNext()){
                    String key = iter.next();
                    TextView tvjudul = new TextView(EditProperties.this);
                    tvjudul.setText(key);
                    liner.addView(tvjudul);
                    try {
                        Object value = jobj.get(key);
                        // The input type set on each field is what the save handler compares
                        // against to choose between number and text.
                        if (value instanceof String){
                            EditText editText = new EditText(EditProperties.this);
                            editText.setText(value.toString());
                            editText.setInputType(InputType.TYPE_CLASS_TEXT);
                            editText.setTag(key);
                            liner.addView(editText);
                        }else if (value instanceof Integer){
                            // Example: a value of 120 parses as an Integer and gets a number
                            // field, while 120.5 is a Double and a value past int range is a Long;
                            // both get only a label.
                            EditText editText = new EditText(EditProperties.this);
                            editText.setText(value.toString());
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            editText.setTag(key);
                            liner.addView(editText);
                        }
                    } catch (JSONException e) {

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }
}
