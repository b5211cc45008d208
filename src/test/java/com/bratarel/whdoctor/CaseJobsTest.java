/*
 * Drives the case-record screens end to end under Robolectric. Every activity the app starts for a
 * result is answered by hand: photo walks the chooser dialog, then the picker or camera, then the
 * crop. wizard chains the three case steps through the base class's next, and list, rows, row and
 * waitRow read the pager's lists as plain text. Album.path and lastCrop are static state that
 * photo sets; Album.query and the draft test read them. Any test that picks from the album must
 * register Album under the "media" authority before calling photo.
 */
package com.bratarel.whdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratarel.whdoctor.activity.LoginActivity;
import com.bratarel.whdoctor.activity.MainActivity;
import com.bratarel.whdoctor.activity.MedicalRecordsAdministration;
import com.bratarel.whdoctor.activity.NewlyBuild;
import com.bratarel.whdoctor.activity.NursingCaseDetails;
import com.bratarel.whdoctor.activity.NursingOutcomes;
import com.bratarel.whdoctor.activity.NursingProcess;
import com.bratarel.whdoctor.activity.PickPhotoActivity;
import com.bratarel.whdoctor.db.CaseInfoDao;
import com.bratarel.whdoctor.entity.Case;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.liaoinstan.springview.widget.SpringView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Case records: the two lists, the three-step wizard with photos, local drafts, submitting, details and likes. */
@RunWith(RobolectricTestRunner.class)
public class CaseJobsTest extends ScreenTestBase {

    /** The album PickPhotoActivity reads: MediaStore's images table with one real picture. */
    public static class Album extends ContentProvider {
        /**
         * Set by photo before PickPhotoActivity is built. It is static because Robolectric, not
         * the test, creates the provider instance.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each query ignores its arguments and returns exactly one row (id 1 and the current
            // path), which is why photo expects a grid of one cell.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{1, path});
            return c;
        }

        /** MediaStore.scanFile, which the camera intent's file:// output goes through: the file's own Uri back. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // arg is taken as a file path, and method and extras are ignored.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // Each Uri reports image/png, matching the files png writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates do nothing here.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a 24x16 RGB picture with one red pixel at (3,3). Parent directories are made first
     * because ImageIO would fail on a missing directory.
     */
    private static void png(File f) throws Exception {
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 3, 0xff0000);
        ImageIO.write(img, "png", f);
    }

    private static void toastOnClick(Activity a, int id, String toast) {
        // Clearing the toast record first means only a toast from this click can match.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A refused step must leave the screen open.
        assertFalse(a.isFinishing());
    }

    /** The file the latest crop was asked to write. */
    private static String lastCrop;

    /** Taps a photo slot and brings a picture back by the album (PickPhotoActivity) or the camera, then the crop; the crop's file. */
    private static String photo(Activity a, int slot, boolean album) throws Exception {
        // dialogbutton01 is the album and dialogbutton02 the camera in the chooser that the slot
        // opens.
        a.findViewById(slot).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(album ? R.id.dialogbutton01 : R.id.dialogbutton02).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        if (album) {
            assertEquals(PickPhotoActivity.class.getName(), asked.intent.getComponent().getClassName());
            // nanoTime gives each pick its own file, so a second pick never reuses an earlier
            // picture.
            File f = new File(a.getFilesDir(), "album" + System.nanoTime() + ".png");
            png(f);
            Album.path = f.getAbsolutePath();
            // The picker is built only after the read permission is granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            PickPhotoActivity pick = Robolectric.buildActivity(PickPhotoActivity.class, asked.intent).setup().get();
            GridView grid = pick.findViewById(R.id.pickphoto_grid);
            assertEquals(1, grid.getAdapter().getCount());
            // A click on the grid's single cell must pick it and finish the picker.
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            assertTrue(pick.isFinishing());
            // The picker's own result code and intent are handed back to the asking activity, as
            // the system would do.
            shadowOf(a).receiveResult(asked.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        } else {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            // The picture is written where the app's EXTRA_OUTPUT asked. The result then carries
            // no data, so the app has to read its own output Uri.
            Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            png(new File(out.getPath()));
            shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, null);
        }
        // Whichever source was used, the app next starts a crop. Its output path is kept in
        // lastCrop, and a picture is written there before answering OK.
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        lastCrop = ((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        png(new File(lastCrop));
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // Passes only once Glide has loaded the cropped picture into the tapped slot.
        shows((ImageView) a.findViewById(slot));
        return lastCrop;
    }

    private static Case forwarded(Activity a) {
        // Each step passes its Case on as the serializable extra "Case". The wizard reads it to
        // check that photo paths carry forward.
        return (Case) a.getIntent().getSerializableExtra("Case");
    }

    /** Waits until Glide has put a loaded picture (not the placeholder) in the view, faded in or not. */
    private static void shows(final ImageView v) throws Exception {
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // frames: layout and pre-draw, which Glide waits for
            Drawable d = v.getDrawable();
            // In a crossfade, layer 1 of the TransitionDrawable is the incoming picture.
            return d instanceof GlideDrawable || d instanceof TransitionDrawable && ((TransitionDrawable) d).getDrawable(1) instanceof GlideDrawable;
        });
    }

