package id.go.pelreria.aplikasi.bpn.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import id.dralanor.preferences.geovectoreditorlibrary.database.DatabaseHelper;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.DetailDataTersimpanModel;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.FormElementModelIsi;
import id.go.pelreria.aplikasi.bpn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one unsent entry of the datageojson table: its geometry on the map, its properties, photos
 * and note. "Hapus" deletes the entry and its photos and returns its list position as
 * "posisi_data".
 */
public class DetailDataTersimpan extends AppCompatActivity implements OnMapReadyCallback {
    private MapView mapView;
    private BottomSheetBehavior bottomSheetBehavior;
    private DetailDataTersimpanModel data;
    private String idData, posisiData;
    private JSONObject foto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mapbox.getInstance(this, "pk.Not.Needed");
        setContentView(R.layout.activity_detail_data_tersimpan_v2);

        idData = getIntent().getStringExtra("id");
        posisiData = getIntent().getStringExtra("posisi_data");
        data = new DatabaseHelper(this).readOneData(idData);
        try {
            foto = new JSONObject(data.getFoto());
        } catch (JSONException e) {
            foto = new JSONObject();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("nama"));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetLayout));
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        Button btnHapus = new Button(this);
        btnHapus.setText(R.string.scr_hapus);
        btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapus();
            }
        });
        ((LinearLayout) findViewById(R.id.liner2)).addView(btnHapus);

        tampilDetail();

        mapView = findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(MapboxMap map) {
        String geojson = data.getGeojson();
        String type = data.getType_vector();
        map.addSource(new GeoJsonSource("data_tersimpan", geojson));
        if (type.contains("Polygon")) {
            FillLayer layer = new FillLayer("data_tersimpan_fill", "data_tersimpan");
            layer.setProperties(PropertyFactory.fillColor(Color.parseColor("#ff0088")), PropertyFactory.fillOpacity(0.4f));
            map.addLayer(layer);
        } else if (type.contains("Point")) {
            CircleLayer layer = new CircleLayer("data_tersimpan_point", "data_tersimpan");
            layer.setProperties(PropertyFactory.circleColor(Color.parseColor("#FF0000")));
            layer.setProperties(PropertyFactory.circleRadius(10f));
            map.addLayer(layer);
        } else {
            LineLayer layer = new LineLayer("data_tersimpan_line", "data_tersimpan");
            layer.setProperties(PropertyFactory.lineColor(Color.parseColor("#FF0000")));
            layer.setProperties(PropertyFactory.lineWidth(5f));
            map.addLayer(layer);
        }

        // Camera on the feature: its bounds, or a zoom on it when it is a single point.
        List<LatLng> titik = new ArrayList<>();
        try {
            kumpulkanKoordinat(new JSONObject(geojson).getJSONObject("geometry").getJSONArray("coordinates"), titik);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (titik.size() == 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(titik.get(0), 17));
        } else if (titik.size() > 1) {
            LatLngBounds bounds = new LatLngBounds.Builder().includes(titik).build();
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }
    }

    // GeoJSON coordinates nest to any depth; a position is an array of numbers [lng, lat].
    private void kumpulkanKoordinat(JSONArray koordinat, List<LatLng> titik) throws JSONException {
        if (koordinat.length() > 0 && !(koordinat.get(0) instanceof JSONArray)) {
            titik.add(new LatLng(koordinat.getDouble(1), koordinat.getDouble(0)));
            return;
        }
        for (int i = 0; i < koordinat.length(); i++) {
            kumpulkanKoordinat(koordinat.getJSONArray(i), titik);
        }
    }

    /**
     * Lists the properties labelled by the stored form elements (every property by its key when
     * no elements were stored), the photos and the note.
     */
    private void tampilDetail() {
        LinearLayout linerdetail = findViewById(R.id.linerdetail);
        linerdetail.removeAllViews();
        JSONObject properti = null;
        try {
            properti = new JSONObject(data.getGeojson()).optJSONObject("properties");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (properti == null) {
            properti = new JSONObject();
        }
        List<FormElementModelIsi> metadata = new Gson().fromJson(data.getMetadata(), new TypeToken<List<FormElementModelIsi>>() {}.getType());

        if (metadata != null) {
            for (FormElementModelIsi isi : metadata) {
                if (isi.getTitle().equals("the_geom") || isi.getTitle().equals("id")) {
                    continue;
                }
                if ("image".equals(isi.getBentuk())) {
                    tambahFoto(linerdetail, isi.getTitle_alias(), foto.optString(isi.getTitle()));
                } else {
                    tambahBaris(linerdetail, isi.getTitle_alias(), properti.optString(isi.getTitle()));
                }
            }
        } else {
            Iterator<String> kunci = properti.keys();
            while (kunci.hasNext()) {
                String k = kunci.next();
                tambahBaris(linerdetail, k, properti.optString(k));
            }
            kunci = foto.keys();
            while (kunci.hasNext()) {
                String k = kunci.next();
                tambahFoto(linerdetail, k, foto.optString(k));
            }
        }
        tambahBaris(linerdetail, getString(R.string.scr_catatan), data.getCatatan());
    }

    private TextView label(String teks) {
        TextView txlabel = new TextView(this);
        txlabel.setPadding(0, 10, 0, 5);
        txlabel.setText(teks);
        txlabel.setTypeface(Typeface.DEFAULT_BOLD);
        return txlabel;
    }

    private void tambahBaris(LinearLayout liner, String judul, String isi) {
        liner.addView(label(judul));
        TextView txdetail = new TextView(this);
        txdetail.setText(isi);
        liner.addView(txdetail);
        View garis = new View(this);
        garis.setBackgroundColor(Color.parseColor("#EEEEEE"));
        garis.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(getResources().getDisplayMetrics().density)));
        liner.addView(garis);
    }

    private void tambahFoto(LinearLayout liner, String judul, String path) {
        liner.addView(label(judul));
        ImageView gambar = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.dimen_entry_in_dp));
        params.setMargins(0, 10, 0, 10);
        gambar.setLayoutParams(params);
        liner.addView(gambar);
        if (path.length() > 0) {
            Glide.with(this)
                    .load(new File(path))
                    .centerCrop()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(gambar);
        }
    }

    // Deletes the entry and its photo files, then hands its list position back.
    private void hapus() {
        new DatabaseHelper(this).DeleteOneData(idData);
        Iterator<String> kunci = foto.keys();
        while (kunci.hasNext()) {
            String path = foto.optString(kunci.next());
            if (path.length() > 0) {
                new File(path).delete();
            }
        }
        Intent intent = new Intent();
        intent.putExtra("posisi_data", posisiData);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
