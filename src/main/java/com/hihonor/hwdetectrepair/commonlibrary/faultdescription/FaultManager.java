/*
 * Answers fault-code lookups with descriptions and keeps a local SQLite copy that it refreshes
 * from a server under a 24-hour throttle. Both public calls only post a message, and FaultHandler
 * runs it on a background HandlerThread that starts on demand and quits once no request is queued.
 * A lookup first tries a refresh: it downloads by stored version and language, replaces every
 * table row, and stores the new version and language in shared preferences. It then reads either
 * the table or the bundled descriptions of LocalFaultDesSearch. Fields such as mNewLan and
 * mNewVersion carry values between these steps.
 */
package com.hihonor.hwdetectrepair.commonlibrary.faultdescription;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.hihonor.hwdetectrepair.commonlibrary.connection.NetError;
import com.hihonor.hwdetectrepair.commonlibrary.utils.AndroidUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.LanguageUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ParseUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障码管理
 *
 */
public class FaultManager {
    /**
     * Manager 唯一的TAG
     */
    private static final String TAG = "FaultManager";

    /**
     * Version strings must be exactly eight digits, as the base 20200330 is; any other stored
     * value sends lookups to bundled resources.
     */
    private static final String NUMBER_REGEX = "[0-9]{8}";

    private static final String ALL = "all";
    /**
     * This version is used before any successful save. It is also sent instead of the stored one
     * whenever the language changed, so a download never starts from a version fetched in another
     * language.
     */
    private static final String BASE_VERSION = "20200330";
    /**
     * Stands in for a language before any save; seeing it forces the base version on the next
     * download.
     */
    private static final String BASE_LAN = "nolan";
    /**
     * One preferences file holds the downloaded version, the language it was saved for and the
     * time of the last success response.
     */
    private static final String FAULT_SHARE_PREF_FILE_NAME = "fault";
    private static final String KEY_VERSION = "version";
    private static final String TYPE_KEY = "type";
    private static final String LANGUAGES = "languages";
    private static final String KEY_RESULT = "result";
    private static final String CODE_KEY = "code";
    private static final String DETAIL = "detail";
    private static final String LANGUAGE1 = "language";
    private static final String SOURCE_TYPE1 = "sourceType";
    private static final String CODE_TYPE="codeType";
    private static final String DATA = "data";
    private static final String KEY_STATUS = "status";
    private static final String STAT_SUCC = "Succ";
    private static final String KEY_ERROR = "error";
    private static final String TABLE_NAME = "fault_des";
    private static final String DB_NAME = "fault";
    private static final String CODE_LIST="codeList";
    /**
     * Inner status value that marks a reply carrying new records; any other value is treated as no
     * update.
     */
    private static final String STATUS_NEW_VERSION = "1";
    private static final String FAULT_UPDATE_SHARE_PREF_TAG = "last_update_time";
    private static final String LAN = "lan";

    private static final String CODE_IN = "code in ";
    private static final String LANGUAGE = "language = ";
    private static final String AND = "and";
    private static final String SOURCE_TYPE = "sourceType = ";

    private static final char LEFT_SEPARATOR = '(';
    private static final char RIGHT_SEPARATOR = ')';
    private static final char SIGN_SEPARATOR = '?';
    private static final char STRING_SEPARATOR_COMMA = ',';
    private static final char SPACE = ' ';
    /**
     * Hours that must pass, as judged by DateUtil from the stored time, before another server
     * check.
     */
    private static final int UPDATE_FREQUENCY_HOUR = 24;
    private static final int MSG_GET_DESCRIPTION = 1;
    private static final int MSG_UPDATE_DESCRIPTION = 2;

    private static final int INIT_LIST_SIZE = 10;
    private static final int INVALID_TYPE = -1;
    /**
     * Column positions matching the projection order of the query in realDescription.
     */
    private static final int CODE_INDEX = 0;
    private static final int DETAIL_INDEX = 1;
    private static final int LANGUAGE_INDEX = 2;
    private static final int SOURCE_TYPE_INDEX = 3;
    private static final int CODE_TYPE_INDEX = 4;

