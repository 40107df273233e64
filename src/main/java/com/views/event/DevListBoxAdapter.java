/*
 * Device list for the alarm search, in which each row shows a name and a check box. Tick states
 * live in a map from row position to a flag. addItems appends devices and starts each new position
 * unticked, and getView reads the flag back. Code that toggles ticks works on the live map
 * returned by getIsSelected.
 */
package com.views.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bean.BriefInfoBean;
import com.prilalix.laviewpano.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报警查询的设备选择列表，每行一个复选框
 */
public class DevListBoxAdapter extends BaseAdapter {
	private List<BriefInfoBean> _data = new ArrayList<BriefInfoBean>();
	// 每行的选中状态，按位置保存
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private LayoutInflater inflater;

	public DevListBoxAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Nothing is redrawn here, so the caller has to call notifyDataSetChanged after adding.
	 */
	public void addItems(List<BriefInfoBean> list) {
		for (BriefInfoBean b : list) {
			// The key is the position the device is about to take. Adding three devices to two
			// already present creates keys 2, 3 and 4, all false.
			isSelected.put(_data.size(), false);
			_data.add(b);
		}
	}

	/**
	 * Returns the field itself, so changes made through it show up at the next redraw.
	 */
	public Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return _data.size();
	}

	@Override
	public Object getItem(int position) {
		return _data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.event_dev_box_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.dev_box_name);
			holder.cb = (CheckBox) convertView.findViewById(R.id.dev_box_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(_data.get(position).getName());
		// Unboxes the stored flag, so every shown position needs an entry, which addItems
		// provides.
		holder.cb.setChecked(isSelected.get(position));
		return convertView;
	}

	public static class ViewHolder {
		public TextView name;
		public CheckBox cb;
	}
}
