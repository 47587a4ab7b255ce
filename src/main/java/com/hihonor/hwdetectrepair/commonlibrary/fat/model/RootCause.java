package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * RootCause
 *
 */
public class RootCause {
    private static final int INIT_LIST_SIZE = 10;

    /**
     * Starts as an empty list, but the setters can replace it with null.
     */
    private List<Event> mLeafList = new ArrayList<>(INIT_LIST_SIZE);

    private List<String> mPaths = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * get leaf event list
     *
     * @return List<Event>
     */
    public List<Event> getLeaf() {
        return mLeafList;
    }

    /**
     * set leaf event list
     *
     * @param leaf leaf event list
     */
    public void setLeaf(List<Event> leaf) {
        this.mLeafList = leaf;
    }

    /**
     * get paths
     *
     * @return paths
     */
    public List<String> getPaths() {
        return mPaths;
    }

    /**
     * set paths
     *
     * @param paths paths
     */
    public void setPaths(List<String> paths) {
        this.mPaths = paths;
    }

    /**
     * add Event
     *
     * @param event fault event
     */
    public void addEvent(Event event) {
        // With a null list the add is skipped silently, not thrown.
        if (this.mLeafList != null) {
            this.mLeafList.add(event);
        }
    }

    /**
     * add path
     *
     * @param path path
     */
    public void addPath(String path) {
        // Same as addEvent: with a null path list the path is dropped.
        if (this.mPaths != null) {
            this.mPaths.add(path);
        }
    }
}
