/*
 * Searches content of a type defined by the server and lists the results in pages of 10. onStart
 * loads the types into listtype through getSearchType, which also preselects a type; the spinner's
 * popup lets the user pick another, which sets SEARCH_TYPE, resets currentpage and empties the
 * results. The search button starts a SpringView refresh, whose callbacks check the type and text
 * with isTrue and then call getSearch. getSearch's Handler drops replies for a type that is no
 * longer selected and otherwise replaces or extends listsearch. Tapping a row opens a video or
 * article details screen, depending on SEARCH_TYPE.
 */
package com.bratarel.whdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.adapter.SearchAdapter;
import com.bratarel.whdoctor.adapter.SearchTypeAdapter;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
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

/**
 * 搜索界面
 */

public class SearchActivity extends BaseActivity {

    private SearchAdapter searchAdapter;
    private EditText search_edit;
    private TextView spinner;
    /**
     * Shared with searchAdapter; cleared on page 1 or on a type change, and appended to on later
     * pages.
     */
    private List<Map<String, Object>> listsearch; //搜索信息集合
    /**
     * Maps holding searchName and searchTag; created empty in initView and filled by
     * getSearchType. Its size decides whether a search can start and sets the popup height.
     */
    private List<Map<String, Object>> listtype;
    private SpringView refresh;
    /**
     * Built by popWindow on first use and reused; changPopState shows or hides it.
     */
    private PopupWindow pWindow = null;
    /**
     * Tag of the selected type; empty until types load or the user picks one, and isTrue rejects a
     * search while it is empty.
     */
    private String SEARCH_TYPE = "";//搜索类型

