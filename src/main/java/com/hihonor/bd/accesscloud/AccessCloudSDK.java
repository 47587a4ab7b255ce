/*
 * Gathers device, locale and network attributes once in init, keeps them beside caller defaults
 * from set in static fields, and turns each report map into a ReportData whose fields come from
 * that map or fall back to those statics. Records go to the ReportBuffer that init creates, which
 * sends them in batches; flush forces a send. Until init has run with a non-null context there is
 * no buffer, so report and flush just log a warning and the data is dropped. init overwrites the
 * device attributes, so set must come after init to override them.
 */
package com.hihonor.bd.accesscloud;

import static com.hihonor.bd.accesscloud.Constants.*;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.hihonor.bd.accesscloud.bean.ReportData;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

/**
 * 数据上报SDK,集成API在{@link com.hihonor.bd.accesscloud.AccessCloudSDK}中提供
 *
 */
public class AccessCloudSDK {
    private static final String TAG = "DAP.AccessCloudSDK";

    /**
     * All access is through static members; no instance is ever created.
     */
    private AccessCloudSDK() {

    }

    /**
     * 操作码 {@link Constants#ACTION_CODE}
     */
    private static String actionCode;
    /**
     * 事件名称 {@link Constants#ACTION_NAME}
     */
    private static String actionName;
    /**
     * 页面标识 {@link Constants#PATH}
     */
    private static String path;
    /**
     * 访问来源 {@link Constants#REFERER}
     */
    private static String referer;
    /**
     * 网站ID {@link Constants#ID_SITE}
     */
    private static String siteId;
    /**
     * 用户ID {@link Constants#UID}
     */
    private static String uid;
    /**
     * 设备型号 {@link Constants#DEVICE_TYPE}
     */
    private static String deviceType;
    /**
     * 设备ID {@link Constants#DEVICE_ID}
     */
    private static String deviceId;
    /**
     * 版本信息 {@link Constants#APP_VERSION_NAME}
     */
    private static String appVersionName;
    /**
     * 页面跟踪ID {@link Constants#TID}
     */
    private static String trackingId;
    /**
     * 访问类型 {@link Constants#AT}
     */
    private static String accessType = "10";
    /**
     * CPS_ID {@link Constants#CPS_ID}
     */
    private static String cpsId;
    /**
     * wifi信息 {@link Constants#WI}
     */
    private static String wifiInfo;
    /**
     * 渠道号 {@link Constants#CHANNEL}
     */
    private static String channel;
    /**
     * 国家码 {@link Constants#CO}
     */
    private static String countryCode;
    /**
     * 手机品牌 {@link Constants#DM}
     */
    private static String brand;
    /**
     * 操作系统 {@link Constants#OS}
     */
    private static String os = "Android";
    /**
     * 操作系统版本 {@link Constants#OSV}
     */
    private static String osVersion;
    /**
     * 操作系统UI版本 {@link Constants#OUV}
     */
    private static String emuiVersion;
    /**
     * 屏幕分辨率 {@link Constants#SR}
     */
    private static String screenResolution;
    /**
     * ip地址 {@link Constants#IA}
     */
    private static String ipAddress;
    /**
     * 时区信息 {@link Constants#DAT}
     */
    private static String timeZone;
    /**
     * 语言信息 {@link Constants#LN}
     */
    private static String language;
    /**
     * wifi连接状态 {@link Constants#WF}
     */
    private static String wifiConnected;
    /**
     * 网络类型 {@link Constants#NT}
     */
    private static String networkType;
    /**
     * 网络运营商 {@link Constants#NN}
     */
    private static String operatorName;
    /**
     * 设备UDID {@link Constants#UDID}
     */
    private static String udid;
    /**
     * 额外信息
     */
    private static Map<String, Object> content;
    /**
     * 国家地区 {@link Constants#AC}
     */
    private static String country;
    /**
     * 策略标识 {@link Constants#STRATEGIES}
     */
    private static String strategies;
    /**
     * oaid {@link Constants#OAID}
     */
    private static String oaid;
    /**
     * sn {@link Constants#SN}
     */
    private static String serialNumber;
    /**
     * 应用包名 {@link Constants#APPPATH}
     */
    private static String appPath;

