/*
 * Lists the subdirectories of the snapshot folder on external storage and opens
 * SnapGridViewActivity for the one tapped. onCreate first checks that external storage is mounted,
 * then builds snap_dir from ValtaBexApplication.getSDcardPath() plus a fixed suffix and creates it
 * if absent. It then reads the subdirectory names into subDirList. With no storage or no
 * subdirectories, a dialog appears whose confirm button finishes the activity. setFileList maps
 * each name to a row, and the click handler passes the full directory path as the "dir" extra.
 * onStart and onPause cancel and may repost notification 22222, as the grid and settings screens
 * do.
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
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SnapListActivity extends Activity {
	private List<String> subDirList;
	private ListView fileListView;
	private String currentDir;
	private String snap_dir;
	/**
	 * Both mContext and context refer to this activity. The dialogs use mContext to finish, and
	 * setFileList uses context for the adapter.
	 */
	private Context mContext = this;
	private final String SNAP_DIR_PATH = "/account_wiseye_/snap";
	
	//请求码
    final int REQUEST_TO_VIEW_THUMBNAIL_IMAGES = 10;
    final int REQUEST_TO_VIEW_IMAGE = 11;
	
    private NotificationManager mNotificationManager;
    
    private Context context = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filelist);
				
		String status = Environment.getExternalStorageState();

		// Returning right after show keeps the rest of onCreate from running without storage. The
		// activity stays open until the dialog is confirmed.
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
		

			new AlertDialog.Builder(this).setTitle(R.string.hint)
					.setMessage(getString(R.string.img_saved_no_sdcard))
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
					{	
						public void onClick(DialogInterface dialoginterface,
				                int i) {
							((Activity)mContext).finish();
				                }
					}).show();
			return;
		}
		
		snap_dir = ValtaBexApplication.getSDcardPath() + SNAP_DIR_PATH;
		//如果存储目录不存在就新建
		File file = new File(snap_dir);
		if (!file.exists())
		{
			// A failed mkdirs is only logged. getSubDir then normally gets null from listFiles,
			// which leads to the no-images dialog.
			if (!file.mkdirs())
			{
				Log.i("snap", "snap create dir failure");
			}
		}
		
		fileListView = (ListView)findViewById(R.id.filelist);
		subDirList = getSubDir();
		// A null list means the folder could not be listed, and an empty list means it holds no
		// subdirectories. Both cases show the same dialog and stop onCreate.
		if (subDirList == null || subDirList.size() == 0) 
		{
			new AlertDialog.Builder(this).setTitle(R.string.hint)
					.setMessage(getString(R.string.no_img))
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
					{	
						public void onClick(DialogInterface dialoginterface,
				                int i) {
							((Activity)mContext).finish();
				                }
					}).show();
			return;
		} 
		setFileList();
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{   
					// The full path is snap_dir, a "/" and the tapped name, so position 0 with the
					// name "A1" gives snap_dir + "/A1". SnapGridViewActivity requires this as its
					// "dir" extra.
					currentDir = snap_dir + "/" + subDirList.get(position);
					
					Intent intent = new Intent(SnapListActivity.this, SnapGridViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dir", currentDir);
					intent.putExtras(bundle);
					startActivity(intent);
				}
		});
	}

	
	private List<String> getSubDir() {
		List<String> subDirList= new ArrayList<String>();
		File dir = new File(snap_dir);
	
		File[] subDirs = dir.listFiles();
		
		if (subDirs == null) {
			// Null here lets onCreate tell an unlistable folder apart from an empty one, although
			// both are handled the same.
			subDirList = null;
		} else {
			// Plain files in the snapshot folder are skipped. Names keep the order that listFiles
			// returns, without sorting.
			for(File f : subDirs) {
				if(f.isDirectory()){
					subDirList.add(f.getName());
				}
			}
		}
		return subDirList;
	}

	/**
	 * Requires a non-null subDirList, which onCreate guarantees before calling it. Each row's
	 * "cameraID" key is bound to the R.id.cameraID view of snap_dir_item.
	 */
	void setFileList() {
		ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < subDirList.size(); i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("cameraID", "" + subDirList.get(i));
			itemList.add(item);
		}
		SimpleAdapter itemListAdapter = new SimpleAdapter(
				context, 
				itemList,
				R.layout.snap_dir_item,
				new String[] {"cameraID"},
				new int[] {R.id.cameraID}
				);

		fileListView.setAdapter(itemListAdapter);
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
		mNotificationManager = 
			(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		
		final int notification_id = (int) 22222;
		
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);   
		// The notification is posted only when ValtaBexApplication.isSystemActivtiy rejects the top
		// activity of the most recent task.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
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
			// FLAG_ACTIVITY_NEW_TASK lets the launcher intent start an activity from the
			// notification.
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			PendingIntent pt = PendingIntent.getActivity(SnapListActivity.this,
					0, NotifyIntent, 0);
			
			notification.setLatestEventInfo(SnapListActivity.this, getText(R.string.app_name),
									       getText(R.string.app_name) + " " +  getText(R.string.is_running), pt);
	
			// Send the notification.
			mNotificationManager.notify(notification_id, notification);
		}
		super.onPause();
	}
}
