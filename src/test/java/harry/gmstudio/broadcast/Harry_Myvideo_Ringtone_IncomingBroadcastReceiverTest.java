/*
 * Each case sends a phone-state broadcast through phoneState, then reads what the receivers left
 * in Harry_Myvideo_Ringtone_Utils and the receiver's pos, and which service was started or
 * stopped. setUp fills the three sources the receiver chooses from: contacts for name and photo,
 * the SetScreen table for a per-number video, and the VideoRingTone preferences for the default.
 * Robolectric only records a started service, so the overlay is created by hand.
 */
package harry.gmstudio.broadcast;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import harry.gmstudio.callservice.Harry_Myvideo_Ringtone_IS_SC4;
import harry.gmstudio.db.Harry_Myvideo_Ringtone_DataBaseHelper;
import harry.gmstudio.myvideoringtonemaker.Harry_Myvideo_Ringtone_Utils;
import harry.gmstudio.myvideoringtonemaker.R;
import harry.gmstudio.stubs.ContactsProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * PHONE_STATE broadcasts, sent as the phone sends them, to the receivers that the manifest
 * declares, with Ann Lee in the contacts and a video chosen for her number.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Harry_Myvideo_Ringtone_IncomingBroadcastReceiverTest {

    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registers the provider under the contacts authority so the receiver's lookups reach it.
        Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
        // An 8x8 red PNG serves as the contact photo, so any pixel, such as (4, 4), reads back
        // red.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues contact = new ContentValues();
        contact.put("display_name", "Ann Lee");
        // The number carries the country code, while the SetScreen row below keeps only its last
        // 10 digits, yet both must match the same call.
        contact.put("number", "+15551234567");
        contact.put("data15", png.toByteArray());
        app.getContentResolver().insert(Uri.parse("content://com.android.contacts/contacts"), contact);

        ContentValues row = new ContentValues();
        row.put("contact_num", "5551234567");
        // Stored as text; the receiver exposes it as the int 3.
        row.put("position", "3");
        row.put("video_url", "content://videos/ann.mp4");
        // The first writable open runs the helper's onCreate, which makes the table.
        new Harry_Myvideo_Ringtone_DataBaseHelper(app).getWritableDatabase()
                .insert(Harry_Myvideo_Ringtone_DataBaseHelper.TABLE_SETSCREEN, null, row);

        // The default video and position, used when the number has no SetScreen row; commit writes
        // them before any broadcast is sent.
        app.getSharedPreferences("VideoRingTone", 0).edit()
                .putString("video_url", "content://videos/default.mp4").putInt("pos", 1).commit();
        // Brightness 40, which the service saves and the end of the call writes back.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 40);
    }

    void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Idling the main looper for 100 ms delivers the broadcast and runs what the receivers
        // post.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    @Test
    public void ringingFromAContactShowsHerOverHerVideoUntilTheCallEnds() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15551234567");

        assertEquals("Ann Lee", Harry_Myvideo_Ringtone_Utils.name);
        assertEquals(Color.RED, Harry_Myvideo_Ringtone_Utils.img.getPixel(4, 4));
        assertEquals("content://videos/ann.mp4", Harry_Myvideo_Ringtone_Utils.video_url);
        assertEquals(3, Harry_Myvideo_Ringtone_IncomingBroadcastReceiver.pos);
        assertEquals(Harry_Myvideo_Ringtone_IS_SC4.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // EndDetectReceiver leaves a ringing phone alone.
        assertNull(shadowOf(app).getNextStoppedService());

        // Created by hand, so its onCreate reads the fields that the receiver has just filled.
        ServiceController<Harry_Myvideo_Ringtone_IS_SC4> service =
                Robolectric.buildService(Harry_Myvideo_Ringtone_IS_SC4.class).create();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        List<View> shown = windows.getViews();
        assertEquals(1, shown.size());
        // Shown without the +1 the call came with.
        assertEquals("5551234567", text(shown.get(0), R.id.c_num));
        assertEquals("Ann Lee", text(shown.get(0), R.id.c_name));
        assertNotNull(shown.get(0).findViewById(R.id.c_accept).getAnimation());
        assertEquals(40, Harry_Myvideo_Ringtone_Utils.brightness);

        // Changed before the call ends, so reading 40 afterwards proves the saved value was
        // written back.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(Harry_Myvideo_Ringtone_IS_SC4.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(40, Settings.System.getInt(app.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 0));
        // Stopping is only recorded too, so the window goes only when the service is destroyed
        // here.
        service.destroy();
        assertEquals(0, windows.getViews().size());
    }

    @Test
    public void unknownCallerKeepsThePreferenceVideoUntilAnswered() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550009999");

        // An unknown number gets the unknown string and a grey placeholder at least 126 pixels
        // wide, since pixel (125, 125) is read.
        assertEquals(app.getString(R.string.unknown), Harry_Myvideo_Ringtone_Utils.name);
        assertEquals(0xFF9E9E9E, Harry_Myvideo_Ringtone_Utils.img.getPixel(125, 125));
        assertEquals("content://videos/default.mp4", Harry_Myvideo_Ringtone_Utils.video_url);
        assertEquals(1, Harry_Myvideo_Ringtone_IncomingBroadcastReceiver.pos);
        assertNotNull(shadowOf(app).getNextStartedService());

        // OFFHOOK means the call was answered, which also stops the overlay.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void withheldNumberStillShowsTheCallScreen() {
        // A withheld number arrives as a null extra and still falls back to the preference video.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);

        assertEquals("content://videos/default.mp4", Harry_Myvideo_Ringtone_Utils.video_url);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void callScreenOffStartsNothing() {
        // Only an explicit false for cs turns the screen off; the other cases never set the key
        // and still get the service.
        app.getSharedPreferences("VideoRingTone", 0).edit().putBoolean("cs", false).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15551234567");

        assertNull(shadowOf(app).getNextStartedService());
    }
}
