/*
 * Drives the OneSignal side of the messaging extension through an AirHost, as AIR would call it,
 * and checks both the values the calls return and the events they dispatch. Each test builds a
 * fresh host in initialise, turns off the consent requirement and runs initSDK, so every test
 * starts with a subscribed device that has a user id. The helpers chain together: post reads the
 * device's own userId from the permission and subscription state, sends a notification to it and
 * returns the received event, and bar lists what Robolectric's NotificationManager shadow shows.
 * unload clears the extension's static context after each test.
 */
package com.zalvolio.firebase.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.onesignal.OneSignal;
import com.zalvolio.AirHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The OneSignal side of the messaging extension, as AIR calls it (F12 to F25). */
@RunWith(RobolectricTestRunner.class)
public class OneSignalJobsTest {
    /**
     * Settings JSON passed to initSDK; the first test reads the inFocusDisplayOption of 2 back
     * through getInFocusDisplayType.
     */
    private static final String INIT = "{\"autoPromptLocation\":false,\"inFocusDisplayOption\":2,"
            + "\"disableGmsMissingPrompt\":true,\"unsubscribeWhenNotificationsAreDisabled\":false,\"filterOtherGCMReceivers\":false}";
    private AirHost air;

    @Before
    public void initialise() {
        // Consent is marked as not required before initSDK so that calls made during setup and in
        // most tests run at once; callsWaitForConsentWhenItIsRequired shows that calls are held
        // back while consent is required.
        air = new AirHost(new MyExtension());
        air.call("setRequiresUserPrivacyConsent", false);
        air.call("initSDK", INIT);
    }

    @After
    public void unload() {
        // AS3_CONTEXT is static and outlives the host, so it is cleared to keep one test's context
        // out of the next.
        MyExtension.AS3_CONTEXT = null;
    }

    private JSONObject state() throws Exception {
        return new JSONObject(air.call("getPermissionSubscriptionState").getAsString());
    }

    private String userId() throws Exception {
        return state().getJSONObject("subscriptionStatus").getString("userId");
    }

    /**
     * The text is spliced into the JSON unescaped, so it must not contain quotes or backslashes;
     * the result is the latest NOTIFICATION_RECEIVED payload, which comes from this device because
     * the post targets its own userId.
     */
    private JSONObject post(String text) throws Exception {
        air.call("postNotification", "{\"contents\":{\"en\":\"" + text + "\"},\"include_player_ids\":[\"" + userId() + "\"]}");
        return new JSONObject(air.last(Constants.NOTIFICATION_RECEIVED));
    }

    private List<Notification> bar() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void initGivesAUserIdAppliesItsSettingsAndAddsTheObservers() throws Exception {
        assertNotNull(userId());
        assertEquals(2, air.call("getInFocusDisplayType").getAsInt());
        // Setting the external id fires the subscription observer that initSDK registered, which
        // shows the observers are in place.
        air.call("setExternalUserId", "observed");
        assertEquals("observed", new JSONObject(air.last(Constants.OS_SUBSCRIPTION_CHANGED))
                .getJSONObject("to").getString("externalUserId"));
    }

    @Test
    public void callsWaitForConsentWhenItIsRequired() throws Exception {
        air.call("setRequiresUserPrivacyConsent", true);
        assertTrue(air.call("getRequiresUserPrivacyConsent").getAsBool());
        // While consent is required the tag send is held back, so no TAGS_SEND_SUCCESS is
        // dispatched until consentGranted(true) lifts the requirement.
        air.call("sendTags", "{\"consent\":\"no\"}");
        assertNull(air.last(Constants.TAGS_SEND_SUCCESS));
        air.call("consentGranted", true);
        assertFalse(air.call("getRequiresUserPrivacyConsent").getAsBool());
        air.call("sendTags", "{\"consent\":\"yes\"}");
        assertEquals("yes", new JSONObject(air.last(Constants.TAGS_SEND_SUCCESS)).getString("consent"));
    }

    @Test
    public void logLevelsMapTheirNumbers() {
        air.call("setRequiresUserPrivacyConsent", true);
        // With consent refused, promptLocation only logs, so the OneSignal log tag counts what
        // each level lets through: at level 2 nothing appears, and at level 3 exactly one line
        // appears.
        air.call("consentGranted", false);
        air.call("setLogLevel", 2, 0);
        air.call("promptLocation");
        assertTrue(ShadowLog.getLogsForTag("OneSignal").isEmpty());
        air.call("setLogLevel", 3, 0);
        air.call("promptLocation");
        assertEquals(1, ShadowLog.getLogsForTag("OneSignal").size());
        air.call("consentGranted", true);
    }

    @Test
    public void inFocusDisplayIsSetAndReadBackWithUnknownAsNone() {
        air.call("setInFocusDisplayType", 1);
        assertEquals(1, air.call("getInFocusDisplayType").getAsInt());
        // An unknown value such as 9 reads back as 0.
        air.call("setInFocusDisplayType", 9);
        assertEquals(0, air.call("getInFocusDisplayType").getAsInt());
    }

    @Test
    public void permissionAndSubscriptionStateIsReported() throws Exception {
        JSONObject state = state();
        assertTrue(state.getJSONObject("permissionStatus").getBoolean("enabled"));
        assertTrue(state.getJSONObject("subscriptionStatus").getBoolean("subscribed"));
        assertTrue(state.getJSONObject("emailSubscriptionStatus").has("emailAddress"));
    }

