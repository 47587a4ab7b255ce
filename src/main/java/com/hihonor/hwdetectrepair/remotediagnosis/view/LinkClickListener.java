package com.hihonor.hwdetectrepair.remotediagnosis.view;

import android.view.View;

/**
 * Description: listener for clicks on a link
 *
 */
@FunctionalInterface
public interface LinkClickListener {
    /**
     * onClick
     *
     * @param view view
     * @param url url
     */
    void onClick(View view, String url);
}
