/*
 * Shows the current user's patients in a ListView, loaded ten at a time from the
 * weihw.personal.requRecord request, with pull-to-refresh and load-more on a SpringView. Refresh
 * resets page to 1 and load-more increments it before getlist runs. The response handler then
 * clears the list on page 1, appends one map per returned record and hands the list to the
 * adapter. Tapping a row opens MyDoctorsAdviceActivity for that row's USER_ID when
 * OtherUtil.isLogined allows it.
 */
package com.bratarel.whdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.adapter.MinePatientAdapter;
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

public class MinePatientActivity extends BaseActivity {
	private List<Map<String, Object>> patientlist;
	private MinePatientAdapter adapter;
	/**
	 * 1-based page number sent as currentpage; the refresh listener changes it and the handler
	 * rolls it back on failure.
	 */
	private int page = 1;
	private SpringView refresh;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_minepatient);
		initTitle();
		initView();
	}

	private void initTitle() {
		TextView txt_title = getViewById(R.id.txt_title);
		txt_title.setText("我的患者");
		ImageView btn_back = getViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		patientlist = new ArrayList<Map<String, Object>>();
		adapter = new MinePatientAdapter(getContext(), patientlist);
		ListView listview = getViewById(R.id.invitation_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (OtherUtil.isLogined(getContext())) {
					startActivity(new Intent(getContext(), MyDoctorsAdviceActivity.class).putExtra("doctor_id", StringUtils.returnStr(patientlist.get(position).get("USER_ID"))));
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
				page = 1;
				try {
					getlist();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoadmore() {
				page++;
				try {
					getlist();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		NetSendQuest.CallFresh(refresh);
	}

	private void getlist() throws JSONException {
		JSONObject biz = new JSONObject();
		biz.put("user_id", SPUtil.getString(Constants.SP_USEREID));
		// This page size must match the 10 passed to NetSendQuest.ifLastlength in the handler.
		biz.put("currentpage", page);
		biz.put("pagesize", 10);
		SendRequest.getRequestData("weihw.personal.requRecord", biz, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what == 1) {
						String result = msg.obj.toString().trim();
						JSONObject js = new JSONObject(result);
						// This biz is the response array and hides the request object of the same
						// name within the handler.
						JSONArray biz = js.optJSONArray("biz");
						// Only a first-page response replaces the list, so a refresh drops old
						// rows while load-more keeps them.
						if (page == 1) {
							patientlist.clear();
						}
						if (biz.length() > 0) {
							for (int i = 0; i < biz.length(); i++) {
								js = biz.optJSONObject(i);
								Map<String, Object> mapsm = new HashMap<String, Object>();
								// Only these ten keys are copied from each record into its map;
								// USER_ID among them is what a row click sends on as doctor_id.
								String[] strzusm = { "ADDRESS", "AREA", "CID", "IMG_PATH", "LEVEL", "REQ_STATE", "RUSER_ID", "USER_ID", "USER_SEX", "USER_SNAME" };
								NetSendQuest.jsonChangelist(mapsm, strzusm, js);
								patientlist.add(mapsm);
							}
						}
						adapter.setlist(patientlist);
						NetSendQuest.ifLastlength(getContext(), biz, 10, refresh, page);
					}
					else {
						// A failed load-more undoes its increment, so page 2 falling back to 1
						// means the next load-more asks for page 2 again; page 1 is never lowered.
						if (page > 1) { page--; }
						NetSendQuest.jsonError(msg, getContext());
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after both branches and after a caught JSONException, so the SpringView
				// spinner stops whatever the outcome.
				refresh.onFinishFreshAndLoad();
			}
		}, getContext(), new HttpSetting(false));
	}
}
