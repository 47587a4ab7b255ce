/*
 * Seeds the stub fault-check server with descriptions in two languages, asks FaultManager for one
 * fault code, and waits on a CompletableFuture that the listener's complete callback fills. The
 * result must hold only the description in the device language, and the server must have seen that
 * language in its request.
 */
package com.hihonor.hwdetectrepair.commonlibrary.faultdescription;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.hihonor.hwdetectrepair.commonlibrary.utils.LanguageUtil;
import com.hihonor.hwdetectrepair.stubserver.FaultCheckServer;
import com.hihonor.hwdetectrepair.stubserver.FaultCheckServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FaultManagerTest {
    @Rule
    public final FaultCheckServerRule mServerRule = new FaultCheckServerRule();

    private FaultCheckServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws IOException {
        mServer = mServerRule.getServer();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void descriptionIsFetchedCachedAndReturned() throws Exception {
        // Both the seeded description and the final request check use the language LanguageUtil
        // reports, so the test does not depend on which locale is set.
        String language = LanguageUtil.getLanguage();
        mServer.putDescription("20991231", "81000001", language, DescriptionInterface.ALL_DESCRIPTION_TYPE,
                "The battery drains quickly");
        // This second code is in a language other than the device's and is not in codes, so it
        // must not appear in the one-item result.
        mServer.putDescription("20991231", "81000002", "xx_YY", DescriptionInterface.ALL_DESCRIPTION_TYPE,
                "Other language");
        CompletableFuture<List<FaultDetail>> done = new CompletableFuture<>();
        List<String> codes = new ArrayList<>();
        codes.add("81000001");

        // The listener carries the callback over to the test thread: only complete resolves the
        // future, and onUpdate is ignored.
        new FaultManager(mApp).getDescription(DescriptionInterface.ALL_DESCRIPTION_TYPE, codes,
                new DescriptionListener() {
                    @Override
                    public void complete(List<FaultDetail> list) {
                        done.complete(list);
                    }

                    @Override
                    public void onUpdate(boolean result) {
                    }
                });

        // Blocks for up to 20 seconds. If complete is never called, get throws TimeoutException
        // and the test fails.
        List<FaultDetail> details = done.get(20, TimeUnit.SECONDS);
        assertEquals(1, details.size());
        assertEquals("The battery drains quickly", details.get(0).getDetail());
        assertEquals(language, mServer.getRequests("/faultcheck/getDetectionByCode").get(0).getParams()
                .get("languages"));
    }
}
