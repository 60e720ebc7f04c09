/*
 * onCreate parses the payload once and always calls handlePushPayload, even with null. What to
 * open, and whether to finish, is left to the subclass.
 */
package com.solnevik.push.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import org.json.JSONObject

/**
 * Landing activity of a tapped push: reads the payload JSON from the intent (extra "payload", the
 * vivo channel's "vivo_payload", or the "payload" query parameter of the intent data) and hands it
 * to [handlePushPayload]; null when there is none or it is not JSON.
 */
abstract class BasePushActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handlePushPayload(readPayload(intent))
    }

    abstract fun handlePushPayload(payload: JSONObject?)

    private fun readPayload(intent: Intent?): JSONObject? {
        // The first non-null source wins, in the order extra payload, then vivo_payload, then
        // query parameter. A blank payload extra therefore stops the search and ends as null.
        val text = intent?.getStringExtra("payload")
            ?: intent?.getStringExtra("vivo_payload")
            ?: intent?.data?.getQueryParameter("payload")
        if (text.isNullOrBlank()) return null
        return try {
            JSONObject(text)
        } catch (e: Exception) {
            null
        }
    }
}
