/*
 * Shows an account's cameras as rows in an expandable list, with a location line for each, and
 * lets the user open live video, read offline alarms and bind the phone to an alarm center per
 * camera. A HandlerThread owns mEventHandler, which receives server messages from the shared
 * NVSConnection and runs lookups, while mHandler on the main thread does all view, dialog and
 * internetList work. Startup runs in a fixed order: the looper registers mEventHandler, mHandler
 * reads the launch extras, and a camera-list request leads to one row per camera through the IP
 * path or the cell path. Tapping a row's snapshot requests a relay key, and its reply starts
 * VideoForMap. Alarm-center checkbox work runs on short-lived threads that report back through
 * mHandler.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.Core.ErrorCode;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;
import com.ValtaBex.Core.OfflineWarningDescriptor;
import com.ValtaBex.Core.RelayUserKey;
import com.ValtaBex.Core.VIF_DEF;
import com.example.androidalarmtarget_account.AlarmTargetAndroid;
import com.example.androidalarmtarget_account.AlarmTargetManager;
import com.ralnoria.namesys.ServerListUpdator;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListForMap extends Activity implements VIF_DEF{

	/**
	 * Full-screen dialog that lists offline alarms. It is built anew on each alarm-icon tap and
	 * dismissed when a relay key is requested from it.
	 */
	private Dialog OfflineWarningDialog;
	NotificationManager mNotificationManager;
	Context mContext = this;
	private HandlerThread mHandlerThread;
	/**
	 * Created on the HandlerThread's looper in onLooperPrepared and null until then, so nothing
	 * may send to it before EVENTHANDLER_OK reaches mHandler.
	 */
	private CameraMsgHandler mEventHandler;
	private Functions functions = new Functions();
	private WithMapAdapter adapter = null;
	/**
	 * Group titles and, for each group, its rows. The shown code adds only one group, and its row
	 * list is internetList itself, so later changes to internetList appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> groupItem = new ArrayList<String>();
	private ArrayList<ArrayList<ArrayList<String>>> cameraInfoList = new ArrayList<ArrayList<ArrayList<String>>>();
	private ExpandableListView cameraListExpandableListView;
	private DialogUtil mWaittingDialog;
	/**
	 * currentCamera is an index into NVT_list taken from a row's tag, and stays -1 until a row is
	 * tapped. The relay-key request and the video launch both read it on the event thread.
	 */
	private int currentGroup = -1;
	private int currentCamera = -1;
	/**
	 * Set just before VideoForMap is started and cleared in onResume. While it is set, relay-key
	 * replies are ignored.
	 */
	boolean isJumpToActivityFlag = false;
	static Activity ListForMapActivity;
	/**
	 * Used only by the event thread when it formats offline-alarm times in case 117.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Camera list fetched from the server. Row field 2 holds an index into it, so rows are rebuilt
	 * whenever it is fetched again.
	 */
	public static LinkedList<NVTInfo> NVT_list;
	/**
	 * Each entry is a map with keys log_name, in_port, time, id, channel, echo and img. Entries
	 * are appended only on the main thread through MSG_OFFLINE_WARNING_DISPLAY, and the list is
	 * never cleared here.
	 */
	private List<Map<String, Object>> OfflineWarningList = new ArrayList<Map<String,Object>>();
	private ListView TitleListView;
	OfflineWarningTitleAdapter mTitleAdapter;
	private ListView OfflineWarningListView;
	OfflineWarningListAdapter mOfflineAdapter;
	OfflineWarningDescriptor mOfflineWarning;
	int isFirstOfflineAlarm = -1;
	/**
	 * Must be non-null by the time the looper is prepared. If it is null then, no handler is
	 * registered and EVENTHANDLER_OK is never sent, so no camera list is requested.
	 */
	public static NVSConnection mNVSConnection;
	RelayUserKey mRelayUserKey;
	RelativeLayout AlarmLayout;
	
	/**
	 * When non-empty, the first drawn row whose title equals it gets a red alarm label, and
	 * getChildView then resets it to empty.
	 */
	public static String cameraIDtoLogin = "";
	
	private String currentServerAddress; // save the current server address

	/**
	 * carameGroupID, account and password are filled from the launch extras in EVENTHANDLER_OK.
	 * They are passed to VideoForMap and to every alarm-center task.
	 */
	private String carameGroupID;
	
	private String account;
	
	private String password;
	
	/**
	 * Results of the alarm-center tasks, sent to mHandler. Each one shows a toast, except the two
	 * CHECKED codes, whose msg.obj is the CheckBox to change.
	 */
	static final int MSG_ALREADY_REGISTERED = 1000;
	static final int MSG_REGISTERED_SUCCESS = 1001;
	static final int MSG_ALAEMRET_PROBLEM = 1002;
	static final int MSG_ALAEMRET_USERORPWD_ERROR = 1003;
	static final int MSG_REMOVETARGET_OK = 1004;
	static final int MSG_TARGET_USERNAME_OR_PWD_ERROR = 1005;
	static final int MSG_TARGET_NOT_EXIST = 1006;
	static final int MSG_ALARMCENTER_NETWORK_OR_SERVER_PROBLEM = 1007;
	static final int MSG_CHECKED_SET_FALSE = 1008;
	static final int MSG_CHECKED_SET_TRUE = 1009;
	
	/**
	 * Relative to external storage. getChildView looks for a snapshot there named after the row
	 * title, first with .jpg and then with .png.
	 */
	private final String SNAP_DIR_PATH = "account_wiseye_/snap";
	
	/**
	 * Codes shared by both handlers. MSG_GET_NVTLIST is handled by each: the event thread sends
	 * the request and the main thread shows the waiting dialog.
	 */
	private final int MSG_GET_NVTLIST					= 16001;
	private final int MSG_START_ANIM						= 16002;
	private final int MSG_CLEAR_INTERNET_LIST				= 16003;
	private final int MSG_GET_LOCATION_THROUGH_IP			= 16004;
	private final int MSG_GET_NEW_CAMERA_INFO				= 16005;
	private final int MSG_SHOW_INTERNET_VIDEO				= 16007;
	private final int MSG_USER_SEIZED						= 16008;
	private final int EVENTHANDLER_OK						= 16009;
	private final int MSG_REQUEST_RELAY_KEY					= 160010;
	private final int MSG_REALYKEY_ERROR					= 160011;
	private final int MSG_CAMERA_LIST_NULL					= 160012;
	private final int MSG_OFFLINE_WARNING_DISPLAY			= 160013;
	
	/**
	 * Rows shown in the list. Field 0 is the name, 1 the location text, 2 the index into NVT_list,
	 * 3 the NVTid, and for a cell-located camera 4 and 5 are latitude and longitude times 1e6.
	 * Only the main thread changes it.
	 */
	public static ArrayList<ArrayList<String>> internetList = new ArrayList<ArrayList<String>>();
    /**
     * Posts the insert to the main thread so that the list and adapter change only there. A row
     * whose NVTid (field 3) matches an existing row is dropped; for example, a second reply for
     * NVTid 42 adds nothing.
     */
    public void InternetListAdd(final ArrayList<String> tmp){
    	
    	Log.e("myu", "InternetListAdd " + tmp.get(3) );
    	mHandler.post(new Runnable(){ public void run(){
    	boolean isExist = false;
    	for (int i = 0; i < internetList.size(); i++ ){
    		if (tmp.get(3).compareTo(internetList.get(i).get(3)) == 0){
    			Log.e("myu", "InternetListAdd isExist " + tmp.get(3) );
    			isExist = true;
    		}
    	}
    	
		// Before the adapter exists there is nothing to notify. The first MSG_GET_NEW_CAMERA_INFO
		// after this builds the adapter from the list.
		if (isExist == false){
			internetList.add(tmp);
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
    	}});
    	
    }
    
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Has to come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.withmap_list_layout);
		ListForMapActivity = ListForMap.this;
		
		
		// The event handler needs this thread's looper, which exists only once the thread runs, so
		// mEventHandler is created in onLooperPrepared and not in onCreate.
		mHandlerThread = new HandlerThread("Message Handler Thread") {
			@Override
			protected void onLooperPrepared() {
				Looper looper = getLooper();
				if(null != looper){
					mEventHandler = new CameraMsgHandler(looper);
				}else{
					Log.d("test_map", "Looper is null");
				}
				// Registering with the connection routes server messages to the event thread.
				if(mNVSConnection!=null)
				{
					mNVSConnection.AddMessageHandle(mEventHandler);
					// Startup continues on the main thread, where views and launch extras can be
					// read.
					mHandler.sendEmptyMessage(EVENTHANDLER_OK);
				}
				else{
					log("mNVSConnection is null");
				}
					
			}
		};
		
		mHandlerThread.start();
	}
	
	@Override
	public void onDestroy(){
		 Log.i("","Tom : ListForMap :onDestroy");
		// Unregisters the handler so that the connection stops delivering messages to this
		// activity's thread after it is gone.
		if(mNVSConnection != null)
		mNVSConnection.RemoveMessageHandle(mEventHandler);
		// Ends the event thread; any messages still queued for mEventHandler are not handled.
		mHandlerThread.quit();
		super.onDestroy();
	}
	
	@Override
	public void onStart(){
		// Removes the notification that onPause posts under the same id, 22222, once the screen is
		// visible again.
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(22222);
		super.onStart();
	}
	
	@Override
	public void onPause(){
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	       ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	       // Reads the top activity of the front task. When isSystemActivtiy returns false for it,
	       // a notification is posted so the app can be reopened from the status bar.
	       ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
	        if(!ValtaBexApplication.isSystemActivtiy(cn)){
	        	int notification_id = 22222;
	    	  	/* 顯示 Notification 的小圖示. */
	    	  	Notification n = new Notification(R.drawable.icon72,
	    	            getText(R.string.app_name),
	    	            System.currentTimeMillis());
	    	    n.defaults = Notification.DEFAULT_SOUND;
	    	    /* 決定當使用者選取 Notification 時要做何反應. */
		    	Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);	
		    	NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		        // Both sides of each comparison are differing constant strings, so the intent
		        // always targets AccountLoginActivity.
		        if( "Wiseye".equals("AlarmSecur") || "Wiseye".equals("CloudAlarmCam")){
		        	 NotifyIntent.setClass(getApplicationContext(), Login.class);}	
		        else{
		        	 NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);}
		        // A new-task flag is set because the intent is launched from a notification and
		        // not from within an activity.
		        NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		        
		        // Request code 0 and flags 0, so each pause reuses the same PendingIntent slot.
		        PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent, 0);
		        
		        /* 配置 Notification. */
		        n.setLatestEventInfo(this, 
		        	getText(R.string.app_name),
		        	getText(R.string.app_name) + " " + getText(R.string.is_running),
		        	pt);
		        /* 送出 Notification. */
		        mNotificationManager.notify(notification_id, n);
		        
	        }
		
		super.onPause();
	}

	@Override
	public void onResume(){
		// Redraws the rows when the screen returns, for example so the snapshot taken during video
		// can be loaded.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		// Clearing this here lets relay-key replies open video again after returning from
		// VideoForMap.
		isJumpToActivityFlag = false;

		 Log.i("","Tom : ListForMap : onResume");
		super.onResume();
	}
	
	@Override
	public void onStop() {
		 Log.i("","Tom : ListForMap : onStop");
		super.onStop();
	}
	
    /**
     * Runs on the HandlerThread. It takes server messages from NVSConnection and internal codes,
     * does the network calls here, and posts every UI change to mHandler. The run method does
     * nothing.
     */
    class CameraMsgHandler extends Handler implements Runnable{

		public CameraMsgHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void run() {
			
		}
    	
    	@Override
        public void handleMessage(Message msg) {
    		
    		Log.e("myu", "listformap1 handleMessage isFinishing" + isFinishing());
    		
    		// Messages that arrive after finish() are dropped.
    		if (!isFinishing()){

    		
			switch(msg.what)
			{
			
			case 104: // camera list received from the server
			{
				// The clear is posted rather than done here because internetList is changed only
				// on the main thread. Since rows are also added through mHandler's queue, the
				// clear runs before rows added later.
				if(internetList != null)
					mHandler.sendEmptyMessage(MSG_CLEAR_INTERNET_LIST);
				NVT_list = functions.getNVTList(mNVSConnection);
				Log.i("","xxMax-------Tom : NVT_List size :"+NVT_list.size());
				// An empty list shows a toast and still sends MSG_GET_NEW_CAMERA_INFO, which hides
				// the waiting dialog.
				if(NVT_list.size()!=0)
					showNVTList();
				else
				{
					mHandler.sendEmptyMessage(MSG_CAMERA_LIST_NULL);
					mHandler.sendEmptyMessage(MSG_GET_NEW_CAMERA_INFO);
				}
				break;
			}
			
			case 101: // connection to the server closed
			{
				 Log.i("","Tom: NVS_CLOSE ListForMap: "+msg.arg1);
				mHandler.sendEmptyMessage(MSG_CLEAR_INTERNET_LIST);
				// Disconnects and unregisters before showing the dialog, so no further server
				// messages reach this handler.
				mNVSConnection.DisConnect();
				mNVSConnection.RemoveMessageHandle(mEventHandler);
				if(msg.arg1 == -102) // used to tell when closing connection whether it is triggered by outer event such as seizing by other user
				{
					mHandler.sendEmptyMessage(MSG_USER_SEIZED);
				}
				else
					mHandler.sendEmptyMessage(101);
				break;
			}
			
			case 115: // relay key received
			{
				Log.e("myuflowx", "RequestRelayKey Received ");
				 Log.i("","Tom:VIFS_MSG_RELAY_KEY");
				// Replies that come while a video launch is pending are ignored, so a late reply
				// cannot open a second VideoForMap.
				if (!isJumpToActivityFlag){
					mRelayUserKey = new RelayUserKey();
					mRelayUserKey.Parse((byte[]) msg.obj);
					Log.e("myuflowx", "RequestRelayKey.ErrorCode " + mRelayUserKey.ErrorCode);
					// ErrorCode 0 continues on this same thread through MSG_SHOW_INTERNET_VIDEO.
					// Any other code goes to the main thread as an alert with the text ErrorCode
					// gives for it.
					if(mRelayUserKey.ErrorCode == 0)
					{
						Log.e("myuflow", "Send Show Video");
						mEventHandler.sendEmptyMessage(MSG_SHOW_INTERNET_VIDEO);
					}
					else{
						Message m = new Message();
						m.what = MSG_REALYKEY_ERROR;
						m.arg1 = mRelayUserKey.ErrorCode;
						mHandler.sendMessage(m);
						log("mRelayUserKey.ErrorCode"+mRelayUserKey.ErrorCode);
					}
				}
				break;
			}
			
			case 117: // offline alarm posted by the alarm server
			{
				mOfflineWarning = new OfflineWarningDescriptor();
				mOfflineWarning.Parse((byte [])msg.obj);
				Log.i("","Tom: Offline:"+mOfflineWarning.GroupName+":"+mOfflineWarning.NVTid);
				
				Map<String, Object> WarnningMap = new HashMap<String, Object>();
				WarnningMap.put("log_name", mOfflineWarning.log_name);
				WarnningMap.put("in_port", mOfflineWarning.in_port);
				Date date = new Date();
				// getTimezoneOffset is in minutes and negative east of UTC. Adding it times 60
				// cancels the local zone that the formatter applies, so the seconds value shows as
				// UTC wall time. In UTC+8 the offset is -480, so 28800 s are taken off before the
				// formatter adds 8 h back.
				WarnningMap.put("time", format.format(1000L * (mOfflineWarning.time + date.getTimezoneOffset() * 60)));
				WarnningMap.put("id", mOfflineWarning.id);
				WarnningMap.put("channel",mOfflineWarning.channel);
				WarnningMap.put("echo", mOfflineWarning.echo);
				
				WarnningMap.put("img", R.drawable.icon_local_alarm);
				// The map goes to the main thread, which appends it to OfflineWarningList and
				// refreshes the open alarm dialog, if there is one.
				mHandler.obtainMessage(MSG_OFFLINE_WARNING_DISPLAY, WarnningMap).sendToTarget();
				
				break;
			}
			case MSG_GET_NVTLIST:
				// Shows the waiting dialog on the main thread, then asks the server to update the
				// list; the list arrives later as case 104.
				mHandler.sendEmptyMessage(MSG_GET_NVTLIST);
				functions.updateNVTList(mNVSConnection);
				Log.i("","Tom:UpdateNVTList");
				break;
				
				
			case MSG_GET_LOCATION_THROUGH_IP:
			{
				Log.i("","xxMax-------MSG_GET_LOCATION_THROUGH_IP-");
				NVTInfo tmp = (NVTInfo)msg.obj;
				// arg1 is the camera's index in NVT_list and becomes row field 2. ExternalIp is
				// turned into dotted form before the lookup.
				getLocationThroughIP(IntToIP(tmp.ExternalIp),tmp.NVTname,msg.arg1,tmp.NVTid);
				break;
			}
			
			case MSG_SHOW_INTERNET_VIDEO:
			{
				Log.e("myuflow", "MSG_SHOW_INTERNET_VIDEO");
				Intent internetIntent = new Intent(mContext,VideoForMap.class);
				Bundle internetBundle = new Bundle();
				internetBundle.putString("mapFlag", "1");
				internetBundle.putParcelable("mRelayUserKey", mRelayUserKey);
				// A stale currentCamera, such as -1 or an index past a shorter list, throws
				// IndexOutOfBoundsException here. The catch leaves NVTid out of the bundle and the
				// launch still goes ahead.
				try {
					internetBundle.putInt("NVTid", NVT_list.get(currentCamera).NVTid);
				} catch (IndexOutOfBoundsException e) {
				}
				
				internetBundle.putString("account", account);
				try
				{
					internetBundle.putString("cameraID", ""+NVT_list.get(currentCamera).NVTid);
					internetBundle.putString("ExternalIp", ""+IntToIP(NVT_list.get(currentCamera).ExternalIp));
					internetBundle.putString("LocalIp",	""+IntToIP(NVT_list.get(currentCamera).LocalIp));
				}
				catch(IndexOutOfBoundsException e)
				{
					Log.i("","Tom:cameraID!!!");
				}
				internetBundle.putString("account", account);
				internetBundle.putString("groupID", carameGroupID);
				internetBundle.putString("password", password);
				internetIntent.putExtras(internetBundle);
				// Set before startActivity so that a relay-key reply arriving in the meantime is
				// ignored.
				isJumpToActivityFlag = true;
				Log.e("myuflowx", "start VideoForMap activity start");
				startActivity(internetIntent);
				Log.e("myuflow", "start VideoForMap activity end");
				break;
			}
			
			case MSG_REQUEST_RELAY_KEY:
			{
				Log.e("myuflow", "MSG_REQUEST_RELAY_KEY");
				// The key can be requested from the offline-alarm dialog, so that dialog is closed
				// first.
				if (OfflineWarningDialog != null && OfflineWarningDialog.isShowing()){
					OfflineWarningDialog.dismiss();
				}
				try
				{
					Log.e("myuflowx", "RequestRelayKey Start");
					// currentCamera has to be set before this message is sent; the play button and
					// the alarm icon both set it first.
					mNVSConnection.RequestRelayKey(NVT_list.get(currentCamera));
					Log.e("myuflow", "RequestRelayKey End");
				}
				catch(IndexOutOfBoundsException e)
				{
					Log.e("myuflow", "RequestRelayKey Exception");
					e.printStackTrace();
					// A bad index leads to a fresh copy of the list and a rebuild of the rows, the
					// same as in the list-received case.
					mHandler.sendEmptyMessage(MSG_CLEAR_INTERNET_LIST);
					NVT_list = functions.getNVTList(mNVSConnection);
					Log.i("","Tom : NVT_List size :"+NVT_list.size());
					if(NVT_list.size()!=0)
						showNVTList();
					else
					{
						mHandler.sendEmptyMessage(MSG_CAMERA_LIST_NULL);
						mHandler.sendEmptyMessage(MSG_GET_NEW_CAMERA_INFO);
					}
				}
				break;
			}
			default:
				break;
			}
    		}

		}
    }
    
    /**
     * Created with the activity on the main thread, so it runs on the main looper. All views,
     * dialogs, toasts and internetList changes happen here.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
        	Log.e("myu", "listformap2 handleMessage isFinishing" + isFinishing());
        	if (!isFinishing()){
        		
        		switch (msg.what){
        		case MSG_GET_NVTLIST:{
        			mWaittingDialog.setWaittingText(R.string.getting_camera_list);
        			mWaittingDialog.showWaittingDlg();
        			// Queued after showWaittingDlg so that the animation starts once the show call
        			// has returned.
        			mHandler.sendEmptyMessage(MSG_START_ANIM);
        			break;
        		}
        		case MSG_START_ANIM:{
        			mWaittingDialog.startWaiteAnim();
        			break;
        		}
        		case MSG_OFFLINE_WARNING_DISPLAY:
        		{
        			// The sender always puts a Map<String, Object> in obj, so the unchecked cast
        			// holds.
        			OfflineWarningList.add((Map<String, Object>) msg.obj);
        			if (mOfflineAdapter != null)
        				mOfflineAdapter.notifyDataSetChanged();
        			break;
        		}
        		case MSG_CAMERA_LIST_NULL:
        		{
        			Toast.makeText(mContext, R.string.HINT_NO_CAMERA_LINKED, Toast.LENGTH_SHORT).show();
        			break;
        		}
        		case MSG_REALYKEY_ERROR:
        		{
        			String message = getText(R.string.NVT_connection_failed)+"("+ErrorCode.CodeMessage(msg.arg1)+")";
        			showAlertDialog(message);
        			break;
        		}
        		case 101: // connection closed, go back to the login screen
        		{
        			Log.i("","Tom: NVS_CLOSE ListForMap");
        			mHandler.sendEmptyMessage(MSG_CLEAR_INTERNET_LIST);
        			new AlertDialog.Builder(mContext)
        			.setTitle(R.string.HINT)
        			.setMessage(R.string.NVS_connection_close)
        			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					// Goes back to login, stops the event thread's looper so no further
        					// server messages are handled, and closes this screen.
        					Intent intent = new Intent(mContext, Login.class);
        					startActivity(intent);
        					mHandlerThread.getLooper().quit();
        					finish();
        				}
        			}).show();
        			break;
        		}
        		
        		case EVENTHANDLER_OK:{
        			// mWaittingDialog and the list view are created only here, so MSG_GET_NVTLIST
        			// and MSG_GET_NEW_CAMERA_INFO must not reach mHandler before this message.
        			mWaittingDialog = new DialogUtil(mContext, null);
        			cameraListExpandableListView = (ExpandableListView) findViewById(R.id.withMapExpandableListView);
        			Intent intent = ((Activity) mContext).getIntent();
        			// Flags exactly equal to FLAG_ACTIVITY_BROUGHT_TO_FRONT mean the activity was
        			// only brought back, so the extras are not read again and no new list is
        			// requested. Any other value, even a combination that includes it, takes the
        			// reload path.
        			if (intent.getFlags() != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT){
        				log("intent.getFlags()" + intent.getFlags());
        				Bundle mBundle = intent.getExtras();          
        				// Without extras nothing is requested and the list stays empty.
        				if (mBundle != null){
        					currentServerAddress = mBundle.getString("serverAddress");
        					carameGroupID = mBundle.getString("carameGroupID");
        					account = mBundle.getString("account");
        					password = mBundle.getString("password");
        					mEventHandler.sendEmptyMessage(MSG_GET_NVTLIST);
        				}
        			}
        			log("break");
        			break;
        		}
        		
        		case MSG_CLEAR_INTERNET_LIST:
        		{
        			Log.i("","Tom:Clear list");
        			Log.i("","Tom:internetList"+internetList);
        			if(internetList != null)
        			{
        				internetList.clear();
        				if (adapter != null)
        					adapter.notifyDataSetChanged();
        			}
        			break;
        		}
        		
        		case MSG_GET_NEW_CAMERA_INFO:
        		{
        			Log.i("","xxMax---------MSG_GET_NEW_CAMERA_INFO-");
        			Log.i("","xxMax------------internetList.size()--------"+internetList.size());
        			// Hidden on every call, including calls with no rows, so the waiting dialog
        			// never stays up after a list reply.
        			mWaittingDialog.hideWaittingDlg();
        			if (internetList.size() > 0){
        				// The adapter is built once, on the first non-empty list, and later calls
        				// only refresh it. For example, three cameras give three calls: the first
        				// builds and expands the group, and the other two notify.
        				if(adapter == null)
        				{
        					// Adds internetList itself, not a copy, which is why clearing or
        					// adding rows later shows through the same adapter.
        					cameraInfoList.add(internetList);
        					groupItem.add("    "+getText(R.string.internet_indicator));
        					adapter = new WithMapAdapter(mContext, groupItem, cameraInfoList);
        					cameraListExpandableListView.setAdapter(adapter);
        					// Groups are expanded at once because their headers are hidden (see
        					// getGroupView), so a collapsed group could not be opened.
        					for (int groupIndex = 0; groupIndex < adapter.getGroupCount(); groupIndex++){
        						cameraListExpandableListView.expandGroup(groupIndex);
        					}
        				}
        				else{
        					adapter.notifyDataSetChanged();
        				}
        			}
        			break;
        		}
        		
        		case MSG_USER_SEIZED:
        		{
        			mHandler.sendEmptyMessage(MSG_CLEAR_INTERNET_LIST);
        			new AlertDialog.Builder(mContext)
        			.setTitle(R.string.HINT)
        			.setMessage(R.string.ERRSTR_VIFS_CONNECTION_SEIZED)
        			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					Intent intent = new Intent(mContext, Login.class);
        					startActivity(intent);
        					mHandlerThread.getLooper().quit();
        					finish();
        				}
        			}).show();
        			break;
        		}
        			
        		case MSG_ALREADY_REGISTERED:
        			Toast.makeText(mContext, R.string.alarm_center_register_already, Toast.LENGTH_SHORT).show();
        			break;
        		case MSG_REGISTERED_SUCCESS:
        			Toast.makeText(mContext, R.string.alarm_center_register_success, Toast.LENGTH_SHORT).show();
        			break;
        		case MSG_ALAEMRET_PROBLEM:
        			Toast.makeText(mContext, R.string.alarm_center_network_or_server_problem, Toast.LENGTH_SHORT).show();
        			break;
        		case MSG_ALAEMRET_USERORPWD_ERROR:
        			Toast.makeText(mContext, R.string.alarm_center_username_or_pwd_error, Toast.LENGTH_SHORT).show();
        			break;
        		case MSG_REMOVETARGET_OK:
        			Toast.makeText(mContext, R.string.remove_target_success, Toast.LENGTH_SHORT).show();
        			break;
        		case MSG_TARGET_USERNAME_OR_PWD_ERROR:
        			Toast.makeText(mContext, R.string.target_usename_or_pwd_error, Toast.LENGTH_SHORT).show();
        			break;
        		case MSG_TARGET_NOT_EXIST:
        			Toast.makeText(mContext, R.string.target_not_exit, Toast.LENGTH_SHORT).show();
        			break;
        		case MSG_ALARMCENTER_NETWORK_OR_SERVER_PROBLEM:
        			Toast.makeText(mContext, R.string.alarm_center_network_or_server_problem, Toast.LENGTH_SHORT).show();
        			break;
        		// MSG_CHECKED_SET_FALSE checks the box and MSG_CHECKED_SET_TRUE unchecks it; the
        		// alarm-center tasks choose their codes by this effect.
        		case MSG_CHECKED_SET_FALSE:
        			((CheckBox)msg.obj).setChecked(true);
        			break;
        		case MSG_CHECKED_SET_TRUE:
        			CheckBox checkBox = (CheckBox)msg.obj;
        			checkBox.setChecked(false);
        			break;
        		default:
        			break;
        		}
        		
        	}
        }
    };
    
    /**
     * Starts one location lookup per camera, chosen by flag. Flag 0 goes to the IP path on the
     * event thread. Flag 1 goes to the cell path when cid, lac, mnc and mcc are all non-zero, and
     * to a fixed failure row otherwise. Other flag values get no row. The list index passed along
     * becomes row field 2.
     */
    public void showNVTList(){
    	Log.i("","xxMax-----------------");
 		log("Show NVTList");
 		// An IndexOutOfBoundsException ends the loop quietly, which leaves the later cameras
 		// without rows.
 		try{
 			for(int index=0; index<NVT_list.size(); index++)
 			{
 				log("ShowNVTList:"+NVT_list.size());
 				if(NVT_list.get(index).flag == 0)
 				{
 					Message msg = new Message();
	 				
	 				msg.obj = NVT_list.get(index);
	 				msg.arg1 = index;
 					msg.what = MSG_GET_LOCATION_THROUGH_IP;
 					mEventHandler.sendMessage(msg);
 				}
 				if(NVT_list.get(index).flag == 1)
 				{
 					Log.d("Tom", "xxMax--------Tom: cell id "+NVT_list.get(index).cid+"lac "+NVT_list.get(index).lac
 							+"mnc "+NVT_list.get(index).mnc+"mcc "+NVT_list.get(index).mcc);
 					if(NVT_list.get(index).cid !=0 && NVT_list.get(index).lac != 0 &&
 					   NVT_list.get(index).mnc != 0 && NVT_list.get(index).mcc != 0)
 					{
 						getLocationThroughGPS(NVT_list.get(index).cid,NVT_list.get(index).lac
 								,NVT_list.get(index).mnc,NVT_list.get(index).mcc,index,NVT_list.get(index).NVTname,NVT_list.get(index).NVTid);
 					}
 					else
 					{
 						failGetLocationThroughGPS(index,NVT_list.get(index).NVTname,NVT_list.get(index).NVTid);
 					}
 				}
 				boolean connectable = NVT_list.get(index).flag == 0 ? true : NVT_list.get(index).flag == 1 ? true : false;
 			}
 		}catch( IndexOutOfBoundsException e )
 		{
 		}
    }

	/**
	 * Builds a row whose location text is the dotted IP, since location starts empty. If the
	 * location text holds a comma, each comma becomes four spaces plus the R.string.location label
	 * and a colon; for example, "a,b" becomes "a    <label>: b".
	 */
	public void getLocationThroughIP(String ip, String NVTName, int locationInList,int NVTid){
		Log.i("", "Tom : getLocationThroughIP");
		String location = "";
		Log.i("", "Tom : youdao response : " + location);
		ArrayList<String> tmp = new ArrayList<String>();
		tmp.add(NVTName);
		
		if (location == null || location.length() == 0)
			location = ip;
		if (location.indexOf(",") != -1){
			Log.i("", "Tom : youdao response x  : " + location);
			location = location.replace(",", "    " +
					getText(R.string.location) + ": ");
			Log.i("", "Tom : youdao response x2  : " + location);
		}
		
		tmp.add("IP: " + location);
		tmp.add(locationInList+"");
		tmp.add(NVTid+"");
		
		// The insert is posted before MSG_GET_NEW_CAMERA_INFO is sent from this same thread. The
		// main thread therefore adds the row first and then builds or refreshes the adapter.
		InternetListAdd(tmp);
		mHandler.sendEmptyMessage(MSG_GET_NEW_CAMERA_INFO);
	}
	
	/**
	 * Runs on a new thread. It builds a JSON body from the cell data and the locale, then turns
	 * the response text into a row with an address and scaled coordinates, or a failure row. If no
	 * row is added, the camera goes to the IP path instead.
	 */
	public void getLocationThroughGPS(int cid,int lac,int mnc,int mcc, final int listLocation,String NVTname,final int NVTid){
		
		
		Log.i("", "xxMax-----------Tom :getLocationThroughGPS");
		
		// The anonymous Thread can only capture final locals, so the parameters are copied into
		// finals.
		final int cid1 = cid;
		final int lac1 = lac;
		final int mnc1 = mnc;
		final int mcc1 = mcc;
		final int listLocation1 = listLocation;
		final String NVTname1 = NVTname;

		Log.i("", "Tom : Get_Location_Through_GPS");
		
		new Thread(){
		      public void run(){
		    	  boolean added = false;
		    	  // Any exception inside this block, such as a JSONException or a missing location
		    	  // object, skips the row and leaves added false.
		    	  try{
		            
		            JSONObject holder = new JSONObject();
		            holder.put("version", "1.1.0");
		            holder.put("host", "maps.google.com");
		            holder.put("home_mobile_country_code", mcc1);
		            holder.put("home_mobile_network_code", mnc1);
		            holder.put("radio_type", "gsm"); //无线的类型  gsm,cdma,wcdma  
		            String Language = getLocalLanguage();
		            // Only the exact locale string "zh_CN" asks for Chinese addresses; every other
		            // locale, including "zh_TW", asks for en_US.
		            if (Language.equals("zh_CN")){
		                holder.put("address_language", "zh_CN");  		            	
		            }else {
		                holder.put("address_language", "en_US");  
		            }
		            holder.put("request_address", true);  
		            Log.d("Tom", "xxMax------------Tom: cell id "+ cid1 + "lac "+lac1+"mnc "+mnc1+"mcc "+mcc1);  
		            JSONArray array = new JSONArray();

		            JSONObject data = new JSONObject();  
		            data.put("cell_id", cid1);  
		            data.put("location_area_code", lac1);  
		            data.put("mobile_country_code", mcc1);  
		            data.put("mobile_network_code", mnc1);  
		            data.put("age", 0);
		            array.put(data);

		            holder.put("cell_towers", array);  

		            DefaultHttpClient client = new DefaultHttpClient();  
		            HttpPost post = new HttpPost("http://www.google.com/loc/json");  
		            StringEntity se = new StringEntity(holder.toString());
		            Log.i("", "xxMax----------Tom holder :"+holder.toString());

		            StringBuffer sb = new StringBuffer();
		            Log.i("Tom", "xxMax------------Tom : result:" + sb.toString());
		            
		            // The text "{}" gives 1 - 0 = 1 and takes the else branch with the failure
		            // text. Any other text is parsed as JSON.
		            if(sb.toString().indexOf("}") - sb.toString().indexOf("{") != 1){  

		                JSONObject re = new JSONObject(sb.toString());
		                JSONObject tmp = re.optJSONObject("location").optJSONObject("address");
		                String address = tmp.optString("region") + tmp.optString("city") + tmp.optString("street");
		                Log.i("","xxMax---------address-------"+address);
		                DecimalFormat df = new DecimalFormat("0");
		                ArrayList<String> tmp1 = new ArrayList<String>();
		                tmp1.add(NVTname1);
		                tmp1.add(address+ getText(R.string.GPS_location));
		                tmp1.add(listLocation1+"");
		                tmp1.add(NVTid+"");
		                // Coordinates are stored as integer strings in millionths of a degree; for
		                // example, 25.033964 becomes "25033964".
		                tmp1.add(df.format(re.optJSONObject("location").optDouble("latitude")*1e6)+"");
		                tmp1.add(df.format(re.optJSONObject("location").optDouble("longitude")*1e6)+"");
		                InternetListAdd(tmp1);
		                added = true;
		            }else{
		            	
		                    String address = (String) getText(R.string.Fail_Get_Location_Through_GPS);
			                Log.i("","xxMax------------fail address-----"+address);
		                
		                ArrayList<String> tmp = new ArrayList<String>();
		                tmp.add(NVTname1);
		                tmp.add(address);
		                tmp.add(listLocation1+"");
		                tmp.add(NVTid+"");
		                InternetListAdd(tmp);
		                added = true;
		            } 
		        }
		        catch(Exception e){
		        }
		    	  
		    	  // If this camera was not added during this attempt, the camera falls
		    	  // back to IP lookup on the event thread. Otherwise the adapter is refreshed on
		    	  // the main thread.
		    	  if (!added){
		    		  Message msg = new Message();
	                  // NVT_list is read again when the thread ends, so listLocation1 must still
	                  // be a valid index at that point.
	                  msg.obj = NVT_list.get(listLocation1);
	                  msg.arg1 = listLocation1;
	                  msg.what = MSG_GET_LOCATION_THROUGH_IP;
	                  mEventHandler.sendMessage(msg);
		    	  }else{
		    	        Message msg = new Message();
		                msg.what = MSG_GET_NEW_CAMERA_INFO;
		                mHandler.sendMessage(msg);
		    	  }

		      }  
		    }.start();
	}
	
	/**
	 * Adds a row whose location is the fixed failure text, then asks the main thread to build or
	 * refresh the adapter. The post order keeps the row ahead of the refresh.
	 */
	public void failGetLocationThroughGPS(int listLocation,String NVTName,int NVTid){
		Log.i("", "Tom : failGetLocationThroughGPS");
		ArrayList<String> tmp1 = new ArrayList<String>();
        tmp1.add(NVTName);
        tmp1.add((String) getText(R.string.Fail_Get_Location_Through_GPS));
        tmp1.add(listLocation+"");
        tmp1.add(NVTid+"");
        InternetListAdd(tmp1);
        
  		Message msg = new Message();
        msg.what = MSG_GET_NEW_CAMERA_INFO;
        mHandler.sendMessage(msg);
	}
	
	/**
	 * One-button alert that shows a ready-made text. Its button only closes it.
	 */
	public void showAlertDialog(String msg) {
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.HINT)
		.setMessage(msg)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	
	/**
	 * Same alert as the String version, but with the text taken from a string resource id.
	 */
	public void showAlertDialog(int msg) {
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.HINT)
		.setMessage(msg)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	private void log(String msg){
		Log.i("", "Tom :"+msg);
	}
	
	  /**
	   * A first Back press (not an auto-repeat) asks whether to disconnect; every other key gets
	   * the default handling.
	   */
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        boolean isReturn = false;   
	  
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
	        	
	        	            new AlertDialog.Builder(mContext)
	        						.setTitle(R.string.DISCONNECT)
	        						.setMessage(R.string.DISCONNECT_NVSCONNECTION)
	        						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
	        							public void onClick(DialogInterface dialog, int which) {
	        								if(mNVSConnection != null)
	        								{
	        									mNVSConnection.DisConnect();
                                                mNVSConnection.RemoveMessageHandle(mEventHandler);
	        				                    // With the static connection nulled, the unregister
	        				                    // in onDestroy is skipped. A new connection must be
	        				                    // set before this screen is opened again.
	        				                    mNVSConnection = null;
	        								}
	        									
	        					            Intent intent = new Intent(mContext, Login.class);
	        								startActivity(intent);
	        								mHandlerThread.getLooper().quit();
	        								finish();
	        							}
	        						}).setNegativeButton(R.string.Running_Background,new DialogInterface.OnClickListener() {
	        							@Override
	        							public void onClick(DialogInterface arg0, int arg1) {
	        			                    // Shows the home screen without finishing, so the
	        			                    // connection, the event thread and the rows stay
	        			                    // alive.
	        			                    Intent HomeIntent = new Intent(Intent.ACTION_MAIN);
	        			                    HomeIntent.addCategory(Intent.CATEGORY_HOME);
	        			                    startActivity(HomeIntent);
	        							}
	        						}).show();
	    
	            // Returning true consumes Back, so the activity is not closed by default.
	            isReturn = true;  
	  
	        } else {  
	            isReturn = super.onKeyDown(keyCode, event);  
	        }  
	  
	        return isReturn;  
	    }
	  
	public static String IntToIP(int intIP){
		return String.valueOf((intIP) & 0xFF) + "."
		+ String.valueOf((intIP & 0xFFFF) >>> 8) + "."
		+ String.valueOf((intIP & 0xFFFFFF) >>> 16) + "."
		+ String.valueOf(intIP >>> 24);
	}
	
	 /**
	  * Returns Locale.toString() in language_COUNTRY form, for example "en_US", which
	  * getLocationThroughGPS compares with "zh_CN".
	  */
	 public String getLocalLanguage()
	    {
		// 語言別, 國別
			Locale mLocale = Locale.getDefault();
			log("mLocale.toString():" + mLocale.toString());
			Log.i("","xxMax-----------mLocale.toString():---" + mLocale.toString());
			return mLocale.toString();
	    }
	 
	 /**
	  * Runs off the main thread and asks the alarm server whether this phone is registered for the
	  * camera in the checkbox tag. It reports through mHandler: 0 unchecks the box, -2 checks it,
	  * and -1 and -3 show a toast.
	  */
	 private class CheckTargetTask implements Runnable{
		 String cameraid;
		 CheckBox vButton;
		 CheckTargetTask(CheckBox v)
		 {
			 // The tag must be a numeric camera id, because run passes it to Integer.parseInt.
			 cameraid=(String)v.getTag();
			 vButton = v;
		 }
			public void run()
			{
				
				AlarmTargetAndroid alarmTargetAndroid=new AlarmTargetAndroid();
				alarmTargetAndroid.setGroupName(carameGroupID);
				alarmTargetAndroid.setDeviceID(ValtaBexApplication.getLocaldeviceId(mContext));	
				alarmTargetAndroid.setCameraID(Integer.parseInt(cameraid));
				alarmTargetAndroid.setUserID(account);	
				Log.i("myu","Max-----addtarget----"+SystemParameterUtil.getAlarmServerIP(mContext)+" "+carameGroupID+" "+cameraid+" "+account);
				Log.i("myu","Max-----checktarget----"+SystemParameterUtil.getAlarmServerIP(mContext)+" "+carameGroupID+" "+cameraid+" "+account);
				
				AlarmTargetManager alarmTargetManager =new AlarmTargetManager( );
				
				alarmTargetManager.setServerIP(SystemParameterUtil.getAlarmServerIP(mContext));
				
				int alarmretCheckResult = alarmTargetManager.CheckAlarmTarget(alarmTargetAndroid,password);
				Log.i("myu","checktarget result: "+alarmretCheckResult+" "+cameraid);
				
				
				// on a network or server problem, refresh the server list and retry with each alarm server
				if(alarmretCheckResult == -3){
					Log.e("myu", "UpdateServiceConfigure");
					ServerListUpdator.UpdateServiceConfigure(SystemParameterUtil.getNameServerAddress(mContext), "fnc");
					// Any status other than -1 takes the retry path, using fresh server lists.
					int retStatusUpdate = ServerListUpdator.GetStatusUpdateServerList();
					Log.e("myu", "retStatusUpdate " + retStatusUpdate);
					
					if (retStatusUpdate != -1 ){
						
						
						List<String> tmplist1 = new LinkedList<String>();
						List<String> tmplist2 = new LinkedList<String>();
						List<String> tmplist3 = new LinkedList<String>();
						List<String> tmplist4 = new LinkedList<String>();
						List<String> tmplist5 = new LinkedList<String>();
						// Fills five lists for this camera id. The loops below store the first
						// entry of each as the update, main, alarm, push and cloud server address.
						ServerListUpdator.GetServerList(Long.valueOf(cameraid), tmplist1, tmplist2, tmplist3, tmplist4, tmplist5);

						
						if (tmplist1 != null){
							for (int i = 0 ; i < tmplist1.size(); i ++){
								Log.e("myu", "tmplist1 " + i + ": " + tmplist1.get(i));
								// Writes element 0 on every pass, so the stored value is the first
								// entry whatever the list size. An empty list writes nothing.
								SystemParameterUtil.setUpdateServerIP(getApplicationContext(),tmplist1.get(0));
							}
						}

						
						if (tmplist2 != null){
							for (int i = 0 ; i < tmplist2.size(); i ++){
								Log.e("myu", "tmplist2 " + i + ": " + tmplist2.get(i));
								SystemParameterUtil.setServerIP(getApplicationContext(),tmplist2.get(0));
							}
						}

						
						if (tmplist3 != null){
							for (int i = 0 ; i < tmplist3.size(); i ++){
								Log.e("myu", "tmplist3 " + i + ": " + tmplist3.get(i));
								SystemParameterUtil.setAlarmServerIP(getApplicationContext(),tmplist3.get(0));
							}
						}

						
						if (tmplist4 != null){
							for (int i = 0 ; i < tmplist4.size(); i ++){
								Log.e("myu", "tmplist4 " + i + ": " + tmplist4.get(i));
								SystemParameterUtil.setPushServerIP(getApplicationContext(),tmplist4.get(0));
							}
						}

						
						if (tmplist5 != null){
							for (int i = 0 ; i < tmplist5.size(); i ++){
								Log.e("myu", "tmplist5 " + i + ": " + tmplist5.get(i));
								SystemParameterUtil.setCloudServerIP(getApplicationContext(),tmplist5.get(0));
							}
						}


						
						// Tries each alarm server in turn, storing it as the current one, until
						// one answers with anything other than -3. If all answer -3, the last one
						// tried stays stored.
						for (int i = 0; i < tmplist3.size(); i++){
							SystemParameterUtil.setAlarmServerIP(mContext, tmplist3.get(i));
							Log.i("myu","Max-----checktarget----"+SystemParameterUtil.getAlarmServerIP(mContext)+" "+carameGroupID+" "+cameraid+" "+account);
							alarmTargetManager =new AlarmTargetManager( );
							alarmTargetManager.setServerIP(SystemParameterUtil.getAlarmServerIP(mContext)); 
							alarmretCheckResult = alarmTargetManager.CheckAlarmTarget(alarmTargetAndroid,password);
							Log.i("myu","checktarget result: "+alarmretCheckResult+" "+cameraid);
							if (alarmretCheckResult != -3)
								break;
						}

					}
					
				}
				if(alarmretCheckResult == 0)
				{
					
					Message msg = new Message();
					msg.what = MSG_CHECKED_SET_TRUE;
					msg.obj = vButton;
					mHandler.sendMessage(msg);
					
				}
				else if(alarmretCheckResult == -1)
				{
					mHandler.sendEmptyMessage(MSG_ALAEMRET_USERORPWD_ERROR);
				}
				else if(alarmretCheckResult == -2)
				{
					Message msg = new Message();
					msg.what = MSG_CHECKED_SET_FALSE;
					msg.obj = vButton;
					mHandler.sendMessage(msg);
					
				}
				else if(alarmretCheckResult == -3)
				{
					mHandler.sendEmptyMessage(MSG_ALAEMRET_PROBLEM);
				}
				
			}
	 }
	 
	 /**
	  * Starts a new thread on each call. getChildView calls this for every internet row it draws,
	  * so scrolling can start several checks for the same camera.
	  */
	 private void checkPhoneFromAlarmCenter(CheckBox v){
		 
		 CheckTargetTask CheckTarget = new CheckTargetTask(v);
		 new Thread(CheckTarget).start();
		 
	 }
	 
		/**
		 * Registers this phone for the camera. Results 0 and -2 only show a toast. Results -1 and
		 * -3 also send MSG_CHECKED_SET_TRUE, which unchecks the box the user just checked.
		 */
		private class AddTargetTask implements Runnable{
			 String cameraid;
			 CheckBox vButton;
			 AddTargetTask(CheckBox v)
			 {
				 cameraid=(String)v.getTag();
				 vButton = v;
			 }
				public void run()
				{	
					AlarmTargetAndroid alarmTargetAndroid=new AlarmTargetAndroid();
					alarmTargetAndroid.setGroupName(carameGroupID);
					alarmTargetAndroid.setDeviceID(ValtaBexApplication.getLocaldeviceId(mContext));	
					alarmTargetAndroid.setCameraID(Integer.parseInt(cameraid));
					alarmTargetAndroid.setUserID(account);	
					
					Log.i("myu","Max-----addtarget----"+SystemParameterUtil.getAlarmServerIP(mContext)+" "+carameGroupID+" "+cameraid+" "+account);
					
					AlarmTargetManager alarmTargetManager =new AlarmTargetManager( );
					alarmTargetManager.setServerIP(SystemParameterUtil.getAlarmServerIP(mContext));
					
					int alarmretAddResult=-1;
					
					alarmretAddResult = alarmTargetManager.AddAlarmTarget(alarmTargetAndroid,password);
					Log.i("myu","Max----alarmretAddResult---"+ alarmretAddResult);
					if(alarmretAddResult == -2)
					{
						mHandler.sendEmptyMessage(MSG_ALREADY_REGISTERED);
					}
					else if(alarmretAddResult == 0)
					{
						mHandler.sendEmptyMessage(MSG_REGISTERED_SUCCESS);
					}
					else if(alarmretAddResult == -3)
					{
						mHandler.sendEmptyMessage(MSG_ALAEMRET_PROBLEM);
						Message msg = new Message();
						msg.what = MSG_CHECKED_SET_TRUE;
						msg.obj = vButton;
						mHandler.sendMessage(msg);
					}
					else if(alarmretAddResult == -1)
					{
						mHandler.sendEmptyMessage(MSG_ALAEMRET_USERORPWD_ERROR);
						Message msg = new Message();
						msg.what = MSG_CHECKED_SET_TRUE;
						msg.obj = vButton;
						mHandler.sendMessage(msg);
					}
				}
		 }
		
		public void bindPhoneToAlarmCenter(CheckBox v){
			AddTargetTask AddTarget = new AddTargetTask(v);
			new Thread(AddTarget).start();
		}
		
		/**
		 * Removes this phone from the camera's targets. Results 0 and -2 only show a toast.
		 * Results -1 and -3 also send MSG_CHECKED_SET_FALSE, which puts the check back on the box.
		 */
		private class RemoveTargetTask implements Runnable{
			 String cameraid;
			 CheckBox vButton;
			 RemoveTargetTask(CheckBox v)
			 {
				 cameraid=(String)v.getTag();
				 vButton = v;
			 }
				public void run()
				{
					
					AlarmTargetAndroid alarmTargetAndroid=new AlarmTargetAndroid();
					alarmTargetAndroid.setGroupName(carameGroupID);
					alarmTargetAndroid.setDeviceID(ValtaBexApplication.getLocaldeviceId(mContext));	
					alarmTargetAndroid.setCameraID(Integer.parseInt(cameraid));
					alarmTargetAndroid.setUserID(account);	
					
					Log.i("myu","Max-----removetarget----"+SystemParameterUtil.getAlarmServerIP(mContext)+" "+carameGroupID+" "+cameraid+" "+account);
					
					AlarmTargetManager alarmTargetManager =new AlarmTargetManager( );
					alarmTargetManager.setServerIP(SystemParameterUtil.getAlarmServerIP(mContext));
										
					int alarmretRemoveResult = alarmTargetManager.RemoveAlarmTarget(alarmTargetAndroid,password);
                    Log.i("myu","Max----alarmretRemoveResult---"+ alarmretRemoveResult);
					if(alarmretRemoveResult == 0)
					{
						mHandler.sendEmptyMessage(MSG_REMOVETARGET_OK);
					}
					else if(alarmretRemoveResult == -1)
					{
						mHandler.sendEmptyMessage(MSG_TARGET_USERNAME_OR_PWD_ERROR);
						Message msg = new Message();
						msg.what = MSG_CHECKED_SET_FALSE;
						msg.obj = vButton;
						mHandler.sendMessage(msg);
					}
					else if(alarmretRemoveResult == -2)
					{
						mHandler.sendEmptyMessage(MSG_TARGET_NOT_EXIST);
					}
					else if(alarmretRemoveResult == -3)
					{
						mHandler.sendEmptyMessage(MSG_ALARMCENTER_NETWORK_OR_SERVER_PROBLEM);
						Message msg = new Message();
						msg.what = MSG_CHECKED_SET_FALSE;
						msg.obj = vButton;
						mHandler.sendMessage(msg);
					}
				}
		 }
		
		private void unbindPhoneFromAlarmCenter(CheckBox v){
			RemoveTargetTask RemoveTarget = new RemoveTargetTask(v);
			new Thread(RemoveTarget).start();
		}
		
		/**
		 * Uses the telephony device id, and falls back to the Wi-Fi MAC when that id is null or
		 * blank. A non-blank result is prefixed, so "00:11:22:33:44:55" becomes
		 * "account_wiseye_00a11a22a33a44a55". It returns null when neither id is available.
		 */
		public String getLocaldeviceId(Context _context){
			TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			Log.i("", "Max-----deviceId-----" + deviceId);
			// fall back to the Wi-Fi MAC address when there is no telephony device id
			if (deviceId == null || deviceId.trim().length() == 0){
				WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				String mac = wm.getConnectionInfo().getMacAddress();
				deviceId = mac != null ? mac.replaceAll(":", "a") : null;
			}
			if (deviceId != null && deviceId.trim().length() > 0){
				deviceId = "account_wiseye_" + deviceId;
			}
			return deviceId;
		}
	
	/**
	 * Serves group titles and a list of rows per group, where each row is one of the internetList
	 * string lists. getChildView wires each row's controls to the relay-key, offline-alarm and
	 * alarm-center flows.
	 */
	public class WithMapAdapter extends BaseExpandableListAdapter{
		Context mContext;
		 ArrayList<String> group;
		 ArrayList<ArrayList<ArrayList<String>>> child;
		 
		  public WithMapAdapter(Context context, ArrayList<String> group, ArrayList<ArrayList<ArrayList<String>>> child) {
              mContext = context;
              this.group = group;
              this.child = child;     
          }

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// The connect click handler below compares this value with currentGroup.
			final int localOrInternet = groupPosition; // 1 : local  0 : internet
			ArrayList<String> tmp = child.get(groupPosition).get(childPosition);
			// Field 3 is the NVTid string. It names the snapshot file, is shown as the row title,
			// and becomes the checkbox tag.
			String cameraName = tmp.get(3);
			
			
            LayoutInflater inflater = LayoutInflater.from(mContext);

			// Inflate the view only when it was not created previously
            if (convertView == null){
                convertView = inflater.inflate(R.layout.expandablelist_item, null);
            }
      
            TextView tmpCameraName = (TextView) convertView.findViewById(R.id.camera_name);    
            TextView tmpCameraLocation = (TextView)convertView.findViewById(R.id.camera_location);
            // Overwritten on each draw, so it refers to the layout of the last row drawn.
            AlarmLayout = (RelativeLayout)convertView.findViewById(R.id.AlarmLayout);
            ImageButton tmpAlarmDisplay = (ImageButton) convertView.findViewById(R.id.AlarmNotify);
            ImageButton buttonWifi = (ImageButton) convertView.findViewById(R.id.button1);
            
            buttonWifi.setVisibility(View.GONE);
            tmpCameraName.setMinHeight(50);
            tmpCameraName.setGravity(Gravity.CENTER);
            tmpCameraLocation.setMinHeight(50);
            tmpCameraLocation.setGravity(Gravity.CENTER); 
            
            Button buttonConnect = (Button) convertView.findViewById(R.id.button4);
    		buttonConnect.setBackgroundResource(R.drawable.account_no_snap);
    		
    		File sdCardDir = Environment.getExternalStorageDirectory();
    		// For example, NVTid 42 gives "<external storage>/account_wiseye_/snap/42.jpg".
    		String tmpImagePath = sdCardDir.getPath() + "/" + SNAP_DIR_PATH + "/" + cameraName + ".jpg";
    		Log.e("myu", "tmpImagePath: " + tmpImagePath);
    		File f = new File(tmpImagePath);

			if (f.exists()){
				Log.e("myu", "tmpImagePath exist: " + tmpImagePath);
				Drawable d = Drawable.createFromPath(tmpImagePath);
				if (d != null){
					Bitmap b = ((BitmapDrawable) d).getBitmap();
					
					if (b != null){
						// Scaled to 120 by 120 without filtering, so that every snapshot button is
						// the same size whatever the source image's size.
						Bitmap bitmapResized = Bitmap.createScaledBitmap(b, 120, 120, false);
						
						if (bitmapResized != null){
							buttonConnect.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapResized));
						}
					}
				}
			}else{
				// The .png name is tried only when no .jpg exists; if neither exists, the button
				// keeps the account_no_snap background.
				tmpImagePath = sdCardDir.getPath() + "/" + SNAP_DIR_PATH + "/" + cameraName + ".png";

				if (new File(tmpImagePath).exists()){
					Log.e("myu", "tmpImagePath exist: " + tmpImagePath);
					Drawable d = Drawable.createFromPath(tmpImagePath);
					if (d != null){

					Bitmap b = ((BitmapDrawable)d).getBitmap();

					Bitmap bitmapResized = Bitmap.createScaledBitmap(b, 120, 120, false);

					buttonConnect.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapResized));
					}
				}
			}

            tmpCameraName.setText(cameraName);
            

            
            // The red alarm label goes on the first drawn row that matches and then clears the
            // target. The else branch empties the label because a recycled view may still show it
            // from another row.
            if ((cameraIDtoLogin != null) && (cameraIDtoLogin.length()>0) && (tmpCameraName.getText().equals(cameraIDtoLogin))){
            	TextView tmpTextView = (TextView)convertView.findViewById(R.id.textView2);
            	tmpTextView.setText(getText(R.string.with_alarm));
            	tmpTextView.setTextColor(Color.RED);
            	cameraIDtoLogin = "";
            }else{
            	((TextView)convertView.findViewById(R.id.textView2)).setText("");
            }
            
            CheckBox tmpBindAlarmButton = (CheckBox) convertView.findViewById(R.id.CheckBox1);        
            // Only rows in a group whose title contains the internet indicator get an alarm
            // checkbox, and each draw starts a background check that sets its state. Other groups
            // hide the checkbox and its label.
            if(group.get(groupPosition).contains(getText(R.string.internet_indicator))){
            	tmpBindAlarmButton.setTag(tmpCameraName.getText());
            	checkPhoneFromAlarmCenter(tmpBindAlarmButton);
            }
            else{
            	tmpBindAlarmButton.setVisibility(View.INVISIBLE);
            	TextView noBindTextView = (TextView)convertView.findViewById(R.id.textView1);
            	noBindTextView.setVisibility(View.INVISIBLE);
            }

            tmpCameraLocation.setText(tmp.get(1));
            
            // Field 2, the NVT_list index, is stored on the row and on the play button, and the
            // click handlers parse it back into currentCamera.
            convertView.setTag(tmp.get(2));
            buttonConnect.setTag(tmp.get(2));
            Log.i("","Tom :tmp:"+tmp.get(0)+tmp.get(1)+tmp.get(2));
            
	  		Log.i("","Tom:In ChildView current:"+currentCamera+":"+currentGroup);
            tmpAlarmDisplay.setOnClickListener(new View.OnClickListener() {
        		
        		public void onClick(View v){
        			// The NVT_list index kept in the tag, as the play button takes it. The relay key
        			// request from the title row uses it as an index into NVT_list.
        			currentCamera = Integer.parseInt(buttonConnect.getTag().toString());
        			currentGroup = 1;
        	  		Log.i("","Tom:In AlarmDisplay current:"+currentCamera+":"+currentGroup);
        			// A fresh dialog and fresh adapters are made on each tap. mOfflineAdapter now
        			// points at this dialog's list, so MSG_OFFLINE_WARNING_DISPLAY refreshes it.
        			OfflineWarningDialog = new Dialog(WithMapAdapter.this.mContext, R.style.Dialog_Fullscreen);
        			OfflineWarningDialog.setContentView(R.layout.collection_layout);
        			TitleListView = (ListView) OfflineWarningDialog.findViewById(R.id.titleListView);
        				mTitleAdapter = new OfflineWarningTitleAdapter(mContext);
        			TitleListView.setAdapter(mTitleAdapter);
        			OfflineWarningListView = (ListView) OfflineWarningDialog.findViewById(R.id.collectionListView);
        			mOfflineAdapter = new OfflineWarningListAdapter(mContext);
        			OfflineWarningListView.setAdapter(mOfflineAdapter);
        			OfflineWarningDialog.show();
        		}
        	});
            
            buttonConnect.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					
					Log.e("myuflowx", "onClick");
					
					// A tap is ignored only when both the camera and currentGroup match this row.
					// The internet branch stores 1 while its group is 0, so a repeat tap on an
					// internet row requests a key again.
					if (currentCamera != Integer.parseInt(v.getTag().toString()) || currentGroup != localOrInternet ){ 
                        
						if ( localOrInternet == 0){  // Internet
    						currentGroup = 1;
    						currentCamera = Integer.parseInt(v.getTag().toString());
							// currentCamera is set before the message is sent, because the event
							// thread reads it when handling the request.
							mEventHandler.sendEmptyMessage(MSG_REQUEST_RELAY_KEY);
    	        		}
    					else if(localOrInternet == 1) {  // Local
    						// A tap on a local row only records the selection and sends no
    						// request.
    						currentGroup = 0;
    						currentCamera = Integer.parseInt(v.getTag().toString());
    					}
					}
				}
            });
            
            
            tmpBindAlarmButton.setOnClickListener(new View.OnClickListener(){
            	public void onClick(View view){
            		String cameraID = (String) view.getTag();
            		Log.e("myu", "tmpBindAlarmButton click" + cameraID);

            		
            		
            		// isChecked already reflects the tap: checked means bind and unchecked means
            		// unbind. If the request fails, the task flips the box back through mHandler.
            		if (((CheckBox) view).isChecked()){
            			bindPhoneToAlarmCenter((CheckBox) view);
					}else{
            			unbindPhoneFromAlarmCenter((CheckBox) view);
					}
            	}
            });
            
            return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
				// Builds a new view on every call, ignoring convertView, and returns it with
				// visibility GONE so that the group header is not drawn.
				String name = group.get(groupPosition).toString();
                
                RelativeLayout ll = new RelativeLayout(mContext);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setLayoutParams(lp);
            
                TextView text = new TextView(mContext);
                text.setPadding(25, 0, 0, 0);
                text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                text.setTextColor(Color.BLACK);
                text.setTextSize(26);
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setText(name);
                
                RelativeLayout.LayoutParams ap = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ap.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ap.addRule(RelativeLayout.CENTER_VERTICAL);
                ll.addView(text);
                ll.setVisibility(View.GONE);
                return ll;
    	}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which change when rows are cleared and refilled.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/**
	 * Single-row header of the offline-alarm dialog. Its button requests a relay key for
	 * currentCamera, which the alarm icon set before opening the dialog.
	 */
	private class OfflineWarningTitleAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;

		public OfflineWarningTitleAdapter(Context context)
    	{
   		 mInflater = LayoutInflater.from(context);
    	}
		public int getCount() {
			
			return 1;
		}

		public Object getItem(int position) {
			
			return null;
		}

		public long getItemId(int position) {
			
			return 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			
			// Inflated on every call, ignoring the recycled view; this adapter only ever has one
			// row.
			view = mInflater.inflate(R.layout.offline_warning_title_layout, null);
			TextView AllContact = (TextView)view.findViewById(R.id.ConnectCamera);
			AllContact.setText(R.string.Connect_Alarm_Camera);
			AllContact.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					mEventHandler.sendEmptyMessage(MSG_REQUEST_RELAY_KEY);
				}
			});
			return view;
		}
		
	}
	
	/**
	 * Lists OfflineWarningList, newest last, with one row for each alarm map.
	 */
	public class OfflineWarningListAdapter extends BaseAdapter{
        
        private LayoutInflater mInflater;
        public OfflineWarningListAdapter(Context context)
        {
       		 mInflater = LayoutInflater.from(context);
        }
        public int getCount() {
      	  return OfflineWarningList.size(); 
        }
  
        public Object getItem(int position) {
      	  return null; 
        }
  
        public long getItemId(int position) {
      	  return 0; 
        }
  
        public View getView(int position, View view, ViewGroup parent) {
      	  view = mInflater.inflate(R.layout.warning_listview_layout, null);
      	  ImageView img = (ImageView) view.findViewById(R.id.img);
      	  TextView log_name = (TextView) view.findViewById(R.id.name);
      	  TextView info = (TextView) view.findViewById(R.id.info);
      	  String tmpStr = null;
      	  // For example, in_port 2 with channel 3 gives the door-sensor label followed by "
      	  // Channel:3". Values outside 0 to 15 leave tmpStr null, so the name line is empty.
      	  switch(Integer.parseInt(OfflineWarningList.get(position).get("in_port").toString())){
      	  case 0: 		tmpStr = getText(R.string.RCSOSKey)+"Channel:"+Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
  		  	     		break;
      	  case 1: 		tmpStr = getText(R.string.PIRMotionSensor)+" Channel:"+Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
      	  		 		break;
      	  case 2: 		tmpStr = getText(R.string.DoorSensor)+" Channel:"+Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
      	  				break;
      	  case 3: 		tmpStr = getText(R.string.SmokeDetector)+" Channel:"+Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
      	  				break;
      	  case 4: 		tmpStr = getText(R.string.GasDetector)+" Channel:"+Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
      	  				break;
      	  case 5: 		tmpStr = getText(R.string.IRPhotoBeamDetector)+" Channel:"+Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
		  				break;
      	  case 6: 		tmpStr = getText(R.string.GlassBrokenSensor)+" Channel:"+Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
      	  				break;
      	  case 7: 		tmpStr = getText(R.string.WaterSensor)+" Channel:"+Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
      	  				break;
      	  case 8: 		tmpStr = getText(R.string.PanicButton)+" Channel:"+Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
      	  				break;
      	  case 9: 		tmpStr = getText(R.string.SOSMedicalHelp)+" Channel:"+Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
 		 				break;
      	  case 10:		tmpStr = getText(R.string.HijackAlarm)+" Channel:"+Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
		  				break;
      	  case 11:		tmpStr = getText(R.string.MotionDetectionAlarm)+" Channel:"+Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
	 	  				break;
      	  case 12:		tmpStr = getText(R.string.Water_Detector)+" Channel:"+Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
	 	  				break;
      	  case 13:		tmpStr = getText(R.string.Vibration_Detector)+" Channel:"+Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
					    break;
		  case 14:		tmpStr = getText(R.string.CID_Detector)+" Channel:"+Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
				        break;
		  case 15:		tmpStr = getText(R.string.TEMP_Detector)+" Channel:"+Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
		  			    break;
      	  default:		break;
      	  }
      	  log_name.setText(tmpStr);
      	  // Shows the time string that the event thread formatted when the alarm arrived.
      	  info.setText(OfflineWarningList.get(position).get("time").toString());
   		// Every row gets the same unread icon; the map's img entry is not read here.
   		img.setBackgroundResource(R.drawable.icon_not_read_alarm);
          return view;  	
        }
	}

}
