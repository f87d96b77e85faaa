/*
 * Shows one camera's sharing state in two tabs: the users the camera is shared with (listView1)
 * and the account's published live shares (ListView01). Each tab's load, and each removal, runs a
 * user-system client call on a new worker thread, logging in again and retrying once on -113 or
 * -114. The worker posts its result to the UI-thread handler stamped with requestSeq, so only the
 * newest request updates the screen. User-list results are kept whole in shareListAll and shown
 * from the shareListStart offset. A successful removal or a failed user load refreshes the user
 * list after its dialog is closed.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.PublishShareDevice;
import com.ralnoria.usersysclient.UserDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountCameraShareListActivity extends Activity {
/**
 * Values for Message.what that tell the handler which worker finished; arg1 carries the call's
 * return code and arg2 its sequence stamp.
 */
final int MY_MESSAGE_GET_SHARE_USER_LIST_RESULT = 4000;
final int MY_MESSAGE_REMOVE_SHARE_USER_RESULT = 4001;
final int MY_MESSAGE_GET_SHARE_LIVE_LIST_RESULT = 4002;
/**
 * Request code checked in onActivityResult; it equals the value OnClickShareAdd passes to
 * startActivityForResult, so a RESULT_OK from that screen reloads the user list.
 */
final int MY_REQUEST_CODE_ADD_SHARE_USER = 4000;
/**
 * Stale-result guard. Each request increments this on the UI thread and its worker stamps the value into msg.arg2. The
 * handler acts only when arg2 still equals the current value, so starting a newer request or
 * cancelling with the back key silently drops an older result. It is static, so all instances
 * share it.
 */
static int requestSeq = 0;
/**
 * Static so it outlives the dialog. onPause dismisses the spinner but leaves this set, and
 * onResume shows the spinner again while a request is still outstanding. The handler clears it on
 * a result it accepts, and the back key clears it when cancelling.
 */
private static boolean isProgress = false;

/**
 * One row of the shared-user list; timeLastAccess holds a formatted date string or the
 * never-accessed text, not a raw timestamp.
 */
class AccountCameraShareUserInfo{
	public String id;
	public String name;
	public String timeLastAccess;
}

/**
 * Wraps one PublishShareDevice returned by the published-share query; the live tab reads its title
 * and end time.
 */
class AccountCameraShareLiveInfo{
	PublishShareDevice myInfo;
}

/**
 * Filled from the launching intent's extras in onCreate and forwarded unchanged to the add-share
 * screen and to every client call.
 */
String cameraID = "";
String account = "";
String password = "";
/**
 * Full result of the last accepted user-list load; null until one succeeds, which makes
 * DisplayShareList and OnClickNextPage do nothing.
 */
ArrayList<AccountCameraShareUserInfo> shareListAll = null; //全部
/**
 * Index of the first shared user shown; the page buttons move it in steps of 5, and a reload does
 * not reset it.
 */
private int shareListStart = 0;
/**
 * Only the latest spinner is kept here; setUIToWait dismisses it before replacing it, so at most
 * one is shown at a time.
 */
private ProgressDialog progressDialog = null;

protected void onPause() { 
    super.onPause(); 
    
    setUIToWait(false);
} 

/**
 * A result handled while paused has already cleared isProgress, so the spinner is shown again only
 * while the request is still outstanding.
 */
public void onResume() 
{ 
        super.onResume(); 
        
        if(isProgress){
        	setUIToWait(true);
        }
} 

/**
 * true swaps in a fresh spinner whose content is only a ProgressBar; false just dismisses the
 * current one. Neither changes isProgress, which callers set themselves.
 */
