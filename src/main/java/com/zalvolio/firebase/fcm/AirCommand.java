package com.zalvolio.firebase.fcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalvolio.Conversions;
import com.onesignal.OSEmailSubscriptionObserver;
import com.onesignal.OSEmailSubscriptionStateChanges;
import com.onesignal.OSPermissionObserver;
import com.onesignal.OSPermissionStateChanges;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single entry point for every command from ActionScript. It also becomes the OneSignal
 * permission, subscription and email observer once initSDK registers it.
 */
@SuppressWarnings("all")
public class AirCommand implements FREFunction, OSPermissionObserver, OSSubscriptionObserver, OSEmailSubscriptionObserver{

    /**
     * Created on the first call and reused. It holds the data-message stack and the token-refresh
     * flag.
     */
    private SharedPreferences _prefs;
    /**
     * Replaced on every call, so dialogs, channel creation and OneSignal init use the activity
     * passed with the latest call.
     */
    private Activity _activity;

    /**
     * Called when the user's notification permission status changes.
     */
    @Override
    public void onOSPermissionChanged(OSPermissionStateChanges stateChanges) {
        // The three observer callbacks forward OneSignal's state-change JSON as a string, each
        // under its own event code.
        MyExtension.toDispatch(Constants.OS_PERMISSION_CHANGED, stateChanges.toJSONObject().toString());
    }

