/*
 * Captures a hand-drawn signature: touch events build a smoothed Path, each finished stroke is
 * painted into a backing bitmap, and onDraw shows that bitmap, the stroke in progress and a border
 * over a white background. The bitmap and its Canvas are shared by onSizeChanged, touchUp,
 * setImage and clearSignature; mCanvas can be null after setImage until touchUp wraps the bitmap
 * again. totalD sums the movement of every accepted touch step, and isValid compares it with 150
 * to decide whether enough has been drawn; the border is red while a required signature is not yet
 * valid.
 */
package com.zenvevel.greenway.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignatureView extends View {
    protected static final String TAG = "SignatureView";

    private static final int STROKE_WIDTH = 4;
    /**
     * Minimum movement in pixels, on either axis, before touchMove extends the path or counts the
     * step.
     */
    private static final int TOUCH_TOLERANCE = 4;

    private Canvas mCanvas;
    private Path mPath;
    private Paint mPaint;

    private float curX, curY;

    /**
     * Running sum of |dx| + |dy| over accepted moves; clearSignature resets it to 0 and setImage
     * sets it to 3000.
     */
    private float totalD;
    private boolean required;

    private Paint bgPaint = new Paint(0);
    private Bitmap mBitmap;

    public SignatureView(Context context) {
        super(context);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFocusable(true);

        mPath = new Path();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);

        // getImage returns the drawing cache, which holds the view as rendered by onDraw, white
        // background and border included.
        setDrawingCacheEnabled(true);

        totalD = 0;
        required = true;
    }

    public void setSigColor(int color) {
        mPaint.setColor(color);
    }

    public void setSigColor(int a, int r, int g, int b) {
        mPaint.setARGB(a, r, g, b);
    }

    public boolean clearSignature() {
        totalD = 0;
        postInvalidate();
        // The down/up pair runs first so that, when setImage left mCanvas null, touchUp wraps the
        // current bitmap in a new Canvas and the white fill below erases that image. If the view
        // is disabled, onTouchEvent ignores the pair and false can be returned.
        if (mBitmap != null) {
            createFakeMotionEvents();
        }
        if (mCanvas != null) {
            mCanvas.drawColor(Color.WHITE);
            mPath.reset();
            return true;
        }
        // False means no Canvas existed yet, as before the first size change or after setImage on
        // a disabled view, so nothing was painted over.
        return false;
    }

    public Bitmap getImage() {
        return getDrawingCache();
    }

    public void setImage(Bitmap image) {
        mBitmap = image;
        // Dropped so that touchUp wraps the new image: strokes and clearing then reach it.
        mCanvas = null;
        // 3000 is well over the 150 that isValid needs, so a loaded image counts as a valid
        // signature.
        totalD = 3000;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int width = 0;
        int height = 0;
        if (mBitmap != null) {
            width = mBitmap.getWidth();
        }
        if (mBitmap != null) {
            height = mBitmap.getHeight();
        }

        // The bitmap only grows: each side becomes the larger of the old and new size. Example: a
        // 300x200 bitmap and a new 250x400 size give a 300x400 bitmap with the old pixels copied
        // at the origin.
        if (width >= w && height >= h) {
            // Do nothing. The existing bitmap already covers the new size
        } else {
            // The new size is bigger than the existing bitmap in at least one dimension
            if (width < w) {
                width = w; // If the previous width was smaller than the new one, make the width larger
            }
            if (height < h) {
                height = h; // If the previous height was smaller than the new one, make the height larger
            }

            Bitmap newImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas newCanvas = new Canvas();
            newCanvas.setBitmap(newImage);

            if (mBitmap != null) {
                newCanvas.drawBitmap(mBitmap, 0, 0, null);
            }

            mBitmap = newImage;
            mCanvas = newCanvas;
        }
    }

    private void createFakeMotionEvents() {
        // Both events sit at (1, 1) with no movement, so touchMove never runs and totalD stays 0.
        MotionEvent action_down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent action_up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 1, 1, 0);
        onTouchEvent(action_down);
        onTouchEvent(action_up);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        // Finished strokes come from the bitmap; the stroke still being drawn is in mPath, which
        // touchUp resets after painting it into the bitmap.
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        canvas.drawPath(mPath, mPaint);

        Paint rect = new Paint();
        if (required && !isValid()) {
            rect.setColor(Color.RED);
        } else {
            rect.setColor(Color.BLACK);
        }

        rect.setStrokeWidth(4.5f);
        rect.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), rect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view still consumes events but adds nothing to the drawing.
        if (!isEnabled()) {
            return true;
        }

        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(eventX, eventY);
                // Keeps scrolling parents from taking the gesture mid-stroke; this is released
                // again on ACTION_UP, or on ACTION_CANCEL, which commits the stroke so far.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(eventX, eventY);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchUp();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        invalidate();
        return true;
    }

    private void touchDown(float eventX, float eventY) {
        mPath.reset();
        mPath.moveTo(eventX, eventY);
        curX = eventX;
        curY = eventY;
    }

    private void touchMove(float eventX, float eventY) {
        float dx = Math.abs(eventX - curX);
        float dy = Math.abs(eventY - curY);

        // Smaller moves are dropped without updating curX/curY, so slow drags add up until one
        // axis is 4 pixels from the last accepted point.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // The previous point is the control point and the midpoint to the new point is the
            // end, which smooths the line. Example: from (10,10) to (20,14), dx 10 passes the
            // tolerance, a curve ends at (15,12) and totalD grows by 14.
            mPath.quadTo(curX, curY, (eventX + curX) / 2, (eventY + curY) / 2);
            curX = eventX;
            curY = eventY;
            totalD = totalD + dx + dy;
        }
    }

    private void touchUp() {
        // Extends the curve to the last accepted point, since each quadTo ended only at a
        // midpoint.
        mPath.lineTo(curX, curY);

        // Happens after setImage dropped the canvas; the new one draws straight onto the image
        // that was set.
        if (mCanvas == null) {
            mCanvas = new Canvas();
            mCanvas.setBitmap(mBitmap);
        }
        mCanvas.drawPath(mPath, mPaint);

        mPath.reset();
    }

    public boolean isValid() {
        // Example: 38 horizontal steps of 4 pixels give 152 and pass; 37 give 148 and do not.
        return totalD > 150;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
