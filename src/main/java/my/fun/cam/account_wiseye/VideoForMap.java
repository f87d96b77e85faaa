/*
 * Shows one remote camera's live video full screen, with controls for digital zoom, snapshots, PTZ
 * presets, arming, sound, talkback, HD/SD switching and remote-record playback. Work is split
 * between two handlers. mHandler runs on the main thread and handles UI feedback.
 * CameraDriverMsgHandler runs on a HandlerThread that onCreate starts and waits for; it takes
 * driver and server events plus internal requests, and posts results back to mHandler. onCreate
 * sends 17000 to connect through the server; the connection result (201) leads to 103 and then
 * 207, which pushes fixed video settings and calls prepareForVideo to wire the driver to the
 * stream player, audio and surface. The driver, handler and playback state are static or copied
 * into other screens' static fields, so those screens share them.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.ValtaBex.AV.AudioWrapper;
import com.ValtaBex.AV.VideoForPhone;
import com.ValtaBex.Core.AlarmConfigure;
import com.ValtaBex.Core.CamSensorMessage;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.ErrorCode;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;
import com.ValtaBex.Core.PTZConfigure;
import com.ValtaBex.Core.RecPlaybackStartResponse;
import com.ValtaBex.Core.RecordPlayCtrlParam;
import com.ValtaBex.Core.RelayUserKey;
import com.ValtaBex.Core.StreamPlayer;
import com.ValtaBex.Core.UserInfo;
import com.ValtaBex.Core.VIFBitrateWarningMsg;
import com.ValtaBex.Core.VIF_DEF;
import com.ValtaBex.Core.VIFsUserInfo;
import com.ValtaBex.Core.VideoSettings;
import com.example.androidalarmtarget_account.AlarmTargetAndroid;
import com.example.androidalarmtarget_account.AlarmTargetManager;
import com.ralnoria.p2p.CONNECTION_CTX;
import com.ralnoria.p2p.P2P_Client;
import com.ralnoria.p2p.P2P_ConnectObject;
import com.ralnoria.p2p.P2P_Socket;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Activity whose fields hold the connection, stream and UI state. Most MSG_* codes are
 * compile-time constants; the rest are blank finals that the constructor assigns exactly once.
 */
public class VideoForMap extends Activity implements SurfaceHolder.Callback,VIF_DEF{
	/**
	 * Helper whose setMICStatus, setSoundStatus, setCruise and getNVTList the event handler calls
	 * with the current driver or server connection.
	 */
	Functions functions = new Functions();

	/**
	 * Static, so the value persists across instances. 0 keeps the PTZ button hidden in onCreate
	 * and on tap, and 1 lets the one-time PTZ hint toast appear when the waiting dialog closes.
	 */
	public static int cameraPTZAbility=1;
	
	/**
	 * Created the first time the waiting dialog is dismissed while cameraPTZAbility is 1. It is
	 * never reset to null, so the hint shows at most once per activity instance.
	 */
	private Toast toastPTZ=null;	
	/**
	 * Video surface from the layout; this activity registers itself as its SurfaceHolder callback.
	 */
	private SurfaceView mVideoLocal;
	/**
	 * Set in surfaceCreated and surfaceChanged and cleared in surfaceDestroyed; the same holder is
	 * passed to mVideoProcess for rendering.
	 */
	private SurfaceHolder mLocalVideoSurfaceHolder = null;
	
	/**
	 * Hidden in onCreate; nothing in this class makes it visible again.
	 */
	ImageView ImageBeforeVideo;
	
	/**
	 * Counts automatic snapshot ticks that saw a first video frame. 8888 resets it to 0, and the
	 * 99999 loop stops rescheduling once it reaches 8.
	 */
	int numSnap=0;

	/**
	 * Static, so other screens and later instances see the same driver. It is replaced in the
	 * worker's onLooperPrepared and on MSG_CONNECTION_CLOSE, and set to null in onDestroy.
	 */
	public static CameraDriver mCameraDriver = null;
	/**
	 * Built on the worker looper in onLooperPrepared. It stays null if that looper is null, and
	 * everything after the latch in onCreate sends to it.
	 */
	CameraDriverMsgHandler mEventHandler;
	/**
	 * Worker thread that owns mEventHandler's looper. It is quit on back and again in onDestroy,
	 * after which messages sent to mEventHandler are dropped.
	 */
	HandlerThread mHandlerThread;
	/**
	 * Main-thread handler built in the constructor; both the event handler and the P2P callback
	 * post UI work to it.
	 */
	private Handler mHandler;

	/*SENSOR*/
	CamSensorMessage mCamSensorMessage;
	
	/*RecPlayBack*/
	Context mContext = this;
	/**
	 * Playback mode: 0 is live view, onResume turns 1 into 2, 2 is playing and 3 is paused. Any
	 * nonzero value routes taps, back and snapshots to the playback controls.
	 */
	public static int isRecPlay = 0;
	/**
	 * Static response for the record being played; pid addresses every playback control request
	 * and playtime sets the seek bar range.
	 */
	public static RecPlaybackStartResponse mRPSR=null;
	/**
	 * Playback overlay. onResume and OnClickEndRec swap it with layoutLive.
	 */
	FrameLayout layoutRecPlay = null;
	RelativeLayout layoutLive = null;
	TextView textRecName = null;
	TextView textRecCurTime = null;
	TextView textRecTotalTime = null;
	Button buttonRec = null;
	/**
	 * Progress is in whole seconds: max is set to mRPSR.playtime and the 98765 tick adds 1 per
	 * second while playing.
	 */
	SeekBar barRec = null;

	/**
	 * Decimal string form of NVTidCompare. It names the snapshot subfolder and the latest-snapshot
	 * file, and it is the P2P device id.
	 */
	String NVTid;
	/**
	 * The "NVTid" extra, matched against ListForMap.NVT_list entries to pick mNVTInfo.
	 */
	int NVTidCompare;
	/**
	 * Address for the direct connection attempt on port 9996 made by 17093 and 17097.
	 */
	String LocalIp;
	String ExternalIp;
	Socket LocalIpSocket = null;
	Socket ExternalIpSocket = null;
	
	/**
	 * With password, passed to the application's user-system client to request the device access
	 * ticket in 17000.
	 */
	String account;
	/**
	 * Device identity from getLocaldeviceId, later given to alarmTargetAndroid.
	 */
	String deviceID;
	String password;
	String cameraID;
	String carameGroupID;
	/**
	 * Empty means the user owns the camera. Any non-empty value hides the PTZ button and drops the
	 * ":!" owner suffix from the Userid sent to the camera.
	 */
	String isShare = "";
	
	/**
	 * Connection timeout check; the handlers use the literal 54321, which this constant equals.
	 */
	public static final int MY_MESSAGE_CHECK_CONNECTCAMNVS=54321;
	
	/*SNAP*/
	private  final  String SNAP_DIR_PATH = "account_wiseye_/"+"snap";

	/*WARN*/
	Vibrator mVibrator;
	/**
	 * Player for the alarm ringtone, created lazily in beginAlarmRing and stopped by
	 * stopAlarmRing.
	 */
	MediaPlayer mMediaplayer;
	/**
	 * Fetched in onPause and onStart; showNotification relies on one of them having run first.
	 */
	NotificationManager mNotificationManager;
	
	/**
	 * Recording state for the videoState button: 0 not recording, 1 recording. 17082 flips it and
	 * swaps the icon.
	 */
	int vState;
	/**
	 * Last settings fetched from the driver by 30001 or 207. The auto-adjust case 17096 reads its
	 * mFrameRate and mDynamicAdjust, so one of those must have run first.
	 */
	VideoSettings vs;
	
	/**
	 * Kept so a reconnect prompt already on screen is dismissed before a new one is built.
	 */
	AlertDialog mAlertDialog;
	/**
	 * Built after the latch in onCreate, because its constructor takes mEventHandler.
	 */
	DialogUtil  mWaittingDialog;

	/**
	 * Equals cameraID. It is the key for this camera's stored original video quality in the
	 * database and is handed to the Settings screen.
	 */
	String currentconnCamID = "";
	
	/**
	 * Static record name shown in the playback overlay by onResume.
	 */
	protected static String recordName=null;
	/**
	 * Static mark passed unchanged to every RequestPlayRemoteRecordCtrl call.
	 */
	public static int recordMark = -1;

	/**
	 * Starts as a list screen's shared connection. The 17000 branch that runs replaces it with a
	 * fresh NVSConnection, disconnecting the old one only when no list screen owns it.
	 */
	public NVSConnection mNVSConnection;//NVS  info
	/**
	 * Read from the intent in onCreate and replaced by the parsed relay key in case 115.
	 */
	RelayUserKey mRelayUserKey;
	
	/**
	 * Server address for ConnectCameraOfNVS, taken from the "myNVSIP" extra on the path that runs.
	 */
	String currentServerAddress;
	/**
	 * Direct-connect key from the intent. It is copied byte for byte into mNVTInfo.TicketUser
	 * before direct and P2P connections.
	 */
	byte[] myCameraDirectKey;
	int myCameraID;
	String myLocalIP;

	long myNVSID;
	/**
	 * Set in prepareForVideo and compared at one fifth in onScroll. Until then both are 0, so any
	 * movement of the driver-backed gesture counts as a swipe.
	 */
	int screenWidth;
	int screenHeight;
	GestureDetector mGestureDetector;
	/**
	 * Dismissed in prepareForVideo if it is showing when video starts.
	 */
	Dialog  Setting_List_Dialog;
	
	private Dialog userInfoDlg;
	private Dialog userListDlg;
	private UserInfo userInfo;

	UserInfoAdapter mAdapter;
	/**
	 * Users reported by the server, mirrored into userMapInfoList for display. updateAddUserList,
	 * updateUserList and updateDeleteUserList edit it locally after each successful operation.
	 */
	private Vector<UserInfo> userList;
	private ListView userListView;
	private ListView addUserListView;

	/**
	 * One map per row with the single key "userID"; UserInfoAdapter reads only this list.
	 */
	private List<HashMap<String, String>> userMapInfoList;

	private Dialog Alarm_Msg_Dialog;
	/**
	 * Return code of AddAlarmTarget; 0 posts MSG_REGISTERED_SUCCESS.
	 */
	private int alarmretAddResult;
	private String alarmserverIP;
	private String alarmpassword;
	/**
	 * Filled by initAlarmTargetParameter and registered by AddTarget.
	 */
	private AlarmTargetAndroid alarmTargetAndroid = new AlarmTargetAndroid();
	/**
	 * Registers alarmTargetAndroid with the alarm server. alarmserverIP, alarmpassword and the
	 * target fields must be set first by initAlarmTargetParameter.
	 */
	Runnable AddTarget;

	/**
	 * Compile-time constants, so they can be switch case labels.
	 */
	final int MSG_USER_LIST = 17061;
	final int MSG_ADD_USER = 17062;
	final int MSG_SHOW_USER_INFO = 17063;
	final int MSG_MODIFY_USER_INFO = 17064;
	final int MSG_MODIFY_USER_PWD = 17065;
	final int MSG_DELETE_USER = 17066;
	final int MSG_DISMISS_USER_DIALOG = 17067;
	final int MSG_OPERATION_FAILURE = 17068;
	/**
	 * Same numbers as the context-menu item ids 1 to 4 that UserListDialog adds and dispatches.
	 */
	private static final int USER_INFO = 1;
	private static final int MODIFY_USER_INFO = 2;
	private static final int MODIFY_USER_PWD = 3;
	private static final int DELETE_USER = 4;
	
	final int MSG_M_ADDUSER = 17070;
	final int MSG_M_UPDATEUSER = 17071;
	final int MSG_M_DELUSER = 17072;
	final int MSG_M_GETUSER = 17073;
	final int MSG_M_NOUSERS = 17074;
	final int MSG_SET_MODIFYING_USER_TEXT = 17075;
	/**
	 * This and the other blank finals are assigned only in the constructor, so they are not
	 * constant expressions and cannot be case labels; the handlers switch on their literal values
	 * instead.
	 */
	final int MSG_SET_MODIFYING_PWD_TEXT;
	final int MSG_SET_DELETING_USER_TEXT;
	final int MSG_SET_CONNECTING_LIST_TEXT;
	final int MSG_SET_ADDING_USER_TEXT;

	/**
	 * Sent after a talkback recording is released inside the dialog. The event handler then pushes
	 * the captured audio with the MIC status raised.
	 */
	private final int MY_MESSAGE_SEND_CAPTURED_AUDIO = 1225001;
	private final int MSG_CONNECT_TO_NVT = 17000;
	private final int MSG_CONNECT_LOCAL_CAMERA = 17001;
	private final int MSG_START_WAITTING_ANIM = 17002;
	private final int MSG_GET_MEDIABYTE = 17003;
	private final int MSG_WAITTINGDIALOG_DISMISS = 17004;
	private final int MSG_CONNECT_NVT_FAILED = 17005;
	private final int MSG_SET_MIC_STATUS = 17006;
	private final int MSG_SET_SOUND_STATUS = 17007;
	private final int MSG_REQUEST_VIDEO_SETTINGS = 17008;
	private final int MSG_ZOOM_IN = 17015;
	private final int MSG_ZOOM_OUT = 17016;
	private final int MSG_SET_CRUISE = 17017;
	private final int MSG_SET_3GSIGNAL_INTENSITY = 17022;
	/**
	 * Auto-hide check posted 3 s after a tap shows the controls. Its arg1 must match tmpMenuI for
	 * it to act.
	 */
	private final int MSG_TIMERTASK = 17023;
	/**
	 * Full control hide. It is posted 3 s after a valid MSG_TIMERTASK and 5 s after a snapshot
	 * tap, and cancelled when the PTZ button is pressed.
	 */
	private final int MSG_TIMERTASK2 = 1702399;
	private final int MSG_CONNECTION_FINISH_SUCCESSED = 17039;
	private final int MSG_CONNECTION_CLOSE = 17040;
	private final int MSG_NVT_SEIZED = 17041;
	private final int MSG_USER_SEIZED = 17042;
	private final int MSG_HAS_NOT_CONNECT_CAMERA = 17043;
	/**
	 * Probe started 1 s after onStart. It re-enables video data every second until mStreamPlay
	 * reports its first video.
	 */
	private final int MY_MSG_ASK_VIDEO = 199999;
	final int MSG_SNAPSHOT_REC = 99882;
	final int MSG_SNAPSHOT = 17050;
	final int MSG_IMG_SAVED_SUCCESS = 17051;
	final int MSG_IMG_SAVED_FAILURE = 17052;
	final int MSG_NO_SDCARD = 17053;
	final int MSG_SDCARD_SPACE_NOT_ENOUGH = 17054;
	final int MSG_VIDEO_START = 17080;
	final int MSG_VIDEO_STOP;
	final int MSG_VIDEO_SET_SUCCESS;
	final int MSG_VIDEO_SET_FAILURE;
	final int MSG_VIDEO_RECORD_REMAIN_TIME;
	final int MSG_VIDEO_RECORD_EXTEND_TIME;
	final int MSG_VIDEO_RECORD_TIME_END;
	final int MSG_VIDEO_RECORD_DISPLAY;
	final int MSG_RESET_VIDEO_RECORD_STATE;
	final int MSG_REQUEST_SETTINGS;
	final int MSG_VIDEO_ALARM;
	final int MSG_DISMISS_ALARM_IMAGE;
	final int MSG_FLOW_CONTROL;
	final int MSG_VIDEO_ALARM_NOTIFICATION;
	final int MSG_CONNECT_DIRECTLY;
	final int MSG_REQUEST_RELAY_KEY;
	final int MSG_RECONNECT_NVT;
	final int MSG_RECONNECT;
	final int MSG_CONNECTION_CLOSE_DIALOG;
	final int MSG_AUTO_ADJUST;
	final int MSG_BITRATE_VISIBLITY;
	final int MSG_CAMERA_SENSOR;
	final int MSG_SHOW_CONTROL_LAYOUT;
	final int MSG_DISMISS_CONTROL_LAYOUT;
	final int MSG_VIDEO_PLAY_CONTROL;
	final int MSG_DEAL_VIDEO_PROGRESS;
	final int MSG_STOP_VIDEO_PLAY;
	final int MSG_CONNECT_DIRECTLY_LOCAL;
	final int MSG_CONNECT_DIRECTLY_EXTERNAL;
	final int MSG_ALREADY_REGISTERED;
	final int MSG_REGISTERED_SUCCESS;
	final int MSG_ALAEMRET_PROBLEM;
	final int MSG_ALAEMRET_USERORPWD_ERROR;
	final int MSG_GET_ALARM_SETTING;
	final int MSG_SET_ALARM_LEVEL;
	final int MSG_SET_VIDEO_QUALITY;
	/**
	 * Automatic snapshot loop tick. 8888 starts it after 1 s, and it repeats every 800 ms while
	 * numSnap is below 8.
	 */
	final int MY_MSG_SNAPSHOT;
	
	ImageButton videoState;
	ImageButton snapshot;
	ImageButton buttonSpeak;
	ImageButton cruise;
	/**
	 * Shows arm state through the bottom4 button label set in ShowMenuBottom.
	 */
	TextView link_state;
	ImageButton buttonPTZ;
	/*TEXTS*/	
	
	TextView realTimeMbps;

	/**
	 * Shows the digital zoom step -6..6 as a percentage, from the table in MSG_ZOOM_IN and
	 * MSG_ZOOM_OUT.
	 */
	TextView zoom_percentage;
	
	/*Buttons*/
	Button bottom1;
	Button bottom2;
	Button bottom3;
	Button bottom4;
	Button bottom5;
	Button buttonSetPTZ;
	Button buttonCancelPTZ;

	/*LAYOUTS*/
	
	LinearLayout layoutMenuBottom;
	/**
	 * Panel for saving the current camera position as preset 1, 2 or 3, opened by buttonPTZAdd.
	 */
	LinearLayout layoutSetPTZ;
	
	/*ZoomControls*/
	ZoomControls zoomControls;
	
	/**
	 * Writable database from dbHelper version 13. It stays null if opening throws, and Settings
	 * receives the same reference.
	 */
	SQLiteDatabase db;
	dbHelper SQLHelper;
	
	/*ImageViews*/
	ImageView signalIntensity;
	/**
	 * Visible with the armed drawable only while the last alarm configuration reported arming.
	 */
	ImageView armStatus;
	/**
	 * Visible while the PTZ configuration reports nPTZLock == 1.
	 */
	ImageView ptzLockStatus;
	private ImageView alarmImage;
	
	/*ImageButtons*/
	ImageButton buttonPTZ1;
	ImageButton buttonPTZ2;
	ImageButton buttonPTZ3;
	ImageButton buttonPTZUnlock;
	ImageButton buttonPTZLock;
	ImageButton buttonPTZAdd;
	
	ImageButton buttonSetPTZ1;
	ImageButton buttonSetPTZ2;
	ImageButton buttonSetPTZ3;
	
	/**
	 * PTZ panel state: 0 closed, 1 configuration requested, 2 panel shown. A tap in state 1 is
	 * ignored until reply 232 moves it to 2.
	 */
	int buttonPTZState=0;
	/**
	 * Preset slot picked in layoutSetPTZ; 0 means none, and buttonSetPTZ then saves nothing.
	 */
	int selectedPTZIndex=0;
	
	/**
	 * Once-a-second playback tick. It keeps rescheduling itself while isRecPlay is nonzero, so
	 * OnClickEndRec setting 0 ends it.
	 */
	static final int MSG_UPDATE_REC_BAR = 98765 ;
	
	/**
	 * Cancelled when the controls auto-hide.
	 */
	Timer timer;
	
	byte []Ticket = new byte[16];
	/**
	 * Camera description used to connect. It is matched from ListForMap.NVT_list or taken from
	 * AccountCameraListActivity in onCreate, then rebuilt from the intent extras in 17000.
	 */
	NVTInfo   mNVTInfo = new NVTInfo();
	/**
	 * P2P connect object created once in onCreate. Its callback posts 621001 to mHandler when a
	 * socket connects.
	 */
	private P2P_ConnectObject m_ConnectObj;
	private ClientConnectCallback mP2PCallback;
	/**
	 * True after the driver switches to a local direct or P2P connection, false after each relay
	 * connect. It appends "[P2P]" to the rate text, and while true, 207 schedules no direct
	 * attempt.
	 */
	private boolean mP2PFlag;
	
	/**
	 * Touch-down position; onTouchEvent compares it with the release point to tell a tap from a
	 * drag.
	 */
	private float downX,downY;
	private float upX,upY;
	
