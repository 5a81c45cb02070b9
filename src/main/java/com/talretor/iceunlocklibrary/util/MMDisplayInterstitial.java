package com.talretor.iceunlocklibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talretor.iceunlocklibrary.R;

public class MMDisplayInterstitial {

    public static final String TAG = "MMDisplayInterstitial";

    // Threshold in milliseconds added to the launch time check.
    private static final int DISPLAY_THRESHOLD_HOURS = 0;

    public static void app_launched(Context context, String interstitialAdAPID ) {
        // Get Shared Preferences
        SharedPreferences prefs = context.getSharedPreferences(context.getResources()
                .getString(R.string.pref_interstitial), 0);

        SharedPreferences.Editor editor = prefs.edit();

        // Get current time and the previous time we launched the interstitial.
        // If the stored value is the default 0, then update it with now.
        long defaultCurrentTimeMillis = 0L;
        long previous_launch_time_millis_long = prefs.getLong(
                context.getResources().getString(R.string.pref_previous_launch_time_millis),
                defaultCurrentTimeMillis);
        long current_time_millis_long = System.currentTimeMillis();

        // Update the launch time if this is the first time here
        if( defaultCurrentTimeMillis == previous_launch_time_millis_long ) {
            // Set it to now since it was never launched before.
            previous_launch_time_millis_long = current_time_millis_long;
            editor.putLong(context.getResources().getString(
                    R.string.pref_previous_launch_time_millis),
                    previous_launch_time_millis_long );
        }

        // Time compared against the threshold
        long time_pased_since_previous_launch = current_time_millis_long;

        // Show the ad once the current time reaches the threshold.
        long thirty_days_in_millis = DISPLAY_THRESHOLD_HOURS;
        if( time_pased_since_previous_launch >= ( current_time_millis_long + thirty_days_in_millis ) ) {
            // Load ad.
            new MMInterstitialAdUtil().createInterstitial( context, interstitialAdAPID );

            // Update the current time with the one we just launched.
            editor.putLong(context.getResources().getString(
                    R.string.pref_previous_launch_time_millis),
                    current_time_millis_long );
        }

        editor.commit();

    } // End app_launched()

} // End MMDisplayInterstitial class
