/*
 * Feeds a ranking list in which each map gives a user's name, level, avatar and two scores; the
 * style chosen at construction picks which score each row shows. The rank shown is derived from
 * the row position, so the list must already be sorted in ranking order. setList swaps the list
 * and triggers a redraw. Rows are recycled through a ViewHolder stored as the view's tag.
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

public class RankingListAdapter extends BaseAdapter {
	private Context context;

	private List<Map<String, Object>> rankinglist;
	/**
	 * 0 shows integral_val with "分" and 1 shows praise_val with "赞"; the choice is fixed for the
	 * adapter's lifetime.
	 */
	private int style;

	public RankingListAdapter(Context context,
			List<Map<String, Object>> rankinglist, int style) {
		super();
		this.context = context;
		this.rankinglist = rankinglist;
		this.style = style;
	}

	public void setList(List<Map<String, Object>> rankinglist) {
		this.rankinglist = rankinglist;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rankinglist.size();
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
					R.layout.layout_adapter_rankinglist, parent, false);

			viewHolder.rankinglist_position = convertView
					.findViewById(R.id.rankinglist_position);
			viewHolder.rankinglist_name = convertView
					.findViewById(R.id.rankinglist_name);
			viewHolder.rankinglist_level = convertView
					.findViewById(R.id.rankinglist_level);
			viewHolder.rankinglist_code = convertView
					.findViewById(R.id.rankinglist_code);
			viewHolder.rankinglist_head = convertView
					.findViewById(R.id.rankinglist_head);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// All five keys are read with toString even though only one of the two scores is shown, so
		// both integral_val and praise_val must be present and non-null.
		String pet_name = rankinglist.get(position).get("pet_name").toString();
		String level = rankinglist.get(position).get("level").toString();
		String integral_val = rankinglist.get(position).get("integral_val")
				.toString();
		String praise_val = rankinglist.get(position).get("praise_val")
				.toString();
		String img_url = rankinglist.get(position).get("img_url").toString();

		viewHolder.rankinglist_name.setText(pet_name);
		viewHolder.rankinglist_level.setText("Lv" + level);
		// Any style other than 0 or 1 leaves the score view as it was.
		if (style == 0) {
			viewHolder.rankinglist_code.setText(integral_val + "分");
		} else if (style == 1) {
			viewHolder.rankinglist_code.setText(praise_val + "赞");
		}
		// Ranks are one-based, so position 0 shows "1" and position 9 shows "10".
		viewHolder.rankinglist_position.setText((position + 1) + "");
		LoadLocalGlideUtil.displayFromNetwork(context, img_url,
				viewHolder.rankinglist_head, 0);

		return convertView;
	}

	/**
	 * Caches the four text views and the avatar image of an inflated row.
	 */
	private class ViewHolder {
		TextView rankinglist_name;// 名字
		TextView rankinglist_level;// 等级
		TextView rankinglist_code;// 分数
		TextView rankinglist_position;// 名次
		ImageView rankinglist_head;// 头像
	}
}
