/*
 * Shows a list of account operations that is filled locally: ten rows with the same fixed type,
 * amount and date, with no request and no paging.
 */
package com.bratarel.whdoctor.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.adapter.OperationreAdapter;
import com.bratarel.whdoctor.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationreFragment extends BaseFragment {
    private OperationreAdapter adapter;
    private List<Map<String,Object>> operalist;
    @Override
    protected View onCreateFragmentLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_fragment_operationre,container,false);
    }

    @Override
    protected void onCreateFrgView() {
        initView();
        getOperalist();
    }

    private void initView(){
        // The same list object backs the adapter from construction onward.
        operalist=new ArrayList<>();

        adapter=new OperationreAdapter(getContext(),operalist);
        ListView operationre_listview = getViewById(R.id.operationre_listview);
        operationre_listview.setAdapter(adapter);
    }

    /**
     * Appends rather than replaces, so each call adds ten more identical rows to operalist before
     * the list goes back to the adapter.
     */
    private void getOperalist(){
        for (int i=0;i<10;i++){
            Map<String,Object> map=new HashMap<>();
            map.put("style","金额充值");
            map.put("money","100元");
            map.put("time","2016-06-19");
            operalist.add(map);
        }
        adapter.setlist(operalist);
    }

}
