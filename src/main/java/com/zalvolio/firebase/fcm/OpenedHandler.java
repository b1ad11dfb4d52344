package com.zalvolio.firebase.fcm;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

public class OpenedHandler implements OneSignal.NotificationOpenedHandler {

    // This fires when a notification is opened by tapping on it.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        MyExtension.toDispatch( Constants.NOTIFICATION_OPENED, result.toJSONObject().toString() );
    }
}
