/*
 * Gathers file metadata into FileInfo objects and provides small file helpers for an Android app:
 * temp and cache files, FileProvider uris, stream copies, base64 decoding, size formatting and
 * remote size checks. Every method that reaches the content resolver, the files or cache
 * directory, or a MediaPlayer data source reads AppInfo.appContext, so that context must be set
 * before any of them is called. The Uri overload of getFileInfo is the core path: it reads name,
 * size and time from the provider's query, probes audio or video length with MediaPlayer, and then
 * splits the name into base name and extension. The DocumentFile and String overloads reuse or
 * mirror that splitting.
 */
package com.priratra.globallibs.file;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.misc.HelperFunc;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.List;
import java.util.UUID;

public class FileUtil {

    /**
     * Delegates to the Uri overload and fills mtime from the DocumentFile only when the query gave
     * none; lastModified is in milliseconds, so dividing by 1000 brings it to the seconds used by
     * the DATE_MODIFIED column.
     */
    public static FileInfo getFileInfo(DocumentFile file) {
        FileInfo file_info = getFileInfo(file.getUri());
        if (file_info.mtime == 0) {
            file_info.mtime = file.lastModified() / 1000;
        }
        return file_info;
    }

    /**
     * A null uri returns an info with only fileUri set. For schemes other than content and file,
     * no name is found, so the name and extension both end up as "unknown".
     */
    public static FileInfo getFileInfo(Uri fileUri) {
        FileInfo file_info = new FileInfo();
        file_info.fileUri = fileUri;
        if (fileUri == null) {
            return file_info;
        }
        String file_name = null;
        String scheme = fileUri.getScheme();
        file_info.fileExt = null;
        file_info.mimeType = null;
        // For content uris the extension comes from the MIME type first; the name's own suffix is
        // used only when the MIME type maps to no extension.
        if (scheme.equals("content")) {
            ContentResolver content_resolver = AppInfo.appContext.getContentResolver();
            file_info.mimeType = content_resolver.getType(fileUri);

            MimeTypeMap mime = MimeTypeMap.getSingleton();

            file_info.fileExt = mime.getExtensionFromMimeType(file_info.mimeType);
            Cursor cursor = content_resolver.query(fileUri, null, null, null, null);

            int nameIndex;
            int sizeIndex;
            int timeIndex;

            // Only the first row of the query is read; a query with no rows leaves the fields unset.
            if (cursor != null && cursor.moveToFirst()) {
                nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                timeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
                if (nameIndex > -1) {
                    file_name = cursor.getString(nameIndex);
                    if (file_name == null) {
                        // Some providers leave DISPLAY_NAME null; DATA holds a path, which the
                        // slash stripping below reduces to its last segment.
                        nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        if (nameIndex > -1) {
                            file_name = cursor.getString(nameIndex);
                        }
                    }
                }
                if (sizeIndex > -1) {
                    file_info.fileSize = cursor.getLong(sizeIndex);
                }
                if (timeIndex > -1) {
                    file_info.mtime = cursor.getLong(timeIndex);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } else if (scheme.equals("file")) {
            final List<String> path = fileUri.getPathSegments();
            file_name = path.get(path.size() - 1);
        }

        // The duration depends only on mimeType, which stays null for file uris, so those always
        // get 0 here.
        file_info.duration = getAudioDuration(fileUri, file_info);

        if (file_name != null) {
            int sep = file_name.lastIndexOf('/');
            if (sep > 0) {
                file_name = file_name.substring(sep + 1);
            }
            // Only the last dot splits, so "photo.tar.gz" gives fileName "photo.tar" and, when the
            // MIME type gave no extension, fileExt "gz".
            int last_pos = file_name.lastIndexOf('.');
            // A dot at index 0 does not count as an extension separator, so ".nomedia" is kept
            // whole as the name.
            if (last_pos > 0) {
                file_info.fileName = file_name.substring(0, last_pos);
                if (file_info.fileExt == null) {
                    file_info.fileExt = file_name.substring(last_pos + 1);
                }
            } else {
                file_info.fileName = file_name;
            }
        } else {
            // Reached when the content query gave no row or no name, or the scheme is neither
            // content nor file.
            file_info.fileName = "unknown";
        }
        if (file_info.fileExt == null) {
            file_info.fileExt = "unknown";
        }

        return file_info;
    }

    /**
     * Splits a plain path at the last slash and the last dot, so "/a/b/c.txt" gives fileDir
     * "/a/b", fileName "c" and fileExt "txt"; with no slash fileDir stays unset. mtime here is in
     * milliseconds, unlike the seconds of the Uri overload, and a missing file gives 0 for both
     * mtime and size.
     */
    public static FileInfo getFileInfo(String file) {
        int i = file.lastIndexOf('/');
        String name = file.substring(i + 1);
        FileInfo file_info = new FileInfo();

        if (i > -1) {
            file_info.fileDir = file.substring(0, i);
        }

        int sep = name.lastIndexOf('.');
        if (sep > 0) {
            file_info.fileName = name.substring(0, sep);
            file_info.fileExt = name.substring(sep + 1, name.length());
        } else {
            file_info.fileName = name;
            file_info.fileExt = "unknown";
        }

        File ufile = new File(file);

        file_info.fileUri = Uri.fromFile(ufile);
        file_info.mtime = ufile.lastModified();

        file_info.fileSize = ufile.length();
        return file_info;
    }

    //获取音频文件时长
    private static int getAudioDuration(Uri uri, FileInfo finfo) {
        // Only audio/ or video/ types are probed; the result is MediaPlayer's length in
        // milliseconds, or 0 when skipped or when preparing throws IOException.
        if (finfo.mimeType == null) {
            return 0;
        }
        if (finfo.mimeType.indexOf("audio/") == -1 && finfo.mimeType.indexOf("video/") == -1) {
            return 0;
        }
        int duration = 0;

        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(AppInfo.appContext, uri);
            mp.prepare();
            duration = mp.getDuration();
        } catch (IOException e) {
            AppUtil.e(e);
        } finally {
            mp.release();
        }

        return duration;
    }

    /**
     * Same probe on a path or URL string, but an IOException leaves -1 rather than 0.
     */
    public static int getAudioDuration(String uri) {
        int duration = -1;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(uri);
            mp.prepare();
            duration = mp.getDuration();
        } catch (IOException e) {
            AppUtil.e(e);
        } finally {
            mp.release();
        }

        return duration;
    }

