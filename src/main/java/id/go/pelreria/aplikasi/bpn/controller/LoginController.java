/*
 * Sends credentials and device details to the login endpoint and, when the status is "Berhasil",
 * stores the session and those details locally and opens the home screen. The context must be an
 * Activity that also implements LoginInterfaces2. That listener is notified on every completed
 * request before any message appears. CancelLogin sets a flag that the background save step
 * checks, so a cancel that arrives before that step runs skips both saving and navigation.
 */
package id.go.pelreria.aplikasi.bpn.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.RetrofitStaticClient;
import id.go.pelreria.aplikasi.bpn.interfaces.CancelLoginInterfaces;
import id.go.pelreria.aplikasi.bpn.interfaces.LoginInterfaces2;
import id.go.pelreria.aplikasi.bpn.interfaces.RequestUrlInterfaces;
import id.go.pelreria.aplikasi.bpn.model.LoginModel;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;
import id.go.pelreria.aplikasi.bpn.view.Berandav2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoginController implements CancelLoginInterfaces{
    private LoginInterfaces2 loginInterfaces2;
    private Context context;
    /**
     * Volatile because CancelLogin runs on the caller's thread while the save step reads the flag
     * on a separate RxJava thread.
     */
    private volatile Boolean CancelLoginStatus= false;


    public LoginController(){

    }

    public LoginController(Context context) {
        this.context=context;
    }


    public void getLogin( String username, String password, String merk, String seri, String imei, String androidversion, String ram, String resolusi) {
        // This cast throws ClassCastException if the context does not implement LoginInterfaces2.
        loginInterfaces2 = (LoginInterfaces2) context;
        RequestUrlInterfaces api = RetrofitStaticClient.RetrofitClient(context).create(RequestUrlInterfaces.class);
        Call<LoginModel> call = api.LoginAction(username, password, merk, seri, imei, androidversion, ram, resolusi);
        call.enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, final Response<LoginModel> response) {
                if (response.errorBody() == null){
                    // Called before the status check, so the listener hears about every readable
                    // response whether or not the login passed.
                    loginInterfaces2.LoginAction2();
                    if (response.body().getStatus().equals("Berhasil")){
                        // A one-item stream only moves the save work off the main thread:
                        // subscribeOn emits on the io pool and observeOn delivers the item on a
                        // fresh thread.
                        final Observable<Integer> observable = Observable.just(1);

                        observable.subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.newThread())
                                .subscribe(new Action1<Integer>() {
                                    @Override
                                    public void call(Integer o) {
                                        // Checked when the item is delivered, so a cancel after
                                        // the response arrives but before this point still
                                        // prevents the session from being stored.
                                        if (CancelLoginStatus==false){
                                            SharedPreferences sharedPreferences = new SharedPreferences(context);
                                            sharedPreferences.setId(String.valueOf(response.body().getId()));
                                            System.out.println("userid "+response.body().getId());
                                            sharedPreferences.setLoginStat();
                                            // BerandaController.getLogout reads these entries back
                                            // to build its logout request.
                                            sharedPreferences.setShared("login_info", "username", username);
                                            sharedPreferences.setShared("login_info", "password", password);
                                            sharedPreferences.setShared("login_info", "merk", merk);
                                            sharedPreferences.setShared("login_info", "seri", seri);
                                            sharedPreferences.setShared("login_info", "imei", imei);
                                            sharedPreferences.setShared("login_info", "androidversion", androidversion);
                                            sharedPreferences.setShared("login_info", "ram", ram);
                                            sharedPreferences.setShared("login_info", "resolusi", resolusi);

                                            context.startActivity(new Intent(context, Berandav2.class));
                                            ((Activity) context).finish();

                                        }

                                    }
                                });
                    }else{
                        // Shows the server's own message whenever the status is anything other
                        // than "Berhasil".
                        Toast.makeText(context, response.body().getMessage(),Toast.LENGTH_SHORT).show();
                    }


                }else{
                    loginInterfaces2.LoginAction2();
                    // For example, HTTP 401 shows "Login Gagal. Error 401".
                    Toast.makeText(context,"Login Gagal. Error "+String.valueOf(response.code()) ,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                loginInterfaces2.LoginAction2();
                System.out.println("fatal error");
                Toast.makeText(context,"Login Gagal. Fatal Error" ,Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void CancelLogin() {
        // Only sets the flag; the network request itself keeps running.
        CancelLoginStatus=true;
    }
}
