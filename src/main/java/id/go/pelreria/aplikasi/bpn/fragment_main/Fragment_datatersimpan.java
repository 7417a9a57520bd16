/*
 * Shows a read-only list of the saved entries for one form. The form name comes in as an argument,
 * the rows are read with dataTersimpansTersimpan, and they are shown through DataTersimpanAdapter
 * in "tersimpan" mode. Nothing is sent from here.
 */
package id.go.pelreria.aplikasi.bpn.fragment_main;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import id.dralanor.preferences.geovectoreditorlibrary.database.DatabaseHelper;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.ModelDataTersimpan;
import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.custom_adapter.DataTersimpanAdapter;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;

import java.util.List;

import retrofit2.Retrofit;

import rx.Subscription;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Fragment_datatersimpan#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Fragment_datatersimpan extends Fragment {
    private DataTersimpanAdapter dataTersimpanAdapter;
    private FloatingActionButton btn_kirim;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "nama_formulir";

    //Global Variable
    private String nama_formulir;
    private DatabaseHelper databaseHelper;
    private List<ModelDataTersimpan> daftar;
    private Subscription subscription;
    private ListView listView;
    private Retrofit retrofit;
    private String userId;
    private SharedPreferences sharedPreferences;

    public Fragment_datatersimpan() {
        // Required empty public constructor
    }

    /**
     * Only param1 is kept, as the form name; param2 is not used.
     */
    public static Fragment_datatersimpan newInstance(String param1, String param2) {
        Fragment_datatersimpan fragment = new Fragment_datatersimpan();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nama_formulir stays null and is passed to the query as is.
        if (getArguments() != null) {
            nama_formulir = getArguments().getString(ARG_PARAM1);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.fragment_fragment_datatersimpan, container, false);
        listView=(ListView)view.findViewById(R.id.listView);
        databaseHelper=new DatabaseHelper(getActivity());
        // This uses a different query from the unsent-data fragment, which calls dataTersimpans.
        daftar=databaseHelper.dataTersimpansTersimpan(nama_formulir);
        // The "tersimpan" mode string lets the shared adapter and row layout tell this list apart
        // from the "belum_terkirim" one.
        dataTersimpanAdapter=new DataTersimpanAdapter(getActivity(),daftar
                ,R.layout.content_data_tersimpan
                ,"tersimpan"
        );
        listView.setAdapter(dataTersimpanAdapter);
        return view;
    }

}
