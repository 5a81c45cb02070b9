/*
 * Hosts the rating prompt, letting AppRater either show its dialog or finish this activity
 * straight away.
 */
package com.talretor.iceunlocklibrary.util;

import android.app.Activity;
import android.os.Bundle;

public class RateAppActivity extends Activity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        getActionBar().setDisplayShowTitleEnabled( false );

        // Passed as the context for preferences and dialog, and as the activity every dialog path
        // finishes.
        AppRater.app_launched( RateAppActivity.this, RateAppActivity.this );
    }

} // End Activity
