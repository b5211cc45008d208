/*
 * Binds a list of row maps to a ListView, where each row shows a name, a review-state label in a
 * state-dependent color, and an image loaded from a path string. The adapter holds the caller's
 * list by reference. setlist swaps that list and calls notifyDataSetChanged, so the ListView asks
 * getCount again and rebinds visible rows through getView. getView inflates a row only when no
 * recycled view is passed in, and keeps the child views in a ViewHolder stored as the row's tag.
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

public class CerManageAdapter extends BaseAdapter {


    /**
     * Rows read by getView. Every map needs non-null values under cerFilePath, cerName and
     * cerState, because each one is converted with toString().
     */
    private List<Map<String, Object>> cerlist;
    private Context context;

    public CerManageAdapter(Context context, List<Map<String, Object>> cerlist) {
        this.cerlist = cerlist;
        this.context = context;
    }

    /**
     * Keeps the given list itself rather than a copy, then asks the ListView to redraw. The list
     * must be non-null, because getCount calls size() on it.
     */
    public void setlist(List<Map<String, Object>> cerlist) {
        this.cerlist = cerlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cerlist.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows its slot, not its data, when rows are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled row already carries its ViewHolder as its tag, so only a fresh inflation
        // needs the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_cermanage, parent, false);
            viewHolder.cermanage_title = convertView.findViewById(R.id.cermanage_title);
            viewHolder.cermanage_examine = convertView.findViewById(R.id.cermanage_examine);
            viewHolder.cermanage_image = convertView.findViewById(R.id.cermanage_image);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String image = cerlist.get(position).get("cerFilePath").toString();
        String title = cerlist.get(position).get("cerName").toString();
        String cerState = cerlist.get(position).get("cerState").toString();
        viewHolder.cermanage_title.setText(title);
        // State codes are compared as strings: "0" pending, "1" under review, "2" approved (the
        // only one drawn in the green color), and "-1" rejected. Any other code sets nothing, so a
        // recycled row keeps the label and color of whatever row it showed before.
        if (cerState.equals("0")) {
            viewHolder.cermanage_examine.setText("待审核");
            viewHolder.cermanage_examine.setTextColor(context.getResources().getColor(R.color.red));
        }else if (cerState.equals("2")) {
            viewHolder.cermanage_examine.setText("已通过");
            viewHolder.cermanage_examine.setTextColor(context.getResources().getColor(R.color.gree_wh));
        }else if (cerState.equals("1")) {
            viewHolder.cermanage_examine.setText("审核中");
            viewHolder.cermanage_examine.setTextColor(context.getResources().getColor(R.color.red));
        }else if (cerState.equals("-1")){
            viewHolder.cermanage_examine.setText("不通过");
            viewHolder.cermanage_examine.setTextColor(context.getResources().getColor(R.color.red));
        }

        // The image request runs on every bind, including recycled rows, so the ImageView is
        // pointed at this row's cerFilePath.
        LoadLocalGlideUtil.displayFromNetwork(context,image,viewHolder.cermanage_image,2);
        return convertView;
    }
    private class ViewHolder{
        TextView cermanage_title;
        TextView cermanage_examine;
        ImageView cermanage_image;
    }
}
