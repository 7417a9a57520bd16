package id.go.pelreria.aplikasi.bpn.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Same shape as DaftarFormulirModel, but its "list" entries are ListModelDaftarLayer, which have
 * no photo field.
 */
public class DaftarLayerModel {
    @SerializedName("sum")
    private int id;

    @SerializedName("list")
    private List<ListModelDaftarLayer> listModels;


    public DaftarLayerModel(int id, List<ListModelDaftarLayer> listModels) {
        this.id = id;
        this.listModels = listModels;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<ListModelDaftarLayer> getListModels() {
        return listModels;
    }

    public void setListModels(List<ListModelDaftarLayer> listModels) {
        this.listModels = listModels;
    }
}
