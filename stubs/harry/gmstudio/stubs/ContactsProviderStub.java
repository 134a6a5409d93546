/*
 * Stand-in for Android's contacts provider (authority "com.android.contacts"), which Robolectric
 * lacks. Contacts are kept in SQLite, one number and one optional photo each. It answers the
 * phone-lookup query (content://com.android.contacts/phone_lookup/<number>, display_name and _id
 * of the contacts whose number matches) and a contact's photo query
 * (content://com.android.contacts/contacts/<id>/photo: data15, the photo's bytes, or no row).
 * Contacts are added by inserting display_name, number and data15 at
 * content://com.android.contacts/contacts.
 */
package harry.gmstudio.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.List;

public class ContactsProviderStub extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " display_name TEXT, number TEXT, data15 BLOB)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 2 && path.get(0).equals("phone_lookup")) {
            // Numbers match as the phone compares them, so "+15551234567" finds "5551234567".
            MatrixCursor result = new MatrixCursor(projection);
            try (Cursor c = db.query("contacts", null, null, null, null, null, "_id")) {
                while (c.moveToNext()) {
                    if (PhoneNumberUtils.compare(path.get(1),
                            c.getString(c.getColumnIndexOrThrow("number")))) {
                        MatrixCursor.RowBuilder row = result.newRow();
                        for (String column : projection) {
                            row.add(c.getString(c.getColumnIndexOrThrow(column)));
                        }
                    }
                }
            }
            return result;
        }
        if (path.size() == 3 && path.get(0).equals("contacts") && path.get(2).equals("photo")) {
            return db.query("contacts", projection, "_id=? AND data15 IS NOT NULL",
                    new String[]{path.get(1)}, null, null, null);
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI here, while Android's contacts provider returns the MIME type of
        // contact and lookup results.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Throws here, where Android's contacts provider deletes the matching rows.
        throw new UnsupportedOperationException("delete is not used");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Throws here too, instead of updating rows as Android's provider does.
        throw new UnsupportedOperationException("update is not used");
    }
}
