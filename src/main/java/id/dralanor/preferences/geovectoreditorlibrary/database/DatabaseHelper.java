/*
 * Reads and writes the three tables created by DatabaseApp. datageojson holds saved features with
 * form metadata. datageojson_offline holds named saved entries. offlinedata holds records keyed by
 * form, layer and data id. Each method opens a new DatabaseApp and database, runs one statement,
 * and closes what it opened before returning, so no connection stays open between calls. When
 * nothing matches, a lookup returns an empty list, null (readOneData, readOneTersimpan) or a model
 * with unset fields (getOneData, ReadOneOfflineData, ReadOneSpatialite).
 */
package id.dralanor.preferences.geovectoreditorlibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import id.dralanor.preferences.geovectoreditorlibrary.model_lib.DataTersimpanModell;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.DetailDataTersimpanModel;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.ModelDataTersimpan;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.ModelReadDataSpatialite;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper {
    private Context context;
    /**
     * These table names are spliced into raw SQL below, while the offlinedata table is named
     * inline in each query.
     */
    private static String namaTable = "datageojson";
    private static String namaTableoffline = "datageojson_offline";

    public DatabaseHelper(Context context) {
        this.context = context;
    }

    /**
     * Inserts one datageojson row whose ContentValues keys must be column names from DatabaseApp.
     * SQLiteDatabase.insert returns -1 on failure, for example when a not-null column is missing,
     * and that result is not passed back to the caller.
     */
    public void addData(ContentValues values){
        DatabaseApp db = new DatabaseApp(context);
        SQLiteDatabase database = db.getWritableDatabase();
        database.insert(namaTable,null,values);

        database.close();
    }

    /**
     * Inserts into offlinedata, where geojson, formulir, layer, dataid, layerid and type_vector
     * are all not null.
     */
    public void addDataoffline(ContentValues values){
        DatabaseApp db = new DatabaseApp(context);
        SQLiteDatabase database = db.getWritableDatabase();
        database.insert("offlinedata",null,values);

        database.close();
    }

    /**
     * The arguments are bound in the order form, layer, data id to match the where clause.
     * moveToNext on a fresh cursor moves onto the first row, so the result is true exactly when at
     * least one row matches.
     */
    public Boolean checkIdDataoffline(String idData,String layerId,String idFormulir){
        DatabaseApp db = new DatabaseApp(context);
        SQLiteDatabase database=db.getReadableDatabase();
        Cursor cursor=database.query("offlinedata", new String[] {}, "formulir= ? and layer = ? and dataid = ? ", new String[]{idFormulir,layerId,idData}, null, null, null);
        if (cursor.moveToNext() && cursor.getCount() > 0) {
            cursor.close();
            database.close();
            return true;
        }
        cursor.close();
        database.close();
        return false;
    }

    /**
     * Uses the same three-key match as checkIdDataoffline, so a caller can check first and then
     * either update here or add with addDataoffline. Every matching row gets the new values.
     */
    public void updateOflineData(String idData,String layerId,String idFormulir, ContentValues values){
        DatabaseApp db = new DatabaseApp(context);
        SQLiteDatabase database = db.getReadableDatabase();
        database.update("offlinedata", values, "formulir= ? and layer = ? and dataid = ? ", new String[]{idFormulir, layerId, idData});
        database.close();
    }


    /**
     * Compares the argument with the nama column of datageojson_offline, not with id, and returns
     * true if any row has that name.
     */
    public Boolean checkId(String id){

            DatabaseApp db = new DatabaseApp(context);
            SQLiteDatabase database = db.getReadableDatabase();
            Cursor c = database.rawQuery("select * from " + namaTableoffline + " where nama=?", new String[]{String.valueOf(id)});
            if (c.moveToFirst()) {
                c.close();
                database.close();
                return true;
            }else {
                c.close();
                database.close();
                return false;
            }

    }

    /**
     * The form is not part of the match, so rows with this layer and data id are removed under
     * every form.
     */
    public void hapusOfflineData(String idLayer, String idData){
        DatabaseApp db = new DatabaseApp(context);
        SQLiteDatabase database = db.getWritableDatabase();
        database.delete("offlinedata", "layer = ? and dataid= ? ", new String[]{idLayer, idData});
        database.close();
        System.out.println("hapus offline db");
    }

    /**
     * Lists datageojson_offline rows for one form. In that table position 3 is formulir, so each
     * model gets id, nama and the form name.
     */
    public List<ModelDataTersimpan> dataTersimpansTersimpan(String namaLayanan){
        List<ModelDataTersimpan> dataTersimpanModelList = new ArrayList<ModelDataTersimpan>();
        DatabaseApp db = new DatabaseApp(context);
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor c = database.rawQuery("select * from " + namaTableoffline + " where formulir=?", new String[]{String.valueOf(namaLayanan)});
        if(c.moveToFirst()){
            do{
                ModelDataTersimpan model = new ModelDataTersimpan();
                model.setId(c.getInt(0));
                model.setNama(c.getString(1));
                model.setNamaFormulir(c.getString(3));
                dataTersimpanModelList.add(model);

            }while(c.moveToNext());
        }

        c.close();
        database.close();

        return  dataTersimpanModelList;

    }

    /**
     * The query has limit 1, so the loop runs at most once. With no match the caller gets a new
     * model whose fields are unset, not null.
     */
    public ModelDataTersimpan getOneData(String layanan){
        DatabaseApp db = new DatabaseApp(context);
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor c = database.rawQuery("select * from " + namaTable + " where formulir=? limit 1", new String[]{String.valueOf(layanan)});
        ModelDataTersimpan model = new ModelDataTersimpan();
        if(c.moveToFirst()){
            do{
                model.setId(c.getInt(0));
                model.setNama(c.getString(1));
                model.setNamaFormulir(c.getString(3));
            }while(c.moveToNext());
        }

        c.close();
        database.close();
        return model;
    }

    /**
     * Works like dataTersimpansTersimpan but reads datageojson, where positions 0, 1 and 3 are
     * also id, nama and formulir.
     */
    public List<ModelDataTersimpan> dataTersimpans(String layanan){
        List<ModelDataTersimpan> dataTersimpanModelList = new ArrayList<ModelDataTersimpan>();
        DatabaseApp db = new DatabaseApp(context);
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor c = database.rawQuery("select * from " + namaTable + " where formulir=?", new String[]{String.valueOf(layanan)});
        if(c.moveToFirst()){
            do{
                ModelDataTersimpan model = new ModelDataTersimpan();
                model.setId(c.getInt(0));
                model.setNama(c.getString(1));
                model.setNamaFormulir(c.getString(3));
                dataTersimpanModelList.add(model);

            }while(c.moveToNext());
        }

        c.close();
        database.close();

        return  dataTersimpanModelList;

    }

    /**
     * Columns are found by name, so this method does not depend on column order. The id is bound
     * as text, but SQLite applies the column's integer affinity to the comparison, so "5" matches
     * row 5. Returns null when no row has that id.
     */
    public DetailDataTersimpanModel readOneData(String idPilih){
        DatabaseApp db = new DatabaseApp(context);
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from " + namaTable + " where id=?", new String[]{String.valueOf(idPilih)});

        DetailDataTersimpanModel detailDataTersimpanModel = null;

        if(cursor.moveToFirst()){
            Integer id = cursor.getInt(cursor.getColumnIndex("id"));
            String nama = cursor.getString(cursor.getColumnIndex("nama"));
            String geojson= cursor.getString(cursor.getColumnIndex("geojson"));
            String formulirid = cursor.getString(cursor.getColumnIndex("formulirid"));
            String dataId = cursor.getString(cursor.getColumnIndex("dataid"));
            String catatan = cursor.getString(cursor.getColumnIndex("catatan"));
            String metadata = cursor.getString(cursor.getColumnIndex("metadata"));
            String geojsonawal = cursor.getString(cursor.getColumnIndex("geojson_awal"));
            String typeVektor = cursor.getString(cursor.getColumnIndex("type_vector"));
            // status_vector, foto and tanggal are nullable in the schema, so these three values
            // can be null.
            String statusVektor = cursor.getString(cursor.getColumnIndex("status_vector"));
            String foto = cursor.getString(cursor.getColumnIndex("foto"));
            String tanggal = cursor.getString(cursor.getColumnIndex("tanggal"));

            detailDataTersimpanModel = new DetailDataTersimpanModel(id,nama,geojson,formulirid,dataId,catatan,metadata,geojsonawal,typeVektor,statusVektor,foto,tanggal);

        }

        cursor.close();
        database.close();

        return  detailDataTersimpanModel;

    }

    /**
     * Reads only nama and geojson from datageojson_offline by id, then passes them to the model
     * with geojson first. Returns null if the id is absent.
     */
    public DataTersimpanModell readOneTersimpan(String idPilih){
        DatabaseApp db = new DatabaseApp(context);
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from " + namaTableoffline + " where id=?", new String[]{String.valueOf(idPilih)});


        DataTersimpanModell dataTersimpanModel = null;

        if(cursor.moveToFirst()){
            String nama = cursor.getString(cursor.getColumnIndex("nama"));
            String geojson= cursor.getString(cursor.getColumnIndex("geojson"));


            dataTersimpanModel = new DataTersimpanModell(geojson,nama);

        }

        cursor.close();
        database.close();

        return  dataTersimpanModel;

    }

    /**
     * Removes the datageojson row with this id. If there is no such row, nothing changes.
     */
    public void DeleteOneData(String idPilih){
        DatabaseApp db = new DatabaseApp(context);
        SQLiteDatabase database = db.getWritableDatabase();

        database.execSQL("delete from " + namaTable + " where id=?", new Object[]{String.valueOf(idPilih)});
        database.close();
    }


    /**
     * Position 2 of datageojson is the current geojson, not geojson_awal. The context parameter is
     * used here in place of the field. When no row matches, the list stays empty.
     */
    public List<ModelReadDataSpatialite> ReadDataSpatialite(Context context, String namaFormulir){
        List<ModelReadDataSpatialite> dataSpatialiteModelList = new ArrayList<>();
        DatabaseApp db = new DatabaseApp(context);
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor c = database.rawQuery("select * from datageojson where formulir=?", new String[]{String.valueOf(namaFormulir)});
        if(c.getCount() > 0){
            if(c.moveToFirst()){
                do{
                    ModelReadDataSpatialite model = new ModelReadDataSpatialite();
                    model.setId(c.getInt(0));
                    model.setDatageojson(c.getString(2));
                    dataSpatialiteModelList.add(model);
                }while(c.moveToNext());
            }
        }
        c.close();
        // Closing the helper also closes the database it opened.
        db.close();
        return dataSpatialiteModelList;
    }

    /**
     * This query filters on the layerid column, while checkIdDataoffline, updateOflineData and
     * hapusOfflineData filter on layer. Because only id and geojson are selected, they sit at
     * positions 0 and 1.
     */
    public List<ModelReadDataSpatialite> ReadOfflineData(Context context, String namaFormulir, String layerName){
        List<ModelReadDataSpatialite> dataSpatialiteModelList = new ArrayList<>();
        DatabaseApp db = new DatabaseApp(context);
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor c = database.rawQuery("select id,geojson from offlinedata where formulir=? and layerid=?", new String[]{String.valueOf(namaFormulir), String.valueOf(layerName)});
        if(c.getCount() > 0){
            if(c.moveToFirst()){
                do{
                    ModelReadDataSpatialite model = new ModelReadDataSpatialite();
                    model.setId(c.getInt(0));
                    model.setDatageojson(c.getString(1));
                    dataSpatialiteModelList.add(model);
                }while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return dataSpatialiteModelList;
    }

    /**
     * Returns every offlinedata row for the form, whatever its layer.
     */
    public List<ModelReadDataSpatialite> ReadOfflineDataDownload(Context context, String namaFormulir){
        List<ModelReadDataSpatialite> dataSpatialiteModelList = new ArrayList<>();
        DatabaseApp db = new DatabaseApp(context);
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor c = database.rawQuery("select id,geojson from offlinedata where formulir=?", new String[]{String.valueOf(namaFormulir)});
        if(c.getCount() > 0){
            if(c.moveToFirst()){
                do{
                    ModelReadDataSpatialite model = new ModelReadDataSpatialite();
                    model.setId(c.getInt(0));
                    model.setDatageojson(c.getString(1));
                    dataSpatialiteModelList.add(model);
                }while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return dataSpatialiteModelList;
    }

    /**
     * Matches on layer rather than layerid. If several rows match, each pass of the loop
     * overwrites the model, so the last row's values are returned.
     */
    public ModelReadDataSpatialite ReadOneOfflineData(String idData, String layerId, String formulirOffline){
        ModelReadDataSpatialite model = new ModelReadDataSpatialite();
        DatabaseApp db = new DatabaseApp(context);
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor c = database.rawQuery("select id,geojson from offlinedata where formulir=? and layer=? and dataid =?", new String[]{String.valueOf(formulirOffline), String.valueOf(layerId), String.valueOf(idData)});
        if(c.getCount() > 0){
            if(c.moveToFirst()){
                do{

                    model.setId(c.getInt(0));
                    model.setDatageojson(c.getString(1));

                }while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return model;
    }

    /**
     * The table name comes from namafromulir and is spliced into the SQL, so it must name an
     * existing table. Positions 1, 2 and 3 are read as geojson, catatan and foto, so that table's
     * columns must be laid out in that order. When no row matches, "cursor null" is printed and an
     * unset model is returned.
     */
    public ModelReadDataSpatialite ReadOneSpatialite(Context context, String namafromulir, String id){
        ModelReadDataSpatialite model = new ModelReadDataSpatialite();
        DatabaseApp db = new DatabaseApp(context);
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor c = database.rawQuery("select * from "+namafromulir+" where id=?", new String[]{String.valueOf(id)});
        if(c.getCount() > 0){
            if(c.moveToFirst()){
                do{
                    model.setId(c.getInt(0));
                    model.setDatageojson(c.getString(1));
                    model.setCatatan(c.getString(2));
                    model.setFoto(c.getString(3));
                }while(c.moveToNext());
            }

        }else {
            System.out.println("cursor null");
        }
        c.close();
        db.close();
        return model;
    }
}
