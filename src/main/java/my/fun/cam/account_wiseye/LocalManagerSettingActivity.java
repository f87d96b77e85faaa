/*
 * Shows the local-manager preference screen from R.xml.local_manager_setting and keeps the app's
 * "is running" notification in step with whether this screen is visible. onStart removes the
 * notification with id 22222. onPause posts it again under the same id when the check on the top
 * activity allows it.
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

public class LocalManagerSettingActivity extends PreferenceActivity {
	
    /**
     * Resolved by key in onCreate after the XML is loaded; findPreference returns null if a key is
     * absent from that resource.
     */
    private Preference local_record_manager;
    private Preference local_snap_manager;
    private Preference local_recoder_history_manager;
    
    NotificationManager mNotificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findPreference calls, which search only the preferences this call
        // added.
        addPreferencesFromResource(R.xml.local_manager_setting);
        
        local_record_manager= findPreference("local_record_manager");
        local_snap_manager =  findPreference("local_snap_manager");
        local_recoder_history_manager =  findPreference("local_recoder_history_manager");
        
       
    }
    
    @Override
	public void onStart() {
    	// Cancelling an id that was never posted does nothing, so the first start needs no special
    	// case.
    	mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(22222);	
		super.onStart();
	}
    
    @Override
	public void onPause() {
    	mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    	ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    // Asks for at most one task, the most recent; its top activity is whatever screen is now
	    // in front, which may belong to another app.
	    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
	    // The notification is posted only when ValtaBexApplication.isSystemActivtiy returns false for
	    // the top activity of the most recent task.
	    if (!ValtaBexApplication.isSystemActivtiy(cn)) {
	    	int notification_id = 22222;
	    	Notification notification = new Notification(R.drawable.icon72, this.getText(R.string.app_name),System.currentTimeMillis());                              
	    	notification.defaults = Notification.DEFAULT_SOUND;                                  	       
	    	Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);			            	         		            	
	    	NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    	// Both sides compare fixed literals that differ, so the intent is aimed at
	    	// AccountLoginActivity.
	    	if("Wiseye".equals("AlarmSecur") || "Wiseye".equals("CloudAlarmCam")){
	    		NotifyIntent.setClass(getApplicationContext(),Login.class);	
	    	}else{
	    		NotifyIntent.setClass(getApplicationContext(),AccountLoginActivity.class);	
	    	}        		    
	    	NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	// Request code 0 and flags 0 let later calls reuse a matching PendingIntent; tapping
	    	// the notification launches the login activity in a new task.
	    	PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent, 0);	             
	    	notification.setLatestEventInfo(this, this.getText(R.string.app_name), 
	    	this.getText(R.string.app_name)+" "+this.getText(R.string.is_running), pt);
	    	mNotificationManager.notify(notification_id,notification);
	    }
		super.onPause();
	}
}
