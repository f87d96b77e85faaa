package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.example.androidalarmtarget_account.NotificationActivity;
import com.ralnoria.usersysclient.ERROR_CODE;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The user center menu and logout, editing the profile, changing the password,
 * and the "running" notification a screen leaves when the user goes to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobTest {

    private String mail;
    private AccountLoginActivity login;
    private AccountCameraListActivity list;

    /** A new account logged in on the camera list, with its user center open. */
    private AccountUserCenterActivity center(String password) throws Exception {
        mail = UserFlow.unique("c") + "@example.org";
        UserFlow.registerByEmail(mail, password);
        login = UserFlow.start();
        list = UserFlow.login(login, mail, password);
        UserFlow.clickText(list.getWindow().getDecorView(), R.string.my_account_detail);
        return UserFlow.next(list, AccountUserCenterActivity.class);
    }

    private static View row(AccountUserCenterActivity center, int position) {
        return ((ListView) center.findViewById(R.id.listView1)).getChildAt(position);
    }

    @Test
    public void menuOpensEachScreenAndLogoutReturnsToTheLoginForm() throws Exception {
        AccountUserCenterActivity center = center("secret1");
        Class<?>[] screens = {AccountUserInfoActivity.class, AccountChangePasswordActivity.class, NotificationActivity.class,
                SnapGridViewActivity.class, AccountSettingActivity.class, AccountHelpActivity.class};
        for (int i = 0; i < screens.length; i++) {
            row(center, i).performClick();
            assertEquals(screens[i].getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        }
        row(center, 6).findViewById(R.id.button2).performClick();
        assertTrue(center.isFinishing());
        UserFlow.back(list, center);
        assertTrue(list.isFinishing());
        UserFlow.back(login, list);
        UserFlow.idle();
        assertTrue(login.findViewById(R.id.editText1).isShown());
        assertFalse(SystemParameterUtil.isAutoLogin(login));
        assertEquals(mail, UserFlow.login(login, mail, "secret1").getIntent().getStringExtra("account"));
    }

    @Test
    public void editedProfileShowsAgainAfterReopening() throws Exception {
        AccountUserCenterActivity center = center("secret2");
        row(center, 0).performClick();
        AccountUserInfoActivity info = UserFlow.next(center, AccountUserInfoActivity.class);
        UserFlow.idle();
        assertEquals(mail, ((EditText) info.findViewById(R.id.editText1)).getText().toString());
        ((EditText) info.findViewById(R.id.EditText01)).setText("Alice");
        ((EditText) info.findViewById(R.id.EditText03)).setText("13912345678");
        ((EditText) info.findViewById(R.id.EditText04)).setText("front door");
        UserFlow.clickText(info.getWindow().getDecorView(), R.string.submit);
        UserFlow.waitUntil(info::isFinishing);

        row(center, 0).performClick();
        AccountUserInfoActivity again = UserFlow.next(center, AccountUserInfoActivity.class);
        UserFlow.idle();
        assertEquals("Alice", ((EditText) again.findViewById(R.id.EditText01)).getText().toString());
        assertEquals("13912345678", ((EditText) again.findViewById(R.id.EditText03)).getText().toString());
        assertEquals("front door", ((EditText) again.findViewById(R.id.EditText04)).getText().toString());
        assertEquals(mail, ((EditText) again.findViewById(R.id.EditText02)).getText().toString());
    }

    @Test
    public void profileKeepsItsUserId() throws Exception {
        AccountUserCenterActivity center = center("secret3");
        row(center, 0).performClick();
        AccountUserInfoActivity info = UserFlow.next(center, AccountUserInfoActivity.class);
        UserFlow.idle();
        UserFlow.clickText(info.getWindow().getDecorView(), R.string.submit);
        assertFalse(info.isFinishing());
        ((EditText) info.findViewById(R.id.editText1)).setText("x" + mail);
        assertEquals(ERROR_CODE.CodeMessage(-132), Dialogs.answer(() -> UserFlow.clickText(info.getWindow().getDecorView(), R.string.submit)));
        assertFalse(info.isFinishing());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        AccountChangePasswordActivity change = changePassword("secret4");
        assertEquals(change.getString(R.string.account_change_password_success), Dialogs.answer(() -> submit(change, "secret4", "secret5", "secret5")));
        assertTrue(change.isFinishing());
        assertEquals(mail, UserFlow.login(UserFlow.start(), mail, "secret5").getIntent().getStringExtra("account"));
    }

    @Test
    public void passwordChangeRefusesMissingFieldsAndAWrongOldPassword() throws Exception {
        AccountChangePasswordActivity change = changePassword("secret6");
        assertEquals(change.getString(R.string.account_old_password_empty), Dialogs.answer(() -> submit(change, "", "", "")));
        assertEquals(change.getString(R.string.account_new_password_empty), Dialogs.answer(() -> submit(change, "secret6", "", "")));
        assertEquals(change.getString(R.string.account_new_confirm_password_empty), Dialogs.answer(() -> submit(change, "secret6", "secret7", "")));
        assertEquals(change.getString(R.string.account_new_confirm_password_not_match), Dialogs.answer(() -> submit(change, "secret6", "secret7", "secret8")));
        assertEquals(change.getString(R.string.account_new_old_password_same), Dialogs.answer(() -> submit(change, "secret6", "secret6", "secret6")));
        assertEquals(ERROR_CODE.CodeMessage(-112), Dialogs.answer(() -> submit(change, "wrong6", "secret7", "secret7")));
        assertFalse(change.isFinishing());
    }

    @Test
    public void leavingForTheHomeScreenLeavesANotificationThatReopensTheApp() throws Exception {
        AccountUserCenterActivity center = center("secret9");
        row(center, 3).performClick();
        ActivityController<SnapGridViewActivity> snaps = Robolectric.buildActivity(SnapGridViewActivity.class,
                shadowOf(center).getNextStartedActivity()).setup();
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        shadowOf((ActivityManager) center.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
        snaps.pause().stop();

        NotificationManager notifications = (NotificationManager) center.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification running = shadowOf(notifications).getNotification(22222);
        Intent reopen = shadowOf(running.contentIntent).getSavedIntent();
        assertEquals(AccountLoginActivity.class.getName(), reopen.getComponent().getClassName());
        assertTrue(reopen.hasCategory(Intent.CATEGORY_LAUNCHER));
        snaps.restart().start().resume();
        assertNull(shadowOf(notifications).getNotification(22222));
    }

    private AccountChangePasswordActivity changePassword(String password) throws Exception {
        AccountUserCenterActivity center = center(password);
        row(center, 1).performClick();
        return UserFlow.next(center, AccountChangePasswordActivity.class);
    }

    private static void submit(AccountChangePasswordActivity change, String old, String password, String again) {
        ((EditText) change.findViewById(R.id.editText1)).setText(old);
        ((EditText) change.findViewById(R.id.editText2)).setText(password);
        ((EditText) change.findViewById(R.id.editText3)).setText(again);
        UserFlow.clickText(change.getWindow().getDecorView(), R.string.my_change_password);
    }
}
