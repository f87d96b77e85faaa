package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import com.ValtaBex.Core.NVSConnection;
import com.ralnoria.usersysclient.UserSysClient;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The older group login (group ID or QR code, account, password), its saved logins, and the
 * group's camera list that Login opens after a login. The NVS can't be reached here; where a job needs the
 * NVS's answer (the camera list, an offline warning), the test hands it in where the native library would.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupLoginJobTest {

    static Login open() throws Exception {
        AppHost.prepare();
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    @Test
    public void groupLoginEndsOnTheAnswerToAnUnreachableServer() throws Exception {
        Login login = open();
        type(login, R.id.port, UserFlow.unique("group"));
        type(login, R.id.login_account, "user1");
        type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login_confirm).performClick();
        UserFlow.waitUntil(() -> alert().startsWith(login.getString(R.string.NVS_connection_failed)));
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
    }

    @Test
    public void groupIdWithLettersWhereTheCameraNumberGoesEndsTheSameWay() throws Exception {
        Login login = open();
        type(login, R.id.port, "0000ab3456001234");
        type(login, R.id.login_account, "user1");
        type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login_confirm).performClick();
        UserFlow.waitUntil(() -> alert().startsWith(login.getString(R.string.NVS_connection_failed)));
    }

    @Test
    public void emptyGroupOrAccountIsRefused() throws Exception {
        Login login = open();
        type(login, R.id.login_account, "user1");
        login.findViewById(R.id.login_confirm).performClick();
        assertEquals(login.getString(R.string.hint_camera_group_is_null), alert());
        type(login, R.id.port, "group1");
        type(login, R.id.login_account, "");
        login.findViewById(R.id.login_confirm).performClick();
        assertEquals(login.getString(R.string.hint_account_is_null), alert());
    }

    @Test
    public void groupIdComesFromTheQrScanner() throws Exception {
        Login login = open();
        login.findViewById(R.id.get_group_id).performClick();
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("QRCode", "0000123456001234"));
        assertEquals("0000123456001234", ((TextView) login.findViewById(R.id.port)).getText().toString());
    }

    @Test
    public void savedLoginIsAddedAndConnects() throws Exception {
        Login login = open();
        login.findViewById(R.id.CollectionConnect).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        CollectionConnect saved = Robolectric.buildActivity(CollectionConnect.class, request).setup().get();
        String group = UserFlow.unique("home");
        Dialog add = addFavorite(saved, "Home", group);
        assertTrue(!add.isShowing());
        addFavorite(saved, "Again", group);
        assertEquals(saved.getString(R.string.Favorites_Exists), ShadowToast.getTextOfLatestToast());
        ListView list = saved.findViewById(R.id.collectionListView);
        UserFlow.waitUntil(() -> row(list, group) != null);
        row(list, group).findViewById(R.id.CollectConnect).performClick();
        assertTrue(saved.isFinishing());
        shadowOf(login).receiveResult(request, shadowOf(saved).getResultCode(), shadowOf(saved).getResultIntent());
        assertEquals(group, ((TextView) login.findViewById(R.id.port)).getText().toString());
        assertEquals("admin", ((TextView) login.findViewById(R.id.login_account)).getText().toString());
        UserFlow.waitUntil(() -> alert().startsWith(login.getString(R.string.NVS_connection_failed)));
    }

    @Test
    public void savedLoginIsEditedAndDeleted() throws Exception {
        AppHost.prepare();
        CollectionConnect saved = Robolectric.buildActivity(CollectionConnect.class).setup().get();
        String group = UserFlow.unique("office"), renamed = UserFlow.unique("shop");
        addFavorite(saved, "Office", group);
        ListView list = saved.findViewById(R.id.collectionListView);
        UserFlow.waitUntil(() -> row(list, group) != null);
        row(list, group).findViewById(R.id.GroupName_).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.GroupName)).setText(renamed);
        edit.findViewById(R.id.submit).performClick();
        UserFlow.waitUntil(() -> row(list, renamed) != null && row(list, group) == null);
        row(list, renamed).findViewById(R.id.CollectDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UserFlow.waitUntil(() -> row(list, renamed) == null);
    }

    static Dialog addFavorite(CollectionConnect saved, String nick, String group) throws Exception {
        ListView title = saved.findViewById(R.id.titleListView);
        UserFlow.waitUntil(() -> title.getChildCount() > 0);
        title.performItemClick(title.getChildAt(0), 0, 0);
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.NickName)).setText(nick);
        ((TextView) add.findViewById(R.id.GroupName)).setText(group);
        ((TextView) add.findViewById(R.id.UserName)).setText("admin");
        ((TextView) add.findViewById(R.id.UserPassword)).setText("pw1");
        add.findViewById(R.id.submit).performClick();
        return add;
    }

    static android.view.View row(ListView list, String group) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.GroupName_);
            if (name != null && name.getText().toString().contains(group)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static ListForMap openGroupList(String account, String password) throws Exception {
        AppHost.prepare();
        ListForMap.mNVSConnection = new NVSConnection();
        ListForMap.internetList.clear();   // static: rows of an earlier test's list would stay, as no new process starts
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListForMap.class)
                .putExtra("serverAddress", "127.0.0.1").putExtra("carameGroupID", "group1")
                .putExtra("account", account).putExtra("password", password);
        return Robolectric.buildActivity(ListForMap.class, intent).setup().get();
    }

    /** An event of the NVS, handed in where the native library posts it. */
    static void nvsEvent(int what, byte[] data) throws Exception {
        Method post = NVSConnection.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class,
                int.class, Object.class);
        post.setAccessible(true);
        post.invoke(null, new WeakReference<>(ListForMap.mNVSConnection), what, 0, 0, data);
    }

    static byte[] cameraList(int cameraId) {
        return ByteBuffer.allocate(148).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(cameraId).array();
    }

    static boolean logged(String what) {
        try {
            return new String(Files.readAllBytes(Paths.get("target/servers/server.log"))).contains(what);
        } catch (IOException e) {
            return false;
        }
    }

    /** Waits until no registration check of a bound row is on its way and its answer is shown. */
    static void checksDone() throws InterruptedException {
        UserFlow.waitUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays
                .stream(stack).anyMatch(frame -> frame.getClassName().endsWith("$CheckTargetTask"))));
        UserFlow.waitUntil(() -> true);
    }

    static CheckBox bindBox(ExpandableListView list, int cameraId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.camera_name);
            if (name != null && name.getText().toString().equals(String.valueOf(cameraId))) {
                return list.getChildAt(i).findViewById(R.id.CheckBox1);
            }
        }
        return null;
    }

    @Test
    public void groupCameraListIsAskedOfTheServer() throws Exception {
        ListForMap list = openGroupList("user1", "secret1");
        UserFlow.waitUntil(() -> OldSettingsJobTest.waitingText().equals(list.getString(R.string.getting_camera_list)));
        for (int i = 0; i < 5; i++) {
            UserFlow.waitUntil(() -> true);
        }
        assertEquals(0, ((ExpandableListView) list.findViewById(R.id.withMapExpandableListView)).getChildCount());
    }

    @Test
    public void offlineWarningOfACameraIsShownAndItsVideoOpened() throws Exception {
        int camera = Integer.parseInt(UserFlow.unique("1")), other = camera + 1;
        ListForMap list = openGroupList("user1", "secret1");
        ExpandableListView cameras = list.findViewById(R.id.withMapExpandableListView);
        // other is located by IP (flag 0) and listed after camera (flag 1, by cell), though it comes first
        nvsEvent(104, ByteBuffer.allocate(292).order(ByteOrder.LITTLE_ENDIAN).putInt(2).putInt(other)
                .position(148).putInt(camera).position(196).putInt(1).array());
        UserFlow.waitUntil(() -> bindBox(cameras, camera) != null && bindBox(cameras, other) != null);
        nvsEvent(117, ByteBuffer.allocate(88).order(ByteOrder.LITTLE_ENDIAN).putInt(camera).position(68).putInt(2)
                .putInt(3600).putInt(1).putInt(4).array());
        ((View) bindBox(cameras, camera).getParent()).findViewById(R.id.AlarmNotify).performClick();
        ListView warnings = ShadowDialog.getLatestDialog().findViewById(R.id.collectionListView);
        UserFlow.waitUntil(() -> warnings.getChildCount() > 0);
        TextView name = warnings.getChildAt(warnings.getChildCount() - 1).findViewById(R.id.name);
        assertEquals(list.getString(R.string.DoorSensor) + " Channel:4", name.getText().toString());

        ListView title = ShadowDialog.getLatestDialog().findViewById(R.id.titleListView);
        title.getChildAt(0).findViewById(R.id.ConnectCamera).performClick();
        nvsEvent(115, new byte[60]);   // the relay key, error code 0
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        VideoForMap video = LiveVideoJobTest.open(list, VideoForMap.class);   // its event thread connects the camera
        assertEquals(String.valueOf(camera), video.cameraID);
        UserFlow.waitUntil(() -> LiveVideoJobTest.count("Connect Camera:") > 0);
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals(List.of(), thrown);
    }

    @Test
    public void phoneIsBoundToTheAlarmCenterAndUnbound() throws Exception {
        String mail = UserFlow.unique("g") + "@example.org";
        int camera = Integer.parseInt(UserFlow.unique("1"));
        UserFlow.registerByEmail(mail, "secret1");
        UserSysClient client = new UserSysClient("127.0.0.1", "127.0.0.1", null, null);
        client.RequestUserLogin2(mail, "secret1", "x");
        assertEquals(0, client.RequestAddDevice(String.valueOf(camera), "door", "admin1", 0));
        ListForMap list = openGroupList(mail, "secret1");
        ExpandableListView cameras = list.findViewById(R.id.withMapExpandableListView);
        nvsEvent(104, cameraList(camera));
        UserFlow.waitUntil(() -> bindBox(cameras, camera) != null);
        UserFlow.waitUntil(() -> logged("Android_IsRegister " + camera + " " + mail + " -> 0"));
        checksDone();   // each row binding checks the camera; its answer unticks the box
        bindBox(cameras, camera).performClick();
        UserFlow.waitUntil(() -> list.getString(R.string.alarm_center_register_success).equals(ShadowToast.getTextOfLatestToast()));
        checksDone();
        assertTrue(bindBox(cameras, camera).isChecked());
        bindBox(cameras, camera).performClick();
        UserFlow.waitUntil(() -> list.getString(R.string.remove_target_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!bindBox(cameras, camera).isChecked());
    }

    @Test
    public void bindingWithAWrongPasswordIsRefused() throws Exception {
        String mail = UserFlow.unique("g") + "@example.org";
        int camera = Integer.parseInt(UserFlow.unique("1"));
        UserFlow.registerByEmail(mail, "secret1");
        ListForMap list = openGroupList(mail, "wrong");
        ExpandableListView cameras = list.findViewById(R.id.withMapExpandableListView);
        nvsEvent(104, cameraList(camera));
        UserFlow.waitUntil(() -> bindBox(cameras, camera) != null);
        bindBox(cameras, camera).performClick();
        UserFlow.waitUntil(() -> !bindBox(cameras, camera).isChecked());
        assertEquals(list.getString(R.string.alarm_center_username_or_pwd_error), ShadowToast.getTextOfLatestToast());
    }
}
