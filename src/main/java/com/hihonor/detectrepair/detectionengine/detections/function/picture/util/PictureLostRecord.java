/*
 * Holds one parsed deletion-log entry plus names filled in later. The accessors are plain except
 * that getPprocess and getPpProcess never return null, and getPprocess may put the parent process
 * name in front.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.picture.util;

/**
 * lost picture record
 *
 */
public class PictureLostRecord {

    public static final int TYPE_PHOTO = 1;

    public static final int TYPE_VIDEO = 2;

    /**
     * The length at which getPprocess, for a record marked complete, puts the parent name in front
     * of the process name.
     */
    private static final int PACKAGENAME_MAX = 15;

    private int mFlags;

    private String mPhotoAlbumName;

    private String mThirdApkPackageName;

    private String mPprocess;

    private String mPpProcess;

    private long mDeleteTime;

    private long mReserved; // Reserved field, 0 is the default

    /**
     * The default of 1 holds only until parseRecord stores the count read from the log.
     */
    private int mCount = 1; // The number of deleted files

    private int mSortCount;

    private String mFullPackageName;

    private String mAppName;

    private int mFileDepth;
    /**
     * Stays TYPE_PHOTO until parseRecord stores the type byte from the log.
     */
    private int mFileType = TYPE_PHOTO;

    /**
     * When true, getPprocess may prepend the parent name, and ObtainLostLog.improveData joins the
     * name fields instead of asking the package manager.
     */
    private boolean mIsCompletePackageName = false;

    public String getFullPackageName() {
        return mFullPackageName;
    }

    public void setFullPackageName(String fullPackageName) {
        mFullPackageName = fullPackageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public boolean isCompletePackageName() {
        return mIsCompletePackageName;
    }

    public void setIsCompletePackageName(boolean isCompletePackageName) {
        mIsCompletePackageName = isCompletePackageName;
    }

    public int getSortCount() {
        return mSortCount;
    }

    public void setSortCount(int sortCount) {
        mSortCount = sortCount;
    }

    public int getFileDepth() {
        return mFileDepth;
    }

    public void setFileDepth(int fileDepth) {
        mFileDepth = fileDepth;
    }

    public int getFileType() {
        return mFileType;
    }

    public void setFileType(int fileType) {
        mFileType = fileType;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public int getFlags() {
        return mFlags;
    }

    public void setFlags(int flags) {
        mFlags = flags;
    }

    public String getPhotoAlbumName() {
        return mPhotoAlbumName;
    }

    public void setPhotoAlbumName(String deleteName) {
        mPhotoAlbumName = deleteName;
    }

    public String getThirdApkPackageName() {
        return mThirdApkPackageName;
    }

    public void setThirdApkPackageName(String thirdApkPackageName) {
        mThirdApkPackageName = thirdApkPackageName;
    }

    /**
     * A null name gives "". With the flag set, parent "com.example" and the 15-character name
     * "abcdefghijklmno" return "com.exampleabcdefghijklmno"; a 14-character name or a cleared flag
     * returns the name alone.
     */
    public String getPprocess() {
        if (mPprocess == null) {
            return "";
        }

        if (mIsCompletePackageName && mPprocess.length() == PictureLostRecord.PACKAGENAME_MAX) {
            return getPpProcess() + mPprocess;
        } else {
            return mPprocess;
        }
    }

    public void setPprocess(String pprocess) {
        mPprocess = pprocess;
    }

    /**
     * Returns "" for null, so joining names in getPprocess and improveData never inserts the text
     * "null".
     */
    public String getPpProcess() {
        if (mPpProcess == null) {
            return "";
        }
        return mPpProcess;
    }

    public void setPpProcess(String ppProcess) {
        mPpProcess = ppProcess;
    }

    public long getDeleteTime() {
        return mDeleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        mDeleteTime = deleteTime;
    }

    public long getReserved() {
        return mReserved;
    }

    public void setReserved(long reserved) {
        mReserved = reserved;
    }

    /**
     * Prints the raw mPprocess rather than the joined getPprocess value, and leaves out app name,
     * depth, type and the complete flag.
     */
    @Override
    public String toString() {
        return "PictureLostRecord{"
                + "mFlags=" + mFlags
                + ", mPhotoAlbumName='" + mPhotoAlbumName + '\''
                + ", mThirdApkPackageName='" + mThirdApkPackageName + '\''
                + ", mPprocess='" + mPprocess + '\''
                + ", mPpProcess='" + mPpProcess + '\''
                + ", mDeleteTime=" + mDeleteTime
                + ", mReserved=" + mReserved
                + ", mCount=" + mCount
                + ", mSortCount=" + mSortCount
                + ", mFullPackageName=" + mFullPackageName
                + '}';
    }
}
