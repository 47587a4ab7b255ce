/*
 * Parses the AbilitySet.xml asset into a process-wide map from each Ability element's id to a JSON
 * string of its attributes. getInstance creates the single instance. The first getAbilityMap call
 * on an empty map opens the asset through the weakly held context, parses it with DOM and walks
 * the tree recursively to fill the map; the root's version attribute is stored alongside.
 * resetAbilitySet empties the map so that the next getAbilityMap parses the asset again.
 */
package com.hihonor.hwdetectrepair.commonlibrary.abilityset;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Responsible for the method to resolve the AbilitySet.xml file provide capabilities
 *
 */
public class AbilitySetInstance {
    private static final String TAG = "AbilitySetInstance";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static AbilitySetInstance sAbilitySetInstance;

    /**
     * Keys are ability ids and values are JSON strings. An empty map also means "not loaded yet",
     * which triggers parsing in getAbilityMap.
     */
    private HashMap<String, String> mAbilityMap = new HashMap<>(INIT_CAPACITY);

    /**
     * Held weakly so the singleton does not keep a context alive; once the context is collected,
     * loading quietly does nothing.
     */
    private WeakReference<Context> mContextReference;

    private String mVersion;

    private static final int INIT_CAPACITY = 32;

    private static final String ABILITY_SET_XML = "AbilitySet.xml";

    private static final String ABILITY_NODE_NAME = "Ability";

    private static final String ATTR_ID = "id";

    private static final String ATTR_DESCRIPTION = "description";

    private static final String ATTR_VERSION = "version";

    private static final String ATTR_DEPEND_ENV = "dependEnv";

    private static final String ATTR_INTERFACE_TYPE = "interfaceType";

    private static final String ATTR_METHOD = "method";

    private static final String ATTR_EXTRA_INFO = "extraInfo";

    private static final String ATTR_OTHER = "other";

    private AbilitySetInstance(@NonNull Context context) {
        mContextReference = new WeakReference<Context>(context);
    }

    /**
     * Gets singleton.
     *
     * @param context task context
     * @return the singleton instance
     */
    public static AbilitySetInstance getInstance(Context context) {
        // Only the context from the first call is kept; later calls ignore their argument.
        if (sAbilitySetInstance == null) {
            synchronized (AbilitySetInstance.class) {
                if (sAbilitySetInstance == null) {
                    sAbilitySetInstance = new AbilitySetInstance(context);
                }
            }
        }
        return sAbilitySetInstance;
    }

    /**
     * Gets ability map.
     *
     * @return Map ability map
     */
    public HashMap<String, String> getAbilityMap() {
        // If parsing fails or the file has no Ability elements, the map stays empty and every call
        // tries to parse again.
        if (mAbilityMap.isEmpty()) {
            InputStream inputStream = getInputStream();
            parseXml(inputStream);
        }
        // Returns the internal map itself, so a later resetAbilitySet or reparse also changes what
        // callers already hold.
        return mAbilityMap;
    }

    /**
     * Gets ability set xml version.
     *
     * @return String the version attribute of the xml root
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * Reset ability set.
     */
    public void resetAbilitySet() {
        // mVersion is left as it was; it is replaced only when the next getAbilityMap parses a
        // root again.
        mAbilityMap.clear();
    }

    /**
     * Returns null when the context is gone or the asset cannot be opened; parseXml treats null as
     * nothing to load.
     */
    private InputStream getInputStream() {
        Context context = mContextReference.get();
        if (context == null) {
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(ABILITY_SET_XML);
        } catch (IOException e) {
            Log.e(TAG, "open abilityset fail");
        }
        return inputStream;
    }

    private void parseXml(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        Context context = mContextReference.get();
        if (context == null) {
            return;
        }
        try {
            DocumentBuilderFactory dom = DocumentBuilderFactory.newInstance();
            // The factory is configured before a builder is created from it, so those settings
            // govern the builder that parses the asset.
            XmlInsertUtils.setDocumentBuilderFactoryFeature(dom, context);
            DocumentBuilder builder = dom.newDocumentBuilder();
            Document xmlDocument = builder.parse(inputStream);
            Element root = xmlDocument.getDocumentElement();
            if (root == null) {
                Log.e(TAG, "get root document null");
                return;
            }
            // DOM getAttribute returns an empty string for a missing attribute, so mVersion
            // becomes "" rather than null when the root lacks it.
            mVersion = root.getAttribute(ATTR_VERSION);
            // Cleared before the walk so a reparse does not mix entries left over from earlier
            // content.
            mAbilityMap.clear();
            iterateParseNode(root);
        } catch (ParserConfigurationException | IOException | SAXException e) {
            Log.e(TAG, "parse ablility xml fail");
        }
    }

    private void iterateParseNode(Element element) {
        // Non-Ability elements are only containers to search. An Ability element is a leaf: its
        // children are not visited, so an Ability nested inside another Ability is ignored.
        if (!ABILITY_NODE_NAME.equals(element.getNodeName())) {
            Node child = element.getFirstChild();
            while (child != null) {
                // Text, comment and other non-element children are skipped.
                if (child.getNodeType() == Node.ELEMENT_NODE && child instanceof Element) {
                    iterateParseNode((Element) child);
                }
                child = child.getNextSibling();
            }
        } else {
            // A missing id yields "", so such an element is stored under the empty key. A repeated
            // id overwrites the earlier entry.
            String id = element.getAttribute(ATTR_ID);
            JSONObject object = new JSONObject();
            try {
                object.put(ATTR_DESCRIPTION, element.getAttribute(ATTR_DESCRIPTION));
                object.put(ATTR_DEPEND_ENV, element.getAttribute(ATTR_DEPEND_ENV));
                object.put(ATTR_INTERFACE_TYPE, element.getAttribute(ATTR_INTERFACE_TYPE));
                object.put(ATTR_METHOD, element.getAttribute(ATTR_METHOD));
                object.put(ATTR_EXTRA_INFO, element.getAttribute(ATTR_EXTRA_INFO));
                object.put(ATTR_OTHER, element.getAttribute(ATTR_OTHER));
            } catch (JSONException e) {
                Log.e(TAG, "json put error");
            }
            // For <Ability id="a" method="m"/>, key "a" maps to JSON with "method":"m" and the
            // five other keys set to "". If a put throws, the partly filled object is still
            // stored.
            mAbilityMap.put(id, object.toString());
        }
    }
}
