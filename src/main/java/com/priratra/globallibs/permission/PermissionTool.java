/*
 * Requests Android storage and other runtime permissions, and reports the outcome through one
 * RequestListener callback. Fast paths answer at once when the platform predates runtime
 * permissions or everything is already held. Otherwise the listener is parked in the static
 * pListener field and a system dialog or settings page is opened. The hosting activity must
 * forward its onRequestPermissionsResult and onActivityResult calls to the matching static methods
 * here; those methods deliver the result and clear pListener. A later request replaces any
 * listener still pending, so only one request can be awaited at a time.
 */
package com.priratra.globallibs.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.listener.IDialogListener;
import com.priratra.globallibs.ui.dialog.ScopeStorageDialog;

/*
* 文件读写权限申请
* */
public class PermissionTool {
    /**
     * Callback that gets true when the permissions are held or granted, and false when they are
     * refused or the explanation dialog is cancelled.
     */
    public static interface RequestListener {
        /**
         * 申请结果
         */
        public void onResult(boolean hasPermission);
    }

    public static final String[] StoragePermission = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Used by both requestStorage and request, and matched again in onRequestPermissionsResult.
     */
    public static final int StorageRequestCode = 21290;

    public static void requestStorage(AppCompatActivity activity, RequestListener listener) {
        // Below Android 6.0 permissions are granted at install time, so the callback fires at once
        // with true and no dialog is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onResult(true);
            return;
        }

        // 权限检测
        if (check(StoragePermission)) {
            listener.onResult(true);
            return;
        }

        // Kept so that onRequestPermissionsResult can answer after the system dialog closes.
        pListener = listener;

        activity.requestPermissions(
                StoragePermission,
                StorageRequestCode);

    }

    /**
     * 通用权限申请
     */
    public static void request(AppCompatActivity activity, String[] permissions, RequestListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onResult(true);
            return;
        }

        // 权限检测
        if (check(permissions)) {
            listener.onResult(true);
            return;
        }

        pListener = listener;

        activity.requestPermissions(
                permissions,
                StorageRequestCode);

    }

    /**
     * 取是否有该权限
     */
    public static boolean check(String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Returns false at the first permission not granted; an empty array passes the loop and
        // yields true.
        for (int i = 0; i < permissions.length; i++) {
            if (AppInfo.appContext.checkSelfPermission(permissions[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The pending listener shared by every request method; the result handlers clear it after one
     * delivery, and a new request overwrites it.
     */
    private static RequestListener pListener;

    /**
     * On Android 11 and later only all-files access counts; on 6.0 to 10 both read and write
     * storage must be granted; earlier versions always return true.
     */
    public static boolean hasManageStorage(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                // 已经申请了
                return true;
            }
            // 需要申请
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 需要申请
                return false;
            }
        }
        return true;
    }

    /**
     * 获取所有文件访问权限 适用于 安卓11以上
     */
    public static void requestManageStorage(AppCompatActivity activity, RequestListener listener) {
        // Set before branching so that the settings-page result or the permission-dialog result
        // can reach the listener later.
        pListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                // 已经申请了
                listener.onResult(true);
            } else {
                // An explanation dialog comes first: OK opens the settings page, and Cancel
                // reports false and drops the pending listener.
                ScopeStorageDialog.show(activity, new IDialogListener() {
                    @Override
                    public void onCancel() {
                        ScopeStorageDialog.hide();
                        listener.onResult(false);
                        pListener = null;
                    }

                    @Override
                    public void onOK() {
                        ScopeStorageDialog.hide();
                        __requestManageStorage(activity);
                    }
                });
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On 6.0 to 10 the answer arrives through onRequestPermissionsResult under
            // REQ_ManageStorage_PERMISSION.
            if (ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 需要申请
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQ_ManageStorage_PERMISSION);
            } else
                listener.onResult(true);
        } else {
            listener.onResult(true);
        }
    }

    /**
     * Shared by the runtime request on 6.0 to 10 and the settings-page launch on 11 and later, so
     * both result handlers accept it.
     */
    private static final int REQ_ManageStorage_PERMISSION = 21289;

    /**
     * 跳转到所有文件访问权限设置页
     */
    static public void __requestManageStorage(AppCompatActivity activity) {
        // Tries the app-specific all-files page with a package URI first; if starting it throws,
        // it falls back to the general all-files settings page without data.
        try {
            Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(Uri.parse(String.format("package:%s", AppInfo.pkgName)));
            activity.startActivityForResult(intent, REQ_ManageStorage_PERMISSION);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            activity.startActivityForResult(intent, REQ_ManageStorage_PERMISSION);
        }
    }

    public static void onRequestPermissionsResult(
            Activity activity,
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        if (pListener == null) {
            return;
        }
        // Re-checks which permissions are actually held instead of reading grantResults; an empty
        // permissions array counts as a refusal.
        if (requestCode == StorageRequestCode || requestCode == REQ_ManageStorage_PERMISSION) {
            if (permissions.length > 0 && check(permissions)) {
                pListener.onResult(true);
            } else {
                pListener.onResult(false);
            }
            pListener = null;
        }
    }

    public static void onActivityResult_ManageStorage(Activity activity, int requestCode, int resultCode, Intent data) {
        if (pListener == null) {
            return;
        }
        if (requestCode == REQ_ManageStorage_PERMISSION) {
            // Only Android 11 and later is judged here, by querying the all-files state after
            // returning from settings; on older versions the listener stays pending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    // 已经申请了
                    pListener.onResult(true);
                } else {
                    pListener.onResult(false);
                }
                pListener = null;
            }
        }
    }
}
