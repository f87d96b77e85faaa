package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.UserSysClient;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Add a camera by its ID, name and password, typed or scanned from its QR code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CameraAddJobTest {

    /** The add screen opened from the camera list's add button. */
    static AccountCameraAddActivity openAdd(AccountCameraListActivity list) throws Exception {
        UserFlow.clickText(list.getWindow().getDecorView(), R.string.my_add);
        return UserFlow.next(list, AccountCameraAddActivity.class);
    }

    static void type(Activity add, String id, String name, String password) {
        ((EditText) add.findViewById(R.id.editText1)).setText(id);
        ((EditText) add.findViewById(R.id.autoCompleteTextView1)).setText(name);
        ((EditText) add.findViewById(R.id.editText3)).setText(password);
        UserFlow.clickText(add.getWindow().getDecorView(), R.string.my_add_to_account);
    }

    @Test
    public void cameraTypedInIsAddedWithAlarmPushAndListed() throws Exception {
        String mail = UserFlow.unique("c") + "@example.org", cam = CameraListJobTest.cameraId();
        UserSysClient mine = CameraListJobTest.user(mail);
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        CameraListJobTest.settled(list, 0);
        AccountCameraAddActivity add = openAdd(list);
        type(add, cam, "porch", "admin1");
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(add.getString(R.string.account_add_camera_success), Dialogs.message());
        Dialogs.click(R.id.button1);
        UserFlow.back(list, add);
        ListView view = CameraListJobTest.settled(list, 1);
        assertNotNull(CameraListJobTest.row(view, cam));
        assertEquals(1, CameraListJobTest.registrations(mine, cam));
    }

    @Test
    public void cameraScannedFromItsQrCodeIsAdded() throws Exception {
        String mail = UserFlow.unique("q") + "@example.org", cam = CameraListJobTest.cameraId();
        CameraListJobTest.user(mail);
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        CameraListJobTest.settled(list, 0);
        AccountCameraAddActivity add = openAdd(list);
        add.findViewById(R.id.imageButton2).performClick();
        CaptureActivity scanner = UserFlow.next(add, CaptureActivity.class);
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // the label on the camera: ID digits inside its 16-character serial
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        shadowOf(camera).invokePreviewCallback(frame(camera, "CN22" + cam.substring(0, 6) + "58" + cam.substring(6)));
        UserFlow.waitUntil(scanner::isFinishing);
        UserFlow.back(add, scanner);
        ((EditText) add.findViewById(R.id.autoCompleteTextView1)).setText("porch");
        ((EditText) add.findViewById(R.id.editText3)).setText("admin1");
        UserFlow.clickText(add.getWindow().getDecorView(), R.string.my_add_to_account);
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(add.getString(R.string.account_add_camera_success), Dialogs.message());
        Dialogs.click(R.id.button1);
        UserFlow.back(list, add);
        assertNotNull(CameraListJobTest.row(CameraListJobTest.settled(list, 1), cam));
    }

    /** The user taps add, presses Back on the wait, then another app comes in front and goes: no wait shows. */
    @Test
    public void backOnTheWaitThenLeavingAndReturningShowsNoWait() throws Exception {
        String mail = UserFlow.unique("w") + "@example.org", cam = CameraListJobTest.cameraId();
        CameraListJobTest.user(mail);
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        CameraListJobTest.settled(list, 0);
        UserFlow.clickText(list.getWindow().getDecorView(), R.string.my_add);
        ActivityController<AccountCameraAddActivity> add = Robolectric.buildActivity(AccountCameraAddActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        type(add.get(), cam, "porch", "admin1");
        LanVideoJobTest.spinner().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        add.pause().resume();
        assertNull(LanVideoJobTest.spinner());
    }

    /** A preview frame (NV21) of the camera's size showing the QR code of text. */
    static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int cx = x - (size.width - size.height) / 2;
                nv21[y * size.width + x] = (byte) (cx >= 0 && cx < size.height && code.get(cx, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void missingOrMalformedInputAndServerRefusalShowWhy() throws Exception {
        String mail = UserFlow.unique("m") + "@example.org", cam = CameraListJobTest.cameraId();
        UserSysClient mine = CameraListJobTest.user(mail);
        assertEquals(0, mine.RequestAddDevice(cam, "door", "admin1", 0));
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        CameraListJobTest.settled(list, 1);
        AccountCameraAddActivity add = openAdd(list);
        String[][] cases = {{"", "porch", "admin1", add.getString(R.string.account_camera_id_empty)},
                {"12345", "porch", "admin1", add.getString(R.string.account_camera_id_integer)},
                {"12345abcde", "porch", "admin1", add.getString(R.string.account_camera_id_integer)},
                {cam, "", "admin1", add.getString(R.string.account_camera_name_empty)},
                {cam, "porch", "", add.getString(R.string.account_password_empty)}};
        for (String[] c : cases) {
            type(add, c[0], c[1], c[2]);
            assertEquals(c[3], Dialogs.message());
            Dialogs.click(R.id.button1);
        }
        type(add, cam, "porch", "admin1");
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(ERROR_CODE.CodeMessage(ERROR_CODE.OwnDev), Dialogs.message());
    }
}
