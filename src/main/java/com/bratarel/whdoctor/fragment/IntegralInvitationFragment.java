/*
 * Shows the user's invitation totals and a paged list of invite records in a pull-to-refresh
 * SpringView. onCreateFrgView finds the two total TextViews first and then sets up the list and
 * its refresh callbacks, which all go through getInvitationList. One reply carries both the totals
 * and one page of records, so every successful page, load-more included, rewrites the totals. The
 * page field is shared between the callbacks and the handler and must be set before each request
 * is sent.
 */
package com.bratarel.whdoctor.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.adapter.InvitationAdapter;
import com.bratarel.whdoctor.base.BaseFragment;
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

//积分邀请记录（碎片）
public class IntegralInvitationFragment extends BaseFragment {
    /**
     * Shows invite_total from every successful reply.
     */
    private TextView invitation_personnum;
    /**
     * Shows integral_total from every successful reply.
     */
    private TextView invitation_integraltotal;
    /**
     * Assigned once; the adapter is built with this instance and setlist gets the same one, so
     * pages are added to it in place.
     */
    private List<Map<String, Object>> invitationlist;
    private InvitationAdapter adapter;
    private SpringView refresh;
    /**
     * Sent as currentpage from 1 upward; refresh sets it to 1, load-more raises it, and a failed
     * reply lowers it again but not below 1.
     */
    private int page = 1;

    @Override
    protected View onCreateFragmentLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_fragment_invitation,container,false);
    }

    @Override
    protected void onCreateFrgView() {
        initView();
        // initView runs first so that the total views are set before any reply reaches the
        // handler.
        initListview();
    }
//初始化控件
    private void initView(){
        invitation_personnum = getViewById(R.id.invitation_personnum);
        invitation_integraltotal = getViewById(R.id.invitation_integraltotal);
    }
//初始化listview
    private void initListview(){
        invitationlist = new ArrayList<>();
        ListView invitation_listview= getViewById(R.id.invitation_listview);
        adapter = new InvitationAdapter(getContext(),invitationlist);
        invitation_listview.setAdapter(adapter);

        refresh = getViewById(R.id.refresh);
        refresh.setHeader(new AliHeader(getContext(), R.mipmap.logo, true));//参数2为logo图片资源的id
        refresh.setFooter(new AliFooter(getContext(), false));
        refresh.setType(SpringView.Type.FOLLOW);
        refresh.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes the handler clear the old rows before adding the new ones.
                page = 1;
                try {
                    getInvitationList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadmore() {
                // Incremented before sending; the handler reads page when the reply arrives, so it
                // sees this new value, and steps it back when the request fails.
                page ++;
                try {
                    getInvitationList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //自动刷新
        NetSendQuest.CallFresh(refresh);
    }
    //获取列表数据
    private void getInvitationList()throws JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", SPUtil.getString(Constants.SP_USEREID));
        jsonObject.put("currentpage",page);
        // Ten rows per page, so currentpage 2 asks for the second group of ten.
        jsonObject.put("pagesize",10);
        // The Handler is created on the calling thread and handles the reply on that thread's
        // looper, which the view updates in it rely on.
        SendRequest.getRequestData("weihw.personal.inviteRecord", jsonObject, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(result);
                        // biz is an object here, not an array: it holds the two totals plus the
                        // invite_record array.
                        JSONObject biz = jsonObject.optJSONObject("biz");
                        // optString gives an empty string when a key is absent, so a missing total
                        // shows as blank text.
                        String invite_total = biz.optString("invite_total");
                        String integral_total = biz.optString("integral_total");
                        invitation_personnum.setText(invite_total);
                        invitation_integraltotal.setText(integral_total);
                        JSONArray invite_record = biz.optJSONArray("invite_record");
                        if(page == 1){
                            invitationlist.clear();
                        }
                        // The adapter is handed the list every time, so an empty page 1 empties it.
                        if(invite_record.length()>0){
                            for(int i=0;i<invite_record.length();i++){
                                JSONObject onejson = invite_record.optJSONObject(i);
                                Map<String, Object> map = new HashMap<String, Object>();
                                // Only these three keys are passed on for each record; the adapter
                                // reads the rows built from them.
                                String[] keys = {"POINTS","creaTime","nickName"};
                                NetSendQuest.jsonChangelist(map,keys, onejson);
                                invitationlist.add(map);
                            }
                        }
                        adapter.setlist(invitationlist);
                        //判断是否最后一条数据，展示出相应的样式
                        NetSendQuest.ifLastlength(getContext(),invite_record,10,refresh,page);
                    } else {
                        // For example, a failed page 2 sets page back to 1, so the next load-more
                        // asks for 2 again.
                        if (page > 1) { page--; }
                        NetSendQuest.jsonError(msg, getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after success, after an error reply, and after a JSONException, since
                // it sits outside the try.
                refresh.onFinishFreshAndLoad();
            }
        }, getContext(),new HttpSetting(false));
    }

}
