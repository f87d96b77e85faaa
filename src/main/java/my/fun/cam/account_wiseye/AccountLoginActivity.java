/*
 * Runs the login screen of a camera account app: an optional web splash or guide, then a login
 * form with a captcha image, saved passwords and an auto-login path, plus startup work that
 * resolves server addresses, checks for a newer version and starts or stops the push-message
 * service. Each network call runs on a worker thread and posts a Message to a handler created on
 * the UI thread. Each request takes a new value of the static requestSeq and carries it in arg2,
 * and the handler drops any reply whose arg2 no longer matches; that is how cancelled or
 * superseded requests are ignored.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ValtaBex.Core.ErrorCode;
import com.example.androidalarmtarget_account.MQTTService;
import com.example.androidalarmtarget_account.NotificationActivity;
import com.example.demotest.GuideActivity;
import com.ralnoria.ad.AdPlatformClient;
import com.ralnoria.ad.Advertisement;
import com.ralnoria.cam_ctrl.CameraCtrlClient;
import com.ralnoria.provice_center.ProviceCenterClient;
import com.ralnoria.provice_center.UserClientServerCollection;
import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.LoginResult;
import com.ralnoria.usersysclient.UserSysClient;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountLoginActivity extends Activity implements Animation.AnimationListener {


    /**
     * When true, onCreate shows the bundled or downloaded ad page in a WebView and then decides
     * between the guide and the form. When false, it shows an empty ImageView for three seconds
     * instead. It also gates the second version-label fill in createStart.
     */
    static boolean account_VERSION = true;

    dbHelper SQLHelper;
    SQLiteDatabase db;

    /**
     * Update details that getServerVersion copies from the server's version list. They are passed
     * as extras to UpdateService, the upgrade screen and the camera list. They are static so that
     * the static UpdateAlert can read them without an instance.
     */
    static String autoSeq = "";
    static String savepath = "";

    public static AlertDialog.Builder alert = null;
    /**
     * The update prompt last shown by UpdateAlert. onPause dismisses it so the dialog does not
     * stay attached to a window that is going away.
     */
    public static AlertDialog tmpDialog = null;
    /**
     * Set to true when a successful login closes a still-showing upgrade screen, and to false when
     * no upgrade screen was showing.
     */
    public static boolean isUpgrade = false;
    static String updateversion = "";
    static String updatedes = "";
    /**
     * The what code that getServerVersion posts from its worker thread to mHandler when the server
     * has a higher version than the installed one.
     */
    final int MSG_UPDATE = 1010;
    static public AlertDialog alertDialogDownloading;
    /**
     * Filled in onServiceConnected and cleared in onServiceDisconnected. connectAlarmServer and
     * disconnectAlarmServer test it for null, so a call made before binding completes only writes
     * the preference.
     */
    public static MQTTService mBoundService;
    /**
     * Created in createStart only when serviceMerged is 0. doBindService does nothing while this
     * is null, so the order between creating it and binding matters.
     */
    public static ServiceConnection mConnection = null;
    /**
     * Holds what bindService returned, so doUnbindService unbinds only after a bind that
     * succeeded, and at most once per bind.
     */
    static boolean mIsBound;
    /**
     * True while a captcha or login request is in flight. onPause removes the wait dialog but
     * leaves this flag set, so onResume can put the dialog back. Replies and back-key cancels
     * clear it.
     */
    private static boolean isProgress = false;
    /**
     * True while the upgrade screen opened by mHandler is in front. A successful login reads it to
     * decide whether that screen must be closed first.
     */
    public boolean isUpgradeShow = false;

    private static final String TAG = AccountLoginActivity.class.getSimpleName();

    private ValtaBexApplication mValtaBexApplication;

    /**
     * Subfolder of getFilesDir used both as the WebView database and app-cache path in initWebView
     * and as the folder clearWebViewCache deletes. Both places must use the same name.
     */
    private final static String APP_CACAHE_DIRNAME = "/webcache";

    WebView mWebView;

    /**
     * Builds and shows an update prompt listing the new version name and description. mycontext
     * must be an Activity, because the positive button casts it to change window flags. Accepting
     * starts UpdateService with the app name, autoSeq and savepath, then shows a notice asking the
     * user not to exit during the download. The context and that notice are stored in
     * UpdateService's static fields before the notice is shown. Declining only dismisses the
     * prompt.
     */
    public static void UpdateAlert(final Context mycontext) {

        alert = new AlertDialog.Builder(mycontext);
        alert.setTitle(mycontext.getText(R.string.software_innovation))
                .setMessage(
                        mycontext.getText(R.string.new_version) + "\n"
                                + mycontext.getText(R.string.version_name)
                                + updateversion + "\n"
                                + mycontext.getText(R.string.version_des)
                                + updatedes + "\n"
                                + mycontext.getText(R.string.sure_to_innovation))
                .setPositiveButton(mycontext.getText(R.string.innovation),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                ((Activity) mycontext)
                                        .getWindow()
                                        .setFlags(
                                                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                                                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                                Intent updateIntent = new Intent(mycontext, UpdateService.class);
                                updateIntent.putExtra("app_name", mycontext.getResources().getString(R.string.app_name));
                                updateIntent.putExtra("autoSeq", autoSeq);
                                updateIntent.putExtra("savePath", savepath);
                                mycontext.startService(updateIntent);

                                AlertDialog.Builder mBuilder = new AlertDialog.Builder(mycontext)
                                        .setTitle(R.string.software_innovation)
                                        .setMessage(R.string.msg_no_exit_while_download);
                                mBuilder.setIcon(R.drawable.icon_hint);
                                alertDialogDownloading = mBuilder.create();

                                // Both statics are assigned before show(), so UpdateService can
                                // already reach the notice dialog by the time it is visible.
                                UpdateService.mContext = mycontext;
                                UpdateService.alertDialogDownloading = alertDialogDownloading;

                                alertDialogDownloading.show();
                            }

                        })
                .setNegativeButton(mycontext.getText(R.string.cancle_innovation),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
        tmpDialog = alert.create();
        Log.e("myu","alert update2: ");
        Log.e("myu","alert update: " + tmpDialog);
        tmpDialog.show();
    }
    /**
     * A mutable holder that the captcha worker fills in RequestCode and sends as msg.obj. tmpBMP
     * stays null when the server returned no picture; in that case arg1 is -1 and the handler does
     * not read it.
     */
    public class MyBitmap {
        public Bitmap tmpBMP = null;
    }
    /**
     * This handler is a field, so it is bound to the thread that constructs the activity, which is
     * the UI thread. getServerVersion posts MSG_UPDATE to it from a worker thread. It opens
     * AccountUpgradeActivity with request code 9999 unless the activity is finishing, and sets
     * isUpgradeShow first so that a later login success knows to close that screen.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.e("myu","accountlogin2 handleMessage isFinishing" + isFinishing());
            if(!isFinishing()) {
                switch (msg.what) {
                    case MSG_UPDATE:
                        Log.e("myu", "alert update1: " + alert);
                        isUpgradeShow = true;
                        Intent intent = new Intent(AccountLoginActivity.this, AccountUpgradeActivity.class);
                        intent.putExtra("app_name", getResources().getString(R.string.app_name));
                        intent.putExtra("autoSeq", autoSeq);
                        intent.putExtra("savePath", savepath);
                        intent.putExtra("updateDescribe", updatedes);
                        startActivityForResult(intent, 9999);
                        break;
                }
            }
        };
    };
    Context mContext = this;
    /**
     * Sequence number of the latest auto-login request. It starts at -1, so it matches no
     * requestSeq until AutoLogin assigns one. Comparing it with requestSeq tells whether the
     * request that failed or was cancelled is the auto login.
     */
    static int requestSeqLogin2 = -1;
    /**
     * Incremented by each new captcha or login request and by a back-key cancel. The handler acts
     * only on a message whose arg2 equals the current value. Example: a captcha request takes 1,
     * then a login takes 2; a late captcha reply carrying arg2 1 is dropped.
     */
    static int requestSeq = 0;
    String deviceID = "";
    ImageView mImageView = null;
    /**
     * Each conversion adds 0.5 before the int cast, which truncates, so positive results round to
     * the nearest whole number. Example: dip2px(10, 1.5) gives 15.5, which becomes 15; px2dip(10,
     * 1.5) gives 6.67 plus 0.5, which is 7.17 and becomes 7.
     */
    public static class DisplayUtil {
        /**
         * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
         */
        public static int px2dip(float pxValue, float scale) {
            return (int) (pxValue / scale + 0.5f);
        }

        /**
         * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
         */
        public static int dip2px(float dipValue, float scale) {
            return (int) (dipValue * scale + 0.5f);
        }

        /**
         * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
         */
        public static int px2sp(float pxValue, float fontScale) {
            return (int) (pxValue / fontScale + 0.5f);
        }

        /**
         * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
         */
        public static int sp2px(float spValue, float fontScale) {
            return (int) (spValue * fontScale + 0.5f);
        }
    }

    /**
     * Builds the login form and starts everything it depends on. It starts a thread that refreshes
     * server addresses and checks the version, sets up the push service and its binding, creates
     * the shared clients, wires the account field to the saved-password table, restores the last
     * account name, and then either auto-logs in or fetches a captcha. It runs after the splash,
     * the guide, an animation end, or directly from onCreate.
     */
    public void createStart() {
        // setContentView below replaces the layout that held the splash WebView, so the reference
        // to that view is cleared here.
        if(mWebView != null)
        {
            mWebView = null;
        }
        setContentView(R.layout.account_login);

        Button buttonGuide = (Button) findViewById(R.id.button8);
        // The guide button stays visible only for the locale string "zh_cn".
        // getLocalLanguage_small lowercases the locale, so "zh_CN" matches.
        if (!getLocalLanguage_small().equals("zh_cn")) {
            buttonGuide.setVisibility(View.GONE);
        }

        TextView textVersion = (TextView) findViewById(R.id.textView3);

        ImageView imageLogo = (ImageView) findViewById(R.id.imageView1);
        if("Wiseye".equals("RalnoRia"))
        {
            imageLogo.setVisibility(View.INVISIBLE);
        }

        // Shows the installed versionName with a "v" prefix. If the package lookup throws
        // NameNotFoundException, the label keeps its layout text.
        try {
            PackageManager manager = this.getApplicationContext()
                    .getPackageManager();
            PackageInfo packageInfo = null;

            packageInfo = manager.getPackageInfo(this.getPackageName(), 0);

            Log.e("myu", "packageInfo" + packageInfo);
            Log.e("myu", "textVersion" + textVersion);
            textVersion.setText("v" + packageInfo.versionName);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("myu", "createStart");


        Log.e("myu", "login 3");
        // Network work has to stay off the UI thread. This thread asks the name server for the
        // server collection; on return code 0 it stores each server address in
        // SystemParameterUtil, and in every case it then runs checkVersion. It runs alongside the
        // rest of createStart, so the clients built further down use whatever addresses were
        // stored when they are constructed.
        Thread tmpThreadCheck = new Thread(new Runnable() {
            @Override
            public void run() {
                UserClientServerCollection set = new UserClientServerCollection();
                int retTmp = GetServerCollection(
                        SystemParameterUtil.getNameServerAddress(getApplicationContext()),
                        set);
                if (retTmp == 0) {
                    Log.e("myu", "login 3a");
                    SystemParameterUtil.setPushServerIP(getApplicationContext(),
                            set.getmAlarmPushServer().getmMasterServerUrl());
                    SystemParameterUtil.setPushServerIP2(getApplicationContext(),
                            set.getmAlarmPushServer().getmBackupServerUrl());
                    SystemParameterUtil.setUpdateServerIP(getApplicationContext(),
                            set.getmSoftUpdateServer().getServerUrl());
                    SystemParameterUtil.setCloudServerIP(getApplicationContext(),
                            set.getUserSysServer().getServerUrl());
                    SystemParameterUtil.setAccountServerIP(getApplicationContext(),
                            set.getUserSysServer().getServerUrl());
                    SystemParameterUtil.setAccountServerIP2(getApplicationContext(),
                            set.getmUserSysServer2().getServerUrl());
                    // The first two turn-server entries of the returned array are stored together
                    // as a pair.
                    SystemParameterUtil.setTurnServerIP(getApplicationContext(),
                            set.getmTurnServer()[0], set.getmTurnServer()[1]);
                    SystemParameterUtil.setP2PPlatformIP(getApplicationContext(),
                            set.getmP2PPlatformEntry());
                    Log.e("myu", "login 3b"
                            + SystemParameterUtil.getPushServerIP(getApplicationContext())
                            + "  " + SystemParameterUtil.getUpdateServerIP(getApplicationContext()));
                }
                Log.e("myu", "login 4");
                checkVersion();
                Log.e("myu", "login 5");
            }
        });

        Log.e("myu", "login 6");
        tmpThreadCheck.start();
        Log.e("myu", "login 7");


        // When enablePushService is 1, PushMessageService2 is stopped here. startOrStopAlarmServer
        // below starts it again if the alarm-center setting is on and it is not running.
        if (ValtaBexApplication.enablePushService == 1) {
            if ("Wiseye".equals("RalnoRia") ||
                    "Wiseye".equals("Wiseye")) {
                Intent servicePush = new Intent(this,
                        PushMessageService2.class);
                stopService(servicePush);
            }
        }

        // serviceMerged 0 means this activity manages MQTTService itself. A binding left by
        // MessagePushServiceReceiver is removed first: the application context unbinds the
        // existing static mConnection and the service is stopped. After that, the receivers and
        // the new connection below start from a known state.
        if (ValtaBexApplication.serviceMerged == 0) {
            if (MessagePushServiceReceiver.mIsBound) {
                Log.e("myu", "MessagePushServiceReceiver unbind and stop service");
                Intent svc = new Intent(this.getApplicationContext(),
                        MQTTService.class);
                this.getApplicationContext().unbindService(mConnection);
                stopService(svc);
                MessagePushServiceReceiver.mIsBound = false;
            }

            Log.e("myu", "login 8");
            registerMessagePush();
            Log.e("myu", "login 9");
            // The binder is cast to MQTTService.LocalBinder. This cast only succeeds for a local
            // binder returned by MQTTService in the same process.
            mConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName className,
                                               IBinder service) {

                    MQTTService.LocalBinder<MQTTService> localBinder = (MQTTService.LocalBinder<MQTTService>) service;
                    mBoundService = localBinder.getService();
                    Log.i("", "Draco-------mBoundService----1--" + mBoundService);
                    Log.e("mqtt", "OnServiceConnected");
                }

                public void onServiceDisconnected(ComponentName arg0) {
                    mBoundService = null;
                    Log.i("", "Draco-------mBoundService----4--" + mBoundService);
                    Log.e("mqtt", "onServiceDisconnected");
                }
            };
            Log.e("myu", "login 10");

            Log.i("", "Draco-------mBoundService----6--" + mConnection);
            Log.e("myu", "mConnection: " + mConnection);
            Log.e("myu", "login 12");
            // This must run after mConnection is assigned. starMessagePushService calls
            // doBindService, which skips binding while mConnection is null.
            startOrStopAlarmServer();
            Log.e("myu", "login 13");
            // The half-second pause gives the bind started just above time to deliver
            // onServiceConnected. If mBoundService is still null after it, connect or disconnect
            // only records the choice in the preferences.
            Thread tmpThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.e("myu", "login 13a");
                    connectOrDisconAlarmCenter();
                    Log.e("myu", "login 13b");
                }
            });
            Log.e("myu", "login 14");
            tmpThread.start();
            Log.e("myu", "login 15");
        } else {
            // In merged mode no receivers or connection are set up here; only the start-or-stop
            // decision is applied.
            startOrStopAlarmServer();
        }

        final ImageView view1 = (ImageView) findViewById(R.id.imageView1);

        if(account_VERSION)
        {
            try {
                PackageManager manager = this.getApplicationContext()
                        .getPackageManager();
                PackageInfo packageInfo = null;

                packageInfo = manager.getPackageInfo(this.getPackageName(), 0);

                Log.e("myu", "packageInfo" + packageInfo);
                Log.e("myu", "textVersion" + textVersion);
                textVersion.setText("v" + packageInfo.versionName);
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // A change to the auto-login box is written to the preferences immediately. The remember
        // box decides whether the next login stores the password.
        rememberPassword = (CheckBox) findViewById(R.id.checkBox1);
        autoLogin = (CheckBox) findViewById(R.id.checkBox2);
        autoLogin.setChecked(SystemParameterUtil.isAutoLogin(getApplicationContext()));
        autoLogin
                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                        SystemParameterUtil.setAutoLogin(getApplicationContext(), arg1);
                    }
                });

        // The handler's failure dialog calls ERROR_CODE.CodeMessage, so the resources are assigned
        // to the error-code classes here, before any request can be started.
        ErrorCode.m_Res = getResources();
        ERROR_CODE.m_Res = getResources();
        com.ralnoria.pcs.ERROR_CODE.m_Res = getResources();
        try {
            Log.e("myu",
                    "SystemParameterUtil.getAccountServerAddress(this): "
                            + SystemParameterUtil
                            .getAccountServerAddress(getApplicationContext()));
            Log.e("myu",
                    "SystemParameterUtil.getAccountServerAddress2(this): "
                            + SystemParameterUtil
                            .getAccountServerAddress2(getApplicationContext()));

            // Creates the three shared clients. The user-system and camera-control clients get the
            // primary and secondary account server addresses; the ad client gets the update server
            // address twice. An exception here is only printed, so the form is still built, and
            // Login and Login2 create any client that is still null.
            ValtaBexApplication.mUserSysClient = new UserSysClient(
                    SystemParameterUtil
                            .getAccountServerAddress(getApplicationContext()),
                    SystemParameterUtil
                            .getAccountServerAddress2(getApplicationContext()),
                    null, null);
            Log.e("myu", "ValtaBexApplication.mUserSysClient = new 3"
                    + ValtaBexApplication.mUserSysClient);
            ValtaBexApplication.adClient = new AdPlatformClient(
                    SystemParameterUtil
                            .getUpdateServerIP(getApplicationContext()),
                    SystemParameterUtil
                            .getUpdateServerIP(getApplicationContext()));
            ValtaBexApplication.mCamCtrlClient = new CameraCtrlClient(
                    SystemParameterUtil
                            .getAccountServerAddress(getApplicationContext()),
                    SystemParameterUtil
                            .getAccountServerAddress2(getApplicationContext()),
                    null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        editAccount = (EditText) findViewById(R.id.editText1);
        editPassword = (EditText) findViewById(R.id.editText2);
        editCode = (EditText) findViewById(R.id.editText3);
        buttonLogin = (Button) findViewById(R.id.button1);
        buttonAutoLoginCancel = (Button) findViewById(R.id.button7);

        // Each change to the account text looks up that account's saved password; column 0 of the
        // first row is the password. A non-empty value fills the password field and ticks the
        // remember box. An empty or null value clears the field and unticks the box. When there is
        // no row, both are left as they are. Database errors are printed and ignored.
        editAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                try {
                    Cursor c = SQLHelper.GetAccountPassword(db,
                            editAccount.getText().toString());
                    Log.i("myu",
                            "GetAccountPassword c getColumnCount:"
                                    + c.getColumnCount());
                    boolean ismoved = c.moveToNext();
                    Log.i("myu",
                            "GetAccountPassword c getPosition :"
                                    + c.getPosition() + " ismoved: " + ismoved);
                    if (ismoved) {
                        if (c.getString(0) != null && c.getString(0).length() != 0) {
                            editPassword.setText(c.getString(0));
                            rememberPassword.setChecked(true);
                        } else {
                            editPassword.setText("");
                            rememberPassword.setChecked(false);
                        }
                    }
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The captcha button stays plain white until the handler sets the downloaded image as its
        // background.
        Button textCode = (Button) findViewById(R.id.button5);
        textCode.setBackgroundColor(0xFFFFFFFF);

        // Setting the account text fires the watcher above, which restores the saved password. The
        // auto-login test on the next statement reads that password, so this order is required.
        StringBuffer username = new StringBuffer();
        ReadLastLogin(username);
        editAccount.setText(username.toString());

        // Auto login runs only when the preference is on and a password was restored. The inputs
        // are disabled and the captcha row hidden during the attempt, and AutoLogin enables the
        // inputs again. Otherwise a captcha is fetched for manual login.
        if (SystemParameterUtil.isAutoLogin(getApplicationContext())
                && editPassword.getText().toString().length() > 0) {
            editAccount.setEnabled(false);
            editPassword.setEnabled(false);
            editCode.setEnabled(false);
            buttonLogin.setEnabled(false);
            LinearLayout layoutRequestCode = (LinearLayout) findViewById(R.id.layoutRequestCode);
            layoutRequestCode.setVisibility(View.INVISIBLE);
            AutoLogin();
        } else {
            StartRequestCode();
        }
    }
    /**
     * Returns the default locale lowercased, such as "zh_cn" for zh_CN or "en_us" for en_US.
     * Callers compare it with "zh_cn" to choose the guide, the ad folder and Chinese-only buttons.
     */
    public String getLocalLanguage_small() {
        Locale mLocale = Locale.getDefault();
        Log.i("", "xxDraco-----------mLocale.toString():---"
                + mLocale.toString().toLowerCase());
        return mLocale.toString().toLowerCase();
    }

    /**
     * Sets up a fullscreen window that keeps the screen on, opens the local database, and then
     * shows the splash or goes straight to createStart, depending on splashloading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        deviceID = getLocaldeviceId(mContext);
        Log.i("", "Draco-----deciid----" + deviceID);
        // requestWindowFeature must be called before any setContentView, which is why it comes
        // before both the splash branch and the createStart branch.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Opens database "db" at schema version 13 once. SQLHelper and db are then shared by the
        // account watcher, both login paths and the ad download thread.
        SQLHelper = new dbHelper(this, "db", null, 13);
        db = SQLHelper.getWritableDatabase();

        // splashloading is static. It is true at first launch and again after the back key; once
        // the splash or guide finishes it is false, so a later onCreate in the same process goes
        // straight to createStart.
        if (splashloading) {
            Log.e("myu", "splashloading " + splashloading);

            if (!account_VERSION) {
                // The image has no content set here. The delayed runnable checks isFinishing so
                // the form is not built after the user has left.
                ImageView splashImageView = new ImageView(this);
                splashImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                setContentView(splashImageView);

                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        if(!isFinishing()) {
                            splashloading = false;
                            createStart();
                        }
                    }
                }, 3000L);
            } else{

                if("Wiseye".equals("RalnoRia"))
                {
                    setContentView(R.layout.activity_main2_ralnoria);

                    ImageView imageLogo = (ImageView) findViewById(R.id.imageView1);
                    imageLogo.setVisibility(View.GONE);
                }
                else
                {
                    setContentView(R.layout.activity_main2);
                }
                mWebView = (WebView)findViewById(R.id.webtest);
                mWebView.getSettings().setUseWideViewPort(true);
                mWebView.getSettings().setLoadWithOverviewMode(true);
                initWebView();

                // Script alerts are confirmed at once and only logged, so the ad page does not
                // wait on a dialog. Confirm and prompt calls fall through to the default handling.
                mWebView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                        Log.e(TAG, "onJsAlert " + message);
                        result.confirm();
                        return true;
                    }

                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                        Log.e(TAG, "onJsConfirm " + message);

                        return super.onJsConfirm(view, url, message, result);
                    }

                    @Override
                    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                        Log.e(TAG, "onJsPrompt " + url);
                        return super.onJsPrompt(view, url, message, defaultValue, result);
                    }


                });

                // Chooses one of three bundled Chinese ad pages: nextInt(3) + 1 gives 1, 2 or 3.
                // Other locales use the one English page.
                int min = 1;
                Random rand = new Random();
                int randomNum = rand.nextInt((3 - min) + 1) + min;

                String url = "file:///android_asset/ad/" + randomNum + "/ad.html";
                if(!getLocalLanguage_small().equals("zh_cn")){
                    url = "file:///android_asset/ad_en/1/ad.html";
                }

                ArrayList<String> adList = new ArrayList<String>();
                SQLHelper.getAD(db, adList);
                Log.e("myu", "adList size"+ adList.size());
                // Downloaded ads take precedence over the bundled pages. With 4 stored ids,
                // nextInt(4) + 1 gives 1 to 4, which becomes index 0 to 3. The folder matches the
                // one the post-login thread saves content into for the same locale.
                if(adList.size() > 0){

                    int tmpmax = adList.size();
                    int tmpmin = 1;
                    Random tmprand = new Random();
                    int tmprandomNum = tmprand.nextInt((tmpmax - tmpmin) + 1) + min;
                    Log.e("myu", "tmprandomNum " + tmprandomNum);

                    int index = tmprandomNum-1;
                    String folderAd = "/ad/";
                    if(!getLocalLanguage_small().equals("zh_cn")){
                        folderAd = "/ad_en/";
                    }
                    // The ad pages run script, so they are kept in the app's own folder, where
                    // no other app can write.
                    url = "file:///" + getFilesDir().getPath() + folderAd + adList.get(index) + "/ad.html";
                }


                Log.e("myu", "ad web url " + url);
                mWebView.loadUrl(url);


                // After the page has shown for 4.5 seconds, the runnable chooses between the guide
                // and the login form, unless the activity is already finishing.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        Log.e("myu","On Create Post delay AccountLoginActivity.this.isFinishing() "+AccountLoginActivity.this.isFinishing());
                        if(!AccountLoginActivity.this.isFinishing()) {
                            Log.e("myu", "isFirstUse " + SystemParameterUtil.isFirstUse(mContext));
                            // isVersionChanged starts as true, so if the package lookup fails, a
                            // Chinese locale takes the guide path.
                            boolean isVersionChanged = true;

                            try {
                                PackageInfo packageInfo = AccountLoginActivity.this.getApplicationContext().getPackageManager().getPackageInfo(AccountLoginActivity.this.getPackageName(), 0);
                                Log.e("myu", "packageInfo" + packageInfo);
                                StringBuffer tmpVersion = new StringBuffer();
                                // The stored last version is compared with versionCode as text.
                                // For example, a stored "12" and versionCode 12 mean the version
                                // is unchanged.
                                GuideActivity.ReadLastVersion(tmpVersion);
                                Log.e("myu", "LastVersion "+tmpVersion.toString()+ " currentVersion:"+String.valueOf(packageInfo.versionCode));
                                if( tmpVersion.toString().equals(String.valueOf(packageInfo.versionCode)) ){
                                    isVersionChanged = false;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // A non-Chinese locale always goes straight to the form. In "zh_cn"
                            // the guide is shown on first use or after the versionCode changes;
                            // its result with request code 2 clears first use and calls
                            // createStart.
                            if ((!SystemParameterUtil.isFirstUse(mContext) && !isVersionChanged) || !getLocalLanguage_small().equals("zh_cn")) {
                                splashloading = false;
                                createStart();
                            } else {
                                mWebView = null;
                                Intent guideIntent = new Intent(AccountLoginActivity.this, GuideActivity.class);
                                guideIntent.putExtra("lastPage", false);
                                startActivityForResult(guideIntent, 2);

                            }
                        }
                    }
                }, 4500L);
            }
        } else {
            createStart();
        }
    }

    private MQTTMessageReceiver messageIntentReceiver;
    private StatusUpdateReceiver statusUpdateIntentReceiver;

    /**
     * Registers the status and received-message receivers, only when serviceMerged is 0, for the
     * two broadcast actions named in the filters.
     */
    private void registerMessagePush()
    {
        if(ValtaBexApplication.serviceMerged == 0) {
            this.statusUpdateIntentReceiver = new StatusUpdateReceiver();
            IntentFilter intentSFilter = new IntentFilter(
                    "useraccount_account.org.mosquitto.android.mqtt.STATUS");
            registerReceiver(statusUpdateIntentReceiver, intentSFilter);
            this.messageIntentReceiver = new MQTTMessageReceiver();
            IntentFilter intentCFilter = new IntentFilter(
                    "useraccount_account.org.mosquitto.android.mqtt.MSGRECVD");
            registerReceiver(messageIntentReceiver, intentCFilter);
        }
    }

    /**
     * When serviceMerged is 0 and MQTTService is not running, it writes the alarm server IP and
     * deviceID to the service's preferences file, sets the service's static icon, activity and
     * name, starts the service and binds to it. If the service is already running, no bind happens
     * here; onResume binds when the alarm-center setting is on. Separately, PushMessageService2 is
     * started if enabled and not running.
     */
    private void starMessagePushService()
    {
        Log.e("mqtt", "StartAlarmService");
        if(ValtaBexApplication.serviceMerged == 0) {
            if (isServiceRunning(MQTTService.class.getName()) == false) {
                Log.e("mqtt", "isServiceRunning == false");
                SharedPreferences settings = getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt",
                        0);
                SharedPreferences.Editor editor = settings.edit();
                Log.i("",
                        "Draco-----alarmserverip-----"
                                + SystemParameterUtil.getAlarmServerIP(mContext));
                editor.putString("mqttServerIP",
                        SystemParameterUtil.getAlarmServerIP(mContext));
                editor.putString("deviceID", deviceID);
                // commit writes synchronously, so both values are stored before startService is
                // called.
                editor.commit();

                MQTTService.setIconID(R.drawable.ic_launcher);
                MQTTService.setNotificationActivityClass(NotificationActivity.class);
                MQTTService.setAppName("AndroidAlarmApp");
                Intent svc = new Intent(this, MQTTService.class);

                startService(svc);
                doBindService();

                Log.e("myu", "startService main");
            }
        }
        if (ValtaBexApplication.enablePushService == 1) {
            if(!isServiceRunning(PushMessageService2.class.getName())){
                Intent servicePush = new Intent(this,
                        PushMessageService2.class);
                startService(servicePush);
            }
        }
    }

    /**
     * Unbinds before stopService, because a started service that still has a BIND_AUTO_CREATE
     * binding keeps running after stopService. PushMessageService2 is stopped independently when
     * enabled and running.
     */
    private void stopMessagePushService()
    {
        Log.e("mqtt", "StopAlarmService");
        if(ValtaBexApplication.serviceMerged == 0) {
            if (isServiceRunning(MQTTService.class.getName()) == true) {

                Log.e("mqtt", "isServiceRunning == true");

                Intent svc = new Intent(this, MQTTService.class);
                doUnbindService();

                stopService(svc);
            }
        }
        if (ValtaBexApplication.enablePushService == 1) {
            if(isServiceRunning(PushMessageService2.class.getName())){
                if ("Wiseye".equals("RalnoRia") ||
                        "Wiseye".equals("Wiseye")) {
                    Intent servicePush = new Intent(this,
                            PushMessageService2.class);
                    stopService(servicePush);
                }
            }
        }
    }

    /**
     * Removes the wait dialog and any update prompt before the window is hidden. isProgress is
     * left set so onResume can restore the wait dialog. Unbinding here pairs with the bind in
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        setUIToWait(false);
        if(tmpDialog!=null){
            tmpDialog.dismiss();
        }

        Log.e("myu", "Pause doUnbindService");
        doUnbindService();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(isProgress){
            setUIToWait(true);
        }

        Log.e("myu", "onResume bindService");

        boolean isStartAlarmCenterService = SystemParameterUtil
                .isStartAlarmCenterService(mContext);
        Log.i("mqtt", "Draco----isStartAlarmCenterService-----"
                + isStartAlarmCenterService);

        // Binding happens only when the alarm-center setting is on, matching the start decision in
        // startOrStopAlarmServer.
        if (isStartAlarmCenterService) {
            doBindService();
        }
    }

    /**
     * Uses the telephony device id. When that is null or blank, it falls back to the Wi-Fi MAC
     * with each colon replaced by "a", so "ab:cd" becomes "abacd". A non-blank result gets a fixed
     * prefix; if both sources are empty, null or blank is returned without the prefix.
     */
    public String getLocaldeviceId(Context _context) {
        TelephonyManager tm = (TelephonyManager) _context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        Log.i("", "Draco-----deviceId-----" + deviceId);
        if (deviceId == null || deviceId.trim().length() == 0) {
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            deviceId = mac != null ? mac.replaceAll(":", "a") : null;
        }
        if (deviceId != null && deviceId.trim().length() > 0) {
            deviceId = "account_wiseye_" + deviceId;
        }
        return deviceId;
    }

    /**
     * SDPath is read once when the class loads. AutoPath is the file holding the last account
     * name; when SDPath is empty, WriteLastLogin does nothing.
     */
    static final String SDPath = ValtaBexApplication.getSDcardPath();
    static final String AutoPath = SDPath + "/" + "account_wiseye_" + "/"
            + "LastLogin.txt";

    /**
     * Replaces the file with just the account name. Deleting and recreating it leaves length 0, so
     * the seek lands at 0. writeBytes stores one byte per char, the low eight bits. If the parent
     * folder is missing, createNewFile throws an IOException, which is caught and printed.
     */
    public static void WriteLastLogin(String username) {
        Log.e("myu", "SDPath path" + SDPath);
        int length = SDPath.length();
        try {
            if (length > 0) {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }

                RandomAccessFile tmpFile = new RandomAccessFile(
                        LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes(username);

                if (tmpFile != null)
                    tmpFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends every line of the file to the buffer with no separator. A missing file prints the
     * exception and leaves the buffer unchanged, so on first run the account field stays blank.
     */
    public static void ReadLastLogin(StringBuffer username) {
        try {
            FileReader mFileReader = new FileReader(AutoPath);
            BufferedReader mBufferedReader = new BufferedReader(mFileReader);
            String str;
            while ((str = mBufferedReader.readLine()) != null) {
                username.append(str);
            }
            mBufferedReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    CheckBox rememberPassword = null;
    CheckBox autoLogin = null;
    /**
     * Declared with the value 5; none of the methods here read it.
     */
    int countAutoLogin = 5;

    public class MQTTMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras()
                    .getString("useraccount_account.org.mosquitto.android.mqtt.MSGRECVD_MSGBODY");
        }
    }

    public class StatusUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras()
                    .getString("useraccount_account.org.mosquitto.android.mqtt.STATUS_MSG");
        }
    }


    /**
     * Writes isConnect "1" first, so the choice is stored even when nothing is bound yet. connect
     * is called only when the bound service reference is set and the service is listed as running.
     */
    public void connectAlarmServer() {
        Log.e("mqtt", "ConnectAlarmServer");
        SharedPreferences settings = getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt",
                0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("isConnect", "1");
        editor.commit();
        Log.i("", "Draco-------mBoundService----2--" + mBoundService);
        if (mBoundService != null && isServiceRunning(MQTTService.class.getName())) {
            Log.i("", "Draco--------connect----");
            mBoundService.connect();
        }

    }

    /**
     * Mirror of connectAlarmServer: it stores "0" and calls disconnect only on a bound, running
     * service.
     */
    public void disconnectAlarmServer() {
        Log.e("mqtt", "DisconnectAlarmServer");
        SharedPreferences settings = getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt",
                0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("isConnect", "0");
        editor.commit();
        Log.i("", "Draco-------mBoundService----3--" + mBoundService);
        if (mBoundService != null && isServiceRunning(MQTTService.class.getName())) {
            Log.i("", "Draco--------disconnect----");
            mBoundService.disconnect();
        }

    }

    /**
     * Starts or stops the push services according to the alarm-center setting. It is called from
     * createStart on both the merged and the unmerged path.
     */
    public void startOrStopAlarmServer() {
        boolean isStartAlarmCenterService = SystemParameterUtil
                .isStartAlarmCenterService(mContext);
        Log.i("mqtt", "Draco----isStartAlarmCenterService-----"
                + isStartAlarmCenterService);
        if (isStartAlarmCenterService) {
            Log.i("mqtt", "Draco-----startalarmservice-----"
                    + isServiceRunning(MQTTService.class.getName()));
            starMessagePushService();
        } else {
            stopMessagePushService();
        }
    }

    public void connectOrDisconAlarmCenter() {
        boolean isConnectAlarmCenter = SystemParameterUtil
                .isConnectAlarmCenter(mContext);
        Log.i("", "Draco----isConnectAlarmCenter----" + isConnectAlarmCenter);
        if (isConnectAlarmCenter)
            connectAlarmServer();
        else
            disconnectAlarmServer();
    }


    /**
     * Integer.MAX_VALUE asks for every running service. The match is an exact comparison with the
     * fully qualified class name, and false is returned when none matches.
     */
    public boolean isServiceRunning(String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager
                .getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo service : services) {
            Log.e("myu", "runningServiceInfo " + service.service.getClassName() + " " + serviceClassName);
            if (service.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * BIND_AUTO_CREATE creates the service if it does not exist yet. mIsBound becomes false when
     * bindService reports failure, which also stops doUnbindService from calling unbind.
     */
    void doBindService() {
        Log.i("", "Draco-------mBoundService----doBindService--");
        Log.e("myu", "doBindService mConnection: " + mConnection);
        if (mConnection != null) {
            mIsBound = bindService(new Intent(getApplicationContext(),
                            MQTTService.class), mConnection,
                    Context.BIND_AUTO_CREATE);
        }
        Log.e("myu", "mIsBound main"+mIsBound);
    }

    void doUnbindService() {
        Log.e("myu", "mIsBound " + mIsBound);
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
    }


    /**
     * Only one progress dialog exists at a time; setUIToWait dismisses the old one before showing
     * a new one.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Every worker posts here. A message is ignored while the activity is finishing, or when its
     * arg2 is not the current requestSeq because it is stale or was cancelled.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("myu","handleMessage " + msg.what + " " + msg.arg1 + " " + msg.arg2 + " " + requestSeq + " " + requestSeqLogin2);
            Log.e("myu","accountlogin handleMessage isFinishing" + isFinishing());
            if(!isFinishing()) {
                if (msg.arg2 == requestSeq) {
                    switch (msg.what) {
                        // Captcha reply. isProgress is cleared and the wait dialog removed first.
                        // arg1 0 sets the image as the captcha button's background; any other
                        // value shows a one-button error dialog.
                        case MY_MESSAGE_REQUEST_CODE_RESULT:
                            isProgress = false;
                            setUIToWait(false);
                            if (msg.arg1 == 0) {
                                MyBitmap code = (MyBitmap) msg.obj;
                                Log.e("myu", "validation code: " + code + " "
                                        + code.tmpBMP);
                                Button textCode = (Button) findViewById(R.id.button5);
                                if (textCode != null) {
                                    textCode.setBackgroundColor(0xFFFFFFFF);
                                    Drawable d = new BitmapDrawable(code.tmpBMP);
                                    textCode.setBackgroundDrawable(d);
                                }
                            } else {
                                Dialog dialogView = new Dialog(
                                        AccountLoginActivity.this,
                                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView
                                        .findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView
                                        .findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });
                                textView.setText(getString(R.string.my_get_error_code));
                                dialogView.show();
                            }
                            break;
                        // Login reply. arg1 is the server result and obj is the boxed
                        // abnormal-login code from LoginResult.getAbnormalLogin.
                        case MY_MESSAGE_LOGIN_RESULT:
                            isProgress = false;
                            setUIToWait(false);
                            if (msg.arg1 == 0) {
                                Log.e("myu", "MY_MESSAGE_LOGIN_RESULT abnormal dev"
                                        + (Integer) msg.obj);
                                // Codes -1 and -2 ask whether to bind this phone. -1 uses the
                                // "phone changed" text and -2 the "new phone" text; the other
                                // codes continue to the camera list.
                                if ((Integer) msg.obj == -1 || (Integer) msg.obj == -2 ) {
                                    Dialog dialogView = new Dialog(
                                            AccountLoginActivity.this,
                                            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    dialogView
                                            .requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogView.setContentView(R.layout.account_dialog_yes_no);
                                    dialogView.setCancelable(false);
                                    TextView textView = (TextView) dialogView
                                            .findViewById(R.id.textView2);
                                    Button buttonCancel = (Button) dialogView
                                            .findViewById(R.id.button1);
                                    Button buttonConfirm = (Button) dialogView
                                            .findViewById(R.id.button2);

                                    buttonCancel
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialogView.dismiss();
                                                    // "Later" posts a success with obj 0 and the current
                                                    // requestSeq. On the next pass the handler takes the
                                                    // camera-list path as if no device question had been
                                                    // raised.
                                                    Message msg = new Message();
                                                    msg.arg2 = requestSeq;
                                                    msg.what = MY_MESSAGE_LOGIN_RESULT;
                                                    msg.arg1 = 0;
                                                    msg.obj = 0;
                                                    handler.sendMessage(msg);
                                                }
                                            });
                                    buttonConfirm
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialogView.dismiss();
                                                    isProgress = true;
                                                    setUIToWait(true);
                                                    // The bind request runs on a worker thread. retBind
                                                    // is only logged, and a success with obj 0 is posted
                                                    // whatever it is. requestSeq is read when the
                                                    // message is built, so a back-key cancel before that
                                                    // point causes the handler to drop the reply.
                                                    final Thread workThread = new Thread(
                                                            new Runnable() {
                                                                public void run() {
                                                                    int retBind = ValtaBexApplication.mUserSysClient.Request_update_bind_terminal(
                                                                            ValtaBexApplication.getLocaldeviceId(AccountLoginActivity.this));
                                                                    Log.e("myu", "Request_update_bind_terminal retBind " + retBind);
                                                                    Message msg = new Message();
                                                                    msg.arg2 = requestSeq;
                                                                    msg.what = MY_MESSAGE_LOGIN_RESULT;
                                                                    msg.arg1 = 0;
                                                                    msg.obj = 0;
                                                                    handler.sendMessage(msg);
                                                                }
                                                            });
                                                    workThread.start();
                                                }
                                            });
                                    buttonConfirm.setText(getString(R.string.my_bind));
                                    buttonCancel.setText(getString(R.string.my_bind_later));
                                    if ((Integer) msg.obj == -1) {
                                        textView.setText(getString(R.string.my_bind_phone_change));
                                    } else if ((Integer) msg.obj == -2) {
                                        textView.setText(getString(R.string.my_bind_new_phone));
                                    }
                                    dialogView.show();
                                } else {
                                    // Closes the upgrade screen that mHandler opened, when it is
                                    // still showing, and records in isUpgrade whether that
                                    // happened.
                                    if(isUpgradeShow){
                                        if(AccountUpgradeActivity.myThis != null) {
                                            isUpgrade = true;
                                            AccountUpgradeActivity.myThis.finish();//AccountUpgradeActivity over
                                        }
                                        isUpgradeShow = false;
                                    }else{
                                        isUpgrade = false;
                                    }
                                    // Opens the camera list with request code 1, passing the
                                    // credentials and the same update extras. When it returns
                                    // RESULT_CANCELED, onActivityResult finishes this activity
                                    // too.
                                    Intent intent = new Intent(AccountLoginActivity.this,
                                            AccountCameraListActivity.class);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("account", editAccount
                                            .getText().toString());
                                    bundle.putString("password",
                                            editPassword.getText()
                                                    .toString());
                                    intent.putExtras(bundle);
                                    intent.putExtra("app_name", getResources().getString(R.string.app_name));
                                    intent.putExtra("autoSeq", autoSeq);
                                    intent.putExtra("savePath", savepath);
                                    intent.putExtra("updateDescribe", updatedes);

                                    startActivityForResult(intent, 1);
                                    // Background ad refresh after login. It asks the ad client for
                                    // this account's ads in the current locale and downloads each
                                    // ad's content into files/ad/ or files/ad_en/. The id of each
                                    // successful download is stored in the database, and the next
                                    // web splash picks one of these ids.
                                    Thread tmpThread = new Thread(
                                            new Runnable() {

                                                @Override
                                                public void run() {
                                                    Log.e("myu", "try get ad");
                                                    if (ValtaBexApplication.adClient != null) {
                                                        ArrayList<Advertisement> ad = new ArrayList<Advertisement>();
                                                        int retValue = ValtaBexApplication.adClient
                                                                .RequestAdvertisement(
                                                                        editAccount
                                                                                .getText().toString(),
                                                                        "Wiseye",
                                                                        ad, getLocalLanguage_small());
                                                        Log.e("myu", "try get ad " + retValue + " " + ad.size() + " " + getLocalLanguage_small());
                                                        if (retValue == 0) {
                                                            for (int i = 0; i < ad.size(); i++) {
                                                                String folderAD = "/ad/";
                                                                if(!getLocalLanguage_small().equals("zh_cn")){
                                                                    folderAD = "/ad_en/";
                                                                }
                                                                int retGetAd = ValtaBexApplication.adClient.RequestAdContent(
                                                                        ad.get(i).getAdID(), getFilesDir().getPath()+folderAD, getLocalLanguage_small());
                                                                Log.e("myu", "try get ad retGetAd " + retGetAd + " " + getLocalLanguage_small());
                                                                if (retGetAd == 0) {
                                                                    // The table is cleared only when the download at
                                                                    // index 0 succeeds. If that first download fails,
                                                                    // the old ids stay and any later successes are added
                                                                    // to them.
                                                                    if(i == 0){
                                                                        SQLHelper.clearAD(db);
                                                                    }
                                                                    Log.e("myu", "try get ad  get id" + ad.get(i).getAdID());
                                                                    SQLHelper.insertAD(db,
                                                                            ad.get(i).getAdID());
                                                                }
                                                            }
                                                        }
                                                    }
                                                    Log.e("myu", "try get ad end");
                                                }
                                            });
                                    tmpThread.start();

                                }
                            } else {
                                // Failure path: the message comes from
                                // ERROR_CODE.CodeMessage(arg1).
                                Log.e("myu", "handleMessage msg.arg2 == requestSeqLogin2 1");
                                Dialog dialogView = new Dialog(
                                        AccountLoginActivity.this,
                                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView
                                        .findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView
                                        .findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.e("myu", "handleMessage msg.arg2 == requestSeqLogin2 2" + requestSeq + " " +requestSeqLogin2);
                                        // Fetches a new captcha only if the failed request was the
                                        // latest auto login, which is the case when requestSeq
                                        // still equals requestSeqLogin2. The captcha row is shown
                                        // so the user can log in manually. A failed manual login
                                        // keeps the current captcha.
                                        if (requestSeq == requestSeqLogin2) {
                                            Log.e("myu", "handleMessage msg.arg2 == requestSeqLogin2 3");
                                            LinearLayout layoutRequestCode = (LinearLayout) findViewById(R.id.layoutRequestCode);
                                            layoutRequestCode.setVisibility(View.VISIBLE);
                                            StartRequestCode();
                                        }
                                        dialogView.dismiss();
                                    }
                                });
                                textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                                dialogView.show();
                            }
                            break;
                    }
                }
            }
        }
        ;
    };

    /**
     * true replaces any shown progress dialog with a new one holding only a spinner; false just
     * dismisses it. isProgress is not changed here; callers set it.
     */
    private void setUIToWait(boolean wait) {
        Log.e("myu","setUIToWait: "+wait+" "+progressDialog);
        if (wait) {
            if (progressDialog != null)
                progressDialog.dismiss();
            LinearLayout tmpLayout = new LinearLayout(this);
            tmpLayout.setOrientation(LinearLayout.VERTICAL);
            ProgressBar bar = new ProgressBar(this);
            tmpLayout.addView(bar);
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(tmpLayout);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    // Only the first back press is handled; held-key repeats are not. Returning
                    // true marks the key as consumed. Cancelling raises requestSeq, so the reply
                    // of the running request no longer matches and is dropped.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        Log.e("myu", "Cancel Request " + requestSeq + " " +requestSeqLogin2);
                        // The flag is computed before the increment, because afterwards the two
                        // counters cannot match. Example: an auto login with seq 3 sets
                        // requestSeqLogin2 to 3; back sets the flag and moves requestSeq to 4.
                        boolean isCancelLogin2 = false;
                        if(requestSeqLogin2 == requestSeq){
                            isCancelLogin2 = true;
                        }
                        requestSeq++;
                        isProgress = false;
                        progressDialog.dismiss();
                        ret = true;

                        // a cancelled auto login falls back to manual login after a short delay
                        if(isCancelLogin2) {
                            final Runnable mMyRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("myu","OnClickCancelLogin AccountLoginActivity.this.isFinishing() "+AccountLoginActivity.this.isFinishing());
                                    if(!AccountLoginActivity.this.isFinishing()) {
                                        OnClickCancelLogin(null);
                                    }
                                }
                            };
                            new Handler().postDelayed(mMyRunnable, 1 * 1000);
                        }
                    }
                    return ret;
                }
            });
        } else {
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * Leaves auto-login mode: it enables the inputs, shows the captcha row, hides the cancel
     * button and fetches a captcha. The delayed cancel runnable calls it with a null view.
     */
    public void OnClickCancelLogin(View view) {
        Log.e("myu","OnClickCancelLogin");
        editAccount.setEnabled(true);
        editPassword.setEnabled(true);
        editCode.setEnabled(true);
        buttonLogin.setEnabled(true);
        LinearLayout layoutRequestCode = (LinearLayout) findViewById(R.id.layoutRequestCode);
        layoutRequestCode.setVisibility(View.VISIBLE);
        buttonAutoLoginCancel.setVisibility(View.INVISIBLE);
        StartRequestCode();
    }

    public void OnClickHelp(View view) {
        Intent intent = new Intent(this, AccountHelpActivity.class);
        startActivity(intent);
    }

    public void OnClickLan(View view) {
        Intent intent = new Intent(this, AccountLanCameraListActivity.class);
        startActivity(intent);
    }

    /**
     * Reopens the guide at its last page with request code 2. onActivityResult rebuilds the form,
     * and result 9999 opens registration.
     */
    public void OnClickBack(View view) {
        Intent intent = new Intent(this, GuideActivity.class);
        intent.putExtra("lastPage", true);
        startActivityForResult(intent, 2);
    }

    EditText editAccount = null;
    EditText editPassword = null;
    EditText editCode = null;
    Button buttonLogin = null;
    Button buttonAutoLoginCancel = null;

    /**
     * Logs in without a captcha, using the saved account and password that createStart restored.
     * The captcha row is hidden for this path.
     */
    public void AutoLogin() {

        String account = editAccount.getText().toString();
        String password = editPassword.getText().toString();
        String code = editCode.getText().toString();

        // Enables the inputs that createStart disabled for the attempt, so the form is usable
        // whatever the outcome.
        editAccount.setEnabled(true);
        editPassword.setEnabled(true);
        editCode.setEnabled(true);
        buttonLogin.setEnabled(true);
        buttonAutoLoginCancel.setVisibility(View.INVISIBLE);

        Log.e("myu", "Auto LOGIN: " + account + " " + code);
        if (account.length() == 0) {
            final Dialog dialogView = new Dialog(this,
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogView.setContentView(R.layout.account_dialog);
            dialogView.setCancelable(false);
            TextView textView = (TextView) dialogView
                    .findViewById(R.id.textView2);
            Button buttonCancel = (Button) dialogView
                    .findViewById(R.id.button1);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogView.dismiss();
                }
            });
            textView.setText(getString(R.string.account_username_empty));
            dialogView.show();
        } else if (password.length() == 0) {
            final Dialog dialogView = new Dialog(this,
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogView.setContentView(R.layout.account_dialog);
            dialogView.setCancelable(false);
            TextView textView = (TextView) dialogView
                    .findViewById(R.id.textView2);
            Button buttonCancel = (Button) dialogView
                    .findViewById(R.id.button1);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogView.dismiss();
                }
            });
            textView.setText(getString(R.string.account_password_empty));
            dialogView.show();
        } else {
            // The account is saved with its password, or with an empty string when remember is
            // unticked. The account watcher reads this row the next time the name is entered.
            if (rememberPassword.isChecked()) {
                SQLHelper.WriteAccountPassword(db, account, password);
            } else {
                SQLHelper.WriteAccountPassword(db, account, "");
            }

            isProgress = true;

            setUIToWait(true);
            // The seq is also stored in requestSeqLogin2, so the failure dialog and the back-key
            // cancel can recognise the auto login.
            final int seq = ++requestSeq;
            requestSeqLogin2 = seq;
            final Thread workThread = new Thread(new Runnable() {
                public void run() {

                    Message msg = new Message();
                    msg.arg2 = seq;
                    LoginResult retValue = Login2(account, password);
                    msg.what = MY_MESSAGE_LOGIN_RESULT;
                    msg.arg1 = retValue.getResult();
                    msg.obj = retValue.getAbnormalLogin();
                    AccountLoginActivity.this.handler.sendMessage(msg);
                }
            });
            workThread.start();
        }
    }

    /**
     * Manual login. The captcha text is also required, and it is sent through Login. Its seq is
     * not stored in requestSeqLogin2, so a failure keeps the current captcha.
     */
    public void OnClickLogin(View view) {
        hideKeyboard();
        String account = editAccount.getText().toString();
        String password = editPassword.getText().toString();
        final String code = editCode.getText().toString();

        Log.e("myu", "LOGIN: " + account + " " + code);
        if (account.length() == 0) {
            final Dialog dialogView = new Dialog(this,
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogView.setContentView(R.layout.account_dialog);
            dialogView.setCancelable(false);
            TextView textView = (TextView) dialogView
                    .findViewById(R.id.textView2);
            Button buttonCancel = (Button) dialogView
                    .findViewById(R.id.button1);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogView.dismiss();
                }
            });
            textView.setText(getString(R.string.account_username_empty));
            dialogView.show();
        } else if (password.length() == 0) {
            final Dialog dialogView = new Dialog(this,
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogView.setContentView(R.layout.account_dialog);
            dialogView.setCancelable(false);
            TextView textView = (TextView) dialogView
                    .findViewById(R.id.textView2);
            Button buttonCancel = (Button) dialogView
                    .findViewById(R.id.button1);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogView.dismiss();
                }
            });
            textView.setText(getString(R.string.account_password_empty));
            dialogView.show();
        } else if (code.length() == 0) {
            final Dialog dialogView = new Dialog(this,
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogView.setContentView(R.layout.account_dialog);
            dialogView.setCancelable(false);
            TextView textView = (TextView) dialogView
                    .findViewById(R.id.textView2);
            Button buttonCancel = (Button) dialogView
                    .findViewById(R.id.button1);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogView.dismiss();
                }
            });
            textView.setText(getString(R.string.account_validation_code_empty));
            dialogView.show();
        } else {
            if (rememberPassword.isChecked()) {
                SQLHelper.WriteAccountPassword(db, account, password);
            } else {
                SQLHelper.WriteAccountPassword(db, account, "");
            }


            isProgress = true;
            setUIToWait(true);
            final int seq = ++requestSeq;
            final Thread workThread = new Thread(new Runnable() {
                public void run() {
                    Message msg = new Message();
                    msg.arg2 = seq;
                    LoginResult retValue = Login(account, password, code);
                    msg.what = MY_MESSAGE_LOGIN_RESULT;
                    msg.arg1 = retValue.getResult();
                    msg.obj = retValue.getAbnormalLogin();
                    AccountLoginActivity.this.handler.sendMessage(msg);
                }
            });
            workThread.start();
        }
    }

    /**
     * Request code 0 reaches the last branch of onActivityResult, which rebuilds the clients and
     * fetches a new captcha.
     */
    public void OnClickForgetPassword(View view) {
        Intent intent = new Intent(this, AccountForgetPasswordActivity.class);
        startActivityForResult(intent, 0);
    }

    public void OnClickRegister(View view) {
        Intent intent = new Intent(this, AccountRegisterActivity.class);
        startActivityForResult(intent, 0);
    }

    public void OnClickRequestCode(View view) {

        StartRequestCode();
    }

    /**
     * Settings returns with request code 0 as well, so server addresses changed there are used by
     * the clients rebuilt in onActivityResult.
     */
    public void OnClickSetting(View view) {
        Intent intent = new Intent(this, AccountSettingActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Draws fontChars in outline on a white bitmap, each char in a dark random color, spaced by
     * the pixel font size, then adds five random lines. Example: width 200, height 60 and a 30 px
     * font put the first char at x = (200 - 90) / 2 = 55, the next ones at 85, 115 and so on, with
     * the baseline at y = (60 + 30) / 2 = 45.
     */
    public Bitmap createSecurityCodeBitmap(int width, int height, int fontSize, float experimentScale, String fontChars) {
        int mFontSize = DisplayUtil.sp2px(fontSize, experimentScale);
        // 创建空白bitmap
        Bitmap mCodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mColorCanvas = new Canvas(mCodeBitmap);
        // 填充背景颜色
        mColorCanvas.drawColor(Color.WHITE);
        // 创建画笔
        TextPaint mTextPaint = new TextPaint();
        // 抗锯齿效果
        mTextPaint.setAntiAlias(true);
        // 画笔字体大小
        mTextPaint.setTextSize(mFontSize);
        // 画笔线宽
        mTextPaint.setStrokeWidth(1);
        // 描边效果
        mTextPaint.setStyle(Paint.Style.STROKE);
        // 文本对其方式
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 文本的左右起始位置
        int mStartX = (width - mFontSize * 3) / 2;
        // 文本的上下偏移位置
        int mStartY = (height + mFontSize) / 2;
        // 绘制mFontChars中的字符
        for (int index = 0; index < fontChars.length(); index++) {
            // 绘制文字颜色
            mTextPaint.setColor(randomColor(1));
            // 绘制文字
            mColorCanvas.drawText(fontChars.charAt(index) + "", mStartX + index
                    * mFontSize, mStartY, mTextPaint);
        }
        // ================绘制干扰线===============//
        // 干扰线位置的随机数
        Random mRandom = new Random();
        // 干扰线数量
        int mLineCount = 5;
        for (int i = 0; i < mLineCount; i++) {
            // 线条的画笔线宽
            mTextPaint.setStrokeWidth(1);
            // 设置线条的颜色
            mTextPaint.setColor(randomColor(1));
            // nextInt(width) and nextInt(height) keep both line ends inside the bitmap; a width or
            // height of 0 makes nextInt throw.
            int mStartXValue = mRandom.nextInt(width);
            int mStartYValue = mRandom.nextInt(height);
            int mStopXValue = mRandom.nextInt(width);
            int mStopYValue = mRandom.nextInt(height);
            // 绘制干扰线
            mColorCanvas.drawLine(mStartXValue, mStartYValue, mStopXValue,
                    mStopYValue, mTextPaint);
        }
        mColorCanvas.save(Canvas.ALL_SAVE_FLAG);
        mColorCanvas.restore();
        return mCodeBitmap;
    }

    /**
     * 产生随机颜色
     */

    private int randomColor(int rate) {
        // Each channel is nextInt(128) divided by rate. With rate 1 each channel is 0 to 127, so
        // the colors stay darker than the white background; rate 2 would give 0 to 63.
        Random mRandom = new Random();
        int mRed = mRandom.nextInt(128) / rate;
        int mGreen = mRandom.nextInt(128) / rate;
        int mBlue = mRandom.nextInt(128) / rate;
        return Color.rgb(mRed, mGreen, mBlue);
    }

    /**
     * The first back press sets splashloading so the next launch shows the splash again, then
     * finishes. Returning true keeps the default handling from running as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("myu", "onKeyDown " + keyCode + " " + event);
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            splashloading = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Static, so it survives the activity instance. onCreate reads it to choose between the splash
     * and createStart.
     */
    static boolean splashloading = true;


    /**
     * Results arrive by request code: 9999 from the upgrade screen, 2 from the guide, 1 from the
     * camera list, and 0 from the forget-password, register and settings screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.e("myu", "onActivityResult " + requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999) {
            isUpgradeShow = false;
        } else if (requestCode == 2) {
            SystemParameterUtil.SetFirstUse(mContext, false);
            splashloading = false;
            createStart();
            if(resultCode == 9999){
                OnClickRegister(null);
            }
        } else if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            splashloading = true;
            finish();
        } else {
            // The clients are rebuilt from the stored addresses, because the screen that returned
            // may have changed them.
            Log.e("myu", "ValtaBexApplication.mUserSysClient = null 1");
            ValtaBexApplication.mUserSysClient = null;
            ValtaBexApplication.adClient = null;
            ValtaBexApplication.mCamCtrlClient = null;
            try {
                Log.e("myu",
                        "SystemParameterUtil.getAccountServerAddress(this): "
                                + SystemParameterUtil
                                .getAccountServerAddress(getApplicationContext()));
                Log.e("myu",
                        "SystemParameterUtil.getAccountServerAddress2(this): "
                                + SystemParameterUtil
                                .getAccountServerAddress2(getApplicationContext()));

                ValtaBexApplication.mUserSysClient = new UserSysClient(
                        SystemParameterUtil
                                .getAccountServerAddress(getApplicationContext()),
                        SystemParameterUtil
                                .getAccountServerAddress2(getApplicationContext()),
                        null, null);
                Log.e("myu", "ValtaBexApplication.mUserSysClient = new 4"
                        + ValtaBexApplication.mUserSysClient);
                ValtaBexApplication.adClient = new AdPlatformClient(
                        SystemParameterUtil
                                .getUpdateServerIP(getApplicationContext()),
                        SystemParameterUtil
                                .getUpdateServerIP(getApplicationContext()));
                ValtaBexApplication.mCamCtrlClient = new CameraCtrlClient(
                        SystemParameterUtil
                                .getAccountServerAddress(getApplicationContext()),
                        SystemParameterUtil
                                .getAccountServerAddress2(getApplicationContext()),
                        null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (requestCode == 1) {
                // Result 9999 from the camera list returns to manual login: the auto-login box is
                // refreshed from the preferences, the captcha row is shown and a new captcha is
                // fetched.
                if (resultCode == 9999) {
                    autoLogin = (CheckBox) findViewById(R.id.checkBox2);
                    try {
                        autoLogin.setChecked(SystemParameterUtil
                                .isAutoLogin(getApplicationContext()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LinearLayout layoutRequestCode = (LinearLayout) findViewById(R.id.layoutRequestCode);
                    if (layoutRequestCode != null)
                        layoutRequestCode.setVisibility(View.VISIBLE);
                    StartRequestCode();
                } else if (requestCode != 1 || resultCode != RESULT_CANCELED) {
                    Handler h = new Handler();
                    Runnable r = new Runnable(){
                        @Override
                        public void run(){
                            if(!AccountLoginActivity.this.isFinishing()) {
                                KeyEvent tmpEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                                dispatchKeyEvent(tmpEvent);
                            }
                        }
                    };
                    h.postDelayed(r, 50);
                }
            } else
                StartRequestCode();
        }
    }

    /**
     * Turns on scripting, DOM storage, databases and the app cache for the ad page, with the
     * database and cache stored under the webcache folder. LOAD_DEFAULT uses cached content when
     * it is still valid.
     */
    private void initWebView(){
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);

        // Enable Database
        mWebView.getSettings().setDatabaseEnabled(true);
        String dir = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        Log.i(TAG, "cacheDirPath="+dir);
        mWebView.getSettings().setDatabasePath(dir);
        mWebView.getSettings().setAppCachePath(dir);

        // Enable AppCache
        mWebView.getSettings().setAppCacheEnabled(true);
    }

    /**
     * Deletes the two WebView database files and then both cache folders. Each step checks or
     * catches on its own, so a missing item does not stop the rest.
     */
    public void clearWebViewCache() {
        // clear web view databases
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        final File appCacheDir = new File(getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME);
        Log.e(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());
        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        Log.e(TAG, "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

        // delete web view cache directory
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        // delete application cache directory
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * Depth-first delete: the children of a folder are removed before the folder itself, because
     * File.delete fails on a folder that is not empty. A file is deleted once in its branch and
     * once more by the final delete; the second call has no effect.
     */
    public void deleteFile(File file) {
        Log.i(TAG, "delete file path=" + file.getAbsolutePath());

        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }

    /**
     * Used as an animation end callback, it builds the form the same way the timed splash does.
     */
    @Override
    public void onAnimationEnd(Animation arg0) {
        splashloading = false;
        createStart();
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationStart(Animation arg0) {

    }

    /**
     * Runs on the createStart worker thread. It records the installed version in
     * ValtaBexApplication, queries the stored update server, and on failure refreshes the update
     * server from the name server and retries once.
     */
    public void checkVersion(){

        PackageManager manager;
        PackageInfo info = null;
        manager = this.getApplicationContext().getPackageManager();
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            ValtaBexApplication.localVersion = info.versionCode;
            ValtaBexApplication.localVersionName = info.versionName;
            Log.i("", "Draco-----localVersion---" + ValtaBexApplication.localVersion+"----"+ValtaBexApplication.localVersionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("myu", "beforeGetServer");
        int retGet = getServerVersion(SystemParameterUtil.getUpdateServerIP(mContext));
        if(retGet != 0){
            UserClientServerCollection set = new UserClientServerCollection();
            int retTmp = GetServerCollection(
                    SystemParameterUtil.getNameServerAddress(getApplicationContext()), set);
            if (retTmp == 0) {
                SystemParameterUtil.setUpdateServerIP(mContext,
                        set.getmSoftUpdateServer().getServerUrl());
                getServerVersion(set.getmSoftUpdateServer().getServerUrl());
            }
        }
        Log.e("myu", "endGetServer");
    }

    /**
     * Reused by every getServerVersion call. The same four keys are overwritten each time, so the
     * map does not grow.
     */
    Map<String, String> map = new HashMap<String, String>();

    /**
     * Posts a form to the update server and reads newestversion from the JSON reply into
     * ValtaBexApplication.serverVersionName. If the installed versionName scores lower, it fetches
     * the update details and posts MSG_UPDATE. It returns -1 on a non-200 reply or an IOException,
     * and 0 otherwise, including when the JSON cannot be parsed.
     */
    public int getServerVersion(final String updateServerIP){
        int retCode = 0;

        Log.e("myu","getServerVersion "+updateServerIP);
        String URL_PATH = "http://"+updateServerIP+":5080/SoftUpdate/NewestSoftVersionQueryAction.action";
        Log.e("myu","getServerVersion "+URL_PATH);
        try {
            URL url = new URL(URL_PATH);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3 * 1000); //3s请求时间
            conn.setDoInput(true);//允许读取服务器返回的数据
            conn.setDoOutput(true);//允许向服务器提交数据，设置此项，转换为post提交方式
            conn.setDefaultUseCaches(false);//post提交时，为false
            conn.setUseCaches(false);//post提交时，为false
            map.put("vendorid","Cable-TV-GuangDong");
            map.put("baseversionid","Wiseye");
            map.put("type","1");
            map.put("osid","android");
            StringBuffer stringBuffer = new StringBuffer();
            // The body is key=value pairs joined by "&", with values URL-encoded, such as
            // "type=1&osid=android". The pair order follows the HashMap's iteration order.
            for(Map.Entry<String, String> entry: map.entrySet()){
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), "utf-8"))
                        .append("&");
            }
            //去掉最后一个与&
            stringBuffer.deleteCharAt(stringBuffer.length()-1);
            Log.i("", "Draco----stringBuffer----"+stringBuffer);
            byte[] mydata = stringBuffer.toString().getBytes();
            Log.i("", "Draco-----data----"+mydata.length);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(mydata.length));

            OutputStream out = conn.getOutputStream();
            out.write(mydata);
            // getResponseCode sends the request and waits for the status; only 200 goes on to read
            // the body.
            int responseCode = conn.getResponseCode();
            Log.i("", "Draco----responseCode----"+responseCode);
            if (responseCode == 200) {
                InputStream is = conn.getInputStream();
                Log.i("", "Draco-----is---"+is);

                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len=-1;

                while( (len=is.read(buffer)) !=-1){
                    byteStream.write(buffer, 0, len);
                }
                is.close();
                byteStream.close();

                // The bytes are decoded with the platform default charset.
                String result = new String(byteStream.toByteArray());

                Log.i("", "Draco-----result---"+result);

                // A missing field or invalid JSON is ignored. serverVersionName then keeps its
                // earlier value, and the comparison below uses that value.
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    String vesionname = jsonobject.getString("newestversion");
                    Log.i("", "Draco-----vesionname-----"+vesionname);
                    ValtaBexApplication.serverVersionName = vesionname;
                    Log.i("", "Draco-----serverVersionName-----"+ValtaBexApplication.serverVersionName);

                } catch (Exception e) {

                }


            } else {
                return -1;
            }


        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }


        mValtaBexApplication = (ValtaBexApplication) getApplication();


        try {

            Log.i("", "Draco-----localVersionname-----"+ValtaBexApplication.localVersionName+"---serverVersionname---"+ValtaBexApplication.serverVersionName);
            // Example: local "1.2.3" scores 1002003 and server "1.10.0" scores 1010000, so an
            // update is offered. A part that is not a number throws, and the catch below skips the
            // update check.
            if (splitVersionString(ValtaBexApplication.localVersionName) < splitVersionString(ValtaBexApplication.serverVersionName)) {
                List<Map<String, String>> list = getServerversionMessage(SystemParameterUtil.getUpdateServerIP(mContext));
                // null means the detail request failed. The update server is refreshed from the
                // name server and asked once more.
                if(list == null){
                    UserClientServerCollection set = new UserClientServerCollection();
                    int retTmp = GetServerCollection(
                            SystemParameterUtil.getNameServerAddress(getApplicationContext()), set);
                    if (retTmp == 0) {
                        SystemParameterUtil.setUpdateServerIP(mContext,
                                set.getmSoftUpdateServer().getServerUrl());
                        list = getServerversionMessage( set.getmSoftUpdateServer().getServerUrl());
                    }
                }
                if (list != null && list.size() > 0) {


                    // Each pass overwrites the static fields, so the values of the last list entry
                    // are the ones used.
                    for (int i = 0; i < list.size(); i++) {

                        updateversion = list.get(i).get("updateVersion");
                        updatedes = list.get(i).get(
                                "updateDescribe");
                        autoSeq = list.get(i).get("autoSeq");

                        savepath = list.get(i).get("savePath");

                    }
                    mHandler.sendEmptyMessage(MSG_UPDATE);

                }
            }

        } catch (Exception e) {

        }
        return retCode;


    }

    /**
     * Posts the server version and the fixed ids to the version-detail endpoint. It returns a list
     * with one map of autoSeq, savePath, updateDescribe and updateVersion on a 200 reply, an empty
     * list on any other status, and null on any exception, including a missing JSON key. Its
     * caller retries only on null.
     */
    public List<Map<String, String>> getServerversionMessage(
            String serverIP) {

        String url_path = "http://"+serverIP+":5080/SoftUpdate/MobileSoftwareVersionQueryAction.action";

        Map<String, String> map = new HashMap<String, String>();
        List<Map<String, String>> messageList = new ArrayList<Map<String, String>>();
        map.put("osid", "android");
        map.put("downloadcount", "-1");
        // Reads serverVersionName, so getServerVersion must have filled it before this runs.
        map.put("versionid",ValtaBexApplication.serverVersionName);
        map.put("vendorid","Cable-TV-GuangDong");
        map.put("baseversionid","Wiseye");
        try {
            URL url = new URL(url_path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3 * 1000); //3s请求时间
            conn.setDoInput(true);//允许读取服务器返回的数据
            conn.setDoOutput(true);//允许向服务器提交数据，设置此项，转换为post提交方式
            conn.setDefaultUseCaches(false);//post提交时，为false
            conn.setUseCaches(false);//post提交时，为false

            StringBuffer stringBuffer = new StringBuffer();
            for(Map.Entry<String, String> entry: map.entrySet()){
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), "utf-8"))
                        .append("&");
            }
            //去掉最后一个与&
            stringBuffer.deleteCharAt(stringBuffer.length()-1);
            Log.i("", "Draco----mstringBuffer----"+stringBuffer);
            byte[] mydata = stringBuffer.toString().getBytes();
            Log.i("", "Draco-----mdata----"+mydata.length);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(mydata.length));

            OutputStream out = conn.getOutputStream();
            out.write(mydata);
            int responseCode = conn.getResponseCode();
            Log.i("", "Draco----mresponseCode----"+responseCode);
            if (responseCode == 200) {
                InputStream is = conn.getInputStream();
                Log.i("", "Draco-----mis---"+is);

                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len=-1;

                while( (len=is.read(buffer)) !=-1){
                    byteStream.write(buffer, 0, len);
                }
                is.close();
                byteStream.close();

                String result = new String(byteStream.toByteArray());

                Log.i("", "Draco-----mresult---"+result);


                JSONObject jsonobject = new JSONObject(result);
                JSONArray jsonarray = jsonobject.getJSONArray("list");

                Log.i("", "Draco-----jsonarraylenth---"+jsonarray.length());
                // every entry is written into the same map, so only the last one is kept
                Map<String, String> map1 = new HashMap<String, String>();
                for(int i = 0 ; i <jsonarray.length(); i++){
                    JSONObject json = (JSONObject) jsonarray.opt(i);
                    String autoSeq = json.getString("autoSeq");
                    String savePath = json.getString("savePath");
                    String  updateDescribe = json.getString("updateDescribe");
                    String  updateVersion = json.getString("updateVersion");
                    Log.i("", "Draco----autoSeq----"+autoSeq+"----"+savePath+"-----"+updateDescribe+"----"+updateVersion);
                    map1.put("autoSeq", autoSeq);
                    map1.put("savePath", savePath);
                    map1.put("updateDescribe", updateDescribe);
                    map1.put("updateVersion", updateVersion);

                }
                messageList.add(map1);

            }

        } catch (Exception e) {
            e.printStackTrace();
            messageList = null;
        }

        return messageList;
    }

    /**
     * Folds dotted parts into one number by adding each part and multiplying by 1000 between
     * parts. Example: "2.5.1" goes 2, then 2000, then 2005, then 2005000, then 2005001. null
     * returns 0. A part that is not a number throws NumberFormatException.
     */
    public int splitVersionString(String str) {
        int resultnames = 0;
        String[] names;
        if (str != null) {
            names = str.split("\\.");
            String resultTmp;

            for (int i = 0; i < names.length; i++) {
                Log.i("", "Draco-----names---" + names[i]);
                resultTmp = names[i];
                resultnames = resultnames + Integer.parseInt(resultTmp);

                if (i < (names.length - 1))
                    resultnames *=1000;
            }
            Log.i("", "Draco----resultnames---" + resultnames);

            return resultnames;

        }
        return resultnames;

    }

    /**
     * Shows the time stamp of the classes.dex entry in the installed package archive, formatted as
     * yyyy-MM-dd HH:mm:ss. Any failure is ignored and the text stays hidden.
     */
    public void OnClickShowDate(View view) {
        Log.e("myu", "OnClickShowDate");
        try {
            ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), 0);
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            SimpleDateFormat tmpTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String s = tmpTimeFormat.format(new Date(time));
            zf.close();
            TextView textDate = (TextView)findViewById(R.id.textView6);
            textDate.setVisibility(View.VISIBLE);
            textDate.setText(s);
        } catch(Exception e){
        }
    }

    /**
     * Only the focused view's window token can close the keyboard, so nothing happens when no view
     * has focus.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Fills set from the name server at serverIP. It returns 0 on success, the client's non-zero
     * code when the request fails, and -999 when anything throws. The four logging lines read
     * sub-objects of set and can throw; that exception is also turned into -999.
     */
    public static int GetServerCollection(String serverIP, UserClientServerCollection set)
    {
        int retValue = 0;
        try {
            ProviceCenterClient proviceCenterClient = new ProviceCenterClient(serverIP, null, null);
            int retTmp = proviceCenterClient.RequestAccessProviceCenter(set);
            Log.e("myu", "UserClientServerCollection set " + retValue +" "+ set);
            if(retTmp != 0){
                retValue = retTmp;
            } else {
                if (set != null) {
                    Log.e("myu", "getUserSysServer " + set.getUserSysServer());
                    Log.e("myu", "getmSoftUpdateServer " + set.getmSoftUpdateServer());
                    Log.e("myu", "getmAlarmPushServer " + set.getmAlarmPushServer());

                    Log.e("myu", "getUserSysServer " + set.getUserSysServer().getServerID()+" "+set.getUserSysServer().getServerUrl());
                    Log.e("myu", "getmSoftUpdateServer " + set.getmSoftUpdateServer().getServerID()+" "+set.getmSoftUpdateServer().getServerUrl());
                    Log.e("myu", "getmAlarmPushServer Master " + set.getmAlarmPushServer().getmMasterServerID()+" "+set.getmAlarmPushServer().getmMasterServerUrl());
                    Log.e("myu", "getmAlarmPushServer Backup " + set.getmAlarmPushServer().getmBackupServerID()+" "+set.getmAlarmPushServer().getmBackupServerUrl());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            retValue = -999;
        }
        return retValue;
    }

    /**
     * Worker-thread part of a captcha request. It waits for a usable account address, rebuilds the
     * user-system client, creates the camera and ad clients if they are missing, and asks for the
     * login captcha picture. It returns 0 with code.tmpBMP set, or -1.
     */
    private int RequestCode(MyBitmap code) {
        int retValue = 0;
        int retry = 5;
        // wait until the account server address has been resolved
        while((SystemParameterUtil.getAccountServerAddress(getApplicationContext()).equals("www.qq.com"))){
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            retry--;
            if(retry<=0){
                retValue = -1;
                return retValue;
            }
        }
        // A new client replaces the old one in one write, so a login thread still running
        // never reads a null client.
        {
            try {
                Log.e("myu",
                        "SystemParameterUtil.getAccountServerAddress(this): "
                                + SystemParameterUtil
                                .getAccountServerAddress(getApplicationContext()));
                Log.e("myu",
                        "SystemParameterUtil.getAccountServerAddress2(this): "
                                + SystemParameterUtil
                                .getAccountServerAddress2(getApplicationContext()));

                ValtaBexApplication.mUserSysClient = new UserSysClient(
                        SystemParameterUtil
                                .getAccountServerAddress(getApplicationContext()),
                        SystemParameterUtil
                                .getAccountServerAddress2(getApplicationContext()),
                        null, null);
                Log.e("myu", "ValtaBexApplication.mUserSysClient = new 7"
                        + ValtaBexApplication.mUserSysClient);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ValtaBexApplication.mCamCtrlClient == null) {
            try {
                Log.e("myu",
                        "SystemParameterUtil.getAccountServerAddress(this): "
                                + SystemParameterUtil
                                .getAccountServerAddress(getApplicationContext()));
                Log.e("myu",
                        "SystemParameterUtil.getAccountServerAddress2(this): "
                                + SystemParameterUtil
                                .getAccountServerAddress2(getApplicationContext()));

                ValtaBexApplication.mCamCtrlClient = new CameraCtrlClient(
                        SystemParameterUtil
                                .getAccountServerAddress(getApplicationContext()),
                        SystemParameterUtil
                                .getAccountServerAddress2(getApplicationContext()),
                        null, null);
                Log.e("myu", "ValtaBexApplication.mCamCtrlClient = new 7"
                        + ValtaBexApplication.mCamCtrlClient);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ValtaBexApplication.adClient == null) {
            try {
                ValtaBexApplication.adClient = new AdPlatformClient(
                        SystemParameterUtil
                                .getUpdateServerIP(getApplicationContext()),
                        SystemParameterUtil
                                .getUpdateServerIP(getApplicationContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bitmap tmpBMP = ValtaBexApplication.mUserSysClient.RequestValidatePic4Login();

        if (tmpBMP != null) {
            // On success the image goes into the holder that the handler receives as msg.obj; a
            // null picture only changes the return value.
            code.tmpBMP = Bitmap.createBitmap(tmpBMP);
        } else {
            retValue = -1;
        }
        return retValue;
    }

    /**
     * Captcha-free login used by AutoLogin. It saves the account name, creates any missing client,
     * logs in to camera control, and returns the user-system login result for this device id. For
     * the one account string in the comparison, no request is made and null is returned.
     */
    private LoginResult Login2(String account, String password) {
        LoginResult retValue = null;
        // The name is written before any request, so it is restored next time even if the login
        // fails.
        WriteLastLogin(account);
        if (account.compareTo("@@myutest!!") != 0) {
            if (ValtaBexApplication.mUserSysClient == null) {
                try {
                    Log.e("myu",
                            "SystemParameterUtil.getAccountServerAddress(this): "
                                    + SystemParameterUtil
                                    .getAccountServerAddress(getApplicationContext()));
                    Log.e("myu",
                            "SystemParameterUtil.getAccountServerAddress2(this): "
                                    + SystemParameterUtil
                                    .getAccountServerAddress2(getApplicationContext()));

                    ValtaBexApplication.mUserSysClient = new UserSysClient(
                            SystemParameterUtil
                                    .getAccountServerAddress(getApplicationContext()),
                            SystemParameterUtil
                                    .getAccountServerAddress2(getApplicationContext()),
                            null, null);
                    Log.e("myu", "ValtaBexApplication.mUserSysClient = new 5"
                            + ValtaBexApplication.mUserSysClient);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (ValtaBexApplication.mCamCtrlClient == null) {
                try {
                    Log.e("myu",
                            "SystemParameterUtil.getAccountServerAddress(this): "
                                    + SystemParameterUtil
                                    .getAccountServerAddress(getApplicationContext()));
                    Log.e("myu",
                            "SystemParameterUtil.getAccountServerAddress2(this): "
                                    + SystemParameterUtil
                                    .getAccountServerAddress2(getApplicationContext()));

                    ValtaBexApplication.mCamCtrlClient = new CameraCtrlClient(
                            SystemParameterUtil
                                    .getAccountServerAddress(getApplicationContext()),
                            SystemParameterUtil
                                    .getAccountServerAddress2(getApplicationContext()),
                            null, null);
                    Log.e("myu", "ValtaBexApplication.mCamCtrlClient = new 5"
                            + ValtaBexApplication.mCamCtrlClient);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (ValtaBexApplication.adClient == null) {
                try {
                    ValtaBexApplication.adClient = new AdPlatformClient(
                            SystemParameterUtil
                                    .getUpdateServerIP(getApplicationContext()),
                            SystemParameterUtil
                                    .getUpdateServerIP(getApplicationContext()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Camera-control login comes first and its result is only logged; the returned
            // LoginResult is the user-system one.
            int retValueLoginCC = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password);
            Log.e("myu", "retValueLoginCC "+retValueLoginCC);
            Log.e("myu", "mUserSysClient login2 " + ValtaBexApplication.mUserSysClient);
            retValue = ValtaBexApplication.mUserSysClient
                    .RequestUserLogin2(
                            account,
                            password,
                            ValtaBexApplication.getLocaldeviceId(AccountLoginActivity.this));
        }
        return retValue;
    }

    /**
     * Manual login: the same steps as Login2, but the captcha code is passed to RequestUserLogin.
     */
    private LoginResult Login(String account, String password, String code) {
        LoginResult retValue = null;
        WriteLastLogin(account);
        if (account.compareTo("@@myutest!!") != 0) {

            if (ValtaBexApplication.mUserSysClient == null) {
                try {
                    Log.e("myu",
                            "SystemParameterUtil.getAccountServerAddress(this): "
                                    + SystemParameterUtil
                                    .getAccountServerAddress(getApplicationContext()));
                    Log.e("myu",
                            "SystemParameterUtil.getAccountServerAddress2(this): "
                                    + SystemParameterUtil
                                    .getAccountServerAddress2(getApplicationContext()));

                    ValtaBexApplication.mUserSysClient = new UserSysClient(
                            SystemParameterUtil
                                    .getAccountServerAddress(getApplicationContext()),
                            SystemParameterUtil
                                    .getAccountServerAddress2(getApplicationContext()),
                            null, null);
                    Log.e("myu", "ValtaBexApplication.mUserSysClient = new 6"
                            + ValtaBexApplication.mUserSysClient);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (ValtaBexApplication.adClient == null) {
                try {
                    ValtaBexApplication.adClient = new AdPlatformClient(
                            SystemParameterUtil
                                    .getUpdateServerIP(getApplicationContext()),
                            SystemParameterUtil
                                    .getUpdateServerIP(getApplicationContext()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (ValtaBexApplication.mCamCtrlClient == null) {
                try {
                    Log.e("myu",
                            "SystemParameterUtil.getAccountServerAddress(this): "
                                    + SystemParameterUtil
                                    .getAccountServerAddress(getApplicationContext()));
                    Log.e("myu",
                            "SystemParameterUtil.getAccountServerAddress2(this): "
                                    + SystemParameterUtil
                                    .getAccountServerAddress2(getApplicationContext()));

                    ValtaBexApplication.mCamCtrlClient = new CameraCtrlClient(
                            SystemParameterUtil
                                    .getAccountServerAddress(getApplicationContext()),
                            SystemParameterUtil
                                    .getAccountServerAddress2(getApplicationContext()),
                            null, null);
                    Log.e("myu", "ValtaBexApplication.mCamCtrlClient = new 6"
                            + ValtaBexApplication.mCamCtrlClient);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int retValueLoginCC = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password);
            Log.e("myu", "retValueLoginCC "+retValueLoginCC);
            retValue = ValtaBexApplication.mUserSysClient
                    .RequestUserLogin(
                            account,
                            password,
                            code,
                            ValtaBexApplication.getLocaldeviceId(AccountLoginActivity.this));
        }
        return retValue;
    }

    /**
     * what codes for the two reply kinds the handler accepts; both carry the request seq in arg2.
     */
    final int MY_MESSAGE_REQUEST_CODE_RESULT = 1000;
    final int MY_MESSAGE_LOGIN_RESULT = 1001;

    /**
     * Marks a request in flight, shows the wait dialog and takes a new seq on the UI thread before
     * the worker starts. Any reply from an earlier request is then stale. The worker posts the
     * captcha reply with that seq.
     */
    public void StartRequestCode() {

        isProgress = true;
        setUIToWait(true);
        final int seq = ++requestSeq;
        final Thread workThread = new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.arg2 = seq;
                MyBitmap code = new MyBitmap();
                int retValue = RequestCode(code);
                Log.e("myu", "code: " + code);
                msg.what = MY_MESSAGE_REQUEST_CODE_RESULT;
                msg.arg1 = retValue;
                msg.obj = code;
                AccountLoginActivity.this.handler.sendMessage(msg);
            }
        });
        workThread.start();
    }
}
