/*
 * Lists consultation questions 10 per page inside a SpringView, with pull-to-refresh and
 * load-more. Pulling down sets page to 1, and loading more increments it; both then call
 * getListPicture. getListPicture posts the page to "weihw.onlineConsultant.questionList" and
 * either replaces wtlist (page 1) or appends to it. A failed reply moves page back one step, and
 * refresh.onFinishFreshAndLoad stops the spinner after each reply. Tapping a row opens
 * MyPictureTextConsultation1 with that row's queId.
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
import com.bratarel.whdoctor.adapter.MyPictureTextconSultation1ListViewAdatper;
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

/**
 * 咨询广场
 */
public class MyPictureTextConsultation extends BaseActivity {

    /**
     * One map per question, shared with the adapter and filled in place by getListPicture.
     */
    private  List<Map<String, Object>> wtlist;
    private  MyPictureTextconSultation1ListViewAdatper adapter;
    /**
     * 1-based page number; raised before a load-more request and lowered again if that request
     * fails.
     */
    private int page = 1;

    private ListView listView;  //获取ListView
    private SpringView refresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mypicturetextconsultation1);

        initTitle();//标题栏
        initView();//初始化控件
    }

    /**
     * 标题栏
     */
    private void initTitle(){
        //返回键
        ImageView btn_back = getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPictureTextConsultation.this.finish();
            }
        });
        ((TextView) getViewById(R.id.txt_title)).setText("咨询广场");//设置Title

    }
    /**
     * 初始化控件
     */
    private void initView() {
        wtlist = new ArrayList<Map<String, Object>>();
        listView = getViewById(R.id.wdtwzx_lv);
        adapter = new MyPictureTextconSultation1ListViewAdatper(getContext(),wtlist);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // queId is one of the fields jsonChangelist copied into the row's map.
                String queId = wtlist.get(position).get("queId").toString().trim();//queId 问题编号

                // The question screen receives the id as the "queId" extra.
                startActivity(new Intent(MyPictureTextConsultation.this, MyPictureTextConsultation1.class).putExtra("queId",queId));
            }
        });

        refresh = getViewById(R.id.refresh);
        refresh.setHeader(new AliHeader(this, R.mipmap.logo, true));
        refresh.setFooter(new AliFooter(this, false));
        refresh.setType(SpringView.Type.FOLLOW);
        // Both callbacks only change page and reuse getListPicture; the reply handler decides
        // between replacing and appending by page.
        refresh.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the reply clear wtlist, so a refresh replaces the list
                // instead of adding to it.
                page = 1;
                try {
                    getListPicture();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadmore() {
                // E.g. from page 2 this asks for page 3; if that fails the handler puts page back
                // to 2, so the next load-more asks for 3 again.
                page = page + 1;
                try {
                    getListPicture();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Called after setListener, so any refresh it starts reaches the listener above.
        NetSendQuest.CallFresh(refresh);
    }
    /**
     * 图文咨询问题列表
     */
    private void getListPicture() throws JSONException {

        JSONObject biz = new JSONObject();
        // The pagesize of 10 is also passed to ifLastlength below, with the returned array and the
        // page number.
        biz.put("currentpage", page);//当前页
        biz.put("pagesize", 10);//每页条数

        SendRequest.getRequestData("weihw.onlineConsultant.questionList", biz, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        try {
                            if (msg.what == 1) {
                                String result = msg.obj.toString().trim();
                                JSONObject jsonObject = new JSONObject(result);

                                // Here "biz" is a JSON array of questions, not an object.
                                if (jsonObject.has("biz")) {
                                    JSONArray biz = jsonObject.optJSONArray("biz");//数组
                                    // Only page 1 clears; later pages are appended after the rows
                                    // already shown.
                                    if (page == 1) {//页数
                                        wtlist.clear();
                                    }
                                    if (biz.length() > 0) {//有网络数据
                                        for (int i = 0; i < biz.length(); i++) {
                                            JSONObject onejson = biz.optJSONObject(i);
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            // jsonChangelist copies these sixteen fields from each
                                            // question's JSON into its map.
                                            String[] strzu = new String[]{"age", "creaIp", "creaTime", "creaUser","headPicUrl",
                                                    "level", "orderNum", "position","queBuckup","queId","queState","queTitle",
                                                    "queType","userId","userName","userSex"};
                                            NetSendQuest.jsonChangelist(map, strzu, onejson);

                                            wtlist.add(map);//取出数据在循环
                                        }
                                    }
                                    // Called even when the array is empty, so a refresh that
                                    // returns nothing shows an empty list.
                                    adapter.setlist(wtlist);
                                    NetSendQuest.ifLastlength(getContext(), biz, 10, refresh, page);
                                } else {
                                    // Undoes the load-more increment, e.g. page 3 fails and goes
                                    // back to 2; page 1 stays 1.
                                    if (page > 1) { page--; }
                                    NetSendQuest.jsonError(msg, getContext());
                                }
                            } else {
                                // Same rollback when the request itself did not succeed (what
                                // other than 1).
                                if (page > 1) { page--; }
                                NetSendQuest.jsonError(msg, getContext());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try/catch so the spinner stops on success, on error,
                        // and on a JSON parse failure; after a parse failure page is not rolled
                        // back.
                        refresh.onFinishFreshAndLoad();
                    }
                }, getContext(),new HttpSetting(false));
    }
}
