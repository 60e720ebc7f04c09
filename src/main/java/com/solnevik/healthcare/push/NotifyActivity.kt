/*
 * Opened by the Umeng SDK when a notification is tapped. It rebuilds a UMessage from the intent's
 * "body" JSON, reports the click to PushDispatcher and then closes itself.
 */
package com.solnevik.healthcare.push

import android.content.Intent
import com.umeng.message.UmengNotifyClickActivity
import com.umeng.message.entity.UMessage
import org.json.JSONObject

class NotifyActivity : UmengNotifyClickActivity() {

    override fun onMessage(intent: Intent) {
        super.onMessage(intent)
        try {
            val body = intent.getStringExtra("body")
            val jsonObject = JSONObject(body)
            val message = UMessage(jsonObject)
            PushDispatcher.instance.onNotificationClick(message, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs even when "body" is missing or malformed, because the exception is only printed, so
        // the activity always closes.
        finish()
    }
}
