package com.talretor.onyx;

import android.app.Application;

/**
 * Adds no behaviour over Application.
 */
public class EnrollWizardApplication extends Application {
}
