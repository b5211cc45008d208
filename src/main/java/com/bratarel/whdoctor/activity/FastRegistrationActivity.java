/*
 * Registers a new account for the phone number passed in the intent. The user enters a password,
 * picks a user type from a dialog and ticks an agreement box. The next button checks the password
 * and the agreement in isNext, then getRegister maps the chosen type label to a code and posts the
 * request. On success it stores a login flag, the account and the returned profile fields through
 * SPUtil, and shows the server's rmk text. It then calls NetSendQuest.isSignin, and that callback
 * opens MinePerfectInforActivity and closes this page. On failure it shows rmk, or a generic
 * message when there is no response body.
 */
package com.bratarel.whdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.DialogUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *        注册页面
 */

public class FastRegistrationActivity extends BaseActivity {

    private ImageButton agreeButton ;
    private EditText fastregistration_account ;
    private TextView fastregistration_style ;
    private EditText fastregistration_password ;
    /**
     * Agreement state: 0 means not ticked and 1 means ticked. It is toggled by both the box and
     * its label, and isNext only proceeds on 1.
     */
    private int agreed=0 ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_fastregistration);
        initTitle();
        initView();
    }

    /**
     *               标题栏
     */
    private void initTitle(){
        ImageView btn_back=getViewById(R.id.btn_back) ;
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView txt_title=getViewById(R.id.txt_title) ;
        txt_title.setText("注册");
    }

    private void initView(){
        FastOnClick fastOnClick = new FastOnClick() ;

        agreeButton = getViewById(R.id.fastregistration_fangkuang) ;
        TextView agreeText = getViewById(R.id.fastregistration_dinaji) ;
        agreeButton.setOnClickListener(fastOnClick);
        agreeText.setOnClickListener(fastOnClick);

        TextView tipText = getViewById(R.id.changetext) ;

        SpannableStringBuilder style = new SpannableStringBuilder(tipText.getText().toString());
        // Colors everything from character index 4 to the end gray, leaving the first four
        // characters in the default color. The text must be at least 4 characters long, otherwise
        // setSpan throws.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text)),4,tipText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(style);

        /**
         *        接收数据
         */
        fastregistration_account = getViewById(R.id.fastregistration_account) ;
        // The account field only displays the intent's phone and is disabled. getRegister reads
        // the phone from the intent again rather than from this field.
        fastregistration_account.setText(getIntent().getStringExtra("phone"));
        fastregistration_account.setEnabled(false);
        Button fastbutton = getViewById(R.id.fastregistration_button) ;
        fastbutton.setOnClickListener(fastOnClick);

        LinearLayout style_lin = getViewById(R.id.fastregistration_style_lin) ;
        style_lin.setOnClickListener(fastOnClick);


        fastregistration_password = getViewById(R.id.fastregistration_password) ;
        fastregistration_style = getViewById(R.id.fastregistration_style) ;
    }

    private class FastOnClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fastregistration_fangkuang:
                case R.id.fastregistration_dinaji:

                    // Each tap flips agreed between 0 and 1 and swaps the box icon to match.
                    if (agreed==0){
                        agreeButton.setImageResource(R.drawable.anonymous_evaluation_sel);
                        agreed = 1 ;
                    }else if (agreed == 1){
                        agreeButton.setImageResource(R.drawable.anonymous_evaluation);
                        agreed = 0 ;
                    }

                    break ;
                case R.id.fastregistration_button:        // 成为用户  (下一步)

                  String password = fastregistration_password.getText().toString().trim() ;
                    // This is the displayed label, such as 医生. getRegister turns it into the type
                    // code.
                    final String user_type = fastregistration_style.getText().toString().trim() ;


                    // Registration is sent only when isNext passes. Otherwise isNext has already
                    // shown the reason.
                    if (isNext(password,agreed)){
                        try {
                            getRegister(getIntent().getStringExtra("phone"),password,user_type);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break ;

                case R.id.fastregistration_style_lin:

                    // The dialog pre-selects the label currently shown and writes the chosen label
                    // back into the field.
                    DialogUtil.SingleSelectionDialog(getContext(),new String[]{"患者","家属","医生","其它"}, "请选择用户类型",
                            fastregistration_style.getText().toString().trim(), new DialogUtil.DialogSelect() {
                                @Override
                                public void Select(String value) {
                                    fastregistration_style.setText(value);
                                }
                            });

                    break ;
            }
        }
    }

    /**
     * Checks run in order (password, then agreement), and only the first failure is toasted. With
     * an empty password and an unticked box, only the password message appears.
     */
    private boolean isNext(String password, int agreed){
        boolean flag = false ;

        if (!StringUtils.isNotNull(password)){

            ToastUtil.showShort(getContext(),"密码不能为空。");
        }else if(agreed != 1){

            ToastUtil.showShort(getContext(),"请勾选协议。");
        }else {
            flag = true ;
        }
        return flag ;
    }


    /**
     *                      注册     网络访问
     * 手机号   密码   用户类型
     * @param phone
     * @param password
     * @param user_typename
     * @throws JSONException
     */
    private void getRegister(final String phone,final String password,final String user_typename) throws JSONException {
        // Label-to-code mapping: 患者 gives A, 家属 B, 医生 C, 其它 D. Any other text, such as an empty
        // field when no type was chosen, keeps the default A.
        String user_type = "A";
        if(user_typename.equals("患者")){
            user_type = "A";
        }else if(user_typename.equals("家属")){
            user_type = "B";
        }else if(user_typename.equals("医生")){
            user_type = "C";
        }else if(user_typename.equals("其它")){
            user_type = "D";
        }

        JSONObject biz = new JSONObject() ;
        biz.put("user_code" ,    phone);                   // 用户账号     手机号
        biz.put("password" ,     password);                // 密码
        biz.put("user_type" ,    user_type);              //              用户类型  (C医生  A患者  B家属  D其他)

        SendRequest.getRequestData("weihw.register.register", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 1) {               	//  请求数据 成功后的操作
                        /*
                         * 保存登陆标记
                         * */
                        SPUtil.putBoolean("LOGIN",true); 				  //		保存登陆标志

                        SPUtil.putString(Constants.SP_LOGIN_CAAC, phone); 				 //  保存账号
                        SPUtil.putString(Constants.SP_LOGIN_PASS, ""); 				//   密码不存本机
                        String jStr = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(jStr);

                        JSONObject biz = jsonObject.optJSONObject("biz") ;              //  数据

                        // Each pair maps a response key to the SPUtil key it is saved under.
                        String[][] jsonzu = {{"address",Constants.SP_ADDRESS},{"age",Constants.SP_AGE},{"area",Constants.SP_AREA},{"backup",Constants.SP_BACKUP},
                                {"cId",Constants.SP_CID},{"birthday",Constants.SP_BIRTHDAY},{"email",Constants.SP_EMAIL},{"friendsInviteCode",Constants.SP_FRIENDSINVITECODE},
                                {"hospital",Constants.SP_HOSPITAL},{"integralVal",Constants.SP_INTEGRALVAL},{"lastLoginIp",Constants.SP_LASTLOGINIP},{"lastLoginTime",Constants.SP_LASTLOGINTIME},
                                {"level",Constants.SP_LEVEL},{"orderNum",Constants.SP_ORDERNUM},{"ownerCode",Constants.SP_OWNERCODE},{"petName",Constants.SP_PETNAME},
                                {"position",Constants.SP_POSITION},{"praiseVal",Constants.SP_PRAISEVAL},{"rankNum",Constants.SP_RANKNUM},{"relaOwnerCode",Constants.SP_RELAOWNERCODE},
                                {"servArea",Constants.SP_SERVAREA},{"summary",Constants.SP_SUMMARY},{"userEname",Constants.SP_USERENAME},{"userId",Constants.SP_USEREID},
                                {"userSex",Constants.SP_USERESEX},{"userSname",Constants.SP_USERESNAME},{"userType",Constants.SP_USERETYPE}};                // 个人资料

                        for (int i = 0; i < jsonzu.length; i++) {
                            // Only keys present in biz are written, so a missing field leaves any
                            // value already stored under that SPUtil key unchanged.
                            if (biz.has(jsonzu[i][0])){
                                SPUtil.putString(jsonzu[i][1],biz.optString(jsonzu[i][0]));
                            }
                        }

                        String rmk = jsonObject.optString("rmk") ;       // 后台回传的处理信息

                        ToastUtil.showShort(getContext(),rmk);
                        // finish() runs after starting the next page, so going back from
                        // MinePerfectInforActivity does not return to this form.
                        NetSendQuest.isSignin(getContext(), new NetSendQuest.NetSendInface() {
                            @Override
                            public void resultSend(String s) {

                                startActivity(new Intent(getContext(),MinePerfectInforActivity.class));
                                finish();
                            }
                        });
                    }else if (msg.obj != null){
                        String jStr = msg.obj.toString().trim();

                        JSONObject jsonObject = new JSONObject(jStr);

                        String rmk = jsonObject.optString("rmk") ;       // 后台回传的处理信息

                        ToastUtil.showShort(getContext(),rmk);
                    }else {
                        ToastUtil.showShort(getContext(),"服务器异常");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, getContext(), new HttpSetting(true));
    }

}
