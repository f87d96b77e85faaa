package com.example.androidalarmtarget_account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import java.util.concurrent.TimeUnit;
import my.fun.cam.account_wiseye.AppHost;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** An alarm published to the broker (mosquitto on 127.0.0.1:1883) reaches MQTTService through the MQTT stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MQTTServiceTest {

    @Test
    public void alarmPublishedToBrokerIsNotified() throws Exception {
        Application app = AppHost.prepare();   // creates the MQTTService the login screen binds
        MQTTService service = MQTTService.sInstance;
        String topic = service.getLocaldeviceId(app);
        for (int i = 0; i < 100 && service.getConnectionStatus() != MQTTService.MQTTConnectionStatus.CONNECTED; i++) {
            Thread.sleep(100);
        }
        MqttClient camera = new MqttClient("tcp://127.0.0.1:1883", "camera-" + System.nanoTime(), new MemoryPersistence());
        camera.connect();
        camera.publish(topic, ("CameraAlarm&g&cam1&" + System.currentTimeMillis() / 1000 + "&1&0&0&0").getBytes(), 2, false);
        camera.disconnect();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean alarmed = false;
        for (int i = 0; i < 100 && !alarmed; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            alarmed = shadowOf(nm).getAllNotifications().stream()
                    .anyMatch(n -> String.valueOf(n.tickerText).equals(app.getString(my.fun.cam.account_wiseye.R.string.camera_alarm_received)));
        }
        assertTrue(alarmed);
    }
}
