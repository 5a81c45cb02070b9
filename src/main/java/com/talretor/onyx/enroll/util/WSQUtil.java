/*
 * Converts a fingerprint Bitmap into several WSQ byte arrays at different scales. The results can
 * be packed into one zip file or written one by one to external storage.
 * createScaledWSQsFromBitmap turns the bitmap into a grayscale OpenCV Mat, asks core.pyramidImage
 * for one image per scale factor, and encodes each with core.matToWsq. The returned list keeps the
 * scale-factor order, and the other two methods number their outputs from 1 in that same order.
 * IOExceptions are logged under the class tag and not rethrown.
 */
package com.talretor.onyx.enroll.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.talretor.onyx.MatVector;
import com.talretor.onyx.core;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class WSQUtil {
    private static final String TAG = "WSQUtil";

    public WSQUtil() {
    }

    /**
     * Returns one WSQ per scale factor, in the same order. With the default scales it returns
     * three arrays, and index 1 holds the 1.0 scale.
     */
    public List<byte[]> createScaledWSQsFromBitmap(double[] scaleFactors, Bitmap theBitmap) {
        if (scaleFactors == null) {
            // A null array means the default three scales 0.8, 1.0 and 1.2. An empty array gives
            // an empty list.
            scaleFactors = new double[]{0.8, 1.0, 1.2};
        }
        List<byte[]> wsqs = new ArrayList<>();
        Mat img = new Mat();
        Utils.bitmapToMat(theBitmap, img);
        // Grayscale conversion is done in place on the same Mat before the pyramid is built, so
        // every scale is encoded from single-channel data.
        Imgproc.cvtColor(img, img, Imgproc.COLOR_RGB2GRAY);
        MatVector mats = core.pyramidImage(img, scaleFactors);

        // Reads mats by index up to scaleFactors.length, so the pyramid must hold at least one Mat
        // per scale factor.
        for (int i = 0; i < scaleFactors.length; i++) {
            byte[] scaledWSQ = core.matToWsq(mats.get(i));
            wsqs.add(scaledWSQ);
        }
        return wsqs;
    }

    private static final int BUFFER = 1024;

    /**
     * Writes every array in the list as its own entry in a single zip at the given file. Failures
     * are logged and the method returns normally.
     */
    public void zipByteArrayList(List<byte[]> wsqs, File file) {


        try {
            FileOutputStream dest = new FileOutputStream(file);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));

            int i;
            for (i = 0; i < wsqs.size(); i++) {
                // Entry names are built from the zip file's full path. For /x/out.zip, the second
                // entry is named /x/out.zip_2.wsq.
                String fileName = file + "_" + (i + 1) + ".wsq";
                Log.v("Compress", "Adding: " + fileName);

                byte data[] = wsqs.get(i);

                ZipEntry entry = new ZipEntry(fileName);
                out.putNextEntry(entry);
                out.write(data);
            }

            // Closing the stream writes the zip's central directory, and the file is incomplete
            // without that step.
            out.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Writes each array to its own file in the external storage root and passes each path to
     * SendToUtil.addFileToGallery.
     */
    public void saveListOfWSQsToGallery(Context context, List<byte[]> wsqs) {

        // One timestamp in seconds is taken for the whole batch, so all files from one call share
        // it and differ only in their index.
        long timestamp = System.currentTimeMillis() / 1000;

        for (int i = 0; i < wsqs.size(); i++) {
            // With timestamp T, the files are named WSQ_T_1.wsq, WSQ_T_2.wsq and so on, in list
            // order.
            String timestampDir = Environment.getExternalStorageDirectory() + "/WSQ_" + timestamp + "_" + (i + 1) + ".wsq";
            File wsqFile = new File(timestampDir);
            try {
                FileOutputStream wsqStream = new FileOutputStream(wsqFile.getPath());
                wsqStream.write(wsqs.get(i));
                wsqStream.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }

            // Runs for every entry after the write attempt, outside the try block.
            SendToUtil sendToUtil = new SendToUtil();
            sendToUtil.addFileToGallery(wsqFile.getPath(), context);
        }

    }
}
