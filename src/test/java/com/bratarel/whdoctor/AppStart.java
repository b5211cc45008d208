/*
 * Launches MainActivity under Robolectric on a fixed 360x640dp xhdpi screen with native graphics,
 * prints the window's visible text, and saves a PNG of the whole window.
 */
package com.bratarel.whdoctor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bratarel.whdoctor.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start command (see README): launches MainActivity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends ScreenTestBase {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> true);
        View root = activity.getWindow().getDecorView();
        System.out.println("---- screen text ----\n" + shownText(root) + "---------------------");
        // The bitmap takes the decor view's size as set by the activity's setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Made absolute so the printed path is a full one.
        File png = new File("target/start.png").getAbsoluteFile();
        // FileOutputStream cannot create a missing directory, so target is made first.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }
}
