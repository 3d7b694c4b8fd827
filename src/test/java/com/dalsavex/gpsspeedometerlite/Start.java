/*
 * Plays the fixed route from Config through the same Robolectric paths that MainActivityTest uses,
 * and prints the views after each point. It asserts nothing, so it shows behaviour rather than
 * checking it. The activity is set up first and its LocationService intent is run by hand. Each
 * fix is followed by one second of looper time, so the service's broadcast reaches the views
 * before they are read.
 */
package com.dalsavex.gpsspeedometerlite;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.dalsavex.gpsspeedometerlite.utils.Config;
import com.dalsavex.gpsspeedometerlite.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start: runs the app on Robolectric as a phone would for a user who has granted location and
 * has GPS on. MainActivity opens, the LocationService it started runs, the 12 points of Config
 * arrive one second apart as GPS fixes, the screen's readings are printed after each, then back is
 * pressed. Run with mvn test -Dtest=Start; the plain mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        // lat and lng are parallel arrays, and the loop length comes from lat alone, so lng must
        // be at least as long.
        double[] lat = Config.pointsArrayLat, lng = Config.pointsArrayLng;
        for (int i = 0; i < lat.length; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat[i]);
            fix.setLongitude(lng[i]);
            // One second after the last point, so the speed in m/s is the metres between them.
            fix.setSpeed(i == 0 ? 0 : (float) (1000 * Utils.getDistanceFromLatLonInKm(lat[i - 1], lng[i - 1], lat[i], lng[i])));
            // Altitude rises 0.5 m per fix from 320.25, so the printed altitude changes at every
            // point.
            fix.setAltitude(320.25 + 0.5 * i);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(fix);
            // Advances one second so the service's tick updates the views before they are printed.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            System.out.println("fix " + (i + 1) + ": speed " + text(activity, R.id.txt_speed)
                    + ", altitude " + text(activity, R.id.txt_altitude) + ", distance " + text(activity, R.id.txt_distance));
        }

        // With the drawer closed, back stops LocationService and finishes the screen. The stopped
        // service is destroyed by hand because Robolectric does not do it.
        activity.onBackPressed();
        service.destroy();
        System.out.println("back: LocationService stopped, screen closing: " + activity.isFinishing());
    }

    /**
     * A static form of MainActivityTest's text helper that takes the activity as an argument.
     */
    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
