/*
 * Holds the configuration for password-free lock detection and the device checks built on it, as
 * one eagerly created singleton. getLockDetectionConfigToRenew sends a signed POST carrying the
 * locally stored version. On success, FileDownloadUtils is handed the response so it can fetch the
 * zip into the noPwd directory. decompressFile unpacks that zip into noPwd/temp/.
 * parseLockDetectionConfig then reads the XML from there, or from the bundled asset if none was
 * unpacked, and fills the instance fields that the callback receives. Static flags and helpers
 * keep, restore and clean up Wi-Fi state.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Xml;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.hihonor.hwdetectrepair.commonlibrary.connection.NetError;
import com.hihonor.hwdetectrepair.commonlibrary.connection.callback.ActionCallback;
import com.hihonor.hwdetectrepair.commonlibrary.connection.callback.LockDetectionXmlParseCallback;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.android.os.SystemPropertiesEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * LockDetectionConfigUpdate
 *
 */
public class LockDetection {
    private static final String XML_TAG_CONFIG = "Config";

    private static final String XML_TAG_DETECT_SCENE = "DetectScene";

    private static final String XML_TAG_DETECT_PRODUCT = "DetectProduct";

    private static final String XML_TAG_DETECT_ITEMS = "DetectionItems";

    private static final String XML_TAG_ITEM = "item";

    private static final String XML_KEY_VERSION = "version";

    private static final String XML_KEY_SCENE = "scene";

    private static final String XML_KEY_PRODUCT = "product";

    private static final String XML_KEY_AREA = "area";

    private static final String XML_KEY_NAME = "name";

    private static final String ZIP_FILE_NAME_NO_PWD = "LockDetectionConfig.zip";

    private static final String FILE_NAME_NO_PWD = "LockDetectionConfig.xml";

    private static final String TAG = "LockDetectionConfigUpdate";

    private static final String FILE_PATH_TEMP = "temp/";

    private static final int DEFAULT_SIZE = 3;

    private static final String VALUE_ALL = "ALL";

    private static final String DEVIDE_DASH = "-";

    private static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Evaluated once, when the class is first loaded, so BaseApplication.getAppContext must
     * already return a context by then. The zip lives directly in this directory and its contents
     * are unpacked into the temp/ subdirectory under it.
     */
    private static final String DEFAULT_NO_PWD_DIR =
            CommonUtils.getAppDataDir(BaseApplication.getAppContext()) + "/noPwd";

    private static final char AND = '&';

    private static final char EQUAL = '=';

    private static final String FILE_ID = "lockDetectionConfig";

    private static final String METHOD_NO_PWD_DETECTION = "/idap/getLatestVersionNoPwd";

    private static final String SHARED_PREFERENCES_NAME = "noPwdDetection";

    private static final String LAST_VER = "lastversion";

    private static final String DEFAULT_REQUEST_VER = "1";

    /**
     * The surrounding double quotes are part of the constant because WifiConfiguration stores
     * plain-text SSIDs quoted, and removeNetWork compares with an exact equals.
     */
    private static final String HUAWEI_SERVICE_SSID = "\"HuaweiService\"";

    private static final String SYSTEM_PROPERTIES_PRODUCT_NAME = "ro.product.name";

    private static final String SYSTEM_PROPERTIES_REGION = "ro.product.locale.region";

    private static final String SHOW_PASSWORD_EDIT_TEXT_PACKAGE = "huawei.android.widget.ShowPasswordEditText";

    public static final String KEY_CONGIG_VERSION = "ConfigVersion";

    public static final String KEY_CONGIG_DETECT_ITEMS = "ConfiguredDetectionItems";

    /**
     * Section flags: each is set by its start tag in parseForStartTag and cleared by its end tag
     * in parseForEndTag, so an item tag is filed under whichever section is currently open.
     */
    private boolean mIsDetectSceneNode = false;

    private boolean mIsDetectProductNode = false;

    private boolean mIsDetectionItemsNode = false;