private void setUIToWait(boolean isWait) {
	Log.e("myu", "setUIToWait: " + isWait + " " + progressDialog);
	if(isWait){
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		
		LinearLayout tmpLayout = new LinearLayout(AccountCameraShareListActivity.this);
		tmpLayout.setOrientation(LinearLayout.VERTICAL);

		ProgressBar tmpProgressBar = new ProgressBar(AccountCameraShareListActivity.this);
		tmpLayout.addView(tmpProgressBar);

		progressDialog = ProgressDialog.show(AccountCameraShareListActivity.this, null, null);
		progressDialog.setContentView(tmpLayout);
		
		// The three-argument ProgressDialog.show makes the dialog non-cancelable, so this listener
		// is what lets the back key end the wait.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override 
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
					Log.e("myu", "Cancel Request " + requestSeq);
					
					// Bumping the counter makes the outstanding worker's arg2 stale, so its result
					// is dropped when it arrives. Repeated key events are ignored, so one press
					// cancels only once.
					requestSeq++;
					isProgress = false;
					progressDialog.dismiss();
					
			        return true; 
			     }
			     return false; 
			 }
		});
	}
	else{
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}
}

/**
 * Builds a new adapter from a copy of shareListAll starting at shareListStart. For example, with
 * 12 users and start 5 it shows entries 5 through 11.
 */
public void DisplayShareList(){
	if(shareListAll != null){
		ArrayList<AccountCameraShareUserInfo> shareList = new ArrayList<AccountCameraShareUserInfo>();
		// Caps one display at 999 entries: the counter drops after each add and the loop stops
		// when it reaches 0.
		int i2 = 999;
		for(int i = shareListStart; i < shareListAll.size(); i++){
			AccountCameraShareUserInfo tmpInfo = shareListAll.get(i);
			shareList.add(tmpInfo);
			
			i2--;
			if(i2 <= 0){
				break;
			}
		}
		
		AccountCameraShareListItemAdapter adapter = new AccountCameraShareListItemAdapter(AccountCameraShareListActivity.this, R.layout.account_camera_share_listitem, shareList);		
		
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
	}
}

/**
 * Going below zero clamps to 0 without redrawing. From 3 the offset becomes 0 but the rows from 3
 * stay on screen; from 5 it becomes 0 and the list is redrawn.
 */
public void OnClickPreviousPage(View view){
	shareListStart -= 5;
	if(shareListStart < 0){
		shareListStart = 0;
	}
	else{
		DisplayShareList();
	}
}

/**
 * The step is undone only when the offset would pass the size, so equal to the size is accepted.
 * With 10 users, 5 moves to 10 and shows an empty list; with 12, 10 moves to 15 and is undone.
 */
