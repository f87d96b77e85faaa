/*
 * Wraps two cloud storage back ends, Baidu PCS and Dropbox, behind one object whose
 * cloudStorageFlag picks the provider: 1 for Baidu, 2 for Dropbox. With any other flag value, the
 * quota and listing methods do nothing and the download methods return -1. Callers set the flag
 * and the token strings first, and set the UI handler and activity before the thumbnail or
 * download calls. Each call then builds a fresh provider client from those tokens and waits on the
 * network. Downloads land under the SD path in account_wiseye_/CloudAlarm/<cameraID>/<folder>,
 * first under a name ending in "_" and then renamed on success. Results come back as return codes,
 * a polled MyDownloadState, Handler messages tagged with handlerReturn, or Runnables posted to
 * update an ImageView.
 */
package com.ValtaBex.CloudStorage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.baidu.pcs.BaiduPCSStatusListener;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import my.fun.cam.account_wiseye.ValtaBexApplication;
import my.fun.cam.account_wiseye.dbHelper;

/**
 * Per-instance state (provider flag, tokens, handler, activity, handlerReturn) drives the instance
 * methods. The static methods instead take their credentials from the CamProofInfo or database
 * passed in, so they ignore cloudStorageFlag.
 */
public class CloudStorageManager{
	
	/**
	 * One remote alarm file as produced by GetCloudDataList; entries are sorted on time, largest
	 * first.
	 */
	public class MyCloudDataInfo
	{
		/**
		 * Full remote path exactly as the provider returned it, so it can be passed back unchanged
		 * as filePath to DownloadThumbnail_account or DownloadFile_account.
		 */
		public String filename;
		/**
		 * For Dropbox this is seconds since the epoch, parsed from the modified string and divided
		 * by 1000; for Baidu it is the cTime value copied as is. If the Dropbox parse fails it
		 * stays 0 and the entry sorts last.
		 */
		public long time;
		public long size;//B
		public boolean isUsed = false;
	}
	
	/**
	 * Progress record the *_account download methods write into, including from inside progress
	 * callbacks, so a caller can poll it instead of receiving messages.
	 */
	public class MyDownloadState
	{
		/**
		 * The methods here only ever write 2 during progress, 1 after a success and -1 after a
		 * failure; 0 means no call has touched it yet.
		 */
		public int state = 0;//0-default, 1-return, 2-downloading, -1-failed
		/**
		 * Bytes received so far, copied from each progress callback; the total is not stored, so a
		 * caller wanting a percentage needs the size from elsewhere, such as MyCloudDataInfo.size.
		 */
		public long downloadSize = 0;
	}
	
	/**
	 * Filled by GetCloudQuota. It is left unchanged when the flag matches no provider, and a
	 * Dropbox failure between the two accountInfo calls can leave used updated but total not.
	 */
	public class AccountCloudQuotaInfo
	{
		public long used;
		public long total;
	}
	
    // Dropbox app key pair
    public static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    public static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    /**
     * App-folder access makes Dropbox paths such as "/<cameraID>/" relative to the app's own
     * folder, which is why the Dropbox branches never prepend mbRootPath.
     */
    private static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
    /**
     * Single key pair shared by every Dropbox session built in this class, both instance and
     * static.
     */
    static AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
	
    // Account Type
    private static final int MY_CLOUD_STORAGE_FLAG_BAIDU = 1;
    /**
     * Compared against cloudStorageFlag; CheckDiff uses the same numbers literally for pcsType, 1
     * for Baidu and 2 for Dropbox.
     */
    private static final int MY_CLOUD_STORAGE_FLAG_DROPBOX = 2;
    
    // Message Define
    public static final int MY_MSG_CAMERA_PCS_STATUS_ERROR = 1;
    public static final int MY_MSG_CAMERA_PCS_KEY_ERROR = 2;
    public static final int MY_MSG_NOT_EXIST = 3;
    /**
     * MY_MSG_NOT_EXIST (3) is the same number DownloadFile adds to MY_MSG_DOWNLOAD_ERROR for a
     * missing file.
     */
    public static final int MY_MSG_TIMESTAMP_ERROR = 4;
    
    /**
     * Progress messages use what = 1000 + handlerReturn, so handlerReturn 2 gives 1002. Keeping
     * handlerReturn below 1000 keeps these apart from the 2000 OK code and the 3000-range error
     * codes.
     */
    public static final int MY_MSG_DOWNLOAD_PROGRESS = 1000;
    /**
     * The OK message carries handlerReturn in arg1 instead of adding it to what.
     */
    public static final int MY_MSG_DOWNLOAD_OK = 2000;
    /**
     * Error messages use what = 3000 + reason: 0 for unknown, 3 for not existing, 5 for a token
     * error. arg1 carries handlerReturn.
     */
    public static final int MY_MSG_DOWNLOAD_ERROR = 3000;
    
    /**
     * Same value DownloadFile adds to MY_MSG_DOWNLOAD_ERROR when the Baidu download returns code
     * 110.
     */
    public static final int MY_ACCESS_TOKEN_ERROR = 5;
    
    
    // File Type 
    private static final int MY_FILE_TYPE_VIDEO = 0;
    /**
     * Passed to GetFolderByFileType, so the type picks both the remote subfolder and the local
     * folder.
     */
    private static final int MY_FILE_TYPE_SNAPSHOT = 1;
    
    // APP ID Key
    private static final String mbApiKey = "YOUR_BAIDU_API_KEY";
	private static final String mbRootPath = "/apps/RalnoRiaStorage";
	
	// SD Path
	private static final String SDPath = ValtaBexApplication.getSDcardPath();
	
	private static String currentCursor = "";
    
	//Handler
	private Handler mbUiThreadHandler = null;;
	
