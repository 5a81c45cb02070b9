package com.talretor.onyx.wizardroid;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts a wizard. Subclasses build their WizardFlow in onSetup and hand it to super.onSetup,
 * which shows the first step once the content view is in place.
 */
public abstract class WizardActivity extends Activity {

	private WizardFlow mWizardFlow;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		onSetup(null);
	}

	public void onSetup(WizardFlow wizardFlow) {
		if (wizardFlow != null) {
			mWizardFlow = wizardFlow;
			mWizardFlow.showStep(0);
		}
	}

	/**
	 * Called when the last step is done.
	 */
	public void onWizardDone() {
		finish();
	}

	WizardFlow getWizardFlow() {
		return mWizardFlow;
	}
}
