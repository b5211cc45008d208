/*
 * Drives the app's content screens under Robolectric the way a user would, from the home tab
 * through articles, videos, forum topics, search, collections and posts. Each test starts
 * activities, clicks views, types and sends text or drags pull-to-refresh views, then checks which
 * screen was started next, what lists and texts show and which toast appeared. Login state carries
 * from screen to screen: register leaves the app signed in, while tests that skip it check the
 * redirect to LoginActivity. startedIntent consumes the next started intent, so every click that
 * opens a screen needs exactly one matching check, in order. Asynchronous results are read only
 * through conditions given to waitUntil or load.
 */
package com.bratarel.whdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratarel.whdoctor.activity.AboutUs;
import com.bratarel.whdoctor.activity.ArticleDetails;
import com.bratarel.whdoctor.activity.ArticleListActivity;
import com.bratarel.whdoctor.activity.CommentActivity;
import com.bratarel.whdoctor.activity.FastRegistrationActivity;
import com.bratarel.whdoctor.activity.FollowupPatients;
import com.bratarel.whdoctor.activity.LoginActivity;
import com.bratarel.whdoctor.activity.MainActivity;
import com.bratarel.whdoctor.activity.MedicalRecordsAdministration;
import com.bratarel.whdoctor.activity.MineActivationActivity;
import com.bratarel.whdoctor.activity.MineCollectionActivity;
import com.bratarel.whdoctor.activity.MineIntegralActivity;
import com.bratarel.whdoctor.activity.MinePerfectInforActivity;
import com.bratarel.whdoctor.activity.MinePhoneInforActivity;
import com.bratarel.whdoctor.activity.MinePostActivity;
import com.bratarel.whdoctor.activity.MyPictureTextConsultation;
import com.bratarel.whdoctor.activity.NursingCaseDetails;
import com.bratarel.whdoctor.activity.SearchActivity;
import com.bratarel.whdoctor.activity.SquareForumDetailsActivity;
import com.bratarel.whdoctor.activity.VideoDetailsActivity;
import com.bratarel.whdoctor.fragment.CollectionArticleFragment;
import com.bratarel.whdoctor.fragment.CollectionVideoFragment;
import com.bratarel.whdoctor.fragment.Fragment3_1;
import com.bratarel.whdoctor.fragment.Fragment3_2;
import com.bratarel.whdoctor.fragment.HomePageFragment;
import com.bratarel.whdoctor.fragment.PostReplyFragment;
import com.bratarel.whdoctor.fragment.PostSendFragment;
import com.liaoinstan.springview.widget.SpringView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Issue 6: the home tab, articles, videos, the forum, search, collections and posts, run as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest extends ScreenTestBase {

    @Test
    public void homeTabTurnsItsBannerAsksForLoginSignsInAndOpensItsScreens() throws Exception {
        MainActivity main = start(MainActivity.class);
        View home = fragment(main, HomePageFragment.class).getView();
        // The first six ids are paired by index with the opens array below, so both arrays must
        // keep the same order; the last two are only checked for the login redirect here.
        int[] gated = {R.id.homepage_casemanagement, R.id.homepage_followuppatients, R.id.homepage_telephoneconsultation,
                R.id.homepage_dailytask, R.id.homepage_paper, R.id.home_yqkh, R.id.home_whjs, R.id.btn_sign};
        // While signed out, each gated click must start LoginActivity; popping that intent every
        // time keeps the next click's check from reading a stale one.
        for (int id : gated) {
            home.findViewById(id).performClick();
            startedIntent(main, LoginActivity.class);
        }
        home.findViewById(R.id.homepage_consultationplaza).performClick();
        startedIntent(main, MyPictureTextConsultation.class);
        home.findViewById(R.id.btn_other).performClick();
        startedIntent(main, SearchActivity.class);

        // A new MainActivity is started after registering because the first one was set up while
        // signed out.
        register("13706000001");
        MainActivity in = start(MainActivity.class);
        home = fragment(in, HomePageFragment.class).getView();
        Class<?>[] opens = {MedicalRecordsAdministration.class, FollowupPatients.class, MinePhoneInforActivity.class,
                MineIntegralActivity.class, ArticleListActivity.class, MineActivationActivity.class};
        // i runs over opens.length, which is six, so home_whjs and btn_sign are not clicked in
        // this loop.
        for (int i = 0; i < opens.length; i++) {
            home.findViewById(gated[i]).performClick();
            startedIntent(in, opens[i]);
        }
        home.findViewById(R.id.home_whjs).performClick();
        // The about screen starts only after asynchronous work, so the test peeks without
        // consuming until an intent exists, then startedIntent pops it.
        waitUntil(() -> shadowOf(in).peekNextStartedActivity() != null);
        assertTrue(startedIntent(in, AboutUs.class).getStringExtra("webView").endsWith("/iWeih/about.html"));
    }

    @Test
    public void papersListRefreshesPagesAndOpensAPaper() throws Exception {
        login(DOCTOR, PASSWORD);
        ArticleListActivity list = start(ArticleListActivity.class);
        ListView lv = list.findViewById(R.id.lv_article);
        // The first page must fill exactly ten rows before the list is read.
        load(() -> lv.getChildCount() > 0 && lv.getAdapter().getCount() == 10);
        assertTrue(shownText(lv).startsWith("造口护理教育效果分析\n赵兰\n2024-04-17"));
        // Pulling up asks for the next page: the count goes from 10 to 11, so that page held one
        // row, and the last-page toast follows.
        pull(list.findViewById(R.id.refresh), true);
        waitUntil(() -> lv.getAdapter().getCount() == 11);
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
        // Pulling down refreshes from the first page, which replaces the eleven rows with the ten
        // of page one.
        pull(list.findViewById(R.id.refresh), false);
        waitUntil(() -> lv.getAdapter().getCount() == 10);
        // A null view with position and id both 0 is enough for the item listener to open the
        // first paper.
        lv.performItemClick(null, 0, 0);
        // The started intent is turned into a live activity, so the paper loads exactly as it
        // would after the tap.
        ArticleDetails paper = build(startedIntent(list, ArticleDetails.class), ArticleDetails.class);
        load(() -> "造口护理教育效果分析".equals(text(paper, R.id.v_title)));
        assertEquals("赵兰", text(paper, R.id.v_author));
    }

    @Test
    public void articleShowsItsListCollectsSharesAndTakesAComment() throws Exception {
        register("13706000002");
        // Row 4 of the third tab's article list is opened; the helper returns only once the title
        // and the collect star are shown.
        ArticleDetails article = openArticleFromTab3(4);
        String title = text(article, R.id.v_title);
        ListView guess = article.findViewById(R.id.articledetails_listview);
        // The related list under the article holds three entries.
        waitUntil(() -> guess.getAdapter().getCount() == 3);
        assertTrue(guess.getChildCount() > 0 && !shownText(guess).isEmpty());
        guess.performItemClick(null, 1, 1);
        // Adapter items are maps, and the contentId of row 1 must be handed on as the content_id
        // extra of the next article.
        assertEquals(((Map<?, ?>) guess.getAdapter().getItem(1)).get("contentId"), startedIntent(article, ArticleDetails.class).getStringExtra("content_id"));

        ImageView collect = article.findViewById(R.id.articledetails_xx);
        assertEquals(View.VISIBLE, collect.getVisibility());
        collect.performClick();
        waitForToast("收藏成功");
        // A second activity built from a copy of the same intent shows whether the collection was
        // stored: its star must come up with the selected drawable.
        ArticleDetails reopened = build(new Intent(article.getIntent()), ArticleDetails.class);
        ImageView collectAgain = reopened.findViewById(R.id.articledetails_xx);
        waitUntil(() -> collectAgain.getVisibility() == View.VISIBLE);
        // getCreatedFromResId tells which drawable resource the star's image was made from.
        assertEquals(R.drawable.article_collection_sel, shadowOf(collectAgain.getDrawable()).getCreatedFromResId());
        collectAgain.performClick();
        waitForToast("取消收藏成功");

        article.findViewById(R.id.articledetails_share).performClick();
        assertTrue(sharedText(article).contains(title + "\n"));

        article.findViewById(R.id.articledetails_comment).performClick();
        CommentActivity comment = build(startedIntent(article, CommentActivity.class), CommentActivity.class);
        assertEquals(title, text(comment, R.id.title));
        // A single space is refused like an empty comment, and the screen stays open.
        send(comment.findViewById(R.id.details_text), " ");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());
        send(comment.findViewById(R.id.details_text), "这篇文章很实用");
        waitForToast("评论成功");
        // After a successful comment the screen closes itself.
        assertTrue(comment.isFinishing());
    }

    @Test
    public void videoShowsCommentsTakesACommentALikeACollectionAndAShare() throws Exception {
        register("13706000003");
        VideoDetailsActivity video = openVideo("v01");
        ViewGroup comments = video.findViewById(R.id.lin_video);
        // Three comments are expected on the first page; the count text is saved so the new
        // comment can be checked as one more.
        load(() -> comments.getChildCount() == 3);
        assertTrue(shownText(comments).contains("讲得很清楚，谢谢医生"));
        String count = text(video, R.id.fayan);
        // Pulling up finds no further comments, so the container still holds three.
        pull(video.findViewById(R.id.refresh), true);
        waitUntil(() -> comments.getChildCount() == 3);

        // The comment button reveals the send bar.
        video.findViewById(R.id.pinglun).performClick();
        assertEquals(View.VISIBLE, video.findViewById(R.id.fasong).getVisibility());
        send(video.findViewById(R.id.details_text), "");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        send(video.findViewById(R.id.details_text), "视频示范很清楚");
        waitForToast("评论成功");
        load(() -> shownText(comments).contains("视频示范很清楚"));
        // Example: if the count read 5 before, it must read 6 after the new comment shows.
        assertEquals(Integer.parseInt(count) + 1, Integer.parseInt(text(video, R.id.fayan)));
        assertEquals(View.VISIBLE, video.findViewById(R.id.dianping).getVisibility());

        int likes = Integer.parseInt(text(video, R.id.dianzan));
        video.findViewById(R.id.dianzan).performClick();
        waitForToast("点赞成功");
        // The like count must rise by exactly one once the server confirms.
        load(() -> text(video, R.id.dianzan).equals(String.valueOf(likes + 1)));
        video.findViewById(R.id.dianzan).performClick();
        // A second like is refused at once, with no wait, so the check needs no round trip.
        assertEquals("已经点过赞了", ShadowToast.getTextOfLatestToast());

        video.findViewById(R.id.details_collection).performClick();
        waitForToast("收藏成功");
        video.findViewById(R.id.details_share).performClick();
        assertTrue(sharedText(video).contains("造口袋更换演示\n"));
    }

    @Test
    public void forumTopicShowsRepliesTakesRepliesCollectsAndShares() throws Exception {
        register("13706000004");
        SquareForumDetailsActivity topic = openTopic("t03");
        ViewGroup replies = topic.findViewById(R.id.squ_linear);
        // Waits for both the topic's title and its single existing reply.
        load(() -> "如何指导患者自我护理".equals(text(topic, R.id.squ_title)) && replies.getChildCount() == 1);
        assertTrue(shownText(replies).contains("补充一点：护理记录要及时完整。"));
        assertEquals("张卫华", text(topic, R.id.squ_name));

        EditText input = topic.findViewById(R.id.details_text);
        send(input, "");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        send(input, "第一次回复本帖");
        waitForToast("评论成功");
        load(() -> replies.getChildCount() == 2 && shownText(replies).contains("第一次回复本帖"));

        // The reply button on a reply fills the input with a prefix naming that reply's author.
        replies.getChildAt(0).findViewById(R.id.squ_resend).performClick();
        assertEquals("回复@张卫华:", input.getText().toString());
        // The prefix is kept and text is appended; the stored reply then shows only the appended
        // text in squ_content.
        send(input, input.getText() + "赞同");
        waitForToast("评论成功");
        load(() -> replies.getChildCount() == 3);
        View answer = replies.getChildAt(2);
        assertEquals("赞同", ((TextView) answer.findViewById(R.id.squ_content)).getText().toString());
        // A reply to a reply shows the quoted block with the text it answered.
        assertEquals(View.VISIBLE, answer.findViewById(R.id.squ_rl).getVisibility());
        assertEquals("补充一点：护理记录要及时完整。", ((TextView) answer.findViewById(R.id.squ_contentreply)).getText().toString());

        topic.findViewById(R.id.details_collection).performClick();
        waitForToast("收藏成功");
        topic.findViewById(R.id.details_share).performClick();
        assertTrue(sharedText(topic).contains("如何指导患者自我护理\n"));

        // my replies read back what was stored
        MinePostActivity posts = start(MinePostActivity.class);
        // This freshly registered user sent exactly two replies above, and the my-replies tab must
        // list both.
        ListView mine = view(posts, PostReplyFragment.class, R.id.postraply_listview);
        load(() -> mine.getAdapter().getCount() == 2);
    }

    @Test
    public void forumTopicKeepsItsRepliesWhenTheNextPageIsEmpty() throws Exception {
        register("13706000005");
        SquareForumDetailsActivity topic = openTopic("t04");
        ViewGroup replies = topic.findViewById(R.id.squ_linear);
        load(() -> replies.getChildCount() == 1);
        // Nine replies are sent, i from 2 to 10, so with the one already there the topic holds
        // ten.
        for (int i = 2; i <= 10; i++) {
            send(topic.findViewById(R.id.details_text), "第" + i + "条回复");
            // The input is cleared once a send succeeds, so waiting for an empty field keeps each
            // send from overlapping the next.
            waitUntil(() -> ((EditText) topic.findViewById(R.id.details_text)).getText().length() == 0);
        }
        SquareForumDetailsActivity full = openTopic("t04");
        ViewGroup all = full.findViewById(R.id.squ_linear);
        // Ten replies fill the first page exactly.
        load(() -> all.getChildCount() == 10);
        // The next page is empty, and the last-page toast must appear without the ten shown
        // replies being dropped.
        pull(full.findViewById(R.id.refresh), true);
        waitForToast("已经是最后一页了");
        assertEquals(10, all.getChildCount());
    }

    @Test
    public void searchLoadsTypesRefusesEmptyInputAndOpensWhatItFinds() throws Exception {
        SearchActivity search = start(SearchActivity.class);
        TextView type = search.findViewById(R.id.search_select);
        // The default search type arrives asynchronously and must be shown before searching.
        waitUntil(() -> "资讯".equals(type.getText().toString()));
        search.findViewById(R.id.btn_other).performClick();
        // An empty query is refused with a toast instead of a search.
        load(() -> "搜索内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        ListView found = search.findViewById(R.id.search_listview);
        ((EditText) search.findViewById(R.id.search_edit)).setText("造口袋");
        search.findViewById(R.id.btn_other).performClick();
        load(() -> found.getAdapter().getCount() > 0);
        assertTrue(shownText(found).contains("造口袋的正确粘贴方法"));
        found.performItemClick(null, 0, 0);
        // An article result opens ArticleDetails with its id in content_id.
        assertEquals("n02", startedIntent(search, ArticleDetails.class).getStringExtra("content_id"));

        type.performClick();
        // The type picker is a PopupWindow, found as the latest one the application shadow saw.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = pop.getContentView().findViewById(R.id.pop_list);
        // Choosing row 0 switches the type, clears the old results and closes the popup.
        types.performItemClick(null, 0, 0);
        assertEquals("视频", type.getText().toString());
        assertEquals(0, found.getAdapter().getCount());
        assertFalse(pop.isShowing());
        search.findViewById(R.id.btn_other).performClick();
        load(() -> found.getAdapter().getCount() > 0);
        assertTrue(shownText(found).contains("造口袋更换演示"));
        found.performItemClick(null, 0, 0);
        // A video result opens VideoDetailsActivity with its id under the CID extra instead of
        // content_id.
        assertEquals("v01", startedIntent(search, VideoDetailsActivity.class).getStringExtra("CID"));
        ((EditText) search.findViewById(R.id.search_edit)).setText("查无此词");
        search.findViewById(R.id.btn_other).performClick();
        // A query with no match must leave the list empty.
        load(() -> found.getAdapter().getCount() == 0);
    }

    @Test
    public void thirdTabListsArticlesAndNursingCasesAndOpensThem() throws Exception {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.main_ll3).performClick();
        // The always-true condition gives the tab switch one pass of waitUntil before the
        // fragments' views are looked up.
        waitUntil(() -> true);
        ListView articles = view(main, Fragment3_1.class, R.id.fragment3_1listview);
        ListView cases = view(main, Fragment3_2.class, R.id.fragment3_2listview);
        // Both the article list and the nursing-case list must hold ten rows.
        load(() -> articles.getAdapter().getCount() == 10 && cases.getAdapter().getCount() == 10);
        articles.performItemClick(null, 0, 0);
        assertEquals("n12", startedIntent(main, ArticleDetails.class).getStringExtra("content_id"));
        ((TextView) main.findViewById(R.id.qz_tv2)).performClick();
        // The second header pages the ViewPager to index 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.qz_vp)).getCurrentItem());
        cases.performItemClick(null, 0, 0);
        Intent open = startedIntent(main, NursingCaseDetails.class);
        assertNotNull(open.getStringExtra("CID"));
        // A nursing case is opened with both a case id and a fixed sid extra.
        assertEquals("weihw.NC.getD", open.getStringExtra("sid"));
    }

    @Test
    public void myCollectionsShowWhatWasCollectedAndDropItWhenUncollected() throws Exception {
        register("13706000006");
        // Row 2 of the third tab is collected here so the collections screen has one article to
        // show.
        ArticleDetails article = openArticleFromTab3(2);
        String title = text(article, R.id.v_title);
        ImageView star = article.findViewById(R.id.articledetails_xx);
        waitUntil(() -> star.getVisibility() == View.VISIBLE);
        star.performClick();
        waitForToast("收藏成功");
        VideoDetailsActivity video = openVideo("v05");
        // The collect button is pressed only once the video's details are shown.
        load(() -> detailsShown(video));
        video.findViewById(R.id.details_collection).performClick();
        waitForToast("收藏成功");

        MineCollectionActivity mine = start(MineCollectionActivity.class);
        ListView articles = view(mine, CollectionArticleFragment.class, R.id.collectionarticle_listview);
        ListView videos = view(mine, CollectionVideoFragment.class, R.id.collectionvideo_listview);
        // Each collection tab must show exactly one row: the article and the video collected
        // above.
        load(() -> articles.getChildCount() == 1 && videos.getChildCount() == 1);
        assertTrue(shownText(articles).startsWith(title + "\n"));
        // The video row begins with the collected video's title.
        assertTrue(shownText(videos).startsWith("造口灌洗教学\n"));
        videos.performItemClick(null, 0, 0);
        // The video is reopened from the collection and uncollected there, and the article
        // likewise below.
        VideoDetailsActivity videoAgain = build(startedIntent(mine, VideoDetailsActivity.class), VideoDetailsActivity.class);
        load(() -> detailsShown(videoAgain));
        videoAgain.findViewById(R.id.details_collection).performClick();
        waitForToast("取消收藏成功");
        articles.performItemClick(null, 0, 0);
        ArticleDetails again = build(startedIntent(mine, ArticleDetails.class), ArticleDetails.class);
        ImageView starAgain = again.findViewById(R.id.articledetails_xx);
        waitUntil(() -> starAgain.getVisibility() == View.VISIBLE);
        starAgain.performClick();
        waitForToast("取消收藏成功");

        // Pulling down on both tabs reloads them after the two items were uncollected.
        pull(view(mine, CollectionArticleFragment.class, R.id.refresh), false);
        pull(view(mine, CollectionVideoFragment.class, R.id.refresh), false);
        // The adapters are checked first and the child views after, since the rows are laid out
        // after the data changes.
        waitUntil(() -> articles.getAdapter().getCount() == 0 && videos.getAdapter().getCount() == 0);
        waitUntil(() -> articles.getChildCount() == 0 && videos.getChildCount() == 0);
    }

    @Test
    public void myPostsListMyTopicsAndRepliesAndOpenTheTopic() throws Exception {
        // An existing account is used, so its topics and replies already fill a page of ten each.
        login(DOCTOR, PASSWORD);
        MinePostActivity posts = start(MinePostActivity.class);
        ListView topics = view(posts, PostSendFragment.class, R.id.postsend_listview);
        ListView replies = view(posts, PostReplyFragment.class, R.id.postraply_listview);
        load(() -> topics.getAdapter().getCount() == 10 && replies.getAdapter().getCount() == 10);
        assertTrue(shownText(topics).contains("夜班护理经验分享"));
        topics.performItemClick(null, 0, 0);
        Intent open = startedIntent(posts, SquareForumDetailsActivity.class);
        // The first topic opens the details screen with its id and the fixed title extra.
        assertEquals("t12", open.getStringExtra("content_id"));
        assertEquals("帖子详情", open.getStringExtra("title"));
        // The right button switches to the replies tab before its first row is clicked.
        posts.findViewById(R.id.minepost_buttonright).performClick();
        replies.performItemClick(null, 0, 0);
        // Reply rows open the topic they belong to, whose ids begin with t.
        assertTrue(startedIntent(posts, SquareForumDetailsActivity.class).getStringExtra("content_id").startsWith("t"));
    }

    @Test
    public void contentActionsAskForLoginFirst() throws Exception {
        // Nothing signs in before this test, so the article loads signed out.
        ArticleDetails article = build(new Intent(RuntimeEnvironment.getApplication(), ArticleDetails.class)
                .putExtra("content_id", "n01"), ArticleDetails.class);
        load(() -> !text(article, R.id.v_title).isEmpty());
        // The collect star stays hidden while signed out.
        assertEquals(View.GONE, article.findViewById(R.id.articledetails_xx).getVisibility());
        article.findViewById(R.id.articledetails_comment).performClick();
        CommentActivity comment = build(startedIntent(article, CommentActivity.class), CommentActivity.class);
        // The comment screen still opens, but sending from it redirects to login.
        send(comment.findViewById(R.id.details_text), "未登录的评论");
        startedIntent(comment, LoginActivity.class);

        VideoDetailsActivity video = openVideo("v01");
        load(() -> ((ViewGroup) video.findViewById(R.id.lin_video)).getChildCount() > 0);
        // Like, collect and share on a video each redirect to login, popped one at a time.
        for (int id : new int[]{R.id.dianzan, R.id.details_collection, R.id.details_share}) {
            video.findViewById(id).performClick();
            startedIntent(video, LoginActivity.class);
        }
        send(video.findViewById(R.id.details_text), "未登录的评论");
        startedIntent(video, LoginActivity.class);

        SquareForumDetailsActivity topic = openTopic("t02");
        load(() -> topic.findViewById(R.id.details_share).getVisibility() == View.VISIBLE);
        // On a topic, collect and share each redirect to login, and so does sending a reply.
        for (int id : new int[]{R.id.details_collection, R.id.details_share}) {
            topic.findViewById(id).performClick();
            startedIntent(topic, LoginActivity.class);
        }
        send(topic.findViewById(R.id.details_text), "未登录的回复");
        startedIntent(topic, LoginActivity.class);
    }

    // ---- helpers

    /** Registers a new doctor through the registration screen, which leaves the app logged in. */
    private static void register(String phone) throws Exception {
        // The phone number comes in as an extra, so no code step is driven here.
        FastRegistrationActivity r = build(new Intent(RuntimeEnvironment.getApplication(), FastRegistrationActivity.class)
                .putExtra("phone", phone), FastRegistrationActivity.class);
        ((EditText) r.findViewById(R.id.fastregistration_password)).setText(PASSWORD);
        ((TextView) r.findViewById(R.id.fastregistration_style)).setText("医生");
        // This view is clicked before the register button is pressed.
        r.findViewById(R.id.fastregistration_fangkuang).performClick();
        r.findViewById(R.id.fastregistration_button).performClick();
        // The screen finishes once registration succeeds, and must then have started
        // MinePerfectInforActivity.
        waitUntil(r::isFinishing);
        startedIntent(r, MinePerfectInforActivity.class);
    }

    /** Opens an article of the third tab's list, as the tab does. */
    private static ArticleDetails openArticleFromTab3(int row) throws Exception {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.main_ll3).performClick();
        waitUntil(() -> true);
        ListView articles = view(main, Fragment3_1.class, R.id.fragment3_1listview);
        load(() -> articles.getAdapter().getCount() == 10);
        // row is used as both position and id of the click.
        articles.performItemClick(null, row, row);
        ArticleDetails article = build(startedIntent(main, ArticleDetails.class), ArticleDetails.class);
        // Waits for the title and for the collect star, so callers can click the star at once.
        load(() -> !text(article, R.id.v_title).isEmpty() && article.findViewById(R.id.articledetails_xx).getVisibility() == View.VISIBLE);
        return article;
    }

    /** The video's details have arrived (the count under it shows "0" until then) and its collect button shows. */
    private static boolean detailsShown(VideoDetailsActivity video) {
        // The player's title is set only when the details arrive, so an empty or null title means
        // they have not.
        String title = ((JCVideoPlayer) video.findViewById(R.id.webView)).getTitle();
        return video.findViewById(R.id.details_collection).getVisibility() == View.VISIBLE && title != null && !title.isEmpty();
    }

    /** Opens a video with the extra SearchActivity and CollectionVideoFragment give it. */
    private static VideoDetailsActivity openVideo(String cid) {
        return build(new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class).putExtra("CID", cid), VideoDetailsActivity.class);
    }

    /** Opens a topic with the extras PostSendFragment gives it. */
    private static SquareForumDetailsActivity openTopic(String id) throws Exception {
        return build(new Intent(RuntimeEnvironment.getApplication(), SquareForumDetailsActivity.class)
                .putExtra("content_id", id).putExtra("title", "帖子详情"), SquareForumDetailsActivity.class);
    }

    private static <T extends Activity> T start(Class<T> cls) {
        // setup takes the activity through create, start and resume, so its views and fragments
        // exist on return.
        return Robolectric.buildActivity(cls).setup().get();
    }

    private static <T extends View> T view(FragmentActivity a, Class<? extends Fragment> cls, int id) {
        return fragment(a, cls).getView().findViewById(id);
    }

    private static <T extends Activity> T build(Intent intent, Class<T> cls) {
        // Like start, but with the given intent, so extras reach the activity as if another screen
        // had sent them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent startedIntent(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // checked only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
        // Only the target class name is compared; extras are left to the caller.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The text handed to the share stand-in (the system chooser). */
    private static String sharedText(Activity from) throws Exception {
        // Sharing may start after asynchronous work, so the test waits before popping the intent.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The text to share is carried by the intent wrapped inside the chooser.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        // Searches the activity's fragments and one level of their children, returning the first
        // match in that order.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (cls.isInstance(child)) {
                    return cls.cast(child);
                }
            }
        }
        // Fails the test when no fragment of the class is attached.
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** Types the text and presses the keyboard's Send key. */
    private static void send(EditText input, String text) {
        input.setText(text);
        // onEditorAction with IME_ACTION_SEND runs the field's editor action listener, as the
        // keyboard's Send key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** Drags the list's SpringView as a finger would: down pulls to refresh, up loads the next page. */
    private static void pull(SpringView sv, boolean up) throws Exception {
        // The last child of the SpringView is taken as its scrolling content.
        View content = sv.getChildAt(sv.getChildCount() - 1);
        if (content instanceof AbsListView) {
            ((AbsListView) content).setSelection(up ? ((AbsListView) content).getCount() - 1 : 0);
        } else if (content instanceof ScrollView) {
            // 100000 is past any content height; ScrollView clamps it to its bottom.
            content.scrollTo(0, up ? 100000 : 0);
        }
        // Lets the scroll position settle before the touch events are sent.
        waitUntil(() -> true);
        // Pulling up drags from y 900 to y 100, pulling down from 100 to 900, with the first move
        // 20 pixels long.
        float from = up ? 900 : 100, to = up ? 100 : 900, step = up ? -20 : 20;
        long t = SystemClock.uptimeMillis();
        // All four events share one timestamp and x = 10; only y changes along the drag.
        sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        // The short first move starts the drag before the long jump to the end point.
        sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, from + step, 0));
        sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, to, 0));
        sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
    }
}
