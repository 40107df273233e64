/*
 * Binds two parallel lists, text maps and items, to an AdapterView and forwards each tap to an
 * IXList together with the tapped item. Rows are reused views of one layout and are refilled on
 * every bind.
 */
package com.ctrl;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.prilalix.laviewpano.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter of a list whose rows are itemLayout. Each row has a map from view id to its text: the
 * TextView viewIds[i] shows map.get(viewIds[i]) (keys[i] is the kind of that view, 0 = text, the
 * only kind used). The row at selectIndex is highlighted.
 */
public class XListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	public int selectIndex = 0;
	private final Activity _act;
	private final IXList _listener;
	private final int _itemLayout;
	private final int[] _viewIds;
	/**
	 * _maps and _items stay index-aligned, because AddItem and Clear always change both.
	 */
	private final List<Map<Integer, Object>> _maps = new ArrayList<Map<Integer, Object>>();
	private final List<Object> _items = new ArrayList<Object>();

	/**
	 * listView must be an AdapterView or the cast throws. The constructor attaches this adapter
	 * and its click listener itself, so nothing else needs wiring.
	 */
	@SuppressWarnings("unchecked")
	public XListAdapter(Activity act, IXList listener, View listView, int itemLayout, int[] keys,
			int[] viewIds) {
		_act = act;
		_listener = listener;
		_itemLayout = itemLayout;
		_viewIds = viewIds;
		AdapterView<ListAdapter> list = (AdapterView<ListAdapter>) listView;
		list.setAdapter(this);
		list.setOnItemClickListener(this);
	}

	/**
	 * Neither Clear nor AddItem notifies the list, so callers call notifyDataSetChanged after
	 * changing rows.
	 */
	public void Clear() {
		_maps.clear();
		_items.clear();
	}

	public void AddItem(Map<Integer, Object> map, Object item) {
		_maps.add(map);
		_items.add(item);
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = _act.getLayoutInflater().inflate(_itemLayout, parent, false);
		}
		Map<Integer, Object> map = _maps.get(position);
		for (int id : _viewIds) {
			// A missing key shows an empty string instead of text left over from a reused row.
			Object text = map.get(id);
			((TextView) convertView.findViewById(id)).setText(text == null ? "" : text.toString());
		}
		// The background is set on every bind because a reused view keeps its old one; a change to
		// selectIndex shows only after a redraw.
		convertView.setBackgroundColor(position == selectIndex
				? _act.getResources().getColor(R.color.fun_bkcolor) : Color.TRANSPARENT);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		_listener.OnClickedItem(this, view, position, _items.get(position));
	}
}
