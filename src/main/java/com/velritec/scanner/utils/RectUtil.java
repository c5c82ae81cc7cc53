/*
 * Geometry helpers that change Android rectangles in place. They can grow a RectF about its
 * center, move a RectF's center around a pivot point by an angle, or extend a rectangle downward
 * to leave room for a second one below it. Every method changes its first argument and returns
 * nothing.
 */
package com.velritec.scanner.utils;

import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtil {

    /**
     * 扩大矩形尺寸
     * @param rect 矩形
     * @param scale 倍率
     */
    public static void scaleRect(RectF rect, float scale) {
        // 原有尺寸
        float w = rect.width();
        float h = rect.height();
        // 需要增加的尺寸
        float add_x = (scale * w - w) / 2;
        float add_y = (scale * h - h) / 2;
        // 增加四周
        rect.left -= add_x;
        rect.top -= add_y;
        rect.right += add_x;
        rect.bottom += add_y;
    }

    /**
     *
     * Rect绕指定点旋转（仅平移矩形中心，尺寸不变）
     *
     * @param rect 矩形
     * @param center_x：中心点x
     * @param center_y：中心点y
     * @param roatetAngle：顺时针旋转角度
     *
     */
    public static void rotateRect(RectF rect, float center_x, float center_y, float roatetAngle){
        //矩形中心
        float mRectCenterX = rect.centerX();
        float mRectCenterY = rect.centerY();

        double radian = Math.toRadians(roatetAngle);
        float cos = (float) Math.cos(radian);
        float sin = (float) Math.sin(radian);

        float x1 = mRectCenterX - center_x;
        float y1 = mRectCenterY - center_y;

        // 矩形中心旋转后的位置坐标
        float x2 = center_x + (x1 * cos - y1 * sin);
        float y2 = center_y + (x1 * sin + y1 * cos);
        float dx = x2 - mRectCenterX;
        float dy = y2 - mRectCenterY;

        // Only this translation is applied, so width and height are kept and the rect stays
        // axis-aligned.
        rect.offset(dx, dy);

    }



    /**
     * 两个RectF垂直拼接
     * @param srcRect 被拼接的（拼接到）
     * @param addRect 要拼接的
     * @param padding 两个矩形之间的间距
     */
    public static void rectAddV(final RectF srcRect, final RectF addRect, int padding){
        if (srcRect==null || addRect==null) return;
        float left = srcRect.left, top = srcRect.top, right = srcRect.right, bottom = srcRect.bottom;

        // Width can only grow. When addRect is at least as wide, right becomes left + addRect's
        // width. A narrower addRect leaves the width unchanged. Left and top never move.
        if (srcRect.width()<=addRect.width())
            right = left+addRect.width();
        srcRect.set(left, top, right, bottom + (padding + addRect.height()));
    }

    /**
     * 两个Rect垂直拼接
     * @param srcRect 被拼接的（拼接到）
     * @param addRect 要拼接的
     * @param padding 两个矩形之间的间距
     */
    public static void rectAddV(final Rect srcRect, final Rect addRect, int padding){
        if (srcRect==null || addRect==null) return;
        int left = srcRect.left, top = srcRect.top, right = srcRect.right, bottom = srcRect.bottom;

        if (srcRect.width()<=addRect.width())
            right = left+addRect.width();
        // Unlike the RectF version, the appended height is at least 60. For example, an addRect of
        // height 20 with padding 10 lowers bottom by 70.
        srcRect.set(left, top, right, bottom + padding +
                Math.max(addRect.height(), 60)  // 拼接高度至少取60
        );
    }
}
