/*
 * Shows a two-button menu: one button opens Video_UI and the other opens SystemSettingActivity.
 * Like the other screens, it cancels notification 22222 when started. On pause it posts that
 * notification with a launcher intent, unless ValtaBexApplication.isSystemActivtiy accepts the top
 * activity of the frontmost task.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

public class MenuChoiceActivity extends Activity {
	private ImageButton lan_choice,system_set_choice;
	private NotificationManager mNotificationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, as requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.menu_choice_layout);
		lan_choice = (ImageButton)findViewById(R.id.menu_lan);
		system_set_choice = (ImageButton)findViewById(R.id.menu_sys_manage);
		
		// Each click starts a new screen on top, and this activity stays in the back stack beneath
		// it.
		lan_choice.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuChoiceActivity.this, Video_UI.class);
				startActivity(intent);
			}
		});
		
		system_set_choice.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuChoiceActivity.this, SystemSettingActivity.class);
				startActivity(intent);
			}
		});
	}

	public void onStart(){
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(22222);
		super.onStart();
	}
	@Override
	public void onPause(){
		mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) gives the frontmost task; its top activity decides whether the "is
		// running" notification appears.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if(ValtaBexApplication.isSystemActivtiy(cn) == false){
			int notification_id = 22222;
			Notification notification = new Notification(R.drawable.icon72, getText(R.string.app_name), System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;
			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Both comparisons are between different fixed literals and are false, so the intent
			// targets AccountLoginActivity.
			if("Wiseye".equals("AlarmSecur") || "Wiseye".equals("CloudAlarmCam")){
				NotifyIntent.setClass(getApplicationContext(), Login.class);
			}else{
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 and no flags; the pending intent starts the launcher intent in a new
			// task.
			PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent, 0);
			notification.setLatestEventInfo(this, getText(R.string.app_name), getText(R.string.app_name)+" "+getText(R.string.is_running), pt);
			
			mNotificationManager.notify(notification_id, notification);
		}
		super.onPause();
	}
}
