/*
 * Manages smart notification pushes as one shared instance. Scheduled detection batches go through
 * a background Handler thread to SmartDetect. An instant message either queries fault text through
 * FaultManager, where DescriptionHandler builds the entity asynchronously, or builds a
 * NotificationEntity directly from its first care policy. Each resulting NotificationPush is sent
 * to a fixed phone-service component and tracked in a shared list. The ServiceCallback set by the
 * hosting service ends the service when there is nothing to send, when extra-info JSON fails to
 * parse, or when the delayed timeout message fires; the timeout also closes and clears every
 * tracked push.
 */
package com.hihonor.hwdetectrepair.smartnotify.manager;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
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
import com.hihonor.hwdetectrepair.commonlibrary.utils.AndroidUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.smartnotify.config.CarePolicy;
import com.hihonor.hwdetectrepair.smartnotify.config.XmlSaxParser;
import com.hihonor.hwdetectrepair.smartnotify.detect.SmartDetect;
import com.hihonor.hwdetectrepair.smartnotify.eventlistener.InstantMessage;
import com.hihonor.hwdetectrepair.smartnotify.local.data.NotificationEntity;
import com.hihonor.hwdetectrepair.smartnotify.push.NotificationPush;
import com.hihonor.hwdetectrepair.smartnotify.service.ServiceCallback;
import com.hihonor.hwdetectrepair.smartnotify.utils.FormatStringUtils;
import com.hihonor.hwdetectrepair.smartnotify.utils.ReportDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能外呼弹窗管理器
 */
public class SmartNotifyManager {
    private static final String TAG = "SmartNotifyManager";

    /**
     * 给数组、list初始化长度
     */
    private static final int LIST_SIZE = 10;

    /**
     * 用于初始化map
     */
    private static final int INIT_MAP_SIZE = 2;
    /**
     * Initial capacity for the lists that hold exactly one NotificationEntity before it is pushed.
     */
    private static final int LIST_SIZE_FOR_ONE = 1;
    private static final int INIT_OF_CAPACITY = 1;
    /**
     * generateExtraInfoForRepair joins these pieces in the order curly start, key, colon, angle
     * start, value, curly end, giving {"KEY":["value"]}.
     */
    private static final String ANGLE_BRACKETS_START = "[\"";
    private static final String CURLY_BRACKETS_START = "{\"";
    private static final String CURLY_BRACKETS_END = "\"]}";
    private static final String COLON = "\":";

    /**
     * Handler中使用 评测成功直接开始外呼的消息
     */
    private static final int MSG_START_NOTIFY = 0;

    /**
     * Handler中使用 评测完成后关闭外呼服务的消息
     */
    private static final int MSG_NOTIFY_COMPLETE = 1;

    /**
     * 拉起服务并等待外呼服务链接上之后取消关闭外呼服务
     */
    private static final int SERVICE_WAIT_FOR_CONNECT = 30 * 1000;

    /**
     * 作为处理返回值中关联的repairId这个字段，处理拼接repairId的大小
     */
    private static final int STRING_BUILDER_SIZE = 16;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed manager.
     */
    private volatile static SmartNotifyManager sManager;
    /**
     * One background thread with its own Looper; messages sent by scheduleNotificationTop and
     * closeSmartServiceAfterTimeLimit are handled on it one at a time, in queue order.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private Context mContext;
    /**
     * Set only by instantNotify. DescriptionHandler and instantTransparentNotifyOfInstantMessage
     * copy it into entities, so it holds the time of the latest instantNotify call, or null if
     * that method never ran.
     */
    private String mDetCloseDate;
    private String mDetectionDate;

    /**
     * 用于保存当前在执行的push
     */
    private CopyOnWriteArrayList<NotificationPush> mNotificationPushList;
    /**
     * Counter changed only by the two broadcast methods and handed out through getMessageCount;
     * nothing in this class reads its value to make a decision.
     */
    private AtomicInteger mMessageCount;

    /**
     * 外呼服务回调，作用是检测完成之后（不论结果）主动断开service，mServiceCallback为service提供，默认为null
     */
    private ServiceCallback mServiceCallback = null;

