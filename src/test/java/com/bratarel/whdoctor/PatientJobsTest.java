/*
 * Robolectric tests of the patient and consultation screens, driven through each screen's own
 * views. Helpers open a screen with an explicit intent, wait for the first list load after the
 * delayed refresh, read rows by building fresh adapter views, tap a row by its text, and send text
 * through the editor's send action. pullUpAfterAFailure points the whdoctor.server property at an
 * unreachable address for one load-more and then restores it. emptiedOnRefresh logs in another
 * doctor and refreshes lists that should then be empty. The tests check badge counts, the login
 * gate, accepting and refusing applications and bookings, replies, and the notification switches.
 */
package com.bratarel.whdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratarel.whdoctor.activity.BookingDetails;
import com.bratarel.whdoctor.activity.DocReplyDetailsActivity02;
import com.bratarel.whdoctor.activity.FollowupPatients;
import com.bratarel.whdoctor.activity.LoginActivity;
import com.bratarel.whdoctor.activity.MainActivity;
import com.bratarel.whdoctor.activity.MessageNotification;
import com.bratarel.whdoctor.activity.MinePatientActivity;
import com.bratarel.whdoctor.activity.MinePhoneInforActivity;
import com.bratarel.whdoctor.activity.MineServerActivity;
import com.bratarel.whdoctor.activity.MyDoctorsAdviceActivity;
import com.bratarel.whdoctor.activity.MyPictureTextConsultation;
import com.bratarel.whdoctor.activity.MyPictureTextConsultation1;
import com.bratarel.whdoctor.activity.PatientConsultation;
import com.bratarel.whdoctor.activity.PatientsReported;
import com.bratarel.whdoctor.activity.SearchActivity;
import com.bratarel.whdoctor.adapter.MyPictureTextconSultation1ListViewAdatper;
import com.liaoinstan.springview.widget.SpringView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The patients and consultations jobs (issue 7), run through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class PatientJobsTest extends ScreenTestBase {

    private static <T extends Activity> T open(Class<T> cls) {
        // The explicit intent names the class, so the screen can read extras and be built the same
        // way each time.
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    private static void assertStarted(Activity from, Class<?> cls) {
        // Takes and removes the next started intent; with none it compares the class name against
        // null, so the failure names the expected screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    private static ListView filled(final View root, int id) throws Exception {
        final ListView lv = root.findViewById(id);
        // Runs the delayed first refresh, then waits until the adapter holds at least one row.
        refreshed();
        waitUntil(() -> lv.getAdapter().getCount() > 0);
        return lv;
    }

    /** Lets the 1 s that NetSendQuest.CallFresh waits before the first load pass. */
    private static void refreshed() {
        // idleMainLooper moves the fake clock forward one second and runs every main-thread task
        // due by then.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String row(ListView lv, int i) {
        // Builds a new row view with no convertView, so the text comes from the adapter's data
        // even for rows not on screen.
        return shownText(lv.getAdapter().getView(i, null, lv));
    }

    private static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            sb.append(row(lv, i));
        }
        return sb.toString();
    }

    /** Taps the first row that shows {@code text}. */
    private static void tapRow(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (row(lv, i).contains(text)) {
                // Uses the row index as both position and id, which is all the item listeners in
                // these tests read.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                return;
            }
        }
        // The failure lists every row's text to show what was there.
        throw new AssertionError("no row shows " + text + " in " + rows(lv));
    }

    private static void send(EditText input, String text) {
        // Clears earlier toasts so the assertion after a send reads only this send's result.
        ShadowToast.reset();
        input.setText(text);
        // Fires the send editor action, which the screens' editor listeners handle instead of a
        // button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** Pulls the list up once while the server cannot be reached, then once more with it back. */
    private static void pullUpAfterAFailure(ListView lv) throws Exception {
        // The current server value is kept so it can be put back for the second pull.
        String server = System.getProperty("whdoctor.server");
        System.setProperty("whdoctor.server", "http://127.0.0.1:1");
        ShadowToast.reset();
        pullUp(lv);
        // The failed load-more must end in the server-error toast before the server is restored.
        waitForToast("服务器异常");
        System.setProperty("whdoctor.server", server);
        // The second pull must fetch the same page that failed, not the one after it.
        pullUp(lv);
    }

    /** A doctor with none of these rows logs in and pulls the open lists down: their rows go. */
    private static void emptiedOnRefresh(ListView... lists) throws Exception {
        // This account has no rows in these lists, so after a refresh each list must end up with
        // no child views.
        login("13800000002", PASSWORD);
        for (ListView lv : lists) {
            ((SpringView) lv.getParent()).callFresh();
            // Counts child views, not adapter rows, so the check is on what the list shows.
            waitUntil(() -> lv.getChildCount() == 0);
        }
    }

    private static Map<String, Object> question(String name, String position) {
        // Keys are the fields the square adapter reads for a row; an empty avatar URL and name
        // give the bare row.
        Map<String, Object> m = new HashMap<>();
        m.put("headPicUrl", "");
        m.put("queTitle", "术后可以开车吗");
        m.put("userName", name);
        m.put("position", position);
        return m;
    }

    private static int drawable(View root, int id) {
        // Gives the resource id the switch image was created from, so states can be compared as
        // numbers.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View fragmentView(MainActivity main, Class<?> cls) throws Exception {
        // Lets pending fragment transactions run before the manager's fragments are read.
        waitUntil(() -> true);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls);
    }

    private static ListView phoneTab(MinePhoneInforActivity a, String state) throws Exception {
        waitUntil(() -> true);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The "state" argument picks the tab: "0", "1" and "-1" are the values used here. Only
            // fragments with a view are taken.
            if (state.equals(f.getArguments().getString("state")) && f.getView() != null) {
                return filled(f.getView(), R.id.phoneinfor_listview);
            }
        }
        throw new AssertionError("no tab " + state);
    }

    @Test
    public void patientsTabShowsBadgeCountsAndListAndOpensItsScreens() throws Exception {
        login(DOCTOR, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView dot = main.findViewById(R.id.unread_address_number);
        // The visible dot shows the counts have arrived.
        waitUntil(() -> dot.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.main_ll2).performClick();
        View tab = fragmentView(main, com.bratarel.whdoctor.fragment.Fragment2.class);
        LinearLayout list = tab.findViewById(R.id.fragment2_listview);
        refreshed();
        waitUntil(() -> list.getChildCount() > 0);
        assertTrue(shownText(list), shownText(list).contains("Lv"));
        // the counts arrived before the tab first opened: its badges show them
        TextView apply = tab.findViewById(R.id.button01), consult = tab.findViewById(R.id.button02);
        // A hidden badge counts as 0; for example 3 shown on apply and 2 on consult give 5, which
        // must equal the dot's text.
        int shown = (apply.getVisibility() == View.VISIBLE ? Integer.parseInt(apply.getText().toString()) : 0)
                + (consult.getVisibility() == View.VISIBLE ? Integer.parseInt(consult.getText().toString()) : 0);
        assertEquals(dot.getText().toString(), String.valueOf(shown));
        tab.findViewById(R.id.hz_ll_hzbd).performClick();
        assertStarted(main, PatientsReported.class);
        tab.findViewById(R.id.hz_ll_hzzz).performClick();
        assertStarted(main, PatientConsultation.class);
        tab.findViewById(R.id.search).performClick();
        assertStarted(main, SearchActivity.class);
    }

    @Test
    public void badgeHidesAtZeroAndPatientEntriesNeedLogin() throws Exception {
        // Not logged in, so every patient entry below must start the login screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_ll2).performClick();
        View tab = fragmentView(main, com.bratarel.whdoctor.fragment.Fragment2.class);
        tab.findViewById(R.id.hz_ll_hzbd).performClick();
        assertStarted(main, LoginActivity.class);
        tab.findViewById(R.id.hz_ll_hzzz).performClick();
        assertStarted(main, LoginActivity.class);
        MineServerActivity server = open(MineServerActivity.class);
        server.findViewById(R.id.server_teleinfor).performClick();
        assertStarted(server, LoginActivity.class);

        login("13800000002", PASSWORD); // a doctor with no applications or consultations
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView dot = other.findViewById(R.id.unread_address_number);
        // The dot's text must reach "0", and a zero count must hide it.
        waitUntil(() -> "0".equals(dot.getText().toString()));
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void acceptedApplicationJoinsMyPatientsAndRefusedDoesNot() throws Exception {
        login(DOCTOR, PASSWORD);
        PatientsReported reported = open(PatientsReported.class);
        ListView lv = filled(reported.getWindow().getDecorView(), R.id.hzbd_listview);
        // a failed load-more is retried with the same page: the 2 applications past the first 10 show
        pullUpAfterAFailure(lv);
        // The retried page adds the 2 rows past the first 10, giving 12, so the failed page was
        // not skipped.
        waitUntil(() -> lv.getAdapter().getCount() == 12);
        // Names are read first, since rows may change once applications are handled.
        String accepted = shownText(lv.getAdapter().getView(0, null, lv).findViewById(R.id.USER_SNAME)).trim();
        String refused = shownText(lv.getAdapter().getView(1, null, lv).findViewById(R.id.USER_SNAME)).trim();
        ShadowToast.reset();
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.textleft).performClick();
        waitForToast("已同意");
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.textright).performClick();
        waitForToast("已拒绝");
        // Refusing an application that was already accepted must give the already-handled toast.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.textright).performClick();
        waitForToast("该申请已处理");

        ListView mine = filled(open(MinePatientActivity.class).getWindow().getDecorView(), R.id.invitation_listview);
        // Only the accepted applicant joins my patients; the refused one must not appear.
        assertTrue(rows(mine), rows(mine).contains(accepted));
        assertFalse(rows(mine), rows(mine).contains(refused));
        emptiedOnRefresh(mine, lv);
    }

    @Test
    public void myPatientRowOpensTheTalkWhereAMessageIsSent() throws Exception {
        login(DOCTOR, PASSWORD);
        MinePatientActivity mine = open(MinePatientActivity.class);
        tapRow(filled(mine.getWindow().getDecorView(), R.id.invitation_listview), "徐刚");
        MyDoctorsAdviceActivity talk = next(mine, MyDoctorsAdviceActivity.class);
        // The tapped patient's id travels in the doctor_id extra.
        assertEquals("p11", talk.getIntent().getStringExtra("doctor_id"));
        ListView lv = filled(talk.getWindow().getDecorView(), R.id.doctor_listview);
        assertTrue(rows(lv), rows(lv).contains("出院后多久复查"));

        EditText input = talk.findViewById(R.id.details_text);
        // A whitespace-only message is rejected like an empty one.
        send(input, "  ");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // Ten sends in a row, each waiting for its own success toast, so every one is confirmed
        // before the next.
        for (int i = 1; i <= 10; i++) {
            send(input, "请按时复查-P7talk" + i);
            waitForToast("发送成功");
        }
        waitUntil(() -> row(lv, lv.getAdapter().getCount() - 1).contains("请按时复查-P7talk10"));
        // The input must be empty again after a successful send.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void followupPatientRowOpensTheTalkWithThatPatient() throws Exception {
        login(DOCTOR, PASSWORD);
        FollowupPatients followup = open(FollowupPatients.class);
        tapRow(filled(followup.getWindow().getDecorView(), R.id.followuppatients_listview), "徐刚");
        MyDoctorsAdviceActivity talk = next(followup, MyDoctorsAdviceActivity.class);
        assertEquals("p11", talk.getIntent().getStringExtra("doctor_id"));
    }

    @Test
    public void myPatientsLoadTheNextPageUntilTheLast() throws Exception {
        login(DOCTOR, PASSWORD);
        MinePatientActivity mine = open(MinePatientActivity.class);
        ListView lv = filled(mine.getWindow().getDecorView(), R.id.invitation_listview);
        // The first page holds exactly 10 rows; one pull-up brings the rest along with the
        // last-page toast.
        assertEquals(10, lv.getAdapter().getCount());
        ShadowToast.reset();
        pullUp(lv);
        waitForToast("已经是最后一页了");
        assertTrue(lv.getAdapter().getCount() > 10);
    }

    @Test
    public void patientConsultationShowsTheQuestionAndTakesAReply() throws Exception {
        login(DOCTOR, PASSWORD);
        PatientConsultation list = open(PatientConsultation.class);
        ListView questions = filled(list.getWindow().getDecorView(), R.id.invitation_listview);
        tapRow(questions, "老人造口自我护理难");
        DocReplyDetailsActivity02 detail = next(list, DocReplyDetailsActivity02.class);
        // The tapped question's id is passed in the que_id extra.
        assertEquals("q13", detail.getIntent().getStringExtra("que_id"));
        ListView lv = filled(detail.getWindow().getDecorView(), R.id.doctor_listview);
        assertTrue(rows(lv), rows(lv).contains("老人造口自我护理难"));

        EditText input = detail.findViewById(R.id.details_text);
        send(input, "");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        send(input, "先用防漏膏-P7reply");
        waitForToast("发送成功");
        waitUntil(() -> rows(lv).contains("先用防漏膏-P7reply"));
        // The question itself must still show after the reply is added.
        assertTrue(rows(lv).contains("老人造口自我护理难"));
        pullUpAfterAFailure(questions);
        // After the failed pull and its retry, the list holds all 14 questions.
        waitUntil(() -> questions.getAdapter().getCount() == 14);
        emptiedOnRefresh(questions);
    }

    @Test
    public void squareQuestionTakesAnAnswerThatThenShows() throws Exception {
        login(DOCTOR, PASSWORD);
        MineServerActivity server = open(MineServerActivity.class);
        server.findViewById(R.id.server_imageinfor).performClick();
        MyPictureTextConsultation square = next(server, MyPictureTextConsultation.class);
        ListView lv = filled(square.getWindow().getDecorView(), R.id.wdtwzx_lv);
        // a row reused after one with no name, avatar or position shows its own name and position
        MyPictureTextconSultation1ListViewAdatper rowsOf = new MyPictureTextconSultation1ListViewAdatper(square,
                Arrays.asList(question("", ""), question("何平", "主管护师")));
        // Row 0's view is passed as convertView for row 1, so the adapter must overwrite the blank
        // name and position rather than keep them.
        assertTrue(shownText(rowsOf.getView(1, rowsOf.getView(0, null, lv), lv)).contains("何平\n主管护师"));
        tapRow(lv, "术后可以开车吗");
        MyPictureTextConsultation1 detail = next(square, MyPictureTextConsultation1.class);
        TextView title = detail.findViewById(R.id.queTitle);
        // The detail screen's load waits behind the delayed refresh, so the clock is moved before
        // the title is checked.
        refreshed();
        waitUntil(() -> "术后可以开车吗".equals(title.getText().toString()));

        EditText input = detail.findViewById(R.id.shuru);
        send(input, " ");
        assertEquals("输入内容不要为空", ShadowToast.getTextOfLatestToast());
        send(input, "术后一个月可以-P7answer");
        waitForToast("回复成功");
        // The new answer only shows after the refresh that follows the reply.
        refreshed();
        LinearLayout answers = detail.findViewById(R.id.lins);
        waitUntil(() -> shownText(answers).contains("术后一个月可以-P7answer"));
    }

    @Test
    public void answeringASquareQuestionNeedsLogin() throws Exception {
        // No login here, so the send must go to the login screen instead of posting the answer.
        MyPictureTextConsultation1 detail = Robolectric.buildActivity(MyPictureTextConsultation1.class,
                new Intent().putExtra("queId", "q16")).setup().get();
        send(detail.findViewById(R.id.shuru), "未登录的回答");
        assertStarted(detail, LoginActivity.class);
    }

    @Test
    public void pendingBookingAcceptedOrRefusedMovesToItsTab() throws Exception {
        login(DOCTOR, PASSWORD);
        MineServerActivity server = open(MineServerActivity.class);
        server.findViewById(R.id.server_teleinfor).performClick();
        MinePhoneInforActivity phones = next(server, MinePhoneInforActivity.class);
        // Tab "0" holds the pending bookings; its first two rows are handled below.
        ListView pending = phoneTab(phones, "0");
        String[] times = new String[2];
        for (int i = 0; i < 2; i++) {
            View row = pending.getAdapter().getView(i, null, pending);
            times[i] = ((TextView) row.findViewById(R.id.phoneinfo_time)).getText().toString();
            // Passing null as the view is enough, since the list's item listener is driven by
            // position.
            pending.performItemClick(null, i, i);
            BookingDetails details = next(phones, BookingDetails.class);
            TextView when = details.findViewById(R.id.prebookTime);
            waitUntil(() -> when.getText().length() > 0);
            // The details screen's time must appear inside the time text of its row.
            assertTrue(times[i].contains(when.getText()));
            // the row shows the booking's symptoms, as its details do
            assertEquals("(" + ((TextView) details.findViewById(R.id.zhengzDesc)).getText() + ")", ((TextView) row.findViewById(R.id.phoneinfo_disease)).getText().toString());
            ShadowToast.reset();
            // Booking 0 is accepted with the left button, booking 1 refused with the right; each
            // must close the details screen.
            details.findViewById(i == 0 ? R.id.buttonleft : R.id.buttonright).performClick();
            waitForToast(i == 0 ? "已接受预约" : "已拒绝预约");
            assertTrue(details.isFinishing());
        }

        MinePhoneInforActivity again = open(MinePhoneInforActivity.class);
        // A new screen loads fresh: the accepted booking has left the pending tab, and the refused
        // one is in tab "-1".
        assertFalse(rows(phoneTab(again, "0")).contains(times[0]));
        assertTrue(rows(phoneTab(again, "-1")).contains(times[1]));
        again.findViewById(R.id.phone_buttonright).performClick();
        // The right button brings up tab "1", where the accepted booking must be.
        ListView done = phoneTab(again, "1");
        assertTrue(rows(done).contains(times[0]));
        // a handled booking opens without the accept and refuse buttons
        done.performItemClick(null, 0, 0);
        BookingDetails handled = next(again, BookingDetails.class);
        assertEquals(View.GONE, handled.findViewById(R.id.buttonleft).getVisibility());
    }

    @Test
    public void eachNotificationSwitchTurnsOnAndOffByItself() throws Exception {
        MessageNotification screen = open(MessageNotification.class);
        View root = screen.getWindow().getDecorView();
        int[] ids = {R.id.messagenotification_btn1, R.id.messagenotification_btn2,
                R.id.messagenotification_btn3, R.id.messagenotification_btn4};
        // The first pass flips all four switches once, each changing its image.
        for (int id : ids) {
            int before = drawable(root, id);
            root.findViewById(id).performClick();
            assertTrue(before != drawable(root, id));
        }
        // Each switch is then flipped twice in turn and must return to where it was, while the
        // others are left as they stand.
        for (int id : ids) {
            int before = drawable(root, id);
            root.findViewById(id).performClick();
            assertTrue(before != drawable(root, id));
            root.findViewById(id).performClick();
            assertEquals(before, drawable(root, id));
        }
    }
}
