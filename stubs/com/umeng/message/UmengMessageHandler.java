// Stand-in for Umeng push's UmengMessageHandler: shows a notification message in the status bar;
// custom (pass-through) messages are left to subclasses.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.umeng.message.entity.UMessage;

import java.util.ArrayDeque;

public class UmengMessageHandler {
    private static final String CHANNEL_ID = "umeng_push";
    private static int nextId = 1;
    private final ArrayDeque<Integer> shown = new ArrayDeque<>();

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        PushAgent agent = PushAgent.getInstance(context);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    agent.getNotificationChannelName(), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int smallIcon = getSmallIconId(context, msg);
        builder.setSmallIcon(smallIcon > 0 ? smallIcon : android.R.drawable.stat_notify_chat)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setAutoCancel(true);
        Bitmap largeIcon = getLargeIcon(context, msg);
        if (largeIcon != null) builder.setLargeIcon(largeIcon);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            // A tap opens the launch activity directly, so the handler set by
            // PushAgent.setNotificationClickHandler is never called; in Umeng push a tap goes to
            // that handler.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, flags));
        }
        int id;
        synchronized (UmengMessageHandler.class) {
            id = nextId++;
        }
        manager.notify(id, builder.build());
        shown.addLast(id);
        int keep = agent.getDisplayNotificationNumber();
        while (keep > 0 && shown.size() > keep) {
            manager.cancel(shown.removeFirst());
        }
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** The app's icon, or -1 when it has none. */
    public int getSmallIconId(Context context, UMessage msg) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : -1;
    }

    /** The app's icon as a bitmap, or null when it cannot be decoded. */
    public Bitmap getLargeIcon(Context context, UMessage msg) {
        int icon = context.getApplicationInfo().icon;
        if (icon == 0) return null;
        try {
            return BitmapFactory.decodeResource(context.getResources(), icon);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
