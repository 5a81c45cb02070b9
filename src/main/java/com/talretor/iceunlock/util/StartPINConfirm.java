/*
 * Starts PINConfirmActivity with start_pin_wizard set to true and restartOnPause set to false,
 * using the key constant shared with StartVerifyUnlock.
 */
package com.talretor.iceunlock.util;

import android.content.Context;
import android.content.Intent;

import com.talretor.iceunlock.PINConfirmActivity;

public class StartPINConfirm
{
    public static void startPINConfirmActivity( Context context )
    {
        context.startActivity( new Intent( context, PINConfirmActivity.class )
                .putExtra( "start_pin_wizard", true )
                .putExtra( StartVerifyUnlock.RESTART_ON_PAUSE, false ) );   
    }
}