public void OnClickNextPage(View view){
	shareListStart += 5;
	if(shareListAll == null || shareListStart > shareListAll.size()){
		shareListStart -= 5;
	}
	else{
		DisplayShareList();
	}
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉Title bar
    getWindow().setFlags(
    WindowManager.LayoutParams.FLAG_FULLSCREEN
    ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	setContentView(R.layout.account_camera_share_list);
	
	// The extras must carry cameraID, account and password; they come from the caller's bundle.
	Bundle b = getIntent().getExtras();
	cameraID = b.getString("cameraID");
	account = b.getString("account");
	password = b.getString("password");
	
	TextView textCameraID = (TextView) findViewById(R.id.textView1);
	textCameraID.setText(cameraID);
	
	// Selects the shared-user tab, which also starts the first load through OnClickRefreshList.
	OnClickMyList(null);
}

public void OnClickShareAdd(View view){
	Intent intent = new Intent();
	intent.setClass(AccountCameraShareListActivity.this, AccountCameraShareActivity.class);
	Bundle b = new Bundle();
	b.putString("cameraID", cameraID);
	b.putString("account", account);
	b.putString("password", password);
	intent.putExtras(b);
	// The request code 4000 is the value onActivityResult compares against
	// MY_REQUEST_CODE_ADD_SHARE_USER.
	startActivityForResult(intent, MY_MESSAGE_GET_SHARE_USER_LIST_RESULT);
}

/**
 * Reloads whichever list is visible; the user list wins if both are visible, and nothing is
 * requested if neither is.
 */
public void OnClickRefreshList(View view){
	ListView myList = (ListView) findViewById(R.id.listView1);
	ListView taList = (ListView) findViewById(R.id.ListView01);
	
	if(myList.getVisibility() == View.VISIBLE){
		StartGetShareUserList();
	}
	else if(taList.getVisibility() == View.VISIBLE){
		StartGetShareLiveList();
	}
}

public void OnClickMyList(View view){
	Button buttonMyList = (Button) findViewById(R.id.button8);
	Button buttonTaList = (Button) findViewById(R.id.button9);
	ListView myList = (ListView) findViewById(R.id.listView1);
	ListView taList = (ListView) findViewById(R.id.ListView01);
	
	buttonMyList.setBackgroundResource(R.drawable.account_button_small_red);
	buttonTaList.setBackgroundColor(0);
	buttonMyList.setTextColor(Color.WHITE);
	buttonTaList.setTextColor(Color.BLACK);
	
	myList.setVisibility(View.VISIBLE);
	taList.setVisibility(View.GONE);
	
	// Visibility must be set before this call, because OnClickRefreshList picks the fetch from
	// which list is visible.
	OnClickRefreshList(null);
}


public void OnClickTaList(View view){
	Button buttonMyList = (Button) findViewById(R.id.button8);
	Button buttonTaList = (Button) findViewById(R.id.button9);
	ListView myList = (ListView) findViewById(R.id.listView1);
	ListView taList = (ListView) findViewById(R.id.ListView01);

	buttonTaList.setBackgroundResource(R.drawable.account_button_small_red);
	buttonMyList.setBackgroundColor(0);
	
	buttonTaList.setTextColor(Color.WHITE);
	buttonMyList.setTextColor(Color.BLACK);
	
	taList.setVisibility(View.VISIBLE);	
	myList.setVisibility(View.GONE);
	
	OnClickRefreshList(null);
}

/**
 * Marks a request outstanding, shows the spinner and takes a new sequence number before the thread
 * starts. The worker's message then reaches the handler, which shows a dialog whose button reloads
 * the user list.
 */
public void StartRemoveShareUser(final String cameraID, final String userID){
	isProgress  = true;
	setUIToWait(true);
	// The stamp is taken on the UI thread, so a back-key cancel or a later request made before the
	// worker finishes makes this stamp stale.
	final int seq = ++requestSeq;
	
	Thread workThread = new Thread(
			new Runnable(){
				@Override
				public void run(){
			    	Message msg = new Message();
			    	
					// Incremented on the UI thread as the request starts, so any request begun
					// earlier loses its result.
					msg.arg2 = seq;
					
					int retValue = RemoveShareUser(cameraID, userID);
			    	
			    	msg.what = MY_MESSAGE_REMOVE_SHARE_USER_RESULT;
			    	msg.arg1 = retValue;
			    	handler.sendMessage(msg);
				}
			}
	);
	workThread.start();
}

/**
 * Same start pattern as StartRemoveShareUser. The worker's list travels in msg.obj, and the
 * handler copies it into shareListAll only when arg1 is 0.
 */
public void StartGetShareUserList(){
	isProgress  = true;
	setUIToWait(true);
	final int seq = ++requestSeq;
	
	Thread workThread = new Thread(
			new Runnable(){
				@Override
				public void run(){
					// Created inside the worker so the UI thread only touches it after it arrives
					// through the message.
					ArrayList<AccountCameraShareUserInfo> userList = new ArrayList<AccountCameraShareUserInfo>();
					
			    	Message msg = new Message();
			    	
					msg.arg2 = seq;
					
					int retValue = GetShareUserList(userList);
			    	
			    	msg.what = MY_MESSAGE_GET_SHARE_USER_LIST_RESULT;
			    	msg.arg1 = retValue;
			    	msg.obj = userList;
			    	handler.sendMessage(msg);
				}
			}
	);
	workThread.start();
}

/**
 * Same start pattern. Its result fills ListView01 directly and is not kept in any field.
 */
public void StartGetShareLiveList(){
	isProgress  = true;
	setUIToWait(true);
	final int seq = ++requestSeq;
	
	Thread workThread = new Thread(
			new Runnable(){
				@Override
				public void run(){
					ArrayList<AccountCameraShareLiveInfo> liveList = new ArrayList<AccountCameraShareLiveInfo>();
					
			    	Message msg = new Message();
			    	
					msg.arg2 = seq;
					
					int retValue = GetShareLiveList(liveList);
			    	
			    	msg.what = MY_MESSAGE_GET_SHARE_LIVE_LIST_RESULT;
			    	msg.arg1 = retValue;
			    	msg.obj = liveList;
			    	handler.sendMessage(msg);
				}
			}
	);
	workThread.start();
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	
	// Ignores cancelled or other results, so the list is reloaded only after a share was added.
	if((requestCode == MY_REQUEST_CODE_ADD_SHARE_USER) && (resultCode == Activity.RESULT_OK)){
		StartGetShareUserList();
	}
}

/**
 * Runs on a worker thread and returns the client's code; 0 means success, and any other value goes
 * to ERROR_CODE.CodeMessage in the handler.
 */
private int RemoveShareUser(String cameraID, String userID){
	Log.e("myu", "RemoveShareUser" + cameraID + " " + userID);
	
	ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
	int retValue = ValtaBexApplication.mUserSysClient.RequestUnShareDeviceToOther(cameraID, userID);
	
	// -113 / -114: log in again, then retry once
	if(retValue == -113 || retValue == -114){
		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
		// The login result replaces the call result. A failed login returns its code; a
		// successful one retries the call once.
		retValue = retValueLogin;
		if(retValue == 0){
			retValue = ValtaBexApplication.mUserSysClient.RequestUnShareDeviceToOther(cameraID, userID);
		}
	}
	
	return retValue;
}

/**
 * Returns the query's code. The shown entries come from whatever the client put into list, since
 * the conversion below runs whatever the code is.
 */
private int GetShareLiveList(ArrayList<AccountCameraShareLiveInfo> liveList){
	liveList.clear();
	
	ArrayList<PublishShareDevice> list = new ArrayList<PublishShareDevice>();
	
	ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
	int retValue = ValtaBexApplication.mUserSysClient.Request_query_user_published_share(-1, 2, list);
	
	// -113 / -114: log in again, then retry once
	if(retValue == -113 || retValue == -114){
		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
		retValue = retValueLogin;
		if(retValue == 0){
			retValue = ValtaBexApplication.mUserSysClient.Request_query_user_published_share(-1, 2, list);
		}
	}
	
	// Each PublishShareDevice is wrapped in order, so the live tab's rows follow the client's
	// order.
	for(int i = 0; i < list.size(); i++){
		AccountCameraShareLiveInfo tmpLiveInfo = new AccountCameraShareLiveInfo();
		tmpLiveInfo.myInfo = list.get(i);
		liveList.add(tmpLiveInfo);
	}
	
	Log.e("myu", "Request_query_user_published_share: " + retValue);
	return retValue;
}

/**
 * Fills userList and returns the client's code. For the test account string it skips the network
 * and returns 0 with twelve fixed entries.
 */
private int GetShareUserList(ArrayList<AccountCameraShareUserInfo> userList){
	int retValue = 0;
	
	userList.clear();
	
	// compareTo returns 0 only for an exact match, so only that account string takes the
	// sample-data path below.
	if(account.compareTo("@@myutest!!") != 0){
		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		retValue = ValtaBexApplication.mUserSysClient.RequestDeviceSharedUserList(cameraID);
		
		// -113 / -114: log in again, then retry once
		if(retValue == -113 || retValue == -114){
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
			retValue = retValueLogin;
			if(retValue == 0){
				retValue = ValtaBexApplication.mUserSysClient.RequestDeviceSharedUserList(cameraID);
			}
		}
		
		Log.e("myu", "RequestDeviceSharedUserList: " + cameraID + " " + retValue);
		
		// Fetches the list only after a successful request, so on an error userList stays empty
		// and the code is returned.
		if(retValue == 0){
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
			List<UserDetail> l = ValtaBexApplication.mUserSysClient.GetSharedUserList();
			Log.e("myu", "List<UserDiscriptor> l: " + l + " " + l.size());
			
			for(int i = 0; i < l.size(); i++){
				UserDetail d = l.get(i);
				
				AccountCameraShareUserInfo tmpUser = new AccountCameraShareUserInfo();
				tmpUser.id = d.getUser_id();
				tmpUser.name = d.getUser_name();
				
				// Formats in the device's default time zone, to second precision.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Log.e("myu", "d.getUser_access_time() " + d.getUser_access_time());
				// Date(long) takes milliseconds, so getUser_access_time is used as milliseconds
				// since the epoch. A value of 0 formats as the epoch and is then replaced below.
				String dateString = formatter.format(new Date(d.getUser_access_time()));
				tmpUser.timeLastAccess = dateString;
				
				// 從未存取
				if(d.getUser_access_time() == 0L){
					tmpUser.timeLastAccess = getString(R.string.my_never_access);
				}
				
				Log.e("myu", "tmpUser.id: " + tmpUser.id);
				Log.e("myu", "tmpUser.name: " + tmpUser.name);
				
				userList.add(tmpUser);
			}
		}
		
		return retValue;
	}
	
	// Sample data for the test account
	AccountCameraShareUserInfo user1 = new AccountCameraShareUserInfo();
	AccountCameraShareUserInfo user2 = new AccountCameraShareUserInfo();
	AccountCameraShareUserInfo user3 = new AccountCameraShareUserInfo();
	AccountCameraShareUserInfo user4 = new AccountCameraShareUserInfo();
	AccountCameraShareUserInfo user5 = new AccountCameraShareUserInfo();
	AccountCameraShareUserInfo user6 = new AccountCameraShareUserInfo();
	AccountCameraShareUserInfo user7 = new AccountCameraShareUserInfo();
	AccountCameraShareUserInfo user8 = new AccountCameraShareUserInfo();
	AccountCameraShareUserInfo user9 = new AccountCameraShareUserInfo();
	AccountCameraShareUserInfo user10 = new AccountCameraShareUserInfo();
	AccountCameraShareUserInfo user11 = new AccountCameraShareUserInfo();
	AccountCameraShareUserInfo user12 = new AccountCameraShareUserInfo();
	
	user1.id = "test1@mail.example";
	user1.name = "test1";
	user1.timeLastAccess = "2014-06-19 09:12:30";
	
	user2.id = "test2@mail.example";
	user2.name = "test2";
	user2.timeLastAccess = "2014-06-17 19:12:30";
	
	user3.id = "test3@mail.example";
	user3.name = "test3";
	user3.timeLastAccess = "2014-06-18 13:25:30";
	
	user4.id = "test4@mail.example";
	user4.name = "test4";
	user4.timeLastAccess = "2014-06-18 13:25:30";
	
	user5.id = "test5@mail.example";
	user5.name = "test5";
	user5.timeLastAccess = "2014-06-18 13:25:30";
	
	user6.id = "test36@mail.example";
	user6.name = "test36";
	user6.timeLastAccess = "2014-06-18 13:25:30";
	
	user7.id = "test37@mail.example";
	user7.name = "test37";
	user7.timeLastAccess = "2014-06-18 13:25:30";
	
	user8.id = "test38@mail.example";
	user8.name = "test38";
	user8.timeLastAccess = "2014-06-18 13:25:30";
	
	user9.id = "test39@mail.example";
	user9.name = "test39";
	user9.timeLastAccess = "2014-06-18 13:25:30";
	
	user10.id = "test310@mail.example";
	user10.name = "test310";
	user10.timeLastAccess = "2014-06-18 13:25:30";
	
	user11.id = "test311@mail.example";
	user11.name = "test311";
	user11.timeLastAccess = "2014-06-18 13:25:30";
	
	user12.id = "test312@mail.example";
	user12.name = "test312";
	user12.timeLastAccess = "2014-06-18 13:25:30";
	
	// Twelve entries: with steps of 5, the offsets 0, 5 and 10 each show rows.
	userList.add(user1);
	userList.add(user2);
	userList.add(user3);
	userList.add(user4);
	userList.add(user5);
	userList.add(user6);
	userList.add(user7);
	userList.add(user8);
	userList.add(user9);
	userList.add(user10);
	userList.add(user11);
	userList.add(user12);
	
	// Still 0 from its initialisation, so the handler treats the sample list as a success.
	return retValue;
}

public void OnClickBack(View view){
	finish();
}

/**
 * Created with no looper argument while the activity is being built, so it runs on that thread,
 * the UI thread, and may touch views.
 */
private final Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		Log.e("myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
		Log.e("myu", "accountcamerasharelist handleMessage isFinishing" + isFinishing());
		
		// Drops results that arrive after finish() and results whose stamp no longer matches,
		// whether a newer request replaced them or the back key cancelled them.
		if(isFinishing() == false && msg.arg2 == requestSeq)
		{
			switch (msg.what) {
				case MY_MESSAGE_GET_SHARE_USER_LIST_RESULT:
					isProgress  = false;
					setUIToWait(false);
					
					if(msg.arg1 == 0){
						@SuppressWarnings("unchecked")
						ArrayList<AccountCameraShareUserInfo> userList = (ArrayList<AccountCameraShareUserInfo>) msg.obj;
						
						// 全部存起來
						shareListAll = new ArrayList<AccountCameraShareUserInfo>();
						// A new list is built from the copy, so later worker lists never alias
						// shareListAll. shareListStart keeps its value, so the current page offset
						// survives a reload.
						shareListAll.addAll(userList);
						
						DisplayShareList();
					}
					else{
						// 顯示錯誤訊息
						
						final Dialog dialogView;
					
						{
							dialogView = new Dialog(AccountCameraShareListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); //去掉標題欄，全螢幕
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							
							dialogView.setContentView(R.layout.account_dialog);
							dialogView.setCancelable(false);
							
							TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
									
							Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
							// Closing the error dialog retries the load, so a lasting error shows
							// this dialog again after each tap.
							buttonCancel.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v) {
									dialogView.dismiss();
									
									// 再重新整理一次列表
									StartGetShareUserList();
								}
							});
							
							textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
							dialogView.show();
						}
					}
					break;
					
				case MY_MESSAGE_REMOVE_SHARE_USER_RESULT:
					isProgress  = false;
					setUIToWait(false);
					
					// Success and failure both show a dialog whose button reloads the user list;
					// only the message text differs.
					if(msg.arg1 == 0){
						// 刪除成功，再要求一次列表
						
						final Dialog dialogView;
						
						{
							dialogView = new Dialog(AccountCameraShareListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); //去掉標題欄，全螢幕
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							
							dialogView.setContentView(R.layout.account_dialog);
							dialogView.setCancelable(false);
							
							TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
									
							Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
							buttonCancel.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v) {
									dialogView.dismiss();
									
									// 再重新整理一次列表
									StartGetShareUserList();
								}
							});
							
							textView.setText(getString(R.string.account_remove_share_user_success));
							dialogView.show();
						}
					}
					else{
						// 顯示錯誤訊息
						
						final Dialog dialogView;
						
						{
							dialogView = new Dialog(AccountCameraShareListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); //去掉標題欄，全螢幕
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							
							dialogView.setContentView(R.layout.account_dialog);
							dialogView.setCancelable(false);
							
							TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
									
							Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
							buttonCancel.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v) {
									dialogView.dismiss();
									
									// 再重新整理一次列表
									StartGetShareUserList();
								}
							});
							
							textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
							dialogView.show();
						}
					}
					break;
					
				// On a non-zero code nothing is shown and ListView01 keeps its previous adapter.
				case MY_MESSAGE_GET_SHARE_LIVE_LIST_RESULT:
					isProgress  = false;
					setUIToWait(false);
					
					if(msg.arg1 == 0){
						@SuppressWarnings("unchecked")
						ArrayList<AccountCameraShareLiveInfo> liveList = (ArrayList<AccountCameraShareLiveInfo>) msg.obj;
						ArrayList<String> liveTitles = new ArrayList<String>();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						for(int i = 0; i < liveList.size(); i++){
							// getShare_to is multiplied by 1000L, so it is used as seconds:
							// 1400000000 becomes 1400000000000 ms before formatting.
							liveTitles.add(liveList.get(i).myInfo.getShare_title() + "  " + formatter.format(new Date(liveList.get(i).myInfo.getShare_to() * 1000L)));
						}
						ListView taList = (ListView) findViewById(R.id.ListView01);
						taList.setAdapter(new ArrayAdapter<String>(AccountCameraShareListActivity.this, android.R.layout.simple_list_item_1, liveTitles));
					}
					break;
			}
		}
	} 
};

