/*
 * Adapter for the country list. It expects the items already sorted by sort letter, so that each
 * letter's items sit together. A row's section is the character code of its letter, and getView
 * shows the letter header only on the first row of that section, found by scanning from the top.
 * updateListView swaps in a whole new list and redraws.
 */
package com.views.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.prilalix.laviewpano.R;
import com.utils.Constants;

import java.util.List;

/**
 * 国家列表, 按首字母分组
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<CountryBean> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<CountryBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void updateListView(List<CountryBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.country_item, parent, false);
		}
		CountryBean bean = list.get(position);
		TextView catalog = (TextView) view.findViewById(R.id.country_catalog);
		// 每组第一项显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(bean.getSortLetters());
		} else {
			catalog.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.country_name)).setText(Constants.language.equals("zh") ? bean.getCn_name() : bean.getEn_name());
		((TextView) view.findViewById(R.id.country_ac)).setText("+" + bean.getAc());
		return view;
	}

	public int getSectionForPosition(int position) {
		// The section is the char code, so "C" gives 67.
		return list.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		// Linear scan, so each call costs up to the list length. Returns -1 when no item's letter
		// matches.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	public Object[] getSections() {
		return null;
	}
}
