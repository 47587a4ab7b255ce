/*
 * Builds the user-visible fault and advice texts for a single detection result from its string
 * resources. formatFaultDes loads the fault string, falling back to texts for two specific fault
 * IDs when the resource is missing or empty. It then fills an integer %1$d placeholder according
 * to the fault description ID and trims a trailing %1$s. formatAdvicesDes loads the advice string
 * and fills its placeholders according to the suggestion ID, either with fixed numbers or with two
 * integers from the advice extra data; when nothing usable results, it falls back to advice for
 * the same two fault IDs. All fields are constants and every method is static.
 */
package com.hihonor.hwdetectrepair.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;

import java.util.List;
import java.util.MissingFormatArgumentException;
import java.util.Optional;

/**
 * fault description formatting and entry for repair
 */
public class FaultDesFormatUtils {
    /**
     * use static final constant string.
     */
    private static final String ADV_516001003 = "516001003";

    private static final String ADV_516002003 = "516002003";

    private static final String ADV_542001001 = "542001001";

    private static final String ADV_542002003 = "542002003";

    private static final String ADV_544001001 = "544001001";

    private static final String ADV_544002001 = "544002001";

    private static final String ADV_545001001 = "545001001";

    private static final String ADV_545002002 = "545002002";

    private static final String ADV_545003002 = "545003002";

    private static final String ADV_545004002 = "545004002";

    private static final String ADV_545005002 = "545005002";

    private static final String ADV_545006005 = "545006005";

    private static final String ADV_548001006 = "548001006";

    private static final String ADV_548001020 = "548001020";

    private static final String ADV_518001001 = "518001001";

    private static final String ADV_516003005 = "516003005";

    private static final String ADV_516003006 = "516003006";

    private static final String ADV_516003007 = "516003007";

    private static final String ADV_518003001 = "518003001";

    private static final String ADV_504003003 = "504003003";

    private static final String ADV_504001020 = "504001020";

    private static final String ADV_504001026 = "504001026";

    private static final String FAULT_804003003 = "804003003";

    private static final String FAULT_804003030 = "804003030";

    private static final String FAULT_804003020 = "804003020";

    private static final String FAULT_804003024 = "804003024";

    private static final String FAULT_804002018 = "804002018";

    private static final String FAULT_804002019 = "804002019";

    private static final String FAULT_804002020 = "804002020";

    private static final String FAULT_804002021 = "804002021";

    private static final String FAULT_804002023 = "804002023";

    private static final String FAULT_804002024 = "804002024";

    private static final String FAULT_804002025 = "804002025";

    private static final String FAULT_804002026 = "804002026";

    private static final String FAULT_804002030 = "804002030";

    private static final String FAULT_804002031 = "804002031";

    private static final String FAULT_804001013 = "804001013";

    private static final String FAULT_804001014 = "804001014";

    private static final String FAULT_804001018 = "804001018";

    private static final String FAULT_804001020 = "804001020";

    private static final String FAULT_804001024 = "804001024";

    private static final String FAULT_804001026 = "804001026";

    private static final String FAULT_804103003 = "804103003";

    private static final String FAULT_804103004 = "804103004";

    private static final String FAULT_804103005 = "804103005";

    private static final String FAULT_804103006 = "804103006";

    private static final String FAULT_804103007 = "804103007";

    private static final String FAULT_804103008 = "804103008";

    private static final int INDEX_FIRST = 0;

    /**
     * Positional format placeholders searched for in resource text: a description ending in %1$s
     * has that suffix cut off, and one ending in %2$s is given an empty string as its second
     * argument.
     */
    private static final String STRING_VAL_STR_FIRST = "%1$s";

    private static final String STRING_VAL_STR_SECOND = "%2$s";

    private static final String STRING_VAL_INT_FIRST = "%1$d";

    private static final int STRING_FORMAT_PARAMS4 = 4;

    private static final int STRING_FORMAT_PARAMS8 = 8;

    private static final String EMPTY_STRING = "";

    private static final String TAG = "FaultDesFormatUtils";

    /**
     * Exact number of advice extra entries getCallSetDesc accepts; any other count yields no
     * advice.
     */
    private static final int ADVICE_PARAM_SIZE = 2;

    private static final int ADVICE_PARAM_THIRD = 3;

    private static final int ADVICE_PARAM_SECOND = 2;

    private static final int INDEX_SECOND = 1;

    /**
     * Minimum number of fault extra entries getDefaultCallSimStr needs before it parses the first
     * one.
     */
    private static final int FAULT_PARAM_SIZE = 1;

    private static final int STRING_FORMAT_PARAMS2 = 2;

    private FaultDesFormatUtils() {
    }

