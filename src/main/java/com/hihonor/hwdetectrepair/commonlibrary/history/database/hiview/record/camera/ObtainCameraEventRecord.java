package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.camera;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ObtainCameraEventRecord {
    private static final String TAG = "ObtainCameraEventRecord";

    private ObtainCameraEventRecord() {
    }

    /**
     * Get camera event records of one event id
     *
     * @param listEvents events grouped by event id
     * @param eventId    eventId
     * @return records of the event with repeated happen times removed, empty when there are none
     */
    public static List<CameraEventRecord> getCameraEventRecord(@NonNull Map<Integer, List<Event>> listEvents,
                                                               int eventId) {
        // Always returns a list, empty when the event id is absent or its event list is null.
        List<CameraEventRecord> cameraEventResult = new ArrayList<>(30);
        if (NullUtil.isNull(listEvents) || !listEvents.containsKey(eventId)
                || NullUtil.isNull(listEvents.get(eventId))) {
            return cameraEventResult;
        }
        List<Event> events = listEvents.get(eventId);
        // Events without parameter JSON are skipped. Each remaining event becomes one record
        // carrying its occurrence time.
        for (Event event : events) {
            JSONObject json = event.getParamJson().orElse(null);
            if (json == null) {
                continue;
            }
            CameraEventRecord record = new CameraEventRecord(json, event.getOccurrenceTime());
            cameraEventResult.add(record);
        }
        // Only the last record of each happen time is kept, so callers count distinct times rather
        // than raw events.
        CameraEventUtil.cleanRepeatData(cameraEventResult);
        return cameraEventResult;
    }
}
