package com.talretor.onyx;

import android.app.Application;

public class EnrollWizardApplication extends Application {
}
