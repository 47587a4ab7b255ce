/*
 * Shows the outcome of a detection run as a list and reports the user's feedback. onViewCreated
 * takes the records and results either from a "detect_result" JSON string (the phone-assistant
 * path) or from the serialized "recordList" and "resultList" arguments. It builds a name-to-icon
 * map and hands copies of both lists to a ResultDetectionAdapter. The adapter's callbacks lead
 * back here. Resolve and unresolve upload an "iscomment" status through the base class, repair
 * opens the result-check fragment, and recheck restarts quick detection. While the phone-assistant
 * flag is set, a next button groups the records by status and sends them as JSON to an external
 * activity.
 */
package com.hihonor.hwdetectrepair.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.activity.IntelligentDetectResultActivity;
import com.hihonor.hwdetectrepair.activity.QuickIntelligentDetection;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneAssistantSPUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.hwdetectrepair.config.FullRecyclerView;
import com.hihonor.hwdetectrepair.records.DetectionRecord;
import com.hihonor.hwdetectrepair.ui.adapter.ResultDetectionAdapter;
import com.hihonor.hwdetectrepair.utils.PhoneAssistantUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result Page.
 */
public class DetectionResultFragment extends FinishBaseFragment {
    /**
     * recordList
     */
    private static final String RECORDLIST_FLAG = "recordList";
    /**
     * resultList
     */
    private static final String RESULT_LIST_FLAG = "resultList";

    /**
     * Initial capacity of the icon map. addData puts 20 entries, so the map grows past this size.
     */
    private static final int LIST_SIZE = 10;

    private Context mContext;
    private FullRecyclerView mRecy;
    private ResultDetectionAdapter mDetectionAdapter;
    // 布局中Item控件与mItemIconMap中的匹配使用
    private Map<String, DetectionResultItem> mItemIconMap = new HashMap<>(LIST_SIZE);
    /**
     * Both lists stay null until onViewCreated finds them, and dealRecord iterates them without a
     * null check.
     */
    private ArrayList<DetectionRecord> mRecordList = null;
    private List<SelfDetectResult> resultList = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.result_detection_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title and action-bar padding are set before the argument checks, so they apply even
        // when the list is never built.
        ViewUtils.initActionBar(getActivity().getActionBar(), R.string.self_detect_title_result);
        setRingBorder();
        Bundle bundle = getArguments();
        // With no arguments, the method returns before any adapter or listener is created.
        if (bundle == null) {
            return;
        }
        boolean isFromPhoneAssistant = false;
        if (bundle.containsKey("detect_result")) {
            isFromPhoneAssistant = true;
            // Both lists are parsed from the same JSON string. Afterwards the phone-assistant and
            // single-test flags are cleared.
            mRecordList = PhoneAssistantUtil.getRecordFormPhoneAssistant(bundle.getString("detect_result"));
            resultList = PhoneAssistantUtil.getResultFormPhoneAssistant(bundle.getString("detect_result"));
            PhoneAssistantSPUtil.setFromPhoneAssistant(false);
            PhoneAssistantSPUtil.setIsSingleTest(false);
        } else {
            if (bundle.containsKey(RECORDLIST_FLAG)
                    && bundle.getSerializable(RECORDLIST_FLAG) instanceof ArrayList) {
                mRecordList = (ArrayList<DetectionRecord>) bundle.getSerializable(RECORDLIST_FLAG);
            }
            if (mRecordList == null) {
                return;
            }
            if (bundle.containsKey(RESULT_LIST_FLAG)
                    && bundle.getSerializable(RESULT_LIST_FLAG) instanceof List) {
                resultList = (List<SelfDetectResult>) bundle.getSerializable(RESULT_LIST_FLAG);
            }
            if (resultList == null) {
                return;
            }
        }

