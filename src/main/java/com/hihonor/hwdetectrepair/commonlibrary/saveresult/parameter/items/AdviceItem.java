/*
 * Holds one piece of advice: its id, its text, and a list of extra parameters. The parameters can
 * be read as a list or joined with ";" through CommonUtils.spliceStrings.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items;

import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Advice item info
 */

public class AdviceItem {
    private static final int DEFAULT_LIST_SIZE = 10;
    private static final String SEMICOLON_STRING = ";";
    /**
     * Starts as an empty string, so getAdvice returns "" rather than null until setAdvice is
     * called.
     */
    private String mAdvice = "";
    private String mAdviceId = "";
    private List<String> mAdviceExtraParas = new ArrayList<>(DEFAULT_LIST_SIZE);

    public AdviceItem(String adviceId) {
        mAdviceId = adviceId;

    }

    public String getAdvice() {
        return mAdvice;
    }

    public void setAdvice(String advice) {
        mAdvice = advice;
    }

    public String getAdviceId() {
        return mAdviceId;
    }

    public void setAdviceId(String adviceId) {
        mAdviceId = adviceId;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this item's parameters and what
     * getAdviceExtraParasStr returns.
     */
    public List<String> getAdviceExtraParas() {
        return mAdviceExtraParas;
    }

    public String getAdviceExtraParasStr() {
        return CommonUtils.spliceStrings(mAdviceExtraParas, SEMICOLON_STRING);
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through this
     * item.
     */
    public void setAdviceExtraParas(List<String> adviceExtraParas) {
        mAdviceExtraParas = adviceExtraParas;
    }
}
