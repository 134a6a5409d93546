/*
 * On every phone-state broadcast, reads the "cs" flag, "pos" and "video_url" from the
 * VideoRingTone preferences, then replaces and reopens the static database helper. When the flag
 * is on and the phone is ringing, the caller's number, contact name and photo go into static
 * fields of Utils. A runnable posted for 100 ms later loads per-contact rows into parallel static
 * arrays. If the last ten digits of the caller's number match a stored number, that row's position
 * and video URL replace the preference values, and the runnable then starts the IS_SC4 service.
 * Static fields carry state between receiver instances and into the delayed runnable.
 */
package harry.gmstudio.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import harry.gmstudio.callservice.Harry_Myvideo_Ringtone_IS_SC4;
import harry.gmstudio.db.Harry_Myvideo_Ringtone_DataBaseHelper;
import harry.gmstudio.myvideoringtonemaker.Harry_Myvideo_Ringtone_Utils;
import harry.gmstudio.myvideoringtonemaker.R;

import java.io.IOException;
import java.io.InputStream;

public class Harry_Myvideo_Ringtone_IncomingBroadcastReceiver extends
		BroadcastReceiver {

	/**
	 * Parallel arrays filled by getdata; index i in each array comes from the same database row.
	 */
	public static String[] contactnums;
	public static String[] positions;
	public static String[] contacturl;
	/**
	 * Starts from the "pos" preference (default 0) and is replaced by a matching row's position.
	 */
	public static int pos;
	String calling_number;
	static String contactnum, position;
	static int k;
	/**
	 * Static, so the cursor and helper outlive the receiver instance that created them.
	 */
	static Cursor c = null;
	static Harry_Myvideo_Ringtone_DataBaseHelper mydb;
	boolean cs_b;
	SharedPreferences sharedpreferences;

	@Override
	public void onReceive(Context context, Intent intent) {

		sharedpreferences = context.getSharedPreferences("VideoRingTone",
				Context.MODE_PRIVATE);
		// Defaults to true, so the lookup runs until the preference is stored as false.
		cs_b = sharedpreferences.getBoolean("cs", true);
		pos = sharedpreferences.getInt("pos", 0);
		
		
		// Fallback video is the bundled raw resource, used when no "video_url" preference exists.
		String UrlPath = "android.resource://" + context.getPackageName()
				+ "/" + R.raw.video;

		Harry_Myvideo_Ringtone_Utils.video_url = sharedpreferences.getString(
				"video_url", UrlPath);


		// The database is created and opened on every broadcast, before the enabled check, and the
		// previous broadcast's helper is closed; a failure in createDataBase surfaces as an Error.
		if (mydb != null) {
			mydb.close();
		}
		mydb = new Harry_Myvideo_Ringtone_DataBaseHelper(context);
		try {
			mydb.createDataBase();
		} catch (Exception e) {
			throw new Error("Unable to connect");
		}
		try {
			mydb.openDataBase();

		} catch (Exception sqle) {

			throw sqle;

		}
		// Only RINGING is handled; every other state returns after the database has been opened.
		if (cs_b == true) {
			String s = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (s != null) {
				if (intent.getStringExtra(TelephonyManager.EXTRA_STATE)
						.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					calling_number = intent
							.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

					Harry_Myvideo_Ringtone_Utils.number = calling_number;
					Harry_Myvideo_Ringtone_Utils.name = getContactName(
							calling_number, context);
					Harry_Myvideo_Ringtone_Utils.img = retrieveContactPhoto(
							context, calling_number);
					// The runnable runs on the looper of the thread that called onReceive, after
					// onReceive has already returned.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// Runs first so the arrays reflect the current table rows before they
							// are compared.
							getdata();
							// Compare only the last 10 digits of the caller's number
							if (Harry_Myvideo_Ringtone_Utils.number != null
									&& Harry_Myvideo_Ringtone_Utils.number.length() > 10) {
								// For example, "+919876543210" (13 characters) becomes
								// "9876543210"; stored numbers must be in the same ten-digit form
								// to match.
								Harry_Myvideo_Ringtone_Utils.number = Harry_Myvideo_Ringtone_Utils.number
										.substring(
												Harry_Myvideo_Ringtone_Utils.number
														.length() - 10,
												Harry_Myvideo_Ringtone_Utils.number
														.length());
							}
							// Every matching row is applied, so when several rows match, the last
							// one in cursor order wins.
							for (int i = 0; i < contactnums.length; i++) {

								if (Harry_Myvideo_Ringtone_Utils.number != null
										&& Harry_Myvideo_Ringtone_Utils.number
										.equals(contactnums[i])) {

									// Positions are stored as text; a value that is not numeric
									// throws NumberFormatException here.
									pos = Integer.parseInt(positions[i]);
									Harry_Myvideo_Ringtone_Utils.video_url = contacturl[i];
								}

							}
							// Started whether or not a row matched; without a match, the
							// preference values for pos and video_url stay in effect.
							context.startService(new Intent(context,
									Harry_Myvideo_Ringtone_IS_SC4.class));
						}
					}, 100);

				}
			}
		}
	}

	/**
	 * Queries the PhoneLookup filter URI for the number. Returns the first match's display name,
	 * or the "unknown" string resource when the cursor is null or empty.
	 */
	public String getContactName(String phoneNumber, Context context) {

		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));

		String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };

		String contactName = context.getResources().getString(
				R.string.unknown);

		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactName = cursor.getString(0);
			}
			cursor.close();
		}

		return contactName;

	}

	/**
	 * Loops through all lookup matches, so contactId ends up as the _ID of the last one. It then
	 * opens that contact's photo stream, and an IOException from it is printed rather than thrown.
	 */
	public static Bitmap retrieveContactPhoto(Context context,
			String phoneNumber) {
		ContentResolver contentResolver = context.getContentResolver();
		String contactId = null;

		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));

		String[] projection = new String[] {
				ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup._ID };

		Cursor cursor = contentResolver.query(uri, projection, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				contactId = cursor.getString(cursor
						.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
			}
			cursor.close();
		}

		// Decoded up front so that a number with no contact, or a contact with no photo stream,
		// still returns this default image.
		Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
				R.mipmap.contact);

		try {
			if (contactId != null) {
				InputStream inputStream = ContactsContract.Contacts
						.openContactPhotoInputStream(
								context.getContentResolver(),
								ContentUris.withAppendedId(
										ContactsContract.Contacts.CONTENT_URI,
										new Long(contactId)));

				if (inputStream != null) {
					photo = BitmapFactory.decodeStream(inputStream);
					if (inputStream != null)
						inputStream.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return photo;
	}

	/**
	 * Sizes the three arrays to the cursor's row count and copies columns 1, 2 and 3 (number,
	 * position, URL) into them in order; column 0 is not read. Any exception ends the load and is
	 * discarded.
	 */
	void getdata() {
		try {
			c = mydb.getSetScreen();
			contactnums = new String[c.getCount()];
			contacturl = new String[c.getCount()];
			positions = new String[c.getCount()];
			
			
			if (c.getCount() > 0) {

				// k is static and reset before each load, so it indexes from 0 on every call.
				k = 0;
				if (c.moveToFirst()) {

					do {

						contactnum = c.getString(1);

						position = c.getString(2);

						contacturl[k] = c.getString(3);

						contactnums[k] = contactnum;
						positions[k] = position;

						k++;

					} while (c.moveToNext());
				}

			}
			c.close();

		}

		catch (Exception e) {
			e.toString();
		}
	}
}
