// Stand-in for Google Play services' LocationServices: hands out the location and settings clients.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient();
    }
}
