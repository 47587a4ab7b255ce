/*
 * Turns a TPLCD module serial number, reported as '|'-separated hexadecimal byte items, into a
 * readable serial string. parseTpLcdSn first runs the LCD fault tree with an inner validator
 * attached; the validator copies the settings of one fault id into mTpLcdParseRuleConfigure. Those
 * settings decide the decoding path: an unsupported product gets no result; an old-rule product is
 * decoded by supplier (Samsung, LG or BOE); 21 or 47 items are read as plain ASCII; other counts
 * use a rule for 11, 16, 18 or 22 items. Some date fields are looked up in a JSON asset. The
 * settings map and the pending-item buffer are instance fields, so their values stay in place
 * between calls.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.detectrepair.MmiTestManager;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * parse TPLCD module sn
 *
 */
public class TpLcdSnParser {
    private static final String TAG = "TpLcdSnParser";
    /**
     * Matches a whole two-character item whose first character is 0 or 9, such as "0A" or "91".
     * The item is not trimmed before matching, so surrounding spaces make the match fail.
     */
    private static final String SUPPLIER_CODE_SAMSUNG = "^[09]\\w$";
    /**
     * The bar is escaped because String.split takes a regular expression, and a bare bar would
     * split between every character.
     */
    private static final String REGEX_SPLIT_SN_RAW_CONTENT = "\\|";
    /**
     * whichSupplier needs at least 7 items to read index 6 and at least 11 items to read index 10.
     */
    private static final int TPLCD_SAMSUNG_MIN_LENGTH = 7;
    private static final int TPLCD_LG_BOE_MIN_LENGTH = 11;
    /**
     * parseLg reads characters 6 and 7 of the board sn as a decimal year and character 8 as a
     * hexadecimal month. It accepts the board sn when the year is above 19 or the month is at
     * least 11.
     */
    private static final int BOARD_SN_YEAR_START_IDX = 6;
    private static final int BOARD_SN_YEAR_END_IDX = 8;
    private static final int BOARD_SN_YEAR_THRESHOLD = 19;
    private static final int BOARD_SN_MONTH_THRESHOLD = 11;
    /**
     * Item layout used by the Samsung and 11-item parsers: index 6 holds vendor and month, 7 holds
     * packed year and day, and 8, 9 and 10 hold hour, minute and second. Indexes 11 and 12 hold
     * the two bytes of one 16-bit value.
     */
    private static final int SAMSUNG_SN_MINUTE_INDEX = 9;
    private static final int SAMSUNG_SN_SECOND_INDEX = 10;
    private static final int SAMSUNG_SN_SECOND_MS_START_INDEX = 11;
    private static final int SAMSUNG_SN_SECOND_MS_END_INDEX = 12;
    private static final int SAMSUNG_SN_HOUR_IDX = 8;
    /**
     * The low 5 bits of the year/day item give the day. The bits above them, shifted down by
     * SAMSUNG_SN_YEAR_SHIFT and added to SN_YEAR_BASE, give the year.
     */
    private static final int SAMSUNG_SN_DAY_MASK = 0x1f;
    private static final int SAMSUNG_SN_YEAR_DAY_IDX = 7;
    /**
     * Serves as a builder capacity, and in parseLg as the minimum count of decoded characters.
     */
    private static final int FORMATTED_TP_LCD_SN_LENGTH = 27;
    /**
     * Counts from getNoDummyLength that parseTpLcdSn decodes as plain ASCII. Products not on the
     * old-rule list are decoded this way regardless of their configuration.
     */
    private static final int STANDARD_SN_LENGTH_21 = 21;
    private static final int STANDARD_SN_LENGTH_47 = 47;
    /**
     * Counts that parseSpecificLengthSn handles. 11 is also the smallest value getNoDummyLength
     * returns.
     */
    private static final int SPECIAL_SN_LENGTH_11 = 11;
    private static final int SPECIAL_SN_LENGTH_16 = 16;
    private static final int SPECIAL_SN_LENGTH_18 = 18;
    private static final int SPECIAL_SN_LENGTH_22 = 22;
    private static final String FAULT_TREE_MODULE_LCD = "LCD";
    /**
     * Only validator calls for this fault id feed mTpLcdParseRuleConfigure.
     */
    private static final int FAULT_TREE_ID_SN_PARSE = 822003001;
    /**
     * Items 0 and 1 are never part of the serial; every parser starts reading at index 2.
     */
    private static final int TPLCD_SN_VALID_START_IDX = 2;
    private static final int PART_NUMBER_INDEX_2 = 2;
    private static final int PART_NUMBER_INDEX_3 = 3;
    private static final int PART_NUMBER_INDEX_4 = 4;
    private static final int PART_NUMBER_INDEX_5 = 5;
    private static final int PART_NUMBER_INDEX_8 = 8;
    private static final int PART_NUMBER_INDEX_13 = 13;
    private static final int PART_NUMBER_INDEX_17 = 17;
    private static final int PREPEND_LENGTH_FOUR = 4;
    private static final int PREPEND_LENGTH_TWO = 2;
    private static final int HEXADECIMAL = 16;
    private static final int OCTAL = 8;
    private static final int BINARY_DIGIT = 2;
    private static final int DEFAULT_HASH_MAP_SIZE = 16;
    private static final int SAMSUNG_SN_VENDOR_CODE_MONTH_IDX = 6;
    private static final int SAMSUNG_SN_STOP_IDX = 12;
    private static final String SUPPLIER_FLAG_BOE = "B";
    private static final String SUPPLIER_FLAG_LG = "L";
    private static final String SUPPLIER_FLAG_SAMSUNG = "G";
    private static final String SUPPLIER_FLAG_SHARP = "S";
    /**
     * A "1" item ends the count only once 16 items have been counted; "0" ends it at any point.
     */
    private static final String LA_SPECIAL_END_BIT = "1";
    private static final String DUMMY_PLACEHOLDER = "0";
    /**
     * Left-pad source for formatSingleBit. It is 8 characters long, so formatSingleBit can produce
     * values of up to 8 characters.
     */
    private static final String DUMMY_PLACEHOLDER_BINARY = "00000000";
    private static final int SN_SECOND_MS_ITEM_FULL_LENGTH = 4;
    private static final int SN_SINGLE_ITEM_FULL_LENGTH = 2;