    /**
     * Formatting the failure to add additional parameters
     *
     * @param selfDetectResult Detection item results
     * @param context          Context
     * @return Formatted character string in which the failure occurs
     */
    public static String formatFaultDes(SelfDetectResult selfDetectResult,
            Context context) {
        // Holds the raw resource text with any placeholders still literal, or a customized text
        // from getCustomizedFault, or "" when neither applies.
        String result = getFaultDescription(context, selfDetectResult);
        // Failure description has parameters
        if (result.contains(STRING_VAL_INT_FIRST)) {
            // Both catches leave result as the raw text, so formatting problems never propagate.
            // MissingFormatArgumentException is a subclass of IllegalArgumentException, so its
            // handler must come first or the code would not compile.
            try {
                result = getFaultDesWithIntParam(result, selfDetectResult, context);
            } catch (MissingFormatArgumentException ex) {
                Log.e(TAG, "MissingFormatArgumentException");
            } catch (IllegalArgumentException iex) {
                Log.e(TAG, "IllegalArgumentException");
            }
        }
        // Runs on every path, including when formatting was skipped or failed, so a trailing %1$s
        // is always removed.
        return formatDescription(result);
    }

    private static String getFaultDesWithIntParam(String result, SelfDetectResult selfDetectResult,
                                                  Context context) throws IllegalArgumentException {
        String faultDescriptionId = selfDetectResult.getFaultDescriptionId();
        // The fault description ID must be non-null here, because switching on a null String
        // throws NullPointerException, which neither catch in formatFaultDes covers.
        switch (faultDescriptionId) {
            case FAULT_804001013:
            case FAULT_804001018:
            case FAULT_804001020:
            case FAULT_804002018:
            case FAULT_804002019:
            case FAULT_804002020:
            case FAULT_804002021:
            case FAULT_804002030:
            case FAULT_804003020:
            case FAULT_804103003:
            case FAULT_804103005:
            case FAULT_804103007: {
                // the parameters is handled here. the first parameter is integer.
                result = getHandleData(selfDetectResult, INDEX_SECOND, context);
                break;
            }
            case FAULT_804001014:
            case FAULT_804001024:
            case FAULT_804001026:
            case FAULT_804002023:
            case FAULT_804002024:
            case FAULT_804002025:
            case FAULT_804002026:
            case FAULT_804002031:
            case FAULT_804003024:
            case FAULT_804103004:
            case FAULT_804103006:
            case FAULT_804103008: {
                // SIM2 is handled here.
                result = getHandleData(selfDetectResult, ADVICE_PARAM_SECOND, context);
                break;
            }
            case FAULT_804003003:
            case FAULT_804003030:
                // Here the number is parsed from the first fault extra entry instead of being a
                // fixed value.
                result = getDefaultCallSimStr(context, selfDetectResult, result);
                break;
            // Any other ID returns the raw text, so its %1$d stays unfilled.
            default:
                // No action will be performed.
                break;
        }
        return result;
    }

    /**
     * Format extra parameter description
     *
     * @param strDescription original description
     * @return Formatted description
     */
    private static String formatDescription(String strDescription) {
        String description = strDescription;
        // Drop a trailing %1$s placeholder from the failure description
        if (description.endsWith(STRING_VAL_STR_FIRST)) {
            int index = description.lastIndexOf(STRING_VAL_STR_FIRST);
            if (index >= 0) {
                description = description.substring(0, index);
            }
        }
        return description;
    }

    /**
     * Formats the fault description with the given number.
     *
     * @param result               data of result
     * @param decideNumberIndex    number put into the description
     * @param context application context
     * @return the result of handling parameter
     */
    public static String getHandleData(SelfDetectResult result, int decideNumberIndex, Context context) {
        String localResult;
        // Loaded without arguments only to inspect its ending; the resource is then loaded again
        // with arguments.
        String faultDes = context.getString(result.getFaultDes());
        if (faultDes.endsWith(STRING_VAL_STR_SECOND)) {
            // The empty second argument satisfies a trailing %2$s; e.g. with decideNumberIndex 2,
            // "Slot %1$d%2$s" becomes "Slot 2".
            localResult = context.getString(result.getFaultDes(), decideNumberIndex, EMPTY_STRING);
        } else {
            localResult = context.getString(result.getFaultDes(), decideNumberIndex);
        }
        return localResult;
    }

