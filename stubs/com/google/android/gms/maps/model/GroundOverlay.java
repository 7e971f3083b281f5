// Stand-in for Google Play services' maps GroundOverlay: keeps where it is, not how it looks; remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {

    private final List<GroundOverlay> owner;
    private LatLng position;
    private float width;
    private float height;

    public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> owner) {
        this.owner = owner;
        position = options.getLocation();
        width = options.getWidth();
        height = options.getHeight();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setDimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void remove() {
        owner.remove(this);
    }
}
