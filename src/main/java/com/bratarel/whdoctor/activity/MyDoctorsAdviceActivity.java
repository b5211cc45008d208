/*
 * Shows the messages of one online consultation, a header with the other party's profile, and an
 * input for sending replies. onResume calls getListDoctor each time the screen appears.
 * getListDoctor asks "weihw.onlineConsultant.myDoctorConsultant" for the messages, refills wtlist
 * from talkContents, stores the id of the latest message in adviceid and fills the header from
 * doctorInfo. Pressing the keyboard's send action passes adviceid and the text to
 * NetSendQuest.getSendMsg, and the list is reloaded when its callback fires. wtlist is the same
 * list the adapter shows and is refilled in place.
 */
package com.bratarel.whdoctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.adapter.MyDoctorsAdviceAdapter;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生咨询
 */
public class MyDoctorsAdviceActivity extends BaseActivity {

    /**
     * One map per message, filled by getListDoctor and shared with the adapter.
     */
    private List<Map<String, Object>> wtlist;
    /**
     * Only read in this code; at 1, every response clears wtlist before adding.
     */
    private int page = 1;//分页
    private MyDoctorsAdviceAdapter adapter;

    private EditText details_text;//发送消息
    private String headPicUrl,userName,hospital,position; //定义变量
    /**
     * Filled from doctorInfo on each load; only the header fields below are put on screen.
     */
    private String averageVal,postureVal,professionalVal;
    private ImageView headPicUrl_;
    private TextView position_,userName_,hospital_;
    /**
     * Stays "" until a loaded message has a non-empty id; sent with each reply to say which
     * consultation it belongs to.
     */
    private String adviceid = "";//最近一条咨询记录的Id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_mydoctorsadvice);

        initTitle();
        initView();
        initBottom();
    }

    /**
     * 每次进来都刷新
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // onResume also runs after onCreate, so the first load happens here, after initView
            // has built wtlist and the adapter.
            getListDoctor();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 标题栏
     */
    private void initTitle() {
        ImageView btn_back = getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDoctorsAdviceActivity.this.finish();
            }
        });
        ((TextView) getViewById(R.id.txt_title)).setText("我的医生咨询");//设置Title
    }

    /**
     * 发送消息设置
     */
    private void initBottom() {
        details_text = getViewById(R.id.details_text);
        details_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action sends, but true is returned for every action, so none reach
                // the default handling; an empty text is still sent.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String text = details_text.getText().toString().trim();
                    try {
                        // Uses adviceid as it is at the moment of sending, which is "" if no load
                        // has finished yet.
                        NetSendQuest.getSendMsg(getContext(), adviceid, text, new NetSendQuest.NetSendInface() {
                            @Override
                            public void resultSend(String result) {
                                // The input is cleared and the list reloaded only after the send
                                // callback fires, so the new message appears after the reload.
                                details_text.setText("");
                                try {
                                    getListDoctor();//再刷新一次
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
    }

    /**
     * 初始化设置
     */
    private void initView() {
        /*设置adapter*/
        wtlist = new ArrayList<>();
        // The adapter gets the wtlist reference, so filling wtlist later changes what the list
        // shows.
        ListView listview = getViewById(R.id.doctor_listview);
        adapter = new MyDoctorsAdviceAdapter(getContext(), wtlist);
        listview.setAdapter(adapter);

        headPicUrl_= getViewById(R.id.headPicUrl);
        position_= getViewById(R.id.position);
        userName_= getViewById(R.id.userName);
        hospital_= getViewById(R.id.hospital);

    }


    /**
     * Builds the request body, sends it, and on a successful reply rebuilds wtlist and the header.
     */
    private void getListDoctor() throws JSONException {

        JSONObject biz = new JSONObject();
        biz.put("page", page);//页数
        biz.put("size", 10);//条数size
        // The key "doctor_id" carries the saved login id (SP_USEREID), while "user_id" below
        // carries the Intent extra that is named "doctor_id".
        biz.put("doctor_id",SPUtil.getString(Constants. SP_USEREID));//用户Id
        biz.put("user_id", getIntent().getStringExtra("doctor_id"));

        SendRequest.getRequestData("weihw.onlineConsultant.myDoctorConsultant", biz, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        try {
                            if (msg.what == 1) {
                                String result = msg.obj.toString().trim();
                                JSONObject jsonObject = new JSONObject(result);
                                JSONObject biz = jsonObject.optJSONObject("biz");//biz
                                // A reply with what == 1 but no talkContents key is still passed
                                // to jsonError.
                                if (biz.has("talkContents")) {//有咨询记录
                                    JSONArray talkContents = biz.optJSONArray("talkContents");//数组
                                    // Page 1 means a full reload, so old rows are dropped before
                                    // the new ones are added.
                                    if (page == 1) {//页数
                                        wtlist.clear();
                                    }
                                    if (talkContents.length() > 0) {//有网络数据
                                        for (int i = 0; i < talkContents.length(); i++) {
                                            JSONObject onejson = talkContents.optJSONObject(i);
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            // jsonChangelist copies these six fields from the
                                            // message JSON into the map.
                                            String[] strzu = new String[]{"content","headPicUrl","id","sendIp","sendTime","userId"};
                                            NetSendQuest.jsonChangelist(map, strzu, onejson);
                                            // The same values are also stored under ansDesc,
                                            // ansTime and doctorId, so each map carries both sets
                                            // of key names.
                                            map.put("ansDesc", map.get("content"));
                                            map.put("ansTime", map.get("sendTime"));
                                            map.put("doctorId", map.get("userId"));
                                            wtlist.add(map);//取出数据在循环

                                            // Messages are read in array order, so adviceid ends
                                            // as the last non-empty id, e.g. ids "5", "", "7"
                                            // leave "7".
                                            String id = StringUtils.returnStr(map.get("id"));
                                            if (StringUtils.isNotNull(id)){
                                                adviceid = id;//记录consiltId
                                            }


                                        }
                                        // The adapter is given the list only when the array had
                                        // entries.
                                        adapter.setlist(wtlist);
                                    }
                                    // The header is filled whenever talkContents is present, even
                                    // when the array is empty.
                                    JSONObject doctorInfo = biz.optJSONObject("doctorInfo");
                                     headPicUrl = doctorInfo.optString("headPicUrl");
                                     userName = doctorInfo.optString("userName");
                                     hospital = doctorInfo.optString("hospital");
                                     position = doctorInfo.optString("position");
                                    averageVal = doctorInfo.optString("averageVal");
                                    postureVal = doctorInfo.optString("postureVal");
                                    professionalVal = doctorInfo.optString("professionalVal");

                                    // The trailing space after the name and the leading space
                                    // before the position separate them on screen, e.g. "Li " and
                                    // " Chief".
                                    userName_.setText(userName+" ");
                                    hospital_.setText(hospital);
                                    position_.setText(" "+position);

                                    // Loads the profile image from the headPicUrl address into the
                                    // header ImageView.
                                    LoadLocalGlideUtil.displayFromNetwork(getContext(),headPicUrl,headPicUrl_,0);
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
                }, getContext(),new HttpSetting(false));
    }




}
