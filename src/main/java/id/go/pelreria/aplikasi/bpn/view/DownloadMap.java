/*
 * This activity shows one form's map, lets the user save the visible area as an offline tile
 * region, and can delete that region again. When the map is ready and the device is online,
 * getSatuFOrmulir fetches the form and setMape applies its style, fits the camera and has
 * savemetadataAsJson store the layer metadata, which finally reveals the download button. Pressing
 * it runs mulaiDownload, which creates a region whose metadata carries the form title and reports
 * progress through startProgress, setPercentage and endProgress. Deletion and the back-press
 * cancel both go through the OfflineManager region list, and getRegionName matches regions to this
 * form by title. The isDownloadMap flag is what decides whether back press asks to cancel.
 */
package id.go.pelreria.aplikasi.bpn.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import github.nisrulz.easydeviceinfo.base.EasyNetworkMod;

import id.go.pelreria.aplikasi.bpn.R;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.FormElementModelIsi;
import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.RetrofitStaticClient;
import id.go.pelreria.aplikasi.bpn.interfaces.RequestUrlInterfaces;
import id.go.pelreria.aplikasi.bpn.model.SatuFormulirLayerModel;
import id.go.pelreria.aplikasi.bpn.model.SatuFormulirModel;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

public class DownloadMap extends AppCompatActivity {


    /**
     * App preference wrapper. Values here are keyed by the form title: the style URL, the
     * downloaded flag, the bbox and the metadata.
     */
    private SharedPreferences sharedPreferences;
    private ProgressDialog progressDialog;
    private String id_peta;
    /**
     * Form title from the "title" extra. It is both the preference key and the region name written
     * into offline metadata, so the delete button can only find regions saved under the same
     * title.
     */
    private String nama_formulir;
    private FrameLayout containerdownload;
    private TextView judulformulir;
    private Button btnDownload,btn_hapus;
    /**
     * Set only in onMapReady. setMape and mulaiDownload dereference it, so they must not run
     * before the map is ready.
     */
    private MapboxMap map;
    private MapView mapView;
    private ProgressBar progressBar;
    private LatLngBounds bboxe;
    /**
     * Geometry type of the editable layer. setMape writes it and savemetadataAsJson stores it
     * under "type_data_vector" when its save completes.
     */
    private String typeDataVector;
    /**
     * Region handed back by the latest createOfflineRegion callback.
     */
    private OfflineRegion offlineRegioness;
    /**
     * isDownloadMap is true from the start of mulaiDownload until the region completes or creation
     * fails; onBackPressed reads it. statusDownloadMap becomes true only on completion.
     */
    private Boolean statusDownloadMap = false,isDownloadMap=false;
    /**
     * Assigned at the end of onCreate. The delete button and the back-press cancel use it only
     * after user input, so it is set by then.
     */
    private OfflineManager offlineManager;
    private TextView teksPersentase;
    /**
     * Makes endProgress act once, even if the observer reports a complete status more than once.
     */
    private boolean isEndNotified;
    /**
     * Holds the download button. It is hidden when a download starts and shown again after
     * metadata is saved or when region creation fails.
     */
    private FrameLayout frame_btn_download;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Mapbox instance must exist before setContentView inflates the MapView in the layout.
        Mapbox.getInstance(this, "pk.Not.Needed");
        setContentView(R.layout.activity_download_map);
        // Keeps the screen awake so a long tile download is not interrupted by the device
        // sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

