package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.ValtaBex.Core.AlarmConfigure;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.WifiConfigure;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The older camera settings (Settings and its video, alarm and Wi-Fi editors; the 3G meter and the
 * date/time screen). Settings is opened the way the live-video screens open it, with their camera driver in
 * its static fields. The camera can't be reached here; where a job needs the camera's answer, the test hands
 * it in where the native library would.
 */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsJobTest {

    static Settings openSettings() throws Exception {
        AppHost.prepare();
        dbHelper helper = new dbHelper(RuntimeEnvironment.getApplication(), "db", null, 13);
        Settings.settingsCameraDriver = new CameraDriver();
        Settings.SQLHelper = helper;
        Settings.db = helper.getWritableDatabase();
        Settings.currentconnCamID = UserFlow.unique("");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        UserFlow.waitUntil(() -> true);
        return settings;
    }

    /** An event of the camera, handed in where the native library posts it. */
    static void cameraEvent(CameraDriver camera, int what, byte[] data) throws Exception {
        cameraEvent(camera, what, 0, data);
    }

    static void cameraEvent(CameraDriver camera, int what, int arg1, byte[] data) throws Exception {
        Method post = CameraDriver.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class,
                int.class, Object.class);
        post.setAccessible(true);
        post.invoke(null, new WeakReference<>(camera), what, arg1, 0, data);
    }

    static void click(PreferenceActivity screen, Preference preference) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(list.getChildAt(i), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no preference " + preference.getKey());
    }

    static void click(PreferenceActivity screen, String key) {
        click(screen, screen.findPreference(key));
    }

    static void type(PreferenceActivity screen, String key, String text) {
        click(screen, key);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.edit)).setText(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void back(Activity screen) {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static String waitingText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.waitting_text) != null
                ? ((TextView) d.findViewById(R.id.waitting_text)).getText().toString() : "";
    }

    /** The editor the screen started for a result, opened as the system would. */
    static <T extends Activity> T editor(Activity from, Class<T> expected, Intent[] request) throws Exception {
        UserFlow.waitUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        request[0] = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), request[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, request[0]).setup().get();
    }

    @Test
    public void settingsAskTheUnreachableCameraAndWait() throws Exception {
        Settings settings = openSettings();
        click(settings, "videoSettings");
        UserFlow.waitUntil(() -> waitingText().equals(settings.getString(R.string.getting_video_setting)));
        for (int i = 0; i < 5; i++) {
            UserFlow.waitUntil(() -> true);
        }
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertTrue(waitingText().length() > 0);
    }

    @Test
    public void videoQualityIsEditedAndSentToTheCamera() throws Exception {
        Settings settings = openSettings();
        click(settings, "videoSettings");
        cameraEvent(Settings.settingsCameraDriver, 207, ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(640).putInt(480).putInt(15).putInt(256).putInt(0).array());
        Intent[] request = new Intent[1];
        VideoSettingQuality quality = editor(settings, VideoSettingQuality.class, request);
        assertEquals("VGA/D1", quality.findPreference("VGA").getSummary());
        click(quality, "VGA");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        back(quality);
        assertEquals(1, shadowOf(quality).getResultCode());
        assertEquals(240, shadowOf(quality).getResultIntent().getIntExtra("mResHeight", 0));
        assertEquals(128, shadowOf(quality).getResultIntent().getIntExtra("mBitRate", 0));
        shadowOf(settings).receiveResult(request[0], 1, shadowOf(quality).getResultIntent());
        UserFlow.waitUntil(() -> Settings.SQLHelper.hasVideoQualityCamID(Settings.db, Settings.currentconnCamID));
    }

    /** The user picks QVGA from the list, opens Advanced and presses OK unchanged: Back returns QVGA's 128/10. */
    @Test
    public void advancedVideoQualityKeepsTheResolutionPickedFromTheList() throws Exception {
        VideoSettingQuality quality = qualityScreen(VideoSettingQuality.class);
        click(quality, "VGA");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        click(quality, "advanced_settings");
        ShadowDialog.getLatestDialog().findViewById(R.id.SetOk).performClick();
        back(quality);
        assertEquals(240, shadowOf(quality).getResultIntent().getIntExtra("mResHeight", 0));
        assertEquals(128, shadowOf(quality).getResultIntent().getIntExtra("mBitRate", 0));
        assertEquals(10, shadowOf(quality).getResultIntent().getIntExtra("mFrameRate", 0));
    }

    /** A video quality editor started for 640x480 at 256 kbps and 15 fps. */
    private static <T extends Activity> T qualityScreen(Class<T> screen) {
        AppHost.prepare();
        Bundle b = new Bundle();
        b.putInt("mBitRate", 256);
        b.putInt("mFrameRate", 15);
        b.putInt("mResHeight", 480);
        b.putInt("mResWidth", 640);
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(b)).setup().get();
    }

    @Test
    public void advancedVideoQualityRefusesABitrateOutOfRange() throws Exception {
        VideoSettingQuality quality = qualityScreen(VideoSettingQuality.class);
        click(quality, "advanced_settings");
        Dialog advanced = ShadowDialog.getLatestDialog();
        ((EditText) advanced.findViewById(R.id.Bitrate)).setText("5000");
        advanced.findViewById(R.id.SetOk).performClick();
        assertEquals(quality.getString(R.string.Bitrate_Error), ShadowToast.getTextOfLatestToast());
        assertTrue(advanced.isShowing());
        ((EditText) advanced.findViewById(R.id.Bitrate)).setText("300");
        ((EditText) advanced.findViewById(R.id.Framerate)).setText("40");
        advanced.findViewById(R.id.SetOk).performClick();
        assertEquals(quality.getString(R.string.Frame_Error), ShadowToast.getTextOfLatestToast());
        ((EditText) advanced.findViewById(R.id.Framerate)).setText("20");
        advanced.findViewById(R.id.SetOk).performClick();
        assertTrue(!advanced.isShowing());
        back(quality);
        assertEquals(300, shadowOf(quality).getResultIntent().getIntExtra("mBitRate", 0));
        assertEquals(20, shadowOf(quality).getResultIntent().getIntExtra("mFrameRate", 0));
    }

    @Test
    public void videoQualityScreenWithoutCallerReturnsTheTypedValues() throws Exception {
        VideoQualitySetting quality = qualityScreen(VideoQualitySetting.class);
        quality.findViewById(R.id.P720).performClick();
        ((EditText) quality.findViewById(R.id.Bitrate)).setText("1024");
        back(quality);
        assertEquals(1, shadowOf(quality).getResultCode());
        assertEquals(720, shadowOf(quality).getResultIntent().getIntExtra("mResHeight", 0));
        assertEquals(1024, shadowOf(quality).getResultIntent().getIntExtra("mBitRate", 0));
        assertEquals(5, shadowOf(quality).getResultIntent().getIntExtra("mFrameRate", 0));
    }

    @Test
    public void alarmConfigurationIsEditedAndSentToTheCamera() throws Exception {
        Settings settings = openSettings();
        click(settings, "alarmSettings");
        cameraEvent(Settings.settingsCameraDriver, 227, ByteBuffer.allocate(248).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(1).putInt(0).putInt(2).putInt(1).array());
        Intent[] request = new Intent[1];
        AlarmConfigurations alarm = editor(settings, AlarmConfigurations.class, request);
        click(alarm, "MotionDetectEnable");
        type(alarm, "SmsNumber0", "139abc");
        assertEquals(alarm.getString(R.string.Number_Only), ShadowToast.getTextOfLatestToast());
        type(alarm, "SmsNumber0", "13900001111");
        assertEquals("13900001111", alarm.findPreference("SmsNumber0").getSummary());
        back(alarm);
        AlarmConfigure sent = shadowOf(alarm).getResultIntent().getParcelableExtra("AlarmConfigure");
        assertEquals(1, sent.MotionDetectEnable);
        assertEquals(1, sent.ExternalAlarmEnable);
        assertEquals("13900001111", sent.SmsNumber[0]);
        shadowOf(settings).receiveResult(request[0], shadowOf(alarm).getResultCode(), shadowOf(alarm).getResultIntent());
        UserFlow.waitUntil(() -> true);
        assertTrue(!settings.isFinishing());
    }

    @Test
    public void wifiEditorTakesALateConfigAndKeepsTheCamerasNetworkWhenNoneIsPicked() throws Exception {
        Settings settings = openSettings();
        click(settings, "wifiSettings");
        cameraEvent(Settings.settingsCameraDriver, 226, wifiConfig("home-net"));
        WIFIConfigurations wifi = editor(settings, WIFIConfigurations.class, new Intent[1]);
        byte[] onHomeNet = wifiConfig("home-net");
        ByteBuffer.wrap(onHomeNet).order(ByteOrder.LITTLE_ENDIAN).putInt(8, 0).putInt(52, 0x6501a8c0);
        cameraEvent(Settings.settingsCameraDriver, 226, onHomeNet);   // sent again, with no search started
        UserFlow.waitUntil(() -> "192.168.1.101".equals(String.valueOf(wifi.findPreference("IPAddress").getSummary())));
        shadowOf(Looper.getMainLooper()).idle();
        type(wifi, "IPAddress", "192.168.1.120");
        back(wifi);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WifiConfigure sent = shadowOf(wifi).getResultIntent().getParcelableExtra("WIFIConfigure");
        assertEquals(0, sent.ApSelectID);
        assertEquals("192.168.1.120", wifi.IntToIP(sent.nIP));
    }

    static byte[] wifiConfig(String ssid) {
        ByteBuffer b = ByteBuffer.allocate(92 + 112).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(1).putInt(1).putInt(-1).putInt(0).position(48).putInt(0).putInt(0x6401a8c0).putInt(0x00ffffff)
                .putInt(0x0101a8c0).putInt(0x0101a8c0);
        b.position(92).putInt(1).putInt(4).position(92 + 40).put(ssid.getBytes(StandardCharsets.UTF_8));
        return b.array();
    }

    @Test
    public void wifiIsChosenAndSentToTheCamera() throws Exception {
        Settings settings = openSettings();
        click(settings, "wifiSettings");
        cameraEvent(Settings.settingsCameraDriver, 226, wifiConfig("home-net"));
        Intent[] request = new Intent[1];
        WIFIConfigurations wifi = editor(settings, WIFIConfigurations.class, request);
        assertEquals("192.168.1.100", wifi.findPreference("IPAddress").getSummary());
        type(wifi, "IPAddress", "");
        assertEquals(wifi.getString(R.string.IP_Never_empty), ShadowToast.getTextOfLatestToast());
        type(wifi, "IPAddress", "192.168.1.120");
        Preference ap = ((android.preference.PreferenceCategory) wifi.findPreference("ActiveAPList")).getPreference(0);
        assertEquals("home-net", ap.getTitle());
        click(wifi, ap);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.Password)).setText("wifi-key-1");
        password.findViewById(R.id.SavePassword).performClick();
        click(wifi, "SearchWirelessNetworks");
        UserFlow.waitUntil(() -> waitingText().equals(wifi.getString(R.string.Searching_WIFI_NETWORK)));
        back(wifi);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10000, shadowOf(wifi).getResultCode());
        WifiConfigure sent = shadowOf(wifi).getResultIntent().getParcelableExtra("WIFIConfigure");
        assertEquals(0, sent.ApSelectID);
        assertEquals("wifi-key-1", sent.ApList[0].Key);
        assertEquals("192.168.1.120", wifi.IntToIP(sent.nIP));
        shadowOf(settings).receiveResult(request[0], 10000, shadowOf(wifi).getResultIntent());
        UserFlow.waitUntil(() -> true);
        assertTrue(!settings.isFinishing());
    }

    @Test
    public void threeGMeterShowsTheCameraStatus() throws Exception {
        AppHost.prepare();
        ByteBuffer b = ByteBuffer.allocate(140).order(ByteOrder.LITTLE_ENDIAN);
        b.position(16);
        b.putInt(1).putInt(1).put("WCDMA".getBytes(StandardCharsets.US_ASCII)).position(40).putInt(3).putInt(25).putInt(1)
                .put("cell 4021".getBytes(StandardCharsets.US_ASCII)).position(116).putLong(10).putLong(100).putLong(2048);
        Flowmeter3GActivity meter = Robolectric.buildActivity(Flowmeter3GActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Flowmeter3GActivity.class).putExtra("3GStatusByte", b.array()))
                .setup().get();
        assertEquals(meter.getString(R.string.Status_Normal), meter.findPreference("SIMCardState").getSummary().toString());
        assertEquals(meter.getString(R.string.Quality_Good), meter.findPreference("ThreeGSignal").getSummary().toString());
        assertEquals("WCDMA", meter.findPreference("ThreeGNetworkType").getSummary().toString());
        assertEquals("cell 4021", meter.findPreference("ThreeGStationInfo").getSummary().toString());
    }

    @Test
    public void dateTimeScreenAsksToSyncThePhoneTime() throws Exception {
        AppHost.prepare();
        DateTimeSettingActivity time = Robolectric.buildActivity(DateTimeSettingActivity.class).setup().get();
        click(time, "synLocalTime");
        back(time);
        assertEquals(1, shadowOf(time).getResultCode());
        assertEquals(1, shadowOf(time).getResultIntent().getIntExtra("synLocalTime", 0));
        DateTimeSettingActivity unchanged = Robolectric.buildActivity(DateTimeSettingActivity.class).setup().get();
        if (((android.preference.CheckBoxPreference) unchanged.findPreference("synLocalTime")).isChecked()) {
            click(unchanged, "synLocalTime");
        }
        back(unchanged);
        assertEquals(0, shadowOf(unchanged).getResultCode());
    }
}
