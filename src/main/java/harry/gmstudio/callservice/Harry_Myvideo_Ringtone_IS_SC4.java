/*
 * Builds the call overlay from caller details held in static fields of
 * Harry_Myvideo_Ringtone_Utils, which must be filled before the service starts. onCreate fills the
 * layout, wires accept and decline straight to TelecomManager and adds the layout as a full-screen
 * window. The video waits for the SurfaceView's surface: its callbacks start a player through
 * Harry_Myvideo_Ringtone_Screen4.playVideo and release it. onDestroy releases any player left and
 * removes the window.
 */
package harry.gmstudio.callservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import harry.gmstudio.myvideoringtonemaker.Harry_Myvideo_Ringtone_Screen4;
import harry.gmstudio.myvideoringtonemaker.Harry_Myvideo_Ringtone_Utils;
import harry.gmstudio.myvideoringtonemaker.R;

/**
 * While the phone rings, shows the caller's number, name and photo over the looping video, in a
 * window above other apps. EndDetectReceiver stops it when the call is answered or ends.
 */
@SuppressWarnings("deprecation")
public class Harry_Myvideo_Ringtone_IS_SC4 extends Service implements
		SurfaceHolder.Callback {

	WindowManager windowManager;
	View view;
	SurfaceView bg_video;
	/**
	 * Null until surfaceCreated runs, and replaced by a new player each time the surface is
	 * created again.
	 */
	MediaPlayer mp;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Kept for EndDetectReceiver, which writes it back when the call is over.
		Harry_Myvideo_Ringtone_Utils.brightness = Settings.System.getInt(
				getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
				Harry_Myvideo_Ringtone_Utils.brightness);

		// No parent is given because the view becomes a window root through addView below.
		view = LayoutInflater.from(this).inflate(
				R.layout.harry_myvideo_ringtone_inscreen4, null);

		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"montserrat.regular.ttf");
		TextView c_num = (TextView) view.findViewById(R.id.c_num);
		TextView c_name = (TextView) view.findViewById(R.id.c_name);
		// The number as it is stored for the call, for example 5551234567 for a call from
		// +15551234567 in the receiver test.
		c_num.setText(Harry_Myvideo_Ringtone_Utils.number);
		c_name.setText(Harry_Myvideo_Ringtone_Utils.name);
		c_num.setTypeface(typeface);
		c_name.setTypeface(typeface);
		// Radius 5 and offset 5,5 in black keep the text readable over a bright video.
		c_num.setShadowLayer(5, 5, 5, Color.BLACK);
		c_name.setShadowLayer(5, 5, 5, Color.BLACK);

		ImageView c_img = (ImageView) view.findViewById(R.id.c_img);
		c_img.setImageBitmap(Harry_Myvideo_Ringtone_Utils.img);

		ImageView c_accept = (ImageView) view.findViewById(R.id.c_accept);
		ImageView c_decline = (ImageView) view.findViewById(R.id.c_decline);

		Harry_Myvideo_Ringtone_Screen4.setLayout(this, c_accept, c_decline);
		c_accept.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.shake));

		final TelecomManager telecom = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
		c_accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				telecom.acceptRingingCall();
			}
		});
		c_decline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				telecom.endCall();
			}
		});

		bg_video = (SurfaceView) view.findViewById(R.id.bg_video);
		// Playback cannot start before the surface exists, so it waits for surfaceCreated.
		bg_video.getHolder().addCallback(this);

		// TYPE_PHONE needs the draw-over-other-apps permission; the flags show the window above
		// the lock screen, wake the display and hide the status bar.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_FULLSCREEN,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Added last, once every listener is set; onDestroy removes this same view.
		windowManager.addView(view, params);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mp = Harry_Myvideo_Ringtone_Screen4.playVideo(this, holder, bg_video);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player cannot draw once its surface is gone; a later surfaceCreated builds a fresh
		// one.
		mp.release();
	}

	@Override
	public void onDestroy() {
		// mp is still null if the window closed before its surface was created.
		if (mp != null) {
			mp.release();
		}
		windowManager.removeView(view);
		super.onDestroy();
	}
}
