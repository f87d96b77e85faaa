package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help pages of the login screen, loaded from the account server. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobTest {

    private static AccountHelpActivity open(AccountLoginActivity login) throws Exception {
        UserFlow.clickText(login.getWindow().getDecorView(), R.string.my_usage_help);
        return UserFlow.next(login, AccountHelpActivity.class);
    }

    @Test
    public void helpPageLoadsFromTheAccountServer() throws Exception {
        AccountLoginActivity login = UserFlow.start();
        UserFlow.idle();
        final WebView page = open(login).findViewById(R.id.webView1);
        UserFlow.waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:6080/User-Sys/help_en_and.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void unreachableServerLeavesTheFormWithoutCaptchaAndHelpWithARetry() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(AppHost.prepare()).edit()
                .putString("ns_server_ip", "127.0.0.2").putString("account_server_ip", "127.0.0.2").commit();
        final AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(login.getString(R.string.my_get_error_code), Dialogs.message());
        Dialogs.click(R.id.button1);
        final AccountHelpActivity help = open(login);
        UserFlow.waitUntil(() -> help.findViewById(R.id.button1).isShown());
        assertNull(shadowOf((WebView) help.findViewById(R.id.webView1)).getLastLoadedUrl());
    }
}
