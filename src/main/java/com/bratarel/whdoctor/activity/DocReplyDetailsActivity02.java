/*
 * Shows one consultation question with its replies, a header naming the answering doctor (name,
 * hospital, position, photo), and an input box for sending a further message. Each onResume, and
 * each send callback, calls getListDoctor, which requests the detail for the intent's "que_id".
 * Its response handler rebuilds wtlist with the question as the first row and then one row per
 * answer. wtlist is the same list object given to MyDoctorsAdviceAdapter in initView, so initView
 * has to run before the first fetch; onCreate running before onResume guarantees this.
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
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复详情
 */

public class DocReplyDetailsActivity02 extends BaseActivity {

    private ImageView headPicUrl_ ;
    private TextView userName_ ;
    private TextView hospital_ ;
    private TextView position_ ;
    private String headPicUrl ;
    private String userName ;
    private String hospital ;
    private String position ;
    private String averageVal ;
    private String postureVal ;
    private String professionalVal ;
    private EditText details_text ;         //    输入发送信息
    /**
     * Rows for the list view, shared with the adapter: the question first, then the answers in
     * server order, each as a key-to-value map.
     */
    private List<Map<String, Object>> wtlist ;
    private MyDoctorsAdviceAdapter adapter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_mydoctorsadvice);
        initTitle();
        initView();
        initBottom();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            getListDoctor() ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initTitle(){
        ImageView btn_back = getViewById(R.id.btn_back) ;
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView txt_title = getViewById(R.id.txt_title) ;
        txt_title.setText("回复详情");
    }


    /**
     *         底部    编辑并发送 信息
     *
     */
    private void initBottom(){
        details_text = getViewById(R.id.details_text) ;
        details_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                  @Override
                  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                      // Only the send key starts a request; other action ids do nothing here but
                      // still reach the return true below.
                      if (actionId == EditorInfo.IME_ACTION_SEND ) { // 当按了发送键
                          // The trimmed text is sent as it is, so leading and trailing spaces are
                          // dropped from the message.
                          String text = details_text.getText().toString().trim();

                          try {
                              // The message is sent for the same que_id the page loaded. The field
                              // is cleared and the list reloaded only from the resultSend
                              // callback, so the new reply appears after that reload.
                              NetSendQuest.getSendMsg(getContext(),getIntent().getStringExtra("que_id"),
                                      text, new NetSendQuest.NetSendInface() {
                                          @Override
                                          public void resultSend(String s) {
                                              details_text.setText("");

                                              try {
                                                  getListDoctor();
                                              } catch (JSONException e) {
                                                  e.printStackTrace();
                                              }
                                          }
                                      });
                          } catch (JSONException e) {
                              e.printStackTrace();
                          }
                      }
                      // Returning true for every action id means the editor never handles any
                      // action itself.
                      return true;
                  }
              }
        );
    }


    /**
     *         回复信息     列表
     */

    private void initView(){
        wtlist = new ArrayList<>();


        ListView listview = getViewById(R.id.doctor_listview) ;
        adapter = new MyDoctorsAdviceAdapter(getContext(),wtlist) ;
        listview.setAdapter(adapter);



        headPicUrl_ = getViewById(R.id.headPicUrl) ;
        position_ = getViewById(R.id.position) ;
        userName_ = getViewById(R.id.userName) ;
        hospital_ = getViewById(R.id.hospital) ;
    }

    /**
     *     获取 数据
     */

    private void getListDoctor() throws JSONException {
        JSONObject biz = new JSONObject() ;
        biz.put("que_id" ,    getIntent().getStringExtra("que_id"));

        // The Handler is created on the UI thread during onResume or the send callback, so
        // handleMessage runs on that thread and can update the views directly.
        SendRequest.getRequestData("weihw.onlineConsultant.doctorCounselingDetail", biz, new Handler() {                       //     请求、返回
            @Override
            public void handleMessage(Message msg) {
                try {
                    // what == 1 means success. Any other value is handed to NetSendQuest.jsonError
                    // with the message.
                    if (msg.what == 1) {               			//  请求数据 成功后的操作
                        String jStr = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(jStr);
                        JSONObject biz = jsonObject.optJSONObject("biz") ;

                        JSONArray anwInfo = biz.optJSONArray("anwInfo") ;
                        JSONObject docterInfo = biz.optJSONObject("docterInfo") ;
                        JSONObject queInfo = biz.optJSONObject("queInfo") ;

                        // The question is stored under the answer rows' keys (creaTime as ansTime,
                        // queTitle as ansDesc, userId as doctorId) so the adapter can draw it like
                        // a reply.
                        Map<String,Object> mapqueInfo = new HashMap<>() ;
                        String queInfoheadPicUrl = queInfo.optString("headPicUrl");

                        String queTitle = queInfo.optString("queTitle");
                        String queInfouserName = queInfo.optString("userName");
                        String creaTime = queInfo.optString("creaTime");
                        String userId = queInfo.optString("userId");

                        mapqueInfo.put("headPicUrl",queInfoheadPicUrl);
                        mapqueInfo.put("ansTime",creaTime);
                        mapqueInfo.put("userName",queInfouserName);
                        mapqueInfo.put("ansDesc",queTitle);
                        mapqueInfo.put("doctorId",userId);

                        // Worked example: first load with 2 answers clears the list, adds the
                        // question, then appends 2 answers, giving 3 rows. A reload with 0 answers
                        // does not clear, and the question is only added when the list is empty,
                        // so earlier rows stay and the question is never duplicated.
                        if (anwInfo.length()>0){
                            wtlist.clear();
                        }

                        if (wtlist.size()<=0){
                            wtlist.add(mapqueInfo) ;
                        }

                        if (anwInfo.length()>0){
                            for (int i = 0; i < anwInfo.length(); i++) {
                                JSONObject js = anwInfo.optJSONObject(i);
                                Map<String,Object> mapsm = new HashMap<>();

                                // Keys copied from each answer object into its row by
                                // NetSendQuest.jsonChangelist.
                                String[] strzusm = {"age", "ansBackof" ,"ansDesc" , "ansTime" ,
                                        "averageVal" , "creaTime", "doctorId",  "headPicUrl" ,
                                        "hospital" , "position", "postureVal" , "professionalVal" ,
                                        "queBackup" , "queId" , "queTitle", "queType" , "userName" , "userSex"} ;

                                NetSendQuest.jsonChangelist(mapsm,strzusm,js);
                                wtlist.add(mapsm) ;
                            }
                        }
                        // setlist receives the same list the adapter was built with.
                        adapter.setlist(wtlist);

                        // The doctor object uses headPic and userSname, unlike the row keys
                        // headPicUrl and userName.
                        headPicUrl = docterInfo.optString("headPic");
                        userName = docterInfo.optString("userSname");
                        hospital = docterInfo.optString("hospital");
                        position = docterInfo.optString("position");

                        averageVal = docterInfo.optString("averageVal");
                        postureVal = docterInfo.optString("postureVal");
                        professionalVal = docterInfo.optString("professionalVal");

                        userName_.setText(userName+" ");
                        hospital_.setText(hospital);
                        position_.setText(" "+position);
                        LoadLocalGlideUtil.displayFromNetwork(getContext(), headPicUrl,headPicUrl_,0);       //  显示 头像 图片

                        // The position view is made visible only after a successful load has set
                        // its text.
                        position_.setVisibility(View.VISIBLE);

                    }else {
                        NetSendQuest.jsonError(msg,getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, getContext(), new HttpSetting(false));
    }
}
