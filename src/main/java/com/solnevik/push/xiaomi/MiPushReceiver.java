/*
 * Handles Xiaomi push callbacks. Pass-through, click and arrival events are only logged, after the
 * base class has run. A register command result is turned into a token update: on success the
 * token is the first command argument and is handed to e_2 tagged "xiaomi", and on failure the
 * result code and reason are logged.
 */
package com.solnevik.push.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import f.h.b.a.g.b;
import f.h.b.e.e_2;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        b.a("Xiaomi","透传消息来了",message.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        b.a("Xiaomi","消息被点击",message.getTitle());

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        b.a("Xiaomi","消息到达",message.getTitle());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The token is the first argument. A null or empty argument list yields null, which the
        // empty check below then skips.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // A result code of 0 marks success; any other code takes the failure branch.
            if (message.getResultCode() == 0L) {
                String regToken = cmdArg1;
                if (!TextUtils.isEmpty(regToken)) {
                    e_2.c(context)
                            .j(regToken, "xiaomi").a();
                    b.a("Xiaomi", "接收到新Token", regToken);

                }
            } else {
                // Only register commands reach this branch, so failures of other commands are
                // silently ignored.
                b.b("Xiaomi", null,"注册方法",  message.getResultCode(),message.getReason());
            }
        }
    }



}
