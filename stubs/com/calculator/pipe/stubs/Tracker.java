/*
 * Stand-in for the analytics service's screen tracker, which can't be had here: it only logs
 * each reported screen name.
 */
package com.calculator.pipe.stubs;

import android.util.Log;

public class Tracker {

    public void trackScreen(String screenName) {
        Log.i("Tracker", screenName);
    }
}
