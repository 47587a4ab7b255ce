/*
 * Reads fault-tree definitions from an XML DOM and turns them into FaultTree objects made of
 * intermediate, basic and undeveloped events joined by And/Or gates. getTreeList parses a stream,
 * records the root element's first attribute as the fault-tree version, then builds one tree per
 * child of the named container; parse instead picks a single tree by its "id" attribute. Both
 * paths end in parseEvent and parseGate, which recurse into each other until they reach leaf
 * events. getChildrenByTagName and getChildren walk only direct children and skip non-element
 * nodes. Structural problems are reported by throwing FatException.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.AndGate;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.BasicEvent;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Event;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.FaultTree;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Gate;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.IntermediateEvent;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.OrGate;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.UndevelopedEvent;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * parse xml for fault tree
 */
public class FaultTreeParser {
    private static final String TAG = "FaultTreeParser";
    private static final String ELEMENT_DETECT_MODE = "DetectMode";
    private static final String BASIC_EVENT = "Basic-Event";
    private static final String AND_GATE = "And-Gate";
    private static final String OR_GATE = "Or-Gate";
    /**
     * Tag of an intermediate event; every tree must have one directly under its tree element as
     * its root event.
     */
    private static final String TREE_NAME = "Intermediate-Event";
    private static final String USER_DEFINED = "UserDefined";
    private static final String ELEMENT_VALUE = "Value";
    private static final String ELEMENT_ID = "ID";
    private static final String ELEMENT_NAME = "Name";
    /**
     * Trees are selected by this XML attribute, while each event's identifier comes from a child
     * element named "ID" (ELEMENT_ID).
     */
    private static final String ID_STRING = "id";
    private static final String EMPTY = "";
    private static final int INIT_LIST_SIZE = 10;

    private FaultTreeParser() {
    }

    /**
     * Parse the document and build the fault tree instance
     *
     * @param doc     document
     * @param treeTag treeTag
     * @param id      id
     * @return FaultTree
     */
    public static FaultTree parse(Document doc, String treeTag, String id) throws FatException {
        // Delegates to parseRoot, which throws FatException for a null document, a missing
        // container tag, an unmatched id or a missing root intermediate event.
        return parseRoot(doc, treeTag, id);
    }

    /**
     * parse tree
     *
     * @param doc     doc
     * @param treeTag treeTag
     * @param id      id
     * @return FaultTree
     */
    private static FaultTree parseRoot(Document doc, String treeTag, String id) throws FatException {
        FaultTree faultTree;
        if (doc == null) {
            throw new FatException("Tree document does not exist");
        }
        Element rootElement = doc.getDocumentElement();
        // Only the first direct child of the document root with this tag is used as the container
        // of trees.
        Optional<Element> faultTreesElementTemp = getChildrenByTagName(rootElement, treeTag);
        if (!faultTreesElementTemp.isPresent()) {
            throw new FatException("Tree tag children does not exist");
        }

        List<Element> faultTreeList = getChildren(faultTreesElementTemp.get());
        Element faultTreeElement = null;
        if (!NullUtil.isNull(faultTreeList)) {
            // The loop does not stop at a match, so if several trees carry the same id the last
            // one wins; getAttribute returns an empty string when the attribute is absent, so
            // idItem is never null.
            for (Element item : faultTreeList) {
                String idItem = item.getAttribute(ID_STRING);
                if (idItem.equals(id)) {
                    faultTreeElement = item;
                }
            }
        }
        if (faultTreeElement == null) {
            throw new FatException("Fault tree element does not exist");
        }

        Optional<Element> rootIntermediateEventTemp = getChildrenByTagName(faultTreeElement,
                TREE_NAME);
        if (!rootIntermediateEventTemp.isPresent()) {
            throw new FatException("RootIntermediate-Event does not exist");
        }

        // The tree is built only after all checks have passed; the root event is attached only
        // when it parses as an IntermediateEvent, which it always does because its tag is
        // TREE_NAME.
        faultTree = new FaultTree(faultTreeElement);
        Event event = parseEvent(rootIntermediateEventTemp.get());
        if (event instanceof IntermediateEvent) {
            faultTree.setIntermediateEvent((IntermediateEvent) event);
        }
        return faultTree;
    }

