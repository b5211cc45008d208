/*
 * Builds the home tab: a title bar with a sign-in button and a search button, a row of buttons
 * that open other screens, and an auto-turning image banner. onCreateFrgView wires the buttons,
 * then the title bar, then the banner. onResume and onPause start and stop the banner's turning,
 * and onResume also refreshes the sign-in label. Most buttons check OtherUtil.isLogined before
 * opening their screen, while the consultation plaza and search open without that check. Sign-in
 * state is read with OtherUtil.isSigninToday, and a sign-in reply stores today's date under the
 * SIGNIN key through SPUtil.
 */
package com.bratarel.whdoctor.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.activity.AboutUs;
import com.bratarel.whdoctor.activity.ArticleListActivity;
import com.bratarel.whdoctor.activity.FollowupPatients;
import com.bratarel.whdoctor.activity.MedicalRecordsAdministration;
import com.bratarel.whdoctor.activity.MineActivationActivity;
import com.bratarel.whdoctor.activity.MineIntegralActivity;
import com.bratarel.whdoctor.activity.MinePhoneInforActivity;
import com.bratarel.whdoctor.activity.MyPictureTextConsultation;
import com.bratarel.whdoctor.activity.SearchActivity;
import com.bratarel.whdoctor.base.BaseFragment;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.utilall.OtherUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends BaseFragment {
    /**
     * Kept as a field so onResume can relabel it. It is null until initTitle runs, which is why
     * onResume checks it first.
     */
    private TextView btn_sign;
    private ConvenientBanner<String> convenientBanner;
    /**
     * The banner receives this same list instance in setPages and the list is filled afterwards,
     * so it must not be swapped for a new list.
     */
    private List<String> bannerImages = new ArrayList<>();

    @Override
    protected View onCreateFragmentLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_fragment_homepage, container, false);
    }

    @Override
    protected void onCreateFrgView() {
        initViewjump();
        initTitle();
        initConvenientBanner();
    }

    private void initViewjump() {
        Button homepage_casemanagement= getViewById(R.id.homepage_casemanagement);
        homepage_casemanagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen opens only when isLogined returns true; otherwise this click starts
                // nothing.
                if (OtherUtil.isLogined(getContext())){
                    startActivity(new Intent(getActivity(),MedicalRecordsAdministration.class));
                }
            }
        });
        Button homepage_consultationplaza= getViewById(R.id.homepage_consultationplaza);
        homepage_consultationplaza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the buttons around it, this one opens its screen without a login check.
                startActivity(new Intent(getActivity(),MyPictureTextConsultation.class));
            }
        });
        Button homepage_followuppatients= getViewById(R.id.homepage_followuppatients);
        homepage_followuppatients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OtherUtil.isLogined(getContext())){
                    startActivity(new Intent(getActivity(),FollowupPatients.class));
                }
            }
        });
        Button homepage_telephoneconsultation= getViewById(R.id.homepage_telephoneconsultation);
        homepage_telephoneconsultation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OtherUtil.isLogined(getContext())){
                    startActivity(new Intent(getActivity(),MinePhoneInforActivity.class));
                }
            }
        });
        Button homepage_dailytask= getViewById(R.id.homepage_dailytask);
        homepage_dailytask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OtherUtil.isLogined(getContext())){
                    startActivity(new Intent(getContext(),MineIntegralActivity.class));
                }
            }
        });
        Button homepage_paper= getViewById(R.id.homepage_paper);
        homepage_paper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OtherUtil.isLogined(getContext())){
                    startActivity(new Intent(getContext(),ArticleListActivity.class));
                }
            }
        });
        ImageButton home_whjs= getViewById(R.id.home_whjs);
        home_whjs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Fetches settings over the network and opens AboutUs from the reply, as
                    // handled in getSet.
                    getSet();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ImageButton home_yqkh= getViewById(R.id.home_yqkh);
        home_yqkh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OtherUtil.isLogined(getContext())){
                    startActivity(new Intent(getContext(),MineActivationActivity.class));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        if (convenientBanner!=null) {
            // Uses the same 5000 ms interval as in initConvenientBanner, and resumes the turning
            // that onPause stopped.
            convenientBanner.startTurning(5000);
        }
        if (btn_sign != null) {
            // The label is updated only when the LOGIN flag is true (it defaults to false);
            // otherwise it keeps its current text.
            boolean islogin = SPUtil.getBoolean("LOGIN", false);
            if (islogin) {
                // The local check comes first, and the server is asked only when this check says
                // the user has not signed in today.
                if (OtherUtil.isSigninToday()) {
                    btn_sign.setText("已签到");
                } else {
                    try {
                        NetSendQuest.isSignin(getContext(), new NetSendQuest.NetSendInface() {
                            @Override
                            public void resultSend(String result) {
                                // The label is set by checking isSigninToday again after the
                                // reply, not by reading result.
                                if (OtherUtil.isSigninToday()) {
                                    btn_sign.setText("已签到");
                                }else {
                                    btn_sign.setText("签到");
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //停止翻页
    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        if (convenientBanner!=null) {
            convenientBanner.stopTurning();
        }
    }

    private void initTitle() {
        btn_sign = getViewById(R.id.btn_sign);
        btn_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing in needs a login. If the user has already signed in today, only the
                // label is set and no request is sent.
                if (OtherUtil.isLogined(getContext())) {
                    if (OtherUtil.isSigninToday()) {
                        btn_sign.setText("已签到");
                    } else {
                        try {
                            NetSendQuest.getNote(getContext(), new NetSendQuest.NetSendInface() {
                                @Override
                                public void resultSend(String result) {
                                    // This runs in the getNote callback, so the label and the
                                    // stored SIGNIN date change only once getNote calls back.
                                    btn_sign.setText("已签到");
                                    SPUtil.putString("SIGNIN", TimeUtils.getToday());
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        TextView btn_other = getViewById(R.id.btn_other);
        btn_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SearchActivity.class));
            }
        });

        TextView txt_title = getViewById(R.id.txt_title);
        txt_title.setText("首页");
    }

    //初始化轮播图
    private void initConvenientBanner(){
        //本地图片集合
        convenientBanner = getViewById(R.id.convenientBanner);
        // setPages gets bannerImages while it is still empty. The images added below show up only
        // through notifyDataSetChanged on this same list instance.
        convenientBanner.setPages(
                new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, bannerImages)
                //设置两个点图片作为翻页指示器，不设置则没有指示器，可以根据自己需求自行配合自己的ViewPager的指示器
                .setPageIndicator(new int[]{R.drawable.b, R.drawable.w})
                .startTurning(5000)
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        bannerImages.add("drawable://" + R.drawable.banner1);
        bannerImages.add("drawable://" + R.drawable.banner2);
        bannerImages.add("drawable://" + R.drawable.banner3);
        // Needed because these three entries were added after setPages; without it the banner
        // would keep showing the empty list.
        convenientBanner.notifyDataSetChanged();
        // With the three images above the size is 3, so looping is turned on; a single image would
        // turn it off.
        if (bannerImages.size() < 2) {
            convenientBanner.setCanLoop(false);
        } else {
            convenientBanner.setCanLoop(true);
        }
    }

    /**
     * Makes one page view for the banner. createView builds an ImageView and keeps it in the
     * field, and UpdateUI loads that page's string into the same view. So on each holder,
     * createView has to run before UpdateUI.
     */
    public class LocalImageHolderView implements Holder<String> {
        private ImageView imageView;
        @Override
        public View createView(Context context) {
            //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
            imageView = new ImageView(context);
            // CENTER_CROP fills the whole page and crops images whose aspect ratio differs.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
            // The position argument is not used; only the string for this page decides what is
            // shown.
            ImageLoader.getInstance().displayImage(data, imageView);
        }
    }

    /**
     * The JSONException is declared for the caller, which catches it in the click handler. Errors
     * while parsing the reply are caught inside the callback.
     */
    private void getSet() throws JSONException {
        NetSendQuest.getSet(getContext(), true, new NetSendQuest.NetSendInface() {
            @Override
            public void resultSend(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    JSONObject biz=jsonObject.optJSONObject("biz");
                    // optString does not throw when aboutUs is absent, so AboutUs still opens.
                    String aboutUs=biz.optString("aboutUs");
                    Intent intent=new Intent(getContext(),AboutUs.class);
                    // AboutUs receives the aboutUs text under the webView extra key.
                    intent.putExtra("webView",aboutUs);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
