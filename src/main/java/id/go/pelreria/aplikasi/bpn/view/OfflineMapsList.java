/*
 * Form list screen with an offline-mode switch and a ListView backed by OfflineMapAdapter. The
 * switch state is stored as the text "true" or "false" under "mode_offline"/"status", restored in
 * onCreate, and shows or hides containerformulir. Forms come from the server when a network is
 * available, otherwise from the JSON cache under "daftar_list_formulir"/"data". A successful,
 * non-empty fetch fills the list and rewrites that cache on a background thread. onResume asks the
 * adapter to redraw.
 */
package id.go.pelreria.aplikasi.bpn.view;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import github.nisrulz.easydeviceinfo.base.EasyNetworkMod;

import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.RetrofitStaticClient;
import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.custom_adapter.OfflineMapAdapter;
import id.go.pelreria.aplikasi.bpn.interfaces.RequestUrlInterfaces;
import id.go.pelreria.aplikasi.bpn.model.DaftarFormulirModel;
import id.go.pelreria.aplikasi.bpn.model.ListModel;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OfflineMapsList extends AppCompatActivity {

    private ListView listView;
    private SharedPreferences sharedPreferences;

    private OfflineMapAdapter berandaAdapter;
    /**
     * Held by the adapter, so every load clears and refills this list rather than replacing it.
     */
    private List<ListModel> daftar;
    private LinearLayout containerformulir;
    private TextView teksOnOff;

    private Switch aSwitchOnOff ;
    private ArrayAdapter arrayAdapter ;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_maps_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Daftar Formulir");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        listView = findViewById(R.id.listview);
        aSwitchOnOff = findViewById(R.id.switch3) ;
        sharedPreferences = new SharedPreferences(this);
        daftar = new ArrayList<>();
        teksOnOff = findViewById(R.id.textView9) ;
        containerformulir = findViewById(R.id.containerformulir) ;


        // The adapter gets the daftar reference, the row layout and the "listdata" tag, so it
        // redraws whatever daftar holds after a notify call.
        berandaAdapter = new OfflineMapAdapter(daftar, this, R.layout.content_listview_beranda, "listdata");
        listView.setAdapter(berandaAdapter);

        // A null or any value other than "true" leaves the switch, label and container as the
        // layout defines them.
        String status = sharedPreferences.getShared("mode_offline","status") ;

        System.out.println("status "+status);

        if(status != null){
            // The switch is checked here before the listener below is attached, so restoring the
            // state neither fires the handler nor writes the preference again.
            if(status.equals("true")){
                aSwitchOnOff.setChecked(true);
                teksOnOff.setText("Mode Offline Aktif");
                containerformulir.setVisibility(View.VISIBLE);


            }
        }


        aSwitchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {


                // String.valueOf stores "true" or "false", which is exactly the text the restore
                // check compares against.
                sharedPreferences.setShared("mode_offline","status",String.valueOf(isChecked));

                // GONE removes the container from the layout entirely, while VISIBLE shows it
                // again.
                if(isChecked){
                    teksOnOff.setText("Mode Offline Aktif");
                    containerformulir.setVisibility(View.VISIBLE);
                }else {
                    teksOnOff.setText("Mode Offline Non-Aktif");
                    containerformulir.setVisibility(View.GONE);
                }

            }
        });



        // Connectivity is checked only once, at creation; this screen has no pull-to-refresh path.
        Boolean koneksistatus = new EasyNetworkMod(this).isNetworkAvailable();

        if(koneksistatus){

            getDataOnline();
        }
        else {
            daftar.clear() ;
            String datanya = sharedPreferences.getShared("daftar_list_formulir", "data");
            // An empty cached string leaves the list empty; otherwise the parsed items are
            // appended to daftar one by one.
            if (datanya.length() > 0) {

                Gson gson = new Gson();
                Type type = new TypeToken<List<ListModel>>() {
                }.getType();
                List<ListModel> listData = gson.fromJson(datanya, type);
                for (ListModel lo : listData) {
                    daftar.add(lo);
                }
                berandaAdapter.notifyDataSetChanged();

            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows from the current daftar each time the screen comes back to the foreground;
        // the data itself is not reloaded.
        berandaAdapter.notifyDataSetChanged();
    }

    private void getDataOnline() {


        // Create Service
        RequestUrlInterfaces service = RetrofitStaticClient.RetrofitClient(this).create(RequestUrlInterfaces.class);

        // The request is keyed by the user id stored in preferences and runs asynchronously
        // through enqueue.
        Call<DaftarFormulirModel> call = service.DaftarFormulirAction(sharedPreferences.getId());

        call.enqueue(new Callback<DaftarFormulirModel>() {
            @Override
            public void onResponse(Call<DaftarFormulirModel> call, Response<DaftarFormulirModel> response) {
                // daftar is cleared before the response is checked, so an error status or an empty
                // answer leaves the list empty.
                daftar.clear();

                // Retrofit sets errorBody only for non-2xx statuses, so null means the server
                // answered successfully.
                if(response.errorBody() == null){
                    if(response.body().getListModels().size() > 0 ){
                        for(ListModel lo : response.body().getListModels()){
                            daftar.add(lo);
                        }
                        berandaAdapter.notifyDataSetChanged();
                        // cache the list for offline use
                        Observable.just(response.body().getListModels())
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.newThread())
                                .subscribe(new Action1<List<ListModel>>() {
                                    @Override
                                    public void call(List<ListModel> listModels) {
                                        // Runs on a new thread because of observeOn(newThread);
                                        // the JSON written here is what the offline branch and
                                        // MenuDataTersimpan parse later.
                                        Gson gson = new Gson() ;
                                        String listaDaftar = gson.toJson(listModels) ;
                                        sharedPreferences.setShared("daftar_list_formulir","data",listaDaftar);

                                    }
                                });

                    }


                }else {
                    // An error status only shows a toast; the list has already been cleared above.
                    Toast.makeText(OfflineMapsList.this, "Gagal Mengambil data", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<DaftarFormulirModel> call, Throwable t) {
                // onResponse did not run for a failed call, so daftar keeps its earlier rows and
                // only the toast is shown.
                Toast.makeText(OfflineMapsList.this, "Gagal Mengambil data", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