    /**
     * Parse results. parseXml resets them at the start of each run and passes these same objects
     * to the callback, so a caller that keeps them sees their contents replaced by the next parse.
     */
    private String mConfiguredVersion = "";

    private HashMap<String, String> mConfiguredProducts = new HashMap<>(DEFAULT_SIZE);

    private List<String> mConfiguredDetectScenes = new ArrayList<>(DEFAULT_SIZE);

    private ArrayList<String> mConfiguredDetectionItems = new ArrayList<>(DEFAULT_SIZE);

    /**
     * Created when the class loads, so getInstance never returns null and all callers share the
     * parse state and the download helper.
     */
    private static LockDetection sLockDetection = new LockDetection();

    private static boolean sIsLockDetection = false;

    /**
     * Wi-Fi state remembered by setIsWlanEnabled, so that resetWlanStatus can put the radio back
     * to it later.
     */
    private static boolean sIsWlanEnable = false;

    /**
     * Replaced on every getLockDetectionConfigToRenew call, before dealWithParam runs, because
     * dealWithParam and the success handler both use it.
     */
    private FileDownloadUtils mFileDownloadUtils;

    private boolean mIsUpdateConfigSucc = false;

    private LockDetection() {
    }

    /**
     * getInstance
     *
     * @return LockDetection
     */
    public static LockDetection getInstance() {
        return sLockDetection;
    }

    public static void setIsLockDetection(boolean isLockDetection) {
        sIsLockDetection = isLockDetection;
    }

    public static boolean getIsLockDetection() {
        return sIsLockDetection;
    }

