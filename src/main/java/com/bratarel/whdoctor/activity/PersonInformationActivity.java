/*
 * Shows the signed-in user's head picture, nickname, sex, birthday and area from SPUtil storage,
 * and lets each field be edited through dialogs. Submitting posts the edited values, plus an
 * optional picture file, to the "weihw.userInfo.update" request. The upload path lives in
 * tempFilepath: a background lookup fills it from the cached copy of the stored head picture, and
 * an album pick (request 1) or a camera shot (request 2) replaces it. Both of those start a crop
 * (request 3), whose output cropFilepath then becomes tempFilepath. A successful reply copies the
 * returned fields back into SPUtil and closes the screen.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.bratarel.whdoctor.utilall.OtherUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.TimeUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;
import com.bratarel.whdoctor.view.Bimp;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits made here stay in the text views and tempFilepath only; nothing reaches SPUtil until the
 * server reply in savePersonPost is handled.
 */
public class PersonInformationActivity extends BaseActivity {
    private ImageView head_image;//头像
    private TextView name_text;//昵称
    private TextView sex_text;//性别
    private TextView birthday_text;//生日
    private TextView seat_text;//地区
    /**
     * Holds the picture that will be uploaded, and is null until something sets it. It is written
     * by the background lookup, the album result, the camera branch and the crop result, so
     * whichever ran last decides the upload.
     */
    private String tempFilepath;//头像图片路径
    private String cropFilepath;//剪切输出路径，剪切完成后才成为头像图片路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_personinformation);
        initTitle();
        initView();
        // Called after initView so the views are ready. The lookup runs off the main thread, so
        // tempFilepath may still be null if the user submits very quickly.
        getPicture();
    }

    //标题
    private void initTitle() {
        ImageView btn_back = getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonInformationActivity.this.finish();
            }
        });
        TextView txt_title = getViewById(R.id.txt_title);
        txt_title.setText("个人信息");
    }
    //控件
    private void initView(){
        // One listener instance serves all six rows and the submit button, dispatching on the
        // clicked view's id.
        PersonOnClick personclick=new PersonOnClick();
        head_image = getViewById(R.id.person_head_image);
        name_text = getViewById(R.id.person_name_textright);
        sex_text = getViewById(R.id.person_sex_textright);
        birthday_text = getViewById(R.id.person_birthday_textright);
        seat_text = getViewById(R.id.person_seat_textright);
        if (head_image!=null) {
            //从网络地址加载头像
            LoadLocalGlideUtil.displayFromNetwork(getContext(), SPUtil.getString(Constants.SP_HEADPIC),head_image,0);
        }
        name_text.setText(SPUtil.getString(Constants.SP_PETNAME));
        String userSex=SPUtil.getString(Constants.SP_USERESEX);
        // Stored code "0" shows 女 and "1" shows 男; any other stored value leaves whatever text the
        // layout gives the view.
        if (userSex.equals("0")){
            sex_text.setText("女");
        }else if (userSex.equals("1")) {
            sex_text.setText("男");
        }
        birthday_text.setText(SPUtil.getString(Constants.SP_BIRTHDAY));
        seat_text.setText(SPUtil.getString(Constants.SP_AREA));
        RelativeLayout person_seat_rl= getViewById(R.id.person_seat_rl);//所在地
        person_seat_rl.setOnClickListener(personclick);
        RelativeLayout person_birthday_rl= getViewById(R.id.person_birthday_rl);//生日
        person_birthday_rl.setOnClickListener(personclick);
        RelativeLayout person_sex_rl= getViewById(R.id.person_sex_rl);//性别
        person_sex_rl.setOnClickListener(personclick);
        RelativeLayout person_name_rl= getViewById(R.id.person_name_rl);//昵称
        person_name_rl.setOnClickListener(personclick);
        RelativeLayout person_head_rl= getViewById(R.id.person_head_rl);//头像
        person_head_rl.setOnClickListener(personclick);
        Button person_button= getViewById(R.id.person_button);//提交
        person_button.setOnClickListener(personclick);
    }
    //获得原来的图片
    private void getPicture() {
        //获得老的图片地址
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Turns the stored head picture address into a local path through OtherUtil's
                // image cache lookup.
                String oldpath = OtherUtil.getImgPathFromCache(SPUtil.getString(Constants.SP_HEADPIC), getContext());
                if (tempFilepath == null) {//已选新图时不覆盖
                    tempFilepath = oldpath;
                }
            }
        }).start();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker answers with result code 1, not RESULT_OK (-1), so codes 2 and 3 test RESULT_OK
        // while this one tests 1.
        if (requestCode == 1 && resultCode == 1) {//取得图片
            // Bimp.drr is a static list shared across the app. It is cleared after reading so the
            // next pick does not reuse old entries.
            if (Bimp.drr.size() > 0) {
                String picturePaths = "";
                // Joins every picked path with commas. For example, ["a.jpg", "b.jpg"] gives
                // "a.jpg,b.jpg," before trimming, and a single pick "a.jpg" gives "a.jpg,".
                for (int i = 0; i < Bimp.drr.size(); i++) {
                    String path = Bimp.drr.get(i);
                    picturePaths += path + ",";
                }
                Bimp.drr.clear();
                if (!"".equals(picturePaths)) {
                    // Drops the trailing comma, so "a.jpg," becomes "a.jpg".
                    picturePaths = picturePaths.substring(0,
                            picturePaths.length() - 1);
                }
                tempFilepath=picturePaths;//图片地址
                // Crops to a 100 by 100 square; the result comes back as request 3.
                CropImage(new File(tempFilepath), 100, 100);
            } else {
                ToastUtil.showShort(getContext(), "您还未选择图片");
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {//照相
            // The camera branch stored this path before launching, so the file only exists if the
            // camera actually wrote its photo there.
            if (tempFilepath != null
                    && (new File(tempFilepath).exists())) {
                CropImage(new File(tempFilepath), 100, 100);
            } else {
                ToastUtil.showShort(getContext(), "拍照出错，请重新拍照！");
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // The crop output, written where CropImage asked, becomes the head picture: this shows
            // the cropped 100x100 file.
            tempFilepath = cropFilepath;
            LoadLocalGlideUtil.displayFromNetwork(getContext(),tempFilepath,head_image,0);//显示图片
        }
    }

    private class PersonOnClick implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.person_head_rl://头像
                    DialogUtil.showDialog(getContext(), new DialogUtil.DialogOnClick() {
                        @Override
                        public void OnClick(int num) {
                            switch (num) {
                                case 1://打开相册
                                    Intent take_photo = new Intent(getContext(), PickPhotoActivity.class);
                                    take_photo.putExtra("type", "0");
                                    // The picker's answer is read in onActivityResult under
                                    // request code 1.
                                    startActivityForResult(take_photo, 1);
                                    break;
                                case 2://打开照相机
                                    Intent openCameraIntent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    // A fresh temp name is stored before launch so that request 2
                                    // can find the photo. It replaces the previous picture path
                                    // even if the shot is later cancelled.
                                    tempFilepath = FileUtil.getTempFileName();
                                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(tempFilepath)));
                                    startActivityForResult(openCameraIntent, 2);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    break;
                // Each of the four edit dialogs only writes its answer into the matching text
                // view.
                case R.id.person_name_rl://名字
                    DialogUtil.EdittextDialog(getContext(), "请输入昵称", new DialogUtil.DialogSelect() {
                        @Override
                        public void Select(String str) {
                            name_text.setText(str);
                        }
                    });
                    break;
                case R.id.person_sex_rl://性别
                    // The current label is passed in, presumably so the dialog can start with it
                    // selected.
                    DialogUtil.SingleSelectionDialog(getContext(), new String[]{"男", "女"}, "选择性别",sex_text.getText().toString().trim(), new DialogUtil.DialogSelect() {
                        @Override
                        public void Select(String str) {
                            sex_text.setText(str);
                        }
                    });
                    break;
                case R.id.person_birthday_rl://生日
                    // The date picker opens on today's date, and the chosen time string goes
                    // straight into birthday_text.
                    TimeUtils.showDatePickerDialog(getContext(), "", TimeUtils.getToday(), new TimeUtils.MyTimeOnCick() {
                        @Override
                        public void setTimeClick(String time) {
                            birthday_text.setText(time);
                        }
                    });
                    break;
                case R.id.person_seat_rl://所在地
                    DialogUtil.PickAddressDialog(getContext(), new DialogUtil.DialogSelect() {
                        @Override
                        public void Select(String str) {
                            seat_text.setText(str);
                        }
                    });
                    break;
                case R.id.person_button:
                    String pet_name=name_text.getText().toString().trim();
                    String user_sex=sex_text.getText().toString().trim();
                    String birthday=birthday_text.getText().toString().trim();
                    String area=seat_text.getText().toString().trim();
                    // Validation looks at the four text fields only. tempFilepath is passed on
                    // whether or not a picture was chosen, and savePersonPost decides whether to
                    // attach it.
                    if(isTrue(pet_name,user_sex,birthday,area,tempFilepath)){
                        try {
                            savePersonPost(pet_name,user_sex,birthday,area,tempFilepath);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }
    /*剪切图片*/
    public void CropImage(File mFile, int width, int height) {
        // A fresh output path so the code 3 result finds the output. The source file travels
        // separately as mFile.
        cropFilepath = FileUtil.getTempFileName();
        // Unlike the camera, the crop activity is addressed only by this action string, so it may
        // be missing on a device; the catch below handles that.
        final Intent intent = new Intent("com.android.camera.action.CROP");
        // With return-data false, the cropped image is written to the EXTRA_OUTPUT file instead of
        // being returned inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        // A 1:1 aspect ratio together with equal outputX and outputY gives a square result, for
        // example 100 by 100 here.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("crop", "true");

        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(cropFilepath)));
        // The source image travels as the intent data, while the destination is cropFilepath.
        intent.setDataAndType(Uri.fromFile(mFile), "image/*");
        try {
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {//没有剪切界面时用原图
            // In this case tempFilepath keeps the uncropped file as the upload path, and
            // cropFilepath is never used.
            LoadLocalGlideUtil.displayFromNetwork(getContext(),tempFilepath,head_image,0);
        }
    }



    //校验个人信息
    private boolean isTrue(String pet_name,String user_sex,String birthday,String area,String tempFilepath) {
        // Checks run in field order and only the first empty field is reported. For example, with
        // nickname and sex both empty, only "昵称不能为空" appears. The method returns true only when
        // all four fields are non-empty.
        boolean flag=false;
        if (!StringUtils.isNotNull(pet_name)) {
            ToastUtil.showShort(getContext(), "昵称不能为空");
        } else if (!StringUtils.isNotNull(user_sex)) {
            ToastUtil.showShort(getContext(), "性别不能为空");
        } else if (!StringUtils.isNotNull(birthday)) {
            ToastUtil.showShort(getContext(), "生日不能为空");
        } else if (!StringUtils.isNotNull(area)) {
            ToastUtil.showShort(getContext(), "所在地不能为空");
        } else{
            flag=true;
        }
        return flag;
    }
    //保存个人信息
    private void savePersonPost(String pet_name,String sex,String birthday,String area,String case_file) throws JSONException {
        // Converts the label back to the stored code: "女" gives "0" and "男" gives "1". Any other
        // text, such as an empty label, keeps the default "0".
        String user_sex="0";
        if (sex.equals("女")){
            user_sex="0";
        }else if (sex.equals("男")){
            user_sex="1";
        }
        JSONObject biz = new JSONObject();
        // The user id comes from storage, not from this screen, so the update targets the
        // signed-in account.
        biz.put("user_id", SPUtil.getString(Constants.SP_USEREID));
        biz.put("pet_name",pet_name);
        biz.put("user_sex", user_sex);
        biz.put("birthday", birthday);
        biz.put("area", area);
        // The picture is never sent in this field; it goes as the file array passed to
        // getRequestImage.
        biz.put("case_file", "");
        File[] myfile=null;
        // myfile stays null when no path is set, or when the file is missing. In the missing case
        // a toast appears but the request is still sent, just without a picture.
        if (StringUtils.isNotNull(case_file)){
            File[] file={new File(case_file)};
            if (file[0].exists()){
                myfile=file;
            }else{
                ToastUtil.showShort(getContext(), "上传文件不存在");
            }
        }
        // The Handler is created on the main thread here, so handleMessage can update views and
        // finish the activity. A what value of 1 marks a successful response.
        SendRequest.getRequestImage(myfile, "weihw.userInfo.update", biz, new Handler() {
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply without a "biz" object is passed to NetSendQuest.jsonError, just
                        // like a failed request, and the screen stays open.
                        if(jsonObject.has("biz")) {
                            JSONObject biz=jsonObject.optJSONObject("biz");
                            //返回字段与本地存储键的对应关系
                            String[][] jsonzu=new String[][]{
                                    {"address",Constants.SP_ADDRESS},
                                    {"age",Constants.SP_AGE},
                                    {"area",Constants.SP_AREA},
                                    {"backup",Constants.SP_BACKUP},
                                    {"cId",Constants.SP_CID},
                                    {"birthday",Constants.SP_BIRTHDAY},
                                    {"email",Constants.SP_EMAIL},
                                    {"friendsInviteCode",Constants.SP_FRIENDSINVITECODE},
                                    {"headPic",Constants.SP_HEADPIC},
                                    {"hospital",Constants.SP_HOSPITAL},
                                    {"integralVal",Constants.SP_INTEGRALVAL},
                                    {"lastLoginIp",Constants.SP_LASTLOGINIP},
                                    {"lastLoginTime",Constants.SP_LASTLOGINTIME},
                                    {"level",Constants.SP_LEVEL},
                                    {"orderNum",Constants.SP_ORDERNUM},
                                    {"ownerCode",Constants.SP_OWNERCODE},
                                    {"petName",Constants.SP_PETNAME},
                                    {"position",Constants.SP_POSITION},
                                    {"praiseVal",Constants.SP_PRAISEVAL},
                                    {"rankNum",Constants.SP_RANKNUM},
                                    {"relaOwnerCode",Constants.SP_RELAOWNERCODE},
                                    {"servArea",Constants.SP_SERVAREA},
                                    {"summary",Constants.SP_SUMMARY},
                                    {"userEname",Constants.SP_USERENAME},
                                    {"userId",Constants.SP_USEREID},
                                    {"userSex",Constants.SP_USERESEX},
                                    {"userSname",Constants.SP_USERESNAME},
                                    {"userType",Constants.SP_USERETYPE},
                            };
                            // Each row pairs a reply key with a storage key. Only keys present in
                            // the reply are copied, so absent fields keep their old stored values.
                            // For example, a reply biz of {"petName":"x"} updates only SP_PETNAME.
                            // optString stores numbers as text.
                            for (int i = 0; i <jsonzu.length ; i++) {
                                if(biz.has(jsonzu[i][0])){
                                    // Updating SP_HEADPIC here is what makes the next visit load
                                    // the new head picture from the network.
                                    SPUtil.putString(jsonzu[i][1],biz.optString(jsonzu[i][0]));
                                }
                            }
                            String rmk=jsonObject.optString("rmk");
                            // The server's "rmk" text is shown as the success message before the
                            // screen closes.
                            ToastUtil.showShort(getContext(),rmk);
                            PersonInformationActivity.this.finish();
                        }else{
                            NetSendQuest.jsonError(msg, getContext());
                        }
                    } else {
                        NetSendQuest.jsonError(msg,getContext());
                    }
                } catch (JSONException e) {
                    // Malformed reply JSON is only printed; no toast appears and the activity
                    // stays open.
                    e.printStackTrace();
                }
            }
        },getContext(),new HttpSetting(true));
    }
}
