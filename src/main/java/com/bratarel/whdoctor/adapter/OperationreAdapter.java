/*
 * Shows a list of records, each map giving a style, an amount and a time, as three text fields in
 * a row. The caller's list is kept by reference, and setlist swaps it and redraws; getItem returns
 * null, so callers read rows from their own list by position. Child views are cached in a
 * ViewHolder on the row's tag.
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

public class OperationreAdapter extends BaseAdapter {
    private Context context;
    /**
     * Not copied; the adapter reads whatever list was last passed in.
     */
    private List<Map<String, Object>> operalist;

    public OperationreAdapter(Context context, List<Map<String, Object>> operalist) {
        this.context = context;
        this.operalist = operalist;
    }

    public void setlist(List<Map<String, Object>> operalist) {
        this.operalist = operalist;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return operalist.size();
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
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new rows are inflated and looked up; recycled ones reuse the holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_operationre, parent, false);
            viewHolder.style = convertView.findViewById(R.id.operationre_style);
            viewHolder.money = convertView.findViewById(R.id.operationre_money);
            viewHolder.time = convertView.findViewById(R.id.operationre_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Unlike the other adapters, these values are not trimmed. Keys style, money and time must
        // each hold a non-null value.
        String style = operalist.get(position).get("style").toString();
        String money = operalist.get(position).get("money").toString();
        String time = operalist.get(position).get("time").toString();

        viewHolder.style.setText(style);
        viewHolder.money.setText(money);
        viewHolder.time.setText(time);

        // The amount colour is set on every bind, from R.color.gree_wh looked up through the
        // context's resources each time.
        viewHolder.money.setTextColor(context.getResources().getColor(R.color.gree_wh));
        return convertView;
    }

    private class ViewHolder {
        TextView style, money, time;
    }
}
