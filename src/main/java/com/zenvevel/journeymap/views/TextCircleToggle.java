/*
 * A text view that toggles a drawn oval outline around itself on each click. A layout listener
 * refits an inset oval path and a vertical gradient to the view's size. onDraw strokes that path
 * with a dash effect that shows only the fraction mProgress of its length. Clicking while
 * uncircled starts an ObjectAnimator that drives setPercentage from 0 to 1 over 270 ms, tracing
 * the oval; clicking while circled cancels it and hides the stroke. setPath and scalePathBy
 * remeasure the length that the dash math depends on.
 */
package com.zenvevel.journeymap.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

public class TextCircleToggle extends AppCompatTextView implements View.OnClickListener {
    private static final String TAG = "TextCircleToggle";
    /**
     * Toggle state, flipped on every click.
     */
    boolean circled;
    /**
     * Fraction of the path drawn, from 0 to 1.
     */
    float mProgress = 0;
    /**
     * Length of the current path's first contour, which sizes the dash intervals.
     */
    float mPathLength = 0;
    int mStrokeColor;
    float mStrokeWidth;

    Paint mPaint;
    Path mPath;
    ObjectAnimator anim;
    public TextCircleToggle(Context context) {
        super(context);
        init(null);
    }

    public TextCircleToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XML attributes are not passed to init, so the green, width-10 defaults apply here too.
        init(null);
    }

    public TextCircleToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(null);
    }
    private void init(TypedArray array) {
        setOnClickListener(this);
        if (array == null) {
            mStrokeColor = Color.GREEN;
            mStrokeWidth = 10;
        }
        // Makes sure onDraw is called so the oval is painted.
        setWillNotDraw(false);

        mPaint = new Paint();
        mPaint.setColor(mStrokeColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAntiAlias(true);
        // The initial gradient spans 0 to 175 px vertically until the first layout replaces it.
        LinearGradient shader = new LinearGradient(0, 0, 0, 175, mStrokeColor, 0x44007C00, Shader.TileMode.CLAMP);
        mPaint.setShader(shader);

        setPath(new Path());

        // Fit an oval path and the gradient to the view whenever its size changes
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right-left;
                int height = bottom-top;
                Log.d(TAG, "addOnLayoutChangeListener width = "+width+" height = "+height);
                // For example, a 200 by 100 view gives an oval in the rect 3,3 to 194,94.
                RectF area = new RectF(3, 3, width-6, height-6);
                Path path = new Path();
                path.addOval(area, Path.Direction.CCW);
                setPath(path);

                LinearGradient shader = new LinearGradient(0, 0, 0, height, mStrokeColor, 0x44007C00, Shader.TileMode.CLAMP);
                mPaint.setShader(shader);
            }

        });

        // The animator finds setPercentage by the property name "percentage", so renaming the
        // setter stops the animation.
        anim = ObjectAnimator.ofFloat(this, "percentage", 0.0f, 1.0f);
        anim.setDuration(270);
        anim.setInterpolator(new AccelerateInterpolator());

        circled=false;
    }
    public void startAnim(){
        Log.d(TAG, " anim.start  startAnim");
        anim.start();
    }
    @Override
    public void onClick(View v) {
        Log.d(TAG, " onClick "+isCircled());
        if (!isCircled()) {
            // The animator then overwrites this from 0 upward as it runs.
            mProgress =1;
            startAnim();
        }
        else {
            if (anim != null) {
                Log.d(TAG, "anim.cancel 1");
                // Stops the animator at its current value; mProgress is then set to 0 to hide the
                // stroke.
                anim.cancel();
            }
            mProgress =0;
        }

        // Flipped only after the branch has been chosen from the old state.
        setCircled(!isCircled());

        invalidate();
    }

    public void setPath(Path path) {
        mPath = path;
        PathMeasure measure = new PathMeasure(mPath, false);
        mPathLength = measure.getLength();
    }

    /*
     * Set a path of straight line segments through the given points
     */
    public void setPath(float[]... points) {
        // Every point is read as an array of at least two floats, x then y.
        if (points.length == 0)
            throw new IllegalArgumentException("Cannot have zero points in the line");
        Path path = new Path();
        path.moveTo(points[0][0], points[0][1]);
        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i][0], points[i][1]);
        }
        setPath(path);
    }

    /**
     * This is how much of the path you would like to see
     *   Used by ObjectAnimator
     * @param percentage between 0.0f and 1.0f inclusive
     */
    public void setPercentage(float percentage) {
        // Values outside 0 to 1 throw; the animator's range with AccelerateInterpolator stays
        // inside it.
        if (percentage < 0.0f || percentage > 1.0f)
            throw new IllegalArgumentException("setPercentage not between 0.0f and 1.0f");
        mProgress = percentage;
        invalidate();
    }

    /**
     * Scales the path by the given factors and measures its length again.
     * @param dx in this dimension
     * @param dy in this dimension
     */
    public void scalePathBy(float dx, float dy) {
        Matrix matrix = new Matrix();
        matrix.postScale(dx, dy);
        // Scales about the origin; the next layout change replaces the path with a new oval.
        mPath.transform(matrix);
        PathMeasure measure = new PathMeasure(mPath, false);
        mPathLength = measure.getLength();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Dash intervals of length L with phase L minus p times L show exactly p times L of the
        // path. For example, L=600 and p=0.25 give phase 450, so 150 px are drawn; p=0 draws
        // nothing and p=1 draws the whole oval.
        DashPathEffect effect = new DashPathEffect(new float[] {mPathLength, mPathLength}, mPathLength - (mProgress * mPathLength));
        mPaint.setPathEffect(effect);
        // Save and restore keep any canvas state changes around the path draw from reaching later
        // drawing.
        canvas.save();
        // Draw the path in an animated manner
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
    }

    public boolean isCircled() {
        return circled;
    }

    public void setCircled(boolean circled) {
        this.circled = circled;
    }
}
