/*
 * Reacts to connectivity broadcasts: when the active network is connected or connecting it calls
 * the application's networkEnabled, while a null active network or a disconnect produces no call.
 * The state is read from the system connectivity service, not from the intent.
 */
package eu.obdalia.antdomination.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import eu.obdalia.antdomination.DominantApplication;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, final Intent intent) {

        ConnectivityManager cm =
                (ConnectivityManager) DominantApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if(isConnected)
            DominantApplication.getInstance().networkEnabled();
    }
}
