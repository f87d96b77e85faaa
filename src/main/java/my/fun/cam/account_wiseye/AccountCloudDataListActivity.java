/*
 * Lists the cloud-stored alarm videos and pictures of one camera for a logged-in account, and lets
 * the user download, play, share, delete or view them. onCreate copies the intent extras into
 * fields and the auth context, then a worker thread runs GetCloudKey; every worker reports back by
 * sending a Message to the handler on the UI thread. A successful key result starts the data-list
 * fetch, and the data-list result starts the quota fetch and builds the row list. Results of
 * waited-for requests carry a number from nextRequestSeq in arg2 and are acted on only if it still
 * equals requestSeq, so pressing back in the wait dialog makes a late result be dropped. The rows
 * pair each video with its picture in dataListAll, and dataListDisplay shows that list one page at
 * a time as the user scrolls to the end.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.CloudStorage.CloudStorageManager;
import com.ralnoria.pcs.ClientAuthCtx;
import com.ralnoria.pcs.ERROR_CODE;
import com.ralnoria.provice_center.UserClientServerCollection;

import java.io.File;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountCloudDataListActivity extends Activity implements AbsListView.OnScrollListener{

	/**
	 * Carries the account name, password, camera serial (as group ID) and camera ID that onCreate
	 * sets; GetCloudKey passes it to GetCamPCSKey2.
	 */
	ClientAuthCtx ctx = new ClientAuthCtx();
	/**
	 * Receives the two OAuth keys and the storage type from GetCloudKey and the UI handler in
	 * onCreate, then serves the list, quota and download calls; each row object also creates its
	 * three download-state objects from it.
	 */
	CloudStorageManager csManager = new CloudStorageManager();
	/**
	 * The cancel, key, data-list and picture-download results are checked against requestSeq; the
	 * thumbnail, video-download, redraw and quota messages are handled whatever their arg2 holds.
	 */
	final int MY_MESSAGE_CANCEL_CLOUD_STORAGE_RESULT = 2011;
	final int MY_MESSAGE_GET_CLOUD_KEY_RESULT = 2012;
	final int MY_MESSAGE_GET_DATA_LIST_RESULT = 2013;
	final int MY_MESSAGE_GET_CLOUD_QUOTA_RESULT = 2014;
	final int MY_MESSAGE_DOWNLOAD_THUMBNAIL_RESULT = 2015;
	public final static int MY_MESSAGE_DOWNLOAD_RESULT = 2016;
	public static final int MY_MESSAGE_DOWNLOAD_JPG_RESULT = 2018;
	final int MY_MESSAGE_DISPLAY_LIST = 2017;
	/**
	 * Read once, when the class is loaded; local copies live under
	 * SDPath/account_wiseye_/CloudAlarm/<cameraID>/ in the video, Thumbnail and picture folders.
	 */
	private static final String SDPath = ValtaBexApplication.getSDcardPath();
	String account = "";
	String password = "";
	String cameraID = "";
	String cameraSN = "";
	String cameraName = "";
	int cameraType = -1;
	/**
	 * Holds the server's pcs_type as text; GetCloudKey parses it to an int for csManager.
	 */
	String sCloudStorageFlag = "";
	/**
	 * Each instance holds its own lists; onCreate clears them before each load.
	 */
	ArrayList<AccountCloudDataInfo> dataListAll = new ArrayList<AccountCloudDataInfo>();
	/**
	 * The list the adapter shows: always a leading part of dataListAll, grown by pageSize in
	 * onScroll.
	 */
	ArrayList<AccountCloudDataInfo> dataListDisplay = new ArrayList<AccountCloudDataInfo>();
	dbHelper SQLHelper;
	SQLiteDatabase db;
	/**
	 * File-name stems of rows whose advanced panel is open; it is static, so entries outlive this
	 * activity instance.
	 */
	private static ArrayList<String> listShowAdvance = new ArrayList<String>();
	
	/**
	 * Static flag that a waited-for request is running, so onResume can show the wait dialog again
	 * after onPause has dismissed it.
	 */
	private static boolean isProgress = false;
	private ProgressDialog progressDialog = null;
	/**
	 * With wait true, any shown dialog is dismissed first so dialogs never stack, then a
	 * spinner-only dialog is shown; with false, the dialog is only dismissed and isProgress is
	 * left to the caller.
	 */
	private void setUIToWait(boolean wait) {
		Log.e("myu", "setUIToWait: " + wait + " " + progressDialog);
		if (wait) {
			if (progressDialog != null)
				progressDialog.dismiss();
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					boolean ret_value=false;
					// A zero repeat count makes a held back key cancel once rather than on every
					// repeat.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						Log.e("myu", "Cancel Request "+requestSeq);
						// The worker thread keeps running, but its result will carry the old
						// number and be ignored by the handler.
						nextRequestSeq();
						isProgress = false;
						progressDialog.dismiss();
						ret_value = true;
					}
					return ret_value;
				}
			});
		} else {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// isProgress is left set here, so a wait that is still running is shown again in onResume.
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isProgress)
			setUIToWait(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Locks the same object that GetCloudKey's worker holds while writing, so the helper is
		// not closed in the middle of a write.
		synchronized (SQLHelper) {
			SQLHelper.close();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		// Opens the local database with schema version 13; db is used from worker threads only
		// under the SQLHelper lock and after an isOpen check.
		SQLHelper = new dbHelper(this, "db", null, 13);
		db = SQLHelper.getWritableDatabase();
		
		Bundle b = getIntent().getExtras();
		account = b.getString("account");
		password = b.getString("password");
		cameraID = b.getString("cameraID");
		cameraSN = b.getString("cameraSN");
		cameraName = b.getString("cameraName");
		// getInt gives 0 when the extra is missing, and 0 is the type that keeps the
		// cancel-storage button visible.
		cameraType = b.getInt("cameraType");
		
		ctx.setUserName(account);
		ctx.setPass(password);
		ctx.setGroupID(cameraSN);
		ctx.setCamID(cameraID);
		
		dataListAll.clear();
		dataListDisplay.clear();
	
		
		setContentView(R.layout.account_cloud_data_list);
		Button buttonDisable = (Button)findViewById(R.id.button1);
		// The cancel-cloud-storage button is offered only for camera type 0.
		if(cameraType!=0)
		{
			buttonDisable.setVisibility(View.GONE);
		}
		
		TextView textCameraName = (TextView)findViewById(R.id.textView3);
		textCameraName.setText(cameraName);
		
		
		// csManager gets the handler, so its own messages arrive on this activity's UI thread.
		csManager.setMbUiThreadHandler(handler, this);
		isProgress = true;
		setUIToWait(true);

		// The number is taken on the UI thread before the thread starts, so the result is tagged
		// with the request it answers.
		final int seq = nextRequestSeq();
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg2 = seq;
				int retValue = GetCloudKey();
				msg.what = MY_MESSAGE_GET_CLOUD_KEY_RESULT;
				msg.arg1 = retValue;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}
	
	/**
	 * Asks for confirmation in a full-screen dialog; on confirm it runs CancelCloudStorage on a
	 * worker thread, and the handler finishes with result code 9999 on success or shows the error
	 * text.
	 */
	public void OnClickCancelCloud(View v)
	{
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_yes_no);
		dialogView.setCancelable(false);
		
		TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
		Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
		Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dialogView.dismiss();
			}
		});
		buttonConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialogView.dismiss();
				
				isProgress = true;
				setUIToWait(true);
				
				final int seq = nextRequestSeq();
				Thread workThread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						Message msg = new Message();
						msg.arg2 = seq;
						
						int retValue = CancelCloudStorage(cameraID);
						msg.what = MY_MESSAGE_CANCEL_CLOUD_STORAGE_RESULT;
						msg.arg1 = retValue;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
		});
		textView.setText(getString(R.string.my_deauthenticate)+"?");
		dialogView.show();
	}
	/**
	 * Sends the cancel request over https to port 8443 on the configured cloud server.
	 */
	int CancelCloudStorage(String cameraID) {
		// The manager's status code goes into arg1; the handler reads 0 as success and passes
		// anything else to ERROR_CODE.CodeMessage.
		return AccountCameraListActivity.pcsKeyManager
				.RequestCancelCloudDisk("https://"
						+ SystemParameterUtil
								.getCloudServerIP(getApplicationContext())
						+ ":8443", account, password, cameraID);
	}
	/**
	 * Fills dataList in place and returns 0 whatever the manager call did, so the caller learns
	 * the outcome only from the list contents.
	 */
	int GetCloudDataList(ArrayList<CloudStorageManager.MyCloudDataInfo> dataList)
	{
		int retValue = 0;
		csManager.GetCloudDataList(cameraID, dataList);
		return retValue;
	}
	/**
	 * Fills tmpInfo in place and, like GetCloudDataList, returns 0 whatever the manager call did.
	 */
	int GetCloudQuota(CloudStorageManager.AccountCloudQuotaInfo tmpInfo)
	{
		int retValue = 0;
		csManager.GetCloudQuota(tmpInfo);
		return retValue;
	}
	
	/**
	 * Runs on a worker thread and returns 0 once a key pair is installed in csManager, else -1.
	 * The do-while body runs once, because isFromDBKey is false when its condition is checked.
	 * Each pass makes up to two requests, so at most four requests are sent, and a server refresh
	 * follows every pass that ended without a key, the last pass included.
	 */
	int GetCloudKey() {
		int retValue = 0;
		boolean isKeyGot = false;
		boolean isFromDBKey = false;
		boolean isCameraOK = true;
		do {
			if (!isCameraOK)
				break;
			boolean is401 = false;
			if (isKeyGot)
				break;
			{
				isFromDBKey = false;

				// Tries the current server, then reloads the server addresses from the name
				// server and tries once more if no key was obtained.
				for (int pass = 0; pass < 2 && !isKeyGot; pass++) {
					// Rebuilt on every pass, so the second pass uses the server address written by
					// the refresh after the first pass.
					String urlstring = "https://"
							+ SystemParameterUtil
									.getCloudServerIP(getApplicationContext())
							+ ":8443/CloudAlarmCenter/GetAccessTokenActionForUser.action";
					Log.e("myu", urlstring);
					// With count at 2, while (count-- > 0) runs the body for the values 2 and 1,
					// giving two attempts.
					int count = 2;
					// An empty server address skips both attempts and goes straight to the
					// name-server refresh.
					if (SystemParameterUtil.getCloudServerIP(
							getApplicationContext()).length() > 0) {
						while (count-- > 0) {
							is401 = false;
							Log.e("myu",
									"ctx: " + ctx.getGroupID() + " "
											+ ctx.getCamID() + " "
											+ ctx.getUserName());

							Map<String, String> re = AccountCameraListActivity.pcsKeyManager
									.GetCamPCSKey2(urlstring, ctx);
							if (re != null && re.get("http-res") != null
									&& re.get("http-res").equals("200")) {
								// A 200 reply without pcs_type counts as a failure and falls
								// through to the error checks and the next attempt.
								if (re.get("pcs_type") != null) {

									String key1 = re.get("key1");
									String key2 = re.get("key2");
									String pcs_type = re.get("pcs_type");
									String expire_time = re
											.get("expire_time");
									sCloudStorageFlag = pcs_type;
									csManager.setMbOauth1(key1);
									csManager.setMbOauth2(key2);
									// pcs_type, cameraID and expire_time must be decimal integers;
									// otherwise Integer.valueOf throws NumberFormatException on
									// this worker thread.
									csManager.setCloudStorageFlag(Integer
											.valueOf(sCloudStorageFlag));

									Log.e("myu", "GetKeyOK " + pcs_type);

									isKeyGot = true;
									// onDestroy may already have closed the helper while this
									// thread runs, hence the shared lock and the isOpen check.
									synchronized (SQLHelper) {
										if (db.isOpen())
											SQLHelper.WriteCloudKeyInfo(db,
													Integer.valueOf(cameraID), key1,
													key2, Integer.valueOf(pcs_type),
													Integer.valueOf(expire_time));
									}
									// Leaves the attempt loop; the for condition then stops
									// further passes because isKeyGot is true.
									break;
								}
							}
							Log.e("myu", "re: "+re);
							// is401 is reset at the start of every attempt, so after the loops it
							// describes the most recent attempt only.
							if (re != null && re.get("http-res") != null
									&& re.get("http-res").equals("401")) {
								Log.e("myu", "Get Key error is401");
								is401 = true;
							}
							Log.e("myu", "Get Key error");
							if (re != null && re.get("error_code") != null
									&& re.get("error_code").equals("-5006")) {
								Log.e("myu", "Get Key Timestamp error");
							}

						}
					}
					// here means we did not get the key from server

					// refresh the server addresses from the name server
					if (!isKeyGot) {
						// A return of 0 means the collection was filled; the turn-server entry is
						// read at indexes 0 and 1, so it must hold at least two values.
						UserClientServerCollection set = new UserClientServerCollection();
						int retTmp = AccountLoginActivity
								.GetServerCollection(
										SystemParameterUtil
												.getNameServerAddress(getApplicationContext()),
										set);
						if (retTmp == 0) {
							SystemParameterUtil.setCloudServerIP(
									getApplicationContext(), set
											.getUserSysServer().getServerUrl());
							SystemParameterUtil.setP2PPlatformIP(
									getApplicationContext(),
									set.getmP2PPlatformEntry());
							SystemParameterUtil
									.setTurnServerIP(getApplicationContext(), set
											.getmTurnServer()[0], set.getmTurnServer()[1]);

						}
					}
				}

			}

			// Only a 401 on the last attempt removes the stored entry for this account; other
			// failures leave it in place.
			if (!isKeyGot) {
				// something wrong. or 401 then delete key
				if (is401) {
					synchronized (SQLHelper) {
						if (db.isOpen())
							SQLHelper.DeleteCollectInfo(db, account);
					}
				}
			}
			if (isKeyGot)
			{
				retValue = 0;
			}
			else
				retValue = -1;

		} while (isFromDBKey);

		return retValue;

	}
	/**
	 * Created with the no-argument constructor in a field initializer, so it is bound to the
	 * looper of the thread building the activity, the UI thread. Nothing is handled once the
	 * activity is finishing.
	 */
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Log.e("myu", "handleMessage "+msg.what+" "+msg.arg2+" "+requestSeq+" "+msg.arg1);
			Log.e("myu", "accountclouddata handleMessage isFinishing" + isFinishing());
			if (!isFinishing())
			{
				// These three only redraw the rows from the current data and download states.
				if (msg.what == MY_MESSAGE_DOWNLOAD_THUMBNAIL_RESULT)
				{
					DisplayCloudDataList();
				} else if (msg.what == MY_MESSAGE_DOWNLOAD_RESULT) {
					DisplayCloudDataList();
				} else if (msg.what == MY_MESSAGE_DISPLAY_LIST) {
					DisplayCloudDataList();
				} else if (msg.what == MY_MESSAGE_GET_CLOUD_QUOTA_RESULT) {
					// Example: total 5368709120 bytes gives 5120 MB and used 1572864000 bytes
					// gives 1500 MB, so the bar runs to 5120 with progress 1500 and the text ends
					// in 1500MB/5120MB; integer division drops fractions of a MB.
					if (msg.arg1 == 0) {
						Log.e("myu", "MY_MESSAGE_GET_CLOUD_QUOTA_RESULT ok");
						CloudStorageManager.AccountCloudQuotaInfo tmpInfo = (CloudStorageManager.AccountCloudQuotaInfo) msg.obj;
						ProgressBar barQuota = (ProgressBar) findViewById(R.id.progressBar1);
						int total_i = (int) (tmpInfo.total / 1024 / 1024);
						int used_i = (int) (tmpInfo.used / 1024 / 1024);
						barQuota.setMax(total_i);
						barQuota.setProgress(used_i);
						TextView textQuota = (TextView)findViewById(R.id.textView1);
						textQuota.setText(getString(R.string.my_size)+":"+used_i+"MB"+"/"+total_i+"MB");
					}
					else
					{
						final Dialog dialogView = new Dialog(AccountCloudDataListActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						
						TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v)
							{
								dialogView.dismiss();
							}
						});
						textView.setText(ERROR_CODE.CodeMessage(msg.arg1));
						dialogView.show();
					}
					
				}
				else if (msg.arg2 == requestSeq) {
					// Reached only when arg2 still equals requestSeq, so results of cancelled or
					// superseded requests are dropped here.
					switch (msg.what)
					{
					case MY_MESSAGE_CANCEL_CLOUD_STORAGE_RESULT:
						isProgress = false;
						setUIToWait(false);
						
						if (msg.arg1 == 0) {
							Log.e("myu", "MY_MESSAGE_CANCEL_CLOUD_STORAGE_RESULT ok");
							
							// 9999 tells the calling activity that cloud storage was cancelled.
							setResult(9999);
							finish();
						}
						else {
							final Dialog dialogView = new Dialog(AccountCloudDataListActivity.this,
									android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogView.setContentView(R.layout.account_dialog);
							dialogView.setCancelable(false);
							
							TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
							Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
							buttonCancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v)
								{
									dialogView.dismiss();
								}
							});
							textView.setText(ERROR_CODE.CodeMessage(msg.arg1));
							dialogView.show();
						}
						
						break;
					case MY_MESSAGE_GET_CLOUD_KEY_RESULT:
						isProgress = false;
						setUIToWait(false);
						if (msg.arg1 == 0) {
							Log.e("myu", "MY_MESSAGE_GET_CLOUD_KEY_RESULT ok");
							// Paging and both lists are reset before the new fetch, and the wait
							// dialog is shown again because a new sequenced request starts.
							numToDisplay = pageSize;
							dataListDisplay.clear();
							dataListAll.clear();
							
							isProgress = true;
							setUIToWait(true);
							
							final int seq = nextRequestSeq();
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message msg = new Message();
									msg.arg2 = seq;
									ArrayList<CloudStorageManager.MyCloudDataInfo> dataList = new ArrayList<CloudStorageManager.MyCloudDataInfo>();
									int retValue = GetCloudDataList(dataList);
									msg.what = MY_MESSAGE_GET_DATA_LIST_RESULT;
									msg.arg1 = retValue;
									msg.obj = dataList;
									handler.sendMessage(msg);
								}
							}).start();
						} else {
							final Dialog dialogView = new Dialog(AccountCloudDataListActivity.this,
									android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogView.setContentView(R.layout.account_dialog);
							dialogView.setCancelable(false);
							
							TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
							Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
							buttonCancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v)
								{
									dialogView.dismiss();
								}
							});
							textView.setText(ERROR_CODE.CodeMessage(msg.arg1));
							dialogView.show();
						}
						break;
					// The quota fetch starts here in parallel and is unsequenced, so its result is
					// shown even if the user pressed back meanwhile.
					case MY_MESSAGE_GET_DATA_LIST_RESULT:
						new Thread(new Runnable() {
							@Override
							public void run() {
								Message msg = new Message();
								
								CloudStorageManager.AccountCloudQuotaInfo tmpInfo = csManager.new AccountCloudQuotaInfo();
								int retValue = GetCloudQuota(tmpInfo);
								msg.what = MY_MESSAGE_GET_CLOUD_QUOTA_RESULT;
								msg.arg1 = retValue;
								msg.obj = tmpInfo;
								handler.sendMessage(msg);
							}
						}).start();
						
						
						isProgress = false;
						setUIToWait(false);
						
						// Pairs each video with its picture. For a video like .../video/abc_01.avi
						// the stem starts 7 characters after /video/ and drops the last 3
						// characters, giving abc_01.; the next 49 entries at most are searched for
						// a jpg containing that stem, which is marked isUsed so its own turn is
						// skipped. Pictures are handled the same way with /picture/ and 9
						// characters.
						ArrayList<CloudStorageManager.MyCloudDataInfo> mydataList = (ArrayList<CloudStorageManager.MyCloudDataInfo>)msg.obj;
						for(int i=0;i<mydataList.size();++i)
						{
							Log.e("myu", "mydataList.get(i)"+mydataList.get(i));
							if(mydataList.get(i).isUsed)
								continue;
							AccountCloudDataInfo tmpInfo = new AccountCloudDataInfo();
							String tmpFilename = mydataList.get(i).filename;
							String tmpMatch;
							if(tmpFilename.contains("avi"))
							{
								int start = tmpFilename.indexOf("/video/")+7;
								tmpMatch = tmpFilename.substring(start,tmpFilename.length()-3);
								Log.e("myu", "tmpMatch"+tmpMatch);
								tmpInfo.filePath = tmpMatch;
								tmpInfo.avi = tmpFilename;
								tmpInfo.time = mydataList.get(i).time;
								tmpInfo.size = mydataList.get(i).size;
								// j < i+50 limits the partner search to the 49 entries after i, so
								// pairs listed further apart become two rows.
								for(int j=i+1;j<i+50&&j<mydataList.size();++j)
								{
									if(mydataList.get(j).filename.contains(tmpMatch))
									{
										if(mydataList.get(j).filename.contains("jpg"))
										{
											tmpInfo.jpg = mydataList.get(j).filename;
											mydataList.get(j).isUsed = true;
											break;
										}
									}
								}
								
							}
							
							if(tmpFilename.contains("jpg"))
							{
								int start = tmpFilename.indexOf("/picture/")+9;
								tmpMatch = tmpFilename.substring(start,tmpFilename.length()-3);
								Log.e("myu", "tmpMatch"+tmpMatch);
								tmpInfo.filePath = tmpMatch;
								tmpInfo.jpg = tmpFilename;
								tmpInfo.time = mydataList.get(i).time;
								tmpInfo.size = mydataList.get(i).size;
						
								for(int j=i+1;j<i+50&&j<mydataList.size();++j)
								{
									if(mydataList.get(j).filename.contains(tmpMatch))
									{
										if(mydataList.get(j).filename.contains("avi"))
										{
											tmpInfo.avi = mydataList.get(j).filename;
											// When a picture finds its video, the row takes the
											// video's time and size, so sizes shown always belong
											// to the video when there is one.
											tmpInfo.time = mydataList.get(j).time;
											tmpInfo.size = mydataList.get(j).size;
											mydataList.get(j).isUsed = true;
											break;
										}
									}
								}
							}
							
							
							// An entry matching neither avi nor jpg still adds a row with empty
							// names, which shows the no-video text and the placeholder image.
							dataListAll.add(tmpInfo);
						}
						
						// The first page holds numToDisplay items (10 after a reset), or fewer if
						// the list is shorter.
						for(int i=0;i<numToDisplay&&i<dataListAll.size();++i)
						{
							dataListDisplay.add(dataListAll.get(i));
						}
						// A new adapter is built on dataListDisplay for every load; later pages
						// are added to that same list and announced through notifyDataSetChanged.
						adapter = new AccountCloudDataListItemAdapter(
								AccountCloudDataListActivity.this,
								R.layout.account_cloud_data_listitem,
								dataListDisplay);
						ListView listView = (ListView)findViewById(R.id.listView1);
						listView.setOnScrollListener(AccountCloudDataListActivity.this);
						listView.setAdapter(adapter);
						break;
					// On success obj holds the local picture path, which is opened with whatever
					// app handles its MIME type.
					case MY_MESSAGE_DOWNLOAD_JPG_RESULT:
						isProgress = false;
						setUIToWait(false);
						if(msg.arg1 == 0)
						{
							String targetJPG = (String)msg.obj;
							Log.e("myu", "targetJPG download"+targetJPG);
							Intent intent = new Intent();  
					        intent.setAction(android.content.Intent.ACTION_VIEW);  
					          
					        File file = new File(targetJPG);  
					  
					        MimeTypeMap mime = MimeTypeMap.getSingleton();
					        // The extension is everything after the first dot, so abc_01.jpg gives
					        // jpg.
					        String ext = file.getName().substring(file.getName().indexOf(".") + 1);
					        String type = mime.getMimeTypeFromExtension(ext);
					        
					        intent.setDataAndType(Uri.fromFile(file), type);  
					        try {
					               startActivity(intent);   
					              } catch (ActivityNotFoundException e) {
					               Toast.makeText(AccountCloudDataListActivity.this, "No App to play avi",   
					              Toast.LENGTH_SHORT).show();  
					             }
						}
						break;
					}
				}
			}
		}
	};
	/**
	 * Only tells the adapter to rebind rows; every row's state is read again in getView.
	 */
	public synchronized void DisplayCloudDataList()
	{
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The bottom position that last added a page, so repeated scroll callbacks at the same bottom
	 * add only one page.
	 */
	private int preLast;
	@Override  
	public void onScroll(AbsListView view, int firstVisibleItem,   
	            int visibleItemCount, int totalItemCount) {
		Log.e("myu","onScroll "+firstVisibleItem+" "+visibleItemCount+" "+totalItemCount);
		switch (view.getId()) {    
		case R.id.listView1:    
			// Example: first visible 5 and 5 visible of 10 gives 10, equal to the total, so the
			// end is reached.
			final int lastItem = firstVisibleItem + visibleItemCount;   
			if(lastItem == totalItemCount){    
				if(preLast!=lastItem){ 
					Log.d("Last", "Last");    
					preLast = lastItem;
					if(numToDisplay<dataListAll.size())
					{
						int numAdd = dataListAll.size()-numToDisplay;
						if(numAdd>pageSize)
							numAdd = pageSize;
						// Example: with 23 items and numToDisplay at 20, items 20 to 22 are added
						// and numToDisplay becomes 30, which then blocks any further page.
						for(int i=numToDisplay;i<numToDisplay+pageSize&&i<dataListAll.size();++i)
						{
							dataListDisplay.add(dataListAll.get(i));
						}
						numToDisplay+=pageSize;
						adapter.notifyDataSetChanged();
					}
					
				}   
				}    
			}    
	}    
	
	@Override  
	public void onScrollStateChanged(AbsListView view, int scrollState) {    
	}

	/**
	 * Static, so all instances share one counter; volatile makes the handler's reads on the UI
	 * thread see increments made elsewhere.
	 */
	static volatile int requestSeq = 0;

	/**
	 * Synchronized so that two callers never get the same number.
	 */
	private static synchronized int nextRequestSeq() {
		return ++requestSeq;
	}
	
	/**
	 * One row: a video and its matching picture. filePath is the shared stem ending in a dot, so
	 * adding avi or jpg rebuilds either file name. time is in seconds and size in bytes.
	 */
	class AccountCloudDataInfo
	{
		public String avi = "";
		public String jpg = "";
		public String filePath = "";
		public long time = 0;
		public long size = 0;
		CloudStorageManager.MyDownloadState bitmapDownloadState = csManager.new MyDownloadState();

		CloudStorageManager.MyDownloadState videoDownloadState = csManager.new MyDownloadState();

		CloudStorageManager.MyDownloadState jpgDownloadState = csManager.new MyDownloadState();
		
		
	}
	
	AccountCloudDataListItemAdapter adapter = null;
	/**
	 * Rows added per page; numToDisplay starts at one page and is reset to pageSize before each
	 * load.
	 */
	private int pageSize = 10;
	private int numToDisplay = pageSize;
	class AccountCloudDataListItemAdapter extends ArrayAdapter<AccountCloudDataInfo>{
		
		List<AccountCloudDataInfo> cloudDataList = null;
		public AccountCloudDataListItemAdapter(Context context,
	                int textViewResourceId, List<AccountCloudDataInfo> objects) {    
	        super(context, textViewResourceId, objects); 
	        cloudDataList = objects; 
	    }
		/**
		 * Recycled row views keep their earlier visibility and listeners, so every optional widget
		 * is first hidden and every button gets a fresh listener before the row's own state turns
		 * parts back on.
		 */
		@Override
	       public View getView(final int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(getContext()); 
	    	if(convertView == null)
	    	{    
	            convertView = inflater.inflate(R.layout.account_cloud_data_listitem, null); 
	    	} 
	    	
	    	final AccountCloudDataInfo tmpCloudData = cloudDataList.get(position);
	    	
	    	DecimalFormat   df   = new   DecimalFormat("0.0");
	    	TextView textName = (TextView)convertView.findViewById(R.id.textView3);
	    	textName.setText(cameraName);
	    	
	    	TextView textTime = (TextView)convertView.findViewById(R.id.textView1);
	    	TextView textTimeFull = (TextView)convertView.findViewById(R.id.textView8);
	    	// Example: 7500 seconds ago gives 125 minutes, then 2 hours and 0 days, so the row
	    	// shows 2 followed by the hours-ago text; 60 seconds or less shows the just-now text.
	    	long tsLong = System.currentTimeMillis()/1000;
	    	long timeDiff = tsLong-tmpCloudData.time;
	    	Timestamp timestamp = new Timestamp(tmpCloudData.time*1000);
	    	SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	String strTimeFull = df2.format(timestamp);
	    	
	    	textTimeFull.setText(strTimeFull);
	    	String timeDiffS = getString(R.string.my_just);
	    	if(timeDiff>60)
	    	{	 
	    		long numMinute = timeDiff/60;    		
	    		timeDiffS = numMinute+" "+getString(R.string.my_minute_before);
	    		long numHour = numMinute/60;
	    		if(numHour>0)
	    		{
	    			timeDiffS = numHour+" "+getString(R.string.my_hour_before);
	    		}
	    		long numDay = numHour/24;
	    		if(numDay>0)
	    		{
	    			timeDiffS = numDay+" "+getString(R.string.my_day_before);
	    		}
	    	}
	    	textTime.setText(timeDiffS);
	    	TextView textDownloadState = (TextView)convertView.findViewById(R.id.TextView03);
	    	TextView textDownloadSize = (TextView)convertView.findViewById(R.id.TextView04);
	    	TextView textTotalSize = (TextView)convertView.findViewById(R.id.TextView05);
	    	// Example: 3670016 bytes is 3.5 MB with the one-decimal format.
	    	double tmpSize = (double)tmpCloudData.size/1024.0/1024.0;
	    	textTotalSize.setText(df.format(tmpSize) + "MB");
	    	Button buttonDownload = (Button)convertView.findViewById(R.id.Button02);
	    	final Button buttonShowAdvance = (Button)convertView.findViewById(R.id.button5);
	    	final Button buttonHideAdvance = (Button)convertView.findViewById(R.id.button7);
	    	ProgressBar progressDownload = (ProgressBar)convertView.findViewById(R.id.progressBar1);
	    	TextView textProgressDownload = (TextView)convertView.findViewById(R.id.textView2);
	    	TextView textNoVideo = (TextView)convertView.findViewById(R.id.textView4);
	    	
	    	buttonDownload.setVisibility(View.GONE);
	    	buttonShowAdvance.setVisibility(View.GONE);
	    	buttonHideAdvance.setVisibility(View.GONE);
	    	progressDownload.setVisibility(View.GONE);
	    	textProgressDownload.setVisibility(View.GONE);
	    	textNoVideo.setVisibility(View.GONE);
	    	textDownloadSize.setVisibility(View.GONE);
	    	textDownloadState.setVisibility(View.GONE);
	    	textTotalSize.setVisibility(View.GONE);
	    	// Opening the panel records the stem in the static list and posts a redraw; getView
	    	// then shows the panel for every row whose stem is listed.
	    	buttonShowAdvance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listShowAdvance.add(tmpCloudData.filePath);
					Message msg = new Message();
					msg.what = MY_MESSAGE_DISPLAY_LIST;
					handler.sendMessage(msg);
				}
			});
	    	// Removes the first matching stem only; the redraw then hides the panel for this row.
	    	buttonHideAdvance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for(int i=0;i<listShowAdvance.size();++i)
					{
						if(tmpCloudData.filePath.equals(listShowAdvance.get(i)))
						{
							listShowAdvance.remove(i);
							Message msg = new Message();
							msg.what = MY_MESSAGE_DISPLAY_LIST;
							handler.sendMessage(msg);
							break;
						}
					}
					Message msg = new Message();
					msg.what = MY_MESSAGE_DISPLAY_LIST;
					handler.sendMessage(msg);
					
				}
			});
	    	// Downloads the video as type 0 into videoDownloadState on a worker thread; the result
	    	// is unsequenced, so back cannot cancel it, and it only triggers a redraw.
	    	buttonDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					v.setVisibility(View.GONE);
					Thread workThread = new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							int retValue = csManager.DownloadFile_account(cameraID, tmpCloudData.filePath+"avi", 0, tmpCloudData.avi, tmpCloudData.videoDownloadState);
							Log.e("myu", "DownloadFile_account: "+retValue);
							msg.what = MY_MESSAGE_DOWNLOAD_RESULT;
							msg.arg1 = retValue;
							handler.sendMessage(msg);
						}
					});
					workThread.start();
				}
			});
	    	View layoutAdvance = convertView.findViewById(R.id.LayoutAdvance);
	    	layoutAdvance.setVisibility(View.GONE);
	    	// Video state, first match wins: no video name shows the no-video text; a local file
	    	// shows downloaded and the advanced panel; download state 2 shows progress; anything
	    	// else shows the download button.
	    	if(tmpCloudData.avi.length()==0)
	    	{
	    		textNoVideo.setVisibility(View.VISIBLE);
	    	}
	    	else
	    	{
	    		textTotalSize.setVisibility(View.VISIBLE);
	    		textDownloadState.setVisibility(View.VISIBLE);
	    		final String targetVideo = SDPath+"/"+"account_wiseye_"+"/CloudAlarm/"+cameraID+"/"
	    				+"video"+"/"+tmpCloudData.filePath+"avi";
	    		if((new File(targetVideo)).exists())
	    		{
	    			textDownloadState.setText(getString(R.string.my_downloaded)+"| ");
	    			textDownloadSize.setVisibility(View.GONE);
	    			
	    			buttonShowAdvance.setVisibility(View.VISIBLE);
	    			for(int i=0;i<listShowAdvance.size();++i)
	    			{
	    				if(tmpCloudData.filePath.equals(listShowAdvance.get(i)))
	    				{
	    					layoutAdvance.setVisibility(View.VISIBLE);
	    					buttonHideAdvance.setVisibility(View.VISIBLE);
	    					buttonShowAdvance.setVisibility(View.GONE);
	    					break;
	    				}
	    			}
	    		}
	    		else if(tmpCloudData.videoDownloadState.state == 2)
	    		{
	    			textDownloadState.setText(getString(R.string.my_downloading)+"| ");
	    			textDownloadSize.setVisibility(View.VISIBLE);
	    			double tmpDownloadSize = (double)tmpCloudData.videoDownloadState.downloadSize/1024.0/1024.0;
	    			textDownloadSize.setText(df.format(tmpDownloadSize)+"MB / " );
	    			progressDownload.setVisibility(View.VISIBLE);
	    			// Bar values are in KB so byte counts of large files fit in an int.
	    			progressDownload.setMax((int)(tmpCloudData.size/1024));
	    			progressDownload.setProgress((int)(tmpCloudData.videoDownloadState.downloadSize/1024));
	    			textProgressDownload.setVisibility(View.VISIBLE);
	    			// Example: 1048576 of 4194304 bytes downloaded shows 25.0%.
	    			double downloadPercentage = (double)tmpCloudData.videoDownloadState.downloadSize/( tmpCloudData.size )*100.0;
	    			textProgressDownload.setText(df.format(downloadPercentage)+"%");
	    		}
	    		else
	    		{
	    			textDownloadState.setText(getString(R.string.my_not_download)+"| ");
	    			textDownloadSize.setVisibility(View.GONE);
	    			buttonDownload.setVisibility(View.VISIBLE);
	    		}


	    		// Shares the local video file through the system chooser with a wildcard MIME
	    		// type.
	    		Button buttonShare = (Button)convertView.findViewById(R.id.Button01);
	    		buttonShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						File DoutFile = new File(targetVideo);
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("*/*");
						share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(DoutFile));
						startActivity(Intent.createChooser(share, "Share"));
					}
	    		}); 

	    		Button buttonDelete = (Button)convertView.findViewById(R.id.button3);
	    		buttonDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						File fileTargetVideo = new File(targetVideo);
						// After the file is gone, the redraw falls through to the state-based
						// branches for this row.
						fileTargetVideo.delete();
						Message msg = new Message();
						msg.what = MY_MESSAGE_DISPLAY_LIST;
						handler.sendMessage(msg);
					}
	    		});

	    		Button buttonPlay = (Button)convertView.findViewById(R.id.button2);
	    		buttonPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();  
				        intent.setAction(android.content.Intent.ACTION_VIEW);  
				          
				        File file = new File(targetVideo);  
				  
				        MimeTypeMap mime = MimeTypeMap.getSingleton();
				        String ext = file.getName().substring(file.getName().indexOf(".") + 1);
				        String type = mime.getMimeTypeFromExtension(ext);
				        
				        intent.setDataAndType(Uri.fromFile(file), type);  
				        try {
				               startActivity(intent);   
				              } catch (ActivityNotFoundException e) {
				               Toast.makeText(AccountCloudDataListActivity.this, "No App to play avi",   
				              Toast.LENGTH_SHORT).show();  
				             }
					}
	    		});
	    	}
	    	// A no-op listener replaces any click action left from a recycled row; only a row with
	    	// a local thumbnail sets a real one below.
	    	Button imageThumb = (Button)convertView.findViewById(R.id.button4);
	    	imageThumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
	    	// Picture state: no picture name or thumbnail state -1 shows the placeholder; a local
	    	// thumbnail is decoded and made clickable; state 1 starts nothing; any other state
	    	// starts a thumbnail download that redraws the rows when done.
	    	if(tmpCloudData.jpg.length()==0)
	    	{
	    		imageThumb.setBackgroundResource(R.drawable.account_no_snap);
	    	}
	    	else
	    	{
	    		
	    		String target = SDPath+"/"+"account_wiseye_"+"/CloudAlarm/"+cameraID+"/"
	    				+"Thumbnail"+"/"+tmpCloudData.filePath+"jpg";
	    		if((new File(target)).exists()) {
	    			Log.e("myu", "jpg thumbnail exist" + target);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap bitmap = BitmapFactory.decodeFile(target, options);
					if (bitmap != null) {
						// Scaled to 120 by 120 pixels without filtering, whatever the source's
						// aspect ratio.
						Bitmap bitmapResized = Bitmap.createScaledBitmap(
								bitmap, 120, 120, false);

						if (bitmapResized != null) {
							imageThumb
									.setBackgroundDrawable(new BitmapDrawable(
											getResources(), bitmapResized));
						}
					}
	    			imageThumb.setOnClickListener(new View.OnClickListener() {
	    				@Override
	    				public void onClick(View v) {
	    					
	    					// The full picture lives in the picture folder, separate from the
	    					// thumbnail folder.
	    					String targetJPG = SDPath+"/"+"account_wiseye_"+"/CloudAlarm/"+cameraID+"/"
    				    				+"picture"+"/"+tmpCloudData.filePath+"jpg";
	    					File fileTargetJPG = new File(targetJPG);
	    					if(fileTargetJPG.exists())
	    					{
	    						Intent intent = new Intent();  
	    				        intent.setAction(android.content.Intent.ACTION_VIEW);  
	    				          
	    				        File file = new File(targetJPG);  
	    				  
	    				        MimeTypeMap mime = MimeTypeMap.getSingleton();
	    				        String ext = file.getName().substring(file.getName().indexOf(".") + 1);
	    				        String type = mime.getMimeTypeFromExtension(ext);
	    				        
	    				        intent.setDataAndType(Uri.fromFile(file), type);  
	    				        try {
	    				               startActivity(intent);   
	    				              } catch (ActivityNotFoundException e) {
	    				               Toast.makeText(AccountCloudDataListActivity.this, "No App to play avi",   
	    				              Toast.LENGTH_SHORT).show();  
	    				             }
	    					}
	    					else
	    					{
	    						// Downloading the full picture is a sequenced wait, so back
	    						// cancels the viewer launch even though the download itself
	    						// continues.
	    						isProgress = true;
	    						setUIToWait(true);
	    						
	    						final int seq = nextRequestSeq();
	    						Thread workThread = new Thread(new Runnable() {
		    						@Override
		    						public void run() {
		    							Message msg = new Message();
		    							msg.arg2 = seq;
		    							int retValue = csManager.DownloadFile_account(cameraID, tmpCloudData.filePath+"jpg", 1, tmpCloudData.jpg, tmpCloudData.jpgDownloadState);
		    							msg.what = MY_MESSAGE_DOWNLOAD_JPG_RESULT;
		    							msg.arg1 = retValue;
		    							msg.obj = targetJPG;
		    							handler.sendMessage(msg);
		    						}
		    					});
		    					workThread.start();
	    					}
	    				}
					});
	    	    	
	    			
	    		}
	    		else if(tmpCloudData.bitmapDownloadState.state == -1)
	    		{
	    			imageThumb.setBackgroundResource(R.drawable.account_no_snap);
	    		}
	    		else if(tmpCloudData.bitmapDownloadState.state != 1)
	    		{
	    			// Downloads the thumbnail on a worker thread into bitmapDownloadState; the
	    			// unsequenced result only redraws, and the next getView decides again from the
	    			// file and state.
	    			new Thread(new Runnable() {
	    				@Override
	    				public void run() {
	    					Message msg = new Message();
	    					int retValue = csManager.DownloadThumbnail_account(cameraID, tmpCloudData.filePath+"jpg", tmpCloudData.jpg, tmpCloudData.bitmapDownloadState);
	    					msg.what = MY_MESSAGE_DOWNLOAD_THUMBNAIL_RESULT;
	    					msg.arg1 = retValue;
	    					handler.sendMessage(msg);
	    				}
	    			}).start();
	    		}
	    	
	    	}
	    	
	    	
	        
	    	return convertView;
	    }
	}

	/**
	 * Ends the activity without setting a result.
	 */
	public void OnClickBack(View view) {
		finish();
	}
}
