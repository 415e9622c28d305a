package com.rallevik.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the Android host would: the server replacement, then MyApplication and
 * MainActivity as the manifest declares them. Once the home channel has loaded it writes a
 * screenshot to target/launcher.png. Run it with the README's start command; it is not part of
 * the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the home channel", () -> {
            ListView list = (ListView) activity.findViewById(R.id.listview);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        final long until = System.currentTimeMillis() + 2000;
        waitFor("the pictures", () -> System.currentTimeMillis() > until);
        // Like a device's display, draw a frame and another one a second later, when the
        // pictures' fade-in is over.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(bitmap));
        File file = new File("target/launcher.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file);
    }
}
