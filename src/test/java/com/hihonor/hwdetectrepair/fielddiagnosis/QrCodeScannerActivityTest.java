/*
 * Sets up the scanner activity, calls the surface callbacks by hand so that it opens the camera,
 * then feeds one preview frame holding a QR code. It checks that the waiting screen is started and
 * that a Wi-Fi network matching the code is configured. The activity's private mIsCameraOpened and
 * mCamera fields are read through reflection, and frameOf builds the frame to the preview size
 * that the opened camera reports.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hihonor.hwdetectrepair.fielddiagnosis.ui.WaitingActivity;
import com.hihonor.hwdetectrepair.fielddiagnosis.util.WifiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The scanner reads the PC's Wi-Fi QR code from a camera frame, joins that Wi-Fi and opens the
 * waiting screen.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeScannerActivityTest {
    /**
     * Upper bound in milliseconds for waiting on mIsCameraOpened before the test goes on and fails
     * on a null camera.
     */
    private static final long WAIT_MILLIS = 10000L;

    @Before
    public void newWifiHelper() {
        // The helper is a process-wide singleton; each test has a new application.
        ReflectionHelpers.setStaticField(WifiUtils.class, "sInstance", null);
    }

    @Test
    public void scannedCodeJoinsPcWifiAndOpensWaitingScreen() throws Exception {
        ActivityController<QrCodeScannerActivity> controller =
                Robolectric.buildActivity(QrCodeScannerActivity.class).setup();
        QrCodeScannerActivity activity = controller.get();
        SurfaceView surface = activity.findViewById(
                com.hihonor.detectrepair.detectionengine.R.id.mCamera_Surface);
        SurfaceHolder holder = surface.getHolder();
        // surfaceCreated is called by hand with the view's holder for each callback the activity
        // registered, which is what leads it to open the camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        // The flag is polled every 20 ms for up to 10000 ms. If it stays false, mCamera is still
        // null and assertNotNull fails.
        while (!ReflectionHelpers.<Boolean>getField(activity, "mIsCameraOpened")
                && System.currentTimeMillis() < end) {
            Thread.sleep(20L);
        }
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        assertNotNull(camera);

        // The frame is sized from the camera's own preview size, so the buffer length is
        // width*height*3/2 for those dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code text is a network name and a key joined by a comma; the assertions below check
        // how they are split.
        shadowOf(camera).invokePreviewCallback(frameOf("FieldPC,secret123", size.width, size.height));

        // The next started activity is read right after the callback, so decoding and the Wi-Fi
        // join must finish inside that call.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WaitingActivity.class.getName(), next.getComponent().getClassName());
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration joined = null;
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            // WifiConfiguration keeps the SSID wrapped in double quotes, so the match is against
            // the quoted name; the key is compared the same way.
            if ("\"FieldPC\"".equals(config.SSID)) {
                joined = config;
            }
        }
        assertNotNull(joined);
        assertEquals("\"secret123\"", joined.preSharedKey);
        // Drives the controller through pause, stop and destroy, then checks the activity reports
        // itself finishing.
        controller.pause().stop().destroy();
        assertTrue(activity.isFinishing());
    }

    /**
     * An NV21 camera frame showing the QR code: luminance plane black on white, then neutral
     * chroma.
     */
    private static byte[] frameOf(String text, int width, int height) throws Exception {
        // The code is drawn as a square with its side equal to the shorter dimension, so a 640x480
        // preview gets a 480 by 480 code.
        int side = Math.min(width, height);
        // The writer renders the code at side by side pixels, so each matrix cell maps to exactly
        // one frame pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size luminance plane followed by chroma at a quarter of that size per
        // channel, so 640x480 needs 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        // Everything from offset width*height on is chroma and becomes 0x80, leaving the whole
        // luminance plane white.
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Each dark cell at (x, y) becomes a 0 luminance byte at index y*width plus x,
                // placing the code at the top-left of the frame.
                if (matrix.get(x, y)) {
                    frame[y * width + x] = 0;
                }
            }
        }
        return frame;
    }
}