    /**
     * 上报地址
     */
    private static String urlValue;

    /**
     * 上报缓存
     */
    private static ReportBuffer reportBuffer;

    /**
     * 初始化AccessCloud SDK<br>
     * <br>
     * 默认不输出debug日志,可通过 {@link #setDebug(boolean)} 开启<br>
     * <br>
     * 缓存时间或缓存上限无效时,分别使用3秒和100条<br>
     * 
     * @param urlValue 上报地址参照 {@link #urlValue}
     * @param context 上下文
     * @param limitCount 缓存上限,范围[1~100]
     * @param limitTime 缓存时间,单位(秒)
     */
    public static void init(String urlValue, Context context, Integer limitCount, Integer limitTime) {
        // The address is stored even when context is null; init then returns before the calls
        // below dereference context, so a null context never reaches the ReportBuffer construction.
        AccessCloudSDK.urlValue = urlValue;
        if (context == null) {
            LogUtils.logW(TAG, "init: context is null, init failed");
            return;
        }
        // 初始化环境信息
        AccessCloudSDK.deviceType = Build.MODEL;
        // These attributes are snapshots taken at init time; later changes to network, locale or
        // display reach reports only through set or a per-report map. Because init assigns them
        // unconditionally, values passed to set for DM, CO, SR and the like before init are
        // replaced here.
        brand = Build.BRAND;
        // CO comes from the app resources' configuration locale, while AC is read from
        // Locale.getDefault() below, so the two can differ when the app overrides its resource
        // locale.
        countryCode = getCountryZipCode(context);
        os = "Android";
        osVersion = Build.VERSION.RELEASE;
        // Null when the reflective property read fails; OUV is then null in reports unless
        // supplied elsewhere.
        emuiVersion = getEMUIVersion();
        screenResolution = getDisplayMetrics(context);
        // The address has its last octet masked, e.g. "192.168.1.*", and is "" on any failure.
        ipAddress = getIpAddress2(context);
        // Stored for set and later reads, but buildReportData computes DAT afresh for each record.
        timeZone = TimeUtils.getCurrentTimeZone();
        language = Locale.getDefault().getLanguage();
        wifiConnected = isWifiConnected(context);
        networkType = getNetworkState(context);
        operatorName = getOperatorName(context);
        country = Locale.getDefault().getCountry();
        // 初始化reportBuffer,用于存储需要发送的数据
        AccessCloudSDK.reportBuffer = new ReportBuffer(urlValue, limitTime, limitCount, context);
    }

    /**
     * 设置是否输出debug日志，默认为false<br>
     * 
     * @param isDebug true输出debug日志
     */
    public static void setDebug(boolean isDebug) {
        // Read only by LogUtils.logD; info, warning and error logs are written regardless of this
        // flag.
        LogUtils.isDebug = isDebug;
    }

    /**
     * report方法 <br>
     * 将map构建为上报数据并加入缓存{@link ReportBuffer#add(ReportData)},缓存条数达到上限或定时任务触发时进行上报<br>
     * <b>如果需要立刻发送请求请调用 {@link #flush()} API</b><br>
     * 
     * @param map 上报参数列表，上述参数默认值可以通过{@link #set(Map)}来设置，
     *        未在map中设置的参数将使用 {@link #set(Map)}设置的默认值
     */
    public static void report(Map<String, Object> map) {
        // A null map is dropped with a warning rather than turned into an empty record.
        if (null == map) {
            LogUtils.logW(TAG, "report: map is null");
            return;
        }
        ReportData reportData = buildReportData(map);
        // Without a successful init the buffer is null and the record is discarded, not held for
        // later.
        if (AccessCloudSDK.reportBuffer != null && reportData != null) {
            AccessCloudSDK.reportBuffer.add(reportData);
        } else {
            if (AccessCloudSDK.reportBuffer == null) {
                LogUtils.logW(TAG, "report: reportBuffer is null");

            } else {
                LogUtils.logW(TAG, "report: reportData is null");
            }
        }
    }

