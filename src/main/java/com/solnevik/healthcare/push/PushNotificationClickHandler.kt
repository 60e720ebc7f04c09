/*
 * Umeng calls handleMessage when a notification is tapped; this override replaces the SDK's own
 * tap handling and forwards the message and context unchanged to the shared PushDispatcher.
 */
package com.solnevik.healthcare.push

import android.content.Context
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage

/**
 * Hands every tapped push notification to PushDispatcher.
 */
class PushNotificationClickHandler : UmengNotificationClickHandler() {
    override fun handleMessage(context: Context, msg: UMessage) {
        PushDispatcher.instance.onNotificationClick(msg, context)
    }
}