    // 重命名文件
    public static File rename(File file, String new_filename) {
        // The old extension is appended to the new name, so renaming "a.txt" to "b" yields "b.txt"
        // in the same directory.
        FileInfo fileInfo = getFileInfo(file.getAbsolutePath());
        // A file with no extension keeps none.
        String nfile_name = file.getName().equals(fileInfo.fileName) ? new_filename : new_filename + "." + fileInfo.fileExt;
        File dest = new File(fileInfo.fileDir, nfile_name);

        boolean success = file.renameTo(dest);
        AppUtil.d("fileDir : " + fileInfo.fileDir + ", newFilename=" + nfile_name);
        AppUtil.d("rename : " + success);

        // null means renameTo reported failure; the original file is then left where it was.
        if (success) {
            return dest;
        } else {
            return null;
        }
    }

    /**
     * A null or empty subdir yields the files directory itself; otherwise subdir is appended after
     * a slash without checking or creating it.
     */
    public static String getAppFilesPath(String subdir) {
        if (subdir == null || subdir.isEmpty()) {
            return AppInfo.appContext.getFilesDir().toString();
        } else {
            return AppInfo.appContext.getFilesDir().toString() + "/" + subdir;
        }
    }

    public static String getCachePath(String subdir) {
        // Unlike getAppFilesPath, subdir must not be null here, since isEmpty is called on it
        // directly.
        if (subdir.isEmpty()) {
            return AppInfo.appContext.getCacheDir().getAbsolutePath();
        } else {
            return AppInfo.appContext.getCacheDir().getAbsolutePath() + "/" + subdir;
        }
    }

    public static String getCachePath() {
        return getCachePath("");
    }

    /**
     * Maps a path to a content uri through the app's FileProvider authority; a path outside the
     * provider's configured roots makes FileProvider throw IllegalArgumentException, which turns
     * into a null return.
     */
    public static Uri path2Uri(Context context, String path) {
        String authority = AppUtil.getFileProviderAuthority();
        File file = new File(path);
        Uri fileUri = null;
        try {
            fileUri = FileProvider.getUriForFile(context, authority, file);
        } catch (IllegalArgumentException e) {
            AppUtil.e(e);
        }
        AppUtil.d(String.valueOf(fileUri));
        return fileUri;
    }

    /**
     * Writes the bytes to a randomly named file in the cache directory, replacing any content, and
     * shares it as a FileProvider uri; a write error is only logged, and the uri is still built.
     */
    public static Uri saveTmp(Activity context, byte[] ba, String extension) {
        String folderPath = getCachePath();
        String filePath = folderPath + "/" + HelperFunc.getRandName(0) + "." + extension;
        File desFile = new File(filePath);
        try (FileOutputStream out = new FileOutputStream(desFile, false)) {
            out.write(ba);
            out.flush();
        } catch (Exception ex) {
            AppUtil.e(ex);
        }
        return path2Uri(context, filePath);
    }