	private Dialog addUserDlg;
	private Dialog deleteUserDlg;
	private Dialog modifyUserInfoDlg;
	private Dialog modifyPwdDlg;

	/**
	 * Row picked by an adapter button or the context menu. updateUserList, updateDeleteUserList
	 * and deleteUser index userList with it.
	 */
	private int currentUserPosition;

	static final int MSG_USER_MANAGER = 17060;

	String 	myCameraSN;
	/**
	 * onKeyDown and OnClickMyBack tear down and finish only when it equals "1"; it must not be
	 * null.
	 */
	String  mapFlag;
	
	static final int MY_MESSAGE_OPEN_INTERNET_VIDEO = 99925;

	/*Connection and stream state*/
	private boolean isDisConnect = false;
	/**
	 * Explicit starting values, the defaults or new objects except Video_Type (-1),
	 * alarmImageState (1) and isMute (true). The constructor sets isHD, iBPS and listBPS.
	 */
	boolean isRunBack = false;
	boolean isStartAudioCapture = false;
	/**
	 * Set when the Settings screen opens. While true, 207 neither records nor overrides video
	 * settings; onResume clears it.
	 */
	private boolean ToVideoSettingFlag = false;
	/**
	 * Target bitrate in kbps last pushed by 30001 or 207. Auto-adjust compares measured averages
	 * against 90% or 95% of it.
	 */
	int Bit_Rate = 0;
	int Video_Type = -1;//0:QVGA 1:VGA 2:720P
	/**
	 * When true, each bitrate sample after the first video frame is added to Total_Bitrate and
	 * triggers 17096. 201 and the 60-sample pass reset it to false.
	 */
	boolean Auto_Flag = false;
	/**
	 * Number of auto-adjust samples; checked at 10 and at 60.
	 */
	int Bitrate_Count = 0;
	int Total_Bitrate = 0;
	boolean ReConnectFlag = false;//Judge if there is a reconnect event
	boolean isConnectionFinishFlag = false;
	/**
	 * Parsed by 219; its NvtId and limitation feed the flow warning dialog.
	 */
	VIFBitrateWarningMsg mVIFBitrateWarningMsg = new VIFBitrateWarningMsg();
	/**
	 * While true, the 17089 blink loop reschedules itself. A touch, the back path and the close
	 * dialogs clear it.
	 */
	private boolean isAlarm = false;
	/**
	 * Flips between 1 and 2 on every blink tick.
	 */
	private int alarmImageState = 1;
	/**
	 * Starts true, so audio data stays disabled until 17007 unmutes.
	 */
	private boolean isMute = true;
	private boolean isMICEnable = false;
	/**
	 * Mirrors the last alarm configuration read in 227 and picks the arm or disarm labels.
	 */
	private boolean isSecurityEnable = false;
	/**
	 * Created on the first 227 reply; 25002 does nothing until it exists.
	 */
	private AlarmConfigure mAlarmConfigure = null;
	/**
	 * Once a local direct connection succeeds, 17093 skips its local attempt.
	 */
	private boolean isDirectlyLocal = false;
	private boolean isDirectlyExternal = false;
	/**
	 * Receives the driver's audio and video. Its isfirstvideo flag gates the waiting-dialog
	 * dismissal, auto-adjust and the video probe.
	 */
	private StreamPlayer mStreamPlay = new StreamPlayer();
	/**
	 * Renderer for the surface. getCurrentVideoFrame supplies the bitmaps for snapshots.
	 */
	private VideoForPhone mVideoProcess = null;
	/**
	 * Audio playback and talkback capture. Built in onCreate and set to null in onDestroy.
	 */
	private AudioWrapper mAudioProcess = null;
	/**
	 * Digital zoom step, clamped to -6..6 by 17015 and 17016. onResume and 113 set -1 then send
	 * 17015, which leaves 0 (100%).
	 */
	private int mDigitalZoom = 0;
	/**
	 * Generation counter. Each showing tap increments it, so an earlier pending MSG_TIMERTASK
	 * carries a stale arg1 and does nothing.
	 */
	private int tmpMenuI = 0;
	private boolean isHD;
	/**
	 * Next slot in listBPS, cycling 0..9.
	 */
	int iBPS;
	/**
	 * Up to 10 recent kbps samples, averaged for the rate label.
	 */
	ArrayList<Integer> listBPS;
	/**
	 * Toggled by each tap in live mode: true shows the controls and false hides them.
	 */
	private boolean isMenuOn;

