/*
 * A plain stand-in for the device's calendar provider (CalendarContract), which belongs to the
 * host and is not there under Robolectric. It keeps calendars, events and attendees in an
 * in-memory SQLite database, under the real column names, for the URIs
 * CalendarContract.Calendars.CONTENT_URI, Events.CONTENT_URI and Attendees.CONTENT_URI (each also
 * with an appended row id).
 *
 * query: projection, selection, selectionArgs and sortOrder go to SQLite as given; the selection
 *   is wrapped in parentheses, as the real provider does. Event rows also carry calendar_color,
 *   taken from the event's calendar.
 * insert: returns the URI with the new row id appended; events get deleted=0, allDay=0 and
 *   selfAttendeeStatus=0 when the values leave them out.
 * update/delete: change or remove the matching rows and return how many.
 *
 * Tests and runs call install() once; after that the app's ContentResolver reaches this provider.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import org.robolectric.Robolectric;

public class CalendarProviderStub extends ContentProvider {

    private static final int CALENDARS = 1;
    private static final int CALENDAR_ID = 2;
    private static final int EVENTS = 3;
    private static final int EVENT_ID = 4;
    private static final int ATTENDEES = 5;
    private static final int ATTENDEE_ID = 6;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        URI_MATCHER.addURI(CalendarContract.AUTHORITY, "calendars/#", CALENDAR_ID);
        URI_MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        URI_MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", EVENT_ID);
        URI_MATCHER.addURI(CalendarContract.AUTHORITY, "attendees", ATTENDEES);
        URI_MATCHER.addURI(CalendarContract.AUTHORITY, "attendees/#", ATTENDEE_ID);
    }

    private SQLiteOpenHelper openHelper;

    public static CalendarProviderStub install() {
        return Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null name keeps the database in memory, so every installed provider starts empty.
        openHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        String table = tableFor(match);
        // Event rows are read through a view that adds the calendar's color.
        if (table.equals("events")) {
            table = "view_events";
        }
        return openHelper.getReadableDatabase().query(table, projection,
                where(uri, match, selection), whereArgs(uri, match, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        if (match != CALENDARS && match != EVENTS && match != ATTENDEES) {
            throw new IllegalArgumentException("cannot insert into " + uri);
        }
        long rowId = openHelper.getWritableDatabase().insertOrThrow(tableFor(match), null, values);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        return openHelper.getWritableDatabase().update(tableFor(match), values,
                where(uri, match, selection), whereArgs(uri, match, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        return openHelper.getWritableDatabase().delete(tableFor(match),
                where(uri, match, selection), whereArgs(uri, match, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static int match(Uri uri) {
        int match = URI_MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        return match;
    }

    private static String tableFor(int match) {
        switch (match) {
            case CALENDARS:
            case CALENDAR_ID:
                return "calendars";
            case EVENTS:
            case EVENT_ID:
                return "events";
            default:
                return "attendees";
        }
    }

    private static boolean isItem(int match) {
        return match == CALENDAR_ID || match == EVENT_ID || match == ATTENDEE_ID;
    }

    /**
     * Wraps the caller's selection in parentheses, like the real provider, and adds the row id of
     * an item URI as one more parameter.
     */
    private static String where(Uri uri, int match, String selection) {
        String where = TextUtils.isEmpty(selection) ? null : "(" + selection + ")";
        if (isItem(match)) {
            where = where == null ? "_id = ?" : where + " AND _id = ?";
        }
        return where;
    }

    private static String[] whereArgs(Uri uri, int match, String[] selectionArgs) {
        if (!isItem(match)) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, count);
        }
        args[count] = uri.getLastPathSegment();
        return args;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE calendars ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "calendar_displayName TEXT, "
                    + "account_name TEXT, "
                    + "calendar_color INTEGER)");
            db.execSQL("CREATE TABLE events ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "calendar_id INTEGER, "
                    + "title TEXT, "
                    + "description TEXT, "
                    + "dtstart INTEGER, "
                    + "dtend INTEGER, "
                    + "eventTimezone TEXT, "
                    + "eventLocation TEXT, "
                    + "allDay INTEGER NOT NULL DEFAULT 0, "
                    + "deleted INTEGER NOT NULL DEFAULT 0, "
                    + "dirty INTEGER, "
                    + "eventStatus INTEGER, "
                    + "selfAttendeeStatus INTEGER NOT NULL DEFAULT 0, "
                    + "availability INTEGER)");
            db.execSQL("CREATE TABLE attendees ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "event_id INTEGER, "
                    + "attendeeEmail TEXT, "
                    + "attendeeName TEXT, "
                    + "attendeeRelationship INTEGER, "
                    + "attendeeType INTEGER, "
                    + "attendeeStatus INTEGER)");
            db.execSQL("CREATE VIEW view_events AS SELECT events.*, calendars.calendar_color AS calendar_color "
                    + "FROM events LEFT JOIN calendars ON events.calendar_id = calendars._id");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
