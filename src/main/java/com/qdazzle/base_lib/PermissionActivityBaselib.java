/*
 * Hands permission requests to Activity.requestPermissions; the request code comes back with the
 * user's answer.
 */
package com.qdazzle.base_lib;

import android.app.Activity;

// Asks the user for permissions; the answer comes to the activity's onRequestPermissionsResult.
public class PermissionActivityBaselib {
    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
