/*
 * A toggle button that draws an oval outline around itself, with a vertical gradient, and reveals
 * it along its length as a progress value grows from 0 to 1. The layout listener rebuilds the oval
 * and gradient at each layout, setPath and scalePathBy keep mPathLength matching mPath, and onDraw
 * turns mProgress into a dash offset so only that fraction of the path is stroked. Checking the
 * button starts a 270 ms animator that drives progress through setPercentage; unchecking cancels
 * it and hides the outline.
 */
package com.zenvevel.greenway.views;

import android.animation.Animator;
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
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.AppCompatToggleButton;

public class ToggleButtonCircle extends AppCompatToggleButton {

    private static final String TAG = "ToggleButtonCircle";
    Paint mPaint;

    /**
     * Fraction of the path drawn; setPercentage keeps it within 0..1.
     */
    float mProgress = 0.0f;
    float mPathLength = 0.0f;
    Path mPath;

    int mStrokeColor;
    float mStrokeWidth;
    ObjectAnimator anim;

    public ToggleButtonCircle(Context context){
        super(context);
        init(null);
    }

    public ToggleButtonCircle(Context context, AttributeSet attrs){
        super(context, attrs);
        init(null);
    }

    public ToggleButtonCircle(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(null);
    }

    /**
     * Every constructor passes null, so the defaults below always apply: green, stroke width 10.
     */
    private void init(TypedArray styledAttrs){
        if (styledAttrs == null) {
            mStrokeColor = Color.GREEN;
            mStrokeWidth = 10.0f;
        }

        setWillNotDraw(false);

        mPaint = new Paint();
        mPaint.setColor(mStrokeColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAntiAlias(true);

        // This gradient spans 175 pixels and lasts until the first layout, when the listener sizes
        // it to the real height.
        Shader shader = new LinearGradient(0, 0, 0, 175, mStrokeColor, Color.parseColor("#44007C00"),
                Shader.TileMode.CLAMP);
        mPaint.setShader(shader);

        // An empty path has length 0, so nothing is stroked before the first layout.
        Path path = new Path();
        setPath(path);

        this.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int height = bottom - top;

                Log.d(TAG, "addOnLayoutChangeListener width = " + width + " height = " + height);

                // Insets the oval 3 pixels at left and top and 6 at right and bottom.
                RectF area = new RectF(3f, 3f, width-6, height-6);

                Path path = new Path();
                // Replacing the path discards any earlier scalePathBy; setPath recomputes the
                // length for the new oval.
                path.addOval(area, Path.Direction.CCW);
                setPath(path);

                Shader shader = new LinearGradient(0, 0, 0, height, mStrokeColor, Color.parseColor("#44007C00"),
                        Shader.TileMode.CLAMP);
                mPaint.setShader(shader);
            }});

        // The animator finds setPercentage through the property name "percentage", so renaming
        // that method stops the animation.
        anim= ObjectAnimator.ofFloat(this, "percentage", 0.0f, 1.0f);
        anim.setDuration(270);
        anim.setInterpolator(new AccelerateInterpolator());
        // mProgress was set back to 0 by its initialiser after the superclass constructor ran, so
        // a button already checked shows its whole circle again.
        if (isChecked())
            mProgress = 1.0f;
    }

    public void addAnimListener(Animator.AnimatorListener l){
        anim.addListener(l);
    }

    public void startAnim(){
        Log.d(TAG, " anim.start  startAnim");
        // Each start runs progress from 0 up to 1, so the outline is drawn again from its start
        // point.
        anim.start();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (checked){
            // Full at once, so the outline shows even without the animator; once the animator runs
            // it takes progress from 0 back up to 1.
            mProgress = 1.0f;
            // anim stays null until init assigns it: a button checked in its layout is checked
            // by the superclass constructor, before init.
            if (anim != null)
                startAnim();
        }else{
            if (anim != null) {
                Log.d(TAG, "anim.cancel 1");
                anim.cancel();
            }
            mProgress = 0.0f;
        }
        invalidate();
    }

    public void setPath(Path path){
        this.mPath = path;

        PathMeasure pm = new PathMeasure(mPath, false);
        mPathLength = pm.getLength();
    }

    public void setPath(float[]... points) {
        if (points.length == 0) {
            // A single point is allowed and gives a path of zero length.
            throw new IllegalArgumentException("Cannot have zero points in the line");
        }

        Path newPath = new Path();
        newPath.moveTo(points[0][0], points[0][1]);

        // Only the first two entries of each array are read, as x and y.
        for (int i = 1; i < points.length; ++i) {
            newPath.lineTo(points[i][0], points[i][1]);
        }

        setPath(newPath);
    }

    public void setPercentage(float percentage) {
        if (percentage < 0.0f || percentage > 1.0f) {
            throw new IllegalArgumentException("setPercentage not between 0.0f and 1.0f");
        }
        mProgress = percentage;
        invalidate(); // We need to redraw the animation
    }

    public void scalePathBy(float scale_x, float scale_y) {
        Matrix scale = new Matrix();
        // Scales about the origin (0, 0), not the view's centre; the next layout replaces the
        // scaled path.
        scale.postScale(scale_x, scale_y);
        mPath.transform(scale);
        PathMeasure pm = new PathMeasure(mPath, false);
        mPathLength = pm.getLength();
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // One dash and one gap, each the path length L, with phase L - p*L. Example: L 600 and p
        // 0.5 give phase 300, so path positions 0 to 300 fall in the dash and are drawn while 300
        // to 600 fall in the gap; p 0 draws nothing and p 1 draws the whole oval.
        PathEffect effect = new DashPathEffect(new float[] { mPathLength, mPathLength }, mPathLength - mProgress * mPathLength);
        mPaint.setPathEffect(effect);

        canvas.save();
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
    }
}
