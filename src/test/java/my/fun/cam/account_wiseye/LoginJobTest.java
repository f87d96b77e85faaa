package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import com.ralnoria.usersysclient.ERROR_CODE;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in from the app's start with account, password and captcha, ending on the camera list. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Test
    public void registeredAccountLogsInToTheCameraList() throws Exception {
        String mail = UserFlow.unique("u") + "@example.org";
        UserFlow.registerByEmail(mail, "secret1");
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        assertNotNull(list);
        assertEquals(mail, list.getIntent().getStringExtra("account"));
    }

    @Test
    public void rememberedPasswordLogsInByItselfOnTheBoundPhone() throws Exception {
        String mail = UserFlow.unique("r") + "@example.org";
        UserFlow.registerByEmail(mail, "secret2");
        final AccountLoginActivity login = UserFlow.start();
        login.findViewById(R.id.checkBox1).performClick();
        login.findViewById(R.id.checkBox2).performClick();
        submit(login, mail, "secret2", UserFlow.captcha("2"));
        assertEquals(login.getString(R.string.my_bind_new_phone), Dialogs.message());
        Dialogs.click(R.id.button2);
        UserFlow.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        UserFlow.next(login, AccountCameraListActivity.class);

        int captchas = UserFlow.serverLogCount("captcha 2");
        final AccountLoginActivity again = UserFlow.launch();
        UserFlow.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null || Dialogs.latest() != null);
        assertEquals(mail, ((EditText) again.findViewById(R.id.editText1)).getText().toString());
        assertEquals("secret2", ((EditText) again.findViewById(R.id.editText2)).getText().toString());
        assertEquals(mail, UserFlow.next(again, AccountCameraListActivity.class).getIntent().getStringExtra("account"));
        assertEquals("no captcha is asked beside the automatic login", captchas, UserFlow.serverLogCount("captcha 2"));
    }

    @Test
    public void loginFormRefusesMissingFieldsAndWrongAnswers() throws Exception {
        String mail = UserFlow.unique("w") + "@example.org";
        UserFlow.registerByEmail(mail, "secret3");
        AccountLoginActivity login = UserFlow.start();
        assertEquals(login.getString(R.string.account_username_empty), attempt(login, "", "secret3", "1234"));
        assertEquals(login.getString(R.string.account_password_empty), attempt(login, mail, "", "1234"));
        assertEquals(login.getString(R.string.account_validation_code_empty), attempt(login, mail, "secret3", ""));
        String code = UserFlow.captcha("2");
        assertEquals(ERROR_CODE.CodeMessage(-104), attempt(login, mail, "wrong", code));
        assertEquals(ERROR_CODE.CodeMessage(-103), attempt(login, "x" + mail, "secret3", code));
        assertEquals(ERROR_CODE.CodeMessage(-101), attempt(login, mail, "secret3", code + "0"));
    }

    private static void submit(AccountLoginActivity login, String account, String password, String code) throws Exception {
        ((EditText) login.findViewById(R.id.editText1)).setText(account);
        ((EditText) login.findViewById(R.id.editText2)).setText(password);
        ((EditText) login.findViewById(R.id.editText3)).setText(code);
        login.findViewById(R.id.button1).performClick();
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
    }

    private static String attempt(AccountLoginActivity login, String account, String password, String code) throws Exception {
        return Dialogs.answer(() -> submit(login, account, password, code));
    }
}
