package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ValtaBex.AV.AudioWrapper;
import com.ValtaBex.AV.VideoForPhone;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.RecPlaybackStartResponse;
import com.ValtaBex.Core.RecordPlayCtrlParam;
import com.ValtaBex.Core.StreamPlayer;
import com.ValtaBex.Core.VIF_DEF;
import com.ValtaBex.Core.VideoSettings;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Activity that shows a camera's live stream or a remote recording playback, switching between the
 * two layouts by isRecPlay.
 */
public class VideoForMap extends Activity implements VIF_DEF, SurfaceHolder.Callback
{
    private SurfaceHolder mLocalVideoSurfaceHolder;
    CameraDriverMsgHandler mEventHandler;
    private StreamPlayer mStreamPlay;

    public static CameraDriver mCameraDriver = null;
    Context mContext = this;

    private VideoForPhone mVideoProcess;
    private AudioWrapper mAudioProcess;
    NotificationManager mNotificationManager;
    HandlerThread mHandlerThread;
    dbHelper SQLHelper;
    SQLiteDatabase db;
    private boolean ToVideoSettingFlag;

    FrameLayout layoutRecPlay = null;
    RelativeLayout layoutLive = null;
    public static int isRecPlay = 0;
    public static RecPlaybackStartResponse mRPSR = null;
    TextView textRecName = null;
    TextView textRecTotalTime = null;
    SeekBar barRec = null;
    protected static String recordName = null;
    public static int recordMark = -1;
    String mapFlag;

    private boolean isDisConnect;

    String currentconnCamID;
    boolean isRunBack;
    private Handler mHandler;

    public NVSConnection mNVSConnection;
    private boolean isMute;
    private boolean isAlarm;
    private int mDigitalZoom;

    String isShare;

    public void showAlertDialog(String msg)
    {
        new AlertDialog.Builder(mContext).setTitle(R.string.HINT).setMessage(msg).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();}

    public void showAlertDialog(int msg)
    {
        new AlertDialog.Builder(mContext).setTitle(R.string.HINT).setMessage(msg).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();}



    void log(String msg) {
        Log.i("", "Neo: " + msg);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        Log.i("", "Neo:surfaceChanged");
        mLocalVideoSurfaceHolder = holder;
        mVideoProcess.setSurfaceHolder(mLocalVideoSurfaceHolder);
    }


    public void surfaceCreated(SurfaceHolder holder)
    {
        Log.i("", "Neo:surfaceCreated");
        mLocalVideoSurfaceHolder = holder;
        mVideoProcess.setSurfaceHolder(mLocalVideoSurfaceHolder);
        mStreamPlay.SetVideoDisplayCallback( mVideoProcess);
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.i("", "Neo:surfaceDestroyed");
        mLocalVideoSurfaceHolder = null;
    }

