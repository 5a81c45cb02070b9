package com.talretor.iceunlock.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talretor.iceunlock.R;

/**
 * Class to conditionally show interstitial ads.
 */
public class MMDisplayInterstitial {

    public final static String TAG = "MMDisplayInterstitial";

    /**
     * 24 hours in milliseconds.
     */
    private static final int DISPLAY_THRESHOLD_HOURS = 86400000;

    /**
     * Conditionally launch interstitial.
     * @param context Context
     */
    public static void app_launched(Context context) {

        final SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.pref_interstitial), 0);
        SharedPreferences.Editor editor = prefs.edit();

        /*
        * Get the time of the most recent launch.
        * If zero, the app has never been launched.
        * This indicates that we have never shown the
        * interstitial; hence, set it to current time.
        */

        long previousLaunchTimeMillis = prefs.getLong(context.getResources().getString(R.string.pref_previous_launch_time_millis), 0);
        final long currentTimeMillis = System.currentTimeMillis();

        // The first launch only starts the clock, so no ad is shown until 24 hours later.
        if ( 0 == previousLaunchTimeMillis ) {
            previousLaunchTimeMillis = currentTimeMillis;
            editor.putLong(context.getResources().getString(R.string.pref_previous_launch_time_millis), previousLaunchTimeMillis);
        }

        // The stored time moves only when an ad is created, so this measures time since the last
        // ad. For example, a stored 1,000,000 shows an ad once the clock reaches 87,400,000.
        if ( currentTimeMillis >= previousLaunchTimeMillis + DISPLAY_THRESHOLD_HOURS ) {
            MMInterstitialAdUtil interstitialAdUtil = new MMInterstitialAdUtil();
            interstitialAdUtil.createInterstitial(context);
            editor.putLong(context.getResources().getString(R.string.pref_previous_launch_time_millis),
                                currentTimeMillis);
        }

        editor.commit();

    }

}
