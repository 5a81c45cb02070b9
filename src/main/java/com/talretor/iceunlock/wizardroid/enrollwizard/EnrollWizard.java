package com.talretor.iceunlock.wizardroid.enrollwizard;

import android.os.Bundle;
import android.util.Log;

import com.talretor.iceunlock.R;
import com.talretor.iceunlock.util.ICEucator;
import com.talretor.onyx.enroll.util.PermissionsUtil;
import com.talretor.onyx.licensing.License;
import com.talretor.onyx.licensing.LicenseException;
import com.talretor.onyx.wizardroid.WizardActivity;
import com.talretor.onyx.wizardroid.WizardFlow;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Enrolls a fingerprint in five steps: the introduction, the first capture, its preview, a second
 * capture matched against the first, and the confirmation.
 */
public class EnrollWizard extends WizardActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayShowTitleEnabled(false);
        setContentView(R.layout.pin_wizard);
        // The captures need the camera, which this is the first screen to use.
        new PermissionsUtil().requestCameraPermission(this);
        // Its captures are licensed as the lock screen's are: the key is validated first.
        try {
            License.getInstance(this).validate(ICEucator.getObfuscatedKey());
        } catch (LicenseException e) {
            Log.e("EnrollWizard", "License Validation Error.");
        }
    }

    @Override
    public void onSetup(WizardFlow wizardFlow) {
        super.onSetup(new WizardFlow.Builder()
            .setActivity(this)
            .setContainerId(R.id.step_container)
            .addStep(EnrollStep1.class)
            .addStep(EnrollStep2.class)
            .addStep(EnrollStep3.class)
            .addStep(EnrollStep4.class)
            .addStep(EnrollStep5.class)
            .create()
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