    public void OnClickMyBack(View view)
    {
        if(isRecPlay != 0)
        {
            OnClickEndRec(null);
        }
        else
        {
            if(mHandlerThread.getLooper() != null)
            mHandlerThread.getLooper().quit();

            if (mapFlag.equals("1")) {
                Log.i("", "Neo mapFlag:" + mapFlag);
                if(isAlarm == true)
                {
                    isAlarm = false;
                    mHandler.removeMessages(17089);
                    stopAlarmRing();
                    Log.i("", "Neo has removed");
                }
                clearVideoCache();
                mStreamPlay.Stop();
                mCameraDriver.RemoveMessageHandle(mEventHandler);
                if (mNVSConnection != null) mNVSConnection.RemoveMessageHandle(mEventHandler);
                mCameraDriver.DisConnect();
                stopVoiceViberate();
                finish();
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Only the first back press is handled, so holding the key does not repeat the teardown;
        // returning true keeps the system from finishing the activity by default.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {



            // While a recording is playing, back ends playback instead of leaving the screen.
            if(isRecPlay != 0)
            {
                OnClickEndRec(null);
            }

            else
            {
                // The handler thread's looper is quit before any other teardown.
                if(mHandlerThread.getLooper() != null)
                    mHandlerThread.getLooper().quit();

                // Only when mapFlag is "1" is the stream stopped and the activity finished;
                // otherwise back does nothing more here.
                if (mapFlag.equals("1")) {
                    Log.i("", "Neo mapFlag:" + mapFlag);
                    if(isAlarm == true)
                    {
                        isAlarm = false;
                        mHandler.removeMessages(17089);
                        stopAlarmRing();
                        Log.i("", "Neo has removed");
                    }
                    // Handlers are detached from the driver and the connection before DisConnect.
                    clearVideoCache();
                    mStreamPlay.Stop();
                    mCameraDriver.RemoveMessageHandle(mEventHandler);
                    if (mNVSConnection != null) mNVSConnection.RemoveMessageHandle(mEventHandler);
                    mCameraDriver.DisConnect();
                    stopVoiceViberate();
                    finish();
                }
            }
            return true;


        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Messages are handled on whatever looper is passed in, not necessarily the UI thread.
     */
    class CameraDriverMsgHandler extends Handler implements Runnable
    {


        public CameraDriverMsgHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void run() {

        }

    }


    public void showNotification(int icon, String tickertext, String title, String content)
    {
        int notification_id = 22222;
        Notification notification = new Notification(icon, tickertext, System.currentTimeMillis());
        // Both settings give -1, which sets every default; when only one is on, 1 is sound and 2
        // is vibrate.
        if(SystemParameterUtil.isHomeWarningSound(mContext) && SystemParameterUtil.isHomeWarningVibrate(mContext))
            notification.defaults = -1;
        else
        {
            if(SystemParameterUtil.isHomeWarningSound(mContext))
                notification.defaults = 1;
            if(SystemParameterUtil.isHomeWarningVibrate(mContext))
                notification.defaults = 2;
        }
        Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
        NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Both sides are fixed literals, so the test is always false and the target is always
        // AccountLoginActivity.
        if("Wiseye".equals("AlarmSecur")|| "Wiseye".equals("CloudAlarmCam"))
            NotifyIntent.setClass(getApplicationContext(), Login.class);
        else
            NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
        NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent, 0);
        notification.setLatestEventInfo(this, title, content, pt);
        // Id 22222 is the same one used in onPause and cancelled in onStart, so this replaces the
        // background notice.
        mNotificationManager.notify(notification_id, notification);
    }

    /**
     * Characters 0 to 255 count as 1 and all others as 3; for example "ab" plus one CJK character
     * gives 5.
     */
    public int getWordCount(String s)
    {
        int length = 0;
        for(int i = 0; i < s.length(); i ++)
        {
            int ascii = Character.codePointAt(s, i);
            if(ascii >=0 && ascii <=255)
                length ++;
            else
                length += 3;
        }
        return length;
    }

    public String realmToIP(String realm)
    {
        InetAddress address = null;
        try
        {
            address = InetAddress.getByName(realm);
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
        // InetAddress.toString is "host/literal", so index 1 is the numeric address; returns null
        // when the name does not resolve.
        return address != null ? address.toString().split("/")[1] : null;
    }

    // Converts a little-endian int address into dotted notation
    public static String IntToIP(int intIP)
    {
        // Expects a top byte of at least 0x01, so the hex form has 7 or 8 digits.
        String ip;
        String ip_tmp = Integer.toHexString(intIP);
        char[] char_ip = ip_tmp.toCharArray();
        // toHexString drops a leading zero, so the lowest octet has one digit, e.g. 0x0101A8C0
        // becomes "101a8c0" and then 192.168.1.1.
        if(char_ip.length == 7)
        {
            String first =  String.valueOf(char_ip[0]);
            String second = String.valueOf(char_ip[1])+String.valueOf(char_ip[2]);
            String third = String.valueOf(char_ip[3])+String.valueOf(char_ip[4]);
            String fourth =String.valueOf(char_ip[5])+String.valueOf(char_ip[6]);
            ip = Integer.parseInt(fourth,16)+"."+Integer.parseInt(third,16)+"."+Integer.parseInt(second,16)+"."+Integer.parseInt(first,16);
        }
        else
        {
            String first = String.valueOf(char_ip[0])+String.valueOf(char_ip[1]);
            String second = String.valueOf(char_ip[2])+String.valueOf(char_ip[3]);

            String third = String.valueOf(char_ip[4])+String.valueOf(char_ip[5]);
            String fourth =String.valueOf(char_ip[6])+String.valueOf(char_ip[7]);
            ip = Integer.parseInt(fourth,16)+"."+Integer.parseInt(third,16)+"."+Integer.parseInt(second,16)+"."+Integer.parseInt(first,16);
        }
        Log.i("","Neo : ip :"+ip);
        return ip;
    }

    /**
     * Maps positions 0 to 6 to 32 times 2 to the power of progress; any other position gives an
     * empty string.
     */
    public String SeekBarToBitrate(int progress)
    {
        String s = "";
        switch (progress)
        {
            case 0:
                s = "32";
                break;
            case 1:
                s = "64";
                break;
            case 2:
                s = "128";
                break;
            case 3:
                s = "256";
                break;
            case 4:
                s = "512";
                break;
            case 5:
                s = "1024";
                break;
            case 6:
                s = "2048";
                break;
        }
        return s;
    }

    /**
     * Rounds up to the next step, e.g. 100 gives 2 (128); 32 or less gives 0, and so does anything
     * above 2048 because no branch matches.
     */
    public int BitrateToSeekBar(int Bitrate)
    {
        int i = 0;
        if(Bitrate > 32)
        {
            if(Bitrate <= 64)i = 1;
            else if(Bitrate <= 128)i = 2;
            else if(Bitrate <= 256)i = 3;
            else if(Bitrate <= 512)i = 4;
            else if(Bitrate <= 1024)i = 5;
            else if(Bitrate <= 2048)i = 6;
        }
        return i;
    }

    /**
     * A higher type needs a higher progress for the same rate, and type 2 stops at 20; e.g.
     * progress 3 gives "20" for type 0 and "15" for type 1. An unknown type gives "".
     */
    public String BitrateRelatedFramerate(int progress, int type)
    {
        String s = "";
        switch(type)
        {
            case 0:
                s = progress < 2 ? "8" : progress < 3 ? "15" : progress < 4 ? "20" : "30";
                break;
            case 1:
                s = progress < 3 ? "8" : progress < 4 ? "15" : progress < 5 ? "20" : "30";
                break;
            case 2:
                s = progress < 4 ? "8" : progress < 5 ? "15" : "20";
                break;
        }
        return s;
    }

    public String getLocaldeviceId(Context _context)
    {
        TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        Log.i("", "Draco-----deviceId-----" + deviceId);
        if(deviceId == null || deviceId.trim().length() == 0)
        {
            // Fall back to the WLAN MAC address
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            // Colons become 'a', so "00:11:22:33:44:55" ends as
            // "account_wiseye_00a11a22a33a44a55"; null if neither id nor MAC is available.
            deviceId = mac != null ? mac.replaceAll(":", "a") : null;
        }
        if(deviceId != null && deviceId.trim().length() > 0)
            deviceId = "account_wiseye_" + deviceId;
        return deviceId;
    }



    private void backSetVideoSetting()
    {
        VideoSettings mVideoSettings = new VideoSettings();
        Cursor c = SQLHelper.selectVideoQuality(db,currentconnCamID);
        // No saved settings for this camera means nothing is sent.
        if(c.getCount()==0)return;
        int hight=0,width=0;
        c.moveToFirst();
        while (c.isAfterLast() == false)
        {

            // Columns 2 to 5 hold bit rate, frame rate, dynamic adjust and the resolution name.
            int code_rate = c.getInt(2);
            int frame_rate = c.getInt(3);
            int DynamicAdjust = c.getInt(4);
            String r_p = c.getString(5);
            Log.i("","Draco---code_rate--"+code_rate+"---frame_rate--"+frame_rate+"--DynamicAdjust--"+DynamicAdjust+"--r_p--"+r_p);
            mVideoSettings.mBitRate = code_rate;
            mVideoSettings.mFrameRate = frame_rate;
            // An unrecognised resolution name leaves height and width at the previous row's
            // values, or 0.
            if(r_p.equals("QVGA"))
            {
                hight = 240; width = 320;
            }
            else if(r_p.equals("VGA/D1"))
            {
                hight = 480; width = 640;
            }
            else if(r_p.equals("720P"))
            {
                hight = 720; width = 1280;
            }
            mVideoSettings.mResHeight = hight;
            mVideoSettings.mResWidth = width;
            mVideoSettings.mDynamicAdjust = DynamicAdjust;
            ToVideoSettingFlag = false;

            int v_s_r = -1;
            // Settings are sent only while connected and when a driver exists.
            if(isDisConnect == false)
            {
                if(mCameraDriver != null)
                    v_s_r = mCameraDriver.SetVideoSettings(mVideoSettings);
                if(v_s_r == 0)
                    Log.i("","Draco-----setting succss-----delete---"+currentconnCamID);
            }
            c.close();
            c.moveToNext();
        }
    }

    protected void onPause()
    {
        log("VideoForMap: OnPause");
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top activity of the front task is checked.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        // The background notice is posted only when isSystemActivtiy reports false for the top
        // activity; isRunBack records that it was posted.
        if(!ValtaBexApplication.isSystemActivtiy(cn))
        {
            int notification_id = 22222;
            Notification notification = new Notification(R.drawable.icon72, getText(R.string.app_name), System.currentTimeMillis());
            notification.defaults = Notification.DEFAULT_SOUND;
            Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
            NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            if("Wiseye".equals("AlarmSecur")|| "Wiseye".equals("CloudAlarmCam"))
                NotifyIntent.setClass(getApplicationContext(), Login.class);
            else
                NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
            NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent, 0);
            notification.setLatestEventInfo(this, getText(R.string.app_name), getText(R.string.app_name) + " " + getText(R.string.is_running), pt);
            mNotificationManager.notify(notification_id, notification);
            isRunBack = true;
        }
        super.onPause();

    }

    protected void onStop()
    {


        Log.e("myu", "VideoForMap: OnStop");
        // Video and audio data are turned off while not visible; onStart and onResume turn them
        // back on.
        mHandler.removeMessages(17003);
        mCameraDriver.EnableVideoData(0);
        mCameraDriver.EnableAudioData(0);
        super.onStop();


    }


    @Override
    protected void onDestroy(){
        Log.e("myu", "VideoForMap: onDestroy");
        mVideoProcess = null;
        mAudioProcess.DisableAudioPlayer();

        mAudioProcess = null;
        mStreamPlay = null;
        // The message handler is detached before the driver reference is dropped.
        mCameraDriver.RemoveMessageHandle(mEventHandler);
        if (mNVSConnection != null) mNVSConnection.RemoveMessageHandle(mEventHandler);
        // Other activities keep the same driver in static fields, so they are cleared here too.
        InternetWarningActivity.mCameraDriver = null;
        AccountSettingAdvanceActivity.mCameraDriver = null;
        InternetVideoManageActivity.mCameraDriver = null;
        mContext = null;
        mCameraDriver = null;
        super.onDestroy();
    }
    protected void onResume()
    {

        log("VideoForMap: OnResume");
        if (ToVideoSettingFlag) {
            ToVideoSettingFlag = false;

        }


        // Audio follows isMute; video is always re-enabled.
        mCameraDriver.EnableVideoData(1);
        if(isMute == false) {
            mCameraDriver.EnableAudioData(1);
        } else  {
            mCameraDriver.EnableAudioData(0);
        }
        mDigitalZoom = -1;
        mEventHandler.sendEmptyMessage(17015);

        super.onResume();
        if(isRecPlay != 0)
        {
            // State 1 means playback just started, so the bar restarts at 0 and the state moves to
            // 2; later resumes keep the bar position.
            if(isRecPlay == 1)
            {
                barRec.setProgress(0);
                isRecPlay = 2;
            }
            layoutLive.setVisibility(View.GONE);
            layoutRecPlay.setVisibility(View.VISIBLE);
            textRecName.setText(recordName);
            Log.e("myu", "mRPSR.playtime"+ mRPSR.playtime);
            // playtime is in seconds, e.g. 125 shows "02:05".
            int nMin = (int)(mRPSR.playtime / 60);
            int nSec = (int)(mRPSR.playtime % 60);
            textRecTotalTime.setText(String.format("%02d:%02d", nMin, nSec));
            barRec.setMax((int)mRPSR.playtime);
            mHandler.sendEmptyMessageDelayed(98765, 1000);

        }
        else
        {
            layoutLive.setVisibility(View.VISIBLE);
            layoutRecPlay.setVisibility(View.GONE);
        }



    }

    public void OnClickRecSnap(View view)
    {
        mEventHandler.sendEmptyMessage(99882);
    }

    public void OnClickEndRec(View view)
    {
        // Cleared first so a later back press takes the normal exit path.
        isRecPlay = 0;
        // The layout change is posted to the UI thread because this may be called from elsewhere.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                layoutLive.setVisibility(View.VISIBLE);
                layoutRecPlay.setVisibility(View.GONE);
            }
        });

