package com.hihonor.faulttreeengine.engine;

import com.hihonor.faulttreeengine.model.CutSet;
import com.hihonor.faulttreeengine.model.Event;
import com.hihonor.faulttreeengine.model.FaultTree;
import com.hihonor.faulttreeengine.model.Gate;
import com.hihonor.faulttreeengine.model.IntermediateEvent;
import com.hihonor.faulttreeengine.model.Mcs;
import com.hihonor.faulttreeengine.model.RootCause;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * This class provides a interface to get the most root cause by traverse the McsList.
 */
public class RootCauseLocator {
    private static final String TAG = "RootCauseLocator";

    private static final int DEFAULT_VALUE = -1;

    private static final String DEFAULT_EXCEPTION_MSG = "Fault tree is empty";

    private static final char DIV_OPERATOR = '/';

    private static final String FILE_SEPARATOR = "/";

    private static final int INIT_LIST_SIZE = 10;

    /**
     * <Find (Root Cause of MCS)> from currently {@link Mcs}.
     *
     * @param visitor the FaultTreeVisitor of currently based {@link FaultTree}
     * @param mcs resolved {@link Mcs}
     * @return the full path random bottom event of MCS
     */
    public List<RootCause> findRootCause(FaultTreeVisitor visitor, Mcs mcs) {
        // A null visitor, a visitor without a tree, or a tree without a top intermediate event is
        // rejected here, before the mcs is checked.
        FaultTree faultTree = visitor == null ? null : visitor.getFaultTree();
        if (faultTree == null || faultTree.getIntermediateEvent() == null) {
            throw new IllegalArgumentException(DEFAULT_EXCEPTION_MSG);
        }
        // The cause tree is built before the null check on mcs, so a null mcs still needs a valid
        // tree and returns an empty list.
        CauseNode causeTree = parseEvent(faultTree.getIntermediateEvent());
        List<RootCause> rootCauses = new ArrayList<>(INIT_LIST_SIZE);
        if (mcs == null) {
            return rootCauses;
        }
        Map<String, Integer> candidateRootCause = new HashMap<>(INIT_LIST_SIZE);
        List<String> allRootCausePath = new ArrayList<>(INIT_LIST_SIZE);
        int maxParentNum  = 0;
        // A cut set becomes a root cause only if every event path resolves to a node and each node
        // is a root cause; the first failure drops the whole cut set.
        for (CutSet cutSet : mcs.getMcsItems()) {
            RootCause rootCause = new RootCause();
            boolean bContinue = true;
            List<String> eventList = cutSet.getEvents();
            for (String path : eventList) {
                Optional<CauseNode> causeNode = getChildNodeByXpath(causeTree, path);
                if (causeNode.isPresent()) {
                    if (isRootCause(causeNode.get())) {
                        rootCause = addEvent(rootCause, causeNode.get());
                    } else {
                        // A cut set whose event is not itself a root cause may still point to an
                        // erroneous ancestor, which is recorded as a candidate keyed by its path
                        // with its depth as value.
                        int parentNum = isParentError(path, causeTree, candidateRootCause);
                        if (parentNum != DEFAULT_VALUE && parentNum > maxParentNum) {
                            maxParentNum = parentNum;
                        }
                        bContinue = false;
                        break;
                    }
                } else {
                    bContinue = false;
                    break;
                }
            }
            if (bContinue) {
                rootCauses.add(rootCause);
                // Paths of accepted cut sets are kept so that later candidates already covered by
                // them are not reported twice.
                eventList.forEach(allRootCausePath::add);
            }
        }
        if (candidateRootCause.size() > 0) {
            // Candidates are processed from the deepest recorded level down to 1, so deeper
            // ancestors are added before shallower ones and shallower ones can then be suppressed
            // by them.
            while (maxParentNum > 0) {
                findChildRootCause(causeTree, rootCauses, candidateRootCause, allRootCausePath, maxParentNum);
                maxParentNum--;
            }
        }
        return rootCauses;
    }

    /**
     * Adds each candidate at the given depth unless an already collected path equals its path or
     * lies beneath it; an added path also blocks later candidates.
     */
    private void findChildRootCause(CauseNode causeTree, List<RootCause> rootCauses,
            Map<String, Integer> candidateRootCause, List<String> allRootCausePath, int level) {
        for (Map.Entry<String, Integer> candidateItem : candidateRootCause.entrySet()) {
            if (level != candidateItem.getValue()) {
                continue;
            }
            boolean isFound = true;
            String path = candidateItem.getKey();
            for (String item : allRootCausePath) {
                // Only whole path segments match, so "a/b" matches "a/b/d" but not "a/bc/d".
                if (item.equals(path) || item.startsWith(path + FILE_SEPARATOR)) {
                    isFound = false;
                    break;
                }
            }
            if (isFound) {
                rootCauses.add(
                        addEvent(new RootCause(), getChildNodeByXpath(causeTree, path).orElse(null)));
                allRootCausePath.add(path);
            }
        }
    }

