/*
 * Shows the RF accessories attached to one camera, with two switches: push-alarm registration for
 * this phone and the camera's assist-alarm setting. Loading runs as a chain of worker threads.
 * Each worker posts one Message to the handler, and the handler starts the next step: the
 * alarm-registration query, then accessory icons, the module list and custom info, then the camera
 * alarm configuration. Every step shows the modal spinner and stamps its reply with a fresh
 * requestSeq, so after a Back press on the spinner, or once a newer request starts, older replies
 * are ignored. Toggling a switch sends the change through the same pattern, and clicking a row
 * passes that module's data to the settings screen through static fields.
 */
package my.fun.cam.account_wiseye;

import static my.fun.cam.account_wiseye.ValtaBexApplication.CheckmCamCtrlClient;
import static my.fun.cam.account_wiseye.ValtaBexApplication.CheckmUserSysClient;
import static my.fun.cam.account_wiseye.ValtaBexApplication.bitmapST01;
import static my.fun.cam.account_wiseye.ValtaBexApplication.bitmapST11;
import static my.fun.cam.account_wiseye.ValtaBexApplication.bitmapST21;
import static my.fun.cam.account_wiseye.ValtaBexApplication.getLocaldeviceId;
import static my.fun.cam.account_wiseye.ValtaBexApplication.mCamCtrlClient;
import static my.fun.cam.account_wiseye.ValtaBexApplication.mUserSysClient;
import static my.fun.cam.account_wiseye.ValtaBexApplication.myAccessoryHC;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoria.cam_ctrl.AlarmGlobalConfigureResult;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.usersysclient.AlarmRegisterContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The account, password and cameraID read from the launching Intent in onCreate are used for every
 * server request. They are also forwarded to the add and settings screens.
 */
public class AccountAccessoryListActivity extends Activity
{
	public static AccountCameraListActivity.AccountCameraInfo camInfo=null;
	
	/**
	 * True while a worker reply is awaited. It is static, and onResume uses it to bring the
	 * spinner back after onPause hid it. The Back key on the spinner clears it, and so does each
	 * handler case that ends a wait.
	 */
	private static boolean isProgress=false;
	
	/**
	 * Empty until onCreate copies them from the Intent extras. Each worker closure reads these
	 * fields when it runs.
	 */
	String cameraID="";
	String password="";
	String account="";
	
	/**
	 * StartRefreshList hides both boxes. A box becomes visible again only when its query succeeds,
	 * and its listener is removed before each programmatic setChecked so that the change does not
	 * fire a request.
	 */
	CheckBox checkNotify=null;
	CheckBox checkAssist=null;

		
	/**
	 * Sequence number of the newest request. It is incremented on the main thread before each worker
	 * starts, the worker tags its reply with that value in arg2, and handleMessage ignores replies
	 * carrying any other value.
	 */
	static int requestSeq=0;
	/**
	 * Created in onCreate over myRecordListDisplay. The handler calls notifyDataSetChanged on it
	 * after refilling that list in place.
	 */
	static AccountAccessoryListActivityItemAdapter adapter=null; 

	/**
	 * Backing list of the adapter. It is cleared and refilled in place, never reassigned, so the
	 * adapter's reference to it stays valid.
	 */
	static ArrayList<RFModuleCustomInfo> myRecordListDisplay=new ArrayList();
	
	
	/**
	 * Values for Message.what. Each worker sets one, and handleMessage dispatches on it, so the
	 * values must stay distinct.
	 */
	final int MY_MESSAGE_GET_ACCESSORY_LIST=2024;
	final int MY_MESSAGE_GET_CONFIG=2015;
	final int MY_MESSAGE_SET_CONFIG=2016;
	final int MY_GET_ALARM_NOTIFY=2017;
	final int MY_GET_ALARM_NOTIFY_ONLY=2020;
	final int MY_MESSAGE_REGISTER_ALARM_RESULT=2018;
	final int MY_MESSAGE_UNREGISTER_ALARM_RESULT=2019;
	
	/**
	 * Module details for the rows on screen. Each accessory fetch replaces it on the main thread,
	 * and a row click searches it by ID to find the matching entry.
	 */
	ArrayList<RFModuleInfo> list1=new ArrayList();
	
	/**
	 * Holds at most the latest spinner dialog. setUIToWait dismisses it before creating a
	 * replacement, so stacked spinners do not pile up.
	 */
	private ProgressDialog progressDialog=null;
	
	
	/**
	 * Set by the configuration worker from the server reply. The assist checkbox edits it in
	 * place, and the set worker then sends the whole object back to the camera.
	 */
	AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmGlobalConfig=null;
	@Override
	protected void onPause()
	{
		super.onPause();
		// Only the dialog is closed here. isProgress is left as it is, so onResume shows the
		// spinner again if the request is still pending.
		setUIToWait(false);
	}
	@Override
	public void onResume()
	{
		super.onResume();
	
		// Restores the spinner that onPause dismissed, but only while a request is still pending.
		if(isProgress)
		{
			setUIToWait(true);
		}
	  return;
	}
	