    private DbHelp mDbHelper = null;
    /**
     * Set by FaultHandler from each message that carries a listener; a message without one leaves
     * the previous listener in place.
     */
    private DescriptionListener mDescriptionListener = null;
    private Context mContext;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Device language, read at the start of each lookup or update and used as the download
     * language, the query argument and the preferred language when merging rows.
     */
    private String mNewLan;
    /**
     * Version from the last parsed inner object; it is stored in preferences only after all rows
     * of a download are inserted.
     */
    private String mNewVersion;
    /**
     * Reset to an empty list before each download and replaced only by the success callback, so a
     * failure or timeout yields an empty list.
     */
    private List<FaultDetail> mFaultDetailList;

    /**
     * 故障码管理类 开放
     * 故障码管理类
     *
     * @param context context
     */
    public FaultManager(Context context) {
        // Each manager owns one handler thread, started by a request; it quits once no request is
        // pending and is started again for the next request.
        mContext = context;
        // DbHelp creates the fault_des table on first open; the database version is fixed at 1.
        mDbHelper = new DbHelp(context, DB_NAME, null, 1);
    }

    /**
     * Starts a thread and handler when none runs: for the first request on this instance, and
     * again after quitHandler.
     */
    private void initializeThread() {
        // Called only from the synchronized sendRequest, so two requests cannot both create a
        // thread.
        if (mHandler == null) {
            // run in a background thread
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            // The handler is bound to the new thread's looper, so handleMessage and all database
            // and network work run off the caller's thread.
            mHandler = new FaultHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * 获取结果
     *
     * @param type 查询来源
     * @param codeList 查询list
     * @param descriptionListener 更新监听器
     */
    public void getDescription(String type, List<String> codeList, DescriptionListener descriptionListener) {
        // invalid query with a listener: report an empty result at once
        if ((type == null || codeList == null || codeList.size() == 0) && descriptionListener != null) {
            descriptionListener.complete(new ArrayList<FaultDetail>());
            return;
        }
        Log.d(TAG, "type is:" + type);
        // The listener travels as the message object and the request kind as its what code; with a
        // null listener, invalid input is still posted.
        Message message = Message.obtain(null, MSG_GET_DESCRIPTION, descriptionListener);
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_KEY, type);
        // Only an ArrayList can go into the bundle; any other List type is copied into one.
        if (codeList instanceof ArrayList) {
            bundle.putStringArrayList(CODE_LIST, (ArrayList<String>) codeList);
        } else if (codeList != null) {
            bundle.putStringArrayList(CODE_LIST, new ArrayList<String>(codeList));
        }
        // A null codeList puts no list in the bundle, and FaultHandler then substitutes an empty
        // list.
        message.setData(bundle);
        sendRequest(message);
    }

    /**
     * Shares a lock with quitHandler: a send either lands before the queue check there, which then
     * keeps the thread, or after the handler is cleared, which then starts a new one.
     */
    private synchronized void sendRequest(Message message) {
        initializeThread();
        mHandler.sendMessage(message);
    }

    private List<FaultDetail> getDescription(String type, List<String> codeList) {
        // Must be set before realDescription, which binds it as the language argument.
        mNewLan = LanguageUtil.getLanguage();
        // The refresh runs inside this log call, so removing the line also removes the update
        // step. A version saved by the refresh already decides the source chosen next.
        Log.d(TAG, "isUpdate:" + isUpdatedDescription(type));
        LocalFaultDesSearch localFaultDesSearch = new LocalFaultDesSearch(mContext);
        if (!isReadLocalDesRes(localFaultDesSearch, codeList)) {
            Log.d(TAG, "get string from local database");
            List<FaultDetail> result = realDescription(type, codeList);
            // An empty table result, for example before any download or for codes not in the saved
            // set, falls through to the bundled descriptions.
            if (result == null || result.isEmpty()) {
                Log.d(TAG, "result from local database is empty");
            } else {
                return result;
            }
        }
        Log.d(TAG, "get string from local res");
        return localFaultDesSearch.getLocalFaultDesByIds(codeList);
    }

    /**
     * 开放
     * 查询来源数据是否更新
     *
     * @param type 查询来源
     * @param descriptionListener  监听器
     */
    public void updateDescription(String type, DescriptionListener descriptionListener) {
        Log.d(TAG, "type is:" + type);
        Message message = Message.obtain(null, MSG_UPDATE_DESCRIPTION, descriptionListener);
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_KEY, type);
        message.setData(bundle);
        sendRequest(message);
    }

