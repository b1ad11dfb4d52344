/*
 * Stand-in for OneSignal 3 (com.onesignal): the published SDK can't be used here because its
 * dependencies are not served and its server address is fixed in it.
 * What the opened handler gets when the host opens a posted notification
 * (OneSignal.handleNotificationOpen): the notification and the action, always "Opened".
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationOpenResult {
    private final OSNotification notification;

    OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }

    public JSONObject toJSONObject() {
        return OneSignal.json("notification", notification.toJSONObject(), "action", OneSignal.json("type", "Opened"));
    }
}
