/*
 * Sends the text of the feedback box through NetSendQuest.getFeedback once isTrue accepts it, and
 * closes the page when the resultSend callback runs.
 */
package com.bratarel.whdoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;

import org.json.JSONException;

/**
 *        意见反馈页面
 */

public class FeedbackActivity extends BaseActivity {

    private EditText feedback_content ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_feedback);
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
        txt_title.setText("意见反馈");
    }

    private void initView(){
        feedback_content = getViewById(R.id.feedback_content) ;
        Button feedback_send = getViewById(R.id.feedback_send) ;

        feedback_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The content is trimmed before both the check and the send.
                String content = feedback_content.getText().toString().trim() ;

                if (isTrue(content)){
                    try {
                        NetSendQuest.getFeedback(getContext(), content, new NetSendQuest.NetSendInface() {
                            @Override
                            public void resultSend(String s) {
                                // The page closes only from the callback, so it stays open until
                                // resultSend is called.
                                finish();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns true only when StringUtils.isNotNull accepts the content. Otherwise it shows the
     * empty-content toast and returns false.
     */
    private boolean isTrue(String content){
        boolean flag = false ;

        if (!StringUtils.isNotNull(content)){
            ToastUtil.showShort(getContext(),"意见反馈内容不能为空");
        }else {
            flag = true ;
        }

        return flag ;
    }

}
