package com.talretor.iceunlock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.talretor.iceunlock.util.LockStateManager;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * On each resume, this works out which of three states HOME is in: this app is the default, no
 * default is chosen (the system chooser), or another launcher is the default.
 */
public class EnableCaptureHomeKeyActivity extends Activity {        
             
        private static final String TAG = "EnableCaptureHomeKeyActivity";
        public static final String CAPTURE_PACKAGE = "com.talretor.iceunlock";
        public static final String CAPTURE_CLASS = "CaptureHomeKeyActivity";
        public static final String CAPTURE_HOME_KEY = "CaptureHomeKey";
		public static final String CAPTURE_HOME_KEY_ALIAS1 = "CaptureHomeKeyAlias1";
		public static final String CAPTURE_HOME_KEY_ALIAS2 = "CaptureHomeKeyAlias2";
        public static final String RESOLVER_ACTIVITY = "ResolverActivity";		
         
        /**
         * These are set in onCreate, and the alias methods return early while any of them is still
         * null.
         */
        PackageManager pm = null;
        ComponentName cn1 = null;
        ComponentName cn2 = null;
     	
        @Override
        protected void onCreate( Bundle savedInstanceState ) {        
                super.onCreate( savedInstanceState );                            
                                
                pm  = getPackageManager();
                // The names come out as "com.talretor.iceunlock.CaptureHomeKeyAlias1" and "...Alias2",
                // and they must match the component names as declared.
                cn1 = new ComponentName( CAPTURE_PACKAGE, CAPTURE_PACKAGE + "."
    					+ CAPTURE_HOME_KEY_ALIAS1 );
                cn2 = new ComponentName( CAPTURE_PACKAGE, CAPTURE_PACKAGE + "."
    					+ CAPTURE_HOME_KEY_ALIAS2 );     
         
        }
        
        @Override
        public void onResume(){       
                super.onResume();                              
                
                /*
                 * If the captureHomeKey activity is disabled, we need to enable it.
                 * Enabling it doesn't set it default, that has to happen in the UI.
                 */
                enableCaptureHomeKeyIfDisabled( this );
                
                /*
                 * Check if the captureHomeKey activity is the default.
                 */
                if( captureHomeKeyActivityIsDefault( this ) ) {
                        
                		Log.d( TAG, "First check. CaptureHomeKeyActivity is default." );
                        
                		/*
                		 * If the app is unlocked, we don't need to worry about other
                		 * actions.  Just disable the captureHomeKey, start ICEUnlockMain
                		 * and be done. 
                		 */
                		if( appIsUnlocked() ) {
                			
                			Log.d( TAG, "App is unlocked." );
                			
                			/* 
                			 * Disable the captureHomeKey activity here because it won't
                			 * do anything anyway until it's locked again.
                			 */
                			UnlockActivity.disableCaptureHomeKeyActivity( this, false );
                			
                			Intent intent = new Intent( 
                					EnableCaptureHomeKeyActivity.this, 
                					ICEUnlockMainActivity.class );
                        	startActivity( intent );
                        	Log.d( TAG, "App is unlocked, starting ICEUnlockMainActivity." );                        	
                		} else {
                			
                        	Log.d( TAG, "Starting CaptureHomeKeyActivity");                        	
                        	Intent cHKIntent = new Intent( 
                					EnableCaptureHomeKeyActivity.this, 
                					CaptureHomeKeyActivity.class );                        		
                			startActivity( cHKIntent );
                		}
                        
                } else if( resolverActivityIsDefault( this ) ) {
                        /*
                         * ResolverActivity is default.
                         */                        

                        /*
                         * Disable both aliases
                         */
                        disableCaptureHomeAliases();
                        
                        /*
                         * Call SetCaptureHomeKeyActivityAsDefault to set captureHomeKeyActivity
                         * to be the system default.
                         */
                        Intent newIntent = new Intent( 
                        		EnableCaptureHomeKeyActivity.this, 
                        		SetCaptureHomeKeyActivityAsDefault.class );
                        startActivity( newIntent );
                        Log.d( TAG, "Starting SetCaptureHomeKeyActivityAsDefault...");
                
                } else {
                        /*
                         * Another launcher is default: cycle the aliases to reset the
                         * default home activity.
                         */
                        
                        resetDefaultHomeActivity();
                        /*
                    	 * Disable the captureHomeKey activity here because it won't
                    	 * do anything anyway until it's locked again.
                    	 */
                        UnlockActivity.disableCaptureHomeKeyActivity( this, true );
                        // Only this branch finishes here. The other two leave this activity under
                        // the one they started.
                        finish();
                        Log.d( TAG, "Cycling aliases, disabling CaptureHomeKey and finishing." );                        			                        		
                }
        } 
        
