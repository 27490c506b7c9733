// Part of the stand-in for Baidu's location and search SDKs (no such class in the SDK): the small list
// of places that the stand-in's geocoder, place search and location client answer from. The list is
// read once from places.json beside this class on the class path.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {

    /** A place further than this from every point is no answer for that point (metres). */
    public static final double NEAREST_MAX_METERS = 30000;
    /** Places this close to a point are its nearby POIs (metres). */
    public static final double NEARBY_METERS = 3000;

    private static List<Place> sPlaces;

    private Places() {
    }

    public static final class Place {
        public final String name;
        public final String address;
        public final String province;
        public final String city;
        public final String district;
        public final String street;
        public final String streetNumber;
        public final LatLng location;

        Place(JSONObject o) throws JSONException {
            name = o.getString("name");
            address = o.getString("address");
            province = o.optString("province");
            city = o.getString("city");
            district = o.optString("district");
            street = o.optString("street");
            streetNumber = o.optString("streetNumber");
            location = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
        }

        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.address = address;
            info.city = city;
            info.location = location;
            return info;
        }
    }

    public static synchronized List<Place> all() {
        if (sPlaces == null) {
            sPlaces = Collections.unmodifiableList(load());
        }
        return sPlaces;
    }

    private static List<Place> load() {
        InputStream in = Places.class.getResourceAsStream("places.json");
        if (in == null) {
            throw new IllegalStateException("places.json is missing from the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            List<Place> places = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                places.add(new Place(array.getJSONObject(i)));
            }
            return places;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("places.json cannot be read", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** The place nearest to the point, or null when none lies within NEAREST_MAX_METERS. */
    public static Place nearest(LatLng point) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : all()) {
            double d = distance(point, place.location);
            if (d < bestDistance) {
                bestDistance = d;
                best = place;
            }
        }
        return bestDistance <= NEAREST_MAX_METERS ? best : null;
    }

    /** The places within NEARBY_METERS of the point, nearest first, at most max of them. */
    public static List<Place> nearby(final LatLng point, int max) {
        List<Place> result = new ArrayList<>();
        for (Place place : all()) {
            if (distance(point, place.location) <= NEARBY_METERS) {
                result.add(place);
            }
        }
        Collections.sort(result, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(point, a.location), distance(point, b.location));
            }
        });
        return result.size() > max ? new ArrayList<>(result.subList(0, max)) : result;
    }

    /**
     * The places of the city (given with or without its trailing "市") whose name or address holds
     * the keyword, in the list's order, at most max of them.
     */
    public static List<Place> search(String city, String keyword, int max) {
        List<Place> result = new ArrayList<>();
        String wantedCity = cityKey(city);
        String wantedWord = keyword.trim().toLowerCase();
        for (Place place : all()) {
            if (result.size() >= max) {
                break;
            }
            if (!cityKey(place.city).equals(wantedCity)) {
                continue;
            }
            if (place.name.toLowerCase().contains(wantedWord) || place.address.toLowerCase().contains(wantedWord)) {
                result.add(place);
            }
        }
        return result;
    }

    private static String cityKey(String city) {
        String key = city == null ? "" : city.trim();
        if (key.endsWith("市")) {
            key = key.substring(0, key.length() - 1);
        }
        return key;
    }
}
