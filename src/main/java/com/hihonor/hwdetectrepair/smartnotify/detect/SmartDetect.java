/*
 * Runs smart-notification detection and pushes notifications for its findings. conductDetect
 * splits the commands into fault-tree and interface tasks, removing repeated names, and runs each
 * group through its own engine. Only results carrying both a fault description ID and a suggestion
 * ID are kept, and each is matched to a command by fault ID to form a NotificationEntity. The
 * entities then go either straight to the manager's transparent-message path or to a fault
 * description request, whose callback fills titles and pushes them. Every path with nothing to
 * notify stops the smart notify service.
 */
package com.hihonor.hwdetectrepair.smartnotify.detect;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.hihonor.hwdetectrepair.commonlibrary.faultdescription.DescriptionListener;
import com.hihonor.hwdetectrepair.commonlibrary.faultdescription.FaultDetail;
import com.hihonor.hwdetectrepair.commonlibrary.faultdescription.FaultManager;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.smartnotify.eventlistener.InstantMessage;
import com.hihonor.hwdetectrepair.smartnotify.local.data.NotificationEntity;
import com.hihonor.hwdetectrepair.smartnotify.manager.SmartNotifyManager;
import com.hihonor.hwdetectrepair.smartnotify.push.NotificationPush;
import com.hihonor.hwdetectrepair.smartnotify.utils.ReportDataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * smart detect management
 *
 */
public class SmartDetect {
    private static final String TAG = "SmartDetect";

    private static final String FAULT_TREE_TEST_TYPE = "FaultTree";

    private static final String INTERFACE_TEST_TYPE = "InterfaceTest";

    private static final int LIST_SIZE = 10;

    /**
     * context
     */
    protected Context mContext;

    /**
     * push instance
     */
    private NotificationPush mNotifyPush = null;

    /**
     * the select detect items
     */
    private List<DetectionCommand> mDetectIds = null;

    /**
     * save detection results
     */
    private List<DetectionResult> mDetectionResultList = null;

    /**
     * start date of detection
     */
    private String mDetectionDate;

    /**
     * end date of detection
     */
    private String mDetCloseDate;

    /**
     * Constructor
     *
     * @param context context
     * @param detectIds detection commands
     */
    public SmartDetect(@NonNull Context context, @NonNull List<DetectionCommand> detectIds) {
        mContext = context;
        mDetectIds = detectIds;
        // Results accumulate here across conductDetect calls, because nothing in this class clears
        // the list.
        mDetectionResultList = new ArrayList<>(LIST_SIZE);
        initPusher();
    }

    /**
     * The pusher is created once per instance, aimed at the phone service package and its push
     * service. It is reused for the push in DescriptionHandler and then registered with the
     * manager.
     */
    private void initPusher() {
        String packageName = "com.hihonor.phoneservice";
        String basicServiceUri = "com.hihonor.phoneservice.connection.PushNotificationService";
        mNotifyPush = new NotificationPush(mContext, packageName, basicServiceUri);
    }

    /**
     * conduct detects
     *
     * <code>
     * SmartDetect smartDetect = new SmartDetect(context, detectIds);
     * smartDetect.conductDetect();
     * </code>
     *
     */
    public void conductDetect() {
        List<DetectionCommand> faultTreeTasks = new ArrayList<>(LIST_SIZE);
        List<DetectionCommand> interfaceTasks = new ArrayList<>(LIST_SIZE);
        // Both timestamps are taken inside conductDetect and copied into every entity, so
        // getNotifyEntity gives correct dates only on this path.
        mDetectionDate = DateUtil.getCurrentDateString();
        for (DetectionCommand detectionIndex : mDetectIds) {
            if (detectionIndex == null) {
                continue;
            }
            String name = detectionIndex.getName();
            Log.i(TAG, name);
            // A command of any other type is ignored. Within a group the first command with a
            // given name wins, but the same name may appear once in each group.
            if (FAULT_TREE_TEST_TYPE.equals(detectionIndex.getType())
                    && !isDuplicatedTask(faultTreeTasks, name)) {
                faultTreeTasks.add(detectionIndex);
            }
            if (INTERFACE_TEST_TYPE.equals(detectionIndex.getType())
                    && !isDuplicatedTask(interfaceTasks, name)) {
                interfaceTasks.add(detectionIndex);
            }
        }

        // This variable is reused for both groups, which is safe only because each group's results
        // are filtered into mDetectionResultList before it is overwritten.
        List<DetectionResult> detectionResultList = null;
        if (faultTreeTasks.size() != 0) {
            for (DetectionCommand detection : faultTreeTasks) {
                Log.i(TAG, Arrays.toString(detection.getFaultId()));
            }
            FaultTreeInstance faultTree = new FaultTreeInstance(mContext);
            detectionResultList = faultTree.getSmartNotifyDetectionResult(faultTreeTasks);
            if (detectionResultList != null) {
                filterDetectionResult(detectionResultList);
            }
        }

        if (interfaceTasks.size() != 0) {
            // The transaction ID comes from Utils.getDetectNumber(3), or null when absent, and 2
            // is passed as the detection type to each task's constructor.
            detectionResultList = new InterfaceDetectEngine().conductDetect(interfaceTasks,
                    mContext, Utils.getDetectNumber(3).orElse(null), 2);
            if (detectionResultList != null) {
                filterDetectionResult(detectionResultList);
            }
        }
        for (DetectionResult result: mDetectionResultList) {
            Log.i(TAG,"result: " + result.getFaultDescriptionId()
                    + " " + result.getSuggestionId());
        }
        mDetCloseDate = DateUtil.getCurrentDateString();
        handleDetectResult();
    }

