/*
 * Binds each patient map in patientlist to one row showing address, a level prefixed with "Lv", a
 * short name and an avatar loaded by URL. The list is held by reference, not copied, so setlist
 * swaps it and calls notifyDataSetChanged to redraw, and getView reads entries by position on
 * every bind. Rows are recycled through a ViewHolder stored as the row view's tag.
 */
package com.bratarel.whdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;

import java.util.List;
import java.util.Map;

/**我的患者的适配器
 */
public class MinePatientAdapter extends BaseAdapter {
    private Context context;
    /**
     * Shared with the caller; changes the caller makes to it show up only once
     * notifyDataSetChanged runs.
     */
    private List<Map<String, Object>> patientlist;

    public MinePatientAdapter(Context context, List<Map<String, Object>> patientlist) {
        this.context = context;
        this.patientlist = patientlist;
    }

    public void setlist(List<Map<String, Object>> patientlist) {
        this.patientlist = patientlist;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return patientlist.size();
    }

    /**
     * Always null; rows are read by position straight from patientlist.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflate and look up the child views only for a fresh row; a recycled row gets its
        // ViewHolder back from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_minepatient, parent, false);
            viewHolder.ADDRESS_ = convertView.findViewById(R.id.ADDRESS);
            viewHolder.LEVEL_ = convertView.findViewById(R.id.LEVEL);
            viewHolder.USER_SNAME_ = convertView.findViewById(R.id.USER_SNAME);
            viewHolder.IMG_PATH_ = convertView.findViewById(R.id.IMG_PATH);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each of the four keys must map to a non-null value, since toString is called on it;
        // values are trimmed before display.
        String ADDRESS = patientlist.get(position).get("ADDRESS").toString().trim();
        String LEVEL = patientlist.get(position).get("LEVEL").toString().trim();
        String USER_SNAME = patientlist.get(position).get("USER_SNAME").toString().trim();
        String IMG_PATH = patientlist.get(position).get("IMG_PATH").toString().trim();

        viewHolder.ADDRESS_.setText(ADDRESS);
        // For example, a LEVEL value of "3" shows as "Lv3".
        viewHolder.LEVEL_.setText("Lv"+LEVEL);
        viewHolder.USER_SNAME_.setText(USER_SNAME);

        LoadLocalGlideUtil.displayFromNetwork(context, IMG_PATH, viewHolder.IMG_PATH_, 0);
        return convertView;
    }

    private class ViewHolder {
        TextView ADDRESS_,LEVEL_,USER_SNAME_;
        ImageView IMG_PATH_;
    }
}
