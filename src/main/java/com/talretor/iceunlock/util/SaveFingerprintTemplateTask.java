package com.talretor.iceunlock.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.talretor.onyx.FingerprintTemplate;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Class to save enrolled fingerprint template
 */

public class SaveFingerprintTemplateTask extends AsyncTask<FingerprintTemplate, String, String> {

    /**
     * Tag for class
     */
    private static final String TAG = "SaveFingerprintTemplateTask";


    /**
     * Context
     */
    private Context mContext;

    /**
     * Constructor
     *
     * @param context Context for storing file in storage
     *
     */
    public SaveFingerprintTemplateTask(Context context) {
        mContext = context;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected String doInBackground(FingerprintTemplate... fingerprintTemplate) {

        // The old file is deleted first. If nothing is written below, no template file remains and
        // enrolledFingerprintTemplateExists() reports false.
        File enrolledFingerprintFile = new File(mContext.getFilesDir(), "enrolled_template.bin");
        if (enrolledFingerprintFile.exists()) {
            enrolledFingerprintFile.delete();
        }

        try {
            // Writes enrolled fingerprint to internal file, mounted external storage or not.
            // MODE_PRIVATE replaces any existing file and keeps it readable only by this app.
            FileOutputStream fos = mContext.openFileOutput("enrolled_template.bin", Context.MODE_PRIVATE);
            OutputStream buffer = new BufferedOutputStream(fos);
            ObjectOutputStream output = new ObjectOutputStream(buffer);

            try {
                // Only the first argument is saved, and calling execute() with no template
                // throws here.
                output.writeObject(fingerprintTemplate[0]);
            }
            finally{
                output.close();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }

        // Always null, so callers get no success signal from the result.
        return null;
    }


    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        return false;
    }
}
