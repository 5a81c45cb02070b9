/*
 * Decides on each launch of a host activity whether to ask for a rating, using counters kept in a
 * private SharedPreferences file. app_launched raises the launch count, records the first launch
 * time, and either shows the dialog or finishes the host at once. showRateDialog builds the dialog
 * in code, and each of its buttons, or cancelling it, finishes the host too. A stored
 * don't-show-again flag ends every later call immediately.
 */
package com.talretor.iceunlock.util;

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

import com.talretor.iceunlock.R;

public class AppRater {

	public final static String TAG = "AppRater";

	private final static int DAYS_UNTIL_PROMPT = 0;
	/**
	 * The prompt needs at least this many launches; with DAYS_UNTIL_PROMPT at 0 the first-launch
	 * wait adds nothing.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 15;
	/**
	 * Days after the remind-me-later time before the prompt may return; 1 * 24 * 60 * 60 * 1000 is
	 * 86,400,000 ms, which fits in an int.
	 */
	private final static int DAYS_REMIND_ME_LATER = 1;

	public static void app_launched(final Context context,
			final Activity activity) {

		final SharedPreferences prefs = context.getSharedPreferences(
				context.getResources().getString(R.string.pref_app_rater), Context.MODE_PRIVATE);
		// Once the flag is set the host is finished without touching the counters, so the launch
		// count stops growing.
		if (prefs.getBoolean(context.getResources().getString(R.string.pref_dont_show_again), false)) {
			activity.finish();
			return;
		}

		// Increment launch counter
		final SharedPreferences.Editor editor = prefs.edit();
		// Counts this launch; the first call ever reads 0 and stores 1.
		long launch_count = prefs.getLong(context.getResources().getString(R.string.pref_launch_count), 0);
		launch_count++;
		editor.putLong(context.getResources().getString(R.string.pref_launch_count), launch_count);

		// Get reminder date
		final Long remindMeAfterDate = prefs.getLong(context.getResources().getString(R.string.pref_remind_me_later), 0);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch was recorded yet, so the current time becomes it.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= date_firstLaunch
				+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)
				&& System.currentTimeMillis() >= remindMeAfterDate + (DAYS_REMIND_ME_LATER * 24 * 60 * 60 * 1000)) {
			// Example: on the 15th launch with no reminder stored, remindMeAfterDate is 0, so
			// every check passes and the dialog opens. After Remind me later at time T, it reopens
			// only once the count is at least 15 and the clock reaches T + 86,400,000.
			showRateDialog(context, editor, activity);
		}
		else
		{
			activity.finish();
		}

		// Commits the count and first-launch time whether or not the dialog opened. The dialog
		// keeps this same editor, and the rate and don't-ask buttons commit through it again.
		editor.commit();
	}

	/**
	 * The three buttons stack below the text through RelativeLayout.BELOW rules, which need the
	 * ids set on tv, b1 and b2. The host activity stays open until a button is pressed or the
	 * dialog is cancelled.
	 */
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor, final Activity activity) {

		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle(mContext.getResources().getString(R.string.rate_please) + mContext.getResources().getString(R.string.app_name));

		final RelativeLayout rl = new RelativeLayout(mContext);

		rl.setPadding(5, 5, 5, 5);

		TextView tv = new TextView(mContext);
		tv.setId(1);
		tv.setText(mContext.getResources().getString(R.string.rate_if_you_enjoy_using) + mContext.getResources().getString(R.string.app_name) + mContext.getResources().getString(R.string.rate_please_rate_us));
		tv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		rl.addView(tv);

		Button b1 = new Button(mContext);
		b1.setId(2);
		b1.setText(mContext.getResources().getString(R.string.rate_please) + mContext.getResources().getString(R.string.app_name));
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens a view intent for the market: details URI of the package string, then sets
				// the don't-show-again flag so later launches finish at once.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ mContext.getResources().getString(R.string.app_package))));
				editor.putBoolean(mContext.getResources().getString(R.string.pref_dont_show_again), true);
				editor.commit();
				dialog.dismiss();
				activity.finish();
			}
		});
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.BELOW, tv.getId());
		b1.setLayoutParams(p);
		rl.addView(b1);

		Button b2 = new Button(mContext);
		b2.setId(3);
		b2.setText(mContext.getResources().getString(R.string.rate_remind_me_later));
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Builds its own editor and stores the current time, to which app_launched adds
				// one day before prompting again.
				final SharedPreferences prefs = mContext.getSharedPreferences(
						mContext.getResources().getString(R.string.pref_app_rater), Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = prefs.edit();				
				editor.putLong(mContext.getResources().getString(R.string.pref_remind_me_later), System.currentTimeMillis());
				editor.commit();
				dialog.dismiss();
				activity.finish();
			}
		});
		RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pp.addRule(RelativeLayout.BELOW, b1.getId());
		b2.setLayoutParams(pp);
		rl.addView(b2);

		Button b3 = new Button(mContext);
		b3.setText(mContext.getResources().getString(R.string.rate_dont_ask_again));
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean(mContext.getResources().getString(R.string.pref_dont_show_again), true);
					editor.commit();
				}
				dialog.dismiss();
				activity.finish();
			}
		});
		rl.addView(b3);
		RelativeLayout.LayoutParams ppp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ppp.addRule(RelativeLayout.BELOW, b2.getId());
		b3.setLayoutParams(ppp);

		// Back or a touch outside cancels the dialog: the host finishes as after a button
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				activity.finish();
			}
		});
		dialog.setContentView(rl);
		dialog.show();
	}
}