    @Test
    public void tagsAreSentReadAndDeleted() throws Exception {
        air.call("sendTag", "level", "3");
        // sendTags takes a JSON object, while deleteTags takes a JSON array of keys; a bare string
        // such as "vip" is rejected with TAGS_DELETE_FAILURE.
        air.call("sendTags", "{\"vip\":\"1\",\"coins\":\"20\"}");
        air.call("getTags");
        JSONObject tags = new JSONObject(air.last(Constants.TAGS_GET));
        assertEquals("3", tags.getString("level"));
        assertEquals("1", tags.getString("vip"));
        air.call("deleteTag", "level");
        // The delete-success event carries the remaining tags, so the deleted key is absent from
        // it.
        assertFalse(new JSONObject(air.last(Constants.TAGS_DELETE_SUCCESS)).has("level"));
        air.call("deleteTags", "[\"vip\",\"coins\"]");
        air.call("getTags");
        assertFalse(air.last(Constants.TAGS_GET).contains("vip"));
        air.call("deleteTags", "vip");
        assertNotNull(air.last(Constants.TAGS_DELETE_FAILURE));
    }

    @Test
    public void subscriptionIsSwitchedOffAndOn() throws Exception {
        air.call("setSubscription", false);
        assertFalse(state().getJSONObject("subscriptionStatus").getBoolean("subscribed"));
        // Turning the subscription off is reported both in the polled state and in the
        // subscription observer's "to" object.
        assertFalse(new JSONObject(air.last(Constants.OS_SUBSCRIPTION_CHANGED)).getJSONObject("to").getBoolean("subscribed"));
        air.call("setSubscription", true);
        assertTrue(state().getJSONObject("subscriptionStatus").getBoolean("subscribed"));
    }

    @Test
    public void emailIsCheckedSetAndLoggedOut() throws Exception {
        // An address that does not parse fails; a valid one dispatches an empty success string and
        // a change event. A second logout with no email set fails.
        air.call("setEmail", "not an address", "");
        assertNotNull(air.last(Constants.SET_EMAIL_FAILURE));
        air.call("setEmail", "player@example.com", "hash");
        assertEquals("", air.last(Constants.SET_EMAIL_SUCCESS));
        assertEquals("player@example.com", state().getJSONObject("emailSubscriptionStatus").getString("emailAddress"));
        assertNotNull(air.last(Constants.OS_EMAIL_SUBSCRIPTION_CHANGED));
        air.call("logoutEmail");
        assertEquals("", air.last(Constants.LOGOUT_EMAIL_SUCCESS));
        air.call("logoutEmail");
        assertNotNull(air.last(Constants.LOGOUT_EMAIL_FAILURE));
    }

    @Test
    public void externalUserIdIsSetAndRemoved() throws Exception {
        air.call("setExternalUserId", "u-42");
        assertEquals("u-42", state().getJSONObject("subscriptionStatus").getString("externalUserId"));
        air.call("removeExternalUserId");
        // After removal the externalUserId is JSON null, not an empty string.
        assertTrue(state().getJSONObject("subscriptionStatus").isNull("externalUserId"));
    }

    @Test
    public void locationIsSharedAndPrompted() {
        air.call("setLogLevel", 4, 0);
        // At level 4 the first OneSignal log line is the prompt itself, logged after location
        // sharing is turned off.
        air.call("setlocationshared", false);
        air.call("promptLocation");
        assertTrue(ShadowLog.getLogsForTag("OneSignal").get(0).msg.startsWith("promptLocation: asked"));
    }

    @Test
    public void postedNotificationReachesThisDevice() throws Exception {
        // A post without include_player_ids fails, and the failure message names the missing
        // field.
        air.call("postNotification", "{\"contents\":{\"en\":\"Hi\"}}");
        assertTrue(air.last(Constants.POST_NOTIFICATION_FAILURE).contains("include_player_ids"));
        JSONObject received = post("Hello");
        // The post goes to one recipient, this device, so its received payload carries the body
        // and one notification shows in the bar.
        assertEquals(1, new JSONObject(air.last(Constants.POST_NOTIFICATION_SUCCESS)).getInt("recipients"));
        assertEquals("Hello", received.getJSONObject("payload").getString("body"));
        assertEquals(1, bar().size());
    }

    @Test
    public void notificationsAreCancelledAndCleared() throws Exception {
        int first = post("one").getInt("androidNotificationId");
        post("two");
        post("three");
        // Cancelling by the androidNotificationId from the received event removes only that
        // notification, leaving 2 of 3; clearOneSignalNotifications then removes the rest.
        air.call("cancelNotification", first);
        assertEquals(2, bar().size());
        air.call("clearOneSignalNotifications");
        assertEquals(0, bar().size());
    }

    @Test
    public void vibrateAndSoundAreLeftOutWhenDisabled() throws Exception {
        air.call("enableVibrate", false);
        air.call("enableSound", true);
        post("quiet");
        // Vibration and sound are checked on the notification channel, found by the posted
        // notification's channel id, rather than on the notification itself.
        NotificationChannel channel = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getNotificationChannel(bar().get(0).getChannelId());
        assertFalse(channel.shouldVibrate());
        assertNotNull(channel.getSound());
        air.call("enableVibrate", true);
    }

    @Test
    public void openedNotificationIsReported() throws Exception {
        int id = post("open me").getInt("androidNotificationId");
        // Opening the notification dispatches NOTIFICATION_OPENED with the original payload and
        // takes the notification out of the bar.
        OneSignal.handleNotificationOpen(id);
        JSONObject opened = new JSONObject(air.last(Constants.NOTIFICATION_OPENED));
        assertEquals("open me", opened.getJSONObject("notification").getJSONObject("payload").getString("body"));
        assertEquals(0, bar().size());
    }
}
