package com.bratarel.whdoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;

public class MessageNotification extends BaseActivity {
    private ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
    /**
     * One flag per switch (flag for the first), flipped by each click on that switch: true means
     * the next click shows open, false that it shows close.
     */
    private boolean flag = true, flag2 = true, flag3 = true, flag4 = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messagenotification);
        ChangeState();
        //返回上一页
        imageView5 = findViewById(R.id.back_messagenotification);
        imageView5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void ChangeState() {
        //接诊
        imageView1 = findViewById(R.id.messagenotification_btn1);
        imageView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This image is set first, then replaced by whichever branch runs below.
                imageView1.setImageResource(R.drawable.open);
                // When flag is true, show open and set flag to false. When it is false, show close
                // and set it to true.
                if (flag == true) {
                    imageView1.setImageResource(R.drawable.open);
                    flag = flag ? false : true;
                } else {
                    imageView1.setImageResource(R.drawable.close);
                    flag = flag ? false : true;
                }
            }
        });
        //回复
        imageView2 = findViewById(R.id.messagenotification_btn2);
        imageView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageView2.setImageResource(R.drawable.open);
                if (flag2 == true) {
                    imageView2.setImageResource(R.drawable.open);
                    flag2 = flag2 ? false : true;
                } else {
                    imageView2.setImageResource(R.drawable.close);
                    flag2 = flag2 ? false : true;
                }
            }
        });
        //通讯
        imageView3 = findViewById(R.id.messagenotification_btn3);
        imageView3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageView3.setImageResource(R.drawable.open);
                if (flag3 == true) {
                    imageView3.setImageResource(R.drawable.open);
                    flag3 = flag3 ? false : true;
                } else {
                    imageView3.setImageResource(R.drawable.close);
                    flag3 = flag3 ? false : true;
                }
            }
        });
        //评论
        imageView4 = findViewById(R.id.messagenotification_btn4);
        imageView4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageView4.setImageResource(R.drawable.open);
                if (flag4 == true) {
                    imageView4.setImageResource(R.drawable.open);
                    flag4 = flag4 ? false : true;
                } else {
                    imageView4.setImageResource(R.drawable.close);
                    flag4 = flag4 ? false : true;
                }
            }
        });
    }
}