         mapView = (MapView)findViewById(R.id.mapview);
        sharedPreferences = new SharedPreferences(this);
        Intent intent = getIntent();
        if(intent != null){
           // If the extras are missing, id_peta and nama_formulir stay null, and the title shows
           // "Download map null".
           id_peta =  intent.getStringExtra("id");
            nama_formulir = intent.getStringExtra("title");
        }
        frame_btn_download = (FrameLayout)findViewById(R.id.frame_btn_download);
        btnDownload = (Button) findViewById(R.id.button9);
        btn_hapus = (Button)findViewById(R.id.button10);
        containerdownload = (FrameLayout)findViewById(R.id.containerdownload);
        judulformulir =(TextView)findViewById(R.id.textView12);
        judulformulir.setText("Download map "+nama_formulir);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs on the UI thread after the click returns. The button is hidden before the
                // region is created, so a repeated tap cannot start a second download.
                btnDownload.post(new Runnable() {
                    @Override
                    public void run() {
                        frame_btn_download.setVisibility(View.GONE);

                            mulaiDownload();
                    }
                });
            }
        });
        btn_hapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lists every stored region so the one saved under this form's title can be found.
                offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
                    @Override
                    public void onList(final OfflineRegion[] offlineRegions) {
                        // The dialog is shown before any match is known. It is dismissed at once
                        // if no name matches; otherwise the delete callback dismisses it.
                        final ProgressDialog progressDialog = new ProgressDialog(DownloadMap.this);
                        progressDialog.setMessage("Hapus Peta");
                        progressDialog.show();

                        List<String> namaRegion = new ArrayList<String>();
                        for(OfflineRegion offlineRegion : offlineRegions){
                            namaRegion.add(getRegionName(offlineRegion));
                        }

                        // options keeps the order of offlineRegions, so the index no in the loop
                        // points at the region whose name matched.
                        CharSequence[] options = namaRegion.toArray(new CharSequence[namaRegion.size()]);
                        if(!namaRegion.contains(nama_formulir)){
                            progressDialog.dismiss();
                        }

                            // Delete the region whose name matches this form
                            int no = 0;
                            for (CharSequence pilihan : options) {
                                // Because of the break, only the first match is deleted. For
                                // example, with names ["A","B","A"] and title "A", only
                                // offlineRegions[0] is removed.
                                if(pilihan.equals(nama_formulir)){
                                    offlineRegions[no].delete(new OfflineRegion.OfflineRegionDeleteCallback() {
                                        @Override
                                        public void onDelete() {
                                            progressDialog.dismiss();
                                            Toast.makeText(DownloadMap.this,"Berhasil menghapus",Toast.LENGTH_SHORT).show();
                                            // Sets the form's "data_cheklist" flag back to
                                            // "false"; the download completion sets it to "true".
                                            sharedPreferences.setShared("data_cheklist",nama_formulir,"false");

                                        }

                                        @Override
                                        public void onError(String error) {
                                            progressDialog.dismiss();
                                        }
                                    });
                                    break;
                                }

                                no++;
                            }


                    }

                    @Override
                    public void onError(String error) {
                        // Only a failure to list regions shows this toast; a failed delete just
                        // closes the dialog.
                        Toast.makeText(DownloadMap.this,"Gagal menghapus",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // MapView must receive onCreate before getMapAsync; the other lifecycle events are
        // forwarded below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final MapboxMap mapboxMap) {
              map = mapboxMap;
                // When online, the form is fetched fresh. When offline, the style URL that setMape
                // saved under "peta_offline" is reused, and only a non-empty value is applied.
                Boolean isConeksi = new EasyNetworkMod(DownloadMap.this).isNetworkAvailable();
                if(isConeksi){
                    getSatuFOrmulir();

                }else {
                    String json_peta = sharedPreferences.getShared("peta_offline",nama_formulir);
                    if(json_peta.length() > 0){
                        mapboxMap.setStyle(json_peta);
                    }
                }
            }
        });
        // Obtained after getMapAsync. It is first used from user actions, which come later.
        offlineManager = OfflineManager.getInstance(this);



    }


    /**
     * Requests the form asynchronously, using the stored user id and id_peta. A response without
     * an error body goes to setMape. HTTP errors and failures are only printed, so setMape is not
     * called and savemetadataAsJson, the only path in this flow that shows the download button,
     * does not run.
     */
    private void getSatuFOrmulir() {
        RequestUrlInterfaces client = RetrofitStaticClient.RetrofitClient(this).create(RequestUrlInterfaces.class);
        Call<SatuFormulirModel> call = client.SatuFormulirAction(sharedPreferences.getId(), id_peta);
        call.enqueue(new Callback<SatuFormulirModel>() {
            @Override
            public void onResponse(Call<SatuFormulirModel> call, Response<SatuFormulirModel> response) {
                if (response.errorBody() == null) {
                    setMape(response.body());
                } else {
                    System.out.println("error request " + response.code());
                }
            }

            @Override
            public void onFailure(Call<SatuFormulirModel> call, Throwable t) {
                System.out.println("fatal error request ");
            }
        });
    }


    /**
     * Applies the form's style URL to the map and stores it for offline reuse. Fits the camera to
     * the form's coordinates with 50 px padding. Then, for each layer flagged editable, records
     * its geometry type and saves its metadata together with the form's bbox.
     */
    private void setMape(SatuFormulirModel resultFormulir) {
        String url = resultFormulir.getMapbox_style();
        map.setStyleUrl(url);
        // the style URL is what onMapReady applies when there is no connection
        sharedPreferences.setShared("peta_offline", nama_formulir, url);
        List<LatLng> latlng = resultFormulir.getLatlinge();
        // A bounds builder needs points, so with an empty list the camera stays where it is.
        if (latlng.size() > 0) {
            bboxe = new LatLngBounds.Builder()
                    .includes(latlng)
                    .build();
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bboxe, 50));
        }
        // Each editable layer overwrites typeDataVector and starts its own background save.
        for (SatuFormulirLayerModel layerModel : resultFormulir.getDatas()) {
            if (layerModel.getEditablelayer()) {
                typeDataVector = layerModel.getGeometry_type();
                savemetadataAsJson(layerModel.getMetadata(), resultFormulir.getDataBox());
            }
        }
    }



    /**
     * Downloads what is on screen right now, not the form's bbox. It uses the current style URL
     * and zoom levels 15 to 17.
     */
    private void mulaiDownload() {
        isDownloadMap = true;
        LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;

        // Define offline region parameters, including bounds,
        // min/max zoom, and metadata
        // Create offline definition using the current
        // style and boundaries of visible map area
        String styleUrl = map.getStyleUrl();
        double minZoom = 15;
        double maxZoom = 17;
        // Screen density is used as the pixel ratio, so the tiles match the device resolution, for
        // example 2x on a 2.0-density screen.
        float pixelRatio = this.getResources().getDisplayMetrics().density;
        OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(
                styleUrl, latLngBounds, minZoom, maxZoom, pixelRatio);

        // Build a JSONObject using the form title,
        // convert it into string, and use it to create a metadata variable.
        // The metadata variable will later be passed to createOfflineRegion()
        byte[] metadata;
        try {
            JSONObject jsonObject = new JSONObject();
            // The metadata becomes {"FIELD_REGION_NAME":"<title>"} in UTF-8, which getRegionName
            // later decodes to match regions by title.
            jsonObject.put(JSON_FIELD_REGION_NAME, nama_formulir);
            String json = jsonObject.toString();
            metadata = json.getBytes(JSON_CHARSET);
        } catch (Exception exception) {
            Log.e("download", "Failed to encode metadata: "+exception.getMessage());
            // If encoding fails, the region is created without metadata. getRegionName then falls
            // back to an ID-based name, so deleting by title will not find it.
            metadata = null;
        }

        // Create the offline region and launch the download
        offlineManager.createOfflineRegion(definition, metadata, new OfflineManager.CreateOfflineRegionCallback() {
            @Override
            public void onCreate(OfflineRegion offlineRegion) {
                offlineRegioness=offlineRegion;
                // A new region does not download until its state is set to active.
                offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
                // The progress views are looked up here, before startProgress and the observer
                // callbacks use them.
                progressBar = findViewById(R.id.progressBar3);
                teksPersentase = findViewById(R.id.textView21);
                // Monitor the download progressBar using setObserver
                startProgress();
                offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {
                    @Override
                    public void onStatusChanged(OfflineRegionStatus status) {
                        // Calculate the download percentage and update the progressBar
                        double percentage = status.getRequiredResourceCount() >= 0
                                ? (100.0 * status.getCompletedResourceCount() / status.getRequiredResourceCount()) :
                                0.0;

                        if (status.isComplete()) {
                            // Download complete
                            statusDownloadMap = true;
                            // Clearing the flag lets back press leave normally once the tiles are
                            // stored.
                            isDownloadMap = false;
                            endProgress(getString(R.string.simple_offline_end_progress_success));
                            // Marks the form as downloaded; the delete button sets the flag back
                            // to "false".
                            sharedPreferences.setShared("data_cheklist",nama_formulir,"true");


                            return;
                        } else if (status.isRequiredResourceCountPrecise()) {
                            // Switch to determinate state
                            System.out.println("persentase "+Math.round(percentage));
                            // Shown only once the required count is precise. For example, 150 of
                            // 600 resources done gives 25.0, which the bar shows as 25%.
                            setPercentage((int) Math.round(percentage));
                        }




                    }

                    @Override
                    public void onError(OfflineRegionError error) {
                        // Download errors are only logged. The progress UI stays visible and
                        // isDownloadMap stays true.
                        Log.e("TAG", "onError reason: " + error.getReason());
                        Log.e("TAG", "onError message: " + error.getMessage());
                    }

                    @Override
                    public void mapboxTileCountLimitExceeded(long limit) {
                        Log.e("TAG", "Mapbox tile count limit exceeded: " + limit);
                    }
                });

            }

            @Override
            public void onError(String error) {
                // Creation failed, so the button comes back and back press stops offering to
                // cancel.
                isDownloadMap = false;
                frame_btn_download.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Observable.just emits the list once on a new thread, so onNext runs once and then
     * onCompleted. onNext stores the metadata JSON under the key title+"_metadata" and the bbox
     * JSON under "data_bbox". onCompleted stores the geometry type, then posts to the main looper
     * because views may only be touched on the UI thread.
     */
    private void savemetadataAsJson(final List<FormElementModelIsi> metadata,final  List<List<Double>> databox){
        Observable.just(metadata).subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<List<FormElementModelIsi>>() {
                    @Override
                    public void onCompleted() {
                        sharedPreferences.setShared("type_data_vector",nama_formulir,typeDataVector);
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                frame_btn_download.setVisibility(View.VISIBLE);
                            }
                        });

                    }

                    // If serialising in onNext throws, control ends here. onCompleted never runs,
                    // and the download button is not shown.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<FormElementModelIsi> metadataModels) {

                       Gson gson = new Gson();
                       Type type = new TypeToken<List<FormElementModelIsi>>(){}.getType();
                       String json = gson.toJson(metadataModels,type);
                        sharedPreferences.setShared(nama_formulir+"_metadata","metadata",json);
                        Type type2 = new TypeToken<List<Double>>(){}.getType();
                        String jsondatabox = gson.toJson(databox,type2);
                        System.out.println("data bbox " +jsondatabox);
                        sharedPreferences.setShared("data_bbox",nama_formulir,jsondatabox);

                    }
                });
    }



    /**
     * The bar stays indeterminate until the observer reports a precise resource count.
     */
    private void startProgress() {
        // Start and show the progress bar
        isEndNotified = false;
        progressBar.setIndeterminate(true);
       containerdownload.setVisibility(View.VISIBLE);
    }

    private void setPercentage(final int percentage) {
        progressBar.setIndeterminate(false);
        progressBar.setProgress(percentage);
        String persen = String.valueOf(percentage);
        teksPersentase.setText(persen+"%");
    }

    /**
     * Hides the progress container, shows the message and closes the activity. It is guarded so
     * that repeated complete statuses cannot trigger a second toast or finish.
     */
    private void endProgress(final String message) {
        // Don't notify more than once
        if (isEndNotified) {
            return;
        }

        // Stop and hide the progressBar
        isEndNotified = true;
        progressBar.setIndeterminate(false);
        containerdownload.setVisibility(View.GONE);

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }


    /**
     * JSON key for the title in region metadata. The charset below is used for both encoding and
     * decoding, so the two must stay equal.
     */
    public static final String JSON_FIELD_REGION_NAME = "FIELD_REGION_NAME";
    public static final String JSON_CHARSET = "UTF-8";

    /**
     * Decodes the title from the region's metadata. On any failure (no metadata, bad JSON or
     * missing key), it returns R.string.region_name formatted with the region ID, a name that will
     * not equal a form title.
     */
    private String getRegionName(OfflineRegion offlineRegion) {
        // Get the region name from the offline region metadata
        String regionName="";

        try {
            byte[] metadata = offlineRegion.getMetadata();
            String json = new String(metadata, JSON_CHARSET);
            JSONObject jsonObject = new JSONObject(json);
            regionName = jsonObject.getString(JSON_FIELD_REGION_NAME);
        } catch (Exception exception) {
            Log.e("TAG", "Failed to decode metadata: "+exception.getMessage());
            regionName = String.format(getString(R.string.region_name), offlineRegion.getID());
        }
        System.out.println(regionName);
        return regionName;
    }


    /**
     * Each lifecycle callback from here on forwards the matching event to the MapView, which
     * depends on these calls to start, pause and release its resources.
     */
    @Override
    public void onStart() {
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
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

        // During a download, back press asks to cancel. "Ya" lists the regions and deletes the
        // last one, then finishes once deletion succeeds. "Tidak" only closes the dialog.
        if(isDownloadMap){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Apakah anda ingin membatalkan download peta ? ");
            builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(offlineManager != null){
                        offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
                            @Override
                            public void onList(final OfflineRegion[] offlineRegions) {
                                // Delete the most recently created region, i.e. the one being downloaded
                                if(offlineRegions.length > 0){
                                    final ProgressDialog progressDialog = new ProgressDialog(DownloadMap.this);
                                    progressDialog.setMessage("Hapus Peta");
                                    progressDialog.show();
                                    offlineRegions[offlineRegions.length - 1].delete(new OfflineRegion.OfflineRegionDeleteCallback() {
                                        @Override
                                        public void onDelete() {
                                             progressDialog.dismiss();
                                             finish();
                                        }

                                        @Override
                                        public void onError(String error) {
                                            // A failed delete only closes the dialog and the user
                                            // stays on this screen.
                                            progressDialog.dismiss();
                                        }
                                    });
                                }


                            }

                            @Override
                            public void onError(String error) {

                            }
                        });
                    }

                }
            });
            builder.setNegativeButton("Tidak",null);
            AlertDialog dialog = builder.create();
            dialog.show();


        }else { super.onBackPressed();}



    }
}
