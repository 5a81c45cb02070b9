/*
 * Keeps one shared record of the enrolled fingerprint template stored in enrolled_template.bin
 * under the app's files directory. The in-memory template is filled either directly or
 * asynchronously by RestoreFingerprintTemplateTask, which calls back into this instance once it
 * has read the file. A default-preferences key named after TEMPLATE_VERSION marks whether the
 * stored file was written under the current version. Without that key the file counts as upgraded,
 * and loadEnrolledEnrollmentMetric does not read it.
 */
package com.talretor.iceunlock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.enroll.util.EnrollmentMetric;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;

public class EnrolledFingerprintDetails implements RestoreFingerprintTemplateTask.RestoreFingerprintTemplateCallback {


    private static final String TAG = "EnrolledFingerprintDetails";
    private static EnrolledFingerprintDetails instance = null;
    /**
     * Null until a restore finishes or a template is set; a failed restore also stores null here.
     */
    private FingerprintTemplate mEnrolledTemplate;
    public static int TEMPLATE_VERSION = 2;

    private EnrolledFingerprintDetails() {
    }

    /**
     * Created on the first call, after which the same instance is returned.
     */
    public static EnrolledFingerprintDetails getInstance() {
        if (instance == null) {
            instance = new EnrolledFingerprintDetails();
        }
        return instance;
    }

    /**
     * Throws IllegalArgumentException for a null context; otherwise it only checks that the file
     * exists, not that it can be read.
     */
    public boolean enrolledFingerprintTemplateExists(Context context) {
        // Enrolled fingerprint file
        if (context == null) {
            throw new IllegalArgumentException("Context shouldn't be null.");
        }
        File enrolledFingerprintFile = new File(context.getFilesDir(), "enrolled_template.bin");
        return enrolledFingerprintFile.exists();
    }

    /**
     * Callback implementation for the fingerprint restoration
     *
     * @param fingerprintTemplate The restored FingerprintTemplate instance, or null
     */
    @Override
    public void onFingerprintTemplateRestored(FingerprintTemplate fingerprintTemplate) {
        mEnrolledTemplate = fingerprintTemplate;
    }

    public void setEnrolledFingerprintTemplate(FingerprintTemplate ft) {
        mEnrolledTemplate = ft;
    }
    /**
     * Restore enrolled fingerprint from file
     *
     * @param context Context
     */
    public void restoreEnrolledFingerprintTemplate(Context context) {
        if  (enrolledFingerprintTemplateExists(context)) {
            RestoreFingerprintTemplateTask restoreFingerprintTemplateTask = new RestoreFingerprintTemplateTask(
                    context, EnrolledFingerprintDetails.getInstance());
            // Runs off the calling thread and returns at once, so getEnrolledTemplate may still
            // give the old value right after this call; nothing happens when the file is missing.
            restoreFingerprintTemplateTask.execute();
        }
    }

    public FingerprintTemplate getEnrolledTemplate() {
        return mEnrolledTemplate;
    }

    public void deleteEnrolledTemplate(Context context)
    {
        File enrolledFingerprintFile = new File(context.getFilesDir(), "enrolled_template.bin");
        if (enrolledFingerprintFile.exists()) {
            enrolledFingerprintFile.delete();
        }
    }

    /**
     * The enrollment is the template that EnrollStep5 saves.
     */
    public boolean enrolledEnrollmentMetricExists(Context context) {
        return enrolledFingerprintTemplateExists(context);
    }

    /**
     * The enrolled template as a one-template EnrollmentMetric. Null when there is none, when it
     * can't be read, or when it was enrolled under another template version.
     */
    public EnrollmentMetric loadEnrolledEnrollmentMetric(Context context) {
        if (!enrolledEnrollmentMetricExists(context) || getTemplateUpgraded(context)) {
            return null;
        }
        try {
            ObjectInputStream input = new ObjectInputStream(new BufferedInputStream(context.openFileInput("enrolled_template.bin")));
            try {
                // Wraps the single stored template in a fresh EnrollmentMetric, read straight from
                // the file rather than taken from mEnrolledTemplate.
                EnrollmentMetric enrollmentMetric = new EnrollmentMetric(1.0f, null);
                enrollmentMetric.setFingerprintTemplateArray(new FingerprintTemplate[] { (FingerprintTemplate) input.readObject() });
                return enrollmentMetric;
            } finally {
                input.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            // Both read failures log and give null, as the missing and upgraded cases do.
            Log.e(TAG, "Can't read the enrolled template.", e);
            return null;
        }
    }

    public void deleteEnrolledEnrollmentMetric(Context context) {
        deleteEnrolledTemplate(context);
    }

    /**
     * True when the enrolled template was saved before the current TEMPLATE_VERSION, which
     * setPreferencesTemplateVersion records on each enrollment.
     */
    public boolean getTemplateUpgraded(Context context) {
        // Example: with TEMPLATE_VERSION 2 the key is "2"; a file saved before
        // setPreferencesTemplateVersion stored that key makes this true. With no file it is false,
        // whatever the preferences hold.
        return enrolledFingerprintTemplateExists(context) && !PreferenceManager.getDefaultSharedPreferences(context)
                .contains(Integer.toString(TEMPLATE_VERSION));
    }

    public static void setPreferencesTemplateVersion(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Only the presence of the key is checked, so the stored value does not matter; apply()
        // writes to disk in the background.
        editor.putString(Integer.toString(TEMPLATE_VERSION), "0");
        editor.apply();
    }
}