	/**
	 * Checked inside every posted Runnable, so UI and file work is skipped once this activity is
	 * null or finishing.
	 */
	private Activity activityUI = null;
    
    // Store the handlerreturn number for downloading
    private int handlerReturn = -1;
    
    /**
     * Baidu uses only mbOauth1 as its access token, while Dropbox pairs mbOauth1 and mbOauth2 as
     * an AccessTokenPair.
     */
    private String mbOauth1 = "", mbOauth2 = "";
    
    /**
     * Starts at -1, which matches neither provider, so nothing is contacted until
     * setCloudStorageFlag runs.
     */
    private int cloudStorageFlag = -1;
	
    public int getCloudStorageFlag(){
    	return cloudStorageFlag;
    }
    
    public void setCloudStorageFlag(int flag){
    	cloudStorageFlag = flag;
    }
    
    public String getMbOauth1(){
    	return mbOauth1;
    }
    
    public void setMbOauth1(String tmpOauth1){
    	mbOauth1 = tmpOauth1;
    }
    
    public String getMbOauth2(){
    	return mbOauth2;
    }
    
    public void setMbOauth2(String tmpOauth2){
    	mbOauth2 = tmpOauth2;
    }

	public Handler getMbUiThreadHandler() {
		return mbUiThreadHandler;
	}
	
	/**
	 * Handler and activity are set together because posted Runnables need both. A null activity
	 * suppresses every image update and dialog, while plain messages still reach the handler.
	 */
	public void setMbUiThreadHandler(Handler mbUiThreadHandler, Activity tmpActivity) {
		this.mbUiThreadHandler = mbUiThreadHandler;
		activityUI = tmpActivity;
	}

	public int getHandlerReturn() {
		return handlerReturn;
	}

	/**
	 * Read at the moment each message is built, not captured at call start, so changing it during
	 * a download retags the messages that follow.
	 */
	public void setHandlerReturn(int handlerReturn) {
		this.handlerReturn = handlerReturn;
	}

	/**
	 * Clears the list and then always adds exactly one entry, with camera ID "1109290115" and
	 * pcsType 1. It fills key1 and key2 from the first row the helper returns for that ID; with no
	 * row, the entry is still added with its default keys.
	 */
	public static void GetRegCamera(dbHelper SQLHelper, SQLiteDatabase db, String deviceID, ArrayList<CamProofInfo> camProofInfoList)
    {
		
		camProofInfoList.clear();
		
    	{
    		CamProofInfo camProofInfo = new CamProofInfo();
    		camProofInfo.cameraID = "1109290115";//test
    		camProofInfo.pcsType = 1;//test
    		
    	    // get detail key info
    	   	Cursor cursor = SQLHelper.GetCloudKeyInfo(db, Integer.valueOf(camProofInfo.cameraID));
    	   	// Columns are read by position; only column 1 and column 2 are copied into the entry,
    	   	// as key1 and key2.
    	   	if (cursor != null && cursor.getCount() > 0){
    	   		cursor.moveToFirst();// move to the first item
    	   		int _id = cursor.getInt(0);
    	   		String key1 = cursor.getString(1);
    	   		String key2 = cursor.getString(2);
    	   		int pcsType = cursor.getInt(3);
    	   		int startTimeValue = cursor.getInt(4);
    	   		Date registerTime = new Date();
    	   		camProofInfo.key1 = key1;
    	   		camProofInfo.key2 = key2;
    	   	}
    	   	// Closed whether or not a row was found, before the entry is added.
    	   	if (cursor != null)
    	   		cursor.close();
    	   	camProofInfoList.add(camProofInfo);
    	}
    }
	
	public static String GetFolderByFileType(int fileType){
		String retString = "";
		if (fileType == MY_FILE_TYPE_VIDEO)
			retString = "video";
		else if (fileType == MY_FILE_TYPE_SNAPSHOT)
			retString = "picture";
		return retString;	
	}
	
