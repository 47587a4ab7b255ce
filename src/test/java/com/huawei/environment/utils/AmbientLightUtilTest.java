package com.huawei.environment.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.environment.AmbientLigthConfig;
import com.huawei.environment.ICalibrationResultCallback;
import com.huawei.environment.entity.ShowPicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.FileReader;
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
        String csvPath = util.copyCSVData2Sdcard(context.getFilesDir().getPath());
        try (BufferedReader reader = new BufferedReader(new FileReader(csvPath))) {
            assertTrue(reader.readLine().startsWith("scene,"));
        }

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

        assertEquals(1, events.size());
        assertEquals("import false", events.get(0));
    }
}
