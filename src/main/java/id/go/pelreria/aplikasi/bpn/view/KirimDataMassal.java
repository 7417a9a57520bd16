/*
 * This activity uploads every locally saved entry of one form to the server in a single run.
 * onCreate loads the form's saved entries from DatabaseHelper and builds a Retrofit client for
 * GlobalConstant.base_url. The send button calls mulaiKirim only when the network is available.
 * mulaiKirim toggles between starting an Rx chain and stopping it: the chain takes the entries one
 * at a time on a worker thread, encodes their photos, and calls the insert endpoint synchronously.
 * When the server answers "Berhasil", the entry leaves the database, the list and its photo files.
 * statKirim and subscription are shared by mulaiKirim, onStop and gantiBtne, which reset the
 * button on the main thread.
 */
package id.go.pelreria.aplikasi.bpn.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ybq.android.spinkit.SpinKitView;

import github.nisrulz.easydeviceinfo.base.EasyNetworkMod;

import id.dralanor.preferences.geovectoreditorlibrary.database.DatabaseHelper;
import id.dralanor.preferences.geovectoreditorlibrary.interfaces_lib.LibRequestInterfaces;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.DetailDataTersimpanModel;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.InsertModel;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.ModelDataTersimpan;
import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.Utilities_sharedpreferences;
import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.model.GlobalConstant;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class KirimDataMassal extends AppCompatActivity {

    /**
     * Form name taken from the "nama_formulir" extra; it selects which saved entries are loaded.
     */
    private String nama_formulir;
    private SharedPreferences sharedPreferences;
    private DatabaseHelper databaseHelper;
    /**
     * Read once in onCreate. Entries that are sent are removed, so pressing again resends only
     * what failed.
     */
    private List<ModelDataTersimpan> daftar;
    private Retrofit retrofit;
    private String userId;
    private Button btnkirim;
    private SpinKitView loadingBar;
    private TextView teksLoading;
    /**
     * True while a run is active; it decides whether the button starts or stops a run.
     */
    private Boolean statKirim = false;
    /**
     * Handle to the running upload chain, used to stop it from the button or from onStop.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kirim_data_massal);
        Intent intent = getIntent();
        if(intent != null){
            nama_formulir = intent.getStringExtra("nama_formulir");
        }



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Kirim");
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        btnkirim = findViewById(R.id.kirim);
        teksLoading = findViewById(R.id.textView8);
        loadingBar = (SpinKitView) findViewById(R.id.spin_kit);
        sharedPreferences = new SharedPreferences(this);
        databaseHelper = new DatabaseHelper(this);
        daftar = databaseHelper.dataTersimpans(nama_formulir);
        retrofit = new Retrofit.Builder()
                .baseUrl(GlobalConstant.base_url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        userId = sharedPreferences.getId();
        btnkirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isCek = new EasyNetworkMod(KirimDataMassal.this).isNetworkAvailable();
                if(isCek){
                    mulaiKirim();
                }else {
                    Toast.makeText(KirimDataMassal.this,"Internet belum aktif",Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    // Starts sending all saved entries, or stops a running send
    private void mulaiKirim(){
        if(statKirim){
            btnkirim.setText("Kirim");
            loadingBar.setVisibility(View.INVISIBLE);
            teksLoading.setVisibility(View.INVISIBLE);
            if(subscription != null){
                subscription.unsubscribe();
            }
            statKirim = false;
        }else {
            if(daftar.size() == 0){
                Toast.makeText(KirimDataMassal.this,"Tidak ada data tersimpan",Toast.LENGTH_SHORT).show();
            }else {
                teksLoading.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.VISIBLE);
                btnkirim.setText("Stop");
                statKirim = true;
                // The Observable iterates over a copy, so removing sent entries from daftar during
                // the run does not disturb the iteration.
                subscription = Observable.from(new ArrayList<>(daftar)).subscribeOn(Schedulers.io()).map(new Func1<ModelDataTersimpan, ModelDataTersimpan>() {
                    @Override
                    public ModelDataTersimpan call(ModelDataTersimpan modelDataTersimpan) {

                        return modelDataTersimpan;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).subscribe(new Observer<ModelDataTersimpan>() {
                    @Override
                    public void onCompleted() {
                        // The run ends on completion and on error; both reset the button through
                        // the main thread.
                        new gantiBtne().ganti();
                    }

                    @Override
                    public void onError(Throwable e) {
                        new gantiBtne().ganti();
                    }

                    @Override
                    public void onNext(final ModelDataTersimpan modelDataTersimpan) {
                        // Loads the full stored record by its id, including the form id, notes,
                        // GeoJSON and photo map.
                        DetailDataTersimpanModel detailDataTersimpanModel = databaseHelper.readOneData(String.valueOf(modelDataTersimpan.getId()));
                        String formulirId = detailDataTersimpanModel.getFormulirid();
                        String dataid = detailDataTersimpanModel.getDataid();
                        String catatan = detailDataTersimpanModel.getCatatan();
                        String koordinat_vector = detailDataTersimpanModel.getGeojson();
                        String foto = detailDataTersimpanModel.getFoto();


                        // Encode each stored photo as Base64 PNG; a missing or unreadable file is left out
                        JSONArray fotoJsonArray = new JSONArray();
                        List<Integer> daftarIdFoto = new ArrayList<>();
                        try {
                            // foto is a JSON object whose values are file paths. n is the index
                            // into its names, and that index is recorded so deleteFoto can find
                            // the files afterwards. For example, with
                            // {"a":"/p1.png","b":"/gone.png"} where the second file is missing,
                            // only p1 is encoded and daftarIdFoto is [0].
                            JSONObject jsonFoto = new JSONObject(foto);
                            // names() returns null for an empty object, so an entry without photos
                            // sends an empty array.
                            JSONArray jsonArray = jsonFoto.names() != null ? jsonFoto.names() : new JSONArray();
                            for (int n = 0; n < jsonArray.length(); n++) {
                                String path = jsonFoto.getString(jsonArray.getString(n));
                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                if (bitmap == null) {
                                    continue;
                                }
                                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                                // The quality value has no effect because PNG is lossless.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 80, bytearrayoutputstream);
                                byte[] byteArray = bytearrayoutputstream.toByteArray();
                                String fotoBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                JSONArray fotoJsonData = new JSONArray();
                                fotoJsonData.put(fotoBase64);
                                // Each photo is wrapped in its own one-element array, giving a
                                // payload such as [["<b64>"],["<b64>"]].
                                fotoJsonArray.put(fotoJsonData);
                                daftarIdFoto.add(n);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                        LibRequestInterfaces libRequestInterfaces = retrofit.create(LibRequestInterfaces.class);

                        // Entries marked "baru" use InsertBaruAction without a data id. All others
                        // use InsertAction, which also sends dataid.
                        if (detailDataTersimpanModel.getStatus_vector().equals("baru")) {

                            Call<InsertModel> call = libRequestInterfaces.InsertBaruAction(formulirId, userId, koordinat_vector, catatan, fotoJsonArray.toString());
                            try {
                                Response<InsertModel> response = call.execute();
                                InsertModel model = response.body();
                                String status = model != null ? model.getStatus() : null;
                                // Only a "Berhasil" status clears the entry. A null body, any
                                // other status or an IOException leaves it stored for the next
                                // run.
                                if ("Berhasil".equals(status)) {
                                    databaseHelper.DeleteOneData(String.valueOf(modelDataTersimpan.getId()));
                                    daftar.remove(modelDataTersimpan);
                                    deleteFoto(daftarIdFoto);
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Call<InsertModel> call = libRequestInterfaces.InsertAction(formulirId, dataid, userId, koordinat_vector, catatan, fotoJsonArray.toString());
                            try {
                                Response<InsertModel> response = call.execute();
                                InsertModel model = response.body();
                                String status = model != null ? model.getStatus() : null;
                                if ("Berhasil".equals(status)) {
                                    databaseHelper.DeleteOneData(String.valueOf(modelDataTersimpan.getId()));
                                    daftar.remove(modelDataTersimpan);
                                    deleteFoto(daftarIdFoto);

                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });


            }
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen cancels the run and resets the button in the same way a Stop press
        // does.
        if(statKirim){
            btnkirim.setText("Kirim");
            loadingBar.setVisibility(View.INVISIBLE);
            teksLoading.setVisibility(View.INVISIBLE);
            if(subscription != null){
                subscription.unsubscribe();
            }
            statKirim = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK, whether or not anything was sent.
        Intent intent = new Intent();
        setResult(RESULT_OK,intent);
        finish();
    }


    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed already finishes the activity; the super call only supplies the return
        // value.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    // Deletes the photo files stored under the given indices in the "foto" preferences
    private void deleteFoto(List<Integer> foto)
    {
        Observable.from(foto).subscribeOn(Schedulers.io()).map(new Func1<Integer, Integer>() {
            @Override
            public Integer call(Integer integer) {
                return integer;
            }
        }).observeOn(Schedulers.newThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Integer integer) {
                Utilities_sharedpreferences sharedPreferences = new Utilities_sharedpreferences(KirimDataMassal.this);
                String path = sharedPreferences.getShared("foto",String.valueOf(integer));
                File file = new File(path);
                file.delete();
            }
        });
    }


   /**
    * Called from the Rx worker thread when a run ends. It posts the reset to the main looper,
    * because views may only be changed on the UI thread.
    */
   private class gantiBtne implements changeBtnKirim
   {


       @Override
       public void ganti() {
           Handler mainhandler = new Handler(Looper.getMainLooper());
           mainhandler.post(new Runnable() {
               @Override
               public void run() {
                   btnkirim.setText("Kirim");
                   loadingBar.setVisibility(View.INVISIBLE);
                   teksLoading.setVisibility(View.INVISIBLE);
                   // Clearing the flag makes the next press start a new run instead of stopping
                   // one.
                   statKirim = false;

               }
           });

       }
   }
}
