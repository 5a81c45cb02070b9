package com.talretor.onyx.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobile.content.ContentItem;
import com.amazonaws.mobile.content.ContentProgressListener;
import com.amazonaws.mobile.content.UserFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

//Writes a Bitmap as a PNG into the cache directory and uploads it to the user's private S3 folder,
//deleting the cached file once the upload finishes.
public class UploadBitmapToS3 {

    //S3 user content folders
    public static final String S3_PREFIX_PRIVATE = "private/";
    public static final String S3_PREFIX_PROTECTED = "protected/";
    public static final String S3_PREFIX_PUBLIC = "public/";
    public static final String S3_PREFIX_UPLOADS = "uploads/";

    /**
     * The permission result reaches the activity's onRequestPermissionsResult with this code.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 93;
    private UserFileManager mUserFileManager;
    /**
     * The count of 1 reaches zero on the first build and stays there, so later uploads on this
     * instance never wait.
     */
    private final CountDownLatch userFileManagerCreatingLatch = new CountDownLatch(1);
    private File fileToUpload;
    private String cacheFilename;
    private Activity activity;
    private String type;

    /**
     * Each call overwrites the shared fields. upload() hands its call's file and file manager on
     * to the background upload, so a second call before the first finishes does not change which
     * file is uploaded and deleted.
     */
    public void uploadBitmapToS3(Activity activity, Bitmap bitmapToUpload, String bitmapType, String userName, String imageName) {

        this.activity = activity;
        this.type = bitmapType;

        //Filename is of the format: type-userName-imageName.png
        cacheFilename = bitmapType + "-" + userName + "-" + imageName + ".png";
        // For example, type "raw", user "u1" and image "7" give cache/raw-u1-7.png. Equal names
        // overwrite each other.
        fileToUpload = new File(activity.getCacheDir(), cacheFilename);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileToUpload);
            // PNG is lossless, so quality 100 has no effect.
            bitmapToUpload.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // Closed before uploading so all bytes are on disk. The second close in finally has no
            // effect.
            fos.close();
            upload();
        } catch (Exception e) {
            Timber.e("Exception: ");
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Timber.e("IOException closing file.");
                    e.printStackTrace();
                }
            }
        }
    }

    public void upload() {
        // This call's file: a later call sets the field to its own before this upload runs.
        final File file = fileToUpload;
        // Replaces the process-wide default identity manager on every call. The S3 prefix is
        // "private/" plus type with no separator, e.g. "private/raw".
        IdentityManager identityManager = new IdentityManager(activity, new AWSConfiguration(activity));
        IdentityManager.setDefaultIdentityManager(identityManager);

        // Instantiates the S3 user content manager, and starts the upload
        // once it's created.
        new UserFileManager.Builder()
                .withContext(activity)
                .withIdentityManager(IdentityManager.getDefaultIdentityManager())
                .withAWSConfiguration(new AWSConfiguration(activity))
                .withS3ObjectDirPrefix(S3_PREFIX_PRIVATE + type)
                .withLocalBasePath(activity.getFilesDir().getAbsolutePath())
                .build(new UserFileManager.BuilderResultHandler() {
                    @Override
                    public void onComplete(final UserFileManager userFileManager) {
                        mUserFileManager = userFileManager;

                        // Release the latch so the upload thread can proceed.
                        userFileManagerCreatingLatch.countDown();

                        // Called after countDown, so the worker's await returns at once here.
                        doUpload(file, userFileManager);
                    }
                });

        // Does not wait for, or block, the upload already started above.
        if (ContextCompat.checkSelfPermission(
                activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
            }

        }
        return;
    }

    public void doUpload(final File file, final UserFileManager userFileManager) {
        // Runs on its own thread so the callback thread is not held while uploading.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //First we wait for the user file manager to finish building.
                try {
                    userFileManagerCreatingLatch.await();  // worker thread waits here for a signal
                } catch (InterruptedException e) {
                    // On interrupt the thread ends without uploading, and the cached file is left.
                    throw new RuntimeException(e);
                }
                // Right now this is the worker thread.
                userFileManager.uploadContent(
                        file, file.getName(),
                        new ContentProgressListener() {
                            @Override
                            public void onSuccess(ContentItem contentItem) {
                                //Remove image from the directory after the upload has been successful
                                File cachedTempFile = file;
                                cachedTempFile.delete();
                            }

                            @Override
                            public void onProgressUpdate(String filePath, boolean isWaiting,
                                                         long bytesCurrent, long bytesTotal) {
                            }

                            @Override
                            public void onError(String filePath, Exception ex) {
                                ex.printStackTrace();
                                //Remove image from the directory after the upload has failed
                                File cachedTempFile = file;
                                // The file is also removed on failure, so there is nothing left to
                                // retry from.
                                cachedTempFile.delete();
                            }
                        }
                );
            }
        });
        thread.start();

        return;
    }

}
