/*
 * Lists forms only from the local JSON cache under "daftar_list_formulir"/"data", which ListData
 * and OfflineMapsList write after a successful fetch; no network request is made. onCreate reads
 * the string once, parses it into daftar and notifies the adapter. Pull-to-refresh parses that
 * same captured string again instead of reading the preference anew. A connectivity receiver bound
 * to a status label is registered in onStart and unregistered in onStop.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.CustomBroadCastReceiver;
import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.custom_adapter.DataRecyclerViewAdapter;
import id.go.pelreria.aplikasi.bpn.model.ListModel;
import id.go.pelreria.aplikasi.bpn.utilities.DividerDecoration;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MenuDataTersimpan extends AppCompatActivity {

    /**
     * Shared by reference with the adapter, so it is refilled in place and followed by
     * notifyDataSetChanged.
     */
    private List<ListModel> daftar;
    private DataRecyclerViewAdapter dataRecyclerViewAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;


    private SharedPreferences sharedPreferences ;
    private CustomBroadCastReceiver customBroadCastReceiver ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_datav2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Data Tersimpan");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        sharedPreferences = new SharedPreferences(this);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        daftar = new ArrayList<>();

        recyclerView = findViewById(R.id.recycler_view);

        // Both tag arguments are "datatersimpan", which distinguishes this screen's use of the
        // adapter from ListData's "listdata".
        dataRecyclerViewAdapter = new DataRecyclerViewAdapter(this, daftar, "datatersimpan", "datatersimpan");


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(dataRecyclerViewAdapter);


        // Read once; the refresh listener captures this value, so later cache writes are not seen
        // until the activity is created again.
        String dataneJsonListFormulir = sharedPreferences.getShared("daftar_list_formulir","data") ;

        // On null the list stays empty and the adapter shows no rows.
        if(dataneJsonListFormulir != null){
            Gson gsonq = new Gson() ;
            Type typeq = new TypeToken<List<ListModel>>(){}.getType() ;
            List<ListModel> listFormulirList = gsonq.fromJson(dataneJsonListFormulir,typeq) ;

            // addAll keeps the adapter's list instance instead of swapping in the parsed one.
            daftar.addAll(listFormulirList);
            dataRecyclerViewAdapter.notifyDataSetChanged();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if(dataneJsonListFormulir != null ){

                    // Clearing first prevents duplicates: a cache of three items gives three rows
                    // after a refresh, not six.
                    daftar.clear();

                    Gson sonq = new Gson() ;
                    Type types = new TypeToken<List<ListModel>>(){}.getType() ;
                    List<ListModel> listFormulirList = sonq.fromJson(dataneJsonListFormulir,types);
                    daftar.addAll(listFormulirList);
                    // Parsing is synchronous, so the spinner is stopped in both branches of the
                    // same call.
                    swipeRefreshLayout.setRefreshing(false);
                    dataRecyclerViewAdapter.notifyDataSetChanged();
                }else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed() ;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses the back behaviour, so both routes leave the screen the same way.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter broadcastIntentFilter = new IntentFilter();
        broadcastIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        TextView statuskoneksi = findViewById(R.id.textView23);
        customBroadCastReceiver = new CustomBroadCastReceiver(statuskoneksi,this);
        // A fresh receiver is made per onStart and unregistered in onStop, so each registration
        // has exactly one matching removal.
        registerReceiver(customBroadCastReceiver,broadcastIntentFilter);

    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(customBroadCastReceiver);
    }
}
