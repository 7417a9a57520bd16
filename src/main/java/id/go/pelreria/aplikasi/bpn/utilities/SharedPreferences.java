package id.go.pelreria.aplikasi.bpn.utilities;

import android.content.Context;

import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.Utilities_sharedpreferences;

/**
 * The app's preferences: the library's Utilities_sharedpreferences (same files and keys, so the
 * library reads what the app writes) plus the few calls only the app makes.
 */
public class SharedPreferences extends Utilities_sharedpreferences {

    public SharedPreferences(Context context) {
        super(context);
    }

    // Marks the user as logged in (file "login", cleared again on logout).
    public void setLoginStat() {
        setShared("login", "status", "true");
    }

    public void setDataGeojson(String value) {
        setDataGeojson("datageojson", value);
    }

    public String getDataGeojson() {
        return getDataGeojson("datageojson");
    }
}
