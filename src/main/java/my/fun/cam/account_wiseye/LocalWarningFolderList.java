/*
 * Shows each file in the WarningRecords folder under the SD card path as a tappable row, and opens
 * LocalWarningManageActivity for the tapped one. onCreate builds the rows through
 * getWarningFileList, which also fills the WarningFileList field that the click handler indexes by
 * position, so the rows and the lookups stay in the same order. If the folder is absent, a dialog
 * is shown whose button closes the activity. onStart and onPause share notification id 22222:
 * pausing posts a "running" notification unless ValtaBexApplication.isSystemActivtiy accepts the
 * top activity of the frontmost task, and starting again cancels it.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalWarningFolderList extends Activity {
    /**
     * Raw listing from the last getWarningFileList call; listFiles gives null when the path is not
     * an existing directory.
     */
    private File WarningFiles[];
    /**
     * One map per file with keys name, info, path and img; the click handler reads "path" from it
     * by list position.
     */
    private List<Map<String, Object>> WarningFileList;

    Context mContext = this;
    private NotificationManager mNotificationManager;
	private final String SDCardPath = ValtaBexApplication.getSDcardPath();
	private final String FolderTag = "account_wiseye_";
	/**
	 * Built once per instance from ValtaBexApplication.getSDcardPath(), giving
	 * "<sdcard>/account_wiseye_/WarningRecords/".
	 */
	private final String WarningRecordsDir = SDCardPath+"/"+FolderTag +"/WarningRecords/";
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before content is set, which happens further down with
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		ListView WarningRecordListView = new ListView(this);
		
		// The "name", "info" and "img" keys of each map fill the matching view ids of
		// local_video_folder_list; "path" is carried but not shown.
		SimpleAdapter mAdapter = new SimpleAdapter(
			this,
			getWarningFileList(WarningRecordsDir),
			R.layout.local_video_folder_list,
			new String[]{"name","info","img"},
			new int[]{R.id.name,R.id.info,R.id.img}
			);
			WarningRecordListView.setAdapter(mAdapter);
			setContentView(WarningRecordListView);
			
			WarningRecordListView.setOnItemClickListener(new
				AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent,
							View view,int position,long id){
							Intent mIntent = new Intent(LocalWarningFolderList.this,
												LocalWarningManageActivity.class);
							Bundle toWarningBundle = new Bundle();
							
							// The full file path is passed as text, so the next screen opens and
							// reads the file itself.
							toWarningBundle.putString("WarningRecordsFileName", WarningFileList.get(position).get("path")+"");
							mIntent.putExtras(toWarningBundle);
							startActivity(mIntent);
				}
			});
		
    }

	private List<Map<String,Object>> getWarningFileList(String filepath){
		WarningFileList = new ArrayList<Map<String,Object>>();
		File f = new File(filepath);
		WarningFiles = f.listFiles();
		// When the folder is missing, the dialog is shown and an empty list is returned, so the
		// list stays empty until OK closes the activity.
		if(!f.exists()){
			new AlertDialog.Builder(this).setTitle(R.string.No_File).setMessage(R.string.Never_Store_Warning_Record).setPositiveButton(R.string.video_ok_label,
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int which){
					finish();
				}
			}).show();
		}else{
			for(int i=0;i<WarningFiles.length;i++){
				File tmpFile = WarningFiles[i];
				// The label is the part between the last '_' and the last '.', e.g. "cam_0012.txt"
				// gives "0012"; a name with no '.' makes substring throw.
				int StartIndex = tmpFile.getName().lastIndexOf("_");
				int EndIndex = tmpFile.getName().lastIndexOf(".");
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("name",tmpFile.getName().substring(StartIndex+1,EndIndex));
				map.put("info",this.getText(R.string.Warning_Record_Folder));
				map.put("path",tmpFile.getPath());
				map.put("img",R.drawable.icon_alarm_manage_pre);
				WarningFileList.add(map);
			}
		}
		return WarningFileList;
	}

	@Override
	public void onStart(){
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Clears the notification that onPause of this or another screen posted under the same id.
		mNotificationManager.cancel(22222);
		super.onStart();
	}

	@Override
	public void onPause(){
		mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top activity of the frontmost task is checked; getRunningTasks(1) returns at
		// most one task.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if(ValtaBexApplication.isSystemActivtiy(cn) == false){
			int notification_id = 22222;
			Notification notification = new Notification(R.drawable.icon72, getText(R.string.app_name), System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;
			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Both sides are fixed, different literals, so the notification opens
			// AccountLoginActivity.
			if("Wiseye".equals("AlarmSecur") || "Wiseye".equals("CloudAlarmCam")){
				NotifyIntent.setClass(getApplicationContext(), Login.class);
			}else{
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 and no flags; tapping the notification starts the launcher intent in
			// a new task.
			PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent, 0);
			notification.setLatestEventInfo(this, getText(R.string.app_name), getText(R.string.app_name)+" "+getText(R.string.is_running), pt);
			
			mNotificationManager.notify(notification_id, notification);
		}
		super.onPause();
	}
	
    public void log(String message) {
    	Log.i("Warning", "Neo: " + message);
    }
}
