/*
 * Tests the Firebase messaging extension the way AIR uses it: each test builds an AirHost, which
 * starts the app, waits for Firebase's first token and loads the extension, then calls commands
 * and reads the events its context received. Device-side events come from a freshly created
 * messaging service or a built tap activity. Their effect is checked either live, with the
 * extension loaded, or after a later load, when the extension hands over what it stored. The
 * static MyExtension.AS3_CONTEXT links the service to AIR, so it is cleared after every test.
 */
package com.zalvolio.firebase.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;


import com.adobe.air.AndroidActivityWrapper;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvolio.AirHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import air.com.hfg.door.room.escape.adventure.mystery.level.lock.key.hidden.cage.AIRAppEntry;
import air.com.hfg.door.room.escape.adventure.mystery.level.lock.key.hidden.cage.BuildConfig;

/** The Firebase side of the messaging extension, as AIR calls it (A1, F1 to F11). */
@RunWith(RobolectricTestRunner.class)
public class FirebaseJobsTest {
    /**
     * The Robolectric application, used for package, notification channel and started-activity
     * checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void unload() {
        // Clearing the static context means tests that send before loading start with no context,
        // as when AIR is not running.
        MyExtension.AS3_CONTEXT = null;
    }

    private static MyFirebaseMessagingService service() {
        // A new service per call, created so its onCreate has run before a message or token is
        // handed to it.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private static RemoteMessage message(String key, String value) {
        // A data-only message carrying one key and value.
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return new RemoteMessage(bundle);
    }

    @Test
    public void appEntryIsTheLauncherAndAirsActivity() {
        // The manifest's launcher must be AIRAppEntry, and AIR's activity wrapper must return the
        // same activity the context reports.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertEquals(AIRAppEntry.class.getName(), launcher.getComponent().getClassName());
        AirHost air = new AirHost(new MyExtension());
        assertSame(air.app.get(), air.context.getActivity());
        assertSame(air.app.get(), AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity());
    }

    @Test
    public void extensionLoadsAndDisposesItsContext() {
        MyExtension extension = new MyExtension();
        AirHost air = new AirHost(extension);
        assertSame(air.context, MyExtension.AS3_CONTEXT);
        assertNotNull(air.context.getFunctions().get("command"));
        extension.dispose();
        assertNull(MyExtension.AS3_CONTEXT);
        // After dispose, a dispatch must leave the old context's events empty.
        MyExtension.toDispatch(Constants.ON_MESSAGE, "{}");
        assertTrue(air.context.getEvents().isEmpty());
    }

    @Test
    public void unregisteredExtensionShowsTheDemoNotice() {
        // Calling isTestVersion must leave a showing dialog titled "DEMO ANE!".
        new AirHost(new MyExtension()).call("isTestVersion");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("DEMO ANE!", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void dataMessageIsDeliveredLive() throws Exception {
        AirHost air = new AirHost(new MyExtension());
        service().onMessageReceived(message("level", "7"));
        // A message received while loaded arrives as an ON_MESSAGE event whose level is the data
        // as JSON.
        assertEquals("7", new JSONObject(air.last(Constants.ON_MESSAGE)).getString("level"));
    }

    @Test
    public void dataMessagesKeptWhileAirIsDownComeInOrderOnce() throws Exception {
        // Sent before any AirHost exists, so no context is loaded and the messages have to be
        // stored.
        service().onMessageReceived(message("n", "1"));
        service().onMessageReceived(message("n", "2"));
        AirHost air = new AirHost(new MyExtension());
        // The first call hands both stored messages over in the order received; the second adds
        // none, so the count stays 2.
        air.call("getDataMessagesStack");
        List<String> messages = air.events(Constants.ON_MESSAGE);
        assertEquals(2, messages.size());
        assertEquals("1", new JSONObject(messages.get(0)).getString("n"));
        assertEquals("2", new JSONObject(messages.get(1)).getString("n"));
        air.call("getDataMessagesStack");
        assertEquals(2, air.events(Constants.ON_MESSAGE).size());
    }

    @Test
    public void newTokenIsDeliveredLive() {
        AirHost air = new AirHost(new MyExtension());
        service().onNewToken("live-token");
        // A token that arrives live is dispatched at once, so checkIfTokenRefreshed adds no second
        // event.
        assertEquals("live-token", air.last(Constants.TOKEN_REFRESHED));
        air.call("checkIfTokenRefreshed");
        assertEquals(1, air.events(Constants.TOKEN_REFRESHED).size());
    }

    @Test
    public void tokenRefreshedWhileAirIsDownIsHandedOverOnce() {
        service().onNewToken("kept-token");
        AirHost air = new AirHost(new MyExtension());
        // A stored token is handed over on the first check only; the second check adds nothing.
        air.call("checkIfTokenRefreshed");
        air.call("checkIfTokenRefreshed");
        assertEquals(Arrays.asList("kept-token"), air.events(Constants.TOKEN_REFRESHED));
    }

    @Test
    public void instanceIdGivesTheSameTokenTwice() throws Exception {
        AirHost air = new AirHost(new MyExtension());
        air.call("getInstanceId");
        // The getInstanceId event comes from another thread, hence await; its level is "token|||"
        // followed by an id, a colon and at least 40 characters.
        String token = air.await(Constants.ON_TOKEN, 10000);
        assertTrue(token, token.matches("token\\|\\|\\|.+:.{40,}"));
        // Clearing the events makes the second await see only the new answer.
        air.context.getEvents().clear();
        air.call("getInstanceId");
        assertEquals(token, air.await(Constants.ON_TOKEN, 10000));
    }

    @Test
    public void topicIsSubscribedAndUnsubscribed() throws Exception {
        AirHost air = new AirHost(new MyExtension());
        air.call("subscribeToTopic", "weekly");
        // Subscribe and unsubscribe each report "topic|||true" once done.
        assertEquals("weekly|||true", air.await(Constants.ON_SUBSCRIBE, 10000));
        air.call("unsubscribeFromTopic", "weekly");
        assertEquals("weekly|||true", air.await(Constants.ON_UNSUBSCRIBE, 10000));
    }

    @Test
    public void autoInitIsSetAndReadBack() {
        AirHost air = new AirHost(new MyExtension());
        air.call("setAutoInitEnabled", false);
        assertFalse(air.call("getAutoInitEnabled").getAsBool());
        air.call("setAutoInitEnabled", true);
        assertTrue(air.call("getAutoInitEnabled").getAsBool());
    }

    @Test
    public void backgroundRestrictionIsReportedOff() {
        assertFalse(new AirHost(new MyExtension()).call("isBackgroundRestricted").getAsBool());
    }

    private static String channel(String id, int importance) {
        // Channel JSON with the keys a channel needs; tests vary id and importance or drop a key.
        return "{\"id\":\"" + id + "\",\"name\":\"News\",\"importance\":" + importance + ",\"rawSound\":\"\","
                + "\"lightColor\":\"#FF0000\",\"groupId\":\"\",\"lockscreenVisibility\":1,\"desc\":\"Daily\","
                + "\"isLightsEnabled\":true,\"isVibrationEnabled\":true,\"bypassDnd\":false,\"showBadge\":true,"
                + "\"vibrationPattern\":[0,250,250]}";
    }

    @Test
    public void notificationChannelIsCreatedFromItsJson() {
        new AirHost(new MyExtension()).call("createNotificationChannel", channel("news", 4));
        NotificationChannel made = app.getSystemService(NotificationManager.class).getNotificationChannel("news");
        // Importance 4 maps to IMPORTANCE_HIGH, and the light colour "#FF0000" to opaque red,
        // 0xFFFF0000.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, made.getImportance());
        assertEquals("Daily", made.getDescription());
        assertEquals(0xFFFF0000, made.getLightColor());
        assertTrue(Arrays.equals(new long[]{0, 250, 250}, made.getVibrationPattern()));
    }

    @Test
    public void channelImportanceMapsOneToFiveAndElseNone() {
        AirHost air = new AirHost(new MyExtension());
        // Index i is the JSON importance: 1 to 5 give MIN, LOW, DEFAULT, HIGH and MAX, while 0 and
        // 6 give NONE.
        int[] expected = {NotificationManager.IMPORTANCE_NONE, NotificationManager.IMPORTANCE_MIN,
                NotificationManager.IMPORTANCE_LOW, NotificationManager.IMPORTANCE_DEFAULT,
                NotificationManager.IMPORTANCE_HIGH, NotificationManager.IMPORTANCE_MAX, NotificationManager.IMPORTANCE_NONE};
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < expected.length; i++) {
            air.call("createNotificationChannel", channel("c" + i, i));
            assertEquals("importance " + i, expected[i], manager.getNotificationChannel("c" + i).getImportance());
        }
    }

    @Test
    public void channelWithAMissingKeyIsNotCreated() {
        // Dropping "desc" must leave no channel at all rather than one without a description.
        new AirHost(new MyExtension()).call("createNotificationChannel", channel("broken", 3).replace("\"desc\":\"Daily\",", ""));
        assertNull(app.getSystemService(NotificationManager.class).getNotificationChannel("broken"));
    }

    @Test
    public void deletedMessagesAreReported() {
        AirHost air = new AirHost(new MyExtension());
        service().onDeletedMessages();
        // The deleted-messages event carries an empty level.
        assertEquals("", air.last(Constants.DELETED_MESSAGES));
    }

    @Test
    public void tapOnNotificationReopensTheAppWithItsExtrasAsJson() throws Exception {
        Intent tap = new Intent(app, MyFirebaseMessagingIntent.class).putExtra("gift", "coins");
        Robolectric.buildActivity(MyFirebaseMessagingIntent.class, tap).setup();
        // The tap activity starts a VIEW intent whose scheme is the application id and whose
        // authority is the extras as JSON; it must resolve to AIRAppEntry.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(BuildConfig.APPLICATION_ID, view.getData().getScheme());
        assertEquals("coins", new JSONObject(view.getData().getAuthority()).getString("gift"));
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(AIRAppEntry.class.getName(), target.activityInfo.name);
    }

    @Test
    public void tapWithNoExtrasOrANullExtraStillReopensTheApp() throws Exception {
        Robolectric.buildActivity(MyFirebaseMessagingIntent.class, new Intent(app, MyFirebaseMessagingIntent.class)).setup();
        // No extras give "{}", and a null extra becomes a JSON null rather than being left out.
        assertEquals("{}", shadowOf(app).getNextStartedActivity().getData().getAuthority());
        Intent tap = new Intent(app, MyFirebaseMessagingIntent.class).putExtra("gift", (String) null);
        Robolectric.buildActivity(MyFirebaseMessagingIntent.class, tap).setup();
        assertTrue(new JSONObject(shadowOf(app).getNextStartedActivity().getData().getAuthority()).isNull("gift"));
    }

    @Test
    public void unknownCommandIsRefused() {
        AirHost air = new AirHost(new MyExtension());
        // A command the extension doesn't know throws IllegalArgumentException out of the call.
        assertThrows(IllegalArgumentException.class, () -> air.call("setLocationShared", true));
    }
}
