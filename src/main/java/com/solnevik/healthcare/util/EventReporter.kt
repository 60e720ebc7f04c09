/*
 * One lazily built, lock-guarded instance writes each event or impression as an info line under
 * the EventReporter tag. The key part is appended only when a key is given.
 */
package com.solnevik.healthcare.util

import android.util.Log

/**
 * Writes each analytics event and impression to the log; the analytics service cannot be had here.
 */
class EventReporter private constructor() {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { EventReporter() }
        private const val TAG = "EventReporter"
    }

    fun logEvent(name: String, key: String? = null, value: String? = null) {
        // For example, logEvent("open", "page", "home") logs "event open page=home". A key with a
        // null value prints "page=null", and a value without a key is dropped.
        Log.i(TAG, "event $name" + if (key == null) "" else " $key=$value")
    }

    fun logImpression(name: String, key: String? = null, value: String? = null) {
        Log.i(TAG, "impression $name" + if (key == null) "" else " $key=$value")
    }
}
