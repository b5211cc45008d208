/*
 * Renders article rows in a ListView, each with a title image, title, author and a release date
 * cut to its first ten characters. The constructor creates the inflater once. setlist swaps the
 * backing list and calls notifyDataSetChanged, and getView recycles rows through the Zujian1
 * holder stored in the view tag. The author view is hidden for an empty author and shown again
 * otherwise, so a recycled row's visibility always matches its current data.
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
import com.bratarel.whdoctor.utilall.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 文章列表内容自己定义列表
 */

public class Fragment3_1listviewadatper extends BaseAdapter {

    /**
     * Rows shown by getView. Each map needs titleImg, title, releaseDate and author.
     */
    private List<Map<String, Object>> articlelist;
    private LayoutInflater layoutInflater;
    private Context context;

    public Fragment3_1listviewadatper(Context context, List<Map<String, Object>> articlelist) {
        this.context = context;
        this.articlelist = articlelist;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference without copying it and notifies the ListView.
     */
    public void setlist(List<Map<String, Object>> articlelist){
        this.articlelist = articlelist;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return articlelist.size();
    }

    @Override
    public Object getItem(int position) {
        // Hands back the row map itself, which holds the same keys that getView reads.
        return articlelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Fragment3_1listviewadatper.Zujian1 zujian1;
        // Inflates and looks up the four views only for a new row. Otherwise it takes the holder
        // from the recycled view's tag.
        if (convertView == null) {
            zujian1 = new Fragment3_1listviewadatper.Zujian1();
            convertView = layoutInflater.inflate(R.layout.fragment3_1listview, parent, false);//这里是你自己定义的列表布局

            zujian1.imageView = convertView.findViewById(R.id.bodycare_im1);
            zujian1.titleView = convertView.findViewById(R.id.bodycare_tv1);
            zujian1.authorView = convertView.findViewById(R.id.bodycare_tv2);
            zujian1.dateView = convertView.findViewById(R.id.bodycare_tv3);

            convertView.setTag(zujian1);
        } else {
            zujian1 = (Fragment3_1listviewadatper.Zujian1) convertView.getTag();
        }
        // The row map is fetched once and used for all four keys. Each key must be present,
        // because toString() is called on its value.
        Map<String, Object> map = articlelist.get(position);
        String titleImg = map.get("titleImg").toString().trim();
        String title = map.get("title").toString().trim();
        String releaseDate = map.get("releaseDate").toString().trim();
        String author = map.get("author").toString().trim();
        // Only the first 10 characters (the date) are kept; a shorter value is shown as it is.
        if (StringUtils.isNotNull(releaseDate) && releaseDate.length() > 10) {
            releaseDate = releaseDate.substring(0, 10);
        }
        zujian1.titleView.setText(title);
        zujian1.authorView.setText(author);
        zujian1.dateView.setText(releaseDate);
        LoadLocalGlideUtil.displayFromNetwork(context, titleImg, zujian1.imageView, 2);
        // The author view is set to GONE when StringUtils.isNotNull rejects the author, and to
        // VISIBLE otherwise, because a recycled row may have been hidden for an earlier item.
        if (StringUtils.isNotNull(author)) {
            zujian1.authorView.setVisibility(View.VISIBLE);
        } else {
            zujian1.authorView.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Caches the row's child views between binds.
     */
    public final class Zujian1 {
        private ImageView imageView;
        private TextView titleView;
        private TextView authorView;
        private TextView dateView;

    }
}
