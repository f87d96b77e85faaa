package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import com.ralnoria.pcs.ERROR_CODE;
import com.ralnoria.pcs.PCSKeyManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Browse a camera's cloud alarm files on its cloud drive (a local folder here), and cancel the cloud. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudDataJobTest {
    @Rule
    public TemporaryFolder drive = new TemporaryFolder();

    @Before
    public void useDrive() {
        System.setProperty("cloud.drive.dir", drive.getRoot().getPath());
    }

    @After
    public void dropDrive() {
        System.clearProperty("cloud.drive.dir");
    }

    @Test
    public void browseQuotaListThumbnailDownloadViewShare() throws Exception {
        String mail = UserFlow.unique("u") + "@example.org", cam = CloudStorageJobTest.camera(mail);
        CloudStorageJobTest.openCloud(mail, cam, 1);
        String day = "apps/RalnoRiaStorage/" + cam + "/2025-01-01";
        put(day + "/video/120000.avi", 300 * 1024);
        jpeg(day + "/picture/120000.jpg");
        AccountCloudDataListActivity data = openData(UserFlow.login(UserFlow.start(), mail, "secret1"), 1);
        UserFlow.waitUntil(() -> text(data, R.id.textView1).equals(data.getString(R.string.my_size) + ":0MB/2048MB"));
        View row = CloudStorageJobTest.row(data, 0);
        assertEquals("door", text(row, R.id.textView3));
        assertEquals("0.3MB", text(row, R.id.TextView05));
        assertEquals(data.getString(R.string.my_not_download) + "| ", text(row, R.id.TextView03));
        UserFlow.waitUntil(() -> row.findViewById(R.id.button4).getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) row.findViewById(R.id.button4).getBackground()).getBitmap().getWidth() == 120);
        row.findViewById(R.id.Button02).performClick();
        UserFlow.waitUntil(() -> text(row, R.id.TextView03).equals(data.getString(R.string.my_downloaded) + "| "));
        row.findViewById(R.id.button5).performClick();
        UserFlow.waitUntil(() -> row.findViewById(R.id.LayoutAdvance).getVisibility() == View.VISIBLE);
        row.findViewById(R.id.button2).performClick();
        Intent view = shadowOf(data).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File video = new File(view.getData().getPath());
        assertTrue(video.getPath().endsWith("/CloudAlarm/" + cam + "/video/120000.avi"));
        assertEquals(300 * 1024, video.length());
        row.findViewById(R.id.Button01).performClick();
        Intent share = shadowOf(data).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
        row.findViewById(R.id.button4).performClick();
        UserFlow.waitUntil(() -> shadowOf(data).peekNextStartedActivity() != null);
        File picture = new File(shadowOf(data).getNextStartedActivity().getData().getPath());
        assertTrue(picture.getPath().endsWith("/CloudAlarm/" + cam + "/picture/120000.jpg"));
        assertTrue(picture.length() > 0);
    }

    @Test
    public void dropboxFilesDownloadThenCancelCloud() throws Exception {
        String mail = UserFlow.unique("u") + "@example.org", cam = CloudStorageJobTest.camera(mail);
        CloudStorageJobTest.openCloud(mail, cam, 2);
        put(cam + "/2025-01-02/video/130000.avi", 2000);
        jpeg(cam + "/2025-01-02/picture/130000.jpg");
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        AccountCloudDataListActivity data = openData(list, 2);
        View row = CloudStorageJobTest.row(data, 0);
        row.findViewById(R.id.Button02).performClick();
        UserFlow.waitUntil(() -> text(row, R.id.TextView03).equals(data.getString(R.string.my_downloaded) + "| "));
        data.findViewById(R.id.button1).performClick();
        Dialogs.click(R.id.button2);
        UserFlow.waitUntil(data::isFinishing);
        assertEquals(9999, shadowOf(data).getResultCode());
        shadowOf(list).receiveResult(data.getIntent(), 9999, null);
        UserFlow.waitUntil(() -> AccountCameraListActivity.cameraListAll.size() == 1
                && AccountCameraListActivity.cameraListAll.get(0).cloudStorageOpened == 0);
        assertEquals(View.INVISIBLE, CloudStorageJobTest.row(list, 0).findViewById(R.id.imageView12).getVisibility());
    }

    /** The user opens a Dropbox camera's data list whose first day holds only a picture and sees the next day's video. */
    @Test
    public void dropboxDayWithoutVideoKeepsLaterDays() throws Exception {
        String mail = UserFlow.unique("u") + "@example.org", cam = CloudStorageJobTest.camera(mail);
        CloudStorageJobTest.openCloud(mail, cam, 2);
        jpeg(cam + "/2025-01-01/picture/110000.jpg").setLastModified(System.currentTimeMillis() - 86400000L);
        put(cam + "/2025-01-02/video/130000.avi", 300 * 1024);
        jpeg(cam + "/2025-01-02/picture/130000.jpg");
        AccountCloudDataListActivity data = openData(UserFlow.login(UserFlow.start(), mail, "secret1"), 2);
        assertEquals("0.3MB", text(CloudStorageJobTest.row(data, 0), R.id.TextView05));
    }

    @Test
    public void missingFileBrokenPictureAndRefusedCancel() throws Exception {
        String mail = UserFlow.unique("u") + "@example.org", cam = CloudStorageJobTest.camera(mail);
        CloudStorageJobTest.openCloud(mail, cam, 1);
        String day = "apps/RalnoRiaStorage/" + cam + "/2025-01-03";
        File gone = put(day + "/video/140000.avi", 2000);
        put(day + "/picture/140000.jpg", 100);
        AccountCloudDataListActivity data = openData(UserFlow.login(UserFlow.start(), mail, "secret1"), 1);
        View row = CloudStorageJobTest.row(data, 0);
        assertTrue(gone.delete());   // removed from the drive after it was listed
        row.findViewById(R.id.Button02).performClick();
        UserFlow.waitUntil(() -> row.findViewById(R.id.Button02).getVisibility() == View.VISIBLE);
        assertEquals(data.getString(R.string.my_not_download) + "| ", text(row, R.id.TextView03));
        Bitmap noSnap = BitmapFactory.decodeResource(data.getResources(), R.drawable.account_no_snap);
        UserFlow.waitUntil(() -> row.findViewById(R.id.button4).getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) row.findViewById(R.id.button4).getBackground()).getBitmap().sameAs(noSnap));

        assertEquals(0, new PCSKeyManager().RequestCancelCloudDisk("https://127.0.0.1:8443", mail, "secret1", cam));
        data.findViewById(R.id.button1).performClick();
        Dialogs.click(R.id.button2);
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(data.getString(R.string.CannotopenCloudaStorage), Dialogs.message());
        assertFalse(data.isFinishing());
    }

    /** The user opens the data list of a cloud cancelled elsewhere after the list showed it open and reads an error. */
    @Test
    public void refusedKeyEndsInError() throws Exception {
        String mail = UserFlow.unique("u") + "@example.org", cam = CloudStorageJobTest.camera(mail);
        CloudStorageJobTest.openCloud(mail, cam, 1);
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        UserFlow.waitUntil(() -> AccountCameraListActivity.cameraListAll.size() == 1
                && AccountCameraListActivity.cameraListAll.get(0).cloudStorageOpened == 1);
        assertEquals(0, new PCSKeyManager().RequestCancelCloudDisk("https://127.0.0.1:8443", mail, "secret1", cam));
        openData(list, 1);
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(ERROR_CODE.CodeMessage(-1), Dialogs.message());
    }

    /** Clicks the camera's cloud button on the list once the list knows the camera's cloud is open. */
    static AccountCloudDataListActivity openData(AccountCameraListActivity list, int type) throws Exception {
        UserFlow.waitUntil(() -> AccountCameraListActivity.cameraListAll.size() == 1
                && AccountCameraListActivity.cameraListAll.get(0).cloudStorageOpened == type);
        CloudStorageJobTest.row(list, 0).findViewById(R.id.Button01).performClick();
        return UserFlow.next(list, AccountCloudDataListActivity.class);
    }

    File put(String path, int size) throws Exception {
        File f = new File(drive.getRoot(), path);
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    File jpeg(String path) throws Exception {
        File f = put(path, 0);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
