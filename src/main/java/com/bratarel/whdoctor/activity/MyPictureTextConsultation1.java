/*
 * Shows one question, chosen by the "queId" intent extra, with its answers loaded page by page,
 * and lets a logged-in user post an answer. initView sets up a SpringView whose pull-down resets
 * page to 1 and whose pull-up moves it forward; both call getQuestionDetail. That method requests
 * ten answers per page, fills the question header, adds the answers to wtlist and rebuilds every
 * row in lins from that list. sendAnswer posts the text from shuru when the keyboard's send action
 * fires, and on success clears the field and passes the SpringView to NetSendQuest.CallFresh.
 */
package com.bratarel.whdoctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.core.Constants;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPictureTextConsultation1 extends BaseActivity {

    /**
     * One-based page number sent as "currentpage". The refresh listener changes it before each
     * request, and a failed response moves it back, so it is state shared between the listener and
     * the response handler.
     */
    private int page = 1;
    private LinearLayout lins;
    private SpringView refresh;
    /**
     * All answers loaded so far, one map per answer, in page order. It is cleared only when page 1
     * returns an answer array, so later pages add to it.
     */
    private List<Map<String, Object>> wtlist;
    private ImageView headPicUrl;
    private TextView userName;
    private TextView level;
    private TextView creaTime;
    private TextView queTitle;
    private TextView queBuckup;
    /**
     * Answer input box. It is read and cleared by the send flow; its editor-action listener is the
     * only way an answer is posted.
     */
    private EditText shuru;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mypicturetextconsultation);
        initTitle();
        initView();
    }

    /**
     * Shows the back button, which finishes this activity, and sets the fixed header title.
     */
    private void initTitle() {
        ImageView btn_back = getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView txt_title = getViewById(R.id.txt_title);
        txt_title.setText("我的图文咨询");
    }

    /**
     * Views and the list must exist before the refresh listener can fire, because its handlers
     * write to them.
     */
    private void initView() {
        wtlist = new ArrayList<>();
        lins = getViewById(R.id.lins);
        refresh = getViewById(R.id.refresh);
        refresh.setHeader(new AliHeader(this, R.mipmap.logo, true));
        refresh.setFooter(new AliFooter(this, false));
        refresh.setType(SpringView.Type.FOLLOW);
        refresh.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always asks for the first page again, which makes the response handler
                // replace the list rather than extend it.
                page = 1;
                try {
                    getQuestionDetail();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadmore() {
                // Moves to the next page before the request. If the request fails, the handler
                // moves page back, so the same page is asked for again on the next pull-up.
                page++;
                try {
                    getQuestionDetail();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Called only after the listener is attached, so any refresh this call starts reaches
        // onRefresh with a valid list and container.
        NetSendQuest.CallFresh(refresh);
        headPicUrl = getViewById(R.id.headPicUrl);
        userName = getViewById(R.id.userName);
        level = getViewById(R.id.level);
        creaTime = getViewById(R.id.creaTime);
        queTitle = getViewById(R.id.queTitle);
        queBuckup = getViewById(R.id.queBuckup);
        // Header fields start blank, and the level starts at "Lv0", until the first detail
        // response replaces them.
        userName.setText("");
        creaTime.setText("");
        level.setText("Lv0");
        queTitle.setText("");
        queBuckup.setText("");
        shuru = getViewById(R.id.shuru);
        shuru.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action submits. A blank or whitespace-only answer shows a
                // toast. When the user is not logged in, this listener does nothing more.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (OtherUtil.isLogined(getContext())) {
                        String answer = shuru.getText().toString().trim();
                        if (StringUtils.isNotNull(answer)) {
                            try {
                                sendAnswer(answer);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.showShort(getContext(), "输入内容不要为空");
                        }
                    }
                }
                // Returning true consumes every editor action, including ones other than send, so
                // the keyboard's default handling never runs.
                return true;
            }
        });
    }

    //获取问题详情及回答列表
    private void getQuestionDetail() throws JSONException {
        JSONObject biz = new JSONObject();
        biz.put("currentpage", page);
        biz.put("pagesize", 10);
        // The same question id is read from the intent on every request, so paging and refreshing
        // always stay on one question.
        biz.put("que_id", getIntent().getStringExtra("queId"));
        SendRequest.getRequestData("weihw.personal.questionDetail", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // A what value of 1 marks success. Any other value counts as failure, and
                    // msg.obj may then be null.
                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject biz = jsonObject.optJSONObject("biz");
                        JSONObject question = biz.optJSONObject("question");
                        Map<String, Object> maps = new HashMap<>();
                        // Copies the listed question fields into maps, and the header views below
                        // read them back by the same key names.
                        NetSendQuest.jsonChangelist(maps, new String[]{"age", "creaIp", "creaTime", "creaUser", "headPicUrl", "level", "orderNum", "position", "queBuckup", "queId", "queState", "queTitle", "queType", "userId", "userName", "userSex"}, question);
                        LoadLocalGlideUtil.displayFromNetwork(getContext(), maps.get("headPicUrl").toString().trim(), headPicUrl, 0);
                        userName.setText(maps.get("userName").toString().trim());
                        creaTime.setText(maps.get("creaTime").toString().trim());
                        // The level is shown with an "Lv" prefix; for example, a level of 3
                        // appears as "Lv3".
                        level.setText("Lv" + maps.get("level").toString().trim());
                        queTitle.setText(maps.get("queTitle").toString().trim());
                        queBuckup.setText(maps.get("queBuckup").toString().trim());
                        //列表
                        if (biz.has("questionAnswers")) {
                            JSONArray questionAnswers = biz.optJSONArray("questionAnswers");
                            // Page 1 starts over and drops both the stored answers and the rows on
                            // screen, so a refresh does not show the old list twice.
                            if (page == 1) {
                                wtlist.clear();
                                lins.removeAllViews();
                            }
                            // A later empty page leaves both the list and the rows on screen
                            // unchanged; an empty page 1 leaves them empty.
                            if (questionAnswers.length() > 0) {
                                for (int i = 0; i < questionAnswers.length(); i++) {
                                    JSONObject onejson = questionAnswers.optJSONObject(i);
                                    Map<String, Object> map = new HashMap<>();
                                    // The answer keys differ from the question keys: "ansTime" and
                                    // "ansDesc" are used in place of "creaTime" and "queBuckup".
                                    NetSendQuest.jsonChangelist(map, new String[]{"age", "creaIp", "ansTime", "creaUser", "headPicUrl", "level", "orderNum", "position", "ansDesc", "queId", "queState", "queTitle", "queType", "userId", "userName", "userSex"}, onejson);
                                    wtlist.add(map);
                                }
                                if (wtlist.size() > 0) {
                                    // Every row is rebuilt from the full wtlist, not only from the
                                    // new page. For example, after pages 1 and 2 with ten answers
                                    // each, wtlist holds 20 maps and lins gets 20 newly inflated
                                    // rows.
                                    lins.removeAllViews();
                                    for (int i = 0; i < wtlist.size(); i++) {
                                        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_mypicturetext, null);
                                        // Values are read from the stored maps, so rows for
                                        // earlier pages are shown again exactly as first parsed.
                                        String headPicUrl = wtlist.get(i).get("headPicUrl").toString();
                                        String ansTime = wtlist.get(i).get("ansTime").toString();
                                        String position = wtlist.get(i).get("position").toString();
                                        String ansDesc = wtlist.get(i).get("ansDesc").toString();
                                        String userName = wtlist.get(i).get("userName").toString();
                                        TextView ansTime_ = view.findViewById(R.id.ansTime);
                                        TextView position_ = view.findViewById(R.id.position);
                                        TextView ansDesc_ = view.findViewById(R.id.ansDesc);
                                        TextView userName_ = view.findViewById(R.id.userName);
                                        ImageView headPicUrl_ = view.findViewById(R.id.headPicUrl);
                                        ansDesc_.setText(ansDesc);
                                        userName_.setText(userName);
                                        position_.setText(position);
                                        ansTime_.setText(ansTime);
                                        // A missing or empty position hides its view entirely, so
                                        // it leaves no blank line in the row.
                                        if (!StringUtils.isNotNull(position)) {
                                            position_.setVisibility(View.GONE);
                                        }
                                        LoadLocalGlideUtil.displayFromNetwork(getContext(), headPicUrl, headPicUrl_, 0);
                                        lins.addView(view);
                                    }
                                }
                            }
                        } else {
                            // A successful response without "questionAnswers" does not change the
                            // list, and only the server's "rmk" message is shown.
                            String rmk = jsonObject.optString("rmk");
                            ToastUtil.showShort(getContext(), rmk);
                        }
                    } else {
                        // Undoes the increment from onLoadmore. For example, a failed page 3
                        // request sets page back to 2. After a failed refresh, page stays at 1.
                        if (page > 1) { page--; }
                        // With a body, the server's "rmk" text is shown; with none, a generic
                        // server-error toast appears.
                        if (msg.obj != null) {
                            String result = msg.obj.toString().trim();
                            JSONObject jsonObject = new JSONObject(result);
                            String rmk = jsonObject.optString("rmk");
                            ToastUtil.showShort(getContext(), rmk);
                        } else {
                            ToastUtil.showShort(getContext(), "服务器异常");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both success and failure paths, including after a JSONException, so
                // the refresh or load-more indicator is stopped.
                refresh.onFinishFreshAndLoad();
            }
        }, getContext(), new HttpSetting(false));
    }

    //发送回答
    private void sendAnswer(String answer) throws JSONException {
        JSONObject biz = new JSONObject();
        biz.put("ans_desc", answer);
        // The replying user's id comes from stored preferences, while the question id comes from
        // the intent, just as it does for the detail request.
        biz.put("user_id", SPUtil.getString(Constants.SP_USEREID));
        biz.put("que_id", getIntent().getStringExtra("queId"));
        SendRequest.getRequestData("weihw.personal.answerQuestion", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The parsed body is not read on success; a fixed success toast is shown
                    // instead.
                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(result);
                        ToastUtil.showShort(getContext(), "回复成功");
                        // The list is refreshed after posting, so the new answer can appear.
                        NetSendQuest.CallFresh(refresh);
                        // The input is cleared only on success, so after a failure the typed
                        // answer stays in the box to be sent again.
                        shuru.setText("");
                    } else {
                        // Failure handling matches the detail request, but page is not touched
                        // because posting does not change it.
                        if (msg.obj != null) {
                            String result = msg.obj.toString().trim();
                            JSONObject jsonObject = new JSONObject(result);
                            String rmk = jsonObject.optString("rmk");
                            ToastUtil.showShort(getContext(), rmk);
                        } else {
                            ToastUtil.showShort(getContext(), "服务器异常");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also stops any running refresh indicator once the post finishes, whether it
                // succeeded or not.
                refresh.onFinishFreshAndLoad();
            }
        }, getContext(), new HttpSetting(true));
    }
}
