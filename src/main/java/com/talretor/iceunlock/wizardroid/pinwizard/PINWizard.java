package com.talretor.iceunlock.wizardroid.pinwizard;

import android.app.Activity;
import android.os.Bundle;

import com.talretor.iceunlock.R;
import com.talretor.iceunlock.util.StartEnrollWizard;
import com.talretor.iceunlock.util.EnrolledFingerprintDetails;
import com.talretor.onyx.wizardroid.WizardActivity;
import com.talretor.onyx.wizardroid.WizardFlow;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shows the 2 step Wizard algorithm to select a PIN.
 */
public class PINWizard extends WizardActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // Hide title bar and set homeAsUp
        super.getActionBar( ).setDisplayHomeAsUpEnabled( true );
        super.getActionBar( ).setDisplayShowTitleEnabled( false );
        /**
         * Inflates the basic skeleton for our wizard.
         */
        setContentView( R.layout.pin_wizard );
    } // End onCreate()

    @Override
    public void onSetup(WizardFlow wizardFlow) {
        /**
         * Adds the wizard steps by defining a WizardFlow.
         */
        super.onSetup(new WizardFlow.Builder()
            .setActivity(this)
            .setContainerId(R.id.step_container)
            .addStep(PINStep1.class)
            .addStep(PINStep2.class)
            .create()
        );
    }

    @Override
    public void onWizardDone() {
        setResult( Activity.RESULT_OK );
        finish();

        // If user hasn't enrolled fingerprint then display dialog to enroll.
        EnrolledFingerprintDetails efd = EnrolledFingerprintDetails.getInstance();
        if( !efd.enrolledEnrollmentMetricExists( this ) ) {
            StartEnrollWizard.startEnrollWizard( this );
        }

    }

    /**
     * Starts Google Analytics tracking for this activity.
     */
    @Override
    public void onStart() {
        super.onStart();

        EasyTracker.getInstance( this ).activityStart( this );
    }

    /**
     * Stops Google Analytics tracking for this activity.
     */
    @Override
    public void onStop() {
        super.onStop();

        EasyTracker.getInstance( this ).activityStop( this );
    }

} // End Class
