package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.os.Handler;

import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.pcs.PCSKeyManager;
import com.ralnoria.usersysclient.DevGroup;
import java.util.ArrayList;

public class AccountCameraListActivity extends Activity {
    private ProgressDialog progressDialog = null;

    public static class AccountCameraInfo {
        public String id = null;
        public int type = 0;
        public String sn = null;
        public String name = null;
        public int status;
        public long lastAccessTime;

        public long alarmRegistered = 0;
        public String adminPassword = null;
        public int nvsID;
        public String nvsAddress = null;
        /**
         * Starts at -999 rather than 0, so a fresh instance does not match a test for zero.
         */
        public int cloudStorageOpened = -999;
        public String localIP = null;

        public String isPasswordChanged = null;

        /**
         * Starts at -1, unlike the zero defaults around it, so a fresh instance does not match a
         * test for zero.
         */
        public int cameraModuleAbility = -1;
        public int cameraPTZAbility = -1;
        public int abilityUpatated = 0;

        public String sharingUser = null;
        public byte[] directKey = null;

        public int moduleListUpdated = 0;

        /**
         * Each instance creates its own empty list, so callers can add to it without a null check.
         */
        ArrayList<RFModuleCustomInfo> moduleList = new ArrayList<RFModuleCustomInfo>();

    }

    public static class AccountCameraChecking {
        public String id = null;
        public int statusChecking;
        public int isAgain = 0;
        public int countChecking;
    }
    /**
     * MY_MODULE is not static, so it can only be created through an enclosing activity instance.
     */
    class MY_MODULE {
        public RFModuleInfo info;
        public RFModuleCustomInfo customInfo;
    }
    /**
     * These static fields belong to the class, not the activity instance, so every instance in the
     * process shares and replaces the same lists and adapters.
     */
    private static AccountModuleListItemAdapter adapterAccessory = null;
    private static ArrayList<MY_MODULE> moduleListDisplay = new ArrayList<MY_MODULE>();
    private static ArrayList<RFModuleInfo> listRFModule = new ArrayList<RFModuleInfo>();
    static String account = "";
    private static WifiInfo lastWifiInfo = null;

    private static AccountCameraListItemAdapter adapter = null;
    private static ArrayList<String> listShowAdvance = new ArrayList<String>();
    public static ArrayList<AccountCameraInfo> cameraListAll = new ArrayList<AccountCameraInfo>();
    private static ArrayList<AccountCameraInfo> cameraListDisplay = new ArrayList<AccountCameraInfo>();

    private static int cameraListStart = 0;
    private static boolean isProgress = false;

    static int requestSeq = 0;
    static int requestSeqConnect = 0;
    static int requestSeqConnectLast = 0;

    /**
     * These final fields have no initializer, so every constructor must assign each one exactly
     * once, or the class will not compile.
     */
    final int MY_COUNT_CAMERA_CHECK;
    final int MY_MESSAGE_GET_CAMERA_LIST_RESULT;
    final int MY_MESSAGE_REMOVE_SHARE_CAMERA_RESULT;
    final int MY_MESSAGE_CONNECT_SERVER_RESULT;
    final int MY_MESSAGE_LOGIN_SERVER_RESULT;
    final int MY_MESSAGE_DELETE_CAMERA_RESULT;
    final int MY_MESSAGE_GET_NVT_LIST_RESULT;
    final int MY_MESSAGE_GET_RELAY_KEY_RESULT;
    final int MY_MESSAGE_REGISTER_ALARM_RESULT;
    final int MY_MESSAGE_UNREGISTER_ALARM_RESULT;
    final int MY_MESSAGE_LOGOUT_RESULT;
    final int MY_MESSAGE_GET_GROUP_LIST_RESULT;
    final int MY_MESSAGE_ADD_GROUP_RESULT;
    final int MY_MESSAGE_GET_GROUP_LIST_RESULT2;
    final int MY_MESSAGE_DEL_GROUP_RESULT;
    final int MY_MESSAGE_GET_CAMERA_LIST_TO_GROUP_RESULT;
    final int MY_MESSAGE_MODIFY_CAMERA_GROUP_RESULT;
    final int MY_MESSAGE_CHECK_CAMERA;
    final int MY_MESSAGE_CHECK_CAMERA2;
    final int MY_MESSAGE_CHECK_CAMERA3;
    final int MY_MESSAGE_CHECKING_CAMERA;
    final int MY_MESSAGE_GET_ACCESSORY_LIST;
    final int MY_MESSAGE_SET_CONFIG;
    final int MY_MESSAGE_SET_CONFIG_ONE_ENABLE;
    final int MY_MESSAGE_SET_CONFIG_ONE_DISABLE;
    final int MY_MESSAGE_GET_MODULE_LIST;
    final int MY_MESSAGE_SESSION_RELOGIN_RESULT;
    final int MY_MESSAGE_CHECK_NVS;
    final int MY_MESSAGE_GET_CLOUD_STORAGE_LIST_RESULT;
    final int MY_MESSAGE_CANCEL_CLOUD_STORAGE_RESULT;
    final int MY_MESSAGE_DISPLAY_CAMERA_LIST;
    final int MY_MESSAGE_DISPLAY_CAMERA_LIST_X;
    final int MY_MESSAGE_GET_CAMERA_ABILITY;

    final int MY_REQUEST_CODE_ADD_CAMERA;
    /**
     * A public static final int is a compile-time constant that is copied into the classes that
     * use it, so changing the value means recompiling them as well.
     */
    public static final int MY_REQUEST_CODE_ADD_CAMERA_WIFI = 6;
    final int MY_REQUEST_CODE_CONNECT_CAMERA;
    final int MY_REQUEST_CODE_CAMERA_INFO;
    final int MY_REQUEST_CODE_USER_INFO;
    final int MY_REQUEST_CODE_CLOUD_DATA;
    final int MY_REQUEST_CODE_CLOUD_STORAGE;

    /**
     * Public and static, so any class in the process can read or replace these connections and the
     * flag.
     */
    public static NVSConnection mNVSConnection = null;
    public static NVSConnection mNVSConnectionConnecting = null;
    public static boolean isConnected = false;

    public static PCSKeyManager pcsKeyManager = new PCSKeyManager();

    private final String SNAP_DIR_PATH;
    public static ArrayList<AccountCameraChecking> listCameraChecking = new ArrayList<AccountCameraChecking>();
    public AccountCameraInfo cameraConnecting = null;
    public static NVTInfo nvtConnecting = null;

    dbHelper SQLHelper;
    SQLiteDatabase db;

    String password;
    Functions functions;
    int connectNVSCount;
    String cameraShowAdvance;
    int cameraModuleAbility;
    int cameraPTZAbility;
    GroupGridAdapter groupGridAdapter;
    private long defaultGroupID;
    private long selectGroupID;
    private long deleteGroupID;
    ArrayList<String> arrayListNewGroupName;
    int isModify;
    ArrayList<AccountCameraInfo> cameraListToGroup;
    private String[] cameraTmpName;
    ArrayList<DevGroup> groupListAll;
    private String[] groupListName;
    private Object mutexCameraList;
    private final Handler handlerNVS;
    private final Handler handler;
}
