/*
 * Shows two lists of account messages and keeps them up to date. One is the alarm records kept on
 * the device by AlarmRecordFileManager, stored as "&"-separated strings; it is re-read every 3
 * seconds and rebuilt only when the record count changes. The other is server notifications,
 * fetched a page at a time on worker threads and passed back to myHandler, with requestSeq
 * deciding which reply is still wanted. Scrolling to the end of that list asks for the next page.
 * An alarm string passed in as the intent action, or a tap on an alarm row, fills static fields on
 * NotificationDetailActivity and then opens that screen.
 */
package com.example.androidalarmtarget_account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoria.usersysclient.SystemMessage;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import my.fun.cam.account_wiseye.AccountCameraListActivity;
import my.fun.cam.account_wiseye.AccountLoginActivity;
import my.fun.cam.account_wiseye.NotificationDetailActivity;
import my.fun.cam.account_wiseye.R;
import my.fun.cam.account_wiseye.ValtaBexApplication;
import my.fun.cam.account_wiseye.dbHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own scroll listener for the notification list; it uses onScroll only to
 * notice when the last row becomes visible.
 */
public class NotificationActivity extends Activity implements AbsListView.OnScrollListener {
	/**
	 * Reset to -1 in onCreate and OnClickNotificationList; onScroll compares it against the index
	 * just past the last visible row.
	 */
	private int preLast = -1;

	/**
	 * Reply to a first-page request; the handler replaces the whole notification list with this
	 * page.
	 */
	private static final int MY_MESSAGE_GET_NOTIFICATION_LIST = 99876;
	/**
	 * Reply to a next-page request; the handler appends this page to the notification list.
	 */
	private static final int MY_MESSAGE_GET_NOTIFICATION_LIST_ADD = 99877;
    /**
     * Self-repeating timer message that re-reads the alarm records; onPause removes it and
     * onResume posts it again.
     */
    private static final int MY_REFRESH_LIST = 10001;
    /**
     * Static, so it survives recreation of the activity. It is cleared when the latest list reply
     * reaches the handler or Back cancels the request, and onResume reopens the spinner while it
     * is set.
     */
    private static boolean isProgress = false;

    /**
     * Rows asked of the server per request. A reply shorter than this marks the last page.
     */
    private int pageSize = 10;
	/**
	 * Count of server rows received so far, filtered or not, so the next request starts where the
	 * last page ended.
	 */
	private int offset = 0;
	private int count=10;
	/**
	 * Set to 1 once a page shorter than pageSize arrives; onScroll then stops asking for more.
	 * OnClickNotificationList sets it back to 0.
	 */
	private int allGet=0;

