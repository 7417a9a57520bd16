package id.go.pelreria.aplikasi.bpn.model;

import com.google.gson.annotations.SerializedName;

public class LoginModel {

    @SerializedName("status")
    private String status;

    @SerializedName("id")
    private String id;

    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }
}
