/*
 * Shows a paged list of cases in one of two modes picked by the constructor index: with 0 the rows
 * come from the server endpoint weihw.caseMng.list for the stored user id, with 1 they come from
 * the local CaseInfoDao store. Both modes share the page counter, the caseList shown by the
 * adapter and the SpringView that drives loading. A pull-down sets page to 1 and reloads; a
 * pull-up adds one to page and appends. Each load clears caseList only when page is 1, so later
 * pages pile up after the first ten rows. A tap opens NursingCaseDetails for the tapped row's cid.
 */
package com.bratarel.whdoctor.fragment;

import android.annotation.SuppressLint;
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
import com.bratarel.whdoctor.adapter.MedicalRecordsAdministrationFragment1ListViewAdapter;
import com.bratarel.whdoctor.base.BaseFragment;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.db.CaseInfoDao;
import com.bratarel.whdoctor.entity.Case;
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

@SuppressLint("ValidFragment")
public class MedicalRecordsAdministrationFragment1 extends BaseFragment {
    private SpringView refresh;
    private List<Case> caseList;
    private MedicalRecordsAdministrationFragment1ListViewAdapter adapter;
    /**
     * 1-based page number, sent to the server or passed to CaseInfoDao.query; each page asks for
     * 10 rows.
     */
    private int page = 1;
    /**
     * Selects the data source: 0 for the server list, 1 for the local store. With any other value,
     * taps and refresh gestures do nothing.
     */
    private int index = 0;

    /**
     * The mode is fixed here for the fragment's life; nothing else in this class changes index.
     */
    public MedicalRecordsAdministrationFragment1(int index) {
        this.index = index;
    }

