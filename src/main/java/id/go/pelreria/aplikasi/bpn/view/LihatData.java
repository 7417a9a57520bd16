/*
 * Shows one form's layers on a Mapbox map, shows a tapped feature's attributes in a bottom sheet
 * and, for editable layers, lets the user draw, reshape or delete its geometry. Once the map is
 * ready, the form comes either from the server or from its JSON copy in shared preferences, and
 * setMape applies the style and builds the layer checkboxes. A tap on a checked layer fetches that
 * feature's GeoJSON, draws it and fills the details. In edit mode, map taps, marker drags and
 * renderPointnMidPoint all share the vertex list activeSatuDaftarLatlng, which saving writes to a
 * GeoJSON file before an editor activity opens.
 */
package id.go.pelreria.aplikasi.bpn.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.style.functions.Function;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;

import github.nisrulz.easydeviceinfo.base.EasyNetworkMod;

import id.dralanor.preferences.geovectoreditorlibrary.DetailImage;
import id.dralanor.preferences.geovectoreditorlibrary.LibPropertiEditor2;
import id.dralanor.preferences.geovectoreditorlibrary.LibPropertiesEditor;
import id.dralanor.preferences.geovectoreditorlibrary.database.DatabaseApp;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.FormElementModelIsi;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.GlobalConstant_lib;
import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.CustomBroadCastReceiver;
import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.interfaces.RequestUrlInterfaces;
import id.go.pelreria.aplikasi.bpn.model.GlobalConstant;
import id.go.pelreria.aplikasi.bpn.model.SatuFormulirLayerModel;
import id.go.pelreria.aplikasi.bpn.model.SatuFormulirModel;
import id.go.pelreria.aplikasi.bpn.services.FusedLocationLihatData;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import static com.mapbox.mapboxsdk.style.functions.stops.Stop.stop;
import static com.mapbox.mapboxsdk.style.functions.stops.Stops.categorical;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleRadius;

/**
 * Most state lives in fields because map listeners, Rx observers and Retrofit callbacks all run
 * later and pass results to each other through them. editVectoStatus decides whether a map tap
 * inspects features or edits vertices.
 */
public class LihatData extends AppCompatActivity {

    private MapView mapView;
    private MapboxMap map;
    /**
     * Style layer ids of the form layer last handled by a map tap. Each tap replaces it, and
     * insert iterates it to pick the layers whose rendered features are stored offline.
     */
    private List<String> daftarLayers;
    private SharedPreferences sharedPreferences;
    private FrameLayout frame_bottomsheetpanel, container_edit;
    private AppBarLayout containertoolbar;
    /**
     * True while the detail toolbar is slid in. prosesMetadata checks it so the slide-in
     * animations, which move views by relative offsets, run once per opening instead of piling up.
     */
    private Boolean containerToolbarStat=false;
    private FloatingActionButton btn_focus;
    private FloatingActionButton fabopenbottomshet;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Names of the form layers currently checked in the layer panel. setMape fills it with every
     * layer, the OK button rebuilds it, and map taps ignore any layer not in it.
     */
    private ArrayList<String> daftarLayerCheked;
    private Boolean statusChekedLayer = true;
    /**
     * Id of the marker last touched or tapped. Every marker id is a vertex position written as a
     * string, so it is parsed back to an int index into activeSatuDaftarLatlng.
     */
    private String idSelectedFeature;
    /**
     * Carries the whole vertex list on every drag step to the one observer created in
     * createObserablePs, which redraws the shape and the main markers.
     */
    private PublishSubject<ArrayList<LatLng>> ps;
    /**
     * Kind of marker grabbed at ACTION_DOWN: a mainmarker moves an existing vertex, while a
     * midmarker or last-midmarker inserts a new one.
     */
    private String typeDataFeature;
    private ArrayList<Feature> kumpulanFeature;
    /**
     * False while inspecting and true while drawing or editing. It switches how map taps are
     * handled and makes back press ask for confirmation.
     */
    private Boolean editVectoStatus = false;
    /**
     * Vertices of the geometry being shown or edited, in drawing order. For a Polygon the closing
     * point is not kept here; only saving adds it.
     */
    private ArrayList<LatLng> activeSatuDaftarLatlng;
    /**
     * Shape annotations owned by edit mode. Null means the next render adds a new annotation;
     * otherwise its points are replaced. clearMap resets both.
     */
    private Polygon polygon;
    private Polyline polyline;
    /**
     * typeDataVector is the active layer's geometry type and is compared with Point, Polygon and
     * Linestring. maintypevector is the intent's type, used when adding. id_peta is the form id
     * sent with every request.
     */
    private String typeDataVector, maintypevector, nama_formulir, id_peta;
    /**
     * Edit-workflow buttons; apart from the initial hiding of btn_add, they move on and off screen
     * through relative translations rather than visibility changes.
     */
    private FloatingActionButton btn_savedata, btn_layer, btn_mylokasi, btn_add, btn_canceledit;
    /**
     * True for a new geometry started by the add button, false when an existing feature is edited.
     * writeToJson uses it to choose empty or loaded properties and which editor activity to open.
     */
    private Boolean baruAtauLAma = false;
    /**
     * Detail-panel buttons that close, edit and delete the shown feature.
     */
    private Button btn_cancel, btn_edite, btn_hapus;
    /**
     * Last fix from the location broadcast; it stays null until the first one arrives.
     */
    private Location lokasiAnda;
    /**
     * True from ACTION_DOWN on a marker until ACTION_UP; while it is set, ACTION_MOVE drags that
     * marker.
     */
    private Boolean movemarker = false;
    /**
     * Shows the camera zoom, truncated to a whole number.
     */
    private TextView txt_zoomteks;
    private FrameLayout container_daftarlayer;
    private LinearLayout liner_daftar_layer,liner_daftar_layerterpilih;
    private CoordinatorLayout coordinatorLayout;
    private Button btn_daftar_layer_batal, btn_daftar_layer_ok;
    private ArrayList<String> daftar_checked_layer_sementara;
    /**
     * Checkbox views that setMape adds to liner_daftar_layer, one per form layer. The panel's OK
     * and cancel buttons read them.
     */
    private List<View> daftarView_checkbox;
    private ProgressDialog progressDialog;
    private List<LatLng> daftarMidPoint;
    /**
     * Properties object of the feature last loaded by renderVectorInMap. prosesMetadata reads
     * field values from it, and writeToJson reuses it when an existing feature is saved.
     */
    private JSONObject dataProperties = null;
    /**
     * listSatuFormulirLayerModel holds every layer of the form. setMape sets it; map taps and
     * showOrHideLayers scan it.
     */
    private List<SatuFormulirLayerModel> listSatuFormulirLayerModel, listCheckedLayer;
    /**
     * Bounds of all coordinates the form returns. It stays null when that list is empty, and the
     * focus button then does nothing.
     */
    private LatLngBounds bboxe;
    /**
     * Form elements of the tapped layer; prosesMetadata builds one detail row per element.
     */
    private List<FormElementModelIsi> dataFormElementModel;
    private BroadcastReceiver mMessageReceiver;
    /**
     * One-shot guard, so only the first detail shown in this activity triggers
     * saveFeatureToOffline.
     */
    private Boolean inserOfflineDbStatus = true;
    private List<SatuFormulirLayerModel> satuFormulirLayerModels;
    /**
     * namaMainFormulir is the name of the last editable layer in the form and stays null when none
     * is editable. namaMainFormulir2 is the intent title and the key for cached form data.
     * namalayer_atas is the only layer name whose features respond to taps.
     */
    private String namaMainFormulir, namaMainFormulir2, MainLayerId, namalayer_atas;
    /**
     * While true, the next move of a mid marker inserts a new vertex; after that insert, further
     * moves overwrite it. ACTION_UP sets it back to true.
     */
    private Boolean statusInsertMid = true;
    /**
     * One-shot guard for tambahLayerCanvas, so its sources and layers are added to the map only
     * once.
     */
    private Boolean tambahLayer = true;
    /**
     * Numeric id of the feature last tapped, as Gson parsed it from the feature properties.
     * hapusData sends it and writeToJson stores it.
     */
    private Double dataId;
    /**
     * Set when a main marker is highlighted for deletion, so that the next render also clears the
     * yellow highlight.
     */
    private Boolean selectMarkerHapus = false;
    private Boolean status_btn_add = false;
    /**
     * Result of the last network check. It is refreshed on every feature tap and on request 123.
     */
    private Boolean networkStat;
    /**
     * Slide distance for the layer and focus buttons: the layer button's height plus an 11 dp
     * margin, measured when the map becomes ready.
     */
    private int tbtn;
    /**
     * Whether the tapped layer is editable. It decides whether edit and delete are available, the
     * detail.geojson copy and the offline snapshot.
     */
    private Boolean editabelLayer=false;
    private String dataIdne;
    private CustomBroadCastReceiver customBroadCastReceiver;
    private String mapeUrle;



