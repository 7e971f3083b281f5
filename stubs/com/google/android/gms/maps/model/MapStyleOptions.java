// Stand-in for Google Play services' maps MapStyleOptions: a map style that the map stand-in does not draw, so it keeps nothing.
package com.google.android.gms.maps.model;

import android.content.Context;

public final class MapStyleOptions {

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        return new MapStyleOptions();
    }
}
