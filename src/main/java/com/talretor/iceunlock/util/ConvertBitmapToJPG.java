package com.talretor.iceunlock.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Class to convert a bitmap to a JPG
 */
public class ConvertBitmapToJPG {
    /**
     * Class Tag
     */
    private static final String TAG = "ConvertBitmapToJPG";

    /**
     * Bitmap
     */
    Bitmap bitmap;
    /**
     * File where JPG will be stored
     */
    File file;

    /**
     * Constructor
     *
     * @param bitmap Bitmap to be converted
     * @param file   File to store converted bitmap information
     */
    public ConvertBitmapToJPG(Bitmap bitmap, File file) {
        this.bitmap = bitmap;
        this.file = file;
    }

    /**
     * Method to convert the bitmap to JPG
     *
     * @return A File of the converted bitmap, or null if it could not be written
     */
    public File convertBitmapToJPG() {

        try {
            FileOutputStream fos = new FileOutputStream(file);
            OutputStream buffer = new BufferedOutputStream(fos);
            // The JPEG bytes go through an ObjectOutputStream, so the file starts with an
            // object-stream header. RestoreProcessedBitmap reads it back through an
            // ObjectInputStream for that reason.
            ObjectOutputStream output = new ObjectOutputStream(buffer);
            try {
                // Quality 100 is the highest JPEG setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            } finally {
                output.close();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        Log.d(TAG, String.format("Saving processed bitmap, processedBitmapFile path = %s" +
                "processedBitmapFile name = %s", file.getPath(), file.getName()));

        // Returned only when the write succeeded, null after an IOException.
        return file;
    }
}
