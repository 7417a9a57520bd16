package id.dralanor.preferences.geovectoreditorlibrary.model_lib;

import com.google.gson.annotations.SerializedName;

public class InsertModel {

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
