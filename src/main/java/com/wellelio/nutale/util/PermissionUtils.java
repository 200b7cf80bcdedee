/*
 * Thin wrappers over the support-library runtime permission calls. hasPermission and
 * hasPermissionCompat both compare against PERMISSION_GRANTED and differ only in the class they go
 * through.
 */
package com.wellelio.nutale.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    public static boolean isMarshmallowOrLater() {
        // API 23 is where runtime permission requests begin.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The result arrives asynchronously in the activity's onRequestPermissionsResult with the
        // same requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean hasPermissionCompat(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