    /**
     * The readable range runs from 0x20 to 0x7e, both inclusive. Parsers stop or skip at values
     * outside it.
     */
    private static final int READABLE_ASCII_MIN = 0x20;
    private static final int READABLE_ASCII_MAX = 0x7e;
    private static final int SAMSUNG_SN_YEAR_SHIFT = 5;
    private static final int SN_YEAR_BASE = 2018;
    /**
     * Item layout of the 22-item rule: index 10 holds the vendor, 11 the year code, 12 the month
     * and 13 the day.
     */
    private static final int MONTH_INDEX_IN_SN = 12;
    private static final int YEAR_INDEX_IN_SN = 11;
    private static final int DAY_INDEX_IN_SN = 13;
    private static final int VENDOR_INDEX_IN_SN = 10;
    /**
     * Used only as an initial builder capacity; results may grow past it.
     */
    private static final int TPLCD_SN_MAX_LENGTH = 128;
    /**
     * Keeps only the low hex digit of the vendor/month item as the month.
     */
    private static final int MON_MASK_IN_VENDOR_DATA = 0xf;
    private static final int BOE_SN_YEAR_IDX = 11;
    private static final int BOE_SN_MONTH_IDX = 12;
    private static final int BOE_SN_DAY_IDX = 13;
    private static final int HEX_TO_BIN_LENGTH = 4;
    /**
     * Keys in the rule asset. A "date" object holds "year" and "day" maps from item text to output
     * text.
     */
    private static final String SN_PARSE_KEY_CONFIGURE_YEAR = "year";
    private static final String SN_PARSE_KEY_CONFIGURE_DAY = "day";
    private static final String SN_PARSE_KEY_CONFIGURE_DATE = "date";
    private static final String TPLCD_SN_RULE_JSON_FILE_NAME = "tplcd_sn_date_rule.json";
    private static final String CONFIG_PRODUCT_SPLIT = ",";
    /**
     * Keys looked up in mTpLcdParseRuleConfigure. Their values are comma-separated product-name
     * prefixes, except new_parse_product, which is JSON array text.
     */
    private static final String UN_SUPPORT_PRODUCT_CONFIG_KEY = "un_support_product";
    private static final String OLD_PARSE_PRODUCT_CONFIG_KEY = "old_parse_product";
    private static final String NEW_PARSE_PRODUCT_CONFIG_KEY = "new_parse_product";
    private static final String WRITE_OEM_INFO_PRODUCT = "write_oem_info_product";
    private static final String FAULT_TREE_CONFIGURE_PRODUCT = "product";
    private static final String FAULT_TREE_CONFIGURE_BIT = "bit";

    /**
     * Holds characters from earlier 18-item positions until parseManualSnItem reaches the item
     * that completes a hex number. parseNonStandard18BitSn resets it when its loop ends.
     */
    private String mLastSnIndexItem = "";
    /**
     * Filled only by TpLcdFaultTreeValidator and never cleared. A key is overwritten by a later
     * non-empty value, and entries stay for later parseTpLcdSn calls on this instance.
     */
    private HashMap<String, String> mTpLcdParseRuleConfigure = new HashMap<>(DEFAULT_HASH_MAP_SIZE);

    /**
     * The supplier letter each constant carries is what parsers append to the output and what
     * whichSupplier compares with the character at index 10.
     */
    private enum FactoryCode {
        FACTORY_BOE(SUPPLIER_FLAG_BOE),
        FACTORY_LG(SUPPLIER_FLAG_LG),
        FACTORY_SAMSUNG(SUPPLIER_FLAG_SAMSUNG),
        FACTORY_SHARP(SUPPLIER_FLAG_SHARP),
        /**
         * The empty code adds nothing when appended. It also equals an empty supplier flag, which
         * whichSupplier maps to DECODE_FAIL either way.
         */
        DECODE_FAIL("");

        private String mFactoryCode;

        FactoryCode(String factoryCode) {
            this.mFactoryCode = factoryCode;
        }

        private String getCode() {
            return this.mFactoryCode;
        }
    }

    /**
     * parse TPLCD module sn from the raw sn content
     *
     * @param context     context
     * @param rawTpLcdSn raw sn content, items separated by "|"
     * @return parsed sn, or empty string if it can't be parsed
     */
    public String parseTpLcdSn(Context context, String rawTpLcdSn) {
        if (NullUtil.isNull(context) || NullUtil.isNull(rawTpLcdSn)) {
            return "";
        }
        String rst = "";
        // The validator is attached only around getNormalDetectionResult. Any settings read below
        // therefore come from results that reached the validator during that call.
        TpLcdFaultTreeValidator interfaceRuleValidator = new TpLcdFaultTreeValidator();
        FaultTreeInstance faultTreeInstance = new FaultTreeInstance(context);
        faultTreeInstance.parseFaultTreeConfig(FAULT_TREE_MODULE_LCD, FaultTreeInstance.FaultTreeType.DEFAULT);
        faultTreeInstance.setInterfaceRuleValidator(interfaceRuleValidator);
        faultTreeInstance.getNormalDetectionResult(FAULT_TREE_MODULE_LCD);
        faultTreeInstance.setInterfaceRuleValidator(null);
        // Config prefixes are compared case-sensitively with this upper-cased name, so prefixes
        // containing letters only match when written in upper case.
        String roProductName = Utils.getRoProductName().toUpperCase(Locale.ENGLISH);

        // The unsupported check comes first. A product on this list returns "" and also skips the
        // OEM info write further down.
        if (isContainsProduct(mTpLcdParseRuleConfigure.get(UN_SUPPORT_PRODUCT_CONFIG_KEY), roProductName)) {
            Log.i(TAG, "no support parse sn");
            return "";
        }
        // For example, "a|b|41|42|0|0" splits into six items. getNoDummyLength counts 2 of them,
        // stops at the first "0", and then raises the count to its floor of 11.
        String[] rawTpLcdSnArray = rawTpLcdSn.split(REGEX_SPLIT_SN_RAW_CONTENT);
        int snItemsLength = getNoDummyLength(rawTpLcdSnArray);
        // Membership in the old-rule list takes priority over the item count.
        if (isContainsProduct(mTpLcdParseRuleConfigure.get(OLD_PARSE_PRODUCT_CONFIG_KEY), roProductName)) {
            rst = parseOldProductSn(context, rawTpLcdSnArray, snItemsLength);
        } else if (snItemsLength == STANDARD_SN_LENGTH_21 || snItemsLength == STANDARD_SN_LENGTH_47) {
            rst = parseStandardTpLcdSn(rawTpLcdSnArray);
        } else {
            Log.i(TAG, "special product,sn length" + snItemsLength);
            // Special-length parsers throw NumberFormatException on non-hex items. This catch
            // leaves rst as "".
            try {
                rst = parseNoStandardSn(context, roProductName,
                        mTpLcdParseRuleConfigure.get(NEW_PARSE_PRODUCT_CONFIG_KEY), rawTpLcdSnArray, snItemsLength);
            } catch (NumberFormatException numberFormatException) {
                Log.e(TAG, "parse special sn error");
            }
        }
        // The OEM info write happens whether or not a serial was decoded.
        if (DetectHelper.isFinalTest()) {
            writeDisplayOemInfo(mTpLcdParseRuleConfigure.get(WRITE_OEM_INFO_PRODUCT), roProductName);
        }
        return rst;
    }

