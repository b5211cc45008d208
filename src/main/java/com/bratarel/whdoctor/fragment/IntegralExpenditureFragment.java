/*
 * Shows a paged list of integral expenditure records inside a pull-to-refresh SpringView. initView
 * binds a ListView to an adapter over expenditurelist and registers pull-down and load-more
 * callbacks, and both of them call getExpenditureList. The reply handler either rebuilds or
 * extends expenditurelist, hands it to the adapter and then ends the SpringView animation. The
 * page field is shared by the callbacks and the handler, so it has to be set before each request
 * is sent.
 */
package com.bratarel.whdoctor.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.adapter.ExpenditureAdapter;
import com.bratarel.whdoctor.base.BaseFragment;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//积分支出记录（碎片）
public class IntegralExpenditureFragment  extends BaseFragment {
    private ExpenditureAdapter expenditureAdapter;
    /**
     * Assigned only in initView; the adapter is built with this instance and setlist gets the same
     * one, so rows are changed in place.
     */
    private List<Map<String, Object>> expenditurelist;
    private SpringView refresh;
    /**
     * Sent as currentpage and starts at 1; pull-down resets it to 1, load-more raises it, and a
     * failed reply lowers it again, never below 1.
     */
    private int page = 1;
    @Override
    protected View onCreateFragmentLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_fragment_expenditure,container,false);
    }

    @Override
    protected void onCreateFrgView() {
        initView();
    }
//初始化
    private void initView(){
        expenditurelist = new ArrayList<>();
        ListView expenditure_listview = getViewById(R.id.expenditure_listview);
        expenditureAdapter = new ExpenditureAdapter(getContext(),expenditurelist);
        expenditure_listview.setAdapter(expenditureAdapter);

        refresh = getViewById(R.id.refresh);
        refresh.setHeader(new AliHeader(getContext(), R.mipmap.logo, true));
        refresh.setFooter(new AliFooter(getContext(), false));
        refresh.setType(SpringView.Type.FOLLOW);
        refresh.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // With page back at 1 the handler clears the old rows before adding the new ones.
                page = 1;
                try {
                    getExpenditureList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadmore() {
                // Incremented before sending; the handler reads page when the reply arrives, so it
                // sees this new value, and steps it back when the request fails.
                page++;
                try {
                    getExpenditureList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //自动刷新
        NetSendQuest.CallFresh(refresh);
    }
    //获取支出记录
    private void getExpenditureList()throws JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", SPUtil.getString(Constants.SP_USEREID));
        // With pagesize 10, a refresh followed by four load-mores sends currentpage 5 on the last
        // request.
        jsonObject.put("currentpage",page);
        jsonObject.put("pagesize",10);
        // The Handler is created on the thread running this method, so handleMessage runs on that
        // thread's looper; it changes views and the list, which is why the call comes from the
        // SpringView callbacks on the UI thread.
        SendRequest.getRequestData("weihw.personal.integralCostRecord", jsonObject,new Handler() {
            @Override
            public void handleMessage(Message msg) {
               try {
                    // A what of 1 is the success path; any other value goes to jsonError and
                    // undoes a load-more increment.
                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray biz = jsonObject.optJSONArray("biz");
                        if(page == 1){
                            expenditurelist.clear();
                        }
                        // The adapter is handed the list every time, so an empty page 1 empties it.
                        if(biz.length() > 0){
                            for(int i=0;i<biz.length();i++){
                                JSONObject onejson = biz.optJSONObject(i);
                                Map<String, Object> map = new HashMap<String, Object>();
                                String[] keys = {"cid","payDesc","payIp","payPoints","payTime","userId"};
                                NetSendQuest.jsonChangelist(map,keys, onejson);
                                expenditurelist.add(map);
                            }
                        }
                        expenditureAdapter.setlist(expenditurelist);
                        // Called after the adapter has the updated list, with the raw array, the
                        // page size 10 and the current page.
                        NetSendQuest.ifLastlength(getContext(),biz,10,refresh,page);
                    } else {
                        // For example, a failed request for page 3 puts page back to 2, so the
                        // next load-more asks for 3 again.
                        if (page > 1) { page--; }
                        NetSendQuest.jsonError(msg, getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This sits outside the try, so it runs after a JSONException as well as after
                // success or error, and ends whichever animation started the request.
                refresh.onFinishFreshAndLoad();
            }
        }, getContext(),new HttpSetting(false));
    }

}
