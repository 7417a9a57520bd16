/*
 * Displays one locally saved record: its stored geometry is drawn on a map, the camera is fitted
 * to a saved bounding box, and the record's attributes are then fetched from a server and listed
 * in a bottom sheet. onCreate prepares the views and requests the map asynchronously. onMapReady
 * reads the intent extras and calls getOneData, which adds the geometry layer and then calls
 * setMapBbox. When that observable completes, getReadDetail2 sends the detail request. A
 * successful response fills dataProperties and calls prosesMetadata, which builds label and value
 * views from a form definition kept in shared preferences. The map field is only set in
 * onMapReady, so every later step depends on that callback having run.
 */
package id.go.pelreria.aplikasi.bpn.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.DataTersimpanModell;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.DetailDataTersimpanModel;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.FormElementModelIsi;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.GlobalConstant_lib;
import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.RetrofitStaticClient;
import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.Utilities_sharedpreferences;
import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.interfaces.RequestUrlInterfaces;
import id.go.pelreria.aplikasi.bpn.model.SatuFormulirLayerModel;
import id.go.pelreria.aplikasi.bpn.model.SatuFormulirModel;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DetailTersimpan extends AppCompatActivity implements OnMapReadyCallback {
    private BottomSheetBehavior bottomSheetBehavior;
    private FloatingActionButton fabopenbottomshet;
    private ProgressDialog progressDialog;
    private LinearLayout linerdetail;
    private LinearLayout linerdetail2;
    private List<Integer> daftarNoFoto;
    private SharedPreferences sharedPreferences;
    private String namaFormulir;
    private String Dari;
    private String idData=null,nama;
    private DetailDataTersimpanModel detailDataTersimpanModel;
    private String status_vector;
    /**
     * Properties object of the fetched record; written by the getReadDetail2 response handler and
     * read by prosesMetadata for each field value.
     */
    private JSONObject dataProperties;
    private String posisiData;
    /**
     * Null until onMapReady runs; getOneData, setMapBbox and getReadDetail2 all use it.
     */
    private MapboxMap map;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Mapbox instance has to be initialised before setContentView inflates a layout
        // containing a MapView.
        Mapbox.getInstance(this, "pk.Not.Needed");
        setContentView(R.layout.activity_detail_data_tersimpan_v2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        linerdetail = (LinearLayout) findViewById(R.id.linerdetail);
        linerdetail2 = (LinearLayout) findViewById(R.id.liner2);

        toolbar.setTitle("Detail");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetLayout));
        fabopenbottomshet = (FloatingActionButton)findViewById(R.id.fab);

        mapView = (MapView) findViewById(R.id.mapView);


        daftarNoFoto = new ArrayList<>();
        sharedPreferences = new SharedPreferences(DetailTersimpan.this);

        // The MapView must receive onCreate with the saved state before getMapAsync; the lifecycle
        // overrides further down forward the remaining callbacks.
        mapView.onCreate(savedInstanceState);
        // Loading the record waits for onMapReady, because getOneData adds sources and layers to
        // the map.
        mapView.getMapAsync(this);
        progressDialog = new ProgressDialog(DetailTersimpan.this);
        progressDialog.setMessage("Loading");

        fabopenbottomshet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the expanded and collapsed states are toggled. A tap while the
                // sheet is dragging, settling or hidden does nothing.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Every state falls through to an empty default, so state changes trigger no
                // action.
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    default:

                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        map = mapboxMap;
        // Extras read here are the record id, the name sent with the detail request, the form name
        // used as a preference key, and a position value that is only stored.
        Intent intent = getIntent();
        if(intent!=null){
            idData = intent.getStringExtra("id");
            nama = intent.getStringExtra("nama");
            namaFormulir=intent.getStringExtra("formulir");
            posisiData=intent.getStringExtra("posisi_data");

            System.out.println("id "+idData+" nama "+nama+" formulir "+namaFormulir);
            getOneData(idData);

        }
    }

    /**
     * Reads the saved record by id from the local database and draws its GeoJSON. The string from
     * the "type_data_vector" preference selects the style. "Polygon" gives a pink fill at 40%
     * opacity, and "Point" gives red circles of radius 10. Any other value is drawn as a red line
     * of width 5. Each branch uses fixed source and layer ids.
     */
    private void getOneData(String id) {
        DatabaseHelper databaseHelperr = new DatabaseHelper(DetailTersimpan.this);
        DataTersimpanModell dataTersimpanModellSatuan = databaseHelperr.readOneTersimpan(id);

        String hasil = sharedPreferences.getShared("type_data_vector", namaFormulir);
        String geojson = dataTersimpanModellSatuan.getGeojson();
        String namalayerid_offline=sharedPreferences.getShared("namalayerid_offline","namalayerid_offline");

        // With an empty geometry string no layer is added, but the camera fit and the detail
        // request still run through setMapBbox.
        if(geojson.length()>0){
            if (hasil.equals("Polygon")) {
                System.out.println("Polygon jalan");
                GeoJsonSource source = new GeoJsonSource("urban-areas", geojson);
                map.addSource(source);
                FillLayer geometri = new FillLayer("urban-areas-fill", "urban-areas");
                geometri.setProperties(PropertyFactory.fillColor(Color.parseColor("#ff0088")), PropertyFactory.fillOpacity(0.4f));
                map.addLayer(geometri);
            } else if (hasil.equals("Point")) {
                GeoJsonSource source = new GeoJsonSource("point_baru", geojson);
                map.addSource(source);
                CircleLayer geometri = new CircleLayer("point_baru2", "point_baru");
                geometri.setProperties(PropertyFactory.circleColor(Color.parseColor("#FF0000")));
                geometri.setProperties(PropertyFactory.circleRadius(10f));
                map.addLayer(geometri);
            } else {
                GeoJsonSource source = new GeoJsonSource("data", geojson);
                map.addSource(source);
                LineLayer line = new LineLayer("line", "data");
                line.setProperties(PropertyFactory.lineColor(Color.parseColor("#FF0000")));
                line.setProperties(PropertyFactory.lineWidth(5f));
                map.addLayer(line);
            }
        }
        setMapBbox(namalayerid_offline);
    }

    private void setMapBbox(final String layerId){
        // The work is subscribed on a new thread but observed on the main thread, so onNext and
        // onCompleted both run on the main thread, where the map may be touched. onNext runs
        // first, so the detail request starts only after the camera has moved.
        Observable.just(1).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onCompleted() {
                // Still reached after a JSONException, because onNext catches it. Any other
                // exception thrown in onNext goes to the empty onError instead, and the detail
                // request is then not made.
                getReadDetail2(nama,layerId);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Integer integer) {
                // The saved bounding box is a JSON array of coordinate pairs; an empty string
                // skips the camera move.
                String hasil = sharedPreferences.getShared("data_bbox", namaFormulir);
                try {
                    if (hasil.length() > 0) {
                        List<LatLng> latLngs = new ArrayList<>();
                        JSONArray koords_bbox_dalam = new JSONArray(hasil);
                        for (int i = 0; i < koords_bbox_dalam.length(); i++) {
                            JSONArray koordinatoko = koords_bbox_dalam.getJSONArray(i);
                            // Each pair is ordered longitude first, so index 1 is latitude.
                            // Example: [[106.8,-6.2],[106.9,-6.1]] becomes LatLng(-6.2,106.8) and
                            // LatLng(-6.1,106.9).
                            Double lu = koordinatoko.getDouble(1);
                            Double bu = koordinatoko.getDouble(0);
                            latLngs.add(new LatLng(lu, bu));
                        }
                        LatLngBounds bounds = new LatLngBounds.Builder().includes(latLngs).build();
                        // A padding of 0 fits the box edge to edge in the map view.
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This and the following overrides forward each activity lifecycle callback to the MapView,
     * which Mapbox needs to start, pause and release its rendering.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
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
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes the activity; the result of the superclass call is still
        // returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Requests the record's detail from the server with the stored user id, the form id looked up
     * for namaFormulir, the record name and the layer id. A progress dialog covers the wait and is
     * dismissed on both success and failure.
     */
    private void getReadDetail2(String nama,String namalayerid) {
        String formulir_id = sharedPreferences.getShared("formulirid_" + namaFormulir, "id");

        progressDialog.show();
        // Clears marker annotations only. Style layers added in getOneData are a separate
        // mechanism and stay on the map.
        map.removeAnnotations();
        String id = sharedPreferences.getId();
        Retrofit retrofit = RetrofitStaticClient.RetrofitClient(DetailTersimpan.this);
        final RequestUrlInterfaces requestInterface = retrofit.create(RequestUrlInterfaces.class);
        Call<ResponseBody> call = requestInterface.ReadDetailAction3(id, formulir_id,nama,namalayerid);
        // Retrofit delivers this callback on the main thread on Android, so the dialog, toasts and
        // views can be touched directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                // A non-success response carries an error body; in that case the dialog is
                // dismissed and nothing else happens.
                if(response.errorBody()==null){
                    String hasil = null;
                    try {
                        hasil = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    JSONObject reader2 = null;
                    try {
                        reader2 = new JSONObject(hasil);
                        try {
                            // The response must have the form {"geojson":{"properties":{...}}}. A
                            // missing key shows the "Data tidak tersedia" toast, while an
                            // unparseable body only prints a stack trace.
                            JSONObject geojson = reader2.getJSONObject("geojson");
                            dataProperties = geojson.getJSONObject("properties");
                            prosesMetadata();
                        } catch (JSONException e) {
                            System.out.println(e);
                            Toast.makeText(DetailTersimpan.this,"Data tidak tersedia",Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(DetailTersimpan.this, "Gagal Mengambil data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds the detail list from the form definition and the fetched properties. The sub-form
     * whose name matches the stored "namasubformulir" value is used. For each of its metadata
     * fields except the_geom and id, a bold label is added with the field's alias. Image fields
     * get an ImageView, and other fields get a text value followed by a thin grey divider.
     */
    private void prosesMetadata(){
        // Held in a final local so the anonymous observer below can use it; removing its children
        // first means a repeated call does not duplicate rows.
        final LinearLayout linerdetail = (LinearLayout) findViewById(R.id.linerdetail);
        linerdetail.removeAllViews();

        float dp = 1f;
        Resources r = getResources();
        // Converts 1 dp to whole pixels for the divider height. For example, density 2.75 gives
        // 2.75, which rounds to 3 px.
        float px = Math.round(dp * (r.getDisplayMetrics().density));

        // Subscribed on an io thread but observed on the main thread, so all view creation in
        // onNext happens on the main thread.
        Observable.just(1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("error prosesmetadata");
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // This local is a different preferences class from the field of the same
                        // name, which it hides inside onNext.
                        Utilities_sharedpreferences sharedPreferences = new Utilities_sharedpreferences(DetailTersimpan.this);
                        String hasil = sharedPreferences.getShared("data_formulir", namaFormulir);
                        Type type = new TypeToken<SatuFormulirModel>() {
                        }.getType();
                        // Gson maps the stored JSON of the form named namaFormulir onto
                        // SatuFormulirModel, whose getDatas lists its sub-forms.
                        SatuFormulirModel terpilihh = new Gson().fromJson(hasil, type);

                        for (SatuFormulirLayerModel dataForms : terpilihh.getDatas()) {
                            String namsub = sharedPreferences.getShared("namasubformulir", "namasubformulir");
                            if (dataForms.getNama().equals(namsub)) {
                                for (FormElementModelIsi isi : dataForms.getMetadata()) {
                                    if (isi.getTitle().equals("the_geom") || isi.getTitle().equals("id")) {
                                        // geometry and id fields are not shown
                                    } else {
                                        TextView txlabel = new TextView(DetailTersimpan.this);
                                        // Padding values here are raw pixels, not dp.
                                        txlabel.setPadding(0, 10, 0, 5);
                                        txlabel.setText(isi.getTitle_alias());
                                        txlabel.setTypeface(Typeface.DEFAULT_BOLD);

                                        if (isi.getBentuk().equals("image")) {
                                            ImageView setFotos = new ImageView(DetailTersimpan.this);
                                            RelativeLayout relativ = new RelativeLayout(DetailTersimpan.this);

                                            // The image height comes from a dimension resource,
                                            // already converted to pixels by getDimension.
                                            float HeightInPx = getResources().getDimension(R.dimen.dimen_entry_in_dp);
                                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT, (int) HeightInPx);
                                            layoutParams.setMargins(0, 10, 0, 10);
                                            relativ.setLayoutParams(layoutParams);

                                            setFotos.setLayoutParams(layoutParams);

                                            linerdetail.addView(txlabel);
                                            linerdetail.addView(setFotos);

                                            try {

                                                // get throws JSONException when the record has no
                                                // property with this title. The label and an empty
                                                // ImageView are then left in place.
                                                String namaFileFoto = dataProperties.get(isi.getTitle()).toString();
                                                if (namaFileFoto.length() > 0) {
                                                    // The photo URL is the shared base URL, then the
                                                    // photo path, then the file name. Memory and disk
                                                    // caching are both off, so the image is fetched from
                                                    // the network each time.
                                                    Glide.with(DetailTersimpan.this)
                                                            .load(GlobalConstant_lib.base_url + GlobalConstant_lib.foto + namaFileFoto)
                                                            .centerCrop()
                                                            .skipMemoryCache(true)
                                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .into(setFotos);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            //textview
                                            TextView txdetail = new TextView(DetailTersimpan.this);
                                            try {
                                                // A missing property leaves this value empty, but
                                                // the label, value and divider are still added.
                                                txdetail.setText(dataProperties.get(isi.getTitle()).toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            View viwgrey = new View(DetailTersimpan.this);
                                            viwgrey.setBackgroundColor(Color.parseColor("#EEEEEE"));
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    (int) px
                                            );
                                            viwgrey.setLayoutParams(params);

                                            linerdetail.addView(txlabel);
                                            linerdetail.addView(txdetail);
                                            linerdetail.addView(viwgrey);
                                        }

                                    }
                                }
                                // Only the first sub-form with a matching name is rendered; later
                                // ones with the same name are ignored.
                                break;
                            }
                        }
                    }
                });

    }
}
