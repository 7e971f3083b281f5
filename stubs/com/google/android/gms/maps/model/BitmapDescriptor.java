// Stand-in for Google Play services' maps BitmapDescriptor: an image for the map; the map stand-in draws none, so it keeps nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