    /**
     * resetWlanStatus
     *
     * @param context context
     */
    public static void resetWlanStatus(Context context) {
        // A null context is ignored without logging. Only a missing WifiManager is logged.
        if (context != null) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr == null) {
                Log.e(TAG, "wifiMgr is null");
                return;
            }
            wifiMgr.setWifiEnabled(sIsWlanEnable);
        }
    }

    public static void setIsWlanEnabled(boolean isWlanEnable) {
        sIsWlanEnable = isWlanEnable;
    }

    /**
     * Returns the last stored version, or "1" when none has been saved yet. The same preferences
     * name is passed to getLastConfigFile in the success handler.
     */
    private String getLockDetectionConfigLocalVer() {
        SharedPreferences sp =
                BaseApplication.getAppContext().getSharedPreferences(SHARED_PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getString(LAST_VER, DEFAULT_REQUEST_VER);
        }
        return "";
    }

    /**
     * getLockDetectionConfigToRenew
     *
     * @param context context
     * @param callback callback
     */
    public void getLockDetectionConfigToRenew(Context context, ActionCallback callback) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        if (callback == null) {
            Log.e(TAG, "callback is null");
            return;
        }
        // Must be assigned before dealWithParam, which signs the request through this helper.
        mFileDownloadUtils = new FileDownloadUtils();
        String version = getLockDetectionConfigLocalVer();
        Map<String, String> paramMap = new HashMap<>(DEFAULT_SIZE);
        // The same appID literal is appended again by dealWithParam, after the signature.
        paramMap.put("appID", "900001");
        paramMap.put("fileId", FILE_ID);
        paramMap.put("ver", version);
        StringBuilder contentBuilder = new StringBuilder(DEFAULT_SIZE);
        String content;
        try {
            dealWithParam(paramMap, contentBuilder);
            content = contentBuilder.toString();
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "unspported encoding");
            callback.onResult(false);
            return;
        }
        // Cleared before the request, so a failed or timed-out call reports false instead of a
        // result left over from an earlier call.
        mIsUpdateConfigSucc = false;
        try {
            HttpsNetworkConnector httpsNetworkConnector = new HttpsNetworkConnector(context);
            // callback.onResult reads mIsUpdateConfigSucc as soon as syncFaultTree returns. The
            // reported value is therefore true only if succ ran before that return.
            httpsNetworkConnector.syncFaultTree(METHOD_NO_PWD_DETECTION, "POST", content, new HttpCallBack() {
                @Override
                public void succ(String data) {
                    // The server response is handed over together with the preferences name, the
                    // target directory and the zip file name that decompressFile later reads.
                    mFileDownloadUtils.getLastConfigFile(
                            data, SHARED_PREFERENCES_NAME, DEFAULT_NO_PWD_DIR, ZIP_FILE_NAME_NO_PWD);
                    mIsUpdateConfigSucc = true;
                }

                @Override
                public void fail(NetError error) {
                    Log.e(TAG, "Update faultTree fail");
                }
            });
        } catch (SocketTimeoutException e) {
            Log.w(TAG, "SocketTimeoutException");
        }
        callback.onResult(mIsUpdateConfigSucc);
    }

    private void dealWithParam(Map<String, String> paramMap, StringBuilder contentBuilder)
            throws UnsupportedEncodingException {
        // The signature covers the formatted parameters, the method path and the timestamp. One
        // currentTimeMillis value is used both for signing and for the body, so the two always
        // match.
        String content = mFileDownloadUtils.fomatForSignature(paramMap);
        long timestamp = System.currentTimeMillis();
        String signature = mFileDownloadUtils.getSignature(METHOD_NO_PWD_DETECTION,
                content, timestamp).orElse(null);
        // Resulting body: the URL-encoded parameters from params2URLWithEncode, followed by
        // "&signature=…&appID=…&timestamp=…".
        contentBuilder.append(mFileDownloadUtils.params2URLWithEncode(paramMap));
        contentBuilder.append(AND).append("signature").append(EQUAL).append(signature);
        contentBuilder.append(AND).append("appID").append(EQUAL).append("900001");
        contentBuilder.append(AND).append("timestamp").append(EQUAL).append(timestamp);
    }

    /**
     * getInputStream
     *
     * @param fileName fileName
     * @return inputStream
     * @throws IOException 文件读取异常
     */
    private InputStream getInputStream(String fileName) throws IOException {
        String path = DEFAULT_NO_PWD_DIR + File.separator + FILE_PATH_TEMP + fileName;
        InputStream inputStream;
        File file = new File(path);
        // An unpacked server copy in noPwd/temp/ takes precedence. Otherwise the file bundled in
        // assets is opened, which throws IOException if it is missing. The caller must close the
        // returned stream.
        if ((file).exists()) {
            inputStream = new FileInputStream(file);
            Log.i(TAG, "use file from server");
        } else {
            inputStream = BaseApplication.getAppContext().getAssets().open(fileName);
            Log.i(TAG, "use file from assets");
        }
        return inputStream;
    }

    /**
     * decompressFile
     */
    public void decompressFile() {
        // Unpacks noPwd/LockDetectionConfig.zip into noPwd/temp/, the directory getInputStream
        // checks first. Call it after a successful download and before parseLockDetectionConfig.
        String path = DEFAULT_NO_PWD_DIR + File.separator + ZIP_FILE_NAME_NO_PWD;
        String outPath = DEFAULT_NO_PWD_DIR + File.separator + FILE_PATH_TEMP;
        File zipFile = new File(path);
        ZipUtils.upZipFile(zipFile, outPath);
    }

    /**
     * isProductAndRegionSupport
     *
     * @param configuredProducts 可以检测的机型及对应区域
     * @return 当前机型及区域是否在免密检测范围内
     */
    public boolean isProductAndRegionSupport(HashMap<String, String> configuredProducts) {
        // A null or empty map yields false, so an empty configuration supports no device.
        if (NullUtil.isNull(configuredProducts)) {
            Log.e(TAG, "mConfiguredProducts is null");
            return false;
        }

        String productName = SystemPropertiesEx.get(SYSTEM_PROPERTIES_PRODUCT_NAME);
        String region = SystemPropertiesEx.get(SYSTEM_PROPERTIES_REGION);
        // A match needs product and region to match within the same entry. For example, an entry
        // "abc" with area "cn" does not match an "abc" phone in region "eu", even if another entry
        // lists area "ALL" for a different product.
        for (Map.Entry<String, String> proAreaEntry : configuredProducts.entrySet()) {
            String product = proAreaEntry.getKey();
            String area = proAreaEntry.getValue();
            boolean isProductSupport = isSupport(productName, product, true);
            boolean isRegionSupport = isSupport(region, area, false);
            if (isProductSupport && isRegionSupport) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断当前机型或区域product是否在免密检测范围内
     * @param phoneValue 本机的区域或机型
     * @param xmlValue 可以检测的区域或产品
     * @param isProductMatch 是否产品匹配
     * @return 当前值是否在免密检测范围内
     */
    public boolean isSupport(String phoneValue, String xmlValue, boolean isProductMatch) {
        // An empty configured value or an empty device property never matches, not even against
        // "ALL".
        if (TextUtils.isEmpty(xmlValue) || TextUtils.isEmpty(phoneValue)) {
            Log.e(TAG, "xmlValue or phoneValue is isEmpty");
            return false;
        }
        // "ALL" in any letter case matches every non-empty device value.
        if (VALUE_ALL.equalsIgnoreCase(xmlValue)) {
            return true;
        } else{
            // The configured value is a "|"-separated list compared case-insensitively. For
            // example, "ABC-L29|Xyz" becomes ["abc-l29", "xyz"].
            List<String> areaList = Arrays.asList(xmlValue.toLowerCase(Locale.ROOT).split("\\|"));
            String value = phoneValue.toLowerCase(Locale.ROOT);
            if (isProductMatch) {
                // Products are compared only up to the first dash on both sides. Phone "abc-al00"
                // gives "abc", and list entry "abc-l29" gives "abc", so they match.
                String productBasic = value.split(DEVIDE_DASH)[0];
                for (String noSuffix: areaList) {
                    String area = noSuffix.split(DEVIDE_DASH)[0];
                    if (productBasic.equals(area)) {
                        return true;
                    }
                }
                return false;
            } else {
                // Regions must equal one list entry exactly after lowercasing. "CN" matches
                // "cn|eu", but "c" does not.
                return areaList.contains(value);
            }
        }
    }

    /**
     * parseLockDetectionConfig
     *
     * @param callback 解析xml配置结果回调
     */
    public void parseLockDetectionConfig(LockDetectionXmlParseCallback callback) {
        // Without a callback nothing is read or parsed, and the stored fields keep their previous
        // values.
        if (callback == null) {
            Log.e(TAG, "callback is null");
            return;
        }
        InputStream inputStream = null;
        try {
            inputStream = getInputStream(FILE_NAME_NO_PWD);
            parseXml(inputStream, callback);
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        } finally {
            FileUtil.closeStream(inputStream);
        }
    }

    /**
     * Results are delivered even when parsing fails partway, so the callback may get partial
     * lists. The version stays "" if no Config tag is seen, or becomes null if the tag lacks the
     * attribute.
     */
    private void parseXml(InputStream inputStream, LockDetectionXmlParseCallback callback) {
        // 每次解析新文件，要进行各配置属性信息清空，防止叠加
        mConfiguredVersion = "";
        mConfiguredProducts.clear();
        mConfiguredDetectScenes.clear();
        mConfiguredDetectionItems.clear();
        try {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(inputStream, CHARSET_UTF8);
            int eventType = xmlParser.getEventType();
            // Pull loop: only start and end tags change state. Text and other events are skipped
            // until END_DOCUMENT.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        parseForStartTag(xmlParser);
                        break;
                    case XmlPullParser.END_TAG:
                        parseForEndTag(xmlParser);
                        break;
                    default:
                        break;
                }
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "parseXML error ");
        }
        if (callback != null) {
            callback.onResult(mConfiguredVersion, mConfiguredProducts,
                    mConfiguredDetectScenes, mConfiguredDetectionItems);
        }
    }

    /**
     * Only the three section tags clear a flag. End tags of item and Config fall through to the
     * log branch.
     */
    private void parseForEndTag(XmlPullParser xmlParser) {
        if (XML_TAG_DETECT_SCENE.equals(xmlParser.getName())) {
            mIsDetectSceneNode = false;
        } else if (XML_TAG_DETECT_PRODUCT.equals(xmlParser.getName())) {
            mIsDetectProductNode = false;
        } else if (XML_TAG_DETECT_ITEMS.equals(xmlParser.getName())) {
            mIsDetectionItemsNode = false;
        } else {
            Log.e(TAG, "unknow end tag");
        }
    }

    private void parseForStartTag(XmlPullParser xmlParser) {
        if (XML_TAG_CONFIG.equals(xmlParser.getName())) {
            String namespace = xmlParser.getNamespace();
            // The version comes from the attribute on the Config tag. getAttributeValue returns
            // null when the attribute is absent.
            mConfiguredVersion = xmlParser.getAttributeValue(namespace, XML_KEY_VERSION);
        } else if (XML_TAG_DETECT_SCENE.equals(xmlParser.getName())) {
            mIsDetectSceneNode = true;
        } else if (XML_TAG_DETECT_PRODUCT.equals(xmlParser.getName())) {
            mIsDetectProductNode = true;
        } else if (XML_TAG_DETECT_ITEMS.equals(xmlParser.getName())) {
            mIsDetectionItemsNode = true;
        } else if (XML_TAG_ITEM.equals(xmlParser.getName())) {
            // If several section flags are open at once, scenes take precedence over products, and
            // products over detection items.
            if (mIsDetectSceneNode) {
                String namespace = xmlParser.getNamespace();
                String scene = xmlParser.getAttributeValue(namespace, XML_KEY_SCENE);
                mConfiguredDetectScenes.add(scene);
            } else if (mIsDetectProductNode) {
                String namespace = xmlParser.getNamespace();
                String product = xmlParser.getAttributeValue(namespace, XML_KEY_PRODUCT);
                String area = xmlParser.getAttributeValue(namespace, XML_KEY_AREA);
                // Products are keyed by name, so a product listed twice keeps only the area of its
                // last occurrence.
                mConfiguredProducts.put(product, area);
            } else if (mIsDetectionItemsNode) {
                String namespace = xmlParser.getNamespace();
                String name = xmlParser.getAttributeValue(namespace, XML_KEY_NAME);
                mConfiguredDetectionItems.add(name);
            } else {
                Log.e(TAG, "unknow node");
            }
        } else {
            Log.e(TAG, "unknow start tag");
        }
    }

    /**
     * 移除并禁用HuaweiService网络配置
     *
     * @param context context
     */
    public static void removeNetWork(Context context){
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        // Every saved network whose SSID equals the quoted constant is removed and disabled, using
        // its networkId.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            // getConfiguredNetworks may return null while Wi-Fi is off or access is denied.
            if (configuredNetworks == null) {
                Log.e(TAG, "configuredNetworks is null");
                return;
            }
            for (WifiConfiguration configuredNetwork : configuredNetworks) {
                if (HUAWEI_SERVICE_SSID.equals(configuredNetwork.SSID)) {
                    Log.i(TAG, "remove network success");
                    wifiManager.removeNetwork(configuredNetwork.networkId);
                    wifiManager.disableNetwork(configuredNetwork.networkId);
                }
            }
        }
    }

    /**
     * 判断是否支持密码操作栏
     *
     * @return 返回是否支持密码操作栏
     */
    public static boolean isSupportShowPasswordEditText(){
        // Class.forName only checks whether the widget class is present on this system image,
        // which also initializes the class. A missing class means the feature is unsupported.
        try {
            Class.forName(SHOW_PASSWORD_EDIT_TEXT_PACKAGE);
            return true;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "not support showPwdEdit");
            return false;
        }
    }
}
