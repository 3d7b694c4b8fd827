/*
 * Two static helpers: a great-circle distance between latitude/longitude points, and a bounded
 * random integer drawn from one Random shared by all calls.
 */
package com.dalsavex.gpsspeedometerlite.utils;

import java.util.Random;

public class Utils {

    private static final Random random = new Random();

    /**
     * Great-circle distance in km between two points given in degrees (haversine formula, earth
     * radius 6371 km).
     */
    public static double getDistanceFromLatLonInKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Example: latitude 0 to 0.001 at equal longitude gives dLat ≈ 1.745e-5 rad and a ≈
        // 7.6e-11, so 6371 × 1.745e-5 ≈ 0.11119 km, the 111.19 m the tests expect.
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * A random count from min to max, both included, e.g. a delay in ms.
     */
    public static int randomCount(int min, int max) {
        // max - min + 1 is the number of possible values, e.g. 90 and 150 give nextInt(61), so 90
        // to 150. If max is below min, that count is zero or less and nextInt throws.
        return min + random.nextInt(max - min + 1);
    }
}
