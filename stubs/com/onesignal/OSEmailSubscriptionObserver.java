/*
 * Stand-in for OneSignal 3 (com.onesignal): the published SDK can't be used here because its
 * dependencies are not served and its server address is fixed in it.
 * Told of each email subscription state change; see OneSignal.addEmailSubscriptionObserver.
 */
package com.onesignal;

public interface OSEmailSubscriptionObserver {
    void onOSEmailSubscriptionChanged(OSEmailSubscriptionStateChanges emailStateChanges);
}
