package com.hihonor.hwdetectrepair.commonlibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.hihonor.hwdetectrepair.commonbase.utils.ApplicationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
    @Test
    public void appStartsWithItsApplicationAndDataDir() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof BaseApplication);
        assertEquals(context, BaseApplication.getAppContext());
        assertEquals(context.getDataDir().getPath(), ApplicationUtils.getAppDataDir());
    }
}
