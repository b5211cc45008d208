/*
 * Answers whether a permission is granted, choosing the check from the device API level and the
 * app's targetSdkVersion.
 */
package com.bratarel.whdoctor.utilall;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;

/**
 * 权限判断
 */
public class PermissionUtil {

    /**
     * 是否已获得权限。悬浮窗权限在 6.0 以上要由用户在设置中打开。
     */
    public static boolean selfPermissionGranted(Context ctx, String permission) throws PackageManager.NameNotFoundException {
        // Looks up the app's own package; a NameNotFoundException goes to the caller.
        int targetSdkVersion = ctx.getPackageManager()
                .getPackageInfo(ctx.getPackageName(), 0).applicationInfo.targetSdkVersion;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                return Settings.canDrawOverlays(ctx);
            }
            // Runtime permission checks apply only when both the device and targetSdkVersion are
            // 6.0 or higher. Every other case uses PermissionChecker, which also reflects app-ops
            // restrictions for older targets.
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                return ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }
        }
        return PermissionChecker.checkSelfPermission(ctx, permission) == PermissionChecker.PERMISSION_GRANTED;
    }
}
