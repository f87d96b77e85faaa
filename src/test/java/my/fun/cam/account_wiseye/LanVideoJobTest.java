package my.fun.cam.account_wiseye;

import static my.fun.cam.account_wiseye.LiveVideoJobTest.count;
import static my.fun.cam.account_wiseye.LiveVideoJobTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The LAN side of the app: cameras found on the LAN or by their access point, their video and
 * settings. No camera answers here, so each job ends in the app's answer to a camera that never replies.
 */
@RunWith(RobolectricTestRunner.class)
public class LanVideoJobTest {

    /** The broadcast a camera on this network sends (CameraDetect reads it on UDP 51010): its ID and address. */
    static void cameraBroadcast(long id) {
        ByteBuffer b = ByteBuffer.allocate(96).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 1).put(new byte[14]).put(new byte[] {127, 0, 0, 1}).position(40);
        b.putLong(id);
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(b.array(), 96, InetAddress.getByName("127.0.0.1"), 51010));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The LAN camera list opened from the login screen's LAN button. */
    static AccountLanCameraListActivity lanList() throws Exception {
        AccountLoginActivity login = UserFlow.start();
        UserFlow.clickText(login.getWindow().getDecorView(), R.string.search_lan_camera);
        return UserFlow.next(login, AccountLanCameraListActivity.class);
    }

    /** The video of a camera found broadcasting on the LAN, trying to connect to it. */
    static AccountCameraVideoActivity lanVideo() throws Exception {
        AccountLanCameraListActivity lan = lanList();
        ListView list = lan.findViewById(R.id.listView1);
        assertEquals(lan.getString(R.string.my_camera_searching), ((TextView) list.getEmptyView()).getText().toString());
        long id = 1000000000L + System.nanoTime() % 1000000000L;
        UserFlow.waitUntil(() -> {
            cameraBroadcast(id);
            return list.getChildCount() == 1;
        });
        assertEquals("" + id, ((TextView) list.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) list.getChildAt(0).findViewById(R.id.textView2)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        AccountCameraVideoActivity video = UserFlow.next(lan, AccountCameraVideoActivity.class);
        UserFlow.waitUntil(() -> count("Connect Camera:127.0.0.1:9996") > 0);
        return video;
    }

    /** The spinner a screen shows while it waits for the camera, or null. */
    static Dialog spinner() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog && d.isShowing()).findFirst().orElse(null);
    }

    /** Back on the spinner: the user stops waiting for the camera. */
    static void stopWaiting() throws Exception {
        UserFlow.waitUntil(() -> spinner() != null);
        spinner().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(spinner());
    }

    /** The advanced menu from the video's settings button (its controls show only once video runs). */
    static AccountSettingAdvanceActivity advance(AccountCameraVideoActivity video) throws Exception {
        stopWaiting();
        video.findViewById(R.id.button7).performClick();
        AccountSettingAdvanceActivity advance = open(video, AccountSettingAdvanceActivity.class);
        ListView menu = advance.findViewById(R.id.listView1);
        UserFlow.waitUntil(() -> menu.getChildCount() == 3);
        return advance;
    }

    static ListView menu(Activity advance) {
        return advance.findViewById(R.id.listView1);
    }

    @Test
    public void lanCameraOpensItsVideoAndItsWifiIsSaved() throws Exception {
        AccountCameraVideoActivity video = lanVideo();
        AccountSettingAdvanceActivity advance = advance(video);
        String[] rows = {advance.getString(R.string.WIFI_Settings), advance.getString(R.string.VIDEO_SETTINGS),
                advance.getString(R.string.my_video_record)};
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i], ((TextView) menu(advance).getChildAt(i).findViewById(R.id.textView1)).getText().toString());
        }
        menu(advance).getChildAt(0).performClick();
        AccountSettingWifiActivity wifi = UserFlow.next(advance, AccountSettingWifiActivity.class);
        UserFlow.waitUntil(() -> count("GetWifiConfig") == 1);
        stopWaiting();
        assertEquals(View.GONE, wifi.findViewById(R.id.layoutWifi1).getVisibility());   // no address until the camera sends it
        UserFlow.clickText(wifi.getWindow().getDecorView(), R.string.Search_Wireless_Networks);
        stopWaiting();   // the camera never lists the networks it sees
        UserFlow.clickText(wifi.getWindow().getDecorView(), R.string.my_back);
        assertEquals(wifi.getString(R.string.Save_Settings), Dialogs.message());
        Dialogs.click(R.id.button2);
        assertEquals(1, count("SetWifiConfig wifi.ApSelectID"));
        assertTrue(wifi.isFinishing());
        UserFlow.back(advance, wifi);   // saved: the camera joins the new network, so its video closes
        assertTrue(advance.isFinishing());
        UserFlow.back(video, advance);
        assertTrue(video.isFinishing());
    }

    @Test
    public void videoSettingsWaitForTheCameraAndUnsavedWifiLeavesNoResult() throws Exception {
        AccountCameraVideoActivity video = lanVideo();
        AccountSettingAdvanceActivity advance = advance(video);
        menu(advance).getChildAt(1).performClick();
        AccountSettingVideoActivity quality = UserFlow.next(advance, AccountSettingVideoActivity.class);
        UserFlow.waitUntil(() -> count("RequestVideoSettings") == 1);
        stopWaiting();   // the camera never sends its settings: nothing to edit
        assertEquals("", ((TextView) quality.findViewById(R.id.editText1)).getText().toString());
        UserFlow.clickText(quality.getWindow().getDecorView(), R.string.cancel);
        assertTrue(quality.isFinishing());

        menu(advance).getChildAt(0).performClick();
        AccountSettingWifiActivity wifi = UserFlow.next(advance, AccountSettingWifiActivity.class);
        stopWaiting();
        UserFlow.clickText(wifi.getWindow().getDecorView(), R.string.my_back);
        Dialogs.click(R.id.button1);   // don't save
        assertTrue(wifi.isFinishing());
        assertEquals(0, count("SetWifiConfig"));
        UserFlow.back(advance, wifi);
        assertTrue(!advance.isFinishing());
    }

    @Test
    public void cameraAccessPointInRangeIsJoinedAndItsGatewayTried() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult ap = new ScanResult();
        ap.SSID = "RalnoRia_1234567890";
        shadowOf(wifi).setScanResults(Collections.singletonList(ap));   // the phone sees the camera's access point
        AccountLanCameraListActivity lan = lanList();
        ListView list = lan.findViewById(R.id.listView1);
        UserFlow.waitUntil(() -> list.getChildCount() > 0);
        View row = list.getChildAt(list.getChildCount() - 1);
        assertEquals("1234567890", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        assertEquals(ap.SSID, ((TextView) row.findViewById(R.id.textView2)).getText().toString());
        list.performItemClick(row, list.getChildCount() - 1, 0);
        AccountCameraVideoActivity video = UserFlow.next(lan, AccountCameraVideoActivity.class);
        UserFlow.waitUntil(() -> wifi.getConfiguredNetworks().stream().anyMatch(c -> c.SSID.equals("\"" + ap.SSID + "\"")));

        DhcpInfo dhcp = new DhcpInfo();   // the phone joins it and the camera hands out the address
        dhcp.gateway = 0x0101A8C0;
        shadowOf(wifi).setDhcpInfo(dhcp);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)));
        UserFlow.waitUntil(() -> count("Connect Camera:192.168.1.1:9996") == 1);
        assertTrue(spinner() != null && !video.isFinishing());
    }
}
