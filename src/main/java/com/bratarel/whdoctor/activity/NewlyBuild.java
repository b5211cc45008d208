/*
 * Collects a new case's title, type, body, description and up to three images, then hands them to
 * NursingProcess as a Case. Tapping an image slot stores the slot number in index and opens a
 * choice dialog: the gallery picker returns as request 1 and the camera as request 2. Both results
 * store a path in that slot and call CropImage. CropImage returns as request 3, or calls
 * onActivityResult itself when no crop screen exists, and request 3 stores the final path and
 * shows it. The case-type options are fetched once into dataList and then reused for each later
 * dialog.
 */
package com.bratarel.whdoctor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.entity.Case;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.utilall.DialogUtil;
import com.bratarel.whdoctor.utilall.FileUtil;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;
import com.bratarel.whdoctor.view.Bimp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewlyBuild extends BaseActivity {

    String[] strings = {
            "造口并发症",
            "口腔造口病",
            "疾病性疾病"

    };

    /**
     * caseTypeText's text is both the value submitted as the case type and the current choice
     * handed to the selection dialog.
     */
    private TextView caseTypeText, nextButton;

    private LinearLayout caseTypeLayout;//病例类型选择布局

    private ImageView addImage1, addImage2, addImage3;

    private EditText edit_title, edit_body, edit_desc;


    /**
     * Option maps with keys itemName and itemValue, filled by the first response that has "biz"
     * and reused afterwards; created in onclick(), which must run before getParelist.
     */
    private List<Map<String, Object>> dataList;

    /**
     * Slot (1 to 3) that the next picker, camera or crop result belongs to; it is set on each
     * image click and must survive the whole round trip through the other activities.
     */
    private int index = 1;

    /**
     * An empty string means the slot has no image. After a pick or shot the slot briefly holds the
     * uncropped path; if the crop is then cancelled, request 3 never succeeds and that uncropped
     * path stays.
     */
    private String tempFilepath01 = "";
    private String tempFilepath02 = "";
    private String tempFilepath03 = "";
    /**
     * The camera's file, stored in its slot only when the shot comes back, and the crop's own output
     * file, stored in its slot only when the crop comes back.
     */
    private String cameraFilepath = "";
    private String cropFilepath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init() looks up views, and init() must run before
        // onclick() attaches listeners to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newlybuild);
        initTitle();//加载标题
        init();//初始化控件
        onclick();//加载点击事件
    }

    /**
     * 加载标题
     */
    private void initTitle() {
        ImageView btn_back = getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = getViewById(R.id.txt_title);
        title.setText("新建病例");
    }

    /**
     * 初始化控件
     */
    private void init() {
        caseTypeText = findViewById(R.id.fl);
        nextButton = findViewById(R.id.next1);

        addImage1 = findViewById(R.id.newlybuild_tj1);
        addImage2 = findViewById(R.id.newlybuild_tj2);
        addImage3 = findViewById(R.id.newlybuild_tj3);

        caseTypeLayout = getViewById(R.id.sex_lin);

        edit_title = getViewById(R.id.edit_title);
        edit_body = getViewById(R.id.edit_body);
        edit_desc = getViewById(R.id.edit_desc);

    }

    /**
     * 点击事件
     */
    private void onclick() {

        // Created before any listener exists, so the case-type click can never see a null list.
        dataList = new ArrayList<>();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Values are trimmed so surrounding spaces are never stored in the Case.
                String case_title = edit_title.getText().toString().trim();
                String case_type = caseTypeText.getText().toString().trim();
                String case_body = edit_body.getText().toString().trim();
                String case_desc = edit_desc.getText().toString().trim();

                // Only the four text fields are checked; an image slot never filled is passed on
                // as an empty string.
                if (isTrue(case_title, case_type, case_body, case_desc)) {
                    Intent intent = new Intent(NewlyBuild.this, NursingProcess.class);
                    Case mycase = new Case();
                    mycase.setCase_title(case_title);//病例标题
                    mycase.setCase_type(case_type);//病例类型
                    mycase.setCase_body(case_body);//病症主题
                    mycase.setCase_desc(case_desc);//病症描述
                    mycase.setCase_img01(tempFilepath01);//图片路径一
                    mycase.setCase_img02(tempFilepath02);//图片路径二
                    mycase.setCase_img03(tempFilepath03);//图片路径三
                    intent.putExtra("Case", mycase);
                    startActivity(intent);
                    // Finishing here removes this screen from the back stack, so going back from
                    // NursingProcess does not return to the form.
                    finish();

                }
            }
        });


        //点击选择病例类型
        caseTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The id string is only sent to the server when dataList is still empty; a
                    // cached list ignores it.
                    getParelist("03b86ee1335149e7992aeebee931db60", "病例类型", caseTypeText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        addImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slot number is stored before the dialog opens because the chosen result
                // arrives later in onActivityResult and is routed only by index.
                index = 1;
                DialogUtil.showDialog(NewlyBuild.this, new DialogUtil.DialogOnClick() {
                    @Override
                    public void OnClick(int num) {
                        // Choice 1 opens the in-app picker, choice 2 the camera; any other number
                        // starts nothing.
                        switch (num) {
                            case 1:
                                // The picker's chosen paths come back through the shared Bimp.drr
                                // list, not through the result Intent.
                                Intent take_photo = new Intent(NewlyBuild.this, PickPhotoActivity.class);
                                take_photo.putExtra("type", "1");
                                startActivityForResult(take_photo, 1);
                                break;
                            case 2:
                                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The path is stored before the camera starts so the request 2
                                // result can find the file; the slot keeps its picture until then.
                                cameraFilepath = FileUtil.getTempFileName();
                                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilepath)));
                                startActivityForResult(openCameraIntent, 2);
                                break;
                        }
                    }
                });
            }
        });

        addImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the first slot, routed to slot 2.
                index = 2;
                DialogUtil.showDialog(NewlyBuild.this, new DialogUtil.DialogOnClick() {
                    @Override
                    public void OnClick(int num) {
                        switch (num) {
                            case 1:
                                Intent take_photo = new Intent(NewlyBuild.this, PickPhotoActivity.class);
                                take_photo.putExtra("type", "1");
                                startActivityForResult(take_photo, 1);
                                break;
                            case 2:
                                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraFilepath = FileUtil.getTempFileName();
                                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilepath)));
                                startActivityForResult(openCameraIntent, 2);
                                break;
                        }
                    }
                });
            }
        });

        addImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the first slot, routed to slot 3.
                index = 3;
                DialogUtil.showDialog(NewlyBuild.this, new DialogUtil.DialogOnClick() {
                    @Override
                    public void OnClick(int num) {
                        switch (num) {
                            case 1:
                                Intent take_photo = new Intent(NewlyBuild.this, PickPhotoActivity.class);
                                take_photo.putExtra("type", "1");
                                startActivityForResult(take_photo, 1);
                                break;
                            case 2:
                                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraFilepath = FileUtil.getTempFileName();
                                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilepath)));
                                startActivityForResult(openCameraIntent, 2);
                                break;
                        }
                    }
                });
            }
        });

    }


    /**
     * 校验输入是否完整，不完整时提示
     */
    private boolean isTrue(String case_title, String case_type, String case_body, String case_desc) {
        // Fields are checked in order and only the first empty one is reported; with both title
        // and description empty, only the title message appears.
        boolean is = false;
        if (!StringUtils.isNotNull(case_title)) {
            ToastUtil.showShort(getContext(), "病例名称不能为空");
        } else if (!StringUtils.isNotNull(case_type)) {
            ToastUtil.showShort(getContext(), "分类不能为空");
        } else if (!StringUtils.isNotNull(case_body)) {
            ToastUtil.showShort(getContext(), "主题不能为空");
        } else if (!StringUtils.isNotNull(case_desc)) {
            ToastUtil.showShort(getContext(), "描述不能为空");
        } else {
            is = true;
        }
        return is;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker reports success with its own result code 1, not RESULT_OK.
        if (requestCode == 1 && resultCode == 1) {
            // Bimp.drr is static and shared, so it is cleared after reading; otherwise the next
            // pick would still hold these paths.
            if (Bimp.drr.size() > 0) {
                String picturePaths = "";
                // Paths are joined with commas and the trailing comma removed: one pick of
                // "/p/a.jpg" becomes "/p/a.jpg," and then "/p/a.jpg".
                for (int i = 0; i < Bimp.drr.size(); i++) {
                    String path = Bimp.drr.get(i);
                    picturePaths += path + ",";
                }
                Bimp.drr.clear();
                if (!"".equals(picturePaths)) {
                    picturePaths = picturePaths.substring(0, picturePaths.length() - 1);
                }
                // The three checks are separate, but index holds one value, so at most one slot is
                // written.
                if (index == 1) {
                    tempFilepath01 = picturePaths;
                    CropImage(new File(tempFilepath01), 100, 100);
                }
                if (index == 2) {
                    tempFilepath02 = picturePaths;
                    CropImage(new File(tempFilepath02), 100, 100);
                }
                if (index == 3) {
                    tempFilepath03 = picturePaths;
                    CropImage(new File(tempFilepath03), 100, 100);
                }
            } else {
                ToastUtil.showShort(this, "您还未选择图片");
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            if (index == 1) {
                tempFilepath01 = cameraFilepath;
                CropImage(new File(tempFilepath01), 100, 100);
            }
            if (index == 2) {
                tempFilepath02 = cameraFilepath;
                CropImage(new File(tempFilepath02), 100, 100);
            }
            if (index == 3) {
                tempFilepath03 = cameraFilepath;
                CropImage(new File(tempFilepath03), 100, 100);
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // Crop result: the cropped file becomes the slot's path and is shown in its matching
            // ImageView.
            if (index == 1) {
                tempFilepath01 = cropFilepath;
                ShowImage(tempFilepath01, addImage1);
            }
            if (index == 2) {
                tempFilepath02 = cropFilepath;
                ShowImage(tempFilepath02, addImage2);
            }
            if (index == 3) {
                tempFilepath03 = cropFilepath;
                ShowImage(tempFilepath03, addImage3);
            }
        }
    }

    /**
     * Asks a crop activity for a 1:1 region scaled to width x height (100 x 100 at every call
     * here), written to a new file; its result comes back as request 3.
     */
    public void CropImage(File mFile, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // With return-data false the cropped image is expected in the EXTRA_OUTPUT file rather
        // than in the result Intent, which is why request 3 reads cropFilepath and ignores data.
        intent.putExtra("return-data", false);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("crop", "true");
        intent.setDataAndType(Uri.fromFile(mFile), "image/*");
        // A fresh temporary name on each call, so each crop writes its own file and does not
        // overwrite an earlier slot's image.
        cropFilepath = FileUtil.getTempFileName();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropFilepath)));
        try {
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {//没有剪切界面时用原图
            // The fallback stores the source path as the crop result and feeds request 3 through
            // the normal handler. Passing null data is harmless because that branch never reads
            // data, and index still names the slot set at click time.
            cropFilepath = mFile.getPath();
            onActivityResult(3, RESULT_OK, null);
        }
    }

    /**
     * 在控件上显示图片
     */
    private void ShowImage(String imagePath, ImageView image) {
        // The local file path is handed to the Glide helper unchanged.
        LoadLocalGlideUtil.displayFromNetwork(this, imagePath, image, 1);
    }


    /**
     * 加载选项数据并弹出单选框
     */
    private void getParelist(String item, final String title, final TextView texts) throws JSONException {
        // With a cached list the dialog opens at once with no network call; the current text
        // preselects an entry, itemValue is the value key and itemName the shown label.
        if (dataList.size() > 0) {
            DialogUtil.SingleSelectionDialog(getContext(), dataList, title, texts.getText().toString(), "itemValue", "itemName", new DialogUtil.DialogSelectTwn() {
                @Override
                public void Select(String value, String name) {
                    // Only the name is kept; the selected value is dropped, so the case type is
                    // stored as display text.
                    texts.setText(name);
                }
            });
        } else {
            // First use fetches the options. If the reply lacks "biz" or is not valid JSON, no
            // dialog opens and dataList stays empty, so the next click fetches again.
            NetSendQuest.getParelist(getContext(), new NetSendQuest.NetSendInface() {
                @Override
                public void resultSend(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("biz")) {
                            // Cleared before filling so a repeated response cannot duplicate
                            // entries.
                            dataList.clear();
                            JSONArray biz = jsonObject.optJSONArray("biz");
                            for (int i = 0; i < biz.length(); i++) {
                                JSONObject json = biz.optJSONObject(i);
                                Map<String, Object> map = new HashMap<>();
                                // Each element is copied into a map under the same two keys that
                                // both dialog calls name as value and label.
                                String[] keys = {"itemName", "itemValue"};
                                NetSendQuest.jsonChangelist(map, keys, json);
                                dataList.add(map);
                            }
                            // After the first fetch the dialog is opened from the callback,
                            // matching the cached branch above.
                            DialogUtil.SingleSelectionDialog(getContext(), dataList, title, texts.getText().toString(), "itemValue", "itemName", new DialogUtil.DialogSelectTwn() {
                                @Override
                                public void Select(String value, String name) {
                                    texts.setText(name);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, item);
        }


    }

}
