/*
 * Robolectric test that binds InquireSnService, calls inquireSnTask through its AIDL stub with a
 * listener, and checks that the listener hears exactly one NOT_EXIST_SN_TASK when the wait elapses
 * without an answer.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.connection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.hihonor.hwdetectrepair.remotediagnosis.InquireSnTaskManager;
import com.huawei.hwdetectrepair.remotediagnosis.ISnTaskInterface;
import com.huawei.hwdetectrepair.remotediagnosis.ITaskBySnListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A bound caller asks for the SN task through the service's AIDL interface.
 */
@RunWith(RobolectricTestRunner.class)
public class InquireSnServiceTest {
    @Test
    public void boundCallerHearsNoTaskWhenServerGivesNoAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, InquireSnService.class.getName());
        IBinder binder = Robolectric.buildService(InquireSnService.class, intent).create().get().onBind(intent);
        // The binder comes from the service's own onBind, so the interface calls straight into the
        // service in this process.
        ISnTaskInterface service = ISnTaskInterface.Stub.asInterface(binder);
        // Collects every code the listener hears; using a list means a second or missing callback
        // also fails the equality check.
        List<Integer> results = new ArrayList<>();

        service.inquireSnTask(new ITaskBySnListener.Stub() {
            @Override
            public void taskBySnResult(int errorCode) {
                results.add(errorCode);
            }
        });
        // Moves the looper clock forward by InquireSnTaskManager.REMOTE_QUIRE_TIME, so delayed
        // messages due within that span run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InquireSnTaskManager.REMOTE_QUIRE_TIME));

        assertEquals(List.of(InquireSnTaskManager.NOT_EXIST_SN_TASK), results);
    }
}
