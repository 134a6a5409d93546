/*
 * A version 1 helper over a single table; openDataBase has to run before getSetScreen, which reads
 * through the database handle that openDataBase stores.
 */
package harry.gmstudio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database of per-contact videos: each SetScreen row holds a contact's number (its
 * last 10 digits), the chosen position and the video URL, in columns 1, 2 and 3.
 */
public class Harry_Myvideo_Ringtone_DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "VideoRingTone.db";
	public static final String TABLE_SETSCREEN = "SetScreen";

	/**
	 * Null until openDataBase is called.
	 */
	private SQLiteDatabase myDataBase;

	public Harry_Myvideo_Ringtone_DataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id column comes first, so the data columns are 1 to 3 by index.
		db.execSQL("CREATE TABLE " + TABLE_SETSCREEN
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, contact_num TEXT,"
				+ " position TEXT, video_url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Creates the database and its table when they don't exist yet.
	 */
	public void createDataBase() {
		getWritableDatabase();
	}

	public void openDataBase() {
		myDataBase = getReadableDatabase();
	}

	public Cursor getSetScreen() {
		// Every row, unfiltered; the caller reads columns by index and closes the cursor.
		return myDataBase.rawQuery("SELECT * FROM " + TABLE_SETSCREEN, null);
	}
}
