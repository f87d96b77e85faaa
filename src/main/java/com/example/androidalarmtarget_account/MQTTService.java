package com.example.androidalarmtarget_account;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttNotConnectedException;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;
import com.ralnoria.namesys.ServerListUpdator;
import com.ralnoria.provice_center.UserClientServerCollection;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import my.fun.cam.account_wiseye.AccountLoginActivity;
import my.fun.cam.account_wiseye.R;
import my.fun.cam.account_wiseye.SystemParameterUtil;
import my.fun.cam.account_wiseye.dbHelper;

public class MQTTService extends Service implements MqttSimpleCallback {
	public static MQTTService sInstance = null;
	
	public static final String APP_ID = "useraccount_account.org.mosquitto.android.mqtt";

	// constants used to notify the Activity UI of received messages
	public static final String MQTT_MSG_RECEIVED_INTENT = APP_ID
			+ ".MSGRECVD";
	public static final String MQTT_MSG_RECEIVED_TOPIC = APP_ID
			+ ".MSGRECVD_TOPIC";
	public static final String MQTT_MSG_RECEIVED_MSG = APP_ID
			+ ".MSGRECVD_MSGBODY";

	// constants used to tell the Activity UI the connection status
	public static final String MQTT_STATUS_INTENT = APP_ID + ".STATUS";
	public static final String MQTT_STATUS_MSG = APP_ID + ".STATUS_MSG";

	// constant used internally to schedule the next ping event
	public static final String MQTT_PING_ACTION = APP_ID +	".PING";
	public static final String MQTT_PCS_ACTION = APP_ID +	".PCS";

	// constants used by status bar notifications for app app_notifier
	public static final int MQTT_NOTIFICATION_UPDATE = 2;	
	public static final int MQTT_NOTIFICATION_ONGOING = 1;

	// constants used to define MQTT connection status
	public static enum MQTTConnectionStatus {
		INITIAL,                            // initial status
		CONNECTING,                         // attempting to connect
		CONNECTED,                          // connected
		NOTCONNECTED_WAITINGFORINTERNET,    // can't connect because the phone
		// does not have Internet access
		NOTCONNECTED_USERDISCONNECT,        // user has explicitly disconnected
		NOTCONNECTED_DATADISABLED,          // can't connect because the user 
		// has disabled data access
		NOTCONNECTED_UNKNOWNREASON          // failed to connect for some reason
	}

	// MQTT constants
	public static final int MAX_MQTT_CLIENTID_LENGTH = 22;

	private int iMqttServer=-1;
	
	// The data breaker (server) to connect to. 
	private String brokerHostName = "";

	private String  topicName = "";

	// The port at which the broker is running. 
	private int brokerPortNumber = 1883;

	// Default quality of service for publishing message
	// 0 - at most once, 1 - at least once, 2 - exactly once
	private static int[] qualitiesOfService = { 2 } ;

	// Persistence used by the MQTT client; null means no persistent storage
	private MqttPersistence usePersistence = null;

	// Default keep-alive interval (in seconds)
	// this is how long we wait before the next ping is sent to the MQTT 
	// data breaker.
	private short    keepAliveSeconds = 15;	
	
	// keep-alive interval (in seconds) for the PCS check
	private short    keepAliveSeconds_PCS = 15;	

	// This is an enforced property, in that MQTT must have a clientID
	// Two connections to the same data breaker cannot have the same clientID
	// at the same time.
	// Generally, you want this to stay the same across connections.
	private  String mqttClientId = null;

	private static boolean  cleanStart = false; // if True connection lasts only for duration of connection

	int connectRetry = 0;

	// An intent receiver to deal with changes in network connectivity
	private NetworkConnectionIntentReceiver netConnReceiver;

	// An intent receiver to deal with changes in the background data setting
	// (so we don't have to poll for it)
	private BackgroundDataChangeIntentReceiver dataEnabledReceiver;

	// The handler which can send and receive messages to the data breaker
	private static IMqttClient mqttClient = null;

	// the current connectionStatus
	private MQTTConnectionStatus connectionStatus = MQTTConnectionStatus.INITIAL;

	private static int iconID = 0;
	private static String appName; 
	private static Class<?> notificationActivityClass; 
	private static String isConnect = "0";

	private LocalBinder<MQTTService> mBinder;

	private static Notification notificationLast = null;
	private static boolean isNotificationThread = false;

	public static boolean isConnect(){
		return isConnect.compareTo("1") == 0 ? true : false;		
	}

	public static String getAppName() {
		return appName;
	}

	public static void setAppName(String appName) {
		MQTTService.appName = appName;
		MQTTService.appName = "Camera Notification Service";
	}

	public static int getIconID() {
		return iconID;
	}

	public static void setIconID(int iconID) {
		MQTTService.iconID = iconID;
	}


	public static Class<?> getNotificationActivityClass() {
		return notificationActivityClass;
	}


	public static void setNotificationActivityClass(
			Class<?> notificationActivityClass) {
		MQTTService.notificationActivityClass = notificationActivityClass;
	}

	public String getLocaldeviceId(Context _context) 
	{
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId = tm.getDeviceId();

		Log.i("","Dev-----deviceId-----"+deviceId);
		if(deviceId == null || deviceId.trim().length()==0)
		{					
			// no telephony id, fall back to the WiFi MAC address
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			deviceId = mac != null ? mac.replaceAll(":", "a") : null;
		}

		if( deviceId != null && deviceId.trim().length() >0)
		{
			deviceId = "account" + "_" +"wiseye"+"_"+deviceId;
		}
		return deviceId;
	}	

