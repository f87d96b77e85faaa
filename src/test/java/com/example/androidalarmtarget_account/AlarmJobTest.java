package com.example.androidalarmtarget_account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import my.fun.cam.account_wiseye.AccountCameraListActivity;
import my.fun.cam.account_wiseye.AccountUserCenterActivity;
import my.fun.cam.account_wiseye.Dialogs;
import my.fun.cam.account_wiseye.NotificationDetailActivity;
import my.fun.cam.account_wiseye.PushMessageService2;
import my.fun.cam.account_wiseye.R;
import my.fun.cam.account_wiseye.UserFlow;
import my.fun.cam.account_wiseye.ValtaBexApplication;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Background alarm push (over the MQTT broker and over the access node) and the alarm screen (alarm list,
 * system notifications, clear all). The phone gets an IMEI of its own, so its MQTT topic and access node
 * key are its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {

    /** Registers an account and logs in on a phone of its own (a fresh IMEI), optionally remembering the password. */
    public static AccountCameraListActivity login(String mail, boolean remember) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(UserFlow.unique("35"));
        my.fun.cam.account_wiseye.AccountLoginActivity start = UserFlow.start();
        start.<android.widget.CheckBox>findViewById(R.id.checkBox1).setChecked(remember);
        return UserFlow.login(start, mail, "secret1");
    }

    /** A camera's alarm as the alarm platform publishes it on the phone's topic; the user taps its notification. */
    public static NotificationActivity tapBrokerAlarm(String alarm) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MQTTService service = MQTTService.sInstance;
        UserFlow.waitUntil(() -> service.getConnectionStatus() == MQTTService.MQTTConnectionStatus.CONNECTED);
        MqttClient camera = new MqttClient("tcp://127.0.0.1:1883", UserFlow.unique("cam"), new MemoryPersistence());
        camera.connect();
        camera.publish(service.getLocaldeviceId(app), alarm.getBytes(StandardCharsets.UTF_8), 2, false);
        camera.disconnect();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        UserFlow.waitUntil(() -> shadowOf(nm).getNotification(MQTTService.MQTT_NOTIFICATION_ONGOING) != null
                && alarm.equals(shadowOf(shadowOf(nm).getNotification(MQTTService.MQTT_NOTIFICATION_ONGOING).contentIntent).getSavedIntent().getAction()));
        Notification n = shadowOf(nm).getNotification(MQTTService.MQTT_NOTIFICATION_ONGOING);
        assertEquals(app.getString(R.string.camera_alarm_received), n.tickerText.toString());
        n.contentIntent.send();
        return Robolectric.buildActivity(NotificationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Clicks the view showing the text. */
    public static void click(Activity a, int text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** What the alarm platform does for an event: hands the push to the access node for a phone (dev_key) or a user. */
    static String push(String to, String msg) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/AccessNode/push").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(((to.contains("@") ? "user_id=" : "dev_key=") + URLEncoder.encode(to, "UTF-8")
                + "&msg=" + URLEncoder.encode(msg, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static boolean serverLogged(String what) {
        try {
            return Files.readAllLines(new File("target/servers/server.log").toPath(), StandardCharsets.UTF_8).stream().anyMatch(l -> l.contains(what));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    public void brokerAlarmIsNotifiedListedAndOpened() throws Exception {
        String mail = UserFlow.unique("a") + "@example.org";
        UserFlow.registerByEmail(mail, "secret1");
        login(mail, false);
        String cam = UserFlow.unique(""), alarm = "CameraAlarm&g&" + cam + "&" + System.currentTimeMillis() / 1000 + "&2&0&0&0";
        NotificationActivity alarms = tapBrokerAlarm(alarm);
        ListView rows = alarms.findViewById(R.id.listView1);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(alarm + "&1", rows.getAdapter().getItem(0));   // kept, and marked read by the tap
        NotificationDetailActivity detail = UserFlow.next(alarms, NotificationDetailActivity.class);
        assertEquals(cam, text(detail.getWindow().getDecorView(), R.id.textView4));
        assertEquals(alarms.getString(R.string.DoorSensor1), text(detail.getWindow().getDecorView(), R.id.textView5));
    }

    @Test
    public void accessNodeAlarmIsNotifiedAndListed() throws Exception {
        String mail = UserFlow.unique("n") + "@example.org";
        UserFlow.registerByEmail(mail, "secret1");
        login(mail, false);
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while (!(started = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(PushMessageService2.class.getName())) {
        }
        ServiceController<PushMessageService2> push2 = Robolectric.buildService(PushMessageService2.class, started).create().startCommand(0, 1);
        String key = ValtaBexApplication.getLocaldeviceId(app);
        UserFlow.waitUntil(() -> serverLogged("access node: auth " + key + " (android) ok"));
        long now = System.currentTimeMillis() / 1000;
        assertEquals("{\"result\":0,\"sent\":1,\"acked\":1}",
                push(key, "{\"_msg_code\":257,\"_msg\":\"{\\\"dev_id\\\":\\\"42\\\",\\\"timestamp\\\":" + now + "}\"}"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] shown = new Notification[1];
        UserFlow.waitUntil(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> (shown[0] = n).contentIntent != null
                && "1".equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("NewSystemMessage"))));
        shown[0].contentIntent.send();
        NotificationActivity alarms = Robolectric.buildActivity(NotificationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView rows = alarms.findViewById(R.id.ListView01);
        UserFlow.waitUntil(() -> rows.getAdapter().getCount() > 0);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("42", text(row, R.id.textView1));
        assertEquals("Alarm: " + app.getString(R.string.MotionDetectionAlarm), text(row, R.id.textView5));

        // an RF sensor's alarm (258) is notified with its sensor, and a later push is still acked and notified
        String acked = "{\"result\":0,\"sent\":1,\"acked\":1}";
        assertEquals(acked, push(key, "{\"_msg_code\":258,\"_msg\":\"{\\\"dev_id\\\":\\\"42\\\",\\\"module_id\\\":\\\"15437\\\",\\\"assist\\\":0,"
                + "\\\"category\\\":1,\\\"data\\\":\\\"\\\",\\\"timestamp\\\":" + now + "}\"}"));
        assertEquals(acked, push(key, "{\"_msg_code\":257,\"_msg\":\"{\\\"dev_id\\\":\\\"43\\\",\\\"timestamp\\\":" + now + "}\"}"));
        UserFlow.waitUntil(() -> shadowOf(nm).getAllNotifications().stream().filter(n -> n.contentView != null).map(n -> n.contentView.apply(app, null))
                .filter(v -> text(v, R.id.textView3).equals("Alarm: " + app.getString(R.string.PIRMotionSensor)) || text(v, R.id.textView1).equals("43")).count() == 2);
        push2.destroy();
    }

    @Test
    public void alarmListFromUserCenterSystemMessagesAndClearAll() throws Exception {
        String mail = UserFlow.unique("l") + "@example.org";
        UserFlow.registerByEmail(mail, "secret1");
        AccountCameraListActivity list = login(mail, false);
        long now = System.currentTimeMillis() / 1000;
        String first = "CameraAlarm&g&11&" + (now - 60) + "&1&0&0&0", second = "CameraAlarm&g&12&" + now + "&11&0&0&0";
        AlarmRecordFileManager records = new AlarmRecordFileManager();   // what the alarm service keeps for two alarms
        records.WriteRecord(list, first);
        records.WriteRecord(list, second);
        push(mail, "{\"_msg_code\":2,\"_msg\":\"{\\\"dev_id\\\":\\\"12\\\",\\\"dev_name\\\":\\\"door\\\",\\\"timestamp\\\":" + now + "}\"}");

        click(list, R.string.my_account_detail);
        AccountUserCenterActivity center = UserFlow.next(list, AccountUserCenterActivity.class);
        ListView menu = center.findViewById(R.id.listView1);
        menu.getAdapter().getView(2, null, menu).performClick();
        NotificationActivity alarms = UserFlow.next(center, NotificationActivity.class);
        ListView rows = alarms.findViewById(R.id.listView1);
        assertEquals(2, rows.getAdapter().getCount());
        View newest = rows.getAdapter().getView(0, null, rows);
        assertEquals("12", text(newest, R.id.textView1));
        assertEquals(alarms.getString(R.string.my_picture_change), text(newest, R.id.textView5));
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertEquals(first + "&1", rows.getAdapter().getItem(1));
        NotificationDetailActivity detail = UserFlow.next(alarms, NotificationDetailActivity.class);
        assertEquals(alarms.getString(R.string.PIRMotionSensor), text(detail.getWindow().getDecorView(), R.id.textView5));

        alarms.findViewById(R.id.button3).performClick();
        ListView messages = alarms.findViewById(R.id.ListView01);
        UserFlow.waitUntil(() -> messages.getAdapter().getCount() > 0);
        View message = messages.getAdapter().getView(0, null, messages);
        assertEquals("door", text(message, R.id.textView4));
        assertEquals("Device is not connected to network", text(message, R.id.textView5));

        alarms.findViewById(R.id.button2).performClick();
        alarms.findViewById(R.id.button1).performClick();
        assertEquals(alarms.getString(R.string.account_delete_all_notification), Dialogs.message());
        Dialogs.click(R.id.button1);   // no
        assertEquals(2, ((ListView) alarms.findViewById(R.id.listView1)).getAdapter().getCount());
        alarms.findViewById(R.id.button1).performClick();
        Dialogs.click(R.id.button2);   // yes
        assertEquals(0, ((ListView) alarms.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    /** The user taps the notification tab and leaves before it loads: the alarm list opened again shows a wait that ends. */
    @Test
    public void leavingWhileNotificationsLoadLeavesNoEndlessWaitOnTheNextAlarmList() throws Exception {
        String mail = UserFlow.unique("p") + "@example.org";
        UserFlow.registerByEmail(mail, "secret1");
        AccountCameraListActivity list = login(mail, false);
        click(list, R.string.my_account_detail);
        AccountUserCenterActivity center = UserFlow.next(list, AccountUserCenterActivity.class);
        ListView menu = center.findViewById(R.id.listView1);
        menu.getAdapter().getView(2, null, menu).performClick();
        ActivityController<NotificationActivity> alarms = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(center).getNextStartedActivity()).setup();
        UserFlow.idle();
        alarms.get().findViewById(R.id.button3).performClick();
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(alarms.get(), R.string.my_back);
        alarms.pause().stop().destroy();
        UserFlow.waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> "notification handleMessage isFinishingtrue".equals(l.msg)));
        menu.getAdapter().getView(2, null, menu).performClick();
        UserFlow.next(center, NotificationActivity.class);
        UserFlow.idle();
    }
}
