/*
 * Plays one device channel through the P2P SDK, either live or as playback of a day's recordings.
 * Frames are drawn on a GLSurfaceView through GLFrameRenderer or, with GPU decoding, through a
 * SurfaceTexture fed by DecoderDebugger. glViewCreated posts 103 to MyHandler, whose timer calls
 * doPlay every 5 s until a connect attempt returns 0; connectChannelP2PHandler then opens the
 * channel and starts the audio and decode queues. init asks for the day's segments and
 * VideoBackHandler builds the timeline. A scroll onto a segment posts 1002, so doBackPlay and
 * alarmConnectChannelP2PHandler start that range. State is shared through static fields here and
 * in SDK, chiefly SDK._sessionIdContext.
 */
package com.views.opengl;

import P2P.SDK;
import P2P.ViESurfaceRenderer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.APP;
import com.bean.DeviceParcel;
import com.ctrl.XImageBtn;
import com.prilalix.laviewpano.R;
import com.utils.BitmapUtils;
import com.utils.Constants;
import com.utils.DateUtil;
import com.utils.ExceptionsOperator;
import com.utils.FileUtil;
import com.utils.LogUtil;
import com.utils.SdCardUtils;
import com.views.BaseApplication;
import com.views.Dlg_WaitForActivity;
import com.views.Fun_Cloud;
import com.views.analog.camera.audio.AudioQueue;
import com.views.analog.camera.audio.AudioRecorder;
import com.views.analog.camera.encode.DecoderDebugger;
import com.views.analog.camera.encode.DecoderQueueOpengl;
import com.views.opengl.yuv.GLFrameRenderer;
import com.views.setting.SETMainActivity;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"WrongCall", "NewApi", "ClickableViewAccessibility",
        "SimpleDateFormat"})
