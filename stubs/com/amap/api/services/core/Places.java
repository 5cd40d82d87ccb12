// Part of the stand-in for the AMap search SDK (com.amap.api.services): the places the stand-in
// search server knows, read from a JSON file: the file named by the system property "amap.places",
// else stubs/amap/places.json (relative to the working directory, the project root). Each entry:
// {"title", "snippet" (street address), "province", "city", "district", "lat", "lon"}.
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class Places {
    private Places() {
    }

    /** Read anew on every call, so a changed file answers the next search. Missing file: no places. */
    public static List<PoiItem> load() {
        List<PoiItem> places = new ArrayList<>();
        Path file = Path.of(System.getProperty("amap.places", "stubs/amap/places.json"));
        if (!Files.exists(file)) return places;
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                places.add(new PoiItem(o.optString("title"), o.optString("snippet"),
                        new LatLonPoint(o.getDouble("lat"), o.getDouble("lon")),
                        o.optString("province"), o.optString("city"), o.optString("district")));
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad places file " + file, e);
        }
        return places;
    }

    /** Province, city and district run together, as addresses write them. */
    public static String area(PoiItem place) {
        return place.getProvinceName() + place.getCityName() + place.getAdName();
    }
}
