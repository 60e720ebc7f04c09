/*
 * Routes Umeng push callbacks into the app. The two receiving hooks only log a shown notification
 * or store a silent one in MessageCenter. A tap is logged to analytics and turned into a screen. A
 * tap whose "alarm" extra parses as a CareBean opens CareDetailActivity as a due reminder (type
 * 2); a blank or unparseable alarm falls back to MessageActivity, which gets all extras as JSON.
 * The single instance is created lazily under a lock, so every handler shares the same dispatcher.
 */
package com.solnevik.healthcare.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.solnevik.healthcare.MessageActivity
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.data.MessageCenter
import com.solnevik.healthcare.ui.activity.CareDetailActivity
import com.solnevik.healthcare.util.AnalyticsEvents
import com.umeng.message.entity.UMessage
import org.json.JSONObject

/**
 * Where the push handlers hand received and tapped messages.
 */
class PushDispatcher private constructor() {

    /** A shown notification: CustomMessageHandler has already stored and logged it. */
    fun onNotificationMessage(message: UMessage, context: Context) {
        Log.d(TAG, "notification type=${message.extra["type"]} userId=${message.extra["userId"]}")
    }

    /** A custom (silent) message carries the same extras, so the screens that watch pushes see it too. */
    fun onCustomMessage(message: UMessage, context: Context) {
        MessageCenter.instance.savePushMessage(message)
    }

    /**
     * A tapped notification: logged, and a message carrying a reminder opens that reminder; any
     * other opens the app through MessageActivity, which hands the message on.
     */
    fun onNotificationClick(message: UMessage, context: Context) {
        AnalyticsEvents.logPushClick(message.extra["type"])
        val alarm = message.extra["alarm"]
        // A missing or blank "alarm" extra means the tap is not about a reminder, so it goes
        // straight to the general message screen.
        if (alarm.isNullOrBlank()) return openMessage(message, context)
        val careBean = try {
            // Any parse failure becomes null, and the elvis after the try sends that case to
            // openMessage. So does the text "null", which Gson turns into a null bean.
            Gson().fromJson(alarm, CareBean::class.java)
        } catch (e: Exception) {
            null
        } ?: return openMessage(message, context)
        Log.d(TAG, "open reminder ${careBean.id}")
        // The raw alarm string, not the parsed bean, is passed on; CareDetailActivity.start parses
        // it again and reads alarmType from it.
        CareDetailActivity.start(context, 2, alarm)
    }

    private fun openMessage(message: UMessage, context: Context) {
        val intent = Intent(context, MessageActivity::class.java)
            .putExtra("payload", JSONObject(message.extra).toString())
        // A push tap can arrive with a non-Activity context such as the application, and starting
        // an activity from one requires FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        private const val TAG = "PushDispatcher"
        /**
         * SYNCHRONIZED means two handlers calling at once still share one dispatcher.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PushDispatcher() }
    }
}
