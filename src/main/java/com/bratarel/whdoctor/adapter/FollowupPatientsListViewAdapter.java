/*
 * Presents followed patients in a ListView, each with an avatar loaded from the network, a name, a
 * level prefixed with "Lv", and an address. The constructor creates the LayoutInflater once, and
 * getView reuses it for every new row. setlist swaps the backing list and calls
 * notifyDataSetChanged. getView reuses recycled rows through the Zujian1 holder kept in the view
 * tag, then rebinds all four views.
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

public class FollowupPatientsListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Built once from the constructor's context, so getView does not call LayoutInflater.from on
     * each inflation.
     */
    private LayoutInflater layoutInflater;
    private List<Map<String, Object>> data1;

    public FollowupPatientsListViewAdapter(Context context, List<Map<String, Object>> data1) {
        this.context = context;
        this.data1 = data1;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setlist(List<Map<String, Object>> data1) {
        this.data1 = data1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data1.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's map as stored in the list. A position outside the list throws
        // IndexOutOfBoundsException.
        return data1.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Zujian1 zujian1;
        // Only a new row is inflated. A recycled one already carries its Zujian1 holder.
        if (convertView == null) {
            zujian1 = new Zujian1();
            convertView = layoutInflater.inflate(R.layout.followuppatientslistview, parent, false);

            zujian1.IMG_PATH_ = convertView.findViewById(R.id.IMG_PATH);
            zujian1.USER_SNAME_ = convertView.findViewById(R.id.USER_SNAME);
            zujian1.LEVEL_ = convertView.findViewById(R.id.LEVEL);
            zujian1.ADDRESS_ = convertView.findViewById(R.id.ADDRESS);

            convertView.setTag(zujian1);
        } else {
            zujian1 = (Zujian1) convertView.getTag();
        }
        // IMG_PATH, USER_SNAME, LEVEL and ADDRESS must all be present, since each is converted
        // with toString() and then trimmed.
        String IMG_PATH = data1.get(position).get("IMG_PATH").toString().trim();
        String USER_SNAME = data1.get(position).get("USER_SNAME").toString().trim();
        String LEVEL = data1.get(position).get("LEVEL").toString().trim();
        String ADDRESS = data1.get(position).get("ADDRESS").toString().trim();
        LoadLocalGlideUtil.displayFromNetwork(context, IMG_PATH, zujian1.IMG_PATH_, 0);
        zujian1.USER_SNAME_.setText(USER_SNAME);
        // The level is shown with a "Lv" prefix. For example, LEVEL "3" displays as "Lv3".
        zujian1.LEVEL_.setText("Lv" + LEVEL);
        zujian1.ADDRESS_.setText(ADDRESS);

        return convertView;
    }

    /**
     * Holds the row's four child views between binds so findViewById runs only once per inflated
     * row.
     */
    public final class Zujian1 {
        private ImageView IMG_PATH_;
        private TextView USER_SNAME_;
        private TextView LEVEL_;
        private TextView ADDRESS_;

    }

}
