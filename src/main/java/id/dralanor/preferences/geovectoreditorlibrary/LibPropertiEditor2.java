/*
 * Builds a data-entry form at run time for one layer of a stored form definition, puts the entered
 * values into the properties of a GeoJSON feature read from a private file, and uploads the
 * feature, a note and photos as one multipart request. onCreate reads the feature file;
 * bacaPetadesaJson picks the layer's element list; addView turns each element into views on the
 * main thread. The send button runs createGeojson2, which checks required fields, then sendData
 * and createJsonDataFoto upload. A missing network or a failed upload leads to createAlertDialog,
 * which can store the feature in the local database instead. Camera photos are compressed into a
 * private folder and tracked by field title until deleteFoto removes them.
 */
package id.dralanor.preferences.geovectoreditorlibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import github.nisrulz.easydeviceinfo.base.EasyNetworkMod;

import id.dralanor.preferences.geovectoreditorlibrary.database.DatabaseHelper;
import id.dralanor.preferences.geovectoreditorlibrary.interfaces_lib.LibRequestInterfaces;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.FormElementModelIsi;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.InsertModel;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.SatuFormulirLayerModel;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.SatuFormulirModel;
import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.CustomBroadCastReceiver;
import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.RetrofitStaticClient;
import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.Utilities_sharedpreferences;
import id.dralanor.preferences.geovectoreditorlibrary.utilities_view.DatePicker;
import id.dralanor.preferences.geovectoreditorlibrary.utilities_view.TimePickerDinamic;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.shaohui.advancedluban.Luban;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * State here is shared by callbacks that run on the main thread, on Rx io threads and on a new
 * thread, so most fields are written in one callback and read in another.
 */
public class LibPropertiEditor2 extends AppCompatActivity {