    /**
     * Assigns the blank-final message codes and builds mHandler. The no-argument Handler binds to
     * the constructing thread's looper, which is the main thread for an activity the framework
     * creates.
     */
    public VideoForMap() {
        MSG_SET_MODIFYING_PWD_TEXT = 17076;
        MSG_SET_DELETING_USER_TEXT = 17077;
        MSG_SET_CONNECTING_LIST_TEXT = 17078;
        MSG_SET_ADDING_USER_TEXT = 17079;
        MSG_VIDEO_STOP = 17081;
        MSG_VIDEO_SET_SUCCESS = 17082;
        MSG_VIDEO_SET_FAILURE = 17083;
        MSG_VIDEO_RECORD_REMAIN_TIME = 17084;
        MSG_VIDEO_RECORD_EXTEND_TIME = 17085;
        MSG_VIDEO_RECORD_TIME_END = 17086;
        MSG_VIDEO_RECORD_DISPLAY = 17087;
        MSG_RESET_VIDEO_RECORD_STATE = 17088;
        MSG_REQUEST_SETTINGS = 99901;
        MSG_VIDEO_ALARM = 17089;
        MSG_DISMISS_ALARM_IMAGE = 17090;
        MSG_FLOW_CONTROL = 17091;
        MSG_VIDEO_ALARM_NOTIFICATION = 17092;
        MSG_CONNECT_DIRECTLY = 17093;
        MSG_REQUEST_RELAY_KEY = 17094;
        MSG_RECONNECT_NVT = 17095;
        MSG_RECONNECT = 170951;
        MSG_CONNECTION_CLOSE_DIALOG = 170952;
        MSG_AUTO_ADJUST = 17096;
        MSG_BITRATE_VISIBLITY = 170961;
        MSG_CAMERA_SENSOR = 170962;
        MSG_SHOW_CONTROL_LAYOUT = 170963;
        MSG_DISMISS_CONTROL_LAYOUT = 170964;
        MSG_VIDEO_PLAY_CONTROL = 170965;
        MSG_DEAL_VIDEO_PROGRESS = 170966;
        MSG_STOP_VIDEO_PLAY = 170967;
        MSG_CONNECT_DIRECTLY_LOCAL = 17097;
        MSG_CONNECT_DIRECTLY_EXTERNAL = 17098;
        MSG_ALREADY_REGISTERED = 17099;
        MSG_REGISTERED_SUCCESS = 17100;
        MSG_ALAEMRET_PROBLEM = 17101;
        MSG_ALAEMRET_USERORPWD_ERROR = 17102;
        MSG_GET_ALARM_SETTING = 25001;
        MSG_SET_ALARM_LEVEL = 25002;
        MSG_SET_VIDEO_QUALITY = 30001;
        isHD = false;
        MY_MSG_SNAPSHOT = 99999;
        iBPS = 0;
        listBPS = new ArrayList<>();

        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Messages that arrive while the activity is finishing, such as delayed ticks, are
                // dropped here.
                Log.e("tuv", "videoformap2 handleMessage isFinishing" + isFinishing());
                if (isFinishing()) {
                    return;
                }
                Log.e("tuv", "mHandler handleMessage" + msg.what);
                switch (msg.what) {

                    // Shown after the event handler's case 101 has torn down the server
                    // connection. Confirming detaches mEventHandler, stops alarm and vibration,
                    // and finishes the screen.
                    case 101: {
                        Log.i("", "Orin: NVS_CLOSE VideoForMap");
                        mWaittingDialog.hideWaittingDlg();
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.HINT)
                                .setMessage(R.string.NVS_connection_close)
                                .setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                mCameraDriver.RemoveMessageHandle(mEventHandler);
                                                mNVSConnection.RemoveMessageHandle(mEventHandler);
                                                if (isAlarm) {
                                                    isAlarm = false;
                                                    mHandler.removeMessages(MSG_VIDEO_ALARM);
                                                    stopAlarmRing();
                                                    Log.i("", "Orin has removed");
                                                }
                                                stopVoiceViberate();
                                                finish();
                                            }
                                        }).show();
                        break;
                    }
                    // Reconnect prompt that includes the error text for arg1. The positive button
                    // sets ReConnectFlag, shows the waiting dialog and asks for a fresh relay key
                    // (17094); the reply 115 leads to 17095.
                    case 201: {
                        Handler h = this;
                        h.removeMessages(54321);
                        mHandler.sendEmptyMessage(MSG_WAITTINGDIALOG_DISMISS);

                        String Str = getText(R.string.NVT_connection_failed) + "("
                                + ErrorCode.CodeMessage(msg.arg1) + "), "
                                + getText(R.string.whether_ReConnect);
                        // Only one reconnect prompt stays on screen.
                        if (mAlertDialog != null && mAlertDialog.isShowing())
                            mAlertDialog.dismiss();
                        mAlertDialog = new AlertDialog.Builder(VideoForMap.this)
                                .setTitle(R.string.HINT)
                                .setMessage(Str)
                                .setPositiveButton(R.string.ReConnect_Immediately,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                ReConnectFlag = true;
                                                mWaittingDialog
                                                        .setWaittingText(R.string.connecting_to_camera);
                                                mWaittingDialog.showWaittingDlg();
                                                mHandler.sendEmptyMessage(MSG_START_WAITTING_ANIM);
                                                mEventHandler.sendEmptyMessage(MSG_REQUEST_RELAY_KEY);
                                            }
                                        })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                        break;
                    }
                    // Posted by the event handler's case 105 after it has disconnected the driver;
                    // arg1 carries the error code shown.
                    case MSG_NVT_SEIZED:
                    {
                        String str_seized = getText(R.string.NVT_SEIZED_BY_OTHER_USER) + "("
                                + ErrorCode.CodeMessage(msg.arg1) + ")";
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.HINT)
                                .setMessage(str_seized)
                                .setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                mCameraDriver.RemoveMessageHandle(mEventHandler);
                                                mNVSConnection.RemoveMessageHandle(mEventHandler);
                                                stopVoiceViberate();
                                                if (isAlarm) {
                                                    isAlarm = false;
                                                    mHandler.removeMessages(MSG_VIDEO_ALARM);
                                                    stopAlarmRing();
                                                    Log.i("", "Orin has removed");
                                                }
                                                finish();
                                            }
                                        }).show();
                        break;
                    }
                    // Posted after 202 when the camera connection closes. It builds a new driver,
                    // registers mEventHandler on it, republishes it to other screens and clears
                    // isfirstvideo so the waiting logic runs again; 54321 then starts the
                    // reconnect.
                    case MSG_CONNECTION_CLOSE: {
                        mWaittingDialog.hideWaittingDlg();
                        isDisConnect = true;

                        try {
                            mCameraDriver = new CameraDriver();
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        mCameraDriver.AddMessageHandle(mEventHandler);
                        AccountSettingAdvanceActivity.mCameraDriver = mCameraDriver;
                        AccountSettingAdvanceActivity.mEventHandler = mEventHandler;
                        AccountCameraRecordListActivity.mCameraDriver = mCameraDriver;
                        if (mStreamPlay != null) {
                            mStreamPlay.isfirstvideo = false;
                        }
                        mEventHandler.sendEmptyMessage(54321);

                        break;
                    }
                    // Posted by the event handler's case 116. Confirming detaches handlers, closes
                    // the list screen if open, and finishes.
                    case MSG_USER_SEIZED: {
                        log("MSG_USER_SEIZED");
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.HINT)
                                .setMessage(R.string.ERRSTR_VIFS_CONNECTION_SEIZED)
                                .setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                mCameraDriver.RemoveMessageHandle(mEventHandler);
                                                Log.i("", "Tavi----mCameraDriver----");
                                                mNVSConnection.RemoveMessageHandle(mEventHandler);
                                                Log.i("", "Tavi----mNVSConnection----");

                                                Log.i("", "Tavi----Login-----");
                                                if (ListForMap.ListForMapActivity != null)
                                                    ListForMap.ListForMapActivity.finish();

                                                if (isAlarm) {
                                                    isAlarm = false;
                                                    mHandler.removeMessages(MSG_VIDEO_ALARM);
                                                    stopAlarmRing();
                                                    Log.i("", "Orin has removed");
                                                }
                                                stopVoiceViberate();
                                                finish();
                                            }
                                        }).show();
                        break;
                    }

                    // Shows or hides the rate text per the display setting; prepareForVideo sends
                    // this.
                    case 170961:
                    {
                        if (!SystemParameterUtil.isDisplayMediaRate(mContext)) {
                            realTimeMbps.setVisibility(View.GONE);

                        } else {

                            realTimeMbps.setVisibility(View.VISIBLE);

                        }
                        break;
                    }

                    case MSG_WAITTINGDIALOG_DISMISS: {
                        // The PTZ hint shows once; message 4958145 cancels it 2 s later.
                        if (cameraPTZAbility == 1 && toastPTZ == null) {
                            toastPTZ = Toast.makeText(VideoForMap.this, R.string.my_ptz_hint,
                                    Toast.LENGTH_SHORT);
                            toastPTZ.show();
                            Message tmpMessage = new Message();
                            tmpMessage.obj = toastPTZ;
                            tmpMessage.what = 4958145;
                            sendMessageDelayed(tmpMessage, 2000);

                        }

                        mWaittingDialog.hideWaittingDlg();
                        break;
                    }
                    case MSG_START_WAITTING_ANIM: {
                        mWaittingDialog.startWaiteAnim();
                        break;
                    }

                    // Sent by each 17000 and 17095 connection attempt, so the waiting dialog
                    // appears on the main thread.
                    case MSG_CONNECT_TO_NVT: {
                        Log.e("tuv", "MSG_CONNECT_TO_NVT");
                        mWaittingDialog.setWaittingText(R.string.connecting_to_camera);

                        mWaittingDialog.showWaittingDlg();
                        mHandler.sendEmptyMessage(MSG_START_WAITTING_ANIM);

                        break;
                    }

                    // Resets the snapshot count and starts the automatic snapshot loop 1 s later.
                    case 8888: {
                        Log.e("tuv", "First recv 8888");
                        numSnap = 0;
                        Message msgDelayed = new Message();
                        msgDelayed.what = MY_MSG_SNAPSHOT;
                        mHandler.sendMessageDelayed(msgDelayed, 1000);
                        break;
                    }

                    case MSG_SET_3GSIGNAL_INTENSITY: {
                        // arg1 is the level 0..4 forwarded by case 209; the icon is updated even
                        // when the setting hides it.
                        set3GSinalIntensity(msg.arg1);
                        if (!SystemParameterUtil.isDisplay3GSignal(mContext)) {
                            signalIntensity.setVisibility(View.GONE);

                        } else {
                            signalIntensity.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case MSG_TIMERTASK:
                        // Acts only if no newer tap has changed tmpMenuI. It closes the menu and
                        // schedules the full hide 3 s later.
                        if (msg.arg1 == tmpMenuI) {
                            closeOptionsMenu();
                            mHandler.sendEmptyMessageDelayed(MSG_TIMERTASK2, 3 * 1000);
                        }
                        break;

                    // Once-a-second loop started in onStart and removed in onStop. It reschedules
                    // only while mCameraDriver is non-null.
                    case MSG_GET_MEDIABYTE: {

                        if (mCameraDriver != null) {
                            Message gnrsMsg = obtainMessage(MSG_GET_MEDIABYTE, 0, 0, null);
                            int b = mCameraDriver.GetMediaStreamBitRate();
                            // Scales the driver's rate value by 8/1024: a reading of 65536 gives
                            // 512.
                            int bps = (int) (b * 8 / 1024);
                            int numBPS = 10;

                            // Moving average of the bitrate over the last numBPS samples
                            if (listBPS.size() < numBPS) {
                                listBPS.add(bps);
                            } else {
                                // Once the list holds 10 samples, the oldest slot is overwritten.
                                // The 11th sample replaces index 0.
                                listBPS.set(iBPS, bps);
                            }
                            iBPS = (iBPS + 1) % numBPS;
                            double allBPS = 0;
                            for (int i = 0; i < listBPS.size(); i++) {
                                allBPS += listBPS.get(i);
                            }
                            if (listBPS.size() > 0) {
                                bps = (int) (allBPS / listBPS.size());
                            }

                            Log.e("tuv", "bps new " + bps);
                            // Both operands are the same literal, so this test is always true and
                            // the shown rate never exceeds 256.
                            if ("Wiseye".equals("Wiseye") && bps > 256) {
                                bps = 256;
                            }

                            Random r = new Random();
                            float n = r.nextInt(200);
                            float n1 = r.nextInt(50);
                            float n2 = r.nextInt(100);
                            float n3 = r.nextInt(10);
                            // Runs only after the first video and while connected. If the waiting
                            // dialog is still up, it requests alarm and PTZ configuration and
                            // dismisses the dialog 2.5 s later. It also feeds auto-adjust and asks
                            // for the 3G signal strength.
                            if (mStreamPlay != null && mStreamPlay.isfirstvideo && !isDisConnect) {
                                Log.e("tuv", "MSG_WAITTINGDIALOG_DISMISS xxx" + mStreamPlay.isfirstvideo + " " + isDisConnect);
                                if (mWaittingDialog != null && mWaittingDialog.isShowing()) {
                                    mHandler.sendEmptyMessage(MSG_GET_ALARM_SETTING);
                                    mHandler.sendEmptyMessageDelayed(MSG_WAITTINGDIALOG_DISMISS,
                                            2500);
                                }
                                if (Auto_Flag) {
                                    Total_Bitrate += bps;
                                    Log.i("", "Orin:Total_Bitrate:" + Total_Bitrate);
                                    Message autoMsg = new Message();
                                    autoMsg.what = MSG_AUTO_ADJUST;
                                    mEventHandler.sendMessage(autoMsg);

                                }
                                mCameraDriver.Get3GSignalStrength();
                            }
                            // Total received bytes in MB, shown with two decimals: 3145728 bytes
                            // prints "3.00".
                            double tmpMB = CameraDriver.numByteRecv;
                            tmpMB = tmpMB / 1024 / 1024;
                            DecimalFormat df = new DecimalFormat("0.00");
                            Log.e("tuv", "tmpMB " + tmpMB + " " + df.format(tmpMB));
                            String str = VideoForMap.this.getString(R.string.bps) + ": "
                                    + Integer.toString(bps) + " kbps ";
                            str += VideoForMap.this.getString(R.string.dataflow) + ": "
                                    + df.format(tmpMB) + "MB";
                            if (mP2PFlag) {
                                str += "[P2P]";
                            }
                            realTimeMbps.setText(str);
                            sendMessageDelayed(gnrsMsg, 1000);

                        }

                        break;
                    }

                    case MSG_IMG_SAVED_SUCCESS: {
                        Toast.makeText(mContext, R.string.img_saved_success, Toast.LENGTH_SHORT)
                                .show();
                        break;

                    }
                    case MSG_IMG_SAVED_FAILURE: {
                        Toast.makeText(mContext, R.string.img_saved_failure, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case MSG_NO_SDCARD: {
                        Toast.makeText(mContext, R.string.img_saved_no_sdcard, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    case MSG_SDCARD_SPACE_NOT_ENOUGH: {
                        Toast.makeText(mContext, R.string.sdcard_space_not_enough, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    // Closes the waiting dialog and whichever of the three user dialogs is
                    // showing, checked in that order.
                    case MSG_DISMISS_USER_DIALOG: {
                        mHandler.sendEmptyMessage(MSG_WAITTINGDIALOG_DISMISS);
                        if (modifyUserInfoDlg.isShowing()) {
                            modifyUserInfoDlg.dismiss();
                        } else if (modifyPwdDlg.isShowing()) {
                            modifyPwdDlg.dismiss();
                        } else if (addUserDlg.isShowing()) {
                            addUserDlg.dismiss();
                        }
                        break;
                    }
                    case MSG_OPERATION_FAILURE: {
                        // Closes the user dialogs and shows an operation-failure alert with the
                        // error text for arg1.
                        mHandler.sendEmptyMessage(MSG_DISMISS_USER_DIALOG);
                        String operationMsg = getText(R.string.operation_failure) + "("
                                + ErrorCode.CodeMessage(msg.arg1) + ")";
                        showAlertDialog(operationMsg);
                        break;
                    }

                    // Reached after a successful add (110). The new user is appended locally
                    // rather than refetched, and the list dialog is redrawn.
                    case MSG_M_ADDUSER: {
                        mHandler.sendEmptyMessage(MSG_WAITTINGDIALOG_DISMISS);
                        Log.i("adduser", "msg_m_addusr");
                        updateAddUserList();
                        showUserListLocalDialog();
                        break;
                    }
                    case MSG_M_UPDATEUSER: {
                        mHandler.sendEmptyMessage(MSG_WAITTINGDIALOG_DISMISS);
                        // Reached after a successful update (112). updateUserList removes the row
                        // at currentUserPosition and appends userInfo, so the edited user moves to
                        // the end.
                        if (modifyUserInfoDlg.isShowing()) {
                            modifyUserInfoDlg.dismiss();
                        } else if (modifyPwdDlg.isShowing()) {
                            modifyPwdDlg.dismiss();
                        }
                        updateUserList();
                        showUserListLocalDialog();
                        break;
                    }
                    case MSG_M_DELUSER: {
                        mHandler.sendEmptyMessage(MSG_WAITTINGDIALOG_DISMISS);
                        // Reached after a successful delete (111). The row at currentUserPosition
                        // is removed.
                        updateDeleteUserList();
                        showUserListLocalDialog();
                        break;
                    }
                    case MSG_M_GETUSER: {
                        // Reached when 113 reports a positive user count; the list is read from
                        // the server connection.
                        mHandler.sendEmptyMessage(MSG_WAITTINGDIALOG_DISMISS);
                        showUserListFromNVSDialog();
                        break;
                    }
                    case MSG_M_NOUSERS: {
                        // Reached when 113 reports zero users; only the add-user row is shown.
                        mHandler.sendEmptyMessage(MSG_WAITTINGDIALOG_DISMISS);
                        showNoUserListDialog();
                        break;
                    }
                    // Waiting-dialog texts for pending user operations. The other cases use
                    // literals, because their constants are blank finals.
                    case MSG_SET_MODIFYING_USER_TEXT:
                        mWaittingDialog.setWaittingText(R.string.modifying_user);
                        mWaittingDialog.showWaittingDlg();
                        mHandler.sendEmptyMessage(MSG_START_WAITTING_ANIM);
                        break;
                    case 17076:
                        mWaittingDialog.setWaittingText(R.string.modifying_user_pwd);
                        mWaittingDialog.showWaittingDlg();
                        mHandler.sendEmptyMessage(MSG_START_WAITTING_ANIM);
                        break;
                    case 17077:
                        mWaittingDialog.setWaittingText(R.string.deleting_user);
                        mWaittingDialog.showWaittingDlg();
                        mHandler.sendEmptyMessage(MSG_START_WAITTING_ANIM);
                        break;
                    case 17078:
                        mWaittingDialog.setWaittingText(R.string.get_users);
                        mWaittingDialog.showWaittingDlg();
                        mHandler.sendEmptyMessage(MSG_START_WAITTING_ANIM);
                        break;

                    case 17079:
                        mWaittingDialog.setWaittingText(R.string.adding_user);
                        mWaittingDialog.showWaittingDlg();
                        mHandler.sendEmptyMessage(MSG_START_WAITTING_ANIM);
                        break;

                    // Re-enables the record button, swaps its icon and flips vState between 0 and
                    // 1.
                    case 17082: {
                        if (!videoState.isClickable())
                            videoState.setClickable(true);
                        if (vState == 1) {
                            Log.i("videostate", "Orin:videostate icon set start");
                            videoState.setImageResource(R.drawable.icon_record);
                            vState = 0;
                        } else if (vState == 0) {
                            Log.i("videostate", "Orin:videostate icon set stop");
                            videoState.setImageResource(R.drawable.icon_record_stop);
                            vState = 1;
                        }

                        break;
                    }
                    case 17083: {
                        // Re-enables the record button and toasts the failure with the error text
                        // for arg1.
                        if (!videoState.isClickable())
                            videoState.setClickable(true);
                        String TmpStr = getText(R.string.record_set_failure) + "("
                                + ErrorCode.CodeMessage(msg.arg1) + ")";
                        Toast.makeText(mContext, TmpStr, Toast.LENGTH_SHORT).show();
                        break;

                    }
                    // Sent by 207 so the record button is clickable once video is set up.
                    case 17088:
                        if (!videoState.isClickable())
                            videoState.setClickable(true);
                        break;

                    case MSG_ZOOM_IN: {
                        // arg1 is mDigitalZoom after clamping. Each step maps to a fixed
                        // percentage, and out-of-range values leave the label unchanged.
                        switch (msg.arg1) {
                            case -6:
                                zoom_percentage.setText("25%");
                                break;
                            case -5:
                                zoom_percentage.setText("35%");
                                break;
                            case -4:
                                zoom_percentage.setText("50%");
                                break;
                            case -3:
                                zoom_percentage.setText("65%");
                                break;
                            case -2:
                                zoom_percentage.setText("75%");
                                break;
                            case -1:
                                zoom_percentage.setText("85%");
                                break;
                            case 0:
                                zoom_percentage.setText("100%");
                                break;
                            case 1:
                                zoom_percentage.setText("115%");
                                break;
                            case 2:
                                zoom_percentage.setText("125%");
                                break;
                            case 3:
                                zoom_percentage.setText("135%");
                                break;
                            case 4:
                                zoom_percentage.setText("150%");
                                break;
                            case 5:
                                zoom_percentage.setText("165%");
                                break;
                            case 6:
                                zoom_percentage.setText("175%");
                                break;

                        }
                        break;
                    }
                    case MSG_ZOOM_OUT: {
                        // Same step-to-percentage table as zoom in.
                        switch (msg.arg1) {
                            case -6:
                                zoom_percentage.setText("25%");
                                break;
                            case -5:
                                zoom_percentage.setText("35%");
                                break;
                            case -4:
                                zoom_percentage.setText("50%");
                                break;
                            case -3:
                                zoom_percentage.setText("65%");
                                break;
                            case -2:
                                zoom_percentage.setText("75%");
                                break;
                            case -1:
                                zoom_percentage.setText("85%");
                                break;
                            case 0:
                                zoom_percentage.setText("100%");
                                break;
                            case 1:
                                zoom_percentage.setText("115%");
                                break;
                            case 2:
                                zoom_percentage.setText("125%");
                                break;
                            case 3:
                                zoom_percentage.setText("135%");
                                break;
                            case 4:
                                zoom_percentage.setText("150%");
                                break;
                            case 5:
                                zoom_percentage.setText("165%");
                                break;
                            case 6:
                                zoom_percentage.setText("175%");
                                break;

                        }
                        break;
                    }
                    case 17091: {
                        // Posted by 219 after it parses mVIFBitrateWarningMsg; the dialog shows
                        // the limit in Kbps.
                        Log.i("", "Orin id:" + mVIFBitrateWarningMsg.NvtId);
                        Log.i("", "Orin lim:" + mVIFBitrateWarningMsg.limitation);
                        String str = getText(R.string.Flow_Warning) + "<" + mVIFBitrateWarningMsg.limitation + "Kbps";
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.WARNING)
                                .setMessage(str)
                                .setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                            }
                                        }).show();

                        break;
                    }
                    case 17092: {
                        log("MSG_VIDEO_ALARM_NOTIFICATION");
                        if (isAlarm) {

                        }

                        break;
                    }
                    case 17090: {
                        // Hides the alarm icon; a touch sends this after stopping the blink loop.
                        alarmImage.setVisibility(View.INVISIBLE);
                        break;
                    }

                    case 17089: {
                        // Blink loop: while isAlarm, the icon is shown and the message reposts
                        // itself every 500 ms. Clearing isAlarm or removing the message ends it.
                        Message msgTmp = obtainMessage(MSG_VIDEO_ALARM, 0, 0, null);
                        if (isAlarm) {
                            alarmImage.setVisibility(View.VISIBLE);
                            if (alarmImageState == 1) {
                                alarmImage.setImageResource(R.drawable.account_video_hd_red);
                                alarmImageState = 2;
                            } else {
                                alarmImage.setImageResource(R.drawable.account_video_hd_red);
                                alarmImageState = 1;
                            }
                            sendMessageDelayed(msgTmp, 500);
                        }
                        break;
                    }

                    case 17097: {
                        // Posted from the 17093 thread after a local direct connection was
                        // verified. The main driver reconnects to LocalIp on port 9996 with the
                        // camera ticket, and video is rewired.
                        Log.i("", "Tavi------MSG_CONNECT_DIRECTLY_LOCAL----");
                        if (mCameraDriver != null)
                            mCameraDriver.DisConnect();
                        Log.i("", "Tavi-----Camera had disConnect----");
                        mCameraDriver.ConnectCameraDirectly(LocalIp, 9996, "",
                                mNVTInfo.TicketUser, 1);
                        prepareForVideo();
                        mP2PFlag = true;
                        isDirectlyLocal = true;
                        break;
                    }
                    case 17099:
                        Toast.makeText(mContext, R.string.alarm_center_register_already, Toast.LENGTH_SHORT).show();
                        break;
                    case 17100:
                        // Posted by AddTarget when the alarm server accepts the registration.
                        Toast.makeText(mContext, R.string.alarm_center_register_success, Toast.LENGTH_SHORT).show();
                        break;
                    case 17101:
                        Toast.makeText(mContext, R.string.alarm_center_network_or_server_problem,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 17102:
                        Toast.makeText(mContext, R.string.alarm_center_username_or_pwd_error, Toast.LENGTH_SHORT)
                                .show();
                        break;

                    case 170951: {
                        Log.i("", "Orin: REconnect message");

                        break;

                    }
                    case 170952: {
                        Log.i("", "Orin: Close Dialog");

                        break;
                    }
                    case 99999: {
                        // Each tick that sees a first video frame counts toward 8 and, outside
                        // playback, saves a latest-only snapshot (mode 1). Ticks before any frame
                        // only reschedule, so the loop keeps polling until 8 frames are counted.
                        if (mVideoProcess != null) {
                            Log.e("tuv", "8888 " + numSnap);
                            if (mStreamPlay != null && mStreamPlay.isfirstvideoFrame) {
                                numSnap++;
                            }
                            if (numSnap < 8) {
                                if (mStreamPlay != null && mStreamPlay.isfirstvideoFrame) {
                                    Log.e("tuvflow", "auto snap " + numSnap);
                                    if (isRecPlay == 0) {
                                        snapshot(mVideoProcess.getCurrentVideoFrame(), 1);
                                    }
                                }
                                Message msgDelayed = new Message();
                                msgDelayed.what = MY_MSG_SNAPSHOT;
                                mHandler.sendMessageDelayed(msgDelayed, 800);
                            }
                        }
                        break;
                    }

                    case 98765:
                        // While playing (2), the bar advances one second, clamped to its max; 125
                        // s shows "02:05". While paused (3), it only reschedules.
                        if (isRecPlay != 0) {
                            if (isRecPlay == 2) {
                                int iBar = barRec.getProgress() + 1;
                                if (iBar > barRec.getMax()) {
                                    iBar = barRec.getMax();
                                }
                                barRec.setProgress(iBar);
                                int nMin = iBar / 60;
                                int nSec = iBar % 60;
                                textRecCurTime.setText(String.format("%02d:%02d", nMin, nSec));
                            }
                            sendEmptyMessageDelayed(98765, 1000);
                        }
                        break;

                    case MY_MSG_ASK_VIDEO:
                        // Asks again for video data each second until the stream player reports
                        // its first video.
                        if (mStreamPlay != null && !mStreamPlay.isfirstvideo && mCameraDriver != null) {
                            mCameraDriver.EnableVideoData(1);
                            mHandler.sendEmptyMessageDelayed(MY_MSG_ASK_VIDEO, 1000);
                        }
                        break;

                    case 621001: {
                        // P2P socket result from mP2PCallback; arg2 0 means connected. The driver
                        // drops its current link, the ticket is refreshed from the direct key, and
                        // the driver reconnects over the P2P socket.
                        Log.e("tuv", "p2p ClientConnectCallback.P2P_MSG_SOCKET_CONNECTED " + msg.arg2);
                        if (mCameraDriver != null && msg.arg2 == 0) {
                            P2P_Socket s = (P2P_Socket) msg.obj;
                            mCameraDriver.DisConnect();
                            Log.e("tuv", "P2P_MSG_SOCKET_CONNECTED mNVTInfo.TicketUser  " + mNVTInfo.TicketUser);
                            if (mNVTInfo.TicketUser != null && myCameraDirectKey != null) {
                                // The copy runs for TicketUser.length bytes of myCameraDirectKey.
                                // 17000 sized TicketUser from that key, so the lengths match on
                                // that path.
                                for (int iKey = 0; iKey < mNVTInfo.TicketUser.length; iKey++) {
                                    mNVTInfo.TicketUser[iKey] = myCameraDirectKey[iKey];
                                    Log.e("tuv", "P2P_MSG_SOCKET_CONNECTED mNVTInfo.TicketUser " + iKey);
                                }
                            }
                            mCameraDriver.ConnectCameraDirectly(s.GetSocket(), "", mNVTInfo.TicketUser, 1);
                            mP2PFlag = true;
                            Log.i("P2P-Android", "Connect to P2P----." + s.GetSocket());
                        }
                        break;
                    }
                    case 1702399:
                        // Auto-hide runs only while the PTZ panel is closed, and only hides when
                        // the zoom controls are showing.
                        if (buttonPTZState == 0) {

                            if (zoomControls.isShown()) {
                                zoomControls.hide();

                                snapshot.setVisibility(View.GONE);

                                buttonPTZState = 0;
                                buttonPTZ.setVisibility(View.GONE);
                                layoutMenuBottom.setVisibility(View.GONE);
                                layoutSetPTZ.setVisibility(View.GONE);
                                buttonPTZ1.setVisibility(View.GONE);
                                buttonPTZ2.setVisibility(View.GONE);
                                buttonPTZ3.setVisibility(View.GONE);
                                buttonPTZAdd.setVisibility(View.GONE);
                                buttonPTZLock.setVisibility(View.GONE);
                                buttonPTZUnlock.setVisibility(View.GONE);
                                zoom_percentage.setVisibility(View.GONE);
                                if (timer != null)
                                    timer.cancel();

                            }
                            isMenuOn = false;
                            LinearLayout layout;
                            layout = (LinearLayout) VideoForMap.this
                                    .findViewById(R.id.data_layout);
                        }
                        break;

                    case 25001: {
                        // Requests alarm and PTZ configuration; the event handler's 227 and 232
                        // cases consume them.
                        Log.e("tuv", "GetAlarmConfigure");
                        mCameraDriver.GetAlarmConfigure();
                        mCameraDriver.GetPTZConfigure();
                        break;
                    }

                    case 99901: {
                        // The settings screen reads the driver, handler and share state from
                        // static fields, so they are set before it starts.
                        AccountSettingAdvanceActivity.mCameraDriver = mCameraDriver;
                        AccountSettingAdvanceActivity.isLAN = 0;
                        AccountSettingAdvanceActivity.isOpenRec = 0;
                        AccountSettingAdvanceActivity.mEventHandler = mEventHandler;
                        AccountSettingAdvanceActivity.isShare = isShare;

                        Intent intent = new Intent(VideoForMap.this,
                                AccountSettingAdvanceActivity.class);
                        startActivity(intent);

                        break;
                    }

                    case 4958145:
                        ((Toast) msg.obj).cancel();
                        break;

                }
            }
        };

        isMenuOn = false;
        AddTarget = new Runnable() {
            public void run() {
                Log.i("", "Tavi-----addtarget----");
                AlarmTargetManager alarmTargetManager = new AlarmTargetManager();

                alarmTargetManager.setServerIP(alarmserverIP);

                // Uses the password stored by initAlarmTargetParameter.
                alarmretAddResult = alarmTargetManager.AddAlarmTarget(alarmTargetAndroid,
                        alarmpassword);
                Log.i("", "Tavi----alarmretAddResult---" + alarmretAddResult);

                if (alarmretAddResult == 0)
                    mHandler.sendEmptyMessage(MSG_REGISTERED_SUCCESS);
            }
        };
        // Cleared so onCreate builds the P2P callback and connect object fresh for this instance.
        m_ConnectObj = null;
        mP2PCallback = null;
        mP2PFlag = false;
    }

    /**
     * Logs the class of the top activity of the most recent running task. getRunningTasks(1) must
     * return at least one entry for get(0).
     */
    public boolean isTopActivity(String activityName) {
        Log.e("tuv", "isTopActivity " + activityName);
        boolean isTop = false;

        ActivityManager am = (ActivityManager) getSystemService(
                Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        Log.d("topActivity",
                "CURRENT Activity ::"
                        + taskInfo.get(0).topActivity.getClassName());

        return isTop;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this comes first.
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
			// On release, seeks to the thumb's position as a whole percent, with control code 0.
			// Progress 30 of max 120 sends Offset 25.
			public void onStopTrackingTouch(SeekBar seekBar) {
				RecordPlayCtrlParam mRecordParam = new RecordPlayCtrlParam();
				mRecordParam.Offset = seekBar.getProgress() * 100 / seekBar.getMax();
				Log.i("", "myRecord play :percentage to int:" + mRecordParam.Offset);
				mRecordParam.FilterRate = 1;
				mRecordParam.Speed = -1;
				mRecordParam.PlayMode = -1;
				mCameraDriver.RequestPlayRemoteRecordCtrl(mRPSR.pid, 0, mRecordParam, recordMark);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

		});

		buttonRec.setOnClickListener(new OnClickListener() {
			// Toggles pause (code 2) and resume (code 3). The new background shows the action the
			// next press will take.
			public void onClick(View v) {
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
		// Hidden here and again after the PTZ views are found; a tap in live mode shows it.
		layoutMenuBottom.setVisibility(View.INVISIBLE);
		bottom1 = (Button) findViewById(R.id.button3);
		bottom2 = (Button) findViewById(R.id.button4);
		bottom3 = (Button) findViewById(R.id.button5);
		bottom4 = (Button) findViewById(R.id.button6);
		bottom5 = (Button) findViewById(R.id.button7);

		// Both operands are the same literal, so bottom1 is always wired to the HD/SD toggle.
		if ("Wiseye".equals("Wiseye")) {
			bottom1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mEventHandler.sendEmptyMessage(30001);

				}
			});
		}

		// bottom2 opens the talkback dialog, bottom3 toggles mute and bottom4 toggles arming, all
		// through the event handler.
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

		// Hides the controls and opens the advanced settings screen.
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

		// Starts the rate average fresh for this instance.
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

		// The callback posts into mHandler, where 621001 finishes a P2P connection.
		if (mP2PCallback == null) {
			mP2PCallback = new ClientConnectCallback(mHandler);
		}
		if (m_ConnectObj == null) {
			m_ConnectObj = P2P_Client.NewConnectObject("surveillance", "0.0.0.0", 0, mP2PCallback);
		}

		// The stream player posts its events to the main handler.
		mStreamPlay.videoHandler = mHandler;
		if (mVideoProcess == null) {
			mVideoProcess = new VideoForPhone();
			Log.i("", "Tobin:mVideoProcess == null");
		} else
			Log.i("", "Tobin:mVideoProcess != null");

		// A driver left in the static field by an earlier instance is disconnected before this
		// instance makes its own.
		if (mCameraDriver != null)
			mCameraDriver.DisConnect();

		// Closes the download screen if one is open.
		if (InternetVideoManageActivity.IVMActivityFinish != null) {
			InternetVideoManageActivity.IVMActivityFinish.finish();
			Log.i("", "Tobin: finish IVMA is ok");
		} else
			Log.i("", "Tobin: Never enter download video");

		SQLHelper = new dbHelper(mContext, "db", null, 13);
		try {
			db = SQLHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		deviceID = getLocaldeviceId(mContext);
		Log.i("", "Arlo-----deciid----" + deviceID);
		// onCreate blocks on this latch until the worker looper has created mEventHandler and the
		// driver. countDown sits in finally, so await returns even if setup throws.
		final CountDownLatch looperReady = new CountDownLatch(1);
		mHandlerThread = new HandlerThread("Message Handler Thread") {
			protected void onLooperPrepared() {
				try {
					Looper looper = getLooper();
					if (looper != null) {
						// Bound to the worker looper, so CameraDriverMsgHandler.handleMessage runs
						// off the main thread.
						mEventHandler = new CameraDriverMsgHandler(looper);
					} else {
						Log.d("test_map", "Looper is null");
					}
					// Reuses the server connection of whichever list screen opened this one.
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
				} finally {
					looperReady.countDown();
				}
			}
		};
		mHandlerThread.start();
		try {
			// After this returns, mEventHandler and mCameraDriver are set, which the rest of
			// onCreate relies on.
			looperReady.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Needs mEventHandler, so it is built after the latch.
		mWaittingDialog = new DialogUtil(mContext, mEventHandler);

		realTimeMbps = (TextView) findViewById(R.id.real_time_Mbps);
		// Rate text is hidden unless the media-rate display setting is on; 170961 re-applies this
		// later.
		if (!SystemParameterUtil.isDisplayMediaRate(mContext)) {
			realTimeMbps.setVisibility(View.GONE);
		}

		zoom_percentage = (TextView) findViewById(R.id.zoom_percentage);

		signalIntensity = (ImageView) findViewById(R.id.signal_intensity);
		ptzLockStatus = (ImageView) findViewById(R.id.imageView1);
		armStatus = (ImageView) findViewById(R.id.arm_status);

		// The 3G signal icon is likewise hidden unless its setting is on.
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
			// Every onScroll call of one gesture shares e1's down time. Recording it sends at most
			// one camera command per gesture.
			private long event_time = 0;

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				Log.i("myu", "onScroll");

				if (mCameraDriver != null) {
					// Leftward drag sends command 4 and rightward sends 3. Up sends 2 and down
					// sends 1, checked only when the horizontal drag is too short. None is sent
					// during playback.
					if (e1.getX() - e2.getX() > screenWidth / 5) {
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
				// Returning false leaves the event unconsumed, so onTouchEvent still runs its own
				// tap handling.
				return false;

			}
		});

		mRelayUserKey = new RelayUserKey();
		Intent i = getIntent();

		Bundle bundle = i.getExtras();

		// The intent must carry extras and this parcelable; a null bundle fails here.
		mRelayUserKey = (RelayUserKey) bundle.getParcelable("mRelayUserKey");

		// This literal comparison is false, so the server address comes from "myNVSIP".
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
		// Missing "isShare" reads as "", meaning owner access.
		isShare = bundle.getString("isShare", "");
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

		NVTidCompare = bundle.getInt("NVTid");
		NVTid = "" + NVTidCompare;
		// Picks the list entry whose NVTid matches. If none matches, the default NVTInfo from the
		// field stays.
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
		carameGroupID = bundle.getString("groupID");
		Log.e("myu", "MSG_CONNECT_TO_NVT 1");

		// Starts the first connection attempt on the worker thread.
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
		// An absent "isShare" extra reads as "" (no sharing user).
		if (isShare.length() > 0 || cameraPTZAbility == 0) {
			buttonPTZ.setVisibility(View.GONE);
		}

		buttonPTZ.setOnClickListener(new OnClickListener() {
			// In state 0, a press requests the PTZ configuration; reply 232 then opens the panel
			// and sets state 2. In state 2, a press hides the panel. The pending auto-hide is
			// cancelled so the panel is not hidden at once.
			public void onClick(View v) {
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
				// Restarts the 5 s auto-hide so the controls stay up briefly after a snapshot.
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
			// With vState 1 the button sends 17081. With vState 0 it is disabled and sends 17080;
			// 17082, 17083 or 17088 re-enable it.
			public void onClick(View v) {
				Log.i("videostate", "Tobin: videostate click");
				if (mCameraDriver == null) {
					Toast.makeText(mContext, R.string.HAS_NOT_CONNECT_CAMERA, Toast.LENGTH_SHORT).show();
				} else if (vState == 1) {
					mEventHandler.sendEmptyMessage(17081);
				} else if (vState == 0) {
					videoState.setClickable(false);
					mEventHandler.sendEmptyMessage(17080);
				}
			}
		});
		cruise = (ImageButton) findViewById(R.id.cruise);
		cruise.setVisibility(View.INVISIBLE);
		cruise.setOnClickListener(new OnClickListener() {
			// Starts cruise through the helper; without a driver, 17043 is posted instead.
			public void onClick(View v) {
				mEventHandler.sendEmptyMessage(17017);
			}
		});

		zoomControls = (ZoomControls) findViewById(R.id.zoomControls);
		zoomControls.hide();
		zoomControls.setOnZoomInClickListener(new OnClickListener() {
			// Zoom changes go through the event handler, which clamps the step, updates the
			// renderer and posts the label change.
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

	/**
	 * Wires the driver to the stream player and audio wrapper, starts playback and records the
	 * screen size for gestures. It is called from the event handler (207 and the reconnect path of
	 * 201) and from mHandler (17097), and it needs non-null mCameraDriver and mAudioProcess.
	 */
	public void prepareForVideo() {
		Log.i("", "Neo: prepareforvideo started");
		mHandler.sendEmptyMessage(170961);

		if (Setting_List_Dialog != null && Setting_List_Dialog.isShowing())
			Setting_List_Dialog.dismiss();

		mStreamPlay.SetAudioDisplayCallback(mAudioProcess);
		/* Enable Audio */
		mAudioProcess.EnableAudioPlayer(true);
		/* set audio data callback */
		mAudioProcess.SetDataCallback(mCameraDriver);

		/* set video data callback */

		mCameraDriver.EnableVideoData(1);
		// Audio data flows only when unmuted; video data is always enabled.
		if (!isMute) {

			mCameraDriver.EnableAudioData(1);
		} else {

			mCameraDriver.EnableAudioData(0);
		}
		mCameraDriver.SetVideoCallback(mStreamPlay);
		mCameraDriver.SetAudioCallback(mStreamPlay);

		try {

			// Start failures are logged and setup continues.
			mStreamPlay.Start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Display display = getWindowManager().getDefaultDisplay();

		// Gesture thresholds in onScroll use a fifth of these values.
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();

		Log.i("", "Neo: prepareforvideo finished");
	}

	/**
	 * Requests fresh alarm and PTZ configuration, then sets the bottom button labels on the UI
	 * thread, because callers include the worker handler. Each label shows the action a press
	 * takes, so while HD is on, bottom1 offers SD.
	 */
	public void ShowMenuBottom() {
		mHandler.sendEmptyMessage(25001);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				{
					Drawable drawableTop;

					if (isHD) {
						bottom1.setText(R.string.videoSD);
						drawableTop = getResources().getDrawable(
								R.drawable.account_video_sd);
						bottom1.setCompoundDrawablesWithIntrinsicBounds(null,
								drawableTop, null, null);
					} else {
						bottom1.setText(R.string.videoHD);
						drawableTop = getResources().getDrawable(
								R.drawable.account_video_hd);
						bottom1.setCompoundDrawablesWithIntrinsicBounds(null,
								drawableTop, null, null);
					}

					if (!isSecurityEnable) {
						bottom4.setText(R.string.enable_alarm);
						drawableTop = getResources().getDrawable(R.drawable.arm);
						bottom4.setCompoundDrawablesWithIntrinsicBounds(null,
								drawableTop, null, null);
					} else {
						bottom4.setText(R.string.disable_alarm);
						drawableTop = getResources().getDrawable(
								R.drawable.disarm);
						bottom4.setCompoundDrawablesWithIntrinsicBounds(null,
								drawableTop, null, null);
					}

					if (isMute) {
						bottom3.setText(R.string.sound);
						drawableTop = getResources().getDrawable(
								R.drawable.icon_mute);
						bottom3.setCompoundDrawablesWithIntrinsicBounds(null,
								drawableTop, null, null);
					} else {
						bottom3.setText(R.string.mute);
						drawableTop = getResources().getDrawable(
								R.drawable.icon_unmute);
						bottom3.setCompoundDrawablesWithIntrinsicBounds(null,
								drawableTop, null, null);
					}

				}
			}
		});

	}

	/**
	 * Refreshes the HD/SD, arm and mute items and requests fresh configuration. findItem(99), 6, 4
	 * and 5 need the items added in onCreateOptionsMenu. Returning false tells the framework not
	 * to show the menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mHandler.sendEmptyMessage(25001);
		
		if (isHD) {
			menu.findItem(99).setIcon(R.drawable.account_video_sd);
			menu.findItem(99).setTitle(R.string.videoSD);
		} else {
			menu.findItem(99).setIcon(R.drawable.account_video_hd);
			menu.findItem(99).setTitle(R.string.videoHD);
		}

		MenuItem item_Security = menu.findItem(6);
		if (!isSecurityEnable) {

			item_Security.setTitle(R.string.enable_alarm);
			menu.findItem(6).setIcon(
					R.drawable.arm);
		} else {

			item_Security.setTitle(R.string.disable_alarm);
			menu.findItem(6).setIcon(
					R.drawable.disarm);
		}

		MenuItem item_MIC = menu.findItem(4);
		item_MIC.setTitle(R.string.openMIC);
		item_MIC.setIcon(R.drawable.icon_open_mic);

		MenuItem item_mute = menu.findItem(5);
		if (isMute) {

			item_mute.setTitle(R.string.sound);
			item_mute.setIcon(R.drawable.icon_mute);
		} else {

			item_mute.setTitle(R.string.mute);
			item_mute.setIcon(R.drawable.icon_unmute);
		}

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		if (isHD) {
			menu.add(0, 99, 0, R.string.videoSD);
			menu.findItem(99).setIcon(
					R.drawable.account_video_sd);
		} else {
			menu.add(0, 99, 0, R.string.videoHD);
			menu.findItem(99).setIcon(
					R.drawable.account_video_hd);
		}
		menu.add(0, 4, 0, R.string.openMIC);
		
		menu.add(0, 5, 0, R.string.mute);

		if (!isSecurityEnable) {

			menu.add(0, 6, 0, R.string.enable_alarm);
			menu.findItem(6).setIcon(
					R.drawable.arm);
		} else {

			menu.add(0, 6, 0, R.string.disable_alarm);
			menu.findItem(6).setIcon(
					R.drawable.disarm);
		}
		menu.add(0, 9, 0, R.string.SETTINGS);
		menu.findItem(9).setIcon(
				R.drawable.icon_settings);

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 9: // settings
			mHandler.sendEmptyMessage(99901);
			break;
		case 7:

			InternetWarningActivity.mCameraDriver = mCameraDriver;
			Intent mIntent = new Intent(this, InternetWarningActivity.class);
			Bundle toWarningBundle = new Bundle(); // 创建Bundle对象
			toWarningBundle.putString("cameraID", cameraID); // 装入数据
			mIntent.putExtras(toWarningBundle);
			startActivity(mIntent);
			Log.i("", "Neo: start InternetWarningActivity");
			break;

		case 12:
			mEventHandler.sendEmptyMessage(17060);
			break;

		case 99: // HD / SD video
			mEventHandler.sendEmptyMessage(30001);
			break;

		case 10:
			InternetVideoManageActivity.mCameraDriver = mCameraDriver;
			Intent intent = new Intent(this, InternetVideoManageActivity.class);
			Bundle toVideoBundle = new Bundle(); // 创建Bundle对象
			toVideoBundle.putString("cameraID", carameGroupID); // 装入数据
			Log.i("", "Neo carameGroupID:" + carameGroupID);
			toVideoBundle.putString("flag", "1");
			intent.putExtras(toVideoBundle);
			startActivity(intent);
			Log.i("", "Neo flag:1");

			if (mCameraDriver != null) {
				Log.i("", "Draco----connect is good good");
				if (null != InternetVideoManageActivity.IVMActivityFinish) {
					InternetVideoManageActivity.IVMActivityFinish.finish();
					Log.i("", "Draco----finish IVMA is ok");
				} else {
					Log.i("", "Draco---Never enter download video");
				}
			} else {
				Log.i("", "Draco---connect is bad--");
			}
			break;

		case 6: // enable / disable alarm

			mEventHandler.sendEmptyMessage(25002);

			break;
		case 4: // microphone
			mEventHandler.sendEmptyMessage(17006);
			break;
		case 5: // mute
			mEventHandler.sendEmptyMessage(17007);
			break;
		}
		return false;
	}

	/**
	 * Copies the alarm server address, this user's password and the camera identity into
	 * alarmTargetAndroid. cameraID must parse as an int, or parseInt throws.
	 */
	private void initAlarmTargetParameter() {
		
		Log.i("","Draco-------initAlarm----");
		alarmserverIP = SystemParameterUtil.getAlarmServerIP(mContext);
		alarmpassword = this.password;
		Log.i("","Draco--------carameGroupID----"+carameGroupID+"===="+cameraID+"-==-=--=-"+account+"----"+deviceID+"-----"+alarmserverIP);
		alarmTargetAndroid.setGroupName(carameGroupID);
		alarmTargetAndroid.setDeviceID(deviceID);
		alarmTargetAndroid.setCameraID(Integer.parseInt(cameraID));
		alarmTargetAndroid.setUserID(account);
	}

	/**
	 * Saves videoFrame to external storage and returns 1 on success, 0 if storage is not mounted,
	 * -2 below 1 MB free, and -1 if a folder or file cannot be made. lastonly 0 writes a
	 * timestamped file and the per-camera latest file; 1 writes only the latest file; 2 writes
	 * only the timestamped file. Modes 0 and 2 play the shutter sound.
	 */
	public int snapshot(Bitmap videoFrame, int lastonly) {
		FileOutputStream fos = null;
		FileOutputStream fosLast = null;

		try {

			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED))
				return 0;

			if (lastonly == 0 || lastonly == 2) {
				
				playSnapVoice();
			}

			File sdCardDir = Environment.getExternalStorageDirectory();

			StatFs sf = new StatFs(sdCardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			// less than 1 MB free
			if (blockSize * availCount < 1024 * 1024)
				return -2;

			// Timestamped snapshots go into a subfolder named by NVTid. The latest file sits in
			// the parent folder as NVTid plus the format extension and is overwritten each time.
			String dir = sdCardDir.getPath() + "/" + "account_wiseye_/snap"
					+ "/" + NVTid;
			File fileFolder = new File(dir);
			if (!fileFolder.exists() && !fileFolder.mkdirs()) {
				Log.i("snap", "snap x create dir failure");
				return -1;
			}

			String dirLast = sdCardDir.getPath() + "/" + "account_wiseye_/snap"
					+ "/";

			File fileFolderLast = new File(dirLast);

			// Both folders are created in every mode, even when only one file is written.
			if (!fileFolderLast.exists() && !fileFolderLast.mkdirs()) {
				Log.i("snap", "snap create dir last failure");

				return -1;
			}

			Log.i("snap", "snap dir:" + dir);
			Log.i("snap", "snap dir last:" + dirLast);

			// The setting chooses PNG for "png" and JPEG for anything else; the quality value 100
			// matters only for JPEG.
			String fileFormat = SystemParameterUtil.getSnapFormat(mContext);

			String fileName = currentTimeStr() + "." + fileFormat;
			String fileNameLast = NVTid + "." + fileFormat;

			Log.i("snap", "snap filename:\u3000" + fileName + " " + fileNameLast);

			if (lastonly == 0 || lastonly == 2) {
				fos = new FileOutputStream(new File(fileFolder, fileName));
				Log.e("myu", "snap new file");
			}

			if (lastonly != 2) {
				fosLast = new FileOutputStream(
						new File(fileFolderLast, fileNameLast));
				Log.e("myu", "snap new file last");
			}

			if (fileFormat.equals("png")) {
				if (lastonly == 0 || lastonly == 2) {
					videoFrame.compress(Bitmap.CompressFormat.PNG, 100, fos);
					Log.e("myu", "snap write file png");
				}

				if (lastonly != 2) {

					videoFrame
							.compress(Bitmap.CompressFormat.PNG, 100, fosLast);
					Log.e("myu", "snap write file png last");
				}
			}

			else {
				if (lastonly == 0 || lastonly == 2) {
					videoFrame.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					Log.e("myu", "snap write file jpg");
				}

				if (lastonly != 2) {
					videoFrame.compress(Bitmap.CompressFormat.JPEG, 100,
							fosLast);
					Log.e("myu", "snap write file jpg last");
				}
			}

			return 1;

		} catch (FileNotFoundException e) {

			// Only FileNotFoundException is caught; finally closes whichever of the two streams
			// was opened.
			return -1;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {

				}
			}
			if (fosLast != null) {
				try {
					fosLast.close();
				} catch (IOException e) {

				}
			}

		}

	}

	/**
	 * Plays the shutter sound without blocking. MediaPlayer.create returns an already prepared
	 * player or null; stop followed by prepare returns it to the prepared state before start. The
	 * listeners release it on completion or error.
	 */
	private void playSnapVoice() {

		MediaPlayer mediaPlay = MediaPlayer.create(this, R.raw.snapvoice);

		try {
			if (mediaPlay != null)
				mediaPlay.stop();

			mediaPlay.prepare();
			mediaPlay.start();

		} catch (Exception e) {

		}

		mediaPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {

				try {
					arg0.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mediaPlay.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {

				try {
					arg0.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}

	/**
	 * Timestamp for file names: year, month and day with dashes, then hours, minutes, seconds and
	 * milliseconds with no separators, so names from the same millisecond collide.
	 */
	private String currentTimeStr() {
		Date currentDate = new Date();
		DateFormat currentFormat1 = new SimpleDateFormat("yyyy-MM-ddHHmmssSSS");

		return currentFormat1.format(currentDate);
	}

	/**
	 * init user manager dialog.
	 */
	private void initUserManagerDialog() {
		// The user list dialog must exist first, because its constructor sets userListView and
		// addUserListView, which setAddUserText and setUserList fill.
		initUserListDlg();

		initAddUserDlg();
		initUserInfoDlg();
		initModifyUserInfoDlg();
		initModifyPwdDlg();
	}

	/**
	 * init user list dialog.
	 */
	private void initUserListDlg() {
		userListDlg = new UserListDialog(mContext, R.style.Dialog_Fullscreen);
	}

	/**
	 * Builds the add-user dialog. The checks run in order: empty id, id weight over 23, spaces,
	 * the reserved "admin", empty passwords, password weight over 19, mismatch, spaces in the
	 * password. The first failure shows an alert and nothing is sent.
	 */
	public void initAddUserDlg() {

		addUserDlg = new Dialog(mContext);
		addUserDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addUserDlg.setContentView(R.layout.add_user);
		ImageButton submit = (ImageButton) addUserDlg.findViewById(R.id.submit);
		ImageButton cancel = (ImageButton) addUserDlg.findViewById(R.id.cancel);

		submit.setOnClickListener(new View.OnClickListener()// 增加用户的确定按钮
				{

					@Override
					public void onClick(View v) {
						EditText userIdText = (EditText) addUserDlg
								.findViewById(R.id.userID);
						EditText newPwdText = (EditText) addUserDlg
								.findViewById(R.id.password);
						EditText confirmPwdText = (EditText) addUserDlg
								.findViewById(R.id.confirm_pwd);

						String userIdStr = userIdText.getText().toString();
						String newPwdStr = newPwdText.getText().toString();
						String confirmStr = confirmPwdText.getText().toString();

						if (userIdStr.length() == 0)
							showAlertDialog(R.string.userId_is_null);
						else if (getWordCount(userIdStr) > 23) {
							showAlertDialog(R.string.userId_length_limit);
						} 
						else if(userIdStr.indexOf(" ")!= -1)
						{
							showAlertDialog(getText(R.string.no_space_username).toString());
						}
						else if(userIdStr.equals("admin"))
						{
							showAlertDialog(getText(R.string.unavailable_username).toString());
						}
						else if (newPwdStr.length() == 0
								|| confirmStr.length() == 0)
							showAlertDialog(R.string.password_is_null);
						else if (getWordCount(newPwdStr) > 19
								|| getWordCount(confirmStr) > 19)
							showAlertDialog(R.string.pwd_length_limit);
						else if (!newPwdStr.equals(confirmStr)) {
							showAlertDialog(R.string.twice_pwd_is_different);
						}
						else if(newPwdStr.indexOf(" ")!= -1)
						{
							showAlertDialog(getText(R.string.no_space_password).toString());
							newPwdText.setText("");
							confirmPwdText.setText("");
						}
						else {
							// On success userInfo takes the server connection's group name and an
							// empty UserName. The dialog closes, and 17062 sends the add request;
							// 110 brings the result.
							Log.i("", "Neo: userIdStr:" + userIdStr);
							userInfo = new UserInfo();
							userInfo.Userid = new String(userIdStr);
							userInfo.Password = new String(newPwdStr);
							userInfo.GroupName = new String(mNVSConnection
									.GetGroupName());
							userInfo.UserName = "";
							addUserDlg.dismiss();
							Log.i("adduser", "before_send_msg_add_user");
							mEventHandler.sendEmptyMessage(17062);
							Log.i("adduser", "after_send_msg_add_user");
						}
					}
				});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addUserDlg.dismiss();
			}
		});
	}

	private void initUserInfoDlg() {
		userInfoDlg = new Dialog(mContext);
		userInfoDlg.setTitle(R.string.user_information);
		userInfoDlg.setContentView(R.layout.user_detail);
	}

	/**
	 * Both buttons only dismiss this dialog; no request is sent from here.
	 */
	private void initModifyUserInfoDlg() 
	{
		
	    modifyUserInfoDlg=new Dialog(mContext);
	    modifyUserInfoDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    modifyUserInfoDlg.setContentView(R.layout.modify_user_info);
		Button submit = (Button) modifyUserInfoDlg
				.findViewById(R.id.submit);
		Button cancel = (Button) modifyUserInfoDlg
				.findViewById(R.id.cancel);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				modifyUserInfoDlg.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				modifyUserInfoDlg.dismiss();
			}
		});
	}

	/**
	 * Same password checks as adding a user. On success the new password is set on userInfo, the
	 * row chosen in the list, and 17065 sends the update; the dialog stays open until
	 * MSG_M_UPDATEUSER or MSG_DISMISS_USER_DIALOG closes it.
	 */
	private void initModifyPwdDlg() 
	{
		modifyPwdDlg = new Dialog(mContext);
		modifyPwdDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		modifyPwdDlg.setContentView(R.layout.modify_user_pwd);
		
		ImageButton submit = (ImageButton) modifyPwdDlg.findViewById(R.id.submit);
		ImageButton cancel = (ImageButton) modifyPwdDlg.findViewById(R.id.cancel);

		submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EditText newPwdText = (EditText) modifyPwdDlg
								.findViewById(R.id.new_pwd);
						EditText confirmPwdText = (EditText) modifyPwdDlg
								.findViewById(R.id.confirm_pwd);

						String newPwdStr = newPwdText.getText().toString();
						String confirmStr = confirmPwdText.getText().toString();

						if (newPwdStr.length() == 0
								|| confirmStr.length() == 0)
							showAlertDialog(R.string.password_is_null);
						else if (getWordCount(newPwdStr) > 19
								|| getWordCount(confirmStr) > 19)
							showAlertDialog(R.string.pwd_length_limit);
						else if (!newPwdStr.equals(confirmStr)) {
							showAlertDialog(R.string.twice_pwd_is_different);
						}
						else if(newPwdStr.indexOf(" ")!= -1)
						{
							showAlertDialog(getText(R.string.no_space_password).toString());
							newPwdText.setText("");
							confirmPwdText.setText("");
						}
						else {
							userInfo.Password = newPwdStr;
							mEventHandler.sendEmptyMessage(17065);

						}
					}
				});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyPwdDlg.dismiss();
			}
		});
	}

	public void showUserListFromNVSDialog() {
		
		// Replaces the local list with the server connection's current user list before drawing.
		userList = mNVSConnection.GetCurrentUserList();

		setUserList();
		setAddUserText();

		userListDlg.show();
	}

	public void showNoUserListDialog() {

		setAddUserText();

		userListDlg.show();
	}

	public void showUserListLocalDialog() {

		setUserList();
		setAddUserText();

		userListDlg.show();
	}

	// 设置用户列表
	void setUserList() {
		userMapInfoList = new ArrayList<HashMap<String, String>>();
		log("userlist.size():" + userList.size());
		for (int i = 0; i < userList.size(); i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("userID", "" + userList.get(i).Userid);
			userMapInfoList.add(item);
		}

		mAdapter = new UserInfoAdapter(this);

		userListView.setAdapter(mAdapter);
	}

	// 设置添加用户按钮

	void setAddUserText() {
		ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
		// 写入单个记录
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("add_user", getText(R.string.add_user).toString());
		itemList.add(item);
		Log.i("adduser", "adduser");

		// 载入列表用的适配器
		SimpleAdapter itemListAdapter = new SimpleAdapter(mContext, itemList,
				R.layout.add_user_text, new String[] { "add_user" },
				new int[] { R.id.addUserText });

		addUserListView.setAdapter(itemListAdapter);
	}

	/**
	 * Shows the Userid of the currently selected userInfo; the argument is not read.
	 */
	public void userInfo(int userId) {
		TextView userIdView = (TextView) userInfoDlg.findViewById(R.id.userID);// 用户ID
		userIdView.setText(userInfo.Userid);

		userInfoDlg.show();
	}

	public void modifyUserInfo(int userId) 
	{
		TextView userIdTextView = (TextView) modifyUserInfoDlg
				.findViewById(R.id.userID);
		userIdTextView.setText(userInfo.Userid);

		
		modifyUserInfoDlg.show();
	}

	/**
	 * Clears both password fields so a previous entry never carries over.
	 */
	public void modifyUserPwd(int re) {
		EditText newPwdText = (EditText) modifyPwdDlg
				.findViewById(R.id.new_pwd);
		EditText confirmPwdText = (EditText) modifyPwdDlg
				.findViewById(R.id.confirm_pwd);

		newPwdText.setText("");
		confirmPwdText.setText("");

		modifyPwdDlg.show();

	}

	/**
	 * Asks for confirmation naming the user at currentUserPosition; confirming sends 17066 with
	 * userInfo's id and group.
	 */
	public void deleteUser(int re) {
		boolean ok = true;
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.delete_user)
				.setMessage(
						getText(R.string.sure_delete_user)
								+ " "
								+ userList.get(currentUserPosition).Userid
								+ "?")
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {
								mEventHandler.sendEmptyMessage(17066);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {

							}
						}).show();

		if (!ok) {
			showAlertDialog(R.string.delete_user_failure);
		}

	}

	/**
	 * If no list is loaded yet, it is fetched from the server connection before the new user is
	 * appended.
	 */
	private void updateAddUserList() {
		if (userList != null)
			userList.add(userInfo);
		else {
			userList = mNVSConnection.GetCurrentUserList();
			userList.add(userInfo);
		}
	}

	private void updateUserList() {
		userList.remove(currentUserPosition);
		userList.add(userInfo);
	}

	private void updateDeleteUserList() {
		userList.remove(currentUserPosition);
	}

	/**
	 * Plays the default alarm ringtone on the alarm stream. The player is prepared only when the
	 * alarm volume is nonzero; exceptions from setup are logged and start is still called.
	 */
	private void beginAlarmRing() {
		Log.i("", "Draco---Alarm-begin----");
		if (mMediaplayer == null)
			mMediaplayer = new MediaPlayer();

		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

		try {
			mMediaplayer.setDataSource(mContext, alert);
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaplayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaplayer.setLooping(false);
				mMediaplayer.prepare();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mMediaplayer.start();
	}

	/**
	 * Stops only a player that exists and is playing.
	 */
	private void stopAlarmRing() {
		Log.i("", "Draco---Stiop-right now----");
		if (mMediaplayer != null && mMediaplayer.isPlaying()) {
			mMediaplayer.stop();
			
			Log.i("", "Draco---Alarm--had stop---");
		}
	}

	/**
	 * Cancels any vibration in progress and vibrates once for 300 ms.
	 */
	private void beginVoiceViberate() {
		if (mVibrator != null) {
			mVibrator.cancel();
		}
		mVibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);
		mVibrator.vibrate(300);
	}

	private void stopVoiceViberate() {
		if (mVibrator != null)
			mVibrator.cancel();
	}

	/**
	 * Turns off audio playback and stops talkback capture when isStartAudioCapture is set. Video
	 * callbacks are left untouched.
	 */
	private void clearVideoCache() {

		if (mAudioProcess != null) {
			mAudioProcess.EnableAudioPlayer(false);

			if (isStartAudioCapture)
				mAudioProcess.StopAudioCapture();
		}
		Log.i("", "Neo:clearVideoCache()");
	}

	/**
	 * Levels 0 to 4 choose very bad, bad, normal, good and error icons; other values leave the
	 * icon as it is.
	 */
	private void set3GSinalIntensity(int intensity) {
		switch (intensity) {
		case 0:
			signalIntensity.setBackgroundResource(R.drawable.icon_signal_verybad);
			break;
		case 1:
			signalIntensity.setBackgroundResource(R.drawable.icon_signal_bad);
			break;
		case 2:

			signalIntensity
					.setBackgroundResource(R.drawable.icon_signal_normal);
			break;
		case 3:
			signalIntensity.setBackgroundResource(R.drawable.icon_signal_good);
			break;
		case 4:
			signalIntensity.setBackgroundResource(R.drawable.icon_signal_error);
			break;

		default:
			break;
		}

	}

	public void onOptionsMenuOpened(Menu menu) {
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {

	}

	/**
	 * Any touch first stops alarm blinking. When the gesture detector leaves the event unhandled,
	 * a press hides every control, and a release within 50 px of the press counts as a tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isAlarm) {
			isAlarm = false;
			mHandler.removeMessages(17089);
			mHandler.sendEmptyMessage(17090);
		}
		boolean b = false;
		Log.i("", "touch event");
		if (mGestureDetector != null) {
			float deltaX;
			float deltaY;
			b = mGestureDetector.onTouchEvent(event);
			if (!b) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					Log.e("myu gest", "ACTION_DOWN");
					downX = event.getX();
					downY = event.getY();
					zoomControls.setVisibility(View.GONE);
					snapshot.setVisibility(View.GONE);
					buttonPTZ.setVisibility(View.GONE);
					layoutMenuBottom.setVisibility(View.GONE);
					layoutSetPTZ.setVisibility(View.GONE);
					buttonPTZ1.setVisibility(View.GONE);
					buttonPTZ2.setVisibility(View.GONE);
					buttonPTZ3.setVisibility(View.GONE);
					buttonPTZAdd.setVisibility(View.GONE);
					buttonPTZLock.setVisibility(View.GONE);
					buttonPTZUnlock.setVisibility(View.GONE);
					buttonPTZState = 0;
					videoState.setVisibility(View.GONE);

					cruise.setVisibility(View.GONE);
				
					zoom_percentage.setVisibility(View.GONE);
					
							LinearLayout layout = (LinearLayout) findViewById(R.id.data_layout);
							closeOptionsMenu();
					break;
				case MotionEvent.ACTION_UP:
					Log.e("myu gest", "touch ACTION_UP 2");
					upX = event.getX();
					upY = event.getY();
					deltaX = downX - upX;
					deltaY = downY - upY;
					Log.e("myu gest", "deltaX deltaY" + deltaX + " " + deltaY);
					// 判断是否为单击操作
					if (Math.abs(deltaX) < 50 && Math.abs(deltaY) < 50) {
						Log.e("myu gest", "touch");
						// In live mode a tap toggles the controls; in playback it toggles the
						// playback overlay.
						if (isRecPlay == 0) {
								isMenuOn = !isMenuOn;// 显示或者隐藏菜单的开关

								if (isMenuOn) {
									zoomControls.show();
									zoomControls.setVisibility(View.VISIBLE);
									snapshot.setVisibility(View.VISIBLE);
									// The PTZ button appears only when isShare is empty and
									// cameraPTZAbility is nonzero.
									if(isShare.length()<=0)
									{
										if(cameraPTZAbility!=0)
										{
											buttonPTZ.setVisibility(View.VISIBLE);
										}
									}
									
									layoutMenuBottom.setVisibility(View.VISIBLE);
									ShowMenuBottom();
									
									zoom_percentage.setVisibility(View.VISIBLE);
									{
										
										// The bumped counter goes into the delayed MSG_TIMERTASK,
										// so only the latest tap's timer can close the menu.
										tmpMenuI++;
									Message tmpMessage = new Message();
									tmpMessage.what=17023;
									tmpMessage.arg1=tmpMenuI;
										mHandler.sendMessageDelayed(tmpMessage, 3000);// 开始隐藏菜单的计时;
									}
									LinearLayout dataLayout = (LinearLayout) findViewById(R.id.data_layout);
									dataLayout.setVisibility(View.VISIBLE);
									openOptionsMenu();
								} else {
									// Hiding resets the PTZ panel to state 0 as well.
									snapshot.setVisibility(View.GONE);
									buttonPTZ.setVisibility(View.GONE);
									layoutMenuBottom.setVisibility(View.GONE);
									layoutSetPTZ.setVisibility(View.GONE);
									buttonPTZ1.setVisibility(View.GONE);
									buttonPTZ2.setVisibility(View.GONE);
									buttonPTZ3.setVisibility(View.GONE);
									buttonPTZAdd.setVisibility(View.GONE);
									buttonPTZLock.setVisibility(View.GONE);
									buttonPTZUnlock.setVisibility(View.GONE);
									buttonPTZState = 0;
									videoState.setVisibility(View.GONE);

									cruise.setVisibility(View.GONE);
							
									zoom_percentage.setVisibility(View.GONE);
									
										closeOptionsMenu();
								}
						} else {
							int recVis = layoutRecPlay.getVisibility();
							if (recVis == View.VISIBLE)
							{
								layoutRecPlay.setVisibility(View.GONE);
							} else
							{
								layoutRecPlay.setVisibility(View.VISIBLE);
							}
						}

					}
					break;

				default:
					break;
				}
				b = super.onTouchEvent(event);
			}
		} else {
			b = super.onTouchEvent(event);
		}
		return b;
	}

    /**
     * Alert with a fixed title and a confirm button that only closes it.
     */
    public void showAlertDialog(String msg)
    {
        new AlertDialog.Builder(mContext).setTitle(R.string.HINT).setMessage(msg).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();}

    public void showAlertDialog(int msg)
    {
        new AlertDialog.Builder(mContext).setTitle(R.string.HINT).setMessage(msg).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();}

    void log(String msg) {
        Log.i("", "Neo: " + msg);
    }

    /**
     * Hands each new holder to the renderer so drawing follows size or format changes.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        Log.i("", "Neo:surfaceChanged");
        mLocalVideoSurfaceHolder = holder;
        mVideoProcess.setSurfaceHolder(mLocalVideoSurfaceHolder);
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        Log.i("", "Neo:surfaceCreated");
        // Connects the renderer to the stream player once the surface exists; video frames are
        // drawn through this link.
        mLocalVideoSurfaceHolder = holder;
        mVideoProcess.setSurfaceHolder(mLocalVideoSurfaceHolder);
        mStreamPlay.SetVideoDisplayCallback( mVideoProcess);
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.i("", "Neo:surfaceDestroyed");
        mLocalVideoSurfaceHolder = null;
    }

    /**
     * Back button in the layout. In playback it ends playback and opens the record list settings
     * screen. Otherwise it quits the worker looper and, only when mapFlag is "1", stops alarm,
     * audio and stream, detaches handlers, disconnects and finishes.
     */
    public void OnClickMyBack(View view)
    {
        if(isRecPlay != 0)
        {
            OnClickEndRec(null);
        }
        else
        {
            if(mHandlerThread.getLooper() != null)
            mHandlerThread.getLooper().quit();

            if (mapFlag.equals("1")) {
                Log.i("", "Neo mapFlag:" + mapFlag);
                if(isAlarm == true)
                {
                    isAlarm = false;
                    mHandler.removeMessages(17089);
                    stopAlarmRing();
                    Log.i("", "Neo has removed");
                }
                clearVideoCache();
                mStreamPlay.Stop();
                mCameraDriver.RemoveMessageHandle(mEventHandler);
                if (mNVSConnection != null) mNVSConnection.RemoveMessageHandle(mEventHandler);
                mCameraDriver.DisConnect();
                stopVoiceViberate();
                finish();
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Only the first back press of a key hold is handled, and back is always consumed. When
        // mapFlag is not "1" the worker looper still quits but the screen stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {



            if(isRecPlay != 0)
            {
                OnClickEndRec(null);
            }

            else
            {
                if(mHandlerThread.getLooper() != null)
                    mHandlerThread.getLooper().quit();

                if (mapFlag.equals("1")) {
                    Log.i("", "Neo mapFlag:" + mapFlag);
                    if(isAlarm == true)
                    {
                        isAlarm = false;
                        mHandler.removeMessages(17089);
                        stopAlarmRing();
                        Log.i("", "Neo has removed");
                    }
                    clearVideoCache();
                    mStreamPlay.Stop();
                    mCameraDriver.RemoveMessageHandle(mEventHandler);
                    if (mNVSConnection != null) mNVSConnection.RemoveMessageHandle(mEventHandler);
                    mCameraDriver.DisConnect();
                    stopVoiceViberate();
                    finish();
                }
            }
            return true;


        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Posts the app notification under id 22222, the same id onPause uses, so one replaces the
     * other. With both settings on, defaults is -1 (all); otherwise it is sound (1) or vibrate (2)
     * alone.
     */
    public void showNotification(int icon, String tickertext, String title, String content)
    {
        int notification_id = 22222;
        Notification notification = new Notification(icon, tickertext, System.currentTimeMillis());
        if(SystemParameterUtil.isHomeWarningSound(mContext) && SystemParameterUtil.isHomeWarningVibrate(mContext))
            notification.defaults = -1;
        else
        {
            if(SystemParameterUtil.isHomeWarningSound(mContext))
                notification.defaults = 1;
            if(SystemParameterUtil.isHomeWarningVibrate(mContext))
                notification.defaults = 2;
        }
        Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
        NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        if("Wiseye".equals("AlarmSecur")|| "Wiseye".equals("CloudAlarmCam"))
            NotifyIntent.setClass(getApplicationContext(), Login.class);
        else
            NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
        NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent, 0);
        notification.setLatestEventInfo(this, title, content, pt);
        mNotificationManager.notify(notification_id, notification);
    }

    /**
     * Weighs a string for length limits: each char whose code point is 0..255 counts 1 and any
     * other counts 3, so "ab" plus one CJK character gives 5. A surrogate pair counts 6, because
     * both halves are read.
     */
    public int getWordCount(String s)
    {
        int length = 0;
        for(int i = 0; i < s.length(); i ++)
        {
            int ascii = Character.codePointAt(s, i);
            if(ascii >=0 && ascii <=255)
                length ++;
            else
                length += 3;
        }
        return length;
    }

    /**
     * Resolves a host name and returns the text after the slash in InetAddress.toString, which is
     * the numeric address. Returns null when resolution fails.
     */
    public String realmToIP(String realm)
    {
        InetAddress address = null;
        try
        {
            address = InetAddress.getByName(realm);
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
        return address != null ? address.toString().split("/")[1] : null;
    }

    // Converts a little-endian int address into dotted notation
    public static String IntToIP(int intIP)
    {
        // Hex digits are read as four bytes with the first byte printed last. A seven-digit form
        // has a one-digit top byte; the else branch reads eight digits, so the hex form must have
        // seven or eight.
        String ip;
        String ip_tmp = Integer.toHexString(intIP);
        char[] char_ip = ip_tmp.toCharArray();
        if(char_ip.length == 7)
        {
            String first =  String.valueOf(char_ip[0]);
            String second = String.valueOf(char_ip[1])+String.valueOf(char_ip[2]);
            String third = String.valueOf(char_ip[3])+String.valueOf(char_ip[4]);
            String fourth =String.valueOf(char_ip[5])+String.valueOf(char_ip[6]);
            ip = Integer.parseInt(fourth,16)+"."+Integer.parseInt(third,16)+"."+Integer.parseInt(second,16)+"."+Integer.parseInt(first,16);
        }
        else
        {
            String first = String.valueOf(char_ip[0])+String.valueOf(char_ip[1]);
            String second = String.valueOf(char_ip[2])+String.valueOf(char_ip[3]);

            String third = String.valueOf(char_ip[4])+String.valueOf(char_ip[5]);
            String fourth =String.valueOf(char_ip[6])+String.valueOf(char_ip[7]);
            ip = Integer.parseInt(fourth,16)+"."+Integer.parseInt(third,16)+"."+Integer.parseInt(second,16)+"."+Integer.parseInt(first,16);
        }
        Log.i("","Neo : ip :"+ip);
        return ip;
    }

    /**
     * Maps seek positions 0..6 to 32 times 2 to the power n kbps, e.g. 3 gives "256". Other
     * positions give "".
     */
    public String SeekBarToBitrate(int progress)
    {
        String s = "";
        switch (progress)
        {
            case 0:
                s = "32";
                break;
            case 1:
                s = "64";
                break;
            case 2:
                s = "128";
                break;
            case 3:
                s = "256";
                break;
            case 4:
                s = "512";
                break;
            case 5:
                s = "1024";
                break;
            case 6:
                s = "2048";
                break;
        }
        return s;
    }

    /**
     * Inverse of SeekBarToBitrate, rounding up to the next step: 300 gives 4 (512). Values up to
     * 32, and values above 2048, both give 0.
     */
    public int BitrateToSeekBar(int Bitrate)
    {
        int i = 0;
        if(Bitrate > 32)
        {
            if(Bitrate <= 64)i = 1;
            else if(Bitrate <= 128)i = 2;
            else if(Bitrate <= 256)i = 3;
            else if(Bitrate <= 512)i = 4;
            else if(Bitrate <= 1024)i = 5;
            else if(Bitrate <= 2048)i = 6;
        }
        return i;
    }

    /**
     * Frame rate string for a bitrate step and resolution type 0, 1 or 2; higher types need higher
     * steps for the same rate. Type 0 at step 2 gives "15", type 2 never exceeds "20", and unknown
     * types give "".
     */
    public String BitrateRelatedFramerate(int progress, int type)
    {
        String s = "";
        switch(type)
        {
            case 0:
                s = progress < 2 ? "8" : progress < 3 ? "15" : progress < 4 ? "20" : "30";
                break;
            case 1:
                s = progress < 3 ? "8" : progress < 4 ? "15" : progress < 5 ? "20" : "30";
                break;
            case 2:
                s = progress < 4 ? "8" : progress < 5 ? "15" : "20";
                break;
        }
        return s;
    }

    /**
     * Uses the telephony device id, or if it is blank the Wi-Fi MAC with colons replaced by 'a'. A
     * non-blank result is prefixed with a fixed app tag; otherwise null or the blank string is
     * returned.
     */
    public String getLocaldeviceId(Context _context)
    {
        TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        Log.i("", "Draco-----deviceId-----" + deviceId);
        if(deviceId == null || deviceId.trim().length() == 0)
        {
            // Fall back to the WLAN MAC address
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            deviceId = mac != null ? mac.replaceAll(":", "a") : null;
        }
        if(deviceId != null && deviceId.trim().length() > 0)
            deviceId = "account_wiseye_" + deviceId;
        return deviceId;
    }

    /**
     * Reads this camera's stored original quality row and pushes it back to the camera. The
     * resolution label maps to 320x240, 640x480 or 1280x720, and the settings are sent only while
     * connected.
     */
    private void backSetVideoSetting()
    {
        VideoSettings mVideoSettings = new VideoSettings();
        Cursor c = SQLHelper.selectVideoQuality(db,currentconnCamID);
        if(c.getCount()==0)return;
        int hight=0,width=0;
        c.moveToFirst();
        while (c.isAfterLast() == false)
        {

            int code_rate = c.getInt(2);
            int frame_rate = c.getInt(3);
            int DynamicAdjust = c.getInt(4);
            String r_p = c.getString(5);
            Log.i("","Draco---code_rate--"+code_rate+"---frame_rate--"+frame_rate+"--DynamicAdjust--"+DynamicAdjust+"--r_p--"+r_p);
            mVideoSettings.mBitRate = code_rate;
            mVideoSettings.mFrameRate = frame_rate;
            if(r_p.equals("QVGA"))
            {
                hight = 240; width = 320;
            }
            else if(r_p.equals("VGA/D1"))
            {
                hight = 480; width = 640;
            }
            else if(r_p.equals("720P"))
            {
                hight = 720; width = 1280;
            }
            mVideoSettings.mResHeight = hight;
            mVideoSettings.mResWidth = width;
            mVideoSettings.mDynamicAdjust = DynamicAdjust;
            ToVideoSettingFlag = false;

            int v_s_r = -1;
            if(isDisConnect == false)
            {
                if(mCameraDriver != null)
                    v_s_r = mCameraDriver.SetVideoSettings(mVideoSettings);
                if(v_s_r == 0)
                    Log.i("","Draco-----setting succss-----delete---"+currentconnCamID);
            }
            c.close();
            c.moveToNext();
        }
    }

    /**
     * When the top task's activity is not a system one, posts the app-running notification with id
     * 22222 and marks isRunBack; onStart cancels it.
     */
    protected void onPause()
    {
        log("VideoForMap: OnPause");
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        if(!ValtaBexApplication.isSystemActivtiy(cn))
        {
            int notification_id = 22222;
            Notification notification = new Notification(R.drawable.icon72, getText(R.string.app_name), System.currentTimeMillis());
            notification.defaults = Notification.DEFAULT_SOUND;
            Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
            NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            if("Wiseye".equals("AlarmSecur")|| "Wiseye".equals("CloudAlarmCam"))
                NotifyIntent.setClass(getApplicationContext(), Login.class);
            else
                NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
            NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent, 0);
            notification.setLatestEventInfo(this, getText(R.string.app_name), getText(R.string.app_name) + " " + getText(R.string.is_running), pt);
            mNotificationManager.notify(notification_id, notification);
            isRunBack = true;
        }
        super.onPause();

    }

    /**
     * Stops the rate loop and tells the driver to stop sending video and audio; onStart restores
     * both. mCameraDriver must be non-null here.
     */
    protected void onStop()
    {


        Log.e("myu", "VideoForMap: OnStop");
        mHandler.removeMessages(17003);
        mCameraDriver.EnableVideoData(0);
        mCameraDriver.EnableAudioData(0);
        super.onStop();


    }

    /**
     * Detaches mEventHandler from the driver and from every server connection it may be registered
     * on. It then clears the driver references other screens hold and quits the worker thread.
     * mContext becomes null, which the 17093 thread checks before connecting.
     */
    @Override
    protected void onDestroy(){
        Log.e("myu", "VideoForMap: onDestroy");
        mVideoProcess = null;
        mAudioProcess.DisableAudioPlayer();

        mAudioProcess = null;
        mStreamPlay = null;
        mCameraDriver.RemoveMessageHandle(mEventHandler);
        if (mNVSConnection != null) mNVSConnection.RemoveMessageHandle(mEventHandler);
        if (ListForMap.mNVSConnection != null) ListForMap.mNVSConnection.RemoveMessageHandle(mEventHandler);
        if (AccountCameraListActivity.mNVSConnection != null) AccountCameraListActivity.mNVSConnection.RemoveMessageHandle(mEventHandler);
        InternetWarningActivity.mCameraDriver = null;
        AccountSettingAdvanceActivity.mCameraDriver = null;
        InternetVideoManageActivity.mCameraDriver = null;
        mContext = null;
        mCameraDriver = null;
        mHandlerThread.quit();
        super.onDestroy();
    }

    protected void onResume()
    {

        log("VideoForMap: OnResume");
        if (ToVideoSettingFlag) {
            ToVideoSettingFlag = false;

        }


        // Restores the streams onStop turned off, with audio only when unmuted.
        mCameraDriver.EnableVideoData(1);
        if(isMute == false) {
            mCameraDriver.EnableAudioData(1);
        } else  {
            mCameraDriver.EnableAudioData(0);
        }
        // Set to -1 so the following 17015 brings zoom to 0 and shows 100%.
        mDigitalZoom = -1;
        mEventHandler.sendEmptyMessage(17015);

        super.onResume();
        if(isRecPlay != 0)
        {
            // A newly started playback (1) resets the bar and becomes playing (2).
            if(isRecPlay == 1)
            {
                barRec.setProgress(0);
                isRecPlay = 2;
            }
            layoutLive.setVisibility(View.GONE);
            layoutRecPlay.setVisibility(View.VISIBLE);
            textRecName.setText(recordName);
            Log.e("myu", "mRPSR.playtime"+ mRPSR.playtime);
            // playtime of 125 s gives "02:05", and the bar max becomes 125.
            int nMin = (int)(mRPSR.playtime / 60);
            int nSec = (int)(mRPSR.playtime % 60);
            textRecTotalTime.setText(String.format("%02d:%02d", nMin, nSec));
            barRec.setMax((int)mRPSR.playtime);
            // Removing first keeps a single tick loop running across repeated resumes.
            mHandler.removeMessages(98765);
            mHandler.sendEmptyMessageDelayed(98765, 1000);

        }
        else
        {
            layoutLive.setVisibility(View.VISIBLE);
            layoutRecPlay.setVisibility(View.GONE);
        }



    }

    /**
     * Saves a playback snapshot as a timestamped file only (mode 2).
     */
    public void OnClickRecSnap(View view)
    {
        mEventHandler.sendEmptyMessage(99882);
    }

    public void OnClickEndRec(View view)
    {
        // Setting 0 first stops the 98765 tick and returns taps to live mode.
        isRecPlay = 0;
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                layoutLive.setVisibility(View.VISIBLE);
                layoutRecPlay.setVisibility(View.GONE);
            }
        });

        RecordPlayCtrlParam mRecordParam = new RecordPlayCtrlParam(-1);
        // Control code 1 cancels playback of mRPSR.pid. The settings screen then opens on the
        // record list (isOpenRec 1), for a result.
        int retCancelPlay = mCameraDriver.RequestPlayRemoteRecordCtrl(mRPSR.pid, 1, mRecordParam, recordMark);
        Log.e("myu", "retCancelPlay " + retCancelPlay);
        AccountSettingAdvanceActivity.mCameraDriver = mCameraDriver;
        AccountSettingAdvanceActivity.isLAN = 0;
        AccountSettingAdvanceActivity.isOpenRec = 1;
        AccountSettingAdvanceActivity.isShare = isShare;
        Intent intent = new Intent(VideoForMap.this, AccountSettingAdvanceActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Cancels the running notification, restarts the rate loop once (remove then send), restores
     * the streams and starts the video probe after 1 s.
     */
    protected void onStart()
    {
        log("VideoForMap: OnStart");
        isRunBack = false;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(22222);
        mHandler.removeMessages(17003);
        mHandler.sendEmptyMessage(17003);
        Log.e("myu", "mCameraDriver " + mCameraDriver);
        mCameraDriver.EnableVideoData(1);
        if(isMute == false) {
            mCameraDriver.EnableAudioData(1);
        } else  {
            mCameraDriver.EnableAudioData(0);
        }
        mHandler.sendEmptyMessageDelayed(199999, 1000);
        super.onStart();
    }

    /**
     * Messages are handled on whatever looper is passed in, not necessarily the UI thread.
     * This handles both driver and server events (small codes) and internal requests (17xxx and
     * others). Most UI feedback is passed on to mHandler.
     */
    class CameraDriverMsgHandler extends Handler implements Runnable
    {
        /**
         * Handles driver and server event codes and internal requests on the given looper,
         * forwarding UI work to mHandler.
         */
        public CameraDriverMsgHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void run() {

        }

		@Override
		public void handleMessage(Message msg)
		{
			Log.e("myu", "videoformap1 handleMessage isFinishing" + isFinishing());
			// Events that arrive while the activity is finishing are ignored.
			if(isFinishing())
				return;

			switch(msg.what)
			{
				case 203:	// camera warning
					// A camera warning, if the user accepts warnings, restarts the blink loop from
					// a clean state and posts the alarm notification request.
					if(SystemParameterUtil.isReceiveWarningInfo(mContext))
					{
						Log.i("","Tam VIF_MSG_NVT_WARNING");
						if(isAlarm)
						{
							isAlarm = false;
							mHandler.removeMessages(17089);
							Log.i("","Tam has removed");
						}
						isAlarm = true;
						mHandler.sendEmptyMessage(17092);
						mHandler.sendEmptyMessage(17089);
					}
					break;
				case 104:
					// When the server's camera list for this connection is empty, closes the
					// waiting and download screens, stops audio, detaches handlers and disconnects
					// the driver.
					if(functions.getNVTList(mNVSConnection).size() == 0)
					{
						if(mWaittingDialog.isShowing())
							mWaittingDialog.hideWaittingDlg();
						if(InternetVideoManageActivity.IVMActivityFinish!=null)
						{
							InternetVideoManageActivity.IVMActivityFinish.finish();
							Log.i("","Tam: finish IVMA is ok");
						}
						else
							Log.i("","Tam: Never enter download video");
						clearVideoCache();
						mCameraDriver.RemoveMessageHandle(mEventHandler);
						if (mNVSConnection != null)
						{
							mNVSConnection.RemoveMessageHandle(mEventHandler);
						}			
						mCameraDriver.DisConnect();
					}
					break;
				case 17006:
					{
						Log.e("myu", "MSG_SET_MIC_STATUS");
						final Dialog dialogSpeak = new Dialog(mContext);

						dialogSpeak.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogSpeak.getWindow().setBackgroundDrawable(new ColorDrawable(0));
						dialogSpeak.setContentView(R.layout.speak_layout);
						final Button buttonSend = (Button)dialogSpeak.findViewById(R.id.button1);
						final Button buttonCancel = (Button)dialogSpeak.findViewById(R.id.button2);
						buttonSpeak = (ImageButton)dialogSpeak.findViewById(R.id.imageButton1);
						final TextView textSpeak = (TextView)dialogSpeak.findViewById(R.id.textView1);
						
						buttonCancel.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								buttonSpeak.setVisibility(View.VISIBLE);
								textSpeak.setVisibility(View.VISIBLE);
								buttonSend.setVisibility(View.GONE);
								buttonCancel.setVisibility(View.GONE);
							}
						});
						
						buttonSend.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								// The capture is sent with the MIC status raised and then lowered.
								functions.setMICStatus(mCameraDriver, true);
								mAudioProcess.ProcessCaptureEnd();
								functions.setMICStatus(mCameraDriver, false);

								buttonSpeak.setVisibility(View.VISIBLE);
								textSpeak.setVisibility(View.VISIBLE);
								buttonSend.setVisibility(View.GONE);
								buttonCancel.setVisibility(View.GONE);
							}
						});
						
						// hold to record, release to send; dragging down far enough dismisses the dialog
						buttonSpeak.setOnTouchListener(new View.OnTouchListener()
						{
							int[] temp = new int[2];
							
							@Override
							public boolean onTouch(View arg0, MotionEvent event)
							{
								int x = (int)event.getRawX();
								int y = (int)event.getRawY();
								
								if(event.getAction() == MotionEvent.ACTION_DOWN)
								{
									// Remembers where inside the button the finger went down, so
									// dragging keeps that offset.
									temp[0] = (int) event.getX();
									temp[1] = y - arg0.getTop();
									Log.e("myu", "speak down " + temp[0] + " " + temp[1]);
									
									mAudioProcess.StartAudioCapture();
								}
								else if(event.getAction() == MotionEvent.ACTION_UP)
								{
									Log.e("myu", "speak up");

									mAudioProcess.StopAudioCapture();
									Log.e("myu", "StopAudioCapture end");

									buttonSpeak.setVisibility(View.GONE);
									textSpeak.setVisibility(View.GONE);
									
									int l = arg0.getLeft();
									// New top of the dragged button in raw screen pixels; above
									// 200 the release cancels, otherwise the button is disabled
									// until 1225001 re-enables it.
									int t = y - temp[1];
									int r = arg0.getRight();
									int b = t + arg0.getHeight();
									
									if(t > 200)
									{
										dialogSpeak.dismiss();
									}
									else
									{
										buttonSpeak.setEnabled(false);

										buttonSpeak.setVisibility(View.VISIBLE);
										textSpeak.setVisibility(View.VISIBLE);
										buttonSend.setVisibility(View.GONE);
										buttonCancel.setVisibility(View.GONE);
										
										mEventHandler.sendEmptyMessage(1225001);
									}
								}
								else if(event.getAction() == MotionEvent.ACTION_MOVE)
								{
									Log.e("myu", "MotionEvent.ACTION_MOVE)");
									
									int l = arg0.getLeft();
									int t = y - temp[1];
									int r = arg0.getRight();
									int b = t + arg0.getHeight();

									// The button follows the finger only while its top stays below
									// 0.
									if(t > 0)
									{
										arg0.layout(l, t, r, b);
										Log.e("myu", "MotionEvent.ACTION_MOVE " + l + " " + t + " " + r + " " + b);
										arg0.postInvalidate();
									}
								}
								
								return false;
							} 
						});
						
						dialogSpeak.show();
						
					}
					break;

				case 17007:
					{
						// The helper is given the new sound-on state before isMute flips. Unmuting
						// with media volume below its maximum shows a hint to raise the volume.
						functions.setSoundStatus(mCameraDriver, !isMute);
						isMute = !isMute;
						
						ShowMenuBottom();
						
						if(isMute == false)
						{
							AudioManager mgr = (AudioManager)getSystemService(AUDIO_SERVICE);
				            int streamMaxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				            int streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
				            Log.e("myu", "volMax volCur " + streamMaxVolume + " " + streamVolume);

				            if(streamMaxVolume != streamVolume)
				            	Toast.makeText(VideoForMap.this, R.string.my_increase_volume, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 30001:	// toggle between HD and standard video
					// Switching off HD sends 640x480 at 256 kbps and switching on sends 1280x720
					// at 512 kbps, both at 12 fps. The camera's dynamic-adjust value is kept, and
					// isHD then flips.
					if(mCameraDriver != null)
					{
						vs = mCameraDriver.GetVideoSettings();
						
						int DynamicAdjust = vs.mDynamicAdjust;
						
						if(isHD == true)
						{
							VideoSettings mVideoSet = new VideoSettings();
							
							mVideoSet.mBitRate = 256;
							mVideoSet.mFrameRate = 12;
							Bit_Rate = 256;
							mVideoSet.mResHeight = 480;
							mVideoSet.mResWidth = 640;
							Video_Type = 0;
							mVideoSet.mDynamicAdjust = DynamicAdjust;
							
							mCameraDriver.SetVideoSettings(mVideoSet);
						}
						else
						{
							VideoSettings mVideoSet = new VideoSettings();
							
							mVideoSet.mBitRate = 512;
							mVideoSet.mFrameRate = 12;
							Bit_Rate = 512;
							mVideoSet.mResHeight = 720;
							mVideoSet.mResWidth = 1280;
							Video_Type = 0;
							mVideoSet.mDynamicAdjust = DynamicAdjust;
							
							mCameraDriver.SetVideoSettings(mVideoSet);
						}
						isHD = !isHD;
						
						ShowMenuBottom();
					}
					break;
					
				case 232:
					{
						Log.e("myu", "VIF_MSG_NVD_PTZ_CONFIG");
						if(mCameraDriver != null)
						{
							PTZConfigure myPTZConfigure = mCameraDriver.getPTZcfg();
							Log.e("myu", "myPTZConfigure.nPTZLock");
								
							if(myPTZConfigure.nPTZLock == 1)
							{
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										ptzLockStatus.setVisibility(View.VISIBLE);
									}
								});
							}
							else
							{
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										ptzLockStatus.setVisibility(View.GONE);
									}
								});
							}
						}
						
						// PTZ panel was requested: show lock state and preset buttons
						if(buttonPTZState == 1)
						{
							buttonPTZState = 2;
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									if(mCameraDriver != null)
									{
										final PTZConfigure myPTZConfigure = mCameraDriver.getPTZcfg();
										
										if(myPTZConfigure.nPTZLock == 1)
										{
											runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													ptzLockStatus.setVisibility(View.VISIBLE);
													buttonPTZLock.setVisibility(View.GONE);
													buttonPTZUnlock.setVisibility(View.VISIBLE);
												}
											});
										}
										else
										{
											runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													ptzLockStatus.setVisibility(View.GONE);
													buttonPTZLock.setVisibility(View.VISIBLE);
													buttonPTZUnlock.setVisibility(View.GONE);
												}
											});
										}
										
										buttonPTZLock.setOnClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												// Lock and unlock change the configuration captured
												// when the panel was built, send it, and request it
												// again so 232 refreshes the icons.
												myPTZConfigure.nPTZLock = 1;
												if(mCameraDriver != null)
												{
													mCameraDriver.SetPTZConfigure(myPTZConfigure);
													mCameraDriver.GetPTZConfigure();
													buttonPTZLock.setVisibility(View.GONE);
													buttonPTZUnlock.setVisibility(View.VISIBLE);
												}
											}
										});
										
										buttonPTZUnlock.setOnClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												myPTZConfigure.nPTZLock = 0;
												if(mCameraDriver != null)
												{
													mCameraDriver.SetPTZConfigure(myPTZConfigure);
													mCameraDriver.GetPTZConfigure();
													buttonPTZLock.setVisibility(View.VISIBLE);
													buttonPTZUnlock.setVisibility(View.GONE);
												}
											}
										});
										
										boolean isPreset1 = false;
										boolean isPreset2 = false;
										boolean isPreset3 = false;
										// Preset slots 1 to 3 count as set when any of the first
										// PrepointCount entries carries that index; set slots get
										// the highlighted icon and a turn-to-preset action.
										for(int i = 0; i < myPTZConfigure.PrepointCount; i++)
										{
											Log.e("myu", "myPTZConfigure.PreSetPoint " + myPTZConfigure.PreSetPoint[i].nIndex + " " + myPTZConfigure.PreSetPoint[i].x_off + " " + myPTZConfigure.PreSetPoint[i].y_off);
											if(myPTZConfigure.PreSetPoint[i].nIndex == 1)
												isPreset1 = true;
											if(myPTZConfigure.PreSetPoint[i].nIndex == 2)
												isPreset2 = true;
											if(myPTZConfigure.PreSetPoint[i].nIndex == 3)
												isPreset3 = true;
										}
										
										if(isPreset1)
										{
											buttonPTZ1.setImageResource(R.drawable.ptz_1_1);
											buttonPTZ1.setOnClickListener(new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
													if(mCameraDriver != null)
														mCameraDriver.TurnToPresetPoint(1);
												}
											});
										}
										else
										{
											buttonPTZ1.setImageResource(R.drawable.ptz_1);
											buttonPTZ1.setOnClickListener(null);
										}
										
										if(isPreset2)
										{
											buttonPTZ2.setImageResource(R.drawable.ptz_2_1);
											buttonPTZ2.setOnClickListener(new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
													if(mCameraDriver != null)
														mCameraDriver.TurnToPresetPoint(2);
												}
											});
										}
										else
										{
											buttonPTZ2.setImageResource(R.drawable.ptz_2);
											buttonPTZ2.setOnClickListener(null);
										}
										
										if(isPreset3)
										{
											buttonPTZ3.setImageResource(R.drawable.ptz_3_1);
											buttonPTZ3.setOnClickListener(new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
													if(mCameraDriver != null)
														mCameraDriver.TurnToPresetPoint(3);
												}
											});
										}
										else
										{
											buttonPTZ3.setImageResource(R.drawable.ptz_3);
											buttonPTZ3.setOnClickListener(null);
										}
										
										buttonPTZ1.setVisibility(View.VISIBLE);
										buttonPTZ2.setVisibility(View.VISIBLE);
										buttonPTZ3.setVisibility(View.VISIBLE);
										buttonPTZAdd.setVisibility(View.VISIBLE);
										
										buttonPTZAdd.setOnClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												// Opens the save panel with no slot selected; a slot
												// must be picked before buttonSetPTZ does anything.
												selectedPTZIndex = 0;
												layoutSetPTZ.setVisibility(View.VISIBLE);
												buttonSetPTZ1.setImageResource(R.drawable.ptz_1);
												buttonSetPTZ2.setImageResource(R.drawable.ptz_2);
												buttonSetPTZ3.setImageResource(R.drawable.ptz_3);
												
												buttonCancelPTZ.setOnClickListener(new View.OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														layoutSetPTZ.setVisibility(View.GONE);
													}
												});
												
												buttonSetPTZ1.setOnClickListener(new View.OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														selectedPTZIndex = 1;
														buttonSetPTZ1.setImageResource(R.drawable.ptz_1_1);
														buttonSetPTZ2.setImageResource(R.drawable.ptz_2);
														buttonSetPTZ3.setImageResource(R.drawable.ptz_3);
													}
												});
												
												buttonSetPTZ2.setOnClickListener(new View.OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														selectedPTZIndex = 2;
														buttonSetPTZ1.setImageResource(R.drawable.ptz_1);
														buttonSetPTZ2.setImageResource(R.drawable.ptz_2_1);
														buttonSetPTZ3.setImageResource(R.drawable.ptz_3);
													}
												});
												
												buttonSetPTZ3.setOnClickListener(new View.OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														selectedPTZIndex = 3;
														buttonSetPTZ1.setImageResource(R.drawable.ptz_1);
														buttonSetPTZ2.setImageResource(R.drawable.ptz_2);
														buttonSetPTZ3.setImageResource(R.drawable.ptz_3_1);
													}
												});
												
												buttonSetPTZ.setOnClickListener(new View.OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														if(selectedPTZIndex != 0 && mCameraDriver != null)
														{
															// Saves the current position into the chosen slot,
															// closes the panel and re-requests the configuration
															// so the preset icons refresh.
															mCameraDriver.SetCurrentPosAsPresetPoint(selectedPTZIndex);
															layoutSetPTZ.setVisibility(View.GONE);
															buttonPTZ1.setVisibility(View.GONE);
															buttonPTZ2.setVisibility(View.GONE);
															buttonPTZ3.setVisibility(View.GONE);
															buttonPTZAdd.setVisibility(View.GONE);
															buttonPTZLock.setVisibility(View.GONE);
															buttonPTZUnlock.setVisibility(View.GONE);
															buttonPTZState = 0;
															mCameraDriver.GetPTZConfigure();
														}
													}
												});
											}
										});
									}
								}
							});
						}
					}
					break;
					
				case 227:
					{
						Log.e("myu", "VIF_MSG_NVD_ALARM_CONFIG");
						if(mAlarmConfigure == null)
						{
							mAlarmConfigure = new AlarmConfigure();
						}
						mAlarmConfigure.Parse((byte[])msg.obj);
						Log.e("myu", "mAlarmConfigure.AlarmFilter: " + mAlarmConfigure.AlarmFilter);
						
						if(!"Wiseye".equals("AlarmSecur") && !"Wiseye".equals("CloudAlarmCam"))
						{
							if(mAlarmConfigure.AlarmFilter == 0 && mAlarmConfigure.MotionDetectEnable == 1)
							{
								isSecurityEnable = true;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										armStatus.setBackgroundResource(R.drawable.arm_status);
										armStatus.setVisibility(View.VISIBLE);
									}
								});
							}
							else
							{
								isSecurityEnable = false;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										armStatus.setBackgroundResource(R.drawable.disarm_status);
										armStatus.setVisibility(View.INVISIBLE);
									}
								});
							}
						}
						else
						{
							if(mAlarmConfigure.AlarmFilter == 0)
							{
								isSecurityEnable = true;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										armStatus.setBackgroundResource(R.drawable.arm_status);
										armStatus.setVisibility(View.VISIBLE);
									}
								});
							}
							else if(mAlarmConfigure.AlarmFilter == 3)
							{
								isSecurityEnable = false;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										armStatus.setBackgroundResource(R.drawable.disarm_status);
										armStatus.setVisibility(View.INVISIBLE);
									}
								});
							}
						}
					}
					break;
					
				case 25002:	// toggle arm / disarm
					// Needs a configuration from 227. Disarming clears motion detection; arming
					// sets AlarmFilter 0 and motion detection on. The flag flips before the camera
					// confirms, and the re-read through 227 corrects it.
					if(mCameraDriver != null && mAlarmConfigure != null)
					{
						if(isSecurityEnable == true){
							isSecurityEnable = !isSecurityEnable;
							if("Wiseye".equals("AlarmSecur") || "Wiseye".equals("CloudAlarmCam"))
							{
								mAlarmConfigure.AlarmFilter = 3;
								Log.e("myu", "Set Alarm Configrue Level 3");
							}
							else
							{
								mAlarmConfigure.MotionDetectEnable = 0;
								Log.e("myu", "Set MotionDetectEnable Level 0");
							}
							
							mCameraDriver.SetAlarmConfigure(mAlarmConfigure);
							mCameraDriver.GetAlarmConfigure();
						}else{
							isSecurityEnable = !isSecurityEnable;
							mAlarmConfigure.AlarmFilter = 0;
							if(!"Wiseye".equals("AlarmSecur") && !"Wiseye".equals("CloudAlarmCam"))
							{
								mAlarmConfigure.MotionDetectEnable = 1;
							}
							Log.e("myu", "Set Alarm Configrue Level 0");
							mCameraDriver.SetAlarmConfigure(mAlarmConfigure);
							mCameraDriver.GetAlarmConfigure();
						}
						ShowMenuBottom();
					}
					break;
				
				case 17008:	// open the settings screen

					if(mCameraDriver == null)
					{
						mHandler.sendEmptyMessage(17043);
					}
					else
					{
						ToVideoSettingFlag = true;
						Settings.settingsCameraDriver = mCameraDriver;
						Settings.db = db;
						Settings.SQLHelper = SQLHelper;
						Settings.currentconnCamID = currentconnCamID;
						
						Intent i = new Intent(VideoForMap.this, Settings.class);
						startActivity(i);
					}
					break;

				case 17017:
					if(mCameraDriver != null)
					{
						functions.setCruise(mCameraDriver);
					}
					else
					{
						mHandler.sendEmptyMessage(17043);
					}
					break;
					
				case 17015:
					{
						 // Steps are clamped to 6; a press at 6 still reposts the 175% label.
						 mDigitalZoom++;  //zoom in
						 if(mDigitalZoom >6 )
							 mDigitalZoom =6;
						 Message zoomin_msg = new Message();
						 zoomin_msg.what = 17015;
						 zoomin_msg.arg1 = mDigitalZoom ;
						 mHandler.sendMessage(zoomin_msg);				 
						 mVideoProcess.SetVideoPlayDigitalZoom(mDigitalZoom);
					}
					 break;
					 
				case 17016:
					{
						 mDigitalZoom--;  //zoom out
						 if(mDigitalZoom <-6 )
							 mDigitalZoom =-6;
						 Message zoomout_msg = new Message();
						 zoomout_msg.what = 17016;
						 zoomout_msg.arg1 = mDigitalZoom ;
						 mHandler.sendMessage(zoomout_msg);
						 mVideoProcess.SetVideoPlayDigitalZoom(mDigitalZoom);
					}
					 break;
					 
				case 103:
					// Connection result; cancels the 7 s timeout and asks the camera for its video
					// settings, which arrive as 207.
					Log.e("myuflowx", "VIFS_MSG_CONNECT_NVT_RES");
					mEventHandler.removeMessages(54321);
					if(mCameraDriver != null)
					{
						Log.e("myuflowx", "RequestVideoSettings start");
						final int retRequestVideoSettings = mCameraDriver.RequestVideoSettings();
						Log.e("myuflow", "RequestVideoSettings end" + retRequestVideoSettings);
					}
				    break;
				    
				case 219:
					Log.i("","Tam:receive VIF_MSG_NVT_BITRATE_OVERFLOW");
					// Parses the bitrate overflow warning and shows it on the main thread.
					mVIFBitrateWarningMsg.Parse((byte[])msg.obj);
					mHandler.sendEmptyMessage(17091);
					break;
					
				case 207:
					// Video settings arrived. On first contact with this camera its original
					// settings are stored: height 240 as QVGA, 480 as VGA/D1, anything else as
					// 720P. Then it forces 640x480, 256 kbps, 12 fps and starts playback.
					Log.i("","Tam: VideoForMap VIF_MSG_NVT_VIDEO_SETTING");
					if(ToVideoSettingFlag == false)
					{
						vs = mCameraDriver.GetVideoSettings();
						
						int DynamicAdjust = vs.mDynamicAdjust;
						
						// remember the camera's original quality the first time it is seen
						if(SQLHelper.hasVideoQualityCamID(db, currentconnCamID) == false)
						{
							int Res ;
							String rp;
							if(vs.mResHeight== 240)
								Res = 0;
							else if(vs.mResHeight == 480)
								Res =1;
							else 
								Res =2;
							if(Res==0){
								rp = "QVGA";
							}
							else if(Res ==1){
								rp = "VGA/D1";
							}
							else{
								rp = "720P";
							}
							
							int Framerate = vs.mFrameRate;
							int Bitrate = vs.mBitRate;

							SQLHelper.insertVideoQuality(db, currentconnCamID, Bitrate, Framerate, DynamicAdjust,rp);
						}
						
						VideoSettings mVideoSet = new VideoSettings();
					
						mVideoSet.mBitRate = 256;
						mVideoSet.mFrameRate = 12;
						Bit_Rate = 256;
						mVideoSet.mResHeight = 480;
						mVideoSet.mResWidth = 640;
						Video_Type = 0;
						mVideoSet.mDynamicAdjust = DynamicAdjust;
						
						Log.e("myuflowx", "SetVideoSettings start");
						final int ccset = mCameraDriver.SetVideoSettings(mVideoSet);
						Log.e("myuflow", "SetVideoSettings end");
						Log.i("","Rill---setting---dialog--end---"+ccset);
					
						prepareForVideo();
						
						Log.e("myuflow", "Tam:Send MSG_CONNECT_DIRECTLY");
						// Unless already on a direct or P2P link, a direct connection attempt runs
						// 30 s later.
						if(mP2PFlag == false)
							mEventHandler.sendEmptyMessageDelayed(17093, 1000*30);
						mHandler.sendEmptyMessage(17088);
					}
					break;
				
				case 223:
					Log.i("","Tam: VIF_MSG_NVT_ENVSENSOR_MSG");
					mCamSensorMessage = new CamSensorMessage();
					mCamSensorMessage.Parse((byte[])msg.obj);
					mHandler.sendEmptyMessage(170962);
					break;
					
				case 110:
					// Add-user result: 0 success, otherwise the error code goes to
					// MSG_OPERATION_FAILURE. 111 (delete) and 112 (update) follow the same
					// pattern.
					Log.i("adduser", "VIFSMSG_adduser_res"+msg.arg1);
					if(msg.arg1 == 0)
					{
						mHandler.sendEmptyMessage(17070);
					}
					else
					{	
						Message Msg  = new Message();
						Msg.what  = 17068;
						Msg.arg1 = msg.arg1;
						mHandler.sendMessage(Msg);
					}
					break;
				case 111:					
					if(msg.arg1 == 0)
					{
						mHandler.sendEmptyMessage(17072);
					}
					else
					{
						Message Msg  = new Message();
						Msg.what  = 17068;
						Msg.arg1 = msg.arg1;
						mHandler.sendMessage(Msg);
					}
					break;
				case 112:
					if(msg.arg1 == 0)
					{
						mHandler.sendEmptyMessage(17071);
					}
					else
					{
						Message Msg  = new Message();
						Msg.what  = 17068;
						Msg.arg1 = msg.arg1;
						mHandler.sendMessage(Msg);
					}
					break;
				case 113:
					// arg1 is the user count, with 0 meaning none and negatives errors. Zoom is
					// also reset to step 0.
					Log.i("","Tam VIFS_MSG_GETUSER_RES"+msg.arg1);
					if(msg.arg1 > 0)
					{
						mHandler.sendEmptyMessage(17073);
					}
					else if(msg.arg1 == 0)
					{
						mHandler.sendEmptyMessage(17074);
					}
					else
					{
						Message Msg  = new Message();
						Msg.what  = 17068;
						Msg.arg1 = msg.arg1;
						mHandler.sendMessage(Msg);
					}
					mDigitalZoom = -1;
					mEventHandler.sendEmptyMessage(17015);
					break;
					
				case 115:
					// Fresh relay key from 17094; error 0 leads to the relay connect in 17095,
					// other errors are only logged.
					Log.i("","Tam:VIFS_MSG_RELAY_KEY in ReConnect");
					mRelayUserKey = new RelayUserKey();
					mRelayUserKey.Parse((byte[])msg.obj);
	
					if ((mRelayUserKey.ErrorCode == 0))
					{
						mEventHandler.sendEmptyMessage(17095);
					}
					else
					{
						log("in ReConnect mRelayUserKey.ErrorCode" + mRelayUserKey.ErrorCode);
					}
					break;
								
				case 116:
					// User seized: drops the server and camera connections, closes the download
					// screen and shows the seized dialog.
					mNVSConnection.DisConnect();
					if(mCameraDriver != null)
					{
						mCameraDriver.DisConnect();
						clearVideoCache();
						if(InternetVideoManageActivity.IVMActivityFinish != null)
						{
							InternetVideoManageActivity.IVMActivityFinish.finish();
							Log.i("","Tam: finish IVMA is ok");
						}
						else
							Log.i("","Tam: Never enter download video");
					}
					mHandler.sendEmptyMessage(17042);
					break;
					
				case 201:
					// Connection finished. Auto-adjust counters reset. On success, a reconnect
					// rewires video directly and a first connect asks for video settings through
					// 103; errors are only logged.
					Log.i("","Tam:VIF_MSG_CONNECTION_FINISH errorcode:"+msg.arg1);
					Total_Bitrate=0;
					Bitrate_Count=0;
					Bit_Rate=0;
					Auto_Flag=false;
					if((msg.arg1) == 0)
					{
						isDisConnect = false;
						mHandler.sendEmptyMessage(17039);
						
						if(ReConnectFlag)
						{
							mWaittingDialog.hideWaittingDlg();
							prepareForVideo();
							ReConnectFlag = false;
						}
						else
							mEventHandler.sendEmptyMessage(103);
					}
					else
					{
						Log.e("","Tam:VIF_MSG_CONNECTION_FINISH reconnt");
						mHandler.sendEmptyMessage(170951);
					}
					break;
				case 105:
					// Camera taken by another user: disconnects and passes the error code to
					// MSG_NVT_SEIZED.
					log("VIFS_MSG_NVT_SEIZED");
					if(mCameraDriver != null)
					{
						mCameraDriver.DisConnect();
						clearVideoCache();
						if(InternetVideoManageActivity.IVMActivityFinish!=null)
						{
							InternetVideoManageActivity.IVMActivityFinish.finish();
							Log.i("","Tam: finish IVMA is ok");
						}
						else
							Log.i("","Tam: Never enter download video");
						Message m = new Message();
						m.what=17041;
						m.arg1=msg.arg1;
						mHandler.sendMessage(m);
					}
					break;
					
				case 202:
					{
						Log.i("","Tam:VIF_MSG_CONNECTION_CLOSE");
						mCameraDriver.DisConnect();
						clearVideoCache();
						mHandler.sendEmptyMessage(170952);
						Message Msg  = new Message();
						Msg.what  = 17040;
						Msg.arg1 = msg.arg1;
						mHandler.sendMessage(Msg);	
					}
					break;
					
				case 54321:	// connection to the camera timed out: retry
					// Timeout posted 7 s after ConnectCameraOfNVS returns 0, or 3 s after a failed
					// attempt following a disconnect. It retries until 103 removes it.
					Log.e("myuflow", "MY_MESSAGE_CHECK_CONNECTCAMNVS");
					if(mCameraDriver != null)
					{
						mCameraDriver.DisConnect();				
						sendEmptyMessage(17000);
					}
					break;
				case 17000:	// connect to the camera through the NVS server
					// Shows the waiting dialog, then connects through the server.
					Log.e("myuflow", "MSG_CONNECT_TO_NVT 2");
					mHandler.sendEmptyMessage(17000);
					// This literal comparison is false, so the else branch runs.
					if(("Wiseye".compareTo("AlarmSecur") == 0) || "Wiseye".equals("CloudAlarmCam"))
					{
			            if(mNVTInfo != null)
						{
							Log.e("myuflow", "ConnectCameraOfNVS");
							mCameraDriver.SetRemoteCameraInfo(mNVTInfo);
							mCameraDriver.SetRemoteRelayKey(mRelayUserKey.Ticket);
							mCameraDriver.SetVIFsUserInfo(mNVSConnection.GetCurrentVIFsUserInfo());
							
					    	listBPS.clear();
					    	iBPS = 0;
							final int ret = mCameraDriver.ConnectCameraOfNVS(mNVSConnection,currentServerAddress,mRelayUserKey.Nvs_Port, mNVTInfo.NVTid);
							Log.e("myuflow", "ConnectCameraOfNVS "+ret);
							if(ret == 0)
								mEventHandler.sendEmptyMessageDelayed(54321,1000*7);
							
							mP2PFlag = false;
						}
					}
					else
					{
						// Rebuilds the camera description from the intent extras. The ticket is a
						// copy of the direct key, or 20 zero bytes when there is none.
						mNVTInfo = new NVTInfo();		
						mNVTInfo.NVTid = myCameraID;
						
						mNVTInfo.GroupName = myCameraSN;
						mNVTInfo.NVTsn = myCameraSN;
						mNVTInfo.nNVSId = myNVSID;	
	                    mNVTInfo.AssociationGroup=mNVTInfo.GroupName;
						
						if(myCameraDirectKey != null)
						{
							mNVTInfo.TicketUser = new byte[myCameraDirectKey.length];
	
							for(int i=0; i<myCameraDirectKey.length; i++)
							{
								mNVTInfo.TicketUser[i] = myCameraDirectKey[i];
								Log.e("myu", "mNVTInfo.TicketUser " + i);
							}
						}
						else
						{
							mNVTInfo.TicketUser = new byte[20];
						}

			    	    Log.e("myu", "xx mCameraDriver " + mCameraDriver + " " + mNVTInfo.NVTid + " " + mNVTInfo.GroupName + " " + mNVTInfo.NVTsn + " " + mNVTInfo.nNVSId + " " + mNVTInfo.AssociationGroup);
			    	    mCameraDriver.SetRemoteCameraInfo(mNVTInfo);

	                    byte[] ticket = null;
						// If the ticket request throws, ticket stays null and is still passed to
						// SetRemoteRelayKey.
						try {
								ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
								ticket = ValtaBexApplication.mUserSysClient.RequestDevAccessTicket(String.valueOf(mNVTInfo.NVTid),mNVTInfo.GroupName);
						} catch (Exception e) {
							e.printStackTrace();
							Log.i("zlch", "EX");
						}
	                    
	    	    		mCameraDriver.SetRemoteRelayKey(ticket);

						VIFsUserInfo user = new VIFsUserInfo();
						user.mNVSId = myNVSID;
						user.Password = password;
						user.mSessionId=0;
						user.GroupName = myCameraSN;
						user.UserName="";
						
							ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
						// user id is cut to 19 chars; ":!" marks the camera owner, shared users go without it
						if(ValtaBexApplication.mUserSysClient.getmUserID().length() > 19)
						{
							if(isShare.length() > 0)
								user.Userid = "@:"+ValtaBexApplication.mUserSysClient.getmUserID().substring(0, 19);
							else
								user.Userid = "@:"+ValtaBexApplication.mUserSysClient.getmUserID().substring(0, 19)+":!";

						}
						else
						{
							if(isShare.length() > 0)
								user.Userid = "@:"+ValtaBexApplication.mUserSysClient.getmUserID();
							else
								user.Userid = "@:"+ValtaBexApplication.mUserSysClient.getmUserID()+":!";
						}
						Log.e("myu", "user.Userid " + user.Userid);
						mCameraDriver.SetVIFsUserInfo(user);
		    	    	try {
							// A connection owned by one of the list screens is left open; only a
							// private one is closed before being replaced.
							if (mNVSConnection != null && mNVSConnection != ListForMap.mNVSConnection
									&& mNVSConnection != AccountCameraListActivity.mNVSConnection)
								mNVSConnection.DisConnect();
							mNVSConnection = new NVSConnection();
						} catch (Exception e) {
							e.printStackTrace();
						}

			    	    listBPS.clear();
			    	    iBPS = 0;
			    	    // Server port 500. A 0 return arms the 7 s timeout; a failure after a
			    	    // disconnect retries in 3 s.
			    	    final int ret = mCameraDriver.ConnectCameraOfNVS(mNVSConnection,currentServerAddress,500, mNVTInfo.NVTid);
			    	    Log.e("myuflow", "ConnectCameraOfNVS "+ret);
			    	    if(ret == 0)
			    	    	mEventHandler.sendEmptyMessageDelayed(54321, 1000*7);
			    	    else if(isDisConnect)
			    	    	mEventHandler.sendEmptyMessageDelayed(54321, 1000*3);
			    	    
			    	    mP2PFlag = false;
					}
					break;
					
				case 101:	// NVS connection closed
					 // Server connection closed: disconnects everything, closes the download
					 // screen, and MSG 101 on mHandler offers to finish.
					 Log.i("","Tam: NVS_CLOSE VideoForMap: "+msg.arg1);
					 mNVSConnection.DisConnect();
					 if(mCameraDriver != null)
						{
							mCameraDriver.DisConnect();
							clearVideoCache();
							if(InternetVideoManageActivity.IVMActivityFinish != null)
							{
								InternetVideoManageActivity.IVMActivityFinish.finish();
								Log.i("","Tam: finish IVMA is ok");
							}
							else
								Log.i("","Tam: Never enter download video");
						}
					 mHandler.sendEmptyMessage(101);
					 break;
				case 209:
					{
						// Forwards the 3G signal level to the UI.
						Message msg3G  = new Message();
						msg3G.what  = 17022;
						msg3G.arg1 = msg.arg1;
						mHandler.sendMessage(msg3G);
					}
					break;
				case 17093:	// try a direct connection on the local IP, then fall back to P2P
					// Runs the probe on a new thread so the worker looper is not blocked. A
					// temporary driver tries LocalIp on port 9996; if that fails and P2P is
					// enabled, a P2P connect starts.
					Log.i("","Tam: connect directly");
					Log.i("","Rill------MSG_CONNECT_DIRECTLY-----");
					if(isRecPlay == 0)
					{						
						new Thread(new Runnable()
						{						
							@Override
							public void run()
							{
								Log.i("","Tam: In Thread");
								Log.e("myu", "MSG_CONNECT_DIRECTLY mContext " + mContext);
								
								if(mContext != null)
								{
									Log.i("","Rill-----thread------");
									int k = 0;
									CameraDriver mCamDriver = null;
									try {
										mCamDriver = new CameraDriver();
									} catch (Exception e) {
										e.printStackTrace();
									}
									// k stays 0 when the local attempt was skipped, so no P2P
									// attempt follows.
									if(isDirectlyLocal == false)
									{
		                                if(mCamDriver.ConnectCameraDirectly(LocalIp, 9996, "", mNVTInfo.TicketUser, 1) == 0)
										{
											Log.i("","Tam:ConnectCameraDirectly == 0"+LocalIp);
											Log.i("","Rill-----ConnectCameraDirectly == 0----");
											boolean Flag = false;
											// wait up to about 2 seconds for the connection to be verified
											for(int j=0;j<10;j++)
											{
												try {
													if(mCamDriver.getStatus() == 2)
													{
														Flag = true;
														isDirectlyLocal = true;
														Log.i("","Rill----FLAG----"+Flag);
														mCamDriver.DisConnect();
														mHandler.sendEmptyMessage(17097);
														break;
													}
													else
													{
														Thread.sleep(200);
														Flag = false;
													}
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
											Log.i("","Tam: Local Flag:"+Flag);
											if(!Flag)
												k--;
										}
										else
										{
											k--;
										}
									}
									
									Log.e("myu", "Check P2P isFinishing() " + isFinishing());
									
									if(isFinishing() == false && k == -1)
									{
										mCamDriver.DisConnect();
										
										log("can't connect directly");
										Log.e("myu", "Check P2P isFinishing()2 " + isFinishing());
										
										if(isFinishing() == false)
										{
											if(SystemParameterUtil.isP2P(mContext))
											{
												Log.d("P2P-TRY","try connect p2p");
												
												String pass = "DEVICE_PASS_PLACEHOLDER";
												
												CONNECTION_CTX ctx = new CONNECTION_CTX();
												ctx.device_id = NVTid;
												// Random connection id between 0 and 100000, with a
												// 15 timeout value.
												ctx.nConnectionID = Math.round(100000 * (float)Math.random());
												ctx.nTimeout = 15;
												try {
													ctx.device_pass = pass.getBytes("utf8");
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
										
												// A 0 return means the request started; the socket
												// result arrives later as 621001 through
												// mP2PCallback.
												int re = m_ConnectObj.Connect(ctx);
												Log.e("myu", "p2p re " + re);
												if (re != 0)
												{
													Log.d("P2P-Android", "Connect call failed." + ctx.device_id + " " + P2P_Client.GetLastError());
												}
											}
											else
											{
												Log.d("myu", "P2P disable");
											}
										}
									}
								}
							}
						}).start();
					}
					
					break;
				case 17094:
					Log.i("","Tam:RequestRelayKey in VideoForMap");
			       	// Asks the server for a relay key; the reply is handled as 115.
			       	mNVSConnection.RequestRelayKey(mNVTInfo);
					break;
				case 17095:	// connect through the relay server given by the relay key
					// Connects through the relay server whose address and port the relay key
					// carries, with the usual 7 s timeout.
					Log.e("myuflow", "MSG_CONNECT_TO_NVT 3");
					mHandler.sendEmptyMessage(17000);

					if(mNVTInfo != null)
					{
					    mCameraDriver.SetRemoteCameraInfo(mNVTInfo);

          		        mCameraDriver.SetRemoteRelayKey(mRelayUserKey.Ticket);
            	    	mCameraDriver.SetVIFsUserInfo(mNVSConnection.GetCurrentVIFsUserInfo());
            	    	
            	    	listBPS.clear();
            	    	iBPS = 0;
            	    	final int ret = mCameraDriver.ConnectCameraOfNVS(mNVSConnection,ListForMap.IntToIP(mRelayUserKey.Nvs_Ip),mRelayUserKey.Nvs_Port, mNVTInfo.NVTid);
            	    	Log.e("myuflow", "ConnectCameraOfNVS "+ret);
            	    	if(ret == 0)
            	    		mEventHandler.sendEmptyMessageDelayed(54321, 1000*7);
            	   
            	    	mP2PFlag = false;
					}
					else
					{
						Log.i("","Tam:mNVTInfo == null");
					}
					break;
					
				case 1225001:	// send the recorded audio
					{
						functions.setMICStatus(mCameraDriver, true);
						mAudioProcess.ProcessCaptureEnd();
						functions.setMICStatus(mCameraDriver, false);
						
						buttonSpeak.setEnabled(true);
						
						Toast tmpToast = Toast.makeText(VideoForMap.this, R.string.my_audio_sent, Toast.LENGTH_SHORT);
						tmpToast.show();
						
						Message tmpMessage = new Message();
						tmpMessage.obj = tmpToast;
						tmpMessage.what = 4958145;
						sendMessageDelayed(tmpMessage, 2000);
					}
					break;
				case 4958145:
					{
						Toast tmpToast = (Toast) msg.obj;
						tmpToast.cancel();
					}
					break;
				case 17096:	// auto-adjust the video settings from the measured bitrate
					// Each bitrate sample counts. At 10 the average is Total_Bitrate/30 against
					// 90% of Bit_Rate, and at 60 it is Total_Bitrate/300 against 95%, after which
					// sampling stops.
					Log.i("","Tam: MSG_AUTO_ADJUST");
					Bitrate_Count = Bitrate_Count + 1;
					if(Bitrate_Count==10)
					{
						Log.i("","Tam:Bitrate_Count == 10");
						// With samples summing 2000 and Bit_Rate 256: 2000/30 = 66, and 66 < 230,
						// so on type 0 the bitrate becomes 230 at vs's frame rate. Below 32 the
						// minimum is 32 kbps at 6 fps.
						int Avg_Bitrate = Total_Bitrate/30;
						int Low_Bitrate = (int) (Bit_Rate * 0.9);
						if(Avg_Bitrate < Low_Bitrate)
						{
							VideoSettings vSettings = new VideoSettings();
							if(Video_Type==0)
							{
								if(Avg_Bitrate < 32)
								{
									vSettings.mBitRate = 32;
									vSettings.mFrameRate = 6;
								}
								else
								{
									vSettings.mBitRate = Low_Bitrate;
									vSettings.mFrameRate = vs.mFrameRate;
								}	
								vSettings.mResHeight = 240;
								vSettings.mResWidth = 320;		
							}
							else if(Video_Type ==1)
							{
								if(Avg_Bitrate < 128)
								{
									vSettings.mBitRate = 128;
									vSettings.mFrameRate = 6;
								}
								else
								{
									vSettings.mBitRate = Low_Bitrate;
									vSettings.mFrameRate = vs.mFrameRate;
								}	
								vSettings.mResHeight = 480;
								vSettings.mResWidth = 640;
							}
							else
							{
								if(Avg_Bitrate < 256)
								{
									vSettings.mBitRate = 256;
									vSettings.mFrameRate = 6;
								}
								else
								{
									vSettings.mBitRate = Low_Bitrate;
									vSettings.mFrameRate = vs.mFrameRate;
								}
								vSettings.mResHeight = 720;
								vSettings.mResWidth = 1280;
							}
							vSettings.mDynamicAdjust = vs.mDynamicAdjust;
							mCameraDriver.SetVideoSettings(vSettings);
							Log.i("","Tam:SetVideoSettings()");
						}
						else
						{
							Log.i("","Tam: Unnecessary Auto Adjust");
						}
					}else if(Bitrate_Count==60)
					{
						Log.i("","Tam:Bitrate_Count == 60");
						int Avg_Bitrate = Total_Bitrate/300;
						int Low_Bitrate = (int) (Bit_Rate * 0.95);
						if(Avg_Bitrate < Low_Bitrate)
						{				
							VideoSettings vSettings = new VideoSettings();
							if(Video_Type==0)
							{
								if(Avg_Bitrate < 32)
								{
									vSettings.mBitRate = 32;
									vSettings.mFrameRate = 6;
								}
								else
								{
									vSettings.mBitRate = Low_Bitrate;
									vSettings.mFrameRate = vs.mFrameRate;
								}	
								// In the 60-sample pass the frame rate ends at 6 whichever branch
								// chose the bitrate.
								vSettings.mFrameRate = 6;
								vSettings.mResHeight = 240;
								vSettings.mResWidth = 320;
							}
							else if(Video_Type ==1)
							{
								if(Avg_Bitrate < 128)
								{
									vSettings.mBitRate = 128;
									vSettings.mFrameRate = 6;
								}
								else
								{
									vSettings.mBitRate = Low_Bitrate;
									vSettings.mFrameRate = vs.mFrameRate;
								}	
								vSettings.mFrameRate = 6;
								vSettings.mResHeight = 480;
								vSettings.mResWidth = 640;
							}
							else
							{
								if(Avg_Bitrate < 256)
								{
									vSettings.mBitRate = 256;
									vSettings.mFrameRate = 6;
								}
								else
								{
									vSettings.mBitRate = Low_Bitrate;
									vSettings.mFrameRate = vs.mFrameRate;
								}
								vSettings.mFrameRate = 6;
								vSettings.mResHeight = 720;
								vSettings.mResWidth = 1280;
							}
							vSettings.mDynamicAdjust = vs.mDynamicAdjust;
							mCameraDriver.SetVideoSettings(vSettings);
							Log.i("","Tam:SetVideoSettings()");
						}
						else
						{
							Log.i("","Tam: Unnecessary Auto Adjust");
						}
						Auto_Flag=false;
						Total_Bitrate=0;
						Bitrate_Count=0;
					}
					break;
					
				case 17050:	// snapshot
					{
						// Manual snapshot with both files. Results 1, 0 and -1 map to success, no
						// storage and failure toasts; -2 sends nothing.
						int resultState = snapshot(mVideoProcess.getCurrentVideoFrame(), 0);
						if(resultState == 1)
							mHandler.sendEmptyMessage(17051);
						else if(resultState == 0)
							mHandler.sendEmptyMessage(17053);
						else if(resultState == -1)
							mHandler.sendEmptyMessage(17052);
					}
					break;
				case 99882:
					{
						// Playback snapshot, timestamped file only, with the same result mapping.
						int resultState2 = snapshot(mVideoProcess.getCurrentVideoFrame(), 2);
						if(resultState2 == 1)
							mHandler.sendEmptyMessage(17051);
						else if(resultState2 == 0)
							mHandler.sendEmptyMessage(17053);
						else if(resultState2 == -1)
							mHandler.sendEmptyMessage(17052);
					}
					break;
				case 17060:
					// Shows the loading text and asks for all users; the reply is 113.
					mHandler.sendEmptyMessage(17078);
					mNVSConnection.RequestUpdateAllUser();
					break;
				case 17061:
					mHandler.sendEmptyMessage(17078);
					mNVSConnection.RequestUpdateAllUser();
					break;
				case 17062:
					Log.i("addUser", "before meventdmsgadd_user");
					mHandler.sendEmptyMessage(17079);
					// Sends the add request built by the add dialog; the reply is 110.
					mNVSConnection.RequestAddGroupUser(userInfo);
					Log.i("addUser", "after meventdmsgadd_user");
					break;
				case 17064:
					mHandler.sendEmptyMessage(17075);
					// Both the info update and the password update send the same request with the
					// edited userInfo.
					mNVSConnection.RequestUpdateUserInfo(userInfo);
					break;
				case 17065:
					mHandler.sendEmptyMessage(17076);
					mNVSConnection.RequestUpdateUserInfo(userInfo);
					break;
				case 17066:
					mHandler.sendEmptyMessage(17077);
					// Deletes the selected user by id and group, passing copies of both strings.
					mNVSConnection.RequestDelGroupUser(new String(userInfo.Userid), new String(userInfo.GroupName));
					break;
				default:
		            break;
			}
		}
    }

	/**
	 * Countdown task: each run posts 17084 with the seconds left and decrements, and at 0 posts
	 * 17086 on every further run. Starting from 3 it posts 3, 2, 1 and then end messages.
	 */
	class RemainTimeTask extends TimerTask {

		private int remainTime = 0;

		public RemainTimeTask(int remainTime) {
			this.remainTime = remainTime;
		}

		public void setRemainTime(int remainTime) {
			this.remainTime = remainTime;
		}

		public void addTime(int time) {
			remainTime += time;
		}

		public boolean hasRemainTime() {
			return remainTime > 0;
		}

		@Override
		public void run() {
			if (remainTime > 0) {
				Message msg = Message.obtain();
				msg.arg1 = remainTime;
				msg.what = 17084;
				mHandler.sendMessage(msg);
				Log.i("video", "video record remaint time :" + remainTime);
				remainTime--;
			} else {
				mHandler.sendEmptyMessage(17086);
				Log.i("video", "video record time end");
			}
		}

	}

	/**
	 * Caches a row's views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public TextView userIDText;
		public ImageButton modifyPwdBtn;
		public ImageButton deleteBtn;
	}

	/**
	 * Shows userMapInfoList rows; getItem and getItemId carry no data.
	 */
	class UserInfoAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public UserInfoAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return userMapInfoList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;

			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.userlist, null);
				holder.userIDText = (TextView) view.findViewById(R.id.userID);
				holder.modifyPwdBtn = (ImageButton) view
						.findViewById(R.id.modifypwd);
				holder.deleteBtn = (ImageButton) view.findViewById(R.id.delete);
				view.setTag(holder);
			} else {
				// Recycled rows reuse their holder, and the click listeners are rebound each time
				// so they capture the current position.
				holder = (ViewHolder) view.getTag();
			}
			holder.userIDText.setText((String) userMapInfoList.get(position)
					.get("userID"));
			holder.modifyPwdBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selecting a row sets both currentUserPosition and userInfo before the dialog
					// opens; later requests read them.
					currentUserPosition = position;
					userInfo = userList.get(position);
					Log.i("currentposition", ""+currentUserPosition );
					modifyUserPwd(position);
				}
			});
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentUserPosition = position;
					userInfo = userList.get(position);
					Log.i("currentposition", ""+currentUserPosition );
					deleteUser(position);
				}
			});
			return view;
		}

	}

	class UserListDialog extends Dialog {

		private Context mContext;

		/**
		 * The constructor stores the list views in the activity's fields, so the other user-list
		 * methods work only after this dialog exists.
		 */
		public UserListDialog(Context context, int theme) {
			super(context, theme);
			this.setContentView(R.layout.user_manager);
			mContext = context;
			userListView = (ListView) this.findViewById(R.id.userListView);
			addUserListView = (ListView) this.findViewById(R.id.addUserListView);
			userListView
					.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

						@Override
						public void onCreateContextMenu(ContextMenu menu,
								View v, ContextMenu.ContextMenuInfo menuInfo) {
							menu.setHeaderTitle(R.string.user_manager);
							menu.add(0, 1, 0, R.string.user_info);
							menu.add(0, 2, 0,
									R.string.modify_user_info);
							menu.add(0, 3, 0,
									R.string.modify_user_pwd);
							menu.add(0, 4, 0, R.string.delete_user);
							// Opening the context menu selects the pressed row, so items 1 to 4
							// act on it.
							AdapterView.AdapterContextMenuInfo acm = (AdapterView.AdapterContextMenuInfo) menuInfo;
							currentUserPosition = acm.position;
							userInfo = userList.get(currentUserPosition);
						}
					});
			addUserListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Clears all three fields before showing the add dialog.
							EditText userIdText = (EditText) addUserDlg.findViewById(R.id.userID);
							EditText newPwdText = (EditText) addUserDlg.findViewById(R.id.password);
							EditText confirmPwdText = (EditText) addUserDlg.findViewById(R.id.confirm_pwd);
							userIdText.setText("");
							newPwdText.setText("");
							confirmPwdText.setText("");
							addUserDlg.show();
						}

					});
			setAddUserText();
		}

		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item) {
			switch (item.getItemId()) {
			case 1:
				userInfo(1);
				break;
			case 2:
				modifyUserInfo(2);
				break;
			case 3:
				int userId = 3;
				modifyUserPwd(userId);
				break;
			case 4:
				userId = 4;
				deleteUser(userId);
				break;
			default:
			}
			return super.onContextItemSelected(item);
		}
	}
}
