/*
 * Shared constants for remote repair: key and result strings, punctuation used as separators, and
 * integer outcome codes; the private constructor stops instantiation.
 */
package com.hihonor.diagnosis.pluginsdk;

public class RepairRemoteParams {
    public static final String IDERROR = "idError";
    public static final String ASSOCIATEDITEMS = "associatedItem";
    public static final String MANUAL = "manual";
    public static final String RESULT = "result";
    public static final String REPAIR_RESULT_FAILD = "fail";
    public static final String UNSUPPORT = "unsupport";
    public static final String REPAIR_RESULT_SUCCESS = "succ";
    public static final String SPLIT = ",";
    public static final String COLON = ":";
    public static final String PROP_NONE = "";
    public static final String DOUBLE_QUOTES = "\"";
    public static final String STRING_ERRNO = "errno";
    public static final String REMOTEDIAGNOSTICTYPE = "RemoteDiagnosticType";
    public static final int FINISHED = 34;
    public static final int REPAIRCOMPLETE = 17;
    /**
     * Outcome codes compare by equality and cannot be OR-ed together, since SUCCESS | PARTIAL
     * gives 3, which is UNSUPPORT. MANUAL is 0, the same value RemoteRepairData uses as its
     * default result flag.
     */
    public static final int FLAG_REPAIR_RESULT_MANUAL = 0;
    public static final int FLAG_REPAIR_RESULT_SUCCESS = 1;
    public static final int FLAG_REPAIR_RESULT_PARTIAL = 2;
    public static final int FLAG_REPAIR_RESULT_FAILD = 4;
    public static final int FLAG_REPAIR_RESULT_UNSUPPORT = 3;
    public static final String REMOTEDIAGNOSIS_UP_TYPE = "1";
    public static final String REMOTEDIAGNOSIS_UP_OPERATE = "2";

    private RepairRemoteParams() {

    }

}
