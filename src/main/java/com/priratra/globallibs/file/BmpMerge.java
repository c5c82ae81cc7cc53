/*
 * Stacks bitmaps vertically into one ARGB_8888 image. Each bitmap is scaled to the width of the
 * widest input with its aspect ratio kept, and the canvas height is the sum of the scaled heights.
 * For widths 100 and 200 with heights 50 and 100, the width is 200, the scales are 2 and 1, and
 * the result is 200 by 200.
 */
package com.priratra.globallibs.file;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.List;

public class BmpMerge {

    /// 合并图片，按最大宽度等比缩放后纵向拼接
    public static Bitmap mergeBitmaps(List<Bitmap> bmplist) {
        int total_height = 0;
        // An empty list gives a width and height of 0, and Bitmap.createBitmap rejects that with
        // an IllegalArgumentException.
        int suitable_width = getSuitableWidth(bmplist);

        total_height = getTotalHeight(bmplist, suitable_width);

        // 创建合并后的Bitmap，使用ARGB_8888格式
        Bitmap mergedBitmap = Bitmap.createBitmap(suitable_width, total_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mergedBitmap);
        int currentY = 0;
        for (int i =0; i<bmplist.size(); i++) {
            Bitmap bitmap = bmplist.get(i);

            float scale = (float)suitable_width / bitmap.getWidth();
            float height = bitmap.getHeight() * scale;

            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, currentY, suitable_width, (int) (currentY+height)), null);
            // The compound assignment narrows each new sum back to int, so the fractional part is
            // dropped at every step.
            currentY += height;
        }

        return mergedBitmap;
    }

    public static int getTotalHeight(List<Bitmap> bmplist, int suitable_width) {
        float total_height = 0;
        for (int i=0; i<bmplist.size(); i++) {
            Bitmap bmp = bmplist.get(i);
            float scale = (float)suitable_width / bmp.getWidth();
            total_height += scale * bmp.getHeight();
        }
        return (int)total_height;
    }

    public static int getSuitableWidth(List<Bitmap> bmplist) {
        int suitable_width = 0;
        for (int i = 0; i<bmplist.size(); i++) {
            Bitmap item = bmplist.get(i);
            if (suitable_width < item.getWidth()) {
                suitable_width = item.getWidth();
            }
        }
        return suitable_width;
    }
}