	@Override
	public void onCreate() {
		Log.e("mqtt","onCreate Start: "+sInstance);
		super.onCreate();
		
		// reset status variable to initial state
		connectionStatus = MQTTConnectionStatus.INITIAL;

		mBinder = new LocalBinder<MQTTService>(this);

		// Initialise our preferences, creating them if they don't exist
		SharedPreferences settings = 
				getSharedPreferences(MQTTService.APP_ID, MODE_PRIVATE);
		brokerHostName  = SystemParameterUtil.getPushServerIP(getApplicationContext());

		topicName  = getLocaldeviceId(getApplicationContext());
		
		isConnect = settings.getString("isConnect", "");
		Log.e("mqtt","isConnect:"+isConnect);
		if (isConnect.compareTo("0") != 0){
			isConnect = "1";
		}
		dataEnabledReceiver = new BackgroundDataChangeIntentReceiver();
		registerReceiver(dataEnabledReceiver, 
			new IntentFilter(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED));
			
		defineConnectionToBroker(brokerHostName);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				handleStart();
			}
		},"MQTTservice").start();

		this.sInstance = this;
		Log.e("mqtt","onCreate Start End"+sInstance);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// legacy start callback; onStartCommand() is used on newer platforms
		sInstance = this;
		Log.e("mqtt","onStart");
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sInstance = this;
		Log.e("mqtt","onStartCommand");
		return Service.START_STICKY;
	}

	// handleStart() handles the real startup of the service: it connects,
	// subscribes and registers the intent receivers
	synchronized void handleStart() {
		Log.e("mqtt","handleStart Start");

		if (SQLHelper == null) {
			SQLHelper = new dbHelper(getApplicationContext(), "db", null, 13);
			db = SQLHelper.getWritableDatabase();
		}
	
		// without an MQTT client there is nothing to start
		if (mqttClient == null) {
			this.stopSelf();
		}
		else {
			ConnectivityManager cm = 
					(ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
			if (!cm.getBackgroundDataSetting()) {
				// respect the user's request not to use data! 
				connectionStatus = MQTTConnectionStatus.NOTCONNECTED_DATADISABLED;
				// update the app to show that the connection has been disabled
				broadcastServiceStatus(
						getText(R.string.not_connected_background_data_disabled).toString());
			} else {
				// the user is happy for us to start and we have data
				// so now do the start !


				// first up, we broadcast our status to the application
				// this ensures that the app will have the correct status
				// if it was previously started
				rebroadcastStatus();
				// and because some events will have been received and not delivered
				// we need to get the latest batch of stored messages and tell the
				// app about those
				rebroadcastReceivedMessages();


				// now we start our part
				if (!isAlreadyConnected()) {
					// set the status to show we're trying to connect
					connectionStatus = MQTTConnectionStatus.CONNECTING;
					
					NotificationManager nm = (NotificationManager) this.getSystemService(
							Context.NOTIFICATION_SERVICE);
					
					// try to create the notification
					Notification notification = new Notification(
							R.drawable.disconnected, 
								getText(R.string.camera_notification_service).toString(),
							System.currentTimeMillis());
					notification.flags |= Notification.FLAG_ONGOING_EVENT;
					notification.flags |= Notification.FLAG_NO_CLEAR;
					
					// create the intent to start the app's UI
					// (when the ongoing notification or update notification is clicked)
					Intent notificationIntent = new Intent(this, NotificationActivity.class);
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent contentIntent = 
							PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					// now tell the notification where the user should be directed
					notification.setLatestEventInfo(this, 
							getText(R.string.camera_notification_service).toString(),
							getText(R.string.camera_notification_service_is_running),
							contentIntent);
					nm.notify(MQTT_NOTIFICATION_UPDATE, notification);
					
					if (isOnline()) {
						Log.e("mqtt","handleStart 1");
						// we have an internet connection - so connect to the MQTT data breaker
						// and subscribe to the application topic
						if (isConnect.compareTo("1") == 0) {
							Log.e("mqtt","handleStart 2");
						Thread tmpThread = new Thread(new Runnable() {
							@Override
							public void run() {
								scheduleNextPCS(1);
								Log.e("myu","connectToBroker 3");
								connectRetry = 0;
								if (connectToBroker()){
									subscribeToTopic(topicName);
								}
							}
						});
						tmpThread.start();			
						try {
							tmpThread.join();
						} catch (InterruptedException e) {}
						}
					} else {
						// we can't do anything now because we don't have a working
						// data connection
						connectionStatus = MQTTConnectionStatus.NOTCONNECTED_WAITINGFORINTERNET;
						broadcastServiceStatus(
								getText(R.string.waiting_for_network_connection).toString());

					}
				}
				// changes to the phone's network - such as bouncing between WiFi
				// and mobile data networks can break the MQTT data breaker connection
				// these intent receivers can make sure that we reconnect 
				// if needed happen 
				if (netConnReceiver == null) {
					netConnReceiver = new NetworkConnectionIntentReceiver();
					registerReceiver(netConnReceiver, 
							new IntentFilter(
									ConnectivityManager.CONNECTIVITY_ACTION));
				}
				Log.e("myu","pingSender "+pingSender);
				if (pingSender == null) {
					pingSender = new PingSender();
					Log.e("myu","pingSender "+pingSender);
					registerReceiver(pingSender,
							new IntentFilter(MQTT_PING_ACTION));
				}

				if (pcsSender == null) {
					pcsSender = new PCSSender();						
					registerReceiver(pcsSender,
							new IntentFilter(MQTT_PCS_ACTION));
				}
				Log.e("mqtt","handleStart End");
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.e("mqtt","onDestroty");
		super.onDestroy();
		// disconnect immediately
		disconnectFromBroker(true);

		// inform the app that the app has successfully disconnected
		broadcastServiceStatus(getText(R.string.disconnected).toString());
		// try not to leak the listener
		if (dataEnabledReceiver != null) {
			unregisterReceiver(dataEnabledReceiver);
			dataEnabledReceiver = null;
		}

		if( mBinder != null) 
		{
			mBinder.close();
			mBinder = null;
		}
		if (SQLHelper != null) {
			SQLHelper.close();
			SQLHelper = null;
		}
	}

	// methods used to notify the Activity UI of something that has happened with the
	// MQTT Service
	private void broadcastServiceStatus(String statusDescription) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(MQTT_STATUS_INTENT);
		broadcastIntent.putExtra(MQTT_STATUS_MSG, statusDescription);
		sendBroadcast(broadcastIntent);
	}

	private void broadcastReceivedMessage(String topic, String message) {
		// pass a message received from the MQTT data breaker on to the Activity UI
		// (for times when it is running / active) so that it can be displayed
		// in the app GUI
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(MQTT_MSG_RECEIVED_INTENT);
		broadcastIntent.putExtra(MQTT_MSG_RECEIVED_TOPIC, topic);
		broadcastIntent.putExtra(MQTT_MSG_RECEIVED_MSG, message);
		sendBroadcast(broadcastIntent);
	}	
	
	public String getLocalLanguage()
	{
		Locale mLocale ;
		mLocale = Locale.getDefault();
		Log.i("","xxDev-----------mLocale.toString():---"+mLocale.toString() ); 
	
		return ( mLocale.toString());
	}
	
	dbHelper SQLHelper;
	SQLiteDatabase db;
	private void notifyUser(String alert, String title, String body, int notificationType) {
	
		NotificationManager nm = (NotificationManager) this.getSystemService(
				Context.NOTIFICATION_SERVICE);

		Notification notification = null;
		// create a status bar notification 
		if( notificationType == MQTT_NOTIFICATION_ONGOING )
		{
			notification = new Notification(R.drawable.disconnected, alert,
				System.currentTimeMillis());
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
		}
		else if(notificationType == MQTT_NOTIFICATION_UPDATE)
		{
			notification = new Notification(R.drawable.connected, alert, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
		}
		
		if( notificationType == 0 )
		{
			AlarmRecordFileManager rec = new AlarmRecordFileManager();
			rec.WriteRecord(getApplicationContext(), body);			
			
			String[] tmpText = body.split("&");
			String tmpBody = new String(body);
			if ((tmpText.length >= 4) && (tmpText[0].equals("CameraAlarm")) )
			{
				try {
				Long tmpLong = Long.parseLong(tmpText[3]) * 1000L; //s->ms
				Log.e("mqtt","tmpLong: "+tmpLong);
								
				Timestamp timestamp = new Timestamp(tmpLong.longValue()); 
				Log.e("mqtt","timestamp: "+timestamp);				
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
				String str = df.format(timestamp);

				tmpBody = new String(str);
				if (tmpText.length >= 7)
				{
					int numProof = Integer.parseInt(tmpText[6]);
					if (numProof >= 0 && numProof <= (tmpText.length - 7) / 2)
					{
						for (int i=0;i<numProof;i++)
						{
							
							String proof = tmpText[2]+"/"+tmpText[i*2+8];
							Log.e("myu","proof: "+proof);
							SQLHelper.WriteCameraAlarmProof(db, Integer.valueOf(tmpText[2]), tmpText[i*2+8]);

						}
					}
				}
				
				String alarmSource = "";
				if (tmpText.length >= 5)
				{
					if (tmpText[4].equals("11"))
					{
						if ("Wiseye".equals("AlarmSecur") || "Wiseye".equals("CloudAlarmCam"))
						{
							alarmSource = getText(R.string.MotionDetectionAlarm).toString();
						}
						else
						{
							alarmSource = getString(R.string.my_picture_change);
						}
					}
					else
					{
						String sAlarmType = tmpText[4];
						if (sAlarmType.equals("0"))
						{
							alarmSource = getText(R.string.RCSOSKey).toString();
						}
						else if (sAlarmType.equals("1"))
						{
							alarmSource = getText(R.string.PIRMotionSensor).toString();
						}
						else if (sAlarmType.equals("2"))
						{
							alarmSource = getText(R.string.DoorSensor).toString();
						}
						else if (sAlarmType.equals("3"))
						{
							alarmSource = getText(R.string.SmokeDetector).toString();
						}
						else if (sAlarmType.equals("4"))
						{
							alarmSource = getText(R.string.GasDetector).toString();
						}
						else if (sAlarmType.equals("5"))
						{
							alarmSource = getText(R.string.IRPhotoBeamDetector).toString();
						}
						else if (sAlarmType.equals("6"))
						{
							alarmSource = getText(R.string.GlassBrokenSensor).toString();
						}
						else if (sAlarmType.equals("7"))
						{
							alarmSource = getText(R.string.WaterSensor).toString();
						}
						else if (sAlarmType.equals("8"))
						{
							alarmSource = getText(R.string.PanicButton).toString();
						}
						else if (sAlarmType.equals("9"))
						{
							alarmSource = getText(R.string.SOSMedicalHelp).toString();
						}
						else if (sAlarmType.equals("10"))
						{
							alarmSource = getText(R.string.HijackAlarm).toString();
						}
						else if (sAlarmType.equals("11"))
						{
							alarmSource = getText(R.string.MotionDetectionAlarm).toString();
						}
						else if (sAlarmType.equals("12"))
						{
							alarmSource = getText(R.string.Water_Detector).toString();
						}
						else if (sAlarmType.equals("13"))
						{
							alarmSource = getText(R.string.Vibration_Detector).toString();
						}
						else if (sAlarmType.equals("14"))
						{
							alarmSource = getText(R.string.CID_Detector).toString();
						}
						else if (sAlarmType.equals("15"))
						{
							alarmSource = getText(R.string.TEMP_Detector).toString();
						}
					}
				}
				
				String Language= getLocalLanguage();
				if( Language.equals( "zh_CN") )
				{
					SimpleDateFormat df2 = new SimpleDateFormat("HH时mm分ss秒");
					String str2 = df2.format(timestamp);
					
					tmpBody = str2 + alarmSource
							+"触发报警，请您及时访问摄像机（" + tmpText[2] + "）确认现场情况。";
				}
				else
				{
					tmpBody += " " + alarmSource + " Check Camera " + tmpText[2];
				}
				} catch (NumberFormatException e) {
					Log.e("mqtt", "malformed alarm message", e);
					tmpBody = new String(body);
				}
			}
			

			synchronized(mutexNotification){
				if (notificationLast != null){
					Log.e("myu","notificationLast last exist");
					notificationLast = null;
				}
				
				notificationLast = new Notification(R.drawable.alarmed,  alert, System.currentTimeMillis());
				notificationLast.defaults |= Notification.DEFAULT_LIGHTS;
				notificationLast.defaults |= Notification.DEFAULT_SOUND; 
				notificationLast.defaults |= Notification.DEFAULT_VIBRATE;
				notificationLast.flags |= Notification.FLAG_AUTO_CANCEL;
				notificationLast.ledARGB = Color.MAGENTA;
				
				// create the intent to start the app's UI
				// (when the alarm notification is clicked)
				Intent notificationIntent = new Intent(this, NotificationActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				notificationIntent.setAction(body);

				Log.e("mqtt","notificationIntent:" + notificationIntent + " " + this);
				PendingIntent contentIntent = 
						PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				Log.e("mqtt","contentIntent:" + contentIntent);
				
				// now tell the notification where the user should be directed
				notificationLast.setLatestEventInfo(this, title, tmpBody, contentIntent);
				Random rand = new Random();
				rand.nextInt(999999);

				// the notification is posted after a short delay by notifyDelay
				if (isNotificationThread == false)
				{
					isNotificationThread = true;
					new Thread(notifyDelay).start();
				}
			}
		}
		else
		{
		// now tell the notification where the user should be directed
		Intent notificationIntent = new Intent(this, NotificationActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Log.e("mqtt","notificationIntent:" + notificationIntent + " " + this);
		PendingIntent contentIntent = 
				PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		Log.e("mqtt","contentIntent:" + contentIntent);
		
		// now tell the notification where the user should be directed
		notification.setLatestEventInfo(this, title, body, contentIntent);
		nm.notify(MQTT_NOTIFICATION_UPDATE, notification);
		
		if ("Wiseye".equals("AlarmSecur"))
		{
		}
		else
		{
			if( notificationType == MQTT_NOTIFICATION_UPDATE )	
			{
				Log.e("myu","Cancel MQTT_NOTIFICATION_UPDATE");
				nm.cancel(MQTT_NOTIFICATION_UPDATE);
			}
		}

		}
	}

	private static Object mutex = new Object();	
		
	private static Object mutexNotification = new Object();
		
	final Runnable notifyDelay = new Runnable()
	{

		@Override
		public void run() {
			try {
				Thread.sleep(1000);	//sleep 1 sec
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			NotificationManager nm = (NotificationManager) MQTTService.this.getSystemService(
					Context.NOTIFICATION_SERVICE);
			synchronized(mutexNotification){
				nm.notify(MQTT_NOTIFICATION_ONGOING, notificationLast);
				notificationLast = null;
				isNotificationThread = false;
			}
		}
		
	};

	public class LocalBinder<S> extends Binder {
		private WeakReference<S> mService;

		public LocalBinder(S service) {
			mService = new WeakReference<S>(service);
		}

		public S getService() {
			return mService.get();
		}

		public void close() {
			mService = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e("mqtt","onBind");
		return mBinder;
	}

	// Return the current connectivity status. 
	public MQTTConnectionStatus getConnectionStatus() {
		return connectionStatus;
	}

	// Method called by the Activity activity UI, so that it knows the state of the
	// MQTT service whenever it starts up (so the app UI can match the state of 
	// the MQTT service!)
	public void rebroadcastStatus() {
		String status = "";

		switch (connectionStatus) {
		case INITIAL:
			status = getText(R.string.please_wait).toString();
			break;
		case CONNECTING:
			status = getText(R.string.connecting).toString();
			break;
		case CONNECTED:
			status = getText(R.string.connected).toString();
			break;
		case NOTCONNECTED_WAITINGFORINTERNET:
			status = getText(R.string.unable_to_connect).toString();
			break;
		case NOTCONNECTED_USERDISCONNECT:
			status = getText(R.string.disconnected).toString();
			// needed here as if the user has disconnected, we won't get 
			// the relevant Toast any other way
			break;
		case NOTCONNECTED_DATADISABLED:
			status = getText(R.string.not_connected_background_data_disabled).toString();
			break;
		case NOTCONNECTED_UNKNOWNREASON:
			status = getText(R.string.not_connected_waiting_for_network_connection).toString();
			break;
		}

		broadcastServiceStatus(status);
	}

	// The Activity can call upon the service to connect to the MQTT data breaker;
	// if we're not already connected, the connection attempt is performed,
	// otherwise a ping is scheduled right away.
	public void connect() {
		SharedPreferences prefs = getSharedPreferences(MQTTService.APP_ID, MODE_PRIVATE);
		brokerHostName  = SystemParameterUtil.getPushServerIP(getApplicationContext());
		Log.e("myu","brokerHostName connect: "+brokerHostName);
		Log.e("mqtt","connect");
		// update UI
		if (connectionStatus != MQTTConnectionStatus.CONNECTED) { 
			defineConnectionToBroker(brokerHostName);
			// needed so that it doesn't end up using the wrong client ID
			mqttClientId = null;

			// Do work on connection .... 
			if (isOnline()) { //  online, so connect
				Thread tmpThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Log.e("myu","connectToBroker 4");
						connectRetry = 0;
						if (connectToBroker()){
							subscribeToTopic(topicName);							
						}
					}
				});
				tmpThread.start();		
				try {
					tmpThread.join();
				} catch (InterruptedException e) {}
			} else {  // no connection available so update the UI with the status
				connectionStatus = MQTTConnectionStatus.NOTCONNECTED_WAITINGFORINTERNET;
				broadcastServiceStatus(getText(R.string.waiting_for_network_connection).toString());
			}

			// changes to the phone's network - such as bouncing between WiFi
			// and mobile data networks can break the MQTT data breaker connection
			// these intent receivers can make sure that we reconnect 
			// if needed happen 
			if (netConnReceiver == null) {
				netConnReceiver = new NetworkConnectionIntentReceiver();
				registerReceiver(netConnReceiver, 
						new IntentFilter(
								ConnectivityManager.CONNECTIVITY_ACTION));
			}
			Log.e("myu","pingSender2 "+pingSender);
			if (pingSender == null) {
				pingSender = new PingSender();
				Log.e("myu","pingSender2 "+pingSender);
				registerReceiver(pingSender,
						new IntentFilter(MQTT_PING_ACTION));
			}

			if (pcsSender == null) {
				pcsSender = new PCSSender();						
				registerReceiver(pcsSender,
						new IntentFilter(MQTT_PCS_ACTION));
			}
		}	
		else
		{
			// already connected, so ping right away
			scheduleNextPingNow();
		}
	}

	public boolean isUserDisconnected() {
		return (connectionStatus == MQTTConnectionStatus.NOTCONNECTED_USERDISCONNECT);
	}

	// Disconnect from the remote data breaker. This is only called when the user
	// explicitly requests a disconnect, so before disconnecting, set the state to
	// show that the disconnetion was requested.
	public void disconnect() {
		if (connectionStatus != MQTTConnectionStatus.NOTCONNECTED_USERDISCONNECT) {
			disconnectFromBroker(false);

			// we disconnected because the user clicked disconnected!
			// we set the state to make sure we don't automatically start
			// reconnecting !
			connectionStatus = MQTTConnectionStatus.NOTCONNECTED_USERDISCONNECT;
			// update the app status to show that we've disconnected
			broadcastServiceStatus(getText(R.string.disconnected).toString());
		}
	}

	// runs in a thread received from the MQTT DataBreaker client library ....
	// this allows us to pass on the fact that something has happened to whoever
	// would like to know (e.g. the application Activity user interface, or
	// application app_notifier if the app is currently in the background)
	@Override
	public void connectionLost() throws Exception {
		// we protect against the phone switching off by requesting a wake lock 
		// when we receive the call
		PowerManager pm = (PowerManager) getSystemService(Service.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
		wl.acquire();

		Log.e("myu","connectionLost connectionStatus"+mqttClient+" "+connectionStatus);
		if (connectionStatus != MQTTConnectionStatus.CONNECTING){

			// if we're not connected when we get a connectionLost, then we assume
			// that the mobile data connection has dropped, so we wait for an
			// online event.
			if (!isOnline()) {

				connectionStatus = MQTTConnectionStatus.NOTCONNECTED_WAITINGFORINTERNET;
				broadcastServiceStatus(getText(
						R.string.connection_lost_no_network_connection).toString());

				notifyUser(getText(R.string.connection_lost_no_network_connection).toString(), 
						getText(R.string.camera_notification_service).toString(),
						getText(R.string.connection_lost_no_network_connection).toString(),MQTT_NOTIFICATION_ONGOING);   // assume not user disconnect


			} else {
				connectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;
				broadcastServiceStatus(getText(R.string.connection_lost_reconnecting).toString());

				Log.e("myu","connectToBroker 5");
				connectRetry = 0;
				if(connectToBroker()){
					subscribeToTopic(topicName);
				}


			}
		}
		wl.release();
	}


	// received message handler for MQTTConnection - this method is fired by MQTTConnection
	// when a message is received - it then broadcasts the message to anyone that is
	// listening (e.g. the application, or the app_notifier)
	@Override
	public void publishArrived(String topicName, byte[] payloadbytes, int qos, boolean retained) {
		// we protect against the phone switching off by requesting a wake lock 
		// when we receive the message
		PowerManager pm = (PowerManager) getSystemService(Service.POWER_SERVICE);
		PowerManager.WakeLock wl = 
				pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"MQTT");       
		wl.acquire();

		String messageBody = new String( payloadbytes );

		if (addReceivedMessageToStore(topicName, messageBody)) {
			// this is a new message - a value we haven't seen before

			broadcastReceivedMessage(topicName, messageBody);

			notifyUser(getText(R.string.camera_alarm_received).toString(), getText(R.string.camera_notification_service).toString(), messageBody, 0 );	
		}
		scheduleNextPing();
		wl.release();
	}

	private void defineConnectionToBroker(String _brokerHostName) 
	{
		String mqttConnSpec = "tcp://" + _brokerHostName + "@" + brokerPortNumber;
		
		Log.e("mqtt",mqttConnSpec);
		// define the connection to the broker
		try{
			mqttClient = MqttClient.createMqttClient(mqttConnSpec, usePersistence);
			mqttClient.registerSimpleHandler(this);
		} catch(MqttException e1){
			mqttClient = null;
			connectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;
			broadcastServiceStatus(getText(R.string.invalid_connection_parameters).toString());

			// notify the user of the failure
			notifyUser(getText(R.string.unable_to_connect).toString(), 
					getText(R.string.camera_notification_service).toString(),
					getText(R.string.unable_to_connect).toString(),
					MQTT_NOTIFICATION_ONGOING );
		}
	}

	// Connect to the data breaker
	// On failure a new server address is looked up and the connection is
	// retried a limited number of times.
	private boolean connectToBroker() {
		try {
			Log.e("mqtt","connect 1");
			if (mqttClient == null)
				 return false;

			Log.e("mqtt","connect 2"+mqttClient);
			if (mqttClient.isConnected())
			{
				Log.e("mqtt","connect 2 connected");
				return true;
			}

			connectionStatus = MQTTConnectionStatus.CONNECTING;

			mqttClient.connect(generateClientId(), cleanStart, (short) 10);


			Log.e("mqtt","connect 3");
			broadcastServiceStatus(getText(R.string.connected).toString());		
			
			Log.e("mqtt","connect 4");
			// successfully connected - 
			connectionStatus = MQTTConnectionStatus.CONNECTED;

			Log.e("mqtt","connect 5");
			scheduleNextPing();
			connectRetry = 0;

		} catch (MqttException e) {
			// Something went wrong!
			Log.e("mqtt","connect err");

			boolean isGetServerList = false;
			if ("Wiseye".equals("AlarmSecur") || "Wiseye".equals("CloudAlarmCam"))
			{
				Log.e("myu","UpdateServiceConfigure iMqttServer:"+iMqttServer);
				if (iMqttServer==-1)
				{
					Log.e("myu","UpdateServiceConfigure");
					ServerListUpdator.UpdateServiceConfigure(SystemParameterUtil.getNameServerAddress(getApplicationContext()), "fnc");
					iMqttServer=0;
				}
				
				List<String> tmplist1 = new LinkedList<String>(); 
				List<String> tmplist2 = new LinkedList<String>(); 
				List<String> tmplist3 = new LinkedList<String>(); 
				List<String> tmplist4 = new LinkedList<String>(); 
				List<String> tmplist5 = new LinkedList<String>(); 
				int retStatusUpdate = ServerListUpdator.GetStatusUpdateServerList();
				Log.e("myu","retStatusUpdate "+retStatusUpdate);
				if (retStatusUpdate != -1)
					{
						ServerListUpdator.GetServerList(1l, tmplist1, tmplist2, tmplist3, tmplist4, tmplist5);
					}
					
					{
						if (tmplist1 != null)
						{
							for (int i=0; i<tmplist1.size(); i++)
							{
								Log.e("myu","tmplist1 "+i+": "+tmplist1.get(i));
								SystemParameterUtil.setUpdateServerIP(getApplicationContext(), tmplist1.get(0));
							}
						}
						
						if (tmplist2 != null)
						{
							for (int i=0; i<tmplist2.size(); i++)
							{
								Log.e("myu","tmplist2 "+i+": "+tmplist2.get(i));
								SystemParameterUtil.setServerIP(getApplicationContext(), tmplist2.get(0));
							}
						}
						
						if (tmplist3 != null)
						{
							for (int i=0; i<tmplist3.size(); i++)
							{
								Log.e("myu","tmplist3 "+i+": "+tmplist3.get(i));
								SystemParameterUtil.setAlarmServerIP(getApplicationContext(), tmplist3.get(0));
							}
						}
						
						if (tmplist4 != null)
						{
							for (int i=0; i<tmplist4.size(); i++)
							{
								Log.e("myu","tmplist4 "+i+": "+tmplist4.get(i));
								SystemParameterUtil.setPushServerIP(getApplicationContext(), tmplist4.get(0));
							}
						}
						
						if (tmplist5 != null)
						{
							for (int i=0; i<tmplist5.size(); i++)
							{
								Log.e("myu","tmplist5 "+i+": "+tmplist5.get(i));
								SystemParameterUtil.setCloudServerIP(getApplicationContext(), tmplist5.get(0));
							}
						}
												
						int tmpI = -1;
						boolean isGet = false;
						Log.e("myu","iMqttServer:"+iMqttServer);
						if (iMqttServer<tmplist4.size())
						{
							tmpI = iMqttServer;
							iMqttServer++;
							isGet = true;
						}
						else
						{
							iMqttServer = -1;
						}
						Log.e("myu","tmpI"+tmpI);
						if (isGet && tmpI != -1)
						{
							SystemParameterUtil.setPushServerIP(getApplicationContext(), tmplist4.get(tmpI));
							brokerHostName = tmplist4.get(tmpI);
							defineConnectionToBroker(tmplist4.get(tmpI));
							connectRetry++;
							if( connectRetry >= 2 )
								return false;
							
							return connectToBroker();
						}
					}
			}
			else
			{
			UserClientServerCollection set = new UserClientServerCollection();
			int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getAccountServerAddress(getApplicationContext()), 
					set);
			if ( retTmp ==0)
			{
				SystemParameterUtil.setPushServerIP(getApplicationContext(), set.getmAlarmPushServer().getmMasterServerUrl());
				SystemParameterUtil.setPushServerIP(getApplicationContext(), set.getmAlarmPushServer().getmMasterServerUrl());
				brokerHostName = set.getmAlarmPushServer().getmMasterServerUrl();
				defineConnectionToBroker(set.getmAlarmPushServer().getmMasterServerUrl());
				connectRetry++;
				if( connectRetry >= 2 )
					return false;
				
				return connectToBroker();
			}
			}
				
			if (!isGetServerList)
			{
				brokerHostName = SystemParameterUtil.getPushServerIP(getApplicationContext());
				defineConnectionToBroker(brokerHostName);
				connectRetry++;
				if( connectRetry >= 2 )
					return false;
				
				return connectToBroker();
			}
			

			return true;
		}

		return true;
	}

	private boolean isSubscribeError = false;
	
	//提交訂閱關注
	private void subscribeToTopic(String topicName) {
		Log.e("mqtt","subscribeToTopic:"+topicName);
		
		final String tmpTopicName = topicName;
		Thread tmpThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean subscribed = false;

				if (!isAlreadyConnected()) {
					Log.e("mqtt",
							"Unable to subscribe as we are not connected");
					isSubscribeError = true;
				} else {
					try {
						String[] topics = {tmpTopicName};
						mqttClient.subscribe(topics, qualitiesOfService);
						subscribed = true;
					} catch (MqttNotConnectedException e) {
						Log.e("mqtt", "subscribe failed - MQTT not connected",
								e);
					} catch (IllegalArgumentException e) {
						Log.e("mqtt",
								"subscribe failed - illegal argument", e);
					} catch (MqttException e) {
						Log.e("mqtt", "subscribe failed - MQTT exception", e);
					}
				}

				if (!subscribed) {
					broadcastServiceStatus(getText(
							R.string.unable_to_subscribe).toString());
					notifyUser(getText(R.string.unable_to_subscribe)
							.toString(),
							getText(R.string.camera_notification_service)
									.toString(), getText(
									R.string.unable_to_subscribe).toString(),
							MQTT_NOTIFICATION_ONGOING);
				} else {
					//try to cancel the status report 
					notifyUser(getText(R.string.camera_notification_service)
							.toString(),
							getText(R.string.camera_notification_service)
									.toString(), getText(R.string.connected)
									.toString(), MQTT_NOTIFICATION_UPDATE);
				}
			}
		});
		tmpThread.start();		
		try {
			tmpThread.join();
		} catch (InterruptedException e) {}
	}

	// Disconnect from the data breaker 
	private void disconnectFromBroker(final boolean isCancleAll) {
		Thread tmpThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// unregister the receivers first
				try {
					if (netConnReceiver != null) {
						unregisterReceiver(netConnReceiver);
						netConnReceiver = null;
					}

					Log.e("myu","pingSender3 "+String.valueOf(pingSender));
					if (pingSender != null) {
						unregisterReceiver(pingSender);
						pingSender = null;
						Log.e("myu","pingSender3 "+String.valueOf(pingSender));
					}

					if (pcsSender != null) {
						unregisterReceiver(pcsSender);
						pcsSender = null;
					}
				}
				catch (Exception eee) {

					Log.e("mqtt","unregister failed", eee);
				}

				try {
					if (mqttClient != null) {
						mqttClient.disconnect();
					}
				} catch (MqttPersistenceException e) {
					Log.e("mqtt", "disconnect failed - persistence exception", e);
				} finally {
					mqttClient = null;
				}

				if ( isCancleAll )
				{
					NotificationManager nm = (NotificationManager) getSystemService(
							Context.NOTIFICATION_SERVICE);

					nm.cancelAll();
				}
			}
		});
		tmpThread.start();		
		try {
			tmpThread.join();
		} catch (InterruptedException e) {}
	}

	private boolean isAlreadyConnected() {
		return ((mqttClient != null) && (mqttClient.isConnected() == true));
	}

	public class PingSender extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("myu","check Ping");
			Thread tmpThread = new Thread(new Runnable() {
				@Override
				public void run() {
					final IMqttClient client = mqttClient;
					try {
						if (client == null){
							Log.e("myu","ping mqttClient null");
							return;
						}
						client.ping();
					} catch(MqttException e) {
						Log.e("mqtt", "ping failed - MQTT exception", e);

						// if we get an exception here, we'll force a disconnect
						// and try to reconnect
						try {
							client.disconnect();
						} catch(MqttPersistenceException ee) {
							Log.e("mqtt", "disconnect failed - persistence exception", ee);
						}

						if (isConnect.compareTo("1")==0){
							Log.e("mqtt","reconnect");
							Log.e("myu","connectToBroker 2");
							connectRetry = 0;
							if(connectToBroker()){
								subscribeToTopic(topicName);
							}
						}
					}
					scheduleNextPing();
				}
			});
			tmpThread.start();

		}
	}

	private static PingSender pingSender;

	public class PCSSender extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	private PCSSender pcsSender;

	private void scheduleNextPing() {
		Log.e("myu","scheduleNextPing: "+pingSender);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
			new Intent(MQTT_PING_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);

		// the next ping is due after the keep-alive period
		Calendar wakeUpTime = Calendar.getInstance();
		wakeUpTime.add(Calendar.SECOND, keepAliveSeconds);

		AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(),
			pendingIntent);
	}

	public void scheduleNextPingNow() {
		Log.e("myu","scheduleNextPingNow");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
			new Intent(MQTT_PING_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);

		// ping in one second
		Calendar wakeUpTime = Calendar.getInstance();
		wakeUpTime.add(Calendar.SECOND,1);

		AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(),
			pendingIntent);
	}

	private void scheduleNextPCS(int time) {
		Log.e("myu","scheduleNextPCS "+time);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
			new Intent(MQTT_PCS_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);

		// fire the PCS event after the given number of seconds
		Calendar wakeUpTime = Calendar.getInstance();
		wakeUpTime.add(Calendar.SECOND,time);

		AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(),
			pendingIntent);
	}

	// We store the latest message per topic so that if someone starts 
	// the app, or brings it to the foreground (and therefore the client Activity) 
	// we can redeliver the messages that they might have missed.
	private Hashtable<String, String> dataCache = new Hashtable<String, String>();

	// Save the message to storage, returns true if the message is new
	// or differs from the one stored for the same topic
	private boolean addReceivedMessageToStore(String key, String value) {
		String previousValue;
		if (value.length() == 0) { // a trick - setting a value to "" will clear it
			previousValue = dataCache.remove(key);
		} else {
			previousValue = dataCache.put(key, value);
		}
		return (previousValue == null || previousValue.equals(value) == false);
	}

	public void rebroadcastReceivedMessages() {
		Enumeration<String> e = dataCache.keys();
		while (e.hasMoreElements()) {
			String nextKey = e.nextElement();
			String nextValue = dataCache.get(nextKey);
			broadcastReceivedMessage(nextKey, nextValue);
		}
	}


	// Client ID
	// The client ID is taken from the device's ANDROID_ID and kept
	// for later connection attempts.
	private String generateClientId() {
		if (mqttClientId == null) {
			String s = "" + (new Date()).getTime();

			mqttClientId = 
					Settings.System.getString(getContentResolver(),
							Settings.System.ANDROID_ID);
			if (mqttClientId == null) {
				// we weren't able to get the ANDROID_ID, so use a time stamp
				mqttClientId = s;
			}

			// make sure it fits within the client ID length limit
			if (mqttClientId.length() > MAX_MQTT_CLIENTID_LENGTH) {
				mqttClientId = mqttClientId.substring(0, MAX_MQTT_CLIENTID_LENGTH);
			}
		}
		Log.e("myu","mqttClientId "+mqttClientId);

		return mqttClientId;
	}


	private boolean isOnline() 
	{       	
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo tmpNetworkInfo = cm.getActiveNetworkInfo();
			Log.e("myu","cm.getActiveNetworkInfo() "+tmpNetworkInfo);
			if (tmpNetworkInfo != null)
			{
				Log.e("myu","cm.getActiveNetworkInfo().isAvailable()"+tmpNetworkInfo.isAvailable());
				Log.e("myu","cm.getActiveNetworkInfo().isConnected()"+tmpNetworkInfo.isConnected());
			}
			if (tmpNetworkInfo != null && tmpNetworkInfo.isAvailable() && tmpNetworkInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}


	/* Called in response to a change in network connection - after losing a
	 * connection to the server, this allows us to wait until we have a usable
	 * data connection again
	 */
	private class NetworkConnectionIntentReceiver extends BroadcastReceiver { 

		@Override
		public void onReceive(Context ctx, Intent intent) {

			
			Log.e("myu","NetworkConnectionIntentReceiver onReceive start");
			// we protect against the phone switching off 
			// by requesting a wake lock - we request the minimum possible wake 
			// lock - just enough to keep the CPU running until we've finished
			Thread tmpThread = new Thread(new Runnable() {
				@Override
				public void run() {
					PowerManager pm = (PowerManager) getSystemService(Service.POWER_SERVICE);
					PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
					wl.acquire();

					if (isOnline()) {
						if (isConnect.compareTo("1")==0){
							if (!isSubscribeError)
							{
								// we have an internet connection - have another try at
								// connecting
								Log.e("myu","connectToBroker 1");
								if(connectToBroker()){
									subscribeToTopic(topicName);
								}
							}
							else
							{
								isSubscribeError = false;
							}
						}
						else
						{
							isSubscribeError = false;
						}
					}

					wl.release();
				}
			});
			Log.e("myu","NetworkConnectionIntentReceiver thread start");
			tmpThread.start();
			Log.e("myu","NetworkConnectionIntentReceiver onReceive end");
		}
	}

	/* Called in response to a change in the background data setting -
	 * reconnects when it is enabled and disconnects when it is disabled
	 */
	private class BackgroundDataChangeIntentReceiver extends BroadcastReceiver { 

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// we protect against the phone switching off 
			// by requesting a wake lock - we request the minimum possible wake 
			// lock - just enough to keep the CPU running until we've finished

			PowerManager pm = (PowerManager) getSystemService(Service.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
			wl.acquire();

			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

			if (cm.getBackgroundDataSetting()) {
				defineConnectionToBroker(brokerHostName);
				// user has allowed background data - we start again - picking up where
				// we left off in handleStart before
				handleStart();
			}
			else
			{
				// user has disabled background data
				connectionStatus = MQTTConnectionStatus.NOTCONNECTED_DATADISABLED;

				// update the app to show that the connection has been disabled
				broadcastServiceStatus(
						getText(R.string.not_connected_background_data_disabled).toString());

				// disable the app icon notification
				disconnectFromBroker(true);
			}

			wl.release();
		}
	}		
}
