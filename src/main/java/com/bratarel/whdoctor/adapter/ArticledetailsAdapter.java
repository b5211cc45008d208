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
import com.bratarel.whdoctor.utilall.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 文章详情页下方 猜你喜欢 列表
 */
public class ArticledetailsAdapter extends BaseAdapter {

    private List<Map<String, Object>> data1;
    private LayoutInflater layoutInflater;
    private Context context;

    public ArticledetailsAdapter(Context context, List<Map<String, Object>> data1) {
        this.context = context;
        this.data1 = data1;
        this.layoutInflater = LayoutInflater.from(context);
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
        return data1.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Zujian1 zujian1;
        if (convertView == null) {
            zujian1 = new Zujian1();
            convertView = layoutInflater.inflate(R.layout.fragment3_1listview, parent, false);

            zujian1.imageView = (ImageView) convertView.findViewById(R.id.bodycare_im1);
            zujian1.textView1 = (TextView) convertView.findViewById(R.id.bodycare_tv1);
            zujian1.textView2 = (TextView) convertView.findViewById(R.id.bodycare_tv2);
            zujian1.textView3 = (TextView) convertView.findViewById(R.id.bodycare_tv3);

            convertView.setTag(zujian1);
        } else {
            zujian1 = (Zujian1) convertView.getTag();
        }
        Map<String, Object> map = data1.get(position);
        // 缺少的字段按空串处理
        String titleImg = StringUtils.returnStr(map.get("titleImg"));
        String title = StringUtils.returnStr(map.get("title"));
        String releaseDate = StringUtils.returnStr10(map.get("releaseDate"));
        String author = StringUtils.returnStr(map.get("author"));

        zujian1.textView1.setText(title);
        zujian1.textView2.setText(author);
        zujian1.textView3.setText(releaseDate);
        if (StringUtils.isNotNull(titleImg)) {
            LoadLocalGlideUtil.displayFromNetwork(context, titleImg, zujian1.imageView, 2);
        } else {
            zujian1.imageView.setImageResource(R.drawable.mrtp);
        }
        if (StringUtils.isNotNull(author)) {
            zujian1.textView2.setVisibility(View.VISIBLE);
        } else {
            zujian1.textView2.setVisibility(View.GONE);
        }
        return convertView;
    }

    public final class Zujian1 {
        private ImageView imageView;
        private TextView textView1;
        private TextView textView2;
        private TextView textView3;
    }
}
