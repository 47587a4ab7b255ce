/*
 * Builds a per-day map of call counts and BSD error details from the rows ObtainChr reads out of
 * the CHR database. On construction it asks ObtainChr to load data for the given number of days.
 * It then walks the call rows, creating one BsdInfoOneDay per timestamp key and adding each row's
 * count to the counter for its call mode. Next it walks the BSD rows, decodes each error code into
 * phenomenon, position, level and cause, and files only error-level entries into an existing day.
 * One instance is kept per process through getInstance, and callers read the finished map and
 * support flag.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hwrepairhelper;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.BsdInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handle BsdErrorRecord to daily records
 * <p>
 */
public class HandleBsdErrorRecord {
    private static final String TAG = "HandleBsdErrorRecord";
    private static final int ONE_BIT = 10;
    private static final int TWO_BIT = 100;
    private static final int FOUR_BIT = 10000;
    private static final int BSD_INFO_ONE_DAY_MAP_DEFAULT_SIZE = 30;
    /**
     * Shared instance, created on the first getInstance call and never rebuilt.
     */
    private static volatile HandleBsdErrorRecord sHandleBsdErrorRecord;
    /**
     * Copied from ObtainChr after loading. While it is false the map stays empty.
     */
    private boolean mIsSupport = false;
    /**
     * Maps a day key (the truncated timestamp) to that day's counters and error lists. It is
     * filled once, inside the constructor.
     */
    private Map<String, BsdInfo.BsdInfoOneDay> mBsdErrMap;

    /**
     * Four parts,
     * <p>
     * | cause | level | position  | phenomenon |
     *   | 10^5~ | 10^4  | 10^2~10^3 | 10^0~10^1  |
     */
    public HandleBsdErrorRecord(int days) {
        // The map must exist before handleBsdErrorRecord runs, since that call fills it.
        mBsdErrMap = new HashMap<>(BSD_INFO_ONE_DAY_MAP_DEFAULT_SIZE);
        handleBsdErrorRecord(days);
    }

    /**
     * Uses double-checked locking on the volatile field. Only the days passed on the first call
     * take effect; later calls return the instance built then, whatever they pass.
     */
    public static HandleBsdErrorRecord getInstance(int days) {
        if (sHandleBsdErrorRecord == null) {
            synchronized (HandleBsdErrorRecord.class) {
                if (sHandleBsdErrorRecord == null) {
                    sHandleBsdErrorRecord = new HandleBsdErrorRecord(days);
                }
            }
        }
        return sHandleBsdErrorRecord;
    }

    public boolean isSupport() {
        return mIsSupport;
    }

    /**
     * Returns the map itself, so a change made by one caller is seen by every other holder of the
     * instance.
     */
    public Map<String, BsdInfo.BsdInfoOneDay> getBsdErrMap() {
        return mBsdErrMap;
    }

    /**
     * Loads the rows through ObtainChr before reading its lists and flag, then processes call rows
     * before BSD rows. The order matters because a BSD row is kept only when its day key was
     * already created from a call row.
     */
    private void handleBsdErrorRecord(int days) {
        //getBsdEvent and CallList
        ObtainChr.getInstance().obtainBsdEvent(days);
        // True only when the database opened and has both the BSD and Call tables. Otherwise the
        // method returns with the map empty.
        mIsSupport = ObtainChr.getInstance().isSupportBsd();
        if (!mIsSupport) {
            return;
        }
        if (mBsdErrMap == null) {
            return;
        }
        //get CallList
        List<CallTableRecord> cts = ObtainChr.getInstance().getCallList();
        // A row whose call mode is unknown still creates its day entry, just with no counter
        // changed.
        for (CallTableRecord ct : cts) {
            if (ct == null) {
                continue;
            }
            String timeKey = ct.getTimeStamp();
            if (!mBsdErrMap.containsKey(timeKey)) {
                mBsdErrMap.put(timeKey, new BsdInfo.BsdInfoOneDay());
            }
            BsdInfo.BsdInfoOneDay bi = mBsdErrMap.get(timeKey);
            // Count times of (loud speaker) calling & (receiver) calling &
            // (earphones) calling every day
            addTimesByCallMode(bi, ct);
        }
        // Separate from getBsdEvent and CallList
        List<BsdEventRecord> bsdEvents = ObtainChr.getInstance().getBsdList();
        dealMore(bsdEvents);
    }

