/*
 * Maps each HMAC choice to its JCA algorithm name. DEFAULT_ALG carries the same HmacSHA256 name,
 * so choosing it or HMAC_SHA256 gives the same Mac.
 */
package com.hihonor.hwdetectrepair.commonlibrary.connection.signature;

/**
 * HMAC算法
 *
 */
public enum HmacAlg {
    /**
     * HmacSHA256枚举
     */
    HMAC_SHA256("HmacSHA256"),
    /**
     * 默认的hmac算法
     */
    DEFAULT_ALG("HmacSHA256"),

    /**
     * HmacSHA1枚举
     */
    HMAC_SHA1("HmacSHA1");

    private String mName;

    HmacAlg(String name) {
        mName = name;
    }

    /**
     * 获取算法名
     *
     * @return 算法名称
     */
    public String getName() {
        return mName;
    }
}
