package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.ralnoria.usersysclient.UserRegisterInfo;
import com.ralnoria.usersysclient.UserSysClient;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * A user's way through the app for the job tests: start the launcher, log in with the captcha the
 * stand-in User-Sys prints to its log, open the screen each screen starts. The servers must be running
 * (stubs/start-servers.sh).
 */
public final class UserFlow {

    /** A name no earlier run has used, for accounts and cameras. */
    public static String unique(String prefix) {
        return prefix + (System.nanoTime() % 1000000000L);
    }

    /** The newest code the stand-in User-Sys printed for what (e.g. "captcha 2", "SMS code for 139..."). */
    public static String serverCode(String what) throws Exception {
        String code = null;
        for (String line : Files.readAllLines(new File("target/servers/server.log").toPath(), StandardCharsets.UTF_8)) {
            if (line.contains(what)) {
                code = line.substring(line.lastIndexOf(": ") + 2).split(" ")[0];
            }
        }
        assertNotNull("no '" + what + "' in the server log", code);
        return code;
    }

    /** An account made on User-Sys beforehand, through the app's own client. */
    public static void registerByEmail(String mail, String password) throws Exception {
        UserSysClient client = new UserSysClient("127.0.0.1", "127.0.0.1", null, null);
        client.RequestValidatePic4Register();
        UserRegisterInfo info = new UserRegisterInfo();
        info.setUserID(mail);
        info.setUserPasswd(password);
        info.setValidateCode4Email(captcha(client, "1"));
        assertTrue(client.RequestRegister4Email(info) == 0);
    }

    /** The captcha (op_type 1 register, 2 login, 3 password reset) User-Sys printed for this client's session. */
    public static String captcha(UserSysClient client, String op) throws Exception {
        return captcha(() -> client, op);
    }

    /** The captcha User-Sys printed for the session of the app's own client (the screens replace it as they ask). */
    public static String captcha(String op) throws Exception {
        return captcha(() -> ValtaBexApplication.mUserSysClient, op);
    }

    private static String captcha(java.util.function.Supplier<UserSysClient> client, String op) throws Exception {
        final String[] what = {null};
        waitUntil(() -> {
            UserSysClient now = client.get();
            for (org.apache.http.cookie.Cookie c : now == null ? java.util.List.<org.apache.http.cookie.Cookie>of()
                    : ((org.apache.http.impl.client.DefaultHttpClient) now.getHttpClient()).getCookieStore().getCookies()) {
                if (c.getName().equals("JSESSIONID")) {
                    what[0] = "captcha " + op + " for session " + c.getValue().substring(0, 8);
                    return serverLogCount(what[0]) > 0;
                }
            }
            return false;
        });
        return serverCode(what[0]);
    }

    /** Hands the result of the finished screen `from` back to the screen that started it, as the system does. */
    public static void back(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Presses the pairing button of an RF sensor next to the camera: the stand-in camera hears it while it scans. */
    public static void rfSignal(String cam, long id, int category, String model) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:6080/CameraControlProxy/stand_in/rf_signal").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(("cam=" + cam + "&ID=" + id + "&Category=" + category + "&Model=" + model)
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"result\":0"));
    }

    /** Runs the main looper until no wait spinner of the app shows (its request has answered). */
    public static void idle() throws InterruptedException {
        waitUntil(() -> !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** Runs the main looper until the condition holds (worker threads post their results to it). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(30);
        }
        throw new AssertionError("timed out");
    }

    /** Opens the screen that from started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The launcher screen with its login form showing and a fresh captcha requested. */
    public static AccountLoginActivity start() throws Exception {
        final int captchas = serverLogCount("captcha 2");
        final AccountLoginActivity login = launch();
        waitUntil(() -> login.findViewById(R.id.editText1) != null && serverLogCount("captcha 2") > captchas);
        return login;
    }

    /** The launcher screen, as the user opens the app. */
    public static AccountLoginActivity launch() throws Exception {
        AppHost.prepare();
        return Robolectric.buildActivity(AccountLoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** Types the account, password and captcha into the login form and logs in, answering the bind-phone question. */
    public static AccountCameraListActivity login(AccountLoginActivity login, String account, String password) throws Exception {
        ((EditText) login.findViewById(R.id.editText1)).setText(account);
        ((EditText) login.findViewById(R.id.editText2)).setText(password);
        ((EditText) login.findViewById(R.id.editText3)).setText(captcha("2"));
        login.findViewById(R.id.button1).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null || Dialogs.latest() != null);
        if (shadowOf(login).peekNextStartedActivity() == null) {
            Dialogs.click(R.id.button1);   // bind the phone later
            waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        }
        return next(login, AccountCameraListActivity.class);
    }

    /** Taps the visible clickable view under root that shows the text with this id (buttons the layouts give no id). */
    public static void clickText(android.view.View root, int textId) {
        android.view.View view = withText(root, root.getContext().getString(textId), true);
        assertNotNull("no view showing " + root.getContext().getString(textId), view);
        view.performClick();
    }

    /** Whether a visible view under root shows the text with this id. */
    public static boolean shows(android.view.View root, int textId) {
        return withText(root, root.getContext().getString(textId), false) != null;
    }

    /** waitUntil for steps whose worker threads sleep longer than its few seconds of real time. */
    public static void waitUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static android.view.View withText(android.view.View view, String text, boolean clickable) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView && (!clickable || view.isClickable()) && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = withText(((android.view.ViewGroup) view).getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static int serverLogCount(String what) {
        try {
            return (int) Files.readAllLines(new File("target/servers/server.log").toPath(), StandardCharsets.UTF_8).stream()
                    .filter(line -> line.contains(what)).count();
        } catch (java.io.IOException e) {
            return 0;
        }
    }
}
