// Stand-in for AMap's map SDK (com.amap.api.maps): a circle on the map.
package com.amap.api.maps.model;

public final class Circle extends Overlay {
    public final CircleOptions options;

    public Circle(CircleOptions options, Runnable onChange) {
        super(onChange);
        this.options = options;
    }

    public LatLng getCenter() { return options.center; }

    public void setCenter(LatLng center) { options.center = center; changed(); }

    public double getRadius() { return options.radius; }

    public void setRadius(double radius) { options.radius = radius; changed(); }

    public int getFillColor() { return options.fillColor; }

    public int getStrokeColor() { return options.strokeColor; }

    public float getStrokeWidth() { return options.strokeWidth; }
}
