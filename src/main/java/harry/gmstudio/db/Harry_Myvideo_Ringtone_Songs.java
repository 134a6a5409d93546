/*
 * A plain pair fixed at construction; path may be null, as when only titles are sorted.
 */
package harry.gmstudio.db;

/**
 * One row of a ringtone list: the title that is shown and the path of the file that is played.
 */
public class Harry_Myvideo_Ringtone_Songs {

	private String title;
	private String path;

	public Harry_Myvideo_Ringtone_Songs(String title, String path) {
		this.title = title;
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}
}
