/*
 * Supplies a two-page fragment pager. Page 0 builds a new System_List fragment titled SYSTEM, and
 * page 1 builds a new External_List fragment titled EXTERNAL.
 */
package harry.gmstudio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import harry.gmstudio.myvideoringtonemaker.Harry_Myvideo_Ringtone_External_List;
import harry.gmstudio.myvideoringtonemaker.Harry_Myvideo_Ringtone_System_List;

public class Harry_Myvideo_Ringtone_ViewPagerAdapter extends
		FragmentPagerAdapter {
	/**
	 * Refer to the fragment most recently built by getItem for each page; they stay null until
	 * that page is first created through this adapter.
	 */
	Harry_Myvideo_Ringtone_System_List tab1;
	Harry_Myvideo_Ringtone_External_List tab2;

	public Harry_Myvideo_Ringtone_ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return 2;
	}

	/**
	 * Return fragment with respect to Position .
	 * */
	@Override
	public Fragment getItem(int position) {
		Fragment frag = null;
		// Any position other than 0 or 1 yields null; getCount returning 2 keeps the pager from
		// asking for those.
		if (position == 0) {
			tab1 = new Harry_Myvideo_Ringtone_System_List();
			frag = tab1;
		} else if (position == 1) {
			tab2 = new Harry_Myvideo_Ringtone_External_List();
			frag = tab2;
		}
		return frag;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions outside 0 and 1 get a null title.
		String str = null;
		if (position == 0) {
			str = "SYSTEM";
		} else if (position == 1) {
			str = "EXTERNAL";
		}
		return str;
	}
}