    /**
     * Called when the Push Subscription status changes, such as a new userId or pushToken.
     */
    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        MyExtension.toDispatch(Constants.OS_SUBSCRIPTION_CHANGED, stateChanges.toJSONObject().toString());
    }

    /**
     * Called when the email subscription status changes, such as the user consenting to privacy agreement or the email address / email token.
     */
    @Override
    public void onOSEmailSubscriptionChanged(OSEmailSubscriptionStateChanges emailStateChanges) {
        MyExtension.toDispatch(Constants.OS_EMAIL_SUBSCRIPTION_CHANGED, emailStateChanges.toJSONObject().toString());
    }

    /**
     * Shows a blocking notice only when no demo library is present and this library's name is not
     * registered. Otherwise it returns without showing anything.
     */
    private void showTestVersionDialog(){
        final String aneName = "com.zalvolio.air.extensions.firebase.fcm";
        boolean hasAnyDemoAne = com.zalvolio.dependency.overrideAir.MyExtension.hasAnyDemoAne();

        if(hasAnyDemoAne) return;

        if(com.zalvolio.dependency.overrideAir.MyExtension.isAneRegistered(aneName)){
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_activity);
        final AlertDialog dialog;

        dialogBuilder.setTitle("DEMO ANE!");
        String mess = "The library '"+aneName+"' is not registered!";
        dialogBuilder.setMessage(mess);
        // Not cancelable, so only the OK button closes it.
        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton("OK", (dia, which) -> dia.dismiss());

        dialog=dialogBuilder.create();

        dialog.show();
    }

    @Override
    public FREObject call(FREContext freContext, FREObject[] args) {
        // args[0] is the command name. It must match a commands constant exactly, case included,
        // or valueOf throws IllegalArgumentException, which is not caught here.
        String command = Conversions.AirToJava_String(args[0]);
        _activity = freContext.getActivity();

        // Opened once per instance in private mode; every later call reads the same file.
        if(_prefs == null) _prefs = _activity.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);

        commands cmd = commands.valueOf(command);

        switch (cmd){
            case isTestVersion:
                showTestVersionDialog();
                break;

            case getDataMessagesStack:
                // holds messages that comes from FCM as data-message and user has not read them yet
                String messages = _prefs.getString(Constants.KEY_DATA_MSG, "[]");
                // The stored value is a JSON array string, and the "[]" default means nothing is
                // dispatched when no message was stored. The stack is cleared afterwards even if
                // dispatchStack stopped partway.
                dispatchStack(messages);

                // reset the stack to empty array
                _prefs.edit().putString(Constants.KEY_DATA_MSG, "[]").apply();
                break;

            case getInstanceId:
                getInstanceId();
                break;

            case checkIfTokenRefreshed:
                checkIfTokenRefreshed();
                break;

            case subscribeToTopic:
                // subscribe to a topic
                subscribeToTopic(Conversions.AirToJava_String(args[1]));
                break;

            case unsubscribeFromTopic:
                // Unsubscribe from a topic
                unsubscribeFromTopic(Conversions.AirToJava_String(args[1]));
                break;

            case setAutoInitEnabled:
                // Enable or disable FCM auto-initialization.
                FirebaseMessaging.getInstance().setAutoInitEnabled(Conversions.AirToJava_Boolean(args[1]));
                break;

            // Commands that produce a value return it directly; all others reach the null at the
            // end.
            case getAutoInitEnabled:
                // Check whether FCM auto-initialization is enabled.
                return Conversions.JavaToAir_Boolean(FirebaseMessaging.getInstance().isAutoInitEnabled());

            case isBackgroundRestricted:
                // always reports false
                return Conversions.JavaToAir_Boolean(isBackgroundRestricted());

            // Only JSONException is caught here. An unparsable lightColor throws
            // IllegalArgumentException from Color.parseColor and leaves this method.
            case createNotificationChannel:
                try {
                    createNotificationChannel(Conversions.AirToJava_String(args[1]));

                } catch (JSONException e) {
                   toTrace(e.getMessage());
                }
                break;

            case getRequiresUserPrivacyConsent:
                // Called to check whether user privacy consent is required.
                return Conversions.JavaToAir_Boolean(getRequiresUserPrivacyConsent());

            case setRequiresUserPrivacyConsent:
                // Sets whether user privacy consent is required.
                setRequiresUserPrivacyConsent(Conversions.AirToJava_Boolean(args[1]));
                break;

            case consentGranted:
                // This must be called after the OneSignal initialization API and after your App receives consent from the user.
                consentGranted(Conversions.AirToJava_Boolean(args[1]));
                break;

            case setLogLevel:
                // Enable logging to help debug if you run into an issue setting up OneSignal.
                setLogLevel(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Integer(args[2]));
                break;

            case initSDK:
                // Handles all of your app’s OneSignal initialization code that runs on app start.
                initSDK(Conversions.AirToJava_String(args[1]));
                break;

            case setInFocusDisplayType:
                // Sets how notifications are displayed while the app is in focus.
                setInFocusDisplayType(Conversions.AirToJava_Integer(args[1]));
                break;

            case getInFocusDisplayType:
                // This will return the currently set inFocusDisplayOption
                return Conversions.JavaToAir_Integer(getInFocusDisplayType());

            case getPermissionSubscriptionState:
                // Retrieves the OSPermissionSubscriptionState object.
                return Conversions.JavaToAir_String(getPermissionSubscriptionState());

            case getTags:
                // Call this to get current application tags set in OneSignal with error object if request failed.
                getTags();
                break;

            case sendTag:
                // Call this to send a tag set with a user ID attribute.
                sendTag(Conversions.AirToJava_String(args[1]), Conversions.AirToJava_String(args[2]));
                break;

            case sendTags:
                // Call this to send multiple tags set with a user ID attribute.
                sendTags(Conversions.AirToJava_String(args[1]));
                break;

            case deleteTag:
                // Call this to delete a tag set with a user id attribute.
                deleteTag(Conversions.AirToJava_String(args[1]));
                break;

            case deleteTags:
                // Deletes multiple tags that were previously set on a user through OneSignal.sendTags or OneSignal.sendTag
                deleteTags(Conversions.AirToJava_String(args[1]));
                break;

            case setSubscription:
                // Enable or disable push subscription.
                setSubscription(Conversions.AirToJava_Boolean(args[1]));
                break;

            case setEmail:
                // Sets an email address for the device and associates with a custom user ID if you set one.
                setEmail(Conversions.AirToJava_String(args[1]), Conversions.AirToJava_String(args[2]));
                break;

            case logoutEmail:
                // Logs out the email from the device
                logoutEmail();
                break;

            case setExternalUserId:
                // Associate an external user ID with this device for use with the REST API.
                setExternalUserId(Conversions.AirToJava_String(args[1]));
                break;

            case removeExternalUserId:
                // Removes external user IDs from the device state.
                OneSignal.removeExternalUserId();
                break;

            // The command string must be the lower-case "setlocationshared", matching the enum
            // constant.
            case setlocationshared:
                //Disable or enable location collection (Defaults to enabled if your app has location permission).
                setlocationshared(Conversions.AirToJava_Boolean(args[1]));
                break;

            case promptLocation:
                // Prompt the user for location permissions in order to use location features.
                OneSignal.promptLocation();
                break;

            case postNotification:
                // Sends a push notification to the current user from the device through the OneSignal REST API.
                postNotification(Conversions.AirToJava_String(args[1]));
                break;

            case cancelNotification:
                // Dismisses the notification displayed by OneSignal
                OneSignal.cancelNotification(Conversions.AirToJava_Integer(args[1]));
                break;

            case clearOneSignalNotifications:
                // Removes all of your OneSignal notifications from the Android notification bar and also marks them as seen/clicked.
                OneSignal.clearOneSignalNotifications();
                break;

            case enableVibrate:
                // For Android 7.1 and older, disable vibrations from notifications posted from the device.
                OneSignal.enableVibrate(Conversions.AirToJava_Boolean(args[1]));
                break;

            case enableSound:
                // For Android 7.1 and older, disable the sound played from notifications posted from the device.
                OneSignal.enableSound(Conversions.AirToJava_Boolean(args[1]));
                break;


        }

        // null tells ActionScript that the command has no return value.
        return null;
    }

    /**
     * Builds a channel from a JSON object. Every key read below must be present, even when empty,
     * because getString, getInt, getBoolean and getJSONArray throw on a missing key.
     */
    private void createNotificationChannel(String json) throws JSONException {
        // Channels exist only from API 26; earlier versions only get a trace.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            JSONObject o = new JSONObject(json);

            // importance uses 1 to 5 for MIN through MAX. Any other number, 0 included, becomes
            // IMPORTANCE_NONE.
            int importance = o.getInt("importance");

            switch(importance){
                case 1:
                    importance = NotificationManager.IMPORTANCE_MIN;
                    break;
                case 2:
                    importance = NotificationManager.IMPORTANCE_LOW;
                    break;
                case 3:
                    importance = NotificationManager.IMPORTANCE_DEFAULT;
                    break;
                case 4:
                    importance = NotificationManager.IMPORTANCE_HIGH;
                    break;
                case 5:
                    importance = NotificationManager.IMPORTANCE_MAX;
                    break;
                default:
                    importance = NotificationManager.IMPORTANCE_NONE;
                    break;
            }

            NotificationChannel channel = new NotificationChannel(o.getString("id"), o.getString("name"), importance);

            // sound
            String rawSound = o.getString("rawSound");
            if(rawSound.length() > 0){
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                channel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + _activity.getApplicationContext().getPackageName() + "/raw/" + rawSound), audioAttributes);
            }

            // color
            String lightColor = o.getString("lightColor");
            // An empty string leaves the light color unset. Otherwise Color.parseColor needs a
            // form like "#FF0000" or "#80FF0000".
            if(lightColor.length() > 0){
                channel.setLightColor(Color.parseColor(lightColor));
            }

            // group
            String group = o.getString("groupId");
            if(group.length() > 0){
                channel.setGroup(group);
            }

            // lockscreen visible
            int lockscreenVisible = o.getInt("lockscreenVisibility");
            // -1000 or lower means leave unchanged: 1 (VISIBILITY_PUBLIC) is applied, -1000 is
            // skipped.
            if(lockscreenVisible > -1000){
                channel.setLockscreenVisibility(lockscreenVisible);
            }

            // description
            String desc = o.getString("desc");
            if(desc.length() > 0){
                channel.setDescription(desc);
            }

            // These four flags are always applied, so they are required booleans.
            channel.enableLights(o.getBoolean("isLightsEnabled"));
            channel.enableVibration(o.getBoolean("isVibrationEnabled"));
            channel.setBypassDnd(o.getBoolean("bypassDnd"));
            channel.setShowBadge(o.getBoolean("showBadge"));

            // Vibration Pattern
            final JSONArray vibA = o.getJSONArray("vibrationPattern");
            // Each entry is read as an int and widened to long. An empty array still sets an empty
            // pattern.
            long[] vibrationPattern = new long[vibA.length()];
            for(int counter = 0; counter < vibA.length(); counter++){
                vibrationPattern[counter] = vibA.getInt(counter);
            }
            channel.setVibrationPattern(vibrationPattern);

            NotificationManager manager = (NotificationManager)_activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not reset settings the user changed.
            manager.createNotificationChannel(channel);

        } else {
            toTrace("Android API is lower than 26. You don't need to call createNotificationChannel at all. This will be ignored.");
        }
    }

    /**
     * Hard-coded result; no system check is made.
     */
    private Boolean isBackgroundRestricted(){
        return false;
    }

    /**
     * The result arrives later under ON_TOKEN as "token|||<token>" or "error|||<message>", so the
     * receiver splits on "|||".
     */
    private void getInstanceId(){
        FirebaseInstanceId.getInstance()
                .getInstanceId()
                .addOnSuccessListener(result -> {
                    // Get new Instance ID token
                    String token = result.getToken();
                    MyExtension.toDispatch(Constants.ON_TOKEN, "token|||"+token);
                })
                .addOnFailureListener(e -> {
                    MyExtension.toDispatch(Constants.ON_TOKEN, "error|||"+e.getMessage());
                });
    }

    /**
     * The flag and token are written elsewhere. When the flag is set, the stored token is
     * dispatched once and the flag is cleared, so the next call sends nothing.
     */
    private void checkIfTokenRefreshed(){
        if(_prefs.getBoolean(Constants.KEY_IS_TOKEN_REFRESHED, false)){
            MyExtension.toDispatch(Constants.TOKEN_REFRESHED, _prefs.getString(Constants.KEY_TOKEN, "this def value will always be overriden by the real token."));

            // reset the isTokenRefreshed
            _prefs.edit().putBoolean(Constants.KEY_IS_TOKEN_REFRESHED, false).apply();
        }
    }

    /**
     * Completion arrives later under ON_UNSUBSCRIBE as "<topic>|||true" or "<topic>|||false".
     */
    private void unsubscribeFromTopic(String topic){
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(task -> {
                    if(task.isSuccessful()){
                        MyExtension.toDispatch(Constants.ON_UNSUBSCRIBE, topic+"|||true");
                    } else {
                        MyExtension.toDispatch(Constants.ON_UNSUBSCRIBE, topic+"|||false");
                    }
                });
    }

    /**
     * Completion arrives later under ON_SUBSCRIBE as "<topic>|||true" or "<topic>|||false".
     */
    private void subscribeToTopic(String topic){
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(task -> {
                    if(task.isSuccessful()){
                        MyExtension.toDispatch(Constants.ON_SUBSCRIBE, topic+"|||true");
                    } else {
                        MyExtension.toDispatch(Constants.ON_SUBSCRIBE, topic+"|||false");
                    }
                });

    }

    /**
     * Dispatches each element as its own ON_MESSAGE event, and every element must be a JSON
     * object. A parse error stops at that element, earlier ones stay dispatched, and the error is
     * only traced.
     */
    public void dispatchStack(String jsonArrayStr) {
        try {
            // convert the string to JSONArray
            JSONArray jsonArray = new JSONArray(jsonArrayStr);

            // loop through the array to dispatch all the messages
            for (int ctr = 0; ctr < jsonArray.length(); ctr++){
                JSONObject message = jsonArray.getJSONObject(ctr);
                MyExtension.toDispatch(Constants.ON_MESSAGE, message.toString());
            }

        } catch (Exception e) {
            toTrace(e.getMessage());
        }
    }

    /**
     * msg is the notification JSON as a string; both outcomes dispatch OneSignal's response JSON.
     */
    private void postNotification(String msg){
        OneSignal.postNotification(msg, new OneSignal.PostNotificationResponseHandler() {
            @Override
            public void onSuccess(final JSONObject jsonResponse) {
                MyExtension.toDispatch(Constants.POST_NOTIFICATION_SUCCESS, jsonResponse.toString());
            }

            @Override
            public void onFailure(final JSONObject jsonResponse) {
                MyExtension.toDispatch(Constants.POST_NOTIFICATION_FAILURE, jsonResponse.toString());
            }
        });
    }

    private void setlocationshared(Boolean shared){
        OneSignal.setLocationShared(shared);
    }

    private void setExternalUserId(String userID){
        OneSignal.setExternalUserId(userID);
    }

    private void logoutEmail(){
        OneSignal.logoutEmail(new OneSignal.EmailUpdateHandler() {
            @Override
            public void onSuccess() {
                MyExtension.toDispatch(Constants.LOGOUT_EMAIL_SUCCESS, "");
            }

            @Override
            public void onFailure(OneSignal.EmailUpdateError error) {
                MyExtension.toDispatch(Constants.LOGOUT_EMAIL_FAILURE, error.getMessage());
            }
        });
    }

    /**
     * An empty emailAuthToken selects the overload without a token. It must not be null, since
     * length() is called on it.
     */
    private void setEmail(String email, String emailAuthToken){

        final OneSignal.EmailUpdateHandler handler = new OneSignal.EmailUpdateHandler() {
            @Override
            public void onSuccess() {
                MyExtension.toDispatch(Constants.SET_EMAIL_SUCCESS, ""); 
            }

            @Override
            public void onFailure(OneSignal.EmailUpdateError error) {
                MyExtension.toDispatch(Constants.SET_EMAIL_FAILURE, error.getMessage());
            }
        };


        // An empty string selects the no-token overload; any non-empty string is passed as the
        // auth token.
        if(emailAuthToken.length() < 1){
            OneSignal.setEmail(email, handler);
        } else {
            OneSignal.setEmail(email, emailAuthToken, handler);
        }
    }

    private void setSubscription(Boolean enable){
        OneSignal.setSubscription(enable);
    }

    /**
     * multipleTags is handed to OneSignal as a string unchanged; anything thrown by the call is
     * traced.
     */
    private void deleteTags(String multipleTags){
        try {
            OneSignal.deleteTags(multipleTags, new OneSignal.ChangeTagsUpdateHandler() {
                @Override
                public void onSuccess(JSONObject tags) {
                    MyExtension.toDispatch(Constants.TAGS_DELETE_SUCCESS, tags.toString());
                }

                @Override
                public void onFailure(OneSignal.SendTagsError sendTagsError) {
                    MyExtension.toDispatch(Constants.TAGS_DELETE_FAILURE, sendTagsError.getMessage());
                }
            });
        } catch (Exception e) {
            toTrace(e.getMessage());
        }
    }

    /**
     * Success and failure use the same event codes as deleteTags.
     */
    private void deleteTag(String key){

        OneSignal.deleteTag(key, new OneSignal.ChangeTagsUpdateHandler() {
            @Override
            public void onSuccess(JSONObject tags) {
                MyExtension.toDispatch(Constants.TAGS_DELETE_SUCCESS, tags.toString());
            }

            @Override
            public void onFailure(OneSignal.SendTagsError sendTagsError) {
                MyExtension.toDispatch(Constants.TAGS_DELETE_FAILURE, sendTagsError.getMessage());
            }
        });
    }

    /**
     * tags must be a JSON object string such as {"level":"3","vip":"1"}. A parse error is traced
     * and nothing is sent.
     */
    private void sendTags(String tags){
        try {
            OneSignal.sendTags(new JSONObject(tags), new OneSignal.ChangeTagsUpdateHandler() {
                @Override
                public void onSuccess(JSONObject tags) {
                    MyExtension.toDispatch(Constants.TAGS_SEND_SUCCESS, tags.toString());
                }

                @Override
                public void onFailure(OneSignal.SendTagsError sendTagsError) {
                    MyExtension.toDispatch(Constants.TAGS_SEND_FAILURE, sendTagsError.getMessage());
                }
            });
        } catch (Exception e) {
            toTrace(e.getMessage());
        }
    }

    /**
     * No callback is given, so no event follows.
     */
    private void sendTag(String key, String value){
        OneSignal.sendTag(key, value);
    }

    private void getTags(){

        OneSignal.getTags(new OneSignal.GetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject tags) {
                // tags may be null if there are no tags
                if(tags == null){
                    tags = new JSONObject();
                }

                // Always dispatches an object, "{}" when there are no tags, never "null".
                MyExtension.toDispatch(Constants.TAGS_GET, tags.toString());
            }
        });
    }

    private String getPermissionSubscriptionState(){
        return OneSignal.getPermissionSubscriptionState().toJSONObject().toString();
    }

    /**
     * Uses the same numbering as setInFocusDisplayType and initSDK: 0 None, 1 InAppAlert, 2
     * Notification.
     */
    private int getInFocusDisplayType(){
        int val = 0;
        switch(OneSignal.currentInFocusDisplayOption()){
            case None:
                val = 0;
                break;
            case InAppAlert:
                val = 1;
                break;
            case Notification:
                val = 2;
                break;
        }

        return val;
    }

    /**
     * Numbers outside 0 to 2 fall back to None.
     */
    private void setInFocusDisplayType(int type){
        OneSignal.OSInFocusDisplayOption option = OneSignal.OSInFocusDisplayOption.None;

        switch(type){
            case 0:
                option = OneSignal.OSInFocusDisplayOption.None;
                break;
            case 1:
                option = OneSignal.OSInFocusDisplayOption.InAppAlert;
                break;
            case 2:
                option = OneSignal.OSInFocusDisplayOption.Notification;
                break;
        }

        OneSignal.setInFocusDisplaying(option);
    }

    /**
     * Reads autoPromptLocation, inFocusDisplayOption, disableGmsMissingPrompt,
     * unsubscribeWhenNotificationsAreDisabled and filterOtherGCMReceivers, and each must be
     * present. Any exception is traced. If it happens before init(), no observer is added.
     */
    private void initSDK(String strJson){
        try {
            final JSONObject jo = new JSONObject(strJson);

            OneSignal.Builder builder = OneSignal.startInit(_activity);
            builder.autoPromptLocation(jo.getBoolean("autoPromptLocation"));

            OneSignal.OSInFocusDisplayOption displayType = OneSignal.OSInFocusDisplayOption.None;
            // Same 0 to 2 mapping as setInFocusDisplayType; other values keep None.
            switch(jo.getInt("inFocusDisplayOption")){
                case 0:
                    displayType = OneSignal.OSInFocusDisplayOption.None;
                    break;
                case 1:
                    displayType = OneSignal.OSInFocusDisplayOption.InAppAlert;
                    break;
                case 2:
                    displayType = OneSignal.OSInFocusDisplayOption.Notification;
                    break;
            }

            builder.inFocusDisplaying(displayType);
            builder.disableGmsMissingPrompt(jo.getBoolean("disableGmsMissingPrompt"));
            builder.unsubscribeWhenNotificationsAreDisabled(jo.getBoolean("unsubscribeWhenNotificationsAreDisabled"));
            builder.filterOtherGCMReceivers(jo.getBoolean("filterOtherGCMReceivers"));
            builder.setNotificationReceivedHandler(new ReceivedHandler());
            builder.setNotificationOpenedHandler(new OpenedHandler());

            builder.init();
            // Observers are added only after init() returns.
            OneSignal.addPermissionObserver(this);
            OneSignal.addSubscriptionObserver(this);
            OneSignal.addEmailSubscriptionObserver(this);

        } catch (Exception e) {
            toTrace(e.getMessage());
        }
    }

    /**
     * Both levels map 0 to 6 onto NONE, FATAL, ERROR, WARN, INFO, DEBUG and VERBOSE, and an
     * out-of-range value becomes NONE. Example: (2, 0) sets ERROR for logcat and NONE for
     * on-screen alerts.
     */
    private void setLogLevel(int logCatLevel, int visualLevel){

        OneSignal.LOG_LEVEL logCat = OneSignal.LOG_LEVEL.NONE;
        OneSignal.LOG_LEVEL visual = OneSignal.LOG_LEVEL.NONE;

        switch(logCatLevel){
            case 0:
                logCat = OneSignal.LOG_LEVEL.NONE;
                break;
            case 1:
                logCat = OneSignal.LOG_LEVEL.FATAL;
                break;
            case 2:
                logCat = OneSignal.LOG_LEVEL.ERROR;
                break;
            case 3:
                logCat = OneSignal.LOG_LEVEL.WARN;
                break;
            case 4:
                logCat = OneSignal.LOG_LEVEL.INFO;
                break;
            case 5:
                logCat = OneSignal.LOG_LEVEL.DEBUG;
                break;
            case 6:
                logCat = OneSignal.LOG_LEVEL.VERBOSE;
                break;
        }

        switch(visualLevel){
            case 0:
                visual = OneSignal.LOG_LEVEL.NONE;
                break;
            case 1:
                visual = OneSignal.LOG_LEVEL.FATAL;
                break;
            case 2:
                visual = OneSignal.LOG_LEVEL.ERROR;
                break;
            case 3:
                visual = OneSignal.LOG_LEVEL.WARN;
                break;
            case 4:
                visual = OneSignal.LOG_LEVEL.INFO;
                break;
            case 5:
                visual = OneSignal.LOG_LEVEL.DEBUG;
                break;
            case 6:
                visual = OneSignal.LOG_LEVEL.VERBOSE;
                break;
        }

        OneSignal.setLogLevel(logCat, visual);
    }

    private void consentGranted(Boolean accepted){
        OneSignal.provideUserConsent(accepted);
    }

    private Boolean getRequiresUserPrivacyConsent(){
        return OneSignal.requiresUserPrivacyConsent();
    }

    private void setRequiresUserPrivacyConsent(Boolean isRequired){
        OneSignal.setRequiresUserPrivacyConsent(isRequired);
    }

    /**
     * Traces are tagged with this library's name and the simple class name AirCommand.
     */
    private void toTrace(String msg){
        com.zalvolio.dependency.overrideAir.MyExtension.toTrace(Constants.ANE_NAME, this.getClass().getSimpleName(), msg);
    }

    /**
     * Constant names are the command strings sent from ActionScript, so renaming one breaks that
     * command. Order does not matter because lookup is by name.
     */
    private enum commands {
        isTestVersion, getDataMessagesStack, getInstanceId, checkIfTokenRefreshed, subscribeToTopic, unsubscribeFromTopic, setAutoInitEnabled, getAutoInitEnabled, isBackgroundRestricted, createNotificationChannel,
        getRequiresUserPrivacyConsent, setRequiresUserPrivacyConsent, consentGranted, setLogLevel, initSDK, setInFocusDisplayType, getInFocusDisplayType, getPermissionSubscriptionState, getTags, sendTag, sendTags, deleteTag,
        deleteTags, setSubscription, setEmail, logoutEmail, setExternalUserId, removeExternalUserId, setlocationshared, promptLocation, postNotification, cancelNotification, clearOneSignalNotifications,
        enableVibrate, enableSound
    }
}
