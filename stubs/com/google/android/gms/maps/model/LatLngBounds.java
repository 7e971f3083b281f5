// Stand-in for Google Play services' maps LatLngBounds: a parcelable south-west/north-east box.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLngBounds implements Parcelable {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // Google's LatLngBounds throws IllegalArgumentException when the south-west latitude is
        // above the north-east one; this stub takes the pair unchecked.
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) {
            return false;
        }
        if (southwest.longitude <= northeast.longitude) {
            return point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
        }
        return point.longitude >= southwest.longitude || point.longitude <= northeast.longitude;
    }

    public LatLng getCenter() {
        double lng = (southwest.longitude + northeast.longitude) / 2;
        if (southwest.longitude > northeast.longitude) {
            lng += 180;
        }
        return new LatLng((southwest.latitude + northeast.latitude) / 2, lng);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        southwest.writeToParcel(dest, flags);
        northeast.writeToParcel(dest, flags);
    }

    public static final Creator<LatLngBounds> CREATOR = new Creator<LatLngBounds>() {
        @Override
        public LatLngBounds createFromParcel(Parcel in) {
            LatLng southwest = LatLng.CREATOR.createFromParcel(in);
            return new LatLngBounds(southwest, LatLng.CREATOR.createFromParcel(in));
        }

        @Override
        public LatLngBounds[] newArray(int size) {
            return new LatLngBounds[size];
        }
    };
}