public class Fun_RealPlayerOpenGL extends Activity implements View.OnClickListener,
        View.OnTouchListener, SurfaceTexture.OnFrameAvailableListener, SensorEventListener {
    private String TAG = Fun_RealPlayerOpenGL.class.getSimpleName();
    // Static handle to the activity, set in onCreate and nulled in onDestroy.
    public static Fun_RealPlayerOpenGL instance = null;

    /**
     * 时实点播 or 回放 模式
     */
    public boolean isPlayBack = false;
    // True once a live channel or playback range has started with a non-negative _playId. stop(),
    // stopPause() and the stream switches clear it, and the 105 and -5000 handlers check it before
    // acting. Being static, it outlives recreate().
    public static boolean isPlay = false;
    // Static decoder choice. True selects SDK.SetDecoderModel(0, ...), with DecoderDebugger
    // drawing through the SurfaceTexture. False selects model 1, with DecoderQueueOpengl feeding
    // the renderer. stop(), the back paths in playback and the first seek of a playback session
    // reset it to false.
    public static boolean isGpu = false;
    // _playMode is 0 in live view and 1 in playback. Being static, it survives recreate(), so
    // glViewCreated can resume the same playback range.
    public static int _playId = 0, _playMode = 0;

    // Static playback state kept across recreate(). yyyyMMdd is the day shown on the timeline
    // (yyyy-MM-dd). startTime is the chosen position and endTime is the end of the day's last
    // segment; both use yyyy-MM-dd HH:mm:ss and are passed as the range to every PlaybackCtrl
    // call.
    private static String startTime, endTime, yyyyMMdd;
    // Position in dirInfoList of the segment the timeline points at, or -1 for none. backClose
    // advances it to the next segment, and backCloseToRealPlayer returns to live view once it
    // equals the list size. stop() resets it to -1.
    private static int index = -1;
    // Gates the body of the retry TimerTask: doPlay runs only while this is true. stopTimer and
    // errorP2PConnect clear it, and the 103 and -5000 handlers set it after startTimer.
    public static boolean _runFlag = true;

    public GLSurfaceView glView;
    // Draws software-decoded frames. glView is in RENDERMODE_WHEN_DIRTY, so a frame reaches the
    // screen only after requestRender.
    public GLFrameRenderer renderer;

    private Button _btnBack, _streamSet, _streamSet2;
    private XImageBtn _audio, _cut, _video, _btnGpu, _btnTalk, _audio2, _cut2,
            _video2, _btnTalk2;

    private RelativeLayout _linearTimeLine;
    private TextView _currentText, _timeText, _devName;
    private Button _btnSetting;

    // Timeline of the day's record segments. Its time text and value listener drive seeking in
    // findView.
    private ScaleScrollView scrollView;

    // Captures microphone audio for talk and exposes the volume that mPollTask shows as bars.
    public AudioRecorder _talkRecorder;

    // _sQueue plays received audio and is rebuilt on a successful connect. _decoderQueue is the
    // software decode queue; it is null while GPU decoding is active.
    public AudioQueue _sQueue;
    public DecoderQueueOpengl _decoderQueue;
    // Device clock as last reported through updateTimeView. Case 306 shows it and moves the
    // timeline to it.
    private Calendar calendar;

    private LinearLayout.LayoutParams params;
    private FrameLayout framelayout;

    // channelNo is zero-based and shown as channelNo + 1. A value of channels above 1 sets isNvr
    // to 1. isowner is 1 for the owner and 0 for a sub-user, whose rights come from the
    // _subUserState bits read in getSubUserRights.
    private int channelNo, channels, isowner, isNvr, _subUserState;
    // Sub-user rights: talk comes from bit value 8 and record from bit value 2 of _subUserState.
    // Owners skip the lookup, so these stay false for them, and every check that uses them also
    // tests isowner.
    private boolean _isRightsTalk = false, _isRightsRecord = false;

    private String devName = "", devSid = "";

    private LinearLayout talk_record;
    private ImageView mQrLineView, iv_volume;
    private ScaleAnimation animation;
    private DeviceParcel device;
    private BaseApplication baseApp;
    private float mCurrentPosX;
    private float mCurrentPosY;

    // Set by playPause(1) only when something was playing. onResume then calls playPause(0), which
    // recreates the activity, and clears the flag.
    public boolean isResume = false;

    // 录像回放镜头时移
    private int pixels[];
    // Index of the segment last started from the timeline. Comparing it with index tells a seek
    // inside the same segment from a move to another one.
    private int current_position = -1;
    private boolean isScroll = false;
    // Segment used by findView for its first-hour check. It is set to the first segment when a
    // list loads and to the chosen segment on a seek.
    private RecordTimeBean m_dirInfo = null;

    // Segments of day yyyyMMdd in the order the device listed them, without zero-length entries.
    // init clears it before each day request.
    private List<RecordTimeBean> dirInfoList = new ArrayList<RecordTimeBean>();

    // Whether the loading line animation started by 1004 may still be showing. The list result
    // handlers clear it, and the -5000, 105 and 110 paths test it before hiding the line.
    private boolean mQrLineIsShow = true;
    private SharedPreferences _preferences;
    // Preferences file holding streamCode (0 high, 1 fluent, 2 center) and, under each devSid key,
    // that device's stream definition.
    private final String STREAM = "STREAM";
    // Current stream: 0 high, 1 fluent, 2 center. It is passed to both P2PCreateChannel and
    // P2PCloseChannel, so a channel is closed with the value it was opened with before this
    // changes.
    private int _stream = 1;
    // Per-device stream definition from setDevStream. 0 means not yet known and triggers
    // getStreams. 1 makes the center stream unavailable and moves a saved center choice back to
    // fluent.
    private int _StreamDefinition = 2; // 码流定义
    private SharedPreferences.Editor _editor;
    private PopupWindow _pWindow;

    // The header is hidden in landscape. The footer is hidden on return to portrait and toggled by
    // single taps in landscape.
    private FrameLayout _headerFrameLayout;
    private LinearLayout footer;
    // Set when a day list is requested and cleared when 1003 hides the timeline.
    public boolean _isBack = false;
    // True in landscape. Button handlers then update the landscape set (_audio2, _cut2, _video2,
    // _btnTalk2, _streamSet2) instead of the portrait one.
    private boolean _isScreen = false;

    private ImageView iv_fullscreen;
    private TextView m_dataFlowView;

    private Surface mSurface;
    long m_totalDataFlow = 0;
    // 1 when the last timeline stop fell inside a segment. It is cleared once playback of that
    // segment is requested.
    int scrollInSegment = 0;
    // Time in ms of the last timeline stop that either passed or was dropped by the 1000 ms filter
    // in onValueChangeEnd.
    long lastScrollEnd = 0;
    // Guards startRealPlayer, which sets it to 1 when leaving playback. It goes back to 0 when a
    // live channel or a changed stream opens, and when the back button or back key is used in
    // playback.
    private int realFlag = 0;
    // While false, updateTimeView ignores device clock reports, so the timeline stays on a day
    // picked by getBeforeDayList. startRealPlayer and a seek set it back to true.
    private boolean isUpdateView = true;
    // Snapshot attempts for the current request; h264DecoderSnapImg gives up at the tenth.
    private int snapTries = 0;
    // Decode gate in h264Decoder. 0 waits for an I-frame and 1 decodes. -1 is set while GPU
    // decoding is switched off and makes it skip every frame.
    private int i_flag = 0;
    long[] _sessionId = new long[1];
    // Counts failed connect attempts since the last success; the third non-zero return ends the
    // activity through errorP2PConnect.
    private int p2p_Count = 0;
    // Passed to connectChannelP2P_device as videoWindowIndex - 1, that is 0.
    private int videoWindowIndex = 1;
    // Type given to doPlay. With 0, a new channel sets up playing state and audio; with 1, it only
    // closes the wait dialog.
    private int _type = 0;

    // Builds the UI from realplay_opengl, reads the device from the "device" intent extra and sets
    // up the GL view and renderer. It then applies sub-user rights, restores the saved stream and
    // asks the device for any definition not yet stored. No connect starts here: glViewCreated
    // posts 103 or 1002 once the GL texture exists.
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.realplay_opengl);
        instance = this;
        device = this.getIntent().getParcelableExtra("device");
        devName = device.devname;
        devSid = device.sid;
        channelNo = device.channelNo;
        isowner = device.isowner;
        channels = device.channels;
        // In live view the timeline day is today. With _playMode 1 after recreate(), the static
        // yyyyMMdd keeps the day being played back.
        if (_playMode == 0) {
            yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        }

        framelayout = (FrameLayout) findViewById(R.id.frame);

        // 横竖屏
        _headerFrameLayout = (FrameLayout) findViewById(R.id.hhheader);
        // layout() later resizes the frame through this same params object.
        params = (LinearLayout.LayoutParams) framelayout.getLayoutParams();
        m_dataFlowView = (TextView) findViewById(R.id.realplayer_dataflow_txt);
        iv_fullscreen = (ImageView) findViewById(R.id.realplayer_flow_fullscreen);

        // stream
        _streamSet = (Button) findViewById(R.id.stream_setting);
        _streamSet.setOnClickListener(this);
        _streamSet2 = (Button) findViewById(R.id.stream_setting2);
        _streamSet2.setOnClickListener(this);

        glView = (GLSurfaceView) this.findViewById(R.id.gl_SurfaceViewPlay1);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // setEGLContextClientVersion has to be called before setRenderer on a GLSurfaceView. With
        // RENDERMODE_WHEN_DIRTY, frames are drawn only when h264Decoder, requestRedraw or onTouch
        // call requestRender.
        renderer = new GLFrameRenderer(glView);
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glView.setOnTouchListener(this);
        ViESurfaceRenderer.ResetSurfaceHolder(Fun_RealPlayerOpenGL.this);
        footer = (LinearLayout) findViewById(R.id.menu_pagefooter);
        _audio = (XImageBtn) this.findViewById(R.id.btn_play_audio);
        _cut = (XImageBtn) this.findViewById(R.id.btn_play_cut);
        _video = (XImageBtn) this.findViewById(R.id.btn_play_video);
        _btnGpu = (XImageBtn) this.findViewById(R.id.btn_play_gpu);
        _btnTalk = (XImageBtn) this.findViewById(R.id.btn_play_talk);

        _audio2 = (XImageBtn) this.findViewById(R.id.btn_play_audio2);
        _cut2 = (XImageBtn) this.findViewById(R.id.btn_play_cut2);
        _video2 = (XImageBtn) this.findViewById(R.id.btn_play_video2);
        _btnTalk2 = (XImageBtn) this.findViewById(R.id.btn_play_talk2);

        _devName = (TextView) this.findViewById(R.id.dev_name);
        _linearTimeLine = (RelativeLayout) this
                .findViewById(R.id.linear_timeline);
        _currentText = (TextView) this.findViewById(R.id.cur_tv);
        _btnSetting = (Button) this.findViewById(R.id.btn_setting_video);

        // A device with more than one channel shows the 1-based channel number, is treated as an
        // NVR (isNvr 1) and gets no settings button.
        if (channels > 1) {
            _devName.setText(devName + " channel:" + (channelNo + 1));
            isNvr = 1;
            _btnSetting.setVisibility(View.GONE);
        } else {
            _devName.setText(devName);
        }

        calendar = Calendar.getInstance();
        baseApp = (BaseApplication) this.getApplication();
        videoHandler = new VideoBackHandler();

        _talkRecorder = new AudioRecorder();
        _sQueue = new AudioQueue();

        _timeText = (TextView) this.findViewById(R.id.result_text);

        scrollView = (ScaleScrollView) this.findViewById(R.id.scalePanel);
        // Sub-users never get the settings button. Without the record right, the timeline and both
        // time texts are hidden as well.
        if (isowner == 0) {
            _btnSetting.setVisibility(View.GONE);
            getSubUserRights();
            if (!_isRightsRecord) {
                _linearTimeLine.setVisibility(View.GONE); // 录像任务和时光机
                _currentText.setVisibility(View.INVISIBLE); // 隐藏录像任务
                _timeText.setVisibility(View.INVISIBLE); // 隐藏时间
            }
        }

        // The clock text and timeline calendar are set only for viewers allowed to see recordings.
        if ((isowner == 1) || _isRightsRecord) { // 管理员权限或有录像子用户权限
            _timeText.setText(DateUtil
                    .getCurrentStringDate("yyyy-MM-dd HH:mm:ss")); // 显示时间
            scrollView.setCalendar(calendar);
        }

        mQrLineView = (ImageView) this.findViewById(R.id.scale_data_line);
        // Scales X from 0 to twice its width and leaves Y unchanged. It repeats until
        // clearAnimation.
        animation = new ScaleAnimation(0F, 2F, 1f, 1f);
        animation.setRepeatCount(Animation.INFINITE);// 重复次数
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1200);
        talk_record = (LinearLayout) this.findViewById(R.id.ll_record);
        iv_volume = (ImageView) findViewById(R.id.iv_volume);

        _audio.setOnClickListener(this);
        _cut.setOnClickListener(this);
        _video.setOnClickListener(this);
        _btnGpu.setOnClickListener(this);
        _btnSetting.setOnClickListener(this);

        // Talk buttons get a touch listener rather than a click listener, so talk lasts while the
        // button is held: ACTION_DOWN opens it and ACTION_UP closes it.
        _btnTalk.setOnTouchListener(myOnTouch);
        _btnTalk2.setOnTouchListener(myOnTouch);

        _audio2.setOnClickListener(this);
        _cut2.setOnClickListener(this);
        _video2.setOnClickListener(this);
        iv_fullscreen.setOnClickListener(this);

        this._btnBack = (Button) this.findViewById(R.id.btn_back_video);
        // Same logic as KEYCODE_BACK in onKeyDown. In playback it returns to live view, resetting
        // GPU decoding to software first; otherwise stop() ends the activity.
        this._btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlayBack) {
                    realFlag = 0;
                    gpuResetDone = 0;
                    if (isGpu) {
                        SDK.SetDecoderModel(1, SDK._sessionIdContext);
                        _btnGpu.SetImages(R.drawable.gpu_false,
                                R.drawable.gpu_false);
                        isGpu = false;
                    }
                    startRealPlayer();
                } else {
                    stop();
                }
            }
        });

        // Sizes the video frame for the current orientation before the first frame arrives.
        pixels = getSize();
        layout();

        if (_dlgWait == null) {
            _dlgWait = new Dlg_WaitForActivity(this, R.style.dialog);
            _dlgWait.setCancelable(true);
        }

        Fun_Cloud._isOpen = true;
        // _handler has to exist before glViewCreated and the connect callbacks post to it.
        _handler = new MyHandler();
        _btnGpu.setClickable(true);
        _cut.setClickable(true);

        // 获取保存的码流
        _preferences = this.getSharedPreferences(STREAM,
                MODE_PRIVATE);
        // Saved stream choice, fluent (1) by default; the button text follows it.
        _stream = _preferences.getInt("streamCode", 1);
        if (_stream == 0) {
            _streamSet.setText(this.getText(R.string.Video_pop_high)
                    .toString());
        } else if (_stream == 1) {
            _streamSet.setText(this.getText(R.string.Video_pop_low).toString());
        } else if (_stream == 2) {
            _streamSet.setText(this.getText(R.string.Video_pop_center)
                    .toString());
        }
        // The stored definition is read per devSid. 0 on a non-NVR asks the device, whose answer
        // goes through setDevStream. 1 drops a saved center choice back to fluent.
        _StreamDefinition = _preferences.getInt(devSid, 0);
        if (_StreamDefinition == 0 && isNvr == 0) {
            getStreams();
        } else if (_StreamDefinition == 1) {
            updateStream();
        }
        SharedPreferences preferences = this.getSharedPreferences(
                "Device_List", Activity.MODE_PRIVATE);
        // Audio capabilities are read from Device_List under devSid with 202 or 203 appended, so
        // devSid "A1" uses keys "A1202" and "A1203". 0 means absent, and the talk press is refused
        // when both are 0.
        devAudioInput = preferences.getInt(devSid + 202, 0);
        devAudioOutput = preferences.getInt(devSid + 203, 0);

    }

    private int devAudioInput = 0;
    private int devAudioOutput = 0;
    // One listener instance serves both talk buttons.
    private MyOnTouchListener myOnTouch = new MyOnTouchListener();

    // Push-to-talk. ACTION_DOWN checks the talk right and needs live view on a non-NVR device with
    // audio. It mutes playback, sends TalkCtrl 1, opens the talk connection through 103 if needed
    // and starts the volume meter. ACTION_UP undoes each step and sends TalkCtrl 2. onTouch
    // returns true even when refusing, so the button keeps receiving the gesture, including
    // ACTION_UP.
    private class MyOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isowner == 0) {
                            if (!_isRightsTalk) {
                                APP.ShowToast(Fun_RealPlayerOpenGL.this.getText(
                                        R.string.Err_NoRight).toString());
                                break;
                            }
                        }
                        // Talk is refused in playback and on NVRs. The same tip is shown when the
                        // device reports neither audio input nor output.
                        if (!isPlayBack && isNvr != 1) {
                            if (devAudioInput == 0 && devAudioOutput == 0) {
                                APP.ShowToast(getText(R.string.Video_realPlayer_tip).toString());
                                break;
                            }
                            Constants.isOpenTalk = true;
                            Constants.isOpenSound = false;
                            if (_isScreen) {
                                _btnTalk2.SetImages(R.drawable.talk2, R.drawable.talk2);
                                _audio2.SetImages(R.drawable.real_audio2, R.drawable.real_audio2);
                            } else {
                                _btnTalk.SetImages(R.drawable.talk2, R.drawable.talk2);
                                _audio.SetImages(R.drawable.real_audio2, R.drawable.real_audio2);
                            }
                            // _talkFlag makes TalkCtrl 1 and TalkCtrl 2 alternate, so repeated
                            // presses or releases never send the same command twice in a row.
                            if (_talkFlag == 0) {
                                _talkFlag = 1;
                                SDK.TalkCtrl(SDK._sessionIdContextTalk, 1);
                            }
                            // The first press opens the talk connection. 103 restarts the connect
                            // timer, and because _isTalking is true it does not show the wait
                            // dialog.
                            if (!_isTalking) {
                                _isTalking = true;
                                _handler.sendEmptyMessage(103);
                            }
                            talk_record.setVisibility(View.VISIBLE);
                            // Runs mPollTask once on a new thread. The task then reposts itself
                            // every 100 ms on handler, which belongs to the thread that created
                            // the activity.
                            new Thread(mPollTask).start();

                        } else {
                            APP.ShowToast(getText(R.string.Video_realPlayer_tip).toString());
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isowner == 0) {
                            if (!_isRightsTalk)
                                break;
                        }
                        // Release returns early in playback, on an NVR, or without audio input and
                        // output, as the press does.
                        if (isPlayBack || isNvr == 1 || devAudioInput == 0 && devAudioOutput == 0)
                            break;

                        Constants.isOpenTalk = false;
                        Constants.isOpenSound = true;

                        talk_record.setVisibility(View.GONE);
                        // removeCallbacks cancels the pending repost, which ends the volume meter
                        // loop.
                        handler.removeCallbacks(mPollTask);
                        // Release turns received audio back on.
                        if (!_bSound) {
                            _bSound = true;
                        }
                        if (_isScreen) {
                            _btnTalk2.SetImages(R.drawable.talk1, R.drawable.talk1);
                            _audio2.SetImages(R.drawable.real_audio1, R.drawable.real_audio1);
                        } else {
                            _btnTalk.SetImages(R.drawable.talk1, R.drawable.talk1);
                            _audio.SetImages(R.drawable.real_audio1, R.drawable.real_audio1);
                        }
                        if (_talkFlag == 1) {
                            _talkFlag = 0;
                            SDK.TalkCtrl(SDK._sessionIdContextTalk, 2);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
            }
            return true;
        }
    }

    // 更新柱状条
    private void updateVolume(int volume) {
        try {
            // Maps the recorder volume to five bar images: 33 or less gives p1, 34 p2, 35 p3, 36
            // to 40 p4, and 41 or more p5. For example, 38 fails the > 40 test and passes > 35,
            // giving p4.
            if (volume <= 33) {
                iv_volume.setImageResource(R.drawable.p1);
            } else if (volume > 40) {
                iv_volume.setImageResource(R.drawable.p5);
            } else if (volume > 35) {
                iv_volume.setImageResource(R.drawable.p4);
            } else if (volume > 34) {
                iv_volume.setImageResource(R.drawable.p3);
            } else if (volume > 33) {
                iv_volume.setImageResource(R.drawable.p2);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
        }
    }

    // Main-thread handler that repeats mPollTask.
    Handler handler = new Handler();
    // Reads _talkRecorder.volume into the bar and reposts itself every 100 ms until ACTION_UP
    // removes the pending run.
    private Runnable mPollTask = new Runnable() {
        @Override
        public void run() {
            try {
                updateVolume(_talkRecorder.volume);
                handler.postDelayed(mPollTask, 100);
            } catch (Exception e) {
                LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
            }
        }
    };

    // Timer for the bitrate text. It is replaced on each start and cancelled by
    // stopRefreshDataSpeedInfoThread.
    public Timer _dataTimer = null;

    // 以下是刷新实时速度的代码-------------------START
    @SuppressLint({"HandlerLeak"})
    Handler refreshSpeedHandler = new Handler() {
        // Belongs to the thread that created the activity, so the timer thread hands the bitrate
        // text to it instead of touching the view.
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.getData().containsKey("dataStr")) {

                String dataStr = msg.getData().getString("dataStr");
                if (m_dataFlowView != null) {
                    m_dataFlowView.setText(dataStr);
                }

            }
        }
    };

    @SuppressLint("DefaultLocale")
    public void startRefreshDataSpeedInfoThread() {
        // Any earlier timer is cancelled, so repeated calls keep a single display loop.
        if (_dataTimer != null) {
            _dataTimer.cancel();
            _dataTimer = null;
        }

        if (_dataTimer == null) {
            _dataTimer = new Timer();
        }

        // The first sample comes 40 ms after the call, then one each second. The SDK bitrate is
        // formatted as value * 8 / 1024 / 8, which equals value / 1024, so 51200 gives
        // "50.00KB/s". Negative values and a zero session send nothing.
        _dataTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (SDK._sessionIdContext != 0) {
                    long dataFlowEachSecond = SDK.P2PGetBitrate(SDK._sessionIdContext);
                    if (dataFlowEachSecond >= 0) {
                        double curVideoBPS = dataFlowEachSecond;
                        String dataStr = String.format("%2.2fKB/s", curVideoBPS
                                * 8 / 1024 / 8);
                        Message msg = new Message();
                        msg.what = 0;
                        Bundle bundle = new Bundle();
                        bundle.putString("dataStr", dataStr);
                        msg.setData(bundle);
                        refreshSpeedHandler.sendMessage(msg);
                    }
                }
            }
        }, 40, 1000);
    }

    public void stopRefreshDataSpeedInfoThread() {
        if (_dataTimer != null) {
            _dataTimer.cancel();
            _dataTimer = null;
        }
    }

    // 以上是刷新实时速度的代码-------------------End

    @SuppressLint("InflateParams")
    private void showPopwindow() {

        // Shows the stream menu above whichever stream button is active. The content is measured
        // first so its size is known before showing. It is placed at x = button left + button
        // width / 2 - popup width / 2 and y = button top - popup height - 10. A 200 px button at x
        // 100 with a 120 px popup gives x 140. The three choices call back into onClick.
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 加载popupWindow布局
        View vPopupWindow = inflater.inflate(R.layout.realplayer_stream_pop,
                null, false);
        _pWindow = new PopupWindow(this);
        _pWindow.setContentView(vPopupWindow);
        _pWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT); // 设置宽度
        _pWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); // 设置高度
        vPopupWindow
                .measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED); // UNSPECIFIED
        // 设置 显示View可以想要多大就要多大
        _pWindow.setFocusable(true);
        _pWindow.setOutsideTouchable(true);
        int popupWidth = vPopupWindow.getMeasuredWidth();
        int popupHeight = vPopupWindow.getMeasuredHeight();

        int[] location = new int[2];

        // 设置位置 有四个参数第一个参数parent 就是附属在哪个空间的下边就传他的parent 第二个参数gravity
        // 也是以那个控件为基准的gravity，第三个参数x，x坐标 相对与parent x坐标的偏移量 第四个参数y，y坐标 偏移量
        if (_isScreen) {
            _streamSet2.getLocationOnScreen(location);
            _pWindow.showAtLocation(_streamSet2, Gravity.NO_GRAVITY,
                    location[0] + _streamSet2.getWidth() / 2 - popupWidth / 2,
                    location[1] - popupHeight - 10);
        } else {
            _streamSet.getLocationOnScreen(location);
            _pWindow.showAtLocation(_streamSet, Gravity.NO_GRAVITY,
                    location[0] + _streamSet.getWidth() / 2 - popupWidth / 2,
                    location[1] - popupHeight - 10);
        }

        // The key listener consumes every key; only back dismisses the popup.
        vPopupWindow.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keycode, KeyEvent arg2) {
                // key code
                if (keycode == KeyEvent.KEYCODE_BACK) {
                    _pWindow.dismiss();
                }

                return true;
            }
        });

        // Each call builds a new PopupWindow, and _pWindow refers to the latest one, which the
        // stream cases in onClick dismiss.
        vPopupWindow.findViewById(R.id.stream_high).setOnClickListener(this);
        vPopupWindow.findViewById(R.id.stream_center).setOnClickListener(this);
        vPopupWindow.findViewById(R.id.stream_fluent).setOnClickListener(this);
    }

    public SurfaceTexture mSurfaceTexture;

    /**
     * 等待GLSurfaceView被创建
     */
    public void glViewCreated(int textureID) {
        // The SurfaceTexture, Surface and DecoderDebugger are created only on the first call. With
        // _playMode 1 it reloads the day list and resumes the range; otherwise 103 starts the live
        // connect.
        try {
            if (_decoderDebugger == null) {
                mSurfaceTexture = new SurfaceTexture(textureID);
                mSurface = new Surface(mSurfaceTexture);
                _decoderDebugger = new DecoderDebugger(mSurface, this);
                mSurfaceTexture.setOnFrameAvailableListener(this);
            }

            if (_playMode == 1) {
                // 1002 reconnects playback with the static startTime and endTime kept through
                // recreate(). init then asks for the same day's list again, so the timeline is
                // rebuilt.
                _handler.sendEmptyMessage(1002);
                init(yyyyMMdd);
                _isBack = true;
                // With _timeUpdateCount at 8, the clock refreshes after two updateTimeView calls.
                _timeUpdateCount = 8;
                startRefreshDataSpeedInfoThread();
            } else {
                _handler.sendEmptyMessage(103);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
        }
    }

    // Binds dirInfoList to the timeline and installs the seek listener. It needs m_dirInfo to be
    // set, which VideoBackHandler case 1 does just before calling it. onValueChange only mirrors
    // the pointed time into _timeText, and onValueChangeEnd reads that text back to find the
    // segment and start playback.
    private void findView() {
        scrollView.setTimeData(dirInfoList);
        scrollView
                .setValueChangeListener(new ScaleScrollView.OnValueChangeListener() {

                    @Override
                    public void onValueChangeEnd(Calendar mCalendar) {

                        try {
                            // Each stop starts with isScroll true. It is cleared below when the
                            // stop should not start playback.
                            isScroll = true;
                            if (!_isRecording) {

                                // _timeText holds the time the timeline points at, as yyyy-MM-dd
                                // HH:mm:ss.
                                long current_time = DateUtil
                                        .convertString2Date(
                                                _timeText.getText().toString(),
                                                "yyyy-MM-dd HH:mm:ss").getTime();
                                // A segment contains t when start <= t < end. index is not reset
                                // before the search, so when nothing matches it keeps its last
                                // value and scrollInSegment stays as it was.
                                for (int i = 0; i < dirInfoList.size(); i++) {
                                    RecordTimeBean dirInfo = dirInfoList.get(i);
                                    long start = dirInfo.startTime
                                            .getTimeInMillis();
                                    long end = dirInfo.endTime
                                            .getTimeInMillis();
                                    if (current_time >= start
                                            && current_time < end) {
                                        index = i;
                                        scrollInSegment = 1;
                                        break;
                                    }
                                }

                                // For the same segment as last time, playback restarts at the new
                                // position only if the search matched. index still at -1 means no
                                // segment has matched since stop() or startup, so nothing starts
                                // and isPlay is cleared.
                                if (index == current_position) {
                                    isScroll = false;
                                    if (scrollInSegment == 1) {
                                        isScroll = true;
                                    }
                                } else if (index == -1) {
                                    isPlay = false;
                                    isScroll = false;
                                }
                                // Scroll ends less than 1000 ms after the previous one are dropped,
                                // and each drop moves lastScrollEnd forward. So ends 600 ms and
                                // then 900 ms after an accepted one are both dropped, even though
                                // the second is 1500 ms after the accepted one.
                                if (isScroll && scrollInSegment == 1) {
                                    long t2 = System.currentTimeMillis();
                                    if (t2 != lastScrollEnd) {
                                        if ((t2 - lastScrollEnd) < 1000) {
                                            lastScrollEnd = t2;
                                            return;
                                        }
                                    }
                                    // The accepted stop becomes the current segment. Its start
                                    // position is the exact time under the pointer, not the
                                    // segment start.
                                    lastScrollEnd = t2;
                                    current_position = index;
                                    m_dirInfo = dirInfoList
                                            .get(current_position);
                                    //开始时间记录
                                    startTime = _timeText.getText().toString();
                                    LogUtil.d(TAG, m_dirInfo + "|" + startTime + "|" + endTime);
                                    // gpuResetDone makes this GPU reset happen once per playback
                                    // session. stop() and the back paths clear it.
                                    if (isGpu && gpuResetDone == 0) {
                                        gpuResetDone = 1;
                                        _btnGpu.SetImages(R.drawable.gpu_false,
                                                R.drawable.gpu_false);
                                        isGpu = false;
                                    }
                                    isUpdateView = true;
                                    // stopPause runs while _playMode is still 0 from live view, so it
                                    // closes the live channel. _playMode = 1 has to come after it. If
                                    // playback was already active, doBackPlay's stopConnectBack
                                    // ends the old range instead.
                                    stopPause();
                                    ViESurfaceRenderer._flag = 0;
                                    // The device clock moves the timeline again only after ten
                                    // updateTimeView calls.
                                    _timeUpdateCount = 0;
                                    scrollInSegment = 0;
                                    _playMode = 1;
                                    // 1002 shows the wait dialog and calls doBackPlay with the new
                                    // startTime and the day's endTime.
                                    _handler.sendEmptyMessage(1002);
                                }

                            } else {
                                APP.ShowToast(Fun_RealPlayerOpenGL.this
                                        .getText(R.string.alertMsg39)
                                        .toString());
                            }

                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onValueChange(float value) {
                        // Keeps _timeText in step with the pointer while dragging.
                        // onValueChangeEnd parses this text as yyyy-MM-dd HH:mm:ss.
                        _timeText.setText(scrollView.getTime());
                        if (_isRecording) {
                            APP.ShowToast(Fun_RealPlayerOpenGL.this.getText(
                                    R.string.alertMsg39).toString());
                        } else if (_dlgWait != null && _dlgWait.isShowing()) {
                        }
                    }
                });
        // If the first segment starts in hour 0, scrollView.startsAtHourZero is set to 1.
        Date date1 = m_dirInfo.startTime.getTime();
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(date1);
        if (startTime.get(Calendar.HOUR_OF_DAY) == 0) {
            scrollView.startsAtHourZero = 1;
        }
        // postInvalidate redraws the timeline with the new data.
        scrollView.postInvalidate();

    }

    // Leaves playback for live view. realFlag makes it act once until a new channel resets the
    // flag. It ends the range with PlaybackCtrl command 2, closes the session, tears down audio
    // and decoding, returns the timeline to today and posts 103 to reconnect live.
    public void startRealPlayer() {
        try {
            if (realFlag == 0 && isPlayBack) {
                realFlag = 1;
                // Cleared so getVideoBlack loads today's list again after reconnecting.
                _dayListRequested = 0;
                isUpdateView = true;
                if (isPlayBack) {
                    isPlayBack = false;
                    SDK.PlaybackCtrl(SDK._sessionIdContext, 0, "", startTime, endTime, channelNo, 2);
                    LogUtil.i(TAG, "切换到时实视频...PlaybackCtrl()...contextId=" + SDK._sessionIdContext);
                }

                // The session is closed and zeroed before stopPause. Because _playMode is still 1 at
                // that point, stopPause skips its own live-channel close.
                SDK.P2PClose(SDK._sessionIdContext);
                SDK.RemoveChannelPlayContext(SDK.GetChannelIDByContext(SDK._sessionIdContext));
                SDK._sessionIdContext = 0;
                stopPause();
                // With _timeUpdateCount at 8, the clock refreshes after two updateTimeView calls instead of ten.
                _timeUpdateCount = 8;
                _playMode = 0;
                yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

                dirInfoList.clear();
                SDK.endFlag = 0;
                _handler.sendEmptyMessage(103);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
        }
    }

    // Switches the timeline to another day given as yyyy-MM-dd. A new day clears the list, pauses
    // clock updates and posts 305, which leaves playback if needed and requests that day. The same
    // day only resets the timeline's _isLoad flag.
    public void getBeforeDayList(String day) {
        if (!day.equals(yyyyMMdd)) {
            _dayListRequested = 0;
            isUpdateView = false;
            LogUtil.i(TAG, "startTime== getBeforeDayList yyyymmdd=" + yyyyMMdd + " day=" + day);
            yyyyMMdd = day;
            dirInfoList.clear();
            _handler.sendEmptyMessage(305);
        } else {
            scrollView._isLoad = 0;
        }

    }

    // 切换横竖屏
    private void toggleOrientation() {
        // Requests the opposite orientation while still letting the sensor choose between its two
        // sides.
        Configuration cfg = getResources().getConfiguration();
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * 横竖屏显示
     */
    public void applyOrientation() {
        // Landscape hides the header and bitrate text and sets _isScreen; the footer is left to
        // taps. Portrait shows both again, hides the footer, and removes the fullscreen flag that
        // layout() sets in landscape as well as the no-limits flag.
        Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            m_dataFlowView.setVisibility(View.GONE);
            _headerFrameLayout.setVisibility(View.GONE);
            _isScreen = true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            _headerFrameLayout.setVisibility(View.VISIBLE);
            m_dataFlowView.setVisibility(View.VISIBLE);
            footer.setVisibility(View.GONE);
            _isScreen = false;
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // pixels is refreshed before layout(), which compares width and height to pick the
        // landscape or portrait size.
        pixels = getSize();
        layout();
        applyOrientation();


    }

    private int[] getSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int[] pixels = new int[]{dm.widthPixels, dm.heightPixels};
        return pixels;
    }

    private void layout() {
        // Width greater than height is landscape: the frame fills the screen, the window goes
        // fullscreen and scaleBase is 0.4. In portrait the frame is half the height minus 100 px,
        // so a 1920 px tall screen gives 860 px. For Constants.deviceType -1 the renderer is put
        // into 180 mode (_is180Open 1), and changeMatrix runs only when that value changes.
        if (pixels[0] > pixels[1]) {
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            params.height = pixels[1];
            params.width = pixels[0];
            framelayout.setLayoutParams(params);
            // 横屏
            renderer.scaleBase = 0.4f;
            if (Constants.deviceType == -1) {
                if(renderer._is180Open != 1) {
                    renderer._is180Open = 1;
                    renderer.changeMatrix();
                }
            }
        } else {
            params.height = pixels[1] / 2 - 100;
            params.width = pixels[0];
            framelayout.setLayoutParams(params);

            if (Constants.deviceType == -1) {
                renderer.scaleBase = 0.3f;
                if(renderer._is180Open != 1) {
                    renderer._is180Open = 1;
                    renderer.changeMatrix();
                }
            } else {
                renderer.scaleBase = 0.13f;
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public final class VideoBackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        Bundle data = msg.getData();
                        int _result = data.getInt("_result");
                        // file_list is a JSON array of objects with start_time and stop_time
                        // (yyyy-MM-dd HH:mm:ss) and an integer type. Parsing writes each entry
                        // into the static startTime and endTime. After a successful parse, endTime
                        // is reset to the end of the last kept segment, while startTime keeps the
                        // last entry's start until a seek replaces it.
                        Iterator<Object> iter = JSONArray.parseArray(data.getString("file_list")).listIterator();
                        while (iter.hasNext()) {
                            JSONObject obj = (JSONObject) iter.next();
                            startTime = obj.getString("start_time");
                            endTime = obj.getString("stop_time");
                            int type = obj.getInteger("type");
                            // Entries whose start equals their stop are dropped, so they never
                            // appear on the timeline.
                            if (!startTime.equals(endTime)) {
                                RecordTimeBean bean = new RecordTimeBean();
                                Date date1 = DateUtil.convertString2Date(startTime,
                                        "yyyy-MM-dd HH:mm:ss");
                                Date date2 = DateUtil.convertString2Date(endTime,
                                        "yyyy-MM-dd HH:mm:ss");
                                Calendar startTime = Calendar.getInstance();
                                startTime.setTime(date1);
                                bean.startTime = startTime;
                                Calendar endTime = Calendar.getInstance();
                                endTime.setTime(date2);
                                bean.endTime = endTime;
                                bean.type = type;
                                dirInfoList.add(bean);
                            }

                        }
                        // With _result 0 and no kept segments, dirInfoList.get(0) throws. The
                        // catch logs it, findView is not called and the wait dialog stays open.
                        if (_result == 0) {
                            m_dirInfo = dirInfoList.get(0);
                            LogUtil.i(TAG, "===== _result = 0"
                                    + "[dirInfoList size] = "
                                    + dirInfoList.size() + "  isload="
                                    + scrollView._isLoad);
                            RecordTimeBean b2 = dirInfoList.get(dirInfoList.size() - 1);
                            endTime = DateUtil.convertDate2String(b2.endTime.getTime(),
                                    "yyyy-MM-dd HH:mm:ss");

                            // findView needs m_dirInfo, which was set above.
                            findView();
                            closeWait();
                            if (scrollView._isLoad != 0) {
                                scrollView._isLoad = 0;
                            }
                            if (mQrLineView != null) {
                                mQrLineIsShow = false;
                                mQrLineView.clearAnimation();
                                mQrLineView.setVisibility(View.GONE);
                            }

                        }
                        break;
                    // Ends the loading state without touching the list: the wait dialog closes,
                    // the timeline's load flag is reset and the loading line is hidden.
                    case 2:
                        closeWait();
                        if (scrollView != null && scrollView._isLoad != 0) {
                            scrollView._isLoad = 0;
                        }
                        if (mQrLineView != null) {
                            mQrLineView.clearAnimation();
                            mQrLineView.setVisibility(View.GONE);
                            mQrLineIsShow = false;
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
            }

            super.handleMessage(msg);
        }

    }

    // 截图: 由解码数据生成位图并保存
    public void h264DecoderSnapImg(byte[] data, int len) {
        try {
            // Saves a snapshot from an I-frame while _snapImg is set. snapTries is counted before
            // the test, so attempts 1 to 9 try to convert and save, and the tenth gives up through
            // message 100, which deletes the partial file. An attempt succeeds when snapPic
            // reports at least 51200 bytes.
            if (_snapImg) {
                snapTries++;
                if (snapTries < 10) {
                    if (m_imageData == null)
                        m_imageData = new byte[MAX_IMG_BUFFER_SIZE];
                    m_imageBitmap = BitmapUtils.getScreenBitmap(data, m_imageData,
                            len, SDK._width, SDK._height, SDK._sessionIdContext);

                    if (m_imageBitmap != null
                            && snapPic(m_imageBitmap, _fileName) >= (50 * 1024)) {
                        _snapImg = false;
                        snapTries = 0;
                        m_imageBitmap = null;
                        _cut.setClickable(true);
                    }
                } else {
                    _snapImg = false;
                    snapTries = 0;
                    _handler.sendEmptyMessage(100);
                    _cut.setClickable(true);
                }
            }
        } catch (Exception e) {
        }
    }

    // Redraws only while isStop is true. It starts true, onStop sets it true and stop() sets it
    // false.
    public void requestRedraw() {
        if (isStop) {
            glView.requestRender();
        }
    }

    // Feeds GPU decoding and does nothing unless DecoderDebugger.canDecode is set. Decoding starts
    // at the first I-frame, which also closes the wait dialog. A decode result of -1 sends it back
    // to waiting for the next I-frame, and snapshots are taken only from I-frames.
    public void h264Decoder(byte[] data, int len, int isIFrame) {
        try {
            if (_decoderDebugger.canDecode) {
                if (i_flag == 0 && isIFrame == 1) {
                    i_flag = 1;
                    closeWait();
                }
                if (i_flag == 1) {
                    if (_snapImg && isIFrame == 1) {
                        h264DecoderSnapImg(data, len);
                    }
                    int ret = _decoderDebugger.decode(data, len);
                    if (ret == -1) {
                        i_flag = 0;
                    }
                    glView.requestRender();
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
        }
    }

    // Starts true. stop() clears it, so stop() runs once until onStop sets it again.
    public boolean isStop = true;

    // Empty: redraws are requested from h264Decoder, not from SurfaceTexture callbacks.
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

    }

    /**
     * 停止播放并退出
     */
    public void stop() {
        // Full shutdown that ends the activity. Recording is stopped before the session is zeroed,
        // because stopRecordingVideo passes SDK._sessionIdContext. Audio, both decoders, talk and
        // the bitrate timer are released before any context is closed.
        try {
            if (isStop) {
                isGpu = false;
                isStop = false;
                // _playMode returns to 0, so the next open of the player starts in live view.
                _playMode = 0;
                index = -1;
                gpuResetDone = 0;
                if (_isRecording) {
                    stopRecordingVideo();
                }

                if (_sQueue != null) {
                    _sQueue.closeAudio();
                    _sQueue = null;
                }

                if (_decoderDebugger != null) {
                    if (_decoderDebugger.isCanDecode())
                        _decoderDebugger.close();
                    _decoderDebugger = null;
                }

                if (_decoderQueue != null) {
                    _decoderQueue.Stop();
                    _decoderQueue = null;
                }

                if (_isTalking) {
                    stopTalk();
                }
                stopRefreshDataSpeedInfoThread();

                // Cleared so the 105 check of a later channel starts from false.
                SDK.isInitDecoder = false;

                // Every context in SDK._ChannelPlayContext is closed with P2PClose. isPlayBack is
                // cleared at the first entry, so only that entry gets PlaybackCtrl command 2, and
                // any later entries get P2PCloseChannel instead.
                if (isPlay) {
                    isPlay = false;
                    LogUtil.i("MNetSDK2", "...stop()...MapSize  = " + SDK._ChannelPlayContext.size());
                    for (Map.Entry<String, Object> entry : SDK._ChannelPlayContext.entrySet()) {
                        long contextId = FileUtil.ConvertStringToLong(entry.getValue().toString(), -1L);
                        LogUtil.i(TAG, "...stop()...P2PCloseChannel  sessionId:" + contextId
                                + "  devSid:" + devSid);
                        if (isPlayBack) {
                            isPlayBack = false;
                            SDK.PlaybackCtrl(contextId, 0, "", startTime, endTime, channelNo, 2);
                            LogUtil.i(TAG, "stopConnent()...PlaybackCtrl()...contextId=" + contextId);
                        } else {
                            SDK.P2PCloseChannel(contextId, channelNo, _stream);
                        }

                        SDK.P2PClose(contextId);
                        LogUtil.i(TAG, "...stop()...P2PClose  sessionId:" + contextId + " lConnectID="
                                + entry.getKey());
                    }
                    SDK._sessionIdContext = 0;
                    SDK._ChannelPlayContext.clear();
                    Log.i("MNetSDK2", "...stop()...mapsize22=" + SDK._ChannelPlayContext.size());
                    // Only the owner of a single-channel device asks for a cover refresh, and only
                    // when SDK._isLogout is true and Constants._isOnclickOpened is false.
                    if (isNvr != 1 && isowner == 1 && SDK._isLogout && !Constants._isOnclickOpened)
                        refreshCover();
                }
                finish();
                System.gc();
            }

        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
        }
    }

    /**
     * 刷新摄像头退出更新封面
     */
    private void refreshCover() {
        // Sends the JSON built by SDK.getJson for this device and channel on SendJsonPck channel
        // 0.
        String json = SDK.getJson(devSid, channelNo); // 刷新封面请求
        SDK.SendJsonPck(0, json);
    }

    // Result of connectChannelP2P_device for live view and talk. The bundle keys are Context,
    // Status, connectID and isTalking. Status 0 is success. -5000 reaches MyHandler through
    // postSessionError, and -4996 or -4997 shows the SDK error text and stops.
    @SuppressLint("HandlerLeak")
    private Handler connectChannelP2PHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bdData = msg.getData();
                long lContext = bdData.getLong("Context");
                int nStatus = bdData.getInt("Status");
                long lConnectID = bdData.getLong("connectID");
                boolean isTalking = bdData.getBoolean("isTalking");
                // A talk connection only records its session and connect ID and starts the
                // microphone; the video channel is left as it is.
                if (isTalking) {
                    if (nStatus == 0) {
                        SDK._sessionIdContextTalk = lContext;
                        _talkRecorder.Start();
                        closeWait();
                        _btnTalk.setClickable(true);
                        talkConnectID = lConnectID;
                        Log.i(TAG, "对讲lConnectID=" + lConnectID);
                    }
                } else if (nStatus == 0) {
                    // The pending 12 s timeouts (110) posted by doPlay are removed, since an
                    // attempt answered.
                    if (_handler != null) {
                        _handler.removeMessages(110);
                    }
                    SDK._isP2pSuccess = false;
                    LogUtil.i(TAG, "SDK.P2PCreateChannel  start.....");
                    SDK._sessionIdContext = lContext;
                    // Software decoding is selected before the channel is created, unless GPU
                    // decoding is on.
                    if (!isGpu) {
                        SDK.SetDecoderModel(1, SDK._sessionIdContext);
                    }
                    _playId = SDK.P2PCreateChannel(SDK._sessionIdContext, channelNo, _stream, 20, 10000, 352, 288);
                    LogUtil.i(TAG, "SDK.P2PCreateChannel 实时return=" + _playId
                            + " time=1 _sessionIdContext=" + SDK._sessionIdContext
                            + " SDK._connectId=" + SDK._connectId);
                    if (_playId >= 0) {
                        if (_type == 0) {
                            isPlay = true;
                            isPlayBack = false;
                            if (_sQueue == null) {
                                _sQueue = new AudioQueue();
                            }
                            if (Fun_Cloud.devType == 1) {
                                // For Fun_Cloud.devType 1, message 105 checks 12 s later whether
                                // SDK.isInitDecoder became true, and stops the player otherwise.
                                _handler.sendEmptyMessageDelayed(105, 12 * 1000);
                            }
                            if (_decoderDebugger != null) {
                                _decoderDebugger.configured = 0;
                            }
                            // Software decoding closes the wait dialog now. GPU decoding leaves it
                            // open until h264Decoder sees the first I-frame.
                            if (!isGpu) {
                                closeWait();
                            } else {
                                _decoderDebugger.canDecode = true;
                            }
                            if (_decoderQueue == null) {
                                _decoderQueue = new DecoderQueueOpengl(renderer);
                                _decoderQueue.Start();
                            }
                            // _reconnecting goes back to 0, so the next -5000 can reconnect again.
                            _reconnecting = 0;
                            // NVRs always get received audio, and devAudioInput is set to 1 so the
                            // audio button is not refused.
                            if (isNvr == 1) {
                                _sQueue.Start();
                                _bSound = true;
                                _audio.SetImages(R.drawable.real_audio1, R.drawable.real_audio1);
                                _audio2.SetImages(R.drawable.real_audio1, R.drawable.real_audio1);
                                devAudioInput = 1;
                            } else if (devAudioInput == 1 && devAudioOutput == 1
                                    && (isowner == 1 || isowner == 0 && _isRightsTalk)) {
                                // Devices with both audio directions, viewed by an owner or by a
                                // sub-user with the talk right, also open the talk connection at
                                // once through 103.
                                _sQueue.Start();
                                _bSound = true;
                                _isTalking = true;
                                _handler.sendEmptyMessage(103);
                                _audio.SetImages(R.drawable.real_audio1, R.drawable.real_audio1);
                                _audio2.SetImages(R.drawable.real_audio1, R.drawable.real_audio1);
                            }
                        } else if (_type == 1) {
                            closeWait();
                        }
                        realFlag = 0;
                        startRefreshDataSpeedInfoThread();
                    } else {
                        // A negative _playId goes to 101, which shows its error text, closes the
                        // channel and session, and finishes.
                        Message err_msg = new Message();
                        err_msg.what = 101;
                        err_msg.obj = _playId;
                        _handler.sendMessage(err_msg);
                    }
                } else {
                    LogUtil.d(TAG, "收到 -5000  nStatus:" + nStatus);
                    if (nStatus == -5000) {
                        postSessionError(SDK._sessionIdContext, -5000);
                    } else if (nStatus == -4996 || nStatus == -4997) {
                        APP.ShowToast(SDK.GetErrorStr(nStatus));
                        stop();
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
            }
        }
    };

    // Result of the playback connect from doBackPlay. On success, other contexts are closed first
    // (checkConnect), and then the static range is started with PlaybackCtrl 1.
    @SuppressLint("HandlerLeak")
    private Handler alarmConnectChannelP2PHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bdData = msg.getData();
                long lContext = bdData.getLong("Context");
                int nStatus = bdData.getInt("Status");
                if (nStatus == 0) {
                    // checkConnect closes stored contexts whose connect ID differs from
                    // SDK._connectId before the new session is used.
                    checkConnect();
                    SDK._sessionIdContext = lContext;
                    if (!isGpu) {
                        SDK.SetDecoderModel(1, SDK._sessionIdContext);
                    } else {
                        SDK.SetDecoderModel(0, SDK._sessionIdContext);
                        _decoderDebugger.canDecode = true;
                    }
                    // Command 1 starts playback from startTime to endTime; the same call with
                    // command 2 ends it elsewhere.
                    _playId = SDK.PlaybackCtrl(SDK._sessionIdContext, 0, "", startTime, endTime, channelNo, 1);
                    LogUtil.i(TAG, " SDK [PlaybackCtrl] return=" + _playId + " sessionID="
                            + SDK._sessionIdContext + " SDK._connectId=" + SDK._connectId);
                    if (_playId >= 0) {
                        isPlay = true;
                        isPlayBack = true;
                        if (_decoderQueue == null) {
                            _decoderQueue = new DecoderQueueOpengl(renderer);
                            _decoderQueue.Start();
                        }
                        if (_sQueue == null) {
                            _sQueue = new AudioQueue();
                        }
                        // A successful playback start turns on received audio regardless of the
                        // audio capability flags.
                        _sQueue.Start();
                        _bSound = true;
                        _audio.SetImages(R.drawable.real_audio1, R.drawable.real_audio1);
                        closeWait();
                    } else {
                        Message msg1 = new Message();
                        msg1.what = 101;
                        msg1.obj = _playId;
                        _handler.sendMessage(msg1);
                    }
                } else {
                    LogUtil.d(TAG, "[PlaybackCtrl]收到 -5000  nStatus:" + nStatus);
                    if (nStatus == -5000) {
                        postSessionError(SDK._sessionIdContext, -5000);
                    } else if (nStatus == -4996 || nStatus == -4997) {
                        APP.ShowToast(SDK.GetErrorStr(nStatus));
                        stop();
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
            }
        }
    };

    // Called by the startTimer task every 5 s. It is synchronized with doBackPlay on the activity,
    // so connect attempts never overlap. Each call posts a 110 timeout for 12 s later. Success
    // (nRet 0) resets the count and stops the timer, -1997 and -1998 end at once, and other errors
    // end on the third failure since the last success.
    public synchronized void doPlay(int type) {
        try {
            this._type = type;
            SDK.DataSourceDeviceType(Fun_Cloud.devType);
            LogUtil.d(TAG, "SDK.P2PConnect  start....." + "SDK._connectId=" + SDK._connectId + " SDK._connectId=" + SDK._connectId);

            // t1 only times the connect call for the log.
            long t1 = System.currentTimeMillis();
            int nRet = SDK.connectChannelP2P_device(devSid, videoWindowIndex - 1, connectChannelP2PHandler);
            _handler.sendEmptyMessageDelayed(110, 12 * 1000);
            long t2 = System.currentTimeMillis();

            LogUtil.d(TAG, "SDK.P2PConnect 实时 return= " + nRet + " time= " + (t2 - t1) + " devSid = " + devSid + " devName = " + devName + " channelNo = " + channelNo);
            // A 0 return stops the retry timer. The channel setup itself arrives later in
            // connectChannelP2PHandler.
            if (nRet == 0) {
                p2p_Count = 0;
                stopTimer();
            } else if (nRet == -1997 || nRet == -1998) {
                errorP2PConnect(nRet);
            } else {
                p2p_Count++;
                if (p2p_Count == 3) {
                    errorP2PConnect(nRet);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
        }
    }

    // Closes any previous playback first, then connects; alarmConnectChannelP2PHandler starts the
    // range. A failure retries at once through 1002 until the third failure since the last success.
    public synchronized void doBackPlay(String startTime, String endTime) {
        try {
            // stopConnectBack ends a running range, but only in playback mode with a live session,
            // and then closes the previous back connection.
            stopConnectBack();
            SDK.DataSourceDeviceType(Fun_Cloud.devType);
            int nRet = SDK.connectChannelP2P_device(devSid, videoWindowIndex - 1, alarmConnectChannelP2PHandler);

            LogUtil.i(TAG, "SDK.P2PConnect [doBackPlay] " +
                    "return= " + nRet + " devSid = " + devSid + " devName = " + devName + " channelNo = " + channelNo + " SDK._connectId=" + SDK._connectId);
            if (nRet == 0) {
                p2p_Count = 0;
            } else {
                p2p_Count++;
                if (p2p_Count == 3) {
                    errorP2PConnect(nRet);
                } else {
                    // The retry is posted at once, with no delay between attempts.
                    _handler.sendEmptyMessage(1002);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
        }
    }

    // Gives up connecting. It stops the software decode queue and sends SDK.getJsonString(devSid)
    // on SendJsonPck channel 1. It posts 104 with the error code for a toast, zeroes the session,
    // stops the retry loop through _runFlag and finishes. p2p_Count is reset, so the next attempt
    // counts from zero.
    private void errorP2PConnect(int nRet) {
        try {
            if (_decoderQueue != null) {
                _decoderQueue.Stop();
                _decoderQueue = null;
            }
            SDK.SendJsonPck(1, SDK.getJsonString(devSid));
            closeWait();
            Message msg = new Message();
            msg.what = 104;
            msg.obj = nRet;
            if (_handler != null) {
                _handler.sendMessage(msg);
            }
            SDK._sessionIdContext = 0;
            _runFlag = false;
            p2p_Count = 0;
            finish();
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
        }
    }

    public void closeWait() {
        if (null != _dlgWait && _dlgWait.isShowing()) {
            _dlgWait.dismiss();
        }
    }

    // Reports the GPU switch. 201 marks the button on when DecoderDebugger says it can decode;
    // otherwise 107 reverts to software state, shows an error and disables the button.
    public void showGpu() {
        if (_decoderDebugger.isCanDecode()) {
            _handler.sendEmptyMessage(201);
        } else {
            _handler.sendEmptyMessage(107);
        }
    }

    public void openWait() {
        _dlgWait.show();
        _dlgWait.UpdateText(Fun_RealPlayerOpenGL.this.getText(R.string.Video_NetWork_reload).toString());
    }

    // Connect retry timer, started by the 103 and -5000 handlers and cancelled by stopTimer, which
    // a successful connect and onStop call.
    public Timer _timer = null;

    // Restarts the connect loop. Any old timer is cancelled, and the new one runs at once and then
    // every 5 s on the timer thread. Each run removes a pending 105 check before calling doPlay,
    // so the previous channel's check does not fire during a retry.
    public void startTimer(final int type) {
        try {
            if (_timer != null) {
                _timer.cancel();
                _timer = null;
            }

            if (_timer == null) {
                _timer = new Timer();
            }

            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (_runFlag) {
                        if (_handler != null) {
                            _handler.removeMessages(105);
                        }
                        doPlay(type);
                    }
                }
            }, 0, 5 * 1000);

        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
        }
    }

    /**
     * 关闭循环线程
     */
    void stopTimer() {
        try {
            // _runFlag is cleared only when a timer existed.
            if (_timer != null) {
                _timer.cancel();
                _timer = null;
                _runFlag = false;
            }
        } catch (Exception e) {
        }
    }

    // Forwards an SDK error to MyHandler with the code as what and the session as obj. The long is
    // boxed to Long, which case 1 casts back.
    public void postSessionError(long sessionID, int error) {
        try {
            if (_handler != null) {
                Message msg = new Message();
                msg.what = error;
                msg.obj = sessionID;
                _handler.sendMessage(msg);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
        }
    }

    // Decides on the record timeline from a per-device value in Info_Login. 0 asks the device,
    // with the answer going to setIsLocalStore. 1 loads today's list once per live session
    // (_dayListRequested). 2 hides the timeline. An NVR is always treated as 1. Runs only for owners or
    // sub-users with the record right, and only in live view.
    public void getVideoBlack() {

        try {
            if ((isowner == 1 || _isRightsRecord)
                    && !isPlayBack){ //管理员权限或有录像子用户权限
                SharedPreferences preferences = this.getSharedPreferences("Info_Login",
                        Context.MODE_PRIVATE);
                int ret = preferences.getInt(devSid, 0);
                if(isNvr == 1) {
                    ret = 1;
                }
                if (ret == 0) { // 第一次进入查询 定义
                    String getLocalStore = "{\"id\":201,\"method\":\"magicBox.getProductDefinition\","
                            + "\"params\":{\"name\":\"IsLocalStore\"}}";
                    SDK.ExtCommandReq(1, devSid, getLocalStore.getBytes(), getLocalStore.getBytes().length);
                } else if (ret == 1) { // 定义支持录像请求时移任务
                    if(_dayListRequested == 0) {
                        _dayListRequested = 1;
                        dirInfoList.clear();
                        init(yyyyMMdd);
                        _isBack = true;
                    }

                } else if (ret == 2) { // 定义不支持时移 关闭时移线
                    _handler.sendEmptyMessage(1003);
                }
            }

        } catch (Exception e) {
            System.out.println(11);
        }

    }

    // Stores the device's answer to the IsLocalStore query. "definition" true saves 1 and loads
    // the day list; false saves 2 and hides the timeline. Because the answer is saved,
    // getVideoBlack skips the query next time. Null or empty input does nothing, and parse errors
    // are swallowed.
    @SuppressLint("UseValueOf")
    public void setIsLocalStore(String json) {
        try {
            if (json == null || json.equals(""))
                return;
            SharedPreferences preferences = this.getSharedPreferences("Info_Login",
                    Context.MODE_PRIVATE);
            JSONObject obj = JSON.parseObject(json);
            boolean localStore = obj.getBoolean("definition");
            SharedPreferences.Editor editor = preferences.edit();
            if (localStore) { // 当前设备支持录像
                editor.putInt(devSid, 1);
                init(yyyyMMdd);
                _isBack = true;
            } else { // 不支持关闭录像请求
                editor.putInt(devSid, 2);
                _handler.sendEmptyMessage(1003);
            }
            editor.commit();

        } catch (Exception e) {
        }
    }

    // Takes the device clock and applies it on every tenth call while isUpdateView is true. Only
    // day, hour, minute and second are set; year and month keep their current values. Message 306
    // then shows the time and moves the timeline.
    public void updateTimeView(int yy, int ym, int dd, int hh, int mm, int ss) {
        if (isUpdateView) {
            _timeUpdateCount += 1;
            if (_timeUpdateCount == 10) {
                calendar.set(Calendar.DAY_OF_MONTH, dd);
                calendar.set(Calendar.HOUR_OF_DAY, hh);
                calendar.set(Calendar.MINUTE, mm);
                calendar.set(Calendar.SECOND, ss);
                _handler.sendEmptyMessage(306);
                _timeUpdateCount = 0;
            }
        }
    }


    // Saves the bitmap and returns a size that callers compare with 51200 bytes. Paths containing
    // "records" are saved at quality 30 and report exactly 51200 when the file exists, so an
    // existing file counts as done. Other paths report the real length and post 106 at 51200 or
    // more. A 40 KB file returns 40960 and the caller tries again. A missing file reports 0.
    @SuppressLint("SimpleDateFormat")
    public long snapPic(Bitmap bitmap, String fileName) {
        long fileSize = 50 * 1024;
        File file;
        if (fileName.indexOf("records") != -1) {
            BitmapUtils.saveBitmapQuality(bitmap, fileName, 30);
            file = new File(fileName);
            if (file.isFile() && file.exists()) {
                return fileSize;
            }
        } else {
            BitmapUtils.saveBitmap(bitmap, fileName);
            file = new File(fileName);
            if (file.isFile() && file.exists()) {
                if (file.length() >= (50 * 1024)) {
                    _handler.sendEmptyMessage(106);
                }
            }
        }
        return file.length();
    }


    // Builds ImagePath/yyyyMM/ + yyyyMMddHHmmss + devName + .bmp and creates the month folder.
    // Spaces, hyphens and colons are removed from the file name only, so a name "Front Door" ends
    // in FrontDoor.bmp and the folder stays as created.
    @SuppressLint("SimpleDateFormat")
    public String getFileName() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String strDate = sdf.format(date);
        String month = "";
        // The month is padded to two digits, so month 5 becomes 05.
        if ((calendar.get(Calendar.MONTH) + 1) < 10) {
            month = "0" + (calendar.get(Calendar.MONTH) + 1);
        } else {
            month = "" + (calendar.get(Calendar.MONTH) + 1);
        }
        String path = Constants.ImagePath + File.separator + calendar.get(Calendar.YEAR)
                + month + File.separator;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path + (strDate + devName + ".bmp").replace(" ", "").replace("-", "").replace(":", "");
    }


    // Re-enables the snapshot button of the current orientation once a bitmap saves at 51200 bytes
    // or more. Smaller results leave _snapImg set, so another try follows.
    public void screenshot(Bitmap bm) {
        if (snapPic(bm, _fileName) >= (50 * 1024)) {
            _snapImg = false;
            if (_isScreen) {
                _cut2.setClickable(true);
            } else {
                _cut.setClickable(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.stream_setting2:
                    onClick(_streamSet);
                    break;
                case R.id.btn_play_cut2:
                    onClick(_cut);
                    break;
                case R.id.btn_play_video2:
                    onClick(_video);
                    break;
                case R.id.btn_play_audio2:
                    onClick(_audio);
                    break;
                case R.id.realplayer_flow_fullscreen:
                    toggleOrientation();
                    break;
                case R.id.btn_play_cut:
                    if (_isScreen) {
                        _cut2.setClickable(true);
                    } else {
                        _cut.setClickable(false);
                    }
                    // Only arms _snapImg and the file name. The frame is saved later by
                    // h264DecoderSnapImg or screenshot.
                    _fileName = getFileName();
                    _snapImg = true;
                    break;
                case R.id.btn_play_video:
                    // Recording is refused for H.265 streams.
                    if (ViESurfaceRenderer._isH265) {
                        APP.ShowToast(this.getText(R.string.alertMsg56).toString());
                    } else {
                        // A tap while recording and playing stops and finishes the recording.
                        if (_isRecording && isPlay) {
                            APP.ShowToast(this.getText(R.string.Video_record_end).toString());
                            stopRecordingVideo();
                        } else {
                            if (_isScreen) {
                                _video2.SetImages(R.drawable.control_icon_small_video_p, R.drawable.control_icon_small_video_p);
                            } else {
                                _video.SetImages(R.drawable.control_icon_small_video_p, R.drawable.control_icon_small_video_p);
                            }
                            String strDate = DateUtil.getCurrentStringDate(DateUtil.DEFAULT_DATE_TIME_FORMAT);
                            _recordfileName = Constants.RecordPath + strDate + devName;
                            // RecordPath ends in a separator; dropping its last character gives
                            // the folder to create.
                            File dir = new File(Constants.RecordPath.substring(0, Constants.RecordPath.length() - 1));
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            // Recording starts only with more than 20 of the units
                            // getSurplusStorageSize returns. A snapshot is taken first as the
                            // recording's .bmp image, and case 13 waits for that file before
                            // calling SetVideoPath.
                            int size = (int) SdCardUtils.getSurplusStorageSize(Constants.RecordPath);
                            if (size > 20) {
                                _fileName = _recordfileName + ".bmp";
                                _snapImg = true;
                                SDK.PlayStartSnap(SDK._sessionIdContext); // 抓一张图片
                                _dlgWait.show();
                                _dlgWait.UpdateText(this.getText(R.string.set_pwd).toString());
                                startPolling(13);
                            } else {
                                if (_isScreen) {
                                    _video2.SetImages(R.drawable.control_icon_small_video_n, R.drawable.control_icon_small_video_n);
                                } else {
                                    _video.SetImages(R.drawable.control_icon_small_video_n, R.drawable.control_icon_small_video_n);
                                }
                                APP.ShowToast(this.getText(R.string.Video_Storage_space_err).toString());
                            }
                        }

                    }
                    break;
                case R.id.stream_setting:
                    // The stream menu is offered in live view only, and not while recording.
                    if (!isPlayBack) {
                        if (_isRecording) {
                            APP.ShowToast(this.getText(R.string.alertMsg39).toString());
                        } else {
                            showPopwindow();
                        }
                    }
                    break;
                case R.id.btn_play_talk:
                    // Click-based talk toggle. Received audio is muted first. Then talk is either
                    // stopped, with sound toggled back through onClick(_audio), or opened through
                    // 103 behind the wait dialog.
                    if (devAudioInput == 1 && devAudioOutput == 1) {
                        if (_bSound) {
                            _bSound = false;
                            _audio.SetImages(R.drawable.real_audio2,
                                    R.drawable.real_audio2);
                            _sQueue.Stop();
                        }

                        if (_isTalking) {
                            stopTalk();
                            onClick(_audio);
                        } else {
                            _isTalking = true;
                            _btnTalk.setClickable(false);
                            _btnTalk.SetImages(R.drawable.talk2, R.drawable.talk2);
                            _dlgWait.show();
                            _dlgWait.UpdateText(this.getText(R.string.Video_P2PConnect).toString());
                            _handler.sendEmptyMessage(103);
                        }
                    } else {
                        APP.ShowToast(this.getText(R.string.Video_realPlayer_tip).toString());
                    }

                    break;
                case R.id.btn_play_audio:
                    // Sound is toggled through the _bSound flag and both icon sets.
                    if (devAudioInput == 0) {
                        APP.ShowToast(this.getText(R.string.Video_realPlayer_tip).toString());
                        break;
                    }
                    if (_bSound) {
                        _bSound = false;
                        _audio2.SetImages(R.drawable.real_audio2, R.drawable.real_audio2);
                        _audio.SetImages(R.drawable.real_audio2, R.drawable.real_audio2);
                    } else {
                        _audio2.SetImages(R.drawable.real_audio1, R.drawable.real_audio1);
                        _audio.SetImages(R.drawable.real_audio1, R.drawable.real_audio1);
                        _bSound = true;
                    }
                    break;
                case R.id.btn_play_gpu:
                    // Turning GPU decoding off: i_flag -1 makes h264Decoder skip frames while the
                    // software queue starts. After 500 ms on the UI thread, decoding resumes with
                    // i_flag 1.
                    if (isGpu) {
                        SDK.SetDecoderModel(1, SDK._sessionIdContext);
                        _btnGpu.setClickable(false);
                        i_flag = -1;
                        isGpu = false;
                        _decoderDebugger.canDecode = false;
                        if (_decoderQueue == null) {
                            _decoderQueue = new DecoderQueueOpengl(renderer);
                            _decoderQueue.Start();
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        _btnGpu.SetImages(R.drawable.gpu_false, R.drawable.gpu_false);
                        i_flag = 1;
                        APP.ShowToast(this.getText(R.string.Video_stop_gpu).toString());
                        _btnGpu.setClickable(true);
                    } else {
                        // GPU decoding is refused for deviceType -1 and for H.265. Otherwise the
                        // SDK switches to model 0, h264Decoder waits for the next I-frame (i_flag
                        // 0), showGpu reports the result and the software queue is stopped.
                        if (Constants.deviceType == -1 || ViESurfaceRenderer._isH265) {
                            APP.ShowToast(this.getText(R.string.Video_err_gpu).toString());
                        } else {
                            SDK.SetDecoderModel(0, SDK._sessionIdContext);
                            _btnGpu.setClickable(false);
                            i_flag = 0;
                            isGpu = true;
                            if (_decoderDebugger != null) {
                                _decoderDebugger.canDecode = true;
                                showGpu();
                            }

                            if (_decoderQueue != null) {
                                _decoderQueue.Stop();
                                _decoderQueue = null;
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            APP.ShowToast(this.getText(R.string.Video_start_gpu).toString());
                            _btnGpu.setClickable(true);

                        }
                    }
                    break;
                case R.id.btn_setting_video:
                    // The timeline position is saved into the static startTime and the bitrate
                    // timer stops before the settings screen opens.
                    startTime = _timeText.getText().toString();
                    stopRefreshDataSpeedInfoThread();
                    Intent intent = new Intent(Fun_RealPlayerOpenGL.this,
                            SETMainActivity.class);
                    intent.putExtra("device", (Serializable) device);

                    startActivity(intent);
                    break;
                // The old channel has to be closed with the current _stream before _stream
                // changes; changeStream then opens the new one. When nothing is playing, the popup
                // only closes and the choice is not saved. clearQueue drops frames already queued
                // from the old stream; with GPU decoding there is no queue.
                case R.id.stream_high:
                    _pWindow.dismiss();
                    if (_stream != 0) {
                        if (isPlay) {
                            isPlay = false;
                            SDK.P2PCloseChannel(SDK._sessionIdContext, channelNo, _stream);
                            _handler.removeMessages(105);
                            if (_decoderQueue != null) {
                                _decoderQueue.clearQueue();
                            }
                            _streamSet2.setText(this.getText(R.string.Video_pop_high).toString());
                            _streamSet.setText(this.getText(R.string.Video_pop_high).toString());
                            _editor = _preferences.edit();
                            _editor.putInt("streamCode", 0);
                            _editor.commit();
                            _stream = 0;
                            changeStream();
                        }
                    }
                    break;
                case R.id.stream_center:
                    _pWindow.dismiss();
                    if (_stream != 2) {
                        // Center is refused when the device's definition is 1.
                        if (_StreamDefinition == 1) {
                            APP.ShowToast(this.getText(R.string.Video_stream_center_error).toString());
                            break;
                        }
                        if (isPlay) {
                            isPlay = false;
                            SDK.P2PCloseChannel(SDK._sessionIdContext, channelNo, _stream);
                            _handler.removeMessages(105);
                            if (_decoderQueue != null) {
                                _decoderQueue.clearQueue();
                            }
                            _streamSet2.setText(this.getText(R.string.Video_pop_center).toString());
                            _streamSet.setText(this.getText(R.string.Video_pop_center).toString());
                            _editor = _preferences.edit();
                            _editor.putInt("streamCode", 2);
                            _editor.commit();
                            _stream = 2;
                            changeStream();
                        }
                    }
                    break;
                case R.id.stream_fluent:
                    _pWindow.dismiss();
                    if (_stream != 1) {
                        if (isPlay) {
                            isPlay = false;
                            SDK.P2PCloseChannel(SDK._sessionIdContext, channelNo, _stream);
                            _handler.removeMessages(105);
                            if (_decoderQueue != null) {
                                _decoderQueue.clearQueue();
                            }
                            _streamSet2.setText(this.getText(R.string.Video_pop_low).toString());
                            _streamSet.setText(this.getText(R.string.Video_pop_low).toString());
                            _editor = _preferences.edit();
                            _editor.putInt("streamCode", 1);
                            _editor.commit();
                            _stream = 1;
                            changeStream();
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
        }

    }

    // Opens the channel again on the existing session with the new _stream, after onClick has
    // closed the old one. Unlike connectChannelP2PHandler, it does not rebuild audio or the decode
    // queue. A negative _playId goes to 101.
    public void changeStream() {
        try {
            if (!isGpu) {
                SDK.SetDecoderModel(1, SDK._sessionIdContext);
            }
            _playId = SDK.P2PCreateChannel(SDK._sessionIdContext, channelNo, _stream, 20, 10000, 352, 288);
            LogUtil.i(TAG, "SDK.P2PCreateChannel return="
                    + _playId + " time=1 sessionID="
                    + SDK._sessionIdContext + " _stream:" + _stream);
            if (_playId >= 0) {
                if (_type == 0) {
                    isPlay = true;
                    isPlayBack = false;
                    if (Fun_Cloud.devType == 1) {
                        _handler.sendEmptyMessageDelayed(105, 12 * 1000);
                    }

                    if (!isGpu) {
                        closeWait();
                    } else {
                        _decoderDebugger.canDecode = true;
                    }

                } else if (_type == 1) {
                    closeWait();
                }
                realFlag = 0;
            } else {
                Message err_msg = new Message();
                err_msg.what = 101;
                err_msg.obj = _playId;
                _handler.sendMessage(err_msg);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
        }
    }

    // Ends recording: icons reset and _isRecording is cleared. SetFinishVideo receives
    // _recordfileName with .mp4, while case 13 passed the .h264 and .aac names to SetVideoPath.
    private void stopRecordingVideo() {
        try {
            if (_isScreen) {
                _video2.SetImages(R.drawable.control_icon_small_video_n, R.drawable.control_icon_small_video_n);
            } else {
                _video.SetImages(R.drawable.control_icon_small_video_n, R.drawable.control_icon_small_video_n);
            }
            _isRecording = false;
            SDK.SetFinishVideo(_recordfileName + ".mp4", SDK._sessionIdContext);
        } catch (Exception e) {
        }

    }

    // Closes talk. Received audio and the microphone stop first. Then the talk session is closed
    // and its context is removed by talkConnectID before SDK._sessionIdContextTalk is zeroed.
    private void stopTalk() {
        try {
            _isTalking = false;

            if (_sQueue != null) {
                _sQueue.Stop();
            }

            if (_talkRecorder != null) {
                _talkRecorder.Stop();
            }

            SDK.P2PClose(SDK._sessionIdContextTalk);
            SDK.RemoveChannelPlayContext(talkConnectID);
            LogUtil.i(TAG, "stopTalk() remove connectid end..._sessionIdContextTalk=" + SDK._sessionIdContextTalk + " ==  " + talkConnectID);
            SDK._sessionIdContextTalk = 0;
            _btnTalk.setClickable(true);
        } catch (Exception e) {
        }

    }

    // Back mirrors the back button. Volume keys move the music stream by one step and show the
    // system volume UI. Every key returns true, so no key reaches the default handling.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isPlayBack) {
                    realFlag = 0;
                    gpuResetDone = 0;
                    if (isGpu) {
                        SDK.SetDecoderModel(1, SDK._sessionIdContext);
                        _btnGpu.SetImages(R.drawable.gpu_false, R.drawable.gpu_false);
                        isGpu = false;
                    }
                    startRealPlayer();
                } else {
                    this.stop();
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        currentVolume + 1, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        currentVolume - 1, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                break;
        }
        return true;
    }

    // Tears down recording, audio, the decode queue and talk. The live channel and session are
    // closed only when _playMode is 0 and isPlay is true; playback sessions are ended by
    // stopBackConnect or stopConnectBack instead. Recording is stopped first because
    // stopRecordingVideo passes SDK._sessionIdContext, which is zeroed below.
    public void stopPause() {
        try {
            if (_isRecording) {
                stopRecordingVideo();
            }

            if (_sQueue != null) {
                _sQueue.closeAudio();
                _sQueue = null;
            }

            if (_decoderQueue != null) {
                _decoderQueue.Stop();
                _decoderQueue = null;
            }

            if (_isTalking) {
                stopTalk();
            }
            SDK.isInitDecoder = false;
            if (_playMode == 0 && isPlay) {
                SDK.P2PCloseChannel(SDK._sessionIdContext, channelNo, _stream);
                SDK.P2PClose(SDK._sessionIdContext);
                SDK.RemoveChannelPlayContext(SDK.GetChannelIDByContext(SDK._sessionIdContext));
                SDK._sessionIdContext = 0;
                isPlay = false;
            }
            ViESurfaceRenderer.instance.clearData();
        } catch (Exception e) {
            LogUtil.e(TAG, "stopPause.." + ExceptionsOperator.getExceptionInfo(e));
        }
    }

    // Ends playback on the current session: PlaybackCtrl command 2, then P2PClose, then removal of
    // its channel context, then the session is zeroed. Pausing and a day reload in playback use
    // it.
    public void stopBackConnect() {
        try {
            SDK.PlaybackCtrl(SDK._sessionIdContext, 0, "", startTime, endTime, channelNo, 2);
            LogUtil.i(TAG, "切换到时实视频...PlaybackCtrl()...contextId=" + SDK._sessionIdContext);
            SDK.P2PClose(SDK._sessionIdContext);
            SDK.RemoveChannelPlayContext(SDK.GetChannelIDByContext(SDK._sessionIdContext));
            SDK._sessionIdContext = 0;
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
        }
    }

    // Runs before a new playback connect. Command 2 ends the range only in playback mode with a
    // live session; CloseP2PConnectBack runs in every case.
    public void stopConnectBack() {
        try {
            if (SDK._sessionIdContext != 0 && _playMode == 1) {
                SDK.PlaybackCtrl(SDK._sessionIdContext, 0, "", startTime, endTime, channelNo, 2);
                SDK._sessionIdContext = 0;
                Log.i(TAG, "stopConnent()...PlaybackCtrl()...contextId=" + SDK._sessionIdContext);
            }
            SDK.CloseP2PConnectBack();
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
        }

    }

    // With more than one stored context, each one whose connect ID differs from SDK._connectId
    // gets PlaybackCtrl command 2 and P2PClose. It is removed from the map only when P2PClose
    // returns 0.
    public void checkConnect() {
        try {
            if (SDK._ChannelPlayContext.size() > 1) {
                for (Map.Entry<String, Object> entry : SDK._ChannelPlayContext.entrySet()) {
                    String strValue = entry.getValue().toString();
                    String strKey = entry.getKey();
                    long contextId = FileUtil.ConvertStringToLong(strValue, -1L);
                    long lConnectID = FileUtil.ConvertStringToLong(strKey, -1L);
                    Log.i("MNetSDK2", ".........checkConnect..._sessionIdContext=" + contextId + " lConnectID=" + lConnectID);
                    if (SDK._connectId != lConnectID) {
                        SDK.PlaybackCtrl(contextId, 0, "", startTime, endTime, channelNo, 2);
                        int ret = SDK.P2PClose(contextId);
                        if (ret == 0) {
                            SDK._ChannelPlayContext.remove("" + lConnectID);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // Moves playback to the next segment. It ends the current range and advances index; if a
    // segment remains, it starts from that segment's start to the same endTime. With three
    // segments and index 2, index becomes 3 and nothing starts.
    public void backClose() {
        try {
            SDK.PlaybackCtrl(SDK._sessionIdContext, 0, "", startTime, endTime, channelNo, 2);
            index++;
            LogUtil.i(TAG, "startTime[下载新的录像start]===index=" + index + " size=" + dirInfoList.size()
                    + " oldtime= " + startTime);
            if (index < dirInfoList.size()) {
                RecordTimeBean dirInfo = dirInfoList.get(index);
                startTime = DateUtil.convertDate2String(dirInfo.startTime
                        .getTime(), "yyyy-MM-dd HH:mm:ss");
                SDK.PlaybackCtrl(SDK._sessionIdContext, 0, "", startTime, endTime, channelNo, 1);
                LogUtil.i(TAG, "startTime[下载新的录像end]==== newstartTime=" + startTime + "----endTime = " + endTime);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
        }
    }

    // Returns to live view once backClose has moved past the last segment.
    public void backCloseToRealPlayer() {
        if (index == dirInfoList.size()) {
            LogUtil.i(TAG, "startTime== [跳到实时视频] yyyymmdd=" + yyyyMMdd);
            startRealPlayer();
        }
    }

    // 1 comes from onPause: it tears playback down and sets isResume, but only if something is
    // playing. 0 comes from onResume: recreate() runs onCreate again, while static state such as
    // _playMode, the day and the range is kept.
    public void playPause(int bPause) {
        if (bPause == 0) {
            recreate();
        }
        if (bPause == 1) {
            if (isPlay) {
                stopPause();

                if (isPlayBack) {
                    stopBackConnect();
                    isPlayBack = false;
                }
                // 保存当前状态
                isResume = true;
            }
        }
    }

    // Recreates the activity only after a pause that found something playing.
    @Override
    protected void onResume() {
        super.onResume();
        if (isResume) {
            playPause(0);
            isResume = false;
        }

    }

    // Every pause goes through playPause(1), which tears down only when isPlay is true.
    @Override
    protected void onPause() {
        super.onPause();
        playPause(1);
    }

    // Stops the connect loop and both 12 s checks (105 and 110), so they cannot call stop() while
    // hidden. It also sets isStop, so requestRedraw draws again and a later stop() can run.
    @Override
    protected void onStop() {
        try {
            SDK._flag = 0;
            isStop = true;
            SDK._isP2pSuccess = false;
            closeWait();
            stopTimer();
            _handler.removeMessages(105);
            _handler.removeMessages(110);
            ViESurfaceRenderer.instance.clearData();
        } catch (Exception e) {

        }

        super.onStop();
    }

    // Cancels the speed timer, clears instance and releases the Surface and SurfaceTexture made in
    // glViewCreated. The first exception ends the cleanup.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            stopRefreshDataSpeedInfoThread();
            devSid = "";
            instance = null;
            m_imageData = null;
            ViESurfaceRenderer._nWidth = 0;
            ViESurfaceRenderer._isH265 = false;
            m_imageBitmap = null;
            _decoderDebugger = null;
            _handler = null;
            _sessionId = null;
            _dlgWait = null;
            _talkRecorder = null;
            mSurface.release();
            mSurface = null;
            mSurfaceTexture.release();
            mSurfaceTexture = null;
            glView = null;
            renderer.clear();
            renderer = null;
            SDK._sessionIdContext = 0;
            mQrLineView = null;
            animation = null;
            iv_volume = null;
            scrollView = null;
            device = null;
            videoHandler = null;
            baseApp = null;
            mPollTask = null;
            handler = null;

        } catch (Exception e) {
            System.out.println("ondestroy");
        }

    }

    /************************************************************************************************
     * 消息处理器
     ***********************************************************************************************/

    private final int MAX_IMG_BUFFER_SIZE = 1280 * 960 * 10; // 缓存的截图大小
    // Conversion buffer of MAX_IMG_BUFFER_SIZE, that is 1280 * 960 * 10 = 12,288,000 bytes. It is
    // allocated on the first snapshot, reused afterwards and dropped in onDestroy.
    private byte[] m_imageData = null; // 截图图片数据缓存
    private Bitmap m_imageBitmap = null; // 截图图片Bitmap数据
    // True while a talk connection is wanted. 103 skips the wait dialog when it is set, and
    // stopTalk clears it.
    public boolean _isTalking = false;
    public DecoderDebugger _decoderDebugger = null;
    // Main message loop, nulled in onDestroy; several posting paths check it for null first.
    private MyHandler _handler = null;

    // Codes: 103 connect loop, 104 error toast, 100 and 106 snapshot result, 13 and 109 polling,
    // 107 and 201 GPU result, 101 channel failure, 0 and 1 device busy, -5000 session lost, 105
    // decoder check, 306 clock, 305 day reload, 1002 playback connect, 1003 hide timeline, 110
    // connect timeout, 1004 loading animation. Codes -5000, 0 and 1 carry a session in obj, as
    // postSessionError sends it.
    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Starts the connect loop. The wait dialog is shown only when this is not a
                    // talk connect.
                    case 103:
                        if (!_isTalking) {
                            _dlgWait.show();
                            _dlgWait.UpdateText(Fun_RealPlayerOpenGL.this
                                    .getText(R.string.Video_P2PConnect)
                                    .toString());
                        }

                        startTimer(0);
                        _runFlag = true;
                        if (!_isTalking) {
                            _dlgWait.UpdateText(Fun_RealPlayerOpenGL.this
                                    .getText(R.string.Video_reopen_stream)
                                    .toString());
                        }
                        LogUtil.d(TAG, "收到 打洞消息。...");
                        break;
                    case 104:
                        // msg.obj is the boxed error code from errorP2PConnect.
                        int ret = (Integer) msg.obj;
                        APP.ShowToast(SDK.GetErrorStr(ret));
                        break;
                    case 100:
                        APP.ShowToast(Fun_RealPlayerOpenGL.this.getText(R.string.Video_snap_error).toString());
                        // The failed snapshot file is removed.
                        File temFile = new File(_fileName);

                        if (temFile.exists()) {
                            temFile.delete();
                        }
                        break;
                    case 106:
                        APP.ShowToast(Fun_RealPlayerOpenGL.this
                                .getText(R.string.Video_snap_success).toString());
                        break;
                    // Polls every 500 ms for the snapshot taken at record start. At 5000 bytes or
                    // more, the .h264 and .aac paths are set and recording begins. The 10th tick,
                    // about 4.5 s after the first, gives up and deletes the .bmp. pollCount is
                    // shared with case 109.
                    case 13:
                        pollCount++;
                        File efile = new File(_recordfileName + ".bmp");
                        if (pollCount < 10) {
                            if (efile.exists()) {
                                if (efile.length() >= 5 * 1000) {
                                    SDK.SetVideoPath(_recordfileName + ".h264",
                                            _recordfileName + ".aac",
                                            SDK._sessionIdContext);
                                    _isRecording = true;
                                    stopPolling();
                                    closeWait();
                                    pollCount = 0;
                                }
                            }
                            if (_polling) {
                                _handler.sendEmptyMessageDelayed(13, 500);
                            }
                        } else {
                            pollCount = 0;
                            if (_isScreen) {
                                _video2.SetImages(R.drawable.control_icon_small_video_n, R.drawable.control_icon_small_video_n);
                            } else {
                                _video.SetImages(R.drawable.control_icon_small_video_n, R.drawable.control_icon_small_video_n);
                            }
                            efile.delete();
                            stopPolling();
                            closeWait();
                            APP.ShowToast(Fun_RealPlayerOpenGL.this.getText(R.string.Video_record_error).toString());
                        }

                        break;

                    case 107:
                        // GPU decoding could not start: state returns to software and the GPU
                        // button stays disabled.
                        isGpu = false;
                        _btnGpu.SetImages(R.drawable.gpu_false, R.drawable.gpu_false);
                        APP.ShowToast(Fun_RealPlayerOpenGL.this.getText(R.string.Video_err_gpu).toString());
                        _btnGpu.setClickable(false);
                        break;
                    case 201:
                        isGpu = true;
                        _btnGpu.SetImages(R.drawable.gpu_true, R.drawable.gpu_true);
                        break;
                    case 101:
                        // The error text is taken from _playId, set by the failed P2PCreateChannel
                        // or PlaybackCtrl call.
                        closeWait();
                        APP.ShowToast(SDK.GetErrorStr(_playId));

                        SDK.P2PCloseChannel(SDK._sessionIdContext, channelNo, _stream);
                        SDK.P2PClose(SDK._sessionIdContext);
                        SDK._sessionIdContext = 0;

                        Fun_RealPlayerOpenGL.this.finish();
                        break;
                    case 1:
                        long sessionIdContext = (Long) msg.obj;
                        LogUtil.i(TAG, "设备忙    sessionIdContext = " + sessionIdContext + " SDK._sessionIdContextTalk= " + SDK._sessionIdContextTalk);
                        APP.ShowToast(Fun_RealPlayerOpenGL.this.getText(R.string.Video_Device_BUSY).toString());
                        // A busy talk session only toggles sound through onClick(_audio); any
                        // other busy session stops the player.
                        if (_isTalking && sessionIdContext == SDK._sessionIdContextTalk) {
                            onClick(_audio);
                        } else {
                            stop();
                        }
                        break;
                    case 0:
                        APP.ShowToast(Fun_RealPlayerOpenGL.this.getText(R.string.Video_Device_BUSY).toString());
                        stop();
                        break;
                    // Playback reconnects directly. Live view reconnects once: _reconnecting blocks
                    // further -5000 messages until a new channel resets it, and the retry timer
                    // restarts only if isPlay was still true.
                    case -5000:
                        LogUtil.i(TAG, "   收到 -5000   start...sessionId=" + SDK._sessionIdContext);
                        if (_isTalking) {
                            stopTalk();
                        }
                        if (isPlayBack) {
                            stopPause();
                            doBackPlay(startTime, endTime);
                        } else {
                            if (_reconnecting == 0) {
                                _reconnecting = 1;
                                SDK.P2PClose(SDK._sessionIdContext);
                                _dayListRequested = 0;
                                if (isPlay) { // 判断t播放是否销毁。如果销毁。不再回调
                                    openWait();
                                    if (_sQueue != null) {
                                        _sQueue.closeAudio();
                                        _sQueue = null;
                                    }
                                    if (_decoderQueue != null) {
                                        _decoderQueue.Stop();
                                        _decoderQueue = null;
                                    }
                                    startTimer(0);
                                    _runFlag = true;
                                    if (mQrLineIsShow && mQrLineView != null) {
                                        mQrLineView.clearAnimation();
                                        mQrLineView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                System.out.println("test222   ---------------------");
                                break;
                            }
                        }
                        LogUtil.i(TAG, "   收到 -5000   end...");
                        break;
                    case 105:
                        // Fires 12 s after a channel start for devType 1. If SDK.isInitDecoder is
                        // still false while playing with a valid _playId, the player stops.
                        if (!SDK.isInitDecoder && _playId >= 0 && isPlay) {
                            APP.ShowToast(Fun_RealPlayerOpenGL.this
                                    .getText(R.string.Video_failopen)
                                    .toString());
                            LogUtil.d(TAG, "12秒未收到数据调 stop()....");
                            stop();
                        }
                        if (Constants.deviceType == -1 && mQrLineIsShow && mQrLineView != null) {
                            mQrLineView.clearAnimation();
                            mQrLineView.setVisibility(View.GONE);
                        }
                        break;
                    // Retries starting talk audio every 400 ms while _polling is set, and gives up
                    // and mutes on the third tick. Shares pollCount with case 13.
                    case 109:
                        pollCount++;
                        if (pollCount < 3) {
                            if (AudioQueue._talkAudio != null) {
                                _bSound = true;
                                stopPolling();
                                AudioQueue._talkAudio.play();
                                _audio.setClickable(true);
                            }
                        } else {
                            pollCount = 0;
                            stopPolling();
                            _bSound = false;
                            _audio.SetImages(R.drawable.real_audio2, R.drawable.real_audio2);
                            _audio.setClickable(true);
                        }
                        if (_polling) {
                            _handler.sendEmptyMessageDelayed(109, 400);
                        }
                        break;
                    case 306:
                        // Shows the device clock and moves the timeline to it.
                        _timeText.setText(DateUtil.convertDate2String(calendar.getTime(),
                                "yyyy-MM-dd HH:mm:ss"));
                        scrollView.setCalendar(calendar);
                        break;

                    case 305:
                        // Reloads the list for yyyyMMdd, leaving playback first so the old range
                        // is closed.
                        _dlgWait.show();
                        _dlgWait.UpdateText(Fun_RealPlayerOpenGL.this.getText(R.string.openning_ReloadData).toString());
                        if (isPlayBack) {
                            stopPause();
                            stopBackConnect();
                            isPlayBack = false;

                        }
                        init(yyyyMMdd);

                        break;
                    case 1002:
                        _dlgWait.show();
                        _dlgWait.UpdateText(Fun_RealPlayerOpenGL.this.getText(R.string.Video_P2PConnect).toString());
                        doBackPlay(startTime, endTime);
                        break;
                    case 1003:
                        _linearTimeLine.setVisibility(View.GONE); // 隐藏时间线
                        _currentText.setVisibility(View.INVISIBLE); // 隐藏录像任务
                        _timeText.setVisibility(View.INVISIBLE); // 隐藏时间
                        _isBack = false;
                        break;
                    case 110:
                        // Fires 12 s after a connect attempt, unless a live channel start has
                        // removed it. If SDK._isP2pSuccess is still false, the -894 error text is
                        // shown and the player stops.
                        if (!SDK._isP2pSuccess) { // P2P超时失败
                            APP.ShowToast(SDK.GetErrorStr(-894));
                            stop();
                            LogUtil.i(TAG, "打洞失败,网络超时  -894  stop()....");
                        }
                        if (mQrLineIsShow && mQrLineView != null) {
                            mQrLineView.clearAnimation();
                            mQrLineView.setVisibility(View.GONE);
                        }
                        break;
                    case 1004:
                        // Shows the loading line with the endless scale animation built in
                        // onCreate.
                        if (mQrLineView != null) {
                            mQrLineView.setVisibility(View.VISIBLE);
                            mQrLineView.startAnimation(animation);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
            }

        }
    }

    // _polling is one flag for both polling loops (13 and 109), so only one can run at a time.
    // _reconnecting blocks repeated -5000 reconnects in live view.
    private boolean _polling = false;
    private int pollCount = 0, _reconnecting = 0;

    // Starts one polling loop (13 or 109) and is ignored while one is running. stopPolling ends it
    // at the next tick.
    private void startPolling(int type) {
        if (!_polling) {
            _handler.sendEmptyMessage(type);
            _polling = true;
        }
    }

    private void stopPolling() {
        _polling = false;
    }

    // ---------------------------Video--------------------------------------

    public String _recordfileName = "";
    // _dayListRequested marks that today's list was already requested by getVideoBlack; it is cleared on
    // -5000, on a day change and on leaving playback. _timeUpdateCount counts updateTimeView calls.
    int _dayListRequested = 0;
    int _timeUpdateCount = 0;
    private Dlg_WaitForActivity _dlgWait;
    public VideoBackHandler videoHandler;

    public String _fileName = "";
    public boolean _snapImg = false, _bSound = false;
    private boolean _isRecording = false;
    private int _talkFlag = 0;
    public long talkConnectID = 0;

    // Requests the record list for one day. A JSON body with type 1, action 106, the channel, sid,
    // the day from 00:00:00 to 23:59:59 and video_type 0 is sent as "sid|json" on SendJsonPck
    // channel 0. videoHandler is registered with the application object first, and 1004 starts the
    // loading animation.
    @SuppressLint("SimpleDateFormat")
    void init(String yyyyMMdd) {
        try {
            dirInfoList.clear();
            _handler.sendEmptyMessage(1004);
            baseApp.setVideoHandler(videoHandler);
            String sid = devSid;


            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("type", 1);
            maps.put("action", 106);
            maps.put("channel", channelNo);
            maps.put("sid", sid);
            maps.put("start_time", yyyyMMdd + " 00:00:00");
            maps.put("stop_time", yyyyMMdd + " 23:59:59");
            maps.put("video_type", 0);
            String jsonString = new JSONObject(maps).toString();

            int result = SDK.SendJsonPck(0, sid + "|" + jsonString);

            LogUtil.d(TAG, "return value:" + result);
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
        }

    }

    // Asks the device for its MaxExtraStream definition with request id 200. setDevStream stores
    // the definition it reports.
    private void getStreams() {
        String getMaxExtraStream = "{\"id\":200,\"method\":\"magicBox.getProductDefinition\","
                + "\"params\":{\"name\":\"MaxExtraStream\"}}";
        SDK.ExtCommandReq(1, devSid, getMaxExtraStream.getBytes(), getMaxExtraStream.getBytes().length);
    }

    // Parses "definition" as an integer string, stores it under devSid in the STREAM preferences
    // and applies it. Empty input is ignored. A non-numeric value throws, and the exception is
    // swallowed before anything is saved.
    @SuppressLint("UseValueOf")
    public void setDevStream(String str) {
        try {
            if (str == null || str.equals(""))
                return;
            _StreamDefinition = Integer.parseInt(JSON.parseObject(str).getString("definition"));
            _editor = _preferences.edit();
            _editor.putInt(devSid, _StreamDefinition);
            _editor.commit();
            updateStream();
        } catch (Exception e) {
        }
    }

    // 设备不支持中码流时切回流畅
    private void updateStream() {
        // The fallback is saved as streamCode 1, so the next onCreate starts on fluent as well.
        if (_stream == 2 && _StreamDefinition == 1) {
            _editor = _preferences.edit();
            _editor.putInt("streamCode", 1);
            _editor.commit();
            _stream = 1;
            _streamSet.setText(this.getText(R.string.Video_pop_low).toString());
        }
    }

    // Handles gestures on the video. One finger pans when zoomed or swipes to zoom when not, and
    // two fingers pinch-zoom in steps of change. A release after less than 6 px of horizontal
    // movement counts as a tap. On release, the view angles are clamped by zoom level. mPreviousX
    // and mPreviousY are updated after every event, so the next move is measured from there.
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        try {
            final float y = e.getY();
            final float x = e.getX();

            switch (e.getAction() & MotionEvent.ACTION_MASK) {
                // 手指压下屏幕
                case MotionEvent.ACTION_DOWN:
                    mode = DRAG;
                    mDownX = e.getX();
                    mDownY = e.getY();
                    // A two-pointer ACTION_DOWN goes straight to ZOOM; a second finger normally
                    // arrives as ACTION_POINTER_DOWN.
                    if (e.getPointerCount() == 2) {
                        mode = ZOOM;
                        break;
                    }

                    if (e.getPointerCount() == 1) {
                        mode = DRAG;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mode == DRAG) {
                        mDownX2 = e.getX();
                        if (Math.abs(mDownX - mDownX2) <6) {
                            onTouchClick(v);
                        }

                        // swipeState 1 means the last drag was an unzoomed swipe, so the view snaps back
                        // to its initial scale and angles.
                        if (swipeState == 1) {
                            renderer.xAngle = 0;
                            renderer.yAngle = 0;
                            renderer.scaleX = renderer.scaleInitX;
                            renderer.scaleY = renderer.scaleInitY;
                            swipeState = 0;
                        }

                        // For deviceType -1 outside 180 mode, mAngleX and mAngleY are clamped to a
                        // limit chosen by scaleX: above 4 gives 85, above 3 gives 80, above 2
                        // gives 70, above 1.5 gives 60, and otherwise 40. Several Y cases first
                        // lower a limit of 70 or more to 40. With scaleX 2.5, mAngleX 90 and
                        // mAngleY -75, X becomes 70 and Y becomes -40.
                        if(Constants.deviceType == -1 && renderer._is180Open == 0) {
                            if (renderer.scaleX > 4) {
                                base = 85;
                            } else if (renderer.scaleX > 3) {
                                base = 80;

                            } else if (renderer.scaleX > 2) {
                                base = 70;
                            } else if (renderer.scaleX > 1.5) {
                                base = 60;
                            } else  {
                                base = 40;
                            }

                            if (renderer.mAngleX > base) {
                                renderer.mAngleX = base;
                                if (renderer.mAngleY < -base) {
                                    if(base >= 70) {
                                        base = 40;
                                    }
                                    renderer.mAngleY = -base;
                                }

                                if (renderer.mAngleY > base) {
                                    if(base >= 70) {
                                        base = 40;
                                    }
                                    renderer.mAngleY = base;
                                }

                            } else if (renderer.mAngleX < -base) {
                                renderer.mAngleX = -base;
                                if (renderer.mAngleY > base) {
                                    if(base >= 70) {
                                        base = 40;
                                    }
                                    renderer.mAngleY = base;
                                }

                                if (renderer.mAngleY < -base) {
                                    if(base >= 70) {
                                        base = 40;
                                    }
                                    renderer.mAngleY = -base;
                                }

                            } else {
                                if (renderer.mAngleY > base) {
                                    renderer.mAngleY = base;
                                } else if (renderer.mAngleY < -base) {
                                    if(base >= 70) {
                                        base = 40;
                                    }
                                    renderer.mAngleY = -base;
                                }
                            }
                        } else {
                            // Other views clamp xAngle and yAngle to 3.5, 2.5, 1.7, 1.2 or 0.7 by
                            // the same scaleX steps, and tempX keeps the unclamped xAngle. With
                            // scaleX 1.8 and xAngle 1.5, xAngle becomes 1.2 and tempX 1.5.
                            if (renderer.scaleX > 4) {
                                base = 3.5f;
                            } else if (renderer.scaleX > 3) {
                                base = 2.5f;

                            } else if (renderer.scaleX > 2) {
                                base = 1.7f;
                            } else if (renderer.scaleX > 1.5) {
                                base = 1.2f;
                            } else {
                                base = 0.7f;
                            }


                            if (renderer.xAngle > base) {
                                tempX = renderer.xAngle;
                                renderer.xAngle = base;
                                if (renderer.yAngle < -base) {
                                    renderer.yAngle = -base;
                                }

                                if (renderer.yAngle > base) {
                                    renderer.yAngle = base;
                                }

                            } else if (renderer.xAngle < -base) {
                                tempX = renderer.xAngle;
                                renderer.xAngle = -base;
                                if (renderer.yAngle > base) {
                                    renderer.yAngle = base;
                                }

                                if (renderer.yAngle < -base) {
                                    renderer.yAngle = -base;
                                }

                            } else {
                                if (renderer.yAngle > base) {
                                    renderer.yAngle = base;
                                } else if (renderer.yAngle < -base) {
                                    renderer.yAngle = -base;
                                }
                            }
                        }

                    }
                    break;
                // 第二根手指离开屏幕
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Zoom starts only when the fingers are more than 10 px apart, and that
                    // distance becomes the reference.
                    if (calcDist(e) > 10f) {
                        mode = ZOOM;
                        oldDist = calcDist(e);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == ZOOM) {
                        float newDist = calcDist(e);
                        // A step happens only when the distance has changed by more than 15 px
                        // since the last step, because oldDist moves only then. From 200 px, 210
                        // does nothing, and 220 makes one step with 220 as the new reference.
                        float gapLength = newDist - oldDist;
                        if (gapLength == 0) {
                            break;
                        } else if (Math.abs(gapLength) > 15.0f) {
                            if (gapLength > 0) {
                                // Growth stops once scaleX exceeds maxZoom. The test comes before
                                // the add, so with maxZoom 4 a scale of 4.0 can still reach 4.1.
                                // For deviceType -1, the first zoom-in leaves 180 mode and lowers
                                // maxZoom to 3.
                                if (renderer.scaleX > maxZoom) {

                                } else {
                                    renderer.scaleX = renderer.scaleX + change;
                                    renderer.scaleY = renderer.scaleY + change;
                                    if (Constants.deviceType == -1) {
                                        if(renderer._is180Open != 0) {
                                            renderer._is180Open = 0;
                                            renderer.changeMatrix();
                                            maxZoom = 3;
                                        }

                                        renderer.wheelEvent(gapLength);
                                    }
                                }
                            } else {
                                // At or below the initial scale, the angles reset. For deviceType
                                // -1 outside 180 mode, shrinking continues until scaleX drops
                                // below 1, which restores 180 mode with maxZoom 4.
                                if (renderer.scaleX <= renderer.scaleInitX) {
                                    renderer.xAngle = 0;
                                    renderer.yAngle = 0;
                                    if (Constants.deviceType == -1 && renderer._is180Open != 1) {
                                        renderer.scaleX -= change;
                                        renderer.scaleY -= change;
                                        if (renderer.scaleX < 1) {
                                            renderer._is180Open = 1;
                                            renderer.changeMatrix();
                                            maxZoom = 4;
                                            _clickFlag = 0;
                                        }
                                    } else {
                                        renderer.scaleX = renderer.scaleInitX;
                                        renderer.scaleY = renderer.scaleInitY;
                                    }
                                    break;

                                } else {
                                    if ((tempX > base || tempX < -base)
                                            && (base == 3 || base == 1.5)) {

                                        renderer.xAngle = 0;
                                        renderer.yAngle = 0;
                                        renderer.scaleX = renderer.scaleInitX;
                                        renderer.scaleY = renderer.scaleInitY;
                                        tempX = 0;
                                        break;

                                    } else {
                                        renderer.scaleX -= change;
                                        renderer.scaleY -= change;

                                        if (Constants.deviceType == -1) {
                                            renderer.wheelEvent(gapLength);
                                        }
                                    }
                                }
                            }
                            oldDist = newDist;
                        }

                    } else if (mode == DRAG) {

                        // Panning when zoomed: a 100 px move adds 0.2 to xAngle and 10 to mAngleX.
                        // yAngle moves against the finger and mAngleY with it.
                        if (renderer.scaleX > 1) {
                            // 拖动画面
                            float dy = y - mPreviousY;
                            float dx = x - mPreviousX;
                            renderer.xAngle += dx * 0.002f;
                            renderer.yAngle -= dy * 0.002f;

                            renderer.mAngleX += dx * 0.1f;
                            renderer.mAngleY += dy * 0.1f;
                            swipeState = 0;

                        } else if (renderer.scaleX <= 1) {
                            // Unzoomed, a one-finger move acts as a swipe measured from the down
                            // point, staying within 10 px on the other axis. Right or up shrinks
                            // while at or above the initial scale. Down enlarges by change - 0.07
                            // (0.03 per event) and leaves 180 mode. Left does nothing. swipeState
                            // 1 snaps back on release, and the downward case sets 2 so the
                            // enlarged view stays.
                            if (swipeState == 0) {
                                swipeState = 1;
                            }
                            mCurrentPosX = e.getX();
                            mCurrentPosY = e.getY();
                            if (mCurrentPosX - mDownX > 0
                                    && (Math.abs(mCurrentPosY - mDownY) < 10)) {
                                if (renderer.scaleX >= renderer.scaleInitX) {
                                    renderer.scaleX -= change;
                                    renderer.scaleY -= change;
                                }

                            } else if (mCurrentPosX - mDownX < 0
                                    && (Math.abs(mCurrentPosY - mDownY) < 10)) {
                                // 向左水平滑动不处理
                            } else if (mCurrentPosY - mDownY > 0
                                    && (Math.abs(mCurrentPosX - mDownX) < 10)) {
                                swipeState = 2;
                                renderer.scaleX += (change - 0.07f);
                                renderer.scaleY += (change - 0.07f);
                                if(Constants.deviceType == -1 && renderer._is180Open != 0) {
                                    renderer._is180Open = 0;
                                    renderer.changeMatrix();
                                    maxZoom = 3;
                                }

                            } else if (mCurrentPosY - mDownY < 0
                                    && (Math.abs(mCurrentPosX - mDownX) < 10)) {
                                if (renderer.scaleX >= renderer.scaleInitX) {
                                    renderer.scaleX -= change;
                                    renderer.scaleY -= change;
                                }
                            }
                        }

                    }

                    // Only stream 0 is redrawn here on touch.
                    if (_stream == 0) {
                        glView.requestRender();
                    }
                    break;
                default:
                    break;

            }

            mPreviousY = y;
            mPreviousX = x;
        } catch (Exception ex) {

        }

        return true;
    }

    // Counts taps on the same view. The first tap posts a 300 ms message to _tapHandler, and
    // selected() then receives the number of taps made within that window.
    public void onTouchClick(View v) {
        if (v.equals(_lastClickedView)) {
            _nClickedCount++;
        } else {
            _nClickedCount = 1;
            Message msg = new Message();
            msg.what = DOUBLE_CLICKED;
            msg.obj = v;
            _tapHandler.sendMessageDelayed(msg, 300);
        }
        _lastClickedView = v;
    }

    // Two or more taps on a deviceType -1 view toggle 180 mode, with maxZoom 3 outside it and 4
    // inside. Leaving by double tap needs _clickFlag 0; leaving sets it to 1, and returning to 180
    // mode here or by pinch-out sets it back to 0. A single tap in landscape shows or hides the
    // footer.
    public void selected(int nClickedCount) {
        if(nClickedCount > 1 && Constants.deviceType == -1) {
            if(renderer._is180Open != 0 && _clickFlag == 0) {
                _clickFlag = 1;
                renderer._is180Open = 0;
                renderer.changeMatrix();
                maxZoom = 3;
            } else if(renderer._is180Open != 1){
                renderer._is180Open = 1;
                renderer.changeMatrix();
                maxZoom = 4;
                _clickFlag = 0;
            }

        }

        if (nClickedCount == 1 && _isScreen) {
            if (footer.getVisibility() == View.GONE) {
                footer.setVisibility(View.VISIBLE);
            } else if (footer.getVisibility() == View.VISIBLE) {
                footer.setVisibility(View.GONE);
            }
        }
    }

    // Closes a tap window: selected gets the count and the counter resets, so the next tap opens a
    // new 300 ms window. It is a handler separate from MyHandler, so DOUBLE_CLICKED (100) does not
    // meet MyHandler's case 100.
    @SuppressLint("HandlerLeak")
    class TapHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOUBLE_CLICKED:
                    selected(_nClickedCount);
                    _nClickedCount = 0;
                    _lastClickedView = null;
                    break;
                default:
                    break;
            }
        }
    }

    // Gesture modes for onTouch.
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    public static final int DOUBLE_CLICKED = 100;
    private float mPreviousY;
    private float mPreviousX;
    private int mode = NONE; // 初始状态
    float oldDist;// 两根手指的开始距离
    private float mDownX, mDownY, mDownX2;
    float tempX;
    // Clamp limit from the last release; the pinch-in branch compares tempX with it.
    float base = 1.5f;
    // swipeState is 0 for none, 1 for an unzoomed swipe to undo on release, and 2 for a downward
    // swipe to keep. maxZoom is the scale above which pinch-out stops: 4 in 180 mode, 3 outside.
    private int swipeState = 0, maxZoom = 4;
    // Zoom step per gesture event, shared as a static.
    public static float change = 0.1f;

    protected TapHandler _tapHandler = new TapHandler();
    int _nClickedCount = 0;
    View _lastClickedView = null;
    // 1 after a double tap has left 180 mode. It blocks leaving again by double tap until 180 mode
    // is restored.
    int _clickFlag = 0;

    // 两根手指之间的距离
    public float calcDist(MotionEvent e) {
        // Distance in px between the first two pointers. It reads pointer index 1, so at least two
        // pointers must be down.
        float x = e.getX(0) - e.getX(1);
        float y = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // Scans Constants._subUserList for this devSid and reads the rights bits. A later match
    // overwrites an earlier one, and no match leaves both false. State 10 (8 + 2) grants talk and
    // record; state 2 grants record only.
    public void getSubUserRights() {
        for (int i = 0; i < Constants._subUserList.size(); i++) {

            if (devSid.equals(Constants._subUserList.get(i).getDid())) {
                _subUserState = Constants._subUserList.get(i).getState();
                _isRightsTalk = ((_subUserState & 8) == 8);
                _isRightsRecord = ((_subUserState & 2) == 2);
            }
        }
    }

    // 1 after a seek has forced software decoding in the current playback session.
    private int gpuResetDone = 0;

    // Only prints the three axis values to standard output; Math.toDegrees is applied to x for
    // that print alone.
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[SensorManager.DATA_X];
        float y = event.values[SensorManager.DATA_Y];
        float z = event.values[SensorManager.DATA_Z];
        System.out.println("x------------->" + Math.toDegrees(x) + " " + z);
        System.out.println("y------------->" + y);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
