/*
 * TV box main screen at platform level 16, per ApplicationTordanorTest.
 */
package com.tordanor.android.stb16.ui.main;

import android.app.Activity;

public class MainActivity extends Activity {
}
