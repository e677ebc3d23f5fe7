// Stand-in for AMap's map SDK (com.amap.api.maps), whose map engine is native code this host can't load: a point.
package com.amap.api.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        // Stores both values as given; AMap's LatLng clamps latitude to -90..90 and wraps
        // longitude into -180..180.
        this.longitude = longitude;
    }

    @Override
    public String toString() { return "lat/lng: (" + latitude + "," + longitude + ")"; }
}
