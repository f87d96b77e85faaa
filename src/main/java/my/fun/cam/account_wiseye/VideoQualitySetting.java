/*
 * Edits a camera's video settings (resolution, bitrate and frame rate) passed in through the
 * launching intent's extras, and hands any change back as the activity result when Back is
 * pressed. onCreate copies the incoming values into mVideoSettings and into the widgets. It then
 * wires listeners so that resolution buttons load preset values and seek bars rewrite the text
 * fields. onKeyDown reads the text fields and compares all five values with the original extras.
 * onPause posts a status-bar notification that onStart cancels again through the same id.
 */
package my.fun.cam.account_wiseye;

import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.ValtaBex.Core.VideoSettings;

public class VideoQualitySetting extends Activity{
	
	/**
	 * Lets onPause reach the ActivityManager.
	 */
	private Context mContext = this;
	
	private CheckBox adv_clear_mode, adv_smooth_mode, adv_setting;
	private LinearLayout mLinearLayout;
	private RadioButton QVGA, VGA, P720;
	private SeekBar bitseekbar, frameseekbar;
	private EditText bitedit, frameedit;
	
    /**
     * Working copy of the settings: resolution is changed by the radio listeners, while bitrate
     * and frame rate are only taken from the text fields on Back.
     */
    VideoSettings mVideoSettings = new VideoSettings();
    /**
     * Kept so that Back can compare the edited values against what the caller sent.
     */
    Bundle bundle;
	private NotificationManager mNotificationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be inflated before init, since findViewById finds nothing without it,
		// and init must run before any widget is touched below.
		setContentView(R.layout.video_quality_setting_layout);
        init();
		
		Intent intent = getIntent();
		bundle = intent.getExtras();
		// Bundle.getInt yields 0 for a missing key.
		mVideoSettings.mBitRate = bundle.getInt("mBitRate");
		mVideoSettings.mFrameRate = bundle.getInt("mFrameRate");
		mVideoSettings.mResHeight = bundle.getInt("mResHeight");
		mVideoSettings.mResWidth = bundle.getInt("mResWidth");
		mVideoSettings.mDynamicAdjust = bundle.getInt("mDynamicAdjust");
		// Any height other than 240 or 480, including 0, selects 720p. The buttons are checked
		// before their listeners exist, so the presets below do not overwrite the incoming values
		// here.
		if(mVideoSettings.mResHeight == 240)
			QVGA.setChecked(true);
		else if(mVideoSettings.mResHeight == 480)
			VGA.setChecked(true);
		else
			P720.setChecked(true);
		
