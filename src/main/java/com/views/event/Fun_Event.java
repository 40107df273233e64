/*
 * Shows alarm messages per device: a device list on the left and, on the right, a list of dates
 * where each row holds that day's messages for the selected device. Loading starts two seconds
 * after construction through MyHandler. Cached JSON is rendered directly; otherwise request 303
 * runs loadMsgData off the UI thread, which fetches a page of ten messages, caches it and posts
 * the JSON back to MyHandler for msgRender. msgRender groups msgList by date into _msgDateList and
 * _dataAndMsgMap, then sends 303 to OnMessage, which creates or refreshes MsgListViewAdapter.
 * Pull-to-refresh restarts at the first page, load-more asks for the next page until an empty page
 * sets _isLast, and messages 1003 and 1004 reset the filters and reload.
 */
package com.views.event;

import P2P.SDK;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.Message;
import com.adapter.MsgAdapter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.basic.APP;
import com.bean.BriefInfoBean;
import com.bean.Device;
import com.ctrl.IXList;
import com.ctrl.XListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.prilalix.laviewpano.R;
import com.utils.Constants;
import com.utils.ExceptionsOperator;
import com.utils.FileUtil;
import com.utils.HttpURLConnectionTools;
import com.utils.LogUtil;
import com.views.Fun_Cloud;
import com.views.OnTaskListener;
import com.views.XViewBasic;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.afinal.simplecache.ACache;
import org.json.JSONObject;

