/*
 * setUp registers the media provider, writes files of known sizes to a temporary folder with one
 * media row each, and opens the activity. The tab helper waits until a tab's rows are loaded. Rows
 * are read by building fresh views from the adapter, and taps and long presses call the list's
 * listeners directly. The ringtone helper follows the RINGTONE setting back to its media row to
 * tell which file, by name and size, was set.
 */
package harry.gmstudio.myvideoringtonemaker;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import harry.gmstudio.db.Harry_Myvideo_Ringtone_Songs;
import harry.gmstudio.stubs.MediaProviderStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ringtone browser, started as the launcher starts it, with the media provider stand-in
 * holding three ringtones and two audio files on the phone's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class Harry_Myvideo_Ringtone_Music_ListTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Context context = RuntimeEnvironment.getApplication();
    ActivityController<Harry_Myvideo_Ringtone_Music_List> controller;
    Harry_Myvideo_Ringtone_Music_List activity;

    /**
     * The file holds size zero bytes, so the SIZE recorded when a ringtone is set tells the files
     * apart.
     */
    void addAudio(Uri table, String title, int size, boolean ringtone) throws Exception {
        File file = folder.newFile(title + ".ogg");
        Files.write(file.toPath(), new byte[size]);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/ogg");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone);
        context.getContentResolver().insert(table, values);
    }

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaProviderStub.class, "media");
        // Every data source reports a 1000 ms duration, which lets the shadow player prepare and
        // start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Inserted out of name order, so the listed order proves sorting.
        addAudio(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "beta", 10, true);
        addAudio(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "Alpha", 20, true);
        addAudio(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "7 Bells", 30, true);
        addAudio(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Song", 40, false);
        addAudio(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Anthem", 50, false);
        controller = Robolectric.buildActivity(Harry_Myvideo_Ringtone_Music_List.class).setup();
        activity = controller.get();
    }

    /** The tab's list once its loader has handed the rows to the adapter. */
    Harry_Myvideo_Ringtone_System_List tab(int position) throws Exception {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
        // This is the tag a FragmentPagerAdapter gives its pages, built from the pager id and the
        // position.
        Harry_Myvideo_Ringtone_System_List tab = (Harry_Myvideo_Ringtone_System_List) activity
                .getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        // Polls up to 500 times at 10 ms, about five seconds, idling the looper each time so the
        // loaded result is delivered; on timeout the tab is returned anyway and the caller's
        // assertions fail.
        for (int i = 0; i < 500 && tab.list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(activity.getMainLooper()).idle();
        }
        return tab;
    }

    static String title(ListView list, int position) {
        return row(list, position).getText().toString();
    }

    static TextView row(ListView list, int position) {
        // A null convertView builds a new row, so it shows the adapter's current state, such as
        // the tapped colour.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.listtext);
    }

    void longPressYes(ListView list, int position) {
        // Called directly with a null view; the dialog it opens is then the latest one.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
    }

    /** The path and size of the media row that the phone's ringtone setting points at. */
    String ringtone() {
        String setting = Settings.System.getString(context.getContentResolver(), Settings.System.RINGTONE);
        // Uri.parse throws on a null setting, so this works only after a ringtone has been set.
        try (Cursor c = context.getContentResolver().query(Uri.parse(setting),
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE}, null, null, null)) {
            c.moveToFirst();
            return new File(c.getString(0)).getName() + " " + c.getLong(1);
        }
    }

    @Test
    public void systemTabListsRingtonesInNameOrderAndSearches() throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals("SYSTEM", pager.getAdapter().getPageTitle(0));
        assertEquals("EXTERNAL", pager.getAdapter().getPageTitle(1));

        Harry_Myvideo_Ringtone_System_List tab = tab(0);
        assertEquals(3, tab.list.getCount());
        // The order 7 Bells, Alpha, beta shows that a digit sorts before capitals and capitals
        // before lower case.
        assertEquals("7 Bells", title(tab.list, 0));
        assertEquals("Alpha", title(tab.list, 1));
        assertEquals("beta", title(tab.list, 2));

        // The count changes with no looper idle, so the search filters at once; AL matches Alpha
        // only, so the match ignores case.
        tab.search.setText("AL");
        assertEquals(1, tab.list.getCount());
        assertEquals("Alpha", title(tab.list, 0));
        tab.search.setText("");
        assertEquals(3, tab.list.getCount());
    }

    @Test
    public void nameOrderPutsOthersThenDigitsThenUpperThenLowerAndShorterFirst() {
        ArrayList<Harry_Myvideo_Ringtone_Songs> songs = new ArrayList<>();
        for (String title : new String[]{"beta", "abc", "ab", "aB", "a1", "Alpha", "7 Bells", " x"}) {
            songs.add(new Harry_Myvideo_Ringtone_Songs(title, null));
        }
        // NameASS is an inner class, so it needs an outer list instance, which here is never
        // attached.
        Collections.sort(songs, new Harry_Myvideo_Ringtone_System_List().new NameASS());

        StringBuilder order = new StringBuilder();
        for (Harry_Myvideo_Ringtone_Songs song : songs) {
            order.append(song.getTitle()).append('|');
        }
        // This is exactly ordinal character order: space before digits before capitals before
        // lower case, so a1 precedes aB, which precedes ab, and ab precedes abc as its prefix.
        assertEquals(" x|7 Bells|Alpha|a1|aB|ab|abc|beta|", order.toString());
    }

    @Test
    public void tapPreviewsTheRowAndColoursIt() throws Exception {
        ListView list = tab(0).list;
        // Position 1 is Alpha, whose file the player must be given.
        list.performItemClick(null, 1, 1);

        assertTrue(Harry_Myvideo_Ringtone_Music_List.player.isPlaying());
        assertEquals(DataSource.toDataSource(context, Uri.parse(folder.getRoot() + "/Alpha.ogg")),
                shadowOf(Harry_Myvideo_Ringtone_Music_List.player).getDataSource());
        // The tapped row takes the topbar colour while the others stay black.
        assertEquals(context.getResources().getColor(R.color.topbar), row(list, 1).getCurrentTextColor());
        assertEquals(0xFF000000, row(list, 0).getCurrentTextColor());

        // Closing the activity releases the static player, which the shadow reports as END.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(Harry_Myvideo_Ringtone_Music_List.player).getState());
    }

    @Test
    public void longPressYesSetsTheRingtoneWithTheFileSize() throws Exception {
        // Row 2 is beta, the 10-byte file, so the setting must point at a row recording beta.ogg
        // and 10.
        longPressYes(tab(0).list, 2);

        assertEquals("beta.ogg 10", ringtone());
        assertEquals(context.getString(R.string.ring_changed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressNoChangesNothing() throws Exception {
        ListView list = tab(0).list;
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No closes the dialog, leaves the setting unset and shows no toast.
        dialog.findViewById(R.id.no).performClick();

        assertTrue(!dialog.isShowing());
        assertNull(Settings.System.getString(context.getContentResolver(), Settings.System.RINGTONE));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void externalTabListsStorageAudioAndSetsIt() throws Exception {
        Harry_Myvideo_Ringtone_System_List tab = tab(1);
        // Only the two external files are listed, with Anthem first though it was inserted after
        // Song.
        assertEquals(2, tab.list.getCount());
        assertEquals("Anthem", title(tab.list, 0));
        assertEquals("Song", title(tab.list, 1));

        tab.list.performItemClick(null, 1, 1);
        assertTrue(Harry_Myvideo_Ringtone_Music_List.player.isPlaying());
        assertEquals(context.getResources().getColor(R.color.topbar), row(tab.list, 1).getCurrentTextColor());

        // Row 1 is Song, the 40-byte file.
        longPressYes(tab.list, 1);
        assertEquals("Song.ogg 40", ringtone());
    }
}
