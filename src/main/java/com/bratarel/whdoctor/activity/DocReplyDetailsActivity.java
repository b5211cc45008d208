/*
 * Shows a patient's question together with the doctors' answers and lets the user post another
 * reply. onCreate sets the title, then initView blanks the header fields and fetches the details
 * for the intent's "que_id", and initEdit arms the reply box's send action. The detail reply is
 * parsed into wtlist, one map per answer, which then fills the shared header and adds one inflated
 * card per answer to lin_docreplydetails. A successful sendReply fetches the details again, so the
 * list is rebuilt from the server rather than appended locally.
 */
package com.bratarel.whdoctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复详情页
 */

public class DocReplyDetailsActivity extends BaseActivity {
    private TextView text_time, text03, text04, text05;
    private EditText details_text;
    private LinearLayout lin_docreplydetails;
    /**
     * Holds the parsed answer records from the last non-empty response. It is cleared before each
     * refill so that repeated fetches do not duplicate cards.
     */
    private List<Map<String, Object>> wtlist;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_docreplydetails);
        initTitle();
        initView();
        initEdit();
    }

    /*
   *加载头标志
*/
    private void initTitle() {
        TextView txt_title = getViewById(R.id.txt_title);
        txt_title.setText("回复详情");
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
        wtlist = new ArrayList<>();
        lin_docreplydetails = getViewById(R.id.lin_docreplydetails);
        TextView text02 = getViewById(R.id.text02);
        // text02 is hidden and never filled on this screen.
        text02.setVisibility(View.INVISIBLE);
        text_time = getViewById(R.id.text_time);
        text03 = getViewById(R.id.text03);
        text04 = getViewById(R.id.text04);
        text05 = getViewById(R.id.text05);
        // The header starts blank so no layout placeholder text shows before the response arrives.
        text_time.setText("");
        text03.setText("");
        text04.setText("");
        text05.setText("");
        try {
            getReplyDetails();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 文字
   * */
    private void initEdit() {
        details_text = getViewById(R.id.details_text);
        details_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String content = details_text.getText().toString().trim();
                    // Input that is blank after trimming only shows a toast, and no request is
                    // sent.
                    if (StringUtils.isNotNull(content)) {
                        try {
                            sendReply(content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showShort(getContext(), "内容不能为空");
                    }
                }
                // Returning true consumes every editor action, not just send.
                return true;
            }
        });
    }

    /*
     * 回复详情接口
   * */
    private void getReplyDetails() throws JSONException {
        JSONObject biz = new JSONObject();
        // The question id comes from the intent. The Handler below runs on the thread that created
        // it, which is the main thread here.
        biz.put("que_id", getIntent().getStringExtra("que_id"));
        SendRequest.getRequestData("weihw.onlineConsultant.doctorCounselingDetail", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1: {
                            String result = msg.obj.toString().trim();
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray biz = jsonObject.optJSONArray("biz");
                            // An empty array leaves the previous cards and header untouched; only
                            // a non-empty array clears them and rebuilds them.
                            if (biz.length() > 0) {
                                wtlist.clear();
                                lin_docreplydetails.removeAllViews();
                                for (int i = 0; i < biz.length(); i++) {
                                    JSONObject js = biz.optJSONObject(i);
                                    Map<String, Object> mapsm = new HashMap<>();
                                    // These keys are copied from each answer object into its own
                                    // map.
                                    String[] strzusm = {"age", "ansBackof", "ansDesc", "ansTime", "averageVal", "creaTime", "doctorId", "headPicUrl", "hospital", "position", "postureVal", "professionalVal", "queBackup", "queId", "queTitle", "queType", "userName", "userSex"};
                                    NetSendQuest.jsonChangelist(mapsm, strzusm, js);
                                    wtlist.add(mapsm);
                                }
                                // Every record rewrites the header fields, so the title, time, age
                                // and sex shown come from the last record whose value is
                                // non-empty.
                                for (Map<String, Object> maps : wtlist) {
                                    String creaTime = maps.get("creaTime").toString().trim();
                                    String queTitle = maps.get("queTitle").toString().trim();
                                    String age = maps.get("age").toString().trim();
                                    String userSex = maps.get("userSex").toString().trim();
                                    String headPicUrl = maps.get("headPicUrl").toString().trim();
                                    String hospital = maps.get("hospital").toString().trim();
                                    String position = maps.get("position").toString().trim();
                                    String ansDesc = maps.get("ansDesc").toString().trim();
                                    // averageVal must parse as a double, for example "4.5",
                                    // because it drives the card's rating bar.
                                    double averageVal = Double.parseDouble(maps.get("averageVal").toString().trim());
                                    String postureVal = maps.get("postureVal").toString().trim();
                                    String professionalVal = maps.get("professionalVal").toString().trim();
                                    maps.get("ansTime").toString().trim();
                                    String userName = maps.get("userName").toString().trim();
                                    if (StringUtils.isNotNull(queTitle)) {
                                        text03.setText(queTitle);
                                    }
                                    if (StringUtils.isNotNull(creaTime)) {
                                        text_time.setText(creaTime);
                                    }
                                    if (StringUtils.isNotNull(age)) {
                                        text05.setText(age);
                                    }
                                    if (StringUtils.isNotNull(userSex)) {
                                        // userSex "0" shows 女 and "1" shows 男; any other value
                                        // leaves text04 as it was.
                                        if (userSex.equals("0")) {
                                            text04.setText("女");
                                        } else if (userSex.equals("1")) {
                                            text04.setText("男");
                                        }
                                    }
                                    // A record with neither a user name nor an answer text still
                                    // updates the header above but gets no card.
                                    if (!StringUtils.isNotNull(userName) && !StringUtils.isNotNull(ansDesc)) {
                                        continue;
                                    }
                                    // Inflated without a parent, and each card is added at the end
                                    // of the container, so cards keep the response order.
                                    View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_docreplydetails, null);
                                    final TextView ansDesc_ = view.findViewById(R.id.ansDesc);
                                    WebView ansDesc_web = view.findViewById(R.id.ansDesc_web);
                                    ProgressBar pb_progressbar = view.findViewById(R.id.pb_progressbar);

                                    TextView position_ = view.findViewById(R.id.doctorlist_tv_four);
                                    TextView userName_ = view.findViewById(R.id.doctorlist_tv_one);
                                    ImageView headPicUrl_ = view.findViewById(R.id.details_im1);
                                    TextView hospital_ = view.findViewById(R.id.doctorlist_tv_three);
                                    TextView pVal_ = view.findViewById(R.id.doctorlist_tv_two);
                                    // The rating is scaled by 20 and then truncated by the cast:
                                    // 4.5 gives 90, and 4.33 gives 86 (from 86.6).
                                    pb_progressbar.setProgress((int) (averageVal * 20));
                                    position_.setText(" " + position);
                                    userName_.setText(userName + " ");
                                    hospital_.setText(hospital);
                                    // Builds a single line from the professional score and the
                                    // attitude score.
                                    pVal_.setText("专业度" + professionalVal + "分  态度" + postureVal + "分");
                                    LoadLocalGlideUtil.displayFromNetwork(getContext(), headPicUrl, headPicUrl_, 0);
                                    // Answers accepted by StringUtils.isWebviewStr are rendered as
                                    // HTML in the WebView, and all other answers go into the
                                    // TextView. In either case the view that is not used is
                                    // hidden.
                                    if (StringUtils.isWebviewStr(ansDesc)){
                                        ansDesc_.setVisibility(View.GONE);
                                        ansDesc_web.setVisibility(View.VISIBLE);
                                        ansDesc_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                                        String htmlData = ansDesc;

                                        // The replacements run in this order: "&amp;" is removed,
                                        // then "quot;", "lt;" and "gt;" become the characters they
                                        // name. For example, "&amp;lt;b&amp;gt;" becomes "lt;bgt;"
                                        // and then "<b>".
                                        htmlData  = htmlData.replaceAll("&amp;", "");
                                        htmlData  = htmlData.replaceAll("quot;", "\"");
                                        htmlData  = htmlData.replaceAll("lt;", "<");
                                        htmlData  = htmlData.replaceAll("gt;", ">");

                                        // The wrapping div sets 12pt #333333 justified text, using
                                        // inter-ideograph justification for CJK characters.
                                        htmlData = "<div style=\"font-size:12pt; color:#333333; text-align:justify; text-justify:inter-ideograph;\">" + htmlData + "</div>";
                                        // Passing null for the base URL and the history URL loads
                                        // the string directly as UTF-8 HTML.
                                        ansDesc_web.loadDataWithBaseURL(null,htmlData, "text/html", "utf-8",null);
                                    }else {
                                        ansDesc_.setVisibility(View.VISIBLE);
                                        ansDesc_web.setVisibility(View.GONE);
                                        ansDesc_.setText(ansDesc);
                                    }
                                    lin_docreplydetails.addView(view);
                                }
                            }
                        }
                        break;
                        default:
                            NetSendQuest.jsonError(msg, getContext());
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, getContext(), new HttpSetting(false));
    }


    /*
     * 提交回复接口
   * */
    private void sendReply(String content) throws JSONException {
        // Posts the trimmed reply for the same que_id, with the user id stored in SPUtil under
        // Constants.SP_USEREID.
        JSONObject biz = new JSONObject();
        biz.put("reply_content", content);
        biz.put("que_id", getIntent().getStringExtra("que_id"));
        biz.put("user_id", SPUtil.getString(Constants.SP_USEREID));
        SendRequest.getRequestData("weihw.patientConsult.reply", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1: {
                            String result = msg.obj.toString().trim();
                            JSONObject jsonObject = new JSONObject(result);
                            // On success the server's rmk text is shown as a toast and the details
                            // are fetched again; the reply box keeps its text.
                            String rmk = jsonObject.optString("rmk");
                            ToastUtil.showShort(getContext(), rmk);
                            try {
                                getReplyDetails();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                        default:
                            // On failure the shared error handler runs and the details are not
                            // fetched again.
                            NetSendQuest.jsonError(msg, getContext());
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, getContext(), new HttpSetting(true));
    }
}
