/*
 * Keeps static references to the Application and to the most recently resumed Activity, kept
 * current by the lifecycle callbacks that init registers. getCurrentActivity returns that
 * activity. It is null before any activity resumes and after the tracked one is destroyed.
 * getActiveContext falls back to the Application in that case, and that is itself null until init
 * runs.
 */
package com.caltanix.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Tracks the activity in front. The host calls init once, from its Application or first Activity.
 */
public class ContextUtils {
    private static Application application;
    /**
     * Set on resume and cleared only on destroy, so it can point at an activity that is paused or
     * stopped.
     */
    private static Activity currentActivity;

    public static void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            // Kept while paused: onActivityResult comes before onResume.
            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The check keeps a newer activity tracked when an older one is destroyed after
                // the newer one has resumed.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Context getActiveContext() {
        return currentActivity != null ? currentActivity : application;
    }
}
