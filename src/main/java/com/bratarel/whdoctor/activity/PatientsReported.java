/*
 * Lists the patients who applied to the logged-in user, ten per page from
 * "weihw.myPatientApply.getApplyPatientList", in a pull-to-refresh list. Refresh loads page 1 and
 * replaces the rows, load-more requests the next page and appends it, and a failed page is rolled
 * back so it is asked for again. Rows are shown through PatientsReportedListviewAdapter, and no
 * click handling is attached.
 */
package com.bratarel.whdoctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.adapter.PatientsReportedListviewAdapter;
import com.bratarel.whdoctor.base.BaseActivity;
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
 * @ClassName: PatientsReported
 * @Description: 患者申报
 */
public class PatientsReported extends BaseActivity {


    private PatientsReportedListviewAdapter adapter;
    private List<Map<String, Object>> doclist;
    private SpringView refresh;
    /**
     * page is 1-based and shared by the listeners and the handler. If page 3 fails it drops back
     * to 2, so the next pull requests 3 again.
     */
    private int page=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_patientsreported);
        initTitle();
        initView();
    }

    /**
     * 初始化标题
     */
    private void initTitle() {

        ImageView btn_back = getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = getViewById(R.id.txt_title);
        title.setText("患者");
    }


    private void initView(){
        doclist=new ArrayList<>();



        //获取列表控件
        ListView listView= findViewById(R.id.hzbd_listview);
        // The adapter starts with the empty doclist, which the handler fills and hands back
        // through setlist after each reply.
        adapter = new PatientsReportedListviewAdapter(getContext(),doclist);
        listView.setAdapter(adapter);

        //获取下拉刷新控件
        refresh= getViewById(R.id.refresh);
        //设置header
        refresh.setHeader(new AliHeader(this, R.mipmap.logo, true));
        //设置footer
        refresh.setFooter(new AliFooter(this,false));
        //设置模式(跟随)
        refresh.setType(SpringView.Type.FOLLOW);

        refresh.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 before the request makes the handler clear the old rows instead
                // of appending.
                page=1;
                try {
                    getListPatients();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadmore() {
                // page is raised before the request is sent, and the handler lowers it again on
                // failure.
                page++;
                try {
                    getListPatients();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The first load goes through NetSendQuest.CallFresh instead of calling getListPatients
        // directly.
        NetSendQuest.CallFresh(refresh);

    }


    /**
     * @Description:获取申报患者列表
     */
    private void getListPatients() throws JSONException {
        JSONObject biz =new JSONObject();
        biz.put("page",page);
        // The request names differ from the consultation list (page, size, USER_ID). This 10 must
        // match the 10 given to NetSendQuest.ifLastlength, which uses it to decide whether the
        // list has ended.
        biz.put("size",10);
        biz.put("USER_ID", SPUtil.getString(Constants.SP_USEREID));



        // new Handler() binds to the calling thread's Looper, so the reply is handled where the
        // refresh listener ran.
        SendRequest.getRequestData("weihw.myPatientApply.getApplyPatientList", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // what == 1 is the only success case; any other value takes the error branch.
                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("biz")) {
                            JSONArray biz = jsonObject.optJSONArray("biz");
                            // Only page 1 clears the list, so refresh replaces the rows and later
                            // pages append.
                            if(page==1){
                                doclist.clear();
                            }
                            // setlist runs for an empty page too, so an empty page 1 clears the
                            // rows. The parsed keys are upper case, matching the reply fields.
                            if(biz.length()>0){
                                //开始遍历出所有数据
                                for (int i = 0; i < biz.length(); i++) {
                                    //获取单条数据
                                    JSONObject onejson = biz.optJSONObject(i);
                                    //创建Map集合用来存取数据
                                    Map<String, Object> map = new HashMap<>();
                                    //创建关键字
                                    String[] strzu = {"ADDRESS", "AREA", "CID", "IMG_PATH",
                                            "LEVEL", "REQ_STATE", "RUSER_ID",
                                            "USER_ID","USER_SEX","USER_SNAME"};
                                    //调用解析集合
                                    NetSendQuest.jsonChangelist(map, strzu, onejson);
                                    //将数据加到集合里边
                                    doclist.add(map);
                                }
                            }
                            //将装有数据的集合添加到适配器中
                            adapter.setlist(doclist);
                            //判断是否还有数据，需不需要显示'没有了'
                            NetSendQuest.ifLastlength(getContext(), biz, 10, refresh, page);
                        } else {
                            //提示错误信息
                            if (page > 1) { page--; }
                            // A reply without "biz" counts as a failure: a load-more page is
                            // rolled back before the error is shown, and page 1 stays at 1.
                            NetSendQuest.jsonError(msg, getContext());
                        }
                    } else {
                        //提示错误信息
                        if (page > 1) { page--; }
                        NetSendQuest.jsonError(msg, getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This sits outside the try, so it runs after success, error or a JSON parse
                // failure, and the header or footer always stops animating.
                refresh.onFinishFreshAndLoad();
            }
        }, getContext(), new HttpSetting(false));

    }
}
