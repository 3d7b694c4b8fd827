/*
 * Robolectric tests that drive MainActivity and its LocationService through the system's own
 * paths. open() sets up the activity and then runs the service from the first intent the activity
 * started. fix() feeds one GPS location to the shadow LocationManager and advances the main looper
 * by one second, so the service's periodic broadcast reaches the views. Results are read back from
 * TextViews, toasts, started or stopped intents and the RevMob log. Every test must call open()
 * first, because stopService destroys the service controller that open() sets.
 */
package com.dalsavex.gpsspeedometerlite;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.revmob.ads.banner.RevMobBanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The main screen as the app joins it: MainActivity, the LocationService it starts and GPS fixes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Set by open(). Tests send it further starts with startCommand, and stopService destroys it
     * after each test.
     */
    ServiceController<LocationService> service;

    /** Opens the screen and runs the LocationService it started, as the system would. */
    void open() {
        // setup() runs create, start, postCreate, resume and visible, so the activity has already
        // queued its service starts by the next line.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Robolectric records started services but does not run them. The first intent queued is
        // LocationService's, and it is run through create and onStartCommand with startId 1. Any
        // later intent, such as AdService's, stays queued.
        service = Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // Clears activities started during setup, so later getNextStartedActivity calls see only
        // what the test triggers.
        shadowOf(app).clearNextStartedActivities();
    }

    /** A GPS fix, then the service's one-second broadcast. */
    void fix(double lat, float speed, double altitude) {
        // Longitude is always 0 and the time is now, so only latitude, speed and altitude vary,
        // and each distance follows from latitude alone.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(0);
        location.setSpeed(speed);
        location.setAltitude(altitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // One second of looper time lets the service's one-second tick run and the activity update
        // its views before they are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    void gps(boolean on) {
        // The shadow notifies provider listeners. The plain idle that follows runs those callbacks
        // but moves no time forward.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopService() {
        // Runs after every test.
        service.destroy();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunAsksForPermissionsAndReadingsStartOnceGranted() {
        open();
        // No permission has been granted yet, so the activity requests what it needs under request
        // code 101.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Before any grant, a fix leaves the speed at 0Km/Hr.
        fix(0, 13.4f, 250);
        assertEquals("0Km/Hr", text(R.id.txt_speed));

        // A new int array is all zeros, which is PERMISSION_GRANTED, so denying only the last
        // entry is enough to draw the "some permissions not given!" toast.
        int[] results = new int[asked.length];
        results[asked.length - 1] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(101, asked, results);
        assertEquals("some permissions not given!", ShadowToast.getTextOfLatestToast());

        // The grant is recorded before the callback, and started services are cleared so the next
        // check sees only the start this result triggers.
        shadowOf(app).grantPermissions(asked);
        shadowOf(app).clearStartedServices();
        activity.onRequestPermissionsResult(101, asked, new int[asked.length]);
        assertEquals("all permissions given.", ShadowToast.getTextOfLatestToast());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // startId 2 delivers the new start to the same service instance, as a second startService
        // would.
        service.startCommand(0, 2);
        // Three equal fixes of 13.4 m/s are sent before reading, the same count the other speed
        // checks use.
        fix(0, 13.4f, 250);
        fix(0, 13.4f, 250);
        fix(0, 13.4f, 250);
        assertEquals("46Km/Hr", text(R.id.txt_speed));
    }

    @Test
    public void fixesReachTheScreenAndTheTotalSurvivesARestart() {
        // Location is granted before open(), so fixes count from the first one without a
        // permission round.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        open();
        // After n fixes one step apart, the screen shows n − 2 steps: 0 m after two, 111.19 m
        // after three, 222.39 m after four.
        fix(0, 5, 100);
        fix(0.001, 5, 100);
        assertEquals("0 m", text(R.id.txt_distance));
        // 0.001 degrees of latitude is 111.19 m.
        fix(0.002, 13.4f, 250.123456);
        assertEquals("46Km/Hr", text(R.id.txt_speed));
        // Altitude is shown to four decimals, so 250.123456 rounds to 250.1235.
        assertEquals("250.1235 m", text(R.id.txt_altitude));
        assertEquals("111.19 m", text(R.id.txt_distance));
        fix(0.003, 13.4f, 250.123456);
        // Two steps of 0.111195 km give 0.22239 km, shown as 222.39 m.
        assertEquals("222.39 m", text(R.id.txt_distance));

        // The new activity and new service still show 222.39 m after one tick, so the total
        // outlives both instances.
        controller.pause().stop().destroy();
        service.destroy();
        open();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("222.39 m", text(R.id.txt_distance));
    }

    @Test
    public void gpsOffOffersSettingsUntilAProviderChange() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        open();
        gps(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The same dialog object is checked throughout, so the activity reuses one gpsDialog
        // rather than building a new one for each prompt.
        AlertDialog dialog = activity.gpsDialog;
        assertTrue(dialog.isShowing());
        // "No" only hides the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        // Switching GPS on and off again brings the same dialog back, so a refusal lasts only
        // until the next provider change.
        gps(true);
        gps(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(dialog.isShowing());
        // Switching GPS on hides the dialog without any click.
        gps(true);
        assertFalse(dialog.isShowing());
        // Readings resume once GPS is back.
        fix(0, 13.4f, 250);
        fix(0, 13.4f, 250);
        fix(0, 13.4f, 250);
        assertEquals("46Km/Hr", text(R.id.txt_speed));

        gps(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(dialog.isShowing());
        // The positive button opens the system location settings, found through the activity's
        // shadow.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backClosesTheDrawerThenStopsTheServiceAndLeaves() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        open();
        // The phone permission is refused and the service is started again: it still ticks once a second.
        activity.onRequestPermissionsResult(101, new String[]{READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        service.startCommand(0, 2);
        // Clearing first makes the count exactly one second's broadcasts. A count of one shows
        // that the second start did not add a second ticker.
        shadowOf(app).clearBroadcastIntents();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opening without animation leaves the drawer fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Closing the drawer is a slide, so the looper is advanced, and computeScroll drives the
        // last frame before the state is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawer.computeScroll(); // the frame that ends the closing slide
        ShadowLooper.idleMainLooper();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back neither finishes the screen nor stops a service.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app).getNextStoppedService());

        // The second back stops LocationService and finishes the activity.
        activity.onBackPressed();
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // After the service is destroyed, two seconds bring no broadcast, so the tick ends with
        // the service.
        service.destroy();
        shadowOf(app).clearBroadcastIntents();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    void drawer(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void resetStartsTheDistanceAgainWhileTheServiceRuns() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        open();
        fix(0, 5, 100);
        fix(0.001, 5, 100);
        fix(0.002, 13.4f, 250);
        assertEquals("111.19 m", text(R.id.txt_distance));
        // Reset shows its toast and zeroes the speed at once, but the distance reads 0 m only
        // after the next tick.
        drawer(R.id.reset);
        assertEquals("all parameters reset done!", ShadowToast.getTextOfLatestToast());
        assertEquals("0Km/Hr", text(R.id.txt_speed));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0 m", text(R.id.txt_distance));
        // The reading of 111.19 m equals one step from the 0.002 fix sent before the reset.
        fix(0.003, 13.4f, 250);
        assertEquals("111.19 m", text(R.id.txt_distance));
    }

    @Test
    public void rateUsOpensTheStoreLink() {
        open();
        drawer(R.id.rate_us);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The data string must match WbConfig.appLink exactly.
        assertEquals(WbConfig.appLink, intent.getDataString());
    }

    @Test
    public void moreAppsOpensTheMakersLink() {
        open();
        drawer(R.id.more_apps);
        // Only the link is checked, not the intent's action.
        assertEquals(WbConfig.moreAppsLink, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void suggestionMailsTheTextToTheFeedbackAddress() {
        open();
        drawer(R.id.suggestion);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Robolectric records this start without launching it, so the test builds
        // SuggestionActivity from the recorded intent.
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class, intent).setup().get();
        suggestion.findViewById(R.id.btn_send).performClick();
        // With the field blank, nothing is started and only the toast appears.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("please write your suggestion first!", ShadowToast.getTextOfLatestToast());

        ((EditText) suggestion.findViewById(R.id.et_suggestion)).setText("Show the top speed");
        suggestion.findViewById(R.id.btn_send).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + WbConfig.suggestionEmail, mail.getDataString());
        assertEquals("Show the top speed", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareOffersTheStoreLink() {
        open();
        drawer(R.id.share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, and the inner one is found under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.dalsavex.gpsspeedometerlite",
                share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void adsShowABannerAndAFullScreenAdEvery90To150sInFront() {
        open();
        // The banner slot's first child must be the RevMobBanner view.
        assertTrue(((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0) instanceof RevMobBanner);
        // open() ran only LocationService's intent, so AdService's start is still next in the
        // queue.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AdService.class.getName(), started.getComponent().getClassName());
        ServiceController<AdService> ads = Robolectric.buildService(AdService.class, started).create().startCommand(0, 1);

        int requests = 0, last = 0;
        for (int second = 1; second <= 600; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // The stub logs one RevMob line per full-screen request, so each new line counts as
            // one request. Gaps are measured from second 0 to the first request, then between
            // requests.
            if (ShadowLog.getLogsForTag("RevMob").size() > requests) {
                requests++;
                assertTrue(second - last >= 90 && second - last <= 150);
                last = second;
            }
        }
        // 600 s with gaps of at most 150 s yields at least four requests: at 150, 300, 450 and
        // 600.
        assertTrue(requests >= 4);

        // Pausing the activity stops AdService. After destroy, 300 more seconds bring no new
        // request, so no timer outlives the service.
        controller.pause();
        assertEquals(AdService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ads.destroy();
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        assertEquals(requests, ShadowLog.getLogsForTag("RevMob").size());
    }
}
