/*
 * Settings screen that reads camera configuration from a camera driver, opens a sub-screen to edit
 * it, and sends the edited values back. Clicking a preference posts a request to a background
 * handler, which shows a waiting dialog through the main-thread handler and asks the driver for
 * the data. When the driver's response message arrives, the matching jump method hides the dialog
 * and starts the editor for a result. onActivityResult stores the returned values and posts a set
 * message, which the background handler applies. The static driver, database helper and camera ID
 * must be assigned before this activity starts; this class only reads them.
 */
package my.fun.cam.account_wiseye;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.ValtaBex.Core.AlarmConfigure;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.VideoSettings;
import com.ValtaBex.Core.WifiConfigure;

public class Settings extends PreferenceActivity
{
	/**
	 * Runs the looper that CameraMsgHandler uses, so driver calls and camera responses are handled
	 * off the main thread.
	 */
	HandlerThread		mHandlerThread;
	/**
	 * Assigned only in onLooperPrepared, then registered with the driver so its responses reach
	 * this handler.
	 */
	CameraMsgHandler	mEventHandler;
	
	private DialogUtil dlgUtil;
	
	/**
	 * Replaced with the driver's values before the video editor opens, then overwritten field by
	 * field with the edited result before it is sent back.
	 */
	VideoSettings       mVideoSettings   = new VideoSettings ();
	WifiConfigure       mWIFIConfigure;
	AlarmConfigure      mAlarmConfigure;
	
	Bundle bundle;
	/**
	 * Shared database, connected camera ID and driver; they are static so every screen that sets
	 * them sees the same instances.
	 */
	public static dbHelper       SQLHelper = null;
	public static SQLiteDatabase db = null;
	public static String         currentconnCamID = "";
	public static CameraDriver   settingsCameraDriver;

	/**
	 * Raw configuration bytes copied from a response message's obj and passed unchanged to the
	 * editor activity.
	 */
	byte[] 				m3GStatusByte;
	byte[] 				mWIFIConfigByte;
	byte[] 				mAlarmConfigByte;
	
	Functions functions;
	/**
	 * True while the Wi-Fi editor is open, so a repeated Wi-Fi response does not open a second
	 * editor.
	 */
	boolean isToWIFISettings = false;
	
	/**
	 * Result code the editor activities return when values changed; it equals
	 * Activity.RESULT_FIRST_USER.
	 */
	private final int RESULT_CHANGED					= 1;
	private final int REQUEST_TO_VIDEOSETTING			= 10;
	private final int REQUEST_TO_DATAANDTIME			= 11;
	private final int REQUEST_TO_FLOWMETER				= 12;
	private final int REQUEST_TO_ALARMSETTING			= 13;
	private final int REQUEST_TO_WIFISETTING			= 14;
	
	/**
	 * Codes from 1000 to 1023 go to mHandler; the rest go to mEventHandler.
	 */
	private final int MSG_WAITTING_DLG_SHOW				= 1000;
	private final int MSG_WAITTING_DLG_HIDE				= 1001;
	private final int MSG_WAITTING_ANIM_SHOW			= 1002;
	
	private final int MSG_GETTING_VIDEO_TEXTTING		= 1020;
	private final int MSG_GETTING_3GFLOW_TEXTTING		= 1021;
	private final int MSG_GETTING_ALARM_TEXT			= 1022;
	private final int MSG_GETTING_WIFI_TEXT				= 1023;
	
	private final int MSG_SET_VIDEO_SETTING				= 1030;
	private final int MSG_SET_DATETIME_SETTING			= 1031;
	private final int MSG_SET_ALARM_SETTING				= 1032;
	private final int MSG_SET_WIFI_SETTING				= 1033;
	
	private final int MSG_GET_VIDEO_SETTINGS			= 2001;
	private final int MSG_GET_3GFLOW_SETTINGS			= 2002;
	private final int MSG_GET_ALARM_SETTINGS			= 2003;
	private final int MSG_GET_WIFI_SETTINGS			    = 2004;

