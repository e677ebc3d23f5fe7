// Stand-in for AMap's map SDK (com.amap.api.maps): makes marker icons.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    /**
     * Keeps only the id without loading the resource, whereas AMap decodes it into a bitmap here.
     */
    public static BitmapDescriptor fromResource(int resId) { return new BitmapDescriptor(resId); }
}
