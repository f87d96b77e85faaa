/*
 * Runs the first step of a camera setup wizard. It checks that the phone is on a Wi-Fi network
 * whose SSID starts with "3gcam_", then connects to the camera through CameraDriver. Once the
 * connection succeeds, the Next button asks the camera for its Wi-Fi configuration and passes the
 * returned bytes to SetupWizardSettingActivity. Driver calls and driver replies go through
 * mEventHandler on a background HandlerThread. Every dialog and animation change is queued to
 * mHandler on the UI thread. mEventHandler only exists after the thread's onLooperPrepared has
 * run, and the driver only reports to it once it is registered there.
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
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ValtaBex.Core.CameraDetect;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.CameraInfo;
import com.ValtaBex.Core.VIF_DEF;

import java.util.ArrayList;

public class SetupWizardSettingOneActivity extends Activity implements VIF_DEF,
CameraDetect.INotification {

	Context mContext = this;
	Functions functions = new Functions();
	String Password;
	Dialog Password_Dialog;
	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;
	private Button btn_check;
	private Button btn_next;
	private TextView showtext;
	CameraDetect cd;
	Dialog getting_wifi_dialog;
	TextView waittingText;
	/**
	 * Codes 1001 to 1003 are consumed by mEventHandler and the rest by mHandler. They sit apart
	 * from the driver's reply codes 100, 201 and 226, which arrive on mEventHandler.
	 */
	final int MSG_CONNECT_NVS = 1001;
	final int MSG_CONNECT_TO_CAMERA = 1002;
	final int MSG_GET_WIFI_IMFORMATION = 1003;
	final int MSG_SHOW_WAITTING_DIALOG = 1004;
	final int MSG_DISMISS_WAITTING_DIALOG = 1005;
	final int MSG_START_ANIM = 1006;
	final int MSG_STOP_ANIM = 1009;

	final int FIND_NEW_CAMERA = 1007;
	final int SHOW_CAMERA_LIST = 1008;
	final int MSG_SHOW_GETTINT_WIFI_DIALOG = 1010;
	final int MSG_DISMISS_GETTING_WIFI_DIALOG = 1011;
	Dialog waitting_conntect;
	/**
	 * Shared by both waiting dialogs and reassigned whenever either is built, so MSG_START_ANIM
	 * and MSG_STOP_ANIM act on whichever drawable was loaded last.
	 */
	AnimationDrawable waitting_anim;
	private ExpandableListView camera_list_view;
	private boolean Is_camera_list_null = true;
	ArrayList<String> group_item = new ArrayList<String>();
	ArrayList<ArrayList<CameraInfo>> child_item = new ArrayList<ArrayList<CameraInfo>>();
	private int currentCamera = -1;
	final int MSG_HANDLER_NEXT = 2000;
	final int MSG_CHECK_NET = 2001;
	private HandlerThread mHandlerThread;
	private ConnectCameraMsgHandler mEventHandler; // 消息事件处理

	private NotificationManager mNotificationManager;

	/**
	 * Static, so a driver created by an earlier instance of this activity stays reachable until it
	 * is replaced.
	 */
	public static CameraDriver mCameraDriver;
	
	/**
	 * Filled by the driver's Wi-Fi config reply (what 226) and forwarded unchanged in the next
	 * activity's extras.
	 */
	byte [] mWIFIConfigByte;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);

		// The result is ignored here; the call only shows the matching hint dialog at launch when
		// the phone is not on the camera's network.
		checkWifiConnext();

		btn_check = (Button) findViewById(R.id.check_connect);
		btn_next = (Button) findViewById(R.id.next);
		showtext = (TextView) findViewById(R.id.show_text);
		showtext.setText(R.string.setup_wizard_text);

		btn_check.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (checkWifiConnext()) {
					// Even if the driver replies at once, the dismiss it triggers is queued on the
					// UI thread and runs only after this click handler returns. By then
					// waitting_conntect has been assigned and shown.
					mEventHandler.sendEmptyMessage(MSG_CONNECT_TO_CAMERA);					
					waitting_conntect = new Dialog(mContext);
					waitting_conntect.requestWindowFeature(Window.FEATURE_NO_TITLE);
					waitting_conntect.setContentView(R.layout.waitting);
					ImageView waitting_image = (ImageView) waitting_conntect
					.findViewById(R.id.waitting_image);
					waitting_anim = (AnimationDrawable) waitting_image.getDrawable();
					waittingText = (TextView) waitting_conntect
					.findViewById(R.id.waitting_text);
					waittingText.setText(R.string.connecting_to_camera);
					waitting_conntect.show();
					// Queuing the start defers it until after this click handler returns and the
					// dialog is on screen.
					mHandler.sendEmptyMessage(MSG_START_ANIM);				
				}
			}

		});

		// If construction throws, the static field keeps its previous value (null on first use),
		// and the driver registration below is skipped.
		try {
			mCameraDriver = new CameraDriver();
			Log.i("","Draco-----execute----"+mCameraDriver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mHandlerThread = new HandlerThread("Message Handler Thread") {
			// Runs on the new thread once its looper exists. The handler is bound to that looper
			// and registered with the driver, so connection and Wi-Fi config replies are handled
			// off the UI thread.
			protected void onLooperPrepared() {
				Looper looper = getLooper();
				if (looper != null) {
					mEventHandler = new ConnectCameraMsgHandler(looper);
				}
				else{
					Log.i("","Draco---looper is null---");
				}
				if (mCameraDriver != null)
				{
					Log.i("","Draco----execute-----add");
					mCameraDriver.AddMessageHandle(mEventHandler);
				}
			}
		};

		mHandlerThread.start();

		// Both detection callbacks below are empty, so detection results are not used by this
		// screen.
		cd = CameraDetect.getInstance();
		cd.SetCameraNofity(this);
		cd.StartDetect();
		Log.i("","Draco------Thread is start---");
	}

	/**
	 * Returns true only when there is an active network and the current SSID, with quotes
	 * stripped, starts with "3gcam_". For example, "\"3gcam_1234\"" becomes 3gcam_1234 and passes.
	 * In every other case it shows a dialog that fits the situation and returns false.
	 */
	public boolean checkWifiConnext() {
		ConnectivityManager mConnectivityManager;
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifiManager = (WifiManager) mContext
		.getSystemService(Context.WIFI_SERVICE);
		Log.i("","Draco------mWifiManager-----");
		mWifiInfo = mWifiManager.getConnectionInfo();
		Log.i("","Draco-----if------");
		if (mConnectivityManager.getActiveNetworkInfo() != null) {
			Log.i("","Draco------mConnectivityManger----!null---");
			Log.i("","Draco----ssid---"+mWifiInfo.getSSID());
			Log.i("","Draco----bssid---"+mWifiInfo.getBSSID());
			Log.i("","Draco----ip----"+mWifiInfo.getIpAddress());
			Log.i("","Draco----networkid---"+mWifiInfo.getNetworkId());
			
			//判断连接的Wi-Fi设备是否是本产品的设备。
			if (mWifiInfo.getSSID() != null) {
				// Android wraps SSIDs that decode as UTF-8 in double quotes, so the quotes are
				// removed before the prefix test.
				if ( mWifiInfo.getSSID().replace("\"", "").startsWith("3gcam_") ) {
					Log.i("","Draco----that is right---");
					return true;
				} else {
					Log.i("","Draco----connect wifi agin---");

					AlertDialog.Builder mB = new AlertDialog.Builder(mContext)
							.setTitle(R.string.setup_wizard_hint)
							.setMessage(R.string.setup_wizard_msg);
					mB.setPositiveButton("sure",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
								}
							}).setNegativeButton("No",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					mB.create().show();
				}
			}else {
				AlertDialog.Builder mx = new AlertDialog.Builder(mContext)
						.setTitle(R.string.setup_wizard_hint)
						.setMessage(R.string.setup_wizard_wifi_hint);
				mx.setPositiveButton("sure",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));

							}
						});
				mx.create().show();
			}
		} else {
			// No active network at all, so there is no SSID worth checking.
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext)
					.setTitle(R.string.Title_No_Available_Network)
					.setMessage(R.string.Msg_No_Available_Network);
			mBuilder.setIcon(R.drawable.icon_hint);
			mBuilder.show();


		}
		return false;
	}
	
	/**
	 * Called from the handler thread. The dialog is dismissed directly and the animation change
	 * is queued to the UI thread, while the new activity starts directly.
	 */
	private void jumpToWIfiSetting(){
		// getting_wifi_dialog is created only by the Next button's listener, so this depends on
		// Next having been clicked before the config reply arrives.
		getting_wifi_dialog.dismiss();
		mHandler.sendEmptyMessage(MSG_STOP_ANIM);
		Intent intent = new Intent(this, SetupWizardSettingActivity.class);	  
		Bundle bundle = new Bundle();
		bundle.putByteArray("WIFIConfigByte", mWIFIConfigByte);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * Created on the UI thread, so every dialog, view and animation change runs here. Messages
	 * that arrive after the activity starts finishing are ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.e("myu","setupwizard2 handleMessage isFinishing"+ isFinishing());
			if(!isFinishing()){
				switch (msg.what) {

				case MSG_START_ANIM:
					waitting_anim.start();
					break;
				case MSG_STOP_ANIM:
					waitting_anim.stop();
					break;
	
				case SHOW_CAMERA_LIST:
					waitting_anim.stop();
					camera_list_view.setVisibility(View.VISIBLE);
					break;
	
				case MSG_SHOW_WAITTING_DIALOG:
					waitting_conntect.show();
					Log.i("","Draco-------waitting dialog---");
					break;
				case MSG_DISMISS_WAITTING_DIALOG:
					waitting_conntect.dismiss();
					Log.i("","Draco-------waitting dismiss--");
					break;
	
				case MSG_SHOW_GETTINT_WIFI_DIALOG:
					getting_wifi_dialog.show();
					break;
				case MSG_DISMISS_GETTING_WIFI_DIALOG:
					getting_wifi_dialog.dismiss();
					break;
				// Reached after a successful camera connection. The check button is locked, and
				// Next is armed to request the camera's Wi-Fi configuration.
				case MSG_HANDLER_NEXT:
					AlertDialog.Builder df = new AlertDialog.Builder(mContext);
					df.setMessage(R.string.setup_wizard_conn);
					df.setTitle("Cam");
					df.setPositiveButton("sure",
							new DialogInterface.OnClickListener() {
	
								public void onClick(DialogInterface dialog, int which) {
	
								}
	
							});
					df.create().show();
					btn_check.setEnabled(false);
					btn_next.setEnabled(true);
					btn_next.setOnClickListener(new View.OnClickListener() {
	
						public void onClick(View v) {
							Log.i("","Draco-----click---btn_next--");
							// The request is sent before the dialog is built. This is safe because
							// the reply only affects getting_wifi_dialog through code that follows
							// this click.
							mEventHandler.sendEmptyMessage(MSG_GET_WIFI_IMFORMATION);
							getting_wifi_dialog = new Dialog(mContext);
							getting_wifi_dialog
							.requestWindowFeature(Window.FEATURE_NO_TITLE);
							getting_wifi_dialog.setContentView(R.layout.waitting);
							ImageView waitting_image = (ImageView) getting_wifi_dialog
							.findViewById(R.id.waitting_image);
							waitting_anim = (AnimationDrawable) waitting_image
							.getDrawable();
							waittingText = (TextView) getting_wifi_dialog
							.findViewById(R.id.waitting_text);
							waittingText.setText(R.string.getting_wifi_setting);
							getting_wifi_dialog.show();
							mHandler.sendEmptyMessage(MSG_START_ANIM);
						}
	
					});
	
					break;
				// Reached when the driver reports a failed camera connection. Only a notice is
				// shown, and the check button stays enabled for a retry.
				case MSG_CHECK_NET:
				{
					AlertDialog.Builder df1 = new AlertDialog.Builder(mContext);
					df1.setMessage(R.string.setup_wizard_check);
					df1.setTitle(R.string.setup_wizard_hint);
					df1.setPositiveButton("sure",
							new DialogInterface.OnClickListener() {
	
								public void onClick(DialogInterface dialog, int which) {
	
								}
	
							});
					df1.create().show();
						
				}
				break;
				default:
					break;
	
				}
			}
		}
	};

	/**
	 * Runs on mHandlerThread. It turns UI requests into driver calls and driver replies into UI
	 * messages, and skips everything once the activity is finishing.
	 */
	class ConnectCameraMsgHandler extends Handler implements Runnable {
		public ConnectCameraMsgHandler(Looper looper) {
			super(looper);
		}

		public void run() {

		}

		@Override
		public void handleMessage(Message msg) {
			Log.e("myu","setupwizard1 handleMessage isFinishing"+ isFinishing());
			if(!isFinishing()){
				switch (msg.what) {
				case MSG_CONNECT_NVS:				
					Log.i("","Draco-----cam");				
					break;
				case MSG_CONNECT_TO_CAMERA:				
					// Connects to the camera at its fixed address and port.
					mCameraDriver.ConnectCameraDirectly("192.168.78.1", 9996,
							"admin", null, 0);
					break;
				case MSG_GET_WIFI_IMFORMATION:
					mCameraDriver.GetWifiConfig();
					break;
	
				case 100: // connection state
					if (msg.arg1 == 0) {
						Log.i("","Draco------connect success---");
						
					} else {
						Log.i("","Draco------connect failed----");
					}
					break;
				case 201: // camera connection result
					// The waiting dialog is dismissed and its animation stopped before the result
					// is branched on, whatever the outcome. An arg1 of 0 means success.
					mHandler.sendEmptyMessage(MSG_DISMISS_WAITTING_DIALOG);
					mHandler.sendEmptyMessage(MSG_STOP_ANIM);
					if (msg.arg1 == 0) {
						Log.i("","Draco-----camera conn success");
					 	mHandler.sendEmptyMessage(MSG_HANDLER_NEXT);
					}else {
						Log.i("","Draco-----check the net");
						mHandler.sendEmptyMessage(MSG_CHECK_NET);
					}				
					break;		
					
				case 226: // Wi-Fi config response
					// The reply payload is expected to be a byte array. Any other object type
					// would throw a ClassCastException here on the handler thread.
					mWIFIConfigByte = (byte[])msg.obj;
					jumpToWIfiSetting();
					break;
					
				default:
					break;
				}
			}

		}

	};

	public void OnNewCameraDetected(CameraInfo newCamera) {
	}

	public void OnCameraLost(CameraInfo newCamera) {
	}

	/**
	 * Counts code points 0–255 as 1 and all others as 3, so "a中" gives 1 + 3 = 4. Iteration is by
	 * char index, so a surrogate pair is counted twice, once at each half, for a total of 6.
	 */
	public int getWordCount(String s) {
		int length = 0;
		for (int i = 0; i < s.length(); i++) {
			int ascii = Character.codePointAt(s, i);
			if (ascii >= 0 && ascii <= 255)
				length++;
			else
				length += 3;

		}
		return length;

	}

	public void onStart() {
		// Removes the running notification that onPause posts under the same id 22222 when the
		// activity comes back to the foreground.
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(22222);
		super.onStart();
	}

	public void onPause() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Looks at the top activity of the foremost task. The notification is posted only when
		// ValtaBexApplication.isSystemActivtiy rejects it.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if (!ValtaBexApplication.isSystemActivtiy(cn)) {
			int notification_id = 22222;
			Notification notification = new Notification(R.drawable.icon72,
					getText(R.string.app_name), System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;
			Intent NotifyIntent = new Intent("android.intent.action.MAIN");
			NotifyIntent.addCategory("android.intent.category.LAUNCHER");
			// Both comparisons are between constant literals and are false, so the notification
			// always opens AccountLoginActivity.
			if ("Wiseye".equals("AlarmSecur")
					|| "Wiseye".equals("CloudAlarmCam")) {
				NotifyIntent.setClass(getApplicationContext(), Login.class);
			} else {
				NotifyIntent.setClass(getApplicationContext(),
						AccountLoginActivity.class);
			}
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The PendingIntent uses request code 0 and no flags, so posting again reuses any
			// matching PendingIntent rather than creating a new one.
			PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent, 0);
			notification.setLatestEventInfo(this, getText(R.string.app_name),getText(R.string.app_name)
					+ " "+ getText(R.string.is_running), pt);
			mNotificationManager.notify(notification_id, notification);
		}
		super.onPause();
	}

	protected void onDestroy() {
		// Stops the background looper, so driver replies that arrive afterwards are no longer
		// handled by mEventHandler.
		mHandlerThread.quit();
		super.onDestroy();
	}
}