        initView(view);
        // The adapter gets new ArrayLists, so changes it makes to them do not reach mRecordList or
        // resultList, which dealRecord reads later.
        mDetectionAdapter = new ResultDetectionAdapter(mContext, new ArrayList<>(mRecordList),
                new ArrayList<>(resultList), mItemIconMap, isFromPhoneAssistant);
        setClickListener(mDetectionAdapter);
        mRecy.setAdapter(mDetectionAdapter);
        initListener(view);
    }

    private void initListener(View view) {
        // Repair only acts when the host is an IntelligentDetectResultActivity. In any other
        // activity the click does nothing.
        mDetectionAdapter.setOnItemRepairClickListener(() -> {
            Activity activity = getActivity();
            boolean isResultActivity = activity instanceof IntelligentDetectResultActivity;
            if (isResultActivity) {
                ((IntelligentDetectResultActivity) activity).skipResultCheckFragment();
            }
        });
        mDetectionAdapter.setOnSkipReCheckClickListener(() -> {
            // Recheck replaces the current activity with QuickIntelligentDetection, adding a
            // "from" extra when the phone-assistant flag is set.
            Intent intent = new Intent(getActivity(), QuickIntelligentDetection.class);
            if (PhoneAssistantSPUtil.getFromPhoneAssistant()) {
                intent.putExtra("from", "check_phone_assistant_device_right");
            }
            getActivity().startActivity(intent);
            getActivity().finish();
        });
        Button nextButton = view.findViewById(R.id.bt_next);
        // The next button shows only while the phone-assistant flag is set. Pressing it sends the
        // report, then clears the flag.
        if (!PhoneAssistantSPUtil.getFromPhoneAssistant()) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setOnClickListener(v -> {
                dealRecord();
                PhoneAssistantSPUtil.setFromPhoneAssistant(false);
            });
        }
    }

    /**
     * Sorts records by status: 2 goes to "normal", 3 to "abnormal" and -1 to "undetect". Any other
     * status ends the method before anything is sent. For example, statuses [2, 3, -1] give one
     * entry in each array, while [2, 0] sends nothing.
     */
    private void dealRecord() {
        ArrayList<String> normal = new ArrayList<>();
        ArrayList<String> abnormal = new ArrayList<>();
        ArrayList<String> undetect = new ArrayList<>();
        for (DetectionRecord record : mRecordList) {
            if (record.getStatus() == 2) {
                normal.add(record.toJsonString());
            } else if (record.getStatus() == 3) {
                abnormal.add(record.toJsonString());
            } else if (record.getStatus() == -1) {
                undetect.add(record.toJsonString());
            } else {
                return;
            }
        }
        ArrayList<String> abnormalResult = new ArrayList<>();
        // Every SelfDetectResult goes into "abnormal_result", whatever its content.
        for (SelfDetectResult result : resultList) {
            abnormalResult.add(result.toJsonString());
        }
        JSONObject json = new JSONObject();
        // A JSONException is only printed. The intent still carries the keys put before the
        // failure.
        try {
            json.put("normal", new JSONArray(normal));
            json.put("abnormal", new JSONArray(abnormal));
            json.put("undetect", new JSONArray(undetect));
            json.put("abnormal_result", new JSONArray(abnormalResult));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The report goes out as a VIEW intent on a custom-scheme URI, with the JSON under
        // "detect_result". It starts only if Utils.hasSystemActivity accepts the intent. A missing
        // handler is logged, not thrown.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse("honorphoneservice://externalapp/phoneinspectreport");
        intent.setData(uri);
        intent.putExtra("detect_result", json.toString());
        try {
            if (Utils.hasSystemActivity(mContext, intent)) {
                mContext.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e("DetectionResultFragment", "can not get phone assistant activity");
        }
    }

    private void initView(View view) {
        mRecy = view.findViewById(R.id.recyclerView);
        // The size is marked fixed and nested scrolling is turned off. addData then fills the icon
        // map that the adapter is built with right after.
        mRecy.setHasFixedSize(true);
        mRecy.setNestedScrollingEnabled(false);
        mRecy.setLayoutManager(new LinearLayoutManager(mContext));
        addData();
    }

    private void addData() {
        // The map is rebuilt from empty. Each key below is the same string passed to its item's
        // constructor.
        mItemIconMap.clear();
        DetectionResultItem callItem =
                new DetectionResultItem(R.drawable.icon_list_call, "call");
        DetectionResultItem systemPerformanceItem = new DetectionResultItem(R.drawable.icon_list_system,
                "system_performance");
        DetectionResultItem gravityItem =
                new DetectionResultItem(R.drawable.icon_list_gravity, "gravity");
        DetectionResultItem chargeItem =
                new DetectionResultItem(R.drawable.icon_list_charge, "charge");
        DetectionResultItem bluetoothItem =
                new DetectionResultItem(R.drawable.icon_list_bluetooth, "bluetooth");
        DetectionResultItem wifiItem =
                new DetectionResultItem(R.drawable.icon_list_wifi, "wifi");
        DetectionResultItem proximityItem =
                new DetectionResultItem(R.drawable.icon_list_distance, "proximity");
        DetectionResultItem keyboardItem =
                new DetectionResultItem(R.drawable.icon_list_key, "keyboard");
        DetectionResultItem fingerPrintItem =
                new DetectionResultItem(R.drawable.icon_list_fingerprint, "finger_print");
        DetectionResultItem microPhoneItem =
                new DetectionResultItem(R.drawable.ic_microphone_gray, "micro_phone");
        DetectionResultItem nfcItem =
                new DetectionResultItem(R.drawable.icon_list_nfc, "nfc");
        DetectionResultItem loudSpeakerItem =
                new DetectionResultItem(R.drawable.ic_speaker_gray, "loud_speaker");
        DetectionResultItem telephoneReceiverItem =
                new DetectionResultItem(R.drawable.ic_receiver_gray, "telephone_receiver");
        DetectionResultItem fingerTouchItem = new DetectionResultItem(R.drawable.icon_list_fingertouch_quick,
                "finger_touch");
        DetectionResultItem flashLightItem = new DetectionResultItem(R.drawable.ic_flash_light_gray,
                "flash_light");
        DetectionResultItem frontCameraItem =
                new DetectionResultItem(R.drawable.ic_frontcamera_gray, "front_camera");
        DetectionResultItem rearCameraItem =
                new DetectionResultItem(R.drawable.ic_rearcamera_gray, "rear_camera");
        DetectionResultItem vibratorItem =
                new DetectionResultItem(R.drawable.icon_list_vibrator, "vibrator");
        DetectionResultItem lightItem =
                new DetectionResultItem(R.drawable.icon_list_light, "light");
        DetectionResultItem chargingMmiItem =
                new DetectionResultItem(R.drawable.icon_list_charging, "charging_mmi");

        // Twenty entries in all; the keys are the item names above.
        mItemIconMap.put("call", callItem);
        mItemIconMap.put("system_performance", systemPerformanceItem);
        mItemIconMap.put("gravity", gravityItem);
        mItemIconMap.put("charge", chargeItem);
        mItemIconMap.put("bluetooth", bluetoothItem);
        mItemIconMap.put("wifi", wifiItem);
        mItemIconMap.put("proximity", proximityItem);
        mItemIconMap.put("keyboard", keyboardItem);
        mItemIconMap.put("finger_print", fingerPrintItem);
        mItemIconMap.put("micro_phone", microPhoneItem);
        mItemIconMap.put("nfc", nfcItem);
        mItemIconMap.put("loud_speaker", loudSpeakerItem);
        mItemIconMap.put("telephone_receiver", telephoneReceiverItem);
        mItemIconMap.put("finger_touch", fingerTouchItem);
        mItemIconMap.put("flash_light", flashLightItem);
        mItemIconMap.put("front_camera", frontCameraItem);
        mItemIconMap.put("rear_camera", rearCameraItem);
        mItemIconMap.put("vibrator", vibratorItem);
        mItemIconMap.put("light", lightItem);
        mItemIconMap.put("charging_mmi", chargingMmiItem);
    }

    /**
     * 设置操作栏的边框内边距
     */
    private void setRingBorder() {
        BorderUiUtils.setActionBarPadding(getActivity());
    }

    private void setClickListener(ResultDetectionAdapter adapter) {
        adapter.setMyClickEvent(new ResultDetectionAdapter.MyClickEvent() {
            @Override
            public void clickResolveItem() {
                DetectionResultFragment.this.clickYesButton();
            }

            @Override
            public void clickUnResolveItem() {
                DetectionResultFragment.this.clickNoButton();
            }
        });
    }

    /**
     * Uploads advice "solved" under tag "iscomment". When mFrom is 2 the host activity closes;
     * otherwise the page stays.
     */
    private void clickYesButton() {
        upLoadStatus("iscomment", "solved");
        if (mFrom == 2) {
            getActivity().finish();
        }
    }

    /**
     * Uploads advice "unsolved" the same way. When mFrom is 2 the host activity closes; otherwise
     * the feedback activity opens.
     */
    private void clickNoButton() {
        // 保存状态
        upLoadStatus("iscomment", "unsolved");
        if (mFrom == 2) {
            getActivity().finish();
        } else {
            startFeedbackActivity();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter is null when onViewCreated returned early. Otherwise it refreshes its views
        // for the new configuration.
        if (mDetectionAdapter != null) {
            mDetectionAdapter.updateAdapterView();
        }
    }

    /**
     * 项目图标
     */
    public static class DetectionResultItem {
        /**
         * Only the drawable id is kept; the constructor's name argument is not stored.
         */
        int mDrawableRes;

        DetectionResultItem(int resDrawable, String name) {
            mDrawableRes = resDrawable;
        }

        public int getmDrawableRes() {
            return mDrawableRes;
        }
    }
}