        /**
         * This flips the two aliases to opposite states, so the set of HOME candidates changes on
         * every call. If called before onCreate, it does nothing.
         */
        public void resetDefaultHomeActivity() {
                
                if ( null == pm || null == cn1  || null == cn2 ) {
                        /*
                         * If for some reason these values haven't been set,
                         * we need to get out of here!
                         */
                        return;
                }
                
                // ENABLED is 1 and DISABLED is 2, so 3 - state gives the other one. If cn1 is
                // disabled, cn1 becomes 1 and cn2 becomes 2. Otherwise cn1 becomes 2 and cn2
                // becomes 1.
                int enabledState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                // Only an explicit DISABLED counts here. A cn1 in the DEFAULT state (0) is treated
                // as enabled and gets disabled.
                if ( PackageManager.COMPONENT_ENABLED_STATE_DISABLED == pm.getComponentEnabledSetting( cn1 ) ) {
                        enabledState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                }
                
                // DONT_KILL_APP keeps this process alive, since the change is made from inside it.
                pm.setComponentEnabledSetting( cn1, enabledState, PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting( cn2, 3 - enabledState, PackageManager.DONT_KILL_APP);
        }  

        private boolean appIsUnlocked() {
    		
    		return EnumLockState.UNLOCKED == LockStateManager.getInstance().getLockState( this );
    	}	

    	public static void enableCaptureHomeKeyIfDisabled( Context context ) {
    		
    		/*
    		 * Handle getting things out of a bad state.  If the captureHomeKeyActivity is 
    		 * disabled, then we need to enable it.
    		 */
    		ComponentName captureHomeKeyActivityCN  = new ComponentName( CAPTURE_PACKAGE,
    				CAPTURE_PACKAGE + "." + CAPTURE_CLASS );
    		// Only an explicit DISABLED triggers enabling, so a component in the DEFAULT state is
    		// left alone.
    		if( PackageManager.COMPONENT_ENABLED_STATE_DISABLED == context.getPackageManager()
    				.getComponentEnabledSetting( captureHomeKeyActivityCN ) ) {
    			
    			context.getPackageManager().setComponentEnabledSetting(
    					new ComponentName( CAPTURE_PACKAGE, CAPTURE_PACKAGE + "."
    							+ CAPTURE_CLASS ),
    							PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
    							PackageManager.DONT_KILL_APP );
    			Log.d( TAG, "Enabling captureHomeKeyActivity." );
    		}
    	} 
        /**
    	 * Returns true if captureHomeKeyActivity is the default.
    	 */
        public static boolean captureHomeKeyActivityIsDefault( Context context ) {
    		
    		boolean captureHomeKeyActivityIsDefault = false;
    		// This is a substring match on the full class name, so either alias also counts as the
    		// default, because both names contain "CaptureHomeKey".
    		if( getDefaultLauncherName( context ).contains( CAPTURE_HOME_KEY) ) 
    		{
    			captureHomeKeyActivityIsDefault = true;
    			Log.d( TAG, "captureHomeKeyActivityIsDefault(): " +
    					"True, should launch CaptureHomeKeyActivity" );
    		} else {
    			Log.d( TAG, "##################################" +
    					"captureHomeKeyActivityIsDefault(): " +
    					"False, getDefaultLauncherName is " + getDefaultLauncherName( context ) );    			
    		}    		
    		
    		return captureHomeKeyActivityIsDefault;
    	}  
        
        /**
    	 * Returns true if ResolverActivity is the default, false otherwise.
    	 */
        private boolean resolverActivityIsDefault( Context context ) {
    		
    		boolean resolverActivityIsDefault = false;
    		// This is a substring match too, so any resolved class whose name contains
    		// "ResolverActivity" matches.
    		if(getDefaultLauncherName( context ).contains( RESOLVER_ACTIVITY ) ) {
    			resolverActivityIsDefault = true;
    			Log.d( TAG, "resolverActivityIsDefault(): True.");
    		}
    		
    		return resolverActivityIsDefault;
    	}
        
    	public void disableCaptureHomeAliases() {
    		
    		if( pm == null || cn1 == null || cn2 == null ) return;
    		pm.setComponentEnabledSetting( cn1, 
    					PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 
    					 PackageManager.DONT_KILL_APP);
    		pm.setComponentEnabledSetting( cn2, 
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 
					 PackageManager.DONT_KILL_APP);
    		
    		Log.d( TAG, "disableCaptureHomeAliases(): Disabling capture home aliases." );
    	}
        
    	/*
    	 * Returns the activity name of the current default HOME launcher.
    	 */
        public static String getDefaultLauncherName( Context context ) { 
        	
    		// MAIN plus HOME is the intent the Home key sends, so resolving it shows which
    		// activity would handle that key.
    		Intent testHomeIntent = new Intent( Intent.ACTION_MAIN );
    		testHomeIntent.addCategory( Intent.CATEGORY_HOME );
    		         
    		ResolveInfo defaultLauncher = 
    				context.getPackageManager()
    				.resolveActivity( testHomeIntent,
    							PackageManager.MATCH_DEFAULT_ONLY);
    		// This is the fully qualified class name, so callers test it with contains() and not
    		// equals().
    		String nameOfLauncher = defaultLauncher.activityInfo.name;               
    		Log.d( TAG, String.format( "getDefaultLauncherName(): Default home activityInfo.name is %s.", 
    				nameOfLauncher ));                	
    		                
    		return nameOfLauncher;
    	}        
        
        @Override
        public void onStart() {
             super.onStart();
             EasyTracker.getInstance( this ).activityStart( this ); 
        }

        @Override
        public void onStop() {
             super.onStop();
             EasyTracker.getInstance( this ).activityStop( this );  
        }
}
