/*
 * The phone screen that getUpdateActivityClass returns, per ApplicationTordanorTest.
 */
package com.tordanor.android.mobile.ui;

import android.app.Activity;

public class UpdateMobActivity extends Activity {
}
