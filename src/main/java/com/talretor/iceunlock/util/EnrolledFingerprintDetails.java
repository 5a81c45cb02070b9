package com.talretor.iceunlock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talretor.onyx.FingerprintTemplate;

import java.io.File;

/**
 * Process-wide holder for the enrolled template. It is filled from "enrolled_template.bin" in
 * internal storage by an asynchronous restore, or set directly.
 */
public class EnrolledFingerprintDetails implements RestoreFingerprintTemplateTask.RestoreFingerprintTemplateCallback {


    private static EnrolledFingerprintDetails instance = null;
    private FingerprintTemplate mEnrolledTemplate;
    public static int TEMPLATE_VERSION = 2;

    private EnrolledFingerprintDetails() {
    }

    /**
     * Created lazily on the first call. After that every caller gets the same instance.
     */
    public static EnrolledFingerprintDetails getInstance() {
        if (instance == null) {
            instance = new EnrolledFingerprintDetails();
        }
        return instance;
    }

    public boolean enrolledFingerprintTemplateExists(Context context) {
        // Enrolled fingerprint file
        if (context == null) {
            throw new IllegalArgumentException("Context shouldn't be null.");
        }
        // This is the same file the save and restore tasks reach through openFileOutput and
        // getFileStreamPath, which resolve under getFilesDir(). The name must stay in sync across
        // all three.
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
        // A failed restore passes null, which replaces any template already held.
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
        // With no file, nothing is started and the held template stays as it was. The result
        // arrives later on the main thread, so getEnrolledTemplate() may still return the old
        // value right after this call.
        if  (enrolledFingerprintTemplateExists(context)) {
            RestoreFingerprintTemplateTask restoreFingerprintTemplateTask = new RestoreFingerprintTemplateTask(
                    context, EnrolledFingerprintDetails.getInstance());
            restoreFingerprintTemplateTask.execute(new FingerprintTemplate[0]);
        }
    }

    /**
     * Null until a restore has completed or a template has been set.
     */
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

    public static void setPreferencesTemplateVersion(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Integer.toString(TEMPLATE_VERSION), "0");
        editor.apply();
    }
}
