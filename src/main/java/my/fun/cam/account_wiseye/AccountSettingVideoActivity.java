/*
 * Loads a camera's video settings, lets the user edit resolution, bitrate, frame rate and one
 * on/off option, and writes them back. onCreate registers handlerCameraDriver with the driver and
 * asks for the settings on a worker thread. The driver answers with message 207, whose bytes are
 * parsed into mVideoSettings and forwarded to handler, which fills the form. OnClickSave copies
 * the form into mVideoSettings and sends it on another worker thread, whose result returns through
 * handler tagged with requestSeq. Every exit goes through MyFinish, which unregisters the driver
 * handler before finishing.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.VIF_DEF;
import com.ValtaBex.Core.VideoSettings;
import com.ralnoria.usersysclient.ERROR_CODE;

public class AccountSettingVideoActivity extends  Activity implements VIF_DEF {

	/**
	 * Private message codes used only between the worker or driver handler and handler.
	 */
	final int MY_MESSAGE_GET_VIDEO_SETTING_RESULT=11001;
	final int MY_MESSAGE_UPDATE_VIDEO_SETTING_RESULT=11002;
	/**
	 * Values offered by the pick lists on the bitrate and frame-rate fields.
	 */
	private static final String[] videoBitrate = {"128","256","512","1024"};
	private static final String[] videoFramerate = {"10","12","15","20"};
	private final Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Log.e("myu", "accountsettingvideo2 handleMessage isFinishing"+isFinishing());
			if(!isFinishing())
			{

				Log.e("myu", "handleMessage " + msg.what + " " + msg.arg2+" "+requestSeq);
				// Results tagged with an older requestSeq, for example after Back cancelled the
				// wait, are ignored.
				if (msg.arg2 == requestSeq) {
					switch(msg.what)
					{
					case MY_MESSAGE_GET_VIDEO_SETTING_RESULT:
						isProgress = false;
						setUIToWait(false);
						
						// With no settings loaded there is nothing to edit, so closing the error
						// dialog also closes the screen.
						if(msg.arg1 == 0)
							VideoSettingGot();
						else
						{
							final Dialog dialog = new Dialog(AccountSettingVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.account_dialog);
							dialog.setCancelable(false);

							TextView dialogText = (TextView)dialog.findViewById(R.id.textView2);

							Button dialogButtonCancel = (Button) dialog.findViewById(R.id.button1);
							dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									
									MyFinish();
								}
							});

							dialogText.setText(""+ERROR_CODE.CodeMessage(msg.arg1));

							dialog.show();	
						}						
						break;
					case MY_MESSAGE_UPDATE_VIDEO_SETTING_RESULT:
						isProgress = false;
						setUIToWait(false);
						
						if(msg.arg1 == 0)
						{
							// RESULT_OK tells the launching screen the save went through.
							setResult(RESULT_OK);
							MyFinish();
						}								
						else
						{
							// On a failed save the dialog only closes, leaving the form filled so
							// the user can try again.
							final Dialog dialog = new Dialog(AccountSettingVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.account_dialog);
							dialog.setCancelable(false);

							TextView dialogText = (TextView)dialog.findViewById(R.id.textView2);

							Button dialogButtonCancel = (Button) dialog.findViewById(R.id.button1);
							dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									
								}
							});

							dialogText.setText(""+ERROR_CODE.CodeMessage(msg.arg1));

							dialog.show();	
						}
			
						break;
					}
				}
			}
		}
	};
	public static CameraDriver mCameraDriver = null;	
	/**
	 * Replaced whole when the driver sends settings; OnClickSave then edits it in place, and the
	 * save thread reads it.
	 */
	VideoSettings mVideoSettings=new VideoSettings();
	
	/**
	 * Static, so it outlives a pause; onResume shows the spinner again while it is true.
	 */
	private static boolean isProgress = false;
	static int requestSeq = 0;

	private ProgressDialog progressDialog = null;

	private void setUIToWait(boolean bProgress)
	{
		Log.e("myu", "setUIToWait: "+bProgress +" "+progressDialog);
		if(bProgress)
		{
			if(progressDialog!=null)
				progressDialog.dismiss();

			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			ProgressBar tmpView = new ProgressBar(this);
			tmpLayout.addView(tmpView);

			progressDialog =  ProgressDialog.show(this, null, null);		
			progressDialog.setContentView( tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					if((keyCode ==  KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
					{ 
						Log.e("myu", "Cancel Request "+requestSeq);
						requestSeq++;
						// Clearing isProgress here keeps onResume from reopening the spinner for a
						// cancelled request.
						isProgress = false;
						progressDialog.dismiss();
						return true; 
					}
					return false;
				}
			});
		}
		else 
		{
			if(progressDialog!=null)
				progressDialog.dismiss();

		}		
	}	


	@Override
	protected void onPause() {
		super.onPause();
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isProgress)
		{
			setUIToWait(true);
		}	
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);	
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                           WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.account_setting_video);	
		
		
		// mCameraDriver must already be set by the caller. Registering before the request starts
		// means the driver's reply cannot arrive before a handler is listening.
		mCameraDriver.AddMessageHandle(handlerCameraDriver);
		
		isProgress = true;
		setUIToWait(true);
		
		// The return value of GetVideoSetting is not used; the settings themselves arrive later as
		// driver message 207.
		Thread workThread = new Thread(new Runnable(){
			public void run(){
				GetVideoSetting();
			}
		});
		workThread.start();		
	}
	/**
	 * Unregistering stops the driver from delivering to this handler once the screen is gone.
	 */
	public void MyFinish()
	{
		mCameraDriver.RemoveMessageHandle(handlerCameraDriver);
		finish();
	}	
	@Override
	public void onBackPressed() {
		MyFinish();
	}
	public void OnClickCancel(View view){
		MyFinish();
	}
	public void OnClickSave(View view){
		EditText editBitrate = (EditText) findViewById(R.id.editText1);
		EditText editFramerate = (EditText) findViewById(R.id.editText2);
		CheckBox checkQVGA = (CheckBox) findViewById(R.id.CheckBox01);
		CheckBox checkVGA = (CheckBox) findViewById(R.id.CheckBox02);
		CheckBox check720P = (CheckBox) findViewById(R.id.CheckBox03);
		CheckBox checkFlip = (CheckBox) findViewById(R.id.checkBox1);
		// The checkBox1 box maps to mDynamicAdjust as 1 when checked and 0 otherwise.
		if(checkFlip.isChecked())
			mVideoSettings.mDynamicAdjust = 1;
		else
			mVideoSettings.mDynamicAdjust = 0;
		
		// Only the first checked box counts. If none is checked, width and height keep the loaded
		// values; VGA, for example, gives 640x480.
		if ( checkQVGA.isChecked()) {
			mVideoSettings.mResWidth = 320;
			mVideoSettings.mResHeight = 240;
		} else if ( checkVGA.isChecked()) {
			mVideoSettings.mResWidth = 640;
			mVideoSettings.mResHeight = 480;
		} else if ( check720P.isChecked()) {
			mVideoSettings.mResWidth = 1280;
			mVideoSettings.mResHeight = 720;
		}
		// parseInt throws NumberFormatException on empty or non-numeric text, before any spinner
		// or request starts.
		mVideoSettings.mBitRate = Integer.parseInt(editBitrate.getText().toString());
		mVideoSettings.mFrameRate = Integer.parseInt(editFramerate.getText().toString());
		
		isProgress = true;
		setUIToWait(true);
		
		// The worker captures this value, so a Back cancel, which raises requestSeq, makes its
		// result stale.
		final int seq = ++requestSeq;
		Thread workThread = new Thread(new Runnable(){
		public void run(){
				Message msg = new Message();
				msg.arg2 = seq;
				
				int retValue = UpdateVideoSetting();
				
				// The result is posted only after the set call returns and a further two seconds
				// pass.
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				msg.what = MY_MESSAGE_UPDATE_VIDEO_SETTING_RESULT;
				msg.arg1 = retValue;
				handler.sendMessage(msg);			
			}
		});
		workThread.start();				
		
	}
	public int GetVideoSetting()
	{
		return mCameraDriver.RequestVideoSettings();
	}
	public int UpdateVideoSetting()
	{
		return mCameraDriver.SetVideoSettings(mVideoSettings);		
	}		 
	
	public void OnClickBack(View view){	
		MyFinish();
	}
	
	/**
	 * Runs on the UI thread after a successful load. It fills the form from mVideoSettings and
	 * attaches the pickers and checkbox listeners only now.
	 */
	public void VideoSettingGot()
	{
		EditText editBitrate = (EditText) findViewById(R.id.editText1);
		EditText editFramerate = (EditText) findViewById(R.id.editText2);
		
		editBitrate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(AccountSettingVideoActivity.this).setTitle("").setIcon(R.drawable.ic_launcher).setItems(videoBitrate,new DialogInterface.OnClickListener(){        
					
					@Override
				    public void onClick(DialogInterface dialog , int which){
						Log.i("myu","i"+which);	
						editBitrate.setText(videoBitrate[which]);
				    }        
				}).show();				
			}
		});
		editFramerate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(AccountSettingVideoActivity.this).setTitle("").setIcon(R.drawable.ic_launcher).setItems(videoFramerate,new DialogInterface.OnClickListener(){        
				    
					@Override
				    public void onClick(DialogInterface dialog , int which){
						Log.i("myu","i"+which);	
						editFramerate.setText(videoFramerate[which]);	
				    }        
				}).show();				
			}
		});
		
		// Example: mBitRate 512 shows as the text "512", which parseInt reads back unchanged on
		// save.
		editBitrate.setText(""+mVideoSettings.mBitRate);
		editFramerate.setText(""+mVideoSettings.mFrameRate);
		
		CheckBox checkQVGA = (CheckBox) findViewById(R.id.CheckBox01);
		CheckBox checkVGA = (CheckBox) findViewById(R.id.CheckBox02);
		CheckBox check720P = (CheckBox) findViewById(R.id.CheckBox03);
		CheckBox checkFlip = (CheckBox) findViewById(R.id.checkBox1);		
		
		if(mVideoSettings.mDynamicAdjust == 1)
			checkFlip.setChecked(true);			
		else
			checkFlip.setChecked(false);
		
		checkQVGA.setChecked(false);
		checkVGA.setChecked(false);
		check720P.setChecked(false);
		
		// All three boxes are cleared first; a width other than 320, 640 or 1280 leaves none
		// checked.
		if(mVideoSettings.mResWidth == 320)
			checkQVGA.setChecked(true);
		else if(mVideoSettings.mResWidth == 640)
			checkVGA.setChecked(true);
		else if(mVideoSettings.mResWidth == 1280)
			check720P.setChecked(true);
		
		// These three listeners make the resolution boxes act as a single choice, leaving exactly
		// one checked after any tap.
		checkQVGA.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkQVGA.setChecked(true);
				checkVGA.setChecked(false);
				check720P.setChecked(false);
				
			}
		});	
		
		checkVGA.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkQVGA.setChecked(false);
				checkVGA.setChecked(true);
				check720P.setChecked(false);				
			}
		});	
		
		
		check720P.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkQVGA.setChecked(false);
				checkVGA.setChecked(false);
				check720P.setChecked(true);				
			}
		});	
	}

	/**
	 * Receives the driver's own messages; the results are handed on to handler so the sequence
	 * check applies to them too.
	 */
	private final Handler handlerCameraDriver = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.e("myu", "accountsettingvideo handleMessage isFinishing"+isFinishing());
			if(!isFinishing())
			{

				Log.e("myu", "cameraDriver VideoSetting handleMessage " + msg.what + " " + msg.arg2+" "+requestSeq);
				
				switch (msg.what) {
				case 207: {
					Log.i("","Neo:In WIFI, VIF_MSG_NVT_VIDEO_SETTING");
					mVideoSettings = new VideoSettings();
					// msg.obj carries the raw settings bytes, and ParseSettings fills the new
					// object from them.
					mVideoSettings.ParseSettings((byte[])msg.obj);
					Message msg2 = new Message();
					// Each reply gets a new sequence number, so it always matches the current
					// requestSeq when handler checks it.
					requestSeq++;
					msg2.arg2 = requestSeq;	
					msg2.what = MY_MESSAGE_GET_VIDEO_SETTING_RESULT;
					msg2.arg1 = msg.arg1;
					handler.sendMessage(msg2);				
					break;
				}	
				// Only logged; no state changes here.
				case 230:					
					Log.i("","Neo:In video setting, VIF_MSG_NVD_CONFIG_RES");					
					break;
				}
				
			}

		}
	};
}
