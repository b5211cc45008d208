/*
 * Shows two count badges, opens the patient reporting, patient consultation and search screens,
 * and lists the user's patients page by page. onCreateFrgView wires the views in a fixed order.
 * initList then sets up SpringView, whose callbacks move the shared page counter and call
 * getListPatients. That method posts currentpage, pagesize 10 and the stored user id to
 * weihw.personal.myPatient. Its Handler appends rows to patientlist and redraws every row into a
 * LinearLayout. Counts arrive from outside through setPatient, which may run before or after the
 * buttons exist.
 */
package com.bratarel.whdoctor.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.activity.PatientConsultation;
import com.bratarel.whdoctor.activity.PatientsReported;
import com.bratarel.whdoctor.activity.SearchActivity;
import com.bratarel.whdoctor.base.BaseFragment;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;
import com.bratarel.whdoctor.utilall.OtherUtil;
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

//践行者
public class Fragment2 extends BaseFragment {
    private LinearLayout ll_hzbd;
    private LinearLayout ll_hzzz;
    private Button button01;
    private Button button02;
    /**
     * Count texts for button01 and button02, stored as strings so that setPatient can run before
     * the view exists and initView can apply them later. A value of "0" hides its button.
     */
    private String patientApply="0";
    private String patientConsult="0";
    private LinearLayout search;
    /**
     * The 1-based page sent as currentpage; refresh sets it to 1 and load-more increments it.
     */
    private int page=1;
    private SpringView refresh;
    /**
     * Holds every patient loaded so far across pages, in reply order. The row views are rebuilt
     * from this list, not from the latest page alone.
     */
    private List<Map<String,Object>> patientlist;
    /**
     * A plain LinearLayout, not a ListView. Rows are inflated and added as child views in
     * getListPatients, with no adapter.
     */
    private LinearLayout listView;

