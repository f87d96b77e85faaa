package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.ralnoria.usersysclient.DeviceDetail;
import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.UserSysClient;
import java.text.SimpleDateFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** View and edit a camera's details, its location looked up from its IP while none is set. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CameraInfoJobTest {

    static String text(AccountCameraInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    /** The detail screen of the camera, opened from its row in the list. */
    static AccountCameraInfoActivity openInfo(AccountCameraListActivity list, ListView view, String cam) throws Exception {
        CameraListJobTest.advanced(view, cam).findViewById(R.id.button6).performClick();
        return UserFlow.next(list, AccountCameraInfoActivity.class);
    }

    @Test
    public void detailsShowTheIpLocationAndEditsAreSaved() throws Exception {
        String mail = UserFlow.unique("i") + "@example.org", cam = CameraListJobTest.cameraId();
        UserSysClient mine = CameraListJobTest.user(mail);
        assertEquals(0, mine.RequestAddDevice(cam, "door", "admin1", 0));
        LiveVideoJobTest.cameraOnline(cam);
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        ListView view = CameraListJobTest.settled(list, 1);
        AccountCameraInfoActivity info = openInfo(list, view, cam);
        UserFlow.waitUntil(() -> text(info, R.id.EditText05).length() > 0);
        assertEquals("door", text(info, R.id.EditText03));
        assertEquals("127.0.0.1", text(info, R.id.EditText05));
        assertTrue(Math.abs(System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text(info, R.id.EditText04)).getTime()) < 120000);
        assertEquals("Loopback localhost[IP]", text(info, R.id.EditText02));

        ((EditText) info.findViewById(R.id.EditText03)).setText("front door");
        ((EditText) info.findViewById(R.id.EditText01)).setText("by the stairs");
        UserFlow.clickText(info.getWindow().getDecorView(), R.string.submit);
        UserFlow.waitUntil(info::isFinishing);
        UserFlow.back(list, info);
        UserFlow.waitUntil(() -> CameraListJobTest.row(view, cam) != null && "front door".equals(
                ((TextView) CameraListJobTest.row(view, cam).findViewById(R.id.textView3)).getText().toString()));
        DeviceDetail detail = new DeviceDetail();
        assertEquals(0, mine.RequestDeviceDetail(cam, detail));
        assertEquals("by the stairs", detail.getDevDiscriptor());
        assertEquals("", detail.getDevLocation());   // the IP location is not stored as the address

        AccountCameraInfoActivity again = openInfo(list, CameraListJobTest.settled(list, 1), cam);
        UserFlow.waitUntil(() -> text(again, R.id.EditText05).length() > 0);
        ((EditText) again.findViewById(R.id.EditText02)).setText("Hall");
        UserFlow.clickText(again.getWindow().getDecorView(), R.string.submit);
        UserFlow.waitUntil(again::isFinishing);
        assertEquals(0, mine.RequestDeviceDetail(cam, detail));
        assertEquals("Hall", detail.getDevLocation());
    }

    @Test
    public void sharedCameraIsReadOnlyAndAGoneCameraShowsTheError() throws Exception {
        String mail = UserFlow.unique("i") + "@example.org", other = UserFlow.unique("o") + "@example.org";
        UserSysClient mine = CameraListJobTest.user(mail), theirs = CameraListJobTest.user(other);
        String own = CameraListJobTest.cameraId(), shared = CameraListJobTest.cameraId();
        assertEquals(0, mine.RequestAddDevice(own, "door", "admin1", 0));
        assertEquals(0, theirs.RequestAddDevice(shared, "garden", "admin2", 0));
        assertEquals(0, theirs.RequestShareDeviceToOther(shared, mail));
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        ListView view = CameraListJobTest.settled(list, 2);
        AccountCameraInfoActivity info = openInfo(list, view, shared);
        UserFlow.waitUntil(() -> "garden".equals(text(info, R.id.EditText03)));
        assertEquals(false, info.findViewById(R.id.EditText03).isEnabled());
        UserFlow.clickText(info.getWindow().getDecorView(), R.string.cancel);
        UserFlow.back(list, info);

        assertEquals(0, mine.RequestDelDevice(own, "admin1"));
        AccountCameraInfoActivity gone = openInfo(list, view, own);
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertNotNull(gone);
        assertEquals(ERROR_CODE.CodeMessage(ERROR_CODE.DevidNotExist), Dialogs.message());
    }
}
