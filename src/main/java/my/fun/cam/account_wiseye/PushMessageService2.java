package my.fun.cam.account_wiseye;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.example.androidalarmtarget_account.AlarmRecordFileManager;
import com.example.androidalarmtarget_account.NotificationActivity;
import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttNotConnectedException;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;
import com.ralnoria.namesys.ServerListUpdator;
import com.ralnoria.provice_center.UserClientServerCollection;
import com.ralnoria.pushsys.AccessNodeClient2;
import com.ralnoria.pushsys.NioEngine;
import com.ralnoria.pushsys.StatusException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MqttSimpleCallback so the MQTT client can call connectionLost and publishArrived on
 * this instance once defineConnectionToBroker registers it. The HandlerLeak lint warning is
 * suppressed because _EventHandler is a non-static inner Handler that holds a reference to the
 * service.
 */
@SuppressLint("HandlerLeak")
public class PushMessageService2 extends Service implements MqttSimpleCallback {
	/**
	 * Also the name of the SharedPreferences file that onCreate reads the saved isConnect flag
	 * from.
	 */
	public static final String APP_ID = "useraccount_account.org.mosquitto.android.mqtt";

	private static Object mutex = new Object();

	// this is the log tag
	public static final String _TAG_ = "PushMessageService2";

	/**
	 * Passed as the clean-start flag to every MQTT connect; false asks the broker to keep the
	 * session and its subscriptions across reconnects.
	 */
	private static boolean cleanStart = false;
	/**
	 * One QoS entry per subscribed topic; subscribeToTopic sends a one-element topic array, so
	 * this array must stay the same length as that array.
	 */
	private static int[] qualitiesOfService = { 2 };
	/**
	 * generateClientId truncates ANDROID_ID to this many characters before it is used as the MQTT
	 * client id.
	 */
	public static final int MAX_MQTT_CLIENTID_LENGTH = 22;

	/**
	 * Shared across threads: defineConnectionToBroker replaces it, disconnectFromBroker sets it to
	 * null, and the MQTT ping thread copies it to a local before use so a concurrent replacement
	 * does not switch clients mid-ping.
	 */
	private static IMqttClient mqttClient = null;
	private static String appName = null;
	private static int iconID = 0;
	private static Class<?> notificationActivityClass = null;

	/**
	 * Holds "1" or "0". onCreate loads it from preferences and turns any value other than "0",
	 * including the empty default, into "1"; only "1" lets the network receiver, handleStart and
	 * the ping thread reconnect MQTT.
	 */
	private static String isConnect = "0";

	// Constants that are used in the code for communicating with our user (Activity)
	public static final String MQTT_STATUS_INTENT = "useraccount_account.org.mosquitto.android.mqtt.STATUS";
	/**
	 * Action of every status broadcast sent by broadcastServiceStatus.
	 */
	public static final String PUSH_STATUS_INTENT = "android.intent.action.MY_BROADCAST";
	public static final int MQTT_NOTIFICATION_ONGOING = 1;
	public static final int MQTT_NOTIFICATION_UPDATE = 2;
	public static final String MQTT_STATUS_MSG = "useraccount_account.org.mosquitto.android.mqtt.STATUS_MSG";
	public static final String MQTT_MSG_RECEIVED_INTENT = "useraccount_account.org.mosquitto.android.mqtt.MSGRECVD";
	public static final String MQTT_MSG_RECEIVED_TOPIC = "useraccount_account.org.mosquitto.android.mqtt.MSGRECVD_TOPIC";
	public static final String MQTT_MSG_RECEIVED_MSG = "useraccount_account.org.mosquitto.android.mqtt.MSGRECVD_MSGBODY";

	// Constants that are used in the code for internal Intents for scheduling the keep alives and reconnect attempts.
	public static final String MQTT_PING_ACTION = "useraccount_account.org.mosquitto.android.mqtt.PING";
	/**
	 * These actions name the broadcasts that the ping, PCS and NIO receivers are registered for
	 * and that the alarm PendingIntents fire.
	 */
	public static final String MQTT_PCS_ACTION = "useraccount_account.org.mosquitto.android.mqtt.PCS";
	public static final String MQTT_NIO_ACTION = "useraccount_account.nio";

	// Used to use a handler to start processes on the same thread as the service.
	private _EventHandler mEventSink;

	/**
	 * Message codes handled by _EventHandler. _ON_CONNECTION_FAILED is public and, with value 0,
	 * is also passed as the notificationType to notifyUser to pick its alarm path, distinct from
	 * the ongoing (1) and update (2) types.
	 */
	public static final int _ON_CONNECTION_FAILED = 0;
	private static final int _DO_CONNECT = 1;
	private static final int _PUSH_MSG = 2;
	private static final int _ON_LOGIN_OK = 3;

	/**
	 * Owns the looper that _EventHandler runs on; created in onCreate and quit in onDestroy.
	 */
	private HandlerThread mHandlerThread;

	/**
	 * Created once by the first onStartCommand and reused afterwards; onDestroy closes it and sets
	 * it to null, which makes _EventHandler ignore any message still queued.
	 */
	private AccessNodeClient2 mClient;
	/**
	 * Two alternative access-node addresses, refreshed from SystemParameterUtil in onStartCommand
	 * and in _onConnectFailed.
	 */
	private static String[] mServerUrl = new String[2];
	/**
	 * Index into mServerUrl, only ever 0 or 1; _onConnectFailed advances it after each failure.
	 */
	private int mServerIndex = 0;
	private static String mDevKey;
	private static String mAppChannel;

	/**
	 * Set to the running instance on every onStartCommand.
	 */
	public static PushMessageService2 sInstance = null;

	// status of mqtt connection.
	public enum MQTTConnectionStatus {
		INITIAL, CONNECTING, CONNECTED, NOTCONNECTED_WAITINGFORINTERNET, NOTCONNECTED_USERDISCONNECT, NOTCONNECTED_DATADISABLED, NOTCONNECTED_UNKNOWNREASON
	}

	// status of application - connected or not
	private MQTTConnectionStatus connectionStatus = MQTTConnectionStatus.INITIAL;

	/**
	 * Host of the MQTT broker; read from the stored push server address and replaced when
	 * connectToBroker fetches a new one.
	 */
	private String brokerHostName = "";
	private String topicName = "";
	// defaults - this sample uses very basic defaults for it's interactions
	// with message brokers
	private int brokerPortNumber = 1883;
	private MqttPersistence usePersistence = null;
	/**
	 * Interval in seconds between the ping alarms armed by scheduleNextPing.
	 */
	private short keepAliveSeconds = 40;
	private short keepAliveSeconds_PCS = 15;
	/**
	 * Cached MQTT client id; connect() resets it to null so the next generateClientId reads
	 * ANDROID_ID again.
	 */
	private String mqttClientId = null;

	private NetworkConnectionIntentReceiver netConnReceiver;
	private BackgroundDataChangeIntentReceiver dataEnabledReceiver;
	/**
	 * Receiver fields double as registration flags: non-null means registered. handleStart and
	 * connect register only when null, and disconnectFromBroker unregisters and nulls them.
	 */
	private static PingSender pingSender;
	private PCSSender pcsSender;
	/**
	 * The ping threads are kept so PingSender can skip starting a new one while the previous one
	 * is still alive.
	 */
	private static Thread threadMqttPing = null;
	private static NioSender nioSender;
	private static Thread threadNioPing = null;
	private int iMqttServer = -1;

	// receiver that notifies the Service when the user changes data use policy
	private class BackgroundDataChangeIntentReceiver extends
			BroadcastReceiver {
		/**
		 * Reacts to the background-data setting: when allowed, rebuilds the MQTT client and reruns
		 * handleStart; when disallowed, records the status and tears down the MQTT connection, its
		 * receivers and all notifications. Both paths run synchronously inside onReceive.
		 */
		@Override
		public void onReceive(final Context ctx, Intent intent) {
			// we protect against the phone switching off
			// by requesting a wake lock - we request the minimum possible wake
			// lock - just enough to keep the CPU running until we've finished
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			// A partial wake lock keeps the CPU running until the reconnect or teardown finishes;
			// it is released at the end of onReceive.
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
			wl.acquire();
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			if (cm.getBackgroundDataSetting()) {
				defineConnectionToBroker(brokerHostName);
				handleStart();
			} else {
				// user has disabled background data
				connectionStatus = MQTTConnectionStatus.NOTCONNECTED_DATADISABLED;
				broadcastServiceStatus(getText(R.string.not_connected_background_data_disabled).toString());

				// disconnect from mqtt server
				disconnectFromBroker(true);
			}

			wl.release();
		}
	}

	/**
	 * Receives notifications from the system when the network status changes.
	 */
	private class NetworkConnectionIntentReceiver extends BroadcastReceiver {

		/**
		 * On every connectivity change, starts two threads. The first, when online, posts
		 * _ON_CONNECTION_FAILED after 500 ms so the socket client is closed and reconnected on the
		 * new network. The second reconnects and resubscribes MQTT when isConnect is "1". Both
		 * hold a partial wake lock while running.
		 */
		@Override
		public void onReceive(final Context ctx, Intent intent) {
			System.out.println("NetworkConnectionIntentReceiver onReceive start");
			Log.e("myu", "NetworkConnectionIntentReceiver onReceive start");
			// Missing connectivity is only logged here; each worker thread checks isOnline itself.
			Boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (noConnectivity) {
				Log.i("myu", "netWork has lost");
				System.out.println("netWork has lost");
			}

			NetworkInfo tmpInfo = (NetworkInfo) (intent.getExtras()
					.get(ConnectivityManager.EXTRA_NETWORK_INFO));
			Log.i("myu", tmpInfo.toString() + " {isConnected = "
					+ tmpInfo.isConnected() + "}");
			System.out.println(tmpInfo.toString() + " {isConnected = "
					+ tmpInfo.isConnected() + "}");

			Thread tmpThread2 = new Thread(new Runnable() {
				public void run() {
					PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
					PowerManager.WakeLock wl = pm.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
					wl.acquire();

					if (isOnline()) {
						Message m = new Message();
						m.what = _ON_CONNECTION_FAILED;
						// 9999 is a marker that the handler only writes to its log when it
						// schedules the reconnect; it is not an error code from the client.
						m.arg1 = 9999;
						mEventSink.sendMessageDelayed(m, 500);
						Log.d(_TAG_, "my connect failed.");
					}
					wl.release();
				}
			});
			tmpThread2.start();

			// Runs the blocking MQTT connect off the receiver's main thread.
			Thread tmpThread = new Thread(new Runnable() {
				public void run() {
					PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
					PowerManager.WakeLock wl = pm.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
					wl.acquire();

					if (isOnline()) {
						if (isConnect.compareTo("1") == 0) {
							// isSubscribeError is set by subscribeToTopic when a subscribe found
							// no connection. If it is set, this broadcast only clears it and skips
							// the reconnect; the next connectivity change then reconnects. It is
							// also cleared whenever isConnect is not "1".
							if (!isSubscribeError) {
								Log.e("myu", "connectToBroker 1");
								if (connectToBroker()) {
									subscribeToTopic(topicName);
								}
							} else {
								isSubscribeError = false;
							}
						} else {
							isSubscribeError = false;
						}
					}
					wl.release();
				}
			});

			Log.e("myu", "NetworkConnectionIntentReceiver thread start");
			tmpThread.start();

			Log.e("myu", "NetworkConnectionIntentReceiver onReceive end");
		}
	}

	/**
	 * Receives AccessNodeClient2 events and forwards each one as a message to mEventSink so all
	 * recovery runs on the handler thread. Delays before the reconnect path: 10 s after a connect
	 * failure, communication error or app-channel failure, and 20 s after a login failure.
	 */
	public class CommunicationCallback implements AccessNodeClient2.CommCallback{
		/**
		 * Running total of push messages received, used only in the log line.
		 */
		private int count = 0;
		
