// Stand-in for Google Play services' maps GroundOverlayOptions: a plain builder for a GroundOverlay; keeps where it is, not how it looks.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

    private LatLng location;
    private float width;
    private float height;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        return this;
    }

    public GroundOverlayOptions anchor(float u, float v) {
        return this;
    }

    public GroundOverlayOptions position(LatLng location, float width, float height) {
        this.location = location;
        this.width = width;
        this.height = height;
        return this;
    }

    public LatLng getLocation() {
        return location;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
