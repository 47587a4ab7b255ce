/*
 * Talks to a configuration server: builds parameter strings and a request signature, reads the
 * server's JSON reply and downloads the file it names. getLastConfigFile handles a reply. On
 * status 200 it calls download, which prepares the cache directory, deletes any old copy and
 * streams the HTTPS body to disk. The version is stored through saveVersion only if the file then
 * exists. Fault-tree files get extra handling: the old tree is deleted first, and a failed HTTP
 * response switches FaultTreeUpdate out of non-encrypt mode and starts an update.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpParams;
import com.hihonor.hwdetectrepair.commonlibrary.connection.signature.HmacStrBuilder;
import com.hihonor.hwdetectrepair.commonlibrary.connection.signature.PartialDecoder;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeUpdate;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadUtils {
    private static final String TAG = "FileDownloadUtils";
    private static final String STRING_EQUAL = "=";
    private static final String STRING_AND = "&";
    private static final char EQUAL = '=';
    private static final char AND = '&';
    private static final int KEY_INDEX = 0;
    private static final int ENC_INDEX = 1;
    /**
     * Used both as a JSON status in getLastConfigFile and as an HTTPS response code in download;
     * 304 means "already current" in both places.
     */
    private static final int RESULTCODE_SUCCESS = 200;
    private static final int RESULTCODE_LATEST = 304;
    private static final String CHARSET_UTF8 = "UTF-8";
    /**
     * SharedPreferences keys for the stored version; saveVersion picks one by FaultTreeUpdate's
     * non-encrypt status.
     */
    private static final String LAST_VER = "lastversion";
    private static final String NO_ENCRYPT_LAST_VERSION = "no_encrypt_last_version";
    private static final String KEY_STATU = "status";
    /**
     * Used when the reply has no status key; it matches no case, so the switch takes the default
     * branch.
     */
    private static final int DEFAULT_VALUE = -1;
    private static final String FAULT_TREE_NAME = "FaultTree.zip";
    private static final int BYTE_SIZE = 1024;
    private static final String USER_AGENT = "User-Agent";
    private static final String USER_AGENT_INFO = "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)";

    /**
     * format http params for signature
     *
     * @param params params
     * @return string
     */
    public String fomatForSignature(Map<String, String> params) throws UnsupportedEncodingException {
        // Copies each entry into an HttpParams, sorts the list with HttpParams.compareTo and joins
        // the pairs as key=value with '&'. Only values are URL-encoded; keys go in as they are, so
        // a value "x y" is written as "x+y".
        List<HttpParams> lsparams = new ArrayList<>();

        if (params != null && !params.isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                HttpParams bodyParams = new HttpParams();
                bodyParams.setKey(entry.getKey());
                bodyParams.setValue(entry.getValue());
                lsparams.add(bodyParams);
            }
        }

        lsparams = getSortParamName(lsparams);
        StringBuffer reqParam = new StringBuffer();
        Iterator<HttpParams> iterator = lsparams.iterator();
        while (iterator.hasNext()) {
            HttpParams temp = iterator.next();
            reqParam.append(temp.getKey());
            reqParam.append(STRING_EQUAL);
            reqParam.append(URLEncoder.encode(temp.getValue(), CHARSET_UTF8));
            reqParam.append(STRING_AND);
        }
        reqParam.deleteCharAt(reqParam.length() - 1);
        return reqParam.toString();
    }

    /**
     * Sorts in place and returns the same list instance.
     */
    private List<HttpParams> getSortParamName(List<HttpParams> lsparams) {
        Collections.sort(lsparams, new Comparator<HttpParams>() {
            @Override
            public int compare(HttpParams s1, HttpParams s2) {
                return s1.compareTo(s2);
            }
        });
        return lsparams;
    }

    /**
     * get signature in post request
     *
     * @param data
     * @return String signature
     */
    public Optional<String> getSignature(String data, String channelVs, long timestamp) {
        // Stays null if signing or encoding throws, so any failure gives an empty Optional instead
        // of reaching the caller.
        String signatureString = null;
        try {
            signatureString = HmacStrBuilder.getAprPostSign(data, "YOUR_APP_ID", getChannelSecret(), channelVs, timestamp);
            signatureString = URLEncoder.encode(signatureString, CHARSET_UTF8);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "unsupported encoding");
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "general security");
        }
        return Optional.ofNullable(signatureString);
    }

    /**
     * Passes the second asset line (decipher) and the first (firstPart) to PartialDecoder.decode;
     * a missing line becomes an empty string, and a null list gives an empty secret.
     */
    private String getChannelSecret() {
        List<String> contents = PartialDecoder.loadAsset(BaseApplication.getAppContext());
        if (NullUtil.isNull(contents)) {
            Log.e(TAG, "getChannelSecret loadAsset is null");
            return "";
        }

        String firstPart = "";
        String decipher = "";
        if (contents.size() > 0) {
            firstPart = contents.get(0);
        }
        if (contents.size() > 1) {
            decipher = contents.get(1);
        }
        return PartialDecoder.decode(decipher, firstPart);
    }

    /**
     * Unlike fomatForSignature, this encodes keys as well as values and keeps the map's iteration
     * order; a null or empty map gives an empty string. If either key or value is null, neither is
     * encoded, and StringBuilder writes a null as the text null.
     */
    public String params2URLWithEncode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        if (params == null || params.isEmpty()) {
            return builder.toString();
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key != null && value != null) {
                key = URLEncoder.encode(key, CHARSET_UTF8);
                value = URLEncoder.encode(value, CHARSET_UTF8);
            }
            builder.append(key);
            builder.append(EQUAL);
            builder.append(value);
            builder.append(AND);
        }
        // Drops the trailing '&'; this is reached only when the map has at least one entry.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * get last file from wiseopera
     *
     * @param message message
     */
    public void getLastConfigFile(String message, String sharefile, String cachedir, String file) {
        if (message == null || message.isEmpty()) {
            Log.e(TAG, "receive empty message from wiseopera server...");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            int resultCode = DEFAULT_VALUE;
            // The status arrives as a string. "Fail" ends handling at once, and other non-numeric
            // text raises NumberFormatException, which is caught below. For example, "304" becomes
            // 304 and only logs that the file is current.
            if (jsonObject.has(KEY_STATU)) {
                String status = jsonObject.getString(KEY_STATU);
                if ("Fail".equals(status)) {
                    return;
                }
                resultCode = Integer.valueOf(status);
            }
            switch (resultCode) {
                case RESULTCODE_SUCCESS:
                    Log.i(TAG, "getLastConfigFile success");
                    // getString throws JSONException when ver or downloadUrl is missing, so
                    // nothing is downloaded.
                    String version = jsonObject.getString("ver");
                    String url = jsonObject.getString("downloadUrl");
                    if (FAULT_TREE_NAME.equals(file)) {
                        FaultTreeUpdate.deleteOriginFile();
                    }
                    download(url, cachedir, file);
                    // download deletes any earlier copy first, so existence here means this
                    // download wrote the file; a failed download leaves the stored version
                    // unchanged.
                    if (new File(cachedir + "/" + file).exists()) {
                        saveVersion(sharefile, version);
                    }
                    break;
                case RESULTCODE_LATEST:
                    Log.i(TAG, "the file is latest.");
                    break;
                case 100002:
                    Log.i(TAG, "the request params are wrong.");
                    break;
                case 100001:
                    Log.i(TAG, "the file doesn't exist.");
                    break;
                case 100004:
                    Log.i(TAG, "the server is busy or other undefined false.");
                    break;
                default:
                    Log.i(TAG, "the resultcode is invalid");
                    break;
            }
        } catch (JSONException e1) {
            Log.e(TAG, "JSONException");
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
    }

    /**
     * The key is chosen by the non-encrypt status at the moment of saving; a null version is
     * ignored, and apply() writes asynchronously.
     */
    private void saveVersion(String sharefile, String lastest) {
        SharedPreferences prefs = BaseApplication.getAppContext().getSharedPreferences(sharefile, Context.MODE_PRIVATE);
        if (lastest != null && prefs != null) {
            if (FaultTreeUpdate.getInstance(BaseApplication.getAppContext()).getNonEncryptStatus()) {
                prefs.edit().putString(NO_ENCRYPT_LAST_VERSION, lastest).apply();
            } else {
                prefs.edit().putString(LAST_VER, lastest).apply();
            }
        }
    }

    /**
     * Clears the target path, then copies the response body into dir/file in 1 KB chunks.
     */
    private void download(String url, String dir, String file) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            int len = -1;
            String filePath = dir + "/" + file;

            filePretreatment(dir, filePath);

            // A connection that is not HTTPS gives null, and the method returns with the old copy
            // already deleted.
            HttpsURLConnection conn = Utils.<HttpsURLConnection>safeTypeConvert(new URL(url).openConnection(),
                HttpsURLConnection.class).orElse(null);
            if (conn == null) {
                Log.e(TAG, "error while convert connection to HttpsURLConnection class.");
                return;
            }

            conn.setRequestProperty(USER_AGENT, USER_AGENT_INFO);
            int resposeCode = conn.getResponseCode();
            Log.i(TAG, "the responecode :" + resposeCode);
            // Only a 200 response writes the file. A 304 only logs. Any other code for the fault
            // tree turns off its non-encrypt status and calls updateFaultTree.
            if (resposeCode == RESULTCODE_SUCCESS) {
                is = conn.getInputStream();
                byte[] buffer = new byte[BYTE_SIZE];
                fos = new FileOutputStream(filePath);
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                Log.i(TAG, "file download ok");
            } else {
                if (resposeCode == RESULTCODE_LATEST) {
                    Log.e(TAG, "no response code");
                } else {
                    if (FAULT_TREE_NAME.equals(file)) {
                        FaultTreeUpdate.getInstance(BaseApplication.getAppContext()).setNonEncryptStatus(false);
                        FaultTreeUpdate.getInstance(BaseApplication.getAppContext()).updateFaultTree();
                    }
                }
            }
        } catch (MalformedURLException exception) {
            Log.e(TAG, "MalformedURLException :" + exception.getMessage());
        } catch (IOException exception) {
            Log.e(TAG, "IOException :" + exception.getMessage());
            // Removes a partly written file so getLastConfigFile does not treat it as finished and
            // save its version.
            new File(dir + "/" + file).delete();
        } finally {
            // Both streams are closed here on every path; either may still be null.
            FileUtils.closeFileStreamNotThrow(fos);
            FileUtils.closeFileStreamNotThrow(is);
        }
    }

    /**
     * mkdir creates only the last directory level, so dir's parent must already exist. Failures to
     * create the directory or delete the old file are only logged, and the download still goes
     * ahead.
     */
    private void filePretreatment(String dir, String filePath) {
        File file = new File(dir);
        if (!file.exists() && !file.mkdir()) {
            Log.i(TAG, "dir make failure");
        }

        File oldFile = new File(filePath);
        if (oldFile.exists() && !oldFile.delete()) {
            Log.i(TAG, "delete failure");
        }
    }
}
