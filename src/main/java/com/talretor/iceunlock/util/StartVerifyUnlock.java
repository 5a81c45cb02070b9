/*
 * Launches VerifyUnlockActivity in a fresh task, copying from an optional triggering intent only
 * the four extras whose keys are defined here. The keys are public so other launchers, such as
 * StartPINConfirm, write extras under the same names.
 */
package com.talretor.iceunlock.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talretor.iceunlock.verify.VerifyUnlockActivity;

public class StartVerifyUnlock
{
    private static final String TAG                          ="StartVerifyUnlock";
    
    public static final String  RESTART_ON_PAUSE            ="restartOnPause";
    public static final String  TEXT_VIEW_STRING            ="textViewString";
    public static final String  BEGIN_ENROLL_ACTIVITY       ="beginEnrollActivity";
    public static final String  DELETE_ENROLLED_FINGERPRINT ="deleteEnrolledFingerprint";
    
    public static void startVerifyUnlock( Context context, Intent startIntent )
    {
        Intent intent = new Intent( context, VerifyUnlockActivity.class );
        
        // With a null startIntent the activity starts with no extras at all.
        if ( null != startIntent )
        {
            // Each extra is copied only if present, so an absent key stays absent instead of
            // arriving as null or false; the false default applies only when the stored value is
            // not a boolean.
            if ( startIntent.hasExtra( StartVerifyUnlock.TEXT_VIEW_STRING ) )
            {
                intent.putExtra( StartVerifyUnlock.TEXT_VIEW_STRING, startIntent.getStringExtra( StartVerifyUnlock.TEXT_VIEW_STRING ) );
            }
            
            if ( startIntent.hasExtra( StartVerifyUnlock.BEGIN_ENROLL_ACTIVITY ) )
            {
                intent.putExtra( StartVerifyUnlock.BEGIN_ENROLL_ACTIVITY, startIntent.getBooleanExtra( StartVerifyUnlock.BEGIN_ENROLL_ACTIVITY, false ) );
            }
            
            if ( startIntent.hasExtra( StartVerifyUnlock.DELETE_ENROLLED_FINGERPRINT ) )
            {
                intent.putExtra( StartVerifyUnlock.DELETE_ENROLLED_FINGERPRINT, startIntent.getBooleanExtra( StartVerifyUnlock.DELETE_ENROLLED_FINGERPRINT, false ) );
            }
        
            if ( startIntent.hasExtra( StartVerifyUnlock.RESTART_ON_PAUSE ) )
            {
                intent.putExtra( StartVerifyUnlock.RESTART_ON_PAUSE, startIntent.getBooleanExtra( StartVerifyUnlock.RESTART_ON_PAUSE, false ) );
            }     
        }

        // needed to start the activity from a non-activity context.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        
        // Together with FLAG_ACTIVITY_NEW_TASK, this finishes any activities already in the target
        // task before VerifyUnlockActivity starts, so it becomes the task's only activity.
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
        intent.addFlags( Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT );
        
        context.startActivity( intent );
        Log.d( TAG, "Starting activity VerifyUnlockActivity" );
    }
}
