package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.ValtaBex.AV.AudioWrapper;
import com.ValtaBex.AV.VideoForPhone;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;
import com.ValtaBex.Core.RecPlaybackStartResponse;
import com.ValtaBex.Core.RecordPlayCtrlParam;
import com.ValtaBex.Core.RelayUserKey;
import com.ValtaBex.Core.StreamPlayer;
import com.ValtaBex.Core.VIF_DEF;
import com.ralnoria.p2p.P2P_Client;
import com.ralnoria.p2p.P2P_ConnectObject;
import java.util.ArrayList;

/**
 * Shows one camera's live view or remote record playback. UI actions are passed on as message
 * codes, mostly to a handler running on a background thread.
 */
public class VideoForMap extends Activity implements VIF_DEF, SurfaceHolder.Callback {
	public static int cameraPTZAbility = 1;
	Context mContext = this;
	public static CameraDriver mCameraDriver = null;
	private StreamPlayer mStreamPlay;
	private VideoForPhone mVideoProcess;
	private AudioWrapper mAudioProcess;

	public static int isRecPlay = 0;
	FrameLayout layoutRecPlay = null;
	RelativeLayout layoutLive = null;
	TextView textRecName = null;
	TextView textRecCurTime = null;
	TextView textRecTotalTime = null;
	Button buttonRec = null;
	SeekBar barRec = null;
	public static RecPlaybackStartResponse mRPSR = null;
	public static int recordMark = -1;
	public NVSConnection mNVSConnection;
	LinearLayout layoutSetPTZ;
	Button buttonSetPTZ, buttonCancelPTZ;
	ImageButton buttonSetPTZ1, buttonSetPTZ2, buttonSetPTZ3;
	ImageButton buttonPTZ1, buttonPTZ2, buttonPTZ3, buttonPTZAdd, buttonPTZLock, buttonPTZUnlock;
	ImageButton buttonPTZ;

	int buttonPTZState = 0;
	GestureDetector mGestureDetector;
	byte[] myCameraDirectKey;
	int myCameraID;
	String myCameraSN, currentconnCamID;
	long myNVSID;
	HandlerThread mHandlerThread;
	CameraDriverMsgHandler mEventHandler;
	private SurfaceView mVideoLocal;
	private ImageView alarmImage;
	String currentServerAddress;
	RelayUserKey mRelayUserKey;
	ImageButton videoState;
	ImageButton snapshot;
	ImageButton cruise;
	LinearLayout layoutMenuBottom = null;
	Button bottom1, bottom2, bottom3, bottom4, bottom5;
	String mapFlag, carameGroupID, account, myLocalIP, isShare, cameraID, ExternalIp, LocalIp;
	String NVTid;
	int NVTidCompare;
	byte[] Ticket;
	String password;

	NVTInfo mNVTInfo;
	DialogUtil mWaittingDialog;
	ImageView ImageBeforeVideo;
	int iBPS;
	dbHelper SQLHelper;
	SQLiteDatabase db;
	String deviceID;

	ArrayList<Integer> listBPS;

	TextView realTimeMbps;
	TextView zoom_percentage;
	ImageView signalIntensity;
	int vState;
	int screenWidth, screenHeight;
	ZoomControls zoomControls;

	ImageView ptzLockStatus;
	ImageView armStatus;