    /**
     * 1-based page sent to the server; onRefresh and a type change reset it to 1, onLoadmore
     * increments it, and a failed reply moves it back.
     */
    private int currentpage=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_search);
        initTitle();
        // initView runs here, before onStart, so listtype is non-null and empty when onStart first
        // checks it.
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //首次获取信息集合长度判断并且集合长度为0
        if (listtype != null && listtype.size() <= 0) {
            // Fetching in onStart, not onCreate, means the request is sent again each time the
            // screen comes to the front while no types have arrived.
            try {
                getSearchType();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initTitle(){
        TextView btn_back= getViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });

        TextView btn_other= getViewById(R.id.btn_other);
        btn_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With types loaded, a search starts as a refresh, so it goes through onRefresh's
                // check and page reset; without them the user gets a toast and the types are
                // requested again.
                if (listtype != null && listtype.size() > 0) {
                    NetSendQuest.CallFresh(refresh);
                }else{
                    ToastUtil.showShort(getContext(), "没有搜索类型");
                    try {
                        getSearchType();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        spinner = getViewById(R.id.search_select);
        spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changPopState(spinner);
            }
        });
    }

    private void initView(){
        search_edit= getViewById(R.id.search_edit);


        listsearch=new ArrayList<>();
        listtype=new ArrayList<>();
        ListView search_listview= getViewById(R.id.search_listview);
        searchAdapter=new SearchAdapter(getContext(),listsearch);
        search_listview.setAdapter(searchAdapter);
        search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the video and newsPress types open a details screen, with the id under
                // different extra names (CID and content_id); a tap on a row of any other type
                // does nothing.
                if(SEARCH_TYPE.equals("video")){
                    String CID = listsearch.get(position).get("CID").toString().trim();
                    startActivity(new Intent(getContext(), VideoDetailsActivity.class).putExtra("CID", CID));
                }
                else if(SEARCH_TYPE.equals("newsPress")){
                    String contentId = listsearch.get(position).get("contentId").toString().trim();
                    startActivity(new Intent(getContext(), ArticleDetails.class).putExtra("content_id", contentId));
                }

            }
        });

        refresh = getViewById(R.id.refresh);
        refresh.setHeader(new AliHeader(this,true));
        refresh.setFooter(new AliFooter(this,false));
        refresh.setType(SpringView.Type.FOLLOW);
        refresh.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes getSearch's handler clear the list before adding results.
                currentpage = 1;
                String SEARCH_TEXT = search_edit.getText().toString().trim();
                if(isTrue(SEARCH_TYPE,SEARCH_TEXT)){
                    try {
                        getSearch(SEARCH_TYPE, SEARCH_TEXT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // No request runs on this path, so the animation must be stopped here or it
                    // would keep spinning.
                    refresh.onFinishFreshAndLoad();
                }
            }

            @Override
            public void onLoadmore() {
                // Incremented before the request so the handler sees the page being fetched.
                currentpage++;
                String SEARCH_TEXT = search_edit.getText().toString().trim();
                if(isTrue(SEARCH_TYPE,SEARCH_TEXT)){
                    try {
                        getSearch(SEARCH_TYPE, SEARCH_TEXT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    refresh.onFinishFreshAndLoad();
                }

            }
        });


    }
    /**
     * 切换弹出框显示状态
     */
    private void changPopState(View v) {
        // Opens the popup when it was never built or is hidden, and dismisses it when it is
        // showing.
        if(pWindow==null){
            popWindow(v);
        }else if(!pWindow.isShowing()){
            popWindow(v);
        }else{
            if(pWindow!=null){
                pWindow.dismiss();
            }
        }
    }

    /**
     * 弹窗显示
     * @param par
     */
    private void popWindow(final View par){
        // The popup is built again only when the number of types changed since it was built, as
        // when it was first opened before the types arrived.
        if (pWindow==null||pWindow.getHeight()!=listtype.size()*70) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_popwindow_search, null);
            ListView list = v.findViewById(R.id.pop_list);
            SearchTypeAdapter adapter = new SearchTypeAdapter(getContext(), listtype);
            list.setAdapter(adapter);
            list.setDivider(null);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing a type resets the page and empties the results so rows of the old
                    // type never mix with the new one; the changPopState call then dismisses the
                    // popup because it is showing.
                    spinner.setText(StringUtils.returnStr(listtype.get(position).get("searchName")));
                    SEARCH_TYPE = StringUtils.returnStr(listtype.get(position).get("searchTag"));
                    currentpage=1;
                    listsearch.clear();
                    searchAdapter.notifyDataSetChanged();
                    changPopState(par);
                }
            });

            // The height is 70 pixels per type: 3 types give a popup 210 pixels tall.
            int height = listtype.size()*70;
            // The popup is as wide as the anchor at the moment it is built.
            pWindow = new PopupWindow(v, par.getWidth(),height);

            // Focusable together with outside-touchable lets a tap outside the popup dismiss it.
            pWindow.setFocusable(true);
            pWindow.setOutsideTouchable(true);
            pWindow.update();
        }
        pWindow.showAsDropDown(par);
    }

    private boolean isTrue(String search_type, String search_text) {
        boolean flag = false;
        // The type is checked first, so when both are empty only the type message appears.
        if (!StringUtils.isNotNull(search_type)) {
            ToastUtil.showShort(getContext(), "搜索类型不能为空");
        } else if (!StringUtils.isNotNull(search_text)) {
            ToastUtil.showShort(getContext(), "搜索内容不能为空");
        } else {
            flag = true;
        }
        return flag;
    }

    private void getSearchType() throws JSONException {
        JSONObject biz=new JSONObject();
        // The request carries an empty biz object.
        SendRequest.getRequestData("weihw.mySearch.searchType", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if(msg.what==1){
                        String result = msg.obj.toString().trim();
                        JSONObject jobj=new JSONObject(result);
                        JSONArray biz = jobj.optJSONArray("biz");
                        // An empty array leaves listtype as it was, so types loaded earlier are
                        // kept.
                        if(biz.length()>0){
                            listtype.clear();
                            for (int i = 0; i < biz.length(); i++) {
                                JSONObject onejson = biz.optJSONObject(i);
                                Map<String, Object> map = new HashMap<String, Object>();
                                String[] keys = {"searchName", "searchTag"};
                                NetSendQuest.jsonChangelist(map, keys, onejson);
                                listtype.add(map);
                                // This runs for every item, so the last type in the array ends up
                                // selected: with three types the spinner shows the third one's
                                // searchName and SEARCH_TYPE holds its searchTag.
                                spinner.setText(StringUtils.returnStr(map.get("searchName")));
                                SEARCH_TYPE = StringUtils.returnStr(map.get("searchTag"));
                            }
                        }
                    }else{
                        // If no types had arrived yet, listtype stays empty, so the next onStart
                        // or search tap asks again.
                        NetSendQuest.jsonError(msg,getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },getContext(),new HttpSetting(false));
    }

    /**
     * 搜索
     * @param searchType
     * @param SEARCH_TEXT
     * @throws JSONException
     */
    private void getSearch(String searchType,String SEARCH_TEXT) throws JSONException {
        JSONObject biz=new JSONObject();
        // searchType is captured by the handler below and compared with SEARCH_TYPE when the reply
        // arrives.
        biz.put("SEARCH_TYPE",searchType);
        biz.put("SEARCH_TEXT",SEARCH_TEXT);
        // channelId and VIDEO_TYPE are always sent empty.
        biz.put("channelId","");
        biz.put("VIDEO_TYPE","");
        biz.put("pagesize",10);
        biz.put("currentpage",currentpage);
        SendRequest.getRequestData("weihw.mySearch.search", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!searchType.equals(SEARCH_TYPE)) {//类型已换，丢弃旧类型的结果
                    refresh.onFinishFreshAndLoad();
                    return;
                }
                try {
                    if(msg.what==1){
                        String result = msg.obj.toString().trim();
                        JSONObject jobj=new JSONObject(result);
                        JSONArray biz = jobj.optJSONArray("biz");
                        // Page 1 starts the list again; a later empty page leaves it as it is.
                        if(currentpage==1){
                            listsearch.clear();
                        }
                        if(biz.length()>0){
                        for (int i = 0; i < biz.length(); i++) {
                            JSONObject onejson = biz.optJSONObject(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            String[] keys;
                            // Because of the type check at the top of the handler, SEARCH_TYPE
                            // equals searchType here. Video rows keep 14 upper-case fields, and
                            // both other branches keep the same 21 article fields.
                            if (SEARCH_TYPE.equals("video")) {
                                keys = new String[]{"CID", "CREA_UID", "PLAY_COUNT", "PLAY_DURA", "PRAISE_VAL",
                                        "UPLOAD_DATE", "VIDEO_CONT", "VIDEO_DESC", "VIDEO_IMG", "VIDEO_NAME", "VIDEO_SCORE", "VIDEO_SIZE", "VIDEO_TAG", "VIDEO_URL"};
                            }
                            else if(SEARCH_TYPE.equals("newsPress")){
                                keys = new String[]{"author", "channelId", "commentsDay", "contentId", "description", "isRecommend", "origin",
                                        "originUrl", "releaseDate","score","shortTitle","title","titleImg","upsDay","userId"
                                        ,"v_comments","v_top_level","v_type_img","v_ups","v_views","viewsDay"};
                            } else {
                                keys = new String[]{"author", "channelId", "commentsDay", "contentId", "description", "isRecommend", "origin",
                                        "originUrl", "releaseDate","score","shortTitle","title","titleImg","upsDay","userId"
                                        ,"v_comments","v_top_level","v_type_img","v_ups","v_views","viewsDay"};
                            }
                            NetSendQuest.jsonChangelist(map, keys, onejson);
                            listsearch.add(map);
                        }
                    }
                        searchAdapter.setList(listsearch, SEARCH_TYPE);
                        // The 10 here matches the pagesize sent in the request.
                        NetSendQuest.ifLastlength(getContext(),biz,10,refresh,currentpage);
                    }else{
                        // Undoing a failed load-more keeps the next one on the same page;
                        // currentpage never drops below 1.
                        if (currentpage > 1) { currentpage--; }
                        NetSendQuest.jsonError(msg,getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both branches and after a caught JSONException; the early return for
                // a changed type stops the refresh itself before leaving.
                refresh.onFinishFreshAndLoad();
            }
        },getContext(),new HttpSetting(true));
    }
}
