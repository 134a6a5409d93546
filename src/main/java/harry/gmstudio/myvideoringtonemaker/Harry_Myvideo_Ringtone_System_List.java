/*
 * Lists the device's system ringtones, sorted by title, with a search box, tap to preview and long
 * press to set a tone as the phone's default ringtone. SongFinder loads titles and file paths on a
 * worker thread, then sorts them and builds the adapter on the UI thread; filter relies on that
 * adapter. The highlighted row goes through the adapter's static pos, and previews play on the
 * static player held by Music_List. Setting a ringtone replaces the file's MediaStore row and
 * makes the new row's URI the system default.
 */
package harry.gmstudio.myvideoringtonemaker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import harry.gmstudio.adapter.Harry_Myvideo_Ringtone_SystemAdapter;
import harry.gmstudio.db.Harry_Myvideo_Ringtone_Songs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class Harry_Myvideo_Ringtone_System_List extends Fragment {

    ListView list;
    /**
     * Filled on the worker thread by listRingtones and only read once onPostExecute has sorted it
     * and handed it to the adapter.
     */
    ArrayList<Harry_Myvideo_Ringtone_Songs> songs = new ArrayList<>();
    Harry_Myvideo_Ringtone_SystemAdapter adapter;
    ProgressDialog progress;
    EditText search;
    ImageView search_img;
    Typeface font;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.harry_myvideo_ringtone_list_fragment, container, false);

        // Clears any highlighted row before the list loads.
        setPos(-1);

        progress = new ProgressDialog(getActivity());
        progress.setMessage("Loading...");
        // Cannot be cancelled, so the list stays blocked until SongFinder dismisses it.
        progress.setCancelable(false);

        list = (ListView) view.findViewById(R.id.list);
        search = (EditText) view.findViewById(R.id.search);
        search_img = (ImageView) view.findViewById(R.id.search_img);
        font = Typeface.createFromAsset(getActivity().getAssets(), "montserrat.regular.ttf");
        search.setTypeface(font);

        // Scales the 50x52 search icon and its 30px left margin from a 1080x1920 design.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                50 * getResources().getDisplayMetrics().widthPixels / 1080,
                52 * getResources().getDisplayMetrics().heightPixels / 1920);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(30 * getResources().getDisplayMetrics().widthPixels / 1080, 0, 0, 0);
        search_img.setLayoutParams(params);

        // Clears leftovers, so a recreated view on the same fragment does not add each ringtone
        // twice.
        songs.clear();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Lower-cases the whole query with the default locale on every edit, then hands it
                // to the adapter's filter.
                filter(search.getText().toString().toLowerCase(Locale.getDefault()));

            }
        });

        new SongFinder().execute();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                setPos(position);
                try {

                    // Reset returns the player to the idle state, which setDataSource requires,
                    // whatever song it held before.
                    Harry_Myvideo_Ringtone_Music_List.player.reset();
                    Harry_Myvideo_Ringtone_Music_List.player.setDataSource(getActivity(), Uri
                            .parse(songs.get(position).getPath()));

                    Harry_Myvideo_Ringtone_Music_List.player.prepare();
                    Harry_Myvideo_Ringtone_Music_List.player.start();

                } catch (Exception e) {
                    // A failure such as a null path from getPath is swallowed; the highlight is
                    // still refreshed below.
                    e.toString();
                }

                ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();

            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops any preview before the confirm dialog opens.
                Harry_Myvideo_Ringtone_Music_List.player.reset();
                dialog(songs.get(position).getPath());

                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
        // Keeps the keyboard hidden when the tab opens, even though the search field is present.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        return view;
    }

    // The EXTERNAL tab overrides these three with its own adapter and highlight.
    void setPos(int position) {
        Harry_Myvideo_Ringtone_SystemAdapter.pos = position;
    }

    void filter(String text) {
        adapter.filter(text);
    }

    BaseAdapter newAdapter() {
        adapter = new Harry_Myvideo_Ringtone_SystemAdapter(getActivity(), songs);
        return adapter;
    }

    public void dialog(final String path) {
        final Dialog dialog = new Dialog(getActivity());
        // Transparent window background, so only the layout's own drawable shows; the title
        // feature is removed before setContentView, as Android requires.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.harry_myvideo_ringtone_set_ringtone);
        LinearLayout mainLay = (LinearLayout) dialog.findViewById(R.id.mainLay);
        // Scales a 960x388 dialog design from the 1080x1920 reference, as done with the buttons
        // below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                960 * getResources().getDisplayMetrics().widthPixels / 1080,
                388 * getResources().getDisplayMetrics().heightPixels / 1920);
        mainLay.setLayoutParams(params);

        ImageView yes = (ImageView) dialog.findViewById(R.id.yes);
        ImageView no = (ImageView) dialog.findViewById(R.id.no);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setTypeface(font);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                255 * getResources().getDisplayMetrics().widthPixels / 1080,
                100 * getResources().getDisplayMetrics().heightPixels / 1920);
        // A 40px right margin on "no" sets the gap between the two buttons.
        params1.setMargins(0, 0,
                40 * getResources().getDisplayMetrics().widthPixels / 1080, 0);
        no.setLayoutParams(params1);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                255 * getResources().getDisplayMetrics().widthPixels / 1080,
                100 * getResources().getDisplayMetrics().heightPixels / 1920);
        yes.setLayoutParams(params2);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_Ringtone(path);
                dialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    public void set_Ringtone(String filepath) {


        // E.g. "/system/media/audio/ringtones/Beep.ogg" gives "Beep.ogg" then the title "Beep"; a
        // name with no dot makes substring(0, -1) throw, and these lines sit outside the try.
        String filename = filepath.substring((filepath.lastIndexOf("/") + 1));
        String Ringtonename = filename.substring(0, (filename.lastIndexOf(".")));

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, filepath);
        values.put(MediaStore.MediaColumns.TITLE, Ringtonename);
        values.put(MediaStore.MediaColumns.SIZE, new File(filepath).length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        try {

            // getContentUriForPath chooses the internal or external audio table from where the
            // path lies.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(filepath);

            // Deletes any existing row for the same file first, so the insert below leaves one row
            // and its fresh URI becomes the default.
            getActivity().getContentResolver().delete(uri,
                    MediaStore.Audio.Media.DATA + "=?",
                    new String[]{filepath});

            Uri newUri = getActivity().getContentResolver().insert(uri,
                    values);
            Log.e("", "=====Enter ====" + newUri);

            // Writing the system default needs the write-settings permission; a SecurityException
            // goes to the catch, and no toast is shown.
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(),
                    RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(
                    getActivity(),
                    getActivity().getString(R.string.ring_changed),
                    Toast.LENGTH_SHORT).show();

        } catch (Exception e) {

            Log.e("", "Error" + e.getMessage());
        }
    }

    /**
     * A character's index here is its sort rank: digits, then capitals, then lower case, so "Zed"
     * sorts before "apple"; characters missing from it rank -1 and count as equal to each other.
     */
    String ASSORDER = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    // Orders titles character by character by their place in ASSORDER, shorter first on a common prefix.
    class NameASS implements Comparator<Harry_Myvideo_Ringtone_Songs> {

        @Override
        public int compare(Harry_Myvideo_Ringtone_Songs e1, Harry_Myvideo_Ringtone_Songs e2) {
            // The loop stops on the iteration after the ranks first differ, so pos1 and pos2 keep
            // the first differing pair, e.g. "Beep" against "Bell" ends with 'e' (40) and 'l'
            // (47), giving -7.
            int pos1 = 0, pos2 = 0;

            for (int i = 0; i < Math.min(e1.getTitle().length(), e2.getTitle().length()); i++) {

                if (pos1 != pos2)
                    break;

                pos1 = ASSORDER.indexOf(e1.getTitle().charAt(i));
                pos2 = ASSORDER.indexOf(e2.getTitle().charAt(i));

            }

            // All compared characters match, so the shorter title goes first, e.g. "Ring" against
            // "Ring 2" returns 4-6 = -2.
            if (pos1 == pos2 && e1.getTitle().length() != e2.getTitle().length())
                return e1.getTitle().length() - e2.getTitle().length();

            return pos1 - pos2;
        }
    }

    public void listRingtones() {

        android.media.RingtoneManager manager = new android.media.RingtoneManager(
                getActivity());

        manager.setType(android.media.RingtoneManager.TYPE_RINGTONE);

        Cursor c = manager.getCursor();

        // Column 1 of the RingtoneManager cursor is the title.
        while (c.moveToNext()) {
            String n = c.getString(1);

            Uri uri = manager.getRingtoneUri(c.getPosition());
            // Runs on SongFinder's worker thread; the UI does not touch songs until onPostExecute.
            songs.add(new Harry_Myvideo_Ringtone_Songs(n, getPath(uri)));
        }
    }

    /**
     * Looks up the file path in the "_data" column, which the images and audio tables share; the
     * result is null when the query returns no cursor.
     */
    public String getPath(Uri uri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, proj, null,
                null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
            cursor.close();
        }
        return res;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so only the slow cursor walk leaves the UI thread.
     */
    class SongFinder extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {

            // Sorted before the adapter is built, so the first draw already shows the final order.
            Collections.sort(songs, new NameASS());

            progress.dismiss();
            list.setAdapter(newAdapter());
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... params) {

            listRingtones();

            return null;
        }
    }

}
