/*
 * Builds the profile tab: a title, a header with the user's picture, nickname, level and
 * certification label, and rows that each open another activity. onCreateFrgView creates one
 * MineOnClick and hands it to initTop and initBottom. They register it on the wallet row, the
 * points row and seven lower rows; the personal-info row gets its own listener instead. The header
 * views are found once in initTop. onResume refills them on each resume from values stored through
 * SPUtil, so changes saved on other screens show when the user comes back.
 */
package com.bratarel.whdoctor.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.activity.MineActivationActivity;
import com.bratarel.whdoctor.activity.MineCerManageActivity;
import com.bratarel.whdoctor.activity.MineCollectionActivity;
import com.bratarel.whdoctor.activity.MineIntegralActivity;
import com.bratarel.whdoctor.activity.MinePatientActivity;
import com.bratarel.whdoctor.activity.MinePostActivity;
import com.bratarel.whdoctor.activity.MineServerActivity;
import com.bratarel.whdoctor.activity.MineSet;
import com.bratarel.whdoctor.activity.MineWalletActivity;
import com.bratarel.whdoctor.activity.PersonInformationActivity;
import com.bratarel.whdoctor.base.BaseFragment;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;
import com.bratarel.whdoctor.utilall.SPUtil;

public class MineFragment extends BaseFragment {
    /**
     * Kept as fields, unlike the rows, because onResume writes to them after setup.
     */
    private ImageView mine_head;
    private TextView  mine_name,mine_level,mine_authentication;


    @Override
    protected View onCreateFragmentLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_fragment_mine,container,false);
    }

    @Override
    protected void onCreateFrgView() {
        initTitle();
        // One listener instance serves every row and tells the rows apart by view id.
        MineOnClick mineOnClick=new MineOnClick();
        initTop(mineOnClick);
        initBottom(mineOnClick);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null checks let onResume run without failing if it comes before initTop has assigned
        // these fields.
        if(mine_head!=null){
            LoadLocalGlideUtil.displayFromNetwork(getContext(),
                    SPUtil.getString(Constants.SP_HEADPIC),mine_head,0);
        }
        if(mine_authentication!=null){
            // Set to the fixed text "已认证" on every resume; no stored value is read for it.
            mine_authentication.setText("已认证");
        }
        if(mine_name!=null){
            mine_name.setText(SPUtil.getString(Constants.SP_PETNAME));
        }
        if(mine_level!=null){
            // The stored level is shown after an "Lv" prefix; for example, a stored "3" shows as
            // Lv3.
            mine_level.setText("Lv"+SPUtil.getString(Constants.SP_LEVEL));
        }
    }

    /**
     * Registers the shared listener on the seven lower rows. Each id here needs a matching case in
     * MineOnClick, or its tap does nothing.
     */
    private void initBottom(MineOnClick mineOnClick) {
        RelativeLayout mine_post = getViewById(R.id.mine_post);
        mine_post.setOnClickListener(mineOnClick);

        RelativeLayout mine_collection = getViewById(R.id.mine_collection);
        mine_collection.setOnClickListener(mineOnClick);

        RelativeLayout mine_activation_code = getViewById(R.id.mine_activation);
        mine_activation_code.setOnClickListener(mineOnClick);

        RelativeLayout mine_set = getViewById(R.id.mine_set);
        mine_set.setOnClickListener(mineOnClick);

        RelativeLayout mine_service = getViewById(R.id.mine_service);
        mine_service.setOnClickListener(mineOnClick);

        RelativeLayout mine_patients = getViewById(R.id.mine_patients);
        mine_patients.setOnClickListener(mineOnClick);

        RelativeLayout mine_certificate = getViewById(R.id.mine_certificate);
        mine_certificate.setOnClickListener(mineOnClick);



    }
    private void initTitle(){
        TextView title = getViewById(R.id.txt_title);
        title.setText("我的");
    }

    private void initTop(MineOnClick mineOnClick) {
        mine_head = getViewById(R.id.mine_head);//头像
        mine_name = getViewById(R.id.mine_name);
        mine_level = getViewById(R.id.mine_level);
        mine_authentication = getViewById(R.id.mine_authentication);

        RelativeLayout mine_wallet = getViewById(R.id.mine_wallet);
        mine_wallet.setOnClickListener(mineOnClick);

        RelativeLayout mine_integral = getViewById(R.id.mine_integral);
        mine_integral.setOnClickListener(mineOnClick);

        RelativeLayout mine_personinfo = getViewById(R.id.mine_personinfo);
        // This row gets its own listener, so mine_personinfo has no case in MineOnClick.
        mine_personinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), PersonInformationActivity.class));
            }
        });

    }

    /**
     * Maps each registered row id to the activity it opens; an id with no case falls through and
     * does nothing.
     */
    private class MineOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.mine_wallet:
                    startActivity(new Intent(getContext(), MineWalletActivity.class));
                    break;
                case R.id.mine_integral:
                    startActivity(new Intent(getContext(), MineIntegralActivity.class));
                    break;
                case R.id.mine_post:
                    startActivity(new Intent(getContext(), MinePostActivity.class));
                    break;
                case R.id.mine_collection:
                    startActivity(new Intent(getContext(), MineCollectionActivity.class));
                    break;
                case R.id.mine_patients:
                    startActivity(new Intent(getContext(), MinePatientActivity.class));
                    break;
                case R.id.mine_service:
                    startActivity(new Intent(getContext(), MineServerActivity.class));
                    break;
                case R.id.mine_certificate:
                    startActivity(new Intent(getContext(), MineCerManageActivity.class));
                    break;
                case R.id.mine_activation:
                    startActivity(new Intent(getContext(), MineActivationActivity.class));
                    break;
                case R.id.mine_set:
                    startActivity(new Intent(getContext(), MineSet.class));
                    break;
            }
        }
    }
}
