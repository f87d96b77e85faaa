package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.ValtaBex.Core.CameraDriver;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The record list on the camera (filter, download, delete) and the warning list read from
 * the camera, opened the way the live video opens them (its camera driver in their static field). The
 * camera can't be reached here; where a job needs the camera's answer, the test hands it in where the
 * native library would.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteRecordJobTest {

    static InternetVideoManageActivity openRecords(String cameraId) throws Exception {
        AppHost.prepare();
        InternetVideoManageActivity.mCameraDriver = new CameraDriver();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InternetVideoManageActivity.class)
                .putExtra("cameraID", cameraId).putExtra("flag", "1");
        return Robolectric.buildActivity(InternetVideoManageActivity.class, intent).setup().get();
    }

    static Dialog filter() {
        return ShadowDialog.getLatestDialog();
    }

    /** Asks for the records of every date; the camera answers with these names. */
    static ListView listAll(InternetVideoManageActivity records, String... names) throws Exception {
        ((CheckBox) filter().findViewById(R.id.all_date)).setChecked(true);
        filter().findViewById(R.id.SelectOk).performClick();
        UserFlow.waitUntil(() -> OldSettingsJobTest.waitingText().length() > 0);
        CameraDriver camera = InternetVideoManageActivity.mCameraDriver;
        OldSettingsJobTest.cameraEvent(camera, 212, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(names.length).array());
        UserFlow.waitUntil(() -> true);
        OldSettingsJobTest.cameraEvent(camera, 213, page(names));
        return records.findViewById(R.id.listView);
    }

    static byte[] page(String... names) {
        ByteBuffer b = ByteBuffer.allocate(4 + 48 * names.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) names.length).putShort((short) 1);
        for (int i = 0; i < names.length; i++) {
            b.position(4 + 48 * i).put(names[i].getBytes(StandardCharsets.US_ASCII));
            b.position(4 + 48 * i + 32);
            b.putInt(0).putInt(6).putInt((int) (System.currentTimeMillis() / 1000)).put((byte) 1);
        }
        return b.array();
    }

    @Test
    public void recordListAsksTheUnreachableCamera() throws Exception {
        InternetVideoManageActivity records = openRecords(UserFlow.unique("cam"));
        Dialog select = filter();
        ((EditText) select.findViewById(R.id.begin_date)).setText("2024-05-01");
        ((EditText) select.findViewById(R.id.end_date)).setText("2024-05-01");
        select.findViewById(R.id.SelectOk).performClick();
        assertEquals(records.getString(R.string.input_time), ShadowToast.getTextOfLatestToast());
        UserFlow.waitUntil(() -> OldSettingsJobTest.waitingText().equals(records.getString(R.string.video_list_loading)));
        for (int i = 0; i < 5; i++) {
            UserFlow.waitUntil(() -> true);
        }
        assertEquals(0, ((ListView) records.findViewById(R.id.listView)).getChildCount());
    }

    @Test
    public void recordsAreListedDownloadedAndDeleted() throws Exception {
        String cameraId = UserFlow.unique("cam");
        InternetVideoManageActivity records = openRecords(cameraId);
        CameraDriver camera = InternetVideoManageActivity.mCameraDriver;
        ListView list = listAll(records, "a0001.avi", "a0002.avi");
        UserFlow.waitUntil(() -> list.getChildCount() == 2);

        ((ItemView) list.getChildAt(0)).downloadStartBtn.performClick();
        UserFlow.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(records.getString(R.string.video_download_nomemory),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((ItemView) list.getChildAt(0)).downloadStopBtn.performClick();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        int transfer = DownloadVideo.downloadIDCount;
        ((ItemView) list.getChildAt(0)).downloadStartBtn.performClick();
        File local = new File(ValtaBexApplication.getSDcardPath() + "/account_wiseye_/Download/" + cameraId + "/a0001.avi");
        UserFlow.waitUntil(() -> local.exists() && DownloadVideo.downloadIDCount == transfer + 1);
        OldSettingsJobTest.cameraEvent(camera, 215, ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN).putInt(transfer)
                .putInt(0).putInt(0).putInt(6).put((byte) 1).position(20).put("VIDEO!".getBytes(StandardCharsets.US_ASCII))
                .array());
        String done = records.getString(R.string.video_download_complete);
        UserFlow.waitUntil(() -> local.length() == 6 && text(list.getChildAt(0)).contains(done));

        for (int answer : new int[] {-1, 0}) {
            ((ItemView) list.getChildAt(1)).downloadDeleteBtn.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            UserFlow.waitUntil(() -> true);
            OldSettingsJobTest.cameraEvent(camera, 214, answer, null);
            UserFlow.waitUntil(() -> true);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(records.getString(R.string.Delete_Failed)));
        UserFlow.waitUntil(() -> list.getChildCount() == 1);
        assertTrue(text(list.getChildAt(0)).contains("a0001.avi"));

        ListView relisted = listAll(openRecords(cameraId), "a0001.avi");   // opened again, the download shows done
        UserFlow.waitUntil(() -> relisted.getChildCount() == 1 && text(relisted.getChildAt(0)).contains(done));
    }

    /** Ticks the first and the last of three records in bulk delete and deletes them: only the middle one stays. */
    @Test
    public void bulkDeleteRemovesTheTickedRecords() throws Exception {
        AppHost.prepare();
        List<String> asked = new CopyOnWriteArrayList<String>();
        CameraDriver camera = InternetVideoManageActivity.mCameraDriver = new CameraDriver() {
            @Override
            public int DeleteCameraRecord(String[] files) {
                asked.addAll(Arrays.asList(files));
                return 0;
            }
        };
        InternetVideoManageActivity records = Robolectric.buildActivity(InternetVideoManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InternetVideoManageActivity.class)
                        .putExtra("cameraID", UserFlow.unique("cam")).putExtra("flag", "1")).setup().get();
        ListView list = listAll(records, "a.avi", "b.avi", "c.avi");
        UserFlow.waitUntil(() -> list.getChildCount() == 3);

        shadowOf(records).clickMenuItem(1);
        UserFlow.waitUntil(() -> list.getChildAt(2) instanceof DialogItemView);
        ((DialogItemView) list.getChildAt(0)).deleteCheckBox.performClick();
        ((DialogItemView) list.getChildAt(2)).deleteCheckBox.performClick();
        shadowOf(records).clickMenuItem(2);
        OldSettingsJobTest.cameraEvent(camera, 214, 0, null);
        OldSettingsJobTest.cameraEvent(camera, 214, 0, null);
        UserFlow.waitUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertTrue(text(list.getChildAt(0)).contains("b.avi"));
        assertEquals(Arrays.asList("a.avi", "c.avi"), asked.stream().sorted().collect(Collectors.toList()));
    }

    static String text(View row) {
        StringBuilder all = new StringBuilder();
        collect(row, all);
        return all.toString();
    }

    static void collect(View v, StringBuilder all) {
        if (v instanceof TextView) {
            all.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), all);
            }
        }
    }

    static InternetWarningActivity openWarnings(String cameraId) throws Exception {
        AppHost.prepare();
        InternetWarningActivity.mCameraDriver = new CameraDriver();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InternetWarningActivity.class).putExtra("cameraID", cameraId);
        return Robolectric.buildActivity(InternetWarningActivity.class, intent).setup().get();
    }

    @Test
    public void warningListAsksTheUnreachableCamera() throws Exception {
        InternetWarningActivity warnings = openWarnings(UserFlow.unique("cam"));
        UserFlow.waitUntil(() -> OldSettingsJobTest.waitingText().equals(warnings.getString(R.string.Warning_Record_Loading)));
        for (int i = 0; i < 5; i++) {
            UserFlow.waitUntil(() -> true);
        }
        assertEquals(0, ((ListView) warnings.findViewById(R.id.listView)).getChildCount());
    }

    @Test
    public void warningsReadFromTheCameraAreListedAndKeptAsRead() throws Exception {
        String cameraId = UserFlow.unique("cam");
        InternetWarningActivity warnings = openWarnings(cameraId);
        CameraDriver camera = InternetWarningActivity.mCameraDriver;
        UserFlow.waitUntil(() -> OldSettingsJobTest.waitingText().length() > 0);
        OldSettingsJobTest.cameraEvent(camera, 217, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(2).putInt(1).array());
        UserFlow.waitUntil(() -> true);
        ByteBuffer page = ByteBuffer.allocate(4 + 52 * 2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 2).putShort((short) 1);
        page.put("door.warning".getBytes(StandardCharsets.US_ASCII)).position(36).putInt(2).putInt(3600).putInt(1).putInt(3);
        page.position(56).put("note.txt".getBytes(StandardCharsets.US_ASCII));
        OldSettingsJobTest.cameraEvent(camera, 218, page.array());
        ListView list = warnings.findViewById(R.id.listView);
        UserFlow.waitUntil(() -> list.getChildCount() == 1);
        assertEquals(warnings.getString(R.string.DoorSensor) + " Channel:3",
                ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        OldSettingsJobTest.back(warnings);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(warnings.isFinishing());
        assertTrue(new File(ValtaBexApplication.getSDcardPath() + "/account_wiseye_/WarningRecords/WarningRecords_Camera"
                + cameraId + ".txt").length() > 0);
    }

    @Test
    public void cameraWithoutWarningsSaysSo() throws Exception {
        InternetWarningActivity warnings = openWarnings(UserFlow.unique("cam"));
        UserFlow.waitUntil(() -> OldSettingsJobTest.waitingText().length() > 0);
        OldSettingsJobTest.cameraEvent(InternetWarningActivity.mCameraDriver, 217, new byte[8]);
        TextView none = warnings.findViewById(R.id.have_no_vedio);
        UserFlow.waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(warnings.getString(R.string.no_warning_record), none.getText().toString());
    }
}
