// Stand-in for Umeng push's UmengNotificationClickHandler: told when a push notification is tapped;
// by default it opens the app.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void handleMessage(Context context, UMessage msg) {
        // Always opens the app; Umeng push chooses by the message's after_open.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
