package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import com.example.androidalarmtarget_account.MQTTService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app settings of the login screen: alarm service, P2P, check for an update. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobTest {

    private static AccountSettingActivity open(AccountLoginActivity login) throws Exception {
        UserFlow.idle();
        UserFlow.clickText(login.getWindow().getDecorView(), R.string.SETTINGS);
        return UserFlow.next(login, AccountSettingActivity.class);
    }

    private static View row(AccountSettingActivity settings, int position) {
        return ((ListView) settings.findViewById(R.id.listView1)).getChildAt(position);
    }

    @Test
    public void alarmServiceAndP2pSwitchesStayAsSet() throws Exception {
        AccountLoginActivity login = UserFlow.start();
        Application app = RuntimeEnvironment.getApplication();
        AccountSettingActivity settings = open(login);
        while (shadowOf(app).getNextStartedService() != null) {
        }
        row(settings, 0).findViewById(R.id.checkBox1).performClick();
        row(settings, 1).findViewById(R.id.checkBox1).performClick();
        assertFalse(SystemParameterUtil.isStartAlarmCenterService(app));
        assertFalse(SystemParameterUtil.isP2P(app));
        assertNull(shadowOf(app).getNextStartedService());
        settings.finish();

        AccountSettingActivity again = open(login);
        assertFalse(((CheckBox) row(again, 0).findViewById(R.id.checkBox1)).isChecked());
        assertFalse(((CheckBox) row(again, 1).findViewById(R.id.checkBox1)).isChecked());
        row(again, 0).findViewById(R.id.checkBox1).performClick();
        assertTrue(SystemParameterUtil.isStartAlarmCenterService(app));
        java.util.Set<String> started = new java.util.HashSet<>();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(MQTTService.class.getName()));
        assertTrue(started.contains(PushMessageService2.class.getName()));
    }

    @Test
    public void checkUpdateOnTheNewestVersionSaysSo() throws Exception {
        ValtaBexApplication.serverVersionName = null;
        AccountLoginActivity login = UserFlow.start();
        UserFlow.waitUntil(() -> ValtaBexApplication.serverVersionName != null);
        AccountSettingActivity settings = open(login);
        row(settings, 2).performClick();
        UserFlow.waitUntil(() -> settings.getString(R.string.the_latest_version).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void checkUpdateOnAnOlderVersionOpensTheUpdate() throws Exception {
        AccountLoginActivity login = UpgradeJobTest.olderAppStarts();
        AccountUpgradeActivity offered = UpgradeJobTest.update(login);
        Dialogs.click(R.id.button1);
        AccountSettingActivity settings = open(login);
        row(settings, 2).performClick();
        UserFlow.waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        AccountUpgradeActivity upgrade = UserFlow.next(settings, AccountUpgradeActivity.class);
        assertEquals(offered.getIntent().getStringExtra("savePath"), upgrade.getIntent().getStringExtra("savePath"));
    }
}