    /**
     * 即时外呼消息
     */
    private InstantMessage mInstantMessage;

    /**
     * Private, so instances come only from getInstance; starting the thread here means
     * scheduleNotificationTop can post to mHandler right after getInstance returns.
     */
    private SmartNotifyManager(Context context) {
        mNotificationPushList = new CopyOnWriteArrayList<>();
        mMessageCount = new AtomicInteger(0);
        mContext = context;
        initThread();
    }

    /**
     * setInstantMessage
     *
     * @param instantMessage instantMessage
     */
    public void setInstantMessage(InstantMessage instantMessage) {
        this.mInstantMessage = instantMessage;
    }

    /**
     * 获取 mInstantMessage
     *
     * @return instantMessage
     */
    public InstantMessage getInstantMessage() {
        return mInstantMessage;
    }

    /**
     * 设置外呼服务回调
     *
     * @param serviceCallback 服务回调
     */
    public void setCallback(ServiceCallback serviceCallback) {
        mServiceCallback = serviceCallback;
    }

    /**
     * 获取外呼服务回调，供外呼类使用
     *
     * @return 外呼服务回调
     */
    public ServiceCallback getServiceCallback() {
        return mServiceCallback;
    }

    /**
     * 获取外呼消息计数
     *
     * @return 外呼消息计数
     */
    public AtomicInteger getMessageCount() {
        return mMessageCount;
    }

    /**
     * 获取单例
     *
     * @param context 上下文
     * @return SmartNotifyManager
     */
    public static SmartNotifyManager getInstance(@NonNull Context context) {
        // Only the context from the call that creates the instance is stored; contexts passed to
        // later calls are ignored until destroyManager clears sManager.
        if (sManager == null) {
            synchronized (SmartNotifyManager.class) {
                if (sManager == null) {
                    sManager = new SmartNotifyManager(context);
                }
            }
        }
        return sManager;
    }

    /**
     * add push nodes
     * 保存外呼的push，服务超时关闭时逐个关闭这些push
     *
     * @param push 待添加的push
     */
    public void addPush(@NonNull NotificationPush push) {
        // The copy-on-write list lets closeSmartNotifyServiceAfterLimit iterate on the handler
        // thread while other threads add or remove pushes, without a
        // ConcurrentModificationException.
        mNotificationPushList.add(push);
        Log.i(TAG, "push num in add: " + String.valueOf(mNotificationPushList.size()));
    }

    /**
     * Sub new push nodes
     *
     * @param push 待减少的push
     */
    public void subPush(@NonNull NotificationPush push) {
        // Removes the first element equal to push; removing a push that is not in the list leaves
        // the list unchanged.
        mNotificationPushList.remove(push);
        Log.i(TAG, "push num in sub: " + String.valueOf(mNotificationPushList.size()));
    }

    private void initThread() {
        // The null check keeps a second call from starting another thread and replacing mHandler.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new ManagerHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * 销毁管理器的时候关闭所有handler和thread
     */
    public void destroyManager() {
        // Quitting the Looper drops any queued messages, including a pending timeout from
        // closeSmartServiceAfterTimeLimit. Clearing sManager makes the next getInstance build a
        // new manager with a new thread and no ServiceCallback.
        if (sManager != null) {
            mInstantMessage = null;
            sManager.mHandlerThread.quit();
            sManager.mHandler.getLooper().quit();
            sManager = null;
        }
    }

    /**
     * 外呼评测命令下发入口
     *
     * @param batch 下发外呼的list列表
     */
    public void scheduleNotificationTop(@NonNull List<DetectionCommand> batch) {
        // The batch travels as msg.obj and is unpacked on the handler thread by ManagerHandler,
        // which passes it to startNotifyInner.
        Message message = mHandler.obtainMessage(MSG_START_NOTIFY, batch);
        mHandler.sendMessage(message);
    }

    /**
     * 作为开始评测的时候，评测任务的计算器
     * 每来一个任务，计数一次
     */
    public void addMessageCountFromBroadcast() {
        // Atomic increment, so concurrent broadcasts never lose a count.
        mMessageCount.getAndIncrement();
        Log.i(TAG, "current message count : " + mMessageCount);
    }

    /**
     * 作为评测结束时候，评测任务的计算器
     * 每执行一次，消减一次
     */
    public void subMessageCountFromBroadcast() {
        mMessageCount.getAndDecrement();
        Log.i(TAG, "message count when stop service: " + mMessageCount);
    }

    /**
     * 如果出现特殊情况，推送还没执行完，服务就断开需要执行回调
     */
    public void closeSmartServiceAfterTimeLimit() {
        // After 30,000 ms the handler runs closeSmartNotifyServiceAfterLimit. Each call queues its
        // own message, so two calls close the service twice.
        mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_COMPLETE, SERVICE_WAIT_FOR_CONNECT);
    }

