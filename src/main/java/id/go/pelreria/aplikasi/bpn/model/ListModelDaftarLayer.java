/*
 * Gson shape of one layer entry in the layer list. All four values are kept as raw strings.
 */
package id.go.pelreria.aplikasi.bpn.model;

import com.google.gson.annotations.SerializedName;

public class ListModelDaftarLayer {
    @SerializedName("id")
    private String id;

    /**
     * The JSON key "name" fills title.
     */
    @SerializedName("name")
    private String title;

    @SerializedName("geometry_type")
    private String geometry_type;


    /**
     * The JSON key "tanggal_dibuat" fills create_date, unlike ListModel, which reads
     * "create_date".
     */
    @SerializedName("tanggal_dibuat")
    private String create_date;


    /**
     * The argument order puts geometry_type before create_date, which is the reverse of
     * ListModel's constructor.
     */
    public ListModelDaftarLayer(String id, String title, String geometry_type, String create_date) {
        this.id = id;
        this.title = title;
        this.geometry_type = geometry_type;
        this.create_date = create_date;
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

    public String getGeometry_type() {
        return geometry_type;
    }

    public void setGeometry_type(String geometry_type) {
        this.geometry_type = geometry_type;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }
}
