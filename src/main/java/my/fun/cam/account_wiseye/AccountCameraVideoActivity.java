/*
 * Shows a camera's live stream or a remote recording and drives the camera through a CameraDriver.
 * onCreate builds the views and media objects, then either connects straight to a known IP or
 * first joins the camera's Wi-Fi access point and uses that network's DHCP gateway as the camera
 * IP. Connection work runs on worker threads. The driver reports back through handlerCameraDriver,
 * which forwards events to the UI handler as numbered messages; both handlers drop events from an
 * older attempt by comparing session ids against the shared static requestSeq and cameraSession.
 * After a successful connect, prepareForVideo routes driver data into the stream player, decoder
 * and audio wrapper and starts bit-rate polling, while touches, swipes, the bottom bar and the
 * settings screens all post messages to the same handler.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.Vibrator;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.ValtaBex.AV.AudioWrapper;
import com.ValtaBex.AV.VideoForPhone;
import com.ValtaBex.Core.AlarmConfigure;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.PTZConfigure;
import com.ValtaBex.Core.RecPlaybackStartResponse;
import com.ValtaBex.Core.RecordPlayCtrlParam;
import com.ValtaBex.Core.StreamPlayer;
import com.ValtaBex.Core.VIF_DEF;
import com.ValtaBex.Core.VideoSettings;
import com.ValtaBex.Core.WifiConfigure;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements SurfaceHolder.Callback so the video surface's lifecycle reaches the decoder. Most
 * state lives in static fields so that the settings screens it launches, and a later instance, see
 * the same camera, session and playback state.
 */
public class AccountCameraVideoActivity extends Activity implements VIF_DEF, SurfaceHolder.Callback {
	
	/**
	 * Message id for the once-a-second playback progress tick. It has its own id so onResume can
	 * cancel pending ticks with removeMessages before it starts a new chain.
	 */
	static final int	MSG_UPDATE_REC_BAR	= 98765;
	/**
	 * Read in onCreate and MyFinish: 0 or 1 opens a LAN connection (0 then streams video, 1 only
	 * fetches the camera's Wi-Fi config), 2 skips connecting, and any other value, including the
	 * initial -1, does nothing.
	 */
	public static int connectMode=-1;
	public static String cameraID="";
	public static String cameraIP="";
	public static String cameraAP="";
	/**
	 * Reset to a default in onCreate and before each access-point connect, and replaced by a
	 * derived or typed value when the camera rejects a connect with result -8.
	 */
	public static String cameraPassword="";
	public static int cameraPTZAbility=1;
	/**
	 * Static, so a wait dialog that onPause dismissed is shown again by onResume until a result or
	 * a back-key cancel clears this flag.
	 */
	private static boolean isProgress=false;
	/**
	 * Session id handed to the driver for the current connection; handlerCameraDriver drops every
	 * driver event whose session id differs from this value.
	 */
	static int cameraSession = -1;
	/**
	 * Incremented by each ConnectLan, each DisconnectLan and each back-key cancel of the wait
	 * dialog. The handler acts on a connect result only while its arg2 still equals this value, so
	 * a result that arrives after a cancel is ignored.
	 */
	static int requestSeq = 0;
	/**
	 * Playback state: 0 live view, 1 playback just requested, 2 playing, 3 paused. onResume turns
	 * 1 into 2, and buttonRec switches between 2 and 3.
	 */
	public static int isRecPlay=0;
	/**
	 * Its pid goes with every record control request, and its playtime, read as seconds, sets the
	 * seek bar range and the total-time label.
	 */
	public static RecPlaybackStartResponse mRPSR=null;
	protected static String recordName=null;
	/**
	 * Passed unchanged with every record control request.
	 */
	protected static int recordMark=-1;
	
	private ImageView alarmImage;
	/**
	 * Touch-down and touch-up coordinates, compared in onTouchEvent to tell a tap from a drag.
	 */
	private float downX,downY,upX,upY;
	GestureDetector mGestureDetector;
	int screenHeight;
	int screenWidth;
	
	/**
	 * Raw Wi-Fi config bytes received from the driver, passed as a Bundle extra to the Wi-Fi
	 * settings screen.
	 */
	byte[] mWIFIConfigByte;
	
	ZoomControls zoomControls;
	
	ImageButton snapshot;
	ImageButton buttonPTZ;
	Button buttonCancelPTZ;
	Button buttonSetPTZ;
	TextView zoom_percentage;
	LinearLayout layoutMenuBottom;
	ImageButton buttonPTZ1;
	ImageButton buttonPTZ2;
	ImageButton buttonPTZ3;
	ImageButton buttonPTZAdd;
	LinearLayout layoutSetPTZ;
	ImageButton buttonSetPTZ1;
	ImageButton buttonSetPTZ2;
	ImageButton buttonSetPTZ3;
	
    private WifiManager wifi=null;
    VideoSettings vs;
    boolean isStartConnectAP=false;
    String ssidConnect="";
    @SuppressWarnings("unused")
	private WifiInfo lastConnectWifi=null;
	boolean isConnectingAP = false;
	boolean isConnectingSSID = false;
	ImageButton buttonSpeak = null;
	
	private CameraDriver mCameraDriver = null;
	private StreamPlayer mStreamPlay = null;
	private VideoForPhone mVideoProcess = null;
	private AudioWrapper mAudioProcess = null;
	private SurfaceView mVideoLocal = null;
	private SurfaceHolder mLocalVideoSurfaceHolder = null;  
	Functions functions = null;
	MediaPlayer mMediaplayer = null;
	Vibrator mVibrator = null;
	/**
	 * PTZ overlay state: 0 presets hidden, 1 preset config requested from the camera, 2 preset
	 * buttons shown. The config reply is only acted on in state 1.
	 */
	int buttonPTZState=0;
	/**
	 * Preset slot chosen in the "add preset" panel: 0 means none chosen yet, which blocks saving;
	 * 1 to 3 are the slots.
	 */
	int selectedPTZIndex=0;
	/**
	 * Digital zoom step, kept between -6 and 6 by the zoom messages, with 0 shown as 100%.
	 */
	private int mDigitalZoom = 0;
	WifiConfigure mWIFIConfigure=null;
	private AlarmConfigure mAlarmConfigure = null;
	/**
	 * Starts true, so audio data stays disabled until the user turns sound on through
	 * MSG_SET_SOUND_STATUS.
	 */
	private boolean isMute = true;
	private boolean isStartAudioCapture = false;
	/**
	 * Next slot to overwrite in listBPS once it holds ten samples; ConnectLan resets both so each
	 * connection averages only its own samples.
	 */
	int iBPS=0;
	ArrayList<Integer> listBPS = new ArrayList<Integer>();
	/**
	 * True after the higher-resolution settings were last sent; the quality button then offers to
	 * switch back to SD.
	 */
	private boolean isHD = false;
	/**
	 * Mirrors the camera's arm state as last parsed from its alarm config. MSG_SET_ALARM_LEVEL
	 * flips it right away and the next config reply overwrites it.
	 */
	private boolean isSecurityEnable = false;
	/**
	 * While true, MSG_VIDEO_ALARM keeps reposting itself every 500 ms; any touch clears it and
	 * hides the alarm image.
	 */
	private boolean isAlarm = false;
	private int alarmImageState = 1;
	Button bottom1,bottom2,bottom3,bottom4,bottom5;
	
	/**
	 * Request code for the Wi-Fi settings screen; the advanced settings screen uses request code
	 * 1.
	 */
	private final int REQUEST_TO_WIFISETTING = 14;
	private final int MY_MESSAGE_CONNECT_CAMERA_LAN_RESULT = 99001;
	private final int MY_MESSAGE_DISCONNECT_CAMERA_LAN_RESULT = 99002;
	private final int MY_MESSAGE_CONNECT_AP = 99003;
	private final int MY_MESSAGE_START_CONNECT_LAN = 99004;
	final int MSG_REQUEST_SETTINGS = 99901;
	final int MY_MESSAGE_SEND_CAPTURED_AUDIO = 1225001;
	final int MSG_ZOOM_IN = 1010;
	final int MSG_ZOOM_OUT = 1011;
	final int MSG_SNAPSHOT = 1022;
	final int MSG_IMG_SAVED_SUCCESS = 1023;
	final int MSG_IMG_SAVED_FAILURE = 1024;
	final int MSG_NO_SDCARD = 1025;
	final int MSG_SDCARD_SPACE_NOT_ENOUGH = 1026;
	private final int MSG_GET_MEDIABYTE=17003;
	final int MSG_GET_ALARM_SETTING=25001;
	final int MSG_SET_ALARM_LEVEL=25002;
	private final int MSG_SET_MIC_STATUS=17006;
	private final int MSG_SET_SOUND_STATUS=17007;	
	final int MSG_SET_VIDEO_QUALITY=30001;
	private final int MSG_USER_SEIZED=17042;
	private final int MSG_CONNECTION_CLOSE=17040;
	private final int MSG_NVT_SEIZED=17041;
	final int MSG_VIDEO_ALARM=17089;
	final int MSG_DISMISS_ALARM_IMAGE=17090;
	private final int MSG_SET_WIFI_SETTING = 1033;
	
	private ProgressDialog progressDialog = null ;
	
	FrameLayout layoutRecPlay = null;
	RelativeLayout layoutLive=null;
	TextView textRecName= null;
	TextView textRecCurTime= null;
	TextView textRecTotalTime= null;
	Button buttonRec= null;
	SeekBar barRec=null;

	/**
	 * Relative to the external storage root. Snapshots go into a sub-folder named after cameraID,
	 * and the latest one per camera is also kept in this folder.
	 */
	private final String SNAP_DIR_PATH = "account_wiseye_/snap";
	
	/**
	 * Toggled by each tap in live view; decides whether a tap shows or hides the overlay controls.
	 */
	private boolean isMenuOn = false;
	