    /**
     * 检查是否在GPS外呼白名单中
     * @param instantMessage 外呼数据
     * @return 是否在支持的list中
     */
    public boolean isContainGpsWhite(InstantMessage instantMessage) {
        // A null message is rejected, but a message without extra info is accepted without reading
        // the whitelist.
        if (instantMessage == null) {
            return false;
        }
        if (instantMessage.getExtraInfo() != null) {
            // The whitelist is parsed from config/631.xml under the app data directory on every
            // call; if the parser returns null, the message is accepted.
            XmlSaxParser parser = new XmlSaxParser(mContext);
            List<String> strings = parser
                .parserWhiteList("gps_notify_white_list",
                    AndroidUtils.getAppDataDir(mContext) + "/" + "config", "631.xml");
            if (strings != null && !strings.contains(instantMessage.getExtraInfo())) {
                return false;
            }
        }
        return true;
    }

    /**
     * instantNotify
     *
     * @param instantMessage instantMessage
     */
    public synchronized void instantNotify(@NonNull InstantMessage instantMessage) {
        // Both dates are taken at the start of this call, so the start and end dates later copied
        // into the entity differ by at most the time between the two reads.
        mDetectionDate = DateUtil.getCurrentDateString();
        // The list holds the fault-description id and then the suggestion id;
        // DescriptionHandler.complete later picks the matching texts out of the reply to this
        // query.
        List<String> faultId = new ArrayList<>(LIST_SIZE);
        faultId.add(instantMessage.getDetectionResult().getFaultDescriptionId());
        faultId.add(instantMessage.getDetectionResult().getSuggestionId());
        mDetCloseDate = DateUtil.getCurrentDateString();
        FaultManager faultManager = new FaultManager(mContext);
        faultManager
                .getDescription("1", faultId,
                        new DescriptionHandler(instantMessage, mContext));
        ReportDataUtils.getInstance(mContext)
                .saveBufferData("/faultcheck/getDetectionByCode",
                        "interface");
    }

    /**
     * 透明外呼使用
     *
     * @param entities 外呼实体列表
     * @param instantMessage 外呼对象
     */
    public synchronized void instantTransparentNotify(@NonNull List<NotificationEntity> entities,
                                                      @NonNull InstantMessage instantMessage) {
        // Returns early and logs when NullUtil.isNull reports the list as null or empty.
        if (NullUtil.isNull(entities)) {
            Log.e(TAG, "entities null or isEmpty");
            return;
        }
        if (instantMessage == null) {
            return;
        }
        List<CarePolicy> carePolicies = instantMessage.getCarePolicyList();
        if (NullUtil.isNull(carePolicies)) {
            Log.e(TAG, "carePolicies null or isEmpty");
            return;
        }
        // Only the first care policy is used; any further policies are ignored.
        CarePolicy carePolicy = carePolicies.get(0);
        if (NullUtil.isNull(carePolicy)) {
            Log.e(TAG, "carePolicy null or isEmpty");
            return;
        }
        List<NotificationEntity> notificationEntities = new ArrayList<>(entities.size());
        // The caller's entities are changed in place: the policy overwrites each one's handle
        // type, title and content, so each entity needs a non-null DetectionCommand.
        for (NotificationEntity entity : entities) {
            entity.getDetectionCommand().setHandleType(carePolicy.getHandleType());
            entity.setNotifyTitle(carePolicy.getNotifyTitle());
            entity.setNotifyContent(carePolicy.getNotifyContent());
            notificationEntities.add(entity);
        }
        if (notificationEntities.size() > 0) {
            // Every call creates its own push and tracks it, so the timeout path can close it.
            NotificationPush push = new NotificationPush(mContext, "com.hihonor.phoneservice",
                "com.hihonor.phoneservice.connection.PushNotificationService");
            push.pushSmartNotification(notificationEntities);
            addPush(push);
        }
    }

