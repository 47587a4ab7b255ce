/*
 * Gives the lock-screen Wi-Fi screens a shared action bar. Subclasses call initActionBar to show
 * their activity title with an up arrow, and the up arrow finishes the screen instead of moving to
 * a parent.
 */
package com.hihonor.hwdetectrepair.activity;

import android.app.ActionBar;
import android.view.MenuItem;

import com.hihonor.hwdetectrepair.commonlibrary.base.BaseActivity;

/**
 * Base of the lock-screen Wi-Fi screens: an action bar with the screen's title and a back arrow
 * that closes the screen.
 */
public class LockDetectionBaseActivity extends BaseActivity {
    /**
     * Shows the title and the back arrow in the action bar.
     */
    protected void initActionBar() {
        ActionBar actionBar = getActionBar();
        // Screens without an action bar skip the setup.
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
