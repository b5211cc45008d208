/*
 * Feeds search results that are either news articles or videos, chosen by search_type, with one
 * row layout for both: a title, a subtitle line and an image. setList changes both the list and
 * the type, while setlist changes only the list and keeps the current type. getView reads title,
 * author, releaseDate and titleImg for "newsPress" rows, and VIDEO_NAME, UPLOAD_DATE and VIDEO_IMG
 * for "video" rows.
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

public class SearchAdapter extends BaseAdapter {
	private Context context;

	private List<Map<String, Object>> articlelist;

	/**
	 * Starts as "newsPress", so an adapter that only ever receives setlist renders every row as a
	 * news article.
	 */
	private String search_type = "newsPress";

	public SearchAdapter(Context context,
			List<Map<String, Object>> listsearch) {
		super();
		this.articlelist= listsearch;
		this.context = context;
	}

	/**
	 * The list and the type must match, because getView reads the current type's keys from
	 * whatever list is held.
	 */
	public void setList(List<Map<String, Object>> listsearch, String search_type) {
		this.articlelist = listsearch;
		this.search_type = search_type;
		this.notifyDataSetChanged();
	}
	public void setlist(List<Map<String, Object>> listsearch) {
		this.articlelist = listsearch;
		this.notifyDataSetChanged();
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_adapter_search, parent, false);

			viewHolder.image = convertView
					.findViewById(R.id.collectionarticle_image);
			viewHolder.title = convertView
					.findViewById(R.id.collectionarticle_title);
			viewHolder.nameandtime = convertView
					.findViewById(R.id.collectionarticle_nameandtime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Any type other than the two handled here leaves the row's views as they were.
		if (search_type.equals("newsPress")) {
			String title = articlelist.get(position).get("title").toString();
			String author = articlelist.get(position).get("author")
					.toString();
			String date = articlelist.get(position).get("releaseDate")
					.toString();
			String title_img = StringUtils.returnStr(articlelist.get(
					position).get("titleImg"));

			viewHolder.title.setText(title);
			// The subtitle is the author and the release date joined by a single space.
			viewHolder.nameandtime.setText(author + " " + date);
			LoadLocalGlideUtil.displayFromNetwork(context, title_img,
					viewHolder.image, 2);
		} else if (search_type.equals("video")) {
			String title = articlelist.get(position).get("VIDEO_NAME")
					.toString();
			String date = articlelist.get(position).get("UPLOAD_DATE")
					.toString();
			// Image values go through StringUtils.returnStr rather than toString, but the text
			// fields still need non-null values.
			String title_img = StringUtils.returnStr(articlelist.get(
					position).get("VIDEO_IMG"));
			viewHolder.title.setText(title);
			viewHolder.nameandtime.setText(date);
			LoadLocalGlideUtil.displayFromNetwork(context, title_img,
					viewHolder.image, 2);
		}
		return convertView;
	}

	/**
	 * Caches the row's two text views and its image, which use the collectionarticle_ ids in
	 * layout_adapter_search.
	 */
	private class ViewHolder {
		TextView title;// 标题
		TextView nameandtime;// 名字和时间
		ImageView image;// 图片
	}
}
