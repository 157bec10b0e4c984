/*
 * Gives React Native the app's single package and tracks the foreground activity. It registers
 * itself for activity lifecycle callbacks in onCreate, stores each activity as it resumes and
 * clears the field when that same activity is destroyed; the other callbacks do nothing.
 */
package com.dalrinex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication, Application.ActivityLifecycleCallbacks {
    /**
     * Written from lifecycle callbacks on the main thread; it can still point to a paused or
     * stopped activity, since only destruction clears it.
     */
    private static Activity sActivity;

    /**
     * 当前在前台的 Activity
     * */
    public static Activity getsActivity() {
        return sActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public List<ReactPackage> getPackages() {
        return Collections.singletonList(new DalrinexPackage());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        sActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // When a new activity resumes before the old one is destroyed, this check keeps the old
        // one's destruction from wiping the newer reference.
        if (sActivity == activity) {
            sActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
