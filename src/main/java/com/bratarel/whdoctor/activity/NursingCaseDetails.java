/*
 * Shows one nursing case as three text sections and nine image slots, with three slots each for
 * description, process and result. If the intent carries a non-empty "CID", the case comes from
 * the server and the like button is shown. Otherwise the case is read through CaseInfoDao using
 * the "id" extra, and the like button is hidden. Server replies arrive on Handler callbacks, where
 * what == 1 is handled as success and any other value goes to NetSendQuest.jsonError.
 */
package com.bratarel.whdoctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.db.CaseInfoDao;
import com.bratarel.whdoctor.entity.Case;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;
import com.bratarel.whdoctor.utilall.OtherUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 护理病例信息详情
 */
public class NursingCaseDetails extends BaseActivity {

	/**
	 * image01-03 show description images, image04-06 process images and image07-09 result images;
	 * both loaders keep this mapping. praise is the like button, whose drawable reflects the
	 * server's like state.
	 */
	private ImageView image01,image02,image03,image04,image05,image06,image07,image08,image09,praise;
	/**
	 * edit01, edit02 and edit03 receive the description, process and result text, in that order.
	 */
	private TextView edit01,edit02,edit03;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nursingcasedetails);
		initTitle();
		// initView must run before the branch below, because both loaders and the visibility calls
		// use the fields it assigns.
		initView();
		// The presence of "CID" selects the data source. With it the case is fetched remotely;
		// without it the "id" extra is used for a local lookup.
		if (StringUtils.isNotNull(getIntent().getStringExtra("CID"))) {
			praise.setVisibility(View.VISIBLE);
			try {
				getDetails();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			praise.setVisibility(View.GONE);
			getLocal();
		}
	}

	/**
	 * Runs after onCreate and again each time the activity returns to the foreground, so the like
	 * icon is re-queried whenever the screen is shown again.
	 */
	protected void onResume() {
		super.onResume();
		// Only the stored "LOGIN" flag gates this query. It runs in both onCreate branches,
		// including the local one where the like button is hidden.
		boolean islogin = SPUtil.getBoolean("LOGIN", false);
		if (islogin) {
			try {
				getIsPraise();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initTitle() {
		ImageView btn_back = getViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                finish();
			}
		});
		TextView txt_title = getViewById(R.id.txt_title);
		txt_title.setText("详情");
	}

	private void initView(){
		image01 = getViewById(R.id.image01);
		image02 = getViewById(R.id.image02);
		image03 = getViewById(R.id.image03);
		image04 = getViewById(R.id.image04);
		image05 = getViewById(R.id.image05);
		image06 = getViewById(R.id.image06);
		image07 = getViewById(R.id.image07);
		image08 = getViewById(R.id.image08);
		image09 = getViewById(R.id.image09);
		edit01 = getViewById(R.id.edit01);
		edit02 = getViewById(R.id.edit02);
		edit03 = getViewById(R.id.edit03);
		praise = getViewById(R.id.praise);
		praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When isLogined returns false, the tap sends nothing from here.
				if (OtherUtil.isLogined(getContext())) {
					try {
						sendPraise();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Looks up the stored case by the "id" extra and fills the views with the same text and image
	 * mapping that getDetails uses.
	 */
	private void getLocal(){
		String id = getIntent().getStringExtra("id");
		Case mycase = CaseInfoDao.OneCase(id);
		edit01.setText(mycase.getCase_desc());
		edit02.setText(mycase.getCase_process_desc());
		edit03.setText(mycase.getCase_res_desc());
		LoadLocalGlideUtil.displayFromNetwork(getContext(), mycase.getCase_img01(), image01,2);
		LoadLocalGlideUtil.displayFromNetwork(getContext(), mycase.getCase_img02(), image02,2);
		LoadLocalGlideUtil.displayFromNetwork(getContext(), mycase.getCase_img03(), image03,2);
		LoadLocalGlideUtil.displayFromNetwork(getContext(), mycase.getCase_process_img01(), image04,2);
		LoadLocalGlideUtil.displayFromNetwork(getContext(), mycase.getCase_process_img02(), image05,2);
		LoadLocalGlideUtil.displayFromNetwork(getContext(), mycase.getCase_process_img03(), image06,2);
		LoadLocalGlideUtil.displayFromNetwork(getContext(), mycase.getCase_res_img01(), image07,2);
		LoadLocalGlideUtil.displayFromNetwork(getContext(), mycase.getCase_res_img02(), image08,2);
		LoadLocalGlideUtil.displayFromNetwork(getContext(), mycase.getCase_res_img03(), image09,2);
	}

	/**
	 * 网络获取详情
	 */
	private void getDetails() throws JSONException{
		JSONObject biz = new JSONObject();
		biz.put("CID",getIntent().getStringExtra("CID"));
		// Uses HttpSetting(false), as getIsPraise does; sendPraise is the only request here that
		// passes true.
		SendRequest.getRequestData("weihw.NC.getD", biz, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					if(msg.what==1){
						String result = msg.obj.toString().trim();
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.has("biz")){
							JSONObject biz = jsonObject.optJSONObject("biz");
							// Braces are stripped from the serialized object, so an empty "{}"
							// becomes "" and the block is skipped, leaving all views unfilled.
							if(StringUtils.isNotNull(biz.toString().replace("{","").replace("}",""))){
								Map<String, Object> map = new HashMap<>();
								String[] keys = new String[] { "CASE_BODY", "CASE_DESC", "CASE_PRAISE_VAL", "CASE_PROCES",
										"CASE_RES_DESC", "CASE_TITLE", "CASE_TYPE", "CASE_VIEW_VAL", "CID", "CREA_IP",
										"CREA_TIME", "IS_UPLOAD", "MODULE_CODE", "UPLOAD_TIME", "UPLOAD_UID",
										"USER_ID" };
								// The three texts below are read from map by their keys, so
								// CASE_DESC, CASE_PROCES and CASE_RES_DESC must stay in keys.
								NetSendQuest.jsonChangelist(map, keys, biz);

								String CASE_DESC = map.get("CASE_DESC").toString().trim();
								String CASE_PROCES = map.get("CASE_PROCES").toString().trim();
								String CASE_RES_DESC = map.get("CASE_RES_DESC").toString().trim();
								edit01.setText(CASE_DESC);
								edit02.setText(CASE_PROCES);
								edit03.setText(CASE_RES_DESC);


								// optJSONArray returns null when the key is missing or is not an
								// array. The loop conditions below test for null, so a missing
								// list shows no images in its three slots.
								JSONArray list_desc = biz.optJSONArray("list_desc");
								JSONArray list_process_desc = biz.optJSONArray("list_process_desc");
								JSONArray list_res_desc = biz.optJSONArray("list_res_desc");

								// Only indices 0-2 reach an image slot. A list with fewer entries,
								// or none at all, leaves the remaining slots unchanged, and entries
								// past the third are not displayed.
								for(int i=0;list_desc!=null&&i<list_desc.length();i++){
									// Each entry is expected to be an object holding FILE_URL.
									// optString yields "" when that field is absent.
									JSONObject onejson = list_desc.optJSONObject(i);
									String FILE_URL = onejson.optString("FILE_URL");
									if(i==0){
										LoadLocalGlideUtil.displayFromNetwork(getContext(), FILE_URL, image01,2);
									}else if(i==1){
										LoadLocalGlideUtil.displayFromNetwork(getContext(), FILE_URL, image02,2);
									}else if(i==2){
										LoadLocalGlideUtil.displayFromNetwork(getContext(), FILE_URL, image03,2);
									}
								}

								for(int i=0;list_process_desc!=null&&i<list_process_desc.length();i++){
									JSONObject onejson = list_process_desc.optJSONObject(i);
									String FILE_URL = onejson.optString("FILE_URL");
									if(i==0){
										LoadLocalGlideUtil.displayFromNetwork(getContext(), FILE_URL, image04,2);
									}else if(i==1){
										LoadLocalGlideUtil.displayFromNetwork(getContext(), FILE_URL, image05,2);
									}else if(i==2){
										LoadLocalGlideUtil.displayFromNetwork(getContext(), FILE_URL, image06,2);
									}
								}

								for(int i=0;list_res_desc!=null&&i<list_res_desc.length();i++){
									JSONObject onejson = list_res_desc.optJSONObject(i);
									String FILE_URL = onejson.optString("FILE_URL");
									if(i==0){
										LoadLocalGlideUtil.displayFromNetwork(getContext(), FILE_URL, image07,2);
									}else if(i==1){
										LoadLocalGlideUtil.displayFromNetwork(getContext(), FILE_URL, image08,2);
									}else if(i==2){
										LoadLocalGlideUtil.displayFromNetwork(getContext(), FILE_URL, image09,2);
									}
								}
							}
						}
					}else{
						NetSendQuest.jsonError(msg, getContext());
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		},getContext(), new HttpSetting(false));
	}


	/**
	 * 获取点赞
	 */
	private void getIsPraise() throws JSONException {
		JSONObject biz = new JSONObject();
		biz.put("USER_ID", SPUtil.getString(Constants.SP_USEREID));
		// Module key for doctor cases. Keep it identical to the value sent in sendPraise, or the
		// state query and the like action refer to different modules.
		biz.put("MODULAR", "weihu_doctor_case");
		biz.put("CONTENT_ID",getIntent().getStringExtra("CID"));
		SendRequest.getRequestData("weihw.isPraise.isPraise", biz, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what == 1) {
						String result = msg.obj.toString().trim();
						JSONObject jsonObject = new JSONObject(result);
						// The reply's "biz" object carries the like state as the string field
						// isPraise.
						JSONObject biz = jsonObject.optJSONObject("biz");
						String isPraise = biz.optString("isPraise");
						// "1" shows the liked drawable and "0" the not-liked one. "-1", an empty
						// string or any other value leaves the current icon unchanged.
						if (isPraise.equals("1")) {
							praise.setImageResource(R.drawable.yidainzan);
						} else if (isPraise.equals("0")) {
							praise.setImageResource(R.drawable.dz12x);
						} else if (isPraise.equals("-1")) {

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


	/**
	 * 点赞
	 */
	private void sendPraise() throws JSONException {
		// Sends a like for this case, then refreshes the icon from the server instead of toggling
		// it locally.
		JSONObject biz = new JSONObject();
		biz.put("USER_ID", SPUtil.getString(Constants.SP_USEREID));
		biz.put("MODULAR", "weihu_doctor_case");
		// Here the content id is sent under "CID", while getIsPraise sends the same extra as
		// "CONTENT_ID".
		biz.put("CID",getIntent().getStringExtra("CID"));
		SendRequest.getRequestData("weihw.NC.toP", biz, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what == 1) {
						String result = msg.obj.toString().trim();
						JSONObject jsonObject = new JSONObject(result);
						// The server's "rmk" text is shown as-is, even if it is empty.
						String rmk = jsonObject.optString("rmk");
						ToastUtil.showShort(getContext(), rmk);
						// Re-querying after every successful reply keeps the icon consistent with
						// the server. This holds whether the action added a like or was refused.
						getIsPraise();
					} else {
						NetSendQuest.jsonError(msg, getContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, getContext(), new HttpSetting(true));
	}

}
