package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.widget.Button;
import android.widget.ImageButton;

import com.ValtaBex.AV.AudioWrapper;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.StreamPlayer;
import com.ValtaBex.Core.VIF_DEF;
import com.example.androidalarmtarget_account.AlarmTargetAndroid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoForMap extends Activity implements VIF_DEF,
		SurfaceHolder.Callback {
	int screenHeight;
	int screenWidth;
	private boolean isMute;
	private boolean isSecurityEnable;
	private boolean isHD;

	private StreamPlayer mStreamPlay;
	private AlarmTargetAndroid alarmTargetAndroid;

	String cameraID;
	String account;
	String password;

	private String alarmserverIP;
	private String alarmpassword;
	String deviceID;
	String carameGroupID;

	CameraDriverMsgHandler mEventHandler;
	public static CameraDriver mCameraDriver = null;
	private AudioWrapper mAudioProcess;
	String NVTid;

	ImageButton snapshot;

	Button bottom1;

	Button bottom3;
	Button bottom4;
	Dialog Setting_List_Dialog;

	private Handler mHandler;
	Context mContext = this;

	public void prepareForVideo() {
		Log.i("", "Neo: prepareforvideo started");
		mHandler.sendEmptyMessage(170961);

		if (Setting_List_Dialog != null && Setting_List_Dialog.isShowing())
			Setting_List_Dialog.dismiss();

		// The audio wrapper gets its display and data callbacks before the driver starts
		// delivering data. Callbacks are also set before Start, so early frames have a receiver.
		mStreamPlay.SetAudioDisplayCallback(mAudioProcess);
		/* Enable Audio */
		mAudioProcess.EnableAudioPlayer(true);
		/* set audio data callback */
		mAudioProcess.SetDataCallback(mCameraDriver);

		/* set video data callback */

		mCameraDriver.EnableVideoData(1);
		// When muted, the driver does not deliver audio data at all.
		if (!isMute) {

			mCameraDriver.EnableAudioData(1);
		} else {

			mCameraDriver.EnableAudioData(0);
		}
		mCameraDriver.SetVideoCallback(mStreamPlay);
		mCameraDriver.SetAudioCallback(mStreamPlay);

		// A failure in Start is only logged, and the screen size below is still recorded.
		try {

			mStreamPlay.Start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Display display = getWindowManager().getDefaultDisplay();

		screenHeight = display.getHeight();
		screenWidth = display.getWidth();

		Log.i("", "Neo: prepareforvideo finished");
	}

	public void ShowMenuBottom() {
		mHandler.sendEmptyMessage(25001);
		// Button updates run on the UI thread because this method may be called from other
		// threads. Each label names the action a tap would take, so HD mode offers "SD".
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				{
					Drawable drawableTop;

					if (isHD) {
						bottom1.setText(R.string.videoSD);
						drawableTop = getResources().getDrawable(
								R.drawable.account_video_sd);
						bottom1.setCompoundDrawablesWithIntrinsicBounds(null,
								drawableTop, null, null);
					} else {
						bottom1.setText(R.string.videoHD);
						drawableTop = getResources().getDrawable(
								R.drawable.account_video_hd);
						bottom1.setCompoundDrawablesWithIntrinsicBounds(null,
								drawableTop, null, null);
					}

					if (!isSecurityEnable) {
						bottom4.setText(R.string.enable_alarm);
						drawableTop = getResources().getDrawable(R.drawable.arm);
						bottom4.setCompoundDrawablesWithIntrinsicBounds(null,
								drawableTop, null, null);
					} else {
						bottom4.setText(R.string.disable_alarm);
						drawableTop = getResources().getDrawable(
								R.drawable.disarm);
						bottom4.setCompoundDrawablesWithIntrinsicBounds(null,
								drawableTop, null, null);
					}

					if (isMute) {
						bottom3.setText(R.string.sound);
						drawableTop = getResources().getDrawable(
								R.drawable.icon_mute);
						bottom3.setCompoundDrawablesWithIntrinsicBounds(null,
								drawableTop, null, null);
					} else {
						bottom3.setText(R.string.mute);
						drawableTop = getResources().getDrawable(
								R.drawable.icon_unmute);
						bottom3.setCompoundDrawablesWithIntrinsicBounds(null,
								drawableTop, null, null);
					}

				}
			}
		});

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mHandler.sendEmptyMessage(25001);
		
		// Item ids 99, 4, 5 and 6 must match those added in onCreateOptionsMenu, because findItem
		// returns null for an id that was never added.
		if (isHD) {
			menu.findItem(99).setIcon(R.drawable.account_video_sd);
			menu.findItem(99).setTitle(R.string.videoSD);
		} else {
			menu.findItem(99).setIcon(R.drawable.account_video_hd);
			menu.findItem(99).setTitle(R.string.videoHD);
		}

		MenuItem item_Security = menu.findItem(6);
		if (!isSecurityEnable) {

			item_Security.setTitle(R.string.enable_alarm);
			menu.findItem(6).setIcon(
					R.drawable.arm);
		} else {

			item_Security.setTitle(R.string.disable_alarm);
			menu.findItem(6).setIcon(
					R.drawable.disarm);
		}

		MenuItem item_MIC = menu.findItem(4);
		// The microphone item always shows "open mic", whatever its current state.
		item_MIC.setTitle(R.string.openMIC);
		item_MIC.setIcon(R.drawable.icon_open_mic);

		MenuItem item_mute = menu.findItem(5);
		if (isMute) {

			item_mute.setTitle(R.string.sound);
			item_mute.setIcon(R.drawable.icon_mute);
		} else {

			item_mute.setTitle(R.string.mute);
			item_mute.setIcon(R.drawable.icon_unmute);
		}

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		if (isHD) {
			menu.add(0, 99, 0, R.string.videoSD);
			menu.findItem(99).setIcon(
					R.drawable.account_video_sd);
		} else {
			menu.add(0, 99, 0, R.string.videoHD);
			menu.findItem(99).setIcon(
					R.drawable.account_video_hd);
		}
		menu.add(0, 4, 0, R.string.openMIC);
		
		menu.add(0, 5, 0, R.string.mute);

		if (!isSecurityEnable) {

			menu.add(0, 6, 0, R.string.enable_alarm);
			menu.findItem(6).setIcon(
					R.drawable.arm);
		} else {

			menu.add(0, 6, 0, R.string.disable_alarm);
			menu.findItem(6).setIcon(
					R.drawable.disarm);
		}
		menu.add(0, 9, 0, R.string.SETTINGS);
		menu.findItem(9).setIcon(
				R.drawable.icon_settings);

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 9: // settings
			mHandler.sendEmptyMessage(99901);
			break;
		case 7:

			// The driver is handed over through a static field, which must be set before
			// startActivity so the new activity can read it.
			InternetWarningActivity.mCameraDriver = mCameraDriver;
			Intent mIntent = new Intent(this, InternetWarningActivity.class);
			Bundle toWarningBundle = new Bundle(); // 创建Bundle对象
			toWarningBundle.putString("cameraID", cameraID); // 装入数据
			mIntent.putExtras(toWarningBundle);
			startActivity(mIntent);
			Log.i("", "Neo: start InternetWarningActivity");
			break;

		case 12:
			mEventHandler.sendEmptyMessage(17060);
			break;

		case 99: // HD / SD video
			mEventHandler.sendEmptyMessage(30001);
			break;

		case 10:
			InternetVideoManageActivity.mCameraDriver = mCameraDriver;
			Intent intent = new Intent(this, InternetVideoManageActivity.class);
			Bundle toVideoBundle = new Bundle(); // 创建Bundle对象
			// The group id is sent under the key "cameraID", not the camera id itself.
			toVideoBundle.putString("cameraID", carameGroupID); // 装入数据
			Log.i("", "Neo carameGroupID:" + carameGroupID);
			toVideoBundle.putString("flag", "1");
			intent.putExtras(toVideoBundle);
			startActivity(intent);
			Log.i("", "Neo flag:1");

			if (mCameraDriver != null) {
				Log.i("", "Draco----connect is good good");
				if (null != InternetVideoManageActivity.IVMActivityFinish) {
					InternetVideoManageActivity.IVMActivityFinish.finish();
					Log.i("", "Draco----finish IVMA is ok");
				} else {
					Log.i("", "Draco---Never enter download video");
				}
			} else {
				Log.i("", "Draco---connect is bad--");
			}
			break;

		case 6: // enable / disable alarm

			mEventHandler.sendEmptyMessage(25002);

			break;
		case 4: // microphone
			mEventHandler.sendEmptyMessage(17006);
			break;
		case 5: // mute
			mEventHandler.sendEmptyMessage(17007);
			break;
		}
		return false;
	}

	private void initAlarmTargetParameter() {
		
		Log.i("","Draco-------initAlarm----");
		alarmserverIP = SystemParameterUtil.getAlarmServerIP(mContext);
		alarmpassword = this.password;
		Log.i("","Draco--------carameGroupID----"+carameGroupID+"===="+cameraID+"-==-=--=-"+account+"----"+deviceID+"-----"+alarmserverIP);
		alarmTargetAndroid.setGroupName(carameGroupID);
		alarmTargetAndroid.setDeviceID(deviceID);
		// Integer.parseInt throws NumberFormatException if cameraID is null or not numeric.
		alarmTargetAndroid.setCameraID(Integer.parseInt(cameraID));
		alarmTargetAndroid.setUserID(account);
	}

	/**
	 * Writes the frame to external storage and returns 1 on success, 0 when storage is not
	 * mounted, -2 when under 1 MB is free, or -1 when a folder or file cannot be created. lastonly
	 * selects the targets: 0 writes both files, 2 writes only the timestamped file, and any other
	 * value writes only the per-device "last" file.
	 */
	public int snapshot(Bitmap videoFrame, int lastonly) {
		FileOutputStream fos = null;
		FileOutputStream fosLast = null;

		try {

			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED))
				return 0;

			if (lastonly == 0 || lastonly == 2) {
				
				playSnapVoice();
			}

			File sdCardDir = Environment.getExternalStorageDirectory();

			StatFs sf = new StatFs(sdCardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			// less than 1 MB free
			if (blockSize * availCount < 1024 * 1024)
				return -2;

			// Timestamped snapshots go in a subfolder named after NVTid. The "last" file sits one
			// level up as NVTid plus the extension and is overwritten on every call.
			String dir = sdCardDir.getPath() + "/" + "account_wiseye_/snap"
					+ "/" + NVTid;
			File fileFolder = new File(dir);
			if (!fileFolder.exists() && !fileFolder.mkdirs()) {
				Log.i("snap", "snap x create dir failure");
				return -1;
			}

			String dirLast = sdCardDir.getPath() + "/" + "account_wiseye_/snap"
					+ "/";

			File fileFolderLast = new File(dirLast);

			if (!fileFolderLast.exists() && !fileFolderLast.mkdirs()) {
				Log.i("snap", "snap create dir last failure");

				return -1;
			}

			Log.i("snap", "snap dir:" + dir);
			Log.i("snap", "snap dir last:" + dirLast);

			String fileFormat = SystemParameterUtil.getSnapFormat(mContext);

			String fileName = currentTimeStr() + "." + fileFormat;
			String fileNameLast = NVTid + "." + fileFormat;

			Log.i("snap", "snap filename:\u3000" + fileName + " " + fileNameLast);

			// The stream is opened only for the modes that write to it. The compress calls below
			// repeat the same lastonly test, so they never write to a null stream.
			if (lastonly == 0 || lastonly == 2) {
				fos = new FileOutputStream(new File(fileFolder, fileName));
				Log.e("myu", "snap new file");
			}

			if (lastonly != 2) {
				fosLast = new FileOutputStream(
						new File(fileFolderLast, fileNameLast));
				Log.e("myu", "snap new file last");
			}

			// Any format other than "png" is saved as JPEG. The quality of 100 has no effect for
			// PNG, which is lossless.
			if (fileFormat.equals("png")) {
				if (lastonly == 0 || lastonly == 2) {
					videoFrame.compress(Bitmap.CompressFormat.PNG, 100, fos);
					Log.e("myu", "snap write file png");
				}

				if (lastonly != 2) {

					videoFrame
							.compress(Bitmap.CompressFormat.PNG, 100, fosLast);
					Log.e("myu", "snap write file png last");
				}
			}

			else {
				if (lastonly == 0 || lastonly == 2) {
					videoFrame.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					Log.e("myu", "snap write file jpg");
				}

				if (lastonly != 2) {
					videoFrame.compress(Bitmap.CompressFormat.JPEG, 100,
							fosLast);
					Log.e("myu", "snap write file jpg last");
				}
			}

			return 1;

		} catch (FileNotFoundException e) {

			return -1;
		} finally {
			// Both streams are closed on every exit path, and failures while closing are ignored.
			// Return codes are decided before this block runs.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {

				}
			}
			if (fosLast != null) {
				try {
					fosLast.close();
				} catch (IOException e) {

				}
			}

		}

	}

	private void playSnapVoice() {

		MediaPlayer mediaPlay = MediaPlayer.create(this, R.raw.snapvoice);

		// Playback errors are swallowed so a sound problem never blocks saving the snapshot.
		try {
			if (mediaPlay != null)
				mediaPlay.stop();

			mediaPlay.prepare();
			mediaPlay.start();

		} catch (Exception e) {

		}

		// The player is released once playback completes or fails, so each snapshot's player does
		// not stay allocated.
		mediaPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {

				try {
					arg0.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mediaPlay.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {

				try {
					arg0.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}

	private String currentTimeStr() {
		Date currentDate = new Date();
		// No separator between the day and the hour, with millisecond resolution. Two snapshots in
		// the same millisecond get the same name and the second overwrites the first.
		DateFormat currentFormat1 = new SimpleDateFormat("yyyy-MM-ddHHmmssSSS");

		return currentFormat1.format(currentDate);
	}

	
	
	
	private Dialog userListDlg;

	/**
	 * init user manager dialog.
	 */
	private void initUserManagerDialog() {
		// The user list dialog is created before the other user dialogs.
		initUserListDlg();

		initAddUserDlg();
		initUserInfoDlg();
		initModifyUserInfoDlg();
		initModifyPwdDlg();
	}

	/**
	 * init user list dialog.
	 */
	private void initUserListDlg() {
		userListDlg = new UserListDialog(mContext, R.style.Dialog_Fullscreen);
	}

}
