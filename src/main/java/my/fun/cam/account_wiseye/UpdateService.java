/*
 * Downloads an update package on a background thread, then offers to install it. Progress goes
 * both to a custom notification and to a shared downloading dialog. onStartCommand reads the app
 * name, sequence and save path from the intent, prepares the target file, posts the first
 * notification and starts the thread. The thread posts to the update server and retries once after
 * a fresh server lookup if nothing arrives. It then sends DOWN_OK or DOWN_ERROR to a Handler,
 * which updates the dialog and notification and stops the service. The static mContext and
 * alertDialogDownloading are read but never assigned here, so the starting code must set them
 * first.
 */
package my.fun.cam.account_wiseye;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.ralnoria.provice_center.UserClientServerCollection;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UpdateService extends Service {

    private Notification mNotification;
    private NotificationManager mNotificationManager;

    private PendingIntent pendingIntent;

    /**
     * what-codes passed from the download thread to the Handler in createThread.
     */
    private static final int DOWN_ERROR = 0;
    private static final int DOWN_OK = 1;
    private static final int DOWN_UPDATE = 2;
    /**
     * Milliseconds, applied separately to the connect and read phases.
     */
    private static final int TIMEOUT = 10 * 1000;

    RemoteViews contentView;

    private String app_name;
    private String savePath;
	private String autoSeq;

    /**
     * Shown by the starting code. The Handler rewrites its message with the percentage and
     * dismisses it on success or error.
     */
    public static AlertDialog alertDialogDownloading;
    public static Context mContext = null;
    private Intent updateIntent;

    /**
     * Every notify call uses this id, so each update replaces the same notification instead of
     * adding one.
     */
    private int notification_id = 9999;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any exception, such as a null intent, is swallowed here, so a failed setup simply starts
        // no download thread.
        try {
            app_name = intent.getStringExtra("app_name");
            autoSeq = intent.getStringExtra("autoSeq");
            savePath = intent.getStringExtra("savePath");
            FileUtil.createFile(app_name);
            createNotification();
            createThread();
        } catch (Exception e) {}
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 启动下载线程
     */
    public void createThread() {
        // Created on the thread that calls createThread, which is the main thread when reached
        // from onStartCommand, so dialog and notification work in handleMessage stays on that
        // thread.
        final Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWN_UPDATE:
                        // arg1 holds the percentage already shown in the notification, always a
                        // multiple of 5.
                        alertDialogDownloading.setMessage(getText(R.string.msg_no_exit_while_download)+" "+msg.arg1+"%");
                        break;
                    case DOWN_OK:

                        Log.i("", "Tavi------DOWN_OK----");
                        alertDialogDownloading.dismiss();
                        // Built on mContext, not the service, because the dialog needs the
                        // caller's window.
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext)
		                        .setTitle(R.string.software_innovation)
		                        .setMessage(R.string.msg_download_complete_alert)
		                        .setCancelable(false)
		                        .setPositiveButton(R.string.msg_install_update, 
		                        		new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int which) {
		
		                                Uri uri = Uri.fromFile(FileUtil.updateFile);
		                                Intent intent = new Intent(Intent.ACTION_VIEW);
		                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
		                                // Needed because startActivity runs from the service's
		                                // context, outside any activity task.
		                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                                startActivity(intent);
		                            }
		                        });
                        mBuilder.setIcon(R.drawable.icon_hint);
                        AlertDialog alertDialogInstall = mBuilder.create();
                        alertDialogInstall.show();
                        Uri uri = Uri.fromFile(FileUtil.updateFile);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        // Replaces the pending intent from createNotification, so tapping the
                        // finished notification opens the package installer.
                        pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);
                        // This swaps the custom progress layout for the standard title and text
                        // layout.
                        mNotification.setLatestEventInfo(UpdateService.this, app_name,
                                getText(R.string.down_success_and_install), pendingIntent);
                        Log.i("", "Tavi------mNotification----"+String.valueOf(mNotification));
                        mNotificationManager.notify(notification_id, mNotification);
                        // The notification stays posted after the service stops; only the service
                        // ends.
                        stopSelf();
                        break;
                    case DOWN_ERROR:
                        alertDialogDownloading.dismiss();
                        mNotification.setLatestEventInfo(UpdateService.this, app_name,
                                getText(R.string.download_fail), pendingIntent);
                        mNotificationManager.notify(notification_id, mNotification);
                        stopSelf();
                        break;
                    default:
                        stopSelf();
                        break;
                }
            }
        };
        // Only one message is ever sent from this thread, so a single instance is enough.
        final Message message = new Message();
        new Thread(new Runnable() {
            @Override
            public void run() {
            	// The first attempt uses the cached update server address.
            	long downloadSize = downloadUpdateFile(
                        SystemParameterUtil.getUpdateServerIP(mContext), FileUtil.updateFile.toString(), mHandler);
                Log.i("", "Tavi------downloadSize----"+downloadSize);
                // A result of 0 or below covers both an error (−1) and an empty body (0).
                if(downloadSize <= 0){
                	UserClientServerCollection set = new UserClientServerCollection();
                	// A return of 0 means the name server lookup succeeded. The update server URL
                	// it gives is stored and the download retried once; otherwise the first result
                	// stands.
                	int retTmp = AccountLoginActivity.GetServerCollection(
                			SystemParameterUtil.getNameServerAddress(getApplicationContext()), set);
                	if(retTmp == 0){
                		SystemParameterUtil.setUpdateServerIP(mContext,
                        		set.getmSoftUpdateServer().getServerUrl());
                		downloadSize = downloadUpdateFile(
                                SystemParameterUtil.getUpdateServerIP(mContext), FileUtil.updateFile.toString(), mHandler);
                	}
                }
            	if(downloadSize > 0) {
            		message.what = DOWN_OK;
                    mHandler.sendMessage(message);
                } else {
                	message.what = DOWN_ERROR;
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }
	
///////////////////////////////////////////////////////////////////////
	/***
	 * 自定义更新下载通知栏
	 */
	public void createNotification() {
        Log.i("", "Tavi-----createNotification()-----");
        /**自定义通知栏*/
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotification = new Notification();
        mNotification.icon = R.drawable.ic_download;
        
        // Custom layout with a title, a percent text and a 0–100 progress bar, which
        // downloadUpdateFile updates in place.
        contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
        contentView.setTextViewText(R.id.notificationTitle,
				getText(R.string.downloading));
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        mNotification.contentView = contentView;
		
		// SINGLE_TOP reuses SystemSettingActivity if it is already on top instead of stacking a
		// new one.
		updateIntent = new Intent(this, SystemSettingActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		mNotification.contentIntent = pendingIntent;
        Log.i("", "Tavi------notification_id-----"+notification_id);
        mNotificationManager.notify(notification_id, mNotification);
    }

    /***
     * 下载最新apk
     */
    public long downloadUpdateFile(String serverIP, String file, Handler mHandler) {
        // Progress is reported in steps of this many percent, or every this many reads when the
        // length is unknown.
        int down_step = 5;

        int downloadCount = 0;
        int updateCount = 0;
        long result = -1;
        // The server address is the host part; port and path are fixed.
        String down_url = "http://" + serverIP + ":5080/SoftUpdate/DownLoadSoftPacketAction.action";
        Log.i("", "Tavi-------down_url----"+down_url);
        try {
            URL url = new URL(down_url);

            HttpURLConnection mHttpURLConnection = (HttpURLConnection) url.openConnection();

            mHttpURLConnection.setConnectTimeout(TIMEOUT);
            mHttpURLConnection.setReadTimeout(TIMEOUT);
			mHttpURLConnection.setDefaultUseCaches(false);
			mHttpURLConnection.setUseCaches(false);
            mHttpURLConnection.setDoInput(true);
            // Enabling output makes the request a POST carrying the form body below.
            mHttpURLConnection.setDoOutput(true);
			// Only the last path segment of savePath is sent as the file name.
			String softfilename = splitString(savePath);

            Log.i("", "Tavi-----softfilename----"+softfilename);
            Map<String, String> mumap = new HashMap<String, String>();
			mumap.put("softfilename", softfilename);
			mumap.put("savepath", savePath);
            mumap.put("publicid", autoSeq);
            mumap.put("type", "1");
            

            StringBuffer mustringBuffer = new StringBuffer();
			// HashMap order is unspecified, so the fields can go in any order. Only the values are
			// URL-encoded, as UTF-8.
			for(Map.Entry<String, String> myentry : mumap.entrySet()){
				mustringBuffer.append(myentry.getKey()).append("=").append(
				URLEncoder.encode(myentry.getValue(),"utf-8")).append("&");
            }
            // Drops the trailing '&'. The map always holds four entries, so the buffer is never
            // empty.
            mustringBuffer.deleteCharAt(mustringBuffer.length() - 1);
            Log.i("", "Tavi----mustringBuffer----"+mustringBuffer);
			
			// The encoded text is pure ASCII, so the byte count matches the Content-Length sent.
			byte[] mudata = mustringBuffer.toString().getBytes();
            Log.i("", "Tavi-----mudata----" + mudata.length);
            mHttpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            mHttpURLConnection.setRequestProperty("Content-Length", String.valueOf(mudata.length));
			OutputStream outStream = mHttpURLConnection.getOutputStream();
            InputStream inputStream = null;
            OutputStream outputStream = null;
            PowerManager.WakeLock wl = null;
            try {
            outStream.write(mudata);
			// getContentLength is −1 when the server gives no length; that case takes the
			// byte-count branch below.
			int totalSize = mHttpURLConnection.getContentLength();
            Log.i("", "Tavi-----totalSize----" + totalSize);
            // Only 404 is rejected here. Other error codes make getInputStream throw, and both
            // paths end in −1.
            if (mHttpURLConnection.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
			inputStream = mHttpURLConnection.getInputStream();

            // false truncates any earlier partial download instead of appending.
            outputStream = new FileOutputStream(file, false);

            byte[] buffer = new byte[1024];
            int readSize = 0;
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running for the read loop; the finally block
			// releases it.
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
			wl.acquire();
            while ((readSize = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readSize);
                downloadCount += readSize;
                Log.i("", "Tavi-----downloadCount*100/totalSize---"+downloadCount+" "+totalSize+" "+(downloadCount*100/totalSize-down_step)+"-----"+updateCount);

                // Unknown length: every fifth read of up to 1024 bytes shows the byte count, and
                // the bar stays at 0.
                if (totalSize == -1) {
                    updateCount++;

                    if (updateCount == down_step) {
                        updateCount = 0;
                        //通往用户通知栏百分比数量变化处
                        contentView.setTextViewText(R.id.notificationPercent, downloadCount+"bytes");
                        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
                        mNotificationManager.notify(notification_id, mNotification);
                    }
                } else if (updateCount == 0 || downloadCount * 100 / totalSize - down_step >= updateCount) {
                    updateCount += down_step;
                    Log.i("", "Tavi------updateCount-----"+updateCount);
                    //通往用户通知栏百分比数量变化处
                    contentView.setTextViewText(R.id.notificationPercent, updateCount+"%");
                    contentView.setProgressBar(R.id.notificationProgress, 100, updateCount, false);
                    mNotificationManager.notify(notification_id, mNotification);

                    // A new Message per update, because one instance cannot be queued twice.
                    Message tmpMsg = new Message();
                    tmpMsg.what = DOWN_UPDATE;
                    tmpMsg.arg1 = updateCount;
                    mHandler.sendMessage(tmpMsg);
                }
            }
            } finally {
                if (wl != null) {
                    wl.release();
                }
                if (mHttpURLConnection != null) {
                    mHttpURLConnection.disconnect();
                }
                outStream.close();
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }

            // The number of bytes written. It is 0 for an empty body, which the caller treats as
            // failure.
            result = downloadCount;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure (bad URL, timeout, 404, I/O) yields −1.
            result = -1;
        }
        return result;

    }
	/**
	 * Returns the text after the last '/'. For "/sdcard/app/x.apk" that is "x.apk"; a string with
	 * no '/' comes back whole. Every loop pass assigns the same last element, and a null str
	 * throws, which downloadUpdateFile turns into −1.
	 */
	public String splitString(String str) {
		String[] names = str.split("\\/");
		String length = "";
		for (int i = 0; i < names.length; i++) {
			Log.i("", "Tavi-----names---"+names[i]);
			length = names[names.length-1];
		}
		Log.i("", "Tavi----resultnames---"+length);
		return length;
	}

}
