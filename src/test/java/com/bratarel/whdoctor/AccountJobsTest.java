/*
 * Runs account and settings flows under Robolectric by driving the real Activities. Clicks and
 * typed text go through the app's views, toasts are read from ShadowToast, and screens an Activity
 * starts are opened from the Intents it recorded. Sessions are checked through SPUtil values such
 * as LOGIN and the stored user id. Several tests sign out, which clears those values, and log back
 * in to show that saved data comes back with the login. login, type, next, text and waitUntil are
 * inherited from ScreenTestBase, and each local click helper idles the main looper afterwards.
 */
package com.bratarel.whdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bratarel.whdoctor.activity.AboutUs;
import com.bratarel.whdoctor.activity.FastRegistrationActivity;
import com.bratarel.whdoctor.activity.FeedbackActivity;
import com.bratarel.whdoctor.activity.ForgetPasswordActivity;
import com.bratarel.whdoctor.activity.LoginActivity;
import com.bratarel.whdoctor.activity.MainActivity;
import com.bratarel.whdoctor.activity.MessageNotification;
import com.bratarel.whdoctor.activity.MineCerUploadActivity;
import com.bratarel.whdoctor.activity.MinePerfectInforActivity;
import com.bratarel.whdoctor.activity.MineSet;
import com.bratarel.whdoctor.activity.ModifyPasswordActivity;
import com.bratarel.whdoctor.activity.PersonInformationActivity;
import com.bratarel.whdoctor.activity.PickPhotoActivity;
import com.bratarel.whdoctor.activity.VerificationActivity;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.fragment.Fragment2;
import com.bratarel.whdoctor.fragment.Fragment3;
import com.bratarel.whdoctor.fragment.HomePageFragment;
import com.bratarel.whdoctor.fragment.MineFragment;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.view.Bimp;
import com.bratarel.whdoctor.view.FloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** The account and settings jobs (issue 5), run through the app's own screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ScreenTestBase {

    @Test
    public void tabsSwitchMineTabNeedsLoginAndBackTwiceExits() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        assertEquals(HomePageFragment.class, shownTab(main));
        // The first three tab buttons switch tabs without a session.
        click(main, R.id.main_ll2);
        assertEquals(Fragment2.class, shownTab(main));
        click(main, R.id.main_ll3);
        assertEquals(Fragment3.class, shownTab(main));
        // Without a login, the Mine tab starts LoginActivity, and the previous tab stays shown and
        // selected.
        click(main, R.id.main_ll4);
        assertEquals(LoginActivity.class.getName(), started(main));
        assertEquals(Fragment3.class, shownTab(main));
        assertTrue(main.findViewById(R.id.main_ll3).isSelected());
        assertFalse(main.findViewById(R.id.main_ll4).isSelected());

        back(main);
        assertEquals("再按一次返回退出应用", toast());
        Thread.sleep(2100); // the app reads the wall clock
        // After the pause this Back counts as a first press again, so a second prompt appears and
        // the screen stays open.
        back(main);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // This press follows the previous one at once, so the screen finishes and the process is
        // killed.
        back(main);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void doctorLogsInAndMineTabOpens() throws Exception {
        // Logging in stores the session flag and user id but keeps the stored password empty.
        login(DOCTOR, PASSWORD);
        assertTrue(SPUtil.getBoolean("LOGIN", false));
        assertEquals("d01", SPUtil.getString(Constants.SP_USEREID));
        assertEquals("", SPUtil.getString(Constants.SP_LOGIN_PASS, ""));
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.main_ll4);
        assertEquals(MineFragment.class, shownTab(main));
        // Once logged in, the Mine tab opens directly, starts no other screen, and shows the
        // doctor's name.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(shownText(main.findViewById(R.id.mine_name)).contains("张医生"));
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordAndNonDoctors() throws Exception {
        // Each attempt opens a fresh LoginActivity, and the checks run in order: account, then
        // password, then credentials, then account type.
        refusedLogin("", PASSWORD, "账号不能为空。");
        refusedLogin(DOCTOR, "", "密码不能为空。");
        refusedLogin(DOCTOR, "wrong", "账号或密码错误");
        // A valid non-doctor account is refused, no session is stored, and the login screen stays
        // open.
        LoginActivity login = refusedLogin("13900000001", PASSWORD, "非医生账号，不能在此登录");
        assertFalse(SPUtil.getBoolean("LOGIN", false));
        assertEquals("", SPUtil.getString(Constants.SP_USEREID));
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerFromLoginThenLogInWithTheNewAccount() throws Exception {
        Intent perfect = register("13705000001", "pw0001");
        assertEquals(MinePerfectInforActivity.class.getName(), perfect.getComponent().getClassName());
        String userId = SPUtil.getString(Constants.SP_USEREID);
        assertFalse(userId.isEmpty());
        // When no type is chosen, the stored user type is C.
        assertEquals("C", SPUtil.getString(Constants.SP_USERETYPE));
        signOut();
        // Logging back in with the new credentials restores the same user id that registration
        // stored.
        login("13705000001", "pw0001");
        assertEquals(userId, SPUtil.getString(Constants.SP_USEREID));
    }

    @Test
    public void registrationChecksPhonePasswordAgreementTypeAndDuplicates() throws Exception {
        // Opened as if coming from registration; an empty phone stops at a toast and starts
        // nothing.
        VerificationActivity v = open(VerificationActivity.class, new Intent().putExtra("from", "fastregistration"));
        click(v, R.id.verification_next);
        assertEquals("手机号不能为空。", toast());
        assertNull(shadowOf(v).getNextStartedActivity());

        FastRegistrationActivity f = open(FastRegistrationActivity.class, new Intent().putExtra("phone", "13705000002"));
        // The checks run in order: password, then agreement; each click is made with only the
        // earlier fields filled.
        click(f, R.id.fastregistration_button);
        assertEquals("密码不能为空。", toast());
        type(f, R.id.fastregistration_password, "pw0002");
        click(f, R.id.fastregistration_button);
        assertEquals("请勾选协议。", toast());
        // Here fastregistration_dinaji ticks the agreement, while register() uses
        // fastregistration_fangkuang.
        click(f, R.id.fastregistration_dinaji);
        // Item 0 of the type dialog reads 患者 and is saved as type A.
        click(f, R.id.fastregistration_style_lin);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("患者", text(f, R.id.fastregistration_style));
        click(f, R.id.fastregistration_button);
        waitUntil(f::isFinishing);
        assertEquals("A", SPUtil.getString(Constants.SP_USERETYPE));

        // Registering the same phone again is refused, and the screen stays open.
        FastRegistrationActivity again = open(FastRegistrationActivity.class, new Intent().putExtra("phone", "13705000002"));
        type(again, R.id.fastregistration_password, "pw0002");
        click(again, R.id.fastregistration_fangkuang);
        click(again, R.id.fastregistration_button);
        waitForToast("该手机号已注册");
        assertFalse(again.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetAndOnlyTheNewOneLogsIn() throws Exception {
        register("13705000003", "old003");
        signOut();
        LoginActivity login = open(LoginActivity.class, null);
        // Reached through the forgot-password link, the verification screen is titled 找回密码.
        click(login, R.id.login_forgetpassword);
        VerificationActivity v = next(login, VerificationActivity.class);
        assertEquals("找回密码", text(v, R.id.txt_title));
        type(v, R.id.verification_phone, "13705000003");
        click(v, R.id.verification_next);
        ForgetPasswordActivity reset = next(v, ForgetPasswordActivity.class);
        click(reset, R.id.forgetpassword_button);
        assertEquals("密码不能为空！", toast());
        type(reset, R.id.forgetpassword_password, "new003");
        click(reset, R.id.forgetpassword_button);
        // A reset ends any session and leads to a login screen with an empty password field.
        waitUntil(reset::isFinishing);
        assertEquals("密码重置成功", toast());
        assertFalse(SPUtil.getBoolean("LOGIN", false));
        LoginActivity again = next(reset, LoginActivity.class);
        assertEquals("", text(again, R.id.login_password_edit));
        // Afterwards only the new password logs in.
        refusedLogin("13705000003", "old003", "账号或密码错误");
        login("13705000003", "new003");

        // A reset for a phone that was never registered is refused.
        ForgetPasswordActivity unknown = open(ForgetPasswordActivity.class, new Intent().putExtra("phone", "13705009999"));
        type(unknown, R.id.forgetpassword_password, "x");
        click(unknown, R.id.forgetpassword_button);
        waitForToast("该账号未注册");
    }

    @Test
    public void passwordIsChangedFromSettingsAndTheOldOneStops() throws Exception {
        register("13705000004", "old004");
        MineSet set = openSettings();
        click(set, R.id.mine_set_passwordmodification);
        ModifyPasswordActivity m = next(set, ModifyPasswordActivity.class);
        // Each row holds the old, new and confirm entries and the expected toast. These toasts are
        // read right after the click, while the wrong-old-password reply below is awaited with
        // waitForToast.
        String[][] steps = {{"", "", "", "旧密码不能为空！"}, {"old004", "", "", "新密码不能为空！"},
                {"old004", "new004", "", "确认密码不能为空！"}, {"old004", "new004", "other", "新密码与确认密码不相同！"}};
        for (String[] s : steps) {
            fillPasswords(m, s[0], s[1], s[2]);
            assertEquals(s[3], toast());
        }
        fillPasswords(m, "wrong", "new004", "new004");
        waitForToast("原密码错误");
        fillPasswords(m, "old004", "new004", "new004");
        waitUntil(m::isFinishing);
        assertEquals("密码修改成功", toast());
        // A changed password is not kept in settings either.
        assertEquals("", SPUtil.getString(Constants.SP_LOGIN_PASS, ""));
        signOut();
        refusedLogin("13705000004", "old004", "账号或密码错误");
        login("13705000004", "new004");
    }

    @Test
    public void settingsDialAboutUsNotificationsAndSignOut() throws Exception {
        login(DOCTOR, PASSWORD);
        // The controller is kept so that main can be paused and resumed after sign-out.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        click(main, R.id.main_ll4);
        main.findViewById(R.id.mine_set).performClick();
        MineSet set = next(main, MineSet.class);
        // The click is repeated inside waitUntil until it starts an ACTION_DIAL intent for
        // tel:4008001234.
        waitUntil(() -> {
            click(set, R.id.mine_set_contactcustomerservice);
            Intent dial = shadowOf(set).getNextStartedActivity();
            return dial != null && Intent.ACTION_DIAL.equals(dial.getAction()) && "tel:4008001234".equals(dial.getDataString());
        });
        click(set, R.id.mine_set_aboutus);
        AboutUs about = next(set, AboutUs.class);
        String url = about.getIntent().getStringExtra("webView");
        // The About Us address points at the local test server and matches what the WebView
        // loaded.
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        assertEquals(url, shadowOf((WebView) about.findViewById(R.id.aboutus_webview)).getLastLoadedUrl());
        click(set, R.id.mine_set_messagenotification);
        next(set, MessageNotification.class);

        // Signing out finishes settings and clears the session flag and user id.
        click(set, R.id.mine_set_signout);
        assertTrue(set.isFinishing());
        assertFalse(SPUtil.getBoolean("LOGIN", false));
        assertEquals("", SPUtil.getString(Constants.SP_USEREID));
        // After sign-out, resuming MainActivity puts it back on the home tab, and the Mine tab
        // asks for login again.
        mc.pause().resume();
        assertEquals(HomePageFragment.class, shownTab(main));
        click(main, R.id.main_ll4);
        assertEquals(LoginActivity.class.getName(), started(main));
        assertEquals(HomePageFragment.class, shownTab(main));
    }

    @Test
    public void settingsLoggedOutAskForLoginAndHaveNoPhoneOrAboutUs() throws Exception {
        // Without a session, settings asks for login on opening, and the dial and About Us items
        // only show failure toasts.
        MineSet set = open(MineSet.class, null);
        assertEquals(LoginActivity.class.getName(), started(set));
        click(set, R.id.mine_set_contactcustomerservice);
        assertEquals("联系客服失败", toast());
        click(set, R.id.mine_set_aboutus);
        assertEquals("没有找到关于我们", toast());
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void feedbackIsSentFromTheFloatingIconOnTheMineTab() throws Exception {
        login(DOCTOR, PASSWORD);
        // Without overlay permission, no FloatView reaches the window manager.
        MainActivity without = open(MainActivity.class, null);
        assertNull(floatView());
        without.finish();

        // With overlay permission granted, a new MainActivity adds the icon to the window manager,
        // hidden until the Mine tab is shown.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = open(MainActivity.class, null);
        FloatView icon = floatView();
        assertNotNull(icon);
        assertEquals(View.GONE, icon.getVisibility());
        click(main, R.id.main_ll4);
        assertEquals(View.VISIBLE, icon.getVisibility());
        click(main, R.id.main_ll2);
        assertEquals(View.GONE, icon.getVisibility());
        click(main, R.id.main_ll4);
        long t = SystemClock.uptimeMillis();
        // A down and up pair goes through the view's own touch handling, which posts the click;
        // idling the looper lets it open the feedback screen.
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        FeedbackActivity feedback = next(main, FeedbackActivity.class);
        click(feedback, R.id.feedback_send);
        // An empty message is refused with a toast.
        assertEquals("意见反馈内容不能为空", toast());
        type(feedback, R.id.feedback_content, "希望增加夜间模式");
        click(feedback, R.id.feedback_send);
        waitUntil(feedback::isFinishing);
        assertEquals("感谢您的反馈", toast());
    }

    @Test
    public void personalInformationIsEditedSavedShownAndComesBackAtLogin() throws Exception {
        register("13705000005", "pw0005");
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        click(main, R.id.main_ll4);
        main.findViewById(R.id.mine_personinfo).performClick();
        PersonInformationActivity p = next(main, PersonInformationActivity.class);
        // Going back without changes keeps the session.
        click(p, R.id.btn_back);
        assertTrue(p.isFinishing());
        assertTrue(SPUtil.getBoolean("LOGIN", false));
        assertFalse(SPUtil.getString(Constants.SP_USEREID).isEmpty());

        main.findViewById(R.id.mine_personinfo).performClick();
        PersonInformationActivity info = next(main, PersonInformationActivity.class);
        // the screen looks up the old avatar (none) on a thread that waits on the main looper: let it end
        // before a new one is picked
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        // Saving checks the fields in order (nickname, sex, birthday, area), and each check fails
        // until its field is filled.
        click(info, R.id.person_button);
        assertEquals("昵称不能为空", toast());

        click(info, R.id.person_name_rl);
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("小周");
        press(nameDialog.getButton(AlertDialog.BUTTON_POSITIVE));
        click(info, R.id.person_button);
        assertEquals("性别不能为空", toast());
        click(info, R.id.person_sex_rl);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(info, R.id.person_button);
        assertEquals("生日不能为空", toast());
        click(info, R.id.person_birthday_rl);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so 4 is May, and the stored birthday below is
        // 1985-05-06.
        date.updateDate(1985, 4, 6);
        press(date.getButton(AlertDialog.BUTTON_POSITIVE));
        click(info, R.id.person_button);
        assertEquals("所在地不能为空", toast());
        click(info, R.id.person_seat_rl);
        Dialog address = ShadowDialog.getLatestDialog();
        ((NumberPicker) address.findViewById(R.id.address_province)).setValue(0);
        press(address.findViewById(R.id.address_confirm));
        assertEquals("北京市 北京市 东城区", text(info, R.id.person_seat_textright));

        click(info, R.id.person_head_rl);
        // dialogbutton01 starts PickPhotoActivity for a result. The picked path travels back
        // through Bimp.drr, and result code 1 then makes the screen start a crop.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogbutton01).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(PickPhotoActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        writeJpeg(photo);
        Bimp.drr.add(photo.getAbsolutePath());
        shadowOf(info).receiveResult(pick, 1, null);
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop activity never runs here, so the test writes a JPEG to the EXTRA_OUTPUT path
        // before returning RESULT_OK.
        writeJpeg(new File(((android.net.Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);

        click(info, R.id.person_button);
        waitUntil(info::isFinishing);
        assertEquals("保存成功", toast());
        mc.pause().resume();
        // After a pause and resume, the Mine tab shows the new nickname.
        assertEquals("小周", text(main, R.id.mine_name));

        signOut();
        login("13705000005", "pw0005");
        assertEquals("小周", SPUtil.getString(Constants.SP_PETNAME));
        // Sex item 0 is stored as 1.
        assertEquals("1", SPUtil.getString(Constants.SP_USERESEX));
        assertEquals("1985-05-06", SPUtil.getString(Constants.SP_BIRTHDAY));
        assertEquals("北京市 北京市 东城区", SPUtil.getString(Constants.SP_AREA));
        String head = SPUtil.getString(Constants.SP_HEADPIC);
        // The stored avatar is a URL that serves an image.
        HttpURLConnection c = (HttpURLConnection) new URL(head).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType(), c.getContentType().startsWith("image/"));
    }

    @Test
    public void registrationLeadsToPerfectInformationWhichIsSaved() throws Exception {
        Intent to = register("13705000006", "pw0006");
        MinePerfectInforActivity p = open(MinePerfectInforActivity.class, to);
        LinearLayout certs = p.findViewById(R.id.perfectinfor_lin);
        // The page waits for the certificate rows, and the last row's button opens the upload
        // screen.
        waitUntil(() -> certs.getChildCount() > 0);
        certs.getChildAt(certs.getChildCount() - 1).findViewById(R.id.perfectinfor_button).performClick();
        next(p, MineCerUploadActivity.class);

        // the save Button follows the certificates; their add ImageButton shares its id
        View save = ((ViewGroup) certs.getParent()).getChildAt(((ViewGroup) certs.getParent()).indexOfChild(certs) + 1);
        // Saving checks the name first, then, once title, name and hospital are set, the personal
        // profile.
        press(save);
        assertEquals("名称不能为空", toast());
        click(p, R.id.perfectinfor_titlesrl);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog titles = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择职称", shadowOf(titles).getTitle().toString());
        // Item 2 of the title list is 主治医师.
        shadowOf(titles).clickOnItem(2);
        assertEquals("主治医师", text(p, R.id.perfectinfor_titlesright));
        type(p, R.id.perfectinfor_nameright, "周明");
        type(p, R.id.perfectinfor_posthospitalright, "同济医院");
        press(save);
        assertEquals("个人简介不能为空", toast());
        type(p, R.id.perfectinfor_personalprofileright, "伤口护理");
        type(p, R.id.perfectinfor_scopeofserviceright, "造口护理");
        press(save);
        waitUntil(p::isFinishing);
        assertEquals("保存成功", toast());

        signOut();
        login("13705000006", "pw0006");
        // After a fresh login, the saved fields come back.
        assertEquals("周明", SPUtil.getString(Constants.SP_USERESNAME));
        assertEquals("主治医师", SPUtil.getString(Constants.SP_POSITION));
        assertEquals("同济医院", SPUtil.getString(Constants.SP_HOSPITAL));
        assertEquals("造口护理", SPUtil.getString(Constants.SP_SERVAREA));
    }

    @Test
    public void perfectInformationListsTheDoctorsCertificates() throws Exception {
        login(DOCTOR, PASSWORD);
        MinePerfectInforActivity p = open(MinePerfectInforActivity.class, null);
        LinearLayout certs = p.findViewById(R.id.perfectinfor_lin);
        // The test waits for more than one row, and each row's text shows the certificate name
        // above its status.
        waitUntil(() -> certs.getChildCount() > 1);
        String shown = shownText(certs);
        assertTrue(shown, shown.contains("护士执业证书\n已通过"));
    }

    @Test
    public void weChatAndQqLoginEndWithoutAnAccount() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        for (int id : new int[]{R.id.login_WX, R.id.login_qq}) {
            // The reset comes first, so a toast left by the previous button cannot satisfy this
            // check.
            ShadowToast.reset();
            click(login, id);
            assertEquals("错误：暂不支持第三方登录", toast());
        }
        assertFalse(SPUtil.getBoolean("LOGIN", false));
        assertFalse(login.isFinishing());
    }

    @Test
    public void edgeSwipeClosesScreensButNotTheMainScreen() throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class, null);
        // swipe drags from the left edge far enough to close a secondary screen, while
        // MainActivity stays open.
        swipe(feedback);
        assertTrue(feedback.isFinishing());
        MainActivity main = open(MainActivity.class, null);
        swipe(main);
        assertFalse(main.isFinishing());
    }

    // ---- helpers ----

    /** Registers through LoginActivity, VerificationActivity and FastRegistrationActivity; returns the screen that follows. */
    private static Intent register(String phone, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.login_fastregistration);
        VerificationActivity v = next(login, VerificationActivity.class);
        type(v, R.id.verification_phone, phone);
        click(v, R.id.verification_next);
        FastRegistrationActivity f = next(v, FastRegistrationActivity.class);
        // The phone typed on the verification screen is carried into the account field of the
        // registration screen.
        assertEquals(phone, text(f, R.id.fastregistration_account));
        type(f, R.id.fastregistration_password, password);
        click(f, R.id.fastregistration_fangkuang);
        click(f, R.id.fastregistration_button);
        waitUntil(f::isFinishing);
        assertEquals("注册成功", toast());
        assertTrue(SPUtil.getBoolean("LOGIN", false));
        return shadowOf(f).getNextStartedActivity();
    }

    private static LoginActivity refusedLogin(String account, String password, String toast) throws Exception {
        // Returns the still-open LoginActivity so callers can check that it did not finish.
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.login_account_edit, account);
        type(login, R.id.login_password_edit, password);
        click(login, R.id.login_button);
        waitForToast(toast);
        return login;
    }

    /** Signs out through MineSet as a user does. */
    private static void signOut() throws Exception {
        // MineSet is opened directly, and the sign-out click clears the session without any
        // waiting.
        MineSet set = open(MineSet.class, null);
        click(set, R.id.mine_set_signout);
        assertFalse(SPUtil.getBoolean("LOGIN", false));
    }

    private static MineSet openSettings() {
        // Reaches settings through the Mine tab, so a session must already exist.
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.main_ll4);
        main.findViewById(R.id.mine_set).performClick();
        return next(main, MineSet.class);
    }

    private static void fillPasswords(Activity m, String old, String now, String again) {
        type(m, R.id.modify_edit01, old);
        type(m, R.id.modify_edit02, now);
        type(m, R.id.modify_edit03, again);
        click(m, R.id.passwordmodification_btn);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the screen is ready for
        // clicks.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String started(Activity a) {
        // Consumes the next started Intent, and throws a NullPointerException when nothing was
        // started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static void click(Activity a, int id) {
        press(a.findViewById(id));
    }

    private static void press(View v) {
        v.performClick();
        // Idling the main looper runs the work the click posted, such as toasts and UI updates,
        // before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity a) {
        // Only the key-down event is sent, and that is the event these screens react to.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static Class<?> shownTab(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        Class<?> shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments in the main_ll_main container that are not hidden count; two visible
            // tabs fail the test, and none gives null.
            if (f.getId() == R.id.main_ll_main && !f.isHidden()) {
                assertNull("two tabs shown", shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    private static FloatView floatView() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Searches the views added to Robolectric's window manager, which is where createFloatView
        // puts the icon.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof FloatView) {
                return (FloatView) v;
            }
        }
        return null;
    }

    private static void swipe(Activity screen) {
        long down = SystemClock.uptimeMillis();
        // The down at x=2 lies inside the 24 dp edge strip. Ten moves of 26 px, one every 60 ms,
        // reach x=262, and the lift comes 660 ms after the down.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, 200, 0));
        for (int i = 1; i <= 10; i++) {
            // 26 px per 60 ms is about 433 px/s, under the 1000 dp/s fling speed, so the close
            // comes from the 260 px distance, less the slop, passing a third of the width.
            screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 60 * i, MotionEvent.ACTION_MOVE, 2 + 26 * i, 200, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 660, MotionEvent.ACTION_UP, 262, 200, 0));
        // Idling for one second lets the slide animation of at most 300 ms end and call finish().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void writeJpeg(File f) throws Exception {
        // Writes an 8x8 JPEG at quality 90, creating the parent folders first.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
