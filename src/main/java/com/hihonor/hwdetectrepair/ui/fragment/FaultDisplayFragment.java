/*
 * Shows the results of a self-detection run as a sorted list of typed items and acts on the user's
 * taps. The fragment arguments supply the results, either as a phone-assistant string or as a
 * serialized SelfDetectResult list. packagingData copies them into CheckResultItem objects, sorts
 * them by view type and removes duplicates. The list is then reported to UserExperienceUtils and
 * shown through ResultRecycleAdapter. Adapter callbacks come back to private methods here: one-tap
 * optimize builds repair requests for RepairTaskManager, whose messages reach FaultDisplayHandler
 * and update the adapter. Setting, suggestion and hotline items open other activities, and the
 * feedback buttons record and upload the user's verdict through FinishBaseFragment.
 */
package com.hihonor.hwdetectrepair.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.activity.FixAdvicesActivity;
import com.hihonor.hwdetectrepair.activity.IntelligentDetection;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.hdc.SharedPreferencesUtil;
import com.hihonor.hwdetectrepair.ui.adapter.CheckResultItem;
import com.hihonor.hwdetectrepair.ui.adapter.ResultRecycleAdapter;
import com.hihonor.hwdetectrepair.utils.FaultDesFormatUtils;
import com.hihonor.hwdetectrepair.utils.FixAdvicesUtils;
import com.hihonor.hwdetectrepair.utils.IntentUtils;
import com.hihonor.hwdetectrepair.utils.JsonUtil;
import com.hihonor.hwdetectrepair.utils.PhoneAssistantUtil;
import com.hihonor.hwdetectrepair.utils.UserExperienceUtils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.parsetask.RepairDiagnosisData;
import com.hihonor.remoterepair.parsetask.RepairRemoteParams;
import com.hihonor.remoterepair.repair.RepairTaskManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 故障详细信息展示界面
 *
 */
public class FaultDisplayFragment extends FinishBaseFragment {
    private static final String TAG = "FaultDisplayFragment";

    /**
     * Argument key for a serialized SelfDetectResult list; it is read only when the
     * "detect_result" string key is absent.
     */
    private static final String RESULT_LIST_FLAG = "resultList";

    private static final String RECORD_LIST_FLAG = "recordList";

    private static final String ALL_CHECK = "ALL_CHECK";

    /**
     * Handle-type strings; getItemViewType maps each to a numeric view type below, with MajorTip
     * sharing 2 with MajorSuggestion and MinorTip sharing 7 with MinorSuggestion.
     */
    private static final String AUTO_REPAIR = "AutoRepair";

    private static final String OPTIMIZING_SETTING = "OptimizingSetting";

    /**
     * Also marks the item whose need-repair list getNeedRepairFaults returns.
     */
    private static final String CUSTOMER_REPAIR = "CustomerRepair";

    private static final String MAJOR_SUGGESTION = "MajorSuggestion";

    private static final String MAJOR_TIP = "MajorTip";

    private static final String MANUAL_REPAIR = "ManualRepair";

    private static final String BOTTOM = "Bottom";

    private static final String MINOR_TIP = "MinorTip";

    private static final String MINOR_ADVICE = "MinorAdvice";

    private static final String MINOR_SUGGESTION = "MinorSuggestion";

    /**
     * View types given to the adapter; compareData sorts ascending by them, so CustomerRepair
     * items (1) come first, MinorAdvice (8) last, and unknown handle types (0) ahead of all.
     */
    private static final int AUTO_REPAIR4 = 4;

    private static final int OPTIMIZING_SETTING3 = 3;

    private static final int MANUAL_REPAIR5 = 5;

    private static final int BOTTOM6 = 6;

    private static final int MINOR_SUGGESTION7 = 7;

    private static final int MINOR_ADVICE8 = 8;

    private static final int CUSTOMER_REPAIR1 = 1;

    private static final int MAJOR_SUGGESTION2 = 2;

    /**
     * Initial capacity for the working lists, not a limit on their size.
     */
    private static final int LIST_SIZE = 10;

    private static final int STRING_BUILDER_SIZE = 16;

    /**
     * Comparator result that orders the first item before the second.
     */
    private static final int FLASH_BACK = -1;

