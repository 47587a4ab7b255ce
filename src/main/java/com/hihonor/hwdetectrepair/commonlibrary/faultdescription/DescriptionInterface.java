package com.hihonor.hwdetectrepair.commonlibrary.faultdescription;

/**
 * 描述下载接口
 *
 */
public interface DescriptionInterface {
    /**
     * 全查
     */
    String ALL_DESCRIPTION_TYPE = "0";

    /**
     * 手机本身查，提醒短信用
     */
    String SELF_DESCRIPTION_TYPE = "1";

    /**
     * 远程查
     */
    String REMOTE_DESCRIPTION_TYPE = "2";

    /**
     * 边查
     */
    String SIDE_DESCRIPTION_TYPE = "3";
}
