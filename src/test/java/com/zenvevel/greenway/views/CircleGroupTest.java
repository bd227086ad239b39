/*
 * Robolectric tests that build CircleGroup and GreenwayCircleGroup from a hand-made AttributeSet,
 * tap their circles with performClick, and check selection, validity, the background drawable that
 * marks validity, listener callbacks and row wrapping. Each test builds a fresh group from attrs,
 * so no test depends on another's state. The views get the app's NoActionBar theme wrapped around
 * the test application.
 */
package com.zenvevel.greenway.views;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.appcompat.view.ContextThemeWrapper;

import com.zenvevel.journeymap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * CircleGroup and GreenwayCircleGroup built as a layout builds them, from the entries
 * "One;1", "Two;2", "Three;3" and "Negative".
 */
@RunWith(RobolectricTestRunner.class)
public class CircleGroupTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            R.style.Theme_JourneyMap_NoActionBar);

    /**
     * Every group built here has the negative entry and is required; only allowMultiple varies,
     * which chooses between single and multiple choice.
     */
    private static AttributeSet attrs(boolean allowMultiple) {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.circleEntries, "@array/test_circle_entries")
                .addAttribute(R.attr.circleHasNegative, "true")
                .addAttribute(R.attr.circleRequired, "true")
                .addAttribute(R.attr.circleAllowMultiple, String.valueOf(allowMultiple))
                .build();
    }

    /**
     * Child indexes follow the entry order: 0 to 2 are One to Three, and 3 is Negative.
     */
    private static void tap(View group, int child) {
        ((android.view.ViewGroup) group).getChildAt(child).performClick();
    }

    /**
     * Returns the drawable resource the background was created from, which is how validity shows
     * on screen.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void singleChoiceKeepsOneCircleCheckedAndDisabled() {
        CircleGroup group = new CircleGroup(context, attrs(false));
        // Four circles, one per entry, Negative included.
        assertEquals(4, group.getChildCount());
        assertFalse(group.isValid());
        // A required group with nothing selected starts invalid and shows the red box.
        assertEquals(R.drawable.redbox5, background(group));
        tap(group, 0);
        tap(group, 1);
        // In single choice a second tap moves the check. The first circle is unchecked and enabled
        // again, while the newly checked one is disabled so it cannot be tapped off.
        assertFalse(((ToggleButtonCircle) group.getChildAt(0)).isChecked());
        assertTrue(group.getChildAt(0).isEnabled());
        assertFalse(group.getChildAt(1).isEnabled());
        assertEquals("Two", group.getValue());
        // getValue gives the label of the entry and getTagValue gives its part after ";".
        assertEquals("2", group.getTagValue());
        assertTrue(group.isValid());
        assertEquals(R.drawable.graybox, background(group));
        group.reset();
        assertNull(group.getValue());
        // After reset the tag value is an empty string, not null, while getValue is null.
        assertEquals("", group.getTagValue());
        assertFalse(group.isValid());
    }

    @Test
    public void negativeClearsTheOthersAndAnyOtherClearsNegative() {
        CircleGroup group = new CircleGroup(context, attrs(true));
        tap(group, 0);
        tap(group, 1);
        assertEquals(Arrays.asList("One", "Two"), group.getValues());
        // Tapping Negative clears every other circle.
        tap(group, 3);
        assertEquals(Arrays.asList("Negative"), group.getValues());
        // Tapping any other circle in turn clears Negative.
        tap(group, 2);
        assertEquals(Arrays.asList("Three"), group.getValues());
    }

    @Test
    public void setValueMatchesTagsAndSetValuesMatchesLabels() {
        CircleGroup group = new CircleGroup(context, attrs(true));
        // setValue with a String matches by tag, so "3" selects Three.
        group.setValue("3");
        assertEquals("Three", group.getValue());
        // The int overload selects One and replaces the earlier selection.
        group.setValue(1);
        assertEquals(Arrays.asList("One"), group.getValues());
        // setValues matches by label; "Four" matches no entry and is ignored. With two circles
        // checked, getTagValue still yields a single tag, here Three's.
        group.setValues(new String[] {"One", "Three", "Four"});
        assertEquals(Arrays.asList("One", "Three"), group.getValues());
        assertEquals("3", group.getTagValue());
    }

    @Test
    public void onCircledWaitsForTheFillAnimation() {
        CircleGroup group = new CircleGroup(context, attrs(false));
        List<String> circled = new ArrayList<>();
        List<String> cleared = new ArrayList<>();
        group.setCustomEventListener(new CircleGroup.OnCustomEventListener() {
            public void onCircled(String tag) {
                circled.add(tag);
            }

            public void onCleared(String tag) {
                cleared.add(tag);
            }
        });
        tap(group, 1);
        // The callback waits for the fill animation, so nothing has arrived right after the tap.
        assertTrue(circled.isEmpty());
        // Advancing the main looper by 300 ms lets the animation finish and the delayed onCircled
        // run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList("2"), circled);
        tap(group, 0);
        // Clearing is reported at once, without advancing the looper; in single choice, tapping
        // One clears Two.
        assertEquals(Arrays.asList("2"), cleared);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void circleTextIsScaledOnceForTheScreenDensity() {
        AttributeSet tenSp = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.circleEntries, "@array/test_circle_entries")
                .addAttribute(R.attr.circleFontSize, "10sp")
                .build();
        assertEquals(20f, ((ToggleButtonCircle) new CircleGroup(context, tenSp).getChildAt(0)).getTextSize(), 0.01f);
        assertEquals(20f, ((ToggleButtonCircle) new GreenwayCircleGroup(context, tenSp).getChildAt(0)).getTextSize(), 0.01f);
        // With no circleFontSize attribute the circle text comes out at 40 px at this density.
        assertEquals(40f, ((ToggleButtonCircle) new CircleGroup(context, attrs(false)).getChildAt(0)).getTextSize(), 0.01f);
    }

    @Test
    public void greenwayGroupWrapsItsCirclesIntoRowsAndReadsIntegerTags() {
        GreenwayCircleGroup group = new GreenwayCircleGroup(context, attrs(true));
        // GreenwayCircleGroup also shows the red box while it is invalid.
        assertEquals(R.drawable.redbox5, background(group));
        View first = group.getChildAt(0);
        View third = group.getChildAt(2);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // With no width limit all four circles fit on one row, so the group is exactly one circle
        // high.
        group.measure(unspecified, unspecified);
        assertEquals(first.getMeasuredHeight(), group.getMeasuredHeight());
        // Room for two and a half circles: two rows of two.
        int width = first.getMeasuredWidth() * 5 / 2;
        group.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
        group.layout(0, 0, width, group.getMeasuredHeight());
        // The first two circles share a top. The third starts the second row at x 0, directly
        // under the first, and the measured height ends at the bottom of that second row.
        assertEquals(first.getTop(), group.getChildAt(1).getTop());
        assertEquals(0, third.getLeft());
        assertEquals(first.getBottom(), third.getTop());
        assertEquals(third.getBottom(), group.getMeasuredHeight());

        List<String> circled = new ArrayList<>();
        group.setCustomEventListener(new GreenwayCircleGroup.OnCustomEventListener() {
            public void onCircled(String tag) {
                circled.add(tag);
            }

            public void onCleared(String tag) {
            }
        });
        tap(group, 1);
        // Unlike CircleGroup, onCircled arrives right after the tap, without advancing the looper.
        assertEquals(Arrays.asList("2"), circled);
        // Here getTagValue returns an int rather than a String.
        assertEquals(2, group.getTagValue());
        assertEquals(R.drawable.graybox, background(group));
        tap(group, 3);
        // Negative reads as tag value 0, and tapping it leaves only Negative selected.
        assertEquals(0, group.getTagValue());
        assertEquals(Arrays.asList("Negative"), group.getValues());
    }
}
