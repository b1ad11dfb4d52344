/*
 * Stand-in for the Adobe AIR runtime's StateChangeCallback (com.adobe.air): hears the state changes
 * of AIR's activity.
 */
package com.adobe.air;

import android.content.res.Configuration;

public interface StateChangeCallback {
    void onActivityStateChanged(AndroidActivityWrapper.ActivityState state);

    void onConfigurationChanged(Configuration config);
}
