/*
 * Guides the user through putting a camera onto a home Wi-Fi network and then adding it to the
 * account. Show1 collects the router SSID and password while ScanWifi lists nearby networks, and
 * Show2 scans for the camera's own access points. Show4 then starts a chain of worker steps:
 * CheckWifi joins the router, SettingCamera joins the camera's access point and pushes the router
 * settings through CameraDriver, and ScanLanCamera rejoins the router and waits for the camera to
 * appear on the LAN or online at the server. Each step runs on a new thread and returns an int
 * code to handler, whose switch picks the next step or an error screen. Every request is tagged
 * with requestSeq in arg2, so stale results are dropped. Selections, passwords, camera ID and
 * error status are static and carry across screens, while numCounting is a countdown shared under
 * mutexCount that ends the scan, connect, DHCP and detection loops once it reaches zero.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ValtaBex.Core.CameraDetect;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.CameraInfo;
import com.ValtaBex.Core.WifiConfigure;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralnoria.usersysclient.AlarmRegisterContext;
import com.ralnoria.usersysclient.DeviceOnlineStatus;
import com.ralnoria.usersysclient.ERROR_CODE;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements CameraDetect.INotification so that ScanLanCamera can register this activity with the
 * detector. OnNewCameraDetected then sets isScanCamera, which the detection loop polls.
 */
public class AccountCameraAddWifiActivity  extends Activity implements CameraDetect.INotification{
	
	static final int MY_COUNT = 99;
	/**
	 * Error states kept in myStatus. onKeyDown reads them to decide where Back leads: router and
	 * Wi-Fi password errors go back to Show1, camera errors go back to Show2, and MY_STATUS_FIRST
	 * closes the activity.
	 */
	static final int MY_STATUS_ERROR_ROUTER_INTERNET = 4002;
	static final int MY_STATUS_ERROR_WIFI_PASSWORD = 4003;
	static final int MY_STATUS_ERROR_CAMERA_PASSWORD = 4004;
	static final int MY_STATUS_ERROR_CAMERA_SETTING = 4005;
	static final int MY_STATUS_FIRST = 4001;
	/**
	 * The last successful router scan. OnClickNext and OnClickWifiQR look up the typed SSID here
	 * by exact match to get the ScanResult whose SSID, BSSID and capabilities the connect steps
	 * use. Because it is static, it outlives this activity instance.
	 */
	private static ArrayList<ScanResult> wifiList = new ArrayList<ScanResult>();
	/**
	 * Set to an error state by the result cases that show the error screen, and reset to
	 * MY_STATUS_FIRST by Show1.
	 */
	private static int myStatus = MY_STATUS_FIRST;
	/**
	 * True while a worker step is pending. onResume reads it to restore the wait UI, and Back in
	 * the wait dialog clears it.
	 */
	private static boolean isProgress = false;
	/**
	 * Router chosen in OnClickNext or OnClickWifiQR. CheckWifi, SettingCamera and ScanLanCamera
	 * read its SSID and capabilities without a null check, so it must be set before any of them
	 * runs.
	 */
	private static ScanResult wifiSelected = null;
	private static String wifiPassword = null;
	/**
	 * Camera name picked on the scan screen (prefix stripped), set with cameraPassword by
	 * OnClickNext3 before Show4 runs. SettingCamera rebuilds the access point SSID from it.
	 */
	private static String cameraSelected = null;
	private static String cameraPassword = null;
	/**
	 * Created by SettingCamera, which attaches handlerCamera to it so that driver events reach
	 * this activity on the main thread.
	 */
	private static CameraDriver	mCameraDriver = null;
	/**
	 * Starts empty and is copied from cameraSelected by OnClickNext3, CheckWifi and ScanLanCamera.
	 * OnClickAdd turns it into the 10-digit ID sent to the server, and the final result case
	 * returns it to the caller.
	 */
	private static String cameraID = "";
	/**
	 * Holds the last arg1 of driver message 201. SettingCamera resets it to 999 so that an old
	 * value cannot be read. The setting-result case treats -8 together with a -1 result as a wrong
	 * camera password.
	 */
	private static int cameraConnectError = 999;
	
	
	/**
	 * Name suggestions for OnClickCameraNameList. They are read from the application's mContext
	 * when the instance is built, so that context must be set before this activity is created.
	 */
	final String[] cameraTmpName = {
		ValtaBexApplication.mContext.getString(R.string.Living_room),
		ValtaBexApplication.mContext.getString(R.string.bedroom),
		ValtaBexApplication.mContext.getString(R.string.balcony),
		ValtaBexApplication.mContext.getString(R.string.corridor),
		ValtaBexApplication.mContext.getString(R.string.Hall)
	};

    /**
     * Item arrays for the list dialogs. They stay null until a router scan or a camera scan
     * succeeds.
     */
    String[] wifiName = null;
    String[] cameraName = null;
    
	static int requestSeq= 0; // bumped per request; results carrying an older value are ignored
	/**
	 * Handshake flag between handlerCamera on the main thread and the SettingCamera worker, which
	 * polls it. -1 is set before connecting, 1 means connect code 0 was received, 2 means a
	 * configuration is ready, and 0 comes from message 230 after the settings are sent.
	 */
	private static int isSettingWifiOK = -1;
	private static WifiConfigure mWIFIConfigure = null;
	/**
	 * Worker results carry these in what, the step's return code in arg1 and the request number in
	 * arg2. The three status codes at the end are sent with no request number.
	 */
	final int MY_MESSAGE_ADD_CAMERA_RESULT = 3001;
	final int MY_MESSAGE_SCAN_WIFI_RESULT = 3002;
	final int MY_MESSAGE_SCAN_CAMERA_RESULT = 3003;
	final int MY_MESSAGE_SETTING_CAMERA_RESULT = 3004;
	final int MY_MESSAGE_CHECK_WIFI_RESULT = 3005;
	final int MY_MESSAGE_CHECK_WIFI_2_RESULT = 3006;
	final int MY_MESSAGE_CHECK_CAMERA_RESULT = 3007;
	final int MY_MESSAGE_CHECK_CAMERA_FIRST_RESULT = 3008;
	final int MY_MESSAGE_CHECK_WIFI_QR_RESULT = 3009;
	final int MY_MESSAGE_CONFIG_CAMERA_STATUS = 3010;
	final int MY_MESSAGE_CONFIG_CAMERA_OK = 3011;
	final int MY_MESSAGE_WORKING_STATUS = 3012;
	final int MY_MESSAGE_SCAN_LAN_CAMERA_RESULT = 3013;
	final int MY_MESSAGE_CHECK_CAMERA_ONLINE_LAST_RESULT = 3014;
	private ProgressDialog progressDialog = null;
	
	
	/**
	 * Lock for numCounting, which is written on the main thread by the status tick and the retry
	 * buttons and read by worker loops.
	 */
	private Object mutexCount = new Object();
	/**
	 * Countdown shown by the status tick and reset to 99 before each retried step. Worker loops
	 * test numCounting > 0, so a step gives up once the tick has lowered it to 0.
	 */
	private int numCounting = 99;
	
