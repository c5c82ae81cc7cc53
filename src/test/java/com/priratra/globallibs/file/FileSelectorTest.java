/*
 * Drives the host activity's file pickers end to end under Robolectric. Each test starts a picker
 * and either plays the permission answer or grants the permission first. It checks the intent the
 * activity launched, then feeds a result back through the activity so the selector's callback
 * records what it got in picks. started() skips permission-request activities to reach the real
 * picker. Camera and album images are checked for size after the selector has produced its own
 * copy.
 */
package com.priratra.globallibs.file;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.host.MediaProvider;

/** BaseActivity's pickers: the system document picker, camera and album, as FileInfo. */
@RunWith(RobolectricTestRunner.class)
public class FileSelectorTest {
    /**
     * JUnit builds a new test object for each test, so every test gets a freshly created, started
     * and resumed activity and an empty picks list.
     */
    private final TestHost host = Robolectric.buildActivity(TestHost.class).setup().get();
    /**
     * One entry per callback call; a null entry marks a denied permission or a cancelled pick.
     */
    private final List<List<FileInfo>> picks = new ArrayList<>();

    private Uri doc(String name, String text) throws Exception {
        // Writes the text into the app's files folder and turns the path into a Uri, so the
        // selector reads it as it would a picked document.
        return FileUtil.path2Uri(host, TestHost.file(host.getFilesDir(), name, text, 0).getPath());
    }

    @Test
    public void openFileAsksForStorageThenGivesThePickedDocument() throws Exception {
        // The single string lists the types with a bar between them; the check below expects it
        // split into a two-item EXTRA_MIME_TYPES array.
        host.openFile("application/pdf|text/plain", picks::add);
        host.answerPermissions(PERMISSION_GRANTED);
        IntentForResult pick = host.started();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertArrayEquals(new String[]{"application/pdf", "text/plain"}, pick.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        // The result goes to the activity, whose onActivityResult hands it on to the selector. The
        // expected size 8 is the byte count of the eight-character text written by doc.
        shadowOf(host).receiveResult(pick.intent, RESULT_OK, new Intent().setData(doc("report.pdf", "%PDF-1.4")));
        FileInfo info = picks.get(0).get(0);
        assertEquals("report.pdf application/pdf 8", info.getFullName() + " " + info.mimeType + " " + info.fileSize);
    }

    @Test
    public void deniedStorageGivesNull() {
        host.openFile(new String[]{"application/pdf"}, picks::add);
        host.answerPermissions(PERMISSION_DENIED);
        // Denial must reach the callback exactly once with null, and no picker may open, so
        // started() finds nothing.
        assertEquals(Arrays.asList((List<FileInfo>) null), picks);
        assertNull(host.started());
    }

    @Test
    public void openFileWithSeveralTypesGivesNullOnCancel() {
        host.grant(WRITE_EXTERNAL_STORAGE);
        host.openFile(new String[]{"application/pdf", "text/csv"}, picks::add);
        IntentForResult pick = host.started();
        assertArrayEquals(new String[]{"application/pdf", "text/csv"}, pick.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        // A cancelled pick with no data intent still calls back, with null.
        shadowOf(host).receiveResult(pick.intent, RESULT_CANCELED, null);
        assertEquals(Arrays.asList((List<FileInfo>) null), picks);
    }

    @Test
    public void openMultipleFilesGivesEveryPickedDocument() throws Exception {
        host.grant(WRITE_EXTERNAL_STORAGE);
        // Calls the selector directly with the host as its activity; the result still arrives
        // through TestHost.onActivityResult.
        host.selector.openMultipleFiles(host, new String[]{"text/plain"}, picks::add);
        IntentForResult pick = host.started();
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // Several picks come back as ClipData items rather than as the intent's data, and the
        // expected names keep the clip's order.
        ClipData clip = ClipData.newRawUri("", doc("first.txt", "1"));
        clip.addItem(new ClipData.Item(doc("second.txt", "22")));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(host).receiveResult(pick.intent, RESULT_OK, data);
        assertEquals(List.of("first.txt", "second.txt"), TestHost.names(picks.get(0)));
    }

    @Test
    public void openCameraGivesThePhotoResized() throws Exception {
        host.openCamera("jpg", picks::add);
        host.answerPermissions(PERMISSION_GRANTED);
        IntentForResult shot = host.started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture writes to the EXTRA_OUTPUT Uri, so the test puts a 2000x1000 JPEG there and
        // returns a null data intent.
        TestHost.jpeg(output, 2000, 1000, 1);

        shadowOf(host).receiveResult(shot.intent, RESULT_OK, null);
        FileInfo photo = picks.get(0).get(0);
        BitmapFactory.Options size = ImageUtil.getBmpOptions(photo.fileUri);
        // The callback gets a new Uri rather than the capture one. The 2000x1000 image comes back
        // as 1000x500: each side is halved, so the 2:1 ratio holds.
        assertNotEquals(output, photo.fileUri);
        assertEquals("jpg image/jpeg 1000x500", photo.fileExt + " " + photo.mimeType + " " + size.outWidth + "x" + size.outHeight);
    }

    @Test
    public void openFrontCameraAsksForTheFrontLens() {
        host.grant(CAMERA, WRITE_EXTERNAL_STORAGE);
        host.openFrontCamera("jpg", picks::add);
        Intent shot = host.started().intent;
        // Both front-lens extras must be on the capture intent, and the facing extra is expected
        // to be 1.
        assertEquals(1, shot.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
        assertTrue(shot.getBooleanExtra("android.intent.extra.USE_FRONT_CAMERA", false));
    }

    @Test
    public void openAlbumGivesThePickedImageResized() throws Exception {
        // Installs the media stub so the album Uri below resolves to a MediaStore row.
        MediaProvider.install();
        host.grant(CAMERA, WRITE_EXTERNAL_STORAGE);
        File png = new File(host.getCacheDir(), "holiday.png");
        ImageIO.write(new BufferedImage(1500, 1500, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri image = host.mediaRow(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, png, "image/png", 0);

        host.openAlbum("image/*", picks::add);
        IntentForResult pick = host.started();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        shadowOf(host).receiveResult(pick.intent, RESULT_OK, new Intent().setData(image));
        FileInfo picked = picks.get(0).get(0);
        BitmapFactory.Options size = ImageUtil.getBmpOptions(picked.fileUri);
        // A 1500x1500 PNG is expected back at 1000x1000, with its png extension kept.
        assertEquals("png 1000x1000", picked.fileExt + " " + size.outWidth + "x" + size.outHeight);
    }
}