/**
 * Binds AccountCameraShareUserInfo rows and attaches the remove-share flow to each row's button.
 */
class AccountCameraShareListItemAdapter extends ArrayAdapter<AccountCameraShareUserInfo>{
    List<AccountCameraShareUserInfo> userList = null;

    public AccountCameraShareListItemAdapter(Context context, int textViewResourceId, List<AccountCameraShareUserInfo> objects) {
    	super(context, textViewResourceId, objects);
    	userList = objects;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final AccountCameraShareUserInfo tmpUser;
    	
    	LayoutInflater inflater = LayoutInflater.from(this.getContext());

    	// Recycled rows are reused as they are, so every field and listener set below must be set
    	// on each call to overwrite the previous row's values.
    	if(convertView == null){
			convertView = inflater.inflate(R.layout.account_camera_share_listitem, null);
		}
        
        tmpUser = userList.get(position);
        
        TextView textID = (TextView) convertView.findViewById(R.id.textView1);
        TextView textName = (TextView) convertView.findViewById(R.id.textView2);
        TextView textTimeLastAccess = (TextView) convertView.findViewById(R.id.textView3);
        
        textID.setText(userList.get(position).id);
        textName.setText(userList.get(position).name);
        textTimeLastAccess.setText(userList.get(position).timeLastAccess);
        
        // 圓形按鈕
        Button buttonLeft = (Button) convertView.findViewById(R.id.button2);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		Log.e("myu", "buttonLeft");
			}
        });
        
        // The circle shows the name's last character; "test12" shows "2". An empty name leaves
        // whatever text a recycled row had.
        if(userList.get(position).name.length() > 0){
        	buttonLeft.setText(userList.get(position).name.substring(userList.get(position).name.length() - 1));
        }
        
	    // The colour follows the row position, cycling through four drawables; position 6 gives 6
	    // % 4 = 2, so circle_3.
	    int tmpI = position % 4;
	    if(tmpI == 0){
			buttonLeft.setBackgroundResource(R.drawable.account_circle_1);
		}
	    else if(tmpI == 1){
	    	buttonLeft.setBackgroundResource(R.drawable.account_circle_2);
	    }
	    else if(tmpI == 2){
	    	buttonLeft.setBackgroundResource(R.drawable.account_circle_3);
	    }
	    else if(tmpI == 3){
			buttonLeft.setBackgroundResource(R.drawable.account_circle_4);
	    }
	    
	    // 刪除
	    Log.e("myu", "buttonRemoveShare create");
        Button buttonRemoveShare = (Button) convertView.findViewById(R.id.button1);
        // setOnClickListener replaces the listener from any earlier binding, so the button always
        // targets the user now bound to this row.
        buttonRemoveShare.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View view) {
        		Log.e("myu", "buttonRemoveShare");
        		
				final Dialog dialogView;
				
				{
					dialogView = new Dialog(AccountCameraShareListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); //去掉標題欄，全螢幕
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					
					dialogView.setContentView(R.layout.account_dialog_yes_no);
					dialogView.setCancelable(false);
					
					TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
							
					Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
					Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
					
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					
					buttonConfirm.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							dialogView.dismiss();
							// Removes this row's user id from the activity's cameraID; the
							// handler's result dialog then reloads the list.
							StartRemoveShareUser(cameraID, tmpUser.id);
						}
					});
					
					textView.setText(getString(R.string.account_remove_share_user));
					dialogView.show();
				}
			}
        });
        
        return convertView;
    }
}
}
