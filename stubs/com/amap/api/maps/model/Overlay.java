// Stand-in for AMap's map SDK (com.amap.api.maps): what markers, circles and lines share: the map redraws when
// one changes and drops it when it is removed.
package com.amap.api.maps.model;

public abstract class Overlay {
    private final Runnable onChange;
    private boolean removed;

    Overlay(Runnable onChange) { this.onChange = onChange; }

    public void remove() { removed = true; changed(); }

    public boolean isRemoved() { return removed; }

    void changed() { onChange.run(); }
}
