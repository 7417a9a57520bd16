/*
 * Gson shape of an id and name pair. @Expose only takes effect when the Gson instance excludes
 * fields that lack it.
 */
package id.go.pelreria.aplikasi.bpn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ListDataModel {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;


    public ListDataModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
