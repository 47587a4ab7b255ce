/*
 * A link span that paints in the theme's link color with no underline and hands clicks, together
 * with the URL it was built with, to the supplied LinkClickListener. It overrides onClick without
 * calling the superclass, so the span's own URLSpan click handling does not run.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;

/**
 * Description: Default link implemented class
 *
 */
public class UrlSpan extends URLSpan {
    private LinkClickListener mListener;
    private int mColorValue;
    private String mUrl;

    /**
     * constructor function.
     *
     * @param context context
     * @param url url
     * @param linkClickListener linkClickListener
     */
    public UrlSpan(@NonNull Context context, @NonNull String url, @NonNull LinkClickListener linkClickListener) {
        super(url);
        this.mUrl = url;
        this.mListener = linkClickListener;
        getColor(context);
    }

    private void getColor(Context context) {
        if (context == null) {
            return;
        }
        // When context is null this is skipped and mColorValue keeps its default 0, which
        // updateDrawState still applies as the text color.
        mColorValue = ViewUtils.getColorByAttrId(context, android.R.attr.textColorLink);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // These run after super.updateDrawState so that they replace the underline and color the
        // superclass sets.
        ds.setUnderlineText(false);
        ds.setColor(mColorValue);
    }

    @Override
    public void onClick(View widget) {
        // A null listener makes the click do nothing.
        if (this.mListener != null) {
            mListener.onClick(widget, this.mUrl);
        }
    }
}
