/*
 * Shows the signed-in user's invite code and its QR image, and shares the code from a title-bar
 * button. On creation the title is set up and the code is requested with the stored user id. The
 * reply's biz object supplies the code text and, when present, an image URL. Without that URL, a
 * 200×200 QR image with the app logo is generated into a temp file and shown instead. Sharing
 * makes a separate request whose biz string is handed to OpenShareImage.
 */
package com.bratarel.whdoctor.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.ShareActivity;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.FileUtil;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;
import com.bratarel.whdoctor.utilall.QRCodeUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的邀请码
 */
public class MineActivationActivity extends ShareActivity {
    /**
     * Target view for the invite QR image, whether loaded from the URL or generated locally.
     */
    private ImageView WH0001;
    private TextView textwh;
    /**
     * Records the image source chosen in getMyInviteCode: the server URL or the temp file name.
     */
    private String imageurl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_mineactivation);
        initTitle();
        initView();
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
        TextView txt_title = getViewById(R.id.txt_title);
        txt_title.setText("我的邀请码");

        //分享
        final ImageButton btn_other= getViewById(R.id.btn_image);
        btn_other.setVisibility(View.VISIBLE);
        // Each tap sends a new share request instead of reusing the code already loaded.
        btn_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeShare();
            }
        });
    }


    private void initView() {
        WH0001 = getViewById(R.id.WH0001);
        textwh = getViewById(R.id.textwh);
        try {
            // The request builder only throws when putting user_id fails; server errors come back
            // through the Handler instead.
            getMyInviteCode();
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }



    /**
     * 获取我的邀请码
     */
    private void getMyInviteCode () throws JSONException {
        String sid="weihw.personal.myInviteCode";
        JSONObject biz=new JSONObject();
        biz.put("user_id",SPUtil.getString(Constants.SP_USEREID));
        SendRequest.getRequestData(sid, biz, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Any what other than 1 is passed to the shared error handler, so the code
                    // text and image stay empty.
                    if (msg.what==1){
                        String result=msg.obj.toString().trim();
                        JSONObject jsonObject=new JSONObject(result);
                        // getJSONObject throws to the catch below when "biz" is missing or is not
                        // a JSON object.
                        JSONObject biz=jsonObject.getJSONObject("biz");
                        String inviteCode=biz.optString("inviteCode");
                        textwh.setText(inviteCode);

                        String imgUrl=biz.optString("inviteCodeImg");
                        // The server image takes priority; a local QR is generated only when
                        // isNotNull rejects the URL.
                        if (StringUtils.isNotNull(imgUrl)){
                            LoadLocalGlideUtil.displayFromNetwork(getContext(),imgUrl,WH0001, 2);
                            imageurl=imgUrl;
                        }else{
                            // 没有邀请码图片时在本地生成二维码
                            String picname = FileUtil.getTempFileName();
                            // The code text itself is encoded at 200×200 pixels, with the logo
                            // decoded from resources passed in as well.
                            boolean created = QRCodeUtil.createQRImage(inviteCode, 200,200, BitmapFactory.decodeResource(getResources(), R.mipmap.logo), picname);
                            if (created){
                                LoadLocalGlideUtil.displayFromNetwork(getContext(),picname,WH0001, 2);
                            }else{
                                ToastUtil.showShort(getContext(),"二维码创建失败");
                            }
                            // The temp name is recorded even when creation failed, so imageurl is
                            // never left at its previous value on this path.
                            imageurl=picname;
                        }


                    }else{
                        NetSendQuest.jsonError(msg,getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, getContext(), new HttpSetting(false));

    }

    //邀请码分享
    private void codeShare(){
        try {
            String sid="weihw.share.share";
            JSONObject biz=new JSONObject();
            biz.put("CID", SPUtil.getString(Constants.SP_USEREID));
            biz.put("TYPE","code");
            SendRequest.getRequestData(sid,biz   , new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only what == 1 is handled. Any other result is ignored without a message.
                    switch (msg.what){
                        case 1:
                            try {

                                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                                    String  url=jsonObject.optString("biz");
                                    // Every backslash character is removed from the biz string
                                    // before it is passed on, so a value like x\y becomes xy.
                                    url = url.replace("\\","");
                                    OpenShareImage("我的邀请码",url);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                    }

                }
            }, this, new HttpSetting(true));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    }
