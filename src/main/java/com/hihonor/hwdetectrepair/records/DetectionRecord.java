package com.hihonor.hwdetectrepair.records;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.utils.ResourceUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one detection item's name, titles, status and the advice text and auto-advice ids keyed by
 * index, such as INDEX_EXCEPTION or INDEX_ADVICE.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
/**
 * DetectionRecord
 */
public class DetectionRecord implements Serializable {
    /**
     * Index of the error message.
     */
    public static final int INDEX_EXCEPTION = 1;

    /**
     * Index of repair suggestions.
     */
    public static final int INDEX_ADVICE = 2;

    /**
     * Index of detection advice 1.
     */
    public static final int INDEX_SUB_ADVICE = 3;

    private static final int MAP_SIZE = 10;

    private static final int STRING_BUFFER_SIZE = 16;

    /**
     * Destection wrong.
     */
    public static final int STAT_UNDETECT = -1;

    /**
     * Destect status, idle.
     */
    public static final int STAT_IDLE = 0;

    /**
     * Destect status,  detecting
     */
    public static final int STAT_DETECTING = 1;

    /**
     * Destect status, successful.
     */
    public static final int STAT_SUCCEED = 2;

    /**
     * Destect status, failed.
     */
    public static final int STAT_FAILED = 3;

    /**
     * Destection status, uncompleted.
     */
    public static final int STAT_UNCOMPLETED = 4;

    private String mName;

    private int mStatus;

    /**
     * Advice text keyed by index; updateRecord replaces this map with the one from the result, so
     * later edits go to that shared map.
     */
    private Map<Integer, String> mAdvices = new HashMap<>(MAP_SIZE);

    private Map<Integer, Integer> mAutoAdvices = new HashMap<>(MAP_SIZE);

    /**
     * Invalid id.
     */
    private static final int INVALID_ID = -1;

    private String mTitle;

    private String mContent;

    private String mOriginValue;

    private String mHandler;

    private String mAction;

    private String mDisplayTitle;

    /**
     * DetectionRecord
     *
     */
    public DetectionRecord() {
        this.mStatus = STAT_IDLE;
    }

    /**
     * DetectionRecord
     *
     * @param name name
     */
    public DetectionRecord(String name) {
        // Status stays at its default of 0, which equals STAT_IDLE, and every title is left null.
        this.mName = name;
    }


    /**
     * DetectionRecord
     *
     * @param name  name
     * @param title title
     * @param stat  stat
     */
    public DetectionRecord(String name, String title, int stat) {
        this.mName = name;
        // The given title is used as-is for display and mTitle stays null, so getOriginTitle
        // returns null for records built this way.
        this.mDisplayTitle = title;
        this.mStatus = stat;
    }

    /**
     * DetectionRecord
     *
     * @param name    name
     * @param title   title
     * @param handler handler
     * @param action  action
     * @param context context
     */
    public DetectionRecord(String name, String title, String handler, String action, Context context) {
        this.mName = name;
        this.mTitle = title;
        this.mHandler = handler;
        this.mAction = action;
        this.mStatus = STAT_IDLE;
        // The title is treated as a string resource name; when no resource matches, the raw title
        // is shown as it stands.
        int id = ResourceUtils.findStringRes(mTitle);
        mDisplayTitle = id != INVALID_ID ? context.getString(id) : mTitle;
    }

    /**
     * DetectionRecord
     *
     * @param name    name
     * @param title   title
     * @param context context
     */
    public DetectionRecord(String name, String title, Context context) {
        // Passes a null handler, so isAutoDetectionItem returns false for records built this way.
        this(name, title, null, context);
    }

    /**
     * DetectionRecord
     *
     * @param name    name
     * @param title   title
     * @param handler handler
     * @param context context
     */
    public DetectionRecord(String name, String title, String handler, Context context) {
        // Passes a null action, so isManualDetectionItem returns false for records built this way.
        this(name, title, handler, null, context);
    }

    /**
     * getDisplayTitle
     *
     * @return String s
     */
    public String getDisplayTitle() {
        return mDisplayTitle;
    }

    /**
     * getAction
     *
     * @return String
     */
    public String getAction() {
        return mAction;
    }

    public String getName() {
        return this.mName;
    }

    /**
     * getTitle
     *
     * @return String s
     */
    public String getTitle() {
        // Returns the display title, not mTitle; use getOriginTitle for the raw title.
        return mDisplayTitle;
    }

    /**
     * getContent
     *
     * @return String
     */
    public String getContent() {
        return mContent;
    }

    public int getStatus() {
        return this.mStatus;
    }

    /**
     * setStatus
     *
     * @param status status
     */
    public void setStatus(int status) {
        this.mStatus = status;
    }

