/*
 * Shows one forum post with its paged comment list, and lets the user toggle a bookmark, share the
 * post and reply to the post or to a single comment. Pulling down the SpringView resets page to 1
 * and reloads both the post body (getArticle) and the comments (getCommentList). Pulling up
 * advances page and loads only the next comment page. The reply fields upUserCode, upCommentId,
 * upCommentText and weiReplyName are shared state: a row's reply button fills them, and the input
 * box's send action sends them and then clears them. myisCollection holds the bookmark state as
 * "0" or "1", which both onResume and the bookmark button update and SelectCollection draws.
 */
package com.bratarel.whdoctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.ShareActivity;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;
import com.bratarel.whdoctor.utilall.OtherUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareForumDetailsActivity extends ShareActivity {
    private final int REQUEST_CODE = 11;
    private SpringView refresh;
    private LinearLayout squ_linear;//回复写储存的地方
    private String content_id;//帖子的id
    /**
     * 1-based comment page number sent to the server; onRefresh resets it to 1, onLoadmore raises
     * it, and a failed load lowers it again.
     */
    private int page = 1;
    /**
     * Holds every comment loaded so far across all pages, in server order; row views read from it
     * by index, so it must stay in step with the views in squ_linear.
     */
    private List<Map<String, Object>> comments;//储存每个item的信息
    private EditText details_text;//回复输入框
    private TextView squ_title, squ_time, squ_name, squ_level;//标题,创建时间,名字,级别
    private WebView squ_content;
    private ImageView squ_image;
    private String title = "";
    /**
     * Starts as "0" and is overwritten by the server value in onResume; the bookmark button flips
     * it locally after each toggle request.
     */
    private String myisCollection = "0";//0表示未收藏，1表示已收藏
    private Button details_collection, details_share;//收藏,分享按钮

    //回复参数
    private String upUserCode = "";//（可为空）上回复人id
    /**
     * These reply fields and upUserCode stay empty for a reply to the post itself; a row's reply
     * button fills them, and they are sent with the next reply and then reset to empty.
     */
    private String upCommentId = "";//（可为空）上回复人回复id
    private String upCommentText = "";//（可为空）上回复人回复内容
    private String weiReplyName = "";//（可为空）上回复人名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The post id comes from the launching Intent; the bookmark, comment and post requests
        // read the same extra again from the Intent.
        content_id = getIntent().getStringExtra("content_id");
        setContentView(R.layout.layout_activity_squareforumdetails);

        initTitle();
        initView();
        // initLinear runs after initView, so the comment list and text views exist before the
        // first refresh can deliver data into them.
        initLinear();
        initBottom();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //是否已收藏
        boolean islogin = SPUtil.getBoolean("LOGIN", false);
        // The bookmark state is only queried for a logged-in user; otherwise the buttons stay as
        // the layout defines them until getArticle calls SelectCollection.
        if (islogin) {
            try {
                // Runs on every resume, so the button picks up changes made on other screens while
                // this one was paused.
                NetSendQuest.getIsCollection(getContext(), "帖子", content_id, new NetSendQuest.NetSendInface() {
                    @Override
                    public void resultSend(String json) {
                        try {
                            JSONObject objson = new JSONObject(json);
                            JSONObject bizson = objson.optJSONObject("biz");
                            // Takes the server's "isCollection" string as it is; SelectCollection
                            // only redraws for "0" or "1".
                            myisCollection = bizson.optString("isCollection");
                            SelectCollection();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initBottom() {

    }

    private void initTitle() {
        ImageView btn_back = getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txt_title = getViewById(R.id.txt_title);
        txt_title.setText("帖子详情");
        // The default heading is used unless the caller passed a non-empty "title" extra.
        if (StringUtils.isNotNull(getIntent().getStringExtra("title"))) {
            txt_title.setText(getIntent().getStringExtra("title"));
        }

        details_collection = getViewById(R.id.details_collection);
        details_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OtherUtil.isLogined(getContext())) {
                    try {
                        // Sends the same request whether bookmarking or removing; the server
                        // toggles the state, and the reply body is not read here.
                        NetSendQuest.getCollection(getContext(), "帖子", getIntent().getStringExtra("content_id"), new NetSendQuest.NetSendInface() {
                            @Override
                            public void resultSend(String json) {
                                // The new state is worked out from the local value before the
                                // call: "0" becomes "1" with a bookmarked toast, and "1" becomes
                                // "0" with a removed toast.
                                if (myisCollection.equals("0")) {
                                    ToastUtil.showShort(getContext(), "收藏成功");
                                    myisCollection = "1";
                                } else {
                                    ToastUtil.showShort(getContext(), "取消收藏成功");
                                    myisCollection = "0";
                                }
                                SelectCollection();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        details_share = getViewById(R.id.details_share);
        details_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a logged-in user; OtherUtil.isLogined decides, and nothing is sent
                // when it returns false.
                if (OtherUtil.isLogined(getContext())) {
                    postShare();
                }
            }
        });
    }

    //初始化上方参数
    private void initView() {
        comments = new ArrayList<>();
        squ_title = getViewById(R.id.squ_title);
        squ_time = getViewById(R.id.squ_time);
        squ_content = getViewById(R.id.squ_content);
        squ_image = getViewById(R.id.squ_image);
        squ_name = getViewById(R.id.squ_name);
        squ_level = getViewById(R.id.squ_level);
        details_text = getViewById(R.id.details_text);
        // The input box has no separate send button; a reply goes out only through the keyboard's
        // send action.
        details_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String mytext = details_text.getText().toString().trim();
                    try {
                        // Strips the "回复@name:" prefix that a row's reply button puts in front.
                        // For example, with weiReplyName "Li", "回复@Li:hello" is sent as "hello".
                        // String.replace removes every copy of the prefix, not only the first.
                        if (mytext.contains("回复@" + weiReplyName + ":")) {
                            mytext = mytext.replace("回复@" + weiReplyName + ":", "");
                        }
                        // Sends the post id, the logged-in user's code from preferences, the text
                        // and the three reply-target fields; the target fields are empty when
                        // replying to the post itself.
                        NetSendQuest.getSaveTopic(getContext(),
                                getIntent().getStringExtra("content_id"),
                                SPUtil.getString(Constants.SP_LOGIN_CAAC),
                                mytext,
                                upUserCode,
                                upCommentId,
                                upCommentText,
                                new NetSendQuest.NetSendInface() {
                                    @Override
                                    public void resultSend(String json) {
                                        // A successful send triggers a refresh so the new comment
                                        // shows up in the rebuilt list.
                                        if (refresh != null)
                                            NetSendQuest.CallFresh(refresh);

                                        // Clearing the text and all four reply fields only after
                                        // the server answers means a reply that fails keeps its
                                        // target for a retry.
                                        details_text.setText("");
                                        upUserCode = "";
                                        upCommentId = "";
                                        upCommentText = "";
                                        weiReplyName = "";
                                    }
                                }
                        );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Returns true for every editor action, not only send, so the box consumes each
                // action itself.
                return true;
            }
        });
    }

    /**
     * Any returning activity result, whatever requestCode or resultCode, reloads the post and
     * comments through the refresh control.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //回调刷新
        NetSendQuest.CallFresh(refresh);
    }

    //初始化刷新控件
    private void initLinear() {
        squ_linear = getViewById(R.id.squ_linear);
        refresh = getViewById(R.id.refresh);
        // The header shows the app logo while pulling down; the footer drives load-more on
        // pull-up.
        refresh.setHeader(new AliHeader(this, R.mipmap.logo, true));
        refresh.setFooter(new AliFooter(this, false));
        refresh.setType(SpringView.Type.FOLLOW);
        refresh.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down always restarts from the first comment page, and getCommentList
                // clears the stored comments when page is 1.
                page = 1;
                try {
                    getCommentList();//回复
                    // Both requests finish the refresh animation on their own, so it stops when
                    // the first one answers.
                    getArticle();//帖子
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadmore() {
                // Only the comment list is paged; the post body is not reloaded on load-more.
                page++;
                try {
                    getCommentList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Hands the control to NetSendQuest.CallFresh, the same call used after a reply is sent
        // and on activity results to reload the page.
        NetSendQuest.CallFresh(refresh);
    }


    /**
     * 设置收藏按钮样式
     */
    private void SelectCollection() {
        // Guarded because onResume's callback and getArticle both call this; the button views are
        // looked up in initTitle.
        if (details_collection != null) {
            // A value other than "0" or "1" leaves the current background unchanged.
            if (myisCollection.equals("0")) {//0表示未收藏
                details_collection.setBackgroundResource(R.drawable.article_collection);
            } else if (myisCollection.equals("1")) {//1表示已收藏
                details_collection.setBackgroundResource(R.drawable.article_collection_sel);
            }
            // Both buttons are shown only once a bookmark state or the post data has arrived.
            details_share.setVisibility(View.VISIBLE);
            details_collection.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 获取详情列表
     *
     * @throws JSONException
     */
    private void getCommentList() throws JSONException {
        JSONObject biz = new JSONObject();
        // Requests ten comments per page; the same 10 is passed to ifLastlength below to judge
        // whether more pages remain.
        biz.put("page", page);
        biz.put("size", 10);
        biz.put("TOPIC_ID", getIntent().getStringExtra("content_id"));
        SendRequest.getRequestData("weihw.topic.getTopicComment", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // msg.what equal to 1 marks a successful response; every other value is handed
                    // to jsonError.
                    if (msg.what == 1) {
                        String json = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("biz")) {
                            JSONArray array = jsonObject.optJSONArray("biz");
                            // Page 1 replaces the stored list; later pages append to it.
                            if (page == 1) {
                                comments.clear();
                            }
                            if (array.length() > 0) {
                                // Views are removed only when the page has rows, and the whole
                                // list is then rebuilt from comments. For example, loading page 2
                                // inflates rows for all 20 stored comments, not just the 10 new
                                // ones.
                                squ_linear.removeAllViews();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject onejson = array.optJSONObject(i);
                                    Map<String, Object> map = new HashMap<>();
                                    // Copies each listed key of the comment object into the map
                                    // under the same name.
                                    NetSendQuest.jsonChangelist(map, new
                                            String[]{
                                                    "bbsReplyUserName"//被回复人用户名
                                                    , "bbsUserName"//回复人用户名
                                                    , "cReplyTime"//回复时间
                                                    , "ccommentId"//评论Id
                                                    , "ccommentUserId"//评论人Id
                                                    , "ccreateTime"//评论时间
                                                    , "creplyCommentId"//回复Id
                                                    , "creplyUserId"//回复人Id
                                                    , "ereply"//回复内容
                                                    , "etext"//评论内容
                                                    , "fReplyImg"//被回复人头像
                                                    , "fuserImg"//评论人头像
                                                    , "topicId"//主题ID
                                                    , "weiReply"//被回复人Id
                                                    , "weiReplyName"//被回复人姓名
                                                    , "weiUserId"//回复人id
                                                    , "weiUserName"//回复人姓名
                                            }, onejson);
                                    comments.add(map);
                                }
                                for (int j = 0; j < comments.size(); j++) {
                                    View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_squarearticledetails, null);
                                    TextView name = view.findViewById(R.id.squ_name);
                                    ImageView head = view.findViewById(R.id.squ_head);
                                    head.setScaleType(ImageView.ScaleType.FIT_CENTER);//裁剪
                                    head.setAdjustViewBounds(true);//调整View的大小

                                    TextView level = view.findViewById(R.id.squ_level);
                                    TextView time = view.findViewById(R.id.squ_time);
                                    TextView content = view.findViewById(R.id.squ_content);
                                    TextView squ_resend = view.findViewById(R.id.squ_resend);
                                    RelativeLayout squ_rl = view.findViewById(R.id.squ_rl);
                                    // The row's index into comments is kept in the tag, so the
                                    // click handler finds its comment at click time without
                                    // capturing the loop variable.
                                    squ_resend.setTag(j);

                                    String fuserImg = StringUtils.returnStr(comments.get(j).get("fuserImg"));
                                    String weiUserName = comments.get(j).get("weiUserName").toString().trim();
                                    String ccreateTime = StringUtils.returnStr16(comments.get(j).get("ccreateTime"));
                                    String etext = comments.get(j).get("etext").toString().trim();
                                    String creplyUserId = comments.get(j).get("creplyUserId").toString().trim();

                                    //设置图片
                                    LoadLocalGlideUtil.displayFromNetwork(getContext(), fuserImg, head, 0);
                                    name.setText(weiUserName);
                                    time.setText(ccreateTime);
                                    content.setText(etext);
                                    level.setVisibility(View.GONE);

                                    // A creplyUserId of "0" means the comment has no nested reply,
                                    // so the reply block stays hidden.
                                    if (!creplyUserId.equals("0")) {
                                        TextView squ_namereply = view.findViewById(R.id.squ_namereply);
                                        TextView squ_timereply = view.findViewById(R.id.squ_timereply);
                                        TextView squ_contentreply = view.findViewById(R.id.squ_contentreply);
                                        String weiReplyName = comments.get(j).get("weiReplyName").toString().trim();
                                        String ereply = comments.get(j).get("ereply").toString().trim();
                                        String cReplyTime = comments.get(j).get("cReplyTime").toString().trim();
                                        squ_namereply.setText(weiReplyName);
                                        squ_timereply.setText(cReplyTime);
                                        squ_contentreply.setText(ereply);
                                        squ_rl.setVisibility(View.VISIBLE);
                                    } else {
                                        squ_rl.setVisibility(View.GONE);
                                    }

                                    squ_resend.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            int index = (int) v.getTag();
                                            // The reply target is the commenter of this row: their
                                            // user id, comment id, text and display name are
                                            // stored for the next send.
                                            upUserCode = comments.get(index).get("weiUserId").toString().trim();//（可为空）上回复人id
                                            upCommentId = comments.get(index).get("ccommentId").toString().trim();//（可为空）上回复人回复id
                                            upCommentText = comments.get(index).get("etext").toString().trim();//（可为空）上回复人回复内容
                                            weiReplyName = comments.get(index).get("weiUserName").toString().trim();//（可为空）上回复人名称
                                            // Focuses the input and opens the soft keyboard so the
                                            // user can type at once.
                                            details_text.setFocusable(true);
                                            details_text.setFocusableInTouchMode(true);
                                            details_text.requestFocus();
                                            InputMethodManager inputManager = (InputMethodManager) details_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            inputManager.showSoftInput(details_text, 0);

                                            // Prefills the prefix that the send handler strips
                                            // again, and puts the cursor after it.
                                            details_text.setText("回复@" + weiReplyName + ":");
                                            details_text.setSelection(details_text.getText().length());
                                        }
                                    });
                                    squ_linear.addView(view);
                                }
                            }
                            // Passes the returned count, page size and page to
                            // NetSendQuest.ifLastlength to update load-more on the refresh
                            // control.
                            NetSendQuest.ifLastlength(getContext(), array, 10, refresh, page);
                        } else {
                            // A failed load-more steps page back, so the next pull-up asks for the
                            // same page again; for example, a failed page 3 leaves page at 2. Page
                            // 1 is never lowered.
                            if (page > 1) { page--; }
                            NetSendQuest.jsonError(msg, getContext());
                        }
                    } else {
                        if (page > 1) { page--; }
                        NetSendQuest.jsonError(msg, getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, error or a JSON parse failure, so the refresh or load-more
                // animation always ends.
                refresh.onFinishFreshAndLoad();
            }
        }, getContext(), new HttpSetting(false));
    }

    private void getArticle() throws JSONException {
        JSONObject biz = new JSONObject();
        // Only the post id is sent; the response's "biz" object carries the post and its author.
        biz.put("TOPIC_ID", getIntent().getStringExtra("content_id"));
        SendRequest.getRequestData("weihw.topic.gettopicInfo", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 1) {
                        String json = msg.obj.toString().trim();
                        JSONObject biz = new JSONObject(json).optJSONObject("biz");
                        Map<String, Object> map = new HashMap<>();

                        // Copies each listed key of the post object into the map under the same
                        // name.
                        NetSendQuest.jsonChangelist(map, new String[]{
                                "LEVEL"//等级
                                , "USER_ID"//评论人id
                                , "USER_IMG"//评论人头像
                                , "USER_SNAME"//评论人姓名
                                , "forumName"//栏目名称
                                , "forum_id"//栏目id
                                , "petName"//宠物昵称
                                , "postContent"//评论内容
                                , "typeId"//类型
                                , "typeName"//类型
                                , "v_create_time"//创建时间
                                , "v_creater_id"//创建者ID
                                , "v_prime_level"//精华等级
                                , "v_reply_count"//回复次数
                                , "v_status"//状态
                                , "v_support"//点赞次数
                                , "v_top_level"//置顶等级
                                , "v_topic_id"//评论id
                                , "v_topic_title"//评论标题
                                , "v_view_count"//点击次数
                        }, biz);
                        String v_topic_title = map.get("v_topic_title").toString().trim();
                        String v_create_time = StringUtils.returnStr16(map.get("v_create_time"));
                        String USER_SNAME = map.get("USER_SNAME").toString().trim();
                        String USER_IMG = map.get("USER_IMG").toString().trim();
                        String postContent = map.get("postContent").toString().trim();
                        String LEVEL = map.get("LEVEL").toString().trim();

                        // Keeps the post title in a field; sharing later reads it from the
                        // squ_title view.
                        title = v_topic_title;
                        squ_title.setText(v_topic_title);
                        squ_name.setText(USER_SNAME);
                        squ_time.setText(v_create_time);
                        // The level is shown with a "Lv" prefix, for example "Lv3" when LEVEL is
                        // "3".
                        squ_level.setText("Lv" + LEVEL);

                        // SINGLE_COLUMN layout plus zoom support fits the post HTML to the screen
                        // width.
                        squ_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        squ_content.getSettings().setSupportZoom(true);          //支持缩放
                        // Undoes HTML escaping in the post body. "&amp;" is removed first, so
                        // double-escaped text still decodes: "&amp;lt;p&amp;gt;" becomes "lt;pgt;"
                        // and then "<p>".
                        postContent = postContent.replaceAll("&amp;", "");
                        postContent = postContent.replaceAll("quot;", "\"");
                        postContent = postContent.replaceAll("lt;", "<");
                        postContent = postContent.replaceAll("gt;", ">");
                        // Wraps the body in a div that sets font size, text colour and
                        // justification for mixed Chinese text.
                        String htmlData = "<div style=\"font-size:12pt; color:#333333; text-align:justify; text-justify:inter-ideograph;\">" + postContent + "</div>";
                        // With a null base URL the HTML loads from a string, using UTF-8 for the
                        // Chinese text.
                        squ_content.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
                        squ_content.setVisibility(View.VISIBLE);
                        LoadLocalGlideUtil.displayFromNetwork(getContext(), USER_IMG, squ_image, 0);

                        //是否已收藏
                        SelectCollection();

                    } else {
                        NetSendQuest.jsonError(msg, getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Ends the refresh animation on success or failure, just as getCommentList does.
                refresh.onFinishFreshAndLoad();
            }
        }, getContext(), new HttpSetting(false));
    }

    /**
     * 获取分享地址并且打开
     */
    private void postShare() {

        try {
            String sid = "weihw.share.share";
            JSONObject biz = new JSONObject();
            // The post id and the type "article" tell the share service which link to return.
            biz.put("CID", content_id);

            biz.put("TYPE", "article");

            SendRequest.getRequestData(sid, biz, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only a successful response (what == 1) opens sharing; other results are
                    // ignored here without a message.
                    switch (msg.what) {
                        case 1:
                            try {
                                JSONObject obj = new JSONObject(msg.obj.toString());
                                String url = obj.optString("biz");
                                url = url.replace("\\", "");
                                // Shares with the title currently shown in squ_title, an empty
                                // second argument, and the link just received.
                                OpenShare(squ_title.getText().toString().trim(), "", url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            }, this, new HttpSetting(true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
