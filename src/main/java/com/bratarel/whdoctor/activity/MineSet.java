/*
 * Settings screen with rows for changing the password, contacting support, message notifications
 * and the about page, plus a sign-out button. getSet requests the settings on creation, and its
 * callback fills aboutUs and customService from the reply's biz object. One click listener handles
 * every row. The support and about rows read those two fields at click time, so what they do
 * depends on whether the reply has been parsed yet. Sign-out clears the stored login flag and
 * personal data, then closes the screen.
 */
package com.bratarel.whdoctor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.utilall.OtherUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MineSet extends BaseActivity {
    /**
     * Set only in getSet's callback. Until that reply is parsed it keeps its starting value, and
     * the click handler checks it with StringUtils.isNotNull before opening the page.
     */
    private String aboutUs = "";// 关于我们
    /**
     * Number used to build the tel: URI for the dial intent. It is filled by the same callback as
     * aboutUs.
     */
    private String customService = "";// 联系客服

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_mineset);
        initTitle();
        initView();
        try {
            // Runs after initView, so the listeners already exist. The reply only changes the two
            // fields those listeners read when clicked.
            getSet();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initTitle() {
        ImageView btn_back = getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        TextView txt_title = getViewById(R.id.txt_title);
        txt_title.setText("我的设置");
    }

    private void initView() {
        MineSetOnClick mineSetOnClick = new MineSetOnClick();
        RelativeLayout mine_set_passwordmodification = getViewById(R.id.mine_set_passwordmodification);
        mine_set_passwordmodification.setOnClickListener(mineSetOnClick);
        RelativeLayout mine_set_contactcustomerservice = getViewById(R.id.mine_set_contactcustomerservice);
        mine_set_contactcustomerservice.setOnClickListener(mineSetOnClick);
        RelativeLayout mine_set_messagenotification = getViewById(R.id.mine_set_messagenotification);
        mine_set_messagenotification.setOnClickListener(mineSetOnClick);
        RelativeLayout mine_set_aboutus = getViewById(R.id.mine_set_aboutus);
        mine_set_aboutus.setOnClickListener(mineSetOnClick);
        Button mine_set_signout = getViewById(R.id.mine_set_signout);
        mine_set_signout.setOnClickListener(mineSetOnClick);
    }

    private class MineSetOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mine_set_passwordmodification:// 修改密码
                    startActivity(new Intent(getContext(), ModifyPasswordActivity.class));
                    break;
                case R.id.mine_set_contactcustomerservice:// 联系客服
                    if (StringUtils.isNotNull(customService)) {
                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user, so no call permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customService));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        ToastUtil.showShort(getContext(), "联系客服失败");
                    }
                    break;
                case R.id.mine_set_messagenotification:// 消息通知
                    startActivity(new Intent(MineSet.this, MessageNotification.class));
                    break;
                case R.id.mine_set_aboutus:
                    if (StringUtils.isNotNull(aboutUs)) {
                        OpenUrl(aboutUs);
                    } else {
                        ToastUtil.showShort(getContext(), "没有找到关于我们");
                    }
                    break;


                case R.id.mine_set_signout:
                    // Writes false under the LOGIN key through SPUtil and clears stored personal
                    // info through OtherUtil before this screen finishes.
                    SPUtil.putBoolean("LOGIN", false);
                    OtherUtil.ClearPersonInfo();
                    finish();
                    break;
            }

        }
    }

    private void OpenUrl(String url) {
        // AboutUs receives the address under the extra key "webView", so it must read that exact
        // key.
        Intent it = new Intent(getContext(), AboutUs.class);
        it.putExtra("webView", url);
        startActivity(it);
    }

    /**
     * 获取设置
     *
     * @throws JSONException
     */
    private void getSet() throws JSONException {
        // Requests the settings and parses the reply string in resultSend. getJSONObject throws
        // before either field is assigned, so a reply with no biz object leaves both fields
        // unchanged and the error is only logged.
        NetSendQuest.getSet(getContext(), false, new NetSendQuest.NetSendInface() {
            @Override
            public void resultSend(String result) {// 关于我们、联系客服
                try {
                    JSONObject object = new JSONObject(result);
                    // optString returns an empty string for a missing key, so an absent field
                    // leaves the value empty rather than null. A reply without biz throws to the
                    // catch below.
                    JSONObject biz = object.getJSONObject("biz");
                    aboutUs = biz.optString("aboutUs");
                    customService = biz.optString("customService");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
