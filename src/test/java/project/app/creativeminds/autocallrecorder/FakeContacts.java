/*
 * Answers only PhoneLookup queries, with a two-column cursor of DISPLAY_NAME and _ID, matching the
 * looked-up number exactly against the URI's last path segment. The permission check comes first,
 * so a denied caller gets a SecurityException even for other URIs. Insert, update, delete and
 * getType do nothing.
 */
package project.app.creativeminds.autocallrecorder;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The contacts provider of a phone that knows one contact, Alice, at 5551111 (id 7), with no
 * photo. Like the phone's own, it refuses a query without READ_CONTACTS. Register it with
 * Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY).
 */
public class FakeContacts extends ContentProvider {

    @Override
    public boolean onCreate() {
        // There is nothing to load, so the provider is ready at once.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: requires android.permission.READ_CONTACTS");
        }
        if (!uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
            // Other contact URIs return null rather than an empty cursor.
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID});
        // This is an exact text match, so "555-1111" or "+15551111" finds nothing.
        if (uri.getLastPathSegment().equals("5551111")) {
            cursor.addRow(new Object[]{"Alice", "7"});
        }
        // An unknown number gets an empty cursor, not null.
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are ignored: insert returns null, and delete and update report no rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
