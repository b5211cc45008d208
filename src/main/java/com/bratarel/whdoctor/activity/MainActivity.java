/*
 * Hosts the app's main screen: four bottom tabs, each backed by a fragment that is shown inside
 * one container. onTabClick turns the tapped tab into an index, hides every fragment, adds the
 * chosen one on first use and then shows it. The personal tab needs the stored "LOGIN" flag. A
 * floating feedback button is created only when overlay permission is granted, and it is visible
 * only while the personal tab is current and the activity is started. Each resume refreshes the
 * patient-count badge from the server and passes the result to the patients fragment. Pressing
 * back twice within two seconds exits.
 */
package com.bratarel.whdoctor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.base.BaseApplication;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.fragment.Fragment2;
import com.bratarel.whdoctor.fragment.Fragment3;
import com.bratarel.whdoctor.fragment.HomePageFragment;
import com.bratarel.whdoctor.fragment.MineFragment;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.PermissionUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.ToastUtil;
import com.bratarel.whdoctor.view.FloatView;

import org.json.JSONException;
import org.json.JSONObject;

// 主页
public class MainActivity extends BaseActivity {
    /**
     * Time of the back press that last showed the exit toast. Starting at 0 makes the first press
     * always show the toast, because the current time is far more than 2000 ms past 0.
     */
    private long exitTime = 0;//双击关闭
    // 底部布局
    private LinearLayout[] mll;
    // 当前Tab
    private int currentTabIndex;
    // 新粉红点
    private TextView dot;
    private FloatView floatView;
    /**
     * Tab picked by the last onTabClick. It starts at 0 and keeps its old value when the personal
     * tab is tapped without login.
     */
    private int index;

