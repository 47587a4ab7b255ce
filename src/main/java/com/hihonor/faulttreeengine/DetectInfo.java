/*
 * An immutable value handed to FaultTreeEngine. The Builder collects the fields, and build copies
 * them once into final fields, so later builder calls never change an existing DetectInfo. Tag,
 * tree path and device are fixed by the builder's constructor. Log path, scene, reset log path,
 * context and plugin resources stay null or 0 unless their setters are called. The context and
 * resources are held by reference, not copied.
 */
package com.hihonor.faulttreeengine;

import android.content.Context;
import android.content.res.Resources;

/**
 * What the fault-tree engine needs for one run: the tree tag to evaluate, where the tree files
 * are (a folder on disk, else the plugin's assets, else the context's assets), the device, the
 * log database and the detect scene.
 */
public class DetectInfo {
    /**
     * Name of the element under the tree file's root whose children are the trees; TreeParser
     * returns no trees when it is absent.
     */
    private final String mTreeTag;

    private final String mTreePath;

    /**
     * May be null; FaultTreeEngine then skips the performance thresholds.
     */
    private final DeviceDetails mDeviceDetails;

    /**
     * Handed to the rule engine to build the jank database when thresholds apply.
     */
    private final String mLogPath;

    /**
     * Passed to FaulttreeUtils.setDetectType before parsing, so it decides which rules this run
     * uses.
     */
    private final int mDetectScene;

    private final String mResetLogPath;

    private final Context mContext;

    private final Resources mPluginResources;

    /**
     * Copies every builder field; this is the only way to construct a DetectInfo.
     */
    private DetectInfo(Builder builder) {
        mTreeTag = builder.mTreeTag;
        mTreePath = builder.mTreePath;
        mDeviceDetails = builder.mDeviceDetails;
        mLogPath = builder.mLogPath;
        mDetectScene = builder.mDetectScene;
        mResetLogPath = builder.mResetLogPath;
        mContext = builder.mContext;
        mPluginResources = builder.mPluginResources;
    }

    public String getTreeTag() {
        return mTreeTag;
    }

    public String getTreePath() {
        return mTreePath;
    }

    public DeviceDetails getDeviceDetails() {
        return mDeviceDetails;
    }

    public String getLogPath() {
        return mLogPath;
    }

    public int getDetectScene() {
        return mDetectScene;
    }

    public String getResetLogPath() {
        return mResetLogPath;
    }

    public Context getContext() {
        return mContext;
    }

    public Resources getPluginResource() {
        return mPluginResources;
    }

    /**
     * Builds DetectInfo; tree tag, tree path and device are given up front.
     */
    public static class Builder {
        private final String mTreeTag;

        private final String mTreePath;

        private final DeviceDetails mDeviceDetails;

        private String mLogPath;

        /**
         * Stays 0 unless setDetectScene is called.
         */
        private int mDetectScene;

        private String mResetLogPath;

        private Context mContext;

        private Resources mPluginResources;

        /**
         * Builder
         *
         * @param treeTag tag of the fault trees to run
         * @param treePath folder holding the tree files, or null to read them from assets
         * @param deviceDetails the device
         */
        public Builder(String treeTag, String treePath, DeviceDetails deviceDetails) {
            mTreeTag = treeTag;
            mTreePath = treePath;
            mDeviceDetails = deviceDetails;
        }

        public Builder setLogPath(String logPath) {
            mLogPath = logPath;
            return this;
        }

        public Builder setDetectScene(int detectScene) {
            mDetectScene = detectScene;
            return this;
        }

        public Builder setResetLogPath(String resetLogPath) {
            mResetLogPath = resetLogPath;
            return this;
        }

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setPluginResources(Resources pluginResources) {
            mPluginResources = pluginResources;
            return this;
        }

        /**
         * Each call makes a new DetectInfo from the builder's current values, so one builder can
         * produce several.
         */
        public DetectInfo build() {
            return new DetectInfo(this);
        }
    }
}
