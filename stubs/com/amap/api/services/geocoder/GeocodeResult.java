// Stand-in for the AMap search SDK (com.amap.api.services): the answer to an address-to-point
// search, which the app never makes.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
