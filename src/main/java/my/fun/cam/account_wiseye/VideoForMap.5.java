package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.ValtaBex.AV.AudioWrapper;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.UserInfo;
import com.ValtaBex.Core.VIF_DEF;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Activity showing a camera view whose controls are toggled by taps, with dialogs that manage the
 * user list through mNVSConnection.
 */
public class VideoForMap extends Activity implements  VIF_DEF,SurfaceHolder.Callback
{  
	CameraDriverMsgHandler mEventHandler;
	LinearLayout layoutMenuBottom;
	LinearLayout layoutSetPTZ;
	ZoomControls zoomControls;
	FrameLayout layoutRecPlay=null;
	boolean isStartAudioCapture;
	ImageView signalIntensity;
	MediaPlayer mMediaplayer;
	private boolean isMenuOn;
	private int tmpMenuI;
	String password;
	String isShare;
	Context mContext = this;
	// 定义控制PTZ的按钮
	ImageButton buttonPTZ;
	TextView zoom_percentage;
	ImageButton buttonPTZ1, buttonPTZ2, buttonPTZ3, buttonPTZAdd,
			buttonPTZLock, buttonPTZUnlock;
	int buttonPTZState = 0;
	private float downX, downY;
	private float upX, upY;
	/**
	 * This is static and shared by all instances. A value of 0 keeps the PTZ button hidden.
	 */
	public static int cameraPTZAbility = 1;
	public static int isRecPlay = 0;
	ImageButton videoState;
	ImageButton cruise;
	ImageButton snapshot;
	private boolean isAlarm;

	private Handler mHandler;
	private AudioWrapper mAudioProcess;

	Vibrator mVibrator;
	private Dialog addUserDlg;
	private Dialog userInfoDlg;
	private Dialog modifyUserInfoDlg;
	private Dialog modifyPwdDlg;
	private Dialog userListDlg;
	private ListView addUserListView;
	private ListView userListView;
	private int currentUserPosition;
	GestureDetector mGestureDetector;
	private Vector<UserInfo> userList;
	
	public NVSConnection mNVSConnection;
	private UserInfo userInfo;
	
	// 用于自定义列表的设置
	private List<HashMap<String, String>> userMapInfoList;
	UserInfoAdapter mAdapter;
	
