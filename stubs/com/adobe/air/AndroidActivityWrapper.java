/*
 * Stand-in for the Adobe AIR runtime's AndroidActivityWrapper (com.adobe.air): holds the activity
 * that AIR runs in and hands its results and state changes to the listeners that extensions add.
 */
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidActivityWrapper {
    public enum ActivityState { STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED }

    private static final AndroidActivityWrapper INSTANCE = new AndroidActivityWrapper();

    private final List<ActivityResultCallback> resultListeners = new CopyOnWriteArrayList<>();
    private final List<StateChangeCallback> stateListeners = new CopyOnWriteArrayList<>();
    private Activity activity;

    public static AndroidActivityWrapper GetAndroidActivityWrapper() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addActivityResultListener(ActivityResultCallback listener) {
        resultListeners.add(listener);
    }

    public void addActivityStateChangeListner(StateChangeCallback listener) {
        stateListeners.add(listener);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (ActivityResultCallback l : resultListeners) l.onActivityResult(requestCode, resultCode, intent);
    }

    public void onStateChanged(ActivityState state) {
        for (StateChangeCallback l : stateListeners) l.onActivityStateChanged(state);
    }

    public void onConfigurationChanged(Configuration config) {
        for (StateChangeCallback l : stateListeners) l.onConfigurationChanged(config);
    }
}
