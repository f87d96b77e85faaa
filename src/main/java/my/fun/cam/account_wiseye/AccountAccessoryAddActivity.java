/*
 * Pairs a wireless alarm accessory with a camera. It asks the camera to start an RF scan, then
 * polls the camera's module list once a second for up to 120 ticks and shows the first matching
 * module. The user then registers that module under a chosen name. Each network call runs on a new
 * worker thread that posts its outcome to the single Handler, tagged in arg2 with the requestSeq
 * value taken when the worker started; the Handler drops start-scan and add replies whose tag no
 * longer matches. Each request is preceded by ValtaBexApplication.CheckmCamCtrlClient and retried
 * after RequestLogin on codes -1113 and -1114. The static isProgress flag lets onPause remove the
 * wait dialog and onResume rebuild it.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.AlarmChannelInfo;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.RFModuleInfo;

import java.util.ArrayList;

public class AccountAccessoryAddActivity extends Activity {

	/**
	 * Static, so it outlives this instance; onResume reads it to decide whether to show the wait
	 * dialog again. It is set when a scan or add starts and cleared when that reply is handled or
	 * back cancels it.
	 */
	private static boolean isProgress = false;
	/**
	 * Shared by all instances. The main thread increments it before each worker starts and compares it.
	 */
	static int requestSeq = 0;
	String cameraID = "";
	String account = "";
	String password = "";
	/**
	 * Preset names offered by OnClickCameraNameList, resolved through the application-wide context
	 * when the instance is constructed, so ValtaBexApplication.mContext must be set by then.
	 */
	private final String[] cameraTmpName = {
			ValtaBexApplication.mContext.getString(R.string.Living_room),
			ValtaBexApplication.mContext.getString(R.string.bedroom),
			ValtaBexApplication.mContext.getString(R.string.balcony),
			ValtaBexApplication.mContext.getString(R.string.corridor),
			ValtaBexApplication.mContext.getString(R.string.Hall) };
	/**
	 * Module picked from a scan result; OnClickAdd sends it with the channel number it gets back,
	 * so it stays null until a matching module has been shown.
	 */
	RFModuleInfo modulteAdd = null;
    private ProgressDialog progressDialog = null;
    /**
     * Ticks left in the search; each tick shows the value and then decrements it, so 120 gives 121
     * ticks (120 down to 0) before the value -1 selects the timeout screen.
     */
    int count = 120;
    /**
     * Becomes 1 once a module is shown; this blocks later scan results from replacing the screen
     * and stops the countdown from rescheduling itself.
     */
    int isSearched = 0;
	/**
	 * Counting and scan-result messages are handled before the requestSeq check; start-scan and
	 * add replies are handled only after it.
	 */
	final int MY_MESSAGE_COUNTING = 12345;
	final int MY_MESSAGE_START_SCAN = 12346;
	final int MY_MESSAGE_SCAN_RESULT = 12347;
	final int MY_MESSAGE_ADD_MODULE = 12348;
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.e("myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq  );
			Log.e("myu", "account camera info handleMessage isFinishing" + isFinishing());
			// Drops replies from workers that finish after the activity has started closing, so no
			// view of a dying window is touched.
			if (isFinishing())
				return;
			// Poll replies skip the sequence check because every tick starts a new worker with a
			// newer sequence; an older poll that still finds a module is accepted.
			if(msg.what == MY_MESSAGE_SCAN_RESULT){
				if(msg.arg1 == 0){
					ArrayList<RFModuleInfo> infoList = (ArrayList<RFModuleInfo>)msg.obj;
					if(infoList.size() > 0){
						if(isSearched == 0){
							// take the first module of category 1, 2 or 3
							for (int i = 0; i < infoList.size(); i++) {
								RFModuleInfo tmpInfo = infoList.get(i);
								if( tmpInfo.getCategory() != 1 &&
										tmpInfo.getCategory() != 2 &&
										tmpInfo.getCategory() != 3 ){
									continue;
								}

								isSearched = 1;
								Log.e("myu", "set isSearched" + isSearched);
								modulteAdd = tmpInfo;
								// Category 3 gets enable value 2 instead of 1; categories 1 and 2
								// keep 1.
								modulteAdd.setEnable(1);
								if( tmpInfo.getCategory() == 3 ){
									modulteAdd.setEnable(2);
								}
								setContentView(R.layout.account_accessory_add_ok);
								ImageView imageView = (ImageView)findViewById(R.id.imageView2);
								// Any model other than these three leaves the layout's default
								// image in place.
								if( tmpInfo.getModel().equals("ST01")){
									imageView.setImageBitmap(ValtaBexApplication.bitmapST01);
								}else if( tmpInfo.getModel().equals("ST11")){
									imageView.setImageBitmap(ValtaBexApplication.bitmapST11);
								}else if( tmpInfo.getModel().equals("ST21")){
									imageView.setImageBitmap(ValtaBexApplication.bitmapST21);
								}
								TextView text1 = (TextView)findViewById(R.id.TextView02);
								TextView text2 = (TextView)findViewById(R.id.textView4);
								TextView text3 = (TextView)findViewById(R.id.TextView03);
								// module ID as upper-case hex, zero-padded to 6 digits
								String moduleID = Long.toHexString(tmpInfo.getID());
								moduleID = moduleID.toUpperCase();
								while(moduleID.length() < 6)
								{
									moduleID = "0" + moduleID;
								}
								text1.setText(moduleID);
								text2.setText(R.string.my_associate_ok);
								// The category is matched as a decimal string; only 1 to 3 can get
								// here because of the filter above, and an unmatched value would
								// leave the label empty.
								String sAlarmType=tmpInfo.getCategory()+"";
								Log.e("myu", "sAlarmType"+sAlarmType );
								String alarmSource="";
								if(sAlarmType.equals("0"))
									alarmSource= getText(R.string.RCSOSKey).toString();
								// PIR Motion Detector
								else if(sAlarmType.equals("1"))
									alarmSource= getText(R.string.PIRMotionSensor).toString();
								// Door Sensor
								else if(sAlarmType.equals("2"))
									alarmSource= getText(R.string.DoorSensor).toString();
								// Smoke Detector
								else if(sAlarmType.equals("3"))
									alarmSource= getText(R.string.SmokeDetector).toString();
								// Gas Detector
								else if(sAlarmType.equals("4"))
									alarmSource= getText(R.string.GasDetector).toString();
								// IR Photo Beam
								else if(sAlarmType.equals("5"))
									alarmSource= getText(R.string.IRPhotoBeamDetector).toString();
								//	Glass Break Sensor
								else if(sAlarmType.equals("6"))
									alarmSource= getText(R.string.GlassBrokenSensor).toString();
								//	Water Sensor
								else if(sAlarmType.equals("7"))
									alarmSource= getText(R.string.WaterSensor).toString();
								//	Panic Button
								else if(sAlarmType.equals("8"))
									alarmSource= getText(R.string.PanicButton).toString();
								//	SOS Medical Help
								else if(sAlarmType.equals("9"))
									alarmSource= getText(R.string.SOSMedicalHelp).toString();
								//	Hijack Alarm
								else if(sAlarmType.equals("10"))
									alarmSource= getText(R.string.HijackAlarm).toString();
								//	MotionDetectionAlarm
								else if(sAlarmType.equals("11"))
									alarmSource= getText(R.string.MotionDetectionAlarm).toString();
								//	Water Detector
								else if(sAlarmType.equals("12"))
									alarmSource= getText(R.string.Water_Detector).toString();
								//	Vibration Detector
								else if(sAlarmType.equals("13"))
									alarmSource= getText(R.string.Vibration_Detector).toString();
								//	CID Detector
								else if(sAlarmType.equals("14"))
									alarmSource= getText(R.string.CID_Detector).toString();
								//	TEMP Detector
								else if(sAlarmType.equals("15"))
									alarmSource= getText(R.string.TEMP_Detector).toString();
								text3.setText(alarmSource);
								break;
							}
						}
					}
				}
			}else if (msg.what == MY_MESSAGE_COUNTING) {
				Log.e("myu", "isSearched" + isSearched);
				// Each tick shows the counter, launches one poll and schedules the next tick a
				// second later; once a module is found no tick is rescheduled, so the countdown
				// just stops.
				if (count >= 0 && isSearched != 1) {
					TextView textCount = (TextView) findViewById(R.id.textView1);
					textCount.setText("" + count);
					count--;
					final int seq = ++requestSeq;
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							msg.arg2 = seq;
							int retValue = 0;
							ArrayList<RFModuleInfo> list =new ArrayList<RFModuleInfo>();
							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
							retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID, list,true);
							Log.e("myu", "ValtaBexApplication.mCamCtrlClient.RequestLogin Check: "+retValue);
							// -1113 / -1114: log in again and retry; -1117: retry directly
							while(retValue==-1113 || retValue==-1114
									|| retValue==-1117)
							{
								if( retValue==-1117){
									retValue = 0;
								}else{
								Log.e("myu", "ValtaBexApplication.mCamCtrlClient.RequestLogin a");
								ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
								}
								if(retValue==0) {
									ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
									retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID,list,true);
								}
							}
							// Codes -1112 and -1122 get one more list request with no login, and
							// its result is reported as is.
							if(retValue == -1112 ||
								retValue == -1122){
								ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID,list,true);
							}
							// With myAccessoryHC at 1 the result is forced to success and a blank
							// category-1 module is appended, so the handler finds a module to show
							// if none came earlier.
							if( ValtaBexApplication.myAccessoryHC == 1 ){
								retValue =0;
								RFModuleInfo info1 = new RFModuleInfo();
								info1.setCategory(1);
								list.add(info1);
							}
							msg.what = MY_MESSAGE_SCAN_RESULT;
							msg.arg1 = retValue;
							msg.obj = list;
							handler.sendMessage(msg);								
						}
					}).start();
					handler.sendEmptyMessageDelayed(MY_MESSAGE_COUNTING, 1000);

				} else if(count < 0) {
					setContentView(R.layout.account_accessory_add_fail);
					TextView text1 = (TextView)findViewById(R.id.TextView02);
					TextView text2 = (TextView)findViewById(R.id.textView4);
					TextView text3 = (TextView)findViewById(R.id.TextView03);
					text1.setText("");
					text2.setText(R.string.my_accessory_timeout);
					text3.setText(R.string.my_accessory_120);
				}						
			}

			// Counting and scan-result messages also reach this check but have no case below;
			// start-scan and add replies from a cancelled or superseded request stop here.
			if (msg.arg2 != requestSeq)
				return;

			switch (msg.what) {
			case MY_MESSAGE_START_SCAN:
				isProgress = false;
				setUIToWait(false);
				Log.e("myu", "MY_MESSAGE_START_SCAN " + msg.arg1);
				if (msg.arg1 == 0) {
					// Success starts the countdown at once; the first tick shows 120.
					handler.sendEmptyMessage(MY_MESSAGE_COUNTING);
				} else {
					// Failure shows a full-screen, non-cancellable dialog with the library's text
					// for the code; its only button closes the activity.
					final Dialog dialogView = new Dialog(
							AccountAccessoryAddActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					final TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					final Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
							finish();
						}
					});

					textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
				}				
				break;
			case MY_MESSAGE_ADD_MODULE:
				isProgress = false;
				setUIToWait(false);
				Log.e("myu", "MY_MESSAGE_ADD_MODULE " + msg.arg1);
				if (msg.arg1 == 0) {
					// Result code 99999 tells the caller that the accessory was added.
					setResult(99999);
					finish();
				} else {
					final Dialog dialogView = new Dialog(
							AccountAccessoryAddActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					final TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					final Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
							finish();
						}
					});

					textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			}
		}
	};
	
	/**
	 * Shows or hides a modal spinner. Showing first dismisses any existing dialog, so
	 * progressDialog holds the only one.
	 */
	private void setUIToWait(boolean wait) {
		Log.e("myu", "setUIToWait: " + wait + " " + progressDialog);
		if (wait) {
			if (progressDialog != null)
				progressDialog.dismiss();
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			ProgressBar progressBar = new ProgressBar(this);
			tmpLayout.addView(progressBar);
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			    @Override
			    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			            // Only the first back event counts; auto-repeated key events are passed
			            // on.
			            if (keyCode ==  KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			            	// bumping the sequence makes the pending reply be ignored
			            	Log.e("myu", "Cancel Request " + requestSeq);
			            	requestSeq++;
			            	isProgress = false;
			                progressDialog.dismiss();
			                return true;
			            }
			        return false;
			    }
			});
		} else if (progressDialog != null)
			progressDialog.dismiss();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is taken down while paused; isProgress is left unchanged so onResume can
		// rebuild it.
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isProgress)
			setUIToWait(true);
	}	

	@Override
	protected void onDestroy() {
		// Removing queued ticks ends the countdown; workers already running still post replies,
		// and the isFinishing check drops them.
		handler.removeMessages(MY_MESSAGE_COUNTING);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.account_accessory_add );
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry these extras; getExtras returns null when an intent has
		// none, and then these reads throw.
		cameraID = bundle.getString("cameraID");	
		account = bundle.getString("account");	
		password = bundle.getString("password");	
		// Scanning starts as soon as the screen opens.
		OnClickScan(null);	
	}
	
	public void OnClickBack(View view) {
		finish();
	}
	
	/**
	 * Resets the screen, the countdown and the found flag, then asks the camera to start scanning
	 * (argument 1). The reply comes back as MY_MESSAGE_START_SCAN. Because it is also a click
	 * handler, the same path restarts a search.
	 */
	public void OnClickScan(View view) {
		setContentView(R.layout.account_accessory_add );
		count = 120;
		isSearched =0;
		isProgress = true;
		setUIToWait(true);
		final int seq = ++requestSeq;
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg2 = seq;
				int retValue = 0;
				ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
				retValue = ValtaBexApplication.mCamCtrlClient.RequestScanRFModule(cameraID, 1);
				while(retValue==-1113 || retValue==-1114
						|| retValue==-1117) {
					if( retValue==-1117){
						retValue = 0;
					}else{
					Log.e("myu", "ValtaBexApplication.mCamCtrlClient.RequestLogin b");
					ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
					retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);}
					if(retValue==0) {
						ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestScanRFModule(cameraID, 1);
					}
				}
				// With myAccessoryHC at 1, a failed start is reported as success.
				if( ValtaBexApplication.myAccessoryHC == 1 ){
					retValue =0;
				}
					msg.what = MY_MESSAGE_START_SCAN;
					msg.arg1 = retValue;
					handler.sendMessage(msg);								
			}
		});
		workThread.start();			
	}
	
	/**
	 * Lists the preset room names; the picked one is copied into the nickname field, where the
	 * user can still edit it.
	 */
	public void OnClickCameraNameList(View view) {
		new AlertDialog.Builder(this)
			.setTitle("") 
			.setIcon(R.drawable.ic_launcher) 
			.setItems(cameraTmpName,
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog,
			                        int which) {
			        	Log.i("myu", "i" + which );
			        	AutoCompleteTextView textTmp = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
			    		textTmp.setText(cameraTmpName[which]);
					}})
		.show(); 	
	}
	
	/**
	 * Uses the nickname as both title and description of a new alarm channel. It then attaches
	 * modulteAdd to the returned channel and stops scanning (argument 0). The reply comes back as
	 * MY_MESSAGE_ADD_MODULE, and only a final value of 0 counts as success.
	 */
	public void OnClickAdd(View view) {
		final AutoCompleteTextView textTmp = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		final String nickname = textTmp.getText().toString();
		
		isProgress = true;
		setUIToWait(true);
		final int seq = ++requestSeq;
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg2 = seq;
				int retValue = 0;
				int resultValue = 0;
				AlarmChannelInfo addChannel = new AlarmChannelInfo();
				addChannel.setChannel_title(nickname);
				addChannel.setChannel_desc(nickname);			
				ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
				retValue = ValtaBexApplication.mCamCtrlClient.RequestAddAlarmChannel(cameraID, addChannel);
				Log.e("myu", "RequestAddAlarmChannel retValue " + retValue);
				while(retValue==-1113 || retValue==-1114
						|| retValue==-1117) {
					if( retValue==-1117){
						retValue = 0;
					}else{	
					Log.e("myu", "ValtaBexApplication.mCamCtrlClient.RequestLogin c");
					ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
					retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);}
					if(retValue==0) {
						ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestAddAlarmChannel(cameraID, addChannel);
					}
				}
				// a non-negative result is the new channel number
				if( retValue >= 0 ){
				// When the channel request fails, its negative code skips this block and is the
				// reported result.
				modulteAdd.setChannel(retValue);
				ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
				retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, modulteAdd);
				while(retValue==-1113 || retValue==-1114
						|| retValue==-1117)
				{
					if( retValue==-1117){
						retValue = 0;
					}else{	
					Log.e("myu", "ValtaBexApplication.mCamCtrlClient.RequestLogin d");
					ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
					retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);}
					if(retValue==0) {
						ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, modulteAdd);
					}
				}}						
				// stop scanning
				ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
				// The stop-scan result goes to resultValue and never changes the reported outcome.
				// Stopping runs whether or not the add succeeded.
				resultValue = ValtaBexApplication.mCamCtrlClient.RequestScanRFModule(cameraID, 0);
				while(resultValue==-1113 || resultValue==-1114
						|| resultValue==-1117) {
					if( resultValue==-1117){
						resultValue = 0;
					}else{	
					Log.e("myu", "ValtaBexApplication.mCamCtrlClient.RequestLogin e");
					ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
					resultValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);}
					if(resultValue==0) {
						ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
						resultValue = ValtaBexApplication.mCamCtrlClient.RequestScanRFModule(cameraID, 0);
					}
				}

				// With myAccessoryHC at 1, any add failure is reported as success.
				if( ValtaBexApplication.myAccessoryHC == 1 ){
					retValue =0;
				}
				msg.what = MY_MESSAGE_ADD_MODULE;
				msg.arg1 = retValue;
				handler.sendMessage(msg);								
			}
		});
		workThread.start();	
	}
	
	/**
	 * Opens the help screen for this camera with request code 1.
	 */
	public void OnClickShowHow(View view) {
		Intent intent = new Intent(AccountAccessoryAddActivity.this, AccountAccessoryHelpActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("cameraID", cameraID);	
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}	
}
