/*
 * Starts a camera capture, a gallery pick or a system document picker from an AppCompatActivity
 * and reports the chosen files to a FilePickListener as FileInfo lists. Each open method first
 * requests permissions through PermissionTool. If permission is refused, the listener gets null;
 * otherwise the listener is stored and an activity starts with one of three request codes. The
 * host must pass onActivityResult on to onResult, which turns the returned Uris into FileInfo and
 * resizes camera and gallery images through ImageUtil.resizeImage. The listener and cameraImageUri
 * belong to the instance, so a later open call replaces the pending listener.
 */
package com.priratra.globallibs.file;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.permission.PermissionTool;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 集合多种方式，选取相关文件
 */
public class FileSelector {
    /**
     * These request codes go to startActivityForResult, and onResult ignores any other code. They
     * must therefore not clash with codes the host activity uses itself.
     */
    private static final int OPEN_FILE   = 1002;
    private static final int OPEN_ALBUM  = 1007;
    private static final int OPEN_CAMERA = 1005;

    private FilePickListener listener;

    /**
     * The camera and gallery methods request these permissions; the document picker methods use
     * PermissionTool.requestStorage instead.
     */
    final String[] permissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Creates an empty file in the app's external pictures folder. Its name is "JPEG_", a
     * yyyyMMdd_HHmmss timestamp, "_", digits added by File.createTempFile, then "." and ext.
     */
    private File createImageFile(AppCompatActivity activity, String ext) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                "." + ext,         /* suffix */
                storageDir      /* directory */
        );
    }
    /**
     * The camera is told to write its photo here, and getFiles reads this field instead of the
     * result Intent for camera results.
     */
    Uri cameraImageUri;

    /**
     * On denial the listener gets null at once and is not stored. If creating the file fails, the
     * camera still starts, but without EXTRA_OUTPUT, and its result reports null.
     */
    public void openCamera(AppCompatActivity activity, String ext, FilePickListener listener) {
        PermissionTool.request(activity, permissions, allow -> {
            if (!allow) {
                listener.onOpenFile(null);
                return;
            }
            this.listener = listener;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraImageUri = null;

            try {
                File photoFile = createImageFile(activity, ext);
                // A content Uri lets the camera app write into this app's private folder. The
                // authority must match a FileProvider declared for this app.
                cameraImageUri = FileProvider.getUriForFile(activity, AppUtil.getFileProviderAuthority(), photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            } catch (Exception e) {
                AppUtil.e(e);
            }

            activity.startActivityForResult(intent, OPEN_CAMERA);
        });
    }

    // 调用前置摄像头
    public void openFrontCamera(AppCompatActivity activity, String ext, FilePickListener listener) {
        // Follows the same flow as openCamera. The three extra keys below are informal front-lens
        // hints that a camera app may follow or ignore.
        PermissionTool.request(activity, permissions, allow -> {
            if (!allow) {
                listener.onOpenFile(null);
                return;
            }

            this.listener = listener;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraImageUri = null;

            try {
                File photoFile = createImageFile(activity, ext);
                cameraImageUri = FileProvider.getUriForFile(activity, AppUtil.getFileProviderAuthority(), photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            } catch (Exception e) {
                AppUtil.e(e);
            }

            activity.startActivityForResult(intent, OPEN_CAMERA);
        });
    }

    public void openAlbum(AppCompatActivity activity, String type, FilePickListener listener) {
        PermissionTool.request(activity, permissions, allow -> {
            if (!allow) {
                listener.onOpenFile(null);
                return;
            }

            this.listener = listener;
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, type);
            activity.startActivityForResult(intent, OPEN_ALBUM);
        });
    }

    public void openMultipleFiles(AppCompatActivity activity, String[] types, FilePickListener listener) {
        PermissionTool.requestStorage(activity, allow -> {
            if (!allow) {
                listener.onOpenFile(null);
                return;
            }
            this.listener = listener;
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
            activity.startActivityForResult(intent, OPEN_FILE);
        });
    }

    public void openFile(AppCompatActivity activity, String[] types, FilePickListener listener) {
        PermissionTool.requestStorage(activity, allow -> {
            if (!allow) {
                listener.onOpenFile(null);
                return;
            }
            this.listener = listener;
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
            activity.startActivityForResult(intent, OPEN_FILE);
        });
    }

    public void openFile(AppCompatActivity activity, String type, FilePickListener listener) {
        PermissionTool.requestStorage(activity, allow -> {
            if (!allow) {
                listener.onOpenFile(null);
                return;
            }
            this.listener = listener;
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            intent.setType(type);
            String[] types = type.split("\\|");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
            }
            activity.startActivityForResult(intent, OPEN_FILE);
        });
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        // 如果不是选择文件返回的值,就终止接下来的操作
        if (requestCode != OPEN_FILE && requestCode != OPEN_ALBUM && requestCode != OPEN_CAMERA) {
            return;
        }
        // The listener is set only after permission is granted, so null means no open call on this
        // instance got that far.
        if (listener == null) {
            return;
        }
        if (resultCode != AppCompatActivity.RESULT_OK) {
            listener.onOpenFile(null);
            return;
        }

        // A null list means there was no data, no Uri or no camera Uri, and it is reported as
        // null, like a cancel.
        List<FileInfo> list = getFiles(data, requestCode);
        if (list == null) {
            listener.onOpenFile(null);
            return;
        }

        // Each gallery or camera image is replaced by the Uri that ImageUtil.resizeImage returns,
        // and its FileInfo is read again from that Uri. Document picks are passed on unchanged.
        if (requestCode == OPEN_ALBUM || requestCode == OPEN_CAMERA) {
            List<FileInfo> resize_list = new ArrayList<>(list.size());
            for (int i=0; i<list.size(); i++) {
                FileInfo src = list.get(i);
                Uri uri = ImageUtil.resizeImage(src.fileUri, src);

                FileInfo file = FileUtil.getFileInfo(uri);
                resize_list.add(file);
            }
            list = resize_list;
        }

        listener.onOpenFile(list);
    }


    private List<FileInfo> getFiles(Intent data, int requestCode) {
        List<FileInfo> file_list = new ArrayList<>();
        // The camera writes its photo to cameraImageUri, so the result Intent is not read for this
        // code.
        if (requestCode == OPEN_CAMERA) {
            if (cameraImageUri == null) {
                return null;
            }
            FileInfo image = FileUtil.getFileInfo(cameraImageUri);
            file_list.add(image);
            return file_list;
        }
        if (data == null) {
            return null;
        }
        // ClipData is checked first because a multiple selection arrives there; otherwise the
        // single Uri is taken from getData.
        if (data.getClipData() != null) {
            ClipData data_list = data.getClipData();
            for (int i=0; i<data_list.getItemCount(); i++) {
                ClipData.Item item = data_list.getItemAt(i);
                Uri uri = item.getUri();
                FileInfo file = FileUtil.getFileInfo(uri);
                file_list.add(file);
            }
            return file_list;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        // 获取文件信息
        FileInfo file = FileUtil.getFileInfo(uri);
        file_list.add(file);
        return file_list;
    }



}
