package com.hihonor.bd.accesscloud.bean;

import java.io.Serializable;

/**
 * Report data entity structure
 */
public class ReportData implements Serializable {
    /**
     * Fixed so serialized instances stay compatible while the field set is unchanged; adding or
     * removing fields should be judged against this value.
     */
    private static final long serialVersionUID = 6134750215533909578L;

    /**
     * Action id value like "audio" and "usb"
     */
    private String actionCode;

    /**
     * Action name like "Connect"
     */
    private String actionName;

    /**
     * app execute path like "REPAIR"
     */
    private String appPath;

    /**
     * Access path like "com/hihonor/BatteryTest"
     */
    private String path;

    /**
     * Access entry like "com/hihonor/MainActivity"
     */
    private String referer;

    /**
     * Carried as an opaque string; this class sets no default and does no validation.
     */
    private String idsite;

    /**
     * Key to record the encryption SN number of the device
     */
    private String uid;

    /**
     * Value of device type, like "BAC-03"
     */
    private String deviceType;

    /**
     * Value of device uuid
     */
    private String deviceId;

    /**
     * APP version name like "4.0.2.302"
     */
    private String appVersionName;

    /**
     * Opaque string with no default, so it is null until set.
     */
    private String tid;

    /**
     * Action type to record the type of the user action
     */
    private String at = "10";

    /**
     * Opaque string with no default, so it is null until set.
     */
    private String cpsId;

    /**
     * Opaque string with no default, so it is null until set.
     */
    private String wi;

    /**
     * Channel value, like "ChinaMobile"
     */
    private String channel;

    /**
     * UTC time of the reporting event
     */
    private String time;

    /**
     * Custom extension field, used to store key-value pair
     */
    private Object content;

    /**
     * Country of the reporting event
     */
    private String co;

    /**
     * Device model, like "Honor Note 10 contrast"
     */
    private String dm;

    /**
     * Device system like "Android"
     */
    private String os = "Android";

    /**
     * Version of the system like "ElMONKEY 10.0.0"
     */
    private String osv;

    /**
     * Version of the app, like "4.0.2.302"
     */
    private String ouv;

    /**
     * Screen resolution of the device, like "1080*2300"
     */
    private String sr;

    /**
     * Opaque string with no default, so it is null until set.
     */
    private String ia;

    /**
     * Device data size, like "3.7GB"
     */
    private String dat;

    /**
     * Language of the device, like "zh-CN"
     */
    private String ln;

    /**
     * Wifi state of the device, like "connect"
     */
    private String wf;

    /**
     * State of the network connection of the device, like "connect"
     */
    private String nt;

    /**
     * Name of the network of the device, like "WIFI"
     */
    private String nn;

    /**
     * The exact value of the deviceId
     */
    private String udid;

    /**
     * Opaque string with no default, so it is null until set.
     */
    private String ac;

    /**
     * Data like {"screen_display_performance":1},1 means run the test 0 means not run it
     */
    private String strategies;

    /**
     * The value of OAID
     */
    private String oaid;

    /**
     * The value of SN
     */
    private String sn;

    /**
     * No-argument constructor leaves every field null except the at and os defaults, so instances
     * can be built empty and filled through setters.
     */
    public ReportData() {
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getActionCode() {
        return actionCode;
    }

    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getIdsite() {
        return idsite;
    }

    public void setIdsite(String idsite) {
        this.idsite = idsite;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public String getCpsId() {
        return cpsId;
    }

    public void setCpsId(String cpsId) {
        this.cpsId = cpsId;
    }

    public String getWi() {
        return wi;
    }

    public void setWi(String wi) {
        this.wi = wi;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public String getCo() {
        return co;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public String getDm() {
        return dm;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsv() {
        return osv;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public String getOuv() {
        return ouv;
    }

    public void setOuv(String ouv) {
        this.ouv = ouv;
    }

    public String getSr() {
        return sr;
    }

    public void setSr(String sr) {
        this.sr = sr;
    }

    public String getIa() {
        return ia;
    }

    public void setIa(String ia) {
        this.ia = ia;
    }

    public String getDat() {
        return dat;
    }

    public void setDat(String dat) {
        this.dat = dat;
    }

    public String getLn() {
        return ln;
    }

    public void setLn(String ln) {
        this.ln = ln;
    }

    public String getWf() {
        return wf;
    }

    public void setWf(String wf) {
        this.wf = wf;
    }

    public String getNt() {
        return nt;
    }

    public void setNt(String nt) {
        this.nt = nt;
    }

    public String getNn() {
        return nn;
    }

    public void setNn(String nn) {
        this.nn = nn;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getAc() {
        return ac;
    }

    public void setAc(String ac) {
        this.ac = ac;
    }

    public String getStrategies() {
        return strategies;
    }

    public void setStrategies(String strategies) {
        this.strategies = strategies;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        // Prints every field, including identifiers such as uid, udid, oaid and sn. String fields
        // are single-quoted, null prints as 'null', and content prints unquoted.
        return "ReportData{" +
                "actionCode='" + actionCode + '\'' +
                ", actionName='" + actionName + '\'' +
                ", path='" + path + '\'' +
                ", referer='" + referer + '\'' +
                ", idsite='" + idsite + '\'' +
                ", uid='" + uid + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", appVersionName='" + appVersionName + '\'' +
                ", tid='" + tid + '\'' +
                ", at='" + at + '\'' +
                ", cpsId='" + cpsId + '\'' +
                ", wi='" + wi + '\'' +
                ", channel='" + channel + '\'' +
                ", time='" + time + '\'' +
                ", content=" + content +
                ", co='" + co + '\'' +
                ", dm='" + dm + '\'' +
                ", os='" + os + '\'' +
                ", osv='" + osv + '\'' +
                ", ouv='" + ouv + '\'' +
                ", sr='" + sr + '\'' +
                ", ia='" + ia + '\'' +
                ", dat='" + dat + '\'' +
                ", ln='" + ln + '\'' +
                ", wf='" + wf + '\'' +
                ", nt='" + nt + '\'' +
                ", nn='" + nn + '\'' +
                ", udid='" + udid + '\'' +
                ", ac='" + ac + '\'' +
                ", strategies='" + strategies + '\'' +
                ", oaid='" + oaid + '\'' +
                ", sn='" + sn + '\'' +
                ", appPath='" + appPath + '\'' +
                '}';
    }
}
