// Stand-in for AMap's map SDK (com.amap.api.maps): which gestures and controls the map takes; the plain map
// view takes taps and scrolls when they are on.
package com.amap.api.maps;

public final class UiSettings {
    private boolean scroll = true, zoom = true, zoomControls = true, rotate = true, tilt = true;

    public boolean isScrollGesturesEnabled() { return scroll; }

    public void setScrollGesturesEnabled(boolean on) { scroll = on; }

    public boolean isZoomGesturesEnabled() { return zoom; }

    public void setZoomGesturesEnabled(boolean on) { zoom = on; }

    public boolean isZoomControlsEnabled() { return zoomControls; }

    public void setZoomControlsEnabled(boolean on) { zoomControls = on; }

    public boolean isRotateGesturesEnabled() { return rotate; }

    public void setRotateGesturesEnabled(boolean on) { rotate = on; }

    public boolean isTiltGesturesEnabled() { return tilt; }

    public void setTiltGesturesEnabled(boolean on) { tilt = on; }
}