    /**
     * 立刻进行一次上报处理。发送缓存中的所有数据，如果缓存中没有数据那么不发送。
     */
    public static void flush() {
        if (AccessCloudSDK.reportBuffer == null) {
            LogUtils.logW(TAG, "flush: reportBuffer is null");
            return;
        }
        // Delegates under the buffer's lock; an empty buffer sends nothing.
        AccessCloudSDK.reportBuffer.flush();
    }

    /**
     * 根据上报数据构建上报JavaBean<br>
     * 
     * @param map report方法传入的Map参数
     * @return ReportData上报数据JavaBean
     */
    private static ReportData buildReportData(Map<String, Object> map) {
        if (null == map) {
            LogUtils.logW(TAG, "buildReportData: map is null");
            return null;
        }
        // Each field takes the map's value when present and non-null, otherwise the static
        // default. Example: after set with uid "u1", report({actionCode:"click"}) yields
        // actionCode "click" and uid "u1". Map values for these keys must be Strings, or the cast
        // throws ClassCastException.
        ReportData vo = new ReportData();
        vo.setActionCode((String) MapUtils.getOrDefault(map, ACTION_CODE, actionCode));
        vo.setActionName((String) MapUtils.getOrDefault(map, ACTION_NAME, actionName));
        vo.setPath((String) MapUtils.getOrDefault(map, PATH, path));
        vo.setReferer((String) MapUtils.getOrDefault(map, REFERER, referer));
        vo.setIdsite((String) MapUtils.getOrDefault(map, ID_SITE, siteId));
        vo.setUid((String) MapUtils.getOrDefault(map, UID, uid));
        vo.setDeviceType((String) MapUtils.getOrDefault(map, DEVICE_TYPE, deviceType));
        vo.setDeviceId((String) MapUtils.getOrDefault(map, DEVICE_ID, deviceId));
        vo.setAppVersionName((String) MapUtils.getOrDefault(map, APP_VERSION_NAME, appVersionName));
        vo.setTid((String) MapUtils.getOrDefault(map, TID, trackingId));
        vo.setAt((String) MapUtils.getOrDefault(map, AT, accessType));
        vo.setCpsId((String) MapUtils.getOrDefault(map, CPS_ID, cpsId));
        vo.setWi((String) MapUtils.getOrDefault(map, WI, wifiInfo));
        vo.setChannel((String) MapUtils.getOrDefault(map, CHANNEL, channel));
        // TIME and DAT defaults are evaluated per record at build time, so each record carries its
        // own timestamp and the current zone even when no default was set.
        vo.setTime((String) MapUtils.getOrDefault(map, TIME, TimeUtils.getCurrentTimestamp()));
        vo.setCo((String) MapUtils.getOrDefault(map, CO, countryCode));
        vo.setDm((String) MapUtils.getOrDefault(map, DM, brand));
        vo.setOs((String) MapUtils.getOrDefault(map, OS, os));
        vo.setOsv((String) MapUtils.getOrDefault(map, OSV, osVersion));
        vo.setOuv((String) MapUtils.getOrDefault(map, OUV, emuiVersion));
        vo.setSr((String) MapUtils.getOrDefault(map, SR, screenResolution));
        vo.setIa((String) MapUtils.getOrDefault(map, IA, ipAddress));
        vo.setDat((String) MapUtils.getOrDefault(map, DAT, TimeUtils.getCurrentTimeZone()));
        vo.setLn((String) MapUtils.getOrDefault(map, LN, language));
        vo.setWf((String) MapUtils.getOrDefault(map, WF, wifiConnected));
        vo.setNt((String) MapUtils.getOrDefault(map, NT, networkType));
        vo.setNn((String) MapUtils.getOrDefault(map, NN, operatorName));
        vo.setUdid((String) MapUtils.getOrDefault(map, UDID, udid));
        vo.setAc((String) MapUtils.getOrDefault(map, AC, country));
        vo.setStrategies((String) MapUtils.getOrDefault(map, STRATEGIES, strategies));
        // content has no stored default: it comes only from this map, may be any object type, and
        // is left unset when absent.
        Object content = MapUtils.getOrDefault(map, CONTENT, null);
        if (content != null) {
            vo.setContent(content);
        }
        vo.setOaid((String) MapUtils.getOrDefault(map, OAID, oaid));
        vo.setSn((String) MapUtils.getOrDefault(map, SN, serialNumber));
        vo.setAppPath((String) MapUtils.getOrDefault(map, APPPATH, appPath));

        return vo;
    }