    /**
     * handleBsdErrorRecord
     *
     * @param bsdEvents List<BsdEventRecord>
     * @return void
     */
    private void dealMore(List<BsdEventRecord> bsdEvents) {
        // A BSD row's day key must already be in the map, so errors on a day with no
        // positive-duration calls are dropped. Rows whose decoded level is not ERROR are dropped
        // as well.
        for (BsdEventRecord be : bsdEvents) {
            if (be == null) {
                continue;
            }
            String timeKey = be.getTimeStamp();
            BsdErrorDecoder er = new BsdErrorDecoder(be.getErrorCode());
            if (er.isError() && mBsdErrMap.containsKey(timeKey)) {
                BsdInfo.BsdErrorDesc err = new BsdInfo.BsdErrorDesc();
                err.setCount(be.getCount());
                err.setPhenomenon(er.getPhenomenon());
                err.setPosition(er.getPosition());
                err.setLvl(er.getLvl());
                err.setCause(er.getCause());
                err.setCode(be.getErrorCode());
                // The descriptor keeps the raw code beside its decoded parts. dealTempBsdInfo then
                // picks which list of the day receives it.
                dealTempBsdInfo(be, er, err);
            }
        }
    }

    /**
     * dealTempBsdInfo
     *
     * @param be  bsd error record entity
     * @param er  BsdErrorDecoder
     * @param err BsdErrorDesc
     * @return void
     */
    private void dealTempBsdInfo(BsdEventRecord be, BsdErrorDecoder er,
                                 BsdInfo.BsdErrorDesc err) {
        if (be == null || er == null) {
            return;
        }
        // bi is non-null here because dealMore only calls in after containsKey on the same key.
        BsdInfo.BsdInfoOneDay bi = mBsdErrMap.get(be.getTimeStamp());
        // The branches are tested in order and only the first match runs, so each record adds its
        // Count to at most one counter. A network error would only raise a counter and keep no
        // descriptor.
        if (er.isMicError()) {
            bi.setTimesOfMicErr(bi.getTimesOfMicErr() + be.getCount());
            bi.getMicErrList().add(err);
        } else if (er.isRecError()) {
            bi.setTimesOfRecErr(bi.getTimesOfRecErr() + be.getCount());
            bi.getRecErrList().add(err);
        } else if (er.isSpeakerError()) {
            bi.setTimesOfSpeakerErr(bi.getTimesOfSpeakerErr() + be.getCount());
            bi.getSpeakerErrList().add(err);
        } else if (er.isNetworkError()) {
            bi.setTimesOfProtocolErr(bi.getTimesOfProtocolErr() + be.getCount());
        } else {
            Log.w(TAG, "handleBsdErrorRecord,unknown pos");
        }
    }

    private void addTimesByCallMode(BsdInfo.BsdInfoOneDay bi, CallTableRecord ct) {
        if (bi == null || ct == null) {
            return;
        }
        BsdInfo.CallModeEnum mode;
        try {
            // valueOf needs the exact enum constant name. An unknown name throws
            // IllegalArgumentException, and the row is skipped without touching any counter.
            mode = BsdInfo.CallModeEnum.valueOf(ct.getCallMode());
        } catch (IllegalArgumentException e) {
            return;
        }
        // Mapping as written: HEADSET feeds the receiver-calling counter, HEADPHONES feeds the
        // earphone one, and SPEAKER and BLUETOOTH each feed their own.
        switch (mode) {
            case HEADSET:
                bi.setTimesOfRecCalling(bi.getTimesOfRecCalling() + ct.getCount());
                break;
            case HEADPHONES:
                bi.setTimesOfEarphoneCalling(bi.getTimesOfEarphoneCalling() + ct.getCount());
                break;
            case SPEAKER:
                bi.setTimesOfSpeakerCalling(bi.getTimesOfSpeakerCalling() + ct.getCount());
                break;
            case BLUETOOTH:
                bi.setTimesOfBtCalling(bi.getTimesOfBtCalling() + ct.getCount());
                break;
            default:
                break;
        }
    }

