/*
 * Collects a phone number and forwards it to the next step of either password recovery or
 * registration, depending on the "from" extra. from is read in onCreate before initTitle and
 * initView, because both the title and the Next target branch on it. Any value other than
 * "forgetpassword", including a missing extra, is treated as registration. After Next, this screen
 * finishes, so going back from the next screen skips it.
 */
package com.bratarel.whdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;

/**
 *        手机号验证页面
 *        extra "from"：fastregistration 注册 / forgetpassword 找回密码
 *        验证后把手机号（extra "phone"）交给注册或找回密码页面
 */

public class VerificationActivity extends BaseActivity {

    private EditText verification_phone ;

    private String from ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_verification);
        from = StringUtils.returnStr(getIntent().getStringExtra("from"));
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
        // The literal is on the left, so the comparison is false rather than throwing even if from
        // were null.
        if ("forgetpassword".equals(from)){
            txt_title.setText("找回密码");
        }else {
            txt_title.setText("注册");
        }
    }

    private void initView(){
        verification_phone = getViewById(R.id.verification_phone) ;
        Button verification_next = getViewById(R.id.verification_next) ;

        verification_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Surrounding spaces are trimmed first, so input made only of spaces reaches
                // isTrue as an empty string.
                String phone = verification_phone.getText().toString().trim() ;

                if (isTrue(phone)){
                    Intent intent ;
                    if ("forgetpassword".equals(from)){
                        intent = new Intent(getContext(), ForgetPasswordActivity.class) ;
                    }else {
                        intent = new Intent(getContext(), FastRegistrationActivity.class) ;
                    }
                    // The next screen receives only the trimmed number; from itself is not passed
                    // on.
                    intent.putExtra("phone", phone) ;
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Returns true only when StringUtils.isNotNull accepts the number. Otherwise it shows a toast
     * and returns false, and the click does nothing more.
     */
    private boolean isTrue(String phone){
        boolean flag = false ;

        if (!StringUtils.isNotNull(phone)){
            ToastUtil.showShort(getContext(),"手机号不能为空。");
        }else {
            flag = true ;
        }

        return flag ;
    }

}
