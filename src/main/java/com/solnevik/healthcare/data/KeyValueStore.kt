/*
 * Opens the preferences file through HealthCareApp.context on every access, so it works only after
 * the application's onCreate; getString returns null for a missing key.
 */
package com.solnevik.healthcare.data

import android.content.Context
import com.solnevik.healthcare.HealthCareApp

/**
 * String settings kept in the app's shared preferences.
 */
class KeyValueStore private constructor() {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { KeyValueStore() }
    }

    private val prefs get() = HealthCareApp.context.getSharedPreferences("key_value_store", Context.MODE_PRIVATE)

    fun getString(key: String): String? = prefs.getString(key, null)

    fun putString(key: String, value: String?) {
        // apply writes to disk in the background; a null value removes the key.
        prefs.edit().putString(key, value).apply()
    }
}
