package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;
import com.ValtaBex.Core.RelayUserKey;
import com.ralnoria.cam_ctrl.DeviceAbilityResult;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.pcs.ClientAuthCtx;
import com.ralnoria.pcs.CloudDiskType;
import com.ralnoria.pcs.PCSKeyManager;
import com.ralnoria.provice_center.UserClientServerCollection;
import com.ralnoria.usersysclient.AlarmRegisterContext;
import com.ralnoria.usersysclient.DevGroup;
import com.ralnoria.usersysclient.DeviceDiscriptor;
import com.ralnoria.usersysclient.DeviceOnlineStatus;
import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.LoginResult;
import com.ralnoria.usersysclient.UserSysClient;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class AccountCameraListActivity extends Activity {
    /**
     * The one wait dialog in use; setUIToWait dismisses whatever is stored here before it creates
     * a new one, so a second open dialog is never tracked.
     */
    private ProgressDialog progressDialog = null;

    /**
     * One camera row. GetCameraList builds it from a server device descriptor, and the per-camera
     * refresh threads then fill in more fields in place; cameraListAll and cameraListDisplay hold
     * the same instances, so those in-place writes show up in the list without copying.
     */
    public static class AccountCameraInfo {
        public String id = null;
        /**
         * 0 for a camera owned by the account and 1 for one shared to it, copied from the
         * descriptor's op type; the refresh worker puts op type 0 into the own-camera table. Type
         * 0 rows get sharing, delete and cloud purchase, type 1 rows get remove-share.
         */
        public int type = 0;
        public String sn = null;
        public String name = null;
        /**
         * 1 when the server reported the device online, 0 otherwise; the sort in GetCameraList
         * puts 1 first, and only rows with 1 get a play click handler.
         */
        public int status;
        /**
         * Owner's last access time in seconds since the epoch; getView multiplies it by 1000 to
         * build a timestamp, and 0 is shown as never accessed.
         */
        public long lastAccessTime;

        /**
         * Alarm registration id of this phone for the camera, or -1 when not registered;
         * GetCameraList sets -1, and the refresh thread and the alarm result handlers replace it
         * with the first id returned by RequestQueryAlarmRegister. The 0 initial value lasts only
         * until GetCameraList runs.
         */
        public long alarmRegistered = 0;
        /**
         * Camera admin password from the server; it goes to live view in the bundle and is sent
         * along by DeleteCamera.
         */
        public String adminPassword = null;
        public int nvsID;
        public String nvsAddress = null;
        /**
         * -999 means not yet queried, -1 means the status query gave no usable pcs_type, and a
         * positive value is the parsed pcs_type; getView treats anything above 0 as cloud storage
         * opened, and the cloud button queries again while the value is -999 or -1.
         */
        public int cloudStorageOpened = -999;
        /**
         * Camera's local IP from the descriptor, passed to live view.
         */
        public String localIP = null;

        /**
         * Non-null only while a camera password typed after a -8 login failure is being tried;
         * handlerNVS logs in with it ahead of the stored one, and once a login succeeds it is
         * written to the server, copied into adminPassword and cleared.
         */
        public String isPasswordChanged = null;

        /**
         * -1 until an ability query succeeds; 1 means the camera supports wireless accessory
         * modules, which turns the alarm button into the accessory button and enables the
         * accessory list in the expanded panel.
         */
        public int cameraModuleAbility = -1;
        public int cameraPTZAbility = -1;
        /**
         * Set to 1 by the refresh thread once the ability flags (and for module cameras the module
         * list) are filled, so the show-advance button can use the cached values instead of asking
         * the camera again.
         */
        public int abilityUpatated = 0;

        /**
         * Display text naming the share source, built from string resources in GetCameraList;
         * empty for owned cameras.
         */
        public String sharingUser = null;
        /**
         * Byte copy of the descriptor's direct-connect key, passed to live view.
         */
        public byte[] directKey = null;

        public int moduleListUpdated = 0;

        /**
         * Accessory custom info cached by the refresh thread for module-capable cameras; replaced
         * only when a fetch returns 0, and copied into moduleListDisplay when the row's advanced
         * panel opens.
         */
        ArrayList<RFModuleCustomInfo> moduleList = new ArrayList<RFModuleCustomInfo>();

    }

    /**
     * A pending online check for a camera that was just added; entries live in listCameraChecking
     * and drive a shrinking progress bar in that camera's row until the check returns.
     */
    public static class AccountCameraChecking {
        public String id = null;
        /**
         * 0 means queued but not started and 1 means CheckCameraOnline is running; getView starts
         * the check when it draws a row whose entry is 0 and sets it to 1 so a later redraw does
         * not start a second one.
         */
        public int statusChecking;
        /**
         * 0 for the first check after adding, which makes CheckCameraOnline wait 60 s before
         * polling; 1 after the user chose to keep waiting, which shortens that wait to 5 s.
         */
        public int isAgain = 0;
        /**
         * Countdown in 1.2 s ticks starting at MY_COUNT_CAMERA_CHECK; the row's bar is
         * countChecking*width/70 wide, and the tick handler wraps it back to 70 once it drops
         * below 0.
         */
        public int countChecking;
    }
    /**
     * Pairs an accessory's custom info with the module info of the same ID from listRFModule; info
     * stays null until a match is found, and rows with null info get no enable checkbox and are
     * left out of the on/off requests.
     */
    class MY_MODULE {
        public RFModuleInfo info;
        public RFModuleCustomInfo customInfo;
    }
    /**
     * Static adapter over moduleListDisplay, created in onCreate and set on the inner list of
     * every camera row, so all rows show the same accessory list and only visibility decides which
     * row shows it.
     */
    private static AccountModuleListItemAdapter adapterAccessory = null;
    /**
     * Accessories of the camera whose advanced panel is open (cameraShowAdvance), rebuilt or
     * merged by the module list handlers on the UI thread.
     */
    private static ArrayList<MY_MODULE> moduleListDisplay = new ArrayList<MY_MODULE>();
    /**
     * Module info filled by GetModuleList and GetAccessoryList on worker threads and then matched
     * by ID into moduleListDisplay on the UI thread.
     */
    private static ArrayList<RFModuleInfo> listRFModule = new ArrayList<RFModuleInfo>();
    /**
     * Account name from the launching intent; GetCameraList, GetGroupList, LoginServer and Logout
     * compare it with a fixed test account name to take built-in paths without server calls.
     */
    static String account = "";
    /**
     * Wi-Fi connection at the moment the user started adding a camera, saved so onActivityResult
     * can rejoin that network after the Wi-Fi add screen returns.
     */
    private static WifiInfo lastWifiInfo = null;

    /**
     * A new instance is created and bound to listView1 each time a camera list reply arrives;
     * other code calls notifyDataSetChanged on whichever instance is current.
     */
    private static AccountCameraListItemAdapter adapter = null;
    /**
     * IDs of cameras whose advanced panel is expanded; getView expands a row when its ID is in
     * here, and the show-advance paths clear the list before adding, so in practice it holds at
     * most one ID.
     */
    private static ArrayList<String> listShowAdvance = new ArrayList<String>();
    /**
     * Full camera list from the last successful GetCameraList, public and static so other screens
     * can read it; the per-camera refresh threads write into its elements by index after checking
     * that the slot still holds the same camera ID.
     */
    public static ArrayList<AccountCameraInfo> cameraListAll = new ArrayList<AccountCameraInfo>();
    /**
     * Rows bound to the list adapter; filled with the same objects as cameraListAll, and cleared
     * under mutexCameraList.
     */
    private static ArrayList<AccountCameraInfo> cameraListDisplay = new ArrayList<AccountCameraInfo>();

    /**
     * Page offset moved in steps of 5 by the previous and next page buttons.
     */
    private static int cameraListStart = 0;
    /**
     * Whether a blocking request is in progress; it is kept apart from the dialog so onPause can
     * hide the dialog and onResume can show it again while the request is still running.
     */
    private static boolean isProgress = false;

    /**
     * Request counter. Each worker captures ++requestSeq in arg2, and handler's second switch runs
     * only when arg2 still equals requestSeq, so starting another request, or pressing back in the
     * wait dialog (which increments it), turns older replies into no-ops. Example: a refresh takes
     * 5, the user taps a group which takes 6, and the reply stamped 5 is ignored.
     */
    static int requestSeq = 0;
    /**
     * handlerNVS drops every event unless requestSeqConnect equals requestSeqConnectLast; the play
     * button sets both to requestSeq, and a back-key cancel increments only requestSeqConnect,
     * which keeps the NVS path shut until the next play click.
     */
    static int requestSeqConnect = 0;
    static int requestSeqConnectLast = 0;

    /**
     * These final fields are compile-time constants, so the handlers can use them as case labels.
     */
    final int MY_COUNT_CAMERA_CHECK = 70;
    /**
     * Several senders post the raw numbers instead of these names (2014, 2015, 2016, 2017, 2018,
     * 2019, 2020, 2023, 3001, 5467, 35935 and others), so changing a value here would separate
     * sender and handler; the request codes below are also compared as plain numbers in
     * onActivityResult.
     */
    final int MY_MESSAGE_GET_CAMERA_LIST_RESULT = 2000;
    final int MY_MESSAGE_REMOVE_SHARE_CAMERA_RESULT = 2001;
    final int MY_MESSAGE_CONNECT_SERVER_RESULT = 2002;
    final int MY_MESSAGE_LOGIN_SERVER_RESULT = 2003;
    final int MY_MESSAGE_DELETE_CAMERA_RESULT = 2004;
    final int MY_MESSAGE_GET_NVT_LIST_RESULT = 2005;
    final int MY_MESSAGE_GET_RELAY_KEY_RESULT = 2006;
    final int MY_MESSAGE_REGISTER_ALARM_RESULT = 2007;
    final int MY_MESSAGE_UNREGISTER_ALARM_RESULT = 2008;
    final int MY_MESSAGE_LOGOUT_RESULT = 2009;
    final int MY_MESSAGE_GET_GROUP_LIST_RESULT = 2014;
    final int MY_MESSAGE_ADD_GROUP_RESULT = 2015;
    final int MY_MESSAGE_GET_GROUP_LIST_RESULT2 = 2016;
    final int MY_MESSAGE_DEL_GROUP_RESULT = 2017;
    final int MY_MESSAGE_GET_CAMERA_LIST_TO_GROUP_RESULT = 2018;
    final int MY_MESSAGE_MODIFY_CAMERA_GROUP_RESULT = 2019;
    /**
     * CHECK_CAMERA starts a background online poll for one pending camera, CHECK_CAMERA3 carries
     * its result and CHECKING_CAMERA is the 1.2 s countdown tick; all three are handled in
     * handler's first switch, regardless of requestSeq.
     */
    final int MY_MESSAGE_CHECK_CAMERA = 2020;
    final int MY_MESSAGE_CHECK_CAMERA2 = 2021;
    final int MY_MESSAGE_CHECK_CAMERA3 = 2022;
    final int MY_MESSAGE_CHECKING_CAMERA = 2023;
    final int MY_MESSAGE_GET_ACCESSORY_LIST = 2099;
    final int MY_MESSAGE_SET_CONFIG = 3001;
    final int MY_MESSAGE_SET_CONFIG_ONE_ENABLE = 3002;
    final int MY_MESSAGE_SET_CONFIG_ONE_DISABLE = 3003;
    final int MY_MESSAGE_GET_MODULE_LIST = 5467;
    final int MY_MESSAGE_SESSION_RELOGIN_RESULT = 98765;
    /**
     * Posted to handlerNVS, not to handler: ConnectServer schedules it 15 s after a successful
     * connect, and the login-result and connect-failure branches remove it; if it is still queued
     * when it fires, it restarts the whole NVS connect with a fresh connection.
     */
    final int MY_MESSAGE_CHECK_NVS = 12345;
    final int MY_MESSAGE_GET_CLOUD_STORAGE_LIST_RESULT = 2010;
    final int MY_MESSAGE_CANCEL_CLOUD_STORAGE_RESULT = 2011;
    final int MY_MESSAGE_DISPLAY_CAMERA_LIST = 2012;
    /**
     * Same redraw as MY_MESSAGE_DISPLAY_CAMERA_LIST but it also closes the wait dialog; the alarm
     * register and unregister paths send it after re-querying the registration id.
     */
    final int MY_MESSAGE_DISPLAY_CAMERA_LIST_X = 2013;
    final int MY_MESSAGE_GET_CAMERA_ABILITY = 35935;

    final int MY_REQUEST_CODE_ADD_CAMERA = 0;
    public static final int MY_REQUEST_CODE_ADD_CAMERA_WIFI = 6;
    final int MY_REQUEST_CODE_CONNECT_CAMERA = 1;
    final int MY_REQUEST_CODE_CAMERA_INFO = 2;
    final int MY_REQUEST_CODE_USER_INFO = 3;
    final int MY_REQUEST_CODE_CLOUD_DATA = 4;
    final int MY_REQUEST_CODE_CLOUD_STORAGE = 5;

    /**
     * Current NVS connection, replaced by a worker thread at each connect attempt; handlerNVS
     * compares it with mNVSConnectionConnecting to ignore events belonging to an earlier attempt.
     */
    public static NVSConnection mNVSConnection = null;
    /**
     * The connection most recently created for connecting; set to null when live view returns with
     * request code 1, which also closes the equality check for any late events.
     */
    public static NVSConnection mNVSConnectionConnecting = null;
    /**
     * Set once a relay key was accepted and live view was started, so further events from the same
     * connection fall through the guards in handlerNVS.
     */
    public static boolean isConnected = false;

    /**
     * Shared cloud-storage client used for the status check, the purchasable disk list and
     * cancelling storage.
     */
    public static PCSKeyManager pcsKeyManager = new PCSKeyManager();

    /**
     * Snapshot directory relative to external storage; getView builds the same path from a literal
     * when it looks for a camera thumbnail.
     */
    private final String SNAP_DIR_PATH = "account_wiseye_/snap";
    /**
     * Pending online checks for newly added cameras, read by getView and changed by the tick
     * handler, the check-result handler and onActivityResult, all on the UI thread.
     */
    public static ArrayList<AccountCameraChecking> listCameraChecking = new ArrayList<AccountCameraChecking>();
    /**
     * Camera targeted by the NVS connect and login sequence, and by the alarm buttons when they
     * register an alarm.
     */
    public AccountCameraInfo cameraConnecting = null;
    /**
     * NVT entry matched by GetRelayKey; its external and local IPs are converted with IntToIP into
     * the live-view bundle.
     */
    public static NVTInfo nvtConnecting = null;

    /**
     * Opened in onCreate and closed in onDestroy; the refresh worker locks on this object and
     * checks db.isOpen() before writing, so its writes and the close do not overlap.
     */
    dbHelper SQLHelper;
    SQLiteDatabase db;

    /**
     * Account password from the intent, reused for every relogin and passed on to the screens this
     * one opens.
     */
    String password = "";
    Functions functions = new Functions();
    /**
     * Automatic NVS reconnect allowance: 0 lets a failed connect retry once silently, 1 shows the
     * error on the next failure.
     */
    int connectNVSCount = 0;
    /**
     * ID of the camera whose advanced panel is open; every accessory request and the ability
     * request on show-advance are made for this camera.
     */
    String cameraShowAdvance = "";
    /**
     * Module flag from the last show-advance ability query; getView ORs it with each row's own
     * flag when choosing the alarm button and the accessory list, and the show-advance click
     * resets it to 0 before asking again.
     */
    int cameraModuleAbility = 0;
    int cameraPTZAbility = 0;
    /**
     * Adapter of the group edit grid, replaced each time a group list arrives for the editor.
     */
    GroupGridAdapter groupGridAdapter;
    /**
     * Group with flag 1 in the last group list; -1 until a list arrives. GetCameraList falls back
     * to it, and deleting the selected or stored group moves the selection to it.
     */
    private long defaultGroupID = -1;
    /**
     * Group whose cameras are shown; -1 lets GetCameraList fall back to the stored group or the
     * default. A value other than -1 and defaultGroupID turns the add button into a move-camera
     * picker and the delete button into the move/delete panel.
     */
    private long selectGroupID = -1;
    /**
     * Group chosen for OnClickDeleteGroup; reset to -1 whenever the edit grid is reloaded, and the
     * click does nothing while it is -1.
     */
    private long deleteGroupID = -1;
    /**
     * New names typed in the edit grid, one per group by grid position; an empty string means the
     * name was not changed, and OnClickModifyGroup only sends the non-empty ones.
     */
    ArrayList<String> arrayListNewGroupName;
    int isModify = 0;//0:End Modify;1:Doing Modify
    /**
     * Cameras of the default group offered for moving into the selected group; OnClickAddCamera
     * clears it before each fetch because the reply handler appends.
     */
    ArrayList<AccountCameraInfo> cameraListToGroup = new ArrayList<AccountCameraInfo>();
    /**
     * Picker labels "name(id)" parallel to cameraListToGroup; while it is null the picker and OK
     * buttons do nothing.
     */
    private String[] cameraTmpName;
    /**
     * Groups from the last successful GetGroupList, in server order; groupListName is built from
     * the same list in the same order, so an index into one selects the same group in the other.
     */
    ArrayList<DevGroup> groupListAll = new ArrayList<DevGroup>();
    /**
     * Display names of groupListAll with built-in marker names replaced by locale labels; used by
     * the move-to-group picker in each row.
     */
    private String[] groupListName;
    /**
     * Lock shared by DisplayCameraList and the clear of cameraListDisplay in the camera-list
     * reply.
     */
    private Object mutexCameraList = new Object();

	/**
	 * Drives the NVS sequence from the connection's own events and the watchdog: event 100 with
	 * arg1 0 starts a login, event 102 with arg1 0 starts the NVT list fetch, event 104 starts the
	 * relay-key request, and event 115 parses the relay key and opens live view. Failures end with
	 * a dialog and the wait dialog closed.
	 */
	private final Handler handlerNVS = new Handler() {

		public void handleMessage(Message msg) {

			Log.e("myuflowa", "handlerNVS: " + msg.what + " " + msg.arg1 + " "
					+ mNVSConnection + " " + mNVSConnectionConnecting);

			Log.e("myu", "accountcameralist2 handleMessage isFinishing"
					+ isFinishing());
			// Nothing is started once the activity is finishing, so no dialog or thread is opened
			// for a closing window.
			if (!isFinishing()) {
				Log.e("myuflowseq", "requestSeqConnect requestSeqConnectLast "
						+ requestSeqConnect + " " + requestSeqConnectLast);
				// A back-key cancel in the wait dialog makes these two counters differ, so every
				// NVS event after a cancel is dropped until the play button sets them equal again.
				if (requestSeqConnect != requestSeqConnectLast)
					return;
				{
					switch (msg.what) {

					// Watchdog fired (MY_MESSAGE_CHECK_NVS): the previous attempt did not reach a
					// login result within 15 s, so start over with a fresh connection, a fresh
					// connect number and the reconnect allowance restored.
					case 12345:
						requestSeq++;
						requestSeqConnect = requestSeq;
						requestSeqConnectLast = requestSeqConnect;
						connectNVSCount = 0;
						// seq is taken after requestSeqConnect was moved, so the connect reply is
						// stamped with a number handler accepts only if no other request starts
						// before it returns.
						final int seq = ++requestSeq;
						Thread workThread = new Thread(new Runnable() {
							public void run() {
								// The old reference is dropped before the new connection is built,
								// so events still arriving from the old one fail the equality
								// checks below.
								mNVSConnection = null;
								Log.e("myu", "mNVSConnection = null");
								try {
									isConnected = false;
									mNVSConnection = new NVSConnection();

									// Recording the new connection as the one connecting lets each
									// case below tell its events from those of an abandoned
									// attempt.
									mNVSConnectionConnecting = mNVSConnection;
									mNVSConnection
											.AddMessageHandle(handlerNVS);

								} catch (Exception e) {
									e.printStackTrace();
								}
								Log.e("myuflowa",
										"Start Connect Camera " + mNVSConnection);
								// If building the connection threw, the reply carries -999, which
								// handler's connect-result branch treats like any other failure:
								// one silent retry, then an error dialog.
								if (mNVSConnection != null) {
									Message msg = new Message();
									msg.arg2 = seq;

									int retValue = ConnectServer(cameraConnecting.nvsAddress);
									msg.what = MY_MESSAGE_CONNECT_SERVER_RESULT;
									msg.arg1 = retValue;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.arg2 = seq;
									msg.what = MY_MESSAGE_CONNECT_SERVER_RESULT;
									msg.arg1 = -999;
									handler.sendMessage(msg);
								}
							}
						});
						workThread.start();

						break;
					case 100: {
						// Ignore events from a connection that is no longer the current attempt,
						// or one that already reached live view.
						if (mNVSConnection == mNVSConnectionConnecting
								&& !isConnected) {
							// arg1 0 leads to the login; any other value ends the attempt with the
							// connect error dialog and removes the watchdog.
							if (msg.arg1 == 0) {
								final int seq2 = ++requestSeq;
								Thread workThread1 = new Thread(new Runnable() {
									public void run() {

										// Credentials: a password typed after a -8 failure is
										// tried first; otherwise owned cameras (type 0) log in as
										// admin with the stored admin password, and shared cameras
										// use the account's own name and password.
										if (cameraConnecting.isPasswordChanged != null) {
											Message msg = new Message();
											msg.arg2 = seq2;
											int retValue = LoginServer(
													cameraConnecting.sn,
													"admin",
													cameraConnecting.isPasswordChanged);
											msg.what = MY_MESSAGE_LOGIN_SERVER_RESULT;
											msg.arg1 = retValue;
											handler.sendMessage(msg);
										} else {
											if (cameraConnecting.type == 0) {
												Message msg = new Message();
												msg.arg2 = seq2;
												int retValue = LoginServer(
														cameraConnecting.sn,
														"admin",
														cameraConnecting.adminPassword);
												msg.what = MY_MESSAGE_LOGIN_SERVER_RESULT;
												msg.arg1 = retValue;
												handler.sendMessage(msg);
											} else {
												Message msg = new Message();
												msg.arg2 = seq2;
												int retValue = LoginServer(
														cameraConnecting.sn,
														account, password);
												msg.what = MY_MESSAGE_LOGIN_SERVER_RESULT;
												msg.arg1 = retValue;
												handler.sendMessage(msg);
											}
										}
									}
								});
								workThread1.start();
							} else {
								// Drop the queued watchdog so it does not reconnect behind the
								// error dialog.
								removeMessages(MY_MESSAGE_CHECK_NVS);
								isProgress = false;
								setUIToWait(false);

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText(getString(R.string.account_connect_server_error));

								dialogView.show();

							}
						} else {
							Log.e("myu", "mNVSConnection mNVSConnectionConnecting "
									+ mNVSConnection + " "
									+ mNVSConnectionConnecting);
						}
					}
						break;
					case 102: {
						if (mNVSConnection == mNVSConnectionConnecting
								&& !isConnected) {

							Log.e("myuflow", "reomve MY_MESSAGE_CHECK_NVS");
							// A login outcome arrived, so the 15 s watchdog is removed whether the
							// login worked or not.
							removeMessages(MY_MESSAGE_CHECK_NVS);
							if (msg.arg1 == 0) {
								// The typed password worked: it is written to the server on its
								// own thread and then adopted as the admin password, while the NVT
								// list fetch below starts in parallel.
								if (cameraConnecting.isPasswordChanged != null) {

									Thread workThreadChangePassword = new Thread(
											new Runnable() {
												public void run() {

													ValtaBexApplication.CheckmUserSysClient(
															account,
															password,
															getApplicationContext());
													ValtaBexApplication.mUserSysClient
															.RequestModifyDevPass(
																	cameraConnecting.id,
																	cameraConnecting.isPasswordChanged);

													cameraConnecting.adminPassword = cameraConnecting.isPasswordChanged;
													cameraConnecting.isPasswordChanged = null;

												}
											});
									workThreadChangePassword.start();

								}

								// The NVT list is fetched on a worker; its reply goes to handler
								// as MY_MESSAGE_GET_NVT_LIST_RESULT.
								final int seq2 = ++requestSeq;
								Thread workThreadX = new Thread(new Runnable() {
									public void run() {

										Message msg = new Message();
										msg.arg2 = seq2;
										int retValue = GetNVTList();
										msg.what = MY_MESSAGE_GET_NVT_LIST_RESULT;
										msg.arg1 = retValue;
										handler.sendMessage(msg);

									}
								});
								workThreadX.start();

							} else {
								// Any failed login discards a typed password, so the next attempt
								// falls back to the stored credentials unless the user types
								// again.
								cameraConnecting.isPasswordChanged = null;
								isProgress = false;
								setUIToWait(false);

								// -8 opens a masked password prompt; confirming starts a fresh
								// connection and login with the typed text, and cancelling leaves
								// the attempt ended.
								if (msg.arg1 == -8) {
									final EditText input = new EditText(
											AccountCameraListActivity.this);
									// 0x81 is the text input class combined with the password
									// variation, so the field is masked together with the
									// transformation method below.
									input.setInputType(0x00000081);
									input.setTransformationMethod(PasswordTransformationMethod
											.getInstance());

									AlertDialog.Builder adb = new AlertDialog.Builder(
											AccountCameraListActivity.this);
									adb.setTitle("");
									adb.setMessage("\u6444\u50cf\u673a\u5bc6\u7801\u9519\u8bef\n\u8f93\u5165\u5bc6\u7801");
									adb.setPositiveButton(
											getString(R.string.confirm),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													// The typed text is held in isPasswordChanged until
													// a login with it succeeds; the connection is
													// rebuilt from scratch instead of reusing the old
													// one.
													cameraConnecting.isPasswordChanged = input
															.getText()
															.toString();
													isProgress = true;
													setUIToWait(true);

													// A new request number stamps the reconnect reply so
													// handler treats it as current.
													final int seq2 = ++requestSeq;
													Thread workThread = new Thread(
															new Runnable() {
																public void run() {
																	mNVSConnection = null;
																	Log.e("myu",
																			"mNVSConnection = null 1");
																	try {
																		isConnected = false;

																		mNVSConnection = new NVSConnection();

																		mNVSConnectionConnecting = mNVSConnection;
																		mNVSConnection
																				.AddMessageHandle(handlerNVS);
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																	Log.e(
																			"myuflowa",
																			"Start Connect Camera "
																					+ mNVSConnection);
																	if (mNVSConnection != null) {
																		Message msg = new Message();
																		msg.arg2 = seq2;

																		int retValue = ConnectServer(cameraConnecting.nvsAddress);
																		msg.what = MY_MESSAGE_CONNECT_SERVER_RESULT;
																		msg.arg1 = retValue;

																		handler.sendMessage(msg);
																	} else {
																		Message msg = new Message();
																		msg.arg2 = seq2;
																		msg.what = MY_MESSAGE_CONNECT_SERVER_RESULT;
																		msg.arg1 = -999;

																		handler.sendMessage(msg);
																	}
																}
															});
													workThread.start();

												}
											});
									adb.setNegativeButton(
											getString(R.string.cancel), null);
									adb.setView(input);
									adb.show();
								} else {

									Dialog dialogView = new Dialog(
											AccountCameraListActivity.this,
											android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									dialogView.requestWindowFeature(1);
									dialogView
											.setContentView(R.layout.account_dialog);
									dialogView.setCancelable(false);

									TextView textView = (TextView) dialogView
											.findViewById(R.id.textView2);
									Button buttonCancel = (Button) dialogView
											.findViewById(R.id.button1);

									buttonCancel
											.setOnClickListener(new OnClickListener() {
												public void onClick(View v) {
													dialogView.dismiss();
												}
											});

									textView.setText(getString(R.string.account_login_server_error));

									dialogView.show();
								}
							}
						} else {
							Log.e("myu", "mNVSConnection mNVSConnectionConnecting "
									+ mNVSConnection + " "
									+ mNVSConnectionConnecting);
						}
					}
						break;
					case 104: {
						if (mNVSConnection == mNVSConnectionConnecting
								&& !isConnected) {
							// Event 104 leads to the relay-key request for cameraConnecting;
							// GetRelayKey returns -999 when the camera is missing from the NVT
							// list, which handler shows as not online.
							final int seq2 = ++requestSeq;
							Thread workThread2 = new Thread(new Runnable() {
								public void run() {

									Message msg = new Message();
									msg.arg2 = seq2;
									int retValue = GetRelayKey(cameraConnecting.id);
									msg.what = MY_MESSAGE_GET_RELAY_KEY_RESULT;
									msg.arg1 = retValue;
									handler.sendMessage(msg);

								}
							});
							workThread2.start();
						} else {
							Log.e("myu", "mNVSConnection mNVSConnectionConnecting "
									+ mNVSConnection + " "
									+ mNVSConnectionConnecting);
						}
					}
						break;
					case 115: {
						if (mNVSConnection == mNVSConnectionConnecting
								&& !isConnected) {
							// msg.obj carries the raw relay-key reply, which RelayUserKey parses;
							// ErrorCode 0 opens live view and any other value shows the relay-key
							// error.
							byte[] buf = (byte[]) msg.obj;
							RelayUserKey mRelayUserKey = new RelayUserKey();
							mRelayUserKey.Parse(buf);

							if (mRelayUserKey.ErrorCode == 0) {
								// Marking the connection as connected first makes any further
								// events from it fall through the guard above.
								isConnected = true;
								Intent internetIntent = new Intent(
										AccountCameraListActivity.this,
										VideoForMap.class);
								Bundle internetBundle = new Bundle();
								internetBundle.putString("mapFlag", "1");
								internetBundle.putParcelable("mRelayUserKey",
										mRelayUserKey);
								// NVTid is parsed from the camera ID string, so the ID must be
								// numeric.
								internetBundle.putInt(
										"NVTid",
										Integer.valueOf(cameraConnecting.id));
								internetBundle.putString("account", "admin");
								internetBundle.putString("myNVSIP",
										cameraConnecting.nvsAddress);

								// The IP strings come from nvtConnecting, which GetRelayKey set
								// when it matched this camera in the NVT list.
								try {
									internetBundle.putString("cameraID",
											cameraConnecting.id);

									internetBundle.putString(
											"ExternalIp",
											""
													+ AccountCameraListActivity
															.IntToIP(nvtConnecting.ExternalIp));
									internetBundle.putString(
											"LocalIp",
											""
													+ AccountCameraListActivity
															.IntToIP(nvtConnecting.LocalIp));
								} catch (IndexOutOfBoundsException e) {
									Log.i("", "Ray:cameraID!!!");
								}
								internetBundle.putString("account", "admin");
								internetBundle.putString("isShare",
										cameraConnecting.sharingUser);
								internetBundle.putString("groupID",
										cameraConnecting.sn);

								Log.i("", "Lee-----passwd---");
								internetBundle.putString("password",
										cameraConnecting.adminPassword);
								internetIntent.putExtras(internetBundle);
								// Request code 1 (MY_REQUEST_CODE_CONNECT_CAMERA): when live view
								// returns, onActivityResult disconnects the NVS connection.
								startActivityForResult(internetIntent,
										MY_REQUEST_CODE_CONNECT_CAMERA);
								isProgress = false;
								setUIToWait(false);
							} else {
								isProgress = false;
								setUIToWait(false);

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});
								textView.setText(getString(R.string.account_relay_key_error));
								dialogView.show();
							}
						} else {
							Log.e("myu", "mNVSConnection mNVSConnectionConnecting "
									+ mNVSConnection + " "
									+ mNVSConnectionConnecting);
						}
					}
						break;
					}

				}
			}
		}
	};

	/**
	 * UI-thread dispatcher for all worker replies. The first switch runs for every message and
	 * covers list redraws and the add-camera online checks; after it, only messages whose arg2
	 * equals requestSeq reach the -114 relogin prompt or the second switch, which handles every
	 * request result.
	 */
	private final Handler handler = new Handler() {

		public void handleMessage(final Message msg) {

			Log.e("myu", "handleMessage " + msg.what + " " + msg.arg2 + " "
					+ requestSeq);
			Log.e("myu", "accountcameralist handleMessage isFinishing"
					+ isFinishing());
			// Replies arriving after finish() are dropped, so no dialog is shown on a closing
			// window.
			if (isFinishing()) {

			} else {

				switch (msg.what) {

				// Redraw only; sent by the refresh threads after they fill in per-camera status,
				// and by the show and hide advance buttons.
				case MY_MESSAGE_DISPLAY_CAMERA_LIST: {
					Log.e("myu", "MY_MESSAGE_DISPLAY_CAMERA_LIST");
					DisplayCameraList();
				}
					break;
				// Also clears the wait dialog, because the alarm register and unregister paths end
				// with this redraw.
				case MY_MESSAGE_DISPLAY_CAMERA_LIST_X: {
					isProgress = false;
					setUIToWait(false);
					Log.e("myu", "MY_MESSAGE_DISPLAY_CAMERA_LIST_X");
					DisplayCameraList();
				}
					break;
				case MY_MESSAGE_CHECK_CAMERA: {

					// obj is the checking entry itself; the poll runs on its own thread because
					// CheckCameraOnline sleeps for up to about two minutes.
					final AccountCameraChecking tmpCamChecking = (AccountCameraChecking) msg.obj;
					Log.e("myu", "tmpCamChecking " + tmpCamChecking.id);
					new Thread(new Runnable() {
						public void run() {
							Message msg = new Message();
							int retValue = CheckCameraOnline(
									tmpCamChecking.id, tmpCamChecking.isAgain);
							// arg2 is left at 0, so after the first switch this reply does not
							// match requestSeq and reaches neither the relogin prompt nor the
							// second switch.
							msg.what = MY_MESSAGE_CHECK_CAMERA3;
							msg.arg1 = retValue;
							msg.obj = tmpCamChecking;
							handler.sendMessage(msg);

						}
					}).start();

				}

					break;
				case MY_MESSAGE_CHECK_CAMERA3: {

					final AccountCameraChecking tmpCamChecking2 = (AccountCameraChecking) msg.obj;
					Log.e("myu", "tmpCamChecking2 " + tmpCamChecking2.id);
					int isOK = 0;

					// The entry is removed whatever the outcome; success refreshes the list,
					// failure offers to keep waiting (re-queue with isAgain 1 and a full
					// countdown) or to start adding the camera again.
					for (int i = 0; i < listCameraChecking.size(); i++) {

						if (listCameraChecking.get(i).id
								.equals(tmpCamChecking2.id)) {
							final String cameraIDAddAgain = listCameraChecking
									.get(i).id;
							listCameraChecking.remove(i);
							if (msg.arg1 == 0) {
								isOK = 1;
								break;
							} else {

								// Redraw so the row loses its checking overlay now that its entry
								// is gone.
								adapter.notifyDataSetChanged();

								final Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog_yes_no);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);
								Button buttonConfirm = (Button) dialogView
										.findViewById(R.id.button2);

								buttonCancel
										.setText(getString(R.string.my_keep_waiting));
								buttonConfirm
										.setText(getString(R.string.my_add_again));

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();

												AccountCameraChecking tmpCamChecking = new AccountCameraChecking();
												tmpCamChecking.id = cameraIDAddAgain;
												tmpCamChecking.statusChecking = 0;
												// A re-queued entry restarts the bar from full and
												// uses the 5 s initial wait instead of 60 s.
												tmpCamChecking.countChecking = MY_COUNT_CAMERA_CHECK;
												tmpCamChecking.isAgain = 1;
												listCameraChecking
														.add(tmpCamChecking);

												// Collapse the camera's advanced panel if it was
												// open, then reload so the row is drawn with the new
												// entry.
												for (int i = 0; i < listShowAdvance
														.size(); i++) {
													if (listShowAdvance.get(i)
															.equals(cameraIDAddAgain)) {
														listShowAdvance
																.remove(i);
													}
												}

												StartRefreshList();

											}
										});

								buttonConfirm
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();

												// Adding again goes through the same path as the add
												// button, including the move-camera picker when a
												// non-default group is selected.
												OnClickAddCamera(null);

											}
										});

								textView.setText(getString(R.string.account_check_camera_error));
								dialogView.show();
							}
							break;
						}
					}

					// Only a successful check refreshes; the failure dialog leaves refreshing to
					// the chosen button.
					if (isOK == 1) {
						StartRefreshList();
					}

				}

					break;
				case MY_MESSAGE_CHECKING_CAMERA: {

					for (int i = 0; i < listCameraChecking.size(); i++) {
						// Each tick counts every pending bar down by one, wrapping to 70 below 0.
						// Example: 0 becomes -1 and is reset to 70. At 1.2 s per tick a full sweep
						// takes 84 s.
						int tmpCount = listCameraChecking.get(i).countChecking;
						tmpCount--;
						if (tmpCount < 0)
							tmpCount = MY_COUNT_CAMERA_CHECK;
						listCameraChecking.get(i).countChecking = tmpCount;

					}

					// The tick re-arms itself only while entries remain, so it stops once the list
					// is empty; onActivityResult starts it again when it adds the first entry.
					if (listCameraChecking.size() > 0) {

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

						handler.sendEmptyMessageDelayed(
								MY_MESSAGE_CHECKING_CAMERA, 1200);
					}
				}

					break;

				}

				// From here on only the reply of the latest request is handled; each worker stamps
				// arg2 with its own ++requestSeq.
				if (msg.arg2 == requestSeq) {

					if (msg.arg1 == -114) {// session id expired

						// A -114 reply, whatever request it belongs to, ends the wait and asks
						// whether to log in again instead of running the normal handler.
						isProgress = false;
						setUIToWait(false);

						final Dialog dialogView = new Dialog(
								AccountCameraListActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(1);
						dialogView.setContentView(R.layout.account_dialog_yes_no);
						dialogView.setCancelable(false);

						TextView textView = (TextView) dialogView
								.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView
								.findViewById(R.id.button1);
						Button buttonConfirm = (Button) dialogView
								.findViewById(R.id.button2);

						buttonCancel.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialogView.dismiss();
							}
						});
						// Confirming builds a new user-system client and logs in with the stored
						// account on a worker; the outcome returns as
						// MY_MESSAGE_SESSION_RELOGIN_RESULT.
						buttonConfirm
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										dialogView.dismiss();

										isProgress = true;
										setUIToWait(true);

										final int seq = ++requestSeq;
										Thread workThread = new Thread(
												new Runnable() {
													public void run() {
														Message msg = new Message();
														msg.arg2 = seq;
														msg.what = MY_MESSAGE_SESSION_RELOGIN_RESULT;

														try {
															// If building the client throws, the previous client
															// stays in place and the login below uses it.
															ValtaBexApplication.mUserSysClient = new UserSysClient(
																	SystemParameterUtil
																			.getAccountServerAddress(getApplicationContext()),
																	SystemParameterUtil
																			.getAccountServerAddress2(getApplicationContext()),
																	null, null);
														} catch (Exception e) {
															e.printStackTrace();
														}

														LoginResult tmpLogin = ValtaBexApplication.mUserSysClient
																.RequestUserLogin2(
																		account,
																		password,
																		ValtaBexApplication
																				.getLocaldeviceId(AccountCameraListActivity.this));
														msg.arg1 = tmpLogin
																.getResult();

														handler.sendMessage(msg);

													}
												});
										workThread.start();
									}
								});

						textView.setText(getString(R.string.account_session_relogin));

						dialogView.show();
					} else {

						Log.e("myuflowa", "handleMessage" + msg.what + " "
								+ msg.arg1 + " " + mNVSConnection + " "
								+ mNVSConnectionConnecting);
						switch (msg.what) {

						// Reply of GetModuleList: arg1 is the module-list result, obj the
						// custom-info list or null.
						case MY_MESSAGE_GET_MODULE_LIST: {

							isProgress = false;
							setUIToWait(false);

							LinearLayout LinearLayout01 = (LinearLayout) findViewById(R.id.LinearLayout01);
							LinearLayout01.setVisibility(View.GONE);
							// arg1 0 merges the reply into the open panel; -1115 fails silently
							// and any other code shows the camera-control error message.
							if (msg.arg1 == 0) {

								ArrayList<RFModuleCustomInfo> list = (ArrayList<RFModuleCustomInfo>) msg.obj;

								// update the module list of the camera shown in advance mode
								if (list != null && cameraListDisplay.size() > 0) {
									for (int i = 0; i < cameraListDisplay
											.size(); i++) {
										if (cameraShowAdvance
												.equals(cameraListDisplay
														.get(i).id)) {
											cameraListDisplay.get(i).moduleList
													.clear();
											cameraListDisplay.get(i).moduleList
													.addAll(list);
											break;
										}

									}
								}

								Log.e("myu",
										"moduleListDisplay.size(), list.size() "
												+ moduleListDisplay.size() + " "
												+ (list != null ? list.size() : 0));

								// Nothing displayed and nothing received: the accessory panel
								// stays hidden.
								if (moduleListDisplay.size() <= 0
										&& (list == null || list.size() <= 0)) {

								} else {
									LinearLayout01
											.setVisibility(LinearLayout.VISIBLE);

									if (list != null) {
										// Merge by ID without rebuilding: add received modules not
										// shown yet, then drop shown ones missing from the reply,
										// keeping objects that stay. Example: shown {1,2},
										// received {2,3}; after adding {1,2,3}, after dropping
										// {2,3}.
										for (int i = 0; i < list.size(); i++) {
											int isExist = 0;
											for (int i2 = 0; i2 < moduleListDisplay
													.size(); i2++) {
												if (moduleListDisplay.get(i2).customInfo
														.getID() == list
														.get(i).getID()) {
													isExist = 1;
													break;

												}
											}
											if (isExist == 0) {
												MY_MODULE tmpModule = new MY_MODULE();
												tmpModule.customInfo = list
														.get(i);
												moduleListDisplay
														.add(tmpModule);

											}
										}

										for (int i = 0; i < moduleListDisplay
												.size(); i++) {
											int isExist = 0;
											for (int i2 = 0; i2 < list.size(); i2++) {
												if (moduleListDisplay.get(i).customInfo
														.getID() == list
														.get(i2).getID()) {
													isExist = 1;
													break;

												}
											}
											if (isExist == 0) {
												moduleListDisplay.remove(i);
												// Step back so the element shifted into slot i is
												// also checked.
												i--;
											}
										}
									}

									// Attach fresh module info by ID; a module without a match
									// keeps the info it already had.
									for (int i = 0; i < moduleListDisplay
											.size(); i++) {
										for (int i2 = 0; i2 < listRFModule
												.size(); i2++) {
											if (moduleListDisplay
													.get(i).customInfo.getID() == listRFModule
													.get(i2).getID()) {
												moduleListDisplay.get(i).info = listRFModule
														.get(i2);
												break;
											}
										}
									}

									Log.e("myu",
											"adapterAccessory change "
													+ adapterAccessory + " "
													+ moduleListDisplay.size());

									// Redraw the accessory list and the camera rows, since each
									// row hosts the shared accessory list.
									adapterAccessory.notifyDataSetChanged();
									adapter.notifyDataSetChanged();

								}
							} else if (msg.arg1 != -1115) {

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});
								textView.setText(""
										+ com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();

							}
						}
							break;
						// Reply of a single checkbox toggle: on success the matching module is
						// patched to enabled locally, without re-reading from the camera.
						case MY_MESSAGE_SET_CONFIG_ONE_ENABLE: {

							isProgress = false;
							setUIToWait(false);

							if (msg.arg1 == 0) {

								// obj is the module ID, boxed as a Long when it was put into the
								// message.
								long id = (Long) msg.obj;

								for (int i = 0; i < moduleListDisplay.size(); i++) {
									if (moduleListDisplay.get(i).info != null
											&& moduleListDisplay.get(i).info.getID() == id) {
										moduleListDisplay.get(i).info
												.setEnable(1);
										break;
									}
								}

								adapterAccessory.notifyDataSetChanged();
								adapter.notifyDataSetChanged();

							} else {

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});
								textView.setText(""
										+ com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();

							}
						}
							break;
						// Same as the enable case with state 0; here every module with that ID is
						// patched.
						case MY_MESSAGE_SET_CONFIG_ONE_DISABLE: {

							isProgress = false;
							setUIToWait(false);

							if (msg.arg1 == 0) {

								long id = (Long) msg.obj;

								for (int i = 0; i < moduleListDisplay.size(); i++) {
									if (moduleListDisplay.get(i).info != null
											&& moduleListDisplay.get(i).info.getID() == id) {
										moduleListDisplay.get(i).info
												.setEnable(0);
									}
								}

								adapterAccessory.notifyDataSetChanged();
								adapter.notifyDataSetChanged();

							} else {

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});
								textView.setText(""
										+ com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();

							}
						}
							break;
						// Reply of the all-on or all-off buttons.
						case MY_MESSAGE_SET_CONFIG: {

							isProgress = false;
							setUIToWait(false);

							if (msg.arg1 == 0) {

								// Success re-reads both accessory lists, so the enable states
								// shown come from the camera rather than from a local patch.
								GetAccessoryList();

							} else {

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});
								textView.setText(""
										+ com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();

							}
						}
							break;
						// Reply of GetAccessoryList: rebuilds moduleListDisplay entirely from the
						// custom-info list.
						case MY_MESSAGE_GET_ACCESSORY_LIST: {

							isProgress = false;
							setUIToWait(false);

							LinearLayout LinearLayout01 = (LinearLayout) findViewById(R.id.LinearLayout01);
							LinearLayout01.setVisibility(View.GONE);

							if (msg.arg1 == 0) {

								ArrayList<RFModuleCustomInfo> list = (ArrayList<RFModuleCustomInfo>) msg.obj;

								// An empty list leaves the panel hidden and moduleListDisplay as
								// GetAccessoryList cleared it.
								if (list.size() > 0) {

									LinearLayout01
											.setVisibility(LinearLayout.VISIBLE);
									moduleListDisplay.clear();

									for (int i = 0; i < list.size(); i++) {

										MY_MODULE tmpModule = new MY_MODULE();
										tmpModule.customInfo = list.get(i);
										tmpModule.info = null;
										// No break here, so if an ID appears more than once in
										// listRFModule the last match wins.
										for (int j = 0; j < listRFModule.size(); j++) {
											if (tmpModule.customInfo.getID() == listRFModule
													.get(j).getID()) {

												tmpModule.info = listRFModule
														.get(j);
											}
										}
										moduleListDisplay.add(tmpModule);

									}

									Log.e("myu",
											"adapterAccessory change "
													+ adapterAccessory + " "
													+ moduleListDisplay.size());

									adapterAccessory.notifyDataSetChanged();
									adapter.notifyDataSetChanged();

								}
							} else {

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});
								textView.setText(""
										+ com.ralnoria.cam_ctrl.ERROR_CODE
												.CodeMessage(msg.arg1));
								dialogView.show();

							}

						}
							break;
						// Reply of the show-advance ability request; the worker already stored the
						// flags in cameraModuleAbility and cameraPTZAbility.
						case MY_MESSAGE_GET_CAMERA_ABILITY: {
							Log.e("myu", "MY_MESSAGE_GET_CAMERA_ABILITY    "
									+ msg.arg1 + " " + msg.obj);
							isProgress = false;
							setUIToWait(false);

							// -1121 is accepted alongside 0, as in the refresh thread's ability
							// check.
							if (msg.arg1 == 0
									|| msg.arg1 == -1121) {

								// Only the queried camera is expanded; the redraw goes through the
								// message queue instead of a direct call.
								listShowAdvance.clear();
								listShowAdvance.add(cameraShowAdvance);

								Log.e("myu", "send MY_MESSAGE_DISPLAY_CAMERA_LIST");
								Message msg2 = new Message();
								msg2.what = MY_MESSAGE_DISPLAY_CAMERA_LIST;
								handler.sendMessage(msg2);
								// A module-capable camera also loads its accessories for the
								// expanded panel.
								if (cameraModuleAbility == 1) {
									GetAccessoryList();
								}

							} else {

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});
								textView.setText(""
										+ com.ralnoria.cam_ctrl.ERROR_CODE
												.CodeMessage(msg.arg1));
								dialogView.show();

							}

						}
							break;

						// Outcome of the relogin started from the -114 prompt; success only closes
						// the wait dialog, failure shows the user-system error.
						case MY_MESSAGE_SESSION_RELOGIN_RESULT: {
							isProgress = false;
							setUIToWait(false);
							if (msg.arg1 == 0) {
								Log.e("myu", "MY_MESSAGE_SESSION_RELOGIN_RESULT ok");
							} else {
								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText(""
										+ ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}

						}
							break;
						// A camera list for the selected group replaces everything shown.
						case MY_MESSAGE_GET_CAMERA_LIST_RESULT: {

							if (msg.arg1 == 0) {
								final ArrayList<AccountCameraInfo> cameraList = (ArrayList<AccountCameraInfo>) msg.obj;
								Log.e("myu", "cameraList2: " + cameraList);
								
								// A new list collapses any open advanced panel and hides the
								// accessory panel.
								listShowAdvance.clear();

								LinearLayout LinearLayout01 = (LinearLayout) findViewById(R.id.LinearLayout01);
								LinearLayout01.setVisibility(View.GONE);

								cameraListAll.clear();
								cameraListAll.addAll(cameraList);

								// button11 is shown only while the list is empty.
								if (cameraListAll.size() > 0) {
									findViewById(R.id.button11).setVisibility(
											View.INVISIBLE);
								} else {
									findViewById(R.id.button11).setVisibility(
											View.VISIBLE);
								}
								synchronized (mutexCameraList) {
									cameraListDisplay.clear();
								}

								// Both lists now hold the same objects, so the refresh threads
								// writing into cameraListAll update the displayed rows.
								cameraListDisplay.addAll(cameraListAll);

								// A fresh adapter is bound each time, which redraws every row.
								adapter = new AccountCameraListItemAdapter(
										AccountCameraListActivity.this,
										R.layout.account_camera_listitem,
										cameraListDisplay);
								ListView listView = (ListView) findViewById(R.id.listView1);
								listView.setAdapter(adapter);

								// One thread per camera fills in details after the list is already
								// on screen; each ends with a redraw message.
								for (int i = 0; i < cameraListAll.size(); i++) {
									final int tmpI = i;
									final String camID = cameraListAll.get(i).id;

									// Cache each camera's name in the local database by camera ID.
									SQLHelper
											.WriteAccountCameraName(
													db,
													camID,
													cameraListAll.get(i).name);

									new Thread(new Runnable() {
										public void run() {
											try {

												// The queries below block; an exception anywhere
												// skips the rest for this camera, but the redraw
												// message at the end is still sent.
												ArrayList<AlarmRegisterContext> l = new ArrayList<AlarmRegisterContext>();
												ValtaBexApplication
														.CheckmUserSysClient(
																account,
																password,
																getApplicationContext());
												ValtaBexApplication.mUserSysClient
														.RequestQueryAlarmRegister(
																camID,
																getLocaldeviceId(getApplicationContext()),
																1, l);

												Log.e("myu",
														"RequestQueryAlarmRegister devid"
																+ camID
																+ " "
																+ l.size());
												// Write back only if slot tmpI still holds this
												// camera, because a newer reply may have replaced
												// cameraListAll meanwhile. No registration found
												// gives -1.
												if (l.size() > 0) {
													if (cameraListAll
															.get(tmpI).id
															.compareTo(camID) == 0) {
														cameraListAll
																.get(tmpI).alarmRegistered = l
																.get(0)
																.getAlarmRegisterID();
													}
												} else {
													if (cameraListAll
															.get(tmpI).id
															.compareTo(camID) == 0) {
														cameraListAll
																.get(tmpI).alarmRegistered = -1;
													}
												}

												ValtaBexApplication
														.CheckmCamCtrlClient(
																account,
																password,
																getApplicationContext());
												DeviceAbilityResult tmpResult = ValtaBexApplication.mCamCtrlClient
														.RequestDeviceAbility(camID);
												// log in again and retry while the session is not valid
												while(tmpResult.getResult() == -1113 || tmpResult.getResult() == -1114 || tmpResult.getResult() == -1117){
													
													// -1117 is retried without a login, -1113 and -1114
													// after RequestLogin. The loop ends when the ability
													// request returns any other code, or when the login
													// fails with another code, which then becomes the
													// result.
													if(tmpResult.getResult() == -1117){
														tmpResult.setResult(0);
													}
													else{
														int xx = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
														
														tmpResult.setResult(xx);
													}
													if(tmpResult.getResult() == 0){
														tmpResult = ValtaBexApplication.mCamCtrlClient
																.RequestDeviceAbility(camID);
														
													}
													
												}
												Log.e("myu",
														"RequestDeviceAbility "
																+ camID
																+ " "
																+ tmpResult
																		.getResult()
																+ " "
																+ tmpResult
																		.getModuleFlag());
												// -1121 counts as success here, as in the
												// show-advance path.
												if ((tmpResult.getResult() == 0 || tmpResult
														.getResult() == -1121)
														) {
													if (cameraListAll
															.get(tmpI).id
															.compareTo(camID) == 0) {
														// The module list is fetched only for module-capable
														// cameras, with the same relogin loop.
														if (tmpResult
																.getModuleFlag() == 1) {

															ValtaBexApplication
																	.CheckmCamCtrlClient(
																			account,
																			password,
																			getApplicationContext());

															ArrayList<RFModuleCustomInfo> tmpList = new ArrayList<RFModuleCustomInfo>();
															int retGet = ValtaBexApplication.mCamCtrlClient
																	.RequestGetRFModuleCustomInfo(
																			camID,
																			null,
																			tmpList);

															while (retGet == -1113
																	|| retGet == -1114
																	|| retGet == -1117) {

																if (retGet == -1117) {
																	retGet = 0;
																} else {
																	retGet = ValtaBexApplication.mCamCtrlClient
																			.RequestLogin(
																					account,
																					password);
																}
																if (retGet == 0) {
																	retGet = ValtaBexApplication.mCamCtrlClient
																			.RequestGetRFModuleCustomInfo(
																					camID,
																					null,
																					tmpList);
																}
															}

															// The cached module list is replaced only on
															// success, so a failed fetch keeps the old modules.
															if (retGet == 0) {
																cameraListAll
																		.get(tmpI).moduleList
																		.clear();
																cameraListAll
																		.get(tmpI).moduleList
																		.addAll(tmpList);
															}

														}
														// Flags are stored even when the module fetch
														// failed, and abilityUpatated lets show-advance skip
														// its own ability request.
														cameraListAll
																.get(tmpI).cameraModuleAbility = tmpResult
																.getModuleFlag();
														cameraListAll
																.get(tmpI).cameraPTZAbility = tmpResult
																.getPTZFlag();
														cameraListAll
																.get(tmpI).abilityUpatated = 1;
													}
												}

												{

													// Cloud status is asked with the camera ID, its
													// serial as group ID and the account credentials.
													ClientAuthCtx ctx = new ClientAuthCtx();
													ctx.setCamID(cameraListAll
															.get(tmpI).id);
													ctx.setGroupID(cameraListAll
															.get(tmpI).sn);
													ctx.setUserName(account);
													ctx.setPass(password);
													Map<String, String> pcsStatus = null;
													try {
														// With no cloud server known yet, the name server's
														// collection is fetched and the user-system server
														// URL in it is stored as the cloud server.
														if (SystemParameterUtil
																.getCloudServerIP(
																		getApplicationContext())
																.length() == 0) {
															UserClientServerCollection set = new UserClientServerCollection();
															int retTmp = AccountLoginActivity
																	.GetServerCollection(
																			SystemParameterUtil
																					.getNameServerAddress(getApplicationContext()),
																			set);
															if (retTmp == 0) {

																SystemParameterUtil
																		.setCloudServerIP(
																				getApplicationContext(),
																				set.getUserSysServer()
																						.getServerUrl());

															}
														}
														if (SystemParameterUtil
																.getCloudServerIP(
																		getApplicationContext())
																.length() > 0) {
															pcsStatus = pcsKeyManager
																	.CheckCameraPCSStatus(
																			"http://"
																					+ SystemParameterUtil
																							.getCloudServerIP(getApplicationContext())
																					+ ":8080/CloudAlarmCenter/GetAuthstatusAction.action",
																			ctx);
														}

													} catch (ClientProtocolException e1) {
														e1.printStackTrace();
													} catch (IOException e1) {
														e1.printStackTrace();
													} catch (JSONException e1) {
														e1.printStackTrace();
													}
													if (cameraListAll != null
															&& cameraListAll
																	.size() > 0) {

														Log.e("myu",
																"CheckCameraPCSStatus devid"
																		+ cameraListAll
																				.get(tmpI).id
																		+ " "
																		+ pcsStatus);
														// A reply with both keys gives the cloud type;
														// anything else, including a failed or skipped
														// request, records -1 so the cloud button queries
														// again on click.
														if (pcsStatus != null
																&& pcsStatus
																		.get("pcs_register") != null
																&& pcsStatus
																		.get("pcs_type") != null) {
															cameraListAll
																	.get(tmpI).cloudStorageOpened = Integer
																	.parseInt(pcsStatus
																			.get("pcs_type"));
														} else {
															cameraListAll
																	.get(tmpI).cloudStorageOpened = -1;
														}
													}
												}
											} catch (Exception e) {
											}

											Log.e("myu",
													"send MY_MESSAGE_DISPLAY_CAMERA_LIST");
											Message msg = new Message();
											msg.what = MY_MESSAGE_DISPLAY_CAMERA_LIST;
											handler.sendMessage(msg);

										}
									}).start();

								}

								// The wait dialog closes as soon as the list is bound; per-camera
								// details arrive later through the redraw messages.
								isProgress = false;
								setUIToWait(false);

							} else {

								isProgress = false;
								setUIToWait(false);

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});
								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();

							}

						}
							break;
						// Reply of RemoveShareCamera.
						case MY_MESSAGE_REMOVE_SHARE_CAMERA_RESULT: {
							isProgress = false;
							setUIToWait(false);
							if (msg.arg1 == 0) {
								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
												// The list is refreshed after the dialog closes, so
												// the removed camera disappears only then.
												StartRefreshList();
											}
										});

								textView.setText(getString(R.string.account_remove_share_camera_success));
								dialogView.show();
							} else {
								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}

						}
							break;
						// Reply of ConnectServer. Success needs nothing here, because the next
						// step starts from the connection's own event on handlerNVS.
						case MY_MESSAGE_CONNECT_SERVER_RESULT: {
							if (msg.arg1 != 0) {

								// One automatic reconnect with a new connection and a new number;
								// a second failure shows the connect error.
								if (connectNVSCount == 0) {
									Log.e("myu", "reconnect nvs");
									connectNVSCount = 1;
									isProgress = true;
									setUIToWait(true);
									final int seq = ++requestSeq;
									new Thread(new Runnable() {
										public void run() {
											mNVSConnection = null;
											Log.e("myu", "mNVSConnection = null 2");
											try {
												isConnected = false;
												mNVSConnection = new NVSConnection();

												mNVSConnectionConnecting = mNVSConnection;
												mNVSConnection.AddMessageHandle(handlerNVS);
											} catch (Exception e) {
												e.printStackTrace();
											}
											Log.e("myuflowa",
													"Start Connect Camera "
															+ mNVSConnection);
											if (mNVSConnection != null) {
												Message msg = new Message();
												msg.arg2 = seq;

												int retValue = ConnectServer(cameraConnecting.nvsAddress);
												msg.what = MY_MESSAGE_CONNECT_SERVER_RESULT;
												msg.arg1 = retValue;
												handler.sendMessage(msg);
											} else {
												Message msg = new Message();
												msg.arg2 = seq;
												msg.what = MY_MESSAGE_CONNECT_SERVER_RESULT;
												msg.arg1 = -999;
												handler.sendMessage(msg);
											}
										}
									}).start();

								} else {

									isProgress = false;
									setUIToWait(false);

									Dialog dialogView = new Dialog(
											AccountCameraListActivity.this,
											android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									dialogView.requestWindowFeature(1);
									dialogView
											.setContentView(R.layout.account_dialog);
									dialogView.setCancelable(false);

									TextView textView = (TextView) dialogView
											.findViewById(R.id.textView2);
									Button buttonCancel = (Button) dialogView
											.findViewById(R.id.button1);

									buttonCancel
											.setOnClickListener(new OnClickListener() {
												public void onClick(View v) {
													dialogView.dismiss();
												}
											});

									textView.setText(getString(R.string.account_connect_server_error));

									dialogView.show();
								}

							}
						}
							break;
						// Only a non-zero login result is handled here: close the wait and show
						// the login error.
						case MY_MESSAGE_LOGIN_SERVER_RESULT: {

							if (msg.arg1 != 0) {

								isProgress = false;
								setUIToWait(false);

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText(getString(R.string.account_login_server_server));

								dialogView.show();
							}

						}
							break;
						// Reply of GetRelayKey; success needs nothing here, because the relay key
						// itself arrives on handlerNVS.
						case MY_MESSAGE_GET_RELAY_KEY_RESULT: {
							if (msg.arg1 == 0) {

							} else {

								// -999 comes from GetRelayKey when the camera is missing from the
								// NVT list and is shown as the camera-not-online message.
								if (msg.arg1 == -999) {
									isProgress = false;
									setUIToWait(false);

									Dialog dialogView = new Dialog(
											AccountCameraListActivity.this,
											android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									dialogView.requestWindowFeature(1);
									dialogView
											.setContentView(R.layout.account_dialog);
									dialogView.setCancelable(false);

									TextView textView = (TextView) dialogView
											.findViewById(R.id.textView2);
									Button buttonCancel = (Button) dialogView
											.findViewById(R.id.button1);

									buttonCancel
											.setOnClickListener(new OnClickListener() {
												public void onClick(View v) {
													dialogView.dismiss();
												}
											});

									textView.setText(getString(R.string.account_camera_not_online));
									dialogView.show();

								} else {

									isProgress = false;
									setUIToWait(false);

									Dialog dialogView = new Dialog(
											AccountCameraListActivity.this,
											android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									dialogView.requestWindowFeature(1);
									dialogView
											.setContentView(R.layout.account_dialog);
									dialogView.setCancelable(false);

									TextView textView = (TextView) dialogView
											.findViewById(R.id.textView2);
									Button buttonCancel = (Button) dialogView
											.findViewById(R.id.button1);

									buttonCancel
											.setOnClickListener(new OnClickListener() {
												public void onClick(View v) {
													dialogView.dismiss();
												}
											});

									textView.setText(getString(R.string.account_get_relay_key_error));
									dialogView.show();
								}

							}
						}
							break;
						// Reply of the group list fetch made by a refresh: rebuilds the group bar
						// and then loads the cameras of the chosen group.
						case MY_MESSAGE_GET_GROUP_LIST_RESULT: {
							if (msg.arg1 == 0) {
								ArrayList<DevGroup> groupList = ((ArrayList<DevGroup>) msg.obj);
								
								Log.e("myu","groupList: "+ groupList);
								// An empty group list starts no camera fetch from here.
								if (groupList.size() > 0) {
									
									
									boolean isSelectGroupID = false;
									
									long groupIDTick = SystemParameterUtil.getCameraGroupID(AccountCameraListActivity.this);
									boolean isGroupIDTickExist = false;
									
									LinearLayout layoutGroup = (LinearLayout) findViewById(R.id.layoutGroup);
									layoutGroup.removeAllViews();
									final ArrayList<Button> buttonList = new ArrayList<Button>();
									// One pass finds the default group (flag 1) and checks whether
									// the current selection and the stored group still exist.
									for(int i = 0 ; i < groupList.size();i++){
										if(groupList.get(i).getFlag()==1){
											defaultGroupID = groupList.get(i).getGroupID();
										}
										
										if(selectGroupID==groupList.get(i).getGroupID()){
											isSelectGroupID = true;
										}
										if(groupIDTick==groupList.get(i).getGroupID()){
											isGroupIDTickExist = true;
										}
									}
									
									// A stored group that no longer exists is forgotten, -1 being
									// written to the preferences.
									if(!isGroupIDTickExist){
										groupIDTick = -1;
										SystemParameterUtil.setCameraGroupID(AccountCameraListActivity.this, groupIDTick);
									}
									
									// Selection priority: keep a selection that still exists, else
									// the stored group, else the default. Example: selection 7 was
									// deleted and stored group 3 exists, so 3 is selected.
									if(!isSelectGroupID){
										if(groupIDTick!=-1){
											selectGroupID = groupIDTick;
										}
										else{
											selectGroupID = defaultGroupID;
										}
									}
									
									for(int i = 0 ; i < groupList.size();i++){
										final int iTmp = i;
										Button button = new Button(AccountCameraListActivity.this);
										
										// built-in group names are shown localized
										String groupName = groupList.get(i).getGroupName();
										String Language = getLocalLanguage();
										// Built-in groups arrive as marker names and are shown
										// with a zh_CN or English label chosen by the locale
										// string.
										if(groupName.equals("@!default-group!@")){
											if(Language.equals("zh_CN")){
												groupName = "我的设备";
											}
											else{
												groupName = "Default";
											}
										}
										else if (groupName.equals("@!home!@")){
											
											if(Language.equals("zh_CN")){
												groupName = "家里";
											}
											else{
												groupName = "Home";
											}
											
										}
										else  if(groupName.equals("@!company!@")){
											
											if(Language.equals("zh_CN")){
												groupName = "公司";
											}
											else{
												groupName = "Company";
											}
											
										}
										button.setText(ValtaBexApplication.LimitString(groupName,12));
										
										
										button.setTextColor(Color.BLACK);
										// The tag holds the group ID boxed once per button; the
										// click handler compares tags by reference, which matches
										// only the clicked button's own tag.
										button.setTag(groupList.get(i).getGroupID());
										button.setBackgroundColor(Color.TRANSPARENT);
										// Highlight the selected group; selectGroupID is still -1
										// here only when no group had flag 1 and none was stored,
										// and then the stored or default group is highlighted.
										if(selectGroupID==-1){
											if(groupIDTick!=-1){
												if(groupList.get(i).getGroupID()==groupIDTick){
													button.setBackgroundResource(R.drawable.account_button_small_red);
													button.setTextColor(Color.WHITE);
												}
											}
											else{
												if(groupList.get(i).getGroupID()==defaultGroupID){
													button.setBackgroundResource(R.drawable.account_button_small_red);
													button.setTextColor(Color.WHITE);
												}
											}
										}
										else{
											if(groupList.get(i).getGroupID()==selectGroupID){
												button.setBackgroundResource(R.drawable.account_button_small_red);
												button.setTextColor(Color.WHITE);
											}
										}
										
										button.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												
												// A tap selects the group, moves the highlight and
												// reloads the cameras for it; the group list itself
												// is not fetched again.
												selectGroupID = groupList.get(iTmp).getGroupID();
												for(int j=0;j<buttonList.size();j++){
													if(button.getTag()==buttonList.get(j).getTag()){
														buttonList.get(j).setBackgroundResource(R.drawable.account_button_small_red);
														buttonList.get(j).setTextColor(Color.WHITE);
													}
													else{
														buttonList.get(j).setBackgroundColor(Color.TRANSPARENT);
														buttonList.get(j).setTextColor(Color.BLACK);
													}
												}
												Log.e("myu","selectGroupID "+selectGroupID);

												isProgress = true;
												setUIToWait(true);
												final int seq = ++requestSeq;
												Thread workThread = new Thread(new Runnable(){
													public void run()
													{

														Message msg = new Message();
														msg.arg2 = seq;
														
														ArrayList<AccountCameraInfo> cameraList = new ArrayList<AccountCameraInfo>();
														Log.e("myu","cameraList: "+cameraList);
														int retValue = GetCameraList(cameraList,0);
														msg.what = MY_MESSAGE_GET_CAMERA_LIST_RESULT;
														msg.arg1 = retValue;
														msg.obj = cameraList;
														handler.sendMessage(msg);

													}});
												workThread.start();
											}
										});
										
										buttonList.add(button);
										
										layoutGroup.addView(button);
									}
									Log.e("myu","defaultGroupID: "+defaultGroupID);

									// After building the bar, load the cameras of the selected
									// group; the reply is MY_MESSAGE_GET_CAMERA_LIST_RESULT.
									final int seq = ++requestSeq;
									new Thread(new Runnable(){
										public void run()
										{

											Message msg = new Message();
											msg.arg2 = seq;
											ArrayList<AccountCameraInfo> cameraList = new ArrayList<AccountCameraInfo>();
											Log.e("myu","cameraList: "+cameraList);
											int retValue = GetCameraList(cameraList,0);
											msg.what = MY_MESSAGE_GET_CAMERA_LIST_RESULT;
											msg.arg1 = retValue;
											msg.obj = cameraList;
											handler.sendMessage(msg);

										}}).start();

								}

							} else {

								isProgress = false;
								setUIToWait(false);

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}
						}
							break;
						// Reply of DeleteGroup from the editor.
						case MY_MESSAGE_DEL_GROUP_RESULT: {
							if (msg.arg1 == 0) {
								
								// Success reloads groups into the edit grid
								// (MY_MESSAGE_GET_GROUP_LIST_RESULT2) rather than into the group
								// bar.
								final int seq = ++requestSeq;
								new Thread(new Runnable(){
									public void run()
									{

										Message msg = new Message();
										msg.arg2 = seq;
										ArrayList<DevGroup> groupList = new ArrayList<DevGroup>();
										int retValue = GetGroupList(groupList);
										msg.what = MY_MESSAGE_GET_GROUP_LIST_RESULT2;
										msg.arg1 = retValue;
										msg.obj = groupList;
										handler.sendMessage(msg);
									} }).start();

							} else {

								isProgress = false;
								setUIToWait(false);

								Dialog dialogView = new Dialog(AccountCameraListActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

								buttonCancel.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}
						}
							break;
						// Group list for the editor: opens the edit panel in tick mode with a
						// fresh grid adapter.
						case MY_MESSAGE_GET_GROUP_LIST_RESULT2:
						{
							isProgress = false;
							setUIToWait(false);
							
							if (msg.arg1 == 0) {
								
								ArrayList<DevGroup> groupList = ((ArrayList<DevGroup>) msg.obj);
								
								Log.e("myu","groupList: "+ groupList);
								if (groupList.size() > 0) {
									
									arrayListNewGroupName = new ArrayList<String>();
									
									// A stored group missing from the new list is replaced by the
									// default group in the preferences.
									boolean isTickGroupID = false;
									for(int i = 0 ; i < groupList.size();i++){
										if(groupList.get(i).getFlag()==1){
											defaultGroupID = groupList.get(i).getGroupID();
										}
										if(SystemParameterUtil.getCameraGroupID(AccountCameraListActivity.this)==groupList.get(i).getGroupID()){
											isTickGroupID = true;
										}
									}
									
									if(!isTickGroupID){
										SystemParameterUtil.setCameraGroupID(AccountCameraListActivity.this, defaultGroupID);
									}
									
									// One empty slot per group; OnClickModifyGroup treats
									// non-empty slots as renames.
									for(int i = 0 ; i < groupList.size();i++){
										arrayListNewGroupName.add("");
									}
									// No group is chosen for OnClickDeleteGroup after a reload.
									deleteGroupID = -1;
								
									FrameLayout layoutGroupEdit = (FrameLayout)findViewById(R.id.layoutGroupEdit);
									layoutGroupEdit.setVisibility(View.VISIBLE);
									Button buttonModify = (Button) layoutGroupEdit.findViewById(R.id.button13);
									buttonModify.setText(R.string.my_modify);
									Button buttonAdd = (Button) layoutGroupEdit.findViewById(R.id.button14);
									TextView textLongPress = (TextView) layoutGroupEdit.findViewById(R.id.textView7);
									buttonAdd.setVisibility(View.VISIBLE);
									textLongPress.setVisibility(View.VISIBLE);
									// The grid opens in tick mode (isModify 0), with the modify
									// button labelled for entering edit mode.
									isModify = 0;
									
									GridView gridView = (GridView) findViewById(R.id.gridView1);
									groupGridAdapter =new GroupGridAdapter(AccountCameraListActivity.this, groupList);
									gridView.setAdapter(groupGridAdapter);
									
								}

							} else {

								Dialog dialogView = new Dialog(AccountCameraListActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

								buttonCancel.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}
						}
							break;
						// Reply of AddGroup: success closes the add panel and reloads the edit
						// grid.
						case MY_MESSAGE_ADD_GROUP_RESULT: {
							if (msg.arg1 == 0) {
								
								FrameLayout layoutGroupAdd = (FrameLayout) findViewById(R.id.layoutGroupAdd);
								layoutGroupAdd.setVisibility(View.GONE);
								
								final int seq = ++requestSeq;
								new Thread(new Runnable(){
									public void run()
									{
										Message msg = new Message();
										msg.arg2 = seq;
										ArrayList<DevGroup> groupList = new ArrayList<DevGroup>();
										int retValue = GetGroupList(groupList);
										msg.what = MY_MESSAGE_GET_GROUP_LIST_RESULT2;
										msg.arg1 = retValue;
										msg.obj = groupList;
										handler.sendMessage(msg);
									}}).start();
								

							} else {

								isProgress = false;
								setUIToWait(false);

								Dialog dialogView = new Dialog(AccountCameraListActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

								buttonCancel.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}
						}
							break;
						// Reply of ModifyCameraGroup from either the move picker or the row's move
						// option; success closes the picker and refreshes everything.
						case MY_MESSAGE_MODIFY_CAMERA_GROUP_RESULT:
						{
							isProgress = false;
							setUIToWait(false);
							
							if (msg.arg1 == 0) {
								
								ArrayList<AccountCameraInfo> cameraList = (ArrayList<AccountCameraInfo>) msg.obj;
								Log.e("myu","MY_MESSAGE_GET_CAMERA_LIST_TO_GROUP_RESULT: "+ cameraList);
								
								FrameLayout layoutModifyCameraGroup = (FrameLayout) findViewById(R.id.layoutModifyCameraGroup);
								layoutModifyCameraGroup.setVisibility(View.GONE);
								
								StartRefreshList();
							} else {

								Dialog dialogView = new Dialog(AccountCameraListActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

								buttonCancel.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}
						}
							break;
						// Reply of the default-group fetch made by OnClickAddCamera in a
						// non-default group.
						case MY_MESSAGE_GET_CAMERA_LIST_TO_GROUP_RESULT: {
							if (msg.arg1 == 0) {
								ArrayList<AccountCameraInfo> cameraList = (ArrayList<AccountCameraInfo>) msg.obj;
								Log.e("myu","MY_MESSAGE_GET_CAMERA_LIST_TO_GROUP_RESULT: "+ cameraList);
								isProgress = false;
								setUIToWait(false);
								
								// With no candidates nothing opens and cameraTmpName stays null,
								// which keeps the picker buttons inactive.
								if(cameraList.size()>0){
									
									// Appended, so the list depends on OnClickAddCamera having
									// cleared it.
									cameraListToGroup.addAll(cameraList);
									
									// Labels are built as "name(id)" in the same order as the
									// candidates.
									cameraTmpName = new String[cameraList.size()];
									for(int i=0;i<cameraList.size();i++){
										cameraTmpName[i]=cameraList.get(i).name+"("+cameraList.get(i).id+")";
									}

									FrameLayout layoutModifyCameraGroup = (FrameLayout) findViewById(R.id.layoutModifyCameraGroup);
									layoutModifyCameraGroup.setVisibility(View.VISIBLE);
									
									final TextView textCamera = (TextView) findViewById(R.id.textView12);
									// The tag holds the picked index into cameraListToGroup; index
									// 0 is preselected.
									textCamera.setTag(0);
									textCamera.setText(cameraTmpName[0]);
									
								}
								
							} else {
								isProgress = false;
								setUIToWait(false);
								Dialog dialogView = new Dialog(AccountCameraListActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

								buttonCancel.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}
						}
							break;
						// Reply of RegisterAlarm; failure closes the wait and shows the
						// user-system error.
						case MY_MESSAGE_REGISTER_ALARM_RESULT: {

							if (msg.arg1 == 0) {
								Log.e("myu", "MY_MESSAGE_REGISTER_ALARM_RESULT ok");

								// obj is the camera ID; the registration is queried again so the
								// row stores the id the server assigned, or -1 if none is found.
								final String camID = (String) msg.obj;
								new Thread(new Runnable() {
									public void run() {

										ArrayList<AlarmRegisterContext> l = new ArrayList<AlarmRegisterContext>();
										ValtaBexApplication.CheckmUserSysClient(
												account, password,
												getApplicationContext());
										ValtaBexApplication.mUserSysClient
												.RequestQueryAlarmRegister(
														camID,
														getLocaldeviceId(getApplicationContext()),
														1, l);

										Log.e("myu", "RequestQueryAlarmRegister devid"
												+ camID + " " + l.size());
										long alarmRegisterID = -1;
										if (l.size() > 0) {
											alarmRegisterID = l.get(0)
													.getAlarmRegisterID();
										}
										// Written into cameraListDisplay on the worker, then
										// MY_MESSAGE_DISPLAY_CAMERA_LIST_X redraws and closes the
										// wait dialog.
										for (int i2 = 0; i2 < cameraListDisplay
												.size(); i2++) {
											if (cameraListDisplay.get(i2).id
													.equals(camID)) {
												cameraListDisplay.get(i2).alarmRegistered = alarmRegisterID;
												break;
											}
										}
										handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_CAMERA_LIST_X);
									}
								}).start();

							} else {

								isProgress = false;
								setUIToWait(false);

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();

							}
						}
							break;
						// Reply of UnRegisterAlarm; here the wait dialog closes up front, and
						// DISPLAY_CAMERA_LIST_X closes it again after the re-query.
						case MY_MESSAGE_UNREGISTER_ALARM_RESULT: {

							isProgress = false;
							setUIToWait(false);

							if (msg.arg1 == 0) {
								Log.e("myu", "MY_MESSAGE_UNREGISTER_ALARM_RESULT ok");

								final String camID = (String) msg.obj;
								new Thread(new Runnable() {
									public void run() {

										ArrayList<AlarmRegisterContext> l = new ArrayList<AlarmRegisterContext>();
										ValtaBexApplication.CheckmUserSysClient(
												account, password,
												getApplicationContext());
										ValtaBexApplication.mUserSysClient
												.RequestQueryAlarmRegister(
														camID,
														getLocaldeviceId(getApplicationContext()),
														1, l);

										Log.e("myu", "RequestQueryAlarmRegister devid"
												+ camID + " " + l.size());
										long alarmRegisterID = -1;
										if (l.size() > 0) {
											alarmRegisterID = l.get(0)
													.getAlarmRegisterID();
										}
										for (int i2 = 0; i2 < cameraListDisplay
												.size(); i2++) {
											if (cameraListDisplay.get(i2).id
													.equals(camID)) {
												cameraListDisplay.get(i2).alarmRegistered = alarmRegisterID;
												break;
											}
										}
										handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_CAMERA_LIST_X);
									}
								}).start();

							} else {

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();

							}
						}
							break;
						case MY_MESSAGE_LOGOUT_RESULT: {

							isProgress = false;
							setUIToWait(false);

							if (msg.arg1 == 0) {
								Log.e("myu", "MY_MESSAGE_REGISTER_ALARM_RESULT ok");
								// 9999 tells the calling screen the session ended; the same code
								// is passed up from the user-center screen in onActivityResult.
								setResult(9999);
								finish();
							} else {

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}

						}
							break;
						// Reply of GetCloudStorageList: success opens the cloud storage list
						// screen, failure shows the cloud error message.
						case MY_MESSAGE_GET_CLOUD_STORAGE_LIST_RESULT:
						{
							isProgress = false;
							setUIToWait(false);

							if (msg.arg1 == 0) {
								Log.e("myu", "MY_MESSAGE_GET_CLOUD_STORAGE_LIST_RESULT ok");
								ArrayList<CloudDiskType> diskList = (ArrayList<CloudDiskType>) msg.obj;
								for(int i=0;i<diskList.size();i++){
									Log.e("myu", "diskList.get(i).getTypeID(): "+diskList.get(i).getTypeID());
									Log.e("myu", "diskList.get(i).getTypeName(): "+diskList.get(i).getTypeName());
									Log.e("myu", "diskList.get(i).getTypeDiscriptor(): "+diskList.get(i).getTypeDiscriptor());
									Log.e("myu", "diskList.get(i).getTypeLogo(): "+diskList.get(i).getTypeLogo());
								}
								
								// The disk list is handed to the next screen through its static
								// field, while account and password go in the intent.
								AccountCloudStorageListActivity.cloudTypeListAll = diskList;
								
								Intent intent = new Intent();
								intent.setClass(
										AccountCameraListActivity.this,
										AccountCloudStorageListActivity.class);
									
								Bundle bundle = new Bundle();
								bundle.putString("account", account);
								bundle.putString("password", password);
								intent.putExtras(bundle);
								
								// Request code 5: its return always refreshes the list.
								startActivityForResult(intent,MY_REQUEST_CODE_CLOUD_STORAGE);
								
							} else {

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText(com.ralnoria.pcs.ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}

						}

							break;
						
						// Reply of a cloud storage cancel; success refreshes so the cloud flag
						// updates.
						case MY_MESSAGE_CANCEL_CLOUD_STORAGE_RESULT:
						{
							isProgress = false;
							setUIToWait(false);

							if (msg.arg1 == 0) {
								Log.e("myu", "MY_MESSAGE_CANCEL_CLOUD_STORAGE_RESULT ok");
								StartRefreshList();
							} else {
								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText(com.ralnoria.pcs.ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}

						}

							break;

						// Reply of DeleteCamera; the list refreshes after the success dialog is
						// closed.
						case MY_MESSAGE_DELETE_CAMERA_RESULT: {
							isProgress = false;
							setUIToWait(false);
							if (msg.arg1 == 0) {
								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
												StartRefreshList();
											}
										});

								textView.setText(getString(R.string.account_delete_camera_success));
								dialogView.show();
							} else {
								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}

						}
							break;

						}

					}

				}
			}
		}

	};

	/**
	 * true replaces any open wait dialog with a new spinner dialog whose back key cancels the
	 * pending request; false only dismisses. isProgress is left to callers, except on cancel,
	 * where it is cleared.
	 */
	private void setUIToWait(boolean b)
	{
		Log.e("myu", "setUIToWait: " + b + " " + progressDialog);
		if (b) 
		{
			if(progressDialog != null)
				progressDialog.dismiss();
		
			// The dialog's content is replaced by a bare vertical layout holding only a spinner.
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
			{
				public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) 
				{
					// back key cancels the pending request
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						Log.e("myu", "Cancel Request " + requestSeq);
						// Incrementing both counters makes the pending reply fail the arg2 check
						// in handler and shuts the NVS gate in handlerNVS; the worker thread
						// itself keeps running to its end.
						requestSeq++;
						requestSeqConnect++;
						isProgress = false;
						progressDialog.dismiss();
						return true;
					}
					return false;
				}
				
			});
		}
		else if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() 
		{
			// The dialog is hidden while paused, but isProgress stays set so onResume can show it
			// again.
			super.onPause();
			setUIToWait(false);
		}

		@Override
		public void onResume() 
		{
			super.onResume();
			// Show the wait dialog again for a request still pending when the screen paused.
			if(isProgress)
				setUIToWait(true);
		}

		@Override
		protected void onDestroy()
		{
			super.onDestroy();
			// Closing under the helper's lock lines up with the refresh worker, which checks
			// db.isOpen() inside the same lock.
			if(SQLHelper != null)
				synchronized (SQLHelper) { SQLHelper.close(); }
		}

	public static String IntToIP(int i)
	{
		return String.valueOf(i&0xff) + "." 
		+ String.valueOf((i&0xffff)>>>8) + "." 
		+ String.valueOf((i&0xffffff)>>>16) + "." 
		+ String.valueOf(i >>>24);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back asks for confirmation; confirming finishes with RESULT_CANCELED, and other keys
		// keep their normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) 
		{
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog_yes_no);
			dialogView.setCancelable(false);

			TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
	
			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
			
			buttonCancel.setOnClickListener(new Button.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					dialogView.dismiss();
				}
			});
			buttonConfirm.setOnClickListener(new Button.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					dialogView.dismiss();
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			textView.setText(getString(R.string.exit_msg_ValtaBex));
			dialogView.show();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	public void OnClickPreviousPage(View v)
	{
		// Moves back one page of 5, clamped at 0, and redraws only when no clamping happened.
		// Example: 3 becomes -2, is set to 0 and nothing redraws; 10 becomes 5 and redraws.
		cameraListStart -= 5;
		if(cameraListStart < 0)
			cameraListStart = 0;
		else
			DisplayCameraList();
	}

	public void OnClickNextPage(View v)
	{
		// Moves forward one page and undoes the move when it passes the list size. Example with 7
		// cameras: 5 becomes 10, which exceeds 7, so it returns to 5 without redraw; with 10
		// cameras 10 is accepted and redraws.
		cameraListStart += 5;
		if(cameraListStart > cameraListAll.size())
			cameraListStart -= 5;
		else
			DisplayCameraList();
	}

	/**
	 * Redraw under mutexCameraList so it does not interleave with the clear of cameraListDisplay
	 * in the camera-list reply.
	 */
	public synchronized void DisplayCameraList()
	{
		synchronized (mutexCameraList) {
		adapter.notifyDataSetChanged();
	}
	}

	/**
	 * Locale string such as "zh_CN" or "en_US"; callers compare it with "zh_CN" to pick labels and
	 * date patterns.
	 */
	public String getLocalLanguage()
	{
        Locale mLocale = Locale.getDefault();
        Log.i("","xxDraco-----------mLocale.toString():---" + mLocale.toString());
        return mLocale.toString();

	}

	/**
	 * Blocks the calling worker: waits 60 s for a first check (second == 0) or 5 s otherwise, then
	 * asks for the online flag up to 6 times, sleeping 10 s after each offline answer. Returns 0
	 * at the first online answer, else -1. Worst case is about 60 + 6 × 10 = 120 s plus request
	 * time.
	 */
	int CheckCameraOnline(String connect, int second)
	{
		if(second == 0)
		{
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		else
		{
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		int retValue = -1;
		int tmpCount = 6;
		while(tmpCount > 0 && retValue != 0)
			{
			Log.e("myu", "tmpCount check camera online last" + tmpCount + " " + connect);
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
			DeviceOnlineStatus tmpRet = ValtaBexApplication.mUserSysClient.RequestGetDeviceOnlineStatus(connect);
			Log.e("myu", "tmpCount check camera online last result" + tmpCount + " " + connect + " " + tmpRet.getResult() + " " + tmpRet.getOnline());
				// Only getOnline() decides; the request's own result code is logged but not
				// checked.
				if(tmpRet.getOnline() == 1)
				{
					Log.e("myu", "tmpCount check camera online last ok " + tmpCount + " " + connect);
					retValue = 0;
				}
				else
					{
					tmpCount--;
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		return retValue;
		}

	/**
	 * Shows the wait dialog and on one worker fetches the three accessory model pictures if still
	 * missing, reads the group list, rewrites the own-camera table, then posts the group list as
	 * 2014 (MY_MESSAGE_GET_GROUP_LIST_RESULT), whose handler goes on to load the cameras.
	 */
	public void StartRefreshList()
	{
		isProgress = true;
		setUIToWait(true);

		final int seq = ++requestSeq;
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Bitmap> tmpBitmap = new ArrayList<Bitmap>();
				tmpBitmap.clear();
				int retGetBitmap = 0;
				// Pictures are kept in shared static bitmaps, so each is fetched only while it is
				// still null; the accessory adapter picks them by model name.
				if(ValtaBexApplication.bitmapST01 == null)
				{
					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST01", tmpBitmap);
					Log.e("myu", "retGetBitmap " + retGetBitmap + " " + tmpBitmap.size());
					if(tmpBitmap.size() > 0)
					{
						Log.e("myu", "retGetBitmap "  + retGetBitmap + " " + String.valueOf(tmpBitmap.get(0)));
						if(tmpBitmap.get(0) != null)
						{
							// createBitmap makes a new bitmap from the received one, which is what
							// gets stored.
							ValtaBexApplication.bitmapST01 = Bitmap.createBitmap(tmpBitmap.get(0));
						}
					}
				}
				
				tmpBitmap.clear();
				if(ValtaBexApplication.bitmapST11 == null)
				{
					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST11", tmpBitmap);
					Log.e("myu", "retGetBitmap " + retGetBitmap + " " + tmpBitmap.size());
					if(tmpBitmap.size() > 0)
					{
						Log.e("myu", "retGetBitmap "  + retGetBitmap + " " + String.valueOf(tmpBitmap.get(0)));
						if(tmpBitmap.get(0) != null)
						{
							ValtaBexApplication.bitmapST11 = Bitmap.createBitmap(tmpBitmap.get(0));
						}
					}
				}
				
				tmpBitmap.clear();
				if(ValtaBexApplication.bitmapST21 == null)
				{
					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST21", tmpBitmap);
					Log.e("myu", "retGetBitmap " + retGetBitmap + " " + tmpBitmap.size());
					if(tmpBitmap.size() > 0)
					{
						Log.e("myu", "retGetBitmap "  + retGetBitmap + " " + String.valueOf(tmpBitmap.get(0)));
						if(tmpBitmap.get(0) != null)
						{
							ValtaBexApplication.bitmapST21 = Bitmap.createBitmap(tmpBitmap.get(0));
						}
					}
				}
				Message msg = new Message();
				msg.arg2 = seq;
				
				ArrayList<DevGroup> groupList = new ArrayList<DevGroup>();
				// A failing group fetch still goes on; its code travels in arg1 and handler shows
				// the error.
				int retValue = GetGroupList(groupList);
				
				// Device list across all groups (-1); only devices with op type 0 go into the
				// own-camera table.
				if(ValtaBexApplication.mUserSysClient != null)
				{
					ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
					List<DeviceDiscriptor> tmpList = ValtaBexApplication.mUserSysClient.GetDevList();
					// An empty reply leaves the existing table untouched.
					if(tmpList.size() > 0)
					synchronized (SQLHelper) {
						// The write is skipped when onDestroy has already closed the database.
						if(db.isOpen()) {
						SQLHelper.clearOwnCamera(db);
						
						for(int i1 = 0; i1 < tmpList.size(); i1++)
						{
							if(tmpList.get(i1).getOp_type() == 0)
								SQLHelper.insertOwnCamera(db, tmpList.get(i1).getDeviceId());
						}
						}
					}
				}
				
				msg.what = 2014;
				msg.arg1 = retValue;
				msg.obj = groupList;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Calendar cal = Calendar.getInstance();
		// Start of the 30-minute window in which GetGroupList and GetCameraList may silently
		// recreate a missing user-system client.
		ValtaBexApplication.lastLoginTime = cal.getTimeInMillis();
		Log.e("myu", "AccountCameraListActivity onCreate lastLoginTime " + ValtaBexApplication.lastLoginTime);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.account_camera_list);

		Button buttonMap = (Button) findViewById(R.id.button17);
		buttonMap.setVisibility(View.GONE);
		// The map button is shown only when the environment flag is 1.
		if(ValtaBexApplication.isEnvironment == 1)
		{
			buttonMap.setVisibility(View.VISIBLE);
		}
		
		LinearLayout LinearLayout01 = (LinearLayout) findViewById(R.id.LinearLayout01);
		LinearLayout01.setVisibility(View.GONE);
		selectGroupID = -1;
		// Must exist before any camera row is drawn, since getView sets it on each row's inner
		// list.
		adapterAccessory = new AccountModuleListItemAdapter(AccountCameraListActivity.this, 
				R.layout.account_accessory_listitem, moduleListDisplay);
		Log.e("myu", "adapterAccessory " + adapterAccessory);

		// Local database named "db" at version 13, opened for writing for the whole life of the
		// screen.
		SQLHelper = new dbHelper(this, "db", null, 13);
		db = SQLHelper.getWritableDatabase();
		
		TextView textAccount = (TextView) findViewById(R.id.textView1);
		// Extras are required: account and password come from the launching screen.
		Bundle b = getIntent().getExtras();
		account = b.getString("account");
		password = b.getString("password");
		textAccount.setText(account);

		// An upgrade flagged by the login screen opens the upgrade screen once; the flag is
		// cleared first so a recreated screen does not open it again.
		if(AccountLoginActivity.isUpgrade)
		{
			AccountLoginActivity.isUpgrade = false;
			
			Intent intent = new Intent();
			intent.setClass(AccountCameraListActivity.this, AccountUpgradeActivity.class);
			
			
			intent.putExtra("app_name", getResources().getString(R.string.app_name));
			intent.putExtra("autoSeq", getIntent().getStringExtra("autoSeq"));
			intent.putExtra("savePath", getIntent().getStringExtra("savePath"));
			intent.putExtra("updateDescribe", getIntent().getStringExtra("updateDescribe"));
			startActivity(intent);
		}
		// Start with no expanded row, then load groups and cameras.
		listShowAdvance.clear();
		StartRefreshList();
	}

	public void OnClickChangePassword(View v)
	{
		Intent intent = new Intent();
		
		intent.setClass(AccountCameraListActivity.this, AccountChangePasswordActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("account", account);
		bundle.putString("password", password);
		intent.putExtras(bundle);
		
		startActivity(intent);
	}

	public void OnClickUpdateAccountInfo(View v)
	{
		Intent intent = new Intent();
		
		intent.setClass(AccountCameraListActivity.this, AccountUserCenterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("account", account);
		bundle.putString("password", password);
		intent.putExtras(bundle);
		
		// Request code 3 (user center): a 9999 result closes this screen too.
		AccountCameraListActivity.this.startActivityForResult(intent, 3);
	}

	/**
	 * In a non-default group, "add" means moving one of the default group's cameras here: they are
	 * fetched with isDefault 1 and the 2018 reply opens the picker. Otherwise the current Wi-Fi is
	 * saved and the add screen opens with request code 0.
	 */
	public void OnClickAddCamera(View v)
	{
		if(defaultGroupID != selectGroupID && selectGroupID != -1)
		{
			cameraTmpName = null;
			cameraListToGroup.clear();
			isProgress = true;
			setUIToWait(true);

			final int seq = ++requestSeq;
			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.arg2 = seq;

					ArrayList<AccountCameraInfo> cameraList = new ArrayList<AccountCameraInfo>();
					Log.e("myu", "cameraList: " + cameraList);
					int retValue = GetCameraList(cameraList, 1);

					msg.what = 2018;
					msg.arg1 = retValue;
					msg.obj = cameraList;
					handler.sendMessage(msg);
				}
			});
			workThread.start();
			return;
		}

			WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
			lastWifiInfo = wifi.getConnectionInfo();
			if("Wiseye".equals("Wiseye"))
			{
				// The add screen gets a direct reference to this activity through its static
				// field.
				AccountCameraAddActivity.parentThis = this;
				Intent intent = new Intent();
				intent.setClass(AccountCameraListActivity.this, AccountCameraAddActivity.class);           
	            startActivityForResult(intent, 0);
			}
			else
			{
				Log.e("myu", "AccountCameraAddWifiActivity start");
				Intent intent = new Intent();
				intent.setClass(AccountCameraListActivity.this, AccountCameraAddWifiActivity.class);           
				startActivityForResult(intent, 6);
			}
	
	}

	/**
	 * Sends the logout on a worker; reply 2009 (MY_MESSAGE_LOGOUT_RESULT) closes the screen with
	 * 9999 on success.
	 */
	public void OnClickLogout(View v)
	{
		isProgress = true;
		setUIToWait(true);

		final int seq = ++requestSeq;
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg2 = seq;
				
				int retValue = Logout();
				msg.what = 2009;
				msg.arg1 = retValue;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}

	/**
	 * Only the own-camera list reloads; it fetches groups, whose reply then reloads the cameras.
	 */
	public void OnClickRefreshList(View v){
		ListView myList = (ListView) findViewById(R.id.listView1);
		ListView TaList = (ListView) findViewById(R.id.ListView01);
		if(myList.getVisibility() == View.VISIBLE)
		{
			isProgress = true;
			setUIToWait(true);

			final int seq = ++requestSeq;
			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.arg2 = seq;

					ArrayList<DevGroup> groupList = new ArrayList<DevGroup>();
					int retValue = GetGroupList(groupList);
					msg.what = 2014;
					msg.arg1 = retValue;
					msg.obj = groupList;
					handler.sendMessage(msg);
				}
			});
			workThread.start();
		}
	}

	/**
	 * Highlights the first tab, shows listView1, hides the other list and reloads.
	 */
	public void OnClickMyList(View v){
		Button buttonMyList = (Button) findViewById(R.id.button8);
		Button buttonTaList = (Button) findViewById(R.id.button9);
		ListView myList = (ListView) findViewById(R.id.listView1);
		ListView TaList = (ListView) findViewById(R.id.ListView01);
		
		buttonMyList.setBackgroundResource(R.drawable.account_button_small_red);
		buttonTaList.setBackgroundColor(0);
		buttonMyList.setTextColor(Color.WHITE);
		buttonTaList.setTextColor(Color.BLACK);
		myList.setVisibility(ListView.VISIBLE);
		TaList.setVisibility(ListView.GONE);
		OnClickRefreshList(null);
	}

	/**
	 * Highlights the second tab and shows its list; the refresh call then does nothing because
	 * listView1 is hidden.
	 */
	public void OnClickTaList(View v){
		Button buttonMyList = (Button) findViewById(R.id.button8);
		Button buttonTaList = (Button) findViewById(R.id.button9);
		ListView myList = (ListView) findViewById(R.id.listView1);
		ListView TaList = (ListView) findViewById(R.id.ListView01);
		buttonTaList.setBackgroundResource(R.drawable.account_button_small_red);
		buttonMyList.setBackgroundColor(0);
		buttonTaList.setTextColor(Color.WHITE);
		buttonMyList.setTextColor(Color.BLACK);
		TaList.setVisibility(ListView.VISIBLE);
		myList.setVisibility(ListView.GONE);
		OnClickRefreshList(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the add screen: OK refreshes, and 999 moves on to the Wi-Fi add screen
		// with code 6.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) { 
				StartRefreshList();
			}
			else if(resultCode == 999){
				Log.e("myu","AccountCameraAddWifiActivity start2");
				Intent intent = new Intent(AccountCameraListActivity.this, AccountCameraAddWifiActivity.class);
				startActivityForResult(intent,6);
			}
		}
		else if(requestCode == 6){
			
			// Request code 6: when a named network was active before adding, the phone must be
			// back on it before the result is handled. An SSID containing "unknown ssid" counts as
			// no network known.
			if(lastWifiInfo!=null && !lastWifiInfo.getSSID().contains("unknown ssid")){			
				Log.e("myu","lastWifiInfo.getSSID() "+lastWifiInfo.getSSID());
				final WifiManager wifi = (WifiManager)AccountCameraListActivity.this.getSystemService(Context.WIFI_SERVICE);
				
				// Still on the same SSID: handle the result right away. 999 and 998 both reopen
				// the add screen with code 0; OK queues an online check for the returned camera ID
				// and refreshes.
				if(wifi.getConnectionInfo()!=null && lastWifiInfo.getSSID().equals(wifi.getConnectionInfo().getSSID())){
					if(resultCode == 999){
						Intent intent = new Intent(AccountCameraListActivity.this, AccountCameraAddActivity.class);
						startActivityForResult(intent,0);
					}
					else if(resultCode == 998){
						Intent intent = new Intent(AccountCameraListActivity.this, AccountCameraAddActivity.class);
						startActivityForResult(intent,0);					
					}
					else if (resultCode == RESULT_OK) { 
						
						Bundle extras = data.getExtras();
						if(extras!=null)
						{
							String cameraIDAdd = extras.getString("cameraID");
							Log.e("myu","cameraIDAdd"+cameraIDAdd);
							if(cameraIDAdd!=null && cameraIDAdd.length()>0){
								
								AccountCameraChecking tmpCamChecking = new AccountCameraChecking();
								
								tmpCamChecking.id = cameraIDAdd;
								tmpCamChecking.statusChecking = 0;
								// 70 equals MY_COUNT_CAMERA_CHECK; the first queued entry also
								// starts the 1.2 s tick (2023), since the tick is not running
								// while the list is empty.
								tmpCamChecking.countChecking  = 70;
								tmpCamChecking.isAgain = 0;
								listCameraChecking.add(tmpCamChecking);
								if(listCameraChecking.size()==1)
									handler.sendEmptyMessageDelayed(2023, 1200);
								
								// Collapse the new camera's advanced panel if it was open.
								for(int i=0;i<listShowAdvance.size();i++){
									if(listShowAdvance.get(i).equals(cameraIDAdd))
										listShowAdvance.remove(i);
								}
							}							
						}
						StartRefreshList();
					}
				}				
				else{
					// Reconnect to the previously used Wi-Fi network before continuing
					isProgress = true;
					// Rejoin on a worker: enable the saved configuration whose SSID matches, then
					// poll up to 20 × 500 ms = 10 s for a completed association, and handle the
					// result on the UI thread whether or not it connected.
					setUIToWait(true);
					new Thread(new Runnable() { 
			            public void run() {
			            	ArrayList<WifiConfiguration> tmpList = (ArrayList<WifiConfiguration>) wifi.getConfiguredNetworks();
	            		
			            	boolean renable = false;
			            	for(int i=0;i<tmpList.size();i++){
			            		Log.e("myu","tmpList.get(i).SSID: "+tmpList.get(i).SSID);
			            		if(tmpList.get(i).SSID.equals(lastWifiInfo.getSSID())){
			            			renable = wifi.enableNetwork(tmpList.get(i).networkId, true);
			            			Log.e("myu","wifi.enableNetwork renable "+renable);
			            			break;
			            		}		            		
			            	}
			            	int tmpCount = 20;
			            	while(tmpCount-->0){			            		
			            		WifiInfo tmpInfo = wifi.getConnectionInfo();
			            		Log.e("myu","tmpInfo "+tmpInfo.getSSID()+" "+tmpInfo.getSupplicantState().toString());
			            		if(tmpInfo!=null && tmpInfo.getSSID().contains(lastWifiInfo.getSSID()) && tmpInfo.getSupplicantState()==SupplicantState.COMPLETED)
			            			break;
			            		try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
			            	}
			            	// Back on the UI thread, the same result handling as the direct path
			            	// runs, after the wait dialog closes.
			            	handler.post(new Runnable() {
			            	public void run() {
			            	isProgress = false;
							setUIToWait(false);
							
							if(resultCode == 999){
								Intent intent = new Intent(AccountCameraListActivity.this, AccountCameraAddActivity.class);
								startActivityForResult(intent,0);
							}
							else if(resultCode == 998){
								Intent intent = new Intent(AccountCameraListActivity.this, AccountCameraAddActivity.class);
								startActivityForResult(intent,0);					
							}
							else if (resultCode == RESULT_OK) { 
								
								Bundle extras = data.getExtras();
								if(extras!=null)
								{
									String cameraIDAdd = extras.getString("cameraID");
									Log.e("myu","cameraIDAdd"+cameraIDAdd);
									if(cameraIDAdd!=null && cameraIDAdd.length()>0){
										
										AccountCameraChecking tmpCamChecking = new AccountCameraChecking();
										
										tmpCamChecking.id = cameraIDAdd;
										tmpCamChecking.statusChecking = 0;
										tmpCamChecking.countChecking  = 70;
										tmpCamChecking.isAgain = 0;
										listCameraChecking.add(tmpCamChecking);
										if(listCameraChecking.size()==1)
											handler.sendEmptyMessageDelayed(2023, 1200);
										
										for(int i=0;i<listShowAdvance.size();i++){
											if(listShowAdvance.get(i).equals(cameraIDAdd))
												listShowAdvance.remove(i);
										}
									}							
								}
								StartRefreshList();
							}
			            	}
			            	});
			            }
			        }).start(); 
					Log.e("myu","re enable wifi post");
				}
			}			
			else{
				// No earlier network known: handle the result directly, the same way.
				if(resultCode == 999){
					Intent intent = new Intent(AccountCameraListActivity.this, AccountCameraAddActivity.class);
					startActivityForResult(intent,0);
				}
				else if(resultCode == 998){
					Intent intent = new Intent(AccountCameraListActivity.this, AccountCameraAddActivity.class);
					startActivityForResult(intent,0);					
				}
				else if (resultCode == RESULT_OK) { 
					
					Bundle extras = data.getExtras();
					if(extras!=null)
					{
						String cameraIDAdd = extras.getString("cameraID");
						Log.e("myu","cameraIDAdd"+cameraIDAdd);
						if(cameraIDAdd!=null && cameraIDAdd.length()>0){
							
							AccountCameraChecking tmpCamChecking = new AccountCameraChecking();
							
							tmpCamChecking.id = cameraIDAdd;
							tmpCamChecking.statusChecking = 0;
							tmpCamChecking.countChecking  = 70;
							tmpCamChecking.isAgain = 0;
							listCameraChecking.add(tmpCamChecking);
							if(listCameraChecking.size()==1)
								handler.sendEmptyMessageDelayed(2023, 1200);
							
							for(int i=0;i<listShowAdvance.size();i++){
								if(listShowAdvance.get(i).equals(cameraIDAdd))
									listShowAdvance.remove(i);
							}
						}							
					}
					StartRefreshList();
				}
			}
		}
		else if(requestCode == 5){
			// Request code 5 (cloud storage list) always refreshes.
			StartRefreshList();
		}
		else if(requestCode == 2){
			// Request code 2 (camera info) refreshes on OK.
			if (resultCode == RESULT_OK) { 
				StartRefreshList();
			}
		}
		else if(requestCode == 1){
			// Request code 1 (live view) returned: disconnect and forget the NVS connection.
			Log.e("myu","MY_REQUEST_CODE_CONNECT_CAMERA "+mNVSConnection);
			if(mNVSConnection!=null)
				mNVSConnection.DisConnect();
			mNVSConnectionConnecting = null;
		}
		else if(requestCode == 3){
			// Request code 3 (user center): 9999 is passed up and this screen closes.
			if (resultCode == 9999) { 
				setResult(9999);
				finish();
			}			
		}
		else if(requestCode == 4){
			// Request code 4 (cloud data): 9999 refreshes the list.
			if (resultCode == 9999) { 
				StartRefreshList();
			}			
		}
	}

	/**
	 * Retries once after a new login when the server returns -113. Returns the server result.
	 */
	private int RemoveShareCamera(String cameraID){
		
		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.RequestUnShareDeviceFromOther(cameraID);
		// If the login fails, its code replaces retValue. After a successful login the request is
		// retried once.
		if(retValue == -113){
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(
					account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
			
			if(retValueLogin==0){
				retValue = ValtaBexApplication.mUserSysClient.RequestUnShareDeviceFromOther(cameraID);	
			}			
			else
				retValue = retValueLogin;
		}	
			
		return retValue;
	}

	/**
	 * The password parameter is the camera admin password sent with the delete, while
	 * this.password is the account password used for the client and any relogin. A -113 reply
	 * leads to one relogin and one retry; a failed login returns the login's code.
	 */
	private int DeleteCamera(String cameraID,String password){
		Log.e("myu","DeleteCamera "+cameraID);
		ValtaBexApplication.CheckmUserSysClient(account, this.password, getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.RequestDelDevice(cameraID, password);
		if(retValue == -113){
			ValtaBexApplication.CheckmUserSysClient(account, this.password, getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(
					account, this.password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
			
			if(retValueLogin==0){
				retValue = ValtaBexApplication.mUserSysClient.RequestDelDevice(cameraID, password);	
			}			
			else
				retValue = retValueLogin;
		}	
			
		return retValue;
	}

	/**
	 * Builds this phone's alarm target: the telephony device ID, or when that is missing or blank
	 * the Wi-Fi MAC with every ':' replaced by 'a', then prefixed with "account_wiseye_". Example:
	 * "01:02:03" becomes "account_wiseye_01a02a03". Returns null when neither is available.
	 */
	public String getLocaldeviceId(Context _context) {
		TelephonyManager tm = (TelephonyManager) _context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		Log.i("", "Draco-----deviceId-----" + deviceId);

		if (deviceId == null || deviceId.trim().length() == 0) {
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);	 
			String mac = wm.getConnectionInfo().getMacAddress();
			deviceId = mac != null ? mac.replaceAll(":", "a") : null;

		}
		if (deviceId != null && deviceId.trim().length() > 0)
			deviceId = "account_wiseye_" + deviceId;

		return deviceId;
	}

	/**
	 * Registers this phone, named by its local device id, as an alarm target for the camera under
	 * the account. Uses the same single -113 login-and-retry.
	 */
	private int RegisterAlarm(String cameraID){
		Log.e("myu","RegisterAlarm "+cameraID);
		AlarmRegisterContext ctx = new AlarmRegisterContext();
		// Register type 1 matches the type used when querying and cancelling registrations in this
		// class.
		ctx.setRegisterType(1);
		ctx.setDeviceID(cameraID);
		ctx.setTarget(getLocaldeviceId(getApplicationContext()));
		ctx.setUserID(account);
		
		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.RequestAlarmRegister(ctx);
		if(retValue == -113){
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(
					account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
			
			if(retValueLogin==0){
				retValue = ValtaBexApplication.mUserSysClient.RequestAlarmRegister(ctx);
			}			
			else
				retValue = retValueLogin;
		}	
			
		return retValue;
	}

	/**
	 * Cancels the alarm registration with the given id. Uses the same single -113 login-and-retry.
	 */
	private int UnRegisterAlarm(long id){
		Log.e("myu","UnRegisterAlarm "+id);		
		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.RequestCancelAlarmRegister(id,1);
		
		if(retValue == -113){
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(
					account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
			
			if(retValueLogin==0){
				retValue = ValtaBexApplication.mUserSysClient.RequestCancelAlarmRegister(id,1);
			}			
			else
				retValue = retValueLogin;
		}	
			
		return retValue;
	}

	private int Logout(){		
		int retValue = 0;
		
		if(account.compareTo("@@myutest!!")==0){
			retValue = 0;
		}
		return retValue;
	}

	/**
	 * Fills groupList and, on success with groups, groupListAll and the localized groupListName
	 * used by the move picker. The test account gets two built-in groups; otherwise a missing
	 * client is recreated within 30 minutes of lastLoginTime, a still-missing client gives -114
	 * (the relogin prompt), and -113 leads to one relogin and retry.
	 */
	private int GetGroupList(ArrayList<DevGroup>	groupList) {	
		int retValue = 0;
		
		if(account.compareTo("@@myutest!!")==0){
			ArrayList<DevGroup> newList = new ArrayList<DevGroup>();
			DevGroup group1 = new DevGroup();
			group1.setFlag(1);
			group1.setGroupCreateTime(0);
			group1.setGroupDesc("");
			group1.setGroupID(1);
			group1.setGroupName("@!default-group!@");
			
			DevGroup group2 = new DevGroup();
			group2.setFlag(0);
			group2.setGroupCreateTime(0);
			group2.setGroupDesc("");
			group2.setGroupID(2);
			group2.setGroupName("test12345678901234");
			
			newList.add(group1);
			newList.add(group2);
			
			groupList.clear();
			groupList.addAll(newList);
			
			if(groupList!=null && groupList.size()>0){
				groupListName = null;
				groupListAll.clear();
				groupListAll.addAll(groupList);			
				groupListName = new String[groupList.size()];
				for(int i=0;i<groupList.size();i++){
					String groupName = groupList.get(i).getGroupName();
					String Language = getLocalLanguage();
					if(groupName.equals("@!default-group!@")){
						if(Language.equals("zh_CN"))
							groupName = "我的设备";
						else
							groupName = "Default";	
					}
					else if(groupName.equals("@!home!@")){
						if(Language.equals("zh_CN"))
							groupName = "家里";
						else
							groupName = "Home";
					}
					else if(groupName.equals("@!company!@")){
						if(Language.equals("zh_CN"))
							groupName = "公司";
						else
							groupName = "Company";
					}			
					groupListName[i] = groupName;
					Log.e("myu","group "+groupList.get(i).getGroupID()+" "+groupList.get(i).getGroupName());
				}
			}
			retValue = 0;
		}
		else{
			Log.e("myu","mUserSysClient GetGroupList "+ValtaBexApplication.mUserSysClient);
			if(ValtaBexApplication.mUserSysClient == null){
				long timeCurrent = Calendar.getInstance().getTimeInMillis();
				Log.e("myu","AccountCameraListActivity session "+ValtaBexApplication.lastLoginTime+" "+timeCurrent);
				// 1800000 ms is 30 minutes after lastLoginTime, set in onCreate.
				if(timeCurrent<ValtaBexApplication.lastLoginTime+1800000){					
					Log.e("myu","ValtaBexApplication.mUserSysClient == null timeout check");
					try {
						ValtaBexApplication.mUserSysClient = new UserSysClient(
								SystemParameterUtil
										.getAccountServerAddress(getApplicationContext()),
								SystemParameterUtil
										.getAccountServerAddress2(getApplicationContext()), null, null);
						LoginResult retLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(
								account, password, ValtaBexApplication.getLocaldeviceId(AccountCameraListActivity.this));
						Log.e("myu","ValtaBexApplication.mUserSysClient == null timeout check retLogin "+retLogin);
					} catch (Exception e) {
						e.printStackTrace();
					}			
				}		
			}
			if(ValtaBexApplication.mUserSysClient == null)
				retValue = -114;
			else{
				int retValueLogin = 0;
				
				if(ValtaBexApplication.mUserSysClient!=null){
					ArrayList<DevGroup> newList = new ArrayList<DevGroup>();
					
					ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
					retValue = ValtaBexApplication.mUserSysClient.Request_device_group_list(newList);
					// A failed relogin replaces retValue with the login's code.
					if(retValue == -113){
						ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
						retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(
								account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
						
						if(retValueLogin==0){
							retValue = ValtaBexApplication.mUserSysClient.Request_device_group_list(newList);
						}
						else
							retValue = retValueLogin;				
					}
					
					// groupList and groupListAll are replaced only on success; on failure callers
					// keep the empty list they passed in.
					if(retValue == 0 && newList!=null){
						groupList.clear();
						groupList.addAll(newList);			
						if(groupList!=null && groupList.size()>0){
							groupListName = null;
							groupListAll.clear();
							groupListAll.addAll(groupList);				
							groupListName = new String[groupList.size()];
							for(int i=0;i<groupList.size();i++){
								String groupName = groupList.get(i).getGroupName();
								String Language = getLocalLanguage();
								if(groupName.equals("@!default-group!@")){
									if(Language.equals("zh_CN"))
										groupName = "我的设备";
									else
										groupName = "Default";	
								}
								else if(groupName.equals("@!home!@")){
									if(Language.equals("zh_CN"))
										groupName = "家里";
									else
										groupName = "Home";
								}
								else if(groupName.equals("@!company!@")){
									if(Language.equals("zh_CN"))
										groupName = "公司";
									else
										groupName = "Company";
								}			
								groupListName[i] = groupName;
								Log.e("myu","group "+groupList.get(i).getGroupID()+" "+groupList.get(i).getGroupName());
							}
						}	
					}
					
				}	
				
				Log.e("myu","GetGroupList retValue "+retValue);
			}			 
		}		
		return retValue;
	}	

	/**
	 * Clears cameraList and fills it with one group's cameras, sorted. isDefault 1 forces the
	 * default group (the move candidates); otherwise the selected group, else the stored group if
	 * it still exists in groupListAll, else the default. Returns the server code, -114 without a
	 * client, or a relogin's failure code.
	 */
	private int GetCameraList(ArrayList<AccountCameraInfo> cameraList, int isDefault) {
		int retValue = 0;
		cameraList.clear();
		// The fixed test account gets built-in entries without any server call.
		if (account.compareTo("@@myutest!!") == 0) {
			AccountCameraInfo camera1 = new AccountCameraInfo();
			AccountCameraInfo camera2 = new AccountCameraInfo();
			AccountCameraInfo camera3 = new AccountCameraInfo();
			AccountCameraInfo camera4 = new AccountCameraInfo();
			AccountCameraInfo camera5 = new AccountCameraInfo();
			AccountCameraInfo camera6 = new AccountCameraInfo();
			AccountCameraInfo camera7 = new AccountCameraInfo();
			camera1.sn = "CN22110929584731";
			camera1.id = "1109294731";
			camera1.name = "test camera1";
			camera1.status = 1;
			camera1.type = 1;
			camera1.adminPassword = "admin";
			camera1.nvsAddress = "203.0.113.1";
			camera1.sharingUser = "asbxsfsdf saf" ;
			camera2.id = "1109290115";
			camera2.name = "test camera2";
			camera2.status = 1;
			camera2.type = 0;
			camera1.sharingUser = "asb1" ;
			camera3.id = "1109294731";
			camera3.name = "test camera3";
			camera3.status = 0;
			camera3.type = 0;
			camera1.sharingUser = "asb2" ;
			camera4.sn = "CN22110929584732";
			camera4.id = "1109294732";
			camera4.name = "test camera4";
			camera4.status = 1;
			camera4.type = 1;
			camera4.adminPassword = "admin";
			camera4.nvsAddress = "203.0.113.1";
			camera1.sharingUser = "asb3" ;
			camera5.sn = "CN22110929584733";
			camera5.id = "1109294733";
			camera5.name = "test camera4";
			camera5.status = 1;
			camera5.type = 1;
			camera5.adminPassword = "admin";
			camera5.nvsAddress = "203.0.113.1";
			camera1.sharingUser = "asb4" ;
			camera6.sn = "CN22110929591562";
			camera6.id = "1109291562";
			camera6.name = "test camera6";
			camera6.status = 1;
			camera6.type = 1;
			camera6.adminPassword = "admin";
			camera6.nvsAddress = "203.0.113.2";
			camera1.sharingUser = "asb5";
			camera7.sn = "CN22110929576451";
			camera7.id = "1109296451";
			camera7.name = "test camera7";
			camera7.status = 1;
			camera7.type = 1;
			camera7.adminPassword = "admin";
			camera7.nvsAddress = "203.0.113.3";
			camera1.sharingUser = "asb6 24-234 234 4343";

			cameraList.add(camera1);
			cameraList.add(camera2);
			cameraList.add(camera3);
			cameraList.add(camera4);
			cameraList.add(camera5);
			cameraList.add(camera6);
			cameraList.add(camera7);
			retValue = 0;
		}
		else {
			Log.e("myu", "mUserSysClient RequestGetDevList " + ValtaBexApplication.mUserSysClient);
			if(ValtaBexApplication.mUserSysClient == null) {
				Calendar calendar = Calendar.getInstance();
				long timeCurrent = calendar.getTimeInMillis();
				Log.e("myu", "AccountCameraListActivity session " + ValtaBexApplication.lastLoginTime + " " + timeCurrent);
				// Recreate the client only while the last login is less than 30 minutes old
				if(timeCurrent < ValtaBexApplication.lastLoginTime + 1800000L) {
					Log.e("myu", "ValtaBexApplication.mUserSysClient == null timeout check");
					try {
						ValtaBexApplication.mUserSysClient = new UserSysClient(SystemParameterUtil.getAccountServerAddress(getApplicationContext()),
								SystemParameterUtil.getAccountServerAddress2(getApplicationContext()), null, null);
						LoginResult retLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(this));
						Log.e("myu", "ValtaBexApplication.mUserSysClient == null timeout check retLogin "  + retLogin);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}

			if(ValtaBexApplication.mUserSysClient == null) {
				retValue = -114;
			}
			else if(ValtaBexApplication.mUserSysClient != null) {

				long groupID = -1;
				Log.e("myu", "RequestGetDevList selectGroupID " + selectGroupID);
				if(selectGroupID != -1) {
					groupID = selectGroupID;
				}
				// Falls back to the stored group only if it is still in groupListAll, so a group
				// deleted elsewhere does not leave the list empty.
				if(groupID == -1) {
					groupID = SystemParameterUtil.getCameraGroupID(this);
					if(groupID != -1) {
						int isExist = 0;
						for(int i = 0; i < groupListAll.size(); i++) {
							if(groupListAll.get(i).getGroupID()==groupID) {
								isExist = 1;
								break;
							}
						}
						if(isExist == 0)
							groupID = defaultGroupID;
					}
					else {
						groupID = defaultGroupID;
					}
				}

				if(isDefault == 1) {
					groupID = defaultGroupID;
				}

				Log.e("myu", "RequestGetDevList selectGroupID " + groupID);
				ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				// The group ID is narrowed to int for the request.
				retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList((int)groupID);
				// Session expired: log in again and retry
				if(retValue == -113) {
					ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
					int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,
							ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
					if(retValueLogin == 0) {
						retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList((int)groupID);
					}
					else {
						retValue = retValueLogin;
					}
				}

				if(retValue == 0) {
					ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
					// The descriptors are read from the client after the request filled them in.
					List<DeviceDiscriptor> deviceList = ValtaBexApplication.mUserSysClient.GetDevList();
					for(int i = 0; i < deviceList.size(); i++) {
						AccountCameraInfo tmpCam = new AccountCameraInfo();
	    				DeviceDiscriptor tmpDev = deviceList.get(i);
	    				// The key is copied byte by byte into a new array owned by the row.
	    				byte tmpKey[] = tmpDev.getDirectConnectKey2();
	    				Log.e("myu", "tmpKey.length " + tmpKey.length);
	    				tmpCam.directKey = new byte[tmpKey.length];
	    				for(int j = 0; j < tmpKey.length; j++) {
	    					tmpCam.directKey[j] = tmpKey[j];
	    					Log.e("myu", "getDirectConnectKey2 " + j);
	    				}
	    				tmpCam.nvsID = Integer.valueOf(tmpDev.getDeviceNVSId());
	    				tmpCam.isPasswordChanged = null;
	    				tmpCam.sn = tmpDev.getDeviceSn();
	    				tmpCam.id = tmpDev.getDeviceId();
	    				tmpCam.name = tmpDev.getDeviceName();
	    				tmpCam.localIP = tmpDev.getLocalip();
	    				Log.e("myu", "tmpDev.getLocalip() " + tmpDev.getLocalip());
	    				// Online devices get status 1, all others 0.
	    				if(tmpDev.isDeviceOnline()) {
	    					tmpCam.status = 1;
	    				}
	    				else {
	    					tmpCam.status = 0;
	    				}
	    				tmpCam.type = tmpDev.getOp_type();
	    				tmpCam.adminPassword = tmpDev.getDeviceAdminPass();
	    				tmpCam.nvsAddress = tmpDev.getDeviceNVSAddr();
	    				tmpCam.sharingUser = "";
	    				tmpCam.alarmRegistered = -1;
	    				tmpCam.lastAccessTime = tmpDev.getOwnerLastAccessTime();
	    				// Shared cameras get a "from <user>" label, preferring the sharer's name
	    				// over the user ID when a name is set.
	    				if(tmpDev.getShareSourceUser() != null) {
	    					tmpCam.sharingUser = getString(R.string.my_from) + " " + tmpDev.getShareSourceUser().getUser_id() + getString(R.string.my_share_of);
	    					if(tmpDev.getShareSourceUser().getUser_name() != null && tmpDev.getShareSourceUser().getUser_name().length()>0) {
	    						tmpCam.sharingUser = getString(R.string.my_from) + " " + tmpDev.getShareSourceUser().getUser_name() + getString(R.string.my_share_of);
		    				}
	    				}
	    				Log.e("myu", "tmpCam.sn " + tmpCam.sn);
	    				Log.e("myu", "tmpCam.id " + tmpCam.id);
	    				Log.e("myu", "tmpCam.name " + tmpCam.name);
	    				Log.e("myu",  "tmpCam.status " + tmpCam.status);
	    				Log.e("myu", "tmpCam.type " + tmpCam.type);
	    				Log.e("myu", "tmpCam.nvsAddress " + tmpCam.nvsAddress);
	    				Log.e("myu", "tmpCam.sharingUser " + tmpCam.sharingUser);
	    				cameraList.add(tmpCam);
					}

					// Online cameras first, then by ascending type
					Collections.sort(cameraList, new Comparator() {
					    @Override
					    public int compare(Object o1, Object o2) {
					    	// Online first, then owned (type 0) before shared. Example: [offline
					    	// owned, online shared, online owned] sorts to [online owned, online
					    	// shared, offline owned].
					    	if(((AccountCameraInfo)o1).status > ((AccountCameraInfo)o2).status)
					    		return -1;
					    	else if(((AccountCameraInfo)o1).status < ((AccountCameraInfo)o2).status)
					    		return 1;
					    	else {
					    		if(((AccountCameraInfo)o1).type > ((AccountCameraInfo)o2).type)
					    			return 1;
					    		else if(((AccountCameraInfo)o1).type < ((AccountCameraInfo)o2).type)
					    			return -1;
					    		else
					    			return 0;
					    	}
					    }
					});

				}

			}
		}

		return retValue;
	}

	/**
	 * Connects the current mNVSConnection to the given address and returns -1 on failure. On
	 * success it arms the 15 s watchdog on handlerNVS, which restarts the connect unless a login
	 * result or connect failure removes it first. The local isConnected hides the static field,
	 * which this method leaves alone.
	 */
	int ConnectServer(String nvsAddress) {
		Log.e("myu", "ConnectServer: " + nvsAddress);
		int retValue = 0;


		boolean isConnected = functions.ConnectNVS(mNVSConnection, nvsAddress);
		Log.e("myu", "ConnectServer result : " + nvsAddress + " " + isConnected);

		if(isConnected == false) {
			retValue = -1;
		}
		else {
			Message messageCheckNVS = new Message();
			messageCheckNVS.what = 12345;
			messageCheckNVS.arg1 = requestSeqConnectLast;
			handlerNVS.sendMessageDelayed(messageCheckNVS, 15000);
		}

		return retValue;
	}

	int LoginServer(String cameraSN, String account, String password) {
		// The test account logs in to the camera as admin with password admin; the parameters hide
		// the account and password fields.
		if(account.compareTo("@@myutest!!") == 0) {
			account = "admin";
			password = "admin";
		}
		Log.e("myu", "LoginServer: " + cameraSN + " " + account);
		int retValue = 0;

		boolean isLogin = functions.UserLogin(mNVSConnection, account, password, cameraSN);
		Log.e("myu", "LoginServer result : " + cameraSN + " " + account + " " + isLogin);

		return retValue;
	}

	/**
	 * Asks the connection to refresh its NVT list; GetRelayKey later reads that list.
	 */
	int GetNVTList() {
		int retValue = 0;
		functions.updateNVTList(mNVSConnection);
		return retValue;
	}

	/**
	 * Finds the NVT whose NVTid, as a string, equals cameraID, stores it in nvtConnecting for the
	 * live-view bundle and requests its relay key; -999 when no NVT matches.
	 */
	int GetRelayKey(String cameraID) {
		int retValue;
		LinkedList<NVTInfo> nvtList = functions.getNVTList(mNVSConnection);
		int nvtI = -1;
		for(int i = 0; i < nvtList.size(); i++) {
			if(cameraID.compareTo(String.valueOf(nvtList.get(i).NVTid)) == 0) {
				nvtI = i;
				nvtConnecting = nvtList.get(i);
				break;
			}
		}
		if(nvtI != -1) {
			retValue = mNVSConnection.RequestRelayKey(nvtList.get(nvtI));
		}
		else {
			retValue = -999;
		}

		return retValue;
	}

	/**
	 * -1 when no cloud server address is known yet; otherwise the server's code, with diskList
	 * filled.
	 */
	int GetCloudStorageList(String cameraID, List<CloudDiskType> diskList) {
		Log.e("myu", "GetCloudStorageList: server" + SystemParameterUtil.getCloudServerIP(getApplicationContext()));
		int retValue = 0;
		if(SystemParameterUtil.getCloudServerIP(getApplicationContext()).length() > 0) {
			String url = "http://" + SystemParameterUtil.getCloudServerIP(getApplicationContext()) + ":8080/CloudAlarmCenter/pre_register_cloud2.action";
			retValue = pcsKeyManager.RequestGetSystemCloudDiskList(url, cameraID, diskList);
		}
		else {
			retValue = -1;
		}
		return retValue;
	}

	/**
	 * Sends the cancel with the account credentials over a secure endpoint; -1 without a known
	 * cloud server.
	 */
	int CancelCloudStorage(String cameraID) {
		int retValue = 0;
		if(SystemParameterUtil.getCloudServerIP(getApplicationContext()).length() > 0) {
			String url = "https://" + SystemParameterUtil.getCloudServerIP(getApplicationContext()) + ":8443";
			retValue = pcsKeyManager.RequestCancelCloudDisk(url, account, password, cameraID);
		}
		else {
			retValue = -1;
		}
		return retValue;
	}

	/**
	 * Sizes a list to show every item without scrolling, used for the accessory list nested in
	 * each camera row: each item is measured unconstrained and dividers go between items. Example:
	 * 3 items of 40 px with 1 px dividers gives 120 + 2 = 122 px. Returns false when the list has
	 * no adapter.
	 */
	public static boolean setListViewHeightBasedOnItems(ListView listView) {
	    boolean result = false;
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter != null) {

	        int numberOfItems = listAdapter.getCount();
	        // Get total height of all items.
	        int totalItemsHeight = 0;
	        for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {

	            View item = listAdapter.getView(itemPos, null, listView);
	            item.measure(0, 0);
	            totalItemsHeight += item.getMeasuredHeight();
	        }
	        // Get total height of all item dividers.
	        int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);

	        // Set list height.
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        params.height = totalItemsHeight + totalDividersHeight;
	        listView.setLayoutParams(params);
	        listView.requestLayout();

	        result = true;
	    }

	    return result;
	}

	/**
	 * Opens the group editor by fetching groups; reply 2016 (MY_MESSAGE_GET_GROUP_LIST_RESULT2)
	 * shows the panel.
	 */
	public void OnClickGroupEdit(View v) {
		isProgress = true;
		setUIToWait(isProgress);
		final int seq = ++requestSeq;
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg2 = seq;

				ArrayList<DevGroup> groupList = new ArrayList<DevGroup>();
	    		int retValue = GetGroupList(groupList);
	    		msg.what = 2016;
				msg.arg1 = retValue;
				msg.obj = groupList;
				handler.sendMessage(msg);
	        }
	    });
	    workThread.start();
	}

	/**
	 * Leaving the editor reloads everything, so renames and deletions show in the group bar.
	 */
	public void OnClickGroupEditHide(View v) {
		FrameLayout r = (FrameLayout)findViewById(R.id.layoutGroupEdit);
		r.setVisibility(View.GONE);

		hideKeyboard();
		StartRefreshList();
	}

	/**
	 * The long-press hint is hidden while the add panel covers the editor.
	 */
	public void OnClickAddGroup(View v) {
    	FrameLayout r = (FrameLayout)findViewById(R.id.layoutGroupAdd);
		r.setVisibility(View.VISIBLE);

		FrameLayout rGroup = (FrameLayout)findViewById(R.id.layoutGroupEdit);
   		TextView text =  (TextView) rGroup.findViewById(R.id.textView7);
		text.setVisibility(View.INVISIBLE);

    }

	/**
	 * Acts only when deleteGroupID is set; the grid's delete buttons call DeleteGroup directly
	 * instead.
	 */
	public void OnClickDeleteGroup(View v) {
		if(deleteGroupID != -1) {
			//Create a new Dialog
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);  //without edge of phone screen
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog_yes_no);
			dialogView.setCancelable(false);

			TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
			buttonCancel.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	dialogView.dismiss();
		        }
		    });

			buttonConfirm.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	dialogView.dismiss();
		        	isProgress = true;
					setUIToWait(isProgress);
					final int seq = ++requestSeq;
					Thread workThread = new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							msg.arg2 = seq;

				    		int retValue = DeleteGroup(deleteGroupID);
							msg.what = 2017;
							msg.arg1 = retValue;
							handler.sendMessage(msg);
				        }
				    });
				    workThread.start();
		        }
		    });


			textView.setText(getString(R.string.my_delete));

			dialogView.show();
		}
	}

	public void OnClickAddGroupCancel(View v) {
		FrameLayout r = (FrameLayout)findViewById(R.id.layoutGroupAdd);
		r.setVisibility(View.GONE);

		FrameLayout rGroup = (FrameLayout)findViewById(R.id.layoutGroupEdit);
   		TextView text =  (TextView) rGroup.findViewById(R.id.textView7);
		text.setVisibility(View.VISIBLE);
	}

	/**
	 * An empty name shows an error; otherwise AddGroup runs on a worker and reply 2015
	 * (MY_MESSAGE_ADD_GROUP_RESULT) closes the add panel and reloads the editor.
	 */
	public void OnClickAddGroupOK(View v) {

		EditText editGroupName = (EditText)((FrameLayout)findViewById(R.id.layoutGroupAdd)).findViewById(R.id.editText1);
		final String groupName = editGroupName.getText().toString();
		if(groupName == null || groupName.length() == 0) {
			Log.e("myu", "groupName null or empty " + groupName);
			//Create a new Dialog
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);  //without edge of phone screen
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);

			TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	dialogView.dismiss();
		        }
		    });
			textView.setText(getString(R.string.my_group_name_empty));
			dialogView.show();
		}
		else {
			isProgress = true;
			setUIToWait(isProgress);
			final int seq = ++requestSeq;
			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.arg2 = seq;

		    		int retValue = AddGroup(groupName);
					msg.what = 2015;
					msg.arg1 = retValue;
					handler.sendMessage(msg);
		        }
		    });
		    workThread.start();
		}
	}

	/**
	 * Creates a group with an empty description; -113 leads to one relogin and retry, and a failed
	 * login returns its code.
	 */
	int AddGroup(String groupName) {
		int retValue = 0;
		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		retValue = ValtaBexApplication.mUserSysClient.Request_create_device_group(groupName, "");
		// Session expired: log in again and retry
		if(retValue == -113) {
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,
					ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
			if(retValueLogin == 0) {
				retValue = ValtaBexApplication.mUserSysClient.Request_create_device_group(groupName, "");
			}
			else {
				retValue = retValueLogin;
			}
		}
		return retValue;
	}

    public void OnClickMapView(View view){
    }

	/**
	 * Fetches custom info and the module list of cameraShowAdvance, each through the relogin loop;
	 * a failed login ends a loop with the login's code. arg1 reports the module-list result, and
	 * obj carries the custom-info list only when that request ended with 0; the 5467 handler
	 * merges it into moduleListDisplay.
	 */
	public void GetModuleList(){
		isProgress = true;
        setUIToWait(true);
        final int seq = ++requestSeq;
        Thread workThread = new Thread(new Runnable(){
        	@Override
        	public void run() {
        		Message msg = new Message();
        		
        		msg.arg2 = seq;

        		ArrayList<RFModuleCustomInfo> list = new ArrayList<RFModuleCustomInfo>();
        		int retValue;
        		int retValue1;
        		
    			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
    			retValue1 = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleCustomInfo(cameraShowAdvance, null, list);
    			
                while((retValue1 == -1113) || (retValue1 == -1114) || (retValue1 == -1117)){//Retry, logging in again unless the code is -1117.
                	if(retValue1 == -1117){
                		retValue1 = 0;
                	}else{		
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue1 = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                	}
                	if(retValue1 == 0){
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue1 = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleCustomInfo(cameraShowAdvance, null, list);
                	}
        		}
    			
                // listRFModule is shared static state, cleared here on the worker just before the
                // fetch refills it.
                listRFModule.clear();
    			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
    			retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance, listRFModule, false);

                while((retValue == -1113) || (retValue == -1114) || (retValue == -1117)){//Retry, logging in again unless the code is -1117.
                	if(retValue == -1117){
                		retValue = 0;
                	}else{
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                	}
                	if(retValue == 0){
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance, listRFModule, false);
                	}
                }
        		
                if ((retValue == -1112) || (retValue == -1122)){//One more try on these codes.
                	ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                	retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance, listRFModule, false);
                }
        		
        		msg.what = 5467;//Module-list request has been responded.
        		msg.arg1 = retValue;

        		// A failed custom-info request sends null, which the handler treats as nothing
        		// received.
        		if(retValue1 == 0){
        			msg.obj = list;
            	}else{
            		msg.obj = null;
            	}
        		
        		handler.sendMessage(msg);
        	}
        });
		workThread.start();
	}

	/**
	 * Clears the displayed accessories first, then fetches the module list and custom info in that
	 * order with the same loops; arg1 reports the custom-info result and obj always carries that
	 * list, from which the 2099 handler rebuilds moduleListDisplay.
	 */
	public void GetAccessoryList(){
		moduleListDisplay.clear();
		adapterAccessory.notifyDataSetChanged();
		
		isProgress = true;
        setUIToWait(true);
        final int seq = ++requestSeq;
        Thread workThread = new Thread(new Runnable(){
        	@Override
        	public void run() {
        		Message msg = new Message();
        		
        		msg.arg2 = seq;

        		ArrayList<RFModuleCustomInfo> list = new ArrayList<RFModuleCustomInfo>();
        		int retValue;
        		int retValue1;
        		
                listRFModule.clear();
    			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
    			retValue1 = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance, listRFModule, false);

                while((retValue1 == -1113) || (retValue1 == -1114) || (retValue1 == -1117)){//Retry, logging in again unless the code is -1117.
                	if(retValue1 == -1117){
                		retValue1 = 0;
                	}else{
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue1 = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                	}
                	if(retValue1 == 0){
                		retValue1 = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance, listRFModule, false);
                	}
                }
                
                if ((retValue1 == -1112) || (retValue1 == -1122)){//One more try on these codes.
        			ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance, listRFModule, false);
                }

    			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
    			retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleCustomInfo(cameraShowAdvance, null, list);

                while((retValue == -1113) || (retValue == -1114) || (retValue == -1117)){//Retry, logging in again unless the code is -1117.
                	if(retValue == -1117){
                		retValue = 0;
                	}else{		
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                	}
                	if(retValue == 0){
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleCustomInfo(cameraShowAdvance, null, list);
                	}
        		}
    			
        		
        		msg.what = 2099;//Module custom-info request has been responded.
        		msg.arg1 = retValue;
        		
        		msg.obj = list;

        		handler.sendMessage(msg);
        	}
        });
		workThread.start();
	}

    /**
     * Turns on every displayed accessory whose module info is known and whose state is not 2, the
     * state rows show as text rather than a checkbox; reply 3001 re-reads the lists on success.
     */
    public void OnClickAccessoryOn(View view){
		isProgress = true;
        setUIToWait(true);
        final int seq = ++requestSeq;
        Thread workThread = new Thread(new Runnable(){
        	@Override
        	public void run() {
        		Message msg = new Message();
        		
        		msg.arg2 = seq;
        		
        		ArrayList<String> ids = new ArrayList<String>();
        		for(int i = 0; i < moduleListDisplay.size(); i++){
        			if(moduleListDisplay.get(i).info != null && moduleListDisplay.get(i).info.getEnable() != 2){
        				ids.add("" + moduleListDisplay.get(i).customInfo.getID());
        			}
        		}
        		
        		int retValue;
        			
    			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
    			retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, 1, 1);

                while((retValue == -1113) || (retValue == -1114) || (retValue == -1117)){//Retry, logging in again unless the code is -1117.
                	if(retValue == -1117){
                		retValue = 0;
                	}else{
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                	}
                	if(retValue == 0){
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, 1, 1);
                	}
        		}
        		
        		msg.what = 3001;
        		msg.arg1 = retValue;
        		handler.sendMessage(msg);
        	}
        });
		workThread.start();
    }

    /**
     * Same selection as OnClickAccessoryOn, sent with 0, 0 to turn them off.
     */
    public void OnClickAccessoryOff(View view){
		isProgress = true;
        setUIToWait(true);
        final int seq = ++requestSeq;
        Thread workThread = new Thread(new Runnable(){
        	@Override
        	public void run() {
        		Message msg = new Message();
        		
        		msg.arg2 = seq;
        		
        		ArrayList<String> ids = new ArrayList<String>();
        		for(int i = 0; i < moduleListDisplay.size(); i++){
        			if(moduleListDisplay.get(i).info != null && moduleListDisplay.get(i).info.getEnable() != 2){
        				ids.add("" + moduleListDisplay.get(i).customInfo.getID());
        			}
        		}
        		
        		int retValue;
        			
    			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
    			retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, 0, 0);

                while((retValue == -1113) || (retValue == -1114) || (retValue == -1117)){//Retry, logging in again unless the code is -1117.
                	if(retValue == -1117){
                		retValue = 0;
                	}else{
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                	}
                	if(retValue == 0){
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, 0, 0);
                	}
        		}
        		
        		msg.what = 3001;
        		msg.arg1 = retValue;
        		handler.sendMessage(msg);
        	}
        });
		workThread.start();
    }

    /**
     * Toggles the edit grid between tick mode (0) and edit mode (1), always hiding the add panel.
     * Leaving edit mode sends each non-empty new name as an update for the group at the same index
     * in groupListAll, then reloads the editor with 2016.
     */
    public void OnClickModifyGroup(View view){
		FrameLayout layoutGroupEdit = (FrameLayout)findViewById(R.id.layoutGroupEdit);

		Button btn;
		btn = (Button)layoutGroupEdit.findViewById(R.id.button13);
		Button buttonAdd;
		buttonAdd = (Button)layoutGroupEdit.findViewById(R.id.button14);
		
		TextView textLongPress;
		textLongPress = (TextView)layoutGroupEdit.findViewById(R.id.textView7);
		
		FrameLayout layoutGroupAdd = (FrameLayout)findViewById(R.id.layoutGroupAdd);
		
		layoutGroupAdd.setVisibility(View.GONE);


		if(isModify != 0){//Modify process started: finish it.
			textLongPress.setVisibility(View.VISIBLE);
			buttonAdd.setVisibility(View.VISIBLE);
			btn.setText(R.string.my_modify);
			
			isModify = 0;
			
			int isGroupNameChanged = 0;
			for(int i = 0; i < arrayListNewGroupName.size(); i++){
				if(arrayListNewGroupName.get(i).length() > 0){
					isGroupNameChanged = 1;
					break;
				}
			}
			
			// Without any rename, leaving edit mode only changes the buttons locally.
			if(isGroupNameChanged == 1){
				isProgress = true;
				setUIToWait(true);
				
				final int seq = ++requestSeq;
				Thread workThread = new Thread(new Runnable(){
		        	@Override
		        	public void run() {
		        		Message msg = new Message();
		        		msg.arg2 = seq;
		        		ArrayList<DevGroup> groupList = new ArrayList<DevGroup>();
		                
		        		for(int i = 0; i < arrayListNewGroupName.size(); i++){
		        			if(arrayListNewGroupName.get(i).length() > 0){
		        				//Modify 
		        				DevGroup tmpGroup = groupListAll.get(i);
		        				// Index i means the same group in both lists, because
		        				// arrayListNewGroupName was sized from the group list the grid
		        				// shows and groupListAll was filled from it in the same order.
		        				tmpGroup.setGroupName(arrayListNewGroupName.get(i));
		        				ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		        				Log.e("myu", "Request_update_device_group_info " + tmpGroup.getGroupID() +
		        						" " + tmpGroup.getGroupName());
		        				ValtaBexApplication.mUserSysClient.Request_update_device_group_info(tmpGroup.getGroupID(), tmpGroup);
		        			}
		        		}
		        		
		        		//Do a new get group request.
		        		int retValue = GetGroupList(groupList);		        		
		        		msg.what = 2016;
		        		msg.arg1 = retValue;
		        		msg.obj = groupList;
		        		
		        		handler.sendMessage(msg);
		        	}
		        });
				workThread.start();
			}	
		}else{
			textLongPress.setVisibility(View.INVISIBLE);
			buttonAdd.setVisibility(View.INVISIBLE);
			btn.setText(R.string.my_complete);
			
			isModify = 1;
		}
		
		// Redraw so every cell switches between tick and edit controls.
		groupGridAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the soft keyboard of whichever view has focus; nothing happens when no view has focus.
     */
    private void hideKeyboard() {   
        // 得到输入法管理器   
        View view = getCurrentFocus();   
            if (view != null) {   
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),  
            InputMethodManager.HIDE_NOT_ALWAYS);   
        }   
    } 

    /**
     * Blocking network call, which callers run on a worker thread. Only -113 triggers a new login
     * with this device's id, and the request is retried once. Any other code is returned as it is.
     */
    int ModifyCameraGroup(String cameraID, long groupID){
    	ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.Request_modify_device_group(cameraID, groupID);

        if(retValue == -113){//Log in again and retry.
        	ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
    		retValue = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
    		
        	// A failed relogin leaves its own code in retValue, since one variable holds both.
        	if(retValue == 0){
        		retValue = ValtaBexApplication.mUserSysClient.Request_modify_device_group(cameraID, groupID);
        	}
		}
        
    	return(retValue);
    }

   	/**
   	 * Deletes a group with one relogin retry on -113; on success a deleted selected or stored
   	 * group falls back to the default group. Runs on a worker thread and writes selectGroupID from
   	 * there.
   	 */
   	int DeleteGroup(long groupID){
    	ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.Request_del_device_group(groupID);

        if(retValue == -113){//Log in again and retry.
        	ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
    		retValue = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
        	if(retValue == 0){
        		retValue = ValtaBexApplication.mUserSysClient.Request_del_device_group(groupID);
        	}
		}
        if(retValue == 0){
			if(groupID == selectGroupID){
				selectGroupID = defaultGroupID;
				Log.e("myu","selectGroupID = defaultGroupID" + selectGroupID);
			}

			if(groupID == SystemParameterUtil.getCameraGroupID(AccountCameraListActivity.this)){
				SystemParameterUtil.setCameraGroupID(AccountCameraListActivity.this, defaultGroupID);
        	}
        }
        
	    return(retValue);
    }

	/**
	 * Lists the move candidates; the chosen index is stored in textView12's tag for the OK button.
	 */
	public void OnClickCameraNameList(View view){
		if(cameraTmpName != null){
			ContextThemeWrapper cw = new ContextThemeWrapper( AccountCameraListActivity.this, R.style.AlertDialogTheme );
			
			new AlertDialog.Builder(cw)
            .setTitle("")
            .setIcon(R.drawable.ic_launcher)
            .setItems(cameraTmpName, new DialogInterface.OnClickListener() {

         	@Override
         	public void onClick(DialogInterface dialog, int which) {//点击对话框中的条目事件 
         		Log.i("myu", "i"+which);
         		TextView textTmp = (TextView)findViewById(R.id.textView12);
         		textTmp.setTag(which);
         		textTmp.setText(cameraTmpName[which]);
         		}
         	})
            .show();
		}	
	}

	public void OnClickModifyCameraGroupCancel(View view){
		FrameLayout layoutModifyCameraGroup = (FrameLayout)findViewById(R.id.layoutModifyCameraGroup);
		
		layoutModifyCameraGroup.setVisibility(View.GONE);
	}

    /**
     * Moves the picked default-group camera into the selected group; reply 2019 closes the panel
     * and refreshes.
     */
    public void OnClickModifyCameraGroupOK(View view){
    	if(cameraTmpName != null){
    		TextView textTmp = (TextView)findViewById(R.id.textView12);
    		
    		// The tag was set to 0 when the picker opened, so an index is always present.
    		final int i = (Integer) textTmp.getTag();
    		
    		Log.e("myu","OnClickModifyCameraGroupOK " + i + " " + selectGroupID);
    		Log.e("myu","OnClickModifyCameraGroupOK cameraID" + cameraListToGroup.get(i).id + " " + selectGroupID);
    		
			isProgress = true;
			setUIToWait(true);
			final int seq = ++requestSeq;
			Thread workThread = new Thread(new Runnable() {
    			@Override
        		public void run() {
        			Message msg = new Message();
        			msg.arg2 = seq;

        			int retValue;
        			retValue = ModifyCameraGroup(cameraListToGroup.get(i).id, selectGroupID);			
        			
        			msg.what = 2019;
            		msg.arg1 = retValue;
            		    				
            		handler.sendMessage(msg);
        		}
			});
			workThread.start();
    	}
    }

    /**
     * Builds each camera row from AccountCameraInfo and wires its buttons. Views are recycled, so
     * visibility and listeners are set on every call rather than assumed from the previous row.
     */
    class AccountCameraListItemAdapter extends ArrayAdapter<AccountCameraInfo>{
        List<AccountCameraInfo> cameraList = null;
        AccountCameraListItemAdapter myThis = this;

        public AccountCameraListItemAdapter(Context context, int textViewResourceId, List<AccountCameraInfo> objects) {
            super(context, textViewResourceId, objects);
            cameraList = objects;
        }

        public AccountCameraListItemAdapter(Context context, List<AccountCameraInfo> objects) {
            super(context, R.layout.account_camera_listitem, objects);
            cameraList = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = null;
            if (convertView != null) {
                view = convertView;
            } else {
                view = inflater.inflate(
                        R.layout.account_camera_listitem, null);
            }
            // Each row's inner list uses the shared accessory adapter, sized to all items; it
            // starts hidden and is shown only in the expanded row below.
            final ListView listAccessory = (ListView) view.findViewById(R.id.listView1);
            listAccessory.setVisibility(View.GONE);
            listAccessory.setAdapter(adapterAccessory);
            setListViewHeightBasedOnItems(listAccessory);


            final AccountCameraInfo tmpCameraMy = cameraList.get(position);
            FrameLayout layoutChecking = (FrameLayout)view.findViewById(R.id.layoutChecking);
            FrameLayout layoutCameraProgress = (FrameLayout)view.findViewById(R.id.layoutCameraProgress);
            layoutChecking.setVisibility(View.GONE);
            AccountCameraChecking tmpCamChecking = null;
            boolean isCameraChecking = false;
            // A pending check in state 0 or 1 for this camera shows the overlay with a bar sized
            // from its countdown.
            for(int i=0;i<listCameraChecking.size();i++){
                tmpCamChecking = listCameraChecking.get(i);
                if(tmpCamChecking.id.equals(tmpCameraMy.id)) {
                    if(tmpCamChecking.statusChecking == 0 || tmpCamChecking.statusChecking == 1){
                        isCameraChecking = true;
                        Log.e("myu","tmpCamChecking.countChecking "+tmpCamChecking.countChecking+" "+tmpCamChecking.id);
                        int width = layoutChecking.getWidth();
                        Log.e("myu","layoutChecking "+width);
                        if(width>0){
                            // Bar width is proportional to the remaining ticks, anchored right.
                            // Example: width 700 and countChecking 35 give 350 px. Width is 0
                            // before the first layout, and then the bar keeps its previous size.
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tmpCamChecking.countChecking*width/70, (int)layoutCameraProgress.getHeight());
                            params.gravity = Gravity.RIGHT;
                            layoutCameraProgress.setLayoutParams(params);
                        }
                        break;
                    }
                }
            }
            if(isCameraChecking){
                layoutChecking.setVisibility(View.VISIBLE);
                // The first draw after queueing starts the background check; moving to 1 keeps
                // later redraws from starting another.
                if(tmpCamChecking.statusChecking == 0){
                    tmpCamChecking.statusChecking = 1;
                    Message msgCheck = new Message();
                    msgCheck.what = 2020;
                    msgCheck.obj = tmpCamChecking;
                    handler.sendMessage(msgCheck);
                }
            }

            TextView textType = (TextView) view.findViewById(R.id.textView1);
            final TextView textID = (TextView) view.findViewById(R.id.textView2);
            TextView textName = (TextView) view.findViewById(R.id.textView3);
            TextView textOnline = (TextView) view.findViewById(R.id.textView4);
            TextView textSharingUser = (TextView) view.findViewById(R.id.textView8);

            TextView textAlarm = (TextView) view.findViewById(R.id.textView6);
            TextView textCloud = (TextView) view.findViewById(R.id.TextView02);
            ImageView imageOwnOff = (ImageView) view.findViewById(R.id.imageView2);
            ImageView imageOwnOn = (ImageView) view.findViewById(R.id.imageView3);
            ImageView imageShareOff = (ImageView) view.findViewById(R.id.imageView4);
            ImageView imageShareOn = (ImageView) view.findViewById(R.id.imageView5);
            ImageView imageCameraOff = (ImageView) view.findViewById(R.id.imageView6);
            ImageView imageCameraOn = (ImageView) view.findViewById(R.id.imageView7);
            ImageView imageCameraCloudOn = (ImageView) view.findViewById(R.id.imageView9);
            ImageView imageCameraCloudOff = (ImageView) view.findViewById(R.id.imageView10);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.layoutShare);
            View layoutCloud = (View) view.findViewById(R.id.LayoutCloud);

            Log.e("myu","tmpCameraMy.type "+tmpCameraMy.type);

            // Owned rows show the last access time; shared rows show the sharing label.
            if (tmpCameraMy.type == 0) {
                textType.setText("");
                imageOwnOff.setVisibility(View.VISIBLE);
                imageOwnOn.setVisibility(View.VISIBLE);
                imageShareOff.setVisibility(View.GONE);
                imageShareOn.setVisibility(View.GONE);
                textSharingUser.setVisibility(View.VISIBLE);
                layoutCloud.setVisibility(View.VISIBLE);
                if (tmpCameraMy.lastAccessTime != 0) {
                    Long tmpLong = tmpCameraMy.lastAccessTime * 1000;
                    Timestamp timestamp = new Timestamp(tmpLong);
                    Calendar calendar = Calendar.getInstance();
                    int yearNow = calendar.getTime().getYear();
                    int monthNow = calendar.getTime().getMonth();
                    int dateNow = calendar.getTime().getDate();
                    Long tmpLongNow = calendar.getTimeInMillis();
                    // Dates one and two days back, used to pick the relative wording.
                    tmpLongNow = tmpLongNow - 24*60*60*1000;
                    Long tmpLongNow_2 = tmpLongNow - 24*60*60*1000;
                    calendar.setTimeInMillis(tmpLongNow);
                    int yearNow_1 = calendar.getTime().getYear();
                    int monthNow_1 = calendar.getTime().getMonth();
                    int dateNow_1 = calendar.getTime().getDate();

                    calendar.setTimeInMillis(tmpLongNow_2);
                    int yearNow_2 = calendar.getTime().getYear();
                    int monthNow_2 = calendar.getTime().getMonth();
                    int dateNow_2 = calendar.getTime().getDate();

                    calendar.setTimeInMillis(tmpLong);
                    int yearTmp = calendar.getTime().getYear();
                    int monthTmp = calendar.getTime().getMonth();
                    int dateTmp = calendar.getTime().getDate();
                    int hourTmp = (calendar.getTime().getHours());

                    Log.e("mqtt", "timestamp: " + timestamp);
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String Language=getLocalLanguage();
                    // Only zh_CN gets relative patterns chosen by whether the access was
                    // yesterday, the day before, today, this month, this year or earlier; other
                    // locales keep the "yyyy-MM-dd HH:mm:ss" pattern set above.
                    if(Language.equals("zh_CN")) {

                    if(yearTmp == yearNow_1 && monthTmp == monthNow_1 && dateTmp == dateNow_1){
                        df = new SimpleDateFormat("昨天 HH:mm");
                    }else if(yearTmp == yearNow_2 && monthTmp == monthNow_2 && dateTmp == dateNow_2){
                        df = new SimpleDateFormat("前天 HH:mm");
                    }else if(yearNow == yearTmp){
                        if(monthNow == monthTmp && dateNow == dateTmp){
                            df = new SimpleDateFormat("今天 HH:mm");
                        } else if(monthNow == monthTmp){
                            df = new SimpleDateFormat("本月d日 HH:mm");
                        } else{
                            df = new SimpleDateFormat("M月d日 HH:mm");
                        }

                    } else{
                        df = new SimpleDateFormat("yy年M月d日 HH:mm");
                    }

                    }
                    String str = df.format(timestamp);
                    textSharingUser.setText(getString(R.string.my_last_access)+":"+str);
                } else {
                    textSharingUser.setText(AccountCameraListActivity.this.getString(R.string.my_never_access));
                }
            } else if (tmpCameraMy.type == 1) {
                String strType = "分享";
                textType.setText(strType);
                imageOwnOff.setVisibility(View.GONE);
                imageOwnOn.setVisibility(View.GONE);
                imageShareOff.setVisibility(View.VISIBLE);
                imageShareOn.setVisibility(View.VISIBLE);
                textSharingUser.setVisibility(View.VISIBLE);
                textSharingUser.setText(tmpCameraMy.sharingUser);
                layoutCloud.setVisibility(View.VISIBLE);
            }

            textID.setText(tmpCameraMy.id);
            textName.setText(tmpCameraMy.name);

            // Status picks the online text and camera icons, and hides the owned or shared icon of
            // the opposite state.
            if (tmpCameraMy.status == 1) {
                textOnline.setText("在线");
                imageCameraOff.setVisibility(View.INVISIBLE);
                imageCameraOn.setVisibility(View.VISIBLE);
                imageOwnOff.setVisibility(View.GONE);
                imageShareOff.setVisibility(View.GONE);
            } else if (tmpCameraMy.status == 0){
                textOnline.setText("离线");
                imageCameraOn.setVisibility(View.INVISIBLE);
                imageCameraOff.setVisibility(View.VISIBLE);
                imageOwnOn.setVisibility(View.GONE);
                imageShareOn.setVisibility(View.GONE);
            }

            final Button buttonAlarm = (Button) view.findViewById(R.id.button2);
            final ImageView imageFlagAlarm = (ImageView) view.findViewById(R.id.imageView11);
            final ImageView imageFlagCloud = (ImageView) view.findViewById(R.id.imageView12);
            ImageView imageFlagModule =  (ImageView) view.findViewById(R.id.ImageView01);
            View layoutShare = (View) view.findViewById(R.id.LayoutShare);
            imageFlagModule.setVisibility(View.GONE);
            // The module flag shows when this camera itself reported module ability.
            if(tmpCameraMy.cameraModuleAbility == 1){
                imageFlagModule.setVisibility(View.VISIBLE);
            }

            final Button buttonCloud = (Button)view.findViewById(R.id.Button01);
            Log.e("myu","tmpCameraMy.cloudStorageOpened "+tmpCameraMy.cloudStorageOpened);
            // Positive cloud values show the flag; 1 and 2 pick different icons, and the label is
            // the same either way.
            if (tmpCameraMy.cloudStorageOpened > 0) {
                if(tmpCameraMy.cloudStorageOpened == 1){
                    imageFlagCloud.setImageResource(R.drawable.account_flag_cloud);
                }else if(tmpCameraMy.cloudStorageOpened == 2){
                    imageFlagCloud.setImageResource(R.drawable.account_cloud_dropbox);
                }
                textCloud.setText(AccountCameraListActivity.this.getString(R.string.my_cloud_storage));
                imageFlagCloud.setVisibility(View.VISIBLE);
                buttonCloud.setBackgroundResource(R.drawable.account_cloud_btn);
            } else {
                textCloud.setText(AccountCameraListActivity.this.getString(R.string.my_cloud_storage));
                imageFlagCloud.setVisibility(View.INVISIBLE);
                buttonCloud.setBackgroundResource(R.drawable.account_cloud_btn_0);
            }
            // The alarm button has three faces: an alarm toggle for shared cameras while
            // isShareAccessory is 0, an accessory button for module-capable cameras (this row's
            // flag or the last show-advance flag), and the alarm toggle otherwise. Registration
            // state sets the toggle icon and the flags.
            if (tmpCameraMy.alarmRegistered != -1) {
                if(tmpCameraMy.type == 1 && ValtaBexApplication.isShareAccessory == 0){
                    buttonAlarm.setBackgroundResource(R.drawable.account_alarm_off_icon);
                    textAlarm.setText(AccountCameraListActivity.this.getString(R.string.my_not_notify));
                }else if(tmpCameraMy.cameraModuleAbility == 1 || cameraModuleAbility == 1){
                    buttonAlarm.setBackgroundResource(R.drawable.account_wifi_accessory);
                    textAlarm.setText(AccountCameraListActivity.this.getString(R.string.my_wifi_accessory));
                }else{
                    buttonAlarm.setBackgroundResource(R.drawable.account_alarm_off_icon);
                    textAlarm.setText(AccountCameraListActivity.this.getString(R.string.my_not_notify));
                }

                imageCameraCloudOn.setVisibility(View.VISIBLE);
                imageCameraCloudOff.setVisibility(View.GONE);
                imageFlagAlarm.setVisibility(View.VISIBLE);
            } else {
                if(tmpCameraMy.type == 1 && ValtaBexApplication.isShareAccessory == 0){
                    buttonAlarm.setBackgroundResource(R.drawable.account_alarm_icon_btn);
                    textAlarm.setText(AccountCameraListActivity.this.getString(R.string.my_notify));
                }else if(tmpCameraMy.cameraModuleAbility == 1 || cameraModuleAbility == 1){
                    buttonAlarm.setBackgroundResource(R.drawable.account_wifi_accessory);
                    textAlarm.setText(AccountCameraListActivity.this.getString(R.string.my_wifi_accessory));
                }else{
                    buttonAlarm.setBackgroundResource(R.drawable.account_alarm_icon_btn);
                    textAlarm.setText(AccountCameraListActivity.this.getString(R.string.my_notify));
                }
                imageCameraCloudOff.setVisibility(View.VISIBLE);
                imageCameraCloudOn.setVisibility(View.GONE);
                imageFlagAlarm.setVisibility(View.INVISIBLE);
            }

            buttonCloud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Log.e("myu", "onItemClick: tmpCameraMy.cloudStorageOpened " + position + " " + tmpCameraMy.cloudStorageOpened + " " + SystemParameterUtil.getCloudServerIP(AccountCameraListActivity.this.getApplicationContext()));
                    // An unknown cloud state (-999 not queried, -1 no answer) is queried again
                    // before deciding.
                    if (tmpCameraMy.cloudStorageOpened == -999 || tmpCameraMy.cloudStorageOpened == -1) {
                        ClientAuthCtx ctx = new ClientAuthCtx();
                        ctx.setCamID(tmpCameraMy.id);
                        ctx.setGroupID(tmpCameraMy.sn);
                        ctx.setUserName(account);
                        ctx.setPass(password);

                       Map<String, String> pcsStatus = null;
                        try {
                            if(SystemParameterUtil.getCloudServerIP(AccountCameraListActivity.this.getApplicationContext()).length()==0) {
                                UserClientServerCollection set = new UserClientServerCollection();
                                int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(AccountCameraListActivity.this.getApplicationContext()), set);
                                if (retTmp == 0) {
                                    SystemParameterUtil.setCloudServerIP(AccountCameraListActivity.this.getApplicationContext(), set.getUserSysServer().getServerUrl());
                                }
                            }
                            if(SystemParameterUtil.getCloudServerIP(AccountCameraListActivity.this.getApplicationContext()).length()>0) {
                                pcsStatus = pcsKeyManager.CheckCameraPCSStatus("http://" + SystemParameterUtil.getCloudServerIP(AccountCameraListActivity.this.getApplicationContext()) + ":8080/CloudAlarmCenter/GetAuthstatusAction.action", ctx);
                            }
                        } catch (ClientProtocolException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        Log.e("myu","pcsStatus "+pcsStatus);
                        if (pcsStatus != null && pcsStatus.get("pcs_register") !=null && pcsStatus.get("pcs_type") !=null) {
                            tmpCameraMy.cloudStorageOpened = Integer.parseInt(pcsStatus.get("pcs_type"));
                        }
                    }
                    // No cloud storage: owners fetch the purchasable disk list (reply 2010 opens
                    // the list screen), shared cameras get an explanation. Otherwise the cloud
                    // data screen opens with request code 4.
                    if (tmpCameraMy.cloudStorageOpened <= 0) {
                        if(tmpCameraMy.type == 0){
                            isProgress = true;
                            setUIToWait(true);
                            final int seq = ++requestSeq;
                            Thread workThread = new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if(tmpCameraMy.cloudStorageOpened <= 0){
                                                Message msg = new Message();
                                                msg.arg2 = seq;
                                                ArrayList<CloudDiskType> diskList = new ArrayList<>();
                                                int retValue = GetCloudStorageList(tmpCameraMy.id,diskList);
                                                msg.what = 2010;
                                                msg.arg1 = retValue;
                                                msg.obj = diskList;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    });
                            workThread.start();
                        }else {
                            Dialog dialogView = new Dialog(AccountCameraListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogView.setContentView(R.layout.account_dialog);
                            dialogView.setCancelable(false);
                            TextView textView = dialogView.findViewById(R.id.textView2);
                            Button buttonCancel = dialogView.findViewById(R.id.button1);
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogView.dismiss();

                                }
                            });
                            textView.setText(getString(R.string.no_cloud_storage));

                            dialogView.show();
                        }
                    } else {
                        Intent intent = new Intent(AccountCameraListActivity.this, AccountCloudDataListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("cameraSN", tmpCameraMy.sn);
                        bundle.putString("cameraID", tmpCameraMy.id);
                        bundle.putString("cameraName", tmpCameraMy.name);
                        bundle.putString("account", account);
                        bundle.putString("password", password);
                        bundle.putInt("cameraType", tmpCameraMy.type);
                        intent.putExtras(bundle);
                        AccountCameraListActivity.this.startActivityForResult(intent, 4);
                    }
                }
            });

            buttonAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Log.e("myu", "onItemClick: " + position);
                    // Shared camera without accessory sharing: toggle alarm registration. A
                    // registration id other than -1 is cancelled by id; otherwise this phone is
                    // registered.
                    if (tmpCameraMy.type == 1 && ValtaBexApplication.isShareAccessory == 0) {

                        cameraConnecting = tmpCameraMy;
                                        isProgress = true;
                                        setUIToWait(true);
                                        final int seq = ++requestSeq;
                                        Thread workThread = new Thread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (tmpCameraMy.alarmRegistered != -1) {
                                                            Message msg = new Message();
                                                            msg.arg2 = seq;
                                                            int retValue = UnRegisterAlarm(tmpCameraMy.alarmRegistered);
                                                            msg.what = 2008;
                                                            msg.arg1 = retValue;
                                                            msg.obj = tmpCameraMy.id;
                                                            handler.sendMessage(msg);

                                                        } else {
                                                            Message msg = new Message();
                                                            msg.arg2 = seq;
                                                            int retValue = RegisterAlarm(cameraConnecting.id);
                                                            msg.what = 2007;
                                                            msg.arg1 = retValue;
                                                            msg.obj = tmpCameraMy.id;
                                                            handler.sendMessage(msg);
                                                        }
                                                    }
                                                });
                                        workThread.start();
                    }else{
                        // Module-capable camera: collapse the advanced panel and open the
                        // accessory screen, handing the camera object over through its static
                        // field.
                        if (tmpCameraMy.cameraModuleAbility == 1 || cameraModuleAbility == 1) {
                            LinearLayout layoutPIR = (LinearLayout) findViewById(R.id.LinearLayout01);
                            layoutPIR.setVisibility(View.GONE);
                            Log.e("myu", "click layoutAdvance hide");
                            for(int j=0;j<listShowAdvance.size();j++){
                                if(textID.getText().toString().equals(listShowAdvance.get(j))) {
                                    listShowAdvance.remove(j);
                                    break;
                                }
                            }
                            moduleListDisplay.clear();
                            adapterAccessory.notifyDataSetChanged();
                            Log.e("myu", "send MY_MESSAGE_DISPLAY_CAMERA_LIST");
                            Message msg = new Message();
                            msg.what = 2012;
                            handler.sendMessage(msg);

                            Intent intent = new Intent(AccountCameraListActivity.this, AccountAccessoryListActivity.class);
                            AccountAccessoryListActivity.camInfo = tmpCameraMy;
                            Bundle bundle = new Bundle();
                            bundle.putString("cameraID", tmpCameraMy.id);
                            bundle.putString("password", password);
                            bundle.putString("account", account);
                            intent.putExtras(bundle);
                            AccountCameraListActivity.this.startActivity(intent);
                        } else {
                            cameraConnecting = tmpCameraMy;
                            // Registering shows a hint before the request; the request is the same
                            // toggle as above.
                            if (tmpCameraMy.alarmRegistered == -1) {
                                Toast.makeText(AccountCameraListActivity.this, getString(R.string.my_enable_alarm_hint), Toast.LENGTH_SHORT).show();
                            }
                            isProgress = true;
                            setUIToWait(true);
                            final int seq = ++requestSeq;
                            Thread workThread = new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (tmpCameraMy.alarmRegistered != -1) {
                                                Message msg = new Message();
                                                msg.arg2 = seq;
                                                int retValue = UnRegisterAlarm(tmpCameraMy.alarmRegistered);
                                                msg.what = 2008;
                                                msg.arg1 = retValue;
                                                msg.obj = tmpCameraMy.id;
                                                handler.sendMessage(msg);

                                            } else {
                                                Message msg = new Message();
                                                msg.arg2 = seq;
                                                int retValue = RegisterAlarm(cameraConnecting.id);
                                                msg.what = 2007;
                                                msg.arg1 = retValue;
                                                msg.obj = tmpCameraMy.id;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    });
                            workThread.start();
                        }
                    }
                }
            });

            Button sharebutton = (Button) view.findViewById(R.id.button1);
            // Only owned cameras can be shared onward.
            if (tmpCameraMy.type == 0) {
                layoutShare.setVisibility(View.VISIBLE);
                sharebutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(AccountCameraListActivity.this, AccountCameraShareListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("cameraID", textID.getText().toString());
                        bundle.putString("account", account);
                        bundle.putString("password", password);
                        intent.putExtras(bundle);
                        AccountCameraListActivity.this.startActivity(intent);
                    }
                });
            } else {
                layoutShare.setVisibility(View.GONE);
            }


            Button playButton = (Button) view.findViewById(R.id.button4);
            playButton.setBackgroundResource(R.drawable.account_no_snap);
            // Thumbnail: a saved .jpg snapshot of this camera, else a .png, scaled to 120×120;
            // with neither the placeholder background stays.
            File sdCardDir = Environment.getExternalStorageDirectory();
            String tmpImagePath = sdCardDir.getPath() + "/" + "account_wiseye_/snap" + "/" + tmpCameraMy.id+".jpg";
            Log.e("myu", "tmpImagePath: " + tmpImagePath);
            if (new File(tmpImagePath).exists()) {
                Log.e("myu", "tmpImagePath exist: " + tmpImagePath);
                Drawable d = Drawable.createFromPath(tmpImagePath);
                if (d != null) {
                    Bitmap b = ((BitmapDrawable) d).getBitmap();
                    if(b != null) {
                        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, 120, 120, false);
                        if (bitmapResized != null) {
                            playButton.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapResized));

                        }
                    }
                }
            }else{
                tmpImagePath = sdCardDir.getPath() + "/" + "account_wiseye_/snap" + "/" + tmpCameraMy.id+".png";
                if (new File(tmpImagePath).exists()) {
                    Log.e("myu", "tmpImagePath exist: " + tmpImagePath);
                    Drawable d = Drawable.createFromPath(tmpImagePath);
                    if (d != null) {
                        Bitmap b = ((BitmapDrawable) d).getBitmap();
                        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, 120, 120, false);
                        playButton.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapResized));
                    }
                }
            }

            // Only online cameras are playable; offline rows get their listener removed so a
            // recycled view does not keep one.
            if (tmpCameraMy.status == 1) {
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Log.e("myu", "onItemClick: " + position);
                        // Realigning the NVS counters reopens handlerNVS for this camera.
                        requestSeqConnect = requestSeq;
                        requestSeqConnectLast = requestSeqConnect;
                        connectNVSCount = 0;
                        cameraConnecting = tmpCameraMy;
                        isProgress = true;
                        setUIToWait(true);
                        Thread workThread = new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent internetIntent = new Intent(AccountCameraListActivity.this, VideoForMap.class);
                                        // The PTZ flag goes to the video screen through its static
                                        // field, once abilities were fetched.
                                        if (tmpCameraMy.abilityUpatated != 0) {
                                            VideoForMap.cameraPTZAbility = tmpCameraMy.cameraPTZAbility;
                                        }
                                        Bundle internetBundle = new Bundle();
                                        internetBundle.putString("mapFlag", "1");
                                        internetBundle.putInt("NVTid", Integer.valueOf(cameraConnecting.id));
                                        internetBundle.putString("account", "admin");
                                        internetBundle.putString("myNVSIP", cameraConnecting.nvsAddress);
                                        internetBundle.putString("myCameraSN", cameraConnecting.sn);
                                        internetBundle.putInt("myCameraID", Integer.valueOf(cameraConnecting.id));
                                        internetBundle.putLong("myNVSID", cameraConnecting.nvsID);
                                        internetBundle.putByteArray("myCameraDirectKey", cameraConnecting.directKey);
                                        internetBundle.putString("myLocalIP", cameraConnecting.localIP);
                                        internetBundle.putString("isShare", cameraConnecting.sharingUser);
                                        try{
                                            internetBundle.putString("cameraID", cameraConnecting.id);
                                            internetBundle.putString("LocalIp", cameraConnecting.localIP);
                                        }catch(IndexOutOfBoundsException e){
                                            Log.i("","Quill:cameraID!!!");

                                        }
                                        internetBundle.putString("account", "admin");
                                        internetBundle.putString("groupID", cameraConnecting.sn);
                                        Log.i("", "Rowan-----passwd---");
                                        internetBundle.putString("password", cameraConnecting.adminPassword);
                                        internetIntent.putExtras(internetBundle);
                                        try {
                                            // Request code 1: its result disconnects any NVS
                                            // connection.
                                            startActivityForResult(internetIntent, 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        isProgress = false;
                                        setUIToWait(false);
                                    }
                                });
                        workThread.start();
                    }
                });
            } else {
                playButton.setOnClickListener(null);
            }

            Button deleteButton = (Button) view.findViewById(R.id.button3);
            TextView textDelete = (TextView) view.findViewById(R.id.textView7);
            // In a non-default group the delete button opens a panel offering either moving the
            // camera to another group or deleting or unsharing it; in the default group it deletes
            // (owned) or removes the share (shared) after confirmation.
            if(selectGroupID != -1 && selectGroupID != defaultGroupID){
                textDelete.setText(R.string.my_remove);
                deleteButton.setBackgroundResource(R.drawable.account_button_remove);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         final FrameLayout layoutDeleteCameraFromGroup = (FrameLayout) findViewById(R.id.FrameLayout01);
                        layoutDeleteCameraFromGroup.setVisibility(View.VISIBLE);
                        final TextView textGroup = (TextView) layoutDeleteCameraFromGroup.findViewById(R.id.TextView02);
                        // The tag holds the index into groupListName and groupListAll; 0 is
                        // preselected.
                        textGroup.setTag(0);
                         textGroup.setText(groupListName[0]);
                        Button buttonShowGroupList = (Button) layoutDeleteCameraFromGroup.findViewById(R.id.Button06);
                        buttonShowGroupList.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AlertDialog.Builder(AccountCameraListActivity.this)
                                        .setTitle("")
                                        .setIcon(R.drawable.ic_launcher)
                                        .setItems(groupListName, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Log.i("myu", "i" + which);
                                                textGroup.setTag(which);
                                                textGroup.setText(groupListName[which]);
                                            }
                                        }).show();
                            }
                        });
                        final RadioButton radioMoveGroup = (RadioButton)layoutDeleteCameraFromGroup.findViewById(R.id.radioButton1);
                        final RadioButton radioDelete = (RadioButton)layoutDeleteCameraFromGroup.findViewById(R.id.RadioButton01);
                        // Each listener unchecks the other radio button, keeping the two
                        // exclusive.
                        radioMoveGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                radioDelete.setChecked(!isChecked);
                            }
                        });
                        radioDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                radioMoveGroup.setChecked(!isChecked);
                            }
                        });

                        Button buttonCancelDeleteCamera = (Button) layoutDeleteCameraFromGroup.findViewById(R.id.Button09);
                        buttonCancelDeleteCamera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e("myu", "buttonCancelDeleteCamera");
                                layoutDeleteCameraFromGroup.setVisibility(View.GONE);
                            }
                        });
                        Button buttonOKDeleteCamera = (Button) layoutDeleteCameraFromGroup.findViewById(R.id.Button07);
                        buttonOKDeleteCamera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e("myu", "buttonOKDeleteCamera");
                                layoutDeleteCameraFromGroup.setVisibility(View.GONE);
                                if(radioMoveGroup.isChecked()){
                                    isProgress = true;
                                    setUIToWait(true);
                                    final int seq = ++requestSeq;
                                    Thread workThread = new Thread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    Message msg = new Message();
                                                    msg.arg2 = seq;
                                                    // The tag index selects from groupListAll because
                                                    // groupListName was built from the same list in the
                                                    // same order.
                                                    int retValue = ModifyCameraGroup(textID.getText().toString(),groupListAll.get((int)textGroup.getTag()).getGroupID());
                                                    msg.what = 2019;
                                                    msg.arg1 = retValue;
                                                    handler.sendMessage(msg);
                                                }
                                            });
                                    workThread.start();
                                }else if(radioDelete.isChecked()) {
                                    // Owned cameras are deleted with their admin password; shared
                                    // ones only drop the share.
                                    if (tmpCameraMy.type == 0) {
                                        Dialog dialogView = new Dialog(AccountCameraListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialogView.setContentView(R.layout.account_dialog_yes_no);
                                        dialogView.setCancelable(false);
                                        TextView textView = dialogView.findViewById(R.id.textView2);
                                        Button buttonCancel = dialogView.findViewById(R.id.button1);
                                        Button buttonConfirm = dialogView.findViewById(R.id.button2);
                                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialogView.dismiss();

                                            }
                                        });
                                        buttonConfirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialogView.dismiss();
                                                isProgress = true;
                                                setUIToWait(true);
                                                final int seq = ++requestSeq;
                                                Thread workThread = new Thread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Message msg = new Message();
                                                                msg.arg2 = seq;
                                                                int retValue = DeleteCamera(textID.getText().toString(), tmpCameraMy.adminPassword);
                                                                msg.what = 2004;
                                                                msg.arg1 = retValue;
                                                                handler.sendMessage(msg);
                                                            }
                                                        });
                                                workThread.start();
                                            }
                                        });
                                        textView.setText(getString(R.string.account_delete_camera));
                                        dialogView.show();
                                    } else {
                                        Dialog dialogView = new Dialog(AccountCameraListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialogView.setContentView(R.layout.account_dialog_yes_no);
                                        dialogView.setCancelable(false);
                                        TextView textView = dialogView.findViewById(R.id.textView2);
                                        Button buttonCancel = dialogView.findViewById(R.id.button1);
                                        Button buttonConfirm = dialogView.findViewById(R.id.button2);
                                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialogView.dismiss();

                                            }
                                        });
                                        buttonConfirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialogView.dismiss();
                                                isProgress = true;
                                                setUIToWait(true);
                                                final int seq = ++requestSeq;
                                                Thread workThread = new Thread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Message msg = new Message();
                                                                msg.arg2 = seq;
                                                                int retValue = RemoveShareCamera(textID.getText().toString());
                                                                msg.what = 2001;
                                                                msg.arg1 = retValue;
                                                                handler.sendMessage(msg);
                                                            }
                                                        });
                                                workThread.start();
                                            }
                                        });
                                        textView.setText(getString(R.string.account_remove_share_camera));
                                        dialogView.show();
                                    }
                                }
                            }
                        });

                    }
                });
            }else {
                textDelete.setText(R.string.my_delete);
                deleteButton.setBackgroundResource(R.drawable.account_delete_icon_btn);

                if (tmpCameraMy.type == 0) {
                    deleteButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Dialog dialogView = new Dialog(AccountCameraListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogView.setContentView(R.layout.account_dialog_yes_no);
                            dialogView.setCancelable(false);
                            TextView textView = dialogView.findViewById(R.id.textView2);
                            Button buttonCancel = dialogView.findViewById(R.id.button1);
                            Button buttonConfirm = dialogView.findViewById(R.id.button2);
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogView.dismiss();
                                }
                            });
                            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogView.dismiss();
                                    isProgress = true;
                                    setUIToWait(true);
                                    final int seq = ++requestSeq;
                                    Thread workThread = new Thread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    Message msg = new Message();
                                                    msg.arg2 = seq;
                                                    int retValue = DeleteCamera(textID.getText().toString(), tmpCameraMy.adminPassword);
                                                    msg.what = 2004;
                                                    msg.arg1 = retValue;
                                                    handler.sendMessage(msg);
                                                }
                                            });
                                    workThread.start();
                                }
                            });
                            textView.setText(getString(R.string.account_delete_camera));
                            dialogView.show();
                        }
                    });
                } else {
                    deleteButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Dialog dialogView = new Dialog(AccountCameraListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogView.setContentView(R.layout.account_dialog_yes_no);
                            dialogView.setCancelable(false);
                            TextView textView = dialogView.findViewById(R.id.textView2);
                            Button buttonCancel = dialogView.findViewById(R.id.button1);
                            Button buttonConfirm = dialogView.findViewById(R.id.button2);
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogView.dismiss();

                                }
                            });
                            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogView.dismiss();
                                    isProgress = true;
                                    setUIToWait(true);
                                    final int seq = ++requestSeq;
                                    Thread workThread = new Thread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    Message msg = new Message();
                                                    msg.arg2 = seq;
                                                    int retValue = RemoveShareCamera(textID.getText().toString());
                                                    msg.what = 2001;
                                                    msg.arg1 = retValue;
                                                    handler.sendMessage(msg);
                                                }
                                            });
                                    workThread.start();
                                }
                            });
                            textView.setText(getString(R.string.account_remove_share_camera));
                            dialogView.show();
                        }
                    });
                }
            }
            Button btnInfo = view.findViewById(R.id.button6);
            btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(AccountCameraListActivity.this, AccountCameraInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("cameraID", textID.getText().toString());
                    bundle.putString("cameraName", tmpCameraMy.name);
                    bundle.putInt("cameraType", tmpCameraMy.type);
                    bundle.putString("account", account);
                    bundle.putString("password", password);
                    intent.putExtras(bundle);
                    // Request code 2: an OK result refreshes the list.
                    AccountCameraListActivity.this.startActivityForResult(intent, 2);
                }
            });
            final View layoutAdvance = (View) view.findViewById(R.id.LayoutAdvance);
            final Button buttonShowAdvance = (Button) view.findViewById(R.id.button5);
            final Button buttonHideAdvance = (Button) view.findViewById(R.id.button7);
            buttonShowAdvance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset the last show-advance flags before this camera's own values arrive.
                    cameraModuleAbility = 0;
                    cameraPTZAbility = 0;
                    LinearLayout layoutPIR = (LinearLayout) findViewById(R.id.LinearLayout01);
                    layoutPIR.setVisibility(View.GONE);
                    Log.e("myu", " click layoutAdvance show");
                    cameraShowAdvance = textID.getText().toString();
                    // Abilities already fetched by the refresh thread: show the cached modules at
                    // once, then fetch fresh ones only for module-capable cameras that are not
                    // shared without accessories. Otherwise ask the camera first (reply 35935).
                    if (tmpCameraMy.abilityUpatated != 0) {
                        Log.e("myu", "Camera Ability Updated " + tmpCameraMy.moduleList.size());
                        moduleListDisplay.clear();
                        for (int i = 0; i < tmpCameraMy.moduleList.size(); i++) {
                            MY_MODULE module = new MY_MODULE();
                            module.customInfo = tmpCameraMy.moduleList.get(i);
                            module.info = null;
                            moduleListDisplay.add(module);
                        }
                        adapterAccessory.notifyDataSetChanged();

                        listShowAdvance.clear();
                        listShowAdvance.add(cameraShowAdvance);

                        Log.e("myu", "send MY_MESSAGE_DISPLAY_CAMERA_LIST");
                        Message msg = new Message();
                        msg.what = 2012;
                        handler.sendMessage(msg);

                        if(tmpCameraMy.type == 1 && ValtaBexApplication.isShareAccessory == 0){
                            return;
                        }
                        if (tmpCameraMy.cameraModuleAbility != 1) {
                            return;
                        } else {
                            GetModuleList();
                            return;
                        }
                    } else {
                        isProgress = true;
                        setUIToWait(true);
                        final int seq = ++requestSeq;
                        Thread workThread = new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Message msg = new Message();
                                        msg.arg2 = seq;
                                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                        DeviceAbilityResult retValue = ValtaBexApplication.mCamCtrlClient.RequestDeviceAbility(cameraShowAdvance);
                                        // retry the ability request while it fails with one of these codes
                                        while (retValue.getResult() == -1113 || retValue.getResult() == -1114 || retValue.getResult() == -1117) {
                                            // -1117 retries directly and -1113 or -1114 log in
                                            // first; a failed login ends the loop with the login's
                                            // code.
                                            if (retValue.getResult() == -1117) {
                                                retValue.setResult(0);
                                            } else {
                                                retValue.setResult(ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password));
                                            }
                                            if (retValue.getResult() == 0) {
                                                retValue = ValtaBexApplication.mCamCtrlClient.RequestDeviceAbility(cameraShowAdvance);
                                            }
                                        }
                                        msg.what = 35935;
                                        msg.arg1 = retValue.getResult();
                                        // Flags are stored from the worker before posting, so the
                                        // handler finds them set when it expands the row.
                                        if(msg.arg1 == 0 || msg.arg1 == -1121){
                                            cameraModuleAbility = retValue.getModuleFlag();
                                            cameraPTZAbility = retValue.getPTZFlag();
                                            Log.e("myu","cameraModuleAbility cameraPTZAbility "+ cameraModuleAbility + " " + cameraPTZAbility);
                                        }
                                        handler.sendMessage(msg);
                                    }
                                });
                        workThread.start();
                    }
                }
            });
            buttonHideAdvance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout layoutPIR = (LinearLayout) findViewById(R.id.LinearLayout01);
                    layoutPIR.setVisibility(View.GONE);
                    Log.e("myu", "click layoutAdvance hide");
                    // Hiding removes this camera from the expanded set and empties the shared
                    // accessory list before the redraw.
                    for(int j=0;j<listShowAdvance.size();j++){
                        if(textID.getText().toString().equals(listShowAdvance.get(j))) {
                            listShowAdvance.remove(j);
                            break;
                        }
                    }
                    moduleListDisplay.clear();
                    adapterAccessory.notifyDataSetChanged();
                    Log.e("myu", "send MY_MESSAGE_DISPLAY_CAMERA_LIST");
                    Message msg = new Message();
                    msg.what = 2012;
                    handler.sendMessage(msg);
                }
            });
            // Expanded rows show the hide button and the panel; the accessory list appears only
            // for module-capable cameras that are not shared without accessories.
            boolean isShowAdvance = false;
            for(int j=0;j<listShowAdvance.size();j++){
                if(textID.getText().toString().equals(listShowAdvance.get(j))) {
                    isShowAdvance = true;
                    break;
                }
            }
            if(isShowAdvance){
                Log.e("myu", "layoutAdvance show");
                buttonShowAdvance.setVisibility(View.INVISIBLE);
                buttonHideAdvance.setVisibility(View.VISIBLE);
                layoutAdvance.setVisibility(View.VISIBLE);
                if(tmpCameraMy.type == 1 && ValtaBexApplication.isShareAccessory == 0){
                    listAccessory.setVisibility(View.GONE);
                }else if(tmpCameraMy.cameraModuleAbility != 1 && cameraModuleAbility != 1){
                    listAccessory.setVisibility(View.GONE);
                }else{
                    listAccessory.setVisibility(View.VISIBLE);
                }
            }else{
                Log.e("myu", "layoutAdvance hide");
                buttonShowAdvance.setVisibility(View.VISIBLE);
                buttonHideAdvance.setVisibility(View.INVISIBLE);
                layoutAdvance.setVisibility(View.INVISIBLE);
                layoutAdvance.setVisibility(View.GONE);
                listAccessory.setVisibility(View.GONE);
            }
            return view;
        }
    }

	/**
	 * Grid for the group editor. In tick mode (isModify 0) a cell shows a tick on the stored
	 * group, or on the default group when none is stored, and a long press stores that group. In
	 * edit mode (1) non-default groups get a delete button, and a tap swaps the label for a text
	 * field whose edits go into arrayListNewGroupName.
	 */
	public class GroupGridAdapter extends BaseAdapter
	{
/* 托管封装数据序列 */
private List<DevGroup> mGroupList;
/* 托管上下文环境 */
private Context mContext;
		
		
		public GroupGridAdapter(Context c, List<DevGroup> l)
		{
		    mContext = c;
		    mGroupList = l;
		    for( int i = 0 ; i < mGroupList.size() ; i ++)
		    {
		    	Log.e("myu", "mGroupList.get(i) " + i + " " + mGroupList.get(i).getGroupName());
		    }
		}
		
		@Override
		public int getCount() {
			return mGroupList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row ID.
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(mContext);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.account_group_edit_item, null);
			}
			final EditText editGroupName = (EditText) convertView.findViewById(R.id.editText1);

			editGroupName.setVisibility(View.INVISIBLE);
			// 刪除按鈕
			final Button buttonDelete = (Button) convertView.findViewById(R.id.button2);
			buttonDelete.setVisibility(View.INVISIBLE);
			
			if( isModify == 1 )
			{
				// The default group is recognized by its marker name and gets no delete button.
				if( !mGroupList.get(position).getGroupName().equals("@!default-group!@"))
				{
		    		buttonDelete.setVisibility(View.VISIBLE);
		    		buttonDelete.setOnClickListener(new Button.OnClickListener() { @Override public void onClick(View v) 
		    		{
		    			final Dialog dialogView = new Dialog(AccountCameraListActivity.this,   android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		    			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); //自訂不要標題列		    			
		    			dialogView.setContentView(R.layout.account_dialog_yes_no);		    			
		    			dialogView.setCancelable(false);
		    			
		    			final TextView textView  = (TextView) dialogView.findViewById(R.id.textView2);
		    			final Button buttonCancel  = (Button) dialogView.findViewById(R.id.button1);
		    			final Button buttonConfirm  = (Button) dialogView.findViewById(R.id.button2);

		    				    			
		    			buttonCancel.setOnClickListener(new Button.OnClickListener() {@Override public void onClick(View v) 
			    		{
			    			dialogView.dismiss(); 
			    		}
			    		});
		    			
		    			buttonConfirm.setOnClickListener(new Button.OnClickListener() {@Override public void onClick(View v) 
			    		{
			    			dialogView.dismiss();
			    		
							isProgress = true;
							setUIToWait(true);
			    			final int seq = ++requestSeq;
			    			Thread workThread = new Thread(new Runnable() {
								public void run() {
		                           Message msg = new Message();
		                           msg.arg2 = seq;
		                           // Deletes the group at this position; reply 2017 reloads the
		                           // grid.
		                           int retValue = DeleteGroup(mGroupList.get(position).getGroupID());
		                           msg.what =2017;
									msg.arg1 = retValue;
									handler.sendMessage(msg);									
								}
							});
							workThread.start();
			    		}
			    		});

		    			textView.setText(getString(R.string.my_delete));
			    		dialogView.show();
		    		}
		    		});	
				}
			}
			
			final ImageView imageTick = (ImageView) convertView.findViewById(R.id.imageView1);
			imageTick.setVisibility(View.INVISIBLE);
			if( isModify == 0 )
			{
				long groupIDTick = SystemParameterUtil.getCameraGroupID(AccountCameraListActivity.this);
				// With no stored group (-1) the tick goes to the default group.
				if (groupIDTick != -1)
				{
					if (groupIDTick == mGroupList.get(position).getGroupID())
					{
						imageTick.setVisibility(View.VISIBLE);
					}	
				}
				else
				{
					if (defaultGroupID == mGroupList.get(position).getGroupID())
					{
						imageTick.setVisibility(View.VISIBLE);
					}	
				}
			}
			
			final Button button = (Button) convertView.findViewById(R.id.button1);
			button.setVisibility(View.VISIBLE);
			String groupName = mGroupList.get(position).getGroupName();
			String Language = getLocalLanguage();
			if( groupName.equals("@!default-group!@")) 
			{
				if (Language.equals("zh_CN"))
				{
					groupName = "我的设备";
				}
				else
				{
					groupName = "Default";
				}
			}
			else if( groupName.equals("@!home!@") )
			{
				if (Language.equals("zh_CN"))
				{
					groupName = "家里";
				}
				else
				{
					groupName = "Home";
				}
			}
			else if( groupName.equals("@!company!@")  )
			{
				if (Language.equals("zh_CN"))
				{
					groupName = "公司";
					
				}
				else
				{
					groupName = "Company";
					
				}
			}
			button.setText(ValtaBexApplication.LimitString(groupName, 12));
			editGroupName.setText(groupName);
			// Listeners are cleared first so a recycled cell keeps none from its previous mode.
			button.setOnClickListener(null);
			button.setOnLongClickListener(null);
			if( isModify == 0 )
			{
	    		button.setOnLongClickListener(new Button.OnLongClickListener() {
		    		@Override
					public boolean onLongClick(View v) {
		    			// Long press stores this group in the preferences and redraws the ticks;
		    			// later refreshes open on it when nothing else is selected.
		    			SystemParameterUtil.setCameraGroupID(AccountCameraListActivity.this ,mGroupList.get(position).getGroupID());
		    			notifyDataSetChanged();
		        	   return true;
	        		}
		    	});
			}
			else
			{
				button.setOnClickListener(new Button.OnClickListener() { 
					@Override public void onClick(View v) 
					{
						button.setVisibility(View.INVISIBLE);
						buttonDelete.setVisibility(View.INVISIBLE);
						editGroupName.setVisibility(View.VISIBLE);
						editGroupName.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {

							}

							@Override
							public void afterTextChanged(Editable s) {
								if(isModify == 1)
								{
									Log.e("myu","editGroupName arrayListNewGroupName " + position + " " +s.toString() );
									// Only edits made while still in edit mode are recorded, by
									// grid position.
									arrayListNewGroupName.set(position, s.toString());
									Log.e("myu","arrayListNewGroupName get " + position + " " +arrayListNewGroupName.get(position) );
								}
							}
						});
					}
				});	
			}

			return convertView;
		}
		
		public List<DevGroup> getList() {
			return mGroupList;
		}
	}

	/**
	 * Accessory rows: title, model picture, ID and category label, plus an enable checkbox when
	 * module info is known.
	 */
	class AccountModuleListItemAdapter extends ArrayAdapter<MY_MODULE> {
		List<MY_MODULE> recordList = null;
        AccountModuleListItemAdapter myThis = this;
		public AccountModuleListItemAdapter(Context context, int textViewResourceId, List<MY_MODULE> objects) {
			super(context, textViewResourceId, objects);
			recordList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.account_accessory_listitem, null);
			}

			final RFModuleCustomInfo tmpInfo = recordList.get(position).customInfo;
			RFModuleInfo tmpRFInfo = recordList.get(position).info;
			ImageButton deletDevice = (ImageButton) convertView.findViewById(R.id.imageButton1);
			deletDevice.setVisibility(View.GONE);
			CheckBox checkEnable = (CheckBox) convertView.findViewById(R.id.checkBox1);
			checkEnable.setVisibility(View.GONE);
			TextView textEnable = (TextView) convertView.findViewById(R.id.textView4);
			textEnable.setVisibility(View.GONE);
			
			if( tmpRFInfo != null )
			{
				checkEnable.setVisibility(View.VISIBLE);
				Log.e("myu","tmpRFInfo getEnable " + tmpRFInfo.getEnable() );
				// The listener is removed before setChecked so rebinding a recycled row does not
				// send a control request.
				checkEnable.setOnCheckedChangeListener(null);
				if(tmpRFInfo.getEnable() != 0)
				{
					checkEnable.setChecked(true);
				}
				else
				{
					checkEnable.setChecked(false);
				}
				// State 2 is shown as text instead of an editable checkbox.
				if(tmpRFInfo.getEnable() == 2 )
				{
					checkEnable.setEnabled(false);
					checkEnable.setVisibility(View.GONE);
					textEnable.setVisibility(View.VISIBLE);
					
				}
				
				// A user toggle sends RequestCtrlRFModule for this one accessory with the same
				// value twice, goes through the relogin loop, and reports 3002 or 3003 with the ID
				// so the handler patches the local state.
				checkEnable.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener(){
					 public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked){
						 isProgress = true;
						 setUIToWait(true);
						 final int seq = ++requestSeq;
						 Thread workThread = new Thread(new Runnable() {
									public void run() {
				                           Message msg = new Message();
				                           msg.arg2 =seq;
				                           int tmpEnable = 0;
				                           if( isChecked)
				                           {
				                        	   tmpEnable = 1;
				                           }
				                           
				   						ArrayList<String > ids = new ArrayList<String>();
				   						ids.add(""+tmpInfo.getID());
				   						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				                           int retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, tmpEnable, tmpEnable);
				                           // log in again on session errors and repeat the request
				                           while( retValue == -1113 || retValue == -1114 || retValue == -1117 )
				                           {
				                        	   if( retValue == -1117 )
				                        	   {
				                        		   retValue = 0;
				                        	   }
				                        	   else
				                        	   {
				                        		   ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				                        		   retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
				                        	   }
				                        	   if( retValue == 0 )
				                        	   {
				                        		   ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				                        		   retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, tmpEnable, tmpEnable);
				                        	   }
				                           }
				                           if (isChecked) 
				                           {
				                        	    msg.what =3002;
				                           }
				                           else
				                           {
				                        	   msg.what = 3003;
				                           }
												msg.arg1 = retValue;
												msg.obj =  tmpInfo.getID();
												handler.sendMessage(msg);

				                          
											}
		                      });
		                      workThread.start();	                        	
		                  }
		              });	
			}

			ImageView image1 = (ImageView) convertView.findViewById(R.id.imageView1);
			TextView text1 = (TextView) convertView.findViewById(R.id.textView1);
			TextView text2 = (TextView) convertView.findViewById(R.id.textView2);
			TextView text3 = (TextView) convertView.findViewById(R.id.textView3);
			text1.setText(tmpInfo.getChannel_title());
			// Pictures come from the bitmaps StartRefreshList cached by model name; other models
			// get no picture set.
			if (tmpInfo.getModel().equals("ST01")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST01);
			} else if (tmpInfo.getModel().equals("ST11") ) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST11);
			} else if (tmpInfo.getModel().equals("ST21") ) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST21);
			}
			// The ID is shown as upper-case hex padded to at least 6 digits. Example: 2748 gives
			// "abc", then "ABC", then "000ABC".
			String moduleID = Long.toHexString(tmpInfo.getID());
			moduleID = moduleID.toUpperCase();
			while(moduleID.length() < 6)
			{
				moduleID = "0" + moduleID;
			}
			text3.setText(moduleID);
			
			// Categories 0 to 15 map to string resources; any other value leaves the label empty.
			String sAlarmType = "" + tmpInfo.getCategory();
			Log.e("myu","sAlarmType" + sAlarmType);
			String alarmSource = "";
			if (sAlarmType.equals("0")) {
				alarmSource = getText(R.string.RCSOSKey).toString();
			} else if (sAlarmType.equals("1")) {
				alarmSource = getText(R.string.PIRMotionSensor).toString();
			} else if (sAlarmType.equals("2")) {
				alarmSource = getText(R.string.DoorSensor).toString();
				
			} else if (sAlarmType.equals("3")) {
				alarmSource = getText(R.string.SmokeDetector).toString();
			} else if (sAlarmType.equals("4")) {
				alarmSource = getText(R.string.GasDetector).toString();
			} else if (sAlarmType.equals("5")) {
				alarmSource = getText(R.string.IRPhotoBeamDetector).toString();
			}
			else if (sAlarmType.equals("6")) {
				alarmSource = getText(R.string.GlassBrokenSensor).toString();
			}
			else if (sAlarmType.equals("7")) {
				alarmSource = getText(R.string.WaterSensor).toString();
			}
			else if (sAlarmType.equals("8")) {
				alarmSource = getText(R.string.PanicButton).toString();
			}
			else if (sAlarmType.equals("9")) {
				alarmSource = getText(R.string.SOSMedicalHelp).toString();
			}
			else if (sAlarmType.equals("10")) {
				alarmSource = getText(R.string.HijackAlarm).toString();
			}
			else if (sAlarmType.equals("11")) {
				alarmSource = getText(R.string.MotionDetectionAlarm).toString();
			}
			else if (sAlarmType.equals("12")) {
				alarmSource = getText(R.string.Water_Detector).toString();
			}
			else if (sAlarmType.equals("13")) {
				alarmSource = getText(R.string.Vibration_Detector).toString();
			}
			else if (sAlarmType.equals("14")) {
				alarmSource = getText(R.string.CID_Detector).toString();
			}
			else if (sAlarmType.equals("15")) {
				alarmSource = getText(R.string.TEMP_Detector).toString();
			}
			text2.setText(alarmSource);

			return convertView;
		}
	}
}