    /**
     * version检查
     *
     * @param type  查询来源
     * @return true if new descriptions were downloaded and saved
     */
    private boolean isUpdatedDescription(String type) {
        mNewLan = LanguageUtil.getLanguage();
        boolean descriptionUpdate = false;
        do {
            // This return and the throttle return skip onUpdate; only paths that reach the end
            // notify the listener.
            if (!AndroidUtils.isNetworkConnected(mContext)) {
                Log.w(TAG, "no internet");
                return false;
            }
            if (!isTimeToUpdate(getLastUpdateTime(), UPDATE_FREQUENCY_HOUR)) {
                Log.d(TAG, "update fault description: frequency limit");
                return false;
            }
            String oldVersion = getOldVersion();
            String oldLan = getOldLan();
            //case language是否变更
            if (BASE_LAN.equalsIgnoreCase(oldLan) || !oldLan.equalsIgnoreCase(mNewLan)) {
                // Example: stored lan nolan, or zh while the device is now en, means the request
                // asks from 20200330 instead of the stored version.
                oldVersion = BASE_VERSION;
            }
            Log.d(TAG, "oldVersion is:" + oldVersion);
            // Empty covers a failed request, an error status, a no-update reply and a parse error
            // that hit the first record; each leaves the table and stored version as they were.
            List<FaultDetail> result = downNewDescription(type, oldVersion, mNewLan);
            if (result == null || result.size() == 0) {
                break;
            }
            Log.d(TAG, "save data");
            // 存表保存数据
            saveDescription(result, mNewVersion, mNewLan, type);
            // Set true once saveDescription was called, even if its insert failed and rolled back
            // there.
            descriptionUpdate = true;
        } while(false);
        // 监听
        if (mDescriptionListener != null) {
            // Runs on the handler thread, before the complete call of the same lookup.
            mDescriptionListener.onUpdate(descriptionUpdate);
        }
        return descriptionUpdate;
    }

    private boolean isVersionLegal(String version) {
        Pattern pattern = Pattern.compile(NUMBER_REGEX);
        // matches needs the whole string to fit: 20200330 passes, while 2020033 and 2020-03-30
        // fail.
        return pattern.matcher(version).matches();
    }

    /**
     * 网络数据 vs 本次数据检查
     *
     * @param localFaultDesSearch entity
     * @param codeList code list
     * @return true if the local resources should be read
     */
    private boolean isReadLocalDesRes(LocalFaultDesSearch localFaultDesSearch, List<String> codeList) {
        // Result is false (read the table) only when the stored version is eight digits, parses
        // above 20200330 and no requested code is flagged by isUseLocalResId. Every other case
        // reads bundled resources.
        boolean readLocalRes = false;
        String oldVersion = getOldVersion();
        do {
            // src data check
            if (!isVersionLegal(oldVersion) || !isVersionLegal(BASE_VERSION)) {
                readLocalRes = true;
                break;
            }
            // The break inside the loop leaves only the loop; the flag it sets still holds when
            // the version test below breaks out.
            for (String code : codeList) {
                // code must be taken from local resources
                if (localFaultDesSearch.isUseLocalResId(code)) {
                    readLocalRes = true;
                    break;
                }
            }
            // stored version newer than the base version
            try {
                // Example: stored 20210101 is above 20200330, so the block is left with the
                // current flag; stored 20200330 is not above it and falls through to bundled
                // resources.
                if (Integer.parseInt(BASE_VERSION) < ParseUtils.intValueOf(oldVersion)) {
                    break;
                }
            } catch (NumberFormatException nfe) {
                readLocalRes = true;
                break;
            }
            readLocalRes = true;
        } while(false);
        return readLocalRes;
    }

