/*
 * Shows one camera alarm on a full-screen view and lets the user fetch its evidence files from
 * cloud storage. The alarm text comes either from a shared link parsed in onCreate or from static
 * fields already filled in. It is split on '&' into the static alarm fields and into parallel
 * lists of proof types and names, and each proof becomes a row of the list. Clicks start worker
 * threads that get a cloud access key, first from the local database cache and otherwise from a
 * token server with server-list fallback, then download through CloudStorageManager. Workers
 * report back through two Handlers: mHandler drives per-row download status and toasts, and
 * handler takes request results tagged with requestSeq so that cancelled requests are dropped.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.CloudStorage.CloudStorageManager;
import com.example.androidalarmtarget_account.AlarmTargetAndroid;
import com.example.androidalarmtarget_account.AlarmTargetManager;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.namesys.ServerListUpdator;
import com.ralnoria.pcs.ClientAuthCtx;
import com.ralnoria.pcs.PCSKeyManager;
import com.ralnoria.provice_center.UserClientServerCollection;
import com.ralnoria.usersysclient.UserSysClient;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class NotificationDetailActivity extends Activity {

	/**
	 * Alarm state lives in static fields, so it outlives the activity and every instance shares
	 * it. onCreate overwrites it only for a view intent whose text parses; otherwise whatever a
	 * previous caller stored is shown. sDetailAll keeps the raw '&'-separated alarm text, which
	 * ShareAlarm re-encodes.
	 */
	public static String sDetailAll = "";
	public static String sGroupName = "";
	public static String sCameraID = "";
	public static String sAlarmTime = "";
	/**
	 * Day of sAlarmTime in yyyyMMdd form, computed in onCreate and passed to every cloud download
	 * call along with the file name.
	 */
	public static String sAlarmTimeDate = "";
	public static String sAlarmType = "";
	public static String sAlarmZone = "";
	/**
	 * Storage type kept as text. The proof list is built only for 1, 2 or 99. The key fetchers
	 * compare it with a cached key's type and replace it with the type the server returns.
	 */
	public static String sCloudStorageFlag = "";
	/**
	 * sProofType and sProofName are parallel lists: index i in both describes list row i, and the
	 * same i travels in Handler messages as the row index. They must therefore be cleared and
	 * filled together.
	 */
	public static ArrayList<String> sProofType = new ArrayList<String>();
	public static ArrayList<String> sProofName = new ArrayList<String>();
	
	/**
	 * Root of the local download tree; every proof path below is built from it.
	 */
	private static final String SDPath = ValtaBexApplication.getSDcardPath();
	
	/**
	 * Fixed once at class load from comparisons between constant strings. It chooses, everywhere
	 * in this class, between the user-system endpoint, login handling and dialogs and the
	 * alternate branch.
	 */
	private static boolean isMyUserSys = ((!"Wiseye".equals("AlarmSecur")) && (!"Wiseye".equals("CloudAlarmCam")));
	
	/**
	 * Helper opened with schema version 13 in onCreate; db is the one writable handle used by UI
	 * code and worker threads alike.
	 */
	dbHelper SQLHelper;
	private Button buttonDisableModule = null;
	SQLiteDatabase db;
	
	/**
	 * Result codes for handler; each result message also carries the sequence number of the
	 * request that produced it in arg2.
	 */
	final int MY_MESSAGE_GET_CAMERA_LIST_RESULT = 11001;
	final int MY_MESSAGE_CANCEL_ALARM_REGISTER_RESULT = 11002;
	final int MY_MESSAGE_DISABLE_MODULE_RESULT = 234456;
	
	/**
	 * Codes for mHandler. They sit outside the 1000-3999 ranges that its default branch reserves
	 * for download progress and errors.
	 */
	static final int MSG_REMOVETARGET_OK = 11004;
	static final int MSG_TARGET_USERNAME_OR_PWD_ERROR = 11005;
	static final int MSG_TARGET_NOT_EXIST = 11006;
	static final int MSG_ALARMCENTER_NETWORK_OR_SERVER_PROBLEM = 11007;
	static final int MSG_CHECKED_SET_FALSE = 11008;
	static final int MSG_CHECKED_SET_TRUE = 11009;
	
	/**
	 * Set true when a cancellable request starts and false when handler processes its result.
	 */
	private static boolean isProgress = false;
	/**
	 * Number of the latest pending request. Each start pre-increments it and tags its message with
	 * the value, and the back key on the spinner increments it again, so the older result no
	 * longer matches. Example: a request tagged 4, then back pressed, makes it 5, and a result
	 * arriving with arg2 4 is dropped.
	 */
	static int requestSeq=0;
	
	/**
	 * One map per proof with keys Name, Type and Status. Status holds the exact text of a string
	 * resource, and clicks compare it against those texts to decide what to do, so only those
	 * texts may be stored.
	 */
	private List<Map<String, String>> data = null;
	private SimpleAdapter adapter = null;
	/**
	 * Horizontal progress dialog created anew on each download click; GetKeyAndDownload dismisses
	 * whatever dialog this field holds when it ends.
	 */
	private ProgressDialog mDialog = null;
	/**
	 * Key manager and authentication context shared by all worker threads; ctx gets camera, group,
	 * user and password just before a key request reads it.
	 */
	private PCSKeyManager mgr = new PCSKeyManager();
	private ClientAuthCtx ctx = new ClientAuthCtx();
	private ImageView imageView = null;
	/**
	 * Placeholder image that is hidden once a snapshot or thumbnail is displayed in imageView.
	 */
	private ImageView imageViewDownloadJPG = null;
	/**
	 * Runs on the thread that created the activity. Every branch is skipped once the activity is
	 * finishing, so late worker messages do not touch views that are going away.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.e("myu", "notification2 handleMessage isFinishing"+ isFinishing());
			if (!isFinishing()){
				Log.e("myu", "Notification Detail Handler: " +msg.what);
				switch(msg.what) {
				case MSG_REMOVETARGET_OK:
					Toast.makeText(getApplicationContext(), R.string.remove_target_success, Toast.LENGTH_SHORT).show();
					break;
				case MSG_TARGET_USERNAME_OR_PWD_ERROR:
					Toast.makeText(getApplicationContext(), R.string.target_usename_or_pwd_error, Toast.LENGTH_SHORT).show();
					break;
				case MSG_TARGET_NOT_EXIST:
					Toast.makeText(getApplicationContext(), R.string.target_not_exit, Toast.LENGTH_SHORT).show();
					break;
				case MSG_ALARMCENTER_NETWORK_OR_SERVER_PROBLEM:
					Toast.makeText(getApplicationContext(), R.string.alarm_center_network_or_server_problem, Toast.LENGTH_SHORT).show();
					break;
				
				default:
					// 1000-1999: download progress, 2000: download finished, 3000-3999: download errors
					if (msg.what>=1000 && msg.what<2000) {
						// The row index is what minus 1000, arg1 is the bytes received and arg2
						// the total, which must be non-zero. Example: what 1003, arg1 51200, arg2
						// 102400 sets the dialog to 50 and row 3 to Downloading 50/100KB.
						int i = msg.what - 1000;
						Log.e("myu", "Download " + (msg.what-1000) + " " + msg.arg1 + "/" + msg.arg2);
						Map<String, String> datum = data.get(i);
						mDialog.setProgress((msg.arg1 * 100) / msg.arg2); 
						mDialog.setMessage(getText(R.string.Downloading) + " " + msg.arg1/1024 + "/" + msg.arg2/1024 + "KB");
						datum.put("Status", getText(R.string.Downloading)+ " " + msg.arg1/1024 + "/" + msg.arg2/1024 + "KB");
						data.set(i, datum);
						adapter.notifyDataSetChanged();
						// Video rows mirror the percentage on the download-video button, so
						// progress is visible without the list.
						if (datum.get("Name").contains("avi")) {
							Button button = (Button)findViewById(R.id.button3);
							button.setText((msg.arg1 * 100) / msg.arg2 + "%");
							button.setVisibility(View.VISIBLE);
						}
					}
					else if (msg.what==2000) {
						// On completion the row index comes in arg1 rather than being added to
						// what.
						int i = msg.arg1;
						Map<String, String> datum = data.get(i);
						datum.put("Status", getText(R.string.Downloaded).toString());
						data.set(i,datum);
						adapter.notifyDataSetChanged();
						// A finished video turns the button into a green play button.
						// DownloadVideoClick sees the changed label, skips its relabelling, and
						// the forwarded click opens the file.
						if (datum.get("Name").contains("avi")) {
							Button button = (Button)findViewById(R.id.button3);
							button.setText(getText(R.string.PlayVideo));
							TextView textHint = (TextView)findViewById(R.id.textView8);
							textHint.setVisibility(View.VISIBLE);
							button.setBackgroundResource(R.drawable.account_small_button_green);
						}
					}
					else if (msg.what>=3000 && msg.what<=3999) {
						// Error codes also carry the row index in arg1. 3001, 3002 and any
						// unlisted code show the generic download error, 3003 the not-exist text
						// and 3004 the DateTimeError text. 3005 also opens an access error dialog.
						int i = msg.arg1;
						Map<String, String> datum = data.get(i);
						if (msg.what==3001) {
							datum.put("Status", getText(R.string.DownloadError).toString());
						}
						else if (msg.what==3002) {
							datum.put("Status", getText(R.string.DownloadError).toString());
						}
						else if (msg.what==3004) {
							datum.put("Status", getText(R.string.DateTimeError).toString());
						}
						else if (msg.what==3003) {
							datum.put("Status", getText(R.string.NotExistError).toString());
						}
						else {
							datum.put("Status", getText(R.string.DownloadError).toString());
							if (msg.what==3005) {
								// The Handler already runs on the UI thread, so runOnUiThread
								// executes this at once instead of queueing it.
								runOnUiThread(new Runnable() {
							        public void run() {
										(new AlertDialog.Builder(NotificationDetailActivity.this)).setTitle(R.string.Error).
										setMessage(R.string.NoAccessError).
										setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												
											}
										}).show();
							        }
								});
							}
						}
						// Writing the map back and notifying redraws the row; onItemClick treats
						// any status containing the Error text as retryable.
						data.set(i,datum);
						adapter.notifyDataSetChanged();
					}
				}
				
			}
		}
	};
	
	private ProgressDialog progressDialog = null;
	/**
	 * Sizes a list view to show all its rows without scrolling. Each row view is measured with the
	 * list width as an upper bound and an unspecified height, the heights are summed and the
	 * dividers between rows are added. Example: three rows of 60 px with a 2 px divider give 3*60
	 * + 2*2 = 184 px. Lists with zero or one row are left unchanged.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
	    ListAdapter listAdapter = listView.getAdapter(); 
	    if (listAdapter == null) {
	        // pre-condition
	        return;
	    }
	    if (listAdapter.getCount() > 1) {
	    	int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.AT_MOST);
	        
	        int totalHeight = 0;
	        View view = null;
	        for (int i = 0; i < listAdapter.getCount(); i++) {
	            // The previous row view is passed back as the convert view so that the adapter may
	            // reuse it between measurements.
	            view = listAdapter.getView(i, view, listView);
	            
	    		Log.e("myu", "view " + i + " " + view);
	            view.measure(desiredWidth, 0);
	            totalHeight += view.getMeasuredHeight();
	        }

	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	        listView.setLayoutParams(params);
	        listView.requestLayout();
	    }
	}
	
	/**
	 * Receives the results of requests started with setUIToWait(true). Each case clears the
	 * waiting state before acting on arg1, where zero means success.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e("myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
			Log.e("myu", "notification1 handleMessage isFinishing"+ isFinishing());
			if (!isFinishing()){
				
				// ignore results of requests that were cancelled
				if (msg.arg2 != requestSeq){
					return;
				}
				switch (msg.what) {
				case MY_MESSAGE_GET_CAMERA_LIST_RESULT:				
					isProgress = false;
					setUIToWait(false);
					// On success obj holds the camera list. The name comes from the entry whose id
					// matches sCameraID, else from the local camera-name table; otherwise the
					// label keeps its text.
					if (msg.arg1==0){
						boolean isSet = false;
						@SuppressWarnings("unchecked")
						ArrayList<AccountCameraListActivity.AccountCameraInfo> cameraList = (ArrayList<AccountCameraListActivity.AccountCameraInfo>)msg.obj;
						for (int i=0; i<cameraList.size(); i++){
							if (cameraList.get(i).id.equals(sCameraID)){
								TextView textName = (TextView)findViewById(R.id.textView1);
								textName.setText(cameraList.get(i).name);
								isSet = true;
								break;
							}
						}
						if (!isSet){
							Cursor cursor = SQLHelper.GetAccountCameraName(db, sCameraID);
							if (cursor != null){
								if (cursor.getCount()>0){
									cursor.moveToFirst();
									String cameraName = cursor.getString(0);
									if (cameraName!=null){
										TextView textName = (TextView)findViewById(R.id.textView1);
										textName.setText(cameraName);
									}
										
								}
								cursor.close();
							}
						}
					}
					break;
				case MY_MESSAGE_CANCEL_ALARM_REGISTER_RESULT:
					isProgress = false;
					setUIToWait(false);
					if (msg.arg1==0){
						Toast.makeText(NotificationDetailActivity.this, R.string.remove_target_success, Toast.LENGTH_SHORT).show();
					}
					break;
				case MY_MESSAGE_DISABLE_MODULE_RESULT:
					isProgress = false;
					setUIToWait(false);
					if (msg.arg1==0){	 
						Toast.makeText(NotificationDetailActivity.this, R.string.disable_module_success, Toast.LENGTH_SHORT).show();
					}
					else{
						// A non-zero result shows a modal full-screen dialog with the text that
						// ERROR_CODE maps the code to; only its button closes it.
						final Dialog dialogView = new Dialog(NotificationDetailActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);  
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);	
			            
						TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
			            Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			            buttonCancel.setOnClickListener(new OnClickListener(){
			            	@Override
							public void onClick(View v) {
			            		dialogView.dismiss();
							}
			            });
			            textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
			            dialogView.show();
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Writes each byte as two lowercase hex digits. %02x formats a byte as unsigned, so byte -1
	 * becomes "ff" and {0x41, 0x0a} becomes "410a". An empty array gives an empty string.
	 */
	static public String toHexString(byte[] ba) {
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < ba.length; i++)
			str.append(String.format("%02x", ba[i]));
		return str.toString();
		}
	
	/**
	 * Inverse of toHexString for single-byte characters: each pair of hex digits becomes one char,
	 * so "4142" gives "AB". An odd length makes substring throw IndexOutOfBoundsException, and a
	 * non-hex pair throws NumberFormatException, an IllegalArgumentException; ParseShareAlarm
	 * catches both.
	 */
	static public String fromHexString(String hex) {
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < hex.length(); i+=2)
			str.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
			return str.toString();
	}
	
	/**
	 * Accepts a name only if it can stand as one path segment: not empty, not "." or "..", and
	 * without '/' or '\'. onCreate applies it to the camera id and to each proof name, which are
	 * later joined into local file paths.
	 */
	private static boolean isPlainName(String name) {
		return name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}
	
	/**
	 * Reverses ShareAlarm: removes every '&', reads the rest as hex of Base64 text, then
	 * Base64-decodes that and stores the UTF-8 text in sDetailAll. Malformed hex or Base64
	 * finishes the activity, and onCreate checks isFinishing right after. An unsupported charset
	 * only logs and leaves sDetailAll as it was.
	 */
	public void ParseShareAlarm(String encode){
		// Hex digits never include '&', so stripping it cannot change a valid hex payload.
		String tmpEncodeReplace = encode.replaceAll("&", "");
		Log.e("myu", "tmpEncodeReplace "+ tmpEncodeReplace);
		String text;
		try {
			String base64 = NotificationDetailActivity.fromHexString(tmpEncodeReplace);
			Log.e("myu", "base64 decode: " + base64);
			byte [] data = Base64.decode(base64, Base64.DEFAULT);
			text = new String(data, "UTF-8");
			Log.e("myu", "Decoded alarm text: " + text);
			sDetailAll = new String(text);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
			finish();
		} catch (IndexOutOfBoundsException e1) {
			e1.printStackTrace();
			finish();
		}
	}
	
	/**
	 * Shows or hides the one modal spinner used while a cancellable request runs. Showing first
	 * dismisses any earlier spinner so that only one is on screen. A back press while it shows
	 * counts as cancelling the request.
	 */
	private void setUIToWait(boolean wait){
		Log.e("myu", "setUIToWait: " + wait + " " + progressDialog);
		if (wait){
			if (progressDialog != null)
				progressDialog.dismiss();
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));
			// The dialog is shown first and its content then replaced by a bare progress bar, so
			// it has no title or message.
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					// back key cancels the pending request
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
						Log.e("myu", "Cancel Request " + requestSeq);
						// Bumping requestSeq invalidates the pending result: the worker still
						// finishes, but handler drops its message because arg2 no longer matches.
						// Repeated key events are ignored, so one press cancels once.
						requestSeq++;
						progressDialog.dismiss();
						return true;
					}
					return false;
				}
			});
		}
		else if (progressDialog != null){
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Runs on a worker thread and fetches the thumbnail of proof j. It first tries the key cached
	 * for the camera in the database. If that key exists but the thumbnail download does not
	 * succeed, the loop runs once more with a freshly requested key. accountID names the saved
	 * login row to delete when the server rejects the credentials. Returns quietly when offline;
	 * all UI changes go through mHandler.
	 */
	private void GetKeyAndThumbnail(final int j, final long accountID){
		Log.e("myu", "GetKeyAndThumbnail " + j + "ctx: " + ctx);
		Map<String, String> re = null;
		String key1 = "";
		String key2 = "";
		String pcs_type = "";
		boolean isCameraOK = true;
		boolean isFromDBKey = false;
		
		// At most two passes. A second pass happens only when the first used a cached key and did
		// not succeed. That pass skips the cache and clears isFromDBKey, so the check at the
		// bottom then ends the loop.
		while (true){
			Log.e("myu", "ValtaBexApplication.isOnline() " + ValtaBexApplication.isOnline());
			if (!ValtaBexApplication.isOnline()) return;
			if (isCameraOK){
				boolean isKeyGot = false;
				CloudStorageManager csManager = new CloudStorageManager();
				if (!isFromDBKey){
					// Cursor columns are read by position: camera, key1, key2, storage type, and
					// expiry in epoch seconds.
					Cursor cursor = SQLHelper.GetCloudKeyInfo(db, Integer.valueOf(sCameraID));
					if (cursor != null){
						if (cursor.getCount()>0){
							cursor.moveToFirst();
							int nvtID = cursor.getInt(0);
							key1 = cursor.getString(1);
							key2 = cursor.getString(2);
							int pcsType = cursor.getInt(3);
							int expiryTime = cursor.getInt(4);
							Date d = new Date();
							int ts = (int) (d.getTime()/1000);
							Log.e("myu", "currenttime: " + ts + "\r\ndb key info: " + nvtID + " " + pcsType + " " + expiryTime);
							// A cached key is used only when its storage type equals the alarm's
							// flag and it has not expired. Example: expiry 1700 with the current
							// time 1699 passes; at 1700 a fetch is forced. Integer.valueOf throws
							// here if the flag is not numeric.
							if (pcsType==Integer.valueOf(sCloudStorageFlag) && expiryTime>ts){
								sCloudStorageFlag = "" + pcsType;
								isKeyGot = true;
								csManager.setMbOauth1(key1);
								csManager.setMbOauth2(key2);
								csManager.setCloudStorageFlag(Integer.valueOf(sCloudStorageFlag));
								isFromDBKey = true;
							}
						}
						cursor.close();
					}
				}
				boolean is401 = false;
				if (!isKeyGot){
					isFromDBKey = false;
					// iCloudServiceServer counts server switches. cloudServerList is filled from
					// the name server on the first failure in the alternate flow.
					int iCloudServiceServer = 0;
					List<String> cloudServerList = new LinkedList<String>();
					while (!isKeyGot) {
						String urlstring = "";
						if (!isMyUserSys)
							urlstring = "https://" + SystemParameterUtil.getCloudServerIP(getApplicationContext()) + ":8443" + "/PlatformManager/GetAccessTokenAction.action";
						else
							urlstring = "https://" + SystemParameterUtil.getCloudServerIP(getApplicationContext()) + ":8443" + "/CloudAlarmCenter/GetAccessTokenActionForUser.action";
						Log.e("myu", urlstring);
						boolean isErrorHandle = false;
						// Each server gets two attempts, and a failed attempt waits five seconds
						// before the next.
						int count = 2;
						// With no cloud host configured the attempts are skipped and control goes
						// straight to the server refresh below.
						if (SystemParameterUtil.getCloudServerIP(getApplicationContext()).length()>0){
						while (count>0) {
							is401 = false;
							if (!isMyUserSys)
								try {
									re = mgr.GetCamPCSKey(urlstring, ctx);
								} catch (InvalidKeyException e) {
									e.printStackTrace();
								} catch (NoSuchAlgorithmException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							else
								re = mgr.GetCamPCSKey2(urlstring, ctx);

							// Success needs HTTP 200 and a pcs_type value; anything else,
							// including a null reply, counts as a failed attempt. A 401 is
							// remembered for the login-row cleanup after the search.
							if ((re==null) || (re.get("http-res")==null) || (!re.get("http-res").equals("200")) || (re.get("pcs_type")==null)) {
								if ((re!=null) && (re.get("http-res")!=null) && (re.get("http-res").equals("401"))){
									is401 = true;
									Log.e("myu", "Get Key error is401");
								}
								Log.e("myu", "Get Key error");
								try {
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								count--;
							}
							else{
								// In the user-system flow a 200 reply may still carry an error
								// code. Three codes end the search for this camera with a toast,
								// set is401 so the caller's saved login row is deleted, and stop
								// all retries through isCameraOK. -506 also clears the stored last
								// login.
								if (isMyUserSys){
									if (re.get("error_code").equals("-503")){
										isErrorHandle = true;
										isCameraOK = false;
										is401 = true;
										mHandler.post(new Runnable() {
									        public void run() {
									    		Toast.makeText(NotificationDetailActivity.this, R.string.camera_not_added_no_download, Toast.LENGTH_SHORT).show();
									        }
										});
									}
									else if (re.get("error_code").equals("-506")){
										isErrorHandle = true;
										isCameraOK = false;
										is401 = true;
										AccountLoginActivity.WriteLastLogin("");
										mHandler.post(new Runnable() {
									        public void run() {
									    		Toast.makeText(NotificationDetailActivity.this, "密码错误, 不能下载", Toast.LENGTH_SHORT).show();
									        }
										});
									}
									else if (re.get("error_code").equals("-514")){
										isErrorHandle = true;
										isCameraOK = false;
										is401 = true;
										mHandler.post(new Runnable() {
									        public void run() {
									    		Toast.makeText(NotificationDetailActivity.this, "摄像机云存储未开通", Toast.LENGTH_SHORT).show();
									        }
										});
									}
								}
								// On success the key pair, storage type and expiry go into the
								// database so later calls can use the cache, and sCloudStorageFlag
								// takes the server's type.
								if (!isErrorHandle){
								key1 = re.get("key1");
								key2 = re.get("key2");
								pcs_type = re.get("pcs_type");
								String expire_time = re.get("expire_time");
								sCloudStorageFlag = pcs_type;
								Log.e("myu", "GetKeyOK " + sCloudStorageFlag);
								csManager.setMbOauth1(key1);
								csManager.setMbOauth2(key2);
								csManager.setCloudStorageFlag(Integer.parseInt(sCloudStorageFlag));
								isKeyGot = true;
								SQLHelper.WriteCloudKeyInfo(db, Integer.parseInt(sCameraID), key1, key2, Integer.valueOf(pcs_type), Integer.valueOf(expire_time));
								}
								break;
							}
						}
						// A camera-level error from the user system ends the whole key search, not
						// just the attempts on this server.
						if (isMyUserSys && !isCameraOK)
							break;
						}
						// No key yet, so another server is tried. The alternate flow refreshes the
						// server list once from the name server and then tries each cloud server
						// in turn. The user-system flow refreshes its server address once and
						// gives up on the second failure.
						if (!isKeyGot){
							if (!isMyUserSys)
							{
							List<String> tmplist1 = new LinkedList<String>();
							List<String> tmplist2 = new LinkedList<String>();
							List<String> tmplist3 = new LinkedList<String>();
							List<String> tmplist4 = new LinkedList<String>();
							List<String> tmplist5 = new LinkedList<String>();
							int retStatusUpdate;
							if (iCloudServiceServer == 0){
								Log.e("myu", "UpdateServiceConfigure");
								// Done only before the first switch, while iCloudServiceServer is
								// 0; a status of -1 from the updater ends the search without a
								// key.
								ServerListUpdator.UpdateServiceConfigure(SystemParameterUtil.getNameServerAddress(getApplicationContext()), "fnc");
								retStatusUpdate = ServerListUpdator.GetStatusUpdateServerList();	
								Log.e("myu", "retStatusUpdate " + retStatusUpdate);
								if (retStatusUpdate != -1){
									ServerListUpdator.GetServerList(Long.valueOf(sCameraID), tmplist1, tmplist2, tmplist3, tmplist4, tmplist5);

									if (tmplist1 != null){
										for (int i = 0; i < tmplist1.size(); i++) {
											Log.e("myu", "tmplist1 " + i + ": "  + tmplist1.get(i));
											// Every pass writes element 0, so whatever the list
											// length, the first entry becomes the configured
											// server; the same holds for the four loops below.
											SystemParameterUtil.setUpdateServerIP(getApplicationContext(), tmplist1.get(0));
										}
									}
									if (tmplist2 != null){
										for (int i = 0; i < tmplist2.size(); i++) {
											Log.e("myu", "tmplist2 " + i + ": "  + tmplist2.get(i));
											SystemParameterUtil.setServerIP(getApplicationContext(), tmplist2.get(0));
										}
									}
									if (tmplist3 != null){
										for (int i = 0; i < tmplist3.size(); i++) {
											Log.e("myu", "tmplist3 " + i + ": "  + tmplist3.get(i));
											SystemParameterUtil.setAlarmServerIP(getApplicationContext(), tmplist3.get(0));
										}
									}
									if (tmplist4 != null){
										for (int i = 0; i < tmplist4.size(); i++) {
											Log.e("myu", "tmplist4 " + i + ": "  + tmplist4.get(i));
											SystemParameterUtil.setPushServerIP(getApplicationContext(), tmplist4.get(0));
										}
									}
									if (tmplist5 != null){
										for (int i = 0; i < tmplist5.size(); i++) {
											Log.e("myu", "tmplist5 " + i + ": "  + tmplist5.get(i));
											SystemParameterUtil.setCloudServerIP(getApplicationContext(), tmplist5.get(0));
										}
									}

									// The collected cloud servers are tried in list order by the
									// branch below; after the last one the search ends without a
									// key.
									cloudServerList.addAll(tmplist5);
								}
								else
									break;
							}
							// try the next cloud server of the list
							if (iCloudServiceServer < cloudServerList.size()){
								// Example with two cloud servers: the first failure selects server
								// 0 and sets the index to 1, the second selects server 1 and sets
								// it to 2, and the third failure breaks out.
								SystemParameterUtil.setCloudServerIP(getApplicationContext(), cloudServerList.get(iCloudServiceServer));
								iCloudServiceServer++;
								continue;
							}
							else
								break;
							}
							else{
								// one refresh of the server address, then give up
								if (iCloudServiceServer++ > 0)
									break;
								// The post-increment in the test above makes it false on the first
								// failure (0 > 0) and true on the second (1 > 0). A failed
								// collection lookup sleeps forty seconds, then retries the
								// unchanged address once more.
								UserClientServerCollection set = new UserClientServerCollection();
								int retTmp  = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(getApplicationContext()), set);
								if (retTmp == 0){
									SystemParameterUtil.setCloudServerIP(getApplicationContext(), set.getUserSysServer().getServerUrl());
								}
								else{
									try {
										Thread.sleep(40000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
				// Only a rejection (a 401 or a handled user-system error) without a key removes
				// the saved login row for accountID; -1 disables this cleanup. Plain network
				// failures keep the row.
				if ((accountID!=-1) && (!isKeyGot) && (is401))
				{
					SQLHelper.DeleteCollectInfo(db, String.valueOf(accountID));
				}
				
				// j must index sProofName; an out-of-range index skips the download and leaves
				// only the bottom check.
				if (isKeyGot && j < sProofName.size()){
					csManager.setMbUiThreadHandler(mHandler, NotificationDetailActivity.this);
					csManager.setHandlerReturn(j);
					// A zero result ends the loop after hiding the placeholder image. Any other
					// result falls to the bottom check, which retries only when the key came from
					// the cache.
					final int retThumbnail = csManager.DownloadThumbnail(sCameraID, sProofName.get(j), imageView, sAlarmTimeDate);
					if (retThumbnail == 0){
					mHandler.post(new Runnable() {
				        public void run() {
							imageViewDownloadJPG.setVisibility(View.GONE);
				        }
					});
					break;
					}
					else {
						Log.e("myu", "retThumbnail " + retThumbnail);
					}
				}
			}
			
			// The loop ends here unless this pass used a cached key; a fresh key that still fails
			// is not retried.
			if (!isFromDBKey)
				break;
		}
	}

	
	
	
	/**
	 * Worker-thread counterpart of GetKeyAndThumbnail for the full file of proof j. It uses the
	 * same cache rule, server fallback and login-row cleanup, but attempts are not spaced by a
	 * sleep, and the user-system refresh does not wait after a failed lookup. Without a key it
	 * posts error 3002 for row j. With a key it downloads into the local tree and opens a finished
	 * snapshot in a viewer. It ends by dismissing mDialog.
	 */
	private void GetKeyAndDownload(final int j, final long accountID, final ProgressDialog myDialog){
		Log.e("myu", "GetKeyAndDownload " + j + "ctx: " + ctx + "id:" + accountID);
		Map<String, String> re = null;
		String key1 = "";
		String key2 = "";
		String pcs_type = "";
		boolean isCameraOK = true;
		boolean isFromDBKey = false;
		
		while (true){
			Log.e("myu", "ValtaBexApplication.isOnline() " + ValtaBexApplication.isOnline());
			// break rather than return, so that mDialog is still dismissed after the loop.
			if (!ValtaBexApplication.isOnline()) break;
			if (isCameraOK){
				boolean isKeyGot = false;
				CloudStorageManager csManager = new CloudStorageManager();
				if (!isFromDBKey){
					Cursor cursor = SQLHelper.GetCloudKeyInfo(db, Integer.valueOf(sCameraID));
					if (cursor != null){
						if (cursor.getCount()>0){
							cursor.moveToFirst();
							int nvtID = cursor.getInt(0);
							key1 = cursor.getString(1);
							key2 = cursor.getString(2);
							int pcsType = cursor.getInt(3);
							int expiryTime = cursor.getInt(4);
							Date d = new Date();
							int ts = (int) (d.getTime()/1000);
							Log.e("myu", "currenttime: " + ts + "\r\ndb key info: " + nvtID + " " + pcsType + " " + expiryTime);
							// Same cache rule as GetKeyAndThumbnail: the storage type must match
							// and the expiry must lie after the current time in seconds.
							if (pcsType==Integer.valueOf(sCloudStorageFlag) && expiryTime>ts){
								sCloudStorageFlag = "" + pcsType;
								isKeyGot = true;
								csManager.setMbOauth1(key1);
								csManager.setMbOauth2(key2);
								csManager.setCloudStorageFlag(Integer.valueOf(sCloudStorageFlag));
								isFromDBKey = true;
							}
						}
						cursor.close();
					}
				}
				boolean is401 = false;
				if (!isKeyGot){
					isFromDBKey = false;
					int iCloudServiceServer = 0;
					List<String> cloudServerList = new LinkedList<String>();
					while (!isKeyGot) {
						String urlstring = "";
						if (isMyUserSys)
							urlstring = "https://" + SystemParameterUtil.getCloudServerIP(getApplicationContext()) + ":8443" + "/CloudAlarmCenter/GetAccessTokenActionForUser.action";
						else
							urlstring = "https://" + SystemParameterUtil.getCloudServerIP(getApplicationContext()) + ":8443" + "/PlatformManager/GetAccessTokenAction.action";
						Log.e("myu", urlstring);
						boolean isErrorHandle = false;
						int count = 2;
						if (SystemParameterUtil.getCloudServerIP(getApplicationContext()).length()>0){
						// Two attempts per server; unlike GetKeyAndThumbnail there is no pause
						// between them.
						while (count>0) {
							is401 = false;
							Log.e("myu", "ctx: " + ctx.getGroupID() + " " + ctx.getCamID() + " " + ctx.getUserName());
							if (isMyUserSys)
								re = mgr.GetCamPCSKey2(urlstring, ctx);
							else
								try {
									Log.e("myu", "ctx: " + ctx.getGroupID() + " " + ctx.getCamID() + " " + ctx.getUserName());
									re = mgr.GetCamPCSKey(urlstring, ctx);
								} catch (InvalidKeyException e) {
									e.printStackTrace();
								} catch (NoSuchAlgorithmException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							
							
							Log.e("myu", "re "+(re==null ? null : re.get("http-res")));
							if ((re==null) || (re.get("http-res")==null) || (!re.get("http-res").equals("200")) || (re.get("pcs_type")==null)) {
								Log.e("myu", "re: "+re);
								if ((re!=null) && (re.get("http-res")!=null) && (re.get("http-res").equals("401"))){
									Log.e("myu", "Get Key error is401");
									is401 = true;
								}
								Log.e("myu", "Get Key error");
								// -5006 is only logged and still counts as a failed attempt.
								if ((re!=null) && (re.get("error_code")!=null) && (re.get("error_code").equals("-5006")))
								{
									Log.e("myu", "Get Key Timestamp error");
								}
								count--;
							}
							else{
								// The same three user-system error codes as in GetKeyAndThumbnail
								// each end the search with a toast and mark the login row for
								// deletion.
								if (isMyUserSys){
									if (re.get("error_code").equals("-503")){
										isErrorHandle = true;
										isCameraOK = false;
										is401 = true;
										mHandler.post(new Runnable() {
									        public void run() {
									        	Toast.makeText(NotificationDetailActivity.this, "摄像机未添加, 不能下载", Toast.LENGTH_SHORT).show();
									        }
										});
									}
									else if (re.get("error_code").equals("-506")){
										isErrorHandle = true;
										isCameraOK = false;
										is401 = true;
										AccountLoginActivity.WriteLastLogin("");
										mHandler.post(new Runnable() {
									        public void run() {
									    		Toast.makeText(NotificationDetailActivity.this, "密码错误, 不能下载", Toast.LENGTH_SHORT).show();
									        }
										});
									}
									else if (re.get("error_code").equals("-514")){
										isErrorHandle = true;
										isCameraOK = false;
										is401 = true;
										mHandler.post(new Runnable() {
									        public void run() {
									        	Toast.makeText(NotificationDetailActivity.this, "摄像机云存储未开通", Toast.LENGTH_SHORT).show();
									        }
										});
									}
								}
								if (!isErrorHandle){
								key1 = re.get("key1");
								key2 = re.get("key2");
								pcs_type = re.get("pcs_type");
								String expire_time = re.get("expire_time");
								sCloudStorageFlag = pcs_type;
								csManager.setMbOauth1(key1);
								csManager.setMbOauth2(key2);
								Log.e("myu", "GetKeyOK " + sCloudStorageFlag);
								csManager.setCloudStorageFlag(Integer.valueOf(sCloudStorageFlag));
								isKeyGot = true;
								SQLHelper.WriteCloudKeyInfo(db, Integer.valueOf(sCameraID), key1, key2, Integer.valueOf(pcs_type), Integer.valueOf(expire_time));
								}
								break;
							}
						}
						if (isMyUserSys && !isCameraOK)
							break;
						}
						// Server fallback mirrors GetKeyAndThumbnail, except that a failed
						// user-system collection lookup does not sleep, so the final retry follows
						// at once.
						if (!isKeyGot){
							if (!isMyUserSys)
							{
							List<String> tmplist1 = new LinkedList<String>();
							List<String> tmplist2 = new LinkedList<String>();
							List<String> tmplist3 = new LinkedList<String>();
							List<String> tmplist4 = new LinkedList<String>();
							List<String> tmplist5 = new LinkedList<String>();
							int retStatusUpdate;
							if (iCloudServiceServer == 0){
								Log.e("myu", "UpdateServiceConfigure");
								ServerListUpdator.UpdateServiceConfigure(SystemParameterUtil.getNameServerAddress(getApplicationContext()), "fnc");
								retStatusUpdate = ServerListUpdator.GetStatusUpdateServerList();	
								Log.e("myu", "retStatusUpdate " + retStatusUpdate);
								if (retStatusUpdate != -1){
									ServerListUpdator.GetServerList(Long.valueOf(sCameraID), tmplist1, tmplist2, tmplist3, tmplist4, tmplist5);

									if (tmplist1 != null){
										for (int i = 0; i < tmplist1.size(); i++) {
											Log.e("myu", "tmplist1 " + i + ": "  + tmplist1.get(i));
											SystemParameterUtil.setUpdateServerIP(getApplicationContext(), tmplist1.get(0));
										}
									}
									if (tmplist2 != null){
										for (int i = 0; i < tmplist2.size(); i++) {
											Log.e("myu", "tmplist2 " + i + ": "  + tmplist2.get(i));
											SystemParameterUtil.setServerIP(getApplicationContext(), tmplist2.get(0));
										}
									}
									if (tmplist3 != null){
										for (int i = 0; i < tmplist3.size(); i++) {
											Log.e("myu", "tmplist3 " + i + ": "  + tmplist3.get(i));
											SystemParameterUtil.setAlarmServerIP(getApplicationContext(), tmplist3.get(0));
										}
									}
									if (tmplist4 != null){
										for (int i = 0; i < tmplist4.size(); i++) {
											Log.e("myu", "tmplist4 " + i + ": "  + tmplist4.get(i));
											SystemParameterUtil.setPushServerIP(getApplicationContext(), tmplist4.get(0));
										}
									}
									if (tmplist5 != null){
										for (int i = 0; i < tmplist5.size(); i++) {
											Log.e("myu", "tmplist5 " + i + ": "  + tmplist5.get(i));
											SystemParameterUtil.setCloudServerIP(getApplicationContext(), tmplist5.get(0));
										}
									}

									cloudServerList.addAll(tmplist5);
								}
								else
									break;
							}
							// try the next cloud server of the list
							if (iCloudServiceServer < cloudServerList.size()){
								SystemParameterUtil.setCloudServerIP(getApplicationContext(), cloudServerList.get(iCloudServiceServer));
								iCloudServiceServer++;
								continue;
							}
							else
								break;
							}
							else{
								// one refresh of the server address, then give up
								if (iCloudServiceServer++ > 0)
									break;
								UserClientServerCollection set = new UserClientServerCollection();
								int retTmp  = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(getApplicationContext()), set);
								if (retTmp == 0){
									SystemParameterUtil.setCloudServerIP(getApplicationContext(), set.getUserSysServer().getServerUrl());
								}
							}
						}
					}
				}
				// Same cleanup rule: the saved login row is deleted only when the search ended in
				// a rejection without a key.
				if ((accountID!=-1) && (!isKeyGot) && (is401))
				{
					SQLHelper.DeleteCollectInfo(db, String.valueOf(accountID));
				}

				// myDialog is handed to the manager together with mHandler and row index j before
				// the download starts.
				if (isKeyGot){
					csManager.setMbUiThreadHandler(mHandler, NotificationDetailActivity.this);
					csManager.setHandlerReturn(j);
					// The file is requested by camera, proof name, numeric proof type and alarm
					// day; a non-numeric type string throws here.
					final int retDownload = csManager.DownloadFile(sCameraID, sProofName.get(j), Integer.valueOf(sProofType.get(j)), sAlarmTimeDate, myDialog);
					if (retDownload == 0){
						// Only snapshots are acted on here. If the file landed at the same path
						// that onCreate checks, it is shown in the image view and offered to a
						// viewer app chosen by MIME type.
						if (sProofName.get(j).contains("jpg")){
						final String target = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + sCameraID + "/" + CloudStorageManager.GetFolderByFileType(Integer.valueOf(sProofType.get(j))) + "/" + sProofName.get(j);
						File fileTarget = new File(target);
						if (fileTarget.exists()){
							Log.e("myu", "jpg2 exist");
							mHandler.post(new Runnable() {
						        public void run() {
									Drawable drawable = Drawable.createFromPath(target);
									imageView.setImageDrawable(drawable);
									imageView.setVisibility(View.VISIBLE);
									imageViewDownloadJPG.setVisibility(View.INVISIBLE);
									Intent intent = new Intent();    
					                intent.setAction(android.content.Intent.ACTION_VIEW);    
					                File file = new File(target);    
					                
					                MimeTypeMap mime = MimeTypeMap.getSingleton();    
					                // Takes the extension after the first dot. Example: "clip.jpg"
					                // gives "jpg", which MimeTypeMap maps to image/jpeg.
					                String ext = file.getName().substring(file.getName().indexOf(".") + 1);
					                //获取mime类型    
					                String type = mime.getMimeTypeFromExtension(ext);    
					                
					                intent.setDataAndType(Uri.fromFile(file), type);
					                try{
					                	startActivity(intent);   
					                }
					                catch (ActivityNotFoundException ex) { 
				                        Toast.makeText(NotificationDetailActivity.this, "No App to play avi", Toast.LENGTH_SHORT).show();
				                    }
						        }
							});
						}
						}
						break;
					}
					else{
						// 31066 is answered with the cloud_file_not_exist toast and ends the loop
						// without a retry.
						if (retDownload==31066)
						{
							Log.e("myu", "retDownload not exist"+retDownload);
							mHandler.post(new Runnable() {
						        public void run() {
									Toast.makeText(NotificationDetailActivity.this, R.string.cloud_file_not_exist, Toast.LENGTH_SHORT).show();
						        }
							});
							break;
						}
					}
					Log.e("myu", "retDownload " + retDownload);
				}
				else
				{
					// Without a key, row j is marked with the generic download error through code
					// 3002.
					Message msg = new Message();
					msg.what = 3002;
					msg.arg1 = j;
					mHandler.sendMessage(msg);
				}
			}
			
			if (!isFromDBKey)
				break;
		}
		mDialog.dismiss();
	}
	
	
	
	
	/**
	 * Parses a shared alarm link when launched with a view intent, then fills in camera name,
	 * time, source and zone, and hides the layouts that have no evidence. For cloud-stored alarms
	 * it also builds the proof list, shows any local snapshot or thumbnail and starts thumbnail
	 * downloads. Each jpg with nothing shown needs credentials first: from the last login in the
	 * user-system flow, from saved collect info otherwise, or from a dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_notification_detail);
		
		buttonDisableModule = (Button)findViewById(R.id.Button02);
		if (!isMyUserSys)
			buttonDisableModule.setVisibility(View.GONE);
		
		imageViewDownloadJPG = (ImageView)findViewById(R.id.imageView7);
		imageView = (ImageView)findViewById(R.id.imageView8);

		// Schema version 13 is passed to the helper; db is opened writable once and kept for the
		// activity's life.
		SQLHelper = new dbHelper(NotificationDetailActivity.this , "db", null, 13);
		db = SQLHelper.getWritableDatabase();
		
		ArrayList<String> ownCameraList = new ArrayList<String>();
		
		Intent intent = getIntent();
		// Only view intents change the alarm. The text is taken from the URI fragment, or failing
		// that from everything after the first '?'.
		if (Intent.ACTION_VIEW.equals(intent.getAction())){
			Uri uri = intent.getData();
			Log.e("myu", "recv share alarm: " + uri.getFragment());
			if ((uri.getFragment()!=null) && (uri.getFragment().length()>0)){
				ParseShareAlarm(uri.getFragment());
			}
			else{
				Log.e("myu", "uri path" + uri.toString());
				if ((uri.toString()!=null) && (uri.toString().length()>0)){
					int indexStart = uri.toString().indexOf("?");
					if (indexStart!=-1){
						String tmp = uri.toString().substring(indexStart+1);
						Log.e("myu", "tmp path" + tmp);
						ParseShareAlarm(tmp);
					}
				}
			}
			
		// ParseShareAlarm finishes the activity on malformed input; returning here avoids building
		// the screen from text that failed to decode.
		if (isFinishing()) return;
		// Fields after splitting on '&': 0 "CameraAlarm", 1 group, 2 camera id, 3 alarm time in
		// seconds, 4 alarm type, 5 storage flag and 6 proof count N. Then come N pairs of type and
		// name at 7+2j and 8+2j, and an optional zone at 7+2N written as 'z' plus the number.
		// Example: "CameraAlarm&g&12&1000&1&2&1&1&a.jpg&z3" has 10 fields, one proof of type 1
		// named a.jpg, and zone 3.
		String tmpText[] = sDetailAll.split("&");
		Log.e("myu", "sDetailAll: " + sDetailAll);
		if (tmpText.length>=5){
			if (tmpText[0].equals("CameraAlarm")){
				Log.e("mqtt", "recordCamera: " + tmpText[1] + "  " + tmpText[2]);
				// Fewer than 8 fields, or a camera id that is not a plain path segment, leaves
				// every static field as before.
				if (tmpText.length>=8 && isPlainName(tmpText[2])){
					sGroupName = new String(tmpText[1]);  
					sCameraID = new String(tmpText[2]);
					sAlarmTime = new String(tmpText[3]);
					sAlarmType = new String(tmpText[4]);
					sCloudStorageFlag = new String(tmpText[5]);
					sProofType.clear();
					sProofName.clear();
					// A non-numeric count makes Integer.valueOf throw.
					int tmpNumProof = Integer.valueOf(tmpText[6]);
					Log.e("myu", "Num of Proof:" + tmpNumProof);
					// The loop stops at the declared count or when the next name would lie past
					// the end, so a count larger than the data is tolerated. Pairs whose name is
					// not a plain segment are dropped from both lists together, which keeps the
					// lists aligned.
					for (int j=0; j < tmpNumProof && j*2 + 8 < tmpText.length; j++){
						String proofName = tmpText[j*2 + 8];
						if (isPlainName(proofName)){
							sProofType.add(tmpText[j*2 + 7]);
							sProofName.add(proofName);
						}
					}
					sAlarmZone = new String("");
					// The zone index uses the declared count, not the number of pairs kept.
					if (tmpText.length>(tmpNumProof*2 + 7)){
						String zone = tmpText[tmpNumProof*2 + 7];
						if (zone.startsWith("z")){
							Log.e("myu", "zone exista: " + zone);
							sAlarmZone = new String(zone.substring(1));
						}
					}
				}
			}
			
			
		}
		}
		
		//判断是否存在当前摄像机
		boolean isSet = false;
		// Name lookup: the shared camera list first, then the local camera-name table; if neither
		// has the id, the label keeps its layout text.
		ArrayList<AccountCameraListActivity.AccountCameraInfo> cameraList = new ArrayList<AccountCameraListActivity.AccountCameraInfo>();
		cameraList.clear();
		if (AccountCameraListActivity.cameraListAll!=null){
			if (AccountCameraListActivity.cameraListAll!=null)
				cameraList.addAll(AccountCameraListActivity.cameraListAll);
		}
		for (int i=0; i<cameraList.size(); i++){
			if (cameraList.get(i).id.equals(sCameraID)){
				TextView textName = (TextView)findViewById(R.id.textView1);
				textName.setText(cameraList.get(i).name);
				isSet = true;	
				break;
			}
		}
		if (!isSet){
			Cursor cursor = SQLHelper.GetAccountCameraName(db, sCameraID);
			if (cursor != null){
				if (cursor.getCount()>0){
					cursor.moveToFirst();
					String cameraName = cursor.getString(0);
					if (cameraName!=null){
						TextView textName = (TextView)findViewById(R.id.textView1);
						textName.setText(cameraName);
					}
						
				}
				cursor.close();
			}
		}
		


		TextView textViewDetailTime = (TextView)findViewById(R.id.textView3);
		TextView textViewDetailId = (TextView)findViewById(R.id.textView4);
		TextView textViewDetailSource = (TextView)findViewById(R.id.textView5);
		TextView textViewDetail = (TextView)findViewById(R.id.textView1);
		textViewDetail.setTextSize(18);
		Long tmpLong;
		// sAlarmTime is in epoch seconds and is multiplied by 1000 for Timestamp; a missing or
		// non-numeric value throws here. Both formats use the default time zone.
		tmpLong = Long.parseLong(sAlarmTime)*1000;
		Log.e("mqtt", "tmpLong: " + tmpLong);
		Timestamp timestamp = new Timestamp(tmpLong);
		Log.e("mqtt", "timestamp: " + timestamp);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		String timeText = df.format(timestamp);  					
		SimpleDateFormat df2 = new SimpleDateFormat("yyyyMMdd");  
		sAlarmTimeDate = df2.format(timestamp);

		// Hidden unconditionally before the checks below, so it shows only for a camera in the
		// own-camera table and an alarm with a zone; alarm type 11 hides it again.
		buttonDisableModule.setVisibility(View.GONE);
		
		SQLHelper.getOwnCamera(db, ownCameraList);
		Log.e("myu", "ownCameraList size" + ownCameraList.size());
		if (ownCameraList.size()>0){
			for (int i=0; i < ownCameraList.size(); i++){
				Log.e("myu", "ownCameraList " + ownCameraList.get(i));
				if (sCameraID.equals(ownCameraList.get(i)) && sAlarmZone.length()>0){
					buttonDisableModule.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
		
					
		String alarmSource = "";
		// Alarm types "0" to "16" map to fixed string resources; any other value leaves the source
		// text empty.
		if (sAlarmType.equals("0")){
			alarmSource = getText(R.string.RCSOSKey).toString();
		}
		else if (sAlarmType.equals("1")){
			alarmSource = getText(R.string.PIRMotionSensor).toString();
		}
		else if (sAlarmType.equals("2")){
			alarmSource = getText(R.string.DoorSensor1).toString();
		}
		else if (sAlarmType.equals("3")){
			alarmSource = getText(R.string.SmokeDetector).toString();
		}
		else if (sAlarmType.equals("4")){
			alarmSource = getText(R.string.GasDetector).toString();
		}
		else if (sAlarmType.equals("5")){
			alarmSource = getText(R.string.IRPhotoBeamDetector).toString();
		}
		else if (sAlarmType.equals("6")){
			alarmSource = getText(R.string.GlassBrokenSensor).toString();
		}
		else if (sAlarmType.equals("7")){
			alarmSource = getText(R.string.WaterSensor).toString();
		}
		else if (sAlarmType.equals("8")){
			alarmSource = getText(R.string.PanicButton).toString();
		}
		else if (sAlarmType.equals("9")){
			alarmSource = getText(R.string.SOSMedicalHelp).toString();
		}
		else if (sAlarmType.equals("10")){
			alarmSource = getText(R.string.HijackAlarm).toString();
		}
		else if (sAlarmType.equals("11")){
			alarmSource = getText(R.string.MotionDetectionAlarm).toString();
			if (buttonDisableModule!=null)
				buttonDisableModule.setVisibility(View.GONE);
		}
		else if (sAlarmType.equals("12")){
			alarmSource = getText(R.string.Water_Detector).toString();
		}
		else if (sAlarmType.equals("13")){
			alarmSource = getText(R.string.Vibration_Detector).toString();
		}
		else if (sAlarmType.equals("14")){
			alarmSource = getText(R.string.CID_Detector).toString();
		}
		else if (sAlarmType.equals("15")){
			alarmSource = getText(R.string.TEMP_Detector).toString();
		}
		else if (sAlarmType.equals("16")){
			alarmSource = getText(R.string.DoorSensor2).toString();
		}
		textViewDetailTime.setText(timeText);
		textViewDetailId.setText(sCameraID);	
		textViewDetailSource.setText(alarmSource);
		// With a zone, the source is first shown with the zone number, then replaced by the
		// channel name if the database stores one. A zone that is not a number makes parseInt
		// throw.
		if (sAlarmZone.length()>0){
			textViewDetailSource.setText(alarmSource + " (" + sAlarmZone + ")");
			Cursor cursor = SQLHelper.GetChannelName(db, sCameraID, Integer.parseInt(sAlarmZone));
			if (cursor != null){
				if (cursor.getCount()>0){
					cursor.moveToFirst();
					String channelName = cursor.getString(0);
					if (channelName!=null){
						textViewDetailSource.setText(alarmSource + " (" + channelName + ")");
					}
						
				}
				cursor.close();
			}
		}

		View layoutSnap = (View)findViewById(R.id.layoutSnap);
		View layoutVideo = (View)findViewById(R.id.layoutVideo);
		// No proofs hides the list and both evidence layouts. A single proof of type "1" keeps
		// only the snapshot layout and disables the video button. Any other single type keeps only
		// the video layout, and two or more proofs keep both.
		if (sProofType.size()==0){
			ListView listViewAlarmProof = (ListView)findViewById(R.id.listView1);
			listViewAlarmProof.setVisibility(View.GONE);
			layoutSnap.setVisibility(View.GONE);
			layoutVideo.setVisibility(View.GONE);
			((Button)findViewById(R.id.button3)).setEnabled(false);
		}
		else if (sProofType.size()==1){
			if (sProofType.get(0).equals("1")){
				((Button)findViewById(R.id.button3)).setEnabled(false);
				layoutVideo.setVisibility(View.GONE);
			}
			else {
				layoutSnap.setVisibility(View.GONE);
			}
		}
		
		// The list is built only for storage flags 1, 2 and 99, with proofs present and both lists
		// of equal length.
		if ((sCloudStorageFlag.equals("1")||sCloudStorageFlag.equals("2")||sCloudStorageFlag.equals("99")) && sProofType.size()>0 && sProofType.size() == sProofName.size())
		{
			data = new ArrayList<Map<String, String>>();
			for (int i=0; i<sProofType.size(); i++){
				boolean isExistJPG = false;
				final int j=i;
				// Row map for proof i; Type stays unset for names containing neither avi nor jpg.
				Map<String, String> datum = new HashMap<String, String>(3);
				datum.put("Name", sProofName.get(i));
				if (sProofName.get(i).contains("avi"))
					datum.put("Type", getText(R.string.AlarmVideo).toString());
				else if (sProofName.get(i).contains("jpg"))
					datum.put("Type", getText(R.string.AlarmSnapshot).toString());
				// Local path layout shared with the download, delete and open code: root, fixed
				// app folder, CloudAlarm, camera id, the folder for the proof type, then the file
				// name.
				final String target = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + sCameraID + "/" + CloudStorageManager.GetFolderByFileType(Integer.valueOf(sProofType.get(i))) + "/" + sProofName.get(i);
				File fileTarget = new File(target);
				// A file already on disk marks the row downloaded. A video turns the button into a
				// play button, and a snapshot is displayed through mHandler, so that runs after
				// onCreate returns.
				if (fileTarget.exists()){
					datum.put("Status", getText(R.string.Downloaded).toString());//"已下载");
					if (datum.get("Name").contains("avi")){
						Button button = (Button)findViewById(R.id.button3);
						button.setText(getText(R.string.PlayVideo));
						TextView textHint = (TextView)findViewById(R.id.textView8);
						textHint.setVisibility(View.VISIBLE);
						button.setBackgroundResource(R.drawable.account_small_button_green);
					}
					else if (datum.get("Name").contains("jpg")){
						isExistJPG = true;
						Log.e("myu", "jpg exist");
						mHandler.post(new Runnable() {
					        public void run() {
								Drawable drawable = Drawable.createFromPath(target);
								imageView.setImageDrawable(drawable);
								imageView.setVisibility(View.VISIBLE);
								imageViewDownloadJPG.setVisibility(View.INVISIBLE);
					        }
						});
					}
				}
				else{
					datum.put("Status", getText(R.string.NotDownload).toString());//"未下载");
				}
				data.add(datum);
				// With no full snapshot on disk, a cached thumbnail is tried; a zero-length
				// thumbnail is deleted so that it does not count as present next time.
				if (!isExistJPG){
					String targetTh = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + sCameraID + "/" + "Thumbnail" + "/" + sProofName.get(i);
					File fileTargetTh = new File(targetTh);
					if (fileTargetTh.exists()){
						if (fileTargetTh.length()>0){
							Log.e("myu", "Thumbnail Exist" + targetTh);
							final String targetTh2 = targetTh;
							isExistJPG = true;
							mHandler.post(new Runnable() {
						        public void run() {
									Drawable drawable = Drawable.createFromPath(targetTh2);
									imageView.setImageDrawable(drawable);
									imageView.setVisibility(View.VISIBLE);
									imageViewDownloadJPG.setVisibility(View.INVISIBLE);
						        }
							});
						}
						else
						{
							Log.e("myu", "Thumbnail size 0" + targetTh);
							fileTargetTh.delete();
						}
					}
				}
				
				
				
				// A snapshot with nothing displayed triggers a thumbnail download. Camera and
				// group go into ctx first because ctx is passed to the key request.
				if (sProofName.get(i).contains("jpg") && !isExistJPG){
					
					ctx.setCamID(sCameraID);
					ctx.setGroupID(sGroupName);
					boolean isUserPasswordOK = false;
					
					
				// User-system flow: credentials come from the last login and its stored password,
				// and the camera id is passed as accountID. If either is missing, a
				// username/password dialog saves the last login and password, then starts the
				// download.
				if (isMyUserSys){
					final StringBuffer sAccount = new StringBuffer();
					AccountLoginActivity.ReadLastLogin(sAccount);
					Log.e("myu", "last login account "+sAccount);
					if (sAccount!=null && sAccount.length()!=0){
							Cursor c = SQLHelper.GetAccountPassword(db, sAccount.toString());
							Log.i("myu", "GetAccountPassword c getColumnCount:" + c.getColumnCount());
					
							boolean ismoved = c.moveToNext();
							Log.i("myu", "GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: " + ismoved);
					
							// A stored row is enough even with an empty password, which is then
							// sent as an empty string.
							if(ismoved!=false){
							
							if (c.getString(0) == null || c.getString(0).length() == 0) //如果没数据
							{
								ctx.setPass("");
							}
							else
								ctx.setPass(c.getString(0));
							c.close();
							ctx.setUserName(sAccount.toString());
							isUserPasswordOK = true;
							
							new Thread(new Runnable() {
								public void run() {
									GetKeyAndThumbnail(j, (Long.parseLong(sCameraID)));
								}
							}).start();
							}
							else{
									c.close();
									runOnUiThread(new Runnable() {
										public void run() {
											final Dialog dialogView = new Dialog(NotificationDetailActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
											dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);  
											dialogView.setContentView(R.layout.account_dialog_username_password);
											dialogView.setCancelable(false);		
											TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
											textView.setText(getString(R.string.HINT));
											final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
											editText.setText("");
											final EditText editText2 = (EditText)dialogView.findViewById(R.id.editText2);
											editText.setText("");
											Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
											Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
									
											buttonCancel.setOnClickListener(new OnClickListener(){
												@Override
												public void onClick(View v) {
													dialogView.dismiss();
												}
											});
											
											// Confirming stores the entered name as last login
											// together with its password. Both are then re-read
											// through the same lookup, so ctx gets exactly what
											// was saved, and the thumbnail thread starts.
											buttonConfirm.setOnClickListener(new OnClickListener(){
												@Override
												public void onClick(View v) {
														
														AccountLoginActivity.WriteLastLogin(editText.getText().toString());
														SQLHelper.WriteAccountPassword(db, editText.getText().toString(), editText2.getText().toString());
													AccountLoginActivity.ReadLastLogin(sAccount);
													
													Cursor c  = SQLHelper.GetAccountPassword(db, sAccount.toString());
													Log.i("myu", "GetAccountPassword c getColumnCount:" + c.getColumnCount());
											
													boolean ismoved = c.moveToNext();
													Log.i("myu", "GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: " + ismoved);
											
													if (ismoved){
														if (c.getString(0) == null || c.getString(0).length() == 0)
														{
															ctx.setPass("");
														}
														else
															ctx.setPass(c.getString(0));
													}
													else
														ctx.setPass("");
													
													c.close();
													
													ctx.setUserName(sAccount.toString());
													
													Thread workThread2 = new Thread(new Runnable() {
														public void run() {
															GetKeyAndThumbnail(j, (Long.parseLong(sCameraID)));
														}
													});
													workThread2.start();
													
													dialogView.dismiss();
												}
											});
											
											dialogView.show();
										}
									});
								
								}
					}
					else{
							runOnUiThread(new Runnable() {
								public void run() {
									final Dialog dialogView = new Dialog(NotificationDetailActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);  
									dialogView.setContentView(R.layout.account_dialog_username_password);
									dialogView.setCancelable(false);		
									TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
									textView.setText(getString(R.string.HINT));
									final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
									editText.setText("");
									final EditText editText2 = (EditText)dialogView.findViewById(R.id.editText2);
									editText.setText("");
									Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
									Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
							
									buttonCancel.setOnClickListener(new OnClickListener(){
										@Override
										public void onClick(View v) {
											dialogView.dismiss();
										}
									});
									
									buttonConfirm.setOnClickListener(new OnClickListener(){
										@Override
										public void onClick(View v) {
												
												AccountLoginActivity.WriteLastLogin(editText.getText().toString());
												SQLHelper.WriteAccountPassword(db, editText.getText().toString(),editText2.getText().toString());
											AccountLoginActivity.ReadLastLogin(sAccount);
											
											Cursor c  = SQLHelper.GetAccountPassword(db, sAccount.toString());
											Log.i("myu", "GetAccountPassword c getColumnCount:" + c.getColumnCount());
									
											boolean ismoved = c.moveToNext();
											Log.i("myu", "GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: " + ismoved);
									
											if (ismoved){
												if (c.getString(0) == null || c.getString(0).length() == 0)
												{
													ctx.setPass("");
												}
												else
													ctx.setPass(c.getString(0));
											}
											else
												ctx.setPass("");
											
											c.close();
											ctx.setUserName(sAccount.toString());
											
											Thread workThread2 = new Thread(new Runnable() {
												public void run() {
													GetKeyAndThumbnail(j, (Long.parseLong(sCameraID)));
												}
											});
											workThread2.start();
											
											dialogView.dismiss();
										}
									});
									
									dialogView.show();
								}
							});						
							}
					}
				else if (SQLHelper.hasCollectGroupName(db, sGroupName)) {
					Cursor cursor = SQLHelper.getCollectInfoByGroupname(db,	sGroupName);
					Log.e("mqtt", "cursor size: " + cursor.getCount() + " " + cursor.getColumnCount());
					
					
					if (cursor.getCount()>0){
						cursor.moveToFirst();
						// Columns are read by position: id, name, user, password, branch.
						String id = cursor.getString(0);
						final long idExist = Long.valueOf(id);
						String name = cursor.getString(1);
						String user = cursor.getString(2);
						String pwd = cursor.getString(3);
						String tmpBranch = cursor.getString(4);
						ctx.setUserName(user);
						ctx.setPass(pwd);
						isUserPasswordOK = true;
						
						Log.i("00000000", "0000000000"+cursor.getString(0));
						Log.i("00000001", "0000000000"+cursor.getString(1));
						Log.i("00000002", "0000000000"+cursor.getString(2));
						Log.i("00000004", "0000000000"+cursor.getString(4));

						new Thread(new Runnable() {
							public void run() {
								GetKeyAndThumbnail(j, idExist);
							}
						}).start();
					}
					cursor.close();
				}
				// The user-system flow handles missing credentials with its own dialogs above, so
				// only the alternate flow reaches the login dialog below.
				if (isMyUserSys)
					isUserPasswordOK = true;
				
				// Asks for account and password for this group. Confirming saves them as a new
				// collect-info row and downloads the thumbnail with that row id; cancelling does
				// nothing.
				if (!isUserPasswordOK){
					Log.e("myu", "isUserPasswordOK");
					final AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationDetailActivity.this);
					alertDialog.setTitle(getText(R.string.LoginDownload));

					TextView textGroupName = new TextView(NotificationDetailActivity.this);
					TextView textCameraID = new TextView(NotificationDetailActivity.this);
					TextView textUsername = new TextView(NotificationDetailActivity.this);
					TextView textPassword = new TextView(NotificationDetailActivity.this);
					TextView textGroupName2= new TextView(NotificationDetailActivity.this);
					TextView textCameraID2 = new TextView(NotificationDetailActivity.this);
					textGroupName.setText(getText(R.string.camera) + ": ");
					textCameraID.setText("ID: ");
					textUsername.setText(getText(R.string.account));
					textPassword.setText(getText(R.string.password));
					textGroupName2.setText(ctx.getGroupID());
					textCameraID2.setText(ctx.getCamID());
					
					

					final EditText editTextUsername = new EditText(NotificationDetailActivity.this);
					final EditText editTextPassword = new EditText(NotificationDetailActivity.this);
					
					editTextUsername.setWidth(400);
					editTextPassword.setWidth(400);
					
					editTextPassword.setInputType(0x80);

					LinearLayout ll = new LinearLayout(NotificationDetailActivity.this);
					ll.setOrientation(LinearLayout.VERTICAL);
					LinearLayout ll1 = new LinearLayout(NotificationDetailActivity.this);
					ll1.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout ll2 = new LinearLayout(NotificationDetailActivity.this);
					ll2.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout ll3 = new LinearLayout(NotificationDetailActivity.this);
					ll3.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout ll4 = new LinearLayout(NotificationDetailActivity.this);
					ll4.setOrientation(LinearLayout.HORIZONTAL);
					
					ll1.addView(textGroupName);
					ll1.addView(textGroupName2);
					ll2.addView(textCameraID);
					ll2.addView(textCameraID2);
					ll3.addView(textUsername);
					ll3.addView(editTextUsername);
					ll4.addView(textPassword);
					ll4.addView(editTextPassword);
					
					ll.addView(ll1);
					ll.addView(ll2);
					ll.addView(ll3);
					ll.addView(ll4);

					alertDialog.setView(ll);
					
					alertDialog.setCancelable(false);

					alertDialog.setNegativeButton(getText(R.string.cancel),	new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog, int id) {  

						}  
					});					
					alertDialog.setPositiveButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog, int id) {  
							final long retID = SQLHelper.insertCollectInfo(db, sGroupName, editTextUsername.getText().toString(), editTextPassword.getText().toString(), "newCamera");
								
							ctx.setUserName(editTextUsername.getText().toString());
							ctx.setPass(editTextPassword.getText().toString());
							
							Thread workThread2 = new Thread(new Runnable() {
								public void run() {
									GetKeyAndThumbnail(j, retID);
								}
							});
							workThread2.start();
						}  
					});
					
					runOnUiThread(new Runnable() {
						public void run() {
							AlertDialog alert = alertDialog.create();
							alert.show();
						}
					});
				}
			}
			}
			
			// Name, Status and Type of each row map fill the three text views of the row layout.
			adapter = new SimpleAdapter(this,data, //数据源 
					R.layout.my_simple_list_item_2,//显示布局文件
					new String[] {"Name","Status","Type"},
					new int[] {R.id.textView1,R.id.textView2,R.id.textView3});
			final ListView listViewAlarmProof = (ListView)findViewById(R.id.listView1);

			listViewAlarmProof.setAdapter(adapter);
			// Long click offers deletion only for downloaded rows. Deleting removes the local
			// file, resets the button to download for a video row, and returns the row to
			// not-downloaded. Returning true always means a long press never also fires the click.
			listViewAlarmProof.setOnItemLongClickListener(new OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						final int position, long arg3) {
					final int j = position;
					final Map<String, String> datum = data.get(position);
					String tmpStatus = datum.get("Status");
					if (tmpStatus.equals(getText(R.string.Downloaded))){
						AlertDialog.Builder adb = new AlertDialog.Builder(NotificationDetailActivity.this);
						adb.setTitle(getText(R.string.Delete_File));
						adb.setMessage(getText(R.string.Confirm_Delete) + " " + datum.get("Name") + "?");
						adb.setNegativeButton(getText(R.string.cancel), null);  
						adb.setPositiveButton(getText(R.string.confirm), new DialogInterface.OnClickListener() 
						{  
						  public void onClick(DialogInterface dialog, int which)
						  {
							  if (datum.get("Name").contains("avi")){
									Button button = (Button)findViewById(R.id.button3);
									button.setText(R.string.DownloadVideo);
									TextView textHint = (TextView)findViewById(R.id.textView8);
									textHint.setVisibility(View.GONE);
									button.setBackgroundResource(R.drawable.account_small_button_yellow);
								}
							  
							  final String target = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + sCameraID + "/" + CloudStorageManager.GetFolderByFileType(Integer.valueOf(sProofType.get(j))) + "/" + sProofName.get(j);
							    
							  
							  File fileTarget = new File(target);
							  fileTarget.delete();
							  
							  datum.put("Status", getText(R.string.NotDownload).toString());//"未下载");								
							  data.set(position, datum);
							  adapter.notifyDataSetChanged();
							  }  
						 });
						adb.show();
					}
					return true;
				}
			});
			// A click acts by row status. Not downloaded, or any status containing the Error text,
			// starts a download on a worker thread, and downloaded opens the file in a viewer app.
			// A row already downloading is ignored, and offline clicks do nothing.
			listViewAlarmProof.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, final int position, long arg3) {
					if (!ValtaBexApplication.isOnline()) return ;
					final int j = position;
					final Map<String, String> datum = data.get(position);
					final String s = datum.get("Name");
					String tmpStatus = datum.get("Status");
					if (tmpStatus.equals(getText(R.string.NotDownload))||tmpStatus.contains(getText(R.string.Error))){
						datum.put("Status", getText(R.string.Downloading).toString());	
						data.set(position,datum);
						adapter.notifyDataSetChanged();
						// The new dialog is stored in the field that GetKeyAndDownload dismisses,
						// replacing any dialog from an earlier click.
						mDialog = new ProgressDialog(NotificationDetailActivity.this);
						mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 

						mDialog.setCanceledOnTouchOutside(false);
						mDialog.setMessage(getText(R.string.Downloading));
					
						Thread workThread = new Thread(new Runnable() {
							public void run() {
								// ctx is shared with any running thumbnail worker, so camera and
								// group are set again before use.
								ctx.setCamID(sCameraID);
								ctx.setGroupID(sGroupName);
								
								boolean isUserPasswordOK = false;
								if (isMyUserSys){
									final StringBuffer sAccount = new StringBuffer();
									AccountLoginActivity.ReadLastLogin(sAccount);
									
									Cursor c  = SQLHelper.GetAccountPassword(db, sAccount.toString());
									Log.i("myu", "GetAccountPassword c getColumnCount:" + c.getColumnCount());
									
									boolean ismoved = c.moveToNext();
									Log.i("myu", "GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: " + ismoved);
									
									if (ismoved){
										if (c.getString(0) == null || c.getString(0).length() == 0)
										{
											ctx.setPass("");
										}
										else
											ctx.setPass(c.getString(0));
									}
									else
										ctx.setPass("");
									
										c.close();
										ctx.setUserName(sAccount.toString());
									// An empty password counts as missing here, unlike the
									// thumbnail path, and leads to the credentials dialog.
									if (ctx.getPass().length()!=0){
										GetKeyAndDownload(j, Long.parseLong(sCameraID),mDialog);
										isUserPasswordOK = true;
									}
								}
								else if (SQLHelper.hasCollectGroupName(db, sGroupName)) {
									Cursor cursor = SQLHelper.getCollectInfoByGroupname(db,	sGroupName);
									Log.e("mqtt", "cursor size: " + cursor.getCount() + " " + cursor.getColumnCount());
									if (cursor.getCount()>0){
										cursor.moveToFirst();
										String id = cursor.getString(0);
										final long idExist = Long.valueOf(id);
										String name = cursor.getString(1);
										String user = cursor.getString(2);
										String pwd = cursor.getString(3);
										String tmpBranch = cursor.getString(4);
										ctx.setUserName(user);
										ctx.setPass(pwd);
										isUserPasswordOK = true;
										
										Log.i("00000000", "0000000000"+cursor.getString(0));
										Log.i("00000001", "0000000000"+cursor.getString(1));
										Log.i("00000002", "0000000000"+cursor.getString(2));
										Log.i("00000004", "0000000000"+cursor.getString(4));
										GetKeyAndDownload(j, idExist, mDialog);
									}
									cursor.close();
								}
								//点击之后弹出下载框让用户输入用户密码
								if (!isUserPasswordOK){
									// In the user-system flow this dialog saves the entered pair
									// as a new collect-info row, not as the last login, and
									// downloads with that row id. Cancelling only closes the
									// dialog.
									if(isMyUserSys)
									{
										runOnUiThread(new Runnable() {
									        public void run() {
									    		final Dialog dialogView = new Dialog(NotificationDetailActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);  
									            dialogView.setContentView(R.layout.account_dialog_username_password);
									            dialogView.setCancelable(false);		
									            TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
									            textView.setText(getString(R.string.HINT));
									            final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
									            editText.setText("");
									            final EditText editText2 = (EditText)dialogView.findViewById(R.id.editText2);
									            editText.setText("");
									            
									            Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
									            Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
									    
									            buttonCancel.setOnClickListener(new OnClickListener(){
									            	@Override
													public void onClick(View v) {
									            		dialogView.dismiss();
													}
									            });
									            
									            buttonConfirm.setOnClickListener(new OnClickListener(){
									            	@Override
													public void onClick(View v) {
									            			final long retID = SQLHelper.insertCollectInfo(db, sGroupName, editText.getText().toString(), editText2.getText().toString(),"newCamera");
									        				ctx.setUserName(editText.getText().toString());
									        				ctx.setPass(editText2.getText().toString());
															
															Thread workThread2 = new Thread(new Runnable() {
																public void run() {
																	GetKeyAndDownload(j, retID,mDialog);
																}
															});
															workThread2.start();
									            		dialogView.dismiss();
													}
									            });
									            
									            dialogView.show();

									        }
									    });
									}
									else
									{
										final AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationDetailActivity.this);
										alertDialog.setTitle(getText(R.string.LoginDownload));
		
										TextView textGroupName = new TextView(NotificationDetailActivity.this);
										TextView textCameraID = new TextView(NotificationDetailActivity.this);
										TextView textUsername = new TextView(NotificationDetailActivity.this);
										TextView textPassword = new TextView(NotificationDetailActivity.this);
										TextView textGroupName2= new TextView(NotificationDetailActivity.this);
										TextView textCameraID2 = new TextView(NotificationDetailActivity.this);
										textGroupName.setText(getText(R.string.camera) + ": ");
										textCameraID.setText("ID: ");
										textUsername.setText(getText(R.string.account));
										textPassword.setText(getText(R.string.password));
										textGroupName2.setText(ctx.getGroupID());
										textCameraID2.setText(ctx.getCamID());
										
										
		
										final EditText editTextUsername = new EditText(NotificationDetailActivity.this);
										final EditText editTextPassword = new EditText(NotificationDetailActivity.this);
										
										editTextUsername.setWidth(400);
										editTextPassword.setWidth(400);
										
										editTextPassword.setInputType(0x80);
		
										LinearLayout ll = new LinearLayout(NotificationDetailActivity.this);
										ll.setOrientation(LinearLayout.VERTICAL);
										LinearLayout ll1 = new LinearLayout(NotificationDetailActivity.this);
										ll1.setOrientation(LinearLayout.HORIZONTAL);
										LinearLayout ll2 = new LinearLayout(NotificationDetailActivity.this);
										ll2.setOrientation(LinearLayout.HORIZONTAL);
										LinearLayout ll3 = new LinearLayout(NotificationDetailActivity.this);
										ll3.setOrientation(LinearLayout.HORIZONTAL);
										LinearLayout ll4 = new LinearLayout(NotificationDetailActivity.this);
										ll4.setOrientation(LinearLayout.HORIZONTAL);
										
										ll1.addView(textGroupName);
										ll1.addView(textGroupName2);
										ll2.addView(textCameraID);
										ll2.addView(textCameraID2);
										ll3.addView(textUsername);
										ll3.addView(editTextUsername);
										ll4.addView(textPassword);
										ll4.addView(editTextPassword);
										
										ll.addView(ll1);
										ll.addView(ll2);
										ll.addView(ll3);
										ll.addView(ll4);
		
										alertDialog.setView(ll);
										
										alertDialog.setCancelable(false);
		
										// Cancelling restores the not-downloaded status so that
										// the row can be clicked again.
										alertDialog.setNegativeButton(getText(R.string.cancel),	new DialogInterface.OnClickListener() {  
											public void onClick(DialogInterface dialog, int id) {  
												datum.put("Status", getText(R.string.NotDownload).toString());//"未下载");								
												data.set(position, datum);
												adapter.notifyDataSetChanged();
											}  
										});					
										alertDialog.setPositiveButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {  
											public void onClick(DialogInterface dialog, int id) {  
												final long retID = SQLHelper.insertCollectInfo(db, sGroupName, editTextUsername.getText().toString(), editTextPassword.getText().toString(),"newCamera");
												ctx.setUserName(editTextUsername.getText().toString());
												ctx.setPass(editTextPassword.getText().toString());
												
												Thread workThread2 = new Thread(new Runnable() {
													public void run() {
														GetKeyAndDownload(j, retID,mDialog);
													}
												});
												workThread2.start();
											}  
										});
										
										// The progress dialog is dismissed before the login dialog
										// appears.
										mDialog.dismiss();
										runOnUiThread(new Runnable() {
											public void run() {
												AlertDialog alert = alertDialog.create();
												alert.show();
											}
										});
									}
								}
								else
								{
									// Credentials were found, and GetKeyAndDownload has already
									// run synchronously on this thread, so this dismiss follows
									// the finished download.
									mDialog.dismiss();
								}
							}
						});
					workThread.start();
					}
					else if (tmpStatus.equals(getText(R.string.Downloaded))){
						// Opens the local file with ACTION_VIEW, taking the MIME type from the
						// extension after the first dot; without a matching app a toast is shown.
						String target = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + sCameraID + "/" + CloudStorageManager.GetFolderByFileType(Integer.valueOf(sProofType.get(position))) + "/" + sProofName.get(position);
						Intent intent = new Intent();    
		                intent.setAction(android.content.Intent.ACTION_VIEW);    
		                File file = new File(target);    
		                
		                MimeTypeMap mime = MimeTypeMap.getSingleton();    
		                String ext = file.getName().substring(file.getName().indexOf(".") + 1);
		                //获取mime类型    
		                String type = mime.getMimeTypeFromExtension(ext);    
		                
		                intent.setDataAndType(Uri.fromFile(file), type);
		                try{
		                	startActivity(intent);   
		                }
		                catch (ActivityNotFoundException ex) { 
	                        Toast.makeText(NotificationDetailActivity.this, "No App to play avi", Toast.LENGTH_SHORT).show();
	                    }
					}
				}
			});
		}
	}
	
	/**
	 * Opens live video for the alarm's camera by setting static login targets on the next
	 * activity. The user-system flow adds the last-login account and keeps this screen. The
	 * alternate flow starts Login in a new task and finishes this one.
	 */
	public void RealTimeVideo(View view){
		if (isMyUserSys){
			final StringBuffer sAccount = new StringBuffer();
			AccountLoginActivity.ReadLastLogin(sAccount);
			AccountCameraAlarmRealtimeActivity.accountToLogin = sAccount.toString();
			AccountCameraAlarmRealtimeActivity.cameraToLogin = sGroupName;
			AccountCameraAlarmRealtimeActivity.cameraIDToLogin = sCameraID;
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), AccountCameraAlarmRealtimeActivity.class);		
			startActivity(intent);
		}
		else{
			Login.cameraToLogin = sGroupName;
			Login.cameraIDtoLogin = sCameraID;
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), Login.class);		
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.notification_detail, menu);
		return true;
	}
	
	/**
	 * Builds the id under which this phone registers for alarms: the telephony device id, or when
	 * that is empty the Wi-Fi MAC with each ':' replaced by 'a', prefixed by a fixed string.
	 * Example: 00:11:22:33:44:55 becomes 00a11a22a33a44a55 before the prefix. Returns null when
	 * neither is available, and an empty MAC string unprefixed.
	 */
	public String getLocaldeviceId(Context _context)
	{
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		
		Log.i("", "Orin-----deviceId-----" + deviceId);

		// fall back to the Wi-Fi MAC address when there is no device id
		if(deviceId == null || deviceId.trim().length() == 0)
		{
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			String sMAC = wm.getConnectionInfo().getMacAddress();
			deviceId = sMAC != null ? sMAC.replaceAll(":", "a") : null;
		}
		
		if(deviceId !=null && deviceId.trim().length() > 0)
		{
			deviceId = "account_wiseye_" + deviceId;
		}
		
		return deviceId;
	}
	
	/**
	 * Asks for confirmation, then stops alarm pushes for this camera to this phone. The
	 * user-system flow runs a cancellable CancelAlarmRegister request whose result goes to
	 * handler. The alternate flow removes the alarm target on a plain thread and reports through
	 * mHandler toasts.
	 */
	public void OnClickCancelAlarmRegister(final View view){
		final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        dialogView.setContentView(R.layout.account_dialog_yes_no);
        dialogView.setCancelable(false);		
        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
        Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
        
        buttonCancel.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View v) {
        		dialogView.dismiss();
			}
        });
        
        buttonConfirm.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View v) {
        		dialogView.dismiss();
        		Log.e("myu", "isMyUserSys "+isMyUserSys);
        		if (isMyUserSys){
					isProgress = true;
					setUIToWait(true);
					// The pre-increment gives this request its own number; a back press on the
					// spinner bumps it again, so this result is ignored.
					final int seq = ++requestSeq;
					Thread workThread = new Thread(new Runnable() {
						public void run() {
							Message msg = new Message();
							msg.arg2=seq;
							int retValue = CancelAlarmRegister();
							msg.what = MY_MESSAGE_CANCEL_ALARM_REGISTER_RESULT;
							msg.arg1=retValue;
							handler.sendMessage(msg);
						}
					});
					workThread.start();
					return;
        		}    
        		else{
        			//移除target
        			class RemoveTargetTask implements Runnable{
        				/**
        				 * The camera id is captured when the task is built, so the thread uses the
        				 * id of this click even if the static field changes meanwhile.
        				 */
        				String cameraid;
        				RemoveTargetTask() {
        					this.cameraid= sCameraID;
        				}
        				public void run() {
            				AlarmTargetAndroid alarmTargetAndroid = new AlarmTargetAndroid();
        					alarmTargetAndroid.setGroupName(sGroupName);
        					alarmTargetAndroid.setDeviceID(getLocaldeviceId(getApplicationContext()));
        					alarmTargetAndroid.setCameraID(Integer.parseInt(cameraid));
        					alarmTargetAndroid.setUserID("skippassworduser");
        					Log.i("myu", "Orin-----removetarget----"+SystemParameterUtil.getAlarmServerIP(getApplicationContext())+" "+sGroupName+" "+cameraid+" skippassworduser skippassword");
        					AlarmTargetManager alarmTargetManager = new AlarmTargetManager();
        					alarmTargetManager.setServerIP(SystemParameterUtil.getAlarmServerIP(getApplicationContext()));
        					int alarmretRemoveResult = alarmTargetManager.RemoveAlarmTarget(alarmTargetAndroid, "skippassword");
        					Log.i("myu", "Orin----alarmretRemoveResult---"+alarmretRemoveResult);
        					// 0, -1, -2 and -3 each select a toast: success, credentials, not
        					// found and server problem. Other values show nothing.
        					if (alarmretRemoveResult==0){
        						mHandler.sendEmptyMessage(MSG_REMOVETARGET_OK);
        					}else if (alarmretRemoveResult==-1){
        						mHandler.sendEmptyMessage(MSG_TARGET_USERNAME_OR_PWD_ERROR);
        						final Message msg = new Message();
        						// MSG_CHECKED_SET_FALSE has no case in mHandler and lies outside
        						// its download ranges, so it changes nothing on screen.
        						msg.what = MSG_CHECKED_SET_FALSE;
        						mHandler.sendMessage(msg);
        					}else if (alarmretRemoveResult==-2){
        						mHandler.sendEmptyMessage(MSG_TARGET_NOT_EXIST);
        					}else if (alarmretRemoveResult==-3){
        						mHandler.sendEmptyMessage(MSG_ALARMCENTER_NETWORK_OR_SERVER_PROBLEM);
        						final Message msg = new Message();
        						msg.what = MSG_CHECKED_SET_FALSE;
        						mHandler.sendMessage(msg);
        					}
        				}
        			}
        			RemoveTargetTask RemoveTarget = new RemoveTargetTask();
        			new Thread(RemoveTarget).start();
        		}
			}
        });
        
    	textView.setText(getString(R.string.my_sure_no_notify));
        dialogView.show();
	}
	
	/**
	 * Blocking call made on a worker thread. It creates the shared user-system client on first use
	 * from the two account server addresses, then asks it to cancel pushes for this device id and
	 * camera. Returns the client's result, or -999 when the client could not be created.
	 */
	public int CancelAlarmRegister() {
		Log.e("myu", "CancelAlarmRegister " + getLocaldeviceId(this) + " " + sCameraID);
		if(ValtaBexApplication.mUserSysClient==null){
    		try {
    			ValtaBexApplication.mUserSysClient = new UserSysClient(SystemParameterUtil.getAccountServerAddress(getApplicationContext()), SystemParameterUtil.getAccountServerAddress2(getApplicationContext()), null, null);
    			} catch (Exception e) {
    			e.printStackTrace();
    			}}
		int retValue;
		if(ValtaBexApplication.mUserSysClient!=null)
			retValue = ValtaBexApplication.mUserSysClient.Request_cancel_pushalarm_for_phone(getLocaldeviceId(this), sCameraID,1);
		else
    	{
			retValue = -999;
    		Log.e("myu", "CancelAlarmRegister ValtaBexApplication.mUserSysClient null");
    	}
		Log.e("myu", "CancelAlarmRegister " + getLocaldeviceId(this) + " " + sCameraID + " result: " + retValue);
		return retValue;
	}
	
	/**
	 * Online, simulates a click on the first proof whose name contains ".jpg", which downloads or
	 * opens it through onItemClick; with no such proof nothing happens. Offline, shows the busy
	 * dialog.
	 */
	public void ThumbnailClick(View view){
		if (ValtaBexApplication.isOnline()){
		ListView listViewAlarmProof = (ListView)findViewById(R.id.listView1);
		int mActivePosition = -1;
		int num = sProofName.size();
		for (int i=0; i<num; i++){
			if (sProofName.get(i).contains(".jpg")){
				mActivePosition = i;
				break;
			}
		}
		if (mActivePosition !=-1)
			listViewAlarmProof.performItemClick(listViewAlarmProof.getAdapter().getView(mActivePosition, null, null), mActivePosition, listViewAlarmProof.getAdapter().getItemId(mActivePosition));	
		}
		else {
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);  
	        dialogView.setContentView(R.layout.account_dialog);
	        dialogView.setCancelable(false);		
	        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
	        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
	        buttonCancel.setOnClickListener(new OnClickListener(){
	        	@Override
				public void onClick(View v) {
	        		dialogView.dismiss();
				}
	        });
	        textView.setText(getString(R.string.my_cloud_busy));
	        dialogView.show();
		}
	}
	
	/**
	 * Forwards to the row of the first ".avi" proof. While the button still reads Download video,
	 * it is relabelled Downloading when online, or a busy dialog appears when offline. The
	 * forwarded click then downloads, opens a downloaded file, or does nothing offline.
	 */
	public void DownloadVideoClick(View view){
		ListView listViewAlarmProof = (ListView)findViewById(R.id.listView1);
		int mActivePosition = -1;
		int num = sProofName.size();
		for (int i=0; i<num; i++){
			if (sProofName.get(i).contains(".avi")){
				mActivePosition = i;
				break;
			}
		}
		if (mActivePosition !=-1){
		    Button button = (Button)findViewById(R.id.button3);
		    if (button.getText().toString().equals(getString(R.string.DownloadVideo))){
				if (ValtaBexApplication.isOnline()){
					button.setText( getString(R.string.Downloading));
				}
				else{
					final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);  
			        dialogView.setContentView(R.layout.account_dialog);
			        dialogView.setCancelable(false);		
			        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
			        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			        buttonCancel.setOnClickListener(new OnClickListener(){
			        	@Override
						public void onClick(View v) {
			        		dialogView.dismiss();
						}
			        });
			        textView.setText(getString(R.string.my_cloud_busy));
			        dialogView.show();
				}
		    }
			listViewAlarmProof.performItemClick(listViewAlarmProof.getAdapter().getView(mActivePosition, null, null), mActivePosition, listViewAlarmProof.getAdapter().getItemId(mActivePosition));	
		}
	}		

	/**
	 * Shares the alarm as text. sDetailAll is UTF-8 encoded, then Base64-encoded, and the Base64
	 * text's bytes are written as hex after the '#' of an Android link and an iOS link, the format
	 * ParseShareAlarm reads back. Example: text "AB" gives Base64 "QUI=" plus a newline, which is
	 * hex "5155493d0a".
	 */
	public void ShareAlarm(View view){
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		
		try {
			String base64 =
			Base64.encodeToString(sDetailAll.getBytes("UTF-8"), Base64.DEFAULT);
			Log.e("myu", "base64: " + base64);
			intent.putExtra(Intent.EXTRA_TEXT, "Android:\r\nhttp://share.example/#" + NotificationDetailActivity.toHexString(base64.getBytes()) + "\r\n\r\niOS:\r\n" + "Wiseye" + "://share.example/#" + NotificationDetailActivity.toHexString(base64.getBytes()));
			intent.putExtra(Intent.EXTRA_SUBJECT, "Camera Alarm");
			startActivity(Intent.createChooser(intent, "Share"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void OnClickBack(View view){
		finish();
	}
	
	/**
	 * User-system flow only: disables the alarm channel module for the alarm's zone using the
	 * last-login account. A stored password, even an empty one, is used directly, and an account
	 * without a stored row does nothing. With no last login, a dialog saves the entered account
	 * and password first.
	 */
	public void OnClickDisableModule(final View view){
		Log.e("myu", "isMyUserSys "+isMyUserSys);
		if (isMyUserSys){
			final StringBuffer sAccount = new StringBuffer();
			AccountLoginActivity.ReadLastLogin(sAccount);
			Log.e("myu", "last login account "+sAccount);
			if (sAccount!=null && sAccount.length()!=0){
				Cursor c = SQLHelper.GetAccountPassword(db, sAccount.toString());
				Log.i("myu", "GetAccountPassword c getColumnCount:" + c.getColumnCount());
		
				boolean ismoved = c.moveToNext();
				Log.i("myu", "GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: " + ismoved);
		
				if (ismoved){
					String passwordTmp;
					if (c.getString(0) == null || c.getString(0).length() == 0)
					{
						passwordTmp = "";
					}
					else
						passwordTmp = c.getString(0);
					c.close();
					final String accountTmp = sAccount.toString();
					DisableModule(accountTmp, passwordTmp);
					
				}
				else
					c.close();
			}
			else{
				// Already on the UI thread inside a click handler, so runOnUiThread runs the
				// dialog code at once.
				runOnUiThread(new Runnable(){
			        public void run() {
				final Dialog dialogView = new Dialog(NotificationDetailActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);  
				dialogView.setContentView(R.layout.account_dialog_username_password);
				dialogView.setCancelable(false);		
				TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
				textView.setText(getString(R.string.HINT));
				final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
				editText.setText("");
				final EditText editText2 = (EditText)dialogView.findViewById(R.id.editText2);
				editText.setText("");
				Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
				Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
		
				buttonCancel.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialogView.dismiss();
					}
				});
				
				buttonConfirm.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
							
							AccountLoginActivity.WriteLastLogin(editText.getText().toString());
							SQLHelper.WriteAccountPassword(db, editText.getText().toString(),editText2.getText().toString());
						AccountLoginActivity.ReadLastLogin(sAccount);
						
						Cursor c  = SQLHelper.GetAccountPassword(db, sAccount.toString());
						Log.i("myu", "GetAccountPassword c getColumnCount:" + c.getColumnCount());
				
						boolean ismoved = c.moveToNext();
						Log.i("myu", "GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: " + ismoved);
				
						String passwordTmp;
						if (ismoved){
							if (c.getString(0) == null || c.getString(0).length() == 0)
							{
								passwordTmp = "";
							}
							else
								passwordTmp = c.getString(0);
						}
						else
							passwordTmp = "";
						
						c.close();
						final String accountTmp = sAccount.toString();
						DisableModule(accountTmp, passwordTmp);
						dialogView.dismiss();
					}
				});					
				
				dialogView.show();
			        }});
			}
		}
	}
	
	/**
	 * Starts a cancellable request on a worker thread that turns off the channel module numbered
	 * by sAlarmZone. The result code goes to handler with this request's sequence number. The zone
	 * must be numeric, or parseInt throws on the worker thread.
	 */
	public void DisableModule(final String accountTmp, final String passwordTmp){
		isProgress = true;
		setUIToWait(true);
		final int seq = ++requestSeq;
		Thread workThread = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.arg2=seq;
				ValtaBexApplication.CheckmCamCtrlClient(accountTmp, passwordTmp, getApplicationContext());
				int retValue = ValtaBexApplication.mCamCtrlClient.RequestEnableDeviceChannelModule(sCameraID, Integer.parseInt(sAlarmZone), false, accountTmp, passwordTmp);
				// log in again while the session is not valid
				while (retValue==-1113 || retValue==-1114 || retValue==-1117)
				{
					// Each pass re-checks the client and logs in, and a successful login repeats
					// the disable request, whose result decides whether to loop again. A failed
					// login ends the loop unless its code is one of the same three, and that login
					// code becomes the result.
					Log.e("myu", "ValtaBexApplication.mCamCtrlClient.RequestLogin e");
					ValtaBexApplication.CheckmCamCtrlClient(accountTmp, passwordTmp, getApplicationContext());
					retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(accountTmp, passwordTmp);
					if (retValue==0){
						ValtaBexApplication.CheckmCamCtrlClient(accountTmp, passwordTmp, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestEnableDeviceChannelModule(sCameraID, Integer.parseInt(sAlarmZone), false, accountTmp, passwordTmp);
					}
				}
				// arg1 carries the result and arg2 the sequence number, which handler checks
				// before it acts.
				msg.what = MY_MESSAGE_DISABLE_MODULE_RESULT;
				msg.arg1=retValue;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}

}
