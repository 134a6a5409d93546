/*
 * Static fields shared between screens; the call screen writes video_url from preferences, and
 * playVideo reads it.
 */
package harry.gmstudio.myvideoringtonemaker;

import android.graphics.Bitmap;

public class Harry_Myvideo_Ringtone_Utils {

    public static String number = "";
    public static String name = "";
    public static String time = "";
    public static Bitmap img;
    public static int brightness = 100;
    public static  String video_url = "";

}
