package com.zalvolio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;


import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.onesignal.OneSignal;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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
    private ActivityController<AIRAppEntry> app;
    private FREExtension extension;
    private FREContext context;
    private FREFunction command;
    private int printed;
    private Object lastResult;
    private final JSONObject kept = new JSONObject();

    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls");
        JSONObject calls = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        System.out.println("== " + file);
        // as Android does at the app's start: the providers of its manifest initialise Firebase
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        app = Robolectric.buildActivity(AIRAppEntry.class).setup();
        JSONArray steps = calls.getJSONArray("steps");
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            lastResult = null;
            if (step.has("call")) {
                call(step.getString("call"), step.optJSONArray("args"));
            } else {
                System.out.println("-- host: " + step);
                host(step.getString("host"), step, calls.getString("extension"));
            }
            int before = printed;
            idle(step.optInt("wait", 50));
            printEvents();
            printDevice();
            keep(step.optJSONObject("keep"), before);
        }
    }

    private void call(String name, JSONArray args) throws Exception {
        int n = args == null ? 0 : args.length();
        FREObject[] objects = new FREObject[n + 1];
        objects[0] = FREObject.newObject(name);
        for (int i = 0; i < n; i++) objects[i + 1] = toAir(args.get(i) instanceof String ? fill(args.getString(i)) : args.get(i));
        System.out.println("-> " + name + (args == null ? "" : " " + args));
        try {
            FREObject result = command.call(context, objects);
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
                extension = (FREExtension) Class.forName(extensionClass).getDeclaredConstructor().newInstance();
                extension.initialize();
                context = extension.createContext("");
                command = context.getFunctions().get("command");
                printed = 0;
                break;
            case "dispose":
                extension.dispose();
                break;
            case "fcmMessage": {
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
                OneSignal.handleNotificationOpen((Integer) fill(step.getString("id")));
                break;
            case "tapNotification": {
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
            default:
                System.out.println("   unknown host step");
        }
    }

    /**
     * A step's "keep": {"name": "a.b"} keeps the value at that path of the JSON that the call returned
     * or, else, of the newest event of the step that has it; "$name" in later string arguments stands
     * for it.
     */
    private void keep(JSONObject paths, int firstEvent) throws Exception {
        if (paths == null) return;
        for (Iterator<String> names = paths.keys(); names.hasNext(); ) {
            String name = names.next();
            Object value = at(lastResult, paths.getString(name));
            for (int i = printed - 1; value == null && i >= firstEvent; i--) {
                value = at(context.getEvents().get(i)[1], paths.getString(name));
            }
            System.out.println("   kept $" + name + " = " + value);
            kept.put(name, value);
        }
    }

    private static Object at(Object json, String path) {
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
        if (arg.startsWith("$") && kept.has(arg.substring(1))) return kept.get(arg.substring(1));
        for (Iterator<String> names = kept.keys(); names.hasNext(); ) {
            String name = names.next();
            arg = arg.replace("$" + name, String.valueOf(kept.get(name)));
        }
        return arg;
    }

    private MyFirebaseMessagingService fcmService() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private static FREObject toAir(Object value) throws Exception {
        if (value instanceof String) return FREObject.newObject((String) value);
        if (value instanceof Boolean) return FREObject.newObject((Boolean) value);
        if (value instanceof Integer) return FREObject.newObject((Integer) value);
        if (value instanceof Number) return FREObject.newObject(((Number) value).doubleValue());
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            FREArray result = FREArray.newArray(array.length());
            for (int i = 0; i < array.length(); i++) result.setObjectAt(i, toAir(array.get(i)));
            return result;
        }
        JSONArray bitmap = ((JSONObject) value).getJSONArray("bitmap");
        long argb = Long.parseLong(bitmap.getString(2).substring(1), 16);
        Byte[] fill = {(byte) (argb >> 24), (byte) (argb >> 16), (byte) (argb >> 8), (byte) argb};
        return FREBitmapData.newBitmapData(bitmap.getInt(0), bitmap.getInt(1), true, fill);
    }

    private static String show(FREObject result) {
        if (result instanceof FREArray) {
            FREArray array = (FREArray) result;
            StringBuilder b = new StringBuilder("[");
            for (long i = 0; i < array.getLength(); i++) b.append(i > 0 ? ", " : "").append(show(array.getObjectAt(i)));
            return b.append("]").toString();
        }
        try {
            return result.getAsString();
        } catch (ClassCastException notString) {
            try {
                return String.valueOf(result.getAsBool());
            } catch (ClassCastException notBoolean) {
                double d = result.getAsDouble();
                return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
            }
        }
    }

    /** Lets the main looper run for a while, so that task listeners and posted work come in. */
    private static void idle(int millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog;
    private int notifications;

    /** What the device shows: a new dialog, and the count of notifications when it changes. */
    private void printDevice() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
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
        for (; printed < events.size(); printed++) {
            String[] e = events.get(printed);
            System.out.println("   event " + e[0] + ": " + e[1]);
        }
    }
}
