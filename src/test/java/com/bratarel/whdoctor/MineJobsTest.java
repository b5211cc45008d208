/*
 * Robolectric tests that drive the Mine tab and the screens it opens, after logging in through
 * ScreenTestBase. A test either opens a screen from a Mine row with openFromMine, or registers a
 * new doctor with registerDoctor so its counters start from zero. Assertions read shown text,
 * started intents, toasts and saved preferences, and they expect the fixed names, totals and rows
 * behind the test doctor. Shared text is taken from the chooser intent a screen starts.
 * Certificate uploads are driven by putting image paths in Bimp.drr and answering the screen's
 * pick and crop requests with results.
 */
package com.bratarel.whdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratarel.whdoctor.activity.FastRegistrationActivity;
import com.bratarel.whdoctor.activity.LoginActivity;
import com.bratarel.whdoctor.activity.MainActivity;
import com.bratarel.whdoctor.activity.MineActivationActivity;
import com.bratarel.whdoctor.activity.MineCerManageActivity;
import com.bratarel.whdoctor.activity.MineCerUploadActivity;
import com.bratarel.whdoctor.activity.MineCollectionActivity;
import com.bratarel.whdoctor.activity.MineIntegralActivity;
import com.bratarel.whdoctor.activity.MineOperationreActivity;
import com.bratarel.whdoctor.activity.MinePatientActivity;
import com.bratarel.whdoctor.activity.MinePostActivity;
import com.bratarel.whdoctor.activity.MineReChargeActivity;
import com.bratarel.whdoctor.activity.MineServerActivity;
import com.bratarel.whdoctor.activity.MineSet;
import com.bratarel.whdoctor.activity.MineWalletActivity;
import com.bratarel.whdoctor.activity.MineWithdrawalsActivity;
import com.bratarel.whdoctor.activity.PersonInformationActivity;
import com.bratarel.whdoctor.activity.PickPhotoActivity;
import com.bratarel.whdoctor.activity.RankingListActivity;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.view.Bimp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MineJobsTest extends ScreenTestBase {

    /** Logged in, on the Mine tab of the main screen. */
    private static MainActivity mineTab() throws Exception {
        // setup() runs create, start and resume, so the screen is live before its tab is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before login this click starts the login screen instead, so mine_name only appears once
        // the tab's view is really built, which is what the wait checks.
        main.findViewById(R.id.main_ll4).performClick();
        waitUntil(() -> main.findViewById(R.id.mine_name) != null);
        return main;
    }

    /**
     * Logs in and builds a fresh main screen on each call, so tests do not share open screens.
     */
    private static <T extends Activity> T openFromMine(int row, Class<T> cls) throws Exception {
        login(DOCTOR, PASSWORD);
        MainActivity main = mineTab();
        main.findViewById(row).performClick();
        return next(main, cls);
    }

    /** Registers a new doctor through the registration screen; it is then logged in. */
    private static void registerDoctor() throws Exception {
        // Eleven digits: "1379" plus seven from the clock in microseconds; 123456789012 µs gives
        // 6789012, so "13796789012", which keeps each run's number from clashing with an earlier
        // one.
        String phone = "1379" + String.format("%07d", System.nanoTime() / 1000 % 10000000);
        // The phone number is handed in through the "phone" extra and is not typed.
        FastRegistrationActivity reg = Robolectric.buildActivity(FastRegistrationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FastRegistrationActivity.class).putExtra("phone", phone)).setup().get();
        ((EditText) reg.findViewById(R.id.fastregistration_password)).setText(PASSWORD);
        reg.findViewById(R.id.fastregistration_style_lin).performClick();
        // Takes item index 2 of the dialog that the style row opens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        reg.findViewById(R.id.fastregistration_fangkuang).performClick();
        // Submits only after the password, the dialog choice and the fangkuang click are all in
        // place.
        reg.findViewById(R.id.fastregistration_button).performClick();
        waitUntil(reg::isFinishing);
    }

    private static String shareText(Activity a) {
        // The next started intent is a chooser; the real send intent is inside its EXTRA_INTENT,
        // and the text is read from that. Reading it also removes it from the started-intent
        // queue.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing shared", chooser);
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static File image(File file) throws Exception {
        // Parent folders are made first, since album paths and the crop output path may not exist
        // yet.
        file.getParentFile().mkdirs();
        // An 8 by 8 bitmap saved as JPEG at quality 90 gives a small image file that can really be
        // decoded.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void mineTabAsksForLoginThenShowsProfileAndOpensEveryEntry() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // All three entries must send a logged-out user to the login screen;
        // getNextStartedActivity removes each intent, so each pass checks only its own click.
        for (int entry : new int[]{R.id.main_ll4, R.id.homepage_dailytask, R.id.home_yqkh}) {
            main.findViewById(entry).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The Mine tab never opened, so its view with mine_name is not there.
        assertNull(main.findViewById(R.id.mine_name));

        login(DOCTOR, PASSWORD);
        main = mineTab();
        assertEquals("张医生", text(main, R.id.mine_name));
        assertEquals("Lv5", text(main, R.id.mine_level));
        // Rows and screens pair by index, ten of each; a new row needs its screen class at the
        // same place.
        int[] rows = {R.id.mine_personinfo, R.id.mine_wallet, R.id.mine_integral, R.id.mine_post, R.id.mine_collection,
                R.id.mine_patients, R.id.mine_service, R.id.mine_certificate, R.id.mine_activation, R.id.mine_set};
        Class<?>[] screens = {PersonInformationActivity.class, MineWalletActivity.class, MineIntegralActivity.class,
                MinePostActivity.class, MineCollectionActivity.class, MinePatientActivity.class, MineServerActivity.class,
                MineCerManageActivity.class, MineActivationActivity.class, MineSet.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pointsShowTodaysTasksInvitationsAndSpending() throws Exception {
        MineIntegralActivity points = openFromMine(R.id.mine_integral, MineIntegralActivity.class);
        View tasks = points.findViewById(R.id.task_linearlayout);
        waitUntil(() -> shownText(tasks).contains("每日签到\n5分\n"));
        assertTrue(shownText(tasks).contains("上传病例\n10分\n"));
        String total = text(points, R.id.task_availableintegral);
        // The total must be all digits and equal the value saved under SP_INTEGRALVAL, so the
        // screen stores the figure it shows.
        assertTrue(total, total.matches("\\d+"));
        assertEquals(total, SPUtil.getString(Constants.SP_INTEGRALVAL));

        points.findViewById(R.id.intergral_buttoncentre).performClick();
        ListView invites = points.findViewById(R.id.invitation_listview);
        // The first page holds 10 invitations out of 11, and the total of 110 is 11 invitees at
        // +10 each.
        load(() -> invites.getAdapter().getCount() == 10);
        assertEquals("11", text(points, R.id.invitation_personnum));
        assertEquals("110", text(points, R.id.invitation_integraltotal));
        String invited = shownText(invites);
        assertTrue(invited, invited.contains("徐刚\n") && invited.contains("+10\n") && invited.contains("2024-04-03 09:10:00\n"));

        points.findViewById(R.id.intergral_buttonright).performClick();
        // The right button must switch the pager to item 2, the third page.
        assertEquals(2, ((ViewPager) points.findViewById(R.id.intergral_viewpager)).getCurrentItem());
        ListView spent = points.findViewById(R.id.expenditure_listview);
        load(() -> spent.getAdapter().getCount() == 10);
        String rows = shownText(spent);
        assertTrue(rows, rows.contains("兑换造口护理包\n") && rows.contains("-50\n") && rows.contains("2024-04-03 18:10:00\n"));
    }

    @Test
    public void listsStopAtTheLastPage() throws Exception {
        MineIntegralActivity points = openFromMine(R.id.mine_integral, MineIntegralActivity.class);
        points.findViewById(R.id.intergral_buttoncentre).performClick();
        ListView invites = points.findViewById(R.id.invitation_listview);
        load(() -> invites.getAdapter().getCount() == 10);
        // The pull-up loads the eleventh row and the last-page toast must follow; the invitee
        // count stays at 11.
        pullUp(invites);
        waitUntil(() -> invites.getAdapter().getCount() == 11);
        waitForToast("已经是最后一页了");
        assertEquals("11", text(points, R.id.invitation_personnum));
    }

    @Test
    public void signingInOnTheHomeTabShowsInTodaysTasksAndPoints() throws Exception {
        // A new doctor starts with no sign-in, so the task shows 0/1 and the points total can be
        // checked exactly.
        registerDoctor();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.homepage_dailytask).performClick();
        MineIntegralActivity before = next(main, MineIntegralActivity.class);
        waitUntil(() -> shownText(before.findViewById(R.id.task_linearlayout)).contains("每日签到\n5分\n0/1\n"));

        TextView sign = main.findViewById(R.id.btn_sign);
        sign.performClick();
        waitForToast("签到成功，积分+5");
        assertEquals("已签到", sign.getText().toString());
        // on the next start the sign-in is read back from the server
        SPUtil.putString("SIGNIN", "");
        // With SIGNIN blanked, the local per-day check is false, so a signed label on this new
        // main screen cannot come from that stored day.
        TextView again = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btn_sign);
        waitUntil(() -> "已签到".equals(again.getText().toString()));

        main.findViewById(R.id.homepage_dailytask).performClick();
        MineIntegralActivity after = next(main, MineIntegralActivity.class);
        waitUntil(() -> shownText(after.findViewById(R.id.task_linearlayout)).contains("每日签到\n5分\n已完成\n"));
        // The new doctor's only points are the 5 from the sign-in.
        assertEquals("5", text(after, R.id.task_availableintegral));
    }

    @Test
    public void rankingBoardsShowMyPlaceAndShareIt() throws Exception {
        MineIntegralActivity points = openFromMine(R.id.mine_integral, MineIntegralActivity.class);
        points.findViewById(R.id.task_integraltable).performClick();
        RankingListActivity board = next(points, RankingListActivity.class);
        assertEquals("积分榜", text(board, R.id.txt_title));
        ListView rows = board.findViewById(R.id.rankinglist_listview);
        load(() -> rows.getAdapter().getCount() == 10);
        String top = text(board, R.id.rankinglist_top);
        assertTrue(top, top.matches("您位列积分榜：\\d+位"));
        // (?s) lets .* cross lines, so the pattern only needs the first shown row to start with
        // rank 1, a level and a score.
        assertTrue(shownText(rows), shownText(rows).matches("(?s)1\n.*Lv\\d+\n\\d+分\n.*"));
        board.findViewById(R.id.rankinglist_button).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so shareText can still take it.
        waitUntil(() -> shadowOf(board).peekNextStartedActivity() != null);
        String shared = shareText(board);
        // The shared text must begin with the rank line minus its first character and end with
        // this doctor's share path.
        assertTrue(shared, shared.startsWith(top.substring(1)) && shared.endsWith("/share/integration/d01"));

        points.findViewById(R.id.task_popularitylist).performClick();
        RankingListActivity popular = next(points, RankingListActivity.class);
        assertEquals("人气榜", text(popular, R.id.txt_title));
        ListView liked = popular.findViewById(R.id.rankinglist_listview);
        load(() -> liked.getAdapter().getCount() == 10);
        assertTrue(text(popular, R.id.rankinglist_top).matches("您位列人气榜：\\d+位"));
        assertTrue(shownText(liked), shownText(liked).contains("赞\n"));
    }

    @Test
    public void invitationCodeShowsItsQrImageAndIsShared() throws Exception {
        MineActivationActivity invite = openFromMine(R.id.mine_activation, MineActivationActivity.class);
        waitUntil(() -> text(invite, R.id.textwh).equals("WH100001"));
        // Exactly one file must be in the temp folder of the external files dir: the QR image just
        // made.
        File[] made = new File(invite.getExternalFilesDir(null), "temp").listFiles();
        assertTrue(made != null && made.length == 1);
        // ImageIO decodes the file on the JVM side, and its width must be 200 px.
        assertEquals(200, ImageIO.read(made[0]).getWidth());
        assertFalse("二维码创建失败".equals(ShadowToast.getTextOfLatestToast()));

        invite.findViewById(R.id.btn_image).performClick();
        waitUntil(() -> shadowOf(invite).peekNextStartedActivity() != null);
        String shared = shareText(invite);
        assertTrue(shared, shared.startsWith("我的邀请码") && shared.endsWith("/share/code/d01"));
        // Opens the part of the shared text from "http" on; the \A delimiter reads the whole page
        // as one token, and that page must carry the same code.
        try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(shared.substring(shared.indexOf("http"))).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("WH100001"));
        }
    }

    @Test
    public void walletShowsBalanceRechargeWithdrawalsAndRecords() throws Exception {
        MineWalletActivity wallet = openFromMine(R.id.mine_wallet, MineWalletActivity.class);
        assertEquals("\uffe5200.00", text(wallet, R.id.wallect_balance));

        wallet.findViewById(R.id.wallect_recharge).performClick();
        MineReChargeActivity charge = next(wallet, MineReChargeActivity.class);
        EditText money = charge.findViewById(R.id.charge_money_edit);
        money.setText("12.3456");
        // Input keeps at most two decimals by cutting, not rounding: "12.3456" becomes "12.34",
        // where rounding would give "12.35".
        assertEquals("12.34", money.getText().toString());
        charge.findViewById(R.id.wx_rl).performClick();
        // Choosing the wx row marks wx_right with recharge_right and leaves zfb_right with
        // recharge_kong, so only one method is marked.
        assertEquals(R.drawable.recharge_right, shadowOf(((ImageView) charge.findViewById(R.id.wx_right)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.recharge_kong, shadowOf(((ImageView) charge.findViewById(R.id.zfb_right)).getDrawable()).getCreatedFromResId());

        wallet.findViewById(R.id.wallect_withdrawals).performClick();
        MineWithdrawalsActivity take = next(wallet, MineWithdrawalsActivity.class);
        // The withdrawals page shows the same 200 as the wallet balance.
        assertTrue(shownText(take.findViewById(R.id.withdrawals_viewpager)).contains("200元\n"));
        take.findViewById(R.id.withdrawals_buttonright).performClick();
        assertEquals(1, ((ViewPager) take.findViewById(R.id.withdrawals_viewpager)).getCurrentItem());

        wallet.findViewById(R.id.wallect_operationrecord).performClick();
        MineOperationreActivity records = next(wallet, MineOperationreActivity.class);
        records.findViewById(R.id.operationre_buttonright).performClick();
        // Runs one pass of waitUntil with a condition that already holds before the pager item is
        // read.
        waitUntil(() -> true);
        assertEquals(2, ((ViewPager) records.findViewById(R.id.operationre_viewpager)).getCurrentItem());
        assertTrue(shownText(records.findViewById(R.id.operationre_viewpager)).contains("金额充值\n2016-06-19\n100元\n"));
    }

    @Test
    public void uploadedCertificateShowsInTheList() throws Exception {
        // The controller is kept so the list can be paused while uploading and resumed afterwards,
        // which is when it must show the new certificate.
        ActivityController<MineCerManageActivity> manage = Robolectric.buildActivity(MineCerManageActivity.class);
        login(DOCTOR, PASSWORD);
        MineCerManageActivity list = manage.setup().get();
        ListView certs = list.findViewById(R.id.cermanage_listview);
        waitUntil(() -> shownText(certs).contains("护士执业证书\n已通过\n"));

        list.findViewById(R.id.btn_other).performClick();
        MineCerUploadActivity upload = next(list, MineCerUploadActivity.class);
        manage.pause();
        // The nanoTime suffix makes the name unique, so the last check finds this upload's row and
        // not one from an earlier run.
        String name = "造口护理证书" + System.nanoTime();
        ((EditText) upload.findViewById(R.id.cerupload_cername)).setText(name);
        upload.findViewById(R.id.cerupload_enclosure).performClick();
        // dialogbutton01 in the dialog that the enclosure button opens starts the photo picker for
        // a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogbutton01).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(PickPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Putting the path in the static Bimp.drr list before the result stands in for the user's
        // pick; the screen reads the chosen photo from there.
        Bimp.drr.add(image(new File(upload.getCacheDir(), "album/cer.jpg")).getAbsolutePath());
        // Result code 1 is what the screen takes as a finished pick, and it then starts the crop
        // request read below.
        shadowOf(upload).receiveResult(pick.intent, 1, null);
        // the system crop screen writes its output where it was asked to
        ShadowActivity.IntentForResult crop = shadowOf(upload).getNextStartedActivityForResult();
        // Uri.getPath gives the file path the crop was asked to write.
        image(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // RESULT_OK makes the screen use the crop output as the attachment.
        shadowOf(upload).receiveResult(crop.intent, Activity.RESULT_OK, null);

        upload.findViewById(R.id.cerupload_upload).performClick();
        waitForToast("证书上传成功，等待审核");
        // A successful upload closes the upload screen.
        assertTrue(upload.isFinishing());
        manage.resume();
        // Resuming reloads the list, and the new row must show the name as pending.
        waitUntil(() -> shownText(certs).contains(name + "\n待审核\n"));
    }

    @Test
    public void certificateUploadChecksItsInputs() throws Exception {
        login(DOCTOR, PASSWORD);
        MineCerUploadActivity upload = Robolectric.buildActivity(MineCerUploadActivity.class).setup().get();
        // With both fields empty, the name is checked first; the attachment check only shows once
        // a name is set.
        upload.findViewById(R.id.cerupload_upload).performClick();
        assertEquals("证书名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.cerupload_cername)).setText("无附件证书");
        upload.findViewById(R.id.cerupload_upload).performClick();
        assertEquals("证书附件不能为空", ShadowToast.getTextOfLatestToast());

        // With Bimp.drr empty, the pick returns nothing and the screen must say no photo was
        // chosen.
        Bimp.drr.clear();
        upload.findViewById(R.id.cerupload_enclosure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogbutton01).performClick();
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, 1, null);
        assertEquals("您还未选择图片", ShadowToast.getTextOfLatestToast());

        // a photo picked, then the crop left without saving: nothing is sent once the photo is
        // gone, and the photo itself is sent while it is there
        assertTrue(pickThenLeaveCrop(upload, "album/gone.jpg").delete());
        // The picked photo was deleted, so the upload must stop with the missing-file toast and
        // not send.
        upload.findViewById(R.id.cerupload_upload).performClick();
        // A real one-second wait before the looper is run, so the upload attempt has had its time
        // before the toast is read.
        Thread.sleep(1000);
        waitUntil(() -> true);
        assertEquals("上传文件不存在", ShadowToast.getTextOfLatestToast());
        // After a cancelled crop the picked photo stays the attachment; this time the file exists,
        // so the upload succeeds.
        pickThenLeaveCrop(upload, "album/any.jpg");
        upload.findViewById(R.id.cerupload_upload).performClick();
        waitForToast("证书上传成功，等待审核");

        // no crop screen on the device: the picked photo is used as it is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true) Robolectric only starts activities it can resolve, so the
        // crop request cannot start and the screen falls back to the picked photo.
        MineCerUploadActivity plain = Robolectric.buildActivity(MineCerUploadActivity.class).setup().get();
        ((EditText) plain.findViewById(R.id.cerupload_cername)).setText("无裁剪证书");
        Bimp.drr.add(image(new File(plain.getCacheDir(), "album/plain.jpg")).getAbsolutePath());
        plain.findViewById(R.id.cerupload_enclosure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogbutton01).performClick();
        shadowOf(plain).receiveResult(shadowOf(plain).getNextStartedActivityForResult().intent, 1, null);
        plain.findViewById(R.id.cerupload_upload).performClick();
        // Finishes with no crop result at all, so the upload went through on the picked photo
        // alone.
        waitUntil(plain::isFinishing);
    }

    /**
     * Writes a photo, adds it to Bimp.drr, answers the pick with code 1, then answers the crop
     * request with RESULT_CANCELED. It returns the file so a caller can delete it, and it needs
     * crop requests to start, which is the default with checkActivities off.
     */
    private static File pickThenLeaveCrop(MineCerUploadActivity upload, String name) throws Exception {
        File photo = image(new File(upload.getCacheDir(), name));
        Bimp.drr.add(photo.getAbsolutePath());
        upload.findViewById(R.id.cerupload_enclosure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogbutton01).performClick();
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, 1, null);
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        return photo;
    }
}
