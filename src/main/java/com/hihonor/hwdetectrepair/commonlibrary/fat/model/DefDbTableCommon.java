/*
 * Plain data describing a def db table common: a name, platform and type, a db name, a list of db
 * paths, a list of create-table entries and a list of files to copy. CommonPart.getDefDbCommonPart
 * finds one of these by equal name and returns only the first such entry. Every field is null
 * until its setter runs, and lists are held by reference.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;

public class DefDbTableCommon {
    private String mName;
    private String mPlatform;
    private String mType;
    /**
     * Held as given; getDbPathList returns the same list, or null.
     */
    private List<DbPath> mDbPathList;
    private String mDbName;
    /**
     * Create-table entries are kept in the order supplied to the setter.
     */
    private List<CreateTable> mCreateTableList;
    private List<String> mCopyDbFileList;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public List<DbPath> getDbPathList() {
        return mDbPathList;
    }

    public void setDbPathList(List<DbPath> dbPathList) {
        this.mDbPathList = dbPathList;
    }

    public String getDbName() {
        return mDbName;
    }

    public void setDbName(String dbName) {
        this.mDbName = dbName;
    }

    public List<CreateTable> getCreateTableList() {
        return mCreateTableList;
    }

    public void setCreateTableList(List<CreateTable> createTableList) {
        this.mCreateTableList = createTableList;
    }

    public List<String> getCopyDbFileList() {
        return mCopyDbFileList;
    }

    public void setCopyDbFileList(List<String> copyDbFileList) {
        this.mCopyDbFileList = copyDbFileList;
    }

    /**
     * Pairs a table name with its SQL text; neither is checked or parsed here.
     */
    public static class CreateTable {
        private String mTableName;
        private String mSql;

        public String getTableName() {
            return mTableName;
        }

        public void setTableName(String tableName) {
            this.mTableName = tableName;
        }

        public String getSql() {
            return mSql;
        }

        public void setSql(String sql) {
            this.mSql = sql;
        }
    }

    /**
     * One db path with its type and decompression settings. The flag is false until setDecompress
     * is called, and the decompress type list stays null until set.
     */
    public static class DbPath {
        private boolean mIsDecompress;
        private String mPathValue;
        private String mType;
        private List<String> mDecompressTypeList;

        public String getPathValue() {
            return mPathValue;
        }

        public void setPathValue(String pathValue) {
            this.mPathValue = pathValue;
        }

        public boolean isDecompress() {
            return mIsDecompress;
        }

        public void setDecompress(boolean decompress) {
            this.mIsDecompress = decompress;
        }

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            this.mType = type;
        }

        public List<String> getDecompressTypeList() {
            return mDecompressTypeList;
        }

        public void setDecompressTypeList(List<String> decompressTypeList) {
            this.mDecompressTypeList = decompressTypeList;
        }
    }
}