    /**
     * 设置默认上报参数。
     * 
     * @param map 上报参数Map
     */
    public static void set(Map<String, Object> map) {
        // A key present with a non-null value replaces the stored default; absent keys keep the
        // previous value, and a null value cannot clear a default because MapUtils treats null as
        // missing. The map must be non-null, since MapUtils calls map.get on it. CONTENT is not
        // read here.
        actionCode = (String) MapUtils.getOrDefault(map, ACTION_CODE, actionCode);
        actionName = (String) MapUtils.getOrDefault(map, ACTION_NAME, actionName);
        path = (String) MapUtils.getOrDefault(map, PATH, path);
        referer = (String) MapUtils.getOrDefault(map, REFERER, referer);
        siteId = (String) MapUtils.getOrDefault(map, ID_SITE, siteId);
        uid = (String) MapUtils.getOrDefault(map, UID, uid);
        deviceType = (String) MapUtils.getOrDefault(map, DEVICE_TYPE, deviceType);
        deviceId = (String) MapUtils.getOrDefault(map, DEVICE_ID, deviceId);
        appVersionName = (String) MapUtils.getOrDefault(map, APP_VERSION_NAME, appVersionName);
        trackingId = (String) MapUtils.getOrDefault(map, TID, trackingId);
        accessType = (String) MapUtils.getOrDefault(map, AT, accessType);
        cpsId = (String) MapUtils.getOrDefault(map, CPS_ID, cpsId);
        wifiInfo = (String) MapUtils.getOrDefault(map, WI, wifiInfo);
        channel = (String) MapUtils.getOrDefault(map, CHANNEL, channel);
        countryCode = (String) MapUtils.getOrDefault(map, CO, countryCode);
        brand = (String) MapUtils.getOrDefault(map, DM, brand);
        os = (String) MapUtils.getOrDefault(map, OS, os);
        osVersion = (String) MapUtils.getOrDefault(map, OSV, osVersion);
        emuiVersion = (String) MapUtils.getOrDefault(map, OUV, emuiVersion);
        screenResolution = (String) MapUtils.getOrDefault(map, SR, screenResolution);
        ipAddress = (String) MapUtils.getOrDefault(map, IA, ipAddress);
        timeZone = (String) MapUtils.getOrDefault(map, DAT, timeZone);
        language = (String) MapUtils.getOrDefault(map, LN, language);
        wifiConnected = (String) MapUtils.getOrDefault(map, WF, wifiConnected);
        networkType = (String) MapUtils.getOrDefault(map, NT, networkType);
        operatorName = (String) MapUtils.getOrDefault(map, NN, operatorName);
        udid = (String) MapUtils.getOrDefault(map, UDID, udid);
        country = (String) MapUtils.getOrDefault(map, AC, country);
        strategies = (String) MapUtils.getOrDefault(map, STRATEGIES, strategies);
        oaid = (String) MapUtils.getOrDefault(map, OAID, oaid);
        serialNumber = (String) MapUtils.getOrDefault(map, SN, serialNumber);
        appPath = (String) MapUtils.getOrDefault(map, APPPATH, appPath);
    }

