/*
 * Checks each permission of a fixed group against the given context. Through the activity stored
 * by init, it asks only for the permissions not yet granted, using one request code per group.
 * When all are already granted nothing is asked, so no result callback follows. init must run
 * before any check.
 */
package com.qdazzle.base_lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

// Asks for the permissions of a group that are not granted yet.
public class PermissionHelper {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String READ_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void checkCameraStoragePermission(Context context) {
        // Uses request code 4201; for example, with CAMERA already granted, only the two storage
        // permissions are requested.
        request(context, 4201, CAMERA, WRITE_STORAGE, READ_STORAGE);
    }

    public static void checkPhonePermission(Context context) {
        request(context, 4202, "android.permission.READ_PHONE_STATE");
    }

    public static void checkRecordPermission(Context context) {
        request(context, 4203, "android.permission.RECORD_AUDIO");
    }

    /**
     * The storage group has no fixed request code; the caller chooses one.
     */
    public static void checkStoragePermission(Context context, int requestCode) {
        request(context, requestCode, WRITE_STORAGE, READ_STORAGE);
    }

    private static void request(Context context, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            PermissionActivityBaselib.requestPermission(sActivity, missing.toArray(new String[0]), requestCode);
        }
    }
}
