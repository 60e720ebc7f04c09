/*
 * Callback that saves the text "false", not a boolean, under the "user_calendar" key of the shared
 * KeyValueStore.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.data.KeyValueStore

internal object CheckUseCalendar2False : () -> Unit {

    override fun invoke() {
        KeyValueStore.instance.putString("user_calendar", "false")
    }

}
