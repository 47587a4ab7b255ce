/*
 * Turns a JSON "user defined" string into a memory-leak record. getUserDefined parses the string
 * and returns a new filled bean only when its event id equals mEventId_3023; otherwise it returns
 * an empty Optional. The JSONObject constructor fills just the name, process name, total memory
 * and footprint ratio. Keys absent from the JSON fall back to the org.json defaults: an empty
 * string, 0 for ints and NaN for doubles.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoryLeakBean {
    private final String TAG = "MemoryLeakBean";
    private final String mDeviceTotalMemKey = "DEVICETOTALMEM";
    private final String mMemFootprintRatioKey = "MemFootprintRatio";
    private final String mF1nameKey = "F1NAME";
    private final String mPNameKey = "PNAME";
    private final String mPeriodKey = "PERIOD";
    private final String mCountKey = "COUNT";
    private final String mShowCountKey = "SHOWCOUNT";
    private final String mEventIdKey = "EVENTID";
    private final String mEventId_3023 = "901003023";

    private double mMemFootprintRatio;
    private int mDeviceTotalMem;
    private String mF1name;
    private String mPName;
    private int mPeriod;
    private int mCount;
    private int mShowCount;
    private String mEventId;

    /**
     * Period, both counts and the event id keep their defaults of 0 or null; a null object throws
     * NullPointerException.
     */
    public MemoryLeakBean(JSONObject userDefinedObj) {
        mF1name = userDefinedObj.optString(mF1nameKey);
        mPName = userDefinedObj.optString(mPNameKey);
        mDeviceTotalMem = userDefinedObj.optInt(mDeviceTotalMemKey);
        mMemFootprintRatio = userDefinedObj.optDouble(mMemFootprintRatioKey);
    }

    public MemoryLeakBean() {
    }

    public String getF1name() {
        return mF1name;
    }

    public void setF1name(String mF1name) {
        this.mF1name = mF1name;
    }

    public String getPName() {
        return mPName;
    }

    public void setPName(String mPName) {
        this.mPName = mPName;
    }

    public int getDeviceTotalMem() {
        return mDeviceTotalMem;
    }

    public void setDeviceTotalMem(int mDeviceTotalMem) {
        this.mDeviceTotalMem = mDeviceTotalMem;
    }

    public double getMemFootprintRatio() {
        return mMemFootprintRatio;
    }

    public void setMemFootprintRatio(double mMemFootprintRatio) {
        this.mMemFootprintRatio = mMemFootprintRatio;
    }

    public int getPeriod() {
        return mPeriod;
    }

    public void setPeriod(int mPeriod) {
        this.mPeriod = mPeriod;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int mCount) {
        this.mCount = mCount;
    }

    public int getShowCount() {
        return mShowCount;
    }

    public void setShowCount(int mShowCount) {
        this.mShowCount = mShowCount;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String mEventId) {
        this.mEventId = mEventId;
    }

    /**
     * Acts as a factory: it returns a new bean and leaves this one unchanged. PNAME is not read
     * here, so the returned bean's process name stays null.
     */
    public Optional<MemoryLeakBean> getUserDefined(String userDefinedJson) {
        if (TextUtils.isEmpty(userDefinedJson)) {
            Log.e(TAG, "[faultTreeJsonParser] userDefined empty");
            return Optional.empty();
        }
        JSONObject userDefinedObj = null;
        try {
            userDefinedObj = new JSONObject(userDefinedJson);
        } catch (JSONException error) {
            Log.e(TAG, "[faultTreeJsonParser] getJSONObject error");
        }
        if (userDefinedObj == null) {
            Log.e(TAG, "[faultTreeJsonParser] userDefined data null error");
            return Optional.empty();
        }
        String eventId = userDefinedObj.optString(mEventIdKey);
        // Any other id, including a missing one read as an empty string, gives an empty result.
        if (!eventId.equals(mEventId_3023)) {
            return Optional.empty();
        }
        String f1Name = userDefinedObj.optString(mF1nameKey);
        double memFootprintRatio = userDefinedObj.optDouble(mMemFootprintRatioKey);
        int deviceTotalMem = userDefinedObj.optInt(mDeviceTotalMemKey);
        int period = userDefinedObj.optInt(mPeriodKey);
        int count = userDefinedObj.optInt(mCountKey);
        int showCount = userDefinedObj.optInt(mShowCountKey);
        MemoryLeakBean memoryLeakBean = new MemoryLeakBean();
        memoryLeakBean.setF1name(f1Name);
        memoryLeakBean.setMemFootprintRatio(memFootprintRatio);
        memoryLeakBean.setDeviceTotalMem(deviceTotalMem);
        memoryLeakBean.setPeriod(period);
        memoryLeakBean.setCount(count);
        memoryLeakBean.setShowCount(showCount);
        // Stores the constant rather than the parsed string; the two are equal after the check
        // above.
        memoryLeakBean.setEventId(mEventId_3023);
        return Optional.of(memoryLeakBean);
    }
}
