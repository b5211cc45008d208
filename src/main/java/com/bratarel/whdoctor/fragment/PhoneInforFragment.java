/*
 * Shows a paged list of telephone consultations for the logged-in doctor, filtered by the "state"
 * string in the fragment's arguments. A pull-down sets page to 1 and a pull-up adds one; both then
 * call getCallList. It posts the state, page, a page size of 10 and the stored user id to the
 * consultation list endpoint. Each reply item becomes a map of the listed fields in phonelist,
 * which is cleared only for page 1, so pages accumulate. A tap opens BookingDetails with the row's
 * cid and the same state.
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
import com.bratarel.whdoctor.activity.BookingDetails;
import com.bratarel.whdoctor.adapter.PhoneInforAdapter;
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

public class PhoneInforFragment extends BaseFragment {
    private List<Map<String,Object>> phonelist;
    private PhoneInforAdapter adapter;
    private SpringView refresh;
    /**
     * 1-based page number. It is reset on refresh, advanced before each load-more and stepped back
     * when a load fails.
     */
    private int page=1;
    @Override
    protected View onCreateFragmentLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_fragment_phoneinfor,container,false);
    }

    @Override
    protected void onCreateFrgView() {
        initListView();
    }

    private void initListView(){
        phonelist=new ArrayList<>();
        ListView phoneinfor_listview = getViewById(R.id.phoneinfor_listview);

        // The arguments must carry a "state" entry before the view is built. It is read here, on
        // each tap and in each request. A fragment created without arguments fails here with a
        // NullPointerException.
        adapter=new PhoneInforAdapter(getContext(),phonelist,getArguments().getString("state"));
        phoneinfor_listview.setAdapter(adapter);

        phoneinfor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取返回数据的id
                String cid=phonelist.get(position).get("cid").toString().trim();
                String state=getArguments().getString("state");
                startActivity(new Intent(getActivity(),BookingDetails.class).putExtra("cid",cid).putExtra("state",state));
            }
        });

        refresh = getViewById(R.id.refresh);
        refresh.setHeader(new AliHeader(getContext(), R.mipmap.logo, true));
        refresh.setFooter(new AliFooter(getContext(), false));
        refresh.setType(SpringView.Type.FOLLOW);
        refresh.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                page=1;
                try {
                    getCallList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onLoadmore() {
                page=page+1;
                try {
                    getCallList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // This call comes after the listener is set, so any refresh it starts reaches onRefresh.
        NetSendQuest.CallFresh(refresh);
    }

    private void getCallList() throws JSONException {
        JSONObject biz=new JSONObject();
        biz.put("state",getArguments().getString("state"));
        biz.put("currentpage",page);
        biz.put("pagesize",10);
        biz.put("doctor_id", SPUtil.getString(Constants.SP_USEREID));
        // The Handler is created on the calling thread, so handleMessage runs on that thread's
        // looper. Every branch below ends at onFinishFreshAndLoad, including a caught
        // JSONException.
        SendRequest.getRequestData("weihw.onlineConsultant.telCounseling.listByDoctorId", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Only what == 1 with a biz key counts as success. Otherwise page steps back
                    // by one, never below 1. Example: a failed load-more from page 2 to 3 leaves
                    // page at 2, so the next pull-up asks for page 3 again.
                    if (msg.what==1){
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject=new JSONObject(result);
                        if (jsonObject.has("biz")){
                            JSONArray biz = jsonObject.optJSONArray("biz");
                            // The list is cleared only once a successful reply arrives, so rows
                            // stay on screen while a refresh waits and after it fails.
                            if(page==1){
                                phonelist.clear();
                            }
                            if (biz.length()>0){
                                for (int i=0;i<biz.length();i++){
                                    JSONObject onejson=biz.optJSONObject(i);
                                    Map<String, Object> map =new HashMap<>();
                                    // The click handler later reads "cid" from each map with
                                    // toString, so every row depends on jsonChangelist putting a
                                    // non-null value under that key.
                                    String [] strzu={"acceptTime","acceptUid","answerName","answerRelation","answerTel","userName","area","cid"
                                            ,"createIp","createTime","doctorId","hospital","state","userId","patientName","position","prebookTime","remark","zhengzDesc"};
                                    NetSendQuest.jsonChangelist(map,strzu,onejson);
                                    phonelist.add(map);
                                }
                            }
                            // Hands the whole accumulated list to the adapter, not just this page.
                            adapter.setList(phonelist);
                            NetSendQuest.ifLastlength(getContext(),biz,10,refresh,page);
                        }else {
                            if (page > 1) { page--; }
                            NetSendQuest.jsonError(msg,getContext());
                        }
                    }else {
                        if (page > 1) { page--; }
                        NetSendQuest.jsonError(msg,getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                refresh.onFinishFreshAndLoad();
            }
        },getContext(),new HttpSetting(false));
    }
}
