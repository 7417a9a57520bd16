package id.go.pelreria.aplikasi.bpn.utilities

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

fun getDBFromAsset(ctx: Context, fileName: String): SQLiteDatabase {
    val directory = ctx.filesDir.path

    // copy the bundled database out of the assets on first use
    if (!File(directory + fileName).exists()) {
        val dir: File = File(directory)
        if (!dir.exists()) {
            dir.mkdir()
        }
        try {
            val inputStream: InputStream = ctx.assets.open(fileName)
            val outputStream = FileOutputStream(directory + fileName)
            // Reads the whole asset into memory before writing it out.
            outputStream.write(inputStream.readBytes())
            outputStream.flush()
            outputStream.close()
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // If the copy failed, this opens or creates a database at the same path, with no error
    // reported to the caller.
    return SQLiteDatabase.openOrCreateDatabase(directory + fileName, null)
}