        RecordPlayCtrlParam mRecordParam = new RecordPlayCtrlParam(-1);
        int retCancelPlay = mCameraDriver.RequestPlayRemoteRecordCtrl(mRPSR.pid, 1, mRecordParam, recordMark);
        Log.e("myu", "retCancelPlay " + retCancelPlay);
        // The driver and flags are handed over through static fields before the settings screen
        // opens with request code 1.
        AccountSettingAdvanceActivity.mCameraDriver = mCameraDriver;
        AccountSettingAdvanceActivity.isLAN = 0;
        AccountSettingAdvanceActivity.isOpenRec = 1;
        AccountSettingAdvanceActivity.isShare = isShare;
        Intent intent = new Intent(VideoForMap.this, AccountSettingAdvanceActivity.class);
        startActivityForResult(intent, 1);
    }

    protected void onStart()
    {
        log("VideoForMap: OnStart");
        isRunBack = false;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the background notice posted in onPause.
        mNotificationManager.cancel(22222);
        // Any pending 17003 is removed first so only one stays queued.
        mHandler.removeMessages(17003);
        mHandler.sendEmptyMessage(17003);
        Log.e("myu", "mCameraDriver " + mCameraDriver);
        mCameraDriver.EnableVideoData(1);
        if(isMute == false) {
            mCameraDriver.EnableAudioData(1);
        } else  {
            mCameraDriver.EnableAudioData(0);
        }
        mHandler.sendEmptyMessageDelayed(199999, 1000);
        super.onStart();
    }
}
