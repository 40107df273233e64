/*
 * Adapter for local recordings and snapshots, shared by both local media lists. load collects the
 * matching files of the given folders into files, newest first, and clears the ticks. choose
 * toggles a row's tick in positionList, deleteChosen removes the ticked files with their
 * thumbnails, and close drops the ticks. Ticks are row positions in files, so after deleteChosen
 * the owner must call load again before any position is used.
 */
package com.views.local;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalix.laviewpano.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地录像和图片列表：缩略图、文件名，选中的行打勾
 */
public class MediaAdapter extends BaseAdapter {
	public List<Integer> positionList = new ArrayList<Integer>();
	public List<File> files = new ArrayList<File>();

	/** dirs 下以 exts 之一结尾的文件，按文件名（以时间开头）从新到旧 */
	public void load(List<File> dirs, String... exts) {
		files.clear();
		positionList.clear();
		for (File dir : dirs) {
			File[] fs = dir.listFiles();
			for (int i = 0; fs != null && i < fs.length; i++) {
				for (String ext : exts) {
					if (fs[i].isFile() && fs[i].getName().endsWith(ext)) {
						files.add(fs[i]);
					}
				}
			}
		}
		// File compares by path text, so reversing that order puts later names first. With month
		// folders, a later folder name also comes first.
		Collections.sort(files, Collections.reverseOrder());
		notifyDataSetChanged();
	}

	/** 录像的缩略图是录像前抓的同名 .bmp */
	static File thumbOf(File f) {
		String p = f.getPath();
		// "a.mp4" gives "a.bmp"; any other file is its own thumbnail.
		return p.endsWith(".mp4") ? new File(p.substring(0, p.length() - 4) + ".bmp") : f;
	}

	public void choose(int position) {
		// The Integer cast makes this remove(Object), which removes the value rather than the
		// element at that index. When nothing was removed the position was not ticked, so it is
		// added.
		if (!positionList.remove((Integer) position)) {
			positionList.add(position);
		}
		notifyDataSetChanged();
	}

	/** 删除选中的文件（录像连同缩略图） */
	public void deleteChosen() {
		for (Integer p : positionList) {
			files.get(p).delete();
			// For a snapshot, thumbOf returns the file itself, so this second delete targets the
			// file already removed.
			thumbOf(files.get(p)).delete();
		}
	}

	/** 退出选择：清掉勾选 */
	public void close() {
		positionList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_media_item, parent, false);
		}
		File f = files.get(position);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 4 decodes a quarter of the width and height, a sixteenth of the pixels.
		opts.inSampleSize = 4;
		((ImageView) convertView.findViewById(R.id.media_thumb)).setImageBitmap(
				BitmapFactory.decodeFile(thumbOf(f).getPath(), opts));
		((TextView) convertView.findViewById(R.id.media_name)).setText(f.getName());
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.media_check);
		cb.setChecked(positionList.contains(position));
		// The box is shown only on ticked rows, so other rows show no box at all.
		cb.setVisibility(cb.isChecked() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
