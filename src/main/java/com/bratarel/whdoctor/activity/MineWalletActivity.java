/*
 * Wallet screen that shows a balance and three buttons leading to the recharge, withdrawal and
 * operation-record screens. One WalletClick listener serves all three buttons and picks the target
 * activity from the id of the clicked view.
 */
package com.bratarel.whdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;

public class MineWalletActivity extends BaseActivity {
    /**
     * Balance label. initView writes a fixed literal into it, and nothing in this class loads the
     * balance from a request or computes it.
     */
    private TextView wallect_balance;//余额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_minewallet);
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
        txt_title.setText("我的钱包");
    }

    private void initView() {
        // A single listener instance is attached to all three buttons below. Its switch on the
        // view id is what tells the buttons apart.
        WalletClick walletClick = new WalletClick();
        wallect_balance = getViewById(R.id.wallect_balance);
        Button wallect_recharge = getViewById(R.id.wallect_recharge);
        Button wallect_withdrawals = getViewById(R.id.wallect_withdrawals);
        Button wallect_operationrecord = getViewById(R.id.wallect_operationrecord);

        wallect_recharge.setOnClickListener(walletClick);
        wallect_withdrawals.setOnClickListener(walletClick);
        wallect_operationrecord.setOnClickListener(walletClick);
        // The shown balance is this constant string and does not change while the screen is open.
        wallect_balance.setText("\uffe5200.00");
    }

    /**
     * Maps each button id to its screen: recharge to MineReChargeActivity, withdrawals to
     * MineWithdrawalsActivity and operation record to MineOperationreActivity. Any id not listed
     * does nothing.
     */
    private class WalletClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.wallect_recharge://充值
                    startActivity(new Intent(getContext(), MineReChargeActivity.class));
                    break;
                case R.id.wallect_withdrawals://提现
                    startActivity(new Intent(getContext(), MineWithdrawalsActivity.class));
                    break;
                case R.id.wallect_operationrecord://操作记录
                    startActivity(new Intent(getContext(), MineOperationreActivity.class));
                    break;
            }
        }
    }

}
