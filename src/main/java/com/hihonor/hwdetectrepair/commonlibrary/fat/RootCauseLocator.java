/*
 * Builds a tree of CauseNode objects from a fault tree's top intermediate event and checks each
 * minimal cut set against it to produce root causes. Each node's path is the event ids from the
 * tree root down to it, joined by "/", and each lookup by path scans the leaves and climbs from
 * each one. A cut set is kept only when each of its paths names a node whose event, and every
 * ancestor's event, reports an error. When a path fails that test, the deepest ancestor whose
 * chain is fully in error is recorded with its depth. After all cut sets, those ancestors are
 * reported deepest first, skipping any that already cover a reported path.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat;

import com.hihonor.hwdetectrepair.commonlibrary.fat.model.CutSet;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Event;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.FaultTree;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Gate;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.IntermediateEvent;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Mcs;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.RootCause;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class RootCauseLocator {

    /**
     * Starting capacity for the lists and maps built here, not a limit.
     */
    private static final int INIT_LIST_SIZE = 10;

    private static final String DEFAULT_EXCEPTION_MSG = "Fault tree is empty";

    private static final String TAG = "RootCauseLocator";

    /**
     * Returned by isParentError when no ancestor qualifies; findRootCause never lets it raise the
     * deepest depth.
     */
    private static final int DEFAULT_VALUE = -1;

    /**
     * Char form of the separator, for lastIndexOf; FILE_SEPARATOR is the String form, used by
     * split and the prefix match.
     */
    private static final char DIV_OPERATOR = '/';

    private static final String FILE_SEPARATOR = "/";

    /**
     * Throws IllegalArgumentException when the visitor, its tree or the tree's intermediate event
     * is null. A null cut set collection gives an empty list, but only after the tree is built.
     * Each accepted cut set yields one RootCause, and each uncovered error ancestor adds one more
     * after them.
     */
    public List<RootCause> findRootCause(FaultTreeVisitor faultTreeVisitor, Mcs cutSets) {
        FaultTree faultTree = faultTreeVisitor == null ? null : faultTreeVisitor.getFaultTree();
        CauseNode rootNode = null;
        if (faultTree == null || faultTree.getIntermediateEvent() == null) {
            throw new IllegalArgumentException(DEFAULT_EXCEPTION_MSG);
        }
        rootNode = parseEvent(faultTree.getIntermediateEvent());

        // Root cause collection
        List<RootCause> rootCauseList = new ArrayList<>(INIT_LIST_SIZE);
        if (cutSets == null) {
            return rootCauseList;
        }
        // Greatest depth among recorded error ancestors; it sets where the depth loop at the end
        // starts.
        int parentDepth = 0;
        // Paths already reported, from accepted cut sets and from ancestors added later, used to
        // suppress an ancestor whose subtree is already covered.
        List<String> extraEventList = new ArrayList<>(INIT_LIST_SIZE);
        // Maps an ancestor path to its number of "/" segments.
        Map<String, Integer> parentErrorDepthMap = new HashMap<>(INIT_LIST_SIZE);
        for (CutSet cutSet : cutSets.getMcsItems()) {
            // Filled path by path and dropped if a later path in the same cut set fails.
            RootCause rootCause = new RootCause();
            boolean result = true;
            List<String> xpathdAtas = cutSet.getEvents();
            for (String xpathdAta : xpathdAtas) {
                Optional<CauseNode> foundCauseNode = getChildNodeByXpath(rootNode, xpathdAta);
                // One path missing from the tree rejects the whole cut set.
                if (!foundCauseNode.isPresent()) {
                    result = false;
                    break;
                }
                if (isRootCause(foundCauseNode.get())) {
                    rootCause = addEvent(rootCause, foundCauseNode.get());
                } else {
                    // Example: in tree A, A/B, A/B/C where A and C are in error and B is not,
                    // "A/B/C" fails isRootCause, isParentError climbs past B, records "A" with
                    // depth 1, and this cut set is dropped.
                    int depth = isParentError(xpathdAta, rootNode, parentErrorDepthMap);
                    if (depth != DEFAULT_VALUE && depth > parentDepth) {
                        parentDepth = depth;
                    }
                    // The break leaves later paths of this cut set unchecked, so their ancestors
                    // are not recorded.
                    result = false;
                    break;
                }
            }
            if (result) {
                rootCauseList.add(rootCause);
                for (String s : xpathdAtas) {
                    extraEventList.add(s);
                }
            }
        }
        if (parentErrorDepthMap.size() > 0) {
            // Going from deepest to shallowest matters: with {"A/B":2, "A":1}, "A/B" is added
            // first at depth 2, so at depth 1 "A" is skipped because "A/B" starts with "A/".
            for (int i = parentDepth; i > 0; i--) {
                findChildRootCause(rootNode, rootCauseList, parentErrorDepthMap, extraEventList, i);
            }
        }
        return rootCauseList;
    }

    /**
     * Adds one root cause for each recorded ancestor at depth i whose path is not, or is not an
     * ancestor of, any path already reported.
     */
    private void findChildRootCause(CauseNode rootNode, List<RootCause> rootCauseList,
        Map<String, Integer> parentErrorDepthMap, List<String> extraEventList, int i) {
        for (Map.Entry<String, Integer> entry : parentErrorDepthMap.entrySet()) {
            if (i != entry.getValue()) {
                continue;
            }
            boolean handle = true;
            String path = entry.getKey();
            for (String eventId : extraEventList) {
                // Adding the separator keeps "A/B" from counting as under "A/BC".
                if (eventId.equals(path) || eventId.startsWith(path + FILE_SEPARATOR)) {
                    handle = false;
                    break;
                }
            }
            if (handle) {
                RootCause rootCause1 = new RootCause();
                Optional<CauseNode> foundCauseNode = getChildNodeByXpath(rootNode, path);
                rootCause1 = addEvent(rootCause1, foundCauseNode.orElse(null));
                rootCauseList.add(rootCause1);
                extraEventList.add(path);
            }
        }
    }

    /**
     * Climbs from the path's parent toward the tree root and records the first ancestor that
     * passes isRootCause, returning its depth, or DEFAULT_VALUE when none does.
     */
    private int isParentError(String xpathId, CauseNode eventNode, Map<String, Integer> parentErrorDepthMap) {
        int depth = DEFAULT_VALUE;
        if (xpathId == null || eventNode == null || parentErrorDepthMap == null) {
            return depth;
        }
        // Zero or less means no separator, or one only at the start, so there is no parent to
        // test.
        int def = xpathId.lastIndexOf(DIV_OPERATOR);
        if (def <= 0) {
            return DEFAULT_VALUE;
        }
        String parentXpath = xpathId.substring(0, def);
        Optional<CauseNode> parentNodeOptional = getChildNodeByXpath(eventNode, parentXpath);
        if (!parentNodeOptional.isPresent()) {
            return DEFAULT_VALUE;
        }

        if (isRootCause(parentNodeOptional.get())) {
            // Example: "A/B" splits into two segments, giving depth 2.
            depth = parentXpath.split(FILE_SEPARATOR).length;
            // An ancestor already recorded keeps its entry; the same depth is returned.
            if (parentErrorDepthMap.containsKey(parentXpath)) {
                return depth;
            }
            parentErrorDepthMap.put(parentXpath, depth);
        } else {
            depth = isParentError(parentXpath, eventNode, parentErrorDepthMap);
        }
        return depth;
    }

    /**
     * Adds the node's event and every ancestor's event up to the tree root, leaf first, and
     * returns the same RootCause.
     */
    private RootCause addEvent(RootCause rootCause, CauseNode foundCauseNode) {
        if (foundCauseNode != null) {
            // Matching is by event id, so ancestors shared by several events of one cut set are
            // stored once.
            if (rootCause != null && !rootCause.getPaths().contains(foundCauseNode.getEvent().getId())) {
                rootCause.addPath(foundCauseNode.getEvent().getId());
                rootCause.addEvent(foundCauseNode.getEvent());
            }
            if (foundCauseNode.getParent() != null) {
                rootCause = addEvent(rootCause, foundCauseNode.getParent());
            }
        }
        return rootCause;
    }

    /**
     * True only when this node and each ancestor up to the tree root report an error; the first
     * non-error node on the way up gives false.
     */
    private boolean isRootCause(CauseNode eventNode) {
        if (eventNode.getEvent().getResult().isError()) {
            CauseNode parentNode = eventNode.getParent();
            if (parentNode != null) {
                if (parentNode.getEvent().getResult().isError()) {
                    return isRootCause(parentNode);
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * The root node's path is just its event id.
     */
    public CauseNode parseEvent(Event event) {
        CauseNode rootNode = new CauseNode(event);
        parseEvent(event, rootNode);
        return rootNode;
    }

    /**
     * Only an IntermediateEvent with a gate gets children; any other event becomes a leaf.
     */
    private CauseNode parseEvent(Event evnet, CauseNode node) {
        if (evnet instanceof IntermediateEvent) {
            Gate gate = ((IntermediateEvent) evnet).getGate();
            if (gate == null) {
                return node;
            }
            List<Event> items = gate.getEvents();
            if (items != null) {
                CauseNode childNode;
                for (Event item : items) {
                    childNode = new CauseNode(item);
                    // The child is attached, which completes its path, before its own children are
                    // built, so their prefixes come out full.
                    node.addChild(childNode);
                    parseEvent(item, childNode);
                }
            }
        }
        return node;
    }

    /**
     * Returns the first node in the subtree whose full path equals xpath.
     */
    private Optional<CauseNode> getChildNodeByXpath(CauseNode rootNode, String xpath) {
        if (xpath == null || rootNode == null) {
            return Optional.empty();
        }
        CauseNode key = null;
        // getAllChildNodes returns leaves only, so inner nodes are found by climbing from each
        // leaf; nodes shared by several leaves may be checked more than once.
        for (CauseNode allChildNode : rootNode.getAllChildNodes()) {
            if (allChildNode.getPath().equals(xpath)) {
                key = allChildNode;
                return Optional.of(key);
            }
            CauseNode parentNode = allChildNode.getParent();
            while (null != parentNode) {
                if (parentNode.getPath().equals(xpath)) {
                    key = parentNode;
                    return Optional.of(key);
                }
                parentNode = parentNode.getParent();
            }
        }
        return Optional.empty();
    }

    /**
     * Inner, non-static class, so each node belongs to a locator instance; nodes are made only by
     * parseEvent.
     */
    public class CauseNode {

        Event mEvent;

        CauseNode mParent;

        List<CauseNode> mChildrenList = new ArrayList<>(INIT_LIST_SIZE);

        /**
         * Starts as the event id and gets the parent's path as a prefix when the node is attached.
         */
        String mPath;

        CauseNode(Event event) {
            this.mEvent = event;
            this.mPath = event.getId();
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

        private void setParent(CauseNode node) {
            this.mParent = node;
        }

        /**
         * Rewrites the child's path from this node's current path; children the child already had
         * keep their old paths.
         */
        private void addChild(CauseNode node) {
            mChildrenList.add(node);
            node.setParent(this);
            node.setXpath(this);
        }

        private void setXpath(CauseNode parent) {
            mPath = parent.getPath() + "/" + mPath;
        }

        public List<CauseNode> getChildren() {
            return mChildrenList;
        }

        public boolean isHasChildren() {
            return mChildrenList != null && mChildrenList.size() > 0;
        }

        /**
         * A node without children returns a list holding only itself.
         */
        public List<CauseNode> getAllChildNodes() {
            List<CauseNode> nodeList = new ArrayList<>(INIT_LIST_SIZE);
            getAllNode(this, nodeList);
            return nodeList;
        }

        /**
         * Depth-first in child order, adding each leaf.
         */
        private void getAllNode(CauseNode node, List<CauseNode> nodeList) {
            if (node.isHasChildren()) {
                for (CauseNode causeNode : node.getChildren()) {
                    getAllNode(causeNode, nodeList);
                }
            } else {
                nodeList.add(node);
            }
        }
    }
}
