/*
 * Receives Firebase Cloud Messaging callbacks and forwards new tokens and each message's data map
 * to AIR through MyExtension.toDispatch. When MyExtension.AS3_CONTEXT is null, it writes them to
 * private SharedPreferences instead. The token is stored with a refreshed flag, and messages are
 * appended to a JSON array. sendNotification and buildPendingIntent post a system notification
 * whose tap opens a VIEW intent. That intent has the package name as scheme and the message JSON
 * as authority, the same URI shape that MyFirebaseMessagingIntent builds. toTrace logs through the
 * AIR tracer and falls back to logcat.
 */
package com.zalvolio.firebase.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Fetched lazily on first need and then reused, and both the token path and the message path
     * open the same preferences file.
     */
    private SharedPreferences _prefs;


    /**
     * Called when a new registration token is generated.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        if(MyExtension.AS3_CONTEXT != null){
            // Send token to air immediately
            MyExtension.toDispatch(Constants.TOKEN_REFRESHED, token);
        }
        else{
            // all we can do here is to save the data so it can be sent to AIR as soon as AIR is ready
            if(_prefs == null){
                _prefs = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);
            }
            // These are two separate edits, each applied asynchronously: the token is written
            // first, then the boolean flag that marks a refresh.
            _prefs.edit().putString(Constants.KEY_TOKEN, token).apply();
            _prefs.edit().putBoolean(Constants.KEY_IS_TOKEN_REFRESHED, true).apply();
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        toTrace("remoteMessage.toString() = " + remoteMessage.toString());
        toTrace("remoteMessage.getFrom() = " + remoteMessage.getFrom());
        toTrace("remoteMessage.getTo() = " + remoteMessage.getTo());
        toTrace("remoteMessage.getData() = " + remoteMessage.getData());
        toTrace("remoteMessage.getPriority() = " + remoteMessage.getPriority());
        toTrace("remoteMessage.getOriginalPriority() = " + remoteMessage.getOriginalPriority());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            toTrace("remoteMessage.getNotification().getBody() = " + remoteMessage.getNotification().getBody());
            toTrace("remoteMessage.getNotification().getClickAction() = " + remoteMessage.getNotification().getClickAction());
            toTrace("remoteMessage.getNotification().getTitle() = " + remoteMessage.getNotification().getTitle());
            toTrace("remoteMessage.getNotification().getSound() = " + remoteMessage.getNotification().getSound());
            toTrace("remoteMessage.getNotification().getChannelId() = " + remoteMessage.getNotification().getChannelId());
            toTrace("remoteMessage.getNotification().getImageUrl() = " + remoteMessage.getNotification().getImageUrl());
        }


        // Only the data map is forwarded or stored. The notification fields above are just logged.
        if (MyExtension.AS3_CONTEXT != null) {
            toTrace("MyExtension.AS3_CONTEXT != null so we can dispatch to AIR");
            MyExtension.toDispatch(Constants.ON_MESSAGE, new JSONObject(remoteMessage.getData()).toString());
        }
        else{
            // all we can do here is to save the data so it can be sent to AIR as soon as AIR is ready
            toTrace("MyExtension.AS3_CONTEXT == null so we cannot dispatch to AIR");

            if(_prefs == null){
                _prefs = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);
            }
            // Messages accumulate here. With nothing saved, the default [] starts a new array, and
            // each call appends one object. Data {"id":"7"} turns [] into [{"id":"7"}], and the
            // next message is added after it.
            String savedData = _prefs.getString(Constants.KEY_DATA_MSG, "[]");

            try {
                JSONArray jArray = new JSONArray(savedData);
                jArray.put(new JSONObject(remoteMessage.getData()));

                toTrace("save data for future AIR launch: " + jArray.toString());
                _prefs.edit().putString(Constants.KEY_DATA_MSG, jArray.toString()).apply();
            }
            catch (Exception e){
                toTrace(e.getMessage());
            }
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();

        // Dispatches an empty payload, with no preferences fallback on this path.
        MyExtension.toDispatch(Constants.DELETED_MESSAGES, "");
    }

    @Override
    public void onMessageSent(@NonNull String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(@NonNull String s, @NonNull Exception e) {
        super.onSendError(s, e);
    }

    // Shows a system notification that opens the app with the given data when tapped.
    private void sendNotification(String messageBody, String title, String data) {
        toTrace("sendNotification started...");

        Intent broadcastIntent = new Intent();
        PendingIntent actionIntent = PendingIntent.getBroadcast(this,
                0, broadcastIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        PackageInfo ai = null;

        try {
            ai = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            toTrace( "ai.packageName = " + ai.packageName );
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            toTrace("e.getLocalizedMessage() = " + e.getLocalizedMessage());
        }

        final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The small icon is the app's own icon from its PackageInfo, and the content intent
        // carries data as the URI authority.
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon( ai.applicationInfo.icon )
                .setContentTitle( title )
                .setContentText( messageBody )
                .setAutoCancel( true )
                .setSound( defaultSoundUri )
                .setContentIntent( buildPendingIntent(this, getPackageName(), data) );

        toTrace("NotificationCompat.Builder");

        final NotificationManager notificationManager = (NotificationManager) this.getSystemService( NOTIFICATION_SERVICE );
        // The notification id is fixed at 0, so each call replaces the notification posted before
        // it.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private PendingIntent buildPendingIntent(Context context, String scheme, String jsonResult){
        toTrace("buildPendingIntent 01");

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme);
        builder.authority(jsonResult);
        Uri uri = builder.build();
        toTrace("buildPendingIntent $scheme = " + scheme);
        toTrace("buildPendingIntent $jsonResult = " + jsonResult);


        Intent actionIntent = new Intent(Intent.ACTION_VIEW, uri);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance of the target is brought forward and
        // gets onNewIntent rather than a new instance being created.
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        toTrace("buildPendingIntent 02");

        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent and creates a new one
        // instead of updating the old one.
        return PendingIntent.getActivity(context, 0, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }


    /**
     * Any Error from the AIR tracer call, such as a class missing at runtime, sends the message to
     * logcat under ANE_NAME as ClassName|||message instead.
     */
    private void toTrace(String str){
        try{
            com.zalvolio.dependency.overrideAir.MyExtension.toTrace(Constants.ANE_NAME, this.getClass().getSimpleName(), str);
        }catch (Error err){
            Log.d(Constants.ANE_NAME, this.getClass().getSimpleName() + "|||" + str);
        }
    }
}
