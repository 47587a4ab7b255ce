package com.hihonor.hwdetectrepair.config;

/**
 * Data of a detection result to be committed.
 *
 */
public class CommitResultEntity {
    /**
     * USERADVICE_SOLVED
     */
    public static final String USERADVICE_SOLVED = "solved";

    /**
     * USERADVICE_UNSOLVED
     */
    public static final String USERADVICE_UNSOLVED = "unsolved";
    /**
     * TAG_NOTISCOMMENT
     */
    public static final String TAG_NOTISCOMMENT = "notiscomment";
    /**
     * TAG_ISCOMMENT
     */
    public static final String TAG_ISCOMMENT = "iscomment";
    /**
     * SELLF_DETECTION_OPERATE
     */
    public static final String SELLF_DETECTION_OPERATE = "1";
    /**
     * SELF_DETECTION_TYPE
     */
    public static final String SELF_DETECTION_TYPE = "1";
    /**
     * All fields stay null until set; CommitResultTask copies them into the upload bundle as they
     * are, including nulls.
     */
    private String mTransId;
    private String mType;
    private String mOperate;
    private String mUseradvice;
    private String mFileName;
    /**
     * Path of the result file; CommitResultTask deletes this file once the server answers, whether
     * the commit succeeded or failed.
     */
    private String mFilePath;
    private String mTag;
    /**
     * Start and end dates are held as strings and are not parsed or checked for order here.
     */
    private String mDetectionStartDate;
    private String mDetectionEndDate;

    /**
     * CommitResultEntity
     */
    public CommitResultEntity() {
    }

    /**
     * getTransId
     *
     * @return String
     */
    public String getTransId() {
        return mTransId;
    }

    /**
     * setTransId
     *
     * @param transid transid
     */
    public void setTransId(String transid) {
        mTransId = transid;
    }

    /**
     * getType
     *
     * @return String
     */
    public String getType() {
        return mType;
    }

    /**
     * setType
     *
     * @param type type
     */
    public void setType(String type) {
        mType = type;
    }

    /**
     * getOperate
     *
     * @return String
     */
    public String getOperate() {
        return mOperate;
    }

    /**
     * setOperate
     *
     * @param mOperate mOperate
     */
    public void setOperate(String mOperate) {
        this.mOperate = mOperate;
    }

    /**
     * getUseradvice
     *
     * @return String
     */
    public String getUseradvice() {
        return mUseradvice;
    }

    /**
     * setUseradvice
     *
     * @param useradvice useradvice
     */
    public void setUseradvice(String useradvice) {
        mUseradvice = useradvice;
    }

    /**
     * getFileName
     *
     * @return String
     */
    public String getFileName() {
        return mFileName;
    }

    /**
     * setFileName
     *
     * @param filename filename
     */
    public void setFileName(String filename) {
        mFileName = filename;
    }

    /**
     * getFilePath
     *
     * @return String
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * setFilePath
     *
     * @param filePath filePath
     */
    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    /**
     * getTag
     *
     * @return String
     */
    public String getTag() {
        return mTag;
    }

    /**
     * setTag
     *
     * @param tag tag
     */
    public void setTag(String tag) {
        this.mTag = tag;
    }

    /**
     * getDetectionStartDate
     *
     * @return String
     */
    public String getDetectionStartDate() {
        return mDetectionStartDate;
    }

    /**
     * setDetectionStartDate
     *
     * @param detectionStartDate detectionStartDate
     */
    public void setDetectionStartDate(String detectionStartDate) {
        mDetectionStartDate = detectionStartDate;
    }

    /**
     * getDetectionEndDate
     *
     * @return String
     */
    public String getDetectionEndDate() {
        return mDetectionEndDate;
    }

    /**
     * setDetectionEndDate
     *
     * @param detectionEndDate detectionEndDate
     */
    public void setDetectionEndDate(String detectionEndDate) {
        mDetectionEndDate = detectionEndDate;
    }
}
