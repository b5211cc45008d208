/*
 * Signs a user in with account and password, and routes to the other entry flows. The shared
 * LoginOnClick listener sends the login button to CommonLogin, the registration and
 * forgot-password buttons to VerificationActivity with a "from" extra, and the WeChat and QQ
 * buttons to Umeng authorization. CommonLogin validates the fields, posts weihw.security.login and
 * copies the profile fields of the reply into SPUtil preferences. It keeps the session only when
 * the stored user type is "C" and otherwise clears the stored person info. onActivityResult
 * forwards results to UMShareAPI so that authListener receives the third-party callbacks.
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
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.OtherUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 登口类
 */
public class LoginActivity extends BaseActivity {
    private EditText account_edit;
    private EditText password_edit;
    private SHARE_MEDIA[] list=new SHARE_MEDIA[]{
            SHARE_MEDIA.QQ,SHARE_MEDIA.SINA,SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.FACEBOOK,SHARE_MEDIA.LINKEDIN,SHARE_MEDIA.KAKAO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_login);
        initTitle();
        initView();
    }
    /**标题布局*/
    private void initTitle() {
        ImageView btn_back= getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title= getViewById(R.id.txt_title);
        title.setText("登录");
    }
    /** 控件设置*/
    private void initView(){
        // One listener instance serves all five buttons and tells them apart by view id in the
        // switch below.
        LoginOnClick loginclick=new LoginOnClick();
        Button login_button= getViewById(R.id.login_button);
        login_button.setOnClickListener(loginclick);
        Button login_fastregistration= getViewById(R.id.login_fastregistration);
        login_fastregistration.setOnClickListener(loginclick);
        Button login_forgetpassword= getViewById(R.id.login_forgetpassword);
        login_forgetpassword.setOnClickListener(loginclick);
        getViewById(R.id.login_WX).setOnClickListener(loginclick);
        getViewById(R.id.login_qq).setOnClickListener(loginclick);
        account_edit= getViewById(R.id.login_account_edit);
        password_edit= getViewById(R.id.login_password_edit);
        // Both fields come from preferences; since successful login and password reset write an
        // empty password, the password field normally starts empty while the account is kept.
        account_edit.setText(SPUtil.getString(Constants.SP_LOGIN_CAAC, ""));
        password_edit.setText(SPUtil.getString(Constants.SP_LOGIN_PASS, ""));
    }
    /**
     * 点击事件
     **/
    private class LoginOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_button:
                    try {CommonLogin();} catch (JSONException e) {e.printStackTrace();}
                    break;
                case R.id.login_fastregistration:
                    // The "from" value tells VerificationActivity which flow it serves; finishing
                    // here takes the login screen off the back stack.
                    startActivity(new Intent(getContext(), VerificationActivity.class).putExtra("from", "fastregistration"));
                    finish();
                    break;
                case R.id.login_forgetpassword:
                    startActivity(new Intent(getContext(), VerificationActivity.class).putExtra("from", "forgetpassword"));
                    finish();
                    break;
                case R.id.login_WX://微信登录
                    getPlatformInfo(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.login_qq://QQ登录
                    getPlatformInfo(SHARE_MEDIA.QQ);
                    break;
                default:
                    break;
            }
        }
    }
    /**验证登录参数的合法性*/
    private boolean isLogin(String straccount, String strpassword) {
        // Account is checked before password, so only one toast shows; the request is sent only
        // when both are non-empty.
        boolean isitlogin=false;
        if(!StringUtils.isNotNull(straccount)){
            ToastUtil.showShort(getContext(), "账号不能为空。");
        }
        else if(!StringUtils.isNotNull(strpassword)){
            ToastUtil.showShort(getContext(), "密码不能为空。");
        }else{
            isitlogin=true;
        }
        return isitlogin ;
    }

    /**登录流程*/
    private void CommonLogin() throws JSONException{
        // Declared final because the anonymous Handler below reads them after the reply arrives.
        final String straccount=account_edit.getText().toString().trim();
        final String strpassword=password_edit.getText().toString().trim();
        if(isLogin(straccount, strpassword)){
            JSONObject biz=new JSONObject();
            biz.put("user_code", straccount);
            biz.put("password", strpassword);
            SendRequest.getRequestData("weihw.security.login", biz, new Handler(){
                public void handleMessage(Message msg) {
                    try {
                        if (msg.what == 1) {
                            // The entered account is saved and the saved password blanked as soon
                            // as the reply reports success, before the body is parsed.
                            SPUtil.putString(Constants.SP_LOGIN_CAAC,straccount);
                            SPUtil.putString(Constants.SP_LOGIN_PASS,"");//密码不存本机
                            String strmsg=msg.obj.toString().trim();
                            JSONObject jsonObject=new JSONObject(strmsg);
                            JSONObject biz=jsonObject.optJSONObject("biz");

                            // Each pair maps a field name in the reply's biz object to the
                            // preference key it is saved under, 28 pairs in all; for example,
                            // userId goes to SP_USEREID, which FollowupPatients sends as USER_ID.
                            String[][] jsonzu={
                                    {"address",Constants.SP_ADDRESS},
                                    {"age",Constants.SP_AGE},
                                    {"area",Constants.SP_AREA},
                                    {"backup",Constants.SP_BACKUP},
                                    {"cId",Constants.SP_CID},
                                    {"birthday",Constants.SP_BIRTHDAY},
                                    {"email",Constants.SP_EMAIL},
                                    {"friendsInviteCode",Constants.SP_FRIENDSINVITECODE},
                                    {"headPic",Constants.SP_HEADPIC},
                                    {"hospital",Constants.SP_HOSPITAL},
                                    {"integralVal",Constants.SP_INTEGRALVAL},
                                    {"lastLoginIp",Constants.SP_LASTLOGINIP},
                                    {"lastLoginTime",Constants.SP_LASTLOGINTIME},
                                    {"level",Constants.SP_LEVEL},
                                    {"orderNum",Constants.SP_ORDERNUM},
                                    {"ownerCode",Constants.SP_OWNERCODE},
                                    {"petName",Constants.SP_PETNAME},
                                    {"position",Constants.SP_POSITION},
                                    {"praiseVal",Constants.SP_PRAISEVAL},
                                    {"rankNum",Constants.SP_RANKNUM},
                                    {"relaOwnerCode",Constants.SP_RELAOWNERCODE},
                                    {"servArea",Constants.SP_SERVAREA},
                                    {"summary",Constants.SP_SUMMARY},
                                    {"userEname",Constants.SP_USERENAME},
                                    {"userId",Constants.SP_USEREID},
                                    {"userSex",Constants.SP_USERESEX},
                                    {"userSname",Constants.SP_USERESNAME},
                                    {"userType",Constants.SP_USERETYPE}
                            };
                            // Only keys present in the reply are written, so a field missing from
                            // biz leaves whatever value was stored before.
                            for (int i = 0; i < jsonzu.length; i++) {
                                if(biz.has(jsonzu[i][0])){SPUtil.putString(jsonzu[i][1],biz.optString(jsonzu[i][0]));}
                            }
                            // The type is read back from preferences after the copy and
                            // upper-cased, so "c" and "C" both pass; any other type reaches the
                            // else branch.
                            if(SPUtil.getString(Constants.SP_USERETYPE).toUpperCase().equals("C")){
                                SPUtil.putBoolean("LOGIN", true);
                                String rmk = jsonObject.optString("rmk");
                                ToastUtil.showShort(getContext(), rmk);
                                // Called only after the LOGIN flag and profile preferences are
                                // written, with the same key table used for the copy.
                                OtherUtil.addJpush(getContext(),jsonzu);
                                // The screen closes only when the isSignin callback reports, not
                                // right after the login reply.
                                NetSendQuest.isSignin(getContext(), new NetSendQuest.NetSendInface() {
                                    @Override
                                    public void resultSend(String result) {
                                        finish();
                                    }
                                });
                            }else{
                                // A rejected account has its stored person info cleared and stays
                                // on this screen with a toast.
                                OtherUtil.ClearPersonInfo();
                                ToastUtil.showShort(getContext(), "非医生账号，不能在此登录");
                            }
                        }else{
                            // Covers every reply whose what is not 1.
                            NetSendQuest.jsonError(msg,getContext());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                };
            },getContext(), new HttpSetting(true));
        }

    }
    /** 三方授权数据获取*/
    private void getPlatformInfo(SHARE_MEDIA platform) {
        // GENERIC is compared by its string form and skipped; the two buttons here only ever pass
        // WEIXIN or QQ.
        if(!platform.toString().equals(SHARE_MEDIA.GENERIC.toString())){
            // The platform passed to UMShareAPI is the one taken from its SnsPlatform, not the
            // argument itself.
            SHARE_MEDIA platform2 = platform.toSnsPlatform().mPlatform;
            UMShareAPI.get(getContext()).getPlatformInfo(LoginActivity.this, platform2, authListener);
        }
    }
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            String temp = "";
            for (String key : data.keySet()) {temp = temp + key + " : " + data.get(key) + "\n";}
        }
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Shows the throwable's message after a fixed prefix; onCancel below does nothing.
            ToastUtil.showShort(getContext(), "错误" + t.getMessage());
        }
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {}
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding this result lets UMShareAPI finish the authorization started in
        // getPlatformInfo and call authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