    @Override
    protected View onCreateFragmentLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment2,container,false);
    }

    @Override
    protected void onCreateFrgView() {
        // findViews must run before initClick, which attaches listeners to the views it looks up.
        jiazaiwangluotupian();
        findViews();
        initClick();
        initView();
        initList();
    }

    /**
     * Applies the stored counts to text and visibility, covering a setPatient call made before the
     * buttons existed.
     */
    private void initView() {
        // The buttons are looked up here, not in findViews, so setPatient changes them only after
        // this has run.
        button01=getViewById(R.id.button01);
        button02=getViewById(R.id.button02);
        button01.setText(patientApply);
        button02.setText(patientConsult);
        if(patientApply.equals("0")){
            button01.setVisibility(View.GONE);
        }else{
            button01.setVisibility(View.VISIBLE);
        }
        if(patientConsult.equals("0")){
            button02.setVisibility(View.GONE);
        }else{
            button02.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Called with a JSON object holding patientApply and patientConsult. The values are always
     * stored, but the buttons change only when initView has already assigned both; otherwise
     * initView applies the stored values later.
     */
    public void setPatient(JSONObject biz){
        patientApply=biz.optString("patientApply");
        patientConsult=biz.optString("patientConsult");
        if(button01!=null&&button02!=null){
            button01.setText(patientApply);
            button02.setText(patientConsult);
            if(patientApply.equals("0")){
                button01.setVisibility(View.GONE);
            }else{
                button01.setVisibility(View.VISIBLE);
            }
            if(patientConsult.equals("0")){
                button02.setVisibility(View.GONE);
            }else{
                button02.setVisibility(View.VISIBLE);
            }
        }

    }
    private void initList() {
        //列表
        patientlist=new ArrayList<>();
        listView=getViewById(R.id.fragment2_listview);
        //下拉
        refresh=getViewById(R.id.refresh);
        refresh.setHeader(new AliHeader(getContext(), R.mipmap.logo,true));
        refresh.setFooter(new AliFooter(getContext(),false));
        refresh.setType(SpringView.Type.FOLLOW);
        refresh.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                page=1;
                try {
                    getListPatients();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadmore() {
                page++;
                try {
                    getListPatients();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        NetSendQuest.CallFresh(refresh);//进入时网络访问
    }

    private void findViews() {
        search = getViewById(R.id.search);
        ll_hzbd = getViewById(R.id.hz_ll_hzbd);
        ll_hzzz = getViewById(R.id.hz_ll_hzzz);
    }

    //添加点击事件
    private void initClick() {
        ll_hzbd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both patient screens open only when OtherUtil.isLogined returns true; search
                // opens without that check.
                if(OtherUtil.isLogined(getContext())){
                    startActivity(new Intent(getActivity(),PatientsReported.class));
                }
            }
        });
        ll_hzzz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(OtherUtil.isLogined(getContext())){
                    startActivity(new Intent(getActivity(),PatientConsultation.class));
                }
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),SearchActivity.class));
            }
        });
    }

    //加载图片
    private void jiazaiwangluotupian() {

    }
    /**获取列表*/
    private void getListPatients() throws JSONException {
        JSONObject biz=new JSONObject();
        // This endpoint takes currentpage, pagesize and user_id, where the collection lists send
        // page, size and USER_ID.
        biz.put("currentpage",page);
        biz.put("pagesize",10);
        biz.put("user_id",SPUtil.getString(Constants.SP_USEREID));
        SendRequest.getRequestData("weihw.personal.myPatient", biz, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    if(msg.what==1){
                        String result=msg.obj.toString().trim();
                        JSONObject jsonObject=new JSONObject(result);
                        if (jsonObject.has("biz")) {
                            JSONArray biz = jsonObject.optJSONArray("biz");
                            // On page 1, earlier rows are discarded before this reply's rows are
                            // appended.
                            if (page == 1) {
                                patientlist.clear();
                            }
                            // All child views are removed on every reply, and the loop below
                            // rebuilds them from the whole patientlist. After three full pages,
                            // for example, all 30 rows are inflated again.
                            listView.removeAllViews();

                            if (biz.length() > 0) {
                                for (int i = 0; i < biz.length(); i++) {
                                    final JSONObject onejson = biz.optJSONObject(i);
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    // These keys go into each row map; the drawing loop below
                                    // reads AREA, USER_SNAME, LEVEL and IMG_PATH from them.
                                    String[] strzu={"ADDRESS","AREA","CID","IMG_PATH","LEVEL","REQ_STATE","RUSER_ID","USER_ID","USER_SEX","USER_SNAME"};
                                    NetSendQuest.jsonChangelist(map, strzu, onejson);
                                    patientlist.add(map);
                                }

                            }
                            //判断是不是最后一页了
                            NetSendQuest.ifLastlength(getContext(), biz, 10,refresh, page);
                            // Draws one row per entry in patientlist, in list order, so earlier
                            // pages appear above the page just loaded.
                            for (int i=0;i<patientlist.size();i++){
                                String AREA=patientlist.get(i).get("AREA").toString().trim();
                                String USER_SNAME=patientlist.get(i).get("USER_SNAME").toString().trim();
                                String LEVEL=patientlist.get(i).get("LEVEL").toString().trim();
                                String IMG_PATH=patientlist.get(i).get("IMG_PATH").toString().trim();

                                // The row is inflated without a parent and joins the layout only
                                // through addView below.
                                View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment2_listview, null);
                                TextView AREA_=view.findViewById(R.id.AREA);
                                TextView USER_SNAME_=view.findViewById(R.id.USER_SNAME);
                                TextView LEVEL_=view.findViewById(R.id.LEVEL);
                                ImageView IMG_PATH_=view.findViewById(R.id.IMG_PATH);

                                AREA_.setText(AREA);
                                USER_SNAME_.setText(USER_SNAME);
                                // LEVEL is shown with an "Lv" prefix, so a value of 3 appears as
                                // Lv3.
                                LEVEL_.setText("Lv"+LEVEL);
                                LoadLocalGlideUtil.displayFromNetwork(getContext(),IMG_PATH,IMG_PATH_,0);

                                listView.addView(view);

                            }

                        } else {
                            // With no biz key, the rows already drawn stay on screen, because
                            // removeAllViews above runs only when biz is present.
                            NetSendQuest.jsonError(msg, getContext());
                        }
                    }else{NetSendQuest.jsonError(msg, getContext()); }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after every reply, malformed JSON included, so SpringView always
                // leaves its refreshing or loading state.
                refresh.onFinishFreshAndLoad();
            }
        }, getContext(), new HttpSetting(false));

    }

}
