/*
 * Maps each element name of the policy XML to an integer view type. PolicyLoader turns first_title
 * through line into types 0 to 4, while url elements add a link to the surrounding record.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui.policy;

public class PolicyEx {
    protected static final String FIRST_TITLE = "first_title";
    protected static final String SECOND_TITLE = "second_title";
    protected static final String PARAGRAPH = "paragraph";
    protected static final String TABLE = "table";
    protected static final String LINE = "line";
    protected static final String URL = "url";
    protected static final int FIRST_TITLE_TYPE = 0;
    protected static final int SECOND_TITLE_TYPE = 1;
    protected static final int PARAGRAPH_TYPE = 2;
    protected static final int TABLE_TYPE = 3;
    protected static final int LINE_TYPE = 4;
    protected static final int URL_TYPE = 5;
}
