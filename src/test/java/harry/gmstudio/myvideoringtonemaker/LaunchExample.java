/*
 * Registers both providers, adds three ringtone rows and starts whatever activity the manifest's
 * launcher entry names. It then waits for that activity's lists to load and draws its decor view
 * into a bitmap saved as PNG.
 */
package harry.gmstudio.myvideoringtonemaker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

import harry.gmstudio.stubs.ContactsProviderStub;
import harry.gmstudio.stubs.MediaProviderStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does and writes its window to target/launch.png:
 * mvn -B test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProviderStub.class, "media");
        Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
        for (String title : new String[]{"Bells", "Chime", "Morning"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, title);
            // No real files are needed at these paths, because the rows are only listed, never
            // played.
            values.put(MediaStore.Audio.Media.DATA, "/system/media/audio/ringtones/" + title + ".ogg");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            context.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
        }

        // Returns null when no activity has a launcher entry, which fails the next line.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // There is one fixed wait and idle, unlike the polling in the list tests, so slow loading
        // can leave the lists empty in the picture.
        Thread.sleep(500);
        shadowOf(activity.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // The sizes come from the layout pass that setup ran; a zero size makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, whose target folder must already exist.
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " drawn to " + png.getAbsolutePath());
    }
}
