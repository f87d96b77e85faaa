package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Add a camera through the Wi-Fi setup. The phone's Wi-Fi is played through Robolectric (the router
 * "home" and, once its setup button is pressed, the camera's access point); the camera itself can't be had
 * here, so the setup ends where the camera would answer. The screen keeps its Wi-Fi choice in static fields
 * for the process, so the first visit (Wi-Fi off) runs first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CameraAddWifiJobTest {

    static WifiManager wifi() {
        return (WifiManager) ValtaBexApplication.mContext.getSystemService(Context.WIFI_SERVICE);
    }

    /** The phone on the router "home", seeing the given access points. */
    static void phoneOnHome(String... accessPoints) {
        List<ScanResult> seen = new ArrayList<>();
        seen.add(ShadowScanResult.newInstance("home", "02:00:00:00:01:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412));
        for (String ap : accessPoints) {
            seen.add(ShadowScanResult.newInstance(ap, "02:00:00:00:01:02", "[WPA2-PSK-CCMP][ESS]", -45, 2437));
        }
        shadowOf(wifi()).setScanResults(seen);
        joined("home");
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0A01A8C0;   // 192.168.1.10
        dhcp.gateway = 0x0101A8C0;     // 192.168.1.1
        shadowOf(wifi()).setDhcpInfo(dhcp);
    }

    static void joined(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi()).setConnectionInfo(info);
    }

    /** The camera list of a new account, logged in and settled empty. */
    static AccountCameraListActivity newAccountsList() throws Exception {
        String mail = UserFlow.unique("w") + "@example.org";
        CameraListJobTest.user(mail);
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        CameraListJobTest.settled(list, 0);
        return list;
    }

    /** The Wi-Fi setup opened from the add screen's wizard button, as the camera list starts it. */
    static AccountCameraAddWifiActivity openWizard(AccountCameraListActivity list) throws Exception {
        AccountCameraAddActivity add = CameraAddJobTest.openAdd(list);
        add.findViewById(R.id.button2).performClick();
        UserFlow.back(list, add);
        return UserFlow.next(list, AccountCameraAddWifiActivity.class);
    }

    @Test
    public void a_wifiOffOrNoCameraAccessPointShowsWhy() throws Exception {
        AccountCameraListActivity list = newAccountsList();
        wifi().setWifiEnabled(false);
        AccountCameraAddWifiActivity setup = openWizard(list);
        assertEquals(setup.getString(R.string.my_wifi_block), Dialogs.message());
        Dialogs.click(R.id.button1);
        assertEquals(true, setup.isFinishing());

        wifi().setWifiEnabled(true);
        phoneOnHome();
        AccountCameraAddWifiActivity again = openWizard(list);
        UserFlow.waitUntil(() -> again.wifiName != null);
        assertEquals("home", ((TextView) again.findViewById(R.id.autoCompleteTextView1)).getText().toString());
        ((EditText) again.findViewById(R.id.EditText02)).setText("wifipass");
        UserFlow.clickText(again.getWindow().getDecorView(), R.string.my_next);
        UserFlow.waitUntil(() -> UserFlow.shows(again.getWindow().getDecorView(), R.string.hint_not_find_camera));
    }

    @Test
    public void b_cameraIsGivenTheRouterUntilTheCameraMustAnswer() throws Exception {
        String cam = CameraListJobTest.cameraId();
        AccountCameraListActivity list = newAccountsList();
        wifi().setWifiEnabled(true);
        phoneOnHome("RalnoRia_" + cam);
        AccountCameraAddWifiActivity setup = openWizard(list);
        // the router scan ends within about a second; a second visit in the process reuses the first one's choice
        long opened = System.currentTimeMillis();
        UserFlow.waitUntil(() -> setup.wifiName != null || System.currentTimeMillis() - opened > 2000);
        assertEquals("home", ((TextView) setup.findViewById(R.id.autoCompleteTextView1)).getText().toString());
        ((EditText) setup.findViewById(R.id.EditText02)).setText("wifipass");
        UserFlow.clickText(setup.getWindow().getDecorView(), R.string.my_next);
        UserFlow.waitUntil(() -> setup.cameraName != null);
        assertEquals(cam, ((TextView) setup.findViewById(R.id.autoCompleteTextView1)).getText().toString());
        ((EditText) setup.findViewById(R.id.EditText02)).setText("admin1");
        UserFlow.clickText(setup.getWindow().getDecorView(), R.string.my_next);

        // the phone joins the camera's access point once the setup asks for it
        UserFlow.waitUntil(() -> shadowOf(wifi()).getLastEnabledNetwork() != null);
        WifiConfiguration asked = shadowOf(wifi()).getWifiConfiguration(shadowOf(wifi()).getLastEnabledNetwork().first);
        assertEquals("\"RalnoRia_" + cam + "\"", asked.SSID);
        joined("RalnoRia_" + cam);
        UserFlow.waitUntil(() -> UserFlow.shows(setup.getWindow().getDecorView(), R.string.my_camera_configuring_fail), 60);
        assertEquals(cam, ((TextView) setup.findViewById(R.id.textView2)).getText().toString());
    }

    /** Types the router and its password on the first screen and goes on to the camera step. */
    static void router(AccountCameraAddWifiActivity setup, String ssid, String cam) throws Exception {
        ((TextView) setup.findViewById(R.id.autoCompleteTextView1)).setText(ssid);
        ((EditText) setup.findViewById(R.id.EditText02)).setText("wifipass");
        UserFlow.clickText(setup.getWindow().getDecorView(), R.string.my_next);
        UserFlow.waitUntil(() -> setup.findViewById(R.id.autoCompleteTextView1) != null
                && cam.equals(((TextView) setup.findViewById(R.id.autoCompleteTextView1)).getText().toString()));
    }

    @Test
    public void c_anotherRouterIsTakenAfterTheCameraStepAndOtherSavedNetworksStay() throws Exception {
        String cam = CameraListJobTest.cameraId();
        AccountCameraListActivity list = newAccountsList();
        wifi().setWifiEnabled(true);
        phoneOnHome("home-5G", "RalnoRia_" + cam);
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"home-5G\"";
        wifi().addNetwork(saved);
        joined("office");
        // the app as newly started: no router chosen yet, so the first screen scans
        java.lang.reflect.Field chosen = AccountCameraAddWifiActivity.class.getDeclaredField("wifiSelected");
        chosen.setAccessible(true);
        chosen.set(null, null);
        AccountCameraAddWifiActivity setup = openWizard(list);
        UserFlow.waitUntil(() -> setup.wifiName != null);
        router(setup, "home-5G", cam);
        UserFlow.clickText(setup.getWindow().getDecorView(), R.string.my_back);
        router(setup, "home", cam);
        ((EditText) setup.findViewById(R.id.EditText02)).setText("admin1");
        UserFlow.clickText(setup.getWindow().getDecorView(), R.string.my_next);
        UserFlow.waitUntil(() -> shadowOf(wifi()).getLastEnabledNetwork() != null);
        assertEquals("\"home\"", shadowOf(wifi()).getWifiConfiguration(shadowOf(wifi()).getLastEnabledNetwork().first).SSID);
        assertEquals(1, wifi().getConfiguredNetworks().stream().filter(c -> "\"home-5G\"".equals(c.SSID)).count());
    }
}
