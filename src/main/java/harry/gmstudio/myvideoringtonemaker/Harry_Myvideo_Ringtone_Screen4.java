/*
 * Shows a full-screen incoming-call style screen: a muted looping video fills the background
 * behind call text, a scaled contact image and a shaking accept button, while the phone's default
 * ringtone loops on a second player. onCreate copies the saved video path from the "VideoRingTone"
 * preferences into the shared Utils.video_url, starts the ringtone and registers this activity as
 * the surface callback. The video player is only built in surfaceCreated, because setDisplay needs
 * a live holder. playVideo and VideoResize are static and hand the fitted size over through the
 * static Width and Height fields, so VideoResize must run before those fields are read.
 */
package harry.gmstudio.myvideoringtonemaker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Covers deprecated APIs used below, such as SurfaceHolder.setType.
 */
@SuppressWarnings("deprecation")
public class Harry_Myvideo_Ringtone_Screen4 extends Activity implements
        SurfaceHolder.Callback {

    SurfaceView bg_video;
    private MediaPlayer mp;
    private MediaPlayer mp2;
    Typeface typeface;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    int position;
    String video_url;
    TextView c_num, c_name;
    ImageView c_img, c_decline, c_accept;
    Animation shackAnim;
    /**
     * Results of VideoResize, read by playVideo straight after the call; being static, every
     * caller shares them and the last call wins.
     */
    static int Width, Height;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harry_myvideo_ringtone_inscreen4);

        typeface = Typeface.createFromAsset(getAssets(), "montserrat.regular.ttf");

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        c_img = (ImageView) findViewById(R.id.c_img);
        c_decline = (ImageView) findViewById(R.id.c_decline);
        c_accept = (ImageView) findViewById(R.id.c_accept);

        c_num = (TextView) findViewById(R.id.c_num);
        c_name = (TextView) findViewById(R.id.c_name);

        c_num.setText(getResources().getString(R.string.num));
        c_name.setText(getResources().getString(R.string.screen_name));

        c_num.setTypeface(typeface);
        c_name.setTypeface(typeface);

        c_num.setShadowLayer(5, 5, 5, Color.BLACK);
        c_name.setShadowLayer(5, 5, 5, Color.BLACK);

        // Sizes the image from a 250px design on a 1080x1920 reference, e.g. a 720x1280 screen
        // gives 250*720/1080 = 166 by 250*1280/1920 = 166, with integer division truncating.
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.vk);
        b = Bitmap.createScaledBitmap(
                b, 250 * getResources().getDisplayMetrics().widthPixels / 1080,
                250 * getResources().getDisplayMetrics().heightPixels / 1920,
                true);
        c_img.setImageBitmap(b);

        sharedpreferences = getSharedPreferences("VideoRingTone",
                Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(
                getApplicationContext(), RingtoneManager.TYPE_RINGTONE);

        // Used as the fallback when the preferences hold no "video_url" entry, so a first run
        // plays the bundled raw video.
        String UrlPath = "android.resource://" + getPackageName()
                + "/" + R.raw.video;
        position = sharedpreferences.getInt("pos", 0);
        video_url = sharedpreferences.getString("video_url", UrlPath);

        // Only a non-empty saved path replaces Utils.video_url; an empty stored string leaves its
        // current value in place.
        if (!video_url.equals("")) {

            Harry_Myvideo_Ringtone_Utils.video_url = video_url;

        }

        // Any failure to set, prepare or start the ringtone is caught and ignored, and the screen
        // carries on without sound.
        try {
            mp2 = new MediaPlayer();
            mp2.setDataSource(Harry_Myvideo_Ringtone_Screen4.this,
                    defaultRingtoneUri);
            mp2.prepare();
            mp2.setLooping(true);
            mp2.start();
        } catch (Exception e) {
            e.toString();
        }

        shackAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.shake);
        c_accept.startAnimation(shackAnim);

        getWindow().setFormat(PixelFormat.UNKNOWN);

        bg_video = (SurfaceView) findViewById(R.id.bg_video);
        holder = bg_video.getHolder();

        // Fixes the surface buffer at full screen pixels; the view's own on-screen size is set
        // later in playVideo.
        holder.setFixedSize(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        setLayout(this, c_accept, c_decline);
    }

    /**
     * Also sizes the IS_SC4 call screen's buttons.
     */
    public static void setLayout(Context context, ImageView c_accept, ImageView c_decline) {

        // Scales a 307x175 design size, e.g. a 1440x2560 screen gives 307*1440/1080 = 409 by
        // 175*2560/1920 = 233; both buttons share this one params object.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                307 * context.getResources().getDisplayMetrics().widthPixels / 1080,
                175 * context.getResources().getDisplayMetrics().heightPixels / 1920);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        c_accept.setLayoutParams(params1);
        c_decline.setLayoutParams(params1);

    }

    private SurfaceHolder holder;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Keeps the player in mp so surfaceDestroyed and onBackPressed can reach it.
        mp = playVideo(Harry_Myvideo_Ringtone_Screen4.this, holder, bg_video);
    }

    /**
     * Plays Utils.video_url muted and looping on bg_video, whose parent is a RelativeLayout; the
     * IS_SC4 call screen plays its video through it too.
     */
    public static MediaPlayer playVideo(Context context, SurfaceHolder holder,
                                        SurfaceView bg_video) {
        MediaPlayer mp = new MediaPlayer();
        mp.setDisplay(holder);
        try {

            mp.setDataSource(context,
                    Uri.parse(Harry_Myvideo_Ringtone_Utils.video_url));

            mp.prepare();
            mp.setLooping(true);
            // The video plays muted; the audible ring comes from mp2, or under IS_SC4 from the
            // phone itself.
            mp.setVolume(0, 0);
            mp.start();

            // Only landscape or square videos are refitted; portrait videos keep the size the
            // layout gives bg_video.
            if (mp.getVideoWidth() > mp.getVideoHeight() || mp.getVideoWidth() == mp.getVideoHeight()) {
                // A 0x0 report makes VideoResize divide by zero; the ArithmeticException lands in
                // the catch below and bg_video keeps its layout size.
                VideoResize(context, mp.getVideoWidth(), mp.getVideoHeight());

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Width, Height);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                bg_video.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.toString();
        }
        // Returned even when setup failed, so the caller always gets a non-null player.
        return mp;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // surfaceCreated plays the video again on a new player when the screen returns.
        mp.release();
    }


    @Override
    protected void onPause() {
        if (mp2 != null) {
            mp2.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mp2 != null) {
            mp2.start();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // Resets both players so the video and the ring stop before the activity finishes.
        mp.reset();
        if (mp2 != null) {
            mp2.reset();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mp2 != null) {
            // Only the ringtone player is released here; the video player is released in
            // surfaceDestroyed.
            mp2.release();
        }
        super.onDestroy();
    }

    /**
     * Fits the video inside the screen while keeping its aspect ratio, writing the result to Width
     * and Height instead of returning it.
     */
    public static void VideoResize(Context context, int vWidth, int vHeight) {

        int layoutwidth = context.getResources().getDisplayMetrics().widthPixels;
        int layoutheight = context.getResources().getDisplayMetrics().heightPixels;
        int newwidth, newheight;

        int imagewidth = vWidth;
        int imageheight = vHeight;

        // Wide case fills the width and derives the height, e.g. a 1920x1080 video on a 1080x1920
        // screen gives 1080 by 1080*1080/1920 = 607.
        if (imagewidth >= imageheight) {
            newwidth = layoutwidth;
            newheight = newwidth * imageheight / imagewidth;
            if (newheight > layoutheight) {

                // Too tall for the screen, so it scales down to the screen height, e.g. a square
                // video on a 1920x1080 screen starts at 1920x1920 and becomes 1920*1080/1920 =
                // 1080 by 1080.
                newwidth = newwidth * layoutheight / newheight;
                newheight = layoutheight;
            }

        } else {
            // Tall case fills the height, e.g. a 720x1280 video on a 1080x1920 screen gives
            // 1920*720/1280 = 1080 by 1920.
            newheight = layoutheight;
            newwidth = newheight * imagewidth / imageheight;
            if (newwidth > layoutwidth) {
                newheight = newheight * layoutwidth / newwidth;
                newwidth = layoutwidth;
            }

        }

        Height = newheight;
        Width = newwidth;

    }
}
