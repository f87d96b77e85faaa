package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import com.example.demotest.GuideActivity;
import com.ralnoria.usersysclient.ERROR_CODE;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Register by email with a captcha, or by phone with an SMS code (from the guide's register button). */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    @Test
    public void emailAccountRegisteredInTheAppLogsIn() throws Exception {
        String mail = UserFlow.unique("e") + "@example.org";
        AccountLoginActivity login = UserFlow.start();
        AccountRegisterActivity register = openRegister(login);
        account(register, mail, UserFlow.captcha("1"));
        assertEquals(register.getString(R.string.account_activate_email_sent), password(register, "secret4", "secret4", R.string.my_register));
        Dialogs.click(R.id.button1);
        assertTrue(register.isFinishing());
        UserFlow.back(login, register);
        UserFlow.idle();
        assertEquals(mail, UserFlow.login(login, mail, "secret4").getIntent().getStringExtra("account"));
    }

    @Test
    public void registerFormRefusesMissingFieldsAndAWrongCaptcha() throws Exception {
        AccountRegisterActivity register = openRegister(UserFlow.start());
        String mail = UserFlow.unique("f") + "@example.org";
        assertEquals(register.getString(R.string.account_username_empty), Dialogs.answer(() -> account(register, "", "1")));
        assertEquals(register.getString(R.string.account_validation_code_empty), Dialogs.answer(() -> account(register, mail, "")));
        assertEquals(register.getString(R.string.account_username_not_email_phone), Dialogs.answer(() -> account(register, "13900000000", "1")));
        account(register, mail, "0");
        assertEquals(register.getString(R.string.account_password_empty), Dialogs.answer(() -> password(register, "", "", R.string.my_register)));
        assertEquals(register.getString(R.string.account_confirm_password_empty), Dialogs.answer(() -> password(register, "secret5", "", R.string.my_register)));
        assertEquals(register.getString(R.string.account_confirm_password_not_match), Dialogs.answer(() -> password(register, "secret5", "secret6", R.string.my_register)));
        assertEquals(ERROR_CODE.CodeMessage(-101), Dialogs.answer(() -> password(register, "secret5", "secret5", R.string.my_register)));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void phoneAccountRegisteredFromTheGuideLogsIn() throws Exception {
        String phone = UserFlow.unique("139");
        AccountLoginActivity login = startWithGuide();
        AccountRegisterActivity register = UserFlow.next(login, AccountRegisterActivity.class);
        UserFlow.idle();
        AccountRegisterSMSActivity sms = smsForm(register, phone);
        ((EditText) sms.findViewById(R.id.editText4)).setText(UserFlow.serverCode("SMS code for " + phone));
        assertEquals(sms.getString(R.string.account_register_success), password(sms, "secret6", "secret6", R.string.my_register));
        Dialogs.click(R.id.button1);
        assertTrue(sms.isFinishing());
        register.onBackPressed();
        UserFlow.back(login, register);
        UserFlow.idle();
        assertEquals(phone, UserFlow.login(login, phone, "secret6").getIntent().getStringExtra("account"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void smsFormRefusesMissingFieldsAndAWrongCode() throws Exception {
        AccountLoginActivity login = startWithGuide();
        AccountRegisterActivity register = UserFlow.next(login, AccountRegisterActivity.class);
        UserFlow.idle();
        assertEquals(register.getString(R.string.account_username_not_email_phone), Dialogs.answer(() -> account(register, "a@example.org", "1")));
        AccountRegisterSMSActivity sms = smsForm(register, UserFlow.unique("138"));
        assertEquals(sms.getString(R.string.account_password_empty), Dialogs.answer(() -> password(sms, "", "", R.string.my_register)));
        assertEquals(sms.getString(R.string.account_confirm_password_empty), Dialogs.answer(() -> password(sms, "secret7", "", R.string.my_register)));
        assertEquals(sms.getString(R.string.account_confirm_password_not_match), Dialogs.answer(() -> password(sms, "secret7", "secret8", R.string.my_register)));
        assertEquals(sms.getString(R.string.account_validation_code_empty), Dialogs.answer(() -> password(sms, "secret7", "secret7", R.string.my_register)));
        ((EditText) sms.findViewById(R.id.editText4)).setText("0");
        assertEquals(ERROR_CODE.CodeMessage(-110), Dialogs.answer(() -> password(sms, "secret7", "secret7", R.string.my_register)));
    }

    /** A first start on a phone set to Chinese: splash, then the guide, whose last page has the register button. */
    private static AccountLoginActivity startWithGuide() throws Exception {
        AppHost.prepare();
        AccountLoginActivity.splashloading = true;
        final AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        UserFlow.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        GuideActivity guide = UserFlow.next(login, GuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.viewpagerGuide)).setCurrentItem(5);
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.resBtn).performClick();
        UserFlow.back(login, guide);
        UserFlow.idle();
        return login;
    }

    private static AccountRegisterActivity openRegister(AccountLoginActivity login) throws Exception {
        UserFlow.idle();
        UserFlow.clickText(login.getWindow().getDecorView(), R.string.my_register);
        AccountRegisterActivity register = UserFlow.next(login, AccountRegisterActivity.class);
        UserFlow.idle();
        return register;
    }

    private static AccountRegisterSMSActivity smsForm(final AccountRegisterActivity register, String phone) throws Exception {
        account(register, phone, UserFlow.captcha("1"));
        UserFlow.waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
        return UserFlow.next(register, AccountRegisterSMSActivity.class);
    }

    /** The first form: account and captcha, then "next". */
    private static void account(Activity register, String account, String code) {
        ((EditText) register.findViewById(R.id.editText1)).setText(account);
        ((EditText) register.findViewById(R.id.editText4)).setText(code);
        UserFlow.clickText(register.getWindow().getDecorView(), R.string.my_next);
    }

    /** The password form: password twice, then the button; returns the message the app answers with. */
    private static String password(Activity screen, String password, String again, int button) throws Exception {
        ((EditText) screen.findViewById(R.id.editText2)).setText(password);
        ((EditText) screen.findViewById(R.id.editText3)).setText(again);
        UserFlow.clickText(screen.getWindow().getDecorView(), button);
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        return Dialogs.message();
    }
}
