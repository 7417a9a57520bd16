/*
 * Gson model of a whole form: a map style string, the form id, a bounding box and its layers.
 * getLatlinge turns the bounding box into Mapbox LatLng points for the map.
 */
package id.dralanor.preferences.geovectoreditorlibrary.model_lib;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SatuFormulirModel {

    @Expose
    @SerializedName("mapboxStyle")
    private String mapbox_style;

    @Expose
    @SerializedName("formulirId")
    private String formulirId;

    @Expose
    @SerializedName("bbox")
    private List<List<Double>> dataBox;

    @Expose
    @SerializedName("data")
    private List<SatuFormulirLayerModel> datas;

    public SatuFormulirModel(String mapbox_style, String formulirId, List<List<Double>> dataBox, List<SatuFormulirLayerModel> datas) {
        this.mapbox_style = mapbox_style;
        this.formulirId = formulirId;
        this.dataBox = dataBox;
        this.datas = datas;
    }

    public String getFormulirId() {
        return formulirId;
    }

    public void setFormulirId(String formulirId) {
        this.formulirId = formulirId;
    }

    public void setMapbox_style(String mapbox_style) {
        this.mapbox_style = mapbox_style;
    }

    public void setDataBox(List<List<Double>> dataBox) {
        this.dataBox = dataBox;
    }

    public List<SatuFormulirLayerModel> getDatas() {
        return datas;
    }

    public void setDatas(List<SatuFormulirLayerModel> datas) {
        this.datas = datas;
    }

    public String getMapbox_style() {
        return mapbox_style;
    }


    public List<List<Double>> getDataBox() {
        return dataBox;
    }


    /**
     * Builds a new list on each call, with one LatLng per bbox corner and the pair order swapped:
     * [[10.0,20.0],[11.0,21.0]] gives LatLng(20.0,10.0) and LatLng(21.0,11.0). A null bbox yields
     * an empty list. A corner with fewer than two numbers throws IndexOutOfBoundsException, a null
     * number throws NullPointerException on unboxing, and numbers past the second are ignored.
     */
    public List<LatLng> getLatlinge() {

        List<LatLng> list = new ArrayList<>();
        if(dataBox != null) {
            // bbox entries are [lng, lat]
            for (List<Double> corner : dataBox) {
                list.add(new LatLng(corner.get(1), corner.get(0)));
            }
        }
        return list;
    }
}
