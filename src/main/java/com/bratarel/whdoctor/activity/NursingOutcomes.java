/*
 * Lets the user write a nursing result description and attach up to three result images, then
 * either store the case on the device or upload and submit it. Each image button records its slot
 * in index and opens a chooser. The gallery or camera result is cropped, and the final path goes
 * into that slot's tempFilepath field and preview. Save and submit both copy the description and
 * the three paths into the Case from the "Case" extra. Submit uploads three image groups
 * separately and collects the replies in the resultimage fields. Once all three are in, handle
 * builds and sends the save request.
 */
package com.bratarel.whdoctor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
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
import com.bratarel.whdoctor.utilall.DialogUtil;
import com.bratarel.whdoctor.utilall.FileUtil;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;
import com.bratarel.whdoctor.utilnet.UtilMethod;
import com.bratarel.whdoctor.view.Bimp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: NursingOutcomes
 * @Description: 护理结果页
 */
public class NursingOutcomes extends BaseActivity {
	private TextView saveButton, submitButton;
	private Case Mycase;
	private ImageView addImage1, addImage2, addImage3;
	private EditText edit_case_res_desc;
	/**
	 * Slot, from 1 to 3, that the next gallery, camera or crop result is written to. Each image
	 * button sets it before opening the chooser, so a result lands in the slot tapped last.
	 */
	private int index = 1;
	/**
	 * Per-slot image paths. A slot first holds the picked or shot source, and the crop output
	 * replaces it when the crop returns; if the crop is cancelled, the slot keeps the uncropped
	 * source. Empty means no image. Save and submit copy these into the case's result images.
	 */
	private String tempFilepath01 = "", tempFilepath02 = "", tempFilepath03 = "";
	/**
	 * The camera's file, stored in its slot only when the shot comes back, and the crop's own
	 * output file, stored in its slot only when the crop comes back.
	 */
	private String cameraFilepath = "", cropFilepath = "";
	/**
	 * Raw replies from the three uploads in SendCase. Each holds "" until its upload reports back,
	 * then the reply text on success, or the literal "null" on failure.
	 */
	private String resultimage01 = "", resultimage02 = "", resultimage03 = "";

