/*
 * Edits a camera video setting (resolution, bitrate, frame rate and a dynamic-adjust flag) and
 * returns it to the launching activity. The starting values come from the intent extras. They can
 * be changed through a resolution list, a checkbox, or an advanced dialog that opens when the
 * "advanced_settings" box is checked. Resolution and the flag are written straight into
 * mVideoSettings, while bitrate and frame rate wait in settingbite/settingframe until the back key
 * copies them in. Back then answers with result code 0 if nothing differs from the extras, or 1
 * with a bundle of the five new values.
 */
package my.fun.cam.account_wiseye;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.ValtaBex.Core.VideoSettings;

public class VideoSettingQuality extends PreferenceActivity {
	private Context mContext = this;
	/**
	 * Working copy of the settings; mBitRate and mFrameRate are only refreshed from
	 * settingbite/settingframe in onKeyDown.
	 */
	VideoSettings mVideoSettings = new VideoSettings();
	
	ListPreference VGA;
	CheckBoxPreference checkedImageFlip ;
	CheckBoxPreference adv_setting_checked;
	Bundle bundle ;
	
	//adv_setting_setting
	Dialog Setting_List_Dialog ;
	private  CheckBox adv_clear_mode,adv_smooth_mode;
	private RadioButton AD_QVGA, AD_VGA,AD_P720;
	private SeekBar bitseekbar,frameseekbar;
	private EditText bitedit ,frameedit;
	private ImageButton settingOk, settingcancel;
	/**
	 * Pending bitrate and frame rate, overwritten by a resolution preset from the VGA list or by a
	 * validated OK in the dialog.
	 */
	int settingbite = 0;
	int settingframe = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.videoquality_setting);
		VGA = (ListPreference) findPreference("VGA");
		checkedImageFlip = (CheckBoxPreference) findPreference("image_orientation");
		adv_setting_checked = (CheckBoxPreference) findPreference("advanced_settings");
		// Reset on each creation so that checking the box always counts as a change and opens the
		// dialog.
		adv_setting_checked.setChecked(false);
		Intent intent = this.getIntent();
		// Kept so onKeyDown can compare against the starting values; a missing int key reads as 0.
		bundle = intent.getExtras();
		//get VideoSetting
		mVideoSettings.mBitRate = bundle.getInt("mBitRate");
		mVideoSettings.mFrameRate = bundle.getInt("mFrameRate");	
		mVideoSettings.mResHeight = bundle.getInt("mResHeight");
		mVideoSettings.mResWidth = bundle.getInt("mResWidth");
		mVideoSettings.mDynamicAdjust = bundle.getInt("mDynamicAdjust");
		
		//bitrate and framerate handed back when the back button is pressed
		
		settingbite = mVideoSettings.mBitRate;
		settingframe = mVideoSettings.mFrameRate;
		
		// A flag of 1 shows the box checked; any other value shows it unchecked.
		if (mVideoSettings.mDynamicAdjust == 1) {	
			checkedImageFlip.setChecked(true);			
		}else{
			checkedImageFlip.setChecked(false);	
		}
		checkedImageFlip.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference arg0, Object arg1) {	 
				// The listener runs before the box changes state, so isChecked() still gives the
				// old state: checked becomes 0, unchecked becomes 1.
				if(checkedImageFlip.isChecked()){
					Log.e("myu", "mVideoSettings.mDynamicAdjust = 0");
					mVideoSettings.mDynamicAdjust = 0;					
				} else{
					Log.e("myu", "mVideoSettings.mDynamicAdjust = 1");
					mVideoSettings.mDynamicAdjust = 1;			
				}
				return true;
			}
		});

		// Height 240 selects index 0 and 480 selects index 1. Every other height, including 720 or
		// a missing 0, falls to index 2 (720P).
		if(mVideoSettings.mResHeight == 240){
			VGA.setValueIndex(0);
			VGA.setSummary("QVGA");
		}else if (mVideoSettings.mResHeight == 480){
			VGA.setValueIndex(1);
			VGA.setSummary("VGA/D1");
		}else{
			VGA.setValueIndex(2);
			VGA.setSummary("720P");
		}
		
		VGA.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A "1" loads the VGA preset (640x480, 256 at 15). A "0" loads QVGA (320x240, 128
				// at 10). Any other value loads 720P (1280x720, 512 at 5). The preset replaces a
				// bitrate or frame rate previously accepted in the dialog.
				if (newValue.toString().equals("1")) {
					settingbite = 256;
					settingframe = 15;
					mVideoSettings.mResHeight = 480;
					mVideoSettings.mResWidth = 640;
				
					VGA.setSummary("VGA/D1");
				}else if(newValue.toString().equals("0")){
					settingbite = 128;
					settingframe = 10;
					mVideoSettings.mResHeight = 240;
					mVideoSettings.mResWidth = 320;
				
					VGA.setSummary("QVGA");
				}else{
					settingbite = 512;
					settingframe = 5;
					mVideoSettings.mResHeight = 720;
					mVideoSettings.mResWidth = 1280;
					
					VGA.setSummary("720P");
				}
				return true;
			}
		});		
		
		adv_setting_checked.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new value is a Boolean; only a change to checked opens the dialog, and
				// unchecking does nothing here.
				if(newValue.toString().equals("true")) {
					Log.i("","Kestrel-----adv_setting---checked---");
					Setting_List_Dialog = new Dialog(mContext);
					Setting_List_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					Setting_List_Dialog.setContentView(R.layout.video_quality_setting_layout);
					Setting_List_Dialog.show();

					// init must follow setContentView so findViewById finds the views, and
					// setVideoQuality dereferences the fields init fills.
					init();
					setVideoQuality();
				}
				return true;
			}
		});
	}
	
	
	/**
	 * A new Dialog is built on every opening, so these fields are rebound each time to the current
	 * dialog's views.
	 */
	private void init(){
		adv_clear_mode = (CheckBox)Setting_List_Dialog.findViewById(R.id.ClearMode);
		adv_smooth_mode = (CheckBox)Setting_List_Dialog.findViewById(R.id.SmoothMode);
		AD_QVGA = (RadioButton) Setting_List_Dialog.findViewById(R.id.AD_QVGA);
		AD_VGA = (RadioButton) Setting_List_Dialog.findViewById(R.id.AD_VGA);
		AD_P720 = (RadioButton) Setting_List_Dialog.findViewById(R.id.AD_P720);
		bitseekbar = (SeekBar) Setting_List_Dialog.findViewById(R.id.BitrateSeekBar);
		frameseekbar = (SeekBar) Setting_List_Dialog.findViewById(R.id.FrameSeekBar);
		bitedit = (EditText)Setting_List_Dialog.findViewById(R.id.Bitrate);
		frameedit = (EditText)Setting_List_Dialog.findViewById(R.id.Framerate);
		settingOk = (ImageButton)Setting_List_Dialog.findViewById(R.id.SetOk);
		settingcancel = (ImageButton)Setting_List_Dialog.findViewById(R.id.SetCancel);
		settingOk.requestFocus();
	}

	private void setVideoQuality() {
		// Snapshot for Cancel, because the radio listeners write the resolution into
		// mVideoSettings as soon as they are clicked.
		final int initHeight = mVideoSettings.mResHeight;
		final int initWidth = mVideoSettings.mResWidth;
		
		if(mVideoSettings.mResHeight == 240){
			AD_QVGA.setChecked(true);
		}else if(mVideoSettings.mResHeight == 480){
			AD_VGA.setChecked(true);
		}else{
			AD_P720.setChecked(true);
		}
		
		// For example, 256 at 15 fps puts seekbar steps at 3 and 15.
		bitedit.setText(settingbite+"");
		frameedit.setText(settingframe+"");
		bitseekbar.setProgress(BitrateToSeekBar(settingbite));
		frameseekbar.setProgress(FramerateToSeekBar(settingframe));

		// The three radio buttons are kept exclusive by hand. Unchecking the others fires their
		// listeners, which do nothing because their isChecked() is false. Each button loads the
		// same preset as the matching list entry.
		AD_QVGA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (AD_QVGA.isChecked()) {
					AD_VGA.setChecked(false);
					AD_P720.setChecked(false);
					bitedit.setText("128");
					bitseekbar.setProgress(2);
					frameedit.setText("10");
					frameseekbar.setProgress(10);
					mVideoSettings.mResHeight = 240;
					mVideoSettings.mResWidth = 320;
				}
			}
		});
		
		AD_VGA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (AD_VGA.isChecked()) {
					AD_QVGA.setChecked(false);
					AD_P720.setChecked(false);
					bitedit.setText("256");
					bitseekbar.setProgress(3);
					frameedit.setText("15");
					frameseekbar.setProgress(15);
					mVideoSettings.mResHeight = 480;
					mVideoSettings.mResWidth = 640;
				}
			}
					
		});
		
		AD_P720.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (AD_P720.isChecked()) {
					AD_QVGA.setChecked(false);
					AD_VGA.setChecked(false);
					bitedit.setText("512");
					bitseekbar.setProgress(4);
					frameedit.setText("5");
					frameseekbar.setProgress(5);
					mVideoSettings.mResHeight = 720;
					mVideoSettings.mResWidth = 1280;	
				}
			}
					
		});
		
		bitseekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// The edit box follows the seekbar step. A step outside 0 to 6 yields an empty string,
			// which OK rejects as unparsable.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				bitedit.setText(SeekBarToBitrate(progress));
			}
		});
		
		frameseekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Steps 0 to 5 all show "5"; higher steps show the step itself as the frame rate.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				frameedit.setText(seekBarToFramerate(progress));
			}
		});

		
		// Clear and smooth are kept opposite. Checking clear unchecks smooth, whose listener then
		// re-checks clear; that call changes nothing, so no further event fires. Clear mode shows
		// 6 fps without moving the frame seekbar.
		adv_clear_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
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
		
		adv_smooth_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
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
		
		settingOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no radio checked, the else branch applies 720P.
				if(AD_QVGA.isChecked()){
					mVideoSettings.mResHeight = 240;
					mVideoSettings.mResWidth = 320;
					VGA.setSummary("QVGA");	
				}else if(AD_VGA.isChecked()){
					mVideoSettings.mResHeight = 480;
					mVideoSettings.mResWidth = 640;
					VGA.setSummary("VGA/D1");
				}else{
					mVideoSettings.mResHeight = 720;
					mVideoSettings.mResWidth = 1280;
					VGA.setSummary("720P");
				}			
				// unparsable input falls outside the valid range below
				int bitRate = -1;
				int frameRate = -1;
				try {
					bitRate = Integer.parseInt(bitedit.getText().toString());
				} catch (NumberFormatException e) {
				}
				try {
					frameRate = Integer.parseInt(frameedit.getText().toString());
				} catch (NumberFormatException e) {
				}
				// Accepted ranges are 30 to 2048 for bitrate and 5 to 30 for frame rate,
				// inclusive. For example, 512 at 30 passes, while 4096 or an empty box shows the
				// bitrate toast. On error the dialog stays open, with the resolution already
				// written.
				if(bitRate < 30 || bitRate > 2048) {
					Toast.makeText(mContext, R.string.Bitrate_Error, Toast.LENGTH_SHORT).show();
				}else if(frameRate < 5 || frameRate > 30) {
					Toast.makeText(mContext, R.string.Frame_Error, Toast.LENGTH_SHORT).show();
				}else{
					// Only values that pass validation reach the pending fields. Setting the box
					// programmatically does not invoke its change listener, so the dialog is not
					// reopened.
					settingbite = bitRate;
					settingframe = frameRate;
					adv_setting_checked.setChecked(false);
					Setting_List_Dialog.dismiss();
				}
			}
		});
		
		settingcancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Restores only the resolution; the pending bitrate and frame rate were never
				// touched, because only OK writes them.
				mVideoSettings.mResHeight = initHeight;
				mVideoSettings.mResWidth = initWidth;
				adv_setting_checked.setChecked(false);
				Setting_List_Dialog.dismiss();
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first press, not to auto-repeat while the key is
		// held.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			adv_setting_checked.setChecked(false);
			Intent tmpIntent = new Intent();
			Log.i("","Kestrel-----bitrate---framerate--");
			mVideoSettings.mBitRate = settingbite;
			mVideoSettings.mFrameRate = settingframe;
			// All five values must match the starting extras for result 0. For example, toggling
			// only the dynamic-adjust box gives result 1 with a full bundle.
			if(bundle.getInt("mBitRate") == mVideoSettings.mBitRate		
				&&bundle.getInt("mFrameRate") == mVideoSettings.mFrameRate	
				&&bundle.getInt("mResHeight") == mVideoSettings.mResHeight	
				&&bundle.getInt("mResWidth") == mVideoSettings.mResWidth
				&&bundle.getInt("mDynamicAdjust") == mVideoSettings.mDynamicAdjust){
				this.setResult(0);
				finish();
			}else{
				Bundle tmpBundle = new Bundle();
				Log.i("","Kestrel-----bitrate---framerate---"+mVideoSettings.mBitRate+"--"+mVideoSettings.mFrameRate);	
				tmpBundle.putInt("mBitRate", mVideoSettings.mBitRate);
				tmpBundle.putInt("mFrameRate", mVideoSettings.mFrameRate);
				tmpBundle.putInt("mResHeight", mVideoSettings.mResHeight);
				tmpBundle.putInt("mResWidth", mVideoSettings.mResWidth);
				tmpBundle.putInt("mDynamicAdjust", mVideoSettings.mDynamicAdjust);
				tmpIntent.putExtras(tmpBundle);
				this.setResult(1,tmpIntent);
				finish();
			}
	        
       	}else{
       		return super.onKeyDown(keyCode, event);
		}
		// The back key is consumed here, since finish() has already been called in both branches.
		return true;
	}
	
	/**
	 * Maps seekbar steps 0 to 6 to bitrates that double from 32 to 2048; any other step returns an
	 * empty string.
	 */
	public String SeekBarToBitrate(int progress)
	{
		String number = "";
		switch (progress){
		case 0:
			number = "32";
			break;
		case 1:
			number = "64";
			break;
		case 2:
			number = "128";
			break;
		case 3:
			number = "256";
			break;
		case 4:
			number = "512";
			break;
		case 5:
			number = "1024";
			break;
		case 6:
			number = "2048";
			break;
		default:
			break;
		}
		return number;
	}

	public String seekBarToFramerate(int progress) {
		// For example, 3 gives "5" and 20 gives "20".
		return progress <= 5 ? "5" : progress + "";
	}
	
	public int FramerateToSeekBar(int Framerate) {
		// Rough inverse of seekBarToFramerate: a rate of 5 or less maps to step 0, which displays
		// as "5" again.
		return Framerate <= 5 ? 0 : Framerate;
	}
	
	/**
	 * Rounds up to the next step. For example, 100 gives step 2 (128) and 600 gives step 5 (1024).
	 * Values of 32 or less, and any value above 2048, fall to step 0.
	 */
	public int BitrateToSeekBar(int Bitrate)
	{
		int seekbar = 0;
		if(Bitrate > 32){
			if(Bitrate <= 64){
				seekbar = 1;
			}else if(Bitrate <= 128){
				seekbar = 2;
			}else if(Bitrate <= 256){
				seekbar = 3;
			}else if(Bitrate <= 512){
				seekbar = 4;
			}else if(Bitrate <= 1024){
				seekbar = 5;		
			}else if(Bitrate <= 2048){
				seekbar = 6;
			}
		}
		return seekbar;
	}
}
