/*
 * Gson shape of a detail reply, holding the "geojson" value and the "metadata" list of library
 * form elements.
 */
package id.go.pelreria.aplikasi.bpn.model;

import com.google.gson.annotations.SerializedName;

import id.dralanor.preferences.geovectoreditorlibrary.model_lib.FormElementModelIsi;

import java.util.List;

public class DetailFormulirModel {

    /**
     * Declared as Object, so Gson builds whatever the JSON holds: a JSON object becomes a map of
     * its members, and JSON numbers become Double.
     */
    @SerializedName("geojson")
    private Object geojson;

    @SerializedName("metadata")
    private List<FormElementModelIsi> metadataModels;


    public DetailFormulirModel(Object geojson, List<FormElementModelIsi> metadataModel) {
        this.geojson = geojson;
        this.metadataModels = metadataModel;
    }

    public Object getGeojson() {
        return geojson;
    }

    public void setGeojson(Object geojson) {
        this.geojson = geojson;
    }

    public List<FormElementModelIsi> getMetadataModels() {
        return metadataModels;
    }

    public void setMetadataModels(List<FormElementModelIsi> metadataModels) {
        this.metadataModels = metadataModels;
    }

}
