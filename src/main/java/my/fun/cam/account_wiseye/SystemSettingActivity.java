/*
 * Shows the system settings screen and wires three entries: two open further settings activities
 * and one runs a version check on a worker thread. The check turns local and server version names
 * into integers and queries the stored update server by form-encoded HTTP POST. On failure it asks
 * the name server for a new update address and retries once. An update found this way is offered
 * in a dialog whose accept button starts UpdateService with the autoSeq and savePath fields filled
 * during the check. onPause posts a running notification with id 22222 unless isSystemActivtiy
 * accepts the top activity, and onStart cancels it.
 */
package my.fun.cam.account_wiseye;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import com.ralnoria.provice_center.UserClientServerCollection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemSettingActivity extends PreferenceActivity {

	private ValtaBexApplication mValtaBexApplication;
	private Context mContext = this;
	/**
	 * Written by checkVersion from the last map in the update list and read later by the dialog's
	 * accept button. They must be fields rather than locals of the worker thread.
	 */
	String autoSeq = "", savepath = "";

	private NotificationManager mNotificationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findPreference calls, which look up keys declared in
		// R.xml.system_setting. A key missing there returns null, and setLayoutResource would then
		// throw.
		addPreferencesFromResource(R.xml.system_setting);
		findViewById(android.R.id.list).setBackgroundColor(Color.LTGRAY);

		Preference warning = findPreference("warning");
		warning.setLayoutResource(R.layout.setting_alarm);
		Preference serverIP = findPreference("server");
		serverIP.setLayoutResource(R.layout.setting_server_ip);
		Preference version_update = findPreference("version_update");
		version_update.setLayoutResource(R.layout.version_update);

		// Returning false reports the click as not consumed, after the next screen has already
		// been started.
		warning.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(SystemSettingActivity.this, WarningSettingActivity.class));
				return false;
			}
		});
		serverIP.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(SystemSettingActivity.this, ServerSettingActivity.class));
				return false;
			}
		});
		version_update.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Log.e("myu", "checkVersion");
				// The check asks the update server, which Android refuses on the UI thread.
				new Thread(new Runnable() {
					public void run() {
						checkVersion();
					}
				}).start();
				return true;
			}
		});

		Preference tmpP = findPreference("system_setting");

		Log.e("myu", "Preference: " + tmpP);
	}

	/**
	 * Runs on the worker thread started by the version_update click, so the dialog and toast are
	 * shown through runOnUiThread. A version string with a non-numeric part makes
	 * splitVersionString throw, and the catch then ends the check with nothing shown.
	 */
	public void checkVersion() {
		mValtaBexApplication = (ValtaBexApplication) this.getApplication();
		try {

			Log.i("",
					"Draco-----localVersionname-----" + ValtaBexApplication.localVersionName + "---serverVersionname---"
							+ ValtaBexApplication.serverVersionName);
			// Only a strictly greater server value queries for an update; an equal or lower one
			// shows the latest-version toast. A null name counts as 0.
			if (splitVersionString(ValtaBexApplication.localVersionName) < splitVersionString(ValtaBexApplication.serverVersionName)) {
				List<Map<String, String>> list = null;
				list = getServerversionMessage(SystemParameterUtil.getUpdateServerIP(mContext));
				
				// Request failed: ask the name server for the update server and retry
				if (list == null) {
					// GetServerCollection fills set and returns 0 on success; only then is the new
					// address saved and the query retried once. Any other result leaves list null,
					// and neither dialog nor toast appears.
					UserClientServerCollection set = new UserClientServerCollection();
					int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil
							.getNameServerAddress(getApplicationContext()), set);
					if (retTmp == 0) {
						SystemParameterUtil.setUpdateServerIP(mContext, set.getmSoftUpdateServer().getServerUrl());
						list = getServerversionMessage(set.getmSoftUpdateServer().getServerUrl());
					}
				}

				String updateversion = "";
				String updatedes = "";
				// An empty list, which a non-200 reply produces, also shows nothing. The loop
				// leaves the values of the last map in place.
				if (list != null && list.size() > 0) {
					for (int i1 = 0; i1 < list.size(); i1++) {
						updateversion = list.get(i1).get("updateVersion");
						updatedes = list.get(i1).get("updateDescribe");
						autoSeq = list.get(i1).get("autoSeq");
						savepath = list.get(i1).get("savePath");
					}

					final AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(getText(R.string.software_innovation))
							.setMessage(
									getText(R.string.new_version) + "\n" + getText(R.string.version_name)
											+ updateversion + "\n" + getText(R.string.version_des) + updatedes + "\n"
											+ getText(R.string.sure_to_innovation))
							.setPositiveButton(getText(R.string.innovation), new DialogInterface.OnClickListener() {
								// Runs on the UI thread when the user accepts. It starts the
								// download service, then shows a non-cancelable wait dialog and
								// hands it and the activity context to UpdateService through its
								// static fields.
								public void onClick(DialogInterface dialog, int which) {
									Intent updateIntent = new Intent(SystemSettingActivity.this, UpdateService.class);
									updateIntent.putExtra("app_name",
											SystemSettingActivity.this.getResources().getString(R.string.app_name));
									updateIntent.putExtra("autoSeq", autoSeq);
									updateIntent.putExtra("savePath", savepath);
									startService(updateIntent);
									AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext)
											.setTitle(R.string.software_innovation)
											.setMessage(R.string.msg_no_exit_while_download).setCancelable(false);
									mBuilder.setIcon(R.drawable.icon_hint);
									AlertDialog alertDialogDownloading = mBuilder.create();
									UpdateService.mContext = mContext;
									UpdateService.alertDialogDownloading = alertDialogDownloading;
									alertDialogDownloading.show();
								}
							})
							.setNegativeButton(getText(R.string.cancle_innovation), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					// The builder was filled on the worker thread; creating and showing the dialog
					// is posted to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							alert.create().show();
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(SystemSettingActivity.this, getText(R.string.the_latest_version).toString(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns a list holding one map of update fields on HTTP 200, an empty list on any other
	 * status, or null on any exception. checkVersion takes null as the cue to ask the name server
	 * for another host.
	 */
	public List<Map<String, String>> getServerversionMessage(String serverIP) {
		String url_path = "http://" + serverIP + ":5080/SoftUpdate/MobileSoftwareVersionQueryAction.action";
		Log.e("myu", "getServerversionMessage url_path" + url_path);
		Map<String, String> map = new HashMap<String, String>();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		map.put("osid", "android");
		map.put("downloadcount", "-1");
		map.put("versionid", ValtaBexApplication.serverVersionName);
		map.put("vendorid", "Cable-TV-GuangDong");
		map.put("baseversionid", "Wiseye");
		try {
			URL url = new URL(url_path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect step is limited, to three seconds. setDoOutput(true) makes the
			// connection send the form below as a POST body.
			conn.setConnectTimeout(3000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setDefaultUseCaches(false);
			conn.setUseCaches(false);
			StringBuffer stringBuffer = new StringBuffer();
			// Pairs follow HashMap iteration order, which is unspecified. Only the values are
			// URL-encoded, since the keys are plain letters.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				stringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8"))
						.append("&");
			}
			// Drops the trailing "&". The map always has five entries here, so one is present; for
			// example "a=1&b=2&" becomes "a=1&b=2".
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			Log.i("", "Draco----mstringBuffer----" + stringBuffer);
			byte[] data = stringBuffer.toString().getBytes();
			Log.i("", "Draco-----mdata----" + data.length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Content-Length uses the byte count of the body. URL-encoding leaves the text ASCII,
			// so the platform charset used by getBytes() gives the same bytes.
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream out = conn.getOutputStream();
			out.write(data);

			int responseCode = conn.getResponseCode();
			Log.i("", "Draco----mresponseCode----" + responseCode);
			// Any other status skips parsing and returns the still-empty list, not null, so
			// checkVersion does not retry through the name server.
			if (responseCode == 200) {
				InputStream is = conn.getInputStream();
				Log.i("", "Draco-----mis---" + is);
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				byte[] buffer1 = new byte[1024];
				int len;
				// Copies the whole body in 1024-byte chunks until read returns -1 at end of
				// stream.
				while ((len = is.read(buffer1)) != -1)
					byteStream.write(buffer1, 0, len);
				is.close();
				byteStream.close();
				String result = new String(byteStream.toByteArray());
				Log.i("", "Draco-----mresult---" + result);
				// Expects an object with a "list" array whose items carry all four string fields.
				// A missing one throws JSONException, and the catch turns the result into null.
				JSONObject jsonobject = new JSONObject(result);
				JSONArray jsonarray = jsonobject.getJSONArray("list");
				Log.i("", "Draco-----jsonarraylenth---" + jsonarray.length());
				// A single map is filled; later entries overwrite earlier ones
				Map<String, String> map1 = new HashMap<String, String>();
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject json = (JSONObject) jsonarray.opt(i);
					String autoSeq = json.getString("autoSeq");
					String savePath = json.getString("savePath");
					String updateDescribe = json.getString("updateDescribe");
					String updateVersion = json.getString("updateVersion");
					Log.i("", "Draco----autoSeq----" + autoSeq + "----" + savePath + "-----" + updateDescribe + "----"
							+ updateVersion);
					map1.put("autoSeq", autoSeq);
					map1.put("savePath", savePath);
					map1.put("updateDescribe", updateDescribe);
					map1.put("updateVersion", updateVersion);
				}
				// Added even when the array is empty, so a 200 reply always yields exactly one
				// map, possibly with no keys.
				list.add(map1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	@Override
	public void onStart() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes the running notification that onPause posts under the same id, now that this
		// screen is starting again.
		mNotificationManager.cancel(22222);
		super.onStart();
	}

	@Override
	public void onPause() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// getRunningTasks(1) gives the front task; the notification is posted only when
		// isSystemActivtiy rejects its top activity.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if (!ValtaBexApplication.isSystemActivtiy(cn)) {
			int notification_id = 22222;

			Notification notification = new Notification(R.drawable.icon72, getText(R.string.app_name),
					System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;

			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			if ("Wiseye".equals("AlarmSecur")
					|| "Wiseye".equals("CloudAlarmCam")) {
				NotifyIntent.setClass(getApplicationContext(), Login.class);
			} else {
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Tapping the notification starts the login activity chosen above as a launcher intent
			// in a new task.
			PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent, 0);

			notification.setLatestEventInfo(this, getText(R.string.app_name), getText(R.string.app_name) + " "
					+ getText(R.string.is_running), pt);

			mNotificationManager.notify(notification_id, notification);
		}
		super.onPause();
	}

	/**
	 * Folds a dotted version into one integer by multiplying the running sum by 1000 before adding
	 * each next part. For example "1.2.3" steps through 1, 1000, 1002, 1002000, 1002003. null
	 * gives 0, and a non-numeric part throws NumberFormatException.
	 */
	public int splitVersionString(String str) {
		int result = 0;
		if (str != null) {
			String[] names = str.split("\\.");
			for (int i = 0; i < names.length; i++) {
				Log.i("", "Draco-----names---" + names[i]);
				result += Integer.parseInt(names[i]);
				if (i < names.length - 1)
					result *= 1000;
			}
			Log.i("", "Draco----resultnames---" + result);
		}
		return result;
	}
}
