/*
 * Lists patient applications with avatar, short name, level and address, plus two text buttons
 * that answer the application. The click listeners are attached once per inflated row and find
 * their row through the view tag, which getView resets to the current position on every bind. A
 * click reads that entry's CID and calls getApplyHandle, which sends the
 * weihw.personal.applyHandle request and, on a reply whose what is 1, shows the reply's rmk text
 * and redraws the list.
 */
package com.bratarel.whdoctor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;
import com.bratarel.whdoctor.utilall.ToastUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientsReportedListviewAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> data1;
    private LayoutInflater layoutInflater;
    public PatientsReportedListviewAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data1 = data;
        this.layoutInflater = LayoutInflater.from(this.context);
    }


    public void setlist(List<Map<String, Object>> data) {
        data1 = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data1.size();
    }

    @Override
    public Object getItem(int position) {
        return data1.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        Zujian1 zujian1;
        if (convertView == null) {
            zujian1 = new Zujian1();
            convertView = layoutInflater.inflate(R.layout.layout_adatper_hzbd_listview, parent, false);
            zujian1.IMG_PATH_= convertView.findViewById(R.id.IMG_PATH);
            zujian1.USER_SNAME_= convertView.findViewById(R.id.USER_SNAME);
            zujian1.LEVEL_= convertView.findViewById(R.id.LEVEL);
            zujian1.ADDRESS_= convertView.findViewById(R.id.ADDRESS);
            zujian1.textleft_= convertView.findViewById(R.id.textleft);
            zujian1.textright_= convertView.findViewById(R.id.textright);


            // Clicking the left button sends handle_type "1" for the row's CID.
            zujian1.textleft_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the Integer set by getView below, which does so on every bind
                    // before the row can be clicked.
                    int index = (Integer)v.getTag();
                    String CID = data1.get(index).get("CID").toString().trim();
                    try {
                        getApplyHandle(CID,"1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The right button sends handle_type "0" instead.
            zujian1.textright_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer)v.getTag();
                    String CID = data1.get(index).get("CID").toString().trim();
                    try {
                        getApplyHandle(CID,"0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            convertView.setTag(zujian1);
        } else {
            zujian1 = (Zujian1) convertView.getTag();
        }
        // Rewritten on each bind so the listeners made when the row was first inflated point at
        // the entry shown now; for example, a row first built for position 2 and reused for
        // position 7 sends position 7's CID.
        zujian1.textleft_.setTag(position);
        zujian1.textright_.setTag(position);

        String IMG_PATH = data1.get(position).get("IMG_PATH").toString().trim();
        String USER_SNAME = data1.get(position).get("USER_SNAME").toString().trim();
        // LEVEL shows with an "Lv" prefix; all four keys here must hold non-null values.
        String LEVEL = data1.get(position).get("LEVEL").toString().trim();
        String ADDRESS = data1.get(position).get("ADDRESS").toString().trim();
        zujian1.USER_SNAME_.setText(USER_SNAME);
        zujian1.LEVEL_.setText("Lv"+LEVEL);
        zujian1.ADDRESS_.setText(ADDRESS);

        LoadLocalGlideUtil.displayFromNetwork(context, IMG_PATH, zujian1.IMG_PATH_, 0);

        return convertView;
    }

    /**
     * 同意拒绝
     */
    private void getApplyHandle(String cid,String handle_type)throws JSONException{
        // The body carries only the action code and the application's cid.
        JSONObject biz = new JSONObject();
        biz.put("handle_type",handle_type);
        biz.put("cid",cid);
        // The Handler is created without a Looper argument inside a click callback, so it binds to
        // the main thread's Looper and handleMessage runs there, where toasts and
        // notifyDataSetChanged may be called.
        SendRequest.getRequestData("weihw.personal.applyHandle", biz, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what==1){
                        String results = msg.obj.toString().trim();
                        String rmk = new JSONObject(results).optString("rmk");
                        ToastUtil.showShort(context,rmk);
                        // Redraws every row from data1 as it stands; nothing here removes or
                        // alters the answered entry.
                        notifyDataSetChanged();
                    }else{
                        // Any other what value is passed to NetSendQuest.jsonError together with
                        // the context.
                        NetSendQuest.jsonError(msg,context);
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON ends up here and is only printed, with no
                    // toast.
                    e.printStackTrace();
                }
            }

        },context,new HttpSetting(true));
    }


    public final class Zujian1 {
        private ImageView IMG_PATH_;
        private TextView textleft_,textright_,USER_SNAME_,LEVEL_,ADDRESS_;
    }

}
