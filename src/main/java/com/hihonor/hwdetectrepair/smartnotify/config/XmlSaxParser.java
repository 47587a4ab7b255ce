/*
 * Implements NotifyConfigParser with one SAX parser built in the constructor and reused for every
 * parse. Each public parse method stores the path and file name in fields, creates a new result
 * list and a matching handler, then calls buildSaxParser, which opens a stream through
 * getInputStream, parses it into the handler and closes it. The filled list is then returned.
 * Calls on one instance must not overlap, since path, name and handler live in shared fields. Any
 * failure (no parser, no stream, a parse or I/O error) is only logged, and the list is returned
 * with whatever was parsed before the failure, possibly nothing.
 */
package com.hihonor.hwdetectrepair.smartnotify.config;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
* 智能通知配置Xml解析类，采用sax方式
*
*/
public class XmlSaxParser implements NotifyConfigParser {
// log.tag
    private static final String TAG = "XmlSAXParser";

    // statics.final
    private static final String STRING_CONFIG = "config/";

    private static final int LIST_SIZE = 10;

    private static final int NOTIFY_CONFIG_FLAG = 0;

    private static final int OTHER_CONFIG_FLAG = 1;

    private static final String NULL_INPUTSTREAM = "inputstream null";

    private static final String CLOSE_INPUTSTREAM_EXCEPTION = "close inputstream exception";

    /**
     * Replaced by each parse method just before buildSaxParser uses it.
     */
    private DefaultHandler mHandler = null;

    /**
     * Stays null when factory setup fails; buildSaxParser then returns at once, so every parse
     * method returns an empty list.
     */
    private SAXParser mSaxParser = null;

    private Context mContext = null;

    private String mConfigFilePath = null;

    private String mConfigFileName = null;

    /**
     * 构造函数
     *
     * @param context context
     */
    public XmlSaxParser(@NonNull Context context) {
        mContext = context;
        SAXParserFactory factory;
        try {
            factory = SAXParserFactory.newInstance();
            // Features must be set before newSAXParser, which builds the parser from the factory's
            // configuration at that moment.
            XmlInsertUtils.setSaxParserFactoryFeature(factory, mContext);
            mSaxParser = factory.newSAXParser();
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "Parser configuration ERROR");
        } catch (SAXException e) {
            Log.e(TAG, "SAX analysis ERROR");
        }
    }

    /**
     * XML FileAccess
     *
     * @param configFlag configFlag
     * @return InputStream
     */
    private InputStream getInputStream(int configFlag) {
        File file = null;
        if (mConfigFilePath != null && mConfigFileName != null) {
            file = new File(mConfigFilePath + File.separator + mConfigFileName);
        }
        InputStream stream = null;
        try {
            // A file at path/name on disk takes priority; bundled assets are used only when it is
            // absent or path or name is null.
            if (file != null && file.exists()) {
                stream = new FileInputStream(file);
            } else if (configFlag == NOTIFY_CONFIG_FLAG) {
                String fileName = mConfigFileName;
                // Notification config is opened from the asset root under the given name, but
                // global builds always open NotifyRules_oversea.xml, whatever name was requested.
                if (CountryUtils.isGlobal()) {
                    fileName = "NotifyRules_oversea.xml";
                }
                stream = mContext.getAssets().open(fileName);
            } else if (configFlag == OTHER_CONFIG_FLAG) {
                stream = mContext.getAssets().open(STRING_CONFIG + mConfigFileName);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file not found");
        } catch (IOException e) {
            Log.e(TAG, "read file exception");
        }
        // Null when nothing could be opened; buildSaxParser then only logs a warning.
        return stream;
    }

    @Override
    public List<NotifyConfigEntity> parserConfigEntity(String deviceName,
                                                       String configFilePath, String configFileName) {
        mConfigFilePath = configFilePath;
        mConfigFileName = configFileName;
        List<NotifyConfigEntity> configurationItems = new ArrayList<>(LIST_SIZE);
        mHandler = new NotifyConfigParserHandler(configurationItems, deviceName);
        buildSaxParser(NOTIFY_CONFIG_FLAG);
        return configurationItems;
    }

    @Override
    public List<String> parserWhiteList(String whiteListName, String configFilePath, String configFileName) {
        mConfigFilePath = configFilePath;
        mConfigFileName = configFileName;
        List<String> whiteLists = new ArrayList<>(LIST_SIZE);
        mHandler = new WhiteListParserHandler(whiteLists, whiteListName);
        buildSaxParser(OTHER_CONFIG_FLAG);
        return whiteLists;
    }

    @Override
    public List<TriggerEventEntity> parseTriggerEvent(String configFilePath, String configFileName) {
        mConfigFilePath = configFilePath;
        mConfigFileName = configFileName;
        // Unlike the ArrayList used by the other two methods, this list gives iterators a
        // snapshot, so it can be read while entries are added.
        List<TriggerEventEntity> eventEntityList = new CopyOnWriteArrayList<>();
        mHandler = new TriggerEventParserHandler(eventEntityList);
        // With this flag the global-build override also applies, so global builds read trigger
        // events from the oversea rules file.
        buildSaxParser(NOTIFY_CONFIG_FLAG);
        return eventEntityList;
    }

    /**
     * the build of sax parser
     *
     * @param configFlag configFlag
     */
    private void buildSaxParser(int configFlag) {
        if (mSaxParser == null) {
            return;
        }
        InputStream stream = null;
        try {
            stream = getInputStream(configFlag);
            if (stream != null) {
                mSaxParser.parse(stream, mHandler);
            } else {
                Log.w(TAG, NULL_INPUTSTREAM);
            }
        } catch (SAXException e) {
            Log.e(TAG, "sax exception");
        } catch (IOException e) {
            Log.e(TAG, "parse exception");
        } finally {
            // Closing in finally releases the stream after a parse exception as well as after
            // success.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.e(TAG, CLOSE_INPUTSTREAM_EXCEPTION);
                }
            }
        }
    }
}
