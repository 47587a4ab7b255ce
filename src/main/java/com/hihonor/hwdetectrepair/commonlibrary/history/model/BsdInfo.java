/*
 * Models per-day audio error statistics: a map from a string key to one day's record, plus a
 * support flag that defaults to false. Each day record holds call counts per route, error counts
 * per category and three lists of error descriptors. Each descriptor tags a numeric code and a
 * count with phenomenon, position, level and cause enums. Enum fields start at their NULL constant
 * rather than Java null, so readers can compare or switch on them without a null check. The only
 * computed value is a day's total call count.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BsdInfo {
    /* 音频异常容器的初始大小 */
    private static final int BSD_CONTAINER_INITIAL_CAPACITY = 10;

    /**
     * Unlike the lists elsewhere, this map has no initializer, so getBsdErrMap returns null until
     * setBsdErrMap is called.
     */
    private Map<String, BsdInfoOneDay> mBsdErrMap;

    private boolean mIsSupport = false;

    public Map<String, BsdInfoOneDay> getBsdErrMap() {
        return mBsdErrMap;
    }

    public void setBsdErrMap(Map<String, BsdInfoOneDay> bsdErrMap) {
        this.mBsdErrMap = bsdErrMap;
    }

    public boolean isSupport() {
        return mIsSupport;
    }

    public void setSupport(boolean support) {
        this.mIsSupport = support;
    }

    /**
     * NULL is declared first, so it has ordinal 0; the remaining constants name call routes.
     */
    public enum CallModeEnum {
        /**
         * 无效的通话类型
         */
        NULL,
        HEADSET,
        /**
         * 耳机
         */
        HEADPHONES,
        /**
         * 扬声器
         */
        SPEAKER,
        /**
         * 蓝牙
         */
        BLUETOOTH,
    }

    /**
     * 不同类型ERROR的次数统计
     */
    public static class BsdErrorDesc {
        /**
         * Has no initializer and so defaults to 0; code values come only from callers through
         * setCode.
         */
        private int mCode;

        /**
         * setCount overwrites the value rather than adding to it, so any accumulation happens
         * before it is called.
         */
        private int mCount = 0;

        /**
         * Each classification enum starts at its own NULL constant, so an unclassified descriptor
         * reads as NULL in every dimension instead of Java null.
         */
        private BsdPhenoEnum mPhenomenon = BsdPhenoEnum.NULL;

        private BsdPosEnum mPosition = BsdPosEnum.NULL;

        private BsdErrorEnum mLvl = BsdErrorEnum.NULL;

        private BsdCauseEnum mCause = BsdCauseEnum.NULL;

        public int getCode() {
            return mCode;
        }

        public void setCode(int code) {
            this.mCode = code;
        }

        public int getCount() {
            return mCount;
        }

        public void setCount(int count) {
            this.mCount = count;
        }

        public BsdPhenoEnum getPhenomenon() {
            return mPhenomenon;
        }

        public void setPhenomenon(BsdPhenoEnum phenomenon) {
            this.mPhenomenon = phenomenon;
        }

        public BsdPosEnum getPosition() {
            return mPosition;
        }

        public void setPosition(BsdPosEnum position) {
            this.mPosition = position;
        }

        public BsdErrorEnum getLvl() {
            return mLvl;
        }

        public void setLvl(BsdErrorEnum lvl) {
            this.mLvl = lvl;
        }

        public BsdCauseEnum getCause() {
            return mCause;
        }

        public void setCause(BsdCauseEnum cause) {
            this.mCause = cause;
        }
    }

    /**
     * One day of counts: every counter starts at zero and each setter replaces its value outright.
     * The three error lists have no setters, so they are filled by adding to the lists their
     * getters return.
     */
    public static class BsdInfoOneDay {
        private int mTimesOfRecCalling = 0;

        private int mTimesOfSpeakerCalling = 0;

        private int mTimesOfEarphoneCalling = 0;

        private int mTimesOfBtCalling = 0;

        private int mTimesOfMicErr = 0;

        private int mTimesOfRecErr = 0;

        private int mTimesOfSpeakerErr = 0;

        private int mTimesOfHeadsetErr = 0;

        /**
         * Protocol errors have only a counter and no descriptor list, unlike mic, rec and speaker
         * errors.
         */
        private int mTimesOfProtocolErr = 0;

        /**
         * Capacity 10 only sizes the backing array; each list grows as entries are added.
         */
        private List<BsdErrorDesc> mMicErrList = new ArrayList<>(BSD_CONTAINER_INITIAL_CAPACITY);

        private List<BsdErrorDesc> mRecErrList = new ArrayList<>(BSD_CONTAINER_INITIAL_CAPACITY);

        private List<BsdErrorDesc> mSpeakerErrList = new ArrayList<>(BSD_CONTAINER_INITIAL_CAPACITY);

        public int getTimesOfMicErr() {
            return mTimesOfMicErr;
        }

        public void setTimesOfMicErr(int timesOfMicErr) {
            this.mTimesOfMicErr = timesOfMicErr;
        }

        public int getTimesOfRecErr() {
            return mTimesOfRecErr;
        }

        public void setTimesOfRecErr(int timesOfRecErr) {
            this.mTimesOfRecErr = timesOfRecErr;
        }

        public int getTimesOfSpeakerErr() {
            return mTimesOfSpeakerErr;
        }

        public void setTimesOfSpeakerErr(int timesOfSpeakerErr) {
            this.mTimesOfSpeakerErr = timesOfSpeakerErr;
        }

        public int getTimesOfProtocolErr() {
            return mTimesOfProtocolErr;
        }

        public void setTimesOfProtocolErr(int timesOfProtocolErr) {
            this.mTimesOfProtocolErr = timesOfProtocolErr;
        }

        public List<BsdErrorDesc> getMicErrList() {
            return mMicErrList;
        }

        /**
         * Sums the four per-route call counters: for example 3 rec, 2 speaker, 1 earphone and 4 Bt
         * calls give 10. This is plain int addition, so it wraps if the counters add up past
         * Integer.MAX_VALUE.
         */
        public int getTimesOfCalling() {
            return mTimesOfRecCalling
                    + mTimesOfSpeakerCalling
                    + mTimesOfEarphoneCalling
                    + mTimesOfBtCalling;
        }

        public int getTimesOfRecCalling() {
            return mTimesOfRecCalling;
        }

        public void setTimesOfRecCalling(int timesOfRecCalling) {
            this.mTimesOfRecCalling = timesOfRecCalling;
        }

        public int getTimesOfSpeakerCalling() {
            return mTimesOfSpeakerCalling;
        }

        public void setTimesOfSpeakerCalling(int timesOfSpeakerCalling) {
            this.mTimesOfSpeakerCalling = timesOfSpeakerCalling;
        }

        public int getTimesOfEarphoneCalling() {
            return mTimesOfEarphoneCalling;
        }

        public void setTimesOfEarphoneCalling(int timesOfEarphoneCalling) {
            this.mTimesOfEarphoneCalling = timesOfEarphoneCalling;
        }

        public int getTimesOfBtCalling() {
            return mTimesOfBtCalling;
        }

        public void setTimesOfBtCalling(int timesOfBtCalling) {
            this.mTimesOfBtCalling = timesOfBtCalling;
        }

        public List<BsdErrorDesc> getRecErrList() {
            return mRecErrList;
        }

        public List<BsdErrorDesc> getSpeakerErrList() {
            return mSpeakerErrList;
        }
    }

    /**
     * NULL is the unset default that BsdErrorDesc uses; the other constants are plain labels with
     * no attached values.
     */
    public enum BsdPosEnum {
        NULL,
        MIC_IN,

        SPK_OUT,

        CODE_IN,

        CODE_OUT,

        EC_REF,

        LINE_IN,

        LINE_OUT,

        MODEM,

        HIFI,

        DMA,

        CODEC,
    }

    /**
     * NULL is the unset default used by BsdErrorDesc; VQI and HIFI carry no description here and
     * are used by name.
     */
    public enum BsdPhenoEnum {
        NULL,
        /**
         * 单边有声
         */
        SINGLE_PASS,
        /**
         * 断续
         */
        CHOPPY,
        /**
         * 噪声
         */
        NOISE,
        /**
         * 电流声
         */
        CURRENT_VOICE,
        /**
         * 模糊，声音不清
         */
        VAGUE,
        /**
         * 水流声
         */
        WATER_NOISE,
        /**
         * 保留项
         */
        RESERVE_ONE,
        VQI,
        HIFI,
        /**
         * 啸叫
         */
        WHISTLE,
        /**
         * 回声
         */
        ECHO
    }

    /**
     * Severity level of a descriptor, with NULL as the unset default.
     */
    public enum BsdErrorEnum {
        NULL,
        ERROR,
        WARNING,
        INFO
    }

    /**
     * Cause labels with NULL as the unset default; no values or logic are attached, so only name
     * and ordinal tell them apart.
     */
    public enum BsdCauseEnum {
        NULL,
        CELL_SWITCH,
        DTX,
        HOMING,
        STEAL_FRAME,
        OPPONENT_NETWORK,
        NETWORK_LOW_C,
        NETWORK_MID_C_LOW_E,
        NETWORK_HIGH_C_LOW_E,
        NETWORK_MID_C_HIGH_E,
        NETWORK_MID_C_MID_E,
        NETWORK_HIGH_C_HIGH_E,
        NETWORK_HIGH_C_MID_E
    }
}