    /**
     * instantTransparentNotifyOfInstantMessage
     *
     * @param instantMessage instantMessage
     */
    public void instantTransparentNotifyOfInstantMessage(@NonNull InstantMessage instantMessage) {
        if (instantMessage == null) {
            return;
        }
        List<CarePolicy> carePolicies = instantMessage.getCarePolicyList();
        if (NullUtil.isNull(carePolicies)) {
            Log.e(TAG, "carePolicies null or isEmpty");
            return;
        }
        CarePolicy carePolicy = carePolicies.get(0);
        if (NullUtil.isNull(carePolicy)) {
            Log.e(TAG, "carePolicy null or isEmpty");
            return;
        }
        // Builds one entity from the message. The message's own DetectionCommand receives the
        // policy's handle type, so the caller sees that change too.
        NotificationEntity entity = new NotificationEntity();
        entity.setNotifyTitle(carePolicy.getNotifyTitle());
        entity.setNotifyContent(carePolicy.getNotifyContent());
        DetectionCommand newDetectionCommand = instantMessage.getDetectionCommand();
        newDetectionCommand.setHandleType(carePolicy.getHandleType());
        entity.setDetectionCommand(newDetectionCommand);
        entity.setDetectionResult(instantMessage.getDetectionResult());
        // getDetectNumber(3) supplies the transaction id; an empty Optional leaves it null.
        entity.setTransId(Utils.getDetectNumber(3).orElse(null));
        // Dates come from the latest instantNotify call, or stay null if it never ran.
        entity.setDetectionStartDate(mDetectionDate);
        entity.setDetectionEndDate(mDetCloseDate);

        List<NotificationEntity> notificationEntities = new ArrayList<>(LIST_SIZE_FOR_ONE);
        notificationEntities.add(entity);
        NotificationPush push = new NotificationPush(mContext, "com.hihonor.phoneservice",
            "com.hihonor.phoneservice.connection.PushNotificationService");
        push.pushSmartNotification(notificationEntities);
        addPush(push);
    }

