/*
 * Builds the settings screen from the iceunlock_preferences XML, then removes four entries from
 * the lock-screen category. These are the disclaimer checkbox, the disable-lock-screen checkbox,
 * the template version and the delay-until time. Removing an entry only takes its row off the
 * screen and does not clear its saved value.
 */
package com.talretor.iceunlock.ui;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.talretor.iceunlock.R;

public class ICEunlockScreenPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.iceunlock_preferences);
       	// All four entries are looked up on the whole screen but removed from the lock-screen
       	// category, so each must be a direct child of that category for its removal to take
       	// effect.
       	PreferenceScreen prefScreen = getPreferenceScreen();
       	
       	// Remove disclaimer
        CheckBoxPreference disclaimerCheckBox =
        		(CheckBoxPreference) prefScreen
        		.findPreference(this.getResources().getString(
        				R.string.pref_accept_disclaimer_checkbox));
        PreferenceCategory category =
        		(PreferenceCategory) prefScreen
        		.findPreference(this.getResources().getString(
        				R.string.pref_lock_screen_category));
        category.removePreference(disclaimerCheckBox);

        // Remove disable lock screen.
        CheckBoxPreference disableLockscreenCheckBox =
        		(CheckBoxPreference) prefScreen
        		.findPreference(this.getResources().getString(
        				R.string.pref_lock_screen_disabled));
        category.removePreference(disableLockscreenCheckBox);

        // Remove template version
        EditTextPreference templateVersionPreference = 
        		(EditTextPreference) prefScreen
        		.findPreference(this.getResources().getString(
        				R.string.pref_template_version));
        category.removePreference(templateVersionPreference);
        
        // Remove delay time
        EditTextPreference delayTimePreference = 
        		(EditTextPreference) prefScreen
        		.findPreference(this.getResources().getString(
        				R.string.pref_lock_screen_delay_until_time));
        category.removePreference(delayTimePreference);
    }
	
}
