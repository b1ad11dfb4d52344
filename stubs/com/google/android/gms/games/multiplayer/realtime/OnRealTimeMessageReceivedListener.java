/*
 * Part of the stand-in for Google Play Games services (not served): told of each message that a peer
 * in the room sends this device's player.
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface OnRealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
