// Stand-in for OpenCV's org.opencv.android.Utils, whose methods are Android-native; test class path only.
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.Mat;

public class Utils {

    /** Copies an 8-bit RGBA Mat into an ARGB_8888 Bitmap of the same size. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = mat.cols(), h = mat.rows();
        byte[] rgba = new byte[w * h * 4];
        mat.get(0, 0, rgba);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.argb(rgba[4 * i + 3] & 0xff, rgba[4 * i] & 0xff, rgba[4 * i + 1] & 0xff, rgba[4 * i + 2] & 0xff);
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
