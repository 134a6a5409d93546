/*
 * Creates the shared preview player, then the pager whose adapter supplies the SYSTEM and EXTERNAL
 * tabs; after the screen closes, the static field still holds the released player.
 */
package harry.gmstudio.myvideoringtonemaker;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import harry.gmstudio.adapter.Harry_Myvideo_Ringtone_ViewPagerAdapter;

/**
 * The launcher screen: two tabs, SYSTEM and EXTERNAL, whose rows preview through one shared player.
 */
public class Harry_Myvideo_Ringtone_Music_List extends FragmentActivity {

    /**
     * Static, so the tab fragments reach it without a reference to the activity; each onCreate
     * replaces it.
     */
    public static MediaPlayer player;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs use the player as soon as their rows are tapped, so it exists before they do.
        player = new MediaPlayer();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harry_myvideo_ringtone_music_list);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new Harry_Myvideo_Ringtone_ViewPagerAdapter(
                getSupportFragmentManager()));
    }

    @Override
    protected void onDestroy() {
        // The preview stops when the screen closes.
        player.release();
        super.onDestroy();
    }
}
