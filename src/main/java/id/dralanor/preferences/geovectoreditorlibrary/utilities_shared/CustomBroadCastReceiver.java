/*
 * Shows or hides a status TextView whenever the receiver gets a broadcast, depending on network
 * availability; the view is set at construction and only its visibility changes.
 */
package id.dralanor.preferences.geovectoreditorlibrary.utilities_shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import github.nisrulz.easydeviceinfo.base.EasyNetworkMod;

public class CustomBroadCastReceiver extends BroadcastReceiver {

    private Context context;
    private TextView statusinternet;

    public CustomBroadCastReceiver(TextView statusinternet, Context context){
        this.statusinternet=statusinternet;
        this.context=context;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checks the context passed with the broadcast rather than the stored field, so the check
        // works on whatever context delivered it.
        Boolean isInternetAvailable = new EasyNetworkMod(context).isNetworkAvailable();
        if (isInternetAvailable==true){
            statusinternet.setVisibility(View.GONE);
        }else{
            statusinternet.setVisibility(View.VISIBLE);
        }

    }




}
