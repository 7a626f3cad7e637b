package com.lorbelix.a3qarat;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code without a Context of its own (Settings reads it once,
 * when that class loads). Named as android:name in the manifest.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
