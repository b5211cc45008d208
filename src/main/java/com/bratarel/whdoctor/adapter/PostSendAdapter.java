/*
 * Feeds a list of posts, one map per row; each row shows the author's name, avatar and level, plus
 * the post's reply count, creation time and topic title. setlist swaps the list and redraws.
 * getView inflates a new row or recycles one through a ViewHolder tag, then binds one map's
 * values. Everything getView shows comes from the map at that position.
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

public class PostSendAdapter extends BaseAdapter {
	private Context context;

	private List<Map<String, Object>> invitationlist;

	public PostSendAdapter(Context context,
			List<Map<String, Object>> invitationlist) {
		this.context = context;
		this.invitationlist = invitationlist;
	}

	/**
	 * Replaces the backing list and calls notifyDataSetChanged, so the view re-queries getCount
	 * and rebinds the visible rows.
	 */
	public void setlist(List<Map<String, Object>> invitationlist) {
		this.invitationlist = invitationlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return invitationlist.size();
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
		// Inflation happens only for a new row; a recycled row already carries its holder in the
		// tag set below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_adapter_postsend, parent, false);
			viewHolder.postsend_head = convertView
					.findViewById(R.id.postsend_head);
			viewHolder.postsend_post = convertView
					.findViewById(R.id.postsend_post);
			viewHolder.postsend_name = convertView
					.findViewById(R.id.postsend_name);
			viewHolder.postsend_level = convertView
					.findViewById(R.id.postsend_level);
			viewHolder.postsend_time = convertView
					.findViewById(R.id.postsend_time);
			viewHolder.postsend_content = convertView
					.findViewById(R.id.postsend_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// USER_SNAME, v_reply_count, LEVEL, v_topic_title and USER_IMG must each map to a non-null
		// value, because toString is called on it directly; v_create_time is passed raw to
		// StringUtils.returnStr16.
		String USER_SNAME = invitationlist.get(position).get("USER_SNAME")
				.toString();
		String v_reply_count = invitationlist.get(position)
				.get("v_reply_count").toString();
		String v_create_time = StringUtils.returnStr16(invitationlist.get(
				position).get("v_create_time"));
		String LEVEL = invitationlist.get(position).get("LEVEL").toString();
		String v_topic_title = invitationlist.get(position)
				.get("v_topic_title").toString();
		String USER_IMG = invitationlist.get(position).get("USER_IMG")
				.toString();

		// The reply count goes into the postsend_post view and the topic title into
		// postsend_content.
		viewHolder.postsend_post.setText(v_reply_count);
		viewHolder.postsend_name.setText(USER_SNAME);
		viewHolder.postsend_level.setText("Lv" + LEVEL);
		viewHolder.postsend_time.setText(v_create_time);
		viewHolder.postsend_content.setText(v_topic_title);
		// Loads the avatar from USER_IMG into the head view each time the row is bound.
		LoadLocalGlideUtil.displayFromNetwork(context, USER_IMG,
				viewHolder.postsend_head, 0);

		return convertView;
	}

	private class ViewHolder {
		TextView postsend_post;// 帖子个数
		TextView postsend_name;// 名字
		TextView postsend_time;// 时间
		TextView postsend_level;// 等级
		TextView postsend_content;// 文章内容
		ImageView postsend_head;// 头像
	}
}
