/*
 * Waits up to 120 seconds for a camera to join Wi-Fi while repeatedly broadcasting the network
 * credentials to it over UDP. A background thread sends packets in a loop. A one-second Handler
 * timer updates the countdown, sends one more packet and, every ten seconds late in the wait,
 * starts AddSuccessThread to poll the server's device list. Success is detected when that list
 * grows past ConstantValue.DEVICE_NUM. Timeout, success and the back dialog all end in finish,
 * which stops the loop and timer, and the socket is closed in onDestroy.
 */
package com.rendara.prilalix.smartlink;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.basic.APP;
import com.bean.Device;
import com.prilalix.laviewpano.R;
import com.utils.Constants;
import com.utils.ExceptionsOperator;
import com.utils.HttpURLConnectionTools;
import com.utils.LogUtil;
import com.views.BaseApplication;
import com.views.Main;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ConnectingActivity extends Activity {

	/**
	 * Static handle to the live activity, set in onCreate and cleared in onDestroy, so it is null
	 * when no connecting screen exists.
	 */
	public static ConnectingActivity	instance	= null;

	/**
	 * volatile because the sender thread reads it while the UI thread clears it in finish or
	 * onDestroy.
	 */
	private volatile boolean			isSending	= true;
	private TextView					tvCounting;
	/**
	 * Seconds left in the wait; the timer counts it down from 120, and -1 tells the timer to stop
	 * acting.
	 */
	private int							count		= 120;

	private Handler						mHandler;
	private Runnable					mTimer;
	private DatagramSocket				socket;
	private InetAddress					addr;
	private Dialog						dialog;
	protected final String TAG = "ConnectingActivity";

	/**
	 * Built once from Constants when the activity object is created, so the device queries use the
	 * user and session ids as they were at that moment.
	 */
	String params = "?sid=" + Constants.userid + "&cid=" + Constants.session_Id;
	String devicesServerUrl = Constants.ETShostUrl + "/query_dev_info";
	JSONObject json = null;
	List<Device> devList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_activity_connecting);
		instance = this;
		mHandler = new Handler();
		tvCounting = (TextView) findViewById(R.id.tvCounting);
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setTimer();
		BaseApplication.getInstance().addActivity(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Loops until finish or onDestroy clears isSending; while ConstantValue.ip is
					// 3 characters or shorter nothing is sent, otherwise each pass sends one
					// packet paced by the sleep in sendBroadcast.
					while (isSending) {
						if (ConstantValue.ip.length() > 3) {
							sendBroadcast(getIDBytes(Constants.userid, ConstantValue.ssid, ConstantValue.password, ConstantValue.ip));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			// Back does not leave directly: it shows a non-cancellable CustomDialog in mode 3 and
			// consumes the key, leaving the choice to the dialog buttons.
			dialog = new CustomDialog(ConnectingActivity.this, 3, null);
			dialog.setCancelable(false);
			if (!isFinishing()) {
				dialog.show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each button dismisses the dialog field, which onKeyDown assigns, so these cases expect the
	 * back dialog to have been opened first.
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btnExitProblem: {
				dialog.dismiss();
				finish();
				break;
			}
			case R.id.btnExit: {
				dialog.dismiss();
				count = -1;
				finish();
				break;
			}
			case R.id.btnContinueWait: {
				dialog.dismiss();
				break;
			}
		}
	}

	@Override
	public void finish() {
		try {
			// Clearing isSending stops the sender thread and count = -1 makes the timer skip its
			// work, so no further packets or polls start from them.
			isSending = false;
			count = -1;
			Log.d("andy", "ConnectingActivity============finish()......结束广播发送");
			// The main screen is switched back and its device list reloaded before closing;
			// failures here are only logged, so super.finish still runs.
			APP.GetMainActivity().ShowXView(0);
			Main.Instance.reloadDevices();
			
		} catch (Exception err) {
			LogUtil.e("ConnectingActivity", ExceptionsOperator.getExceptionInfo(err));
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		instance = null;
		isSending = false;
		// Removing the callback ends the timer, which otherwise reposts itself every second.
		mHandler.removeCallbacks(mTimer);
		if (socket != null) {
			socket.close();
		}
		super.onDestroy();
	}

	private void setTimer() {
		mTimer = new Runnable() {

			@Override
			public void run() {
				// The first tick, one second after setTimer, gives 119, and the 120th tick reaches
				// 0.
				count--;
				if (count > -1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tvCounting.setText(count + " " + getResources().getString(R.string.sl_seconds_later));
							// Polls at 90, 80, …, 10 and 0 seconds left, that is every ten seconds
							// after the first thirty.
							if (count < 100 && (count % 10) == 0) {
								new AddSuccessThread().start();								
							}
						}
					});
					if (ConstantValue.ip.length() > 3) {
						sendBroadcast(getIDBytes(Constants.userid, ConstantValue.ssid, ConstantValue.password, ConstantValue.ip));
					}
					// At zero the wait has timed out; finish sets count to -1, so later ticks only
					// repost themselves.
					if (0 == count) {
						finish();
						APP.ShowToast(getResources().getString(R.string.add_failure));
					}
				}
				// Reposts unconditionally, so the timer keeps ticking until onDestroy removes it.
				mHandler.postDelayed(this, 1000);
			}
		};
		mHandler.postDelayed(mTimer, 1000);
	}

	/**
	 * 发送广播
	 * 
	 * @param b
	 */
	public void sendBroadcast(byte b[]) {
		try {
			// The target is resolved on every send from ConstantValue.broadcastAddress, and
			// packets go to UDP port 8086 on the broadcast-enabled socket from onCreate.
			addr = InetAddress.getByName(ConstantValue.broadcastAddress);
			DatagramPacket dp = new DatagramPacket(b, b.length);
			dp.setAddress(addr);
			dp.setPort(8086);
			socket.send(dp);
			// The 10 ms sleep paces the sender loop to at most about 100 packets per second, and
			// it also blocks the timer tick that calls this method.
			Thread.sleep(10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成待发送的byte[] 包名：SSID、IP、密码、userID
	 * 
	 * @param userId 用户ID
	 * @param ssid wifi名称
	 * @param password 密码
	 * @param ip IP地址
	 * @return
	 */
	// userID: {用户ID} SSID: {WIFI名} IP: {Home }设备IP地址
	public static byte[] getIDBytes(String userId, String ssid, String password, String ip) {
		// Builds the JSON body by hand: ssid and password pass through fastjson's toJSONString,
		// which quotes and escapes them, while userId and ip go between literal quotes as they
		// are. The leading and trailing spaces are part of the payload and its length.
		String uStr = " {\"userID\" : \"" + userId + "\", " + "\"SSID\" : " + JSON.toJSONString(ssid) + ", " + "\"password\" : " + JSON.toJSONString(password) + ", " + "\"IP\" : \"" + ip + "\"} ";
		Log.d("andy", "userID: " + userId + ", SSID: " + ssid + ", IP: " + ip);
		// 获取数据内容长度
		short dataLen = (short) uStr.getBytes(StandardCharsets.UTF_8).length;

		dataLen = htons(dataLen);
		// Traced through htons and shortToByteArray, a 100-byte body yields the length bytes 0x00,
		// 0x64, high byte first.
		byte[] b = shortToByteArray(dataLen);
		String headStr = "ZENO";
		String endStr = "zeno";
		byte[] head = headStr.getBytes();
		byte[] len = new byte[] { b[0], b[1] };
		byte[] ctrl = new byte[] { 1 };
		byte[] data = new byte[dataLen];
		try {
			data = uStr.getBytes("UTF-8");// ， from string to utf8bytes
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Fixed overhead is 12 bytes: 4 header, 2 length, 1 control, 1 check and 4 trailer. A
		// 100-byte body makes a 112-byte packet, with the check byte at offset 107 and the trailer
		// at 108 to 111.
		byte[] bytes = new byte[data.length + 12];
		System.arraycopy(head, 0, bytes, 0, 4);// 拷贝包头，4字节: {Z E N O}
		System.arraycopy(len, 0, bytes, 4, 2); // 拷贝长度，2字节: {OOxx}
		System.arraycopy(ctrl, 0, bytes, 6, 1); // 拷贝控制位，1字节：{01}
		System.arraycopy(data, 0, bytes, 7, data.length); // 拷贝数据内容，{.....}
		// The check byte is always the constant 0xff and is not computed from the data.
		byte[] crc = new byte[] { (byte) 0xff };
		byte[] end = endStr.getBytes();
		System.arraycopy(crc, 0, bytes, data.length + 7, 1); // 检验位 1字节，{xx}
		System.arraycopy(end, 0, bytes, data.length + 8, 4); // 拷贝包尾部，4字节，{z e n o}
		return bytes;
	}


	/**
	 * 主机字节序转换成网络字节序
	 * 
	 * @param s
	 * @return
	 */
	public static short htons(short s) {
		// Writes s low byte first via putShort, copies it through reverseEndian with bBigEndian
		// true, which keeps the order, and reads it back low byte first via getShort.
		byte[] bs1 = new byte[2];
		putShort(bs1, s, 0);
		byte[] bs2 = reverseEndian(bs1, 2, true);
		return getShort(bs2, 0);
	}

	/**
	 * 从byte数组中获取short
	 * 
	 * @param buf
	 * @param index
	 * @return
	 */
	public static short getShort(byte[] buf, int index) {
		// Takes buf[index] as the low byte and buf[index + 1] as the high byte, so the bytes 0x34,
		// 0x12 give 0x1234; only the low byte is masked.
		return (short) (((buf[index + 1] << 8) | buf[index + 0] & 0xff));
	}

	/**
	 * 向 byte数组 中写short
	 * 
	 * @param buf
	 * @param s
	 * @param index
	 */
	public static void putShort(byte[] buf, short s, int index) {
		// Stores little-endian, with the high byte at index + 1 and the low byte at index, so buf
		// needs at least index + 2 bytes.
		buf[index + 1] = (byte) (s >> 8);
		buf[index + 0] = (byte) (s >> 0);
	}

	/*
	 * 工具函数，short转byte[]
	 */
	private static byte[] shortToByteArray(short s) {
		byte[] targets = new byte[2];
		for (int i = 0; i < 2; i++) {
			// For i = 0 the shift is 8, giving the high byte, and for i = 1 it is 0, so 0x1234
			// becomes {0x12, 0x34}.
			int offset = (targets.length - 1 - i) * 8;
			targets[i] = (byte) ((s >>> offset) & 0xff);
		}
		return targets;
	}

	/**
	 * Copies the first count bytes; when bBigEndian is false the copy is overwritten in reverse,
	 * so {1, 2} becomes {2, 1}, otherwise the order is kept.
	 */
	public static byte[] reverseEndian(byte[] buffer, int count, boolean bBigEndian) {
		byte[] iBuffer = new byte[count];
		for (int i = 0; i < count; i++) {
			iBuffer[i] = buffer[i];
		}
		if (!bBigEndian) {
			for (int i = 0; i < count; i++) {
				iBuffer[count - i - 1] = buffer[i];
			}
		}
		return iBuffer;
	}

	class AddSuccessThread extends Thread{

		@Override
		public void run() {
			try {
				// Queries the server for the account's devices; a response code other than 200
				// skips all further work.
				Map<String, Object> result = HttpURLConnectionTools.get(devicesServerUrl + params);
				int code = Integer.parseInt(result.get("code").toString());
				if (code == HttpURLConnection.HTTP_OK) {
					json = new JSONObject(result.get("data").toString());
					if(!json.equals("{}")){
						String data = json.getString("data");
						devList.clear();
						// The inner "data" string is parsed with fastjson and each element becomes
						// a Device; devList is cleared first, so each poll counts afresh.
						JSONArray jsonArray = JSON.parseArray(data);
						for (int i = 0; i < jsonArray.size(); i++) {
							Device dev = JSON.toJavaObject((JSON) jsonArray.get(i), Device.class);
							devList.add(dev);
						}
					}
					Log.i("andy","从服务器查询到的设备数量==================="+devList.size());
					// Success means the server now lists more devices than the DEVICE_NUM
					// baseline; for example, a baseline of 3 with 4 devices returned ends the
					// wait.
					if(devList.size() > ConstantValue.DEVICE_NUM){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The toast and finish run on the UI thread, and finish stops
								// broadcasting and reloads the main screen's device list.
								ConstantValue.ADD_SUCCESS = false;
		                    	Toast.makeText(APP.GetMainActivity(), APP.GetMainActivity().getResources().getString(R.string.add_device_success), Toast.LENGTH_SHORT).show();
		                    	finish();
							}
						});
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
}
