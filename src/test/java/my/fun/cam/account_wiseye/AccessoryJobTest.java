package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.ralnoria.cam_ctrl.AlarmChannelInfo;
import com.ralnoria.cam_ctrl.CameraCtrlClient;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.usersysclient.AlarmRegisterContext;
import com.ralnoria.usersysclient.UserDetail;
import com.ralnoria.usersysclient.UserSysClient;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A camera's RF accessories from the app's start, against the CameraControlProxy stand-in. Each
 * test's account and camera (and, where the job needs one, a door sensor 1A2B in alarm channel "Hall") are made
 * beforehand through the app's clients.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessoryJobTest {
    private static final String PASS = "secret1";
    private static final long SENSOR = 0x1A2B;
    private String mail;
    private String cam;
    private int channel;
    private UserSysClient users;
    private CameraCtrlClient control;

    /** The alarm button of the camera list opens the accessory list, with the sensor's photo, push and assist alarm. */
    @Test
    public void accessoryListShowsSensorsAndSwitchesAlarms() throws Exception {
        cameraWithSensor(true);
        AccountAccessoryListActivity list = accessories();
        View row = row(list.findViewById(R.id.listView1), 0);
        assertEquals("Hall", text(row, R.id.textView1));
        assertEquals(list.getString(R.string.DoorSensor), text(row, R.id.textView2));
        assertEquals("001A2B", text(row, R.id.textView3));
        assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getBitmap());

        list.findViewById(R.id.CheckBox01).performClick();
        UserFlow.waitUntil(() -> registrations() == 1 && !progress());
        assertTrue(((CheckBox) list.findViewById(R.id.CheckBox01)).isChecked());
        list.findViewById(R.id.CheckBox01).performClick();
        UserFlow.waitUntil(() -> registrations() == 0 && !progress());
        list.findViewById(R.id.CheckBox04).performClick();
        UserFlow.waitUntil(() -> control.RequestGetAlarmConfigure(cam).getAlarmcfg().getAssistAlarmEnable() == 1);
    }

    /** The accessory panel of the camera list turns all sensors off, then one back on. */
    @Test
    public void cameraListPanelArmsAndDisarmsSensors() throws Exception {
        cameraWithSensor(true);
        AccountCameraListActivity cameras = cameraList();
        cameraRow(cameras).findViewById(R.id.button5).performClick();
        UserFlow.waitUntil(() -> cameras.findViewById(R.id.LinearLayout01).getVisibility() == View.VISIBLE && !progress());
        UserFlow.clickText(cameras.getWindow().getDecorView(), R.string.my_accessory_off);
        UserFlow.waitUntil(() -> sensor().getEnable() == 0);
        ListView panel = cameraRow(cameras).findViewById(R.id.listView1);
        UserFlow.waitUntil(() -> !progress() && panel.getAdapter().getCount() == 1
                && !((CheckBox) row(panel, 0).findViewById(R.id.checkBox1)).isChecked());
        row(panel, 0).findViewById(R.id.checkBox1).performClick();
        UserFlow.waitUntil(() -> sensor().getEnable() == 1 && sensor().getOnOff() == 1);
    }

    /** Error path: the camera left the account meanwhile, so the refresh shows the server's error. */
    @Test
    public void accessoryListShowsServerError() throws Exception {
        cameraWithSensor(true);
        AccountAccessoryListActivity list = accessories();
        assertEquals(0, users.RequestDelDevice(cam, "admin1"));
        UserFlow.clickText(list.getWindow().getDecorView(), R.string.search);
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(ERROR_CODE.CodeMessage(ERROR_CODE.ParametersInvalidate), Dialogs.message());
    }

    /** The how-to screen, then a sensor whose button is pressed during the scan is named and added. */
    @Test
    public void pairingAddsTheSensorHeardDuringTheScan() throws Exception {
        cameraWithSensor(false);
        AccountAccessoryListActivity list = accessories();
        UserFlow.clickText(list.getWindow().getDecorView(), R.string.my_add);
        AccountAccessoryAddActivity add = UserFlow.next(list, AccountAccessoryAddActivity.class);
        UserFlow.waitUntil(() -> "120".equals(text(add.getWindow().getDecorView(), R.id.textView1)));
        UserFlow.clickText(add.getWindow().getDecorView(), R.string.my_how_pair);
        AccountAccessoryHelpActivity help = UserFlow.next(add, AccountAccessoryHelpActivity.class);
        UserFlow.clickText(help.getWindow().getDecorView(), R.string.my_back);
        assertTrue(help.isFinishing());

        UserFlow.rfSignal(cam, 0x3C4D, 1, "ST11");
        UserFlow.waitUntil(() -> add.findViewById(R.id.TextView02) != null);
        assertEquals("003C4D", text(add.getWindow().getDecorView(), R.id.TextView02));
        assertEquals(add.getString(R.string.PIRMotionSensor), text(add.getWindow().getDecorView(), R.id.TextView03));
        ((EditText) add.findViewById(R.id.autoCompleteTextView1)).setText("Porch");
        UserFlow.clickText(add.getWindow().getDecorView(), R.string.my_add);
        UserFlow.waitUntil(add::isFinishing);
        UserFlow.back(list, add);
        ListView rows = list.findViewById(R.id.listView1);
        UserFlow.waitUntil(() -> !progress() && rows.getAdapter().getCount() == 1);
        assertEquals("Porch", text(row(rows, 0), R.id.textView1));
        assertEquals("003C4D", text(row(rows, 0), R.id.textView3));
    }

    /** Error paths: no sensor heard within 120 s shows the timeout screen; a failing scan start closes the screen. */
    @Test
    public void pairingTimesOutOrFailsToStart() throws Exception {
        cameraWithSensor(false);
        AccountAccessoryListActivity list = accessories();
        UserFlow.clickText(list.getWindow().getDecorView(), R.string.my_add);
        AccountAccessoryAddActivity add = UserFlow.next(list, AccountAccessoryAddActivity.class);
        UserFlow.waitUntil(() -> "120".equals(text(add.getWindow().getDecorView(), R.id.textView1)));
        for (int i = 0; i < 125 && add.findViewById(R.id.TextView03) == null; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        assertEquals(add.getString(R.string.my_accessory_timeout), text(add.getWindow().getDecorView(), R.id.textView4));
        UserFlow.clickText(add.getWindow().getDecorView(), R.string.my_try_again);
        UserFlow.waitUntil(() -> "120".equals(text(add.getWindow().getDecorView(), R.id.textView1)));

        assertEquals(0, users.RequestDelDevice(cam, "admin1"));
        UserFlow.clickText(list.getWindow().getDecorView(), R.string.my_add);
        AccountAccessoryAddActivity failing = UserFlow.next(list, AccountAccessoryAddActivity.class);
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(ERROR_CODE.CodeMessage(ERROR_CODE.ParametersInvalidate), Dialogs.message());
        Dialogs.click(R.id.button1);
        assertTrue(failing.isFinishing());
    }

    /** Rename, sound and light, always armed, SMS alarm with its phone number, then delete (SMS rows show in zh_CN). */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void settingsConfigureAndDeleteTheSensor() throws Exception {
        cameraWithSensor(true);
        AccountAccessoryListActivity list = accessories();
        AccountAccessorySettingActivity settings = settings(list);
        UserFlow.clickText(settings.getWindow().getDecorView(), R.string.my_modify);
        answer("Front door");
        UserFlow.waitUntil(() -> "Front door".equals(text(settings.getWindow().getDecorView(), R.id.textView4)) && !progress());
        assertEquals("Front door", custom().getChannel_title());
        settings.findViewById(R.id.checkBox1).performClick();
        UserFlow.waitUntil(() -> sensor().getAlarmVoice() == 1 && !progress());
        settings.findViewById(R.id.CheckBox03).performClick();
        UserFlow.waitUntil(() -> sensor().getEnable() == 2 && !progress());
        settings.findViewById(R.id.CheckBox05).performClick();
        UserFlow.waitUntil(() -> (custom().getAlarm_method() & 2) == 2 && !progress());
        View smsRow = settings.findViewById(R.id.layoutSMS);
        UserFlow.clickText(smsRow, R.string.my_modify);
        answer("13900001111");
        UserFlow.waitUntil(() -> "13900001111".equals(text(settings.getWindow().getDecorView(), R.id.TextView16)));
        UserDetail detail = new UserDetail();
        users.RequestUserDetail(detail);
        assertEquals("13900001111", detail.getUser_phone());

        UserFlow.clickText(settings.getWindow().getDecorView(), R.string.my_accessory_delete);
        Dialogs.click(R.id.button2);
        UserFlow.waitUntil(settings::isFinishing);
        UserFlow.back(list, settings);
        ListView rows = list.findViewById(R.id.listView1);
        UserFlow.waitUntil(() -> !progress() && rows.getAdapter().getCount() == 0);
        List<RFModuleInfo> left = new ArrayList<>();
        control.RequestGetRFModuleList(cam, left, false);
        assertTrue(left.isEmpty());
    }

    /** Error paths: the sensor was removed elsewhere, so renaming and deleting show the server's errors. */
    @Test
    public void settingsShowServerErrors() throws Exception {
        cameraWithSensor(true);
        AccountAccessorySettingActivity settings = settings(accessories());
        ArrayList<String> ids = new ArrayList<>();
        ids.add("" + SENSOR);
        assertEquals(0, control.RequestDelRFModule(cam, ids));
        assertEquals(0, control.RequestDelAlarmChannel(cam, channel));
        UserFlow.clickText(settings.getWindow().getDecorView(), R.string.my_modify);
        answer("Front door");
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(ERROR_CODE.CodeMessage(ERROR_CODE.NoAlarmChannel), Dialogs.message());
        Dialogs.click(R.id.button1);
        UserFlow.clickText(settings.getWindow().getDecorView(), R.string.my_accessory_delete);
        Dialogs.click(R.id.button2);
        UserFlow.waitUntil(() -> Dialogs.latest() != null && !Dialogs.message().equals(settings.getString(R.string.my_delete)));
        assertEquals(ERROR_CODE.CodeMessage(ERROR_CODE.NoAlarmModule), Dialogs.message());
        assertTrue(!settings.isFinishing());
    }

    /** On the live video screen the sensor's PTZ preset is set; the snapshot row then shows in the settings. */
    @Test
    public void ptzPresetIsSetForTheSensor() throws Exception {
        cameraWithSensor(true);
        AccountAccessorySettingActivity settings = settings(accessories());
        File sd = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(sd, 100000, 50000, 50000);
        UserFlow.clickText(settings.getWindow().getDecorView(), R.string.my_set_ptz);
        AccountAccessoryPTZActivity ptz = UserFlow.next(settings, AccountAccessoryPTZActivity.class);
        assertEquals(ptz.getString(R.string.my_accessory_ptz_enable), text(ptz.getWindow().getDecorView(), R.id.button2));
        ptz.findViewById(R.id.button2).performClick();
        UserFlow.waitUntil(() -> ptz.getString(R.string.my_accessory_ptz_disable).equals(text(ptz.getWindow().getDecorView(), R.id.button2)));
        RFModuleInfo.PTZTrack track = sensor().getPtztrack();
        assertEquals(1, track.getEnable());
        assertEquals(99999, track.getX());
        assertTrue(new File(sd, "account_wiseye_/snap/" + cam + "_" + SENSOR + "_ptz.jpg").length() > 0);
        UserFlow.clickText(ptz.getWindow().getDecorView(), R.string.my_back);
        UserFlow.back(settings, ptz);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutSnap).getVisibility());
    }

    /** Error path: no live video comes from the camera, so the screen reports the failed connection and closes. */
    @Test
    public void ptzScreenClosesWhenTheVideoDoesNotConnect() throws Exception {
        cameraWithSensor(true);
        AccountAccessorySettingActivity settings = settings(accessories());
        UserFlow.clickText(settings.getWindow().getDecorView(), R.string.my_set_ptz);
        AccountAccessoryPTZActivity ptz = UserFlow.next(settings, AccountAccessoryPTZActivity.class);
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(ptz.getString(R.string.NVT_connection_failed), Dialogs.message());
        Dialogs.click(R.id.button1);
        assertTrue(ptz.isFinishing());
    }

    /** An account with one camera and, when asked, a door sensor in alarm channel "Hall", made through the app's clients. */
    private void cameraWithSensor(boolean withSensor) throws Exception {
        mail = UserFlow.unique("u") + "@example.org";
        UserFlow.registerByEmail(mail, PASS);
        users = new UserSysClient("127.0.0.1", "127.0.0.1", null, null);
        assertEquals(0, users.RequestUserLogin2(mail, PASS, "helper").getResult());
        cam = UserFlow.unique("");
        assertEquals(0, users.RequestAddDevice(cam, "door", "admin1", 0));
        control = new CameraCtrlClient("127.0.0.1", "127.0.0.1", null, null);
        assertEquals(0, control.RequestLogin(mail, PASS));
        if (withSensor) {
            AlarmChannelInfo hall = new AlarmChannelInfo();
            hall.setChannel_title("Hall");
            hall.setChannel_desc("Hall");
            channel = control.RequestAddAlarmChannel(cam, hall);
            RFModuleInfo module = new RFModuleInfo();
            module.setID(SENSOR);
            module.setCategory(2);
            module.setChannel(channel);
            module.setEnable(1);
            module.setModel("ST01");
            module.setPtztrack(new RFModuleInfo.PTZTrack());
            assertEquals(0, control.RequestAddRFModule(cam, module));
        }
    }

    /** The camera list after logging in from the app's start, once the camera's abilities are known. */
    private AccountCameraListActivity cameraList() throws Exception {
        AccountCameraListActivity cameras = UserFlow.login(UserFlow.start(), mail, PASS);
        ListView rows = cameras.findViewById(R.id.listView1);
        UserFlow.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1
                && ((AccountCameraListActivity.AccountCameraInfo) rows.getAdapter().getItem(0)).abilityUpatated == 1);
        return cameras;
    }

    /** The accessory list opened by the camera row's alarm button, loaded to its end (the assist alarm switch shows). */
    private AccountAccessoryListActivity accessories() throws Exception {
        AccountCameraListActivity cameras = cameraList();
        cameraRow(cameras).findViewById(R.id.button2).performClick();
        AccountAccessoryListActivity list = UserFlow.next(cameras, AccountAccessoryListActivity.class);
        UserFlow.waitUntil(() -> list.findViewById(R.id.CheckBox04).getVisibility() == View.VISIBLE && !progress());
        return list;
    }

    /** The settings of the first accessory, opened by a click on its row, loaded to its end (the SMS switch is set). */
    private AccountAccessorySettingActivity settings(AccountAccessoryListActivity list) throws Exception {
        row(list.findViewById(R.id.listView1), 0).performClick();
        AccountAccessorySettingActivity settings = UserFlow.next(list, AccountAccessorySettingActivity.class);
        UserFlow.waitUntil(() -> settings.findViewById(R.id.CheckBox05).getVisibility() == View.VISIBLE && !progress());
        return settings;
    }

    private static View cameraRow(Activity cameras) throws Exception {
        return row(cameras.findViewById(R.id.listView1), 0);
    }

    private static View row(ListView rows, int index) {
        ShadowLooper.idleMainLooper();
        return rows.getChildAt(index);
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Types into the one-field dialog showing now and confirms it. */
    private static void answer(String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText(value);
        dialog.findViewById(R.id.button2).performClick();
    }

    /** True while one of the app's progress spinners shows. */
    private static boolean progress() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof android.app.ProgressDialog) {
                return true;
            }
        }
        return false;
    }

    private RFModuleInfo sensor() {
        List<RFModuleInfo> modules = new ArrayList<>();
        control.RequestGetRFModuleList(cam, modules, false);
        return modules.get(0);
    }

    private RFModuleCustomInfo custom() {
        List<RFModuleCustomInfo> modules = new ArrayList<>();
        control.RequestGetRFModuleCustomInfo(cam, null, modules);
        return modules.get(0);
    }

    private int registrations() {
        List<AlarmRegisterContext> found = new ArrayList<>();
        users.RequestQueryAlarmRegister(cam, ValtaBexApplication.getLocaldeviceId(ValtaBexApplication.mContext), 1, found);
        return found.size();
    }
}
