/*
 * Stand-in for OneSignal 3 (com.onesignal): the published SDK can't be used here because its
 * dependencies are not served and its server address is fixed in it.
 * A notification that OneSignal.postNotification posted on this device.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    private final String notificationId, title, body;
    private final JSONObject additionalData;
    private final int androidNotificationId;
    private final boolean isAppInFocus;

    OSNotification(String notificationId, String title, String body, JSONObject additionalData, int androidNotificationId, boolean isAppInFocus) {
        this.notificationId = notificationId;
        this.title = title;
        this.body = body;
        this.additionalData = additionalData;
        this.androidNotificationId = androidNotificationId;
        this.isAppInFocus = isAppInFocus;
    }

    public JSONObject toJSONObject() {
        JSONObject payload = OneSignal.json("notificationID", notificationId, "title", title, "body", body, "additionalData", additionalData);
        return OneSignal.json("payload", payload, "androidNotificationId", androidNotificationId, "isAppInFocus", isAppInFocus);
    }
}
