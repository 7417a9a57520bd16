/*
 * Mutable holder pairing a GeoJSON string with a name; the constructor sets both, and each field
 * has a plain getter and setter.
 */
package id.dralanor.preferences.geovectoreditorlibrary.model_lib;

public class DataTersimpanModell {

    private String geojson;
    private String nama;

    public DataTersimpanModell(String geojson, String nama) {
        this.geojson = geojson;
        this.nama = nama;
    }

    public String getGeojson() {
        return geojson;
    }

    public void setGeojson(String geojson) {
        this.geojson = geojson;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }
}
