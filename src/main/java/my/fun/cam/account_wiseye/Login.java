/*
 * Runs the login screen of a camera client. It fills the group, account and password fields from a
 * local SQLite store and a last-login file, looks up server addresses through ServerListUpdator,
 * then connects and logs in through an NVSConnection. Confirm, or a result from the favourites
 * screen, posts MSG_CONNECT_NVS to LoginCameraMsgHandler on its own HandlerThread; that handler
 * connects, logs in, and on failure tries the next entry of the fetched NVS address list, tracked
 * by iNVS. All view and dialog changes go back through mHandler on the main thread, and a
 * successful login saves the details and starts ListForMap. Alongside, the screen starts or stops
 * the MQTT push service and binds to it across resume and pause, and a background thread asks an
 * update server for a newer version and offers a download.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.Core.ErrorCode;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.VIF_DEF;
import com.example.androidalarmtarget_account.MQTTService;
import com.example.androidalarmtarget_account.NotificationActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;



public class Login extends Activity implements VIF_DEF {
	/**
	 * Set by mConnection's onServiceConnected and cleared by onServiceDisconnected;
	 * connectAlarmServer and disconnectAlarmServer call into it only while it is non-null. Being
	 * static, it outlives a single Login instance.
	 */
	static public MQTTService mBoundService;
	/**
	 * True only between a bindService call that was accepted in doBindService and the next
	 * doUnbindService, so unbindService is never called twice for one bind from this class.
	 */
	static boolean mIsBound;
	/**
	 * Replaced in every onCreate. The unbind near the top of onCreate therefore uses the object
	 * left by an earlier instance, because the new one is assigned only afterwards.
	 */
	static public ServiceConnection mConnection;
	/**
	 * When it is non-empty at onCreate, its value goes into the group field and is cleared at
	 * once, so a preset group applies to one launch only. If that group is a saved favourite,
	 * login starts by itself.
	 */
	public static String cameraToLogin = "";
	/**
	 * Copied to ListForMap after a successful login and then cleared, so it is also used once.
	 */
	public static String cameraIDtoLogin = "";
	/**
	 * Failover cursor over the NVS address list. -1 means the name-server configuration has not
	 * been refreshed yet for this attempt; any other value is the index of the next list entry to
	 * try. Confirm resets it to -1 and sets it to 0 when the list already has entries.
	 */
	private int iNVS = -1;
	/**
	 * -1 before any reply, 0 after a successful login reply, 1 after a rejected one.
	 */
	private int isLoginError = -1;

	/**
	 * Built by the version check on its background thread. mHandler creates and shows the dialog
	 * from it on the main thread when MSG_UPDATE arrives.
	 */
	AlertDialog.Builder alert = null;
	Context mContext = this;
	NVSConnection mNVSConnection;
	private ValtaBexApplication mValtaBexApplication;

	/**
	 * Built once in onCreate. After that, only mHandler shows it, dismisses it or changes its
	 * text.
	 */
	Dialog WaittingDialog;
	AnimationDrawable waitting_anim;
	TextView WaittingText;

	ImageButton Internet, LAN, internetWithoutMap;
	ImageButton getSerialNumber;
	LinearLayout internetLayout;
	AutoCompleteTextView Server_address, Port, Account;
	EditText Password;
	CheckBox rememberAccount, rememberPassword, addToFavorites;
	RelativeLayout mainlayout;
	ImageButton Cancel, Confirm;
	ImageButton SysMenu, SysManage, CollectionConnect;

	/**
	 * Its ConnectNVS and UserLogin calls do the blocking connect and login. They are only called
	 * from LoginCameraMsgHandler's thread.
	 */
	Functions functions = new Functions();
	private LoginCameraMsgHandler mEventHandler;
	private HandlerThread mHandlerThread;
	/**
	 * Set to 2 by the Internet button.
	 */
	int Mode = 0;

	String AutoPath;
	String SDPath;
	dbHelper SQLHelper;
	SQLiteDatabase db;
	/**
	 * Codes shared by both handlers. MSG_CONNECT_NVS and MSG_USER_LOGIN reach both: mHandler
	 * updates the waiting text, and LoginCameraMsgHandler does the network work.
	 */
	final int MSG_CONNECT_NVS = 1001;
	final int MSG_USER_LOGIN = 1002;
	final int MSG_SHOW_WAITTING_DIALOG = 1003;
	final int MSG_WAITTINGDIALOG_DISMISS = 1004;
	final int MSG_START_ANIMATION = 1005;
	final int MSG_LOGIN_FAILED = 1006;
	final int MSG_NVS_CONNECT_FAILED = 1007;
	final int MSG_SET_3GSIGNAL_INTENSITY = 1008;

	final int MSG_CHECK_ALARM_CENTER = 1009;
	final int MSG_UPDATE = 1010;

	/**
	 * Created while the activity is constructed on the main thread, so its messages run on the UI
	 * thread. Once the activity is finishing, every message is dropped, so no dialog is opened on
	 * a closing window.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e("myu", "Login2 handleMessage isFinishing" + isFinishing());
			if (isFinishing()) {
				return;
			} else {
				switch (msg.what) {
				case MSG_CONNECT_NVS:
					WaittingText.setText(R.string.connecting_to_server);
					break;
				case MSG_USER_LOGIN:
					WaittingText.setText(R.string.logging_in);
					break;
				// The animation is stopped before the dialog shows, and the restart is queued as
				// its own message. That way it begins after the dialog is on screen.
				case MSG_SHOW_WAITTING_DIALOG:
					waitting_anim.stop();
					WaittingDialog.show();
					mHandler.sendEmptyMessage(MSG_START_ANIMATION);
					break;
				case MSG_WAITTINGDIALOG_DISMISS:
					WaittingDialog.dismiss();
					break;
				case MSG_START_ANIMATION:
					waitting_anim.start();
					break;
				// arg1 holds the error code from the login reply, which ErrorCode.CodeMessage
				// turns into text for the alert.
				case MSG_LOGIN_FAILED:
					final String str_failed = getText(R.string.NVS_connection_failed) + "("
							+ ErrorCode.CodeMessage(msg.arg1) + "!)";
					showAlertDialog(str_failed);
					break;
				case MSG_NVS_CONNECT_FAILED:
					WaittingDialog.dismiss();
					final String str_connect = getText(R.string.NVS_connection_failed) + "("
							+ ErrorCode.CodeMessage(msg.arg1) + ")";
					showAlertDialog(str_connect);
				case MSG_SET_3GSIGNAL_INTENSITY:
					break;
				case MSG_CHECK_ALARM_CENTER:
					connectOrDisconAlarmCenter();
					break;
				// Shows the update prompt that getServerVersion prepared in alert on the
				// background thread.
				case MSG_UPDATE:
					Log.e("myu", "alert update1: " + alert);
					AlertDialog tmpDialog;
					tmpDialog = alert.create();
					Log.e("myu", "alert update2: ");
					Log.e("myu", "alert update: " + tmpDialog);
					tmpDialog.show();
				default:
					break;
				}
			}
		}
	};

	/**
	 * Derives the numeric camera ID used for server lookups from a 16-character group ID:
	 * characters 4–9 and 12–15 are joined and parsed. For example, "ABCD123456XY7890" gives
	 * "123456" + "7890", which is 1234567890. Any other length returns -1 without parsing.
	 */
	public long GroupID2CamID(String groupID) {
		Log.e("myu", "GroupID2CamID" + groupID);
		long camID = -1;
		if (groupID.length() == 16) {
			try {
				camID = Long.parseLong(new String("" + new String(groupID.substring(4, 10)) + new String(groupID.substring(12, 16))));
			} catch (NumberFormatException e) {
				// A non-digit in those places names no camera, so camID stays -1.
			}
			Log.e("myu", "camID" + camID);
		}
		return camID;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature has to be requested before setContentView, so the title and full-screen
		// setup come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The alternate-layout branch also asks the launcher for a home-screen shortcut. The
		// "shortcut" preference is committed before the broadcast, so later launches skip the
		// request.
		if ("Wiseye".equals("AlarmSecur") || "Wiseye".equals("AlarmSecurFree")) {
			setContentView(R.layout.login_layout_alarmsecur);
      Boolean shortcutTried = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("shortcut", false);
      Log.e("myu", "shortcutTried" + shortcutTried);
      if (shortcutTried==false)
      {
        SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        mEditor.putBoolean("shortcut", true);
        mEditor.commit();
		    Intent HomeScreenShortCut = new Intent(getApplicationContext(), Login.class);
		    HomeScreenShortCut.setAction(Intent.ACTION_MAIN);
		    HomeScreenShortCut.addCategory(Intent.CATEGORY_LAUNCHER);
		    HomeScreenShortCut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    HomeScreenShortCut.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		    // The shortcut relaunches this activity as a launcher entry. "duplicate" false asks
		    // the launcher not to add a second copy.
		    HomeScreenShortCut.putExtra("duplicate", false);
        Intent addIntent = new Intent();
        addIntent.putExtra("duplicate", false);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, HomeScreenShortCut);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getText(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon72));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
      }

		} else {
			setContentView(R.layout.login_layout);
		}
		// Prepares the server list that the GetServerList calls below and in LoginCameraMsgHandler
		// read.
		com.ralnoria.namesys.ServerListUpdator.InitServerList();
		mainlayout = (RelativeLayout) findViewById(R.id.mainlayout);
		// ErrorCode gets the app resources before any error text is built by mHandler.
		ErrorCode.m_Res = getResources();
		SDPath = ValtaBexApplication.getSDcardPath();
		// rememberInfo writes this file, and clearDialogText reads it through ReadInfoFile to
		// prefill the last login.
		AutoPath = SDPath + "/" + "account_wiseye_" + "/LastLoginInfo.txt";
		WaittingDialog = new Dialog(mContext);
		WaittingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WaittingDialog.setContentView(R.layout.waitting);
		ImageView waitting_image = (ImageView) WaittingDialog.findViewById(R.id.waitting_image);
		WaittingText = (TextView) WaittingDialog.findViewById(R.id.waitting_text);
		waitting_anim = (AnimationDrawable) waitting_image.getDrawable();
		// Empties the static lists left by an earlier session. If either list is null, neither is
		// touched.
		if ((ListForMap.NVT_list != null) && (ListForMap.internetList != null)) {
			ListForMap.NVT_list.clear();
			ListForMap.internetList.clear();
		}
		// If construction throws, mNVSConnection stays null and the worker handler is never
		// registered with it.
		try {
			mNVSConnection = new NVSConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The worker handler needs the thread's looper, so it is created in onLooperPrepared and
		// registered there to receive the connection's events. Until that runs, mEventHandler is
		// null.
		mHandlerThread = new HandlerThread("Message Handler Thread") {
			@Override
			protected void onLooperPrepared() {
				Looper looper = getLooper();
				if (looper != null) {
					mEventHandler = new LoginCameraMsgHandler(looper);
				} else {
					Log.d("test_map", "Looper is null");
				}
				if (mNVSConnection != null) {
					mNVSConnection.AddMessageHandle(mEventHandler);
				}
				Log.d("test_map", "Ivo :NVS new");
			}
		};
		mHandlerThread.start();
		Log.e("myu", "login 1");
		// Only warns with a dialog when no network is active; startup goes on either way.
		CheckNetWork();
		Log.e("myu", "login 2");
		Log.e("myu", "login 3");
		// The version check does HTTP requests, so it runs on a plain thread. Any dialog it needs
		// is shown through mHandler.
		Thread tmpThreadCheck = new Thread(new Runnable() {
			public void run() {
				Log.e("myu", "login 4");
				checkVersion();
				Log.e("myu", "login 5");
			}
		});
		Log.e("myu", "login 6");
		tmpThreadCheck.start();
		Log.e("myu", "login 7");
		deviceID = ValtaBexApplication.getLocaldeviceId(mContext);

		Log.i("", "Tomas-----deciid----" + deviceID);

		// If the push service is marked as bound, it is unbound and stopped before this screen
		// sets up its own binding.
		if (MessagePushServiceReceiver.mIsBound == true) {
			Log.e("myu", "MessagePushServiceReceiver unbind and stop service");
			Intent svc = new Intent(getApplicationContext(), MQTTService.class);
			getApplicationContext().unbindService(mConnection);
			stopService(svc);
			MessagePushServiceReceiver.mIsBound = false;
		}
		Log.e("myu", "login 8");
		registerMessagePush();
		Log.e("myu", "login 9");
		// These callbacks fill and clear mBoundService once a bind made by doBindService completes
		// or the service goes away.
		mConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				MQTTService.LocalBinder<MQTTService> localBinder = (MQTTService.LocalBinder) service;
				mBoundService = localBinder.getService();

				Log.i("", "Tomas-------mBoundService----1--" + mBoundService);

				Log.e("mqtt", "OnServiceConnected");
			}

			public void onServiceDisconnected(ComponentName className) {
				mBoundService = null;

				Log.i("", "Tomas-------mBoundService----4--" + mBoundService);

				Log.e("mqtt", "onServiceDisconnected");
			}
		};
		Log.e("myu", "login 10");
		Log.i("", "Tomas-------mBoundService----6--" + mConnection);
		Log.e("myu", "mConnection: " + mConnection);
		SQLHelper = new dbHelper(mContext, "db", null, 13);
		db = SQLHelper.getWritableDatabase();
		Server_address = (AutoCompleteTextView) findViewById(R.id.server_address);
		// The field stays hidden, but it is still filled and is the address the worker handler
		// connects to.
		Server_address.setVisibility(View.GONE);
		Port = (AutoCompleteTextView) findViewById(R.id.port);
		getSerialNumber = (ImageButton) findViewById(R.id.get_group_id);
		Account = (AutoCompleteTextView) findViewById(R.id.login_account);
		if ("Wiseye".equals("AlarmSecurFree")) {
			Account.setText("FreeUser");
			Account.setEnabled(false);
		}
		Password = (EditText) findViewById(R.id.login_password);
		Confirm = (ImageButton) findViewById(R.id.login_confirm);
		Cancel = (ImageButton) findViewById(R.id.login_cancel);
		SysManage = (ImageButton) findViewById(R.id.sysManage);
		LAN = (ImageButton) findViewById(R.id.LAN);
		internetWithoutMap = (ImageButton) findViewById(R.id.InternetWithoutMap);
		Internet = (ImageButton) findViewById(R.id.Internet);
		CollectionConnect = (ImageButton) findViewById(R.id.CollectionConnect);
		SysMenu = (ImageButton) findViewById(R.id.sysMenu);
		internetLayout = (LinearLayout) findViewById(R.id.Internet_layout);

		rememberAccount = (CheckBox) findViewById(R.id.remember_account);

		rememberPassword = (CheckBox) findViewById(R.id.remember_password);

		addToFavorites = (CheckBox) findViewById(R.id.add_to_favourit);

		Port.setNextFocusDownId(Account.getId());
		Log.e("myu", "login 11");
		// Request code 1 matches the scanner case in onActivityResult, which puts the scanned text
		// into the group field.
		getSerialNumber.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(Login.this, CaptureActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		
		
		LAN.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Login.this, AccountLanCameraListActivity.class);
				startActivity(intent);
			}
		});
		// Prefills the fields from the last login and shows the login form together with its
		// Confirm and Cancel buttons.
		Internet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				clearDialogText();
				mainlayout.setBackgroundResource(R.drawable.login_background);
				internetLayout.setVisibility(View.VISIBLE);
				Confirm.setVisibility(View.VISIBLE);
				Cancel.setVisibility(View.VISIBLE);
				Mode = 2;
			}
		});
		Confirm.setOnClickListener(new View.OnClickListener() {
			// Resets failover and asks ServerListUpdator for the five server lists of the camera
			// derived from the group field. Each loop stores element 0 on every pass, so each
			// setting ends up as the first entry of its list. A non-empty NVS list also sets iNVS
			// to 0, so a later connect failure skips the name-server refresh and starts at entry
			// 0.
			public void onClick(View v) {
				Log.e("myu", "a iNVS=-1");
				iNVS = -1;
				List<String> tmplist1 = new LinkedList<String>();
				List<String> tmplist2 = new LinkedList<String>();
				List<String> tmplist3 = new LinkedList<String>();
				List<String> tmplist4 = new LinkedList<String>();
				List<String> tmplist5 = new LinkedList<String>();
				com.ralnoria.namesys.ServerListUpdator.GetServerList(GroupID2CamID(Port.getText().toString()), tmplist1, tmplist2, tmplist3, tmplist4,
						tmplist5);
				if (tmplist1 != null) {
					for (int i = 0; i < tmplist1.size(); i++) {
						Log.e("myu", "tmplist1 " + i + ": " + tmplist1.get(i));
						SystemParameterUtil.setUpdateServerIP(getApplicationContext(), tmplist1.get(0));
					}
				}
				if (tmplist2 != null) {
					for (int i = 0; i < tmplist2.size(); i++) {
						Log.e("myu", "tmplist2 " + i + ": " + tmplist2.get(i));
						SystemParameterUtil.setServerIP(getApplicationContext(), tmplist2.get(0));
						iNVS = 0;
						Log.e("myu", "dd iNVS=0");
					}
				}
				if (tmplist3 != null) {
					for (int i = 0; i < tmplist3.size(); i++) {
						Log.e("myu", "tmplist3 " + i + ": " + tmplist3.get(i));
						SystemParameterUtil.setAlarmServerIP(getApplicationContext(), tmplist3.get(0));
					}
				}
				if (tmplist4 != null) {
					for (int i = 0; i < tmplist4.size(); i++) {
						Log.e("myu", "tmplist4 " + i + ": " + tmplist4.get(i));
						SystemParameterUtil.setPushServerIP(getApplicationContext(), tmplist4.get(0));
					}
				}
				if (tmplist5 != null) {
					for (int i = 0; i < tmplist5.size(); i++) {
						Log.e("myu", "tmplist5 " + i + ": " + tmplist5.get(i));
						SystemParameterUtil.setCloudServerIP(getApplicationContext(), tmplist5.get(0));
					}
				}

				// A dotted IPv4 setting is shown as is; anything else is treated as a host name
				// and shown as its first resolved address.
				if (isValidIPAddress(SystemParameterUtil.getServerIP(mContext))) {
					Server_address.setText(SystemParameterUtil.getServerIP(mContext));
				} else {
					Server_address.setText(realmToIP(SystemParameterUtil.getServerIP(mContext)));
				}

				// An empty address falls back to the loopback address and still starts a connect,
				// so a failure there enters the worker handler's failover over the listed servers.
				// An empty group or account only shows a warning. Because the address is tested
				// first, it is handled even when the other fields are empty too.
				if (Server_address.getText().toString().length() == 0) {
					Server_address.setText("127.0.0.1");
					mNVSConnection.DisConnect();
					mEventHandler.sendEmptyMessage(MSG_CONNECT_NVS);
				} else if (Port.getText().toString().length() == 0) {
					showAlertDialog(R.string.hint_camera_group_is_null);
				} else if (Account.getText().toString().length() == 0) {
					showAlertDialog(R.string.hint_account_is_null);
				} else {
					mNVSConnection.DisConnect();
					mEventHandler.sendEmptyMessage(MSG_CONNECT_NVS);
					return;
				}
			}
		});
		Cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Confirming ends the whole process, not just this activity. Unlike the Back key,
				// it does not stop UpdateService first.
				new AlertDialog.Builder(mContext).setIcon(R.drawable.icon_hint).setTitle(R.string.exit_title_ValtaBex).setMessage(R.string.exit_msg_ValtaBex)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
							}
						}).show();
			}
		});
		SysManage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(Login.this, AccountSettingActivity.class);
				startActivity(intent);
			}
		});
		CollectionConnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Login.this, CollectionConnect.class);
				// Request code 0 matches the favourites case in onActivityResult, which fills the
				// fields and logs in.
				startActivityForResult(intent, 0);
			}
		});
		SysMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(Login.this, AccountSettingActivity.class);
				startActivity(intent);
			}
		});
		
		ImageButton buttonLanNew = (ImageButton) findViewById(R.id.imageButton1);
		buttonLanNew.setOnClickListener(new View.OnClickListener() {			
			
			public void onClick(View v) {
				Intent intent = new Intent(Login.this, AccountLanCameraListActivity.class);
				startActivity(intent);					
			}		
		});
		
		Cursor cursorIP = SQLHelper.getAllIPs(db);
		IPAutoCompleteAdapter IPAdapter = new IPAutoCompleteAdapter(mContext, cursorIP, Server_address);
		Server_address.setAdapter(IPAdapter);
		// A threshold of 1 shows suggestions after the first typed character.
		Server_address.setThreshold(1);

		Cursor cursorGroupID = SQLHelper.getAllGroupIDs(db);
		GroupIDAutoCompleteAdapter GroupIDAdapter = new GroupIDAutoCompleteAdapter(mContext, cursorGroupID, Port);
		Port.setAdapter(GroupIDAdapter);
		Port.setThreshold(1);

		Account.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			// Account suggestions depend on the group, so the adapter is rebuilt from the current
			// group each time the field gains focus. With an empty group, whatever adapter was set
			// before stays.
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					if (Port.getText().toString().length() != 0) {
						Cursor cursorAccount = SQLHelper.getAllAccounts(db, Port.getText().toString());
						AccountAutoCompleteAdapter AccountAdapter = new AccountAutoCompleteAdapter(mContext, cursorAccount, Account);
						Account.setAdapter(AccountAdapter);
						Account.setThreshold(1);
					}
				}
			}
		});

		Account.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// On every change to the account text, a stored password for this group and account
			// fills the password field. A NULL column means the password was not remembered, so
			// the field is cleared and the box unchecked. recordInfo stores NULL for that case and
			// "" for a remembered empty password, which is why null, not empty, is tested.
			public void afterTextChanged(Editable s) {
				boolean hasAccount = SQLHelper.hasAccount(db, Port.getText().toString(), Account.getText().toString());
				if (hasAccount) {
					Cursor c = SQLHelper.hasPassword(db, Port.getText().toString(), Account.getText().toString());
					Log.i("", "Ivo : c :" + c.getColumnCount());
					// Moves the new cursor from before the first row onto the first row before
					// column 0 is read.
					c.moveToNext();
					Log.i("", "Ivo : c :" + c.getPosition());
					if (c.getString(0) == null) {
						Password.setText("");
						rememberPassword.setChecked(false);
					} else {
						Password.setText(c.getString(0));
						rememberPassword.setChecked(true);
					}
					c.close();
				} else
					Password.setText("");
			}
		});

		// Together with the next listener, this keeps "remember password" implying "remember
		// account": checking the password box checks the account box.
		rememberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					rememberAccount.setChecked(true);
				}
			}
		});

		rememberAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			// Unchecking the account box unchecks the password box, so the rule holds from both
			// sides.
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (!isChecked) {
					rememberPassword.setChecked(false);
				}
			}
		});

		addToFavorites.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					addToFavorites.setChecked(true);
				}

			}
		});


		// Prefills the fields before any preset group or favourite below overwrites them.
		clearDialogText();
		
		Log.e("myu", "login 12");
		// Starts or stops the push service by the saved setting before the delayed thread below
		// tries to connect it.
		startOrStopAlarmServer();
		Log.e("myu", "login 13");

		// Half a second after the service is started and bound, the alarm-centre setting is
		// applied. If the binding has not delivered mBoundService by then, only the isConnect
		// preference is written.
		Thread tmpThread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.e("myu", "login 13a");
				connectOrDisconAlarmCenter();
				Log.e("myu", "login 13b");
			}
		});
		Log.e("myu", "login 14");
		tmpThread.start();
		Log.e("myu", "login 15");

		// If that group is a saved favourite, its account and password fill the fields. Confirm is
		// then clicked through post, so the click runs after onCreate has returned.
		if (cameraToLogin != null && cameraToLogin.length() > 0) {
			Port.setText(cameraToLogin);
			cameraToLogin = "";
			if (SQLHelper.hasCollectGroupName(db, Port.getText().toString())) {
				Toast.makeText(mContext, getText(R.string.Favorites_Exists), Toast.LENGTH_SHORT).show();
				Cursor cursor = SQLHelper.getCollectInfoByGroupname(db, Port.getText().toString());
				Log.e("mqtt", "cursor size: " + cursor.getCount() + " " + cursor.getColumnCount());
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					cursor.getString(0);
					cursor.getString(1);
					// Columns 2 and 3 of the favourite row hold the user name and password.
					String user = cursor.getString(2);
					String pwd = cursor.getString(3);
					cursor.getString(4);
					Account.setText(user);
					Password.setText(pwd);
					if ("Wiseye".equals("AlarmSecurFree")) {
						Account.setText("FreeUser");
						Account.setEnabled(false);
					}
					Log.i("00000000", "0000000000" + cursor.getString(0));
					Log.i("00000001", "0000000000" + cursor.getString(1));
					Log.i("00000002", "0000000000" + cursor.getString(2));
					Log.i("00000004", "0000000000" + cursor.getString(4));
					Confirm.post(new Runnable() {
						public void run() {
							Confirm.performClick();
						}
					});
				}
			}

		}

	}

	/**
	 * Listens for the push service's status and received-message broadcasts, which are identified
	 * by these action strings.
	 */
	private void registerMessagePush() {
		statusUpdateIntentReceiver = new StatusUpdateReceiver();
		IntentFilter intentSFilter = new IntentFilter("useraccount_account.org.mosquitto.android.mqtt.STATUS");
		registerReceiver(statusUpdateIntentReceiver, intentSFilter);

		messageIntentReceiver = new MQTTMessageReceiver();
		IntentFilter intentCFilter = new IntentFilter("useraccount_account.org.mosquitto.android.mqtt.MSGRECVD");
		registerReceiver(messageIntentReceiver, intentCFilter);
	}

	/**
	 * Acts only when the service is not running yet. The alarm server address and the device ID
	 * are committed to the service's preference file before startService. The service is then
	 * bound so that mBoundService becomes available.
	 */
	private void starMessagePushService() {
		Log.e("mqtt", "StartAlarmService");
		if (isServiceRunning(MQTTService.class.getName()) == false) {
			Log.e("mqtt", "isServiceRunning == false");
			SharedPreferences settings = getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			Log.i("", "Tomas-----alarmserverip-----" + SystemParameterUtil.getAlarmServerIP(mContext));

			editor.putString("mqttServerIP", SystemParameterUtil.getAlarmServerIP(mContext));
			editor.putString("deviceID", deviceID);
			editor.commit();
			MQTTService.setIconID(R.drawable.ic_launcher);
			MQTTService.setNotificationActivityClass(NotificationActivity.class);
			MQTTService.setAppName("AndroidAlarmApp");

			Intent svc = new Intent(this, MQTTService.class);
			startService(svc);
			doBindService();

			Log.e("myu", "startService main");
		}
	}

	/**
	 * Unbinds before stopping. A service that is still bound stays alive after stopService, so the
	 * reverse order could leave it running.
	 */
	private void stopMessagePushService() {
		Log.e("mqtt", "StopAlarmService");
		if (isServiceRunning(MQTTService.class.getName()) == true) {
			Log.e("mqtt", "isServiceRunning == true");

			Intent svc = new Intent(this, MQTTService.class);
			doUnbindService();
			stopService(svc);
		}
	}

	/**
	 * Scans every running service (Integer.MAX_VALUE lifts the count limit) and compares full
	 * class names. Returns false when none matches.
	 */
	public boolean isServiceRunning(String serviceClassName) {
		final ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Read in onCreate and written to the push service preferences by starMessagePushService.
	 */
	String deviceID;



	private StatusUpdateReceiver statusUpdateIntentReceiver;

	/**
	 * Registered by registerMessagePush for the STATUS action; the status text arrives in the
	 * STATUS_MSG extra.
	 */
	public class StatusUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle notificationData = intent.getExtras();

			notificationData.getString("useraccount_account.org.mosquitto.android.mqtt.STATUS_MSG");

		}

	}

	private MQTTMessageReceiver messageIntentReceiver;

	public class MQTTMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle notificationData = intent.getExtras();

			notificationData.getString("useraccount_account.org.mosquitto.android.mqtt.MSGRECVD_MSGBODY");

		}

	}


	/**
	 * Stretches the bitmap to the screen size, with separate horizontal and vertical factors, so
	 * the aspect ratio is not kept. For example, a 640×480 bitmap on a 1280×720 screen gets
	 * factors 2.0 and 1.5 and becomes 1280×720.
	 */
	public Bitmap tranToFixBitmap(Bitmap bitmap) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scalX = dm.widthPixels;
		float scalY = dm.heightPixels;
		Matrix matrix = new Matrix();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float w = scalX / bitmap.getWidth();
		float h = scalY / bitmap.getHeight();
		matrix.postScale(w, h);
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return newBitmap;
	}



	/**
	 * Holds the scanner intent started by the get-group-ID button.
	 */
	private Intent intent;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request 0 comes from the favourites screen and request 1 from the QR scanner; each is
		// matched with its own success test on resultCode.
		switch (requestCode) {
		case 0:
			if (resultCode == 0) {
				Log.i("", "Ivo: OnKeyDown");
			} else {
				// The chosen favourite arrives as GroupName, UserName and UserPassword. The fields
				// are emptied and refilled, then the same server lookup as Confirm runs before
				// connecting.
				Bundle mBundle = data.getExtras();
				clearDialogText();
				Port.setText("");
				Account.setText("");
				Password.setText("");
				Port.setText(mBundle.getString("GroupName"));
				Account.setText(mBundle.getString("UserName"));
				Password.setText(mBundle.getString("UserPassword"));
				if ("Wiseye".equals("AlarmSecurFree")) {
					Account.setText("FreeUser");
					Account.setEnabled(false);
				}


				// Unlike Confirm, this block leaves iNVS at -1 even when the NVS list has entries,
				// so the first connect failure refreshes the name-server configuration.
				Log.e("myu", "b iNVS=-1");
				iNVS = -1;
				List<String> tmplist1 = new LinkedList<String>();
				List<String> tmplist2 = new LinkedList<String>();
				List<String> tmplist3 = new LinkedList<String>();
				List<String> tmplist4 = new LinkedList<String>();
				List<String> tmplist5 = new LinkedList<String>();
				com.ralnoria.namesys.ServerListUpdator.GetServerList(GroupID2CamID(Port.getText().toString()), tmplist1, tmplist2, tmplist3, tmplist4,
						tmplist5);
				if (tmplist1 != null) {
					for (int i = 0; i < tmplist1.size(); i++) {
						Log.e("myu", "tmplist1 " + i + ": " + tmplist1.get(i));
						SystemParameterUtil.setUpdateServerIP(getApplicationContext(), tmplist1.get(0));
					}
				}
				if (tmplist2 != null) {
					for (int i = 0; i < tmplist2.size(); i++) {
						Log.e("myu", "tmplist2 " + i + ": " + tmplist2.get(i));
						SystemParameterUtil.setServerIP(getApplicationContext(), tmplist2.get(0));
					}
				}
				if (tmplist3 != null) {
					for (int i = 0; i < tmplist3.size(); i++) {
						Log.e("myu", "tmplist3 " + i + ": " + tmplist3.get(i));
						SystemParameterUtil.setAlarmServerIP(getApplicationContext(), tmplist3.get(0));
					}
				}
				if (tmplist4 != null) {
					for (int i = 0; i < tmplist4.size(); i++) {
						Log.e("myu", "tmplist4 " + i + ": " + tmplist4.get(i));
						SystemParameterUtil.setPushServerIP(getApplicationContext(), tmplist4.get(0));
					}
				}
				if (tmplist5 != null) {
					for (int i = 0; i < tmplist5.size(); i++) {
						Log.e("myu", "tmplist5 " + i + ": " + tmplist5.get(i));
						SystemParameterUtil.setCloudServerIP(getApplicationContext(), tmplist5.get(0));
					}
				}
				if (isValidIPAddress(SystemParameterUtil.getServerIP(mContext))) {
					Server_address.setText(SystemParameterUtil.getServerIP(mContext));
				} else {
					Server_address.setText(realmToIP(SystemParameterUtil.getServerIP(mContext)));
				}

				// An empty address does nothing here, whereas Confirm would fall back to loopback
				// and connect.
				if (Server_address.getText().toString().length() == 0) {
				} else if (Port.getText().toString().length() == 0) {
					showAlertDialog(R.string.hint_camera_group_is_null);
				} else if (Account.getText().toString().length() == 0) {
					showAlertDialog(R.string.hint_account_is_null);
				} else {
					mNVSConnection.DisConnect();
					mEventHandler.sendEmptyMessage(MSG_CONNECT_NVS);
				}
			}
			break;
		case 1:
			// Result code 1 leaves the group field alone; any other result puts the scanned
			// "QRCode" text into it.
			if (resultCode == 1) {
				Log.i("", "Ivo:OnKeyDown");
			} else {
				Port.setText(data.getStringExtra("QRCode"));
			}
			break;
		}
	}


	/**
	 * Prefills rather than clears. When the last-login file exists, it wins. Otherwise only the
	 * server field is set, from the configured server as is or resolved. With no file and no
	 * configured server, nothing changes.
	 */
	public void clearDialogText() {
		File LastLoginInfoFile = new File(AutoPath);
		if (LastLoginInfoFile.exists()) {
			ReadInfoFile();
		} else if (!SystemParameterUtil.getServerIP(mContext).toString().equals("")) {
			if (isValidIPAddress(SystemParameterUtil.getServerIP(mContext))) {
				Server_address.setText(SystemParameterUtil.getServerIP(mContext));
			} else {
				Server_address.setText(realmToIP(SystemParameterUtil.getServerIP(mContext)));
			}
		}

	}

	/**
	 * Shows a plain hint with one button that only closes it. This overload takes text, and the
	 * next takes a string resource ID.
	 */
	public void showAlertDialog(final String msg) {
		new AlertDialog.Builder(mContext).setIcon(R.drawable.icon_hint).setTitle(R.string.hint).setMessage(msg)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
					}
				}).show();
	}

	public void showAlertDialog(final int msg) {
		new AlertDialog.Builder(mContext).setIcon(R.drawable.icon_hint).setTitle(R.string.hint).setMessage(msg)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
					}
				}).show();
	}

	/**
	 * Does nothing unless "remember account" is checked. It adds the server address and group to
	 * their suggestion tables if missing, then inserts or updates the account. The stored password
	 * is the field text when "remember password" is checked (an empty field stores ""), and NULL
	 * when it is not; the account text watcher reads that NULL to uncheck the box.
	 */
	public void recordInfo() {
		if (rememberAccount.isChecked()) {
			if (!SQLHelper.hasIP(db, Server_address.getText().toString()))
				SQLHelper.InsertIP(db, Server_address.getText().toString());
			if (!SQLHelper.hasGroupID(db, Port.getText().toString()))
				SQLHelper.InsertGroupID(db, Port.getText().toString());
			if (!SQLHelper.hasAccount(db, Port.getText().toString(), Account.getText().toString())) {
				if (rememberPassword.isChecked())
					SQLHelper.insertAccount(db, Port.getText().toString(), Account.getText().toString(),
							(Password.getText().toString().length() == 0) ? "" : Password.getText().toString());
				else
					SQLHelper.insertAccount(db, Port.getText().toString(), Account.getText().toString());
			} else {
				if (rememberPassword.isChecked()) {
					if (Password.getText().toString().length() == 0)
						SQLHelper.updatePassword(db, Port.getText().toString(), Account.getText().toString(), "");
					else
						SQLHelper.updatePassword(db, Port.getText().toString(), Account.getText().toString(),
								Password.getText().toString());
				} else {
					SQLHelper.updatePassword(db, Port.getText().toString(), Account.getText().toString(), null);
				}
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event of a press opens the exit prompt, so holding the key does not
		// stack dialogs. Returning true consumes the key, so the activity is not closed by the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			new AlertDialog.Builder(mContext).setIcon(R.drawable.icon_hint).setTitle(R.string.exit_title_ValtaBex).setMessage(R.string.exit_msg_ValtaBex)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
							// UpdateService is stopped before the process is killed.
							Intent updateIntent = new Intent(Login.this, UpdateService.class);
							Login.this.stopService(updateIntent);
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
						}
					}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		Log.i("", "Tomas------use--method---onstart()");
		// Removes the "is running" notification that onPause posts under the same ID, 22222.
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(22222);
		super.onStart();
	}

	NotificationManager mNotificationManager;

	@Override
	public void onPause() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks the activity on top of the current task. The notification is posted only when
		// ValtaBexApplication.isSystemActivtiy returns false for it.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if (ValtaBexApplication.isSystemActivtiy(cn) == false) {

			int notification_id = 22222;
			Notification notification = new Notification(R.drawable.icon72,
					getText(R.string.app_name),
					System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;


			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			NotifyIntent.setClass(getApplicationContext(), Login.class);
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Tapping the notification relaunches this activity as a launcher entry in a new task.
			PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent, 0);


			notification.setLatestEventInfo(this, getText(R.string.app_name), getText(R.string.app_name) + " " + getText(R.string.is_running), pt);

			mNotificationManager.notify(notification_id, notification);
		}
		super.onPause();

		Log.e("myu", "Pause doUnbindService");
		// Pairs with the bind in onResume, so each resume-pause cycle binds and unbinds once.
		doUnbindService();
	}

	@Override
	protected void onDestroy() {
		// The handler is removed from the connection before its thread's looper quits, so the
		// connection stops posting to it.
		if (mNVSConnection != null) mNVSConnection.RemoveMessageHandle(mEventHandler);
		mHandlerThread.quit();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		Log.i("", "Ivo : Login onResume");
		super.onResume();

		Log.e("myu", "onResume bindService");

		boolean isStartAlarmCenterService = SystemParameterUtil.isStartAlarmCenterService(mContext);
		Log.i("mqtt", "Tomas----isStartAlarmCenterService-----" + isStartAlarmCenterService);

		// Binds only while the alarm-centre service is enabled in the settings.
		if (isStartAlarmCenterService) {
			doBindService();
		}
	}


	/**
	 * Runs on mHandlerThread, so the blocking connect, login and name-server calls stay off the UI
	 * thread. It receives the connection's own events (codes 100, 101, 102 and 209) as well as
	 * this activity's MSG_CONNECT_NVS and MSG_USER_LOGIN. Every visible change is forwarded to
	 * mHandler.
	 */
	class LoginCameraMsgHandler extends Handler implements Runnable {
		int mytest;

		public LoginCameraMsgHandler(Looper looper) {
			super(looper);
			mytest = 2;
		}

		public void run() {
		}

		public void handleMessage(Message msg) {
			Log.e("myu", "Login handleMessage isFinishing" + isFinishing());
			if (isFinishing()) {
				return;
			} else {
				Message Msg;
				switch (msg.what) {
				case 101: // NVS connection closed
					Log.e("myu", "VIFS_MSG_NVS_CLOSE xx");
					mHandler.sendEmptyMessage(101);
					break;
				case 100: // NVS connect result
					Log.i("", "Ivo :NVS_CONNECTED :" + msg.arg1);
					// A zero result means connected, and the login step follows on this same
					// thread.
					if (msg.arg1 == 0)
						mEventHandler.sendEmptyMessage(MSG_USER_LOGIN);
					else {
						Log.e("myu", "UpdateServiceConfigure iNVS:" + iNVS);
						// Failover. The first failure of an attempt (iNVS -1) refreshes the
						// name-server configuration and sets iNVS to 0. Then, if the status list
						// is available, the lists are fetched again and NVS entry iNVS is tried.
						// With two entries: a failure tries entry 0 and sets iNVS to 1; the next
						// failure tries entry 1 and sets iNVS to 2; at the third failure 2 is not
						// below 2, so the failure is reported.
						if (iNVS == -1) {
							Log.e("myu", "UpdateServiceConfigure");
							com.ralnoria.namesys.ServerListUpdator.UpdateServiceConfigure(SystemParameterUtil.getNameServerAddress(mContext), "fnc");
							iNVS = 0;
							Log.e("myu", "b iNVS=0 ");
						}
						int retStatusUpdate;
						retStatusUpdate = com.ralnoria.namesys.ServerListUpdator.GetStatusUpdateServerList();
						Log.e("myu", "retStatusUpdate " + retStatusUpdate);
						// A result of -1 skips the retry and goes straight to reporting the
						// failure.
						if (retStatusUpdate != -1) {
							List<String> tmplist1 = new LinkedList<String>();
							List<String> tmplist2 = new LinkedList<String>();
							List<String> tmplist3 = new LinkedList<String>();
							List<String> tmplist4 = new LinkedList<String>();
							List<String> tmplist5 = new LinkedList<String>();
							com.ralnoria.namesys.ServerListUpdator.GetServerList(GroupID2CamID(Port.getText().toString()), tmplist1, tmplist2, tmplist3, tmplist4,
									tmplist5);
							if (tmplist1 != null) {
								for (int i = 0; i < tmplist1.size(); i++) {
									Log.e("myu", "tmplist1 " + i + ": " + tmplist1.get(i));
									SystemParameterUtil.setUpdateServerIP(getApplicationContext(), tmplist1.get(0));
								}
							}
							if (tmplist2 != null) {
								for (int i = 0; i < tmplist2.size(); i++) {
									Log.e("myu", "tmplist2 " + i + ": " + tmplist2.get(i));
									SystemParameterUtil.setServerIP(getApplicationContext(), tmplist2.get(0));
								}
							}
							if (tmplist3 != null) {
								for (int i = 0; i < tmplist3.size(); i++) {
									Log.e("myu", "tmplist3 " + i + ": " + tmplist3.get(i));
									SystemParameterUtil.setAlarmServerIP(getApplicationContext(), tmplist3.get(0));
								}
							}
							if (tmplist4 != null) {
								for (int i = 0; i < tmplist4.size(); i++) {
									Log.e("myu", "tmplist4 " + i + ": " + tmplist4.get(i));
									SystemParameterUtil.setPushServerIP(getApplicationContext(), tmplist4.get(0));
								}
							}
							if (tmplist5 != null) {
								for (int i = 0; i < tmplist5.size(); i++) {
									Log.e("myu", "tmplist5 " + i + ": " + tmplist5.get(i));
									SystemParameterUtil.setCloudServerIP(getApplicationContext(), tmplist5.get(0));
								}
							}
							Log.e("myu", "iNVS:" + iNVS);


							// Retries only while entries remain. The break below leaves the
							// switch, so the failure message is not sent during a retry.
							if (iNVS < tmplist2.size()) {
								final String tmpNVS = new String(tmplist2.get(iNVS));
								SystemParameterUtil.setServerIP(mContext, tmpNVS);

								// update the address on the UI thread and wait until it is done
								Runnable myRunnable = new Runnable() {
									public void run() {
										Server_address.setText(tmpNVS);

										synchronized (this) {
											this.notify();
										}
									}
								};
								// The runnable's lock is held while it is posted, so the UI
								// thread's notify cannot run before wait() has released that lock,
								// and the signal is not lost. The wait matters because the retry
								// connects to whatever Server_address holds.
								synchronized (myRunnable) {
									Login.this.runOnUiThread(myRunnable);
									try {
										myRunnable.wait();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// Advanced before the retry, so the next failure moves on to the
								// following entry.
								iNVS++;
								Log.e("myu", "c iNVS++ " + iNVS);
								mNVSConnection.DisConnect();
								Log.e("myu", "Send MSG_CONNECT_NVS");
								mEventHandler.sendEmptyMessage(MSG_CONNECT_NVS);
								break;
							}
						}
						// Reached when no entries remain or the status list is unavailable. arg1
						// carries the connection's error code into the alert text.
						Msg = new Message();
						Msg.what = MSG_NVS_CONNECT_FAILED;
						Msg.arg1 = msg.arg1;
						mHandler.sendMessage(Msg);
					}
					break;

				case 102: // login response
					Log.i("", "Ivo : Login_NVS_ACCESS_RES");
					// On a successful reply, the details are saved to the suggestion tables, the
					// last-login file and the favourites before this screen is left.
					if (msg.arg1 == 0)
					{
						isLoginError = 0;
						recordInfo();
						rememberInfo();
						addToFavorites();
						mHandler.sendEmptyMessage(MSG_WAITTINGDIALOG_DISMISS);
						// The connected NVSConnection is handed to ListForMap through its static
						// field; the entered details travel in the intent extras.
						ListForMap.mNVSConnection = mNVSConnection;
						if (cameraIDtoLogin != null && cameraIDtoLogin.length() > 0) {
							ListForMap.cameraIDtoLogin = new String(cameraIDtoLogin);
							cameraIDtoLogin = "";
						}
						Intent intent = new Intent(Login.this, ListForMap.class);

						Bundle b = new Bundle();
						b.putString("serverAddress", Server_address.getText().toString());
						b.putString("carameGroupID", Port.getText().toString());
						b.putString("account", Account.getText().toString());

						b.putString("password", Password.getText().toString());
						intent.putExtras(b);
						startActivity(intent);
						// Closes this screen, so Back from ListForMap does not return to the login
						// form.
						finish();
					} else
					{
						// A rejected login uses the same failover as a failed connect: the next
						// listed server gets a fresh connect. Only when the list is used up is the
						// dialog dismissed and the error shown.
						isLoginError = 1;
						Log.e("myu", "UpdateServiceConfigure iNVS:" + iNVS);
						if (iNVS == -1) {
							Log.e("myu", "UpdateServiceConfigure");
							com.ralnoria.namesys.ServerListUpdator.UpdateServiceConfigure(SystemParameterUtil.getNameServerAddress(mContext), "fnc");
							iNVS = 0;
							Log.e("myu", "e iNVS=0");
						}
						int retStatusUpdate;
						retStatusUpdate = com.ralnoria.namesys.ServerListUpdator.GetStatusUpdateServerList();
						Log.e("myu", "retStatusUpdate " + retStatusUpdate);
						if (retStatusUpdate != -1) {
							List<String> tmplist1 = new LinkedList<String>();
							List<String> tmplist2 = new LinkedList<String>();
							List<String> tmplist3 = new LinkedList<String>();
							List<String> tmplist4 = new LinkedList<String>();
							List<String> tmplist5 = new LinkedList<String>();
							com.ralnoria.namesys.ServerListUpdator.GetServerList(GroupID2CamID(Port.getText().toString()), tmplist1, tmplist2, tmplist3, tmplist4,
									tmplist5);
							if (tmplist1 != null) {
								for (int i = 0; i < tmplist1.size(); i++) {
									Log.e("myu", "tmplist1 " + i + ": " + tmplist1.get(i));
									SystemParameterUtil.setUpdateServerIP(getApplicationContext(), tmplist1.get(0));
								}
							}
							if (tmplist2 != null) {
								for (int i = 0; i < tmplist2.size(); i++) {
									Log.e("myu", "tmplist2 " + i + ": " + tmplist2.get(i));
									SystemParameterUtil.setServerIP(getApplicationContext(), tmplist2.get(0));
								}
							}
							if (tmplist3 != null) {
								for (int i = 0; i < tmplist3.size(); i++) {
									Log.e("myu", "tmplist3 " + i + ": " + tmplist3.get(i));
									SystemParameterUtil.setAlarmServerIP(getApplicationContext(), tmplist3.get(0));
								}
							}
							if (tmplist4 != null) {
								for (int i = 0; i < tmplist4.size(); i++) {
									Log.e("myu", "tmplist4 " + i + ": " + tmplist4.get(i));
									SystemParameterUtil.setPushServerIP(getApplicationContext(), tmplist4.get(0));
								}
							}
							if (tmplist5 != null) {
								for (int i = 0; i < tmplist5.size(); i++) {
									Log.e("myu", "tmplist5 " + i + ": " + tmplist5.get(i));
									SystemParameterUtil.setCloudServerIP(getApplicationContext(), tmplist5.get(0));
								}
							}
							if (iNVS < tmplist2.size()) {
								final String tmpNVS = new String(tmplist2.get(iNVS));
								SystemParameterUtil.setServerIP(mContext, tmpNVS);

								Runnable myRunnable = new Runnable() {
									public void run() {
										Server_address.setText(tmpNVS);

										synchronized (this) {
											this.notify();
										}
									}
								};
								synchronized (myRunnable) {
									Login.this.runOnUiThread(myRunnable);
									try {
										myRunnable.wait();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								iNVS++;
								Log.e("myu", "g iNVS++ " + iNVS);
								mNVSConnection.DisConnect();
								Log.e("myu", "Send MSG_CONNECT_NVS");
								mEventHandler.sendEmptyMessage(MSG_CONNECT_NVS);
								break;
							}
						}
						mHandler.sendEmptyMessage(MSG_WAITTINGDIALOG_DISMISS);
						Msg = new Message();
						Msg.what = MSG_LOGIN_FAILED;
						Msg.arg1 = msg.arg1;
						mHandler.sendMessage(Msg);
					}
					break;
				case 209: // 3G signal intensity
					// Relayed to mHandler with the signal value in arg1.
					Message msg3G = new Message();
					msg3G.what = MSG_SET_3GSIGNAL_INTENSITY;
					msg3G.arg1 = msg.arg1;
					mHandler.sendMessage(msg3G);
					break;
				case MSG_CONNECT_NVS:
					// The waiting text and dialog are updated through mHandler. Then any current
					// connection is dropped and a connect is made to the address the field holds
					// now; the retries above set that field before sending this message.
					mHandler.sendEmptyMessage(MSG_CONNECT_NVS);
					mHandler.sendEmptyMessage(MSG_SHOW_WAITTING_DIALOG);
					Log.e("myu", "ConnectNVS: " + Server_address.getText().toString());
					mNVSConnection.DisConnect();
					boolean isConnected;
					isConnected = functions.ConnectNVS(mNVSConnection, Server_address.getText().toString());
					Log.e("myu", "isConnected = " + isConnected);
					// A false return runs the same failover as a failed connect result. When no
					// retry is possible, MSG_NVS_CONNECT_FAILED is sent as an empty message, so
					// its arg1 is 0.
					if (!isConnected) {
						Log.e("myu", "UpdateServiceConfigure iNVS:" + iNVS);
						if (iNVS == -1) {
							Log.e("myu", "UpdateServiceConfigure");
							com.ralnoria.namesys.ServerListUpdator.UpdateServiceConfigure(SystemParameterUtil.getNameServerAddress(mContext), "fnc");
							iNVS = 0;
							Log.e("myu", "a iNVS=0");
						}
						int retStatusUpdate;
						retStatusUpdate = com.ralnoria.namesys.ServerListUpdator.GetStatusUpdateServerList();
						Log.e("myu", "retStatusUpdate " + retStatusUpdate);
						if (retStatusUpdate != -1) {
							List<String> tmplist1 = new LinkedList<String>();
							List<String> tmplist2 = new LinkedList<String>();
							List<String> tmplist3 = new LinkedList<String>();
							List<String> tmplist4 = new LinkedList<String>();
							List<String> tmplist5 = new LinkedList<String>();
							com.ralnoria.namesys.ServerListUpdator.GetServerList(GroupID2CamID(Port.getText().toString()), tmplist1, tmplist2, tmplist3, tmplist4,
									tmplist5);
							if (tmplist1 != null) {
								for (int i = 0; i < tmplist1.size(); i++) {
									Log.e("myu", "tmplist1 " + i + ": " + tmplist1.get(i));
									SystemParameterUtil.setUpdateServerIP(getApplicationContext(), tmplist1.get(0));
								}
							}
							if (tmplist2 != null) {
								for (int i = 0; i < tmplist2.size(); i++) {
									Log.e("myu", "tmplist2 " + i + ": " + tmplist2.get(i));
									SystemParameterUtil.setServerIP(getApplicationContext(), tmplist2.get(0));
								}
							}
							if (tmplist3 != null) {
								for (int i = 0; i < tmplist3.size(); i++) {
									Log.e("myu", "tmplist3 " + i + ": " + tmplist3.get(i));
									SystemParameterUtil.setAlarmServerIP(getApplicationContext(), tmplist3.get(0));
								}
							}
							if (tmplist4 != null) {
								for (int i = 0; i < tmplist4.size(); i++) {
									Log.e("myu", "tmplist4 " + i + ": " + tmplist4.get(i));
									SystemParameterUtil.setPushServerIP(getApplicationContext(), tmplist4.get(0));
								}
							}
							if (tmplist5 != null) {
								for (int i = 0; i < tmplist5.size(); i++) {
									Log.e("myu", "tmplist5 " + i + ": " + tmplist5.get(i));
									SystemParameterUtil.setCloudServerIP(getApplicationContext(), tmplist5.get(0));
								}
							}
							Log.e("myu", "iNVS:" + iNVS);
							if (iNVS < tmplist2.size()) {
								final String tmpNVS = new String(tmplist2.get(iNVS));
								SystemParameterUtil.setServerIP(mContext, tmpNVS);

								Runnable myRunnable = new Runnable() {
									public void run() {
										Server_address.setText(tmpNVS);

										synchronized (this) {
											this.notify();
										}
									}
								};
								synchronized (myRunnable) {
									Login.this.runOnUiThread(myRunnable);
									try {
										myRunnable.wait();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								iNVS++;
								Log.e("myu", "a iNVS++ " + iNVS);
								mNVSConnection.DisConnect();
								Log.e("myu", "Send MSG_CONNECT_NVS");
								mEventHandler.sendEmptyMessage(MSG_CONNECT_NVS);
								break;
							}
						}
						Log.e("myu", "Send MSG_NVS_CONNECT_FAILED");
						mHandler.sendEmptyMessage(MSG_NVS_CONNECT_FAILED);
					}
					break;
				case MSG_USER_LOGIN:
					// Sends account, password and group; the reply is handled under code 102.
					Log.i("", "Ivo : Login_user_login");
					mHandler.sendEmptyMessage(MSG_USER_LOGIN);
					functions.UserLogin(mNVSConnection, Account.getText().toString(), Password.getText().toString(),
							Port.getText().toString());
					break;
				}
			}
		}
	}

	/**
	 * Returns whether the active network is available. With no active network, it shows a notice
	 * and returns false.
	 */
	private boolean CheckNetWork() {
		boolean NetworkFlag = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager.getActiveNetworkInfo() != null)
			NetworkFlag = mConnectivityManager.getActiveNetworkInfo().isAvailable();
		else {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext).setTitle(R.string.Title_No_Available_Network)
					.setMessage(R.string.Msg_No_Available_Network);
			mBuilder.setIcon(R.drawable.icon_hint);
			mBuilder.show();
		}

		return NetworkFlag;
	}

	/**
	 * Resolves a host name to the text of its first address. Returns "" for an empty name, and
	 * null when the lookup fails or the wait is interrupted.
	 */
	public String realmToIP(final String realm) {
		if (realm.length() == 0) {
			return "";
		}
		InetAddress address = null;
		try {
			// The lookup runs on its own thread, as Android refuses network use on the UI thread;
			// this one waits for its answer.
			final InetAddress[][] found = new InetAddress[1][];
			final UnknownHostException[] failed = new UnknownHostException[1];
			Thread lookup = new Thread(new Runnable() {
				public void run() {
					try {
						found[0] = InetAddress.getAllByName(realm);
					} catch (UnknownHostException e) {
						failed[0] = e;
					}
				}
			});
			lookup.start();
			lookup.join();
			// A lookup failure from the worker thread is rethrown here, so the catch below handles
			// it as it would for a direct call.
			if (failed[0] != null) throw failed[0];
			InetAddress[] addressAll = found[0];
			if (addressAll != null && addressAll.length > 0) {
				address = addressAll[0];
			}
			for (int i = 0; i < addressAll.length; i++) {
				Log.i("", "Tomas---address----" + i + ": " + addressAll[i]);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// InetAddress.toString() has the form "host/address"
		return address != null ? address.toString().split("/")[1] : null;
	}

	/**
	 * Saves group, account and password as a favourite labelled "newCamera" when the box is
	 * checked and the group is not saved yet. An existing favourite is left as it is.
	 */
	public void addToFavorites() {
		if (addToFavorites.isChecked()) {
			if (!SQLHelper.hasCollectGroupName(db, Port.getText().toString()))
				SQLHelper.insertCollectInfo(db, Port.getText().toString(), Account.getText().toString(), Password.getText().toString(), "newCamera");
			return;
		}
	}

	/**
	 * Replaces the last-login file with one JSON line holding server, group and account; no
	 * password is written. Because the file is deleted and recreated first, the seek to its length
	 * lands at 0. IO errors are only printed.
	 */
	public void rememberInfo() {
		try {
			File LastLoginInfoFile = new File(AutoPath);
			if (LastLoginInfoFile.exists() == false) {
				LastLoginInfoFile.createNewFile();
			} else {
				LastLoginInfoFile.delete();
				LastLoginInfoFile.createNewFile();
			}
			String Info;
			Info = "{\"Server_address\":\"" + Server_address.getText() + "\",\"Port\":\"" + Port.getText() + "\",\"Account\":\"" + Account.getText() + "\"}"
					+ "\r\n";
			Log.i("", "Ivo: Info:" + Info);
			RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
			tmpFile.seek(tmpFile.length());
			tmpFile.writeBytes(Info);
			if (tmpFile != null) {
				tmpFile.close();
				tmpFile = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads every line first, then applies each as JSON in order, so the last line's values stay
	 * in the fields. A line that fails to parse is skipped after its error is printed.
	 */
	public void ReadInfoFile() {
		List WarningRecordByteList = new ArrayList();
		BufferedReader mBufferedReader = null;
		try {
			FileReader mFileReader = new FileReader(AutoPath);
			mBufferedReader = new BufferedReader(mFileReader);
			String s;
			while ((s = mBufferedReader.readLine()) != null) {
				WarningRecordByteList.add(s);
			}
			mBufferedReader.close();

		} catch (FileNotFoundException e) {
			Log.i("NoFile", "Ivo:no such file");
		} catch (IOException e) {
		}

		for (int i = 0; i < WarningRecordByteList.size(); i++) {
			try {
				JSONObject mJsonObject = new JSONObject(WarningRecordByteList.get(i).toString());
				Port.setText(mJsonObject.optString("Port"));
				// In both branches the server field ends up equal to the configured server, or to
				// its resolved address when the setting is a host name. The stored value is only
				// used when it already equals that.
				if (isValidIPAddress(SystemParameterUtil.getServerIP(mContext))) {
					if (mJsonObject.optString("Server_address").equals(SystemParameterUtil.getServerIP(mContext))) {
						Server_address.setText(mJsonObject.optString("Server_address"));
					} else {
						Server_address.setText(SystemParameterUtil.getServerIP(mContext));
					}
				} else {
					String rea_ip = realmToIP(SystemParameterUtil.getServerIP(mContext));
					if (mJsonObject.optString("Server_address").equals(rea_ip)) {
						Server_address.setText(mJsonObject.optString("Server_address"));
					} else {
						Server_address.setText(rea_ip);
					}
				}

				Account.setText(mJsonObject.optString("Account"));
				Log.i("", "Ivo Account:" + mJsonObject.optString("Account"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Server-address suggestions from the local database. Column 1 is both the shown text and the
	 * completed value, and each row's delete icon removes that value.
	 */
	public class IPAutoCompleteAdapter extends CursorAdapter {
		AutoCompleteTextView accountTextView;

		public IPAutoCompleteAdapter(Context context, Cursor c, AutoCompleteTextView ac) {
			super(context, c);
			accountTextView = ac;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView accountText = (TextView) view.findViewById(R.id.accounttext);
			ImageView deleteIcon = (ImageView) view.findViewById(R.id.accountdelete);
			accountText.setText(cursor.getString(1));
			deleteIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.delete_account));
			deleteIcon.setTag(cursor.getString(1));
			deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SQLHelper.DeleteIP(db, (String) v.getTag());
					// Setting the field to its own text runs the filter again, so the dropdown is
					// requeried without the deleted row.
					Server_address.setText(Server_address.getText());
				}
			});
			view.setTag(cursor.getString(1));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = ((Activity) context).getLayoutInflater().inflate(R.layout.accountitem, null);
			return view;
		}

		@Override
		public String convertToString(Cursor cursor) {
			return cursor.getString(1);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			return SQLHelper.getIP(db, constraint != null ? constraint.toString() : "");
		}
	}

	/**
	 * Group-ID suggestions. It works like the address adapter, except that it reads and deletes
	 * group IDs.
	 */
	public class GroupIDAutoCompleteAdapter extends CursorAdapter {
		AutoCompleteTextView accountTextView;

		public GroupIDAutoCompleteAdapter(Context context, Cursor c, AutoCompleteTextView ac) {
			super(context, c);
			accountTextView = ac;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView accountText = (TextView) view.findViewById(R.id.accounttext);
			ImageView deleteIcon = (ImageView) view.findViewById(R.id.accountdelete);
			accountText.setText(cursor.getString(1));
			deleteIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.delete_account));
			deleteIcon.setTag(cursor.getString(1));
			deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SQLHelper.DeleteGroupID(db, (String) v.getTag());
					Port.setText(Port.getText());
				}
			});
			view.setTag(cursor.getString(1));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = ((Activity) context).getLayoutInflater().inflate(R.layout.accountitem, null);
			return view;
		}

		@Override
		public String convertToString(Cursor cursor) {
			return cursor.getString(1);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			return SQLHelper.getGroupID(db, constraint != null ? constraint.toString() : "");
		}
	}

	/**
	 * Account suggestions scoped to the group currently in Port. Both the query and the delete
	 * icon use that group, and each row view is tagged with column 2 rather than column 1.
	 */
	public class AccountAutoCompleteAdapter extends CursorAdapter {
		AutoCompleteTextView accountTextView;

		public AccountAutoCompleteAdapter(Context context, Cursor c, AutoCompleteTextView ac) {
			super(context, c);
			accountTextView = ac;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView accountText = (TextView) view.findViewById(R.id.accounttext);
			ImageView deleteIcon = (ImageView) view.findViewById(R.id.accountdelete);
			accountText.setText(cursor.getString(1));
			deleteIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.delete_account));
			deleteIcon.setTag(cursor.getString(1));
			deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SQLHelper.DeleteAccount(db, Port.getText().toString(), (String) v.getTag());
					Account.setText(Account.getText());
				}
			});
			Log.i("", "Ivo : tag :" + cursor.getString(2));
			view.setTag(cursor.getString(2));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = ((Activity) context).getLayoutInflater().inflate(R.layout.accountitem, null);
			return view;
		}

		@Override
		public String convertToString(Cursor cursor) {
			return cursor.getString(1);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			return SQLHelper.getAccounts(db, Port.getText().toString(), constraint != null ? constraint.toString() : "");
		}
	}

	private boolean isValidIPAddress(String ipAddress) {
		boolean valid = false;
		String temp = "";
		int tag = 0;
		if (ipAddress.length() == 0 || ipAddress.charAt(0) == '.' || ipAddress.charAt(ipAddress.length() - 1) == '.')
			return valid;
		int i = 0;

		for (i = 0; i < ipAddress.length(); i++) {
			if (ipAddress.charAt(i) == '.') {
				tag += 1;
				if (Integer.parseInt(temp) > 255) {
					return valid;
				}
				temp = "";
				continue;
			}
			if (ipAddress.charAt(i) < '0' || ipAddress.charAt(i) > '9') {
				return valid;
			}
			temp += ipAddress.charAt(i);
		}
		if (tag==3) {
			valid=true;
		}
		return valid;
	}




	/**
	 * BIND_AUTO_CREATE creates the service when needed. mIsBound records whether the bind was
	 * accepted, so doUnbindService unbinds only then.
	 */
	void doBindService() {
		Log.i("", "Tomas-------mBoundService----doBindService--");
		mIsBound = bindService(new Intent(getApplicationContext(), MQTTService.class), mConnection, Context.BIND_AUTO_CREATE);
		Log.e("myu", "mIsBound main" + mIsBound);
	}

	void doUnbindService() {
		Log.e("myu", "mIsBound " + mIsBound);
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	/**
	 * Writes "1" as isConnect in the push preferences whether or not the service is reachable.
	 * connect is called only when the service is both bound and running.
	 */
	public void connectAlarmServer() {
		Log.e("mqtt", "ConnectAlarmServer");
		SharedPreferences settings = getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("isConnect", "1");
		editor.commit();
		Log.i("", "Tomas-------mBoundService----2--" + mBoundService);

		if (mBoundService != null && isServiceRunning(MQTTService.class.getName()) == true) {
			Log.i("", "Tomas--------connect----");
			mBoundService.connect();
		}
	}

	/**
	 * Same as connectAlarmServer, but writes "0" and calls disconnect.
	 */
	public void disconnectAlarmServer() {
		Log.e("mqtt", "DisconnectAlarmServer");
		SharedPreferences settings = getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("isConnect", "0");
		editor.commit();

		Log.i("", "Tomas-------mBoundService----3--" + mBoundService);

		if (mBoundService != null && isServiceRunning(MQTTService.class.getName()) == true) {
			Log.i("", "Tomas--------disconnect----");
			mBoundService.disconnect();
		}

	}

	/**
	 * Follows the saved alarm-centre setting: it starts the push service when enabled and stops it
	 * otherwise.
	 */
	public void startOrStopAlarmServer() {

		boolean isStartAlarmCenterService = SystemParameterUtil.isStartAlarmCenterService(mContext);
		Log.i("mqtt", "Tomas----isStartAlarmCenterService-----" + isStartAlarmCenterService);

		if (isStartAlarmCenterService) {
			Log.i("mqtt", "Tomas-----startalarmservice-----" + isServiceRunning(MQTTService.class.getName()));
			starMessagePushService();
		} else {
			stopMessagePushService();
		}

	}

	/**
	 * Connects or disconnects by the saved setting. It is called from the delayed thread in
	 * onCreate, off the UI thread.
	 */
	public void connectOrDisconAlarmCenter() {
		boolean isConnectAlarmCenter = SystemParameterUtil.isConnectAlarmCenter(mContext);
		Log.i("", "Tomas----isConnectAlarmCenter----" + isConnectAlarmCenter);

		if (isConnectAlarmCenter) {
			connectAlarmServer();
		} else {
			disconnectAlarmServer();
		}

	}

	/**
	 * Runs on the background thread started in onCreate. It stores the installed version code and
	 * name, then queries the configured update server. If that fails, it refreshes the name-server
	 * configuration, fetches the lists again for camera ID 1, and tries each listed update server
	 * in turn until one answers. Each server is stored as the update server before it is tried.
	 */
	public void checkVersion() {

		try {

			PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			ValtaBexApplication.localVersion = packageInfo.versionCode;
			ValtaBexApplication.localVersionName = packageInfo.versionName;

			Log.i("", "Tomas-----localVersion---" + ValtaBexApplication.localVersion + "----" + ValtaBexApplication.localVersionName);

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		Log.e("myu", "beforeGetServer");
		int retGet = getServerVersion(SystemParameterUtil.getUpdateServerIP(mContext));
		// getServerVersion returns a non-zero value only when its HTTP request throws.
		if (retGet != 0) {
			Log.e("myu", "UpdateServiceConfigure");
			com.ralnoria.namesys.ServerListUpdator.UpdateServiceConfigure(SystemParameterUtil.getNameServerAddress(mContext), "fnc");
			int retStatusUpdate;
			retStatusUpdate = com.ralnoria.namesys.ServerListUpdator.GetStatusUpdateServerList();
			Log.e("myu", "retStatusUpdate " + retStatusUpdate);
			if (retStatusUpdate != -1) {
				List<String> tmplist1 = new LinkedList<String>();
				List<String> tmplist2 = new LinkedList<String>();
				List<String> tmplist3 = new LinkedList<String>();
				List<String> tmplist4 = new LinkedList<String>();
				List<String> tmplist5 = new LinkedList<String>();
				com.ralnoria.namesys.ServerListUpdator.GetServerList(1, tmplist1, tmplist2, tmplist3, tmplist4, tmplist5);
				if (tmplist1 != null) {
					for (int i = 0; i < tmplist1.size(); i++) {
						Log.e("myu", "tmplist1 " + i + ": " + tmplist1.get(i));
						SystemParameterUtil.setUpdateServerIP(getApplicationContext(), tmplist1.get(0));
					}
				}
				if (tmplist2 != null) {
					for (int i = 0; i < tmplist2.size(); i++) {
						Log.e("myu", "tmplist2 " + i + ": " + tmplist2.get(i));
						SystemParameterUtil.setServerIP(getApplicationContext(), tmplist2.get(0));
					}
				}
				if (tmplist3 != null) {
					for (int i = 0; i < tmplist3.size(); i++) {
						Log.e("myu", "tmplist3 " + i + ": " + tmplist3.get(i));
						SystemParameterUtil.setAlarmServerIP(getApplicationContext(), tmplist3.get(0));
					}
				}
				if (tmplist4 != null) {
					for (int i = 0; i < tmplist4.size(); i++) {
						Log.e("myu", "tmplist4 " + i + ": " + tmplist4.get(i));
						SystemParameterUtil.setPushServerIP(getApplicationContext(), tmplist4.get(0));
					}
				}
				if (tmplist5 != null) {
					for (int i = 0; i < tmplist5.size(); i++) {
						Log.e("myu", "tmplist5 " + i + ": " + tmplist5.get(i));
						SystemParameterUtil.setCloudServerIP(getApplicationContext(), tmplist5.get(0));
					}
				}
				for (int i = 0; i < tmplist1.size(); i++) {
					SystemParameterUtil.setUpdateServerIP(mContext, tmplist1.get(i));
					retGet = getServerVersion(tmplist1.get(i));
					if (retGet == 0) {
						break;
					}
				}
			}
		}
		Log.e("myu", "endGetServer");
	}

	/**
	 * Posts the version query as a form to port 5080 of the given server and reads "newestversion"
	 * from the JSON reply into ValtaBexApplication.serverVersionName. It then compares that with
	 * the installed version; if the server's is higher, it fetches the download details, builds
	 * the prompt in alert, and asks mHandler to show it. Returns -1 only when the request throws;
	 * a non-200 reply, bad JSON or a failed comparison still return 0.
	 */
	public int getServerVersion(String updateServerIP) {
		String URL_PATH = "http://" + updateServerIP + ":5080/SoftUpdate/NewestSoftVersionQueryAction.action";
		String result = null;
		try {
			URL url = new URL(URL_PATH);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setDefaultUseCaches(false);
			conn.setUseCaches(false);
			// The parameters go into the map field, so the same keys are simply overwritten on
			// each call.
			map.put("vendorid", "YOUR_VENDOR_ID");
			map.put("type", "1");
			map.put("osid", "android");
			map.put("baseversionid", "Wiseye");
			StringBuffer stringBuffer = new StringBuffer();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				stringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8")).append("&");
			}


			// Drops the '&' that the loop appends after the last pair; for example, "a=1&b=2&"
			// becomes "a=1&b=2".
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			Log.i("", "Tomas----stringBuffer----" + stringBuffer);
			byte[] data = stringBuffer.toString().getBytes();
			Log.i("", "Tomas-----data----" + data.length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream out = conn.getOutputStream();
			out.write(data);

			int responseCode = conn.getResponseCode();
			Log.i("", "Tomas----responseCode----" + responseCode);
			// Any other status leaves result null, and serverVersionName keeps whatever value it
			// had before.
			if (responseCode == 200) {
				InputStream is = conn.getInputStream();
				Log.i("", "Tomas-----is---" + is);
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					byteStream.write(buffer, 0, len);
				}

				is.close();
				byteStream.close();

				result = new String(byteStream.toByteArray());
				Log.i("", "Tomas-----result---" + result);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		if (result != null) {
			try {
				JSONObject jsonobject;
				jsonobject = new JSONObject(result);
				String vesionname = jsonobject.getString("newestversion");
				Log.i("", "Tomas-----vesionname-----" + vesionname);
				ValtaBexApplication.serverVersionName = vesionname;
				Log.i("", "Tomas-----serverVersionName-----" + ValtaBexApplication.serverVersionName);
			} catch (Exception e) {
			}
		}

		mValtaBexApplication = (ValtaBexApplication) getApplication();
		try {
			Log.i("", "Tomas-----localVersionname-----" + ValtaBexApplication.localVersionName + "---serverVersionname---" + ValtaBexApplication.serverVersionName);
			// Versions are compared as the numbers splitVersionString builds, so "1.2.10"
			// (1002010) counts as newer than "1.2.9" (1002009). A part that is not digits throws,
			// and the catch below then skips the prompt.
			int localversionSplitName = splitVersionString(ValtaBexApplication.localVersionName);
			int serverversionSplitName = splitVersionString(ValtaBexApplication.serverVersionName);
			if (localversionSplitName < serverversionSplitName) {
				List<Map<String, String>> list;
				list = getServerversionMessage(SystemParameterUtil.getUpdateServerIP(mContext));
				// No details from the configured server lead to the same refresh-and-retry over
				// the listed update servers as in checkVersion.
				if (list == null) {
					Log.e("myu", "UpdateServiceConfigure");
					com.ralnoria.namesys.ServerListUpdator.UpdateServiceConfigure(SystemParameterUtil.getNameServerAddress(mContext), "fnc");
					int retStatusUpdate;
					retStatusUpdate = com.ralnoria.namesys.ServerListUpdator.GetStatusUpdateServerList();
					Log.e("myu", "retStatusUpdate " + retStatusUpdate);
					if (retStatusUpdate != -1) {
						List<String> tmplist1 = new LinkedList<String>();
						List<String> tmplist2 = new LinkedList<String>();
						List<String> tmplist3 = new LinkedList<String>();
						List<String> tmplist4 = new LinkedList<String>();
						List<String> tmplist5 = new LinkedList<String>();
						com.ralnoria.namesys.ServerListUpdator.GetServerList(1, tmplist1, tmplist2, tmplist3, tmplist4, tmplist5);
						if (tmplist1 != null) {
							for (int i = 0; i < tmplist1.size(); i++) {
								Log.e("myu", "tmplist1 " + i + ": " + tmplist1.get(i));
								SystemParameterUtil.setUpdateServerIP(getApplicationContext(), tmplist1.get(0));
							}
						}
						if (tmplist2 != null) {
							for (int i = 0; i < tmplist2.size(); i++) {
								Log.e("myu", "tmplist2 " + i + ": " + tmplist2.get(i));
								SystemParameterUtil.setServerIP(getApplicationContext(), tmplist2.get(0));
							}
						}
						if (tmplist3 != null) {
							for (int i = 0; i < tmplist3.size(); i++) {
								Log.e("myu", "tmplist3 " + i + ": " + tmplist3.get(i));
								SystemParameterUtil.setAlarmServerIP(getApplicationContext(), tmplist3.get(0));
							}
						}
						if (tmplist4 != null) {
							for (int i = 0; i < tmplist4.size(); i++) {
								Log.e("myu", "tmplist4 " + i + ": " + tmplist4.get(i));
								SystemParameterUtil.setPushServerIP(getApplicationContext(), tmplist4.get(0));
							}
						}
						if (tmplist5 != null) {
							for (int i = 0; i < tmplist5.size(); i++) {
								Log.e("myu", "tmplist5 " + i + ": " + tmplist5.get(i));
								SystemParameterUtil.setCloudServerIP(getApplicationContext(), tmplist5.get(0));
							}
						}
						
						for (int i = 0; i < tmplist1.size(); i++) {
							SystemParameterUtil.setUpdateServerIP(mContext, tmplist1.get(i));
							list = getServerversionMessage(tmplist1.get(i));
							if (list != null) {
								break;
							}
						}
					}
				}

				String updateversion = "";
				String updatedes = "";
				// Only the last map's values survive the loop. getServerversionMessage returns at
				// most one map, so that map is the one used.
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						updateversion = list.get(i).get("updateVersion");
						updatedes = list.get(i).get("updateDescribe");
						autoSeq = list.get(i).get("autoSeq");
						savepath = list.get(i).get("savePath");
					}
					// The builder is made here on the background thread, but create() and show()
					// run in mHandler on the UI thread.
					alert = new AlertDialog.Builder(this);
					alert.setTitle(getText(R.string.software_innovation)).setMessage(
							getText(R.string.new_version) + "\n" + getText(R.string.version_name) + updateversion + "\n" + getText(R.string.version_des)
									+ updatedes + "\n" + getText(R.string.sure_to_innovation)).setPositiveButton(getText(R.string.innovation),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
									Intent updateIntent = new Intent(Login.this, UpdateService.class);
									updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
									updateIntent.putExtra("autoSeq", autoSeq);
									updateIntent.putExtra("savePath", savepath);
									// The download runs in UpdateService, using autoSeq and
									// savePath from the server reply. The non-cancelable
									// "downloading" dialog and this context are handed to
									// UpdateService through its static fields.
									startService(updateIntent);
									AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext).setTitle(R.string.software_innovation).setMessage(R.string.msg_no_exit_while_download).setCancelable(false);
									mBuilder.setIcon(R.drawable.icon_hint);
									alertDialogDownloading = mBuilder.create();
									UpdateService.mContext = mContext;
									UpdateService.alertDialogDownloading = alertDialogDownloading;
									alertDialogDownloading.show();

								}
							}).setNegativeButton(getText(R.string.cancle_innovation), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					mHandler.sendEmptyMessage(MSG_UPDATE);
				}
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * This field and savepath hold the values taken from the newest update details; they go into
	 * the UpdateService intent when the user accepts.
	 */
	String autoSeq = "";
	public static AlertDialog alertDialogDownloading;
	/**
	 * Form parameters for getServerVersion. getServerversionMessage uses its own local map
	 * instead.
	 */
	Map<String, String> map = new HashMap<String, String>();
	String savepath = "";

	/**
	 * Asks the update server for the download details of serverVersionName. Returns null on any
	 * network or JSON exception and an empty list on a non-200 reply. Otherwise it returns a list
	 * with one map of autoSeq, savePath, updateDescribe and updateVersion; an empty "list" array
	 * still yields one empty map.
	 */
	public List<Map<String, String>> getServerversionMessage(String serverIP) {
		String url_path = "http://" + serverIP + ":5080/SoftUpdate/MobileSoftwareVersionQueryAction.action";
		Map<String, String> map = new HashMap<String, String>();
		List<Map<String, String>> messageList = new ArrayList<Map<String, String>>();
		map.put("osid", "android");
		map.put("downloadcount", "-1");
		map.put("versionid", ValtaBexApplication.serverVersionName);
		map.put("vendorid", "YOUR_VENDOR_ID");
		map.put("baseversionid", "Wiseye");
		try {
			URL url = new URL(url_path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setDefaultUseCaches(false);
			conn.setUseCaches(false);
			StringBuffer stringBuffer = new StringBuffer();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				stringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8")).append("&");
			}
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			Log.i("", "Tomas----mstringBuffer----" + stringBuffer);

			byte[] data = stringBuffer.toString().getBytes();
			Log.i("", "Tomas-----mdata----" + data.length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream out = conn.getOutputStream();
			out.write(data);

			int responseCode = conn.getResponseCode();
			Log.i("", "Tomas----mresponseCode----" + responseCode);
			if (responseCode == 200) {
				InputStream is = conn.getInputStream();
				Log.i("", "Tomas-----mis---" + is);
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					byteStream.write(buffer, 0, len);
				}

				is.close();
				byteStream.close();

				String result = new String(byteStream.toByteArray());
				Log.i("", "Tomas-----mresult---" + result);


				JSONObject jsonobject;
				jsonobject = new JSONObject(result);
				JSONArray jsonarray = jsonobject.getJSONArray("list");

				Log.i("", "Tomas-----jsonarraylenth---" + jsonarray.length());
				// a single entry holding the values of the last item
				Map<String, String> map1 = new HashMap<String, String>();
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject json = (JSONObject) jsonarray.opt(i);
					String autoSeq = json.getString("autoSeq");
					String savePath = json.getString("savePath");
					String updateDescribe = json.getString("updateDescribe");
					String updateVersion = json.getString("updateVersion");
					Log.i("", "Tomas----autoSeq----" + autoSeq + "----" + savePath + "-----" + updateDescribe + "----" + updateVersion);
					map1.put("autoSeq", autoSeq);
					map1.put("savePath", savePath);
					map1.put("updateDescribe", updateDescribe);
					map1.put("updateVersion", updateVersion);
				}
				messageList.add(map1);
			} else {
				return messageList;
			}

		} catch (Exception e) {
			e.printStackTrace();
			messageList = null;
		}
		return messageList;
	}

	/**
	 * Packs a dotted version into one int, multiplying by 1000 before each following part is
	 * added. For example, "1.2.3" gives 1 → 1000 → 1002 → 1002000 → 1002003. A null version gives
	 * 0.
	 */
	public int splitVersionString(String version) {
		int result=0;
		if (version != null) {
			String[] names = version.split("\\.");
			for (int i = 0; i < names.length; i++) {
				Log.i("", "Tomas-----names---" + names[i]);
				String resultTmp = names[i];
				result += Integer.parseInt(resultTmp);
				if(i<(names.length-1)) result = result*1000;
			}
			Log.i("", "Tomas----resultnames---" + result);
			return result;
		}
		return result;
	}

	/**
	 * Opens the snapshot grid on the "snap" folder, which sits in the same app directory on
	 * external storage as the last-login file.
	 */
	public void OnClickButtonSnap(View view) {
		Intent intent = new Intent(this, SnapGridViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("dir", ValtaBexApplication.getSDcardPath() + "/" + "account_wiseye_" + "/snap");
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
