/*
 * Feeds a list view of phone bookings. The caller passes a list of maps at construction or through
 * setList, getCount reports its size, and getView copies one map's values into a row's text views.
 * Each row's views are found once, when the row is inflated, and cached in a ViewHolder stored as
 * the view's tag, so recycled rows skip the lookups. The list is read on every getView call, so a
 * change in its size must be followed by setList or notifyDataSetChanged.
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
 * Lists phone bookings, one map per row; getView reads the keys answerName, zhengzDesc, state, area
 * and prebookTime from each map.
 */
public class PhoneInforAdapter extends BaseAdapter {

	private List<Map<String, Object>> phonelist;

	private Context context;

	/**
	 * The state argument is accepted but not stored; only the context and the list are kept.
	 */
	public PhoneInforAdapter(Context context,
			List<Map<String, Object>> phonelist, String state) {
		super();
		this.context = context;
		this.phonelist = phonelist;
	}

	/**
	 * Swaps in a new list and asks the attached list view to redraw, so counts and rows come from
	 * the new list from then on.
	 */
	public void setList(List<Map<String, Object>> phonelist) {
		this.phonelist = phonelist;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return phonelist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers that need a row's data must index the list
		// they passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// convertView is null only when there is no row to recycle; then the layout is inflated
		// without attaching it to the parent, and its views are cached in a new holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_adapter_phoneinfor, parent, false);
			viewHolder.phoneinfo_name = convertView
					.findViewById(R.id.phoneinfo_name);
			viewHolder.phoneinfo_state = convertView
					.findViewById(R.id.phoneinfo_state);
			viewHolder.phoneinfo_disease = convertView
					.findViewById(R.id.phoneinfo_disease);
			viewHolder.phoneinfo_address = convertView
					.findViewById(R.id.phoneinfo_address);
			viewHolder.phoneinfo_time = convertView
					.findViewById(R.id.phoneinfo_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each key must map to a non-null value, since toString is called on it directly; a
		// missing key throws NullPointerException.
		String name = phonelist.get(position).get("answerName").toString();
		String disease = phonelist.get(position).get("zhengzDesc").toString();
		String state = phonelist.get(position).get("state").toString();
		String address = phonelist.get(position).get("area").toString();
		String time = phonelist.get(position).get("prebookTime").toString();

		viewHolder.phoneinfo_name.setText(name);
		// The disease view is set to GONE rather than INVISIBLE, so a row without a description
		// gives that view no layout space.
		if (StringUtils.isNotNull(disease)) {
			viewHolder.phoneinfo_disease.setVisibility(View.VISIBLE);
			viewHolder.phoneinfo_disease.setText("(" + disease + ")");
		} else {
			viewHolder.phoneinfo_disease.setVisibility(View.GONE);
		}
		viewHolder.phoneinfo_address.setText(address);
		viewHolder.phoneinfo_time.setText("预约时间：  " + time);
		// Only the values "1", "0" and "-1" set a label and a color; any other value leaves the
		// state view as it already was.
		if (state.equals("1")) {
			viewHolder.phoneinfo_state.setText("已完成");
			viewHolder.phoneinfo_state.setTextColor(context.getResources()
					.getColor(R.color.text_black));
		} else if (state.equals("0")) {
			viewHolder.phoneinfo_state.setText("预约中");
			viewHolder.phoneinfo_state.setTextColor(context.getResources()
					.getColor(R.color.gree_wh));
		} else if (state.equals("-1")) {
			viewHolder.phoneinfo_state.setText("已拒绝");
			viewHolder.phoneinfo_state.setTextColor(context.getResources()
					.getColor(R.color.red));
		}

		return convertView;
	}

	/**
	 * Holds the row's five text views, so getView looks them up only once per inflated row.
	 */
	private class ViewHolder {
		TextView phoneinfo_name;// 名字
		TextView phoneinfo_state;// 状态
		TextView phoneinfo_disease;// 疾病
		TextView phoneinfo_address;// 地址
		TextView phoneinfo_time;// 时间
	}
}
