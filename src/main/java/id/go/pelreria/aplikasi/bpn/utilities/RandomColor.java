package id.go.pelreria.aplikasi.bpn.utilities;

import android.content.Context;

/**
 * Held by DataRecycleViewDaftarLayerAdapater; none of its members are called.
 */
public class RandomColor {

    public RandomColor(Context context) {
    }
}
