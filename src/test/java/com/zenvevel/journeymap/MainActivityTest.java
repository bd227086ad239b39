/*
 * Robolectric tests that launch MainActivity and track which fragment fills
 * fragment_container_view as the sign-in state changes. They also check the drawer, the toolbar,
 * the permission request and the version check done at launch. Pending work is flushed by idling
 * the main looper before each check.
 */
package com.zenvevel.journeymap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.zenvevel.journeymap.ui.login.LoginFragment;
import com.zenvevel.journeymap.ui.start.StartFragment;
import com.zenvevel.journeymap.ui.travel.TravelFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Signing out first means state left behind by one test cannot send the next test straight to
     * the start screen.
     */
    @Before
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private void launch() {
        // setup() drives the activity through create, start, resume and visible; the idle then
        // runs posted work such as fragment transactions.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
    }

    private void signIn(String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        // Idling lets the sign-in completion and the fragment switch it causes run before the
        // caller checks.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void launchShowsDrawerWithBuildAndAsksPermissionsAndChecksVersion() {
        launch();
        // A title set through the support action bar appears on the toolbar, which shows the
        // toolbar serves as the action bar.
        activity.getSupportActionBar().setTitle("Errand");
        assertEquals("Errand", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertTrue(activity.mDrawerToggle.isDrawerIndicatorEnabled());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertEquals("Build  2.0",
                ((TextView) drawer.getHeaderView(0).findViewById(R.id.subheaderTextView)).getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code is 100, and CAMERA is among the permissions requested.
        assertEquals(100, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        // One CheckVersion log per start: launch logs once, and stopping and starting again logs a
        // second time.
        assertEquals(1, ShadowLog.getLogsForTag("CheckVersion").size());
        controller.stop().start();
        assertEquals(2, ShadowLog.getLogsForTag("CheckVersion").size());
    }

    @Test
    public void signingInLeadsToTheStartScreen() {
        launch();
        assertTrue(shown() instanceof LoginFragment);
        signIn("ann@example.org", "secret");
        assertTrue(shown() instanceof StartFragment);
    }

    @Test
    public void emptyPasswordShowsTheFailureAndStays() {
        launch();
        signIn("ann@example.org", "");
        // An empty password fails, its message is shown as a toast, and the login screen stays.
        assertEquals("Enter an email and a password", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof LoginFragment);
    }

    @Test
    public void signedInUserGoesStraightToTheStartScreen() {
        // Signing in before launch makes the activity skip the login screen.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("bob@example.org", "secret");
        launch();
        assertTrue(shown() instanceof StartFragment);
    }

    @Test
    public void bothDrawerItemsShowTheStartScreenAndCloseTheDrawer() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("bob@example.org", "secret");
        launch();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        for (int item : new int[] {R.id.nav_newjourney, R.id.nav_journeylist}) {
            // Each round starts from TravelFragment with the drawer opened without animation, so
            // the item's effect can be seen.
            activity.showTravelFragment(null);
            drawerLayout.openDrawer(GravityCompat.START, false);
            shadowOf(getMainLooper()).idle();
            assertTrue(shown() instanceof TravelFragment);
            // performIdentifierAction triggers the menu item the way a tap would.
            drawer.getMenu().performIdentifierAction(item, 0);
            for (int frame = 0; frame < 50; frame++) {
                // The drawer slides shut frame by frame.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
                // Calling computeScroll after each 20 ms step moves the drawer's slide on; 50
                // steps give it a full second to close.
                drawerLayout.computeScroll();
            }
            // Both items lead to StartFragment and leave the drawer closed.
            assertTrue(shown() instanceof StartFragment);
            assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        }
    }
}
