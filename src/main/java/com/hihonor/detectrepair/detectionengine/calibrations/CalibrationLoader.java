/*
 * Builds, once per process, the list of calibration items a device offers during final test, and
 * hands it to a listener. The first final-test call of getAllCalibrationItem creates the shared
 * list and arms a one-second delayed runnable on the main looper. It then runs the "Camera" fault
 * tree with a validator that copies one fault's JSON configuration into a map, cancels the
 * runnable and reports. Reporting refills the shared list from that map and from device checks for
 * light sensor, fingerprint, TOF camera and teton screen. Later calls post the cached list;
 * outside final test the listener gets an empty list at once.
 */
package com.hihonor.detectrepair.detectionengine.calibrations;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.hihonor.detectrepair.detectionengine.calibrations.fragment.fingerprint.MmiFingerprintTestHelper;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.lightsensor.LightSensorCalibrationUtil;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.tetonscreen.TetonScreenUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.camera.KeyGenerator;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CalibrationLoader {
    /**
     * Separator for the product list in a "not supported" configuration value; see
     * isSupportConfigProduct.
     */
    private static final String CONFIGURE_SPLIT = ",";

    private static final String TAG = "CalibrationLoader";

    /**
     * Only an initial capacity for the configuration map and the parsed list; the list can grow to
     * four items.
     */
    private static final int ARRAY_SIZE_OF_CALIBRATION_ITEMS = 3;

    /**
     * Fault tree configuration that fillAllCalibrationItem both parses and runs.
     */
    private static final String CALIBRATION_CONFIGURE_TREE_TAG = "Camera";

    private static final String TRUE = "true";

    private static final String FALSE = "false";

    private static final String UNDER_SCREEN_CALIBRATION_SWITCH = "vendor.msc.display.cwb_global_switch";

    /**
     * Vendor characteristic name turned into a byte[] key by KeyGenerator; a camera with a
     * non-null value for it counts as having TOF.
     */
    private static final String COM_HUAWEI_CAPTURE_METADATA_TOF_FEATURE_CONFIG =
        "com.huawei.device.capabilities.mmiTestSingleTofFeatureConfig";

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls share one
     * instance.
     */
    private static CalibrationLoader sCalibrationLoader;

    /**
     * Created on the context's main looper by the first final-test call of getAllCalibrationItem;
     * the fallback runnable and later cached-result callbacks run on it.
     */
    private Handler mLoaderHandler;

    /**
     * Overwritten on every getAllCalibrationItem call, so only the latest listener receives
     * results.
     */
    private CalibrationConfigureLoad mLoaderListener;

    /**
     * Null until the first final-test load; afterwards the same list object is refilled in place
     * and passed to listeners directly.
     */
    private ArrayList<CalibrationInfo> mCalibrationItems;

    /**
     * Kept for the camera service lookup in getTofCalibrationInfo.
     */
    private Context mContext;

    /**
     * Entries accumulate across validations; a repeated key overwrites its value, and
     * parseCalibrationInfo reads "cal_light_sensor" and "cal_fingerprint".
     */
    private HashMap<String, String> mFaultTreeConfigureMap = new HashMap<>(ARRAY_SIZE_OF_CALIBRATION_ITEMS);

    /**
     * Posted 1000 ms after loading starts; it reports only when a listener is set and the item
     * list is null.
     */
    private Runnable mLoadCompleteRunnable = () -> {
        Log.i(TAG, "LoadCompleteRunnable is run");
        if (NullUtil.isNull(mLoaderListener)) {
            return;
        }
        if (NullUtil.isNull(mCalibrationItems)) {
            onCalibrationItemLoader();
        }
    };

    /**
     * Attached to the fault tree only while its detection runs; it collects configuration rather
     * than judging faults, so both forms return false.
     */
    private InterfaceRuleValidator mFaultTreeRuleValidator = new InterfaceRuleValidatorWithFaultId() {
        @Override
        public boolean validateFault(String panelKey, String faultTreeId, String having) {
            // Every callback cancels the pending delayed runnable, including those for other fault
            // ids.
            mLoaderHandler.removeCallbacks(mLoadCompleteRunnable);
            // only the camera calibration fault tree carries the calibration configuration
            if (!TextUtils.equals(String.valueOf(818005070), faultTreeId)) {
                return false;
            }
            Log.i(TAG, "InterfaceRuleValidator validateFault");
            try {
                // panelKey is read as a flat JSON object, e.g. {"cal_fingerprint":"{...}"}; each
                // non-empty value is stored under its key.
                JSONObject jsonObject = new JSONObject(panelKey);
                Iterator<String> jsonIterator = jsonObject.keys();
                while (jsonIterator.hasNext()) {
                    String key = jsonIterator.next();
                    String locate = jsonObject.getString(key);
                    if (!TextUtils.isEmpty(locate)) {
                        mFaultTreeConfigureMap.put(key, locate);
                    }
                }
            } catch (JSONException exception) {
                // Entries read before the error stay in the map, and loading still completes
                // below.
                Log.e(TAG, "parse calibration configure error");
            }
            // Runs after each callback with the matching id, so the listener may be notified more
            // than once.
            onCalibrationItemLoader();
            return false;
        }

        @Override
        public boolean validateFault(String param) {
            return false;
        }
    };

    /**
     * getInstance
     *
     * @return CalibrationLoader
     */
    public static synchronized CalibrationLoader getInstance() {
        if (sCalibrationLoader == null) {
            sCalibrationLoader = new CalibrationLoader();
        }
        return sCalibrationLoader;
    }

    /**
     * getCalibrationInfo
     *
     * @param calibrationName calibrationName
     * @return CalibrationInfo
     */
    public Optional<CalibrationInfo> getCalibrationInfo(String calibrationName) {
        // Before the first final-test load every lookup is empty; otherwise the first item whose
        // name equals calibrationName is returned.
        if (NullUtil.isNull(mCalibrationItems)) {
            return Optional.empty();
        }
        return mCalibrationItems.stream()
            .filter(calibrationInfo -> TextUtils.equals(calibrationInfo.getName(), calibrationName))
            .findFirst();
    }

    /**
     * getAllCalibrationItem
     *
     * @param context context
     * @param listener listener
     */
    public synchronized void getAllCalibrationItem(Context context, CalibrationConfigureLoad listener) {
        // Both are stored before the null check, so a null listener clears the previous one.
        mLoaderListener = listener;
        mContext = context;
        if (mLoaderListener == null) {
            return;
        }
        // Nothing is cached here, and the empty list is delivered synchronously on the caller's
        // thread.
        if (!DetectHelper.isFinalTest()) {
            mLoaderListener.onLoadComplete(new ArrayList<CalibrationInfo>(LoadConstant.ARRAY_LIST_SIZE));
            return;
        }
        // The list must exist before the fault tree runs, because onCalibrationItemLoader only
        // refills a non-null list.
        if (mCalibrationItems == null) {
            mCalibrationItems = new ArrayList<>(LoadConstant.ARRAY_LIST_SIZE);
            mLoaderHandler = new Handler(context.getMainLooper());
            mLoaderHandler.postDelayed(mLoadCompleteRunnable, 1000);
            fillAllCalibrationItem(context);
        } else {
            // Delivered asynchronously on the main looper with whatever the list holds at that
            // time.
            mLoaderHandler.post(() -> mLoaderListener.onLoadComplete(mCalibrationItems));
        }
    }

    /**
     * Replaces the contents rather than the reference, so lists already given to listeners see the
     * new items.
     */
    private void onCalibrationItemLoader() {
        Log.i(TAG, "calibration item load complete");
        if (DetectHelper.isFinalTest()) {
            ArrayList<CalibrationInfo> calibrationInfos = parseCalibrationInfo(mFaultTreeConfigureMap);
            if (mCalibrationItems != null && !NullUtil.isNull(calibrationInfos)) {
                mCalibrationItems.clear();
                mCalibrationItems.addAll(calibrationInfos);
            }
        }
        if (!NullUtil.isNull(mLoaderListener)) {
            mLoaderListener.onLoadComplete(mCalibrationItems);
        }
    }

    /**
     * Order matters: the config is parsed, the validator attached, detection run (which is what
     * can call validateFault), then the validator detached.
     */
    private void fillAllCalibrationItem(Context context) {
        FaultTreeInstance faultTreeInstance = new FaultTreeInstance(context);
        faultTreeInstance.parseFaultTreeConfig(
            CALIBRATION_CONFIGURE_TREE_TAG, FaultTreeInstance.FaultTreeType.DEFAULT);
        faultTreeInstance.setInterfaceRuleValidator(mFaultTreeRuleValidator);
        faultTreeInstance.getNormalDetectionResult(CALIBRATION_CONFIGURE_TREE_TAG);
        faultTreeInstance.setInterfaceRuleValidator(null);
    }

    /**
     * Items are added in a fixed order, light sensor, fingerprint, TOF, teton screen, each only
     * when its check passes, so the result holds zero to four items.
     */
    private ArrayList<CalibrationInfo> parseCalibrationInfo(HashMap<String, String> configureMap) {
        ArrayList<CalibrationInfo> calibrationInfos = new ArrayList<>(ARRAY_SIZE_OF_CALIBRATION_ITEMS);
        getLightSensorCalibrationInfo(configureMap.get(("cal_light_sensor"))).
            ifPresent(calibrationInfos::add);
        getFingerprintCalibrationInfo(configureMap.get("cal_fingerprint")).
            ifPresent(calibrationInfos::add);
        getTofCalibrationInfo().ifPresent(calibrationInfos::add);
        getTetonScreenCalibrationInfo().ifPresent(calibrationInfos::add);
        return calibrationInfos;
    }

    private Optional<CalibrationInfo> getTetonScreenCalibrationInfo() {
        CalibrationInfo calibrationInfo = new CalibrationInfo();
        calibrationInfo.setCalibrationName("cal_teton_screen");
        if (TetonScreenUtil.isSupportTetonScreen()) {
            return Optional.of(calibrationInfo);
        }
        return Optional.empty();
    }

    /**
     * The configuration argument is not read; inclusion depends only on
     * LightSensorCalibrationUtil.
     */
    private Optional<CalibrationInfo> getLightSensorCalibrationInfo(String lightSensorConfigure) {
        CalibrationInfo calibrationInfo = new CalibrationInfo();
        calibrationInfo.setCalibrationName("cal_light_sensor");
        if (LightSensorCalibrationUtil.isNeedLightCalibration()) {
            return Optional.of(calibrationInfo);
        }
        return Optional.empty();
    }

    private Optional<CalibrationInfo> getFingerprintCalibrationInfo(String configureInfo) {
        // Read and logged before the empty check; only node 2 enables the striped pixel rounding
        // extra below.
        int node = MmiFingerprintTestHelper.getCalibrationType();
        Log.d(TAG, "get fingerprint calibration node:" + node);
        // Unlike the other items, fingerprint requires configuration: a missing or empty entry
        // drops it.
        if (TextUtils.isEmpty(configureInfo)) {
            return Optional.empty();
        }
        String notSupportFpProduct;
        String stripedPixelRounding;
        try {
            // "not_support_fp_calibrate" is optional and reads as empty when absent, but a missing
            // "striped_pixel_rounding" makes getString throw and drops the item.
            JSONObject fingerprint = new JSONObject(configureInfo);
            notSupportFpProduct = fingerprint.optString("not_support_fp_calibrate");
            stripedPixelRounding = fingerprint.getString("striped_pixel_rounding");
        } catch (JSONException exception) {
            Log.e(TAG, "fingerprint configure error:" + configureInfo);
            return Optional.empty();
        }

        // E.g. exclusion list "A,B" with product "B" drops the item; product "C" keeps it.
        if (!isSupportConfigProduct(notSupportFpProduct, Utils.getProductNameShort())) {
            return Optional.empty();
        }

        CalibrationInfo calibrationInfo = new CalibrationInfo();
        calibrationInfo.setCalibrationName("cal_fingerprint");
        // The whole raw JSON is passed on, so consumers can read fields this method ignores.
        calibrationInfo.putExtra("cal_fingerprint", configureInfo);
        if (!TextUtils.isEmpty(stripedPixelRounding) && node == 2) {
            calibrationInfo.putExtra("striped_pixel_rounding", stripedPixelRounding);
        }
        return Optional.of(calibrationInfo);
    }

    /**
     * True only when currentProduct is non-empty and not an exact entry of the comma list; entries
     * are not trimmed, so "A, B" excludes " B" but not "B".
     */
    private boolean isSupportConfigProduct(String notSupportConfig, String currentProduct) {
        if (TextUtils.isEmpty(currentProduct)) {
            return false;
        }
        if (TextUtils.isEmpty(notSupportConfig)) {
            return true;
        }
        List<String> notSupportFpProducts = Arrays.asList(notSupportConfig.split(CONFIGURE_SPLIT));
        return !notSupportFpProducts.contains(currentProduct);
    }

    /**
     * Same exclusion rule as fingerprint, applied to the current short product name.
     */
    private boolean isSpecialTofProduct(String specTofProducts) {
        return isSupportConfigProduct(specTofProducts, Utils.getProductNameShort());
    }

    /**
     * A camera qualifies if it exposes the vendor TOF key or lists DEPTH_OUTPUT; Front/Back flags
     * mark its facing, and only the depth path records camera ids, a later camera with the same
     * facing overwriting the id.
     */
    private Optional<CalibrationInfo> getTofCalibrationInfo() {
        CalibrationInfo calibrationInfo = new CalibrationInfo();
        calibrationInfo.setCalibrationName("cal_camera_tof");
        boolean showTof = false;
        // Without a context no camera can be queried, so TOF is left out.
        if (mContext == null) {
            return Optional.empty();
        }
        try {
            CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIds = cameraManager.getCameraIdList();
            for (String cameraId : cameraIds) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                int[] capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                // An empty Optional means the key could not be built, leaving only the depth
                // capability check for this camera.
                Optional<CameraCharacteristics.Key> tofKeyOp =
                    KeyGenerator.generateCharacteristicsKey(COM_HUAWEI_CAPTURE_METADATA_TOF_FEATURE_CONFIG, byte[].class);
                if (tofKeyOp.isPresent() && characteristics.get(tofKeyOp.get()) != null) {
                    if (characteristics.get(CameraCharacteristics.LENS_FACING)
                        == CameraCharacteristics.LENS_FACING_FRONT) {
                        calibrationInfo.putExtra("Front", "1");
                    }
                    if (characteristics.get(CameraCharacteristics.LENS_FACING)
                        == CameraCharacteristics.LENS_FACING_BACK) {
                        calibrationInfo.putExtra("Back", "1");
                    }
                    showTof = true;
                }
                // Stops at the first DEPTH_OUTPUT capability of each camera.
                for (final int capability : capabilities) {
                    if (!(capability == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT)) {
                        continue;
                    }
                    Log.i(TAG, "getTestCameraId, Use CameraId: " + cameraId);
                    if (characteristics.get(CameraCharacteristics.LENS_FACING)
                        == CameraCharacteristics.LENS_FACING_FRONT) {
                        calibrationInfo.putExtra("Front_Camera_Id", cameraId);
                        calibrationInfo.putExtra("Front", "1");
                        showTof = true;
                    }
                    if (characteristics.get(CameraCharacteristics.LENS_FACING)
                        == CameraCharacteristics.LENS_FACING_BACK) {
                        calibrationInfo.putExtra("Back_Camera_Id", cameraId);
                        calibrationInfo.putExtra("Back", "1");
                        showTof = true;
                    }
                    break;
                }
            }
        } catch (NullPointerException | CameraAccessException exception) {
            Log.e(TAG, "getTestCameraId abnormal, " + exception.getMessage());
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "getCharacteristics failed, illegal argument error");
        }
        // Included when at least one camera qualified.
        if (showTof) {
            return Optional.of(calibrationInfo);
        }
        return Optional.empty();
    }

    /**
     * Returns Front/Back → "1" flags from the ITOF repair XML; a missing or unreadable file gives
     * an empty map.
     */
    private Map<String, String> parseTofRepairXml() {
        Map<String, String> tofRepairInfo = new HashMap<>();
        if (!Utils.isFileTestable(LoadConstant.TOF_REPAIR_XML_PATH)) {
            return tofRepairInfo;
        }
        File fileConfig = new File(LoadConstant.TOF_REPAIR_XML_PATH);
        XmlPullParser parser = Xml.newPullParser();
        FileInputStream is = null;
        try {
            is = new FileInputStream(fileConfig);
            parser.setInput(is, LoadConstant.PARSER_CODE);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only the first attribute of a Front or Back start tag is checked, whatever its
                // name, and it must be exactly "1"; every other event, including text and end
                // tags, takes the logging branch.
                if (eventType == XmlPullParser.START_TAG
                    && TextUtils.equals(LoadConstant.REPAIR_FRONT_KEY, parser.getName())
                    && TextUtils.equals(parser.getAttributeValue(0), "1")) {
                    tofRepairInfo.put(LoadConstant.REPAIR_FRONT_KEY, "1");
                } else if (eventType == XmlPullParser.START_TAG
                    && TextUtils.equals(LoadConstant.REPAIR_BACK_KEY, parser.getName())
                    && TextUtils.equals(parser.getAttributeValue(0), "1")) {
                    tofRepairInfo.put(LoadConstant.REPAIR_BACK_KEY, "1");
                } else {
                    Log.e(TAG, "unknown eventType");
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "parserITOFRepairXml XmlPullParserException");
        } catch (SecurityException e) {
            Log.e(TAG, "parserITOFRepairXml SecurityException");
        } catch (IOException e) {
            Log.e(TAG, "parserITOFRepairXml IOException");
        } finally {
            FileUtil.closeStream(is);
        }

        return tofRepairInfo;
    }

    /**
     * Constant holder; the private constructor keeps it from being instantiated.
     */
    private static final class LoadConstant {
        private static final int ARRAY_LIST_SIZE = 5;

        private static final String PARSER_CODE = "UTF-8";

        /**
         * Relative path, which java.io.File resolves against the process working directory.
         */
        private static final String TOF_REPAIR_XML_PATH = "odm/etc/camera/ITOF/ITOFRepair.xml";

        private static final String REPAIR_FRONT_KEY = "Front";

        private static final String REPAIR_BACK_KEY = "Back";

        private LoadConstant() {
        }
    }
}
