/*
 * Lets the user attach one certificate image and upload it together with a name. The image comes
 * either from PickPhotoActivity (request 1) or from the camera (request 2). Both paths pass
 * through CropImage, which asks the system crop screen for a square 100 by 100 copy (request 3),
 * and the cropped file is then shown on the attach button as a preview. tempFilepath is the state
 * these steps share, and the upload button sends whatever it holds once isTrue has checked the
 * name and path. A successful reply shows the server's rmk text and closes the screen.
 */
package com.bratarel.whdoctor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.DialogUtil;
import com.bratarel.whdoctor.utilall.FileUtil;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;
import com.bratarel.whdoctor.view.Bimp;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MineCerUploadActivity extends BaseActivity {

    /**
     * Opens the image source dialog when tapped and also shows the chosen image as its preview.
     */
    private ImageButton cerupload_enclosure;

    private EditText cerupload_cername;

    /**
     * Path of the current image, overwritten at each step: the camera target, then the picked
     * path, then the crop output once the crop screen saved it. The upload sends whatever value
     * it holds last.
     */
    private String tempFilepath;
    /** Where the crop screen writes; it becomes tempFilepath only when the crop is saved. */
    private String cropFilepath;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_minecerupload);
        initTitle();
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
        txt_title.setText("证书上传");
    }


    private void initView(){
        cerupload_enclosure = getViewById(R.id.cerupload_enclosure);
        cerupload_enclosure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showDialog(getContext(), new DialogUtil.DialogOnClick() {
                    @Override
                    public void OnClick(int num) {

                        // Choice 1 opens the in-app picker and choice 2 the camera; any other
                        // number does nothing.
                        switch (num){
                            case 1:
                                Intent take_photo = new Intent(getContext(),PickPhotoActivity.class);
                                // The picker's paths come back through the static Bimp.drr list;
                                // the result Intent is not read.
                                take_photo.putExtra("type","0");
                                startActivityForResult(take_photo,1);
                                break;
                            case 2:
                                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera target path is stored before the camera starts,
                                // because onActivityResult for request 2 checks that this file now
                                // exists.
                                tempFilepath = FileUtil.getTempFileName();
                                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempFilepath)));
                                startActivityForResult(openCameraIntent, 2);

                        }
                    }
                });
            }
        });

        cerupload_cername = getViewById(R.id.cerupload_cername);

        Button cerupload_upload = getViewById(R.id.cerupload_upload);
        cerupload_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = cerupload_cername.getText().toString().trim();
                // The name is trimmed first, so a name made only of spaces fails the check.
                if(isTrue(name,tempFilepath)){
                    try {
                        uploadCertificate(name,tempFilepath);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is accepted from the picker; RESULT_OK is -1 and does not match this
        // branch.
        if(requestCode == 1&& resultCode == 1){

            if(Bimp.drr.size()>0){

                String picturePaths = "";
                // Paths are joined with commas and the last comma is then cut off. With drr
                // holding just /a.jpg, the loop gives /a.jpg followed by a comma, and the cut
                // leaves /a.jpg.
                for (int i = 0; i < Bimp.drr.size(); i++) {
                    String path = Bimp.drr.get(i);
                    picturePaths = picturePaths+path+",";
                }
                // Bimp.drr is cleared right after reading, so a later pick does not see these
                // paths again.
                Bimp.drr.clear();

                if(!"".equals(picturePaths)){
                    picturePaths = picturePaths.substring(0,picturePaths.length()-1);
                }
                tempFilepath = picturePaths;
                CropImage(new File(tempFilepath),100,100);
            }else{
                ToastUtil.showShort(getContext(),"您还未选择图片");
            }

            return;
        }else if(requestCode ==2&& resultCode == RESULT_OK){

            // The result code alone is not relied on: the file the camera was told to write must
            // exist before it is cropped.
            if(tempFilepath!=null&&new File(tempFilepath).exists()){
                CropImage(new File(tempFilepath),100,100);
            }else{
                ToastUtil.showShort(getContext(),"拍照出错，请重新拍照！");
            }

            return;
        }else if(requestCode==3&&resultCode==RESULT_OK){

            // Only a saved crop switches the upload to the cropped file; a cancelled crop keeps
            // the previous path.
            tempFilepath = cropFilepath;
            LoadLocalGlideUtil.displayFromNetwork(getContext(),tempFilepath,cerupload_enclosure,1);
        }

    }

    /**
     * Sends mFile to the system crop screen at a 1:1 aspect and width by height pixels.
     * The crop writes to a fresh temp file, which request 3 makes the upload's file. Without a
     * crop screen on the device the image is used as it is.
     */
    public void CropImage(File mFile , int width,int height) {

        // A new temp name is made for each crop, so a second crop does not write over the path of
        // the first result.
        cropFilepath = FileUtil.getTempFileName();

        Intent intent = new Intent("com.android.camera.action.CROP");
        // Setting return-data to false asks the crop screen to write to EXTRA_OUTPUT instead of
        // returning a bitmap in the result.
        intent.putExtra("return-data", false);

        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropFilepath)));
        intent.setDataAndType(Uri.fromFile(mFile), "image/*");
        try {
            startActivityForResult(intent,3);
        } catch (ActivityNotFoundException e) {
            // Without a crop screen, tempFilepath still names the uncropped source, which is
            // previewed here and later uploaded.
            LoadLocalGlideUtil.displayFromNetwork(getContext(),tempFilepath,cerupload_enclosure,1);
        }
    }

    /**
     * Returns true only when both values are non-empty. The name is checked first, so at most one
     * toast is shown.
     */
    private boolean isTrue(String cername, String filepath) {
        boolean valid = false;

        if(!StringUtils.isNotNull(cername)){
            ToastUtil.showShort(getContext(),"证书名不能为空");
        }else if(!StringUtils.isNotNull(filepath)){
            ToastUtil.showShort(getContext(),"证书附件不能为空");
        }else {
            valid=true;
        }

        return valid;
    }


    private void uploadCertificate(String certificate_name,String case_file) throws  JSONException{

        JSONObject object = new JSONObject();
        object.put("user_id", SPUtil.getString(Constants.SP_USEREID));
        object.put("certificate_name",certificate_name);



        // case_file is sent as an empty field; the image itself travels as the File array passed
        // to getRequestImage.
        object.put("case_file","");
        // myfile stays null when the path is empty; a missing file stops the upload.
        File[] myfile = null;
        // Calls from the upload button arrive with a path that already passed isTrue, so this
        // branch always runs for them.
        if(StringUtils.isNotNull(case_file)){
            File[] file={new File(case_file)};
            if (file[0].exists()) {
                myfile = file;
            } else {
                ToastUtil.showShort(getContext(), "上传文件不存在");
                return;
            }
        }

        SendRequest.getRequestImage(myfile,"weihw.personal.certificateMng.upload",object, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if(msg.what==1){
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(result);
                        // On success the screen finishes, and MineCerManageActivity reloads its
                        // list in onResume.
                        if(jsonObject.has("biz")){
                            String rmk = jsonObject.optString("rmk");
                            ToastUtil.showShort(getContext(),rmk);
                            finish();
                        }else{
                            NetSendQuest.jsonError(msg,getContext());
                        }
                    }else{
                        NetSendQuest.jsonError(msg,getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },getContext(),new HttpSetting(true));



    }



}
