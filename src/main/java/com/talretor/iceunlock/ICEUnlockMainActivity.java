/*
 * Runs the app's home screen. On create it finishes at once when launched with an "Exit me" extra.
 * Otherwise it warns when no suitable back camera with flash is found and opens the disclaimer
 * until acceptance is stored. It restarts UnlockService if it is not among the running services,
 * then prompts for a backup PIN or, once one exists and no fingerprint is enrolled, for
 * enrollment. Each resume rebuilds a six-row menu and an action-bar switch that writes the
 * lock-screen-disabled preference. onStart and onStop report the screen and any campaign referrer
 * to Google Analytics.
 */
package com.talretor.iceunlock;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.talretor.iceunlock.ui.BeginEnrollDialogFragment;
import com.talretor.iceunlock.ui.CameraConnectFailDialogFragment;
import com.talretor.iceunlock.ui.CreatePINDialogFragment;
import com.talretor.iceunlock.ui.DeleteEnrolledDialogFragment;
import com.talretor.iceunlock.ui.NoCameraOrNoFlashDialogFragment;
import com.talretor.iceunlock.ui.ReUsePINDialogFragment;
import com.talretor.iceunlock.ui.SetupPINDialogFragment;
import com.talretor.iceunlock.util.LockStateManager;
import com.talretor.iceunlock.util.StartPINConfirm;
import com.talretor.iceunlock.viewpager.AboutViewPagerActivity;
import com.talretor.iceunlock.util.EnrolledFingerprintDetails;
import com.talretor.onyx.enroll.util.StableArrayAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ICEUnlockMainActivity extends Activity {

	private static final String TAG = "ICEUnlockMainActivity";
	private static final String SCREEN_LABEL = "Home Screen";
	/**
	 * Query parameter whose presence decides, in getReferrerMapFromUri, whether the URI is parsed
	 * as a full campaign URL or reduced to a referral built from its authority.
	 */
	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
	private static final String GA_PROPERTY_ID = "UA-XXXXXXXX-X";
	private Context mContext;
	private Activity mActivity;
	private SharedPreferences mSharedPrefs;
	/**
	 * Reset on every onResume; the Enroll and Edit PIN rows only test whether this file exists,
	 * never read it.
	 */
	private File mPinFile = null;

	/**
	 * Assigned in onCreate before the early "Exit me" return, and used by onStart to set the
	 * screen name and send the app view.
	 */
	Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		ActionBar ab = getActionBar();
		ab.setDisplayShowTitleEnabled(false);
		ab.show();
		setContentView(R.layout.activity_main);
		mActivity = this;
		mContext = this;
		mTracker = GoogleAnalytics.getInstance(this).getTracker(GA_PROPERTY_ID);

		Intent intent = getIntent();
		// check for 'exit me' intent extra and exit if true
		if (intent.getBooleanExtra("Exit me", false)) {
			// ICEunlockDisclaimerActivity's back handler relaunches this activity with this extra
			// and CLEAR_TOP, so finishing here closes the app instead of showing the menu.
			finish();
			return;
		}

		// check for a back-facing camera with a flash
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// Only camera 0 is inspected. If there is none, it does not face back, or the device
		// reports no camera flash, a dialog is shown, but startup still continues.
		int numberOfCameras = Camera.getNumberOfCameras();
		if (numberOfCameras > 0) {
			Camera.getCameraInfo(0, cameraInfo);
		}
		if ((numberOfCameras == 0 || cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_BACK
				|| getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA_FLASH) == false)) {
			NoCameraOrNoFlashDialogFragment noCamNoFlashDF = new NoCameraOrNoFlashDialogFragment();
			noCamNoFlashDF.show(getFragmentManager(), "noCamNoFlashDF");
		}

		// for Preferences files
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The disclaimer activity stores true under this key only when its checkbox is ticked, so
		// every launch reopens it until then.
		boolean acceptedDisclaimer = mSharedPrefs
				.getBoolean(getResources().getString(
						R.string.disclaimer_checkbox), false);
		if (acceptedDisclaimer == false) {
			Intent disclaimerIntent = new Intent(this,
					ICEunlockDisclaimerActivity.class);
			startActivity(disclaimerIntent);
			// Until the disclaimer is accepted, both the initial lock state and the finish-unlock
			// state are recorded as UNLOCKED.
			LockStateManager
					.getInstance()
					.setInitialLockState(mContext, EnumLockState.UNLOCKED);
			LockStateManager.getInstance().setFinishUnlockActivity(mContext,
					EnumLockState.UNLOCKED);
		}

		// start the unlock service if it is not running
		if (!isUnlockServiceRunning(this)) {
			restartUnlockService();
			Log.d(TAG,
					"Restarting UnlockService....................................");
		}

		// for defaults - disable the capture activity for the HOME key if it is
		// enabled
		UnlockActivity.disableCaptureHomeKeyActivity(this, false);

		// On a first launch without a PIN, only this dialog appears. The dialog opens
		// asynchronously, so the enrollment check below normally still finds no PIN and offers
		// enrollment on a later launch.
		if (!LockStateManager.getInstance().backupPINExists(mContext)) {
			promptCreatePIN();
		}

		// prompt user to enroll a fingerprint
		if (LockStateManager.getInstance().backupPINExists(this)) {
			// This is the same test that enables the Delete row, so an already enrolled
			// fingerprint suppresses the prompt.
			if (!EnrolledFingerprintDetails.getInstance()
					.enrolledEnrollmentMetricExists(this)) {
				beginEnrollActivity(this);
			}
		}
	}

	/**
	 * Just before the main GUI displays, check for the camera error and then
	 * load the list of menu items
	 */
	@Override
	protected void onResume() {
		super.onResume();
		 Intent intent = getIntent();
		 // getIntent returns the same launching intent on every resume, so while that intent
		 // carries the flag, the dialog is shown again each time the activity resumes.
		 if ((intent.hasExtra("CameraErrorKey") &&
				 intent.getBooleanExtra("CameraErrorKey", false)))
		 {
		 CameraConnectFailDialogFragment cameraConnectFailDialogFragment = new
		 CameraConnectFailDialogFragment();
		 cameraConnectFailDialogFragment.show(getFragmentManager(),
				 "ICEUnlockMainActivity");
		 }

		// create/edit pin menu options
		mPinFile = new File(mContext.getFilesDir(),
				"pin_filename");

		final ListView listview = (ListView) findViewById(R.id.listview);

		// Row order is relied on by index: the click switch uses 0 to 5, and the isEnabled/getView
		// overrides treat index 1 as the Delete row.
		String[] values = new String[] {
				getResources().getString(R.string.main_menu_enroll_fingerprint),
				getResources().getString(R.string.main_menu_delete_fingerprint),
				getResources().getString(
						R.string.main_menu_edit_create_pin),
				getResources().getString(R.string.main_menu_settings),
				getResources().getString(R.string.main_menu_help),
				getResources().getString(R.string.main_menu_about), };

		final ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < values.length; ++i) {
			list.add(values[i]);
		}
		// Both overrides re-query EnrolledFingerprintDetails on every call. The Delete row is
		// therefore unclickable and grey whenever no fingerprint metric exists, and white again
		// once one does.
		StableArrayAdapter adapter = new StableArrayAdapter(this,
				android.R.layout.simple_list_item_1, list) {
			public boolean isEnabled(int position) {
				// the delete item is only enabled when a fingerprint is enrolled
				 return ((position != 1) || EnrolledFingerprintDetails
						 .getInstance().enrolledEnrollmentMetricExists(mContext));

			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				if (1 == position) {
					TextView tv;
					tv = (TextView) v;
					if (!EnrolledFingerprintDetails
									.getInstance().enrolledEnrollmentMetricExists(mContext)) {
						tv.setTextColor(Color.GRAY);
					} else {
						tv.setTextColor(Color.WHITE);
					}
				} else {
					v = super.getView(position, convertView, parent);
					TextView tv;
					// Every other row is reset too: it may reuse the greyed Delete row's view
					tv = (TextView) v;
					tv.setTextColor(Color.WHITE);
				}
				return v;
			}
		};

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				switch (position) {
				case 0: // "Enroll Fingerprint":
					// Enrollment requires the PIN file. With it present, ReUsePINDialogFragment is
					// shown rather than starting enrollment directly.
					if (!mPinFile.exists()) {
						Toast.makeText(mContext, "Create PIN first.",
								Toast.LENGTH_SHORT).show();
					} else {
						promptReusePIN(mActivity);
					}

					break;
				case 1: // "Delete Fingerprint":
					if (!EnrolledFingerprintDetails
							.getInstance().enrolledEnrollmentMetricExists(mContext)) {
						Toast.makeText(mContext, "No enrolled fingerprint.",
								Toast.LENGTH_SHORT).show();
					} else {
						DeleteEnrolledDialogFragment deleteEnrolledDialogFragment = new DeleteEnrolledDialogFragment();
						deleteEnrolledDialogFragment.show(getFragmentManager(),
								"ICEUnlockMainActivity");
					}

					break;
				case 2: // "Edit PIN"
					// With a PIN file, PIN confirmation is started before editing. Without one,
					// the setup dialog is shown instead.
					if (mPinFile.exists()) {
						StartPINConfirm.startPINConfirmActivity(mContext);
					} else {
						SetupPINDialogFragment setupPINDialogFragment = new SetupPINDialogFragment();
						setupPINDialogFragment.show(getFragmentManager(),
								"ICEUnlockMainActivity");
					}
					break;
				case 3: // "ICE Unlock Settings":
					startICEunlockPreferenceActivity();
					break;
				case 4: // "Help":
					Intent helpIntent = new Intent(mContext, TipsActivity.class);
					mContext.startActivity(helpIntent);
					break;
				case 5: // "About":
					Intent aboutIntent = new Intent(mContext,
							AboutViewPagerActivity.class);
					mContext.startActivity(aboutIntent);
					break;
				}
			}

		});

		// Turn screen lock on/off
		ActionBar actionBar = getActionBar();
		// A new custom view is inflated on every resume and replaces the previous one, so the
		// switch and its listener are rebuilt each time.
		View onOffSwitchView = LayoutInflater.from(this).inflate(
				R.layout.on_off_switch_layout, null);
		actionBar.setCustomView(onOffSwitchView);
		actionBar.setDisplayShowCustomEnabled(true);
		Switch onOffSwitch = (Switch) findViewById(R.id.on_off_switch);
		if (onOffSwitch != null) {
			// The switch shows the inverse of the stored flag: checked means
			// pref_lock_screen_disabled is false, and a missing preference counts as enabled.
			if (mSharedPrefs.getBoolean(
					getResources().getString(
							R.string.pref_lock_screen_disabled), false)) {
				onOffSwitch.setChecked(false);
			} else {
				onOffSwitch.setChecked(true);
			}
			onOffSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// store whether the lock screen is disabled
							SharedPreferences.Editor prefsEditor = mSharedPrefs
									.edit();
							// Checked stores disabled=false and unchecked stores true, the inverse
							// mapping used when the switch was initialised above.
							if (isChecked) {
								prefsEditor
										.putBoolean(
												getResources().getString(
														R.string.pref_lock_screen_disabled),
												false);
								Log.d(TAG, "ICE Unlock disabled = false");

							} else {
								prefsEditor
										.putBoolean(
												getResources().getString(
														R.string.pref_lock_screen_disabled),
												true);
								Log.d(TAG, "ICE Unlock disabled = true");
							}
							// commit writes synchronously, so the new value is persisted before
							// the listener returns.
							prefsEditor.commit();

						}
					});
		}
	}

	private void promptCreatePIN() {
		CreatePINDialogFragment createPINDialogFragment = new CreatePINDialogFragment();
		promptCreatePINDialogFragment(getFragmentManager(), createPINDialogFragment);
	}

	/**
	 * Static and takes the host activity, so the dialog is shown in that activity's fragment
	 * manager. The menu's enroll row passes this activity.
	 */
	public static void promptReusePIN(Activity activity) {
		ReUsePINDialogFragment reusePINDialogFragment = new ReUsePINDialogFragment();
		reusePINDialogFragment.show(activity.getFragmentManager(), "ICEUnlockMainActivity");
	}
	
	/**
	 * Shows the dialog only when the fragment and manager are non-null and the fragment is not
	 * already visible. promptCreatePIN always passes a newly created fragment.
	 */
	private void promptCreatePINDialogFragment(FragmentManager fm, CreatePINDialogFragment createPINDialogFragment) {
		if(createPINDialogFragment != null &&
				(createPINDialogFragment.isVisible() != true) &&
				(fm != null)) {
			createPINDialogFragment.show(fm, "ICEUnlockMainActivity");
		}
	}

	/**
	 * Called from onCreate with this activity. It shows BeginEnrollDialogFragment through the same
	 * null and visibility guard used for the PIN dialog.
	 */
	public static void beginEnrollActivity(Activity activity) {
		BeginEnrollDialogFragment beginEnrollDialogFragment = new BeginEnrollDialogFragment();
		 promptEnrollFingerprint(activity.getFragmentManager(),
		 beginEnrollDialogFragment);
	}

	private static void promptEnrollFingerprint(FragmentManager fm, BeginEnrollDialogFragment beginEnrollDialogFragment) {
		if(beginEnrollDialogFragment != null &&
				(beginEnrollDialogFragment.isVisible() != true) &&
				(fm != null)) {
			beginEnrollDialogFragment.show(fm, "ICEUnlockMainActivity");
		}
	}

	public void startICEunlockPreferenceActivity() {

		Intent prefsIntent = new Intent(mContext,
				ICEunlockPreferenceActivity.class);
		startActivity(prefsIntent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// launch the HOME screen
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(homeIntent);

		finish();
	}

	/**
	 * Asks ActivityManager for up to Integer.MAX_VALUE running services and returns true on the
	 * first whose class name equals UnlockService's. An empty list yields false.
	 */
	public static boolean isUnlockServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (UnlockService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Get an Analytics tracker to report app starts & uncaught exceptions
		// etc.
		EasyTracker.getInstance(this).activityStart(this);
		
		// &cd is the screen-name field. Setting it on the tracker applies it to this and later
		// hits sent through mTracker.
		mTracker.set("&cd", SCREEN_LABEL);

		Intent intent = getIntent();
		// getData is null for a plain launcher start, in which case getReferrerMapFromUri returns
		// an empty map.
		Uri uri = intent.getData();
		// Send the screen view with its campaign parameters.
		mTracker.send(MapBuilder.createAppView().setAll(getReferrerMapFromUri(uri)).build());
	}

	/**
	 * Stop the analytics tracking
	 */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Helper method to extract campaign parameters from intents.
	 */
	Map<String, String> getReferrerMapFromUri(Uri uri) {
		MapBuilder paramsMap = new MapBuilder();

		Map<String, String> map = null;
		// If no URI, return list of empty parameters.
		if (uri == null) {
			map = paramsMap.build();
		}

		else {
			// Source is the only required campaign field. No need to continue if
			// not
			// present.
			if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {

				// MapBuilder.createAppView() will get map of campaign data in
				// the returned
				// map.
				paramsMap.setCampaignParamsFromUrl(uri.toString());
			}

			// If no source parameter, set authority to source and medium to
			// "referral".
			else if (uri.getAuthority() != null) {
				// Example: a URI with authority "host" and no utm_source yields &cm=referral and
				// &cs=host. A URI with neither a source nor an authority gives an empty map.
				paramsMap.set("&cm", "referral");
				paramsMap.set("&cs", uri.getAuthority());
			}
			map = paramsMap.build();
		}

		// Return the enriched prams map, or an empty prams map if no
		// query parameters or no referring URI.
		return map;
	}
	
	private void restartUnlockService() {
		// Started with the explicit UnlockService class; OnBootReceiver builds the same intent but
		// queues it through OnBootService.
		Intent serviceIntent = new Intent(this, UnlockService.class);
		serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startService(serviceIntent);
	}
}
