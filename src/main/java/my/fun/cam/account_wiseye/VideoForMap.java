package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.ValtaBex.AV.AudioWrapper;
import com.ValtaBex.AV.VideoForPhone;
import com.ValtaBex.Core.AlarmConfigure;
import com.ValtaBex.Core.CamSensorMessage;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;
import com.ValtaBex.Core.RecPlaybackStartResponse;
import com.ValtaBex.Core.RelayUserKey;
import com.ValtaBex.Core.StreamPlayer;
import com.ValtaBex.Core.UserInfo;
import com.ValtaBex.Core.VIFBitrateWarningMsg;
import com.ValtaBex.Core.VIF_DEF;
import com.ValtaBex.Core.VideoSettings;
import com.example.androidalarmtarget_account.AlarmTargetAndroid;
import com.ralnoria.p2p.P2P_ConnectObject;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

/**
 * Activity whose fields hold the connection, stream and UI state. The MSG_* codes are blank
 * finals, so every constructor must assign each of them exactly once or the class will not
 * compile.
 */
public class VideoForMap extends Activity implements SurfaceHolder.Callback,VIF_DEF{
	Functions functions = new Functions();

	/**
	 * Static, so the value is shared by every instance of this activity and outlives any one
	 * instance. It starts at 1.
	 */
	public static int cameraPTZAbility=1;
	
	private Toast toastPTZ=null;	
	private SurfaceView mVideoLocal;
	private SurfaceHolder mLocalVideoSurfaceHolder;
	
	ImageView ImageBeforeVideo;
	
	int numSnap=0;

	/**
	 * Static driver reference. It stays alive across activity recreation and can be reached by any
	 * class, so it is not tied to this instance's lifecycle.
	 */
	public static CameraDriver mCameraDriver = null;
	CameraDriverMsgHandler mEventHandler;
	HandlerThread mHandlerThread;
	private Handler mHandler;

	/*SENSOR*/
	CamSensorMessage mCamSensorMessage;
	
	/*RecPlayBack*/
	Context mContext = this;
	/**
	 * Static flag that starts at 0. Like mRPSR, it is shared by all instances of this activity.
	 */
	public static int isRecPlay = 0;
	public static RecPlaybackStartResponse mRPSR=null;
	FrameLayout layoutRecPlay = null;
	RelativeLayout layoutLive = null;
	TextView textRecName = null;
	TextView textRecCurTime = null;
	TextView textRecTotalTime = null;
	Button buttonRec = null;
	SeekBar barRec = null;

	String NVTid;
	int NVTidCompare;
	String LocalIp;
	String ExternalIp;
	Socket LocalIpSocket;
	Socket ExternalIpSocket;
	
	String account;
	String deviceID;
	String password;
	String cameraID;
	String carameGroupID;
	String isShare;
	
	/**
	 * Compile-time constant, so it can be a switch case label. Its value must not collide with the
	 * other literal codes here (98765, 17060, 99925) if they share a handler.
	 */
	public static final int MY_MESSAGE_CHECK_CONNECTCAMNVS=54321;
	
	/*SNAP*/
	private  final  String SNAP_DIR_PATH;

	/*WARN*/
	Vibrator mVibrator;
	MediaPlayer mMediaplayer;
	NotificationManager mNotificationManager;
	
	int vState;
	VideoSettings vs;
	
	AlertDialog mAlertDialog;
	DialogUtil  mWaittingDialog;

	String currentconnCamID;
	
	protected static String recordName=null;
	/**
	 * Static and shared. It starts at -1, which is distinct from every non-negative index.
	 */
	public static int recordMark = -1;

	public NVSConnection mNVSConnection;//NVS  info
	RelayUserKey mRelayUserKey;
	
	String currentServerAddress;
	byte[] myCameraDirectKey;
	int myCameraID;
	String myLocalIP;

	long myNVSID;
	int screenWidth;
	int screenHeight;
	GestureDetector mGestureDetector;
	Dialog  Setting_List_Dialog;
	
	private Dialog userInfoDlg;
	private Dialog userListDlg;
	private UserInfo userInfo;

	UserInfoAdapter mAdapter;
	/**
	 * Vector synchronizes each call on its own, but a sequence of calls is not atomic.
	 */
	private Vector<UserInfo> userList;
	private ListView userListView;
	private ListView addUserListView;

	private List<HashMap<String, String>> userMapInfoList;

	private Dialog Alarm_Msg_Dialog;
	private int alarmretAddResult;
	private String alarmserverIP;
	private String alarmpassword;
	private AlarmTargetAndroid alarmTargetAndroid;
	Runnable AddTarget;

	/**
	 * These instance finals are not constant expressions, so they cannot be switch case labels.
	 * Compare them with if/else instead.
	 */
	final int MSG_USER_LIST;
	final int MSG_ADD_USER;
	final int MSG_SHOW_USER_INFO;
	final int MSG_MODIFY_USER_INFO;
	final int MSG_MODIFY_USER_PWD;
	final int MSG_DELETE_USER;
	final int MSG_DISMISS_USER_DIALOG;
	final int MSG_OPERATION_FAILURE;
	/**
	 * Fixed codes 1 to 4. Keep them distinct from one another.
	 */
	private static final int USER_INFO = 1;
	private static final int MODIFY_USER_INFO = 2;
	private static final int MODIFY_USER_PWD = 3;
	private static final int DELETE_USER = 4;
	
