/*
 * Shows a thread of advice messages as chat bubbles, each row being either a left or a right
 * bubble with its own avatar. The constructor and setlist copy the given maps into doclist, which
 * the adapter owns, so later changes to the caller's list have no effect until setlist is called
 * again. getView picks the side for each row by comparing the row's doctorId with the id stored
 * under Constants.SP_USEREID, except that the first row always goes left.
 */
package com.bratarel.whdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;
import com.bratarel.whdoctor.utilall.SPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyDoctorsAdviceAdapter extends BaseAdapter {

    private Context context ;
    /**
     * Cleared and refilled in place rather than replaced; passing null to the constructor or to
     * setlist fails in addAll.
     */
    private List<Map<String,Object>> doclist = new ArrayList<Map<String,Object>>();

    public MyDoctorsAdviceAdapter(Context context,List<Map<String,Object>> wtlist) {
        this.context = context;
        this.doclist.clear();
        this.doclist.addAll(wtlist);
    }

    public void setlist(List<Map<String,Object>> wtlist) {
        this.doclist.clear();
        this.doclist.addAll(wtlist);
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return doclist.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder ;
        if(convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_mydoctorsadvice,parent,false);
            viewholder.send_time = convertView.findViewById(R.id.send_time);
            viewholder.send_left = convertView.findViewById(R.id.send_left);
            viewholder.send_right = convertView.findViewById(R.id.send_right);
            viewholder.textmessage_left = convertView.findViewById(R.id.textmessage_left);
            viewholder.textmessage_right = convertView.findViewById(R.id.textmessage_right);
            viewholder.head_left = convertView.findViewById(R.id.head_left);
            viewholder.head_right = convertView.findViewById(R.id.head_right);
            convertView.setTag(viewholder);
        }else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        // Keys ansDesc, ansTime, headPicUrl and doctorId must each hold a non-null value, since
        // toString is called on each.
        String content = doclist.get(position).get("ansDesc").toString().trim();
        String sendTime = doclist.get(position).get("ansTime").toString().trim();
        String headPicUrl = doclist.get(position).get("headPicUrl").toString().trim();
        String userId = doclist.get(position).get("doctorId").toString().trim();
        // Row 0 is always shown on the left whatever its doctorId; from row 1 on, a doctorId equal
        // to the stored id goes right and any other goes left. Every branch sets both bubbles, so
        // a recycled row never keeps the side it had before.
        if(position==0){
            viewholder.send_left.setVisibility(View.VISIBLE);
            viewholder.send_right.setVisibility(View.GONE);
        }else if(userId.equals(SPUtil.getString(Constants.SP_USEREID))){
            viewholder.send_right.setVisibility(View.VISIBLE);
            viewholder.send_left.setVisibility(View.GONE);
        }else {
            viewholder.send_left.setVisibility(View.VISIBLE);
            viewholder.send_right.setVisibility(View.GONE);
        }
        viewholder.send_time.setText(sendTime);
        // Text and avatar go into both bubbles, so whichever side is visible is already filled and
        // only visibility decides the layout.
        viewholder.textmessage_left.setText(content);
        viewholder.textmessage_right.setText(content);
        LoadLocalGlideUtil.displayFromNetwork(context,headPicUrl,viewholder.head_left,0);
        LoadLocalGlideUtil.displayFromNetwork(context,headPicUrl,viewholder.head_right,0);
        return convertView;
    }

    private class ViewHolder {
        TextView send_time,textmessage_left,textmessage_right;
        RelativeLayout send_left , send_right;
        ImageView head_left,head_right;

    }
}
