/*
 * Asks the context whether this process, by its pid and uid, holds the permission. The result is
 * true only for PERMISSION_GRANTED.
 */
package com.caltanix.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionUtil {
    /**
     * Whether the permission is granted. It requests nothing.
     */
    public static boolean checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
