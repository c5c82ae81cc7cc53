/*
 * Plain holder for one file's name, extension, size, MIME type, Uri, folder, modification time and
 * audio duration, with helpers that rebuild the full file name.
 */
package com.priratra.globallibs.file;

import android.net.Uri;

public class FileInfo {
    public String fileName;
    public String fileExt;
    public long fileSize;
    public String mimeType;
    public Uri fileUri;
    public String fileDir;
    public long mtime = 0;

    public long duration;    //音频时长

    /**
     * Joins the name, an optional suffix and the extension: "a", "_1" and "jpg" give "a_1.jpg",
     * and a null suffix gives "a.jpg".
     */
    public String getFullName(String suffix) {
        if (suffix == null) {
            return fileName + "." + fileExt;
        }
        return fileName + suffix + "." + fileExt;
    }

    public String getFullName() {
        return getFullName(null);
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "fileName='" + fileName + '\'' +
                ", fileExt='" + fileExt + '\'' +
                ", fileSize=" + fileSize +
                ", mimeType='" + mimeType + '\'' +
                ", duration=" + duration +
                '}';
    }
}
