package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.example.androidalarmtarget_account.MQTTService;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The older system settings, reached from the older main menu: alarm notification
 * settings, server addresses, and the update check with its background download (UpdateService).
 */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingJobTest {

    static SystemSettingActivity fromMenu() throws Exception {
        AppHost.prepare();
        MenuChoiceActivity menu = Robolectric.buildActivity(MenuChoiceActivity.class).setup().get();
        menu.findViewById(R.id.menu_sys_manage).performClick();
        return UserFlow.next(menu, SystemSettingActivity.class);
    }

    @Test
    public void alarmServiceIsTurnedOffAndOn() throws Exception {
        Application app = AppHost.prepare();
        SystemSettingActivity system = fromMenu();
        OldSettingsJobTest.click(system, "warning");
        WarningSettingActivity warning = UserFlow.next(system, WarningSettingActivity.class);
        OldSettingsJobTest.click(warning, "start_alarm_center_service");
        OldSettingsJobTest.back(warning);
        assertTrue(!SystemParameterUtil.isStartAlarmCenterService(app));
        assertNull(shadowOf(app).getNextStartedService());
        warning = Robolectric.buildActivity(WarningSettingActivity.class).setup().get();
        OldSettingsJobTest.click(warning, "start_alarm_center_service");
        OldSettingsJobTest.back(warning);
        assertTrue(SystemParameterUtil.isStartAlarmCenterService(app));
        assertEquals(MQTTService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("1", app.getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", Context.MODE_PRIVATE)
                .getString("isConnect", ""));
    }

    @Test
    public void serverAddressesAreEdited() throws Exception {
        Application app = AppHost.prepare();
        SystemSettingActivity system = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        OldSettingsJobTest.click(system, "server");
        ServerSettingActivity servers = UserFlow.next(system, ServerSettingActivity.class);
        assertEquals("127.0.0.1", servers.findPreference("ns_server_ip").getSummary());
        OldSettingsJobTest.type(servers, "ns_server_ip", "");
        assertEquals(servers.getString(R.string.IP_Never_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1", SystemParameterUtil.getNameServerAddress(app));
        OldSettingsJobTest.type(servers, "push_server_ip", "localhost");
        assertEquals("localhost", SystemParameterUtil.getPushServerIP(app));
        assertEquals("localhost", SystemParameterUtil.getMessageServerIP1(app));
        assertEquals("localhost", servers.findPreference("push_server_ip").getSummary());
    }

    @Test
    public void upToDateAppSaysSo() throws Exception {
        ValtaBexApplication.serverVersionName = null;
        UserFlow.start();
        UserFlow.waitUntil(() -> ValtaBexApplication.serverVersionName != null);
        SystemSettingActivity system = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        OldSettingsJobTest.click(system, "version_update");
        UserFlow.waitUntil(() -> system.getString(R.string.the_latest_version).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newerVersionIsDownloadedInTheBackground() throws Exception {
        Application app = AppHost.prepare();
        ValtaBexApplication.localVersionName = "1.0";
        ValtaBexApplication.serverVersionName = "1.1";   // as the update server announced at the app's start
        SystemSettingActivity system = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        Robolectric.buildService(UpdateService.class, acceptOffer(app, system)).create().startCommand(0, 1);
        String done = system.getString(R.string.msg_download_complete_alert);
        UserFlow.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        File apk = new File(ValtaBexApplication.getSDcardPath() + "/account_wiseye_/" + system.getString(R.string.app_name) + ".apk");
        assertTrue(apk.length() > 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedDownloadClosesItsWaitAndStops() throws Exception {
        Application app = AppHost.prepare();
        ValtaBexApplication.localVersionName = "1.0";
        ValtaBexApplication.serverVersionName = "1.1";
        SystemSettingActivity system = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        Intent start = acceptOffer(app, system).putExtra("savePath", "/SoftUpdate/packet/none.apk");
        AlertDialog downloading = ShadowAlertDialog.getLatestAlertDialog();
        UpdateService update = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        UserFlow.waitUntil(() -> !downloading.isShowing());
        assertTrue(shadowOf(update).isStoppedBySelf());
    }

    /** Taps the update row and accepts the offered version; returns the intent that starts the download. */
    static Intent acceptOffer(Application app, SystemSettingActivity system) throws Exception {
        OldSettingsJobTest.click(system, "version_update");
        UserFlow.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(system.getString(R.string.software_innovation), shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        return start;
    }
}