	/**
	 * Click handler bound from the layout; it only posts MSG_SNAPSHOT, so the frame is grabbed on
	 * the handler like a normal snapshot.
	 */
	public void OnClickRecSnap(View view) {
		handler.sendEmptyMessage(MSG_SNAPSHOT);
	}
	/**
	 * Leaves playback: shows the live layout, sends record control code 1, then reopens the
	 * advanced settings screen with isOpenRec set to 1 and this activity's driver and event
	 * handler shared through its static fields. Its result comes back in onActivityResult under
	 * request code 1.
	 */
	public void OnClickEndRec(View view) {
		isRecPlay=0;
		runOnUiThread(new Runnable() {
			public void run() {
				layoutLive.setVisibility(View.VISIBLE);
				layoutRecPlay.setVisibility(View.GONE);
		    }
		});
		RecordPlayCtrlParam mRecordParam = new RecordPlayCtrlParam(-1);
		// mRPSR must already be set by whoever started playback; its pid identifies the playback
		// being controlled.
		mCameraDriver.RequestPlayRemoteRecordCtrl(mRPSR.pid, 1, mRecordParam, recordMark);
		
		AccountSettingAdvanceActivity.mEventHandlerLan = handlerCameraDriver;
		AccountSettingAdvanceActivity.mCameraDriver = mCameraDriver;
		AccountSettingAdvanceActivity.isLAN=1;
		AccountSettingAdvanceActivity.isOpenRec=1;
		AccountSettingAdvanceActivity.isShare="";
		Intent intent = new Intent(AccountCameraVideoActivity.this,AccountSettingAdvanceActivity.class);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Shows (true) or hides (false) the modal spinner used while a connect or disconnect runs. Any
	 * dialog already showing is dismissed first, so at most one is open.
	 */
	private void setUIToWait(boolean wait)
	{
		Log.e("myu", "setUIToWait: "+wait+" "+progressDialog);
		if(wait)
		{
			if(progressDialog != null)
				progressDialog.dismiss() ;
			
			LinearLayout tmpLayout = new LinearLayout(this) ;
			tmpLayout.setOrientation(LinearLayout.VERTICAL) ;
			
			ProgressBar tmpBar = new ProgressBar(this);
			tmpLayout.addView(tmpBar);
			
			// ProgressDialog.show with no title or message, then the content is replaced by a
			// layout holding only a spinner.
			progressDialog = ProgressDialog.show(this, null, null) ;
			progressDialog.setContentView(tmpLayout) ;	
			progressDialog.setOnKeyListener(new OnKeyListener() {		
				public boolean onKey(DialogInterface arg0,
						int keyCode, KeyEvent event) {
					boolean isProcessed = false ;
					
					// The back key cancels the wait: bumping requestSeq makes the handler ignore
					// the pending connect result, and clearing isProgress stops onResume from
					// showing the dialog again.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						Log.e("myu", "Cancel Request "+requestSeq);
						requestSeq++;
						isProgress=false;
						if (progressDialog != null) {
							progressDialog.dismiss() ;	
						}	
						isProcessed = true ;
					}		
					return isProcessed;
				}	
			});
		}
		else
		{
			if(progressDialog != null)
				progressDialog.dismiss() ;
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		setUIToWait(false);
	}
	
	@Override
	public void onResume() {
		Log.e("myu","AccountCameraVideoActivity isRecPlay "+isRecPlay);
		super.onResume();
		if(isProgress)setUIToWait(true);
		
		mCameraDriver.EnableVideoData(1);
		if(!isMute)
		{
			mCameraDriver.EnableAudioData(1);
		}
		else
		{
			mCameraDriver.EnableAudioData(0);
		}
		if(isRecPlay!=0)
		{
			// State 1 is set when playback has just been requested; the bar is reset once and the
			// state moved to 2, so later resumes keep the current position.
			if(isRecPlay==1)
			{
				barRec.setProgress(0);
				isRecPlay = 2;
			}
			layoutLive.setVisibility(View.GONE);
			layoutRecPlay.setVisibility(View.VISIBLE);
			textRecName.setText(recordName);
        	Log.e("myu", "mRPSR.playtime"+mRPSR.playtime);
        	// playtime is in seconds; for example 125 gives 2 and 5 and shows "02:05".
        	int nMin = (int)(mRPSR.playtime/60);
        	int nSec = (int)(mRPSR.playtime%60);        			  
        	textRecTotalTime.setText(String.format("%02d:%02d", nMin, nSec));
        	barRec.setMax((int)mRPSR.playtime);
        	// Removing pending ticks first keeps a single tick chain even when onResume runs
        	// several times during playback.
        	handler.removeMessages(MSG_UPDATE_REC_BAR);
        	handler.sendEmptyMessageDelayed(MSG_UPDATE_REC_BAR,1000);
		}
		else
		{
			layoutLive.setVisibility(View.VISIBLE);
			layoutRecPlay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Closes the LAN connection only in the modes that opened one, then finishes. The disconnect
	 * continues on its own thread after finish.
	 */
	void MyFinish()
	{
		if(connectMode==0||connectMode==1)
		{
			DisconnectLan();
		}
		
		finish();
	}
	
	/**
	 * Runs all UI-side work on the main thread. The first switch handles messages whatever their
	 * sequence number; the second handles connect results only when msg.arg2 matches the current
	 * requestSeq.
	 */
	final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.e("myu", "handleMessage "+msg.what+" "+msg.arg2+" "+requestSeq);
			Log.e("myu","accountcameravideo2 handleMessage isFinishing"+isFinishing());
			// Messages still queued while the activity finishes are dropped, so no dialog or view
			// is touched after finish.
			if(!isFinishing())
			{
				switch(msg.what)
				{
					case MSG_ZOOM_IN:
						// Raises the zoom step by one and clamps it at 6; for example, from 3 it
						// goes to 4 and the label shows "150%". A click at 6 leaves it at 6.
						mDigitalZoom++;	
						if ( mDigitalZoom > 6 ) 
							 mDigitalZoom = 6;
						switch ( mDigitalZoom ){
							case -6 : zoom_percentage.setText("25%"); break;
							case -5 : zoom_percentage.setText("35%"); break;
							case -4 : zoom_percentage.setText("50%"); break;
							case -3 : zoom_percentage.setText("65%"); break;
							case -2 : zoom_percentage.setText("75%"); break;
							case -1 : zoom_percentage.setText("85%"); break;
							case 0 : zoom_percentage.setText("100%"); break;
							case 1 : zoom_percentage.setText("115%"); break;
							case 2 : zoom_percentage.setText("125%"); break;
							case 3 : zoom_percentage.setText("135%"); break;
							case 4 : zoom_percentage.setText("150%"); break;
							case 5 : zoom_percentage.setText("165%"); break;
							case 6 : zoom_percentage.setText("175%"); break;
						}			
						// The decoder receives the step value, not the percentage shown.
						mVideoProcess.SetVideoPlayDigitalZoom(mDigitalZoom);
						break;
					case MSG_ZOOM_OUT:
						// Lowers the zoom step by one and clamps it at -6, which is shown as
						// "25%".
						mDigitalZoom--;
						if ( mDigitalZoom < -6 ) mDigitalZoom = -6;
						switch ( mDigitalZoom ){
							case -6 : zoom_percentage.setText("25%"); break;
							case -5 : zoom_percentage.setText("35%"); break;
							case -4 : zoom_percentage.setText("50%"); break;
							case -3 : zoom_percentage.setText("65%"); break;
							case -2 : zoom_percentage.setText("75%"); break;
							case -1 : zoom_percentage.setText("85%"); break;
							case 0 : zoom_percentage.setText("100%"); break;
							case 1 : zoom_percentage.setText("115%"); break;
							case 2 : zoom_percentage.setText("125%"); break;
							case 3 : zoom_percentage.setText("135%"); break;
							case 4 : zoom_percentage.setText("150%"); break;
							case 5 : zoom_percentage.setText("165%"); break;
							case 6 : zoom_percentage.setText("175%"); break;
						}			
						mVideoProcess.SetVideoPlayDigitalZoom(mDigitalZoom);
						break;
					case MSG_REQUEST_SETTINGS:
						// The settings screen reads the driver and this activity's event handler
						// from its static fields, so they are set before it starts; request code 1
						// lets a result of 9999 close this screen too.
						AccountSettingAdvanceActivity.mEventHandlerLan = handlerCameraDriver;
						AccountSettingAdvanceActivity.mCameraDriver = mCameraDriver;
						AccountSettingAdvanceActivity.isLAN=1;
						AccountSettingAdvanceActivity.isOpenRec=0;
						AccountSettingAdvanceActivity.isShare="";
						Intent intent = new Intent(AccountCameraVideoActivity.this,AccountSettingAdvanceActivity.class);
						startActivityForResult(intent, 1);
						break;
					case MSG_SNAPSHOT:
						// Grabs the frame now shown by the decoder. lastonly 0 saves both the
						// timestamped file and the latest copy and plays the shutter sound;
						// results 1, 0 and -1 each trigger their own toast.
						int snapState = snapshot(mVideoProcess.getCurrentVideoFrame(),0);
						if(snapState == 1)
							handler.sendEmptyMessage(MSG_IMG_SAVED_SUCCESS);
						else if(snapState == 0)
							handler.sendEmptyMessage(MSG_NO_SDCARD);
						else if(snapState ==-1)
							handler.sendEmptyMessage(MSG_IMG_SAVED_FAILURE);
						break;
					case MSG_IMG_SAVED_SUCCESS:	
						Toast.makeText(AccountCameraVideoActivity.this, R.string.img_saved_success, Toast.LENGTH_SHORT).show();
						break;
					case MSG_IMG_SAVED_FAILURE:
						Toast.makeText(AccountCameraVideoActivity.this, R.string.img_saved_failure, Toast.LENGTH_SHORT).show();
						break;
					case MSG_NO_SDCARD:
						Toast.makeText(AccountCameraVideoActivity.this, R.string.img_saved_no_sdcard, Toast.LENGTH_SHORT).show();
						break;
					case MSG_SDCARD_SPACE_NOT_ENOUGH:
						Toast.makeText(AccountCameraVideoActivity.this, R.string.sdcard_space_not_enough, Toast.LENGTH_SHORT).show();
						break;
					case MSG_USER_SEIZED:
						{
		                	final Dialog dialogView = new Dialog(AccountCameraVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);        	
		            		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		            		dialogView.setContentView(R.layout.account_dialog);
		            		dialogView.setCancelable(false);
		            		TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
		            	    Button buttonCancel  = (Button)dialogView.findViewById(R.id.button1);
		            	    buttonCancel.setOnClickListener(new OnClickListener(){
		            			public void onClick(View v) {
		            				dialogView.dismiss();
		            				MyFinish();
		            			} 
		            	    }); 
		            		textView.setText(getString(R.string.ERRSTR_VIFS_CONNECTION_SEIZED));
		            		dialogView.show();
						}
						break;
					case MSG_CONNECTION_CLOSE:
						{
		                	final Dialog dialogView = new Dialog(AccountCameraVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);        	
		            		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		            		dialogView.setContentView(R.layout.account_dialog);
		            		dialogView.setCancelable(false);
		            		TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
		            	    Button buttonCancel  = (Button)dialogView.findViewById(R.id.button1);
		            	    buttonCancel.setOnClickListener(new OnClickListener(){
		            			public void onClick(View v) {
		            				dialogView.dismiss();
		            				MyFinish();
		            			} 
		            	    }); 
		            		textView.setText(getString(R.string.NVT_connection_failed));
		            		dialogView.show();
						}
					break;	
					case MSG_NVT_SEIZED:
					{
	                	final Dialog dialogView = new Dialog(AccountCameraVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);        	
	            		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            		dialogView.setContentView(R.layout.account_dialog);
	            		dialogView.setCancelable(false);
	            		TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
	            	    Button buttonCancel  = (Button)dialogView.findViewById(R.id.button1);
	            	    buttonCancel.setOnClickListener(new OnClickListener(){
	            			public void onClick(View v) {
	            				dialogView.dismiss();
	            				MyFinish();
	            			} 
	            	    }); 
	            		textView.setText(getString(R.string.NVT_SEIZED_BY_OTHER_USER));
	            		dialogView.show();
					}
					break;	
					case MSG_SET_MIC_STATUS:
					{
						Log.e("myu", "MSG_SET_MIC_STATUS");
						final Dialog dialogSpeak = new Dialog(AccountCameraVideoActivity.this);
						dialogSpeak.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogSpeak.getWindow().setBackgroundDrawable(new ColorDrawable(0));
						dialogSpeak.setContentView(R.layout.speak_layout);
                		final Button buttonSend = (Button)dialogSpeak.findViewById(R.id.button1) ;
                		final Button buttonCancel = (Button)dialogSpeak.findViewById(R.id.button2) ;
                		buttonSpeak = (ImageButton)dialogSpeak.findViewById(R.id.imageButton1);
                		final TextView textSpeak = (TextView)dialogSpeak.findViewById(R.id.textView1);
                		// Cancel and Send are hidden again after use; both restore the speak
                		// button and its hint text. Send also disables the button until the upload
                		// finishes.
                		buttonCancel.setOnClickListener(new OnClickListener() {
            				public void onClick(View arg0) {
            					buttonSpeak.setVisibility(View.VISIBLE);
            					textSpeak.setVisibility(View.VISIBLE);
            					buttonSend.setVisibility(View.GONE);
            					buttonCancel.setVisibility(View.GONE);			
            				}
            			});
                		buttonSend.setOnClickListener(new OnClickListener() {		
            				public void onClick(View arg0) {			
            					buttonSpeak.setEnabled(false);
            					buttonSpeak.setVisibility(View.VISIBLE);
            					textSpeak.setVisibility(View.VISIBLE);
            					buttonSend.setVisibility(View.GONE);
            					buttonCancel.setVisibility(View.GONE);
            					handler.sendEmptyMessage(MY_MESSAGE_SEND_CAPTURED_AUDIO) ;
            				}
            			});	
                		
                		buttonSpeak.setOnTouchListener(new View.OnTouchListener() {
                			// temp keeps the finger's offset inside the button (x, and the raw y
                			// minus the button top) so the button follows the finger while
                			// dragged.
                			int temp[] = new int[2] ;	
            				public boolean onTouch(View arg0, MotionEvent event) {
            					int x = (int) event.getRawX();// getRaw 屏幕的x，y ，getX相对于父窗口的x，y
            					int y = (int) event.getRawY();
            					if (event.getAction() == MotionEvent.ACTION_DOWN) {
            						temp[0] = (int) event.getX();
            						temp[1] = y - arg0.getTop();
            						Log.e("myu", "speak down "+temp[0]+" "+temp[1]);
            						// Capture starts on touch-down and stops on touch-up; what was
            						// captured is uploaded by MY_MESSAGE_SEND_CAPTURED_AUDIO.
            						mAudioProcess.StartAudioCapture();							
            					} else if (event.getAction() == MotionEvent.ACTION_UP) {
            						Log.e("myu", "speak up");
            						mAudioProcess.StopAudioCapture();
            						Log.e("myu", "StopAudioCapture end");
            						buttonSpeak.setVisibility(View.GONE);
        							textSpeak.setVisibility(View.GONE);
        							
            						int l = arg0.getLeft();
        							// t is the button's new top, in raw screen terms: for example,
        							// a finger 40 px inside the button that ends at raw y 300
        							// gives 260, which is over 200, so the dialog closes and
        							// nothing is sent.
        							int t = y - temp[1];
        							int r = arg0.getRight();
        							int b = t + arg0.getHeight();
        							// dragging the button far enough down cancels the recording
        							if(t > 200)
        							{
        								dialogSpeak.dismiss();
        							}
        							else
        							{
        								buttonSpeak.setEnabled(false);
            					
        								buttonSpeak.setVisibility(View.VISIBLE);
        								textSpeak.setVisibility(View.VISIBLE);
        								buttonSend.setVisibility(View.GONE);
        								buttonCancel.setVisibility(View.GONE);
            					
        								handler.sendEmptyMessage(MY_MESSAGE_SEND_CAPTURED_AUDIO) ;
        							}
            					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            						Log.e("myu", "MotionEvent.ACTION_MOVE)");
            						int l = arg0.getLeft();
            						int t = y - temp[1];
            						
            						int r = arg0.getRight();
            						int b = t + arg0.getHeight();
            						// Only a positive top moves the button, so it cannot be
            						// dragged above the parent's top edge. onTouch returns false
            						// so the event is not consumed.
            						if(t > 0)
            						{
            							arg0.layout(l, t, r, b);
            							Log.e("myu", "MotionEvent.ACTION_MOVE " + l + " "
            									+ t + " " + r + " " + b);
            							arg0.postInvalidate() ;
            						}					
            					} 
            					return false;
            				}
            			}) ;

                		dialogSpeak.show();
					}
					break;	
					case MY_MESSAGE_SEND_CAPTURED_AUDIO:
					{
						// The mic flag is raised while the captured audio is flushed to the camera
						// and lowered afterwards; the speak button is enabled again once this is
						// done.
						functions.setMICStatus(mCameraDriver,true);
						mAudioProcess.ProcessCaptureEnd();
						functions.setMICStatus(mCameraDriver,false);
						buttonSpeak.setEnabled(true);
						Toast tmpToast = Toast.makeText(AccountCameraVideoActivity.this, R.string.my_audio_sent, Toast.LENGTH_SHORT) ;
						tmpToast.show() ;
						// The toast object rides in msg.obj on a message that cancels it after 2
						// s, shortening the toast.
						Message tmpMessage = new Message() ;
						tmpMessage.obj = tmpToast ;
						tmpMessage.what = 4958145 ;
						handler.sendMessageDelayed(tmpMessage, 2000) ;
					}
					break;
					case MSG_GET_MEDIABYTE:	
						// Runs every second once prepareForVideo starts it, and reposts itself for
						// as long as the driver exists.
						if( mCameraDriver != null)
						{
							int tmpValue = mCameraDriver.GetMediaStreamBitRate() ;
							// Multiplies by 8 and divides by 1024, so a reading of 32768 becomes
							// 256 kbps.
							tmpValue = (tmpValue*8)/1024;
							Log.e("myu","bps current "+tmpValue);
							
							// Rolling average over the last ten readings. The first ten are
							// appended; after that the slot at iBPS is overwritten, so the 11th
							// and 12th readings replace slots 0 and 1.
							int numBPSCount = 10;							
							if(listBPS.size() < numBPSCount)
							{
								listBPS.add(tmpValue);
							}
							else
							{
								listBPS.set(iBPS, tmpValue);
							}
							iBPS = (iBPS + 1) % numBPSCount;
							double allBPS = 0;
							for (int i = 0; i < listBPS.size(); i++) {
								allBPS += listBPS.get(i);
							}
							if(listBPS.size()>0)
							{
								tmpValue = (int) (allBPS / listBPS.size());
							}
							Log.e("myu","bps avg "+tmpValue);
							// The shown average is capped at 256 kbps.
							if("Wiseye".equals("Wiseye")
								&& tmpValue>256)
							{
								tmpValue=256;
							}
							
							// numByteRecv is reset in onCreate, so this is data received since
							// this screen opened; 5242880 bytes divided by 1024 twice shows
							// "5.00MB".
							double tmpMB = CameraDriver.numByteRecv;
							tmpMB = (tmpMB/1024);
							tmpMB = (tmpMB/1024);
							DecimalFormat df = new DecimalFormat("0.00");
							Log.e("myu", "tmpMB "+tmpMB+" "+ df.format(tmpMB));
							String statusText = getString(R.string.bps)
									+ ": " + Integer.toString(tmpValue) + " kbps" + " "+getString(R.string.dataflow)+": " + df.format(tmpMB) + "MB";

							TextView realTimeMbps = (TextView)findViewById(R.id.real_time_Mbps);
							realTimeMbps.setText(statusText);
							sendEmptyMessageDelayed(MSG_GET_MEDIABYTE, 1000);
						}
					break;
					case MSG_GET_ALARM_SETTING:
						// Only a request; the camera's reply comes back to handlerCameraDriver and
						// is parsed there.
						if(mCameraDriver!=null)
						{
							mCameraDriver.GetAlarmConfigure();
						}
						break;
					case MSG_SET_ALARM_LEVEL:
						// Toggles arm state. When armed, the filter level becomes 3 or motion
						// detection is switched off; when disarmed, the filter becomes 0 and
						// motion detection may be switched on. The product-name check picks which
						// field is used. The config is then read back so the arm indicator follows
						// the camera.
						if( mCameraDriver != null && mAlarmConfigure!=null)
						{
							int AlarmFilterLevel=0;							
							if(isSecurityEnable)
							{
								isSecurityEnable = !isSecurityEnable;
								AlarmFilterLevel = 3;
								if("Wiseye".equals("AlarmSecur")
									|| "Wiseye".equals("CloudAlarmCam"))
								{
									mAlarmConfigure.AlarmFilter=AlarmFilterLevel;
								}		
								else
								{
									mAlarmConfigure.MotionDetectEnable = 0;
								}
								Log.e("myu", "Set Alarm Configrue Level "+AlarmFilterLevel);
								mCameraDriver.SetAlarmConfigure(mAlarmConfigure);
								mCameraDriver.GetAlarmConfigure();
							}
							else
							{
								isSecurityEnable = !isSecurityEnable;
								
								mAlarmConfigure.AlarmFilter=AlarmFilterLevel;
								if("Wiseye".equals("AlarmSecur")
									|| "Wiseye".equals("CloudAlarmCam"))
								{
									//do nothing
								}
								else
								{
									mAlarmConfigure.MotionDetectEnable = 1;
								}
								Log.e("myu", "Set Alarm Configrue Level "+AlarmFilterLevel);
								mCameraDriver.SetAlarmConfigure(mAlarmConfigure);
								mCameraDriver.GetAlarmConfigure();
							}
							ShowMenuBottom() ;
							
						}
					break;
					case MSG_SET_VIDEO_QUALITY:
						// Switches quality and keeps the camera's current dynamic-adjust setting.
						// When isHD is set, 640x480 at 256 with 12 fps is sent; otherwise 1280x720
						// at 512 with 12 fps. isHD is flipped afterwards and the bottom bar
						// relabelled.
						if( mCameraDriver != null )
						{
							vs = mCameraDriver.GetVideoSettings();	
							int DynamicAdjust=vs.mDynamicAdjust;
							if(isHD)
							{
								VideoSettings mVideoSet = new VideoSettings();
								mVideoSet.mBitRate = 256;
				    	    	mVideoSet.mFrameRate = 12;
				    	    	mVideoSet.mResHeight = 480;
				    	    	mVideoSet.mResWidth = 640;
				    	    	mVideoSet.mDynamicAdjust = DynamicAdjust;
				    	    	mCameraDriver.SetVideoSettings(mVideoSet);
							}
							else
							{
								VideoSettings mVideoSet = new VideoSettings();
								mVideoSet.mBitRate = 256*2;
				    	    	mVideoSet.mFrameRate = 12;
				    	    	mVideoSet.mResHeight = 360*2;
				    	    	mVideoSet.mResWidth = 640*2;
				    	    	mVideoSet.mDynamicAdjust = DynamicAdjust;
				    	    	mCameraDriver.SetVideoSettings(mVideoSet);
							}
							isHD = !isHD;
							
							ShowMenuBottom();
						}		
					break;
					case MSG_VIDEO_ALARM:
						// Blink loop: reposts every 500 ms while isAlarm stays true. onTouchEvent
						// clears the flag and posts MSG_DISMISS_ALARM_IMAGE to end it.
						if(isAlarm)
						{
							alarmImage.setVisibility(View.VISIBLE);
							if(alarmImageState==1)
							{
								alarmImage.setImageResource(R.drawable.account_video_hd_red);
								alarmImageState=2;
							}
							else
							{
								alarmImage.setImageResource(R.drawable.account_video_hd_red);
								alarmImageState=1;
							}
							handler.sendEmptyMessageDelayed(MSG_VIDEO_ALARM, 500);
						}
						break;
					case MSG_DISMISS_ALARM_IMAGE:
						alarmImage.setVisibility(View.INVISIBLE);
						break;
					case MSG_SET_WIFI_SETTING:
						mCameraDriver.SetWifiConfig(mWIFIConfigure);
						break;
					case MSG_SET_SOUND_STATUS:
						// Sends the new state before flipping isMute: a muted view sends true and
						// becomes unmuted. After unmuting, a toast asks the user to raise the
						// volume if the music stream is below its maximum.
						functions.setSoundStatus(mCameraDriver,!isMute);
						isMute = !isMute;
						ShowMenuBottom();
						if(!isMute)
						{
							AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
							int maxV = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					        int curV = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					        Log.e("myu", "volMax volCur "+maxV+" "+curV);
					        if(maxV!=curV)
					        {
					        	Toast.makeText(AccountCameraVideoActivity.this, R.string.my_increase_volume, Toast.LENGTH_SHORT).show();
					        }
							
						}
						break;
					case MY_MESSAGE_START_CONNECT_LAN:
					{
						ConnectLan();
					}
					break;					
					case MY_MESSAGE_CONNECT_AP:
					{
			        	Log.e("myu", "isConnectingAP: "+isConnectingAP);
			        	if(isConnectingAP)
			        	{
			        		isStartConnectAP=false;
			        		isConnectingAP = false;
			        		
			        		isProgress=true;
			        		setUIToWait(true);
			        		new Thread(new Runnable(){

			        			public void run() {
			        				int numCount=15;
			            			for(;;)
			            			{
			            				WifiInfo info = wifi.getConnectionInfo();
			            				int ip = info.getIpAddress();
			            				@SuppressWarnings("unused")
										String ipString = String.format("%d.%d.%d.%d",  
			            						        (ip & 0xff),  
			            						        (ip >> 8 & 0xff),  
			            						        (ip >> 16 & 0xff),  
			            						        (ip >> 24 & 0xff));
			            				DhcpInfo di = wifi.getDhcpInfo();
			            				String gatewayIP = Formatter.formatIpAddress(di.gateway);
			            				Log.e("myu", "gateway Ip: "+gatewayIP);
			            				if(!gatewayIP.equals("0.0.0.0"))break;
			            				try
			            				{
			            					Thread.sleep(1000);
			            				}catch(InterruptedException e){e.printStackTrace();}
			            				numCount--;
			            				if((numCount--)<0)break;
			            			}
			            			DhcpInfo di = wifi.getDhcpInfo();
			            			String gatewayIP = Formatter.formatIpAddress(di.gateway);
			            			Log.e("myu", "gateway Ip: "+gatewayIP);
			            			// On the camera's own access point the gateway is the camera,
			            			// so its address becomes cameraIP. The password is reset to
			            			// the default, so a -8 result can still fall back to the
			            			// derived one.
			            			cameraIP=gatewayIP;
			            			cameraPassword="admin";
			            			handler.sendEmptyMessage(MY_MESSAGE_START_CONNECT_LAN);
			        			}
			            	}).start();
			        		
			        	}
					}
					break;
					case MSG_UPDATE_REC_BAR:
					{
						if(isRecPlay==0)break;
						if(isRecPlay==2)
						{
							int iBar = barRec.getProgress() + 1;

							if (iBar > barRec.getMax() ) 
								iBar = barRec.getMax();

							barRec.setProgress(iBar);
							
							int nMin = (int)(iBar/60);
					        int nSec = (int)(iBar%60);
					        
					        textRecCurTime.setText(String.format("%02d:%02d", nMin, nSec));
						}
						sendEmptyMessageDelayed(MSG_UPDATE_REC_BAR,1000);
					}
					break;
					case 4958145:
					{
						Toast toast = (Toast)msg.obj;
						toast.cancel();
					}
					break;
				}
				// Connect results carry the session id in arg2; a cancel or a newer connect has
				// changed requestSeq by then, so such results are skipped.
				if(msg.arg2==requestSeq)
				{
					switch(msg.what)
					{
						case MY_MESSAGE_CONNECT_CAMERA_LAN_RESULT:
						{
							// Result 0: mode 0 starts the video pipeline; mode 1 turns the streams
							// off and asks for the Wi-Fi config, whose reply opens the Wi-Fi
							// settings screen.
							if( msg.arg1 == 0 )
							{
								if(connectMode==0)
								{
									isProgress=false;
									setUIToWait(false);
									prepareForVideo();
								}
								else if(connectMode==1)
								{
									if(mCameraDriver !=null)
									{
										mCameraDriver.EnableVideoData(0) ;
										mCameraDriver.EnableAudioData(0);
		    							mCameraDriver.GetWifiConfig();
		    						}
								}	
							}
							else if( msg.arg1 == -8 )
							{
								String Password="";
								String yourString = ValtaBexApplication.camID2GroupName(cameraID);
								Log.e("myu", "camID2GroupName:"+yourString);
										
									try{
									byte[] bytesOfMessage = yourString.getBytes("UTF-8");
									MessageDigest md;
									
									md = MessageDigest.getInstance("MD5");
									byte[] thedigest = md.digest(bytesOfMessage);
									// Derivation only runs when the group name is exactly 16 UTF-8
									// bytes; otherwise Password stays empty. Bytes 15, 13, 14 and
									// 12 each add the decimal value 57 minus the byte (a byte of
									// 50 adds "7"), then the first and last MD5 bytes add two hex
									// digits each.
									if( (bytesOfMessage.length==16)  && (thedigest.length > 0) )
									{
										Password += (57-bytesOfMessage[15]);
										Password += (57-bytesOfMessage[13]);
										Password += (57-bytesOfMessage[14]);
										Password += (57-bytesOfMessage[12]);
										Password += String.format("%02X",thedigest[0]);
										Password += String.format("%02X",thedigest[thedigest.length - 1]);
										Log.e("myu", "converted password");
									}
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (NoSuchAlgorithmException e) {
										e.printStackTrace();
									}

								// The retry path changes cameraPassword, so a second -8 can no
								// longer take this branch and falls through to the password
								// prompt.
								if(cameraPassword.equals("admin"))
								{
									cameraPassword=Password;
									ConnectLan();
									
								}
								else
								{
				                	final Dialog dialogView = new Dialog(AccountCameraVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);        	
				            		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				            		dialogView.setContentView(R.layout.account_dialog_one_edittext);
				            		dialogView.setCancelable(false);
				            		
				            		
				            		TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
				            		textView.setText(getString(R.string.account_camera_password));
				            		final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
				            		editText.setText("");
				            		
				            		
				            	    Button buttonCancel  = (Button)dialogView.findViewById(R.id.button1);
				            	    Button buttonConfirm  = (Button)dialogView.findViewById(R.id.button2);
				            	    
				            	    buttonCancel.setOnClickListener(new OnClickListener(){
				            			public void onClick(View v) {
				            				
				            				dialogView.dismiss();
				            				MyFinish();
				            			} 
				            	    }); 
				            	    // Confirm retries with whatever was typed, including an empty
				            	    // string; Cancel disconnects and finishes.
				            	    buttonConfirm.setOnClickListener(new OnClickListener(){
				            			public void onClick(View v) {
				            				cameraPassword = editText.getText().toString();
				            				dialogView.dismiss();
				            				ConnectLan() ;
				            			} 
				            	    }); 
				            		dialogView.show();		
								}
							}
							else 
							{
								// Any other non-zero result ends the wait and shows a blocking
								// failure dialog whose button closes the screen.
								isProgress=false;
								setUIToWait(false);
								
								final Dialog dialogView = new Dialog(AccountCameraVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);        	
			            		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			            		dialogView.setContentView(R.layout.account_dialog);
			            		dialogView.setCancelable(false);
			            		TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
			            	    Button buttonCancel  = (Button)dialogView.findViewById(R.id.button1);
			            	    buttonCancel.setOnClickListener(new OnClickListener(){
			            			public void onClick(View v) {
			            				dialogView.dismiss();
			            				MyFinish();
			            			} 
			            	    }); 
			            		textView.setText(getString(R.string.NVT_connection_failed));
			            		dialogView.show();
							}
						}
						break;	
					}
				}
			}
		}
    };
    
	/**
	 * Receives CameraDriver events; it is registered in onCreate and shared with the settings
	 * screens through their static fields. It mostly turns events into messages for the UI
	 * handler, so both handlers together decide what each driver event does.
	 */
	final Handler handlerCameraDriver = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.e("myu", "cameraDriver handleMessage "+msg.what+" "+msg.arg1+" "+msg.arg2+" ");
			Log.e("myu", "mCameraDriver "+String.valueOf(mCameraDriver));
			Log.e("myu","accountcameravideo handleMessage isFinishing"+isFinishing());
			if(!isFinishing() && mCameraDriver != null)
			{
				Log.e("myu", "mCameraDriver.GetSessionID() , cameraSession "+mCameraDriver.GetSessionID()+" "+cameraSession);
				// ignore messages belonging to an older session
				if(mCameraDriver.GetSessionID() == cameraSession)
				{
					// DisconnectLan sets the driver's session id to 999999, so events that arrive
					// after a disconnect normally fail the session check above.
					switch(msg.what)
					{
						case 105:
							handler.sendEmptyMessage(MSG_NVT_SEIZED);
							break;
						case 116:
							handler.sendEmptyMessage(MSG_USER_SEIZED);
							break;
						case 201:
						{
							Message msg2 = new Message();
							msg2.arg2 = mCameraDriver.GetSessionID();
							msg2.what = MY_MESSAGE_CONNECT_CAMERA_LAN_RESULT;
							msg2.arg1 = msg.arg1;
							handler.sendMessage(msg2);
							if(connectMode==0)
							{
								mCameraDriver.RequestVideoSettings();
							}
							else
							{
								mCameraDriver.EnableVideoData(0);
								mCameraDriver.EnableAudioData(0);
							}
						}
						break;
						case 202:
							handler.sendEmptyMessage(MSG_CONNECTION_CLOSE);
							break;
						case 203:
							// The alarm blink only starts when the user's warning preference
							// allows it.
							if(SystemParameterUtil.isReceiveWarningInfo(AccountCameraVideoActivity.this))
							{
								Log.i("", "Neo VIF_MSG_NVT_WARNING");
								isAlarm = true;
								handler.sendEmptyMessage(MSG_VIDEO_ALARM);
							}
							break;
						case 207:
							Log.i("", "Neo: VideoForMap VIF_MSG_NVT_VIDEO_SETTING");
							// Caches the latest video settings; MSG_SET_VIDEO_QUALITY reads them
							// again before sending new ones.
							vs = mCameraDriver.GetVideoSettings();
							break;
						case 222:
							// Ends playback as a user click would, which also reopens the advanced
							// settings screen.
							OnClickEndRec(null);
							break;
						case 226:
							Log.i("", "Neo:In Settings, VIF_MSG_NVD_WIFI_CONFIG");
							// The event carries the raw Wi-Fi config bytes, which are stored for
							// the Wi-Fi settings screen.
							mWIFIConfigByte = (byte[])msg.obj;
							jumpToWIFISettingActivity();
							break;
						case 227:
						{
							Log.e("myu", "VIF_MSG_NVD_ALARM_CONFIG");
							// One AlarmConfigure is reused and re-parsed from each reply;
							// MSG_SET_ALARM_LEVEL edits this same object before sending it.
							if(mAlarmConfigure == null)
							{
								mAlarmConfigure = new AlarmConfigure();
							}
							mAlarmConfigure.Parse((byte[])msg.obj);
							Log.e("myu", "mAlarmConfigure.AlarmFilter: "+mAlarmConfigure.AlarmFilter);
							// Default rule: armed only when AlarmFilter is 0 and motion detection
							// is on. The alternative rule chosen by the product-name check looks
							// only at AlarmFilter: 0 is armed, 3 disarmed, and other values leave
							// isSecurityEnable unchanged.
							if(!"Wiseye".equals("AlarmSecur") && !"Wiseye".equals("CloudAlarmCam"))
							{
								if(mAlarmConfigure.AlarmFilter == 0 && mAlarmConfigure.MotionDetectEnable == 1)
								{
									isSecurityEnable = true;
									runOnUiThread(new Runnable() {
										public void run() {
											ImageView armStatus = (ImageView)findViewById(R.id.arm_status);
											armStatus.setBackgroundResource(R.drawable.arm_status);
											armStatus.setVisibility(View.VISIBLE);
										}
									});
								}
								else
								{
									isSecurityEnable = false;
									runOnUiThread(new Runnable() {
										public void run() {
											ImageView armStatus = (ImageView)findViewById(R.id.arm_status);
											armStatus.setBackgroundResource(R.drawable.disarm_status);
											armStatus.setVisibility(View.INVISIBLE);
										}
									});
								}
							}
							else
							{
								if(mAlarmConfigure.AlarmFilter == 0)
								{
									isSecurityEnable = true;
									runOnUiThread(new Runnable() {
										public void run() {
											ImageView armStatus = (ImageView)findViewById(R.id.arm_status);
											armStatus.setBackgroundResource(R.drawable.arm_status);
											armStatus.setVisibility(View.VISIBLE);
										}
									});
								}
								else if(mAlarmConfigure.AlarmFilter == 3)
								{
									isSecurityEnable = false;
									runOnUiThread(new Runnable() {
										public void run() {
											ImageView armStatus = (ImageView)findViewById(R.id.arm_status);
											armStatus.setBackgroundResource(R.drawable.disarm_status);
											armStatus.setVisibility(View.INVISIBLE);
										}
									});
								}
							}
						}
						break;
						case 232:
						{
							Log.e("myu", "VIF_MSG_NVD_PTZ_CONFIG");
							// Only a reply requested by the PTZ button (state 1) updates the
							// overlay; the state then becomes 2 so a second tap on the PTZ button
							// hides it.
							if(buttonPTZState==1)
							{
								buttonPTZState=2;
								runOnUiThread(new Runnable() {
									public void run() {
										if(mCameraDriver == null)
											return;
										PTZConfigure myPTZConfigure = mCameraDriver.getPTZcfg();
										boolean isPreset1 = false;
										boolean isPreset2 = false;
										boolean isPreset3 = false;
										// Each preset slot 1 to 3 found in the config gets the
										// highlighted icon and a click that turns the camera to
										// it; missing slots get the plain icon and no click
										// handler.
										for(int i = 0; i < myPTZConfigure.PrepointCount; i++)
										{
											Log.e("myu", "myPTZConfigure.PreSetPoint "+myPTZConfigure.PreSetPoint[i].nIndex+" "
													+myPTZConfigure.PreSetPoint[i].x_off+" "+myPTZConfigure.PreSetPoint[i].y_off);
											if(myPTZConfigure.PreSetPoint[i].nIndex == 1)
												isPreset1 = true;
											if(myPTZConfigure.PreSetPoint[i].nIndex == 2)
												isPreset2 = true;
											if(myPTZConfigure.PreSetPoint[i].nIndex == 3)
												isPreset3 = true;
										}
										if(isPreset1)
										{
											buttonPTZ1.setImageResource(R.drawable.ptz_1_1);
											buttonPTZ1.setOnClickListener(new OnClickListener() {
												public void onClick(View v) {
													if(mCameraDriver != null)
														mCameraDriver.TurnToPresetPoint(1);
												}
											});
										}
										else
										{
											buttonPTZ1.setImageResource(R.drawable.ptz_1);
											buttonPTZ1.setOnClickListener(null);
										}
										if(isPreset2)
										{
											buttonPTZ2.setImageResource(R.drawable.ptz_2_1);
											buttonPTZ2.setOnClickListener(new OnClickListener() {
												public void onClick(View v) {
													if(mCameraDriver != null)
														mCameraDriver.TurnToPresetPoint(2);
												}
											});
										}
										else
										{
											buttonPTZ2.setImageResource(R.drawable.ptz_2);
											buttonPTZ2.setOnClickListener(null);
										}
										if(isPreset3)
										{
											buttonPTZ3.setImageResource(R.drawable.ptz_3_1);
											buttonPTZ3.setOnClickListener(new OnClickListener() {
												public void onClick(View v) {
													if(mCameraDriver != null)
														mCameraDriver.TurnToPresetPoint(3);
												}
											});
										}
										else
										{
											buttonPTZ3.setImageResource(R.drawable.ptz_3);
											buttonPTZ3.setOnClickListener(null);
										}
										buttonPTZ1.setVisibility(View.VISIBLE);
										buttonPTZ2.setVisibility(View.VISIBLE);
										buttonPTZ3.setVisibility(View.VISIBLE);
										buttonPTZAdd.setVisibility(View.VISIBLE);
										// The add button opens a slot chooser: picking a slot
										// highlights it, and Set stores the camera's current
										// position in that slot, hides the whole PTZ overlay and
										// asks for the config again.
										buttonPTZAdd.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												selectedPTZIndex = 0;
												layoutSetPTZ.setVisibility(View.VISIBLE);
												buttonSetPTZ1.setImageResource(R.drawable.ptz_1);
												buttonSetPTZ2.setImageResource(R.drawable.ptz_2);
												buttonSetPTZ3.setImageResource(R.drawable.ptz_3);
												buttonCancelPTZ.setOnClickListener(new OnClickListener() {
													public void onClick(View v) {
														layoutSetPTZ.setVisibility(View.GONE);
													}
												});
												buttonSetPTZ1.setOnClickListener(new OnClickListener() {
													public void onClick(View v) {
														selectedPTZIndex = 1;
														buttonSetPTZ1.setImageResource(R.drawable.ptz_1_1);
														buttonSetPTZ2.setImageResource(R.drawable.ptz_2);
														buttonSetPTZ3.setImageResource(R.drawable.ptz_3);
													}
												});
												buttonSetPTZ2.setOnClickListener(new OnClickListener() {
													public void onClick(View v) {
														selectedPTZIndex = 2;
														buttonSetPTZ1.setImageResource(R.drawable.ptz_1);
														buttonSetPTZ2.setImageResource(R.drawable.ptz_2_1);
														buttonSetPTZ3.setImageResource(R.drawable.ptz_3);
													}
												});
												buttonSetPTZ3.setOnClickListener(new OnClickListener() {
													public void onClick(View v) {
														selectedPTZIndex = 3;
														buttonSetPTZ1.setImageResource(R.drawable.ptz_1);
														buttonSetPTZ2.setImageResource(R.drawable.ptz_2);
														buttonSetPTZ3.setImageResource(R.drawable.ptz_3_1);
													}
												});
												buttonSetPTZ.setOnClickListener(new OnClickListener() {
													public void onClick(View v) {
														if(selectedPTZIndex != 0 && mCameraDriver != null)
														{
															mCameraDriver.SetCurrentPosAsPresetPoint(selectedPTZIndex);
															layoutSetPTZ.setVisibility(View.GONE);
															buttonPTZ1.setVisibility(View.GONE);
															buttonPTZ2.setVisibility(View.GONE);
															buttonPTZ3.setVisibility(View.GONE);
															buttonPTZAdd.setVisibility(View.GONE);
															buttonPTZState = 0;
															mCameraDriver.GetPTZConfigure();
														}
													}
												});
											}
										});
									}
								});
							}
						}
						break;
					}
				}
			}
		}
	};
    
	/**
	 * Stops video and audio data while the screen is hidden; onResume turns them back on.
	 */
	protected void onStop() {
		mCameraDriver.EnableVideoData(0);
		mCameraDriver.EnableAudioData(0);
		super.onStop();
	}
	
    private void playSnapVoice()
    {
        MediaPlayer mediaPlay = MediaPlayer.create(AccountCameraVideoActivity.this, R.raw.snapvoice);
        try {
                if (mediaPlay != null) {
                    mediaPlay.stop();
                }
                mediaPlay.prepare();
                mediaPlay.start();
        } catch (Exception e) {
        }
        mediaPlay.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer arg0) {
				try
				{
					arg0.release();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}    	
        });
        mediaPlay.setOnErrorListener( new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				try
				{
					arg0.release();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				return false;
			}   	
        });
    }
    
    private String currentTimeStr()
    {
    	Date now = new Date();
    	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-ddHHmmssSSS");
    	String dateStr = dateFormat.format(now);
    	return dateStr;
    }
    
    /**
     * Saves videoFrame to external storage and returns 1 when written, 0 when no storage is
     * mounted, -1 when a folder or file cannot be created, and -2 when less than 1 MiB is free.
     * lastonly 0 writes a timestamped file plus the camera's latest copy; any other value writes
     * only the latest copy, silently.
     */
    public int snapshot(Bitmap videoFrame,int lastonly)
    {
        FileOutputStream fos = null;
        FileOutputStream fosLast = null;
        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
            	return 0;
            }
            else
            {
            	if(lastonly==0)
            		playSnapVoice();

            	File sdCardDir = Environment.getExternalStorageDirectory();  
            	StatFs statFs = new StatFs(sdCardDir.getPath());  
            	long blockSize = statFs.getBlockSize();  
            	long blocks = statFs.getAvailableBlocks();  
            	// Free space is available blocks times block size; for example 200 blocks of 4096
            	// bytes is 819200, under the 1048576-byte limit, so the call returns -2.
            	long availableSpare = blocks * blockSize;  
            	if(availableSpare < 1048576){
            		return -2;
            	}
            	String dir = sdCardDir.getPath() + "/" + SNAP_DIR_PATH+ "/"+cameraID;  
            	File dirFile  = new File(dir); 
            	if(!dirFile.exists()){
            		boolean result = dirFile.mkdirs();
            		if(!result){
            			Log.i("snap", "snap x create dir failure");
            			return -1;
            		}
            	}
            	
            	// The latest copy lives one folder up, named after the camera id, and is
            	// overwritten by every snapshot of that camera.
            	String dir_last = sdCardDir.getPath() + "/" + SNAP_DIR_PATH+ "/";
            	File dirFilelast = new File(dir_last);
            	if(!dirFilelast.exists()){
            		boolean resultLast = dirFilelast.mkdirs();
            		if(!resultLast){
            			Log.i("snap", "snap create dir last failure");
            			return -1;
            		}
            	}
            	Log.i("snap", "snap dir:" + dir);
            	Log.i("snap", "snap dir last:" + dir_last);

            	// The format comes from user settings; "png" selects PNG and any other value JPEG,
            	// both at quality 100.
            	String format = SystemParameterUtil.getSnapFormat(this);
            	String fileName = currentTimeStr()+"."+ format;
            	String fileNameLast = cameraID+"."+ format;
            	Log.i("snap", "snap filename:　" + fileName+" " + fileNameLast);
            	if(lastonly==0)
            		fos = new FileOutputStream  (new File(dirFile,fileName));
            	fosLast = new FileOutputStream  (new File(dirFilelast,fileNameLast));
            	if (format.equals("png"))
            	{
            		if(lastonly==0)
            			videoFrame.compress(Bitmap.CompressFormat.PNG, 100, fos);
            		videoFrame.compress(Bitmap.CompressFormat.PNG, 100, fosLast);
            	}
            	else
            	{
            		if(lastonly==0)
            			videoFrame.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                	videoFrame.compress(Bitmap.CompressFormat.JPEG, 100, fosLast) ;
            	}
            	return 1;
            }
        } catch (FileNotFoundException e1) {
        	return -1;
        } finally {
            // Both streams are closed here whether the method returns a result or an exception
            // escapes; close errors are ignored.
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                }
            if (fosLast != null)
                try {
                    fosLast.close();
                } catch (IOException e) {
                }
        }
    }

	public void OnClickMyBack(View v) {
		// During playback, Back leaves playback instead of closing the screen.
		if(isRecPlay!=0)
		{
			OnClickEndRec(null);
		}
		else
		{
			MyFinish();
		}
   	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware Back key follows the same rule; key repeats are ignored and the event is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(isRecPlay!=0)
			{
				OnClickEndRec(null);
			}
			else
			{
				MyFinish();
			}
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("myu", "AccountCameraVideoActivity onCreate isRecPlay"+isRecPlay);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		setContentView(R.layout.ui_main);
		setVolumeControlStream(AudioManager.STREAM_SYSTEM);
		setContentView(R.layout.account_camera_video);
		
		layoutRecPlay = (FrameLayout)findViewById(R.id.layoutRecPlay);
		layoutLive = (RelativeLayout)findViewById(R.id.layoutLive);
		textRecName=(TextView)layoutRecPlay.findViewById(R.id.textView2);
		textRecCurTime=(TextView)layoutRecPlay.findViewById(R.id.textView3);
		textRecTotalTime=(TextView)layoutRecPlay.findViewById(R.id.textView4);
		barRec=(SeekBar)layoutRecPlay.findViewById(R.id.seekBar1);
		buttonRec=(Button)layoutRecPlay.findViewById(R.id.button9);
		barRec.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
	            @Override
	            public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
	            }
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }
	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	                RecordPlayCtrlParam mRecordParam = new RecordPlayCtrlParam();
	                mRecordParam.Offset = seekBar.getProgress() * 100 / seekBar.getMax(); //percentage
	                Log.i("", "myRecord play :percentage to int:" + mRecordParam.Offset);
	                mRecordParam.FilterRate = 1;
	                mRecordParam.Speed = -1;
	                mRecordParam.PlayMode = -1;
	                mCameraDriver.RequestPlayRemoteRecordCtrl(mRPSR.pid, 0, mRecordParam, recordMark);
	        }
		});
		buttonRec.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Play/pause toggle: while playing (2), it sends control code 2 and shows the play
				// icon; from any other state it sends code 3 and marks playback as playing.
				if(isRecPlay == 2){	//state of playing
					buttonRec.setBackgroundResource(R.drawable.account_rec_play);					
					isRecPlay = 3; //Paused
					RecordPlayCtrlParam mRecordParam = new RecordPlayCtrlParam(-1);
        			mCameraDriver.RequestPlayRemoteRecordCtrl(mRPSR.pid, 2, mRecordParam, recordMark); //pause					
					
				}else{
					buttonRec.setBackgroundResource(R.drawable.account_rec_pause);
					isRecPlay = 2;	//playing
					RecordPlayCtrlParam mRecordParam = new RecordPlayCtrlParam(-1);
        			mCameraDriver.RequestPlayRemoteRecordCtrl(mRPSR.pid, 3, mRecordParam, recordMark); //start
				}
			}
		});
		
		
		// The five bottom buttons post the same messages as the options menu items: quality,
		// microphone, sound, arm state and settings.
		layoutMenuBottom=(LinearLayout)findViewById(R.id.layoutMenuBottom);
		layoutMenuBottom.setVisibility(View.INVISIBLE);
		
		bottom1 = (Button)findViewById(R.id.button3);
		bottom2 = (Button)findViewById(R.id.button4);
		bottom3 = (Button)findViewById(R.id.button5);
		bottom4 = (Button)findViewById(R.id.button6);
		bottom5 = (Button)findViewById(R.id.button7);
		
		bottom1.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
					handler.sendEmptyMessage(MSG_SET_VIDEO_QUALITY);
			}
		});
		bottom2.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				handler.sendEmptyMessage(MSG_SET_MIC_STATUS);
			}
		});
		bottom3.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				handler.sendEmptyMessage(MSG_SET_SOUND_STATUS);
			}
		});
		
		bottom4.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				handler.sendEmptyMessage(MSG_SET_ALARM_LEVEL);
			}
		});
		
		// Opening settings also hides the overlay controls, so they are not left on screen when
		// the user returns.
		bottom5.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				layoutMenuBottom.setVisibility(View.GONE);
				handler.sendEmptyMessage(MSG_REQUEST_SETTINGS);
				buttonPTZ.setVisibility(View.INVISIBLE);
				snapshot.setVisibility(View.INVISIBLE);
				zoom_percentage.setVisibility(View.INVISIBLE);
				zoomControls.hide();
			}
		});
		snapshot=(ImageButton)findViewById(R.id.snapshot);
		buttonPTZ=(ImageButton)findViewById(R.id.ImageButton01);
		buttonSetPTZ1=(ImageButton)findViewById(R.id.imageButton2);
		buttonSetPTZ2=(ImageButton)findViewById(R.id.imageButton3);
		buttonSetPTZ3=(ImageButton)findViewById(R.id.imageButton4);	
		buttonCancelPTZ=(Button)findViewById(R.id.button1);
		buttonSetPTZ=(Button)findViewById(R.id.button2);
		layoutSetPTZ=(LinearLayout)findViewById(R.id.layoutSetPTZ);
		
		buttonPTZ1=(ImageButton)findViewById(R.id.ImageButton02);
		buttonPTZ2=(ImageButton)findViewById(R.id.ImageButton03);
		buttonPTZ3=(ImageButton)findViewById(R.id.ImageButton04);
		buttonPTZAdd=(ImageButton)findViewById(R.id.ImageButton05);
		zoom_percentage=(TextView)findViewById(R.id.zoom_percentage);
		zoomControls = (ZoomControls)findViewById(R.id.zoomControls);
	    
	      
		// The overlay starts hidden; a tap in live view shows it.
		buttonPTZ.setVisibility(View.INVISIBLE);
		layoutMenuBottom.setVisibility(View.GONE);
		layoutSetPTZ.setVisibility(View.GONE);
		buttonPTZ1.setVisibility(View.GONE);
		buttonPTZ2.setVisibility(View.GONE);
		buttonPTZ3.setVisibility(View.GONE);
		buttonPTZAdd.setVisibility(View.GONE);
		buttonPTZState=0;
		// The PTZ button asks for the preset config from state 0 and hides the preset buttons from
		// state 2. In state 1 a reply is pending and taps are ignored.
		buttonPTZ.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(buttonPTZState==0)
				{
					buttonPTZState=1;
					if(mCameraDriver!=null)
						mCameraDriver.GetPTZConfigure();
				}
				else if(buttonPTZState==2)
				{
					buttonPTZ1.setVisibility(View.GONE);
					buttonPTZ2.setVisibility(View.GONE);
					buttonPTZ3.setVisibility(View.GONE);
					buttonPTZAdd.setVisibility(View.GONE);
					buttonPTZState=0;
				}
			}
		});
		snapshot.setVisibility(View.INVISIBLE);
		zoom_percentage.setVisibility(View.INVISIBLE);
		zoomControls.hide(); 
		snapshot.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Log.d("snapshot","snapshot event");
				// Snapshots need a driver; without one only a toast is shown.
				if(mCameraDriver == null){
					Toast.makeText(AccountCameraVideoActivity.this, R.string.HAS_NOT_CONNECT_CAMERA, Toast.LENGTH_SHORT).show();
					return;
				}
				
				handler.sendEmptyMessage(MSG_SNAPSHOT);
			}
		});
		
		zoomControls.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) {
					handler.sendEmptyMessage(MSG_ZOOM_IN);
				}
		});
		zoomControls.setOnZoomOutClickListener(new OnClickListener() {
			public void onClick(View v) {
				handler.sendEmptyMessage(MSG_ZOOM_OUT);
			}
		});
		 alarmImage = (ImageView)findViewById(R.id.alarm_Image);
		// Resets the static received-byte counter so the data figure in the status text covers
		// only this screen.
		CameraDriver.numByteRecv = 0;
		try
		{
			Log.e("myu","AccountCameraVideoActivity onCreate new CameraDriver");
			// The driver and its event handler exist before any connect starts, so the connect
			// result cannot be missed.
			mCameraDriver = new CameraDriver() ;	
			mCameraDriver.AddMessageHandle(handlerCameraDriver) ;
		}
		catch(Exception e){e.printStackTrace(); }
		functions = new Functions();
		mStreamPlay = new StreamPlayer();
		try{
			mAudioProcess = new AudioWrapper();
		}catch(Exception e){e.printStackTrace();}		
		// The decoder and stream player must exist before the surface callback is added, because
		// surfaceCreated hands the holder to them.
		mVideoProcess = new VideoForPhone();
		mVideoLocal = (SurfaceView)findViewById(R.id.VideoWindow);        
		SurfaceHolder holder = mVideoLocal.getHolder();      
		holder.addCallback(this);
		try {
			mAudioProcess = new AudioWrapper();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
        wifi=(WifiManager)getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on because the access-point path and the DHCP gateway lookup rely on
        // it.
        if(!wifi.isWifiEnabled())
        {
        	wifi.setWifiEnabled(true);
        }
    	
    	// This receiver only logs supplicant state changes and authentication errors; it does not
    	// change any state.
    	registerReceiver(new BroadcastReceiver()
    	{ 
    	@Override 
    	public void onReceive(Context c, Intent intent) 
    	{ 
    	String action = intent.getAction(); 
    	
    	
    	if(action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
    	{
    		Log.d("WifiReceiver", ">>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<");
    		SupplicantState supl_state=((SupplicantState)intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
    		switch(supl_state) 
        	{ 
        	case ASSOCIATED:Log.i("SupplicantState", "ASSOCIATED");
        	break;
        	case ASSOCIATING:Log.i("SupplicantState", "ASSOCIATING");break;
        	case COMPLETED:Log.i("SupplicantState", "Connected");break;
        	case DISCONNECTED:Log.i("SupplicantState", "Disconnected");break;
        	case DORMANT:Log.i("SupplicantState", "DORMANT");break;
        	case FOUR_WAY_HANDSHAKE:Log.i("SupplicantState", "FOUR_WAY_HANDSHAKE");break;
        	case GROUP_HANDSHAKE:Log.i("SupplicantState", "GROUP_HANDSHAKE");break;
        	case INACTIVE:Log.i("SupplicantState", "INACTIVE");break;
        	case INVALID:Log.i("SupplicantState", "INVALID");break;
        	case SCANNING:Log.i("SupplicantState", "SCANNING");break;
        	case UNINITIALIZED:Log.i("SupplicantState", "UNINITIALIZED");break;
        	default:Log.i("SupplicantState", "Unknown");break;
        	} 
        	int supl_error=intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1); 
        	if(supl_error==WifiManager.ERROR_AUTHENTICATING) 
        	{ 
        		Log.i("ERROR_AUTHENTICATING", "ERROR_AUTHENTICATING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"); 
        	} 
    	   	}
      	}
    	}, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
    	
    	// Every "connected" network broadcast posts MY_MESSAGE_CONNECT_AP; the handler ignores it
    	// unless ConnectAP is waiting for the camera's network.
    	registerReceiver(new BroadcastReceiver()
    	{
    	public void onReceive(Context c, Intent intent) 
    	{ 
    	NetworkInfo info=(NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO); 
    	boolean connected=info.isConnected(); 
    	
    	if(connected)
    	{
    		handler.sendEmptyMessage(MY_MESSAGE_CONNECT_AP);
    	}
    	}
    	}, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    	 
		Log.e("myu", "after Click connectMode "+connectMode+" "+cameraIP+" "+cameraID+" "+cameraAP );
		
		if (connectMode==0||connectMode==1) 
		{
			Log.e("myu", "1 after Click connectMode "+connectMode+" "+cameraIP+" "+cameraID+" "+cameraAP );
			if(cameraIP.length()>0 && !cameraIP.equals("0.0.0.0"))
			{
				Log.e("myu", "2 after Click connectMode "+connectMode+" "+cameraIP+" "+cameraID+" "+cameraAP );
				cameraPassword="admin";
				ConnectLan();
			}
			else
			{
				Log.e("myu", "3 after Click connectMode "+connectMode+" "+cameraIP+" "+cameraID+" "+cameraAP );
				if(cameraAP.length()>0)
				{
					Log.e("myu", "4 after Click connectMode "+connectMode+" "+cameraIP+" "+cameraID+" "+cameraAP );
					ConnectAP();
				}
			}
			
		} 
		else if (connectMode==2) 
		{
			Log.e("myu", "5 after Click connectMode "+connectMode+" "+cameraIP+" "+cameraID+" "+cameraAP );
		}
		
		
		Log.e("myu", "6 after Click connectMode "+connectMode+" "+cameraIP+" "+cameraID+" "+cameraAP );
		
	}

	/**
	 * Joins the camera's own Wi-Fi network on a worker thread. The flags it sets tell the
	 * network-state handler to look up the gateway and connect once the phone reports a
	 * connection.
	 */
	private void ConnectAP()
	{
		Log.e("myu", "ConnectAP");
		
		isProgress=true;
		setUIToWait(true);
		
		Thread workThread = new Thread(new Runnable() {
			public void run() {
	    		isStartConnectAP=true;
	    		isConnectingAP = true;
	    		Log.e("myu", "set isConnectingAP: "+isConnectingAP);
				
				wifi=(WifiManager)getSystemService(Context.WIFI_SERVICE);
				lastConnectWifi=wifi.getConnectionInfo();
				// Drops the current network and removes every saved network whose SSID contains
				// the access-point name, so only the fresh configuration below applies.
				wifi.disconnect();
	    		
	    		List<WifiConfiguration> list = wifi.getConfiguredNetworks();  
	    		for( int i = 0; i < list.size(); i++ ) {  
	    			WifiConfiguration wc = list.get(i);
	    			if( wc.SSID.contains(cameraAP) ) {  
	    				boolean res = wifi.removeNetwork(wc.networkId);
	    				Log.d("WifiPreference", "Remove Network returned "+ssidConnect+" "+wc.networkId+" "+ wc.SSID + " " +res);
	    			}  
	    		} 
	    		isConnectingSSID=true;
	    		WifiConfiguration wc = new WifiConfiguration();
	    		ssidConnect=cameraAP;
	    		// WifiConfiguration expects the SSID and pre-shared key wrapped in double quotes.
	    		wc.SSID = "\""+cameraAP+"\"";
	    		
				wc.preSharedKey = "\""+"12345678"+"\"";		
					
				// WPA2-PSK settings with TKIP and CCMP ciphers; the SSID is marked hidden so the
				// phone probes for it even when it is not broadcast.
				wc.hiddenSSID = true; 
				wc.status = WifiConfiguration.Status.ENABLED; 
				
				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP); 
				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP); 

				wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK); 
				wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP); 
				wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP); 
				wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN); 
				
				
				int res = wifi.addNetwork(wc); 
				Log.d("WifiPreference", "add Network returned " + res ); 
				// Passing true to enableNetwork disables the other saved networks, so the phone
				// joins the camera's network.
				boolean b = wifi.enableNetwork(res, true); 
				Log.d("WifiPreference", "enableNetwork returned " + b ); 
			}
		});
		
		workThread.start();
	}
	
	/**
	 * Starts a LAN connection without blocking the UI. The worker opens a new session equal to the
	 * bumped requestSeq and clears the bit-rate history. The direct connect uses port 9996; its
	 * return value is only logged, and the outcome arrives later as a driver event.
	 */
	private void ConnectLan()
	{
		isProgress = true ;
		setUIToWait(true);

		Thread workThread = new Thread(new Runnable() {
			
			public void run() {
				requestSeq++;
				cameraSession = requestSeq;
				mCameraDriver.SetSessionID(cameraSession);
				iBPS = 0;
				listBPS.clear();
				int retValue = mCameraDriver.ConnectCameraDirectly(cameraIP, 9996, cameraPassword,null,0) ;	
				Log.e("myu", "mCameraDriver.ConnectCameraDirectly return "+retValue);
			}
		}) ;
		workThread.start();
		
	}
	/**
	 * Tears down the connection on a worker thread and tags its result message with a fresh
	 * sequence number.
	 */
	public void DisconnectLan()
	{
		isProgress = true ;
		setUIToWait(true);
		
		final int seq = ++requestSeq;
		Thread workThread = new Thread(new Runnable() {
			
			public void run() {
				int retValue = 0 ;
				// The session id is changed before anything else, so driver events produced while
				// tearing down are dropped by handlerCameraDriver.
				mCameraDriver.SetSessionID(999999);
				mCameraDriver.EnableVideoData(0);
				mCameraDriver.EnableAudioData(0);
				if(mAudioProcess != null)
				{
					mAudioProcess.EnableAudioPlayer(false);
					if(isStartAudioCapture)
					{
						mAudioProcess.StopAudioCapture();
					}
				}
				mStreamPlay.Stop();
				mVideoProcess = null;
				mAudioProcess.DisableAudioPlayer();
				mAudioProcess =null;
				mStreamPlay =null;
				
				// The event handler is detached before DisConnect, so the disconnect's own events
				// do not reach this activity.
				mCameraDriver.RemoveMessageHandle(handlerCameraDriver);
				
				Message msg = new Message() ;
				msg.arg2 = seq ;
				mCameraDriver.DisConnect();
				msg.what = MY_MESSAGE_DISCONNECT_CAMERA_LAN_RESULT ;
				msg.arg1 = retValue ;
				handler.sendMessage(msg) ;	
			}
		}) ;
		workThread.start();
		
	}
	@SuppressWarnings("deprecation")
	public void prepareForVideo() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ;
		Log.i("",
				"Draco----begin-to-prepareForVideo-----");
		Log.i("", "Neo : prepareforvideo started");
		mStreamPlay.SetAudioDisplayCallback(mAudioProcess);
		mAudioProcess.EnableAudioPlayer(true);
		mAudioProcess.SetDataCallback(mCameraDriver);
		mCameraDriver.EnableVideoData(1);
		if(!isMute)
		{
			mCameraDriver.EnableAudioData(1);
		}
		else
			mCameraDriver.EnableAudioData(0);
		mCameraDriver.SetVideoCallback(mStreamPlay);
		mCameraDriver.SetAudioCallback(mStreamPlay);
		
		handler.sendEmptyMessage(MSG_GET_ALARM_SETTING);
		handler.sendEmptyMessage(MSG_GET_MEDIABYTE);
		
		try {
				// A failed player start is only logged, so the rest of the setup still runs.
				mStreamPlay.Start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		mGestureDetector = new GestureDetector(new SimpleOnGestureListener()
				{
			private long event_time = 0;
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				
				Log.i("", "Neo : GestureDetector started");
				// A drag longer than a fifth of the screen (256 px on a 1280 px wide screen) sends
				// one movement command: 4 for a leftward drag, 3 rightward, 2 upward, 1 downward.
				// onScroll fires many times per drag with the same first event, so event_time
				// limits each drag to one command, and none is sent during playback.
				if ((e1.getX() - e2.getX()) > screenWidth / 5)
				{	
						if(event_time != e1.getEventTime())
						{
						if(isRecPlay == 0)
							mCameraDriver.SendCameraCommand(4);
						event_time = e1.getEventTime();
						}
				} 
				else if ((e2.getX() - e1.getX()) > screenWidth / 5) 
				{
						if(event_time != e1.getEventTime())
						{
							event_time = e1.getEventTime();
							if(isRecPlay == 0)
								mCameraDriver.SendCameraCommand(3);
						}	
				}
				else if ((e1.getY() - e2.getY()) > screenHeight / 5) 
				{
						if(event_time != e1.getEventTime())
						{

							event_time = e1.getEventTime();
						
							if(isRecPlay == 0)
							mCameraDriver.SendCameraCommand(2);//up
						}
				} 
				else if ((e2.getY() - e1.getY()) > screenHeight / 5)
				{
						if(event_time != e1.getEventTime())
						{
							event_time = e1.getEventTime();
					
							if(isRecPlay == 0)
								mCameraDriver.SendCameraCommand(1);	//down
						}	
				}
				
				return false;
			}
		});
	}
	/**
	 * Plays the default alarm ringtone on the alarm stream. Preparing is skipped when the alarm
	 * volume is zero; the player is kept in mMediaplayer for stopAlarmRing.
	 */
	private void beginAlarmRing() {
		Log.i("", "Draco---Alarm-begin----");
		if (mMediaplayer == null) {
			mMediaplayer = new MediaPlayer();
		}
		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_ALARM);
		try {
			mMediaplayer.setDataSource(AccountCameraVideoActivity.this,
					alert);
			final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaplayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaplayer.setLooping(false);
				mMediaplayer.prepare();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (true)
			mMediaplayer.start();
	}
	/**
	 * Stops the alarm ringtone only if it is playing; the player is kept, not released.
	 */
	private void stopAlarmRing() {
		Log.i("", "Draco---Stiop-right now----");
		if (mMediaplayer != null) {
			if (mMediaplayer.isPlaying()) {
				mMediaplayer.stop();
				Log.i("", "Draco---Alarm--had stop---");
			}
		}
	}



	private void beginVoiceViberate()
	{
		if( mVibrator != null )
			mVibrator.cancel() ;
		mVibrator = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE) ;
		mVibrator.vibrate(300) ;
	}
	private void stopVoiceViberate()
	{
		if( mVibrator != null )
				mVibrator.cancel() ;
	}
	private void jumpToWIFISettingActivity() {
		
		if(AccountSettingWifiActivity.isOpen==0)
		{
			AccountSettingWifiActivity.isOpen=1;
			AccountSettingWifiActivity.mCameraDriver=mCameraDriver;
			
			Intent intent=new Intent(AccountCameraVideoActivity.this,AccountSettingWifiActivity.class);
			
			Bundle bundle=new Bundle();
			bundle.putByteArray("WIFIConfigByte",mWIFIConfigByte);
			intent.putExtras(bundle);
			
			startActivityForResult(intent , REQUEST_TO_WIFISETTING);
		}
	}
	/**
	 * Any touch first stops the alarm blink. The gesture detector sees the event next; if it does
	 * not consume it, touch-down hides all overlay controls and resets the PTZ state, and touch-up
	 * decides whether it was a tap.
	 */
	public boolean onTouchEvent(MotionEvent event){
		if(isAlarm)
		{
			isAlarm=false;
			handler.sendEmptyMessage(MSG_DISMISS_ALARM_IMAGE);
		}
		Log.i("", "touch event");
		if(mGestureDetector != null) {
			if (mGestureDetector.onTouchEvent(event))
				return true;
			else
			{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
				{
					Log.e("myu gest", "ACTION_DOWN");
					downX = event.getX();    //Set  start X point
					downY = event.getY();    //Set  start Y point
					LinearLayout layout = (LinearLayout)findViewById(R.id.data_layout);
					zoomControls.setVisibility(View.GONE);
					snapshot.setVisibility(View.GONE);
					buttonPTZ.setVisibility(View.GONE);
					layoutMenuBottom.setVisibility(View.GONE);
					layoutSetPTZ.setVisibility(View.GONE);
					buttonPTZ1.setVisibility(View.GONE);
					buttonPTZ2.setVisibility(View.GONE);
					buttonPTZ3.setVisibility(View.GONE);
					buttonPTZAdd.setVisibility(View.GONE);
					buttonPTZState=0;
					zoom_percentage.setVisibility(View.GONE);
					closeOptionsMenu();
				}
					break;
				case MotionEvent.ACTION_UP:
					Log.e("myu gest", "touch ACTION_UP 2");
					upX = event.getX(); //Get end X point
					upY = event.getY(); //Get end Y point
					float deltaX = downX-upX;
					float deltaY = downY-upY;
					Log.e("myu gest", "deltaX deltaY"+deltaX+" "+deltaY);
					// A tap is a touch that moves less than 50 px on both axes; moving 30 px
					// across and 10 px down counts, 60 px across does not. In live view a tap
					// toggles the overlay; during playback it toggles the playback bar.
					if(Math.abs(deltaX)<50.0f && Math.abs(deltaY)<50.0f)
					{
						Log.e("myu gest", "touch");
						if(isRecPlay==0)
						{
							isMenuOn =!isMenuOn;
							if(isMenuOn)
							{
								Log.e("myu", "menu show");
								zoomControls.show();
								zoomControls.setVisibility(View.VISIBLE);
								snapshot.setVisibility(View.VISIBLE);
								buttonPTZ.setVisibility(View.VISIBLE);
								layoutMenuBottom.setVisibility(View.VISIBLE);
								ShowMenuBottom();
								zoom_percentage.setVisibility(View.VISIBLE);
								LinearLayout layout = (LinearLayout)findViewById(R.id.data_layout);
								layout.setVisibility(View.VISIBLE);
								openOptionsMenu();
							}
							else
							{
								LinearLayout layout = (LinearLayout)findViewById(R.id.data_layout);
								
								closeOptionsMenu();
							}
						}
						else
						{
							int recVis=layoutRecPlay.getVisibility();
							if(recVis==View.VISIBLE)
								layoutRecPlay.setVisibility(View.GONE);
							else
								layoutRecPlay.setVisibility(View.VISIBLE);
						}
					}
					break;
				}
			}
		} 
		return super.onTouchEvent(event);
	}
	/**
	 * Requests a fresh alarm config, then relabels three bottom buttons by the current flags so
	 * each one names the action a press will take: SD/HD, arm/disarm, sound/mute.
	 */
	public void ShowMenuBottom()
	{
		handler.sendEmptyMessage(MSG_GET_ALARM_SETTING);
		runOnUiThread(new Runnable(){
            public void run() {
        		if(isHD)
            	{
					bottom1.setText(R.string.videoSD);
            		Drawable top = getResources().getDrawable(R.drawable.account_video_sd);
					bottom1.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            	}
            	else
            	{
					bottom1.setText(R.string.videoHD);
            		Drawable top = getResources().getDrawable(R.drawable.account_video_hd);
					bottom1.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            	}

            	if(!isSecurityEnable)
            	{
            		bottom4.setText(R.string.enable_alarm);
            		Drawable top = getResources().getDrawable(R.drawable.arm);
            		bottom4.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            	}
            	else
            	{
            		bottom4.setText(R.string.disable_alarm);
            		Drawable top = getResources().getDrawable(R.drawable.disarm);
            		bottom4.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            	}
            	
    			if(isMute)
    			{
                	bottom3.setText(R.string.sound);
    				Drawable top = getResources().getDrawable(R.drawable.icon_mute);
                	bottom3.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
    			}
    			else
    			{
                	bottom3.setText(R.string.mute);
    				Drawable top = getResources().getDrawable(R.drawable.icon_unmute);
                	bottom3.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
    			}
            }

		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			if(isHD)
			{
				menu.add(0, 99, 0, R.string.videoSD);
				menu.findItem(99).setIcon(R.drawable.account_video_sd);
			}
			else
			{
				menu.add(0, 99, 0, R.string.videoHD);
				menu.findItem(99).setIcon(R.drawable.account_video_hd);
			}
			menu.add(0, 4, 0, R.string.openMIC);
			menu.add(0, 5, 0, R.string.mute);

		if(!isSecurityEnable)
		{
			menu.add(0, 6, 0, R.string.enable_alarm);
			menu.findItem(6).setIcon(R.drawable.arm);
		}
		else
		{
			menu.add(0, 6, 0, R.string.disable_alarm);
			menu.findItem(6).setIcon(R.drawable.disarm);
		}
		menu.add(0, 9, 0, R.string.SETTINGS);		
		menu.findItem(9).setIcon(R.drawable.icon_settings);
		return false;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 99:
					handler.sendEmptyMessage(MSG_SET_VIDEO_QUALITY);
				break;
			case 4:
				handler.sendEmptyMessage(MSG_SET_MIC_STATUS);
				break;
			case 5:
				handler.sendEmptyMessage(MSG_SET_SOUND_STATUS);
				break;
			case 6:
				handler.sendEmptyMessage(MSG_SET_ALARM_LEVEL);
				break;
			case 9:
				handler.sendEmptyMessage(MSG_REQUEST_SETTINGS);
				break;
		}
		return false;
	}

	protected void onActivityResult(int requestCode, int resultCode , Intent data)
	{		
		Log.i("", "Neo: onActivityResult: "+resultCode);
		switch(requestCode)
		{
			case 1:
				if(resultCode==9999)
				{
					MyFinish();
				}
				break;
			case REQUEST_TO_WIFISETTING:
				MyFinish();
			
			break ;		
		}
	}
	
	
    
	/**
	 * Hands the new holder to the decoder each time the surface changes size or format.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		Log.i("", "Neo:surfaceChanged");
		mLocalVideoSurfaceHolder = holder;       
		mVideoProcess.setSurfaceHolder(mLocalVideoSurfaceHolder);
					    
	}

	/**
	 * The surface is ready, so the decoder gets the holder and is registered with the stream
	 * player as the place where decoded frames are shown.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("", "Neo:surfaceCreated");
		mLocalVideoSurfaceHolder = holder;
		Log.i("", "Neo:mVideoProcess:"+ mVideoProcess);
		Log.i("", "Neo:mLocalVideoSurfaceHolder:"+ mLocalVideoSurfaceHolder);
		mVideoProcess.setSurfaceHolder(mLocalVideoSurfaceHolder);
		mStreamPlay.SetVideoDisplayCallback(mVideoProcess);
		
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only forgets the holder here; the decoder and player are left as they are.
		mLocalVideoSurfaceHolder = null;
	}
}
