/*
 * Shows the logged-in user's replies as a paged list that loads 10 rows per request, and opens a
 * post's detail screen when a row is tapped. initView builds the row list, the adapter and the
 * SpringView. Pull-down and pull-up change page and then call getListPersonPost, whose Handler
 * parses the response, replaces or extends the list, and stops the spinner. The list, the adapter
 * and the page counter are shared by those callbacks and the Handler, so the Handler reads the
 * same page value that was sent.
 */
package com.bratarel.whdoctor.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.activity.SquareForumDetailsActivity;
import com.bratarel.whdoctor.adapter.PostReplyAdapter;
import com.bratarel.whdoctor.base.BaseFragment;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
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

public class PostReplyFragment extends BaseFragment {

    /**
     * Row maps shown by the adapter. The adapter is built over this same instance, and each map is
     * filled from one element of the server's biz array.
     */
    private List<Map<String, Object>> postraplylist;
    private PostReplyAdapter postadapter;
    private SpringView refresh;
    /**
     * 1-based number of the page last requested. Pull-down resets it to 1, pull-up advances it,
     * and a failed response steps it back.
     */
    private int page = 1;

    @Override
    protected View onCreateFragmentLayout(final LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.layout_fragment_postreply, container, false);
    }

    @Override
    protected void onCreateFrgView() {
        initView();
    }

    private void initView() {
        postraplylist = new ArrayList<>();
        postadapter = new PostReplyAdapter(getContext(), postraplylist);
        ListView postraply_listview = getViewById(R.id.postraply_listview);
        postraply_listview.setAdapter(postadapter);
        postraply_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes postraplylist directly because no header views are added to
                // this ListView. This screen reads TOPIC_ID from the row, not v_topic_id.
                String topicId = StringUtils.returnStr(postraplylist.get(position).get("TOPIC_ID"));
                Intent intent = new Intent(getContext(), SquareForumDetailsActivity.class);
                intent.putExtra("content_id", topicId);
                intent.putExtra("title", "帖子详情");
                startActivity(intent);
            }
        });

        refresh = getViewById(R.id.refresh);
        refresh.setHeader(new AliHeader(getContext(), R.mipmap.logo, true));
        refresh.setFooter(new AliFooter(getContext(), false));
        refresh.setType(SpringView.Type.FOLLOW);
        //监听
        refresh.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Starting again at page 1 makes the Handler clear the list before adding rows, so
                // a refresh replaces the rows instead of appending to them.
                page = 1;
                try {
                    getListPersonPost();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadmore() {
                // The page is advanced before the request so the body asks for the next page, e.g.
                // 1 becomes 2. A failed response undoes this.
                page++;
                try {
                    getListPersonPost();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        NetSendQuest.CallFresh(refresh);

    }

    /**
     * 获取 用户 回复帖子列表
     *
     * @throws JSONException
     */
    private void getListPersonPost() throws JSONException {
        // Request body holds the current page, a fixed size of 10 that matches the count given to
        // ifLastlength, and the user code stored in shared preferences.
        JSONObject biz = new JSONObject();
        biz.put("page", page);
        biz.put("size", 10);
        biz.put("user_code", SPUtil.getString(Constants.SP_LOGIN_CAAC));

        SendRequest.getRequestData("weihw.presonalPost.getPresonalReplyComment", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("biz")) {
                            JSONArray biz = jsonObject.optJSONArray("biz");
                            // The list is cleared only after a biz field has arrived, so a failed
                            // refresh keeps the old rows on screen. An empty first page does empty
                            // the list.
                            if (page == 1) {
                                postraplylist.clear();
                            }
                            if (biz.length() > 0) {
                                for (int i = 0; i < biz.length(); i++) {
                                    JSONObject onejson = biz.optJSONObject(i);
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    // Keys read from each row object. The list mixes topic fields
                                    // with the reply's comment_ fields.
                                    String[] strzu = {"LEVEL", "USER_ID", "USER_IMG", "USER_SNAME",
                                            "v_create_time", "v_creater_id", "v_prime_level",
                                            "v_reply_count", "v_status", "v_support",
                                            "v_top_level", "v_topic_id", "v_topic_title",
                                            "v_view_count", "CREATER_ID",
                                            "TITLE", "TOPIC_ID", "text", "comment_create_time", "comment_id", "comment_user_id", "topic_create_time", "REPLY_COUNT"};
                                    NetSendQuest.jsonChangelist(map, strzu, onejson);
                                    postraplylist.add(map);
                                }
                            }
                            postadapter.setlist(postraplylist);
                            // Gets the batch, the page size 10, the SpringView and the page, so
                            // the batch length can be checked against the size.
                            NetSendQuest.ifLastlength(getContext(), biz, 10, refresh, page);
                        } else {
                            // Stepping back keeps a failed load-more retryable: if page 3 fails it
                            // returns to 2, and the next pull-up asks for 3 again. Page 1 is never
                            // lowered.
                            if (page > 1) { page--; }
                            NetSendQuest.jsonError(msg, getContext());
                        }
                    } else {
                        if (page > 1) { page--; }
                        NetSendQuest.jsonError(msg, getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed outside the try so the header or footer stops after success, after an
                // error response and after a JSON parse failure alike.
                refresh.onFinishFreshAndLoad();
            }
        }, getContext(), new HttpSetting(false));
    }

}
