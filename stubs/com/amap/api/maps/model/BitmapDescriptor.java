// Stand-in for AMap's map SDK (com.amap.api.maps): a marker's icon, kept as a resource id.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) { this.resId = resId; }

    public int getResId() { return resId; }
}
