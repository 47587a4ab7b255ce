/*
 * Static-only parser, as the private constructor shows. It reads the whole DOM, records the
 * version on FaultTreeEngine, then walks each tree recursively. parseTree takes the top
 * Intermediate-Event, parseEvent builds an event and, for intermediate events, its gate, and
 * parseGate parses each child as an event again, so nesting depth follows the xml. Lookups see
 * only direct element children and take the first match. The first event without an ID throws
 * FatException, which aborts the whole parse, so no tree is returned.
 */
package com.hihonor.faulttreeengine.parser;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.faulttreeengine.FaultTreeEngine;
import com.hihonor.faulttreeengine.model.AndGate;
import com.hihonor.faulttreeengine.model.BasicEvent;
import com.hihonor.faulttreeengine.model.Event;
import com.hihonor.faulttreeengine.model.FaultTree;
import com.hihonor.faulttreeengine.model.Gate;
import com.hihonor.faulttreeengine.model.IntermediateEvent;
import com.hihonor.faulttreeengine.model.OrGate;
import com.hihonor.faulttreeengine.model.UndevelopedEvent;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.XmlInsertUtils;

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
 * Parses the fault tree file (FaultTrees_plugin.xml) into FaultTree objects. The root element's
 * first attribute is the fault tree version; under it, the element named by the tree tag holds one
 * element per tree, whose Intermediate-Event child is the top event.
 */
public class TreeParser {
    private static final String TAG = "TreeParser";
    private static final String ELEMENT_DETECT_MODE = "DetectMode";
    private static final String BASIC_EVENT = "Basic-Event";
    private static final String AND_GATE = "And-Gate";
    private static final String OR_GATE = "Or-Gate";
    private static final String INTERMEDIATE_EVENT = "Intermediate-Event";
    private static final String USER_DEFINED = "UserDefined";
    private static final String ELEMENT_VALUE = "Value";
    private static final String ELEMENT_ID = "ID";
    private static final String ELEMENT_NAME = "Name";
    private static final String EMPTY = "";
    private static final int INIT_LIST_SIZE = 10;

    private TreeParser() {
    }

