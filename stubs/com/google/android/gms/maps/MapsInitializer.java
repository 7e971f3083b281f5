// Stand-in for Google Play services' MapsInitializer: nothing to set up, always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static int initialize(Context context) {
        return 0;
    }
}