    /**
     * keep only results that have both a fault description id and a suggestion id
     *
     * @param detectionResultList new detect result
     */
    private void filterDetectionResult(List<DetectionResult> detectionResultList) {
        // Example: a result whose fault description ID is set but whose suggestion ID is null or
        // empty is dropped, and so are null entries.
        for (DetectionResult result: detectionResultList) {
            if (result != null && !TextUtils.isEmpty(result.getFaultDescriptionId())
                    && !TextUtils.isEmpty(result.getSuggestionId())) {
                mDetectionResultList.add(result);
            }
        }
    }

    /**
     * check the detection item is duplicated
     * @param detectionIndexList detection index list
     * @param interfaceDetectionName detection index
     * @return true if a task with this name is already in the list
     */
    private boolean isDuplicatedTask(List<DetectionCommand> detectionIndexList,
            String interfaceDetectionName) {
        for (DetectionCommand detectionIndex : detectionIndexList) {
            if (interfaceDetectionName != null
                    && interfaceDetectionName.equals(detectionIndex.getName())) {
                return true;
            }
        }
        return false;
    }


    private void handleDetectResult() {
        SmartNotifyManager manager = SmartNotifyManager.getInstance(mContext);
        // The list is created in the constructor, so in practice this branch fires only when no
        // result survived filtering.
        if (mDetectionResultList == null || mDetectionResultList.isEmpty()) {
            Log.e(TAG, "detection result is null");
            manager.stopSmartNotifyService();
            return;
        }

        List<NotificationEntity> notifyList = getNotifyEntities(mDetectIds, mDetectionResultList);
        if (NullUtil.isNull(notifyList)) {
            manager.stopSmartNotifyService();
            return;
        }
        InstantMessage instantMessage = manager.getInstantMessage();
        // On the transparent-message path the manager notifies directly, without any description
        // lookup, and the report buffer is saved before returning.
        if (instantMessage != null && instantMessage.isFromTransparentMessage()) {
            manager.instantTransparentNotify(notifyList, instantMessage);

            ReportDataUtils.getInstance(mContext).saveBufferData("/faultcheck/getDetectionByCode",
                    "interface");
            return;
        }
        // Both IDs of each entity are requested together, the fault description ID and then the
        // suggestion ID, because complete() needs one as the title and the other as the content.
        List<String> faultIds = new ArrayList<>(LIST_SIZE);
        for (NotificationEntity notification: notifyList) {
            DetectionResult result = notification.getDetectionResult();
            Log.i(TAG, "notify id: " + result.getFaultDescriptionId()
                    + "--suggest id: " + result.getSuggestionId());
            faultIds.add(result.getFaultDescriptionId());
            faultIds.add(result.getSuggestionId());
        }
        DescriptionHandler descriptionHandler = new DescriptionHandler(notifyList);

        FaultManager manager1 = new FaultManager(mContext);
        // The report buffer below is saved as soon as this call returns in this code, independent
        // of what DescriptionHandler later receives.
        manager1.getDescription("1", faultIds, descriptionHandler);

        ReportDataUtils.getInstance(mContext).saveBufferData("/faultcheck/getDetectionByCode",
                "interface");
    }

