package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: log in from the app's start with account, password and captcha, ending on the camera list. */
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
}
