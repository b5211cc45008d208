/*
 * Shows a balance and a withdrawable amount, and lets the user pick one of three payout rows by
 * marking that row's check image. onCreateFrgView fills in the amounts, then attaches one shared
 * click listener to all three rows. The listener routes by view id to DotChange, which clears all
 * three markers before setting the chosen one.
 */
package com.bratarel.whdoctor.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseFragment;

public class WithdrawalsFragment extends BaseFragment {

    private TextView withdrawals_balance, withdrawals_cash;
    private ImageView zfb_right, wx_right, yl_right;

    @Override
    protected View onCreateFragmentLayout(final LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.layout_fragment_withdrawals, container, false);
    }

    @Override
    protected void onCreateFrgView() {
        initTop();
        initBottom();
    }

    private void initTop() {
        withdrawals_balance = getViewById(R.id.withdrawals_balance);
        withdrawals_cash = getViewById(R.id.withdrawals_cash);
        // The amounts are fixed strings joined with the 元 suffix. No balance is read from the
        // server here.
        withdrawals_balance.setText("200" + "元");
        withdrawals_cash.setText("100" + "元");
    }

    private void initBottom() {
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


    }

    /**
     * Clearing all three images first leaves at most one row marked after any click. This relies
     * on initBottom having assigned the three ImageView fields.
     */
    private void DotChange(ImageView dotimage) {
        zfb_right.setImageResource(R.drawable.recharge_kong);
        wx_right.setImageResource(R.drawable.recharge_kong);
        yl_right.setImageResource(R.drawable.recharge_kong);
        dotimage.setImageResource(R.drawable.recharge_right);
    }

    /**
     * A single instance is shared by the three rows, so it tells them apart by the clicked view's
     * id.
     */
    private class ChargeOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the three row ids change the marker. A click from any other view matches no
            // case and does nothing.
            switch (v.getId()) {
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