	final int MSG_M_ADDUSER;
	final int MSG_M_UPDATEUSER;
	final int MSG_M_DELUSER;
	final int MSG_M_GETUSER;
	final int MSG_M_NOUSERS;
	final int MSG_SET_MODIFYING_USER_TEXT;
	final int MSG_SET_MODIFYING_PWD_TEXT;
	final int MSG_SET_DELETING_USER_TEXT;
	final int MSG_SET_CONNECTING_LIST_TEXT;
	final int MSG_SET_ADDING_USER_TEXT;

	private final int MY_MESSAGE_SEND_CAPTURED_AUDIO;
	private final int MSG_CONNECT_TO_NVT;
	private final int MSG_CONNECT_LOCAL_CAMERA;
	private final int MSG_START_WAITTING_ANIM;
	private final int MSG_GET_MEDIABYTE;
	private final int MSG_WAITTINGDIALOG_DISMISS;
	private final int MSG_CONNECT_NVT_FAILED;
	private final int MSG_SET_MIC_STATUS;
	private final int MSG_SET_SOUND_STATUS;
	private final int MSG_REQUEST_VIDEO_SETTINGS;
	private final int MSG_ZOOM_IN;
	private final int MSG_ZOOM_OUT;
	private final int MSG_SET_CRUISE;
	private final int MSG_SET_3GSIGNAL_INTENSITY;
	private final int MSG_TIMERTASK;
	private final int MSG_TIMERTASK2;
	private final int MSG_CONNECTION_FINISH_SUCCESSED;
	private final int MSG_CONNECTION_CLOSE;
	private final int MSG_NVT_SEIZED;
	private final int MSG_USER_SEIZED;
	private final int MSG_HAS_NOT_CONNECT_CAMERA;
	private final int MY_MSG_ASK_VIDEO;
	final int MSG_SNAPSHOT_REC;
	final int MSG_SNAPSHOT;
	final int MSG_IMG_SAVED_SUCCESS;
	final int MSG_IMG_SAVED_FAILURE;
	final int MSG_NO_SDCARD;
	final int MSG_SDCARD_SPACE_NOT_ENOUGH;
	final int MSG_VIDEO_START;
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
	final int MY_MSG_SNAPSHOT;
	
	ImageButton videoState;
	ImageButton snapshot;
	ImageButton buttonSpeak;
	ImageButton cruise;
	TextView link_state;
	ImageButton buttonPTZ;
	/*TEXTS*/	
	
	TextView realTimeMbps;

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
	LinearLayout layoutSetPTZ;
	
	/*ZoomControls*/
	ZoomControls zoomControls;
	
	SQLiteDatabase db;
	dbHelper SQLHelper;
	
	/*ImageViews*/
	ImageView signalIntensity;
	ImageView armStatus;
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
	 * Both start at 0 for every new instance.
	 */
	int buttonPTZState=0;
	int selectedPTZIndex=0;
	
	/**
	 * Literal constant. It must stay distinct from the other fixed message codes.
	 */
	static final int MSG_UPDATE_REC_BAR = 98765 ;
	
	/**
	 * A java.util.Timer runs its tasks on its own background thread, not the UI thread.
	 */
	Timer timer;
	
	byte []Ticket;
	NVTInfo   mNVTInfo;
	private P2P_ConnectObject m_ConnectObj;
	private ClientConnectCallback mP2PCallback;
	private boolean mP2PFlag;
	
	/**
	 * Floats default to 0 until a touch event assigns them.
	 */
	private float downX,downY;
	private float upX,upY;
	
	private Dialog addUserDlg;
	private Dialog deleteUserDlg;
	private Dialog modifyUserInfoDlg;
	private Dialog modifyPwdDlg;

	private int currentUserPosition;

	static final int MSG_USER_MANAGER = 17060;

	String 	myCameraSN;
	String  mapFlag;
	
	static final int MY_MESSAGE_OPEN_INTERNET_VIDEO = 99925;

	/*Connection and stream state*/
	private boolean isDisConnect;
	/**
	 * Booleans default to false and ints to 0 until assigned. Nothing here gives them explicit
	 * starting values.
	 */
	boolean isRunBack;
	boolean isStartAudioCapture;
	private boolean ToVideoSettingFlag;
	int Bit_Rate;
	int Video_Type;
	boolean Auto_Flag;
	int Bitrate_Count;
	int Total_Bitrate;
	boolean ReConnectFlag;
	boolean isConnectionFinishFlag;
	VIFBitrateWarningMsg mVIFBitrateWarningMsg;
	private boolean isAlarm;
	private int alarmImageState;
	private boolean isMute;
	private boolean isMICEnable;
	private boolean isSecurityEnable;
	private AlarmConfigure mAlarmConfigure;
	private boolean isDirectlyLocal;
	private boolean isDirectlyExternal;
	private StreamPlayer mStreamPlay;
	private VideoForPhone mVideoProcess;
	private AudioWrapper mAudioProcess;
	private int mDigitalZoom;
	private int tmpMenuI;
	private boolean isHD;
	int iBPS;
	/**
	 * Stores boxed Integers, so adding a value allocates unless it is in the cached small range.
	 */
	ArrayList<Integer> listBPS;
	private boolean isMenuOn;
	
}
