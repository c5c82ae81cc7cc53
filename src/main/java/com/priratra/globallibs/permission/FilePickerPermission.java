/*
 * Checks for, requests and keeps a persisted storage access grant on the Android/data tree.
 * requestRootStoragePermission opens the folder picker, and the activity must pass its result to
 * onActivityResult, which persists the grant. hasRootStoragePermission then reads the persisted
 * grants.
 */
package com.priratra.globallibs.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import androidx.appcompat.app.AppCompatActivity;

/*
 * 微信/QQ文件夹在 Android/data 下，安卓11起只能通过存储访问框架授权访问
 */
public class FilePickerPermission {
    /**
     * The caller's activity result must carry this request code for onActivityResult to act on it.
     */
    private static final int RootStorageRequestCode = 21291;
    private static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String ROOT_DOC_ID = "primary:Android/data";

    /**
     * 安卓11起 Android/data 不能再直接读取
     */
    public static boolean needRootStoragePermission() {
        // Below Android 11 no grant is needed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean hasRootStoragePermission(AppCompatActivity activity) {
        return hasGrant(activity);
    }

    private static boolean hasGrant(Context context) {
        // Only a grant on exactly this tree counts; a grant on a parent or child folder has a
        // different uri and is not matched.
        Uri treeUri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT_DOC_ID);
        for (UriPermission perm : context.getContentResolver().getPersistedUriPermissions()) {
            if (perm.getUri().equals(treeUri) && perm.isReadPermission()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system folder picker at Android/data; the user grants it with "use this folder".
     */
    public static void requestRootStoragePermission(AppCompatActivity activity) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Asking for a persistable grant lets onActivityResult keep it after the app restarts.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                DocumentsContract.buildDocumentUri(AUTHORITY, ROOT_DOC_ID));
        activity.startActivityForResult(intent, RootStorageRequestCode);
    }

    /**
     * Keeps the picked folder's grant across restarts. True only for this class's request when
     * Android/data is now granted; cancelling or picking another folder returns false.
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != RootStorageRequestCode || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return false;
        }
        // Only the read and write bits of the result flags may be passed; the grant is kept
        // whatever folder was picked.
        activity.getContentResolver().takePersistableUriPermission(data.getData(),
                data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        return hasGrant(activity);
    }
}
