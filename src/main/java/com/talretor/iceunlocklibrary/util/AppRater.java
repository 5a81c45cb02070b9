package com.talretor.iceunlocklibrary.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretor.iceunlocklibrary.R;

/**
 * Shows a dialog asking the user to rate the app after enough launches.
 */
public class AppRater {

    public static final String TAG = "AppRater";

    private static final int LAUNCHES_UNTIL_PROMPT = 15; // Num of launches we
    // see before prompt
    private static final int DAYS_UNTIL_PROMPT = 0; // Min days since install
    // before prompt
    private static final int DAYS_REMIND_ME_LATER = 1; // Days to wait after
    // "Remind me later" was pressed

    public AppRater() {
    }

    public static void app_launched(Context mContext, Activity activity) {
        // Get Shared Preferences (store in folder "app_rater")
        SharedPreferences prefs = mContext
                .getSharedPreferences(mContext.getResources()
                        .getString(R.string.pref_app_rater), Context.MODE_PRIVATE);

        // Check To See If They Have Chosen Not To Rate The App, I.E. They
        // Checked The Box For The "Don't Ask Me Again".
        if (prefs.getBoolean(mContext.getResources().getString(
                R.string.pref_dont_show_again), false)) {
            activity.finish();
            return;
        }

        // Increment 'launch_count' SharedPreference By One.
        SharedPreferences.Editor editor = prefs.edit();
        long launch_count = prefs.getLong(mContext.getResources().getString(
                R.string.pref_launch_count), 0) + 1;
        editor.putLong(mContext.getResources().getString(
                R.string.pref_launch_count), launch_count);

        // REMIND ME LATER
        // Time at which "Remind me later" was last pressed, 0 if never.
        Long remindMeAfterDate = prefs
                .getLong(mContext.getResources().getString(R.string.pref_remind_me_later), 0);

        // Date Firstlaunch :)
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait At Least n Days Before Opening Dialog
        // AND
        // Greater Than n Launches Before Opening
        // AND
        // Has Met or Exceeded Future (from now) ----- "Remind Me Later" Point In Time, Specified By DAYS_REMIND_ME_LATER.
        if (launch_count >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= date_firstLaunch
                        + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)
                && System.currentTimeMillis() >= remindMeAfterDate
                        + (DAYS_REMIND_ME_LATER * 24 * 60 * 60 * 1000)) {
            showRateDialog(mContext, editor, activity);
        } else {
            activity.finish();
        }

        editor.commit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor, final Activity activity) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(mContext.getResources().getString(R.string.rate_please) + " " + mContext.getResources().getString(R.string.app_name) );

        RelativeLayout rl = new RelativeLayout(mContext);
        rl.setPadding(5, 5, 5, 5);

        TextView tv = new TextView(mContext);
        tv.setId(1);

        tv.setText(mContext.getResources().getString(R.string.rate_if_you_enjoy_using) + " " + mContext.getResources().getString(R.string.app_name) + mContext.getResources().getString(R.string.rate_please_rate_us)  );

        RelativeLayout.LayoutParams tvParams;
        tvParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        tv.setLayoutParams(tvParams);
        rl.addView(tv);

        Button b1 = new Button(mContext);
        b1.setId(2);
        b1.setText(mContext.getResources().getString(R.string.rate_please) + " " + mContext.getResources().getString(R.string.app_name) );
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go To Play Store:
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id="
                                + mContext.getResources().getString(R.string.app_package))));

                editor.putBoolean(mContext.getResources().getString(
                        R.string.pref_dont_show_again), true);
                editor.commit();
                dialog.dismiss();
                activity.finish();

            }
        });

        RelativeLayout.LayoutParams b1Params;
        b1Params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        b1Params.addRule(RelativeLayout.BELOW, tv.getId());
        b1.setLayoutParams(b1Params);
        rl.addView(b1);

        Button b2 = new Button(mContext);
        b2.setId(3);
        b2.setText(mContext.getResources().getString(R.string.rate_remind_me_later));
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // REMIND ME LATER
                // Store NOW; the prompt waits DAYS_REMIND_ME_LATER from this time.

                // Get Shared Preferences ( files in "app_rater" )
                SharedPreferences prefs = mContext
                        .getSharedPreferences(mContext.getResources()
                                .getString(R.string.pref_app_rater), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                                editor.putLong(mContext.getResources().getString(
                                R.string.pref_remind_me_later),
                                System.currentTimeMillis());
                                editor.commit();
                dialog.dismiss();
                activity.finish();
            }
        });

        RelativeLayout.LayoutParams b2Params;
        b2Params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        b2Params.addRule(RelativeLayout.BELOW, b1.getId());
        b2.setLayoutParams(b2Params);
        rl.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText(mContext.getResources().getString(R.string.rate_dont_ask_again));
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean(mContext.getResources().getString(
                            R.string.pref_dont_show_again), true);
                    editor.commit();
                }
                dialog.dismiss();
                activity.finish();
            }
        });
        rl.addView(b3);

        RelativeLayout.LayoutParams b3Params;
        b3Params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        b3Params.addRule(RelativeLayout.BELOW, b2.getId());
        b3.setLayoutParams(b3Params);

        // Back or a touch outside cancels the dialog: the host finishes as after a button
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                activity.finish();
            }
        });
        dialog.setContentView(rl);

        dialog.show();
    }

} // End app rating class.