	/**
	 * Order matters here: the layout must be set before views are looked up, and init must run
	 * before onclick, because onclick attaches listeners to the fields init fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nursingoutcomes);
		initTitle();
		init();
		onclick();
	}

	private void initTitle() {
		ImageView btn_back = getViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView name = getViewById(R.id.txt_title);
		name.setText("护理结果");
	}

	private void init() {
		saveButton = findViewById(R.id.nursingoutcomes_btn1);
		submitButton = findViewById(R.id.nursingoutcomes_btn2);
		addImage1 = findViewById(R.id.newlybuild_tj1);
		addImage2 = findViewById(R.id.newlybuild_tj2);
		addImage3 = findViewById(R.id.newlybuild_tj3);
		edit_case_res_desc = getViewById(R.id.edit_case_res_desc);
	}

	private void onclick() {
		// Save stores the case through CaseInfoDao and closes the page. Both buttons rebuild
		// Mycase from the "Case" intent extra on every click, then overwrite its result
		// description and its three result image paths.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String case_res_desc = edit_case_res_desc.getText().toString().trim();
				if (isTrue(case_res_desc)) {
					Mycase = (Case) getIntent().getSerializableExtra("Case");
					Mycase.setCase_res_desc(case_res_desc);
					Mycase.setCase_res_img01(tempFilepath01);
					Mycase.setCase_res_img02(tempFilepath02);
					Mycase.setCase_res_img03(tempFilepath03);
					CaseInfoDao.insertInfo(Mycase);
					finish();
				}
			}
		});
		// Same preparation as save, but it hands off to SendCase and handle, which read Mycase as
		// set here.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String case_res_desc = edit_case_res_desc.getText().toString().trim();
				if (isTrue(case_res_desc)) {
					Mycase = (Case) getIntent().getSerializableExtra("Case");
					Mycase.setCase_res_desc(case_res_desc);
					Mycase.setCase_res_img01(tempFilepath01);
					Mycase.setCase_res_img02(tempFilepath02);
					Mycase.setCase_res_img03(tempFilepath03);
					SendCase();
				}
			}
		});
		// Option 1 opens PickPhotoActivity under request 1. Option 2 opens the camera under
		// request 2, writing to a fresh temp file. That file is kept in cameraFilepath so it can
		// be found when the shot returns.
		addImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = 1;
				DialogUtil.showDialog(NursingOutcomes.this, new DialogUtil.DialogOnClick() {
					@Override
					public void OnClick(int num) {
						switch (num) {
							case 1: {
								Intent take_photo = new Intent(NursingOutcomes.this, PickPhotoActivity.class);
								take_photo.putExtra("type", "1");
								startActivityForResult(take_photo, 1);
								break;
							}
							case 2: {
								Intent openCameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								cameraFilepath = FileUtil.getTempFileName();
								openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(cameraFilepath)));
								startActivityForResult(openCameraIntent, 2);
								break;
							}
						}
					}
				});
			}
		});
		// Slot 2; same flow as slot 1.
		addImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = 2;
				DialogUtil.showDialog(NursingOutcomes.this, new DialogUtil.DialogOnClick() {
					@Override
					public void OnClick(int num) {
						switch (num) {
							case 1: {
								Intent take_photo = new Intent(NursingOutcomes.this, PickPhotoActivity.class);
								take_photo.putExtra("type", "1");
								startActivityForResult(take_photo, 1);
								break;
							}
							case 2: {
								Intent openCameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								cameraFilepath = FileUtil.getTempFileName();
								openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(cameraFilepath)));
								startActivityForResult(openCameraIntent, 2);
								break;
							}
						}
					}
				});
			}
		});
		// Slot 3; same flow as slot 1.
		addImage3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = 3;
				DialogUtil.showDialog(NursingOutcomes.this, new DialogUtil.DialogOnClick() {
					@Override
					public void OnClick(int num) {
						switch (num) {
							case 1: {
								Intent take_photo = new Intent(NursingOutcomes.this, PickPhotoActivity.class);
								take_photo.putExtra("type", "1");
								startActivityForResult(take_photo, 1);
								break;
							}
							case 2: {
								Intent openCameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								cameraFilepath = FileUtil.getTempFileName();
								openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(cameraFilepath)));
								startActivityForResult(openCameraIntent, 2);
								break;
							}
						}
					}
				});
			}
		});
	}

	/**
	 * A gallery pick (request 1, result code 1) or camera shot (request 2, RESULT_OK) stores the
	 * source path in the current slot and starts a 100 by 100 crop. The crop result (request 3)
	 * replaces that path with the crop file and shows it on the slot's button. Any other request
	 * or result code changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String picturePath = "";
		if (requestCode == 1 && resultCode == 1) {// 从图库选
			if (Bimp.drr.size() > 0) {
				// Selected paths are joined with commas and the trailing comma is cut: a single
				// pick "/x/a.jpg" becomes "/x/a.jpg," and then "/x/a.jpg".
				for (int i = 0; i < Bimp.drr.size(); i++) {
					String path = Bimp.drr.get(i);
					picturePath += path + ",";
				}
				// Cleared after reading, so the next pick does not see these paths again.
				Bimp.drr.clear();
				if (!"".equals(picturePath)) {
					picturePath = picturePath.substring(0, picturePath.length() - 1);
				}
				if (index == 1) {
					this.tempFilepath01 = picturePath;
					CropImage(new File(tempFilepath01), 100, 100);
				}
				if (index == 2) {
					this.tempFilepath02 = picturePath;
					CropImage(new File(tempFilepath02), 100, 100);
				}
				if (index == 3) {
					this.tempFilepath03 = picturePath;
					CropImage(new File(tempFilepath03), 100, 100);
				}
			} else {
				ToastUtil.showShort(this, "您还未选择图片");
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {// 相机
			if (index == 1) {
				this.tempFilepath01 = cameraFilepath;
				CropImage(new File(tempFilepath01), 100, 100);
			}
			if (index == 2) {
				this.tempFilepath02 = cameraFilepath;
				CropImage(new File(tempFilepath02), 100, 100);
			}
			if (index == 3) {
				this.tempFilepath03 = cameraFilepath;
				CropImage(new File(tempFilepath03), 100, 100);
			}
		} else if (requestCode == 3 && resultCode == RESULT_OK) {// 裁剪后的图片
			if (index == 1) {
				this.tempFilepath01 = cropFilepath;
				ShowImage(tempFilepath01, addImage1);
			}
			if (index == 2) {
				this.tempFilepath02 = cropFilepath;
				ShowImage(tempFilepath02, addImage2);
			}
			if (index == 3) {
				this.tempFilepath03 = cropFilepath;
				ShowImage(tempFilepath03, addImage3);
			}
		}
	}

	/** 裁剪图片 */
	public void CropImage(File mFile, int width, int height) {
		// Requests a square crop of width by height pixels (100 by 100 here), written to a new
		// file, and returns under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra("return-data", false);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("crop", "true");
		intent.setDataAndType(Uri.fromFile(mFile), "image/*");
		cropFilepath = FileUtil.getTempFileName();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropFilepath)));
		try {
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException e) {//没有剪切界面时用原图
			cropFilepath = mFile.getPath();
			// Replays the crop result by hand, with the source file as the crop file. The request
			// 3 branch never reads data, so passing null is fine, and the slot still gets the
			// image and its preview.
			onActivityResult(3, RESULT_OK, null);
		}
	}

	private void ShowImage(String imagePath, ImageView image) {
		LoadLocalGlideUtil.displayFromNetwork(this, imagePath, image, 1);
	}

	/**
	 * Returns false and shows a toast when the trimmed description fails StringUtils.isNotNull.
	 * Both buttons stop there, so nothing is saved or sent.
	 */
	private boolean isTrue(String case_res_desc) {
		boolean isValid = true;
		if (!StringUtils.isNotNull(case_res_desc)) {
			ToastUtil.showShort(getContext(), "护理结果描述不能为空");
			isValid = false;
		}
		return isValid;
	}

	/** 取图片 */
	private File[] getFileZu(String img01, String img02, String img03) {
		List<String> list = new ArrayList<String>();
		List<String> listnew = new ArrayList<String>();
		list.add(img01);
		list.add(img02);
		list.add(img03);
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			if (StringUtils.isNotNull(list.get(i)) && FileUtil.exists(list.get(i))) {
				count = count + 1;
				listnew.add(list.get(i));
			}
		}
		File[] file = null;
		if (count != 0) {
			file = new File[count];
			for (int i = 0; i < listnew.size(); i++) {
				file[i] = new File(listnew.get(i));
			}
		}
		return file;
	}

	/** 提交数据 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each of the three upload callbacks in SendCase calls this directly, not through the
			// message queue, and the blank message it passes is never read. Nothing happens until
			// all three reply fields pass isNotNull, so the call that fills the last field builds
			// and sends the request.
			try {
				if (StringUtils.isNotNull(resultimage01) && StringUtils.isNotNull(resultimage02)
						&& StringUtils.isNotNull(resultimage03)) {
					JSONObject biz = new JSONObject();
					JSONArray fileNameList;
					JSONArray filePathList;
					// A "null" reply, from a failed upload, gives empty name and path arrays; a
					// reply without "biz" adds neither key. Reply 1 feeds case_img_*, reply 2
					// feeds case_process_img_*, and reply 3 feeds case_res_img_*, matching the
					// groups uploaded in SendCase.
					if (!resultimage01.equals("null")) {
						JSONObject result01 = new JSONObject(resultimage01);
						if (result01.has("biz")) {
							JSONObject pathbiz = result01.optJSONObject("biz");
							fileNameList = pathbiz.optJSONArray("fileNameList");
							filePathList = pathbiz.optJSONArray("filePathList");
							biz.put("case_img_name", fileNameList);
							biz.put("case_img_path", filePathList);
						}
					} else {
						biz.put("case_img_name", new JSONArray());
						biz.put("case_img_path", new JSONArray());
					}
					if (!resultimage02.equals("null")) {
						JSONObject result02 = new JSONObject(resultimage02);
						if (result02.has("biz")) {
							JSONObject pathbiz = result02.optJSONObject("biz");
							fileNameList = pathbiz.optJSONArray("fileNameList");
							filePathList = pathbiz.optJSONArray("filePathList");
							biz.put("case_process_img_name", fileNameList);
							biz.put("case_process_img_path", filePathList);
						}
					} else {
						biz.put("case_process_img_name", new JSONArray());
						biz.put("case_process_img_path", new JSONArray());
					}
					if (!resultimage03.equals("null")) {
						JSONObject result03 = new JSONObject(resultimage03);
						if (result03.has("biz")) {
							JSONObject pathbiz = result03.optJSONObject("biz");
							fileNameList = pathbiz.optJSONArray("fileNameList");
							filePathList = pathbiz.optJSONArray("filePathList");
							biz.put("case_res_img_name", fileNameList);
							biz.put("case_res_img_path", filePathList);
						}
					} else {
						biz.put("case_res_img_name", new JSONArray());
						biz.put("case_res_img_path", new JSONArray());
					}

					biz.put("user_id", SPUtil.getString(Constants.SP_USEREID));
					// Mycase was set by the click handler before SendCase, so it holds the case
					// with this page's description and images.
					biz.put("case_title", Mycase.getCase_title());
					biz.put("case_type", Mycase.getCase_type());
					biz.put("case_body", Mycase.getCase_body());
					biz.put("case_desc", Mycase.getCase_desc());
					biz.put("case_process_desc", Mycase.getCase_process_desc());
					biz.put("case_res_desc", Mycase.getCase_res_desc());

					// Sends the assembled case as "weihw.caseMng.save". The spinner opened in
					// SendCase is closed in this callback.
					SendRequest.getRequestData("weihw.caseMng.save", biz, new Handler() {
						@Override
						public void handleMessage(Message msg1) {
							try {
								// A what of 1 counts as success, and its rmk text is shown. Other
								// codes go to NetSendQuest.jsonError. Either way, and also when
								// the reply cannot be parsed, the spinner closes and the page
								// finishes.
								if (msg1.what == 1) {
									String reply = msg1.obj.toString().trim();
									JSONObject result = new JSONObject(reply);
									String rmk = result.optString("rmk");// 提示信息
									ToastUtil.showShort(getContext(), rmk);
								} else {
									// 处理异常信息
									NetSendQuest.jsonError(msg1, getContext());
								}
							} catch (JSONException e) {
								e.printStackTrace();
								UtilMethod.dismissProgressDialog(getContext());// 关闭风火轮
								finish();
							}
							UtilMethod.dismissProgressDialog(getContext());// 关闭风火轮
							finish();
						}
					}, getContext(), new HttpSetting(false));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// An unreadable upload reply: the spinner closes and the three replies start empty
				// again, so the case can be sent once more.
				resultimage01 = resultimage02 = resultimage03 = "";
				UtilMethod.dismissProgressDialog(getContext());// 关闭风火轮
			}
		}
	};

	/** 发送数据 */
	private void SendCase() {
		// Starts three separate image uploads, one for each image group of the case: case, process
		// and result images. getFileZu turns each group into a File array. Each callback records
		// its reply, or "null" on failure, before calling handle, and handle does not depend on
		// the order the callbacks arrive in.
		UtilMethod.showSweetAlertDialog(getContext(), "正在请求数据");
		File[] file01 = getFileZu(Mycase.getCase_img01(), Mycase.getCase_img02(),
				Mycase.getCase_img03());
		SendRequest.getImageData(file01, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Message message = new Message();
				if (msg.what == 1) {
					resultimage01 = msg.obj.toString();
					handle.handleMessage(message);
				} else {
					resultimage01 = "null";
					handle.handleMessage(message);
				}
			}
		}, getContext(), new HttpSetting(false));

		File[] file02 = getFileZu(Mycase.getCase_process_img01(), Mycase.getCase_process_img02(),
				Mycase.getCase_process_img03());
		SendRequest.getImageData(file02, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Message message = new Message();
				if (msg.what == 1) {
					resultimage02 = msg.obj.toString();
					handle.handleMessage(message);
				} else {
					resultimage02 = "null";
					handle.handleMessage(message);
				}
			}
		}, getContext(), new HttpSetting(false));

		File[] file03 = getFileZu(Mycase.getCase_res_img01(), Mycase.getCase_res_img02(),
				Mycase.getCase_res_img03());
		SendRequest.getImageData(file03, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Message message = new Message();
				if (msg.what == 1) {
					resultimage03 = msg.obj.toString();
					handle.handleMessage(message);
				} else {
					resultimage03 = "null";
					handle.handleMessage(message);
				}
			}
		}, getContext(), new HttpSetting(false));
	}

}
