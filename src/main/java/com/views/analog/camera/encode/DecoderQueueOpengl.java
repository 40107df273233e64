/*
 * Buffers decoded YUV frames from a producer and renders them on a worker thread through a
 * GLFrameRenderer, pacing output by each frame's 16-bit timestamp. Producers call addData, which
 * enqueues only after Start has created the worker. run polls under the queue lock, optionally
 * turns the frame into an RGB565 bitmap for a pending screenshot, sleeps to match the timestamp
 * gap and then hands the planes to the renderer. Stop ends the loop and empties the queue.
 * recordFile and h264ToMp4 bracket a recording: the first opens a fresh .h264 file, the second
 * converts it to .mp4 and closes it.
 */
package com.views.analog.camera.encode;

import P2P.SDK;

import android.util.Log;

import com.utils.BitmapUtils;
import com.utils.ExceptionsOperator;
import com.utils.LogUtil;
import com.views.Fun_RecordPlay;
import com.views.opengl.Fun_RealPlayerOpenGL;
import com.views.opengl.yuv.GLFrameRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * @title 视频帧队列管理
 */
public class DecoderQueueOpengl implements Runnable {

	// 格式转换固定变量
	public int i_flag = 0;
	/**
	 * Timestamp of the last rendered frame; 0 means there is no previous frame, so the next one is
	 * shown without pacing.
	 */
	private int i_lstStamp = 0;
	private long l_lstshowTime = 0;
	/**
	 * Conversion buffers sized from the last snapshot frame: width*height*3 for RGB24 and
	 * width*height*2 for RGB565, so 640x480 gives 921600 and 614400 bytes.
	 */
	private byte[] toRgb24 = null;
	private byte[] toRgb565 = null;

	// 接收数据的宽度和高度
	private int m_rgb_width = 0;
	private int m_rgb_height = 0;

	// 队列定义
	private Queue<QueueBean> queue = new LinkedList<QueueBean>();
	/**
	 * Count kept beside the queue and changed only under the queue lock; run reads it to decide
	 * whether to speed playback up.
	 */
	private int pool_size = 0;

	Thread _thread = null;
	private long time;
	/**
	 * 1 for normal pacing, 2 to halve every wait while the backlog is large.
	 */
	private int dispAdjust = 1;

	// 录制的文件名称
	private String fileName = "";
	public RandomAccessFile raf = null;
	FileOutputStream outsStream;

	public Boolean _startSnap = false;

	public volatile boolean runFlag = true;
	private GLFrameRenderer renderer;

	public DecoderQueueOpengl(GLFrameRenderer renderer) {
		this.renderer = renderer;
	}

	/** 数据对象bean */
	public class QueueBean {

		public ByteBuffer getyData() {
			return yData;
		}

		public void setyData(ByteBuffer yData) {
			this.yData = yData;
		}

		public ByteBuffer getuData() {
			return uData;
		}

		public void setuData(ByteBuffer uData) {
			this.uData = uData;
		}

		public ByteBuffer getvData() {
			return vData;
		}

		public void setvData(ByteBuffer vData) {
			this.vData = vData;
		}

		public int[] getOutParam() {
			return outParam;
		}

		public void setOutParam(int[] outParam) {
			this.outParam = outParam;
		}

		public int getTimeStamp() {
			return timeStamp;
		}

		public ByteBuffer yData, uData, vData;

		public int[] outParam;

		public int timeStamp;

		QueueBean() {

		}

		QueueBean(ByteBuffer yData, ByteBuffer uData, ByteBuffer vData) {
			this.yData = yData;
			this.uData = uData;
			this.vData = vData;
		}

		QueueBean(ByteBuffer yData, ByteBuffer uData, ByteBuffer vData,
				int[] outParam, int timeStamp) {
			this.yData = yData;
			this.uData = uData;
			this.vData = vData;
			this.outParam = outParam;
			this.timeStamp = timeStamp;
		}
	}

