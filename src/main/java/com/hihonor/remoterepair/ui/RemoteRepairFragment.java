/*
 * Lets a user choose which remote repair items to run. On creation it reads the launching intent's
 * extras on a worker thread and turns each requested field code into a RemoteRepairData entry.
 * Each entry is sorted into an unsupported list or a displayable list. The finished list is posted
 * to RepairHandler, which fills the list adapter and, when every field is unsupported, relabels
 * the host's buttons and reports the optimized state through CallBack. getSelectedList gathers
 * checked and unsupported items and leaves the unchecked ones for noChecked, so noChecked must be
 * called after it.
 */
package com.hihonor.remoterepair.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.utils.SmsRepairUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.hihonor.hwdetectrepair.commonlibrary.connection.NetError;
import com.hihonor.hwdetectrepair.commonlibrary.utils.AppStoreInfoUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.remoterepair.R;
import com.hihonor.remoterepair.parsetask.ParsePreprocessedData;
import com.hihonor.remoterepair.parsetask.ParseRepairTask;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repairutil.AppInstalledSingle;
import com.hihonor.remoterepair.repairutil.AssociatedAppUtil;
import com.hihonor.remoterepair.repairutil.ContactRepairUtil;
import com.hihonor.remoterepair.repairutil.FunctionMap;
import com.hihonor.remoterepair.repairutil.InputMethodUtil;
import com.hihonor.remoterepair.repairutil.MutualSettingUtil;
import com.hihonor.remoterepair.repairutil.ThreadUtil;
import com.hihonor.remoterepair.ui.adapter.RepairItemAdapter;
import com.hihonor.remoterepair.upload.RepairResultSaver;
import com.huawei.android.os.SystemPropertiesEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * repair fragment
 */
