/*
 * Tests three parts of the ambient light calibration code. First, start reports a failed CSV
 * import and nothing more when the native library is absent. Second, CalibrationDataUtil reads a
 * sensor reply field with no digits as 0. Third, the calibration widget draws a block whose border
 * flag is set with a frame. The second test uses a named pipe and a writer thread in place of the
 * sensor node; the third renders into a real bitmap through Robolectric's native graphics mode.
 */
package com.huawei.environment.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.huawei.environment.AmbientLigthConfig;
import com.huawei.environment.ICalibrationResultCallback;
import com.huawei.environment.entity.ShowPicInfo;
import com.huawei.environment.widget.AmbientLightCalibrationWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Ambient light calibration as LightSensorCalibrationFragment runs it: the configuration is copied
 * out of the app, and without the sensor family's native library the import fails and the
 * calibration stops.
 */
@RunWith(RobolectricTestRunner.class)
public class AmbientLightUtilTest {
    @Test
    public void withoutNativeLibraryTheImportFailsAndNothingIsRead() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        AmbientLightUtil util = AmbientLightUtil.getInstance(context);
        // The returned path points at the copy; a first line beginning with "scene," shows the CSV
        // header came through.
        String csvPath = util.copyCSVData2Sdcard(context.getFilesDir().getPath());
        try (BufferedReader reader = new BufferedReader(new FileReader(csvPath))) {
            assertTrue(reader.readLine().startsWith("scene,"));
        }

        // Every callback appends a short text, so the test can check both which events arrived and
        // that no others did.
        List<String> events = new ArrayList<>();
        util.registCalibrationStateCallBack(new ICalibrationResultCallback() {
            @Override
            public void onPostRGBDataState(boolean isNull) {
                events.add("rgb " + isNull);
            }

            @Override
            public void onPostFinalCalibrationResult(int[] datas) {
                events.add("final");
            }

            @Override
            public void onUpdateBlockPosition(ShowPicInfo showPicInfo) {
                events.add("block");
            }

            @Override
            public void onPostImportCSVResult(boolean importSuc) {
                events.add("import " + importSuc);
            }

            @Override
            public void onPostLinkSelectionResult(int link, boolean result) {
                events.add("link " + link + " " + result);
            }

            @Override
            public void onPostSingleCalibrationState(int link, AmbientLigthConfig.CalibrationSate state, int[] res) {
                events.add("state " + state);
            }

            @Override
            public void onUpdateCurrentBrightnessLevel(int level) {
                events.add("level " + level);
            }
        });
        util.setProductType(AmbientLigthConfig.ProductType.ANNA_AMS_3701);
        util.start(csvPath, AmbientLigthConfig.TimeType.TIME_30S);

        // A single "import false" event shows that start stops after the failed import and reports
        // no RGB, link, level or state events.
        assertEquals(1, events.size());
        assertEquals("import false", events.get(0));
    }

    /**
     * The limit keeps a fifo open that never finds its other end from hanging the test run.
     */
    @Test(timeout = 20000)
    public void aReadingFieldWithoutDigitsCountsAsZero() throws Exception {
        // A fifo acts as the sensor node: it takes the "3" command, then answers with a reading.
        File node = new File(RuntimeEnvironment.getApplication().getFilesDir(), "als_node");
        // waitFor makes sure the pipe exists before the thread or the util opens it. This requires
        // a mkfifo program on the path.
        new ProcessBuilder("mkfifo", node.getPath()).start().waitFor();
        Thread sensor = new Thread(() -> {
            try {
                // Opening a fifo for reading blocks until a writer opens it, so the thread waits
                // for getRGBData to send its command. Reading to end of stream then waits until
                // that writer closes.
                try (FileReader command = new FileReader(node)) {
                    while (command.read() != -1) {
                        // the command itself is not checked
                    }
                }
                // Opening the fifo for writing blocks until the util reopens the node to read. The
                // reply then has an empty middle field between two commas.
                try (FileWriter reading = new FileWriter(node)) {
                    reading.write("r:12, ,b:34\n");
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // As a daemon, the thread cannot keep the JVM alive if the util never opens the node.
        sensor.setDaemon(true);
        sensor.start();
        // getInstance returns a shared instance, so the finally block restores the node path that
        // later users of the instance expect.
        CalibrationDataUtil util = CalibrationDataUtil.getInstance(RuntimeEnvironment.getApplication());
        util.setRgbDataFilePath(node.getPath());
        try {
            // The middle field " " has no digits and must read as 0, while "r:12" and "b:34" keep
            // their digits in order.
            assertArrayEquals(new int[] {12, 0, 34}, util.getRGBData());
        } finally {
            util.setRgbDataFilePath("/sys/class/sensors/als_sensor/als_calibrate_under_tp");
        }
    }

    /**
     * Native graphics mode makes Canvas drawing actually write pixels into the Bitmap, which the
     * pixel check below depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBlockWithTheBorderFlagIsFramed() {
        AmbientLightCalibrationWidget widget = new AmbientLightCalibrationWidget(RuntimeEnvironment.getApplication());
        // The block sits at 0,0 and is 10 wide, with three colours. Pixel (1,1), just inside its
        // corner, must come out RED, the third colour, rather than the GREEN or BLACK ones.
        widget.updatSquareMsg(0, 0, 10, 10, Color.GREEN, Color.BLACK, Color.RED, 5, 1);
        // The layout gives the widget the same 30 by 30 bounds as the bitmap it draws into.
        widget.layout(0, 0, 30, 30);
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        widget.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(1, 1));
    }
}
