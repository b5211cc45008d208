package com.bratarel.whdoctor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.EditText;

import com.bratarel.whdoctor.activity.LoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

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