	/**
	 * With wait true, replaces any current dialog with a new modal one that contains only a
	 * spinner. With false, only dismisses it. The method never changes isProgress, so callers set
	 * that flag themselves before calling.
	 */
	private void setUIToWait(boolean wait)
	{
		Log.e("myu","setUIToWait: "+wait+" "+progressDialog);
		if (wait)
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			
			LinearLayout tmpLayout = new LinearLayout(this);
				tmpLayout.setOrientation(LinearLayout.VERTICAL);
			
			tmpLayout.addView(new ProgressBar(this));
			// ProgressDialog.show with null title and message gives an empty dialog. Its content
			// is then replaced by the layout holding the bare spinner.
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(
				new DialogInterface.OnKeyListener()
				{
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
					{
						boolean ret=false;
						// A single Back press cancels the wait. Bumping requestSeq makes the
						// running worker's reply fail the arg2 check in handleMessage. Nothing
						// interrupts the worker, so its network calls still finish.
						if (keyCode == KeyEvent.KEYCODE_BACK &&
							event.getRepeatCount() == 0)
						{
							Log.e("myu","Cancel Request "+AccountAccessoryListActivity.requestSeq);
							AccountAccessoryListActivity.requestSeq++;
							isProgress=false;
							progressDialog.dismiss();
							ret=true;
						}
						return ret;
					}
				}
			);
							
		}	
		else
		{
			if (progressDialog != null)
			{
					progressDialog.dismiss();
			}
		}
	}
	/**
	 * All worker replies are applied here on the thread that created the activity. It is the only
	 * code that touches the views, the display list and the adapter after a request.
	 */
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Log.e("myu","AccountAccessoryListActivity handlerRecord Message "+msg.what+" "+msg.arg2+" "+requestSeq+" "+msg.arg1);
			Log.e("myu","AccountAccessoryListActivity  handleMessage isFinishing"+isFinishing());
			// A reply that arrives after finish(), or that carries an outdated sequence number, is
			// dropped before any UI change or isProgress update.
			if(isFinishing())
			{
				return ;
			}
			else if(msg.arg2!=requestSeq)
			{
				return ;
			}
			
			switch(msg.what)
			{
			case MY_MESSAGE_GET_ACCESSORY_LIST:
				isProgress=false;
				setUIToWait(false);
				Log.e("myu","MY_MESSAGE_GET_ACCESSORY_LIST "+msg.arg1);
				// arg1 is the result code of the custom-info request, or 0 when the hard-coded
				// test entries were added.
				if ( msg.arg1 == 0)
				{
					// msg.obj is the list the worker built. Its contents are copied into
					// myRecordListDisplay rather than swapped in, so the adapter keeps the same
					// list.
					ArrayList<RFModuleCustomInfo> list=(ArrayList<RFModuleCustomInfo>) msg.obj; 

					Log.e("myu","MY_MESSAGE_GET_ACCESSORY_LIST list "+list.size());
					myRecordListDisplay.clear();
					myRecordListDisplay.addAll(list);
					adapter.notifyDataSetChanged();
			
					// A successful list load immediately chains the alarm-configuration fetch.
					// That fetch reopens the spinner under a new sequence number, so the earlier
					// list reply can no longer match.
					isProgress=true;
					setUIToWait(true);
					final int seq=++requestSeq;
					// 啟動一個子執行緒，準備來向customer server發出request
					Thread workThread = new Thread(new Runnable(){
						public void run(){
							// 這個方法的內容就是子執行緒要作的事
							Message msg = new Message();
					        // 記錄這次request的代碼, 以防使用者取消requestuest後, 
					        // 程式又收到舊的response, 以致做出錯誤的事
					        msg.arg2 = seq;
					        		
					        CheckmCamCtrlClient(account,password,getApplicationContext());
					        // Each use of the shared mCamCtrlClient comes after a
					        // CheckmCamCtrlClient call with the same credentials, here and in
					        // every later worker.
					        AlarmGlobalConfigureResult retValue=mCamCtrlClient.RequestGetAlarmConfigure(cameraID);
					        
					        // While the result is -1113, -1114 or -1117 the loop keeps going.
					        // -1117 is turned into 0 and the request is sent again without logging
					        // in. The other two codes call RequestLogin, and only a login result
					        // of 0 sends the request again. Example: -1114, then login 0, then the
					        // request returns 0, and the loop exits. If the login returns any
					        // other code outside the three, that code ends the loop and becomes
					        // the result.
					        while(retValue.getResult()==-1113
									|| retValue.getResult()==-1114
									|| retValue.getResult()==-1117)
					        {
					        	if(retValue.getResult()==-1117)
					        	{
					        		retValue.setResult(0);
					        	}
					        	else
					        	{
						        	CheckmCamCtrlClient(account,password,getApplicationContext());
						        	retValue.setResult(mCamCtrlClient.RequestLogin(account,password));
					        	}
					        	if(retValue.getResult()==0)
					        	{
							        CheckmCamCtrlClient(account,password,getApplicationContext());
									retValue=mCamCtrlClient.RequestGetAlarmConfigure(cameraID);
					        	}
					        }
							
							// For -1112 or -1122 the configuration is requested exactly once more,
							// and that reply replaces retValue.
							if(retValue.getResult()==-1112
									|| retValue.getResult()==-1122)
							{
								CheckmCamCtrlClient(account,password,getApplicationContext());
								retValue=mCamCtrlClient.RequestGetAlarmConfigure(cameraID);
							}
							// Stored even when the request failed. The GET_CONFIG case reads it on
							// the main thread, and sendMessage comes after this write.
							alarmGlobalConfig=retValue.getAlarmcfg();
				         	// 設定要傳給main thread的資訊
				        	msg.what = MY_MESSAGE_GET_CONFIG;
				        	msg.arg1=retValue.getResult();
							// 這個send方法是Handler這個class提供的
				        	// 它會把Message儲存到MessageQueue裡面去, 再由Handler去處理
				        	handler.sendMessage(msg);
					  	}    
					});
					workThread.start(); 
				}
				else
				{

					// When the list fetch fails, the configuration fetch is not started. The user
					// sees a full-screen message whose only button closes it.
					final Dialog dialogView = new Dialog(AccountAccessoryListActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
					final Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();	
						}
					});
						
					// The code comes from the camera-control client, so it is translated with that
					// library's ERROR_CODE table.
					textView.setText( ""+ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
				case MY_MESSAGE_GET_CONFIG:
					isProgress=false;
	                setUIToWait(false);
	                
					if ( msg.arg1 == 0)
					{
						// Without this, the setChecked calls below would trigger the old listener
						// and send a configuration update to the camera.
						checkAssist.setOnCheckedChangeListener(null);
						// If no configuration object came back, the assist box stays hidden as
						// StartRefreshList left it.
						if(alarmGlobalConfig!=null)
						{
							
						if(alarmGlobalConfig.getAssistAlarmEnable()==1)
							{
								checkAssist.setVisibility(View.VISIBLE);
								checkAssist.setChecked(true);
							}	
							else
							{
									checkAssist.setVisibility(View.VISIBLE);
									checkAssist.setChecked(false);
							}
						}
						
						// Any change by the user edits the shared config object and sends the
						// whole object to the camera in a new tracked request.
						checkAssist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
					         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					        	 if(isChecked)
					           {
					        	 	 alarmGlobalConfig.setAssistAlarmEnable(1);
					           }
					           else
					           {
					        		   alarmGlobalConfig.setAssistAlarmEnable(0);
					           }
					        	 isProgress=true;
									setUIToWait(true);
								final int seq=++requestSeq;
								Thread workThread = new Thread(new Runnable(){
									public void run(){
										// 這個方法的內容就是子執行緒要作的事
										Message msg = new Message();
								        // 記錄這次request的代碼, 以防使用者取消request後, 
								        // 程式又收到舊的response, 以致做出錯誤的事
								        msg.arg2 = seq;
	         		
								        CheckmCamCtrlClient(account,password,getApplicationContext());
								        // The same retry loop as the read, on a plain int. No
								        // extra attempt follows here for -1112 or -1122.
								        int retValue=mCamCtrlClient.RequestSetAlarmConfigure(cameraID,alarmGlobalConfig);
								        
								        while(retValue==-1113
												|| retValue==-1114
												|| retValue==-1117)
								        {
								        	if(retValue==-1117)
								        	{
								        		retValue=0;
								        	}
								        	else
								        	{
									        	CheckmCamCtrlClient(account,password,getApplicationContext());
									        	retValue=mCamCtrlClient.RequestLogin(account,password);
								        	}
								        	if(retValue==0)
								        	{
										        CheckmCamCtrlClient(account,password,getApplicationContext());
												retValue=mCamCtrlClient.RequestSetAlarmConfigure(cameraID,alarmGlobalConfig);
								        	}
								        }
								        
						         	// 設定要傳給main thread的資訊
						        	msg.what = MY_MESSAGE_SET_CONFIG;
						        	msg.arg1=retValue;
									// 這個send方法是Handler這個class提供的
						        	// 它會把Message儲存到MessageQueue裡面去, 再由Handler去處理
						        	handler.sendMessage(msg);

						  	}
						});
							workThread.start();
						}
					});
						
				}
				else if(msg.arg1!=-1115)
				{
					final Dialog dialogView = new Dialog(AccountAccessoryListActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
					final Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
							buttonCancel.setOnClickListener(new View.OnClickListener() {
								
								public void onClick(View v) {
									dialogView.dismiss();	
									
								}
							});
						
						textView.setText( ""+ERROR_CODE.CodeMessage(msg.arg1));
						dialogView.show();
					}
					break;
			
			// Success needs no action because the checkbox already shows the new state. A failure
			// dialog whose button also closes the activity.
			case MY_MESSAGE_SET_CONFIG:
				isProgress=false;
                setUIToWait(false);
                
				if ( msg.arg1 == 0)
				{
					
				}
				else
				{
					final Dialog dialogView = new Dialog(AccountAccessoryListActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
					final Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
							buttonCancel.setOnClickListener(new View.OnClickListener() {
								
								public void onClick(View v) {
									dialogView.dismiss();	
									// finish() runs after the dialog is dismissed, so a failed
									// configuration write leaves this screen.
									finish();
								}
							});
						
						textView.setText( ""+ERROR_CODE.CodeMessage(msg.arg1));
						dialogView.show();
				}
				
				
				break;
				// Both codes carry the result of the alarm-registration query, with the
				// registration ID as a Long in msg.obj. MY_GET_ALARM_NOTIFY is sent only by
				// StartRefreshList. The ONLY variant is sent after a register or unregister call.
				case MY_GET_ALARM_NOTIFY_ONLY:
				case MY_GET_ALARM_NOTIFY:
					// Only the ONLY variant ends the wait. For MY_GET_ALARM_NOTIFY the spinner
					// stays up because the accessory fetch below continues the same load.
					if(msg.what==MY_GET_ALARM_NOTIFY_ONLY)
					{
						isProgress=false;
						setUIToWait(false);
					}
					if( msg.arg1 == 0)
					{
						// The workers start the ID at -1 and replace it only when the query
						// returned at least one record. So -1 means this phone has no registration
						// for the camera, and the box is shown unchecked.
						final long tmpID=(Long) msg.obj;
						checkNotify.setOnCheckedChangeListener(null);
						
						if(tmpID!= -1 )
						{
							checkNotify.setVisibility(View.VISIBLE);
							checkNotify.setChecked(true);
						}
						else
						{
							checkNotify.setVisibility(View.VISIBLE);
							checkNotify.setChecked(false);
						}
						// The listener keeps the tmpID of this reply. Unchecking cancels that
						// registration ID, and checking creates a new registration.
						checkNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
					         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					        		if(isChecked)
					        		{
					        			// The sequence number is taken before the toast and
					        			// spinner. Any reply still pending from an earlier request
					        			// is discarded from this point.
					        			final int seq=++requestSeq;
					        			Toast.makeText(AccountAccessoryListActivity.this, getString( R.string.my_enable_alarm_hint), Toast.LENGTH_SHORT).show();	
					        					
					        			isProgress=true;
										setUIToWait(true);
										// 啟動一個子執行緒，準備來向customer server發出request
										Thread workThread = new Thread(new Runnable(){
											public void run(){
												// 這個方法的內容就是子執行緒要作的事
												Message msg = new Message();
										        // 記錄這次request的代碼, 以防使用者取消request後, 
										        // 程式又收到舊的response, 以致做出錯誤的事
										        msg.arg2 = seq;
									        	// RegisterAlarm runs on this worker thread,
									        	// including its re-login and single retry.
									        	int retValue=RegisterAlarm(cameraID);
												
									         	// 設定要傳給main thread的資訊
									        	msg.what = MY_MESSAGE_REGISTER_ALARM_RESULT;
									        	msg.arg1=retValue;
												// 這個send方法是Handler這個class提供的
									        	// 它會把Message儲存到MessageQueue裡面去, 再由Handler去處理
									        	handler.sendMessage(msg);
											}
										});
										workThread.start();				
					        		}
					        		else
					        		{
					        			isProgress=true;
					        			// tmpID here is the registration found when the listener
					        			// was attached. After a register or unregister completes,
					        			// the ONLY reply attaches a new listener with the updated
					        			// ID.
					        			final int seq=++requestSeq;
										setUIToWait(true);
										// 啟動一個子執行緒，準備來向customer server發出request
										Thread workThread = new Thread(new Runnable(){
											public void run(){
												// 這個方法的內容就是子執行緒要作的事
												Message msg = new Message();
										        // 記錄這次request的代碼, 以防使用者取消request後, 
										        // 程式又收到舊的response, 以致做出錯誤的事
										        msg.arg2 = seq;
									        	int retValue=UnRegisterAlarm(tmpID);
												
									         	// 設定要傳給main thread的資訊
									        	msg.what = MY_MESSAGE_UNREGISTER_ALARM_RESULT;
									        	msg.arg1=retValue;
												// 這個send方法是Handler這個class提供的
									        	// 它會把Message儲存到MessageQueue裡面去, 再由Handler去處理
									        	handler.sendMessage(msg);
											}
										});
										workThread.start();				
					        			
					        		}
					        		
					         }
						});
						}
					// The ONLY variant stops after updating the checkbox. MY_GET_ALARM_NOTIFY
					// always continues to the accessory fetch below, even when arg1 was non-zero
					// and the checkbox was left hidden.
					if(msg.what==MY_GET_ALARM_NOTIFY_ONLY)
					{
						break;
					}
					{
						// Uses a new sequence number but does not call setUIToWait. The spinner
						// opened by StartRefreshList is still showing.
						final int seq=++requestSeq;
						// 啟動一個子執行緒，準備來向customer server發出request
						Thread workThread = new Thread(new Runnable(){
							public void run(){
								// 這個方法的內容就是子執行緒要作的事
								Message msg = new Message();
						        // 記錄這次request的代碼, 以防使用者取消request後, 
						        // 程式又收到舊的response, 以致做出錯誤的事
						        msg.arg2 = seq;
						        
						        // 先取得各型號配件的圖示
						        ArrayList<Bitmap> tmpBitmap=new ArrayList<Bitmap>();
						        tmpBitmap.clear();
						        int retGetBitmap=0;
						        // Each icon is fetched only while its application-wide field is
						        // null. Once an icon is stored, later refreshes skip that request.
						        if(bitmapST01==null)
						        {
						        	CheckmCamCtrlClient(account,password,getApplicationContext());
						        	mCamCtrlClient.RequestRFModulePhoto("ST01",tmpBitmap);
						        	Log.e("myu","retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
						        	if(tmpBitmap.size()>0)
						        	{
						        		Log.e("myu","retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
						        		if(tmpBitmap.get(0)!=null)
						        		{
						        			// The first returned bitmap, if not null, is kept
						        			// through Bitmap.createBitmap in the shared field that
						        			// getView reads.
						        			bitmapST01=Bitmap.createBitmap(tmpBitmap.get(0));
						        		}
						        	}
						        }
						        tmpBitmap.clear();
						        if(bitmapST11==null)
						        {
						        	CheckmCamCtrlClient(account,password,getApplicationContext());
						        	retGetBitmap=mCamCtrlClient.RequestRFModulePhoto("ST11",tmpBitmap);
						        	Log.e("myu","retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
						        	if(tmpBitmap.size()>0)
						        	{
						        		Log.e("myu","retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
						        		if(tmpBitmap.get(0)!=null)
						        		{
						        			bitmapST11=Bitmap.createBitmap(tmpBitmap.get(0));
						        		}
						        	}
						        }
						        tmpBitmap.clear();
						        if(bitmapST21==null)
						        {
						        	CheckmCamCtrlClient(account,password,getApplicationContext());
						        	retGetBitmap=mCamCtrlClient.RequestRFModulePhoto("ST21",tmpBitmap);
						        	Log.e("myu","retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
						        	if(tmpBitmap.size()>0)
						        	{
						        		Log.e("myu","retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
						        		if(tmpBitmap.get(0)!=null)
						        		{
						        			bitmapST21=Bitmap.createBitmap(tmpBitmap.get(0));
						        		}
						        	}
						        }
						        
						        // 再取得配件清單與配件自訂資訊
						        ArrayList<RFModuleCustomInfo> list=new ArrayList<RFModuleCustomInfo>();
						        // list1 holds the module details used when a row is touched. It is
						        // filled here on this worker thread and handed to the main thread.
						        final ArrayList<RFModuleInfo> list1=new ArrayList<RFModuleInfo>();
						        CheckmCamCtrlClient(account,password,getApplicationContext());
						        // list1 here is the local list filled by the worker, not the
						        // activity field of the same name. It is handed over by the
						        // handler.post further down.
						        int retValue=mCamCtrlClient.RequestGetRFModuleList(cameraID,list1,false);
						        // Same retry scheme as the configuration fetch: -1117 sends the
						        // request again, and -1113 or -1114 log in first.
						        while(retValue==-1113
										|| retValue==-1114
										|| retValue==-1117)
						        {
						        	if(retValue==-1117)
						        	{
						        		retValue=0;
						        	}
						        	else
						        	{
							        	CheckmCamCtrlClient(account,password,getApplicationContext());
							        	retValue=mCamCtrlClient.RequestLogin(account,password);
						        	}
						        	if(retValue==0)
						        	{
								        CheckmCamCtrlClient(account,password,getApplicationContext());
										retValue=mCamCtrlClient.RequestGetRFModuleList(cameraID,list1,false);
						        	}
						        }
						        // For -1112 or -1122 the module list is requested once more before
						        // the custom-info step.
						        if(retValue==-1112
										|| retValue==-1122)
						        {
						        	CheckmCamCtrlClient(account,password,getApplicationContext());
						        	mCamCtrlClient.RequestGetRFModuleList(cameraID,list1,false);
						        }
						        
						        CheckmCamCtrlClient(account,password,getApplicationContext());
						        // From here, retValue holds the custom-info result. That result
						        // alone becomes arg1 of the reply.
						        retValue=mCamCtrlClient.RequestGetRFModuleCustomInfo(cameraID,null,list);
						        while(retValue==-1113
										|| retValue==-1114
										|| retValue==-1117)
						        {
						        	if(retValue==-1117)
						        	{
						        		retValue=0;
						        	}
						        	else
						        	{
							        	CheckmCamCtrlClient(account,password,getApplicationContext());
							        	retValue=mCamCtrlClient.RequestLogin(account,password);
						        	}
						        	if(retValue==0)
						        	{
								        CheckmCamCtrlClient(account,password,getApplicationContext());
										retValue=mCamCtrlClient.RequestGetRFModuleCustomInfo(cameraID,null,list);
						        	}
						        }
						        
						        // 測試模式: 放入三個假的配件
						        if(myAccessoryHC==1)
						        {
						        	retValue=0;
						        	RFModuleCustomInfo tmpMod1=new RFModuleCustomInfo();
						        	tmpMod1.setChannel_title("test1");
						        	tmpMod1.setCategory(1);
						        	tmpMod1.setModel("ST01");
						        	tmpMod1.setID(1L);
						        	RFModuleCustomInfo tmpMod2=new RFModuleCustomInfo();
						        	tmpMod2.setChannel_title("test2");
						        	tmpMod2.setCategory(2);
						        	tmpMod2.setModel("ST11");
						        	tmpMod2.setID(2L);
						        	RFModuleCustomInfo tmpMod3=new RFModuleCustomInfo();
						        	tmpMod3.setChannel_title("test3");
						        	tmpMod3.setCategory(3);
						        	tmpMod3.setModel("ST21");
						        	tmpMod3.setID(3L);
						        	list.add(tmpMod1);
						        	list.add(tmpMod2);
						        	list.add(tmpMod3);
						        	RFModuleInfo tmpInfo1=new RFModuleInfo();
						        	tmpInfo1.setID(1L);
						        	tmpInfo1.setModel("ST01");
						        	RFModuleInfo.PTZTrack ptztrack1=new RFModuleInfo.PTZTrack();
						        	tmpInfo1.setPtztrack(ptztrack1);
						        	RFModuleInfo tmpInfo2=new RFModuleInfo();
						        	tmpInfo2.setID(2L);
						        	tmpInfo2.setModel("ST11");
						        	RFModuleInfo.PTZTrack ptztrack2=new RFModuleInfo.PTZTrack();
						        	tmpInfo2.setPtztrack(ptztrack2);
						        	RFModuleInfo tmpInfo3=new RFModuleInfo();
						        	tmpInfo3.setID(3L);
						        	tmpInfo3.setModel("ST21");
						        	RFModuleInfo.PTZTrack ptztrack3=new RFModuleInfo.PTZTrack();
						        	tmpInfo3.setPtztrack(ptztrack3);
						        	list1.add(tmpInfo1);
						        	list1.add(tmpInfo2);
						        	list1.add(tmpInfo3);
						        }
						        
					         	// 設定要傳給main thread的資訊
					        	msg.what = MY_MESSAGE_GET_ACCESSORY_LIST;
					        	msg.arg1=retValue;
					        	// The list goes to the handler as msg.obj, and the handler copies
					        	// it into the display list.
					        	msg.obj=list;
					        	// Posted before sendMessage on the same handler, so the activity's
					        	// list1 field is replaced before the list message is handled. The
					        	// handler processes work in the order it was queued.
					        	handler.post(new Runnable(){
					        		public void run(){
					        			AccountAccessoryListActivity.this.list1=list1;
					        		}
					        	});
								// 這個send方法是Handler這個class提供的
					        	// 它會把Message儲存到MessageQueue裡面去, 再由Handler去處理
					        	handler.sendMessage(msg);
							}
						});
						workThread.start();
					}
					break;
				// A successful registration closes the spinner, then opens it again for a fresh
				// query. The query's reply is sent as MY_GET_ALARM_NOTIFY_ONLY, so the checkbox
				// and its stored ID follow the server's state.
				case MY_MESSAGE_REGISTER_ALARM_RESULT:
					if(msg.arg1==0)
					{
						isProgress=false;
		                setUIToWait(false);
		                Log.e("myu","MY_MESSAGE_REGISTER_ALARM_RESULT ok");
						
		                // 以下為查詢推播註冊紀錄範例
						isProgress=true;
						setUIToWait(true);
						final int seq=++requestSeq;
						Thread tmpThread = new Thread(new Runnable(){
							public void run(){
								// 這個方法的內容就是子執行緒要作的事
								Message msg = new Message();
						        // 記錄這次request的代碼, 以防使用者取消request後, 
						        // 程式又收到舊的response, 以致做出錯誤的事
						        msg.arg2 = seq;
						        long alarmRegisterID=-1;
						        ArrayList<AlarmRegisterContext> l=new ArrayList();
						        CheckmUserSysClient(account,password,getApplicationContext());
						        // The query is keyed by the camera, this phone's local device ID
						        // and register type 1, the same type RegisterAlarm uses.
						        int retValue=mUserSysClient.RequestQueryAlarmRegister(cameraID,getLocaldeviceId(getApplicationContext()),1,l);
						        Log.e("myu","RequestQueryAlarmRegister devid"+cameraID+" "+l.size());
						        // For the user system client the codes that trigger a re-login are
						        // -113 and -114. After a successful RequestUserLogin2 the query is
						        // repeated once; otherwise the login result is kept.
						        if(retValue==-113
										|| retValue==-114)
						        {
						        	
						        	
						        	{
							        	CheckmUserSysClient(account,password,getApplicationContext());
							        	retValue=mUserSysClient.RequestUserLogin2(account,password,getLocaldeviceId(getApplicationContext())).getResult();
						        	}
						        	if(retValue==0)
						        	{
								        
								        retValue=mUserSysClient.RequestQueryAlarmRegister(cameraID,getLocaldeviceId(getApplicationContext()),1,l);
						        	}
						        }
								
						        // Only the first returned record is used. The ID stays -1 when the
						        // list is empty, and the checkbox reads -1 as not registered.
						        if(l.size()>0)
						        {
						        	alarmRegisterID=l.get(0).getAlarmRegisterID();
						        	Log.e("myu","RequestQueryAlarmRegister alarmRegisterID "+alarmRegisterID);
						        }
						         	// 設定要傳給main thread的資訊
						        	msg.what = MY_GET_ALARM_NOTIFY_ONLY;
						        	msg.arg1=retValue;
						        	msg.obj=alarmRegisterID;
									// 這個send方法是Handler這個class提供的
						        	// 它會把Message儲存到MessageQueue裡面去, 再由Handler去處理
						        	handler.sendMessage(msg);
				
					        	}    
							});
							tmpThread.start();
				
							}
					else
					{
						// A failed registration ends the wait and shows the user-system client's
						// message for the code.
						isProgress=false;
		                setUIToWait(false);
		                
						final Dialog dialogView = new Dialog(AccountAccessoryListActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
						final Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
								buttonCancel.setOnClickListener(new View.OnClickListener() {
									
									public void onClick(View v) {
										dialogView.dismiss();	
										
									}
								});
							
							// Codes from the user-system client use its own ERROR_CODE class, not
							// the camera-control one.
							textView.setText( ""+com.ralnoria.usersysclient.ERROR_CODE.CodeMessage(msg.arg1));
							dialogView.show();
					}
					
					break;
					// Mirrors the register result. On success the registration is queried again
					// and the reply updates the checkbox. On failure the user-system message is
					// shown.
					case MY_MESSAGE_UNREGISTER_ALARM_RESULT:
					if(msg.arg1==0)
					{
						isProgress=false;
		                setUIToWait(false);
		                Log.e("myu","MY_MESSAGE_REGISTER_ALARM_RESULT ok");
						
		                // 以下為查詢推播註冊紀錄範例
						isProgress=true;
						setUIToWait(true);
						final int seq=++requestSeq;
						Thread tmpThread = new Thread(new Runnable(){
							public void run(){
								// 這個方法的內容就是子執行緒要作的事
								Message msg = new Message();
						        // 記錄這次request的代碼, 以防使用者取消request後, 
						        // 程式又收到舊的response, 以致做出錯誤的事
						        msg.arg2 = seq;
						        long alarmRegisterID=-1;
						        ArrayList<AlarmRegisterContext> l=new ArrayList();
						        CheckmUserSysClient(account,password,getApplicationContext());
						        // Same query and single re-login retry as the register path. The
						        // result arrives as MY_GET_ALARM_NOTIFY_ONLY.
						        int retValue=mUserSysClient.RequestQueryAlarmRegister(cameraID,getLocaldeviceId(getApplicationContext()),1,l);
						        Log.e("myu","RequestQueryAlarmRegister devid"+cameraID+" "+l.size());
						        if(retValue==-113
										|| retValue==-114)
						        {
						        	
						        	
						        	{
							        	CheckmUserSysClient(account,password,getApplicationContext());
							        	retValue=mUserSysClient.RequestUserLogin2(account,password,getLocaldeviceId(getApplicationContext())).getResult();
						        	}
						        	if(retValue==0)
						        	{
								        
								        retValue=mUserSysClient.RequestQueryAlarmRegister(cameraID,getLocaldeviceId(getApplicationContext()),1,l);
						        	}
						        }
								
						        if(l.size()>0)
						        {
						        	alarmRegisterID=l.get(0).getAlarmRegisterID();
						        	Log.e("myu","RequestQueryAlarmRegister alarmRegisterID "+alarmRegisterID);
						        }
						         	// 設定要傳給main thread的資訊
						        	msg.what = MY_GET_ALARM_NOTIFY_ONLY;
						        	msg.arg1=retValue;
						        	msg.obj=alarmRegisterID;
									// 這個send方法是Handler這個class提供的
						        	// 它會把Message儲存到MessageQueue裡面去, 再由Handler去處理
						        	handler.sendMessage(msg);
				
					        	}    
							});
							tmpThread.start();
				
							}
					else
					{
						isProgress=false;
		                setUIToWait(false);
		                
						final Dialog dialogView = new Dialog(AccountAccessoryListActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
						final Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
								buttonCancel.setOnClickListener(new View.OnClickListener() {
									
									public void onClick(View v) {
										dialogView.dismiss();	
										
									}
								});
							
							textView.setText( ""+com.ralnoria.usersysclient.ERROR_CODE.CodeMessage(msg.arg1));
							dialogView.show();
					}

			
					break;
				}
			}
		};
		
		/**
		 * Called only on a worker thread. The registration ties the camera to this phone's local
		 * device ID and the signed-in account with register type 1. On -113 or -114 it logs in
		 * with RequestUserLogin2 and retries once. If that login fails, its code is returned
		 * instead.
		 */
		private int RegisterAlarm(String cameraID)
		{
			int retValue = 0;
			Log.e("myu","RegisterAlarm "+cameraID);
			
    		AlarmRegisterContext ctx=new AlarmRegisterContext();
    		ctx.setRegisterType(1);
    		ctx.setDeviceID(cameraID);
    		ctx.setTarget(getLocaldeviceId(getApplicationContext()));
    		ctx.setUserID(account);
			CheckmUserSysClient(account, password,
					getApplicationContext());
			retValue = mUserSysClient.RequestAlarmRegister(ctx);
		
			// 未登入或連線失敗時, 重新登入後再試一次
			if (retValue == -113 || retValue == -114) {
				
			
				{
					CheckmUserSysClient(account, password,
							getApplicationContext());
					retValue = mUserSysClient.RequestUserLogin2(account,
							password,getLocaldeviceId(getApplicationContext()))
							.getResult();
				}
				if (retValue == 0) {
					
					retValue = mUserSysClient.RequestAlarmRegister(ctx);
				}
			}
			
		return retValue;
		}
		
		/**
		 * Cancels one registration by ID with type 1, with the same single re-login retry as
		 * RegisterAlarm. Called only on a worker thread.
		 */
		private int UnRegisterAlarm(long alarmRegisterID)
		{
			int retValue = 0;
			Log.e("myu","UnRegisterAlarm alarmRegisterID "+alarmRegisterID);
			
			CheckmUserSysClient(account, password,
					getApplicationContext());
			retValue = mUserSysClient.RequestCancelAlarmRegister(alarmRegisterID,1);
		
			// 未登入或連線失敗時, 重新登入後再試一次
			if (retValue == -113 || retValue == -114) {
				
			
				{
					CheckmUserSysClient(account, password,
							getApplicationContext());
					retValue = mUserSysClient.RequestUserLogin2(account,
							password,getLocaldeviceId(getApplicationContext()))
							.getResult();
				}
				if (retValue == 0) {
					
					retValue = mUserSysClient.RequestCancelAlarmRegister(alarmRegisterID,1);
				}
			}
			
		return retValue;
		}
			
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) 
	    {  
			boolean ret=false;
	       // A first Back press closes the activity through OnClickBack. Repeats and other keys go
	       // to the default handling.
	       if ((keyCode == KeyEvent.KEYCODE_BACK) && 
	        (event.getRepeatCount() == 0)) 
	       { 
	    	   OnClickBack(null);
	    	   ret=true;
	       }
	       else
	       {
	        ret=super.onKeyDown(keyCode, event);
	       }
	       return ret;
	    }	
		
		/**
		 * Returns Locale.toString of the default locale, for example "en_US".
		 */
		public String getLocalLanguage()
		{
			Locale mLocale = Locale.getDefault();
			String language = mLocale.toString();
			 Log.i("", "xxDraco-----------mLocale.toString():---" + mLocale.toString());
			return language;
		}


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		 Calendar  calendar=Calendar.getInstance();
		 
		 // Records the time this screen opened, in milliseconds, in the application-wide
		 // lastLoginTime.
		 ValtaBexApplication.lastLoginTime=calendar.getTimeInMillis();
		 
		 
	
		 Log.e("myu", "AccountAccessoryListActivity onCreate lastLoginTime "+ValtaBexApplication.lastLoginTime);
		 
		 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
			      WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		setContentView(R.layout.account_accessory_list);
		
		// The launching Intent must carry extras. If getExtras returns null, the getString calls
		// below throw.
		Bundle b = this.getIntent().getExtras(); // 取出上個activity所攜帶的資料
		
		cameraID=b.getString("cameraID");  
		account=b.getString("account");
		password=b.getString("password"); 
	
		
		  checkNotify=(CheckBox)findViewById(R.id. CheckBox01);
		  checkAssist=(CheckBox)findViewById(R.id.CheckBox04);
		  
		// The list is static and may still hold rows from an earlier instance, so it is emptied
		// before the new adapter wraps it.
		myRecordListDisplay.clear();
		
		adapter = new AccountAccessoryListActivityItemAdapter(
				this,
				R.layout.account_accessory_listitem,
				myRecordListDisplay);
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		
		// The first load starts as soon as the views exist.
		StartRefreshList();
	}
	
	/**
	 * Starts the full load chain with the registration query. Both checkboxes are hidden until
	 * their own queries succeed. The reply arrives as MY_GET_ALARM_NOTIFY, and the handler then
	 * continues with the accessory fetch.
	 */
	public void StartRefreshList()
	{
		// 在開始做查詢的工作前, 先把UI變成轉圈圈
	  checkNotify.setVisibility(View.GONE);
	  checkAssist.setVisibility(View.GONE);
	  
	  isProgress=true;
      setUIToWait(true);
      final int seq=++requestSeq;
      // 啟動一個子執行緒，準備來向customer server發出request
		Thread tmpThread = new Thread(new Runnable(){
			public void run(){
				// 這個方法的內容就是子執行緒要作的事
				Message msg = new Message();
		        // 記錄這次request的代碼, 以防使用者取消request後, 
		        // 程式又收到舊的response, 以致做出錯誤的事
		        msg.arg2 = seq;
		        // Stays -1 unless the query returns at least one record. The handler treats -1 as
		        // not registered.
		        long alarmRegisterID=-1;
		        ArrayList<AlarmRegisterContext> l=new ArrayList();
		        CheckmUserSysClient(account,password,getApplicationContext());
		        int retValue=mUserSysClient.RequestQueryAlarmRegister(cameraID,getLocaldeviceId(getApplicationContext()),1,l);
		        Log.e("myu","RequestQueryAlarmRegister devid"+cameraID+" "+l.size());
		        if(retValue==-113
					|| retValue==-114)
		        {
		        	
		        	
		        	{
			        	CheckmUserSysClient(account,password,getApplicationContext());
			        	retValue=mUserSysClient.RequestUserLogin2(account,password,getLocaldeviceId(getApplicationContext())).getResult();
		        	}
		        	if(retValue==0)
		        	{
				        
				        retValue=mUserSysClient.RequestQueryAlarmRegister(cameraID,getLocaldeviceId(getApplicationContext()),1,l);
		        	}
		        }
				
		        if(l.size()>0)
		        {
		        	alarmRegisterID=l.get(0).getAlarmRegisterID();
		        	Log.e("myu","RequestQueryAlarmRegister alarmRegisterID "+alarmRegisterID);
		        }
		         	// 設定要傳給main thread的資訊
		        	msg.what = MY_GET_ALARM_NOTIFY;
		        	// arg1 is the query result, or the login result if the re-login failed.
		        	msg.arg1=retValue;
		        	msg.obj=alarmRegisterID;
					// 這個send方法是Handler這個class提供的
		        	// 它會把Message儲存到MessageQueue裡面去, 再由Handler去處理
		        	handler.sendMessage(msg);

	        	}    
			});
			tmpThread.start();
		
	}
	
	



	private void hideKeyboard()
	{
		// Does nothing when no view has focus, because there is then no window token to pass.
		View view = this.getCurrentFocus();
		if (view != null) 
		{
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
		return ;
	}
	
	/**
	 * Also called by onKeyDown with a null view.
	 */
	public void OnClickBack(View v) 
	{
		finish();
		return ;
	}
	/**
	 * Restarts the whole load chain. onActivityResult also calls it when a child screen returns
	 * 99999.
	 */
	public void OnClickRefreshList(View v) 
	{	
		StartRefreshList();
		return ;
    } 

	public void OnClickAdd(View v) 
	{	
		// Opens the add screen with the same three credentials. Request code 1 lets
		// onActivityResult know the result came from this screen.
		Intent intent = new Intent(
				AccountAccessoryListActivity.this,
				AccountAccessoryAddActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("cameraID",cameraID);
		bundle.putString("account",account);
		bundle.putString("password",password);
	
	
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
		return ;
    } 
	protected void onActivityResult(
			
		    int requestCode, 
		    int resultCode,
		    Intent data)
		{
		    super.onActivityResult(requestCode, resultCode, data);
		    // Both child screens use result code 99999 to ask for a reload. Any other result
		    // leaves the list as it is.
		    if(requestCode==1)
		    {
		    	switch(resultCode)
			    {
			    	case 99999:
			    		OnClickRefreshList(null); 
			    		break;
			    	
			    }	
		    }
		    else if(requestCode==2)
		    {
		    	switch(resultCode)
			    {
			    	case 99999:
			    		OnClickRefreshList(null); 
				    		break;
				    	
			    }	
		    }
		    return;
		}
	/**
	 * Inner class, so getView can read the activity's list1, credentials and string resources.
	 * recordList is the same list passed to the constructor, which is myRecordListDisplay.
	 */
	class AccountAccessoryListActivityItemAdapter extends ArrayAdapter<RFModuleCustomInfo>{
		
		List<RFModuleCustomInfo> recordList=null;
		AccountAccessoryListActivityItemAdapter myThis=this;
		public AccountAccessoryListActivityItemAdapter(Context context,
                int textViewResourceId, List<RFModuleCustomInfo> objects) {
			
				super(context, textViewResourceId, objects);
				recordList=objects;
         }
		
	@Override
    public View getView(final int index, View convertView, ViewGroup parent){
		LayoutInflater inflater=LayoutInflater.from(getContext());
		
    	// A recycled row is reused as is. Every field and the click listener below are set again,
    	// so a recycled row shows the current item.
    	if(convertView==null)
    	{
    		convertView=inflater.inflate(R.layout.account_accessory_listitem, null);
    	}
    
    	final RFModuleCustomInfo tmpInfo=recordList.get(index);
    	
    	ImageView image1=( ImageView)convertView.findViewById(R.id.imageView1);
    	TextView text1=(TextView)convertView.findViewById(R.id.textView1);
    	TextView text2=(TextView)convertView.findViewById(R.id.textView2);
    	TextView text3=(TextView)convertView.findViewById(R.id.textView3);
    	
    	
    	
    	text1.setText(((RFModuleCustomInfo)tmpInfo).getChannel_title());
    	// Only these three models set an image. A model whose icon has not been loaded yet gets a
    	// null bitmap.
    	if(((RFModuleCustomInfo)tmpInfo).getModel().equals("ST01"))
    	{
    		image1.setImageBitmap(bitmapST01);
    	}
    	else if(((RFModuleCustomInfo)tmpInfo).getModel().equals("ST11"))
    	{
    		image1.setImageBitmap(bitmapST11);
    	}
    	else if(((RFModuleCustomInfo)tmpInfo).getModel().equals("ST21"))
    	{
    		image1.setImageBitmap(bitmapST21);
    	}
    	
    	// The ID is shown as upper-case hex, padded on the left with zeros to at least six digits.
    	// For example, 255 becomes "ff", then "FF", then "0000FF". Seven or more digits are left
    	// unpadded.
    	String moduleID=Long.toHexString(((RFModuleCustomInfo)tmpInfo).getID());
    	moduleID=moduleID.toUpperCase();
    	
    	while(moduleID.length()<6)
    	{
    		moduleID="0"+moduleID;
    	}
    	
    	
    	text3.setText(moduleID);
    	text3.setText(moduleID);
    	// Categories 0 to 15 each map to a string resource. Any other value leaves the type text
    	// empty.
    	String sAlarmType=""+((RFModuleCustomInfo)tmpInfo).getCategory();
    	Log.e("myu","sAlarmType"+sAlarmType);
    	String alarmSource="";
    	if(sAlarmType.equals("0"))
    	{
    		alarmSource=getText(R.string.RCSOSKey).toString();
    	}
    	else if(sAlarmType.equals("1"))
    	{
    		alarmSource=getText(R.string.PIRMotionSensor).toString();
    	}
    	else if(sAlarmType.equals("2"))
    	{
    		alarmSource=getText(R.string.DoorSensor).toString();
    	}
    	else if(sAlarmType.equals("3"))
    	{
    		alarmSource=getText(R.string.SmokeDetector).toString();
    	}
    	else  if(sAlarmType.equals("4"))
    	{
    		alarmSource=getText(R.string.GasDetector).toString();
    	}
    	else if(sAlarmType.equals("5"))
    	{
    		alarmSource=getText(R.string.IRPhotoBeamDetector).toString();
    	}
    	else if(sAlarmType.equals("6"))
    	{
    		alarmSource=getText(R.string.GlassBrokenSensor).toString();
    	}
    	else if(sAlarmType.equals("7"))
    	{
    		alarmSource=getText(R.string.WaterSensor).toString();
    	}
    	else if(sAlarmType.equals("8"))
    	{
    		alarmSource=getText(R.string.PanicButton).toString();
    	}else if(sAlarmType.equals("9"))
    	{
    		alarmSource=getText(R.string.SOSMedicalHelp).toString();
    	}else if(sAlarmType.equals("10"))
    	{
    		alarmSource=getText(R.string.HijackAlarm).toString();
    	}
    	else if(sAlarmType.equals("11"))
    	{
    		alarmSource=getText(R.string.MotionDetectionAlarm).toString();
    	}
    	else if(sAlarmType.equals("12"))
    	{
    		alarmSource=getText(R.string.Water_Detector).toString();
    	}
    	else if(sAlarmType.equals("13"))
    	{
    		alarmSource=getText(R.string.Vibration_Detector).toString();
    	}
    	else if(sAlarmType.equals("14"))
    	{
    		alarmSource=getText(R.string.CID_Detector).toString();
    	}
    	else if(sAlarmType.equals("15"))
    	{
    		alarmSource=getText(R.string.TEMP_Detector).toString();
    	}
    	text2.setText(alarmSource);
    	
    	
    	
    	
    	// Replaced on every getView call, so the listener always holds the item now bound to this
    	// row.
    	convertView.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  
		        	  Log.e("myu","convertView onTouch");
		          
		        	  Intent intent = new Intent(
								AccountAccessoryListActivity.this,
								AccountAccessorySettingActivity.class);
								// The settings screen gets the chosen module through static
								// fields, not through the Intent, so both must be set before
								// startActivityForResult.
								AccountAccessorySettingActivity.customInfo=tmpInfo;
								
								Log.e("myu","AccountAccessorySettingActivity list1.size() "+list1.size());
								// Reset first, so it stays null when no entry in list1 has the
								// row's ID. If several match, the last match wins.
								AccountAccessorySettingActivity.info=null;
								for(int i=0;i<list1.size();i++)
								{
									Log.e("myu","tmpInfo.getID() AccountAccessorySettingActivity list1.get(i).getID() "+tmpInfo.getID()+" "+list1.get(i).getID());
									if(tmpInfo.getID()==list1.get(i).getID())
									{
										AccountAccessorySettingActivity.info=list1.get(i);
										Log.e("myu","AccountAccessorySettingActivity.info "+AccountAccessorySettingActivity.info);
									}
								}
								
								
								Bundle bundle = new Bundle();
								
								bundle.putString("cameraID",cameraID);
								bundle.putString("password",password);
								bundle.putString("account",account);
							
							
								intent.putExtras(bundle);
								// Request code 2 marks the settings screen. Its 99999 result
								// triggers a refresh in onActivityResult.
								startActivityForResult(intent, 2);
					
		        		
				          
		         }
		       }); 
    	
    	
    	return convertView;
	 }
}
}
