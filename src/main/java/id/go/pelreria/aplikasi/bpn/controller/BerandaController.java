/*
 * Logs the user out by sending the saved login details to the logout endpoint and, on success,
 * clearing the local session data and returning to the login screen. It depends on the values
 * LoginController.getLogin stored under "login_info", and the context must be an Activity because
 * it is finished after navigation.
 */
package id.go.pelreria.aplikasi.bpn.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.RetrofitStaticClient;
import id.go.pelreria.aplikasi.bpn.interfaces.RequestUrlInterfaces;
import id.go.pelreria.aplikasi.bpn.model.LogoutModel;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;
import id.go.pelreria.aplikasi.bpn.view.Login;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BerandaController {
    private Context context;

    public BerandaController(Context context) {
        this.context=context;
    }


    public void getLogout() {

        SharedPreferences sharedPreferences = new SharedPreferences(context);
        String username = sharedPreferences.getShared("login_info", "username");
        String  password = sharedPreferences.getShared("login_info", "password");
        String  merk = sharedPreferences.getShared("login_info", "merk");
        String  seri = sharedPreferences.getShared("login_info", "seri");
        String  ram = sharedPreferences.getShared("login_info", "ram");
        String  imei = sharedPreferences.getShared("login_info", "imei");
        String  resolusi = sharedPreferences.getShared("login_info", "resolusi");
        String  androidversion = sharedPreferences.getShared("login_info", "androidversion");


        RequestUrlInterfaces api = RetrofitStaticClient.RetrofitClient(context).create(RequestUrlInterfaces.class);
        // Arguments follow the interface's parameter order, which differs from the order in which
        // the values are read above.
        Call<LogoutModel> call = api.LogoutAction(username, password, merk, seri, imei, androidversion, ram, resolusi);
        call.enqueue(new Callback<LogoutModel>() {
            @Override
            public void onResponse(Call<LogoutModel> call, Response<LogoutModel> response) {
                // A null error body means the HTTP status was successful; the server then reports
                // its own result in the status field.
                if (response.errorBody() == null){
                    if (response.body().getStatus().equals("Berhasil")){
                        // Both files are cleared before navigating, so nothing from the session is
                        // left stored when the login screen opens.
                        sharedPreferences.clearShared("login_info");
                        sharedPreferences.clearShared("login");
                        context.startActivity(new Intent(context, Login.class));
                        ((Activity) context).finish();
                    }else{
                        Toast.makeText(context,"Logout Gagal" ,Toast.LENGTH_SHORT).show();
                    }

                }else{
                    // For example, a 500 response shows "Logout Gagal. Error 500".
                    Toast.makeText(context,"Logout Gagal. Error "+response.code() ,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LogoutModel> call, Throwable t) {
                // Reached when no HTTP response is produced, for example on a network failure or
                // an unreadable body.
                Toast.makeText(context,"Logout Gagal. Fatal Error" ,Toast.LENGTH_SHORT).show();

            }
        });
    }
}
