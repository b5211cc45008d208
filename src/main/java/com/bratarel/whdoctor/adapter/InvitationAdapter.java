/*
 * Lists invitation records from a list of maps in a ListView, each with a nickname, earned points
 * prefixed with a plus, and a creation time. setlist swaps the backing list and calls
 * notifyDataSetChanged. getView recycles rows through a ViewHolder stored as the view tag and
 * rebinds the three TextViews for every position.
 */
package com.bratarel.whdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratarel.whdoctor.R;

import java.util.List;
import java.util.Map;

public class InvitationAdapter extends BaseAdapter {
    private Context context;
    /**
     * Rows read by getView. Each map needs nickName, creaTime and POINTS.
     */
    private List<Map<String, Object>> invitationlist;

    public InvitationAdapter(Context context, List<Map<String, Object>> invitationlist) {
        this.context = context;
        this.invitationlist = invitationlist;
    }

    /**
     * Stores the given list without copying it and asks the ListView to redraw.
     */
    public void setlist(List<Map<String, Object>> invitationlist) {
        this.invitationlist = invitationlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return invitationlist.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // New rows are inflated and their views cached in a ViewHolder tag. Recycled rows reuse
        // that tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_invitation, parent, false);
            viewHolder.invitation_integral = convertView.findViewById(R.id.invitation_integral);
            viewHolder.invitation_name = convertView.findViewById(R.id.invitation_name);
            viewHolder.invitation_time = convertView.findViewById(R.id.invitation_time);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // toString() is called on each value, so a missing key throws NullPointerException and the
        // row is not bound.
        String nickName = invitationlist.get(position).get("nickName").toString();
        String creaTime = invitationlist.get(position).get("creaTime").toString();
        String POINTS = invitationlist.get(position).get("POINTS").toString();
        viewHolder.invitation_name.setText(nickName);
        // The plus sign is added as text. For example, POINTS "10" displays as "+10".
        viewHolder.invitation_integral.setText("+"+POINTS);
        viewHolder.invitation_time.setText(creaTime);
        return convertView;
    }
    private class ViewHolder{
        TextView invitation_integral;
        TextView invitation_name;
        TextView invitation_time;
    }
}
