package id.go.pelreria.aplikasi.bpn.controller;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

public class BacaJsonFromPath {

    public String loadGeoJsonFromAsset(String namaFile, Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(namaFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (Exception ex) {
            Log.e("StyleLineActivity", "Exception Loading GeoJSON: " + ex.toString());
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
