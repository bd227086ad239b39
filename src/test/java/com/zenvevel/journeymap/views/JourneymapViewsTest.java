/*
 * Checks the app's own views with native graphics. The tests cover the circle toggle's drawing,
 * counted in green pixels, the currency field's formatting as each setting changes, and the
 * slideshow model's text.
 */
package com.zenvevel.journeymap.views;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zenvevel.greenway.views.GreenwayViewsTest.greenPixels;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.appcompat.view.ContextThemeWrapper;

import com.zenvevel.journeymap.R;
import com.zenvevel.journeymap.ui.slideshow.SlideshowViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JourneymapViewsTest {

    /**
     * Wrapping the application in the app theme lets the views and the inflated layout resolve the
     * theme's attributes.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            R.style.Theme_JourneyMap_NoActionBar);

    @Test
    public void textCircleToggleDrawsItsCircleWhileTapped() {
        TextCircleToggle toggle = new TextCircleToggle(context);
        toggle.setText("Bus");
        toggle.performClick();
        // Moves the clock on 300 ms so the drawing work posted by the click has run before the
        // pixels are counted.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(toggle.isCircled());
        assertTrue(greenPixels(toggle) > 100);
        toggle.performClick();
        // The second click takes the circle away with no wait.
        assertEquals(0, greenPixels(toggle));
    }

    @Test
    public void costFieldFormatsTypedDigitsAsAnAmount() {
        CurrencyEditText cost = LayoutInflater.from(context).inflate(R.layout.base_cost_object, null)
                .findViewById(R.id.entryCost);
        cost.setCurrency(CurrencySymbols.USA);
        cost.setDecimals(true);
        cost.setSeparator(".");
        cost.setText("5");
        // With decimals on, digits fill from the cents, so 5 shows $0.05, and appending 0 makes
        // 50, which shows $0.50.
        assertEquals("$0.05", cost.getText().toString());
        cost.append("0");
        assertEquals("$0.50", cost.getText().toString());
        cost.setDelimiter(true);
        cost.setSpacing(true);
        cost.setText("123456789");
        // With the delimiter and spacing on, 123456789 groups in threes and gets a space after the
        // symbol.
        assertEquals("$ 1,234,567.89", cost.getText().toString());
        cost.setCurrency(CurrencySymbols.UK);
        cost.setDecimals(false);
        cost.setSeparator(",");
        cost.setText("1234");
        // With the separator set to a comma and decimals off, 1234 shows with a point as the
        // thousands mark.
        assertEquals("£ 1.234", cost.getText().toString());
        cost.setText("");
        // Empty input stays empty, with no symbol.
        assertEquals("", cost.getText().toString());
    }

    @Test
    public void slideshowModelHoldsItsText() {
        assertEquals("This is slideshow fragment", new SlideshowViewModel().getText().getValue());
    }
}
