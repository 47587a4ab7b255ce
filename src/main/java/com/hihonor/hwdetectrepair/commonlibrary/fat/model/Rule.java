package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

/**
 * Rule Base Class
 *
 */
public abstract class Rule {
    /**
     * Common rule attributes, all plain strings. They stay null until set and are not checked
     * here.
     */
    private String mName;

    private String mType;

    private String mProduction;

    private String mPlatform;

    private String mDetectScene;

    /**
     * Products are kept as one string; nothing here splits or matches it.
     */
    private String mBlackProducts;

    /**
     * Version string stored as is; nothing here compares it.
     */
    private String mEmuiVersion;

    /**
     * get black products
     *
     * @return black products
     */
    public String getBlackProducts() {
        return mBlackProducts;
    }

    /**
     * set black products
     *
     * @param blackProducts black products
     */
    public void setBlackProducts(String blackProducts) {
        this.mBlackProducts = blackProducts;
    }

    /**
     * get detect scene
     *
     * @return detect scene
     */
    public String getDetectScene() {
        return mDetectScene;
    }

    /**
     * set detect scene
     *
     * @param detactScene detect scene
     */
    public void setDetectScene(String detactScene) {
        // Stores the given scene unchanged.
        this.mDetectScene = detactScene;
    }

    /**
     * get production
     *
     * @return production
     */
    public String getProduction() {
        return mProduction;
    }

    /**
     * set production
     *
     * @param production production
     */
    public void setProduction(String production) {
        this.mProduction = production;
    }

    /**
     * get platform
     *
     * @return platform
     */
    public String getPlatform() {
        return mPlatform;
    }

    /**
     * set platform
     *
     * @param platform platform
     */
    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    /**
     * get rule name
     *
     * @return rule name
     */
    public String getName() {
        return mName;
    }

    /**
     * set rule name
     *
     * @param name rule name
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * get rule type
     *
     * @return rule type
     */
    public String getType() {
        // The configured type can differ from getRuleType(), which each subclass hard-codes.
        return mType;
    }

    /**
     * set rule type
     *
     * @param type rule type
     */
    public void setType(String type) {
        this.mType = type;
    }

    /**
     * get emui version
     *
     * @return emui version
     */
    public String getEmuiVersion() {
        return mEmuiVersion;
    }

    /**
     * set emui version
     *
     * @param emuiVersion emui version
     */
    public void setEmuiVersion(String emuiVersion) {
        this.mEmuiVersion = emuiVersion;
    }

    /**
     * get rule type string
     *
     * @return rule string
     */
    public abstract String getRuleType();
}
