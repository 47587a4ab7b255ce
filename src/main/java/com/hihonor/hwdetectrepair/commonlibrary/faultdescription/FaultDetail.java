/*
 * Carries one fault description record (code, detail text, language, source type and code type)
 * between the server response, the fault_des table and callers. FaultManager fills it through the
 * setters, either from parsed JSON or from a cursor row. getContentValues turns it back into a
 * table row, and toString prints all five fields.
 */
package com.hihonor.hwdetectrepair.commonlibrary.faultdescription;

import android.content.ContentValues;

import java.util.Locale;

/**
 * 故障数据详情类
 *
 */
public class FaultDetail {
    /**
     * format
     */
    private static final String STRING_FORMAT = "FaultDetail{code=%s,detail=%s,language=%s,sourceType=%s,codeType=%s}";
    /**
     * These key strings equal the column names of the fault_des table, so the values from
     * getContentValues insert straight into the matching columns.
     */
    private static final String CODE_KEY = "code";
    private static final String DETAIL_KEY = "detail";
    private static final String LANGUAGE_KEY = "language";
    private static final String SOURCE_TYPE_KEY = "sourceType";

    private static final String CODE_TYPE_KEY = "codeType";

    /**
     * All fields start null; a field left unset goes into the row as a null column value.
     */
    private String mCode;
    private String mDetail;
    private String mLanguage;
    private String mSourceType;
    private String mCodeType;

    /**
     * 获取code
     *
     * @return code.
     */
    public String getCode() {
        return mCode;
    }

    /**
     * 设置code
     *
     * @param code code.
     */
    public void setCode(String code) {
        mCode = code;
    }

    /**
     * 获取detail
     *
     * @return detail.
     */
    public String getDetail() {
        return mDetail;
    }

    /**
     * 设置detail
     *
     * @param detail detail.
     */
    public void setDetail(String detail) {
        mDetail = detail;
    }

    /**
     * 获取language
     *
     * @return language.
     */
    public String getLanguage() {
        return mLanguage;
    }

    /**
     * 设置language
     *
     * @param language language.
     */
    public void setLanguage(String language) {
        mLanguage = language;
    }

    /**
     * 设置SourceType
     *
     * @param sourceType sourceType.
     */
    public void setSourceType(String sourceType) {
        mSourceType = sourceType;
    }

    /**
     * 设置CodeType
     *
     * @param codeType codeType.
     */
    public void setCodeType(String codeType) {
        mCodeType = codeType;
    }


    @Override
    public String toString() {
        // Locale.ROOT keeps the output independent of the device locale; a null field prints as
        // the text null.
        return String.format(Locale.ROOT, STRING_FORMAT, mCode, mDetail, mLanguage, mSourceType,mCodeType);
    }

    /**
     * 结构化数据
     * @return content values of this detail
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(CODE_KEY, mCode);
        values.put(DETAIL_KEY, mDetail);
        values.put(LANGUAGE_KEY, mLanguage);
        values.put(SOURCE_TYPE_KEY, mSourceType);
        values.put(CODE_TYPE_KEY,mCodeType);
        return values;
    }
}
