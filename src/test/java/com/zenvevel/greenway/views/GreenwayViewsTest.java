/*
 * Robolectric tests covering four views: ToggleButtonCircle's drawn fill, SignatureView's stroke
 * length and image handling, LayoutTraverser's visit order and early stop, and GreenwayViewBase's
 * extra panel. The views are driven directly through setChecked, onTouchEvent and traverse rather
 * than through a window.
 */
package com.zenvevel.greenway.views;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.zenvevel.journeymap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * NATIVE graphics make Canvas draw real pixels into a Bitmap, which greenPixels and the signature
 * pixel checks read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GreenwayViewsTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            R.style.Theme_JourneyMap_NoActionBar);

    /** Lays the view out at 120 x 120 and counts the bright green pixels it draws. */
    public static int greenPixels(View view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(120, 120));
        view.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 120, 120);
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int green = 0;
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts only when green is high and red and blue are low, so gray, white
                // and black pixels are never counted.
                if (Color.green(pixel) > 150 && Color.red(pixel) < 100 && Color.blue(pixel) < 100) {
                    green++;
                }
            }
        }
        return green;
    }

    @Test
    public void toggleButtonCircleDrawsItsCircleWhenChecked() {
        ToggleButtonCircle circle = new ToggleButtonCircle(context);
        // With no background, the only pixels drawn are the ones the circle draws itself, so any
        // green counted comes from its fill.
        circle.setBackground(null);
        assertEquals(0, greenPixels(circle));
        circle.setChecked(true);
        // Checking animates the fill; 300 ms on the main looper lets the animation complete before
        // drawing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(greenPixels(circle) > 100);
        circle.setChecked(false);
        // Unchecking removes the fill at once, with no waiting.
        assertEquals(0, greenPixels(circle));
        // Checked in its layout, before its animation exists.
        circle = new ToggleButtonCircle(context,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.checked, "true").build());
        circle.setBackground(null);
        assertTrue(circle.isChecked());
        // No looper time passes here, so the fill must show straight away.
        assertTrue(greenPixels(circle) > 100);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Calls onTouchEvent directly with a new MotionEvent stamped with the current uptime, so
        // no touch dispatch is involved.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void signatureCountsStrokeDistanceUntilCleared() {
        SignatureView signature = new SignatureView(context);
        FrameLayout parent = new FrameLayout(context);
        parent.addView(signature);
        // Measuring and laying out inside a parent gives the view its 400 x 200 size before any
        // touch arrives.
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 200);
        touch(signature, MotionEvent.ACTION_DOWN, 10, 10);
        touch(signature, MotionEvent.ACTION_MOVE, 110, 10);
        touch(signature, MotionEvent.ACTION_MOVE, 110, 60);
        touch(signature, MotionEvent.ACTION_MOVE, 112, 61);
        // By the traced path lengths the stroke so far is 100 + 50 + about 2.2, roughly 152 px.
        // The next move adds about 8.1, bringing it to roughly 160 px.
        assertFalse(signature.isValid());
        touch(signature, MotionEvent.ACTION_MOVE, 120, 60);
        touch(signature, MotionEvent.ACTION_UP, 120, 60);
        assertTrue(signature.isValid());
        // clearSignature returns true here, after a stroke has been drawn.
        assertTrue(signature.clearSignature());
        assertFalse(signature.isValid());
        Bitmap image = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        signature.setImage(image);
        // An image set from outside counts as a valid signature.
        assertTrue(signature.isValid());
        assertEquals(400, signature.getImage().getWidth());
        // Strokes and clearing after setImage reach the new image.
        touch(signature, MotionEvent.ACTION_DOWN, 10, 100);
        touch(signature, MotionEvent.ACTION_MOVE, 110, 100);
        touch(signature, MotionEvent.ACTION_MOVE, 210, 100);
        touch(signature, MotionEvent.ACTION_UP, 210, 100);
        // The stroke along y 100 from x 10 to x 210 passes x 100 and is drawn in black onto the
        // image that was set.
        assertEquals(Color.BLACK, image.getPixel(100, 100));
        signature.clearSignature();
        // Clearing fills that same image with white, not with transparent pixels.
        assertEquals(Color.WHITE, image.getPixel(100, 100));
    }

    @Test
    public void traverserWalksDepthFirstAndFailsOnceAViewFails() {
        LinearLayout root = new LinearLayout(context);
        LinearLayout inner = new LinearLayout(context);
        TextView a = new TextView(context);
        TextView b = new TextView(context);
        TextView c = new TextView(context);
        inner.addView(b);
        root.addView(a);
        root.addView(inner);
        root.addView(c);
        List<View> seen = new ArrayList<>();
        // Visits depth-first, each parent before its children and children in order; the root
        // itself is never passed to the callback, so the list starts with a.
        assertTrue(LayoutTraverser.build(view -> seen.add(view)).traverse(root));
        assertEquals(Arrays.asList(a, inner, b, c), seen);
        seen.clear();
        // Traversal stops at the first view whose callback returns false, here b, so c is never
        // visited and traverse returns false.
        assertFalse(LayoutTraverser.build(view -> seen.add(view) && view != b).traverse(root));
        assertEquals(Arrays.asList(a, inner, b), seen);
        // A layout with no children returns true, since no view fails.
        assertTrue(LayoutTraverser.build(view -> false).traverse(new LinearLayout(context)));
    }

    @Test
    public void extraPanelFollowsTheCheckedStateUnlessHidden() {
        GreenwayViewBase base = new GreenwayViewBase(context);
        base.cb = new CheckBox(context);
        base.cbyearrl = new RelativeLayout(context);
        // Checking the base checks it and shows the extra panel.
        base.setChecked(true);
        assertTrue(base.isChecked());
        assertEquals(View.VISIBLE, base.cbyearrl.getVisibility());
        base.setChecked(false);
        assertEquals(View.GONE, base.cbyearrl.getVisibility());
        // hideExtra keeps the panel gone while the checked state still follows setChecked.
        base.hideExtra = true;
        base.setChecked(true);
        assertTrue(base.isChecked());
        assertEquals(View.GONE, base.cbyearrl.getVisibility());
    }
}
