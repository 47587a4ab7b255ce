/*
 * Runs interface detection tasks by reflection and turns their records into DetectionResult
 * objects. Each command name gets the task package prefix. The named class is built with (Context,
 * String, int) and handed the current instant message's extra info if there is any, and then its
 * detection method is invoked. Records are grouped by command name, and a name whose runs report
 * different fault IDs is discarded. The rest are converted and appended to the instance's result
 * list, which conductDetect returns.
 */
package com.hihonor.hwdetectrepair.smartnotify.detect;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.task.DetectionTask;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.smartnotify.eventlistener.InstantMessage;
import com.hihonor.hwdetectrepair.smartnotify.manager.SmartNotifyManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The type {@link InterfaceDetectEngine}
 * Runs interface detection tasks by reflection and collects their results.
 */
public class InterfaceDetectEngine {
    private static final String TAG = "InterfaceDetectEngine";

    /**
     * package prefix of the detection task classes
     */
    private static final String TASK_PACKAGE_PREFIX = "com.hihonor.detectrepair.detectionengine.task.";

    /**
     * perform the method of detection task
     */
    private static final String PERFORM_DETECT_METHOD = "performDetectionInner";

    /**
     * set the extra information of task
     */
    private static final String SET_EXTRA_INFO = "setExtraInfo";

    /**
     * initial map size
     */
    private static final int MAP_SIZE = 10;

    /**
     * save the list size of result
     */
    private static final int LIST_SIZE = 10;

    /**
     * save the list of detection result
     */
    private List<DetectionResult> mDetectionResultList = null;

    /**
     * constructor
     */
    public InterfaceDetectEngine() {
        // This list is never cleared, so every conductDetect call on the same instance appends to
        // it and returns earlier results as well.
        mDetectionResultList = new ArrayList<>(LIST_SIZE);
    }

    /**
     * conduct detect
     *
     * @param detectCommands detection commands
     * @param context context
     * @param transId transaction id
     * @param type detection type
     * @return result list
     */
    public List<DetectionResult> conductDetect(List<DetectionCommand> detectCommands,
            @NonNull Context context, @NonNull String transId, int type) {
        // When NullUtil treats the commands as missing, no task runs and the list is returned as
        // it stands.
        if (NullUtil.isNull(detectCommands)) {
            return mDetectionResultList;
        }
        String taskFullName = null;
        Object resultRecordObj;
        Map<String, ResultRecord> resultRecordMap = new HashMap<>(MAP_SIZE);
        List<String> faultDesIdRepeatList = new ArrayList<>(LIST_SIZE);
        for (DetectionCommand command: detectCommands) {
            // A name lands here only after two of its runs disagreed on the fault ID, so any later
            // command with that name is skipped without running.
            if (faultDesIdRepeatList.contains(command.getName())) {
                continue;
            }
            taskFullName = TASK_PACKAGE_PREFIX + command.getName();
            // Null comes back either when the reflective call failed (already logged) or when the
            // task itself returned null.
            resultRecordObj = getInvokeResult(context, transId, type, taskFullName);
            if (resultRecordObj == null) {
                continue;
            }
            Log.i(TAG, resultRecordObj.toString());
            if(!(resultRecordObj instanceof ResultRecord)) {
                continue;
            }
            ResultRecord resultRecord = (ResultRecord)resultRecordObj;
            // The first record for a name is kept; later runs of the same name are only compared
            // against it and never replace it.
            if (!resultRecordMap.containsKey(command.getName())) {
                resultRecordMap.put(command.getName(), resultRecord);
                continue;
            }
            ResultRecord tempResultRecord = resultRecordMap.get(command.getName());

            // A task whose runs report different fault IDs is dropped
            if (tempResultRecord.getFaultId() != null
                    && !(tempResultRecord.getFaultId().equals(resultRecord.getFaultId()))) {
                // Example: three commands named A report fault X, then Y. The first record is
                // stored, the second removes it and blacklists A, and the third is skipped at the
                // top of the loop. If the stored fault ID is null, A is never dropped.
                resultRecordMap.remove(command.getName());
                faultDesIdRepeatList.add(command.getName());
            }
        }
        // Entries come from a HashMap, so the order of the results does not follow the order of
        // the commands.
        getDetectionResultList(resultRecordMap, context);
        return mDetectionResultList;
    }

