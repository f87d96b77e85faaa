package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.ValtaBex.AV.AudioWrapper;
import com.ValtaBex.AV.VideoForPhone;
import com.ValtaBex.Core.AlarmConfigure;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.ErrorCode;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;
import com.ValtaBex.Core.StreamPlayer;
import com.ValtaBex.Core.VIFBitrateWarningMsg;
import com.ValtaBex.Core.VIF_DEF;
import com.example.androidalarmtarget_account.AlarmTargetAndroid;
import com.example.androidalarmtarget_account.AlarmTargetManager;
import com.ralnoria.p2p.P2P_Socket;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

// Camera viewing activity: routes connection, alarm, user-list and playback
// events through its message handler.
public class VideoForMap extends Activity implements VIF_DEF, SurfaceHolder.Callback {
    private Toast toastPTZ = null;
    /**
     * Static and shared across instances. The value 1 enables the one-time PTZ hint.
     */
    public static int cameraPTZAbility = 1;
    /**
     * Static. A value of 0 allows auto-snapshots, and 2 lets the playback clock advance.
     */
    public static int isRecPlay = 0;
    int numSnap = 0;
    Context mContext = this;
    TextView textRecCurTime = null;
    SeekBar barRec = null;
    int buttonPTZState = 0;
    ZoomControls zoomControls;
    ImageButton snapshot;

    ImageButton buttonPTZ;
    ImageButton buttonPTZAdd;
    ImageButton buttonPTZLock;
    ImageButton buttonPTZUnlock;
    ImageButton buttonPTZ1;
    ImageButton buttonPTZ2;
    ImageButton buttonPTZ3;
    TextView zoom_percentage;
    LinearLayout layoutMenuBottom;
    LinearLayout layoutSetPTZ;
    TextView realTimeMbps;
    ImageView signalIntensity;
    private ImageView alarmImage;
    Timer timer;
    int vState;
    ImageButton videoState;
    /**
     * Static so the settings and record-list activities can use the same driver. It is replaced
     * when the connection closes.
     */
    public static CameraDriver mCameraDriver = null;
    public NVSConnection mNVSConnection;

    /**
     * Copied into mNVTInfo.TicketUser when a P2P socket connects. It must be at least as long as
     * that array.
     */
    byte[] myCameraDirectKey;
    private final String SNAP_DIR_PATH = "account_wiseye_/"+"snap";

    private final int MY_MESSAGE_SEND_CAPTURED_AUDIO = 1225001;

    private final int MSG_CONNECT_TO_NVT = 17000;

    private final int MSG_CONNECT_LOCAL_CAMERA = 17001;
    private final int MSG_START_WAITTING_ANIM = 17002;
    private final int MSG_GET_MEDIABYTE = 17003;
    private final int MSG_WAITTINGDIALOG_DISMISS = 17004;
    private final int MSG_CONNECT_NVT_FAILED = 17005;
    private final int MSG_SET_MIC_STATUS = 17006;
    private final int MSG_SET_SOUND_STATUS = 17007;
    private final int MSG_REQUEST_VIDEO_SETTINGS = 17008;
    private final int MSG_ZOOM_IN=17015;
    private final int MSG_ZOOM_OUT=17016;
    private final int MSG_SET_CRUISE=17017;
    private final int MSG_SET_3GSIGNAL_INTENSITY =17022;
    private final int MSG_TIMERTASK=17023;
    /**
     * The handler matches this id with the literal label 1702399, so both must change together.
     */
    private final int MSG_TIMERTASK2=1702399;

    private final int MSG_CONNECTION_FINISH_SUCCESSED = 17039;
    private final int MSG_CONNECTION_CLOSE = 17040;
    private final int MSG_NVT_SEIZED = 17041;
    private final int MSG_USER_SEIZED = 17042;
    private final int MSG_HAS_NOT_CONNECT_CAMERA = 17043;
    private final int MY_MSG_ASK_VIDEO = 199999;
    final int MSG_SNAPSHOT_REC = 99882;
    final int MSG_SNAPSHOT = 17050;
    final int MSG_IMG_SAVED_SUCCESS = 17051;
    final int MSG_IMG_SAVED_FAILURE = 17052;
    final int MSG_NO_SDCARD = 17053;
    final int MSG_SDCARD_SPACE_NOT_ENOUGH = 17054;

    final int MSG_USER_LIST = 17061;
    final int MSG_ADD_USER = 17062;
    final int MSG_SHOW_USER_INFO = 17063;
    final int MSG_MODIFY_USER_INFO = 17064;
    final int MSG_MODIFY_USER_PWD = 17065;
    final int MSG_DELETE_USER = 17066;
    final int MSG_DISMISS_USER_DIALOG = 17067;
    final int MSG_OPERATION_FAILURE = 17068;

    final int MSG_M_ADDUSER = 17070;
    final int MSG_M_UPDATEUSER = 17071;
    final int MSG_M_DELUSER = 17072;
    final int MSG_M_GETUSER = 17073;
    final int MSG_M_NOUSERS = 17074;
    final int MSG_SET_MODIFYING_USER_TEXT = 17075;

    final int MSG_VIDEO_START = 17080;

