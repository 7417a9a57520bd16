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
            ctx.assets.open(fileName).use { inputStream: InputStream ->
                FileOutputStream(directory + fileName).use { outputStream ->
                    // Reads the whole asset into memory before writing it out.
                    outputStream.write(inputStream.readBytes())
                    outputStream.flush()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A partial copy is removed so the next call copies again; the caller gets the error.
            File(directory + fileName).delete()
            throw e
        }
    }

    return SQLiteDatabase.openOrCreateDatabase(directory + fileName, null)
}
