/*
 * Changes the logged-in account's password. A button click reads the three fields, trims them and
 * checks them with isTrue. It then calls getModify, which sends the old and new passwords with the
 * stored user code to "weihw.security.updatepwd". The response arrives in a Handler: on success
 * the stored login password is blanked, the server's rmk text is toasted and the screen closes;
 * otherwise NetSendQuest.jsonError handles the message.
 */
package com.bratarel.whdoctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码修改
 */
public class ModifyPasswordActivity extends BaseActivity {

    //控件ID
    private EditText modify_edit01;//旧密码
    /**
     * Its value must equal modify_edit03 for the request to be sent.
     */
    private EditText modify_edit02;//新密码
    /**
     * Checked against modify_edit02 but not sent to the server.
     */
    private EditText modify_edit03;//确认密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_passwordmodify);

        initTitle();//title设置
        initView();//按钮响应
    }
    /**
     * 标题栏
     ****/
    private void initTitle() {
        TextView txt_title = getViewById(R.id.txt_title);
        txt_title.setText("密码修改");

        ImageView btn_back = getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyPasswordActivity.this.finish();
            }
        });

    }
    /**
     * 组建初始化
     */
    private void initView() {
        modify_edit01 = getViewById(R.id.modify_edit01);
        modify_edit02 = getViewById(R.id.modify_edit02);
        modify_edit03 = getViewById(R.id.modify_edit03);
        //确定修改按钮
        Button button = findViewById(R.id.passwordmodification_btn);
        //按钮事件
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming drops outer spaces only, so " ab c " becomes "ab c" before the checks
                // and the request.
                String oldpassword = modify_edit01.getText().toString().trim();//获取旧密码
                String newpassword = modify_edit02.getText().toString().trim();//新密码
                String confirepassword = modify_edit03.getText().toString().trim();//确认密码
                // The request is made only when every check passes; otherwise isTrue has already
                // shown a toast.
                if (isTrue(oldpassword, newpassword, confirepassword)) { //判断输入是否正确
                    try {
                        // A JSONException while building the body is printed, and no request is
                        // sent.
                        getModify(oldpassword, newpassword, confirepassword);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });


    }
    /**
     * 判断输入是否正确
     ******/
    private boolean isTrue(String oldpassword, String newpassword, String confirepassword) {

        boolean isTrue = false;
        // Checks run in order and stop at the first failure, so one click gives one toast; an
        // empty confirm field reports "empty" before any mismatch is checked.
        if (!StringUtils.isNotNull(oldpassword)) {
            ToastUtil.showShort(getContext(), "旧密码不能为空！");
        } else if (!StringUtils.isNotNull(newpassword)) {
            ToastUtil.showShort(getContext(), "新密码不能为空！");
        } else if (!StringUtils.isNotNull(confirepassword)) {
            ToastUtil.showShort(getContext(), "确认密码不能为空！");
        }
        else if (!newpassword.equals(confirepassword)) {
            ToastUtil.showShort(getContext(), "新密码与确认密码不相同！");
        }else {
            isTrue = true;
        }
        return isTrue;
    }

    /**
     * 修改密码
     */
    private void getModify(String oldpassword,final String newpassword, String confirepassword) throws JSONException {

        // Only the old and new passwords go out; the confirm value is used only by isTrue.
        JSONObject biz = new JSONObject();
        // The account code comes from the value saved under Constants.SP_LOGIN_CAAC.
        biz.put("user_code", SPUtil.getString(Constants.SP_LOGIN_CAAC));//医生账号/手机号码
        biz.put("old_password", oldpassword);
        biz.put("new_password",newpassword);

        // The Handler is made on the UI thread from the click, so handleMessage runs there and may
        // touch views.
        SendRequest.getRequestData("weihw.security.updatepwd", biz, new
                        Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                try {
                                    // what == 1 counts as success; any other value is passed to
                                    // jsonError.
                                    if (msg.what == 1) {
                                        // Blanked before the body is parsed, so it is cleared even
                                        // if parsing then fails.
                                        SPUtil.putString(Constants. SP_LOGIN_PASS,"");//密码不存本机
                                        String result = msg.obj.toString().trim();
                                        JSONObject jsonObject = new JSONObject(result);
                                        // optString returns "" when rmk is missing, so the toast
                                        // can be empty.
                                        String rmk = jsonObject.optString("rmk");
                                        ToastUtil.showShort(getContext(), rmk);
                                        // The screen closes only on the success path; on errors
                                        // the user stays to try again.
                                        ModifyPasswordActivity.this.finish();
                                    } else {
                                        NetSendQuest.jsonError(msg, getContext());
                                    }
                                } catch (JSONException e) {
                                    // A parse failure here leaves the screen open, although the
                                    // saved password was already blanked.
                                    e.printStackTrace();
                                }
                            }
                        }, getContext(), new HttpSetting(true));

    }
}
