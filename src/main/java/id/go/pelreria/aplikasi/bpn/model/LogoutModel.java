package id.go.pelreria.aplikasi.bpn.model;

import com.google.gson.annotations.SerializedName;

public class LogoutModel {

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
