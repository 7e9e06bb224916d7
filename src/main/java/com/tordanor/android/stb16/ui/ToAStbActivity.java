/*
 * getToAActivityClass answer for TV boxes at every platform level.
 */
package com.tordanor.android.stb16.ui;

import android.app.Activity;

public class ToAStbActivity extends Activity {
}