	// Get the used and quota for the account
	public void GetCloudQuota(AccountCloudQuotaInfo tmpInfo)
	{
		// Baidu branch: quota() is asked for used and total bytes with only the first token set.
		if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_BAIDU){
			BaiduPCSClient api = new BaiduPCSClient();
			api.setAccessToken(mbOauth1);
			Log.e("myu", " api.quota" + api.quota().total + " " + api.quota().total);
			tmpInfo.used = api.quota().used;
			tmpInfo.total = api.quota().total;
		}
		else if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_DROPBOX){
			AccessTokenPair accessToken = new AccessTokenPair(mbOauth1, mbOauth2);
			AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE , accessToken);
			DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);
			try {
				// Dropbox branch: used comes from quotaNormal and total from quota; a
				// DropboxException is only printed, leaving the record as far as it got.
				tmpInfo.used = mApi.accountInfo().quotaNormal;
				tmpInfo.total = mApi.accountInfo().quota;
			} catch (DropboxException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Stops listing once more than 200 files are collected,
	// checked after each date folder is added
	public void GetCloudDataList(String cameraID, ArrayList<MyCloudDataInfo> dataList)
    {
		// Baidu lists the camera's date folders by name in descending order, then scans each
		// folder's video and picture subfolders in that order.
		if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_BAIDU){
			BaiduPCSClient api = new BaiduPCSClient();
			api.setAccessToken(mbOauth1);
	    	//Get the date folders of the camera
			String source = mbRootPath + "/" + cameraID + "/"; 
			// Takes characters 6 to 9 of cameraID, so "1109290115" gives "C0115"; an ID shorter
			// than 10 characters throws StringIndexOutOfBoundsException before any listing. The
			// key is only logged.
			String key = ("C" + cameraID.charAt(6) + cameraID.charAt(7) + cameraID.charAt(8) + cameraID.charAt(9));
			Log.e("myu", "key" + key);
			Log.e("myu", "source" + source);
			BaiduPCSActionInfo.PCSListInfoResponse rspSearch = api.list(source, "name", "desc");// search for files
			Log.e("myu", "rspSearch.status" + rspSearch.status.message + " " + rspSearch.status.errorCode);
			if (rspSearch != null && rspSearch.list != null)
			{
				Log.e("myu", "Camera Proof Num: " + cameraID + " " + rspSearch.list.size());
				// The 200 cap is checked only after both subfolders of a date folder are added. If
				// the first folder adds 150 files and the second adds 80, the loop stops at 230,
				// so the list can overshoot by up to one folder's worth.
				for (int i = 0; i < rspSearch.list.size(); i++)
    			{
					Log.e("myu", "dataList add " + rspSearch.list.get(i).path);
					// Path of each date folder plus "/video/", sorted by name in descending order
					// like the top level.
					BaiduPCSActionInfo.PCSListInfoResponse rspSearch2 = api.list(rspSearch.list.get(i).path + "/video/", "name", "desc");// search for files
	    			if (rspSearch2 != null && rspSearch2.list != null)
					{
	    				Log.e("myu", "Camera Proof Num: " + cameraID + " " + rspSearch2.list.size());
		    			for (int j = 0; j < rspSearch2.list.size(); j++)// add for video
						{
	    					// Substring test on the whole path, so a file with ".avi" or ".jpg"
	    					// anywhere in its path is kept in either subfolder.
	    					if (rspSearch2.list.get(j).path.contains(".avi") || rspSearch2.list.get(j).path.contains(".jpg"))
	    					{
		    					MyCloudDataInfo tmpInfo = new MyCloudDataInfo();
		    					tmpInfo.filename = rspSearch2.list.get(j).path;
		    					tmpInfo.time = rspSearch2.list.get(j).cTime;
		    					tmpInfo.size = rspSearch2.list.get(j).size;
		    					dataList.add(tmpInfo);
	    					}
						}
					}
	    			
	    			// Same scan for the picture subfolder, reusing the response variable.
	    			rspSearch2 = api.list(rspSearch.list.get(i).path + "/picture/", "name", "desc");// search for files
	    			if (rspSearch2 != null && rspSearch2.list != null)
					{
	    				Log.e("myu", "Camera Proof Num: " + cameraID + " " + rspSearch2.list.size());
		    			for (int j = 0; j < rspSearch2.list.size(); j++)// add for picture
						{
	    					if (rspSearch2.list.get(j).path.contains(".avi") || rspSearch2.list.get(j).path.contains(".jpg"))
	    					{
		    					MyCloudDataInfo tmpInfo = new MyCloudDataInfo();
		    					tmpInfo.filename = rspSearch2.list.get(j).path;
		    					tmpInfo.time = rspSearch2.list.get(j).cTime;
		    					tmpInfo.size = rspSearch2.list.get(j).size;
		    					dataList.add(tmpInfo);
	    					}
						}
					}
	    			
	    			// check the data number
	    			if (dataList.size() > 200)
	    				break;
    			}
			}
			// newest first
			Collections.sort(dataList, new Comparator() {
			    @Override
			    public int compare(Object o1, Object o2) {
			        // Arguments are compared in reverse (o2 against o1), so larger times come
			        // first. The sort covers the whole dataList; the list is never cleared, so
			        // entries the caller passed in are merged and sorted too.
			        return new Long(((MyCloudDataInfo) o2).time).compareTo(new Long (((MyCloudDataInfo) o1).time));
			    }
			});
		}
		else if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_DROPBOX)
		{
			Log.e("myu", "GetCloudDataList dropbox");
			AccessTokenPair accessToken = new AccessTokenPair(mbOauth1, mbOauth2);
			AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE , accessToken);
			DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);
			// No mbRootPath here because of app-folder access.
			String source = "/" + cameraID + "/";
			String key = ("C" + cameraID.charAt(6) + cameraID.charAt(7) + cameraID.charAt(8) + cameraID.charAt(9));
			Log.e("myu", "key" + key);
			Log.e("myu", "source" + source);
			try 
			{
				// Lists up to 1000 children of the camera folder. No sort order is asked for, so
				// which date folders fit under the 200 cap depends on the order the API returns.
				DropboxAPI.Entry tmpMeta = mApi.metadata(source, 1000, null, true, null);
				Log.e("myu", "tmpMeta" + tmpMeta);
				if (tmpMeta != null)
				{
					Log.e("myu", "Camera Proof Num: " + cameraID + " " + tmpMeta.contents.size());
					for (int i = 0; i < tmpMeta.contents.size(); i++)// add list for the video & snapshot
	    			{
						Log.e("myu", "dataList add " + tmpMeta.contents.get(i).path);
						DropboxAPI.Entry rspSearch2 = null;
						// Each subfolder fetch has its own catch, so one missing video or picture
						// folder does not stop the remaining folders. The outer catch covers only
						// a failure of the top-level listing.
						try {
							rspSearch2 = mApi.metadata(tmpMeta.contents.get(i).path + "/video/", 1000, null, true, null); // video
						} catch (DropboxException e) {
							e.printStackTrace();
						}
						if (rspSearch2 != null)
						{
							Log.e("myu", "Camera Proof Num: " + cameraID + " " + rspSearch2.contents.size());
			    			for (int j = 0; j < rspSearch2.contents.size(); j++)// add for video
							{
			    				if (rspSearch2.contents.get(j).path.contains(".avi") || rspSearch2.contents.get(j).path.contains(".jpg"))
		    					{
			    					MyCloudDataInfo tmpInfo = new MyCloudDataInfo();
			    					tmpInfo.filename = rspSearch2.contents.get(j).path;
			    					// A pattern with a day name, numeric day, month abbreviation,
			    					// 24-hour time and numeric zone, parsed in the US locale so
			    					// month and day names match the English text regardless of
			    					// device locale.
			    					SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);// "Sat, 12 Oct 2013 06:35:22 +0000"
		    						try {
										tmpInfo.time = df.parse(rspSearch2.contents.get(j).modified).getTime();
										// Converts milliseconds to seconds; a non-positive result,
										// including 0 after a failed parse, is left as is.
										if (tmpInfo.time > 0)
				    						tmpInfo.time /= 1000;
										Log.e("myu", "rspSearch2.contents.get(j).modified" + rspSearch2.contents.get(j).modified + " "+  tmpInfo.time);
									} catch (ParseException e) {
										e.printStackTrace();
									}
			    					tmpInfo.size = rspSearch2.contents.get(j).bytes;
			    					dataList.add(tmpInfo);
		    					}
							}
						}
						// Reset so that, if the picture fetch throws, the video result is not
						// scanned a second time as pictures.
						rspSearch2 = null;
						try {
							rspSearch2 = mApi.metadata(tmpMeta.contents.get(i).path + "/picture/", 1000, null, true, null); // picture
						} catch (DropboxException e) {
							e.printStackTrace();
						}
						if (rspSearch2 != null)
						{
							Log.e("myu", "Camera Proof Num: " + cameraID + " " + rspSearch2.contents.size());
			    			for (int j = 0; j < rspSearch2.contents.size(); j++)// add for picture
							{
			    				if (rspSearch2.contents.get(j).path.contains(".avi") || rspSearch2.contents.get(j).path.contains(".jpg"))
		    					{
			    					MyCloudDataInfo tmpInfo = new MyCloudDataInfo();
			    					tmpInfo.filename = rspSearch2.contents.get(j).path;
			    					SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
		    						try {
										tmpInfo.time = df.parse(rspSearch2.contents.get(j).modified).getTime();
										if (tmpInfo.time > 0)
				    						tmpInfo.time /= 1000;
									} catch (ParseException e) {
										e.printStackTrace();
									}
			    					tmpInfo.size = rspSearch2.contents.get(j).bytes;
			    					dataList.add(tmpInfo);
		    					}
							}
						}
						// check the data number
		    			if (dataList.size() > 200)
		    				break;
	    			}
				}
			} catch (DropboxException e) {
				e.printStackTrace();
			}
			// newest first
			Collections.sort(dataList, new Comparator() {
			    @Override
			    public int compare(Object o1, Object o2) {
			        return new Long(((MyCloudDataInfo) o2).time).compareTo(new Long (((MyCloudDataInfo) o1).time));
			    }
			});
		}
    }
	
	/**
	 * Lists a camera's cloud video files using the credentials in camProofInfo and appends to
	 * proofListNew every path that matches no entry in proofList. proofListNew is not cleared
	 * first, so calling twice appends the same new paths twice.
	 */
	public static void CheckDiff(CamProofInfo camProofInfo)
    {
    	ArrayList<String> listCloud = new ArrayList<String>();
    	if (camProofInfo.pcsType == 1)
    	{
        	BaiduPCSClient api = new BaiduPCSClient();
        	api.setAccessToken(camProofInfo.key1);
        	String source = mbRootPath + "/" + camProofInfo.cameraID + "/Video"; 
			// Baidu search with pattern "*" in the "Video" folder, non-recursive, so only direct
			// children are compared.
			BaiduPCSActionInfo.PCSListInfoResponse rspSearch = api.search(source, "*", false);// search for files
			if (rspSearch != null && rspSearch.list != null)
			{
				Log.e("myu", "Camera Proof Num: " + camProofInfo.cameraID + " " + rspSearch.list.size());
    			for (int i = 0; i < rspSearch.list.size(); i++)
    			{
    				listCloud.add(rspSearch.list.get(i).path);
    			}
			}
    	}
    	else if (camProofInfo.pcsType == 2)
    	{
    		AccessTokenPair accessToken = new AccessTokenPair(camProofInfo.key1, camProofInfo.key2);
            AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE , accessToken);
            DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);
           	String source = "/" + camProofInfo.cameraID + "/Video"; 
		     try {
		    	 // Dropbox search for names matching "avi" under the same folder; a
		    	 // DropboxException leaves listCloud empty, so nothing is added.
		    	 List<DropboxAPI.Entry> rspSearch = mApi.search(source, "avi", 0, false);
		    	 Log.e("myu", "Camera Proof Num: " + camProofInfo.cameraID + " " + rspSearch.size());
		    	 for (int i = 0; i < rspSearch.size(); i++)
	   			 {
	   				 listCloud.add(rspSearch.get(i).path);
	   			 }
			} catch (DropboxException e) {
				e.printStackTrace();
			}
    	}
    	//Add this check to find new alarm
    	for (int i = 0; i < listCloud.size(); i++)
    	{
    		boolean isRecv = false;
    		for (int j = 0; j < camProofInfo.proofList.size(); j++)
    		{
    			// A cloud path counts as received when any known proof string occurs inside it,
    			// for example proof "0115_a.avi" matches "/x/Video/0115_a.avi"; the first match
    			// ends the inner loop.
    			if (listCloud.get(i).contains(camProofInfo.proofList.get(j)) == true)
    			{
    				isRecv = true;
    				break;
    			}
    		}
    		if (isRecv == false)// not receive the alarm file, add into the new alarm
    		{
    			Log.e("myu", "Cloud Alarm: "  + listCloud.get(i));
    			camProofInfo.proofListNew.add(listCloud.get(i));
    		}
    	}
    }
	
	/**
	 * Saves a 640x480 JPEG thumbnail of the remote filePath into the camera's local Thumbnail
	 * folder and reports the outcome through downloadState. The return value is 0 only on Baidu
	 * success; the Dropbox branch always returns -1 and signals only through downloadState.
	 */
	public int DownloadThumbnail_account(String cameraID, String fileName, String filePath, MyDownloadState downloadState)
	{
		int retCode = -1;//0-success
		Log.e("myu", "DownloadThumbnail: " + fileName + " " + filePath + " " + cloudStorageFlag);
		if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_BAIDU)
		{
			BaiduPCSClient api = new BaiduPCSClient();
			api.setAccessToken(mbOauth1);
			String source = filePath;
			BaiduPCSActionInfo.PCSThumbnailResponse rsp = api.thumbnail(source, 20, 640, 480);
			Log.e("myu", "PCSThumbnailResponse rsp.status.errorCode: " + rsp.status.errorCode);
			if (rsp.status.errorCode == 0)
			{
				// Directories are created before the stream is opened, because FileOutputStream
				// fails on a missing parent folder.
				File destDir = new File(SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + "Thumbnail");
				destDir.mkdirs();
				retCode = 0;
				String target = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + "Thumbnail" + "/" + fileName;
				FileOutputStream os;
				try {
					os = new FileOutputStream(target);
					// With no bitmap, an empty file is still created and closed.
					if (os != null && rsp != null && rsp.bitmap != null)
						rsp.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					os.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				// Set to 1 once Baidu returned code 0, even if writing the file threw an
				// IOException that was caught above.
				downloadState.state = 1;
			}
			else
			{
				downloadState.state = -1;
			}
		}
		else if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_DROPBOX)
		{
			AccessTokenPair accessToken = new AccessTokenPair(mbOauth1, mbOauth2);
			AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE , accessToken);
			DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);
           	String source = filePath;
           	Log.e("myu", "source: " + source);
			final DropboxAPI.ThumbSize size = DropboxAPI.ThumbSize.BESTFIT_640x480;
            final DropboxAPI.ThumbFormat format = DropboxAPI.ThumbFormat.JPEG;	
           	// The target file is opened before the request, so a failed Dropbox fetch can leave an
           	// empty or partial file behind.
           	File destDir = new File(SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + "Thumbnail");
			destDir.mkdirs();
           	String target = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + "Thumbnail" + "/" + fileName;
            DropboxAPI.DropboxFileInfo fileInfo = null;
            FileOutputStream os;
            boolean isDownloadError = false;
            try {
            	os = new FileOutputStream(target);
                try {
        			if (os != null)
                		fileInfo = mApi.getThumbnail(source, os, size, format, null);
				} catch (DropboxException e) {
					isDownloadError = true;
					e.printStackTrace();
				}
				os.close();
        	} catch (IOException e) {
        		isDownloadError = true;
    			e.printStackTrace();
        	} finally{
        		// Success needs no exception, a non-null fileInfo and a size above zero; otherwise
        		// the state is -1.
        		if (isDownloadError == false && fileInfo != null && fileInfo.getFileSize() > 0)
        		{
        			downloadState.state = 1;
        		}
        		else{
        			downloadState.state = -1;
        		}
        		
        	}
		}
		return retCode;
	}
	
	/**
	 * Fetches the thumbnail of a snapshot stored under the given date folder, then saves and shows
	 * it on the handler thread. The Baidu branch retries on code 31066 up to two times with a 15
	 * second sleep before each retry, so one call can block about 30 seconds. It returns 0 as soon
	 * as an attempt succeeds, before the posted Runnable has written the file.
	 */
	public int  DownloadThumbnail(String cameraID, String fileName, final ImageView imageView, String sAlarmTimeDate)
	{
		int retCode = -1;//0-success
		Log.e("myu", "DownloadThumbnail: " + cloudStorageFlag);
		if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_BAIDU)
		{
			BaiduPCSClient api = new BaiduPCSClient();
			api.setAccessToken(mbOauth1);
			String source = mbRootPath + "/" + cameraID + "/" + sAlarmTimeDate + "/"+ GetFolderByFileType(MY_FILE_TYPE_SNAPSHOT) + "/" + fileName;
			final BaiduPCSActionInfo.PCSThumbnailResponse rsp = api.thumbnail(source, 20, 640, 480);
			// rsp.status is read before any check, on every Baidu call.
			Log.e("myu", "PCSThumbnailResponse rsp.status.errorCode: " + rsp.status.errorCode);
			if (rsp.status.errorCode == 0)
			{
				File destDir = new File(SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + "Thumbnail");
				destDir.mkdirs();
				retCode = 0;
				final String target = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + "Thumbnail" + "/" + fileName;
				// The file write and view update run inside the Runnable, so mbUiThreadHandler
				// must be set before a successful call, and on return the file may not exist yet.
				mbUiThreadHandler.post(new Runnable() {
	        		@Override
	        		public void run() {
	        			// A finishing or missing activity skips both saving and showing.
	        			if (activityUI != null && !activityUI.isFinishing()){
		        			FileOutputStream os;
		        			try {
		        				os = new FileOutputStream(target);
		        				if (os != null)
		        				{
		        					Log.e("myu", "rsp " + String.valueOf(rsp));
		        					Log.e("myu", "rsp.bitmap " + rsp.bitmap);
		        					Log.e("myu", "imageView " + String.valueOf(imageView));
		        					if (rsp != null && rsp.bitmap != null && imageView != null)
		        					{
		        						rsp.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		        						imageView.setImageBitmap(rsp.bitmap);
		        						imageView.setVisibility(View.VISIBLE);
		        					}
		        				}
		        				os.close();
		        			} catch (Exception e) {
		        				e.printStackTrace();
		        			} 
		        		}
	        		}
				});
	            
			}
			
			// thumbnail not ready yet, retry later
			if (rsp.status.errorCode == 31066)
			{
				Log.e("myu", "Sleep 10s");
				try {
					// Each retry waits 15000 ms, so two retries add up to 30 seconds on top of the
					// network calls.
					Thread.sleep(15*1000);
				} catch (InterruptedException e4) {
					e4.printStackTrace();
				}
				final BaiduPCSActionInfo.PCSThumbnailResponse rsp2 = api.thumbnail(source, 20, 640, 480);
				Log.e("myu", "PCSThumbnailResponse rsp.status.errorCode: " + rsp.status.errorCode);
				if (rsp2.status.errorCode == 0)
				{
					File destDir = new File(SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + "Thumbnail");
					destDir.mkdirs();
					retCode = 0;
					final String target = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + "Thumbnail" + "/" + fileName;
					mbUiThreadHandler.post(new Runnable() {
		        		@Override
		        		public void run() {
		        			if (activityUI != null && !activityUI.isFinishing()){
			        			FileOutputStream os;
								try {
									os = new FileOutputStream(target);
									if (os != null)
									{
										rsp2.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
									}
									os.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
			        			imageView.setImageBitmap(rsp2.bitmap);
			        			imageView.setVisibility(View.VISIBLE);
		        			}
						}
					});
				}
				
				// A third and last attempt happens only if the second also returned 31066; a 31066
				// from the third leaves retCode at -1.
				if (rsp2.status.errorCode == 31066)
				{
					Log.e("myu", "Sleep 10s");
					try {
						Thread.sleep(15*1000);
					} catch (InterruptedException e6) {
						e6.printStackTrace();
					}
					final BaiduPCSActionInfo.PCSThumbnailResponse rsp3 = api.thumbnail(source, 20, 640, 480);
					Log.e("myu", "PCSThumbnailResponse rsp.status.errorCode: " + rsp.status.errorCode);
					if (rsp3.status.errorCode == 0)
					{
						File destDir = new File(SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + "Thumbnail");
						destDir.mkdirs();
						retCode = 0;
						final String target = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + "Thumbnail" + "/" + fileName;
						mbUiThreadHandler.post(new Runnable() {
			        		@Override
			        		public void run() {
			        			if (activityUI != null && !activityUI.isFinishing()){
				        			FileOutputStream os;
									try {
										os = new FileOutputStream(target);
										if (os != null)
										{
											rsp3.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
										}
										os.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
			        			imageView.setImageBitmap(rsp3.bitmap);
			        			imageView.setVisibility(View.VISIBLE);
			        			}
							}
						});
					}
				}
			}
		}
		else if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_DROPBOX)
		{
			AccessTokenPair accessToken = new AccessTokenPair(mbOauth1, mbOauth2);
			AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE , accessToken);
			DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);
           	String source = "/" + cameraID + "/" + sAlarmTimeDate + "/"+ GetFolderByFileType(MY_FILE_TYPE_SNAPSHOT) +  "/" + fileName;
           	Log.e("myu", "source: " + source);
			final DropboxAPI.ThumbSize size = DropboxAPI.ThumbSize.BESTFIT_640x480;
            final DropboxAPI.ThumbFormat format = DropboxAPI.ThumbFormat.JPEG;	
           	File destDir = new File(SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + "Thumbnail");
			destDir.mkdirs();
           	// Final because the posted Runnable reads it after this method returns.
           	final String target = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + "Thumbnail" + "/" + fileName;
            DropboxAPI.DropboxFileInfo fileInfo = null;
            FileOutputStream os;
            boolean isDownloadError = false;
            try {
            	os = new FileOutputStream(target);
                try {
        			if (os != null)
                		fileInfo = mApi.getThumbnail(source, os, size, format, null);
				} catch (DropboxException e) {
					isDownloadError = true;
					e.printStackTrace();
				}
				os.close();
        	} catch (IOException e) {
        		isDownloadError = true;
    			e.printStackTrace();
        	} finally{
        		// Only a complete, non-empty download sets retCode 0 and posts the UI update; the
        		// Runnable then decodes the saved file from disk instead of holding the bitmap in
        		// memory.
        		if (isDownloadError == false && fileInfo != null && fileInfo.getFileSize() > 0)
        		{
        			retCode = 0;
       			
    				mbUiThreadHandler.post(new Runnable() {
    					@Override
    					public void run() {
    						if (activityUI != null && !activityUI.isFinishing()){
    							Drawable drawable = Drawable.createFromPath(target);
    							imageView.setImageDrawable(drawable);
    							imageView.setVisibility(View.VISIBLE);
    						}
    					}
    				});
    			}
        		
        	}
		}
		return retCode;
	}
	
	/**
	 * Downloads the file at filePath into the local video or picture folder, reporting progress
	 * and result through downloadState. For videos it also sends a message with what 2016 on each
	 * progress tick. Baidu returns its own error code, and Dropbox returns 0, -1 or 31066.
	 */
	public int  DownloadFile_account(String cameraID, String fileName, final int fileType, String filePath, final MyDownloadState downloadState)
	{
		Log.e("myu", "DownloadFile_account");
		int retCode = -1;//0-success
		if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_BAIDU)
		{
			BaiduPCSClient api = new BaiduPCSClient();
			api.setAccessToken(mbOauth1);
			String source = filePath;
			Log.e("myu", "download: " + source);
			File destDir = new File(SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType));
			destDir.mkdirs();
			// Writing to a name ending in "_" and renaming only on success means the final name
			// only ever refers to a finished download.
			String target = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType) + "/" + fileName + "_";
			BaiduPCSActionInfo.PCSSimplefiedResponse ret = api.downloadFile(source, target, new BaiduPCSStatusListener() {
				@Override
				public void onProgress(long bytes, long total) {
					Log.e("myu", "download: " + bytes + "/" + total);
					// State 2 with the bytes so far; callbacks arrive about every 500 ms as
					// progressInterval requests.
					downloadState.state = 2;
					downloadState.downloadSize = bytes;
					if (fileType == MY_FILE_TYPE_VIDEO){
						if (mbUiThreadHandler != null) {
		                    Message msg = new Message();
		                    msg.what = 2016;
		                    mbUiThreadHandler.sendMessage(msg);
		                }
					}
				}
				@Override
				public long progressInterval() {
					return 500;
				}
			});
			Log.e("myu", "download rsp: " + ret.errorCode + "    " + ret.message);
			// Baidu's own error code is passed straight back, 0 meaning success.
			retCode = ret.errorCode;
			if (ret.errorCode == 0)
			{
				File tmpFileDownlaoded = new File(target);
				String targetDownloaded = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType) + "/" + fileName;
				File tmpFileRename = new File(targetDownloaded);
				// State becomes 1 whatever renameTo returns.
				tmpFileDownlaoded.renameTo(tmpFileRename);
				downloadState.state = 1;
			}
			else
			{
				// Every nonzero code ends in state -1, whether or not a UI handler is set.
				downloadState.state = -1;
				if (mbUiThreadHandler != null)
				{
					if (retCode == 31066)
					{
						downloadState.state = -1;
					}
			    	else if (retCode == 110)
			    	{
			    		//Access token invalid or no longer valid.
			    		downloadState.state = -1;
			    	}
					else
						downloadState.state = -1;
				}
			}
			
		}
		else if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_DROPBOX)
		{
			AccessTokenPair accessToken = new AccessTokenPair(mbOauth1, mbOauth2);
			AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE , accessToken);
			DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);
			String source = filePath;
			Log.e("myu", "download: " + source);
			File destDir = new File(SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType));
			destDir.mkdirs();
			String target = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType) + "/" + fileName + "_";
			FileOutputStream os = null;
			boolean isDownloadError = false;
            try {
            	os = new FileOutputStream(target);
				if (os != null)
				{
	    			mApi.getFile(source, null, os, new ProgressListener() {
			            @Override
			            public long progressInterval() {
			                // Update the progress bar every half-second or so
			                return 500;
			            }

			            @Override
			            public void onProgress(long bs, long bt) {
			            	downloadState.state = 2;
			            	downloadState.downloadSize = bs;
			            	if (fileType == MY_FILE_TYPE_VIDEO){
								if (mbUiThreadHandler != null) {
				                    Message msg = new Message();
				                    msg.what = 2016;
				                    mbUiThreadHandler.sendMessage(msg);
				                }
							}
			            }
			        });
				}
			} catch (Exception e) {
				e.printStackTrace();
				isDownloadError = true;
				Log.e("myu", "download error" + e.toString());
				// A "404 Not Found" in the exception text becomes 31066, the value DownloadFile
				// treats as not existing; any other failure keeps -1.
				if (e.toString() != null  && e.toString().contains("404 Not Found"))
					retCode = 31066;
				downloadState.state = -1;
			}finally{
        		// If opening the stream threw, os is null, so this block is skipped and the state
        		// stays at -1 from the catch.
        		if (os != null)
        		{
        			try {
						os.close();
						// Clears the state from the last progress tick's 2 before deciding, so
						// only a download with no exception ends at 1 with retCode 0.
						downloadState.state = -1;
	        			if (isDownloadError == false)
	        			{
	        				Log.e("myu", "download completed");
	        				retCode = 0;
	        				File tmpFileDownlaoded = new File(target);
	        				String targetDownloaded = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType) + "/" + fileName;
	        				File tmpFileRename = new File(targetDownloaded);
	        				tmpFileDownlaoded.renameTo(tmpFileRename);
	        				downloadState.state = 1;
	        			}
					} catch (IOException e) {
					}
        		}
        	}
		}
		return retCode;
	}
	
	/**
	 * UI-driven download of a file stored under the given date folder and type folder. Progress,
	 * success and failure are sent as Handler messages tagged with handlerReturn, and the dialog
	 * is shown for snapshots. The return value follows DownloadFile_account: Baidu's code, or 0,
	 * -1 or 31066 for Dropbox.
	 */
	public int  DownloadFile(String cameraID, String fileName, final int fileType, String sAlarmTimeDate, final ProgressDialog myDialog)
	{
		Log.e("myu", "DownloadFile");
		int retCode = -1;//0-success
		if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_BAIDU)
		{
			BaiduPCSClient api = new BaiduPCSClient();
			api.setAccessToken(mbOauth1);
			String source = mbRootPath + "/" + cameraID + "/" + sAlarmTimeDate + "/"+ GetFolderByFileType(fileType) + "/" + fileName;
			Log.e("myu", "download: " + source);
			File destDir = new File(SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType));
			destDir.mkdirs();
			String target = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType) + "/" + fileName + "_";
			BaiduPCSActionInfo.PCSSimplefiedResponse ret = api.downloadFile(source, target, new BaiduPCSStatusListener() {
				@Override
				public void onProgress(long bytes, long total) {
					if (mbUiThreadHandler != null) {
						// For snapshots, show() is posted on every progress tick, so the dialog is
						// shown again each time if it was dismissed mid-download.
						if (myDialog != null && fileType == MY_FILE_TYPE_SNAPSHOT){
							mbUiThreadHandler.post(new Runnable() {
								@Override
								public void run() {
									if (activityUI != null && !activityUI.isFinishing()){
										myDialog.show();
									}
								}
							});
						}
	                    Message msg = new Message();
	                    msg.what = MY_MSG_DOWNLOAD_PROGRESS + handlerReturn;
	                    // Byte counts are cast to int, so values above 2147483647 wrap negative in
	                    // arg1 and arg2.
	                    msg.arg1 = (int) bytes;
	                    msg.arg2 = (int) total;
	                    mbUiThreadHandler.sendMessage(msg);
	                }
				}
				@Override
				public long progressInterval() {
					return 500;
				}
			});
			Log.e("myu", "download rsp: " + ret.errorCode + "    " + ret.message);
			retCode = ret.errorCode;
			if (ret.errorCode == 0)
			{
				File tmpFileDownlaoded = new File(target);
				String targetDownloaded = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType) + "/" + fileName;
				File tmpFileRename = new File(targetDownloaded);
				tmpFileDownlaoded.renameTo(tmpFileRename);
				if (mbUiThreadHandler != null) {
                    Message msg = new Message();
                    msg.what = MY_MSG_DOWNLOAD_OK;
                    msg.arg1 = handlerReturn;
                    mbUiThreadHandler.sendMessage(msg);
                }
			}
			else
			{
				if (mbUiThreadHandler != null)
				{
					// 31066 becomes 3003 and 110 becomes 3005; any other nonzero code becomes
					// 3000, each with handlerReturn in arg1.
					if (retCode == 31066)
					{
						Message msg = new Message();
			            msg.what = MY_MSG_DOWNLOAD_ERROR + 3;//Not Exist
			            msg.arg1 = handlerReturn;
			            mbUiThreadHandler.sendMessage(msg);
					}
			    	else if (retCode == 110)
			    	{
			    		Message msg = new Message();
			            msg.what = MY_MSG_DOWNLOAD_ERROR + 5;//Access token invalid or no longer valid.
			            msg.arg1 = handlerReturn;
			            mbUiThreadHandler.sendMessage(msg);
			    	}
					else{
						Message msg = new Message();
			            msg.what = MY_MSG_DOWNLOAD_ERROR + 0;//Unkown failed
			            msg.arg1 = handlerReturn;
			            mbUiThreadHandler.sendMessage(msg);
					}
				}
			}
			
		}
		else if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_DROPBOX)
		{
			AccessTokenPair accessToken = new AccessTokenPair(mbOauth1, mbOauth2);
			AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE , accessToken);
			DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);
			String source = "/" + cameraID + "/" + sAlarmTimeDate + "/"+ GetFolderByFileType(fileType) + "/" + fileName;
			Log.e("myu", "download: " + source);
			File destDir = new File(SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType));
			destDir.mkdirs();
			String target = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType) + "/" + fileName + "_";
			FileOutputStream os = null;
			boolean isDownloadError = false;;
            try {
            	os = new FileOutputStream(target);
				if (os != null)
				{
	    			// Same temporary-name scheme as the Baidu branch; progress messages use 1000 +
	    			// handlerReturn with byte counts cast to int.
	    			mApi.getFile(source, null, os, new ProgressListener() {
			            @Override
			            public long progressInterval() {
			                // Update the progress bar every half-second or so
			                return 500;
			            }

			            @Override
			            public void onProgress(long bs, long bt) 
			            {
			            	Log.e("myu", "xxx sdownload: " + bs + "/" + bt);
			            	if (mbUiThreadHandler != null) {
								Message msg = new Message();
			                    msg.what = MY_MSG_DOWNLOAD_PROGRESS + handlerReturn;
			                    msg.arg1 = (int) bs;
			                    msg.arg2 = (int) bt;
			                    mbUiThreadHandler.sendMessage(msg);
			                }
			            }
			        });
				}
			} catch (Exception e) {
				e.printStackTrace();
				isDownloadError = true;
				Log.e("myu", "download error" + e.toString());
				// Only the 404 text is told apart here, so the Dropbox branch sends 3003 or 3000
				// and never 3005.
				if (e.toString() != null  && e.toString().contains("404 Not Found"))
					retCode = 31066;
	    		if (mbUiThreadHandler != null)
				{
					if (retCode == 31066)
					{
						Message msg = new Message();
			            msg.what = MY_MSG_DOWNLOAD_ERROR + 3;//Not Exist
			            msg.arg1 = handlerReturn;
			            mbUiThreadHandler.sendMessage(msg);
					}
					else
					{
						Message msg = new Message();
			            msg.what = MY_MSG_DOWNLOAD_ERROR + 0;//Unkown failed
			            msg.arg1 = handlerReturn;
			            mbUiThreadHandler.sendMessage(msg);
					}
				}
			}finally{
        		if (os != null)
        		{
        			try {
						os.close();
	            		// The OK message and rename happen only when the stream opened and getFile
	            		// threw nothing; after a failure the error message from the catch is the
	            		// only one sent.
	            		if (isDownloadError == false)
	        			{
	        				Log.e("myu", "download completed");
	        				retCode = 0;
	        				File tmpFileDownlaoded = new File(target);
	        				String targetDownloaded = SDPath + "/" + "account_wiseye_" + "/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType) + "/" + fileName;
	        				File tmpFileRename = new File(targetDownloaded);
	        				tmpFileDownlaoded.renameTo(tmpFileRename);
	        				if (mbUiThreadHandler != null) {
	                            Message msg = new Message();
	                            msg.what = MY_MSG_DOWNLOAD_OK;
	                            msg.arg1 = handlerReturn;
	                            mbUiThreadHandler.sendMessage(msg);
	                        }
	        			}
					} catch (IOException e) {
					}
        		}
        	}
			
		}
		
		// Dropbox gives 0 on success, 31066 for a 404, and -1 otherwise; Baidu gives its raw error
		// code.
		return retCode;
	}
}
