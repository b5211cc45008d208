/*
 * Shows the details screen for one video, identified by the intent extra "CID". It has a player,
 * praise and comment counts, collect and share buttons, and a paged list of comments. The
 * SpringView's refresh and load-more callbacks set page and call getListVideo. Each response fills
 * the counters, sets up the player the first time and rebuilds the comment views from everything
 * loaded so far. onResume asks the server whether the video is collected, and SelectCollection
 * paints the button from myisCollection. Sharing and collecting send COLL_FILE_ID, which holds the
 * empty string until a details response has filled it.
 */
package com.bratarel.whdoctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.ShareActivity;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;
import com.bratarel.whdoctor.utilall.OtherUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailsActivity extends ShareActivity {
    /**
     * Comment rows built from every page loaded since the last page-1 response, in arrival order;
     * the view list is always rebuilt from this.
     */
    private List<Map<String,Object>> comments;
    /**
     * Reset to 1 by onRefresh and incremented by onLoadmore; getListVideo reads it both when
     * building the request and again when the response arrives.
     */
    private int page = 1;// 当前页
    private SpringView refresh;
    private LinearLayout lin_video;
    /**
     * CID taken from the details response; collect and share send the empty string if used before
     * any response.
     */
    private String COLL_FILE_ID="";
    private String VIDEO_DESC="";
    /**
     * First stream URL handed to the player; once set, later responses skip setUp so refreshing or
     * paging does not reset playback.
     */
    private String startUrl="";
    private Button details_share, details_collection;
    private TextView dianzan,fayan,pinglun;
    /**
     * "0" means not collected, "1" collected; SelectCollection leaves the button background
     * unchanged for any other value.
     */
    private String myisCollection ="0";
    private RelativeLayout dianping, fasong;
    private EditText details_text;

    /**
     * Assigned only in initVideoView, yet getListVideo's handler and videoShare use it, so it must
     * be set before either response is handled.
     */
    private JCVideoPlayer videoController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_videodetails);
        initTitle();
        initView();
        initVideoView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops any music playing through OtherUtil each time the screen comes to the front.
        OtherUtil.pauseMusic(getContext());
        // The collection state is queried only when the stored LOGIN flag is true; otherwise the
        // buttons keep their layout state.
        boolean islogin = SPUtil.getBoolean("LOGIN",false);
        if (islogin){
            try {
                NetSendQuest.getIsCollection(getContext(),"视频",getIntent().getStringExtra("CID"),new NetSendQuest.NetSendInface() {
                    @Override
                    public void resultSend(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            JSONObject biz = json.optJSONObject("biz");
                            // The server's isCollection string is stored as is. SelectCollection
                            // then repaints the button and also makes share and collect visible.
                            myisCollection=biz.optString("isCollection");
                            SelectCollection();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every JCVideoPlayer instance, so playback stops whenever this screen loses the
        // foreground.
        JCVideoPlayer.releaseAllVideos();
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
        txt_title.setText("视频详情");
        details_collection = getViewById(R.id.details_collection);
        details_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same request is sent whether adding or removing. The local flag is then
                // flipped without reading the response: "0" becomes "1" with the success toast,
                // and "1" becomes "0" with the cancel toast.
                if (OtherUtil.isLogined(getContext())){
                    try {
                        NetSendQuest.getCollection(getContext(),"视频",COLL_FILE_ID,new NetSendQuest.NetSendInface() {
                            @Override
                            public void resultSend(String result) {
                                if (myisCollection.equals("0")){
                                    ToastUtil.showShort(getContext(),"收藏成功");
                                    myisCollection="1";
                                }else{
                                    ToastUtil.showShort(getContext(),"取消收藏成功");
                                    myisCollection="0";
                                }
                                SelectCollection();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        details_share = getViewById(R.id.details_share);
        details_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is gated on the login check in the same way as collecting.
                if (OtherUtil.isLogined(getContext())){
                    videoShare();
                }
            }
        });
    }

    private void initVideoView() {
        // The player view uses the id webView in the layout.
        videoController = getViewById(R.id.webView);
    }

    private void initView() {
        comments = new ArrayList<Map<String,Object>>();
        lin_video = getViewById(R.id.lin_video);
        refresh = getViewById(R.id.refresh);
        // The SpringView supplies both pull-down refresh (header) and pull-up load-more (footer).
        refresh.setHeader(new AliHeader(this, R.mipmap.logo, true));// 参数为：logo图片资源，是否显示文字
        refresh.setFooter(new AliFooter(this, false));// 参数为：是否显示文字
        refresh.setType(SpringView.Type.FOLLOW);// 设置越界效果
        refresh.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the response handler clear comments and the comment
                // views before adding the new page.
                page = 1;
                try {
                    getListVideo(); // 查询视频详情及评论
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadmore() {
                // Load-more asks for the next page of 10; the handler appends it to comments
                // rather than replacing them.
                page = page + 1;
                try {
                    getListVideo(); // 查询视频详情及评论
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // NetSendQuest.CallFresh receives the SpringView here and again after a comment is sent or
        // a praise succeeds. getListVideo is otherwise reached only through the listener above.
        NetSendQuest.CallFresh(refresh);

        details_text = getViewById(R.id.details_text);
        // Handles the keyboard's send action by posting the trimmed text as a comment on this CID.
        // The listener returns true for every action, so the editor consumes all actions, not only
        // send.
        details_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 判断是否是“发送”键
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // 发表评论
                    String text = details_text.getText().toString().trim();
                    try {
                        NetSendQuest.getCommentVideo(getContext(), text, getIntent().getStringExtra("CID"), new NetSendQuest.NetSendInface() {
                            @Override
                            public void resultSend(String result) {
                                // After the post returns, the input is cleared and the bar
                                // switches back from the send row to the comment row.
                                details_text.setText("");
                                NetSendQuest.CallFresh(refresh);
                                dianping.setVisibility(View.VISIBLE);
                                fasong.setVisibility(View.GONE);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        // dianping (comment row) and fasong (send row) share one spot; exactly one is shown,
        // starting with dianping.
        dianping = getViewById(R.id.dianping);
        fasong = getViewById(R.id.fasong);
        pinglun= getViewById(R.id.pinglun);
        dianzan= getViewById(R.id.dianzan);
        fayan= getViewById(R.id.fayan);
        fasong.setVisibility(View.GONE);
        // Tapping pinglun swaps to the send row so the user can type.
        pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fasong.setVisibility(View.VISIBLE);
                dianping.setVisibility(View.GONE);
            }
        });
        dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Praise state is kept in SPUtil under the video's CID as key, with "0" meaning
                // already praised. A second tap only shows a toast and sends no request.
                if (SPUtil.getString(getIntent().getStringExtra("CID")).equals("0")){
                    ToastUtil.showShort(getContext(),"已经点过赞了");
                }else{
                    try {
                        NetSendQuest.getUpsVideo(getContext(),getIntent().getStringExtra("CID"), new NetSendQuest.NetSendInface() {
                            @Override
                            public void resultSend(String result) {
                                // On success the list is reloaded, the icon turns to the selected
                                // drawable and "0" is stored, so later taps and later visits see
                                // it as praised.
                                NetSendQuest.CallFresh(refresh);
                                OtherUtil.setImageviewLeft(getContext(),dianzan, R.drawable.dz_sel);
                                SPUtil.putString(getIntent().getStringExtra("CID"),"0");
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // Restores the praised icon on entry when this device has already praised this CID.
        if (SPUtil.getString(getIntent().getStringExtra("CID")).equals("0")){
            OtherUtil.setImageviewLeft(getContext(),dianzan, R.drawable.dz_sel);

        }

    }

    /**
     * Called from onResume's status reply and after each collect toggle; the null check covers a
     * call before initTitle has assigned the button.
     */
    private void SelectCollection(){
        if (details_collection!=null){
            if (myisCollection.equals("0")){
                details_collection.setBackgroundResource(R.drawable.article_collection);
            }else if (myisCollection.equals("1")){
                details_collection.setBackgroundResource(R.drawable.article_collection_sel);
            }
            details_share.setVisibility(View.VISIBLE);
            details_collection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests video info and one page of comments (10 per page) for the intent's CID. The reply
     * is handled on the Handler's thread, which updates views, the shared fields and comments.
     */
    private void getListVideo() throws JSONException {
        String sid = "weihw.video.getVideoInfo";
        JSONObject biz = new JSONObject();
        biz.put("page", page);
        biz.put("size",10);
        biz.put("CID",getIntent().getStringExtra("CID"));
        SendRequest.getRequestData(sid, biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // what == 1 is treated as success; any other value goes to
                    // NetSendQuest.jsonError.
                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject=new JSONObject(result);
                        // Page 1 means a fresh list, so earlier comments are dropped. Any other
                        // page appends to comments, which keeps every page loaded so far.
                        if (page==1){
                            comments.clear();
                            lin_video.removeAllViews();
                        }
                        // A success reply without biz is also passed to jsonError, and the views
                        // are left as they were, apart from the page-1 clearing above.
                        if (jsonObject.has("biz")) {
                            JSONObject biz = jsonObject.optJSONObject("biz");
                            Map<String, Object> map = new HashMap<String, Object>();
                            // These keys and biz are passed to NetSendQuest.jsonChangelist, and
                            // each value read below comes from the resulting map.
                            String[] strzu = new String[]{"CID","CREA_UID","PLAY_COUNT","PLAY_DURA","PRAISE_VAL","UPLOAD_DATE",
                            "VIDEO_DESC","VIDEO_IMG","VIDEO_NAME","VIDEO_SCORE","VIDEO_SIZE","VIDEO_CONT","VIDEO_TAG","VIDEO_URL","isCollection"};
                            NetSendQuest.jsonChangelist(map,strzu,biz);

                            String CID = map.get("CID").toString().trim();
                            String VIDEO_NAME = map.get("VIDEO_NAME").toString().trim();
                            String VIDEO_IMG = map.get("VIDEO_IMG").toString().trim();
                            VIDEO_DESC = map.get("VIDEO_DESC").toString().trim();
                            String PRAISE_VAL = map.get("PRAISE_VAL").toString().trim();
                            String VIDEO_CONT = map.get("VIDEO_CONT").toString().trim();
                            // The comment count and praise count are rewritten on every response,
                            // so they follow the server after a comment or a praise.
                            fayan.setText(VIDEO_CONT);
                            dianzan.setText(PRAISE_VAL);
                            // The playable stream is taken from URL_LIST.m3u8 under key "1".
                            JSONObject URL_LIST = biz.optJSONObject("URL_LIST");
                            JSONObject m3u8 = URL_LIST.optJSONObject("m3u8");
                            String streamUrl = m3u8.optString("1");
                            if (!StringUtils.isNotNull(startUrl)) {
                                startUrl=streamUrl;
                                videoController.setUp(streamUrl, VIDEO_IMG, VIDEO_NAME);
                            }
                            // Saving the CID here is what lets collect and share send a real id.
                            COLL_FILE_ID=CID;
                            if (biz.has("LIST_COMMENT")){
                                JSONArray LIST_COMMENT=biz.optJSONArray("LIST_COMMENT");
                                // An empty comment page leaves the views alone. After page 1 that
                                // means an empty list, since it was cleared above; after a later
                                // page the earlier pages stay shown.
                                if (LIST_COMMENT.length()>0){
                                    for (int i =0;i<LIST_COMMENT.length();i++){
                                        JSONObject js =LIST_COMMENT.optJSONObject(i);
                                        Map<String, Object> mapsm = new HashMap<String, Object>();
                                        String[] strzusm = new String[]{"COM_DESC","COM_TIME","HEAD_PIC","LEVEL","LEVEL_ICO","USER_ID","USER_SNAME"};
                                        NetSendQuest.jsonChangelist(mapsm,strzusm,js);
                                        comments.add(mapsm);
                                    }
                                    // The comment views are rebuilt from the whole of comments, not
                                    // just the new page. After loading page 3, all three pages'
                                    // comments are inflated again, in order.
                                    lin_video.removeAllViews();
                                    for (Map<String, Object> etmap : comments) {
                                        // Each row is inflated without a parent and then added to
                                        // lin_video in the same order as comments.
                                        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_videodetails,null);

                                        ImageView squ_head= view.findViewById(R.id.squ_head);
                                        TextView squ_name= view.findViewById(R.id.squ_name);
                                        TextView squ_level= view.findViewById(R.id.squ_level);
                                        TextView squ_time= view.findViewById(R.id.squ_time);
                                        TextView squ_content= view.findViewById(R.id.squ_content);

                                        String COM_DESC = etmap.get("COM_DESC").toString().trim();
                                        String COM_TIME = etmap.get("COM_TIME").toString().trim();
                                        String HEAD_PIC = etmap.get("HEAD_PIC").toString().trim();
                                        String LEVEL = etmap.get("LEVEL").toString().trim();
                                        String USER_SNAME = etmap.get("USER_SNAME").toString().trim();
                                        // A missing level is shown as "Lv0".
                                        if (!StringUtils.isNotNull(LEVEL)){
                                            LEVEL="0";
                                        }
                                        LoadLocalGlideUtil.displayFromNetwork(getContext(),HEAD_PIC,squ_head,0);
                                        squ_level.setText("Lv"+LEVEL);
                                        squ_time.setText(COM_TIME);
                                        squ_content.setText(COM_DESC);
                                        squ_name.setText(USER_SNAME);
                                        lin_video.addView(view);
                                    }
                                }
                            }
                        } else {
                            NetSendQuest.jsonError(msg,getContext());
                        }
                    } else {
                        NetSendQuest.jsonError(msg,getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Ends the SpringView's refresh or load animation after every handled reply,
                // including error replies and caught JSON failures.
                refresh.onFinishFreshAndLoad();
            }
        }, getContext(), new HttpSetting(false));
    }

    /**
     * Asks the server for a share link for this video and opens the share UI with the video title,
     * VIDEO_DESC and that link.
     */
    private void videoShare(){
        try {
            String sid = "weihw.share.share";
            JSONObject biz = new JSONObject();
            biz.put("CID", COLL_FILE_ID);
            biz.put("TYPE", "video");
            SendRequest.getRequestData(sid, biz, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            String result = msg.obj.toString().trim();
                            String url= "";
                            try {
                                JSONObject json = new JSONObject(result);
                                url = json.optString("biz");
                                url = url.replace("\\","");
                                // The title is read back from the player, which received
                                // VIDEO_NAME in setUp.
                                OpenShareVideo(videoController.getTitle(),VIDEO_DESC,url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Non-success replies are ignored here, so a failed share request shows
                        // nothing.
                        default:
                            break;
                    }
                }
            }, this, new HttpSetting(true));
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }
}
