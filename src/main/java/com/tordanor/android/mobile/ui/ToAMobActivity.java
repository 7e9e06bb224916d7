/*
 * The phone screen that getToAActivityClass returns, per ApplicationTordanorTest.
 */
package com.tordanor.android.mobile.ui;

import android.app.Activity;

public class ToAMobActivity extends Activity {
}
