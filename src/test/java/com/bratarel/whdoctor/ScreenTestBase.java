package com.bratarel.whdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratarel.whdoctor.activity.LoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import iweih.BackendServer;

/** Runs the app's screens against the backend replacement, started once on a free loopback port. */
public abstract class ScreenTestBase {
    private static BackendServer server;

    @Before
    public void pointAtServer() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("whdoctor.server", server.getBaseUrl());
    }

    /** Lets the requests' background work and the main looper (its clock too) run until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
    }

    protected static void waitForToast(final String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets the lists' delayed first load start (1 s), then waits. */
    protected static void load(Callable<Boolean> condition) throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitUntil(condition);
    }

    /** Opens the screen that {@code from} started last, after checking that it is {@code cls}. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Scrolls the list to its end and pulls its SpringView up past the footer, as a user asks for the next page. */
    protected static void pullUp(ListView lv) throws Exception {
        View sv = (View) lv.getParent();
        lv.setSelection(lv.getAdapter().getCount() - 1);
        waitUntil(() -> !lv.canScrollVertically(1));
        long t = SystemClock.uptimeMillis();
        float x = sv.getWidth() / 2f, y = sv.getHeight() * 0.9f;
        sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            sv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        sv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /** The seeded doctor account of the backend replacement (stubs/iweih/seed.json). */
    protected static final String DOCTOR = "13800000001";
    protected static final String PASSWORD = "123456";

    /** Logs in through LoginActivity as a user would and waits until the screen closes. */
    protected static void login(String account, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitUntil(login::isFinishing);
    }

    /** All the text a view tree shows, one line per TextView. */
    protected static String shownText(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(shownText(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
