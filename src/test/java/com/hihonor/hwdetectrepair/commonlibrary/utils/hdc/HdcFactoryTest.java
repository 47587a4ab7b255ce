/*
 * Starts a local HTTP server on a free port, points the analytics SDK at it, reports one feedback
 * event through HdcFactory, and checks the posted body. The handler queues each request body so
 * the test thread can wait for the first one with a timeout; read turns the request stream into a
 * UTF-8 string for that.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils.hdc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.hihonor.bd.accesscloud.AccessCloudSDK;
import com.hihonor.hwdetectrepair.smartnotify.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A feedback click reported through HdcFactory reaches the analytics server.
 */
@RunWith(RobolectricTestRunner.class)
public class HdcFactoryTest {
    @Test
    public void feedbackReportReachesAnalyticsServer() throws IOException, InterruptedException {
        // Global builds never report.
        SystemProperties.set("ro.config.hw_optb", "156");
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which getAddress reads back when the SDK URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dap/batchReport", exchange -> {
            bodies.add(read(exchange.getRequestBody()));
            // A length of -1 sends the headers with no response body, and closing the exchange
            // ends the reply.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // The app's start has set the SDK up with the real report host; point it here.
            AccessCloudSDK.init("http://127.0.0.1:" + server.getAddress().getPort() + "/dap/batchReport",
                    RuntimeEnvironment.getApplication(), 99, 3);
            HdcFactory.getInstance().reportUserFeedback(R.string.smfault_820001047,
                    Collections.singletonMap("score", "5"));
            AccessCloudSDK.flush();

            // poll returns null if no body arrives within 20 seconds, and assertNotNull turns that
            // into a failure.
            String body = bodies.poll(20, TimeUnit.SECONDS);
            assertNotNull(body);
            // Each check passes the body as its message, so a failure prints what was actually
            // posted.
            assertTrue(body, body.contains("VIEW_CLICK"));
            assertTrue(body, body.contains("\"score\":\"5\""));
        } finally {
            // Stopping with a delay of 0 in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Reads in 1024-byte chunks until read returns -1 at end of stream, writing only the len
        // bytes that each call filled.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