    private List<NotificationEntity> getNotifyEntities(List<DetectionCommand> detectionIndexList,
                                                       List<DetectionResult> detectionResultList) {
        List<NotificationEntity> notifyList = new ArrayList<>(LIST_SIZE);
        if (detectionIndexList == null || detectionResultList == null) {
            return notifyList;
        }
        // Each result is tried against every command, and a command already used by an entity
        // counts as a duplicate. Example: C1 has fault IDs [F1, F2] and C2 has [F1]. A result with
        // F1 takes C1, and C2 is then skipped because its first ID, F1, equals C1's first ID.
        for (DetectionResult result: detectionResultList) {
            for (DetectionCommand detectionIndex : detectionIndexList) {
                // Skip duplicated detect IDS
                if (detectionIndex == null || isDuplicated(notifyList, detectionIndex)) {
                    continue;
                }
                String[] detectedIds = detectionIndex.getFaultId();
                if (detectedIds == null || result.getFaultDescriptionId() == null) {
                    continue;
                }

                NotificationEntity notification = getNotifyEntity(result, detectionIndex,
                        detectedIds);

                // getNotifyEntity returns an entity with no result when none of the command's
                // fault IDs matched, and that case is detected here.
                if (notification.getDetectionResult() == null) {
                    continue;
                }
                notifyList.add(notification);
            }
        }
        return notifyList;
    }

    private NotificationEntity getNotifyEntity(DetectionResult result,
                                               DetectionCommand detectionIndex,
                                               String[] detectedIds) {
        NotificationEntity notification = new NotificationEntity();
        // Matching is exact string equality against any of the command's fault IDs; the first
        // match fills the entity and the loop stops.
        for (String id: detectedIds) {
            if (!result.getFaultDescriptionId().equals(id)) {
                continue;
            }
            notification.setDetectionResult(result);
            notification.setDetectionCommand(detectionIndex);
            // A fresh transaction ID is fetched for each entity rather than shared across the
            // batch.
            notification.setTransId(Utils.getDetectNumber(3).orElse(null));
            notification.setDetectionStartDate(mDetectionDate);
            notification.setDetectionEndDate(mDetCloseDate);
            break;
        }
        return notification;
    }

    private boolean isDuplicated(List<NotificationEntity> notificationEntityList,
                                 DetectionCommand detectionIndex) {
        String[] faultIds = detectionIndex.getFaultId();
        // A command with no fault IDs is never a duplicate; with an empty array it also never
        // matches in getNotifyEntity, so it never yields an entity.
        if (faultIds == null || faultIds.length == 0) {
            return false;
        }
        for (NotificationEntity notification : notificationEntityList) {
            DetectionCommand command= notification.getDetectionCommand();
            // Both commands have at least one fault ID here; only the first element is compared.
            if (faultIds[0].equals(command.getFaultId()[0])) {
                return true;
            }
        }
        return false;
    }

    /**
     * fills notification titles and contents from fault descriptions and pushes them
     */
    private class DescriptionHandler implements DescriptionListener {
        /**
         * Holds the entities built before the description request, so complete() can filter them
         * once the details arrive.
         */
        private List<NotificationEntity> mNotifyList = null;

        private DescriptionHandler(List<NotificationEntity> notifyList) {
            mNotifyList = notifyList;
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void complete(List<FaultDetail> faultDetails) {
            List<NotificationEntity> filteredNotifyList = new ArrayList<>(LIST_SIZE);
            SmartNotifyManager manager = SmartNotifyManager.getInstance(mContext);
            for (NotificationEntity notification : mNotifyList) {
                DetectionResult result = notification.getDetectionResult();
                if (result == null) {
                    continue;
                }
                // The manager builds a map keyed by ID; the title is looked up by the fault
                // description ID and the content by the suggestion ID, and an entity missing
                // either is dropped.
                Map<String, String> descriptionInfo
                        = manager.getFormatTitleAndContentMap(faultDetails, result);
                String title = descriptionInfo.get(result.getFaultDescriptionId());
                String content = descriptionInfo.get(result.getSuggestionId());
                if (title == null || content == null) {
                    continue;
                }
                notification.setNotifyTitle(title);
                notification.setNotifyContent(content);
                filteredNotifyList.add(notification);
            }
            // All surviving entities are pushed in one call and the pusher is then registered with
            // the manager; if none survive the service is stopped, as on the other empty paths.
            if (filteredNotifyList.size() > 0) {
                mNotifyPush.pushSmartNotification(filteredNotifyList);
                manager.addPush(mNotifyPush);
            } else {
                manager.stopSmartNotifyService();
            }
        }

        @Override
        public void onUpdate(boolean isSuccess) {
            // Only a successful update increments the success counter for the detection endpoint;
            // a failure records nothing here.
            if (isSuccess) {
                ReportDataUtils.getInstance(mContext).addSuccCounts(
                        "/faultcheck/getDetectionByCode");
            }
        }
    }
}
