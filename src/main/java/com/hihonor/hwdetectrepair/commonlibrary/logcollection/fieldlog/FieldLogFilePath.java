/*
 * Builds the file name of the compressed log package from device information, and records the last
 * WiFi and USB paths built from it in one shared instance. createWifiZipFilePath and
 * createUsbEncryptionFilePath must run before the matching getter, which otherwise returns null.
 * Each create call rebuilds the name and reads the current time again, so two calls can yield
 * different names, and each call overwrites the stored path.
 */
package com.hihonor.hwdetectrepair.commonlibrary.logcollection.fieldlog;

import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;

/**
 * collect result file name
 *
 */
public class FieldLogFilePath {
    private static final String NFF_REPORT_ZIP = "_NFF_Report.zip";
    private static final String DOLLAR_SIGN = "$";
    private static final String TARGET = "\\";
    private static final String SEPARATOR = "_";
    private static FieldLogFilePath sFieldLogFilePath;

    /**
     * wifi file path
     */
    private String mWifiZipFile;

    /**
     * usb file path
     */
    private String mUsbEncryptionFile;

    /**
     * 获取当前USB日志和压缩包名
     *
     * @return 压缩包
     */
    public String getUsbEncryptionFile() {
        // This stays null until createUsbEncryptionFilePath has run on this instance.
        return mUsbEncryptionFile;
    }

    /**
     * 获取当前wifi的压缩日志包名
     *
     * @return 日志文件
     */
    public String getWifiZipFile() {
        return mWifiZipFile;
    }

    /**
     * 获取单例
     *
     * @return 单例对象
     */
    public static synchronized FieldLogFilePath getInstance() {
        // Lazy creation inside a synchronized method, so concurrent first calls share one
        // instance.
        if (sFieldLogFilePath == null) {
            sFieldLogFilePath = new FieldLogFilePath();
        }
        return sFieldLogFilePath;
    }

    /**
     * 获取压缩日志名称前缀
     * 产品id_软件版本_sn号_时间_NFF_Report.zip
     *
     * @return zip包的前缀
     */
    public String getCompressLogFilePreName() {
        // The parts are product id, system version, hashed serial and time, joined by "_" and
        // ending in "_NFF_Report.zip".
        return DeviceInfo.getProductId()
                + SEPARATOR
                + DeviceInfo.getSystemVersionEx()
                + SEPARATOR
                + DeviceInfo.getShaSerialNumber()
                + SEPARATOR
                + DeviceInfo.getCurrentTime()
                + NFF_REPORT_ZIP;
    }

    /**
     * 返回压缩日志的文件名称，反斜杠替换为$
     *
     * @return zip包的名称
     */
    public String getCompressLogFileName() {
        // Every backslash in the name is replaced, so a version part "A\B" becomes "A$B" and no
        // backslash is left in the file name.
        return getCompressLogFilePreName().replace(TARGET, DOLLAR_SIGN);
    }

    /**
     * create wifi zip file path
     *
     * @return string
     */
    public String createWifiZipFilePath() {
        // The WiFi package goes under /data/log/remote_debug/hwdetectrepair/, and the call
        // replaces any earlier stored path.
        mWifiZipFile = FieldLogConstant.LOG_ZIP_SAVE_PATH + getCompressLogFileName();
        return mWifiZipFile;
    }

    /**
     * create usb file path
     *
     * @return string
     */
    public String createUsbEncryptionFilePath() {
        mUsbEncryptionFile = FieldLogConstant.FIELD_LOG_PATH + getCompressLogFileName();
        return mUsbEncryptionFile;
    }
}
