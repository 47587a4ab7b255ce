package com.hihonor.hwdetectrepair.updatemanager;

/**
 * 升级插件实体类
 *
 */
public class PluginDetails {
    /**
     * Plain holder for one plugin's update state; no field is validated, and every field may be
     * null or zero until set.
     */
    private String mPackageName;

    private int mCurrentVersion;

    private String mCurrentFile;

    /**
     * Expected SHA-256 hex digest of the downloaded file, compared case-insensitively during
     * verification.
     */
    private String mSha256;

    private int mNewVersion;

    /**
     * Not read by any method shown apart from its getter and setter.
     */
    private int index;

    private String mFileName;

    private String mFullUrl;

    /**
     * getPackageName
     *
     * @return getPackageName
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * setPackageName
     *
     * @param packageName packageName
     */
    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    /**
     * getCurrentVersion
     *
     * @return getCurrentVersion
     */
    public int getCurrentVersion() {
        return mCurrentVersion;
    }

    /**
     * setCurrentVersion
     *
     * @param currentVersion currentVersion
     */
    public void setCurrentVersion(int currentVersion) {
        this.mCurrentVersion = currentVersion;
    }

    /**
     * getCurrentFile
     *
     * @return getCurrentFile
     */
    public String getCurrentFile() {
        return mCurrentFile;
    }

    /**
     * setCurrentFile
     *
     * @param currentFile currentFile
     */
    public void setCurrentFile(String currentFile) {
        this.mCurrentFile = currentFile;
    }

    /**
     * getNewVersion
     *
     * @return getNewVersion
     */
    public int getNewVersion() {
        return mNewVersion;
    }

    /**
     * setNewVersion
     *
     * @param newVersion newVersion
     */
    public void setNewVersion(int newVersion) {
        this.mNewVersion = newVersion;
    }

    /**
     * getFileName
     *
     * @return getFileName
     */
    public String getFileName() {
        return mFileName;
    }

    /**
     * setFileName
     *
     * @param fileName fileName
     */
    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    /**
     * getFullUrl
     *
     * @return getFullUrl
     */
    public String getFullUrl() {
        return mFullUrl;
    }

    /**
     * setFullUrl
     *
     * @param fullUrl fullUrl
     */
    public void setFullUrl(String fullUrl) {
        this.mFullUrl = fullUrl;
    }

    /**
     * getIndex
     *
     * @return int
     */
    public int getIndex() {
        return index;
    }

    /**
     * setIndex
     *
     * @param index index
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * getSha256
     *
     * @return String
     */
    public String getSha256() {
        return mSha256;
    }

    /**
     * setSha256
     *
     * @param sha256 sha256
     */
    public void setSha256(String sha256) {
        this.mSha256 = sha256;
    }

    /**
     * The output is labelled "ApkInfo" and leaves out index and the SHA-256 value.
     */
    @Override
    public String toString() {
        return "ApkInfo{" + "packageName='" + mPackageName + '\'' + ", currentVersion="
            + mCurrentVersion + ", currentFile='" + mCurrentFile + '\'' + ", newVersion="
            + mNewVersion + ", fileName='" + mFileName + '\'' + ", fullUrl='" + mFullUrl + '\'' + '}';
    }
}
