/*
 * Shows one phone-consultation booking and lets the doctor accept or reject it. onCreate sets up
 * the title bar, then initView binds the views, wires both buttons and fetches the booking named
 * by the intent's "cid" extra. The detail response fills the text fields and the avatar. Either
 * button posts a new state for the same cid and closes the screen once the server reports success.
 * Both requests answer through a Handler: msg.what of 1 is the success case, and every other value
 * goes to NetSendQuest.jsonError.
 */
package com.bratarel.whdoctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约详情
 */

public class BookingDetails extends BaseActivity {
    /**
     * Accept and reject buttons, shown only when the intent's "state" extra is "0".
     */
    private Button buttonleft, buttonright;
    /**
     * Filled from the detail response; the trailing underscore keeps these views apart from the
     * same-named local strings in getBookingDetail.
     */
    private TextView patientName_, answerName_, answerTel_, answerRelation_, zhengzDesc_, prebookTime_;
    private ImageView headPicUrl_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookingdetails);
        initTitle();
        // initView both binds the fields and starts the detail request, so it has to run after
        // setContentView.
        initView();
    }

    /*
       *加载头标志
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
        TextView txt_title = getViewById(R.id.txt_title);
        txt_title.setText("电话咨询详情");
    }

    private void initView() {
        patientName_ = getViewById(R.id.patientName);
        answerName_ = getViewById(R.id.answerName);
        answerTel_ = getViewById(R.id.answerTel);
        answerRelation_ = getViewById(R.id.answerRelation);
        zhengzDesc_ = getViewById(R.id.zhengzDesc);
        prebookTime_ = getViewById(R.id.prebookTime);
        headPicUrl_ = getViewById(R.id.headPicUrl);
        buttonleft = getViewById(R.id.buttonleft);
        buttonright = getViewById(R.id.buttonright);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The left button sends state "1" through getApply and the right button sends
                    // "-1"; the cid and doctor id are the same for both.
                    getApply("1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getApply("-1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Any state other than "0" hides both buttons, so the booking can be viewed but not
        // answered.
        if (getIntent().getStringExtra("state").equals("0")) {
            buttonleft.setVisibility(View.VISIBLE);
            buttonright.setVisibility(View.VISIBLE);
        } else {
            buttonleft.setVisibility(View.GONE);
            buttonright.setVisibility(View.GONE);
        }
        try {
            // The request starts only after every view is bound, because its reply handler writes
            // straight into these fields.
            getBookingDetail();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /*
      * 电话咨询接口
   * */
    private void getBookingDetail() throws JSONException {
        // The no-argument Handler created below binds to the calling thread's Looper, so the reply
        // runs on the main thread when this is called from onCreate.
        JSONObject biz = new JSONObject();
        biz.put("cid", getIntent().getStringExtra("cid"));
        SendRequest.getRequestData("weihw.onlineConsultant.telCounseling.detail", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1: {
                            String result = msg.obj.toString().trim();
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject biz = jsonObject.optJSONObject("biz");
                            Map<String, Object> map = new HashMap<>();
                            // These keys are copied from the biz object into map by
                            // NetSendQuest.jsonChangelist; only seven of them are read below.
                            String[] strzu = {"acceptTime", "acceptUid", "answerName", "answerRelation", "answerTel", "area", "averageVal", "cid", "createIp", "createTime", "doctorId", "headPicUrl", "hospital", "patientName", "position", "postureVal", "prebookTime", "professionalVal", "remark", "state", "userId", "userName", "zhengzDesc"};
                            NetSendQuest.jsonChangelist(map, strzu, biz);
                            // Each value is read through toString, so a key that is absent from
                            // map would throw here instead of showing blank text.
                            String patientName = map.get("patientName").toString().trim();
                            String answerName = map.get("answerName").toString().trim();
                            String answerTel = map.get("answerTel").toString().trim();
                            String answerRelation = map.get("answerRelation").toString().trim();
                            String zhengzDesc = map.get("zhengzDesc").toString().trim();
                            String prebookTime = map.get("prebookTime").toString().trim();
                            String headPicUrl = map.get("headPicUrl").toString().trim();
                            patientName_.setText(patientName);
                            answerName_.setText(answerName);
                            answerTel_.setText(answerTel);
                            answerRelation_.setText(answerRelation);
                            zhengzDesc_.setText(zhengzDesc);
                            prebookTime_.setText(prebookTime);
                            LoadLocalGlideUtil.displayFromNetwork(getContext(), headPicUrl, headPicUrl_, 2);
                        }
                        break;
                        default:
                            // Any msg.what other than 1 goes to the shared error handler, and the
                            // fields keep their layout text.
                            NetSendQuest.jsonError(msg, getContext());
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, getContext(), new HttpSetting(false));
    }


    /*
      * 预约接口状态设置
   * */
    private void getApply(String state) throws JSONException {
        // Sends the doctor's decision: the cid from the intent, state "1" or "-1" from the button,
        // and the doctor id stored in SPUtil under Constants.SP_USEREID.
        JSONObject biz = new JSONObject();
        biz.put("cid", getIntent().getStringExtra("cid"));
        biz.put("state", state);
        biz.put("doctor_id", SPUtil.getString(Constants.SP_USEREID));
        SendRequest.getRequestData("weihw.onlineConsultant.telCounseling.handleApply", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1: {
                            String result = msg.obj.toString().trim();
                            JSONObject jsonObject = new JSONObject(result);
                            // On success the server's rmk text is shown as a toast and the
                            // activity finishes; on failure the screen stays open so the doctor
                            // can tap again.
                            String rmk = jsonObject.optString("rmk");
                            ToastUtil.showShort(getContext(), rmk);
                            finish();
                        }
                        break;
                        default:
                            NetSendQuest.jsonError(msg, getContext());
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, getContext(), new HttpSetting(true));
    }


}
