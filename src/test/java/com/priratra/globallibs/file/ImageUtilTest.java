/*
 * Writes JPEGs of set sizes and EXIF orientations into the cache folder, then checks that
 * ImageUtil resizes, decodes and rotates them and that BmpMerge stacks bitmaps. size() reads only
 * the bounds of each result.
 */
package com.priratra.globallibs.file;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.util.List;

/** Image sizing and rotation: ImageUtil and BmpMerge. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {
    private final TestHost host = Robolectric.buildActivity(TestHost.class).setup().get();

    private Uri photo(String name, int width, int height, int orientation) throws Exception {
        // The Uri comes from path2Uri, so the JPEG is written and read back through that Uri.
        Uri uri = FileUtil.path2Uri(host, new File(host.getCacheDir(), name).getPath());
        TestHost.jpeg(uri, width, height, orientation);
        return uri;
    }

    private static String size(Uri uri) {
        BitmapFactory.Options bounds = ImageUtil.getBmpOptions(uri);
        return bounds.outWidth + "x" + bounds.outHeight;
    }

    @Test
    public void resizeKeepsTheAspectRatioAndAppliesTheExifRotation() throws Exception {
        Uri turned = photo("turned.jpg", 2000, 1000, ExifInterface.ORIENTATION_ROTATE_90);
        ImageOption option = new ImageOption();
        option.maxWidth = 800;
        option.quality = 90;
        // Capping 2000 wide to 800 is a factor of 0.4, giving 800x400; the 90-degree EXIF turn
        // then makes it 400x800.
        assertEquals("400x800", size(ImageUtil.resizeImage(turned, FileUtil.getFileInfo(turned), option)));

        Uri small = photo("small.jpg", 600, 300, ExifInterface.ORIENTATION_NORMAL);
        // 600 wide is already under the cap, so the size is kept.
        assertEquals("600x300", size(ImageUtil.resizeImage(small, FileUtil.getFileInfo(small), option)));
        option.maxWidth = 0;
        option.quality = 100;
        // With no width cap and quality 100, the original Uri itself is returned.
        assertEquals(small, ImageUtil.resizeImage(small, FileUtil.getFileInfo(small), option));

        // Makes Robolectric reject the text file as image data, so decoding fails and resizeImage
        // hands back the input Uri.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = TestHost.file(host.getCacheDir(), "broken.jpg", "not a picture", 0);
        Uri broken = FileUtil.path2Uri(host, text.getPath());
        assertEquals(broken, ImageUtil.resizeImage(broken, FileUtil.getFileInfo(broken), new ImageOption()));
    }

    @Test
    public void getBitmapAppliesTheExifRotationAndRotateTurnsBack() throws Exception {
        Bitmap upright = ImageUtil.getBitmap(photo("upright.jpg", 800, 400, ExifInterface.ORIENTATION_ROTATE_270));
        // ROTATE_270 on 800x400 swaps the sides to 400x800, and turning by 90 degrees swaps them
        // back.
        assertEquals("400x800", upright.getWidth() + "x" + upright.getHeight());
        Bitmap back = ImageUtil.rotate(upright, 90);
        assertEquals("800x400", back.getWidth() + "x" + back.getHeight());
    }

    @Test
    public void mergeBitmapsStacksAtTheWidestWidth() {
        Bitmap narrow = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        Bitmap wide = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Bitmap merged = BmpMerge.mergeBitmaps(List.of(narrow, wide));
        // The 100x50 bitmap is scaled to the widest width, 200x100, and stacked with the 200x200
        // one, giving 200x300.
        assertEquals("200x300", merged.getWidth() + "x" + merged.getHeight());
    }
}
