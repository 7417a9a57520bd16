/*
 * Activity that only inflates activity_list_datav2, the layout that ListData and MenuDataTersimpan
 * also fill in code.
 */
package id.go.pelreria.aplikasi.bpn.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import id.go.pelreria.aplikasi.bpn.R;

public class ListDatav2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_datav2);
    }
}
