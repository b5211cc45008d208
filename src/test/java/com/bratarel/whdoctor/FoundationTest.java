package com.bratarel.whdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.utilall.FileUtil;
import com.bratarel.whdoctor.utilall.OtherUtil;
import com.bratarel.whdoctor.utilall.QRCodeUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.TimeUtils;
import com.bratarel.whdoctor.utilnet.DES;
import com.bratarel.whdoctor.utilnet.Md5Util;
import com.bratarel.whdoctor.utilnet.TokenUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The rules the app's foundation classes carry that the screens rely on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoundationTest {

    /** A plain screen on the app's base activity; its one child records the touch actions it gets. */
    public static class PlainScreen extends BaseActivity {
        final List<Integer> childActions = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            View child = new View(this);
            child.setOnTouchListener((v, e) -> {
                childActions.add(e.getActionMasked());
                return true;
            });
            setContentView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Test
    public void spUtilGivesEmptyStringForMissingKey() {
        assertEquals("", SPUtil.getString("NO_SUCH_KEY"));
        SPUtil.putString("KEY", "value");
        assertEquals("value", SPUtil.getString("KEY"));
    }

    @Test
    public void signInCheckIsPerDay() {
        String today = TimeUtils.getEveryMinuteNow();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()), today);
        assertFalse(OtherUtil.isSigninToday());
        SPUtil.putString("SIGNIN", today);
        assertTrue(OtherUtil.isSigninToday());
        SPUtil.putString("SIGNIN", "2000-01-01");
        assertFalse(OtherUtil.isSigninToday());
    }

    @Test
    public void md5AndDes() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
        assertTrue(TokenUtil.randomToken().matches("[0-9a-f]{32}"));

        String key = TokenUtil.tokenDesSecretKey(TokenUtil.randomToken());
        String plain = "{\"user_id\":\"12\",\"name\":\"张医生\"}";
        String cipher = DES.encryptDES(plain, key);
        assertFalse(cipher.contains("张"));
        assertEquals(plain, DES.decryptDES(cipher, key));
        assertNull(DES.decryptDES("not-des!", key));
    }

    @Test
    public void qrCodeFileDecodesToContent() throws Exception {
        String path = FileUtil.getTempFileName();
        assertTrue(new File(path).getParentFile().isDirectory());
        assertFalse(FileUtil.exited(path));

        Bitmap logo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        assertTrue(QRCodeUtil.createQRImage("WH8a3K2", 200, 200, logo, path));
        assertTrue(FileUtil.exited(path));

        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        assertEquals("WH8a3K2", new QRCodeReader().decode(binary).getText());
    }

    @Test
    public void longEdgeSwipeFinishesActivity() {
        PlainScreen screen = Robolectric.buildActivity(PlainScreen.class).setup().get();
        swipe(screen, 2, 260);
        assertTrue(screen.isFinishing());
        // the child saw the start of the gesture, then one cancel when the swipe took it over
        int cancels = 0;
        for (int action : screen.childActions) {
            if (action == MotionEvent.ACTION_CANCEL) {
                cancels++;
            }
        }
        assertEquals(1, cancels);
        assertEquals(MotionEvent.ACTION_CANCEL, (int) screen.childActions.get(screen.childActions.size() - 1));
    }

    @Test
    public void shortEdgeSwipeSlidesBack() {
        PlainScreen screen = Robolectric.buildActivity(PlainScreen.class).setup().get();
        swipe(screen, 2, 60);
        assertFalse(screen.isFinishing());
        View content = ((ViewGroup) screen.getWindow().getDecorView()).getChildAt(0);
        assertEquals(0f, content.getTranslationX(), 0.01f);
    }

    @Test
    public void swipeNotFromEdgeIsLeftToTheScreen() {
        PlainScreen screen = Robolectric.buildActivity(PlainScreen.class).setup().get();
        swipe(screen, 100, 300);
        assertFalse(screen.isFinishing());
        assertEquals(MotionEvent.ACTION_UP, (int) screen.childActions.get(screen.childActions.size() - 1));
    }

    /** A slow horizontal drag from fromX to toX (10 moves, 60 ms apart), then the animations run. */
    private static void swipe(PlainScreen screen, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        float y = 200;
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        long t = down;
        for (int i = 1; i <= 10; i++) {
            t += 60;
            float x = fromX + (toX - fromX) * i / 10;
            screen.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