    /** Runs the wizard from MedicalRecordsAdministration's 新建 to the NursingOutcomes screen. */
    private static NursingOutcomes wizard(MedicalRecordsAdministration records, String title, boolean photos) throws Exception {
        records.findViewById(R.id.blgl_new).performClick();
        NewlyBuild build = next(records, NewlyBuild.class);
        type(build, R.id.edit_title, title);
        build.findViewById(R.id.sex_lin).performClick();
        // The category list opens as an AlertDialog once the main looper has run, so the test
        // waits for it to show.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Item 1 of the category list must show as 口腔造口病 in fl.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("口腔造口病", ((TextView) build.findViewById(R.id.fl)).getText().toString());
        type(build, R.id.edit_body, title + "主题");
        type(build, R.id.edit_desc, title + "描述");
        // Left empty when there are no photos, so the forwarded checks then expect "" rather than
        // null.
        String crop1 = "", crop2 = "";
        if (photos) {
            crop1 = photo(build, R.id.newlybuild_tj1, true);
            // the camera for the same slot, cancelled: the slot keeps the cropped picture
            build.findViewById(R.id.newlybuild_tj1).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialogbutton02).performClick();
            // The camera is cancelled, so the crop path from the album must stay in slot 1.
            shadowOf(build).receiveResult(shadowOf(build).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        }
        build.findViewById(R.id.next1).performClick();
        assertTrue(build.isFinishing());
        NursingProcess process = next(build, NursingProcess.class);
        // Step 1's crop must reach the next step as case_img01.
        assertEquals(crop1, forwarded(process).getCase_img01());
        type(process, R.id.case_process_desc, title + "过程");
        if (photos) {
            // Step 2 takes its picture from the camera, so both sources are exercised in one run.
            crop2 = photo(process, R.id.newlybuild_tj2, false);
        }
        process.findViewById(R.id.next2).performClick();
        assertTrue(process.isFinishing());
        NursingOutcomes outcomes = next(process, NursingOutcomes.class);
        assertEquals(crop2, forwarded(outcomes).getCase_process_img02());
        type(outcomes, R.id.edit_case_res_desc, title + "结果");
        if (photos) {
            // Step 3 uses the album again; its crop path stays in lastCrop for the draft test.
            photo(outcomes, R.id.newlybuild_tj3, true);
        }
        return outcomes;
    }

    /** The list of the pager's page (0 uploaded, 1 local drafts), once its view is there. */
    private static ListView list(FragmentActivity a, int page) throws Exception {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>".
        final String tag = "android:switcher:" + R.id.blgl_vp + ":" + page;
        Callable<Fragment> f = () -> a.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment can exist before its view does, so the test waits for both.
        waitUntil(() -> f.call() != null && f.call().getView() != null);
        // A further second of looper time lets the page finish its setup before its list is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return f.call().getView().findViewById(R.id.medicalrecordsadministration_listview1);
    }

