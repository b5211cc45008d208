/*
 * Lists articles from one fixed channel under a fixed title, ten per page, with pull-to-refresh
 * and load-more. A refresh resets page to 1 and a load-more raises it; both call
 * getListCollection, whose handler clears the list on page 1, appends the new rows and passes the
 * list back to the adapter. It then calls NetSendQuest.ifLastlength with the page size and stops
 * the refresh animation. Tapping a row opens ArticleDetails with that row's contentId.
 */
package com.bratarel.whdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.adapter.Fragment3_1listviewadatper;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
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

public class ArticleListActivity extends BaseActivity {

    private ListView lv_article;
    private SpringView refresh;
    private Fragment3_1listviewadatper adapter;
    /**
     * Shared with the adapter; the handler refills this same instance and passes it back through
     * setlist.
     */
    private List<Map<String, Object>> articlelist;
    private TextView tv_title;
    private ImageView iv_back;
    /**
     * 1-based page sent with each request, stepped back after a failed load while above 1.
     */
    private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        initView();

    }

    private void initView() {
        lv_article=getViewById(R.id.lv_article);
        refresh=getViewById(R.id.refresh);
        tv_title=getViewById(R.id.txt_title);
        iv_back=getViewById(R.id.btn_back);
        iv_back.setVisibility(View.VISIBLE);
        articlelist = new ArrayList<Map<String, Object>>();
        adapter = new Fragment3_1listviewadatper(ArticleListActivity.this, articlelist);
        lv_article.setAdapter(adapter);
        lv_article.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sent as the "content_id" extra, the key ArticleDetails reads in onCreate.
                String contentId = articlelist.get(position).get("contentId").toString().trim();
                startActivity(new Intent(getContext(),ArticleDetails.class).putExtra("content_id",contentId));
            }
        });
        //添加下拉刷新头
        refresh.setHeader(new AliHeader(getContext(), R.mipmap.logo, true));
        //添加上拉加载
        refresh.setFooter(new AliFooter(getContext(), false));
        refresh.setType(SpringView.Type.FOLLOW);
        //设置事件监听
        refresh.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes the handler clear the list before adding the reply.
                page = 1;
                try {
                    getListCollection();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadmore() {
                page++;
                try {
                    getListCollection();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Called only after the listener is set, so any refresh it starts reaches onRefresh.
        NetSendQuest.CallFresh(refresh);

        tv_title.setText("论文集");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //获取论文集列表
    private void getListCollection() throws JSONException {
        String sid = "weihw.information.getListMessage";
        JSONObject body = new JSONObject();
        body.put("page", page);
        // Must match the 10 passed to ifLastlength below, or that page-size check compares against
        // the wrong count.
        body.put("size", 10);//每页10条
        body.put("channel_id", 44);

        SendRequest.getRequestData(sid, body, new Handler() {
            public void handleMessage(Message msg) {
                try {

                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(result);

                        // A reply without "biz" is treated like a failed request: the page is
                        // stepped back and the error helper runs.
                        if (jsonObject.has("biz")) {
                            JSONArray biz = jsonObject.optJSONArray("biz");
                            // Worked example: refresh then one load-more gives page 1 (clear, up
                            // to 10 rows) then page 2 (append, up to 20 rows).
                            if (page == 1) {
                                articlelist.clear();
                            }

                            // The adapter gets the list even for an empty page, and ifLastlength
                            // still runs.
                            if (biz.length() > 0) {
                                for (int i = 0; i < biz.length(); i++) {
                                    JSONObject onejson = biz.optJSONObject(i);
                                    Map<String, Object> map = new HashMap<String, Object>();

                                    String[] strzu = {"author", "channelId", "commentsDay", "contentId", "description", "isRecommend", "origin", "originUrl", "releaseDate", "score", "shortTitle", "title", "titleImg", "upsDay", "userId","v_comments", "v_top_level", "v_type_img", "v_ups", "v_views","viewsDay"};

                                    NetSendQuest.jsonChangelist(map, strzu, onejson);

                                    articlelist.add(map);
                                }
                                // 刷新列表
                            }
                            adapter.setlist(articlelist);
                            // Receives the array, the page size and the current page after the
                            // list is updated; it also runs on an empty page.
                            NetSendQuest.ifLastlength(getContext(), biz, 10, refresh, page);
                        } else {
                            //错误提示
                            if (page > 1) { page--; }
                            NetSendQuest.jsonError(msg, getContext());
                        }
                    } else {
                        //错误提示
                        if (page > 1) { page--; }
                        NetSendQuest.jsonError(msg, getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Outside the try, so the animation stops whether the load succeeded, failed or
                // could not be parsed.
                refresh.onFinishFreshAndLoad();
            }
        }, getContext(), new HttpSetting(false));
    }

}
