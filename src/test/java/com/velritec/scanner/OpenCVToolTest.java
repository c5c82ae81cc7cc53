/*
 * Runs each OpenCVTool filter on one 16x16 image, white with a black square in the middle. It
 * decodes the base64 each callback returns and checks the red channel of a centre pixel and a
 * corner pixel. A missing input file must throw instead of calling back.
 */
package com.velritec.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.react.bridge.Callback;
import com.velritec.scanner.tool.Base64BitmapUtil;
import com.velritec.scanner.tool.OpenCVTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvException;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
public class OpenCVToolTest {
    private final String path;

    public OpenCVToolTest() throws Exception {
        // At 16x16 the black square spans pixels 4 to 11, so (8,8) falls inside it and (1,1) is
        // white.
        path = ReactHost.imageFile(16, 16);
    }

    @Test
    public void eachFilterCallsBackWithTheFilteredImage() {
        OpenCVTool tool = new ReactHost().module("OpenCVTool");
        // the black square and the white part of each result, give or take JPEG's error
        check(0, 255, tool::gray);
        check(0, 255, tool::blackWhite);
        // shadow leaves the white part near 200 instead of 255.
        check(0, 200, tool::shadow);
        check(0, 255, tool::sharpen);
        check(0, 255, tool::colorful);
        // bright lifts the black square to near 50.
        check(50, 255, tool::bright);
        check(0, 255, tool::removeShadow);
    }

    @Test
    public void aMissingFileThrowsWithoutCallingBack() {
        OpenCVTool tool = new ReactHost().module("OpenCVTool");
        // A missing file makes OpenCV throw CvException, and the callback must not run.
        assertThrows(CvException.class, () -> tool.gray(path + ".missing", a -> {
            throw new AssertionError("called back");
        }));
    }

    private void check(int square, int white, BiConsumer<String, Callback> filter) {
        String[] base64 = new String[1];
        // base64[0] is read right after accept returns, so the filter has to call back before
        // returning.
        filter.accept(path, a -> base64[0] = (String) a[0]);
        Bitmap bitmap = Base64BitmapUtil.base64ToBitmap(base64[0]);
        // The tolerance of 8 absorbs JPEG error.
        assertEquals(square, Color.red(bitmap.getPixel(8, 8)), 8);
        assertEquals(white, Color.red(bitmap.getPixel(1, 1)), 8);
    }
}