    /**
     * getHandler
     *
     * @return String
     */
    public String getHandler() {
        return mHandler;
    }

    /**
     * setTitle
     *
     * @param title title
     */
    public void setTitle(String title) {
        // Only the display title changes; the raw title in mTitle is kept.
        this.mDisplayTitle = title;
    }

    /**
     * getOriginTitle
     *
     * @return String s
     */
    public String getOriginTitle() {
        return mTitle;
    }

    /**
     * setOriginTitle
     *
     * @param originTitle originTitle
     */
    public void setOriginTitle(String originTitle) {
        this.mTitle = originTitle;
    }

    /**
     * setmHandler
     *
     * @param handler handler
     */
    public void setmHandler(String handler) {
        mHandler = handler;
    }

    /**
     * addItem
     *
     * @param str str
     * @param idx idx
     */
    public void addItem(String str, int idx) {
        this.mAdvices.put(idx, str);
    }

    /**
     * getItem
     *
     * @param idx idx
     * @return String s
     */
    public String getItem(int idx) {
        if (this.mAdvices.containsKey(idx)) {
            return this.mAdvices.get(idx);
        }
        // A missing index gives an empty string rather than null, which getItemSize relies on to
        // skip absent entries.
        return "";
    }

    /**
     * getAutoItem
     *
     * @param idx idx
     * @return int
     */
    public int getAutoItem(int idx) {
        if (this.mAutoAdvices.containsKey(idx)) {
            return this.mAutoAdvices.get(idx);
        }
        // A missing index gives INVALID_ID (-1), so a stored id of -1 cannot be told apart from no
        // entry.
        return INVALID_ID;
    }

    /**
     * getItemSize
     *
     * @return int
     */
    public int getItemSize(){
        // Counts only non-empty advice strings; for example, entries {1:"a", 2:""} give a size of
        // 1.
        return (int) mAdvices.keySet().stream().filter(key -> !getItem(key).isEmpty()).count();
    }

    /**
     * getAutoItemSize
     *
     * @return int
     */
    public int getAutoItemSize(){
        // Counts only ids other than -1; for example, {1:5, 2:-1} gives a size of 1.
        return (int)mAutoAdvices.keySet().stream().filter(key -> getAutoItem(key) != INVALID_ID).count();
    }

    /**
     * isAutoDetectionItem
     *
     * @return boolean
     */
    public boolean isAutoDetectionItem() {
        return (mHandler != null);
    }

    /**
     * isManualDetectionItem
     *
     * @return boolean
     */
    public boolean isManualDetectionItem() {
        return (mAction != null);
    }

    /**
     * updateRecord updateRecord
     *
     * @param result result
     */
    public void updateRecord(ResultRecord result) {
        if (result != null) {
            this.mStatus = result.getStatus();
            // The result's maps are held directly, so any later change made through either object
            // is seen by both.
            this.mAdvices = result.getmAdvices();
            this.mAutoAdvices = result.getmAutoAdvices();
            this.mContent = result.getContent();
        } else {
            // A null result counts as a failed detection, and the old advice is kept.
            mStatus = STAT_FAILED;
        }
    }

    public void startDetection() {
        // Only the advice text is cleared; auto-advice ids from an earlier run stay until
        // updateRecord replaces them.
        this.mAdvices.clear();
        this.mStatus = STAT_DETECTING;
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        StringBuffer strbuf = new StringBuffer(STRING_BUFFER_SIZE);
        strbuf.append("mName : " + this.mName + ", ");
        strbuf.append("mTitle : " + this.mTitle + ", ");
        strbuf.append("mStatus : " + this.mStatus + ", ");
        strbuf.append("mOriginValue : " + this.mOriginValue + ", ");
        return strbuf.toString();
    }

    /**
     * getOriginValue
     *
     * @param context context
     * @return String s
     */
    public String getOriginValue(Context context) {
        // Resolved the same way as the display title: a resource name if one matches, else the raw
        // value.
        int id = ResourceUtils.findStringRes(mOriginValue);
        return id != INVALID_ID ? context.getString(id) : mOriginValue;
    }

    /**
     * setOriginValue
     *
     * @param originValue originValue
     */
    public void setOriginValue(String originValue) {
        this.mOriginValue = originValue;
    }


    /**
     * toJsonString
     *
     * @return String s
     */
    public String toJsonString() {
        // Only the name and raw title are written; this output is not strict JSON because the keys
        // are not quoted.
        StringBuffer strbuf = new StringBuffer(STRING_BUFFER_SIZE);
        strbuf.append("{mName : " + this.mName + ", ");
        strbuf.append("mTitle : " + this.mTitle + "} ");
        return strbuf.toString();
    }
}
