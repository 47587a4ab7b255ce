/*
 * Starts a local FaultCheckServer before each test and stops it afterwards, and makes TLS
 * connections opened through the JVM defaults use that server's SSL context so the app's requests
 * are accepted by it. before() also makes sure test_mode.xml exists in the app's data directory.
 * bindConnectionService, called by a test when it needs it, registers a real ConnectionService
 * binder with the shadow application, so that a later bindService from app code is answered with
 * it.
 */
package com.hihonor.hwdetectrepair.stubserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.hihonor.hwdetectrepair.commonlibrary.connection.ConnectionService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Test helper: runs the stand-in fault-check server on this machine for one test, and switches on
 * the app's own test mode (test_mode.xml in its data dir), which points the app at that server.
 */
public class FaultCheckServerRule extends ExternalResource {
    /**
     * One server per rule instance, so each test that declares the rule gets its own server
     * started and stopped around it.
     */
    private final FaultCheckServer mServer = new FaultCheckServer();

    @Override
    protected void before() throws Throwable {
        mServer.start(FaultCheckServer.DEFAULT_PORT);
        // Both defaults are replaced because code can open TLS through SSLContext.getDefault() or
        // through HttpsURLConnection, and either path must trust the server's certificate.
        SSLContext.setDefault(mServer.getSslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(mServer.getSslContext().getSocketFactory());
        File testMode = new File(RuntimeEnvironment.getApplication().getDataDir(), "test_mode.xml");
        // createNewFile returns false when the file already exists, so checking exists() first
        // keeps a file left by an earlier test from failing the assertion.
        assertTrue(testMode.exists() || testMode.createNewFile());
    }

    @Override
    protected void after() {
        // Stopping here frees DEFAULT_PORT, so the next test's before() can start the server on
        // the same port again.
        mServer.stop();
    }

    public FaultCheckServer getServer() {
        return mServer;
    }

    /**
     * Lets the app's bindService reach its ConnectionService, through which it talks to the server,
     * as the system would bind it.
     */
    public void bindConnectionService() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate, so onBind is called on a service that has been set
        // up as the system would set it up.
        ConnectionService connection = Robolectric.buildService(ConnectionService.class).create().get();
        IBinder binder = connection.onBind(new Intent(app, ConnectionService.class));
        // Without this registration the shadow application has no binder to hand to the app's
        // ServiceConnection when it binds ConnectionService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectionService.class),
                binder);
    }
}
