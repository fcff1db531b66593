/*
 * Two static activity helpers: one tints the status bar from a colour resource, the other tells
 * whether the active network is connected.
 */
package com.calculator.pipe.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public class StatusBarHelper {

    /**
     * Colours the activity's status bar with the given colour resource.
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        // Without this flag the window does not draw its own status bar background, so the colour
        // set on the next line would not show.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which reads as offline rather than failing.
        return info != null && info.isConnected();
    }
}
