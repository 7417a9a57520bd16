/*
 * Wraps Android SharedPreferences with a separate private preferences file per purpose: GeoJSON
 * strings, a user id, a form id, an intro-seen flag, and a generic file-and-key pair. Each call
 * opens its file through the context, so the class caches no values itself.
 */
package id.dralanor.preferences.geovectoreditorlibrary.utilities_shared;

import android.content.Context;
import android.content.SharedPreferences;

public class Utilities_sharedpreferences {

    private Context context;


    public Utilities_sharedpreferences(Context context){
        this.context=context;

    }

    /**
     * Writes with commit, which blocks until the value reaches disk, so a read right after sees
     * it.
     */
    public void setDataGeojson(String key, String Value) {
        SharedPreferences pref = this.context.getSharedPreferences("datageojson", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, Value);
        editor.commit();
    }

    public String getDataGeojson(String key) {
        SharedPreferences pref = this.context.getSharedPreferences("datageojson", Context.MODE_PRIVATE);
        return pref.getString(key, null);
    }

    /**
     * Uses apply, which updates memory at once and writes to disk in the background.
     */
    public void setId(String id){
        SharedPreferences pref = this.context.getSharedPreferences("id", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("id",id);
        editor.apply();
    }
    public String getId(){
        SharedPreferences pref = this.context.getSharedPreferences("id",Context.MODE_PRIVATE);
        return pref.getString("id", null);
    }

    public void setFormulirId(String formulirid){
        SharedPreferences pref = this.context.getSharedPreferences("formulirid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("id",formulirid);
        editor.apply();
    }
    /**
     * Returns an empty string rather than null when no form id was saved, unlike getId.
     */
    public String getFormulirId(){
        SharedPreferences pref = this.context.getSharedPreferences("formulirid",Context.MODE_PRIVATE);
        return pref.getString("id", "");
    }

    /**
     * The first argument names the preferences file and the second names the entry inside it, so
     * different first keys give fully separate files.
     */
    public void setShared(String key, String Key2, String Value) {
        SharedPreferences pref = this.context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Key2,Value);
        editor.commit();
    }
    public String getShared(String Key,String Key2){
            SharedPreferences pref = this.context.getSharedPreferences(Key, Context.MODE_PRIVATE);
            return pref.getString(Key2,null);
    }

    /**
     * Removes every entry in the named file, not just one key.
     */
    public void clearShared(String Key){
        SharedPreferences pref = this.context.getSharedPreferences(Key, Context.MODE_PRIVATE);
        pref.edit().clear().commit();
    }

    public void setIntroStatus(){
        SharedPreferences pref = this.context.getSharedPreferences("intro_status_lib", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("status",true);
        editor.commit();
    }

    /**
     * Reads false until setIntroStatus has run once; within this class only clearShared on
     * "intro_status_lib" resets it.
     */
    public Boolean getIntroStatus() {
        SharedPreferences pref = this.context.getSharedPreferences("intro_status_lib", Context.MODE_PRIVATE);
        return pref.getBoolean("status", false);
    }
}
