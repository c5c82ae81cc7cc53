package com.priratra.globallibs.file;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;


import com.priratra.globallibs.base.BaseActivity;
import com.priratra.globallibs.ui.dialog.FilePickerDialog;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * An app screen on BaseActivity: it also hands activity results to the file picker dialog and to a
 * FileSelector of its own. Also the file tests' small helpers.
 */
public class TestHost extends BaseActivity {
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    public final FileSelector selector = new FileSelector();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FilePickerDialog.onActivityResult(this, requestCode, resultCode, data);
        selector.onResult(requestCode, resultCode, data);
    }

    public void grant(String... permissions) {
        shadowOf(getApplication()).grantPermissions(permissions);
    }

    /** Plays the user answering the last permission request, as the activity gets it. */
    public PermissionsRequest answerPermissions(int result) {
        PermissionsRequest ask = shadowOf(this).getLastRequestedPermission();
        if (result == PackageManager.PERMISSION_GRANTED) {
            grant(ask.requestedPermissions);
        }
        int[] results = new int[ask.requestedPermissions.length];
        Arrays.fill(results, result);
        onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, results);
        return ask;
    }

    /** A file with the text in it, in dir (made if missing), last modified at mtime ms. */
    public static File file(File dir, String name, String text, long mtime) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.writeString(file.toPath(), text);
        file.setLastModified(mtime);
        return file;
    }

    /** A MediaStore row for the file, as the media scanner would add it. */
    public Uri mediaRow(Uri collection, File file, String mime, long modifiedSeconds) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, modifiedSeconds);
        return getContentResolver().insert(collection, row);
    }

    /** A width x height JPEG with the EXIF orientation, written where the uri points. */
    public static void jpeg(Uri uri, int width, int height, int orientation) throws IOException {
        File tmp = File.createTempFile("shot", ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", tmp);
        ExifInterface exif = new ExifInterface(tmp.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        try (OutputStream out = FileUtil.getOutStream(uri)) {
            out.write(Files.readAllBytes(tmp.toPath()));
        }
    }

    /** The next activity this one started for a result, past the permission requests. */
    public IntentForResult started() {
        IntentForResult next = shadowOf(this).getNextStartedActivityForResult();
        while (next != null && PERMISSIONS.equals(next.intent.getAction())) {
            next = shadowOf(this).getNextStartedActivityForResult();
        }
        return next;
    }

    public static List<String> names(List<FileInfo> files) {
        List<String> names = new ArrayList<>();
        for (FileInfo info : files) {
            names.add(info.getFullName());
        }
        return names;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
