/*
 * Checks the repair service from a caller's side under Robolectric. With the access permission
 * granted, the binder from onBind is wrapped as the AIDL interface and a repair call changes the
 * global airplane mode setting. With the permission denied, onBind returns null. Each test sets
 * the permission on the application shadow before building the service, so the service's own check
 * sees the intended state.
 */
package com.hihonor.remoterepair.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import com.huawei.remoterepair.IRepairAidlInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * A bound caller repairs a setting through the repair service's AIDL interface.
 */
@RunWith(RobolectricTestRunner.class)
public class RepairServiceTest {
    private static final String PERMISSION = "com.huawei.hwdetectrepair.SMART_NOTIFY_ACCESS";

    @Test
    public void boundCallerRepairsAirplaneModeSetting() throws RemoteException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSION);
        // Airplane mode starts off (0), so the final value of 1 can only come from a successful
        // repair call.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        IBinder binder = Robolectric.buildService(RepairService.class, new Intent()).create().get()
                .onBind(new Intent());
        // The binder comes straight from the service in the same process, so asInterface returns
        // the service's own implementation and calls run directly with no proxy in between.
        IRepairAidlInterface repair = IRepairAidlInterface.Stub.asInterface(binder);

        // Both calls ask for the same item. With an empty JSON extra the call returns false; the
        // next call differs only in carrying detect_type "1" and returns true, so the outcome
        // depends on that field.
        assertFalse(repair.repairItem("d1", Collections.singletonList("REPAIR_SETTING_AIRPLANE_MODE"),
                "t1", "{}"));
        assertTrue(repair.repairItem("d1", Collections.singletonList("REPAIR_SETTING_AIRPLANE_MODE"),
                "t1", "{\"detect_type\":\"1\"}"));
        // The default of -1 keeps a missing setting from passing as either 0 or 1.
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, -1));
    }

    @Test
    public void callerWithoutPermissionIsNotBound() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSION);
        // A denied permission yields no binder at all, rather than a binder that refuses calls.
        assertNull(Robolectric.buildService(RepairService.class, new Intent()).create().get()
                .onBind(new Intent()));
    }
}
