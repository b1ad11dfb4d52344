package com.zalvolio.firebase.fcm;

public class Constants {
    public static String ANE_NAME = "com.zalvolio.air.extensions.firebase.fcm";

    /**
     * Same string as ANE_NAME. Changing it opens a different, empty preferences file, so the
     * stored message stack and token flag are no longer found.
     */
    public static String SHARED_PREFERENCES = "com.zalvolio.air.extensions.firebase.fcm";

    /*************** SharedPreferences and Bundle Keys ****************/
    // key to hold all the incoming data-messages in an array
    public static String KEY_DATA_MSG = "keyDataMsg";

    // Key to hold the incoming token string from FCM
    public static String KEY_TOKEN = "token";

    // key to hold the boolean value if Firebase refreshed the token for the device
    public static String KEY_IS_TOKEN_REFRESHED = "isTokenRefreshed";


    /*************** SharedPreferences and Bundle Keys ****************/

    public static String OS_PERMISSION_CHANGED = "onOSPermissionChanged";

    /**
     * OneSignal observer events; the message is the state-change JSON as a string.
     */
    public static String OS_SUBSCRIPTION_CHANGED  = "onOSSubscriptionChanged";

    public static String OS_EMAIL_SUBSCRIPTION_CHANGED  = "onOSEmailSubscriptionChanged";

    public static String NOTIFICATION_RECEIVED  = "onNotificationReceived";

    public static String NOTIFICATION_OPENED  = "onNotificationOpened";

    public static String DELETED_MESSAGES = "onDeletedMessages";

    /**
     * Message is "token|||<token>" on success or "error|||<message>" on failure.
     */
    public static String ON_TOKEN = "onToken";

    public static String ON_MESSAGE = "onMessage";

    public static String TOKEN_REFRESHED = "onTokenRefresh";

    /**
     * These codes equal the command names. The message is "<topic>|||true" or "<topic>|||false".
     */
    public static String ON_SUBSCRIBE = "subscribeToTopic";

    public static String ON_UNSUBSCRIBE  = "unsubscribeFromTopic";

    public static String ON_ERROR  = "onError";

    public static String POST_NOTIFICATION_SUCCESS = "onPostNotificationSuccess";

    public static String POST_NOTIFICATION_FAILURE = "onPostNotificationFailure";

    public static String SET_EMAIL_SUCCESS = "onSetEmailSuccess";

    public static String SET_EMAIL_FAILURE = "onSetEmailFailure";

    public static String LOGOUT_EMAIL_SUCCESS  = "onLogoutEmailSuccess";

    public static String LOGOUT_EMAIL_FAILURE  = "onLogoutEmailFailure";

    public static String TAGS_SEND_SUCCESS = "onTagsSendSuccess";

    public static String TAGS_SEND_FAILURE = "onTagsSendFailure";

    public static String TAGS_DELETE_SUCCESS = "onTagsDeleteSuccess";

    public static String TAGS_DELETE_FAILURE = "onTagsDeleteFailure";

    /**
     * Message is always a JSON object string, "{}" when no tags exist.
     */
    public static String TAGS_GET = "onTagsGet";
}
