// Stand-in for SmartCropper's CropImageView (me.pqpo.smartcropperlib): the library is not served by any reachable registry.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import me.pqpo.smartcropperlib.SmartCropper;

/**
 * Shows a bitmap with four draggable crop points and cuts out the quadrilateral they enclose.
 */
public class CropImageView extends ImageView {
    private static final float TOUCH_RADIUS_DP = 24;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;
    // left-top, right-top, right-bottom, left-bottom, in bitmap pixels
    private Point[] mCropPoints;
    private int mDragIndex = -1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.CYAN);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageToCrop(Bitmap bmp) {
        mBitmap = bmp;
        mCropPoints = SmartCropper.scan(bmp);
        setImageBitmap(bmp);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setFullImgCrop() {
        int right = mBitmap.getWidth();
        int bottom = mBitmap.getHeight();
        mCropPoints = new Point[]{new Point(0, 0), new Point(right, 0), new Point(right, bottom), new Point(0, bottom)};
        invalidate();
    }

    /**
     * True when the four points form a convex quadrilateral: every turn along the outline goes the
     * same way.
     */
    public boolean canRightCrop() {
        if (mCropPoints == null) {
            return false;
        }
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            Point a = mCropPoints[i], b = mCropPoints[(i + 1) % 4], c = mCropPoints[(i + 2) % 4];
            long cross = (long) (b.x - a.x) * (c.y - b.y) - (long) (b.y - a.y) * (c.x - b.x);
            int s = Long.signum(cross);
            if (s == 0 || (sign != 0 && s != sign)) {
                return false;
            }
            sign = s;
        }
        return true;
    }

    /**
     * Maps the quadrilateral onto an upright rectangle as wide and tall as its longer opposite
     * sides.
     */
    public Bitmap crop() {
        Point[] p = mCropPoints;
        int width = (int) Math.max(distance(p[0], p[1]), distance(p[3], p[2]));
        int height = (int) Math.max(distance(p[0], p[3]), distance(p[1], p[2]));
        float[] src = {p[0].x, p[0].y, p[1].x, p[1].y, p[2].x, p[2].y, p[3].x, p[3].y};
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(mBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    /**
     * Bitmap pixels to view coordinates, following the ImageView's scale type and padding.
     */
    private Matrix bitmapToView() {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.preScale((float) getDrawable().getIntrinsicWidth() / mBitmap.getWidth(),
                (float) getDrawable().getIntrinsicHeight() / mBitmap.getHeight());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    private float[] viewPoints() {
        float[] pts = new float[8];
        for (int i = 0; i < 4; i++) {
            pts[2 * i] = mCropPoints[i].x;
            pts[2 * i + 1] = mCropPoints[i].y;
        }
        bitmapToView().mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCropPoints == null) {
            return;
        }
        float[] pts = viewPoints();
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        for (int i = 1; i < 4; i++) {
            path.lineTo(pts[2 * i], pts[2 * i + 1]);
        }
        path.close();
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(pts[2 * i], pts[2 * i + 1], 3 * mPaint.getStrokeWidth(), mPaint);
        }
    }

    /**
     * Dragging near a point moves it, kept inside the bitmap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCropPoints == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] pts = viewPoints();
                float radius = TOUCH_RADIUS_DP * getResources().getDisplayMetrics().density;
                mDragIndex = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(event.getX() - pts[2 * i], event.getY() - pts[2 * i + 1]) <= radius) {
                        mDragIndex = i;
                    }
                }
                return mDragIndex >= 0;
            case MotionEvent.ACTION_MOVE:
                if (mDragIndex >= 0) {
                    Matrix inverse = new Matrix();
                    bitmapToView().invert(inverse);
                    float[] pt = {event.getX(), event.getY()};
                    inverse.mapPoints(pt);
                    int x = Math.max(0, Math.min(mBitmap.getWidth(), Math.round(pt[0])));
                    int y = Math.max(0, Math.min(mBitmap.getHeight(), Math.round(pt[1])));
                    mCropPoints[mDragIndex].set(x, y);
                    invalidate();
                }
                return true;
            default:
                mDragIndex = -1;
                return true;
        }
    }
}
