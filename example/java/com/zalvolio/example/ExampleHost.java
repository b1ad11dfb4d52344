/*
 * Drives an AIR native extension from a scripted JSON file in one Robolectric test, standing in
 * for both the AIR runtime and the ActionScript caller. run hands each step either to call, which
 * converts arguments with toAir and prints the result, or to host, which plays a device-side event
 * such as a push message, a notification tap or an activity result. After every step the main
 * looper is idled, new events, dialogs and notification counts are printed, and keep stores chosen
 * values that fill substitutes into later arguments. The context and its command function exist
 * only after a "load" host step.
 */
package com.zalvolio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;


import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.images.LoadImageReceiver;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.multiplayer.MultiplayerHost;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.onesignal.OneSignal;
import com.zalvolio.AirHost;
import com.zalvolio.firebase.fcm.MyFirebaseMessagingIntent;
import com.zalvolio.firebase.fcm.MyFirebaseMessagingService;

import air.com.hfg.door.room.escape.adventure.mystery.level.lock.key.hidden.cage.AIRAppEntry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The example: plays the AIR runtime and the ActionScript side under Robolectric. It starts the app's
 * AIRAppEntry, runs the steps of the JSON call file named by the system property "calls" and prints
 * what each call returned and every event that the extension dispatched.
 * A step is {"call": command, "args": [...]}: strings, numbers (whole ones as int), booleans, arrays,
 * and {"bitmap": [width, height, "#AARRGGBB"]}; or {"host": what, ...}, one of the host's own steps.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * The activity built once in run; host steps drive its lifecycle and answer its requests
     * through its shadow.
     */
    private ActivityController<AIRAppEntry> app;
    /**
     * Set by the "load" host step; until then command is null, so a call step only prints the
     * exception it throws.
     */
    private FREExtension extension;
    /**
     * The context whose event list is printed and searched by keep; a new load replaces it, which
     * is why printed is reset there.
     */
    private FREContext context;
    private FREFunction command;
    /**
     * How many of the context's events have been printed so far; events from this index on are the
     * ones the current step produced.
     */
    private int printed;
    /**
     * Display text of the current step's result, or what a host step returned; cleared at the
     * start of each step so keep never reads an earlier step's result.
     */
    private Object lastResult;
    /**
     * Values stored by keep under their names; fill replaces "$name" with them in later arguments.
     */
    private final JSONObject kept = new JSONObject();

    @Test
    public void run() throws Exception {
        // Path of the call file, given as a system property; the file holds "steps" and, for load
        // steps, the extension's class name under "extension".
        String file = System.getProperty("calls");
        JSONObject calls = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        System.out.println("== " + file);
        // Registers the device's Play services package and Instance ID service first, so they are
        // present when Firebase initialises on the next line.
        AirHost.installPlayServices();
        // as Android does at the app's start: the providers of its manifest initialise Firebase
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // setup takes the activity through create, start and resume, as a launched app would be.
        app = Robolectric.buildActivity(AIRAppEntry.class).setup();
        LoadImageReceiver.register(app.get());
        JSONArray steps = calls.getJSONArray("steps");
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            // Cleared so that a step with no result leaves keep to search only that step's events.
            lastResult = null;
            if (step.has("call")) {
                call(step.getString("call"), step.optJSONArray("args"));
            } else {
                System.out.println("-- host: " + step);
                // The whole step is passed so each host case reads its own fields; the extension
                // class name only matters to "load".
                host(step.getString("host"), step, calls.getString("extension"));
            }
            // Taken before printEvents: events dispatched during the call and the wait are still
            // unprinted, so keep searches exactly those between before and the new printed.
            int before = printed;
            // A step may set "wait" in milliseconds; 50 by default.
            idle(step.optInt("wait", 50));
            printEvents();
            printDevice();
            keep(step.optJSONObject("keep"), before);
        }
    }

    private void call(String name, JSONArray args) throws Exception {
        // args may be absent, giving a call with the command name alone.
        int n = args == null ? 0 : args.length();
        // Slot 0 carries the command name and the arguments follow from slot 1, so two args make
        // an array of three.
        FREObject[] objects = new FREObject[n + 1];
        objects[0] = FREObject.newObject(name);
        for (int i = 0; i < n; i++) objects[i + 1] = toAir(args.get(i));
        System.out.println("-> " + name + (args == null ? "" : " " + args));
        try {
            FREObject result = command.call(context, objects);
            // A null result prints nothing and leaves lastResult null.
            lastResult = result == null ? null : show(result);
            if (result != null) System.out.println("<- " + lastResult);
        } catch (Exception e) {
            System.out.println("<- thrown: " + e);
        }
    }

    private void host(String what, JSONObject step, String extensionClass) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        switch (what) {
            case "load":
                // Loaded by reflection from the call file's "extension" name, then initialised and
                // asked for a context as AIR does.
                extension = (FREExtension) Class.forName(extensionClass).getDeclaredConstructor().newInstance();
                extension.initialize();
                context = extension.createContext("");
                command = context.getFunctions().get("command");
                // The new context starts with its own event list, so the printed count restarts at
                // 0.
                printed = 0;
                break;
            case "dispose":
                // context and command are left as they are, so later call steps still go to the
                // disposed extension's context.
                extension.dispose();
                break;
            case "fcmMessage": {
                // Every data entry is put as a string, as in a push message's data payload.
                Bundle bundle = new Bundle();
                JSONObject data = step.getJSONObject("data");
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    bundle.putString(key, data.getString(key));
                }
                fcmService().onMessageReceived(new RemoteMessage(bundle));
                break;
            }
            case "fcmToken":
                fcmService().onNewToken(step.getString("token"));
                break;
            case "fcmDeleted":
                fcmService().onDeletedMessages();
                break;
            case "oneSignalOpen":
                // The id goes through fill so "$name" yields the kept value itself; the cast needs
                // that value to be an Integer, as a kept whole JSON number is.
                OneSignal.handleNotificationOpen((Integer) fill(step.getString("id")));
                break;
            case "tapNotification": {
                // The tap is replayed by starting the notification's target activity with the
                // step's extras as strings; the activity it starts in turn is taken from the
                // application's shadow and printed with its data URI.
                Intent tap = new Intent(application, MyFirebaseMessagingIntent.class);
                JSONObject extras = step.getJSONObject("extras");
                for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    tap.putExtra(key, extras.getString(key));
                }
                Robolectric.buildActivity(MyFirebaseMessagingIntent.class, tap).setup();
                Intent started = shadowOf(application).getNextStartedActivity();
                System.out.println("   started: " + started + " data=" + (started == null ? null : started.getData()));
                break;
            }
            case "signIn":
                // Sets the static GOOGLE_ACCOUNT of the sign-in extension's class to a default
                // account; signOut sets it back to null.
                com.myflashlabs.googlesignin.MyExtension.GOOGLE_ACCOUNT = GoogleSignInAccount.createDefault();
                break;
            case "signOut":
                com.myflashlabs.googlesignin.MyExtension.GOOGLE_ACCOUNT = null;
                break;
            case "png": {
                // Writes a solid-colour PNG into the app's files directory and returns its path
                // and folder as JSON, so keep can take "path" for a later call.
                File png = new File(application.getFilesDir(), step.getString("name"));
                JSONArray size = step.getJSONArray("bitmap");
                Bitmap bitmap = Bitmap.createBitmap(size.getInt(0), size.getInt(1), Bitmap.Config.ARGB_8888);
                // Colour "#AARRGGBB" is parsed as a long and then cast, so "#FF00FF00" becomes the
                // negative int -16711936 that eraseColor takes.
                bitmap.eraseColor((int) Long.parseLong(size.getString(2).substring(1), 16));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                lastResult = new JSONObject().put("path", png.getPath()).put("dir", png.getParent()).toString();
                System.out.println("   " + lastResult);
                break;
            }
            case "answer":
                answer(step.getInt("code"), step.optJSONObject("extras"));
                break;
            case "state":
                // STOPPED pauses then stops the activity; any other value restarts and resumes it.
                if (step.getString("state").equals("STOPPED")) app.pause().stop();
                else app.restart().resume();
                break;
            case "invitation":
                // The invitation's variant defaults to -1 when the step has none.
                lastResult = MultiplayerHost.deliverInvitation(step.getInt("type"), step.getString("from"), step.getString("name"), step.optInt("variant", -1));
                break;
            case "peerJoins":
                // Room and match ids usually come from a kept value, so they go through fill.
                lastResult = MultiplayerHost.peerJoinsRoom((String) fill(step.getString("room")), step.getString("player"), step.getString("name"));
                break;
            case "peerLeaves":
                MultiplayerHost.peerLeavesRoom((String) fill(step.getString("room")), step.getString("player"));
                break;
            case "peerMessage":
                MultiplayerHost.peerSendsMessage((String) fill(step.getString("room")), step.getString("player"),
                        step.getString("message").getBytes(StandardCharsets.UTF_8), step.getBoolean("reliable"));
                break;
            case "peerTurn":
                MultiplayerHost.peerTakesTurn((String) fill(step.getString("match")), step.getString("player"), step.getString("name"),
                        step.getString("data").getBytes(StandardCharsets.UTF_8));
                break;
            case "saveFromAnotherDevice":
                SnapshotsClient.saveFromAnotherDevice(step.getString("name"), step.getString("data").getBytes(StandardCharsets.UTF_8), step.getString("description"));
                break;
            default:
                // An unknown host step only prints a note and the run continues.
                System.out.println("   unknown host step");
        }
    }

    /**
     * A step's "keep": {"name": "a.b"} keeps the value at that path of the JSON that the call (or host
     * step) returned or, else, of the newest event of the step that has it ("." keeps the whole value);
     * "$name" in later string arguments stands for it.
     */
    private void keep(JSONObject paths, int firstEvent) throws Exception {
        // A step without "keep" stores nothing.
        if (paths == null) return;
        for (Iterator<String> names = paths.keys(); names.hasNext(); ) {
            String name = names.next();
            // The result is tried first; only when it yields null are the step's events searched,
            // newest first.
            Object value = at(lastResult, paths.getString(name));
            // i runs from the last printed event down to firstEvent, so only events printed in
            // this step count: firstEvent 3 and printed 6 check events 5, 4 and 3.
            for (int i = printed - 1; value == null && i >= firstEvent; i--) {
                value = at(context.getEvents().get(i)[1], paths.getString(name));
            }
            System.out.println("   kept $" + name + " = " + value);
            // A value found nowhere is null, which JSONObject.put removes, so a later "$name"
            // stays as written.
            kept.put(name, value);
        }
    }

    /**
     * Reads a dotted path out of a JSON object string; each part indexes an array or keys an
     * object, so "players.0.id" gives the first player's id. Text that isn't a JSON object, a
     * null, or a missing part gives null.
     */
    private static Object at(Object json, String path) {
        if (path.equals(".")) return json;
        try {
            Object node = new JSONObject((String) json);
            for (String part : path.split("\\.")) {
                node = node instanceof JSONArray ? ((JSONArray) node).get(Integer.parseInt(part)) : ((JSONObject) node).get(part);
            }
            return node;
        } catch (Exception e) {
            return null;
        }
    }

    /** An argument that is just "$name" becomes the kept value itself, of its own type. */
    private Object fill(String arg) throws Exception {
        // An exact "$name" keeps the stored type, such as an Integer; otherwise every "$name" in
        // the text is replaced by its string form, so with room kept as r1, "in $room" becomes "in
        // r1".
        if (arg.startsWith("$") && kept.has(arg.substring(1))) return kept.get(arg.substring(1));
        for (Iterator<String> names = kept.keys(); names.hasNext(); ) {
            String name = names.next();
            arg = arg.replace("$" + name, String.valueOf(kept.get(name)));
        }
        return arg;
    }

    /**
     * Answers the window that the extension started last with a result code and extras; an extra
     * named room, invitation, turn_based_match or ...SNAPSHOT_METADATA holds the id of that object.
     */
    private void answer(int code, JSONObject extras) throws Exception {
        // Takes the next activity the extension started for a result; each answer consumes one, so
        // steps answer them in start order.
        ShadowActivity.IntentForResult window = shadowOf(app.get()).getNextStartedActivityForResult();
        System.out.println("   answering " + window.intent + " (request " + window.requestCode + ") with " + code);
        Intent data = new Intent();
        for (Iterator<String> keys = extras == null ? Collections.emptyIterator() : extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            // String extras go through fill first; id is the text used for object lookups and
            // plain string extras.
            String id = String.valueOf(value instanceof String ? fill((String) value) : value);
            // Object extras are looked up by id through MultiplayerHost or SnapshotsClient and put
            // as the object itself.
            if (key.equals("room")) data.putExtra(key, MultiplayerHost.findRoom(id));
            else if (key.equals("invitation")) data.putExtra(key, MultiplayerHost.findInvitation(id));
            else if (key.equals("turn_based_match")) data.putExtra(key, MultiplayerHost.findMatch(id));
            else if (key.endsWith("SNAPSHOT_METADATA")) data.putExtra(key, SnapshotsClient.findMetadata(id));
            else if (value instanceof Integer) data.putExtra(key, (Integer) value);
            else if (value instanceof Boolean) data.putExtra(key, (Boolean) value);
            else if (value instanceof JSONArray) {
                // A JSON array becomes a string list extra, each item read as a string.
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(((JSONArray) value).getString(i));
                data.putStringArrayListExtra(key, list);
            } else data.putExtra(key, id);
        }
        // Delivers the result to the activity as its onActivityResult would receive it for that
        // request.
        shadowOf(app.get()).receiveResult(window.intent, code, data);
    }

    private MyFirebaseMessagingService fcmService() {
        // A new service is built and created on each call, so no service state carries between
        // host steps.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private FREObject toAir(Object value) throws Exception {
        // Strings are filled first; an exact "$name" may become a kept number or boolean, which
        // the checks below then convert by its own type.
        if (value instanceof String) value = fill((String) value);
        if (value instanceof String) return FREObject.newObject((String) value);
        if (value instanceof Boolean) return FREObject.newObject((Boolean) value);
        // Integer is checked before Number, so whole JSON numbers stay int and others, Double or
        // Long, become AIR Numbers.
        if (value instanceof Integer) return FREObject.newObject((Integer) value);
        if (value instanceof Number) return FREObject.newObject(((Number) value).doubleValue());
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            FREArray result = FREArray.newArray(array.length());
            for (int i = 0; i < array.length(); i++) result.setObjectAt(i, toAir(array.get(i)));
            return result;
        }
        // Anything else must be an object whose "bitmap" is [width, height, "#AARRGGBB"].
        JSONArray bitmap = ((JSONObject) value).getJSONArray("bitmap");
        long argb = Long.parseLong(bitmap.getString(2).substring(1), 16);
        // The colour splits into alpha, red, green and blue bytes: "#FF102030" gives -1, 16, 32
        // and 48.
        Byte[] fill = {(byte) (argb >> 24), (byte) (argb >> 16), (byte) (argb >> 8), (byte) argb};
        return FREBitmapData.newBitmapData(bitmap.getInt(0), bitmap.getInt(1), true, fill);
    }

    private static String show(FREObject result) {
        // Arrays are shown item by item, recursing, as "[a, b]".
        if (result instanceof FREArray) {
            FREArray array = (FREArray) result;
            StringBuilder b = new StringBuilder("[");
            for (long i = 0; i < array.getLength(); i++) b.append(i > 0 ? ", " : "").append(show(array.getObjectAt(i)));
            return b.append("]").toString();
        }
        try {
            // Tries string, then boolean, then number, relying on each getter throwing
            // ClassCastException for another type.
            return result.getAsString();
        } catch (ClassCastException notString) {
            try {
                return String.valueOf(result.getAsBool());
            } catch (ClassCastException notBoolean) {
                double d = result.getAsDouble();
                // Whole numbers print without a decimal part: 3.0 shows as "3", 2.5 as "2.5".
                return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
            }
        }
    }

    /** Lets the main looper run for a while, so that task listeners and posted work come in. */
    private static void idle(int millis) throws InterruptedException {
        // Idles and sleeps about 10 ms per round until the time is up, then idles once more; the
        // do-while makes even a wait of 0 idle twice.
        long end = System.currentTimeMillis() + millis;
        do {
            AirHost.idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        AirHost.idle();
    }

    /**
     * The dialog and notification count seen after the previous step, so that only changes are
     * printed.
     */
    private AlertDialog dialog;
    private int notifications;

    /** What the device shows: a new dialog, and the count of notifications when it changes. */
    private void printDevice() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog is printed once: only when it differs from the one seen last time and is still
        // showing.
        if (latest != null && latest != dialog && latest.isShowing()) {
            System.out.println("   dialog: " + shadowOf(latest).getTitle() + " | " + shadowOf(latest).getMessage());
        }
        dialog = latest;
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        int count = shadowOf(manager).size();
        if (count != notifications) System.out.println("   notifications shown: " + count);
        notifications = count;
    }

    private void printEvents() {
        if (context == null) return;
        List<String[]> events = context.getEvents();
        // printed advances with each event, so each event is printed once, as "event code: level".
        for (; printed < events.size(); printed++) {
            String[] e = events.get(printed);
            System.out.println("   event " + e[0] + ": " + e[1]);
        }
    }
}
