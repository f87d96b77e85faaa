package com.ValtaBex.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native camera engine stand-in loads, and a camera or NVS that can't be reached is reported as a failure. */
@RunWith(RobolectricTestRunner.class)
public class NativeStandInTest {

    @Test
    public void unreachableCameraAndNvsFailToConnect() throws Exception {
        CameraDriver driver = new CameraDriver();
        assertTrue(driver.ConnectCameraDirectly("127.0.0.1", 9996, "pass", null, 0) < 0);
        // the driver now waits for a connect event that never comes, so a second connect is refused
        assertEquals(1, driver.getStatus());
        assertEquals(-1, driver.ConnectCameraDirectly("127.0.0.1", 9996, "pass", null, 0));

        NVSConnection nvs = new NVSConnection();
        assertTrue(nvs.ConnectNVS("127.0.0.1", 1701) < 0);
        assertEquals(0, nvs.GetNVTCount());
    }
}