    /**
     * Formats the fault description with the number from the fault extra data.
     *
     * @param context          context
     * @param selfDetectResult detect result
     * @param description      source string
     * @return formatted string, or the source string if it cannot be formatted
     */
    private static String getDefaultCallSimStr(Context context, SelfDetectResult selfDetectResult,
                                               String description) {
        String result = description;
        List<String> faultExtraData = selfDetectResult.getFaultExtraData();
        // A null or empty list returns the description unchanged.
        if (faultExtraData == null || faultExtraData.size() < FAULT_PARAM_SIZE) {
            Log.e(TAG, "fault parameters data error.");
            return result;
        }

        try {
            String str = context.getString(selfDetectResult.getFaultDes());
            // Mirrors getHandleData, except that the number comes from the extra data.
            if (str.endsWith(STRING_VAL_STR_SECOND)) {
                result = context.getString(selfDetectResult.getFaultDes(),
                        Integer.parseInt(faultExtraData.get(0)), EMPTY_STRING);
            } else {
                if (faultExtraData.size() > 0) {
                    result = context.getString(selfDetectResult.getFaultDes(),
                            Integer.parseInt(faultExtraData.get(0)));
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric first entry, e.g. "abc", leaves the unformatted description as the
            // result.
            Log.e(TAG, "getDefaultCallSimStr number ex");
        }
        return result;
    }

    /**
     * Format advices description with parameter.
     *
     * @param selfDetectResult the detection results of single item
     * @param context          context
     * @return Advice description after formatting
     */
    public static String formatAdvicesDes(SelfDetectResult selfDetectResult, Context context) {
        String result = EMPTY_STRING;
        // A null result returns "" immediately, so the customized-advice fallback is skipped.
        if (selfDetectResult == null) {
            return result;
        }
        try {
            // Loaded without arguments, so placeholders stay literal for the check below. A
            // missing resource leaves result as "", which later leads to the customized advice.
            result = context.getString(selfDetectResult.getAdviseDes());
        } catch (Resources.NotFoundException nfe) {
            Log.e(TAG, "data error!");
        }
        // Check the advice description and replace the parameter only for advice that contains the parameter.
        if ((result.contains(STRING_VAL_INT_FIRST) || result.contains(STRING_VAL_STR_FIRST))
                && selfDetectResult.getSuggestionId() != null) {
            // orElse(null) lets an unformatted case reach the fallback below, because
            // TextUtils.isEmpty treats null as empty.
            result = getAdvisesWithSuggestion(selfDetectResult, context).orElse(null);
        }

        // the result is obtained by calling the paramter.
        // If the result is empty, the personalized suggestion process is called.
        if (TextUtils.isEmpty(result)) {
            // getCustomizedAdvice returns "" for every fault ID except two, so this method can
            // still return "".
            result = getCustomizedAdvice(context, selfDetectResult);
        }
        return result;
    }

    /**
     * Obtain the Suggestions with parameters based on suggestion IDS.
     *
     * @param selfDetectResult selfDetectResult
     * @param context          context
     * @return Advices string
     */
    private static Optional<String> getAdvisesWithSuggestion(SelfDetectResult selfDetectResult, Context context) {
        // Computed for every suggestion ID before the switch: it is formatted text for the IDs
        // listed in getOrderString and "" otherwise, and the cases below overwrite it.
        String result = getOrderString(context, selfDetectResult);
        String suggestionId = selfDetectResult.getSuggestionId();
        // the type of suggestionId is String.
        switch (suggestionId) {
            // dispose of advice with numeric parameters.
            case ADV_504001020:
            case ADV_504001026: {
                // The fixed values 1, 4 and 8 fill the first, second and third format arguments,
                // in that order.
                result = context.getString(selfDetectResult.getAdviseDes(), 1, STRING_FORMAT_PARAMS4,
                        STRING_FORMAT_PARAMS8);
                break;
            }
            case ADV_504003003:
                // the advice is callSet with two parameter.
                result = getCallSetDesc(context, selfDetectResult).orElse(null);
                break;
            // Other IDs keep the getOrderString text, which is "" unless the ID appears in that
            // method's list.
            default:
                break;
        }
        return Optional.ofNullable(result);
    }

    /**
     * Advice for processing call interception parameter format.
     *
     * @param context          Context
     * @param selfDetectResult the detection results of single item
     * @return return advice
     */
    private static Optional<String> getCallSetDesc(Context context, SelfDetectResult selfDetectResult) {
        if (context == null || selfDetectResult == null) {
            return Optional.empty();
        }
        List<String> adviceExtraData = selfDetectResult.getAdviceExtraData();
        // Requires exactly two entries: ["3","5"] passes, while one entry or three entries do not.
        if (adviceExtraData == null || adviceExtraData.size() != ADVICE_PARAM_SIZE) {
            Log.d(TAG, "advices params data error.");
            return Optional.empty();
        }
        return getAdviseFromRes(context, selfDetectResult, adviceExtraData);
    }

    private static Optional<String> getAdviseFromRes(Context context, SelfDetectResult selfDetectResult,
                                                     List<String> adviceExtraData) {
        String strResult;
        // Together the two conditions mean a size of at least two, which keeps get(0) and get(1)
        // in range.
        if (adviceExtraData.size() > 0 && adviceExtraData.size() > ADVICE_PARAM_SECOND - 1) {
            try {
                // Entries "3" and "5" become the integer arguments 3 and 5; a non-numeric entry
                // produces an empty Optional instead.
                strResult = context.getString(selfDetectResult.getAdviseDes(),
                        Integer.parseInt(adviceExtraData.get(0)), Integer.parseInt(adviceExtraData.get(1)));
            } catch (NumberFormatException e) {
                strResult = null;
                Log.e(TAG, "getCallSetDesc number error");
            }
        } else {
            strResult = null;
        }
        return Optional.ofNullable(strResult);
    }

    private static String getOrderString(Context context, SelfDetectResult selfDetectResult) {
        // Returns "" rather than null, so the caller's switch can overwrite it or pass it on.
        if (context == null || selfDetectResult == null || selfDetectResult.getSuggestionId() == null) {
            return EMPTY_STRING;
        }

        switch (selfDetectResult.getSuggestionId()) {
            case ADV_516001003:
            case ADV_516002003:
            case ADV_544001001:
            case ADV_518003001:
            case ADV_548001006:
            case ADV_548001020:
            case ADV_542002003:
            case ADV_516003005:
            case ADV_516003006:
            case ADV_516003007:
            case ADV_518001001:
            case ADV_542001001:
            case ADV_544002001:
            case ADV_545001001:
            case ADV_545002002:
            case ADV_545003002:
            case ADV_545004002:
            case ADV_545005002:
            case ADV_545006005:
                // Each listed ID gets the fixed values 1, 2 and 3 as its first three format
                // arguments.
                return context.getString(selfDetectResult.getAdviseDes(), 1, 2, ADVICE_PARAM_THIRD);
            default:
                return EMPTY_STRING;
        }
    }

    /**
     * Obtain personalized suggestions based on the failed ID
     *
     * @param context          Context
     * @param selfDetectResult the detection results of single item
     * @return Advise
     */
    private static String getCustomizedAdvice(Context context, SelfDetectResult selfDetectResult) {
        String advice = "";
        // Only fault IDs 820001091 and 820001094 yield text, both using
        // R.string.dt_mmi_charging_wired_advice; every other ID returns "".
        if (context == null || selfDetectResult == null || selfDetectResult.getFaultDescriptionId() == null) {
            return advice;
        }
        String faultId = selfDetectResult.getFaultDescriptionId();
        if (faultId == null) {
            return advice;
        }
        if ("820001091".equals(faultId) || "820001094".equals(faultId)) {
            advice = context.getString(R.string.dt_mmi_charging_wired_advice);
        }
        return advice;
    }

    /**
     * Obtain personalized description based on failed items
     *
     * @param context          Context
     * @param selfDetectResult the detection results of single item
     * @return Fault description
     */
    private static String getFaultDescription(Context context, SelfDetectResult selfDetectResult) {
        String result = EMPTY_STRING;
        if (selfDetectResult == null) {
            return result;
        }
        try {
            // A missing resource is logged and leaves result as "", which triggers
            // getCustomizedFault below.
            result = context.getString(selfDetectResult.getFaultDes());
        } catch (Resources.NotFoundException nfe) {
            Log.e(TAG, "data error!");
        }
        if (TextUtils.isEmpty(result)) {
            result = getCustomizedFault(context, selfDetectResult);
        }
        return result;
    }

    private static String getCustomizedFault(Context context, SelfDetectResult selfDetectResult) {
        String fault = "";
        if (context == null || selfDetectResult == null || selfDetectResult.getFaultDescriptionId() == null) {
            return fault;
        }
        String faultId = selfDetectResult.getFaultDescriptionId();
        if (faultId == null) {
            return fault;
        }
        // The text of R.string.dt_common_feature_faulty is passed as the format argument to
        // whichever result string is chosen below.
        String faulty = context.getString(R.string.dt_common_feature_faulty);
        // 820001091 uses R.string.dt_mmi_charging_result and 820001094 uses
        // R.string.dt_mmi_charging_quick_result; any other ID returns "".
        if ("820001091".equals(faultId)) {
            fault = context.getString(R.string.dt_mmi_charging_result, faulty);
        } else if ("820001094".equals(faultId)) {
            fault = context.getString(R.string.dt_mmi_charging_quick_result, faulty);
        } else {
            Log.d(TAG, "other faultid");
        }
        return fault;
    }
}
