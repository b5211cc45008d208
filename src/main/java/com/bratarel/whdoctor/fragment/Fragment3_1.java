/*
 * Shows a paged list of articles from channel 11 in a ListView wrapped by a SpringView
 * pull-to-refresh container, and opens ArticleDetails for a tapped row. Pulling down resets page
 * to 1 and pulling up advances it, and both then call getArticleList. getArticleList sends page,
 * size 10 and channel_id 11 under the weihw.information.getListMessage service name. The reply's
 * Handler turns each item of the biz array into a map, appends it to articlelist (cleared first on
 * page 1), pushes the list to the adapter and ends the refresh animation. The page field is shared
 * by the listener and the reply handler, and the handler steps it back on failure.
 */
package com.bratarel.whdoctor.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.activity.ArticleDetails;
import com.bratarel.whdoctor.adapter.Fragment3_1listviewadatper;
import com.bratarel.whdoctor.base.BaseFragment;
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

public class Fragment3_1 extends BaseFragment {
    /**
     * The click handler uses the ListView position as an index into this list, so it relies on the
     * adapter showing these rows in the same order.
     */
    private List<Map<String, Object>> articlelist;
    private Fragment3_1listviewadatper adapter;
    private SpringView refresh;
    /**
     * Holds the 1-based page to request. onRefresh sets it to 1, onLoadmore adds 1, and the reply
     * handler takes 1 off on failure but never goes below 1.
     */
    private int page=1;

    @Override
    protected View onCreateFragmentLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment3_1, container, false);
    }

    @Override
    protected void onCreateFrgView() {
        initList();
    }

    private void initList() {
        articlelist=new ArrayList<>();
        adapter=new Fragment3_1listviewadatper(getActivity(),articlelist);
        ListView listview= getViewById(R.id.fragment3_1listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The contentId key is read from the row map and passed on as the content_id
                // extra. It must stay in the key list used when the reply is parsed.
                String contentId=articlelist.get(position).get("contentId").toString().trim();
                startActivity(new Intent(getContext(),ArticleDetails.class).putExtra("content_id",contentId));
            }
        });
        refresh= getViewById(R.id.refresh);
        //设置头部样式
        refresh.setHeader(new AliHeader(getContext(), R.mipmap.logo, true));
        refresh.setFooter(new AliFooter(getContext(), false));
        refresh.setType(SpringView.Type.FOLLOW);
        refresh.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1, so the reply handler clears the old rows
                // before adding the new ones.
                page=1;
                try {
                    getArticleList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onLoadmore() {
                // The page number advances before the request and is moved back when the
                // request fails.
                page+=1;
                try {
                    getArticleList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        NetSendQuest.CallFresh(refresh);
    }
    /**
     * The reply handler reads page again when it runs rather than using the value that was sent,
     * so it works with whatever page holds at that moment.
     */
    private void getArticleList() throws JSONException {
        //参数
        JSONObject biz=new JSONObject();
        biz.put("page",page);
        biz.put("size",10);
        biz.put("channel_id",11);
        //发送数据
        SendRequest.getRequestData("weihw.information.getListMessage", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // A what value of 1 is the success path; any other value takes the rollback
                    // and is passed to NetSendQuest.jsonError.
                    if (msg.what==1){
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("biz")){
                            JSONArray biz=jsonObject.optJSONArray("biz");
                            // The list is cleared only after a page-1 reply containing biz
                            // arrives, so a refresh that fails leaves the old rows on screen.
                            if (page==1){
                                articlelist.clear();
                            }
                            if (biz.length()>0){
                                for (int i=0;i<biz.length();i++){
                                    JSONObject onejson=biz.optJSONObject(i);
                                    Map<String,Object> map=new HashMap<>();
                                    // These keys go to NetSendQuest.jsonChangelist along with the
                                    // map and the item. contentId is among them and is needed by
                                    // the item click handler.
                                    String[] map_array=new String[]{
                                            "author",
                                            "channelId",
                                            "commentsDay",
                                            "contentId",
                                            "description",
                                            "isRecommend",
                                            "origin",
                                            "originUrl",
                                            "releaseDate",
                                            "score",
                                            "shortTitle",
                                            "title",
                                            "titleImg",
                                            "upsDay",
                                            "userId",
                                            "v_comments",
                                            "v_top_level",
                                            "v_type_img",
                                            "v_ups",
                                            "v_views",
                                            "viewsDay",
                                    };
                                    NetSendQuest.jsonChangelist(map, map_array, onejson);
                                    articlelist.add(map);
                                }
                            }
                            adapter.setlist(articlelist);
                            // This call receives the reply's items, the page size 10 and the
                            // current page. Keep the 10 in step with the size sent in the request.
                            NetSendQuest.ifLastlength(getContext(),biz,10,refresh,page);
                        }else {
                            // For example, a load-more from page 2 moved page to 3. If this reply
                            // has no biz, page goes back to 2, so the next pull asks for page 3
                            // again. On page 1 the value stays at 1.
                            if (page > 1) { page--; }
                            NetSendQuest.jsonError(msg, getContext());
                        }
                    }else {
                        if (page > 1) { page--; }
                        NetSendQuest.jsonError(msg, getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This sits after the try block, so the header or footer animation ends even when
                // the reply fails or cannot be parsed.
                refresh.onFinishFreshAndLoad();
            }
        }, getContext(), new HttpSetting(false));
    }
}
