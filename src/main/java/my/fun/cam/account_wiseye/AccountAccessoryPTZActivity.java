/*
 * Shows a camera's live video and lets the user pan it and switch a tracking setting held in
 * AccountAccessorySettingActivity.info. onCreate starts a background thread that builds camera
 * info from AccountAccessoryListActivity.camInfo, fetches a relay ticket, sets user info and
 * connects through an NVS. That thread then posts a checking message, which the handler repeats
 * once a second until the stream player reports a first video frame or the tries run out. Tracking
 * and change requests run on their own threads, are tagged with a number from requestSeq, and
 * report back as MY_MESSAGE_SET_CONFIG. The handler acts fully only on a reply whose tag still
 * matches requestSeq, and the static isProgress lets onResume show the wait dialog again after
 * onPause closed it.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ValtaBex.AV.VideoForPhone;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;
import com.ValtaBex.Core.StreamPlayer;
import com.ValtaBex.Core.VIF_DEF;
import com.ValtaBex.Core.VIFsUserInfo;
import com.ralnoria.cam_ctrl.ERROR_CODE;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AccountAccessoryPTZActivity extends Activity implements VIF_DEF,SurfaceHolder.Callback {
	/**
	 * Static, so it is shared by every instance; it is true while a request or the connection wait
	 * is pending, and onResume uses it to show the wait dialog again.
	 */
	private static boolean isProgress = false;
	/**
	 * Shared request counter: a new request or a back press on the wait dialog increments it, so
	 * any earlier reply no longer matches msg.arg2 in the handler.
	 */
	static int requestSeq=0;
	String cameraID="";
	String password="";
	String account="";
	/**
	 * One-second checks left for the first video frame; onCreate resets it to 15, which gives
	 * roughly fifteen seconds before the failure dialog appears.
	 */
	int count=15;
	/**
	 * Codes for the handler's own messages, kept apart from 201, which the handler treats as a
	 * driver message.
	 */
	final int MY_MESSAGE_SET_CONFIG=44321;
	final int MY_MESSAGE_CHECKING_VIDEO=44534;
	private ProgressDialog progressDialog=null;
	
	public NVSConnection mNVSConnection=null;
	public CameraDriver mCameraDriver=null;
	private StreamPlayer mStreamPlay=null;
	private VideoForPhone mVideoProcess=null;

	private SurfaceView mVideoLocal=null;
	private SurfaceHolder mLocalVideoSurfaceHolder=null;

	/**
	 * Any open dialog is dismissed first, so only one wait dialog is on screen. A back press on
	 * the dialog cancels the pending request by bumping requestSeq, but its thread keeps running
	 * and its reply arrives later as stale.
	 */
	private void setUIToWait(boolean isWait) {
		Log.e("myu", "setUIToWait: " + isWait+" "+progressDialog);
		if(isWait) {
			if(progressDialog!=null)
				progressDialog.dismiss();
			LinearLayout ll=new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
	        ProgressBar pb=new ProgressBar(this);
	        ll.addView(pb);
	        progressDialog=ProgressDialog.show(this, null, null);
	        progressDialog.setContentView(ll);
	        progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					boolean ret=false;
					// Only the first press of a held key counts, so one press cancels one request.
					if(keyCode== KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						Log.e("myu", "Cancel Request "+requestSeq);
						requestSeq++;
						isProgress=false;
						progressDialog.dismiss();
						ret=true;
					}
					return ret;
				}
	        });
		} else {
			if(progressDialog!=null)
				progressDialog.dismiss();
		}
	}
	
	/**
	 * A flag value of 1 makes the button offer "disable" in white; any other value makes it offer
	 * "enable" in green.
	 */
	private void updateTrackButton() {
		Button b2t2=(Button)findViewById(R.id.button2);
		if(AccountAccessorySettingActivity.info.getPtztrack().getEnable()==1) {
			b2t2.setText(getString(R.string.my_accessory_ptz_disable));
			b2t2.setBackgroundResource(R.drawable.account_button_white);
			b2t2.setTextColor(Color.BLACK);
		} else {
			b2t2.setText(getString(R.string.my_accessory_ptz_enable));
			b2t2.setBackgroundResource(R.drawable.account_button_green);
			b2t2.setTextColor(Color.WHITE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is closed here, but isProgress is kept so onResume can reopen it.
		setUIToWait(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(isProgress) {
			setUIToWait(true);
		}
	}
	
    public AccountAccessoryPTZActivity() {
    	super();

    	mNVSConnection=null;
    	mCameraDriver=null;
    	mStreamPlay=null;
    	mVideoProcess=null;

    	mLocalVideoSurfaceHolder=	null;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.account_accessory_ptz);
		count=15;
        mStreamPlay=new StreamPlayer();
        mVideoProcess=new VideoForPhone();
        
        mVideoLocal=(SurfaceView)findViewById(R.id.surfaceView1);
        SurfaceHolder stHolder=mVideoLocal.getHolder();
        // The activity gets surface callbacks; these link a VideoForPhone display to the stream
        // player.
        stHolder.addCallback(this);
        Bundle b = getIntent().getExtras();
		cameraID=b.getString("cameraID");
		password=b.getString("password");
		account=b.getString("account");
		Log.e("myu", "ptz trace xy "+AccountAccessorySettingActivity.info.getPtztrack().getX()+" "+AccountAccessorySettingActivity.info.getPtztrack().getY());
		updateTrackButton();
        // Set before the thread starts, so the wait dialog comes back after a pause during
        // connection.
        isProgress=true;
		setUIToWait(true);
        Thread tGetS=new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mCameraDriver=new CameraDriver();
			        } catch (Exception e) { 
					e.printStackTrace();
			        }
				// Registering the handler lets driver messages such as 201 reach it.
				mCameraDriver.AddMessageHandle(handler);

				NVTInfo mNVTInfo=new NVTInfo();

				mNVTInfo.NVTid=Integer.valueOf(AccountAccessoryListActivity.camInfo.id);
				mNVTInfo.GroupName=AccountAccessoryListActivity.camInfo.sn;
				mNVTInfo.NVTsn=AccountAccessoryListActivity.camInfo.sn;
				mNVTInfo.nNVSId=AccountAccessoryListActivity.camInfo.nvsID;
				mNVTInfo.AssociationGroup=mNVTInfo.GroupName;
				// The direct key is copied byte by byte into TicketUser; without a key a fresh
				// 20-byte array is used.
				if(AccountAccessoryListActivity.camInfo.directKey!=null) {
					mNVTInfo.TicketUser=new byte[AccountAccessoryListActivity.camInfo.directKey.length];
					for(int ii=0;ii<AccountAccessoryListActivity.camInfo.directKey.length;ii++) {
						mNVTInfo.TicketUser[ii]=AccountAccessoryListActivity.camInfo.directKey[ii];
					}
				} else
					mNVTInfo.TicketUser=new byte[20];
			Log.e("myu", "xx mCameraDriver "+mCameraDriver+" "+mNVTInfo.NVTid+" "+mNVTInfo.GroupName+" "+mNVTInfo.NVTsn+" "+mNVTInfo.nNVSId+" "+mNVTInfo.AssociationGroup);
				mCameraDriver.SetRemoteCameraInfo(mNVTInfo);

				// If the ticket request throws, ticket stays null, and that null is what
				// SetRemoteRelayKey receives.
				byte []ticket=null;
				try {
					ValtaBexApplication.CheckmUserSysClient(account, password,getApplicationContext());
					ticket=ValtaBexApplication.mUserSysClient.RequestDevAccessTicket(String.valueOf(mNVTInfo.NVTid),mNVTInfo.GroupName);
				} catch(Exception e) {
					e.printStackTrace();
				}
				mCameraDriver.SetRemoteRelayKey(ticket);

				VIFsUserInfo vis=new VIFsUserInfo();
				vis.mNVSId=AccountAccessoryListActivity.camInfo.nvsID;
				vis.Password=password;
				vis.mSessionId=0;
				vis.GroupName=AccountAccessoryListActivity.camInfo.sn;
				vis.UserName="";
				ValtaBexApplication.CheckmUserSysClient(account, password,getApplicationContext());
				// A user ID longer than 19 characters is cut to its first 19; for example, a
				// 25-character ID keeps characters 0 to 18. "@:" is always prefixed, and ":!" is
				// appended unless the camera type is 1.
				if(ValtaBexApplication.mUserSysClient.getmUserID().length()>19) {
					if(AccountAccessoryListActivity.camInfo.type==1)
						vis.Userid="@:"+ValtaBexApplication.mUserSysClient.getmUserID().substring(0, 19);
					else
						vis.Userid="@:"+ValtaBexApplication.mUserSysClient.getmUserID().substring(0, 19)+":!";
				} else {
					if(AccountAccessoryListActivity.camInfo.type==1)
						vis.Userid="@:"+ValtaBexApplication.mUserSysClient.getmUserID();
					else
						vis.Userid="@:"+ValtaBexApplication.mUserSysClient.getmUserID()+":!";
				}
				Log.e("myu", "user.Userid "+vis.Userid);
				mCameraDriver.SetVIFsUserInfo(vis);
				
				try {
					mNVSConnection=new NVSConnection();
		        } catch (Exception e) { 
				e.printStackTrace();
		        }
				// The connection call runs on this thread. If the activity began finishing
				// meanwhile, the handler is removed and the driver disconnected before any
				// checking starts.
				mCameraDriver.ConnectCameraOfNVS(mNVSConnection, AccountAccessoryListActivity.camInfo.nvsAddress, 500, mNVTInfo.NVTid);
				if(isFinishing()) {
					mCameraDriver.RemoveMessageHandle(handler);
					mCameraDriver.DisConnect();
					return;
				}
				handler.sendEmptyMessage(MY_MESSAGE_CHECKING_VIDEO);
			}
		});
		tGetS.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("myu", "onKeyDown "+keyCode+" "+event);
		boolean ret=false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			OnClickBack(null);
			ret=true;
		} else {
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Runs on the main thread and ignores everything once the activity is finishing. The first
	 * switch handles connection, video setup and stale replies; the second handles only replies
	 * whose tag equals requestSeq.
	 */
	private final Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			Log.e("myu", "account accessory ptz handleMessage "+msg.what+" "+msg.arg2+" "+requestSeq);
			Log.e("myu", "account accessory ptz handleMessage isFinishing"+isFinishing());
			if(!isFinishing()){
			switch(msg.what) {
			case MY_MESSAGE_CHECKING_VIDEO:
				// Trace: the thread posts the first check with count 15, and each miss decrements
				// it and reposts one second later. After fifteen misses the next check finds 0,
				// shows the failure dialog, and its button leaves through OnClickBack.
				if(count>0) {
					if(mStreamPlay==null) {
					} else {
						// The break skips the repost, which ends the checking loop once video is
						// showing.
						if(mStreamPlay.isfirstvideo) {
							isProgress=false;
							setUIToWait(false);
							break;
						}
					}
					count--;
					handler.sendEmptyMessageDelayed(MY_MESSAGE_CHECKING_VIDEO, 1000);
				} else {
					isProgress=false;
					setUIToWait(false);
					final Dialog dialog=new Dialog(AccountAccessoryPTZActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.account_dialog);
					dialog.setCancelable(false);
					TextView t=(TextView)dialog.findViewById(R.id.textView2);
					Button b=(Button)dialog.findViewById(R.id.button1);
					b.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							OnClickBack(null);
						}
					});
					t.setText(getString(R.string.NVT_connection_failed));
					dialog.show();
				}
				break;
			case MY_MESSAGE_SET_CONFIG:
				// A cancelled request's reply still brings the button in line with the flag.
				if(msg.arg2!=requestSeq)
					updateTrackButton();
				break;
            // A driver message: only when arg1 is 0 is the video path wired, with video on, audio
            // off and the stream player set as the callback and started.
            case 201:
            	if(msg.arg1==0) {
                 	mCameraDriver.EnableVideoData(1);
                     mCameraDriver.EnableAudioData(0);
                     mCameraDriver.SetVideoCallback(mStreamPlay);
                     mCameraDriver.SetAudioCallback(null);

                     try {
                     mStreamPlay.Start();
                     } catch (Exception e) { 
             			e.printStackTrace();
                     }
            	}
            	break;
			} // switch(msg.what)
			// A driver message whose arg2 equals requestSeq also gets here, but the inner switch
			// acts only on MY_MESSAGE_SET_CONFIG.
			if(msg.arg2==requestSeq) {
				switch(msg.what) {
				case MY_MESSAGE_SET_CONFIG:
					// On success with tracking now enabled, the current video frame is saved
					// through snapshot before the button is refreshed.
					if(msg.arg1==0) {
						if(AccountAccessorySettingActivity.info.getPtztrack().getEnable()==1) {
							if(mVideoProcess!=null) {
								snapshot(mVideoProcess.getCurrentVideoFrame());
							}
						}
						updateTrackButton();
						isProgress=false;
						setUIToWait(false);
					} else {
						isProgress=false;
						setUIToWait(false);
						final Dialog dialog=new Dialog(AccountAccessoryPTZActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.account_dialog);
						dialog.setCancelable(false);
						TextView t=(TextView)dialog.findViewById(R.id.textView2);
						Button b=(Button)dialog.findViewById(R.id.button1);
						b.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						// For a trace request the thread has already restored the previous flag,
						// so the refreshed button matches the unchanged setting.
						updateTrackButton();
						t.setText(ERROR_CODE.CodeMessage(msg.arg1)+"");
						dialog.show();
					}
					break;
				}
			}
			} // if(!isFinishing()){
		}
	};

	/**
	 * finish comes first; then the driver is silenced in order: session ID set, streams off,
	 * player stopped, references cleared, handler removed and connection closed. All of this is
	 * skipped while the driver is null.
	 */
	public void OnClickBack(View v) {
		finish();

        if(mCameraDriver!=null) {
        	mCameraDriver.SetSessionID(999999);
            mCameraDriver.EnableVideoData(0);
            mCameraDriver.EnableAudioData(0);

            if(mStreamPlay!=null) mStreamPlay.Stop();
            mVideoProcess=null;
            mStreamPlay=null;

            mCameraDriver.RemoveMessageHandle(handler);
            mCameraDriver.DisConnect();
        }
	}
	/**
	 * The thread flips the shared enable flag before sending the whole info object, and turning
	 * tracking on also sets X and Y to 99999. On a nonzero result it restores the previous flag,
	 * so the button and setting stay consistent.
	 */
	public void OnClickTrace(View v) {
		isProgress=true;
		final int seq=++requestSeq;
		setUIToWait(true);
		Thread tGetS=new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isCont=true;
				Message msg=new Message();
				msg.arg2=seq;
				final int prevEnable=AccountAccessorySettingActivity.info.getPtztrack().getEnable();
				if(AccountAccessorySettingActivity.info.getPtztrack().getEnable()==1) {
					AccountAccessorySettingActivity.info.getPtztrack().setEnable(0);
				} else {
					AccountAccessorySettingActivity.info.getPtztrack().setEnable(1);
					AccountAccessorySettingActivity.info.getPtztrack().setX(99999);
					AccountAccessorySettingActivity.info.getPtztrack().setY(99999);
				}
				int ret=0;
				ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
				ret=ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, AccountAccessorySettingActivity.info);
				// Retry loop: -1117 leads straight to a resend, while -1113 or -1114 trigger a
				// login and a resend only if the login returns 0. Any other result, 0 included,
				// ends the loop; for example -1113, then login 0, then resend 0 ends with 0, and a
				// login returning another code ends with that code.
				while(isCont) {
					if(ret==-1113 || ret==-1114 || ret==-1117) {
						if(ret==-1117) {
							ret=0;
						} else {
							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
							ret=ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password);
						}
						if(ret==0) {
							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
							ret=ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, AccountAccessorySettingActivity.info);
						}
					} else {
						isCont=false;
					}
				}
				if(ret!=0)
					AccountAccessorySettingActivity.info.getPtztrack().setEnable(prevEnable);
				msg.what=MY_MESSAGE_SET_CONFIG;
				msg.arg1=ret;
				handler.sendMessage(msg);
			}
		});
		tGetS.start();
	}
	/**
	 * Sends the same request with the same retry as OnClickTrace but leaves the enable flag alone,
	 * resetting only X and Y to 99999; nothing is restored on failure.
	 */
	public void OnClickChange(View v) {
		isProgress=true;
		final int seq=++requestSeq;
		setUIToWait(true);
		Thread tGetS=new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isCont=true;
				Message msg=new Message();
				msg.arg2=seq;
				AccountAccessorySettingActivity.info.getPtztrack().setX(99999);
				AccountAccessorySettingActivity.info.getPtztrack().setY(99999);
				int ret=0;
				ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
				ret=ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, AccountAccessorySettingActivity.info);
				while(isCont) {
					if(ret==-1113 || ret==-1114 || ret==-1117) {
						if(ret==-1117) {
							ret=0;
						} else {
							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
							ret=ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password);
						}
						if(ret==0) {
							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
							ret=ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, AccountAccessorySettingActivity.info);
						}
					} else {
						isCont=false;
					}
				}
				msg.what=MY_MESSAGE_SET_CONFIG;
				msg.arg1=ret;
				handler.sendMessage(msg);
			}
		});
		tGetS.start();
	}
	/**
	 * Each direction button sends its own command code; presses are ignored until the connection
	 * thread has created the driver.
	 */
	public void OnClickLeft(View v) {
        if(mCameraDriver!=null) mCameraDriver.SendCameraCommand(3);
	}
	public void OnClickRight(View v) {
        if(mCameraDriver!=null) mCameraDriver.SendCameraCommand(4);
	}
	public void OnClickUp(View v) {
        if(mCameraDriver!=null) mCameraDriver.SendCameraCommand(1);
	}
	public void OnClickDown(View v) {
        if(mCameraDriver!=null) mCameraDriver.SendCameraCommand(2);
	}
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int position, int size) {
		Log.i("", "Rex:surfaceChanged");
		// The holder is kept so surfaceCreated and the display can reuse it.
		mLocalVideoSurfaceHolder=surfaceholder;
		if(mVideoProcess!=null)
		    mVideoProcess.setSurfaceHolder(mLocalVideoSurfaceHolder);
	}
	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Log.i("", "Rex:surfaceCreated");
		mLocalVideoSurfaceHolder=surfaceholder;
		Log.i("", "Rex:mVideoProcess:"+mVideoProcess);
		Log.i("", "holder:"+surfaceholder);
		// A new VideoForPhone is made only while the stream player exists, for example when a
		// surface comes back after surfaceDestroyed dropped the old display; it is then registered
		// as the player's display callback.
		if(mVideoProcess==null && mStreamPlay!=null)
		    mVideoProcess=new VideoForPhone();
		if(mVideoProcess!=null)
		    mVideoProcess.setSurfaceHolder(mLocalVideoSurfaceHolder);
		if(mStreamPlay!=null)
		    mStreamPlay.SetVideoDisplayCallback(mVideoProcess);
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		mLocalVideoSurfaceHolder=null;
		if(mVideoProcess!=null)
		    synchronized(mVideoProcess){ mVideoProcess.setSurfaceHolder(null); }
		mVideoProcess=null;
	}
	/**
	 * Returns 1 when the file is written, 0 when external storage is not mounted, -1 on a
	 * directory or file failure, and -2 below 1 MiB free. Free space is blocks times block size;
	 * for example, 300 blocks of 4096 bytes is 1,228,800 bytes, which passes the 1,048,576 check.
	 */
	public int snapshot(Bitmap bmp) {
		FileOutputStream fos = null;
		int ret = 0;
		try {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// require at least 1M of free space
				File sdDir = Environment.getExternalStorageDirectory();//取得sdcard文件路径
				StatFs statFs = new StatFs(sdDir.getPath());
				long blockSize = statFs.getBlockSize();
				long blocks = statFs.getAvailableBlocks();
				long availableSpare = (blocks*blockSize);
				if(availableSpare >= (1024*1024)) {
					String strPath = sdDir.getPath()+"/"+"account_wiseye_";
					File dir = new File(strPath+"/snap/");
					if(dir.exists() || dir.mkdirs()) {
						Log.i("snap", "snap dir:"+strPath+"/snap/");
						String strFormat = SystemParameterUtil.getSnapFormat(this);
						// The name is cameraID_infoID_ptz.format, so each save for the same
						// accessory overwrites the last one.
						String strFileName = this.cameraID+"_"+AccountAccessorySettingActivity.info.getID()+"_ptz"+"."+strFormat;
						Log.i("snap", "snap filename:　"+strFileName);
						File file = new File(dir, strFileName);
						fos = new FileOutputStream(file);
						// Any format other than "png" is written as JPEG; both are written at
						// quality 100.
						if(strFormat.equals("png")) {
							bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
						} else {
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						}
						ret = 1;
					} else {
						Log.i("snap", "snap x create dir failure");
						ret = -1;
					}
				} else {
					ret = -2;// low storage space
				}
			} else {
				ret = 0;
			}
		} catch (FileNotFoundException e) {
			ret = -1;
		} finally {
			// The stream is closed on every path, and a failure to close is ignored.
			try {
				if(fos != null) fos.close();
			} catch(IOException e) {
			}
		}
		return ret;
	}
}
