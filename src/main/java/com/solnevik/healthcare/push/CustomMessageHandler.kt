/*
 * Handles push messages delivered by the Umeng SDK. A notification message first gets the SDK's
 * default handling, then is stored in MessageCenter, logged as an impression keyed by its "type"
 * extra, and handed to PushDispatcher. A custom message gets the default handling and then goes
 * straight to PushDispatcher.
 */
package com.solnevik.healthcare.push

import android.app.Notification
import android.content.Context
import com.umeng.message.UmengMessageHandler
import com.umeng.message.entity.UMessage
import com.solnevik.healthcare.data.MessageCenter
import com.solnevik.healthcare.util.AnalyticsEvents

class CustomMessageHandler : UmengMessageHandler() {

    var isChannelSet: Boolean = false

    private fun applyIcons(context: Context, builder: Notification.Builder, uMsg: UMessage): Boolean {
        val smallIcon = getSmallIconId(context, uMsg)
        val largeIcon = getLargeIcon(context, uMsg)
        return if (smallIcon < 0) {
            false
        } else {
            builder.setSmallIcon(smallIcon)
            builder.setLargeIcon(largeIcon)
            true
        }
    }

    override fun dealWithNotificationMessage(context: Context, uMessage: UMessage) {
        super.dealWithNotificationMessage(context, uMessage)
        // The message is saved before PushDispatcher sees it, so whatever dispatch triggers can
        // already find it in MessageCenter.
        MessageCenter.instance.savePushMessage(uMessage)
        AnalyticsEvents.logPushImpression(uMessage.extra["type"])
        PushDispatcher.instance.onNotificationMessage(uMessage, context)
    }

    override fun dealWithCustomMessage(context: Context, uMessage: UMessage) {
        super.dealWithCustomMessage(context, uMessage)
        PushDispatcher.instance.onCustomMessage(uMessage, context)
    }
}
