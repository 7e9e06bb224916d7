/*
 * TV box main screen above platform level 16, per ApplicationTordanorTest.
 */
package com.tordanor.android.stb.ui.main;

import android.app.Activity;

public class MainStbActivity extends Activity {
}
