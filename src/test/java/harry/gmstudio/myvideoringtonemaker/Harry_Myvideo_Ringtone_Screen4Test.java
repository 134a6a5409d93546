/*
 * Opens the preview activity with its defaults and checks the caller placeholders and the fallback
 * video. It then drives the surface callbacks directly and calls the static VideoResize, reading
 * its result from the Width and Height statics. The qualifiers give a 1080x1920 pixel screen,
 * which the resize numbers depend on.
 */
package harry.gmstudio.myvideoringtonemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video call screen preview, on a 1080x1920 screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Harry_Myvideo_Ringtone_Screen4Test {

    @Before
    public void setUp() {
        // A 1000 ms duration for every source lets the shadow player prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The phone's default ringtone, which the preview plays.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.RINGTONE, "content://media/internal/audio/media/1");
    }

    @Test
    public void previewShowsTheCallerOverTheFallbackVideo() throws Exception {
        Harry_Myvideo_Ringtone_Screen4 screen = Robolectric
                .buildActivity(Harry_Myvideo_Ringtone_Screen4.class).setup().get();

        // With no call, the preview shows placeholder texts from string resources.
        assertEquals(screen.getString(R.string.num), ((TextView) screen.findViewById(R.id.c_num)).getText());
        assertEquals(screen.getString(R.string.screen_name),
                ((TextView) screen.findViewById(R.id.c_name)).getText());
        // The placeholder photo is a 250-pixel bitmap whose centre pixel (125, 125) is 0xFF26A69A.
        Bitmap vk = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.c_img)).getDrawable()).getBitmap();
        assertEquals(250, vk.getWidth());
        assertEquals(0xFF26A69A, vk.getPixel(125, 125));
        assertNotNull(screen.findViewById(R.id.c_accept).getAnimation());

        // The fallback video is the raw resource that the fixed id names.
        String fallback = "android.resource://" + screen.getPackageName() + "/2131492864";
        assertEquals(fallback, Harry_Myvideo_Ringtone_Utils.video_url);
        // read returns -1 only at the end, so any byte proves the resource exists and is not
        // empty.
        assertTrue(screen.getResources().openRawResource(2131492864).read() >= 0);

        MediaPlayer player = Harry_Myvideo_Ringtone_Screen4.playVideo(
                screen, screen.bg_video.getHolder(), screen.bg_video);
        ShadowMediaPlayer video = shadowOf(player);
        assertEquals(DataSource.toDataSource(screen, Uri.parse(fallback)), video.getDataSource());
        // The player is looping, with the left volume at 0, and already started when it is
        // returned.
        assertTrue(player.isLooping());
        assertEquals(0f, video.getLeftVolume(), 0f);
        assertEquals(ShadowMediaPlayer.State.STARTED, video.getState());
    }

    @Test
    public void returningToThePreviewReleasesTheVideoOfTheLostSurface() {
        Harry_Myvideo_Ringtone_Screen4 screen = Robolectric
                .buildActivity(Harry_Myvideo_Ringtone_Screen4.class).setup().get();
        SurfaceHolder holder = screen.bg_video.getHolder();
        // Called directly, with the player read back by reflection from the field mp.
        screen.surfaceCreated(holder);
        MediaPlayer first = ReflectionHelpers.getField(screen, "mp");

        screen.surfaceDestroyed(holder);
        // A second surface must not leave the first player alive.
        screen.surfaceCreated(holder);

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = ReflectionHelpers.getField(screen, "mp");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());
    }

    @Test
    public void videoResizeFitsTheScreenKeepingTheAspect() {
        Context screen = RuntimeEnvironment.getApplication();
        // A 1920x1080 video is wider than the 1080:1920 screen, so the width fills 1080 and the
        // height is 1080*1080/1920 = 607.5, truncated to 607.
        Harry_Myvideo_Ringtone_Screen4.VideoResize(screen, 1920, 1080);
        assertEquals(1080, Harry_Myvideo_Ringtone_Screen4.Width);
        assertEquals(607, Harry_Myvideo_Ringtone_Screen4.Height);

        // 100x400 is narrower than the screen, so the height fills 1920 and the width is
        // 1920*100/400 = 480.
        Harry_Myvideo_Ringtone_Screen4.VideoResize(screen, 100, 400);
        assertEquals(480, Harry_Myvideo_Ringtone_Screen4.Width);
        assertEquals(1920, Harry_Myvideo_Ringtone_Screen4.Height);

        // 1000x1200 is still wider than the screen's 0.5625 ratio, so the width fills 1080 and the
        // height is 1080*1200/1000 = 1296.
        Harry_Myvideo_Ringtone_Screen4.VideoResize(screen, 1000, 1200);
        assertEquals(1080, Harry_Myvideo_Ringtone_Screen4.Width);
        assertEquals(1296, Harry_Myvideo_Ringtone_Screen4.Height);
    }
}
