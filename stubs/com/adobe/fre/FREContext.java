/*
 * Stand-in for the Adobe AIR runtime's FREContext (com.adobe.fre). getActivity() is the activity
 * that AIR runs in (the AndroidActivityWrapper's); dispatchStatusEventAsync records each event, in
 * order, for the ActionScript side, which reads them with getEvents().
 */
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
    private final List<String[]> events = Collections.synchronizedList(new ArrayList<>());

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }

    public void dispatchStatusEventAsync(String code, String level) {
        events.add(new String[]{code, level});
    }

    /** The events dispatched so far, each {code, level}. */
    public List<String[]> getEvents() {
        return events;
    }
}
