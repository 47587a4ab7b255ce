package com.hihonor.faulttreeengine.model;

/**
 *
 *
 * Base Class for difference rule scenarios
 */

public abstract class Rule {

    /**
     * Production
     */
    private String mProduction;

    /**
     * Detect scene
     */
    private String mDetectScene;

    /**
     * Platform
     */
    private String mPlatform;

    /**
     * Name
     */
    private String mName;

    /**
     * Type
     */
    private String mType;

    /**
     * getter functions
     *
     * @return String black products
     */
    public String getBlackProducts() {
        // The field is declared below its getter; the placement does not change behaviour.
        return mBlackProducts;
    }

    /**
     * Black production
     */
    private String mBlackProducts;

    /**
     * setter
     *
     * @param blackProducts string
     */
    public void setBlackProducts(String blackProducts) {
        this.mBlackProducts = blackProducts;
    }

    /**
     * getter
     *
     * @return string
     */
    public String getDetectScene() {
        return mDetectScene;
    }

    /**
     * setter functions
     *
     * @param detectScene string
     */
    public void setDetectScene(String detectScene) {
        this.mDetectScene = detectScene;
    }

    /**
     * getter functions
     *
     * @return string
     */
    public String getProduction() {
        return mProduction;
    }

    /**
     * setter functions
     *
     * @param production string
     */
    public void setProduction(String production) {
        this.mProduction = production;
    }

    /**
     * gets out platform
     *
     * @return string platform
     */
    public String getPlatform() {
        return mPlatform;
    }

    /**
     * setter functions
     *
     * @param platform platform
     */
    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    /**
     * gets out name
     *
     * @return string
     */
    public String getName() {
        return mName;
    }

    /**
     * setter functions
     *
     * @param name name
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * getter functions
     *
     * @return string
     */
    public String getType() {
        return mType;
    }

    /**
     * setter functions
     *
     * @param type string
     */
    public void setType(String type) {
        this.mType = type;
    }

    /**
     * Each subclass reports a fixed type string here, separate from the configurable mType.
     */
    public abstract String getRuleType();
}
