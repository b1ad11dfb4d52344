/*
 * Stand-in for OneSignal 3 (com.onesignal): the published SDK can't be used here because its
 * dependencies are not served and its server address is fixed in it. This is the device side,
 * in memory: init gives the device a user id, and tags, email, subscription, consent, log level
 * and display settings are kept here; observers and handlers are called on the calling thread.
 * postNotification answers itself and posts to this device's notification bar when its user id
 * is among the recipients.
 */
package com.onesignal;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OneSignal {

    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationReceivedHandler { void notificationReceived(OSNotification notification); }

    public interface NotificationOpenedHandler { void notificationOpened(OSNotificationOpenResult result); }

    public interface PostNotificationResponseHandler {
        void onSuccess(JSONObject response);
        void onFailure(JSONObject response);
    }

    public interface EmailUpdateHandler {
        void onSuccess();
        void onFailure(EmailUpdateError error);
    }

    public interface ChangeTagsUpdateHandler {
        void onSuccess(JSONObject tags);
        void onFailure(SendTagsError error);
    }

    public interface GetTagsHandler { void tagsAvailable(JSONObject tags); }

    public enum EmailErrorType { VALIDATION, INVALID_OPERATION }

    public static class EmailUpdateError {
        private final EmailErrorType type;
        private final String message;

        EmailUpdateError(EmailErrorType type, String message) {
            this.type = type;
            this.message = message;
        }

        public EmailErrorType getType() { return type; }
        public String getMessage() { return message; }
    }

    public static class SendTagsError {
        private final int code;
        private final String message;

        SendTagsError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() { return code; }
        public String getMessage() { return message; }
    }

    /** Settings collected by startInit; init() applies them. */
    public static class Builder {
        private final Context context;
        private boolean autoPromptLocation;
        private OSInFocusDisplayOption inFocusDisplaying;
        private boolean disableGmsMissingPrompt;
        private boolean unsubscribeWhenNotificationsAreDisabled;
        private boolean filterOtherGCMReceivers;
        private NotificationReceivedHandler receivedHandler;
        private NotificationOpenedHandler openedHandler;

        private Builder(Context context) { this.context = context; }

        public Builder autoPromptLocation(boolean enable) { autoPromptLocation = enable; return this; }
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) { inFocusDisplaying = option; return this; }
        public Builder disableGmsMissingPrompt(boolean disable) { disableGmsMissingPrompt = disable; return this; }
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) { unsubscribeWhenNotificationsAreDisabled = set; return this; }
        public Builder filterOtherGCMReceivers(boolean set) { filterOtherGCMReceivers = set; return this; }
        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) { receivedHandler = handler; return this; }
        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) { openedHandler = handler; return this; }

        public void init() { OneSignal.init(this); }
    }

    private static final String TAG = "OneSignal";
    private static final String CHANNEL = "onesignal_default"; // + "_vibrate" / "_sound" as enabled
    private static final int[] PRIORITY = { 0, Log.ASSERT, Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG, Log.VERBOSE };

    private static LOG_LEVEL logCatLevel = LOG_LEVEL.WARN;
    private static LOG_LEVEL visualLevel = LOG_LEVEL.NONE;
    private static boolean requiresConsent, consentGiven;
    private static Builder settings, pendingInit;
    private static Context appContext;
    private static OSInFocusDisplayOption inFocusOption = OSInFocusDisplayOption.InAppAlert;
    private static String userId, pushToken, externalUserId, email, emailUserId;
    private static boolean userSubscription = true, notificationsEnabled;
    private static boolean locationShared = true, locationPrompted, vibrate = true, sound = true;
    private static final Map<String, String> tags = new LinkedHashMap<>();
    private static final Map<Integer, OSNotification> posted = new LinkedHashMap<>();
    private static int nextAndroidId = 1;
    private static final List<OSPermissionObserver> permissionObservers = new ArrayList<>();
    private static final List<OSSubscriptionObserver> subscriptionObservers = new ArrayList<>();
    private static final List<OSEmailSubscriptionObserver> emailObservers = new ArrayList<>();

    public static Builder startInit(Context context) { return new Builder(context); }

    private static void init(Builder builder) {
        if (needsConsent("init")) {
            pendingInit = builder; // finished by provideUserConsent(true)
            return;
        }
        settings = builder;
        appContext = builder.context.getApplicationContext();
        if (builder.inFocusDisplaying != null) inFocusOption = builder.inFocusDisplaying;
        refreshPermission();
        changeSubscription(() -> {
            if (userId == null) {
                // The user id and push token are random UUIDs made on the device, once per
                // process, since userId stays set; the real SDK gets its player id from the
                // OneSignal server and its token from a push service.
                userId = UUID.randomUUID().toString();
                pushToken = UUID.randomUUID().toString(); // made up: there is no push service here
            }
        });
        log(LOG_LEVEL.INFO, "init: user id " + userId);
        if (builder.autoPromptLocation) promptLocation();
    }

    // --- consent and logging ---

    public static void setRequiresUserPrivacyConsent(boolean required) { requiresConsent = required; }

    public static boolean requiresUserPrivacyConsent() { return requiresConsent && !consentGiven; }

    public static void provideUserConsent(boolean consent) {
        consentGiven = consent;
        if (consent && pendingInit != null) {
            Builder builder = pendingInit;
            pendingInit = null;
            init(builder);
        }
    }

    public static void setLogLevel(LOG_LEVEL logCat, LOG_LEVEL visual) {
        logCatLevel = logCat;
        visualLevel = visual; // kept; this stand-in shows no on-screen alerts
    }

    private static void log(LOG_LEVEL level, String message) {
        if (level != LOG_LEVEL.NONE && level.ordinal() <= logCatLevel.ordinal()) Log.println(PRIORITY[level.ordinal()], TAG, message);
    }

    private static boolean needsConsent(String call) {
        if (!requiresConsent || consentGiven) return false;
        log(LOG_LEVEL.WARN, call + " needs the user's privacy consent: call provideUserConsent(true) first");
        return true;
    }

    // --- display settings ---

    public static void setInFocusDisplaying(OSInFocusDisplayOption option) { inFocusOption = option; }

    public static OSInFocusDisplayOption currentInFocusDisplayOption() { return inFocusOption; }

    /**
     * Only stored: no location is collected or sent, unlike the real SDK, which shares the device
     * location with its server when this is enabled.
     */
    public static void setLocationShared(boolean enable) { locationShared = enable; }

    public static void promptLocation() {
        if (needsConsent("promptLocation")) return;
        locationPrompted = true;
        log(LOG_LEVEL.INFO, "promptLocation: asked (this stand-in shows no prompt)");
    }

    public static void enableVibrate(boolean enable) { vibrate = enable; }

    public static void enableSound(boolean enable) { sound = enable; }

    // --- observers and state ---

    public static void addPermissionObserver(OSPermissionObserver observer) { permissionObservers.add(observer); }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) { subscriptionObservers.add(observer); }

    public static void addEmailSubscriptionObserver(OSEmailSubscriptionObserver observer) { emailObservers.add(observer); }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        refreshPermission();
        return new OSPermissionSubscriptionState(permissionJson(), subscriptionJson(), emailJson());
    }

    public static void setSubscription(boolean enable) {
        if (needsConsent("setSubscription")) return;
        // Only the local flag changes, and observers hear of it at once; the real SDK also reports
        // the setting to the OneSignal server.
        changeSubscription(() -> userSubscription = enable);
    }

    public static void setExternalUserId(String id) {
        if (needsConsent("setExternalUserId")) return;
        changeSubscription(() -> externalUserId = id);
    }

    public static void removeExternalUserId() { setExternalUserId(null); }

    private static JSONObject permissionJson() { return json("enabled", notificationsEnabled); }

    private static JSONObject subscriptionJson() {
        boolean pushAllowed = notificationsEnabled || settings == null || !settings.unsubscribeWhenNotificationsAreDisabled;
        return json("userId", userId, "pushToken", pushToken, "userSubscriptionSetting", userSubscription,
                "subscribed", userId != null && pushToken != null && userSubscription && pushAllowed,
                "externalUserId", externalUserId);
    }

    private static JSONObject emailJson() {
        return json("emailUserId", emailUserId, "emailAddress", email, "subscribed", emailUserId != null);
    }

    private static void refreshPermission() {
        if (appContext == null) return;
        boolean enabled = NotificationManagerCompat.from(appContext).areNotificationsEnabled();
        changeSubscription(() -> changePermission(() -> notificationsEnabled = enabled));
    }

    private static void changePermission(Runnable change) {
        JSONObject from = permissionJson();
        change.run();
        JSONObject to = permissionJson();
        if (from.toString().equals(to.toString())) return;
        for (OSPermissionObserver o : new ArrayList<>(permissionObservers)) o.onOSPermissionChanged(new OSPermissionStateChanges(from, to));
    }

    private static void changeSubscription(Runnable change) {
        JSONObject from = subscriptionJson();
        change.run();
        JSONObject to = subscriptionJson();
        if (from.toString().equals(to.toString())) return;
        for (OSSubscriptionObserver o : new ArrayList<>(subscriptionObservers)) o.onOSSubscriptionChanged(new OSSubscriptionStateChanges(from, to));
    }

    private static void changeEmail(Runnable change) {
        JSONObject from = emailJson();
        change.run();
        JSONObject to = emailJson();
        if (from.toString().equals(to.toString())) return;
        for (OSEmailSubscriptionObserver o : new ArrayList<>(emailObservers)) o.onOSEmailSubscriptionChanged(new OSEmailSubscriptionStateChanges(from, to));
    }

    // --- email ---

    public static void setEmail(String address, EmailUpdateHandler handler) { setEmail(address, null, handler); }

    /** authHash is accepted and not checked: there is no server here to check it against. */
    public static void setEmail(String address, String authHash, EmailUpdateHandler handler) {
        if (needsConsent("setEmail")) return;
        if (address == null || !Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            handler.onFailure(new EmailUpdateError(EmailErrorType.VALIDATION, "Email is invalid: " + address));
            return;
        }
        changeEmail(() -> {
            // The email user id is a local random UUID that is renewed only when the address
            // differs from the current one; in the real SDK the server assigns it.
            if (!address.equals(email)) emailUserId = UUID.randomUUID().toString();
            email = address;
        });
        handler.onSuccess();
    }

    public static void logoutEmail(EmailUpdateHandler handler) {
        if (needsConsent("logoutEmail")) return;
        if (email == null) {
            handler.onFailure(new EmailUpdateError(EmailErrorType.INVALID_OPERATION, "logoutEmail not valid as email was not set"));
            return;
        }
        changeEmail(() -> email = emailUserId = null);
        handler.onSuccess();
    }

    // --- tags ---

    public static void sendTag(String key, String value) { sendTags(json(key, value), null); }

    /** A value of "" (or null) deletes the key. */
    public static void sendTags(JSONObject keyValues, ChangeTagsUpdateHandler handler) {
        if (needsConsent("sendTags")) return;
        if (keyValues == null) {
            if (handler != null) handler.onFailure(new SendTagsError(-1, "sendTags: no tags given"));
            return;
        }
        // Tags change only in this in-memory map, and the handler is called right away; the real
        // SDK sends them to the OneSignal server.
        for (Iterator<String> keys = keyValues.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = keyValues.isNull(key) ? "" : keyValues.optString(key);
            if (value.isEmpty()) tags.remove(key);
            else tags.put(key, value);
        }
        if (handler != null) handler.onSuccess(new JSONObject(tags));
    }

    public static void deleteTag(String key, ChangeTagsUpdateHandler handler) {
        deleteTags("[" + JSONObject.quote(key) + "]", handler);
    }

    /** keys is a JSON array of key strings, e.g. ["level","vip"]. */
    public static void deleteTags(String keys, ChangeTagsUpdateHandler handler) {
        if (needsConsent("deleteTags")) return;
        List<String> remove = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(keys);
            for (int i = 0; i < array.length(); i++) {
                if (!(array.get(i) instanceof String key)) throw new JSONException("not a key: " + array.get(i));
                remove.add(key);
            }
        } catch (JSONException | NullPointerException e) {
            if (handler != null) handler.onFailure(new SendTagsError(-1, "deleteTags needs a JSON array of keys: " + e.getMessage()));
            return;
        }
        tags.keySet().removeAll(remove);
        if (handler != null) handler.onSuccess(new JSONObject(tags));
    }

    /** Hands null when there are no tags. */
    public static void getTags(GetTagsHandler handler) {
        if (needsConsent("getTags")) return;
        handler.tagsAvailable(tags.isEmpty() ? null : new JSONObject(tags));
    }

    // --- notifications ---

    /** Needs "contents" (language -> text) and "include_player_ids"; optional "headings" and "data". */
    public static void postNotification(String json, PostNotificationResponseHandler handler) {
        if (needsConsent("postNotification")) return;
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            handler.onFailure(json("errors", new JSONArray().put("Notification is not a JSON object: " + e.getMessage())));
            return;
        }
        JSONObject contents = message.optJSONObject("contents");
        JSONArray ids = message.optJSONArray("include_player_ids");
        JSONArray errors = new JSONArray();
        if (contents == null || contents.length() == 0) errors.put("Notification contents must be an object of language -> text");
        if (ids == null) errors.put("include_player_ids must be an array of player ids");
        if (errors.length() > 0) {
            handler.onFailure(json("errors", errors));
            return;
        }
        // No request leaves the device: success is answered here with a random id and the number
        // of listed ids, and the notification is shown only when this device's user id is listed,
        // whereas the real SDK posts to the OneSignal REST API, which delivers to each listed
        // player.
        String notificationId = UUID.randomUUID().toString();
        boolean toThisDevice = false;
        for (int i = 0; i < ids.length(); i++) toThisDevice |= userId != null && userId.equals(ids.optString(i));
        handler.onSuccess(json("id", notificationId, "recipients", ids.length()));
        if (toThisDevice) show(notificationId, pick(message.optJSONObject("headings")), pick(contents), message.optJSONObject("data"));
    }

    private static void show(String notificationId, String title, String body, JSONObject data) {
        // The notification is built and posted directly through Android's notification manager
        // with a fixed system info icon, rather than arriving by push as it does with the real
        // SDK.
        refreshPermission();
        int androidId = nextAndroidId++;
        // from Android 8 on, a channel holds vibrate and sound: one channel for each setting of them
        String channelId = CHANNEL + (vibrate ? "_vibrate" : "") + (sound ? "_sound" : "");
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(vibrate);
            if (!sound) channel.setSound(null, null);
            appContext.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, channelId)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentText(body)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS | (vibrate ? NotificationCompat.DEFAULT_VIBRATE : 0) | (sound ? NotificationCompat.DEFAULT_SOUND : 0));
        if (title != null) builder.setContentTitle(title);
        NotificationManagerCompat.from(appContext).notify(TAG, androidId, builder.build());
        OSNotification notification = new OSNotification(notificationId, title, body, data, androidId, isAppInFocus());
        posted.put(androidId, notification);
        if (settings.receivedHandler != null) settings.receivedHandler.notificationReceived(notification);
    }

    /** "en" when given, else the first language. */
    private static String pick(JSONObject languages) {
        if (languages == null || languages.length() == 0) return null;
        return languages.has("en") ? languages.optString("en") : languages.optString(languages.keys().next());
    }

    private static boolean isAppInFocus() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static void cancelNotification(int androidNotificationId) {
        posted.remove(androidNotificationId);
        if (appContext != null) NotificationManagerCompat.from(appContext).cancel(TAG, androidNotificationId);
    }

    public static void clearOneSignalNotifications() {
        for (Integer id : new ArrayList<>(posted.keySet())) cancelNotification(id);
    }

    /**
     * The host's step: the user taps a notification this stand-in posted. It leaves the bar and
     * goes to the opened handler. An unknown id does nothing.
     */
    public static void handleNotificationOpen(int androidNotificationId) {
        OSNotification notification = posted.get(androidNotificationId);
        if (notification == null) return;
        cancelNotification(androidNotificationId);
        if (settings.openedHandler != null) settings.openedHandler.notificationOpened(new OSNotificationOpenResult(notification));
    }

    /** Builds a JSON object from key, value pairs; a null value is written as JSON null. */
    static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                o.put((String) keysAndValues[i], value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }
}
