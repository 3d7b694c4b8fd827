/*
 * Stand-in for the RevMob ad SDK, which no registry here serves: no network, no real ads.
 * The banner is a plain view and a full-screen request is logged instead of shown.
 */
package com.revmob;

import android.app.Activity;
import android.util.Log;

import com.revmob.ads.banner.RevMobBanner;

public class RevMob {

    public static RevMob start(Activity activity) {
        return new RevMob();
    }

    public RevMobBanner createBanner(Activity activity) {
        return new RevMobBanner(activity);
    }

    public void showFullscreen(Activity activity) {
        Log.i("RevMob", "full-screen ad requested by " + activity.getClass().getSimpleName());
    }
}
