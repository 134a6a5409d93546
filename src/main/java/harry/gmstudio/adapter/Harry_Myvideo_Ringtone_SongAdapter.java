/*
 * Backs a list view of song rows, each showing a title in a font loaded from assets, a circular
 * thumbnail chosen by row index, and a highlight colour on the row whose index equals the static
 * pos. The list handed to the constructor is what the rows display, and filter changes it in
 * place. A copy taken at construction is the source that filter rebuilds the shown rows from. Row
 * and thumbnail sizes are scaled from a 1080x1920 reference to the screen's pixel size.
 */
package harry.gmstudio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import harry.gmstudio.db.Harry_Myvideo_Ringtone_Songs;
import harry.gmstudio.myvideoringtonemaker.R;

import java.util.ArrayList;
import java.util.Locale;

public class Harry_Myvideo_Ringtone_SongAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater = null;
	/**
	 * Holds the caller's list by reference, so filter's clear and refill also change the caller's
	 * list.
	 */
	private ArrayList<Harry_Myvideo_Ringtone_Songs> title;
	/**
	 * Static, so every instance of this adapter shares it; -1 matches no row because positions
	 * start at 0.
	 */
	public static int pos = -1;
	Typeface font;

	/**
	 * Items present at construction; filter always reads from here, so a broader search can bring
	 * back rows that a narrower one removed.
	 */
	private ArrayList<Harry_Myvideo_Ringtone_Songs> list;

	public Harry_Myvideo_Ringtone_SongAdapter(Context context,
			ArrayList<Harry_Myvideo_Ringtone_Songs> mytitle) {
		mContext = context;
		title = mytitle;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = new ArrayList<Harry_Myvideo_Ringtone_Songs>();
		this.list.addAll(mytitle);
		font = Typeface.createFromAsset(mContext.getAssets(),
				"montserrat.regular.ttf");
	}

	@Override
	public int getCount() {
		return title.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the song object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			// Inflated without a parent, so the root's XML layout params are not applied; the
			// sizes below are set in code on every call instead.
			vi = inflater.inflate(
					R.layout.harry_myvideo_ringtone_song_adapter, null);
		}
		RelativeLayout mainLay = (RelativeLayout) vi.findViewById(R.id.mainLay);
		// Height is 175/1920 of the screen height, with integer division: on a 1280-pixel-tall
		// screen, 1280*175/1920 = 116 px.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				mContext.getResources().getDisplayMetrics().heightPixels * 175
						/ 1920);
		mainLay.setLayoutParams(params1);

		TextView t = (TextView) vi.findViewById(R.id.listtext);
		ImageView thumb_img = (ImageView) vi.findViewById(R.id.thumb_img);

		t.setTypeface(font);

		// 135/1080 of the width by 135/1920 of the height, so the thumbnail is 90x90 px on a
		// 720x1280 screen; the left margin there is 720*30/1080 = 20 px.
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				(mContext.getResources().getDisplayMetrics().widthPixels * 135) / 1080,
				(mContext.getResources().getDisplayMetrics().heightPixels * 135) / 1920);
		params4.addRule(RelativeLayout.CENTER_VERTICAL);
		params4.setMargins(
				(mContext.getResources().getDisplayMetrics().widthPixels * 30) / 1080,
				0, 0, 0);
		thumb_img.setLayoutParams(params4);

		t.setText(title.get(position).getTitle());

		// Both branches set a colour, so a recycled row does not keep a highlight left over from
		// another position.
		if (pos == position) {
			t.setTextColor(mContext.getResources().getColor(R.color.topbar));
		} else {
			t.setTextColor(Color.BLACK);
		}

		// Cycles through four drawables: positions 0, 4 and 8 get circle1, and position 5 gets
		// circle2.
		if (position % 4 == 0) {
			thumb_img.setImageResource(R.drawable.circle1);
		} else if (position % 4 == 1) {
			thumb_img.setImageResource(R.drawable.circle2);
		} else if (position % 4 == 2) {
			thumb_img.setImageResource(R.drawable.circle3);
		} else if (position % 4 == 3) {
			thumb_img.setImageResource(R.drawable.circle4);
		}

		return vi;
	}

	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		// Refilling from the snapshot keeps its order: for the query "lo" over Hello, World and
		// Slow, the result is Hello and Slow.
		title.clear();
		if (charText.length() == 0) {
			title.addAll(list);
		} else {
			for (Harry_Myvideo_Ringtone_Songs wp : list) {
				if (wp.getTitle().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					title.add(wp);
				}
			}
		}
		notifyDataSetChanged();
	}
}
