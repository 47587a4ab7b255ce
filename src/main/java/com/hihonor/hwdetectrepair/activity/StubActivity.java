/*
 * Declares an empty Activity subclass that adds no behavior of its own.
 */
package com.hihonor.hwdetectrepair.activity;

import android.app.Activity;

public class StubActivity extends Activity{
}
