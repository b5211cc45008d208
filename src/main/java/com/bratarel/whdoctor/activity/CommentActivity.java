/*
 * Lets the user type a reply to an article or a forum post and submits it when the keyboard's send
 * action fires. The caller passes the title, the quoted text and the ids of the content and of any
 * comment being answered as intent extras. The "forum" extra decides between
 * NetSendQuest.getSaveTopic and NetSendQuest.getComment, and both receive the same arguments. On
 * success the activity returns RESULT_CODE to its caller and finishes.
 */
package com.bratarel.whdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;

import org.json.JSONException;

/**
 * 文章详情页
 */
public class CommentActivity extends BaseActivity {
    private EditText details_text;
    /**
     * Set as the result on success so the launching screen can tell that a comment was posted; the
     * returned intent carries no data.
     */
    private final int RESULT_CODE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_comment);
        initTitle();
        initView();
    }

    /*
     *加载头标志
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
        TextView txt_title = getViewById(R.id.txt_title);
        txt_title.setText("文章详情");
    }

    private void initView() {
        TextView title = getViewById(R.id.title);
        TextView etext = getViewById(R.id.etext);
        title.setText(getIntent().getStringExtra("title"));
        // The quoted line is filled only when the "etext" extra passes StringUtils.isNotNull;
        // otherwise the view keeps its layout text.
        if (StringUtils.isNotNull(getIntent().getStringExtra("etext"))) {
            etext.setText("回复：" + getIntent().getStringExtra("etext"));
        }
        details_text = getViewById(R.id.details_text);
        details_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action submits. The content is trimmed but not checked for
                // emptiness here.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String content = details_text.getText().toString().trim();
                    String forum = getIntent().getStringExtra("forum");
                    try {
                        // Only an exact "forum" extra routes to the topic API; a missing or
                        // different value falls through to the article comment API.
                        if (StringUtils.isNotNull(forum) && forum.equals("forum")) {
                            // The poster is identified by the value stored under
                            // Constants.SP_LOGIN_CAAC, and the up* extras are passed through
                            // unchanged.
                            NetSendQuest.getSaveTopic(getContext(), getIntent().getStringExtra("content_id"), SPUtil.getString(Constants.SP_LOGIN_CAAC)
                                    , content, getIntent().getStringExtra("upUserCode"), getIntent().getStringExtra("upCommentId"), getIntent().getStringExtra("upCommentText"), new NetSendQuest.NetSendInface() {
                                        @Override
                                        public void resultSend(String rlt) {
                                            // The result is set before finish so that it reaches
                                            // the caller's onActivityResult.
                                            Intent intent = new Intent();
                                            setResult(RESULT_CODE, intent);
                                            finish();
                                        }
                                    });
                        }else {
                            NetSendQuest.getComment(getContext(), getIntent().getStringExtra("content_id"), SPUtil.getString(Constants.SP_LOGIN_CAAC)
                                    , content, getIntent().getStringExtra("upUserCode"), getIntent().getStringExtra("upCommentId"), getIntent().getStringExtra("upCommentText"), new NetSendQuest.NetSendInface() {
                                        @Override
                                        public void resultSend(String rlt) {
                                            Intent intent = new Intent();
                                            setResult(RESULT_CODE, intent);
                                            finish();
                                        }
                                    });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true for every action, not only send, marks the event as consumed, so
                // the editor runs no default action.
                return true;
            }
        });
    }
}
