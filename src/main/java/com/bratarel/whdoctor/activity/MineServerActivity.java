/*
 * Service menu with two rows. The picture-text row always opens MyPictureTextConsultation, while
 * the phone row opens MinePhoneInforActivity only when OtherUtil.isLogined returns true for the
 * current context.
 */
package com.bratarel.whdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.utilall.OtherUtil;

public class MineServerActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_mineserver);
        initTitle();
        initView();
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
        txt_title.setText("我的服务");
    }

    private void initView() {
        RelativeLayout server_imageinfor = getViewById(R.id.server_imageinfor);
        server_imageinfor.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getContext(), MyPictureTextConsultation.class));
                    }
                });
        RelativeLayout server_teleinfor = getViewById(R.id.server_teleinfor);
        server_teleinfor.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only this row checks login. When the check returns false, the tap does
                        // nothing in this class and no screen opens.
                        if (OtherUtil.isLogined(getContext()))
                            startActivity(new Intent(getContext(), MinePhoneInforActivity.class));
                    }
                });
    }
}
