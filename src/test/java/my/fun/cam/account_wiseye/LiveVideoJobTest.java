package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;
import com.ralnoria.usersysclient.UserSysClient;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Live video of a camera the server reports online, its advanced menu and the recordings on its
 * card. The camera itself can't be reached here, so each job ends in the app's answer to a camera that never replies.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoJobTest {

    @Before
    public void phoneCanPlaySoundsAndHasRoomOnItsCard() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        AppHost.prepare();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** Plays the camera logging in to its server through the stand-in User-Sys (the camera itself stays unreachable). */
    static void cameraOnline(String id) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/User-Sys/device_online").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("dev_id=" + id + "&online=1").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** A new user with one online camera, its owner's or (shared) another user's, logged in on the camera list. */
    static AccountCameraListActivity listWithOnlineCamera(boolean shared) throws Exception {
        String mail = UserFlow.unique("v") + "@example.org", owner = shared ? UserFlow.unique("w") + "@example.org" : mail;
        String id = String.format("1%09d", System.nanoTime() % 1000000000L);
        UserFlow.registerByEmail(mail, "secret1");
        if (shared) {
            UserFlow.registerByEmail(owner, "secret1");
        }
        UserSysClient client = new UserSysClient("127.0.0.1", "127.0.0.1", null, null);
        assertEquals(0, client.RequestUserLogin2(owner, "secret1", "setup").getResult());
        assertEquals(0, client.RequestAddDevice(id, "door", "admin1", 0));
        if (shared) {
            assertEquals(0, client.RequestShareDeviceToOther(id, mail));
        }
        cameraOnline(id);
        return UserFlow.login(UserFlow.start(), mail, "secret1");
    }

    /** Taps the play button of the list's only camera and waits for the first connect attempt through the relay. */
    static VideoForMap play(AccountCameraListActivity list) throws Exception {
        ListView view = list.findViewById(R.id.listView1);
        UserFlow.waitUntil(() -> view.getChildCount() == 1);
        view.getChildAt(0).findViewById(R.id.button4).performClick();
        VideoForMap video = open(list, VideoForMap.class);
        UserFlow.waitUntil(() -> count("Connect Camera:127.0.0.1:500") > 0 && waiting() != null);
        return video;
    }

    /** The screen `from` started, once it has started one. */
    static <T extends Activity> T open(Activity from, Class<T> expected) throws Exception {
        UserFlow.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return UserFlow.next(from, expected);
    }

    /** How often the app logged this (CameraDriver logs its calls to the camera). */
    static long count(String logStart) {
        return ShadowLog.getLogs().stream().filter(l -> l.msg != null && l.msg.startsWith(logStart)).count();
    }

    /** The "connecting to the camera" dialog while it shows, or null. */
    static Dialog waiting() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.waitting_text) != null)
                .findFirst().orElse(null);
    }

    static void touch(Activity a, int action, float x, long down) {
        a.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 300, 0));
    }

    /** A tap on the video: shows or hides its controls. */
    static void tap(Activity a) {
        long down = SystemClock.uptimeMillis();
        touch(a, MotionEvent.ACTION_DOWN, 200, down);
        touch(a, MotionEvent.ACTION_UP, 200, down);
    }

    @Test
    public void liveVideoTriesTheCameraThroughItsRelayAndEachControlReachesIt() throws Exception {
        VideoForMap video = play(listWithOnlineCamera(false));
        assertEquals(video.getString(R.string.connecting_to_camera),
                ((TextView) waiting().findViewById(R.id.waitting_text)).getText().toString());
        UserFlow.waitUntil(() -> count("Connect Camera:127.0.0.1:500") > 1);   // no answer in 7 s: tried again
        waiting().onBackPressed();

        tap(video);
        assertEquals(View.VISIBLE, video.findViewById(R.id.layoutMenuBottom).getVisibility());
        UserFlow.waitUntil(() -> count("GetAlarmConfigure") > 0);
        video.findViewById(R.id.button3).performClick();   // HD
        UserFlow.waitUntil(() -> count("SetVideoSettings") > 0
                && ((TextView) video.findViewById(R.id.button3)).getText().toString().equals(video.getString(R.string.videoSD)));
        assertEquals(video.getString(R.string.sound), ((TextView) video.findViewById(R.id.button5)).getText().toString());
        video.findViewById(R.id.button5).performClick();   // sound on: the video starts muted
        UserFlow.waitUntil(() -> ((TextView) video.findViewById(R.id.button5)).getText().toString().equals(video.getString(R.string.mute))
                && video.getString(R.string.my_increase_volume).equals(ShadowToast.getTextOfLatestToast()));
        video.findViewById(R.id.button6).performClick();   // arm: the camera never sent its alarm settings
        video.findViewById(R.id.ImageButton01).performClick();   // PTZ presets: the camera never sends them
        video.findViewById(R.id.snapshot).performClick();
        UserFlow.waitUntil(() -> video.getString(R.string.img_saved_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(ValtaBexApplication.getSDcardPath(), "account_wiseye_/snap/" + video.cameraID + ".jpg").exists());
        ((ZoomControls) video.findViewById(R.id.zoomControls)).getChildAt(1).performClick();
        UserFlow.waitUntil(() -> ((TextView) video.findViewById(R.id.zoom_percentage)).getText().toString().equals("115%"));
        long down = SystemClock.uptimeMillis();
        touch(video, MotionEvent.ACTION_DOWN, 600, down);
        touch(video, MotionEvent.ACTION_MOVE, 300, down);   // swipe left: pan the camera
        touch(video, MotionEvent.ACTION_UP, 100, down);
        assertEquals(1, count("Send Camera Command:4"));
        assertEquals(video.getString(R.string.enable_alarm), ((TextView) video.findViewById(R.id.button6)).getText().toString());
        assertEquals(View.GONE, video.findViewById(R.id.ImageButton02).getVisibility());

        video.findViewById(R.id.button4).performClick();   // talk: hold the microphone, release to send
        UserFlow.waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.imageButton1) != null));
        View mic = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.imageButton1) != null).findFirst().get()
                .findViewById(R.id.imageButton1);
        mic.post(() -> mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        Thread.sleep(300);
        mic.post(() -> mic.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 10, 10, 0)));
        UserFlow.waitUntil(() -> video.getString(R.string.my_audio_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(count("RequestSpeak") >= 2);

        video.findViewById(R.id.button8).performClick();   // back
        assertTrue(video.isFinishing());
    }

    @Test
    public void advancedMenuOpensTheCardRecordingsWhichTheCameraNeverLists() throws Exception {
        VideoForMap video = play(listWithOnlineCamera(false));
        waiting().onBackPressed();
        tap(video);
        video.findViewById(R.id.button7).performClick();   // settings
        AccountSettingAdvanceActivity advance = open(video, AccountSettingAdvanceActivity.class);
        ListView menu = advance.findViewById(R.id.listView1);
        UserFlow.waitUntil(() -> menu.getChildCount() == 1);   // over the cloud only the recordings
        assertEquals(advance.getString(R.string.my_video_record), ((TextView) menu.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        menu.getChildAt(0).performClick();
        AccountCameraRecordListActivity records = open(advance, AccountCameraRecordListActivity.class);
        assertEquals(1, count("GetCameraRecordInfomation"));
        Thread.sleep(15000);   // the list waits 15 s for the camera's record count
        UserFlow.waitUntil(() -> Dialogs.latest() != null);
        assertEquals(records.getString(R.string.account_no_record), Dialogs.message());
        Dialogs.click(R.id.button1);
        assertTrue(records.isFinishing());
    }

    @Test
    public void sharedCameraHasNoPtzAndNoRecordings() throws Exception {
        VideoForMap video = play(listWithOnlineCamera(true));
        waiting().onBackPressed();
        tap(video);
        assertEquals(View.VISIBLE, video.findViewById(R.id.layoutMenuBottom).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.ImageButton01).getVisibility());
        video.findViewById(R.id.button7).performClick();
        AccountSettingAdvanceActivity advance = open(video, AccountSettingAdvanceActivity.class);
        assertEquals(0, ((ListView) advance.findViewById(R.id.listView1)).getAdapter().getCount());
        assertFalse(advance.isFinishing());
    }
}
