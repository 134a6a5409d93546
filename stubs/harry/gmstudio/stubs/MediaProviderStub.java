/*
 * Stand-in for Android's media provider (authority "media"), which Robolectric lacks. Audio rows of
 * the internal volume and of the external storage are kept in SQLite, under
 * content://media/<volume>/audio/media and content://media/<volume>/audio/media/<id>. It answers
 * what RingtoneManager and the ringtone lists call: query, insert, delete, getType, and openFile
 * on a row, which opens the file that the row's _data names.
 */
package harry.gmstudio.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class MediaProviderStub extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // In-memory database, so every row is lost when the provider goes away, unlike Android's
        // media provider, which keeps its rows on disk.
        db = SQLiteDatabase.create(null);
        for (String volume : new String[]{"internal", "external"}) {
            db.execSQL("CREATE TABLE " + volume + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " _data TEXT, title TEXT, title_key TEXT, _size INTEGER, mime_type TEXT,"
                    + " artist TEXT, is_ringtone INTEGER DEFAULT 0,"
                    + " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                    + " is_music INTEGER DEFAULT 0)");
        }
        return true;
    }

    /** "internal" holds the internal volume; every other volume name is external storage. */
    private static String table(Uri uri) {
        return "internal".equals(uri.getPathSegments().get(0)) ? "internal" : "external";
    }

    /** A row's URI (content://media/<volume>/audio/media/<id>) narrows the selection to it. */
    private static boolean isRow(Uri uri) {
        return uri.getPathSegments().size() == 4;
    }

    private static String where(Uri uri, String selection) {
        if (!isRow(uri)) {
            return selection;
        }
        return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!isRow(uri)) {
            return selectionArgs;
        }
        return DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[]{uri.getLastPathSegment()});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String title = row.getAsString("title");
        if (!row.containsKey("title_key") && title != null) {
            row.put("title_key", title.toLowerCase(Locale.ROOT));
        }
        long id = db.insert(table(uri), null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        if (!isRow(uri)) {
            return "vnd.android.cursor.dir/audio";
        }
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // The mode argument is ignored and the file always opens read-only, unlike Android's
            // media provider, which honours write modes.
            return ParcelFileDescriptor.open(new File(c.getString(0)),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws here, whereas Android's media provider updates the matching rows,
        // for example a row's is_ringtone flag.
        throw new UnsupportedOperationException("update is not used");
    }
}
