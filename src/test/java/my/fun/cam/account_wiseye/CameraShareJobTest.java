package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.PublishShareDevice;
import com.ralnoria.usersysclient.UserSysClient;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Share a camera to a user or publish it live; list and revoke a camera's shares. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CameraShareJobTest {

    /** The share list of the camera, opened from the share button of its row. */
    static AccountCameraShareListActivity openShares(AccountCameraListActivity list, String cam) throws Exception {
        ListView view = CameraListJobTest.settled(list, 1);
        CameraListJobTest.advanced(view, cam).findViewById(R.id.button1).performClick();
        AccountCameraShareListActivity shares = UserFlow.next(list, AccountCameraShareListActivity.class);
        UserFlow.idle();
        return shares;
    }

    static AccountCameraShareActivity openShare(AccountCameraShareListActivity shares) throws Exception {
        UserFlow.clickText(shares.getWindow().getDecorView(), R.string.my_add);
        return UserFlow.next(shares, AccountCameraShareActivity.class);
    }

    /** The user ids the share list shows. */
    static List<String> shown(AccountCameraShareListActivity shares) {
        ListView view = shares.findViewById(R.id.listView1);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            ids.add(((TextView) view.getChildAt(i).findViewById(R.id.textView1)).getText().toString());
        }
        return ids;
    }

    @Test
    public void cameraIsSharedToAUserAndPublishedLive() throws Exception {
        String mail = UserFlow.unique("s") + "@example.org", friend = UserFlow.unique("f") + "@example.org";
        String cam = CameraListJobTest.cameraId();
        UserSysClient mine = CameraListJobTest.user(mail);
        CameraListJobTest.user(friend);
        assertEquals(0, mine.RequestAddDevice(cam, "door", "admin1", 0));
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        AccountCameraShareListActivity shares = openShares(list, cam);
        assertEquals(cam, ((TextView) shares.findViewById(R.id.textView1)).getText().toString());

        AccountCameraShareActivity share = openShare(shares);
        ((EditText) share.findViewById(R.id.editText2)).setText(friend);
        UserFlow.clickText(share.getWindow().getDecorView(), R.string.my_share);
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(share.getString(R.string.account_add_share_user_success), Dialogs.message());
        Dialogs.click(R.id.button1);
        UserFlow.back(shares, share);
        UserFlow.waitUntil(() -> shown(shares).contains(friend));

        AccountCameraShareActivity live = openShare(shares);
        live.findViewById(R.id.radioButton3).performClick();
        ((EditText) live.findViewById(R.id.editText5)).setText("blue");
        UserFlow.clickText(live.getWindow().getDecorView(), R.string.my_share);
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(live.getString(R.string.account_add_share_user_success), Dialogs.message());
        Dialogs.click(R.id.button1);
        UserFlow.back(shares, live);
        List<PublishShareDevice> published = new ArrayList<>();
        assertEquals(0, mine.Request_query_user_published_share(-1, 2, published));
        assertEquals(1, published.size());
        UserFlow.clickText(shares.getWindow().getDecorView(), R.string.my_new_share);
        ListView liveList = shares.findViewById(R.id.ListView01);
        UserFlow.waitUntil(() -> liveList.getAdapter() != null && liveList.getAdapter().getCount() == 1);

        AccountCameraListActivity friendsList = UserFlow.login(UserFlow.start(), friend, "secret1");
        View row = CameraListJobTest.row(CameraListJobTest.settled(friendsList, 1), cam);
        assertNotNull(row);
        assertTrue(((TextView) row.findViewById(R.id.textView8)).getText().toString().contains(mail));
    }

    @Test
    public void sharesOfACameraAreListedAndOneIsRevoked() throws Exception {
        String mail = UserFlow.unique("r") + "@example.org", cam = CameraListJobTest.cameraId();
        String first = UserFlow.unique("f") + "@example.org", second = UserFlow.unique("g") + "@example.org";
        UserSysClient mine = CameraListJobTest.user(mail), firsts = CameraListJobTest.user(first);
        CameraListJobTest.user(second);
        assertEquals(0, mine.RequestAddDevice(cam, "door", "admin1", 0));
        assertEquals(0, mine.RequestShareDeviceToOther(cam, first));
        assertEquals(0, mine.RequestShareDeviceToOther(cam, second));
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        AccountCameraShareListActivity shares = openShares(list, cam);
        UserFlow.waitUntil(() -> shown(shares).size() == 2);
        assertTrue(shown(shares).contains(first) && shown(shares).contains(second));

        ListView view = shares.findViewById(R.id.listView1);
        view.getChildAt(shown(shares).indexOf(first)).findViewById(R.id.button1).performClick();
        assertEquals(shares.getString(R.string.account_remove_share_user), Dialogs.message());
        Dialogs.click(R.id.button2);
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(shares.getString(R.string.account_remove_share_user_success), Dialogs.message());
        Dialogs.click(R.id.button1);
        UserFlow.waitUntil(() -> shown(shares).equals(List.of(second)));
        assertEquals(0, firsts.RequestGetDevList(-1));
        assertTrue(firsts.GetDevList().isEmpty());
    }

    @Test
    public void missingUnknownOrAlreadyRevokedUsersShowWhy() throws Exception {
        String mail = UserFlow.unique("n") + "@example.org", friend = UserFlow.unique("f") + "@example.org";
        String cam = CameraListJobTest.cameraId();
        UserSysClient mine = CameraListJobTest.user(mail);
        CameraListJobTest.user(friend);
        assertEquals(0, mine.RequestAddDevice(cam, "door", "admin1", 0));
        assertEquals(0, mine.RequestShareDeviceToOther(cam, friend));
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        AccountCameraShareListActivity shares = openShares(list, cam);
        UserFlow.waitUntil(() -> shown(shares).size() == 1);

        AccountCameraShareActivity share = openShare(shares);
        UserFlow.clickText(share.getWindow().getDecorView(), R.string.my_share);
        assertEquals(share.getString(R.string.account_username_empty), Dialogs.message());
        Dialogs.click(R.id.button1);
        String[][] refused = {{UserFlow.unique("nobody") + "@example.org", ERROR_CODE.CodeMessage(ERROR_CODE.UserNameNotExist)},
                {friend, ERROR_CODE.CodeMessage(ERROR_CODE.ExistedShareDev)}};
        for (String[] c : refused) {
            ((EditText) share.findViewById(R.id.editText2)).setText(c[0]);
            UserFlow.clickText(share.getWindow().getDecorView(), R.string.my_share);
            UserFlow.waitUntil(() -> Dialogs.latest() != null);
            assertEquals(c[1], Dialogs.message());
            Dialogs.click(R.id.button1);
        }
        UserFlow.clickText(share.getWindow().getDecorView(), R.string.cancel);
        UserFlow.back(shares, share);

        assertEquals(0, mine.RequestUnShareDeviceToOther(cam, friend));
        ((ListView) shares.findViewById(R.id.listView1)).getChildAt(0).findViewById(R.id.button1).performClick();
        Dialogs.click(R.id.button2);
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(ERROR_CODE.CodeMessage(ERROR_CODE.NotUserShareDev), Dialogs.message());
    }
}
