package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.AV.AudioWrapper;
import com.ValtaBex.AV.VideoForPhone;
import com.ValtaBex.Core.AlarmConfigure;
import com.ValtaBex.Core.CamSensorMessage;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;
import com.ValtaBex.Core.PTZConfigure;
import com.ValtaBex.Core.RelayUserKey;
import com.ValtaBex.Core.UserInfo;
import com.ValtaBex.Core.VIFBitrateWarningMsg;
import com.ValtaBex.Core.VIF_DEF;
import com.ValtaBex.Core.VIFsUserInfo;
import com.ValtaBex.Core.VideoSettings;
import com.ralnoria.p2p.CONNECTION_CTX;
import com.ralnoria.p2p.P2P_Client;
import com.ralnoria.p2p.P2P_ConnectObject;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * This screen shows live video from one camera. It drives connection, PTZ, arming, talk-back,
 * quality and snapshots through CameraDriverMsgHandler.
 */
public class VideoForMap extends Activity implements VIF_DEF, SurfaceHolder.Callback
{
	dbHelper SQLHelper;
	SQLiteDatabase db;
	
	CameraDriverMsgHandler	mEventHandler;
	DialogUtil mWaittingDialog;
	
	private VideoForPhone			mVideoProcess;
	private AudioWrapper			mAudioProcess;
	
	private Handler mHandler;
	private P2P_ConnectObject m_ConnectObj;
	private boolean mP2PFlag;
	
	private boolean isMute;
	private boolean isHD;
	private boolean isAlarm;
	private boolean isSecurityEnable;
	
	private int mDigitalZoom;
	
	String LocalIp;
	
	public static CameraDriver	mCameraDriver = null;
	public NVSConnection		mNVSConnection;
	
	String account;
	String password;
	String currentconnCamID;
	String NVTid;
	long	myNVSID;
	VideoSettings			vs;
	CamSensorMessage mCamSensorMessage;
	
	private AlarmConfigure mAlarmConfigure;

	byte[] Ticket;
	NVTInfo mNVTInfo;
	
	RelayUserKey mRelayUserKey;
	
	private UserInfo userInfo;
	
	Context mContext=this;
	Functions functions = new Functions();
	
	byte[]	myCameraDirectKey;
	
	int Bit_Rate;
	int Bitrate_Count;
	int Video_Type;//0:QVGA 1:VGA 2:720P
	int Total_Bitrate;
	boolean Auto_Flag;
	boolean ReConnectFlag;//Judge if there is a reconnect event
	int iBPS;
	ArrayList<Integer> listBPS;
	
	String isShare;
	
	private boolean isDisConnect;
	String currentServerAddress;
	int myCameraID;
	String myCameraSN;
	public static int isRecPlay = 0;
	private boolean isDirectlyLocal;
	private boolean ToVideoSettingFlag;
	VIFBitrateWarningMsg mVIFBitrateWarningMsg;
	
	ImageButton	buttonSpeak;

	ImageButton buttonPTZ1;
	ImageButton buttonPTZ2;
	ImageButton buttonPTZ3;
	ImageButton buttonPTZLock;
	ImageButton buttonPTZUnlock;
	ImageButton buttonPTZAdd;
	ImageButton snapshot;
	
	LinearLayout layoutSetPTZ;
	Button buttonCancelPTZ;
	Button buttonSetPTZ;
	ImageButton buttonSetPTZ1;
	ImageButton buttonSetPTZ2;
	ImageButton buttonSetPTZ3;

	ImageView armStatus;
	ImageView ptzLockStatus;
	
	int buttonPTZState = 0;
	int selectedPTZIndex = 0;
	
	/**
	 * This handles both driver and server events (small codes) and internal requests (17xxx and
	 * others). Most UI feedback is passed on to mHandler.
	 */
	class CameraDriverMsgHandler extends Handler implements Runnable
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Messages that arrive after the activity starts finishing are dropped, so no view or
			// driver work happens on a closing screen.
			Log.e("myu", "videoformap1 handleMessage isFinishing" + isFinishing());
			if(isFinishing())
				return;