    /**
     * 获取EMUI版本号<br>
     * 
     * @return emui版本号,获取失败返回null
     */
    private static String getEMUIVersion() {
        // SystemProperties is a hidden platform class, so its static get(String) is reached by
        // reflection; invoke ignores the receiver for a static method. Any failure is logged and
        // null returned.
        try {
            // 获取系统属性类
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            // 获取键"ro.build.version.emui"的值
            return (String) get.invoke(c, "ro.build.version.emui");
        } catch (Exception e) {
            LogUtils.logE(TAG, "getEMUIVersion: null", e);
        }
        return null;
    }

    /**
     * 获取运营信息
     * 
     * @param context 上下文
     * @return 运营商 "中国联通" "中国移动" "中国电信" 默认返回空串
     */
    private static String getOperatorName(Context context) {
        // Without a ready SIM no operator lookup is made and the result is "".
        if (!hasSimQ(context)) {
            return "";
        }

        String result = "";
        // getSimOperator returns the SIM's operator code string, which is compared against three
        // fixed lists; any code not listed leaves result as "".
        TelephonyManager iPhoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 运营商ID
        String imsi = iPhoneManager.getSimOperator();
        // 判断是否是联通
        if ("46001".equals(imsi) || "46006".equals(imsi) || "46009".equals(imsi)) {
            result = "中国联通";
            // 判断是否是移动
        } else if ("46000".equals(imsi) || "46002".equals(imsi) || "46004".equals(imsi) || "46007".equals(imsi)) {
            result = "中国移动";
            // 判断是否是电信
        } else if ("46003".equals(imsi) || "46005".equals(imsi) || "46011".equals(imsi)) {
            result = "中国电信";
        }
        return result;
    }

    /**
     * 是否插卡了
     * 
     * @param context 上下文
     * @return true 插卡
     */
    private static boolean hasSimQ(Context context) {
        // Only SIM_STATE_READY counts as inserted; an absent, locked or not-yet-ready card all
        // return false.
        if (context == null) {
            return false;
        }
        // 获取TelephonyManager对象
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 判断SIM卡是否插入手机中
        if (TelephonyManager.SIM_STATE_READY == telManager.getSimState()) {
            LogUtils.logI(TAG, "hasSimQ:ture");
            return true;
        }
        LogUtils.logI(TAG, "hasSimQ:false");
        return false;
    }

    /**
     * 获取移动网络类型
     * 
     * @param context 上下文
     * @return 网络状态(2G 3G 4G 5G,其他移动网络为NETWORK_MOBILE,获取网络类型异常为5G_1)
     */
    public static String getNetworkState(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 判断是否存在网络
        if (connManager == null) {
            // ConnectivityManager is only checked for presence; the reported type comes from
            // TelephonyManager, so the mobile radio type is returned even while Wi-Fi is the
            // active network.
            LogUtils.logD(TAG, "getNetworkState: connManager is null");
            return "";
        }

        TelephonyManager networkManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == networkManager) {
            LogUtils.logD(TAG, "getNetworkState: telephonyManager is null");
            return "";
        }

