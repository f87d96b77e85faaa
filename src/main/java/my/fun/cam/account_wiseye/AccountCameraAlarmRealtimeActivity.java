/*
 * Automatically logs the saved account into the account server, fetches its camera list, picks the
 * camera whose id equals cameraIDToLogin, and walks that camera through NVS connect, NVS login,
 * NVT list and relay key before opening VideoForMap; the activity finishes when that screen
 * returns. Blocking calls run on short-lived worker threads that report back to handler, with
 * msg.what naming the step and msg.arg1 carrying its result code. NVS events arrive on handlerNVS,
 * registered on the connection, and each event starts the next step. The static requestSeq,
 * stamped into msg.arg2, lets handler drop stale replies, and the static isProgress flag keeps the
 * wait dialog across pause and resume. The NVS connection and its flags are shared statics of
 * AccountCameraListActivity.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ValtaBex.Core.ErrorCode;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;
import com.ValtaBex.Core.RelayUserKey;
import com.ralnoria.usersysclient.DeviceDiscriptor;
import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.LoginResult;
import com.ralnoria.usersysclient.UserSysClient;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AccountCameraAlarmRealtimeActivity extends Activity {
    /**
     * Login inputs kept in statics so they outlive one instance; onCreate fills accountToLogin
     * from the LastLogin file when it is null or empty.
     */
    public static String accountToLogin = null;
    public static String cameraToLogin = null;
    /**
     * Compared as a string with each AccountCameraInfo.id from the server list to choose
     * cameraConnecting.
     */
    public static String cameraIDToLogin = null;
    /**
     * Set from the database in onCreate; it keeps its earlier value when the account has no row,
     * and while it is null onCreate skips AutoLogin.
     */
    public static String passwordToLogin = null;

    /**
     * True while a request chain is running; onResume reshows the wait dialog from it, and the
     * Back key, every error path and the final VideoForMap start clear it.
     */
    private static boolean isProgress = false;

    /**
     * Every request increments this on the UI thread and its worker stamps that value into
     * msg.arg2. handler drops any reply whose stamp is no longer the latest. Example: the login worker stamps 1, Back raises the
     * value to 2, and the login reply carrying 1 is ignored.
     */
    static int requestSeq = 0;

    /**
     * Opened in onCreate with database version 13 and closed in onDestroy; only onCreate reads
     * from it.
     */
    dbHelper SQLHelper;
    SQLiteDatabase db;

    /**
     * what codes for replies that the worker threads post to handler; arg1 carries the step's
     * return code, where 0 means success.
     */
    final int MY_MESSAGE_GET_CAMERA_LIST_RESULT = 2000;
    final int MY_MESSAGE_CONNECT_SERVER_RESULT = 2002;
    final int MY_MESSAGE_LOGIN_SERVER_RESULT = 2003;
    final int MY_MESSAGE_GET_NVT_LIST_RESULT = 2005;
    final int MY_MESSAGE_GET_RELAY_KEY_RESULT = 2006;

    /**
     * Has the same value as the literal request code 1 passed to startActivityForResult;
     * onActivityResult finishes the activity whatever the code.
     */
    final int MY_REQUEST_CODE_CONNECT_CAMERA = 1;

    Functions functions = new Functions();

    /**
     * Camera chosen from the list; the NVS worker threads read its serial, type, admin password
     * and id, and case 115 copies its fields into the VideoForMap extras.
     */
    public AccountCameraInfo cameraConnecting = null;

    /**
     * The single wait dialog; setUIToWait dismisses the old one before creating a new one, so at
     * most one is referenced.
     */
    private ProgressDialog progressDialog = null;
    final static String SDPath = ValtaBexApplication.getSDcardPath();
    /**
     * File read by ReadLastLogin, inside a folder named account_wiseye_ under the SD card path.
     */
    final static String AutoPath = SDPath + "/" + "account_wiseye_" + "/" + "LastLogin.txt";


    /**
     * With wait true, replaces any wait dialog by a new ProgressDialog whose content is a bare
     * spinner; with false, it only dismisses the current one. The reference is kept after dismiss,
     * so a second call with false just dismisses the same dialog again.
     */
    private void setUIToWait(boolean wait) {
        Log.e("myu", "setUIToWait: " + wait + " " + progressDialog);
        if (wait) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            LinearLayout tmpLayout = new LinearLayout(this);
            tmpLayout.setOrientation(LinearLayout.VERTICAL);
            tmpLayout.addView(new ProgressBar(this));
            // Title and message are null because the content is replaced right after with the
            // spinner layout.
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(tmpLayout);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // Only the first Back press counts; key repeats from a held button fall
                    // through and return false.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                        Log.e("myu", "Cancel Request " + requestSeq);
                        // Raising requestSeq makes handler ignore the reply of the request still
                        // running; the worker thread itself keeps running to the end.
                        ++requestSeq;
                        // Cleared so onResume will not bring the dialog back.
                        isProgress = false;

                        progressDialog.dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Sets up a full-screen, keep-awake window, hands the Resources to the three error-code
     * classes, creates the account client, opens the database, resolves the account and password,
     * and then starts AutoLogin.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
		 * RequestWindowFeature must call before add content view.
		 */
        super.onCreate(savedInstanceState);
        /* Hide title bar and status bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // No content view is set in this code; everything the user sees comes from the wait dialog
        // and account_dialog.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // ERROR_CODE.CodeMessage in handler turns result codes into text; these classes receive
        // the Resources here, before any worker can reply.
        ErrorCode.m_Res = this.getResources();
        ERROR_CODE.m_Res = this.getResources();
        com.ralnoria.pcs.ERROR_CODE.m_Res = this
                .getResources();
        /* account system initial */
        try {
            Log.e("myu", "SystemParameterUtil.getAccountServerAddress(this): " + SystemParameterUtil.getAccountServerAddress(getApplicationContext()));
            Log.e("myu", "SystemParameterUtil.getAccountServerAddress2(this): " + SystemParameterUtil.getAccountServerAddress2(getApplicationContext()));
            // A failure here is only printed; Login2 creates the client later on the worker thread
            // if it is still null.
            ValtaBexApplication.mUserSysClient = new UserSysClient(SystemParameterUtil.getAccountServerAddress(getApplicationContext()), SystemParameterUtil.getAccountServerAddress2(getApplicationContext()), null, null);
Log.e("myu", "ValtaBexApplication.mUserSysClient = new 1"+ValtaBexApplication.mUserSysClient);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* Open account database */
        SQLHelper = new dbHelper(AccountCameraAlarmRealtimeActivity.this, "db", null, 13);
        db = SQLHelper.getWritableDatabase();

        // Example: with no account set and a LastLogin file holding one line, that line becomes
        // the account; with no file the account becomes the empty string.
        if (accountToLogin == null || accountToLogin.length() == 0) {
            StringBuffer username = new StringBuffer();
            ReadLastLogin(username);
            accountToLogin = username.toString();
        }

        // Only the first row's first column is read, as the stored password for this account.
        Cursor c = SQLHelper.GetAccountPassword(db, accountToLogin);
        Log.i("myu", "GetAccountPassword c getColumnCount:" + c.getColumnCount());
        boolean ismoved = c.moveToNext();
        Log.i("myu", "GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: " + ismoved);
        if (ismoved == true) {
            // A null or empty stored password becomes the empty string, so any account that has a
            // row goes on to AutoLogin.
            if (null == c.getString(0) || c.getString(0).length() == 0) {
                passwordToLogin = "";
            } else {
                passwordToLogin = c.getString(0);
            }
        }
        c.close();
        // accountToLogin is non-null here after the fallback above, so passwordToLogin alone
        // decides whether AutoLogin starts.
        if (accountToLogin != null && passwordToLogin != null) {
            /* Go auto login */
            AutoLogin();
        }
    }

    /**
     * Appends every line of AutoPath to username with the line breaks dropped; for example, lines
     * "ab" and "cd" give "abcd". A missing or unreadable file is only printed, and username keeps
     * whatever was read before the error.
     */
    public void ReadLastLogin(StringBuffer username) {
        String str = null;
        BufferedReader mBufferedReader = null;
        try {
            FileReader mFileReader = new FileReader(AutoPath);
            mBufferedReader = new BufferedReader(mFileReader);
            while ((str = mBufferedReader.readLine()) != null) {
                username.append(str);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader exists only if the file opened, so a failed open skips the close.
            if (mBufferedReader != null) {
                try {
                    mBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the wait dialog and runs Login2 on a worker thread, which posts
     * MY_MESSAGE_LOGIN_RESULT with the login code in arg1 and this request's stamp in arg2.
     */
    protected void AutoLogin() {
        isProgress = true;
        setUIToWait(true);

        // Taken on the UI thread before the thread starts; handler accepts the reply only if no
        // Back press or newer request has raised requestSeq since.
        final int seq = ++requestSeq;
        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();

                msg.arg2 = seq;
                int retValue = Login2(accountToLogin, passwordToLogin);
                msg.what = MY_MESSAGE_LOGIN_RESULT;
                msg.arg1 = retValue;
                handler.sendMessage(msg);
            }

        });
        workThread.start();
    }

    /**
     * Declared static, unlike the other message codes; its value 1001 is distinct from theirs, so
     * the switch in handler stays unambiguous.
     */
    static final int MY_MESSAGE_LOGIN_RESULT = 1001;

    /**
     * Fetches the account's camera list on a worker thread and posts
     * MY_MESSAGE_GET_CAMERA_LIST_RESULT with the code in arg1 and the filled list in obj.
     */
    public void StartRefreshList() {

        isProgress = true;
        setUIToWait(true);

        /* Get camera list */
        final int seq = ++requestSeq;
        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();

                msg.arg2 = seq;

                // A fresh list per request, handed to handler through msg.obj; when the server
                // call fails it is sent empty.
                ArrayList<AccountCameraInfo> cameraList = new ArrayList<AccountCameraInfo>();
                Log.e("myu", "cameraList: " + cameraList);
                int retValue = GetCameraList(cameraList);

                msg.what = MY_MESSAGE_GET_CAMERA_LIST_RESULT;
                msg.arg1 = retValue;
                msg.obj = cameraList;
                handler.sendMessage(msg);
            }

        });
        workThread.start();
    }

    /**
     * Any return from VideoForMap, whatever its result, closes this activity too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed with the window; isProgress is left unchanged so onResume can
        // show the dialog again.
        setUIToWait(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
        // Unregisters handlerNVS so the shared connection stops delivering events to this
        // destroyed activity.
        if (AccountCameraListActivity.mNVSConnection != null)
            AccountCameraListActivity.mNVSConnection.RemoveMessageHandle(handlerNVS);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isProgress == true) {
            setUIToWait(true);
        }
    }

    /**
     * Runs on the worker thread. It creates the account client if onCreate could not, then logs in
     * with the account, the password and the application's device id, and returns the server's
     * result code, which handler treats as success when 0.
     */
    private int Login2(String account, String password) {
        int retValue = 0;
        if (account.compareTo("@@myutest!!") != 0) {
            if (ValtaBexApplication.mUserSysClient == null) {
                try {
                    Log.e("myu", "SystemParameterUtil.getAccountServerAddress(this): " + SystemParameterUtil.getAccountServerAddress(getApplicationContext()));
                    Log.e("myu", "SystemParameterUtil.getAccountServerAddress2(this): " + SystemParameterUtil.getAccountServerAddress2(getApplicationContext()));
                    ValtaBexApplication.mUserSysClient = new UserSysClient(SystemParameterUtil.getAccountServerAddress(getApplicationContext()), SystemParameterUtil.getAccountServerAddress2(getApplicationContext()), null, null);
Log.e("myu", "ValtaBexApplication.mUserSysClient = new 2"+ValtaBexApplication.mUserSysClient);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.e("myu", "mUserSysClient login2 " + ValtaBexApplication.mUserSysClient);
            // The device id sent here comes from ValtaBexApplication, not from the getLocaldeviceId
            // method of this class.
            LoginResult retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(AccountCameraAlarmRealtimeActivity.this));
            retValue = retValueLogin.getResult();
        }
        return retValue;
    }

    private int RemoveShareCamera(String cameraID) {
        ValtaBexApplication.mUserSysClient.RequestUnShareDeviceFromOther(cameraID);
        return 0;
    }

    private int DeleteCamera(String cameraID, String password)
    {
        Log.e("myu", "DeleteCamera "+ cameraID);
        return ValtaBexApplication.mUserSysClient.RequestDelDevice(cameraID, password);
    }

    /**
     * Builds an id from the telephony device id; if that is null or blank, it uses the Wi-Fi MAC
     * with each ':' replaced by 'a'. The result then gets the prefix account_wiseye_. Example: MAC
     * 12:34:56 gives account_wiseye_12a34a56.
     */
    public String getLocaldeviceId(Context _context) {
        TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        Log.i("", "Orion-----deviceId-----" + deviceId);
        if (deviceId == null || deviceId.trim().length() == 0) {
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            deviceId = mac != null ? mac.replaceAll(":", "a") : null;
        }
        // The prefix is added only to a non-blank id, so when neither source yields a value the
        // method returns null.
        if (deviceId != null && deviceId.trim().length() > 0) {
            deviceId = "account_wiseye_" + deviceId;
        }
        return deviceId;
    }

    /**
     * Flat per-camera record that GetCameraList builds from one DeviceDiscriptor and that the
     * connect chain and VideoForMap extras read.
     */
    public static class AccountCameraInfo {
        public String id;
        public String sn;
        public String name;
        public int status;// 0: offline, 1: online
        public int type;
        public String adminPassword;
        public long alarmRegistered;
        public String nvsAddress;
        /**
         * Empty for a camera with no share source; for a shared camera it holds the sharer's user
         * name, or their user id when the name is empty.
         */
        public String sharingUser;
        public int nvsID;
        public long lastAccessTime;
        public String isPasswordChanged;
        public String localIP;
        public int cloudStorageOpened;

        /**
         * A separate copy of the descriptor's direct-connect key, forwarded to VideoForMap as
         * myCameraDirectKey.
         */
        public byte[] directKey;
    }

    /**
     * Clears the list and asks the server for the device list with argument -1. Only on result 0
     * does it convert every descriptor into an AccountCameraInfo, in server order. It returns the
     * server code, so a failure yields that code with an empty list.
     */
    private int GetCameraList(ArrayList<AccountCameraInfo> cameraList) {
        cameraList.clear();
        Log.e("myu", "mUserSysClient RequestGetDevList "+ ValtaBexApplication.mUserSysClient);
        int retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
        if (retValue == 0) {
            List<DeviceDiscriptor> l = ValtaBexApplication.mUserSysClient.GetDevList();
            for (int i = 0; i < l.size(); ++i) {
                AccountCameraInfo tmpCam = new AccountCameraInfo();
                DeviceDiscriptor tmpDev = l.get(i);
                byte[] tmpKey = tmpDev.getDirectConnectKey2();
                Log.e("myu", "tmpKey.length "+ tmpKey.length);
                // An array of the same length filled index by index; for example, a 16-byte key
                // fills indexes 0 to 15.
                tmpCam.directKey = new byte[tmpKey.length];
                for (int j = 0; j < tmpKey.length; ++j) {
                    tmpCam.directKey[j] = tmpKey[j];
                    Log.e("myu", "getDirectConnectKey2 "+ j);
                }

                tmpCam.nvsID = Integer.valueOf(tmpDev.getDeviceNVSId());
                tmpCam.isPasswordChanged = null;
                tmpCam.sn = tmpDev.getDeviceSn();
                tmpCam.id = tmpDev.getDeviceId();
                tmpCam.name = tmpDev.getDeviceName();
                tmpCam.localIP = tmpDev.getLocalip();
                // Maps the online flag to status 1 for online and 0 for offline.
                if (tmpDev.isDeviceOnline() == true) {
                    tmpCam.status = 1;
                } else {
                    tmpCam.status = 0;
                }
                tmpCam.type = tmpDev.getOp_type();
                tmpCam.adminPassword = tmpDev.getDeviceAdminPass();
                tmpCam.nvsAddress = tmpDev.getDeviceNVSAddr();

                // Defaults to empty, so cameras without a share source send an empty isShare
                // extra.
                tmpCam.sharingUser = "";
                if (tmpDev.getShareSourceUser() != null) {
                    tmpCam.sharingUser = tmpDev.getShareSourceUser().getUser_id();
                    if (tmpDev.getShareSourceUser().getUser_name() != null && tmpDev.getShareSourceUser().getUser_name().length() > 0) {
                        tmpCam.sharingUser = tmpDev.getShareSourceUser().getUser_name();
                    }
                }
                Log.e("myu", "tmpCam.sn "+ tmpCam.sn);
                Log.e("myu", "tmpCam.id "+ tmpCam.id);
                Log.e("myu", "tmpCam.name "+ tmpCam.name);
                Log.e("myu", "tmpCam.status "+ tmpCam.status);
                Log.e("myu", "tmpCam.type "+ tmpCam.type);
                // The admin password is logged only as *** or null, never as its value.
                Log.e("myu", "tmpCam.adminPassword "+ (tmpCam.adminPassword != null ? "***" : null));
                Log.e("myu", "tmpCam.nvsAddress "+ tmpCam.nvsAddress);
                Log.e("myu", "tmpCam.sharingUser "+ tmpCam.sharingUser);
                cameraList.add(tmpCam);
            }
        }
        return retValue;
    }

    /**
     * Receives events from the NVS connection it was registered on and drives the chain. Connect
     * finished starts the NVS login, login finished starts the NVT list, list received starts the
     * relay-key request, and an accepted key starts VideoForMap. Unlike handler it does not check
     * requestSeq; each case instead acts only while mNVSConnection and mNVSConnectionConnecting
     * are the same object and isConnected is false, and otherwise it only logs.
     */
    private final Handler handlerNVS = new Handler() {

        public void handleMessage(Message msg) {
            Log.e("myuflowa", "handlerNVS: " + msg.what + " " + msg.arg1+" "+AccountCameraListActivity.mNVSConnection+" "+AccountCameraListActivity.mNVSConnectionConnecting);
            Log.e("myu", "accountcamerareal2 handleMessage isFinishing" + isFinishing());
            // Events that arrive after finish() are ignored.
            if (isFinishing() == false) {

                switch (msg.what) {
                    case 100: { // connection to the NVS finished
                        if (AccountCameraListActivity.mNVSConnection == AccountCameraListActivity.mNVSConnectionConnecting && AccountCameraListActivity.isConnected == false) {

                            // arg1 0 means the connection succeeded; any other value is appended
                            // to the connect-error text.
                            if (msg.arg1 == 0) {
                                // Each step takes a new stamp, so handler drops any reply from an
                                // earlier step that arrives afterwards.
                                final int seq = ++requestSeq;
                                Thread workThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A type 0 camera is logged into as admin with its own
                                        // admin password; any other type uses the account's
                                        // credentials. For example, type 1 sends accountToLogin
                                        // and passwordToLogin.
                                        if(cameraConnecting.type==0){
                                            Message msg = new Message();

                                            msg.arg2 = seq;
                                            int retValue = LoginServer(cameraConnecting.sn, "admin", cameraConnecting.adminPassword);
                                            msg.what = MY_MESSAGE_LOGIN_SERVER_RESULT;
                                            msg.arg1 = retValue;
                                            handler.sendMessage(msg);
                                        }
                                        else {
                                            Message msg = new Message();

                                            msg.arg2 = seq;
                                            int retValue = LoginServer(cameraConnecting.sn, accountToLogin, passwordToLogin);
                                            msg.what = MY_MESSAGE_LOGIN_SERVER_RESULT;
                                            msg.arg1 = retValue;
                                            handler.sendMessage(msg);
                                        }
                                    }

                                });
                                workThread.start();
                            } else {
                                isProgress = false;
                                setUIToWait(false);
                                final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this,
                                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);

                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });
                                textView.setText(getString(R.string.account_connect_server_error) + msg.arg1);
                                dialogView.show();
                            }
                        } else {
                            Log.e("myu", "mNVSConnection mNVSConnectionConnecting " + AccountCameraListActivity.mNVSConnection + " " + AccountCameraListActivity.mNVSConnectionConnecting);
                        }
                    }
                    break;
                    case 102: { // login on the NVS finished

                        if (AccountCameraListActivity.mNVSConnection == AccountCameraListActivity.mNVSConnectionConnecting && AccountCameraListActivity.isConnected == false) {

                            // arg1 0 means the NVS login succeeded and the NVT list is requested
                            // next; any other value is appended to the login-error text.
                            if (msg.arg1 == 0) {
                                final int seq = ++requestSeq;
                                Thread workThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Message msg = new Message();

                                        msg.arg2 = seq;
                                        int retValue = GetNVTList();
                                        msg.what = MY_MESSAGE_GET_NVT_LIST_RESULT;
                                        msg.arg1 = retValue;
                                        handler.sendMessage(msg);
                                    }

                                });
                                workThread.start();
                            } else {
                                isProgress = false;
                                setUIToWait(false);
                                final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this,
                                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);

                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });
                                textView.setText(getString(R.string.account_login_server_error)
                                        + msg.arg1);
                                dialogView.show();
                            }
                        } else {
                            Log.e("myu", "mNVSConnection mNVSConnectionConnecting " + AccountCameraListActivity.mNVSConnection + " " + AccountCameraListActivity.mNVSConnectionConnecting);
                        }
                    }
                    break;
                    case 104: { // NVT list received

                        if (AccountCameraListActivity.mNVSConnection == AccountCameraListActivity.mNVSConnectionConnecting && AccountCameraListActivity.isConnected == false) {
                            // This case starts the relay-key request without reading arg1.
                            final int seq = ++requestSeq;
                            Thread workThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = new Message();

                                    msg.arg2 = seq;
                                    // The key is requested for the NVT whose id equals
                                    // cameraConnecting.id; GetRelayKey does the lookup.
                                    int retValue = GetRelayKey(cameraConnecting.id);
                                    msg.what = MY_MESSAGE_GET_RELAY_KEY_RESULT;
                                    msg.arg1 = retValue;
                                    handler.sendMessage(msg);
                                }

                            });
                            workThread.start();

                        } else {
                            Log.e("myu", "mNVSConnection mNVSConnectionConnecting " + AccountCameraListActivity.mNVSConnection + " " + AccountCameraListActivity.mNVSConnectionConnecting);
                        }
                    }
                    break;
                    case 115: { // relay key received

                        if (AccountCameraListActivity.mNVSConnection == AccountCameraListActivity.mNVSConnectionConnecting && AccountCameraListActivity.isConnected == false) {
                            // msg.obj carries the raw reply bytes, which Parse decodes; an
                            // ErrorCode of 0 means the key was granted.
                            RelayUserKey mRelayUserKey = new RelayUserKey();
                            mRelayUserKey.Parse((byte[]) msg.obj);
                            if (mRelayUserKey.ErrorCode == 0) {
                                // Once set, every later handlerNVS case stops acting, since each
                                // one requires isConnected to be false.
                                AccountCameraListActivity.isConnected = true;
                                Intent internetIntent = new Intent(AccountCameraAlarmRealtimeActivity.this, VideoForMap.class);

                                Bundle internetBundle = new Bundle();
                                internetBundle.putString("mapFlag", "1");
                                // cameraConnecting.id is a decimal string; it is parsed for NVTid
                                // and myCameraID and is also sent unchanged as cameraID.
                                internetBundle.putInt("NVTid", Integer.valueOf(cameraConnecting.id));
                                internetBundle.putString("account", "admin");
                                internetBundle.putString("myNVSIP", cameraConnecting.nvsAddress);
                                internetBundle.putString("myCameraSN", cameraConnecting.sn);
                                internetBundle.putInt("myCameraID", Integer.valueOf(cameraConnecting.id));
                                internetBundle.putLong("myNVSID", cameraConnecting.nvsID);
                                internetBundle.putByteArray("myCameraDirectKey", cameraConnecting.directKey);
                                internetBundle.putString("myLocalIP", cameraConnecting.localIP);

                                internetBundle.putString("isShare", cameraConnecting.sharingUser);
                                try {
                                    internetBundle.putString("cameraID", cameraConnecting.id);
                                    internetBundle.putString("LocalIp", cameraConnecting.localIP);
                                } catch (IndexOutOfBoundsException e) {
                                    Log.i("", "Vega:cameraID!!!");
                                }
                                internetBundle.putString("account", "admin");
                                internetBundle.putString("groupID", cameraConnecting.sn);
                                Log.i("", "Orion-----passwd---" + (cameraConnecting.adminPassword != null ? "***" : null));
                                internetBundle.putString("password", cameraConnecting.adminPassword);

                                internetIntent.putExtras(internetBundle);
                                // Request code 1 matches MY_REQUEST_CODE_CONNECT_CAMERA;
                                // onActivityResult ends this activity when VideoForMap returns.
                                startActivityForResult(internetIntent, 1);
                                // isProgress is cleared along with the dialog so the wait is not
                                // restored when this activity resumes.
                                isProgress = false;
                                setUIToWait(false);
                            } else {
                                isProgress = false;
                                setUIToWait(false);
                                final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this,
                                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);

                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });
                                textView.setText(getString(R.string.account_relay_key_error)
                                        + msg.arg1);
                                dialogView.show();
                            }
                        } else {
                            Log.e("myu", "mNVSConnection mNVSConnectionConnecting " + AccountCameraListActivity.mNVSConnection + " " + AccountCameraListActivity.mNVSConnectionConnecting);
                        }
                    }
                    break;
                }
            }
        }

        ;
    };

    /**
     * Handles worker replies on the UI thread, only while the activity is not finishing and only
     * for the reply stamped with the latest requestSeq. Login success moves on to the list, and
     * list success starts the NVS connection. Success on connect, NVS login or relay key does
     * nothing here, because handlerNVS takes the next step from the connection's own events.
     * MY_MESSAGE_GET_NVT_LIST_RESULT has no case. Each failure clears isProgress, drops the wait
     * dialog and shows account_dialog.
     */
    private final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            Log.e("myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
            Log.e("myu", "accountcamerareal handleMessage isFinishing" + isFinishing());
            // Example: requestSeq is 3 and a reply stamped 2 arrives; it is dropped.
            if (isFinishing() == false && msg.arg2 == requestSeq) {

                switch (msg.what) {
                    case MY_MESSAGE_LOGIN_RESULT: {
                        // The login wait ends here; StartRefreshList then shows a new wait dialog
                        // for the list request.
                        isProgress = false;
                        setUIToWait(false);
                        if (msg.arg1 == 0) {
                            StartRefreshList();
                        }else {// account login failed, show the error
                            final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogView.setContentView(R.layout.account_dialog);

                            dialogView.setCancelable(false);
                            TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                            Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialogView.dismiss();
                                }
                            });
                            textView.setText(""
                                    + ERROR_CODE.CodeMessage(msg.arg1)
                            );
                            dialogView.show();
                        }
                    }
                    break;
                    case MY_MESSAGE_GET_CAMERA_LIST_RESULT:
                        if (msg.arg1 == 0) {
                            ArrayList<AccountCameraInfo> cameraList = (ArrayList<AccountCameraInfo>) msg.obj;

                            Log.e("myu", "cameraList2: " + cameraList + " " + cameraIDToLogin);
                            for (int i = 0; i < cameraList.size(); ++i) {
                                // Ids are compared as strings; the first match wins, and the loop
                                // breaks after starting that camera's connection.
                                if (cameraList.get(i).id.compareTo(cameraIDToLogin) == 0) {
                                    cameraConnecting = cameraList.get(i);

                                    isProgress = true;
                                    setUIToWait(true);

                                    final int seq = ++requestSeq;
                                    Thread workThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A fresh NVSConnection replaces the shared one for
                                            // every attempt, and mNVSConnectionConnecting records
                                            // the same object, which is what the handlerNVS
                                            // identity check compares.
                                            AccountCameraListActivity.mNVSConnection = null;
                                            try {
                                                AccountCameraListActivity.isConnected = false;
                                                AccountCameraListActivity.mNVSConnection = new NVSConnection();
                                                AccountCameraListActivity.mNVSConnectionConnecting = AccountCameraListActivity.mNVSConnection;
                                                // Registered before ConnectServer runs, so the
                                                // connection's events reach handlerNVS.
                                                AccountCameraListActivity.mNVSConnection.AddMessageHandle(handlerNVS);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Log.e("myuflowa", "Start Connect Camera " + AccountCameraListActivity.mNVSConnection);
                                            if (AccountCameraListActivity.mNVSConnection != null) {

                                                Message msg = new Message();

                                                msg.arg2 = seq;
                                                int retValue = ConnectServer(cameraConnecting.nvsAddress);
                                                msg.what = MY_MESSAGE_CONNECT_SERVER_RESULT;
                                                msg.arg1 = retValue;
                                                handler.sendMessage(msg);
                                            } else {
                                                Message msg = new Message();

                                                msg.arg2 = seq;
                                                msg.what = MY_MESSAGE_CONNECT_SERVER_RESULT;
                                                // -999 marks that the connection object could not be
                                                // created; handler shows the generic connect error
                                                // for it, as for any non-zero code.
                                                msg.arg1 = -999;
                                                handler.sendMessage(msg);
                                            }
                                        }

                                    });
                                    workThread.start();

                                    break;
                                }
                            }
                            // cameraConnecting starts null, so on a first list it is still null
                            // here when no entry matched cameraIDToLogin; that case is reported as
                            // the camera not being online.
                            if (cameraConnecting == null) {
                                isProgress = false;
                                setUIToWait(false);

                                final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);

                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });
                                textView.setText(getString(R.string.account_camera_not_online));
                                dialogView.show();
                            }
                        } else {
                            // A failed list request shows the server's code turned into text by
                            // ERROR_CODE.CodeMessage.
                            isProgress = false;
                            setUIToWait(false);

                            final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogView.setContentView(R.layout.account_dialog);

                            dialogView.setCancelable(false);
                            TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                            Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialogView.dismiss();
                                }
                            });
                            textView.setText(""
                                    + ERROR_CODE.CodeMessage(msg.arg1)
                            );
                            dialogView.show();
                        }

                        break;
                    case MY_MESSAGE_CONNECT_SERVER_RESULT:
                        // On success nothing happens here, because handlerNVS continues when the
                        // connect-finished event arrives; a failure shows a fixed message without
                        // the code.
                        if (msg.arg1 != 0) {
                            isProgress = false;
                            setUIToWait(false);
                            final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogView.setContentView(R.layout.account_dialog);

                            dialogView.setCancelable(false);
                            TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                            Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialogView.dismiss();
                                }
                            });
                            textView.setText(getString(R.string.account_connect_server_error));
                            dialogView.show();
                        }
                        break;
                    case MY_MESSAGE_LOGIN_SERVER_RESULT: {
                        // As with connect, success waits for handlerNVS; only a non-zero code ends
                        // the wait with the login-error message.
                        if (msg.arg1 != 0) {
                            isProgress = false;
                            setUIToWait(false);

                            final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogView.setContentView(R.layout.account_dialog);

                            dialogView.setCancelable(false);
                            TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                            Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialogView.dismiss();
                                }
                            });
                            textView.setText(getString(R.string.account_login_server_server));
                            dialogView.show();
                        }
                    }
                    break;
                    case MY_MESSAGE_GET_RELAY_KEY_RESULT: {
                        if (msg.arg1 != 0) {
                            // -999 comes from GetRelayKey when the camera id is not in the NVT
                            // list and is shown as the camera not being online; other codes come
                            // from RequestRelayKey and are appended to the relay-key error text.
                            if (msg.arg1 == -999) {
                                isProgress = false;
                                setUIToWait(false);

                                final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);

                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });
                                textView.setText(getString(R.string.account_camera_not_online));
                                dialogView.show();
                            } else {
                                isProgress = false;
                                setUIToWait(false);

                                final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);

                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });
                                textView.setText(getString(R.string.account_get_relay_key_error) + msg.arg1);
                                dialogView.show();
                            }
                        }
                    }
                    break;
                }
            }
        }

        ;
    };

    /**
     * Connects the shared mNVSConnection to the given NVS address through Functions and maps the
     * boolean outcome to 0 on success and -1 on failure.
     */
    int ConnectServer(String nvsAddress) {
        Log.e("myu", "ConnectServer: " + nvsAddress);

        int retValue = 0;

        boolean isConnected = false;

        isConnected = functions.ConnectNVS(AccountCameraListActivity.mNVSConnection, nvsAddress);
        Log.e("myu", "ConnectServer result : " + nvsAddress + " " + isConnected);

        if (isConnected == false) {
            retValue = -1;
        }
        return retValue;
    }

    /**
     * Runs on a worker thread and logs in on the shared mNVSConnection for the camera serial
     * through Functions.UserLogin.
     */
    int LoginServer(String cameraSN, String account, String password) {
        if(account.compareTo("@@myutest!!") == 0)
        {
            account = "admin";
            password = "admin";
        }

        Log.e("myu", "LoginServer: " + cameraSN + " " + account);

        int retValue = 0;
        boolean isLogin = false;
        isLogin = functions.UserLogin(AccountCameraListActivity.mNVSConnection, account, password, cameraSN);
        Log.e("myu", "LoginServer result : " + cameraSN + " " + account + " " + isLogin);

        return retValue;
    }

    /**
     * Asks Functions to refresh the NVT list of the shared connection; GetRelayKey later reads the
     * list through functions.getNVTList.
     */
    int GetNVTList() {
        int retValue = 0;

        functions.updateNVTList(AccountCameraListActivity.mNVSConnection);

        return retValue;
    }

    /**
     * Finds the NVT whose numeric id, written as a decimal string, equals cameraID, stores it as
     * AccountCameraListActivity.nvtConnecting and requests its relay key, returning that call's
     * code. Example: cameraID "17" matches NVTid 17. With no match, including an empty list, it
     * returns -999.
     */
    int GetRelayKey(String cameraID) {
        int nvtI = -1;
        LinkedList<NVTInfo> nvtList = functions.getNVTList(AccountCameraListActivity.mNVSConnection);
        for (int i = 0; i < nvtList.size(); i++) {
            if (cameraID.compareTo(String.valueOf(nvtList.get(i).NVTid)) == 0) {
                nvtI = i;
                AccountCameraListActivity.nvtConnecting = nvtList.get(i);
                break;
            }
        }
        int retValue = 0;
        if (nvtI != -1) {
            retValue = AccountCameraListActivity.mNVSConnection.RequestRelayKey(nvtList.get(nvtI));
        } else {
            retValue = -999;
        }
        return retValue;
    }

}
