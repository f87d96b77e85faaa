/*
 * Shows the snapshot format preference from R.xml.snap_setting and keeps its summary text in line
 * with the stored value: "0" shows as PNG and "1" as JPEG. The summary is set once in onCreate
 * from the saved value, and again each time the user picks a new one. onStart and onPause cancel
 * and may repost notification 22222, as the snapshot list and grid screens do.
 */
package my.fun.cam.account_wiseye;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

//设置抓拍格式
public class SnapSettingActivity extends PreferenceActivity
{
	private ListPreference snap_format;
	
	private NotificationManager mNotificationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.snap_setting);

        snap_format = (ListPreference) findPreference("snap_format");
        //保持summary和Value一致，防止设置丢失
        if (snap_format.getValue().equals("0"))
        {
        	snap_format.setSummary("PNG");
		}
        else if (snap_format.getValue().equals("1"))
        {
        	snap_format.setSummary("JPEG ");
		}
        snap_format.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
        {
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				// Any new value other than "1" is shown as PNG, which is broader than the two-case
				// check in onCreate.
				if (newValue.toString().equals("1")) 
				{
					snap_format.setSummary("JPEG ");
				}
				else 
				{
					snap_format.setSummary("PNG");
				}
				// Returning true lets the preference store the chosen value.
				return true;
			}
		});
	}
	
	//取消通知
	@Override
	public void onStart()
	{
		mNotificationManager = 
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// This cancels the same id that onPause posts.
		mNotificationManager.cancel(22222);
		super.onStart();
	}
	
	//显示通知
	@Override
	public void onPause()
	{        	   
		final int notification_id = (int) 22222;
		mNotificationManager = 
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		
		
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);   
		// Only the top activity of the single most recent task is examined.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		// The notification is posted only when ValtaBexApplication.isSystemActivtiy rejects the top
		// activity of the most recent task.
		if(!ValtaBexApplication.isSystemActivtiy(cn))
		{
			Notification notification = new Notification(R.drawable.icon72,
					getText(R.string.app_name),
			     System.currentTimeMillis());   
			notification.defaults = Notification.DEFAULT_SOUND; 
	
			// The PendingIntent to launch our activity if the user selects
			// this notification
			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// The two different literals never compare equal, so the notification always opens
			// AccountLoginActivity.
			if("Wiseye".equals("AlarmSecur")
					|| "Wiseye".equals("CloudAlarmCam")){
				NotifyIntent.setClass(getApplicationContext(), Login.class);
			}
			else{
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			PendingIntent pt = PendingIntent.getActivity(SnapSettingActivity.this,
					0, NotifyIntent, 0);
	
			// The title is the app name, and the text is the app name followed by the is_running
			// string.
			notification.setLatestEventInfo(SnapSettingActivity.this, getText(R.string.app_name),
									       getText(R.string.app_name) + " " +  getText(R.string.is_running), pt);
	
			// Send the notification.
			mNotificationManager.notify(notification_id, notification);
		}
		super.onPause();
	}
}
