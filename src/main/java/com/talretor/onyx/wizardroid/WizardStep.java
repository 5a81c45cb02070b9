package com.talretor.onyx.wizardroid;

import android.app.Fragment;

/**
 * One screen of a wizard. Its @ContextVariable fields are filled from the earlier steps before it
 * is shown, and handed on when it is done.
 */
public abstract class WizardStep extends Fragment {

	/**
	 * Moves the wizard to the next step, or ends it after the last one.
	 */
	public void done() {
		((WizardActivity) getActivity()).getWizardFlow().done(this);
	}

	/**
	 * Moves the wizard back to the step before this one, or closes it from the first.
	 */
	public void abort() {
		((WizardActivity) getActivity()).getWizardFlow().abort();
	}
}
