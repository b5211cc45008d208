/*
 * Collects the nursing-process step of a case record: a required text description and up to three
 * images. Each image is picked from a gallery screen or shot with the camera, then cropped to a
 * square. All three image views share one flow, and the index field records which slot the latest
 * dialog opened, so later results (request code 1 for the picker, 2 for the camera, 3 for the
 * crop) write into that slot. A slot first holds the source path, which the crop output replaces
 * when the crop returns. On next, the Case received under "Case" gets the text and the three paths
 * and is handed to NursingOutcomes.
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
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.entity.Case;
import com.bratarel.whdoctor.utilall.DialogUtil;
import com.bratarel.whdoctor.utilall.FileUtil;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;
import com.bratarel.whdoctor.view.Bimp;

import java.io.File;

/**
 * @ClassName: NursingProcess
 * @Description: 护理过程
 */
public class NursingProcess extends BaseActivity {

    private  TextView nextButton;

    //当前正在选择的图片位置（1-3）
    private int index=1;
    /**
     * Each view is both the button that opens the source dialog for slot 1, 2 or 3 and, once a
     * crop returns, the preview of that slot.
     */
    private ImageView addImage1;
    private ImageView addImage2;
    private ImageView addImage3;
    //存放裁剪的图片
    private  String tempFilepath01="";
    private  String tempFilepath02="";
    private  String tempFilepath03="";
    //相机拍照的文件，拍照成功后才存入位置；裁剪输出的文件，裁剪成功后才存入位置
    private  String cameraFilepath="";
    /**
     * CropImage sets cropFilepath before each crop, and a successful crop result copies it into
     * the slot named by index. When no crop screen exists, CropImage sets it to the source path,
     * so the slot keeps the original image.
     */
    private  String cropFilepath="";
    private EditText edit_case_process_desc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nursingprocess);
        initTitle();
        // init must run before onclick, which attaches listeners to the views init looks up; in
        // the other order those fields would still be null.
        init();
        onclick();

    }

    /**
     * 初始化标题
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
        title.setText("护理过程");
    }


    /**
     * @Description:初始化
     */
    private void init(){
        nextButton = findViewById(R.id.next2);
        addImage1= findViewById(R.id.newlybuild_tj1);
        addImage2= findViewById(R.id.newlybuild_tj2);
        addImage3= findViewById(R.id.newlybuild_tj3);
        edit_case_process_desc= getViewById(R.id.case_process_desc);

    }

    /**
     * @Description:点击事件
     */
    private void onclick(){

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text is trimmed, so a description of only spaces reaches isTrue as an empty
                // string.
                String case_process_desc=edit_case_process_desc.getText().toString().trim();



                if(isTrue(case_process_desc)){

                    // The Case comes from the Intent that started this screen and is forwarded
                    // under the same key, so the next screen gets the earlier fields plus this
                    // step's.
                    Case mycase=(Case) getIntent().getSerializableExtra("Case");
                    mycase.setCase_process_desc(case_process_desc);
                    // A slot never filled goes out as an empty string, and a slot whose crop never
                    // came back still holds its source path.
                    mycase.setCase_process_img01(tempFilepath01);
                    mycase.setCase_process_img02(tempFilepath02);
                    mycase.setCase_process_img03(tempFilepath03);


                    startActivity(new Intent(NursingProcess.this, NursingOutcomes.class).putExtra("Case", mycase));
                    // Finishing removes this screen from the back stack, so going back from
                    // NursingOutcomes does not return here.
                    finish();
                }

            }
        });

        addImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // index must be set before the dialog opens, because the result callbacks read it
                // later to pick the slot. Tapping image 2 after image 1 sends any pending result
                // to slot 2.
                index = 1;
                DialogUtil.showDialog(NursingProcess.this, new DialogUtil.DialogOnClick() {
                    @Override
                    public void OnClick(int num) {
                        // Option 1 opens PickPhotoActivity with type "1" under request code 1,
                        // option 2 starts the system camera under request code 2, and any other
                        // value does nothing.
                        switch (num) {
                            case 1:
                                Intent take_photo = new Intent(NursingProcess.this, PickPhotoActivity.class);
                                take_photo.putExtra("type", "1");
                                startActivityForResult(take_photo, 1);
                                break;
                            case 2:
                                Intent openCameraIntent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // The path is stored before the camera starts. The camera writes
                                // to this file, which goes into the slot only when the shot comes
                                // back, so a cancelled camera leaves the slot as it was.
                                cameraFilepath =FileUtil.getTempFileName();
                                Uri uri = Uri.fromFile(new File(cameraFilepath));
                                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                startActivityForResult(openCameraIntent, 2);

                                break;
                        }
                    }
                });


            }
        });

        // Same flow as slot 1, with index 2.
        addImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                index = 2;
                DialogUtil.showDialog(NursingProcess.this, new DialogUtil.DialogOnClick() {
                    @Override
                    public void OnClick(int num) {
                        switch (num) {
                            case 1:
                                Intent take_photo = new Intent(NursingProcess.this, PickPhotoActivity.class);
                                take_photo.putExtra("type", "1");
                                startActivityForResult(take_photo, 1);
                                break;
                            case 2:
                                Intent openCameraIntent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // A fresh temp path is taken on every launch, replacing any
                                // earlier camera path that was never used.
                                cameraFilepath = FileUtil.getTempFileName();
                                Uri uri = Uri.fromFile(new File(cameraFilepath));
                                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                startActivityForResult(openCameraIntent, 2);

                                break;
                        }
                    }
                });


            }
        });

        // Same flow as slot 1, with index 3.
        addImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                index = 3;
                DialogUtil.showDialog(NursingProcess.this, new DialogUtil.DialogOnClick() {
                    @Override
                    public void OnClick(int num) {
                        switch (num) {
                            case 1:
                                Intent take_photo = new Intent(NursingProcess.this, PickPhotoActivity.class);
                                take_photo.putExtra("type", "1");
                                startActivityForResult(take_photo, 1);
                                break;
                            case 2:
                                Intent openCameraIntent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraFilepath = FileUtil.getTempFileName();
                                Uri uri = Uri.fromFile(new File(cameraFilepath));
                                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                startActivityForResult(openCameraIntent, 2);
                                break;
                        }
                    }
                });
            }
        });

    }


    /**
     * @param requestCode 请求码
     * @param resultCode
     *            操作结果值
     * @param data
     *            返回的数据
     * @Description 选图、拍照、裁剪之后的回调函数
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 从图库调用并选择图片之后
        if (requestCode == 1 && resultCode == 1) {
            // The gallery branch matches result code 1, not RESULT_OK. Bimp.drr is a static list
            // of picked paths, and it is cleared after reading so the next pick starts from an
            // empty list.
            if (Bimp.drr.size() > 0) {
                String picturePaths="";
                for (int i = 0; i < Bimp.drr.size(); i++) {
                    String path = Bimp.drr.get(i);
                    // Paths are joined with commas: picks "/a.jpg" and "/b.jpg" give
                    // "/a.jpg,/b.jpg,".
                    picturePaths += path + ",";
                }
                Bimp.drr.clear();
                // Drops the trailing comma, so "/a.jpg,/b.jpg," becomes "/a.jpg,/b.jpg"; the guard
                // avoids substring(0, -1) on an empty string.
                if(!"".equals(picturePaths)){
                    picturePaths=picturePaths.substring(0, picturePaths.length()-1);
                }


                // The joined string goes into the slot named by index and is opened as a File for
                // cropping; with a single pick it is just that file's path.
                if (index == 1) {
                    tempFilepath01=picturePaths;
                    CropImage(new File(tempFilepath01), 100, 100);
                }
                if (index == 2) {
                    tempFilepath02=picturePaths;
                    CropImage(new File(tempFilepath02), 100, 100);
                }
                if (index == 3) {
                    tempFilepath03=picturePaths;
                    CropImage(new File(tempFilepath03), 100, 100);
                }

            }else{
                // Result code 1 with an empty list only shows a toast, and the slot keeps its
                // previous value.
                ToastUtil.showShort(this,"您还未选择图片");
            }

         // 通过照相回调
        } else if (requestCode == 2 && resultCode == RESULT_OK) {

            // The camera wrote to the path stored before launch, which now goes into the slot and
            // is cropped.
            if (index == 1) {
                tempFilepath01=cameraFilepath;
                CropImage(new File(tempFilepath01), 100, 100);
            }
            if (index == 2) {
                tempFilepath02=cameraFilepath;
                CropImage(new File(tempFilepath02), 100, 100);
            }
            if (index == 3) {
                tempFilepath03=cameraFilepath;
                CropImage(new File(tempFilepath03), 100, 100);
            }


          // 通过裁剪图片之后
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // Request code 3 is the crop step. The cropped file becomes the slot's path and is
            // shown in its own ImageView.
            if (index == 1) {
                tempFilepath01=cropFilepath;
                // The preview changes only in this branch, so a slot shows nothing new until a
                // crop, or the no-crop fallback, completes.
                ShowImage(tempFilepath01, addImage1);
            }
            if (index == 2) {
                tempFilepath02=cropFilepath;
                ShowImage(tempFilepath02, addImage2);
            }
            if (index == 3) {
                tempFilepath03=cropFilepath;
                ShowImage(tempFilepath03, addImage3);
            }

        }
    }

    // 裁剪图片方法实现
    public void CropImage(File mFile, int width, int height) {
        // Sends the system crop action on the given file. With return-data false, no bitmap comes
        // back in the result Intent; the crop is written to a new file instead. The output is
        // width x height with a 1:1 aspect, so 100, 100 gives a 100x100 square. The result
        // returns under request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("return-data", false);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("crop", "true");
        intent.setDataAndType(Uri.fromFile(mFile), "image/*");
        // A new temp file is named on every call, so each crop writes its own output and
        // cropFilepath always refers to the latest one.
        cropFilepath = FileUtil.getTempFileName();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropFilepath)));
        try {
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {//没有剪切界面时用原图
            // When no app handles the crop action, the source file itself becomes the slot's
            // image.
            cropFilepath = mFile.getPath();
            // The crop result is delivered by calling onActivityResult directly with code 3 and
            // RESULT_OK. data is null, which the code-3 branch never reads.
            onActivityResult(3, RESULT_OK, null);
        }
    }

    /**
     * 展示图片
     * @param imagePath 图片路径
     * @param image 显示图片的控件
     */
    private void ShowImage(String imagePath,ImageView image){
        // imagePath is a local file path, not a URL.
        LoadLocalGlideUtil.displayFromNetwork(this,imagePath,image,1);
    }

    private boolean isTrue(String case_process_desc){
        boolean isValid = true;

        // When StringUtils.isNotNull rejects the text, a toast is shown and false is returned,
        // which stops the next button from updating the Case or moving on.
        if (!StringUtils.isNotNull(case_process_desc)) {
            ToastUtil.showShort(getContext(),"护理过程描述不能为空");
            isValid=false;
        }
        return isValid;
    }
}