	public void addData(ByteBuffer yData, ByteBuffer uData, ByteBuffer vData,
			int[] outParam, int timeStamp) {
		synchronized (queue) {
			// 如果线程为开，则才可以添加。防止线程还没开，就已经添加到队列。
			if (_thread != null) {
				queue.offer(new QueueBean(yData, uData, vData, outParam,
						timeStamp));
				pool_size++;
			}
		}
	}

	public int getQueueSize() {
		synchronized (queue) {
			return pool_size;
		}
	}

	/**
	 * 开启线程
	 * 
	 * @Title: Start
	 * @return void 返回类型
	 */
	public void Start() {
		try {
			synchronized (queue) {
				// Resetting runFlag lets a loop stopped by Stop run again; a new Thread is created
				// only when none is held.
				runFlag = true;
				if (_thread == null) {
					_thread = new Thread(this);
				}
				_thread.start();
			}

		} catch (Exception e) {
			System.out.println("打开失败!");
		}
	}

	/**
	 * 停止线程
	 * 
	 * @Title: Stop
	 * @return void 返回类型
	 */
	public void Stop() {
		try {
			synchronized (queue) {
				// Clearing runFlag makes run exit after its current pass, and dropping _thread
				// makes addData reject frames until Start is called again.
				runFlag = false;
				_thread = null;
				i_flag = 0;
				toRgb24 = null;
				toRgb565 = null;
				clearQueue();
			}
		} catch (Exception e) {
			System.out.println(2222);
		}
	}

	/**
	 * 清空队列
	 * 
	 * @Title: clearQueue
	 * @return void 返回类型
	 */
	public void clearQueue() {
		try {
			synchronized (queue) {
				// Each buffer's position and limit are reset and the references dropped, so the
				// discarded beans no longer hold the planes.
				while (queue.size() > 0) {
					QueueBean qbTemp = queue.poll();
					if (qbTemp != null) {
						qbTemp.yData.clear();
						qbTemp.uData.clear();
						qbTemp.vData.clear();
						qbTemp.yData = null;
						qbTemp.uData = null;
						qbTemp.vData = null;
					}
				}
				pool_size = 0;
			}
		} catch (Exception e) {
			System.out.println(11);
		}
	}

	/**
	 * 生成录像文件
	 */
	public void recordFile(String mFileName) {
		try {
			fileName = mFileName;
			// Only the data file gets the .h264 suffix; fileName keeps the bare base path.
			mFileName += ".h264";
			File file = new File(mFileName);
			if (file.exists()) {
				file.delete();
			}
			// The file is opened in rw mode and created anew, since any existing copy was deleted
			// just above.
			raf = new RandomAccessFile(file, "rw");
			// 开启录制
			_isRecording = true;
			Thread.sleep(100);
		} catch (Exception e) {
			Log.v("System.out", e.toString());
		}
	}

	/**
	 * 生成mp4文件
	 * 
	 * @Title: h264ToMp4
	 * @return void 返回类型
	 */
	public void h264ToMp4() {
		try {
			if (fileName != null && !fileName.equals("")) {
				// A result of 0 counts as a successful conversion, and only then is the .h264
				// source deleted; on any other code it stays on disk.
				int resCode = SDK.Ffmpegh264ToMp4(fileName + ".h264", "",
						fileName + ".mp4", 0);
				if (resCode == 0) {
					File file = new File(fileName + ".h264");
					if (file.exists()) {
						file.delete();
					}
				}
			}
			if (raf != null) {
				raf.close();
				raf = null;
			}
		} catch (Exception e) {
			LogUtil.e("DecoderQueue", ExceptionsOperator.getExceptionInfo(e));
		}

	}

	public boolean _isRecording = false;

