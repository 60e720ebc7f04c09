/*
 * Builds the fixtures for the date tests. Users and alarms are created straight through the app's
 * API against the backend; the calendar provider and its permissions are installed; DateFragment
 * is opened in a bare activity. Rows, popup items and calendar events are read back as plain
 * values. Most helpers block or poll, so a test reads as a straight sequence of steps.
 */
package com.solnevik.healthcare.date

import android.Manifest
import android.provider.CalendarContract
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.healthcare.R
import com.solnevik.healthcare.TestServer
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.data.KeyValueStore
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.ui.fragment.DateFragment
import com.solnevik.stubcalendar.CalendarStubProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Steps shared by the date tests.
val api get() = HttpRequestHelper.instance.api!!
/**
 * Seconds since the epoch, the unit used for alarm dates here; it is read afresh on every access.
 */
val now get() = System.currentTimeMillis() / 1000
val app get() = RuntimeEnvironment.getApplication()

/**
 * Creating a contact through the API is how the tests make a user; runBlocking makes the call
 * synchronous, and data is the created record.
 */
fun user() = runBlocking { api.addContact(mapOf("nickname" to "u")).data }

// A signed-in user; calendar: the stored setting.
fun signIn(calendar: String? = "false"): String {
    val u = user()
    UserSession.instance.saveUserData(u)
    // Tests pass "true" to have calendar sync on, the default "false", or null for the first-run
    // case.
    KeyValueStore.instance.putString("user_calendar", calendar)
    return u.id!!
}

fun alarm(by: String, of: String = by, name: String = "n", type: Int = 99, repeats: List<Int> = emptyList()) =
    runBlocking {
        // The alarm is dated an hour ahead. by is the guarder and of the guarded user; they are
        // equal by default, so the alarm is the user's own.
        api.createAlarm(mapOf("guarderId" to by, "guardedId" to of, "name" to name, "alarmType" to type,
            "date" to now + 3600, "repeats" to repeats)).data
    }

// The phone calendar (stand-in), allowed.
fun calendar() {
    // Registers the calendar provider under CalendarContract's authority so the app's queries
    // reach it, then grants both calendar permissions.
    Robolectric.setupContentProvider(CalendarStubProvider::class.java, CalendarContract.AUTHORITY)
    shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
}

/**
 * Returns each event's title, dtstart, rrule and customAppUri as strings in row order. The
 * sequence ends at the first null, after the last row, and use closes the cursor.
 */
fun events(): List<List<String?>> = app.contentResolver.query(CalendarContract.Events.CONTENT_URI,
    arrayOf("title", "dtstart", "rrule", "customAppUri"), null, null, null)!!.use { c ->
    generateSequence { if (c.moveToNext()) (0..3).map { c.getString(it) } else null }.toList()
}

fun open(): DateFragment {
    // A plain AppCompatActivity hosts the fragment. commitNow attaches it synchronously, so
    // settled waits on a fragment that is already running.
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    return DateFragment().also {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
        it.settled()
    }
}

// Waits for the tab's own requests.
fun DateFragment.settled() = TestServer.await { lifecycleScope.coroutineContext[Job]!!.children.none() }

/**
 * Every row is cast to CareBean; the trailing row has no name and shows up as null, which is why
 * expected lists end in null.
 */
fun DateFragment.names() = mAdapter.items.map { (it as CareBean).name }
/**
 * Polls until the names match exactly and in order, so it also waits out earlier states of the
 * list.
 */
fun DateFragment.loaded(vararg expected: String?) = TestServer.await { names() == expected.toList() }
fun DateFragment.find(id: Int): View = requireView().findViewById(id)!!
/**
 * Works only for rows that are currently laid out; for any other row,
 * findViewHolderForAdapterPosition gives null and !! throws.
 */
fun DateFragment.row(pos: Int): View =
    requireView().findViewById<RecyclerView>(R.id.rv_date_care)!!.findViewHolderForAdapterPosition(pos)!!.itemView

/**
 * Reads the most recent popup Robolectric recorded; its content must be the vertical column of
 * TextViews built by CareActionPopup.
 */
fun popupItems(): List<TextView> = (shadowOf(app).latestPopupWindow.contentView as LinearLayout).let { list ->
    (0 until list.childCount).map { list.getChildAt(it) as TextView }
}
fun popupLabels() = popupItems().map { it.text.toString() }
/**
 * Clicks the first item with that label, or throws NoSuchElementException when none matches.
 */
fun choose(label: String) = popupItems().first { it.text == label }.performClick()