    /** All rows the list's adapter shows, as text. */
    private static String rows(ListView l) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row afresh, so every row is read
            // even when it is off screen. Each row ends with "|\n".
            sb.append(shownText(l.getAdapter().getView(i, null, l))).append("|\n");
        }
        return sb.toString();
    }

    private static int row(ListView l, String text) {
        // Returns the first row whose text contains the given text, or -1. For example, rows
        // "a|\nb|\n" searched for "b" give index 1.
        String[] r = rows(l).split("\\|\n");
        for (int i = 0; i < r.length; i++) {
            if (r[i].contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static int count(String all, String part) {
        // With limit -1, split keeps trailing empty pieces, so pieces minus one counts the
        // matches: "aXbX" split on "X" gives ["a","b",""], which is 2. Pattern.quote makes part
        // literal.
        return all.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** Waits (the clock moving on, for the SpringView's delayed first load) until a row shows the text. */
    private static void waitRow(final ListView l, final String text) throws Exception {
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return row(l, text) >= 0;
        });
    }

    private static int drawableRes(ImageView v) {
        // Robolectric records the resource a drawable came from, which tells the like icons apart.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void uploadedCasesPageToTheEndAndOpenDetails() throws Exception {
        login(DOCTOR, PASSWORD);
        MedicalRecordsAdministration records = Robolectric.buildActivity(MedicalRecordsAdministration.class).setup().get();
        ListView uploaded = list(records, 0);
        // The first page is loaded as the screen opens.
        waitRow(uploaded, "病例名称：造口感染护理");
        assertTrue(rows(uploaded).contains("分类：疾病性疾病   主题： 患者术后出现造口周围问题"));
        // the oldest seeded case is on page 2, the last one
        assertEquals(-1, row(uploaded, "造口周围皮炎护理"));
        ShadowToast.reset();
        // Pulling up loads the next page. The rows of page 1 must remain, so pages are appended
        // rather than replaced.
        pullUp(uploaded);
        waitRow(uploaded, "病例名称：造口周围皮炎护理");
        waitForToast("已经是最后一页了");
        assertTrue(row(uploaded, "造口感染护理") >= 0);

        // Only the position matters to the click, so the row view is passed as null.
        uploaded.performItemClick(null, row(uploaded, "造口周围皮炎护理"), 0);
        final NursingCaseDetails details = next(records, NursingCaseDetails.class);
        waitUntil(() -> "造口周围皮肤红肿，伴轻微疼痛。".equals(((TextView) details.findViewById(R.id.edit01)).getText().toString()));
        assertEquals("清洁皮肤后使用保护粉和防漏膏，每日观察。", ((TextView) details.findViewById(R.id.edit02)).getText().toString());
        assertEquals("两周后皮肤基本恢复。", ((TextView) details.findViewById(R.id.edit03)).getText().toString());
        // Uploaded cases show the like button.
        assertEquals(View.VISIBLE, details.findViewById(R.id.praise).getVisibility());
        shows((ImageView) details.findViewById(R.id.image01));
        shows((ImageView) details.findViewById(R.id.image04));
        shows((ImageView) details.findViewById(R.id.image07));

        // a doctor with no cases pulls the same list down: it empties
        login("13800000012", PASSWORD);
        ((SpringView) uploaded.getParent()).callFresh();
        // A refresh that returns no cases must clear the rows it showed before.
        waitUntil(() -> uploaded.getChildCount() == 0);
    }

    @Test
    public void submittedCaseUploadsItsPhotosShowsInBothListsAndIsLiked() throws Exception {
        // MediaStore uses the "media" authority, so the album picker and the camera's scanFile
        // both reach Album.
        Robolectric.buildContentProvider(Album.class).create("media");
        login("13800000011", PASSWORD);
        ActivityController<MedicalRecordsAdministration> c = Robolectric.buildActivity(MedicalRecordsAdministration.class).setup();
        MedicalRecordsAdministration records = c.get();
        String title = "上传" + System.nanoTime();
        final NursingOutcomes outcomes = wizard(records, title, true);
        // records is paused and stopped while the wizard's screens cover it, and only comes back
        // after the submit. The list is then read from the resumed screen.
        c.pause().stop();
        ShadowToast.reset();
        outcomes.findViewById(R.id.nursingoutcomes_btn2).performClick();
        // The upload finishes the screen asynchronously, so the test waits for it.
        waitUntil(outcomes::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        c.restart().resume();
        ListView uploaded = list(records, 0);
        waitRow(uploaded, "病例名称：" + title);
        assertTrue(rows(uploaded).contains("分类：口腔造口病   主题： " + title + "主题"));

        uploaded.performItemClick(null, row(uploaded, title), 0);
        final NursingCaseDetails details = next(records, NursingCaseDetails.class);
        waitUntil(() -> (title + "描述").equals(((TextView) details.findViewById(R.id.edit01)).getText().toString()));
        assertEquals(title + "过程", ((TextView) details.findViewById(R.id.edit02)).getText().toString());
        assertEquals(title + "结果", ((TextView) details.findViewById(R.id.edit03)).getText().toString());
        // one photo per step, uploaded and served back by the server
        shows((ImageView) details.findViewById(R.id.image01));
        shows((ImageView) details.findViewById(R.id.image04));
        shows((ImageView) details.findViewById(R.id.image07));
        ImageView praise = details.findViewById(R.id.praise);
        // The icon starts as dz12x and must change to yidainzan after a like. A second tap must be
        // refused with its own toast.
        waitUntil(() -> drawableRes(praise) == R.drawable.dz12x);
        ShadowToast.reset();
        praise.performClick();
        waitForToast("点赞成功");
        waitUntil(() -> drawableRes(praise) == R.drawable.yidainzan);
        ShadowToast.reset();
        praise.performClick();
        waitForToast("已经点过赞了");

        // the third tab's nursing-case page lists it too
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // main_ll3 opens the third tab, whose list is created only after the click.
        main.findViewById(R.id.main_ll3).performClick();
        waitUntil(() -> main.findViewById(R.id.fragment3_2listview) != null);
        waitRow((ListView) main.findViewById(R.id.fragment3_2listview), title);
    }

    @Test
    public void wizardRefusesEmptyFieldsAndSubmitsOnceWithoutPhotos() throws Exception {
        login("13800000011", PASSWORD);
        ActivityController<MedicalRecordsAdministration> c = Robolectric.buildActivity(MedicalRecordsAdministration.class).setup();
        MedicalRecordsAdministration records = c.get();
        String title = "无图" + System.nanoTime();
        records.findViewById(R.id.blgl_new).performClick();
        NewlyBuild build = next(records, NewlyBuild.class);
        // The fields are checked in order: title, category, subject, description. Each refusal
        // names the first empty field.
        toastOnClick(build, R.id.next1, "病例名称不能为空");
        type(build, R.id.edit_title, title);
        toastOnClick(build, R.id.next1, "分类不能为空");
        build.findViewById(R.id.sex_lin).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        toastOnClick(build, R.id.next1, "主题不能为空");
        type(build, R.id.edit_body, "主题");
        toastOnClick(build, R.id.next1, "描述不能为空");
        type(build, R.id.edit_desc, "描述");
        build.findViewById(R.id.next1).performClick();
        NursingProcess process = next(build, NursingProcess.class);
        toastOnClick(process, R.id.next2, "护理过程描述不能为空");
        type(process, R.id.case_process_desc, "过程");
        process.findViewById(R.id.next2).performClick();
        final NursingOutcomes outcomes = next(process, NursingOutcomes.class);
        // Saving a draft and submitting both refuse an empty result description.
        toastOnClick(outcomes, R.id.nursingoutcomes_btn1, "护理结果描述不能为空");
        toastOnClick(outcomes, R.id.nursingoutcomes_btn2, "护理结果描述不能为空");
        type(outcomes, R.id.edit_case_res_desc, "结果");
        c.pause().stop();
        outcomes.findViewById(R.id.nursingoutcomes_btn2).performClick();
        waitUntil(outcomes::isFinishing);
        // One more second of wall time passes after the screen finishes. Any second submit would
        // have time to land before the rows are counted.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        c.restart().resume();
        ListView uploaded = list(records, 0);
        waitRow(uploaded, "病例名称：" + title);
        // The title must appear in exactly one row.
        assertEquals("saved once", 1, count(rows(uploaded), "病例名称：" + title));
    }

    @Test
    public void caseManagementAndLikingNeedLogin() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.homepage_casemanagement).performClick();
        // Without a login, case management opens LoginActivity instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a case opened from the third tab, which needs no login
        Intent open = new Intent(main, NursingCaseDetails.class).putExtra("CID", "c02").putExtra("sid", "weihw.NC.getD");
        final NursingCaseDetails details = Robolectric.buildActivity(NursingCaseDetails.class, open).setup().get();
        waitUntil(() -> ((TextView) details.findViewById(R.id.edit01)).getText().length() > 0);
        ShadowToast.reset();
        details.findViewById(R.id.praise).performClick();
        // Liking without a login opens LoginActivity and shows no toast.
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        waitUntil(() -> true);
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // a case without pictures, whose reply leaves out list_res_desc
        open.putExtra("CID", "c03");
        final NursingCaseDetails bare = Robolectric.buildActivity(NursingCaseDetails.class, open).setup().get();
        // The details screen must still fill edit01 when list_res_desc is missing.
        waitUntil(() -> text(bare, R.id.edit01).length() > 0);
    }


    @Test
    public void draftThroughWizardShowsInLocalTabAndOpens() throws Exception {
        Robolectric.buildContentProvider(Album.class).create("media");
        login(DOCTOR, PASSWORD);
        ActivityController<MedicalRecordsAdministration> c = Robolectric.buildActivity(MedicalRecordsAdministration.class).setup();
        MedicalRecordsAdministration records = c.get();
        String title = "草稿" + System.nanoTime();
        NursingOutcomes outcomes = wizard(records, title, true);
        c.pause().stop();
        // Saving the draft finishes the screen at once, with no wait for a server.
        outcomes.findViewById(R.id.nursingoutcomes_btn1).performClick();
        assertTrue(outcomes.isFinishing());
        Case five = new Case(); // a draft with five pictures, listed after the wizard's
        five.case_title = "五图";
        // All five picture fields point at the step 3 crop.
        five.case_img01 = five.case_img02 = five.case_img03 = five.case_process_img01 = five.case_process_img02 = lastCrop;
        CaseInfoDao.insertInfo(five);
        c.restart().resume();
        ViewPager vp = records.findViewById(R.id.blgl_vp);
        // blgl_tv2 switches the pager to page 1, the local drafts.
        records.findViewById(R.id.blgl_tv2).performClick();
        assertEquals(1, vp.getCurrentItem());
        final ListView local = list(records, 1);
        waitRow(local, "病例名称：" + title);
        assertEquals(2, vp.getAdapter().getCount());
        // The step 3 picture is stored as case_res_img03.
        assertEquals(lastCrop, ((Case) local.getAdapter().getItem(row(local, title))).getCase_res_img03());
        // the wizard's draft (pictures in fields 1, 5 and 9) bound into the five-picture row: its fourth slot is empty
        waitRow(local, "五图");
        View fiveRow = local.getChildAt(row(local, "五图"));
        shows((ImageView) fiveRow.findViewById(R.id.image04));
        // The five-picture row is rebound with the wizard's draft as its convertView. Its fourth
        // slot must go back to the tj_big2x placeholder instead of keeping the old picture.
        local.getAdapter().getView(row(local, title), fiveRow, local);
        assertEquals(R.drawable.tj_big2x, drawableRes((ImageView) fiveRow.findViewById(R.id.image04)));
        local.performItemClick(null, row(local, title), 0);
        ShadowToast.reset();
        NursingCaseDetails details = next(records, NursingCaseDetails.class);
        assertEquals(title + "描述", ((TextView) details.findViewById(R.id.edit01)).getText().toString());
        assertEquals(title + "过程", ((TextView) details.findViewById(R.id.edit02)).getText().toString());
        assertEquals(title + "结果", ((TextView) details.findViewById(R.id.edit03)).getText().toString());
        // Local drafts hide the like button.
        assertEquals(View.GONE, details.findViewById(R.id.praise).getVisibility());
        shows((ImageView) details.findViewById(R.id.image01));
        // The draft's three pictures show in slots 1, 5 and 9.
        shows((ImageView) details.findViewById(R.id.image05));
        shows((ImageView) details.findViewById(R.id.image09));
        waitUntil(() -> true);
        // Opening a local draft must raise no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
