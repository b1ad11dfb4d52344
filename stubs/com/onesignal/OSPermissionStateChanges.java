/*
 * Stand-in for OneSignal 3 (com.onesignal): the published SDK can't be used here because its
 * dependencies are not served and its server address is fixed in it.
 * One permission state change: the state before ("from") and after ("to"), as JSON.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSPermissionStateChanges {
    private final JSONObject from, to;

    OSPermissionStateChanges(JSONObject from, JSONObject to) {
        this.from = from;
        this.to = to;
    }

    public JSONObject toJSONObject() {
        return OneSignal.json("from", from, "to", to);
    }
}
