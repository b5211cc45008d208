/*
 * Shows a paged list of cases in a ListView inside a SpringView pull-to-refresh container, and
 * opens NursingCaseDetails for a tapped row. The page field drives paging: a pull down sets it to
 * 1, and a pull up adds 1. getListCollection then sends page and size 10 under the weihw.NC.getNC
 * service name. When the reply arrives, the Handler copies each item of the biz array into a map
 * and adds it to caseList, which is emptied first for page 1. It then hands the list to the
 * adapter and ends the refresh animation; on failure it steps page back.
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
import com.bratarel.whdoctor.activity.NursingCaseDetails;
import com.bratarel.whdoctor.adapter.Fragment3_2listviewadatper;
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

/*
* 护理病例
* */
public class Fragment3_2 extends BaseFragment {
    /**
     * Row positions from the ListView index straight into this list, so its order must match what
     * the adapter shows.
     */
    private List<Map<String, Object>> caseList;
    private Fragment3_2listviewadatper adapter;
    private SpringView refresh;
    /**
     * Holds the 1-based page sent with the next request. It is shared by the refresh listener and
     * the reply handler and is never lowered below 1.
     */
    private int page = 1;

    @Override
    protected View onCreateFragmentLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment3_2, container, false);
    }

    @Override
    protected void onCreateFrgView() {
        initList();
    }

    private void initList() {
        caseList = new ArrayList<>();
        adapter = new Fragment3_2listviewadatper(getActivity(), caseList);
        ListView listview = getViewById(R.id.fragment3_2listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // CID is read from the row map and sent as an extra together with the sid service
                // name. CID is one of the keys in map_array below, and the two must stay in step.
                String CID = caseList.get(position).get("CID").toString().trim();
                startActivity(new Intent(getContext(), NursingCaseDetails.class).putExtra("CID", CID).putExtra("sid","weihw.NC.getD"));
            }
        });
        refresh = getViewById(R.id.refresh);
        //设置头部样式
        refresh.setHeader(new AliHeader(getContext(), R.mipmap.logo, true));
        refresh.setFooter(new AliFooter(getContext(), false));
        refresh.setType(SpringView.Type.FOLLOW);
        refresh.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the reply handler empty caseList before filling it
                // again.
                page = 1;
                try {
                    getListCollection();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadmore() {
                // Advanced before sending; the reply's handler moves it back if the request fails.
                page += 1;
                try {
                    getListCollection();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        NetSendQuest.CallFresh(refresh);
    }

    /**
     * Only page and size are sent; the reply is handled later, and the handler reads the page
     * field as it stands then.
     */
    private void getListCollection() throws JSONException {
        //参数
        JSONObject biz = new JSONObject();
        biz.put("page", page);
        biz.put("size", 10);
        //发送数据
        SendRequest.getRequestData("weihw.NC.getNC", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("biz")) {
                            JSONArray biz = jsonObject.optJSONArray("biz");
                            // The list is emptied only when a page-1 reply with biz arrives, so a
                            // failed refresh keeps the current rows.
                            if (page == 1) {
                                caseList.clear();
                            }
                            if (biz.length() > 0) {
                                for (int i = 0; i < biz.length(); i++) {
                                    JSONObject onejson = biz.optJSONObject(i);
                                    Map<String, Object> map = new HashMap<>();
                                    // NetSendQuest.jsonChangelist is given this key list together
                                    // with the map and the item; CID here is what the click
                                    // handler reads.
                                    String[] map_array = new String[]{
                                            "CASE_BODY",
                                            "CASE_DESC",
                                            "CASE_PRAISE_VAL",
                                            "CASE_PROCES",
                                            "CASE_RES_DESC",
                                            "CASE_TITLE",
                                            "CASE_TYPE",
                                            "CASE_VIEW_VAL",
                                            "CID",
                                            "CREA_IP",
                                            "CREA_TIME",
                                            "IS_UPLOAD",
                                            "MODULE_CODE",
                                            "UPLOAD_TIME",
                                            "UPLOAD_UID",
                                            "USER_ID",
                                    };
                                    NetSendQuest.jsonChangelist(map, map_array, onejson);
                                    caseList.add(map);
                                }
                            }
                            adapter.setlist(caseList);
                            // The 10 passed here matches the size in the request, so change both
                            // together.
                            NetSendQuest.ifLastlength(getContext(), biz, 10, refresh, page);
                        } else {
                            // Example: a pull up from page 1 moved page to 2. If this reply has no
                            // biz, page returns to 1, so the same page is asked for again on the
                            // next pull.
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
                // Reached whether the reply succeeded, failed or threw while being parsed, so the
                // spinner always stops.
                refresh.onFinishFreshAndLoad();
            }
        }, getContext(), new HttpSetting(false));
    }
}
