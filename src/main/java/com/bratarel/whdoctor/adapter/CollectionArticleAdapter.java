/*
 * Feeds a ListView with article rows built from maps, each showing a title, the author and release
 * date joined on one line, and a title image fetched from the network. setlist replaces the list
 * reference and triggers a redraw. getView reuses recycled rows through the ViewHolder kept in the
 * view tag and rebinds every field on each call, so no stale text survives recycling.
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

public class CollectionArticleAdapter extends BaseAdapter {
    /**
     * Each map needs title, author and release_date. title_img is read separately.
     */
    private List<Map<String, Object>> articlelist;
    private Context context;

    public CollectionArticleAdapter(Context context, List<Map<String, Object>> articlelist) {
        this.articlelist = articlelist;
        this.context = context;
    }

    /**
     * Stores the caller's list by reference and notifies the ListView. Later changes made to the
     * same list object show up only after another notify.
     */
    public void setlist(List<Map<String, Object>> articlelist) {
        this.articlelist = articlelist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return articlelist.size();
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
        // Inflates and caches child views only for a new row. A recycled view returns its holder
        // from getTag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_collectionarticle, parent, false);
            viewHolder.image = convertView.findViewById(R.id.collectionarticle_image);
            viewHolder.title = convertView.findViewById(R.id.collectionarticle_title);
            viewHolder.nameandtime = convertView.findViewById(R.id.collectionarticle_nameandtime);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // These three use toString() directly, so a null value throws NullPointerException; the
        // image field below goes through StringUtils.returnStr instead.
        String title = articlelist.get(position).get("title").toString();
        String author = articlelist.get(position).get("author").toString();
        String releaseDate = articlelist.get(position).get("release_date").toString();
        // This value is not dereferenced here. How a missing title_img is handled is left to
        // StringUtils.returnStr.
        String title_img = StringUtils.returnStr(articlelist.get(position).get("title_img"));
        viewHolder.title.setText(title);
        // Author and date share one TextView, separated by a single space. For example, author "A"
        // and date "B" display as "A B".
        viewHolder.nameandtime.setText(author+" "+releaseDate);
        LoadLocalGlideUtil.displayFromNetwork(context,title_img,viewHolder.image,2);
        return convertView;
    }
    private class ViewHolder{
        ImageView image;
        TextView title;
        TextView nameandtime;
    }
}