		// The text shows the exact incoming value while the bar shows the rounded step, e.g.
		// bitrate 200 gives text "200" and bar step 3 (256). The seek listeners are not registered
		// yet, so the text is not replaced.
		bitedit.setText(""+mVideoSettings.mBitRate);
		frameedit.setText(""+mVideoSettings.mFrameRate);
		bitseekbar.setProgress(BitrateToSeekBar(mVideoSettings.mBitRate));
		frameseekbar.setProgress(FramerateToSeekBar(mVideoSettings.mFrameRate));
		
		
		// A listener fires on both checking and unchecking. The isChecked guard makes only the
		// newly selected button apply its preset, so unchecking the other two does nothing.
		QVGA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(QVGA.isChecked()){
					VGA.setChecked(false);
					P720.setChecked(false);
					
					bitedit.setText("128");
					// The step matches the text just written, so the seek listener writes "128"
					// again.
					bitseekbar.setProgress(2);
					frameedit.setText("10");
					frameseekbar.setProgress(10);
					mVideoSettings.mResHeight = 240;
					mVideoSettings.mResWidth = 320;
				}
				
			}
		});
		
		VGA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(VGA.isChecked()){
					QVGA.setChecked(false);
					P720.setChecked(false);
					
					bitedit.setText("256");
					bitseekbar.setProgress(3);
					frameedit.setText("15");
					frameseekbar.setProgress(15);		
					mVideoSettings.mResHeight = 480;
					mVideoSettings.mResWidth = 640;
				}
			}
		});
		
		P720.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(P720.isChecked()){
					QVGA.setChecked(false);
					VGA.setChecked(false);
					bitedit.setText("512");
					bitseekbar.setProgress(4);
					frameedit.setText("5");
					// Step 5 maps back to "5" through seekBarToFramerate.
					frameseekbar.setProgress(5);
					mVideoSettings.mResHeight = 720;
					mVideoSettings.mResWidth = 1280;
				}
			}
		});
		
		bitseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
				// Every bar movement, including those made by the presets, replaces the typed
				// bitrate. A step outside 0 to 6 writes empty text, which Back then fails to
				// parse, so the earlier bitrate is kept.
				bitedit.setText(SeekBarToBitrate(progress));
			}
		});
		
		frameseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
				frameedit.setText(seekBarToFramerate(progress));	
			}
		});
		
		// Clear and smooth mode mirror each other: checking one unchecks the other, and unchecking
		// one checks the other. The recursion stops because setChecked calls the listener only
		// when the state actually changes. Clear mode fixes the frame-rate text at 6 regardless of
		// the bar.
		adv_clear_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            if(isChecked){
	            	adv_smooth_mode.setChecked(false);
	            	bitedit.setText(SeekBarToBitrate(bitseekbar.getProgress()));
	            	frameedit.setText("6");
	            }else{
	            	adv_smooth_mode.setChecked(true);
	            	bitedit.setText(SeekBarToBitrate(bitseekbar.getProgress()));
	            	
	            	frameedit.setText(seekBarToFramerate(frameseekbar.getProgress()));
	            }
			}
		});
		
		// Smooth mode takes the frame rate from the bar, for example step 12 gives "12".
		adv_smooth_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            if(isChecked){
	            	adv_clear_mode.setChecked(false);
	            	bitedit.setText(SeekBarToBitrate(bitseekbar.getProgress()));
	            	frameedit.setText(seekBarToFramerate(frameseekbar.getProgress()));
	            }else{
	            	adv_clear_mode.setChecked(true);
	            	bitedit.setText(SeekBarToBitrate(bitseekbar.getProgress()));
	            	frameedit.setText("6");
	            }
			}
		});
	}
	
	private void init(){
		adv_clear_mode = (CheckBox) findViewById(R.id.ClearMode);
		adv_smooth_mode = (CheckBox) findViewById(R.id.SmoothMode);
		QVGA = (RadioButton) findViewById(R.id.QVGA);
		VGA = (RadioButton) findViewById(R.id.VGA);
		P720 = (RadioButton) findViewById(R.id.P720);
		bitseekbar = (SeekBar) findViewById(R.id.BitrateSeekBar);
		frameseekbar = (SeekBar) findViewById(R.id.FrameSeekBar);
		bitedit = (EditText) findViewById(R.id.Bitrate);
		frameedit = (EditText) findViewById(R.id.Framerate);

	}
	
	/**
	 * Steps 0 to 6 double from 32 to 2048, for example step 4 gives "512". Any other step gives an
	 * empty string.
	 */
	public String SeekBarToBitrate(int progress){
		String res = "";
		switch(progress){
		case 0: res = "32";break;
		case 1: res = "64";break;
		case 2: res = "128";break;
		case 3: res = "256";break;
		case 4: res = "512";break;
		case 5: res = "1024";break;
		case 6: res = "2048";break;
		}
		return res;
	}
	
	/**
	 * Steps up to 5 all read as 5; above that the step is the frame rate itself.
	 */
	public String seekBarToFramerate(int progress){
		String res = "";
		if(progress <= 5)
			res = "5";
		else
			res = ""+progress;
		return res;
	}
	
	/**
	 * Inverse of seekBarToFramerate: a rate of 5 or less goes to step 0, which reads back as "5",
	 * and 20 goes to step 20.
	 */
	public int FramerateToSeekBar(int Framerate){
		int res = Framerate;
		if(Framerate <= 5)
			res = 0;
		return res;
	}
	
	/**
	 * Rounds up to the next bitrate step, e.g. 100 goes to step 2 (128) and 64 to step 1.
	 */
	public int BitrateToSeekBar(int Bitrate){
		int res = 0;
		if(Bitrate <= 32)
			res = 0;
		else if(Bitrate <= 64)
			res = 1;
		else if(Bitrate <= 128)
			res = 2;
		else if(Bitrate <= 256)
			res = 3;
		else if(Bitrate <= 512)
			res = 4;
		else if(Bitrate <= 1024)
			res = 5;
		else if(Bitrate <= 2048)
			res = 6;
		return res;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;
		// The repeat-count check handles a held Back key only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent tmpIntent = new Intent();
			Log.i("", "Quill-----bitrate---framerate--");
			// Back reads the values from the text fields, not from the seek bars, so whatever the
			// fields show at that moment is what gets returned; a field that does not hold a
			// number keeps the incoming value.
			try {
				mVideoSettings.mBitRate = Integer.parseInt(bitedit.getText().toString());
			} catch (NumberFormatException e) {
			}
			try {
				mVideoSettings.mFrameRate = Integer.parseInt(frameedit.getText().toString());
			} catch (NumberFormatException e) {
			}
			// Result code 0 with no data means nothing changed. Otherwise result 1 carries all
			// five values, including the resolution chosen by the radio buttons and the untouched
			// mDynamicAdjust.
			if(bundle.getInt("mBitRate") == mVideoSettings.mBitRate 
					&& bundle.getInt("mFrameRate") == mVideoSettings.mFrameRate
					&& bundle.getInt("mResHeight") == mVideoSettings.mResHeight
					&& bundle.getInt("mResWidth") == mVideoSettings.mResWidth
					&& bundle.getInt("mDynamicAdjust") == mVideoSettings.mDynamicAdjust){
				setResult(0);
				finish();
			}
			else{
				Bundle tmpBundle = new Bundle();
				Log.i("", "Quill-----bitrate---framerate---"+mVideoSettings.mBitRate+"--"+mVideoSettings.mFrameRate);
				tmpBundle.putInt("mBitRate", mVideoSettings.mBitRate);
				tmpBundle.putInt("mFrameRate", mVideoSettings.mFrameRate);
				tmpBundle.putInt("mResHeight", mVideoSettings.mResHeight);
				tmpBundle.putInt("mResWidth", mVideoSettings.mResWidth);
				tmpBundle.putInt("mDynamicAdjust", mVideoSettings.mDynamicAdjust);
				tmpIntent.putExtras(tmpBundle);
				setResult(1, tmpIntent);
				finish();
				
			}
		} else {
			// Keys other than Back keep their default handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onStart() {
		// Removes the notification that onPause posts under the same id once this screen is
		// visible again.
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(22222);
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		 // Looks at the top activity of the most recent task; the notification is posted only when
		 // ValtaBexApplication.isSystemActivtiy returns false for it.
		 ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		  List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
		  ActivityManager.RunningTaskInfo cr = rti.get(0);
		  ComponentName cn = cr.topActivity;
		 if (!ValtaBexApplication.isSystemActivtiy(cn)) {

				int notification_id = 22222;
				Notification notification = null;

				notification = new Notification(
						R.drawable.icon72,
						getText(R.string.app_name),
						System.currentTimeMillis());

					notification.defaults = Notification.DEFAULT_SOUND;

					// Tapping the notification starts a login activity as the launcher entry
					// point. FLAG_ACTIVITY_NEW_TASK is set because the start comes from outside
					// any activity.
					Intent NotifyIntent = new Intent(
							Intent.ACTION_MAIN);
					NotifyIntent
							.addCategory(Intent.CATEGORY_LAUNCHER);
					if ("Wiseye".equals("AlarmSecur")
							|| "Wiseye".equals("CloudAlarmCam"))
						NotifyIntent.setClass(
								getApplicationContext(),
								Login.class);
					else
						NotifyIntent.setClass(
								getApplicationContext(),
								AccountLoginActivity.class);
					NotifyIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The PendingIntent to launch our activity if the
					// user selects this notification
					PendingIntent pt = PendingIntent
							.getActivity(VideoQualitySetting.this, 0, NotifyIntent, 0);

					// The notification shows the app name and, below it, the app name followed by
					// the is_running string.
					notification.setLatestEventInfo(VideoQualitySetting.this,
							getText(R.string.app_name), getText(R.string.app_name)
									+ " "
									+ getText(R.string.is_running), pt);
					mNotificationManager.notify(notification_id,
							notification);
			}
			
		super.onPause();
	}
}