    /**
     * Class for End point error record.
     */
    class BsdErrorDecoder {
        /**
         * Each part stays NULL unless decode finds an index inside its enum's range.
         */
        private BsdInfo.BsdPhenoEnum mPhenomenon = BsdInfo.BsdPhenoEnum.NULL;
        private BsdInfo.BsdPosEnum mPosition = BsdInfo.BsdPosEnum.NULL;
        private BsdInfo.BsdErrorEnum mLevel = BsdInfo.BsdErrorEnum.NULL;
        private BsdInfo.BsdCauseEnum mCause = BsdInfo.BsdCauseEnum.NULL;

        /**
         * Um-Decode Information Constructor
         *
         * @param dr error dr info
         */
        BsdErrorDecoder(int dr) {
            decode(dr);
        }

        /**
         * Splits the decimal code into fields by division and remainder. Example: for 1020304, the
         * phenomenon is 1020304 % 100 = 4, the position is 10203 % 100 = 3, the level is 102 % 10
         * = 2 and the cause is 1020304 / 100000 = 10. Any index not below its enum's length leaves
         * that part NULL. The enum declaration order therefore defines what each code means, and
         * reordering those constants changes every decoded record.
         */
        private void decode(int errId) {
            // low two number for BsdPhenoEnum
            int temp2 = errId % TWO_BIT;
            if (temp2 < BsdInfo.BsdPhenoEnum.values().length) {
                mPhenomenon = BsdInfo.BsdPhenoEnum.values()[temp2];
            }
            // 3&4 number for BsdPosEnum
            int temp = errId / TWO_BIT;
            temp = temp % TWO_BIT;
            if (temp < BsdInfo.BsdPosEnum.values().length) {
                mPosition = BsdInfo.BsdPosEnum.values()[temp];
            }
            // 5th number for BsdErrorEnum
            int level = errId / FOUR_BIT;
            level = level % ONE_BIT;
            if (level < BsdInfo.BsdErrorEnum.values().length) {
                mLevel = BsdInfo.BsdErrorEnum.values()[level];
            }
            // 6th+ number for BsdCauseEnum
            int cause = errId / (ONE_BIT * FOUR_BIT);
            // The cause takes all digits above the fifth, so unlike the other parts it has no
            // fixed digit width.
            if (cause < BsdInfo.BsdCauseEnum.values().length) {
                mCause = BsdInfo.BsdCauseEnum.values()[cause];
            }
        }

        BsdInfo.BsdPhenoEnum getPhenomenon() {
            return mPhenomenon;
        }

        public BsdInfo.BsdPosEnum getPosition() {
            return mPosition;
        }

        /**
         * getLvl
         *
         * @return Level
         */
        BsdInfo.BsdErrorEnum getLvl() {
            return mLevel;
        }

        public BsdInfo.BsdCauseEnum getCause() {
            return mCause;
        }

        /**
         * Is there Error?
         *
         * @return true if there is Error;false otherwise.
         */
        public boolean isError() {
            // Only this level makes dealMore keep a record.
            return mLevel == BsdInfo.BsdErrorEnum.ERROR;
        }

        boolean isMicError() {
            boolean micError = (mPosition == BsdInfo.BsdPosEnum.MIC_IN)
                    || (mPosition == BsdInfo.BsdPosEnum.EC_REF);
            boolean coderError = (mPosition == BsdInfo.BsdPosEnum.CODEC)
                    || (mPosition == BsdInfo.BsdPosEnum.LINE_OUT)
                    || (mPosition == BsdInfo.BsdPosEnum.CODE_IN);
            return micError || coderError;
        }

        boolean isRecError() {
            return (mPosition == BsdInfo.BsdPosEnum.SPK_OUT)
                    || (mPosition == BsdInfo.BsdPosEnum.CODE_OUT)
                    || (mPosition == BsdInfo.BsdPosEnum.LINE_IN);
        }

        boolean isSpeakerError() {
            return (mPosition == BsdInfo.BsdPosEnum.SPK_OUT)
                    || (mPosition == BsdInfo.BsdPosEnum.CODE_OUT)
                    || (mPosition == BsdInfo.BsdPosEnum.LINE_IN);
        }

        boolean isNetworkError() {
            return false;
        }
    }
}
