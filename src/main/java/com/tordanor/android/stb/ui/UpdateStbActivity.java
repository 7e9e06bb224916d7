/*
 * Update screen for TV boxes at every platform level, per ApplicationTordanorTest.
 */
package com.tordanor.android.stb.ui;

import android.app.Activity;

public class UpdateStbActivity extends Activity {
}
