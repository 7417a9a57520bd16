/*
 * Gson shape of the form-list reply: the JSON value under "sum" lands in id, and "list" is read as
 * ListModel entries. If a key is absent, Gson leaves that field at its default, so the list can be
 * null.
 */
package id.go.pelreria.aplikasi.bpn.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DaftarFormulirModel {
    @SerializedName("sum")
    private int id;

    @SerializedName("list")
    private List<ListModel> listModels;


    public DaftarFormulirModel(int id, List<ListModel> listModels) {
        this.id = id;
        this.listModels = listModels;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @NonNull
    public List<ListModel> getListModels() {
        return listModels;
    }

    public void setListModels(List<ListModel> listModels) {
        this.listModels = listModels;
    }


}
