/*
 * Sets up the app's local SQLite store, named database_bpn at version 1, through SQLiteOpenHelper.
 * The helper calls onCreate once, when the file does not exist yet and a readable or writable
 * database is first requested. onCreate builds the three tables that DatabaseHelper reads and
 * writes.
 */
package id.dralanor.preferences.geovectoreditorlibrary.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseApp  extends SQLiteOpenHelper{
    // Nama Database
    private static final String DATABASE_NAME = "database_bpn";
    // Versi Databse
    private static final int DATABASE_VERSION = 1;

    public DatabaseApp(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters here and in datageojson_offline: DatabaseHelper reads some rows by
        // position, taking 0 as id, 1 as nama, 2 as geojson and 3 as formulir.
        String datageojson = "create table datageojson(id integer primary key autoincrement," +
                "nama TEXT not null," +
                "geojson TEXT not null," +
                "formulir text not null," +
                "formulirid text not null," +
                "dataid text not null," +
                "catatan text not null," +
                "metadata text not null," +
                "geojson_awal text not null," +
                "type_vector text not null," +
                "status_vector text," +
                "foto text," +
                "tanggal text)";

        String datageojson_offline = "create table datageojson_offline(id integer primary key autoincrement," +
                "nama TEXT not null," +
                "geojson TEXT not null," +
                "formulir text not null)";

        String offlineData = "create table offlinedata(id integer primary key autoincrement," +
                "geojson TEXT not null," +
                "formulir text not null,"+
                "layer text not null," +
                "dataid text not null," +
                "layerid text not null," +
                "type_vector text not null," +
                "tanggal text)";


        // Each statement gets its own execSQL call because execSQL runs only a single SQL
        // statement.
        db.execSQL(datageojson);
        db.execSQL(datageojson_offline);
        db.execSQL(offlineData);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
