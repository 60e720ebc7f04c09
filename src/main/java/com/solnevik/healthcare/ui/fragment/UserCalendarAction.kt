/*
 * Calling this object stores the string "false" under user_calendar.
 */
package com.solnevik.healthcare.ui.fragment

import com.solnevik.healthcare.data.KeyValueStore

object UserCalendarAction : () -> Unit {

    override fun invoke() {
        KeyValueStore.instance.putString("user_calendar", "false")
    }

}
