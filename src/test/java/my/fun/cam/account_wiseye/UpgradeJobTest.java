package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An older installed app finds the newer version SoftUpdate offers when it starts, downloads it
 * and offers to install it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest {

    /** The start of a phone with an older version of the app installed: the login screen opens the update screen. */
    static AccountLoginActivity olderAppStarts() throws Exception {
        Application app = AppHost.prepare();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0";
        final AccountLoginActivity login = UserFlow.start();
        UserFlow.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /** The update screen, asking first because the phone is not on Wi-Fi. */
    static AccountUpgradeActivity update(AccountLoginActivity login) throws Exception {
        AccountUpgradeActivity upgrade = UserFlow.next(login, AccountUpgradeActivity.class);
        assertEquals(upgrade.getString(R.string.download_not_wifi), Dialogs.message());
        return upgrade;
    }

    @Test
    public void newVersionIsDownloadedAndOfferedForInstall() throws Exception {
        AccountUpgradeActivity upgrade = update(olderAppStarts());
        assertTrue(((TextView) upgrade.findViewById(R.id.textView3)).getText().toString().startsWith("Version "));
        Dialogs.click(R.id.button2);
        UserFlow.clickText(upgrade.getWindow().getDecorView(), R.string.innovation);
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(upgrade.getString(R.string.msg_install_update) + "?", Dialogs.message());
        assertTrue(FileUtil.updateFile.length() > 0);
        Dialogs.click(R.id.button2);
        Intent install = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(FileUtil.updateFile), install.getData());
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void downloadOffMobileDataCanBeDeclined() throws Exception {
        AccountUpgradeActivity upgrade = update(olderAppStarts());
        Dialogs.click(R.id.button1);
        assertTrue(upgrade.isFinishing());
    }

    /** The user downloads an update whose package the server no longer has: no install offer, the download choice shows again. */
    @Test
    public void failedDownloadIsNotOfferedForInstall() throws Exception {
        Intent offer = shadowOf(olderAppStarts()).getNextStartedActivity().putExtra("savePath", "/SoftUpdate/packet/none.apk");
        AccountUpgradeActivity upgrade = Robolectric.buildActivity(AccountUpgradeActivity.class, offer).setup().get();
        Dialogs.click(R.id.button2);
        UserFlow.clickText(upgrade.getWindow().getDecorView(), R.string.innovation);
        UserFlow.waitUntil(() -> Dialogs.latest() != null
                || upgrade.findViewById(R.id.layoutCancelConfirm).getVisibility() == View.VISIBLE);
        assertNull(Dialogs.latest());
        assertEquals(View.GONE, upgrade.findViewById(R.id.layoutCancel).getVisibility());
    }
}
