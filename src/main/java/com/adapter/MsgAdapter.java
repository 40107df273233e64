/*
 * Shows alarm messages in a ListView: each row gets the event time, a move-alert text with the
 * device name and a thumbnail fetched by ImageDownloader. Tapping the text or the thumbnail opens
 * NewMsgDetail with the whole message list and the row position. Rows are only filled in while
 * Main.Instance._curIndex is 1 and _flag is 0. The static _isOpenAlarm flag lets only one detail
 * screen start until EncodeTask sets it back to true, and the constructor makes sure the alarm
 * folder under external storage exists.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilalix.laviewpano.R;
import com.utils.LogUtil;
import com.views.Main;
import com.views.NewMsgDetail;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表Adapter<br>
 */
@SuppressLint({ "DefaultLocale", "InflateParams" })
public class MsgAdapter extends BaseAdapter {
	public static String alarmPath;
	static {
		alarmPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/prilalix/alarms/";
	}

	public static boolean _isOpenAlarm = true;
	public List<Message> _data = new ArrayList<Message>();
	private Context context;
	private LayoutInflater inflater = null;
	public int _flag = 0;
	private ListView lv;
	private ImageDownloader imageLoader;
	byte[] buf = new byte[20];

	public MsgAdapter(Context context, ListView lv) {
		this.context = context;
		this.lv = lv;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (imageLoader == null) {
			imageLoader = new ImageDownloader();
		}
		File dir = new File(alarmPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

	}

	public void setAlarmListToShow() {
		notifyDataSetInvalidated();
	}

	// Neither clear nor addItem notifies the list, so call setAlarmListToShow or updateList
	// afterwards for the ListView to redraw.
	public void clear() {
		_data.clear();
	}

	public void addItem(List<Message> data) {
		_data.addAll(data);
	}

	// 更新并刷新数据
	public int updateList(List<Message> data) {
		// Passing _data itself leaves it empty, because clear empties that same list before addAll
		// copies from it.
		_data.clear();
		_data.addAll(data);
		notifyDataSetChanged();
		return _data.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		MsgHolder vh;
		if (vi == null) {
			vh = new MsgHolder();
			vi = inflater.inflate(R.layout.new_msg_item, null);
			vh.title = (TextView) vi.findViewById(R.id.msg_title);
			vh.iv = (ImageView) vi.findViewById(R.id.msg_img);
			vi.setTag(vh);
		} else {
			vh = (MsgHolder) vi.getTag();
		}

		// With _curIndex not 1 or _flag not 0, the row is returned without setting text, image or
		// listeners, so a recycled view keeps whatever it showed before.
		if (Main.Instance._curIndex == 1 && _flag == 0) {
			final Message msg = _data.get(position);
			String time = msg.evt_time;
			// A non-empty time must contain a space: the token after the first space is kept and
			// its last two characters are removed, so "day 10:15:30.5" is shown as "10:15:30"; a
			// time with no space throws at index 1.
			if (time != null && !time.equals("")) {
				time = msg.evt_time.split(" ")[1];
				time = time.substring(0, time.length() - 2);
			}
			vh.title.setText(time + "\n" + context.getString(R.string.event_move_alert) + "\n"
					+ context.getString(R.string.event_from) + msg.devicename);

			vh.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the flag before startActivity makes any further tap on any row do
					// nothing until EncodeTask sets the flag back to true.
					if (_isOpenAlarm) {
						_isOpenAlarm = false;
						Intent intent = new Intent(context, NewMsgDetail.class);
						intent.putExtra("position", position);
						// The cast works because _data is an ArrayList; putting it in the Intent
						// also needs every Message in it to be serializable.
						intent.putExtra("msgList", (Serializable) _data);
						context.startActivity(intent);
					}
				}
			});

			vh.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_isOpenAlarm) {
						_isOpenAlarm = false;
						Intent intent = new Intent(context, NewMsgDetail.class);
						intent.putExtra("position", position);
						intent.putExtra("msgList", (Serializable) _data);
						context.startActivity(intent);
					}
				}
			});
			// The thumbnail URL is the tag used by the download callback to find this ImageView. A
			// recycled row that now shows another message has another tag, so it does not receive
			// this bitmap, and it drops the previous message's picture until its own one arrives.
			vh.iv.setTag(msg.thumb_url);
			vh.iv.setImageDrawable(null);

			if (msg.evt_picture != null && !msg.evt_picture.equals("")) {
				// A picture value of "NoSuchKey" starts no download, so the row keeps the empty
				// thumbnail set above.
				if (!msg.evt_picture.equals("NoSuchKey")) {
					imageLoader.imageDownload(msg.evt_picture, vh.iv, msg.thumb_url, new OnImageDownload() {
						@Override
						public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView imageView) {
							ImageView iv = (ImageView) lv.findViewWithTag(c_url);
							if (bitmap != null && iv != null) {
								iv.setImageBitmap(bitmap);
								// Clearing the tag after the bitmap is set stops a later callback
								// for the same url from finding this view again, until getView
								// tags it anew.
								iv.setTag("");
								iv.setVisibility(View.VISIBLE);
							}
						}
					});
				}

			}
		}
		return vi;
	}

	// 取路径中的文件名（去掉4位扩展名）
	private String getKey(String str) {
		// For "a/b/pic.jpg", last is 3 and the result is substring(4, 7), that is "pic"; a name
		// after the last slash shorter than four characters makes substring throw.
		int last = str.lastIndexOf("/");
		return str.substring(last + 1, str.length() - 4);
	}

	private class EncodeTask extends AsyncTask<Void, Void, Void> {
		private int _size;
		private String _url;
		private String _devName;
		private int _type;

		EncodeTask(int size, String url, String devName, int type) {
			_size = size;
			_url = url;
			_devName = devName;
			_type = type;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This is the point at which the static flag is set back to true so a row can open a
			// message detail again.
			_isOpenAlarm = true;
			LogUtil.d("MsgAdapter", "从软引用中拿数据  1.2..........  ");
			return null;
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message message) {
			super.handleMessage(message);
			switch (message.what) {
			// Message 100 opens the activity by its class name string, so that class must be
			// declared in the app for startActivity to succeed.
			case 100:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName(context, "com.views.cloud.MainActivity");
				context.startActivity(intent);

				break;
			}
		}
	}

	public class MsgHolder {
		ImageView iv;
		TextView title;
		TextView time;
	}

}
