/*
 * Turns a list of maps into list rows, showing each map's "searchName" value through
 * StringUtils.returnStr as the row text. Rows are inflated once and reused through a Zujian holder
 * kept in the view's tag.
 */
package com.bratarel.whdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.utilall.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 搜索类型弹窗列表
 */
public class SearchTypeAdapter extends BaseAdapter {

    private List<Map<String, Object>> listtype;
    private LayoutInflater layoutInflater;

    public SearchTypeAdapter(Context context, List<Map<String, Object>> listtype) {
        this.listtype = listtype;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listtype.size();
    }

    @Override
    public Object getItem(int position) {
        return listtype.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id moves with the row if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Zujian zujian;
        // The row is inflated against the parent but not attached, so the parent's layout params
        // apply. The holder then rides on the view's tag for reuse.
        if (convertView == null) {
            zujian = new Zujian();
            convertView = layoutInflater.inflate(R.layout.layout_adapter_searchtype, parent, false);
            zujian.searchtype_name = convertView.findViewById(R.id.searchtype_name);
            convertView.setTag(zujian);
        } else {
            zujian = (Zujian) convertView.getTag();
        }
        zujian.searchtype_name.setText(StringUtils.returnStr(listtype.get(position).get("searchName")));
        return convertView;
    }

    /**
     * Holder that keeps the row's TextView, so rebinding a recycled row avoids findViewById.
     */
    public final class Zujian {
        private TextView searchtype_name;
    }
}
