/*
 * Shows video rows from a list of maps in a ListView: a name, a description and a preview image
 * loaded from the network. setlist swaps the backing list and calls notifyDataSetChanged. getView
 * recycles row views through a ViewHolder kept in the view tag, then rebinds all three fields for
 * the requested position.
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

public class CollectionVideoAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing rows. Each map needs VIDEO_NAME, VIDEO_DESC and VIDEO_IMG.
     */
    private List<Map<String, Object>> videolist;

    public CollectionVideoAdapter(Context context, List<Map<String, Object>> videolist) {
        this.context = context;
        this.videolist = videolist;
    }

    /**
     * Replaces the list reference (the list is not copied) and requests a redraw.
     */
    public void setlist(List<Map<String, Object>> videolist) {
        this.videolist = videolist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videolist.size();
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
        // Only a new row needs inflating and lookups. A reused view already holds its ViewHolder
        // as its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_collectionvideo,parent,false);
            viewHolder.title = convertView.findViewById(R.id.collectionvideo_title);
            viewHolder.content = convertView.findViewById(R.id.collectionvideo_content);
            viewHolder.image = convertView.findViewById(R.id.collectionvideo_image);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // toString() is called on each value, so a missing key throws NullPointerException and the
        // row is not bound.
        String VIDEO_DESC = videolist.get(position).get("VIDEO_DESC").toString();
        String VIDEO_NAME = videolist.get(position).get("VIDEO_NAME").toString();
        String VIDEO_IMG = videolist.get(position).get("VIDEO_IMG").toString();

        viewHolder.title.setText(VIDEO_NAME);
        viewHolder.content.setText(VIDEO_DESC);
        // The image is requested again on each bind, so a recycled ImageView is pointed at this
        // row's URL string.
        LoadLocalGlideUtil.displayFromNetwork(context,VIDEO_IMG,viewHolder.image,2);
        return convertView;
    }
    private class ViewHolder{
        ImageView image;
        TextView title;
        TextView content;
    }
}