    /**
     * Parse the input stream and build the list of fault trees under the given tag.
     *
     * @param inputStream the fault tree xml
     * @param treeTag tag name of the element holding the fault trees
     * @param context context, used to set the parser's safety features
     * @return the trees in document order; empty when the tag is missing
     * @throws ParserConfigurationException parser can't be built
     * @throws SAXException xml is malformed
     * @throws IOException stream can't be read
     * @throws FatException a tree or event lacks a required element
     */
    public static List<FaultTree> getTreeList(InputStream inputStream, String treeTag, Context context)
            throws ParserConfigurationException, SAXException, IOException, FatException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Features are set on the factory before the builder is created, because a builder takes
        // the factory's settings when it is made.
        XmlInsertUtils.setDocumentBuilderFactoryFeature(factory, context);
        DocumentBuilder builder = factory.newDocumentBuilder();
        List<FaultTree> treeList = new ArrayList<>(INIT_LIST_SIZE);
        // The whole stream is read into memory here; it is not closed, so the caller keeps
        // ownership of it.
        Document doc = builder.parse(inputStream);
        Element root = doc.getDocumentElement();
        if (root == null) {
            Log.e(TAG, "no document element, abort fault tree parse");
            return treeList;
        }
        // Only the first attribute counts, whatever its name; with no attributes, the previously
        // stored version stays as it was.
        NamedNodeMap attrs = root.getAttributes();
        if (attrs.getLength() > 0) {
            FaultTreeEngine.setFaultTreeVersion(attrs.item(0).getNodeValue());
        }
        // The tag is matched only among the root's direct children; a missing or null tag gives an
        // empty list, not an error.
        Optional<Element> treesElement = getChildByTagName(root, treeTag);
        if (!treesElement.isPresent()) {
            return treeList;
        }
        // Every element child is taken as a tree, whatever its name.
        for (Element item : getChildren(treesElement.get())) {
            treeList.add(parseTree(item));
        }
        return treeList;
    }

    private static FaultTree parseTree(Element element) throws FatException {
        Optional<Element> topEvent = getChildByTagName(element, INTERMEDIATE_EVENT);
        if (!topEvent.isPresent()) {
            throw new FatException("RootIntermediate-Event does not exist");
        }
        FaultTree tree = new FaultTree(element);
        Event event = parseEvent(topEvent.get());
        // The cast is guarded because fillEventInfo decides the returned type; any other type
        // leaves the tree without a top event.
        if (event instanceof IntermediateEvent) {
            tree.setIntermediateEvent((IntermediateEvent) event);
        }
        return tree;
    }

    private static Gate parseGate(Element element) throws FatException {
        // Any element that is not named Or-Gate is treated as an And-Gate.
        Gate gate = OR_GATE.equals(element.getNodeName()) ? new OrGate() : new AndGate();
        // Children that aren't Intermediate-Event or Basic-Event still become UndevelopedEvent
        // through parseEvent's last branch.
        for (Element item : getChildren(element)) {
            gate.addEvent(parseEvent(item));
        }
        return gate;
    }

    private static Event parseEvent(Element element) throws FatException {
        Event event;
        String nodeName = element.getNodeName();
        if (INTERMEDIATE_EVENT.equals(nodeName)) {
            event = new IntermediateEvent();
            // When both gates are present, Or-Gate wins; only the first gate of each kind is
            // looked at.
            Optional<Element> orGate = getChildByTagName(element, OR_GATE);
            Optional<Element> andGate = getChildByTagName(element, AND_GATE);
            if (orGate.isPresent()) {
                ((IntermediateEvent) event).setGate(parseGate(orGate.get()));
            } else if (andGate.isPresent()) {
                ((IntermediateEvent) event).setGate(parseGate(andGate.get()));
            } else {
                // With no gate, the event is kept without one and the problem is only logged.
                Log.e(TAG, "GateElement is empty");
            }
        } else if (BASIC_EVENT.equals(nodeName)) {
            event = new BasicEvent();
        } else {
            // Any other element name, unknown ones included, becomes an UndevelopedEvent.
            event = new UndevelopedEvent();
        }
        // ID is required for every event kind, while Value, Name, UserDefined and DetectMode fall
        // back to empty strings.
        String id = getChildText(element, ELEMENT_ID);
        if (TextUtils.isEmpty(id)) {
            throw new FatException(nodeName + " missing ID element");
        }
        return event.fillEventInfo(getChildText(element, ELEMENT_VALUE), id,
                getChildText(element, ELEMENT_NAME), getChildText(element, USER_DEFINED),
                getChildText(element, ELEMENT_DETECT_MODE));
    }

    private static String getChildText(Element parent, String tag) {
        // Reads only the first child node's value: <Name>abc</Name> gives "abc", while an empty or
        // missing element gives "". Text split by a comment yields only the part before it.
        String text = getChildByTagName(parent, tag).map(Node::getFirstChild).map(Node::getNodeValue).orElse(EMPTY);
        // A first child that is an element has a null node value, and that is mapped to empty as
        // well.
        return text == null ? EMPTY : text;
    }

    private static Optional<Element> getChildByTagName(Element parent, String childTag) {
        // Null guards let callers pass a missing parent or tag and get an empty result.
        if (parent == null || childTag == null) {
            return Optional.empty();
        }
        // The first direct child with that exact name wins; deeper descendants are never searched.
        for (Element child : getChildren(parent)) {
            if (childTag.equals(child.getNodeName())) {
                return Optional.of(child);
            }
        }
        return Optional.empty();
    }

    /**
     * Direct element children in document order, skipping text, whitespace and comment nodes.
     */
    private static List<Element> getChildren(Element element) {
        List<Element> elementList = new ArrayList<>(INIT_LIST_SIZE);
        Node node = element.getFirstChild();
        while (node != null) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                elementList.add((Element) node);
            }
            node = node.getNextSibling();
        }
        return elementList;
    }
}
