/*
 * Handles phone-state broadcasts. When a call is answered (OFFHOOK) or ends (IDLE), it stops the
 * IS_SC4 service and writes Utils.brightness back to the system screen-brightness setting. A
 * broadcast with no state extra, or with any other state such as RINGING, does nothing.
 */
package harry.gmstudio.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import harry.gmstudio.callservice.Harry_Myvideo_Ringtone_IS_SC4;
import harry.gmstudio.myvideoringtonemaker.Harry_Myvideo_Ringtone_Utils;

public class Harry_Myvideo_Ringtone_EndDetectReceiver extends
		BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// Without this check, the equals calls below would throw a NullPointerException on a
		// broadcast that carries no state.
		if (state == null)
			return;
		if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			context.stopService(new Intent(context,
					Harry_Myvideo_Ringtone_IS_SC4.class));

			ContentResolver cResolver = context.getApplicationContext()
					.getContentResolver();
			// Writing Settings.System values needs the write-settings permission; Utils.brightness
			// is expected to hold the level to restore.
			Settings.System.putInt(cResolver,
					Settings.System.SCREEN_BRIGHTNESS,
					Harry_Myvideo_Ringtone_Utils.brightness);
		}
		// The states are distinct strings, so at most one of the two identical branches runs per
		// broadcast.
		if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			context.stopService(new Intent(context,
					Harry_Myvideo_Ringtone_IS_SC4.class));

			ContentResolver cResolver = context.getApplicationContext()
					.getContentResolver();
			Settings.System.putInt(cResolver,
					Settings.System.SCREEN_BRIGHTNESS,
					Harry_Myvideo_Ringtone_Utils.brightness);
		}
	}

}
