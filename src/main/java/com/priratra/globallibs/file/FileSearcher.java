/*
 * Finds files in shared storage in two ways and asks the media scanner to index folders. One way
 * queries the MediaStore Files collection with a LIKE filter on the path's extension. The other
 * lists folders under the external storage root through DocumentTreeUtils and keeps files that
 * FileMIME.isExt accepts. Both build FileInfo through FileUtil.getFileInfo and put the newest
 * modified first. scanFiles calls its listener once every path has been reported, so a caller can
 * rescan and then query.
 */
package com.priratra.globallibs.file;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.constant.FileMIME;
import com.priratra.globallibs.listener.IExecListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FileSearcher {
    /**
     * These folders sit under the external storage root, and scanFilesByExt uses them for
     * extensions it does not treat as images. The audio and image helpers below follow the same
     * pattern.
     */
    static String[] getDocsDir() {
        String root_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new String[] {
                root_path + "/documents",
                root_path + "/download",
        };
    }

    static String[] getAudioDir() {
        String root_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new String[] {
                root_path + "/sounds",
                root_path + "/download",
        };
    }

    static String[] getImageDir() {
        String root_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new String[] {
                root_path + "/dcim",
                root_path + "/pictures",
        };
    }

    /// 按文件后缀名选择相应的目录，让媒体库只扫描这些目录
    public static void scanFilesByExt(String[] exts, IExecListener listener) {
        // Uses the image folders when FileMIME.isImageByExt accepts the extensions, and the
        // document folders otherwise.
        String[] root_dir;
        if (FileMIME.isImageByExt(exts)) {
            root_dir = getImageDir();
        } else {
            root_dir = getDocsDir();
        }
        scanFiles(root_dir, listener);
    }

    /**
     * The path is relative to the external storage root and begins with "/", so
     * getDocumentFiles(String) can append it directly.
     */
    public static final String[] WX_DIR = {
            "/Android/data/com.tencent.mm/MicroMsg/Download/",
    };

    public static final String[] QQ_DIR = {
          "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/",
    };

    public static void scanRoot(IExecListener listener) {
        String root_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        scanFiles(root_path, listener);
    }

    // 通知媒体库更新文件夹
    public static void scanFiles(String path, IExecListener listener) {
        scanFiles(new String[]{path}, listener);
    }

    public static void scanFiles(String[] paths, IExecListener listener) {
        for (int i=0; i<paths.length; i++) {
            AppUtil.d("scan path = " + paths[i]);
        }

        // The callback captures the counter, so it must be an effectively final holder; the
        // AtomicInteger lets it be updated on each call. The listener gets null when the count
        // reaches paths.length.
        final AtomicInteger num = new AtomicInteger();
        MediaScannerConnection.scanFile(AppInfo.appContext, paths, null, (path, uri) -> {
            num.getAndIncrement();
            AppUtil.d("scaned  = " + path + ", num = " + num);
            if (num.get() == paths.length) {
                listener.onSuccess(null);
            }
        });
    }

    /**
     * Only the row id is read here; FileUtil.getFileInfo fills in every other detail from the
     * rebuilt Uri.
     */
    static final String[] PROJECTION = new String[] { MediaStore.Files.FileColumns._ID };

    final static String SORT_STR = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";

    public static List<FileInfo> getDocumentFiles(String[] ext_arr) {
        ContentResolver contentResolver = AppInfo.application.getContentResolver();
        Uri filedir = MediaStore.Files.getContentUri("external");

        // No selection arguments are passed, so createQueryExt writes the extensions into the SQL
        // text itself.
        String searchStr = createQueryExt(ext_arr);

        AppUtil.d("filedir = " + filedir);
        AppUtil.d("searchStr = " + searchStr);

        Cursor cursor = contentResolver.query(filedir, PROJECTION, searchStr, null, SORT_STR);
        // A null cursor returns null rather than an empty list, so callers must handle both. Rows
        // whose FileInfo has no MIME type are skipped.
        if (cursor == null) {
            return null;
        }

        List<FileInfo> file_list = new ArrayList<>();
        while (cursor.moveToNext()) {
            int id_idx = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
            long id = cursor.getLong(id_idx);
            Uri uri = ContentUris.withAppendedId(filedir, id);
            FileInfo item = FileUtil.getFileInfo(uri);
            if (item.mimeType == null) {
                continue;
            }
            file_list.add(item);
        }
        cursor.close();
        return file_list;
    }

    public static List<FileInfo> getDocumentFiles(String[] ext_arr, String dir) {
        return getDocumentFiles(ext_arr, new String[]{dir});
    }

    public static List<FileInfo> getDocumentFiles(String[] ext_arr, String[] dirs) {
        List<FileInfo> list = new ArrayList<>();
        for (int i=0; i<dirs.length; i++) {
            DocumentFile[] files = getDocumentFiles(dirs[i]);
            for (int j=0; j<files.length; j++) {
                FileInfo item = FileUtil.getFileInfo(files[j]);
                if (FileMIME.isExt(item.fileExt, ext_arr)) {
                    list.add(item);
                }
            }
        }

        // 按修改时间排序
        try {
            // List.sort is available from API 24, so on older releases the list keeps the folder
            // and listing order. Any exception from sorting is logged and the unsorted list is
            // returned. Comparing t1 to t0 puts the largest mtime first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                list.sort((t0, t1) -> Long.compare(t1.mtime, t0.mtime));
            }
        } catch (Exception e) {
            AppUtil.e(e);
        }

        return list;
    }

    // "/Android/data/com.tencent.mm/MicroMsg/Download/"
    public static DocumentFile[] getDocumentFiles(String requestDir) {
        String root_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // requestDir is appended as it stands, so it must begin with "/", as the entries in WX_DIR
        // and QQ_DIR do.
        String requestPath = root_path + requestDir;
        return DocumentTreeUtils.getDoucmentTree(AppInfo.appContext, requestPath).listFiles();
    }

    static String createQueryMIME(String[] mime_arr) {
        String whereClause = "";
        for (int i =0; i<mime_arr.length; i++) {
            whereClause += MediaStore.Files.FileColumns.MIME_TYPE;
            whereClause += " =";
            // Single quotes in each value are doubled so the value stays one SQL string literal.
            // For {"a","b"} the result is "mime_type ='a'  OR mime_type ='b' ".
            whereClause += "'" + String.valueOf(mime_arr[i]).replace("'", "''") + "'";
            whereClause += " ";
            if (i < mime_arr.length -1) {
                whereClause += " OR ";
            }
        }
        return whereClause;
    }

    static String createQueryExt(String[] ext_arr) {
        String whereClause = "";
        for (int i =0; i<ext_arr.length; i++) {
            whereClause += MediaStore.Files.FileColumns.DATA;
            whereClause += " LIKE ";
            // Each extension becomes a suffix match on the stored path. For {"pdf","doc"} the
            // result is "_data LIKE '%.pdf'  OR _data LIKE '%.doc' ", and SQLite's LIKE ignores
            // case for ASCII letters.
            whereClause += "'%." + String.valueOf(ext_arr[i]).replace("'", "''") + "'";
            whereClause += " ";
            if (i < ext_arr.length -1) {
                whereClause += " OR ";
            }
        }
        return whereClause;
    }

    static final String[] AUDIO_PROJECTION = new String[] { MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DURATION,
                                            MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.DATA };
}
