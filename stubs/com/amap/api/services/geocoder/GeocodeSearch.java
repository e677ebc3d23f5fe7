// Stand-in for AMap's reverse geocoding (com.amap.api.services.geocoder), which asks AMap's server, which can't
// be had: it names the nearest of the places that the backend stand-in's seed lists ("places": name, lat, lon),
// if one lies within the query's radius.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public GeocodeSearch(Context context) {}

    /**
     * Reads the seed file on every call, ignores the query's coordinate type and never throws,
     * whereas AMap's version sends a network request and throws AMapException when it fails.
     */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        LatLonPoint p = query.getPoint();
        String nearest = null;
        double best = query.getRadius();
        InputStream in = GeocodeSearch.class.getResourceAsStream("/server/seed.json");
        if (in == null) return new RegeocodeAddress(null);
        JsonObject seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        if (seed.has("places")) {
            for (JsonElement e : seed.getAsJsonArray("places")) {
                JsonObject place = e.getAsJsonObject();
                double d = metres(p.getLatitude(), p.getLongitude(), place.get("lat").getAsDouble(), place.get("lon").getAsDouble());
                if (d <= best) {
                    best = d;
                    nearest = place.get("name").getAsString();
                }
            }
        }
        return new RegeocodeAddress(nearest);
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