    private static final String JOB_ID = "jobId";

    /**
     * The hotline intent is pinned to this package, so only that app can resolve it.
     */
    private static final String SUPPORT_PKG_NAME = "com.hihonor.phoneservice";

    private static final String SUPPORT_HOT_LINE_URI = "honorphoneservice://dispatchapp/hotline";

    /**
     * Argument key; when it is absent the flag defaults to false.
     */
    private static final String IS_START_FORM_SUPPORT_SERVICE = "isStartFromSupportService";

    private ResultRecycleAdapter mRecycleAdapter;

    /**
     * Created at field initialization with the no-argument Handler constructor, so it is bound to
     * the looper of the thread that constructs the fragment; startRepair passes it to
     * RepairTaskManager.
     */
    private Handler handler = new FaultDisplayHandler(this);

    /**
     * Created on the first suggestion click and reused for later ones.
     */
    private FixAdvicesUtils mFixAdvices;

    // 服务指南中心
    private boolean mIsStartFromSupportService;

    /**
     * This class's own field, hiding the base class field of the same name; onAttach sets both to
     * the same context.
     */
    private Context mContext;

    /**
     * Need-repair faults of the first CustomerRepair item. Set only when a non-empty result list
     * is shown; it stays null otherwise, which isNeedRepair treats as nothing to repair.
     */
    private List<CheckResultItem> mNeedRepairFaults;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.result_check_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Title and border are applied before the argument check, so they take effect even when
        // there are no arguments.
        super.onViewCreated(view, savedInstanceState);
        setActionTitle();
        setRingBorder();
        if (getArguments() == null) {
            Log.e(TAG, "bundle is null");
            return;
        }
        Bundle bundle = getArguments();
        List<SelfDetectResult> resultList = null;
        // The string form takes priority over the serialized list; PhoneAssistantUtil parses it
        // into SelfDetectResult objects.
        if (bundle.containsKey("detect_result")) {
            resultList = PhoneAssistantUtil.getResultFormPhoneAssistant(bundle.getString("detect_result"));
        } else if (bundle
                .containsKey(RESULT_LIST_FLAG) && bundle
                .getSerializable(RESULT_LIST_FLAG) instanceof List) {
            resultList = (List<SelfDetectResult>) bundle.getSerializable(RESULT_LIST_FLAG);
        }
        // Without usable results the RecyclerView gets no layout manager or adapter and stays
        // empty.
        if (resultList == null) {
            return;
        }
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mIsStartFromSupportService = bundle.containsKey(IS_START_FORM_SUPPORT_SERVICE)
                ? bundle.getBoolean(IS_START_FORM_SUPPORT_SERVICE)
                : false;
        // An empty result list also leaves mRecycleAdapter null, so the configuration callback and
        // the handler updates skip their work.
        if (resultList.size() > 0) {
            // 数据重新封装为recycleView的数据格式
            List<CheckResultItem> faultList = packagingData(resultList);
            // 将检测出的故障 传给体验改进组件
            UserExperienceUtils userExperienceUtils = UserExperienceUtils.getInstance(mContext);
            userExperienceUtils.setDetectFaults(faultList);
            userExperienceUtils.startDetection();
            mRecycleAdapter = new ResultRecycleAdapter(mContext, faultList, false, mIsStartFromSupportService);
            // setRestartButton and setClickListener both depend on mRecycleAdapter, so it must be
            // assigned first.
            setRestartButton(bundle);
            setClickListener(mRecycleAdapter);
            recyclerView.setAdapter(mRecycleAdapter);
            mNeedRepairFaults = getNeedRepairFaults(faultList);
        }
    }

    /**
     * Restart is enabled only for the "app_message" detect class; without the key the adapter
     * keeps its own default.
     */
    private void setRestartButton(Bundle bundle) {
        if (bundle.containsKey("detectClass")) {
            mRecycleAdapter.setCanRestart("app_message".equals(bundle.getString("detectClass")));
        }
    }

    /**
     * The title changes only when detectClass is present; any value other than "app_message" gets
     * the generic result title.
     */
    private void setActionTitle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("detectClass")) {
                if ("app_message".equals(bundle.getString("detectClass"))) {
                    ViewUtils.initActionBar(getActivity().getActionBar(), R.string.app_message_receiving_problem);
                } else {
                    ViewUtils.initActionBar(getActivity().getActionBar(), R.string.self_detect_title_result);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Lets the adapter rebuild its views for the new configuration; skipped when no results
        // were shown.
        super.onConfigurationChanged(newConfig);
        if (mRecycleAdapter != null) {
            mRecycleAdapter.updateAdapterView();
        }
    }

    /**
     * setRingBorder description: This interface is used to set the ring border.
     */
    private void setRingBorder() {
        BorderUiUtils.setActionBarPadding(getActivity());
    }

    /**
     * Called from FaultDisplayHandler for each REPAIRCOMPLETE message carrying a RemoteRepairData.
     */
    private void updateAutoRepairUi(RemoteRepairData result) {
        if (mRecycleAdapter != null) {
            mRecycleAdapter.updateViewAfterOptimized(result);
        }
    }

    /**
     * Called from FaultDisplayHandler on the FINISHED message.
     */
    private void updateAutoFinished() {
        if (mRecycleAdapter != null) {
            mRecycleAdapter.updatAutoFinished();
        }
    }

    private void setClickListener(ResultRecycleAdapter adapter) {
        // Each adapter callback is forwarded to a private method of this fragment; clickRepairItem
        // only logs.
        adapter.setMyClickEvent(new ResultRecycleAdapter.MyClickEvent() {
            @Override
            public void clickRepairItem() {
                Log.i(TAG, "I want to repair");
            }

            // 一键优化item
            @Override
            public void clickOptimizeItem(List<SelfDetectResult> result) {
                Log.i(TAG, "clickOptimizeItem resultList size" + result.size());
                beforeRepair(result);
            }

            // 优化设置item
            @Override
            public void clickSettingItem(SelfDetectResult selfDetectResult) {
                clickSetting(selfDetectResult);
            }

            // 查看建议item
            @Override
            public void clickViewSuggestion(SelfDetectResult selfDetectResult) {
                clickSuggestion(selfDetectResult);
            }

            @Override
            public void clickToDial(SelfDetectResult selfDetectResult) {
                Log.i(TAG, "clickToDial selfDetectResult:" + selfDetectResult.toString());
                doDialHotLine();
            }

            @Override
            public void clickResolveItem(final TextView finshView) {
                clickYesButton(finshView);
            }

            @Override
            public void clickUnResolveItem() {
                clickNoButton();
            }

            @Override
            public void restartDetect() {
                restartDetection();
            }
        });
    }

    /**
     * Starts a fresh "app_message" detection under a new UUID job id, then finishes the host
     * activity, which removes the current result screen from the back stack.
     */
    private void restartDetection() {
        Intent intent = new Intent(getActivity(), IntelligentDetection.class);
        intent.putExtra(JOB_ID, Utils.getUuid());
        intent.putExtra("detectClass", "app_message");
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    private void clickYesButton(final TextView finishView) {
        // Both feedback buttons set the same "user_feed_back" preference to true, whatever the
        // answer.
        SharedPreferencesUtil.setBoolean("sp_self_detection", "user_feed_back", true);
        // 上传状态
        upLoadStatus("iscomment", "solved");
        // mFrom 为 2 时关闭当前界面，否则显示感谢语
        if (mFrom == 2) {
            getActivity().finish();
        } else {
            finishView.setText(mContext
                    .getResources()
                    .getString(R.string.self_finish_thunks));
        }
    }

    private void clickNoButton() {
        SharedPreferencesUtil.setBoolean("sp_self_detection", "user_feed_back", true);
        upLoadStatus("iscomment", "unsolved");
        if (mFrom == 2) {
            getActivity().finish();
        } else {
            // 点击"未解决" 跳转FeedBack界面
            startFeedbackActivity();
        }
    }

    /**
     * Opens the hotline screen of the support app through its URI. When that app is not installed,
     * startActivity throws ActivityNotFoundException, which is logged and ignored.
     */
    private void doDialHotLine() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setPackage(SUPPORT_PKG_NAME);
        intent.setData(Uri.parse(SUPPORT_HOT_LINE_URI));
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException exp) {
            Log.e(TAG, "can not get hot line activity");
        }
    }

    /**
     * Returns the need-repair list of the first item whose handle type is CustomerRepair and
     * ignores any later ones. Null input or no match gives a new empty list.
     */
    private List<CheckResultItem> getNeedRepairFaults(List<CheckResultItem> faultList) {
        if (faultList == null) {
            return new ArrayList<>();
        }
        for (CheckResultItem checkResultItem : faultList) {
            if (CUSTOMER_REPAIR.equals(checkResultItem.getHandleType())) {
                return checkResultItem.getNeedRepairFaults();
            }
        }
        return new ArrayList<>();
    }

    private boolean isNeedRepair() {
        return mNeedRepairFaults != null && !mNeedRepairFaults.isEmpty();
    }

    /**
     * With faults to repair, opens the malfunction-repair URI with their description ids joined as
     * TOPIC_CODE; otherwise opens the other-services URI with ALL_CHECK set. Each launch happens
     * only when Utils.hasSystemActivity accepts the intent.
     */
    private void jumpToHardOrSoftActivity() {
        try {
            if (isNeedRepair()) {
                String topicCode = generateFaultsId(mNeedRepairFaults);
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("honorphoneservice://externalapp/malfunctionrepair"));
                intent.putExtra("TOPIC_CODE", topicCode);
                intent.putExtra("from", "check_phone_detect_repair");
                if (Utils.hasSystemActivity(mContext, intent)) {
                    mContext.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("honorphoneservice://dispatchapp/otherservices"));
                intent.putExtra(ALL_CHECK, true);
                if (Utils.hasSystemActivity(mContext, intent)) {
                    mContext.startActivity(intent);
                }
            }
        } catch (android.content.ActivityNotFoundException exp) {
            Log.e(TAG, "startActivity error");
        }
    }

    /**
     * Joins the description ids with commas and no trailing separator: items with ids A, B and C
     * give "A,B,C".
     */
    private String generateFaultsId(List<CheckResultItem> faultsId) {
        StringBuilder stringBuilder = new StringBuilder(STRING_BUILDER_SIZE);
        int i = 0;
        for (CheckResultItem checkResultItem : faultsId) {
            String curFaultDesId = checkResultItem.getFaultDescriptionId();
            if (i == 0) {
                stringBuilder.append(curFaultDesId);
            } else {
                stringBuilder.append(",");
                stringBuilder.append(curFaultDesId);
            }
            i++;
        }
        return stringBuilder.toString();
    }

    /**
     * Turns the tapped results into repair requests, one RepairDiagnosisData per repair id, each
     * associated with the result's package from its handle action. For example, a result with
     * repair ids r1 and r2 and an action naming package p yields two entries, each associated with
     * [p]. Results without repair ids are skipped. A null list starts nothing, but an all-skipped
     * list still calls startRepair with no entries.
     */
    private void beforeRepair(List<SelfDetectResult> list) {
        Log.i(TAG, "before repair.");
        if (list == null) {
            return;
        }
        List<RepairDiagnosisData> diagnosisDataList = new ArrayList<>(LIST_SIZE);
        for (SelfDetectResult resultManager : list) {
            List<String> repairIds = resultManager.getRepairId();
            if (repairIds == null || repairIds.size() == 0) {
                // 没有维修id则跳过
                continue;
            }
            // Left empty when the result has no handle action.
            String pkg = "";
            if (resultManager.getHandleAction() != null) {
                Map<String, String> parseMap = JsonUtil
                        .parseJson(resultManager.getHandleAction());
                pkg = parseMap.get("package");
            }
            // 需要启动远程维修
            for (String repairInfoId : repairIds) {
                RepairDiagnosisData data = new RepairDiagnosisData(repairInfoId);
                List<String> associatedItems = new ArrayList<>(LIST_SIZE);
                associatedItems.add(pkg);
                data.setAssociatedItems(associatedItems);
                diagnosisDataList.add(data);
            }
        }
        startRepair(diagnosisDataList);
    }

    /**
     * Logs each repair id, then passes the list to RepairTaskManager with the transaction id read
     * in FinishBaseFragment.onAttach, start value 0 and this fragment's handler, through which
     * repair messages can reach FaultDisplayHandler.
     */
    private void startRepair(List<RepairDiagnosisData> dataList) {
        for (RepairDiagnosisData repairDiagnosisData : dataList) {
            Log.i(TAG, "repair id:" + repairDiagnosisData.getRemoteField());
        }
        RepairTaskManager.getInstance().startDiagnosisRepair(dataList, mTransactionId, 0, handler);
    }

    /**
     * 为适应各种类型的子项，将原数据封装为RecycleView的数据
     *
     * @param resultList 检测结果列表
     * @return 排序并去重后的子项数据
     */
    private List<CheckResultItem> packagingData(List<SelfDetectResult> resultList) {
        // Each item copies the result's fields, gets its view type from the handle type and starts
        // in the "optimized_no" state.
        List<CheckResultItem> recycleViewResultList = new ArrayList<>(LIST_SIZE);
        if (resultList != null && resultList.size() > 0) {
            for (SelfDetectResult selfDetectResult : resultList) {
                CheckResultItem item = new CheckResultItem();
                item.setHandleType(selfDetectResult.getHandleType());
                item.setAdviseDes(selfDetectResult.getAdviseDes());
                item.setFaultDes(selfDetectResult.getFaultDes());
                item.setFaultDescriptionId(selfDetectResult.getFaultDescriptionId());
                item.setRepairId(selfDetectResult.getRepairId());
                item.setFaultExtraData(selfDetectResult.getFaultExtraData());
                item.setAdviceExtraData(selfDetectResult.getAdviceExtraData());
                item.setSuggestionId(selfDetectResult.getSuggestionId());
                item.setType(getItemViewType(selfDetectResult.getHandleType()));
                item.setClickMore(selfDetectResult.getClickMore());
                item.setHandleAction(selfDetectResult.getHandleAction());
                item.setState("optimized_no");
                recycleViewResultList.add(item);
            }
            // Sorting runs before de-duplication, so among duplicates the copy that sorts first,
            // the one with the lowest view type, is the one kept.
            compareData(recycleViewResultList);
            return removeDuplicateItems(recycleViewResultList);
        } else {
            return recycleViewResultList;
        }
    }

    /**
     * Drops an item when its formatted fault text matches any kept item and its formatted advice
     * text matches any kept item. The two texts are checked against separate lists, so the matches
     * need not come from the same item. With kept items (f1,a1) and (f2,a2), a third item (f1,a2)
     * is dropped, while (f1,a3) is kept.
     */
    private List<CheckResultItem> removeDuplicateItems(List<CheckResultItem> resultList) {
        List<String> faultDes = new ArrayList<>(LIST_SIZE);
        List<String> adviceDes = new ArrayList<>(LIST_SIZE);
        List<CheckResultItem> recycleViewResultList = new ArrayList<>(LIST_SIZE);
        for (CheckResultItem checkResultItem : resultList) {
            String curFaultDes = FaultDesFormatUtils.formatFaultDes(checkResultItem, mContext);
            String curAdvceDes = FaultDesFormatUtils.formatAdvicesDes(checkResultItem, mContext);
            if (faultDes.contains(curFaultDes) && adviceDes.contains(curAdvceDes)) {
                // 重复数据 忽略
                continue;
            } else {
                faultDes.add(curFaultDes);
                adviceDes.add(curAdvceDes);
                recycleViewResultList.add(checkResultItem);
            }
        }
        return recycleViewResultList;
    }

    /*** recycleview 子项布局映射关系 */
    private int getItemViewType(String type) {
        // Handle types not listed here map to 0, which sorts ahead of every known type.
        switch (type) {
            case CUSTOMER_REPAIR:
                return CUSTOMER_REPAIR1;
            case MAJOR_SUGGESTION:
            case MAJOR_TIP:
                return MAJOR_SUGGESTION2;
            case OPTIMIZING_SETTING:
                return OPTIMIZING_SETTING3;
            case AUTO_REPAIR:
                return AUTO_REPAIR4;
            case MANUAL_REPAIR:
                return MANUAL_REPAIR5;
            case BOTTOM:
                return BOTTOM6;
            case MINOR_TIP:
            case MINOR_SUGGESTION:
                return MINOR_SUGGESTION7;
            case MINOR_ADVICE:
                return MINOR_ADVICE8;
            default:
                return 0;
        }
    }

    /*** 通过type值从小到大对子项数据进行排序 */
    private void compareData(List<CheckResultItem> list) {
        // Orders items by ascending view type; for example, types 5, 1, 3 become 1, 3, 5.
        Collections.sort(list, (o1, o2) -> {
            if (o1.getType() < o2.getType()) {
                return FLASH_BACK;
            } else {
                return 1;
            }
        });
    }

    /*** 点击优化设置item的结果 */
    private void clickSetting(SelfDetectResult selfDetectResult) {
        // Opens the component named by the "package" and "activity" keys of the handle-action
        // JSON, with extras that IntentUtils adds for the fault description id. A missing key or
        // an absent activity is only logged.
        if (selfDetectResult == null) {
            Log.e(TAG, "it is not support!");
            return;
        }
        Log.i(TAG, "clickSettingItem selfDetectResult:" + selfDetectResult.toString());
        if (selfDetectResult.getHandleAction() != null) {
            Log.i(TAG, "actionString: " + selfDetectResult.getHandleAction());
            Map<String, String> record = JsonUtil.parseJson(selfDetectResult.getHandleAction());
            String pkg = record.get("package");
            String cls = record.get("activity");
            if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(cls)) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName(pkg, cls);
                    IntentUtils.getIntentExtr(selfDetectResult.getFaultDescriptionId(), intent);
                    startActivity(intent);
                } catch (ActivityNotFoundException exp) {
                    Log.e(TAG, "clickSetting, Activity not found");
                }
            } else {
                Log.e(TAG, "data error!");
            }
        } else {
            Log.e(TAG, "there is not repairId.");
        }
    }

    /*** 点击“查看建议”item的结果 */
    private void clickSuggestion(SelfDetectResult selfDetectResult) {
        // Opens FixAdvicesActivity for the result's fault description id; a null result or a null
        // id is only logged.
        if (selfDetectResult == null) {
            Log.e(TAG, "result is null!");
        } else {
            Log.i(TAG, "clickViewSuggestion selfDetectResult:" + selfDetectResult.toString());
            if (selfDetectResult.getFaultDescriptionId() != null) {
                if (mFixAdvices == null) {
                    mFixAdvices = new FixAdvicesUtils();
                }
                mFixAdvices.startFixAdvicesActivity(mContext, FixAdvicesActivity.class,
                        selfDetectResult.getFaultDescriptionId());
            } else {
                Log.e(TAG, "fault id is null!");
            }
        }
    }

    /**
     * Holds the fragment through a WeakReference, so pending repair messages do not keep it
     * reachable; once it has been collected, messages are dropped.
     */
    private static class FaultDisplayHandler extends Handler {
        WeakReference<FaultDisplayFragment> mFragment;

        FaultDisplayHandler(FaultDisplayFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FaultDisplayFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case RepairRemoteParams.FINISHED:
                    Log.i(TAG, "RepairRemoteParams.FINISHED");
                    fragment.updateAutoFinished();
                    break;
                case RepairRemoteParams.REPAIRCOMPLETE:
                    Log.i(TAG, "RepairRemoteParams.REPAIRCOMPLETE:");
                    Object remoteResult = null;
                    // A REPAIRCOMPLETE whose obj is not a RemoteRepairData ends handling without
                    // any UI update.
                    if (msg.obj instanceof RemoteRepairData) {
                        remoteResult = (RemoteRepairData) msg.obj;
                    }
                    if (remoteResult == null) {
                        return;
                    }
                    RemoteRepairData result = (RemoteRepairData) remoteResult;
                    Log.i(TAG, "RemoteRepairData info :" + result.getRepairId());
                    Log.i(TAG, "RemoteRepairData info :" + result.getRepairResultStr());
                    fragment.updateAutoRepairUi(result);
                    Log.i(TAG, result.getRepairResultStr());
                    break;
                default:
                    Log.i(TAG, "msg.what:" + msg.what);
            }
        }
    }
}