    /**
     * 时间检查 24小时 =》1天
     *
     * @param lastUpdateTime 上次检查日期
     * @param updateFrequency  时间段
     * @return true if an update is due
     */
    private boolean isTimeToUpdate(String lastUpdateTime, int updateFrequency) {
        String currentTime = DateUtil.getCurrentDateString();

        // An empty time means no success response was ever recorded, so the first check always
        // passes; otherwise DateUtil compares the stored and current date strings against the
        // window.
        return "".equals(lastUpdateTime)  // for the first time
                || DateUtil.isAfterCertainHours(lastUpdateTime, currentTime, updateFrequency);
    }

    private String getOldVersion() {
        // Mode 0 is Context.MODE_PRIVATE; the version falls back to the base when none was saved.
        SharedPreferences preferences = mContext.getSharedPreferences(FAULT_SHARE_PREF_FILE_NAME, 0);
        return preferences.getString(KEY_VERSION, BASE_VERSION);
    }

    /**
     * apply writes to disk in the background but updates the in-memory value at once, so a
     * following getOldVersion already sees it.
     */
    private void setNewVersion(String newVersion) {
        SharedPreferences preferences = mContext.getSharedPreferences(FAULT_SHARE_PREF_FILE_NAME, 0);
        SharedPreferences.Editor myEditor = preferences.edit();
        myEditor.putString(KEY_VERSION, newVersion);
        myEditor.apply();
    }

    private String getLastUpdateTime() {
        SharedPreferences preferences = mContext.getSharedPreferences(FAULT_SHARE_PREF_FILE_NAME, 0);
        return preferences.getString(FAULT_UPDATE_SHARE_PREF_TAG, "");
    }

    private void setLastUpdateTime(String time) {
        SharedPreferences preferences = mContext.getSharedPreferences(FAULT_SHARE_PREF_FILE_NAME, 0);
        SharedPreferences.Editor myEditor = preferences.edit();
        myEditor.putString(FAULT_UPDATE_SHARE_PREF_TAG, time);
        myEditor.apply();
    }

    private String getOldLan() {
        SharedPreferences preferences = mContext.getSharedPreferences(FAULT_SHARE_PREF_FILE_NAME, 0);
        return preferences.getString(LAN, BASE_LAN);
    }

    private void setNewLan(String newLan) {
        SharedPreferences preferences = mContext.getSharedPreferences(FAULT_SHARE_PREF_FILE_NAME, 0);
        SharedPreferences.Editor myEditor = preferences.edit();
        myEditor.putString(LAN, newLan);
        myEditor.apply();
    }

