// Stand-in for AMap's map SDK (com.amap.api.maps): a line through points on the map.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline extends Overlay {
    public final PolylineOptions options;

    public Polyline(PolylineOptions options, Runnable onChange) {
        super(onChange);
        this.options = options;
    }

    public List<LatLng> getPoints() { return options.points; }

    public int getColor() { return options.color; }

    public float getWidth() { return options.width; }
}
