package com.zalvolio.firebase.fcm;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

public class ReceivedHandler implements OneSignal.NotificationReceivedHandler {
    /*
     * Called when a notification is received; forwards it to AIR as JSON.
     */
    @Override
    public void notificationReceived(OSNotification message) {
        MyExtension.toDispatch( Constants.NOTIFICATION_RECEIVED, message.toJSONObject().toString() );
    }
}
