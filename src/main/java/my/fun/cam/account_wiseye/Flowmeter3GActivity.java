/*
 * Shows a camera's 3G status on a preference screen. The status bytes passed in the launching
 * Intent are parsed, and each numeric state is mapped to a string resource shown as a preference
 * summary. Traffic counters are shown in KB or MB. A notification with a fixed id is cleared when
 * the screen starts and posted again when it pauses behind a non-system activity.
 */
package my.fun.cam.account_wiseye;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.ValtaBex.Core._3GStatus;

public class Flowmeter3GActivity extends PreferenceActivity {

	Preference nSimState;

	Preference n3GPhoneState;

	Preference n3GnetState;

	Preference nSignalState;

	Preference Location;

	Preference n3GFlowCount;

	Preference n3GFlowCount_Day;

	Preference n3GFlowCount_Month;

	Preference NetworkType;

	NotificationManager mNotificationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.flowmeter);

		Intent intent = getIntent();
		// The launching Intent must carry the "3GStatusByte" extra; getExtras is dereferenced
		// without a check.
		byte[] m3GStatusByte = intent.getExtras().getByteArray("3GStatusByte");
		_3GStatus m3GStatus = new _3GStatus();
		m3GStatus.Parse(m3GStatusByte);

		nSimState = (Preference) findPreference("SIMCardState");
		n3GPhoneState = (Preference) findPreference("ThreeGTelephoneState");
		NetworkType = (Preference) findPreference("ThreeGNetworkType");
		n3GnetState = (Preference) findPreference("ThreeGDialNetwork");
		nSignalState = (Preference) findPreference("ThreeGSignal");
		Location = (Preference) findPreference("ThreeGStationInfo");
		n3GFlowCount = (Preference) findPreference("current_link_flow");
		n3GFlowCount_Day = (Preference) findPreference("current_day_flow");
		n3GFlowCount_Month = (Preference) findPreference("current_month_flow");

		// Codes outside the listed cases leave the summary as defined in the preference XML; the
		// same holds for the switches below.
		switch (m3GStatus.nSimState) {
		case 0:
			nSimState.setSummary(R.string.Status_Abnormal);
			break;
		case 1:
			nSimState.setSummary(R.string.Status_Normal);
			break;
		}

		switch (m3GStatus.n3GPhoneState) {
		case 0:
			n3GPhoneState.setSummary(R.string.Status_Unregistered);
			break;
		case 1:
			n3GPhoneState.setSummary(R.string.Status_Registered_3G);
			break;
		case 2:
			n3GPhoneState.setSummary(R.string.Status_Registered_2G);
			break;
		case 3:
			n3GPhoneState.setSummary(R.string.Status_Registered_Only_Network);
			break;
		}

		switch (m3GStatus.n3GnetState) {
		case 0:
			n3GnetState.setSummary(R.string.Status_Disconnected);
			break;
		case 1:
			n3GnetState.setSummary(R.string.Status_Connected);
			break;
		}

		switch (m3GStatus.nSignalState) {
		case 0:
			nSignalState.setSummary(R.string.Quality_VeryBad);
			break;
		case 1:
			nSignalState.setSummary(R.string.Quality_Bad);
			break;
		case 2:
			nSignalState.setSummary(R.string.Quality_Normal);
			break;
		case 3:
			nSignalState.setSummary(R.string.Quality_Good);
			break;
		case 4:
			nSignalState.setSummary(R.string.Quality_Error);
			break;
		}
		NetworkType.setSummary(m3GStatus.NetworkType);
		Location.setSummary(m3GStatus.Location);

		// 流量统计部分 Preference
		if (m3GStatus.n3GFlowCount_Month < 1024) {
			n3GFlowCount_Month.setSummary(m3GStatus.n3GFlowCount_Month + "KB");
		} else {
			n3GFlowCount_Month.setSummary(String.format("%.2f",
					m3GStatus.n3GFlowCount_Month / 1024.0)
					+ "MB");
		}

		if (m3GStatus.n3GFlowCount_Day < 1024) {
			n3GFlowCount_Day.setSummary(m3GStatus.n3GFlowCount_Day + "KB");
		} else {
			n3GFlowCount_Day.setSummary(String.format("%.2f",
					m3GStatus.n3GFlowCount_Day / 1024.0)
					+ "MB");
		}

		if (m3GStatus.n3GFlowCount < 1024) {
			n3GFlowCount.setSummary(m3GStatus.n3GFlowCount + "KB");
		} else {
			n3GFlowCount.setSummary(String.format("%.2f",
					m3GStatus.n3GFlowCount / 1024.0)
					+ "MB");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first press finishes the activity, not key-repeat events; the key is still
			// passed to super.
			if (event.getRepeatCount() == 0) {
				this.finish();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Uses the same id that onPause posts, so returning to this screen clears the
		// notification.
		mNotificationManager.cancel(22222);
		super.onStart();
	}

	@Override
	public void onPause() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// The top activity of the most recent task decides whether the notification is posted.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		// The notification is posted only when the top activity is not a system activity as judged
		// by ValtaBexApplication, not every time the activity pauses.
		if (!ValtaBexApplication.isSystemActivtiy(cn)) {

			int notification_id = 22222;
			Notification notification = new Notification(R.drawable.icon72,
					getText(R.string.app_name), System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;

			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Both comparisons are between differing literals, so the else branch runs and the
			// notification opens AccountLoginActivity.
			if ("Wiseye".equals("AlarmSecur") || "Wiseye".equals("CloudAlarmCam")) {
				NotifyIntent.setClass(getApplicationContext(), Login.class);
			} else {
				NotifyIntent.setClass(getApplicationContext(),
						AccountLoginActivity.class);
			}
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The PendingIntent lets the notification relaunch the app through its launcher entry
			// in a new task.
			PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent,
					0);
			notification.setLatestEventInfo(this,
					getText(R.string.app_name),
					getText(R.string.app_name) + " "
							+ getText(R.string.is_running), pt);
			mNotificationManager.notify(notification_id, notification);
		}
		super.onPause();
	}
}
