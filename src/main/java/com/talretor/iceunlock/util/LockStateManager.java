package com.talretor.iceunlock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talretor.iceunlock.EnumCallState;
import com.talretor.iceunlock.EnumLockState;
import com.talretor.iceunlock.R;

import java.io.File;

/**
 * Keeps lock state, call state, timings and the first-screen-off flag in the private prefs file
 * named by pref_lock_delay_filename. The disabled flag and the screen-off delay are read from the
 * default shared preferences, where the home screen's switch, Settings and the disclaimer write
 * them.
 */
public class LockStateManager
{
    public static final String TAG = "LockStateManager";

    private static LockStateManager instance                  = null;
    boolean                         screenDelayPrefNotExceeded = false;

    private LockStateManager()
    {

    }

    /**
     * The instance is created lazily on the first call, and every later caller shares it.
     */
    public static LockStateManager getInstance()
    {
        if (null == instance)
        {
            instance = new LockStateManager();
        }

        return instance;
    }
    
    public static SharedPreferences getLockScreenDelayPrefs( Context context )
    {
        final SharedPreferences lockDelayPrefs = context.getSharedPreferences( context.getResources().getString( R.string.pref_lock_delay_filename ),
                                                                                    Context.MODE_PRIVATE );
        
        return lockDelayPrefs;
    }

    public boolean getPrefAppIsDisabled( Context context )
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
        final String prefAppIsDisabledKey = context.getResources().getString( R.string.pref_lock_screen_disabled );
        