@SuppressLint("ValidFragment")
public class RemoteRepairFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = RemoteRepairFragment.class.getSimpleName();

    /**
     * Initial detect type, which stays in place when the extra JSON is absent or lacks
     * "detect_type".
     */
    private static final int DEFAULT_VALUE = -1;

    private static final int DEFAULT_LIST_SIZE = 10;

    private static final int DEFAULT_MAP_SIZE = 16;

    /**
     * These four setting keys are the only fields filterForSuperMode lets through to preprocessing
     * while super power save mode is on.
     */
    private static final String NAVIDOCK_SWITCH = "REPAIR_SETTING_NAVIDOCK_SWITCH";

    private static final String GPS_SWITCH = "REPAIR_SETTING_GPS_SWITCH";

    private static final String BLUETOOTH_SWITCH = "REPAIR_SETTING_BLUETOOTH_SWITCH";

    private static final String DATACON_SWITCH = "REPAIR_SETTING_DATACON_SWITCH";

    private static final String EMPTY_STRING = "";

    /**
     * Android's JSONObject.optString returns this text for a JSON null, so parseResponse treats it
     * like an absent name.
     */
    private static final String STRING_NULL = "null";

    private static final String KEY_NAME = "name";

    /**
     * Display-action flags: a preprocessing result of 0 puts an item in the unsupported list, and
     * any other value puts it in the display list. Both values are also passed to the adapter as
     * its list mode.
     */
    public static final int UNSUPPORT_FLAG = 0;

    public static final int NORMAL_FLAG = 1;

    /**
     * The only message code RepairHandler handles; its obj carries the parsed field list.
     */
    private static final int MSG_REPAIR_FIELD_LIST = 0;

    private static final int BUTTON_LIST_SIZE = 2;

    /**
     * 存储需要修复的项数据。
     */
    private ArrayList<RemoteRepairData> mRepairFieldList;

    /**
     * 存储签约不支持修复的项信息。
     */
    private List<RemoteRepairData> mUnsupportedLists = new ArrayList<>(DEFAULT_LIST_SIZE);

    /**
     * Entries whose display action is not UNSUPPORT_FLAG. These are the items the user can check
     * and uncheck.
     */
    private List<RemoteRepairData> mDisplayLists = new ArrayList<>(DEFAULT_LIST_SIZE);

    /**
     * 存储所有修复项信息。
     */
    private Map<String, RemoteRepairData> mRepairDataMap;

    /**
     * 存储要修复的项。
     */
    private String[] mRemoteFields;

    /**
     * 存储是否SuperSaveMode。
     */
    private boolean mIsSuperSaveMode = false;

    /**
     * 存储上传flag项。
     */
    private int mDetectType = DEFAULT_VALUE;

    /**
     * Read from the "faultCode" key of the extra JSON, and left null if "detect_type" is missing,
     * because getInt throws first.
     */
    private String mFaultCode;

    private String mHandleType;

    /**
     * 存储上传事务id。
     */
    private String mTransactionId;

    /**
     * 存储数据预处理类。
     */
    private ParsePreprocessedData mPreprocessedData;

    /**
     * 存储数据预处理流程。
     */
    private FunctionMap<String> mPreprocessedDataMap;

    /**
     * Runs getExtraInformation through ThreadUtil, so intent parsing and preprocessing stay out of
     * onCreate.
     */
    private ParseRunnable mParseRunnable;

    private Context mContext;

    /**
     * Created when the fragment is constructed, so it uses that thread's looper. It holds the
     * fragment only weakly.
     */
    private Handler mHandler = new RepairHandler(this);

    private ListView mRepairList;

    private ProgressDialog mProgressDialog;

    private Activity mActivity;

    private RepairItemAdapter mAdapter;

    /**
     * True only after initView creates the adapter, and cleared by showRepairList, so items can be
     * toggled only until results are shown.
     */
    private boolean mIsClickable = false;

    /**
     * Rebuilt on every getSelectedList call with the displayable items left unchecked, and read by
     * noChecked.
     */
    private List<RemoteRepairData> mNoCheckedLists = new ArrayList<>(DEFAULT_LIST_SIZE);

    private ParseRepairTask mParseRepairTask;

    private CallBack mCallBack;

    /**
     * Inflated once and reused by onCreateView across view re-creation.
     */
    private View mView;

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must already be attached here, because its application context and intent
        // are both read from it. The intent is read later, on the parsing thread.
        mActivity = getActivity();
        mContext = mActivity.getApplicationContext();
        mParseRepairTask = ParseRepairTask.getInstances();
        mRepairDataMap = mParseRepairTask.getRepairMap();
        mPreprocessedData = new ParsePreprocessedData();
        mPreprocessedDataMap = mPreprocessedData.getPreprocessedDatas();
        // Read once, so a later change of super power save mode does not affect this fragment's
        // filtering.
        mIsSuperSaveMode = SystemPropertiesEx.getBoolean("sys.super_power_save", false);
        mParseRunnable = new ParseRunnable();
        ThreadUtil.execute(mParseRunnable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter exists only after onCreateView, so an earlier configuration change has no
        // group views to adjust.
        if (mAdapter != null) {
            FoldScreenUtils.updateViewListMargins(getActivity(), mAdapter.getMarginsUpdateGroupViewList(), FoldScreenUtils.MarginsType.DEFAULT_PADDING_START, FoldScreenUtils.MarginsType.DEFAULT_PADDING_END);
        }
    }

    private void setRepairFieldListInView() {
        // When every requested field is unsupported, the left button reads cancel and the right
        // one offers more service support, in place of starting a repair.
        if (isOptimized()) {
            mCallBack.sendOptimizedState(true);
            Button leftButton = mActivity.findViewById(R.id.id_cancel);
            Button rightButton = mActivity.findViewById(R.id.id_start);
            leftButton.setText(R.string.rr_common_cancel);
            rightButton.setText(R.string.rr_more_service_support);
            List<Button> btList = new ArrayList<>(BUTTON_LIST_SIZE);
            btList.add(leftButton);
            btList.add(rightButton);
            // Both buttons are passed together so that they get a common minimum width.
            ViewUtils.setButtonMinWidth(btList);
        }
        // This runs whether or not the state is optimized. setFailedAdapter picks which list the
        // adapter shows, and onOptimizedStateChange then lets the host react.
        setFailedAdapter();
        mCallBack.onOptimizedStateChange();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent. The cached view is therefore detached from its old
        // container before being returned again, and initView runs only on first inflation.
        if (mView != null) {
            ViewParent viewParent = mView.getParent();
            ViewGroup parent = null;
            if (viewParent instanceof ViewGroup) {
                parent = (ViewGroup) viewParent;
            }
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.re_fragment_remote_repiar, container, false);
            initView(mView);
        }
        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the progress dialog so it does not outlive the visible fragment.
        hideRepairDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideRepairDialog();

        if (mRepairFieldList != null) {
            mRepairFieldList.clear();
        }

        if (mUnsupportedLists != null) {
            mUnsupportedLists.clear();
        }

        if (mDisplayLists != null) {
            mDisplayLists.clear();
        }

        // After this, a pending parse finishing late returns early from getExtraInformation,
        // removeCallbacksAndMessages drops any list message already queued, and the handler
        // ignores a message posted later.
        if (mActivity != null) {
            mActivity = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mNoCheckedLists != null) {
            mNoCheckedLists.clear();
        }
    }

    /**
     * 获取可操作的修复项
     *
     * @return 修复项集合
     */
    public List<RemoteRepairData> getDisplayList() {
        // Lazily recreated so callers never receive null, even though the field is initialized at
        // declaration.
        if (mDisplayLists == null) {
            mDisplayLists = new ArrayList<>(DEFAULT_LIST_SIZE);
        }
        return mDisplayLists;
    }

    private void initView(View view) {
        Log.i(TAG, "initView");
        mRepairList = view.findViewById(R.id.id_repair_listview);
        // The adapter is built once. On later calls the existing adapter, with its current items
        // and check states, is simply reattached to the new ListView.
        if (mAdapter == null) {
            mIsClickable = true;
            mAdapter = new RepairItemAdapter(false, mActivity, mRepairFieldList);
        }
        mRepairList.setAdapter(mAdapter);
        mRepairList.setOnItemClickListener(this);
    }

    /**
     * Returns null for empty or malformed text. Callers then skip the upload data and associated
     * items.
     */
    private JSONObject getJson(String repairInfo) {
        if (!TextUtils.isEmpty(repairInfo)) {
            try {
                return new JSONObject(repairInfo);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException Error");
            }
        }
        return null;
    }

    /**
     * 获取需要修复的项。
     *
     * @return 返回需要修复的项数据
     */
    public ArrayList<RemoteRepairData> getRepairFieldList() {
        // Returns a fresh empty list if parsing has not yet assigned one.
        if (mRepairFieldList == null) {
            mRepairFieldList = new ArrayList<>(DEFAULT_LIST_SIZE);
        }
        return mRepairFieldList;
    }

    /**
     * 获取额外信息
     */
    private void getExtraInformation() {
        // Replaced first, so items from any earlier run are not mixed in. A run that stops before
        // the loop leaves this list empty.
        mRepairFieldList = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (mActivity == null) {
            // With no activity, the method returns before any message is posted. The same holds
            // for the returns inside the try block when the intent, its extras or the field array
            // is missing, so the view is not updated in those cases.
            return;
        }

        try {
            Intent intent = mActivity.getIntent();
            if (intent == null) {
                return;
            }

            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            mTransactionId = bundle.getString("transactionid", EMPTY_STRING);
            // Each string here is a remote field code. ParseRepairTask maps it to the repair task
            // name that is used as a key throughout.
            mRemoteFields = bundle.getStringArray("field_diagnose");
            String extraValue = bundle.getString("extra", EMPTY_STRING);

            JSONObject extraValueObject = null;
            if (!TextUtils.isEmpty(extraValue)) {
                extraValueObject = getJson(extraValue);
            }

            if (mRemoteFields == null) {
                return;
            }
            // The order matters: upload data first, then per-field entries, then input-method data
            // over the complete list.
            initJsonUploadData(extraValueObject);
            complyExtraInformation(extraValueObject);
            initExtraRepairData();
        } catch (JSONException e) {
            Log.e(TAG, "getExtraInformation error");
        } catch (BadParcelableException e) {
            Log.e(TAG, "The BadParcelable is illeagle");
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "Array index is out of bounds");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Illegal input data");
        } catch (RuntimeException e) {
            Log.e(TAG, "intent data error");
        }
        // The shared repair map served only as a membership check for field names. Entries came
        // from freshly built maps, so clearing it here leaves the parsed items intact.
        mRepairDataMap.clear();
        Message msg = mHandler.obtainMessage(MSG_REPAIR_FIELD_LIST, mRepairFieldList);
        mHandler.sendMessage(msg);
    }

    /**
     * 同步查询应用商城信息
     *
     * @param noInstallAppNames 应用包名
     */
    private void syncQueryFromAppStore(Map<String, String> noInstallAppNames, String packageName) {
        String languageCode = Locale.getDefault().getLanguage();
        String localeCode = AppStoreInfoUtils.getLocaleCode(languageCode);
        // On success, the app-store name for this package is added to the map handed in by
        // initNoPackageName. On failure, the package is left without a name.
        AppStoreInfoUtils.syncQueryInfoFromAppStore(mContext, packageName, localeCode, new HttpCallBack() {
            @Override
            public void succ(String response) {
                parseResponse(response, noInstallAppNames, packageName);
            }

            @Override
            public void fail(NetError netError) {
                Log.e(TAG, "netError");
            }
        });
    }

    /**
     * 解析应用商城返回结果
     *
     * @param response          返回结果
     * @param noInstallAppNames 无安装应用
     * @param packageName       应用包名
     */
    private void parseResponse(String response, Map<String, String> noInstallAppNames, String packageName) {
        if (NullUtil.isNull(response)) {
            Log.e(TAG, "response is null");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            String appName = jsonObject.optString(KEY_NAME);
            // Skips names that are missing or that were a JSON null, so only real names are
            // recorded.
            if (NullUtil.isNull(appName) || STRING_NULL.equals(appName)) {
                return;
            }
            noInstallAppNames.put(packageName, appName);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
        }
    }

    /**
     * 处理额外信息
     *
     * @param jsonObject 额外信息
     */
    private void complyExtraInformation(JSONObject jsonObject) throws JSONException {
        for (String fieldName : mRemoteFields) {
            String repairTaskFieldName = mParseRepairTask.getFieldName(fieldName);
            // Names starting with "REPAIR_ANY" need no entry in the repair map. They are built
            // directly from the remote field code instead.
            boolean isMatched = repairTaskFieldName != null && repairTaskFieldName.startsWith("REPAIR_ANY");
            // Field codes that map neither to a known repair task nor to a REPAIR_ANY name are
            // dropped silently.
            if (!mRepairDataMap.containsKey(repairTaskFieldName) && !isMatched) {
                continue;
            }
            // Taken from a freshly built map, so two fields of the same name get their own objects.
            RemoteRepairData remoteRepairData = mParseRepairTask.getRepairMap().get(repairTaskFieldName);
            if (isMatched) {
                remoteRepairData = new RemoteRepairData();
                // A remote field code that cannot be decoded becomes an "idError" item. It goes
                // into both the unsupported list and the field list, so it still counts toward
                // isOptimized.
                if (!remoteRepairData.setDataFromRemoteField(fieldName)) {
                    remoteRepairData.setRepairId(fieldName);
                    remoteRepairData.setRepairResultStr("idError");
                    mUnsupportedLists.add(remoteRepairData);
                    mRepairFieldList.add(remoteRepairData);
                    continue;
                }
            }
            remoteRepairData.setTransactionId(mTransactionId);
            // A state text already set on the entry is kept. Only an empty one is filled from the
            // field's state.
            if (remoteRepairData.getStateText() == null || TextUtils.isEmpty(remoteRepairData.getStateText())) {
                remoteRepairData.setState(mContext, mParseRepairTask.getFieldState(fieldName));
            }
            remoteRepairData.setRepairId(fieldName);
            remoteRepairData.setPropValue(mParseRepairTask.getFieldProp(fieldName));
            // Associated items are set before initDisplayAction, so preprocessing sees them.
            // addExtraNotificationMsg runs afterwards, so its map replaces the one built here.
            complyAssociatedItems(jsonObject, repairTaskFieldName, remoteRepairData);
            initDisplayAction(repairTaskFieldName, remoteRepairData);
            if (!"REPAIR_SETTING_CLOSE_MAPLE_SYSTEM".equals(repairTaskFieldName)) {
                remoteRepairData.setSecondaryText(mContext, repairTaskFieldName);
            }
            addExtraNotificationMsg(remoteRepairData);
            // Each kept field is added here exactly once, after initDisplayAction has added it to
            // one of the two other lists. Equal sizes of this list and the unsupported list
            // therefore mean every field is unsupported.
            mRepairFieldList.add(remoteRepairData);
        }
    }

    /**
     * The contacts notification type gets the contact app and the MMS notification type the SMS
     * app as the only new associated item, overwriting any map built from the extra JSON.
     */
    private void addExtraNotificationMsg(RemoteRepairData repairData) {
        // 联系人修复项关联联系人应用
        if (repairData.getType() == RemoteRepairData.TYPE_REPAIR_SETTING_ALLOW_CONTACTS_NOTIFICATIONS_SWITCH) {
            addNewAssociatedItems(repairData, ContactRepairUtil.getContactPkgName());
        }
        // 短信修复项关联短信应用
        if (repairData.getType() == RemoteRepairData.TYPE_REPAIR_MMS_NOTIFICATIONS_SWITCH) {
            addNewAssociatedItems(repairData, SmsRepairUtil.getSmsPkgName());
        }
    }

    /**
     * Replaces any existing new-associated map with one that holds only this package, marked as
     * checked.
     */
    private void addNewAssociatedItems(RemoteRepairData repairData, String pkgName) {
        Map<String, Boolean> newAssociatedItems = new HashMap<>(DEFAULT_MAP_SIZE);
        newAssociatedItems.put(pkgName, true);
        repairData.setNewAssociatedItems(newAssociatedItems);
    }

    private void initDisplayAction(String repairTaskFieldName, RemoteRepairData remoteRepairData) {
        int failedFlag;
        // spCondition is false only for the mobile data and WLAN switches. These two always go
        // through preprocessing, even in super power save mode.
        boolean spCondition = !repairTaskFieldName.equals(DATACON_SWITCH) && !repairTaskFieldName.equals("REPAIR_SETTING_WIFI_SWITCH");

        if (!mIsSuperSaveMode || !spCondition) {
            failedFlag = mPreprocessedDataMap.doFunction(repairTaskFieldName, mContext, remoteRepairData);
        } else {
            // In super power save mode, bluetooth, GPS and navigation dock return the sentinel
            // NORMAL_FLAG + 1, which means they still run preprocessing. For example,
            // "REPAIR_SETTING_GPS_SWITCH" gives 2 and then takes doFunction's result, while any
            // other field gives 0 and becomes unsupported.
            failedFlag = filterForSuperMode(repairTaskFieldName);
            if (failedFlag == NORMAL_FLAG + 1) {
                failedFlag = mPreprocessedDataMap.doFunction(repairTaskFieldName, mContext, remoteRepairData);
            }
        }
        remoteRepairData.setDisplayAction(failedFlag);
        if (failedFlag == UNSUPPORT_FLAG) {
            mUnsupportedLists.add(remoteRepairData);
        } else {
            mDisplayLists.add(remoteRepairData);
        }
    }

    /**
     * The extra JSON maps a repair task name to a JSON array, given as text, of associated
     * entries. Text that is not an array throws JSONException, which ends the whole parse loop in
     * getExtraInformation.
     */
    private void complyAssociatedItems(JSONObject extraValueObject, String repairTaskFieldName, RemoteRepairData remoteRepairData) throws JSONException {
        if (extraValueObject == null || !extraValueObject.has(repairTaskFieldName)) {
            return;
        }
        String repairInfo = extraValueObject.optString(repairTaskFieldName);
        List<String> associatedItems = new ArrayList<>(DEFAULT_LIST_SIZE);
        List<String> associatedSubItems = new ArrayList<>(DEFAULT_LIST_SIZE);
        JSONArray jsonArray = new JSONArray(repairInfo);
        int length = jsonArray.length();

        Map<String, Boolean> newAssociatedItems = new HashMap<>(DEFAULT_MAP_SIZE);
        Map<String, String> noInstalledAppNames = new HashMap<>(DEFAULT_MAP_SIZE);

        // Each array element feeds both the associated lists and the lookup of app names for apps
        // that are not installed.
        for (int i = 0; i < length; i++) {
            Object fieldObject = jsonArray.get(i);
            initPackageName(associatedItems, associatedSubItems, fieldObject, newAssociatedItems);
            initNoPackageName(fieldObject, noInstalledAppNames, repairTaskFieldName);
        }
        remoteRepairData.setAssociatedItems(associatedItems);
        remoteRepairData.setNewAssociatedItems(newAssociatedItems);
        remoteRepairData.setAssociatedSubItems(associatedSubItems);
        remoteRepairData.setNoInstalledAppNames(noInstalledAppNames);
    }

    /**
     * Only string elements are considered, and only for repair types that MutualSettingUtil allows
     * to show uninstalled apps. The store is queried only for packages that are not installed.
     */
    private <T> void initNoPackageName(T fieldObject, Map<String, String> noInstallAppNames, String repairTaskFieldName) {
        if (!(fieldObject instanceof String)) {
            Log.e(TAG, "fieldObject no instanceof String");
            return;
        }

        boolean isShowNoInstalledApp = MutualSettingUtil.isShowNoInstallAppRepair(repairTaskFieldName);
        if (!isShowNoInstalledApp) {
            Log.e(TAG, "repair is not show no Installed app!");
            return;
        }

        String packageName = AssociatedAppUtil.getPackageName((String) fieldObject);
        boolean isAppInstalled = AppInstalledSingle.getInstance().isAppInstalled(mContext, packageName);
        if (!isAppInstalled) {
            syncQueryFromAppStore(noInstallAppNames, packageName);
        }
    }

    private void initPackageName(List<String> associatedItems, List<String> associatedSubItems, Object fieldObject, Map<String, Boolean> newAssociatedItems) {
        String fieldName = "";
        // A non-string element becomes an empty name and is still added, so the associated lists
        // stay aligned with the array positions.
        if (fieldObject instanceof String) {
            fieldName = (String) fieldObject;
        }
        // SIM entries are kept in the associated lists but get no checkbox entry in
        // newAssociatedItems.
        if (!"SIM1".equals(fieldName) && !"SIM2".equals(fieldName)) {
            newAssociatedItems.put(AssociatedAppUtil.getPackageName(fieldName), true);
        }
        associatedItems.add(AssociatedAppUtil.getPackageName(fieldName));
        associatedSubItems.add(fieldName);
    }

    /**
     * 获取检测类型
     *
     * @return 检测类型
     */
    public int getDetectType() {
        return mDetectType;
    }

    /**
     * 解析json上传所需的数据
     */
    private void initJsonUploadData(JSONObject extraValueObject) {
        if (extraValueObject == null) {
            return;
        }
        try {
            // getInt throws when the key is missing or not numeric. The two optString reads after
            // it are then skipped, and the earlier values remain.
            mDetectType = extraValueObject.getInt("detect_type");
            mFaultCode = extraValueObject.optString("faultCode");
            mHandleType = extraValueObject.optString("handleType");
        } catch (JSONException e) {
            Log.e(TAG, "get json error");
        }
    }

    private void initExtraRepairData() {
        InputMethodUtil.initInputMethodFlag(mRepairFieldList);
        InputMethodUtil.initInputMethodRepairData(mContext, mRepairFieldList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Clicks are ignored once the result list is shown. Otherwise the tapped item's check
        // state is flipped and the list is redrawn.
        if (mIsClickable && mAdapter != null) {
            RemoteRepairData remoteRepairData = mAdapter.getItem(position);
            if (remoteRepairData == null) {
                return;
            }
            remoteRepairData.setIsChecked(!remoteRepairData.getIsChecked());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches the adapter to show the given result list and locks the items against toggling. It
     * also dismisses the repairing dialog.
     */
    protected void showRepairList(ArrayList<RemoteRepairData> list) {
        mRepairList.setFocusable(false);
        mAdapter.setFailedLists(list, NORMAL_FLAG, true);
        mIsClickable = false;
        hideRepairDialog();
    }

    protected void hideRepairDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            Log.i(TAG, "dialog is dismiss");
            mProgressDialog.dismiss();
        }
    }

    /**
     * 取消不修复的项到历史记录
     */
    public void noChecked() {
        // Relies on getSelectedList having filled mNoCheckedLists. Each unchecked item is stored
        // under its repair id as a "cancel" result with an empty repair value.
        for (RemoteRepairData fieldData : mNoCheckedLists) {
            RepairResultSaver.RepairItem item = new RepairResultSaver.RepairItem();
            item.setRepairId(fieldData.getRepairId());
            item.setRepair(EMPTY_STRING);
            item.setResult("cancel");
            RepairResultSaver.RepairResult repairResult = new RepairResultSaver.RepairResult();
            repairResult.addItem(item);
            repairResult.setItemKeyName(mContext.getResources().getString(fieldData.getDataName()));
            RepairResultSaver.getInstance().addItem(fieldData.getRepairId(), repairResult);
        }
    }

    /**
     * 构造需要修复的项，方便后续能够分门别类更好的反馈修复结果。
     *
     * @return 返回需要处理的项
     */
    protected List<RemoteRepairData> getSelectedList() {
        List<RemoteRepairData> extraCheckedList = new ArrayList<>(DEFAULT_LIST_SIZE);
        mNoCheckedLists.clear();
        // Checked displayable items are returned with their associated list rebuilt from the
        // user's choices. Unchecked ones are kept for noChecked.
        if (mDisplayLists.size() > 0) {
            for (RemoteRepairData data : mDisplayLists) {
                if (data.getIsChecked()) {
                    complySelectedAssociatedList(data);
                    extraCheckedList.add(data);
                } else {
                    mNoCheckedLists.add(data);
                }
            }
        }

        // Unsupported items are passed along too, unless every field is unsupported. For example,
        // with three fields and one unsupported, that one is added; with three of three
        // unsupported, none are.
        if (mUnsupportedLists != null && mUnsupportedLists.size() != mRepairFieldList.size()) {
            for (RemoteRepairData fieldData : mUnsupportedLists) {
                extraCheckedList.add(fieldData);
            }
        }
        Log.i(TAG, "extraCheckedList size is:" + extraCheckedList.size());
        return extraCheckedList;
    }

    private void complySelectedAssociatedList(RemoteRepairData data) {
        // Only entries of the map still marked true become the associated list, so unchecked apps
        // are left out of the repair.
        if (data.getNewAssociatedItems() != null && data.getNewAssociatedItems().size() > 0) {
            Map<String, Boolean> newAssociatedItems = data.getNewAssociatedItems();
            List<String> associatedItems = new ArrayList<>(DEFAULT_LIST_SIZE);
            for (Map.Entry<String, Boolean> entry : newAssociatedItems.entrySet()) {
                if (entry.getValue()) {
                    associatedItems.add(AssociatedAppUtil.getPackageName(entry.getKey()));
                }
            }
            data.setAssociatedItems(associatedItems);
        }
    }

    protected void showRepairDialog() {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setIconAttribute(android.R.attr.alertDialogIcon);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.rr_repairing_dialog));
        // Not cancelable, so the user cannot dismiss it during a repair. hideRepairDialog, onPause
        // or onDestroy close it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * 设置子项数据勾选状态
     */
    public List<RemoteRepairData> addSubItemCheckState(List<RemoteRepairData> repairDataList) {
        // Returns the same data objects in a new list. A null input gives an empty list.
        List<RemoteRepairData> associatedList = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (repairDataList == null) {
            return associatedList;
        }

        for (RemoteRepairData data : repairDataList) {
            List<String> appListItems = data.getAssociatedItems();
            if (NullUtil.isNull(appListItems)) {
                associatedList.add(data);
                continue;
            }
            // Items with SIM entries keep their existing map. For all others, every associated
            // item is reset to checked, which replaces earlier unchecks.
            if (!appListItems.contains("SIM1") && !appListItems.contains("SIM2")) {
                Map<String, Boolean> newAssociatedItems = new HashMap<>(DEFAULT_MAP_SIZE);
                for (String item : appListItems) {
                    newAssociatedItems.put(item, true);
                }
                data.setNewAssociatedItems(newAssociatedItems);
            }
            associatedList.add(data);
        }
        return associatedList;
    }

    protected boolean isOptimized() {
        // Sizes are compared because every unsupported entry is also in the field list, so
        // equality means that no field is displayable.
        if (!NullUtil.isNull(mRepairFieldList) && mUnsupportedLists != null) {
            return mUnsupportedLists.size() == mRepairFieldList.size();
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback is set only when the host implements CallBack. Otherwise mCallBack stays
        // null.
        if (context instanceof CallBack) {
            mCallBack = (CallBack) context;
        }
    }

    /**
     * The returned value NORMAL_FLAG + 1 is not a display flag. It tells initDisplayAction to run
     * preprocessing for this field.
     */
    private int filterForSuperMode(String repairTaskFieldName) {
        List<String> filterList = new ArrayList<>(DEFAULT_LIST_SIZE);
        filterList.add(DATACON_SWITCH);
        filterList.add(BLUETOOTH_SWITCH);
        filterList.add(GPS_SWITCH);
        filterList.add(NAVIDOCK_SWITCH);
        if (filterList.contains(repairTaskFieldName)) {
            return NORMAL_FLAG + 1;
        } else {
            return UNSUPPORT_FLAG;
        }
    }

    private void setFailedAdapter() {
        if (mAdapter != null) {
            // Uses the same all-unsupported test as isOptimized: then the unsupported items are
            // shown in unsupported mode, and otherwise the displayable items in normal mode.
            if (mUnsupportedLists != null && mUnsupportedLists.size() == mRepairFieldList.size()) {
                mAdapter.setFailedLists(mUnsupportedLists, UNSUPPORT_FLAG, false);
            } else {
                mAdapter.setFailedLists(mDisplayLists, NORMAL_FLAG, false);
            }
        }
    }

    public String getFaultCode() {
        return mFaultCode;
    }

    public String getHandleType() {
        return mHandleType;
    }

    private static class RepairHandler extends Handler {
        /**
         * A weak reference lets a message still in the queue keep the fragment collectable.
         */
        private WeakReference<RemoteRepairFragment> mFragment;

        RepairHandler(RemoteRepairFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RemoteRepairFragment fragment = mFragment.get();
            // onDestroy clears mActivity, so a list message that arrives after destruction is
            // ignored.
            if (fragment == null || fragment.mActivity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_REPAIR_FIELD_LIST:
                    // Takes the list built on the parsing thread. The field was already assigned
                    // there, so this mainly hands it over before the view update.
                    if (msg.obj instanceof ArrayList) {
                        fragment.mRepairFieldList = (ArrayList<RemoteRepairData>) msg.obj;
                    }
                    fragment.setRepairFieldListInView();
                    break;
                default:
                    Log.w(TAG, "unrecognized message for keycode : " + msg.what);
                    break;
            }
        }
    }

    private class ParseRunnable implements Runnable {
        @Override
        public void run() {
            getExtraInformation();
        }
    }

    /**
     * 用于和Activity交互的回调方法
     */
    public interface CallBack {
        /**
         * 通知Activity是否处于优化状态的接口
         *
         * @param isOptimized 为True代表处于优化状态，为False代表非优化状态
         */
        void sendOptimizedState(boolean isOptimized);

        void onOptimizedStateChange();
    }
}
