/*
 * Works through the content resolver against the system calendar provider. addOrUpdateEvent checks
 * the reminder's fields and both permissions, finds a writable calendar or creates a local one,
 * builds the event's values, then inserts or updates depending on whether findEvent finds a row
 * for this package and unique. deleteEvent uses the same package-and-unique selection, so unique
 * must always be written as its decimal string for the two sides to meet.
 */
package com.solnevik.healthcare.data

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import androidx.core.content.ContextCompat
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.util.HealthLabelUtil
import java.util.TimeZone

/**
 * Writes reminders into the phone calendar as events. An event is tied to its reminder by the
 * reminder's `unique`, kept in the event's CUSTOM_APP_URI (with this app as CUSTOM_APP_PACKAGE).
 * Without the calendar permissions nothing is touched.
 */
object CalendarEventHelper {

    /**
     * Used as the account name, the calendar name and the owner of the local calendar.
     */
    private const val CALENDAR_NAME = "healthcare"
    /**
     * Five minutes in milliseconds, 5 × 60 × 1000 = 300000, added to DTSTART for a one-off event;
     * the repeating case writes the same length as PT5M.
     */
    private const val EVENT_LENGTH = 5 * 60 * 1000L

    /** Adds the reminder's event, or updates it when one is already stored for its unique. */
    fun addOrUpdateEvent(context: Context, bean: CareBean) {
        // A reminder without unique or date is skipped silently: without unique the event could
        // never be found again, and without date there is no start.
        val unique = bean.unique ?: return
        val date = bean.date ?: return
        if (!hasPermission(context)) return
        val calendarId = findCalendar(context) ?: return
        // date is in seconds and DTSTART in milliseconds, so a date of 1000 gives 1000000.
        val start = date * 1000
        // Whether this rule is empty is the only thing that decides below between a one-off and a
        // repeating event.
        val rule = HealthLabelUtil.buildWeeklyRule(bean.repeats)
        val values = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, HealthLabelUtil.getCareTitle(bean))
            put(CalendarContract.Events.DESCRIPTION, bean.memo)
            put(CalendarContract.Events.DTSTART, start)
            // The provider needs an event time zone on insert; the device's zone keeps the start
            // at the same local clock time.
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            put(CalendarContract.Events.CUSTOM_APP_PACKAGE, context.packageName)
            // findEvent and deleteEvent match this exact string together with the package name.
            put(CalendarContract.Events.CUSTOM_APP_URI, unique.toString())
            // A repeating event has a duration instead of an end.
            if (rule.isEmpty()) {
                put(CalendarContract.Events.DTEND, start + EVENT_LENGTH)
                // The nulls clear what an earlier repeating version of the same event stored,
                // since an update only touches the columns present in values.
                putNull(CalendarContract.Events.RRULE)
                putNull(CalendarContract.Events.DURATION)
            } else {
                put(CalendarContract.Events.RRULE, rule)
                // The provider takes DURATION rather than DTEND for an event with an RRULE; PT5M
                // equals EVENT_LENGTH.
                put(CalendarContract.Events.DURATION, "PT5M")
                putNull(CalendarContract.Events.DTEND)
            }
        }
        val resolver = context.contentResolver
        // Looked up on every call, so a second call with the same unique updates the first event
        // instead of adding another.
        val eventId = findEvent(context, unique)
        if (eventId == null) {
            resolver.insert(CalendarContract.Events.CONTENT_URI, values)
        } else {
            // The event's _ID appended to the events URI addresses the single row, so no selection
            // is needed.
            resolver.update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), values, null, null)
        }
    }

    /** Removes the event stored for the reminder with this unique, if any. */
    fun deleteEvent(context: Context, unique: Int) {
        // No calendar lookup is needed: the selection matches this package's events with this
        // unique in any calendar, and nothing happens when none matches.
        if (!hasPermission(context)) return
        context.contentResolver.delete(
            CalendarContract.Events.CONTENT_URI,
            "${CalendarContract.Events.CUSTOM_APP_PACKAGE} = ? AND ${CalendarContract.Events.CUSTOM_APP_URI} = ?",
            arrayOf(context.packageName, unique.toString())
        )
    }

    /**
     * Both read and write are required, since the helper queries as well as writes.
     */
    private fun hasPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED

    /**
     * Returns the _ID of the first matching row; any further matches are ignored, and a null
     * cursor counts as no match.
     */
    private fun findEvent(context: Context, unique: Int): Long? {
        context.contentResolver.query(
            CalendarContract.Events.CONTENT_URI,
            arrayOf(CalendarContract.Events._ID),
            "${CalendarContract.Events.CUSTOM_APP_PACKAGE} = ? AND ${CalendarContract.Events.CUSTOM_APP_URI} = ?",
            arrayOf(context.packageName, unique.toString()),
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) return cursor.getLong(0)
        }
        return null
    }

    /** A visible calendar the app may write to; when the phone has none, a local one is made. */
    private fun findCalendar(context: Context): Long? {
        // Contributor access is the lowest level that may write events; ordering by _ID picks the
        // lowest-numbered such calendar each time. A null cursor or no match falls through to
        // creating one.
        context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            arrayOf(CalendarContract.Calendars._ID),
            "${CalendarContract.Calendars.VISIBLE} = 1 AND ${CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL} >= ?",
            arrayOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR.toString()),
            "${CalendarContract.Calendars._ID} ASC"
        )?.use { cursor ->
            if (cursor.moveToFirst()) return cursor.getLong(0)
        }
        // A calendar made here is visible and at owner level, so later lookups find it, or a
        // lower-numbered writable one, and no second is made.
        return createLocalCalendar(context)
    }

    private fun createLocalCalendar(context: Context): Long? {
        // CALLER_IS_SYNCADAPTER with the account name and type is how the provider lets an app
        // create a calendar; ACCOUNT_TYPE_LOCAL keeps it on the device only.
        val uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
        val values = ContentValues().apply {
            put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_NAME)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.NAME, CALENDAR_NAME)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "健康提醒")
            put(CalendarContract.Calendars.CALENDAR_COLOR, Color.parseColor("#45D4B4"))
            // Owner access lets the app write events into it and makes it pass findCalendar's
            // level check.
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDAR_NAME)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        }
        // A failed insert gives null, so addOrUpdateEvent stops without writing an event.
        val created: Uri = context.contentResolver.insert(uri, values) ?: return null
        return ContentUris.parseId(created)
    }
}
