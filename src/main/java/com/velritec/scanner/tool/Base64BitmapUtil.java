/*
 * Converts between Android Bitmaps and Base64 text: bitmapToBase64 JPEG-encodes a bitmap at
 * quality 100 and Base64-encodes the bytes, and base64ToBitmap reverses that. OpenCVTool uses
 * bitmapToBase64 to hand processed images back to JavaScript.
 */
package com.velritec.scanner.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64BitmapUtil {

    public Base64BitmapUtil() {
    }

    //Bitmap转换成Base64字符串
    public static String bitmapToBase64(Bitmap bitmap) {
        // Stays null when bitmap is null, so callers get null rather than an empty string.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into long output.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    //Base64字符串转换成Bitmap
    public static Bitmap base64ToBitmap(String base64String) {

        byte[] bitmapByte = Base64.decode(base64String,Base64.DEFAULT);
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bitmapByte,0,bitmapByte.length);

    }
}
