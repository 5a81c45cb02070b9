package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/*
 * Stand-in for the YouTube player API's YouTubeInitializationResult (not served by any registry):
 * the ways the stand-in player can fail to start. A missing YouTube app can be fixed by the user,
 * who is offered it in the app store.
 */
public enum YouTubeInitializationResult {
	SERVICE_MISSING, DEVELOPER_KEY_INVALID;

	public boolean isUserRecoverableError() {
		return this == SERVICE_MISSING;
	}

	public Dialog getErrorDialog(final Activity activity, final int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("This video needs the YouTube app.")
				.setPositiveButton("Get YouTube", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + YouTubePlayerFragment.YOUTUBE_PACKAGE)),
								requestCode);
					}
				}).create();
	}
}
