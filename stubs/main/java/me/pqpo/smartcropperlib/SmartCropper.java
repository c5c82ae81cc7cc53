// Stand-in for SmartCropper (me.pqpo.smartcropperlib): the library is not served by any reachable registry.
package me.pqpo.smartcropperlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Border detection for CropImageView. The original runs a HED model and OpenCV; this stand-in has
 * no model and proposes the whole image.
 */
public class SmartCropper {

    public static void buildImageDetector(Context context) {
        // The stand-in detector has no model to load.
    }

    /**
     * Crop points in bitmap pixels, in the order left-top, right-top, right-bottom, left-bottom.
     */
    public static Point[] scan(Bitmap srcBmp) {
        int right = srcBmp.getWidth();
        int bottom = srcBmp.getHeight();
        return new Point[]{new Point(0, 0), new Point(right, 0), new Point(right, bottom), new Point(0, bottom)};
    }
}
