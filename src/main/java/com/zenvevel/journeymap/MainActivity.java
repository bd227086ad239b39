/*
 * Main screen with a navigation drawer, a toolbar and one fragment container whose content is
 * swapped between login, start and travel screens. The flow is driven by fragment results under
 * the single key startJourneyKey: showLoginFragment and showStartFragment each register a listener
 * for it, and since a FragmentManager keeps one listener per key, the newest registration decides
 * whether a result leads to the start screen or to the travel screen with the DocumentId it
 * carries. On creation it picks the first screen from the Firebase sign-in state, fills the drawer
 * header with the installed version name and may ask for camera and storage permissions; each
 * onStart also runs a version check.
 */
package com.zenvevel.journeymap;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.ui.AppBarConfiguration;

import com.zenvevel.journeymap.ui.login.LoginFragment;
import com.zenvevel.journeymap.ui.start.StartFragment;
import com.zenvevel.journeymap.ui.travel.TravelFragment;
import com.zenvevel.proprietary.CheckVersion;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.JsonSyntaxException;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MainActivity";
    private AppBarConfiguration mAppBarConfiguration;
    ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Becomes "Build " plus a space and the version name, so two spaces separate them; if the
        // package lookup fails only "Build " is shown.
        String subhead = "Build ";
        TextView subheaderTextView = navigationView.getHeaderView(0).findViewById(R.id.subheaderTextView);
        try {
            PackageInfo p = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            subhead += " " + p.versionName;
        }
        catch(PackageManager.NameNotFoundException ex){
            ex.printStackTrace();
        }

        subheaderTextView.setText(subhead);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Both accessibility strings reuse one resource; opening or closing the drawer
            // rebuilds the options menu through supportInvalidateOptionsMenu.
            mDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.hello_world, R.string.hello_world) {
                public void onDrawerClosed(View view) {
                    supportInvalidateOptionsMenu();
                }

                public void onDrawerOpened(View drawerView) {
                    supportInvalidateOptionsMenu();
                }
            };
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            drawer.addDrawerListener(mDrawerToggle);
            // Sets the drawer indicator to match the drawer's open or closed state; onPostCreate
            // calls it again after saved state is restored.
            mDrawerToggle.syncState();
        }

        // A signed-in Firebase user goes straight to the start screen; otherwise login is shown
        // first. A journey screen restored with the activity stays.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        // After recreation the fragment manager has already restored the container's fragment;
        // only a restored TravelFragment is kept, and every other case replaces the container as
        // on a fresh start.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.fragment_container_view) instanceof TravelFragment) {
            Log.d(TAG, "TravelFragment restored");
        } else if (currentUser == null) {
            showLoginFragment();
        } else {
            Log.d(TAG, "FirebaseUser " + currentUser.getUid());
            showStartFragment();
        }

        // Only the camera permission is checked, but storage permissions are requested with it
        // under request code 100; the request repeats on each creation while camera access is not
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA}, 100 );

        }

    }

    protected void onStart() {
        Log.d(TAG, " MainActivity started  onStart ");
        super.onStart();
        // Runs on every onStart, so also on each return to the foreground, with the APK file name
        // resource and this build's version code and name.
        CheckVersion cv = new CheckVersion(this);
        cv.check(getString(R.string.apkFilename), BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME);
    }

    protected void onStop() {
        Log.d(TAG, " MainActivity started  onStop ");
        super.onStop();

    }

    protected void onPause() {
        Log.d(TAG, " MainActivity started  onPause ");
        super.onPause();

    }
    protected void onResume() {
        Log.d(TAG, " MainActivity started  onResume ");
        super.onResume();

    }

    protected void onDestroy() {
        Log.d(TAG, " MainActivity started  onDestroy ");
        super.onDestroy();

    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Pass non-landscape configuration changes to the drawer toggle
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape changes reach neither the superclass nor the toggle.
            super.onConfigurationChanged(newConfig);
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Uses the toggle built in onCreate; running after saved state is restored lets the
        // indicator match the drawer.
        mDrawerToggle.syncState();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the options menu stays empty.
        return true;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Log.d(TAG,"onNavigationItemSelected started");
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Both drawer items lead to the start screen; any other item only closes the drawer.
        // Returning true marks the item as selected.
        switch(id) {
            case R.id.nav_newjourney:
                showStartFragment();
                break;
            case R.id.nav_journeylist:
                showStartFragment();
                break;
            default:
                break;
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void showLoginFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Replaces any listener showStartFragment set for this key, so a result now moves on to
        // the start screen and its Bundle is ignored.
        fragmentManager.setFragmentResultListener("startJourneyKey",this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                Log.d(TAG, " onFragmentResult " + requestKey);
                try{
                    showStartFragment();
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                }
            }
        });
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setReorderingAllowed(true);
        // Passing the class lets the fragment manager create the instance; with no addToBackStack,
        // the replaced screen is not kept for back navigation.
        transaction.replace(R.id.fragment_container_view, LoginFragment.class, null);
        transaction.commit();

    }

    public void showStartFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Same key as the login listener, which this replaces: from now on a result is read for a
        // DocumentId and opens the travel screen.
        fragmentManager.setFragmentResultListener("startJourneyKey",this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                Log.d(TAG, " onFragmentResult " + requestKey);
                try{
                    // getString gives null when the result has no DocumentId, and that null is
                    // passed on unchanged.
                    String documentId = result.getString("DocumentId");
                    showTravelFragment(documentId);
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                }
            }
        });
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setReorderingAllowed(true);
        transaction.replace(R.id.fragment_container_view, StartFragment.class, null);
        transaction.commit();

    }

    /**
     * This method and showTravelFragment2 only log and change no screen.
     */
    public void showDeliveryFragment(){
        Log.d(TAG, "DeliveryFragment navController.navigate");
    }

    public void showTravelFragment2(){
        Log.d(TAG, "inside showTravelFragment2 ");
    }

    public void showTravelFragment(String documentId){
        Log.d(TAG, "TravelFragment navController.navigate");
        Bundle bundle = new Bundle();
        // The ID reaches TravelFragment as its arguments under the key DocumentId.
        bundle.putString("DocumentId", documentId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setReorderingAllowed(true);
        // The travel screen replaces the start screen without a back-stack entry; no listener is
        // set here, so the one showStartFragment registered for startJourneyKey stays in place.
        transaction.replace(R.id.fragment_container_view, TravelFragment.class, bundle);
        transaction.commit();
    }
}
