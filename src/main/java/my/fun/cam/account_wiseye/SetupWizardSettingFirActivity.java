/*
 * Wizard step that shows the instruction text and moves to SetupWizardSettingOneActivity when the
 * next button is pressed, closing itself so back skips it. onStart cancels notification 22222, and
 * onPause posts it again, with a login shortcut, when the foreground activity is not one the
 * application treats as a system activity. These are the same notification rules used by the other
 * screens in this package.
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

public class SetupWizardSettingFirActivity extends Activity {
    private Button next_btn;
    private TextView text_view;
    private NotificationManager mNotificationManager ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_first);
		
		text_view = (TextView) findViewById(R.id.setup_first_text);
		text_view.setText(R.string.setup_wizard_turn_to_ap);
		
		next_btn = (Button) findViewById(R.id.setup_first_next);
		next_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(SetupWizardSettingFirActivity.this, SetupWizardSettingOneActivity.class));
				// Finishing here keeps this step off the back stack.
				finish();
			}
		});
		
	}
	
	public void onStart() {
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Clears the notification with the shared ID, whichever screen posted it.
		mNotificationManager.cancel(22222);
		super.onStart();
	}
    public void onPause() {
    	mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    	ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);  
    	// Only the first entry of the running tasks is read: the top activity of the front task.
    	ComponentName cn = am.getRunningTasks(1).get(0).topActivity; 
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
    			
    		// The intent needs NEW_TASK because the pending intent may launch it while none of the
    		// app's activities are in front.
    		NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent,0);
    		// Title and text come from the app-name and is_running strings.
    		notification.setLatestEventInfo(this, getText(R.string.app_name), getText(R.string.app_name)+" "+getText(R.string.is_running), pt);
    		mNotificationManager.notify(notification_id, notification);
    	}
    	super.onPause();
    }
	
}
