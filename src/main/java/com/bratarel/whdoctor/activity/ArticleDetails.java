/*
 * Shows one article: the content id from the launching intent drives a detail request, a paged
 * "guess you like" request and the collect and share actions, each sent through SendRequest with a
 * Handler that parses the JSON reply on delivery. A refresh resets page to 1 and reloads both the
 * article and the suggestions, while load-more only advances the suggestion page, and both
 * handlers end by calling onFinishFreshAndLoad. The collection state lives in the string
 * myisCollection, which is set by the onResume query and flipped by the collect button, and
 * SelectCollection turns it into the icon. Sharing asks the server for a link and then calls
 * OpenShare with the title and description currently shown.
 */
package com.bratarel.whdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.adapter.ArticledetailsAdapter;
import com.bratarel.whdoctor.base.ShareActivity;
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

public class ArticleDetails extends ShareActivity {

    /**
     * Wraps the same list instance as guessYouLikeList; each suggestion load hands that list back
     * through setlist.
     */
    private ArticledetailsAdapter adapter;
    private ListView listView;
    /**
     * Each row is a map of the string keys copied from one JSON object of the suggestion reply;
     * cleared only when a page-1 reply arrives.
     */
    private List<Map<String, Object>> guessYouLikeList;
    private PopupWindow sharePop;
    private ImageView share;
    /**
     * 1-based suggestion page: reset to 1 on refresh, raised on load-more and stepped back by one
     * after a failed load while above 1.
     */
    private int page = 1;
    private ImageView articledetails_share;
    private ImageView articledetails_xx;
    /**
     * Only "0" and "1" change the icon in SelectCollection; the collect button flips between
     * exactly these two values.
     */
    private String myisCollection = "0";//默认 未收藏。服务器返回 已收藏。改成1
    private TextView v_title_;  //标题
    private TextView v_author_;  // 作者
    private TextView v_release_date_;   // 发布日期
    private ImageView v_title_img_; // 新闻图片。富文本没有
    private TextView v_description_;   // 新闻简介。和正文（内容）区分。
    private WebView squ_contentweb;
    private String content_id = "";
    private SpringView refresh;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first so every listener and request built afterwards sees the id passed by the
        // caller.
        content_id = getIntent().getStringExtra("content_id");
        setContentView(R.layout.articledetails);
        initView();
        initOther();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the stored login flag is false, SelectCollection is not called here, so the collect
        // and share icons keep the state the layout gives them.
        boolean islogin = SPUtil.getBoolean("LOGIN", false);
        if (islogin) {
            try {
                // Runs on every resume, so coming back from another screen re-reads the server's
                // collection state and overwrites the local flag.
                NetSendQuest.getIsCollection(getContext(), "新闻", content_id, new NetSendQuest.NetSendInface() {
                    public void resultSend(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject jsonbiz = jsonObject.optJSONObject("biz");
                            // Any value other than "0" or "1" still makes both icons visible in
                            // SelectCollection but leaves the collect image unchanged.
                            myisCollection = jsonbiz.optString("isCollection");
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

    private void initView() {
        back= findViewById(R.id.back_articledetails);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        articledetails_xx = getViewById(R.id.articledetails_xx);

        articledetails_xx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(OtherUtil.isLogined(getContext())) {
                    try {
                        // The same request both collects and uncollects; the reply body is ignored
                        // and the local flag alone picks the toast and the new state, e.g. "0"
                        // shows the success toast, becomes "1" and switches to the selected icon.
                        NetSendQuest.getCollection(getContext(), "新闻", getIntent().getStringExtra("content_id"), new NetSendQuest.NetSendInface() {
                            public void resultSend(String result) {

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

        articledetails_share = getViewById(R.id.articledetails_share);
        articledetails_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(OtherUtil.isLogined(getContext())) {
                    // Sharing also requires login; articleShare makes the server round trip before
                    // the share UI opens.
                    articleShare();
                }
            }
        });

        getViewById(R.id.articledetails_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the title currently displayed, which is empty until the detail reply has
                // been shown.
                startActivity(new Intent(getContext(), CommentActivity.class).putExtra("content_id", content_id)
                        .putExtra("title", v_title_.getText().toString().trim()));
            }
        });

        // Created before the adapter so the adapter, the click listener and the load handler all
        // work on one list object.
        guessYouLikeList = new ArrayList<>();
        listView = getViewById(R.id.articledetails_listview);
        adapter = new ArticledetailsAdapter(getContext(), guessYouLikeList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens another instance of this screen on top for the tapped suggestion, so
                // detail screens can stack.
                startActivity(new Intent(ArticleDetails.this, ArticleDetails.class).putExtra("content_id", guessYouLikeList.get(i).get("contentId").toString()));
            }
        });

        v_title_ = getViewById(R.id.v_title);
        v_author_ = getViewById(R.id.v_author);
        v_release_date_ = getViewById(R.id.v_release_date);
        v_title_img_ = getViewById(R.id.v_title_img);
        v_description_ = getViewById(R.id.v_description);
        squ_contentweb = getViewById(R.id.squ_contentweb);

        refresh = getViewById(R.id.refresh);

        //添加下拉刷新头
        refresh.setHeader(new AliHeader(this, R.mipmap.logo, true));
        //添加上拉加载
        refresh.setFooter(new AliFooter(this, false));

        refresh.setType(SpringView.Type.FOLLOW);
        //设置事件监听
        refresh.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the guess-you-like handler clear guessYouLikeList.
                page = 1;
                try {
                    // 猜你喜欢列表：guessYouLike
                    getGuessYouLike();

                    // 详细文章：getDetail
                    getArticle();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadmore() {
                // Load-more only pages the suggestions; the article body is not reloaded.
                page++;
                try {
                    // 猜你喜欢列表：guessYouLike
                    getGuessYouLike();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Called after the listener is set, so any refresh it starts reaches onRefresh above.
        NetSendQuest.CallFresh(refresh);

    }

    /**
     * Maps the flag to the plain or selected collect icon. This is the only place in this class
     * that makes the share and collect icons visible.
     */
    private void SelectCollection() {
        if (articledetails_xx != null) {
            if (myisCollection.equals("0")) {
                articledetails_xx.setImageResource(R.drawable.article_collection);
            } else if (myisCollection.equals("1")) {
                articledetails_xx.setImageResource(R.drawable.article_collection_sel);
            }
            articledetails_share.setVisibility(View.VISIBLE);
            articledetails_xx.setVisibility(View.VISIBLE);
        }
    }


    // 详细文章
    private void getArticle() throws JSONException {
        String sid="weihw.CMSDetail.getDetail";
        JSONObject biz=new JSONObject();
        // Reads the id from the intent again rather than the content_id field; both come from the
        // same extra.
        biz.put("content_id",getIntent().getStringExtra("content_id"));
        SendRequest.getRequestData(sid, biz, new Handler()
        {
            public void handleMessage(Message msg)
            {
                try
                {
                    if(msg.what==1){
                        String result=msg.obj.toString().trim();
                        JSONObject jsonObject=new JSONObject(result);
                        JSONObject biz = jsonObject.optJSONObject("biz");

                        Map<String,Object> map=new HashMap<String, Object>();
                        // The fields read below must be among these keys, since they are taken
                        // from the map filled by jsonChangelist.
                        String[] strzu={"v_author","v_channel_id","v_comments","v_content_id","v_description","v_origin","v_origin_url","v_release_date","v_short_title","v_title","v_title_img","v_txt","v_ups","v_views","isCollection"};
                        NetSendQuest.jsonChangelist(map, strzu, biz);

                        String v_title = map.get("v_title").toString().trim();
                        String v_release_date = map.get("v_release_date").toString().trim();
                        String v_author = map.get("v_author").toString().trim();
                        String v_title_img = map.get("v_title_img").toString().trim();
                        String v_description = map.get("v_description").toString().trim();
                        String v_txt = map.get("v_txt").toString().trim();


                        v_title_.setText(v_title);
                        v_release_date_.setText(v_release_date);
                        v_author_.setText(v_author);
                        // Chooses the layout. A non-empty v_txt shows the WebView and hides the
                        // description and title image; an empty one hides the WebView, shows the
                        // description and loads the title image from the network.
                        if(StringUtils.isNotNull(v_txt)){
                            //富文本
                            squ_contentweb.setVisibility(View.VISIBLE);
                            //新闻简介 没有图展示这里
                            v_description_.setVisibility(View.GONE);
                            //其他的图片展示
                            v_title_img_.setVisibility(View.GONE);
                            // 内容 展示这里
                            squ_contentweb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                            String htmlData=v_txt;

                            // replaceAll takes a regex, but none of these patterns has
                            // metacharacters, so they match literally. Order matters: "&amp;" is
                            // removed before the other three are replaced.
                            htmlData = htmlData.replaceAll("&amp;","");
                            // Worked example: "&amp;lt;p&amp;gt;" loses both "&amp;" to become
                            // "lt;pgt;", then the two replacements give "<p>".
                            htmlData = htmlData.replaceAll("quot;","\"");
                            htmlData = htmlData.replaceAll("lt;","<");
                            htmlData = htmlData.replaceAll("gt;",">");

                            // 两端对齐
                            htmlData="<div style=\"font-size:12pt; color:#333333; text-align:justify; text-justify:inter-ideograph;\">"+htmlData+"</div>";
                            // No base URL or history URL is given; the string is loaded as UTF-8
                            // HTML.
                            squ_contentweb.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
                        } else{
                            //富文本
                            squ_contentweb.setVisibility(View.GONE);
                            //新闻简介 展示这里
                            v_description_.setVisibility(View.VISIBLE);
                            LoadLocalGlideUtil.displayFromNetwork(getContext(), v_title_img, v_title_img_ ,2);
                        }

                        // Set in both branches, even though the view is hidden when rich text is
                        // shown.
                        v_description_.setText(v_description);

                    } else {
                        //错误提示
                        NetSendQuest.jsonError(msg, getContext());
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Outside the try, so the pull animation stops after success, a server error or a
                // parse failure alike.
                refresh.onFinishFreshAndLoad();
            }
        }, getContext(), new HttpSetting(false));
    }



    // 猜你喜欢列表
    private void getGuessYouLike() throws JSONException {
        String sid="weihw.assist.guessYouLike";
        JSONObject biz=new JSONObject();
        biz.put("currentpage",page);
        // Three suggestions per page, e.g. a refresh followed by two load-mores can show up to
        // nine rows.
        biz.put("pagesize",3);
        SendRequest.getRequestData(sid, biz, new Handler()
        {
            public void handleMessage(Message msg)
            {
                try
                {
                    if(msg.what==1){
                        String result=msg.obj.toString().trim();
                        JSONObject jsonObject=new JSONObject(result);
                        JSONArray biz = jsonObject.optJSONArray("biz");

                        // Page 1 replaces the list, and later pages append to it.
                        if(page==1){
                            guessYouLikeList.clear();
                        }
                        for (int i = 0; i < biz.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            String[] strzu = {"author", "channelId", "commentsDay", "contentId", "description", "isRecommend", "origin", "originUrl", "releaseDate", "score", "shortTitle", "title", "titleImg", "upsDay", "userId","v_comments", "v_top_level", "v_type_img", "v_ups", "v_views","viewsDay"};
                            NetSendQuest.jsonChangelist(map, strzu, biz.optJSONObject(i));
                            guessYouLikeList.add(map);
                        }
                        // Hands back the same list instance the adapter was built with, so the
                        // adapter picks up the new rows.
                        adapter.setlist(guessYouLikeList);
                    } else{
                        //错误提示
                        if (page > 1) { page--; }
                        NetSendQuest.jsonError(msg, getContext());
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Both refresh requests reach this call, one from each handler.
                refresh.onFinishFreshAndLoad();
            }
        }, getContext(), new HttpSetting(false));
    }


    private void initOther() {
        share = findViewById(R.id.articledetails_share);
    }


    /**
     * Returns a new list of three empty maps, separate from guessYouLikeList.
     */
    public List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        for (int i = 0; i < 3; i++) {

            map = new HashMap<String, Object>();
            list.add(map);
        }
        return list;
    }

    // 文章分享
    private void articleShare() {
        try {
            String sid = "weihw.share.share";
            JSONObject biz = new JSONObject();
            // The server is asked for a share link for this content id with the type "article".
            biz.put("CID", content_id);
            biz.put("TYPE", "article");

            SendRequest.getRequestData(sid, biz, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only a result of 1 is handled; any other msg.what does nothing, and no share
                    // opens.
                    switch (msg.what) {
                        case 1:
                            try {
                                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                                String url = jsonObject.optString("biz");
                                // Strips every backslash from the returned link, so an escaped
                                // "\/" becomes "/".
                                url = url.replace("\\","");
                                // OpenShare comes from ShareActivity; it is given the title and
                                // description as displayed, which are empty if the article has not
                                // loaded yet.
                                OpenShare(v_title_.getText().toString().trim(), v_description_.getText().toString().trim(), url);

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
