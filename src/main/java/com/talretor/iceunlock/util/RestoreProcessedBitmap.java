package com.talretor.iceunlock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Class to restore processed bitmap.
 */
public class RestoreProcessedBitmap {
    /**
     * Class Tag
     */
    private static final String TAG = "RestoreProcessedBitmap";

    /**
     * Restores Bitmap from a file in the internal storage.
     *
     * @param context Context
     * @param bitmapFileName The bitmap file to restore
     * @return The restored Bitmap or null
     */
    public Bitmap restoreBitmapFile(Context context, String bitmapFileName) {

        // getFileStreamPath and openFileInput both resolve the name in the app's internal files
        // directory.
        File processedBitmapFile = context.getFileStreamPath(bitmapFileName);
        Bitmap processedBitmap;

        if (!processedBitmapFile.exists()) {
            Log.d(TAG, processedBitmapFile+ " does not exist.");
            processedBitmap = null;

        } else {
            try {
                FileInputStream fis = context.openFileInput(bitmapFileName);
                InputStream buffer = new BufferedInputStream(fis);
                // The constructor reads the object-stream header written by ConvertBitmapToJPG. A
                // file without that header throws an IOException here and yields null.
                // decodeStream returns null for data it cannot decode.
                ObjectInputStream input = new ObjectInputStream(buffer);
                processedBitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException iox) {
                Log.e(TAG, "Cannot perform input of processedBitmapFile. " + iox);
                processedBitmap = null;
            }
        }
        return processedBitmap;
    }
}
