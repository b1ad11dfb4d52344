package com.zalvolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.iid.InstanceIdService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import air.com.hfg.door.room.escape.adventure.mystery.level.lock.key.hidden.cage.AIRAppEntry;

/** For the tests: starts the app and loads an extension as AIR does, then calls its commands. */
public class AirHost {
    public final ActivityController<AIRAppEntry> app = Robolectric.buildActivity(AIRAppEntry.class).setup();
    public final FREExtension extension;
    public final FREContext context;
    private final FREFunction command;

    public AirHost(FREExtension extension) {
        installPlayServices();
        // as Android does at the app's start: the providers of its manifest initialise Firebase
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // the main looper runs on a device: the token request that Firebase starts with is answered
        for (long end = System.currentTimeMillis() + 10000;
                FirebaseInstanceId.getInstance().getToken() == null && System.currentTimeMillis() < end; ) {
            LockSupport.parkNanos(20_000_000);
            idle();
        }
        this.extension = extension;
        extension.initialize();
        context = extension.createContext("");
        command = context.getFunctions().get("command");
    }

    /** The device's Google Play services, as far as Firebase asks them: their Instance ID service. */
    public static void installPlayServices() {
        Application device = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 12000000;
        gms.requestedPermissions = new String[] {"com.google.android.c2dm.permission.SEND"};
        gms.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(device.getPackageManager()).installPackage(gms);
        ComponentName service = new ComponentName(gms.packageName, InstanceIdService.class.getName());
        shadowOf(device.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(device.getPackageManager()).addIntentFilterForService(service, new IntentFilter(InstanceIdService.ACTION));
        shadowOf(device).setComponentNameAndServiceForBindServiceForIntent(new Intent(InstanceIdService.ACTION)
                .setPackage(gms.packageName), service, new InstanceIdService().messenger.getBinder());
    }

    /** Calls the command with its arguments: String, Integer, Double, Boolean, String[] or an FREObject. */
    public FREObject call(String command, Object... args) {
        FREObject[] objects = new FREObject[args.length + 1];
        objects[0] = FREObject.newObject(command);
        for (int i = 0; i < args.length; i++) objects[i + 1] = toAir(args[i]);
        FREObject result = this.command.call(context, objects);
        idle();
        return result;
    }

    private static FREObject toAir(Object value) {
        if (value instanceof FREObject) return (FREObject) value;
        if (value instanceof String) return FREObject.newObject((String) value);
        if (value instanceof Integer) return FREObject.newObject((Integer) value);
        if (value instanceof Double) return FREObject.newObject((Double) value);
        if (value instanceof Boolean) return FREObject.newObject((Boolean) value);
        Object[] items = (Object[]) value;
        FREArray array = FREArray.newArray(items.length);
        for (int i = 0; i < items.length; i++) array.setObjectAt(i, toAir(items[i]));
        return array;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The levels of the events with this code, in order. */
    public List<String> events(String code) {
        List<String> levels = new ArrayList<>();
        for (String[] e : context.getEvents()) if (e[0].equals(code)) levels.add(e[1]);
        return levels;
    }

    public String last(String code) {
        List<String> levels = events(code);
        return levels.isEmpty() ? null : levels.get(levels.size() - 1);
    }

    /** Waits up to the given time for an event with this code (work on other threads). */
    public String await(String code, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (last(code) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        return last(code);
    }
}