    /**
     * parse tree
     *
     * @param element element
     * @return root
     */
    private static FaultTree parseTree(Element element) throws FatException {
        FaultTree root;
        if (element == null) {
            throw new FatException("Tree does not exist");
        }

        // Same root-event lookup as parseRoot, but applied to an already chosen tree element, so
        // getTreeList can parse every tree without matching an id.
        Optional<Element> rootIntermediateEventTemp = getChildrenByTagName(element, TREE_NAME);
        if (!rootIntermediateEventTemp.isPresent()) {
            throw new FatException("RootIntermediate-Event does not exist");
        }
        root = new FaultTree(element);
        Event event = parseEvent(rootIntermediateEventTemp.get());
        if (event instanceof IntermediateEvent) {
            root.setIntermediateEvent((IntermediateEvent) event);
        }
        return root;
    }

    /**
     * parse gate
     *
     * @param element element
     * @return Gate
     */
    private static Gate parseGate(Element element) throws FatException {
        // Returns null only for a null element; callers here always pass an element taken from a
        // present Optional.
        Gate gate = null;
        if (element != null) {
            // Any tag other than Or-Gate, including And-Gate, produces an AndGate.
            if (element.getNodeName().equals(OR_GATE)) {
                gate = new OrGate();
            } else {
                gate = new AndGate();
            }

            // Every direct child element becomes an event of the gate, so a gate with no child
            // elements ends up with no events; non-event tags placed inside a gate would also be
            // parsed as undeveloped events.
            List<Element> eventList = getChildren(element);
            if (!NullUtil.isNull(eventList)) {
                for (Element item : eventList) {
                    gate.addEvent(parseEvent(item));
                }
            }
        }
        return gate;
    }

    /**
     * parse event
     *
     * @param element element
     * @return Event
     */
    private static Event parseEvent(Element element) throws FatException {
        Event event;
        String nodeName = element.getNodeName();
        if (nodeName.equals(TREE_NAME)) {
            event = new IntermediateEvent();
            // When both gate kinds are present the Or-Gate is taken and the And-Gate is ignored;
            // with neither, the event keeps no gate and the visitor later logs it and stops
            // descending there.
            Optional<Element> orGateTemp = getChildrenByTagName(element, OR_GATE);
            Optional<Element> andGateTemp = getChildrenByTagName(element, AND_GATE);
            if (orGateTemp.isPresent()) {
                ((IntermediateEvent) event).setGate(parseGate(orGateTemp.get()));
            } else if (andGateTemp.isPresent()) {
                ((IntermediateEvent) event).setGate(parseGate(andGateTemp.get()));
            } else {
                Log.e(TAG, "GateElement is empty");
            }
        } else if (BASIC_EVENT.equals(nodeName)) {
            event = new BasicEvent();
        } else {
            event = new UndevelopedEvent();
        }

        // Each field is the text of the first matching child element; a missing element or an
        // element with no child node maps to EMPTY rather than null.
        String userDefinedTemp = getChildrenByTagName(element, USER_DEFINED)
                .map(Node::getFirstChild).map(Node::getNodeValue).orElse(EMPTY);
        String userDefined = TextUtils.isEmpty(userDefinedTemp) ? EMPTY : userDefinedTemp;
        String value = getChildrenByTagName(element, ELEMENT_VALUE)
                .map(Node::getFirstChild).map(Node::getNodeValue).orElse(EMPTY);
        String name = getChildrenByTagName(element, ELEMENT_NAME)
                .map(Node::getFirstChild).map(Node::getNodeValue).orElse(EMPTY);
        String detectModeTemp = getChildrenByTagName(element, ELEMENT_DETECT_MODE)
                .map(Node::getFirstChild).map(Node::getNodeValue).orElse(EMPTY);
        String detectMode = TextUtils.isEmpty(detectModeTemp) ? EMPTY : detectModeTemp;

        String id = getChildrenByTagName(element, ELEMENT_ID)
                .map(Node::getFirstChild).map(Node::getNodeValue).orElse(EMPTY);
        // ID is the only required field, because the visitor keys its event map by it; for example
        // an empty Basic-Event fails with "Basic-Event missing ID element".
        if (TextUtils.isEmpty(id)) {
            throw new FatException(element.getNodeName() + " missing ID element");
        }

        return event.fillEventInfo(value, id, name, userDefined, detectMode);
    }

