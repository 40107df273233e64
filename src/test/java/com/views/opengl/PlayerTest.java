/*
 * Robolectric tests for Fun_RealPlayerOpenGL against the in-process cloud server and the P2P SDK,
 * covering live frames and speed text, stream choice, snapshot and record files, sound and
 * push-to-talk, GPU decoding, 180° mode, timeline playback and touch gestures. setUp resets the
 * server, sets the player's run flag and device type, and points ImagePath and RecordPath at fresh
 * temporary folders. open() builds the player from a DeviceParcel intent, first tearing down any
 * earlier one; for live tests it waits until the P2P session and decoder queue exist. Frames,
 * audio and timers run on other threads, while UI changes pass through the main looper, so run()
 * and waitFor() sleep in real time and advance the looper clock together. Private player fields
 * are read by reflection.
 */
package com.views.opengl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bean.DeviceParcel;
import com.bean.SubUser;
import com.prilalix.laviewpano.R;
import com.utils.Constants;
import com.views.analog.camera.encode.DecoderQueueOpengl;
import com.views.Main;
import com.views.setting.SETMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import P2P.SDK;
import P2P.ViESurfaceRenderer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Gives each test empty folders, so the snapshot and record checks only see files made by that
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The current player's controller and instance; open() replaces both, and tearDown closes
     * them.
     */
    private ActivityController<Fun_RealPlayerOpenGL> ctl;
    private Fun_RealPlayerOpenGL p;
    /**
     * Same pattern as the player's clock text and the timeline's getTime(), so the values can be
     * parsed and compared in milliseconds.
     */
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Amplitude written by the fake microphone; volatile because the recorder thread reads it
     * while the test thread changes it.
     */
    static volatile short level = 0;

    @Before
    public void setUp() throws Exception {
        cloud.CloudServer.start();
        cloud.CloudServer.reset();
        // A static flag, set before every open so the player's threads run.
        Fun_RealPlayerOpenGL._runFlag = true;
        Constants.deviceType = 0;
        Constants.ImagePath = tmp.newFolder("my-images").getPath();
        // RecordPath ends with a separator because the player builds recording names by appending
        // to it; ImagePath does not, and new File(ImagePath, month) joins it.
        Constants.RecordPath = tmp.newFolder("records").getPath() + File.separator;
    }

    @After
    public void tearDown() {
        // Nothing to close when the test never opened a player; the player is stopped before the
        // lifecycle winds down.
        if (ctl != null) {
            p.stop();
            ctl.pause().stop().destroy();
        }
    }

    private Fun_RealPlayerOpenGL open(String sid, int owner, boolean live) throws Exception {
        // One channel and the name "Living Room", which the snapshot file name and dev_name checks
        // expect; owner is 1 for the owner and 0 for a sub-user.
        DeviceParcel d = new DeviceParcel();
        d.sid = sid;
        d.devname = "Living Room";
        d.channels = 1;
        d.isowner = owner;
        // The Parcelable cast picks the putExtra(Parcelable) overload; the settings test later
        // reads the same object back with getSerializableExtra.
        return open(new Intent(RuntimeEnvironment.getApplication(), Fun_RealPlayerOpenGL.class).putExtra("device", (android.os.Parcelable) d), live);
    }

    private Fun_RealPlayerOpenGL open(Intent i, boolean live) throws Exception {
        if (ctl != null) {
            // Only one player is live at a time, so an earlier one is stopped and destroyed first.
            tearDown();
        }
        ctl = Robolectric.buildActivity(Fun_RealPlayerOpenGL.class, i).setup();
        p = ctl.get();
        if (live) {
            // Live tests wait for a P2P connection and a decoder queue before touching the
            // controls.
            waitFor(() -> SDK._isP2pSuccess && p._decoderQueue != null);
        }
        return p;
    }

    // runs the main looper with its clock about in step with real time
    private static void run(long ms) throws Exception {
        // Rounds of 20 ms, with any remainder rounded up: run(30) runs two rounds, which is 40 ms
        // of sleep and looper time.
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void waitFor(Callable<Boolean> c) throws Exception {
        boolean ok;
        // Up to 500 rounds of about 20 ms, so roughly 10 s before the assert fails.
        for (int i = 0; !(ok = c.call()) && i < 500; i++) {
            run(20);
        }
        assertTrue(ok);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField only looks at the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private String text(int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    private String str(int res) {
        return p.getString(res);
    }

    // 0 while the player swaps the image (the first volume bar is set off the main thread)
    private int img(int id) {
        android.graphics.drawable.Drawable d = ((ImageView) p.findViewById(id)).getDrawable();
        // getCurrent resolves a container drawable to the one shown, and its creating resource id
        // is compared with R.drawable constants.
        return d == null ? 0 : shadowOf(d.getCurrent()).getCreatedFromResId();
    }

    private boolean toast(int res) {
        return str(res).equals(ShadowToast.getTextOfLatestToast());
    }

    private void click(int id) {
        p.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent ev(int action, float... xy) {
        // The floats are x,y pairs, one per pointer, with ids 0 to n−1; for example
        // ev(ACTION_DOWN, 100, 10) is a single pointer at (100, 10), and four floats make two
        // pointers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        // Down time, event time and meta state are 0, and both precisions are 1; only action,
        // pointer count and coordinates matter here.
        return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @SuppressWarnings("unchecked")
    private List<RecordTimeBean> list() throws Exception {
        // The player's list of today's (or the scrolled day's) recording segments.
        return (List<RecordTimeBean>) field(p, "dirInfoList");
    }

    // drags the timeline so that its centre shows time t, waiting out the player's 1 s throttle
    private void scrollTo(long t) throws Exception {
        run(1100);
        ScaleScrollView v = (ScaleScrollView) p.findViewById(R.id.scalePanel);
        // The timeline is taken as 3082 px per 86400 s, so a target one hour earlier gives dx =
        // 3600 × 3082 / 86400 ≈ 128.4 px; a positive dx drags right and moves the centre back in
        // time.
        float dx = (fmt.parse(v.getTime()).getTime() - t) / 1000f * 3082f / 86400f;
        // A single down, move and up at y = 10 on the timeline is one drag.
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 10));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 100 + dx, 10));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 100 + dx, 10));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void liveViewShowsFramesAndSpeedAndBackCloses() throws Exception {
        open("CAM0001", 1, true);
        // 352 is the width the renderer takes from the first live frames, so it shows that frames
        // are being drawn.
        waitFor(() -> (Integer) field(p.renderer, "width") == 352);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The speed text only ends with "KB/s" once the speed timer has measured data.
        waitFor(() -> text(R.id.realplayer_dataflow_txt).endsWith("KB/s"));
        long ctx = SDK._sessionIdContext;
        click(R.id.btn_back_video);
        assertTrue(p.isFinishing());
        // Back clears the session context and the channel map, and the bitrate for the old context
        // becomes -1.
        assertEquals(0, SDK._sessionIdContext);
        assertTrue(SDK._ChannelPlayContext.isEmpty());
        assertEquals(-1, SDK.P2PGetBitrate(ctx));
    }

    @Test
    public void liveClockFollowsTheFrames() throws Exception {
        open("CAM0001", 1, true);
        long opened = fmt.parse(text(R.id.result_text)).getTime();
        // The clock must move at least 2 s past its first shown time, driven by incoming frames.
        waitFor(() -> fmt.parse(text(R.id.result_text)).getTime() >= opened + 2000);
    }

    @Test
    public void streamPopupReopensOnChosenStreamAndSavesIt() throws Exception {
        open("CAM0001", 1, true);
        click(R.id.stream_setting);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.stream_high).performClick();
        // Choosing high saves streamCode 0 and relabels the button; the new stream is 640 wide,
        // both in the SDK and the renderer.
        assertEquals(0, p.getSharedPreferences("STREAM", Context.MODE_PRIVATE).getInt("streamCode", -1));
        assertEquals(str(R.string.Video_pop_high), text(R.id.stream_setting));
        waitFor(() -> SDK._width == 640 && (Integer) field(p.renderer, "width") == 640);
    }

    // GPU decoding stops the frame queue; a stream change then still reopens the channel
    @Test
    public void streamChangeWithGpuDecodingReopens() throws Exception {
        open("CAM0001", 1, true);
        click(R.id.btn_play_gpu);
        // GPU decoding drops the decoder queue, yet a stream change must still reach 640 width.
        assertNull(p._decoderQueue);
        click(R.id.stream_setting);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.stream_high).performClick();
        assertEquals(0, p.getSharedPreferences("STREAM", Context.MODE_PRIVATE).getInt("streamCode", -1));
        waitFor(() -> SDK._width == 640);
    }

    // frames still queued at a stream change or stop are no longer counted
    @Test
    public void clearedQueueCountsNoFrames() throws Exception {
        // No handler is passed; stopping the thread and joining it leaves no consumer, so all 12
        // added frames stay queued until clearQueue.
        DecoderQueueOpengl q = new DecoderQueueOpengl(null);
        q.Start();
        q.runFlag = false;
        ((Thread) field(q, "_thread")).join();
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(4);
        for (int i = 0; i < 12; i++) {
            q.addData(b, b, b, new int[4], i);
        }
        q.clearQueue();
        assertEquals(0, q.getQueueSize());
    }

    // pause and resume recreate the player; the old instance's speed timer ends with it
    @Test
    public void resumeRecreatesAndCancelsTheOldSpeedTimer() throws Exception {
        open("CAM0001", 1, true);
        waitFor(() -> p._dataTimer != null);
        // The old instance's timer, kept before pause and resume replace the activity.
        java.util.Timer old = p._dataTimer;
        ctl.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(p, ctl.get());
        p = ctl.get();
        // Timer.schedule throws IllegalStateException once the timer is cancelled, so the throw
        // proves the old timer was cancelled.
        assertThrows(IllegalStateException.class, () -> old.schedule(new java.util.TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void centerIsRefusedForDefinitionOneAndSavedCenterFallsBack() throws Exception {
        // A saved streamCode of 2 with the device's own key at 1 makes the player open at 1, the
        // low stream, and save that.
        RuntimeEnvironment.getApplication().getSharedPreferences("STREAM", Context.MODE_PRIVATE).edit()
                .putInt("streamCode", 2).putInt("CAM0001", 1).commit();
        open("CAM0001", 1, true);
        assertEquals(1, p.getSharedPreferences("STREAM", Context.MODE_PRIVATE).getInt("streamCode", -1));
        assertEquals(str(R.string.Video_pop_low), text(R.id.stream_setting));
        click(R.id.stream_setting);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.stream_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Centre is refused for this device with a toast, and the saved code stays 1.
        assertTrue(toast(R.string.Video_stream_center_error));
        assertEquals(1, p.getSharedPreferences("STREAM", Context.MODE_PRIVATE).getInt("streamCode", -1));
    }

    @Test
    public void snapshotWritesBmpUnderMonthFolder() throws Exception {
        open("CAM0001", 1, true);
        // The month folder name is taken before the click, from the current date in yyyyMM form.
        String month = new SimpleDateFormat("yyyyMM").format(new java.util.Date());
        click(R.id.btn_play_cut);
        File dir = new File(Constants.ImagePath, month);
        waitFor(() -> dir.list().length == 1 && toast(R.string.Video_snap_success));
        File f = dir.listFiles()[0];
        // The name is 14 digits plus the device name without its space; the size check means a
        // full frame was written, at least 51200 bytes.
        assertTrue(f.getName(), f.getName().matches("\\d{14}LivingRoom\\.bmp"));
        assertTrue(f.length() >= 50 * 1024);
    }

    @Test
    public void recordStartsAfterSnapshotAndEndsInMp4() throws Exception {
        open("CAM0001", 1, true);
        click(R.id.btn_play_video);
        // The base path is set by the first click; the .h264 data and a .bmp snapshot share it,
        // and stopping produces the .mp4.
        String base = p._recordfileName;
        assertTrue(base.startsWith(Constants.RecordPath));
        waitFor(() -> new File(base + ".h264").length() > 0);
        assertTrue(new File(base + ".bmp").isFile());
        click(R.id.btn_play_video);
        assertTrue(toast(R.string.Video_record_end));
        assertTrue(new File(base + ".mp4").length() > 0);

        // With the H.265 flag set, recording is refused with alertMsg56; the flag is reset at once
        // so later steps use H.264.
        ViESurfaceRenderer._isH265 = true;
        click(R.id.btn_play_video);
        ViESurfaceRenderer._isH265 = false;
        assertTrue(toast(R.string.alertMsg56));
        // An unwritable record folder makes recording fail with the storage-space toast.
        Constants.RecordPath = "/proc/no_room/";
        click(R.id.btn_play_video);
        assertTrue(toast(R.string.Video_Storage_space_err));
    }

    @Test
    public void soundToggleAndPushToTalkWithVolumeBars() throws Exception {
        // Keys are the sid plus "202" and plus "203"; with both at 1 the player opens talk and
        // sound for this camera.
        RuntimeEnvironment.getApplication().getSharedPreferences("Device_List", Context.MODE_PRIVATE).edit()
                .putInt("CAM0001202", 1).putInt("CAM0001203", 1).commit();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int off, int len, boolean b) {
                for (int i = 0; i < len; i++) {
                    // Samples alternate between +level and −level, so the measured volume follows
                    // level; each read sleeps 20 ms like a real capture.
                    a[off + i] = (short) (i % 2 == 0 ? level : -level);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return len;
            }
        });
        level = 0;
        AtomicInteger heard = new AtomicInteger();
        // Counts every PCM sample the player writes to an AudioTrack, from any thread.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> heard.addAndGet(pcm.length));
        open("CAM0001", 1, true);
        // Waits for the talk session, a silent microphone and some sound output before toggling
        // anything.
        waitFor(() -> SDK._sessionIdContextTalk != 0 && p._talkRecorder.volume == 0 && heard.get() > 0);
        assertEquals(R.drawable.real_audio1, img(R.id.btn_play_audio));
        click(R.id.btn_play_audio);
        assertFalse(p._bSound);
        assertEquals(R.drawable.real_audio2, img(R.id.btn_play_audio));
        // Lets sound already buffered before the toggle play out, then expects 500 ms of silence.
        run(200);
        heard.set(0);
        run(500);
        assertEquals(0, heard.get());
        click(R.id.btn_play_audio);
        assertTrue(p._bSound);
        waitFor(() -> heard.get() > 0);

        View talk = p.findViewById(R.id.btn_play_talk);
        talk.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 5, 5));
        // Pressing the talk button opens talk at once, shows the recording panel and swaps the
        // button image.
        assertTrue(Constants.isOpenTalk);
        assertEquals(View.VISIBLE, p.findViewById(R.id.ll_record).getVisibility());
        assertEquals(R.drawable.talk2, img(R.id.btn_play_talk));
        // level (amplitude) -> dB -> bar: 10 -> 20 p1, 51 -> 34 p2, 57 -> 35 p3, 80 -> 38 p4, 1000 -> 60 p5
        short[] amp = {10, 51, 57, 80, 1000};
        int[] bars = {R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4, R.drawable.p5};
        for (int i = 0; i < amp.length; i++) {
            // Each amplitude is held until the volume image shows the expected bar.
            level = amp[i];
            final int bar = bars[i];
            waitFor(() -> img(R.id.iv_volume) == bar);
        }
        // Releasing closes talk, hides the panel and restores the button image.
        talk.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 5, 5));
        assertFalse(Constants.isOpenTalk);
        assertEquals(View.GONE, p.findViewById(R.id.ll_record).getVisibility());
        assertEquals(R.drawable.talk1, img(R.id.btn_play_talk));
    }

    // a camera with sound output but no microphone: release closes the talk that press opened
    @Test
    public void talkWithoutAudioInputClosesOnRelease() throws Exception {
        // Here "202" is 0 and "203" is 1; press and release must still open and close talk in
        // pairs.
        RuntimeEnvironment.getApplication().getSharedPreferences("Device_List", Context.MODE_PRIVATE).edit()
                .putInt("CAM0001202", 0).putInt("CAM0001203", 1).commit();
        open("CAM0001", 1, true);
        View talk = p.findViewById(R.id.btn_play_talk);
        talk.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 5, 5));
        assertTrue(Constants.isOpenTalk);
        talk.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 5, 5));
        assertFalse(Constants.isOpenTalk);
        assertEquals(View.GONE, p.findViewById(R.id.ll_record).getVisibility());
        assertEquals(R.drawable.talk1, img(R.id.btn_play_talk));
    }

    @Test
    public void gpuDecodingToggles() throws Exception {
        open("CAM0001", 1, true);
        click(R.id.btn_play_gpu);
        assertTrue(toast(R.string.Video_start_gpu));
        assertEquals(R.drawable.gpu_true, img(R.id.btn_play_gpu));
        // Turning GPU on makes the debugger able to decode, and the decoder is configured once
        // frames arrive.
        assertTrue(p._decoderDebugger.isCanDecode());
        waitFor(() -> p._decoderDebugger.configured == 1);
        click(R.id.btn_play_gpu);
        assertTrue(toast(R.string.Video_stop_gpu));
        assertFalse(Fun_RealPlayerOpenGL.isGpu);
        // An H.265 stream refuses GPU decoding; the flag is reset right after the click.
        ViESurfaceRenderer._isH265 = true;
        click(R.id.btn_play_gpu);
        ViESurfaceRenderer._isH265 = false;
        assertTrue(toast(R.string.Video_err_gpu));
    }

    // the device list sets the 180° type: GPU is refused and a double tap toggles 180° mode; an ordinary camera takes GPU
    @Test
    public void a180CameraFromTheListRefusesGpuAndDoubleTapToggles180() throws Exception {
        // Builds a full Main so the player is opened from its device list, as in the app, instead
        // of from a hand-made parcel.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Constants.ETShostUrl = Constants.hostUrl = "http://127.0.0.1:80";
        Constants.userid = "10001";
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.cloud_list);
        // The cloud list must show all four devices before item positions are used.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 4);
        list.performItemClick(null, 0, 0);
        open(shadowOf(main).getNextStartedActivity(), true);
        assertEquals("Living Room", text(R.id.dev_name));
        click(R.id.btn_play_gpu);
        assertTrue(toast(R.string.Video_err_gpu));
        assertFalse(Fun_RealPlayerOpenGL.isGpu);
        // Item 0 is the 180° camera: GPU is refused and 180° mode starts on.
        assertEquals(1, p.renderer._is180Open);
        View gl = p.findViewById(R.id.gl_SurfaceViewPlay1);
        // Two quick taps form the double tap; run(400) lets the delayed tap handling finish and
        // switch 180° mode off.
        for (int i = 0; i < 2; i++) {
            gl.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
            gl.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 100, 100));
        }
        run(400);
        assertEquals(0, p.renderer._is180Open);

        // Item 3 is an ordinary camera, so GPU decoding starts.
        list.performItemClick(null, 3, 3);
        open(shadowOf(main).getNextStartedActivity(), true);
        assertEquals("Shared Door", text(R.id.dev_name));
        click(R.id.btn_play_gpu);
        assertTrue(toast(R.string.Video_start_gpu));
    }

    @Test
    public void playbackAlongTheTimeline() throws Exception {
        open("CAM0001", 1, true);
        waitFor(() -> !list().isEmpty());
        // into today's last recording: it plays and the clock follows
        RecordTimeBean seg = list().get(list().size() - 1);
        // One minute into the last recording, so the target is inside a segment.
        long t = seg.startTime.getTimeInMillis() + 60000;
        scrollTo(t);
        waitFor(() -> p.isPlayBack);
        // Playback is confirmed when the clock shows at least 1 s past the target.
        waitFor(() -> fmt.parse(text(R.id.result_text)).getTime() >= t + 1000);
        // back in playback returns to live, which reloads today's list
        click(R.id.btn_back_video);
        assertFalse(p.isPlayBack);
        // Live is back when the stream is 352 wide again and today's list has reloaded.
        waitFor(() -> SDK._width == 352 && !list().isEmpty());
        // past midnight: yesterday's list
        Calendar y = Calendar.getInstance();
        // 23:00 on the previous day; the list must then start on that day.
        y.add(Calendar.DAY_OF_MONTH, -1);
        y.set(Calendar.HOUR_OF_DAY, 23);
        scrollTo(y.getTimeInMillis());
        String day = new SimpleDateFormat("yyyy-MM-dd").format(y.getTime());
        waitFor(() -> list().size() > 1 && fmt.format(list().get(0).startTime.getTime()).startsWith(day));
        // a recording's end moves to the next one
        List<RecordTimeBean> l = list();
        int n = l.size();
        // substring(11) drops "yyyy-MM-dd ", leaving the fixed-width HH:mm:ss of the last
        // segment's start, so string order equals time order.
        String next = fmt.format(l.get(n - 1).startTime.getTime()).substring(11);
        // Two seconds before the last segment's end is taken now, before later scrolls reload the
        // list.
        long last = l.get(n - 1).endTime.getTimeInMillis() - 2000;
        // Two seconds before the second-to-last segment ends, so playback soon runs past it into
        // the next one.
        scrollTo(l.get(n - 2).endTime.getTimeInMillis() - 2000);
        waitFor(() -> p.isPlayBack);
        waitFor(() -> text(R.id.result_text).substring(11).compareTo(next) >= 0);
        // past the last one it returns to live, where the clock shows today again
        scrollTo(last);
        // Past the final segment the player goes live again at width 352.
        waitFor(() -> !p.isPlayBack && SDK._width == 352);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        waitFor(() -> text(R.id.result_text).startsWith(today));
    }

    @Test
    public void timelineGapDoesNotPlay() throws Exception {
        open("CAM0001", 1, true);
        waitFor(() -> !list().isEmpty());
        // Five seconds after the last segment is a gap: no playback starts and live stays
        // connected.
        scrollTo(list().get(list().size() - 1).endTime.getTimeInMillis() + 5000);
        run(300);
        assertFalse(p.isPlayBack);
        assertTrue(SDK._isP2pSuccess && SDK._width == 352);
    }

    @Test
    public void subUserWithoutRecordRightHasNoTimeline() throws Exception {
        SubUser u = new SubUser();
        u.setDid("CAM0003");
        // A sub-user of CAM0003 with state 8, opened as non-owner without waiting for live; the
        // static list is cleared afterwards so other tests are unaffected.
        u.setState(8);
        Constants._subUserList.clear();
        Constants._subUserList.add(u);
        open("CAM0003", 0, false);
        assertEquals(View.GONE, p.findViewById(R.id.linear_timeline).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.btn_setting_video).getVisibility());
        Constants._subUserList.clear();
    }

    @Test
    public void settingsButtonOpensDeviceSettings() throws Exception {
        open("CAM0001", 1, false);
        click(R.id.btn_setting_video);
        Intent i = shadowOf(p).getNextStartedActivity();
        assertEquals(SETMainActivity.class.getName(), i.getComponent().getClassName());
        // The settings screen receives the same device, read back as Serializable.
        assertEquals("CAM0001", ((DeviceParcel) i.getSerializableExtra("device")).sid);
    }

    @Test
    public void fullScreenAndGestures() throws Exception {
        open("CAM0001", 1, false);
        click(R.id.realplayer_flow_fullscreen);
        // Full screen asks for sensor landscape; the qualifier change plus configurationChange
        // then apply the landscape layout.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, p.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        ctl.configurationChange(new Configuration(p.getResources().getConfiguration()));
        // In landscape the base scale is 0.4 and the header is hidden.
        assertEquals(0.4f, p.renderer.scaleBase, 0.001);
        assertEquals(View.GONE, p.findViewById(R.id.hhheader).getVisibility());
        View gl = p.findViewById(R.id.gl_SurfaceViewPlay1);
        // pinch out: a 40 px wider gap zooms in one step
        gl.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
        // Pointer index 1 is shifted into the action, so POINTER_DOWN refers to the second
        // pointer; the gap goes from 100 px to 140 px.
        gl.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        gl.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 100, 100, 240, 100));
        gl.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 240, 100));
        gl.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 100, 100));
        // One pinch step gives 1.1.
        assertEquals(1.1f, p.renderer.scaleX, 0.001);
        // zoomed in, a 100 px drag pans
        gl.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
        gl.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 200, 100));
        gl.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 200, 100));
        // A 100 px drag moves xAngle by 0.2 and mAngleX by 10.
        assertEquals(0.2f, p.renderer.xAngle, 0.001);
        assertEquals(10f, p.renderer.mAngleX, 0.001);
    }
}