    /**
     * Writes only when the current product name starts with one of the configured prefixes.
     */
    private void writeDisplayOemInfo(String oemInfoProduct, String roProductName) {
        if (isContainsProduct(oemInfoProduct, roProductName)) {
            MmiTestManager.writeDisplayOemInfo();
        }
    }

    /**
     * Reads the whole asset, parses it, and returns only its "date" object. A missing asset, a
     * read error, bad JSON or a missing "date" key all give an empty Optional.
     */
    private Optional<JSONObject> getConfigJson(Context context) {
        if (NullUtil.isNull(context)) {
            return Optional.empty();
        }
        InputStream inputStream;
        try {
            inputStream = context.getAssets().open(TPLCD_SN_RULE_JSON_FILE_NAME);
        } catch (IOException e) {
            return Optional.empty();
        }
        BufferedReader bufferedReader = null;
        String quilt = "";
        StringBuilder contentBuilder = new StringBuilder();
        Optional<JSONObject> dateJson;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            // readLine drops the line breaks. JSON treats them as whitespace, so joining the lines
            // leaves the parsed result unchanged as long as no string value spans lines.
            while ((quilt = bufferedReader.readLine()) != null) {
                contentBuilder.append(quilt);
            }
            JSONObject obj = new JSONObject(contentBuilder.toString());
            dateJson = Optional.of(obj.getJSONObject(SN_PARSE_KEY_CONFIGURE_DATE));
        } catch (JSONException | IOException e) {
            dateJson = Optional.empty();
        } finally {
            FileUtil.closeStream(bufferedReader);
            FileUtil.closeStream(inputStream);
        }
        return dateJson;
    }

    /**
     * Looks up the item text in the "year" map of the date object. Both a missing map and a
     * missing code give "".
     */
    private String getYearByCode(JSONObject json, String code) {
        if (NullUtil.isNull(json)) {
            return "";
        }
        JSONObject year;
        try {
            year = json.getJSONObject(SN_PARSE_KEY_CONFIGURE_YEAR);
        } catch (JSONException e) {
            return "";
        }
        return year.optString(code);
    }

    /**
     * Decodes the item twice: once as a hex byte to get a character, then that character as a hex
     * digit. For example, "43" gives 'C', then 12, then "12"; "35" gives '5', then "05". Any
     * failure gives "".
     */
    private String getMonthByCode(String codeInHex) {
        int monthInt;
        try {
            char charMon = (char) Integer.parseInt(codeInHex, HEXADECIMAL);
            monthInt = Integer.parseInt(String.valueOf(charMon), HEXADECIMAL);
        } catch (NumberFormatException e) {
            return "";
        }
        return formatSingleBit(DUMMY_PLACEHOLDER_BINARY, String.valueOf(monthInt), BINARY_DIGIT);
    }

    /**
     * The code is upper-cased before the lookup, so a "day" map with upper-case keys also matches
     * lower-case items. A missing value gives "", because formatSingleBit returns "" for empty
     * input.
     */
    private String getDayByCode(JSONObject json, String code) {
        if (NullUtil.isNull(json)) {
            return "";
        }
        JSONObject day;
        try {
            day = json.getJSONObject(SN_PARSE_KEY_CONFIGURE_DAY);
        } catch (JSONException e) {
            return "";
        }
        String dayInString = day.optString(code.toUpperCase(Locale.ENGLISH));
        return formatSingleBit(DUMMY_PLACEHOLDER_BINARY, dayInString, BINARY_DIGIT);
    }

    /**
     * Returns true when roProductModel starts with any comma-separated entry of product. An empty
     * list or an empty name gives false.
     */
    private boolean isContainsProduct(String product, String roProductModel) {
        if (TextUtils.isEmpty(product) || TextUtils.isEmpty(roProductModel)) {
            return false;
        }
        String[] productArray = product.split(CONFIG_PRODUCT_SPLIT);
        for (String item : productArray) {
            if (roProductModel.startsWith(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts serial items from index 2 up to the first dummy item. The count is raised to 11 when
     * lower, so short or empty input still leads to an 11-item rule.
     */
    private int getNoDummyLength(String[] sn) {
        int length = 0;
        if (NullUtil.isNull(sn) || sn.length <= TPLCD_SN_VALID_START_IDX) {
            return 0;
        }
        for (int i = TPLCD_SN_VALID_START_IDX; i < sn.length; i++) {
            String item = sn[i].trim();
            // && binds tighter than ||. A "0" always stops the count, while a "1" stops it only
            // after 16 items have been counted.
            if (item.equals(DUMMY_PLACEHOLDER) || TextUtils.equals(LA_SPECIAL_END_BIT, item) && length >= SPECIAL_SN_LENGTH_16) {
                break;
            }
            length++;
        }
        return length < SPECIAL_SN_LENGTH_11 ? SPECIAL_SN_LENGTH_11 : length;
    }

    /**
     * Samsung parsing can throw NumberFormatException, so only that branch catches it. A Sharp or
     * undecoded supplier leaves the result "".
     */
    private String parseOldProductSn(Context context, String[] rawTpLcdSnArray, int snItemsLength) {
        String rst = "";
        FactoryCode factoryCode = whichSupplier(rawTpLcdSnArray, snItemsLength);
        Log.i(TAG, "it's " + factoryCode);
        switch (factoryCode) {
            case FACTORY_SAMSUNG:
                try {
                    rst = parseSamsung(rawTpLcdSnArray);
                } catch (NumberFormatException numberFormatException) {
                    Log.e(TAG, "parse Samsung tplcd sn failed");
                }
                break;
            case FACTORY_LG:
                rst = parseLg(rawTpLcdSnArray);
                break;
            case FACTORY_BOE:
                rst = parseBoe(context, rawTpLcdSnArray);
                break;
            default:
                break;
        }
        return rst;
    }

    /**
     * The rule asset is loaded before the input checks and is needed only by the 22-item rule.
     * new_parse_product is a JSON array of objects, each with a "bit" item count and a "product"
     * prefix list.
     */
    private String parseNoStandardSn(Context context, String roProductModel, String configureListString,
                                     String[] rawTpLcdSnArray, int snItemsLength) {
        Optional<JSONObject> dateConfigJson = getConfigJson(context);
        JSONObject parseRuleJson = dateConfigJson.orElse(null);
        if (TextUtils.isEmpty(configureListString)
                || NullUtil.isNull(rawTpLcdSnArray)
                || rawTpLcdSnArray.length <= TPLCD_SN_VALID_START_IDX) {
            return "";
        }
        try {
            JSONArray configureJsonList = new JSONArray(configureListString);
            // Entries are scanned from last to first, so when several entries match, the later one
            // in the array is used.
            for (int i = configureJsonList.length(); i > 0; i--) {
                JSONObject item = new JSONObject(configureJsonList.get(i - 1).toString());
                // A missing "bit" gives 0. That never equals snItemsLength, which is at least 11,
                // so such an entry is never used.
                int snLength = item.optInt(FAULT_TREE_CONFIGURE_BIT);
                if (snLength == snItemsLength && isContainsProduct(item.optString(FAULT_TREE_CONFIGURE_PRODUCT),
                        roProductModel)) {
                    return parseSpecificLengthSn(parseRuleJson, snItemsLength, rawTpLcdSnArray);
                }
            }
        } catch (JSONException jsonException) {
            return "";
        }
        return "";
    }

    /**
     * A count with no rule gives "" rather than falling back to another parser.
     */
    private String parseSpecificLengthSn(JSONObject parseRuleJson, int snItemsLength, String[] rawTpLcdSnArray) {
        String rst;
        switch (snItemsLength) {
            case SPECIAL_SN_LENGTH_11:
                rst = parseNonStandard11BitSn(rawTpLcdSnArray, snItemsLength);
                break;
            case SPECIAL_SN_LENGTH_16:
                rst = parseNonStandard16BitSn(rawTpLcdSnArray, snItemsLength);
                break;
            case SPECIAL_SN_LENGTH_18:
                rst = parseNonStandard18BitSn(rawTpLcdSnArray, snItemsLength);
                break;
            case SPECIAL_SN_LENGTH_22:
                rst = parseNonStandard22BitSn(parseRuleJson, rawTpLcdSnArray, snItemsLength);
                break;
            default:
                rst = "";
                Log.i(TAG, "no rule to special parse sn");
                break;
        }
        return rst;
    }

    /**
     * Appends the value to the pad and keeps the last length characters. With length 2, "7"
     * becomes "07" and "123" becomes "23". Either input being empty gives "".
     */
    private static String formatSingleBit(String formatString, String needFormatString, int length) {
        if (TextUtils.isEmpty(needFormatString) || TextUtils.isEmpty(formatString)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder(formatString.trim());
        stringBuilder.append(needFormatString.trim());
        // With the 8-character pad this branch is reached only when length is above 8 plus the
        // value's length.
        if (length > stringBuilder.length()) {
            return "";
        }
        return stringBuilder.substring(stringBuilder.length() - length);
    }

    /**
     * Pads each byte to two hex digits and reads the four digits as one hex number, via binary.
     * The decimal result is cut to its last four digits. For example, "01" and "2C" give "012C",
     * which is 300 and becomes "0300". Bad hex makes parseInt throw NumberFormatException.
     */
    private String formatSecondMsItem(String front, String rear) {
        String bin = formatSingleBit(DUMMY_PLACEHOLDER_BINARY, front, 2)
                + formatSingleBit(DUMMY_PLACEHOLDER_BINARY, rear, 2);
        return formatSingleBit(DUMMY_PLACEHOLDER_BINARY, String.valueOf(Integer.parseInt(hexString2binaryString(bin),
                2)), SN_SECOND_MS_ITEM_FULL_LENGTH);
    }

    /**
     * For example, "9A" is 154; 154 & 0xf is 10, which gives "10". "03" gives "03".
     */
    private String getMonthInVendor(String rawMonth) {
        return formatSingleBit(DUMMY_PLACEHOLDER_BINARY,
                String.valueOf(Integer.parseInt(rawMonth, HEXADECIMAL) & MON_MASK_IN_VENDOR_DATA),
                BINARY_DIGIT);
    }

    /**
     * For example, "2F" is 47. 47 >> 5 is 1, giving 2019, and 47 & 0x1f is 15, so the result is
     * "201915".
     */
    private String getYearAndDay(String rawYearAndDay) {
        int originFormat = Integer.parseInt(rawYearAndDay, HEXADECIMAL);
        int year = (originFormat >> SAMSUNG_SN_YEAR_SHIFT) + SN_YEAR_BASE;
        int day = originFormat & SAMSUNG_SN_DAY_MASK;
        return String.valueOf(year) + formatSingleBit(DUMMY_PLACEHOLDER_BINARY, String.valueOf(day), BINARY_DIGIT);
    }

    /**
     * Reads the item as a hex number and returns its decimal value cut to two digits. For example,
     * "17" gives 23 and becomes "23".
     */
    private String formatTimeInAscii(String rawFixedLengthOneItemSnSingleByteItem) {
        return formatSingleBit(DUMMY_PLACEHOLDER_BINARY,
                String.valueOf(Integer.parseInt(hexString2binaryString(rawFixedLengthOneItemSnSingleByteItem), 2)),
                BINARY_DIGIT);
    }

    /**
     * Walks every array item from index 2, not just snItemsLength of them. Part number,
     * vendor/month, year/day and time fields are rebuilt; the remaining readable bytes are
     * appended as characters.
     */
    private String parseNonStandard11BitSn(String[] rawTpLcdSnArray, int snItemsLength) {
        StringBuilder stringBuilder = new StringBuilder(FORMATTED_TP_LCD_SN_LENGTH);
        int length = rawTpLcdSnArray.length;
        String minute = "";
        for (int index = TPLCD_SN_VALID_START_IDX; index < length; index++) {
            String item = rawTpLcdSnArray[index].trim();
            switch (index) {
                case PART_NUMBER_INDEX_2:
                case PART_NUMBER_INDEX_3:
                case PART_NUMBER_INDEX_4:
                case PART_NUMBER_INDEX_5:
                    stringBuilder.append(formatSingleBit(DUMMY_PLACEHOLDER_BINARY, item, BINARY_DIGIT));
                    break;
                case SAMSUNG_SN_VENDOR_CODE_MONTH_IDX:
                    // A vendor/month item that is not exactly two characters adds neither a
                    // supplier letter nor a month.
                    if (rawTpLcdSnArray[index].trim().length() == BINARY_DIGIT) {
                        stringBuilder.append(whichSupplier(rawTpLcdSnArray, snItemsLength).getCode());
                        String month = getMonthInVendor(item);
                        stringBuilder.append(month);
                    }
                    break;
                case SAMSUNG_SN_YEAR_DAY_IDX:
                    stringBuilder.append(getYearAndDay(item));
                    break;
                case SAMSUNG_SN_HOUR_IDX:
                case SAMSUNG_SN_SECOND_INDEX:
                case SAMSUNG_SN_MINUTE_INDEX:
                    stringBuilder.append(formatTimeInAscii(item));
                    break;
                case SAMSUNG_SN_SECOND_MS_START_INDEX:
                    // The item at index 11 is held back here and joined with the item at index 12
                    // into one four-digit value.
                    minute = item;
                    break;
                case SAMSUNG_SN_STOP_IDX:
                    stringBuilder.append(formatSecondMsItem(minute, item));
                    break;
                default:
                    // Unreadable bytes are skipped, not treated as an end mark, so later items are
                    // still appended. A non-hex item throws NumberFormatException to the caller.
                    if (isUnReadableAscii(Integer.parseInt(rawTpLcdSnArray[index].trim(), HEXADECIMAL))) {
                        break;
                    }
                    stringBuilder.append(hexStringToCharString(rawTpLcdSnArray[index].trim()));
                    break;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Uses the same layout as the 11-item rule, except that indexes 8 and up are copied as
     * readable characters instead of being decoded as time fields.
     */
    private String parseNonStandard16BitSn(String[] rawTpLcdSnArray, int snItemsLength) {
        StringBuilder stringBuilder = new StringBuilder(FORMATTED_TP_LCD_SN_LENGTH);
        int length = rawTpLcdSnArray.length;
        for (int index = TPLCD_SN_VALID_START_IDX; index < length; index++) {
            String item = rawTpLcdSnArray[index].trim();
            switch (index) {
                case PART_NUMBER_INDEX_2:
                case PART_NUMBER_INDEX_3:
                case PART_NUMBER_INDEX_4:
                case PART_NUMBER_INDEX_5:
                    stringBuilder.append(formatSingleBit(DUMMY_PLACEHOLDER_BINARY, item, BINARY_DIGIT));
                    break;
                case SAMSUNG_SN_VENDOR_CODE_MONTH_IDX:
                    if (item.length() == BINARY_DIGIT) {
                        stringBuilder.append(whichSupplier(rawTpLcdSnArray, snItemsLength).getCode());
                        String month = getMonthInVendor(item);
                        stringBuilder.append(month);
                    }
                    break;
                case SAMSUNG_SN_YEAR_DAY_IDX:
                    stringBuilder.append(getYearAndDay(item));
                    break;
                default:
                    if (isUnReadableAscii(Integer.parseInt(rawTpLcdSnArray[index].trim(), HEXADECIMAL))) {
                        break;
                    }
                    stringBuilder.append(hexStringToCharString(rawTpLcdSnArray[index].trim()));
                    break;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Readable items at indexes 8 to 17 go to parseManualSnItem, which rebuilds decimal numbers
     * from pairs or groups of hex characters. Other readable items are appended as characters.
     */
    private String parseNonStandard18BitSn(String[] rawTpLcdSnArray, int snItemsLength) {
        StringBuilder stringBuilder = new StringBuilder(FORMATTED_TP_LCD_SN_LENGTH);
        int length = rawTpLcdSnArray.length;
        for (int index = TPLCD_SN_VALID_START_IDX; index < length; index++) {
            String item = rawTpLcdSnArray[index].trim();
            switch (index) {
                case PART_NUMBER_INDEX_2:
                case PART_NUMBER_INDEX_3:
                case PART_NUMBER_INDEX_4:
                case PART_NUMBER_INDEX_5:
                    stringBuilder.append(formatSingleBit(DUMMY_PLACEHOLDER_BINARY, item, BINARY_DIGIT));
                    break;
                case SAMSUNG_SN_VENDOR_CODE_MONTH_IDX:
                    if (item.length() == BINARY_DIGIT) {
                        stringBuilder.append(whichSupplier(rawTpLcdSnArray, snItemsLength).getCode());
                        String month = getMonthInVendor(item);
                        stringBuilder.append(month);
                    }
                    break;
                case SAMSUNG_SN_YEAR_DAY_IDX:
                    stringBuilder.append(getYearAndDay(item));
                    break;
                default:
                    if (isUnReadableAscii(Integer.parseInt(rawTpLcdSnArray[index].trim(), HEXADECIMAL))) {
                        break;
                    } else if (index >= PART_NUMBER_INDEX_8 && index <= PART_NUMBER_INDEX_17) {
                        parseManualSnItem(index, stringBuilder, item);
                    } else {
                        stringBuilder.append(hexStringToCharString(rawTpLcdSnArray[index].trim()));
                    }
                    break;
            }
        }
        // Cleared so that a leftover partial value does not prefix the first number of the next
        // 18-item parse.
        mLastSnIndexItem = "";
        return stringBuilder.toString();
    }

    /**
     * Each item is one hex character. Indexes 8 and 9, 10 and 11, and 12 and 13 pair up: the even
     * index is stored and the odd index completes the number. Indexes 14 to 16 accumulate, and
     * index 17 completes a four-character number. For example, '1' and '7' give hex 17, so 23 is
     * appended. An unreadable item never reaches here and leaves the buffer unchanged.
     */
    private void parseManualSnItem(int index, StringBuilder stringBuilder, String item) {
        if (index >= PART_NUMBER_INDEX_8 && index <= PART_NUMBER_INDEX_13) {
            if ((index & 1) == 1) {
                String time = mLastSnIndexItem + hexStringToCharString(item);
                stringBuilder.append(Integer.parseInt(time, HEXADECIMAL));
                mLastSnIndexItem = "";
            } else {
                mLastSnIndexItem = hexStringToCharString(item);
            }
        } else if (index == PART_NUMBER_INDEX_17) {
            String time = mLastSnIndexItem + hexStringToCharString(item);
            stringBuilder.append(Integer.parseInt(time, HEXADECIMAL));
            mLastSnIndexItem = "";
        } else {
            mLastSnIndexItem += hexStringToCharString(item);
        }
    }

    /**
     * Without the rule asset this returns "". The output places the supplier letter first, then
     * month, year and day, even though the raw order is year before month.
     */
    private String parseNonStandard22BitSn(JSONObject parseRuleJson, String[] rawTpLcdSnArray, int snItemsLength) {
        StringBuilder stringBuilder = new StringBuilder(FORMATTED_TP_LCD_SN_LENGTH);
        if (NullUtil.isNull(parseRuleJson)) {
            return stringBuilder.toString();
        }
        int length = rawTpLcdSnArray.length;
        String month = "";
        for (int index = TPLCD_SN_VALID_START_IDX; index < length; index++) {
            String item = rawTpLcdSnArray[index].trim();
            switch (index) {
                case VENDOR_INDEX_IN_SN:
                    stringBuilder.append(whichSupplier(rawTpLcdSnArray, snItemsLength).getCode());
                    break;
                case YEAR_INDEX_IN_SN:
                    // Holds the year looked up for index 11 until index 12 appends it after the
                    // month.
                    month = getYearByCode(parseRuleJson, item);
                    break;
                case MONTH_INDEX_IN_SN:
                    String monthCode = getMonthByCode(item);
                    stringBuilder.append(monthCode);
                    stringBuilder.append(month);
                    break;
                case DAY_INDEX_IN_SN:
                    stringBuilder.append(getDayByCode(parseRuleJson, item));
                    break;
                default:
                    if (isUnReadableAscii(Integer.parseInt(rawTpLcdSnArray[index].trim(), HEXADECIMAL))) {
                        break;
                    }
                    stringBuilder.append(hexStringToCharString(rawTpLcdSnArray[index].trim()));
                    break;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Converts each hex item from index 2 into a character. It stops at the first empty, non-hex
     * or unreadable item; for example, "41|42|0" after the two prefix items yields "AB".
     */
    private String parseStandardTpLcdSn(String[] rawTpLcdSn) {
        Log.i(TAG, "parse standard tp lcd sn");
        int length = rawTpLcdSn == null ? 0 : rawTpLcdSn.length;
        if (length <= TPLCD_SN_VALID_START_IDX) {
            return "";
        }
        StringBuilder tpLcdSn = new StringBuilder(TPLCD_SN_MAX_LENGTH);
        for (int index = TPLCD_SN_VALID_START_IDX; index < length; index++) {
            if (TextUtils.isEmpty(rawTpLcdSn[index])) {
                break;
            }
            int readAbleAscii;
            try {
                readAbleAscii = Integer.parseInt(rawTpLcdSn[index].trim(), HEXADECIMAL);
            } catch (NumberFormatException numberFormatException) {
                Log.w(TAG, "nfe in parse sn");
                break;
            }
            if (isUnReadableAscii(readAbleAscii)) {
                Log.i(TAG, "parse interrupt cause by " + readAbleAscii + " in " + index);
                break;
            }
            tpLcdSn.append((char) readAbleAscii);
        }
        return tpLcdSn.toString();
    }

    /**
     * Two-character items at index 6 starting with 0 or 9 mark Samsung, but only for counts up to
     * 16 or exactly 18. Otherwise the character at index 10 is compared, ignoring case, with the
     * supplier letters. For example, "42" gives 'B', which maps to BOE, and "6C" gives 'l', which
     * maps to LG.
     */
    private FactoryCode whichSupplier(String[] rawTpLcdSn, int snItemsLength) {
        if (NullUtil.isNull(rawTpLcdSn) || rawTpLcdSn.length < TPLCD_SAMSUNG_MIN_LENGTH) {
            return FactoryCode.DECODE_FAIL;
        }
        if ((snItemsLength <= SPECIAL_SN_LENGTH_16 || snItemsLength == SPECIAL_SN_LENGTH_18)
                && rawTpLcdSn[SAMSUNG_SN_VENDOR_CODE_MONTH_IDX].matches(SUPPLIER_CODE_SAMSUNG)) {
            return FactoryCode.FACTORY_SAMSUNG;
        }
        if (rawTpLcdSn.length < TPLCD_LG_BOE_MIN_LENGTH) {
            return FactoryCode.DECODE_FAIL;
        }
        String supplierFlag = hexStringToCharString(rawTpLcdSn[TPLCD_LG_BOE_MIN_LENGTH - 1]);
        for (FactoryCode factory : FactoryCode.values()) {
            if (factory.getCode().equalsIgnoreCase(supplierFlag)) {
                return factory;
            }
        }
        return FactoryCode.DECODE_FAIL;
    }

    /**
     * For example, "41" gives "A". Non-hex text gives "", and a value above 0xffff is cut to a
     * char.
     */
    private String hexStringToCharString(String charHexString) {
        int charAscii;
        try {
            charAscii = Integer.parseInt(charHexString, HEXADECIMAL);
        } catch (NumberFormatException numberFormatException) {
            return "";
        }
        return String.valueOf((char) charAscii);
    }

    /**
     * Left-pads with "0" to the requested length. Unlike formatSingleBit, a longer src is returned
     * unchanged rather than cut.
     */
    private static String prependZero(String src, int length) {
        StringBuilder stringBuilder = new StringBuilder(TPLCD_SN_MAX_LENGTH);
        int srcLength = src.length();
        for (int index = 0; index < length - srcLength; index++) {
            stringBuilder.append(DUMMY_PLACEHOLDER);
        }
        stringBuilder.append(src);
        return stringBuilder.toString();
    }

    /**
     * Used when the hour byte is unprintable. Indexes 8 to 10 are appended as two-digit decimals,
     * and indexes 11 and 12 are read as one big-endian 16-bit value. For example, "01" and "2C"
     * give 256 + 44 = 300, which becomes "0300".
     */
    private static String parseSamsungExtend(String[] rawTpLcdSn, String sn) throws NumberFormatException {
        StringBuilder stringBuilder = new StringBuilder(TPLCD_SN_MAX_LENGTH);
        stringBuilder.append(sn);
        for (int index = SAMSUNG_SN_HOUR_IDX; index < SAMSUNG_SN_STOP_IDX; index++) {
            int item = Integer.parseInt(rawTpLcdSn[index].trim(), HEXADECIMAL);
            if (index == SAMSUNG_SN_SECOND_MS_START_INDEX) {
                // Index 12 is consumed here, so the loop stops before reaching it.
                String changeItem = prependZero(String.valueOf((item << OCTAL)
                        + Integer.parseInt(rawTpLcdSn[SAMSUNG_SN_SECOND_MS_END_INDEX].trim(), HEXADECIMAL)),
                        PREPEND_LENGTH_FOUR);
                stringBuilder.append(changeItem);
            } else {
                String changeItem = prependZero(String.valueOf(item), PREPEND_LENGTH_TWO);
                stringBuilder.append(changeItem);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Appends part-number items as padded hex text, then "G" and the month, then the year and day.
     * After that come readable characters, or the numeric time fields when the hour byte is below
     * 0x20.
     */
    private String parseSamsung(String[] rawTpLcdSn) {
        int originYearAndDay = 0;
        StringBuilder stringBuilder = new StringBuilder(TPLCD_SN_MAX_LENGTH);
        for (int index = TPLCD_SN_VALID_START_IDX; index < rawTpLcdSn.length; index++) {
            switch (index) {
                case PART_NUMBER_INDEX_2:
                case PART_NUMBER_INDEX_3:
                case PART_NUMBER_INDEX_4:
                case PART_NUMBER_INDEX_5:
                    stringBuilder.append(prependZero(rawTpLcdSn[index].trim(), PREPEND_LENGTH_TWO));
                    break;
                case SAMSUNG_SN_VENDOR_CODE_MONTH_IDX:
                    stringBuilder.append(FactoryCode.FACTORY_SAMSUNG.getCode());
                    // Only the second character of the item is the month. For example, "0C" gives
                    // 12, which becomes "12".
                    String suffix = rawTpLcdSn[index].trim().substring(1);
                    int month = Integer.parseInt(suffix, HEXADECIMAL);
                    String formatMonth = String.valueOf(month);
                    stringBuilder.append(prependZero(formatMonth, PREPEND_LENGTH_TWO));
                    break;
                case SAMSUNG_SN_YEAR_DAY_IDX:
                    originYearAndDay = Integer.parseInt(rawTpLcdSn[index].trim(), HEXADECIMAL);
                    int year = (originYearAndDay >> SAMSUNG_SN_YEAR_SHIFT) + SN_YEAR_BASE;
                    stringBuilder.append(year);
                    int day = originYearAndDay & SAMSUNG_SN_DAY_MASK;
                    String formatDay = String.valueOf(day);
                    stringBuilder.append(prependZero(formatDay, PREPEND_LENGTH_TWO));
                    break;
                default:
                    int sequence = Integer.parseInt(rawTpLcdSn[index].trim(), HEXADECIMAL);
                    // an unprintable hour item means the time fields are stored as numbers
                    if (index == SAMSUNG_SN_HOUR_IDX && sequence < READABLE_ASCII_MIN) {
                        return parseSamsungExtend(rawTpLcdSn, stringBuilder.toString());
                    }
                    // The first unreadable byte ends the serial, and the part built so far is
                    // returned.
                    if (isUnReadableAscii(sequence)) {
                        return stringBuilder.toString();
                    }
                    stringBuilder.append((char) sequence);
                    break;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Copies readable characters from index 2 until the first unreadable byte; any non-hex item
     * gives "". The result is returned only if it has at least 27 characters and the board sn
     * passes the date check.
     */
    private static String parseLg(String[] rawTpLcdSn) {
        StringBuilder stringBuilder = new StringBuilder(TPLCD_SN_MAX_LENGTH);
        int index = TPLCD_SN_VALID_START_IDX;
        while (index < rawTpLcdSn.length) {
            try {
                int item = Integer.parseInt(rawTpLcdSn[index].trim(), HEXADECIMAL);
                // stop at the first unreadable character
                if (item > READABLE_ASCII_MAX || item < READABLE_ASCII_MIN) {
                    break;
                }
                stringBuilder.append((char) item);
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse LG tplcd sn failed, " + rawTpLcdSn[index].trim());
                return "";
            }
            index++;
        }
        // the driver may report fewer characters than a full sn
        if (stringBuilder.length() < FORMATTED_TP_LCD_SN_LENGTH) {
            Log.e(TAG, "there are not enough numbers in the file because of the driver program.");
            return "";
        }
        boolean boardSnFlag = false;
        // An unparsable or too-short board sn leaves boardSnFlag false, so the result is "".
        String boardSnItem = DevicesInfoUtils.getIsbnOrSn(0);
        if (NullUtil.isNull(boardSnItem)) {
            Log.e(TAG, "board sn is null, unable to parse lg tplcd module sn");
            return "";
        }
        try {
            int year = Integer.parseInt(boardSnItem.substring(BOARD_SN_YEAR_START_IDX, BOARD_SN_YEAR_END_IDX));
            int month = Integer.parseInt(boardSnItem.substring(BOARD_SN_YEAR_END_IDX, BOARD_SN_YEAR_END_IDX + 1),
                    HEXADECIMAL);
            // For example, "20" at characters 6-7 passes on its own, while "19" passes only if
            // character 8 is B or higher.
            if (year > BOARD_SN_YEAR_THRESHOLD
                    || month >= BOARD_SN_MONTH_THRESHOLD) {
                boardSnFlag = true;
            }
        } catch (IndexOutOfBoundsException | NumberFormatException numberFormatException) {
            Log.e(TAG, "parse board sn failed");
        }
        if (!boardSnFlag) {
            Log.e(TAG, "the serial number of TPLCD module is not collected accurately in the factory.");
            return "";
        }
        return stringBuilder.toString();
    }

    /**
     * Needs the rule asset. Readable characters are copied until the first unreadable byte, with
     * the date items at indexes 11 to 13 replaced by month, year and day. A non-hex item anywhere
     * gives "".
     */
    private String parseBoe(Context context, String[] rawTpLcdSn) {
        StringBuilder tpLcdSn = new StringBuilder(TPLCD_SN_MAX_LENGTH);
        Optional<JSONObject> dateConfigJson = getConfigJson(context);
        JSONObject parseRuleJson = dateConfigJson.orElse(null);
        if (NullUtil.isNull(parseRuleJson)) {
            return tpLcdSn.toString();
        }
        String year = "";
        String month = "";
        for (int index = TPLCD_SN_VALID_START_IDX; index < rawTpLcdSn.length; index++) {
            try {
                int item = Integer.parseInt(rawTpLcdSn[index].trim(), HEXADECIMAL);
                // stop at the first unreadable character
                if (item > READABLE_ASCII_MAX || item < READABLE_ASCII_MIN) {
                    break;
                }
                switch (index) {
                    case BOE_SN_YEAR_IDX:
                        // The key is the untrimmed item text, unlike the trimmed text parsed just
                        // above.
                        year = getYearByCode(parseRuleJson, rawTpLcdSn[index]);
                        break;
                    case BOE_SN_MONTH_IDX:
                        // The byte is read as a character and that character as a hex digit. For
                        // example, "43" gives 'C', which is 12 and becomes "12". A character that
                        // is not a hex digit throws, and the catch below returns "".
                        String formatMonth = String.valueOf(Integer.parseInt(String.valueOf((char) item),
                                HEXADECIMAL));
                        month = prependZero(formatMonth, PREPEND_LENGTH_TWO);
                        break;
                    case BOE_SN_DAY_IDX:
                        // Month and year are written only when the day item is reached. If reading
                        // stops before index 13, they never appear in the output.
                        tpLcdSn.append(month);
                        tpLcdSn.append(year);
                        String day = getDayByCode(parseRuleJson, rawTpLcdSn[index]);
                        tpLcdSn.append(day);
                        break;
                    default:
                        tpLcdSn.append((char) item);
                        break;
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse BOE tplcd sn failed, " + rawTpLcdSn[index].trim());
                return "";
            }
        }
        return tpLcdSn.toString();
    }

    /**
     * parse hexString into binaryString
     *
     * @param hexStringToBin need formatting string
     * @return binaryString
     */
    public static String hexString2binaryString(String hexStringToBin) {
        // Null gives eight zero bits.
        if (NullUtil.isNull(hexStringToBin)) {
            return DUMMY_PLACEHOLDER_BINARY;
        }
        int length = hexStringToBin.length();
        StringBuilder binaryString = new StringBuilder(length * HEX_TO_BIN_LENGTH);
        // Each hex digit becomes four bits; for example, "2C" gives "00101100". At the first
        // non-hex digit, the bits built so far are returned, and "" is returned when there are
        // none.
        for (int index = 0; index < length; index++) {
            int current;
            try {
                current = Integer.parseInt(hexStringToBin.substring(index, index + 1), HEXADECIMAL);
            } catch (NumberFormatException e) {
                return binaryString.toString();
            }
            String currentBin = "00000000" + Integer.toBinaryString(current);
            binaryString.append(currentBin.substring(currentBin.length() - HEX_TO_BIN_LENGTH));
        }
        return binaryString.toString();
    }

    /**
     * True for values outside 0x20 to 0x7e, so space and tilde count as readable.
     */
    private boolean isUnReadableAscii(int readAbleAscii) {
        return readAbleAscii < READABLE_ASCII_MIN || readAbleAscii > READABLE_ASCII_MAX;
    }

    /**
     * Reports no fault. Its only job is to capture settings into mTpLcdParseRuleConfigure while
     * attached to the fault tree.
     */
    private class TpLcdFaultTreeValidator implements InterfaceRuleValidatorWithFaultId {
        @Override
        public boolean validateFault(String curResult) {
            return false;
        }

        @Override
        public boolean validateFault(String curResult, String faultIdString, String faultDes) {
            // Results for any other fault id are ignored.
            if (TextUtils.equals(String.valueOf(FAULT_TREE_ID_SN_PARSE), faultIdString)) {
                try {
                    JSONObject json = new JSONObject(curResult);
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // org.json's getString coerces non-string values to text. An array value
                        // therefore arrives as its JSON text, which parseNoStandardSn later reads
                        // with JSONArray.
                        String value = json.getString(key);
                        if (!TextUtils.isEmpty(value)) {
                            mTpLcdParseRuleConfigure.put(key, value);
                        }
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "parse calibration configure error");
                }
            }
            // Always false, so capturing settings never marks the fault as present.
            return false;
        }
    }
}
