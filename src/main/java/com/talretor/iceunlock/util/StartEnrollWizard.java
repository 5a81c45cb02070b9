/*
 * Starts the EnrollWizard activity from any context.
 */
package com.talretor.iceunlock.util;

import android.content.Context;
import android.content.Intent;

import com.talretor.iceunlock.wizardroid.enrollwizard.EnrollWizard;

public class StartEnrollWizard {

    public static void startEnrollWizard(Context context) {

        // Switch to the enroll wizard in a fresh task
        Intent enrollWizardIntent = new Intent(context, EnrollWizard.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // NEW_TASK lets a non-activity context start it, and with CLEAR_TASK any activities
        // already in that task are finished before the wizard starts.
        context.startActivity(enrollWizardIntent);
    }

}
