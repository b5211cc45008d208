/*
 * Shows the user's available points and today's point tasks, and opens the ranking screens.
 * initView shows the points cached in SPUtil, links two rows to RankingListActivity with different
 * extras, and sends one todaysTask request. The handler stores the new points back in SPUtil,
 * refills tasklist and calls initLinear. initLinear then inflates one task row per entry into
 * task_linearlayout. tasklist is written only by the handler and read only by initLinear, so the
 * rows can be built only after a reply.
 */
package com.bratarel.whdoctor.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.activity.RankingListActivity;
import com.bratarel.whdoctor.base.BaseFragment;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//积分获取--每日任务（碎片）
public class IntegralTaskFragment extends BaseFragment {
    private TextView integraltext;
    /**
     * One map per task, holding the keys listed in getIntegralTask.
     */
    private List<Map<String,Object>>tasklist;
    @Override
    protected View onCreateFragmentLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_fragment_todaytask,container, false);
    }

    @Override
    protected void onCreateFrgView() {
        initView();
    }
//初始化控件
    private void initView(){
        tasklist = new ArrayList<>();
        //可用积分
        integraltext = getViewById(R.id.task_availableintegral);
        // Shows the value last saved by a reply until the new reply replaces it.
        integraltext.setText(SPUtil.getString(Constants.SP_INTEGRALVAL));
        //积分排行榜
        RelativeLayout task_integraltable = getViewById(R.id.task_integraltable);
        task_integraltable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rows open the same activity; only the RankingList extra differs, 0 here and
                // 1 below.
                startActivity(new Intent(getContext(), RankingListActivity.class).putExtra("RankingList",0));
            }
        });
        //人气排行榜
        RelativeLayout task_popularitylist = getViewById(R.id.task_popularitylist);
        task_popularitylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), RankingListActivity.class).putExtra("RankingList",1));
            }
        });
        // Sent only here, once per view creation, and there is no refresh control on this screen.
        try {
            getIntegralTask();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //通过接口获取数据之后再初始化动态的linearlayout（每日积分任务）
    private void initLinear(){
        LinearLayout lin = getViewById(R.id.task_linearlayout);
        // Rows are appended to lin and none are removed first, one per entry in the list just
        // filled.
        for(int i = 0;i<tasklist.size();i++){
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_task, null);
            TextView task_taskname = view.findViewById(R.id.task_taskname);
            TextView task_fraction = view.findViewById(R.id.task_fraction);
            TextView task_button = view.findViewById(R.id.task_button);
            // Map values are read back through toString, so completed and effectiveTimes must be
            // integer text.
            int completed = Integer.parseInt(tasklist.get(i).get("completed").toString());
            int effectiveTimes = Integer.parseInt(tasklist.get(i).get("effectiveTimes").toString());
            task_taskname.setText(tasklist.get(i).get("taskName").toString());
            // A scoreValue of 5 is shown as "5分".
            task_fraction.setText(tasklist.get(i).get("scoreValue").toString()+"分");
            // For example, completed 2 and effectiveTimes 3 show "2/3".
            task_button.setText(completed+"/"+effectiveTimes);
            // With completed at 3 of 3, or higher, the count text is replaced and the button gets
            // white text on app_color_sel.
            if(completed >= effectiveTimes){
                //如果过做完了某一个任务，就设置成“已完成”
                task_button.setText("已完成");
                task_button.setTextColor(getResources().getColor(R.color.white));
                task_button.setBackgroundColor(getResources().getColor(R.color.app_color_sel));
            }
            lin.addView(view);
        }
    }
    //通过接口获取数据
    private void getIntegralTask()throws JSONException{
        JSONObject jsonObject = new JSONObject();
        // Only user_id is sent, with no page fields, so the whole task list arrives in one reply.
        jsonObject.put("user_id", SPUtil.getString(Constants.SP_USEREID));
        SendRequest.getRequestData("weihw.personal.todaysTask", jsonObject,new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject biz = jsonObject.optJSONObject("biz");
                        JSONArray list = biz.optJSONArray("list");
                        String points = biz.optString("points");
                        // Saving it means the next time this screen opens it shows this value
                        // before its own reply arrives.
                        SPUtil.putString(Constants.SP_INTEGRALVAL,points);//可用积分刷新之后，同步在本地文件中
                        integraltext.setText(points);
                        // Cleared so that the rows are built from this reply alone.
                        tasklist.clear();
                        for(int i=0;i<list.length();i++){
                            JSONObject onejson = list.optJSONObject(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            String[] keys = {"completed","effectiveTimes","scoreValue","taskName","taskType"};
                            NetSendQuest.jsonChangelist(map,keys, onejson);
                            tasklist.add(map);
                        }
                        initLinear();
                    } else {
                        // On an error reply, tasklist, the points text and the layout are all left
                        // unchanged.
                        NetSendQuest.jsonError(msg, getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, getContext(),new HttpSetting(false));
    }

}
