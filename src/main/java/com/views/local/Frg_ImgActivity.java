/*
 * Lists the .bmp and .jpg snapshots stored in the month folders under Constants.ImagePath through
 * a MediaAdapter. A tap ticks or unticks a row only while isChoiced is true. The delete button
 * removes the ticked files and reloads, which clears the ticks. positionList is the adapter's own
 * tick list, so other code can read the ticks through it.
 */
package com.views.local;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilalix.laviewpano.R;
import com.utils.Constants;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;

/**
 * 本地抓图列表（Constants.ImagePath 下按月 yyyyMM 分的文件夹）
 */
public class Frg_ImgActivity extends Fragment {
	public boolean isChoiced = false;
	public View il_delete;
	public MediaAdapter _imgListViewAdapter = new MediaAdapter();
	/**
	 * This alias stays valid because the adapter clears the list in place and never replaces it.
	 */
	public List<Integer> positionList = _imgListViewAdapter.positionList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.local_media_list, container, false);
		ListView list = (ListView) view.findViewById(R.id.local_list);
		list.setAdapter(_imgListViewAdapter);
		load();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (isChoiced) {
					_imgListViewAdapter.choose(position);
				}
			}
		});
		il_delete = view.findViewById(R.id.il_delete);
		il_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_imgListViewAdapter.deleteChosen();
				load();
			}
		});
		return view;
	}

	private void load() {
		// Only folders directly under ImagePath are scanned, and only files one level inside them.
		// A file lying in ImagePath itself is not shown.
		File[] months = new File(Constants.ImagePath).listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isDirectory();
			}
		});
		// listFiles gives null when the folder is missing or unreadable. That becomes an empty
		// list, and so an empty screen.
		_imgListViewAdapter.load(Arrays.asList(months == null ? new File[0] : months), ".bmp", ".jpg");
	}
}
