package com.hihonor.detectrepair.detectionengine.listener;

import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * description TextView listening monitoring class
 *
 *
 */
public class TextOnDrawListener implements ViewTreeObserver.OnDrawListener {
    private static final String TAG = "TextOnDrawListener";

    private static final int SINGLE_LINE = 1;

    private TextView mTextView;

    private boolean mIsRemove;

    private ViewTreeObserver mViewTreeObserver;

    /**
     * Set the listener of the text box.
     *
     *  textView The text box that needs to listen to changes
     *  isRemove Do you want to delete the monitor immediately after execution
     */
    public TextOnDrawListener(TextView textView, boolean isRemove) {
        // With a null TextView no observer is registered and every field stays unset. onDraw then
        // only logs, and removeListener does nothing.
        if (textView != null) {
            this.mTextView = textView;
            mIsRemove = isRemove;
            mViewTreeObserver = mTextView.getViewTreeObserver();
            mViewTreeObserver.addOnDrawListener(this);
        }
    }

    @Override
    public void onDraw() {
        if (mTextView == null) {
            Log.e(TAG, "textview is null");
            return;
        }
        // Text wrapping onto two or more lines is start-aligned, and a single line is centred.
        // Without isRemove this check repeats on every draw.
        if (mTextView.getLineCount() > SINGLE_LINE) {
            mTextView.setGravity(Gravity.START);
        } else {
            mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        if (mIsRemove) {
            mTextView.post(this::removeListener);
        }
    }

    /**
     * delete listener
     *
     */
    public void removeListener() {
        if (mViewTreeObserver != null) {
            // A ViewTreeObserver that is no longer alive must not be used, so removal is skipped
            // in that case.
            if (mTextView != null && mViewTreeObserver.isAlive()) {
                mViewTreeObserver.removeOnDrawListener(this);
            }
        }
    }
}