    String currentconnCamID = "";
    private boolean isDisConnect = false;
    boolean isRunBack = false;
    boolean isStartAudioCapture = false;
    private boolean ToVideoSettingFlag = false;
    int Bit_Rate = 0;
    int Video_Type = -1;
    boolean Auto_Flag = false;
    int Bitrate_Count = 0;
    int Total_Bitrate = 0;
    boolean ReConnectFlag = false;
    NVTInfo mNVTInfo = new NVTInfo();
    byte[] Ticket = new byte[16];
    boolean isConnectionFinishFlag = false;
    VIFBitrateWarningMsg mVIFBitrateWarningMsg = new VIFBitrateWarningMsg();
    private boolean isAlarm = false;

    DialogUtil mWaittingDialog;
    private Dialog addUserDlg;
    private Dialog modifyUserInfoDlg;
    private Dialog modifyPwdDlg;
    private int alarmImageState = 1;
    private boolean isMute = true;
    private boolean isMICEnable = false;
    private boolean isSecurityEnable = false;
    private AlarmConfigure mAlarmConfigure = null;

    private boolean isDirectlyLocal = false;
    private boolean isDirectlyExternal = false;

    private StreamPlayer mStreamPlay = new StreamPlayer();
    private VideoForPhone mVideoProcess = null;
    private AudioWrapper mAudioProcess = null;
    private SurfaceHolder mLocalVideoSurfaceHolder = null;
    private int mDigitalZoom = 0;
    Socket LocalIpSocket = null;
    Socket ExternalIpSocket = null;
    String isShare = "";
    String LocalIp;

    private String alarmserverIP;
    private String alarmpassword;

    private int alarmretAddResult;

    private AlarmTargetAndroid alarmTargetAndroid = new AlarmTargetAndroid();
    private int tmpMenuI = 0;

    AlertDialog mAlertDialog = null;
    CameraDriverMsgHandler mEventHandler;

