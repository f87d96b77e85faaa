package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.ralnoria.pcs.CloudDiskType;
import com.ralnoria.pcs.PCSKeyManager;
import com.ralnoria.usersysclient.HttpClientHelper;
import com.ralnoria.usersysclient.UserSysClient;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Open cloud storage for a camera from the camera list: pick a provider, authorize on its page. */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageJobTest {

    @Test
    public void pickDropboxAndAuthorizeOpensTheCloud() throws Exception {
        String mail = UserFlow.unique("u") + "@example.org", cam = camera(mail);
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        View row = row(list, 0);
        row.findViewById(R.id.Button01).performClick();
        UserFlow.waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        AccountCloudStorageListActivity storage = UserFlow.next(list, AccountCloudStorageListActivity.class);
        ListView providers = storage.findViewById(R.id.listView1);
        UserFlow.waitUntil(() -> providers.getAdapter().getCount() == 2
                && AccountCloudStorageListActivity.bitmapListAll.get(1).tmpBMP != null);
        row(storage, 1).performClick();
        UserFlow.waitUntil(() -> AccountCloudStorageListActivity.selectedIndex == 1);
        click(storage, R.string.my_enable_cloud_storage);
        WebView web = storage.findViewById(R.id.webView1);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(browse(shadowOf(web).getLastLoadedUrl()).contains("Dropbox cloud drive opened for camera " + cam));
        click(storage, R.string.my_enable_cloud_storage);
        assertTrue(storage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(storage).getResultCode());
        shadowOf(list).receiveResult(storage.getIntent(), Activity.RESULT_OK, null);
        UserFlow.waitUntil(() -> AccountCameraListActivity.cameraListAll.size() == 1
                && AccountCameraListActivity.cameraListAll.get(0).cloudStorageOpened == 2);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.imageView12).getVisibility());
    }

    @Test
    public void sharedCameraAndCloudOpenedMeanwhileAreRefused() throws Exception {
        String owner = UserFlow.unique("o") + "@example.org", shared = camera(owner);
        String mail = UserFlow.unique("u") + "@example.org", own = camera(mail);
        UserSysClient c = new UserSysClient("127.0.0.1", "127.0.0.1", null, null);
        c.RequestUserLogin2(owner, "secret1", "x");
        assertEquals(0, c.RequestShareDeviceToOther(shared, mail));
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        UserFlow.waitUntil(() -> AccountCameraListActivity.cameraListAll.size() == 2
                && AccountCameraListActivity.cameraListAll.get(0).cloudStorageOpened == 0
                && AccountCameraListActivity.cameraListAll.get(1).cloudStorageOpened == 0);
        rowOf(list, shared).findViewById(R.id.Button01).performClick();
        assertEquals(list.getString(R.string.no_cloud_storage), Dialogs.message());
        Dialogs.click(R.id.button1);

        openCloud(mail, own, 1);   // from another phone, after the list was read
        rowOf(list, own).findViewById(R.id.Button01).performClick();
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(list.getString(R.string.Hasbeenopend), Dialogs.message());
        assertEquals(null, shadowOf(list).peekNextStartedActivity());
    }

    /** An account with one camera of its own; returns the camera's ID. */
    static String camera(String mail) throws Exception {
        UserFlow.registerByEmail(mail, "secret1");
        UserSysClient c = new UserSysClient("127.0.0.1", "127.0.0.1", null, null);
        c.RequestUserLogin2(mail, "secret1", "x");
        String cam = String.format("1%09d", System.nanoTime() % 1000000000L);
        assertEquals(0, c.RequestAddDevice(cam, "door", "admin1", 0));
        return cam;
    }

    /** The camera's cloud opened on the provider's page, as the user opens it. */
    static void openCloud(String mail, String cam, int type) throws Exception {
        PCSKeyManager keys = new PCSKeyManager();
        assertEquals(0, keys.RequestGetSystemCloudDiskList("http://127.0.0.1:8080/CloudAlarmCenter/pre_register_cloud2.action",
                cam, new ArrayList<CloudDiskType>()));
        assertTrue(browse(keys.RequestOpenCloudUrl("https://127.0.0.1:8443", type, mail, "secret1")).contains("opened"));
    }

    /** The list's row at position as drawn, once the list shows it. */
    static View row(Activity a, int position) throws Exception {
        ListView lv = a.findViewById(R.id.listView1);
        UserFlow.waitUntil(() -> lv.getChildCount() > position);
        return lv.getChildAt(position);
    }

    /** The camera list's row of the camera. */
    static View rowOf(Activity list, String cam) throws Exception {
        ListView lv = list.findViewById(R.id.listView1);
        UserFlow.waitUntil(() -> lv.getChildCount() == lv.getAdapter().getCount());
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (((TextView) lv.getChildAt(i).findViewById(R.id.textView2)).getText().toString().equals(cam)) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError(cam + " not listed");
    }

    /** Clicks the button showing the text. */
    static void click(Activity a, int text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** What the user does on the page the WebView shows (a browser stand-in): reads it and submits its form. */
    static String browse(String url) throws Exception {
        HttpClient http = HttpClientHelper.getHttpClient();
        String page = EntityUtils.toString(http.execute(new HttpGet(url)).getEntity());
        Matcher form = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        if (!form.find()) {
            return page;
        }
        return EntityUtils.toString(http.execute(new HttpPost(url.substring(0, url.lastIndexOf('/') + 1) + form.group(1))).getEntity());
    }
}
