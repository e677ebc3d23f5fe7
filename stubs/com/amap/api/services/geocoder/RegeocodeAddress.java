// Stand-in for AMap's search SDK (com.amap.api.services): the address found for a point; null when no place is
// near it.
package com.amap.api.services.geocoder;

public final class RegeocodeAddress {
    private final String formatAddress;

    public RegeocodeAddress(String formatAddress) { this.formatAddress = formatAddress; }

    public String getFormatAddress() { return formatAddress; }
}
