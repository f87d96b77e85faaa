package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.usersysclient.DevGroup;
import com.ralnoria.usersysclient.DeviceDiscriptor;
import com.ralnoria.usersysclient.DeviceOnlineStatus;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AccountCameraListActivity extends Activity
{
	public static class AccountCameraInfo
	{
		public String sn;
		public String name;
		public String adminPassword;
		public int nvsID;
		public String nvsAddress;
		public String localIP;
		public byte[] directKey;
		public String sharingUser;
		
		public long alarmRegistered;
		public long lastAccessTime;
		public String isPasswordChanged;
		public int type;
		public int status;
		public String id;
		public int cloudStorageOpened = -999;
		public int cameraModuleAbility = -1;
		public int cameraPTZAbility = -1;
		public int abilityUpatated = 0;
		
		public int moduleListUpdated = 0;
		ArrayList<RFModuleCustomInfo> moduleList = new ArrayList<RFModuleCustomInfo>();
	}
	static String account = "";
	String password;
	private static AccountModuleListItemAdapter adapterAccessory = null;
	private static ArrayList<MY_MODULE> moduleListDisplay = new ArrayList<MY_MODULE>();
	
	private long defaultGroupID;
	private long selectGroupID;
	ArrayList<AccountCameraInfo> cameraListToGroup;
	
	private static AccountCameraListItemAdapter adapter = null;
	private static ArrayList<String> listShowAdvance = new ArrayList<String>();
	
	public static ArrayList<AccountCameraInfo> cameraListAll = new ArrayList<AccountCameraInfo>();
	private static int cameraListStart = 0;
	private static boolean isProgress = false;
	static int requestSeq = 0;
	static int requestSeqConnect = 0;
	private static WifiInfo lastWifiInfo = null;
	private String[] cameraTmpName;
	private Object mutexCameraList;

	private ProgressDialog progressDialog;
	private final Handler handler;
	
	dbHelper SQLHelper;
	SQLiteDatabase db;
	private void setUIToWait(boolean b)
	{
		Log.e("myu", "setUIToWait: " + b + " " + progressDialog);
		// Any open dialog is dismissed first, so only one wait dialog is on screen at a time.
		if (b) 
		{
			if(progressDialog != null)
				progressDialog.dismiss();
		
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));
			// The dialog is shown with no title or message, then its content is replaced by a bare
			// spinner.
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
			{
				public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) 
				{
					// back key cancels the pending request
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						Log.e("myu", "Cancel Request " + requestSeq);
						// Bumping both sequences makes any message already carrying the old
						// requestSeq in arg2 stop matching the current value.
						requestSeq++;
						requestSeqConnect++;
						progressDialog.dismiss();
						return true;
					}
					return false;
				}
				
			});
		}
		else if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}
	@Override
	protected void onPause() 
		{
			super.onPause();
			setUIToWait(false);
		}
		
		@Override
		public void onResume() 
		{
			super.onResume();
			// isProgress is static and is not cleared here, so a wait started before onPause is
			// shown again on return.
			if(isProgress)
				setUIToWait(true);
		}
	
	public static String IntToIP(int i)
	{
		return String.valueOf(i&0xff) + "." 
		+ String.valueOf((i&0xffff)>>>8) + "." 
		+ String.valueOf((i&0xffffff)>>>16) + "." 
		+ String.valueOf(i >>>24);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the first back press is handled, so a held key opens one dialog; returning true
		// keeps the activity from closing at once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) 
		{
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog_yes_no);
			// Not cancelable, so only the two buttons can close the exit prompt.
			dialogView.setCancelable(false);

			TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
	
			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
			
			buttonCancel.setOnClickListener(new Button.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					dialogView.dismiss();
				}
			});
			buttonConfirm.setOnClickListener(new Button.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					dialogView.dismiss();
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			textView.setText(getString(R.string.exit_msg_ValtaBex));
			dialogView.show();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void OnClickPreviousPage(View v)
	{
		// Pages move in steps of five; a start below zero is reset to 0 and the list is not
		// redrawn.
		cameraListStart -= 5;
		if(cameraListStart < 0)
			cameraListStart = 0;
		else
			DisplayCameraList();
	}
	public void OnClickNextPage(View v)
	{
		cameraListStart += 5;
		// Steps back when the new start would pass the size of cameraListAll.
		if(cameraListStart > cameraListAll.size())
			cameraListStart -= 5;
		else
			DisplayCameraList();
	}
	
	public synchronized void DisplayCameraList()
	{
		// The adapter is notified under mutexCameraList, so the redraw does not overlap other code
		// holding that lock.
		synchronized (mutexCameraList) {
		adapter.notifyDataSetChanged();
	}
	}
	
	
	public String getLocalLanguage()
	{
        Locale mLocale = Locale.getDefault();
        Log.i("","xxDraco-----------mLocale.toString():---" + mLocale.toString());
        return mLocale.toString();

	}
	
	/**
	 * Blocks for a long time and must run off the UI thread: 60 s first when second is 0, else 5
	 * s, then up to six polls 10 s apart. Returns 0 once the device reports online, -1 after six
	 * misses; worst case is 60 + 6 × 10 = 120 s.
	 */
	int CheckCameraOnline(String connect, int second)
	{
		if(second == 0)
		{
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		else
		{
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		int retValue = -1;
		int tmpCount = 6;
		while(tmpCount > 0 && retValue != 0)
			{
			Log.e("myu", "tmpCount check camera online last" + tmpCount + " " + connect);
			// The client is checked again before every poll, since each poll can come after a long
			// sleep.
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
			DeviceOnlineStatus tmpRet = ValtaBexApplication.mUserSysClient.RequestGetDeviceOnlineStatus(connect);
			Log.e("myu", "tmpCount check camera online last result" + tmpCount + " " + connect + " " + tmpRet.getResult() + " " + tmpRet.getOnline());
				if(tmpRet.getOnline() == 1)
				{
					Log.e("myu", "tmpCount check camera online last ok " + tmpCount + " " + connect);
					retValue = 0;
				}
				else
					{
					tmpCount--;
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		return retValue;
		}
		
	public void StartRefreshList()
	{
		isProgress = true;
		setUIToWait(true);

		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Bitmap> tmpBitmap = new ArrayList<Bitmap>();
				// Each photo is fetched only while its cached bitmap is null, and the list is
				// cleared between requests so index 0 always belongs to the current one.
				tmpBitmap.clear();
				int retGetBitmap = 0;
				if(ValtaBexApplication.bitmapST01 == null)
				{
					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST01", tmpBitmap);
					Log.e("myu", "retGetBitmap " + retGetBitmap + " " + tmpBitmap.size());
					if(tmpBitmap.size() > 0)
					{
						Log.e("myu", "retGetBitmap "  + retGetBitmap + " " + String.valueOf(tmpBitmap.get(0)));
						if(tmpBitmap.get(0) != null)
						{
							ValtaBexApplication.bitmapST01 = Bitmap.createBitmap(tmpBitmap.get(0));
						}
					}
				}
				
				tmpBitmap.clear();
				if(ValtaBexApplication.bitmapST11 == null)
				{
					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST11", tmpBitmap);
					Log.e("myu", "retGetBitmap " + retGetBitmap + " " + tmpBitmap.size());
					if(tmpBitmap.size() > 0)
					{
						Log.e("myu", "retGetBitmap "  + retGetBitmap + " " + String.valueOf(tmpBitmap.get(0)));
						if(tmpBitmap.get(0) != null)
						{
							ValtaBexApplication.bitmapST11 = Bitmap.createBitmap(tmpBitmap.get(0));
						}
					}
				}
				
				tmpBitmap.clear();
				if(ValtaBexApplication.bitmapST21 == null)
				{
					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST21", tmpBitmap);
					Log.e("myu", "retGetBitmap " + retGetBitmap + " " + tmpBitmap.size());
					if(tmpBitmap.size() > 0)
					{
						Log.e("myu", "retGetBitmap "  + retGetBitmap + " " + String.valueOf(tmpBitmap.get(0)));
						if(tmpBitmap.get(0) != null)
						{
							ValtaBexApplication.bitmapST21 = Bitmap.createBitmap(tmpBitmap.get(0));
						}
					}
				}
				Message msg = new Message();
				// The sequence number is taken after the photo downloads, just before the group
				// request.
				requestSeq++;
				msg.arg2 = requestSeq;
				
				ArrayList<DevGroup> groupList = new ArrayList<DevGroup>();
				int retValue = GetGroupList(groupList);
				
				if(ValtaBexApplication.mUserSysClient != null)
				{
					ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
					List<DeviceDiscriptor> tmpList = ValtaBexApplication.mUserSysClient.GetDevList();
					// The own-camera table is rebuilt only when the server returns at least one
					// device; an empty list leaves the old rows in place.
					if(tmpList.size() > 0)
					{
						SQLHelper.clearOwnCamera(db);
						
						for(int i1 = 0; i1 < tmpList.size(); i1++)
						{
							// Only devices with op_type 0 are stored as own cameras.
							if(tmpList.get(i1).getOp_type() == 0)
								SQLHelper.insertOwnCamera(db, tmpList.get(i1).getDeviceId());
						}
					}
				}
				
				// 2014 carries the group list result, as in OnClickRefreshList.
				msg.what = 2014;
				msg.arg1 = retValue;
				msg.obj = groupList;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Calendar cal = Calendar.getInstance();
		// Records the time this screen opened as the login time.
		ValtaBexApplication.lastLoginTime = cal.getTimeInMillis();
		Log.e("myu", "AccountCameraListActivity onCreate lastLoginTime " + ValtaBexApplication.lastLoginTime);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.account_camera_list);

		Button buttonMap = (Button) findViewById(R.id.button17);
		buttonMap.setVisibility(View.GONE);
		if(ValtaBexApplication.isEnvironment == 1)
		{
			buttonMap.setVisibility(View.VISIBLE);
		}
		
		LinearLayout LinearLayout01 = (LinearLayout) findViewById(R.id.LinearLayout01);
		LinearLayout01.setVisibility(View.GONE);
		selectGroupID = -1;
		adapterAccessory = new AccountModuleListItemAdapter(AccountCameraListActivity.this, 
				R.layout.account_accessory_listitem, moduleListDisplay);
		Log.e("myu", "adapterAccessory " + adapterAccessory);

		SQLHelper = new dbHelper(this, "db", null, 13);
		db = SQLHelper.getWritableDatabase();
		
		TextView textAccount = (TextView) findViewById(R.id.textView1);
		Bundle b = getIntent().getExtras();
		account = b.getString("account");
		password = b.getString("password");
		textAccount.setText(account);

		// The flag is cleared before the upgrade screen starts, so it opens once per upgrade
		// notice.
		if(AccountLoginActivity.isUpgrade)
		{
			AccountLoginActivity.isUpgrade = false;
			
			Intent intent = new Intent();
			intent.setClass(AccountCameraListActivity.this, AccountUpgradeActivity.class);
			
			
			intent.putExtra("app_name", getResources().getString(R.string.app_name));
			intent.putExtra("autoSeq", getIntent().getStringExtra("autoSeq"));
			intent.putExtra("savePath", getIntent().getStringExtra("savePath"));
			intent.putExtra("updateDescribe", getIntent().getStringExtra("updateDescribe"));
			startActivity(intent);
		}
		// listShowAdvance is static and outlives the activity, so it is emptied on each create.
		listShowAdvance.clear();
		StartRefreshList();
	}
	
	public void OnClickChangePassword(View v)
	{
		Intent intent = new Intent();
		
		intent.setClass(AccountCameraListActivity.this, AccountChangePasswordActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("account", account);
		bundle.putString("password", password);
		intent.putExtras(bundle);
		
		startActivity(intent);
	}
	
	public void OnClickUpdateAccountInfo(View v)
	{
		Intent intent = new Intent();
		
		intent.setClass(AccountCameraListActivity.this, AccountUserCenterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("account", account);
		bundle.putString("password", password);
		intent.putExtras(bundle);
		
		AccountCameraListActivity.this.startActivityForResult(intent, 3);
	}
	
	public void OnClickAddCamera(View v)
	{
		// With a group other than the default selected, this loads the camera list for that group
		// (message 2018) instead of opening the add-camera screen.
		if(defaultGroupID != selectGroupID && selectGroupID != -1)
		{
			cameraTmpName = null;
			cameraListToGroup.clear();
			isProgress = true;
			setUIToWait(true);

			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					requestSeq++;
					msg.arg2 = requestSeq;

					ArrayList<AccountCameraInfo> cameraList = new ArrayList<AccountCameraInfo>();
					Log.e("myu", "cameraList: " + cameraList);
					int retValue = GetCameraList(cameraList, 1);

					// 2018 carries the camera list loaded for the group.
					msg.what = 2018;
					msg.arg1 = retValue;
					msg.obj = cameraList;
					handler.sendMessage(msg);
				}
			});
			workThread.start();
			return;
		}

			WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
			// The current Wi-Fi connection is stored before leaving, while the phone is still on
			// its usual network.
			lastWifiInfo = wifi.getConnectionInfo();
			if("Wiseye".equals("Wiseye"))
			{
				// The add screen gets a static reference to this activity.
				AccountCameraAddActivity.parentThis = this;
				Intent intent = new Intent();
				intent.setClass(AccountCameraListActivity.this, AccountCameraAddActivity.class);           
	            startActivityForResult(intent, 0);
			}
			else
			{
				Log.e("myu", "AccountCameraAddWifiActivity start");
				Intent intent = new Intent();
				intent.setClass(AccountCameraListActivity.this, AccountCameraAddWifiActivity.class);           
				startActivityForResult(intent, 6);
			}
	
	}
	
	public void OnClickLogout(View v)
	{
		isProgress = true;
		setUIToWait(true);

		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				requestSeq++;
				msg.arg2 = requestSeq;
				
				int retValue = Logout();
				// 2009 carries the logout result.
				msg.what = 2009;
				msg.arg1 = retValue;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}
	
	public void OnClickRefreshList(View v){
		ListView myList = (ListView) findViewById(R.id.listView1);
		ListView TaList = (ListView) findViewById(R.id.ListView01);
		// Refreshes only while listView1 is visible; with the other list shown this does nothing.
		if(myList.getVisibility() == View.VISIBLE)
		{
			isProgress = true;
			setUIToWait(true);

			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					requestSeq++;
					msg.arg2 = requestSeq;

					ArrayList<DevGroup> groupList = new ArrayList<DevGroup>();
					int retValue = GetGroupList(groupList);
					msg.what = 2014;
					msg.arg1 = retValue;
					msg.obj = groupList;
					handler.sendMessage(msg);
				}
			});
			workThread.start();
		}
	}
	
	public void OnClickMyList(View v){
		Button buttonMyList = (Button) findViewById(R.id.button8);
		Button buttonTaList = (Button) findViewById(R.id.button9);
		ListView myList = (ListView) findViewById(R.id.listView1);
		ListView TaList = (ListView) findViewById(R.id.ListView01);
		
		buttonMyList.setBackgroundResource(R.drawable.account_button_small_red);
		buttonTaList.setBackgroundColor(0);
		buttonMyList.setTextColor(Color.WHITE);
		buttonTaList.setTextColor(Color.BLACK);
		// Visibility is set before the refresh call, because the refresh checks it.
		myList.setVisibility(ListView.VISIBLE);
		TaList.setVisibility(ListView.GONE);
		OnClickRefreshList(null);
	}
	
	public void OnClickTaList(View v){
		Button buttonMyList = (Button) findViewById(R.id.button8);
		Button buttonTaList = (Button) findViewById(R.id.button9);
		ListView myList = (ListView) findViewById(R.id.listView1);
		ListView TaList = (ListView) findViewById(R.id.ListView01);
		buttonTaList.setBackgroundResource(R.drawable.account_button_small_red);
		buttonMyList.setBackgroundColor(0);
		buttonTaList.setTextColor(Color.WHITE);
		buttonMyList.setTextColor(Color.BLACK);
		TaList.setVisibility(ListView.VISIBLE);
		myList.setVisibility(ListView.GONE);
		OnClickRefreshList(null);
	}
	
	}
