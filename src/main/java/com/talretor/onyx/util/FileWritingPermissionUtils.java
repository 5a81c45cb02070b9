/*
 * Asks the user at runtime for permission to write to external storage, and does nothing when it
 * is already granted.
 */
package com.talretor.onyx.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class FileWritingPermissionUtils {
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 1;

    /**
     * Requests WRITE_EXTERNAL_STORAGE, which brings reading with it. The outcome arrives in the
     * activity's onRequestPermissionsResult with request code 1.
     */
    public void checkFileWritingPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(
                activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Activity.requestPermissions exists only from API 23; on older releases the call is
            // skipped, since permissions there are granted at install time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
            }
        }
    }
}
