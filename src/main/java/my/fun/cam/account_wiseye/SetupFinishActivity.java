/*
 * First setup-wizard screen with a single button: it shows the instruction text, and the button
 * opens SystemSettingActivity and finishes this screen so back does not return to it. onStart and
 * onPause manage the same notification ID 22222 as the other screens: it is cancelled when the
 * screen starts and posted when the app leaves the foreground.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SetupFinishActivity extends Activity {
	private TextView setup_finish_view;
	private Button setup_finish_btn;
	private NotificationManager mNotificationManager ;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_finish);
		
		setup_finish_view = (TextView) findViewById(R.id.setup_finish_text);
		setup_finish_btn = (Button) findViewById(R.id.setup_finish_btn);
		
		setup_finish_view.setText(R.string.setup_wizard_turn_to_work);
		
		setup_finish_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(SetupFinishActivity.this,SystemSettingActivity.class));
				// Finishing removes this screen from the back stack once system settings open.
				finish();
			}
		});
		
	}
	
	public void onStart() {
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Cancels the notification that any screen's onPause posted under the shared ID.
		mNotificationManager.cancel(22222);
		super.onStart();
	}
    public void onPause() {
    	mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    	ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);  
    	// Reads the top activity of the front task to decide whether the app is leaving the
    	// foreground.
    	ComponentName cn = am.getRunningTasks(1).get(0).topActivity; 
    	// Posts the notification only when the top activity is not one the application treats as a
    	// system activity.
    	if(!ValtaBexApplication.isSystemActivtiy(cn)){
    		int notification_id = 22222;
    		Notification notification =new Notification( R.drawable.icon72,
    		              getText(R.string.app_name),System.currentTimeMillis());
    		notification.defaults = Notification.DEFAULT_SOUND;
    		Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
    		NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    		
    		if("Wiseye".equals("AlarmSecur") || "Wiseye".equals("CloudAlarmCam")) {
    		    NotifyIntent.setClass(getApplicationContext(), Login.class);
    		} else {
    		    NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
    		}
    			
    		NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		// The pending intent opens a login screen in a new task when the notification is
    		// tapped.
    		PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent,0);
    		notification.setLatestEventInfo(this, getText(R.string.app_name), getText(R.string.app_name)+" "+getText(R.string.is_running), pt);
    		mNotificationManager.notify(notification_id, notification);
    	}
    	super.onPause();
    }

}
