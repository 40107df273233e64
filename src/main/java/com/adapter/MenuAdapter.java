/*
 * Feeds a list of Menu rows to a list view. It inflates menu_item only when no view is offered for
 * reuse, then sets that view's icon and text.
 */
package com.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalix.laviewpano.R;

import java.util.List;

/** Menu rows (icon and text), each a LinearLayout from menu_item. */
public class MenuAdapter extends BaseAdapter {
	private final Activity act;
	private final List<Menu> list;

	public MenuAdapter(Activity act, List<Menu> list, boolean middle) {
		this.act = act;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view has its icon and text fully reset below, so nothing from an earlier row
		// is left on it.
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.menu_item, parent, false);
		}
		Menu menu = list.get(position);
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(menu.getIconResid());
		((TextView) convertView.findViewById(R.id.menu_txt)).setText(menu.getText());
		return convertView;
	}
}
