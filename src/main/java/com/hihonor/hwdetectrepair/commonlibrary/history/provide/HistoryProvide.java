/*
 * A stateless static entry point that routes each kind of history record to its handler:
 * Bluetooth, GPS JSON, GPS, Wi-Fi, jank, temperature, battery, BSD and camera. Each method checks
 * its inputs for null, gets the matching handler through that handler's getInstance() and forwards
 * the record. When a check fails, the call returns without doing anything and gives no exception
 * or result. The class keeps no fields that change, so the calls need no particular order.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.provide;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.service.HandleThermalDubaiInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.battery.HandleBatteryInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.bt.HandleBtHiViewInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.camera.HandleCameraInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.gps.HandleGpsHiViewInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi.HandleWifiHiViewInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hwrepairhelper.HandleBsdInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.jank.HandleJankInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.filesystem.gps.HandleGpsJsonInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.BatteryInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.BsdInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.BtHiViewInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.CameraEventInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.GpsHiViewInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.GpsJsonInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.JankInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.TemperatureInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.WifiHiViewInfo;

public class HistoryProvide {
    private static final String TAG = "HistoryProvide";

    private static final int EMUI8_INT = 8;

    private static final double VERSION_O = 8.0;

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private HistoryProvide() {
    }

    /**
     * eventId is forwarded as given; no range check is done at this level.
     */
    public static void setBtHiviewInfo(Context context, int eventId, BtHiViewInfo btHiViewInfo) {
        if ((context != null) && (btHiViewInfo != null)) {
            HandleBtHiViewInfo handleBtHiViewInfo = HandleBtHiViewInfo.getInstance();
            handleBtHiViewInfo.setBtHiViewInfo(context, eventId, btHiViewInfo);
        }
    }

    /**
     * The context is null-checked but is not forwarded. Only the GPS JSON record reaches the
     * handler, yet a null context still blocks the call.
     */
    public static void setGpsJsonInfo(Context context, GpsJsonInfo gpsJsonInfo) {
        if ((context != null) && (gpsJsonInfo != null)) {
            HandleGpsJsonInfo handleGpsJsonInfo = HandleGpsJsonInfo.getInstance();
            handleGpsJsonInfo.setGpsJsonInfo(gpsJsonInfo);
        }
    }

    public static void setGpsHiviewInfo(Context context, int id, int state,
                                        GpsHiViewInfo gpsHiViewInfo) {
        if ((context != null) && (gpsHiViewInfo != null)) {
            HandleGpsHiViewInfo handleGpsHiViewInfo =
                    HandleGpsHiViewInfo.getInstance();
            handleGpsHiViewInfo.setGpsHiViewInfo(context, id, state, gpsHiViewInfo);
        }
    }

    public static void setWifiHiviewInfo(Context context, int id, WifiHiViewInfo wifiHiViewInfo) {
        if ((context != null) && (wifiHiViewInfo != null)) {
            HandleWifiHiViewInfo handleWifiHiViewInfo = HandleWifiHiViewInfo.getInstance();
            handleWifiHiViewInfo.setWifiHiViewInfo(context, id, wifiHiViewInfo);
        }
    }

    public static void setJankInfo(Context context, int maxStartCountceil, JankInfo jankInfo) {
        if ((context != null) && (jankInfo != null)) {
            HandleJankInfo handleJankInfo = HandleJankInfo.getInstance();
            handleJankInfo.setJankInfo(context, maxStartCountceil, jankInfo);
        }
    }

    /**
     * Unlike setJankInfo, this method accepts maxStartCountceil but does not forward it. Only the
     * context and the temperature record reach the thermal handler, so the value has no effect
     * here.
     */
    public static void setTemperatureInfo(Context context, int maxStartCountceil, TemperatureInfo temperatureInfo) {
        if ((context != null) && (temperatureInfo != null)) {
            HandleThermalDubaiInfo handleThermalDubaiInfo = HandleThermalDubaiInfo.getInstance();
            handleThermalDubaiInfo.setTemperatureInfo(context, temperatureInfo);
        }
    }

    /**
     * Both battery overloads use the same null guard; this one forwards without a time value, and
     * the other also passes curTime on to the handler.
     */
    public static void setBatteryInfo(Context context, int caseType, BatteryInfo batteryInfo) {
        if ((context != null) && (batteryInfo != null)) {
            HandleBatteryInfo handleBatteryInfo = HandleBatteryInfo.getInstance();
            handleBatteryInfo.setBatteryInfo(context, caseType, batteryInfo);
        }
    }

    public static void setBatteryInfo(Context context, int caseType, BatteryInfo batteryInfo, double curTime) {
        if ((context != null) && (batteryInfo != null)) {
            HandleBatteryInfo handleBatteryInfo = HandleBatteryInfo.getInstance();
            handleBatteryInfo.setBatteryInfo(context, caseType, batteryInfo, curTime);
        }
    }

    /**
     * This is the only method without a Context, so only the record is null-checked before the
     * record and eventId go to the BSD handler.
     */
    public static void setBsdInfo(int eventId, BsdInfo bsdInfo) {
        if (bsdInfo != null) {
            HandleBsdInfo handleBsdInfo = HandleBsdInfo.getInstance();
            handleBsdInfo.setBsdInfo(eventId, bsdInfo);
        }
    }

    /**
     * testType is forwarded unchanged together with the context and the camera record.
     */
    public static void setCameraInfo(Context context, int testType, CameraEventInfo cameraEventInfo) {
        if ((context != null) && (cameraEventInfo != null)) {
            HandleCameraInfo handleCameraInfo = HandleCameraInfo.getInstance();
            handleCameraInfo.setCameraInfo(context, testType, cameraEventInfo);
        }
    }
}
