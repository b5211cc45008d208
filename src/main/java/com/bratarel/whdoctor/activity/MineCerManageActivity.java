/*
 * Shows the signed-in user's certificates in a list and reloads them from the server each time the
 * screen resumes. onCreate builds the title bar and binds an empty list to CerManageAdapter.
 * onResume then calls getCertificateList, whose handler turns each entry of the reply's biz array
 * into a map and hands the filled list back to the adapter. The title's upload button opens
 * MineCerUploadActivity, and returning from it triggers onResume, so a new certificate appears
 * without any extra call.
 */
package com.bratarel.whdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.adapter.CerManageAdapter;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineCerManageActivity extends BaseActivity {

    /**
     * The one list object the adapter was built with; the handler clears and refills it in place
     * rather than replacing it.
     */
    private List<Map<String,Object>> cerlist;

    /**
     * Nothing in this class changes page, so it is always 1 and every reply replaces the whole
     * list.
     */
    private int page =1;

    private CerManageAdapter cerManageAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_minecermanage);
        initTitle();

        initView();


    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // This runs on the first show as well as on each return, which is why the list is
            // fetched here and not in onCreate.
            getCertificateList();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initTitle(){

        ImageView btn_back = getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        TextView txt_title = getViewById(R.id.txt_title);
        txt_title.setText("证书管理");

        TextView btn_other = getViewById(R.id.btn_other);
        btn_other.setVisibility(View.VISIBLE);

        btn_other.setText("上传");

        btn_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startActivity(new Intent(getContext(),MineCerUploadActivity.class));
            }
        });

    }


    private void initView(){


        // Created in onCreate, before the first onResume, so cerlist is never null when a reply
        // arrives.
        cerlist = new ArrayList<>();

        ListView listview = getViewById(R.id.cermanage_listview);
        cerManageAdapter = new CerManageAdapter(getContext(),cerlist);
        listview.setAdapter(cerManageAdapter );


    }



    private void getCertificateList() throws JSONException {
        JSONObject object = new JSONObject();
        // The user id is read from shared preferences each time the list is requested.
        object.put("user_id", SPUtil.getString(Constants.SP_USEREID));

        // The anonymous Handler is created on the main thread here, so handleMessage runs there
        // and may touch the list and adapter directly.
        SendRequest.getRequestData("weihw.personal.certificateMng.certificateList", object, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // A what of 1 marks a delivered reply. Any other value, and a reply without
                    // biz, goes to NetSendQuest.jsonError and leaves the list as it was.
                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("biz")) {

                            JSONArray biz = jsonObject.optJSONArray("biz");

                            if(page==1){
                                cerlist.clear();
                            }

                            if(biz.length()>0){

                                for (int i = 0;i<biz.length();i++){
                                    JSONObject onejson = biz.optJSONObject(i);
                                    Map<String,Object> map = new HashMap<>();
                                    // Each certificate map gets exactly these twelve keys, copied
                                    // from its JSON object for the adapter to read.
                                    String[] keys ={"cId","cerFileName","cerFilePath","cerHandleDesc","cerHandleIp","cerHandleTime","cerHandlerId","cerName","cerState","cerUid","cerUploadIp","cerUploadTime"};
                                    NetSendQuest.jsonChangelist(map,keys,onejson);
                                    cerlist.add(map);
                                }
                            }
                            // The adapter is handed the list every time, so an empty reply
                            // empties it.
                            cerManageAdapter.setlist(cerlist);

                        } else {
                            NetSendQuest.jsonError(msg, getContext());
                        }
                    } else {
                        NetSendQuest.jsonError(msg, getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, getContext(), new HttpSetting(false));

    }



}