    private Object getInvokeResult(Context context, String transId, int type, String taskFullName) {
        try {
            Class<?> clazz = Class.forName(taskFullName);
            // The task class must declare exactly this (Context, String, int) constructor, or the
            // NoSuchMethodException branch logs it and null is returned.
            Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class, String.class,
                    Integer.TYPE);
            DetectionTask task = (DetectionTask) constructor.newInstance(context, transId, type);
            // getDeclaredMethod finds only methods declared on the task class itself, not
            // inherited ones. setAccessible below lets a non-public method be invoked. The
            // extra-info setter is looked up with getMethod, so it must be public but may be
            // inherited.
            Method method = clazz.getDeclaredMethod(PERFORM_DETECT_METHOD);
            InstantMessage instantMessage = SmartNotifyManager.getInstance(context)
                    .getInstantMessage();
            // Extra info is applied before the detection method runs, so the task can use it
            // during detection.
            if (instantMessage != null && instantMessage.getExtraInfo() != null) {
                Method setExtraInfoMethod = clazz.getMethod(SET_EXTRA_INFO, String.class);
                setExtraInfoMethod.setAccessible(true);
                Log.i(TAG, "instantMessage.getExtraInfo() = "
                        + instantMessage.getExtraInfo());
                setExtraInfoMethod.invoke(task, instantMessage.getExtraInfo());
            }
            method.setAccessible(true);
            return method.invoke(task);
        } catch (ClassNotFoundException ex) {
            Log.e(TAG, "ClassNotFound");
        } catch (NoSuchMethodException ex) {
            Log.e(TAG, "no such method");
        } catch (IllegalAccessException ex) {
            Log.e(TAG, "illegal access");
        } catch (InstantiationException ex) {
            Log.e(TAG, "instantiation exception");
        } catch (InvocationTargetException ex) {
            Log.e(TAG, "invocation target exception");
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getDetectionResultList(Map<String, ResultRecord> resultRecordMap,
            Context context) {
        for (Map.Entry<String, ResultRecord> entry : resultRecordMap.entrySet()) {
            ResultRecord result = entry.getValue();
            // Every map value is a non-null record that passed the instanceof check, so the empty
            // Optional, and with it a null entry, does not arise here.
            mDetectionResultList.add(getDetectionResult(result, context).orElse(null));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private Optional<DetectionResult> getDetectionResult(ResultRecord resultRecord, Context context) {
        DetectionResult result;
        if (resultRecord != null) {
            result = new DetectionResult();
            result.setFaultDescriptionId(resultRecord.getFaultId());
            result.setSuggestionId(resultRecord.getRepairId());
            result.setRepairId(resultRecord.getRepairItems());
        } else {
            return Optional.empty();
        }
        InstantMessage instantMessage = SmartNotifyManager.getInstance(context).getInstantMessage();
        // The translation arrays are copied only when present, so a result made without an instant
        // message keeps its default arrays.
        if (instantMessage != null && instantMessage.getDetectionResult() != null) {
            int[] faultDescriptionTransArray = instantMessage.getDetectionResult()
                    .getFaultDescriptionTransArray();
            int[] repairSuggestionTransArray = instantMessage.getDetectionResult()
                    .getRepairSuggestionTransArray();
            if (faultDescriptionTransArray != null) {
                result.setFaultDescriptionTransArray(faultDescriptionTransArray);
            }
            if (repairSuggestionTransArray != null) {
                result.setRepairSuggestionTransArray(repairSuggestionTransArray);
            }
            return Optional.ofNullable(result);
        }
        return Optional.ofNullable(result);
    }
}