    /**
     * The location receiver is built here; onStart registers it for the local broadcast
     * lokasi_lihatdata and onStop removes it.
     */
    public LihatData() {
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast carries a Location extra. Fixes that arrive before the map is
                // ready are remembered in lokasiAnda but not drawn.
                lokasiAnda = intent.getParcelableExtra("datalokasi");
                if (map != null && lokasiAnda != null) {
                    // The first drawn fix creates the lokasiku source and a blue circle layer and
                    // centres the camera at zoom 16. Later fixes only replace the source data, so
                    // the camera does not jump again.
                    if (map.getLayer("layerlokasiku") == null) {
                        List<Feature> markerCoordinates = new ArrayList<>();
                        markerCoordinates.add(Feature.fromGeometry(
                                Point.fromCoordinates(Position.fromCoordinates(lokasiAnda.getLongitude(), lokasiAnda.getLatitude()))));

                        FeatureCollection markerFeatureCollection = FeatureCollection.fromFeatures(markerCoordinates);
                        GeoJsonSource markersSource = new GeoJsonSource("lokasiku", markerFeatureCollection);
                        map.addSource(markersSource);

                        CircleLayer markerLayer = new CircleLayer("layerlokasiku", "lokasiku")
                                .withProperties(circleRadius(9f), circleColor(Color.BLUE));

                        map.addLayer(markerLayer);
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lokasiAnda.getLatitude(), lokasiAnda.getLongitude()), 16));
                    } else {
                        List<Feature> markerCoordinates = new ArrayList<>();
                        markerCoordinates.add(Feature.fromGeometry(
                                Point.fromCoordinates(Position.fromCoordinates(lokasiAnda.getLongitude(), lokasiAnda.getLatitude()))));

                        FeatureCollection markerFeatureCollection = FeatureCollection.fromFeatures(markerCoordinates);
                        GeoJsonSource markersSource = map.getSourceAs("lokasiku");
                        if (markersSource != null) {
                            markersSource.setGeoJson(markerFeatureCollection);
                        }
                    }

                }
            }
        };

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The Mapbox instance must exist before setContentView inflates the layout that holds the
        // MapView.
        Mapbox.getInstance(this, "pk.Not.Needed");
        setContentView(R.layout.activity_peta_v2);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        if (intent != null) {
            // nama_formulir is later overwritten with the tapped editable layer's name, while
            // namaMainFormulir2 keeps the title as the key for the cached form and the offline
            // rows.
            id_peta = intent.getStringExtra("id");
            nama_formulir = intent.getStringExtra("title");
            namaMainFormulir2 = intent.getStringExtra("title");
            // Geometry type used when the add button starts a new feature.
            maintypevector = intent.getStringExtra("typevector");

        }
        // The toolbar shows the form title; the Up arrow is routed through onSupportNavigateUp.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(nama_formulir);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        }


        daftarLayers = new ArrayList<>();
        sharedPreferences = new SharedPreferences(this);

        // ps must exist before the touch handler can emit drag updates on it.
        createObserablePs();
        kumpulanFeature = new ArrayList<>();

        frame_bottomsheetpanel = findViewById(R.id.frame_bottomsheetpanel);
        container_edit = findViewById(R.id.container_edit);
        containertoolbar = findViewById(R.id.containertoolbar);
        fabopenbottomshet = findViewById(R.id.fab);
        // The bottom sheet that the fab expands and collapses.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetLayout));
        daftarLayerCheked = new ArrayList<>();

        btn_savedata = findViewById(R.id.btn_savedata);
        btn_layer = findViewById(R.id.btnlayer);
        btn_mylokasi = findViewById(R.id.btn_mylokasi);
        btn_add = findViewById(R.id.btn_add);
        btn_canceledit = findViewById(R.id.btn_canceledit);
        btn_hapus = findViewById(R.id.btn_hapus);
        btn_edite = findViewById(R.id.btn_edite);
        btn_focus = findViewById(R.id.btn_focus);
        btn_cancel = findViewById(R.id.btn_cancel);
        mapView = findViewById(R.id.mapView);
        container_daftarlayer = findViewById(R.id.container_daftarlayer);
        liner_daftar_layer = findViewById(R.id.liner_daftar_layer);
        btn_daftar_layer_batal = findViewById(R.id.btn_daftar_layer_batal);
        btn_daftar_layer_ok = findViewById(R.id.btn_daftar_layer_ok);
        txt_zoomteks = findViewById(R.id.textView24);
        coordinatorLayout = findViewById(R.id.coordinatorLayoutpetav2);
        // Kept hidden until setMape learns whether the form has an editable layer.
        btn_add.setVisibility(View.INVISIBLE);


        daftar_checked_layer_sementara = new ArrayList<>();
        daftarView_checkbox = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        // Cancelable, so the user can close it while a request is still pending. The callbacks
        // dismiss it again, which has no effect once it is closed.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading data...");
        daftarMidPoint = new ArrayList<>();
        listSatuFormulirLayerModel = new ArrayList<>();
        listCheckedLayer = new ArrayList<>();

        activeSatuDaftarLatlng=new ArrayList<>();
        // Reports whether a network is available at this moment; the result is read once here to
        // choose online or offline loading.
        EasyNetworkMod easyNetworkMod = new EasyNetworkMod(this);
        networkStat = easyNetworkMod.isNetworkAvailable();
        if (!networkStat) {
            // offline: reuse the last stored map style
            String urle = sharedPreferences.getShared("urlmap", "urlmap");
            // An empty stored value leaves the layout's map style in place.
            if (urle.length() > 0) {
                mapView.setStyleUrl(urle);
            }
        }


        // MapView lifecycle forwarding must start with onCreate, before getMapAsync.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull final MapboxMap mapboxMap) {
                // 11 dp in pixels. At density 3 this is 33 px, so a 168 px tall layer button gives
                // tbtn = 201.
                int margin = Math.round(11 * getResources().getDisplayMetrics().density);
                tbtn = btn_layer.getHeight()+margin;


                // map stays null until this point. The touch listener and location receiver check
                // for that, while the button handlers expect the map to be ready.
                map = mapboxMap;


                // The location service starts only once the map exists, so its first fix can be
                // drawn; onDestroy stops it.
                Intent intent = new Intent(LihatData.this, FusedLocationLihatData.class);
                startService(intent);

                // Online, the form is fetched behind the progress dialog; offline, it is read from
                // the copy that savemetadataAsJson stored.
                if (networkStat) {
                    progressDialog.show();
                    getSatuFOrmulir();
                } else {
                    getSatuFOrmulirOffline();
                }

                // Taps behave differently in inspect mode and edit mode, depending on
                // editVectoStatus.
                mapboxMap.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(@NonNull LatLng point) {
                        // Inspect mode: look for a feature of the top checked layer under the tap.
                        if (!editVectoStatus) {
                            PointF pointScreenLokasi = map.getProjection().toScreenLocation(point);
                            for (SatuFormulirLayerModel listSatuFormulir : listSatuFormulirLayerModel) {

                                String namalayer = listSatuFormulir.getNama();
                                // Only the form layer named namalayer_atas, the first checked
                                // layer, is considered; other layers are skipped even when
                                // checked.
                                if (namalayer_atas != null) {
                                    if (namalayer != null) {
                                        if(namalayer.equals(namalayer_atas)){
                                            // An editable match also sets nama_formulir and
                                            // MainLayerId, which the detail request, saving and
                                            // the offline snapshot use. The read-only branch below
                                            // leaves them unchanged.
                                            editabelLayer = listSatuFormulir.getEditablelayer();
                                            if (editabelLayer){
                                                nama_formulir = listSatuFormulir.getNama();
                                                daftarLayers = listSatuFormulir.getLayerId();
                                                dataFormElementModel = listSatuFormulir.getMetadata();
                                                typeDataVector = listSatuFormulir.getGeometry_type();
                                                String dataid = listSatuFormulir.getId();
                                                MainLayerId = dataid;
                                                // The layer must still be checked; otherwise the
                                                // loop moves on and nothing is fetched.
                                                if (daftarLayerCheked.indexOf(namalayer) >= 0) {
                                                    // Every style layer id of the form layer is queried
                                                    // at the tap point. Each id that returns a feature
                                                    // starts its own detail request, so a fill layer and
                                                    // a line layer hit at the same spot both fetch.
                                                    for (String lay : daftarLayers) {
                                                        if (lay.length() > 0) {
                                                            // Fill ids and other ids are handled the same way;
                                                            // only the non-fill branch logs an empty hit.
                                                            if (lay.contains("fill")) {
                                                                List<Feature> features = map.queryRenderedFeatures(pointScreenLokasi, lay);
                                                                if (features.size() > 0) {
                                                                    Feature feature = features.get(0);
                                                                    if (feature.getProperties().size() > 0) {
                                                                        if (feature.getProperties() != null) {
                                                                            Gson gson = new Gson();
                                                                            Type idType = new TypeToken<HashMap<String, Object>>() {
                                                                            }.getType();
                                                                            // Gson maps numbers inside a Map of String to Object
                                                                            // as Double, so the feature id arrives as a Double
                                                                            // such as 42.0.
                                                                            HashMap<String, Object> gsonObject = gson.fromJson(feature.getProperties(), idType);
                                                                            Double id = (Double) gsonObject.get("id");
                                                                            dataId=id;
                                                                            EasyNetworkMod easyNetworkMod = new EasyNetworkMod(LihatData.this);
                                                                            networkStat = easyNetworkMod.isNetworkAvailable();
                                                                            // The network is checked again on each tap because
                                                                            // it may have dropped since onCreate.
                                                                            if (networkStat) {
                                                                                // The edit sources must exist before the detail is
                                                                                // drawn, because renderPointnMidPoint writes into
                                                                                // kumpulan-marker.
                                                                                tambahLayerCanvas();
                                                                                getReadDetail2(id,dataid);
                                                                            } else {
                                                                                Toast.makeText(LihatData.this, "Koneksi internet tidak tersedia", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                List<Feature> features = map.queryRenderedFeatures(pointScreenLokasi, lay);
                                                                if (features.size() > 0) {
                                                                    Feature feature = features.get(0);
                                                                    if (feature.getProperties().size() > 0) {
                                                                        if (feature.getProperties() != null) {
                                                                            Gson gson = new Gson();
                                                                            Type idType = new TypeToken<HashMap<String, Object>>() {
                                                                            }.getType();
                                                                            HashMap<String, Object> gsonObject = gson.fromJson(feature.getProperties(), idType);
                                                                            Double id = (Double) gsonObject.get("id");
                                                                            dataId = id;
                                                                            EasyNetworkMod easyNetworkMod = new EasyNetworkMod(LihatData.this);
                                                                            networkStat = easyNetworkMod.isNetworkAvailable();
                                                                            if (networkStat) {
                                                                                tambahLayerCanvas();
                                                                                getReadDetail2(id,dataid);
                                                                            } else {
                                                                                Toast.makeText(LihatData.this, "Koneksi internet tidak tersedia", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }
                                                                    }
                                                                } else {
                                                                    System.out.println("feature nol");
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Stops after the first matching checked layer, so
                                                    // each tap is resolved only once.
                                                    break;
                                                }
                                            }else {
                                                // Read-only layer: the same lookup and fetch, but
                                                // nama_formulir and MainLayerId keep their earlier
                                                // values.
                                                daftarLayers = listSatuFormulir.getLayerId();
                                                dataFormElementModel = listSatuFormulir.getMetadata();
                                                typeDataVector = listSatuFormulir.getGeometry_type();
                                                String dataid = listSatuFormulir.getId();
                                                if (daftarLayerCheked.indexOf(namalayer) >= 0) {
                                                    for (String lay : daftarLayers) {
                                                        if (lay.length() > 0) {
                                                            if (lay.contains("fill")) {
                                                                List<Feature> features = map.queryRenderedFeatures(pointScreenLokasi, lay);
                                                                if (features.size() > 0) {
                                                                    Feature feature = features.get(0);
                                                                    if (feature.getProperties().size() > 0) {
                                                                        if (feature.getProperties() != null) {
                                                                            Gson gson = new Gson();
                                                                            Type idType = new TypeToken<HashMap<String, Object>>() {
                                                                            }.getType();
                                                                            HashMap<String, Object> gsonObject = gson.fromJson(feature.getProperties(), idType);
                                                                            Double id = (Double) gsonObject.get("id");
                                                                            dataId=id;
                                                                            EasyNetworkMod easyNetworkMod = new EasyNetworkMod(LihatData.this);
                                                                            networkStat = easyNetworkMod.isNetworkAvailable();
                                                                            if (networkStat) {
                                                                                tambahLayerCanvas();
                                                                                getReadDetail2(id,dataid);
                                                                            } else {
                                                                                Toast.makeText(LihatData.this, "Koneksi internet tidak tersedia", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                List<Feature> features = map.queryRenderedFeatures(pointScreenLokasi, lay);
                                                                if (features.size() > 0) {
                                                                    Feature feature = features.get(0);
                                                                    if (feature.getProperties().size() > 0) {
                                                                        if (feature.getProperties() != null) {
                                                                            Gson gson = new Gson();
                                                                            Type idType = new TypeToken<HashMap<String, Object>>() {
                                                                            }.getType();
                                                                            HashMap<String, Object> gsonObject = gson.fromJson(feature.getProperties(), idType);
                                                                            Double id = (Double) gsonObject.get("id");
                                                                            dataId = id;
                                                                            EasyNetworkMod easyNetworkMod = new EasyNetworkMod(LihatData.this);
                                                                            networkStat = easyNetworkMod.isNetworkAvailable();
                                                                            if (networkStat) {
                                                                                tambahLayerCanvas();
                                                                                getReadDetail2(id,dataid);
                                                                            } else {
                                                                                Toast.makeText(LihatData.this, "Koneksi internet tidak tersedia", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }
                                                                    }
                                                                } else {
                                                                    System.out.println("feature nol");
                                                                }
                                                            }

                                                        }
                                                    }
                                                    break;
                                                }
                                            }

                                        }

                                    }
                                }
                            }
                        } else {

                            // Edit mode: a tap on empty map adds a vertex, and a tap on a main
                            // marker may select it for deletion.
                            PointF pointScreenLokasi = mapboxMap.getProjection().toScreenLocation(point);
                            // Only the vertex marker layer is queried, so the selection highlight
                            // and the form layers do not count as hits.
                            List<Feature> features = mapboxMap.queryRenderedFeatures(pointScreenLokasi, "kumpulan-marker-layer");
                            if (features.size() == 0) {
                                // A Point has one vertex, so a new tap replaces it. Other types
                                // append, which puts the new vertex after the current last one.
                                if (typeDataVector.equals("Point")) {
                                    activeSatuDaftarLatlng.clear();
                                    activeSatuDaftarLatlng.add(point);
                                } else {
                                    activeSatuDaftarLatlng.add(point);
                                }
                                renderPointnMidPoint();

                            } else {
                                Feature feature = features.get(0);
                                // Marker features carry a type property and a string id, both set
                                // when they were rendered.
                                String typefeat = feature.getStringProperty("type");
                                idSelectedFeature = feature.getId();
                                // Only main markers can be deleted. A tap on a mid marker does
                                // nothing here, because mid markers are moved by dragging.
                                if (typefeat.equals("mainmarker")) {
                                    selectMarkerHapus = true;
                                    // The tapped feature is copied into the selected-marker
                                    // source, so the yellow layer highlights it.
                                    FeatureCollection markerFeatureCollection = FeatureCollection.fromFeatures(features);
                                    GeoJsonSource markersSource = map.getSourceAs("kumpulan-selected-marker");
                                    if (markersSource != null) {
                                        markersSource.setGeoJson(markerFeatureCollection);
                                    }

                                    // Deletion waits for the snackbar action. If the user does not
                                    // act, the highlight stays until the next render clears it.
                                    Snackbar.make(coordinatorLayout, "Hapus Point ?", Snackbar.LENGTH_LONG)
                                            .setAction("HAPUS", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // parseInt yields a primitive int, so
                                                    // List.remove(int) deletes by position. The id is
                                                    // the vertex index assigned at the last render.
                                                    activeSatuDaftarLatlng.remove(Integer.parseInt(idSelectedFeature));
                                                    // Both sources are emptied first. The render that
                                                    // follows refills the markers and, because
                                                    // selectMarkerHapus is set, clears the highlight
                                                    // again.
                                                    FeatureCollection empetFeatureCollection = FeatureCollection.fromFeatures(new Feature[]{});
                                                    GeoJsonSource markerSourcee = map.getSourceAs("kumpulan-selected-marker");
                                                    if (markerSourcee != null) {
                                                        markerSourcee.setGeoJson(empetFeatureCollection);
                                                    }
                                                    GeoJsonSource markersSource = map.getSourceAs("kumpulan-marker");
                                                    if (markersSource != null) {
                                                        markersSource.setGeoJson(empetFeatureCollection);
                                                    }
                                                    renderPointnMidPoint();
                                                }
                                            }).show();

                                }
                            }
                        }
                    }
                });


                mapboxMap.addOnCameraMoveListener(new MapboxMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        // The zoom is truncated, so 15.8 shows as zoom 15.
                        int zoom = (int) mapboxMap.getCameraPosition().zoom;
                        txt_zoomteks.setText("zoom " + String.valueOf(zoom));
                    }
                });

                // After 300 ms, once the map is ready, the add and location buttons move down by
                // tbtn.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_add.animate().translationYBy(tbtn).setDuration(500).start();
                        btn_mylokasi.animate().translationYBy(tbtn).setDuration(600).start();
                    }
                }, 300);

            }
        });


        // dragging a marker moves a vertex, dragging a mid marker inserts a new one
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Touch events reach this listener before the map handles them; returning false
                // below lets the map still receive them.
                if (map != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        PointF pointF = new PointF(event.getX(), event.getY());

                        List<Feature> features = null;
                        try {
                            features = map.queryRenderedFeatures(pointF, "kumpulan-marker-layer");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A press on any marker starts a drag. Map gestures are turned off so the
                        // finger moves the marker instead of panning.
                        if (features.size() != 0) {
                            // The grabbed marker's type and id are captured once here, and every
                            // move uses them until release.
                            String typefeat = features.get(0).getStringProperty("type");
                            idSelectedFeature = features.get(0).getId();

                            movemarker = true;
                            map.getUiSettings().setScrollGesturesEnabled(false);
                            map.getUiSettings().setRotateGesturesEnabled(false);
                            map.getUiSettings().setAllGesturesEnabled(false);

                            if (typefeat.equals("mainmarker")) {
                                typeDataFeature = "mainmarker";
                            } else {
                                if (typefeat.equals("midmarker")) {
                                    typeDataFeature = "midmarker";
                                } else {
                                    typeDataFeature = "last-midmarker";
                                }
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // On release, a full render rebuilds the mid markers and their ids from
                        // the changed list, and statusInsertMid is reset so the next mid-marker
                        // drag inserts again. Gestures are re-enabled on every release, whether or
                        // not a marker was grabbed.
                        if (movemarker) {
                            movemarker = false;
                            statusInsertMid=true;
                            renderPointnMidPoint();

                        }
                        map.getUiSettings().setScrollGesturesEnabled(true);
                        map.getUiSettings().setRotateGesturesEnabled(true);
                        map.getUiSettings().setAllGesturesEnabled(true);


                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                        if (movemarker) {

                            // index is the marker id captured at ACTION_DOWN, that is, a vertex
                            // position.
                            int index = Integer.parseInt(idSelectedFeature);
                            PointF pointF = new PointF(event.getX(), event.getY());
                            LatLng lokasiBaru = map.getProjection().fromScreenLocation(pointF);
                            // A Point is replaced outright.
                            if (typeDataVector.equals("Point")) {
                                activeSatuDaftarLatlng.clear();
                                activeSatuDaftarLatlng.add(lokasiBaru);
                                // Each move emits the whole list, and the ps subscriber redraws
                                // from it.
                                ps.onNext(activeSatuDaftarLatlng);


                            } else {

                                // A main marker overwrites its own vertex. Only main markers are
                                // emitted during the drag, so the mid markers disappear until
                                // release.
                                if (typeDataFeature.equals("mainmarker")) {
                                    activeSatuDaftarLatlng.set(index, lokasiBaru);
                                    ps.onNext(activeSatuDaftarLatlng);
                                } else {
                                    // A mid marker carries the index of the later of its two
                                    // vertices, so inserting there puts the new vertex between
                                    // them. With A, B, C the A–B mid marker has id 1; the first
                                    // move gives A, X, B, C, and later moves set index 1.
                                    if (typeDataFeature.equals("midmarker")) {
                                        if (statusInsertMid) {
                                            statusInsertMid=false;
                                            activeSatuDaftarLatlng.add(index, lokasiBaru);
                                        } else {

                                            activeSatuDaftarLatlng.set(index, lokasiBaru);
                                        }
                                        ps.onNext(activeSatuDaftarLatlng);


                                    } else {
                                        // The last-mid marker sits between the last and first
                                        // vertex and carries the last index, so index + 1 appends.
                                        // With A, B, C its id is 2, and the first move gives A, B,
                                        // C, X, which still closes back to A.
                                        if (statusInsertMid) {
                                            statusInsertMid=false;
                                            activeSatuDaftarLatlng.add(index + 1, lokasiBaru);
                                        } else {
                                            activeSatuDaftarLatlng.set(index + 1, lokasiBaru);
                                        }
                                        ps.onNext(activeSatuDaftarLatlng);
                                    }
                                }

                            }

                        }
                    }
                }


                // Returning false keeps the map receiving the event; panning during a drag is
                // blocked only by the disabled gestures.
                return false;
            }
        });

        // Centres the camera on the last location broadcast at zoom 17. Before any fix arrives,
        // only a message is shown.
        btn_mylokasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lokasiAnda != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lokasiAnda.getLatitude(), lokasiAnda.getLongitude()), 17));
                } else {
                    Toast.makeText(LihatData.this, "Sedang mencari lokasi...", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Closes the detail view. Each translation here reverses one in prosesMetadata, and
        // because translationYBy is relative, the two must stay paired or the views drift off
        // screen.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               clearMap();
               bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
               frame_bottomsheetpanel.setVisibility(View.GONE);
                containertoolbar.animate().translationYBy(1000).setDuration(300).start();
                containerToolbarStat=false;
                container_edit.animate().translationYBy(-1000).setDuration(300).start();
                btn_mylokasi.animate().translationYBy(-1000).setDuration(300).start();
                btn_focus.animate().translationYBy(tbtn).setDuration(300).start();
                btn_layer.animate().translationYBy(tbtn).setDuration(300).start();
                btn_add.animate().translationYBy(-1000).setDuration(300).start();

            }
        });

        // Switches the shown feature to edit mode. The detail shape from renderVectorInMap is not
        // kept in polygon or polyline, so all annotations are removed and renderPointnMidPoint
        // redraws the vertices already in activeSatuDaftarLatlng as an editable shape with
        // markers.
        btn_edite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.removeAnnotations();
                // tambahLayerCanvas does nothing once the edit sources exist.
                tambahLayerCanvas();
                editVectoStatus=true;
                baruAtauLAma=false;
                frame_bottomsheetpanel.setVisibility(View.GONE);
                container_edit.animate().translationYBy(-1000).setDuration(300).start();
                btn_savedata.animate().translationYBy(-1000).setDuration(300).start();
                btn_canceledit.animate().translationYBy(-1000).setDuration(300).start();
                renderPointnMidPoint();


            }
        });

        // Starts a new geometry for the form's editable layer. The type comes from the intent and
        // the name from namaMainFormulir, and clearMap empties the vertex list and the marker
        // sources that tambahLayerCanvas has just ensured exist.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("btn add");
                tambahLayerCanvas();
                clearMap();
                editVectoStatus=true;
                baruAtauLAma=true;
                typeDataVector=maintypevector;
                nama_formulir=namaMainFormulir;
                containertoolbar.animate().translationYBy(-1000).setDuration(300).start();
                containerToolbarStat=false;
                btn_savedata.animate().translationYBy(-1000).setDuration(300).start();
                btn_add.animate().translationYBy(1000).setDuration(300).start();
                btn_mylokasi.animate().translationYBy(1000).setDuration(300).start();
                btn_focus.animate().translationYBy(-tbtn).setDuration(300).start();
                btn_layer.animate().translationYBy(-tbtn).setDuration(300).start();
                btn_canceledit.animate().translationYBy(-1000).setDuration(300).start();

            }
        });

        // Leaves edit mode without saving; these slides undo the ones made by the add button.
        btn_canceledit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                frame_bottomsheetpanel.setVisibility(View.GONE);
                containertoolbar.animate().translationYBy(1000).setDuration(300).start();
                containerToolbarStat=false;
                editVectoStatus=false;
                btn_savedata.animate().translationYBy(1000).setDuration(300).start();
                btn_mylokasi.animate().translationYBy(-1000).setDuration(300).start();
                btn_focus.animate().translationYBy(tbtn).setDuration(300).start();
                btn_layer.animate().translationYBy(tbtn).setDuration(300).start();
                btn_add.animate().translationYBy(-1000).setDuration(300).start();
                btn_canceledit.animate().translationYBy(1000).setDuration(300).start();

                clearMap();
            }
        });

        // Saving waits 300 ms, then checks the vertex count before converting the list.
        btn_savedata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A Polygon needs at least 3 vertices and a Linestring at least 2. A Point
                        // is saved without a count check.
                        if (typeDataVector.equals("Polygon")) {
                            if (activeSatuDaftarLatlng.size() > 2) {
                                saveToGeojson();
                            } else {
                                Toast.makeText(LihatData.this, "Polygon belum dibuat", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (typeDataVector.equals("Linestring")) {
                                if (activeSatuDaftarLatlng.size() > 1) {
                                    saveToGeojson();
                                } else {
                                    Toast.makeText(LihatData.this, "LineString belum dibuat", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                saveToGeojson();
                            }
                        }
                    }
                }, 300);
            }
        });

        btn_hapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapusData();
            }
        });


        btn_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container_daftarlayer.setVisibility(View.VISIBLE);
            }
        });

        // Toggles only between expanded and collapsed; a press while the sheet is dragging,
        // settling or hidden does nothing.
        fabopenbottomshet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            }
        });

        btn_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bboxe != null) {
                    // Fits the camera to the form's bounds with 50 px of padding.
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bboxe, 50));
                }
            }
        });

        // Closes the panel without applying it. Boxes whose layer is in the applied list are
        // checked again, and daftarLayerCheked itself is unchanged.
        btn_daftar_layer_batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("klik batal");
                container_daftarlayer.setVisibility(View.GONE);
                for (View view : daftarView_checkbox) {
                    CheckBox checkBox = (CheckBox) view;
                    if (checkBox != null) {
                        String namacheck = (String) checkBox.getText();
                        if (namacheck != null) {
                            if (daftarLayerCheked.indexOf(namacheck) >= 0) {
                                checkBox.setChecked(true);
                            }
                        }
                    }
                }
            }
        });

        btn_daftar_layer_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container_daftarlayer.setVisibility(View.GONE);
                // Applies the panel. The checked list is rebuilt from the boxes in panel order.
                daftarLayerCheked.clear();
                for (View view : daftarView_checkbox) {
                    CheckBox checkBox = (CheckBox) view;
                    if (checkBox.isChecked()) {
                        String namacheck = checkBox.getText().toString();
                        daftarLayerCheked.add(namacheck);
                    }
                }

                // The first checked name becomes the only layer that answers taps. With nothing
                // checked, namalayer_atas keeps its previous value.
                if (daftarLayerCheked.size()>0){
                    namalayer_atas=daftarLayerCheked.get(0);
                }

                showOrHideLayers(daftarLayerCheked);

            }
        });


    }

    /**
     * Adds the edit overlay once: an empty vertex marker source, drawn by a circle layer coloured
     * by each feature's type property, and an empty selection source drawn in yellow. The
     * selection layer sits on top because it is added later.
     */
    private void tambahLayerCanvas() {
        if (tambahLayer) {
            tambahLayer = false;


            FeatureCollection markerFeatureCollection = FeatureCollection.fromFeatures(new Feature[]{});
            GeoJsonSource markersSource = new GeoJsonSource("kumpulan-marker", markerFeatureCollection);
            map.addSource(markersSource);

            FeatureCollection markerFeatureCollectmd = FeatureCollection.fromFeatures(new Feature[]{});
            GeoJsonSource markerSourcee = new GeoJsonSource("kumpulan-selected-marker", markerFeatureCollectmd);
            map.addSource(markerSourcee);


            // Main markers are red; mid and last-mid markers share a green colour. All use the
            // same radius, 13.
            CircleLayer markerLayer = new CircleLayer("kumpulan-marker-layer", "kumpulan-marker")
                    .withProperties(circleRadius(13f),
                            circleColor(Function.property("type", categorical(stop("mainmarker", circleColor(Color.parseColor("#B71C1C"))),
                                    stop("midmarker", circleColor(Color.parseColor("#8BC34A"))),
                                    stop("last-midmarker", circleColor(Color.parseColor("#8BC34A")))))));

            map.addLayer(markerLayer);


            CircleLayer markerLayer2 = new CircleLayer("kumpulan-selected-marker-layer", "kumpulan-selected-marker")
                    .withProperties(circleRadius(13f),
                            circleColor(Color.YELLOW));

            map.addLayer(markerLayer2);
        }

    }

    /**
     * Resets edit state. It removes every annotation on the map, forgets the shape objects so the
     * next render creates new ones, and empties the vertex list and both marker sources. A source
     * that does not exist yet is skipped.
     */
    private void clearMap() {
        map.removeAnnotations();
        polygon=null;
        polyline=null;
        activeSatuDaftarLatlng.clear();
        FeatureCollection empetFeatureCollection = FeatureCollection.fromFeatures(new Feature[]{});
        GeoJsonSource markerrSourcee = map.getSourceAs("kumpulan-selected-marker");
        if (markerrSourcee != null) {
            markerrSourcee.setGeoJson(empetFeatureCollection);
        }
        GeoJsonSource markersSource = map.getSourceAs("kumpulan-marker");
        if (markersSource != null) {
            markersSource.setGeoJson(empetFeatureCollection);
        }
    }

    /**
     * Rebuilds the markers and the shape from activeSatuDaftarLatlng. Vertices are emitted one by
     * one and, through observeOn, handled on the main thread; onCompleted then draws or updates
     * the polygon or polyline. A Point gets no shape, only its marker.
     */
    private void renderPointnMidPoint() {
        final List<Feature> daftarFeature = new ArrayList<>();
        Observable.from(activeSatuDaftarLatlng)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LatLng>() {
                    @Override
                    public void onCompleted() {
                        if (typeDataVector.equals("Polygon")) {
                            if (polygon == null) {
                                polygon = map.addPolygon(new PolygonOptions()
                                        .addAll(activeSatuDaftarLatlng)
                                        .fillColor(Color.YELLOW)
                                        .alpha(0.4f));

                                System.out.println("polygon ada");
                            } else {
                                polygon.setPoints(activeSatuDaftarLatlng);

                            }
                        } else {
                            if (typeDataVector.equals("Linestring")) {
                                if (polyline == null) {
                                    polyline = map.addPolyline(new PolylineOptions()
                                            .addAll(activeSatuDaftarLatlng)
                                            .color(Color.DKGRAY)
                                            .width(4));
                                    System.out.println("polygon ada");
                                } else {
                                    polyline.setPoints(activeSatuDaftarLatlng);

                                }
                            }
                        }

                        // The marker source is replaced 100 ms after the shape update, and the
                        // deletion highlight is cleared once if it was set.
                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FeatureCollection markerFeatureCollection = FeatureCollection.fromFeatures(daftarFeature);
                                GeoJsonSource markersSource = map.getSourceAs("kumpulan-marker");
                                if (markersSource != null) {
                                    markersSource.setGeoJson(markerFeatureCollection);
                                }
                                if (selectMarkerHapus) {
                                    selectMarkerHapus = false;
                                    FeatureCollection empetFeatureCollection = FeatureCollection.fromFeatures(new Feature[]{});
                                    GeoJsonSource markerSourcee = map.getSourceAs("kumpulan-selected-marker");
                                    if (markerSourcee != null) {
                                        markerSourcee.setGeoJson(empetFeatureCollection);
                                    }
                                }
                            }
                        }, 100);
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("error " + e);

                    }

                    @Override
                    public void onNext(LatLng latLng) {
                        JsonObject properties = new JsonObject();
                        properties.addProperty("type", "mainmarker");

                        Feature feature = Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(latLng.getLongitude(), latLng.getLatitude())), properties);
                        // Each main marker's id is its indexOf position, the first position whose
                        // vertex matches. The drag and delete handlers parse this id back.
                        feature.setId(String.valueOf(activeSatuDaftarLatlng.indexOf(latLng)));
                        daftarFeature.add(feature);

                        // Mid markers need at least two vertices. Vertex 0 has no predecessor, so
                        // n vertices give n - 1 of them.
                        if (activeSatuDaftarLatlng.size() > 1) {
                            int index = activeSatuDaftarLatlng.indexOf(latLng);
                            if (index != 0) {
                                LatLng latLnge = activeSatuDaftarLatlng.get(index - 1);
                                LatLngBounds latLngBounds = new LatLngBounds.Builder()
                                        .include(latLng)
                                        .include(latLnge)
                                        .build();
                                // The centre of the bounds around two points is their
                                // latitude/longitude midpoint: (0, 0) and (2, 4) give (1, 2).
                                LatLng latLnee = latLngBounds.getCenter();


                                JsonObject properties2 = new JsonObject();
                                properties2.addProperty("type", "midmarker");


                                Feature feature2 = Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(latLnee.getLongitude(), latLnee.getLatitude())), properties2);

                                // The mid marker takes the later vertex's index, which the move
                                // handler inserts at.
                                feature2.setId(String.valueOf(activeSatuDaftarLatlng.indexOf(latLng)));
                                daftarFeature.add(feature2);

                                if (typeDataVector.equals("Polygon")) {
                                    // For a Polygon, the last vertex also gets a last-midmarker
                                    // toward vertex 0, covering the closing edge. == compares
                                    // references, so this matches the list's own last element.
                                    if (latLng == activeSatuDaftarLatlng.get(activeSatuDaftarLatlng.size() - 1)) {
                                        LatLng latLneLestItem = activeSatuDaftarLatlng.get(0);
                                        LatLngBounds latLnBounds = new LatLngBounds.Builder()
                                                .include(latLng)
                                                .include(latLneLestItem)
                                                .build();
                                        LatLng latLnELestitem = latLnBounds.getCenter();


                                        JsonObject properties3 = new JsonObject();
                                        properties3.addProperty("type", "last-midmarker");


                                        Feature feature3 = Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(latLnELestitem.getLongitude(), latLnELestitem.getLatitude())), properties3);

                                        feature3.setId(String.valueOf(activeSatuDaftarLatlng.indexOf(latLng)));
                                        daftarFeature.add(feature3);
                                    }
                                }

                            }
                        }
                    }
                });

    }


    /**
     * Creates the drag subject and its single subscriber. Each emission builds main markers only,
     * with ids from indexOf, then posts to the main looper to update the shape and the marker
     * source. onDestroy completes the subject.
     */
    private void createObserablePs() {

        ps = PublishSubject.create();
        ps.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<LatLng>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ArrayList<LatLng> pemetaanPointLatlngs) {
                        final List<Feature> daftarFeature = new ArrayList<>();
                        for (LatLng latLng : pemetaanPointLatlngs) {
                            JsonObject properties = new JsonObject();
                            properties.addProperty("type", "mainmarker");

                            Feature feature = Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(latLng.getLongitude(), latLng.getLatitude())), properties);
                            feature.setId(String.valueOf(activeSatuDaftarLatlng.indexOf(latLng)));
                            daftarFeature.add(feature);


                        }

                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (typeDataVector.equals("Polygon")) {
                                    if (polygon == null) {
                                        polygon = map.addPolygon(new PolygonOptions()
                                                .addAll(activeSatuDaftarLatlng)
                                                .fillColor(Color.YELLOW)
                                                .alpha(0.4f));

                                    } else {
                                        polygon.setPoints(activeSatuDaftarLatlng);

                                    }
                                } else {
                                    if (typeDataVector.equals("Linestring")) {
                                        if (polyline == null) {
                                            polyline = map.addPolyline(new PolylineOptions()
                                                    .addAll(activeSatuDaftarLatlng)
                                                    .color(Color.DKGRAY)
                                                    .width(4));
                                        } else {
                                            polyline.setPoints(activeSatuDaftarLatlng);

                                        }
                                    }
                                }

                                FeatureCollection markerFeatureCollection = FeatureCollection.fromFeatures(daftarFeature);
                                GeoJsonSource markersSource = map.getSourceAs("kumpulan-marker");
                                if (markersSource != null) {
                                    markersSource.setGeoJson(markerFeatureCollection);
                                }
                                if (selectMarkerHapus) {
                                    selectMarkerHapus = false;
                                    FeatureCollection empetFeatureCollection = FeatureCollection.fromFeatures(new Feature[]{});
                                    GeoJsonSource markerSourcee = map.getSourceAs("kumpulan-selected-marker");
                                    if (markerSourcee != null) {
                                        markerSourcee.setGeoJson(empetFeatureCollection);
                                    }
                                }
                            }
                        });

                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the MapView follows the activity lifecycle.
        mapView.onResume();
    }


    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();

        // CustomBroadCastReceiver shows connectivity changes in the status TextView. It is created
        // fresh on each start and unregistered in onStop.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        TextView txtconektifitas = findViewById(R.id.textView23);
        customBroadCastReceiver = new CustomBroadCastReceiver(txtconektifitas, this);
        registerReceiver(customBroadCastReceiver, intentFilter);

        // Location fixes from FusedLocationLihatData reach mMessageReceiver only while the
        // activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("lokasi_lihatdata"));

    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
        unregisterReceiver(customBroadCastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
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
        // Completing ps ends its subscription, and the location service started in onMapReady is
        // stopped.
        ps.onCompleted();
        stopService(new Intent(this,FusedLocationLihatData.class));

    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }


    /**
     * The Up arrow goes through onBackPressed, so unsaved edits also ask for confirmation.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // Leaving during an edit needs confirmation, and Batal just closes the dialog.
        if (editVectoStatus) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("Data anda belum dikirim/disimpan!. Apakah anda ingin keluar ?");
            dialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.setNegativeButton("Batal", null);
            dialog.create().show();
        } else {
            finish();
        }
    }


    /**
     * Fetches the form with the stored token and id_peta. A response without an error body counts
     * as success and is passed to setMape; an error code or a failure only closes the dialog and
     * logs.
     */
    private void getSatuFOrmulir() {
        String token = sharedPreferences.getId();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(GlobalConstant.base_url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestUrlInterfaces client = retrofit.create(RequestUrlInterfaces.class);
        Call<SatuFormulirModel> call = client.SatuFormulirActionLihatData(token, id_peta);
        call.enqueue(new retrofit2.Callback<SatuFormulirModel>() {
            @Override
            public void onResponse(Call<SatuFormulirModel> call, Response<SatuFormulirModel> response) {
                // The dialog is closed before the body is checked, so it also closes on errors.
                progressDialog.dismiss();
                if (response.errorBody() == null) {
                    SatuFormulirModel satuFormulirModel = response.body();
                    List<SatuFormulirLayerModel> daftarLayer = satuFormulirModel.getDatas();
                    for (SatuFormulirLayerModel layerModelquery : daftarLayer) {
                        String nama = layerModelquery.getNama();
                        boolean editableornot = layerModelquery.getEditablelayer();
                        // If several layers are editable, the last one wins. If none is,
                        // namaMainFormulir stays null and the add button stays hidden.
                        if (editableornot) {
                            namaMainFormulir = nama;
                        }
                    }
                    setMape(satuFormulirModel);

                } else {
                    System.out.println("error request " + response.code());
                }
            }

            @Override
            public void onFailure(Call<SatuFormulirModel> call, Throwable t) {
                progressDialog.dismiss();
                System.out.println("fatal error request ");
            }
        });
    }

    /**
     * Offline load: the cached form JSON, keyed by the intent title, is parsed on an I/O thread.
     * The one-element array carries the result out of the anonymous observer to onCompleted, which
     * runs setMape on the main thread.
     */
    private void getSatuFOrmulirOffline() {
        final SatuFormulirModel[] satuFormulirModel = {null};
        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                        setMape(satuFormulirModel[0]);
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("error setmape " + e);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        System.out.println("offline jalan");
                        String gsonDataformulir = sharedPreferences.getShared("data_formulir", namaMainFormulir2);
                        Gson gson = new Gson();
                        Type type = new TypeToken<SatuFormulirModel>() {
                        }.getType();
                        satuFormulirModel[0] = gson.fromJson(gsonDataformulir, type);
                        List<SatuFormulirLayerModel> daftarLayer = satuFormulirModel[0].getDatas();
                        for (SatuFormulirLayerModel layerModelquery : daftarLayer) {
                            String nama = layerModelquery.getNama();
                            boolean editableornot = layerModelquery.getEditablelayer();
                            if (editableornot) {
                                namaMainFormulir = nama;
                            }
                        }
                    }
                });
    }

    /**
     * Applies a loaded form. It keeps the layer list, sets the style, stores the style URL and
     * computes the focus bounds. On the main thread it then adds one checked box per layer, picks
     * the first layer for taps and caches the form.
     */
    private void setMape(final SatuFormulirModel body) {
        listSatuFormulirLayerModel = body.getDatas();
        // Adding is offered only when the form has an editable layer to add to.
        btn_add.setVisibility(namaMainFormulir != null ? View.VISIBLE : View.INVISIBLE);
        String url = body.getMapbox_style();
        if (url != null) {
            // The form's style URL replaces the layout style or the one onCreate restored offline.
            map.setStyleUrl(url);
            System.out.println("url " + url);
        }

        List<LatLng> latlng = body.getLatlinge();
        // The URL is stored for offline starts, where onCreate applies it to the MapView.
        sharedPreferences.setShared("urlmap", "urlmap", url);
        // With no coordinates, bboxe keeps its earlier value, which is null on the first load.
        if (latlng.size() > 0) {
            bboxe = new LatLngBounds.Builder()
                    .includes(latlng)
                    .build();
        }

        Observable.just(listSatuFormulirLayerModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SatuFormulirLayerModel>>() {
                    @Override
                    public void onCompleted() {
                        // Every box starts checked, so the first layer in form order becomes
                        // namalayer_atas.
                        if (daftarLayerCheked.size() > 0) {
                            namalayer_atas = daftarLayerCheked.get(0);
                        }
                        savemetadataAsJson(body);

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("setmape2 error " + e);
                    }

                    @Override
                    public void onNext(List<SatuFormulirLayerModel> satuFormulirLayerModels) {
                        for (SatuFormulirLayerModel layerModelquery : satuFormulirLayerModels) {
                            System.out.println("ada");
                            // Each box starts checked, matching the name added to
                            // daftarLayerCheked.
                            CheckBox checkBox = new CheckBox(LihatData.this);
                            checkBox.setChecked(true);
                            checkBox.setText(layerModelquery.getNama());
                            daftarLayerCheked.add(layerModelquery.getNama());
                            daftarView_checkbox.add(checkBox);
                            liner_daftar_layer.addView(checkBox);


                        }
                    }
                });
    }

    /**
     * Caches the form on a new thread with no observeOn. The whole model is stored as JSON under
     * data_formulir, keyed by namaMainFormulir2, which getSatuFOrmulirOffline reads back; the bbox
     * numbers go under data_bbox.
     */
    private void savemetadataAsJson(final SatuFormulirModel body) {
        Observable.just(body)
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<SatuFormulirModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(SatuFormulirModel formulirModel) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<SatuFormulirModel>() {
                        }.getType();
                        String gsonformulir = gson.toJson(formulirModel, type);
                        sharedPreferences.setShared("data_formulir", namaMainFormulir2, gsonformulir);

                        Type typeDataBbox = new TypeToken<List<Double>>() {
                        }.getType();
                        String databbox = gson.toJson(formulirModel.getDataBox(), typeDataBbox);
                        sharedPreferences.setShared("data_bbox", namaMainFormulir2, databbox);
                    }
                });
    }


    /**
     * Fetches one feature's detail with 15 s connect and read timeouts. The scalars converter is
     * registered first and the raw ResponseBody is read as text and parsed as JSON; its geojson
     * object goes to prosesGeojson. Earlier annotations are removed before the request.
     */
    private void getReadDetail2(Double id, String dataid) {
        progressDialog.show();
        map.removeAnnotations();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();


        progressDialog.show();
        map.removeAnnotations();
        String token = sharedPreferences.getId();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(GlobalConstant.base_url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        RequestUrlInterfaces client = retrofit.create(RequestUrlInterfaces.class);
        // Passes the token, the form id, the feature id and the layer id.
        Call<ResponseBody> call = client.ReadDetailAction4(token, id_peta,id,dataid);

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                if (response.errorBody() == null) {
                    String responseText = null;
                    try {
                        responseText = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(responseText);
                        try {
                             // The type and form id are stored under the layer name before the
                             // geojson key is read, so they are set even when that key is missing.
                             sharedPreferences.setShared("type_data_vector", nama_formulir, typeDataVector);
                            sharedPreferences.setShared("formulirid_" + nama_formulir, "id", id_peta);
                            // A missing geojson key throws JSONException and shows a not-available
                            // toast.
                            JSONObject geojsonObject = jsonObject.getJSONObject("geojson");
                            prosesGeojson(geojsonObject.toString());

                        } catch (JSONException e) {
                            System.out.println(e);
                            Toast.makeText(LihatData.this, "Data tidak tersedia", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    System.out.print("error " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                System.out.print("error " + t.getMessage());
            }
        });
    }


    /**
     * On an I/O thread, an editable layer's detail is written to detail.geojson in the app-private
     * folder_geojson directory, replacing the previous file, and the layer name is stored.
     * onCompleted then renders the detail on the main thread.
     */
    public void prosesGeojson(final String geojson) {
        Observable.just(geojson)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        renderVectorInMap(geojson);
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("prosesgeojson error" + e);
                    }

                    @Override
                    public void onNext(String s) {
                        // Only editable layers are copied to disk.
                        if (editabelLayer){
                            sharedPreferences.setShared("namaformulir","namaformulir",namalayer_atas);
                            ContextWrapper cw = new ContextWrapper(LihatData.this);
                            File directory = cw.getDir("folder_geojson", Context.MODE_PRIVATE);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }
                            File file = new File(directory, "detail.geojson");
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            try {
                                fos.write(s.getBytes());

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Parses the detail feature into activeSatuDaftarLatlng, which is cleared first so no vertices
     * from an earlier feature remain. GeoJSON positions are ordered longitude then latitude, so
     * index 1 is read as lat and index 0 as lng. onCompleted fills the details panel.
     */
    public void renderVectorInMap(final String geojson) {
        activeSatuDaftarLatlng.clear();
        Observable.just(geojson)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        prosesMetadata();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("error " + e);
                    }

                    @Override
                    public void onNext(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                             // properties and geometry are required. A missing key throws, the
                             // exception is caught and printed, and onCompleted still runs
                             // prosesMetadata with whatever dataProperties holds.
                             dataProperties = jsonObject.getJSONObject("properties");
                            JSONObject jsonGeometry = jsonObject.getJSONObject("geometry");
                            String type = jsonGeometry.getString("type");
                            JSONArray jsonArray = jsonGeometry.getJSONArray("coordinates");
                            if (type.equals("Point")) {
                                Double lat = jsonArray.getDouble(1);
                                Double lng = jsonArray.getDouble(0);
                                activeSatuDaftarLatlng.add(new LatLng(lat, lng));
                                // A Point gets only its marker. Lines and polygons are drawn as
                                // plain annotations that are not stored in polyline or polygon,
                                // which is why the edit button removes all annotations.
                                renderPointnMidPoint();


                            } else {

                                if (type.equals("LineString")) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONArray jsonArrayCoordinatNode = jsonArray.getJSONArray(i);
                                        Double lat = jsonArrayCoordinatNode.getDouble(1);
                                        Double lng = jsonArrayCoordinatNode.getDouble(0);
                                        activeSatuDaftarLatlng.add(new LatLng(lat, lng));
                                    }
                                    map.addPolyline(new PolylineOptions()
                                            .addAll(activeSatuDaftarLatlng)
                                            .color(Color.RED)
                                            .width(4));
                                } else if (type.equals("Polygon")) {
                                    // outer ring only; the closing point is skipped
                                    JSONArray arrayDalem = jsonArray.getJSONArray(0);
                                    // Example: a square ring of 5 positions, whose fifth equals
                                    // the first, yields 4 vertices.
                                    for (int i = 0; i < arrayDalem.length(); i++) {
                                        if (i < arrayDalem.length() - 1) {
                                            JSONArray jsonArrayMap = arrayDalem.getJSONArray(i);
                                            Double lat = jsonArrayMap.getDouble(1);
                                            Double lng = jsonArrayMap.getDouble(0);
                                            activeSatuDaftarLatlng.add(new LatLng(lat, lng));
                                        }
                                    }
                                    map.addPolygon(new PolygonOptions()
                                            .addAll(activeSatuDaftarLatlng)
                                            .fillColor(Color.YELLOW)
                                            .alpha(0.4f));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fills the details panel from the form metadata and dataProperties, then slides the detail
     * view in. An image field loads its picture from the server; other fields show the value as
     * text with a thin grey separator.
     */
    private void prosesMetadata() {
        LinearLayout layoutDetail = findViewById(R.id.linerdetail);
        layoutDetail.removeAllViews();
        // 1 dp in pixels, for example 3 px at density 3, used as the separator height.
        int margint = Math.round(1 * getResources().getDisplayMetrics().density);
        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {


                        // The views slide in only when the panel is not already open, so tapping
                        // another feature while it is shown does not move them again.
                        if (!containerToolbarStat){
                            containertoolbar.animate().translationYBy(-1000).setDuration(300).start();
                            btn_add.animate().translationYBy(1000).setDuration(300).start();
                            btn_mylokasi.animate().translationYBy(1000).setDuration(300).start();
                            container_edit.animate().translationYBy(1000).setDuration(300).start();
                            btn_focus.animate().translationYBy(-tbtn).setDuration(300).start();
                            btn_layer.animate().translationYBy(-tbtn).setDuration(300).start();
                            containerToolbarStat=true;

                            // Edit and delete show only for an editable layer, and cancel becomes
                            // CLOSE.
                            btn_edite.setEnabled(editabelLayer);
                            btn_hapus.setEnabled(editabelLayer);
                            btn_edite.setVisibility(editabelLayer ? View.VISIBLE : View.GONE);
                            btn_hapus.setVisibility(editabelLayer ? View.VISIBLE : View.GONE);
                            btn_cancel.setText("CLOSE");

                        }

                        frame_bottomsheetpanel.setVisibility(View.VISIBLE);
                        // Only the first detail shown takes an offline snapshot.
                        if (inserOfflineDbStatus) {
                            inserOfflineDbStatus = false;
                            saveFeatureToOffline();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("error prosesmetadata");
                    }

                    @Override
                    public void onNext(Integer integer) {

                        for (FormElementModelIsi isi : dataFormElementModel) {
                            if (!isi.getTitle().equals("the_geom")) {
                                if (!isi.getTitle().equals("id")) {
                                    TextView field = new TextView(LihatData.this);
                                    field.setPadding(0, 10, 0, 5);
                                    field.setText(isi.getTitle_alias());
                                    field.setTypeface(Typeface.DEFAULT_BOLD);
                                    String bentuk = isi.getBentuk();
                                    // For image fields the title is added first. An empty path
                                    // then adds nothing more, and the text null adds a plain null
                                    // label.
                                    if (bentuk.equals("image")) {

                                        final ImageView imageView = new ImageView(LihatData.this);
                                        RelativeLayout relativeLayoutImg = new RelativeLayout(LihatData.this);
                                        float newImgLebar = LihatData.this.getResources().getDimension(R.dimen.dimen_entry_in_dp);
                                        LinearLayout.LayoutParams paramsnew = new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT, (int) (newImgLebar));
                                        paramsnew.setMargins(0,10,0,10);
                                        relativeLayoutImg.setLayoutParams(paramsnew);
                                        imageView.setLayoutParams(paramsnew);
                                        layoutDetail.addView(field);
                                        try {
                                            // The value is converted with toString, so a JSON null
                                            // becomes the text null, which the check below treats
                                            // as no image.
                                            final String pathimg = dataProperties.get(isi.getTitle()).toString();
                                            if (pathimg.length() > 0) {
                                                if (!pathimg.equals("null")) {
                                                    layoutDetail.addView(imageView);
                                                    // The full URL is base_url, then foto, then the
                                                    // stored path. Memory and disk caches are skipped,
                                                    // so a replaced image is loaded again.
                                                    Glide.with(LihatData.this).load(GlobalConstant.base_url + GlobalConstant_lib.foto + pathimg).centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);

                                                    imageView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Tapping opens DetailImage with the same URL.
                                                            Intent intent = new Intent(LihatData.this, DetailImage.class);
                                                            intent.putExtra("gambar", GlobalConstant.base_url + GlobalConstant_lib.foto + pathimg);
                                                            startActivity(intent);
                                                        }
                                                    });
                                                } else {
                                                    TextView fieldval = new TextView(LihatData.this);
                                                    fieldval.setText("null");
                                                    layoutDetail.addView(fieldval);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                        }
                                    } else {
                                        TextView fieldval = new TextView(LihatData.this);
                                        try {
                                            // A key missing from dataProperties throws, and the
                                            // row is still added with an empty value.
                                            fieldval.setText(dataProperties.get(isi.getTitle()).toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        View garis = new View(LihatData.this);
                                        garis.setBackgroundColor(Color.parseColor("#EEEEEE"));
                                        garis.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, margint));
                                        layoutDetail.addView(field);
                                        layoutDetail.addView(fieldval);
                                        layoutDetail.addView(garis);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sets each form layer's style layers visible when its name is in the list and hidden
     * otherwise. Style layers absent from the current style are skipped.
     */
    private void showOrHideLayers(final List<String> daftarLayarshow) {
        Observable.just(listSatuFormulirLayerModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SatuFormulirLayerModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<SatuFormulirLayerModel> satuFormulirLayerModels) {
                        for (SatuFormulirLayerModel layerModelquery : satuFormulirLayerModels) {
                            String nama = layerModelquery.getNama();
                            List<String> daftrLayer = layerModelquery.getLayerId();
                            if (daftarLayarshow.contains(nama)) {
                                for (String layerre : daftrLayer) {
                                    Layer mapLayer = map.getLayer(layerre);
                                    if (mapLayer != null) {
                                        mapLayer.setProperties(PropertyFactory.visibility(Property.VISIBLE));
                                    }
                                }
                            } else {
                                for (String layerre : daftrLayer) {
                                    Layer mapLayer = map.getLayer(layerre);
                                    if (mapLayer != null) {
                                        mapLayer.setProperties(PropertyFactory.visibility(Property.NONE));
                                    }
                                }
                            }
                        }
                    }
                });
    }


    /**
     * Converts activeSatuDaftarLatlng to GeoJSON coordinates on background threads. A Point
     * becomes [lng, lat] and a Linestring a list of pairs. A Polygon becomes one ring of pairs,
     * closed with the first vertex and wrapped in an outer array, so A, B, C becomes [[A, B, C,
     * A]].
     */
    private void saveToGeojson() {

        final JSONArray jsonArrayAKhir = new JSONArray();
        Observable.from(activeSatuDaftarLatlng)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .map(new Func1<LatLng, Integer>() {
                    @Override
                    public Integer call(LatLng latLng) {
                        // Each vertex becomes its indexOf position, which onNext uses to read it
                        // back.
                        return activeSatuDaftarLatlng.indexOf(latLng);
                    }
                })
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {

                        // Point and Linestring arrays are written as built; only a polygon gets
                        // the ring wrapper.
                        if (typeDataVector.equals("Point")) {
                            writeToJson(jsonArrayAKhir);
                        } else {
                            if (typeDataVector.equals("Linestring")) {
                                writeToJson(jsonArrayAKhir);
                            } else {
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(jsonArrayAKhir);
                                writeToJson(jsonArray);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer index) {
                        if (typeDataVector.equals("Point")) {
                            // A Point's coordinates are put directly into the result, giving [lng,
                            // lat].
                            LatLng latLng = activeSatuDaftarLatlng.get(index);
                            try {
                                jsonArrayAKhir.put(latLng.getLongitude());
                                jsonArrayAKhir.put(latLng.getLatitude());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (typeDataVector.equals("Linestring")) {
                                JSONArray jsonArraye = new JSONArray();
                                LatLng latLng = activeSatuDaftarLatlng.get(index);
                                try {
                                    jsonArraye.put(latLng.getLongitude());
                                    jsonArraye.put(latLng.getLatitude());
                                    jsonArrayAKhir.put(jsonArraye);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                JSONArray jsonArraye = new JSONArray();
                                LatLng latLng = activeSatuDaftarLatlng.get(index);
                                try {
                                    jsonArraye.put(latLng.getLongitude());
                                    jsonArraye.put(latLng.getLatitude());
                                    jsonArrayAKhir.put(jsonArraye);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // close the polygon ring with the first point
                                if (index == activeSatuDaftarLatlng.size() - 1) {
                                    JSONArray jsonArrayFinale = new JSONArray();
                                    LatLng latLngF = activeSatuDaftarLatlng.get(0);
                                    try {
                                        jsonArrayFinale.put(latLngF.getLongitude());
                                        jsonArrayFinale.put(latLngF.getLatitude());
                                        jsonArrayAKhir.put(jsonArrayFinale);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
    }


    /**
     * Writes the feature and launches the properties editor. onNext, on the main thread, stores
     * the type, feature id and new-or-existing flag and writes current_edit.geojson. onCompleted,
     * which follows, opens LibPropertiEditor2 for a new geometry or LibPropertiesEditor for an
     * edited one, both with request code 1111.
     */
    private void writeToJson(final JSONArray jsonArray) {
        Observable.just(jsonArray)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<JSONArray>() {
                    @Override
                    public void onCompleted() {
                        if (baruAtauLAma) {
                            Intent intent = new Intent(LihatData.this, LibPropertiEditor2.class);
                            intent.putExtra("idpeta", id_peta);
                            intent.putExtra("namaformulir", nama_formulir);
                            startActivityForResult(intent, 1111);
                        } else {
                            Intent intent = new Intent(LihatData.this, LibPropertiesEditor.class);
                            intent.putExtra("idpeta", id_peta);
                            intent.putExtra("namaformulir", nama_formulir);
                            startActivityForResult(intent, 1111);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONArray seluruhjsonarray) {
                        sharedPreferences.setShared("typedatavector", "typedatavector", typeDataVector);
                        // dataId is written as text, for example 42.0, or as null when no feature
                        // was tapped.
                        sharedPreferences.setShared("dataid", "dataid", String.valueOf(dataId));
                        sharedPreferences.setShared("baruataulama", "baruataulama", String.valueOf(baruAtauLAma));

                        JSONObject dsatuObject = new JSONObject();
                        JSONObject geometriObject = new JSONObject();
                        try {
                            dsatuObject.put("type", "Feature");
                            if (baruAtauLAma) {
                                JSONObject newProperties = new JSONObject();
                                dsatuObject.put("properties", newProperties);
                            } else {
                                // A new geometry gets an empty properties object, while an edited
                                // one keeps the properties loaded with it.
                                dsatuObject.put("properties", dataProperties);
                            }

                            // Linestring is written as the GeoJSON type LineString; Point and
                            // Polygon pass through unchanged.
                            if (typeDataVector.equals("Linestring")) {
                                geometriObject.put("type", "LineString");
                            } else {
                                geometriObject.put("type", typeDataVector);
                            }
                            geometriObject.put("coordinates", seluruhjsonarray);
                            dsatuObject.put("geometry", geometriObject);

                            ContextWrapper cw = new ContextWrapper(LihatData.this);
                            // The same private folder that prosesGeojson writes detail.geojson
                            // into; current_edit.geojson is replaced on each save.
                            File directory = cw.getDir("folder_geojson", Context.MODE_PRIVATE);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }
                            File file = new File(directory, "current_edit.geojson");
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            try {
                                fos.write(dsatuObject.toString().getBytes());

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Deletes the feature last tapped (dataId) on the server, with its own progress dialog and 15
     * s timeouts. On success the map is cleared and the detail view slides out with the same
     * offsets as the close button. An error response or a failure only closes the dialog.
     */
    private void hapusData() {
        final ProgressDialog progressDialog1 = new ProgressDialog(this);
        progressDialog1.setMessage("hapus data...");
        progressDialog1.show();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();

        String token = sharedPreferences.getId();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(GlobalConstant.base_url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        RequestUrlInterfaces client = retrofit.create(RequestUrlInterfaces.class);
        // Passes the token, the form id and the Double feature id.
        Call<ResponseBody> call = client.hapus2(token, id_peta, dataId);

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog1.dismiss();
                if (response.errorBody() == null) {
                    clearMap();
                    Toast.makeText(LihatData.this, "Data terhapus", Toast.LENGTH_SHORT).show();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    frame_bottomsheetpanel.setVisibility(View.GONE);
                    containertoolbar.animate().translationYBy(1000).setDuration(300).start();
                    containerToolbarStat=false;
                    container_edit.animate().translationYBy(-1000).setDuration(300).start();
                    btn_mylokasi.animate().translationYBy(-1000).setDuration(300).start();
                    btn_add.animate().translationYBy(-1000).setDuration(300).start();
                    btn_focus.animate().translationYBy(tbtn).setDuration(300).start();
                    btn_layer.animate().translationYBy(tbtn).setDuration(300).start();


                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog1.dismiss();

            }
        });

    }

    /**
     * Request 1111 is the properties editor opened by writeToJson. Request 123 with an OK result
     * reloads the form when a network is available. Other results are only passed to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1111 && resultCode == RESULT_OK) {

            // After 150 ms, edit mode ends with the same slides as the cancel-edit button, so the
            // add button's translations are undone.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                clearMap();
                containertoolbar.animate().translationYBy(1000).setDuration(300).start();
                containerToolbarStat=false;
                editVectoStatus=false;
                btn_mylokasi.animate().translationYBy(-1000).setDuration(300).start();
                btn_add.animate().translationYBy(-1000).setDuration(300).start();
                btn_savedata.animate().translationYBy(1000).setDuration(300).start();
                btn_focus.animate().translationYBy(tbtn).setDuration(300).start();
                btn_layer.animate().translationYBy(tbtn).setDuration(300).start();
                btn_canceledit.animate().translationYBy(1000).setDuration(300).start();

                }
            }, 150);




        } else if (requestCode == 123 && resultCode == RESULT_OK) {
            // The network is checked again before reloading.
            EasyNetworkMod easyNetworkMod = new EasyNetworkMod(LihatData.this);
            networkStat = easyNetworkMod.isNetworkAvailable();
            if (networkStat) {
                getSatuFOrmulir();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Builds a 10-character string, each character picked uniformly from 26 lowercase letters and
     * 10 digits, so there are 36^10 possible results.
     */
    private String randomStringe() {

        char[] chars = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 10; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Runs only for editable layers. It deletes the form's offline rows (namaMainFormulir2), then
     * stores the features around the current view.
     */
    private void saveFeatureToOffline() {
        // The delete runs in onNext before onCompleted calls insert, so rows of the earlier
        // snapshot are gone before checkId looks for duplicates.
        if (editabelLayer) {
            Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.newThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onCompleted() {
                            insert();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Integer integer) {
                            hapusOffline(namaMainFormulir2);
                        }
                    });
        }

    }

    /**
     * Stores the features rendered around the current view in datageojson_offline under
     * namaMainFormulir2, then records which form, layer and type the snapshot belongs to.
     */
    private void insert() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // The centre of the visible region, converted back to screen pixels, anchors the query
        // rectangle.
        LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;

        PointF titikTengah = map.getProjection().toScreenLocation(latLngBounds.getCenter());
        // The query rectangle is twice the screen size in each direction around that centre. On a
        // 1080 × 1920 screen centred at (540, 960), it spans (-540, -960) to (1620, 2880), half a
        // screen beyond each edge.
        RectF rekBaru = new RectF(titikTengah.x - width, titikTengah.y - height, titikTengah.x + width, titikTengah.y + height);

        Observable.from(daftarLayers)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        // The keys describing the snapshot are written once all layers have been
                        // processed.
                        sharedPreferences.setShared("namamainformulir_offline", "namamainformulir_offline", namaMainFormulir2);
                        sharedPreferences.setShared("namalayerid_offline", "namalayerid_offline", MainLayerId);
                        sharedPreferences.setShared("formulirid_" + namaMainFormulir2, "id", id_peta);
                        sharedPreferences.setShared("namasubformulir", "namasubformulir", nama_formulir);
                        sharedPreferences.setShared("type_data_vector", namaMainFormulir2, typeDataVector);

                        System.out.println("insert data selesai");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        // Only style layer ids containing fill or line are scanned, and both
                        // branches store features the same way.
                        if (s.contains("fill")) {
                            // Only features the map currently renders inside the rectangle are
                            // returned.
                            List<Feature> features = map.queryRenderedFeatures(rekBaru, s);

                            for (Feature feature : features) {
                                Gson gson = new Gson();
                                Type idType = new TypeToken<HashMap<String, Object>>() {
                                }.getType();
                                HashMap<String, Object> gsonObject = gson.fromJson(feature.getProperties(), idType);
                                Double id = (Double) gsonObject.get("id");
                                // The Double id is written without decimals: 42.0 becomes 42. The
                                // ### pattern has no grouping, so 1234.0 becomes 1234.
                                String strid = new DecimalFormat("###").format(id);
                                if (strid.trim().length() > 0) {
                                    // checkId keeps one row per id and form, so a feature drawn by
                                    // several layers is stored once.
                                    if (!checkId(strid)) {
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("nama", strid);
                                        // The whole feature, geometry and properties, is stored as
                                        // GeoJSON text.
                                        contentValues.put("geojson", feature.toJson());
                                        contentValues.put("formulir", namaMainFormulir2);
                                        addDataoffline(contentValues);

                                    }
                                }

                            }
                        } else {
                            if (s.contains("line")) {
                                List<Feature> features = map.queryRenderedFeatures(rekBaru, s);

                                for (Feature feature : features) {
                                    Gson gson = new Gson();
                                    Type idType = new TypeToken<HashMap<String, Object>>() {
                                    }.getType();
                                    HashMap<String, Object> gsonObject = gson.fromJson(feature.getProperties(), idType);
                                    Double id = (Double) gsonObject.get("id");
                                    String strid = new DecimalFormat("###").format(id);
                                    if (strid.trim().length() > 0) {
                                        if (!checkId(strid)) {
                                            ContentValues contentValues = new ContentValues();
                                            contentValues.put("nama", strid);
                                            contentValues.put("geojson", feature.toJson());
                                            contentValues.put("formulir", namaMainFormulir2);
                                            addDataoffline(contentValues);

                                        }
                                    }

                                }
                            }
                        }

                    }
                });

    }

    /**
     * Returns true when a row with this nama exists for the current form. The cursor and the
     * database are closed on both paths.
     */
    public Boolean checkId(String id) {
        DatabaseApp databaseApp = new DatabaseApp(this);
        // A new helper and writable database are opened for each check.
        SQLiteDatabase sqLiteDatabase = databaseApp.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select id from datageojson_offline where nama=? and formulir=?",
                new String[]{String.valueOf(id), String.valueOf(namaMainFormulir2)});
        if (cursor.getCount() > 0) {
            cursor.close();
            sqLiteDatabase.close();
            return true;

        } else {
            cursor.close();
            sqLiteDatabase.close();
            return false;
        }

    }

    /**
     * Deletes every offline row stored for the given form name.
     */
    public void hapusOffline(String databaseName) {
        DatabaseApp databaseApp = new DatabaseApp(this);
        SQLiteDatabase sqLiteDatabase = databaseApp.getWritableDatabase();
        sqLiteDatabase.delete("datageojson_offline", "formulir = ?", new String[]{databaseName});
        sqLiteDatabase.close();
    }

    /**
     * Inserts one offline row, opening and closing the database around the insert.
     */
    public void addDataoffline(ContentValues content_values) {
        DatabaseApp databaseApp = new DatabaseApp(this);
        SQLiteDatabase sqLiteDatabase = databaseApp.getWritableDatabase();
        sqLiteDatabase.insert("datageojson_offline", null, content_values);
        sqLiteDatabase.close();
    }
}