    /**
     * The order matches mll and the 0–3 tab index, so fragments[index] and mll[index] always refer
     * to the same tab.
     */
    private Fragment[] fragments;
    private HomePageFragment homePageFragment;// 首页
    private Fragment2 fragment2;// 我的病人
    private Fragment3 fragment3;// 消息中心
    private MineFragment fragment4;//我的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_main);
        // Tabs and fragments are set up before ininView, which then looks up the badge view.
        initfrgView();
        ininView();
    }

    /**
     * 禁用滑动返回
     *
     * @return false
     */
    @Override
    protected boolean supportSlideBack() {
        return false;
    }

    private void ininView() {
        try {
            // When overlay permission is missing, floatView stays null, and every later use checks
            // for null first.
            if (PermissionUtil.selfPermissionGranted(getContext(), Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                floatView = findViewById(R.id.fun_tableshowview);
                floatView.setAnimation(null);
                floatView.createFloatView();
                // The view is built but kept hidden, because only the personal tab (index 3) makes
                // it visible.
                floatView.setGONE();
                floatView.setTableOnClick(new FloatView.TableshowviewOnClick() {
                    @Override
                    public void isTableShowView(boolean isopen) {
                        floatView.setGONE();
                        startActivity(new Intent(getContext(), FeedbackActivity.class));
                    }
                });
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 我的病人 新粉红点
        dot = getViewById(R.id.unread_address_number);
    }

    private void initfrgView() {
        mll = new LinearLayout[4];
        // 首页
        mll[0] = findViewById(R.id.main_ll1);
        // 我的病人
        mll[1] = findViewById(R.id.main_ll2);
        // 消息中心
        mll[2] = findViewById(R.id.main_ll3);
        // 个人中心
        mll[3] = findViewById(R.id.main_ll4);

        // currentTabIndex and index both default to 0, which matches this first selected tab and
        // the home fragment added below.
        mll[0].setSelected(true);

        registerForContextMenu(mll[1]);

        // 4个界面
        // 首页
        homePageFragment = new HomePageFragment();
        // 我的病人
        fragment2 = new Fragment2();
        fragment3 = new Fragment3();
        fragment4 = new MineFragment();

        fragments = new Fragment[]{homePageFragment, fragment2, fragment3, fragment4};

        // Only the home fragment is added now; the others are added the first time their tab is
        // tapped.
        getSupportFragmentManager().beginTransaction().add(R.id.main_ll_main, homePageFragment)
                .show(homePageFragment).commit();
    }

    // 切换Fragment
    public void onTabClick(View view) {
        switch (view.getId()) {
            // 首页
            case R.id.main_ll1:
                index = 0;
                break;
            // 我的病人
            case R.id.main_ll2:
                index = 1;
                break;
            // 消息中心
            case R.id.main_ll3:
                index = 2;
                break;
            // 个人中心
            case R.id.main_ll4:
                // Without login this opens LoginActivity and leaves index unchanged, so
                // currentTabIndex equals index and the tab does not change.
                if (!SPUtil.getBoolean("LOGIN", false)) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    index = 3;
                }

                break;
            default:
                break;
        }
        // Re-tapping the current tab skips the transaction. Hiding all four fragments before
        // showing one keeps exactly one visible.
        if (currentTabIndex != index) {// 当前Tab页不等于点击的页
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            hideFragments(trx);
            if (!fragments[index].isAdded()) {// 判断fragment是否已经添加
                trx.add(R.id.main_ll_main, fragments[index]);
            }
            trx.show(fragments[index]);
            // commitAllowingStateLoss lets the switch go through even after the state is saved,
            // for example when onResume triggers it through performClick.
            trx.commitAllowingStateLoss();
        }
        // The old tab is deselected before the new one is selected, so the two calls also work
        // when both indexes are the same.
        mll[currentTabIndex].setSelected(false);
        // 把当前tab设为选中状态
        mll[index].setSelected(true);
        // 重新指定当前Tab页
        currentTabIndex = index;

        if (floatView != null) {
            if (index == 3) {
                floatView.setVISIBLE();
            } else {
                floatView.setGONE();
            }
        }

    }

    /**
     * 隐藏Fragment
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homePageFragment != null) {
            transaction.hide(homePageFragment);
        }
        if (fragment2 != null) {
            transaction.hide(fragment2);
        }
        if (fragment3 != null) {
            transaction.hide(fragment3);
        }
        if (fragment4 != null) {
            transaction.hide(fragment4);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same flag decides both the badge and whether the personal tab may stay open.
        boolean islogin = SPUtil.getBoolean("LOGIN", false);
        if (islogin) {
            try {
                getCount();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            dot.setVisibility(View.GONE);
        }
        if (index == 3) {
            if (!islogin) {
                // A user who logged out while on the personal tab gets moved off it by running the
                // home tab's click handler.
                mll[0].performClick();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reshows the button that onStop hid, but only when the personal tab is current.
        if (floatView != null) {//底部浮动图标
            if (index == 3) {
                floatView.setVISIBLE();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (floatView != null) {//底部浮动图标
            floatView.setGONE();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (floatView != null) {//底部浮动图标
            floatView.finishFloatView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10 000 ms after a toast at 9 000 ms is 1 000 ms apart, so the
            // app terminates. At 12 000 ms it is 3 000 ms apart, so the toast shows again and the
            // timer resets.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.showShort(getContext(), "再按一次返回退出应用");
                exitTime = System.currentTimeMillis();
            } else {
                BaseApplication.getApplication().onTerminate();
            }
            // Back is consumed in both branches, so the default handling never finishes this
            // activity.
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        BaseApplication.getApplication().onTerminate();
    }

    /**
     * 我的病人人数
     */
    private void getCount() throws JSONException {
        String sid = "weihw.myPatient.count";
        JSONObject biz = new JSONObject();
        biz.put("user_id", SPUtil.getString(Constants.SP_USEREID));
        // The response comes back through this Handler. what == 1 carries the JSON text in obj,
        // and any other value goes to the shared error handler.
        SendRequest.getRequestData(sid, biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {

                try {
                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("biz")) {
                            JSONObject biz = jsonObject.optJSONObject("biz");
                            String patientAmount = biz.optString("patientAmount");
                            dot.setText(patientAmount);
                            // A count of "0" and a missing count (optString yields "") both hide
                            // the badge. Any other text, such as "5", shows it.
                            if (patientAmount.equals("0") || patientAmount.equals("")) {
                                dot.setVisibility(View.GONE);
                            } else {
                                dot.setVisibility(View.VISIBLE);
                            }
                            if (fragment2 != null) {
                                // The whole biz object is forwarded so the patients tab can use
                                // the same response without a second request.
                                fragment2.setPatient(biz);
                            }
                        } else {
                            NetSendQuest.jsonError(msg, getContext());

                        }

                    } else {
                        NetSendQuest.jsonError(msg, getContext());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, getContext(), new HttpSetting(false));

    }

}
