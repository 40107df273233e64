/*
 * Reads the device's WirelessStatus voice setting and its AudioOutputVolume when opened, lets the
 * user change them, and writes both back when the back button is pressed. onCreate registers the
 * broadcast receiver, shows a progress dialog and sends two configManager.getConfig requests (ids
 * 186 and 187) through SDK.ExtCommandReq on a worker thread. Replies arrive as broadcasts whose
 * bundle carries the request id and a JSON params string. The receiver uses them to set the switch
 * image and tag, the voice flag and the seek bar. A one-second timer closes the screen if no
 * volume reply has dismissed the dialog by the eighth tick.
 */
package com.views.setting;

import P2P.SDK;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalix.laviewpano.R;
import com.utils.ExceptionsOperator;
import com.utils.LogUtil;
import com.views.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class VolumeActivity extends Activity implements View.OnClickListener {
    /**
     * Ids 186 and 187 are the values onReceive matches on, so changing one here needs the same
     * change there.
     */
    public static final String getVoice = "{\"id\":186,\"method\":\"configManager.getConfig\",\"params\":{\"name\":\"WirelessStatus\"}}";
    public static final String getVolume = "{\"id\":187,\"method\":\"configManager.getConfig\",\"params\":{\"name\":\"AudioOutputVolume\"}}";
    private ImageView iv_back, iv_voice;
    private SeekBar sb_volume;
    private TextView complete;

    /**
     * Holds the bundle of the latest broadcast and is only read inside onReceive.
     */
    private Bundle data;
    private Handler handler = new Handler();
    private ProgressDialog progressDialog = null;
    /**
     * Registered without a handler, so onReceive runs on the main thread and may touch views
     * directly. A parse error is logged and the rest of its branch is skipped. For id 187 that
     * leaves the dialog up until the timer gives up.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            data = intent.getBundleExtra("data");
            int id = data.getInt("id");
            String param = data.getString("params");
            try {
                if (id == 186) {
                    // The voice flag follows the device reply, so the value sent on back matches
                    // the device unless the user taps the switch.
                    voice = parseVoiceJson(param);
                    if (voice) {
                        iv_voice.setImageResource(R.drawable.st_switch_on);
                        // onClick reads this tag, not the image, to decide the next state.
                        iv_voice.setTag("on");
                    } else {
                        iv_voice.setImageResource(R.drawable.st_switch_off);
                        iv_voice.setTag("off");
                    }
                } else if (id == 187) {
                    JSONObject json = new JSONObject(param);
                    String table = json.getString("table");
                    JSONArray jsonArray = new JSONArray(table);
                    // Only the first element of the table array is used.
                    int volume = jsonArray.getInt(0);
                    // device volume 50..100 is shown as seek bar 0..100
                    sb_volume.setProgress((volume - 50) * 2);
                    // Only the volume reply closes the dialog. The voice reply never does, so the
                    // timer still fires if 187 is missing even when 186 arrived.
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                LogUtil.e("VolumeActivity", ExceptionsOperator.getExceptionInfo(e));
            }
        }
    };
    IntentFilter intentFilter = new IntentFilter("com.views.setting.VolumeActivity");
    /**
     * Starts true and is replaced by the device reply. On exit the same value is written to both
     * AccessInternet and CannotAccess.
     */
    boolean voice = true;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_volume_control);

        // Registered before the requests are sent so a reply cannot arrive unheard; onDestroy
        // unregisters it.
        registerReceiver(receiver, intentFilter);
        iv_voice = (ImageView) findViewById(R.id.iv_voice);
        iv_voice.setOnClickListener(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        sb_volume = (SeekBar) findViewById(R.id.sb_volume);
        // onClick has no case for the seek bar, so this listener does nothing. The bar's position
        // is read only when leaving through back.
        sb_volume.setOnClickListener(this);

        // Shown before the requests start. It stays up until a volume reply or the timer dismisses
        // it.
        progressDialog = ProgressDialog.show(this, getResources().getString(R.string.st_one_moment),
                getResources().getString(R.string.st_receive_data), true);
        // The two reads go out from a worker thread, voice first and volume second. They are not
        // awaited; results come back through the receiver.
        new Thread(new Runnable() {

            @Override
            public void run() {
                SDK.ExtCommandReq(1, SETMainActivity.device.sid, getVoice.getBytes(), getVoice.getBytes().length);
                SDK.ExtCommandReq(1, SETMainActivity.device.sid, getVolume.getBytes(), getVolume.getBytes().length);
            }
        }).start();

        setTimer();
        BaseApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. removeCallbacks is needed because the timer
        // reposts itself and would keep running after the activity is gone.
        unregisterReceiver(receiver);
        handler.removeCallbacks(mTimer);
        super.onDestroy();
    }

    /**
     * These keep the values from the last parsed reply. Both must be true for the switch to show
     * on.
     */
    private boolean accessInternetEnable, cannotAccessEnable;

    /**
     * Reads VoiceEnable under AccessInternet.EventHandler and under CannotAccess.EventHandler,
     * reparsing each nested level from its string form. It returns true only when both are true.
     * With org.json, getString throws on a missing key instead of returning null, so a reply
     * lacking either section lands in the catch and returns false.
     */
    public boolean parseVoiceJson(String param) {
        boolean open = false;
        JSONObject json = null;
        try {
            json = new JSONObject(param);
            JSONObject json_param = new JSONObject(json.getString("table"));

            if (json_param.getString("AccessInternet") != null) {
                JSONObject json_str = new JSONObject(json_param.getString("AccessInternet"));
                JSONObject json_EventHandler = new JSONObject(json_str.getString("EventHandler"));
                accessInternetEnable = json_EventHandler.getBoolean("VoiceEnable");
            }
            if (json_param.getString("CannotAccess") != null) {
                JSONObject json_str = new JSONObject(json_param.getString("CannotAccess"));
                JSONObject json_EventHandler = new JSONObject(json_str.getString("EventHandler"));
                cannotAccessEnable = json_EventHandler.getBoolean("VoiceEnable");
            }
            if (cannotAccessEnable && accessInternetEnable) {
                open = true;
            } else {
                open = false;
            }
        } catch (Exception e) {
            Log.e("VolumeActivity", ExceptionsOperator.getExceptionInfo(e));
        }
        return open;
    }

    private int progress;
    private Runnable mTimer;

    @Override
    public void onClick(View v) {
        String tag;
        switch (v.getId()) {
            case R.id.iv_back:
                // Maps the seek bar 0..100 back to device volume 50..100 with integer halving. For
                // example, progress 37 gives 18 + 50 = 68, and progress 100 gives 100. The volume
                // and the voice switch are sent only when leaving through the back button.
                String setVolume = "{\"method\":\"configManager.setConfig\",\"params\":{\"name\":\"AudioOutputVolume\",\"table\":[" +
                        (Math.round(sb_volume.getProgress() / 2) + 50) + "],\"options\":\"\"},\"id\":192}";
                // Sent on the UI thread, unlike the reads in onCreate, and not awaited. finish
                // runs as soon as both requests are issued.
                SDK.ExtCommandReq(1, SETMainActivity.device.sid, setVolume.getBytes(), setVolume.getBytes().length);
                // One flag feeds both sections. A device reply with one section on and the other
                // off parses to false, so leaving without a tap writes off to both.
                String setVoice = "{\"method\":\"configManager.setConfig\",\"params\":{\"name\":\"WirelessStatus\",\"table\":{\"AccessInternet\":{\"EventHandler\":{\"VoiceEnable\":"
                        + voice + "}},\"CannotAccess\":{\"EventHandler\":{\"VoiceEnable\":" + voice + "}}},\"options\":\"\"},\"id\":193}";
                SDK.ExtCommandReq(1, SETMainActivity.device.sid, setVoice.getBytes(), setVoice.getBytes().length);
                finish();
                break;
            case R.id.iv_voice:
                // If no tag has been set, the else branch runs and the switch turns on.
                tag = (String) v.getTag();
                if ("on".equals(tag)) {
                    iv_voice.setImageResource(R.drawable.st_switch_off);
                    iv_voice.setTag("off");
                    voice = false;
                } else {
                    iv_voice.setImageResource(R.drawable.st_switch_on);
                    iv_voice.setTag("on");
                    voice = true;
                }
                break;
        }
    }

    // gives up after 8 seconds without an answer from the device
    private void setTimer() {
        mTimer = new Runnable() {
            @Override
            public void run() {
                // Acts only on the eighth tick. If the reply has already closed the dialog,
                // nothing happens. The runnable reposts itself every second until onDestroy.
                progress++;
                // progress is never reset, so this branch can match only once.
                if (progress == 8) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                Toast.makeText(VolumeActivity.this, getResources().getString(R.string.st_internet_unnormal), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });
                }
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(mTimer, 1000);
    }
}
