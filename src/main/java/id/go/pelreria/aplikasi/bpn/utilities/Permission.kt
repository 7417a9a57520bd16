/*
 * Reports whether storage write permission is granted, requesting it when not.
 */
package id.go.pelreria.aplikasi.bpn.utilities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

fun checkWriteExternal(ctx: Context): Boolean {
    if (ContextCompat.checkSelfPermission(ctx,
            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        // ctx must be an Activity; the user's answer arrives later via its permission callback
        // with request code 101.
        ActivityCompat.requestPermissions((ctx as Activity),
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            101
        )

        return false
    }

    return true
}