        return prefs.getBoolean( prefAppIsDisabledKey, false );
    }

    public long getScreenOffDelayPreference( Context context )
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
        String prefLockScreenDelayKey = context.getResources().getString( R.string.pref_lock_screen_off_delay );
        
        // The delay is stored as a string of seconds. parseInt throws NumberFormatException if the
        // stored value is not a plain integer.
        return Integer.parseInt( prefs.getString( prefLockScreenDelayKey, "0" ) );  //  defaults to Immediately (0 seconds)
    }

    public EnumLockState getUnlockActivityState( Context context )
    {   
        // check for getPrefAppIsDisabled = true?  If so, return EnumLockState.UNLOCKED
        if ( true == getPrefAppIsDisabled( context ) )
        {
            setFinishUnlockActivity( context, EnumLockState.UNLOCKED );                                                                                 // set lockstate to UNLOCKED in case it isn't already
            Log.d( TAG, "Screen off delay preference not exceeded, returning UNLOCKED." );
            return EnumLockState.UNLOCKED;
        }
        
        // check prefs for max screen off delay time
        // if ( System time NOW - LastScreenLockTime ) >= max screen off delay time, then return EnumLockState.LOCKED
        // else, return EnumLockState.UNLOCKED

        // get time since screen turned off
        long currTime = System.currentTimeMillis() / 1000;

        // If no lock time was ever stored this returns the current time, so the delay comes out as
        // 0 seconds.
        long screenOffTime = getLastScreenLockTime( context );

        // Both values are whole seconds. Example: screen off at 1000, now 1030, preference 60
        // gives 30 < 60, so UNLOCKED. At 1060 it returns LOCKED, because reaching the delay
        // exactly locks.
        long delayInSeconds = currTime - screenOffTime;

        // get screen off delay preference
        long prefScreenOffDelayInSeconds = getScreenOffDelayPreference( context );

        // A delay preference of 0 always locks. A negative delay, from a clock set backwards,
        // stays UNLOCKED unless the preference is 0 or less. This branch does not persist the
        // result.
        if ( delayInSeconds < prefScreenOffDelayInSeconds )
        {
            return EnumLockState.UNLOCKED;
        }
        else
        {
            Log.d( TAG, "Screen off delay preference exceeded, returning LOCKED." );
            return EnumLockState.LOCKED;
        }
    }

    /**
     * LOCKED is stored only when a backup PIN file exists and the app is not disabled. Any other
     * LOCKED request is written as UNLOCKED.
     */
    public void setFinishUnlockActivity( Context context, EnumLockState lockState )
    {        
        if ( EnumLockState.UNLOCKED == lockState )
        {
            getInstance().setLockState( context, EnumLockState.UNLOCKED );
            Log.d( TAG, "setFinishUnlockActivity(): setting m_bFinishUnlockActivity = " + EnumLockState.UNLOCKED );
        }
        else if ( EnumLockState.LOCKED == lockState && 
                        true == backupPINExists( context ) && 
                        false == getPrefAppIsDisabled( context ) )
        {
            setLockState( context, EnumLockState.LOCKED );                                   
            Log.d( TAG, "setFinishUnlockActivity(): setting m_bFinishUnlockActivity to false." );
        }
        else
        {
            setLockState( context, EnumLockState.UNLOCKED );
        }
    } 
    
    public boolean backupPINExists( Context context )
    {
        if ( null == context )
        {
            throw new IllegalArgumentException( "Context shouldn't be null." );
        }
        
        // Only the presence of this file in internal storage is checked; its contents are never
        // read.
        File backupPINFile = new File( context.getFilesDir(), "pin_filename" );
        
        return backupPINFile.exists();
    }
    
    private void setLockState( Context context, EnumLockState lockState )
    {
        SharedPreferences lockDelayPrefs = LockStateManager.getLockScreenDelayPrefs( context );
        
        // update the LockDelPref.preferences_lock_delay_lock_state to the passed in state.
        SharedPreferences.Editor prefEditor = lockDelayPrefs.edit();
        prefEditor.putString( context.getResources().getString( R.string.pref_lock_delay_lock_state ), lockState.toString() );
        // apply() writes to disk asynchronously. Later reads through the same SharedPreferences in
        // this process already see the new value.
        prefEditor.apply();
    } 

    public EnumLockState getLockState( Context context )
    {
        SharedPreferences lockDelayPrefs = LockStateManager.getLockScreenDelayPrefs( context );
        // A missing value reads as LOCKED. Any stored text other than LOCKED, compared ignoring
        // case, reads as UNLOCKED.
        String lockState = lockDelayPrefs.getString( context.getResources().getString( R.string.pref_lock_delay_lock_state ), EnumLockState.LOCKED.toString() );
        
        if ( EnumLockState.LOCKED.toString().equalsIgnoreCase( lockState ) )
        {
            return EnumLockState.LOCKED;
        }
        else
        {
            return EnumLockState.UNLOCKED;
        }
    }
    
    /**
     * Store seconds, not milliseconds, because getUnlockActivityState subtracts this from
     * currentTimeMillis() / 1000.
     */
    public void setLastScreenLockTime( Context context, long currentTimeInSeconds )
    {
        SharedPreferences lockDelayPrefs = LockStateManager.getLockScreenDelayPrefs( context );
        
        // update the LockDelPref.preferences_lock_delay_time to the passed in time.
        SharedPreferences.Editor prefEditor = lockDelayPrefs.edit();
        prefEditor.putLong( context.getResources().getString( R.string.pref_lock_delay_last_screen_lock_time ), currentTimeInSeconds );
        prefEditor.apply();
    } 

    // The "time" returned here is used to determine the number of seconds since the screen was last turned off.
    public Long getLastScreenLockTime( Context context )
    {
        SharedPreferences lockDelayPrefs = LockStateManager.getLockScreenDelayPrefs( context );
        
        // defaults to the current time in seconds if nothing is stored.
        return lockDelayPrefs.getLong( context.getResources().getString( R.string.pref_lock_delay_last_screen_lock_time), System.currentTimeMillis() / 1000 );
    }   
    
    public void setCallState( Context context, EnumCallState callState )
    {
        SharedPreferences lockDelayPrefs = LockStateManager.getLockScreenDelayPrefs( context );

        SharedPreferences.Editor prefEditor = lockDelayPrefs.edit();
        prefEditor.putString( context.getResources().getString( R.string.pref_lock_delay_call_state ), callState.toString() );
        prefEditor.apply();
        // update the LockDelPref.preferences_call_state to the passed in state.
    }     
    
    public EnumCallState getCallState( Context context )
    {
        SharedPreferences lockDelayPrefs = LockStateManager.getLockScreenDelayPrefs( context );
        
        // A missing value reads as IDLE. Any other stored text maps to IN_CALL.
        String callState = lockDelayPrefs.getString( context.getResources().getString( R.string.pref_lock_delay_call_state ), EnumCallState.IDLE.toString() );
        
        if ( EnumCallState.IDLE.toString().equalsIgnoreCase( callState ) )
        {
            return EnumCallState.IDLE;
        }
        else
        {
            return EnumCallState.IN_CALL;
        }
    }
    
    public void setInitialLockState( Context context, EnumLockState enumLockState )
    {
        SharedPreferences lockDelayPrefs = LockStateManager.getLockScreenDelayPrefs( context );
        
        SharedPreferences.Editor prefEditor = lockDelayPrefs.edit();
        prefEditor.putString( context.getResources().getString( R.string.pref_lock_delay_initial_lock_state ), enumLockState.toString() );
        prefEditor.apply();
        // update the LockDelPref.preferences_initial_lock_state to the passed in state.
    }    
    
    public EnumLockState getInitialLockState( Context context )
    {
        SharedPreferences lockDelayPrefs = LockStateManager.getLockScreenDelayPrefs( context );    
        // Unlike getLockState, a missing value here defaults to UNLOCKED.
        String initialLockState = lockDelayPrefs.getString( context.getResources().getString( R.string.pref_lock_delay_initial_lock_state ), EnumLockState.UNLOCKED.toString() );
        
        if ( EnumLockState.LOCKED.toString().equalsIgnoreCase( initialLockState ) )
        {
            return EnumLockState.LOCKED;
        }
        else
        {
            return EnumLockState.UNLOCKED;
        }
    }
    
    /**
     * Returns true only on the first call after the flag is created or cleared. Every later call
     * returns false.
     */
    public boolean getFirstScreenOffLock( Context context )
    {    
        // use true to ensure that the lock activity always comes up the first time the Broadcast Receiver receives the screen is off event.
        boolean bFirstScreenOffLock = false;
        
        SharedPreferences lockDelayPrefs = LockStateManager.getLockScreenDelayPrefs( context );    

        boolean firstScreenOffEvent = lockDelayPrefs.getBoolean( context.getResources().getString( R.string.pref_lock_first_screen_off_event ), true );
        
        if ( false == firstScreenOffEvent )
        {
            bFirstScreenOffLock = false;
        }
        else
        {
            bFirstScreenOffLock = true;
        }
        
        // Clearing the flag right after reading it is what makes the next call return false.
        if ( true == firstScreenOffEvent )
        {
            // set first screen off lock to false here.
            SharedPreferences.Editor prefEditor = lockDelayPrefs.edit();
            prefEditor.putBoolean( context.getResources().getString( R.string.pref_lock_first_screen_off_event ), false );
            prefEditor.apply();
        }

        // return whatever was stored in the pref for firstScreenOffLock;
        return bFirstScreenOffLock;
    }

}