    /**
     * 下载最新的数据
     *
     * @param type  请求来源
     * @param version  version
     * @param language  language
     * @return list of data
     */
    private List<FaultDetail> downNewDescription(String type, String version, String language) {
        // Only the self type gets connector type 3 and the remind endpoint; every other type uses
        // INVALID_TYPE and the general endpoint.
        int networkType = DescriptionInterface.SELF_DESCRIPTION_TYPE.equals(type) ? 3 : INVALID_TYPE;
        HttpsNetworkConnector networkConnector = new HttpsNetworkConnector(mContext,networkType);
        String httpUrl = "/faultcheck/getDetectionByCode";
        if(DescriptionInterface.SELF_DESCRIPTION_TYPE.equals(type)){
            httpUrl = "/faultcheck/getRemindDetectionByCode";
        }
        mFaultDetailList = new ArrayList<>(INIT_LIST_SIZE);
        StringBuilder language1 = new StringBuilder(INIT_LIST_SIZE);
        language1.append(language);
        // 参数生成
        HashMap<String, String> paraMap = new HashMap<>(INIT_LIST_SIZE);
        paraMap.put(KEY_VERSION, version);
        paraMap.put(TYPE_KEY, type);
        paraMap.put(LANGUAGES, language1.toString());
        // Asks for every code rather than the caller's list; the caller's codes only select rows
        // later, in realDescription.
        paraMap.put(CODE_KEY, ALL);

        try {
            // The list is read right after syncUpload returns, so only a success callback that has
            // run by then affects the result.
            networkConnector.syncUpload(httpUrl, paraMap, new HttpCallBack() {
                @Override
                public void succ(String response) {
                    mFaultDetailList = formatDescriptionList(response);
                }

                @Override
                public void fail(NetError error) {
                    Log.e(TAG, "internet error");
                }
            });
        } catch (SocketTimeoutException socketTimeoutException) {
            // A timeout leaves the empty list created above.
            Log.e(TAG, "internet timeout");
        }
        return mFaultDetailList;
    }

    /**
     * 规范化
     *
     * @param result server response
     * @return parsed fault details
     */
    private List<FaultDetail> formatDescriptionList(String result) {
        // Expected shape: an outer object with status Succ and a data string that holds an inner
        // object. Its version, status and result are read, and result is a string holding a JSON
        // array of records.
        List<FaultDetail> outDetailList = new ArrayList<>(INIT_LIST_SIZE);
        do {
            if (result == null || result.length() == 0) {
                Log.e(TAG, "json is null");
                break;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString(KEY_STATUS);
                if (null != status && !status.equalsIgnoreCase(STAT_SUCC)) {
                    // Only probes the error field: a missing one throws into the catch below and a
                    // present one is discarded, and either way no details are returned.
                    jsonObject.getJSONObject(KEY_ERROR);
                    break;
                }
                // The throttle clock restarts on any success status, including a no-update reply,
                // but not on an error status or a failed request.
                setLastUpdateTime(DateUtil.getCurrentDateString());
                String data = jsonObject.getString(DATA);
                if (data == null || data.length() == 0) {
                    Log.e(TAG, "data is null or data length is zero");
                    return outDetailList;
                }
                JSONObject finalDataResResult = new JSONObject(data);
                // Read before the status check, so a no-update reply still replaces mNewVersion,
                // though nothing is saved with it.
                mNewVersion = finalDataResResult.getString(KEY_VERSION);
                String status2 = finalDataResResult.getString(KEY_STATUS);
                if (!status2.equalsIgnoreCase(STATUS_NEW_VERSION)) {
                    Log.d(TAG, "no update");
                    break;
                }
                String result2 = finalDataResResult.getString(KEY_RESULT);
                JSONArray jsonArray = new JSONArray(result2);
                int size = jsonArray.length();
                String[] strArray = new String[size];
                // Each element is read as a string and parsed again, so an element may be an
                // object or a string holding one; a record missing any field throws and ends the
                // loop.
                for (int i = 0; i < size; i++) {
                    strArray[i] = jsonArray.getString(i);
                    JSONObject object = new JSONObject(strArray[i]);
                    FaultDetail detail = new FaultDetail();
                    detail.setCode(object.getString(CODE_KEY));
                    detail.setDetail(object.getString(DETAIL));
                    detail.setLanguage(object.getString(LANGUAGE1));
                    detail.setSourceType(object.getString(SOURCE_TYPE1));
                    detail.setCodeType(object.getString(CODE_TYPE));
                    outDetailList.add(detail);
                }
            } catch (JSONException jsonException) {
                // Records parsed before the error stay in the returned list.
                Log.e(TAG, "json error");
            }
        } while(false);
        return outDetailList;
    }

