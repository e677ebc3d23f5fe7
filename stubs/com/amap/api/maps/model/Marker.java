// Stand-in for AMap's map SDK (com.amap.api.maps): a marker on the map.
package com.amap.api.maps.model;

public final class Marker extends Overlay {
    public final MarkerOptions options;

    public Marker(MarkerOptions options, Runnable onChange) {
        super(onChange);
        this.options = options;
    }

    public LatLng getPosition() { return options.position; }

    public void setPosition(LatLng position) { options.position = position; changed(); }

    public String getTitle() { return options.title; }

    public BitmapDescriptor getIcon() { return options.icon; }

    public float getAnchorU() { return options.anchorU; }

    public float getAnchorV() { return options.anchorV; }
}
