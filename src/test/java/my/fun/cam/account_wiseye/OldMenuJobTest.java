package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;
import com.ValtaBex.Core.CameraDriver;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The older main menu and its LAN video screen (Video_UI). No camera broadcasts on the LAN here
 * and none can be reached; where a job needs the camera's answer, the test hands it in where the native
 * library would.
 */
@RunWith(RobolectricTestRunner.class)
public class OldMenuJobTest {

    static Video_UI lanVideo() throws Exception {
        MenuChoiceActivity menu = Robolectric.buildActivity(MenuChoiceActivity.class).setup().get();
        menu.findViewById(R.id.menu_lan).performClick();
        return UserFlow.next(menu, Video_UI.class);
    }

    /** The phone joined to the Wi-Fi network ssid, with gateway 192.168.78.1. */
    static void joinWifi(String ssid) {
        Context app = AppHost.prepare();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x014ea8c0;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    @Test
    public void lanVideoFindsNoCameraAndHasNothingToSet() throws Exception {
        joinWifi("home-net");
        Video_UI video = lanVideo();
        assertEquals(video.getString(R.string.search_lan_camera), ((TextView) video.findViewById(R.id.link_state)).getText().toString());
        assertEquals(0, ((ListView) video.findViewById(R.id.camera_list)).getCount());
        shadowOf(video).clickMenuItem(9);
        assertEquals(video.getString(R.string.HAS_NOT_CONNECT_CAMERA), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraAccessPointIsConnectedAndItsWifiSettingsOpen() throws Exception {
        joinWifi("3gcam_1234");
        Video_UI video = lanVideo();
        TextView state = video.findViewById(R.id.link_state);
        assertEquals(video.getString(R.string.connecting_to_camera), state.getText().toString());
        Field field = Video_UI.class.getDeclaredField("mCameraDriver");
        field.setAccessible(true);
        CameraDriver camera = (CameraDriver) field.get(video);
        UserFlow.waitUntil(() -> camera.getStatus() == 1);
        OldSettingsJobTest.cameraEvent(camera, 201, 0, null);
        UserFlow.waitUntil(() -> state.getText().toString().equals(video.getString(R.string.connected)));
        shadowOf(video).clickMenuItem(9);
        Settings settings = UserFlow.next(video, Settings.class);
        UserFlow.waitUntil(() -> OldSettingsJobTest.waitingText().equals(settings.getString(R.string.getting_wifi_setting)));
    }
}
