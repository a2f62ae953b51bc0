/*
 * Checks whether the app may write external storage and, on API 23 and later, asks for read and
 * write storage access when it may not.
 */
package demo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {

    private static String[] PERMISSIONS_CAMERA_AND_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    public static boolean isGrantExternalRW(Activity activity, int requestCode) {
        // Before API 23, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        //校验是否已具有模块权限
        int writePermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.checkSelfPermission(Manifest.permission.CAMERA);
        // Only the write permission decides whether to prompt.
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            /**
             * 通过该方法请求权限,此方法为异步请求,请求结果通过onRequestPermissionsResult() 通知系统
             * 申请读取、写入储存卡权限
             */
            activity.requestPermissions(PERMISSIONS_CAMERA_AND_STORAGE, requestCode);
            // False means a request is now pending, and the result arrives later with this
            // requestCode.
            return false;
        }

        return true;
    }
}