    private ProgressDialog progressDialog = null;
    /**
     * Shows (true) or hides (false) a modal spinner. Any dialog already shown is dismissed first,
     * so only one spinner is ever kept in progressDialog.
     */
    private void setUIToWait(boolean isWait){
    	Log.e("myu","setUIToWait: "+isWait+" "+progressDialog);
        if(isWait) {
            if(progressDialog!=null) progressDialog.dismiss();
            LinearLayout tmpLayout = new LinearLayout(this);
            tmpLayout.setOrientation(LinearLayout.VERTICAL);
            tmpLayout.addView(new ProgressBar(this));
            // ProgressDialog.show is given no title or message; its content is then replaced by
            // the bare ProgressBar layout built above.
            progressDialog = ProgressDialog.show(this,null,null);
            progressDialog.setContentView(tmpLayout);

            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    // Only the first key-down of Back counts, so holding the key does not cancel
                    // several times; returning true stops the dialog from handling Back itself.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        Log.e("myu","Cancel Request "+requestSeq);
                        // A back press hides the spinner and moves requestSeq on; workers stamp
                        // the number of their request into msg.arg2, so the handler drops the
                        // cancelled reply and isProgress is cleared here.
                        requestSeq++;
                        isProgress = false;
                        progressDialog.dismiss();
                        ret = true;
                    }
                    return ret;
                }
            });
        }
        else {
            if(progressDialog!=null) progressDialog.dismiss();
        }
    }
    /**
     * Hides the spinner and stops the refresh timer while the screen is not visible, so
     * RefreshList does not run in the background.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	setUIToWait(false);
    	myHandler.removeMessages(MY_REFRESH_LIST);
    }
    /**
     * Shows the spinner again if a list request is still pending. It restarts the 3-second refresh
     * only when none is queued, which keeps the timer single after onCreate has already posted
     * one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isProgress){
        	setUIToWait(true);
        }
        if(!myHandler.hasMessages(MY_REFRESH_LIST)) myHandler.sendEmptyMessageDelayed(MY_REFRESH_LIST, 3000);
    }
    /**
     * Closes the database opened in onCreate; the adapters and worker threads all read through
     * this same db handle.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }
	/**
	 * Static counter shared by every instance. Each new list request takes the next value as its
	 * ticket, and Back moves it on without a request; only a reply carrying the current value is
	 * used.
	 */
	static int requestSeq = 0;
	/**
	 * Runs on the main thread. List replies arrive here from the worker threads, together with the
	 * periodic refresh tick. Any UI work is skipped once the activity is finishing, but isProgress
	 * is still cleared for the current reply.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Log.e("myu","notification handleMessage isFinishing"+isFinishing());
			if (msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST || msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST_ADD) {
				// A reply to a request that Back cancelled or a newer request replaced is dropped,
				// so no page is added twice and the offset counts each page once.
				if (msg.arg2 != requestSeq) return;
				isProgress = false;
			}
			if (!isFinishing()) {
				// Refresh tick: re-read the alarm records, which is cheap when the count is
				// unchanged, then schedule the next tick 3 seconds later.
				if (msg.what == MY_REFRESH_LIST) {
					RefreshList(0);
					myHandler.sendEmptyMessageDelayed(MY_REFRESH_LIST, 3000);
				}
				if(msg.what==MY_MESSAGE_GET_NOTIFICATION_LIST){ 
						isProgress = false;
						setUIToWait(false);
						ArrayList<SystemMessage> tmpList = (ArrayList<SystemMessage>)msg.obj;
                        Log.e("myu","NList MY_MESSAGE_GET_NOTIFICATION_LIST size "+tmpList.size());
						// offset grows by the unfiltered page size, so server paging stays aligned
						// even when the filter below drops rows. Example: pages of 10 and then 4
						// take offset from 0 to 10 and then 14.
						offset+=tmpList.size();
						// A first-page reply replaces the list rather than adding to it, so
						// reopening the notification tab does not show rows twice.
						recordNotifications.clear();
						// With the alarm filter on, only the message codes kept by
						// FilterNotification reach the list.
						if(ValtaBexApplication.isFilterAlarm==1){
							ArrayList<SystemMessage> filterList = new ArrayList<SystemMessage>();
							FilterNotification(tmpList, filterList);
							recordNotifications.addAll(filterList);
						}else{
                            recordNotifications.addAll(tmpList);
                        }
						// Example: with pageSize 10, a reply of 4 rows sets allGet, and onScroll
						// then sends no further requests.
						if(tmpList.size()<pageSize){
							allGet=1;
						}
						adapter2.notifyDataSetChanged();
				}else if(msg.what==MY_MESSAGE_GET_NOTIFICATION_LIST_ADD){ 
					isProgress = false;
					setUIToWait(false);
					ArrayList<SystemMessage> tmpList = (ArrayList<SystemMessage>)msg.obj;
                    Log.e("myu","NList  MY_MESSAGE_GET_NOTIFICATION_LIST_ADD size "+tmpList.size());
					offset+=tmpList.size();
					if(ValtaBexApplication.isFilterAlarm==1){
						ArrayList<SystemMessage> filterList = new ArrayList<SystemMessage>();
						FilterNotification(tmpList, filterList);
						recordNotifications.addAll(filterList);
					}else{
                        recordNotifications.addAll(tmpList);
                    }
					if(tmpList.size()<pageSize){
							allGet=1;
					}
					adapter2.notifyDataSetChanged();
				}
			}
		}
	};
	/**
	 * Copies into filterList, in their original order, the messages whose content is a JSON object
	 * with a "_msg" field and a "_msg_code" of 1, 2, 3, 4, 5, 259 or 260. A message that is not
	 * JSON, lacks either field or has any other code is left out, because the JSONException is
	 * caught and isAdd stays 0.
	 */
	void FilterNotification(ArrayList<SystemMessage> tmpList,ArrayList<SystemMessage> filterList){
        for(int i=0;i<tmpList.size();i++)
        {
        	SystemMessage tmpMessage = tmpList.get(i);
        	int isAdd = 0;
        	try {
				JSONObject jsonObject = new JSONObject(tmpMessage.getMsg_content());
				if (jsonObject != null) {
					JSONObject j = jsonObject;
					// getString throws when "_msg" is absent, which drops the message even though
					// its value is not used here.
					j.getString("_msg");
                    Log.e("myu","NList  _msg_code"+j.getInt("_msg_code"));
					if(j.getInt("_msg_code")==1){
						isAdd = 1;
					}else if(j.getInt("_msg_code")==2){
						isAdd = 1;
					}else if(j.getInt("_msg_code")==3){
						isAdd = 1;
					}
					else if(j.getInt("_msg_code")==4){
						isAdd = 1;
					}
					else if(j.getInt("_msg_code")==5){
						isAdd = 1;
					}
					else if(j.getInt("_msg_code")==259){
						isAdd = 1;
					}
					else if(j.getInt("_msg_code")==260){
						isAdd = 1;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	if(isAdd == 1){
        		filterList.add(tmpMessage);
        	}
        }
	}
	  /**
	   * Returns Locale.toString of the default locale, for example "zh_CN" or "en_US". The
	   * adapters compare it with "zh_CN" to choose between Chinese and English text and date
	   * formats.
	   */
	  public String getLocalLanguage() {  
          Locale mLocale = Locale.getDefault(); 
          Log.i("", "xxDraco-----------mLocale.toString():---" + mLocale.toString());
		   String language = mLocale.toString();
		   return language;
	  }  	

	/**
	 * Binds alarm-record strings from records to list rows. Each record is "&"-separated: [0]
	 * "CameraAlarm", [1] group name, [2] camera ID, [3] alarm time in seconds, [4] alarm type, and
	 * so on, with the last field "0" marking an unread record.
	 */
	class NotificatoinItemAdapter extends ArrayAdapter<String> {
		public NotificatoinItemAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if(convertView==null){
                convertView = inflater.inflate(R.layout.activity_notification_item, null);
            }
			// convertView may be a recycled row, so each field shown is set on every call. The
			// exception is the name field, which is written only when a name is found.
			TextView viewTime = (TextView) convertView.findViewById(R.id.textView2);
			TextView viewCamera = (TextView) convertView.findViewById(R.id.textView1);
			TextView viewName = (TextView) convertView.findViewById(R.id.textView4);
			TextView viewType = (TextView) convertView.findViewById(R.id.textView5);
			ImageView imageAlarmWireless = (ImageView) convertView.findViewById(R.id.imageView1);
			ImageView imageAlarmMotion = (ImageView) convertView.findViewById(R.id.imageView2);

			String tmpRecord = records.get(position);
			Log.e("mqtt", "tmpRecord: " + tmpRecord);
			String[] tmpText = tmpRecord.split("&");
            Log.e("myu","tmpText.length: "+tmpText.length);
			// A record with fewer than five fields, or whose first field is not "CameraAlarm",
			// leaves the row exactly as it was inflated or recycled.
			if(tmpText.length >=5) {
				if (tmpText[0].equals("CameraAlarm")) {
					// The stored time is in seconds. Example: 1000 becomes 1,000,000 ms, that is
					// 1000 s after the epoch.
					Long tmpLong = Long.parseLong(tmpText[3]) * 1000;
					Log.e("mqtt", "tmpLong: " + tmpLong);
					Timestamp timestamp = new Timestamp(tmpLong);
					Calendar calendar = Calendar.getInstance();
					// getYear counts from 1900 and getMonth from 0, but "now" and the alarm time
					// are read with the same calls, so only their equality matters.
					int yearNow = calendar.getTime().getYear();
					int monthNow = calendar.getTime().getMonth();
					int dateNow = calendar.getTime().getDate();
					calendar.setTimeInMillis(tmpLong);
					int yearTmp = calendar.getTime().getYear();
					int monthTmp = calendar.getTime().getMonth();
					int dateTmp = calendar.getTime().getDate();
					int hourTmp = calendar.getTime().getHours();
					Log.e("mqtt", "timestamp: " + timestamp);
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    	  String Language = getLocalLanguage();
			          // Only the zh_CN locale gets the shorter formats: time only for today, month
			          // and day in the same year, full date otherwise. Every other locale keeps
			          // "yyyy-MM-dd HH:mm:ss".
			          if(Language.equals("zh_CN"))
			          {
					  if(yearNow==yearTmp){
						if(monthNow==monthTmp&&dateNow==dateTmp){
							df = new SimpleDateFormat("HH:mm");
						} else {
							df = new SimpleDateFormat("MM月dd日 HH:mm");
						}
					  } else {
						df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
					  }
			          }
					String str = df.format(timestamp);
					viewTime.setText(str);
					viewCamera.setText(tmpText[2]);
					// The display name comes from the cached camera list copied in onCreate; the
					// database is queried only when no cached camera has this ID.
					boolean isSet = false;
					for(int i=0;i<cameraList.size();i++){
						if(cameraList.get(i).id.equals(tmpText[2])){
							viewName.setText(cameraList.get(i).name);
							isSet = true;
							break;
						}
					}
					if(!isSet){
				        try {
							Cursor c=SQLHelper.GetAccountCameraName(db,tmpText[2]);
							if(c!=null)
							{
								if(c.getCount() > 0) {
									c.moveToFirst();
									String cameraName = c.getString(0);
									if(cameraName != null)
										viewName.setText(cameraName);
								}
								c.close();
							}
				        }catch (Exception e) {
							e.printStackTrace();
						}
					}
					// An unread record (last field "0") shows its time in red. Clicking the row in
					// RefreshList turns it gray.
					if(tmpText[tmpText.length-1].equals("0")){
						viewTime.setTextColor(Color.RED);
					}else{
						viewTime.setTextColor(Color.GRAY);
					}
					imageAlarmWireless.setVisibility(View.GONE);
					imageAlarmMotion.setVisibility(View.GONE);
					// Type "11" shows the motion icon. Any other type shows the wireless icon and
					// a sensor name picked by code 0 to 16; an unknown code leaves the type text
					// empty.
					if(tmpText[4].equals("11")){
						imageAlarmMotion.setVisibility(View.VISIBLE);
						if("Wiseye" == "AlarmSecur"||"Wiseye" == "CloudAlarmCam")
						{
							viewType.setText(NotificationActivity.this.getText(R.string.MotionDetectionAlarm).toString());
						}
						else
						{
							viewType.setText(getString(R.string.my_picture_change));
						}
					}else{
						imageAlarmWireless.setVisibility(View.VISIBLE);

						String alarmSource = "";

						String sAlarmType = tmpText[4];
						if(sAlarmType.equals("0")){
							alarmSource = NotificationActivity.this.getText(R.string.RCSOSKey).toString();
						}else if(sAlarmType.equals("1")) {
							alarmSource = NotificationActivity.this.getText(R.string.PIRMotionSensor).toString();
						} else if (sAlarmType.equals("2")) {
							alarmSource = NotificationActivity.this.getText(R.string.DoorSensor1).toString();
						} else if (sAlarmType.equals("3")) {
							alarmSource = NotificationActivity.this.getText(R.string.SmokeDetector).toString();
						} else if (sAlarmType.equals("4")) {
							alarmSource = NotificationActivity.this.getText(R.string.GasDetector).toString();
						} else if (sAlarmType.equals("5")){
							alarmSource = NotificationActivity.this.getText(R.string.IRPhotoBeamDetector).toString();
						} else if (sAlarmType.equals("6")){
							alarmSource = NotificationActivity.this.getText(R.string.GlassBrokenSensor).toString();
						} else if (sAlarmType.equals("7")){
							alarmSource = NotificationActivity.this.getText(R.string.WaterSensor).toString();
						} else if (sAlarmType.equals("8")){
							alarmSource = NotificationActivity.this.getText(R.string.PanicButton).toString();
						} else if (sAlarmType.equals("9")){
							alarmSource = NotificationActivity.this.getText(R.string.SOSMedicalHelp).toString();
						} else if (sAlarmType.equals("10")){
							alarmSource = NotificationActivity.this.getText(R.string.HijackAlarm).toString();
						} else if (sAlarmType.equals("11")){
							alarmSource = NotificationActivity.this.getText(R.string.MotionDetectionAlarm).toString();
						} else if (sAlarmType.equals("12")){
							alarmSource = NotificationActivity.this.getText(R.string.Water_Detector).toString();
						} else if (sAlarmType.equals("13")){
							alarmSource = NotificationActivity.this.getText(R.string.Vibration_Detector).toString();
						} else if (sAlarmType.equals("14")){
							alarmSource = NotificationActivity.this.getText(R.string.CID_Detector).toString();
						} else if (sAlarmType.equals("15")){
							alarmSource = NotificationActivity.this.getText(R.string.TEMP_Detector).toString();
						} else if (sAlarmType.equals("16")){
							alarmSource = NotificationActivity.this.getText(R.string.DoorSensor2).toString();
						}

						viewType.setText(alarmSource);
					}
				}
			}
			return convertView;
		}

	}
	/**
	 * Binds server notifications from recordNotifications to list rows. Each SystemMessage holds
	 * JSON whose "_msg" field is itself a JSON string; "_msg_code" selects which inner fields are
	 * read and what the ID, name, message and icon show.
	 */
	class NotificatoinItemAdapter2 extends ArrayAdapter<SystemMessage> {
		public NotificatoinItemAdapter2(Context context, int textViewResourceId,
				List<SystemMessage> objects) {
			super(context, textViewResourceId, objects);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if(convertView==null){
                convertView = inflater.inflate(R.layout.activity_notification_item, null);
            }
			SystemMessage tmpMessage = recordNotifications.get(position);
			
			TextView viewTime = (TextView) convertView.findViewById(R.id.textView2);
			TextView viewCamera = (TextView) convertView.findViewById(R.id.textView1);
			TextView viewName = (TextView) convertView.findViewById(R.id.textView4);
			TextView viewType = (TextView) convertView.findViewById(R.id.textView5);
			ImageView imageAlarmWireless = (ImageView) convertView.findViewById(R.id.imageView1);
			ImageView imageAlarmMotion = (ImageView) convertView.findViewById(R.id.imageView2);
			// Default icon. The branches below replace it for codes 2, 3, 257, 258, 259 and 260.
			imageAlarmWireless.setImageResource(R.drawable.account_icon_message);
			imageAlarmMotion.setImageResource(R.drawable.account_icon_message);
			String myDevID = ""; 
			String myDevName = ""; 
			String myMessage = "";
	    	  String Language = getLocalLanguage();
	          {
				Log.e("myu","tmpMessage"+tmpMessage.getMsg_content());
				JSONObject jsonObject;
				// Stays 0 when parsing fails before a timestamp is read, so the row then shows the
				// epoch time. The text fields keep their empty defaults or whatever was set before
				// the failure.
				Long tmpTimestamp = 0L;
				try {
					jsonObject = new JSONObject(tmpMessage.getMsg_content());
					JSONObject j = jsonObject;
					String live_m = j.getString("_msg");

					// Code 1: a friend is watching live view. The row shows the device ID and
					// name, and the message names the user.
					if(j.getInt("_msg_code")==1){
						Log.e("myu","_msg_code 1");
						JSONObject jsonObjectMsg = new JSONObject(live_m);
						String devID = jsonObjectMsg.getString("dev_id");
						String devName = jsonObjectMsg.getString("dev_name");
						String userID = jsonObjectMsg.getString("user_id");
						String userName = jsonObjectMsg.getString("user_name");
						long timestamp = jsonObjectMsg.getLong("timestamp");
						tmpTimestamp = timestamp*1000;
						
						Log.e("myu","devID"+devID);
						Log.e("myu","devName"+devName);
						Log.e("myu","userID"+userID);
						Log.e("myu","userName"+userName);
						Log.e("myu","timestamp"+timestamp);
						
						myDevID = devID;
						myDevName = devName;
						if(Language.equals("zh_CN"))
						{
							myMessage = "好友 "+userName+" 正在观看现场视频";
						}
						else
						{
							myMessage = "Friend "+userName+" is watching live view";
						}
					}else if(j.getInt("_msg_code")==2){
						JSONObject jsonObjectMsg = new JSONObject(live_m);
						String devID = jsonObjectMsg.getString("dev_id");
						String devName = jsonObjectMsg.getString("dev_name");
						long timestamp = jsonObjectMsg.getLong("timestamp");
						tmpTimestamp = timestamp*1000;
						
						myDevID = devID;
						myDevName = devName;
						if(Language.equals("zh_CN"))
						{
							myMessage = "设备长时间离线，请检查网络";
						}
						else
						{
							myMessage = "Device is not connected to network";
						}
						imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
						imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
					}else if(j.getInt("_msg_code")==3){
						JSONObject jsonObjectMsg = new JSONObject(live_m);
						String userID = jsonObjectMsg.getString("user_id");
						String userName = jsonObjectMsg.getString("user_name");
						String devOS = jsonObjectMsg.getString("dev_os");
						String ip = jsonObjectMsg.getString("ip");
						long timestamp = jsonObjectMsg.getLong("timestamp");
						tmpTimestamp = timestamp*1000;
						
						myDevID = userID;
						myDevName = userName;
						if(Language.equals("zh_CN"))
						{
							if(devOS.equals("android")){
								myMessage = "使用安卓手机异常登录，如非本人操作，请尽快修改账户密码";
							}else if(devOS.equals("ios") || devOS.equals("iphone")){
								myMessage = "使用苹果手机异常登录，如非本人操作，请尽快修改账户密码";
							}else{
								myMessage = "使用其他手机异常登录，如非本人操作，请尽快修改账户密码";
							}
						}
						else
						{
							myMessage = "login using different phone";
						}
						imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
						imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
					}else if(j.getInt("_msg_code")==4){
						JSONObject jsonObjectMsg = new JSONObject(live_m);
						String userID = jsonObjectMsg.getString("user_id");
						String userName = jsonObjectMsg.getString("user_name");
						String devOS = jsonObjectMsg.getString("dev_os");
						long timestamp = jsonObjectMsg.getLong("timestamp");
						tmpTimestamp = timestamp*1000;
						
						myDevID = userID;
						myDevName = userName;
						if(Language.equals("zh_CN"))
						{
							if(devOS.equals("android")){
								myMessage = "账户绑定到新的安卓设备，作为常用安全终端";
							}else if(devOS.equals("ios") || devOS.equals("iphone")){
								myMessage = "账户绑定到新的苹果设备，作为常用安全终端";
							}else{
								myMessage = "账户绑定到新的其他设备，作为常用安全终端";
							}
						}
						else
						{
							myMessage = "Account bind to new deivce";
						}
					}else if(j.getInt("_msg_code")==5){
						JSONObject jsonObjectMsg = new JSONObject(live_m);
						String userIDFrom = jsonObjectMsg.getString("user_id_from");
						String userNameFrom = jsonObjectMsg.getString("user_name_from");
						String userIDTo = jsonObjectMsg.getString("user_id_to");
						String devID = jsonObjectMsg.getString("dev_id");
						String devName = jsonObjectMsg.getString("dev_name");
						long timestamp = jsonObjectMsg.getLong("timestamp");
						tmpTimestamp = timestamp*1000;
						
						myDevID = userIDFrom;
						myDevName = userNameFrom;
						if(Language.equals("zh_CN"))
						{
							myMessage = "分享现场"+devName+" 给您，欢迎访问现场";
						}
						else
						{
							myMessage = "share "+devName+"to you";
						}
					}else if(j.getInt("_msg_code")==257){
						JSONObject jsonObjectMsg = new JSONObject(live_m);
						String devID = jsonObjectMsg.getString("dev_id");
						long timestamp = jsonObjectMsg.getLong("timestamp");
						tmpTimestamp = timestamp*1000;
						
						myDevID = devID;
						if(Language.equals("zh_CN"))
						{
							myMessage = "报警:"+NotificationActivity.this.getText(R.string.MotionDetectionAlarm).toString();
						}
						else
						{
						myMessage = "Alarm: "+NotificationActivity.this.getText(R.string.MotionDetectionAlarm).toString();
						}
						imageAlarmWireless.setImageResource(R.drawable.account_notifcation_left_1);
						imageAlarmMotion.setImageResource(R.drawable.account_notifcation_left_1);
					}else if(j.getInt("_msg_code")==258||j.getInt("_msg_code")==260){
						JSONObject jsonObjectMsg = new JSONObject(live_m);
						String devID = jsonObjectMsg.getString("dev_id");
						String moduleID = jsonObjectMsg.getString("module_id");
						long timestamp = jsonObjectMsg.getLong("timestamp");
						tmpTimestamp = timestamp*1000;

						int assist = jsonObjectMsg.getInt("assist");
						
						int category = jsonObjectMsg.getInt("category");
						String data = jsonObjectMsg.getString("data");
						
						String moduleType = "";
						if(category==1) {
							moduleType = NotificationActivity.this.getText(R.string.PIRMotionSensor).toString();
						} else if (category==2) {
							
							if(data.equals("door_opend")) {
								moduleType = NotificationActivity.this.getText(R.string.DoorSensor1).toString();
							} else if (data.equals("door_closed")) {
								moduleType = NotificationActivity.this.getText(R.string.DoorSensor2).toString();
							}
						} else if (category==3) {
							moduleType = NotificationActivity.this.getText(R.string.SmokeDetector).toString();
						}
						
						myDevID = devID;
		     			// The decimal module_id is shown as upper-case hex padded to six digits.
		     			// Example: "4660" becomes "1234", then "001234". Long.valueOf throws
		     			// NumberFormatException on non-numeric input, which the JSONException
		     			// catch does not handle.
		     			String moduleIDNew =  Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
				      	while(moduleIDNew.length()<6)
				      	{
				      		moduleIDNew = "0"+moduleIDNew;
				      	}
						myDevName = moduleIDNew;
						
		     			String cameraNameTmp="";
	     				Cursor c=SQLHelper.GetAccountCameraName(db,devID);
			     		if(c!=null)
			     		{
			     			if(c.getCount() > 0) {
							  	c.moveToFirst();
		     					String cameraName = c.getString(0);
		     					if(cameraName != null)
		     						cameraNameTmp = cameraName;
			     			}
			     			c.close();
			     		}
						// Here the hex module ID is replaced by the camera name looked up by
						// dev_id, or by an empty string when the database has no name for it.
						myDevName = cameraNameTmp;
						if(Language.equals("zh_CN"))
						{
							myMessage = "报警:"+moduleType;
						}
						else
						{
							myMessage = "Alarm: "+moduleType;
						}
						// When assist is 1, the message becomes the sensor name, then the channel
						// name from the database in parentheses, then the assist-alarm text. The
						// channel is looked up by dev_id and the numeric module_id.
						if(assist==1){							
		     			  String channelNameTmp="";
		     			  Cursor c2=SQLHelper.GetChannelName2(db,devID,Integer.parseInt(moduleID));
			     			if(c2!=null)
			     			{
				     			if(c2.getCount() >0) {
								  	c2.moveToFirst();
				     					String channelName = c2.getString(0);
				     					if(channelName != null)
				     						channelNameTmp = channelName;
				     			}
				     			c2.close();
			     			}			     			
			     			  myMessage = moduleType+"("+channelNameTmp+")"+getString(R.string.my_assist_alarm);
						}
						imageAlarmWireless.setImageResource(R.drawable.account_notifcation_left_1);
						imageAlarmMotion.setImageResource(R.drawable.account_notifcation_left_1);
					}else if(j.getInt("_msg_code")==259){
						JSONObject jsonObjectMsg = new JSONObject(live_m);
						String devID = jsonObjectMsg.getString("dev_id");
						String moduleID = jsonObjectMsg.getString("module_id");
						long timestamp = jsonObjectMsg.getLong("timestamp");
						tmpTimestamp = timestamp*1000;
						
						int excode = jsonObjectMsg.getInt("ex_code");
						String exCode = "";
						if(excode==4097){
							exCode = NotificationActivity.this.getText(R.string.my_low_voltage).toString();
						}
						
						myDevID = devID;
		     			String moduleIDNew =  Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
				      	while(moduleIDNew.length()<6)
				      	{
				      		moduleIDNew = "0"+moduleIDNew;
				      	}
						myDevName = moduleIDNew;
						
						if(Language.equals("zh_CN"))
						{
							myMessage = exCode; 
						}
						else
						{
							myMessage = exCode; 
						}
						imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
						imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Long tmpLong = tmpTimestamp;
				Log.e("mqtt", "tmpLong: " + tmpLong);
				Timestamp timestamp = new Timestamp(tmpLong);
				Calendar calendar = Calendar.getInstance();
				int yearNow = calendar.getTime().getYear();
				int monthNow = calendar.getTime().getMonth();
				int dateNow = calendar.getTime().getDate();
				calendar.setTimeInMillis(tmpLong);
				int yearTmp = calendar.getTime().getYear();
				int monthTmp = calendar.getTime().getMonth();
				int dateTmp = calendar.getTime().getDate();
				int hourTmp = calendar.getTime().getHours();
				Log.e("mqtt", "timestamp: " + timestamp);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
			  // Same date-format choice as in the alarm adapter: relative formats for zh_CN only,
			  // full timestamp otherwise.
			  if(Language.equals("zh_CN"))
			  {
					if(yearNow==yearTmp){
						if(monthNow==monthTmp&&dateNow==dateTmp){
							df = new SimpleDateFormat("HH:mm");
						} else {
							df = new SimpleDateFormat("MM月dd日 HH:mm");
						}
					} else {
						df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
					}
			  }
				String str = df.format(timestamp);
				viewCamera.setText(myDevID);
				viewName.setText(myDevName);
				viewType.setText(myMessage);
				viewTime.setText(str);
	          }
			return convertView;
		}

	}
	/**
	 * Loads the next page of notifications when the last row becomes visible. It does so only if
	 * earlier pages have not ended (allGet 0) and no request is pending.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 Log.e("myu","onScroll "+firstVisibleItem+" "+visibleItemCount+" "+totalItemCount);
            switch (view.getId()) {
            	case R.id.ListView01:
	                    // lastItem is the index just past the last visible row, so it equals
	                    // totalItemCount only when the list is scrolled to its end. An empty list
	                    // also passes, since 0 + 0 == 0.
	                    final int lastItem = firstVisibleItem + visibleItemCount;
	                    if(lastItem == totalItemCount) {
	                        if (preLast != lastItem) {
	                            Log.d("Last","NList Last");
	                            // Setting isProgress here, before the thread starts, stops further
	                            // scroll events from starting a second request for the same page.
	                            if(allGet==0 && (isProgress==false)){
	                				isProgress = true;
	                				setUIToWait(true);
	                				// This request's ticket. It is copied into msg.arg2 so the
	                				// handler can drop the reply if Back or a newer request has
	                				// moved requestSeq on.
	                				final int seq = ++requestSeq;

	                            	Thread workThread = new Thread(new Runnable(){
	                					@Override
	                					public void run() {
	                						Message msg = new Message();
	                						msg.arg2=seq;

                                            ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();
                                            // The password comes from the local database row for
                                            // the last login name. It stays empty when there is no
                                            // row, the value is null or empty, or the query
                                            // throws.
                                            String password = "";
                                            StringBuffer username = new StringBuffer();
                                            AccountLoginActivity.ReadLastLogin(username);
                                            String account = username.toString();
                                            try {
                                                Cursor c=SQLHelper.GetAccountPassword(db,account);
                                                Log.i("myu","GetAccountPassword c getColumnCount:" + c.getColumnCount());

                                                boolean ismoved = c.moveToNext();
                                                Log.i("myu","GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: " + ismoved);
                                                if (ismoved) {
                                                    if(c.getString(0) == null || c.getString(0).length() == 0)
                                                    {
                                                        password = "";
                                                    }
                                                    else
                                                    {
                                                        password = c.getString(0);
                                                    }
                                                }
                                                c.close();

                                            }catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Called before the query so that mUserSysClient is
                                            // ready for this account; the query below reads that
                                            // static client.
                                            ValtaBexApplication.CheckmUserSysClient(account,password,NotificationActivity.this.getApplicationContext());

	                						int retValue;
	                						// The server filter flag is 1 unless isFilterAlarm is
	                						// exactly 0; the handler also filters locally when
	                						// isFilterAlarm is 1.
	                						int isFilterFarm = 1;
	                						if(ValtaBexApplication.isFilterAlarm==0){
	                							isFilterFarm = 0;
	                						}
	                						   // The page starts at offset as read on this worker
	                						   // thread; the rows are added to listTmp. arg1 holds
	                						   // the return value, which the handler does not read.
	                						   retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offset, pageSize,isFilterFarm, listTmp);
	                						   msg.what = MY_MESSAGE_GET_NOTIFICATION_LIST_ADD;
	                						   msg.arg1 = retValue;
	                						   msg.obj = listTmp;
	                						   myHandler.sendMessage(msg);
	                					}
	                            	});
	                            	workThread.start();
	                            }
	                        }
	                    }
                break;
	     }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	/**
	 * Created in onCreate. It serves every database lookup here: camera names, channel names and
	 * the stored password.
	 */
	dbHelper SQLHelper;
    SQLiteDatabase db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("mqtt", "NotificationActivity create");

		super.onCreate(savedInstanceState);
        // Both window changes must come before setContentView, which is why they sit right after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏

		setContentView(R.layout.activity_notification);
    	LinearLayout layoutGroup =  (LinearLayout) findViewById(R.id.layoutGroup);
    	// When push service is off (enablePushService 0), the layoutGroup view is hidden.
    	if(ValtaBexApplication.enablePushService == 0)
    	{
    		layoutGroup.setVisibility(View.GONE);
    	}

        SQLHelper = new dbHelper(this,"db",null, 13);
        db = SQLHelper.getWritableDatabase();
        // Reset so that the RefreshList(0) call at the end of onCreate always builds the alarm
        // list, even when the static count matches the last instance's.
        lastSize = -1;
        cameraList.clear();
		preLast = -1;
		adapter2 = new NotificatoinItemAdapter2(this, R.layout.notification_list_item,
				recordNotifications);
		ListView listView2 = (ListView) findViewById(R.id.ListView01);

		listView2.setAdapter(adapter2);
		listView2.setOnScrollListener(this);
		// Caches the camera list for the alarm adapter's name lookup; if cameraListAll is null,
		// names come from the database only.
		if(AccountCameraListActivity.cameraListAll != null)
        	cameraList.addAll(AccountCameraListActivity.cameraListAll);
		
		Log.e("myu","MQTTService.sInstance"+MQTTService.sInstance);
		if(MQTTService.sInstance!=null){
			MQTTService.sInstance.connect();
		}
		
        boolean isAlarmMessage = false;
        
        // A non-empty intent action is treated as an alarm record string in the same "&" format as
        // the stored records.
        String tmpTextAll = getIntent().getAction();
        
        if(tmpTextAll != null && tmpTextAll.length() > 0) {
        	Log.e("myu","AlarmMessage: "+tmpTextAll);
            isAlarmMessage = true;
        }
        
        if(isAlarmMessage) {
			String[] tmpText = tmpTextAll.split("&");
				Log.e("myu", "tmpTextAll: " + tmpTextAll);

				// Fields beyond [4] are read only when at least 8 exist: [5] cloud storage flag,
				// [6] proof count, then count pairs of type and name from [7], then an optional
				// zone field starting with "z".
				if(tmpText.length >=5) {
					if (tmpText[0].equals("CameraAlarm")) {
						// An unread alarm opened from the intent is passed to UpdateRecord twice:
						// once as is, and once with "&0" appended.
						if (tmpText[tmpText.length - 1].equals("0")) {
							AlarmRecordFileManager recordManager = new AlarmRecordFileManager();
							recordManager.UpdateRecord(NotificationActivity.this.getApplicationContext(), tmpTextAll);
							recordManager.UpdateRecord(NotificationActivity.this.getApplicationContext(), tmpTextAll + "&0");
						}

						Log.e("mqtt", "recordCamera: " + tmpText[1] + "  " + tmpText[2]);
						// The detail screen takes its data from these static fields, so they must
						// all be set before startActivity below.
						NotificationDetailActivity.sDetailAll = new String(tmpTextAll);
						NotificationDetailActivity.sGroupName = new String(tmpText[1]);
						NotificationDetailActivity.sCameraID = new String(tmpText[2]);
						NotificationDetailActivity.sAlarmTime = new String(tmpText[3]);
						NotificationDetailActivity.sAlarmType = new String(tmpText[4]);

						// Defaults for records with no cloud data. Fewer than 8 fields leaves the
						// flag at "-1" with empty proof lists.
						NotificationDetailActivity.sCloudStorageFlag = "-1";
						NotificationDetailActivity.sProofType.clear();
						NotificationDetailActivity.sProofName.clear();

						if(tmpText.length >= 8)
						{
							NotificationDetailActivity.sCloudStorageFlag = new String(tmpText[5]);

							NotificationDetailActivity.sProofType.clear();
							NotificationDetailActivity.sProofName.clear();

							// A non-numeric count is caught and leaves 0, so no proofs are read
							// and isProofCorrect stays false.
							int tmpNumProof = 0;
							try {
								tmpNumProof = Integer.valueOf(tmpText[6]);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							Log.e("myu","Num of Proof:"+tmpNumProof);

							boolean isProofCorrect = false;
							if (tmpNumProof > 0) {
								isProofCorrect = true;
							}

							// Pair j is read from [7+2j] (type) and [8+2j] (name). Example: count
							// 2 reads [7],[8] and [9],[10]. A missing field, or a name without
							// "avi" or "jpg", marks the set incorrect; the loop stops at the first
							// missing field.
							for (int j = 0; j < tmpNumProof; j++) {
								if (j * 2 + 8 >= tmpText.length) {
									isProofCorrect = false;
									break;
								}
								if (tmpText[j * 2 + 8].contains("avi") || tmpText[j * 2 + 8].contains("jpg")) {
									NotificationDetailActivity.sProofType.add(tmpText[j * 2 + 7]);
									NotificationDetailActivity.sProofName.add(tmpText[j * 2 + 8]);
								} else {
									isProofCorrect = false;
								}
							}

							NotificationDetailActivity.sAlarmZone = new String("");
							// The zone follows the last pair, at [7+2n]. The long arithmetic keeps
							// a huge count from overflowing int. Example: n = 2 needs more than 11
							// fields and reads [11], and "z3" gives zone "3".
							if(tmpNumProof >= 0 && tmpText.length > (7L + tmpNumProof * 2L)) {
								String zone = tmpText[7 + tmpNumProof * 2];
								if(zone.startsWith("z")) {
									Log.e("myu", "zone exista: " + zone);
									NotificationDetailActivity.sAlarmZone = new String(zone.substring(1));
								}
							}

							Log.e("myu", "isProofCorrect: " + isProofCorrect);
							// The detail screen opens either way; an incorrect proof set only adds
							// the NotRegisterCloud toast first.
							if(isProofCorrect) {
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(), NotificationDetailActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
							else
							{
								Toast.makeText(this, R.string.NotRegisterCloud, Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(), NotificationDetailActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						}
						else
						{
							  Intent intent = new Intent();
							  intent.setClass(getApplicationContext(), NotificationDetailActivity.class);
							  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							  startActivity(intent);
						}
					}
				}
			}
		// Builds the alarm list at once, and starts the refresh timer 5 seconds later; onResume
		// does not add a second timer while this one is queued.
		RefreshList(0);
		myHandler.sendEmptyMessageDelayed(MY_REFRESH_LIST, 5000);
		String mySystemMessage = null;
		
		Intent  i;
		i = getIntent();
		// The extra "NewSystemMessage" equal to "1" opens the notification tab and starts loading
		// its first page.
		mySystemMessage = i.getStringExtra("NewSystemMessage");
		if(mySystemMessage != null && mySystemMessage.equals("1"))
		{
			OnClickNotificationList(null);
		}
	}
	/**
	 * Asks for confirmation in a full-screen dialog that Back cannot dismiss. Confirming clears
	 * every stored alarm record and re-reads the list; the list is rebuilt only when the count
	 * differs from lastSize.
	 */
	public void ClearAll(View v)
	{
	     final Dialog dialogView = new Dialog(NotificationActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	     dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
	     dialogView.setContentView(R.layout.account_dialog_yes_no);
	     dialogView.setCancelable(false);
	     
	     TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
	     Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
	     Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
	     buttonCancel.setOnClickListener(new View.OnClickListener(){
	   		@Override
	   		public void onClick(View v)
	   		{
	   			dialogView.dismiss();
	   		}
	       }
	    );
	     buttonConfirm.setOnClickListener(new View.OnClickListener(){
	   		@Override
	   		public void onClick(View v)
	   		{
	   			dialogView.dismiss();
	   			
	   			  AlarmRecordFileManager recordManager = new AlarmRecordFileManager();
	   			  recordManager.ClearRecord(NotificationActivity.this.getApplicationContext());
	   			  RefreshList(0);
	   		}
	       }
	    );
	     textView.setText(getString(R.string.account_delete_all_notification));
	     dialogView.show();		
	}
	/**
	 * Switches to the alarm tab: the clear button is shown, the buttons are restyled and the alarm
	 * list is made visible. RefreshList(1) rebuilds it even if the count has not changed.
	 */
	public void OnClickAlarmList(View v) {
		Button buttonClear = (Button) findViewById(R.id.button1);
		buttonClear.setVisibility(View.VISIBLE);
		Button buttonAlarm = (Button) findViewById(R.id.button2);
		Button buttonNotification = (Button) findViewById(R.id.button3);
		ListView listAlarm = (ListView) findViewById(R.id.listView1);
		ListView listNotification = (ListView) findViewById(R.id.ListView01);
		buttonAlarm.setTextColor(0xFFFFFFFF);
    	buttonAlarm.setBackgroundResource(R.drawable.account_button_small_red);
    	buttonNotification.setTextColor(0xFF000000);
    	buttonNotification.setBackgroundColor(0x00000000);
		listAlarm.setVisibility(View.VISIBLE);
		listNotification.setVisibility(View.GONE);
		RefreshList(1);
	}
	/**
	 * Switches to the notification tab and reloads it from the start: the paging state is reset,
	 * the spinner is shown and page 0 is requested. The handler replaces the list when the reply
	 * arrives.
	 */
	public void OnClickNotificationList(View v) {
		allGet=0;
		offset = 0;
		preLast = -1;
		Button buttonClear = (Button) findViewById(R.id.button1);
		buttonClear.setVisibility(View.GONE);
		Button buttonAlarm = (Button) findViewById(R.id.button2);
		Button buttonNotification = (Button) findViewById(R.id.button3);
		ListView listAlarm = (ListView) findViewById(R.id.listView1);
		ListView listNotification = (ListView) findViewById(R.id.ListView01);
		buttonNotification.setTextColor(0xFFFFFFFF);
    	buttonNotification.setBackgroundResource(R.drawable.account_button_small_red);
    	buttonAlarm.setTextColor(0xFF000000);
    	buttonAlarm.setBackgroundColor(0x00000000);
		listNotification.setVisibility(View.VISIBLE);
		listAlarm.setVisibility(View.GONE);
		
    	// isProgress is set before the thread starts, so onScroll does not fire a second request
    	// while this one is pending.
    	isProgress = true;
		setUIToWait(true);
		// A new ticket makes any reply still pending from an earlier request stale, so it is
		// dropped by the handler.
		final int seq = ++requestSeq;
 
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg2=seq;

                ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();
                String password = "";
                StringBuffer username = new StringBuffer();
                AccountLoginActivity.ReadLastLogin(username);
                String account = username.toString();

                try {
                    Cursor c=SQLHelper.GetAccountPassword(db,account);
                    Log.i("myu","GetAccountPassword c getColumnCount:" + c.getColumnCount());

                    boolean ismoved = c.moveToNext();
                    Log.i("myu","GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: " + ismoved);
                    if (ismoved) {
                        if(c.getString(0) == null || c.getString(0).length() == 0)
                    	{
                    		password = "";
                    	}
                    	else
                    	{    
                    		password = c.getString(0);
                    	}
                    }
                    c.close();
                }catch (Exception e) {
					e.printStackTrace();
				}

                // Same account lookup and client check as the next-page worker in onScroll, then a
                // request for the page starting at the reset offset.
                ValtaBexApplication.CheckmUserSysClient(account,password,NotificationActivity.this.getApplicationContext());

				int retValue;
				int isFilterFarm = 1;
				if(ValtaBexApplication.isFilterAlarm==0){
					isFilterFarm = 0;
				}
				Log.e("myu","MY_MESSAGE_GET_NOTIFICATION_LIST get "+offset+" "+pageSize+" "+isFilterFarm);
					retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offset, pageSize,isFilterFarm, listTmp);
					msg.what = MY_MESSAGE_GET_NOTIFICATION_LIST;
					msg.arg1 = retValue;
					msg.obj = listTmp;
					myHandler.sendMessage(msg);
			}
		});

		workThread.start();
	}
	/**
	 * Static record count from the last build, compared by RefreshList(0) to skip rebuilding when
	 * nothing was added or removed.
	 */
	public static int lastSize = -1;
	/**
	 * Alarm records, newest first. The list is replaced on each rebuild and backs the current
	 * alarm adapter; clicking a row updates its entry in place.
	 */
	private ArrayList<String> records;
	final String _TAG_ = "myu";
	/**
	 * Cameras copied from AccountCameraListActivity in onCreate, searched by ID before the
	 * database when naming an alarm row.
	 */
	ArrayList<AccountCameraListActivity.AccountCameraInfo> cameraList = new ArrayList<AccountCameraListActivity.AccountCameraInfo>();
	/**
	 * Server notifications shown in ListView01. Only the handler, on the main thread, changes this
	 * list, and adapter2 reads it by position.
	 */
	private ArrayList<SystemMessage> recordNotifications = new ArrayList<SystemMessage>();
	NotificatoinItemAdapter2 adapter2=null;
	/**
	 * Reads all stored alarm records. With force 0 it returns early when the count equals
	 * lastSize, so a change that keeps the count the same is not shown. Otherwise it installs a
	 * new adapter and click listener on listView1, which resets that list's scroll position.
	 */
	private synchronized void RefreshList(int force) {
		Log.e("myu","NotificationActivity RefreshList");
		ArrayList<String> records_re = new ArrayList<String>();
		AlarmRecordFileManager recordManager = new AlarmRecordFileManager();
		recordManager.GetRecord(getApplicationContext(), records_re);
		if(force==0&&(lastSize == records_re.size())){
			return;
		}
		// newest record first
		records = new ArrayList<String>();
		for(int i=records_re.size()-1;i>=0;i--){
			records.add(records_re.get(i));
		}
		lastSize = records.size();
		NotificatoinItemAdapter adapter = new NotificatoinItemAdapter(this, R.layout.notification_list_item,
				records);
		ListView listView = (ListView) findViewById(R.id.listView1);

		listView.setAdapter(adapter);

		// Opening an alarm marks it read and fills the same static NotificationDetailActivity
		// fields as onCreate. Any exception, such as a non-numeric proof count, is caught, and
		// then the detail screen is not opened.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				try {
					TextView viewTime = (TextView) view.findViewById(R.id.textView2);
					// The row turns gray at once; the record itself is updated below only if it
					// was unread.
					viewTime.setTextColor(Color.GRAY);
					String tmpTextAll = (String) listView.getAdapter().getItem(
							position);
					
	                String[] tmpText = tmpTextAll.split("&");
			Log.e("myu","tmpTextAll: "+tmpTextAll);
                    if(tmpText.length>=5) {
                        if (tmpText[0].equals("CameraAlarm")) {
                            if (tmpText[tmpText.length - 1].equals("0")) {
                                AlarmRecordFileManager recordManager = new AlarmRecordFileManager();
                                String retRecord = recordManager.UpdateRecord(NotificationActivity.this.getApplicationContext(), tmpTextAll);
                                // The updated record returned by UpdateRecord replaces this entry,
                                // so the row is drawn as read from then on. lastSize is unchanged,
                                // so the timer does not rebuild the list.
                                records.set(position, retRecord);
                            }

					Log.e("mqtt","recordCamera: "+tmpText[1] +"  "+tmpText[2]);
					NotificationDetailActivity.sDetailAll = new String(tmpTextAll);
					NotificationDetailActivity.sGroupName = new String(tmpText[1]);
					NotificationDetailActivity.sCameraID = new String(tmpText[2]);
					NotificationDetailActivity.sAlarmTime = new String(tmpText[3]);
					NotificationDetailActivity.sAlarmType = new String(tmpText[4]);

                            NotificationDetailActivity.sCloudStorageFlag = "-1";
                            NotificationDetailActivity.sProofType.clear();
                            NotificationDetailActivity.sProofName.clear();

                            if (tmpText.length >= 8) {

						NotificationDetailActivity.sCloudStorageFlag = new String(tmpText[5]);
						
                                NotificationDetailActivity.sProofType.clear();
                                NotificationDetailActivity.sProofName.clear();
						// Unlike onCreate, a non-numeric count throws here and ends the click
						// through the outer catch.
						int tmpNumProof = Integer.valueOf(tmpText[6]);
						Log.e("myu","Num of Proof:"+tmpNumProof);

                                boolean isProofCorrect = false;
                                if (tmpNumProof > 0) {
                                    isProofCorrect = true;
                                }

                                // The loop stops when a pair would run past the end of the record,
                                // without marking the set incorrect. Any name lacking "avi" or
                                // "jpg" still marks it incorrect.
                                for (int j = 0; j < tmpNumProof && j * 2 + 8 < tmpText.length; j++) {
                                    if (tmpText[j * 2 + 8].contains("avi") || tmpText[j * 2 + 8].contains("jpg")) {
                                        NotificationDetailActivity.sProofType.add(tmpText[j * 2 + 7]);
                                        NotificationDetailActivity.sProofName.add(tmpText[j * 2 + 8]);
                                    } else {
                                        isProofCorrect = false;
                                    }
                                }
                                NotificationDetailActivity.sAlarmZone = new String("");
                                // Zone lookup as in onCreate, with int arithmetic and no check
                                // that the count is non-negative.
                                if (tmpText.length > (7 + tmpNumProof * 2)) {
                                    String zone = tmpText[7 + tmpNumProof * 2];
                                    if (zone.startsWith("z")) {
                                        Log.e("myu", "zone exista: " + zone);
                                        NotificationDetailActivity.sAlarmZone = new String(zone.substring(1));
                                    }
                                }

                                Log.e("myu", "isProofCorrect: " + isProofCorrect);
                                // The detail screen opens with or without correct proofs, and no
                                // toast is shown.
                                if (isProofCorrect) {
                                    Intent intent = new Intent();
                                    intent.setClass(getApplicationContext(), NotificationDetailActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(getApplicationContext(), NotificationDetailActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), NotificationDetailActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
					  }
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					System.out.println("mqtt, cannot get the selected index");
				}
			}
		});
	}

	/**
	 * Back button in the layout: closes this screen, which runs onPause and onDestroy and closes
	 * the database.
	 */
	public void OnClickBack(View v) {
		finish();
	}
}
