/*
 * Broadcasts an adBroadcastAction intent on a repeating timer until the service is destroyed.
 * onStart makes the first post with a delay from Utils.randomCount(90000,150000) milliseconds, and
 * each run broadcasts and then posts itself again with a new delay. onDestroy removes whatever run
 * is still pending.
 */
package com.dalsavex.gpsspeedometerlite;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dalsavex.gpsspeedometerlite.utils.Utils;

public class AdService extends Service {

    Handler handler;
    public static final String adBroadcastAction = "com.speedometer.ad";
    Intent intent;


    /**
     * to get full screen ad after a random delay between 90 and 150 secs
     */
    private Runnable getUIAd = new Runnable() {
        @Override
        public void run() {
            showFullAd();

            handler.postDelayed(getUIAd, Utils.randomCount(90000,150000));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Built once and reused for every broadcast, since it carries no extras.
        intent =  new Intent(adBroadcastAction);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        handler = new Handler();
        // Starts the ad cycle; nothing is broadcast before this first delay passes.
        handler.postDelayed(getUIAd,Utils.randomCount(90000,150000));

    }

    /**
     * broadcast a request to show a fullscreen ad
     */
    private void showFullAd() {
        sendBroadcast(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind, so the service is only used started and stopped.
        return null;
    }

    @Override
    public void onDestroy() {

        /**
         * Stop handler when service is destroy
         */
        handler.removeCallbacks(getUIAd);
        super.onDestroy();
    }
}
