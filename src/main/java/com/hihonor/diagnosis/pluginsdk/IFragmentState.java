package com.hihonor.diagnosis.pluginsdk;

import android.content.Context;

/**
 * Hooks a host uses to wire result reporting, initial state and layout height into a plugin
 * fragment.
 */
public interface IFragmentState {
    /**
     * setDetectResultListener
     *
     * @param detectResultListener detectResultListener
     */
    void setDetectResultListener(DetectResultListener detectResultListener);

    /**
     * setInitState
     *
     * @param state state
     */
    void setInitState(int state);

    /**
     * getContentMinHeight
     *
     * @param context context
     * @return MinHeight
     */
    int getContentMinHeight(Context context);
}
