/*
 * Shows a paged ranking list, either points or popularity as chosen by the "RankingList" intent
 * extra, and lets the user share their own rank. initView connects the SpringView pull-refresh and
 * load-more callbacks to getRankingList. getRankingList sends the page number with a page size of
 * 10, and its Handler rebuilds or extends the shared rankinglist and updates the rank line above
 * it. page is the shared cursor: the callbacks move it before the request, and the error path
 * moves it back. integralShare fetches a share link and passes it, with the rank line's text, to
 * OpenShare.
 */
package com.bratarel.whdoctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.adapter.RankingListAdapter;
import com.bratarel.whdoctor.base.ShareActivity;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.SPUtil;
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

/**
 * 积分榜、人气榜
 * RankingList 积分榜0   人气榜1
 */
public class RankingListActivity extends ShareActivity {

    /**
     * Read once in onCreate; 0 selects the points list and 1 the popularity list, and initTitle,
     * initView and getRankingList each branch on it.
     */
    private int rankingType=0;
    private SpringView refresh;
    private RankingListAdapter adapter;
    /**
     * The one list instance given to the adapter; the response handler clears it on page 1 and
     * appends to it on later pages, so rows stay in server order across pages.
     */
    private List<Map<String,Object>> rankinglist;
    private TextView rankinglist_top;

    /**
     * 1-based page sent as currentpage; onRefresh resets it to 1, onLoadmore increments it before
     * the request, and a failed response moves it back.
     */
    private int page=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_rankinglist);
        // Read before initTitle and initView because both branch on it; a missing extra falls back
        // to 0, the points list.
        rankingType=getIntent().getIntExtra("RankingList",0);
        initTitle();
        initView();
    }

    private void initTitle() {
        ImageView btn_back= getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RankingListActivity.this.finish();
            }
        });

        TextView txt_title= getViewById(R.id.txt_title);
        // For a value other than 0 or 1 the title keeps whatever the layout gives it.
        if(rankingType==0){
            txt_title.setText("积分榜");
        }else if(rankingType==1){
            txt_title.setText("人气榜");
        }

        ImageButton rankinglist_button = getViewById(R.id.rankinglist_button);
        rankinglist_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                integralShare();
            }
        });
    }

    private void initView(){
        ListView rankinglist_listview= getViewById(R.id.rankinglist_listview);
        rankinglist=new ArrayList<>();

        rankinglist_top= getViewById(R.id.rankinglist_top);
        // Style follows rankingType only for 0 and 1. Any other value keeps style 0.
        int style =  0;
        if(rankingType==0){
            style=0;
        }else if(rankingType==1){
            style=1;
        }
        adapter=new RankingListAdapter(getContext(),rankinglist,style);
        rankinglist_listview.setAdapter(adapter);

        refresh = getViewById(R.id.refresh);
        refresh.setHeader(new AliHeader(this,R.mipmap.logo,true));
        refresh.setFooter(new AliFooter(this,false));
        refresh.setType(SpringView.Type.FOLLOW);
        refresh.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Going back to 1 makes the response handler clear the list before adding rows.
                page=1;
                try {
                    getRankingList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadmore() {
                // Incremented before the request so the handler sees the page it asked for; a
                // failed response decrements it again.
                page++;
                try {
                    getRankingList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // This runs after setListener, so any refresh it starts goes to getRankingList.
        NetSendQuest.CallFresh(refresh);
    }

    /**
     * 积分榜请求网络
     * @throws JSONException
     */
    private void getRankingList() throws JSONException {
        // Only 0 and 1 change the service id. Any other rankingType value keeps this default id.
        String sid="weihw.personal.todaysTask";
        if(rankingType==0){
            sid="weihw.personal.integralRankList";
        }else if(rankingType==1){
            sid="weihw.personal.popularRankList";
        }
        // Example: a refresh followed by three load-mores sends currentpage 4 with pagesize 10.
        JSONObject biz=new JSONObject();
        biz.put("user_id", SPUtil.getString(Constants.SP_USEREID));
        biz.put("currentpage",page);
        biz.put("pagesize",10);
        SendRequest.getRequestData(sid, biz, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    if(msg.what==1){
                        String result=msg.obj.toString().trim();
                        JSONObject jobj=new JSONObject(result);
                        JSONObject biz = jobj.getJSONObject("biz");
                        // optString turns a missing rank_num into an empty string, so the rank
                        // line then shows no number.
                        String rank_num = biz.optString("rank_num");
                        JSONArray rank_list = biz.optJSONArray("rank_list");
                        if (rank_list == null) {//没有榜单时按空榜显示
                            rank_list = new JSONArray();
                        }
                        // Only page 1 clears, so load-more pages add to the rows already shown.
                        if(page==1){
                            rankinglist.clear();
                        }
                        for(int i=0;i<rank_list.length();i++){
                            JSONObject onejson = rank_list.optJSONObject(i);
                            Map<String, Object> map=new HashMap<>();
                            // Each row map holds these six fields, copied from the item by
                            // NetSendQuest.jsonChangelist.
                            String[] keys={  "img_url","integral_val","level","pet_name","praise_val","rank_num"};
                            NetSendQuest.jsonChangelist(map, keys, onejson);
                            rankinglist.add(map);
                        }
                        adapter.setList(rankinglist);

                        if(rankingType==0){
                            rankinglist_top.setText("您位列积分榜："+rank_num+"位");
                        }else if(rankingType==1){
                            rankinglist_top.setText("您位列人气榜："+rank_num+"位");
                        }
                        // The 10 here matches the pagesize sent in the request.
                        NetSendQuest.ifLastlength(getContext(),rank_list,10,refresh,page);
                    }else{
                        // Undoing a failed load-more keeps the next load-more on the same page;
                        // page is never lowered below 1.
                        if (page > 1) { page--; }
                        NetSendQuest.jsonError(msg,getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both branches and after a caught JSONException, so the refresh header
                // and footer are always stopped.
                refresh.onFinishFreshAndLoad();
            }
        },getContext(),new HttpSetting(false));
    }

    private void integralShare(){
        try {
            String sid="weihw.share.share";
            JSONObject biz=new JSONObject();
            biz.put("CID",SPUtil.getString(Constants.SP_USEREID));
            biz.put("TYPE","integration");   //分享链接类型
            SendRequest.getRequestData(sid, biz, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // A what of 0 is ignored.
                        case 0:
                            break;
                        case 1:

                            try {
                                JSONObject jobj = new JSONObject(msg.obj.toString());
                                String url = jobj.optString("biz");
                                url =url.replace("\\","");
                                // The share title is the rank line minus its first character, so
                                // "您位列积分榜：5位" becomes "位列积分榜：5位"; if the line is still empty,
                                // substring(1, 0) throws and the catch below swallows it, so no
                                // share opens.
                                OpenShare(rankinglist_top.getText().toString().substring(1,rankinglist_top.getText().length()),getResources().getString(R.string.app_name),url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            },this,new HttpSetting(true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
