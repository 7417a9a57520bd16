/*
 * Reads a whole file from the app's assets into memory and returns it as UTF-8 text, or null if
 * opening, reading or decoding throws.
 */
package id.go.pelreria.aplikasi.bpn.controller;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class BacaJsonFromPath {

    public String loadGeoJsonFromAsset(String namaFile, Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(namaFile);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of stream; n is the number of
            // bytes filled on each pass.
            for (int n; (n = is.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            is.close();
            json = new String(out.toByteArray(), "UTF-8");
        } catch (Exception ex) {
            Log.e("StyleLineActivity", "Exception Loading GeoJSON: " + ex.toString());
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
