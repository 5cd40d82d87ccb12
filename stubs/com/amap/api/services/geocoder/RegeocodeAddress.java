// Stand-in for the AMap search SDK (com.amap.api.services): the address found at a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    /** Province, city, district and street address, run together. */
    public String getFormatAddress() {
        return formatAddress;
    }
}
