package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import com.ralnoria.usersysclient.ERROR_CODE;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Reset a forgotten password with a captcha, then the code sent to the user and a new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordJobTest {

    @Test
    public void resetPasswordIsTheOneThatLogsIn() throws Exception {
        String mail = UserFlow.unique("p") + "@example.org";
        UserFlow.registerByEmail(mail, "old111");
        AccountLoginActivity login = UserFlow.start();
        AccountForgetPasswordActivity forget = open(login);
        Dialog reset = resetForm(forget, mail);
        assertEquals(forget.getString(R.string.reset_password_success),
                Dialogs.answer(() -> submit(reset, UserFlow.serverCode("password reset code for " + mail), "new222", "new222")));
        assertTrue(forget.isFinishing());
        UserFlow.back(login, forget);
        UserFlow.idle();
        assertEquals(mail, UserFlow.login(login, mail, "new222").getIntent().getStringExtra("account"));
    }

    @Test
    public void resetRefusesMissingFieldsAndWrongCodes() throws Exception {
        String mail = UserFlow.unique("q") + "@example.org";
        UserFlow.registerByEmail(mail, "old333");
        AccountForgetPasswordActivity forget = open(UserFlow.start());
        assertEquals(forget.getString(R.string.account_username_empty), Dialogs.answer(() -> request(forget, "", "1")));
        assertEquals(forget.getString(R.string.account_validation_code_empty), Dialogs.answer(() -> request(forget, mail, "")));
        assertEquals(forget.getString(R.string.account_username_not_email_phone), Dialogs.answer(() -> request(forget, "no one", "1")));
        String code = UserFlow.captcha("3");
        assertEquals(ERROR_CODE.CodeMessage(-101), Dialogs.answer(() -> request(forget, mail, code + "0")));
        assertEquals(ERROR_CODE.CodeMessage(-103), Dialogs.answer(() -> request(forget, "x" + mail, code)));
        Dialog reset = resetForm(forget, mail);
        assertEquals(forget.getString(R.string.account_email_validation_code_empty), Dialogs.answer(() -> submit(reset, "", "", "")));
        assertEquals(forget.getString(R.string.account_new_password_empty), Dialogs.answer(() -> submit(reset, "1", "", "")));
        assertEquals(forget.getString(R.string.account_new_confirm_password_empty), Dialogs.answer(() -> submit(reset, "1", "new444", "")));
        assertEquals(forget.getString(R.string.account_new_confirm_password_not_match), Dialogs.answer(() -> submit(reset, "1", "new444", "new555")));
        assertEquals(ERROR_CODE.CodeMessage(-101), Dialogs.answer(() -> submit(reset, "1", "new444", "new444")));
    }

    private static AccountForgetPasswordActivity open(AccountLoginActivity login) throws Exception {
        UserFlow.idle();
        UserFlow.clickText(login.getWindow().getDecorView(), R.string.my_forget_password);
        AccountForgetPasswordActivity forget = UserFlow.next(login, AccountForgetPasswordActivity.class);
        UserFlow.idle();
        return forget;
    }

    private static void request(AccountForgetPasswordActivity forget, String account, String code) {
        ((EditText) forget.findViewById(R.id.editText1)).setText(account);
        ((EditText) forget.findViewById(R.id.editText2)).setText(code);
        UserFlow.clickText(forget.getWindow().getDecorView(), R.string.submit);
    }

    /** Asks for a reset code with the right captcha; the form for the code and the new password opens. */
    private static Dialog resetForm(AccountForgetPasswordActivity forget, String mail) throws Exception {
        request(forget, mail, UserFlow.captcha("3"));
        UserFlow.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button3) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void submit(Dialog reset, String code, String password, String again) {
        ((EditText) reset.findViewById(R.id.editText1)).setText(code);
        ((EditText) reset.findViewById(R.id.editText2)).setText(password);
        ((EditText) reset.findViewById(R.id.editText3)).setText(again);
        reset.findViewById(R.id.button3).performClick();
    }
}
