package my.fun.cam.account_wiseye;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralnoria.ad.AdPlatformClient;
import com.ralnoria.cam_ctrl.CameraCtrlClient;
import com.ralnoria.usersysclient.LoginResult;
import com.ralnoria.usersysclient.UserSysClient;

import java.io.File;

/**
 * Application class named in the manifest. Holds the shared server clients and the app-wide
 * flags and values that the screens and services read.
 */
public class ValtaBexApplication extends Application {

	public static Context mContext = null;
	public static UserSysClient mUserSysClient = null;
	public static CameraCtrlClient mCamCtrlClient = null;
	public static AdPlatformClient adClient = null;

	/** Time of the last login in ms; the camera list rebuilds a lost client within 30 minutes of it. */
	public static long lastLoginTime = 0;
	public static int localVersion = 0;
	public static String localVersionName = null;
	public static String serverVersionName = null;

	/**
	 * 0: MQTTService runs on its own; 1: PushMessageService2 also does the MQTT part. The older screens (Login,
	 * WarningSettingActivity) start, stop and bind MQTTService whatever this says, so it stays 0.
	 */
	public static int serviceMerged = 0;
	/** 1: PushMessageService2 (access node push) is started. */
	public static int enablePushService = 1;
	public static int isShowDebug = 0;
	public static int isFilterAlarm = 0;
	public static int isShareAccessory = 0;
	public static int isEnvironment = 0;
	public static int myAccessoryHC = 0;

	/** Accessory photos by model, loaded once by the camera list. */
	public static Bitmap bitmapST01 = null;
	public static Bitmap bitmapST11 = null;
	public static Bitmap bitmapST21 = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		String SDPath = getSDcardPath();
		if (SDPath.length() > 0) {
			File dir = new File(SDPath + "/" + "account_wiseye_");
			if (!dir.exists() && !dir.mkdirs())
				Log.e("myu", "ValtaBexApplication cannot create " + dir);
		}
	}

	/**
	 * Root of the external storage without a trailing slash, or "" when none is mounted. Callers
	 * append "/account_wiseye_/...".
	 */
	public static String getSDcardPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return "";
	}

	/**
	 * The phone's device id, or the Wi-Fi MAC with ':' replaced by 'a' when there is none, with
	 * the "account_wiseye_" prefix.
	 */
	public static String getLocaldeviceId(Context _context) {
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		if (deviceId == null || deviceId.trim().length() == 0) {
			WifiManager wm = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			deviceId = mac != null ? mac.replaceAll(":", "a") : null;
		}
		if (deviceId != null && deviceId.trim().length() > 0) {
			deviceId = "account_wiseye_" + deviceId;
		}
		return deviceId;
	}

	/**
	 * True when the given top activity belongs to this app, so leaving one screen for another is
	 * not taken as the app going to the background.
	 */
	public static boolean isSystemActivtiy(ComponentName cn) {
		return cn.getPackageName().equals(mContext.getPackageName());
	}

	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Cuts text longer than max characters and marks the cut with "...". */
	public static String LimitString(String text, int max) {
		if (text.length() <= max)
			return text;
		return text.substring(0, max) + "...";
	}

	/**
	 * Group name (device serial) of a camera of the account's list, or the ID itself when the
	 * camera is not in the list.
	 */
	public static String camID2GroupName(String cameraID) {
		for (AccountCameraListActivity.AccountCameraInfo info : AccountCameraListActivity.cameraListAll) {
			if (cameraID.equals(info.id) && info.sn != null)
				return info.sn;
		}
		return cameraID;
	}

	/**
	 * Builds the user system client from the server settings and logs in when there is none, for
	 * example after the process was restarted. Expired sessions are handled by the callers.
	 */
	public static synchronized void CheckmUserSysClient(String account, String password, Context context) {
		if (mUserSysClient == null) {
			try {
				mUserSysClient = new UserSysClient(SystemParameterUtil.getAccountServerAddress(context),
						SystemParameterUtil.getAccountServerAddress2(context), null, null);
				LoginResult retLogin = mUserSysClient.RequestUserLogin2(account, password, getLocaldeviceId(context));
				Log.e("myu", "CheckmUserSysClient login " + retLogin.getResult());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized void CheckmCamCtrlClient(String account, String password, Context context) {
		if (mCamCtrlClient == null) {
			try {
				mCamCtrlClient = new CameraCtrlClient(SystemParameterUtil.getAccountServerAddress(context),
						SystemParameterUtil.getAccountServerAddress2(context), null, null);
				int retLogin = mCamCtrlClient.RequestLogin(account, password);
				Log.e("myu", "CheckmCamCtrlClient login " + retLogin);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
