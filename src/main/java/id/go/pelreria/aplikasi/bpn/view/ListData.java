/*
 * Shows the user's forms in a RecyclerView, loading them from the server when a network is
 * available and otherwise from a JSON cache in SharedPreferences. onCreate picks the toolbar title
 * from the "tujuan" extra and wires the adapter over the daftar list. It then either posts a
 * refresh that calls getDataOnline, or parses the cached string stored under
 * "daftar_list_formulir"/"data". Pull-to-refresh repeats the online fetch only when a network is
 * available. Every path refills the same daftar instance the adapter holds and then calls
 * notifyDataSetChanged. A connectivity receiver bound to a status TextView is registered in
 * onStart and unregistered in onStop.
 */
package id.go.pelreria.aplikasi.bpn.view;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import github.nisrulz.easydeviceinfo.base.EasyNetworkMod;

import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.CustomBroadCastReceiver;
import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.RetrofitStaticClient;
import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.custom_adapter.DataRecyclerViewAdapter;
import id.go.pelreria.aplikasi.bpn.interfaces.RequestUrlInterfaces;
import id.go.pelreria.aplikasi.bpn.model.DaftarFormulirModel;
import id.go.pelreria.aplikasi.bpn.model.ListModel;
import id.go.pelreria.aplikasi.bpn.utilities.DividerDecoration;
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

public class ListData extends AppCompatActivity {

    /**
     * The adapter keeps this exact list, so every load clears and refills it in place instead of
     * assigning a new list.
     */
    private List<ListModel> daftar;
    private DataRecyclerViewAdapter dataRecyclerViewAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private SharedPreferences sharedPreferences;
    /**
     * Read from the launching intent; it picks the toolbar title and is passed on to the adapter
     * as its last argument.
     */
    private String tujuan;
    /**
     * A new receiver is built on each onStart, and onStop unregisters that same instance, so the
     * two calls stay paired.
     */
    private CustomBroadCastReceiver customBroadCastReceiver ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_datav2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        tujuan = getIntent().getStringExtra("tujuan");

        // Three outcomes: "ambildata" and "offlinedata" get their own titles, and any other value
        // falls through to "Lihat Data".
        if (tujuan.equals("ambildata")) {
            toolbar.setTitle("Ambil Data");
        } else if(tujuan.equals("offlinedata")){
            toolbar.setTitle("Offline Data");
        }
        else {
            toolbar.setTitle("Lihat Data");
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        sharedPreferences = new SharedPreferences(this);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        daftar = new ArrayList<>();

        recyclerView = findViewById(R.id.recycler_view);

        // The adapter gets the daftar reference, the "listdata" tag and tujuan, so later changes
        // to daftar show up after a notify call.
        dataRecyclerViewAdapter = new DataRecyclerViewAdapter(this, daftar, "listdata", tujuan);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(dataRecyclerViewAdapter);



        // Connectivity is checked once here to choose between an online fetch and the cache; a
        // refresh checks it again.
        Boolean koneksistatus = new EasyNetworkMod(this).isNetworkAvailable();

        if (koneksistatus) {
            // post runs the block after the layout is attached, so setRefreshing(true) can show
            // the spinner; getDataOnline then clears it in either Retrofit callback.
            swipeRefreshLayout.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(true);

                            getDataOnline();
                        }
                    }
            );

        } else {

            // Offline path: start empty, then fill the list only from whatever the last successful
            // fetch cached.
            daftar.clear();
            String datanya = sharedPreferences.getShared("daftar_list_formulir", "data");
            // An empty string means nothing has been cached, so the list stays empty; a cached
            // array of two objects gives two rows.
            if (datanya.length() > 0) {

                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type List<ListModel>, so Gson
                // builds ListModel objects instead of generic maps.
                Type type = new TypeToken<List<ListModel>>() {
                }.getType();
                List<ListModel> listData = gson.fromJson(datanya, type);
                // The items are copied into daftar instead of replacing it, because the adapter
                // holds the original list object.
                for (ListModel lo : listData) {
                    daftar.add(lo);
                }
                dataRecyclerViewAdapter.notifyDataSetChanged();

            }
            // No request runs on this path, so the spinner is switched off here.
            swipeRefreshLayout.setRefreshing(false);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // When online, the spinner is left running until getDataOnline's callback stops
                // it; when offline, it stops at once and the cache is not read again.
                Boolean stts = new EasyNetworkMod(ListData.this).isNetworkAvailable();
                if (stts) {
                    getDataOnline();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Fetches the forms for the stored user id. A non-empty result replaces the list and is cached
     * as JSON. An empty result leaves the list and the previous cache untouched, and an error
     * answer or a failure keeps the list as it was.
     */
    private void getDataOnline() {
        // A Retrofit service is built on each call and the request is keyed by the stored user id;
        // enqueue runs it asynchronously and delivers callbacks on the Android main thread.
        RetrofitStaticClient.RetrofitClient(this).create(RequestUrlInterfaces.class)
                .DaftarFormulirAction(sharedPreferences.getId())
                .enqueue(new Callback<DaftarFormulirModel>() {
                    @Override
                    public void onResponse(Call<DaftarFormulirModel> call, Response<DaftarFormulirModel> response) {
                        // The spinner is stopped first, so it ends on every response whatever the
                        // outcome.
                        swipeRefreshLayout.setRefreshing(false);
                        // Retrofit sets errorBody only for non-2xx answers, so null here means the
                        // HTTP call succeeded.
                        if (response.errorBody() == null) {
                            if (response.body().getListModels().size() > 0) {
                                // Only a non-empty answer replaces the list.
                                daftar.clear();
                                for (ListModel lo : response.body().getListModels()) {
                                    daftar.add(lo);
                                }
                                dataRecyclerViewAdapter.notifyDataSetChanged();
                                // cache the list for offline use
                                Observable.just(response.body().getListModels())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(Schedulers.newThread())
                                        .subscribe(new Action1<List<ListModel>>() {
                                            @Override
                                            public void call(List<ListModel> listModels) {
                                                // Serialisation and the preference write run on a
                                                // new thread because of observeOn(newThread),
                                                // keeping the JSON work off the UI thread; this
                                                // string is what the offline branch parses.
                                                Gson gson = new Gson();
                                                String listaDaftar = gson.toJson(listModels);
                                                sharedPreferences.setShared("daftar_list_formulir", "data", listaDaftar);

                                            }
                                        });

                            }


                        } else {
                            // On an error status only a short toast is shown, and daftar keeps its
                            // current rows.
                            Toast.makeText(ListData.this, "Gagal Mengambil data", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<DaftarFormulirModel> call, Throwable t) {
                        // A transport failure only stops the spinner; no message is shown and the
                        // list is unchanged.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed, so it leaves the screen the same way the back
        // key does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter broadcastIntentFilter = new IntentFilter();
        // Receives the platform connectivity-change broadcast, so the status view can follow
        // network changes while the screen is visible.
        broadcastIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // textView23 is the connection status label that the receiver is given to update.
        TextView statuskoneksi = findViewById(R.id.textView23);
        customBroadCastReceiver = new CustomBroadCastReceiver(statuskoneksi,this);
        registerReceiver(customBroadCastReceiver,broadcastIntentFilter);


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the registration made in onStart; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(customBroadCastReceiver) ;

    }
}
