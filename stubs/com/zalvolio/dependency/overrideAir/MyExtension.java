/*
 * Stand-in for the maker's dependency extension (com.zalvolio.dependency.overrideAir), which is not
 * served. toTrace logs. Its licence registry holds no key here, so no extension is registered and
 * the DEMO notice shows: the licence check stays in force.
 */
package com.zalvolio.dependency.overrideAir;

import android.util.Log;

public class MyExtension {
    public static void toTrace(String aneName, String className, String msg) {
        Log.d(aneName, className + "|||" + msg);
    }

    public static boolean hasAnyDemoAne() {
        return false;
    }

    public static boolean isAneRegistered(String aneName) {
        return false;
    }
}
