/*
 * Feeds a list of reply entries, one map per row; each row shows the replier's name, avatar and
 * level, a reply count, a time, the original post's title and the reply text. setlist replaces the
 * backing list and triggers a redraw, while getCount and getView read that list directly. Rows are
 * recycled through a ViewHolder kept in the view's tag, so views are looked up only when a row is
 * first inflated. The avatar is loaded from the USER_IMG value through LoadLocalGlideUtil on every
 * bind.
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

public class PostReplyAdapter extends BaseAdapter {
	private Context context;

	private List<Map<String, Object>> postraplylist;

	public PostReplyAdapter(Context context,
			List<Map<String, Object>> postraplylist) {
		this.context = context;
		this.postraplylist = postraplylist;
	}

	/**
	 * Replaces the list and notifies the list view, so getCount and getView see the new data.
	 */
	public void setlist(List<Map<String, Object>> postraplylist) {
		this.postraplylist = postraplylist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return postraplylist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; row data is read from the list itself.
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
					R.layout.layout_adapter_postreply, parent, false);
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
			viewHolder.postsend_original = convertView
					.findViewById(R.id.postsend_original);
			viewHolder.postsend_reply = convertView
					.findViewById(R.id.postsend_reply);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// USER_SNAME, REPLY_COUNT, LEVEL, text, TITLE and USER_IMG are read with a direct
		// toString, so each must be present and non-null; the creation time instead goes through
		// StringUtils.returnStr16, which receives the raw value.
		String USER_SNAME = postraplylist.get(position).get("USER_SNAME")
				.toString();
		String REPLY_COUNT = postraplylist.get(position).get("REPLY_COUNT")
				.toString();
		String comment_create_time = StringUtils
				.returnStr16(postraplylist.get(position).get(
						"comment_create_time"));
		String LEVEL = postraplylist.get(position).get("LEVEL").toString();
		String text = postraplylist.get(position).get("text").toString();
		String TITLE = postraplylist.get(position).get("TITLE").toString();
		String USER_IMG = postraplylist.get(position).get("USER_IMG")
				.toString();

		viewHolder.postsend_post.setText(REPLY_COUNT);
		viewHolder.postsend_name.setText(USER_SNAME);
		// The level is prefixed with "Lv", so a LEVEL of 3 shows as "Lv3".
		viewHolder.postsend_level.setText("Lv" + LEVEL);
		viewHolder.postsend_time.setText(comment_create_time);
		// Fixed labels prefix the original title and the reply text; for example, the title
		// "Hello" shows as "原贴：Hello".
		viewHolder.postsend_original.setText("原贴：" + TITLE);
		viewHolder.postsend_reply.setText("回复：" + text);
		// The image load runs on every bind, recycled rows included, so the head view is
		// reassigned each time.
		LoadLocalGlideUtil.displayFromNetwork(context, USER_IMG,
				viewHolder.postsend_head, 0);

		return convertView;
	}

	/**
	 * Caches the six text views and the one image view of an inflated row.
	 */
	private class ViewHolder {
		TextView postsend_post;// 帖子个数
		TextView postsend_name;// 名字
		TextView postsend_time;// 时间
		TextView postsend_level;// 等级
		TextView postsend_reply;// 回复内容
		TextView postsend_original;// 原贴
		ImageView postsend_head;// 头像
	}
}