    public static File base64ToFile(String base64, String path) {
        // Malformed base64 throws IllegalArgumentException here, before any file is opened; the
        // decoded bytes are then copied in 1 KB chunks, and the File is returned even when writing
        // failed.
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        FileOutputStream fos = null;
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        byte[] buffer = new byte[1024];
        int len = 0;
        File file = new File(path);
        try {
            fos = new FileOutputStream(file);
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            AppUtil.e(e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                AppUtil.e(e);
            }
        }
        return file;
    }

    public static Uri file2uri(File file) {
        return FilePathUtil.file2Uri(file);
    }

    public static boolean isExist(String path) {
        return new File(path).exists();
    }

    public static InputStream getInputStream(Uri uri) throws FileNotFoundException {
        return AppInfo.appContext.getContentResolver().openInputStream(uri);
    }

    public static OutputStream getOutStream(Uri uri) throws FileNotFoundException {
        return AppInfo.appContext.getContentResolver().openOutputStream(uri);
    }

    /**
     * Creates an empty file named by a random UUID plus the given extension in the cache
     * directory; a false result from createNewFile is ignored, and null is returned only when an
     * exception is thrown.
     */
    public static File createTmpFile(String filetype) {
        try {
            String fileName = UUID.randomUUID() + "." + filetype;
            File tmpPath = AppInfo.appContext.getCacheDir();
            File createdFile = new File(tmpPath, fileName);
            createdFile.createNewFile();
            return createdFile;
        } catch (Exception e) {
            AppUtil.e(e);
            return null;
        }
    }

    /**
     * Returns the uri of a VIEW or SEND intent that carries a MIME type, taking the data uri first
     * and then the EXTRA_STREAM extra; any other action, or a missing type, gives null.
     */
    public static Uri checkOpenFromExternal(Intent intent) {
        if (intent == null) {
            return null;
        }

        // 检查外部intent
        final String action = intent.getAction();
        final String type = intent.getType();

        if (type == null) {
            return null;
        }

        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) {
            Uri uri = intent.getData();
            if (uri == null) {
                uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
            return uri;
        }

        return null;
    }

    // 格式化为 GB MB 等格式
    public static String getFileSize(long fileLength) {
        // Worked example: for 1536, log10(1536)/log10(1024) is about 1.06, truncated to 1, and
        // 1536/1024 formats as "1.5 KB". Non-positive input returns "0" with no unit.
        if (fileLength <= 0) {
            return "0";
        }
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(fileLength) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(fileLength / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    // 使用这个获取图片大小不会消耗流量 不会去下载图片
    public static long getFileSizeFromURL(String uri) {
        // A HEAD request fetches headers only. getContentLength gives -1 when no length is sent or
        // the length exceeds int range, and any IOException leaves 0.
        if (uri == null || uri.isEmpty()) {
            return 0;
        }
        long fileLength = 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows 7; WOW64) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.73 " +
                    "Safari/537.36 YNoteCef/5.8.0.1 (Windows)");
            fileLength = conn.getContentLength();
        } catch (IOException e) {
        }  finally {
            if (conn != null) conn.disconnect();
        }
        return fileLength;
    }


    /**
     * Streams the content uri into outputFile in 8 KB chunks, truncating any existing file. Both
     * streams close through try-with-resources, and false means an IOException occurred.
     */
    public static boolean copyUri2File(Context context, Uri uri, File outputFile) {
        try (InputStream inStream = context.getContentResolver().openInputStream(uri);
             OutputStream outStream = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            AppUtil.e(e);
            return false;
        }
        return true;
    }

//    实现文件拷贝功能
    public static boolean copyFile(File src, String dstPath) {
        // Null arguments return false before the file system is touched.
        if (src == null || dstPath == null) {
            return false;
        }
        File dst = new File(dstPath);
//    如果目标文件存在，则删除
        if (dst.exists()) {
            dst.delete();
        }
        try {
            //   创建新文件
            dst.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An existing destination has already been deleted and recreated, so a copy that fails
        // while opening or transferring returns false and can leave an empty file behind.
        try (FileChannel inChannel = new FileInputStream(src).getChannel();
             FileChannel outChannel = new FileOutputStream(dst).getChannel()) {
            // The whole source is copied by channel transfers from offset 0, each taking what
            // the one before left.
            long size = inChannel.size();
            long done = 0;
            long n;
            // The loop also stops when a transfer moves zero bytes, so a source that shrinks
            // during the copy cannot keep it looping.
            while (done < size && (n = inChannel.transferTo(done, size - done, outChannel)) > 0) {
                done += n;
            }
//        做一个文件通道内容的传输

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            return false;

        }
        return true;

    }


}
