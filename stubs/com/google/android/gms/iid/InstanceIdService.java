/*
 * Stand-in for Google Play services' Instance ID service, which the real Firebase client asks for tokens and
 * topic subscriptions (Google Play services can't be had here). The device (the example, a test) binds it for
 * the action com.google.android.c2dm.intent.REGISTER in the package com.google.android.gms. It gives each
 * instance one token for a sender, made when first asked and the same after, and keeps the topics that each
 * instance subscribed until it unsubscribes them.
 */
package com.google.android.gms.iid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InstanceIdService extends Handler {
    public static final String ACTION = "com.google.android.c2dm.intent.REGISTER";

    public final Messenger messenger = new Messenger(this);
    /** the device's: instance and sender to token, and each instance's topics */
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Set<String>> topics = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public InstanceIdService() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message request) {
        Bundle data = request.getData().getBundle("data");
        String appid = data.getString("appid");
        String sender = data.getString("sender");
        String topic = data.getString("gcm.topic");
        Bundle answer = new Bundle();
        if (topic == null) {
            answer.putString("registration_id", token(appid, sender));
        } else {
            // for a topic, the sender is the instance's token
            Set<String> subscribed = topics.computeIfAbsent(appid, k -> new HashSet<>());
            if ("1".equals(data.getString("delete"))) subscribed.remove(topic); else subscribed.add(topic);
            answer.putString("registration_id", sender);
        }
        Message reply = Message.obtain();
        reply.arg1 = request.arg1;
        reply.getData().putBundle("data", answer);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            // the app is gone: nobody waits for the answer
        }
    }

    private String token(String appid, String sender) {
        return tokens.computeIfAbsent(appid + "/" + sender, k -> {
            byte[] bytes = new byte[105];
            random.nextBytes(bytes);
            return appid + ":" + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        });
    }
}