public class Fun_Event extends XViewBasic implements IXList, OnTaskListener,
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

	private Context context;
	private String TAG = "Fun_Event";
	/**
	 * Every message fetched so far: a first-page load clears it, later pages are appended, and the
	 * date grouping is always recomputed from it.
	 */
	List<Message> msgList = new ArrayList<Message>();
	List<BriefInfoBean> deviceList = new ArrayList<BriefInfoBean>();
	private XListAdapter _adpDvrs;
	private String msgServerUrl = Constants.hostUrl
			+ "/android/getMessage";
	private ListView listViewMsg = null;
	private MsgListViewAdapter _msgListViewAdapter = null;
	/**
	 * Set true once the date ListView has been looked up; loadMsgList renders cached JSON only
	 * while this is true.
	 */
	private  boolean isrefresh = false;
	/**
	 * True while a load-more is pending; getView then leaves each row's inner message list as it
	 * is.
	 */
	private boolean  isOnLoad = false;
	/**
	 * Page last requested. It is sent only on load-more, which increments it first, so the first
	 * load-more after a reset to 1 asks for page 2.
	 */
	private int pageNo=1;
	private RefreshLayout swipeLayout;
	private Button _btnSearch;
	/** 覆写handler */
	private MyHandler _handler = new MyHandler();
	/**
	 * Sent as arg1 with request 303: 0 loads the first page, 1 loads the next page.
	 */
	int _direction =0;
	byte[] buf = new byte[28];

	public Fun_Event(Activity activity, int id, String title) {
		super(activity, id, title);
		context = activity;
		_cache = ACache.get(context);

		_adpDvrs = new XListAdapter(this.ACT, this,
				this.findViewById(R.id.left_event_listView),
				R.layout.fun_event_dev_item, new int[] { 0 },
				new int[] { R.id.event_devList_devName });
		initView();
		// Case 101 of MyHandler calls loadMsgList(false), so the first load shows no dialog.
		_handler.sendEmptyMessageDelayed(101, 2000);
	}

	@SuppressLint({ "InlinedApi", "InflateParams", "ResourceAsColor" })
	private void initView() {
		// 刷新框架
		swipeLayout = (RefreshLayout) findViewById(R.id.swipe_container);
		 swipeLayout.setColorSchemeResources(R.color.white,R.color.white,R.color.white,R.color.white);
		 swipeLayout.setProgressBackgroundColorSchemeResource(R.color.fun_headcolor);
		 swipeLayout.setDistanceToTriggerSync(200);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
		_btnSearch = (Button) findViewById(R.id.enevt_search);
		_btnSearch.setOnClickListener(this);
	}

	/**
	 * Must run before any 303 reaches OnMessage, because the adapter is attached to the
	 * listViewMsg found here. With no cached message JSON it starts request 303 with direction 0;
	 * with a cache it renders the cache instead of asking the server.
	 */
	public void loadMsgList( boolean isShow) {
		try {
			if (listViewMsg == null) {
				listViewMsg = (ListView) findViewById(R.id.right_event_listView);
				isrefresh = true;
			}
			pageNo = 1;
			// 判断缓存中是否有报警信息列表的缓存
			String strJSON = _cache.getAsString(Constants.userid + "_msgList");
			if (strJSON == null) {
				// 没有缓存
				LogUtil.d(TAG, Constants.userid + "用户，没有设备列表的缓存，直接加载!");
				APP.ShowWaitDlg(this,R.string.openning_ReloadData, 303, 0, isShow);
			} else {
				// 有缓存，先读取缓存数据
				LogUtil.d(TAG, Constants.userid + "用户，有设备列表的缓存!");
				if (isrefresh) {
					msgRender(_cache.getAsString(Constants.userid + "_msgList"), isrefresh);	
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onClick(int id) {
		switch (id) {
		case R.id.enevt_search:
			try {
				Intent intent = new Intent();
				intent.setClassName(context, "com.views.event.EventSearchActivity");
				context.startActivity(intent);
			} catch (Exception e) {	
			}			
			break;
		default:
			break;
		}
	}

	/** 当单击item */
	@Override
	public void OnClickedItem(XListAdapter parent, View item, int position,
			Object obj) {
		BriefInfoBean dev = (BriefInfoBean) obj;
		_adpDvrs.selectIndex = position;
		_adpDvrs.notifyDataSetChanged();
		// Both sids follow the tapped device, so onRefresh reloads for it; the dates are rebuilt
		// from messages already in memory, with no server call.
		_selectAlarmSid = dev.getSid();
		_lastAlarmSid = dev.getSid();
		this.getDateTimeList(_selectAlarmSid);
		if(_msgListViewAdapter!=null){
			_msgListViewAdapter.updateList(_msgDateList);
		}
	}

	@Override
	protected void OnVisibility(int visibility) {
		super.OnVisibility(visibility);
		if (visibility == View.VISIBLE) {
			updateDevList();
		}
	}

	/**
	 * Drops the time and device filters and the cached page, so loadMsgList finds no cache and
	 * fetches again with its dialog shown.
	 */
	public void refreshAlarm() {
		startTime="";
		endTime="";
		sid="";
		this._msgDateList.clear();
		this._dataAndMsgMap.clear();
		_cache.remove(Constants.userid + "_msgList");
		loadMsgList(true);
	}
	
	/**
	 * Reads the device JSON kept in Fun_Cloud's cache and rebuilds deviceList only when it is
	 * empty or the device count changed; an empty object "{}" leaves it unchanged.
	 */
	public void checkDevList() {
		try {
			String strJson = Fun_Cloud.instance.cache.getAsString(Constants.userid
					+ "_devices");
			if (strJson!= null && !strJson.equals("{}")) {
				JSONArray devArray = JSON.parseArray(strJson);
				if (deviceList.size() == 0
						|| devArray.size() != deviceList.size())
					getDevList(devArray);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}

	public void getDevList(JSONArray array) {
		try {
			deviceList.clear();
			for (int i = 0; i < array.size(); i++) {
				Device dev1 = JSON.toJavaObject((JSON) array.get(i),
						Device.class);
				BriefInfoBean b = new BriefInfoBean();
				b.setSid(dev1.getSid());
				b.setName(dev1.getDevname());
				// Offline devices get a state one above the device count (three devices give 4)
				// and online devices get 1. The device whose alarms are shown gets 0, overriding
				// both. Other online values leave the state unset.
				if (dev1.getOnline() == 0) {
					b.setState(array.size() + 1);
				} else if (dev1.getOnline() == 1) {
					b.setState(dev1.getOnline());
				}
				if (dev1.getSid().equals(_selectAlarmSid)) {
					b.setState(0);
				}
				deviceList.add(b);
			}
			// The order comes from BriefInfoBean's own comparison of these beans.
			Collections.sort(deviceList);
		} catch (Exception e) {

		}
	}

	@SuppressLint("UseSparseArrays")
	public void updateDevList() {
		try {
			// The adapter is always refilled from deviceList, which checkDevList fills first if it
			// is empty.
			_adpDvrs.Clear();
			if(deviceList.size() == 0){
				checkDevList();
			}			
			if (deviceList.size() > 0) {
				for (int i = 0; i < deviceList.size(); i++) {
					BriefInfoBean b = deviceList.get(i);
					Map<Integer, Object> map = new HashMap<Integer, Object>();
					map.put(R.id.event_devList_devName, b.getName());
					// Each row stores the bean under the layout id, so OnClickedItem receives it
					// as obj.
					map.put(R.layout.fun_event_dev_item, b);
					_adpDvrs.AddItem(map, b);
				}
				_adpDvrs.notifyDataSetChanged();
				// With no device filter, the first listed device becomes the one onRefresh reloads
				// for.
				if(this.sid.equals("")){
					_lastAlarmSid = deviceList.get(0).getSid();					
				}			
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Runs on the UI thread through MyHandler case 102. The first message of the page decides
	 * _selectAlarmSid, and only that device's messages add their dates.
	 */
	private void  msgRender(String json,boolean isRefresh) {
		try {
			if (!json.equals("{}")) {
				JSONArray array = JSON.parseArray(json);
				for (int i = 0; i < array.size(); i++) {
					Message msg = JSON.toJavaObject((JSON) array.get(i),
							Message.class);	
					if(i==0){
						this._selectAlarmSid = msg.uuid;
					}
					msgList.add(msg);
					if(_selectAlarmSid.equals(msg.uuid)){
						 // The date part of evt_time is the text before its first space.
						 String strDate = msg.evt_time.split(" ")[0];
						_msgDateList.add(strDate);
					}
				}
			}
			// 进行排序
			_msgDateList = FileUtil.sortList(_msgDateList);
			// Each date keys the messages from all of msgList with that date and device, so a page
			// can add to days already shown.
			int size = _msgDateList.size();
			for (int i = 0; i < size; i++) {
				String str = _msgDateList.get(i);
				List<Message> list = new ArrayList<Message>();
				for (int j = 0; j < msgList.size(); j++) {
					if (str.equals(msgList.get(j).evt_time.split(" ")[0]) && msgList.get(j).uuid.equals(this._selectAlarmSid)) {
						list.add(msgList.get(j));
					}				
				}
				_dataAndMsgMap.put(str, list);
			}	
			checkDevList();
			// If the rendered device differs from the one last chosen, message 1002 highlights its
			// row in the device list.
			if(!_lastAlarmSid.equals("")&& !_lastAlarmSid.equals(_selectAlarmSid)){
				for(int i=0;i<deviceList.size();i++){
					if(deviceList.get(i).getSid().equals(_selectAlarmSid)){
						APP.SendMsg(R.id.fun_event, 1002, i);
					}
				}
			}
			// OnMessage case 303 then shows the rebuilt dates.
			APP.SendMsg(R.id.fun_event,  303, 0);
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}
	/**
	 * Same grouping as msgRender, but only over msgList already in memory, for the current
	 * _selectAlarmSid.
	 */
	public void getDateTimeList(String sid){
		try {
			this._msgDateList.clear();
			this._dataAndMsgMap.clear();
			for (int i = 0; i < msgList.size(); i++) {
				Message msg = msgList.get(i);
				if(_selectAlarmSid.equals(msg.uuid)){
					 String strDate = msg.evt_time.split(" ")[0];
					_msgDateList.add(strDate);
				}			
			}	
			
			// 进行排序
			_msgDateList = FileUtil.sortList(_msgDateList);
			int size = _msgDateList.size();
			for (int i = 0; i < size; i++) {
				String str = _msgDateList.get(i);
				List<Message> list = new ArrayList<Message>();
				for (int j = 0; j < msgList.size(); j++) {
					if (str.equals(msgList.get(j).evt_time.split(" ")[0]) && msgList.get(j).uuid.equals(this._selectAlarmSid)) {
						list.add(msgList.get(j));
					}				
				}
				_dataAndMsgMap.put(str, list);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}
	/*** 加载报警信息 ***/
	private int loadMsgData(PullToRefreshBase.Mode mode) {
		// Returns 0 on success or silent stop, -102 when a later page is empty, -100 when the
		// reply body cannot be handled, and -101 on a failed request.
		int ret = 0;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", APP.GetSharedPreferences("Info_Login", "sid", ""));
			params.put("pageSize","10");
			// endTime is sent only when startTime is set.
			if(!this.startTime.equals("")){
				params.put("startTime", this.startTime);
				params.put("endTime", this.endTime);
			}			
			// An empty sid or "All" asks for every device.
			if(!this.sid.equals("") && !this.sid.equals("All")){
				params.put("sid", this.sid);
			}
			if (PullToRefreshBase.Mode.PULL_FROM_START == mode) {				
				msgList.clear();
				_isLast = false;
				Log.d(TAG, "msgList clearing!!");
			} else if (PullToRefreshBase.Mode.PULL_FROM_END == mode) {
				// A first-page request sends no pageNo at all.
				pageNo++;
				params.put("pageNo",pageNo+"");
			}
			// Once an empty page has been seen, further load-more calls skip the request.
			if(_isLast&&pageNo>1){
				return ret;
			}
			Map<String, Object> maps = HttpURLConnectionTools.get(
					msgServerUrl, params);
			// A missing or non-numeric code throws into the outer catch, which returns -101, so the
			// failure is shown.
			int code = Integer.parseInt(maps.get("code").toString()); // 响应码
			if (code == HttpURLConnection.HTTP_OK) {
				JSONObject json = new JSONObject(maps.get("data").toString());
				try {
					if (!json.optString("data").equals("")) {
						String str = json.getString("data");
						// An expired session returns 0, so no toast is shown.
						if ("nologin".equals(str)) {
							LogUtil.d(TAG, "报警信息..session超时");
							return ret;
						} else if (str.equals("[]") && pageNo>1){
							ret = -102;
							_isLast = true;
							APP.SendMsg(R.id.fun_event, 303,0);
							return ret;
						}
						
						// Only the latest page is cached, replacing any earlier page.
						_cache.put(Constants.userid + "_msgList", str);
						// 进行渲染: the lists that the date adapter reads change on the UI thread only
						_handler.obtainMessage(102, str).sendToTarget();
					}
				} catch (Exception e) {
					ret = -100;
					LogUtil.d(TAG, "/android/getMessage...error..json:"
							+ json.toString() + "\n"
							+ ExceptionsOperator.getExceptionInfo(e));
				}
			} else {
				ret = -101;
			}

		} catch (Exception e) {
			ret = -101;
			LogUtil.d(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
		return ret;
	}

	@Override
	public void OnMessage(android.os.Message msg) {
		try {
			switch (msg.what) {
			case 303:
				// The first 303 builds the adapter over a copy of the dates; later ones clear
				// isOnLoad and replace the adapter's dates.
				if(_msgListViewAdapter==null){
					_msgListViewAdapter = new MsgListViewAdapter(context);
					_msgListViewAdapter.addItem(this._msgDateList);
					listViewMsg.setAdapter(_msgListViewAdapter);
				}
				else{			
					this.isOnLoad=false;
					_msgListViewAdapter.updateList(this._msgDateList);
				}
				break;
			case 1001:
				APP.ShowWaitDlg(this,R.string.querying, 3, msg.obj);
				break;
			// arg1 is the device row index found by msgRender.
			case 1002:
				this._adpDvrs.selectIndex = msg.arg1;
				this._adpDvrs.notifyDataSetChanged();
				break;
			// Search filters arrive in the Bundle; the cache is dropped so loadMsgList goes to the
			// server with them.
			case 1003:
				Bundle  bdData = msg.getData();
				startTime = bdData.getString("startTime");
				endTime = bdData.getString("endTime");
				sid = bdData.getString("sid");
				this._msgDateList.clear();
				this._dataAndMsgMap.clear();
				_cache.remove(Constants.userid + "_msgList");
				loadMsgList(true);
				break;
			case 1004:
				refreshAlarm();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}

	@SuppressLint("UseSparseArrays")
	@Override
	public Object OnDoInBackground(int what, int arg1, int arg2, Object obj) {
		// Codes other than 303 return -1.
		Integer nRet = -1;
		try {	
			// 在这个函数中只处理异步线程调用-- 不涉及到ui线程
			switch (what) {			
			case 303: {
				PullToRefreshBase.Mode mode;				
				// arg1 is the _direction chosen by onRefresh (0) or onLoad (1).
				if (arg1 == 0) {
					mode = PullToRefreshBase.Mode.PULL_FROM_START;					
				} else {
					mode = PullToRefreshBase.Mode.PULL_FROM_END;					
				}
				nRet = this.loadMsgData(mode);
			}
				break;
		
			}
		} catch (Exception e) {	
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
		return nRet;
	}

	@Override
	public int OnPostExecute(int what, int arg1, int arg2, Object obj,
			Object ret) {
		try {
			switch (what) {		
			case 303:
				isOnLoad = false;
				// Any non-zero result from loadMsgData is turned into a message for the user
				// through the SDK's error text.
				Integer mRet = (Integer) ret;
				if (mRet != 0) {
					APP.ShowToast(SDK.GetErrorStr(mRet));
				}
				break;				
			}

		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
		return 0;
	}

	/**
	 * Outer list: one row per date, each row holding an inner ListView of that day's messages.
	 */
	class MsgListViewAdapter extends BaseAdapter {
		HashMap<String, View> _htViewList = new HashMap<String, View>();
		public List<String> _data = new ArrayList<String>();
		Context context;
		/**
		 * One MsgAdapter per date, reused while the date list stays the same; updateList empties
		 * it so inner lists are rebuilt from _dataAndMsgMap.
		 */
		HashMap<String, MsgAdapter> msgAdapters = new HashMap<String, MsgAdapter>();

		MsgListViewAdapter(Context context) {
			this.context = context;
		}

		public void clear() {
			_data.clear();
		}

		public void addItem(List<String> data) {
			_data.addAll(data);
		}

		/**
		 * Replaces the dates with a copy of the given list and redraws; the return is the new row
		 * count.
		 */
		public int updateList(List<String> data) {
			this.msgAdapters.clear();
			_data.clear();
			_data.addAll(data);
			this.notifyDataSetChanged();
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

		/**
		 * Reads the outer _msgDateList, not _data.
		 */
		public String GetPositionDate(int nPosition) {
			return _msgDateList.get(nPosition);
		}

		public void showDayMsgList(View convertView, String strDate,
				TextView txt) {
			try {
				ListView msgListView = (ListView) convertView
						.findViewById(R.id.msg_listview);
				List<Message> dayMsgs = null;
				if (_dataAndMsgMap.containsKey(strDate)) {
					dayMsgs = _dataAndMsgMap.get(strDate);
				}
				MsgAdapter msgAdapter = null;
				// A cached adapter keeps the messages it was first filled with until updateList
				// clears the cache.
				if (msgAdapters.containsKey(strDate)) {
					msgAdapter = msgAdapters.get(strDate);
				} else {
					msgAdapter = new MsgAdapter(context, msgListView);
					msgAdapters.put(strDate, msgAdapter);
					msgAdapter.addItem(dayMsgs);
				}
				msgListView.setAdapter(msgAdapter);
			} catch (Exception e) {
				LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
			}
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// Rows read their dates from _data, the list that getCount counts, so clearing the
				// outer _msgDateList before a reload leaves them in step.
				if (_data.size() > 0) {
					String strDate = _data.get(position);
					VideoHolder holder = null;
					if (convertView == null) {
						holder = new VideoHolder();
						convertView = LayoutInflater.from(context)
								.inflate(R.layout.fun_event_listitem_layout,
										null);
					} else {
						holder = (VideoHolder) convertView.getTag();
					}
					TextView txt = (TextView) convertView
							.findViewById(R.id.msg_listite_title);
					txt.setVisibility(View.VISIBLE);
					txt.setText(strDate);
					// While a load-more is pending, rows only set their title and keep their inner
					// lists. The end of the load clears isOnLoad, whether or not it redraws.
					if(!isOnLoad){
						showDayMsgList(convertView, strDate, txt);
					}				
					_htViewList.put(strDate, convertView);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
			}

			return convertView;
		}

		public class VideoHolder {
			TextView title;
			TextView time;
			ImageView iv;
			ImageView play_image;
		}
	}
	/**加载更多时间线信息*/
	@Override
	public void onLoad() {
		try {
			// After an empty later page, load-more only shows the end-of-list message and stops
			// the loading indicator.
			if(this._isLast){
				APP.ShowToast(SDK.GetErrorStr(-102));
				swipeLayout.setLoading(false);
			}
			else{
				// Load-more keeps the filter (device and time range) of the first page.
				isOnLoad = true;
				isrefresh  = true;
				_direction = 1;
				// The 303 request starts two seconds later with direction 1, so loadMsgData moves
				// to the next page.
				swipeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						APP.ShowWaitDlg(Fun_Event.this, R.string.openning_ReloadData, 303,_direction,true);
						swipeLayout.setLoading(false);
					}
				}, 2000);
			}
		} catch (Exception e) {
		
		}			
	}
	/**下拉刷新*/
	@Override
	public void onRefresh() {
		// 重新从网络获取报警信息列表
		startTime="";
		endTime="";
		// The refresh is limited to the device last chosen, or the first device if none was.
		sid = _lastAlarmSid;
		this._msgDateList.clear();
		this._dataAndMsgMap.clear();
		isOnLoad = false;
		isrefresh = true;
		_direction = 0;
		APP.ShowWaitDlg(this, R.string.openning_ReloadData, 303,_direction, true);		
		// pageNo is reset only after this delay; the first-page request sends no page number, so
		// the reset matters for the next load-more.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(false);
				pageNo = 1;	
			}
		}, 2000);		
	}
	/**
	 * Device whose messages fill the date list; msgRender sets it from the first message of a
	 * page.
	 */
	private String _selectAlarmSid = "";// 被选择设备的sid
	/**
	 * Device last tapped in the list or, with no device filter, the first device listed.
	 */
	private  String _lastAlarmSid = "";
	private List<String> _msgDateList = new ArrayList<String>(); // 当前时间线数据信息列表
	private HashMap<String, List<Message>> _dataAndMsgMap = new HashMap<String, List<Message>>();// 时间线和列表数据的map集合
	/**
	 * Set when a later page comes back empty; a first-page load clears it.
	 */
	private boolean _isLast = false;
	private String startTime="";
	private String endTime = "";
	/**
	 * Device filter from search; empty or "All" means every device.
	 */
	private String sid = "";
	public ACache _cache;
	
	/** 覆写handler */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Initial load, sent from the constructor.
			case 101:
				// 首次加载报警信息
				loadMsgList(false);
				break;
			// JSON from loadMsgData is rendered here, on the handler's thread, rather than on the
			// background thread that fetched it.
			case 102:
				msgRender((String) msg.obj, isrefresh);
				break;
			default:
				break;
			}
		}
	}
}
