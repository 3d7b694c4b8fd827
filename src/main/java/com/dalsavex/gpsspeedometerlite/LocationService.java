/*
 * Tracks GPS fixes and sends the latest readings to the UI as a broadcast once a second. onStart
 * registers the service as a GPS listener and starts a Handler loop. onLocationChanged updates the
 * speed and altitude fields and the distance total in Prefs. The loop's getLocation reads those
 * fields, checks whether GPS is on, and broadcasts BROADCAST_ACTION. onStart must run before the
 * loop or removeUpdates, because it sets locationManager.
 */
package com.dalsavex.gpsspeedometerlite;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.dalsavex.gpsspeedometerlite.utils.Prefs;
import com.dalsavex.gpsspeedometerlite.utils.Utils;

public class LocationService extends Service implements LocationListener{

    private static final String TAG = "LocationService";

    protected LocationManager locationManager;
    /**
     * Metres per second from the last measured fix, cut to a whole number; MainActivity converts
     * it to km/h.
     */
    int speed=0;
    /**
     * Counts the fixes skipped before measuring; it stops at 2.
     */
    int updateCount=0;
    /**
     * The previous and current fix; both start at 0,0.
     */
    double latOld=0,lngOld=0,latNew=0,lngNew=0;
    Handler handler;
    boolean isGPSEnabled=false;
    boolean skipFirstTime=false;
    public static final String BROADCAST_ACTION = "com.gpsspeedometerlite.speed";
    Intent intent;
    double latitude=0;
    double longitude=0;
    double altitude=0;
    double distanceTravelled=0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Seeds the running total with the stored distance before any fix arrives.
        distanceTravelled= Prefs.getDistance();
        intent = new Intent(BROADCAST_ACTION);
    }

    @Override
    public void onStart(Intent intent, int startId) {

        locationManager = (LocationManager)
                getApplicationContext().getSystemService(LOCATION_SERVICE);

        // Either fine or coarse permission is enough to request updates.
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED ) {
            // A minimum time and distance of 0 deliver every fix the GPS provider produces.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,0,this);

        }else{
            // Without either location permission nothing is requested and no broadcasts are
            // scheduled until MainActivity starts the service again after the permission request.
            return;
        }
        if(handler==null) {
            handler = new Handler();
        }
        // The service may be started more than once, for example after the permission result, so
        // the pending post is removed first. This keeps a single loop and one broadcast per
        // second.
        handler.removeCallbacks(sendUpdates);
        handler.postDelayed(sendUpdates,1000);

    }

    private Runnable sendUpdates=new Runnable() {
        @Override
        public void run() {
            getLocation();
            // Reposts itself, so broadcasts continue until onDestroy removes the callback.
            handler.postDelayed(this,1000);
        }
    };

    public void getLocation() {

        try {
            // Checked on each tick, so a GPS switch-off is reported within about a second even if
            // no new fix arrives.
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Speed and altitude go out as strings and are parsed again by MainActivity.updateUI.
            intent.putExtra("speed", String.valueOf(speed));
            intent.putExtra("altitude", String.valueOf(altitude));
            intent.putExtra("isGPSEnabled", isGPSEnabled);
            // The total is read from Prefs, so a reset there shows at the next broadcast.
            intent.putExtra("distance", Prefs.getDistance());

            sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onLocationChanged(Location location) {

        Log.d(TAG,"----------- onLocationChanged --------");
        latOld=latNew;
        lngOld=lngNew;
        latNew=location.getLatitude();
        lngNew=location.getLongitude();

        Log.d(TAG,"old lat = "+latOld+" old lng = "+lngOld);
        Log.d(TAG,"new lat = "+latNew+" new lng = "+lngNew);

        latitude=latNew;
        longitude=lngNew;

        // skip the first fixes before measuring speed, altitude and distance
        if(updateCount!=2){
            // The first fix moves the count from 0 to 1 and the second from 1 to 2. The third fix
            // is the first one measured, and by then latOld/lngOld hold the second fix rather than
            // 0,0.
            updateCount++;
        }else {

            if(location.hasSpeed()){
                // The cast drops the fraction, so 4.9 m/s becomes 4.
                speed = (int)location.getSpeed();
                Log.d(TAG,"--------- speed ---------"+speed);
            }
            if(location.hasAltitude()){
                altitude = location.getAltitude();
                Log.d(TAG,"-------- altitude -------"+altitude);
            }

            // Adds the km between consecutive fixes to the stored total, which a reset may have
            // set to 0, and persists it on every measured fix.
            distanceTravelled=Prefs.getDistance()+Utils.getDistanceFromLatLonInKm(latOld,lngOld,latNew,lngNew);
            Log.d(TAG,"-------- distanceTravelled in km = "+distanceTravelled);
            Prefs.setDistance(distanceTravelled);
        }

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        try{

        // The handler is null if onStart returned early for lack of permission.
        if(handler!=null) {
            handler.removeCallbacks(sendUpdates);
        }
        if (ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED ) {
            // Stops fix delivery so onLocationChanged is no longer called.
            locationManager.removeUpdates(this);
            super.onDestroy();
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
}
