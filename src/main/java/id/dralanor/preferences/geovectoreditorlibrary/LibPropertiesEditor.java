/*
 * Builds an editing form for one map feature from layer metadata kept in shared preferences, fills
 * it from the feature's GeoJSON in private storage, and sends the edited feature. onCreate
 * triggers the form build on the main thread. The send button runs createGeojson2, which rebuilds
 * the properties, checks required fields and hands the feature to sendData. sendData either
 * uploads a multipart request or offers a local database save. Photos taken per image field are
 * compressed into private storage, tracked by field title in daftarPathFoto, uploaded as file
 * parts, and deleted on back or after a successful send.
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
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.GlobalConstant_lib;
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
import java.util.Arrays;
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
import retrofit2.Retrofit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LibPropertiesEditor extends AppCompatActivity {

    private String dari;
    /**
     * Read from shared preferences rather than the intent; sent as the dataId part of the upload
     * and stored as both nama and dataid in an offline row.
     */
    private String dataId;
    /**
     * Raw text of detail.geojson, set by bacaFileFromPath on a background thread and stored
     * unparsed as geojson_awal when the feature is saved offline.
     */
    private String geojsonAwal;
    /**
     * Taken from the intent extra; sent as formulirId in the upload and stored as formulirid in an
     * offline row.
     */
    private String idpeta;
    /**
     * Read from shared preferences and used only by the offline save, as type_vector.
     */
    private String typePeta;
    /**
     * Intent extra naming the layer whose metadata drives the form; createAlertDialog writes an
     * offline row only when it is non-empty.
     */
    private String namaformulir;
    /**
     * Serves both as the toolbar title and as the key under which BacaFileMetadataFromDetail finds
     * the stored form definition.
     */
    private String namaMainFormulir;
    /**
     * Rebuilt each time createAlertDialog finishes collecting photo paths.
     */
    private AlertDialog.Builder alertDialog;
    private EditText catatanEdx;
    private Button btnkirim;
    /**
     * Set true only when the server answers with status Berhasil; deleteFoto then returns
     * RESULT_OK with status online instead of finishing without a result.
     */
    private Boolean kirimsukses = false;
    /**
     * Reset to false at the start of each upload and set by the cancel listener. The upload checks
     * it before executing the request and before reporting an IOException, so a cancelled send
     * shows no error dialog.
     */
    private Boolean statusCancel = false;
    private CustomBroadCastReceiver customBroadCastReceiver;
    private Boolean progresdialogStatusShow = false;
    /**
     * Copied from the note field when sending starts, so the upload and the offline row both use
     * the text as it was at that moment.
     */
    private String catatanTeks;
    private Utilities_sharedpreferences utilities_sharedpreferences;
    /**
     * Subscription of the running upload, held so the progress dialog's cancel listener can
     * unsubscribe it.
     */
    private Subscription subscription;
    /**
     * Whole feature parsed from current_edit.geojson. createGeojson2 replaces its properties
     * object, and this same object is then uploaded or stored offline.
     */
    private JSONObject jsonObject;
    /**
     * Original properties of the feature, used only to prefill the views when the form is built.
     */
    private JSONObject properties;
    /**
     * Shared dialog shown while sending; every outcome of createGeojson2 and of the upload
     * dismisses it on the main thread.
     */
    private ProgressDialog progressDialog;
    /**
     * Receives the label and input views in metadata order.
     */
    private LinearLayout containerLinear;
    private List<View> daftarView;
    /**
     * Maps a field title to its input view for the id field, text fields and spinners.
     * createGeojson2 finds each input by title here; image and checkbox fields are never put in
     * this map.
     */
    private HashMap<String, View> daftarViewMain;
    /**
     * Maps a field title to the absolute path of that field's compressed photo. onActivityResult
     * adds entries and hapusSatuFoto removes one. The upload, the offline save and deleteFoto read
     * them.
     */
    private HashMap<String, String> daftarPathFoto;
    /**
     * Path of the file the camera app writes into. createImageFile or createImageFilev2 sets it,
     * and it is saved across recreation.
     */
    private String mCurrentPhotoPath;
    private final static int IMAGE_REQUEST_CODE = 1;
    /**
     * Image view of the field whose photo is being taken; onActivityResult loads the compressed
     * photo into it.
     */
    private ImageView imageViewActive;
    /**
     * Title of the field whose photo is being taken; onActivityResult uses it as the
     * daftarPathFoto key.
     */
    private String activeImageviewString;
    private Call<InsertModel> call;
    /**
     * Form element definitions of the layer whose name equals namaformulir. It stays empty when no
     * layer matches.
     */
    private List<FormElementModelIsi> listMetada = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lib_properties_editor);

        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.toolbar);

        containerLinear = (LinearLayout) findViewById(R.id.containerLinear);

        daftarView = new ArrayList<>();

        btnkirim = (Button) findViewById(R.id.btnkirim);

        catatanEdx = (EditText) findViewById(R.id.catatan);

        daftarViewMain = new HashMap<>();

        daftarPathFoto = new HashMap<>();

        // The screen may be recreated while the camera app is open: the capture's file and field
        // come back from the saved state.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
            activeImageviewString = savedInstanceState.getString("activeImageviewString");
        }

        utilities_sharedpreferences = new Utilities_sharedpreferences(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sedang mengirim...");
        // With setCancelable false, neither the back key nor an outside tap dismisses the sending
        // dialog.
        progressDialog.setCancelable(false);
        // On cancel, stops the request and marks statusCancel so later error handling stays quiet.
        // It also unsubscribes the upload if that is still running.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                call.cancel();
                statusCancel = true;
                if(!subscription.isUnsubscribed()){
                    subscription.unsubscribe();
                }
                Toast.makeText(LibPropertiesEditor.this, "Kirim data dibatalkan", Toast.LENGTH_SHORT).show();
            }
        });


        // dataId and typePeta come from shared preferences, while idpeta and namaformulir come
        // from the intent extras.
        Intent intent = getIntent();
        if(intent != null){
            dataId = utilities_sharedpreferences.getShared("dataid","dataid");
            typePeta = utilities_sharedpreferences.getShared("typedatavector","typedatavector");
            idpeta = intent.getStringExtra("idpeta");
            namaformulir = intent.getStringExtra("namaformulir");

            namaMainFormulir = utilities_sharedpreferences.getShared("nama_formulir_main", "nama_formulir_main");
            toolbar.setTitle(namaMainFormulir);

        }
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Because observeOn moves delivery to the main thread, the form is built on the UI thread,
        // where views must be created, after onCreate has returned. Read and parse errors are only
        // printed, which leaves the form empty.
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        try {
                            BacaFileGeojsonFromDetail();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Shows the sending dialog and starts collecting the field values; the result path
        // continues in createGeojson2.
        btnkirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                createGeojson2();
            }
        });
    }

    /**
     * Saves the capture path and the active field title, so onActivityResult can still find the
     * photo if the activity was destroyed while the camera app was open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
        outState.putString("activeImageviewString", activeImageviewString);
    }

    @Override
    public void onBackPressed() {
        // Deletes any photos taken on this form before leaving without sending. deleteFoto also
        // finishes the activity once its background pass completes.
        deleteFoto();
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar arrow through onBackPressed, so leaving that way also deletes
        // captured photos.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Parses the stored form definition (the JSON under data_formulir and namaMainFormulir) and
     * keeps the metadata of the layer whose name equals namaformulir. When several layers match,
     * the last one wins. When none match, or namaformulir is null, listMetada keeps its earlier
     * value, which starts empty.
     */
    private void BacaFileMetadataFromDetail() throws FileNotFoundException {

        Gson gson = new Gson();
        Type typeSatuFormulirModel = new TypeToken<SatuFormulirModel>() {
        }.getType();

        SatuFormulirModel satuFormulirModel =
                gson.fromJson(utilities_sharedpreferences.getShared("data_formulir", namaMainFormulir),
                        typeSatuFormulirModel);

        List<SatuFormulirLayerModel> satuFormulirLayerModelArrayList = satuFormulirModel.getDatas();

        for (SatuFormulirLayerModel satuFormulirLayerModel : satuFormulirLayerModelArrayList){
            String namaDatas = satuFormulirLayerModel.getNama();
            if(namaformulir != null && namaDatas.equals(namaformulir)){
                listMetada  = satuFormulirLayerModel.getMetadata();
            }
        }

    }

    /**
     * Must load metadata first, because the view loop walks listMetada. It then reads
     * current_edit.geojson, keeps the feature and its properties, and adds one labelled input per
     * metadata element. Finally it starts bacaFileFromPath.
     */
    private void BacaFileGeojsonFromDetail() throws JSONException, FileNotFoundException {

        System.out.println("bacafilegeojsondetail");
        BacaFileMetadataFromDetail();

        File file;
        // getDir returns the app-private directory and creates it when missing.
        File folder = getDir("folder_geojson", Context.MODE_PRIVATE);

        if (!folder.exists()) {
            folder.mkdirs();
        }

        String nama_file_geojson = "current_edit.geojson";
        file = new File(folder, nama_file_geojson);


        FileInputStream stream;
        try {
            stream = new FileInputStream(file);
            // Sizes the buffer from available() and fills it in one read; the bytes are then
            // decoded as UTF-8.
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            stream.close();

            jsonObject = new JSONObject(new String(bytes, "UTF-8"));

            // A feature without a properties object throws JSONException out of this method before
            // any field is added.
            JSONObject properties = jsonObject.getJSONObject("properties");
            LibPropertiesEditor.this.properties = properties;

            // View ids follow the position in listMetada, and skipped the_geom entries count too.
            // For metadata [the_geom, id, nama], the id field gets 1 and nama gets 2. The date and
            // time pickers receive this id.
            int id = 0;
            for(FormElementModelIsi formElementModel : listMetada){

                String namaUnik = formElementModel.getTitle_alias();
                String namaData = formElementModel.getTitle();

                // The geometry column gets no input but still uses up an id.
                if(namaData.equals("the_geom")){
                    id++;
                    continue;
                }

                // An empty title leaves value null. A missing key gives the empty string. A JSON
                // null gives JSONObject.NULL, whose text is "null".
                Object value = null;

                if(namaData.length()>0){
                    try{
                        value = properties.get(namaData);
                    }catch (JSONException e){
                        value = "";
                    }
                }

                String bentuk = formElementModel.getBentuk();
                final String jenis = formElementModel.getJenis();


                // The id field is shown read-only with a number keyboard. It is always registered
                // under "id", which createGeojson2 reads back.
                if(namaData.equals("id")){
                    TextView textView = new TextView(LibPropertiesEditor.this);
                    textView.setText(namaUnik);
                    final EditText editText = new EditText(LibPropertiesEditor.this);
                    editText.setBackground(getResources().getDrawable(R.drawable.bg_edittext));
                    editText.setPadding(25,25,10,25);
                    editText.setId(id);
                    editText.setText(value.toString());
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editText.setFocusable(false);
                    editText.setClickable(false);

                    containerLinear.addView(textView);
                    containerLinear.addView(editText);
                    daftarViewMain.put("id", editText);
                }else if(namaData.equals("the_geom")){
                    continue;
                }else {

                    if (bentuk.equals("text")){

                        TextView textView = new TextView(LibPropertiesEditor.this);
                        textView.setText(namaUnik);
                        final EditText editText = new EditText(LibPropertiesEditor.this);
                        editText.setBackground(getResources().getDrawable(R.drawable.bg_edittext));
                        editText.setPadding(25,25,10,25);
                        editText.setId(id);
                        if(value != null){
                            editText.setText(value.toString());
                        }


                        // Input type follows the column type. Date and time fields are made
                        // non-focusable, so a tap opens a picker instead of the keyboard. Any
                        // other jenis keeps the default input type.
                        if(jenis.equals("character varying")){
                            editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        }else if(jenis.equals("integer")){
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }else if(jenis.equals("date")){
                            editText.setFocusable(false);
                            editText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DatePicker datePicker = new DatePicker();
                                    // newInstance gets this field's view id; the picker is shown
                                    // through the platform fragment manager.
                                    datePicker = datePicker.newInstance(editText.getId());
                                    datePicker.show(getFragmentManager(),"datePicker");
                                }
                            });
                        }else if(jenis.equals("time")){
                            editText.setFocusable(false);
                            editText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TimePickerDinamic timePickerDinamic = new TimePickerDinamic();
                                    timePickerDinamic = timePickerDinamic.newInstance(editText.getId());
                                    timePickerDinamic.show(getFragmentManager(),"timePicker");
                                }
                            });
                        }

                        // Registered under the column title so createGeojson2 can read the value
                        // back.
                        daftarViewMain.put(namaData, editText);
                        containerLinear.addView(textView);
                        containerLinear.addView(editText);

                    }else if(bentuk.equals("image")){

                        TextView textView = new TextView(LibPropertiesEditor.this);
                        textView.setText(namaUnik);

                        LinearLayout.LayoutParams layoutParamsParent =
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                        LinearLayout linearLayout = new LinearLayout(this);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout.setLayoutParams(layoutParamsParent);


                        // Converts 80 dp to pixels with rounding: at density 2.0, 80 × 2.0 + 0.5 =
                        // 160.5, which truncates to 160.
                        int dp = 80;
                        float scale = getResources().getDisplayMetrics().density;
                        int pixels = (int) (dp * scale + 0.5f);
                        RelativeLayout.LayoutParams layoutParams =
                                new RelativeLayout.LayoutParams(pixels,pixels);

                        final ImageView imageView = new ImageView(this);
                        imageView.setId(id);
                        // A form rebuilt while the camera was open shows the photo in this field.
                        if (namaData.equals(activeImageviewString)) imageViewActive = imageView;
                        imageView.setLayoutParams(layoutParams);

                        final VectorDrawableCompat imagepreview = VectorDrawableCompat.create(getResources(), R.drawable.ic_camera_alt_black_24dp, null);

                        // String.valueOf never returns null, so the comparison with "null" is what
                        // catches both a missing value and a JSON null. Either case shows the
                        // camera icon instead of a server image.
                        final String finalValuene = String.valueOf(value);

                        if(finalValuene != null){
                            if(!finalValuene.equals("null")){
                                // The server photo URL is base_url, then foto, then the stored
                                // value. Both Glide caches are skipped, so the image is fetched
                                // again each time the form is built.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide
                                                .with(LibPropertiesEditor.this)
                                                .load(GlobalConstant_lib.base_url+GlobalConstant_lib.foto+finalValuene)
                                                .centerCrop()
                                                .skipMemoryCache(true)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(imageView);
                                        progressDialog.dismiss();
                                    }
                                });

                            }else {
                                imageView.setImageDrawable(imagepreview);
                            }
                        }else {
                            imageView.setImageDrawable(imagepreview);
                        }

                        // Records this view and its title as the capture target before opening the
                        // camera; onActivityResult relies on both.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imageViewActive = imageView;
                                activeImageviewString = namaData;

                                takenPicture();

                            }
                        });

                        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams1.setMargins(15,0,0,0);
                        layoutParams1.gravity = Gravity.CENTER_VERTICAL;
                        Button button = new Button(LibPropertiesEditor.this);
                        button.setText("delete");
                        button.setMaxHeight(20);
                        button.setMinHeight(20);
                        button.setMaxWidth(20);
                        button.setMinimumWidth(20);
                        button.setTextColor(Color.WHITE);
                        button.setBackgroundColor(Color.RED);
                        button.setPadding(15,15,15,15);
                        button.setLayoutParams(layoutParams1);

                        // Resets the thumbnail to the camera icon. When a photo was taken on this
                        // form for the field, its file and map entry are deleted as well. A server
                        // photo is only replaced by the icon.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imageView.setImageDrawable(imagepreview);
                                if(daftarPathFoto.size() > 0 && daftarPathFoto.get(namaData) != null){
                                    hapusSatuFoto(daftarPathFoto.get(namaData), namaData);
                                }
                            }
                        });

                        linearLayout.addView(imageView);
                        linearLayout.addView(button);

                        containerLinear.addView(textView);
                        containerLinear.addView(linearLayout);

                    }else if(bentuk.equals("spinner")){

                        TextView textView = new TextView(LibPropertiesEditor.this);
                        textView.setText(namaUnik);

                        // Copied into a new list, so inserting the placeholder does not change the
                        // metadata's own option list.
                        List<String> isiValue = new ArrayList<>(formElementModel.getIsi());

                        final float scale = LibPropertiesEditor.this.getResources().getDisplayMetrics().density;
                        int dpPadding = 4;
                        int padding = (int) (dpPadding * scale + 0.5f);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // These margins are in pixels, unlike the dp-based padding above.
                        layoutParams.setMargins(0,4,0,0);

                        Drawable drawable = getResources().getDrawable(R.drawable.bg_spinner);

                        Spinner spinner = new Spinner(LibPropertiesEditor.this, Spinner.MODE_DIALOG);
                        spinner.setId(id);
                        spinner.setTag(namaData);
                        spinner.setLayoutParams(layoutParams);
                        spinner.setBackground(drawable);

                        // Index 0 is a placeholder that createGeojson2 treats as no choice.
                        // Options [A, B] become [- - - - -, A, B].
                        isiValue.add(0,"- - - - -");

                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(LibPropertiesEditor.this,
                                android.R.layout.simple_list_item_1, isiValue);
                        spinner.setAdapter(arrayAdapter);
                        spinner.setPadding(padding,padding,padding,padding);

                        // With the list above, a stored value B is found at index 2, and that
                        // entry is selected.
                        if(value != null){
                            int position = isiValue.indexOf(value);
                            spinner.setSelection(position);
                        }

                        daftarViewMain.put(namaData, spinner);

                        containerLinear.addView(textView);
                        containerLinear.addView(spinner);


                    }else if (bentuk.equals("checkbox")){
                        TextView textView = new TextView(LibPropertiesEditor.this);
                        textView.setText(namaUnik);

                        containerLinear.addView(textView);


                        List<String> isiValue = formElementModel.getIsi();


                        for(final String isi : isiValue){

                            CheckBox checkBox = new CheckBox(LibPropertiesEditor.this);
                            checkBox.setTag(isi);
                            checkBox.setText(isi);

                            if(value != null){
                                if(Arrays.asList(value.toString().split(",")).contains(isi)){
                                    checkBox.setChecked(true);
                                }
                            }
                            // The stored tick starts as shown, not as an earlier form left it.
                            utilities_sharedpreferences.setShared("data_checkbox_"+namaData, isi, checkBox.isChecked() ? isi : null);

                            // Keeps this option's preference in step with the box, since
                            // createGeojson2 reads ticks from preferences rather than from the
                            // views.
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                    if(isChecked){
                                        utilities_sharedpreferences.setShared("data_checkbox_"+namaData, isi, isi);
                                    }else {
                                        utilities_sharedpreferences.setShared("data_checkbox_"+namaData, isi, null);
                                    }
                                }
                            });

                            containerLinear.addView(checkBox);
                        }
                    }
                }

                // Advances for every non-geometry element, including checkbox groups whose boxes
                // don't use it, so ids keep matching metadata positions.
                id++;
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Loads the feature's detail file on a background thread. Only the offline save uses it.
        bacaFileFromPath();
    }

    /**
     * Chooses the path by network availability at send time. When a network is reported, it
     * uploads; otherwise it dismisses the dialog and offers the local save.
     */
    private void sendData(JSONObject jsonObject) {

        EasyNetworkMod easyNetworkMod = new EasyNetworkMod(this);
        Boolean network = easyNetworkMod.isNetworkAvailable();

        if(network){
            createJsonDataFoto(jsonObject);
        }else {
            progressDialog.dismiss();
            createAlertDialog();
        }
    }

    /**
     * Copies the photo paths into a JSON object on a worker, then builds the save dialog on the
     * main thread. Observable.just delivers onNext before onCompleted, so the photo JSON is
     * complete when the dialog is built. The timestamp is fixed when this method runs.
     */
    private void createAlertDialog() {

        final String tanggal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        final JSONObject jsonObjectfoto = new JSONObject();

        Observable.just(daftarPathFoto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HashMap<String, String>>() {
                    @Override
                    public void onCompleted() {
                        alertDialog = new AlertDialog.Builder(LibPropertiesEditor.this);
                        alertDialog.setMessage("Simpan data di smartphone dahulu");
                        // Yes stores the whole feature, the note, the metadata, the original
                        // GeoJSON and the photo paths as one database row marked status_vector
                        // lama. It then returns RESULT_OK with status offline. The photo files
                        // stay on disk because the row refers to them by path. No row is written
                        // when namaformulir is empty.
                        alertDialog.setPositiveButton("ya", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                DatabaseHelper dbHelper = new DatabaseHelper(LibPropertiesEditor.this);

                                if (namaformulir.length() > 0){
                                    try {
                                        Gson gson = new Gson();
                                        String metadata = gson.toJson(listMetada);

                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("nama", dataId);
                                        contentValues.put("geojson", jsonObject.toString());
                                        contentValues.put("formulir", utilities_sharedpreferences.getShared("nama_formulir_main", "nama_formulir_main"));
                                        contentValues.put("formulirid", idpeta);
                                        contentValues.put("dataid", dataId);
                                        contentValues.put("catatan", catatanTeks);
                                        contentValues.put("metadata", metadata);
                                        contentValues.put("geojson_awal", geojsonAwal);
                                        contentValues.put("type_vector", typePeta);
                                        contentValues.put("status_vector", "lama");
                                        contentValues.put("tanggal", tanggal);
                                        contentValues.put("foto", jsonObjectfoto.toString());

                                        dbHelper.addData(contentValues);

                                        Intent intent = new Intent();
                                        intent.putExtra("status", "offline");
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();

                                    }catch (Exception e){
                                        // A failed insert is only printed, and the activity stays
                                        // open.
                                        e.printStackTrace();
                                    }



                                }
                            }
                        });

                        // No closes the activity without saving and without setting a result.
                        alertDialog.setNegativeButton("tidak", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

                        // Cancel only closes the dialog and leaves the form open for another try.
                        alertDialog.setNeutralButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialog.create().show();
                    }

                    @Override
                    public void onNext(HashMap<String, String> stringStringHashMap) {

                        // Each field title maps to the path of that field's compressed photo.
                        for(String key : stringStringHashMap.keySet()){
                            String val = daftarPathFoto.get(key);
                            try {
                                jsonObjectfoto.put(key, val);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Deletes every tracked photo file on an io thread; the map entries stay. Completion finishes
     * the activity, returning RESULT_OK with status online only after a successful upload.
     */
    private void deleteFoto() {
        Observable.just(daftarPathFoto)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Observer<HashMap<String, String>>() {
                    @Override
                    public void onCompleted() {
                        if(kirimsukses){
                            Intent intent = new Intent();
                            intent.putExtra("status", "online");
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }else {
                            finish();
                        }
                        System.out.println("hapus foto sukses");
                    }

                    @Override
                    public void onNext(HashMap<String, String> stringStringHashMap) {

                        for (String key : stringStringHashMap.keySet()){
                            try {
                                String val = daftarPathFoto.get(key);
                                File file = new File(val);
                                // Missing files are skipped, and an error on one file does not
                                // stop the rest.
                                if(file.exists()){
                                    file.delete();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Deletes one photo on an io thread and drops its map entry. This happens only when the file
     * still existed, so a missing file keeps its entry.
     */
    private void hapusSatuFoto(final String pathFoto, final String namaBentukFoto) {

        Observable.just(pathFoto)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        File file = new File(pathFoto);
                        if(file.exists()){
                            file.delete();
                            daftarPathFoto.remove(namaBentukFoto);
                        }
                    }
                });

    }

    /**
     * Builds and runs the upload on a new thread. The multipart form carries formulirId, userId,
     * dataId, the feature JSON as data, the note and the send time. It adds one file part per
     * image field that has an existing photo, named by the field title. The request runs
     * synchronously with execute, so every outcome is handled here.
     */
    private void createJsonDataFoto(final JSONObject jsonObject) {

        // Cleared so that a cancel from an earlier send does not block this one.
        statusCancel = false;

        subscription = Observable.just(jsonObject)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("error create "+e.toString());
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {

                        final String waktu = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

                        MultipartBody.Builder builder = new MultipartBody.Builder();
                        builder.setType(MultipartBody.FORM);
                        builder.addFormDataPart("formulirId", idpeta);
                        builder.addFormDataPart("userId", utilities_sharedpreferences.getId());
                        builder.addFormDataPart("dataId", dataId);
                        builder.addFormDataPart("data", jsonObject.toString());
                        builder.addFormDataPart("note", catatanTeks);
                        builder.addFormDataPart("tanggal_data_diambil",waktu);

                        // Image fields are matched by title. A field without a photo, or whose
                        // file is gone, adds no part.
                        for (FormElementModelIsi formElementModelIsi : listMetada){

                            String bentuk = formElementModelIsi.getBentuk();
                            String namaUnikTanpaSpasi = formElementModelIsi.getTitle();

                            if(bentuk.equals("image")){
                                if(daftarPathFoto.size()>0){

                                    String val = daftarPathFoto.get(namaUnikTanpaSpasi);
                                    if(val != null){
                                        File file1 = new File(val);
                                        if(file1.exists()){
                                            RequestBody requestBody =
                                                    RequestBody.create(MediaType.parse("multipart/form-data"), file1);
                                            builder.addFormDataPart(namaUnikTanpaSpasi, file1.getName(), requestBody);
                                        }
                                    }
                                }
                            }
                        }

                        MultipartBody body = builder.build();

                        Retrofit retrofit = RetrofitStaticClient.RetrofitClient(LibPropertiesEditor.this);


                        LibRequestInterfaces libRequestInterfaces = retrofit.create(LibRequestInterfaces.class);

                        Call<InsertModel> call = libRequestInterfaces.InsertActionMultipart(body);

                        try {
                            // A send cancelled before this point never executes the request and
                            // shows nothing.
                            if(!statusCancel){
                                Response<InsertModel> response = call.execute();
                                // Success needs both no error body and a body status of Berhasil.
                                if(response.errorBody() == null){

                                    if(response.body().getStatus().equals("Berhasil")){
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {


                                                progressDialog.dismiss();
                                                Toast.makeText(LibPropertiesEditor.this, "Berhasil mengirim", Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                        // Set before deleteFoto so that its completion returns the
                                        // online result.
                                        kirimsukses = true;
                                        deleteFoto();
                                    }else {
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                                Toast.makeText(LibPropertiesEditor.this, "Gagal Mengirim", Toast.LENGTH_SHORT).show();
                                                createAlertDialog();
                                            }
                                        });
                                    }

                                }else {

                                    // An HTTP error response also falls back to the local-save
                                    // dialog.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            Toast.makeText(LibPropertiesEditor.this, "Insert Gagal", Toast.LENGTH_SHORT).show();
                                            createAlertDialog();
                                        }
                                    });
                                }
                            }

                        } catch (IOException e) {
                            // A network failure falls back to the local save unless the user
                            // cancelled.
                            if(!statusCancel){
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        Toast.makeText(LibPropertiesEditor.this, "Fatal Error", Toast.LENGTH_SHORT).show();
                                        createAlertDialog();
                                    }
                                });
                            }

                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reads detail.geojson whole into geojsonAwal on a background thread; the text is not parsed.
     * If the file can't be read, geojsonAwal keeps its earlier value.
     */
    private void bacaFileFromPath() {
        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        File file;
                        File folder = getDir("folder_geojson", Context.MODE_PRIVATE);

                        if (!folder.exists()) {
                            folder.mkdirs();
                        }

                        String nama_file_geojson = "detail.geojson";
                        file = new File(folder, nama_file_geojson);

                        try {
                            FileInputStream stream = new FileInputStream(file);
                            byte[] bytes = new byte[stream.available()];
                            stream.read(bytes);
                            stream.close();

                            geojsonAwal = new String(bytes, "UTF-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Opens the camera only when some app can handle the capture intent. The camera writes into a
     * file made here, passed as a FileProvider content URI. On KITKAT and older the .jpg variant
     * is used directly. On later versions the .png variant is tried first, and the .jpg one on
     * IOException. Without a file, the camera is not opened.
     */
    private void takenPicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? createImageFilev2() : createImageFile();
            } catch (IOException ex) {
                try {
                    photoFile = createImageFilev2();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "id.go.pelreria.aplikasi.bpn.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, IMAGE_REQUEST_CODE);
            }
        }
    }

    /**
     * createTempFile adds random characters between prefix and suffix, so two captures in the same
     * second still get distinct files. They go in the app's external pictures directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".png",         /* suffix */
                storageDir      /* directory */
        );

        // Save the path for use when the camera returns
        mCurrentPhotoPath = image.getAbsolutePath();

        return image;
    }

    /**
     * Works like createImageFile, but uses a .jpg suffix and creates the pictures directory if it
     * is missing.
     */
    private File createImageFilev2() throws IOException {
        Log.d("create image", "v2");

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageDir = new File(storageDir.getAbsolutePath());
        if (!storageDir.exists())
            imageDir.mkdirs();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save the path for use when the camera returns
        mCurrentPhotoPath = image.getAbsolutePath();

        return image;
    }

    /**
     * Only a successful capture for IMAGE_REQUEST_CODE is handled; every result still passes to
     * super. The capture is compressed with Luban into the private folder_foto directory. Its own
     * progress dialog is used, separate from the sending dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code is RESULT_OK only if the user takes a picture
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case IMAGE_REQUEST_CODE: {

                    final File imageFile = new File(mCurrentPhotoPath);

                    File folder = getDir("folder_foto", Context.MODE_PRIVATE);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    final ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("Proses gambar...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();

                    Luban.compress(imageFile, folder)
                            .putGear(1)
                            .asObservable()
                            .subscribe(new Consumer<File>() {
                                @Override
                                public void accept(File file) throws Exception {
                                    // Deletes the uncompressed camera file once the compressed
                                    // copy exists. The compressed path is stored under the active
                                    // field title, replacing any earlier photo path of that field.
                                    imageFile.delete();
                                    final String pathimgAfterCompres = file.getAbsolutePath();

                                    daftarPathFoto.put(activeImageviewString, pathimgAfterCompres);

                                    // Glide loading and the dismissal of this dialog are posted to
                                    // the main thread.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Glide
                                                    .with(LibPropertiesEditor.this)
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
                                    // On failure the camera file is kept and no path is stored;
                                    // the user only sees a message.
                                    throwable.printStackTrace();
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            Toast.makeText(LibPropertiesEditor.this, "Proses gambar gagal", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });

                    break;

                }
            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a new properties object from the views and checks required fields. The elements of
     * listMetada reach onNext one by one, in order, on an io thread. onCompleted then puts the new
     * properties into the feature. It calls sendData, or, if any required field is empty, shows
     * one message per missing field. Image fields add nothing to the properties; their files
     * travel as separate upload parts.
     */
    private void createGeojson2() {

        final List<String> dataNull = new ArrayList<>();

        progressDialog.show();

        // Captured on the calling thread, before the background pass starts.
        catatanTeks  = catatanEdx.getText().toString();


        final JSONObject jsonProperti = new JSONObject();

        Observable.from(listMetada)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<FormElementModelIsi>() {
                    @Override
                    public void onCompleted() {

                        try {

                            // Replaces the original properties entirely, so original keys that
                            // this pass does not write, such as image fields, are not sent.
                            jsonObject.put("properties", jsonProperti);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The feature is sent only when no required field was found empty.
                        if(dataNull.size() == 0){
                            sendData(jsonObject);
                        }else {

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    for(String data : dataNull){
                                        Toast.makeText(LibPropertiesEditor.this, "belum diisi "+data, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                    }

                    // An exception thrown while reading any field in onNext ends the pass here,
                    // and nothing is sent.
                    @Override
                    public void onError(Throwable e) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(LibPropertiesEditor.this, "Gagal mengirim", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onNext(FormElementModelIsi formElementModelIsi) {

                        String namaData = formElementModelIsi.getTitle();
                        String namaUnik = formElementModelIsi.getTitle_alias();
                        Boolean notNull = formElementModelIsi.getNot_null();

                        // The geometry column is neither read nor written into the new properties.
                        if(namaData.equals("the_geom")){
                            return;
                        }

                        String bentuk = formElementModelIsi.getBentuk();
                        // The id text is sent as a string; an empty field is sent as the empty
                        // string.
                        if(namaData.equals("id")){
                            String getvalue = ((EditText)daftarViewMain.get("id")).getText().toString();
                            try {
                                if(getvalue.length() == 0){
                                    jsonProperti.put(namaData,"");
                                }else {
                                    jsonProperti.put(namaData,getvalue);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {

                            if(bentuk.equals("image")){
                                // images are sent as files in createJsonDataFoto
                            }
                            else if(bentuk.equals("text")){
                                // The text is sent untrimmed, but a required field counts as empty
                                // when only whitespace remains. For example, "  " is reported as
                                // missing.
                                String getvalue = ((EditText)daftarViewMain.get(namaData)).getText().toString();
                                if(notNull){

                                    if(getvalue.trim().length() == 0){
                                        dataNull.add(namaUnik);
                                    }
                                }

                                try {
                                    jsonProperti.put(namaData,getvalue);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else if(bentuk.equals("spinner")){
                                // The placeholder at index 0 is sent as the empty string. A
                                // required spinner left on it is reported by its title, while text
                                // and checkbox fields are reported by their alias.
                                String getvalue = ((Spinner)daftarViewMain.get(namaData)).getSelectedItem().toString();
                                if(getvalue.equals("- - - - -")){
                                    try {
                                        jsonProperti.put(namaData, "");
                                        if(notNull){
                                            dataNull.add(namaData);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }else {
                                    try {
                                        jsonProperti.put(namaData, getvalue);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }else if(bentuk.equals("checkbox")){

                                // Reads the ticks from preferences in option order and ends each
                                // with a comma, so ticks on A and C give A,C,. With no tick the
                                // value is empty, and a required field reports it as missing.
                                List<String> isi = formElementModelIsi.getIsi();

                                StringBuilder stringBuilder = new StringBuilder();

                                for(String val : isi){

                                    String getData = utilities_sharedpreferences.getShared("data_checkbox_"+namaData, val);

                                    if(getData != null){
                                        stringBuilder.append(getData);
                                        stringBuilder.append(",");
                                    }

                                }

                                if(notNull){

                                    if(stringBuilder.toString().length() == 0){
                                        dataNull.add(namaUnik);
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
                });
    }




    /**
     * Registers the receiver for connectivity changes, passing it textView23. Registration here
     * and unregistration in onStop form a pair, so the receiver only runs while the activity is
     * visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");


        TextView textView = LibPropertiesEditor.this.findViewById(R.id.textView23);
        customBroadCastReceiver = new CustomBroadCastReceiver(textView,this);
        registerReceiver(customBroadCastReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must match the registration in onStart, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(customBroadCastReceiver);
    }
}
