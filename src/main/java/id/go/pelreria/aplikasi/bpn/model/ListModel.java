/*
 * Gson shape of one entry in the form list. Every value, dates and geometry type included, is kept
 * as the raw string the server sent, with no parsing or checking.
 */
package id.go.pelreria.aplikasi.bpn.model;

import com.google.gson.annotations.SerializedName;

public class ListModel {
    @SerializedName("id")
    private String id;

    /**
     * The JSON key "name" fills title, so getTitle returns the server's name value.
     */
    @SerializedName("name")
    private String title;

    /**
     * foto is the string the server sent under "foto", stored untouched.
     */
    @SerializedName("foto")
    private String foto;

    /**
     * The date is kept as text in whatever format the server uses.
     */
    @SerializedName("create_date")
    private String create_date;

    @SerializedName("geometry_type")
    private String geometry_type;


    public ListModel(String id, String title, String foto, String create_date, String geometry_type) {
        this.id = id;
        this.title = title;
        this.foto = foto;
        this.create_date = create_date;
        this.geometry_type = geometry_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getGeometry_type() {
        return geometry_type;
    }

    public void setGeometry_type(String geometry_type) {
        this.geometry_type = geometry_type;
    }
}
