/*
 * Plays a live camera stream by separating frame arrival from decoding. Frames arrive through the
 * CameraDriver callbacks and are queued in two synchronized lists while the matching status is
 * STATUS_START. One audio thread and one video thread take them off the lists, decode them with
 * AMRDecoder and H264Decoder, and pass the output through AVPlay to the registered callbacks.
 * Callers set the callbacks and then call Start, which initializes the decoders and launches both
 * threads; Stop joins the threads, empties the queues and clears both callbacks, so the callbacks
 * must be set again before the next Start.
 */
package com.ValtaBex.Core;

import android.os.Handler;
import android.util.Log;

import com.ValtaBex.AV.AudioDataCallback;
import com.ValtaBex.AV.VideoDataCallback;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public class StreamPlayer implements CameraDriver.AudioPlayCallback,CameraDriver.VideoDisplayCallback {
	
	static final String LOG_TAG = "STREAM_PLAYER";
	// 播放线程
	private PlayerAudioThread mPlayAudioThread;
	private PlayerVideoThread mPlayVideoThread;
	public static enum WorkMode{
		WORK_IDLE,
		WORK_ACTIVE,
		WORK_SILENT,
	}
	
	public static enum State {
		STATUS_START,
		STATUS_PAUSE,
		STATUS_STOP
	};	
	
	// 该类用于保存一帧 音视频数据
	public class MediaData {
		public MediaData(byte[] data,int offset,int data_length, long ts) {
			mTimeStamp = ts;
			mMediaData = data;
			mOffset = offset;
			mDataLength = data_length;
		}

		public long mTimeStamp;
		public byte[] mMediaData;
		public int mOffset;
		public int mDataLength;
	}

	//标识库已初始化
	private boolean mInitFlag = false;
	// 标识 音视频播放状态
	private State mVideoStatus = State.STATUS_STOP;
	private State mAudioStatus = State.STATUS_STOP;

	// 音视频播放回调函数对象指针
	private AudioDataCallback mAudioPlayCallback = null;
	private VideoDataCallback mVideoDisplayCallback = null;
	
	/**
	 * When set, this handler receives message 8888 once, for the first video frame after Init or
	 * Start.
	 */
	public Handler videoHandler = null;
	
	private boolean isFirstVideo = false;
	
	/**
	 * A null argument is ignored and keeps any callback already set; only Stop clears it.
	 */
	public void SetVideoDisplayCallback(VideoDataCallback displayCallback){
		if(displayCallback != null)
			mVideoDisplayCallback = displayCallback;
	}
	
	public void SetAudioDisplayCallback(AudioDataCallback displayCallback){
		if(displayCallback != null)
			mAudioPlayCallback = displayCallback;
	}

	// 定义待播放的 视频数据
	private List<MediaData> mVideoData;
	// 定义待播放的 音频数据
	private List<MediaData> mAudioData;

	// 保存音视频播放判断依据时间戳
	long m_StartTime = 0;
	// 计算音视频播放需要的时间偏量
	long m_TimeOffset = 0;

	private AMRDecoder mAmrDecoder;
	private H264Decoder mH264Decoder;

	/**
	 * Both queues are synchronized because the driver callbacks add frames on their own thread
	 * while the player threads remove them.
	 */
	public StreamPlayer() {
		// 初始化音视频数据列表
		mVideoData = Collections.synchronizedList(new LinkedList<MediaData>());
		mAudioData = Collections.synchronizedList(new LinkedList<MediaData>());
		mAmrDecoder = new AMRDecoder();
		mH264Decoder = new H264Decoder();
	}
	
	@Override
    protected void finalize() throws java.lang.Throwable{
		Log.i("", "Neo:StreamPlayer finalize");	
        super.finalize();
    }

	/**
	 * mInitFlag makes repeat calls do nothing. The AMR decoder opens first and is closed again if
	 * the H264 decoder fails, so a failed call leaves neither decoder open and throws.
	 */
	public int Init() throws Exception {
		if (mInitFlag == false) {
			// 初始化 音视频解码模块
			isFirstVideo = false;
			if (mAmrDecoder.OpenDecoder() != 0){
				throw new Exception("Amr Docoder Init Failed.");
			}
			if (mH264Decoder.OpenDecoder() != 0){
				mAmrDecoder.CloseDecoder();
				throw new Exception("H264 Docoder Init Failed.");
			}

			mPlayVideoThread = new PlayerVideoThread();
			mPlayAudioThread = new PlayerAudioThread();
					
			mInitFlag = true;
		}
		return 0;
	}

	/**
	 * Stop runs before the decoders close, so no player thread is still decoding when they are
	 * released.
	 */
	public void DeInit() {
		if (mInitFlag == true) {
			Stop();
			mAmrDecoder.CloseDecoder();
			mH264Decoder.CloseDecoder();
			mInitFlag = false;
		}
	}
 
	public void PlayVideo(byte[] data, int offset, int length, long ts) {
		// Frames are queued only while video is started. When the queue reaches 60 video frames,
		// both the video and audio queues are emptied and playback resumes from the next frame.
		if (mVideoStatus == State.STATUS_START) {
			MediaData tempData = new MediaData(data, offset, length, ts);
			mVideoData.add(tempData);
			// drop the backlog when playback falls too far behind
			if (mVideoData.size() >= 60) {
				mAudioData.clear();
				mVideoData.clear();
				Log.i("", "Neo clear frame");
			}
		}
	}

	public void PlayAudio(byte[] data, int offset, int length, long ts) {
		if (mAudioStatus == State.STATUS_START) {
			// A null frame empties the audio queue instead of queuing anything.
			if (null != data) {
				MediaData tempData = new MediaData(data, offset, length, ts);
				mAudioData.add(tempData);
			}else
				mAudioData.clear();
		}
	}

	/**
	 * Each half checks its own status, so calling Start while already playing does nothing. A new
	 * thread object is created when Stop has set the old one to null, because a Java Thread can be
	 * started only once.
	 */
	public int Start() throws Exception {
		if (mVideoStatus != State.STATUS_START) {
			Init();
			Log.d(LOG_TAG, "Player Start.");
			isFirstVideo = false;
			Log.e("myu", "mVideoData size: "+mVideoData.size());
			if (mPlayVideoThread == null)
				mPlayVideoThread = new PlayerVideoThread();				
			if (mPlayVideoThread.isAlive() == false) {
				mPlayVideoThread.start();
			}
			mVideoStatus = State.STATUS_START;
		}

		if (mAudioStatus != State.STATUS_START) {
			Init();
			Log.d(LOG_TAG, "Player Start.");
			if (mPlayAudioThread == null)
				mPlayAudioThread = new PlayerAudioThread();
			if (mPlayAudioThread.isAlive() == false) {
				mPlayAudioThread.start();
			}
			mAudioStatus = State.STATUS_START;
		}
		
		return 0;
	}

	/**
	 * StopPlayer blocks until the thread finishes its current frame and exits. Both queues are
	 * then cleared so the next Start does not play stale frames.
	 */
	public void Stop() {
		if (mVideoStatus != State.STATUS_STOP) {			
			try {
				mPlayVideoThread.StopPlayer();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mPlayVideoThread = null;
			mVideoStatus = State.STATUS_STOP;
			
			mAudioData.clear();
			mVideoData.clear();
		}

		if (mAudioStatus != State.STATUS_STOP) {
			try {
				mPlayAudioThread.StopPlayer();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mPlayAudioThread = null;
			mAudioStatus = State.STATUS_STOP;
			mAudioData.clear();
			mVideoData.clear();
		}
		
		mVideoDisplayCallback = null;
		mAudioPlayCallback = null;
		
	}

	/**
	 * msgType 0 goes to the video callback and 1 to the audio callback; other values, or a missing
	 * callback, drop the data.
	 */
	protected void AVPlay(int msgType, byte[] data, int offset, int size) {
		if (msgType == 0) {
			if (null != mVideoDisplayCallback) {
				mVideoDisplayCallback.ProcessVideoData(data, offset, size);
			}
		} else if (msgType == 1) {

			if (null != mAudioPlayCallback) {
				mAudioPlayCallback.ProcessAudioData(data, offset, size);
			}
		}

	}
	
	
	// 播放线程
	// 从列表中获取 音 或 视频数据进行解码并调用回调函数进行播放
	public class PlayerAudioThread extends Thread {

		private static final String LAG_TAG = "PlayerThread";
		/**
		 * The field is volatile so that run sees the value StopPlayer sets on the calling thread;
		 * the loop checks it after each iteration.
		 */
		private volatile boolean mbStopFlag = false;
		private byte[] buf = new byte[4096];

		public void StopPlayer() throws InterruptedException {
			mbStopFlag = true;
			Log.i("PlayerAudioThread", "Neo this.join()");
			join();
		}

		public int StartPlayer() {
			mbStopFlag = false;
			start();
			return 0;
		}

		public void run() {

			while (true) {

				try {

					if (!mAudioData.isEmpty()) {
						MediaData curPlayingAudio = mAudioData.remove(0);
						int decode_ret = mAmrDecoder.Decode(
								curPlayingAudio.mMediaData, 0,
								curPlayingAudio.mMediaData.length, buf);
						// 对产生的声音进行增强
						for (int i = 0; i + 1 < buf.length; i += 2) {
							// Each little-endian 16-bit sample is doubled and clamped: 20000
							// becomes 40000 and is cut to 32767, while -100 becomes -200.
							int v = ((short) ((buf[i] & 0xff) | (buf[i + 1] << 8))) * 2;

							if (v > 32767)
								v = 32767;
							else if (v < -32768)
								v = -32768;
							buf[i] = (byte) v;
							buf[i + 1] = (byte) (v >> 8);
						}
						// Only the first decode_ret bytes are passed on.
						AVPlay(1, buf, 0, decode_ret);
					} else {
						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (NoSuchElementException e) {
					e.printStackTrace();
				}
				if (mbStopFlag){
					break;
				}
			}

		}
	}
	

	// 播放线程
	// 从列表中获取 音 或 视频数据进行解码并调用回调函数进行播放
	public class PlayerVideoThread extends Thread {

		private static final String LAG_TAG = "PlayerThread";
		private volatile boolean mbStopFlag = false;
		/**
		 * One output buffer is reused for every frame, and the callback runs on this thread before
		 * the next decode overwrites it, so the callback must use or copy the data before
		 * returning.
		 */
		private byte[] buf = new byte[2764800];

		public void StopPlayer() throws InterruptedException {
			mbStopFlag = true;
			Log.i("PlayerVideoThread", "Neo this.join()");
			join();
		}
		

		public int StartPlayer() {
			mbStopFlag = false;
			start();
			return 0;
		}

		public void run() {
			
			Log.e("myuflowx", "Video Play Thread running");
			
			// These flags are reset on each thread run, so each start logs the first queued packet
			// and the first decode result above 512 only once.
			isfirstvideo = false;
			isfirstvideoFrame = false;
			while (true) {

				try {

					if (!mVideoData.isEmpty()) {
						if(!isfirstvideo){
							isfirstvideo = true;
							Log.e("myuflowx", "First Video Data Decode");
						}
						
						MediaData curPlayingVideo = mVideoData.remove(0);

						// 进行解码操作
						int decode_ret = mH264Decoder.Decode(
								curPlayingVideo.mMediaData, buf);

						if (decode_ret > 512){
							if(!isfirstvideoFrame){
								isfirstvideoFrame = true;
								Log.e("myuflowx", "First Video Frame Decode");
							}
						}
						AVPlay(0, buf, 0, decode_ret);
						
					} else {
						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (NoSuchElementException e) {
					e.printStackTrace();
				}

				// The buffer reference is dropped on exit; a new thread allocates a fresh one.
				if (mbStopFlag){
					buf = null;
					break;					
				}
			}

		}
	}
	
	public boolean isfirstvideo = false;
	public boolean isfirstvideoFrame = false;

	@Override
	public void onVideoFrameReady(byte[] data, int off, int length,
			long timeStamp) {
		// Init and Start reset isFirstVideo, so the handler message is sent once per start.
		if(!isFirstVideo){
			isFirstVideo = true;
			if(videoHandler != null){
				Log.e("myuflowx", "First onVideoFrameReady " + length);
				videoHandler.sendEmptyMessage(8888);
			}
				
		}
		PlayVideo(data, off, length, timeStamp);
	}

	@Override
	public void onAudioFrameReady(byte[] data, int off, int length,
			long timeStamp) {
		PlayAudio(data, off, length, timeStamp);
	}
}
