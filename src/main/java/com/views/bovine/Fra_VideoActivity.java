/*
 * Lists the recorded .mp4 files of Constants.RecordPath through a MediaAdapter and handles taps
 * according to the mode set by setCheckState. Outside that mode a tap opens Fun_RecordPlay with
 * the file's path under the "path" extra. Inside it a tap toggles the row's tick. The delete
 * button removes the ticked files and then reloads the folder, and that reload also empties the
 * tick list, because load clears it.
 */
package com.views.bovine;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilalix.laviewpano.R;
import com.utils.Constants;
import com.views.Fun_RecordPlay;
import com.views.local.MediaAdapter;

import java.io.File;
import java.util.Collections;

/**
 * 本地录像列表（Constants.RecordPath 下的 .mp4）
 */
public class Fra_VideoActivity extends Fragment {
	public View il_delete;
	public MediaAdapter _adapter = new MediaAdapter();
	private boolean _isCheck = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.local_media_list, container, false);
		ListView list = (ListView) view.findViewById(R.id.local_list);
		list.setAdapter(_adapter);
		_adapter.load(Collections.singletonList(new File(Constants.RecordPath)), ".mp4");
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (_isCheck) {
					// Ticks are positions in _adapter.files, so the same listing must still be
					// loaded when they are used for deleting.
					_adapter.choose(position);
				} else {
					Intent intent = new Intent(getActivity(), Fun_RecordPlay.class);
					intent.putExtra("path", _adapter.files.get(position).getPath());
					startActivity(intent);
				}
			}
		});
		il_delete = view.findViewById(R.id.il_delete);
		il_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_adapter.deleteChosen();
				_adapter.load(Collections.singletonList(new File(Constants.RecordPath)), ".mp4");
			}
		});
		return view;
	}

	/** 进入或退出选择模式 */
	public void setCheckState(boolean check) {
		_isCheck = check;
		if (!check) {
			// Leaving the mode drops all ticks. Entering it changes nothing on screen until a row
			// is tapped.
			_adapter.close();
		}
	}
}
