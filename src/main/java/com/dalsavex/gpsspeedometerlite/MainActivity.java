/*
 * Shows speed, altitude and distance, and manages the services and receivers that feed them.
 * onCreate asks for permissions, starts LocationService and registers receivers for its broadcasts
 * and for GPS provider changes. updateUI draws each broadcast; while GPS is off it unregisters
 * locationReceiver and shows a settings dialog, and gpsReceiver re-registers it and dismisses the
 * dialog on the next provider change. AdService runs only between onResume and onPause, and each
 * of its broadcasts shows a fullscreen ad.
 */
package com.dalsavex.gpsspeedometerlite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavex.gpsspeedometerlite.utils.Prefs;
import com.revmob.RevMob;
import com.revmob.ads.banner.RevMobBanner;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MainActivity";
    private TextView txtDistance;
    TextView txtSpeed;

    /**
     * Speed in km/h, derived from the m/s value in the broadcast.
     */
    int speedInKm;
    TextView txtAltitude,txtAltitudeTitle,txtDistanceTitle;
    Context context;

    RevMob revMob;

    Typeface tf;
    AlertDialog.Builder gpsDialogBuilder;
    /**
     * Built once in onCreate; updateUI shows it and gpsReceiver dismisses it.
     */
    AlertDialog gpsDialog;

    /**
     * Matched in onRequestPermissionsResult to pick out this activity's request.
     */
    final int requestCodeForPermissions=101;

    /**
     * hasPermission checks every entry, so any one not granted triggers the request for the whole
     * list.
     */
    String permissions[] = {android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);


        // The request is asynchronous. LocationService is started below before the user answers
        // and is started again from onRequestPermissionsResult, once location may be granted.
        if (!hasPermission(this, permissions)) {
            givePermission(MainActivity.this, permissions, requestCodeForPermissions);
        }else{
            Log.e(TAG,"------------ permission granted already ");
        }

        // intial preference class
        Prefs.initPrefs(this);

        /**
         * open GPS setting when GPS is off
         */
        gpsDialogBuilder = new AlertDialog.Builder(this);
        gpsDialogBuilder.setTitle("GPS is settings");
        gpsDialogBuilder.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        gpsDialogBuilder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                // Opens the system location settings. Turning GPS on there fires
                // PROVIDERS_CHANGED_ACTION, which gpsReceiver handles.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        gpsDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        gpsDialog = gpsDialogBuilder.create();

        context=this;
        txtSpeed=findViewById(R.id.txt_speed);
        txtAltitude=findViewById(R.id.txt_altitude);
        txtDistance=findViewById(R.id.txt_distance);

        txtAltitudeTitle = findViewById(R.id.tv_title_altitude);
        txtDistanceTitle = findViewById(R.id.tv_title_distance);

        /**
         * Ads source declare
         */
        revMob = RevMob.start(this);
        // The banner is placed in the R.id.banner container.
        final RevMobBanner banner = revMob.createBanner(this);
        final ViewGroup view = findViewById(R.id.banner);
        view.addView(banner);

        /**
         * speed text typeface
         */
        tf= Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/digital.ttf");


        txtSpeed.setTypeface(tf);
        txtAltitude.setTypeface(tf);
        txtDistance.setTypeface(tf);
        txtAltitudeTitle.setTypeface(tf);
        txtDistanceTitle.setTypeface(tf);

        /**
         * side menu drawer
         */
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // No toolbar is passed, so the toggle only follows the drawer state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.setDrawerListener(toggle);
                toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        /**
         * start location services and register gps receiver
         */
        startService(new Intent(context, LocationService.class));
        // gpsReceiver stays registered for the activity's lifetime. locationReceiver may be
        // unregistered and registered again while GPS is toggled.
        registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        registerReceiver(locationReceiver, new IntentFilter(LocationService.BROADCAST_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("adService","-------------- on Resume Ad Service Started ----------------");
        // Paired with stopService in onPause. Stopping runs AdService.onDestroy, which cancels the
        // pending ad, so ads fire only while this activity is in front.
        startService(new Intent(this, AdService.class));

        try{
            registerReceiver(adReceiver,new IntentFilter(AdService.adBroadcastAction));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("adService","-------------- on Pause Ad Service stopped ----------------");
        stopService(new Intent(this, AdService.class));

        try{
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, for example when registration in onResume failed; the exception is
            // caught here.
            unregisterReceiver(adReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each AdService broadcast shows one fullscreen ad.
            revMob.showFullscreen(MainActivity.this);
        }
    };

    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    public BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // Any provider change re-registers locationReceiver, which updateUI drops while
                // GPS is off, so readings resume once location is switched back on.
                registerReceiver(locationReceiver, new IntentFilter(LocationService.BROADCAST_ACTION));
            }catch (Exception e){
                e.printStackTrace();
            }
            if (gpsDialog.isShowing()) {
                Log.d("dialog", "------------------ showing----------------");
                gpsDialog.dismiss();
            }else{
                Log.d("dialog", "-------------------not showing----------------");
            }

        }
    };

    private void updateUI(Intent intent) {
        String speed = intent.getStringExtra("speed");
        String altitude = intent.getStringExtra("altitude");
        double distance = intent.getDoubleExtra("distance",0);

        boolean isGPSEnabled = intent.getBooleanExtra("isGPSEnabled",false);
        Log.d(TAG,"------------------ isGPSEnabled ------------ "+isGPSEnabled);
        // Stops listening and asks the user to enable GPS; the rest of this method still draws the
        // values in this broadcast.
        if(!isGPSEnabled){

            try{
                unregisterReceiver(locationReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }

            gpsDialog.show();
        }

        Log.d(TAG,"-------------- speed = "+speed);
        Log.d(TAG,"-------------- altitude = "+altitude);

        // Converts m/s with integer arithmetic: "10" gives 10*3600/1000 = 36. "3" gives 10800/1000
        // = 10, because the fraction is dropped.
        speedInKm = Integer.parseInt(speed) * 3600/1000;
        txtSpeed.setText(speedInKm+"Km/Hr");

        // A missing extra shows 0 m; otherwise the value is rounded to 4 places by round.
        if(altitude==null){
            txtAltitude.setText("0 m");
        }else{
            txtAltitude.setText(round(Double.parseDouble(altitude),4)+" m");
        }
        if(distance!=0) {
            
            // The stored total is in km, so it is shown in metres with two decimals; 0.01234 km
            // displays as 12.34 m.
            double disInMt = distance*1000.0;
            Log.e(TAG,"------------- dis in km " + distance);
            Log.e(TAG,"------------- dis in m " + disInMt);

            txtDistance.setText(String.format("%.2f", disInMt) + " m");

        }else{
            txtDistance.setText("0 m");
        }

    }

    /**
     * Scales, rounds half up and scales back. For value 123.456789 and places 4, the factor is
     * 10000, the value becomes 1234567.89, rounds to 1234568 and returns 123.4568. Negative places
     * throw.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Only a second press stops location tracking and leaves
        // the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // stop location services here
            stopService(new Intent(context, LocationService.class));
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Always registered in onCreate, so no guard is used here. locationReceiver below may
        // already be unregistered by updateUI, hence its try.
        unregisterReceiver(gpsReceiver);
        stopService(new Intent(context, LocationService.class));
        try{
            unregisterReceiver(locationReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.reset) {
            /**
             * function to rest distance parameter
             */
            Prefs.setDistance(0);
            Log.d(TAG," prefs dis"+Prefs.getDistance());
            txtDistance.setText("0 m");
            // The text is cleared at once, but the next broadcast, within about a second, redraws
            // speed and altitude.
            txtSpeed.setText(R.string.speed);
            txtAltitude.setText("0 m");
            Toast.makeText(context,"all parameters reset done!",Toast.LENGTH_SHORT).show();
        }else if(id == R.id.rate_us){
            /**
             * Show rate us dialog
             */
            AppRater.showRateDialog(this,null);
        }  else if (id == R.id.more_apps) {
            Intent intent=new Intent(Intent.ACTION_VIEW);
            // Opens the store search link from WbConfig in whatever app handles ACTION_VIEW.
            intent.setData(Uri.parse(WbConfig.moreAppsLink));
            startActivity(intent);
        } else if (id == R.id.suggestion) {
            startActivity(new Intent(this,SuggestionActivity.class));
        }else if (id == R.id.share) {

            /**
             * Sharing app link with friends
             */
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/html");
            // Html.fromHtml turns the plain URL into Spanned text for the share body.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("https://play.google.com/store/apps/details?id=com.dalsavex.gpsspeedometerlite"));
            startActivity(Intent.createChooser(sharingIntent, "Share using"));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * permission related code
     *
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stays false if grantResults is empty, as happens when the request is cancelled.
        boolean allPermGiven = false;

        switch (requestCode){

            case requestCodeForPermissions:
            {
                Log.e("grant","-------- length "+grantResults.length);

                // Stops at the first denial. For results {granted, granted, denied} the flag goes
                // true, true, then false and the loop breaks.
                for(int i=0;i<grantResults.length;i++) {
                    Log.e("grant", "-------- " + grantResults[i]);

                    if (grantResults.length > 0 && grantResults[i] ==
                            PackageManager.PERMISSION_GRANTED) {
                        // permission was granted
                        allPermGiven = true;
                    }else{
                        allPermGiven = false;
                        break;
                    }
                }

                // LocationService requests updates now if location was granted.
                startService(new Intent(context, LocationService.class));

                // Only this message depends on the result; the service was restarted either way.
                if (allPermGiven) {
                    Toast.makeText(this, "all permissions given.", Toast.LENGTH_LONG).show();

                }else{
                    Toast.makeText(this, "some permissions not given!", Toast.LENGTH_LONG).show();

                }
            }
        }
    }

    private static boolean hasPermission(Context context, String... permissions) {
        // Below API 23, or with a null context or list, no check is made and true is returned, so
        // no request is sent.
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void givePermission(Activity activity,String[] permissions,int requestCodeForPermissions){
        // Returns at once; the user's answer arrives later in onRequestPermissionsResult with this
        // request code.
        ActivityCompat.requestPermissions(activity,permissions,requestCodeForPermissions);
    }

}
