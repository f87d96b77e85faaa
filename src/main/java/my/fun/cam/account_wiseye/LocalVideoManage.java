/*
 * Lists the downloaded videos of one camera folder and lets the user play a finished video or
 * delete a record together with its file. The rows come from the JSON lines of
 * DownloadRecords.txt, not from the folder itself. onCreate starts a HandlerThread whose looper
 * hosts mEventHandler, and deletion runs on that thread. mHandler, bound to the main thread, then
 * re-reads the records and rebuilds the adapter. The folder path comes from the launching intent,
 * and its last segment serves as the camera id that filters records. onStart and onPause cancel
 * and post the shared notification with id 22222.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalVideoManage extends Activity {
	
	Context mContext = this; 
	
	private List<String> items = null;
	private List<String> paths = null;
	
	private List <Map<String, Object>> mData;
	/**
	 * Replaced on every ReadRecordFile call, which runs from getFileDir on the main thread;
	 * MyAdapter reads its rows from it by position.
	 */
	private List<Map<String, Object>> recordFileList;
	private List recordByteList;
	private JSONObject mJsonObject;

	private final String SDCardPath = ValtaBexApplication.getSDcardPath();
	/**
	 * One record file shared by all camera folders; each line holds one JSON object whose CameraID
	 * field tells which folder it belongs to.
	 */
	private String downloadInfoPath = SDCardPath+"/"+"account_wiseye"+"_"+"/Download/"+"DownloadRecords.txt";

	/**
	 * MSG_DELETE_FILE goes to mEventHandler on the worker thread; MSG_NOTIGY_CHANGE goes to
	 * mHandler on the main thread.
	 */
	private final int MSG_DELETE_FILE = 3000;
	private final int MSG_NOTIGY_CHANGE = 3001;
	
	private ListView listView;
	private String downloadDirPath;
	private String cameraID;
	private HandlerThread mHandlerThread;
	private LocalVideoManageMsgHandler mEventHandler;
	private NotificationManager mNotificationManager;
	File[] files;
	
	MyAdapter adapter;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.local_listview);
        
        // mEventHandler is assigned on the new thread once its looper is ready, so it is still
        // null for a short time after start returns.
        mHandlerThread = new HandlerThread("Message Handler Thread") {
			@Override
			protected void onLooperPrepared() {
				Looper looper = getLooper();
				if (looper != null) {

					mEventHandler = new LocalVideoManageMsgHandler(looper);
					Log.d("LocalVideo", "Looper is ok");
				} else {
					Log.d("LocalVideoManageMsgHandler", "Looper is null");
				}
			}
		};
		mHandlerThread.start();
        
        // The launching intent must carry extras; LocalVideoFolderList supplies downloadDirPath.
        downloadDirPath = getIntent().getExtras().getString("downloadDirPath");
        log(downloadDirPath);
        
        listView = (ListView) findViewById(R.id.listView);
        getFileDir(downloadDirPath);
        
     }
	
	/**
	 * Rescans the folder, derives the camera id, reloads the matching records and sets a fresh
	 * MyAdapter. It is called from onCreate and again after each delete through mHandler.
	 */
	private void getFileDir(String filepath){
		items = new ArrayList<String>();
		paths = new ArrayList<String>();
		
		File f=new File(filepath);
		files=f.listFiles();
		
		for(int i=0; i < files.length; i++)
		{
			File file = files[i];
			
			items.add(file.getName());
			paths.add(file.getPath());
			
		}
		// the last path segment of the download folder is the camera id
		int index = downloadDirPath.lastIndexOf("/");
		// For S/account_wiseye_/Download/cam01 this gives cam01; a path ending in a slash would
		// give an empty id, which matches only records with an empty CameraID.
		cameraID = downloadDirPath.substring(index+1);
		log(cameraID);
		// The returned list is not kept; the call matters because it replaces the recordFileList
		// field that the adapter reads.
		ReadRecordFile(downloadInfoPath, cameraID);
		log("read record is ok");
		
		adapter = new MyAdapter(mContext);
        listView.setAdapter(adapter);
        
	}
	
	/**
	 * Reads the file line by line, then parses each line as JSON and keeps those whose CameraID
	 * equals cameraId. A missing file or a read error leaves recordByteList empty and yields an
	 * empty result instead of an exception. A line that is not valid JSON has its stack trace
	 * printed and is skipped. optString turns absent fields into empty strings, so each kept map
	 * has all eight keys.
	 */
	public List<Map<String, Object>> ReadRecordFile(String path, String cameraId)
    {
    	recordByteList = new ArrayList();
    	recordFileList = new ArrayList<Map<String, Object>>();
    	try
        {
        	FileReader mFileReader = new FileReader(path);
        	BufferedReader mBufferedReader = new BufferedReader(mFileReader);
        	
        	String str;
        	
        	while((str = mBufferedReader.readLine()) != null)
        	{
        		recordByteList.add(str);
        	}
        	mBufferedReader.close();
        } catch (FileNotFoundException e1) {
        	Log.i("NoFile", "no such file");     	
        } catch (IOException e) {
		}
        for(int i=0; i<recordByteList.size();i++)
    	{
    		Map<String, Object> recordFileMap = new HashMap<String, Object>(); 
    		try {
    			Log.i("ADA",""+recordByteList);
    			Log.i("ADA",""+recordByteList.get(i));    		
    			JSONObject mJsonObject = new JSONObject(recordByteList.get(i).toString());
    			if(mJsonObject.optString("CameraID").equals(cameraId))
    			{
    				// img is the only value that is not a String; getView parses it back with
    				// Integer.parseInt on its text.
    				recordFileMap.put("img", R.drawable.icon_local_download_record);
	    			recordFileMap.put("FileName", mJsonObject.optString("FileName"));
	    			recordFileMap.put("FileTotalSize", mJsonObject.optString("FileTotalSize"));
	    			recordFileMap.put("GroupID", mJsonObject.optString("GroupID"));
	    			recordFileMap.put("CameraID", mJsonObject.optString("CameraID"));
	    			recordFileMap.put("FileDate", mJsonObject.optString("FileDate"));
	    			recordFileMap.put("FileFlag", mJsonObject.optString("FileFlag"));
	    			recordFileMap.put("FileOffset", mJsonObject.optString("FileOffset"));
	    			
	    			recordFileList.add(recordFileMap);
    			}
    			
    		} catch (JSONException e) {
				e.printStackTrace();
    		}
    	}
        
		return recordFileList;
    }
	
	@Override
	public void onStart() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(22222);
		super.onStart();
	}

	@Override
	public void onPause() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if (!ValtaBexApplication.isSystemActivtiy(cn)) {
			int notification_id = 22222;
			Notification notification = new Notification(R.drawable.icon72,
					this.getText(R.string.app_name),
					System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;
			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			if ("Wiseye".equals("AlarmSecur") || "Wiseye".equals("CloudAlarmCam")) {
				NotifyIntent.setClass(getApplicationContext(), Login.class);
			} else {
				NotifyIntent.setClass(getApplicationContext(),AccountLoginActivity.class);
			}
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pt = PendingIntent.getActivity(this, 0,NotifyIntent, 0);
			notification.setLatestEventInfo(this,
					this.getText(R.string.app_name),
					this.getText(R.string.app_name) + " "
							+ this.getText(R.string.is_running), pt);
			mNotificationManager.notify(notification_id, notification);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// quit discards messages still queued on the worker, so a delete confirmed just before
		// leaving may not run.
		mHandlerThread.quit();
		super.onDestroy();
	}
	
	public void log(String str)
	{
		Log.i("Local","Ada:"+str);
	}
	
	/**
	 * Runs on mHandlerThread's looper, which keeps file deletion and the record update off the
	 * main thread.
	 */
	class LocalVideoManageMsgHandler extends Handler implements Runnable{

		public LocalVideoManageMsgHandler(Looper looper) {
			super(looper);
		}

		public void run() {
		}
		
		public void handleMessage(Message msg) {
			Log.e("myu","LocalVideo handleMessage isFinishing" + isFinishing());
			// isFinishing belongs to the activity; once it is finishing, queued deletes are
			// dropped without touching the file.
			if (!isFinishing()) {
				switch (msg.what) {
				case MSG_DELETE_FILE:
					String fileName = msg.obj.toString();
					log("receive delete msg" + fileName);
					// The name is the record's FileName, without the .tmp suffix that unfinished
					// rows display.
					File file = new File(downloadDirPath + "/" + fileName);
					file.delete();
					log("delete is ok");
					// Posting to mHandler instead of calling getFileDir here keeps the list
					// rebuild, which touches views, on the main thread.
					DownloadVideo.deleteRecord(cameraID, fileName);
					mHandler.sendEmptyMessage(MSG_NOTIGY_CHANGE);
					break;
				default:
					break;
				}
			}
		}	
	}
	public class MyAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// Row count is the number of matching records, not the number of files in the folder.
			return recordFileList.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A new row is inflated on every call and the recycled view passed in is ignored, so
			// listeners never carry over between rows.
			view = mInflater.inflate(R.layout.local_video_listview_layout, null);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView info = (TextView) view.findViewById(R.id.info);
			ImageButton play = (ImageButton) view.findViewById(R.id.play);
			ImageButton delete = (ImageButton) view.findViewById(R.id.delete);
			
			img.setBackgroundResource(Integer.parseInt(recordFileList.get(position).get("img").toString()));
			// FileFlag "0" marks a finished download; any other value, including the empty string
			// from a missing field, is shown as unfinished.
			if(recordFileList.get(position).get("FileFlag").toString().equals("0"))
			{
				name.setText((String)recordFileList.get(position).get("FileName").toString());
				String str;
    			str = ((String)recordFileList.get(position).get("FileDate").toString())+"    "
    				+getText(R.string.video_download_complete);		
    			info.setText(str);
			}else{
				// unfinished download: shown as .tmp and cannot be played
				name.setText((String)recordFileList.get(position).get("FileName").toString()+".tmp");
				play.setVisibility(View.GONE);
				String str;
    			str = ((String)recordFileList.get(position).get("FileDate").toString())+"    "
    				+getText(R.string.video_download_notcomplete);		
    			info.setText(str);
			}

			play.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v)
				{
					log("click");
					log("download completed");
					String fileName = recordFileList.get(position).get("FileName").toString();
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	                // The path is rebuilt from downloadDirPath and the record's FileName, so the
	                // file must sit directly in the camera folder under exactly that name.
	                String path = downloadDirPath + "/"+ fileName;
	                log(path);
	                Uri uri = Uri.fromFile(new File(path));
	                log(""+uri);
	                // The fixed MIME type lets the system offer players for AVI video; if none is
	                // installed, startActivity throws ActivityNotFoundException.
	                intent.setDataAndType(uri, "video/avi");
	                startActivity(intent);
				}
				
			});
			
			view.setOnClickListener(new OnClickListener(){
				
				@Override
				public void onClick(View v)
				{
					log("here is clicked");
				}
			});
			
			delete.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					
					new AlertDialog.Builder(mContext)
				    .setTitle(R.string.video_download_suredelete) 
				    .setMessage(getText(R.string.video_download_suredelete)+" "+ recordFileList.get(position).get("FileName").toString()+"?") 
				    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() { 						
				    	public void onClick(DialogInterface dialogInterface,int i) 
					    {						    	
				    		// position was captured when this row was built; the list is rebuilt
				    		// after each delete, so the index refers to the list as it was when
				    		// the row was drawn.
				    		String fileName = recordFileList.get(position).get("FileName").toString();
							Message mMessage = Message.obtain();
							mMessage.what = MSG_DELETE_FILE;
							mMessage.obj = fileName;
							// Handled on the worker thread; mEventHandler exists once that
							// thread's looper was prepared after onCreate started it.
							mEventHandler.sendMessage(mMessage);
							log("sending delete msg"+fileName);
					    }
				    })
				    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 						
					    public void onClick(DialogInterface dialogInterface,int i) 
					    {
					    	
					    }  
				    }).show();
				}
			});
			
			return view;
		}
		
	}
	
	/**
	 * Created in a field initializer on the main thread, so with no looper given it binds to the
	 * main looper, and its handleMessage runs where views may be updated.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.e("myu","LocalVideo2 handleMessage isFinishing" + isFinishing());
			if (!isFinishing()) {
				switch (msg.what) {
				case MSG_NOTIGY_CHANGE:
					getFileDir(downloadDirPath);
					break;
				default:
					break;
				}
			}
		}
	};

}
