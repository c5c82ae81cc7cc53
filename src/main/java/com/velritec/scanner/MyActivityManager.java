/*
 * Keeps one process-wide instance, created eagerly, that remembers the last activity passed to
 * setCurrentActivity through a WeakReference.
 */
package com.velritec.scanner;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

/**
 * Keeps the foreground activity, weakly so a finished activity can still be collected.
 */
public class MyActivityManager {
    private static final MyActivityManager sInstance = new MyActivityManager();
    private WeakReference<AppCompatActivity> sCurrentActivityWeakRef;

    private MyActivityManager() {
    }

    public static MyActivityManager getInstance() {
        return sInstance;
    }

    /**
     * Returns null before any set call, or after the activity has been garbage collected.
     */
    public AppCompatActivity getCurrentActivity() {
        AppCompatActivity currentActivity = null;
        if (sCurrentActivityWeakRef != null) {
            currentActivity = sCurrentActivityWeakRef.get();
        }
        return currentActivity;
    }

    public void setCurrentActivity(AppCompatActivity activity) {
        // Each call replaces the reference; nothing clears it when an activity finishes.
        sCurrentActivityWeakRef = new WeakReference<>(activity);
    }
}
