/*
 * Adapts a list of songs to rows showing each title in an asset font, a thumbnail taken from a
 * repeating set of four circle drawables, and a highlight colour on the row whose index equals
 * this class's own static pos. The rows read the list passed to the constructor directly. filter
 * empties and refills that list from a copy made at construction, then asks the view to redraw.
 * Dimensions are ratios of a 1080x1920 layout, applied to the device's pixel width and height.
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

public class Harry_Myvideo_Ringtone_SystemAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater = null;
	/**
	 * The same list object the caller passed in, so filtering changes what the caller holds.
	 */
	private ArrayList<Harry_Myvideo_Ringtone_Songs> title;
	/**
	 * Separate from the highlight index of any other adapter class; it is shared by all instances
	 * of this class, and -1 highlights nothing.
	 */
	public static int pos = -1;
	Typeface font;

	/**
	 * Copy of the items at construction, so later filters can restore rows that an earlier filter
	 * removed.
	 */
	private ArrayList<Harry_Myvideo_Ringtone_Songs> list;

	public Harry_Myvideo_Ringtone_SystemAdapter(Context context,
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
		// The row index itself is returned as the item, boxed.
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
			// With a null parent, the layout's root params are ignored, which is why both sizes
			// are assigned in code below.
			vi = inflater.inflate(
					R.layout.harry_myvideo_ringtone_song_adapter, null);
		}

		RelativeLayout mainLay = (RelativeLayout) vi.findViewById(R.id.mainLay);
		// Row height is heightPixels*175/1920, truncated: a 1920-pixel-tall screen gives 175 px,
		// and 1280 gives 116.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				mContext.getResources().getDisplayMetrics().heightPixels * 175
						/ 1920);
		mainLay.setLayoutParams(params1);

		TextView t = (TextView) vi.findViewById(R.id.listtext);
		ImageView thumb_img = (ImageView) vi.findViewById(R.id.thumb_img);

		// Thumbnail size scales independently on each axis: 1080x1920 gives 135x135, and 720x1280
		// gives 90x90. The 30/1080 left margin becomes 20 px at a width of 720.
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				(mContext.getResources().getDisplayMetrics().widthPixels * 135) / 1080,
				(mContext.getResources().getDisplayMetrics().heightPixels * 135) / 1920);
		params4.addRule(RelativeLayout.CENTER_VERTICAL);
		params4.setMargins(
				(mContext.getResources().getDisplayMetrics().widthPixels * 30) / 1080,
				0, 0, 0);
		thumb_img.setLayoutParams(params4);

		t.setText(title.get(position).getTitle());
		t.setTypeface(font);

		// The colour is set in both cases because convertView may come from a row that was
		// highlighted.
		if (pos == position) {
			t.setTextColor(mContext.getResources().getColor(R.color.topbar));
		} else {
			t.setTextColor(Color.BLACK);
		}

		// position % 4 picks the drawable, so indexes 2, 6 and 10 all show circle3.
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

	/**
	 * Lower-cases both sides with the default locale and keeps the titles containing the query. An
	 * empty query restores every snapshot item in its original order.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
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
