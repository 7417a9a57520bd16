package id.go.pelreria.aplikasi.bpn.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DetailFormulirModel {

    /**
     * Typed as Object, so Gson fills it with generic maps, lists, strings and Doubles rather than
     * a GeoJSON type.
     */
    @SerializedName("geojson")
    private Object geojson;

    @SerializedName("metadata")
    private List<MetadataModel> metadataModels;


    public DetailFormulirModel(Object geojson, List<MetadataModel> metadataModel) {
        this.geojson = geojson;
        this.metadataModels = metadataModel;
    }

    public Object getGeojson() {
        return geojson;
    }

    public void setGeojson(Object geojson) {
        this.geojson = geojson;
    }

    public List<MetadataModel> getMetadataModels() {
        return metadataModels;
    }

    public void setMetadataModels(List<MetadataModel> metadataModels) {
        this.metadataModels = metadataModels;
    }

}
