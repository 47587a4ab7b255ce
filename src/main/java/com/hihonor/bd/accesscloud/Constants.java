package com.hihonor.bd.accesscloud;

/**
 * Keys accepted in the maps passed to AccessCloudSDK.report and AccessCloudSDK.set; each is also
 * the default field it overrides.
 */
public class Constants {
    /**
     * 操作码 String
     */
    public static final String ACTION_CODE = "actionCode";
    /**
     * 事件名称 String
     */
    public static final String ACTION_NAME = "actionName";
    /**
     * 页面标识 String
     */
    public static final String PATH = "path";
    /**
     * 访问来源 String
     */
    public static final String REFERER = "referer";
    /**
     * 网站ID String
     */
    public static final String ID_SITE = "idsite";
    /**
     * 用户ID String
     */
    public static final String UID = "uid";
    /**
     * 设备型号 String
     */
    public static final String DEVICE_TYPE = "deviceType";
    /**
     * 设备ID String
     */
    public static final String DEVICE_ID = "deviceId";
    /**
     * 版本信息 String
     */
    public static final String APP_VERSION_NAME = "appVersionName";
    /**
     * 页面跟踪ID String
     */
    public static final String TID = "tid";
    /**
     * 访问类型 String
     */
    public static final String AT = "at";
    /**
     * CPS_ID String
     */
    public static final String CPS_ID = "cpsId";
    /**
     * wifi信息 String
     */
    public static final String WI = "wi";
    /**
     * 渠道号 String
     */
    public static final String CHANNEL = "channel";
    /**
     * 国家码 String
     */
    public static final String CO = "co";
    /**
     * 手机品牌 String
     */
    public static final String DM = "dm";
    /**
     * 操作系统 String
     */
    public static final String OS = "os";
    /**
     * 操作系统版本 String
     */
    public static final String OSV = "osv";
    /**
     * 操作系统UI版本 String
     */
    public static final String OUV = "ouv";
    /**
     * 屏幕分辨率 String
     */
    public static final String SR = "sr";
    /**
     * ip地址 String
     */
    public static final String IA = "ia";
    /**
     * 时区信息 String
     */
    public static final String DAT = "dat";
    /**
     * 语言信息 String
     */
    public static final String LN = "ln";
    /**
     * wifi连接状态 String(1:已连接 0:未连接)
     */
    public static final String WF = "wf";
    /**
     * 网络类型 String
     */
    public static final String NT = "nt";
    /**
     * 网络运营商   String
     */
    public static final String NN = "nn";
    /**
     * 时间 String
     */
    public static final String TIME = "time";
    /**
     * 设备UDID String
     */
    public static final String UDID = "udid";
    /**
     * 额外信息
     */
    public static final String CONTENT = "content";
    /**
     * 国家地区 String
     */
    public static final String AC = "ac";
    /**
     * 策略标识 String
     */
    public static final String STRATEGIES = "strategies";

    /**
     * oaid String
     */
    public static final String OAID = "oaid";

    /**
     * sn String
     */
    public static final String SN = "sn";

    /**
     * appPath String 应用包名
     */
    public static final String APPPATH = "appPath";
}