    /**
     * 外呼前需要格式化出来一个大纲和内容Map
     *
     * @param faultDetails 获取到的文案列表
     * @param detectionResult 评测结果
     * @return map 具体评测描述
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public Map<String, String> getFormatTitleAndContentMap(@NonNull List<FaultDetail> faultDetails,
                                                           @NonNull DetectionResult detectionResult) {
        // Keys are the result's fault-description id and suggestion id. Example: ids A and B, with
        // details for codes A, B and C, give {A: formatted text of A, B: formatted text of B}; C
        // is skipped. If a code appears twice, the later detail wins. If both ids are equal, the
        // suggestion text overwrites the description text.
        Map<String, String> contentMap = new HashMap<>(INIT_MAP_SIZE);
        for (FaultDetail faultDetail : faultDetails) {
            if (detectionResult.getFaultDescriptionId().equals(faultDetail.getCode())) {
                String faultDescriptionResult = faultDetail.getDetail();
                // When the result carries substitution values, they are boxed into Integer[] and
                // formatted into the detail. A failed format stores null, which
                // DescriptionHandler.complete treats as missing text and stops the service.
                if (detectionResult.getFaultDescriptionTransArray() != null) {
                    Integer[] faultArray = FormatStringUtils
                            .convertIntArrayToInteger(detectionResult.getFaultDescriptionTransArray());
                    faultDescriptionResult = FormatStringUtils
                            .formatString(faultDescriptionResult, faultArray).orElse(null);
                }
                contentMap.put(detectionResult.getFaultDescriptionId(), faultDescriptionResult);
            }
            if (detectionResult.getSuggestionId().equals(faultDetail.getCode())) {
                String suggestionResult = faultDetail.getDetail();
                if (detectionResult.getRepairSuggestionTransArray() != null) {
                    Integer[] repairSuggestionTransArray = FormatStringUtils
                            .convertIntArrayToInteger(detectionResult.getRepairSuggestionTransArray());
                    suggestionResult = FormatStringUtils
                            .formatString(suggestionResult, repairSuggestionTransArray).orElse(null);
                }
                contentMap.put(detectionResult.getSuggestionId(), suggestionResult);
            }
        }
        return contentMap;
    }

    /**
     * Builds the dismiss extra info from the status ("fault_stat") and the "usb_liquid_state"
     * field of the state-info JSON. Example: status "1" and state info {"usb_liquid_state":"x"}
     * give {"fault_stat":"1","usb_liquid_state":"x"}. Empty status and state info give {}.
     */
    private Optional<String> getDismissExtraInfo(InstantMessage instantMessage) {
        JSONObject extraInfo = new JSONObject();
        String stateInfo = instantMessage.getStateInfo();
        try {
            JSONObject jsonObject;
            if (!TextUtils.isEmpty(instantMessage.getStatus())) {
                extraInfo.put("fault_stat", instantMessage.getStatus());
            }
            if (TextUtils.isEmpty(stateInfo)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(stateInfo);
            }
            if (!TextUtils.isEmpty(jsonObject.optString("usb_liquid_state"))) {
                extraInfo.put("usb_liquid_state", jsonObject.optString("usb_liquid_state"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException Error");
            // 解析异常时结束服务
            stopSmartNotifyService();
            return Optional.empty();
        }
        // JSONObject.toString never returns null here, so the Optional is empty only on the
        // parse-failure path.
        return Optional.ofNullable(extraInfo.toString());
    }

    /**
     * Like getDismissExtraInfo but without fault_stat; a non-empty array of auto-remove fault ids
     * is added as the JSON array "auto_remove". Example: ids ["f1"] and empty state info give
     * {"auto_remove":["f1"]}.
     */
    private Optional<String> getPushExtraInfo(InstantMessage instantMessage) {
        JSONObject extraInfo = new JSONObject();
        String[] autoRemoveFaultIds = instantMessage.getAutoRemoveFaultIds();
        String stateInfo = instantMessage.getStateInfo();
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(stateInfo)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(stateInfo);
            }

            if (!TextUtils.isEmpty(jsonObject.optString("usb_liquid_state"))) {
                extraInfo.put("usb_liquid_state", jsonObject.optString("usb_liquid_state"));
            }
            if (autoRemoveFaultIds != null && autoRemoveFaultIds.length > 0) {
                JSONArray autoRemoveFaultIdArray = new JSONArray(autoRemoveFaultIds);
                extraInfo.put("auto_remove", autoRemoveFaultIdArray);
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException Error");
            // 解析异常时结束服务
            stopSmartNotifyService();
            return Optional.empty();
        }
        return Optional.ofNullable(extraInfo.toString());
    }

    /**
     * pushDismissNotification
     *
     * @param instantMessage instantMessage
     */
    public synchronized void pushDismissNotification(InstantMessage instantMessage) {
        // An empty Optional means parsing failed and the service has already been stopped, so
        // there is nothing left to do.
        Optional<String> extraInfoOptional = getDismissExtraInfo(instantMessage);
        String extraInfo = extraInfoOptional.orElse(null);
        if (extraInfo == null) {
            return;
        }
        // Unlike the other push paths, this entity gets no title, content, transaction id or
        // dates; it carries only the extra info, the result and the command.
        NotificationEntity entity = new NotificationEntity();
        entity.setExtraInfo(extraInfo);
        entity.setDetectionResult(instantMessage.getDetectionResult());
        entity.setDetectionCommand(instantMessage.getDetectionCommand());

        List<NotificationEntity> notificationEntities = new ArrayList<>(LIST_SIZE_FOR_ONE);
        notificationEntities.add(entity);
        NotificationPush push = new NotificationPush(mContext, "com.hihonor.phoneservice",
            "com.hihonor.phoneservice.connection.PushNotificationService");
        push.pushSmartNotification(notificationEntities);
        addPush(push);
    }

    /**
     * 生成的extraInfo,格式如下：
     * {"REPAIR_SETTING_GPS_APP_SWITCH":["extraInfo"]}
     */
    private String generateExtraInfoForRepair(List<String> repairId, String extraInfo) {
        // Returns "" unless extraInfo is non-null and some repair id equals
        // REPAIR_SETTING_GPS_APP_SWITCH_ON. Example: ["X", "REPAIR_SETTING_GPS_APP_SWITCH_ON"]
        // with "pkg" gives {"REPAIR_SETTING_GPS_APP_SWITCH":["pkg"]}. The break stops at the first
        // match, so the output holds one entry at most.
        StringBuilder stringBuilder = new StringBuilder(STRING_BUILDER_SIZE);
        if (repairId != null && !repairId.isEmpty() && extraInfo != null) {
            for (String repairInfo : repairId) {
                if ("REPAIR_SETTING_GPS_APP_SWITCH_ON".equals(repairInfo)) {
                    // 拼接字符串
                    stringBuilder.append(CURLY_BRACKETS_START)
                        .append("REPAIR_SETTING_GPS_APP_SWITCH")
                        .append(COLON)
                        .append(ANGLE_BRACKETS_START)
                        .append(extraInfo)
                        .append(CURLY_BRACKETS_END);
                    break;
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Runs on the handler thread; being synchronized, it shares the manager's lock with the public
     * synchronized methods, so a detection start and an instant push never interleave.
     */
    private synchronized void startNotifyInner(List<DetectionCommand> detectionCommandList) {
        if (detectionCommandList == null || detectionCommandList.isEmpty()) {
            // 没有检测任务时直接关闭服务
            stopSmartNotifyService();
            Log.e(TAG, "input list contains no detect task");
            return;
        }

        // 外呼检测命令下发
        SmartDetect smartDetect = new SmartDetect(mContext, detectionCommandList);
        smartDetect.conductDetect();
    }

    /**
     * Non-static inner class, so it calls the outer manager's private methods directly.
     */
    private class ManagerHandler extends Handler {
        ManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "handleMessage : " + msg.what);
            switch (msg.what) {
                case MSG_START_NOTIFY:
                    // Only the container type is checked; the elements are assumed to be
                    // DetectionCommand, and another element type would fail later, when an element
                    // is used.
                    if (msg.obj instanceof List<?>) {
                        List<DetectionCommand> batch = (List<DetectionCommand>) msg.obj;
                        startNotifyInner(batch);
                    } else {
                        Log.e(TAG, "msg args error");
                    }
                    break;
                case MSG_NOTIFY_COMPLETE:
                    closeSmartNotifyServiceAfterLimit();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * closeSmartNotifyService
     * 当外呼并未符合分发条件，直接取消分发，关闭服务
     */
    public synchronized void stopSmartNotifyService() {
        // Only tells the service it is done; the tracked pushes are neither closed nor cleared,
        // unlike the timeout path. Without a callback this does nothing besides logging.
        if (mServiceCallback != null) {
            mServiceCallback.onServiceComplete();
            Log.i(TAG, "stop smart service success");
        } else {
            Log.d(TAG, "stop smart service fail: mServiceCallback is null or mNotificationPushList is not Empty");
        }
    }

    /**
     * 服务连接超时关闭服务
     */
    private synchronized void closeSmartNotifyServiceAfterLimit() {
        // With no callback set, the timeout does nothing and the tracked pushes stay open.
        if (mServiceCallback != null) {
            Log.i(TAG, "service connect time out, closing smart notify service...");
            Log.i(TAG, String.valueOf(mNotificationPushList.size()));
            // Closes every tracked push first, then empties the list so a later timeout does not
            // close them again, and only then reports completion.
            for (NotificationPush push : mNotificationPushList) {
                push.closePush();
            }
            mNotificationPushList.clear();
            mServiceCallback.onServiceComplete();
        }
    }

    /**
     * 文案查询回调接口，在回调函数中展开文案查询
     */
    private class DescriptionHandler implements DescriptionListener {
        /**
         * The message captured when the fault-text query started; complete reads its result,
         * command and extra info once the reply arrives.
         */
        private InstantMessage mInstantMsg;
        private Context mLocalContext;

        private DescriptionHandler(InstantMessage instantMsg, Context context) {
            this.mInstantMsg = instantMsg;
            this.mLocalContext = context;
        }

        /**
         * 回调函数
         *
         * @param faultTreeList 结果
         */
        @Override
        public void complete(List<FaultDetail> faultTreeList) {
            // A missing message returns without stopping the service, whereas a missing result or
            // missing text stops it.
            if (mInstantMsg == null) {
                return;
            }
            DetectionResult detectionResult = mInstantMsg.getDetectionResult();
            if (detectionResult == null) {
                stopSmartNotifyService();
                return;
            }
            NotificationEntity entity = new NotificationEntity();
            Map<String, String> titleAndContent = getFormatTitleAndContentMap(faultTreeList,
                detectionResult);
            // The fault-description text becomes the title and the suggestion text becomes the
            // content.
            String title = titleAndContent.get(detectionResult.getFaultDescriptionId());
            String faultDescription = titleAndContent.get(detectionResult.getSuggestionId());

            // If either text is missing (not in the reply, or its format failed), the service is
            // stopped instead of sending a partial notification.
            if (title == null || faultDescription == null) {
                stopSmartNotifyService();
                return;
            }
            entity.setNotifyTitle(title);
            entity.setNotifyContent(faultDescription);
            entity.setDetectionCommand(mInstantMsg.getDetectionCommand());
            entity.setTransId(Utils.getDetectNumber(3)
                    .orElse(null));
            entity.setDetectionResult(detectionResult);
            entity.setDetectionStartDate(mDetectionDate);
            entity.setDetectionEndDate(mDetCloseDate);
            List<String> repairId = detectionResult.getRepairId();
            String repairExtraInfo = "";
            if (repairId != null && !repairId.isEmpty()) {
                // A non-empty repair extra info is kept in place of the push extra info below; if
                // the push extra info fails, the method returns without sending.
                repairExtraInfo = generateExtraInfoForRepair(repairId, mInstantMsg.getExtraInfo());
                entity.setExtraInfo(repairExtraInfo);
                Log.i(TAG, repairExtraInfo);
            }
            // On a parse failure getPushExtraInfo has already stopped the service, so returning
            // here sends nothing.
            Optional<String> extraInfoOptional = getPushExtraInfo(mInstantMsg);
            String extraInfo = extraInfoOptional.orElse(null);
            if (extraInfo == null) {
                return;
            }
            // generateExtraInfoForRepair also returns "" when the repair ids contain no GPS-switch
            // id; the empty value set above is then replaced by the push extra info.
            if (TextUtils.isEmpty(repairExtraInfo)) {
                entity.setExtraInfo(extraInfo);
            }
            List<NotificationEntity> notificationEntities = new ArrayList<>(LIST_SIZE);
            notificationEntities.add(entity);
            NotificationPush push = new NotificationPush(mLocalContext, "com.hihonor.phoneservice",
                "com.hihonor.phoneservice.connection.PushNotificationService");
            push.pushSmartNotification(notificationEntities);
            addPush(push);
        }

        /**
         * Scenario recognition
         * Up-to-date rule completion callback
         *
         * @param isSuccess Whether the update is successful
         */
        @Override
        public void onUpdate(boolean isSuccess) {
            // Counts a success for the same interface path that instantNotify recorded in the
            // buffered report data.
            if (isSuccess) {
                ReportDataUtils.getInstance(mContext)
                        .addSuccCounts("/faultcheck/getDetectionByCode");
            }
        }
    }
}