    /**
     * Message ids assigned here are matched in the handler below by literal case labels (17076 to
     * 17079, 17082, 17083, 17088 to 17092, 17097, 17099 to 17102, 170951, 170952, 170961, 25001,
     * 99901, 99999). Changing a value here without also changing its label means that case never
     * fires.
     */
    public VideoForMap() {
        MSG_SET_MODIFYING_PWD_TEXT = 17076;
        MSG_SET_DELETING_USER_TEXT = 17077;
        MSG_SET_CONNECTING_LIST_TEXT = 17078;
        MSG_SET_ADDING_USER_TEXT = 17079;
        MSG_VIDEO_STOP = 17081;
        MSG_VIDEO_SET_SUCCESS = 17082;
        MSG_VIDEO_SET_FAILURE = 17083;
        MSG_VIDEO_RECORD_REMAIN_TIME = 17084;
        MSG_VIDEO_RECORD_EXTEND_TIME = 17085;
        MSG_VIDEO_RECORD_TIME_END = 17086;
        MSG_VIDEO_RECORD_DISPLAY = 17087;
        MSG_RESET_VIDEO_RECORD_STATE = 17088;
        MSG_REQUEST_SETTINGS = 99901;
        MSG_VIDEO_ALARM = 17089;
        MSG_DISMISS_ALARM_IMAGE = 17090;
        MSG_FLOW_CONTROL = 17091;
        MSG_VIDEO_ALARM_NOTIFICATION = 17092;
        MSG_CONNECT_DIRECTLY = 17093;
        MSG_REQUEST_RELAY_KEY = 17094;
        MSG_RECONNECT_NVT = 17095;
        MSG_RECONNECT = 170951;
        MSG_CONNECTION_CLOSE_DIALOG = 170952;
        MSG_AUTO_ADJUST = 17096;
        MSG_BITRATE_VISIBLITY = 170961;
        MSG_CAMERA_SENSOR = 170962;
        MSG_SHOW_CONTROL_LAYOUT = 170963;
        MSG_DISMISS_CONTROL_LAYOUT = 170964;
        MSG_VIDEO_PLAY_CONTROL = 170965;
        MSG_DEAL_VIDEO_PROGRESS = 170966;
        MSG_STOP_VIDEO_PLAY = 170967;
        MSG_CONNECT_DIRECTLY_LOCAL = 17097;
        MSG_CONNECT_DIRECTLY_EXTERNAL = 17098;
        MSG_ALREADY_REGISTERED = 17099;
        MSG_REGISTERED_SUCCESS = 17100;
        MSG_ALAEMRET_PROBLEM = 17101;
        MSG_ALAEMRET_USERORPWD_ERROR = 17102;
        MSG_GET_ALARM_SETTING = 25001;
        MSG_SET_ALARM_LEVEL = 25002;
        MSG_SET_VIDEO_QUALITY = 30001;
        isHD = false;
        MY_MSG_SNAPSHOT = 99999;
        iBPS = 0;
        listBPS = new ArrayList<>();

        // Built with the no-argument Handler constructor, so it is bound to the looper of the
        // thread running this constructor. All the view updates below depend on that being the
        // main thread.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                Log.e("tuv", "videoformap2 handleMessage isFinishing" + isFinishing());
                // Once the activity is finishing, every message is dropped. This also ends the
                // self-reposting loops: media polling, alarm blink, auto-snapshot, playback clock
                // and video request.
                if (isFinishing()) {
                    return;
                }
                Log.e("tuv", "mHandler handleMessage" + msg.what);
                switch (msg.what) {

                    case 101: {
                        Log.i("", "Orin: NVS_CLOSE VideoForMap");
                        mWaittingDialog.hideWaittingDlg();
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.HINT)
                                .setMessage(R.string.NVS_connection_close)
                                .setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Unregistering mEventHandler from both the driver
                                                // and the connection before finish() keeps further
                                                // driver events from reaching this finishing
                                                // activity.
                                                mCameraDriver.RemoveMessageHandle(mEventHandler);
                                                mNVSConnection.RemoveMessageHandle(mEventHandler);
                                                // Clearing isAlarm and removing the pending
                                                // MSG_VIDEO_ALARM stops the blink loop from
                                                // reposting.
                                                if (isAlarm) {
                                                    isAlarm = false;
                                                    mHandler.removeMessages(MSG_VIDEO_ALARM);
                                                    stopAlarmRing();
                                                    Log.i("", "Orin has removed");
                                                }
                                                stopVoiceViberate();
                                                finish();
                                            }
                                        }).show();
                        break;
                    }
                    case 201: {
                        Handler h = this;
                        // Removes pending 54321 messages from this handler's queue only. The 54321
                        // sent on connection close goes to mEventHandler, which is a separate
                        // queue.
                        h.removeMessages(54321);
                        mHandler.sendEmptyMessage(MSG_WAITTINGDIALOG_DISMISS);

                        // msg.arg1 carries the failure code, which is shown through
                        // ErrorCode.CodeMessage.
                        String Str = getText(R.string.NVT_connection_failed) + "("
                                + ErrorCode.CodeMessage(msg.arg1) + "), "
                                + getText(R.string.whether_ReConnect);
                        // Only one retry prompt is kept: one still showing is dismissed before the
                        // new one is built.
                        if (mAlertDialog != null && mAlertDialog.isShowing())
                            mAlertDialog.dismiss();
                        mAlertDialog = new AlertDialog.Builder(VideoForMap.this)
                                .setTitle(R.string.HINT)
                                .setMessage(Str)
                                .setPositiveButton(R.string.ReConnect_Immediately,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // ReConnectFlag is set before the relay-key request
                                                // is posted to mEventHandler.
                                                ReConnectFlag = true;
                                                mWaittingDialog
                                                        .setWaittingText(R.string.connecting_to_camera);
                                                mWaittingDialog.showWaittingDlg();
                                                mHandler.sendEmptyMessage(MSG_START_WAITTING_ANIM);
                                                mEventHandler.sendEmptyMessage(MSG_REQUEST_RELAY_KEY);
                                            }
                                        })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                        break;
                    }
                    // This case ends the activity the same way as case 101. The user-seized case
                    // below does the same and also finishes ListForMap's activity if one is
                    // registered.
                    case MSG_NVT_SEIZED:
                    {
                        String str_seized = getText(R.string.NVT_SEIZED_BY_OTHER_USER) + "("
                                + ErrorCode.CodeMessage(msg.arg1) + ")";
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.HINT)
                                .setMessage(str_seized)
                                .setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                mCameraDriver.RemoveMessageHandle(mEventHandler);
                                                mNVSConnection.RemoveMessageHandle(mEventHandler);
                                                stopVoiceViberate();
                                                if (isAlarm) {
                                                    isAlarm = false;
                                                    mHandler.removeMessages(MSG_VIDEO_ALARM);
                                                    stopAlarmRing();
                                                    Log.i("", "Orin has removed");
                                                }
                                                finish();
                                            }
                                        }).show();
                        break;
                    }
                    // On close, a fresh CameraDriver replaces the static one. The new instance is
                    // handed to the settings and record-list activities so they stop using the
                    // closed driver.
                    case MSG_CONNECTION_CLOSE: {
                        mWaittingDialog.hideWaittingDlg();
                        isDisConnect = true;

                        try {
                            mCameraDriver = new CameraDriver();
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        mCameraDriver.AddMessageHandle(mEventHandler);
                        AccountSettingAdvanceActivity.mCameraDriver = mCameraDriver;
                        AccountSettingAdvanceActivity.mEventHandler = mEventHandler;
                        AccountCameraRecordListActivity.mCameraDriver = mCameraDriver;
                        // Clearing isfirstvideo keeps the media poll from requesting alarm
                        // settings until video arrives again. It also lets MY_MSG_ASK_VIDEO keep
                        // asking for video.
                        if (mStreamPlay != null) {
                            mStreamPlay.isfirstvideo = false;
                        }
                        mEventHandler.sendEmptyMessage(54321);

                        break;
                    }
                    case MSG_USER_SEIZED: {
                        log("MSG_USER_SEIZED");
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.HINT)
                                .setMessage(R.string.ERRSTR_VIFS_CONNECTION_SEIZED)
                                .setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                mCameraDriver.RemoveMessageHandle(mEventHandler);
                                                Log.i("", "Tavi----mCameraDriver----");
                                                mNVSConnection.RemoveMessageHandle(mEventHandler);
                                                Log.i("", "Tavi----mNVSConnection----");

                                                Log.i("", "Tavi----Login-----");
                                                if (ListForMap.ListForMapActivity != null)
                                                    ListForMap.ListForMapActivity.finish();

                                                if (isAlarm) {
                                                    isAlarm = false;
                                                    mHandler.removeMessages(MSG_VIDEO_ALARM);
                                                    stopAlarmRing();
                                                    Log.i("", "Orin has removed");
                                                }
                                                stopVoiceViberate();
                                                finish();
                                            }
                                        }).show();
                        break;
                    }

                    case 170961:
                    {
                        if (!SystemParameterUtil.isDisplayMediaRate(mContext)) {
                            realTimeMbps.setVisibility(View.GONE);

                        } else {

                            realTimeMbps.setVisibility(View.VISIBLE);

                        }
                        break;
                    }

                    case MSG_WAITTINGDIALOG_DISMISS: {
                        // The hint shows only while toastPTZ is null, and this case sets it. It
                        // therefore appears at most once for as long as the field keeps its value.
                        if (cameraPTZAbility == 1 && toastPTZ == null) {
                            toastPTZ = Toast.makeText(VideoForMap.this, R.string.my_ptz_hint,
                                    Toast.LENGTH_SHORT);
                            toastPTZ.show();
                            Message tmpMessage = new Message();
                            tmpMessage.obj = toastPTZ;
                            // Handled by the 4958145 case at the end of this switch, which cancels
                            // the toast in msg.obj. This cuts the hint off after 2 seconds.
                            tmpMessage.what = 4958145;
                            sendMessageDelayed(tmpMessage, 2000);

                        }

                        mWaittingDialog.hideWaittingDlg();
                        break;
                    }
                    case MSG_START_WAITTING_ANIM: {
                        mWaittingDialog.startWaiteAnim();
                        break;
                    }

                    case MSG_CONNECT_TO_NVT: {
                        Log.e("tuv", "MSG_CONNECT_TO_NVT");
                        mWaittingDialog.setWaittingText(R.string.connecting_to_camera);

                        mWaittingDialog.showWaittingDlg();
                        // The animation is started from its own message, after showWaittingDlg()
                        // has returned.
                        mHandler.sendEmptyMessage(MSG_START_WAITTING_ANIM);

                        break;
                    }

                    // Resets the auto-snapshot counter and starts the MY_MSG_SNAPSHOT chain after
                    // 1 second.
                    case 8888: {
                        Log.e("tuv", "First recv 8888");
                        numSnap = 0;
                        Message msgDelayed = new Message();
                        msgDelayed.what = MY_MSG_SNAPSHOT;
                        mHandler.sendMessageDelayed(msgDelayed, 1000);
                        break;
                    }

                    case MSG_SET_3GSIGNAL_INTENSITY: {
                        // msg.arg1 is passed on as the signal level. Visibility follows the user's
                        // display setting.
                        set3GSinalIntensity(msg.arg1);
                        if (!SystemParameterUtil.isDisplay3GSignal(mContext)) {
                            signalIntensity.setVisibility(View.GONE);

                        } else {
                            signalIntensity.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case MSG_TIMERTASK:
                        // Only a timer message whose arg1 still equals tmpMenuI closes the menu;
                        // any other value is ignored. The control overlay is then hidden 3 seconds
                        // later through MSG_TIMERTASK2.
                        if (msg.arg1 == tmpMenuI) {
                            closeOptionsMenu();
                            mHandler.sendEmptyMessageDelayed(MSG_TIMERTASK2, 3 * 1000);
                        }
                        break;

                    case MSG_GET_MEDIABYTE: {

                        // This poll keeps going only while a driver exists. It reposts itself
                        // every second at the bottom of this block, so a null driver ends the loop
                        // until something posts it again.
                        if (mCameraDriver != null) {
                            // Obtained before the work so that this same message can be reposted
                            // at the end.
                            Message gnrsMsg = obtainMessage(MSG_GET_MEDIABYTE, 0, 0, null);
                            int b = mCameraDriver.GetMediaStreamBitRate();
                            // Converts the driver's value to kbps with integer math. For example,
                            // 32000 gives 32000 * 8 / 1024 = 250. The product b * 8 overflows int
                            // once b passes about 268 million.
                            int bps = (int) (b * 8 / 1024);
                            int numBPS = 10;

                            // Moving average of the bitrate over the last numBPS samples
                            if (listBPS.size() < numBPS) {
                                listBPS.add(bps);
                            } else {
                                listBPS.set(iBPS, bps);
                            }
                            iBPS = (iBPS + 1) % numBPS;
                            double allBPS = 0;
                            for (int i = 0; i < listBPS.size(); i++) {
                                allBPS += listBPS.get(i);
                            }
                            if (listBPS.size() > 0) {
                                bps = (int) (allBPS / listBPS.size());
                            }

                            Log.e("tuv", "bps new " + bps);
                            // The string comparison is always true, so the displayed rate never
                            // exceeds 256 kbps. The ring buffer still keeps the uncapped samples.
                            if ("Wiseye".equals("Wiseye") && bps > 256) {
                                bps = 256;
                            }

                            Random r = new Random();
                            float n = r.nextInt(200);
                            float n1 = r.nextInt(50);
                            float n2 = r.nextInt(100);
                            float n3 = r.nextInt(10);
                            // This branch runs only after video has started and while the
                            // connection is not marked closed.
                            if (mStreamPlay != null && mStreamPlay.isfirstvideo && !isDisConnect) {
                                Log.e("tuv", "MSG_WAITTINGDIALOG_DISMISS xxx" + mStreamPlay.isfirstvideo + " " + isDisConnect);
                                if (mWaittingDialog != null && mWaittingDialog.isShowing()) {
                                    mHandler.sendEmptyMessage(MSG_GET_ALARM_SETTING);
                                    // The alarm and PTZ configuration request goes out first. The
                                    // waiting dialog is hidden 2.5 s later.
                                    mHandler.sendEmptyMessageDelayed(MSG_WAITTINGDIALOG_DISMISS,
                                            2500);
                                }
                                // In auto mode each averaged sample is added to Total_Bitrate, and
                                // mEventHandler is asked to adjust. The running sum is not reset
                                // here.
                                if (Auto_Flag) {
                                    Total_Bitrate += bps;
                                    Log.i("", "Orin:Total_Bitrate:" + Total_Bitrate);
                                    Message autoMsg = new Message();
                                    autoMsg.what = MSG_AUTO_ADJUST;
                                    mEventHandler.sendMessage(autoMsg);

                                }
                                mCameraDriver.Get3GSignalStrength();
                            }
                            double tmpMB = CameraDriver.numByteRecv;
                            // Converts bytes to MiB. For example, 5,767,168 bytes prints as "5.50"
                            // with the "0.00" pattern.
                            tmpMB = tmpMB / 1024 / 1024;
                            DecimalFormat df = new DecimalFormat("0.00");
                            Log.e("tuv", "tmpMB " + tmpMB + " " + df.format(tmpMB));
                            String str = VideoForMap.this.getString(R.string.bps) + ": "
                                    + Integer.toString(bps) + " kbps ";
                            str += VideoForMap.this.getString(R.string.dataflow) + ": "
                                    + df.format(tmpMB) + "MB";
                            if (mP2PFlag) {
                                str += "[P2P]";
                            }
                            realTimeMbps.setText(str);
                            sendMessageDelayed(gnrsMsg, 1000);

                        }

                        break;
                    }

                    case MSG_IMG_SAVED_SUCCESS: {
                        Toast.makeText(mContext, R.string.img_saved_success, Toast.LENGTH_SHORT)
                                .show();
                        break;

                    }
                    case MSG_IMG_SAVED_FAILURE: {
                        Toast.makeText(mContext, R.string.img_saved_failure, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case MSG_NO_SDCARD: {
                        Toast.makeText(mContext, R.string.img_saved_no_sdcard, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    case MSG_SDCARD_SPACE_NOT_ENOUGH: {
                        Toast.makeText(mContext, R.string.sdcard_space_not_enough, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    // Dismisses only the first dialog found showing, checked in the order user
                    // info, password, add user. All three dialog fields must be non-null here.
                    case MSG_DISMISS_USER_DIALOG: {
                        mHandler.sendEmptyMessage(MSG_WAITTINGDIALOG_DISMISS);
                        if (modifyUserInfoDlg.isShowing()) {
                            modifyUserInfoDlg.dismiss();
                        } else if (modifyPwdDlg.isShowing()) {
                            modifyPwdDlg.dismiss();
                        } else if (addUserDlg.isShowing()) {
                            addUserDlg.dismiss();
                        }
                        break;
                    }
                    case MSG_OPERATION_FAILURE: {
                        // The waiting and user dialogs are closed before the error, with its code
                        // text, is shown.
                        mHandler.sendEmptyMessage(MSG_DISMISS_USER_DIALOG);
                        String operationMsg = getText(R.string.operation_failure) + "("
                                + ErrorCode.CodeMessage(msg.arg1) + ")";
                        showAlertDialog(operationMsg);
                        break;
                    }

                    // After each user change the local list is updated first, then the list dialog
                    // is shown again.
                    case MSG_M_ADDUSER: {
                        mHandler.sendEmptyMessage(MSG_WAITTINGDIALOG_DISMISS);
                        Log.i("adduser", "msg_m_addusr");
                        updateAddUserList();
                        showUserListLocalDialog();
                        break;
                    }
                    case MSG_M_UPDATEUSER: {
                        mHandler.sendEmptyMessage(MSG_WAITTINGDIALOG_DISMISS);
                        if (modifyUserInfoDlg.isShowing()) {
                            modifyUserInfoDlg.dismiss();
                        } else if (modifyPwdDlg.isShowing()) {
                            modifyPwdDlg.dismiss();
                        }
                        updateUserList();
                        showUserListLocalDialog();
                        break;
                    }
                    case MSG_M_DELUSER: {
                        mHandler.sendEmptyMessage(MSG_WAITTINGDIALOG_DISMISS);
                        updateDeleteUserList();
                        showUserListLocalDialog();
                        break;
                    }
                    case MSG_M_GETUSER: {
                        mHandler.sendEmptyMessage(MSG_WAITTINGDIALOG_DISMISS);
                        showUserListFromNVSDialog();
                        break;
                    }
                    case MSG_M_NOUSERS: {
                        mHandler.sendEmptyMessage(MSG_WAITTINGDIALOG_DISMISS);
                        showNoUserListDialog();
                        break;
                    }
                    // These cases are the MSG_SET_*_TEXT ids from the constructor. Each one shows
                    // the waiting dialog with its own text and starts the animation.
                    case MSG_SET_MODIFYING_USER_TEXT:
                        mWaittingDialog.setWaittingText(R.string.modifying_user);
                        mWaittingDialog.showWaittingDlg();
                        mHandler.sendEmptyMessage(MSG_START_WAITTING_ANIM);
                        break;
                    case 17076:
                        mWaittingDialog.setWaittingText(R.string.modifying_user_pwd);
                        mWaittingDialog.showWaittingDlg();
                        mHandler.sendEmptyMessage(MSG_START_WAITTING_ANIM);
                        break;
                    case 17077:
                        mWaittingDialog.setWaittingText(R.string.deleting_user);
                        mWaittingDialog.showWaittingDlg();
                        mHandler.sendEmptyMessage(MSG_START_WAITTING_ANIM);
                        break;
                    case 17078:
                        mWaittingDialog.setWaittingText(R.string.get_users);
                        mWaittingDialog.showWaittingDlg();
                        mHandler.sendEmptyMessage(MSG_START_WAITTING_ANIM);
                        break;

                    case 17079:
                        mWaittingDialog.setWaittingText(R.string.adding_user);
                        mWaittingDialog.showWaittingDlg();
                        mHandler.sendEmptyMessage(MSG_START_WAITTING_ANIM);
                        break;

                    // Record request succeeded. The button is re-enabled, and vState flips between
                    // 0 and 1 along with its icon; afterwards a vState of 1 shows the stop icon.
                    // Any other vState leaves the icon and state unchanged.
                    case 17082: {
                        if (!videoState.isClickable())
                            videoState.setClickable(true);
                        if (vState == 1) {
                            Log.i("videostate", "Orin:videostate icon set start");
                            videoState.setImageResource(R.drawable.icon_record);
                            vState = 0;
                        } else if (vState == 0) {
                            Log.i("videostate", "Orin:videostate icon set stop");
                            videoState.setImageResource(R.drawable.icon_record_stop);
                            vState = 1;
                        }

                        break;
                    }
                    // Record request failed. The button is re-enabled and the code text is shown,
                    // but vState does not change.
                    case 17083: {
                        if (!videoState.isClickable())
                            videoState.setClickable(true);
                        String TmpStr = getText(R.string.record_set_failure) + "("
                                + ErrorCode.CodeMessage(msg.arg1) + ")";
                        Toast.makeText(mContext, TmpStr, Toast.LENGTH_SHORT).show();
                        break;

                    }
                    case 17088:
                        if (!videoState.isClickable())
                            videoState.setClickable(true);
                        break;

                    // arg1 is a zoom step from -6 to 6, mapped to a fixed percentage. The steps
                    // are uneven: -4 is 50% and 4 is 150%. Any other value leaves the previous
                    // text in place. Zoom out uses the same table.
                    case MSG_ZOOM_IN: {
                        switch (msg.arg1) {
                            case -6:
                                zoom_percentage.setText("25%");
                                break;
                            case -5:
                                zoom_percentage.setText("35%");
                                break;
                            case -4:
                                zoom_percentage.setText("50%");
                                break;
                            case -3:
                                zoom_percentage.setText("65%");
                                break;
                            case -2:
                                zoom_percentage.setText("75%");
                                break;
                            case -1:
                                zoom_percentage.setText("85%");
                                break;
                            case 0:
                                zoom_percentage.setText("100%");
                                break;
                            case 1:
                                zoom_percentage.setText("115%");
                                break;
                            case 2:
                                zoom_percentage.setText("125%");
                                break;
                            case 3:
                                zoom_percentage.setText("135%");
                                break;
                            case 4:
                                zoom_percentage.setText("150%");
                                break;
                            case 5:
                                zoom_percentage.setText("165%");
                                break;
                            case 6:
                                zoom_percentage.setText("175%");
                                break;

                        }
                        break;
                    }
                    case MSG_ZOOM_OUT: {
                        switch (msg.arg1) {
                            case -6:
                                zoom_percentage.setText("25%");
                                break;
                            case -5:
                                zoom_percentage.setText("35%");
                                break;
                            case -4:
                                zoom_percentage.setText("50%");
                                break;
                            case -3:
                                zoom_percentage.setText("65%");
                                break;
                            case -2:
                                zoom_percentage.setText("75%");
                                break;
                            case -1:
                                zoom_percentage.setText("85%");
                                break;
                            case 0:
                                zoom_percentage.setText("100%");
                                break;
                            case 1:
                                zoom_percentage.setText("115%");
                                break;
                            case 2:
                                zoom_percentage.setText("125%");
                                break;
                            case 3:
                                zoom_percentage.setText("135%");
                                break;
                            case 4:
                                zoom_percentage.setText("150%");
                                break;
                            case 5:
                                zoom_percentage.setText("165%");
                                break;
                            case 6:
                                zoom_percentage.setText("175%");
                                break;

                        }
                        break;
                    }
                    case 17091: {
                        Log.i("", "Orin id:" + mVIFBitrateWarningMsg.NvtId);
                        Log.i("", "Orin lim:" + mVIFBitrateWarningMsg.limitation);
                        // Shows the limit from mVIFBitrateWarningMsg; a limitation of 512 ends the
                        // text with "<512Kbps".
                        String str = getText(R.string.Flow_Warning) + "<" + mVIFBitrateWarningMsg.limitation + "Kbps";
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.WARNING)
                                .setMessage(str)
                                .setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                            }
                                        }).show();

                        break;
                    }
                    case 17092: {
                        log("MSG_VIDEO_ALARM_NOTIFICATION");
                        if (isAlarm) {

                        }

                        break;
                    }
                    case 17090: {
                        alarmImage.setVisibility(View.INVISIBLE);
                        break;
                    }

                    // Alarm blink. While isAlarm is set, the image is shown and this message
                    // reposts every 500 ms, with alarmImageState alternating between 1 and 2.
                    // Clearing isAlarm ends the loop on its next run.
                    case 17089: {
                        Message msgTmp = obtainMessage(MSG_VIDEO_ALARM, 0, 0, null);
                        if (isAlarm) {
                            alarmImage.setVisibility(View.VISIBLE);
                            if (alarmImageState == 1) {
                                alarmImage.setImageResource(R.drawable.account_video_hd_red);
                                alarmImageState = 2;
                            } else {
                                alarmImage.setImageResource(R.drawable.account_video_hd_red);
                                alarmImageState = 1;
                            }
                            sendMessageDelayed(msgTmp, 500);
                        }
                        break;
                    }

                    // Direct LAN connection to LocalIp on port 9996 using the ticket user key. The
                    // existing connection is dropped first.
                    case 17097: {
                        Log.i("", "Tavi------MSG_CONNECT_DIRECTLY_LOCAL----");
                        if (mCameraDriver != null)
                            mCameraDriver.DisConnect();
                        Log.i("", "Tavi-----Camera had disConnect----");
                        mCameraDriver.ConnectCameraDirectly(LocalIp, 9996, "",
                                mNVTInfo.TicketUser, 1);
                        prepareForVideo();
                        // mP2PFlag adds the "[P2P]" tag to the rate display.
                        mP2PFlag = true;
                        isDirectlyLocal = true;
                        break;
                    }
                    case 17099:
                        Toast.makeText(mContext, R.string.alarm_center_register_already, Toast.LENGTH_SHORT).show();
                        break;
                    case 17100:
                        Toast.makeText(mContext, R.string.alarm_center_register_success, Toast.LENGTH_SHORT).show();
                        break;
                    case 17101:
                        Toast.makeText(mContext, R.string.alarm_center_network_or_server_problem,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 17102:
                        Toast.makeText(mContext, R.string.alarm_center_username_or_pwd_error, Toast.LENGTH_SHORT)
                                .show();
                        break;

                    case 170951: {
                        Log.i("", "Orin: REconnect message");

                        break;

                    }
                    case 170952: {
                        Log.i("", "Orin: Close Dialog");

                        break;
                    }
                    // Auto-snapshot. numSnap counts only ticks after the first video frame,
                    // snapshots are taken at counts 1 to 7, and the chain stops reposting once the
                    // count reaches 8. Before the first frame it keeps polling every 800 ms
                    // without counting. A null mVideoProcess ends the chain.
                    case 99999: {
                        if (mVideoProcess != null) {
                            Log.e("tuv", "8888 " + numSnap);
                            if (mStreamPlay != null && mStreamPlay.isfirstvideoFrame) {
                                numSnap++;
                            }
                            if (numSnap < 8) {
                                if (mStreamPlay != null && mStreamPlay.isfirstvideoFrame) {
                                    Log.e("tuvflow", "auto snap " + numSnap);
                                    // During record playback the snapshot is skipped, but the tick
                                    // still counts toward the limit of 8.
                                    if (isRecPlay == 0) {
                                        snapshot(mVideoProcess.getCurrentVideoFrame(), 1);
                                    }
                                }
                                Message msgDelayed = new Message();
                                msgDelayed.what = MY_MSG_SNAPSHOT;
                                mHandler.sendMessageDelayed(msgDelayed, 800);
                            }
                        }
                        break;
                    }

                    // Playback clock, running every second while isRecPlay is non-zero. The bar
                    // and time advance only when isRecPlay is 2, so other non-zero values pause
                    // the display without stopping the loop. Progress is clamped to the bar's max.
                    case 98765:
                        if (isRecPlay != 0) {
                            if (isRecPlay == 2) {
                                int iBar = barRec.getProgress() + 1;
                                if (iBar > barRec.getMax()) {
                                    iBar = barRec.getMax();
                                }
                                barRec.setProgress(iBar);
                                // Formats as mm:ss: 125 gives "02:05". Minutes do not wrap at 60,
                                // so 3700 gives "61:40".
                                int nMin = iBar / 60;
                                int nSec = iBar % 60;
                                textRecCurTime.setText(String.format("%02d:%02d", nMin, nSec));
                            }
                            sendEmptyMessageDelayed(98765, 1000);
                        }
                        break;

                    // Repeats EnableVideoData(1) every second until the first video arrives or the
                    // driver is null.
                    case MY_MSG_ASK_VIDEO:
                        if (mStreamPlay != null && !mStreamPlay.isfirstvideo && mCameraDriver != null) {
                            mCameraDriver.EnableVideoData(1);
                            mHandler.sendEmptyMessageDelayed(MY_MSG_ASK_VIDEO, 1000);
                        }
                        break;

                    // P2P socket connected; the message is acted on only when arg2 is 0. The
                    // current connection is dropped before reconnecting over the new socket.
                    case 621001: {
                        Log.e("tuv", "p2p ClientConnectCallback.P2P_MSG_SOCKET_CONNECTED " + msg.arg2);
                        if (mCameraDriver != null && msg.arg2 == 0) {
                            P2P_Socket s = (P2P_Socket) msg.obj;
                            mCameraDriver.DisConnect();
                            Log.e("tuv", "P2P_MSG_SOCKET_CONNECTED mNVTInfo.TicketUser  " + mNVTInfo.TicketUser);
                            if (mNVTInfo.TicketUser != null) {
                                // Overwrites the ticket key in place from myCameraDirectKey. That
                                // array must be at least as long as TicketUser.
                                for (int iKey = 0; iKey < mNVTInfo.TicketUser.length; iKey++) {
                                    mNVTInfo.TicketUser[iKey] = myCameraDirectKey[iKey];
                                    Log.e("tuv", "P2P_MSG_SOCKET_CONNECTED mNVTInfo.TicketUser " + iKey);
                                }
                            }
                            mCameraDriver.ConnectCameraDirectly(s.GetSocket(), "", mNVTInfo.TicketUser, 1);
                            mP2PFlag = true;
                            Log.i("P2P-Android", "Connect to P2P----." + s.GetSocket());
                        }
                        break;
                    }
                    // Hides the control overlay and cancels the timer only when buttonPTZState is
                    // 0 and the zoom controls are visible. isMenuOn is cleared whenever
                    // buttonPTZState is 0.
                    case 1702399:
                        if (buttonPTZState == 0) {

                            if (zoomControls.isShown()) {
                                zoomControls.hide();

                                snapshot.setVisibility(View.GONE);

                                buttonPTZState = 0;
                                buttonPTZ.setVisibility(View.GONE);
                                layoutMenuBottom.setVisibility(View.GONE);
                                layoutSetPTZ.setVisibility(View.GONE);
                                buttonPTZ1.setVisibility(View.GONE);
                                buttonPTZ2.setVisibility(View.GONE);
                                buttonPTZ3.setVisibility(View.GONE);
                                buttonPTZAdd.setVisibility(View.GONE);
                                buttonPTZLock.setVisibility(View.GONE);
                                buttonPTZUnlock.setVisibility(View.GONE);
                                zoom_percentage.setVisibility(View.GONE);
                                if (timer != null)
                                    timer.cancel();

                            }
                            isMenuOn = false;
                            LinearLayout layout;
                            layout = (LinearLayout) VideoForMap.this
                                    .findViewById(R.id.data_layout);
                        }
                        break;

                    // Requests both alarm and PTZ configuration. The media poll posts this once
                    // video has started.
                    case 25001: {
                        Log.e("tuv", "GetAlarmConfigure");
                        mCameraDriver.GetAlarmConfigure();
                        mCameraDriver.GetPTZConfigure();
                        break;
                    }

                    // Hands the driver, handler and share flag to the settings activity through
                    // its static fields before starting it. The LAN and record flags are set to 0.
                    case 99901: {
                        AccountSettingAdvanceActivity.mCameraDriver = mCameraDriver;
                        AccountSettingAdvanceActivity.isLAN = 0;
                        AccountSettingAdvanceActivity.isOpenRec = 0;
                        AccountSettingAdvanceActivity.mEventHandler = mEventHandler;
                        AccountSettingAdvanceActivity.isShare = isShare;

                        Intent intent = new Intent(VideoForMap.this,
                                AccountSettingAdvanceActivity.class);
                        startActivity(intent);

                        break;
                    }

                    case 4958145:
                        ((Toast) msg.obj).cancel();
                        break;

                }
            }
        };

        isMenuOn = false;
        // Registers alarmTargetAndroid with the alarm server at alarmserverIP. Only a result of 0
        // reports success; any other result posts nothing from here.
        AddTarget = new Runnable() {
            public void run() {
                Log.i("", "Tavi-----addtarget----");
                AlarmTargetManager alarmTargetManager = new AlarmTargetManager();

                alarmTargetManager.setServerIP(alarmserverIP);

                alarmretAddResult = alarmTargetManager.AddAlarmTarget(alarmTargetAndroid,
                        alarmpassword);
                Log.i("", "Tavi----alarmretAddResult---" + alarmretAddResult);

                if (alarmretAddResult == 0)
                    mHandler.sendEmptyMessage(MSG_REGISTERED_SUCCESS);
            }
        };
        // Connection state starts cleared. mP2PFlag is set only by the direct LAN and P2P socket
        // connections.
        m_ConnectObj = null;
        mP2PCallback = null;
        mP2PFlag = false;
    }

    /**
     * Always returns false; the lookup only logs the class of the top activity. get(0) throws if
     * getRunningTasks returns an empty list.
     */
    public boolean isTopActivity(String activityName) {
        Log.e("tuv", "isTopActivity " + activityName);
        boolean isTop = false;

        ActivityManager am = (ActivityManager) getSystemService(
                Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        Log.d("topActivity",
                "CURRENT Activity ::"
                        + taskInfo.get(0).topActivity.getClassName());

        return isTop;
    }
}
