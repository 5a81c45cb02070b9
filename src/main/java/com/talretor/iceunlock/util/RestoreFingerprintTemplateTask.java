/*
 * Reads the enrolled fingerprint template back from enrolled_template.bin in the app's private
 * files on a background thread. It hands the result, or null, to a callback. doInBackground
 * deserializes the object with Java serialization, and onPostExecute delivers it on the main
 * thread, which is how EnrolledFingerprintDetails fills its in-memory template.
 */
package com.talretor.iceunlock.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talretor.onyx.FingerprintTemplate;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Class to restore enrolled fingerprint template
 */

public class RestoreFingerprintTemplateTask extends AsyncTask<FingerprintTemplate, String, FingerprintTemplate> {

    /**
     * Tag for Class
     */
    private static final String TAG = "RestoreFingerprintTemplateTask";

    /**
     * Context
     */
    private Context mContext;

    /**
     * Callback
     */
    public interface RestoreFingerprintTemplateCallback {
        /**
         * Receives the restored template, or null when the file is missing or can't be read.
         */
        void onFingerprintTemplateRestored(FingerprintTemplate fingerprintTemplate);
    }

    private RestoreFingerprintTemplateCallback mRestoreFingerprintTemplateCallback = null;

    public RestoreFingerprintTemplateTask(Context context, RestoreFingerprintTemplateCallback callback) {
        mContext = context;
        mRestoreFingerprintTemplateCallback = callback;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected FingerprintTemplate doInBackground(FingerprintTemplate... fingerprintTemplate) {

        // Loads previously enrolled template if one exists
        File enrolledFingerprintFile = mContext.getFileStreamPath("enrolled_template.bin");

        FingerprintTemplate ft;

        if (enrolledFingerprintFile.exists()) {
            try {
                FileInputStream fis = mContext.openFileInput("enrolled_template.bin");
                InputStream buffer = new BufferedInputStream(fis);
                ObjectInputStream input = new ObjectInputStream(buffer);
                try {
                    // The file must hold one serialized FingerprintTemplate as its first object;
                    // closing the ObjectInputStream in finally also closes the file stream beneath
                    // it.
                    ft = (FingerprintTemplate) input.readObject();
                } finally {
                    input.close();
                }
            } catch (ClassNotFoundException ex) {
                Log.e(TAG, "Cannot restore fingerprintTemplate, class not found. " + ex);
                ft = null;
            } catch (IOException iox) {
                Log.e(TAG, "Cannot perform input of fingerprintTemplateFile. " + iox);
                ft = null;
            }
        } else {
            ft = null;
        }

        return ft;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostExecute(FingerprintTemplate fingerprintTemplate) {

        // Called on the main thread once doInBackground returns; the callback given to the
        // constructor must not be null.
        mRestoreFingerprintTemplateCallback.onFingerprintTemplateRestored(fingerprintTemplate);
    }
}
