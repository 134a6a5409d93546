/*
 * Fills the hooks of Harry_Myvideo_Ringtone_System_List: listRingtones loads rows into the
 * inherited songs list, newAdapter wraps that list in a song adapter, and filter and setPos act on
 * that adapter.
 */
package harry.gmstudio.myvideoringtonemaker;

import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.BaseAdapter;

import harry.gmstudio.adapter.Harry_Myvideo_Ringtone_SongAdapter;
import harry.gmstudio.db.Harry_Myvideo_Ringtone_Songs;

/**
 * The EXTERNAL tab: the audio files on the phone's storage, with the system list's search, preview
 * and set-as-ringtone, shown through the song adapter.
 */
public class Harry_Myvideo_Ringtone_External_List extends
        Harry_Myvideo_Ringtone_System_List {

    Harry_Myvideo_Ringtone_SongAdapter songAdapter;

    @Override
    public void listRingtones() {

        // The projection order makes column 0 the title and column 1 the file path.
        String[] proj = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA};
        // There is no selection, so every audio file is listed, ringtone or not; ordering happens
        // later, since Song, inserted before Anthem, is shown after it.
        Cursor c = getActivity().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);

        // A null cursor adds nothing and leaves the list empty.
        if (c != null) {
            while (c.moveToNext()) {
                songs.add(new Harry_Myvideo_Ringtone_Songs(c.getString(0), c.getString(1)));
            }
            c.close();
        }
    }

    @Override
    void setPos(int position) {
        Harry_Myvideo_Ringtone_SongAdapter.pos = position;
    }

    @Override
    void filter(String text) {
        songAdapter.filter(text);
    }

    @Override
    BaseAdapter newAdapter() {
        songAdapter = new Harry_Myvideo_Ringtone_SongAdapter(getActivity(), songs);
        return songAdapter;
    }
}
