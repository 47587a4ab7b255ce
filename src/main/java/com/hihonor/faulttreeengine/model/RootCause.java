package com.hihonor.faulttreeengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold root cause values
 *
 */
public class RootCause {
    /**
     * initial size
     */
    private static final int INIT_LIST_SIZE = 10;

    /**
     * events or leaf list
     */
    private List<Event> mLeafList = new ArrayList<Event>(INIT_LIST_SIZE);

    /**
     * paths
     */
    private List<String> mPaths = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Gets out leaf
     *
     * @return List event
     */
    public List<Event> getLeaf() {
        // Returns the live leaf list, so callers can add to it directly.
        return mLeafList;
    }

    /**
     * setter functions
     *
     * @param leaf List Event
     */
    public void setLeaf(List<Event> leaf) {
        // Accepts null. After that, addEvent silently drops events.
        this.mLeafList = leaf;
    }

    /**
     * gets out paths
     *
     * @return list of paths
     */
    public List<String> getPaths() {
        return mPaths;
    }

    /**
     * setter
     *
     * @param paths paths
     */
    public void setPaths(List<String> paths) {
        // Accepts null. After that, addPath silently drops paths.
        this.mPaths = paths;
    }

    /**
     * events add
     *
     * @param event fault tree event
     */
    public void addEvent(Event event) {
        // Only guards against a list nulled through the setter. Duplicates are kept.
        if (mLeafList != null) {
            mLeafList.add(event);
        }
    }

    /**
     * add paths
     *
     * @param path path to add
     */
    public void addPath(String path) {
        if (mPaths != null) {
            mPaths.add(path);
        }
    }

}
