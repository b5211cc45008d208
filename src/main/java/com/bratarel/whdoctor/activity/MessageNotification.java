/*
 * Settings screen with four notification switches (consultation, reply, messages, comments) and a
 * back button. Each switch is an ImageView whose click handler picks the open or close image from
 * its own boolean flag and then flips that flag, so taps alternate between the two images. The
 * flags live only in this instance, and nothing here saves them or sends them anywhere, so a new
 * instance starts every flag at true again.
 */
package com.bratarel.whdoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;

public class MessageNotification extends BaseActivity {
    private ImageView consultationSwitch, replySwitch, messageSwitch, commentSwitch, backButton;
    /**
     * One flag per switch (flag for the first), flipped by each click on that switch: true means
     * the next click shows open, false that it shows close.
     */
    private boolean flag = true, flag2 = true, flag3 = true, flag4 = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messagenotification);
        // Wires the four switches before the back button. Neither step depends on the other.
        ChangeState();
        //返回上一页
        backButton = findViewById(R.id.back_messagenotification);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void ChangeState() {
        //接诊
        consultationSwitch = findViewById(R.id.messagenotification_btn1);
        consultationSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The other three switches use the same pattern. The close branch overwrites this
                // image right away, so what shows depends only on the flag.
                consultationSwitch.setImageResource(R.drawable.open);
                if (flag == true) {
                    consultationSwitch.setImageResource(R.drawable.open);
                    // The ternary negates the flag. With the starting value true, the first tap
                    // shows open and sets false, the second shows close and sets true, and so on.
                    flag = flag ? false : true;
                } else {
                    consultationSwitch.setImageResource(R.drawable.close);
                    flag = flag ? false : true;
                }
            }
        });
        //回复
        replySwitch = findViewById(R.id.messagenotification_btn2);
        replySwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                replySwitch.setImageResource(R.drawable.open);
                if (flag2 == true) {
                    replySwitch.setImageResource(R.drawable.open);
                    flag2 = flag2 ? false : true;
                } else {
                    replySwitch.setImageResource(R.drawable.close);
                    flag2 = flag2 ? false : true;
                }
            }
        });
        //通讯
        messageSwitch = findViewById(R.id.messagenotification_btn3);
        messageSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                messageSwitch.setImageResource(R.drawable.open);
                if (flag3 == true) {
                    messageSwitch.setImageResource(R.drawable.open);
                    flag3 = flag3 ? false : true;
                } else {
                    messageSwitch.setImageResource(R.drawable.close);
                    flag3 = flag3 ? false : true;
                }
            }
        });
        //评论
        commentSwitch = findViewById(R.id.messagenotification_btn4);
        commentSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commentSwitch.setImageResource(R.drawable.open);
                if (flag4 == true) {
                    commentSwitch.setImageResource(R.drawable.open);
                    flag4 = flag4 ? false : true;
                } else {
                    commentSwitch.setImageResource(R.drawable.close);
                    flag4 = flag4 ? false : true;
                }
            }
        });
    }
}
