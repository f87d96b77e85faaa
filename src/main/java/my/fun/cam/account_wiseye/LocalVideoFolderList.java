/*
 * Lists the subfolders of the app's download directory on the SD card as a full-screen portrait
 * list, and opens LocalVideoManage for the tapped folder, passing its path under the key
 * downloadDirPath. getData fills the videoFolderList field, and the click handler indexes that
 * same list by position, so rows and data stay aligned. If the download directory does not exist,
 * a dialog is shown whose OK button finishes the activity. onStart and onPause cancel and post the
 * shared "is running" notification with id 22222, as the other activities here do.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalVideoFolderList extends Activity {
	
	
	private List <Map<String, Object>> videoFolderList;
	/**
	 * Evaluated at construction; with an SD path S the folder is S/account_wiseye_/Download/, and
	 * LocalVideoManage treats each subfolder as one camera's downloads.
	 */
	private final String SDCardpath = ValtaBexApplication.getSDcardPath();
	private final String folderDirPath=SDCardpath+"/"+"account_wiseye"+"_"+"/Download/";
	private File[] files;
	private NotificationManager mNotificationManager;
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to come before setContentView, which is called further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	    ListView videoFolderListView = new ListView(this);
	    
       
		// getData runs before setAdapter, so the rows come straight from the directory scan; the
		// keys name, info and img bind to the three view ids in that order.
		SimpleAdapter mAdapter = new SimpleAdapter(this, getData(folderDirPath), R.layout.local_video_folder_list,
				new String[] {"name", "info","img"}, new int[] {R.id.name, R.id.info, R.id.img});
		videoFolderListView.setAdapter(mAdapter);
		
		setContentView(videoFolderListView);
		
		videoFolderListView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				log("is clicked");
				Intent intent = new Intent(LocalVideoFolderList.this, LocalVideoManage.class);
				Bundle toVideoBundle = new Bundle();
				// arg2 is the row position, which equals the index in videoFolderList because that
				// list is the adapter's data. For a folder cam01 the extra is
				// S/account_wiseye_/Download/cam01.
				toVideoBundle.putString("downloadDirPath", videoFolderList.get(arg2).get("path").toString());
				log(videoFolderList.get(arg2).get("path").toString());
				intent.putExtras(toVideoBundle);
				startActivity(intent);
			}
			
		});
		
	}
	
	private List <Map<String, Object>> getData(String filepath)
	{
		videoFolderList = new ArrayList<Map<String, Object>>();
		
		File f=new File(filepath);
		// listFiles runs before the exists check; for a missing directory it gives null, but the
		// branch that reads files is then not reached.
		files=f.listFiles();
		
		if(!f.exists())
		{
			// The dialog appears while onCreate is still running; the empty list is still returned
			// and set behind it.
			new AlertDialog.Builder(this).setTitle(R.string.No_File).setMessage(R.string.Never_Download_Video)
			.setPositiveButton(R.string.video_ok_label 
					, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
				}).show(); 
		}else
		{
			for(int i=0; i<files.length; i++)
			{
				File file = files[i];
				
				// Plain files directly in the download folder are skipped. Only directories become
				// rows, in the order listFiles returns them, which is not sorted.
				if(file.isDirectory())
				{
					Map<String, Object> map = new HashMap<String, Object>();
			    	map.put("name", file.getName()); 
			    	map.put("info", getText(R.string.Video_Folder));
			    	map.put("path", file.getPath());
			    	// Stored as a resource id; SimpleAdapter sets an ImageView from an Integer
			    	// value as an image resource.
			    	map.put("img", R.drawable.icon_record_folder);
			    	videoFolderList.add(map);
				}
			}
		}
		return videoFolderList; 
	}
	
	@Override
	public void onStart() {
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(22222);	
		super.onStart();
	}
	
	@Override
	public void onPause() {
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
	    if (!ValtaBexApplication.isSystemActivtiy(cn)) {
	    	int notification_id = 22222;
	    	Notification notification = new Notification(R.drawable.icon72, this.getText(R.string.app_name),System.currentTimeMillis());                              
	    	notification.defaults = Notification.DEFAULT_SOUND;                                  	       
	    	Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);			            	         		            	
	    	NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    	if("Wiseye".equals("AlarmSecur") || "Wiseye".equals("CloudAlarmCam")){
	    		NotifyIntent.setClass(getApplicationContext(),Login.class);	
	    	}else{
	    		NotifyIntent.setClass(getApplicationContext(),AccountLoginActivity.class);	
	    	}        		    
	    	NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent, 0);	             
	    	notification.setLatestEventInfo(this, this.getText(R.string.app_name), 
	    	this.getText(R.string.app_name)+" "+this.getText(R.string.is_running), pt);
	    	mNotificationManager.notify(notification_id,notification);
	    }
		super.onPause();
	}
	
	public void log(String str)
	{
		Log.i("Local","Ada:"+str);
	}
}
