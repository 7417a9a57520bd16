/*
 * Login screen that gathers device details, checks that username and password are filled in, and
 * passes everything to LoginController. On API 23 and up, onCreate first requests any missing
 * runtime permissions and reads device info once the request returns; older versions read it at
 * once. A click on the login button trims both fields, shows a cancelable progress dialog whose
 * cancel calls CancelLogin, and starts getLogin. LoginAction2, the LoginInterfaces2 callback,
 * dismisses that dialog. A connectivity receiver tied to a status label lives from onStart to
 * onStop.
 */
package id.go.pelreria.aplikasi.bpn.view;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import github.nisrulz.easydeviceinfo.base.EasyDeviceMod;
import github.nisrulz.easydeviceinfo.base.EasyDisplayMod;
import github.nisrulz.easydeviceinfo.base.EasyMemoryMod;

import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.CustomBroadCastReceiver;
import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.controller.LoginController;
import id.go.pelreria.aplikasi.bpn.interfaces.LoginInterfaces2;

import java.util.ArrayList;
import java.util.List;

public class Login extends AppCompatActivity
        implements View.OnClickListener, LoginInterfaces2
{

    private Button btn_login ;
    private EditText username,password ;

    /**
     * Filled only by getDeviceInfo; until it has run they are null, and getLogin receives them as
     * they stand at click time.
     */
    private String merk,seri,androidversion,ram,resolusi, imei ;
    private ProgressDialog progresdialog ;

    private CustomBroadCastReceiver customBroadCastReceiver ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies fade animations to the transition into this screen.
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        setContentView(R.layout.activity_login_v2);

        btn_login = findViewById(R.id.btn_login);
        username = findViewById(R.id.edtx_username);
        password = findViewById(R.id.edtx_password);
         progresdialog = new ProgressDialog(this);

        // Runtime permissions exist from Marshmallow on, so only those versions go through the
        // request; older ones read device info straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            setPermision();

        } else {

            getDeviceInfo();

        }


        btn_login.setOnClickListener(this);



    }

    /**
     * Copies manufacturer, model, IMEI, OS version, total RAM and physical display size into the
     * string fields that getLogin sends.
     */
    private void getDeviceInfo() {

        EasyDeviceMod easyDeviceInfo = new EasyDeviceMod(this);
        EasyMemoryMod easyMemoryMod = new EasyMemoryMod(this);
        EasyDisplayMod easyDisplayMod = new EasyDisplayMod(this);

        merk = easyDeviceInfo.getManufacturer();
        seri = easyDeviceInfo.getModel();
        imei = easyDeviceInfo.getIMEI();
        androidversion = easyDeviceInfo.getOSVersion();
        // Total RAM is converted to megabytes and then turned into text with String.valueOf.
        ram = String.valueOf(easyMemoryMod.convertToMb(easyMemoryMod.getTotalRAM()));
        resolusi = String.valueOf(easyDisplayMod.getPhysicalSize());

    }

    /**
     * Marked for API 23 because requestPermissions needs it; the only caller guards it with the
     * SDK check.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setPermision() {

        // Only permissions that are not yet granted are collected, so the user is asked just for
        // the missing ones.
        List<String> listPermission = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            listPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);

        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            listPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            listPermission.add(Manifest.permission.CAMERA);

        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            listPermission.add(Manifest.permission.READ_PHONE_STATE);

        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            listPermission.add(Manifest.permission.ACCESS_NETWORK_STATE);

        }

        // All missing permissions go into one request with code 1234; if none are missing, device
        // info can be read immediately.
        if (!listPermission.isEmpty()) {

            String[] izinstatus = new String[listPermission.size()];
            // toArray fills the pre-sized array and returns it, giving the String[] that
            // requestPermissions expects.
            izinstatus = listPermission.toArray(izinstatus);
            requestPermissions(izinstatus, 1234);
        } else {

            getDeviceInfo();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1234 is handled; getDeviceInfo runs whatever grantResults contain, and other
        // codes are ignored.
        switch (requestCode) {
            case 1234:

                getDeviceInfo();

                break;
        }
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId() ;
        // Only the login button is routed here; other views with this listener do nothing.
        if(id == R.id.btn_login){

            getUserPass();

        }

    }

    private void getUserPass() {

        // Trimming makes whitespace-only input count as empty, so "  " becomes "" and gets the
        // error instead of being sent.
        String user = username.getText().toString().trim() ;
        String pass = password.getText().toString().trim() ;

        // Username is checked first; if both are empty, only the username field shows an error.
        if(user.length() > 0 ){

            if(pass.length() > 0){

                // A new controller is made per attempt; it is final so the cancel listener below
                // can reach it.
                final LoginController loginController = new LoginController(this);
                progresdialog.setMessage("loading ...");
                // Being cancelable lets the back key dismiss the dialog, which triggers the cancel
                // listener and CancelLogin.
                progresdialog.setCancelable(true);
                progresdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        loginController.CancelLogin();
                    }
                });
                progresdialog.show();

                loginController.getLogin(user,pass,merk,seri,imei,androidversion,ram,resolusi);

            }else {
                password.setError("password belum diisi");
            }
        }else {
            username.setError("username belum diisi");
        }



    }

    /**
     * The interface declares a Void return type, so the only possible return value is null.
     */
    @Override
    public Void LoginAction2()
    {
        progresdialog.dismiss();
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter broadcastIntentFilter = new IntentFilter();
        broadcastIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // textView23 is the status label that the receiver is given to update on connectivity
        // changes.
        TextView statuskoneksi = findViewById(R.id.textView23);
        customBroadCastReceiver = new CustomBroadCastReceiver(statuskoneksi,this);
        registerReceiver(customBroadCastReceiver,broadcastIntentFilter);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the receiver is only active while the screen
        // is visible.
        unregisterReceiver(customBroadCastReceiver);
    }
}
