/*
 * Lets the user pick a country, then fetches that country's server configuration and returns it to
 * the caller. The country list is read from preferences when cached; otherwise a network request
 * on a background thread fetches it and caches it. Either path fills _countryList and sends
 * message 0, whose handler builds the views on the main thread. initViews sorts the list by
 * spelling and binds it to the adapter, side bar and filter field. Choosing an entry sets the host
 * addresses in Constants, saves them to preferences and finishes with result 1 plus the dialing
 * code and names, while leaving by back returns result 2.
 */
package com.views.country;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.APP;
import com.prilalix.laviewpano.R;
import com.utils.Constants;
import com.utils.HttpURLConnectionTools;
import com.views.Dlg_Wait;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 国码获取
 * 
 */
@SuppressLint("DefaultLocale")
public class CountryCodeActivity extends Activity {

	/**
	 * Created on the main thread in onCreate, so its messages run there and initViews can touch
	 * views even when the list was loaded on another thread.
	 */
	MyHandler _handler;
	private List<CountryBean> _countryList = new ArrayList<CountryBean>();
	private ListView sortListView;
	private ClearEditText mClearEditText;
	private Button _back;

	private CharacterParser characterParser;

	private PinyinComparator pinyinComparator;
	private SortAdapter _adapter;
	private SideBar sideBar;
	private TextView dialog;
	/**
	 * Name of the preferences file that holds the cached list and the chosen server settings.
	 */
	public final String COUNTRY = "COUNTRY";
	private SharedPreferences _preferences;
	private SharedPreferences.Editor _editor;
	/**
	 * Raw JSON of the cached country list; it is empty when nothing has been cached yet.
	 */
	private String _countryStr;
	public Dlg_Wait _dlgWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.country_code);
		_dlgWait = new Dlg_Wait(this, R.style.dialog);
		_back = (Button) findViewById(R.id.btn_back_country);
		_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(2);
				finish();

			}
		});
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		_handler = new MyHandler();
		// 和服务器交互获取对应国码，用于选择
		_preferences = this.getSharedPreferences(COUNTRY, MODE_PRIVATE);
		_countryStr = _preferences.getString("countryCode", "");
		// With no cache the list must be fetched, and the wait dialog stays up until
		// getCountryList finishes.
		if (_countryStr.equals("")) {
			_editor = _preferences.edit();
			_dlgWait.show();
			_dlgWait.UpdateText(getText(R.string.querying).toString());
			new Thread() {
				public void run() {
					getCountryList();
				}
			}.start();
		} else {
			// With a cache the list is parsed in place, and message 0 then builds the views the
			// same way as after a fetch.
			initData();
			_handler.sendEmptyMessage(0);
		}

	}

	// 解析缓存的国码数据
	@SuppressLint("DefaultLocale")
	private void initData() {
		try {
			// "{}" stands for no entries and is skipped, which leaves the list empty.
			if (!_countryStr.equals("{}")) {
				JSONArray jsonArray = JSON.parseArray(_countryStr);
				for (int i = 0; i < jsonArray.size(); i++) {
					CountryBean country = JSON.toJavaObject(
							(JSON) jsonArray.get(i), CountryBean.class);
					String pinyin = "";
					// The sort key comes from the name in the current language: a spelling
					// starting with "z" files under "Z", and one starting with a non-letter files
					// under "#".
					if (Constants.language.equals("zh")) {
						pinyin = characterParser.getSpelling(country.getCn_name());
					} else {
						pinyin = characterParser.getSpelling(country.getEn_name());
					}
					// Entries whose name yields no spelling are left out of the list entirely.
					if (pinyin.equals("")) {
						continue;
					}
					String sortString = pinyin.substring(0, 1).toUpperCase();

					if (sortString.matches("[A-Z]")) {
						country.setSortLetters(sortString.toUpperCase());
					} else {
						country.setSortLetters("#");
					}
					_countryList.add(country);
				}
			}
		} catch (Exception ex) {

		}
	}

	private void initViews() {

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection returns -1 when no entry has that letter, and then the
				// list is not scrolled.
				int position = _adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// 网络请求在子线程中进行, 结果回到主线程处理
				final String nc = ((CountryBean) _adapter.getItem(position)).getNc();
				new Thread() {
					public void run() {
						final Map<String, Object> _map = HttpURLConnectionTools
								.get("http://country.example:9053/get_conf?nc=" + nc);
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									// A code other than HTTP 200, or a missing or malformed field
									// that throws, ends in the same connection-error toast, and
									// the screen stays open.
									if (Integer.parseInt(_map.get("code").toString()) == HttpURLConnection.HTTP_OK) {
										String _json = _map.get("data").toString();
										if (!_json.equals("{}")) {
											JSONArray jsonArray = JSON.parseArray(_json);
											for (int i = 0; i < jsonArray.size(); i++) {
												JSONObject json = jsonArray.getJSONObject(i);
												String webInfo = json.get("web_info").toString();
												// The part after the last colon is dropped from
												// web_info, so "host:8080" yields the scheme plus
												// "host"; the other fields are used whole.
												int j = webInfo.lastIndexOf(":");
												Constants.hostUrl = "http://"	+ webInfo.substring(0, j);
												Constants.IDMhostUrl = "http://" + json.get("idm_info").toString();
												Constants.ETShostUrl = "http://" + json.get("reg_info").toString();
												Constants.ETS_info = json.get("ets_info").toString();
												// For the code 992 the web host is also kept in
												// TempHostUrl.
												if (((CountryBean) _adapter.getItem(position)).getAc() == 992) {
													Constants.TempHostUrl = Constants.hostUrl;
												}
												// Each array element overwrites the same Constants
												// and keys, so with several elements the values left
												// are those of the last one.
												_editor = _preferences.edit();
												_editor.putString("web_info", Constants.hostUrl);
												_editor.putString("reg_info", Constants.ETShostUrl);
												_editor.putString("ets_info", Constants.ETS_info);
												// The dialing code is stored and returned with a
												// leading plus sign, and the names are stored as
												// Chinese|English.
												_editor.putString("ac","+" + ((CountryBean) _adapter.getItem(position)).getAc());
												String countryLan = ((CountryBean) _adapter.getItem(position)).getCn_name() + "|"+ ((CountryBean) _adapter.getItem(position)).getEn_name();
												_editor.putString("cn_name", countryLan);
												_editor.commit();
												Intent intent = new Intent();
												intent.putExtra("ac","+"+ ((CountryBean) _adapter.getItem(position)).getAc());
												intent.putExtra("cn_name", countryLan);
												// Result 1 tells the caller a country was chosen;
												// both back paths use 2.
												setResult(1, intent);
												finish();
											}
										}
									} else {
										APP.showToast(CountryCodeActivity.this, getString(R.string.Err_CONNET));
									}
								}catch(Exception ex){
									APP.showToast(CountryCodeActivity.this, getString(R.string.Err_CONNET));
								}
							}
						});
					}
				}.start();
			}
		});
		// The list is sorted once here before binding; filtering sorts again whatever subset it
		// shows.
		Collections.sort(_countryList, pinyinComparator);
		_adapter = new SortAdapter(this, _countryList);
		sortListView.setAdapter(_adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtering runs on every text change and always starts from the full
				// _countryList, not from the previous filtered result.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Runs on the background thread started in onCreate and depends on _editor having been created
	 * there first.
	 */
	public void getCountryList() {
		try {
			Map<String, Object> _map = HttpURLConnectionTools
					.get("http://country.example:9053/get_dict");
			if (Integer.parseInt(_map.get("code").toString()) == HttpURLConnection.HTTP_OK) {
				System.out.println(_map.get("data").toString());
				String _json = _map.get("data").toString();
				// The raw response is cached before parsing, so later launches read it from
				// preferences instead of fetching it again.
				_editor.putString("countryCode", _json);
				_editor.commit();
				if (!_json.equals("{}")) {
					JSONArray jsonArray = JSON.parseArray(_json);
					for (int i = 0; i < jsonArray.size(); i++) {
						CountryBean country = JSON.toJavaObject(
								(JSON) jsonArray.get(i), CountryBean.class);
						String pinyin = "";
						if (Constants.language.equals("zh")) {
							pinyin = characterParser.getSpelling(country
									.getCn_name());
						} else {
							pinyin = characterParser.getSpelling(country
									.getEn_name());
						}
						if (pinyin.equals("")) {
							continue;
						}
						String sortString = pinyin.substring(0, 1)
								.toUpperCase();

						if (sortString.matches("[A-Z]")) {
							country.setSortLetters(sortString.toUpperCase());
						} else {
							country.setSortLetters("#");
						}
						_countryList.add(country);
					}
				}
				// Only a 200 response reaches message 0; on failure the views are never built and
				// the list stays empty.
				_handler.sendEmptyMessage(0);
			} else {
				APP.ShowToast(getString(R.string.Err_CONNET));
			}
		} catch (Exception ex) {
			APP.ShowToast(getString(R.string.Err_CONNET));
		} finally {
			try {
				// The wait dialog is dismissed on every outcome, success or failure.
				if (_dlgWait != null && _dlgWait.isShowing()) {
					_dlgWait.dismiss();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Builds new beans that carry only the Chinese name and its sort letter, using the same A-Z or
	 * "#" rule as initData.
	 */
	private List<CountryBean> filledData(List<CountryBean> date) {
		List<CountryBean> mSortList = new ArrayList<CountryBean>();

		for (int i = 0; i < date.size(); i++) {
			CountryBean sortModel = date.get(i);
			CountryBean model = new CountryBean();

			model.setCn_name(sortModel.getCn_name());
			String pinyin = characterParser.getSpelling(sortModel.getCn_name());
			String sortString = pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				model.setSortLetters(sortString.toUpperCase());
			} else {
				model.setSortLetters("#");
			}

			mSortList.add(model);
		}
		return mSortList;

	}

	private void filterData(String filterStr) {
		List<CountryBean> filterDateList = new ArrayList<CountryBean>();

		// An empty filter shows the whole list, and in that case the sort below reorders
		// _countryList itself rather than a copy.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = _countryList;
		} else {
			filterDateList.clear();
			for (CountryBean sortModel : _countryList) {
				String name = Constants.language.equals("zh") ? sortModel.getCn_name() : sortModel.getEn_name();
				// An entry matches when its display name contains the text or its spelling starts
				// with it; a filter of "ch" matches both ways.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSpelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		Collections.sort(filterDateList, pinyinComparator);
		_adapter.updateListView(filterDateList);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports result 2 before finishing, and the default key handling still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(2);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 0 is the only one handled; it signals that the list is ready and the views
			// can be built.
			case 0:
				initViews();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Drops the list, adapter, parser and dialog so this activity no longer holds them after it is
	 * destroyed.
	 */
	protected void onDestroy() {
		super.onDestroy();
		// 在销毁activity时释放该类的相关引用
		_adapter = null;
		mClearEditText = null;
		characterParser = null;
		_countryList = null;
		_dlgWait = null;
	};
}
