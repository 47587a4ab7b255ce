/*
 * Plays the PC side of the service-desk link over real loopback sockets, sending fixed ASCII
 * messages with send and reading fixed-length replies with read. The refusal test starts
 * ConnectManagerService and walks its handshake, in which each step is acknowledged with the
 * six-byte "..OK..". connect retries until the service accepts on PORT. The platform test checks
 * that a board property set before create is what PlatformUtils reports, then restores it. The
 * fault-tree test skips the service and runs ThreadReadWriterIoSocket on a socket pair made by its
 * own ServerSocket.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemProperties;

import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The service listens for the service-desk PC; a PC that cannot sign the nonce with the key is
 * refused and no field test starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectManagerServiceTest {
    private static final int PORT = 7100;

    /**
     * Serves as the timeout of each connect attempt, the overall retry deadline in connect and the
     * socket read timeout, so a silent peer fails the test instead of hanging it.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    @Test
    public void pcWithoutKeyIsRefused() throws Exception {
        // startCommand(0, 1) follows create, in the order Android calls them, with flags 0 and
        // start id 1.
        ServiceController<ConnectManagerService> controller =
                Robolectric.buildService(ConnectManagerService.class, new Intent()).create().startCommand(0, 1);
        try (Socket pc = connect()) {
            pc.setSoTimeout(TIMEOUT_MILLIS);
            OutputStream out = pc.getOutputStream();
            InputStream in = pc.getInputStream();
            send(out, "REQ_CREATE_CONNECT");
            // Replies are read by exact byte count: "..OK.." is six bytes, and a wrong count would
            // block until the timeout or leave bytes for the next read.
            assertEquals("..OK..", read(in, 6));
            send(out, "REQ_CLIENT_VERIFY");
            assertEquals("..OK..", read(in, 6));
            send(out, "..OK..");
            // After the PC's acknowledgement the service answers with an eight-digit nonce for the
            // PC to sign.
            String nonce = read(in, 8);
            assertTrue(nonce.matches("[0-9]{8}"));
            // The answer is a fixed string rather than a signature made with the key, so
            // verification must fail.
            send(out, "bm90IGEgc2lnbmF0dXJl");
            // Eight bytes are read and "..FAIL.." is exactly eight, so the prefix check covers the
            // whole reply.
            assertTrue(read(in, 8).startsWith("..FAIL.."));
        } finally {
            // Destroying in finally runs even when an assertion fails, so the service does not
            // outlive this test.
            controller.destroy();
        }
        // A refused PC must not lead to any started activity, which is how the test sees that no
        // field test began.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void platformSetAtStartIsSeenByPlatformUtils() {
        // Set before create so the service sees this board value when it is created.
        SystemProperties.set("ro.board.platform", "kirin970");
        ServiceController<ConnectManagerService> controller =
                Robolectric.buildService(ConnectManagerService.class, new Intent()).create();
        try {
            assertTrue(PlatformUtils.isHisi());
        } finally {
            controller.destroy();
            // The property is cleared and setPltFormInfo run again, so later tests in the same JVM
            // see the platform worked out from the empty value and not from kirin970.
            SystemProperties.set("ro.board.platform", "");
            CommonUtils.setPltFormInfo(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void faultTreeFileIsSavedIntoItsNotYetMadeFolder() throws Exception {
        // Sets up the log directories so getFaultTreeDir resolves; the fault-tree folder itself is
        // not made here.
        ParametersUtils.initLogFileDir(RuntimeEnvironment.getApplication());
        // Port 0 picks a free port and a backlog of 1 is enough for the one PC socket; accept
        // gives the phone end that the receiver reads from.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket pc = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
                Socket phone = server.accept()) {
            pc.setSoTimeout(TIMEOUT_MILLIS);
            ThreadReadWriterIoSocket io = new ThreadReadWriterIoSocket(RuntimeEnvironment.getApplication(), phone);
            // processSendFaultTreeFile blocks on the socket, so it runs on its own thread while
            // this thread plays the PC.
            Thread receiver = new Thread(io::processSendFaultTreeFile);
            receiver.start();
            OutputStream out = pc.getOutputStream();
            InputStream in = pc.getInputStream();
            // The exchange is an initial OK, then the file name, the size as text and the content,
            // each acknowledged; "3" is the byte count of "zip".
            assertEquals("..OK..", read(in, 6));
            send(out, "FaultTree.zip");
            assertEquals("..OK..", read(in, 6));
            send(out, "3");
            assertEquals("..OK..", read(in, 6));
            send(out, "zip");
            assertEquals("..OK..", read(in, 6));
            // Waits for the receiver before the sockets close so it can finish writing; join just
            // returns after the timeout, and the file check below catches a receiver that did not
            // finish.
            receiver.join(TIMEOUT_MILLIS);
        }
        // The saved file must hold exactly the bytes sent, inside the folder the receiver had to
        // make.
        assertEquals("zip", new String(Files.readAllBytes(
                Paths.get(ParametersUtils.getFaultTreeDir(), "FaultTree.zip")), StandardCharsets.UTF_8));
    }

    /**
     * Tries every 100 ms until the service accepts, because its listener may not be up yet when
     * startCommand returns.
     */
    private static Socket connect() throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress("127.0.0.1", PORT), TIMEOUT_MILLIS);
                return socket;
            } catch (IOException e) {
                // The deadline is checked only after a failed attempt, and one attempt can itself
                // last up to TIMEOUT_MILLIS.
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("service is not listening", e);
                }
                Thread.sleep(100L);
            }
        }
    }

    /**
     * Flushing after each message keeps the peer from waiting on bytes still held in a buffer.
     */
    private static void send(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Loops because one read may return fewer bytes than asked; at end of stream it returns what
     * arrived, so a closed socket shows up as a short string in the assertion rather than as an
     * exception.
     */
    private static String read(InputStream in, int length) throws IOException {
        byte[] buffer = new byte[length];
        int read = 0;
        while (read < length) {
            int count = in.read(buffer, read, length - read);
            if (count < 0) {
                break;
            }
            read += count;
        }
        return new String(buffer, 0, read, StandardCharsets.UTF_8);
    }
}