	public void run() {
		while (runFlag) {
			try {
				// An empty queue leads to the 5 ms sleep below, which keeps the loop from
				// spinning.
				if (queue != null && queue.size() > 0) {
					QueueBean qbTempBean = null;
					synchronized (queue) {
						qbTempBean = queue.poll();
						pool_size--;
					}

					if (qbTempBean != null) {

						// Only while a screenshot is requested: outParam[0] and [1] are the width
						// and height, and the converted RGB565 data becomes the bitmap passed to
						// screenshot.
						if (Fun_RealPlayerOpenGL.instance != null&&Fun_RealPlayerOpenGL.instance._snapImg){
							if (m_rgb_width != qbTempBean.getOutParam()[0]
									|| m_rgb_height != qbTempBean
											.getOutParam()[1]) {
								if (toRgb24 != null) {
									toRgb24 = null;
								}
								if (toRgb565 != null) {
									toRgb565 = null;
								}
								m_rgb_width = qbTempBean.getOutParam()[0];
								m_rgb_height = qbTempBean.getOutParam()[1];
								toRgb565 = new byte[m_rgb_width * m_rgb_height * 2];
								toRgb24 = new byte[m_rgb_width * m_rgb_height * 3];
							}

							SDK.YuvToRgb(SDK._sessionIdContext,
									qbTempBean.getyData().array(),
									qbTempBean.getuData().array(),
									qbTempBean.getvData().array(),
									qbTempBean.getOutParam()[0], qbTempBean
											.getOutParam()[1],
									qbTempBean.getOutParam()[2], qbTempBean
											.getOutParam()[3], toRgb24,
									toRgb565);
							Fun_RealPlayerOpenGL.instance
									.screenshot(BitmapUtils
											.getRGB565toBitmap(
													toRgb565,
													qbTempBean
															.getOutParam()[0],
													qbTempBean
															.getOutParam()[1]));
							
						}
					
						
						// Waits until the wall time since the last frame catches up with the
						// timestamp gap; for example, a gap of 40 with 15 ms elapsed sleeps 25 ms.
						if (i_lstStamp != 0) {
							long show_time_delta = System.currentTimeMillis()
									- l_lstshowTime;
							// Stamps wrap at 16 bits, so going from 65000 to 200 gives a gap of
							// 65535 - 65000 + 200 = 735.
							int stamp_delta = qbTempBean.getTimeStamp() < i_lstStamp ? (65535
									- i_lstStamp + qbTempBean.getTimeStamp())
									: qbTempBean.getTimeStamp() - i_lstStamp;
							// A gap above 1000 is treated as a discontinuity, and the frame is
							// shown without waiting.
							if (stamp_delta > 1000) {
								stamp_delta = 0;
							}
							// Hysteresis: above 10 queued frames the waits are halved, below 6
							// they return to normal, and from 6 to 10 the previous mode stays.
							if (pool_size > 10) {
								dispAdjust = 2;
							} else if (pool_size < 6) {
								dispAdjust = 1;
							}

							// While either of these screens is in this state, pacing is forced
							// back to normal whatever the backlog.
							if (Fun_RealPlayerOpenGL.instance != null
									&& Fun_RealPlayerOpenGL.instance._isBack) {
								dispAdjust = 1;
							} else if (Fun_RecordPlay.instance != null
									&& !Fun_RecordPlay.instance.isClose) {
								dispAdjust = 1;
							}
							if (dispAdjust == 2) {
								stamp_delta = stamp_delta / 2;
							}
							if (stamp_delta > show_time_delta) {
								Thread.sleep(stamp_delta - show_time_delta);
							}
						}
						// Both values are recorded before rendering, so the next frame's elapsed
						// time includes the time spent in updateFrame.
						i_lstStamp = qbTempBean.getTimeStamp();
						l_lstshowTime = System.currentTimeMillis();
						renderer.updateFrame(qbTempBean.getyData(),
								qbTempBean.getuData(), qbTempBean.getvData(),
								qbTempBean.getOutParam()[0],
								qbTempBean.getOutParam()[1]);
					} else {
						// 从队列中取到空数据时，记录等待时间
						setTime(10);
					}
				} else {
					Thread.sleep(5);
				}
			} catch (Exception e) {
				// Failures are logged and the loop goes on with the next frame.
				LogUtil.e("RecoderQueue", ExceptionsOperator.getExceptionInfo(e));
			}
		}

	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
