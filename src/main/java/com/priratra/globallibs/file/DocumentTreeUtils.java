package com.priratra.globallibs.file;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

/**
 * Reaches folders that file access cannot (e.g. Android/data on Android 11+) through a persisted
 * storage access framework grant.
 */
public class DocumentTreeUtils {
    static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    /**
     * path is an absolute path on the primary external storage. The folder is opened inside the
     * persisted tree grant that contains it; without such a grant the returned folder lists nothing.
     */
    public static DocumentFile getDoucmentTree(Context context, String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // "/storage/emulated/0/Android/data/x/" -> "primary:Android/data/x"
        String docId = "primary:" + path.substring(root.length()).replaceAll("^/+|/+$", "");
        Uri treeUri = DocumentsContract.buildTreeDocumentUri(EXTERNAL_STORAGE_AUTHORITY, docId);
        for (UriPermission perm : context.getContentResolver().getPersistedUriPermissions()) {
            Uri uri = perm.getUri();
            if (!DocumentsContract.isTreeUri(uri) || !EXTERNAL_STORAGE_AUTHORITY.equals(uri.getAuthority())) {
                continue;
            }
            String treeId = DocumentsContract.getTreeDocumentId(uri);
            if (docId.equals(treeId) || docId.startsWith(treeId + "/")) {
                treeUri = uri;
                break;
            }
        }
        return DocumentFile.fromTreeUri(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, docId));
    }
}