	public void initAddUserDlg() {

		addUserDlg = new Dialog(mContext);
		addUserDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addUserDlg.setContentView(R.layout.add_user);
		ImageButton submit = (ImageButton) addUserDlg.findViewById(R.id.submit);
		ImageButton cancel = (ImageButton) addUserDlg.findViewById(R.id.cancel);

		submit.setOnClickListener(new View.OnClickListener()// 增加用户的确定按钮
				{

					@Override
					public void onClick(View v) {
						EditText userIdText = (EditText) addUserDlg
								.findViewById(R.id.userID);
						EditText newPwdText = (EditText) addUserDlg
								.findViewById(R.id.password);
						EditText confirmPwdText = (EditText) addUserDlg
								.findViewById(R.id.confirm_pwd);

						String userIdStr = userIdText.getText().toString();
						String newPwdStr = newPwdText.getText().toString();
						String confirmStr = confirmPwdText.getText().toString();

						// Checks run in this order and stop at the first failure. The user id is
						// limited to 23 by getWordCount, and the password to 19. Only an exact,
						// case-sensitive "admin" is rejected.
						if (userIdStr.length() == 0)
							showAlertDialog(R.string.userId_is_null);
						else if (getWordCount(userIdStr) > 23) {
							showAlertDialog(R.string.userId_length_limit);
						} 
						else if(userIdStr.indexOf(" ")!= -1)
						{
							showAlertDialog(getText(R.string.no_space_username).toString());
						}
						else if(userIdStr.equals("admin"))
						{
							showAlertDialog(getText(R.string.unavailable_username).toString());
						}
						else if (newPwdStr.length() == 0
								|| confirmStr.length() == 0)
							showAlertDialog(R.string.password_is_null);
						else if (getWordCount(newPwdStr) > 19
								|| getWordCount(confirmStr) > 19)
							showAlertDialog(R.string.pwd_length_limit);
						else if (!newPwdStr.equals(confirmStr)) {
							showAlertDialog(R.string.twice_pwd_is_different);
						}
						else if(newPwdStr.indexOf(" ")!= -1)
						{
							// Only a password containing a space clears both password fields. The
							// other failures keep what was typed.
							showAlertDialog(getText(R.string.no_space_password).toString());
							newPwdText.setText("");
							confirmPwdText.setText("");
						}
						else {
							Log.i("", "Neo: userIdStr:" + userIdStr);
							// The new user is stored in the userInfo field before the message is
							// sent, so whatever handles 17062 reads it from there.
							userInfo = new UserInfo();
							userInfo.Userid = new String(userIdStr);
							userInfo.Password = new String(newPwdStr);
							userInfo.GroupName = new String(mNVSConnection
									.GetGroupName());
							userInfo.UserName = "";
							addUserDlg.dismiss();
							Log.i("adduser", "before_send_msg_add_user");
							mEventHandler.sendEmptyMessage(17062);
							Log.i("adduser", "after_send_msg_add_user");
						}
					}
				});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addUserDlg.dismiss();
			}
		});
	}

	private void initUserInfoDlg() {
		userInfoDlg = new Dialog(mContext);
		userInfoDlg.setTitle(R.string.user_information);
		userInfoDlg.setContentView(R.layout.user_detail);
	}

	private void initModifyUserInfoDlg() 
	{
		
	    modifyUserInfoDlg=new Dialog(mContext);
	    modifyUserInfoDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    modifyUserInfoDlg.setContentView(R.layout.modify_user_info);
		Button submit = (Button) modifyUserInfoDlg
				.findViewById(R.id.submit);
		Button cancel = (Button) modifyUserInfoDlg
				.findViewById(R.id.cancel);

		// Submit only closes the dialog, the same as cancel.
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				modifyUserInfoDlg.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				modifyUserInfoDlg.dismiss();
			}
		});
	}

	private void initModifyPwdDlg() 
	{
		modifyPwdDlg = new Dialog(mContext);
		modifyPwdDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		modifyPwdDlg.setContentView(R.layout.modify_user_pwd);
		
		ImageButton submit = (ImageButton) modifyPwdDlg.findViewById(R.id.submit);
		ImageButton cancel = (ImageButton) modifyPwdDlg.findViewById(R.id.cancel);

		submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EditText newPwdText = (EditText) modifyPwdDlg
								.findViewById(R.id.new_pwd);
						EditText confirmPwdText = (EditText) modifyPwdDlg
								.findViewById(R.id.confirm_pwd);

						String newPwdStr = newPwdText.getText().toString();
						String confirmStr = confirmPwdText.getText().toString();

						if (newPwdStr.length() == 0
								|| confirmStr.length() == 0)
							showAlertDialog(R.string.password_is_null);
						else if (getWordCount(newPwdStr) > 19
								|| getWordCount(confirmStr) > 19)
							showAlertDialog(R.string.pwd_length_limit);
						else if (!newPwdStr.equals(confirmStr)) {
							showAlertDialog(R.string.twice_pwd_is_different);
						}
						else if(newPwdStr.indexOf(" ")!= -1)
						{
							showAlertDialog(getText(R.string.no_space_password).toString());
							newPwdText.setText("");
							confirmPwdText.setText("");
						}
						else {
							// This overwrites the password in the current userInfo, so userInfo
							// must already be set.
							userInfo.Password = newPwdStr;
							mEventHandler.sendEmptyMessage(17065);

						}
					}
				});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyPwdDlg.dismiss();
			}
		});
	}

	/**
	 * This variant refreshes userList from the connection before filling the list. userListDlg and
	 * both list views must already be created.
	 */
	public void showUserListFromNVSDialog() {
		
		userList = mNVSConnection.GetCurrentUserList();

		setUserList();
		setAddUserText();

		userListDlg.show();
	}

	/**
	 * Only the add-user row is set, and userListView keeps whatever adapter it had.
	 */
	public void showNoUserListDialog() {

		setAddUserText();

		userListDlg.show();
	}

	/**
	 * This variant reuses the current userList without asking the connection.
	 */
	public void showUserListLocalDialog() {

		setUserList();
		setAddUserText();

		userListDlg.show();
	}

	// 设置用户列表
	void setUserList() {
		// The row list is rebuilt on every call, one row per user keyed "userID". userList must be
		// non-null.
		userMapInfoList = new ArrayList<HashMap<String, String>>();
		log("userlist.size():" + userList.size());
		for (int i = 0; i < userList.size(); i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("userID", "" + userList.get(i).Userid);
			userMapInfoList.add(item);
		}

		mAdapter = new UserInfoAdapter(this);

		userListView.setAdapter(mAdapter);
	}

	// 设置添加用户按钮

	void setAddUserText() {
		ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
		// 写入单个记录
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("add_user", getText(R.string.add_user).toString());
		itemList.add(item);
		Log.i("adduser", "adduser");

		// 载入列表用的适配器
		SimpleAdapter itemListAdapter = new SimpleAdapter(mContext, itemList,
				R.layout.add_user_text, new String[] { "add_user" },
				new int[] { R.id.addUserText });

		addUserListView.setAdapter(itemListAdapter);
	}

	/**
	 * This shows the Userid of the userInfo field, so userInfo must be set before calling.
	 */
	public void userInfo(int userId) {
		TextView userIdView = (TextView) userInfoDlg.findViewById(R.id.userID);// 用户ID
		userIdView.setText(userInfo.Userid);

		userInfoDlg.show();
	}

	public void modifyUserInfo(int userId) 
	{
		TextView userIdTextView = (TextView) modifyUserInfoDlg
				.findViewById(R.id.userID);
		userIdTextView.setText(userInfo.Userid);

		
		modifyUserInfoDlg.show();
	}

	/**
	 * Both fields are cleared before showing, so a previous entry never reappears.
	 */
	public void modifyUserPwd(int re) {
		EditText newPwdText = (EditText) modifyPwdDlg
				.findViewById(R.id.new_pwd);
		EditText confirmPwdText = (EditText) modifyPwdDlg
				.findViewById(R.id.confirm_pwd);

		newPwdText.setText("");
		confirmPwdText.setText("");

		modifyPwdDlg.show();

	}

	/**
	 * The user named is the one at currentUserPosition. Deletion is only requested on confirm, via
	 * 17066, and cancel does nothing.
	 */
	public void deleteUser(int re) {
		boolean ok = true;
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.delete_user)
				.setMessage(
						getText(R.string.sure_delete_user)
								+ " "
								+ userList.get(currentUserPosition).Userid
								+ "?")
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {
								mEventHandler.sendEmptyMessage(17066);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {

							}
						}).show();

		if (!ok) {
			showAlertDialog(R.string.delete_user_failure);
		}

	}

	/**
	 * When userList is null, it is first fetched from the connection and then the new user is
	 * appended.
	 */
	private void updateAddUserList() {
		if (userList != null)
			userList.add(userInfo);
		else {
			userList = mNVSConnection.GetCurrentUserList();
			userList.add(userInfo);
		}
	}

	/**
	 * The edited user is removed at currentUserPosition and appended, so it moves to the end of
	 * the list. currentUserPosition must be within range.
	 */
	private void updateUserList() {
		userList.remove(currentUserPosition);
		userList.add(userInfo);
	}

	/**
	 * currentUserPosition must be a valid index into userList.
	 */
	private void updateDeleteUserList() {
		userList.remove(currentUserPosition);
	}



	/**
	 * The player is prepared only when the alarm stream volume is nonzero. Exceptions from setup
	 * are printed and not rethrown.
	 */
	private void beginAlarmRing() {
		Log.i("", "Draco---Alarm-begin----");
		if (mMediaplayer == null)
			mMediaplayer = new MediaPlayer();

		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

		try {
			mMediaplayer.setDataSource(mContext, alert);
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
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
		mMediaplayer.start();
	}

	/**
	 * The player is kept after stopping so that beginAlarmRing can reuse it.
	 */
	private void stopAlarmRing() {
		Log.i("", "Draco---Stiop-right now----");
		if (mMediaplayer != null && mMediaplayer.isPlaying()) {
			mMediaplayer.stop();
			
			Log.i("", "Draco---Alarm--had stop---");
		}
	}

	/**
	 * Any vibration still running is cancelled before a new 300 ms one starts.
	 */
	private void beginVoiceViberate() {
		if (mVibrator != null) {
			mVibrator.cancel();
		}
		mVibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);
		mVibrator.vibrate(300);
	}

	private void stopVoiceViberate() {
		if (mVibrator != null)
			mVibrator.cancel();
	}

	/**
	 * The audio player is disabled whenever mAudioProcess exists, but capture is stopped only if
	 * isStartAudioCapture is set.
	 */
	private void clearVideoCache() {

		if (mAudioProcess != null) {
			mAudioProcess.EnableAudioPlayer(false);

			if (isStartAudioCapture)
				mAudioProcess.StopAudioCapture();
		}
		Log.i("", "Neo:clearVideoCache()");
	}

	/**
	 * Values 0 to 3 map from worst to best signal and 4 shows the error icon. Any other value
	 * leaves the icon unchanged.
	 */
	private void set3GSinalIntensity(int intensity) {
		switch (intensity) {
		case 0:
			signalIntensity.setBackgroundResource(R.drawable.icon_signal_verybad);
			break;
		case 1:
			signalIntensity.setBackgroundResource(R.drawable.icon_signal_bad);
			break;
		case 2:

			signalIntensity
					.setBackgroundResource(R.drawable.icon_signal_normal);
			break;
		case 3:
			signalIntensity.setBackgroundResource(R.drawable.icon_signal_good);
			break;
		case 4:
			signalIntensity.setBackgroundResource(R.drawable.icon_signal_error);
			break;

		default:
			break;
		}

	}

	public void onOptionsMenuOpened(Menu menu) {
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// isAlarm is cleared before the messages are posted, so only the first touch after an
		// alarm removes the pending 17089 and posts 17090. Later touches skip this block.
		if (isAlarm) {
			isAlarm = false;
			mHandler.removeMessages(17089);
			mHandler.sendEmptyMessage(17090);
		}
		boolean b = false;
		Log.i("", "touch event");
		if (mGestureDetector != null) {
			float deltaX;
			float deltaY;
			b = mGestureDetector.onTouchEvent(event);
			// Raw down and up events drive the menus only when the gesture detector did not
			// consume the event. super.onTouchEvent then supplies the return value.
			if (!b) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					Log.e("myu gest", "ACTION_DOWN");
					downX = event.getX();
					downY = event.getY();
					zoomControls.setVisibility(View.GONE);
					snapshot.setVisibility(View.GONE);
					buttonPTZ.setVisibility(View.GONE);
					layoutMenuBottom.setVisibility(View.GONE);
					layoutSetPTZ.setVisibility(View.GONE);
					buttonPTZ1.setVisibility(View.GONE);
					buttonPTZ2.setVisibility(View.GONE);
					buttonPTZ3.setVisibility(View.GONE);
					buttonPTZAdd.setVisibility(View.GONE);
					buttonPTZLock.setVisibility(View.GONE);
					buttonPTZUnlock.setVisibility(View.GONE);
					// Hiding the PTZ buttons also resets buttonPTZState to 0, so the next showing
					// starts from the first state.
					buttonPTZState = 0;
					videoState.setVisibility(View.GONE);

					cruise.setVisibility(View.GONE);
				
					zoom_percentage.setVisibility(View.GONE);
					
							LinearLayout layout = (LinearLayout) findViewById(R.id.data_layout);
							closeOptionsMenu();
					break;
				case MotionEvent.ACTION_UP:
					Log.e("myu gest", "touch ACTION_UP 2");
					upX = event.getX();
					upY = event.getY();
					deltaX = downX - upX;
					deltaY = downY - upY;
					Log.e("myu gest", "deltaX deltaY" + deltaX + " " + deltaY);
					// 判断是否为单击操作
					if (Math.abs(deltaX) < 50 && Math.abs(deltaY) < 50) {
						Log.e("myu gest", "touch");
						// isRecPlay is static, so every instance shares it. When it is 0, a tap
						// toggles the control menu; otherwise a tap toggles layoutRecPlay.
						if (isRecPlay == 0) {
								isMenuOn = !isMenuOn;// 显示或者隐藏菜单的开关

								if (isMenuOn) {
									zoomControls.show();
									zoomControls.setVisibility(View.VISIBLE);
									snapshot.setVisibility(View.VISIBLE);
									// isShare must be non-null here. The PTZ button appears only
									// when isShare is empty and cameraPTZAbility is nonzero.
									if(isShare.length()<=0)
									{
										if(cameraPTZAbility!=0)
										{
											buttonPTZ.setVisibility(View.VISIBLE);
										}
									}
									
									layoutMenuBottom.setVisibility(View.VISIBLE);
									ShowMenuBottom();
									
									zoom_percentage.setVisibility(View.VISIBLE);
									{
										
										// Each showing of the menu increments tmpMenuI and tags
										// the delayed 17023 message with it in arg1. The handler
										// can then match a message to the showing that posted it,
										// since earlier taps may leave older timers pending. The
										// delay is 3000 ms.
										tmpMenuI++;
									Message tmpMessage = new Message();
									tmpMessage.what=17023;
									tmpMessage.arg1=tmpMenuI;
										mHandler.sendMessageDelayed(tmpMessage, 3000);// 开始隐藏菜单的计时;
									}
									LinearLayout dataLayout = (LinearLayout) findViewById(R.id.data_layout);
									dataLayout.setVisibility(View.VISIBLE);
									openOptionsMenu();
								} else {
									snapshot.setVisibility(View.GONE);
									buttonPTZ.setVisibility(View.GONE);
									layoutMenuBottom.setVisibility(View.GONE);
									layoutSetPTZ.setVisibility(View.GONE);
									buttonPTZ1.setVisibility(View.GONE);
									buttonPTZ2.setVisibility(View.GONE);
									buttonPTZ3.setVisibility(View.GONE);
									buttonPTZAdd.setVisibility(View.GONE);
									buttonPTZLock.setVisibility(View.GONE);
									buttonPTZUnlock.setVisibility(View.GONE);
									buttonPTZState = 0;
									videoState.setVisibility(View.GONE);

									cruise.setVisibility(View.GONE);
							
									zoom_percentage.setVisibility(View.GONE);
									
										LinearLayout layout = (LinearLayout) findViewById(R.id.data_layout);
										closeOptionsMenu();
								}
						} else {
							int recVis = layoutRecPlay.getVisibility();
							if (recVis == View.VISIBLE)
							{
								layoutRecPlay.setVisibility(View.GONE);
							} else
							{
								layoutRecPlay.setVisibility(View.VISIBLE);
							}
						}

					}
					break;

				default:
					break;
				}
				b = super.onTouchEvent(event);
			}
		} else {
			b = super.onTouchEvent(event);
		}
		return b;
	}

}
