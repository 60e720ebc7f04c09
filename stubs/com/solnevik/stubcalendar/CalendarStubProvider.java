// Stand-in for the phone's calendar provider (authority com.android.calendar, CalendarContract), which
// belongs to the host system and is not there under Robolectric. Tests register it for that authority;
// it is not in the manifest. It keeps calendars and events in an in-memory SQLite database with the
// CalendarContract columns the app writes and reads, and answers the plain table and row URIs.
package com.solnevik.stubcalendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Unlike the system calendar provider, which demands READ_CALENDAR or WRITE_CALENDAR, this stub
 * checks no permission.
 */
public class CalendarStubProvider extends ContentProvider {
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", 0);
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars/#", 1);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", 2);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", 3);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, name TEXT, calendar_displayName TEXT, calendar_color INTEGER,"
                        + " calendar_access_level INTEGER, ownerAccount TEXT, visible INTEGER DEFAULT 1,"
                        + " sync_events INTEGER, calendar_timezone TEXT)");
                d.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
                        + " title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT,"
                        + " rrule TEXT, eventTimezone TEXT, customAppPackage TEXT, customAppUri TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static String table(Uri uri) {
        int m = MATCHER.match(uri);
        if (m < 0) throw new IllegalArgumentException("Unknown URI " + uri);
        return m < 2 ? "calendars" : "events";
    }

    /** The selection, narrowed to the row when the URI names one. */
    private static String where(Uri uri, String selection) {
        if (MATCHER.match(uri) % 2 == 0) return selection;
        String row = "_id = " + ContentUris.parseId(uri);
        return selection == null ? row : row + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The system provider accepts a new calendar only from a sync adapter and rejects events
        // without dtstart or eventTimezone. This stub inserts any known columns and returns the
        // row URI with the query dropped.
        long id = db.insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
