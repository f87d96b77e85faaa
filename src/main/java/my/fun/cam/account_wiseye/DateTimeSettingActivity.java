/*
 * Shows the date and time preference screen from R.xml.date_time_setting and, on Back, reports
 * whether the synLocalTime checkbox is ticked. A ticked box returns RESULT_CHANGED with extra
 * synLocalTime=1, and an unticked one returns RESULT_NO_CHANGE without extras. onPause posts a
 * sound notification that opens the login screen when the top activity is not a system one, and
 * onStart cancels it again, both using the same notification id.
 */
package my.fun.cam.account_wiseye;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.KeyEvent;

public class DateTimeSettingActivity extends PreferenceActivity {
	/**
	 * RESULT_NO_CHANGE has the value of Activity.RESULT_CANCELED (0) and RESULT_CHANGED the value
	 * of RESULT_FIRST_USER (1), which are the codes the caller receives.
	 */
	private final int RESULT_NO_CHANGE = 0;
	private final int RESULT_CHANGED = 1;
	NotificationManager mNotificationManager;
	private CheckBoxPreference synLocalTimeCBox;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.date_time_setting);
		// Looked up once by key; if the key is missing from the XML this is null, and the
		// isChecked call in onKeyDown throws.
		synLocalTimeCBox = 
            (CheckBoxPreference) findPreference("synLocalTime");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 自己处理掉回退
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			if(synLocalTimeCBox.isChecked()){
				bundle.putInt("synLocalTime",1);
				Log.i("dt",	"set synLocalTime1");
				intent.putExtras(bundle);
				setResult(RESULT_CHANGED,intent);
				finish();
			}else{
				Log.i("dt",	"not syn");
				setResult(RESULT_NO_CHANGE);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onStart() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes the notification that onPause posts, once this screen is visible again.
		mNotificationManager.cancel(22222);
		super.onStart();
	}
	public void onPause() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Reads the top activity of the running task. The notification is posted only when
        // ValtaBexApplication.isSystemActivtiy returns false for it.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        if(!ValtaBexApplication.isSystemActivtiy(cn)){
		    // Same id as the one cancelled in onStart, so the next onStart removes exactly this
		    // notification.
		    int notification_id = 22222;
		    Notification notification = new Notification(R.drawable.icon72, getText(R.string.app_name),
		        System.currentTimeMillis());
		    notification.defaults = Notification.DEFAULT_SOUND;
		    Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
		    NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		    if ("Wiseye".equals("AlarmSecur")||"Wiseye".equals("CloudAlarmCam")) {
		        NotifyIntent.setClass(getApplicationContext(), Login.class);
		    } else {
		        NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
		    }
		    // FLAG_ACTIVITY_NEW_TASK is needed because the PendingIntent starts the activity from
		    // outside any activity context.
		    NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    PendingIntent pt = PendingIntent.getActivity(DateTimeSettingActivity.this, 0, NotifyIntent, 0);
		    notification.setLatestEventInfo(DateTimeSettingActivity.this, getText(R.string.app_name),
		        getText(R.string.app_name) + " " + getText(R.string.is_running), pt);
		    mNotificationManager.notify(notification_id, notification);
		}
		super.onPause();
	}
}
