package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The snapshots saved in the app's folder show in the grid, open full size, page and delete. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotJobTest {

    /** A snapshot as live video saves it: snap/<camera>/<time>.png. */
    static File snap(String camera, String name, long age) throws Exception {
        File dir = new File(ValtaBexApplication.getSDcardPath() + "/account_wiseye_/snap/" + camera);
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static View withText(android.app.Activity activity, int text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void snapshotsFromTheUserCenterOpenAndDelete() throws Exception {
        LocalRecordsJobTest.fresh();
        String mail = UserFlow.unique("u") + "@example.org";
        UserFlow.registerByEmail(mail, "secret1");
        AccountCameraListActivity list = UserFlow.login(UserFlow.start(), mail, "secret1");
        File older = snap("cam1", "1.png", 60000);
        File newer = snap("cam1", "2.png", 0);

        withText(list, R.string.my_account_detail).performClick();
        AccountUserCenterActivity center = UserFlow.next(list, AccountUserCenterActivity.class);
        ((ListView) center.findViewById(R.id.listView1)).getChildAt(3).performClick();
        SnapGridViewActivity grid = UserFlow.next(center, SnapGridViewActivity.class);
        GridView gridView = grid.findViewById(R.id.mainGrid);
        assertEquals(2, gridView.getAdapter().getCount());
        assertEquals(newer.getPath(), gridView.getAdapter().getItem(0));

        gridView.performItemClick(gridView.getChildAt(0), 0, 0);
        Intent opened = shadowOf(grid).peekNextStartedActivity();
        FullImageViewActivity full = UserFlow.next(grid, FullImageViewActivity.class);
        assertTrue(((TextView) full.findViewById(R.id.fileInfo)).getText().toString().startsWith("CameraID: snap"));
        full.findViewById(R.id.btn_delete).performClick();
        confirm();
        assertFalse(newer.exists());
        assertEquals("1.png", full.getTitle().toString());

        full.findViewById(R.id.btn_delete).performClick();
        confirm();
        assertFalse(older.exists());
        assertTrue(full.isFinishing());
        shadowOf(grid).receiveResult(opened, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        assertTrue(grid.isFinishing());
    }

    /** The camera's snapshot opened full size on its own. */
    private static FullImageViewActivity fullSize(String cam, File shot) {
        Intent intent = new Intent().putExtra("position", 0).putExtra("cameraID", cam)
                .putStringArrayListExtra("files", new ArrayList<String>(java.util.Arrays.asList(shot.getPath())));
        return Robolectric.buildActivity(FullImageViewActivity.class, intent).setup().get();
    }

    @Test
    public void deletingASnapshotAlreadyGoneOnlyTellsSoAndBackReportsNoDelete() throws Exception {
        LocalRecordsJobTest.fresh();
        File gone = snap("cam2", "1.png", 0);
        FullImageViewActivity full = fullSize("cam2", gone);
        gone.delete();
        full.findViewById(R.id.btn_delete).performClick();
        confirm();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(full.getString(R.string.Deleting_File_failed)));
        assertFalse(full.isFinishing());

        full.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(full).getResultCode());
        assertFalse(shadowOf(full).getResultIntent().getBooleanExtra("isDelete", true));
    }

    /** Taps the full-size snapshot: its zoom controls and delete button show. */
    @Test
    public void tappingTheFullSizeSnapshotShowsItsControls() throws Exception {
        LocalRecordsJobTest.fresh();
        FullImageViewActivity full = fullSize("cam3", snap("cam3", "1.png", 0));
        View image = full.findViewById(R.id.fullImage);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 20, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(full.findViewById(R.id.zoomControls).isShown());
        assertTrue(full.findViewById(R.id.btn_delete).isShown());
    }

    @Test
    public void snapshotFormatIsChosenInTheSnapSettings() throws Exception {
        AppHost.prepare();
        SnapSettingActivity settings = Robolectric.buildActivity(SnapSettingActivity.class).setup().get();
        ListView prefs = settings.getListView();
        assertEquals("JPEG ", settings.findPreference("snap_format").getSummary());
        prefs.performItemClick(prefs.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("PNG", settings.findPreference("snap_format").getSummary());
        assertEquals("png", SystemParameterUtil.getSnapFormat(settings));
    }
}
