package com.zenvevel.proprietary;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's update check, which can't be had here: it logs the check and finds no
 * newer build.
 */
public class CheckVersion {

    private static final String TAG = "CheckVersion";

    public CheckVersion(Context context) {
    }

    public void check(String apkFilename, int versionCode, String versionName) {
        Log.i(TAG, "check " + apkFilename + " version " + versionCode + " (" + versionName
                + "): no newer build");
    }
}
