/*
 * A plain stand-in for the device's contacts provider (ContactsContract), which belongs to the
 * host and is not there under Robolectric. It keeps contacts and their email addresses in an
 * in-memory SQLite database and answers queries on
 * ContactsContract.CommonDataKinds.Email.CONTENT_URI (and Email.CONTENT_FILTER_URI/TEXT: rows
 * whose name or address starts with TEXT, ignoring case) with the real column names: _id,
 * contact_id, display_name, data1 (the address) and photo_id. Projection, selection (wrapped in
 * parentheses), selectionArgs and sortOrder go to SQLite as given.
 *
 * Contacts are added by tests and runs with addContact. It has no photos: opening a contact photo
 * fails with FileNotFoundException, as for a contact without one.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import org.robolectric.Robolectric;

public class ContactsProviderStub extends ContentProvider {

    private static final int EMAILS = 1;
    private static final int EMAILS_FILTER = 2;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
        URI_MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails/filter", EMAILS);
        URI_MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails/filter/*", EMAILS_FILTER);
    }

    private SQLiteOpenHelper openHelper;

    public static ContactsProviderStub install() {
        return Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
    }

    /**
     * Adds a contact with one email address and returns the contact's id. photoId may be null.
     */
    public long addContact(String name, String email, String photoId) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("photo_id", photoId);
        long contactId = db.insertOrThrow("contacts", null, contact);

        ContentValues data = new ContentValues();
        data.put("contact_id", contactId);
        data.put("data1", email);
        db.insertOrThrow("emails", null, data);
        return contactId;
    }

    @Override
    public boolean onCreate() {
        openHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = URI_MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        String where = TextUtils.isEmpty(selection) ? null : "(" + selection + ")";
        String[] whereArgs = selectionArgs;
        if (match == EMAILS_FILTER) {
            String filter = "(display_name LIKE ? OR data1 LIKE ?)";
            where = where == null ? filter : where + " AND " + filter;
            int count = selectionArgs == null ? 0 : selectionArgs.length;
            whereArgs = new String[count + 2];
            if (count > 0) {
                System.arraycopy(selectionArgs, 0, whereArgs, 0, count);
            }
            // LIKE ignores case for ASCII letters; the text's own % and _ are matched as wildcards.
            whereArgs[count] = uri.getLastPathSegment() + "%";
            whereArgs[count + 1] = uri.getLastPathSegment() + "%";
        }
        return openHelper.getReadableDatabase().query("view_emails", projection, where, whereArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("use addContact");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not supported: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not supported: " + uri);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // A null name keeps the database in memory, so every installed provider starts empty.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE contacts ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "display_name TEXT, "
                    + "photo_id INTEGER)");
            db.execSQL("CREATE TABLE emails ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "contact_id INTEGER, "
                    + "data1 TEXT)");
            db.execSQL("CREATE VIEW view_emails AS SELECT emails._id AS _id, "
                    + "emails.contact_id AS contact_id, contacts.display_name AS display_name, "
                    + "emails.data1 AS data1, contacts.photo_id AS photo_id "
                    + "FROM emails JOIN contacts ON emails.contact_id = contacts._id");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
