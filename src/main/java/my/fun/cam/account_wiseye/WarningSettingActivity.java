/*
 * A preference screen for alarm warning options, whose choices take effect when the user presses
 * Back. At that point the saved settings decide whether the MQTT service and a second push service
 * are started or stopped, and whether the MQTT connection is dropped and reopened. The bound
 * service and its ServiceConnection come from static fields of AccountLoginActivity, so binding
 * callbacks land there. The server IP, device ID and an isConnect flag are written to one private
 * preferences file. onPause posts a "running" notification with id 22222, and onStart cancels it.
 */
package my.fun.cam.account_wiseye;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;

import com.example.androidalarmtarget_account.MQTTService;
import com.example.androidalarmtarget_account.NotificationActivity;

import java.util.List;

public class WarningSettingActivity extends PreferenceActivity {
	private CheckBoxPreference start_service;
	private CheckBoxPreference inform_warning;
	private CheckBoxPreference warning_sound;
	private CheckBoxPreference warning_vibrate;

	/**
	 * Copied once when the activity object is built. If AccountLoginActivity had not bound yet,
	 * this stays null and connect/disconnect calls skip the service for this instance's life.
	 */
	private MQTTService mBoundService = AccountLoginActivity.mBoundService;

	private MQTTMessageReceiver messageIntentReceiver;
	private StatusUpdateReceiver statusUpdateIntentReceiver;