    /**
     * get children by tagName
     *
     * @param parent   parent
     * @param childTag childTag
     * @return Optional<Element>
     */
    public static Optional<Element> getChildrenByTagName(Element parent, String childTag) {
        // Scans direct children only, not the whole subtree, and returns the first element whose
        // name matches childTag exactly.
        if (parent == null || childTag == null) {
            Log.w(TAG, "getChildrenByTagName input is null");
            return Optional.empty();
        }
        List<Element> elementList = new ArrayList<>(INIT_LIST_SIZE);
        Node nodeTemp = parent.getFirstChild();
        boolean exitChildTag = false;
        while (nodeTemp != null) {
            if (nodeTemp.getNodeType() == Node.ELEMENT_NODE
                    && childTag.equals(nodeTemp.getNodeName())) {
                elementList.add((Element) nodeTemp);
                exitChildTag = true;
            }
            nodeTemp = nodeTemp.getNextSibling();
        }
        // All matches are collected but only index 0 is returned, so later elements with the same
        // tag are ignored.
        if (exitChildTag) {
            return Optional.of(elementList.get(0));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Returns a new, possibly empty list of direct child elements in document order; text, comment
     * and other non-element nodes are skipped, and a null element gives an empty list.
     */
    public static List<Element> getChildren(Element element) {
        List<Element> elementList = new ArrayList<>(INIT_LIST_SIZE);
        if (element == null) {
            return elementList;
        }

        Node nodeTemp = element.getFirstChild();
        while (nodeTemp != null) {
            if (nodeTemp.getNodeType() == Node.ELEMENT_NODE && nodeTemp instanceof Element) {
                elementList.add((Element) nodeTemp);
            }
            nodeTemp = nodeTemp.getNextSibling();
        }

        return elementList;
    }

    /**
     * Parse the input stream and build the list of fault tree.
     *
     * @param is8      the input stream must be xml file
     * @param treeName tag name of the element holding the fault trees
     * @param context  context
     * @return List<FaultTree>
     */
    public static List<FaultTree> getTreeList(InputStream is8, String treeName,
                                              Context context)
            throws ParserConfigurationException, SAXException, IOException, FatException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Parser features are applied through the helper before the builder is created, because
        // the factory settings only affect builders made afterwards.
        XmlInsertUtils.setDocumentBuilderFactoryFeature(factory, context);
        DocumentBuilder builder;

        builder = factory.newDocumentBuilder();
        List<FaultTree> treeList = new ArrayList<>(INIT_LIST_SIZE);

        Document doc = builder.parse(is8);
        Element faultEvent = doc.getDocumentElement();
        if (faultEvent == null) {
            Log.e(TAG, "getDocumentElement returns null, abort fault tree parse!");
            return treeList;
        }
        NamedNodeMap attrs = faultEvent.getAttributes();
        // The version is taken from whichever attribute the map holds at index 0 and is stored in
        // the shared FaultTreeInstance for this context.
        if (attrs.getLength() > 0) {
            Log.d(TAG, "NamedNodeMap is not null");
            FaultTreeInstance.getInstance(context).setFaultTreeVersion(
                    attrs.item(0).getNodeValue());
        }

        // A missing container tag is not an error here: an empty list is returned.
        Optional<Element> faultTreesElementTemp = getChildrenByTagName(faultEvent, treeName);
        if (faultTreesElementTemp.isPresent()) {

            List<Element> faultTreeList = getChildren(faultTreesElementTemp.get());
            if (NullUtil.isNull(faultTreeList)) {
                return treeList;
            }

            for (Element item : faultTreeList) {
                // parseTree throws instead of returning null, so a single malformed tree aborts
                // the whole list with FatException.
                FaultTree root = parseTree(item);
                if (root != null) {
                    treeList.add(root);
                }
            }
        }

        return treeList;
    }
}