    /**
     * metadata holds the chosen layer's element list as a JSON string: bacaPetadesaJson writes it,
     * createJsonDataFoto parses it back, and offline rows store it. idpeta and namaFormulire come
     * from the launching intent, namaMainFormulir and typePeta come from shared preferences, and
     * catatanTeks is the note text taken when the send button is pressed.
     */
    private String metadata, idpeta,dataId,catatanTeks, namaFormulire,namaMainFormulir, dari, typePeta,geojsonAwal;
    private List<FormElementModelIsi> listMetada;
    /**
     * Request code that links the camera result in onActivityResult to the launch in takenPicture.
     */
    private static final int IMAGE_REQUEST_CODE = 1;
    /**
     * The photo field that shows the next camera result. It is set when an image field is tapped,
     * or while the form is rebuilt after recreation.
     */
    private ImageView imageViewActive;
    private Button btnkirim;
    private LinearLayout containerLinear;
    /**
     * Title of the field that asked for the current photo. It is the key for daftarPathFoto and is
     * kept across recreation.
     */
    private String activeImageviewString;
    private List<View> daftarView;
    private Utilities_sharedpreferences sharedpreferences;
    /**
     * Becomes true only after the server answers with status "Berhasil". deleteFoto then finishes
     * with an "online" result instead of no result.
     */
    private Boolean kirimsukses = false;
    private ProgressDialog progressDialog;
    /**
     * jsonObject is the whole feature read from current_edit.geojson; createGeojson2 replaces its
     * "properties" before upload or local save. propertiesAwal keeps the properties as they were
     * read.
     */
    private JSONObject jsonObject,propertiesAwal;
    /**
     * File that the camera app writes into. The image file creators set it, it survives recreation
     * through the saved state, and onActivityResult reads it.
     */
    private String mCurrentPhotoPath;
    /**
     * The upload request currently built, kept so that the progress dialog's cancel listener can
     * abort it.
     */
    private Call<InsertModel > call;
    private AlertDialog.Builder alertDialog;
    /**
     * Maps a field title to its input view for the id, text and spinner fields. Image and checkbox
     * fields are not stored here.
     */
    private HashMap<String,View> daftarViewMain;
    /**
     * Maps an image field's title to the absolute path of its compressed photo. A field without a
     * photo has no entry, which createGeojson2 reads as not filled.
     */
    private HashMap<String,String> daftarPathFoto;
    private Boolean progresdialogStatusShow = false;
    /**
     * Set by the cancel listener and cleared at the start of each upload attempt. While it is
     * true, createJsonDataFoto neither starts the request nor shows the fallback dialog.
     */
    private Boolean statusCancel = false;
    /**
     * Receiver for connectivity changes, created in onStart and unregistered in onStop.
     */
    private CustomBroadCastReceiver customBroadCastReceiver;
    private EditText catatanEdx ;
    /**
     * Element list of the selected layer. It stays empty until bacaPetadesaJson finds a matching
     * layer; addView and createGeojson2 both walk it in list order.
     */
    private List<FormElementModelIsi> metadatas;
    /**
     * Subscription of the running upload, kept so that cancelling can unsubscribe it.
     */
    private Subscription subscription;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in order: views and maps are created, saved capture state is restored, the
        // send dialog is set up, intent values are read, then the feature file and the form are
        // loaded. The form build comes last because it needs namaMainFormulir and namaFormulire.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lib_properti_editor2);
        // Keeps the display awake while this screen is in front, so it does not turn off during
        // data entry or a long upload.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        containerLinear = (LinearLayout)findViewById(R.id.containerLinear);
        daftarView = new ArrayList<>();
        btnkirim = (Button)findViewById(R.id.btnkirim);
        catatanEdx = (EditText)findViewById(R.id.catatan);
        daftarViewMain = new HashMap<>();
        daftarPathFoto = new HashMap<>();
        metadatas = new ArrayList<>();
        // The screen may be recreated while the camera app is open: the capture's file and field
        // come back from the saved state.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
            activeImageviewString = savedInstanceState.getString("activeImageviewString");
        }
        sharedpreferences = new Utilities_sharedpreferences(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sedang mengirim...");
        // With cancelable set to false, the back key and outside touches do not close the progress
        // dialog; the cancel listener runs only when the dialog is cancelled from code.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //membatalkan pengiriman
                call.cancel();
                // Marks the attempt as cancelled. The aborted call then makes execute throw an
                // IOException, and createJsonDataFoto uses this flag to only print it instead of
                // offering the offline save.
                statusCancel = true;
                // Stops delivery to the upload observer if it is still subscribed.
                if (!subscription.isUnsubscribed()){
                    subscription.unsubscribe();
                }
                Toast.makeText(LibPropertiEditor2.this,"Kirim data dibatalkan",Toast.LENGTH_SHORT).show();
            }
        });
        //Mendapatkan data bundle dari intent
        Intent intent = getIntent();
        // The stored vector type names the saved offline row ("<type> baru") and fills its
        // type_vector column.
        typePeta = sharedpreferences.getShared("typedatavector","typedatavector");
        if (intent!=null){
            idpeta = intent.getStringExtra("idpeta");
            namaFormulire = intent.getStringExtra("namaformulir");
            // The main form name becomes the toolbar title and is the key passed when the stored
            // form definition is read in bacaPetadesaJson.
            namaMainFormulir =  sharedpreferences.getShared("nama_formulir_main","nama_formulir_main");
            toolbar.setTitle(namaMainFormulir);
        }

        // Shows the toolbar's back arrow; onSupportNavigateUp sends it through onBackPressed, so
        // photo cleanup also runs.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // If the file cannot be opened or parsed, the exception is only printed and the form is
        // still built.
        try {
            //membaca data geojson
            BacaFileGeojsonFromDetail();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Pressing send starts the chain createGeojson2 → sendData → createJsonDataFoto, or the
        // offline save dialog.
        btnkirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createGeojson2();
            }
        });
        System.out.println("data baru ");
        // Built after the intent and preferences are read, because the layer lookup compares
        // against namaFormulire.
        bacaPetadesaJson();


    }

    //membaca json petadesa dari shared preference dan menambahkan layout secara dinamic
    private void bacaPetadesaJson(){
        // Parsing runs on an io thread; the single value only triggers one onNext. onCompleted
        // then calls addView from that io thread, and addView moves the view work to the main
        // thread itself.
        Observable.just("data_formulir").subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new rx.Observer<String>() {
                    @Override
                    public void onCompleted() {
                        // If no layer matched, metadatas stays empty and the form shows only the
                        // note field from the layout.
                        if(metadatas.size()>0){
                            addView(metadatas);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("error bacapetajson "+e);
                    }

                    @Override
                    public void onNext(String s) {
                        Gson gson=new Gson();
                        Type satuFormulirTipe = new TypeToken<SatuFormulirModel>() {}.getType();
                        // The stored form definition is parsed from shared preferences into a
                        // model whose getDatas() lists layers, each with a name and its element
                        // list.
                        SatuFormulirModel satuFormulirModel = gson.fromJson(sharedpreferences.getShared("data_formulir", namaMainFormulir), satuFormulirTipe);
                        for (SatuFormulirLayerModel model:satuFormulirModel.getDatas()){
                            String namaLayer = model.getNama();
                            // The layer whose name equals the intent's namaformulir is chosen.
                            // Layers with a null name are skipped, and if several names match, the
                            // last one wins because each match overwrites.
                            if (namaLayer != null && namaLayer.equals(namaFormulire)){
                                metadatas = model.getMetadata();
                                Type dataMetadataTipe = new TypeToken<List<SatuFormulirLayerModel>>() {}.getType();
                                // The chosen element list is kept as JSON so the upload and the
                                // offline row can carry it as text.
                                metadata = gson.toJson(metadatas, dataMetadataTipe);
                            }
                        }
                    }
                });

    }

    //menambahkan layout secara dinamic
    private void addView(List<FormElementModelIsi> model){

        // Each element adds its title to nourut before its views are made, the_geom included, so
        // the list size is the element's 1-based position. For example, the third element's view
        // gets id 3.
        List<String> nourut = new ArrayList<>();
        // Elements are emitted in list order and observed on the main thread, because views may
        // only be created and added there. The form therefore follows the element order.
        Observable.from(model).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<FormElementModelIsi>() {
                               @Override
                               public void onCompleted() {
                               }

                               @Override
                               public void onError(Throwable e) {
                               }

                               @Override
                               public void onNext(final FormElementModelIsi model) {
                                   //ini untuk nama title, ex nama pemilik
                                   String title = model.getTitle_alias();
                                   //ini untuk title dari data, ex = nama_pemilik
                                   final String namaData = model.getTitle();
                                   nourut.add(title);
                                   // The geometry element gets no input; the geometry stays as it
                                   // is in jsonObject.
                                   if (namaData.equals("the_geom")) {
                                       //lanjut elemen berikutna
                                   } else {
                                       String bentuk = model.getBentuk();
                                       String jenis = model.getJenis();
                                       // The id element is shown as a number field that can be
                                       // neither focused nor clicked, so it cannot be edited;
                                       // createGeojson2 sends it as an empty string.
                                       if (namaData.equals("id")) {
                                           TextView jdl = new TextView(LibPropertiEditor2.this);
                                           jdl.setText(title);

                                           final EditText edt = new EditText(LibPropertiEditor2.this);
                                           edt.setBackground(getResources().getDrawable(R.drawable.bg_edittext));
                                           edt.setPadding(25, 25, 10, 25);
                                           edt.setId(nourut.size());
                                           edt.setInputType(InputType.TYPE_CLASS_NUMBER);
                                           edt.setFocusable(false);
                                           edt.setClickable(false);
                                           LinearLayout.LayoutParams params2edt = new LinearLayout.LayoutParams(
                                                   ViewGroup.LayoutParams.MATCH_PARENT,
                                                   ViewGroup.LayoutParams.WRAP_CONTENT);
                                           params2edt.setMargins(0, 0, 0, 20);

                                           edt.setLayoutParams(params2edt);
                                           containerLinear.addView(jdl);
                                           containerLinear.addView(edt);
                                           daftarViewMain.put("id",edt);
                                       } else {
                                           if (namaData.equals("the_geom")) {
                                               //lanjut ke pencarian elemen berikutnya
                                           } else {
                                               // Text fields pick their behaviour from jenis: text
                                               // keyboard, number keyboard, date picker or time
                                               // picker. Any other jenis keeps the EditText's
                                               // default input.
                                               if (bentuk.equals("text")) {
                                                   TextView jdl = new TextView(LibPropertiEditor2.this);
                                                   jdl.setText(title);

                                                   final EditText edt = new EditText(LibPropertiEditor2.this);
                                                   edt.setBackground(getResources().getDrawable(R.drawable.bg_edittext));
                                                   edt.setPadding(25, 25, 10, 25);
                                                   edt.setId(nourut.size());

                                                   LinearLayout.LayoutParams params2edt = new LinearLayout.LayoutParams(
                                                           ViewGroup.LayoutParams.MATCH_PARENT,
                                                           ViewGroup.LayoutParams.WRAP_CONTENT);
                                                   params2edt.setMargins(0, 0, 0, 20);

                                                   edt.setLayoutParams(params2edt);
                                                   if (jenis.equals("character varying")) {
                                                       edt.setInputType(InputType.TYPE_CLASS_TEXT);
                                                   } else if (jenis.equals("integer")) {
                                                       edt.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                   } else if (jenis.equals("date")) {
                                                       // Not focusable, so a tap opens the picker instead
                                                       // of the keyboard; closeKeyborad hides a keyboard
                                                       // still open from another field.
                                                       edt.setFocusable(false);
                                                       edt.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View view) {
                                                               closeKeyborad(edt);
                                                               // The picker is given this EditText's id, which
                                                               // comes from nourut.
                                                               DatePicker  date = DatePicker. newInstance(edt.getId());
                                                               date.show(getFragmentManager(), "datePicker");
                                                           }
                                                       });
                                                   } else if (jenis.equals("time")) {
                                                       edt.setFocusable(false);
                                                       edt.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View view) {
                                                               closeKeyborad(edt);
                                                               TimePickerDinamic  timePicker = TimePickerDinamic. newInstance(edt.getId());
                                                               timePicker.show(getFragmentManager(), "timePicker");
                                                           }
                                                       });
                                                   }
                                                   // Registered under its data title so that
                                                   // createGeojson2 can read the entered text.
                                                   daftarViewMain.put(namaData,edt);
                                                   containerLinear.addView(jdl);
                                                   containerLinear.addView(edt);

                                               } else if (bentuk.equals("image")) {
                                                   TextView jdl = new TextView(LibPropertiEditor2.this);
                                                   jdl.setText(title);
                                                   LinearLayout.LayoutParams params2kemeraya = new LinearLayout.LayoutParams(
                                                           ViewGroup.LayoutParams.MATCH_PARENT,
                                                           ViewGroup.LayoutParams.WRAP_CONTENT);
                                                   params2kemeraya.setMargins(0, 0, 0, 20);
                                                   LinearLayout LinearLayoutImgandBtn = new LinearLayout(LibPropertiEditor2.this);
                                                   LinearLayoutImgandBtn.setOrientation(LinearLayout.HORIZONTAL);
                                                   LinearLayoutImgandBtn.setLayoutParams(params2kemeraya);
                                                   final float scale = getResources().getDisplayMetrics().density;
                                                   // Converts 80 dp to pixels, rounding to nearest: at
                                                   // density 2.0 it gives 80 × 2.0 + 0.5 = 160.5, cast
                                                   // to 160 pixels.
                                                   int h = (int) (80 * scale + 0.5f);
                                                   // Square thumbnail, h by h pixels, that starts as a
                                                   // camera icon.
                                                   RelativeLayout.LayoutParams params2kecil = new RelativeLayout.LayoutParams(h,h);
                                                   final ImageView imageView = new ImageView(LibPropertiEditor2.this);
                                                   imageView.setId(nourut.size());
                                                   // A form rebuilt while the camera was open shows the
                                                   // photo in this field.
                                                   if (namaData.equals(activeImageviewString)) imageViewActive = imageView;
                                                   imageView.setLayoutParams(params2kecil);
                                                   final VectorDrawableCompat vectorIcon = VectorDrawableCompat.create(
                                                           getResources(), R.drawable.ic_camera_alt_black_24dp, null);
                                                   //set vector image
                                                   imageView.setImageDrawable(vectorIcon);
                                                   imageView.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View view) {
                                                           // The view and the field title are both remembered
                                                           // before the camera starts; onActivityResult uses
                                                           // them to record and show the result.
                                                           imageViewActive = imageView;
                                                           activeImageviewString = namaData;
                                                           takenPicture();

                                                       }
                                                   });

                                                   LinearLayout.LayoutParams params2delete = new LinearLayout.LayoutParams(
                                                           ViewGroup.LayoutParams.WRAP_CONTENT,
                                                           ViewGroup.LayoutParams.WRAP_CONTENT);
                                                   params2delete.setMargins(15, 0, 0, 0);
                                                   params2delete.gravity = Gravity.CENTER_VERTICAL;
                                                   // Delete button beside the thumbnail: it puts the
                                                   // camera icon back and drops the field's photo.
                                                   Button btnHapus = new Button(LibPropertiEditor2.this);
                                                   btnHapus.setText("delete");
                                                   btnHapus.setMaxHeight(20);
                                                   btnHapus.setMinHeight(20);
                                                   btnHapus.setMaxWidth(20);
                                                   btnHapus.setMinimumWidth(20);
                                                   btnHapus.setTextColor(Color.WHITE);
                                                   btnHapus.setBackgroundColor(Color.RED);
                                                   btnHapus.setPadding(15, 15, 15, 15);
                                                   btnHapus.setLayoutParams(params2delete);
                                                   btnHapus.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View view) {
                                                           imageView.setImageDrawable(vectorIcon);
                                                           // Skips the file delete when this field has no photo,
                                                           // and forgets the photo so it is neither required
                                                           // nor sent.
                                                           if(daftarPathFoto.size()>0 && daftarPathFoto.get(namaData) != null){
                                                               hapusSatuFoto(daftarPathFoto.remove(namaData));
                                                           }
                                                       }
                                                   });


                                                   LinearLayoutImgandBtn.addView(imageView);
                                                   LinearLayoutImgandBtn.addView(btnHapus);

                                                   containerLinear.addView(jdl);
                                                   containerLinear.addView(LinearLayoutImgandBtn);

                                               } else if (bentuk.equals("spinner")) {
                                                   TextView jdl = new TextView(LibPropertiEditor2.this);
                                                   jdl.setText(title);
                                                   List<String> daftarItem = model.getIsi();
                                                   // Padding of 4 dp in pixels: at density 1.5,
                                                   // round(6.0) gives 6.
                                                   int px = Math.round(4f * (getResources().getDisplayMetrics().density));

                                                   LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                                                           ViewGroup.LayoutParams.MATCH_PARENT,
                                                           ViewGroup.LayoutParams.WRAP_CONTENT);
                                                   params2.setMargins(0, 4, 0, 0);

                                                   Drawable dr = getResources().getDrawable(R.drawable.bg_spinner);
                                                   // MODE_DIALOG shows the options in a dialog instead
                                                   // of a drop-down list.
                                                   Spinner sp = new Spinner(LibPropertiEditor2.this, Spinner.MODE_DIALOG);
                                                   sp.setId(nourut.size());
                                                   sp.setTag(namaData);
                                                   sp.setLayoutParams(params2);
                                                   sp.setBackground(dr);
                                                   // A placeholder goes first in the element's own
                                                   // option list, so it is the initial selection;
                                                   // createGeojson2 treats it as no choice and sends an
                                                   // empty string.
                                                   daftarItem.add(0, "- - - - -");
                                                   // The adapter shows each option with the platform's
                                                   // one-line list item layout.
                                                   ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(LibPropertiEditor2.this, android.R.layout.simple_list_item_1, daftarItem);
                                                   sp.setAdapter(arrayAdapter);
                                                   sp.setPadding(px, px, px, px);
                                                   LinearLayout.LayoutParams params2sp = new LinearLayout.LayoutParams(
                                                           ViewGroup.LayoutParams.MATCH_PARENT,
                                                           ViewGroup.LayoutParams.WRAP_CONTENT);
                                                   params2sp.setMargins(0, 0, 0, 20);
                                                   sp.setLayoutParams(params2sp);
                                                   daftarViewMain.put(namaData,sp);
                                                   containerLinear.addView(jdl);
                                                   containerLinear.addView(sp);
                                               } else if (bentuk.equals("checkbox")) {
                                                   TextView jdl = new TextView(LibPropertiEditor2.this);
                                                   jdl.setText(title);
                                                   containerLinear.addView(jdl);

                                                   // Checkbox states are not read back from the views.
                                                   // Each option's tick is kept in shared preferences
                                                   // under "data_checkbox_" plus the field title, with
                                                   // the option text as the second key.
                                                   List<String> daftarItem = model.getIsi();
                                                   for (final String satuItem:daftarItem){
                                                       final CheckBox cb = new CheckBox(LibPropertiEditor2.this);
                                                       cb.setTag(satuItem);
                                                       cb.setText(satuItem);
                                                       // No stored tick is left from an earlier form.
                                                       sharedpreferences.setShared("data_checkbox_"+namaData,satuItem,null);
                                                       cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                           @Override
                                                           public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                                               if(isChecked){
                                                                   // Ticking stores the option text itself; unticking
                                                                   // stores null, which createGeojson2 skips.
                                                                   sharedpreferences.setShared("data_checkbox_"+namaData,satuItem,satuItem);
                                                               }else{
                                                                   sharedpreferences.setShared("data_checkbox_"+namaData,satuItem,null);
                                                               }

                                                           }
                                                       });
                                                       containerLinear.addView(cb);

                                                   }



                                               }
                                           }
                                       }
                                   }

                               }
                           });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the capture file path and the requesting field, so a camera result that arrives
        // after the activity was recreated can still be handled.
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
        outState.putString("activeImageviewString", activeImageviewString);
    }

    private void closeKeyborad(View v){
        // Hides the soft keyboard attached to v's window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // deleteFoto removes every tracked photo on a background thread and then finishes the
        // activity; the super call also closes the screen.
        deleteFoto();
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar's up arrow through the same cleanup as the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    //membaca file geojson dari detail activity bedasarkan geojson awal
    private void BacaFileGeojsonFromDetail() throws JSONException, FileNotFoundException {
        // getDir gives a private app directory; the mkdirs guard covers the case where it does not
        // exist.
        File folder = getDir("folder_geojson", Context.MODE_PRIVATE);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File pathfile = new File(folder, "current_edit.geojson");
        try {
            FileInputStream fis = new FileInputStream(pathfile);
            // For a local file, available() reports the bytes left, so the whole file is read into
            // one buffer sized to it.
            int size = fis.available();

            byte[] data = new byte[size];
            fis.read(data);
            fis.close();
            // The bytes are decoded as UTF-8 into the feature object; its "properties" are kept as
            // the original values.
            jsonObject = new JSONObject(new String(data, "UTF-8"));
            propertiesAwal = jsonObject.getJSONObject("properties");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("baca file geojson");
      }

    private  void sendData(JSONObject jsonObject){
        // When called from createGeojson2, this runs on an io thread. Without a network it skips
        // the upload and goes straight to the offline save dialog.
        EasyNetworkMod cekConnect = new EasyNetworkMod(LibPropertiEditor2.this);
        Boolean status = cekConnect.isNetworkAvailable();
        if (status ){
                createJsonDataFoto(jsonObject);
        }else{
            // The send progress dialog is closed before the save question appears.
            progressDialog.dismiss();
            createAlertDialog();
        }
    }

    private void createAlertDialog(){
        // Timestamp of the offline save, formatted as "yyyy-MM-dd HH:mm:ss".
        String tanggal_update = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        final Utilities_sharedpreferences utilities_sharedpreferences = new Utilities_sharedpreferences(LibPropertiEditor2.this);

        final JSONObject jsonObjectfoto = new JSONObject();
        //converting daftarPathfoto to json
        Observable.just(daftarPathFoto)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new rx.Observer<HashMap<String, String>>() {
                    @Override
                    public void onCompleted() {
                        alertDialog = new AlertDialog.Builder(LibPropertiEditor2.this);
                        alertDialog.setMessage("Simpan data di smartphone dahulu");
                        alertDialog.setPositiveButton("ya",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        //insert to data base
                                        DatabaseHelper databaseHelper=new DatabaseHelper(LibPropertiEditor2.this);
                                        // A row is saved only when the layer name is not empty;
                                        // otherwise "ya" only closes the dialog.
                                        if(namaFormulire.length()>0){
                                            ContentValues cv=new ContentValues();
                                            // The row stores the type plus " baru" as its name,
                                            // the feature with its new properties, the main form
                                            // name, the form id, data id 0, the note, the element
                                            // JSON, "{}" as the original feature, status "baru",
                                            // the photo JSON and the timestamp.
                                            cv.put("nama", typePeta +" baru");
                                            cv.put("geojson", jsonObject.toString());

                                            cv.put("formulir",utilities_sharedpreferences.getShared("nama_formulir_main","nama_formulir_main"));
                                            cv.put("formulirid",idpeta);
                                            cv.put("dataid",0);
                                            cv.put("catatan", catatanTeks);
                                            cv.put("metadata", metadata);
                                            cv.put("geojson_awal", "{}");
                                            cv.put("type_vector", typePeta);
                                            cv.put("status_vector", "baru");
                                            cv.put("foto", jsonObjectfoto.toString());
                                            cv.put("tanggal", tanggal_update);
                                            databaseHelper.addData(cv);

                                            //mengirim intent data
                                            Intent intent = new Intent();
                                            // The caller gets status "offline". The photo files
                                            // are not deleted here, so the paths stored in the row
                                            // still point to them.
                                            intent.putExtra("status", "offline");
                                            setResult(RESULT_OK, intent);
                                            finish();

                                        }
                                    }
                                });
                        alertDialog.setNegativeButton("tidak",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // "tidak" closes the screen without saving and without
                                        // setting a result.
                                        finish();
                                    }
                                });
                        // "cancel" only closes the dialog; the form stays open for edits or
                        // another send.
                        alertDialog.setNeutralButton("cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(HashMap<String, String> stringStringHashMap) {
                        for(String satuKey:stringStringHashMap.keySet()) {
                            // The emitted map is daftarPathFoto itself, so each key's path is read
                            // from the field.
                            String pathImage = daftarPathFoto.get(satuKey);
                            try {
                                jsonObjectfoto.put(satuKey, pathImage);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    private void createJsonDataFoto(JSONObject jsonObject){
        // Cleared first so that a cancel from an earlier attempt does not block this one.
        statusCancel = false;
        // The whole request is built and executed on an io thread; every UI change is posted to
        // the main looper.
        subscription = Observable.just(jsonObject).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new rx.Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception thrown inside onNext, for example while parsing metadata,
                        // arrives here; the user gets a toast and the offline save offer.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(LibPropertiEditor2.this,"Gagal mengirim",Toast.LENGTH_SHORT).show();
                                createAlertDialog();
                            }
                        });
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // The send time goes to the server as tanggal_data_diambil.
                        String tanggal_update = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                            MultipartBody.Builder buildernya = new MultipartBody.Builder();
                            buildernya.setType(MultipartBody.FORM);

                            // Text parts: form id, the user id from shared preferences, the
                            // feature JSON with its new properties, the note and the timestamp.
                            buildernya.addFormDataPart("formulirId", idpeta);
                            buildernya.addFormDataPart("userId", sharedpreferences.getId());
                            buildernya.addFormDataPart("data", jsonObject.toString());
                            buildernya.addFormDataPart("note", catatanTeks);
                            buildernya.addFormDataPart("tanggal_data_diambil", tanggal_update);

                            Type metadataTipe = new TypeToken<List<FormElementModelIsi>>(){}.getType();
                            // The element list is parsed back from metadata to find which fields
                            // are images.
                            List<FormElementModelIsi> listdatametadata = new Gson().fromJson(metadata, metadataTipe);
                            for(FormElementModelIsi formElementModelIsi:listdatametadata) {
                                String bentukElemet = formElementModelIsi.getBentuk();
                                String namaElementModel = formElementModelIsi.getTitle();
                                // An image field adds one file part only if it has a recorded path
                                // whose file still exists. The part name is the field title and
                                // the file name is the compressed file's name; fields without a
                                // photo add nothing.
                                if (bentukElemet.equals("image")) {
                                    String pathfoto = daftarPathFoto.get(namaElementModel);
                                    if (pathfoto != null) {
                                        File photofiles = new File(pathfoto);
                                        if (photofiles.exists()) {
                                            RequestBody requestBody =
                                                    RequestBody.create(MediaType.parse("multipart/form-data"), photofiles);

                                            buildernya.addFormDataPart(namaElementModel, photofiles.getName(), requestBody);
                                        }

                                    }
                                }
                            }


                            MultipartBody postBodyImage = buildernya.build();
                            LibRequestInterfaces getResponse= RetrofitStaticClient.RetrofitClient(LibPropertiEditor2.this).create(LibRequestInterfaces.class);
                            // Stored in the field so that the cancel listener can abort it.
                            call= getResponse.InsertBaruMultipart(postBodyImage);
                        try {
                            // A cancel that came while the body was being built skips the request
                            // entirely and shows nothing.
                            if (!statusCancel) {
                                // execute blocks until the server answers, which is acceptable
                                // because this runs on an io thread.
                                final Response<InsertModel> response = call.execute();
                                // A null errorBody means a successful HTTP status. The body's
                                // status must also equal "Berhasil"; any other status leads to the
                                // offline save offer.
                                if (response.errorBody() == null) {
                                    if(response.body().getStatus().equals("Berhasil")) {

                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                                Toast.makeText(LibPropertiEditor2.this, "Berhasil mengirim", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        // The flag is set before deleteFoto, so its onCompleted
                                        // finishes with the "online" result.
                                        kirimsukses = true;
                                        deleteFoto();
                                    }else{
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                                Toast.makeText(LibPropertiEditor2.this, "Gagal Mengirim", Toast.LENGTH_SHORT).show();
                                                createAlertDialog();
                                            }
                                        });
                                    }

                                } else {
                                    // A failed HTTP status prints the response code and offers the
                                    // offline save.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            Toast.makeText(LibPropertiEditor2.this, "Insert Gagal", Toast.LENGTH_SHORT).show();
                                            System.out.println(response.code());
                                            createAlertDialog();
                                        }
                                    });

                                }
                            }
                        } catch (IOException e) {
                            // Network failures and cancelled calls both end here; only an attempt
                            // that was not cancelled shows the toast and the offline save offer.
                            if (!statusCancel) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        Toast.makeText(LibPropertiEditor2.this, "Fatal Error", Toast.LENGTH_SHORT).show();
                                        createAlertDialog();
                                    }
                                });
                            }
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void takenPicture() {

        // Nothing happens when no app can handle the image capture intent.
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (pictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {

                // Up to KitKat the JPG variant is used, otherwise the PNG-named one. If creating
                // the file fails, the JPG variant is tried next; if that fails too, photoFile
                // stays null and the camera is not started.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    photoFile = createImageFilev2();
                }else{
                    photoFile = createImageFile();
                }

            } catch (IOException e) {
                // Error occurred while creating the File
                try {
                    photoFile = createImageFilev2();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app gets a content URI to the file from FileProvider and writes the
                // full-size image into it. The authority has to match a provider declared in the
                // app manifest.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "id.go.pelreria.aplikasi.bpn.fileprovider",
                        photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(pictureIntent, IMAGE_REQUEST_CODE);
            }
        }
    }

    private File createImageFilev2() throws IOException {

        Log.d("create image","v2");

        // createTempFile adds a random part, so names look like
        // "JPEG_<yyyyMMdd_HHmmss>_<random>.jpg" and two captures in the same second do not
        // collide.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific directory on external storage; the directory is created if it is missing.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File direktori = new File(storageDir.getAbsolutePath());
        if(!storageDir.exists()){
            direktori.mkdirs();
        }
        File image = File.createTempFile(imageFileName,".jpg",storageDir);
        // Recorded so that onActivityResult, even after recreation, knows which file the camera
        // filled.
        mCurrentPhotoPath = image.getAbsolutePath();

        return image;
    }

    private File createImageFile() throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Same naming as the JPG variant but with a ".png" suffix; this one does not create the
        // directory.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,".png",storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();

        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera result is handled. A cancelled capture leaves the empty
        // temporary file and changes no field.
        if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            // mCurrentPhotoPath may come from the saved state if the activity was recreated while
            // the camera was open.
            final File imge = new File(mCurrentPhotoPath);
            File folder = getDir("folder_foto", Context.MODE_PRIVATE);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // A separate local progress dialog for compression; the field of the same name is the
            // send dialog.
            final ProgressDialog progressDialog = new ProgressDialog(LibPropertiEditor2.this);
            progressDialog.setMessage("Proses gambar...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Luban writes a compressed copy into the private folder_foto with compression gear 1
            // and delivers the new file to the first consumer.
            Luban.compress(imge, folder)
                    .putGear(1)
                    .asObservable()
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) throws Exception {
                            // The full-size capture is deleted once the compressed copy exists;
                            // only the copy is tracked.
                            imge.delete();
                            final String pathimgAfterCompres = file.getAbsolutePath();
                            // Stored under the requesting field's title; a second photo for the
                            // same field replaces the recorded path.
                            daftarPathFoto.put(activeImageviewString, pathimgAfterCompres);
                            // The consumer's thread is not fixed here, so the view update and the
                            // dialog dismissal are posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Memory and disk caching are turned off, so the thumbnail is
                                    // always decoded from the file at this path.
                                    Glide.with(LibPropertiEditor2.this)
                                            .load(pathimgAfterCompres)
                                            .centerCrop()
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .into(imageViewActive);
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the capture is neither deleted nor recorded; the field
                            // keeps its previous state.
                            throwable.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    Toast.makeText(LibPropertiEditor2.this, "Proses gambar gagal", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createGeojson2(){
        // Collects the display names of required fields left empty; one toast per name is shown if
        // any are found.
        final List<String> dataNull = new ArrayList<>();
        progressDialog.show();
        // The note is taken on the calling thread before the background walk begins.
        catatanTeks = catatanEdx.getText().toString();
        // A fresh properties object built only from the form; onCompleted puts it in place of the
        // feature's old properties.
        final JSONObject jsonProperti = new JSONObject();

        // Elements are walked in list order on an io thread; the result is decided only in
        // onCompleted, after every element has been checked.
        Observable.from(metadatas).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new rx.Observer<FormElementModelIsi>() {
                               @Override
                               public void onCompleted() {
                                   try {
                                       // Replaces the feature's "properties" even when validation
                                       // fails, so the next attempt starts from the same feature
                                       // with rebuilt properties.
                                       jsonObject.put("properties", jsonProperti);
                                   } catch (JSONException e) {
                                       e.printStackTrace();
                                   }
                                   // With no missing required field the send continues; otherwise
                                   // the dialog closes and each missing field gets its own toast.
                                   if(dataNull.size()==0){
                                       sendData(jsonObject);
                                   }else{
                                       new Handler(Looper.getMainLooper()).post(new Runnable() {
                                           @Override
                                           public void run() {
                                               progressDialog.dismiss();
                                               for (String nama:dataNull){
                                                   Toast.makeText(LibPropertiEditor2.this,"belum diisi "+nama,Toast.LENGTH_SHORT).show();

                                               }

                                           }
                                       });
                                   }

                               }

                               @Override
                               public void onError(Throwable e) {
                                System.out.print("error create json "+e.toString());
                                   new Handler(Looper.getMainLooper()).post(new Runnable() {
                                       @Override
                                       public void run() {
                                           progressDialog.dismiss();
                                           Toast.makeText(LibPropertiEditor2.this,"Gagal mengirim",Toast.LENGTH_SHORT).show();
                                       }
                                   });
                               }

                               @Override
                               public void onNext(FormElementModelIsi formElementModelIsi) {
                                   String namaData = formElementModelIsi.getTitle();
                                   // titleAlias is the display name (title_alias). It is what the
                                   // "belum diisi" toasts show.
                                   String titleAlias = formElementModelIsi.getTitle_alias();
                                   Boolean isrequired = formElementModelIsi.getNot_null();
                                   // The geometry element is neither validated nor written to the
                                   // properties.
                                   if (!namaData.equals("the_geom")){
                                       String bentuk = formElementModelIsi.getBentuk();
                                       if(namaData.equals("id")){
                                           try {
                                               // The id property is always sent as an empty string,
                                               // whatever the form shows.
                                               jsonProperti.put(namaData, "");
                                           } catch (JSONException e) {
                                               e.printStackTrace();
                                           }
                                       }else{
                                           if(bentuk.equals("image")){
                                               // Image fields are only checked for a recorded
                                               // photo; no property is written, because the photo
                                               // goes up as a file part.
                                               if(isrequired){
                                                   //cari dipath foto
                                                   String path = daftarPathFoto.get(namaData);
                                                   if(path==null){
                                                       dataNull.add(titleAlias);
                                                   }
                                               }
                                           }else if(bentuk.equals("text")){
                                               EditText edt =(EditText) daftarViewMain.get(namaData);
                                               // The text is sent as typed, while the required
                                               // check uses the trimmed length: "   " counts as
                                               // missing.
                                               String nilai = edt.getText().toString();
                                               if(isrequired){
                                                   if (nilai.trim().length()==0){
                                                       dataNull.add(titleAlias);
                                                   }
                                               }
                                               try {
                                                   jsonProperti.put(namaData, nilai);
                                               } catch (JSONException e) {
                                                   e.printStackTrace();
                                               }

                                           }else if(bentuk.equals("spinner")){
                                               Spinner sp = (Spinner) daftarViewMain.get(namaData);
                                               String tex = sp.getSelectedItem().toString();
                                               // The placeholder selection is sent as an empty
                                               // string and, if the field is required, reported as
                                               // missing.
                                               if (tex.equals("- - - - -")){
                                                   try {
                                                       jsonProperti.put(namaData, "");
                                                       if(isrequired){
                                                           dataNull.add(titleAlias);
                                                       }
                                                   } catch (JSONException e) {
                                                       e.printStackTrace();
                                                   }
                                               }else {
                                                   try {
                                                       jsonProperti.put(namaData, tex);
                                                   } catch (JSONException e) {
                                                       e.printStackTrace();
                                                   }
                                               }
                                           }else if(bentuk.equals("checkbox")){
                                             List<String> daftarItem =  formElementModelIsi.getIsi();
                                             StringBuilder stringBuilder = new StringBuilder();
                                             // Ticked options are joined, each followed by a
                                             // comma: options A, B, C with A and C ticked give
                                             // "A,C,". With none ticked the value is "", which a
                                             // required field reports as missing.
                                             for(String satuItem:daftarItem){
                                                 String nilai =  sharedpreferences.getShared("data_checkbox_"+namaData,satuItem);
                                                 if (nilai!=null){
                                                     stringBuilder.append(nilai);
                                                     stringBuilder.append(",");
                                                 }
                                             }
                                             if (isrequired){
                                                 if(stringBuilder.toString().length()==0){
                                                     dataNull.add(titleAlias);
                                                 }
                                             }
                                             try {
                                                 jsonProperti.put(namaData, stringBuilder.toString());
                                             } catch (JSONException e) {
                                                 e.printStackTrace();
                                             }
                                           }
                                       }
                                   }
                               }
                           });

    }

    private void deleteFoto(){
        // Deletes every tracked photo file on a new thread and then finishes the activity, with
        // status "online" after a successful upload and with no result otherwise.
        Observable.just(daftarPathFoto)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new rx.Observer<HashMap<String, String>>() {
                    @Override
                    public void onCompleted() {
                        if(kirimsukses){
                            Intent intent = new Intent();
                            intent.putExtra("status", "online");
                            setResult(RESULT_OK, intent);
                            finish();
                        }else{
                            finish();
                        }
                        System.out.println("hapus foto sukses");
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HashMap<String, String> stringStringHashMap) {
                        // A failure on one file is printed and the loop continues with the next.
                        for (String satuKey : stringStringHashMap.keySet()) {
                            try {
                                String pathImage = stringStringHashMap.get(satuKey);
                                File fileImage = new File(pathImage);
                                if (fileImage.exists()) {
                                    fileImage.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }
                });

    }

    private void hapusSatuFoto(String pathImage){
        // Deletes one photo file on an io thread; called by a field's delete button after the path
        // was removed from the map.
        Observable.just(pathImage).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        File fileImage = new File(path);
                        if (fileImage.exists()) {
                            fileImage.delete();
                        }

                    }
                });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Listens for connectivity changes while the screen is started; the receiver gets
        // textView23 to update.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        TextView textView = (TextView) findViewById(R.id.textView23);
        // A new receiver is made on every start and the same instance is unregistered in onStop,
        // keeping registration paired.
        customBroadCastReceiver = new CustomBroadCastReceiver(textView, this);

        registerReceiver(customBroadCastReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        unregisterReceiver(customBroadCastReceiver);
    }

}
