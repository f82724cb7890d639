/*
 * Helpers for Android runtime permissions. One reports whether the device runs API level 23 or
 * later, where permissions are granted at run time. The other filters a set of permission names
 * down to those the context does not hold.
 */
package com.minobex.mydigitalpen.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {


    public static boolean isVersionCodeM() {
        Log.i("imooc", Build.VERSION.SDK_INT+"______23");
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static List<String> getDeniedList(Context context, String... permissions) {
        List<String> list = new ArrayList<>();
        // An empty argument list returns an empty list; otherwise order follows the arguments, and
        // duplicates stay duplicated.
        if (permissions.length == 0) {
            return list;
        }
        for (String permission : permissions) {
            int grantResult = ContextCompat.checkSelfPermission(context, permission);
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                list.add(permission);
            }
        }
        return list;
    }

}
