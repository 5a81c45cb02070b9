package com.talretor.iceunlock.ui;

/**
 * The home menu's "Edit PIN" with no PIN yet: sets one up as the first-run prompt does.
 */
public class SetupPINDialogFragment extends CreatePINDialogFragment {
}
