/*
 * Loads a list of whitelist entries from an XML file once per singleton and uses it to test fault
 * ids and to turn detection results into self-detect results. The first call to getWhitelist runs
 * loadWhitelist. That method prefers a config copy in the app data directory over the bundled
 * asset, and hands the stream to parseWhiteListFromStream. The parser builds one WhitelistItem per
 * complete child element of the root through generateWhitelistItem and getChildByTagName.
 * isInWhitelist, filter and initCustomRepair all read that cached list, so changes to the file
 * after the first load are not seen by this instance.
 */
package com.hihonor.hwdetectrepair.whitelist;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.WhitelistItem;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneAssistantSPUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SelfDetectFilter {

    private static final String WHITELIST_FILENAME = "SelfServiceDetectList.xml";

    private static final String TAG = "SelfDetectFilter";

    private static final String WHITELIST_FOLDER = "config";

    /**
     * Only the initial capacity of the lists built here; the whitelist and the filter results can
     * grow past ten.
     */
    private static final int LIST_SIZE = 10;

    /**
     * Volatile so that the unlocked first null check in getInstance sees a fully built object.
     */
    private static volatile SelfDetectFilter sInstance = null;

    /**
     * Null until the first getWhitelist call and never null afterwards, because loadWhitelist
     * returns an empty list on failure; a failed load is therefore cached and not retried.
     */
    private List<WhitelistItem> mWhiteItems;

    private Context mContext;

    private String mAppDirectory;

    /**
     * Keeps the context of the first getInstance call for the life of the singleton; it is used
     * later to open assets and to configure the XML parser.
     */
    private SelfDetectFilter(Context context) {
        mContext = context;
        mAppDirectory = CommonUtils.getAppDataDir(context);
    }

    /**
     * get instance.
     *
     * @param context context
     * @return instance
     */
    public static SelfDetectFilter getInstance(Context context) {
        // Double-checked locking; once an instance exists, the context passed by later callers is
        // ignored.
        if (sInstance == null) {
            synchronized (SelfDetectFilter.class) {
                if (sInstance == null) {
                    sInstance = new SelfDetectFilter(context);
                }
            }
        }
        return sInstance;
    }

    private List<WhitelistItem> getWhitelist() {
        if (mWhiteItems == null) {
            mWhiteItems = loadWhitelist();
        }
        return mWhiteItems;
    }

    /**
     * init setCustomRepair param.
     *
     */
    public void initCustomRepair() {
        // The whitelist is handed over only when getFromPhoneAssistant returns true; otherwise
        // this call does nothing and does not even load the file.
        if (PhoneAssistantSPUtil.getFromPhoneAssistant()) {
            PhoneAssistantSPUtil.setCustomRepair(getWhitelist());
        }
    }

    /**
     * determine whether in the whitelist.
     *
     * @param id fault description id
     * @return true if in the whitelist
     */
    public boolean isInWhitelist(String id) {
        List<WhitelistItem> whiteList = getWhitelist();
        for (WhitelistItem item : whiteList) {
            // Matches on the entry's fault description id with a linear scan that stops at the
            // first hit; an empty whitelist gives false for every id.
            if (item.getFaultDescriptionId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get Self Detect Result list filtered from the whitelist.
     *
     * @param detectList the detect list before filtered
     * @return Self Detect Result list after filtered
     */
    public List<SelfDetectResult> filter(List<SelfDetectResult> detectList) {
        List<WhitelistItem> whiteList = getWhitelist();
        // The output keeps the order of detectList, drops results whose id matches no entry, and
        // holds at most one result per input.
        List<SelfDetectResult> selfDetectList = new ArrayList<>(LIST_SIZE);
        for (DetectionResult detect : detectList) {
            String faultId = detect.getFaultDescriptionId();
            for (WhitelistItem white : whiteList) {
                // Compares against the entry's id, not its fault description id as isInWhitelist
                // does. The break means only the first matching entry supplies handle type, action
                // and click-more. For example, ids [A, B, C] against entries [C, A] give results
                // for A and C in that order.
                if (faultId.equals(white.getId())) {
                    SelfDetectResult self = new SelfDetectResult(white.getHandleType(),
                        white.getHandleAction(), white.getClickMore(), faultId);
                    // Suggestion, repair and extra data come from the detection result, so each
                    // output combines the whitelist's handling settings with the detection's own
                    // data.
                    self.setSelfDetectResultData(detect.getSuggestionId(), detect.getRepairId(),
                        detect.getFaultExtraData(), detect.getAdviceExtraData());
                    selfDetectList.add(self);
                    break;
                }
            }
        }
        return selfDetectList;
    }

    private List<WhitelistItem> loadWhitelist() {
        InputStream instream = null;
        List<WhitelistItem> whitelist = null;
        try {
            // The path is <app data dir>/config/SelfServiceDetectList.xml; when that file exists
            // it replaces the asset of the same name entirely.
            String whitelistPath = mAppDirectory + File.separator + WHITELIST_FOLDER + File.separator + WHITELIST_FILENAME;
            File xmlFile = new File(whitelistPath);
            if (xmlFile.exists()) {
                instream = new FileInputStream(xmlFile);
                Log.i(TAG, "get whitelist file from disk.");
            } else {
                instream = mContext.getAssets().open(WHITELIST_FILENAME);
                Log.i(TAG, "get whitelist file from assets.");
            }
            // whitelist is assigned only after a full parse, so any exception leaves it null and
            // no partial list escapes.
            whitelist = parseWhiteListFromStream(instream);
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "parse configuration exception");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "whitelist file not found in the disk.");
        } catch (IOException e) {
            Log.e(TAG, "IO exception");
        } catch (SAXException e) {
            Log.e(TAG, "SAX exception");
        } finally {
            // Runs on every path, including when opening failed and instream is still null.
            FileUtil.closeStream(instream);
        }
        return (whitelist == null) ? new ArrayList<>(LIST_SIZE) : whitelist;
    }

    private List<WhitelistItem> parseWhiteListFromStream(InputStream instream)
        throws ParserConfigurationException, IOException, SAXException {
        List<WhitelistItem> whiteItems = new ArrayList<>(LIST_SIZE);
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // The factory goes to XmlInsertUtils together with the context before the builder is made,
        // so whatever it sets applies to this parse.
        XmlInsertUtils.setDocumentBuilderFactoryFeature(documentBuilderFactory, mContext);
        DocumentBuilder documentbuilder = documentBuilderFactory.newDocumentBuilder();
        Document document = documentbuilder.parse(instream);
        Element element = document.getDocumentElement();
        // Only direct children of the root are read; neither the root's tag name nor the entry
        // elements' tag names are checked.
        NodeList list = element.getChildNodes();
        int len = list.getLength();
        for (int i = 0; i < len; i++) {
            Node node = list.item(i);
            // Whitespace text and comment nodes between entries are skipped here.
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element whiteElement = Utils.safeTypeConvert(node, Element.class).orElse(null);
            if (whiteElement != null) {
                // Entries missing any of the four required child tags yield empty and are dropped
                // without a log message.
                WhitelistItem item = generateWhitelistItem(whiteElement).orElse(null);
                if (item != null) {
                    whiteItems.add(item);
                }
            }
        }
        return whiteItems;
    }

    private Optional<WhitelistItem> generateWhitelistItem(Element element) {
        Element idItem = getChildByTagName(element, "ID").orElse(null);
        Element typeItem = getChildByTagName(element, "HandleType").orElse(null);
        Element actionItem = getChildByTagName(element, "HandleAction").orElse(null);
        Element moreItem = getChildByTagName(element, "ClickMore").orElse(null);
        if (idItem == null || typeItem == null || actionItem == null || moreItem == null) {
            return Optional.empty();
        }
        // Each field is the value of the tag's first child node, e.g. <ID>F1</ID> gives F1;
        // constructor order is id, handle type, handle action, click more.
        return Optional.ofNullable(new WhitelistItem(
            idItem.getFirstChild().getNodeValue(),
            typeItem.getFirstChild().getNodeValue(),
            actionItem.getFirstChild().getNodeValue(),
            moreItem.getFirstChild().getNodeValue()));
    }

    private Optional<Element> getChildByTagName(Element element, String tagName) {
        // Walks direct children only and returns the first element with the exact tag name, so a
        // repeated tag after the first is ignored and deeper matches are not found.
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (tagName.equals(child.getNodeName())) {
                    return Optional.ofNullable(Utils.safeTypeConvert(child, Element.class).orElse(null));
                }
            }
        }
        return Optional.empty();
    }
}
