package com.hihonor.hwdetectrepair.taskmanager.xmlresult;

import android.util.Xml;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;
import com.hihonor.hwdetectrepair.taskmanager.xmlresult.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Optional;

import org.xmlpull.v1.XmlSerializer;

/**
 * This is the xml writer of writing repair or detection result
 *
 */
public class XmlWriter {

    private static final String TAG = "XmlWriter";

    private FileOutputStream mFileOutputStream;

    private static final String STRING_UTF8 = "UTF-8";

    private XmlSerializer mXmlSerializer;

    /**
     * create the writer of the xml file, the serializer stays empty if the file
     * can not be created
     *
     * @param path the path of xml file
     */
    protected XmlWriter(String path) {
        // If creation fails the serializer stays null, which the caller checks through
        // checkSerializerEmpty().
        Optional<XmlSerializer> xmlSerializer = createXmlSerializer(path);
        if (xmlSerializer.isPresent()) {
            Log.i(TAG, "create ok");
            mXmlSerializer = xmlSerializer.get();
        } else {
            Log.e(TAG, "create xml serializer fail");
        }
    }

    /**
     * check the xml serializer is empty or not
     *
     * @return true, means empty
     */
    public boolean checkSerializerEmpty() {
        return mXmlSerializer == null;
    }

    /**
     * close the stream of xml file
     */
    public void close() {
        // Only non-null once a file has been created, so closing a writer that failed before
        // opening is a no-op.
        if (mFileOutputStream != null) {
            try {
                mFileOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "close(), IOException");
            }
        }
    }

    private Optional<XmlSerializer> createXmlSerializer(String path) {
        if (NullUtil.isNull(path)) {
            return Optional.empty();
        }
        File xmlFile = new File(path);
        // Any old file is deleted first so createNewFile() can succeed and each run starts with a
        // fresh document.
        FileUtils.deleteFiles(xmlFile);
        XmlSerializer serializer = Xml.newSerializer();
        try {
            Log.i(TAG, "go to create new file");
            // createNewFile() returning false means the file still exists or could not be made, so
            // no serializer is returned.
            if (xmlFile.createNewFile()) {
                // The stream is kept in a field so close() can release it after the document is
                // written.
                mFileOutputStream = new FileOutputStream(xmlFile);
                serializer.setOutput(mFileOutputStream, STRING_UTF8);
                Log.i(TAG, "config serializer ok");
            } else {
                Log.e(TAG, "create error!");
                return Optional.empty();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "can't create FileOutputStream");
            return Optional.empty();
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : xmlFile createNewFile exception");
            return Optional.empty();
        }

        return Optional.ofNullable(serializer);
    }

    public XmlSerializer getXmlSerializer() {
        return mXmlSerializer;
    }
}
