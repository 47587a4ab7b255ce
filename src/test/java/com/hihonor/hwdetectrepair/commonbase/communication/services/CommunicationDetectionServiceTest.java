package com.hihonor.hwdetectrepair.commonbase.communication.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A client binds CommunicationDetectionService, sends its request with a reply messenger and
 * reads the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationDetectionServiceTest {
    private static final int MSG_DETECT = 1;

    private static final int MSG_RSSI_DETECT = 2;

    private static final int REATTACH = 4;

    private static final int IS_DATA_ROAMING_ENABLE = 5;

    private static final int GET_RSSI_FROM_PHONE = 6;

    @Test
    public void rssiRequestIsAnsweredAndEndsItsQueryThread() throws Exception {
        askRssi(Robolectric.setupService(CommunicationDetectionService.class), "CallOperationExecution");
        // the detection engine's copy of the service, which the manifest declares
        askRssi(Robolectric.setupService(
            com.hihonor.detectrepair.detectionengine.detections.function.communication.CommunicationDetectionService.class),
            "CallDetection");
    }

    @Test
    public void roamingAndReattachRequestsFindingNoPhoneForTheSlotAreAnswered() throws Exception {
        // As in the phone process, where PhoneFactory has made its phones; with no data
        // subscription the slot index is -1, for which getPhone returns null.
        Class<?> phoneFactory = Class.forName("com.android.internal.telephony.PhoneFactory");
        ReflectionHelpers.setStaticField(phoneFactory, "sMadeDefaults", true);
        try {
            for (Service service : new Service[] {Robolectric.setupService(CommunicationDetectionService.class),
                Robolectric.setupService(com.hihonor.detectrepair.detectionengine.detections.function
                    .communication.CommunicationDetectionService.class)}) {
                Message roaming = ask(service, Message.obtain(null, IS_DATA_ROAMING_ENABLE));
                assertNotNull(roaming);
                assertEquals(MSG_DETECT, roaming.what);
                assertNotNull(ask(service, Message.obtain(null, REATTACH)));
            }
        } finally {
            ReflectionHelpers.setStaticField(phoneFactory, "sMadeDefaults", false);
        }
    }

    private static void askRssi(Service service, String queryThread) throws Exception {
        // As CommunicationDetectionClient asks: the slot in arg1, the reply messenger in replyTo.
        Message request = Message.obtain(null, GET_RSSI_FROM_PHONE);
        request.arg1 = 0;
        Bundle data = new Bundle();
        data.putString("type", "RSSI");
        request.setData(data);

        Message reply = ask(service, request);
        assertNotNull(reply);
        assertEquals(MSG_RSSI_DETECT, reply.what);
        // A phone without a signal reading answers -255 dBm.
        assertEquals(-255, reply.getData().getInt("RSSI"));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (queryThread.equals(thread.getName())) {
                thread.join(5000L);
                assertFalse("query thread still running", thread.isAlive());
            }
        }
    }

    /**
     * Sends the request to the bound service with a reply messenger and returns the answer, or
     * null when none comes within ten seconds.
     */
    private static Message ask(Service service, Message request) throws Exception {
        Messenger messenger = new Messenger(service.onBind(new Intent()));
        BlockingQueue<Message> replies = new LinkedBlockingQueue<>();
        HandlerThread clientThread = new HandlerThread("client");
        clientThread.start();
        Handler client = new Handler(clientThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
        request.replyTo = new Messenger(client);
        messenger.send(request);

        Message reply = replies.poll(10, TimeUnit.SECONDS);
        clientThread.quitSafely();
        return reply;
    }
}
