/*
 * Stand-in for OneSignal 3 (com.onesignal): the published SDK can't be used here because its
 * dependencies are not served and its server address is fixed in it.
 * A snapshot of the permission, push subscription and email subscription states, as JSON.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSPermissionSubscriptionState {
    private final JSONObject permission, subscription, email;

    OSPermissionSubscriptionState(JSONObject permission, JSONObject subscription, JSONObject email) {
        this.permission = permission;
        this.subscription = subscription;
        this.email = email;
    }

    public JSONObject toJSONObject() {
        return OneSignal.json("permissionStatus", permission, "subscriptionStatus", subscription, "emailSubscriptionStatus", email);
    }
}
