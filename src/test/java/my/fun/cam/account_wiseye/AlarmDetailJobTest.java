package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.example.androidalarmtarget_account.AlarmJobTest;
import com.ralnoria.usersysclient.AlarmRegisterContext;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The alarm detail (proof image and video from the cloud drive, share link, stop push to the phone,
 * disable the sensor) and live video from an alarm, each from an alarm the phone received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmDetailJobTest {
    @Rule
    public TemporaryFolder drive = new TemporaryFolder();

    @Before
    public void useDrive() {
        System.setProperty("cloud.drive.dir", drive.getRoot().getPath());
    }

    /** Logs in remembering the password and waits until the camera list knows the camera. */
    static void login(String mail, String cam) throws Exception {
        AlarmJobTest.login(mail, true);
        UserFlow.waitUntil(() -> AccountCameraListActivity.cameraListAll.stream().anyMatch(c -> c.id.equals(cam)));
    }

    /** The detail of the alarm, opened from its notification. */
    static NotificationDetailActivity detail(String alarm) throws Exception {
        return UserFlow.next(AlarmJobTest.tapBrokerAlarm(alarm), NotificationDetailActivity.class);
    }

    static String text(NotificationDetailActivity d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    File put(String cam, long time, String folder, String name, byte[] data) throws Exception {
        File f = new File(drive.getRoot(), "apps/RalnoRiaStorage/" + cam + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date(time * 1000))
                + "/" + folder + "/" + name);
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    File jpeg(String cam, long time, String name) throws Exception {
        File f = put(cam, time, "picture", name, new byte[0]);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Test
    public void proofSnapshotAndVideoFromTheCloudDrive() throws Exception {
        String mail = UserFlow.unique("d") + "@example.org", cam = CloudStorageJobTest.camera(mail);
        CloudStorageJobTest.openCloud(mail, cam, 1);
        long time = now();
        jpeg(cam, time, "100000.jpg");
        login(mail, cam);
        NotificationDetailActivity detail = detail("CameraAlarm&g&" + cam + "&" + time + "&2&1&2&1&100000.jpg&0&100000.avi");
        assertEquals("door", text(detail, R.id.textView1));
        UserFlow.waitUntil(() -> detail.findViewById(R.id.imageView8).getVisibility() == View.VISIBLE
                && detail.findViewById(R.id.imageView7).getVisibility() == View.GONE);   // the thumbnail

        detail.findViewById(R.id.imageView8).performClick();
        UserFlow.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent picture = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, picture.getAction());
        assertTrue(picture.getData().getPath().endsWith("/CloudAlarm/" + cam + "/picture/100000.jpg"));
        assertTrue(new File(picture.getData().getPath()).length() > 0);

        Button video = detail.findViewById(R.id.button3);
        video.performClick();   // not on the drive yet
        UserFlow.waitUntil(() -> detail.getString(R.string.cloud_file_not_exist).equals(ShadowToast.getTextOfLatestToast()));
        File avi = put(cam, time, "video", "100000.avi", new byte[5000]);
        video.performClick();
        UserFlow.waitUntil(() -> video.getText().toString().equals(detail.getString(R.string.PlayVideo)));
        video.performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(avi.length(), new File(play.getData().getPath()).length());
    }

    @Test
    public void sharedAlarmLinkOpensTheAlarm() throws Exception {
        String mail = UserFlow.unique("s") + "@example.org", cam = CloudStorageJobTest.camera(mail);
        login(mail, cam);
        long time = now();
        NotificationDetailActivity detail = detail("CameraAlarm&g&" + cam + "&" + time + "&3&0&0&0");
        AlarmJobTest.click(detail, R.string.ShareAlarm);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Matcher link = Pattern.compile("http://share\\.example/#[0-9a-f]+").matcher(send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(link.find());

        NotificationDetailActivity.sDetailAll = NotificationDetailActivity.sCameraID = NotificationDetailActivity.sAlarmTime = "";   // a phone that has no alarm open
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group()));
        assertEquals(NotificationDetailActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        NotificationDetailActivity shared = Robolectric.buildActivity(NotificationDetailActivity.class, open).setup().get();
        assertEquals(cam, text(shared, R.id.textView4));
        assertEquals(shared.getString(R.string.SmokeDetector), text(shared, R.id.textView5));
    }

    @Test
    public void stopPushToThePhoneAndDisableTheSensor() throws Exception {
        String mail = UserFlow.unique("p") + "@example.org", cam = CloudStorageJobTest.camera(mail);
        login(mail, cam);
        String phone = ValtaBexApplication.getLocaldeviceId(RuntimeEnvironment.getApplication());
        AlarmRegisterContext reg = new AlarmRegisterContext();   // alarm push turned on for this phone
        reg.setRegisterType(1);
        reg.setDeviceID(cam);
        reg.setTarget(phone);
        assertEquals(0, ValtaBexApplication.mUserSysClient.RequestAlarmRegister(reg));
        NotificationDetailActivity detail = detail("CameraAlarm&g&" + cam + "&" + now() + "&2&0&0&z3");
        assertEquals(detail.getString(R.string.DoorSensor1) + " (3)", text(detail, R.id.textView5));

        AlarmJobTest.click(detail, R.string.CancelAlarm);
        assertEquals(detail.getString(R.string.my_sure_no_notify), Dialogs.message());
        Dialogs.click(R.id.button2);
        UserFlow.waitUntil(() -> detail.getString(R.string.remove_target_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-142, ValtaBexApplication.mUserSysClient.Request_cancel_pushalarm_for_phone(phone, cam, 1));

        assertEquals(View.VISIBLE, detail.findViewById(R.id.Button02).getVisibility());
        detail.findViewById(R.id.Button02).performClick();
        UserFlow.waitUntil(() -> detail.getString(R.string.disable_module_success).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(0, ValtaBexApplication.mUserSysClient.RequestDelDevice(cam, "admin1"));   // the camera left the account meanwhile
        detail.findViewById(R.id.Button02).performClick();
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(com.ralnoria.cam_ctrl.ERROR_CODE.ParametersInvalidate), Dialogs.message());
    }

    @Test
    public void liveVideoFromAnAlarm() throws Exception {
        String mail = UserFlow.unique("v") + "@example.org", cam = CloudStorageJobTest.camera(mail);
        login(mail, cam);
        NotificationDetailActivity detail = detail("CameraAlarm&g&" + cam + "&" + now() + "&1&0&0&0");
        AlarmJobTest.click(detail, R.string.my_live);
        AccountCameraAlarmRealtimeActivity live = UserFlow.next(detail, AccountCameraAlarmRealtimeActivity.class);
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        // logged in again and found the camera; its NVS relay is out of reach here (native stand-in)
        assertEquals(live.getString(R.string.account_connect_server_error), Dialogs.message());
        assertEquals(cam, live.cameraConnecting.id);
        Dialogs.click(R.id.button1);

        assertEquals(0, ValtaBexApplication.mUserSysClient.RequestModifyPassword("secret1", "secret2"));   // changed on another phone
        AlarmJobTest.click(detail, R.string.my_live);
        UserFlow.next(detail, AccountCameraAlarmRealtimeActivity.class);
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(com.ralnoria.usersysclient.ERROR_CODE.CodeMessage(-104), Dialogs.message());
    }
}