		public CommunicationCallback(){}
		
		/**
		 * err 0 means the connection succeeded; nothing is queued then, and the login result
		 * arrives later through OnLoginFinish.
		 */
		public void OnConnectionFinish(int err){
			if (err != 0){
				Message m = new Message();
				m.what = PushMessageService2._ON_CONNECTION_FAILED;
				m.arg1 = err;			
				mEventSink.sendMessageDelayed(m, 1000 * 10);
				Log.d(_TAG_, "connect failed." + err);
			}else{
				Log.d(_TAG_, "connect OK." + err);
			}
		}
		
		/**
		 * On success, posts a "connected" ongoing notification under id 3 when isShowDebug is 1,
		 * otherwise removes id 3, then queues _ON_LOGIN_OK right away so the handler can register
		 * the app channel.
		 */
		public void OnLoginFinish(int err){
			if (err != 0){
				Message m = new Message();
				m.what = PushMessageService2._ON_CONNECTION_FAILED;
				m.arg1 = err;			
				mEventSink.sendMessageDelayed(m, 1000 * 20);
				Log.d(_TAG_, "login failed.");
			}else{
				// show my info--------------------------------------------
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification(R.drawable.connected, "", System.currentTimeMillis());
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                notification.flags |= Notification.FLAG_NO_CLEAR;
                
                Intent notificationIntent = new Intent();
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(PushMessageService2.this.getApplicationContext (), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setLatestEventInfo(PushMessageService2.this,getString(R.string.my_system_message_service),getString(R.string.connected), contentIntent);
                
                // Id 3 is shared by every debug status notification in this class, so each new
                // status replaces the previous one.
                if (ValtaBexApplication.isShowDebug == 1) 
                	nm.notify(3, notification);
                else
                	nm.cancel(3);
				// End show my info----------------------------------------
				Message m = new Message();
				m.what = PushMessageService2._ON_LOGIN_OK;
				m.arg1 = err;			
				mEventSink.sendMessage(m);
				Log.d(_TAG_, "login ok.");
			}
		}

		/**
		 * Any communication error shows a debug "disconnected" status under id 3 and queues the
		 * reconnect path 10 s later.
		 */
		public void OnCommunicationError(int err){
			Log.d(_TAG_, "comm err:." + err);
			// show my info--------------------------------------------
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.disconnected, "", System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            
            Intent notificationIntent = new Intent();
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(PushMessageService2.this.getApplicationContext (), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(PushMessageService2.this,getString(R.string.my_system_message_service),getString(R.string.disconnected), contentIntent);
            
            if (ValtaBexApplication.isShowDebug == 1) 
            	nm.notify(3, notification);
			// End show my info----------------------------------------
			Message m = new Message();
			m.what = _ON_CONNECTION_FAILED;
			m.arg1 = err;			
			mEventSink.sendMessageDelayed(m, 1000 * 10);
		}
		
		/**
		 * With debug enabled, the raw payload is appended to the log file before it is forwarded;
		 * the message text travels to the handler in Message.obj.
		 */
		public void OnRecvPushMessage(String msg, int seq){
			
			if (ValtaBexApplication.isShowDebug == 1){
				// show my info--------------------------------------------
				extractLogToFile(msg);
				// End show my info----------------------------------------
			}
			
			++count;
			Log.d(_TAG_, "total:[" + count+ "]Rece Push Message:" + msg + "seq:" + seq);
			Message m = new Message();
			m.what = _PUSH_MSG;
			m.obj = msg;
			mEventSink.sendMessage(m);		
		}
		
		/**
		 * A nonzero result sends the client through the same close, switch server and reconnect
		 * path as a connection failure.
		 */
		public void onAppChannelSetFinish(int result){
			Log.d(_TAG_, "app set:." + result);
			if (result != 0){
				Message m = new Message();
				m.what = _ON_CONNECTION_FAILED;
				m.arg1 = result;			
				mEventSink.sendMessageDelayed(m, 1000 * 10);
			}			
		}
	}

	/**
	 * Runs on mHandlerThread's looper, so message handling never blocks the main thread and
	 * messages are processed one at a time in order.
	 */
	public class _EventHandler extends Handler {
		public _EventHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Messages are handled only while mClient exists; after onDestroy nulls it, queued
		 * messages are dropped. A partial wake lock and a Wi-Fi lock are held for each message and
		 * released in the finally block even if a case throws.
		 */
		public void handleMessage(Message msg) {	
			Log.e("myu", "PushMessageService handleMessage: " + this + " " + msg.what + " " + mClient);
			
			if (mClient != null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NioEngine");
				wl.acquire();

				WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiManager.WifiLock wifiLock = manager.createWifiLock("NioEngine");
				wifiLock.acquire();
				
				try {
				switch (msg.what){
				// Closes the client, switches to the other server and schedules a single
				// _DO_CONNECT in 1 s.
				case _ON_CONNECTION_FAILED:
				{
					mClient.CloseClient();
					
					_onConnectFailed();
					
					Message m = new Message();
					m.what = _DO_CONNECT;
					// Removing pending _DO_CONNECT first collapses a burst of failures into one
					// reconnect instead of several overlapping ones.
					mEventSink.removeMessages(_DO_CONNECT);
					mEventSink.sendMessageDelayed(m, 1000);
					Log.i(_TAG_, "try to reconnect. " + msg.arg1);
				}
				break;
				// Starts the client against mServerUrl[mServerIndex]. On success nothing is
				// scheduled here; the connect and login callbacks continue the flow. A
				// StatusException is only logged, and no further _DO_CONNECT is queued from this
				// case.
				case _DO_CONNECT:
				{
					Log.i(_TAG_, "do connect to " + mServerUrl[mServerIndex]);
					try {
						// A nonzero start result switches server and retries: after 5 s when
						// ValtaBexApplication reports the device online, otherwise after 60 s.
						if (mClient.StartClient() != 0){
							_onConnectFailed();
														
							Message m = new Message();
							m.what = _DO_CONNECT;
							mEventSink.removeMessages(_DO_CONNECT);
							// retry sooner while the network is available
							Log.e("myu", "ValtaBexApplication.isOnline() " + ValtaBexApplication.isOnline());
							if (ValtaBexApplication.isOnline()){
								mEventSink.sendMessageDelayed(m, 1000 * 5);
							}else{
								mEventSink.sendMessageDelayed(m, 1000 * 60);
							}
						}
					} catch (StatusException e) {
						Log.d(_TAG_, e.getMessage());
					}
				}
				break;
				// Builds a notification from a push payload. The outer JSON carries "msg" (itself
				// a JSON string) and "app_id"; the inner object carries "_msg_code" and "_msg",
				// another JSON string whose fields depend on the code. Any missing key throws
				// JSONException, which is caught below, so no notification is posted for that
				// payload.
				case _PUSH_MSG:
				{
					Log.i(_TAG_, "push:" + (String)msg.obj);
					
					// show my info--------------------------------------------
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification(R.drawable.icon72, "", System.currentTimeMillis());
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.ledARGB = 0xffff00ff; // purple
                    
                    Intent notificationIntent = new Intent(PushMessageService2.this, NotificationActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notificationIntent.putExtra("NewSystemMessage", "1");                              				    
                    Log.e(_TAG_, "notificationIntent:" + notificationIntent + " " + this);
                    PendingIntent contentIntent = PendingIntent.getActivity(PushMessageService2.this.getApplicationContext (), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Log.e(_TAG_, "contentIntent:" + contentIntent);
                    notification.contentIntent = contentIntent;
                    String myMessage = "";
                    String myMessageTop = "";
                    String myMessageBottom = "";    
                    // Stays 0 when no branch matches, so the displayed time is then the epoch in
                    // local time.
                    Long tmpTimestamp = (long) 0;
                    String Language = getLocalLanguage();
                    int iconDraw = R.drawable.account_notification_left_3;
                    try
                    {
                           // Set to 1 by codes 1 to 5 and 0x103, and by 0x102 or 0x104 when assist
                           // is 1; code 0x101 and non-assist sensor alarms are shown only when
                           // isFilterAlarm is 0.
                           int isShow = 0;
                           Log.e(_TAG_, "(String)msg.obj) " + (String)msg.obj);
                           
                           // Parses the outer object, then the inner "msg" object, then the "_msg"
                           // object inside that one.
                           JSONObject jsonObject = new JSONObject((String)msg.obj);          
                           String message = jsonObject.getString("msg");
                           Log.e(_TAG_, "msg" + msg);
                           String app = jsonObject.getString("app_id");          
                           Log.e(_TAG_, "app" + app);

                           JSONObject j = new JSONObject(message);  
                           String live_m = j.getString("_msg");                         
                           Log.e(_TAG_, "_msg_code" + j.getInt("_msg_code"));
                           
                           // Code 1: a friend is watching live view; the top line is the device
                           // id, the middle line the device name.
                           if (j.getInt("_msg_code") == 1)
                           {
                        	   isShow = 1;
                   			   Log.e(_TAG_, "_msg_code 1");
                   			   JSONObject jsonObjectMsg = new JSONObject(live_m);          
                   			   String devID = jsonObjectMsg.getString("dev_id");          
                   			   String devName = jsonObjectMsg.getString("dev_name");       
                   			   String userID = jsonObjectMsg.getString("user_id");
                   			   String userName = jsonObjectMsg.getString("user_name");
                   			   Long timestamp = jsonObjectMsg.getLong("timestamp");
                   			   // The payload timestamp is in seconds and is converted to
                   			   // milliseconds, e.g. 90 becomes 90000.
                   			   tmpTimestamp = timestamp * 1000;
                   			   
                   			   Log.e(_TAG_, "devID" + devID);
                   			   Log.e(_TAG_, "devName" + devName);
                   			   Log.e(_TAG_, "userID" + userID);
                   			   Log.e(_TAG_, "userName" + userName);
                   			   Log.e(_TAG_, "timestamp" + timestamp);
                   			   
                   			   myMessageTop = devID;
                       		   myMessage = devName;
                       		   // getLocalLanguage returns Locale.toString(), so only the exact
                       		   // string "zh_CN" gets Chinese text; "zh" or "zh_TW" fall through to
                       		   // English.
                       		   if (Language.equals("zh_CN")){
                           		   myMessageBottom = "好友 " + userName + " 正在观看现场视频";	//Friend  xxxxx watching
                       		   }else{
                           		   myMessageBottom = "Friend " + userName + " is watching live view";
                       		   }
                           }else if (j.getInt("_msg_code") == 2){ 
                        	   isShow = 1;
                   			   JSONObject jsonObjectMsg = new JSONObject(live_m);          
                   			   String devID = jsonObjectMsg.getString("dev_id");          
                   			   String devName = jsonObjectMsg.getString("dev_name");  
                               Long timestamp = jsonObjectMsg.getLong("timestamp");     
                   			   tmpTimestamp = timestamp * 1000;
                   			   
                       		   myMessageTop = devID;
                       		   myMessage = devName;
                       		   if (Language.equals("zh_CN")){
                       			   myMessageBottom = "设备长时间离线，请检查网络";	//Device is not connected to network
                       		   }else{
                       			   myMessageBottom = "Device is not connected to network";
                       		   }
                       		   iconDraw = R.drawable.account_notification_left_2;
                           }else if (j.getInt("_msg_code") == 3){
                        	   isShow = 1;
                   			   JSONObject jsonObjectMsg = new JSONObject(live_m);          
                   			   String userID = jsonObjectMsg.getString("user_id");          
                   			   String userName = jsonObjectMsg.getString("user_name");       
                   			   String devOS = jsonObjectMsg.getString("dev_os");
                   			   String ip = jsonObjectMsg.getString("ip");
                               Long timestamp = jsonObjectMsg.getLong("timestamp");     
                   			   tmpTimestamp = timestamp * 1000;

                               myMessageTop = userID;
                       		   myMessage = userName;
                           	   if (Language.equals("zh_CN")){
                           		   if (devOS.equals("android")){
                           			   myMessageBottom = "使用安卓手机异常登录，如非本人操作，请尽快修改账户密码";
                           		   }else if (devOS.equals("ios") || devOS.equals("iphone")){
                           			   myMessageBottom = "使用苹果手机异常登录，如非本人操作，请尽快修改账户密码";
                           		   }else{
                           			   myMessageBottom = "使用其他手机异常登录，如非本人操作，请尽快修改账户密码";
                           		   }
                           	   }else{
                           		   myMessageBottom = "login using different phone";
                           	   }
                           	   iconDraw = R.drawable.account_notification_left_2;
                           }else if (j.getInt("_msg_code") == 4){
                        	   isShow = 1;
                   			   JSONObject jsonObjectMsg = new JSONObject(live_m);          
                   			   String userID = jsonObjectMsg.getString("user_id");          
                   			   String userName = jsonObjectMsg.getString("user_name");       
                   			   String devOS = jsonObjectMsg.getString("dev_os");
                               Long timestamp = jsonObjectMsg.getLong("timestamp");     
                   			   tmpTimestamp = timestamp * 1000;
                   			   
                               myMessageTop = userID;
                       		   myMessage = userName;
                           	   if (Language.equals("zh_CN")){
                           		   if (devOS.equals("android")){
                           			   myMessageBottom = "账户绑定到新的安卓设备，作为常用安全终端";
                           		   }else if (devOS.equals("ios") || devOS.equals("iphone")){
                           			   myMessageBottom = "账户绑定到新的苹果设备，作为常用安全终端";
                           		   }else{
                           			   myMessageBottom = "账户绑定到新的其他设备，作为常用安全终端";
                           		   }
                           	   }else{
                           		   myMessageBottom = "Account bind to new deivce";
                           	   }                        	   
                           }else if (j.getInt("_msg_code") == 5){
                        	   isShow = 1;
                   			   JSONObject jsonObjectMsg = new JSONObject(live_m);          
                   			   String user_id_from = jsonObjectMsg.getString("user_id_from");          
                   			   String user_name_from = jsonObjectMsg.getString("user_name_from");       
                   			   String user_id_to = jsonObjectMsg.getString("user_id_to");
                   			   String dev_id = jsonObjectMsg.getString("dev_id");
                   			   String dev_name = jsonObjectMsg.getString("dev_name");
                               Long timestamp = jsonObjectMsg.getLong("timestamp");     
                   			   tmpTimestamp = timestamp * 1000;
                   			   
                               myMessageTop = user_id_from;
                       		   myMessage = user_name_from;
                           	   if (Language.equals("zh_CN")){
                           		   myMessageBottom = "分享现场" + dev_name + " 给您，欢迎访问现场";	//Friend  user shared                                                                                                       
                           	   }else{
                           		   myMessageBottom = "share " + dev_name + "to you";
                           	   }                           	   
                           }else if (j.getInt("_msg_code") == 0x101){
                   			   JSONObject jsonObjectMsg = new JSONObject(live_m);          
                   			   String devID = jsonObjectMsg.getString("dev_id");          
                               Long timestamp = jsonObjectMsg.getLong("timestamp");     
                   			   tmpTimestamp = timestamp * 1000;
                   			   
                       		   myMessageTop = devID;
                    		   myMessage = "";
                       		   if (Language.equals("zh_CN")){
                        		   myMessageBottom = "报警:" + getText(R.string.MotionDetectionAlarm).toString(); //Motion detection alarm
                       		   }else{
                       			   myMessageBottom = "Alarm: " + getText(R.string.MotionDetectionAlarm).toString(); //Motion detection alarm
                       		   }
                       		   iconDraw = R.drawable.account_notifcation_left_1;
                           }else if ((j.getInt("_msg_code") == 0x102) || (j.getInt("_msg_code") == 0x104)){
                   			   JSONObject jsonObjectMsg = new JSONObject(live_m);          
                   			   String devID = jsonObjectMsg.getString("dev_id");  
                   			   String moduleID = jsonObjectMsg.getString("module_id");      
                               Long timestamp = jsonObjectMsg.getLong("timestamp");  
                               int assist  = jsonObjectMsg.getInt("assist");
                   			   tmpTimestamp = timestamp * 1000;
                               int category = jsonObjectMsg.getInt("category"); 
                               String data = jsonObjectMsg.getString("data"); 
                               String moduleType = "";
                               
                               // Category 1 is the PIR sensor, 2 a door sensor whose label depends
                               // on data being "door_opend" or "door_closed", and 3 the smoke
                               // detector; any other category or door data leaves the label empty.
                               if (category == 1){
                            	   moduleType = getText(R.string.PIRMotionSensor).toString();
                               }else if (category == 2){
                            	   if (data.equals("door_opend")){
                            		   moduleType = getText(R.string.DoorSensor1).toString();
                            	   }else if (data.equals("door_closed")){
                            		   moduleType = getText(R.string.DoorSensor2).toString();
                            	   }
                               }else if (category == 3){
                            	   moduleType = getText(R.string.SmokeDetector).toString();
                               }
                   			   
                       		   myMessageTop = devID;
                       		   String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
                			   while (moduleIDNew.length() < 6){
                				   moduleIDNew = "0" + moduleIDNew;
                			   } 
                       		   
                        	   String cameraNameTmp = "";
                 			   // Takes the first column of the first row for devID; no row, a null
                 			   // cursor or a null value leaves the name empty. The cursor is
                 			   // closed after reading.
                 			   Cursor cursor = SQLHelper.GetAccountCameraName(db, devID);
                 			   if (cursor != null){
                 				   if (cursor.getCount() > 0){
                     				   cursor.moveToFirst();
                     				   String cameraName = cursor.getString(0);
                     				   if (cameraName != null){
                     					   cameraNameTmp = cameraName;
                     				   }              					   
                 				   }
                 				   cursor.close();
                 			   }
                       		   myMessage = cameraNameTmp;
                       		   if (Language.equals("zh_CN")){
                        		   myMessageBottom = "报警:" + moduleType; //Alarm
                       		   }else{
                        		   myMessageBottom = "Alarm: " + moduleType; //Alarm
                       		   }
                       		   
                       		   // For assist alarms the bottom line becomes label(channel) plus the
                       		   // assist text, and the alarm is always shown. The channel is looked
                       		   // up with module_id parsed as a decimal int.
                       		   if (assist == 1){
                                   String channelNameTmp = "";
                       		       Cursor cursor2 = SQLHelper.GetChannelName2(db, devID ,Integer.parseInt(moduleID));
                     			   if (cursor2 != null){
                     				   if (cursor2.getCount() > 0){
                     					   cursor2.moveToFirst();
                         				   String channelName = cursor2.getString(0);
                         				   if (channelName != null){
                             				   channelNameTmp = channelName;
                         				   }               					   
                     				   }
                     				   cursor2.close();
                     			   }
                      		   	   myMessageBottom = moduleType + "(" + channelNameTmp + ")" + getString(R.string.my_assist_alarm);
                      		   	   isShow = 1;
                       		   }
                       		   iconDraw = R.drawable.account_notifcation_left_1;
                           }else if (j.getInt("_msg_code") == 0x103){ // EX Code
                        	   isShow = 1;
                   			   JSONObject jsonObjectMsg = new JSONObject(live_m);          
                   			   String devID = jsonObjectMsg.getString("dev_id");  
                   			   String moduleID = jsonObjectMsg.getString("module_id");      
                               Long timestamp = jsonObjectMsg.getLong("timestamp");  
                   			   tmpTimestamp = timestamp * 1000;
                               int excode  = jsonObjectMsg.getInt("ex_code"); 
                               String exCode = "";
                               
                               if (excode == 0x1001){
                            	   exCode = getText(R.string.my_low_voltage).toString();
                               }
                               
                       		   myMessageTop = devID;
                       		   // Shows the decimal module id as upper-case hex padded to six
                       		   // digits, e.g. "255" becomes "FF" and then "0000FF".
                       		   moduleID = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
                			   while (moduleID.length() < 6){
                				   moduleID = "0" + moduleID;
                			   } 
                       		   
                       		   myMessage = moduleID;
                       		   if (Language.equals("zh_CN")){
                        		   myMessageBottom = exCode; //Alarm
                       		   }else{
                        		   myMessageBottom = exCode;
                       		   }
                       		   iconDraw = R.drawable.account_notification_left_2;
                           }
                           
                           // Formats the event time. The default pattern is "yyyy-MM-dd HH:mm:ss";
                           // for zh_CN, an event on today's date shows only HH:mm, another day of
                           // this year shows month and day, and another year shows the full date.
                           // All comparisons use the device's local time zone.
                           Long tmpLong = tmpTimestamp;
                 		   Log.e("mqtt", "tmpLong: " + tmpLong);
                 		   Timestamp timestamp = new Timestamp(tmpLong);
                 		   
                  		   int yearNow, yearTmp, monthNow, monthTmp, dateNow, dateTmp, hoursTmp;           		   
                  		   Calendar calendar = Calendar.getInstance();
                  		   yearNow = calendar.getTime().getYear();
                  		   monthNow = calendar.getTime().getMonth();
                  		   dateNow = calendar.getTime().getDate();
                  		   calendar.setTimeInMillis(tmpLong);
                  		   yearTmp = calendar.getTime().getYear();
                  		   monthTmp = calendar.getTime().getMonth();
                  		   dateTmp = calendar.getTime().getDate();
                  		   hoursTmp = calendar.getTime().getHours();
                 		   
                 		   Log.e("mqtt", "timestamp: " + timestamp);
                		   // A fresh SimpleDateFormat is created per message, so no formatter is
                		   // shared between threads.
                		   SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                		   if (Language.equals("zh_CN")){
                			   if (yearNow == yearTmp){
                				   if ((monthNow == monthTmp) && (dateNow == dateTmp)){
                					   df = new SimpleDateFormat("HH:mm"); 
                				   }else{
                					   df = new SimpleDateFormat("MM月dd日");
                				   }
                			   }else{
                				   df = new SimpleDateFormat("yyyy年MM月dd日");
                			   }               			   
                		   }
                 		   String str = df.format(timestamp);

                           // The custom layout has one icon and four text fields: top id, name,
                           // message line and time.
                           RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.account_system_notification);
                           contentView.setImageViewResource(R.id.imageView1, iconDraw);             
                           contentView.setTextViewText(R.id.textView1, myMessageTop);
                           contentView.setTextViewText(R.id.textView2, myMessage);
                           contentView.setTextViewText(R.id.textView3, myMessageBottom);
                           contentView.setTextViewText(R.id.textView4, str);
                           notification.contentView = contentView;
                           SetBigView(notification,contentView);
                           
                           Log.e(_TAG_, "notification" + notification);
                           // A random id from 10 to 1000008 (nextInt gives 0 to 999998, plus 10)
                           // gives each push its own notification instead of replacing the last
                           // one; two pushes can still draw the same id.
                           Random rand=new Random();
                           int n=rand.nextInt(999999)+10;
                           	
                           // Posting is skipped only for alarms left at isShow 0 while
                           // isFilterAlarm is nonzero.
                           if ((isShow == 1) || (ValtaBexApplication.isFilterAlarm == 0)){
                            	nm.notify(n, notification);
                           }
                    }catch (JSONException e)
                    {
                    	e.printStackTrace();
                    }                                                                              
				}
				break;				
				// After login, asks the server to set app channel "10000"; the answer arrives
				// through onAppChannelSetFinish. An IOException here closes the client, switches
				// server and reconnects in 1 s, just like a connection failure.
				case _ON_LOGIN_OK:
				{
					// register for push message
					try {
						mClient.RequestSetAppChannel(mAppChannel, "set");
					} catch (IOException e) {
						e.printStackTrace();
						
						mClient.CloseClient();
						
						_onConnectFailed();
						
						Message m = new Message();
						m.what = _DO_CONNECT;
						mEventSink.removeMessages(_DO_CONNECT);
						mEventSink.sendMessageDelayed(m, 1000);
						Log.i(_TAG_, "try to reconnect. " + msg.arg1);
					}
				}
				break;
				default:
				break;
				}
				} finally {
					// Releases the Wi-Fi lock and wake lock acquired at the top of handleMessage.
					wifiLock.release();
					wl.release();
				}
				// Called only while mClient is non-null, so dropped messages also skip the base
				// Handler.
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Reloads both server addresses so changes to the stored settings take effect on the next
	 * attempt, then moves to the other server and points the client at it. mClient must be
	 * non-null when this is called.
	 */
	private void _onConnectFailed(){
		mServerUrl[0] = SystemParameterUtil.getMessageServerIP1(getApplicationContext());
		mServerUrl[1] = SystemParameterUtil.getMessageServerIP2(getApplicationContext());
		// switch between the two message servers alternately
		++mServerIndex;
		// Wraps the index, so failures alternate between the servers: 0 becomes 1, and 1 becomes
		// 2, which resets to 0.
		if (mServerIndex == 2){mServerIndex = 0;}
		Log.e("myu", "_onConnectFailed " + mServerUrl[0] + " " + mServerUrl[1] + " " + mServerIndex);
		mClient.setmAccessNodeURI(mServerUrl[mServerIndex]);
	}

	/**
	 * True only when the flag is exactly "1".
	 */
	public static boolean isConnect() {
		return isConnect.compareTo("1") == 0;
	}

	public static String getAppName() {
		return appName;
	}

	public static void setAppName(String appName) {
		PushMessageService2.appName = appName;
		PushMessageService2.appName = "Camera Notification Service";
	}

	public static int getIconID() {
		return iconID;
	}

	public static void setIconID(int iconID) {
		PushMessageService2.iconID = iconID;
	}

	public static Class<?> getNotificationActivityClass() {
		return notificationActivityClass;
	}

	public static void setNotificationActivityClass(Class<?> notificationActivityClass) {
		PushMessageService2.notificationActivityClass = notificationActivityClass;
	}

	// device id (or the wifi MAC address if there is none), used as the topic name
	public String getLocaldeviceId(Context _context) {
		// Prefers the telephony device id. When that is null or blank, it uses the Wi-Fi MAC
		// address, and any non-blank result gets the "account_wiseye_" prefix. Returns null when
		// neither source yields a value, and onCreate uses the result as the MQTT topic.
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		Log.i("", "Orin-----deviceId-----" + deviceId);
		if (deviceId == null || deviceId.trim().length() == 0) {
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			// Colons are replaced with "a", e.g. "12:34" becomes "12a34".
			deviceId = mac != null ? mac.replaceAll(":", "a") : null;
		}
		if (deviceId != null && deviceId.trim().length() > 0) {
			deviceId = "account_wiseye_" + deviceId;
		}
		return deviceId;
	}

	/**
	 * Binding is not supported; the service is used only as a started service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Appends a line to the push log file on external storage
	private String extractLogToFile(String logdata)
	{
		// Appends the line plus CRLF to mypush.log under the external storage directory and
		// returns the file path, or null when writing fails. The directory is not created here, so
		// a missing directory makes FileWriter throw and the method return null.
		String logfile = null;
		String path = Environment.getExternalStorageDirectory()+"/account_wiseye_/";
	    logfile = path + "mypush.log";
	    // FileWriter opened in append mode keeps earlier log lines.
	    File fout = new File(logfile);
	    FileWriter FW =null;
	    try{
          FW = new FileWriter(fout,true);
          logdata += "\r\n";
          FW.write(logdata);
          FW.close();
	    }catch (IOException e){
            if (FW != null) {
                try {
                    FW.close();
                } catch (IOException ioe) {
                }
		    }
		    logfile = null;
	    }
	    return logfile;
	}
	/************************************************************************/
    /*    method: getLocalLanguage                                     */
    /*    Description: get Local Language                                   */
    /************************************************************************/
    public String getLocalLanguage(){
        // Locale.toString() has the form language_COUNTRY, e.g. "en_US"; callers compare the
        // result against "zh_CN".
        Locale mLocale = Locale.getDefault();
        Log.i("","xxOrin-----------mLocale.toString():---"+mLocale.toString());
        return mLocale.toString();
    }
    
	/************************************************************************/
    /*    method: SetBigView                                     */
    /*    Description: set the big content view and max priority           */
    /************************************************************************/
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) public void SetBigView(Notification tmpNotification, RemoteViews tmpRemoteView){
    	// Uses the same layout as the expanded view and sets maximum priority so the notification
    	// ranks near the top and can show expanded. Both fields exist from Jelly Bean, which the
    	// TargetApi annotation records.
    	try {
	    	tmpNotification.bigContentView = tmpRemoteView;
	        tmpNotification.priority = Notification.PRIORITY_MAX;
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
	@Override
	public void onCreate() {
		// Order matters: the NIO engine starts first, then the handler thread that will own
		// mEventSink, then the database, and finally the MQTT side when serviceMerged is 1.
		try {
			NioEngine.Instance().Start(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// create a thread for receiving messages from the mclient
		mHandlerThread = new HandlerThread("Message Handler Thread") {
            @Override
			protected void onLooperPrepared() {
				Looper looper = getLooper();
				if (looper != null) {
					mEventSink = new _EventHandler(looper);
				} else {
					Log.d("test_map", "Looper is null");
				}
			}
		};
		mHandlerThread.start();		
		// end create thread
		
		// create dbhelper
		SQLHelper = new dbHelper(getApplicationContext(), "db", null, 13);
        db = SQLHelper.getWritableDatabase();

        if (ValtaBexApplication.serviceMerged == 1){
        	connectionStatus = MQTTConnectionStatus.INITIAL;
	
			SharedPreferences settings = getSharedPreferences(APP_ID, MODE_PRIVATE);
	
			// get the broker settings
			brokerHostName = SystemParameterUtil.getPushServerIP(getApplicationContext());
	    	topicName = getLocaldeviceId(getApplicationContext());
	    	// An empty or missing value becomes "1", so MQTT connecting is enabled unless "0" was
	    	// saved.
	    	isConnect = settings.getString("isConnect", "");
	    	Log.e("mqtt", "isConnect:" + isConnect);
	    	if (isConnect.compareTo("0") != 0){
	    		isConnect = "1";
	    	}
	    			
	    	// register to be notified whenever the user changes their preferences
	    	// relating to background data use
			dataEnabledReceiver = new BackgroundDataChangeIntentReceiver();
			registerReceiver(dataEnabledReceiver, new IntentFilter(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED));
	
			// define the connection to the broker
			defineConnectionToBroker(brokerHostName);
	
	    	// handleStart joins network threads, so it runs on its own thread and onCreate returns
	    	// without waiting for the broker.
	    	new Thread(new Runnable() {
				public void run() {
					handleStart();
				}
			},"MQTTservice").start();
        }
    	
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Teardown order: stop the NIO engine, detach the callback, close the client, then null
		// mEventSink and mClient so any queued handler message is ignored.
		Log.e(_TAG_, "onDestroy");

		NioEngine.Instance().Stop();
		Log.e(_TAG_, "onDestroy1");
		// Clearing the callback first detaches CommunicationCallback, whose methods post to
		// mEventSink, before the client is closed and mEventSink is nulled.
		mClient.setmCommCallback(null);
		Log.e(_TAG_, "onDestroy2");
		mClient.CloseClient();
		Log.e(_TAG_, "onDestroy3");
		mEventSink = null;
		// Disconnecting with true also unregisters the network and ping receivers and cancels
		// every notification.
		mClient = null;
		if (ValtaBexApplication.serviceMerged == 1){
			// disconnect immediately
			broadcastServiceStatus("destroy");
			disconnectFromBroker(true);
			// inform the app that the app has successfully disconnected
			broadcastServiceStatus(getText(R.string.disconnected).toString());
	
	        // try not to leak the listener
	        if (dataEnabledReceiver != null) {
		        unregisterReceiver(dataEnabledReceiver);
		        dataEnabledReceiver = null;
	        }			
		}
		// Stops the handler looper; the database is closed only after that.
		mHandlerThread.quit();
		db.close();
		super.onDestroy();
		Log.e(_TAG_, "onDestroy End");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(_TAG_, "onStartCommand");
		// Can run many times. Server addresses and the device key are refreshed on each call, but
		// the client, its callback and the first _DO_CONNECT are set up only on the first call.
		sInstance = this;
		mServerUrl[0] = SystemParameterUtil.getMessageServerIP1(getApplicationContext());
		mServerUrl[1] = SystemParameterUtil.getMessageServerIP2(getApplicationContext());
		mDevKey = ValtaBexApplication.getLocaldeviceId(getApplicationContext());
		// The app channel id is fixed and is sent after each login in the _ON_LOGIN_OK case.
		mAppChannel = "10000";
		if (mClient == null) {
			mClient = new AccessNodeClient2(mDevKey, null);
			CommunicationCallback callback = new CommunicationCallback();
			mClient.setmCommCallback(callback);
			Log.d(_TAG_, "server:" + mServerUrl[0] + "###" + mServerUrl[1] + "###" + mDevKey + "$$$" + mAppChannel);

			// wait for the handler thread to create the event handler
			for (int retry = 10; mEventSink == null && retry >= 0; retry--) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// If the handler never appears, the client exists but no connect is queued, and later
			// calls skip this block because mClient is already set.
			if (mEventSink != null) {
				Message m = new Message();
				m.what = _DO_CONNECT;
				mEventSink.removeMessages(_DO_CONNECT);
				mEventSink.sendMessageDelayed(m, 1000);
			} else {
				Log.e(_TAG_, "Service start failed.");
			}
		}
		// Runs on every call and resets the target to the first server and port 1902; mServerIndex
		// is not reset. The first connect is delayed 1 s, so these values are in place before
		// StartClient runs.
		mClient.setmAccessNodeURI(mServerUrl[0]);
		mClient.setmAccessNodePort(1902);
		return super.onStartCommand(intent, Service.START_FLAG_REDELIVERY, startId);
	}

	// called from the thread created in onCreate or on a
	// connectivity change - either dropped connection or newly available
	// connection
	synchronized void handleStart() {			
		// Synchronized on the service, so the onCreate thread and the background-data receiver
		// cannot run it concurrently. A null mqttClient, left by a failed
		// defineConnectionToBroker, stops the service instead.
		Log.e("mqtt", "handleStart Start");
		
		if (mqttClient == null) {
			this.stopSelf();
		} else {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			// When background data is off, nothing else is done here; the background-data receiver
			// calls handleStart again once the setting changes.
			if (!cm.getBackgroundDataSetting()) {
				// user doesn't want us to use the background data - we're done
	
				connectionStatus = MQTTConnectionStatus.NOTCONNECTED_DATADISABLED;
				broadcastServiceStatus(getText(R.string.not_connected_background_data_disabled).toString());
	
				// we have a listener running that will notify us when this
				// preference changes, and will call handleStart again when it
				// gets changed, so we don't need to do anything here
	
			} else {
				
				rebroadcastStatus();
				rebroadcastReceivedMessages();
	
				// check if we are already connected.
				if (!isAlreadyConnected()) {
					// Marking CONNECTING first makes connectionLost ignore drops that happen while
					// this attempt is in progress.
					connectionStatus = MQTTConnectionStatus.CONNECTING;
	
					// send an intent to notify the user that they are now notConnected
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification(R.drawable.disconnected, "", System.currentTimeMillis());
		            notification.flags |= Notification.FLAG_AUTO_CANCEL;
		            notification.flags |= Notification.FLAG_ONGOING_EVENT;
		            
		            Intent notificationIntent = new Intent();
		            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext (), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		            notification.setLatestEventInfo(this,getString(R.string.my_system_message_service),getString(R.string.disconnected), contentIntent);
		            
		            // The status notification is posted only in debug mode, under the shared id 3.
		            if (ValtaBexApplication.isShowDebug == 1) 
		            	nm.notify(3, notification);
	
					if (isOnline()) {
						Log.e("mqtt", "handleStart 1");
	
						if (isConnect.compareTo("1") == 0) {
							Log.e("mqtt", "handleStart 2");							
								// make a connection to the broker
								// this is done in a separate thread, as it may cause a
								// signifcant delay
								// we don't want to do network access in the same thread
								// as the caller
								Thread tmpThread = new Thread(new Runnable() {
									public void run() {
										// Arms the PCS alarm one second ahead and resets
										// connectRetry so connectToBroker gets its full retry
										// budget. The thread is joined, so handleStart returns
										// only after the connect and subscribe attempt.
										scheduleNextPCS(1);
										Log.e("myu", "connectToBroker 3");
										connectRetry = 0;
										if (connectToBroker()) {
											subscribeToTopic(topicName);
										}
									}
								});
								tmpThread.start();
								try {
									tmpThread.join();
								} catch (InterruptedException e) {
								}
						}
					} else {
						// send an intent to notify the application that we are
						// waiting for the network
						// (NO route to internet)
	
						connectionStatus = MQTTConnectionStatus.NOTCONNECTED_WAITINGFORINTERNET;
						broadcastServiceStatus(getText(R.string.waiting_for_network_connection).toString());
					}
				}

				// changes to the phone's network - such as bouncing between
				// WiFi and mobile data networks
				// we may loose our broker connection here
				//Listen for network connectivity change
				if ( netConnReceiver == null) {
					// Registered once; later connectivity changes drive the reconnects in
					// NetworkConnectionIntentReceiver.
					netConnReceiver = new NetworkConnectionIntentReceiver();
					registerReceiver(netConnReceiver,  new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				}
	
				// register the receivers for the wake up intents
				Log.e("myu", "pingSender " + pingSender);

				// pingSender is static, so a second service instance reuses an existing
				// registration rather than adding another.
				if (pingSender == null) {
					pingSender = new PingSender();
					Log.e("myu", "pingSender " + pingSender);
					registerReceiver(pingSender, new IntentFilter(MQTT_PING_ACTION));
				}

				Log.e("myu", "nioSender " + nioSender);
				if (nioSender == null) {
					nioSender = new NioSender();
					Log.e("myu", "nioSender " + nioSender);
					registerReceiver(nioSender, new IntentFilter(MQTT_NIO_ACTION));
					scheduleNextNio();
				}

				// The first ping alarm is armed only when the PCS receiver is first registered;
				// after that, PingSender re-arms the alarm each time it fires.
				if (pcsSender == null) {
					pcsSender = new PCSSender();
					registerReceiver(pcsSender, new IntentFilter(MQTT_PCS_ACTION));
					// Schedule the next keepalive ping
					scheduleNextPing();
				}
				
				Log.e("mqtt", "handleStart End");
			}
		}
	}

	// handles notifying any activities that are tuned
	// to this service of changes to the service's state

	private void broadcastServiceStatus(String statusDescription) {
		Log.e("PushMessageService2", "broadcast");
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PUSH_STATUS_INTENT);
		sendBroadcast(broadcastIntent);
	}

	private void broadcastReceivedMessage(String topic, String message) {
		// pass a message received from the MQTT server on to the Activity
		// UI (for times when it is running / active) so that it can be
		// displayed
		// in the app GUI
		Intent broadcastIntent = new Intent();
		// Forwards the topic and payload as string extras.
		broadcastIntent.setAction(MQTT_MSG_RECEIVED_INTENT);
		broadcastIntent.putExtra(MQTT_MSG_RECEIVED_TOPIC, topic);
		broadcastIntent.putExtra(MQTT_MSG_RECEIVED_MSG, message);
		sendBroadcast(broadcastIntent);
	}

	private void notifyUser(String alert, String title, String body, int notificationType) {
		// This is the instantiation of the "Service" that we're interested in.
		// Although it can look confusing, in this instance NOTIFICATION_SERVICE
		// does not relate to 'Service' in the sense of the application Service
		// that MQTT is running in. The NOTIFICATION_SERVICE is actually an
		// OS Service (a local variable called nm) that is being instantiated
		// to facilitate messages to the user.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Types 1 and 2 pick a disconnected or connected icon with ongoing, non-clearable flags;
		// for type 0 the switch leaves this null and the alarm path below builds notificationLast
		// instead.
		Notification notification = null;
		switch (notificationType){
		case MQTT_NOTIFICATION_ONGOING:
			notification = new Notification(R.drawable.disconnected, alert, System.currentTimeMillis());
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;  
			break;
		case MQTT_NOTIFICATION_UPDATE:
			notification = new Notification(R.drawable.connected, alert, System.currentTimeMillis());
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;   
            break;
		default:
			break;
		}
		// This pending intent (PendingIntent) allows the OS Notification service to 
		// start an activity (NotificationActivity) on behalf of my application (MQTT).
        
		if (notificationType == _ON_CONNECTION_FAILED){		
			// Every alarm body is written to the alarm record file before parsing, whatever its
			// format.
			AlarmRecordFileManager recordManager = new AlarmRecordFileManager();
			recordManager.WriteRecord(getApplicationContext(), body);

			Boolean isMD = false;
	        // Alarm bodies are '&'-separated: field 0 "CameraAlarm", field 2 the camera id, field
	        // 3 the time in seconds, field 4 the alarm type, field 6 the proof count, and proof
	        // names at fields 8, 10 and so on. Fewer than four fields leaves the body text and a
	        // zero time.
	        String[] tmpText = ((String)body).split("&");
	       
	        int numProof = 0;
			String tmpBody = new String(body);
			Long tmpLong = (long) 0;
	        if (tmpText.length >= 4){
	        	if (tmpText[0].equals("CameraAlarm") ){
	        		tmpLong = Long.parseLong(tmpText[3]) * 1000;        			   
	        		Log.e("mqtt", "tmpLong: " + tmpLong);
	        		Timestamp timestamp = new Timestamp(tmpLong);
	        		Log.e("mqtt", "timestamp: " + timestamp);
	        		// The default message line is the alarm time as "MM-dd HH:mm:ss".
	        		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
	        		String str = df.format(timestamp);
	        		tmpBody = new String(str);
	        		
	        		if (tmpText.length >= 7){
	        			numProof = Integer.parseInt(tmpText[6]);
	        			// The count is checked against the fields present. For
	        			// "CameraAlarm&x&42&90&11&y&2&a&p1&b&p2" there are 11 fields, (11-7)/2 =
	        			// 2, so count 2 stores proofs "p1" and "p2" for camera 42; a count of 3
	        			// would store none.
	        			if (numProof > 0 && numProof <= (tmpText.length - 7) / 2){
	        				for (int i = 0; i < numProof; i ++){
	        			        String proof = tmpText[2] + "/" + tmpText[8 + (i * 2)];
	        			        Log.e("myu", "proof: " + proof);
	        			        SQLHelper.WriteCameraAlarmProof(db, Integer.valueOf(tmpText[2]), tmpText[8 + (i * 2)]);
	        				}
	        			}
	        		}
	        		   
	        		String Language = "";
	        		String sAlarmType = "";
        			if (tmpText.length >= 5){
	        			// Type "11" is motion detection: it sets isMD, which selects the second
	        			// left-hand icon, and uses the picture-change text.
	        			if (tmpText[4].equals("11")){                        		
	        				isMD = true;
	        				if (("Wiseye".equals("AlarmSecur")) || ("Wiseye".equals("CloudAlarmCam"))){
	        					Language = getText(R.string.MotionDetectionAlarm).toString();
	        				}else{
	        					Language = getString(R.string.my_picture_change);
	        				}
	        			}else{
	        				// Types "0" to "16" map to sensor labels; any other value leaves the
	        				// label empty.
	        				sAlarmType = tmpText[4];
	        				if (sAlarmType.equals("0")){
	        					Language = getText(R.string.RCSOSKey).toString();                        			
	        				}else if (sAlarmType.equals("1")){
	        					Language = getText(R.string.PIRMotionSensor).toString();                       			
	        				}else if (sAlarmType.equals("2")){
	        					Language = getText(R.string.DoorSensor1).toString();                       			
	        				}else if (sAlarmType.equals("3")){
	        					Language = getText(R.string.SmokeDetector).toString();                       			
	        				}else if (sAlarmType.equals("4")){
	        					Language = getText(R.string.GasDetector).toString();                       			
	        				}else if (sAlarmType.equals("5")){
	        					Language = getText(R.string.IRPhotoBeamDetector).toString();                       			
	        				}else if (sAlarmType.equals("6")){
	        					Language = getText(R.string.GlassBrokenSensor).toString();                       			
	        				}else if (sAlarmType.equals("7")){
	        					Language = getText(R.string.WaterSensor).toString();                       			
	        				}else if (sAlarmType.equals("8")){
	        					Language = getText(R.string.PanicButton).toString();                       			
	        				}else if (sAlarmType.equals("9")){
	        					Language = getText(R.string.SOSMedicalHelp).toString();                       			
	        				}else if (sAlarmType.equals("10")){
	        					Language = getText(R.string.HijackAlarm).toString();                       			
	        				}else if (sAlarmType.equals("11")){
	        					Language = getText(R.string.MotionDetectionAlarm).toString(); 
	        				}else if (sAlarmType.equals("12")){
	        					Language = getText(R.string.Water_Detector).toString(); 	        				                   			
	        				}else if (sAlarmType.equals("13")){
	        					Language = getText(R.string.Vibration_Detector).toString(); 	        				                   			
	        				}else if (sAlarmType.equals("14")){
	        					Language = getText(R.string.CID_Detector).toString(); 	        				                   			
	        				}else if (sAlarmType.equals("15")){
	        					Language = getText(R.string.TEMP_Detector).toString(); 	        				                   			
	        				}else if (sAlarmType.equals("16")){
	        					Language = getText(R.string.DoorSensor2).toString(); 	        				                   			
	        				}
	        			}
        			}
	        		String Language2 = getLocalLanguage();
	               	// For zh_CN the message line is just the label; otherwise it is the time text
	               	// followed by a space and the label.
	               	if (Language2.equals("zh_CN")){
	               		   SimpleDateFormat df2 = new SimpleDateFormat("HH时mm分ss秒"); 
	               		   String str2 = df2.format(timestamp);
	               		   tmpBody = Language;
	               	}else{
	               	       tmpBody += " " + Language;
	               	}                        		        		   
	        	}
	        }
			// mutexNotification guards notificationLast and isNotificationThread, which
			// notifyDelay also reads. A newer alarm replaces any notification still waiting, so
			// alarms arriving within the one-second delay collapse into one showing the latest.
			synchronized (mutexNotification)
			{
				if (notificationLast != null)
				{
					Log.e("myu", "notificationLast last exist");
					notificationLast = null;
				}
	            // Uses the default lights, sound and vibration, and the notification is removed
	            // when tapped.
	            notificationLast = new Notification(R.drawable.icon72, alert, System.currentTimeMillis());  
	            notificationLast.defaults |= Notification.DEFAULT_LIGHTS;
	            notificationLast.defaults |= Notification.DEFAULT_SOUND;
	            notificationLast.defaults |= Notification.DEFAULT_VIBRATE;
	            notificationLast.flags |= Notification.FLAG_AUTO_CANCEL;
	            notificationLast.ledARGB = 0xffff00ff; // purple
	            Log.e("mqtt", "tmpLong: " + tmpLong);
	    		// tmpLong is still 0 for bodies that are not CameraAlarm, so the time then shows
	    		// the epoch in local time.
	    		Timestamp timestamp = new Timestamp(tmpLong);
	    		
	    		 int yearNow, yearTmp, monthNow, monthTmp, dateNow, dateTmp, hoursTmp;        		   
	    		 Calendar calendar = Calendar.getInstance();
	    		 yearNow = calendar.getTime().getYear();
	    		 monthNow = calendar.getTime().getMonth();
	    		 dateNow = calendar.getTime().getDate();
	    		 calendar.setTimeInMillis(tmpLong);
	    		 yearTmp = calendar.getTime().getYear();
	    		 monthTmp = calendar.getTime().getMonth();
	    		 dateTmp = calendar.getTime().getDate();
	    		 hoursTmp = calendar.getTime().getHours();
	                	 		   
	    		Log.e("mqtt", "timestamp: " + timestamp);
	   		    // Same date rule as the push path: full date-time by default; for zh_CN, today
	   		    // shows HH:mm, this year shows month and day, and other years show the full date.
	   		    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	   		    String Language = getLocalLanguage();
	   		    if (Language.equals("zh_CN")){
	   		    	if (yearNow == yearTmp){
	   		    		if ((monthNow == monthTmp) && (dateNow == dateTmp)){
	   		    			df = new SimpleDateFormat("HH:mm"); 
	   		    		}else{
	   		    			df = new SimpleDateFormat("MM月dd日");
	   		    		}
	   		    	}else{
	   		    		df = new SimpleDateFormat("yyyy年MM月dd日");
	   		    	}               			   
	   		    }
	    		   
	    		 String str = df.format(timestamp);
	    		 String strCameraName = "";
	 			 try{
	            	// With fewer than three fields, tmpText[2] throws; the catch leaves the camera
	            	// name empty.
	            	Cursor cursor = SQLHelper.GetAccountCameraName(db, tmpText[2]);
	            	if(cursor != null)
	            	{
		            	if (cursor.getCount() > 0){
		            		cursor.moveToFirst();
		            		String cameraName = cursor.getString(0);
		            		if (cameraName != null){
				            	strCameraName = cameraName;
		            		}	
		            	}
		            	cursor.close();
	            	}
	 			}catch (Exception e){
					e.printStackTrace();				
	 			}	            
	    		    
	    		 RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.account_system_notification);
	    		 // Motion-detection alarms get the second left-hand icon, all other alarms the
	    		 // first.
	    		 if (isMD)
	                    contentView.setImageViewResource(R.id.imageView1, R.drawable.account_notification_left_2);              	
	             else
	                    contentView.setImageViewResource(R.id.imageView1, R.drawable.account_notifcation_left_1);              	
	                
	                // The camera id shows only when the body has at least three fields.
	                String cameraId = (tmpText.length > 2) ? tmpText[2] : "";
	                contentView.setTextViewText(R.id.textView1, cameraId);
	                contentView.setTextViewText(R.id.textView2, strCameraName);
	                contentView.setTextViewText(R.id.textView3, tmpBody);
	                contentView.setTextViewText(R.id.textView4, str);
	                notificationLast.contentView = contentView;
	                
	            	SetBigView(notificationLast,contentView);
			Intent notificationIntent = new Intent(this, NotificationActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Using the body as the action makes each distinct body its own PendingIntent, since
            // PendingIntent matching compares actions; otherwise request code 0 with
            // FLAG_UPDATE_CURRENT would reuse one shared intent for every alarm.
            notificationIntent.setAction(body);
			// This sets the pending intent to launch the NotificationActivity in the event that the
			// user clicks on the notification (in the notification bar)
			Log.e("mqtt", "notificationIntent:" + notificationIntent + " " + this);
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext (), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Log.e("mqtt", "contentIntent:" + contentIntent);
			notificationLast.contentIntent = contentIntent;
		          
			// the notification is posted after a short delay from a separate thread
			Random rand = new Random();
	        int n = (rand.nextInt(999999));
	        // Only one delay thread runs at a time; an alarm arriving while one is waiting just
	        // replaces notificationLast, and that thread posts whatever is there when it wakes.
	        if (!isNotificationThread){
	        	isNotificationThread = true;
				new Thread(notifyDelay).start();
	        }
			}
		}else{		
			// For types 1 and 2 the notification gets a NotificationActivity intent; the only call
			// made here to NotificationManager is the cancel of id MQTT_NOTIFICATION_UPDATE.
			Intent notificationIntent = new Intent(this, NotificationActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// This sets the pending intent to launch the NotificationActivity in the event that the
			// user clicks on the notification (in the notification bar)
			Log.e("mqtt", "notificationIntent:" + notificationIntent + " " + this);
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext (), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Log.e("mqtt", "contentIntent:" + contentIntent);
			notification.setLatestEventInfo(PushMessageService2.this, title, body,contentIntent);
			
			if (!"Wiseye".equals("AlarmSecur") && notificationType == MQTT_NOTIFICATION_UPDATE){
				Log.e("myu", "Cancel MQTT_NOTIFICATION_UPDATE");
				nm.cancel(MQTT_NOTIFICATION_UPDATE);
			}
		}
	}

	/**
	 * State shared between notifyUser and notifyDelay; all access is under mutexNotification.
	 */
	private static Notification notificationLast = null;
	private static boolean isNotificationThread = false;
	private static Object mutexNotification = new Object();
	
	/**
	 * Waits one second, then posts the latest pending alarm under id MQTT_NOTIFICATION_ONGOING, so
	 * each alarm replaces the previous alarm notification with that id, and clears the pending
	 * state under the lock.
	 */
	Runnable notifyDelay =
	new Runnable(){  
		public void run(){ 			
			try 
			{
				Thread.sleep(1000); 
			} 
			catch (InterruptedException e) 
			{ 
				e.printStackTrace(); 
			} 
			
	        // The sleep happens outside the lock so notifyUser can keep replacing notificationLast
	        // during the delay.
	        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            synchronized (mutexNotification)
			{
            	nm.notify(MQTT_NOTIFICATION_ONGOING, notificationLast);
            	notificationLast = null;
            	isNotificationThread = false;
			}
	  	 }
	 };
	 
	// methods used to notify the Activity UI of something that has happened with
	// the MQTT service
	public MQTTConnectionStatus getConnectionStatus() {
		return connectionStatus;
	}

	/**
	 * Maps the current connection state to its status text and broadcasts it; every enum value has
	 * a case.
	 */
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

	// methods used to control the service - such as starting, stopping and
	// querying it's status
	public void connect() {
		// Public control entry. When not connected, it recreates the broker client with a fresh
		// client id, connects and subscribes on a joined thread, and registers any missing
		// receivers; when already connected, it only requests a ping in one second.
		SharedPreferences settings = getSharedPreferences(APP_ID, MODE_PRIVATE);
			
		// get the broker settings
		brokerHostName = SystemParameterUtil.getPushServerIP(getApplicationContext());
		
		Log.e("myu", "brokerHostName connect: " + brokerHostName);
    	
    	Log.e("mqtt", "connect");
    	
		// The stored push server address is reloaded above on each call, so a changed server is
		// used for the new client.
		if (connectionStatus != MQTTConnectionStatus.CONNECTED) {
			// define the connection to the broker
			defineConnectionToBroker(brokerHostName);
			// Forces generateClientId to read ANDROID_ID again for this connect.
			mqttClientId = null;
			
			if (isOnline()) {
				// make a connection to the broker
				// this is done in a separate thread, as it may cause a
				// signifcant delay
				// we don't want to do network access in the same thread
				// as the caller
				Thread tmpThread = new Thread(new Runnable() {
					public void run() {
						Log.e("myu", "connectToBroker 4");
						connectRetry = 0;
						if (connectToBroker()) {
							subscribeToTopic(topicName);
						}
					}
				});
				tmpThread.start();
				try {
					tmpThread.join();
				} catch (InterruptedException e) {
				}
			} else {
				// send an intent to notify the application that we are
				// waiting for the network
				// (NO route to internet)

				connectionStatus = MQTTConnectionStatus.NOTCONNECTED_WAITINGFORINTERNET;
				broadcastServiceStatus(getText(R.string.waiting_for_network_connection).toString());
			}

			// changes to the phone's network - such as bouncing between
			// WiFi and mobile data networks
			// we may loose our broker connection here
			if ( netConnReceiver == null) {
				netConnReceiver = new NetworkConnectionIntentReceiver();
				registerReceiver(netConnReceiver,
						new IntentFilter(
								ConnectivityManager.CONNECTIVITY_ACTION));
			}

			// register the receivers for the wake up intents
			Log.e("myu", "pingSender2 " + pingSender);
			if (pingSender == null) {
				pingSender = new PingSender();
				Log.e("myu", "pingSender2 " + pingSender);
				registerReceiver(pingSender, new IntentFilter(MQTT_PING_ACTION));
			}

			if (pcsSender == null) {
				pcsSender = new PCSSender();
				registerReceiver(pcsSender, new IntentFilter(MQTT_PCS_ACTION));
			}
		} else {
			// A ping alarm one second from now replaces the pending keep-alive alarm, because it
			// uses the same request code and action.
			scheduleNextPingNow();
		}
		
	}

	public boolean isUserDisconnected() {
		return (connectionStatus == MQTTConnectionStatus.NOTCONNECTED_USERDISCONNECT);
	}

	public void disconnect() {
		// Calling it again once the user has disconnected does nothing. It passes false, so posted
		// notifications stay.
		if (connectionStatus != MQTTConnectionStatus.NOTCONNECTED_USERDISCONNECT) {
			disconnectFromBroker(false);
			connectionStatus = MQTTConnectionStatus.NOTCONNECTED_USERDISCONNECT;
			broadcastServiceStatus(getText(R.string.disconnected).toString());
		}
	}

	// This callback gets invoked if the MQTT client's connection to the server is lost.
	// Attempt to reconnect.
	@Override
	public void connectionLost() throws Exception {
		// we protect against the phone switching off
		// by requesting a wake lock - we request the minimum possible wake
		// lock - just enough to keep the CPU running until we've finished
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Holds a partial wake lock while deciding how to recover and while any reconnect runs on
		// this callback thread.
		PowerManager.WakeLock wl = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
		wl.acquire();
		Log.e("myu", "connectionLost connectionStatus" + mqttClient + " " + connectionStatus);
		// Drops reported while a connect is in progress are ignored; the connecting code reports
		// its own outcome.
		if (connectionStatus != MQTTConnectionStatus.CONNECTING) {
    		// Check to see if we have an active data connection to the internet - if we do, we have a problem with
        	// the MQTTServer, otherwise the internet is down (to some extent anyway).
			if (isOnline()) {	
				// Network is up, so the broker side failed; reconnect immediately with a fresh
				// retry budget.
				connectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;
				broadcastServiceStatus(getText(R.string.connection_lost_reconnecting).toString());
				Log.e("myu", "connectToBroker 5");
				connectRetry = 0;
				if (connectToBroker()) {
					subscribeToTopic(topicName);
				}
			}else {
		        // send an intent to notify the application that we are now notConnected
		        // (NO route to internet)	
				connectionStatus = MQTTConnectionStatus.NOTCONNECTED_WAITINGFORINTERNET;
				
				// Without a network nothing is retried here; the connectivity receiver reconnects
				// once the network returns.
				broadcastServiceStatus(getText(R.string.connection_lost_no_network_connection).toString());
				
				// show my info--------------------------------------------
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification(R.drawable.disconnected, "", System.currentTimeMillis());
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.flags |= Notification.FLAG_ONGOING_EVENT;;
                
                Intent notificationIntent = new Intent();
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext (), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setLatestEventInfo(this,getString(R.string.my_system_message_service),getString(R.string.disconnected), contentIntent);
                if (ValtaBexApplication.isShowDebug == 1) 
                	nm.notify(3, notification);
                // End show my info----------------------------------------
			}
		}
		wl.release();
	}

	// handle the incoming publishes, and tell the user about
	// this (raise notifications, and deal with intents to let the
	// GUI know (if it's running) )
	@Override
	public void publishArrived(String topic, byte[] payloadbytes, int qos,
			boolean retained) {
		// we protect against the phone switching off
		// by requesting a wake lock - we request the minimum possible wake
		// lock - just enough to keep the CPU running until we've finished
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Holds a partial wake lock while the message is stored, broadcast and turned into a
		// notification.
		PowerManager.WakeLock wl = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
		wl.acquire();

        // all messages received are treated as strings
		String messageBody = new String(payloadbytes);
		// The payload is decoded with the platform default charset. Only a payload that differs
		// from the last one stored for its topic is broadcast and notified; an exact repeat is
		// dropped.
		if (addReceivedMessageToStore(topic, messageBody)) {
			// this is a new message which we haven't seen before
			// create a notification for the new message
			broadcastReceivedMessage(topic, messageBody);
			
			// Type _ON_CONNECTION_FAILED (0) selects notifyUser's alarm path, which parses the
			// '&'-separated body.
			notifyUser(getText(R.string.camera_alarm_received).toString(), getText(R.string.camera_notification_service).toString(), messageBody, _ON_CONNECTION_FAILED);

		}
		
		wl.release();
	}

	// MQTT Connection info
	private void defineConnectionToBroker(String brokerHostName) {
		String mqttConnSpec = "tcp://" + brokerHostName + "@" + brokerPortNumber;
		Log.e("mqtt", mqttConnSpec);
		try {
			// define the connection to the broker
			if (mqttClient != null){
				// Any existing client is disconnected and terminated before it is replaced, so
				// only one broker client is held at a time.
				mqttClient.disconnect();
				if (mqttClient != null){
					mqttClient.terminate();
				}
			}
			mqttClient = null;
			mqttClient = MqttClient.createMqttClient(mqttConnSpec, usePersistence);
			mqttClient.registerSimpleHandler(this);
		} catch (Exception e1) {
			// Any failure, including one while shutting down the previous client, leaves
			// mqttClient null; handleStart then stops the service and connectToBroker returns
			// false.
			mqttClient = null;
			connectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;
			broadcastServiceStatus(getText(R.string.invalid_connection_parameters).toString());
			
			// show my info--------------------------------------------
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.disconnected, "", System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;;
             
            Intent notificationIntent = new Intent();
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext (), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(this,getString(R.string.my_system_message_service),getString(R.string.disconnected), contentIntent);
            
            if (ValtaBexApplication.isShowDebug == 1) 
                nm.notify(3, notification);
            // End show my info----------------------------------------
		}
	}
	
	/**
	 * Counts connect attempts per caller; callers reset it to 0 before calling connectToBroker.
	 */
	int connectRetry = 0;	
	/**
	 * Returns true when the client is already connected or a connect succeeds. On MqttException it
	 * refreshes the broker address, rebuilds the client and calls itself again while connectRetry
	 * stays below 2, so each reset gives two attempts: fail at 0, count becomes 1 and retry; fail
	 * again, count becomes 2 and return false.
	 */
	private boolean connectToBroker() {
		boolean isSuccess = false;
		
			try {
				Log.e("mqtt", "connect 1 connectRetry " + connectRetry);
				if (mqttClient == null){
					isSuccess = false;
				}else{
					Log.e("mqtt", "connect 2" + mqttClient );
					if (mqttClient.isConnected()) {
						Log.e("mqtt", "connect 2 connected");
						isSuccess = true;
					}else{
						// Status is CONNECTING during the blocking connect so connectionLost
						// ignores drops meanwhile. The connect uses the cached client id,
						// cleanStart false and a 10 s keep-alive; CONNECTED is set only after it
						// returns.
						connectionStatus = MQTTConnectionStatus.CONNECTING;						
						// connect with the generated client id, the cleanStart setting
						// and a keep alive of 10 seconds
						mqttClient.connect(generateClientId(), cleanStart, (short) 10);						
						Log.e("mqtt", "connect 3");
						broadcastServiceStatus(getText(R.string.connected).toString());
						Log.e("mqtt", "connect 4");
						connectionStatus = MQTTConnectionStatus.CONNECTED;
						Log.e("mqtt", "connect 5");
						connectRetry = 0;
						isSuccess = true;
					}
				}
			} catch (MqttException e) {
				// The broker could not be reached; a fresh server address is looked up before
				// retrying.
				Log.e("mqtt", "connect err");
				// fetch a new push server address and retry
				int isGetServerList = 0;
				if (("Wiseye".equals("AlarmSecur")) || ("Wiseye".equals("CloudAlarmCam"))){  
					Log.e("myu", "UpdateServiceConfigure iMqttServer:" + iMqttServer);
					if (iMqttServer  == -1){
						Log.e("myu", "UpdateServiceConfigure");
						ServerListUpdator.UpdateServiceConfigure(SystemParameterUtil.getNameServerAddress(getApplicationContext()),"fnc");
						iMqttServer = 0;
					}
					
					List<String> tmplist1 = new LinkedList<String>();
					List<String> tmplist2 = new LinkedList<String>();
					List<String> tmplist3 = new LinkedList<String>();
					List<String> tmplist4 = new LinkedList<String>();
					List<String> tmplist5 = new LinkedList<String>();
					
					int retStatusUpdate = 0;
					retStatusUpdate = ServerListUpdator.GetStatusUpdateServerList();
					Log.e("myu", "retStatusUpdate " + retStatusUpdate);
					if (retStatusUpdate != -1){
						ServerListUpdator.GetServerList(1L, tmplist1, tmplist2, tmplist3, tmplist4, tmplist5);
					}
					
					int i = 0;
					if (tmplist1 != null){
						for (i = 0; i < tmplist1.size(); i ++){
							Log.e("myu", "tmplist1 " + i + ": " + tmplist1.get(i));
							SystemParameterUtil.setUpdateServerIP(getApplicationContext(), tmplist1.get(0));
						}
					}
					if (tmplist2 != null){
						for (i = 0; i < tmplist2.size(); i ++){
							Log.e("myu", "tmplist2 " + i + ": " + tmplist2.get(i));
							SystemParameterUtil.setServerIP(getApplicationContext(), tmplist2.get(0));
						}
					}
					if (tmplist3 != null){
						for (i = 0; i < tmplist3.size(); i ++){
							Log.e("myu", "tmplist3 " + i + ": " + tmplist3.get(i));
							SystemParameterUtil.setAlarmServerIP(getApplicationContext(), tmplist3.get(0));
						}
					}
					if (tmplist4 != null){
						for (i = 0; i < tmplist4.size(); i ++){
							Log.e("myu", "tmplist4 " + i + ": " + tmplist4.get(i));
							SystemParameterUtil.setPushServerIP(getApplicationContext(), tmplist4.get(0));
						}
					}
					if (tmplist5 != null){
						for (i = 0; i < tmplist5.size(); i ++){
							Log.e("myu", "tmplist5 " + i + ": " + tmplist5.get(i));
							SystemParameterUtil.setCloudServerIP(getApplicationContext(), tmplist5.get(0));
						}
					}					

					boolean isGet = false;
					int tmpI = -1;
					Log.e("myu", "iMqttServer:" + iMqttServer);
					if (iMqttServer < tmplist4.size()){
						tmpI = iMqttServer;
						iMqttServer ++;
						isGet = true;
					}else{
						iMqttServer = -1;
					}
					Log.e("myu", "tmpI" + tmpI);
					if (isGet && (tmpI != -1)){
						SystemParameterUtil.setPushServerIP(getApplicationContext(), tmplist4.get(tmpI));
				    	brokerHostName = tmplist4.get(tmpI);
						defineConnectionToBroker(SystemParameterUtil.getPushServerIP(getApplicationContext()));
						
						isGetServerList = 1;
						connectRetry ++;
						if (connectRetry >= 2){
					    	isSuccess = false;
						}else{
							isSuccess = connectToBroker();
						}
					}
				}else{
					// Asks the account server for the server collection; on result 0 the master
					// URL of the alarm push server becomes the stored push address and the client
					// is rebuilt against it.
					UserClientServerCollection set = new UserClientServerCollection();
					int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getAccountServerAddress(getApplicationContext()), set);
					Log.e("myu", "GetServerCollection " + retTmp);
					if (retTmp == 0){
						SystemParameterUtil.setPushServerIP(getApplicationContext(), set.getmAlarmPushServer().getmMasterServerUrl());
						SystemParameterUtil.setPushServerIP(getApplicationContext(), set.getmAlarmPushServer().getmMasterServerUrl());
				    	brokerHostName = set.getmAlarmPushServer().getmMasterServerUrl();
						defineConnectionToBroker(SystemParameterUtil.getPushServerIP(getApplicationContext()));
						
						isGetServerList = 1;
						connectRetry ++;
						if (connectRetry >= 2){
					    	isSuccess = false;
						}else{							
							isSuccess = connectToBroker();
						}
					}
				}
				
				// When no new address was obtained, the client is rebuilt from the stored push
				// address and retried under the same two-attempt limit.
				if (isGetServerList == 0){
					brokerHostName = SystemParameterUtil.getPushServerIP(getApplicationContext());
					defineConnectionToBroker(brokerHostName);
					
					connectRetry ++;
					if (connectRetry >= 2){
				    	isSuccess = false;
					}else{
						isSuccess = connectToBroker();
					}
				}
			}
		return isSuccess;
	}	
	
	private void subscribeToTopic(final String topicName) {
		// Subscribes on a new thread and joins it, so the caller blocks until the attempt
		// finishes; the result is reported through broadcasts and notifications rather than a
		// return value.
		Log.e("mqtt", "subscribeToTopic:" + topicName);
		
		Thread tmpThread = new Thread( new Runnable() {
			public void run() {
		boolean subscribed = false;

		if (isAlreadyConnected() == false) {
			// quick sanity check - don't try and subscribe if we
			// don't have
			// a connection

			Log.e("mqtt", "Unable to subscribe as we are not connected");
			// Records the failure for NetworkConnectionIntentReceiver, which consumes the flag on
			// the next connectivity change.
			isSubscribeError = true;
		} else {
			try {
				String[] topics = { topicName };
				mqttClient.subscribe(topics, qualitiesOfService);
				subscribed = true;
			} catch (MqttNotConnectedException e) {
				Log.e("mqtt", "subscribe failed - MQTT not connected", e);
			} catch (IllegalArgumentException e) {
				Log.e("mqtt", "subscribe failed - illegal argument", e);
			} catch (MqttException e) {
				Log.e("mqtt", "subscribe failed - MQTT exception", e);
			}
		}

		// A failed subscribe broadcasts the unable-to-subscribe status and shows the debug status
		// under id 3; success notifies with type MQTT_NOTIFICATION_UPDATE.
		if (subscribed == false) {
			broadcastServiceStatus(getText(R.string.unable_to_subscribe).toString());
			
			// show my info--------------------------------------------
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.disconnected, "", System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;;
             
            Intent notificationIntent = new Intent();
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext (), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(PushMessageService2.this,getString(R.string.my_system_message_service),getString(R.string.disconnected), contentIntent);
            if (ValtaBexApplication.isShowDebug == 1) 
                nm.notify(3, notification);
            // End show my info----------------------------------------
		} else {					
			notifyUser(getText(R.string.camera_notification_service).toString(), getText(R.string.camera_notification_service).toString(), getText(R.string.connected).toString(),MQTT_NOTIFICATION_UPDATE);
		}
			}
		});
		tmpThread.start();
		try {
			tmpThread.join();
		} catch (InterruptedException e) {
		}
	}

	private boolean isSubscribeError = false;
	private void disconnectFromBroker(final boolean isCancelAll) {
		// Runs on a joined worker thread: unregisters the network, ping, NIO and PCS receivers,
		// disconnects the MQTT client, and optionally cancels all notifications.
		Thread tmpThread = new Thread( new Runnable() {
			public void run() { 
				try {
					if (netConnReceiver != null) {
						unregisterReceiver(netConnReceiver);
						netConnReceiver = null;
					}
					
					Log.e("myu", "pingSender3 " + pingSender);
					if (pingSender != null) {
						unregisterReceiver(pingSender);
						pingSender = null;
						Log.e("myu", "pingSender3 " + pingSender);
					}
					
					Log.e("myu", "nioSender3 " + nioSender);
					if (nioSender != null) {
						unregisterReceiver(nioSender);
						nioSender = null;
						Log.e("myu", "nioSender3 " + nioSender);
					}

					if (pcsSender != null) {
						unregisterReceiver(pcsSender);
						pcsSender = null;
					}
					
				} catch (Exception eee) {
					// probably because we hadn't created it, so just
					//ignore this
					Log.e("mqtt", "unregister failed", eee);
				}
				
				// mqttClient is nulled in finally, so afterwards the client is gone even when the
				// disconnect throws a persistence exception.
				try {
					if (mqttClient != null) {
						mqttClient.disconnect();
					}
				} catch (MqttPersistenceException e) {
					Log.e("mqtt", "disconnect failed - persistence exception", e);
				}
				finally{
					mqttClient = null;
				}
				
				// Only the background-data and destroy paths pass true; a user disconnect keeps
				// notifications.
				if (isCancelAll){
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancelAll();
				}
			}
		});
		tmpThread.start();
		try {
			tmpThread.join();
		} catch (InterruptedException e) {
		}
	}

	// methods to deal with pinging the server to ensure we keep
	// receiving
	// calls based on it's keepalive

	public class NioSender extends BroadcastReceiver {
		int count = 0;
		/**
		 * Drains the NIO engine by calling _do_process until it returns a negative value, but only
		 * when the engine's selector exists.
		 */
		public void onReceive(Context context, Intent intent) {
			if (NioEngine.Instance().selector != null){
				while (true){
					Log.e("myu", "NioSender _do_process start");
					int retValue = NioEngine.Instance()._do_process();
					Log.e("myu", "NioSender _do_process end " + retValue);
					if (retValue < 0){
						break;
					}
				}				
			}

			scheduleNextNio();	
		}
	}
	
	public class PCSSender extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {	
		}
	}

	/**
	 * Fired by the keep-alive alarm. Starts a socket heartbeat thread and an MQTT ping thread,
	 * each only when its previous thread is no longer alive, then re-arms the alarm whatever the
	 * ping outcome.
	 */
	public class PingSender extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {	

			Log.e("myu", "check Ping");
			System.out.println("check ping");
			// The isAlive check keeps a slow heartbeat from overlapping with the next one.
			if ((threadNioPing == null) || (!threadNioPing.isAlive())){
				threadNioPing = new Thread(new Runnable() {
	                public void run() {
	                	try {
	                		String connectedState = (mClient != null) ? String.valueOf(mClient.isConnected) : "";
	                		Log.e("myu ", "mClient " + mClient + "  " + connectedState);
	                		System.out.println("mClient " + mClient + "  " + connectedState);
	            			// A heartbeat is sent only while the client reports isConnected == 1,
	            			// with wake and Wi-Fi locks held until the send returns.
	            			if (mClient != null && mClient.isConnected==1){
	            				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	            				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NioEngine");
	            				wl.acquire();

	            				WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	            				WifiManager.WifiLock wifiLock = manager.createWifiLock("NioEngine");
	            				wifiLock.acquire();
	            						       		
	            				try {
	            					mClient.SendHeartBeat();
	            				} finally {

	            					wifiLock.release();
	            					wl.release();
	            				}
	            			}
	            		} catch (IOException e) {
	            			e.printStackTrace();

	                        // A failed heartbeat is handed to the client as communication error
	                        // -1, which can lead back into the reconnect flow through
	                        // OnCommunicationError.
	                        mClient.ProcessCommError(-1);	
	            		}
	                }
	            });
	    		threadNioPing.start();
			}
			// The MQTT ping runs on its own thread so a blocked socket ping does not delay the
			// heartbeat.
			if ((threadMqttPing == null) || (!threadMqttPing.isAlive())){
				threadMqttPing = new Thread(new Runnable() {
	                public void run() {
	        			// we protect against the phone switching off by requesting a wake lock - we request the minimum possible wake
	        			// lock - just enough to keep the CPU running until we've finished
	        			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
	        			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NioEngine");
	        			wl.acquire();

	        			WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	        			WifiManager.WifiLock wifiLock = manager.createWifiLock("NioEngine");
	        			wifiLock.acquire();
	        			
	        			// The local copy keeps this thread on one client even if another thread
	        			// replaces or nulls mqttClient meanwhile.
	        			IMqttClient client = mqttClient;
	        			try {
	        				if (client == null){
	        					Log.e("myu", "ping mqttClient null");		
	        				}else{
	        					client.ping();
	        				}
	        			} catch (MqttException e) {
	        				Log.e("mqtt", "ping failed - MQTT exception", e);

	        				// assume the client connection is broken
	        				try {
	        					if (client != null){
	        						client.disconnect();
	        					}
	        				} catch (MqttPersistenceException e1) {
	        					Log.e("mqtt", "disconnect failed - persistence exception", e1);
	        				}

	        				// reconnect
								if (isConnect.compareTo("1") == 0){
									Log.e("mqtt", "reconnect");
									
									Log.e("myu", "connectToBroker 2 connectRetry = 0");
									// A failed ping is treated as a broken connection: the client
									// is disconnected and, when isConnect is "1", reconnected with
									// a fresh retry budget and resubscribed.
									connectRetry = 0;
									if (connectToBroker()) {
										subscribeToTopic(topicName);
									}												
								}									
	        			} finally {
	        				wifiLock.release();
	        				wl.release();
	        			}
	                }
	            });
	    		threadMqttPing.start();
			}

			// Start the next keep alive period
			scheduleNextPing();		
		}
	}

	private void scheduleNextNio() {
		Log.e("myu", "scheduleNextNio: " + nioSender);	
	}

	// Schedule the next time that you want the phone to wake up and
	// ping the message broker server
	private void scheduleNextPing() {		
		Log.e("myu", "scheduleNextPing: " + pingSender)
		;	
		// Arms a one-shot RTC_WAKEUP alarm keepAliveSeconds (40 s) from now. Request code 0 and
		// the same action make it replace any pending ping alarm rather than add another; on newer
		// Android versions the system may deliver set() alarms late to batch them.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				this, 0, new Intent(MQTT_PING_ACTION),
				PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar wakeUpTime = Calendar.getInstance();
		wakeUpTime.add(Calendar.SECOND, keepAliveSeconds);

		AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(),
				pendingIntent);
	}

	public void scheduleNextPingNow() {
		Log.e("myu", "scheduleNextPingNow");	
		// Same PendingIntent as scheduleNextPing, but one second ahead, so it overrides the
		// pending keep-alive alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				this, 0, new Intent(MQTT_PING_ACTION),
				PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar wakeUpTime = Calendar.getInstance();
		wakeUpTime.add(Calendar.SECOND, 1);
		AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(),
				pendingIntent);
	}
	
	private void scheduleNextPCS(int time) {
		Log.e("myu", "scheduleNextPCS " + time);
		// Arms a one-shot PCS alarm time seconds ahead; like the ping alarm, a new call replaces
		// any pending one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				this, 0, new Intent(MQTT_PCS_ACTION),
				PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar wakeUpTime = Calendar.getInstance();
		wakeUpTime.add(Calendar.SECOND, time);
		
		AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(),
				pendingIntent);
	}

	// the last message received on each topic
	private Hashtable<String, String> dataCache = new Hashtable<String, String>();

	// stores a message received on a topic and returns true if it is new
	private boolean addReceivedMessageToStore(String key, String value) {
		String previousValue = null;
		// An empty payload clears the topic's entry. Trace: "a" on a fresh topic returns true, "a"
		// again returns false, "b" returns true, then "" returns true (removed "b" differs from
		// ""), and another "" also returns true because nothing was stored.
		if (value.length() == 0) {
			// if there is no message, this means the message has been cleared
			previousValue = dataCache.remove(key);
		} else {
			// remember the message
			previousValue = dataCache.put(key, value);
		}
		// Hashtable methods are synchronized, so the MQTT callback thread and rebroadcast callers
		// can use the cache concurrently.
		return ((previousValue == null) || !previousValue.equals(value));
	}

	public void rebroadcastReceivedMessages() {
		// Resends the latest payload for every cached topic; Hashtable enumeration order is
		// unspecified.
		Enumeration<String> e = dataCache.keys();
		while (e.hasMoreElements()) {
			String nextKey = e.nextElement();
			String nextValue = dataCache.get(nextKey);
			broadcastReceivedMessage(nextKey, nextValue);
		}
	}
	
	private String generateClientId() {
		// use the ANDROID_ID, truncated to the maximum MQTT client id length
		if (mqttClientId == null) {
			String s = "" + new Date().getTime();
			final String android_id = android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.ANDROID_ID);
			// ANDROID_ID is read through Settings.System and cached until connect() clears it.
			mqttClientId = android_id;
			// Ids longer than 22 characters are cut to their first 22; shorter ids are used
			// unchanged.
			if (mqttClientId.length() > MAX_MQTT_CLIENTID_LENGTH) {
				mqttClientId = mqttClientId.substring(0, MAX_MQTT_CLIENTID_LENGTH);	
			}
		}
		Log.e("myu", "mqttClientId " + mqttClientId);
		return mqttClientId;
	}

	// Checks if the MQTT client thinks it has an active connection
	private boolean isAlreadyConnected() {
		// Relies on the client's own view of its connection; a null client counts as not
		// connected.
		return (mqttClient != null && mqttClient.isConnected());
	}
	
	// Checks whether an active network connection is available
	private boolean isOnline() {
		// Online means the active network exists and is both available and connected; with no
		// active network, getActiveNetworkInfo returns null and the result is false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo tmpNetworkInfo = cm.getActiveNetworkInfo();
			Log.e("myu", "cm.getActiveNetworkInfo() " + tmpNetworkInfo);
			if (tmpNetworkInfo != null){		//sometimes tmpNetworkInfo is null
				Log.e("myu", "cm.getActiveNetworkInfo().isAvailable()" + tmpNetworkInfo.isAvailable());
				Log.e("myu", "cm.getActiveNetworkInfo().isConnected()" + tmpNetworkInfo.isConnected());
			}
			if (tmpNetworkInfo != null && tmpNetworkInfo.isAvailable() && tmpNetworkInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Opened in onCreate and closed in onDestroy; the push handler and notifyUser both query it
	 * and notifyUser also writes alarm proofs to it.
	 */
	SQLiteDatabase db;
	dbHelper SQLHelper;
}
