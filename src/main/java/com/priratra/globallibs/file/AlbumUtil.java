/*
 * Lists the newest JPEG and PNG images in shared storage as content Uris, and loads a thumbnail
 * for one such Uri. getImgList yields Uris that end in a numeric row id, which is the form
 * getImgThumb needs below Android Q. Both read through AppInfo.appContext, so it must be set
 * before either call.
 */
package com.priratra.globallibs.file;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.permission.PermissionTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlbumUtil {

    /**
     * getImgList checks this permission set first; if PermissionTool.check fails, it returns an
     * empty list and makes no query.
     */
    final static String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    public AlbumUtil() {
    }

    @SuppressLint("InlinedApi")
    public static List<Uri> getImgList(int psize) {
        List<Uri> list = new ArrayList<>();
        if (!PermissionTool.check(permissions)) {
            return list;
        }

        Cursor cursor;
        // 指定查询的URI
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // 指定ContentResolver
        ContentResolver contentResolver = AppInfo.appContext.getContentResolver();
        // 指定要查询的条件
        String whereClause = MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?";
        // 查询的参数
        String[] whereArgs = new String[]{"image/jpeg", "image/png"};
        // 根据最后修改时间来降序排序
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        // 查询
        cursor = contentResolver.query(uri, null, whereClause, whereArgs, sortOrder);

        // 循环取出图片的Uri
        for (int i = 0; cursor.moveToNext() && i < psize; i++) {
            // The row's _ID is appended to the images collection Uri. The loop calls moveToNext
            // before it tests i < psize, so a psize of 0 or less gives an empty list.
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            long id = cursor.getLong(idColumn);
            Uri contentUri = ContentUris.withAppendedId(uri, id);
            list.add(contentUri);
        }
        cursor.close();
        return list;
    }

    @SuppressLint("InlinedApi")
    public static Bitmap getImgThumb(Uri imgUri, Size size) {
        Bitmap bitmap = null;
        // From Android Q the resolver scales the image to the requested size, and an IOException
        // is logged and null returned. Below Q the size is not used: the platform's micro
        // thumbnail is looked up by the id that ContentUris.parseId reads from the Uri's last
        // segment, so that segment must be numeric.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                bitmap = AppInfo.appContext.getContentResolver().loadThumbnail(imgUri, size, null);
            } catch (IOException e) {
                AppUtil.e(e);
            }
        } else {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(AppInfo.appContext.getContentResolver(), ContentUris.parseId(imgUri), MediaStore.Images.Thumbnails.MICRO_KIND, null);
        }
        return bitmap;
    }
}