	private Handler mHandler;
	private P2P_ConnectObject m_ConnectObj;
	private ClientConnectCallback mP2PCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features and flags are set before setContentView, because requestWindowFeature is
		// rejected once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.account_camera_video);
		// 設定音量鍵為用來調整系統音量
		setVolumeControlStream(AudioManager.STREAM_SYSTEM);
		mContext = this;
		layoutRecPlay = (FrameLayout) findViewById(R.id.layoutRecPlay);
		layoutLive = (RelativeLayout) findViewById(R.id.layoutLive);
		textRecName = (TextView) layoutRecPlay.findViewById(R.id.textView2);
		textRecCurTime = (TextView) layoutRecPlay.findViewById(R.id.textView3);
		textRecTotalTime = (TextView) layoutRecPlay.findViewById(R.id.textView4);
		barRec = (SeekBar) layoutRecPlay.findViewById(R.id.seekBar1);
		buttonRec = (Button) layoutRecPlay.findViewById(R.id.button9);
		barRec.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				RecordPlayCtrlParam mRecordParam = new RecordPlayCtrlParam();
				// The seek position is sent as a whole percentage. Multiplying before dividing
				// keeps integer precision, so progress 250 of max 1000 gives 25 rather than 0.
				mRecordParam.Offset = seekBar.getProgress() * 100 / seekBar.getMax();
				Log.i("", "myRecord play :percentage to int:" + mRecordParam.Offset);
				mRecordParam.FilterRate = 1;
				mRecordParam.Speed = -1;
				mRecordParam.PlayMode = -1;
				// mRPSR and recordMark are static and must already describe the running playback,
				// because this call dereferences mRPSR.
				mCameraDriver.RequestPlayRemoteRecordCtrl(mRPSR.pid, 0, mRecordParam, recordMark);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

		});

		buttonRec.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// While playing, isRecPlay is 2 and the button shows pause; while paused, it is 3
				// and the button shows play. Every other value, including 0 for live view, takes
				// the else branch and starts playback.
				if (isRecPlay == 2) {
					buttonRec.setBackgroundResource(R.drawable.account_rec_play);
					isRecPlay = 3;
					RecordPlayCtrlParam mRecordParam = new RecordPlayCtrlParam(-1);
					mCameraDriver.RequestPlayRemoteRecordCtrl(mRPSR.pid, 2, mRecordParam,
							recordMark);
				} else {
					buttonRec.setBackgroundResource(R.drawable.account_rec_pause);
					isRecPlay = 2;
					RecordPlayCtrlParam mRecordParam = new RecordPlayCtrlParam(-1);
					mCameraDriver.RequestPlayRemoteRecordCtrl(mRPSR.pid, 3, mRecordParam,
							recordMark);
				}
			}
		});

		layoutMenuBottom = (LinearLayout) findViewById(R.id.layoutMenuBottom);
		layoutMenuBottom.setVisibility(View.INVISIBLE);
		bottom1 = (Button) findViewById(R.id.button3);
		bottom2 = (Button) findViewById(R.id.button4);
		bottom3 = (Button) findViewById(R.id.button5);
		bottom4 = (Button) findViewById(R.id.button6);
		bottom5 = (Button) findViewById(R.id.button7);

		// Comparing two literals fixes each branch for this build name, so this one always runs.
		if ("Wiseye".equals("Wiseye")) {
			bottom1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mEventHandler.sendEmptyMessage(30001);

				}
			});
		}

		bottom2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mEventHandler.sendEmptyMessage(17006);
			}
		});

		bottom3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mEventHandler.sendEmptyMessage(17007);
			}
		});

		bottom4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mEventHandler.sendEmptyMessage(25002);
			}
		});

		// Unlike the other menu buttons, this one posts 99901 to mHandler rather than to
		// mEventHandler, and it hides the on-video controls directly.
		bottom5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				layoutMenuBottom.setVisibility(View.GONE);
				mHandler.sendEmptyMessage(99901);
				buttonPTZ.setVisibility(View.INVISIBLE);
				snapshot.setVisibility(View.INVISIBLE);
				zoom_percentage.setVisibility(View.INVISIBLE);
				zoomControls.hide();
			}
		});

		listBPS.clear();
		iBPS = 0;
		buttonSetPTZ1 = (ImageButton) findViewById(R.id.imageButton2);
		buttonSetPTZ2 = (ImageButton) findViewById(R.id.imageButton3);
		buttonSetPTZ3 = (ImageButton) findViewById(R.id.imageButton4);
		buttonCancelPTZ = (Button) findViewById(R.id.button1);
		buttonSetPTZ = (Button) findViewById(R.id.button2);
		layoutSetPTZ = (LinearLayout) findViewById(R.id.layoutSetPTZ);

		buttonPTZ1 = (ImageButton) findViewById(R.id.ImageButton02);
		buttonPTZ2 = (ImageButton) findViewById(R.id.ImageButton03);
		buttonPTZ3 = (ImageButton) findViewById(R.id.ImageButton04);
		buttonPTZAdd = (ImageButton) findViewById(R.id.ImageButton05);
		buttonPTZLock = (ImageButton) findViewById(R.id.ImageButton07);
		buttonPTZUnlock = (ImageButton) findViewById(R.id.ImageButton08);

		if (mP2PCallback == null) {
			mP2PCallback = new ClientConnectCallback(mHandler);
		}
		if (m_ConnectObj == null) {
			m_ConnectObj = P2P_Client.NewConnectObject("surveillance", "0.0.0.0", 0, mP2PCallback);
		}

		mStreamPlay.videoHandler = mHandler;
		if (mVideoProcess == null) {
			mVideoProcess = new VideoForPhone();
			Log.i("", "Tobin:mVideoProcess == null");
		} else
			Log.i("", "Tobin:mVideoProcess != null");

		// mCameraDriver is static and shared, so any driver left over from an earlier screen is
		// disconnected before a new one is built.
		if (mCameraDriver != null)
			mCameraDriver.DisConnect();

		if (InternetVideoManageActivity.IVMActivityFinish != null) {
			InternetVideoManageActivity.IVMActivityFinish.finish();
			Log.i("", "Tobin: finish IVMA is ok");
		} else
			Log.i("", "Tobin: Never enter download video");

		SQLHelper = new dbHelper(mContext, "db", null, 13);
		// If opening fails, db stays null, and later users must allow for that.
		try {
			db = SQLHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		deviceID = getLocaldeviceId(mContext);
		Log.i("", "Arlo-----deciid----" + deviceID);
		// mEventHandler is created only in onLooperPrepared, on this new thread. It stays null
		// until that callback has run, so any code that posts to it must run after that point.
		mHandlerThread = new HandlerThread("Message Handler Thread") {
			protected void onLooperPrepared() {
				Looper looper = getLooper();
				if (looper != null) {
					mEventHandler = new CameraDriverMsgHandler(looper);
				} else {
					Log.d("test_map", "Looper is null");
				}
				// The connection from ListForMap is preferred, and AccountCameraListActivity's is
				// the fallback. With neither present, no handler is registered on a connection.
				mNVSConnection = ListForMap.mNVSConnection;
				if (mNVSConnection == null)
					mNVSConnection = AccountCameraListActivity.mNVSConnection;
				if (mNVSConnection != null) {
					mNVSConnection.AddMessageHandle(mEventHandler);

					try {
						mCameraDriver = new CameraDriver();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mCameraDriver.AddMessageHandle(mEventHandler);
					AccountSettingAdvanceActivity.mCameraDriver = mCameraDriver;
					AccountSettingAdvanceActivity.mEventHandler = mEventHandler;
					AccountCameraRecordListActivity.mCameraDriver = mCameraDriver;
				}
				// AlarmSecur 與 CloudAlarmCam 以外的版本在此建立 CameraDriver
				if ("Wiseye".equals("AlarmSecur") || "Wiseye".equals("CloudAlarmCam")) {
					// do nothing
				} else {
					// For this build name this branch always runs. It replaces any driver created
					// just above, and the static fields of the other activities are pointed at
					// that same instance.
					try {
						mCameraDriver = new CameraDriver();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mCameraDriver.AddMessageHandle(mEventHandler);
					AccountSettingAdvanceActivity.mCameraDriver = mCameraDriver;
					AccountSettingAdvanceActivity.mEventHandler = mEventHandler;
					AccountCameraRecordListActivity.mCameraDriver = mCameraDriver;
				}
			}
		};
		mHandlerThread.start();

		mWaittingDialog = new DialogUtil(mContext, mEventHandler);

		realTimeMbps = (TextView) findViewById(R.id.real_time_Mbps);
		if (!SystemParameterUtil.isDisplayMediaRate(mContext)) {
			realTimeMbps.setVisibility(View.GONE);
		}

		zoom_percentage = (TextView) findViewById(R.id.zoom_percentage);

		signalIntensity = (ImageView) findViewById(R.id.signal_intensity);
		ptzLockStatus = (ImageView) findViewById(R.id.imageView1);
		armStatus = (ImageView) findViewById(R.id.arm_status);

		if (!SystemParameterUtil.isDisplay3GSignal(mContext)) {
			signalIntensity.setVisibility(View.GONE);
		}

		ImageBeforeVideo = (ImageView) findViewById(R.id.ImageBeforeVideo);
		ImageBeforeVideo.setVisibility(View.GONE);

		mVideoLocal = (SurfaceView) findViewById(R.id.VideoWindow);
		mVideoLocal.setVisibility(View.VISIBLE);
		SurfaceHolder holder = mVideoLocal.getHolder();
		holder.addCallback(this);

		try {
			mAudioProcess = new AudioWrapper();
		} catch (Exception e) {
			e.printStackTrace();
		}

		initUserManagerDialog();

		// a swipe longer than a fifth of the screen sends one pan command per gesture
		mGestureDetector = new GestureDetector(new SimpleOnGestureListener() {
			private long event_time = 0;

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				Log.i("myu", "onScroll");

				if (mCameraDriver != null) {
					// The threshold is a fifth of the screen in integer pixels: a width of 1080
					// gives 216. While screenWidth or screenHeight is still 0, any movement at all
					// crosses it. Horizontal is tested before vertical, so a diagonal drag counts
					// as horizontal.
					if (e1.getX() - e2.getX() > screenWidth / 5) {
						// onScroll fires many times during one drag, so event_time keeps the down
						// time of the drag that has already acted; comparing it with e1's time
						// limits each drag to one command. event_time is updated even during
						// record playback, when no command is sent.
						if (event_time != e1.getEventTime()) {
							if (isRecPlay == 0)
								mCameraDriver.SendCameraCommand(4);
							event_time = e1.getEventTime();
						}
					} else if (e2.getX() - e1.getX() > screenWidth / 5) {
						if (event_time != e1.getEventTime()) {
							event_time = e1.getEventTime();
							if (isRecPlay == 0)
								mCameraDriver.SendCameraCommand(3);
						}

					} else if (e1.getY() - e2.getY() > screenHeight / 5) {

						if (event_time != e1.getEventTime()) {
							event_time = e1.getEventTime();
							if (isRecPlay == 0)
								mCameraDriver.SendCameraCommand(2);
						}
					} else if (e2.getY() - e1.getY() > screenHeight / 5) {
						if (event_time != e1.getEventTime()) {
							event_time = e1.getEventTime();
							if (isRecPlay == 0)
								mCameraDriver.SendCameraCommand(1);
						}
					} else
						Log.i("myu", "onScroll3");

				}
				// Returning false leaves the scroll unconsumed.
				return false;

			}
		});

		mRelayUserKey = new RelayUserKey();
		Intent i = getIntent();

		Bundle bundle = i.getExtras();

		// getExtras must be non-null here. The parcelled key replaces the empty RelayUserKey
		// created above.
		mRelayUserKey = (RelayUserKey) bundle.getParcelable("mRelayUserKey");

		// For this build name the else branch runs, so the server address comes from the "myNVSIP"
		// extra.
		if ("Wiseye".compareTo("AlarmSecur") == 0 || "Wiseye".equals("CloudAlarmCam")) {
			currentServerAddress = IntToIP(mRelayUserKey.Nvs_Ip);
		} else {
			currentServerAddress = bundle.getString("myNVSIP");
		}

		myCameraSN = bundle.getString("myCameraSN");
		myCameraDirectKey = bundle.getByteArray("myCameraDirectKey");
		myCameraID = bundle.getInt("myCameraID");
		myNVSID = bundle.getLong("myNVSID");
		myLocalIP = bundle.getString("myLocalIP");
		mapFlag = bundle.getString("mapFlag");
		carameGroupID = bundle.getString("carameGroupID");
		account = bundle.getString("account");
		isShare = bundle.getString("isShare");
		cameraID = bundle.getString("cameraID");
		if ("Wiseye".compareTo("AlarmSecur") == 0 || "Wiseye".equals("CloudAlarmCam"))
			ExternalIp = bundle.getString("ExternalIp");
		LocalIp = bundle.getString("LocalIp");

		if ("Wiseye".compareTo("AlarmSecur") == 0 || "Wiseye".equals("CloudAlarmCam")) {
			Ticket = mRelayUserKey.Ticket;
			Log.i("", "Tobin: Ticket" + Ticket);
		}

		currentconnCamID = cameraID;
		Log.i("", "Arlo----cameraID----" + cameraID);
		password = bundle.getString("password");
		account = bundle.getString("account");

		// getInt yields 0 when "NVTid" is absent. The first list entry with a matching id wins,
		// and with no match mNVTInfo stays null. Only a null list falls back to nvtConnecting.
		NVTidCompare = bundle.getInt("NVTid");
		NVTid = "" + NVTidCompare;
		if (ListForMap.NVT_list != null) {
			for (int i2 = 0; i2 < ListForMap.NVT_list.size(); i2++) {
				if (NVTidCompare == ListForMap.NVT_list.get(i2).NVTid) {
					Log.i("", "Tobin:equals");
					mNVTInfo = ListForMap.NVT_list.get(i2);
					break;
				}
			}
		} else {
			mNVTInfo = AccountCameraListActivity.nvtConnecting;
		}
		// This overwrites the value read from "carameGroupID" above with the "groupID" extra.
		carameGroupID = bundle.getString("groupID");
		Log.e("myu", "MSG_CONNECT_TO_NVT 1");

		// The whole extras bundle travels with message 17000, so the event thread reads the
		// connection details from it.
		Message msg = new Message();
		msg.what = 17000;
		msg.obj = bundle;
		mEventHandler.sendMessage(msg);

		snapshot = (ImageButton) findViewById(R.id.snapshot);
		buttonPTZ = (ImageButton) findViewById(R.id.ImageButton01);
		snapshot.setVisibility(View.INVISIBLE);
		buttonPTZ.setVisibility(View.INVISIBLE);

		layoutMenuBottom.setVisibility(View.GONE);

		layoutSetPTZ.setVisibility(View.GONE);
		buttonPTZ1.setVisibility(View.GONE);
		buttonPTZ2.setVisibility(View.GONE);
		buttonPTZ3.setVisibility(View.GONE);
		buttonPTZAdd.setVisibility(View.GONE);
		buttonPTZLock.setVisibility(View.GONE);
		buttonPTZUnlock.setVisibility(View.GONE);
		buttonPTZState = 0;

		// The PTZ button is hidden for any non-empty isShare, or when cameraPTZAbility is 0.
		// isShare must not be null.
		if (isShare.length() > 0 || cameraPTZAbility == 0) {
			buttonPTZ.setVisibility(View.GONE);
		}

		buttonPTZ.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// buttonPTZState is 0 when the PTZ buttons are hidden, 1 after the configuration
				// has been requested, and 2 when the buttons are shown. A click in state 1 does
				// nothing.
				if (buttonPTZState == 0) {
					buttonPTZState = 1;
					mHandler.removeMessages(1702399);
					if (mCameraDriver != null)
						mCameraDriver.GetPTZConfigure();
				} else if (buttonPTZState == 2) {
					buttonPTZ1.setVisibility(View.GONE);
					buttonPTZ2.setVisibility(View.GONE);
					buttonPTZ3.setVisibility(View.GONE);
					buttonPTZAdd.setVisibility(View.GONE);
					buttonPTZLock.setVisibility(View.GONE);
					buttonPTZUnlock.setVisibility(View.GONE);
					buttonPTZState = 0;
				}
			}
		});
		snapshot.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d("snapshot", "snapshot event");
				// Removing before posting keeps a single pending 1702399, so each snapshot click
				// restarts the 5-second delay.
				mHandler.removeMessages(1702399);
				mHandler.sendEmptyMessageDelayed(1702399, 5000);
				if (mCameraDriver == null) {
					Toast.makeText(mContext, R.string.HAS_NOT_CONNECT_CAMERA, Toast.LENGTH_SHORT).show();
				} else {
					mEventHandler.sendEmptyMessage(17050);
				}
			}
		});

		alarmImage = (ImageView) findViewById(R.id.alarm_Image);
		videoState = (ImageButton) findViewById(R.id.videostate);
		videoState.setVisibility(View.INVISIBLE);
		vState = 0;
		videoState.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.i("videostate", "Tobin: videostate click");
				if (mCameraDriver == null) {
					Toast.makeText(mContext, R.string.HAS_NOT_CONNECT_CAMERA, Toast.LENGTH_SHORT).show();
				} else if (vState == 1) {
					mEventHandler.sendEmptyMessage(17081);
				} else if (vState == 0) {
					// The button is disabled before 17080 is posted, and this listener never
					// enables it again.
					videoState.setClickable(false);
					mEventHandler.sendEmptyMessage(17080);
				}
			}
		});
		cruise = (ImageButton) findViewById(R.id.cruise);
		cruise.setVisibility(View.INVISIBLE);
		cruise.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mEventHandler.sendEmptyMessage(17017);
			}
		});

		zoomControls = (ZoomControls) findViewById(R.id.zoomControls);
		zoomControls.hide();
		zoomControls.setOnZoomInClickListener(new OnClickListener() {
			public void onClick(View v) {
				mEventHandler.sendEmptyMessage(17015);
			}
		});
		zoomControls.setOnZoomOutClickListener(new OnClickListener() {
			public void onClick(View v) {
				mEventHandler.sendEmptyMessage(17016);
			}
		});
	}

}