    @Override
    protected View onCreateFragmentLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.medicalrecordsadministrationfragment,container, false);
    }

    @Override
    protected void onCreateFrgView() {
        initList();
    }

    private void initList(){
        // The list is created once and the same instance goes to the adapter and later to setlist,
        // so both loaders fill it in place.
        caseList=new ArrayList<>();

        adapter=new MedicalRecordsAdministrationFragment1ListViewAdapter(getContext(),caseList);
        ListView listView = getViewById(R.id.medicalrecordsadministration_listview1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both modes send the tapped row's cid with the same sid, but under different
                // extra names: "CID" for server rows and "id" for local rows. The position indexes
                // caseList directly.
                if (index==0){
                    String CID=caseList.get(position).getCid();
                    startActivity(new Intent(getContext(), NursingCaseDetails.class).putExtra("CID",CID).putExtra("sid","weihw.NC.getD"));
                }else if (index==1){
                    String myid=caseList.get(position).getCid();
                    startActivity(new Intent(getContext(),NursingCaseDetails.class).putExtra("id",myid).putExtra("sid","weihw.NC.getD"));
                }

            }
        });
        refresh = getViewById(R.id.refresh);
        refresh.setHeader(new AliHeader(getContext(), R.mipmap.logo, true));
        refresh.setFooter(new AliFooter(getContext(), false));
        refresh.setType(SpringView.Type.FOLLOW);
        refresh.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes either loader clear caseList before it adds the first page.
                page=1;
                if (index==0){
                    try {
                        getListCollection();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (index==1){
                    getCaseList();
                }
            }
            @Override
            public void onLoadmore() {
                // The page number moves forward before the request is sent, and nothing here moves
                // it back when the load returns no rows; a failed server load moves it back.
                page=page+1;
                if (index==0){
                    try {
                        getListCollection();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (index==1){
                    getCaseList();
                }

            }
        });
        // This call comes only after the listener is attached, so any refresh it starts reaches
        // onRefresh.
        NetSendQuest.CallFresh(refresh);
    }

    /**
     * Reads from the local store in the same call, so the view's refresh is finished right away.
     * Example: after a first page of 10, page 2 with 7 stored rows leaves 17 rows in caseList.
     * Because 7 is under 10, the view is set to Give.TOP, which leaves only the pull-down
     * direction.
     */
    private void getCaseList() {
        if (page == 1) {
            caseList.clear();
        }
        List<Case> list = CaseInfoDao.query(page,10);
        caseList.addAll(list);
        adapter.setlist(caseList);
        refresh.onFinishFreshAndLoad();
        if(list.size()<10){
            refresh.setGive(SpringView.Give.TOP);
        }
    }

    /**
     * Builds the request body from currentpage, a pagesize of 10 and the stored user id. It sends
     * the body with a Handler created on the calling thread, so handleMessage runs on that
     * thread's looper.
     */
    private void getListCollection() throws JSONException {
        JSONObject biz=new JSONObject();
        biz.put("currentpage",page);
        biz.put("pagesize",10);
        biz.put("user_id", SPUtil.getString(Constants.SP_USEREID));
        SendRequest.getRequestData("weihw.caseMng.list", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // what == 1 is the success branch. Any other value, or a reply without a biz
                    // key, steps page back by one (never below 1), so the next load-more asks for
                    // the same page again. Example: a load-more from page 3 sets page to 4; if it
                    // fails, page returns to 3.
                    if (msg.what==1){
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject=new JSONObject(result);
                        if (jsonObject.has("biz")){
                            JSONArray biz = jsonObject.optJSONArray("biz");
                            // Clearing only after a reply with biz arrives keeps the old rows on
                            // screen while a refresh waits and when it fails.
                            if(page==1){
                                caseList.clear();
                            }
                            if (biz.length()>0){
                                for (int j=0;j<biz.length();j++){
                                    Case mycase=new Case();
                                    JSONObject myjson=biz.optJSONObject(j);
                                    Map<String,Object> map=new HashMap<>();
                                    // The code relies on jsonChangelist to put an entry for these
                                    // keys. The four read below go through toString, so a null
                                    // entry for any of them would throw a NullPointerException,
                                    // which the JSONException catch here does not handle.
                                    String [] keys={"CASE_BODY","CASE_DESC","CASE_PRAISE_VAL","CASE_PROCES","CASE_RES_DESC","CASE_TITLE","CASE_TYPE"
                                            ,"CASE_VIEW_VAL","CID","CREA_IP","CREA_TIME","IS_UPLOAD","MODULE_CODE","UPLOAD_TIME","UPLOAD_UID","USER_ID"};
                                    NetSendQuest.jsonChangelist(map,keys,myjson);
                                    String CASE_TITLE=map.get("CASE_TITLE").toString().trim();
                                    String CASE_TYPE=map.get("CASE_TYPE").toString().trim();
                                    String CASE_BODY=map.get("CASE_BODY").toString().trim();
                                    String CID=map.get("CID").toString().trim();
                                    mycase.setCase_title(CASE_TITLE);
                                    mycase.setCase_type(CASE_TYPE);
                                    mycase.setCase_body(CASE_BODY);
                                    mycase.setCid(CID);
                                    // An item may leave out an array; optJSONArray then gives
                                    // null, which the loops below treat as no images.
                                    JSONArray list_desc= myjson.optJSONArray("list_desc");
                                    JSONArray list_process_desc=myjson.optJSONArray("list_process_desc");
                                    JSONArray list_res_desc=myjson.optJSONArray("list_res_desc");
                                    int i;
                                    // Only the first three URLs are set on the case, as img01 to
                                    // img03.
                                    for (i=0;list_desc!=null&&i<list_desc.length();i++){
                                        JSONObject onejson=list_desc.optJSONObject(i);
                                        // optString gives an empty string when FILE_URL is
                                        // missing, so that image slot is set to empty rather than
                                        // left unset.
                                        String FILE_URL=onejson.optString("FILE_URL");
                                        if (i==0){
                                            mycase.setCase_img01(FILE_URL);
                                        }else if (i==1){
                                            mycase.setCase_img02(FILE_URL);
                                        }else if (i==2){
                                            mycase.setCase_img03(FILE_URL);
                                        }
                                    }
                                    for (i=0;list_process_desc!=null&&i<list_process_desc.length();i++){
                                        JSONObject onejson=list_process_desc.optJSONObject(i);
                                        String FILE_URL=onejson.optString("FILE_URL");
                                        if (i==0){
                                            mycase.setCase_process_img01(FILE_URL);
                                        }else if (i==1){
                                            mycase.setCase_process_img02(FILE_URL);
                                        }else if (i==2){
                                            mycase.setCase_process_img03(FILE_URL);
                                        }
                                    }
                                    for (i=0;list_res_desc!=null&&i<list_res_desc.length();i++){
                                        JSONObject onejson=list_res_desc.optJSONObject(i);
                                        String FILE_URL=onejson.optString("FILE_URL");
                                        if (i==0){
                                            mycase.setCase_res_img01(FILE_URL);
                                        }else if (i==1){
                                            mycase.setCase_res_img02(FILE_URL);
                                        }else if (i==2){
                                            mycase.setCase_res_img03(FILE_URL);
                                        }
                                    }
                                    caseList.add(mycase);
                                }
                            }
                            // The adapter gets the whole accumulated list, not just this page.
                            adapter.setlist(caseList);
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
                // Reached after success, after failure and after a JSONException alike, so the
                // view's refresh or load indicator is closed in each case. A JSONException does
                // not step page back.
                refresh.onFinishFreshAndLoad();
            }
        },getContext(),new HttpSetting(false));
    }
}