			switch(msg.what)
			{
				case 203:	// camera warning
					if(SystemParameterUtil.isReceiveWarningInfo(mContext))
					{
						Log.i("","Tam VIF_MSG_NVT_WARNING");
						if(isAlarm)
						{
							isAlarm = false;
							mHandler.removeMessages(17089);
							Log.i("","Tam has removed");
						}
						isAlarm = true;
						mHandler.sendEmptyMessage(17092);
						mHandler.sendEmptyMessage(17089);
					}
					break;
				case 104:
					// An empty NVT list tears the session down. The handler is removed from the
					// driver and the connection before DisConnect is called.
					if(functions.getNVTList(mNVSConnection).size() == 0)
					{
						if(mWaittingDialog.isShowing())
							mWaittingDialog.hideWaittingDlg();
						if(InternetVideoManageActivity.IVMActivityFinish!=null)
						{
							InternetVideoManageActivity.IVMActivityFinish.finish();
							Log.i("","Tam: finish IVMA is ok");
						}
						else
							Log.i("","Tam: Never enter download video");
						clearVideoCache();
						mCameraDriver.RemoveMessageHandle(mEventHandler);
						if (mNVSConnection != null)
						{
							mNVSConnection.RemoveMessageHandle(mEventHandler);
						}			
						mCameraDriver.DisConnect();
					}
					break;
				case 17006:
					{
						Log.e("myu", "MSG_SET_MIC_STATUS");
						final Dialog dialogSpeak = new Dialog(mContext);

						dialogSpeak.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogSpeak.getWindow().setBackgroundDrawable(new ColorDrawable(0));
						dialogSpeak.setContentView(R.layout.speak_layout);
						final Button buttonSend = (Button)dialogSpeak.findViewById(R.id.button1);
						final Button buttonCancel = (Button)dialogSpeak.findViewById(R.id.button2);
						buttonSpeak = (ImageButton)dialogSpeak.findViewById(R.id.imageButton1);
						final TextView textSpeak = (TextView)dialogSpeak.findViewById(R.id.textView1);
						
						buttonCancel.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								buttonSpeak.setVisibility(View.VISIBLE);
								// Any pending 17089 is removed before a new one is posted, so
								// repeated warnings restart it instead of queueing a second copy.
								textSpeak.setVisibility(View.VISIBLE);
								buttonSend.setVisibility(View.GONE);
								buttonCancel.setVisibility(View.GONE);
							}
						});
						
						buttonSend.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								functions.setMICStatus(mCameraDriver, true);
								mAudioProcess.ProcessCaptureEnd();
								functions.setMICStatus(mCameraDriver, false);

								buttonSpeak.setVisibility(View.VISIBLE);
								textSpeak.setVisibility(View.VISIBLE);
								buttonSend.setVisibility(View.GONE);
								buttonCancel.setVisibility(View.GONE);
							}
						});
						
						// hold to record, release to send; dragging down far enough dismisses the dialog
						buttonSpeak.setOnTouchListener(new View.OnTouchListener()
						{
							int[] temp = new int[2];
							
							@Override
							public boolean onTouch(View arg0, MotionEvent event)
							{
								int x = (int)event.getRawX();
								int y = (int)event.getRawY();
								
								// temp[1] keeps the finger's offset from the button's top. Later
								// moves then place the button relative to where it was grabbed.
								if(event.getAction() == MotionEvent.ACTION_DOWN)
								{
									temp[0] = (int) event.getX();
									temp[1] = y - arg0.getTop();
									Log.e("myu", "speak down " + temp[0] + " " + temp[1]);
									
									mAudioProcess.StartAudioCapture();
								}
								else if(event.getAction() == MotionEvent.ACTION_UP)
								{
									Log.e("myu", "speak up");

									mAudioProcess.StopAudioCapture();
									Log.e("myu", "StopAudioCapture end");

									buttonSpeak.setVisibility(View.GONE);
									textSpeak.setVisibility(View.GONE);
									
									int l = arg0.getLeft();
									int t = y - temp[1];
									int r = arg0.getRight();
									int b = t + arg0.getHeight();
									
									// Releasing after dragging the button's top below 200 px
									// dismisses the dialog without sending. Otherwise the
									// recording is sent through 1225001, and the button stays
									// disabled until then.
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
										
										mEventHandler.sendEmptyMessage(1225001);
									}
								}
								else if(event.getAction() == MotionEvent.ACTION_MOVE)
								{
									Log.e("myu", "MotionEvent.ACTION_MOVE)");
									
									int l = arg0.getLeft();
									int t = y - temp[1];
									int r = arg0.getRight();
									int b = t + arg0.getHeight();

									// Moves that would lift the button above the top edge are
									// ignored.
									if(t > 0)
									{
										arg0.layout(l, t, r, b);
										Log.e("myu", "MotionEvent.ACTION_MOVE " + l + " " + t + " " + r + " " + b);
										arg0.postInvalidate();
									}
								}
								
								// Returning false leaves the event to the view's own handling as
								// well.
								return false;
							} 
						});
						
						dialogSpeak.show();
						
					}
					break;

				case 17007:
					{
						// The new sound state is sent before isMute flips. The volume hint is
						// shown only when unmuting and the music stream is below its maximum.
						functions.setSoundStatus(mCameraDriver, !isMute);
						isMute = !isMute;
						
						ShowMenuBottom();
						
						if(isMute == false)
						{
							AudioManager mgr = (AudioManager)getSystemService(AUDIO_SERVICE);
				            int streamMaxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				            int streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
				            Log.e("myu", "volMax volCur " + streamMaxVolume + " " + streamVolume);

				            if(streamMaxVolume != streamVolume)
				            	Toast.makeText(VideoForMap.this, R.string.my_increase_volume, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 30001:	// toggle between HD and standard video
					if(mCameraDriver != null)
					{
						vs = mCameraDriver.GetVideoSettings();
						
						int DynamicAdjust = vs.mDynamicAdjust;
						
						// This toggles quality. Leaving HD sets 640x480 at 256 kbps, and entering
						// HD sets 1280x720 at 512 kbps, both at 12 fps. The camera's DynamicAdjust
						// is carried over.
						if(isHD == true)
						{
							VideoSettings mVideoSet = new VideoSettings();
							
							mVideoSet.mBitRate = 256;
							mVideoSet.mFrameRate = 12;
							Bit_Rate = 256;
							mVideoSet.mResHeight = 480;
							mVideoSet.mResWidth = 640;
							Video_Type = 0;
							mVideoSet.mDynamicAdjust = DynamicAdjust;
							
							mCameraDriver.SetVideoSettings(mVideoSet);
						}
						else
						{
							VideoSettings mVideoSet = new VideoSettings();
							
							mVideoSet.mBitRate = 512;
							mVideoSet.mFrameRate = 12;
							Bit_Rate = 512;
							mVideoSet.mResHeight = 720;
							mVideoSet.mResWidth = 1280;
							Video_Type = 0;
							mVideoSet.mDynamicAdjust = DynamicAdjust;
							
							mCameraDriver.SetVideoSettings(mVideoSet);
						}
						// isHD flips only after the settings are sent, so the branch above reads
						// the old state.
						isHD = !isHD;
						
						ShowMenuBottom();
					}
					break;
					
				case 232:
					{
						Log.e("myu", "VIF_MSG_NVD_PTZ_CONFIG");
						if(mCameraDriver != null)
						{
							PTZConfigure myPTZConfigure = mCameraDriver.getPTZcfg();
							Log.e("myu", "myPTZConfigure.nPTZLock");
								
							if(myPTZConfigure.nPTZLock == 1)
							{
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										ptzLockStatus.setVisibility(View.VISIBLE);
									}
								});
							}
							else
							{
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										ptzLockStatus.setVisibility(View.GONE);
									}
								});
							}
						}
						
						// PTZ panel was requested: show lock state and preset buttons
						if(buttonPTZState == 1)
						{
							buttonPTZState = 2;
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									if(mCameraDriver != null)
									{
										final PTZConfigure myPTZConfigure = mCameraDriver.getPTZcfg();
										
										if(myPTZConfigure.nPTZLock == 1)
										{
											runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													ptzLockStatus.setVisibility(View.VISIBLE);
													buttonPTZLock.setVisibility(View.GONE);
													buttonPTZUnlock.setVisibility(View.VISIBLE);
												}
											});
										}
										else
										{
											runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													ptzLockStatus.setVisibility(View.GONE);
													buttonPTZLock.setVisibility(View.VISIBLE);
													buttonPTZUnlock.setVisibility(View.GONE);
												}
											});
										}
										
										buttonPTZLock.setOnClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												// The listener changes the config object captured
												// when the panel was built. It then re-reads the
												// config from the camera, which arrives as another
												// 232 and refreshes the lock icon.
												myPTZConfigure.nPTZLock = 1;
												if(mCameraDriver != null)
												{
													mCameraDriver.SetPTZConfigure(myPTZConfigure);
													mCameraDriver.GetPTZConfigure();
													buttonPTZLock.setVisibility(View.GONE);
													buttonPTZUnlock.setVisibility(View.VISIBLE);
												}
											}
										});
										
										buttonPTZUnlock.setOnClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												myPTZConfigure.nPTZLock = 0;
												if(mCameraDriver != null)
												{
													mCameraDriver.SetPTZConfigure(myPTZConfigure);
													mCameraDriver.GetPTZConfigure();
													buttonPTZLock.setVisibility(View.VISIBLE);
													buttonPTZUnlock.setVisibility(View.GONE);
												}
											}
										});
										
										boolean isPreset1 = false;
										boolean isPreset2 = false;
										boolean isPreset3 = false;
										// Only preset indexes 1 to 3 light a button; other indexes
										// in the list are ignored. A button with no preset gets
										// its plain image and no click handler.
										for(int i = 0; i < myPTZConfigure.PrepointCount; i++)
										{
											Log.e("myu", "myPTZConfigure.PreSetPoint " + myPTZConfigure.PreSetPoint[i].nIndex + " " + myPTZConfigure.PreSetPoint[i].x_off + " " + myPTZConfigure.PreSetPoint[i].y_off);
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
											buttonPTZ1.setOnClickListener(new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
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
											buttonPTZ2.setOnClickListener(new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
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
											buttonPTZ3.setOnClickListener(new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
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
										
										buttonPTZAdd.setOnClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												selectedPTZIndex = 0;
												layoutSetPTZ.setVisibility(View.VISIBLE);
												buttonSetPTZ1.setImageResource(R.drawable.ptz_1);
												buttonSetPTZ2.setImageResource(R.drawable.ptz_2);
												buttonSetPTZ3.setImageResource(R.drawable.ptz_3);
												
												buttonCancelPTZ.setOnClickListener(new View.OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														layoutSetPTZ.setVisibility(View.GONE);
													}
												});
												
												buttonSetPTZ1.setOnClickListener(new View.OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														selectedPTZIndex = 1;
														buttonSetPTZ1.setImageResource(R.drawable.ptz_1_1);
														buttonSetPTZ2.setImageResource(R.drawable.ptz_2);
														buttonSetPTZ3.setImageResource(R.drawable.ptz_3);
													}
												});
												
												buttonSetPTZ2.setOnClickListener(new View.OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														selectedPTZIndex = 2;
														buttonSetPTZ1.setImageResource(R.drawable.ptz_1);
														buttonSetPTZ2.setImageResource(R.drawable.ptz_2_1);
														buttonSetPTZ3.setImageResource(R.drawable.ptz_3);
													}
												});
												
												buttonSetPTZ3.setOnClickListener(new View.OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														selectedPTZIndex = 3;
														buttonSetPTZ1.setImageResource(R.drawable.ptz_1);
														buttonSetPTZ2.setImageResource(R.drawable.ptz_2);
														buttonSetPTZ3.setImageResource(R.drawable.ptz_3_1);
													}
												});
												
												buttonSetPTZ.setOnClickListener(new View.OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														// selectedPTZIndex is 0 until a slot is tapped, so
														// pressing set without a choice does nothing.
														if(selectedPTZIndex != 0 && mCameraDriver != null)
														{
															mCameraDriver.SetCurrentPosAsPresetPoint(selectedPTZIndex);
															layoutSetPTZ.setVisibility(View.GONE);
															buttonPTZ1.setVisibility(View.GONE);
															buttonPTZ2.setVisibility(View.GONE);
															buttonPTZ3.setVisibility(View.GONE);
															buttonPTZAdd.setVisibility(View.GONE);
															buttonPTZLock.setVisibility(View.GONE);
															buttonPTZUnlock.setVisibility(View.GONE);
															buttonPTZState = 0;
															mCameraDriver.GetPTZConfigure();
														}
													}
												});
											}
										});
									}
								}
							});
						}
					}
					break;
					
				case 227:
					{
						Log.e("myu", "VIF_MSG_NVD_ALARM_CONFIG");
						// One AlarmConfigure is reused and re-parsed from each message. Case 25002
						// needs it to exist, so arming works only after one 227 has arrived.
						if(mAlarmConfigure == null)
						{
							mAlarmConfigure = new AlarmConfigure();
						}
						mAlarmConfigure.Parse((byte[])msg.obj);
						Log.e("myu", "mAlarmConfigure.AlarmFilter: " + mAlarmConfigure.AlarmFilter);
						
						if(!"Wiseye".equals("AlarmSecur") && !"Wiseye".equals("CloudAlarmCam"))
						{
							// In this branch, armed means AlarmFilter 0 with motion detection on.
							// Every other combination shows as disarmed.
							if(mAlarmConfigure.AlarmFilter == 0 && mAlarmConfigure.MotionDetectEnable == 1)
							{
								isSecurityEnable = true;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										armStatus.setBackgroundResource(R.drawable.arm_status);
										armStatus.setVisibility(View.VISIBLE);
									}
								});
							}
							else
							{
								isSecurityEnable = false;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										armStatus.setBackgroundResource(R.drawable.disarm_status);
										armStatus.setVisibility(View.INVISIBLE);
									}
								});
							}
						}
						else
						{
							// In this branch, AlarmFilter 0 arms and 3 disarms. Any other value
							// leaves isSecurityEnable and the icon as they were.
							if(mAlarmConfigure.AlarmFilter == 0)
							{
								isSecurityEnable = true;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										armStatus.setBackgroundResource(R.drawable.arm_status);
										armStatus.setVisibility(View.VISIBLE);
									}
								});
							}
							else if(mAlarmConfigure.AlarmFilter == 3)
							{
								isSecurityEnable = false;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										armStatus.setBackgroundResource(R.drawable.disarm_status);
										armStatus.setVisibility(View.INVISIBLE);
									}
								});
							}
						}
					}
					break;
					
				case 25002:	// toggle arm / disarm
					if(mCameraDriver != null && mAlarmConfigure != null)
					{
						// The local flag flips first, then the config is written. Re-reading it
						// brings a 227 that redraws the arm icon from what the camera reports.
						if(isSecurityEnable == true){
							isSecurityEnable = !isSecurityEnable;
							if("Wiseye".equals("AlarmSecur") || "Wiseye".equals("CloudAlarmCam"))
							{
								mAlarmConfigure.AlarmFilter = 3;
								Log.e("myu", "Set Alarm Configrue Level 3");
							}
							else
							{
								mAlarmConfigure.MotionDetectEnable = 0;
								Log.e("myu", "Set MotionDetectEnable Level 0");
							}
							
							mCameraDriver.SetAlarmConfigure(mAlarmConfigure);
							mCameraDriver.GetAlarmConfigure();
						}else{
							isSecurityEnable = !isSecurityEnable;
							mAlarmConfigure.AlarmFilter = 0;
							if(!"Wiseye".equals("AlarmSecur") && !"Wiseye".equals("CloudAlarmCam"))
							{
								mAlarmConfigure.MotionDetectEnable = 1;
							}
							Log.e("myu", "Set Alarm Configrue Level 0");
							mCameraDriver.SetAlarmConfigure(mAlarmConfigure);
							mCameraDriver.GetAlarmConfigure();
						}
						ShowMenuBottom();
					}
					break;
				
				case 17008:	// open the settings screen

					if(mCameraDriver == null)
					{
						mHandler.sendEmptyMessage(17043);
					}
					else
					{
						ToVideoSettingFlag = true;
						Settings.settingsCameraDriver = mCameraDriver;
						Settings.db = db;
						Settings.SQLHelper = SQLHelper;
						Settings.currentconnCamID = currentconnCamID;
						
						Intent i = new Intent(VideoForMap.this, Settings.class);
						startActivity(i);
					}
					break;

				case 17017:
					if(mCameraDriver != null)
					{
						functions.setCruise(mCameraDriver);
					}
					else
					{
						mHandler.sendEmptyMessage(17043);
					}
					break;
					
				case 17015:
					{
						 // Digital zoom is kept within -6..6. Each step is also forwarded to
						 // mHandler with the new level in arg1.
						 mDigitalZoom++;  //zoom in
						 if(mDigitalZoom >6 )
							 mDigitalZoom =6;
						 Message zoomin_msg = new Message();
						 zoomin_msg.what = 17015;
						 zoomin_msg.arg1 = mDigitalZoom ;
						 mHandler.sendMessage(zoomin_msg);				 
						 mVideoProcess.SetVideoPlayDigitalZoom(mDigitalZoom);
					}
					 break;
					 
				case 17016:
					{
						 mDigitalZoom--;  //zoom out
						 if(mDigitalZoom <-6 )
							 mDigitalZoom =-6;
						 Message zoomout_msg = new Message();
						 zoomout_msg.what = 17016;
						 zoomout_msg.arg1 = mDigitalZoom ;
						 mHandler.sendMessage(zoomout_msg);
						 mVideoProcess.SetVideoPlayDigitalZoom(mDigitalZoom);
					}
					 break;
					 
				case 103:
					Log.e("myuflowx", "VIFS_MSG_CONNECT_NVT_RES");
					mEventHandler.removeMessages(54321);
					if(mCameraDriver != null)
					{
						Log.e("myuflowx", "RequestVideoSettings start");
						final int retRequestVideoSettings = mCameraDriver.RequestVideoSettings();
						Log.e("myuflow", "RequestVideoSettings end" + retRequestVideoSettings);
					}
				    break;
				    
				case 219:
					Log.i("","Tam:receive VIF_MSG_NVT_BITRATE_OVERFLOW");
					mVIFBitrateWarningMsg.Parse((byte[])msg.obj);
					mHandler.sendEmptyMessage(17091);
					break;
					
				case 207:
					Log.i("","Tam: VideoForMap VIF_MSG_NVT_VIDEO_SETTING");
					// ToVideoSettingFlag is set when the settings screen is opened (17008). While
					// it is set, video-setting replies are left to that screen and not overridden
					// here.
					if(ToVideoSettingFlag == false)
					{
						vs = mCameraDriver.GetVideoSettings();
						
						int DynamicAdjust = vs.mDynamicAdjust;
						
						// remember the camera's original quality the first time it is seen
						if(SQLHelper.hasVideoQualityCamID(db, currentconnCamID) == false)
						{
							int Res ;
							String rp;
							if(vs.mResHeight== 240)
								Res = 0;
							else if(vs.mResHeight == 480)
								Res =1;
							else 
								Res =2;
							if(Res==0){
								rp = "QVGA";
							}
							else if(Res ==1){
								rp = "VGA/D1";
							}
							else{
								rp = "720P";
							}
							
							int Framerate = vs.mFrameRate;
							int Bitrate = vs.mBitRate;

							SQLHelper.insertVideoQuality(db, currentconnCamID, Bitrate, Framerate, DynamicAdjust,rp);
						}
						
						// After the original quality is recorded, the stream is always forced to
						// 640x480, 256 kbps and 12 fps, keeping only the camera's DynamicAdjust.
						VideoSettings mVideoSet = new VideoSettings();
					
						mVideoSet.mBitRate = 256;
						mVideoSet.mFrameRate = 12;
						Bit_Rate = 256;
						mVideoSet.mResHeight = 480;
						mVideoSet.mResWidth = 640;
						Video_Type = 0;
						mVideoSet.mDynamicAdjust = DynamicAdjust;
						
						Log.e("myuflowx", "SetVideoSettings start");
						final int ccset = mCameraDriver.SetVideoSettings(mVideoSet);
						Log.e("myuflow", "SetVideoSettings end");
						Log.i("","Rill---setting---dialog--end---"+ccset);
					
						prepareForVideo();
						
						Log.e("myuflow", "Tam:Send MSG_CONNECT_DIRECTLY");
						// This attempts a direct connection 30 seconds after video starts, but
						// only when the current link is not P2P.
						if(mP2PFlag == false)
							mEventHandler.sendEmptyMessageDelayed(17093, 1000*30);
						mHandler.sendEmptyMessage(17088);
					}
					break;
				
				case 223:
					Log.i("","Tam: VIF_MSG_NVT_ENVSENSOR_MSG");
					mCamSensorMessage = new CamSensorMessage();
					mCamSensorMessage.Parse((byte[])msg.obj);
					mHandler.sendEmptyMessage(170962);
					break;
					
				case 110:
					Log.i("adduser", "VIFSMSG_adduser_res"+msg.arg1);
					// arg1 0 means the user request succeeded. Any other value goes to 17068 with
					// the code in arg1.
					if(msg.arg1 == 0)
					{
						mHandler.sendEmptyMessage(17070);
					}
					else
					{	
						Message Msg  = new Message();
						Msg.what  = 17068;
						Msg.arg1 = msg.arg1;
						mHandler.sendMessage(Msg);
					}
					break;
				case 111:					
					if(msg.arg1 == 0)
					{
						mHandler.sendEmptyMessage(17072);
					}
					else
					{
						Message Msg  = new Message();
						Msg.what  = 17068;
						Msg.arg1 = msg.arg1;
						mHandler.sendMessage(Msg);
					}
					break;
				case 112:
					if(msg.arg1 == 0)
					{
						mHandler.sendEmptyMessage(17071);
					}
					else
					{
						Message Msg  = new Message();
						Msg.what  = 17068;
						Msg.arg1 = msg.arg1;
						mHandler.sendMessage(Msg);
					}
					break;
				case 113:
					Log.i("","Tam VIFS_MSG_GETUSER_RES"+msg.arg1);
					// A positive count, zero and a negative result each lead to a different
					// message. Negative values are treated as errors.
					if(msg.arg1 > 0)
					{
						mHandler.sendEmptyMessage(17073);
					}
					else if(msg.arg1 == 0)
					{
						mHandler.sendEmptyMessage(17074);
					}
					else
					{
						Message Msg  = new Message();
						Msg.what  = 17068;
						Msg.arg1 = msg.arg1;
						mHandler.sendMessage(Msg);
					}
					// Setting the zoom to -1 and then sending 17015 makes that case step it to 0,
					// so the zoom is reset and pushed to both the UI and the video player.
					mDigitalZoom = -1;
					mEventHandler.sendEmptyMessage(17015);
					break;
					
				case 115:
					Log.i("","Tam:VIFS_MSG_RELAY_KEY in ReConnect");
					mRelayUserKey = new RelayUserKey();
					mRelayUserKey.Parse((byte[])msg.obj);
	
					if ((mRelayUserKey.ErrorCode == 0))
					{
						mEventHandler.sendEmptyMessage(17095);
					}
					else
					{
						log("in ReConnect mRelayUserKey.ErrorCode" + mRelayUserKey.ErrorCode);
					}
					break;
								
				case 116:
					mNVSConnection.DisConnect();
					if(mCameraDriver != null)
					{
						mCameraDriver.DisConnect();
						clearVideoCache();
						// This closes the download screen if it was opened, so it does not keep
						// using the dropped connection.
						if(InternetVideoManageActivity.IVMActivityFinish != null)
						{
							InternetVideoManageActivity.IVMActivityFinish.finish();
							Log.i("","Tam: finish IVMA is ok");
						}
						else
							Log.i("","Tam: Never enter download video");
					}
					mHandler.sendEmptyMessage(17042);
					break;
					
				case 201:
					Log.i("","Tam:VIF_MSG_CONNECTION_FINISH errorcode:"+msg.arg1);
					Total_Bitrate=0;
					Bitrate_Count=0;
					Bit_Rate=0;
					Auto_Flag=false;
					// arg1 0 means success. On a reconnect, video restarts straight away. On a
					// first connect, case 103 runs next to request the video settings.
					if((msg.arg1) == 0)
					{
						isDisConnect = false;
						mHandler.sendEmptyMessage(17039);
						
						if(ReConnectFlag)
						{
							mWaittingDialog.hideWaittingDlg();
							prepareForVideo();
							ReConnectFlag = false;
						}
						else
							mEventHandler.sendEmptyMessage(103);
					}
					else
					{
						Log.e("","Tam:VIF_MSG_CONNECTION_FINISH reconnt");
						mHandler.sendEmptyMessage(170951);
					}
					break;
				case 105:
					log("VIFS_MSG_NVT_SEIZED");
					if(mCameraDriver != null)
					{
						mCameraDriver.DisConnect();
						clearVideoCache();
						if(InternetVideoManageActivity.IVMActivityFinish!=null)
						{
							InternetVideoManageActivity.IVMActivityFinish.finish();
							Log.i("","Tam: finish IVMA is ok");
						}
						else
							Log.i("","Tam: Never enter download video");
						Message m = new Message();
						m.what=17041;
						m.arg1=msg.arg1;
						mHandler.sendMessage(m);
					}
					break;
					
				case 202:
					{
						Log.i("","Tam:VIF_MSG_CONNECTION_CLOSE");
						mCameraDriver.DisConnect();
						clearVideoCache();
						mHandler.sendEmptyMessage(170952);
						Message Msg  = new Message();
						Msg.what  = 17040;
						Msg.arg1 = msg.arg1;
						mHandler.sendMessage(Msg);	
					}
					break;
					
				case 54321:	// connection to the camera timed out: retry
					Log.e("myuflow", "MY_MESSAGE_CHECK_CONNECTCAMNVS");
					if(mCameraDriver != null)
					{
						mCameraDriver.DisConnect();				
						// This goes to this handler, not mHandler, so a timed-out connect is torn
						// down and retried through case 17000.
						sendEmptyMessage(17000);
					}
					break;
				case 17000:	// connect to the camera through the NVS server
					Log.e("myuflow", "MSG_CONNECT_TO_NVT 2");
					mHandler.sendEmptyMessage(17000);
					// The left side is a fixed literal, so which branch runs does not change at
					// runtime.
					if(("Wiseye".compareTo("AlarmSecur") == 0) || "Wiseye".equals("CloudAlarmCam"))
					{
			            if(mNVTInfo != null)
						{
							Log.e("myuflow", "ConnectCameraOfNVS");
							mCameraDriver.SetRemoteCameraInfo(mNVTInfo);
							mCameraDriver.SetRemoteRelayKey(mRelayUserKey.Ticket);
							mCameraDriver.SetVIFsUserInfo(mNVSConnection.GetCurrentVIFsUserInfo());
							
					    	listBPS.clear();
					    	iBPS = 0;
							final int ret = mCameraDriver.ConnectCameraOfNVS(mNVSConnection,currentServerAddress,mRelayUserKey.Nvs_Port, mNVTInfo.NVTid);
							Log.e("myuflow", "ConnectCameraOfNVS "+ret);
							// This schedules a 7-second timeout (54321). Case 103, the connect
							// response, removes it, so 54321 only runs if no response arrives.
							if(ret == 0)
								mEventHandler.sendEmptyMessageDelayed(54321,1000*7);
							
							mP2PFlag = false;
						}
					}
					else
					{
						mNVTInfo = new NVTInfo();		
						mNVTInfo.NVTid = myCameraID;
						
						mNVTInfo.GroupName = myCameraSN;
						mNVTInfo.NVTsn = myCameraSN;
						mNVTInfo.nNVSId = myNVSID;	
	                    mNVTInfo.AssociationGroup=mNVTInfo.GroupName;
						
						// This copies the direct key byte by byte into the camera info. Without a
						// key, a fresh 20-byte array is used.
						if(myCameraDirectKey != null)
						{
							mNVTInfo.TicketUser = new byte[myCameraDirectKey.length];
	
							for(int i=0; i<myCameraDirectKey.length; i++)
							{
								mNVTInfo.TicketUser[i] = myCameraDirectKey[i];
								Log.e("myu", "mNVTInfo.TicketUser " + i);
							}
						}
						else
						{
							mNVTInfo.TicketUser = new byte[20];
						}

			    	    Log.e("myu", "xx mCameraDriver " + mCameraDriver + " " + mNVTInfo.NVTid + " " + mNVTInfo.GroupName + " " + mNVTInfo.NVTsn + " " + mNVTInfo.nNVSId + " " + mNVTInfo.AssociationGroup);
			    	    mCameraDriver.SetRemoteCameraInfo(mNVTInfo);

	                    byte[] ticket = null;
						try {
								// If the login or the ticket request throws, ticket stays null and
								// is still passed to SetRemoteRelayKey.
								ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
								ticket = ValtaBexApplication.mUserSysClient.RequestDevAccessTicket(String.valueOf(mNVTInfo.NVTid),mNVTInfo.GroupName);
						} catch (Exception e) {
							e.printStackTrace();
							Log.i("zlch", "EX");
						}
	                    
	    	    		mCameraDriver.SetRemoteRelayKey(ticket);

						VIFsUserInfo user = new VIFsUserInfo();
						user.mNVSId = myNVSID;
						user.Password = password;
						user.mSessionId=0;
						user.GroupName = myCameraSN;
						user.UserName="";
						
							ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
						// user id is cut to 19 chars; ":!" marks the camera owner, shared users go without it
						if(ValtaBexApplication.mUserSysClient.getmUserID().length() > 19)
						{
							if(isShare.length() > 0)
								user.Userid = "@:"+ValtaBexApplication.mUserSysClient.getmUserID().substring(0, 19);
							else
								user.Userid = "@:"+ValtaBexApplication.mUserSysClient.getmUserID().substring(0, 19)+":!";

						}
						else
						{
							if(isShare.length() > 0)
								user.Userid = "@:"+ValtaBexApplication.mUserSysClient.getmUserID();
							else
								user.Userid = "@:"+ValtaBexApplication.mUserSysClient.getmUserID()+":!";
						}
						Log.e("myu", "user.Userid " + user.Userid);
						mCameraDriver.SetVIFsUserInfo(user);
		    	    	try {
							mNVSConnection = new NVSConnection();
						} catch (Exception e) {
							e.printStackTrace();
						}

			    	    listBPS.clear();
			    	    iBPS = 0;
			    	    final int ret = mCameraDriver.ConnectCameraOfNVS(mNVSConnection,currentServerAddress,500, mNVTInfo.NVTid);
			    	    Log.e("myuflow", "ConnectCameraOfNVS "+ret);
			    	    // A 0 return arms the 7-second timeout. A failed call only retries, after
			    	    // 3 seconds, while isDisConnect is set; case 201 clears it on success.
			    	    if(ret == 0)
			    	    	mEventHandler.sendEmptyMessageDelayed(54321, 1000*7);
			    	    else if(isDisConnect)
			    	    	mEventHandler.sendEmptyMessageDelayed(54321, 1000*3);
			    	    
			    	    mP2PFlag = false;
					}
					break;
					
				case 101:	// NVS connection closed
					 Log.i("","Tam: NVS_CLOSE VideoForMap: "+msg.arg1);
					 mNVSConnection.DisConnect();
					 if(mCameraDriver != null)
						{
							mCameraDriver.DisConnect();
							clearVideoCache();
							if(InternetVideoManageActivity.IVMActivityFinish != null)
							{
								InternetVideoManageActivity.IVMActivityFinish.finish();
								Log.i("","Tam: finish IVMA is ok");
							}
							else
								Log.i("","Tam: Never enter download video");
						}
					 mHandler.sendEmptyMessage(101);
					 break;
				case 209:
					{
						Message msg3G  = new Message();
						msg3G.what  = 17022;
						msg3G.arg1 = msg.arg1;
						mHandler.sendMessage(msg3G);
					}
					break;
				case 17093:	// try a direct connection on the local IP, then fall back to P2P
					Log.i("","Tam: connect directly");
					Log.i("","Rill------MSG_CONNECT_DIRECTLY-----");
					if(isRecPlay == 0)
					{						
						// The direct and P2P attempts block, so they run on their own thread.
						// Nothing here touches views, and results go back through mHandler.
						new Thread(new Runnable()
						{						
							@Override
							public void run()
							{
								Log.i("","Tam: In Thread");
								Log.e("myu", "MSG_CONNECT_DIRECTLY mContext " + mContext);
								
								if(mContext != null)
								{
									Log.i("","Rill-----thread------");
									// k stays 0 unless the direct attempt below was made and
									// failed, so k == -1 means "direct local connect failed". When
									// isDirectlyLocal is already true, the P2P fallback is
									// skipped.
									int k = 0;
									CameraDriver mCamDriver = null;
									try {
										mCamDriver = new CameraDriver();
									} catch (Exception e) {
										e.printStackTrace();
									}
									if(isDirectlyLocal == false)
									{
		                                if(mCamDriver.ConnectCameraDirectly(LocalIp, 9996, "", mNVTInfo.TicketUser, 1) == 0)
										{
											Log.i("","Tam:ConnectCameraDirectly == 0"+LocalIp);
											Log.i("","Rill-----ConnectCameraDirectly == 0----");
											boolean Flag = false;
											// wait up to about 2 seconds for the connection to be verified
											for(int j=0;j<10;j++)
											{
												try {
													if(mCamDriver.getStatus() == 2)
													{
														Flag = true;
														isDirectlyLocal = true;
														Log.i("","Rill----FLAG----"+Flag);
														mHandler.sendEmptyMessage(17097);
														break;
													}
													else
													{
														Thread.sleep(200);
														Flag = false;
													}
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
											Log.i("","Tam: Local Flag:"+Flag);
											if(!Flag)
												k--;
										}
										else
										{
											k--;
										}
									}
									
									Log.e("myu", "Check P2P isFinishing() " + isFinishing());
									
									// isFinishing() is checked again because the activity may have
									// been closed during the roughly 2-second polling above.
									if(isFinishing() == false && k == -1)
									{
										mCamDriver.DisConnect();
										
										log("can't connect directly");
										Log.e("myu", "Check P2P isFinishing()2 " + isFinishing());
										
										if(isFinishing() == false)
										{
											if(SystemParameterUtil.isP2P(mContext))
											{
												Log.d("P2P-TRY","try connect p2p");
												
												String pass = "DEVICE_PASS_PLACEHOLDER";
												
												CONNECTION_CTX ctx = new CONNECTION_CTX();
												ctx.device_id = NVTid;
												// Math.random() is below 1, so the connection id is
												// a rounded value from 0 to 100000 inclusive, for
												// example 0.123456 gives 12346.
												ctx.nConnectionID = Math.round(100000 * (float)Math.random());
												ctx.nTimeout = 15;
												try {
													ctx.device_pass = pass.getBytes("utf8");
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
										
												int re = m_ConnectObj.Connect(ctx);
												Log.e("myu", "p2p re " + re);
												if (re != 0)
												{
													Log.d("P2P-Android", "Connect call failed." + ctx.device_id + " " + P2P_Client.GetLastError());
												}
											}
											else
											{
												Log.d("myu", "P2P disable");
											}
										}
									}
								}
							}
						}).start();
					}
					
					break;
				case 17094:
					Log.i("","Tam:RequestRelayKey in VideoForMap");
			       	mNVSConnection.RequestRelayKey(mNVTInfo);
					break;
				case 17095:	// connect through the relay server given by the relay key
					Log.e("myuflow", "MSG_CONNECT_TO_NVT 3");
					mHandler.sendEmptyMessage(17000);

					if(mNVTInfo != null)
					{
					    mCameraDriver.SetRemoteCameraInfo(mNVTInfo);

          		        mCameraDriver.SetRemoteRelayKey(mRelayUserKey.Ticket);
            	    	mCameraDriver.SetVIFsUserInfo(mNVSConnection.GetCurrentVIFsUserInfo());
            	    	
            	    	listBPS.clear();
            	    	iBPS = 0;
            	    	// The relay address and port come from mRelayUserKey, which case 115
            	    	// fills. That case only posts 17095 when ErrorCode is 0.
            	    	final int ret = mCameraDriver.ConnectCameraOfNVS(mNVSConnection,ListForMap.IntToIP(mRelayUserKey.Nvs_Ip),mRelayUserKey.Nvs_Port, mNVTInfo.NVTid);
            	    	Log.e("myuflow", "ConnectCameraOfNVS "+ret);
            	    	if(ret == 0)
            	    		mEventHandler.sendEmptyMessageDelayed(54321, 1000*7);
            	   
            	    	mP2PFlag = false;
					}
					else
					{
						Log.i("","Tam:mNVTInfo == null");
					}
					break;
					
				case 1225001:	// send the recorded audio
					{
						functions.setMICStatus(mCameraDriver, true);
						mAudioProcess.ProcessCaptureEnd();
						functions.setMICStatus(mCameraDriver, false);
						
						buttonSpeak.setEnabled(true);
						
						Toast tmpToast = Toast.makeText(VideoForMap.this, R.string.my_audio_sent, Toast.LENGTH_SHORT);
						tmpToast.show();
						
						// The toast is passed in msg.obj and cancelled by 4958145 after 2 seconds.
						// That case expects a Toast in obj.
						Message tmpMessage = new Message();
						tmpMessage.obj = tmpToast;
						tmpMessage.what = 4958145;
						sendMessageDelayed(tmpMessage, 2000);
					}
					break;
				case 4958145:
					{
						Toast tmpToast = (Toast) msg.obj;
						tmpToast.cancel();
					}
					break;
				// Bitrate_Count, Total_Bitrate and Bit_Rate are also zeroed on every connection
				// finish (201). Each new connection therefore starts a fresh measuring window.
				case 17096:	// auto-adjust the video settings from the measured bitrate
					Log.i("","Tam: MSG_AUTO_ADJUST");
					Bitrate_Count = Bitrate_Count + 1;
					if(Bitrate_Count==10)
					{
						Log.i("","Tam:Bitrate_Count == 10");
						// Total_Bitrate is read here only on the 10th and 60th message. With
						// Bit_Rate 256, the threshold is (int)(256 * 0.9) = 230, and settings are
						// only lowered when the average falls below it.
						int Avg_Bitrate = Total_Bitrate/30;
						int Low_Bitrate = (int) (Bit_Rate * 0.9);
						if(Avg_Bitrate < Low_Bitrate)
						{
							VideoSettings vSettings = new VideoSettings();
							// The floor depends on Video_Type: 32 for type 0, 128 for type 1, 256
							// otherwise. When the average is under the floor, the floor bitrate is
							// used and the frame rate drops to 6. Otherwise the bitrate becomes
							// the threshold and the current frame rate is kept.
							if(Video_Type==0)
							{
								if(Avg_Bitrate < 32)
								{
									vSettings.mBitRate = 32;
									vSettings.mFrameRate = 6;
								}
								else
								{
									vSettings.mBitRate = Low_Bitrate;
									vSettings.mFrameRate = vs.mFrameRate;
								}	
								vSettings.mResHeight = 240;
								vSettings.mResWidth = 320;		
							}
							else if(Video_Type ==1)
							{
								if(Avg_Bitrate < 128)
								{
									vSettings.mBitRate = 128;
									vSettings.mFrameRate = 6;
								}
								else
								{
									vSettings.mBitRate = Low_Bitrate;
									vSettings.mFrameRate = vs.mFrameRate;
								}	
								vSettings.mResHeight = 480;
								vSettings.mResWidth = 640;
							}
							else
							{
								if(Avg_Bitrate < 256)
								{
									vSettings.mBitRate = 256;
									vSettings.mFrameRate = 6;
								}
								else
								{
									vSettings.mBitRate = Low_Bitrate;
									vSettings.mFrameRate = vs.mFrameRate;
								}
								vSettings.mResHeight = 720;
								vSettings.mResWidth = 1280;
							}
							vSettings.mDynamicAdjust = vs.mDynamicAdjust;
							mCameraDriver.SetVideoSettings(vSettings);
							Log.i("","Tam:SetVideoSettings()");
						}
						else
						{
							Log.i("","Tam: Unnecessary Auto Adjust");
						}
					}else if(Bitrate_Count==60)
					{
						Log.i("","Tam:Bitrate_Count == 60");
						int Avg_Bitrate = Total_Bitrate/300;
						// This is the second check, on the 60th message. With Bit_Rate 256, the
						// threshold is (int)(256 * 0.95) = 243.
						int Low_Bitrate = (int) (Bit_Rate * 0.95);
						if(Avg_Bitrate < Low_Bitrate)
						{				
							VideoSettings vSettings = new VideoSettings();
							if(Video_Type==0)
							{
								if(Avg_Bitrate < 32)
								{
									vSettings.mBitRate = 32;
									vSettings.mFrameRate = 6;
								}
								else
								{
									vSettings.mBitRate = Low_Bitrate;
									vSettings.mFrameRate = vs.mFrameRate;
								}	
								vSettings.mFrameRate = 6;
								vSettings.mResHeight = 240;
								vSettings.mResWidth = 320;
							}
							else if(Video_Type ==1)
							{
								if(Avg_Bitrate < 128)
								{
									vSettings.mBitRate = 128;
									vSettings.mFrameRate = 6;
								}
								else
								{
									vSettings.mBitRate = Low_Bitrate;
									vSettings.mFrameRate = vs.mFrameRate;
								}	
								vSettings.mFrameRate = 6;
								vSettings.mResHeight = 480;
								vSettings.mResWidth = 640;
							}
							else
							{
								if(Avg_Bitrate < 256)
								{
									vSettings.mBitRate = 256;
									vSettings.mFrameRate = 6;
								}
								else
								{
									vSettings.mBitRate = Low_Bitrate;
									vSettings.mFrameRate = vs.mFrameRate;
								}
								vSettings.mFrameRate = 6;
								vSettings.mResHeight = 720;
								vSettings.mResWidth = 1280;
							}
							vSettings.mDynamicAdjust = vs.mDynamicAdjust;
							mCameraDriver.SetVideoSettings(vSettings);
							Log.i("","Tam:SetVideoSettings()");
						}
						else
						{
							Log.i("","Tam: Unnecessary Auto Adjust");
						}
						// This resets the window, so counting starts again from 1 on the next
						// message. Counts 10 and 60 are the only ones that act.
						Auto_Flag=false;
						Total_Bitrate=0;
						Bitrate_Count=0;
					}
					break;
					
				case 17050:	// snapshot
					{
						int resultState = snapshot(mVideoProcess.getCurrentVideoFrame(), 0);
						// Only results 1, 0 and -1 produce feedback; any other value is silent.
						if(resultState == 1)
							mHandler.sendEmptyMessage(17051);
						else if(resultState == 0)
							mHandler.sendEmptyMessage(17053);
						else if(resultState == -1)
							mHandler.sendEmptyMessage(17052);
					}
					break;
				case 99882:
					{
						int resultState2 = snapshot(mVideoProcess.getCurrentVideoFrame(), 2);
						if(resultState2 == 1)
							mHandler.sendEmptyMessage(17051);
						else if(resultState2 == 0)
							mHandler.sendEmptyMessage(17053);
						else if(resultState2 == -1)
							mHandler.sendEmptyMessage(17052);
					}
					break;
				case 17060:
					mHandler.sendEmptyMessage(17078);
					mNVSConnection.RequestUpdateAllUser();
					break;
				case 17061:
					mHandler.sendEmptyMessage(17078);
					mNVSConnection.RequestUpdateAllUser();
					break;
				case 17062:
					Log.i("addUser", "before meventdmsgadd_user");
					mHandler.sendEmptyMessage(17079);
					mNVSConnection.RequestAddGroupUser(userInfo);
					Log.i("addUser", "after meventdmsgadd_user");
					break;
				case 17064:
					mHandler.sendEmptyMessage(17075);
					mNVSConnection.RequestUpdateUserInfo(userInfo);
					break;
				case 17065:
					mHandler.sendEmptyMessage(17076);
					mNVSConnection.RequestUpdateUserInfo(userInfo);
					break;
				case 17066:
					mHandler.sendEmptyMessage(17077);
					mNVSConnection.RequestDelGroupUser(new String(userInfo.Userid), new String(userInfo.GroupName));
					break;
				default:
		            break;
			}
		}
	}
}
