/*
 * Shows a paged list of follow-up patients for the logged-in user, loaded through pull-to-refresh
 * and load-more on a SpringView. Each gesture sets page and calls getListPatients. That method
 * posts weihw.randomPatients.myRandomPatients with a page size of 10 and the stored user id. The
 * Handler then clears wtlist on page 1, appends one map per returned row and pushes the list to
 * the adapter. Tapping a row opens MyDoctorsAdviceActivity for that row's user once a login check
 * passes.
 */
package com.bratarel.whdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.adapter.FollowupPatientsListViewAdapter;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.OtherUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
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

/**
 * 随访患者列表
 * @ClassName: FollowupPatients
 */
public class FollowupPatients extends BaseActivity {
	/**
	 * One-based page number: pull-down resets it to 1, load-more adds one, and the response
	 * handler reads it again to decide whether to clear the list.
	 */
	private int page=1;
	private FollowupPatientsListViewAdapter adapter;
	/**
	 * The same list instance is handed to the adapter and changed in place by the response
	 * handler.
	 */
	private List<Map<String, Object>> wtlist;//属性
	private SpringView refresh;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.followuppatients);
		initTitle();
		initView();
	}
	/**标题布局*/
	private void initTitle() {
		ImageView btn_back = getViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		TextView txt_title= getViewById(R.id.txt_title);
		txt_title.setText("随访患者");
	}
	/**页面元素初始化*/
	private void initView() {
		wtlist=new ArrayList<Map<String,Object>>();
		adapter=new FollowupPatientsListViewAdapter(this,wtlist);
		ListView listview= getViewById(R.id.followuppatients_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if(OtherUtil.isLogined(getContext())){
					// The row's USER_ID is sent as the doctor_id extra; when the login check
					// fails, nothing is started here.
					startActivity(new Intent(getContext(), MyDoctorsAdviceActivity.class).putExtra("doctor_id", StringUtils.returnStr(wtlist.get(position).get("USER_ID"))));
				}
			}
		});
		refresh = getViewById(R.id.refresh);
		refresh.setHeader(new AliHeader(this, R.mipmap.logo, true));
		refresh.setFooter(new AliFooter(this, false));
		refresh.setType(SpringView.Type.FOLLOW);
		refresh.setListener(new SpringView.OnFreshListener() {
			@Override
			public void onRefresh() {
				page=1;
			try {
				getListPatients();
			} catch (JSONException e) {e.printStackTrace();}
		}
		@Override
		public void onLoadmore() {
			page=page+1;
			try {
				getListPatients();
			} catch (JSONException e) {e.printStackTrace();}
		}
	});
		// initView never calls getListPatients directly, so data loads only through the refresh
		// listener set above.
		NetSendQuest.CallFresh(refresh);
}
	/**获取随访患者列表*/
	private void getListPatients() throws JSONException{
		JSONObject biz=new JSONObject();
		biz.put("page", page);
		biz.put("size", 10);
		// SP_USEREID holds the userId that LoginActivity copies from its login response.
		biz.put("USER_ID", SPUtil.getString(Constants.SP_USEREID));
		SendRequest.getRequestData("weihw.randomPatients.myRandomPatients", biz, new Handler(){
			public void handleMessage(Message msg) {
				try {if (msg.what == 1) {
					String result=msg.obj.toString().trim();
					JSONObject jsonObject=new JSONObject(result);
					if(jsonObject.has("biz")){
						JSONArray biz=jsonObject.optJSONArray("biz");
						// Example: after pages 1 and 2 (up to 20 rows), a pull-down sets page to 1
						// and this clear drops those rows before the new ones are added; load-more
						// pages append instead.
						if(page==1){
							wtlist.clear();
						}
						if(biz.length() >0){
							for (int i = 0; i <biz.length() ; i++) {
								JSONObject onejson=biz.optJSONObject(i);
								Map<String, Object> map=new HashMap<String, Object>();
								String[] strzu={"ADDRESS","CREA_USER","IMG_PATH", "LEVEL", "POSITION","QUE_ID","QUE_TITLE","USER_ID","USER_SEX","USER_SNAME"};
								NetSendQuest.jsonChangelist(map, strzu, onejson);
								wtlist.add(map);
							}
							adapter.setlist(wtlist);
						}
						// Runs whether or not rows arrived, with the same page size of 10 as the
						// request.
						NetSendQuest.ifLastlength(getContext(), biz, 10, refresh, page);
					}
					else{NetSendQuest.jsonError(msg,getContext());}
				} else {NetSendQuest.jsonError(msg,getContext());}} 
				catch (JSONException e) {e.printStackTrace();}
				// Sits after the catch, so it runs on success, on an error reply and on unparsable
				// JSON alike.
				refresh.onFinishFreshAndLoad();// 不能少，否则刷新头部和尾部一直处于转圈状态
			};
		},getContext(), new HttpSetting(false));

	}

}
