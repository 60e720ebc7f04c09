/*
 * Handles Vivo push callbacks. When a notification is clicked, it reads the skip content and two
 * params from the message, then starts the activity named by the skip content and passes the
 * params on as extras. When a registration id arrives, a non-empty id is handed to e_2 tagged
 * "vivo".
 */
package com.solnevik.push.vivo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import f.h.b.a.g.b;
import f.h.b.e.e_2;

public class VivoMessageReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        long msgId = msg.getMsgId();
        String skipContent = msg.getSkipContent();
        String payLoad = msg.getParams().get("vivo_payload");
        String msgID = msg.getParams().get("MsgID");


        b.a("Vivo", "msgId",msgId , "msgContent",skipContent , "payLoad",payLoad);

        try {
            // The skip content carries the class name of the activity to open
            Intent i = new Intent();
            // skipContent is used as a class name in this app's context; a name that matches no
            // activity makes startActivity throw, and the catch below logs that instead of letting
            // it escape the receiver.
            i.setClassName(context, skipContent);
            // Starting an activity from a context that is not an Activity requires NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("MsgID", msgID);
            i.putExtra("vivo_payload", payLoad);
            context.startActivity(i);
        } catch (Exception e) {
           b.b("Vivo", e, "onNotificationMessageClicked has exception");
        }
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // An empty or null id, or a null context, is ignored, so nothing is stored.
        if (!TextUtils.isEmpty(regId) && context != null) {
            e_2.c(context)
                    .j(regId, "vivo").a();
            b.a("PushMessageReceiver", "Vivo接收到新Token", regId);
        }
    }
}
