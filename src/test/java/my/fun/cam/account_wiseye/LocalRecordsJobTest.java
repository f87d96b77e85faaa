package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Downloaded records, warning records and snapshot folders in the app's folder, opened from the local manager. */
@RunWith(RobolectricTestRunner.class)
public class LocalRecordsJobTest {

    /** Robolectric keeps the storage folder between tests: each starts without saved files. */
    static void fresh() {
        AppHost.prepare();
        for (String dir : new String[] {"snap", "Download", "WarningRecords"}) {
            delete(new File(ValtaBexApplication.getSDcardPath() + "/account_wiseye_/" + dir));
        }
    }

    static void delete(File file) {
        File[] inside = file.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++) {
            delete(inside[i]);
        }
        file.delete();
    }

    static File file(String path, String... lines) throws Exception {
        File file = new File(ValtaBexApplication.getSDcardPath() + "/account_wiseye_/" + path);
        file.getParentFile().mkdirs();
        FileWriter out = new FileWriter(file);
        for (String line : lines) {
            out.write(line + "\n");
        }
        out.close();
        return file;
    }

    /** Nothing in the app starts the local manager; it opens each screen from its preference row. */
    static <T extends Activity> T fromLocalManager(int row, Class<T> screen) throws Exception {
        LocalManagerSettingActivity manager = Robolectric.buildActivity(LocalManagerSettingActivity.class).setup().get();
        ListView prefs = manager.getListView();
        prefs.performItemClick(prefs.getChildAt(row), row, 0);
        return UserFlow.next(manager, screen);
    }

    static ListView contentList(Activity activity) {
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadedRecordsShowPlayAndDelete() throws Exception {
        fresh();
        File done = file("Download/cam1/rec1.avi", "video");
        file("Download/cam1/rec2.avi", "part");
        File records = file("Download/DownloadRecords.txt",
                "{\"FileName\":\"rec1.avi\",\"CameraID\":\"cam1\",\"FileDate\":\"2024-05-01 10:00\",\"FileFlag\":\"0\"}",
                "{\"FileName\":\"rec2.avi\",\"CameraID\":\"cam1\",\"FileDate\":\"2024-05-01 11:00\",\"FileFlag\":\"1\"}",
                "{\"FileName\":\"rec3.avi\",\"CameraID\":\"cam2\",\"FileDate\":\"2024-05-01 12:00\",\"FileFlag\":\"0\"}");
        LocalVideoFolderList folders = fromLocalManager(1, LocalVideoFolderList.class);
        ListView folderList = contentList(folders);
        assertEquals(1, folderList.getAdapter().getCount());
        assertEquals("cam1", text(folderList.getChildAt(0), R.id.name));

        folderList.performItemClick(folderList.getChildAt(0), 0, 0);
        final LocalVideoManage manage = UserFlow.next(folders, LocalVideoManage.class);
        final ListView rows = manage.findViewById(R.id.listView);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("rec1.avi", text(rows.getChildAt(0), R.id.name));
        assertEquals("rec2.avi.tmp", text(rows.getChildAt(1), R.id.name));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.play).getVisibility());

        rows.getChildAt(0).findViewById(R.id.play).performClick();
        Intent play = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(done), play.getData());
        assertEquals("video/avi", play.getType());

        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        SnapshotJobTest.confirm();
        UserFlow.waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertFalse(done.exists());
        List<String> left = Files.readAllLines(records.toPath());
        assertEquals(2, left.size());
        assertFalse(left.get(0).contains("rec1.avi"));
    }

    @Test
    public void warningRecordsShowAndDelete() throws Exception {
        fresh();
        File records = file("WarningRecords/WarningRecords_Camera77.txt",
                "{\"log_name\":\"a1\",\"time\":\"2024-05-01 10:00:00\",\"in_port\":\"2\",\"channel\":\"3\"}",
                "{\"log_name\":\"a2\",\"time\":\"2024-05-01 11:00:00\",\"in_port\":\"1\",\"channel\":\"0\"}");
        LocalWarningFolderList folders = fromLocalManager(3, LocalWarningFolderList.class);
        ListView folderList = contentList(folders);
        assertEquals("Camera77", text(folderList.getChildAt(0), R.id.name));

        folderList.performItemClick(folderList.getChildAt(0), 0, 0);
        LocalWarningManageActivity manage = UserFlow.next(folders, LocalWarningManageActivity.class);
        ListView rows = manage.findViewById(R.id.listView);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(manage.getString(R.string.DoorSensor) + " Channel:3", text(rows.getChildAt(0), R.id.name));
        assertEquals("2024-05-01 10:00:00", text(rows.getChildAt(0), R.id.info));

        ((CheckBox) rows.getChildAt(0).findViewById(R.id.deleteCheck)).performClick();
        shadowOf(manage).clickMenuItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(manage.getString(R.string.PIRMotionSensor) + " Channel:0", text(rows.getChildAt(0), R.id.name));
        assertEquals(1, Files.readAllLines(records.toPath()).size());

        shadowOf(manage).clickMenuItem(2);
        assertFalse(records.exists());
        assertTrue(manage.isFinishing());
    }

    @Test
    public void snapshotFoldersOpenPerCamera() throws Exception {
        fresh();
        SnapshotJobTest.snap("camA", "1.png", 0);
        SnapshotJobTest.snap("camB", "1.png", 0);
        SnapshotJobTest.snap("camB", "2.png", 0);
        SnapListActivity cameras = fromLocalManager(2, SnapListActivity.class);
        ListView list = cameras.findViewById(R.id.filelist);
        assertEquals(2, list.getAdapter().getCount());
        int b = text(list.getChildAt(0), R.id.cameraID).equals("camB") ? 0 : 1;

        list.performItemClick(list.getChildAt(b), b, 0);
        SnapGridViewActivity grid = UserFlow.next(cameras, SnapGridViewActivity.class);
        GridView gridView = grid.findViewById(R.id.mainGrid);
        assertEquals(2, gridView.getAdapter().getCount());
        gridView.performItemClick(gridView.getChildAt(0), 0, 0);
        FullImageViewActivity full = UserFlow.next(grid, FullImageViewActivity.class);
        assertTrue(text(full.getWindow().getDecorView(), R.id.fileInfo).startsWith("CameraID: camB"));
    }

    @Test
    public void emptyOrMissingFoldersAreReportedAndCloseTheScreen() throws Exception {
        fresh();
        LocalVideoFolderList downloads = fromLocalManager(1, LocalVideoFolderList.class);
        assertEquals(downloads.getString(R.string.Never_Download_Video), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        SnapshotJobTest.confirm();
        assertTrue(downloads.isFinishing());

        LocalWarningFolderList warnings = fromLocalManager(3, LocalWarningFolderList.class);
        assertEquals(warnings.getString(R.string.Never_Store_Warning_Record), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        SnapshotJobTest.confirm();
        assertTrue(warnings.isFinishing());

        SnapListActivity snaps = fromLocalManager(2, SnapListActivity.class);
        assertEquals(snaps.getString(R.string.no_img), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        SnapshotJobTest.confirm();
        assertTrue(snaps.isFinishing());

        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
        SnapListActivity noCard = fromLocalManager(2, SnapListActivity.class);
        assertEquals(noCard.getString(R.string.img_saved_no_sdcard), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
