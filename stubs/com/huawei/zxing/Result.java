/*
 * Stand-in for the vendor's repackaged ZXing result: the decoded text of a barcode, as
 * com.google.zxing.Result gives it.
 */
package com.huawei.zxing;

public final class Result {
    private final String text;

    Result(String text) {
        this.text = text;
    }

    /**
     * getText
     *
     * @return the decoded text
     */
    public String getText() {
        return text;
    }
}
