package com.hihonor.hwdetectrepair.stubserver;

import static org.junit.Assert.assertTrue;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Test helper: runs the stand-in fault-check server on this machine for one test, and switches on
 * the app's own test mode (test_mode.xml in its data dir), which points the app at that server.
 */
public class FaultCheckServerRule extends ExternalResource {
    private final FaultCheckServer mServer = new FaultCheckServer();

    @Override
    protected void before() throws Throwable {
        mServer.start(FaultCheckServer.DEFAULT_PORT);
        SSLContext.setDefault(mServer.getSslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(mServer.getSslContext().getSocketFactory());
        File testMode = new File(RuntimeEnvironment.getApplication().getDataDir(), "test_mode.xml");
        assertTrue(testMode.exists() || testMode.createNewFile());
    }

    @Override
    protected void after() {
        mServer.stop();
    }

    public FaultCheckServer getServer() {
        return mServer;
    }
}
