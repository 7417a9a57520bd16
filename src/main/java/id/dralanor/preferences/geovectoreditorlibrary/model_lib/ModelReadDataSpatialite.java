package id.dralanor.preferences.geovectoreditorlibrary.model_lib;

public class ModelReadDataSpatialite {
    private int id;
    private String datageojson;
    private String catatan;
    private String foto;

    public void setId(int id) {
        this.id = id;
    }

    public void setDatageojson(String datageojson) {
        this.datageojson = datageojson;
    }

    public void setCatatan(String catatan) {
        this.catatan = catatan;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }
}
