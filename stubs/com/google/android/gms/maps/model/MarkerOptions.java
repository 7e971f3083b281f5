// Stand-in for Google Play services' maps MarkerOptions: a plain builder for a Marker; keeps where it is and its snippet, not how it looks.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }
}
