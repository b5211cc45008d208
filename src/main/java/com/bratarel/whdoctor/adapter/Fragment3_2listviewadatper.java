/*
 * Fills a ListView with case rows built from maps, each with a title, body, type, praise count and
 * view count. The constructor builds the inflater once. setlist swaps the backing list and calls
 * notifyDataSetChanged. getView reuses recycled rows through the Zujian1 holder in the view tag,
 * reads each field through StringUtils.returnStr, and passes the two counts through
 * StringUtils.addSpaceFive before setting them.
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
import com.bratarel.whdoctor.utilall.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 案例列表内容自己定义列表
 */
public class Fragment3_2listviewadatper extends BaseAdapter {
/**
 * Backing rows, read by position in getItem and getView.
 */
private List<Map<String, Object>> data1;
private LayoutInflater layoutInflater;
private Context context;

public Fragment3_2listviewadatper(Context context, List<Map<String, Object>> data1) {
    this.context = context;
    this.data1 = data1;
    this.layoutInflater = LayoutInflater.from(context);

}

/**
 * Keeps the caller's list by reference and triggers a redraw.
 */
public void setlist(List<Map<String, Object>> data1){
    this.data1 = data1;
    notifyDataSetChanged();
}

@Override
public int getCount() {
    return data1.size();
}

@Override
public Object getItem(int position) {
    // Returns the row's map unchanged. An out-of-range position throws IndexOutOfBoundsException.
    return data1.get(position);
}

@Override
public long getItemId(int position) {
    return position;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
    Fragment3_2listviewadatper.Zujian1 zujian1;
    // Only a fresh inflation performs the six findViewById lookups. A recycled view supplies its
    // cached holder.
    if (convertView == null) {
        zujian1 = new Fragment3_2listviewadatper.Zujian1();
        convertView = layoutInflater.inflate(R.layout.fragment3_2listview, parent, false);//这里是你自己定义的列表布局

        zujian1.imageView = convertView.findViewById(R.id.fragment3_2listview_im1);
        zujian1.titleText = convertView.findViewById(R.id.CASE_TITLE);
        zujian1.bodyText = convertView.findViewById(R.id.CASE_BODY);
        zujian1.typeText = convertView.findViewById(R.id.CASE_TYPE);
        zujian1.praiseCountText = convertView.findViewById(R.id.CASE_PRAISE_VAL);//点赞数
        zujian1.viewCountText = convertView.findViewById(R.id.CASE_VIEW_VAL);//查看数


        convertView.setTag(zujian1);
    } else {
        zujian1 = (Fragment3_2listviewadatper.Zujian1) convertView.getTag();
    }
    // Every value is handed to StringUtils.returnStr rather than having toString() called on it
    // here, so this method does not dereference a missing key.
    String CASE_PRAISE_VAL = StringUtils.returnStr(data1.get(position).get("CASE_PRAISE_VAL"));
    String CASE_VIEW_VAL = StringUtils.returnStr(data1.get(position).get("CASE_VIEW_VAL"));
    String CASE_TITLE = StringUtils.returnStr(data1.get(position).get("CASE_TITLE"));
    String CASE_BODY = StringUtils.returnStr(data1.get(position).get("CASE_BODY"));
    String CASE_TYPE = StringUtils.returnStr(data1.get(position).get("CASE_TYPE"));


    zujian1.titleText.setText(CASE_TITLE);
    zujian1.bodyText.setText(CASE_BODY);
    zujian1.typeText.setText(CASE_TYPE);
    // Both counts go through StringUtils.addSpaceFive before display, while title, body and type
    // are set as returned.
    zujian1.praiseCountText.setText(StringUtils.addSpaceFive(CASE_PRAISE_VAL));
    zujian1.viewCountText.setText(StringUtils.addSpaceFive(CASE_VIEW_VAL));
    return convertView;
}


public final class Zujian1 {
    private ImageView imageView;
    private TextView titleText;
    private TextView bodyText;
    private TextView typeText;
    private TextView praiseCountText;//点赞数
    private TextView viewCountText;//浏览数


}
}
