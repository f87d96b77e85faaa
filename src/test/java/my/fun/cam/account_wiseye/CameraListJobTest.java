package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.ralnoria.usersysclient.AlarmRegisterContext;
import com.ralnoria.usersysclient.DevGroup;
import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.UserSysClient;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The camera list, groups, deleting cameras, alarm push per camera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")   // a tall phone shows every row without scrolling
public class CameraListJobTest {

    /** A user registered on User-Sys, logged in through the app's own client to set up cameras. */
    static UserSysClient user(String mail) throws Exception {
        UserFlow.registerByEmail(mail, "secret1");
        UserSysClient client = new UserSysClient("127.0.0.1", "127.0.0.1", null, null);
        assertEquals(0, client.RequestUserLogin2(mail, "secret1", "setup").getResult());
        return client;
    }

    /** A ten-digit camera ID no earlier run has used. */
    static String cameraId() {
        return String.format("1%09d", System.nanoTime() % 1000000000L);
    }

    /** The list once every row has its alarm, ability and cloud state from the servers. */
    static ListView settled(AccountCameraListActivity list, int rows) throws Exception {
        ListView view = list.findViewById(R.id.listView1);
        UserFlow.waitUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() == rows
                && AccountCameraListActivity.cameraListAll.stream().allMatch(c -> c.cloudStorageOpened != -999)
                && view.getChildCount() == rows);
        return view;
    }

    /** The row of the list showing the camera. */
    static View row(ListView list, String cameraId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (cameraId.equals(((TextView) row.findViewById(R.id.textView2)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The child of parent (a row, grid cell or group button) that shows the text. */
    static View child(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            View button = child.findViewById(R.id.button1);
            if (text.equals(((TextView) (child instanceof TextView ? child : button)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /** The server's id of the user's group with that name, or -1. */
    static long groupId(UserSysClient client, String name) {
        List<DevGroup> groups = new ArrayList<>();
        assertEquals(0, client.Request_device_group_list(groups));
        return groups.stream().filter(g -> g.getGroupName().equals(name)).mapToLong(DevGroup::getGroupID).findFirst().orElse(-1);
    }

    @Test
    public void listShowsOwnAndSharedCamerasWithStateRefreshesAndLogsOut() throws Exception {
        String mail = UserFlow.unique("l") + "@example.org", other = UserFlow.unique("o") + "@example.org";
        UserSysClient mine = user(mail), theirs = user(other);
        String own = cameraId(), shared = cameraId();
        assertEquals(0, mine.RequestAddDevice(own, "door", "admin1", 0));
        assertEquals(0, theirs.RequestAddDevice(shared, "garden", "admin2", 0));
        assertEquals(0, theirs.RequestShareDeviceToOther(shared, mail));
        LiveVideoJobTest.cameraOnline(shared);
        File snap = new File(Environment.getExternalStorageDirectory(), "account_wiseye_/snap/" + own + ".jpg");
        snap.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(snap)) {
            Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        ListView view = settled(list, 2);
        View ownRow = row(view, own), sharedRow = row(view, shared);
        assertEquals("door", ((TextView) ownRow.findViewById(R.id.textView3)).getText().toString());
        assertEquals(View.VISIBLE, ownRow.findViewById(R.id.imageView6).getVisibility());   // offline
        assertTrue(ownRow.findViewById(R.id.button4).getBackground() instanceof BitmapDrawable);
        assertEquals("garden", ((TextView) sharedRow.findViewById(R.id.textView3)).getText().toString());
        assertEquals(View.VISIBLE, sharedRow.findViewById(R.id.imageView7).getVisibility());   // online
        assertTrue(((TextView) sharedRow.findViewById(R.id.textView8)).getText().toString().contains(other));

        String added = cameraId();
        assertEquals(0, mine.RequestAddDevice(added, "hall", "admin3", 0));
        UserFlow.clickText(list.getWindow().getDecorView(), R.string.search);
        assertNotNull(row(settled(list, 3), added));

        UserFlow.clickText(list.getWindow().getDecorView(), R.string.my_logout);
        UserFlow.waitUntil(list::isFinishing);
        assertEquals(9999, shadowOf(list).getResultCode());
    }

    @Test
    public void groupIsMadeRenamedGivenACameraAndDeleted() throws Exception {
        String mail = UserFlow.unique("g") + "@example.org", cam = cameraId();
        UserSysClient mine = user(mail);
        assertEquals(0, mine.RequestAddDevice(cam, "door", "admin1", 0));
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        ListView view = settled(list, 1);
        View screen = list.getWindow().getDecorView();
        GridView grid = list.findViewById(R.id.gridView1);

        UserFlow.clickText(screen, R.string.my_group_name);
        UserFlow.waitUntil(() -> grid.getChildCount() == 3);
        list.findViewById(R.id.button14).performClick();
        ((EditText) list.findViewById(R.id.layoutGroupAdd).findViewById(R.id.editText1)).setText("cellar");
        UserFlow.clickText(list.findViewById(R.id.layoutGroupAdd), R.string.confirm);
        UserFlow.waitUntil(() -> child(grid, "cellar") != null);

        list.findViewById(R.id.button13).performClick();
        UserFlow.waitUntil(() -> child(grid, "cellar").findViewById(R.id.button2).isShown());
        View cell = child(grid, "cellar");
        cell.findViewById(R.id.button1).performClick();
        ((EditText) cell.findViewById(R.id.editText1)).setText("attic");
        list.findViewById(R.id.button13).performClick();
        UserFlow.waitUntil(() -> child(grid, "attic") != null);
        long attic = groupId(mine, "attic");
        assertTrue(attic > 0);

        UserFlow.clickText(list.findViewById(R.id.layoutGroupEdit), R.string.my_back);
        ViewGroup bar = list.findViewById(R.id.layoutGroup);
        UserFlow.waitUntil(() -> child(bar, "attic") != null);
        child(bar, "attic").performClick();
        UserFlow.waitUntil(() -> view.getAdapter().getCount() == 0);
        UserFlow.clickText(screen, R.string.my_add);
        UserFlow.waitUntil(() -> list.findViewById(R.id.layoutModifyCameraGroup).isShown());
        assertEquals("door(" + cam + ")", ((TextView) list.findViewById(R.id.textView12)).getText().toString());
        UserFlow.clickText(list.findViewById(R.id.layoutModifyCameraGroup), R.string.confirm);
        UserFlow.waitUntil(() -> !list.findViewById(R.id.layoutModifyCameraGroup).isShown() && row(view, cam) != null);
        assertEquals(0, mine.RequestGetDevList((int) attic));
        assertEquals(cam, mine.GetDevList().get(0).getDeviceId());

        UserFlow.clickText(screen, R.string.my_group_name);
        UserFlow.waitUntil(() -> list.findViewById(R.id.layoutGroupEdit).isShown() && child(grid, "attic") != null);
        list.findViewById(R.id.button13).performClick();
        UserFlow.waitUntil(() -> child(grid, "attic").findViewById(R.id.button2).isShown());
        child(grid, "attic").findViewById(R.id.button2).performClick();
        Dialogs.click(R.id.button2);
        UserFlow.waitUntil(() -> grid.getAdapter().getCount() == 3 && child(grid, "attic") == null);
        assertEquals(-1, groupId(mine, "attic"));
    }

    @Test
    public void groupNameEmptyOrRefusedByTheServerShowsWhy() throws Exception {
        String mail = UserFlow.unique("e") + "@example.org";
        user(mail);
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        settled(list, 0);
        UserFlow.clickText(list.getWindow().getDecorView(), R.string.my_group_name);
        UserFlow.waitUntil(() -> list.findViewById(R.id.layoutGroupEdit).isShown());
        list.findViewById(R.id.button14).performClick();
        View add = list.findViewById(R.id.layoutGroupAdd);
        UserFlow.clickText(add, R.string.confirm);
        assertEquals(list.getString(R.string.my_group_name_empty), Dialogs.message());
        Dialogs.click(R.id.button1);
        ((EditText) add.findViewById(R.id.editText1)).setText("   ");
        UserFlow.clickText(add, R.string.confirm);
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(ERROR_CODE.CodeMessage(-132), Dialogs.message());
    }

    /** Opens the row's advanced buttons (alarm, cloud, share, delete, detail). */
    static View advanced(ListView view, String cameraId) throws Exception {
        row(view, cameraId).findViewById(R.id.button5).performClick();
        UserFlow.waitUntil(() -> row(view, cameraId).findViewById(R.id.LayoutAdvance).isShown());
        return row(view, cameraId);
    }

    @Test
    public void ownCameraIsDeletedAndSharedOneRemoved() throws Exception {
        String mail = UserFlow.unique("d") + "@example.org", other = UserFlow.unique("o") + "@example.org";
        UserSysClient mine = user(mail), theirs = user(other);
        String own = cameraId(), shared = cameraId();
        assertEquals(0, mine.RequestAddDevice(own, "door", "admin1", 0));
        assertEquals(0, theirs.RequestAddDevice(shared, "garden", "admin2", 0));
        assertEquals(0, theirs.RequestShareDeviceToOther(shared, mail));
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        ListView view = settled(list, 2);

        advanced(view, own).findViewById(R.id.button3).performClick();
        assertEquals(list.getString(R.string.account_delete_camera), Dialogs.message());
        Dialogs.click(R.id.button2);
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(list.getString(R.string.account_delete_camera_success), Dialogs.message());
        Dialogs.click(R.id.button1);
        settled(list, 1);
        assertTrue(row(view, own) == null);

        advanced(view, shared).findViewById(R.id.button3).performClick();
        assertEquals(list.getString(R.string.account_remove_share_camera), Dialogs.message());
        Dialogs.click(R.id.button2);
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(list.getString(R.string.account_remove_share_camera_success), Dialogs.message());
        Dialogs.click(R.id.button1);
        settled(list, 0);
        assertEquals(0, mine.RequestGetDevList(-1));
        assertTrue(mine.GetDevList().isEmpty());
        assertEquals(0, theirs.RequestDeviceSharedUserList(shared));
        assertTrue(theirs.GetSharedUserList().isEmpty());
    }

    @Test
    public void deletingACameraGoneFromTheServerShowsTheError() throws Exception {
        String mail = UserFlow.unique("x") + "@example.org", own = cameraId(), other = UserFlow.unique("o") + "@example.org";
        UserSysClient mine = user(mail), theirs = user(other);
        String shared = cameraId();
        assertEquals(0, mine.RequestAddDevice(own, "door", "admin1", 0));
        assertEquals(0, theirs.RequestAddDevice(shared, "garden", "admin2", 0));
        assertEquals(0, theirs.RequestShareDeviceToOther(shared, mail));
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        ListView view = settled(list, 2);
        assertEquals(0, mine.RequestDelDevice(own, "admin1"));
        advanced(view, own).findViewById(R.id.button3).performClick();
        Dialogs.click(R.id.button2);
        UserFlow.waitUntil(() -> Dialogs.latest() != null && !Dialogs.message().equals(list.getString(R.string.account_delete_camera)));
        assertEquals(ERROR_CODE.CodeMessage(-143), Dialogs.message());

        Dialogs.click(R.id.button1);   // the owner took the share back: removing it is refused, not reported removed
        assertEquals(0, theirs.RequestUnShareDeviceToOther(shared, mail));
        advanced(view, shared).findViewById(R.id.button3).performClick();
        Dialogs.click(R.id.button2);
        UserFlow.waitUntil(() -> Dialogs.latest() != null && !Dialogs.message().equals(list.getString(R.string.account_remove_share_camera)));
        assertEquals(ERROR_CODE.CodeMessage(-122), Dialogs.message());
    }

    /** This phone's alarm registrations for the camera, as the server keeps them. */
    static int registrations(UserSysClient client, String cameraId) {
        List<AlarmRegisterContext> l = new ArrayList<>();
        client.RequestQueryAlarmRegister(cameraId, ValtaBexApplication.getLocaldeviceId(ValtaBexApplication.mContext), 1, l);
        return l.size();
    }

    @Test
    public void alarmPushIsTurnedOnAndOffForACamera() throws Exception {
        String mail = UserFlow.unique("a") + "@example.org", other = UserFlow.unique("o") + "@example.org";
        UserSysClient mine = user(mail), theirs = user(other);
        String shared = cameraId();
        assertEquals(0, theirs.RequestAddDevice(shared, "garden", "admin2", 0));
        assertEquals(0, theirs.RequestShareDeviceToOther(shared, mail));
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        ListView view = settled(list, 1);
        View row = advanced(view, shared);
        assertEquals(list.getString(R.string.my_notify), ((TextView) row.findViewById(R.id.textView6)).getText().toString());

        row.findViewById(R.id.button2).performClick();
        UserFlow.waitUntil(() -> list.getString(R.string.my_not_notify).equals(
                ((TextView) row(view, shared).findViewById(R.id.textView6)).getText().toString()));
        assertEquals(1, registrations(mine, shared));

        row(view, shared).findViewById(R.id.button2).performClick();
        UserFlow.waitUntil(() -> list.getString(R.string.my_notify).equals(
                ((TextView) row(view, shared).findViewById(R.id.textView6)).getText().toString()));
        assertEquals(0, registrations(mine, shared));

        assertEquals(0, theirs.RequestUnShareDeviceToOther(shared, mail));
        row(view, shared).findViewById(R.id.button2).performClick();
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(ERROR_CODE.CodeMessage(-140), Dialogs.message());
    }
}