	private NotificationManager mNotificationManager;
	Context mContext = this;
	/**
	 * Holds the result of the last bindService call; doUnbindService uses it to decide whether
	 * unbindService may be called.
	 */
	private boolean mIsBound;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The XML must be loaded first, or each findPreference below returns null.
		addPreferencesFromResource(R.xml.warning_setting);
		inform_warning = (CheckBoxPreference) findPreference("inform_warning");
		warning_sound = (CheckBoxPreference) findPreference("warning_sound");
		warning_vibrate = (CheckBoxPreference) findPreference("warning_vibrate");
		start_service = (CheckBoxPreference) findPreference("start_alarm_center_service");
	}

	@Override
	public void onStart() {

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id that onPause posts with, so coming back to the foreground removes the
		// "running" notification.
		mNotificationManager.cancel(22222);

		super.onStart();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onPause() {

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		@SuppressWarnings("deprecation")
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		// Show a "running" notification when the app leaves the foreground
		if ( ValtaBexApplication.isSystemActivtiy(cn) == false) {
			int icon = R.drawable.icon72;
			int notification_id = 22222;

			CharSequence tickerText = getText(R.string.app_name);
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);

			CharSequence contentTitle = getText(R.string.app_name);
			CharSequence contentText = getText(R.string.app_name) + " " + getText(R.string.is_running);

			notification.defaults = Notification.DEFAULT_SOUND;

			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			if ("Wiseye".equals("AlarmSecur") || "Wiseye".equals("CloudAlarmCam") ) {
				NotifyIntent.setClass(getApplicationContext(), Login.class);
			} else {
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}
			// 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK, needed because the notification
			// launches the activity from outside any activity context.
			NotifyIntent.setFlags(0x10000000);

			PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent, 0);
			notification.setLatestEventInfo(this, contentTitle, contentText, pt);

			mNotificationManager.notify(notification_id, notification);
		}
		super.onPause();

	}

	/**
	 * Runs only when MQTTService is absent. The server IP and device ID are committed before
	 * startService so they are already stored when the service starts. The service is started as
	 * well as bound, so it keeps running after this activity unbinds.
	 */
	private void starMessagePushService() {
		android.util.Log.e("mqtt", "StartAlarmService");
		if(!isServiceRunning(MQTTService.class.getName())){
			android.util.Log.e("mqtt", "isServiceRunning == false");
			SharedPreferences settings = getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			Log.i("", "Dbg-----alarmserverip-----" + SystemParameterUtil.getAlarmServerIP(mContext));
			editor.putString("mqttServerIP", SystemParameterUtil.getAlarmServerIP(mContext));
			editor.putString("deviceID", getLocaldeviceId(mContext));
			editor.commit();

			MQTTService.setIconID(R.drawable.ic_launcher);
			MQTTService.setNotificationActivityClass(NotificationActivity.class);
			MQTTService.setAppName("AndroidAlarmApp");
			Intent svc = new Intent(this, MQTTService.class);
			startService(svc);
			doBindService();
		}

		// Push message service
		if( ValtaBexApplication.enablePushService == 1 &&
				("Wiseye".equals("RalnoRia") ||
				"Wiseye".equals("Wiseye")) ){
			// Checked separately from the MQTT service, so an already running push service is not
			// started twice.
			if (!isServiceRunning(PushMessageService2.class.getName())) {
				Intent servicePush = new Intent(this, PushMessageService2.class);
				this.startService(servicePush);
			}
		}

	}

	void doBindService() {
		Log.i("", "Dbg-------mBoundService----doBindService--");
		// BIND_AUTO_CREATE creates the service if needed. The shared connection object means
		// onServiceConnected is handled in AccountLoginActivity.
		mIsBound = bindService(new Intent(this, MQTTService.class), AccountLoginActivity.mConnection, Context.BIND_AUTO_CREATE);
		Log.e("myu", "mIsBound" + mIsBound + " " + AccountLoginActivity.mConnection);
	}

	void doUnbindService() {
		doBindService();
		Log.e("myu", "unbind AccountLoginActivity.mIsBound: " + mIsBound);
		// Clearing the flag after unbinding means a second call does not unbind again.
		if (mIsBound) {
			unbindService(AccountLoginActivity.mConnection);
			mIsBound = false;
		}
	}

	private void stopMessagePushService() {
		android.util.Log.e("mqtt", "StopAlarmService");
		if (isServiceRunning(MQTTService.class.getName())) {
			android.util.Log.e("mqtt", "isServiceRunning == true");
			Intent svc = new Intent(this, MQTTService.class);
			// Unbinding comes before stopService, because a service still bound with
			// BIND_AUTO_CREATE is not destroyed by stopService.
			doUnbindService();
			stopService(svc);
		}

		// Push message service
		if( ValtaBexApplication.enablePushService == 1 &&
				("Wiseye".equals("RalnoRia") ||
				"Wiseye".equals("Wiseye")) ){
			Intent servicePush = new Intent(this, PushMessageService2.class);
			this.stopService(servicePush);
		}

	}

	/**
	 * Get the device IMEI as the default device ID, falling back to the Wi-Fi MAC address
	 */
	public String getLocaldeviceId(Context _context) {

		// The prefix is added only when an ID was found. For example, IMEI 123456789012345 gives
		// account_wiseye_123456789012345. With no IMEI, MAC 00:11:22:33:44:55 becomes
		// 00a11a22a33a44a55 and then gets the prefix. If neither is available, null is returned.
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();

		Log.i("", "Dbg-----deviceId-----" + deviceId);
		if (deviceId == null || deviceId.trim().length() == 0) {
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			if (mac != null) {
				deviceId = mac.replaceAll(":", "a");
			}
		}
		if (deviceId != null && deviceId.trim().length() > 0) {
			deviceId = "account_wiseye_" + deviceId;
		}
		return deviceId;
	}

	public class StatusUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only looks the status extra up; nothing is stored or shown.
			intent.getExtras().getString("useraccount_account.org.mosquitto.android.mqtt.STATUS_MSG");
		}
	}

	/** Defines the Activity's behavior for receiving new data from the Service */
	public class MQTTMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Looks the message body up without keeping it.
			intent.getExtras().getString(
					"useraccount_account.org.mosquitto.android.mqtt.MSGRECVD_MSGBODY");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first Back event, so a held key does not restart or reconnect services
		// repeatedly. super then handles Back as usual and closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			startOrStopAlarmServer();
			connectOrDisconAlarmCenter();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void connectAlarmServer() {
		android.util.Log.e("mqtt", "ConnectAlarmServer");
		SharedPreferences settings = getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The flag is committed even when no service is bound, so the chosen state is still
		// recorded.
		editor.putString("isConnect", "1");
		editor.commit();

		Log.i("", "Dbg-------warningsetting----2--" + mBoundService);

		// Both conditions are required: a reference left over from a stopped service is not used.
		if (mBoundService != null && isServiceRunning(MQTTService.class.getName())) {
			Log.i("", "Dbg--------connect----");
			mBoundService.connect();
		}
	}

	public void disconnectAlarmServer() {
		android.util.Log.e("mqtt", "DisconnectAlarmServer");
		SharedPreferences settings = getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("isConnect", "0");
		editor.commit();

		Log.i("", "Dbg-------warningsetting----3--" + mBoundService);

		if (mBoundService != null && isServiceRunning(MQTTService.class.getName())) {
			Log.i("", "Dbg--------disconnect----");
			mBoundService.disconnect();
		}
	}

	public boolean isServiceRunning(String serviceClassName) {
		final ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. Matching is by full class name, so the
		// answer covers any process.
		final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
				return true;
			}
		}
		return false;
	}

	public void startOrStopAlarmServer() {
		boolean isStartAlarmCenterService = SystemParameterUtil.isStartAlarmCenterService(mContext);
		Log.i("", "Dbg----isStartAlarmCenterService-----" + isStartAlarmCenterService);
		// Acts only when the saved setting and the running state differ. A service already in the
		// wanted state is left alone.
		if (isStartAlarmCenterService) {
			Log.i("", "Dbg-----startalarmservice-----" + isServiceRunning(MQTTService.class.getName()));
			if (!isServiceRunning(MQTTService.class.getName())) {
				Log.i("", "Dbg-------isServiceRunning----false");
				starMessagePushService();
			}
		} else {
			if (isServiceRunning(MQTTService.class.getName())) {
				Log.i("", "Dbg-------isServiceRunning----true");
				stopMessagePushService();
			}
		}
	}

	public void connectOrDisconAlarmCenter() {

		boolean isConnectAlarmCenter = SystemParameterUtil.isConnectAlarmCenter(mContext);
		Log.i("", "Dbg----isConnectAlarmCenter----" + isConnectAlarmCenter);

		if (isConnectAlarmCenter) {
			android.util.Log.e("myu", "warning setting connectAlarmServer");
			SharedPreferences settings = getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// The device ID is refreshed before the reconnect. Disconnecting first makes connect
			// open a new session rather than keep the old one.
			editor.putString("deviceID", getLocaldeviceId(mContext));
			editor.commit();
			disconnectAlarmServer();
			connectAlarmServer();
		} else {
			disconnectAlarmServer();
		}
	}

	/**
	 * Filters typing so only digits and dots remain. onTextChanged records a character only when
	 * exactly one is inserted, with its position. For example, typing "a" at index 3 of "12.5"
	 * sets n to "a" and location to 3, and afterTextChanged deletes it.
	 */
	TextWatcher numberTW = new TextWatcher() {

		int location;
		String n;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (count == 1) {
				n = s.toString().substring(start, start + 1);
				location = start;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Remove any typed character that is not a digit or a dot
			if (n != null && !n.equals("0") && !n.equals("1") && !n.equals("2") && !n.equals("3") && !n.equals("4") && !n.equals("5") && !n.equals("6") && !n.equals("7") && !n.equals("8") && !n.equals("9") && !n.equals(".")) {
				// n is cleared before the delete, because the delete fires the watcher again. With
				// n null, that second pass removes nothing more.
				n = null;
				s.delete(location, location + 1);
			}

		}

	};

}
