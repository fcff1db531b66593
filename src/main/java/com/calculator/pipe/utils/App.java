package com.calculator.pipe.utils;

import android.app.Application;

import com.calculator.pipe.stubs.Tracker;

/**
 * The application: creates the tracker that every screen reports to.
 */
public class App extends Application {

    public static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        tracker = new Tracker();
    }
}
