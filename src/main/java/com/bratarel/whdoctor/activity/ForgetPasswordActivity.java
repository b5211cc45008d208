/*
 * Final step of password recovery: the phone number arrives in the "phone" extra and is shown
 * locked, and the user types a new password. The button sends both values as user_code and
 * password to weihw.security.resetpwd. On a success reply the phone is saved as the login account,
 * the saved password is blanked and the server's rmk text is toasted. LoginActivity then opens
 * while this screen closes.
 */
package com.bratarel.whdoctor.activity;

import android.content.Intent;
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
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {
    private EditText forgetpassword_account;
    private EditText forgetpassword_password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_forgetpassword);
        initTitle();
        initView();
    }
    /**标题布局*/
    private void initTitle() {
        ImageView btn_back = getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title= getViewById(R.id.txt_title);
        title.setText("设置新密码");
    }
    /**控件设置*/
    private void initView() {
        forgetpassword_account= getViewById(R.id.forgetpassword_account);
        forgetpassword_password= getViewById(R.id.forgetpassword_password);
        // A missing extra gives null, which the TextView shows as empty text, so isPassword then
        // stops with the empty-account toast; disabling the field keeps the number from being
        // edited.
        forgetpassword_account.setText(getIntent().getStringExtra("phone"));
        forgetpassword_account.setEnabled(false);
        Button forgetpassword_button= getViewById(R.id.forgetpassword_button);
        forgetpassword_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed first, so input of only spaces is checked as an empty
                // string.
                String account=forgetpassword_account.getText().toString().trim();
                String password=forgetpassword_password.getText().toString().trim();
                if(isPassword(account,password)){
                    try {
                        getResetpwd(account,password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**密码判断*/
    private boolean isPassword(String account, String password) {
        // Checks run account first, then password, so at most one toast appears and a request is
        // sent only when both pass.
        boolean isitpassword=false;
        if(!StringUtils.isNotNull(account)){
            ToastUtil.showShort(getContext(), "账号不能为空！");
        }
        else if(!StringUtils.isNotNull(password)){
            ToastUtil.showShort(getContext(), "密码不能为空！");
        }else{
            isitpassword=true;
        }
        return isitpassword;
    }
    /**重置密码*/
    private void getResetpwd(final String phone, final String password) throws JSONException{
        JSONObject biz=new JSONObject();
        biz.put("user_code", phone);
        biz.put("password", password);
        SendRequest.getRequestData("weihw.security.resetpwd", biz, new Handler(){
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 1) {
                        // LoginActivity pre-fills its account field from this key, so the user
                        // lands there with the number already entered.
                        SPUtil.putString(Constants.SP_LOGIN_CAAC,phone);
                        SPUtil.putString(Constants.SP_LOGIN_PASS,"");//密码不存本机
                        String strmsg = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(strmsg);
                        String rmk = jsonObject.optString("rmk");
                        ToastUtil.showShort(getContext(), rmk);
                        // Finishing after the start leaves LoginActivity, not this screen, on top
                        // of the back stack.
                        startActivity(new Intent(getContext(), LoginActivity.class));
                        ForgetPasswordActivity.this.finish();
                    }else{
                        // For a failed reply, rmk comes from the body when there is one, and
                        // optString yields an empty string if rmk is absent; a null body gets a
                        // fixed server-error toast.
                        if(msg.obj!=null){
                            String strmsg = msg.obj.toString().trim();
                            JSONObject jsonObject = new JSONObject(strmsg);
                            String rmk = jsonObject.optString("rmk");
                            ToastUtil.showShort(getContext(), rmk);
                        }else{
                            ToastUtil.showShort(getContext(), "服务器异常");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            };
        },getContext(), new HttpSetting(true));
    }
}
