package com.priratra.globallibs.doceditor;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.priratra.globallibs.file.FileUtil;
import com.priratra.globallibs.file.ImageOption;
import com.priratra.globallibs.file.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    /**
     * Multiple picks come in ClipData, a single pick through getData.
     */
    public static List<Uri> collectUrisFromData(Intent data) {
        List<Uri> list = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                list.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            list.add(data.getData());
        }
        return list;
    }

    /**
     * Images are resized and re-encoded by option (new cache file uris); other files are passed
     * as they are. The array goes to the WebView file chooser callback.
     */
    public static Uri[] getProcessList(List<Uri> list, ImageOption option, AppCompatActivity activity) {
        Uri[] rets = new Uri[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Uri uri = list.get(i);
            if (ImageUtil.isImageType(uri, activity)) {
                uri = ImageUtil.resizeImage(uri, FileUtil.getFileInfo(uri), option);
            }
            rets[i] = uri;
        }
        return rets;
    }
}
