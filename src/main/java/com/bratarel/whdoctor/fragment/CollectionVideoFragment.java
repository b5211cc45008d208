/*
 * Shows the videos the stored user has collected, as a paged list that refreshes on pull-down and
 * loads more on pull-up. Both SpringView callbacks adjust the shared page counter and call
 * getListCollection. That method sends page, size 10 and the stored user id to
 * weihw.collection.getVideoList. The reply Handler clears videolist for page 1, appends the new
 * rows and hands the list to the adapter. The click listener reads the tapped row from that same
 * list.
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
import com.bratarel.whdoctor.activity.VideoDetailsActivity;
import com.bratarel.whdoctor.adapter.CollectionVideoAdapter;
import com.bratarel.whdoctor.base.BaseFragment;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.SPUtil;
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

//践行者的收藏（视频）
public class CollectionVideoFragment extends BaseFragment {
    /**
     * Next page to request, starting at 1. The reply handler reads it when the response arrives,
     * to decide between replacing and appending and to undo a failed load-more.
     */
    private int page=1;
    private SpringView refresh;
    private CollectionVideoAdapter adapter;
    private List<Map<String,Object>> videolist;

    @Override
    protected View onCreateFragmentLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_fragment_collectionvideo,container,false);
    }

    @Override
    protected void onCreateFrgView() {
        initView();
        initListview();
    }

    private void initView() {

    }

    private void initListview() {
        //列表
        videolist=new ArrayList<>();
        ListView listview=getViewById(R.id.collectionvideo_listview);
        adapter=new CollectionVideoAdapter(getContext(),videolist);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Video rows use the uppercase "CID" key, which matches the key list below, and
                // that key is also the name of the extra sent to VideoDetailsActivity.
                String CID=videolist.get(position).get("CID").toString().trim();
                startActivity(new Intent(getContext(),VideoDetailsActivity.class)
                        .putExtra("CID",CID));
            }
        });
        //下拉
        refresh=getViewById(R.id.refresh);
        refresh.setHeader(new AliHeader(getContext(), R.mipmap.logo,true));
        refresh.setFooter(new AliFooter(getContext(),false));
        refresh.setType(SpringView.Type.FOLLOW);
        refresh.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the reply replace videolist rather than append to it.
                page=1;
                try {
                    getListCollection();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadmore() {
                // The counter is incremented before the request; if the reply fails, the handler
                // decrements it so the same page is asked for again.
                page++;
                try {
                    getListCollection();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        NetSendQuest.CallFresh(refresh);//进入时网络访问
    }
    /**获取列表*/
    private void getListCollection() throws JSONException {
        JSONObject biz=new JSONObject();
        biz.put("page",page);
        biz.put("size",10);
        biz.put("USER_ID",SPUtil.getString(Constants.SP_USEREID));
        SendRequest.getRequestData("weihw.collection.getVideoList", biz, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    if(msg.what==1){
                        String result=msg.obj.toString().trim();
                        JSONObject jsonObject=new JSONObject(result);
                        if (jsonObject.has("biz")) {
                            JSONArray biz = jsonObject.optJSONArray("biz");
                            // Clearing and notifying before the rows are added means a first page
                            // with no rows leaves an empty list on screen.
                            if (page == 1) {
                                videolist.clear();
                                adapter.notifyDataSetChanged();
                            }
                            if (biz.length() > 0) {
                                for (int i = 0; i < biz.length(); i++) {
                                    final JSONObject onejson = biz.optJSONObject(i);
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    // Row maps carry only these keys, as filled by jsonChangelist;
                                    // the adapter and the click listener depend on them.
                                    String[] strzu={"CID","CREA_TIME","CREA_UID","VIDEO_DESC","VIDEO_IMG","VIDEO_NAME","VIDEO_TAG"};
                                    NetSendQuest.jsonChangelist(map, strzu, onejson);
                                    videolist.add(map);
                                }
                                adapter.setlist(videolist);
                            }
                            //判断是不是最后一页了
                            NetSendQuest.ifLastlength(getContext(), biz, 10,refresh, page);

                        } else {
                            // The decrement is guarded so the counter stays at 1 or above, e.g. a
                            // failed refresh keeps page at 1.
                            if (page > 1) { page--; }
                            NetSendQuest.jsonError(msg, getContext());
                        }
                    }else{
                        if (page > 1) { page--; }
                        NetSendQuest.jsonError(msg, getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This call is outside the try/catch, so the header and footer animations end
                // after every reply, including unparsable ones.
                refresh.onFinishFreshAndLoad();
            }
        }, getContext(), new HttpSetting(false));

    }


}
