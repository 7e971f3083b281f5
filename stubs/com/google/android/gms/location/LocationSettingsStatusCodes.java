// Stand-in for Google Play services' LocationSettingsStatusCodes: the status the app acts on.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    public static final int RESOLUTION_REQUIRED = 6;
}
