/*
 * Gson shape of a single form reply: a map style string, the form id, a bounding box, and the
 * layer list. getLatlinge turns the box pairs into map coordinates.
 */
package id.go.pelreria.aplikasi.bpn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SatuFormulirModel {
    @Expose
    @SerializedName("mapboxStyle")
    private String mapboxStyle;

    @Expose
    @SerializedName("formulirId")
    private String formulirId;

    @Expose
    @SerializedName("bbox")
    private List<List<Double>> bbox;

    @Expose
    @SerializedName("data")
    private List<SatuFormulirLayerModel> satuFormulirLayerModels;

    public SatuFormulirModel(String mapbox_style, String formulirId, List<List<Double>> bbox, List<SatuFormulirLayerModel> data) {
        this.mapboxStyle = mapbox_style;
        this.formulirId = formulirId;
        this.bbox = bbox;
        this.satuFormulirLayerModels = data;
    }

    public String getFormulirId() {
        return formulirId;
    }

    public void setFormulirId(String formulirId) {
        this.formulirId = formulirId;
    }

    /**
     * The setter and getter named Mapbox_style read and write mapboxStyle, which comes from the
     * "mapboxStyle" key.
     */
    public void setMapbox_style(String mapboxStyle) {
        this.mapboxStyle = mapboxStyle;
    }

    /**
     * setDataBox and getDataBox read and write bbox directly.
     */
    public void setDataBox(List<List<Double>> bbox) {
        this.bbox = bbox;
    }

    public List<SatuFormulirLayerModel> getDatas() {
        return satuFormulirLayerModels;
    }

    public void setDatas(List<SatuFormulirLayerModel> data) {
        this.satuFormulirLayerModels = data;
    }

    public String getMapbox_style() {
        return mapboxStyle;
    }
    public List<List<Double>> getDataBox() {
        return bbox;
    }

    /**
     * Each inner list is read as longitude at index 0 and latitude at index 1, so [106.8, -6.2]
     * becomes LatLng(-6.2, 106.8). A null bbox gives an empty list, and an inner list with fewer
     * than two values throws IndexOutOfBoundsException.
     */
    public List<LatLng> getLatlinge() {
        List<LatLng> latLngS = new ArrayList<>();
        if (bbox != null){
            for (List<Double> hasil : bbox) {
                Double tlat = hasil.get(1);
                Double tlon = hasil.get(0);
                latLngS.add(new LatLng(tlat, tlon));
            }
        }
        return latLngS;
    }
}
