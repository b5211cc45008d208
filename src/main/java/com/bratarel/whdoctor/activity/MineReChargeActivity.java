/*
 * Recharge screen where the user picks one of three payment rows and types an amount. A shared
 * click listener sends each row to DotChange, which marks that row's indicator and clears the
 * other two, so a tap leaves only one row shown as chosen. A text watcher on the amount field
 * trims the input to two decimal places as it changes.
 */
package com.bratarel.whdoctor.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;

public class MineReChargeActivity extends BaseActivity {
    /**
     * Indicator images for the three rows, matching zfb_rl, wx_rl and yl_rl in that order.
     */
    private ImageView zfb_right, wx_right, yl_right;
    private EditText charge_money_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_minerecharge);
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
        txt_title.setText("充值");
    }

    private void initView() {

        ChargeOnClick chargeOnClick = new ChargeOnClick();
        RelativeLayout zfb_rl = getViewById(R.id.zfb_rl);
        zfb_rl.setOnClickListener(chargeOnClick);
        RelativeLayout wx_rl = getViewById(R.id.wx_rl);
        wx_rl.setOnClickListener(chargeOnClick);
        RelativeLayout yl_rl = getViewById(R.id.yl_rl);
        yl_rl.setOnClickListener(chargeOnClick);
        zfb_right = getViewById(R.id.zfb_right);
        wx_right = getViewById(R.id.wx_right);
        yl_right = getViewById(R.id.yl_right);
        charge_money_edit = getViewById(R.id.charge_money_edit);
        charge_money_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // keep at most two digits after the decimal point
            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                // Returns when there is no dot (index -1) or when the dot is the first character,
                // so text like ".123" is not trimmed.
                if (posDot <= 0) return;
                if (temp.length() - posDot - 1 > 2) {
                    // Deletes only the third decimal digit. For "12.345" the dot is at 2 and three
                    // digits follow, so delete(5,6) leaves "12.34". Editing here calls
                    // afterTextChanged again, so a pasted "1.2345" loses one digit per pass until
                    // "1.23" remains.
                    s.delete(posDot + 3, posDot + 4);
                }
            }
        });
    }

    /**
     * Resets all three indicators to the empty image, then sets the given one to the checked
     * image. The reset must come first, or the chosen row would be cleared along with the others.
     */
    private void DotChange(ImageView dotimage) {
        zfb_right.setImageResource(R.drawable.recharge_kong);
        wx_right.setImageResource(R.drawable.recharge_kong);
        yl_right.setImageResource(R.drawable.recharge_kong);
        dotimage.setImageResource(R.drawable.recharge_right);
    }

    /**
     * One listener instance serves all three rows and picks the indicator from the clicked row's
     * id. Any other id does nothing.
     */
    private class ChargeOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.zfb_rl:
                    DotChange(zfb_right);
                    break;
                case R.id.wx_rl:
                    DotChange(wx_right);
                    break;
                case R.id.yl_rl:
                    DotChange(yl_right);
                    break;

            }
        }
    }

}
