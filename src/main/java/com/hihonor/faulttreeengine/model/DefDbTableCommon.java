/*
 * Carries the settings for one database source: its name, platform and type, the DbPath entries,
 * the database name, the tables to create and a list of file names. The class only stores what a
 * caller sets, and CommonPart.getDefDbCommonPart finds an instance by matching mName. Nested
 * DbPath and CreateTable each hold one path rule and one table definition.
 */
package com.hihonor.faulttreeengine.model;

import java.util.List;

public class DefDbTableCommon {
    /**
     * The key that CommonPart.getDefDbCommonPart compares with equals; the first entry with a
     * matching name is returned.
     */
    private String mName;
    private String mPlatform;
    //zip or db
    private String mType;
    /**
     * Stored and returned by reference, so a caller that changes the list changes this object.
     */
    private List<DbPath> mDbPathList;
    private String mDbName;
    private List<CreateTable> mCreateTableList;

    /**
     * A plain list of strings set by the caller; nothing in this class reads or checks its
     * entries.
     */
    private List<String> mCopyDbFileList;

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String mPlatform) {
        this.mPlatform = mPlatform;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public List<DbPath> getDbPathList() {
        return mDbPathList;
    }

    public void setDbPathList(List<DbPath> mDbPathList) {
        this.mDbPathList = mDbPathList;
    }

    public String getDbName() {
        return mDbName;
    }

    public void setDbName(String mDbName) {
        this.mDbName = mDbName;
    }

    public List<CreateTable> getCreateTableList() {
        return mCreateTableList;
    }

    public void setCreateTableList(List<CreateTable> mCreateTableList) {
        this.mCreateTableList = mCreateTableList;
    }

    public List<String> getCopyDbFileList() {
        return mCopyDbFileList;
    }

    public void setCopyDbFileList(List<String> mCopyDbFileList) {
        this.mCopyDbFileList = mCopyDbFileList;
    }

    public static class DbPath {
        //输右侧的值
        private String mPathValue;

        /**
         * Stays false until setDecompress is called.
         */
        private boolean mIsDecompress;

        // ld-last-decompressed lf-last-file l-link lp-link path
        private String mType;
        private List<String> mDecompressTypeList;

        public String getPathValue() {
            return mPathValue;
        }

        public void setPathValue(String mPathValue) {
            this.mPathValue = mPathValue;
        }

        public boolean isDecompress() {
            return mIsDecompress;
        }

        public void setDecompress(boolean mIsDecompress) {
            this.mIsDecompress = mIsDecompress;
        }

        public String getType() {
            return mType;
        }

        public void setType(String mType) {
            this.mType = mType;
        }

        public List<String> getDecompressTypeList() {
            return mDecompressTypeList;
        }

        public void setDecompressTypeList(List<String> mDecompressTypeList) {
            this.mDecompressTypeList = mDecompressTypeList;
        }
    }

    /**
     * Pairs a table name with its SQL text; the SQL is only stored here and is never run or
     * checked.
     */
    public static class CreateTable {
        private String mTableName;
        private String mSql;

        public String getTableName() {
            return mTableName;
        }

        public void setTableName(String mTableName) {
            this.mTableName = mTableName;
        }

        public String getSql() {
            return mSql;
        }

        public void setSql(String mSql) {
            this.mSql = mSql;
        }
    }
}
