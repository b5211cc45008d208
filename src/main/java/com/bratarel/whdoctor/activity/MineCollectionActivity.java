/*
 * Shows the user's saved articles and videos as two pages of a SlidingViewPager, built once in
 * onCreate.
 */
package com.bratarel.whdoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.base.BaseFragment;
import com.bratarel.whdoctor.fragment.CollectionArticleFragment;
import com.bratarel.whdoctor.fragment.CollectionVideoFragment;
import com.bratarel.whdoctor.view.SlidingViewPager;

import java.util.ArrayList;
import java.util.List;

public class MineCollectionActivity extends BaseActivity {


    private SlidingViewPager collection_viewpager;

    /**
     * Index 0 holds the article fragment and index 1 the video fragment, matching the order of the
     * titles array.
     */
    private List<BaseFragment> listfragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_minecollection);
        initTitle();
        initPager();
        initView();
    }


    private void initTitle(){

        ImageView btn_back = getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        TextView txt_title = getViewById(R.id.txt_title);
        txt_title.setText("我的收藏");
    }


    private void initView(){

    }



    private void initPager(){
        collection_viewpager = getViewById(R.id.collection_viewpager);
        listfragment = new ArrayList<>();

        CollectionArticleFragment collectionArticleFragment = new CollectionArticleFragment();
        CollectionVideoFragment collectionVideoFragment = new CollectionVideoFragment();

        listfragment.add(collectionArticleFragment);
        listfragment.add(collectionVideoFragment);

        // Titles pair with listfragment by index, so both must keep the same length and order.
        String[] title = {"文章","视频"};

        // The pager receives the activity, the titles and the fragments in a single call.
        collection_viewpager.initView(this,title,listfragment);

        collection_viewpager.invalidate();


    }

}
