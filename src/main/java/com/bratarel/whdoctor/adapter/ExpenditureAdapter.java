/*
 * Displays spending records from a list of maps in a ListView, each with a description, a point
 * amount shown with a leading minus, and a time. setlist swaps the list and triggers
 * notifyDataSetChanged. getView recycles rows through a ViewHolder stored as the view tag and
 * rebinds the three TextViews for each position.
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

public class ExpenditureAdapter extends BaseAdapter {
    private Context context;
    /**
     * Rows read by getView. Each map needs payDesc, payTime and payPoints.
     */
    private List<Map<String, Object>> expenditurelist;

    public ExpenditureAdapter(Context context, List<Map<String, Object>> expenditurelist) {
        this.context = context;
        this.expenditurelist = expenditurelist;
    }

    /**
     * Keeps the caller's list by reference and asks the ListView to redraw.
     */
    public void setlist(List<Map<String, Object>> expenditurelist) {
        this.expenditurelist = expenditurelist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return expenditurelist.size();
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
        // A fresh row is inflated and its views are cached in a ViewHolder tag. A recycled row
        // only fetches that tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_expenditure, parent, false);
            viewHolder.expenditure_name = convertView.findViewById(R.id.expenditure_name);
            viewHolder.expenditure_money = convertView.findViewById(R.id.expenditure_money);
            viewHolder.expenditure_time = convertView.findViewById(R.id.expenditure_time);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each value goes through toString(), so a missing key throws NullPointerException during
        // the bind.
        String payDesc = expenditurelist.get(position).get("payDesc").toString();
        String payTime = expenditurelist.get(position).get("payTime").toString();
        String payPoints = expenditurelist.get(position).get("payPoints").toString();
        viewHolder.expenditure_name.setText(payDesc);
        // The minus is prepended as text, not computed. For example, a stored 30 displays as
        // "-30".
        viewHolder.expenditure_money.setText("-"+payPoints);
        viewHolder.expenditure_time.setText(payTime);
        return convertView;
    }
    private class ViewHolder{
        TextView expenditure_name;
        TextView expenditure_money;
        TextView expenditure_time;
    }
}
