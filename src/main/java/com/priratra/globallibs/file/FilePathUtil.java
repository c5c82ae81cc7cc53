package com.priratra.globallibs.file;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.AppUtil;

import java.io.File;

public class FilePathUtil {
    /**
     * The file must lie under a path the app's FileProvider declares, or this throws
     * IllegalArgumentException.
     */
    public static Uri file2Uri(File file) {
        return FileProvider.getUriForFile(AppInfo.appContext, AppUtil.getFileProviderAuthority(), file);
    }
}