        int netType = 0;
        try {
            // Any exception here, such as a SecurityException when phone-state permission is
            // missing, returns the "5G_1" marker instead of a type.
            netType = networkManager.getNetworkType();
        } catch(Exception e) {
            return "5G_1";
        }
        // Types not listed below, including unknown (0), fall through to "NETWORK_MOBILE".
        String networkState = "NETWORK_MOBILE";
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkState = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkState = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkState = "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                networkState = "5G";
                break;
            default:
                break;
        }
        return networkState;
    }

    /**
     * 判断WiFi 是否已连接
     * 
     * @param context 上下文
     * @return WiFi 是否已连接 "1"已连接 "0"未连接
     */
    private static String isWifiConnected(Context context) {
        // Ethernet is counted as Wi-Fi; "1" results only when the active network is Wi-Fi or
        // Ethernet and reports itself connected.
        boolean isWifiConn = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                int typeOfNetwork = networkInfo.getType();
                if (typeOfNetwork == ConnectivityManager.TYPE_WIFI || typeOfNetwork == ConnectivityManager.TYPE_ETHERNET) {
                    isWifiConn = networkInfo.isConnected();
                }
            }
        }
        if (isWifiConn) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * 获取ipAddress
     * 
     * @param context 上下文
     * @return ipaddress
     */
    public static String getIpAddress2(Context context) {
        // On Wi-Fi the address comes from WifiInfo; otherwise the first non-loopback IPv4 address
        // found on any interface is used. Both paths mask the last octet, and any exception,
        // including a missing system service, yields "".
        try {
            String ip = "";
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // With no available network netType stays 0, which is not TYPE_WIFI, so the interface
            // scan below runs.
            int netType = 0;
            if (networkInfo != null && networkInfo.isAvailable()) {
                netType = networkInfo.getType();
            }
            if (netType == ConnectivityManager.TYPE_WIFI) {
                // Active Wi-Fi network but Wi-Fi disabled gives "" instead of reading stale
                // connection info.
                if (!wifiManager.isWifiEnabled()) {
                    return "";
                }
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                ip = intToIp(wifiInfo.getIpAddress());
            } else {
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface nif = en.nextElement();
                    Enumeration<InetAddress> inet = nif.getInetAddresses();
                    while (inet.hasMoreElements()) {
                        InetAddress address = inet.nextElement();
                        if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                            ip = address.getHostAddress();
                            int index = ip.lastIndexOf(".");
                            if (index > 0) {
                                return ip.substring(0, index) + ".*";
                            }
                            return ip;
                        }
                    }
                }
            }
            // Stays "" when no interface has a non-loopback IPv4 address.
            return ip;
        } catch (Exception exception) {
        }
        return "";
    }

    /**
     * Takes the three lowest bytes, lowest first, and replaces the fourth with "*". Example:
     * 0x0101A8C0 gives 0xC0=192, 0xA8=168, 0x01=1, so "192.168.1.*".
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + ".*";
    }

    /**
     * Requires a connected active network: mobile uses the interface scan, Wi-Fi uses WifiInfo,
     * and any other type (e.g. Ethernet) returns "". Results are masked by ipAnonymity.
     */
    private static String getIPAddress(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) { // 当前使用移动网络
                try {
                    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    while (en.hasMoreElements()) {
                        NetworkInterface intf = en.nextElement();
                        Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                        while (enumIpAddr.hasMoreElements()) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return ipAnonymity(inetAddress.getHostAddress());
                            }
                        }
                    }
                } catch (SocketException e) {
                    LogUtils.logE(TAG, "getIPAddress: error", e);
                }

            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) { // 当前使用无线网络
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (null != wifiManager) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String ipAddress = intIP2StringIP(wifiInfo.getIpAddress());// 得到IPV4地址
                    return ipAnonymity(ipAddress);
                }
            }
        } else {
            // 当前无网络连接
            return "";
        }
        return "";
    }

    private static String ipAnonymity(String ip) {
        if (ip == null || ip.length() == 0) {
            return "";
        }
        String[] parts = ip.split("\\.");
        if (parts.length > 3) {
            return parts[0] + "." + parts[1] + "." + parts[2] + ".*";
        }
        return ip;
    }

    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /**
     * 获取屏幕分辨率
     * 
     * @param context 上下文
     * @return 分辨率
     */
    private static String getDisplayMetrics(Context context) {
        // Pixel width and height in the current orientation joined by "*", e.g. "1080*2340".
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 获取国家码
     * 
     * @param context 上下文
     * @return 国家码
     */
    private static String getCountryZipCode(Context context) {
        // Region of the resources' configuration locale; "" when that locale has no country.
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getCountry();
    }
}
