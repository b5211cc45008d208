/*
 * Robolectric tests of two things the screens build on: the once-per-day sign-in check and the
 * edge-swipe handling of the base activity. The sign-in test compares the stored "SIGNIN" value
 * with the day string from TimeUtils. Both swipe tests drive a PlainScreen through the swipe
 * helper, which sends one down, ten moves and one up through dispatchTouchEvent. The helper then
 * runs the main looper for a second, so the screen's state is read only after any queued animation
 * has ended.
 */
package com.bratarel.whdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.utilall.OtherUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
        /**
         * Holds the masked action of each event the child gets, in order, so a test can read the
         * last one to learn whether the up reached it.
         */
        final List<Integer> childActions = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Android reads the theme when the window is built, so it is set before
            // super.onCreate.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            View child = new View(this);
            // Returning true consumes the down, so Android keeps sending this view the moves and
            // the up of the same gesture; returning false would leave only the down recorded.
            child.setOnTouchListener((v, e) -> {
                childActions.add(e.getActionMasked());
                return true;
            });
            // The child fills the window, so a touch at any x in the swipes lands on it unless the
            // base activity takes the gesture first.
            setContentView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Test
    public void signInCheckIsPerDay() {
        String today = TimeUtils.getToday();
        // TimeUtils must give today in yyyy-MM-dd form with Locale.CHINA, because that string is
        // what gets stored and compared.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()), today);
        // Nothing has been stored under "SIGNIN" yet, so the check must be false.
        assertFalse(OtherUtil.isSigninToday());
        SPUtil.putString("SIGNIN", today);
        assertTrue(OtherUtil.isSigninToday());
        // The check compares the stored day with today, not just whether a value exists, so an
        // older day counts as not signed in.
        SPUtil.putString("SIGNIN", "2000-01-01");
        assertFalse(OtherUtil.isSigninToday());
    }

    @Test
    public void shortEdgeSwipeSlidesBack() {
        PlainScreen screen = Robolectric.buildActivity(PlainScreen.class).setup().get();
        // Starts 2 px from the left edge but travels only 58 px, so the screen must stay open and
        // its content must slide back to x 0.
        swipe(screen, 2, 60);
        assertFalse(screen.isFinishing());
        // The decor view's first child is the view whose translationX the swipe moves, so it is
        // the one read for the slide-back.
        View content = ((ViewGroup) screen.getWindow().getDecorView()).getChildAt(0);
        assertEquals(0f, content.getTranslationX(), 0.01f);
    }

    @Test
    public void swipeNotFromEdgeIsLeftToTheScreen() {
        PlainScreen screen = Robolectric.buildActivity(PlainScreen.class).setup().get();
        // Starts 100 px in, away from the edge, so the base activity must pass the whole gesture
        // through and the child's last recorded action is the up.
        swipe(screen, 100, 300);
        assertFalse(screen.isFinishing());
        assertEquals(MotionEvent.ACTION_UP, (int) screen.childActions.get(screen.childActions.size() - 1));
    }

    /** A slow horizontal drag from fromX to toX (10 moves, 60 ms apart), then the animations run. */
    private static void swipe(PlainScreen screen, float fromX, float toX) {
        // Every event of the gesture shares this downTime, as one MotionEvent sequence requires.
        long down = SystemClock.uptimeMillis();
        float y = 200;
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        long t = down;
        for (int i = 1; i <= 10; i++) {
            t += 60;
            // Moves are spaced evenly; for fromX 2 and toX 60, step 5 gives 2 + 58 * 5 / 10 = 31.
            float x = fromX + (toX - fromX) * i / 10;
            screen.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up comes 660 ms after the down, at the end point.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        // Advances the paused main looper by one second so posted animations and callbacks run
        // before the test reads any state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
