/*
 * Switches either the Bluetooth adapter or Bluetooth tethering to the requested state, returning
 * "true" or a JSON failure result. performRepairTaskResult picks the path from the repair type.
 * For tethering, isStateHealthyInTethering stores the wanted state in mIsOpenShare, seeds mIsOpen
 * with its opposite, asks for a PAN profile proxy, and then polls mIsFinished for up to three
 * seconds. The service listener calls setBluetoothTethering and isTetheringOn on the proxy through
 * reflection, stores the read-back state in mIsOpen, and sets mIsFinished. The waiting code
 * reports success only when the read-back matches the request.
 */
package com.hihonor.remoterepair.repair;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.AirModePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Repair task that switches Bluetooth on or off (TYPE_BLUETOOTH) or sets Bluetooth tethering
 * through the PAN profile proxy (TYPE_BLUETOOTH_TETHERING); state 1 means on and state 0 means off.
 */
public class BluetoothSwitchTask extends RepairTask {
    private static final String TAG = BluetoothSwitchTask.class.getSimpleName();

    private static final String TETHERING_ON = "isTetheringOn";

    private static final String SET_BLUETOOTH_TETHERING = "setBluetoothTethering";

    private static final String BLUETOOTH_PAN_STRING = "android.bluetooth.BluetoothPan";

    /**
     * Profile id passed to getProfileProxy; the proxy it yields is treated as an instance of the
     * BluetoothPan class named above.
     */
    private static final int BLUETOOTH_PAN = 5;

    /**
     * Upper bound in milliseconds for the polling loop in isStateHealthyInTethering.
     */
    private static final int TIME_OUT = 3000;

    private Context mContext;

    /**
     * Holds the proxy from onServiceConnected; it is cleared to null again on disconnect.
     */
    private AtomicReference<Object> mBluetoothPan = new AtomicReference<>();

    /**
     * Requested tethering state: true for state 1, false for state 0; any other state leaves the
     * previous value.
     */
    private boolean mIsOpenShare = false;

    /**
     * Tethering state read back from the proxy, compared against mIsOpenShare to decide success.
     */
    private boolean mIsOpen = false;

    /**
     * Written by the listener and read by the polling loop, so it is volatile to make the write
     * visible across threads.
     */
    private volatile boolean mIsFinished = false;

    public BluetoothSwitchTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new AirModePreProcessor(data, context);
        mContext = context;
    }

    @Override
    protected String performRepairTaskResult() {
        boolean result = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "bluetooth adapter is null");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "fail", "199201000");
        }

        // TYPE_BLUETOOTH turns the adapter on or off; TYPE_BLUETOOTH_TETHERING sets tethering. Any
        // other type leaves result false, which is reported as a failure.
        if (mData.getType() == RemoteRepairData.TYPE_BLUETOOTH) {
            if (mData.getState() == 1) {
                // enable() and disable() return whether the state change was started, so "true"
                // means the switch was requested, not that it finished.
                result = bluetoothAdapter.enable();
            } else if (mData.getState() == 0) {
                result = bluetoothAdapter.disable();
            } else {
                Log.e(TAG, "Repair type error");
            }
        } else if (mData.getType() == RemoteRepairData.TYPE_BLUETOOTH_TETHERING) {
            result = isStateHealthyInTethering(bluetoothAdapter);
        } else {
            Log.e(TAG, "performRepairTaskResult do nothing");
        }

        if (!result) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                    "199201000");
        }
        // Only reached with result true, so this is always the string "true".
        return String.valueOf(result);
    }

    private boolean isStateHealthyInTethering(BluetoothAdapter bluetoothAdapter) {
        if (mData.getState() == 1) {
            mIsOpenShare = true;
        } else if (mData.getState() == 0) {
            mIsOpenShare = false;
        } else {
            Log.e(TAG, "Repair type error");
        }

        // Seeding mIsOpen with the opposite of the request makes the comparison fail unless the
        // callback really reads back the wanted state, for example after a reflection exception.
        mIsOpen = !mIsOpenShare;
        // If the proxy cannot be requested, success is false, the loop never runs and the method
        // returns false at once.
        boolean success = bluetoothAdapter.getProfileProxy(mContext,
                mProfileServiceListener, BLUETOOTH_PAN);
        long time = System.currentTimeMillis();
        // 等待代理连接回调完成，超时则返回失败
        while (success && (System.currentTimeMillis() - time <= TIME_OUT)) {
            if (mIsFinished) {
                // Example: request on gives mIsOpenShare true and mIsOpen seeded false; if
                // isTetheringOn then returns true, this yields true, otherwise false.
                return (mIsOpenShare == mIsOpen);
            }
        }

        // Reached when the proxy request failed or 3000 ms passed without the callback finishing.
        return false;
    }

    private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, @NonNull BluetoothProfile proxy) {
            Log.i(TAG, "onServiceConnected");
            mBluetoothPan.set(proxy);
            try {
                Object ptMobileDataManager = mBluetoothPan.get();
                Class<?> clazz = Class.forName(BLUETOOTH_PAN_STRING);
                if (ptMobileDataManager != null) {
                    Method methodIsTetheringOn = clazz.getMethod(TETHERING_ON);
                    Method methodSetBluetoothTethering = clazz.getMethod(SET_BLUETOOTH_TETHERING,
                            boolean.class);
                    methodSetBluetoothTethering.invoke(ptMobileDataManager, mIsOpenShare);
                    // The reflective result is unboxed from Boolean into mIsOpen, which the
                    // waiting loop compares with the request.
                    mIsOpen = (Boolean) methodIsTetheringOn.invoke(ptMobileDataManager);
                }
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "methodIsTetheringOn ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "methodIsTetheringOn NoSuchMethodException");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "methodIsTetheringOn IllegalAccessException");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "methodIsTetheringOn InvocationTargetException");
            }

            // Set after the try block so the waiting loop stops even when any of the reflective
            // steps threw.
            mIsFinished = true;
        }

        @Override
        public void onServiceDisconnected(int arg0) {
            Log.i(TAG, "onServiceDisconnected");
            mBluetoothPan.set(null);
        }
    };
}