	/**
	 * Created during field initialisation on the main thread, so it binds to the main looper and
	 * can safely touch the dialog.
	 */
	private Handler mHandler = new Handler() 
	{		    	
    	public void handleMessage(Message msg) 
		{
    		Log.e("myu", "settings2 handleMessage isFinishing" + isFinishing());
    		// Drops queued UI updates once finish() has been called, so the dialog is not touched
    		// on a closing activity.
    		if (isFinishing()) 
    		{
    			return;
    		}
    		switch(msg.what)
    		{
	    		case MSG_WAITTING_DLG_SHOW:
	        	{
	        		dlgUtil.showWaittingDlg();
	        		
	        		// The animation is queued behind the show message, so it only starts after the
	        		// dialog exists.
	        		mHandler.sendEmptyMessage(MSG_WAITTING_ANIM_SHOW);
	        		break;
	        	}
	    		case MSG_WAITTING_DLG_HIDE:
	    		{
	    			dlgUtil.hideWaittingDlg();
	    			break;
	    		}
	    		case MSG_WAITTING_ANIM_SHOW:
	    		{
	    			dlgUtil.startWaiteAnim();
	    			break;
	    		}
	    		case MSG_GETTING_VIDEO_TEXTTING:
	    		{
	    			dlgUtil.setWaittingText(getText(R.string.getting_video_setting).toString());
	    			break;
	    		}
	    		case MSG_GETTING_3GFLOW_TEXTTING:
	    		{
	    			dlgUtil.setWaittingText(getText(R.string.getting_3gflow_setting).toString());
	    			break;
	    		}
	    		case MSG_GETTING_ALARM_TEXT:
	    		{
	    			dlgUtil.setWaittingText(getText(R.string.getting_alarm_setting).toString());
	    			break;
	    		}
	    		case MSG_GETTING_WIFI_TEXT:
	    		{
	    			dlgUtil.setWaittingText(getText(R.string.getting_wifi_setting).toString());
	    			break;
	    		}
	        	default:
	        		break;
    		}
		}
    };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		
		mHandlerThread = new HandlerThread("Message Handler Thread") 
		{
			protected void onLooperPrepared() 
			{
				Looper looper = getLooper();
				Log.i("","Draco======");
				if(looper != null)
				{
					mEventHandler = new CameraMsgHandler(looper);
					
					// With a direct camera Wi-Fi connection, the Wi-Fi settings are fetched as
					// soon as the handler is ready, without waiting for a click.
					if(Video_UI.isSSIDConnect == true)
            		{
            			mEventHandler.sendEmptyMessage(MSG_GET_WIFI_SETTINGS);
            		}
					
				}else
				{
					Log.d("test_map","Draco=======Looper is null");
				}
				
				// Registers the handler with the driver; onKeyDown and onDestroy both unregister
				// it.
				settingsCameraDriver.AddMessageHandle(mEventHandler);
				Log.d("test_map","Looper is ok");
			}
		};
		mHandlerThread.start();
		
		dlgUtil = new DialogUtil(this, null);
		
		//getting the user-interface elements
		Preference videoSettings = (Preference) findPreference("videoSettings");
		videoSettings.setLayoutResource(R.layout.setting_video_settings);
		
		Preference alarmSettings = (Preference) findPreference("alarmSettings");
		alarmSettings.setLayoutResource(R.layout.setting_alarm2);
		
		Preference WifiSettings = (Preference) findPreference("wifiSettings");
		WifiSettings.setLayoutResource(R.layout.setting_wifi);
		
		videoSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			public boolean onPreferenceClick(Preference preference) 
			{
				mEventHandler.sendEmptyMessage(MSG_GET_VIDEO_SETTINGS);
				
				// Returning false leaves the click to the default preference handling; the real
				// work happens when the response arrives.
				return false;
			}
		});
		
		alarmSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			public boolean onPreferenceClick(Preference preference) 
			{
				mEventHandler.sendEmptyMessage(MSG_GET_ALARM_SETTINGS);
				
				return false;
			}
		});
		
		WifiSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			public boolean onPreferenceClick(Preference preference) 
			{
				mEventHandler.sendEmptyMessage(MSG_GET_WIFI_SETTINGS);
				
				return false;
			}
		});
	}
	
	private void jumpToVideoSettingActivity()
	{
		
		mHandler.sendEmptyMessage(MSG_WAITTING_DLG_HIDE);
		
		// Reads the values from the driver's getter rather than from the response message.
		mVideoSettings = settingsCameraDriver.GetVideoSettings();
		
		Intent intent = new Intent(this, VideoSettingQuality.class);
		
		Bundle bundle = new Bundle();
		
		bundle.putInt("mBitRate", mVideoSettings.mBitRate);
		bundle.putInt("mFrameRate", mVideoSettings.mFrameRate);
		bundle.putInt("mResHeight", mVideoSettings.mResHeight);
		bundle.putInt("mResWidth", mVideoSettings.mResWidth);
		bundle.putInt("mDynamicAdjust", mVideoSettings.mDynamicAdjust);
		
		intent.putExtras(bundle);		
		this.startActivityForResult(intent,REQUEST_TO_VIDEOSETTING);
	}
	private void jumpToFlowmeter3GActivity()
	{
		mHandler.sendEmptyMessage(MSG_WAITTING_DLG_HIDE);
		
		Intent intent = new Intent(this, Flowmeter3GActivity.class);
		Bundle bundle = new Bundle();
		bundle.putByteArray("3GStatusByte", m3GStatusByte);
		
		intent.putExtras(bundle);	
		startActivityForResult(intent,REQUEST_TO_FLOWMETER);
	}
	
	private void jumpToDateTimeSettingActivity()
	{
		mHandler.sendEmptyMessage(MSG_WAITTING_DLG_HIDE);
		startActivityForResult(new Intent(this, DateTimeSettingActivity.class), REQUEST_TO_DATAANDTIME);
	}
	
	private void jumpToAlarmSettingActivity()
	{
		mHandler.sendEmptyMessage(MSG_WAITTING_DLG_HIDE);
        Intent intent = new Intent(this, AlarmConfigurations.class);
        
        Bundle bundle = new Bundle();
        bundle.putByteArray("AlarmConfigByte", mAlarmConfigByte);
        
        intent.putExtras(bundle);
        
		startActivityForResult(intent, REQUEST_TO_ALARMSETTING);
	}
	
	private void jumpToWIFISettingActivity()
	{
		mHandler.sendEmptyMessage(MSG_WAITTING_DLG_HIDE);
		Intent intent = new Intent(this, WIFIConfigurations.class);
		
		Bundle bundle = new Bundle();
        bundle.putByteArray("WIFIConfigByte", mWIFIConfigByte);
		
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_TO_WIFISETTING);
		
		// Set after the editor is launched and cleared in onActivityResult; the 226 case checks it
		// to ignore repeated Wi-Fi responses.
		isToWIFISettings = true;
	}
	
	/**
	 * Maps each editor's result to a set message for the background handler, so the driver is
	 * never called on the main thread.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i("","Neo: onActivityResult: "+resultCode);
		switch(requestCode)
		{
			case REQUEST_TO_VIDEOSETTING:
			{
				if(resultCode == RESULT_CHANGED)
				{
					// Writes into the same object the set message later passes to
					// SetVideoSettings.
					mVideoSettings.mBitRate		    = data.getExtras().getInt("mBitRate");
					mVideoSettings.mFrameRate 	    = data.getExtras().getInt("mFrameRate");
			
					mVideoSettings.mResHeight	    = data.getExtras().getInt("mResHeight");
					mVideoSettings.mResWidth     	= data.getExtras().getInt("mResWidth");
					mVideoSettings.mDynamicAdjust	= data.getExtras().getInt("mDynamicAdjust");
					
				
					mEventHandler.sendEmptyMessage(MSG_SET_VIDEO_SETTING);
				}
				
				break;
			}
			case REQUEST_TO_ALARMSETTING:
	    	{	
	    		mAlarmConfigure 			    = (AlarmConfigure) data.getExtras().getParcelable("AlarmConfigure");
	    		mEventHandler.sendEmptyMessage(MSG_SET_ALARM_SETTING);
	    		
	    		break;
	    	}
			case REQUEST_TO_DATAANDTIME:
			{
				Log.i("dt","datetime"+resultCode);
				if(resultCode == RESULT_CHANGED)
				{
					int synLocalTime = data.getExtras().getInt("synLocalTime");
					// A time sync is sent only when the screen returned RESULT_CHANGED and its
					// synLocalTime extra is also 1.
					if(synLocalTime == RESULT_CHANGED)
					{
						mEventHandler.sendEmptyMessage(MSG_SET_DATETIME_SETTING);
					}
				}
				break;
			}
			case REQUEST_TO_WIFISETTING:
			{	
				isToWIFISettings = false;
				// Only result code 10000 carries a WifiConfigure parcel to apply.
				if(resultCode == 10000)
	    		{
					Log.i("","Neo:REQUEST_TO_WIFISETTING 10000");
		    		mWIFIConfigure 			= (WifiConfigure) data.getExtras().getParcelable("WIFIConfigure");
		    		mEventHandler.sendEmptyMessage(MSG_SET_WIFI_SETTING);
	    		}
				else {
					// Any other Wi-Fi result closes this screen when the phone is connected
					// directly to the camera's network.
					if(Video_UI.isSSIDConnect == true)
	        		{
	        			finish();
						
	        		}
				}
	    		
	    		break;
	    	}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean res = false;
		
		// Only the first back event (repeat count 0) is handled; repeats from holding the key fall
		// through to the default.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			settingsCameraDriver.RemoveMessageHandle(mEventHandler);
			finish();
			res = true;
		}else
		{
			res = super.onKeyDown(keyCode, event);
		}
		
		return res;
	}
	
	@Override
	protected void onDestroy()
	{
		// Unregisters before quitting the looper, so the driver stops posting to a handler whose
		// thread is ending.
		settingsCameraDriver.RemoveMessageHandle(mEventHandler);
		mHandlerThread.quit();
		super.onDestroy();
	}
	
	/**
	 * Handles both the request and set messages posted by this activity and the response codes the
	 * driver posts.
	 */
	class CameraMsgHandler extends Handler implements Runnable
	{
		public CameraMsgHandler(Looper looper)
		{
			super(looper);
		}
		
    	public void run() {}
		
		public void handleMessage(Message msg) {
			
			Log.e("myu", "settings handleMessage isFinishing" + isFinishing());
    		if (isFinishing()) 
    		{
    			return;
    		}
			
			// Request cases post the text message before the show message; because mHandler
			// handles messages in order, the dialog text is set before the dialog appears.
			switch(msg.what)
			{
				case MSG_GET_VIDEO_SETTINGS:
				{
					mHandler.sendEmptyMessage(MSG_GETTING_VIDEO_TEXTTING);
					mHandler.sendEmptyMessage(MSG_WAITTING_DLG_SHOW);	
					
					settingsCameraDriver.RequestVideoSettings();	
					
					break;
				}
				case MSG_GET_3GFLOW_SETTINGS:
				{
					mHandler.sendEmptyMessage(MSG_GETTING_3GFLOW_TEXTTING);
					mHandler.sendEmptyMessage(MSG_WAITTING_DLG_SHOW);
					
					settingsCameraDriver.Get3GStatus();
					break;
				}
				case MSG_GET_ALARM_SETTINGS:
				{
					mHandler.sendEmptyMessage(MSG_GETTING_ALARM_TEXT);
					mHandler.sendEmptyMessage(MSG_WAITTING_DLG_SHOW);	
					
					settingsCameraDriver.GetAlarmConfigure();
					
					break;
				}
				case MSG_GET_WIFI_SETTINGS:
				{
					mHandler.sendEmptyMessage(MSG_GETTING_WIFI_TEXT);
					mHandler.sendEmptyMessage(MSG_WAITTING_DLG_SHOW);		
					settingsCameraDriver.GetWifiConfig();
					break;
				}
				case 207: // video settings response from the camera
				{
					Log.i("","Neo: video setting response");
					jumpToVideoSettingActivity();
					break;
				}
				case 231: // 3G flow statistics from the camera
				{
					m3GStatusByte = (byte[])msg.obj;
					jumpToFlowmeter3GActivity();
					break;
				}
				case 227: // alarm configuration from the camera
				{	
					mAlarmConfigByte = (byte[])msg.obj;
					jumpToAlarmSettingActivity();
					break;
					
				}
				case 226: // wifi configuration from the camera
				{	
					Log.i("","Neo:In Settings, VIF_MSG_NVD_WIFI_CONFIG");
					// The isToWIFISettings flag makes this case open the editor only once; later
					// Wi-Fi responses are ignored until the editor returns.
					if(true != isToWIFISettings)
					{
						Log.i("","Neo:In Settings, VIF_MSG_NVD_WIFI_CONFIG, Step Into");
						mWIFIConfigByte = (byte[])msg.obj;
						jumpToWIFISettingActivity();
					}
					
					break;
				}
				case MSG_SET_VIDEO_SETTING:
				{
	    			{	
			    		String rp;
			    		// Deleting any existing row before inserting keeps one video-quality row
			    		// per camera ID.
			    		boolean isexist = SQLHelper.hasVideoQualityCamID(db, currentconnCamID);
						if(isexist)
							SQLHelper.deleteVideoQuality(db, currentconnCamID);
						// The label comes from the height alone: 240 gives QVGA, 480 gives VGA/D1,
						// and any other height, such as 720 or 576, gives 720P.
						if( mVideoSettings.mResHeight == 240 )
							rp="QVGA";
						else if( mVideoSettings.mResHeight == 480 )
							rp="VGA/D1";
						else
							rp="720P";
						int Framerate = mVideoSettings.mFrameRate;
						int Bitrate = mVideoSettings.mBitRate;
						SQLHelper.insertVideoQuality(db, currentconnCamID, Bitrate, Framerate, mVideoSettings.mDynamicAdjust, rp);
	    			}
					
					// The driver's return value is only logged; the database row is written
					// whether or not this succeeds.
					int tt = settingsCameraDriver.SetVideoSettings(mVideoSettings);
					Log.i("","SetVideoSettings :"+tt);
					
	    			break;
				}
				case MSG_SET_DATETIME_SETTING:
				{
					// Sends the phone's current time in milliseconds since the epoch.
					settingsCameraDriver.SynLocalTime((long)System.currentTimeMillis());
					break;
				}
				case MSG_SET_ALARM_SETTING:
				{
					Log.e("myu", "motion detection: " + mAlarmConfigure.MotionDetectEnable);
					settingsCameraDriver.SetAlarmConfigure(mAlarmConfigure);
					break;
				}
				case MSG_SET_WIFI_SETTING:
				{
					settingsCameraDriver.SetWifiConfig(mWIFIConfigure);
					// After a Wi-Fi change on a direct camera connection this screen closes
					// instead of waiting for a result.
					if(Video_UI.isSSIDConnect == true)
            		{
            			finish();
						
            		}
					break;
				}
			}
		}
	}

	private NotificationManager mNotificationManager ;
	/**
	 * Removes the running notification that onPause may have posted under the same ID 22222.
	 */
	public void onStart() {
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(22222);
		super.onStart();
	}
    public void onPause() {
    	mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    	ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);  
    	// Looks at the top activity of the front task; the notification is posted only when it is
    	// not an activity the application treats as a system activity.
    	ComponentName cn = am.getRunningTasks(1).get(0).topActivity; 
    	if(!ValtaBexApplication.isSystemActivtiy(cn)){
    		// Using the same ID as the other screens means each onStart cancels whatever
    		// notification any of them posted.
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
    		// Tapping the notification opens a login screen as a new task, with the default
    		// notification sound.
    		PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent,0);
    		notification.setLatestEventInfo(this, getText(R.string.app_name), getText(R.string.app_name)+" "+getText(R.string.is_running), pt);
    		mNotificationManager.notify(notification_id, notification);
    	}
    	super.onPause();
    }
}
