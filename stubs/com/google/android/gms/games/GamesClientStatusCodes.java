/*
 * Stand-in for Google Play Games services' GamesClientStatusCodes: the failure codes of
 * multiplayer calls.
 */
package com.google.android.gms.games;

public final class GamesClientStatusCodes {
    public static final int MULTIPLAYER_DISABLED = 6003;
    public static final int REAL_TIME_CONNECTION_FAILED = 7000;
    public static final int REAL_TIME_MESSAGE_SEND_FAILED = 7001;
    public static final int REAL_TIME_ROOM_NOT_JOINED = 7004;

    private GamesClientStatusCodes() {
    }
}
