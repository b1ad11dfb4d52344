/*
 * Stand-in for Google Play Games services' GamesCallbackStatusCodes: the status codes that
 * multiplayer callbacks get.
 */
package com.google.android.gms.games;

public final class GamesCallbackStatusCodes {
    public static final int OK = 0;
    public static final int INTERNAL_ERROR = 1;

    private GamesCallbackStatusCodes() {
    }
}