    /**
     * Walks up the path until an ancestor that is a root cause is found and returns that
     * ancestor's depth, for example 3 for "top/a/b"; returns -1 if the path has no separator past
     * index 0 or the parent is missing.
     */
    private int isParentError(String path, CauseNode causeTree, Map<String, Integer> candidateRootCause) {
        int ret = DEFAULT_VALUE;
        if (path == null || causeTree == null || candidateRootCause == null) {
            return ret;
        }
        int indexOfLastFileSeparator = path.lastIndexOf(DIV_OPERATOR);
        if (indexOfLastFileSeparator <= 0) {
            return DEFAULT_VALUE;
        }
        String parentPath = path.substring(0, indexOfLastFileSeparator);
        Optional<CauseNode> causeNode = getChildNodeByXpath(causeTree, parentPath);
        if (!causeNode.isPresent()) {
            return DEFAULT_VALUE;
        }
        if (isRootCause(causeNode.get())) {
            String[] parentPaths = parentPath.split(FILE_SEPARATOR);
            ret = parentPaths.length;
            if (!candidateRootCause.containsKey(parentPath)) {
                candidateRootCause.put(parentPath, ret);
            }
        } else {
            // The depth found by recursing further up is returned to the caller; the candidate
            // map is filled on the way.
            ret = isParentError(parentPath, causeTree, candidateRootCause);
        }
        return ret;
    }

    /**
     * Adds the node and every ancestor up to the top event, skipping ids already present, so the
     * result holds the full chain from the node to the root.
     */
    private RootCause addEvent(RootCause rootCause, CauseNode node) {
        if (node != null) {
            if (rootCause != null && !rootCause.getPaths().contains(node.getEvent().getId())) {
                rootCause.addPath(node.getEvent().getId());
                rootCause.addEvent(node.getEvent());
            }
            if (node.getParent() != null) {
                addEvent(rootCause, node.getParent());
            }
        }
        return rootCause;
    }

    /**
     * A node counts as a root cause only if it and every ancestor up to the top event are in
     * error.
     */
    private boolean isRootCause(CauseNode node) {
        if (node.getEvent().getResult().isError()) {
            CauseNode parentNode = node.getParent();
            if (parentNode == null) {
                return true;
            }
            if (parentNode.getEvent().getResult().isError()) {
                return isRootCause(parentNode);
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Parses the Fault Tree into a tree with the top event as the root node.
     *
     * @param topEvent current top event
     * @return builds a fault tree structure with the topEvent as the root.
     */
    public CauseNode parseEvent(Event topEvent) {
        CauseNode node = new CauseNode(topEvent);
        parseEvent(topEvent, node);
        return node;
    }

    /**
     * Only intermediate events with a gate and a non-null event list get children; any other event
     * ends up a leaf.
     */
    private CauseNode parseEvent(Event topEvent, CauseNode node) {
        if (!(topEvent instanceof IntermediateEvent)) {
            return node;
        }
        Gate gate = ((IntermediateEvent) topEvent).getGate();
        if (gate == null) {
            return node;
        }
        List<Event> events = gate.getEvents();
        if (events == null) {
            return node;
        }
        for (Event tempEvent : events) {
            CauseNode currentNode = new CauseNode(tempEvent);
            node.addChild(currentNode);
            parseEvent(tempEvent, currentNode);
        }
        return node;
    }

    /**
     * According to the path to Obtain relevant child nodes of the root cause.
     *
     * @param node causeTree node
     * @param path   target path
     * @return Returns the node matching the path, otherwise is Optional.empty().
     */
    private Optional<CauseNode> getChildNodeByXpath(CauseNode node, String path) {
        // Searches only the leaves under the node and then their ancestors, so the node passed in
        // can itself be returned when its path matches.
        if (path != null && node != null) {
            for (CauseNode cn : node.getAllChildNodes()) {
                if (cn.getPath().equals(path)) {
                    return Optional.of(cn);
                } else {
                    CauseNode parent = cn.getParent();
                    while (parent != null) {
                        if (parent.getPath().equals(path)) {
                            return Optional.of(parent);
                        }
                        parent = parent.getParent();
                    }
                }
            }
            return Optional.empty();
        } else {
            return Optional.empty();
        }
    }

    /**
     * Define the structure of nodes for the causeTree including root cause.
     */
    public class CauseNode {
        String mPath;

        Event mEvent;

        CauseNode mParent;

        List<CauseNode> mChildrenList = new ArrayList<>(INIT_LIST_SIZE);

        /**
         * Construction method of inner class.
         *
         * @param curEvent current event
         */
        CauseNode(Event curEvent) {
            mEvent = curEvent;
            // Holds only the event id until the node is attached to a parent.
            mPath = curEvent.getId();
        }

        public String getPath() {
            return mPath;
        }

        public CauseNode getParent() {
            return mParent;
        }


        public Event getEvent() {
            return mEvent;
        }

        private void setParent(CauseNode parent) {
            mParent = parent;
        }

        /**
         * A child must be added after its parent is already attached, or its path would lack the
         * higher ancestors.
         */
        private void addChild(CauseNode childNode) {
            mChildrenList.add(childNode);
            childNode.setParent(this);
            childNode.setXpath(this);
        }

        private void setXpath(CauseNode parent) {
            mPath = parent.getPath() + FILE_SEPARATOR + mPath;
        }

        public List<CauseNode> getChildren() {
            return mChildrenList;
        }

        /**
         * Tells whether the current node has a child node.
         *
         * @return If current node has a child node, then return true, otherwise is false
         */
        public boolean isHasChildren() {
            return mChildrenList != null && mChildrenList.size() > 0;
        }

        /**
         * Returns all boundary nodes of the current node.
         *
         * @return Returns all the boundary nodes.
         */
        public List<CauseNode> getAllChildNodes() {
            List<CauseNode> sbns = new ArrayList<>(INIT_LIST_SIZE);
            getAllNode(this, sbns);
            return sbns;
        }

        private void getAllNode(CauseNode node, List<CauseNode> allNodes) {
            if (node.isHasChildren()) {
                for (CauseNode cn : node.getChildren()) {
                    getAllNode(cn, allNodes);
                }
            } else {
                allNodes.add(node);
            }
        }
    }

}
