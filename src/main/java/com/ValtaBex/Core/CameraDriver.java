/*
 * Wraps a native camera-control library behind Java methods: the static initializer loads the JNI
 * library, and the constructor creates a native object tied to this instance through a
 * WeakReference. Most public methods forward a request to a matching native method and return its
 * int result. Replies arrive asynchronously through postEventFromNative, which updates cached
 * state objects (status, video settings, flow counts, statistics, PTZ config) and then forwards
 * the event to every registered Handler. Media frames arrive through callbackFromNative and go to
 * the video or audio callback. Microphone audio enters through the AudioWrapper callback methods,
 * is encoded by a lazily created AMREncoder and sent with SendAudioData.
 */
package com.ValtaBex.Core;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ValtaBex.AV.AudioWrapper;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CameraDriver implements AudioWrapper.CaptureAudioDataCallback {
	/**
	 * Static, so one counter is shared by all instances; callbackFromNative adds the byte length
	 * of every frame to it, and ConnectCameraOfNVS resets it to 0.
	 */
	public static int numByteRecv;
	/**
	 * Static playback gate written by EnableAudioData; callbackFromNative passes audio bytes on
	 * only while it equals 1 and otherwise hands the audio callback null.
	 */
	public static int isPlay;
	static final String LOG_TAG = "CameraDriver";

	public static final int PTZ_UP = 1;
	public static final int PTZ_DOWN = 2;
	public static final int PTZ_LEFT = 3;
	public static final int PTZ_RIGHT = 4;
	public static final int PTZ_AUTORUN = 5;
	public static final int PTZ_STOP = 6;

	static {
		// Must run before any native method is called; if the library cannot be loaded, class
		// initialization fails and no instance can be built.
		System.loadLibrary("CameraControl_jni");
		numByteRecv = 0;
		isPlay = 0;

	}

	public CameraDriver() throws Exception {
		// The native side receives only a WeakReference, which it passes back to the static
		// callbacks; they call get() and drop the event once this instance has been collected. A
		// negative result means the native object was not created, and the constructor throws.
		if (native_CameraDriver_Create(new WeakReference<CameraDriver>(this)) < 0) {
			throw new Exception("native object create Fail.");
		}
	}

	private Handler mMsgHandler = null;
	/**
	 * Synchronized because native callbacks iterate it while other code adds and removes handlers;
	 * postEventFromNative holds its lock for the whole iteration, as a synchronized list requires.
	 */
	private List<Handler> mMsgHandlerList = Collections
			.synchronizedList(new LinkedList<Handler>());
	private VideoDisplayCallback mVideoCallback = null;
	private AudioPlayCallback mAudioCallback = null;
	private AMREncoder mAmrEncoder = null;

	private CameraInfo mCameraInfo;
	private NVD_CONFIG_RESULT mNVDCongifResult = new NVD_CONFIG_RESULT();
	private _3G_Configure cfg;
	private PTZConfigure mPTZcfg = new PTZConfigure();

	public PTZConfigure getPTZcfg() {
		return mPTZcfg;
	}

	private int mContext = 0;
	/**
	 * Connection state: 1 is set by each connect method before its native call, 2 is set when
	 * event 201 reports arg1 == 0, and 0 is set by a failed 201, by event 202 or by DisConnect.
	 */
	private int mStatus = 0;
	/**
	 * 0 after a direct connect, 1 after ConnectCameraOfNVS; event 202 only detaches from the
	 * NVSConnection in mode 1.
	 */
	private int mWorkMode = 0;
	/**
	 * Key under which this driver is registered with the NVSConnection; AddCamera and every
	 * RemoveCamera use it. It stays -1 until ConnectCameraOfNVS runs.
	 */
	private int mNVTID = -1;
	private int mStamp = -1;
	private byte[] mRelayKey = new byte[48];

	private int mSessionID = -1;
	private NVSConnection mNVSRefence = null;

	/**
	 * Filled by event 207 and returned as the same object by GetVideoSettings, so its contents
	 * change in place each time a new reply is parsed.
	 */
	private VideoSettings mVideoSetting = new VideoSettings();
	private CameraRecordStatistic mRecordStatistic = new CameraRecordStatistic();

	private LinkedList<RecordDescriptor> mRecordList = new LinkedList<RecordDescriptor>();
	private PppFlowCount mPppFlowCount = new PppFlowCount();
	/**
	 * GetRecordStatistic returns this object, which event 212 fills; mRecordStatistic is not read
	 * or written by any method shown here.
	 */
	private CameraRecordStatistic mRecordInfomation = new CameraRecordStatistic();
	private WarningStatistic mWarningInfomation = new WarningStatistic();

	@Override
	protected void finalize() {
		// No public method calls Release, so the native object lives until the garbage collector
		// finalizes this instance; the encoder, if one was created, is closed afterwards.
		native_CameraDriver_Release();
		if (mAmrEncoder != null) {
			mAmrEncoder.CloseDecoder();
		}
		Log.d(LOG_TAG, "Neo: CameraDriver finalize()");
	}

	public static interface VideoDisplayCallback {
		/**
		 * callbackFromNative always passes offset 0 and size -1, so receivers must take the length
		 * from the array itself; timestamp carries arg1.
		 */
		public void onVideoFrameReady(byte[] data, int offset, int size,
				long timestamp);
	}

	public static interface AudioPlayCallback {
		/**
		 * data is null whenever isPlay is not 1, so implementations must accept a null frame.
		 */
		public void onAudioFrameReady(byte[] data, int offset, int size,
				long timestamp);
	}

	public void SetVideoCallback(VideoDisplayCallback cb) {
		// A null argument is ignored, so this cannot clear the callback; only DisConnect resets
		// both callbacks to null.
		if (cb != null) {
			mVideoCallback = cb;
		}
	}

	public void SetAudioCallback(AudioPlayCallback cb) {
		if (cb != null) {
			mAudioCallback = cb;
		}
	}

	public void SetMessageHandler(Handler h) {
		mMsgHandler = h;
	}

	public void AddMessageHandle(Handler h) {
		// Duplicates are detected by identity (==) with a linear scan; a repeated handler is
		// logged and not added, so each handler receives each event at most once.
		boolean isExist = false;
		for (int i = 0; i < mMsgHandlerList.size(); i++) {
			if (mMsgHandlerList.get(i) == h) {
				isExist = true;
				break;
			}
		}

		if (isExist == false) {
			mMsgHandlerList.add(h);
		} else {
			Log.e("myu", "CameraDriver MessageHandle already exist " + h);
		}
		Log.i("", "Neo: CameraDriver MessageHandle size:" + mMsgHandlerList.size());
	}

	public void RemoveMessageHandle(Handler h) {
		mMsgHandlerList.remove(h);
	}

	public int GetWorkingMode() {
		return mWorkMode;
	}

	@SuppressWarnings("rawtypes")
	private static void postEventFromNative(Object CameraDriver_this, int what,
			int arg1, int arg2, Object obj) {
		// The first argument is the WeakReference given to native_CameraDriver_Create; get()
		// yields null once this instance has been collected.
		CameraDriver c = (CameraDriver) ((WeakReference) CameraDriver_this)
				.get();
		if (c == null) {
			Log.d(LOG_TAG, "WeakReference is null");
			return;
		}
		Log.e("myuflowx", "CameraDriver Msg from Native: " + what + " arg1:"
				+ arg1 + " arg2:" + arg2);

		// Event 201 ends a connect attempt: arg1 == 0 marks the connection up (status 2); any
		// other value resets status to 0 and, if an NVSConnection was used, unregisters this
		// driver from it.
		if (what == 201) {
			Log.i("", "Neo:VIF_MSG_CONNECTION_FINISH");
			if (arg1 == 0) {
				Log.i("", "Neo:VIF_MSG_CONNECTION_FINISH if");
				c.mStatus = 2;
			} else {
				Log.i("", "Neo:VIF_MSG_CONNECTION_FINISH else");
				c.mStatus = 0;
				if (c.mNVSRefence != null) {
					c.mNVSRefence.RemoveCamera(c.mNVTID);
					c.mNVSRefence = null;
				}
			}
		} else if (what == 202) {
			Log.i("", "Neo:VIF_DEF.VIF_MSG_CONNECTION_CLOSE");
			// On close the NVS registration is removed only in NVS mode, but status drops to 0 in
			// either mode.
			if (c.mWorkMode == 1) {
				if (c.mNVSRefence != null) {
					c.mNVSRefence.RemoveCamera(c.mNVTID);
					c.mNVSRefence = null;
				}
			}
			c.mStatus = 0;
		} else if (what == 207) {
			Log.d(LOG_TAG, "Neo: Parse Video Settings.");
			// Reply events carry a byte[] in obj, which is parsed into the matching cached object;
			// the raw array is still forwarded to the handlers below.
			c.mVideoSetting.ParseSettings((byte[]) obj);
		} else if (what == 208) {
			c.mPppFlowCount.Parse((byte[]) obj);
		} else if (what == 219) {
			Log.d(LOG_TAG, "Neo:VIF_MSG_NVT_BITRATE_OVERFLOW");
		} else if (what == 212) {
			c.mRecordInfomation.Parse((byte[]) obj);
		} else if (what == 215) {
			// Download data is parsed into a fresh object only to log its offset and length;
			// nothing is kept on the driver.
			DownloadFileData t = new DownloadFileData();
			t.Parse((byte[]) obj);
			Log.d(LOG_TAG, "Neo: file offset:" + t.offset + " data length:"
					+ t.length);
		} else if (what == 216) {
			Log.d(LOG_TAG, "Neo: VIF_MSG_NVT_RECORD_DOWNLOAD_RES");
		} else if (what == 217) {
			c.mWarningInfomation.Parse((byte[]) obj);
			Log.d(LOG_TAG,
					"Neo:VIF_MSG_NVT_WARNING_STATISTIC:"
							+ c.mWarningInfomation.Parse((byte[]) obj));
		} else if (what == 110) {
			Log.d(LOG_TAG, "Neo:VIFS_MSG_ADDUSER_RES");
		} else if (what == 210) {
			Log.d(LOG_TAG,"Neo:VIF_MSG_NVT_START_RECORD_RES record!!!");
		} else if (what == 221) {
			Log.i("","Neo: In CameraDriver VIF_MSG_NVT_REC_START_RES play record.");
		} else if (what == 232) {
			Log.i("","Neo: In CameraDriver VIF_MSG_NVD_PTZ_CONFIG");
			c.mPTZcfg.Parse((byte[]) obj);
		} else if (what == 230) {
			Log.i("", "zlch:cam config response.");
			c.mNVDCongifResult.Parse((byte[]) obj);
			// a config result for message code 44 is forwarded as message 234
			if (c.mNVDCongifResult.getnMessageCode() == 44) {
				what = 234;
				// Handlers then receive event 234 with the config return code in arg1, while obj
				// still holds the raw reply bytes.
				arg1 = c.mNVDCongifResult.getnRetCode();
			}
		}
		// Every event reaches every handler, including codes with no branch above; sendMessage
		// queues it on each handler's own thread, and null entries are skipped.
		synchronized (c.mMsgHandlerList) {
			Iterator<Handler> iter = c.mMsgHandlerList.iterator();
			while (iter.hasNext()) {
				Handler h = iter.next();
				if (h != null) {
					Message m = h.obtainMessage(what, arg1, arg2, obj);
					h.sendMessage(m);
				}
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private static void callbackFromNative(Object CameraDriver_this, int what,
			int arg1, int arg2, Object obj) {
		CameraDriver c = (CameraDriver) ((WeakReference) CameraDriver_this)
				.get();
		if (c == null) {
			Log.e(LOG_TAG, "reference is null:" + what);
			return;
		}
		// obj is treated as a byte array for every frame type; its length is counted in
		// numByteRecv before the switch, so frames of unmatched types are counted too.
		byte[] data = (byte[]) obj;
		Log.e("myudatasize", "data.length" + data.length + " " + what);
		numByteRecv += data.length;

		// what selects the stream: 0 goes to the video callback, 1 to the audio callback, and any
		// other value is dropped.
		switch (what) {
		case VIDEO_DISPLAY_CALLBACK:
			if (c.mVideoCallback != null) {
				c.mVideoCallback.onVideoFrameReady(data, 0, -1, arg1);
			}
			break;
		case AUDIO_PLAY_CALLBACK:
			if (c.mAudioCallback != null) {
				// audio data is only handed on while playback is enabled
				if (isPlay == 1) {
					c.mAudioCallback.onAudioFrameReady(data, 0, -1, arg1);
				} else {
					c.mAudioCallback.onAudioFrameReady(null, 0, -1, arg1);
				}
			}
			break;
		}
	}

	/**
	 * These values must equal the what codes the native library uses in callbackFromNative.
	 */
	private static final int VIDEO_DISPLAY_CALLBACK = 0;
	private static final int AUDIO_PLAY_CALLBACK = 1;

	/**
	 * JNI binds each native method by its exact name and signature, so every declaration below
	 * must stay exactly as written to keep linking with the library.
	 */
	private native int native_CameraDriver_Create(Object pointer);

	private native int native_CameraDriver_Release();

	private native int native_CameraDriver_GetStamp();

	private native int native_CameraDriver_SetNVTInfo(NVTInfo info);

	private native int native_CameraDriver_SetBaseUserInfo(VIFsUserInfo user);

	private native int native_CameraDriver_ConnectCameraDirectly(String nvt_ip,
			int port, byte[] view_pass);
	
	private native int native_CameraDriver_ConnectCameraDirectly2(int origin_sock,
			byte[] view_pass);

	private native int native_CameraDriver_ConnectNVS(String nvs_ip, int port);

	private native int native_CameraDriver_SendBeatHeart();

	private native int native_CameraDriver_SendCameraCommand(int cmd);

	private native int native_CameraDriver_SetZoom(int enable);

	private native int native_CameraDriver_GetCameraDetectStatus();

	private native int native_CameraDriver_RequestRecord(int nRecEnable,
			int nRecTime, int fileFormat, int VideoCodec);

	private native int native_CameraDriver_SetVideoBitRate(int kbps);

	private native int native_CameraDriver_GetMediaStreamBitRate();

	private native int native_CameraDriver_SendAudioData(byte[] data, int off,
			int nSize);

	private native int native_CameraDriver_UpdateRecordPlan(RecordPlan record);

	private native int native_CameraDriver_RequestRecPlay(int playID,
			String filename, RecordPlayCtrlParam param, int mark);

	private native int native_CameraDriver_RequestRecPlayCtrl(int playID,
			int RecPlayData, RecordPlayCtrlParam param, int mark);

	private native int native_CameraDriver_RequestAudio(int nAudioEnable);

	private native int native_CameraDriver_GetVideoSettings(byte[] buffer);

	private native int native_CmaeraDriver_SetVideoSettings(byte[] buffer);

	private native int native_CameraDriver_SynLocalTime(long time);

	private native int native_CameraDriver_Get3GSignalStrength();

	private native int native_CameraDriver_Get3GStatus();

	private native int native_CameraDriver_Get3GByteCount();

	private native int native_CameraDriver_GetEthConfigure();

	private native int native_CameraDriver_SetEthConfigure(EthernetConfigure conf);

	private native int native_CameraDriver_GetWIFIConfigure();

	private native int native_CameraDriver_SetWIFIConfigure(WifiConfigure conf);

	private native int native_CameraDriver_UpdateAp();

	private native int native_CameraDriver_GetAlarmConfigure();

	private native int native_CameraDriver_SetAlarmConfigure(AlarmConfigure conf);

	private native int native_CameraDriver_GetAdminPassConfigure();

	private native int native_CameraDriver_SetAdminPassConfigure(
			AdminPassConfigure conf);

	private native int native_CameraDriver_Get3GConfigure();

	private native int native_CameraDriver_Set3GConfigure(_3G_Configure conf);

	private native int native_CameraDriver_GetPTZConfigure();

	private native int native_CameraDriver_SetPTZConfigure(PTZConfigure cfg);

	private native int native_CameraDirver_TurnToPresetPoint(int point_Index);

	private native int native_CameraDirver_SetCurrentPosAsPresetPoint(
			int point_Index);

	private native int native_CameraDriver_GetRecordConfigure();

	private native int native_CameraDriver_SetRecordConfigure(RecordConfigure conf);

	private native int native_CameraDriver_GetServiceConfigure();

	private native int native_CameraDriver_SetServiceConfigure(
			ServiceConfigure svr_config);

	private native int native_CameraDriver_CameraDetectEnable(int enable);

	private native int native_CameraDriver_CameraRecordDelay(int enable);

	private native int native_CameraDriver_RequestSnap();

	private native int native_CameraDriver_RequestSpeak(int enable);

	private native int native_CameraDriver_RequestVideo(int enable);

	private native int native_CameraDriver_RequestWarningInfomation();

	private native int native_CameraDriver_RequestCameraRecordList(int Aplha,
			int Beta);

	private native void native_CameraDriver_SetSessionID(int session_id);

	private native int native_CameraDriver_RequestDownLoadRecord(int nID,
			String Path, int alpha, int Beta);

	private native int native_CameraDriver_RequestDelCameraFile(String[] record);

	private native int native_CameraDriver_RequestPauseDownLoad(int nID,
			String Path);

	private native int native_CameraDriver_RequestResumeDownLoad(int nID,
			String Path, int Alpha, int Beta);

	private native int native_CameraDriver_CancelDownLoad(int nID, String Path);

	private native int native_CameraDriver_RequestCameraRecordInfomation();

	private native int native_CameraDriver_RequestWarningList(int t1, int t2);

	private native int native_CameraDirver_Disconnect();

	private native int native_CameraDriver_SetRelayKey(byte[] key);

	public void DisConnect() {
		// Disconnect proceeds even in status 0; the check only logs. The NVS registration is
		// removed before the native disconnect, and after a 30 ms pause status is reset and both
		// callbacks are cleared so no further frames are delivered.
		if (mStatus == 0) {
			Log.d(LOG_TAG, "Status Error!");
		}
		if (mNVSRefence != null) {
			mNVSRefence.RemoveCamera(mNVTID);
			mNVSRefence = null;
		}
		Log.d(LOG_TAG, "DisConnect.");
		native_CameraDirver_Disconnect();
		try {
			Thread.sleep(30);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mStatus = 0;
		mVideoCallback = null;
		mAudioCallback = null;
	}

	public int SendHeartBeat() {
		Log.e("myuflow", "SendHeartBeat");
		Log.d(LOG_TAG, "Send Heart Beat.");
		return native_CameraDriver_SendBeatHeart();
	}

	public void SendCameraCommand(int cmd) {
		Log.d(LOG_TAG, "Send Camera Command:" + cmd);
		int command = 0;
		// Maps the public PTZ constants to the device command codes, e.g. PTZ_LEFT (3) becomes 53;
		// any other cmd leaves command at 0, which is still sent.
		switch (cmd) {
		case PTZ_AUTORUN:
			command = 69;
			break;
		case PTZ_DOWN:
			command = 52;
			break;
		case PTZ_LEFT:
			command = 53;
			break;
		case PTZ_RIGHT:
			command = 54;
			break;
		case PTZ_UP:
			command = 51;
			break;
		case PTZ_STOP:
			command = 70;
			break;
		}
		native_CameraDriver_SendCameraCommand(command);
	}

	public int getStatus() {
		return mStatus;
	}

	public int ConnectCameraDirectly(String ip, int port, String LanPass,
			byte[] Ticket, int nFlag) {
		// Only one connect may be in progress or active; any status other than 0 returns -1
		// without touching state.
		if (mStatus != 0) {
			return -1;
		}
		// With nFlag 0 the caller's Ticket is replaced: LanPass as UTF-8 bytes, or a new 16-byte
		// array when LanPass is null or the encoding fails. Any other nFlag sends Ticket
		// unchanged.
		if (nFlag == 0) {
			if (LanPass == null) {
				Ticket = new byte[16];
			} else {
				try {
					Ticket = LanPass.getBytes("utf8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Ticket = new byte[16];
				}
			}
		}
		Log.d(LOG_TAG, "Connect Camera:" + ip + ":" + port);
		mWorkMode = 0;
		// Status becomes 1 before the native call; it moves on to 2 or 0 only through event 201 or
		// later events, not through the value returned here.
		mStatus = 1;
		return native_CameraDriver_ConnectCameraDirectly(ip, port, Ticket);
	}

	public int ConnectCameraDirectly(int origin_sock, String LanPass,
			byte[] Ticket, int nFlag) {
		// Same rules as the address-based overload, but the native side is handed an existing
		// socket descriptor instead of an address and port.
		if (mStatus != 0) {
			return -1;
		}
		if (nFlag == 0) {
			if (LanPass == null) {
				Ticket = new byte[16];
			} else {
				try {
					Ticket = LanPass.getBytes("utf8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Ticket = new byte[16];
				}
			}
		}
		Log.d(LOG_TAG, "Connect Camera[P2P]:" + origin_sock);
		mWorkMode = 0;
		mStatus = 1;
		return native_CameraDriver_ConnectCameraDirectly2(origin_sock, Ticket);
	}

	public int ConnectCameraOfNVS(NVSConnection conn, String nvs_ip, int port,
			int NvtID) {
		if (mStatus != 0) {
			Log.d(LOG_TAG, "Status Error!");
			return -1;
		}
		Log.d(LOG_TAG, "Connect Camera:" + nvs_ip + ":" + port + "NVT ID :"
				+ NvtID);
		if (conn == null) {
			Log.e(LOG_TAG, "NVSConnection not exist.");
			return -1;
		}
		// The driver registers with the NVSConnection under NvtID before the native connect; a
		// failed event 201, event 202 or DisConnect removes that registration.
		mNVSRefence = conn;
		mNVSRefence.AddCamera(NvtID, this);

		numByteRecv = 0;
		mNVTID = NvtID;
		mNVSIp = nvs_ip;
		mWorkMode = 1;
		mStatus = 1;
		int retConnectNVS = native_CameraDriver_ConnectNVS(nvs_ip, port);
		Log.e("myuflow", "retConnectNVS " + retConnectNVS);
		
		// Returns 0 whenever the checks above pass; the native connect result is only logged, and
		// the outcome is reported later as event 201.
		return 0;
	}

	private String mNVSIp;

	public int GetStamp() {
		return mStamp;
	}

	public PppFlowCount GetPppFlowCount() {
		return mPppFlowCount;
	}

	public CameraRecordStatistic GetRecordStatistic() {
		return mRecordInfomation;
	}

	public WarningStatistic GetWarningStatisticResult() {
		return mWarningInfomation;
	}

	public int GetNVTID() {
		return mNVTID;
	}

	public int GetSessionID() {
		return mSessionID;
	}

	public void SetSessionID(int id) {
		// The id is kept for GetSessionID and also pushed to the native object.
		mSessionID = id;
		native_CameraDriver_SetSessionID(mSessionID);
	}

	public int RequestSpeak(int enable) {
		Log.e("myuflow", "RequestSpeak");
		return native_CameraDriver_RequestSpeak(enable);
	}

	public int RequestSnap() {
		Log.e("myuflow", "RequestSnap");
		return native_CameraDriver_RequestSnap();
	}

	public int CameraDetectEnable(int enable) {
		Log.e("myuflow", "CameraDetectEnable");
		return native_CameraDriver_CameraDetectEnable(enable);
	}

	public int EnableCameraRecord(int enable, int time, int fileformat,
			int Vcodec) {
		Log.e("myuflow", "EnableCameraRecord");

		Log.d(LOG_TAG, "Camera Record enable:" + enable + "time is " + time);
		return native_CameraDriver_RequestRecord(enable, time, fileformat,
				Vcodec);
	}

	public int SetVidepBitRate(int kbps) {
		Log.e("myuflow", "SetVidepBitRate");
		return native_CameraDriver_SetVideoBitRate(kbps);
	}

	public int GetMediaStreamBitRate() {
		Log.e("myuflow", "GetMediaStreamBitRate");
		return native_CameraDriver_GetMediaStreamBitRate();
	}

	public int SendAudioData(byte[] data, int off, int nSize) {
		Log.e("myu", "SendAudioData " + nSize);
		return native_CameraDriver_SendAudioData(data, off, nSize);
	}

	public void EnableVideoData(int enable) {
		Log.e("myuflowx", "EnableVideoData " + enable);
		// For enable == 1 the stream is first requested off and then on, so an already running
		// stream is restarted; other values are sent once.
		if (enable == 1) {
			native_CameraDriver_RequestVideo(0);
		}
		native_CameraDriver_RequestVideo(enable);
	}

	public void EnableAudioData(int enable) {
		Log.e("myuflow", "EnableAudioData");
		// isPlay is updated before the native request, so callbackFromNative starts or stops
		// passing audio bytes at once; being static, it applies to every instance.
		isPlay = enable;
		native_CameraDriver_RequestAudio(enable);// 引擎接口
	}

	public VideoSettings GetVideoSettings() {
		Log.e("myuflow", "GetVideoSettings");
		return mVideoSetting;
	}

	public int RequestVideoSettings() {
		Log.e("myuflow", "RequestVideoSettings");
		// Only issues the request; the settings arrive later as event 207 and are read through
		// GetVideoSettings.
		return native_CameraDriver_GetVideoSettings(null);
	}

	public int SetVideoSettings(VideoSettings setting) {
		Log.e("myuflow", "SetVideoSettings");
		// The settings are serialized with Package() and sent as a byte buffer.
		return native_CmaeraDriver_SetVideoSettings(setting.Package());
	}

	public int SynLocalTime(long ts) {
		Log.e("myuflow", "SynLocalTime");
		return native_CameraDriver_SynLocalTime(ts);
	}

	public int Get3GSignalStrength() {
		Log.e("myuflow", "Get3GSignalStrength");
		return native_CameraDriver_Get3GSignalStrength();
	}

	public int Get3GStatus() {
		Log.e("myuflow", "Get3GStatus");
		return native_CameraDriver_Get3GStatus();
	}

	public int GetCameraRecordInfomation() {
		Log.e("myuflow", "GetCameraRecordInfomation");
		return native_CameraDriver_RequestCameraRecordInfomation();
	}

	public int GetCameraRecordList(int nStart, int nCount) {
		Log.e("myuflow", "GetCameraRecordList");
		return native_CameraDriver_RequestCameraRecordList(nStart, nCount);
	}

	public int StartDownLoadRecord(int d_id, String filename, int nStart,
			int length) {
		return native_CameraDriver_RequestDownLoadRecord(d_id, filename,
				nStart, length);
	}

	public int DeleteCameraRecord(String[] files) {
		return native_CameraDriver_RequestDelCameraFile(files);
	}

	public int PauseDownload(int d_id, String filename) {
		return native_CameraDriver_RequestPauseDownLoad(d_id, filename);
	}

	public int ResumeDownload(int d_id, String filename, int nStart,
			int nLength) {
		return native_CameraDriver_RequestResumeDownLoad(d_id, filename,
				nStart, nLength);
	}

	public int CancelDownload(int d_id, String filename) {
		return native_CameraDriver_CancelDownLoad(d_id, filename);
	}

	public int RequestCameraRecordDelay(int ntime) {
		return native_CameraDriver_CameraRecordDelay(ntime);
	}

	public int GetWarningInfomation() {
		Log.e("myuflow", "GetWarningInfomation");
		return native_CameraDriver_RequestWarningInfomation();
	}

	public int GetWarningList(int nStart, int nCount) {
		return native_CameraDriver_RequestWarningList(nStart, nCount);
	}

	public void SetRemoteCameraInfo(NVTInfo info) {
		mRemoteCameraInfo = info;
		native_CameraDriver_SetNVTInfo(info);
	}

	public void SetRemoteRelayKey(byte[] key) {
		mRelayKey = key;
		native_CameraDriver_SetRelayKey(key);
	}

	private VIFsUserInfo mVIFsUserInfo;
	private NVTInfo mRemoteCameraInfo;

	public void SetVIFsUserInfo(VIFsUserInfo user) {
		mVIFsUserInfo = user;
		native_CameraDriver_SetBaseUserInfo(user);
	}

	public int RequestPlayRemoteRecord(int p_id, String filename,
			RecordPlayCtrlParam p, int mark) {
		return native_CameraDriver_RequestRecPlay(p_id, filename, p, mark);
	}

	public int RequestPlayRemoteRecordCtrl(int p_id, int cmd,
			RecordPlayCtrlParam p, int mark) {
		return native_CameraDriver_RequestRecPlayCtrl(p_id, cmd, p, mark);
	}

	public int GetEthernetConfig() {
		Log.e("myuflow", "GetEthernetConfig");
		return native_CameraDriver_GetEthConfigure();
	}

	public int SetEthernetConfig(EthernetConfigure cfg) {
		return native_CameraDriver_SetEthConfigure(cfg);
	}

	public int GetWifiConfig() {
		Log.e("myuflow", "GetWifiConfig");
		return native_CameraDriver_GetWIFIConfigure();
	}

	public int SetWifiConfig(WifiConfigure wifi) {
		Log.e("myu", "SetWifiConfig wifi.ApSelectID: " + wifi.ApSelectID);
		Log.e("myu", "SetWifiConfig wifi.nDHCP: " + wifi.nDHCP);
		Log.e("myu", "SetWifiConfig wifi.nDNS: " + wifi.nDNS);
		Log.e("myu", "SetWifiConfig wifi.nGateWay: " + wifi.nGateWay);
		Log.e("myu", "SetWifiConfig wifi.nIP: " + wifi.nIP);
		Log.e("myu", "SetWifiConfig wifi.nNetMask: " + wifi.nNetMask);

		// ApSelectID -1 blanks the SSID of every entry in ApList before sending; this changes the
		// caller's object.
		if (wifi.ApSelectID == -1) {
			for (int i = 0; i < wifi.ApList.length; i++) {
				Log.e("myu", "SetWifiConfig clear ssid" + wifi.ApList[i].SSID);
				wifi.ApList[i].SSID = "";
			}
		}
		return native_CameraDriver_SetWIFIConfigure(wifi);
	}

	public int UpdateApList() {
		return native_CameraDriver_UpdateAp();
	}

	public int GetAlarmConfigure() {
		Log.e("myuflow", "GetAlarmConfigure");
		return native_CameraDriver_GetAlarmConfigure();
	}

	public int SetAlarmConfigure(AlarmConfigure alarm) {
		return native_CameraDriver_SetAlarmConfigure(alarm);
	}

	public int GetAdminPassConfigure() {
		return native_CameraDriver_GetAdminPassConfigure();
	}

	public int SetAdminPassConfigure(AdminPassConfigure cfg) {
		return native_CameraDriver_SetAdminPassConfigure(cfg);
	}

	public int Get3GConfigure() {
		Log.e("myuflow", "Get3GConfigure");
		return native_CameraDriver_Get3GConfigure();
	}

	public int Set3GConfigure(_3G_Configure cfg) {
		return native_CameraDriver_Set3GConfigure(cfg);
	}

	/**
	 * 请求摄像机PTZ配置.
	 * @return 本地调用的返回值
	 */
	public int GetPTZConfigure() {
		// The reply arrives as event 232, which parses it into mPTZcfg, read back through
		// getPTZcfg.
		return native_CameraDriver_GetPTZConfigure();
	}

	/**
	 * 设置摄像机PTZ配置.
	 * @param cfg PTZ配置
	 * @return 本地调用的返回值
	 */
	public int SetPTZConfigure(PTZConfigure cfg) {
		return native_CameraDriver_SetPTZConfigure(cfg);
	}

	public int TurnToPresetPoint(int index) {
		return native_CameraDirver_TurnToPresetPoint(index);
	}

	public int SetCurrentPosAsPresetPoint(int index) {
		return native_CameraDirver_SetCurrentPosAsPresetPoint(index);
	}

	public int GetRecordConfigure() {
		return native_CameraDriver_GetRecordConfigure();
	}

	public int SetRecordConfigure(RecordConfigure cfg) {
		return native_CameraDriver_SetRecordConfigure(cfg);
	}

	public int GetServiceConfigure() {
		return native_CameraDriver_GetServiceConfigure();
	}

	public int SetServiceConfigure(ServiceConfigure svr_config) {
		return native_CameraDriver_SetServiceConfigure(svr_config);
	}

	@Override
	public int ProcessAudioData(byte[] data, int offset, int len) {
		// The encoder is created and opened on first use and reused for later calls; finalize
		// closes it.
		if (mAmrEncoder == null) {
			mAmrEncoder = new AMREncoder();
			mAmrEncoder.OpenEncoder();
		}

		if (tmpResult == null) {
			// One 320-byte output buffer is reused for every call, and each encoded chunk is sent
			// before the method returns.
			tmpResult = new byte[320];
		}

		int size = mAmrEncoder.Encode(data, offset, len, tmpResult);
		SendAudioData(tmpResult, 0, size);
		return 0;
	}

	/**
	 * Holds one encoded chunk in its own 320-byte array together with the encoded length.
	 */
	public class MyAudioDataStruct {
		public byte[] data = new byte[320];
		public int len;
	}

	/**
	 * Buffers encoded chunks from ProcessAudioDataStart until ProcessAudioDataEnd sends them.
	 */
	ArrayList<MyAudioDataStruct> tmpList = new ArrayList<MyAudioDataStruct>();

	@Override
	public int ProcessAudioDataStart(byte[] data, int offset, int len) {
		if (mAmrEncoder == null) {
			mAmrEncoder = new AMREncoder();
			mAmrEncoder.OpenEncoder();
		}

		// Each chunk gets its own buffer because chunks are kept until ProcessAudioDataEnd, so a
		// shared buffer would be overwritten.
		MyAudioDataStruct tmpData = new MyAudioDataStruct();
		int size = mAmrEncoder.Encode(data, offset, len, tmpData.data);
		tmpData.len = size;
		tmpList.add(tmpData);
		return 0;
	}

	private byte[] tmpResult = null;

	@Override
	public int ProcessAudioDataEnd() {
		// Chunks are sent in arrival order by sending and removing the head until the list is
		// empty; an empty list sends nothing.
		while (tmpList.size() > 0) {
			SendAudioData(tmpList.get(0).data, 0, tmpList.get(0).len);
			tmpList.remove(0);
		}
		tmpList.clear();
		
		return 0;
	}

}