    /**
     * 数据保存
     *
     * @param list list to save
     * @param newVersion newVersion
     * @param newLan current language
     * @param type 查询源
     */
    private void saveDescription(List<FaultDetail> list, String newVersion, String newLan, String type) {
        if (list == null) {
            Log.e(TAG, "save data error list is null ");
            return;
        }
        SQLiteDatabase database = null;
        try {
            database = mDbHelper.getReadableDatabase();
            // All steps share one transaction, so the delete and the inserts take effect together
            // or not at all.
            database.beginTransaction();
            // Every row of every language and type is removed, so the table holds only the last
            // saved download.
            database.delete(TABLE_NAME, null, null);
            boolean isAllInserted = true;
            ContentValues faultDetailValue;
            for (FaultDetail faultDetail : list) {
                faultDetailValue = faultDetail.getContentValues();
                if (database.insert(TABLE_NAME, null, faultDetailValue) < 0) {
                    isAllInserted = false;
                    break;
                }
            }
            // Version and language are stored only when every insert succeeded, so after a
            // rolled-back save the next download still asks from the old version.
            if (isAllInserted) {
                database.setTransactionSuccessful();
                setNewVersion(newVersion);
                setNewLan(newLan);
            }
        } catch (SQLiteException | IllegalStateException exception) {
            Log.e(TAG, "save data error");
        } finally {
            if (database != null) {
                // endTransaction commits only if setTransactionSuccessful ran, and it must come
                // before close.
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * code list 查询故障结果
     *
     * @param type code type
     * @param codeList code list
     * @return fault  detail
     */
    private List<FaultDetail> realDescription(String type, List<String> codeList) {
        if (codeList == null) {
            Log.e(TAG, "realDescription error list is null ");
            return Collections.emptyList();
        }
        StringBuffer selection = new StringBuffer(INIT_LIST_SIZE);
        // Example: codes [A, B] build the selection code in (?,?) and language = ? and sourceType
        // = ?, bound in that order to [A, B, mNewLan, type].
        getStringBuffer(codeList, selection);
        List<String> selectionArgs = new ArrayList<>(INIT_LIST_SIZE);
        for (String args : codeList.toArray(new String[codeList.size()])) {
            selectionArgs.add(args);
        }
        selectionArgs.add(mNewLan);
        selectionArgs.add(type);
        String[] selectionArgsStrings = selectionArgs.toArray(new String[0]);
        String selections = selection.toString();
        List<FaultDetail> faultDetails = new ArrayList<>(INIT_LIST_SIZE);
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = mDbHelper.getReadableDatabase();
            // This projection order fixes CODE_INDEX through CODE_TYPE_INDEX; reordering the
            // columns here needs those constants changed too.
            cursor = database.query(TABLE_NAME, new String[]{CODE_KEY, DETAIL,LANGUAGE1, SOURCE_TYPE1, CODE_TYPE }, selections, selectionArgsStrings, null, null, null);
            FaultDetail fullDetail;
            while (cursor.moveToNext()) {
                fullDetail = new FaultDetail();
                fullDetail.setCode(cursor.getString(CODE_INDEX));
                fullDetail.setDetail(cursor.getString(DETAIL_INDEX));
                fullDetail.setLanguage(cursor.getString(LANGUAGE_INDEX));
                fullDetail.setSourceType(cursor.getString(SOURCE_TYPE_INDEX));
                fullDetail.setCodeType(cursor.getString(CODE_TYPE_INDEX));
                faultDetails.add(fullDetail);
            }
        } catch (SQLiteException | IllegalStateException | IllegalArgumentException error) {
            // After a query error, the rows read so far are still passed on to the filter.
            Log.e(TAG, "get data error!!!");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return filterFaultDetail(faultDetails);
    }

    /**
     * 生成问号？ + 逗号分隔符
     *
     * @param codeList code list
     * @param selection StringBuffer
     */
    private void getStringBuffer(List<String> codeList, StringBuffer selection) {
        selection.append(CODE_IN).append(LEFT_SEPARATOR);
        for (String ignored : codeList) {
            selection.append(SIGN_SEPARATOR).append(STRING_SEPARATOR_COMMA);
        }
        // deleteCharAt drops the comma after the last placeholder before the closing parenthesis.
        selection.deleteCharAt(selection.length() - 1).append(RIGHT_SEPARATOR).
                append(SPACE).append(AND).append(SPACE).append(LANGUAGE).append(SIGN_SEPARATOR);
        selection.append(SPACE).append(AND).append(SPACE).append(SOURCE_TYPE).append(SIGN_SEPARATOR);
    }

    /**
     * 过滤故障
     *
     * @param faultDetails fault detail list
     * @return one fault detail per code, preferring the current language
     */
    private List<FaultDetail> filterFaultDetail(List<FaultDetail> faultDetails) {
        List<FaultDetail> outDetailLst = new ArrayList<>(INIT_LIST_SIZE);
        do {
            if (faultDetails == null || faultDetails.isEmpty()) {
                Log.e(TAG, "transform2FaultDetailEx, faultDetails is null");
                break;
            }
            // Keeps one entry per code: the first row seen wins, and a later row in mNewLan
            // overwrites its detail and language. Example: (E1, x, zh) then (E1, y, en) with
            // mNewLan en gives E1 with y and en.
            Map<String, FaultDetail> map = new HashMap<>(INIT_LIST_SIZE);
            String code;
            FaultDetail faultDetail;
            for (FaultDetail source : faultDetails) {
                code = source.getCode();
                faultDetail = map.get(code);
                if (faultDetail == null) {
                    map.put(code, source);
                } else {
                    if (source.getLanguage().equalsIgnoreCase(mNewLan)) {
                        faultDetail.setDetail(source.getDetail());
                        faultDetail.setLanguage(source.getLanguage());
                    }
                }
            }
            // Output order follows HashMap iteration, not the order of the query rows.
            for (Object key : map.keySet()) {
                outDetailLst.add(map.get(key));
            }
        } while(false);
        return outDetailLst;
    }

    /**
     * The thread and handler are dropped after a message is handled and no other request is
     * pending.
     */
    private synchronized void quitHandler() {
        // Runs on the handler thread after a message is handled, so hasMessages sees only requests
        // queued behind it.
        if (mHandler != null && !mHandler.hasMessages(MSG_GET_DESCRIPTION)
                && !mHandler.hasMessages(MSG_UPDATE_DESCRIPTION)) {
            mHandlerThread.quit();
            mHandler.getLooper().quit();
            mHandler.removeCallbacksAndMessages(null);
            // Clearing the handler makes the next sendRequest build a fresh thread and handler.
            mHandler = null;
        }
    }

    private class FaultHandler extends Handler {
        FaultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message without a listener object keeps the listener of an earlier message.
            if (msg.obj instanceof DescriptionListener) {
                mDescriptionListener = (DescriptionListener) msg.obj;
            }
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            // A missing type becomes an empty string, which is then used as both the request type
            // and the query's source type.
            String type = data.getString(TYPE_KEY, "");
            switch (msg.what) {
                case MSG_GET_DESCRIPTION:
                    List<String> codeList = null;
                    try {
                        // A bundle that fails while reading its list is treated like one with no
                        // list.
                        codeList = data.getStringArrayList(CODE_LIST);
                    } catch (ArrayIndexOutOfBoundsException exception) {
                        Log.e(TAG, "handleMessage : ArrayIndexOutOfBoundsException");
                    }
                    if (codeList == null) {
                        codeList = new ArrayList<String>(INIT_LIST_SIZE);
                    }
                    List<FaultDetail> result = getDescription(type, codeList);
                    // complete runs on the handler thread, after any onUpdate that the refresh
                    // step sent to the same listener.
                    mDescriptionListener.complete(result);
                    quitHandler();
                    break;
                case MSG_UPDATE_DESCRIPTION:
                    // Only onUpdate reaches the listener here; no complete call follows.
                    isUpdatedDescription(type);
                    quitHandler();
                    break;
                default:
                    Log.e(TAG, "unknown msg" + msg.what);
                    break;
            }
        }
    }
}
