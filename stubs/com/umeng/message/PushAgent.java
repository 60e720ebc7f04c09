// Stand-in for Umeng push's PushAgent (com.umeng.message), which needs its own servers: registers at
// once with a made-up device token, keeps aliases and tags in memory and sends nothing anywhere.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.tag.TagManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static final String TAG = "PushAgent";
    public static boolean DEBUG = false;

    private static PushAgent instance;

    /** Answers setAlias/deleteAlias. */
    public interface AliasCallback {
        void onMessage(boolean isSuccess, String message);
    }

    private final Context context;
    private final TagManager tagManager = new TagManager();
    /** alias type -> bound alias */
    private final Map<String, String> aliases = new HashMap<>();
    private UmengNotificationClickHandler notificationClickHandler;
    private UmengMessageHandler messageHandler;
    private int notificationPlaySound;
    private String notificationChannelName = "push";
    private int muteDurationSeconds;
    private int displayNotificationNumber;
    private String registrationId = "";
    private long lastAppStart;

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent per application. */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationPlaySound(int mode) {
        // Stored but never read, so notifications post with the channel's default sound; in Umeng
        // push this mode decides whether the SDK or the server controls sound.
        notificationPlaySound = mode;
    }

    public void setNotificationChannelName(String name) {
        notificationChannelName = name;
    }

    public void setMuteDurationSeconds(int seconds) {
        // Also never read, so no notification is silenced; in Umeng push, notifications arriving
        // within this many seconds of the last one are muted.
        muteDurationSeconds = seconds;
    }

    /** 0 shows every notification; n > 0 keeps only the latest n. */
    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    String getNotificationChannelName() {
        return notificationChannelName;
    }

    int getDisplayNotificationNumber() {
        return displayNotificationNumber;
    }

    /**
     * Registers at once: the device token is made up on first use, kept in preferences so it stays
     * the same across starts, and handed to onSuccess.
     */
    public void register(IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("push_agent", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (TextUtils.isEmpty(token)) {
            token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
            prefs.edit().putString("device_token", token).apply();
        }
        synchronized (this) {
            registrationId = token;
        }
        if (DEBUG) Log.d(TAG, "registered, device token " + token);
        // onSuccess runs on the caller's thread before register returns, and onFailure is never
        // called; Umeng push answers later, once its servers reply.
        if (callback != null) callback.onSuccess(token);
    }

    public synchronized void onAppStart() {
        lastAppStart = System.currentTimeMillis();
        if (DEBUG) Log.d(TAG, "app start at " + lastAppStart);
    }

    /** Binds alias as the one alias of its type, replacing any earlier one. */
    public void setAlias(String alias, String type, AliasCallback callback) {
        boolean ok;
        String message;
        synchronized (this) {
            if (TextUtils.isEmpty(registrationId)) {
                ok = false;
                message = "not registered";
            } else if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(type)) {
                ok = false;
                message = "alias or type is empty";
            } else {
                aliases.put(type, alias);
                ok = true;
                message = "alias " + alias + " bound";
            }
        }
        if (callback != null) callback.onMessage(ok, message);
    }

    /** Unbinds alias when it is the one bound for its type. */
    public void deleteAlias(String alias, String type, AliasCallback callback) {
        boolean ok;
        String message;
        synchronized (this) {
            if (alias != null && alias.equals(aliases.get(type))) {
                aliases.remove(type);
                ok = true;
                message = "alias " + alias + " deleted";
            } else {
                ok = false;
                message = "alias " + alias + " is not bound";
            }
        }
        if (callback != null) callback.onMessage(ok, message);
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public synchronized String getRegistrationId() {
        return registrationId;
    }
}
