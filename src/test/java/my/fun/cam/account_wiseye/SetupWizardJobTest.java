package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The camera Wi-Fi setup wizard. The phone joins the camera's own access point, the wizard
 * connects to the camera, reads its Wi-Fi settings, sends the chosen network and ends on the system
 * settings. The camera can't be reached here; where a job needs the camera's answer, the test hands it
 * in where the native library would.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardJobTest {

    static SetupWizardSettingOneActivity secondStep(String ssid) throws Exception {
        OldMenuJobTest.joinWifi(ssid);
        SetupWizardSettingFirActivity first = Robolectric.buildActivity(SetupWizardSettingFirActivity.class).setup().get();
        first.findViewById(R.id.setup_first_next).performClick();
        assertTrue(first.isFinishing());
        SetupWizardSettingOneActivity one = UserFlow.next(first, SetupWizardSettingOneActivity.class);
        UserFlow.waitUntil(() -> true);
        return one;
    }

    @Test
    public void wizardNeedsTheCameraAccessPoint() throws Exception {
        SetupWizardSettingOneActivity one = secondStep("home-net");
        one.findViewById(R.id.check_connect).performClick();
        assertEquals(one.getString(R.string.setup_wizard_msg),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void wizardConnectsToTheUnreachableCameraAndWaits() throws Exception {
        SetupWizardSettingOneActivity one = secondStep("3gcam_1234");
        one.findViewById(R.id.check_connect).performClick();
        UserFlow.waitUntil(() -> SetupWizardSettingOneActivity.mCameraDriver.getStatus() == 1);
        assertEquals(one.getString(R.string.connecting_to_camera), OldSettingsJobTest.waitingText());
        for (int i = 0; i < 5; i++) {
            UserFlow.waitUntil(() -> true);
        }
        assertEquals(one.getString(R.string.connecting_to_camera), OldSettingsJobTest.waitingText());
    }

    /** The wizard's Wi-Fi screen, on the camera's answer that it sees "home-net", with that network picked. */
    static SetupWizardSettingActivity wifiScreenWithHomeNetPicked() throws Exception {
        SetupWizardSettingOneActivity one = secondStep("3gcam_1234");
        one.findViewById(R.id.check_connect).performClick();
        UserFlow.waitUntil(() -> SetupWizardSettingOneActivity.mCameraDriver.getStatus() == 1);
        OldSettingsJobTest.cameraEvent(SetupWizardSettingOneActivity.mCameraDriver, 201, 0, null);
        UserFlow.waitUntil(() -> one.findViewById(R.id.next).isEnabled());
        assertEquals("Connected to the camera.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        one.findViewById(R.id.next).performClick();
        assertEquals(one.getString(R.string.getting_wifi_setting), OldSettingsJobTest.waitingText());
        OldSettingsJobTest.cameraEvent(SetupWizardSettingOneActivity.mCameraDriver, 226, OldSettingsJobTest.wifiConfig("home-net"));
        UserFlow.waitUntil(() -> shadowOf(one).peekNextStartedActivity() != null);
        SetupWizardSettingActivity wifi = UserFlow.next(one, SetupWizardSettingActivity.class);
        Preference ap = ((PreferenceCategory) wifi.findPreference("ActiveAPList")).getPreference(0);
        assertEquals("home-net", ap.getTitle());
        OldSettingsJobTest.click(wifi, ap);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.Password)).setText("wifi-key-1");
        password.findViewById(R.id.SavePassword).performClick();
        return wifi;
    }

    @Test
    public void cameraWifiIsSetAndTheWizardFinishes() throws Exception {
        SetupWizardSettingActivity wifi = wifiScreenWithHomeNetPicked();
        wifi.findViewById(R.id.finish_btn).performClick();
        UserFlow.waitUntil(() -> shadowOf(wifi).peekNextStartedActivity() != null);
        SetupFinishActivity finish = UserFlow.next(wifi, SetupFinishActivity.class);
        assertTrue(wifi.isFinishing());
        finish.findViewById(R.id.setup_finish_btn).performClick();
        UserFlow.next(finish, SystemSettingActivity.class);
    }

    @Test
    public void searchShowsItsWaitAndTheNewListDropsTheEarlierPick() throws Exception {
        SetupWizardSettingActivity wifi = wifiScreenWithHomeNetPicked();
        OldSettingsJobTest.click(wifi, "SearchWirelessNetworks");
        UserFlow.waitUntil(() -> OldSettingsJobTest.waitingText().equals(wifi.getString(R.string.Searching_WIFI_NETWORK)));
        OldSettingsJobTest.cameraEvent(SetupWizardSettingOneActivity.mCameraDriver, 226, OldSettingsJobTest.wifiConfig("office-net"));
        UserFlow.waitUntil(() -> OldSettingsJobTest.waitingText().isEmpty());
        assertEquals("office-net", ((PreferenceCategory) wifi.findPreference("ActiveAPList")).getPreference(0).getTitle());
        wifi.findViewById(R.id.finish_btn).performClick();
        assertEquals(-1, wifi.mWIFIConfigure.ApSelectID);
    }
}
