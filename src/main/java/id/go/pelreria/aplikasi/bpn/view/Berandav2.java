package id.go.pelreria.aplikasi.bpn.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.controller.BerandaController;

/**
 * Home screen after login: one button for each part of the app, and logout.
 */
public class Berandav2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_berandav2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.scr_beranda);
        setSupportActionBar(toolbar);

        bukaListData(R.id.btn_ambil_data, "ambildata");
        bukaListData(R.id.btn_lihat_data, "lihatdata");
        bukaListData(R.id.btn_offline_data, "offlinedata");
        findViewById(R.id.btn_data_tersimpan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Berandav2.this, MenuDataTersimpan.class));
            }
        });
        findViewById(R.id.btn_peta_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Berandav2.this, OfflineMapsList.class));
            }
        });
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BerandaController(Berandav2.this).getLogout();
            }
        });
    }

    // ListData shows the form list; "tujuan" tells it which screen a form opens.
    private void bukaListData(int idTombol, final String tujuan) {
        findViewById(idTombol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Berandav2.this, ListData.class);
                intent.putExtra("tujuan", tujuan);
                startActivity(intent);
            }
        });
    }
}