	/**
	 * Set to 1 by CheckWifi or ScanLanCamera once the phone has joined the router and got a
	 * gateway. Show4 then skips the router check and goes straight to the camera step. Show1
	 * resets it to 0.
	 */
	private int isWifiPasswordOK = 0;
    /**
     * Runs on the main thread and receives every worker result. Each request bumps requestSeq on
     * the main thread before its worker starts, and the worker puts that value in arg2. A request
     * started later, or Back in the wait dialog, bumps it again, so the older result is dropped
     * below. The three status messages use sendEmptyMessage (arg2 0), so they skip that check.
     */
    private final Handler handler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	    	Log.e("myu", "handleMessage " + msg.what + " "  + msg.arg2 + " " + msg.arg1 + " " + requestSeq);
			Log.e("myu", "accountcameraaddwifi1 handleMessage isFinishing" + isFinishing());
			// Results that arrive after finish() are dropped so that views and dialogs of a
			// closing activity are not touched.
			if(isFinishing())
				return;
			// status updates are always shown, request results only for the current request
			if(msg.what != MY_MESSAGE_WORKING_STATUS && msg.what != MY_MESSAGE_CONFIG_CAMERA_STATUS
					&& msg.what != MY_MESSAGE_CONFIG_CAMERA_OK && msg.arg2 != requestSeq)
				return;
	    	switch(msg.what)
	    	{
	    	// Result of AddCamera. Code -117 gets the same success dialog as 0. Its OK button
	    	// starts CheckCameraOnlineLast, whose result case closes the activity with cameraID.
	    	case MY_MESSAGE_ADD_CAMERA_RESULT:
				{
					//close dialog
					isProgress = false;
					setUIToWait(false);
					if(msg.arg1 == 0 || msg.arg1 == -117)
					{
						final Dialog dialogView = new Dialog(AccountCameraAddWifiActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				        dialogView.setContentView(R.layout.account_dialog);
				        dialogView.setCancelable(false);
				        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
				        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
				        buttonCancel.setOnClickListener(
				            new View.OnClickListener() {
				                public void onClick(View v) {
				                	dialogView.dismiss();
									isProgress = true;
									setUIToWaitMust(true);
									// The request number is taken on the main thread before the
									// worker starts, so a Back press in the wait dialog, which
									// bumps requestSeq, makes this result stale.
									final int seq = ++requestSeq;
									Thread workThread = new Thread(new Runnable(){
										@Override
										public void run() {
											Message msg=new Message();
							    			msg.arg2 = seq;
							    			int retValue = CheckCameraOnlineLast();
					    					msg.what = MY_MESSAGE_CHECK_CAMERA_ONLINE_LAST_RESULT;
					    					msg.arg1 = retValue;
							    			handler.sendMessage(msg);
										}
									});
									workThread.start();
				                }
				            });
						textView.setText(getString(R.string.account_add_camera_success));
				        dialogView.show();
					}
					else
					{
						final Dialog dialogView = new Dialog(AccountCameraAddWifiActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				        dialogView.setContentView(R.layout.account_dialog);
				        dialogView.setCancelable(false);
				        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
				        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
				        buttonCancel.setOnClickListener(
				            new View.OnClickListener() {
				                public void onClick(View v) {
				                	dialogView.dismiss();
				                }
				            });
						// Any other code is turned into text by ERROR_CODE.CodeMessage, and the
						// dialog simply closes.
						textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
				        dialogView.show();
					}
				}
				break;
            // Result of ScanWifi, with the filled list in msg.obj. A non-empty list replaces
            // wifiList and wifiName together, so index i in the list dialog matches entry i in
            // wifiList. An empty list keeps the previous ones.
            case MY_MESSAGE_SCAN_WIFI_RESULT:
                {
                    //close dialog
                    isProgress = false;
					setUIToWait(false);

					if(msg.arg1 == 0)
					{
						ArrayList<ScanResult> result = (ArrayList<ScanResult>)msg.obj;
						if(result.size() > 0)
						{
							wifiList.clear();
							wifiList.addAll(result);
							wifiName = new String[result.size()];
						    for (int i=0;i<result.size();i++)
						    {
						    	wifiName[i] = result.get(i).SSID;
								Log.e("myu", "wifi result " + i + " " + result.get(i).SSID + " " + result.get(i).capabilities);
						    }
						}
					}
					else
					{
						final Dialog dialogView = new Dialog(AccountCameraAddWifiActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				        dialogView.setContentView(R.layout.account_dialog);
				        dialogView.setCancelable(false);
				        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
				        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
				        buttonCancel.setOnClickListener(
				            new View.OnClickListener() {
				                public void onClick(View v) {
				                	dialogView.dismiss();
				                }
				            });
						// The raw code is appended to the text: -1 when startScan failed and -2
						// when no network was read.
						textView.setText(getString(R.string.wifi_scan_error) + msg.arg1);
				        dialogView.show();
					}
                }
                break;
            // Result of ScanCamera. On success the camera-select screen is shown with a password
            // field, and the first camera name is prefilled. Any non-zero code (-1 or -2 from
            // ScanCamera) shows the account_camera_add_wifi_7 screen instead.
            case MY_MESSAGE_SCAN_CAMERA_RESULT:
                //close dialog
                isProgress = false;
				setUIToWait(false);

				if(msg.arg1 == 0)
				{
					setContentView(R.layout.account_camera_add_wifi_3);

					final EditText textpassword = (EditText) findViewById(R.id.EditText02);
			        textpassword.setTypeface(Typeface.DEFAULT);
					
			        Button buttonShowPassword = (Button) findViewById(R.id.Button02);
					// Press and hold to reveal: ACTION_DOWN shows the text plainly and ACTION_UP
					// masks it again. Returning false leaves the event to the button's normal
					// touch handling.
					buttonShowPassword.setOnTouchListener(
					    new View.OnTouchListener(){
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									Log.e("myu", "MotionEvent.ACTION_DOWN");
									textpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
									textpassword.setTransformationMethod(null);
								} else if (event.getAction() == MotionEvent.ACTION_UP) {
									Log.e("myu", "MotionEvent.ACTION_UP");
									textpassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
									textpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
								}
								return false;
							}});
					ArrayList<ScanResult> result = (ArrayList<ScanResult>)msg.obj;
					if(result.size() > 0)
					{
						cameraName = new String[result.size()];
						
					    for (int i=0;i<result.size();i++)
					    {
					    	// "RalnoRia_" is 9 characters, so "RalnoRia_ABC" is listed as
					    	// "ABC". SettingCamera adds the prefix back.
					    	if(result.get(i).SSID.contains("RalnoRia_"))
						    	cameraName[i] = result.get(i).SSID.substring(9);
					    	else
						    	cameraName[i] = result.get(i).SSID;
					    }

					    if(result.size() > 0)
					    {
					    	AutoCompleteTextView tmpView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
							tmpView.setText(cameraName[0]);
					    }
					}
					else
					{
						setContentView(R.layout.account_camera_add_wifi_3);

						final EditText textpassword2 = (EditText) findViewById(R.id.EditText02);
				        textpassword2.setTypeface(Typeface.DEFAULT);
						
				        Button buttonShowPassword2 = (Button) findViewById(R.id.Button02);
						buttonShowPassword2.setOnTouchListener(
						    new View.OnTouchListener(){
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (event.getAction() == MotionEvent.ACTION_DOWN) {
										Log.e("myu", "MotionEvent.ACTION_DOWN");
										textpassword2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
										textpassword2.setTransformationMethod(null);
									} else if (event.getAction() == MotionEvent.ACTION_UP) {
										Log.e("myu", "MotionEvent.ACTION_UP");
										textpassword2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
										textpassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
									}
									return false;
								}});
					}
				}
				else
				{
					setContentView(R.layout.account_camera_add_wifi_7);
				}
                break;
            // Result of SettingCamera. Code 0 means the camera accepted the router settings, so
            // ScanLanCamera runs next without clearing the wait state. Any failure shows the error
            // screen for the camera entered.
            case MY_MESSAGE_SETTING_CAMERA_RESULT:
                {
					if(msg.arg1 == 0)
					{
						final int seq = ++requestSeq;
						new Thread(new Runnable(){
							public void run(){
								Message msg=new Message();
				    			msg.arg2 = seq;
		    					int retValue = ScanLanCamera();
		    					msg.what = MY_MESSAGE_SCAN_LAN_CAMERA_RESULT;
		    					msg.arg1 = retValue;
				    			handler.sendMessage(msg);
							}
						}).start();

					}
					else
					{ 
						isProgress = false;
						setUIToWait(false);
						//close dialog and show wrong wifi and camera setting
						setContentView(R.layout.account_camera_add_wifi_6);

						TextView tmpView = (TextView) findViewById(R.id.textView2);
						tmpView.setText(cameraID);
						
						TextView textError = (TextView) findViewById(R.id.textView1);
						Button buttonError = (Button)findViewById(R.id.button1);
						// A wrong camera password is only reported when the driver's connect
						// message gave -8. Its retry goes back to the camera scan, while other
						// setting failures restart from Show4.
						if(msg.arg1 == -1 && cameraConnectError == -8)
						{
							myStatus = MY_STATUS_ERROR_CAMERA_PASSWORD;

							textError.setText(getString(R.string.my_camera_password_error));
							buttonError.setText(getString(R.string.my_enter_again));

							buttonError.setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {
											synchronized (mutexCount) {
												numCounting = 99;
											}
											// Removing queued ticks before sending a new one keeps
											// a single tick chain running. Without it, each retry
											// would add another chain and the countdown would drop
											// faster.
											handler.removeMessages(MY_MESSAGE_WORKING_STATUS);
						        			handler.sendEmptyMessage(MY_MESSAGE_WORKING_STATUS); 
											Show2();
										}
								    });
						}
						else
						{
							myStatus = MY_STATUS_ERROR_CAMERA_SETTING;
							
							textError.setText(getString(R.string.my_camera_configuring_fail));
							buttonError.setText(getString(R.string.my_closer_camera));
						    
							buttonError.setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {
											synchronized (mutexCount) {
												numCounting = 99;
											}
											handler.removeMessages(MY_MESSAGE_WORKING_STATUS);
						        			handler.sendEmptyMessage(MY_MESSAGE_WORKING_STATUS); 
											Show4();
										}
								    });
						}
					}
                }
                break;
            // Result of CheckWifi started by Show4. Code 0 means the router is joined and has a
            // gateway, so the camera step follows. -1 (not associated) sends the user back to
            // Show1, and -4 (no DHCP gateway) reruns Show4. -3 and -2 overwrite myStatus with the
            // router-internet state.
            case MY_MESSAGE_CHECK_WIFI_RESULT:
				if(msg.arg1 == 0)
				{
					TextView textSetting = (TextView) findViewById(R.id.textView6);
					textSetting.setText(getString(R.string.my_camera_password_checking));
					isProgress = true;
					setUIToWait(true);
					final int seq = ++requestSeq;
					new Thread(new Runnable(){
						public void run(){
							Message msg=new Message();
			    			msg.arg2 = seq;
	    					int retValue = CheckCameraFirst();
	    					msg.what = MY_MESSAGE_CHECK_CAMERA_FIRST_RESULT;
	    					msg.arg1 = retValue;
			    			handler.sendMessage(msg);
						}
					}).start();
				}
				else
				{
					myStatus = MY_STATUS_ERROR_WIFI_PASSWORD;
					//close dialog and show wrong wifi and camera setting
					isProgress = false;
					setUIToWait(false);
					
					setContentView(R.layout.account_camera_add_wifi_6);
					TextView tmpView = (TextView) findViewById(R.id.textView2);
					tmpView.setText(cameraID);

					TextView textError = (TextView) findViewById(R.id.textView1);
					Button buttonError = (Button)findViewById(R.id.button1);

					if(msg.arg1 == -1)//wifi password error
					{
						textError.setText(getString(R.string.my_wifi_password_error));
						buttonError.setText(getString(R.string.my_enter_again));

						buttonError.setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										synchronized (mutexCount) {
											numCounting = 99;
										}
										handler.removeMessages(MY_MESSAGE_WORKING_STATUS);
					        			handler.sendEmptyMessage(MY_MESSAGE_WORKING_STATUS);
					        			Show1();
									}
							    });
					}
					else if(msg.arg1 == -4)
					{
						textError.setText(getString(R.string.my_wifi_ip_error));
						buttonError.setText(getString(R.string.my_try_again));

						buttonError.setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										synchronized (mutexCount) {
											numCounting = 99;
										}
										handler.removeMessages(MY_MESSAGE_WORKING_STATUS);
					        			handler.sendEmptyMessage(MY_MESSAGE_WORKING_STATUS);
					        			Show4();
									}
							    });
					}
					else if(msg.arg1 == -3 || msg.arg1 == -2)//no internet
					{
						myStatus = MY_STATUS_ERROR_ROUTER_INTERNET;
						textError.setText(getString(R.string.my_router_no_internet));
						buttonError.setText(getString(R.string.my_router_ready));

						buttonError.setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										synchronized (mutexCount) {
											numCounting = 99;
										}
										handler.removeMessages(MY_MESSAGE_WORKING_STATUS);
					        			handler.sendEmptyMessage(MY_MESSAGE_WORKING_STATUS);
										Show4();
									}
							    });
					}
				}
                break;
            // Produced only by the retry button of this same case. On success it moves to
            // CheckCamera. A -3 or -2 offers another CheckWifi that reports back here.
            case MY_MESSAGE_CHECK_WIFI_2_RESULT:
				if(msg.arg1 == 0)
				{
					//goto checking camera server
					final int seq = ++requestSeq;
					new Thread(new Runnable(){
						public void run(){
							Message msg=new Message();
			    			msg.arg2 = seq;
	    					int retValue = CheckCamera();
	    					msg.what = MY_MESSAGE_CHECK_CAMERA_RESULT;
	    					msg.arg1 = retValue;
			    			handler.sendMessage(msg);
						}
					}).start();
				}
				else
				{
					//close dialog and show wrong wifi and camera setting
					isProgress = false;
					setUIToWait(false);

					setContentView(R.layout.account_camera_add_wifi_6);
					TextView tmpView = (TextView) findViewById(R.id.textView2);
					tmpView.setText(cameraID);

					TextView textError = (TextView) findViewById(R.id.textView1);
					Button buttonError = (Button)findViewById(R.id.button1);
					if(msg.arg1 == -1)
					{
						myStatus = MY_STATUS_ERROR_WIFI_PASSWORD;
						textError.setText(getString(R.string.my_wifi_password_error));
						buttonError.setText(getString(R.string.my_enter_again));

						buttonError.setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										synchronized (mutexCount) {
											numCounting = 99;
										}
										handler.removeMessages(MY_MESSAGE_WORKING_STATUS);
					        			handler.sendEmptyMessage(MY_MESSAGE_WORKING_STATUS);
										Show1();
									}
							    });
					}
					else if(msg.arg1 == -3 || msg.arg1 == -2)
					{
						myStatus = MY_STATUS_ERROR_ROUTER_INTERNET;
						textError.setText(getString(R.string.my_router_no_internet));
						buttonError.setText(getString(R.string.my_router_ready));

						buttonError.setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										synchronized (mutexCount) {
											numCounting = 99;
										}
										handler.removeMessages(MY_MESSAGE_WORKING_STATUS);
					        			handler.sendEmptyMessage(MY_MESSAGE_WORKING_STATUS);
					        			isProgress = true;
					        			setUIToWait(true);
										final int seq = ++requestSeq;
										Thread workThread = new Thread(new Runnable(){
											public void run(){
												Message msg=new Message();
								    			msg.arg2 = seq;
				        						int retValue = CheckWifi();
				    					    	msg.what = MY_MESSAGE_CHECK_WIFI_2_RESULT;
				    					    	msg.arg1 = retValue;
				    			        		handler.sendMessage(msg);
											}
										});
										workThread.start();
									}
							    });
					}
				}
                break;
                
            // CheckCameraFirst returns -119, which is the code that starts SettingCamera, so both
            // Show4 and the router-check success path go on to configure the camera. Any other
            // code shows a dialog whose OK returns to the camera scan.
            case MY_MESSAGE_CHECK_CAMERA_FIRST_RESULT:
				if(msg.arg1 == -119)
				{
					isProgress = true;
					setUIToWait(true);
					
					final int seq = ++requestSeq;
					new Thread(new Runnable(){
						public void run(){
							Message msg=new Message();
			    			msg.arg2 = seq;
	    					int retValue = SettingCamera();
	    					msg.what = MY_MESSAGE_SETTING_CAMERA_RESULT;
	    					msg.arg1 = retValue;
			    			handler.sendMessage(msg);
						}
					}).start();
				}
				else
				{
					isProgress = false;
					setUIToWait(false);

					final Dialog dialogView = new Dialog(AccountCameraAddWifiActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        dialogView.setContentView(R.layout.account_dialog);
			        dialogView.setCancelable(false);
			        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			        buttonCancel.setOnClickListener(
			            new View.OnClickListener() {
			                public void onClick(View v) {
			                	dialogView.dismiss();
								synchronized (mutexCount) {
									numCounting = 99;
								}
								handler.removeMessages(MY_MESSAGE_WORKING_STATUS);
			        			handler.sendEmptyMessage(MY_MESSAGE_WORKING_STATUS);
								Show2();
			                }
			            });
					textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
			        dialogView.show();
				}
                break;
            // Result of ScanLanCamera. Names containing the digit string "2281225" finish with a
            // success dialog and skip the server steps. Other cameras go on to CheckCamera.
            case MY_MESSAGE_SCAN_LAN_CAMERA_RESULT:
				if(msg.arg1 == 0)
				{
					if(cameraSelected.contains("2281225"))
					{
						final Dialog dialogView = new Dialog(AccountCameraAddWifiActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				        dialogView.setContentView(R.layout.account_dialog);
				        dialogView.setCancelable(false);
				        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
				        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
				        buttonCancel.setOnClickListener(
				            new View.OnClickListener() {
				                public void onClick(View v) {
				                	dialogView.dismiss();
				    				finish();
				                }
				            });
						textView.setText(getString(R.string.my_wifi_configuration_ok));
				        dialogView.show();
					}
					else
					{
						//go to check camera 
						TextView view = (TextView) findViewById(R.id.textView6);
						final int seq = ++requestSeq;
						new Thread(new Runnable(){
							public void run(){
								Message msg=new Message();
				    			msg.arg2 = seq;
		    					int retValue = CheckCamera();
		    					msg.what = MY_MESSAGE_CHECK_CAMERA_RESULT;
		    					msg.arg1 = retValue;
				    			handler.sendMessage(msg);
							}
						}).start();
					}
				}
				else
				{
					// Failure keeps the wait state. The retry button switches back to the progress
					// screen, restarts the countdown and reruns ScanLanCamera, whose result
					// returns to this case.
					Log.e("myu", "Scan Lan Camera Error");
					setContentView(R.layout.account_camera_add_wifi_6);
					TextView tmpView = (TextView) findViewById(R.id.textView2);
					tmpView.setText(cameraID);

					TextView textError = (TextView) findViewById(R.id.textView1);
					Button buttonError = (Button)findViewById(R.id.button1);
					textError.setText(getString(R.string.my_camera_cannot_connect_router));
					buttonError.setText(getString(R.string.my_try_checking_again));

					buttonError.setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
				                	//set view
				                	setContentView(R.layout.account_camera_add_wifi_4);
									TextView textSetting = (TextView) findViewById(R.id.textView6);
									textSetting.setText(getString(R.string.my_camera_config_checking));

									synchronized (mutexCount) {
										numCounting = 99;
									}
									handler.removeMessages(MY_MESSAGE_WORKING_STATUS);
				        			handler.sendEmptyMessage(MY_MESSAGE_WORKING_STATUS);

				        			//goto next step
				        			final int seq = ++requestSeq;
				        			Thread workThread = new Thread(new Runnable(){
										public void run(){
											Message msg=new Message();
							    			msg.arg2 = seq;
	    	            					int retValue = ScanLanCamera();
	    	            					msg.what = MY_MESSAGE_SCAN_LAN_CAMERA_RESULT;
	    	            					msg.arg1 = retValue;
	    							    	handler.sendMessage(msg);
										}
									});
									workThread.start();
								}
						    });
				}
                break;

            // Code 0 shows the add screen with cameraID. -3 offers a router retry. Any other code
            // opens a yes/no dialog that either restarts at Show1 or keeps waiting by rerunning
            // CheckCamera. CheckCamera as written returns 0.
            case MY_MESSAGE_CHECK_CAMERA_RESULT:
                //close dialog
				isProgress = false;
				setUIToWait(false);

				if(msg.arg1 == 0)
				{
                    setContentView(R.layout.account_camera_add_wifi_5);

					TextView tmpView = (TextView) findViewById(R.id.textView2);
					tmpView.setText(cameraID);
				}
				else if(msg.arg1 == -3)
				{
					setContentView(R.layout.account_camera_add_wifi_6);
					TextView tmpView = (TextView) findViewById(R.id.textView2);
					tmpView.setText(cameraID);

					TextView textError = (TextView) findViewById(R.id.textView1);
					Button buttonError = (Button)findViewById(R.id.button1);

                    myStatus = MY_STATUS_ERROR_ROUTER_INTERNET;

					textError.setText(getString(R.string.my_router_no_internet));
					buttonError.setText(getString(R.string.my_router_ready));

					buttonError.setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
                                    //set view
                                    setContentView(R.layout.account_camera_add_wifi_4);
                                    TextView textSetting = (TextView) findViewById(R.id.textView6);
                                    textSetting.setText(getString(R.string.my_camera_online_waiting));

									synchronized (mutexCount) {
										numCounting = 99;
									}
									handler.removeMessages(MY_MESSAGE_WORKING_STATUS);
				        			handler.sendEmptyMessage(MY_MESSAGE_WORKING_STATUS);

                                    isProgress = true;
                                    setUIToWait(true);

                                    final int seq = ++requestSeq;
                                    Thread workThread = new Thread(new Runnable(){
                                        public void run(){
                                            Message msg=new Message();
                                            msg.arg2 = seq;
                                            int retValue = CheckCamera();
                                            msg.what = MY_MESSAGE_CHECK_CAMERA_RESULT;
                                            msg.arg1 = retValue;
                                            handler.sendMessage(msg);
                                        }
                                    });
                                    workThread.start();
								}
						    });
				}
				else
				{
                    final Dialog dialogView = new Dialog(AccountCameraAddWifiActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        dialogView.setContentView(R.layout.account_dialog_yes_no);
			        dialogView.setCancelable(false);
			        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			        Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
			        buttonCancel.setOnClickListener(
			            new View.OnClickListener() {
			                public void onClick(View v) {
			                	dialogView.dismiss();
				                Show1();
			                }
			            });
			        buttonConfirm.setOnClickListener(
				            new View.OnClickListener() {
				                public void onClick(View v) {
				                	dialogView.dismiss();
				                	
				                	//set view
				                	setContentView(R.layout.account_camera_add_wifi_4);
									TextView textSetting = (TextView) findViewById(R.id.textView6);
									textSetting.setText(getString(R.string.my_camera_online_waiting));
									
									synchronized (mutexCount) {
										numCounting = 99;
									}
									handler.removeMessages(MY_MESSAGE_WORKING_STATUS);
				        			handler.sendEmptyMessage(MY_MESSAGE_WORKING_STATUS);
				        			
				        			isProgress = true;
									setUIToWait(true);
				        			
									final int seq = ++requestSeq;
									Thread workThread = new Thread(new Runnable(){
										public void run(){
											Message msg=new Message();
							    			msg.arg2 = seq;
											
				        					int retValue = CheckCamera();
				    					    msg.what = MY_MESSAGE_CHECK_CAMERA_RESULT;
				    					    msg.arg1 = retValue;
				    			        	handler.sendMessage(msg);
										}
									});
									workThread.start();
				                }
				            });

			        buttonConfirm.setText(getString(R.string.my_keep_waiting));
					buttonCancel.setText(getString(R.string.my_add_again));
                    textView.setText(getString(R.string.my_camera_not_on_server));
			        dialogView.show();				}
                break;

            // Whatever arg1 holds, the activity returns RESULT_OK with cameraID in the extras and
            // closes.
            case MY_MESSAGE_CHECK_CAMERA_ONLINE_LAST_RESULT://check camera online
				Log.e("myu", "MY_MESSAGE_CHECK_CAMERA_ONLINE_LAST_RESULT " + msg.arg1);
				Bundle bundle = new Bundle();
				bundle.putString("cameraID", cameraID);
				Intent intent = new Intent();
	    		intent.putExtras(bundle);
	    		setResult(Activity.RESULT_OK, intent);  
	    		Log.e("myu", "Set cameraIDAdd " + cameraID);
				finish();
                break;
            // Result of CheckWifi from OnClickWifiQR, or a direct 0 from OnClickWifiQR2. On 0 a QR
            // code is drawn from the stored SSID and password in the common
            // "WIFI:S:...;P:...;T:WPA;" form. The type field is WPA whatever the router's
            // capabilities.
            case MY_MESSAGE_CHECK_WIFI_QR_RESULT: //create wifi QR
				if(msg.arg1 == 0)
				{
					isProgress = false;
					setUIToWait(false);

					//show QR code to scan
					try { 
		            	Writer writer = new QRCodeWriter();
		            	String finaldata = "WIFI:S:"+wifiSelected.SSID+
                                ";P:"+wifiPassword+";T:WPA;" ; 
                        
                        Log.e("myu", "finaldata SSID " + wifiSelected.SSID);
                        // If encoding throws WriterException, the stack trace is printed and the
                        // current screen stays as it is.
                        BitMatrix bm = writer.encode(finaldata, BarcodeFormat.QR_CODE, 1280, 1280); 
                        Bitmap ImageBitmap = Bitmap.createBitmap(1280, 1280, Bitmap.Config.ARGB_8888); 
                        
                        // Copies the 1280 x 1280 matrix into the bitmap one pixel at a time, which
                        // is 1,638,400 setPixel calls on the main thread.
                        for (int i = 0; i < 1280; i++) {//width 
                            for (int j = 0; j < 1280; j++) {//height 
                                ImageBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK: Color.WHITE); 
                            } 
                        } 

                        if (ImageBitmap != null) { 
                            setContentView(R.layout.account_camera_add_wifi_qr);
                            ImageView imageQR=(ImageView)findViewById(R.id.imageView2);
                            imageQR.setImageBitmap(ImageBitmap);
                        } 
                    } catch (WriterException e) { 
                        e.printStackTrace(); 
                    }  
				}
				else
				{
					isProgress = false;
					setUIToWait(false);

					//close dialog and show wrong wifi and camera setting
					setContentView(R.layout.account_camera_add_wifi_6);
					TextView tmpView = (TextView) findViewById(R.id.textView2);
					tmpView.setText(cameraID);

					TextView textError = (TextView) findViewById(R.id.textView1);
					Button buttonError = (Button)findViewById(R.id.button1);
					if(msg.arg1 == -1)//wifi password error
					{
						myStatus = MY_STATUS_ERROR_WIFI_PASSWORD;
						textError.setText(getString(R.string.my_wifi_password_error));
						buttonError.setText(getString(R.string.my_enter_again));

						buttonError.setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										synchronized (mutexCount) {
											numCounting = 99;
										}
										handler.removeMessages(MY_MESSAGE_WORKING_STATUS);
					        			handler.sendEmptyMessage(MY_MESSAGE_WORKING_STATUS);
										Show1();
									}
							    });
					}
					else if(msg.arg1 == -3 || msg.arg1 == -2)//no internet
					{
						myStatus = MY_STATUS_ERROR_ROUTER_INTERNET;
						textError.setText(getString(R.string.my_router_no_internet));
						buttonError.setText(getString(R.string.my_router_ready));

						// This retry runs CheckWifi but reports it as
						// MY_MESSAGE_CHECK_WIFI_RESULT, so a success continues into the
						// camera-configuration flow rather than redrawing the QR code.
						buttonError.setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										isProgress = true;
										setUIToWait(true);
										final int seq = ++requestSeq;
										Thread workThread = new Thread(new Runnable(){
											public void run(){
												Message msg=new Message();
								    			msg.arg2 = seq;
					        					synchronized (mutexCount) {
													numCounting = 99;
												}
					        					handler.removeMessages(MY_MESSAGE_WORKING_STATUS);
					        					handler.sendEmptyMessage(MY_MESSAGE_WORKING_STATUS);
				        						int retValue = CheckWifi();
				    					    	msg.what = MY_MESSAGE_CHECK_WIFI_RESULT;
				    					    	msg.arg1 = retValue;
				    			        		handler.sendMessage(msg);
											}
										});
										workThread.start();
									}
							    });
					}
				}
                break;

            // One tick of the progress screen. It writes the countdown (Chinese text for zh_CN),
            // lowers numCounting with a floor of 0, and steps the dots in textView1 through " .",
            // " . .", " . . ." and back. A new tick is posted after 1300 ms only if textView1
            // holds one of those strings, so the chain stops once the layout changes. From 99 the
            // count needs 99 ticks, about 128.7 s, to reach 0.
            case MY_MESSAGE_WORKING_STATUS:
                {
                	TextView textWorking = (TextView) findViewById(R.id.textView1);
                	TextView textCount = (TextView) findViewById(R.id.textView7);
                	if(textCount != null)
                	{
	                	synchronized (mutexCount) {
		    				String Language = getLocalLanguage();
		    				if (Language.equals("zh_CN")) {
		    					textCount.setText("剩余" + numCounting + "秒");
		    				}else{
		    					textCount.setText("" + numCounting + "s left");
		    				}
		    				numCounting--;
		    				if(numCounting < 0)
		    					numCounting = 0;
	                	}
                	}
                	
            		if(textWorking != null)
            		{
	            		boolean isOK = false;
	            		if(textWorking.getText().equals(" ."))
	            		{
	            			textWorking.setText(" . .");
	            			isOK = true;
	            		}
	            		else if(textWorking.getText().equals(" . ."))
	            		{
	            			textWorking.setText(" . . .");
	            			isOK = true;
	            		}
	            		else if(textWorking.getText().equals(" . . ."))
	            		{
	            			textWorking.setText(" .");
	            			isOK = true;
	            		}
	            		if(isOK)
	            			handler.sendEmptyMessageDelayed(MY_MESSAGE_WORKING_STATUS, 1300);
            		}
                }
                break;
            // Sent by the SettingCamera worker once the driver has connected, and shown in the
            // same status line as the step texts.
            case MY_MESSAGE_CONFIG_CAMERA_STATUS:
                {
                	TextView textSetting = (TextView) findViewById(R.id.textView6);
                	textSetting.setText(getString(R.string.my_wifi_configuring));
                	
                }
                break;
            case MY_MESSAGE_CONFIG_CAMERA_OK:
	            {
	            	TextView textSetting = (TextView) findViewById(R.id.textView6);
	            	textSetting.setText(getString(R.string.my_camera_config_checking));
	            	
	            }
            	break;
            default:
                break;
	    	}
    	}
    };

    /**
     * Receives CameraDriver events on the main thread, through the handle SettingCamera adds. It
     * only updates the static flags that the SettingCamera worker polls.
     */
    private final Handler handlerCamera = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
			Log.e("myuflow a", "handlerCamera: " + msg.what + " " + msg.arg1+" "+String.valueOf(mCameraDriver));
			
			Log.e("myu", "accountcameraaddwifi2 handleMessage isFinishing" + isFinishing());
			if(isFinishing())
				return;
			
	    	switch(msg.what)
	    	{
	      	case 201: // camera connect result
				cameraConnectError = msg.arg1;
	                switch (msg.arg1)
	                {
	                // Only connect code 0 advances the handshake. Other codes are kept in
	                // cameraConnectError for the result case to read.
	                case 0:
	                	isSettingWifiOK = 1;
	                    break;
	                default:
	                    break;
	            	}
	             break;  
	        // Parses the payload into a new WifiConfigure and marks the configuration as ready.
	        case 226: // wifi configuration received
	        	{
		     		mWIFIConfigure = new WifiConfigure();
		             
			   		mWIFIConfigure.Parse((byte[])msg.obj);
	     		
			   		Log.e("myu", "mWIFIConfigure" + mWIFIConfigure);
			   		Log.e("myu", "mWIFIConfigure.ApCount" + mWIFIConfigure.ApCount);
			   		Log.e("myu", "mWIFIConfigure.ApList" + mWIFIConfigure.ApList);
			   		if(mWIFIConfigure.ApCount > 0)
			   		{
					   	for(int i = 0; i < mWIFIConfigure.ApCount; i++)
					   	{
					   		Log.e("myu", "mWIFIConfigure.ApList" + i + " " + mWIFIConfigure.ApList[i].SSID + " " + mWIFIConfigure.ApList[i].AuthMode +
					   			" " + mWIFIConfigure.ApList[i].EncryptType + " " + mWIFIConfigure.ApList[i].id +
					   			" " + mWIFIConfigure.ApList[i].KeyID);
					   	}
			   		}
				   	Log.e("myu", "mWIFIConfigure.ApSelectID" + mWIFIConfigure.ApSelectID);
				   	Log.e("myu", "mWIFIConfigure.Mac" + mWIFIConfigure.Mac);
				   	Log.e("myu", "mWIFIConfigure.nDHCP" + mWIFIConfigure.nDHCP);
				   	Log.e("myu", "mWIFIConfigure.nDNS" + mWIFIConfigure.nDNS);
				   	Log.e("myu", "mWIFIConfigure.wifi_encoding_type" + mWIFIConfigure.wifi_encoding_type);
				   	Log.e("myu", "mWIFIConfigure.WifiSwitch" + mWIFIConfigure.WifiSwitch);
				   	
				   	isSettingWifiOK = 2;
	        		break;
	        	}
	     	// Sets the value that SettingCamera waits for after SetWifiConfig before it reports
	     	// success.
	     	case 230:
				isSettingWifiOK = 0;
	            break;
			default:
                break;
	 	    }
	    }
    };
	
	/**
	 * Set by OnNewCameraDetected when the detected ID ends with the same 8 characters as cameraID,
	 * and polled by ScanLanCamera. Only OnNewCameraDetected writes it, so once true it stays true
	 * for this instance.
	 */
	boolean isScanCamera = false;
	/**
	 * The first Back press is always consumed. Error states restart the countdown and go back a
	 * screen, and any other state closes the activity. Other keys and repeated presses go to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = true;
		if (  keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
        {
			if(myStatus == MY_STATUS_ERROR_ROUTER_INTERNET)
			{
				synchronized (mutexCount) {
					numCounting = 99;
				}
				handler.removeMessages(MY_MESSAGE_WORKING_STATUS);
    			handler.sendEmptyMessage(MY_MESSAGE_WORKING_STATUS);
    			Show1();
			}
			else if(myStatus == MY_STATUS_ERROR_CAMERA_PASSWORD || myStatus == MY_STATUS_ERROR_CAMERA_SETTING)
			{
				synchronized (mutexCount) {
					numCounting = 99;
				}
				handler.removeMessages(MY_MESSAGE_WORKING_STATUS);
    			handler.sendEmptyMessage(MY_MESSAGE_WORKING_STATUS);
    			Show2();
			}
			else if(myStatus == MY_STATUS_ERROR_WIFI_PASSWORD)
			{
				synchronized (mutexCount) {
					numCounting = 99;
				}
				handler.removeMessages(MY_MESSAGE_WORKING_STATUS);
    			handler.sendEmptyMessage(MY_MESSAGE_WORKING_STATUS);
    			Show1();
			}
			else
			{
				finish();
			}
            isExit = true;
        } 
		else 
		{
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        // Dismisses the wait dialog so that no window stays attached while paused. isProgress is
        // kept so that onResume knows a step is still running.
        setUIToWait(false);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(isProgress)
			setUIToWait(true);
	}
	
	public String getLocalLanguage(){
		Locale mLocale = Locale.getDefault();
		Log.i("","xxDev-----------mLocale.toString():---"
		+ mLocale.toString());
		// Locale.toString gives forms such as "zh_CN" or "en_US", which the status tick compares
		// exactly.
		return mLocale.toString(); 
	}


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// The window feature must be requested before any setContentView call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the screen on because the connect, DHCP and detection waits can run for minutes.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			    
		// Logs each supplicant state change and authentication error. It takes no part in the
		// flow.
		registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context c, Intent intent) 
            {
            	if(intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
            	{
                	Log.d("WifiReceiver", ">>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<");
                    SupplicantState supl_state=((SupplicantState)intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
                	
                    switch(supl_state){
                    case ASSOCIATED:Log.i("SupplicantState", "ASSOCIATED");
                    break;
                    case ASSOCIATING:Log.i("SupplicantState", "ASSOCIATING");
                    break;
                    case COMPLETED: Log.i("SupplicantState", "Connected");
                    break;
                    case DISCONNECTED: Log.i("SupplicantState", "Disconnected");
                    break;
                    case DORMANT:Log.i("SupplicantState", "DORMANT");
                    break;
                    case FOUR_WAY_HANDSHAKE:Log.i("SupplicantState", "FOUR_WAY_HANDSHAKE");
                    break;
                    case GROUP_HANDSHAKE:Log.i("SupplicantState", "GROUP_HANDSHAKE");
                    break;
                    case INACTIVE:Log.i("SupplicantState", "INACTIVE");
                    break;
                    case INVALID:Log.i("SupplicantState", "INVALID");
                    break;
                    case SCANNING:Log.i("SupplicantState", "SCANNING");
                    break;
                    case UNINITIALIZED:Log.i("SupplicantState", "UNINITIALIZED");
                    break;
                    default:Log.i("SupplicantState", "Unknown");
                    break;
                    }

                    // Defaults to -1 when the broadcast carries no supplicant error.
                    int supl_error=intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                    Log.e("myu", "supl_error " + supl_error);
                    if(supl_error==WifiManager.ERROR_AUTHENTICATING)
                    {
                            Log.i("ERROR_AUTHENTICATING", "ERROR_AUTHENTICATING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
            	}
            }
        }, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
		
		
		
		// Logs the gateway each time Wi-Fi reports a connection. The result decisions are made by
		// the worker polls instead.
		registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context c, Intent intent) 
            {
        		WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
         		NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if(info.isConnected())
                {
                	WifiInfo wifiinfo = wifi.getConnectionInfo();
               		// The IP is a little-endian int, so the lowest byte is the first octet. For
               		// example, 0x0101A8C0 gives 192, 168, 1 and 1.
               		int ipAddress = wifiinfo.getIpAddress();  
               		String.format("%d.%d.%d.%d",                       
               		(ipAddress & 0xff),(ipAddress >> 8 & 0xff),   
                           (ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff));  
               		
               		DhcpInfo dhcp = wifi.getDhcpInfo();  
            		String gateway  = Formatter.formatIpAddress(dhcp.gateway);
            		Log.e("myu", "gateway Ip: " + gateway);
                }
            }
        }, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        
        
        Show1();
    }
	
    
	/**
	 * First screen: router SSID and password. When a router was chosen before, it is prefilled and
	 * no scan runs, so wifiList keeps its old entries. Otherwise Wi-Fi must be on (if it is off, a
	 * dialog closes the activity), the current SSID is prefilled, and ScanWifi is started.
	 */
	public void Show1()
	{
		myStatus = MY_STATUS_FIRST;
		setContentView(R.layout.account_camera_add_wifi);
		isWifiPasswordOK = 0;
		
		final EditText textpassword = (EditText) findViewById(R.id.EditText02);
        textpassword.setTypeface(Typeface.DEFAULT);
		
        Button buttonShowPassword = (Button) findViewById(R.id.Button02);
		buttonShowPassword.setOnTouchListener(
		    new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Log.e("myu", "MotionEvent.ACTION_DOWN");
						textpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						textpassword.setTransformationMethod(null);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						Log.e("myu", "MotionEvent.ACTION_UP");
						textpassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
						textpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					return false;
				}});
		
		if(wifiPassword != null)
		{
			textpassword.setText(wifiPassword);
		}
		
		// tmpBase equals the literal it is compared with, so these two buttons are always hidden.
		String tmpBase = "Wiseye";
		if(tmpBase.equals("Wiseye"))
		{
			Button button1n = (Button) findViewById(R.id.button1);
			Button button2n = (Button) findViewById(R.id.Button01);
			button1n.setVisibility(View.GONE);
			button2n.setVisibility(View.GONE);
		}
		
		if(wifiSelected != null && wifiSelected.SSID != null && wifiSelected.SSID.length() > 0)
		{
			AutoCompleteTextView textTmp = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
			textTmp.setText(wifiSelected.SSID);
		}
		else
		{
			//automatically get connectinfo
			WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
			boolean wifiOn = false;
			if(wm != null)
			{
				Log.e("myu", "WifiManager != null");
				wifiOn = wm.isWifiEnabled();
			}
			
			if(wm == null || (!wifiOn))
			{
				Log.e("myu", "WifiManager " + wm + " " + wifiOn);
				final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialogView.setContentView(R.layout.account_dialog);
		        dialogView.setCancelable(false);
		        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
		        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
		        buttonCancel.setOnClickListener(
		            new View.OnClickListener() {
		                public void onClick(View v) {
		                	dialogView.dismiss();
		            		finish();
		                }
		            });
				textView.setText(this.getString(R.string.my_wifi_block));
				dialogView.show();
			}
			else
			{
				if(wm.getConnectionInfo() != null && wm.getConnectionInfo().getSSID() != null)
				{
				    String textSSID = wm.getConnectionInfo().getSSID();
		       		// getSSID can return the name wrapped in double quotes. Dropping the first and
		       		// last character turns "\"Home\"" into "Home", which matches the scan results.
		       		if(wm.getConnectionInfo().getSSID().startsWith("\""))
		       		{
		       			textSSID = wm.getConnectionInfo().getSSID().substring(1,wm.getConnectionInfo().getSSID().length()-1);
		       		}
		       		
					AutoCompleteTextView textTmp = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
					textTmp.setText(textSSID);
				}
			}
			
			//scan wifi
	        EditText textpassword2 = (EditText) findViewById(R.id.EditText02);
	        textpassword2.setTypeface(Typeface.DEFAULT);
	        if(wifiPassword != null)
			{
				textpassword2.setText(wifiPassword);
			}
	        
	        // The scan result arrives as MY_MESSAGE_SCAN_WIFI_RESULT, which fills wifiList for
	        // OnClickNext to search.
	        isProgress = true;
			setUIToWait(true);
			final int seq = ++requestSeq;
			Thread workThread = new Thread(new Runnable(){
				public void run(){
					Message msg=new Message();
	    			msg.arg2 = seq;
			    	
					ArrayList<ScanResult> result = new ArrayList<ScanResult>();
					int retValue = ScanWifi(result);
		    	    msg.what = MY_MESSAGE_SCAN_WIFI_RESULT;
		    	    msg.arg1 = retValue;
		    	    msg.obj = result;
		    	    handler.sendMessage(msg);
				}
			});
			workThread.start();
		}
	}
	
	/**
	 * Second screen: lists nearby camera access points. The worker's list arrives as
	 * MY_MESSAGE_SCAN_CAMERA_RESULT, which builds the camera-select screen.
	 */
	public void Show2()
	{
		setContentView(R.layout.account_camera_add_wifi_2);
		//scan camera access points
		isProgress = true;
		setUIToWait(true);
		final int seq = ++requestSeq;
		Thread workThread = new Thread(new Runnable(){
			public void run(){
				Message msg=new Message();
    			msg.arg2 = seq;
		
				ArrayList<ScanResult> result = new ArrayList<ScanResult>();
    			int retValue = ScanCamera(result);
    	    	msg.what = MY_MESSAGE_SCAN_CAMERA_RESULT;
    	    	msg.arg1 = retValue;
    	    	msg.obj = result;
        		handler.sendMessage(msg);
			}
		});
		workThread.start();
	}
	
	public void Show3()
	{
	}
	
	/**
	 * Progress screen. It starts the status tick, then runs CheckWifi when the router has not yet
	 * been confirmed, or CheckCameraFirst when isWifiPasswordOK is already 1. Callers that retry
	 * clear the queued ticks first.
	 */
	public void Show4()
	{
		setContentView(R.layout.account_camera_add_wifi_4);
		handler.sendEmptyMessage(MY_MESSAGE_WORKING_STATUS);
		
		if(isWifiPasswordOK == 0)
		{
			TextView textSetting = (TextView) findViewById(R.id.textView6);
			textSetting.setText(getString(R.string.my_router_password_checking));
			
			isProgress = true;
			setUIToWait(true);
			final int seq = ++requestSeq;
			Thread workThread = new Thread(new Runnable(){
				public void run(){
					Message msg=new Message();
	    			msg.arg2 = seq;
	    			int retValue = CheckWifi();
	    			msg.what = MY_MESSAGE_CHECK_WIFI_RESULT;
	    			msg.arg1 = retValue;
	    			handler.sendMessage(msg);
				}
			});
			workThread.start();
		}
		else
		{
			TextView textSetting = (TextView) findViewById(R.id.textView6);
			textSetting.setText(getString(R.string.my_camera_password_checking));
			isProgress = true;
			setUIToWait(true);
			final int seq = ++requestSeq;
			Thread workThread = new Thread(new Runnable(){
				public void run(){
					Message msg=new Message();
	    			msg.arg2 = seq;
    					int retValue = CheckCameraFirst();
    					msg.what = MY_MESSAGE_CHECK_CAMERA_FIRST_RESULT;
    					msg.arg1 = retValue;
		    			handler.sendMessage(msg);
				}
			});
			workThread.start();
		}
	}

	/**
	 * Scans for camera access points, whose SSIDs start with "RalnoRia_" or "2281225". After
	 * startScan it waits 1 s, then reads results up to 7 times 1 s apart and uses the first
	 * non-empty list, even one that holds no camera. Returns -1 when the scan does not start and
	 * -2 when no camera is found.
	 */
	int ScanCamera(ArrayList<ScanResult> result)
	{
		int retValue = 0;
		result.clear();
		
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		boolean scanStart = wm.startScan();
		
        try {
        	Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        
		if(scanStart)
		{
			int tmpCount = 7;
			// The loop also ends when the countdown has reached 0. In that case result stays empty
			// and -2 is returned.
			while(tmpCount > 0 && numCounting > 0)
			{
				tmpCount--;
				ArrayList<ScanResult> tmpResult = (ArrayList<ScanResult>)wm.getScanResults();
				if(tmpResult.size() <= 0)
				{
		            try {
		            	Thread.sleep(1000);
      				} catch (InterruptedException e) {
      					e.printStackTrace();
		            }
					continue;
				}
				
			    for(int i=0; i < tmpResult.size(); i++)
			    {
			    	// Results are filtered by SSID prefix. The camera-select screen strips the
			    	// letter prefix again for display.
			    	if(tmpResult.get(i).SSID.startsWith("RalnoRia_") || tmpResult.get(i).SSID.startsWith("2281225"))
			    	{
			    		result.add(tmpResult.get(i));
			    	}
			    }
				break;
			}
			
		    if(result.size() == 0)
		    {
		    	retValue = -2;
		    }
		}
		else
		{
			retValue = -1;
		}
		
    	return retValue;
	}
	
	/**
	 * Turns Wi-Fi on, starts a scan, waits 1 s, then reads results up to 7 times 1 s apart and
	 * keeps the first non-empty list whole. Returns -1 when the scan does not start and -2 when
	 * nothing was read.
	 */
	int ScanWifi(ArrayList<ScanResult> result)
	{
		int retValue = 0;
		result.clear();
		
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		
		boolean scanStart = wm.startScan();
		
        try {
        	Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        
		if(scanStart)
		{
			int tmpCount = 7;
			while(tmpCount > 0 && numCounting > 0)
			{
				tmpCount--;
				ArrayList<ScanResult> tmpResult = (ArrayList<ScanResult>)wm.getScanResults();
				if(tmpResult.size() <= 0)
				{
		            try {
		            	Thread.sleep(1000);
      				} catch (InterruptedException e) {
      					e.printStackTrace();
		            }
					continue;
				}
				
				result.addAll(tmpResult);
				break;
			}
			
		    if(result.size() == 0)
		    {
		    	retValue = -2;
		    }
		}
		else
		{
			retValue = -1;
		}
		
    	return retValue;
	}
	
	
	/**
	 * Joins the chosen router and waits for DHCP. It waits at most 10 s to associate, then after
	 * reassociate up to another 10 s, and then up to 30 s for a gateway. Returns -1 when not
	 * associated, -4 when there is no gateway, and 0 on success, in which case isWifiPasswordOK is
	 * set to 1.
	 */
	int CheckWifi()
	{
		//1, connect to the selected wifi
		//2, wait for an ip from dhcp
		boolean isWifiConnected = false;
		boolean isDHCP = false;
		int retValue = 0;

		String ssidConnect;
		String bssidConnect;
		int tmpCount = 20;
		
		if(cameraSelected != null)
		{
			cameraID = cameraSelected;
		}
		
		ssidConnect = wifiSelected.SSID;
		bssidConnect = wifiSelected.BSSID;
		
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		WifiInfo tmpInfo2 = wifi.getConnectionInfo();
		Log.e("myu", "tmpInfo2 " + tmpInfo2.getSSID() + " " + tmpInfo2.getSupplicantState().toString());
		// contains is used because the reported SSID carries quotes. A network whose name merely
		// includes the chosen SSID also counts as joined.
		if(tmpInfo2 == null ||(!tmpInfo2.getSSID().contains(ssidConnect)) || (tmpInfo2.getSupplicantState() != SupplicantState.COMPLETED))
		{
			wifi.disconnect();
			List<WifiConfiguration> wifiList = wifi.getConfiguredNetworks();
			int i = 0;
			for(i = 0; i < wifiList.size(); ++i)
	        {
	        	WifiConfiguration wc = wifiList.get(i);
	      	  	// remove the existing configuration for this netwrok
	      	  	if (wc.SSID.equals("\"" + ssidConnect + "\""))
	      	  	{
	      	  		boolean res = wifi.removeNetwork(wc.networkId);
	      	  		Log.d("WifiPreference", "Remove Network returned " + ssidConnect + " " + wc.networkId + " " + wc.SSID + " " + res);
	      	  	}
	        }
			

			try {
				// Waits 5 s after disconnecting before adding the new configuration.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			WifiConfiguration wc = new WifiConfiguration();
			wc.SSID = "\"" + ssidConnect + "\"";
			wc.BSSID = bssidConnect;
			Log.e("myu", wc.SSID + " " + wc.BSSID + " wifiSelected.capabilities " + wifiSelected.capabilities);
			
			// Capabilities read like "[WPA2-PSK-CCMP][ESS]". A PSK network gets the quoted
			// passphrase, WEP gets the password as key 0, and anything else is set up as open.
			if(wifiSelected.capabilities.contains("WPA-PSK") || wifiSelected.capabilities.contains("WPA2-PSK"))
			{
				Log.e("myu", "set to WPA-PSK");
				wc.preSharedKey = "\"" + wifiPassword + "\"";
				wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			}
			else if(wifiSelected.capabilities.contains("WEP"))
			{
				wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				wc.wepTxKeyIndex = 0;
				wc.wepKeys[0] = wifiPassword;
			}
			else
			{
				wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			}
			
			wc.hiddenSSID = false;
			wc.status = WifiConfiguration.Status.ENABLED;
			wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			
	        // Now we add this new configuration.  This will set the network ID for us.
	        int res = wifi.addNetwork(wc);
	        Log.d("WifiPreference", "add Network returned " + res );
	        
	        // We enable this network to make sure we can successfully connect to it.
	        wifi.saveConfiguration();
	        // Passing true disables the other saved networks, so the phone joins this one.
	        boolean b = wifi.enableNetwork(res, true);
	        Log.d("WifiPreference", "enableNetwork returned " + b );
	        
	        
	        // Up to 20 polls 500 ms apart, which is 10 s, for the chosen SSID in state COMPLETED.
	        while(tmpCount > 0 && numCounting > 0)
			{
				tmpCount--;
				WifiInfo tmpInfo = wifi.getConnectionInfo();
				Log.e("myu", "tmpInfo " + tmpInfo.getSSID() + " " + tmpInfo.getSupplicantState().toString());
				if(tmpInfo == null ||(!tmpInfo.getSSID().contains(ssidConnect)) || (tmpInfo.getSupplicantState() != SupplicantState.COMPLETED))
				{
                     try {
                              Thread.sleep(500);
                         } catch (InterruptedException e) {
                              e.printStackTrace();
                        }
					continue;
				}

				isWifiConnected = true;
				break;
			}
	        
	        // reassociate runs even after a success, and the second 10 s poll then confirms the
	        // link again.
	        wifi.reassociate();
	        tmpCount = 20;
	        while(tmpCount > 0 && numCounting > 0)
			{
				tmpCount--;
				WifiInfo tmpInfo = wifi.getConnectionInfo();
				Log.e("myu", "tmpInfo " + tmpInfo.getSSID() + " " + tmpInfo.getSupplicantState().toString());
				if(tmpInfo == null ||(!tmpInfo.getSSID().contains(ssidConnect)) || (tmpInfo.getSupplicantState() != SupplicantState.COMPLETED))
				{
					try {
                              Thread.sleep(500);
                         } catch (InterruptedException e) {
                              e.printStackTrace();
                        }
					continue;
				}
			
				isWifiConnected = true;
				break;
			}
		}
		else
        	isWifiConnected = true;
		
		if(isWifiConnected)
		{
			tmpCount = 60;
			while(tmpCount > 0 && numCounting > 0)
			{
				tmpCount--;
				DhcpInfo tmpInfo = wifi.getDhcpInfo();
				Log.e("myu", "tmpInfo " + tmpInfo.ipAddress + " " + tmpInfo.gateway + " " + tmpInfo.serverAddress);
				// A gateway of 0 means DHCP has not finished yet. Up to 60 polls 500 ms apart give
				// it 30 s.
				if(tmpInfo == null || tmpInfo.gateway <= 0)
				{
			        try {
			            Thread.sleep(500);
		         	} catch (InterruptedException e) {
		              	e.printStackTrace();
		          	}
					continue;
				}
		        isDHCP = true;
		        String gateway  = Formatter.formatIpAddress(tmpInfo.gateway);
				break;
			}
		}
		
		if(isWifiConnected == false)
    		retValue = -1;
    	else if(isDHCP == false)
    		retValue = -4;
        else
        {
			isWifiPasswordOK = 1;
			retValue = 0;
		}
		
    	return retValue;
	}
	
	/**
	 * Joins the camera's own access point with a fixed pre-shared key, connects CameraDriver to
	 * that network's gateway on port 9996 with cameraPassword, and sends the router's SSID and
	 * password. Returns 0 when the driver confirms, -1 when the access point or the driver connect
	 * fails, -2 when there is no gateway, and -3 when sending or confirming the settings fails.
	 * The status line is updated through handler as it goes.
	 */
	int SettingCamera()
	{
		int retValue = 0;
		boolean isWifiConnected = false;
		boolean isDHCP = false;
		int tmpCount = 0;
		String ssidConnect;
		// Reset so that the -8 check in the result case only sees an error from this attempt.
		cameraConnectError = 999;
		
		// The access point is "RalnoRia_" plus the name picked on the scan screen. Names
		// containing "2281225" are used as the SSID unchanged.
		ssidConnect = "RalnoRia_" + cameraSelected;
		if(cameraSelected.contains("2281225"))
		{
			ssidConnect = cameraSelected;
		}
		
		Log.e("myu", "ssidConnect: " + ssidConnect);
		String address = "";
		
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifi.disconnect();

		List<WifiConfiguration> wifiList = wifi.getConfiguredNetworks();
    	int i = 0;
    	for(i = 0; i < wifiList.size(); ++i)
        {
        	WifiConfiguration wc = wifiList.get(i);
      	  	// remove the existing configuration for this netwrok
      	  	if (wc.SSID.contains(ssidConnect))
      	  	{
      	  		boolean res = wifi.removeNetwork(wc.networkId);
      	  		Log.d("WifiPreference", "Remove Network returned " + ssidConnect + " " + wc.networkId + " " + wc.SSID + " " + res);
      	  	}
        }

		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + ssidConnect + "\"";
		wc.preSharedKey = "\"12345678\"";
		// Marked hidden so the phone probes for the SSID even if the camera does not broadcast it.
		wc.hiddenSSID = true;
		wc.status = WifiConfiguration.Status.ENABLED; 
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        int res = wifi.addNetwork(wc);
        Log.d("WifiPreference", "add Network returned " + res );
        
        boolean b = wifi.enableNetwork(res, true);
        Log.d("WifiPreference", "enableNetwork returned " + b );

		// Up to 30 polls 500 ms apart, which is 15 s, to join the camera's access point.
		tmpCount = 30;
		while(tmpCount > 0 && numCounting > 0)
		{
			tmpCount--;
			WifiInfo tmpInfo = wifi.getConnectionInfo();
			Log.e("myu", "tmpInfo " + tmpInfo.getSSID() + " " + tmpInfo.getSupplicantState().toString());
			if(tmpInfo == null ||(!tmpInfo.getSSID().contains(ssidConnect)) || (tmpInfo.getSupplicantState() != SupplicantState.COMPLETED))
			{
                 try {
                          Thread.sleep(500);
                     } catch (InterruptedException e) {
                          e.printStackTrace();
                    }
				continue;
			}

			isWifiConnected = true;
			break;
		}

		if(isWifiConnected)
		{
			try {
     			// A fixed 10 s pause before polling DHCP, then up to 30 s for a gateway.
     			Thread.sleep(10000);
     		} catch (InterruptedException e) {
     			e.printStackTrace();
     		}
			tmpCount = 60;
			while(tmpCount > 0 && numCounting > 0)
			{
				tmpCount--;
				DhcpInfo tmpInfo = wifi.getDhcpInfo();
				Log.e("myu", "tmpInfo " + tmpInfo.ipAddress + " " + tmpInfo.gateway + " " + tmpInfo.serverAddress);
				if(tmpInfo == null || tmpInfo.gateway <= 0)
				{
			        try {
			            Thread.sleep(500);
		         	} catch (InterruptedException e) {
		              	e.printStackTrace();
		          	}
					continue;
				}
				
		        isDHCP = true;
		        address  = Formatter.formatIpAddress(tmpInfo.gateway);
				break;
			}
			
		}
		
		if(isWifiConnected == false)
			retValue = -1;
		else if(isDHCP == false)
			retValue = -2;
        else
        {
        	Log.e("myu", "wifi camera connected and dhcped");
        	Log.e("myu", "gateway Ip: " + address);
        	try {
 				mCameraDriver = new CameraDriver();
 				mCameraDriver.AddMessageHandle(handlerCamera);
         		} catch (Exception e) {
         			e.printStackTrace();
         		}
         	
         	if(mCameraDriver != null)
         	{
         		// Cleared before connecting, so only a connect message from this attempt can move
         		// it to 1.
         		isSettingWifiOK = -1;
         		int retConnect = mCameraDriver.ConnectCameraDirectly(address, 9996, cameraPassword, null, 0);
         		Log.e("myu", "retConnect " + retConnect);
         		if(retConnect == 0)
         		{
         			// Waits up to 20 x 500 ms, which is 10 s, for driver message 201 with code 0.
         			// This loop does not check the countdown.
         			int myCount = 20;
         			while(isSettingWifiOK != 1 && myCount > 0)
         			{
         				myCount--;
         				try {
                    			Thread.sleep(500);
                    		} catch (InterruptedException e) {
                    			e.printStackTrace();
                    		}
         			}
         			
         			if(isSettingWifiOK == 1)
         			{
         				handler.sendEmptyMessage(MY_MESSAGE_CONFIG_CAMERA_STATUS);
         				int retSendHeart = mCameraDriver.SendHeartBeat();
         				Log.e("myu", "retSendHeart " + retSendHeart);
         				// This block marks the configuration as ready itself with a zeroed
         				// WifiConfigure and GetWifi 0, so the next wait ends at once and the
         				// settings below are built from scratch.
         				int GetWifi = 0;
                    	{
                    		isSettingWifiOK = 2;
                			mWIFIConfigure = new WifiConfigure();
                			mWIFIConfigure.nIP = 0;
                			mWIFIConfigure.nNetMask = 0;
                			mWIFIConfigure.nGateWay = 0;
                			mWIFIConfigure.nDNS = 0;
                			mWIFIConfigure.Mac = "";
                			GetWifi = 0;
                    	}
                    	Log.e("myu", "GetWifi " + GetWifi);
                    	if(GetWifi == 0)
                    	{
                    		myCount = 10;
                 			while(isSettingWifiOK != 2 && myCount > 0)
                 			{
                 				myCount--;
                 				try {
                            			Thread.sleep(500);
                            		} catch (InterruptedException e) {
                            			e.printStackTrace();
                            		}
                 			}
                 			
                 			if(isSettingWifiOK == 2)
                 			{
        			    		mWIFIConfigure.nDHCP = 1;
    			        		mWIFIConfigure.ApCount = 1;
    			        		mWIFIConfigure.WifiSwitch = 1;
    			        		mWIFIConfigure.ApSelectID = 0;
    			        		mWIFIConfigure.wifi_encoding_type = 0;
    			        		mWIFIConfigure.wifi_encoding_token = wifiPassword;
    		            		mWIFIConfigure.ApList[0].Key = wifiPassword;
    		            		mWIFIConfigure.ApList[0].id = 0;
    		            		mWIFIConfigure.ApList[0].KeyID = 1;
    		            		mWIFIConfigure.ApList[0].SSID = wifiSelected.SSID;
    		            		mWIFIConfigure.ApList[0].AuthMode = 0;
    		            		mWIFIConfigure.ApList[0].EncryptType = 0;
    		            		// WPA-PSK is tested before WPA2-PSK, and TKIP before CCMP in the
    		            		// WPA branch. For example,
    		            		// "[WPA-PSK-TKIP+CCMP][WPA2-PSK-TKIP+CCMP]" gives AuthMode 3 and
    		            		// EncryptType 2, while "[WPA2-PSK-CCMP]" gives AuthMode 4 and
    		            		// EncryptType 3. WEP gives EncryptType 1, and other networks keep
    		            		// 0 and 0.
    		            		if(wifiSelected.capabilities.contains("WPA-PSK"))
    		            		{
    		            			mWIFIConfigure.ApList[0].AuthMode = 3;
    		            			if(wifiSelected.capabilities.contains("TKIP"))
    		            			{
    		            				mWIFIConfigure.ApList[0].EncryptType = 2;
    		            			}
    		            			else if(wifiSelected.capabilities.contains("CCMP"))
    		            			{
    		            				mWIFIConfigure.ApList[0].EncryptType = 3;
    		            			}
    		            		}
    		            		else if(wifiSelected.capabilities.contains("WPA2-PSK"))
    		            		{
    		            			mWIFIConfigure.ApList[0].AuthMode = 4;
    		            			if(wifiSelected.capabilities.contains("CCMP"))
    		            			{
    		            				mWIFIConfigure.ApList[0].EncryptType = 3;
    		            			}
    		            			else if(wifiSelected.capabilities.contains("TKIP"))
    		            			{
    		            				mWIFIConfigure.ApList[0].EncryptType = 2;
    		            			}
    		            		}
    		            		else if(wifiSelected.capabilities.contains("WEP"))
    		            		{
    		            			mWIFIConfigure.ApList[0].EncryptType = 1;
    		            		}
    		            		
    		            		mWIFIConfigure.wifi_encoding_type = mWIFIConfigure.ApList[0].EncryptType;
    		            		
    			        		// After a 0 from SetWifiConfig, it waits up to 10 s for driver
    			        		// message 230. Only then does it report success to the UI and
    			        		// disconnect the driver.
    			        		int SetWifi = mCameraDriver.SetWifiConfig(mWIFIConfigure);
    			        		Log.e("myu", "SetWifi " + SetWifi);
    			        		if(SetWifi == 0)
    			        		{
    				        		myCount = 20;
    					    		while(isSettingWifiOK != 0 && myCount > 0)
    					    		{
    					    			myCount--;
    					    			try {
    				                    		Thread.sleep(500);
    				                    	} catch (InterruptedException e) {
    				                    		e.printStackTrace();
    				                    	}
    					    		}
    					    		
    					    		if(isSettingWifiOK == 0)
    					    		{
    						    		handler.sendEmptyMessage(MY_MESSAGE_CONFIG_CAMERA_OK);
                    					mCameraDriver.DisConnect();
    					    		}  
    					    		else
    					    		{
    					    			retValue = -3;//set camera error
    					    		}
    			        		}
    			        		else
    			            	{
    			        			retValue = -3;
    			            	}
                 			}
                 			else
                        	{
                    			retValue = -2;
                        	}
                    	}
                    	else
                    	{
                			retValue = -2;
                    	}
         			}
         			else
         			{
         				retValue = -1;
         			}	
         		}
         		else
         		{
         			retValue = -1;
         		}
         	}
		}
		return retValue;
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data){
   }
	
	/**
	 * Lists the last router scan. Picking an entry copies its SSID into the field that OnClickNext
	 * reads.
	 */
	public void OnClickWifiSSIDList(View view){
        new AlertDialog.Builder(this)
        .setTitle("")
        .setIcon(R.drawable.ic_launcher)
        .setItems(wifiName, new DialogInterface.OnClickListener(){
        	public void onClick (DialogInterface dialog,int which){
        		Log.i("myu", "i" + which);
    			AutoCompleteTextView textTmp = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
    			textTmp.setText(wifiName[which]);
        	}
        })
        .show();
    }
	
	/**
	 * Lists the prefix-stripped camera names from the last camera scan, copied into the field that
	 * OnClickNext3 reads.
	 */
	public void OnClickCameraList(View view){
        new AlertDialog.Builder(this)
        .setTitle("")
        .setIcon(R.drawable.ic_launcher)
        .setItems(cameraName, new DialogInterface.OnClickListener(){
        	public void onClick (DialogInterface dialog,int which){
        		Log.i("myu", "i" + which);
    			AutoCompleteTextView textTmp = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
    			textTmp.setText(cameraName[which]);
        	}
        })
        .show();
    }
	
	public void OnClickCameraNameList(View view){
        new AlertDialog.Builder(this)
        .setTitle("")
        .setIcon(R.drawable.ic_launcher)
        .setItems(cameraTmpName, new DialogInterface.OnClickListener(){
        	public void onClick (DialogInterface dialog,int which){
        		Log.i("myu", "i" + which);
    			AutoCompleteTextView textTmp = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
    			textTmp.setText(cameraTmpName[which]);
        	}
        })
        .show();
    }
	
	public void OnClickAddManually(View view){
		hideKeyboard();
        // Result code 999 tells the caller that the user chose to add the camera by hand.
        setResult(999);
        finish();
    }
	
	/**
	 * Shows a spinner-only ProgressDialog after dismissing any earlier one. Back inside it bumps
	 * requestSeq so the pending worker's result is ignored by handler, clears isProgress and
	 * closes the dialog. The worker thread itself keeps running.
	 */
	private void setUIToWaitMust(boolean wait)
	{
		Log.e("myu", "setUIToWaitMust: " + wait + " " + progressDialog);
		if(wait)
		{
			if(progressDialog != null)
				progressDialog.dismiss();

			LinearLayout tmpLayout = new LinearLayout(this);
            tmpLayout.setOrientation(LinearLayout.VERTICAL);
            ProgressBar progressBarView = new ProgressBar(this);
            tmpLayout.addView(progressBarView);

			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			
			progressDialog.setOnKeyListener(
					new DialogInterface.OnKeyListener(){
						@Override
						public boolean onKey(DialogInterface arg0, int keyCode,
								KeyEvent event) {
							boolean retValue = false;
							if ((keyCode ==  KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
							{
								Log.e("myu", "Cancel Request " + requestSeq);
								requestSeq++;
								isProgress = false;
								
								progressDialog.dismiss();
								
								retValue = true;
							}
							return retValue;
						}
				});
		}
		else
		{
			if(progressDialog != null)
				progressDialog.dismiss();
		}
	}
	
	private void setUIToWait(boolean wait)
	{
		Log.e("myu", "setUIToWait: " + wait + " " + progressDialog);
		
		// only dismissing is active; showing the spinner is left to setUIToWaitMust
		if(wait)
			return;
		
		if(wait)
		{
			if(progressDialog != null)
				progressDialog.dismiss();

			LinearLayout tmpLayout = new LinearLayout(this);
            tmpLayout.setOrientation(LinearLayout.VERTICAL);
            ProgressBar progressBarView = new ProgressBar(this);
            tmpLayout.addView(progressBarView);

			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			
			progressDialog.setOnKeyListener(
					new DialogInterface.OnKeyListener(){
						@Override
						public boolean onKey(DialogInterface arg0, int keyCode,
								KeyEvent event) {
							boolean retValue = false;
							if ((keyCode ==  KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
							{
								Log.e("myu", "Cancel Request " + requestSeq);
								requestSeq++;
								isProgress = false;
								
								progressDialog.dismiss();
								
								retValue = true;
							}
							return retValue;
						}
				});
		}
		else
		{
			if(progressDialog != null)
				progressDialog.dismiss();
		}
	}
	
	/**
	 * Reads the password, looks up the typed SSID in wifiList and, if it is found, runs CheckWifi
	 * and reports as MY_MESSAGE_CHECK_WIFI_QR_RESULT. An empty or unknown SSID does nothing.
	 */
	public void OnClickWifiQR(View view){
		//create wifi QR
		hideKeyboard();
		
		AutoCompleteTextView tmpView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        EditText textPassword = (EditText) findViewById(R.id.EditText02);
        wifiPassword = textPassword.getText().toString();

		if(tmpView.getText().toString().length() == 0)
		{
		}
		else
		{
			wifiSelected = null;
			for(int i = 0; i < wifiList.size(); i++)
			{
				if(tmpView.getText().toString().equals(wifiList.get(i).SSID))
				{
					wifiSelected = wifiList.get(i);
					break;
				}
			}
			
			if(wifiSelected != null)
			{
				isProgress = true;
				setUIToWaitMust(true);
				final int seq = ++requestSeq;
				Thread workThread = new Thread(new Runnable(){
					public void run(){
						Message msg=new Message();
		    			msg.arg2 = seq;

						int retValue = CheckWifi();
		            	msg.what = MY_MESSAGE_CHECK_WIFI_QR_RESULT;
		            	msg.arg1 = retValue;
		    			handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
		}
	}
	
	/**
	 * Sends code 0 through a worker so that the QR case redraws from the stored router and
	 * password without checking the router again.
	 */
	public void OnClickWifiQR2(View view){
		//create wifi QR
		hideKeyboard();
		
		isProgress = true;
		setUIToWaitMust(true);
		final int seq = ++requestSeq;
		Thread workThread = new Thread(new Runnable(){
			public void run(){
				Message msg=new Message();
    			msg.arg2 = seq;

				int retValue = 0;
            	msg.what = MY_MESSAGE_CHECK_WIFI_QR_RESULT;
            	msg.arg1 = retValue;
    			handler.sendMessage(msg);
			}
		});
		workThread.start();
	}
	
	public void OnClickQROK(View view){
		hideKeyboard();
        // Result code 998 tells the caller that the QR path was confirmed.
        setResult(998);
        finish();
	}
	
	public void OnClickQRFail(View view){
		hideKeyboard();

		setContentView(R.layout.account_camera_add_wifi_qr2);
	}
	
	public void OnClickQRAgain(View view){
		hideKeyboard();

		OnClickWifiQR2(null);
	}
	
	public void OnClickBack(View view){
		hideKeyboard();
		finish();
	}
	
	/**
	 * Keeps wifiSelected when the typed SSID equals it, and otherwise searches wifiList for an
	 * exact match. If nothing matches, it only logs and the screen stays. On a match it moves on
	 * to the camera scan.
	 */
	public void OnClickNext(View view){
		Log.e("myu", "CameraAddWifi OnClickNext");
		hideKeyboard();
		
		AutoCompleteTextView tmpView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        EditText textPassword = (EditText) findViewById(R.id.EditText02);
        wifiPassword = textPassword.getText().toString();

		if(tmpView.getText().toString().length() == 0)
		{
			Log.e("myu", "CameraAddWifi OnClickNext no ssid");
		}
		else
		{
			if(wifiSelected == null || (!(tmpView.getText().toString().equals(wifiSelected.SSID))))
			{
				Log.e("myu", "CameraAddWifi OnClickNext 1 " + tmpView.getText().toString());
				wifiSelected = null;
				Log.e("myu", "CameraAddWifi wifiList.size() " + wifiList.size());
				for(int i = 0; i < wifiList.size(); i++)
				{
					Log.e("myu", "CameraAddWifi OnClickNext 2 " + wifiList.get(i).SSID);
					if(tmpView.getText().toString().equals(wifiList.get(i).SSID))
					{
						Log.e("myu", "CameraAddWifi OnClickNext 3");
						wifiSelected = wifiList.get(i);
						break;
					}
				}
			}
			else
			{
				Log.e("myu", "CameraAddWifi wifiSelected " + wifiSelected.SSID);
			}
			
			Log.e("myu", "CameraAddWifi OnClickNext 4");
			if(wifiSelected == null)
			{
				Log.e("myu", "CameraAddWifi OnClickNext 5");
			}
			else
			{
				Log.e("myu", "CameraAddWifi OnClickNext 6");
				Show2();
			}
		}
	}
	
	public void OnClickBack2(View view){
		hideKeyboard();
		Show1();
	}
	
	/**
	 * Both the camera name and the password must be filled, or nothing happens. The name becomes
	 * cameraSelected and cameraID before Show4 starts.
	 */
	public void OnClickNext3(View view){
		hideKeyboard();
		
		AutoCompleteTextView tmpView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        EditText textPassword = (EditText) findViewById(R.id.EditText02);

		if(tmpView.getText().toString().length() == 0 || textPassword.getText().toString().length() == 0)
		{
		}
		else
		{
			cameraPassword = textPassword.getText().toString();
			cameraSelected = tmpView.getText().toString();
			cameraID = cameraSelected;
			
			Show4();
		}
	}
	
	public void OnClickBack3(View view){
		hideKeyboard();
		
		Show1();
	}
	
	public void OnClickBack4(View view){
		hideKeyboard();
		
		Show1();
	}
	
	public void OnClickError7(View view){
		hideKeyboard();
		
		Show2();
	}
	
	/**
	 * Maps cameraID to a 10-digit server ID. From 16 or more characters it takes characters 4-9
	 * and 12-15, so "ABCD123456EF7890" becomes "1234567890". An 11-character ID with a known
	 * 7-digit prefix gets a 6-digit replacement plus its last four, so "22812250042" becomes
	 * "1212250042". A 10-character ID is used as it is.
	 */
	public void OnClickAdd(View view){
		hideKeyboard();
		
		EditText tmpTest = (EditText) findViewById(R.id.autoCompleteTextView1);
		// This local holds the name typed on the add screen and hides the cameraName array field.
		final String cameraName = tmpTest.getText().toString();
		final String password = cameraPassword;
		
		String camID = "";
		if(cameraID.length() >= 16)
		{
			camID = new String(cameraID.substring(4,10)) + new String(cameraID.substring(12,16));
		}
		else if(cameraID.length() == 11)
		{
			if(cameraID.startsWith("2190929") || cameraID.startsWith("2280929"))
			{
				camID = "110929" + cameraID.substring(7,11);
			}
			else if(cameraID.startsWith("2191225") || cameraID.startsWith("2281225"))
			{
				camID = "121225" + cameraID.substring(7,11);
			}
			else if(cameraID.startsWith("2190128") || cameraID.startsWith("2280128"))
			{
				camID = "140128" + cameraID.substring(7,11);
			}
		}
		else if(cameraID.length() == 10)
		{
			camID = cameraID;
		}
		Log.e("myu", "camID " + camID);
		
		if(cameraID.length() == 0)
		{
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialogView.setContentView(R.layout.account_dialog);
	        dialogView.setCancelable(false);
	        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
	        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
	        buttonCancel.setOnClickListener(
	            new View.OnClickListener() {
	                public void onClick(View v) {
	                	dialogView.dismiss();
	                }
	            });
			textView.setText(getString(R.string.account_camera_id_empty));
	        dialogView.show();
		}
		else if(cameraID.length() == 16 || cameraID.length() == 10 || cameraID.length() == 11)
		{
			// The converted ID must be exactly 10 digits. For example, an unknown 11-character
			// prefix leaves camID empty, so the digits-only message is shown.
			if(camID.length() == 10 && TextUtils.isDigitsOnly(camID))
			{
				if(cameraName.length() == 0)
				{
					final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        dialogView.setContentView(R.layout.account_dialog);
			        dialogView.setCancelable(false);
			        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			        buttonCancel.setOnClickListener(
			            new View.OnClickListener() {
			                public void onClick(View v) {
			                	dialogView.dismiss();
			                }
			            });
					textView.setText(getString(R.string.account_camera_name_empty));
			        dialogView.show();
				}
				else if(password.length() == 0)
				{
					final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        dialogView.setContentView(R.layout.account_dialog);
			        dialogView.setCancelable(false);
			        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			        buttonCancel.setOnClickListener(
			            new View.OnClickListener() {
			                public void onClick(View v) {
			                	dialogView.dismiss();
			                }
			            });
					textView.setText(getString(R.string.account_password_empty));
			        dialogView.show();
				}
				else
				{
					final String camID_n = camID;
					isProgress = true;
					setUIToWaitMust(true);
					final int seq = ++requestSeq;
					Thread workThread = new Thread(new Runnable(){
						public void run(){
							Message msg=new Message();
			    			msg.arg2 = seq;
							
	    					// The alarm is registered only after a 0 from AddCamera, and its
	    					// return value is not used. A -117 result is shown as success but is
	    					// not registered.
	    					int retValue = AddCamera(camID_n, cameraName, password);
				    		if(retValue == 0)
				    		{
				    			RegisterAlarm(camID_n);
				    		}
				        	msg.what = MY_MESSAGE_ADD_CAMERA_RESULT;
				        	msg.arg1 = retValue;
	    			    	handler.sendMessage(msg);
						}
					});
					workThread.start();
				}
			}
			else
			{
				final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialogView.setContentView(R.layout.account_dialog);
		        dialogView.setCancelable(false);
		        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
		        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
		        buttonCancel.setOnClickListener(
		            new View.OnClickListener() {
		                public void onClick(View v) {
		                	dialogView.dismiss();
		                }
		            });
				textView.setText(getString(R.string.account_camera_id_integer));
		        dialogView.show();
			}
		}
		else
		{
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialogView.setContentView(R.layout.account_dialog);
	        dialogView.setCancelable(false);
	        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
	        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
	        buttonCancel.setOnClickListener(
	            new View.OnClickListener() {
	                public void onClick(View v) {
	                	dialogView.dismiss();
	                }
	            });
			textView.setText(getString(R.string.account_camera_id_integer));
	        dialogView.show();
		}
	}
	
	private void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// 2 is InputMethodManager.HIDE_NOT_ALWAYS.
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 2);
		}
	}
	
	/**
	 * Registers the local device as alarm target for the camera under the account held by
	 * AccountCameraListActivity, and returns the client's code.
	 */
	private int RegisterAlarm(String cameraID)
	{
		Log.e("myu", "RegisterAlarm " + cameraID);
		AlarmRegisterContext ctx = new AlarmRegisterContext();
		ctx.setRegisterType(1);
		ctx.setDeviceID(cameraID);
		ctx.setTarget(ValtaBexApplication.getLocaldeviceId(getApplicationContext()));
		ctx.setUserID(AccountCameraListActivity.account);
		return ValtaBexApplication.mUserSysClient.RequestAlarmRegister(ctx);
	}
	
	int AddCamera(String cameraID, String cameraName, String password)
	{
		// Returns the user-system client's code, which the add-result case shows through
		// ERROR_CODE.CodeMessage when it is not 0 or -117.
		return ValtaBexApplication.mUserSysClient.RequestAddDevice(cameraID, cameraName, password, 1);
	}
	
	int CheckCameraFirst()
	{
		// The fixed -119 is what the handler's first-check case needs to start SettingCamera.
		return -119;
	}

	int CheckCameraOnlineLast()
	{
		Log.e("myu", "CheckCamera");
		return 0;
	}
	
	int CheckCamera()
	{
		Log.e("myu", "CheckCamera");
		return 0;
		
	}
	
	/**
	 * Rejoins the router as a hidden network with the stored password, waiting up to 15 s to
	 * associate, 10 s fixed and then up to 30 s for DHCP. It then looks for the camera on the LAN
	 * for up to 200 s and, failing that, asks the server up to 8 times. Returns 0 when found, -1
	 * when not associated, -2 when there is no gateway, and -3 when the camera was not seen.
	 */
	int ScanLanCamera()
	{
		int retValue = 0;
		if(cameraSelected != null)
		{
			cameraID = cameraSelected;
		}
		
		String ssidConnect = wifiSelected.SSID;
		
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		wifi.disconnect();
		List<WifiConfiguration> wifiList = wifi.getConfiguredNetworks();
    	int i = 0;
    	for(i = 0; i < wifiList.size(); ++i)
        {
        	WifiConfiguration wc = wifiList.get(i);
      	  	// remove the existing configuration for this netwrok
      	  	if (wc.SSID.equals("\"" + ssidConnect + "\""))
      	  	{
      	  		// Removing the saved copy first makes the password entered on the first screen the
      	  		// one that is used.
      	  		boolean res = wifi.removeNetwork(wc.networkId);
      	  		Log.d("WifiPreference", "Remove Network returned " + ssidConnect + " " + wc.networkId + " " + wc.SSID + " " + res);
      	  	}
        }
		
		
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + ssidConnect + "\"";
		if(wifiSelected.capabilities.contains("WPA-PSK") || wifiSelected.capabilities.contains("WPA2-PSK"))
		{
			wc.preSharedKey = "\"" + wifiPassword + "\"";
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		}
		else if(wifiSelected.capabilities.contains("WEP"))
		{
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			wc.wepTxKeyIndex = 0;
			wc.wepKeys[0] = wifiPassword;
		}
		else
		{
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		wc.hiddenSSID = true;
		wc.status = WifiConfiguration.Status.ENABLED;        
		wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		
        // Now we add this new configuration.  This will set the network ID for us.
        int res = wifi.addNetwork(wc);
        Log.d("WifiPreference", "add Network returned " + res );
        
        boolean b = wifi.enableNetwork(res, true);
        Log.d("WifiPreference", "enableNetwork returned " + b );

        boolean isWifiConnected = false;
        boolean isDHCP = false;
		int tmpCount = 30;
		while(tmpCount > 0 && numCounting > 0)
		{
			tmpCount--;
			WifiInfo tmpInfo = wifi.getConnectionInfo();
			Log.e("myu", "tmpInfo " + tmpInfo.getSSID() + " " + tmpInfo.getSupplicantState().toString());
			if(tmpInfo == null ||(!tmpInfo.getSSID().contains(ssidConnect)) || (tmpInfo.getSupplicantState() != SupplicantState.COMPLETED))
			{
                 try {
                          Thread.sleep(500);
                     } catch (InterruptedException e) {
                          e.printStackTrace();
                    }
				continue;
			}

			isWifiConnected = true;
			break;
		}

		if(isWifiConnected)
		{
			try {
     			Thread.sleep(10000);
     		} catch (InterruptedException e) {
     			e.printStackTrace();
     		}
			tmpCount = 60;
			while(tmpCount > 0 && numCounting > 0)
			{
				tmpCount--;
				DhcpInfo tmpInfo = wifi.getDhcpInfo();
				Log.e("myu", "tmpInfo " + tmpInfo.ipAddress + " " + tmpInfo.gateway + " " + tmpInfo.serverAddress);
				if(tmpInfo == null || tmpInfo.gateway <= 0)
				{
			        try {
			            Thread.sleep(500);
		         	} catch (InterruptedException e) {
		              	e.printStackTrace();
		          	}
					continue;
				}
		        isDHCP = true;
		        String gateway  = Formatter.formatIpAddress(tmpInfo.gateway);
				break;
			}
		}
		if(isWifiConnected == false)
    		retValue = -1;
    	else if(isDHCP == false)
    		retValue = -2;
        else
        {
			// Reaching the router with a gateway confirms its password, so a retry through Show4
			// skips the router check.
			isWifiPasswordOK = 1;
			retValue = -3;
			tmpCount = 200;
			// look for the camera on the lan, restarting detection every 20 seconds
			CameraDetect.getInstance().SetCameraNofity(this);
		    CameraDetect.getInstance().StartDetect();
			while(tmpCount > 0 && numCounting > 0)
			{
				if(isScanCamera)
				{
					CameraDetect.getInstance().StopDetect();
					retValue = 0;
					break;
				}
				
				try {
             		Thread.sleep(1000);
             	} catch (InterruptedException e) {
             		e.printStackTrace();
             	}
				tmpCount--;
				
				// tmpCount starts at 200 and drops once per second, so detection is restarted at
				// 180, 160 and so on, every 20 s.
				if(tmpCount % 20 == 0)
				{
					CameraDetect.getInstance().StopDetect();
					CameraDetect.getInstance().SetCameraNofity(this);
				    CameraDetect.getInstance().StartDetect();
				}
			}
			
			if(retValue != 0)
			{
				// not found on the lan, ask the server whether the camera is online
				tmpCount = 8;
				while(tmpCount > 0 && retValue != 0 && numCounting > 0)
				{
					Log.e("myu", "tmpCount check camera online lan not found" + tmpCount);
					tmpCount--;
					try {
	             		Thread.sleep(15000);
	             	} catch (InterruptedException e) {
	             		e.printStackTrace();
	             	}
					
					DeviceOnlineStatus tmpRet;
					if(cameraID.contains("2281225"))
					{
						// For these IDs the server ID is "12" plus the last 8 characters, so
						// "22812250042" becomes "1212250042". That is the same result OnClickAdd
						// produces for this prefix.
						String newCameraID = "12" + cameraID.substring(cameraID.length() - 8);
						tmpRet = ValtaBexApplication.mUserSysClient.RequestGetDeviceOnlineStatus(newCameraID);
					}
					else
						tmpRet = ValtaBexApplication.mUserSysClient.RequestGetDeviceOnlineStatus(cameraID);
					if(tmpRet.getOnline() == 1)
					{
						retValue = 0;
					}
				}
			}
		}
		return retValue;
	}

	/**
	 * Matches the detected camera against cameraID by their last 8 characters. Both IDs need at
	 * least 8 characters, or substring throws. A match sets isScanCamera for ScanLanCamera's loop.
	 */
	@Override
	public void OnNewCameraDetected(CameraInfo info) {
		Log.e("myu", "new OnNewCameraDetected " + info.mCameraID);
		String detectedID = String.valueOf(info.mCameraID);
		String detectedID8 = detectedID.substring(detectedID.length() - 8);
		String cameraID8 = cameraID.substring(cameraID.length() - 8);
		Log.e("myu", "new OnNewCameraDetected8 " + detectedID8 + " " + cameraID8);
		if(detectedID8.equals(cameraID8))
		{
			isScanCamera = true;
		}
	}

	@Override
	public void OnCameraLost(CameraInfo info) {
	}
}
