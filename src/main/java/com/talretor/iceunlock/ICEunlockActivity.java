/*
 * The activity is the app's home screen. Its onCreate checks for a back camera with flash, opens
 * the disclaimer activity until it is accepted, and starts UnlockService if it is not running. It
 * then leads the user from creating a backup PIN to enrolling a fingerprint. Each onResume
 * rebuilds a six-item menu and an action-bar on/off switch backed by a shared preference. onStart
 * and onStop begin and end analytics tracking, and the referrer data comes from the launching
 * intent's data URI.
 */
package com.talretor.iceunlock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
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
import com.talretor.iceunlock.util.EnrolledFingerprintDetails;
import com.talretor.iceunlock.util.LockStateManager;
import com.talretor.onyx.enroll.util.StableArrayAdapter;
import com.talretor.iceunlock.util.StartPINConfirm;
import com.talretor.iceunlock.viewpager.AboutViewPagerActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ICEunlockActivity extends Activity {

	private static final String TAG = "ICEunlockActivity";
	// Screen name sent with the analytics data for this screen
	private static final String SCREEN_LABEL = "Home Screen";
	/**
	 * Both hold this activity, so the anonymous adapter and listeners can pass the outer instance
	 * where an Activity or Context is expected.
	 */
	private Activity mActivity;
	private Context mContext;
	/**
	 * Both files stay null until onResume assigns them, before the adapter and click listener that
	 * read them are attached. Those readers call exists() each time, so the menu reflects the
	 * files at the moment of each click or redraw.
	 */
	private File mEnrolledFingerprintFile = null;
	private File mPinFile = null;
	private static final String GA_PROPERTY_ID = "UA-00000000-0";
	// Google Analytics referral data
	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
	/**
	 * Assigned only on the non-exit path of onCreate; onResume reads it to set the switch state,
	 * and the switch listener writes through it.
	 */
	private SharedPreferences mSharedPrefs;

	/**
	 * Obtained in onCreate for GA_PROPERTY_ID and used by onStart to set the screen dimension and
	 * send the app-view hit.
	 */
	Tracker mTracker;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Crash reporting
        Crashlytics.start(this);
        
		// The title is hidden because onResume puts the custom on/off switch view into the action
		// bar.
		getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().show();
        
        setContentView(R.layout.activity_main);
        
        mActivity = this;
        
        mContext = this;
        
        mTracker = GoogleAnalytics.getInstance(this).getTracker(GA_PROPERTY_ID);
 	    
        //For "Exit" button
        if ( getIntent().getBooleanExtra("Exit me", false) )
        {
            finish(); 
        } else {
        	
        	// Not every device has a back camera with a flash.
        	int cameraId = 0;
        	CameraInfo info = new CameraInfo();
        	Camera.getCameraInfo(cameraId, info);
        	if (info.facing != Camera.CameraInfo.CAMERA_FACING_BACK || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
        		NoCameraOrNoFlashDialogFragment noCamNoFlashDF = new NoCameraOrNoFlashDialogFragment();
        		noCamNoFlashDF.show(getFragmentManager(), "noCamNoFlashDF");
        	} 
        	
        	mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        	
            //Read SharedPreference for disclaimer checkbox
        	boolean acceptedDisclaimer = mSharedPrefs.getBoolean(getResources().getString(R.string.disclaimer_checkbox), false);
        	
        	//Warn only once, not every time... 
        	if (!acceptedDisclaimer) {
        		// The disclaimer activity is started on top of this one, and the rest of onCreate
        		// runs without waiting for its outcome.
        		Intent disclaimerIntent = new Intent(this, ICEunlockDisclaimerActivity.class);
        		startActivity(disclaimerIntent);
        		
                //If it wasn't accepted, set unlocked state here initially as well
        		LockStateManager.getInstance().setInitialLockState(mContext, EnumLockState.UNLOCKED);
        		LockStateManager.getInstance().setFinishUnlockActivity(mContext, EnumLockState.UNLOCKED);
        	}
        	
        	//Start Unlock Service
        	if ( !isUnlockServiceRunning(this) ) {
        		restartUnlockService();
        		
        		Log.d(TAG, "Restarting UnlockService....................................");
        	}
        	
        	UnlockActivity.disableCaptureHomeKeyActivity(this, false);
        	
        
        	//No backup PIN? - prompt for PIN
        	if ( !LockStateManager.getInstance().backupPINExists(mContext) ) {
        		promptCreatePIN();
        	}
        	
        	//Backup PIN exists but no enrolled fingerprint template - start enrollment
        	if ( LockStateManager.getInstance().backupPINExists(this) ) {
        		if (!EnrolledFingerprintDetails.getInstance().enrolledFingerprintTemplateExists(this)) {
                    beginEnrollActivity(this);
		        }
        	}
        	
        }
    }


	@Override
    protected void onResume() {
        super.onResume();
        // The dialog is shown on every resume for as long as the launching intent carries
        // CameraErrorKey set to true.
        if ( getIntent().hasExtra("CameraErrorKey") &&
           	 getIntent().getBooleanExtra("CameraErrorKey", false) ) {
           	// Camera Launch Error. The Activity may or may not have finished
           	// so this should only prompt with good design.
			CameraConnectFailDialogFragment cameraConnectFailDialogFragment = new CameraConnectFailDialogFragment();
            cameraConnectFailDialogFragment.show(getFragmentManager(), TAG);
         } 

		// Both files live in the app's private files directory; their existence drives which menu
		// items are enabled and which branch a click takes.
		mEnrolledFingerprintFile = new File(mContext.getFilesDir(), "enrolled_template.bin");
        mPinFile = new File(mContext.getFilesDir(), "pin_filename");
		
		//Main Settings Menu ListView
		ListView listview = (ListView) findViewById(R.id.listview);

		//Add list of menu options.
		String[] options = { getResources().getString(R.string.main_menu_enroll_fingerprint),
		                     getResources().getString(R.string.main_menu_delete_fingerprint),
		                     getResources().getString(R.string.main_menu_edit_create_pin),
		                     getResources().getString(R.string.main_menu_settings),
		                     getResources().getString(R.string.main_menu_help),
		                     getResources().getString(R.string.main_menu_about),
		};

		// The resource array is copied into an ArrayList to build the adapter's list.
		ArrayList<String> list = new ArrayList<String>();
	    for (int i = 0; i < options.length; ++i) {
	      list.add(options[i]);
	    }

	    StableArrayAdapter adapter = new StableArrayAdapter(this, android.R.layout.simple_list_item_1, 
	    		                                                  list) {
	    	/** Override to draw disabled menu items in a different color.
	    	 */
	    	@Override
	    	public boolean isEnabled(int position) {
	    		// Only position 1, Delete Fingerprint, can be disabled, and it is enabled exactly
	    		// when the enrolled template file exists.
	    		if (1 == position) {
		    		if (!mEnrolledFingerprintFile.exists()) {
		    			return false;
		    		} else {
		    			return true;
		    		}
	    		} else {
	    			return true;
	    		}
	    	}
	        
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View v = super.getView(position, convertView, parent);
	            // Position 1 is drawn gray without a template file and white with one, matching
	            // isEnabled. Position 0 is forced white, and the other positions keep the layout's
	            // own text color.
	            if (1 == position) {
	                TextView tv = (TextView) v;
	            	if (!mEnrolledFingerprintFile.exists()) {
		                tv.setTextColor(Color.GRAY);
	            	} else {
		                tv.setTextColor(Color.WHITE);
	            	}
	            } else {
	            	v = super.getView(position, convertView, parent);
		            if (0 == position) {
		                TextView tv = (TextView) v;
	                	tv.setTextColor(Color.WHITE);
		            }
	            }
	            return v;
	        }
	    };
	    	
	    listview.setAdapter(adapter); 
	    
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	      @Override
	      public void onItemClick(AdapterView<?> parent, final View view,
	          int position, long id) {
	        // Positions follow the order of the options array. Reordering that array also requires
	        // changing these cases and the position-1 checks in the adapter.
	        switch (position) {
	        
	        	case 0: // Re-enroll Fingerprint
	        		// Re-enrollment needs an existing PIN file, because the dialog asks the user
	        		// to reuse that PIN.
	        		if (mPinFile.exists()) {  // Make sure there is a backup PIN loaded already.
						promptReusePIN(mActivity); // Have user run through PIN creation for re-enroll
	        		} else {
		        		Toast.makeText(mContext, "Create PIN first.", Toast.LENGTH_SHORT).show();
	        		}
	        		break;
	        		
	        	case 1: // Delete Fingerprint
	        		if (mEnrolledFingerprintFile.exists()) {  // Make sure the fingerprint exists first.
		        		DeleteEnrolledDialogFragment deleteEnrolledDialogFragment = new DeleteEnrolledDialogFragment();
		        		deleteEnrolledDialogFragment.show(getFragmentManager(), TAG);
	        		} else {
		        		Toast.makeText(mContext, "No enrolled fingerprint.", Toast.LENGTH_SHORT).show();
	        		}
	        		break;
	        		
	        	case 2:  // Edit/Create Backup PIN. PIN confirmed first.
	        		// An existing PIN must be confirmed before it can be edited; without one, the
	        		// setup dialog creates it directly.
	        		if (mPinFile.exists()) {  // Check for a current Pin.
		        		StartPINConfirm.startPINConfirmActivity(mContext);
	        		} else {
	    				SetupPINDialogFragment setupPINDialogFragment = new SetupPINDialogFragment();
	    				setupPINDialogFragment.show(getFragmentManager(), TAG);
	        		}
	        		break;
	        		
	        	case 3: // Android Settings
	        		startICEunlockPreferenceActivity();
	        		break;
	        		
	        	case 4: // Help
	        		startActivity(new Intent(mContext, TipsActivity.class));
	        		break;
	        		
	        	case 5: // About
		    		startActivity(new Intent(mContext, AboutViewPagerActivity.class));
		    		break;
	          
	        	// Positions 0 to 5 cover all six options, so this branch is reached only if the
	        	// list grows.
	        	default:
	        		break;
	          }
	        }
	    });

	    
	    // On/off switch for the lock screen in the action bar
		View onOffSwitchView = LayoutInflater.from(this).inflate(R.layout.on_off_switch_layout, null);
		getActionBar().setCustomView(onOffSwitchView);
		getActionBar().setDisplayShowCustomEnabled(true);
		
		Switch onOffSwitch = (Switch) findViewById(R.id.on_off_switch);
		
		// The null check skips switch setup if the custom view has no on_off_switch.
		if (null != onOffSwitch) {

			//Setup Switch State
			if ( mSharedPrefs.getBoolean(getResources().getString(R.string.pref_lock_screen_disabled), false) ) {
				// The state is set before the listener is attached, so this initial setChecked
				// does not write the preference back.
				onOffSwitch.setChecked(false);
			} else {
				onOffSwitch.setChecked(true);
			}
			
			onOffSwitch.setOnCheckedChangeListener(

		       new CompoundButton.OnCheckedChangeListener() {

		            @Override
		            public void onCheckedChanged(CompoundButton buttonView,
		              boolean isChecked) {
		            	SharedPreferences.Editor editor = mSharedPrefs.edit();
		            	// Checked stores disabled = false and unchecked stores disabled = true,
		            	// keeping the inverse mapping used when the switch is set up.
		            	if ( isChecked ) {
		                	editor.putBoolean(getResources().getString(R.string.pref_lock_screen_disabled), false);
			    			Log.d(TAG, "ICE Unlock disabled = false");
		            	} else {
			            	editor.putBoolean(getResources().getString(R.string.pref_lock_screen_disabled), true);
			    			Log.d(TAG, "ICE Unlock disabled = true");
		            	}
		            	// commit writes synchronously, and its boolean result is not checked.
		            	editor.commit();
		            }
		        }

		    );
		}
		
    }
   
	/** Prompt user to manually create their backup PIN.
	 */
	private void promptCreatePIN() {
        // A new fragment is created on each call, so the isVisible guard in the helper is false
        // for it.
        final CreatePINDialogFragment createPINDialogFragment = new CreatePINDialogFragment();
        
        promptCreatePINDialogFragment(getFragmentManager(), createPINDialogFragment);
	}
	
    /**
     * Prompt the user to utilize the same initially created PIN code for a new Enroll
    */
    public static void promptReusePIN(Activity activity) {
    	ReUsePINDialogFragment reusePINDialogFragment = new ReUsePINDialogFragment();

    	reusePINDialogFragment.show(activity.getFragmentManager(), TAG);
    };

    private void promptCreatePINDialogFragment(FragmentManager fm, final CreatePINDialogFragment createPINDialogFragment) {
    	// The dialog is shown only when both the fragment and the manager are non-null and the
    	// fragment is not already visible.
    	if ( null != createPINDialogFragment &&
    		 !createPINDialogFragment.isVisible() &&
    		 null != fm) {
    		
    		createPINDialogFragment.show(fm, TAG);
    	}

    };
	
	/** Prompt EnrollActivity.
	 */
	public static void beginEnrollActivity(Activity activity) {
        // Static like promptReusePIN. Each call builds a fresh dialog and shows it through the
        // activity's fragment manager under TAG.
        final BeginEnrollDialogFragment beginEnrollDialogFragment = new BeginEnrollDialogFragment();
        
		promptEnrollFingerprint(activity.getFragmentManager(), beginEnrollDialogFragment);
	}

	private static void promptEnrollFingerprint(FragmentManager fm, final BeginEnrollDialogFragment beginEnrollDialogFragment) {
    	if ( null != beginEnrollDialogFragment &&
    		 !beginEnrollDialogFragment.isVisible() &&
    		 null != fm) {
    		
    		beginEnrollDialogFragment.show(fm, TAG);
    	}

    }
	
    /**
     * Method to call the {@link ICEunlockPreferenceActivity} in this application.
    */
    public void startICEunlockPreferenceActivity() {
        // Start the Preferences.
		startActivity(new Intent(mContext, ICEunlockPreferenceActivity.class));
    };
	

	@Override
	public void onBackPressed()
	{
	    super.onBackPressed();
	  
	    // After the default back handling, a home-category MAIN intent sends the user to the
	    // launcher and finish() ends this activity.
	    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
	    homeIntent.addCategory(Intent.CATEGORY_HOME);
	    startActivity(homeIntent);
	    
	    finish();
	    
	}
	
			
	/**
	 * Returns true as soon as any running service's class name equals UnlockService's class name.
	 * Integer.MAX_VALUE asks for every running service, and an empty result gives false.
	 */
	public static boolean isUnlockServiceRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (UnlockService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
    @Override  
    public void onStart() {  
        super.onStart();  

    	EasyTracker.getInstance(this).activityStart(this);  // Start the analytics tracking
    	
    	//for Google Analytics Custom Dimension tracking.
    	mTracker.set("&cd", SCREEN_LABEL);  
		
        Intent intent = getIntent();
        Uri uri = intent.getData();

    	// With no data URI the referrer map is empty, so a plain app-view hit is sent.
    	mTracker.send(MapBuilder.createAppView().setAll(getReferrerMapFromUri(uri)).build());// Send the referrer map
  
    } 
    
    @Override  
    public void onStop() {  
        super.onStop();  
        EasyTracker.getInstance(this).activityStop(this);  // Stop the analytics tracking
    } 

    /**
     * @return A Map containing campaign data from a referral URI.
     */
    Map<String, String> getReferrerMapFromUri(Uri uri) {

        // Without utm_source, a URI whose authority is h produces &cm=referral and &cs=h. With
        // neither utm_source nor an authority, the map stays empty.
        MapBuilder paramMap = new MapBuilder();

        // If no URI, return  the (empty) Map.
        if (null == uri) {
            return paramMap.build();
        }

        // Source is the only required campaign field. No need to continue if not
        // present.
        if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) { 
           // MapBuilder.setCampaignParamsFromUrl parses Google Analytics campaign
           // ("UTM") parameters from a string URL into a Map that can be set on
           // a Tracker.             
           paramMap.setCampaignParamsFromUrl(uri.toString());
        } else { 
           // No campaign source: record the referring authority instead.
            if (null != uri.getAuthority()) {
                paramMap.set("&cm", "referral");
                paramMap.set("&cs", uri.getAuthority());
            }
        }
        
        return paramMap.build();
    }
    
    private void restartUnlockService() {
    	//Enable the UnlockService
    	Intent startUnlockService = new Intent(this, UnlockService.class);
		// The intent targets UnlockService explicitly, and startService only delivers a start
		// request when the service is already running.
		startUnlockService.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startUnlockService.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startService(startUnlockService);
    }
}
