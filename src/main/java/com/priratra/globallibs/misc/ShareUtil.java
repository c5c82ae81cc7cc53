/*
 * Opens Android share choosers for plain text, for a local file, or for a file first downloaded
 * from a URL into the cache. Every entry point calls Loading.hide, which needs the Activity cast
 * to BaseActivity, so callers must pass a BaseActivity or get a ClassCastException.
 */
package com.priratra.globallibs.misc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.base.BaseActivity;
import com.priratra.globallibs.file.FileInfo;
import com.priratra.globallibs.file.FileUtil;
import com.priratra.globallibs.listener.IGetDataListener;
import com.priratra.globallibs.ui.dialog.Loading;

import java.io.File;

public class ShareUtil {
    // 分享纯文本
    public static void shareText(Activity context, String content) {
        Loading.hide((BaseActivity) context);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);//设置意图的行为为发送
        intent.putExtra(Intent.EXTRA_TEXT, content);//设置要分享的文本
        intent.setType("text/plain");//设置分享内容的类型
        context.startActivity(Intent.createChooser(intent, null));//创建分享的Dialog并启动分享
    }

    // 分享文件uri
    public static void shareFile(Activity context, String fpath) {
        File file = new File(fpath);
        // FileUtil turns the path into a Uri before the Uri overload builds the intent.
        Uri uri = FileUtil.file2uri(file);
        shareFile(context, uri);
        Loading.hide((BaseActivity) context);
    }

    public static void shareFile(Activity context, Uri uri) {
        Loading.hide((BaseActivity) context);
        // The MIME type taken from FileUtil's info for the Uri becomes the intent type.
        FileInfo fileInfo = FileUtil.getFileInfo(uri);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND); //设置分享行为
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(fileInfo.mimeType); //设置分享内容的类型
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //临时权限
        context.startActivity(Intent.createChooser(intent, null)); //创建分享的Dialog并启动分享
    }

    public static void shareURL(final Activity context, String url) {

        // A null name and extension keep the name taken from the URL.
        shareURL(context, url, null, null);
    }

    public static void shareURL(final Activity context, String url, String filename, String extname) {

        // The listener runs on OkHttp's callback thread, and a failed download is only logged with
        // AppUtil.d.
        HelperFunc.downloadFile(url, filename, extname, new IGetDataListener<String>() {
            @Override
            public void onSuccess(String absPath) {
                // 将本地路径转换为Uri
                Uri ucontent = FileUtil.path2Uri(context, absPath);
                ShareUtil.shareFile(context, ucontent);
            }

            @Override
            public void onFailure(Object reasonObj) {
                AppUtil.d(reasonObj.toString());
            }
        });
    }
}
