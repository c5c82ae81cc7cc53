/*
 * Queries the shared Files collection for items whose MIME type is one of the given values, newest
 * modified first. It also tests an extension against the Word, Excel and PowerPoint lists in
 * FileMIME. getDocList reads through AppInfo.appContext, and it returns an empty list without
 * querying unless PermissionTool.check passes for READ_EXTERNAL_STORAGE.
 */
package com.priratra.globallibs.file;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.constant.FileMIME;
import com.priratra.globallibs.permission.PermissionTool;

import java.util.ArrayList;
import java.util.List;

public class DocsUtil {
    final static String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
    public DocsUtil() {
    }

    @SuppressLint("InlinedApi")
    public static List<Uri> getDocList(int psize, String ext_where, String[] mimelist) {
        List<Uri> list = new ArrayList<>();
        if (!PermissionTool.check(permissions)) {
            return list;
        }
        Cursor cursor;
        // 指定查询的URI
        Uri uri = MediaStore.Files.getContentUri("external");
        // 指定ContentResolver
        ContentResolver contentResolver = AppInfo.appContext.getContentResolver();
        // 指定要查询的条件
        String whereClause = "";
        // Builds one placeholder per MIME type, and the placeholders are bound in order to
        // mimelist. For two types the clause is "mime_type= ? or mime_type= ?".
        for (int i =0; i<mimelist.length; i++) {
            whereClause += "mime_type= ?";
            if (i < mimelist.length -1) {
                whereClause += " or ";
            }
        }
        String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE,MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.TITLE};
        // 根据最后修改时间来降序排序
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        // 查询
        cursor = contentResolver.query(uri, projection, whereClause, mimelist, sortOrder);

        // 循环取出文件的Uri
        int i =0;
        // Stops after psize rows or at the end of the cursor. Each Uri is the Files collection Uri
        // with the row's _ID appended.
        while (cursor.moveToNext() && i < psize) {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            long id = cursor.getLong(idColumn);
            Uri contentUri = ContentUris.withAppendedId(uri, id);
            list.add(contentUri);
            i++;
        }
        cursor.close();
        return list;
    }
    /**
     * Matching uses String.equals, so it is case-sensitive, and a null ext throws a
     * NullPointerException once the list has any entry. isExcel and isPPT work the same way.
     */
    public static boolean isWord(String ext) {
        for (int i=0; i<FileMIME.WORD_EXT.length; i++) {
            if (ext.equals(FileMIME.WORD_EXT[i])) {
                return true;
            }
        }
        return false;
    }
    public static boolean isExcel(String ext) {
        for (int i=0; i<FileMIME.XLSX_EXT.length; i++) {
            if (ext.equals(FileMIME.XLSX_EXT[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPPT(String ext) {
        for (int i=0; i<FileMIME.PPTX_EXT.length; i++) {
            if (ext.equals(FileMIME.PPTX_EXT[i])) {
                return true;
            }
        }
        return false;
    }
}
