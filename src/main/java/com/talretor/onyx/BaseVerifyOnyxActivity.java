package com.talretor.onyx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.talretor.onyxcamera.config.Onyx;

/**
 * Base activity for the activities that run Onyx. It sets the content view from the given Bundle and starts an
 * Onyx capture on resume.
 */
public class BaseVerifyOnyxActivity extends Activity {
    /**
     * Subclasses put their layout ID under this key in the Bundle passed to onCreate.
     */
    public static String CONTENT_VIEW_ID_KEY = "content_view_id_key";

    /**
     * Sets the content view using the layout ID stored under {@link #CONTENT_VIEW_ID_KEY} in the Bundle passed to
     * this method, so subclasses don't need to set their layout view themselves.
     *
     * @param savedInstanceState the Bundle object that is passed to onCreate().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Bundle must not be null and must hold CONTENT_VIEW_ID_KEY; a missing key reads as 0,
        // which is not a layout ID.
        super.onCreate(savedInstanceState);

        // Hide the action bar.
        if (getActionBar() != null) {
            // getActionBar returns null when the theme has no action bar, so the null check comes
            // first.
            getActionBar().hide();
        }

        // The layout ID of the subclass is read from the Bundle object.
        setContentView(savedInstanceState.getInt(CONTENT_VIEW_ID_KEY));

        // Make the currently running activity globally visible in the configuration state.
        OnyxConfigurationState.setActivityForRunningOnyx(this);
    }

    /**
     * Start up Onyx.
     */
    @Override
    public void onResume() {
        super.onResume();

        // setConfiguredOnyx must have run before this; create and capture repeat on every resume,
        // so returning to the activity restarts capture.
        Onyx configuredOnyx = OnyxConfigurationState.getConfiguredOnyx();

        // Create Onyx, associating it with this activity
        configuredOnyx.create(this);

        // Start capturing right away on resume.
        configuredOnyx.capture();
    }

    /**
     * TODO see if there is a way to infer the id of the button from the id of the layout. That way we can set the
     * click listener automatically here in the superclass.
     *
     * @param keypadButtonOnClickLister keypad button in layout with the standard keypad keys that the user can confirm
     *                                  or cancel on.
     */
    public void setKeypadButtonOnClickListener(View keypadButtonOnClickLister) {
    }
}
