/*
 * Holds the full detail of one stored entry as plain mutable fields, all filled through a single
 * positional constructor. Getters and setters read and write the fields directly with no checks,
 * so any value is accepted, including null for every String.
 */
package id.dralanor.preferences.geovectoreditorlibrary.model_lib;

public class DetailDataTersimpanModel {


    /**
     * The only primitive field; unlike the Strings, it can never be null.
     */
    private int id;
    private String nama;
    private String geojson;
    private String formulirid;
    private String dataid;
    private String catatan;
    private String metadata;
    /**
     * Kept separately from geojson, and nothing here keeps the two in step, so updating one leaves
     * the other as it was.
     */
    private String geojsonAwal;
    private String type_vector;
    private String status_vector;
    private String foto;
    private String tanggal;

    /**
     * Eleven of the twelve parameters are Strings, so passing two of them in swapped order still
     * compiles and silently stores each value in the wrong field. Callers must follow this exact
     * order, ending with foto and then tanggal.
     */
    public DetailDataTersimpanModel(int id, String nama, String geojson, String formulirid, String dataid, String catatan, String metadata, String geojsonAwal, String type_vector, String status_vector, String foto, String tanggal) {
        this.id = id;
        this.nama = nama;
        this.geojson = geojson;
        this.formulirid = formulirid;
        this.dataid = dataid;
        this.catatan = catatan;
        this.metadata = metadata;
        this.geojsonAwal = geojsonAwal;
        this.type_vector = type_vector;
        this.status_vector = status_vector;
        this.foto = foto;
        this.tanggal = tanggal;
    }

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getGeojson() {
        return geojson;
    }

    public void setGeojson(String geojson) {
        this.geojson = geojson;
    }

    public String getFormulirid() {
        return formulirid;
    }

    public void setFormulirid(String formulirid) {
        this.formulirid = formulirid;
    }

    public String getDataid() {
        return dataid;
    }

    public void setDataid(String dataid) {
        this.dataid = dataid;
    }

    public String getCatatan() {
        return catatan;
    }

    public void setCatatan(String catatan) {
        this.catatan = catatan;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getGeojsonAwal() {
        return geojsonAwal;
    }

    public void setGeojsonAwal(String geojsonAwal) {
        this.geojsonAwal = geojsonAwal;
    }

    public String getType_vector() {
        return type_vector;
    }

    public void setType_vector(String type_vector) {
        this.type_vector = type_vector;
    }

    public String getStatus_vector() {
        return status_vector;
    }

    public void setStatus_vector(String status_vector) {
        this.status_vector = status_vector;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }
}
