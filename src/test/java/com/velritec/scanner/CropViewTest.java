/*
 * Drives the SmartCropView component through its React Native commands via ReactHost and reads
 * results from the Crop_Result events recorded on the mocked emitter. Each crop's JSON payload is
 * parsed for width, height and base64, and lastCrop takes the newest of all captured emits. The
 * tests cover EXIF orientation, explicit rotation, replacing the image from base64, and dragging
 * one corner onto another by touch.
 */
package com.velritec.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velritec.scanner.tool.Base64BitmapUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CropViewTest {
    private static final String VIEW = "SmartCropView";
    private final ReactHost host = new ReactHost();
    /**
     * JUnit builds a new instance per test, so each test gets its own view.
     */
    private final View view = host.view(VIEW);

    @Test
    public void cropsTheUprightDownsampledImageRotatedAndReplaced() throws Exception {
        String path = ReactHost.imageFile(2400, 1200);
        ExifInterface exif = new ExifInterface(path);
        // Marks the 2400x1200 file as rotated 90°, so upright it is 1200x2400, and the expected
        // crop of 600x1200 is half of each side.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        host.command(VIEW, view, "set_image_to_crop", path);
        assertCrop(600, 1200);

        // A further 90° turn swaps the sides, giving 1200x600.
        host.command(VIEW, view, "set_image_rotation", 90);
        assertCrop(1200, 600);

        // A 30x20 bitmap replaces the image, and its crop comes back 30x20, so the earlier
        // rotation no longer applies.
        host.command(VIEW, view, "image_ps", Base64BitmapUtil.bitmapToBase64(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
        assertCrop(30, 20);
    }

    @Test
    public void invalidPointsCropNothingUntilFullCrop() throws Exception {
        host.command(VIEW, view, "set_image_to_crop", ReactHost.imageFile(100, 100));
        // An exact 400x400 layout gives the crop view a real size, so the touch coordinates below
        // fall on the image.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        // drags the left-top point (view 20,20: 20px padding) onto the right-bottom one (380,380)
        View crop = view.findViewById(R.id.smart_iv_crop);
        // All three events share one timestamp; only their actions and coordinates matter here.
        long now = SystemClock.uptimeMillis();
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 380, 380, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 380, 380, 0));
        host.command(VIEW, view, "image_crop");
        // With both points on top of each other the region is invalid, so image_crop emits no
        // Crop_Result at all.
        verify(host.events, never()).emit(eq("Crop_Result"), any());

        // Full crop resets the points to the image corners, which yields the whole 100x100.
        host.command(VIEW, view, "set_image_full_crop");
        assertCrop(100, 100);
    }

    /** Crops and checks the size in the Crop_Result that JS gets. */
    private void assertCrop(int width, int height) throws Exception {
        host.command(VIEW, view, "image_crop");
        JSONObject result = lastCrop();
        assertEquals(width, result.getInt("width"));
        assertEquals(height, result.getInt("height"));
        assertFalse(result.getString("base64").isEmpty());
    }

    private JSONObject lastCrop() throws Exception {
        ArgumentCaptor<Object> json = ArgumentCaptor.forClass(Object.class);
        // atLeastOnce captures every emit so far, and earlier ones stay recorded, so the newest is
        // the last in the list.
        verify(host.events, atLeastOnce()).emit(eq("Crop_Result"), json.capture());
        List<Object> all = json.getAllValues();
        // The payload is a JSON string, not a map.
        return new JSONObject((String) all.get(all.size() - 1));
    }
}
