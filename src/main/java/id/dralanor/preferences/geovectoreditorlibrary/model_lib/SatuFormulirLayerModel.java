/*
 * Gson model of one layer of a form: its id, an editable flag, a geometry type, a name, the ids of
 * its layers, and a list of FormElementModelIsi entries describing its fields. The constructor
 * stores both lists as the references it receives, so later changes to a caller's list show
 * through the getters.
 */
package id.dralanor.preferences.geovectoreditorlibrary.model_lib;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SatuFormulirLayerModel {

    @Expose
    @SerializedName("id")
    private String id;

    /**
     * Boxed, so it is null when the key is absent.
     */
    @Expose
    @SerializedName("editablelayer")
    private Boolean editablelayer;

    @Expose
    @SerializedName("geometry_type")
    private String geometry_type;

    /**
     * Bound to the JSON key name rather than nama. The field can be renamed freely, but the key
     * must match what the server sends.
     */
    @Expose
    @SerializedName("name")
    private String nama;

    /**
     * Read from the plural key layersId; a missing key leaves null.
     */
    @Expose
    @SerializedName("layersId")
    private List<String> layerId;

    @Expose
    @SerializedName("metadata")
    private List<FormElementModelIsi> metadata;



    public SatuFormulirLayerModel(String id, Boolean editablelayer, String geometry_type, String nama, List<String> layerId, List<FormElementModelIsi> metadata) {
        this.id = id;
        this.editablelayer = editablelayer;
        this.geometry_type = geometry_type;
        this.nama = nama;
        this.layerId = layerId;
        this.metadata = metadata;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getEditablelayer() {
        return editablelayer;
    }

    public void setEditablelayer(Boolean editablelayer) {
        this.editablelayer = editablelayer;
    }

    public String getGeometry_type() {
        return geometry_type;
    }

    public void setGeometry_type(String geometry_type) {
        this.geometry_type = geometry_type;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public List<String> getLayerId() {
        return layerId;
    }

    public void setLayerId(List<String> layerId) {
        this.layerId = layerId;
    }

    public List<FormElementModelIsi> getMetadata() {
        return metadata;
    }

    public void setMetadata(List<FormElementModelIsi> metadata) {
        this.metadata = metadata;
    }

}
